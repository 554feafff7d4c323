/*
 * Holds an RSA private key of any size in CRT form: primes p and q, the two prime exponents and
 * the CRT coefficient, plus an optional modulus and private exponent. Each value is a byte array
 * copied in by its setter. The key becomes initialized as soon as the five CRT parts are all set,
 * in any order; the modulus and private exponent do not count toward this. When no modulus was set
 * but the key is initialized, getSize, getModulus and getModulusLength compute p times q with
 * BigInteger on every call. keyLength is filled only by setModulus, and clearKey resets every
 * field.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import java.math.BigInteger;

public class RSAAnyCRTPrivateKeyImpl implements CoreRSAPrivateCrtKey {

  /** Prime. */
  private byte[] key_p;
  /** Prime. */
  private byte[] key_q;
  /** PrimeExponentP. */
  private byte[] key_dp1;
  /** PrimeExponentQ. */
  private byte[] key_dq1;
  /** CrtCoefficient. */
  private byte[] key_pq;

  /** Modulus. */
  private byte[] key_n;
  /** Exponent. */
  private byte[] key_d;
  /** Key Length. */
  private int keyLength;

  /** Initialized flag. */
  private boolean initializedFlag;

  /**
   * Constructor.
   */
  public RSAAnyCRTPrivateKeyImpl() {
    // Starting from clearKey gives a new key no parts, size 0 and no initialized flag.
    clearKey();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#clearKey()
   */
  public void clearKey() {
    key_p = null;
    key_q = null;
    key_dp1 = null;
    key_dq1 = null;
    key_pq = null;
    key_n = null;
    key_d = null;
    // With keyLength at 0 and no modulus or flag, getSize returns 0 until parts are set again.
    keyLength = 0;

    initializedFlag = false;
  }

  /**
   * Only ever raises the flag, and only once all five CRT parts are present. Every setter calls it
   * after storing, so whichever part completes the set turns the key on. Nothing in its body
   * throws.
   */
  private void setInitializedFlag() throws CoreCryptoException {

    // key_n and key_d are not part of this test, so a key built only from CRT parts counts as
    // initialized.
    if(key_p != null && key_q != null
       && key_dp1 != null && key_dq1 != null && key_pq != null) {
       initializedFlag = true;
    }
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getSize()
   */
  public short getSize() {
    // Without a stored modulus the size is derived from p * q. Example: two 64-byte primes whose
    // product has its top bit set give a 129-byte toByteArray with a leading zero. bitLen skips
    // that zero, so the size is 128 * 8 = 1024.
    if(key_n == null && initializedFlag == true) {
      return (short)bitLen(getModulus());
    }
    // This is reached when a modulus is stored, or when the key is not initialized; in the latter
    // case keyLength is 0 unless a modulus was set.
    return (short)keyLength;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getType()
   */
  public byte getType() {
    return 65;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#isInitialized()
   */
  public boolean isInitialized() {
    return initializedFlag;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentP(byte[], int)
   */
  public int getPrimeExponentP(byte[] buffer, int offset)
      throws CoreCryptoException {
    // Each getter follows the same pattern. An unset value throws code 2. Otherwise a null
    // destination gives 517 and a destination too short from offset gives 518. On success the
    // number of bytes written is returned.
    if(key_dp1 == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_dp1, 0, buffer, offset, key_dp1.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_dp1.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentQ(byte[], int)
   */
  public int getPrimeExponentQ(byte[] buffer, int offset)
      throws CoreCryptoException {
    if(key_dq1 == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_dq1, 0, buffer, offset, key_dq1.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_dq1.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeP(byte[], int)
   */
  public int getPrimeP(byte[] buffer, int offset)
      throws CoreCryptoException {
    if(key_p == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_p, 0, buffer, offset, key_p.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_p.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeQ(byte[], int)
   */
  public int getPrimeQ(byte[] buffer, int offset)
      throws CoreCryptoException {
    if(key_q == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_q, 0, buffer, offset, key_q.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_q.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getCrtCoefficient(byte[], int)
   */
  public int getCrtCoefficient(byte[] buffer, int offset)
      throws CoreCryptoException {
    if(key_pq == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_pq, 0, buffer, offset, key_pq.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_pq.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrivateExponent(byte[], int)
   */
  public int getPrivateExponent(byte[] buffer, int offset)
      throws CoreCryptoException {
    if(key_d == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_d, 0, buffer, offset, key_d.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_d.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getModulus(byte[], int)
   */
  public int getModulus(byte[] buffer, int offset) throws CoreCryptoException {
    // The source array is chosen first so that one copy step below serves both the stored and the
    // computed modulus.
    byte[] key = null;

    if(key_n == null) {
      if(initializedFlag == true) {
        // The product is rebuilt from p and q. It may carry a leading zero sign byte, so a
        // 1024-bit modulus with its top bit set copies 129 bytes and returns 129.
        key = getModulus();
      } else {
        // Neither a stored modulus nor a complete CRT set exists, so there is nothing to report.
        throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
      }
    } else {
      key = key_n;
    }

    try {
      System.arraycopy(key, 0, buffer, offset, key.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeExponentP(byte[], int, int)
   */
  public void setPrimeExponentP(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    // Each part is copied so the caller's buffer stays independent, and each is checked only on
    // its own: an all-zero value throws 259, and nothing compares it with the other parts.
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_dp1 = key;

    // The flag is re-evaluated after storing, so setting the last missing CRT part is what makes
    // the key initialized.
    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeExponentQ(byte[], int, int)
   */
  public void setPrimeExponentQ(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_dq1 = key;

    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeP(byte[], int, int)
   */
  public void setPrimeP(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_p = key;

    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeQ(byte[], int, int)
   */
  public void setPrimeQ(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_q = key;

    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setCrtCoefficient(byte[], int, int)
   */
  public void setCrtCoefficient(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_pq = key;

    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrivateExponent(byte[], int, int)
   */
  public void setPrivateExponent(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    // The private exponent is kept only for getPrivateExponent; it has no effect on the flag test.
    key_d = key;

    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setModulus(byte[], int, int)
   */
  public void setModulus(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    // keyLength is taken from the byte span of the value. Example: 129 bytes beginning with 0x00
    // give 128 * 8 = 1024, which getSize then returns.
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    if(bitLength % 8 != 0) {
      keyLength = bitLength+ (8 - (bitLength % 8));
    } else {
      keyLength = bitLength;
    }

    // Once stored, this modulus is returned as given, leading zeros included, and getSize uses
    // keyLength instead of computing p * q.
    key_n = key;

    setInitializedFlag();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentPLength()
   */
  public int getPrimeExponentPLength() throws CoreCryptoException {
    if(key_dp1 == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_dp1.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentQLength()
   */
  public int getPrimeExponentQLength() throws CoreCryptoException {
    if(key_dq1 == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_dq1.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimePLength()
   */
  public int getPrimePLength() throws CoreCryptoException {
    if(key_p == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_p.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeQLength()
   */
  public int getPrimeQLength() throws CoreCryptoException {
    if(key_q == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_q.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getCrtCoefficientLength()
   */
  public int getCrtCoefficientLength() throws CoreCryptoException {
    if(key_pq == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_pq.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrivateExponentLength()
   */
  public int getPrivateExponentLength() throws CoreCryptoException {
    if(key_d == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_d.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getModulusLength()
   */
  public int getModulusLength() throws CoreCryptoException {
    // Mirrors getModulus: without a stored modulus, the length of a freshly computed p * q is
    // returned, which can include a leading sign byte.
    if(key_n == null) {
      if(initializedFlag == true) {
        return getModulus().length;
      }
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_n.length;
  }

  /**
   * Counts whole bytes from the first nonzero one, times 8, and returns 0 for empty or all-zero
   * input. Because leading zeros are skipped, it also gives the right span for toByteArray output
   * that carries a sign byte.
   */
  private int bitLen(byte[] inBuff) {
    int bitLength = 0;
    for(int i = 0; i < inBuff.length; i ++) {
      if(inBuff[i] != 0x00) {
        bitLength = (inBuff.length - i) * 8;
        break;
      }
    }

    return bitLength;
  }

  // Key bytes are unsigned big-endian magnitudes.
  private BigInteger toBigInteger(byte[] inBuff, int inOff, int inLength) {
    // Signum 1 keeps a top byte of 0x80 or more positive, so {0xFF} reads as 255 rather than -1.
    byte[] buff = new byte[inLength];
    System.arraycopy(inBuff, inOff, buff, 0, buff.length);
    return new BigInteger(1, buff);
  }

  /**
   * Needs key_p and key_q to be set. Every caller reaches this only while initializedFlag is true,
   * and the flag requires both.
   */
  private byte[] getModulus() {
    BigInteger p = toBigInteger(key_p, 0, key_p.length);
    BigInteger q = toBigInteger(key_q, 0, key_q.length);

    // toByteArray adds a leading 0x00 when the product's top bit is set, so the result may be one
    // byte longer than the modulus's magnitude.
    return p.multiply(q).toByteArray();
  }

}
