/*
 * Holds an RSA private key of any size as two copied byte arrays, the private exponent and the
 * modulus. The key is initialized once both setters have succeeded, in either order. setModulus
 * also records the modulus size in bits, which getSize returns. Both setters reject only all-zero
 * input, and there is no fixed-size check. Getters copy a stored array out and throw code 2 while
 * it is unset. clearKey returns the object to its empty state.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSAAnyPrivateKeyImpl implements CoreRSAPrivateKey{

  /** Exponent. */
  private byte[] key_d;
  /** Modulus. */
  private byte[] key_n;
  /** Key Length. */
  private int keyLength;

  /** Initialized flag. */
  private boolean initializedFlag;

  /**
   * Constructor.
   */
  public RSAAnyPrivateKeyImpl() {
    // A new key has no values, size 0 and no initialized flag.
    clearKey();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#clearKey()
   */
  public void clearKey() {
    key_d = null;
    key_n = null;
    keyLength = 0;

    initializedFlag = false;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getSize()
   */
  public short getSize() {
    // Returns 0 until setModulus succeeds, and again after clearKey.
    return (short)keyLength;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getType()
   */
  public byte getType() {
    return 66;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#isInitialized()
   */
  public boolean isInitialized() {
    return initializedFlag;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getPrivateExponent(byte[], int)
   */
  public int getPrivateExponent(byte[] buffer, int offset)
      throws CoreCryptoException {
    // An unset exponent is code 2. With it set, a null destination gives 517 and a destination too
    // short from offset gives 518.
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

    // This is the stored length, including any leading zero bytes the setter was given.
    return key_d.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getModulus(byte[], int)
   */
  public int getModulus(byte[] buffer, int offset) throws CoreCryptoException {
    if(key_n == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      System.arraycopy(key_n, 0, buffer, offset, key_n.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_n.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#setPrivateExponent(byte[], int, int)
   */
  public void setPrivateExponent(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    // A fresh copy is stored so later changes to the caller's buffer do not reach the key. A
    // negative length or an out-of-range slice fails here with an unwrapped runtime exception.
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    // Only empty or all-zero input is refused; a failure keeps the previous exponent and flag.
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_d = key;

    // The flag only ever turns true here, once the modulus is also present.
    if(key_n != null) {
       initializedFlag = true;
    }
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#setModulus(byte[], int, int)
   */
  public void setModulus(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    // keyLength comes from the byte span of the value. Example: 256 bytes with a nonzero first
    // byte give 2048, and 257 bytes starting with 0x00 also give 2048.
    int bitLength = bitLen(key);
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    if(bitLength % 8 != 0) {
      keyLength = bitLength+ (8 - (bitLength % 8));
    } else {
      keyLength = bitLength;
    }

    // The key size is recorded before the array is stored, and neither is changed when the zero
    // check throws.
    key_n = key;

    if(key_d != null) {
       initializedFlag = true;
    }
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getPrivateExponentLength()
   */
  public int getPrivateExponentLength() throws CoreCryptoException {
    if(key_d == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    return key_d.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getModulusLength()
   */
  public int getModulusLength() throws CoreCryptoException {
    if(key_n == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }
    // Counts every stored byte, so a modulus given with a leading zero reports one more byte than
    // getSize / 8.
    return key_n.length;
  }

  /**
   * Returns 8 times the number of bytes from the first nonzero byte to the end, or 0 if every byte
   * is zero or the array is empty.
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

}
