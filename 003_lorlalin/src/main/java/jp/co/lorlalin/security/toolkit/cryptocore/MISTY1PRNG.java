/*
 * Produces pseudo-random bytes by repeatedly encrypting the 8-byte state ibuff with m_misty and
 * mixing in the 8-byte counter cbuff. The constructor keys m_misty with kseed and loads the
 * buffers from iseed and cseed. setSeed replaces m_misty's key with one derived from the seed and
 * restarts both buffers, while addSeed keeps the key and XORs seed-derived bytes into them.
 * generateData consumes and advances this state on every call.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public final class MISTY1PRNG extends CoreRandomData {
  private CoreCipher m_misty;

  // key for the internal MISTY1 cipher
  private static final byte[] kseed = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
												   0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
  private static final byte[] iseed = new byte[] { 0x53, 0x55, 0x49, 0x53, (byte)0x45, (byte)0x49, 0x33, 0x32 };
  private static final byte[] cseed = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

  /**
   * ibuff is the block fed to the cipher; cbuff is a counter stepped after each output block.
   */
  private final byte[] ibuff = new byte[8];
  private final byte[] cbuff = new byte[8];

  public MISTY1PRNG() throws CoreCryptoException {
    CoreKey key = CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_MISTY1, CoreKeyBuilder.LEN_MISTY1);
    ((CoreMISTY1Key)key).setKey(kseed, 0, kseed.length);

    m_misty = CoreCipher.getInstance(CoreCipher.ALG_MISTY1_CBC_NOPAD);

    byte[] empty = new byte[m_misty.getBlockSize()];
    m_misty.init(key, (byte)1, empty, 0, empty.length);

    System.arraycopy(iseed, 0, ibuff, 0, ibuff.length);
    System.arraycopy(cseed, 0, cbuff, 0, cbuff.length);
  }

  public void setSeed(byte[] buf, int offset, int len) throws CoreCryptoException {
	if(len <= 0) return;

    byte[] inbuf;
	// Seed bytes are zero-padded to at least 16 and to a multiple of 8: 5 bytes become 16, 20
	// become 24, 24 stay 24.
	if(len < 16) {
	  inbuf = new byte[16];
	}
	else {
	  inbuf = new byte[len + ((len%8)==0?0:(8-(len%8)))];
	}
	System.arraycopy(buf, offset, inbuf, 0, len);


    CoreKey key = CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_MISTY1, CoreKeyBuilder.LEN_MISTY1);
    ((CoreMISTY1Key)key).setKey(kseed, 0, kseed.length);

    CoreCipher misty = CoreCipher.getInstance(CoreCipher.ALG_MISTY1_CBC_NOPAD);

    byte[] empty = new byte[misty.getBlockSize()];
    misty.init(key, (byte)1, empty, 0, empty.length);

    byte[] tmp = new byte[inbuf.length];

    // The last 16 ciphertext bytes become m_misty's new key, after which ibuff and cbuff return to
    // their starting values.
    int numbytes = misty.doFinal(inbuf, 0, inbuf.length, tmp, 0);

    ((CoreMISTY1Key)key).setKey(tmp, numbytes-16, 16);

    empty = new byte[m_misty.getBlockSize()];
    m_misty.init(key, (byte)1, empty, 0, empty.length);

    System.arraycopy(iseed, 0, ibuff, 0, ibuff.length);
    System.arraycopy(cseed, 0, cbuff, 0, cbuff.length);
  }

  public void addSeed(byte[] buf, int offset, int len) throws CoreCryptoException {
	if(len <= 0) return;

    byte[] tmp;
	// The first 16 bytes hold the current ibuff and cbuff, and the seed follows, padded as in
	// setSeed: 10 bytes give 32 in all, 20 give 40.
	if(len < 16) {
	  tmp = new byte[32];
	}
	else {
	  tmp = new byte[len + ((len%8)==0?0:(8-(len%8))) + 16];
	}

	for(int i = 0; i < 8; i++) {
	  tmp[0+i] = ibuff[i];
	  tmp[8+i] = cbuff[i];
	}
	System.arraycopy(buf, offset, tmp, 16, len);

    CoreKey key = CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_MISTY1, CoreKeyBuilder.LEN_MISTY1);
    ((CoreMISTY1Key)key).setKey(kseed, 0, kseed.length);

    CoreCipher misty = CoreCipher.getInstance(CoreCipher.ALG_MISTY1_CBC_NOPAD);
    byte[] empty = new byte[misty.getBlockSize()];
    misty.init(key, (byte)1, empty, 0, empty.length);

    // Encrypted in place. The last 16 output bytes are XORed into ibuff and cbuff, so both the old
    // state and the seed feed in while m_misty's key stays as it was.
    int numbytes = misty.doFinal(tmp, 0, tmp.length, tmp, 0);

	for(int i = 7; i >= 0; i--) {
	  ibuff[i] ^= tmp[numbytes-16+i];
	  cbuff[i] ^= tmp[numbytes- 8+i];
	}
  }

  public void generateData(byte[] buf, int offset, int len) throws CoreCryptoException {
	int remain = len;
	int current = 0;
	byte[] tmp = new byte[8];

	// A non-positive length throws code 516 before any state changes.
	if(remain <= 0) {
	  throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
	}
    // Per full block, the output is ibuff XOR its encryption and the next ibuff is cbuff XOR that
    // encryption. If buf is too short, bytes before the failing index are already written and
    // ibuff is partly updated.
    while (current <= (remain-8)) {
      m_misty.doFinal(ibuff, 0, ibuff.length, tmp, 0);

      for (int i= 0; i < 8; i++) {
        try {
          buf[offset+current+i] = (byte)(ibuff[i] ^ tmp[i]);
        }
        catch(NullPointerException npe){
          throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        }
        catch(ArrayIndexOutOfBoundsException oob){
          throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }
        ibuff[i] = (byte)(cbuff[i] ^ tmp[i]);
      }

      // Byte 0 is lowest and a byte that wraps to 0 carries into the next, so 0xFF,0x00 becomes
      // 0x00,0x01.
      for (int i = 0; i < 8; i++) {
        cbuff[i]++;
		if(cbuff[i] != 0) break;
      }

      current += 8;
    }

    // One more block is always encrypted for the tail. len 10 takes one loop pass and a 2-byte
    // tail, and len 16 takes two passes and a 0-byte tail that still steps cbuff.
    m_misty.doFinal(ibuff, 0, ibuff.length, tmp, 0);

    // Only the first remain-current bytes of ibuff are replaced; the rest keep their earlier
    // values.
    for (int i = 0; i < remain-current; i++) {
       try {
  		buf[offset+current+i] = (byte)(ibuff[i] ^ tmp[i]);
  	}
  	catch(NullPointerException npe){
  		throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
  	}
  	catch(ArrayIndexOutOfBoundsException oob){
  		throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
  	}
      ibuff[i] = (byte)(cbuff[i] ^ tmp[i]);
    }

    for (int i = 0; i < 8; i++) {
      cbuff[i]++;
	  if(cbuff[i] != 0) break;
    }
  }
}
