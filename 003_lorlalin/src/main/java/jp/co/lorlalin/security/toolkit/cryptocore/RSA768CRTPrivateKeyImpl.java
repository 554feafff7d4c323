/*
 * Wraps a CRT-form RSA private key obtained from CoreKeyBuilder and presents it as a fixed 768-bit
 * key. Every getter, setter and length query except getSize and setModulus forwards its arguments
 * unchanged to that inner key and returns its result. getSize always reports 768. setModulus first
 * measures the incoming modulus and rejects any value that does not span exactly 768 bits, and
 * only then hands it to the inner key. All key state lives in the inner key, so this wrapper holds
 * no flag or array of its own.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA768CRTPrivateKeyImpl implements CoreRSAPrivateCrtKey {

  /** Underlying RSA-CRT key. */
  private CoreRSAPrivateCrtKey fCoreKey;

  /**
   * Constructor - generates the backing key objects.
   *
   * @throws CoreCryptoException
   */
  public RSA768CRTPrivateKeyImpl() throws CoreCryptoException {
    // The inner key is built once and kept for the object's lifetime; clearKey and the setters
    // reuse it. If the builder throws, construction fails. If the builder returns something that
    // is not a CoreRSAPrivateCrtKey, the cast throws ClassCastException.
    fCoreKey = (CoreRSAPrivateCrtKey)
        CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_CRT_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#clearKey()
   */
  public void clearKey() {
    // Clearing is left entirely to the inner key, so what a cleared key reports afterwards is
    // decided there.
    fCoreKey.clearKey();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getSize()
   */
  public short getSize() {
    // This value is a constant rather than the inner key's size, and setModulus checks the
    // incoming modulus against it.
    return 768;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getType()
   */
  public byte getType() {
    // Unlike getSize, the type comes from the inner key rather than a constant.
    return fCoreKey.getType();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#isInitialized()
   */
  public boolean isInitialized() {
    // Readiness is whatever the inner key reports; setModulus adds no flag here.
    return fCoreKey.isInitialized();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentP(byte[], int)
   */
  public int getPrimeExponentP(byte[] buffer, int offset)
      throws CoreCryptoException {
    // Buffer and offset pass through untouched, so the returned byte count and any error for a
    // null or short buffer come from the inner key.
    return fCoreKey.getPrimeExponentP(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentQ(byte[], int)
   */
  public int getPrimeExponentQ(byte[] buffer, int offset)
      throws CoreCryptoException {
    return fCoreKey.getPrimeExponentQ(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeP(byte[], int)
   */
  public int getPrimeP(byte[] buffer, int offset) throws CoreCryptoException {
    return fCoreKey.getPrimeP(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeQ(byte[], int)
   */
  public int getPrimeQ(byte[] buffer, int offset) throws CoreCryptoException {
    return fCoreKey.getPrimeQ(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getCrtCoefficient(byte[], int)
   */
  public int getCrtCoefficient(byte[] buffer, int offset)
      throws CoreCryptoException {
    return fCoreKey.getCrtCoefficient(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrivateExponent(byte[], int)
   */
  public int getPrivateExponent(byte[] buffer, int offset)
      throws CoreCryptoException {
    return fCoreKey.getPrivateExponent(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getModulus(byte[], int)
   */
  public int getModulus(byte[] buffer, int offset) throws CoreCryptoException {
    return fCoreKey.getModulus(buffer, offset);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeExponentP(byte[], int, int)
   */
  public void setPrimeExponentP(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    // Apart from the modulus, values are not inspected here; any range or zero checks belong to
    // the inner key.
    fCoreKey.setPrimeExponentP(buffer, offset, length);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeExponentQ(byte[], int, int)
   */
  public void setPrimeExponentQ(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    fCoreKey.setPrimeExponentQ(buffer, offset, length);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeP(byte[], int, int)
   */
  public void setPrimeP(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    fCoreKey.setPrimeP(buffer, offset, length);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrimeQ(byte[], int, int)
   */
  public void setPrimeQ(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    fCoreKey.setPrimeQ(buffer, offset, length);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setCrtCoefficient(byte[], int, int)
   */
  public void setCrtCoefficient(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    fCoreKey.setCrtCoefficient(buffer, offset, length);
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#setPrivateExponent(byte[], int, int)
   */
  public void setPrivateExponent(byte[] buffer, int offset, int length)
      throws CoreCryptoException {
    fCoreKey.setPrivateExponent(buffer, offset, length);
  }

  /**
   * Set RSA Modulus value. Sets the RSA Modulus value of the key.
   * This method throws a CoreCryptoException if the Modulus parameter
   * bit length does not match the implementation size.
   *
   * @param buffer the input buffer
   * @param offset the input offset into the buffer
   * @param length the length of the key data
   * @throws CoreCryptoException if the parameter bit length does not
   *                        match the implementation size
   */
   public void setModulus(byte[] buffer, int offset, int length)
       throws CoreCryptoException {

      // This copy exists only to measure the value; the inner key later receives the caller's
      // original range. A negative length fails here with NegativeArraySizeException, and a range
      // past the buffer's end fails in the arraycopy, both before the inner key is touched.
      byte[] key = new byte[length];
      System.arraycopy(buffer, offset, key, 0, length);
      // Example: 97 bytes whose first byte is 0x00 and second nonzero give (97 - 1) * 8 = 768 and
      // pass. 95 significant bytes give 760 and are rejected.
      int bitLength = bitLen(key);
      if (bitLength != getSize()) {
         // Because the check comes before delegation, a modulus of the wrong size never reaches
         // the inner key in this call.
         throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
      }

      fCoreKey.setModulus(buffer, offset, length);
   }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentPLength()
   */
  public int getPrimeExponentPLength() throws CoreCryptoException {
    // All lengths are read from the inner key, so they describe the bytes as it stored them.
    return fCoreKey.getPrimeExponentPLength();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeExponentQLength()
   */
  public int getPrimeExponentQLength() throws CoreCryptoException {
    return fCoreKey.getPrimeExponentQLength();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimePLength()
   */
  public int getPrimePLength() throws CoreCryptoException {
    return fCoreKey.getPrimePLength();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrimeQLength()
   */
  public int getPrimeQLength() throws CoreCryptoException {
    return fCoreKey.getPrimeQLength();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getCrtCoefficientLength()
   */
  public int getCrtCoefficientLength() throws CoreCryptoException {
    return fCoreKey.getCrtCoefficientLength();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getPrivateExponentLength()
   */
  public int getPrivateExponentLength() throws CoreCryptoException {
    return fCoreKey.getPrivateExponentLength();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateCrtKey#getModulusLength()
   */
  public int getModulusLength() throws CoreCryptoException {
    return fCoreKey.getModulusLength();
  }

  /**
   * Measures size in whole bytes: it finds the first nonzero byte and counts it and every byte
   * after it, times 8. Leading zero bytes are ignored. An empty or all-zero array gives 0, and the
   * result is always a multiple of 8. Example: {0x00, 0x01, 0xFF} gives 2 * 8 = 16.
   */
  private int bitLen(byte[] inBuff) {
    int bitLength = 0;
    for(int i = 0; i < inBuff.length; i ++) {
      if(inBuff[i] != 0x00) {
        bitLength = (inBuff.length - i) * 8;
        // Stopping at the first nonzero byte makes later zero bytes count toward the length.
        break;
      }
    }

    return bitLength;
  }

}
