/*
 * Holds a 768-bit RSA public key as two copied byte arrays, the public exponent and the modulus.
 * The key becomes initialized once both setters have succeeded, in either order, and clearKey
 * empties it again. The modulus must span exactly 768 bits by the byte-granular bitLen measure.
 * The exponent need only be nonzero. Getters copy a stored array into the caller's buffer and
 * return its length, throwing code 2 when the value is unset.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA768PublicKeyImpl implements CoreRSAPublicKey{

  /** Public exponent. */
  private byte[] key_e;
  /** Modulus. */
  private byte[] key_n;
  /** Initialized flag. */
  private boolean initializedFlag;

  /**
   * Constructor.
   *
   */
  public RSA768PublicKeyImpl() {
    // Construction reuses clearKey, so a fresh key has no values and reports not initialized.
    clearKey();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#clearKey()
   */
  public void clearKey() {
    key_e = null;
    key_n = null;
    initializedFlag = false;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#getSize()
   */
  public short getSize() {
    return 768;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#getType()
   */
  public byte getType() {
    return 64;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#isInitialized()
   */
  public boolean isInitialized() {
    return initializedFlag;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#getPublicExponent(byte[], int)
   */
  public int getPublicExponent(byte[] buffer, int offset)
      throws CoreCryptoException {

    // Reports an unset exponent as code 2 before any copy is attempted.
    if(key_e == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    try {
      // With key_e set, a null destination maps to 517 and a destination too short from offset
      // maps to 518.
      System.arraycopy(key_e, 0, buffer, offset, key_e.length);
    } catch(NullPointerException excp) {
      throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
    } catch(ArrayIndexOutOfBoundsException excp) {
      throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
    }

    return key_e.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#getModulus(byte[], int)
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
   *      CoreRSAPublicKey#setPublicExponent(byte[], int, int)
   */
  public void setPublicExponent(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    // A private copy is taken, so the caller may reuse its buffer afterwards. A negative length or
    // a range outside the buffer fails here with an unwrapped runtime exception.
    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    // Only empty or all-zero input is refused; leading zero bytes are accepted and kept in the
    // stored array.
    if(bitLength == 0) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_e = key;

    if(key_n != null) {
       // The flag is set by whichever of the two setters completes the pair, and only clearKey
       // resets it.
       initializedFlag = true;
    }
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#setModulus(byte[], int, int)
   */
  public void setModulus(byte[] buffer, int offset, int length)
      throws CoreCryptoException {

    byte[] key = new byte[length];
    System.arraycopy(buffer, offset, key, 0, length);
    int bitLength = bitLen(key);
    // Example: a 96-byte modulus with a nonzero first byte passes (96 * 8 = 768). A 128-byte one
    // throws 259, and the old modulus is kept.
    if(bitLength != getSize()) {
      throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
    }

    key_n = key;

    if(key_e != null) {
       initializedFlag = true;
    }
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#getPublicExponentLength()
   */
  public int getPublicExponentLength() throws CoreCryptoException {

    if(key_e == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    // Returns the stored length, so leading zeros given to the setter are counted.
    return key_e.length;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPublicKey#getModulusLength()
   */
  public int getModulusLength() throws CoreCryptoException {

    if(key_n == null) {
      throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
    }

    return key_n.length;
  }

  /**
   * Returns 8 times the number of bytes from the first nonzero byte to the end, or 0 when there is
   * none.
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
