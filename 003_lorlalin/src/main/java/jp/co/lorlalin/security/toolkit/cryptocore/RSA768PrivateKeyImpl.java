/*
 * Holds a 768-bit RSA private key as two byte arrays, the private exponent and the modulus. Each
 * array is copied in by its setter and copied out by its getter. The key reports itself
 * initialized once both setters have succeeded, in either order. clearKey drops both arrays and
 * the flag. The modulus setter accepts only values whose significant bytes span exactly 768 bits.
 * The exponent setter rejects only an all-zero value. Getters and length queries throw code 2
 * while their array is unset.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA768PrivateKeyImpl implements CoreRSAPrivateKey{

  /** Exponent. */
  private byte[] key_d;
  /** Modulus. */
  private byte[] key_n;
  /** Initialized flag. */
  private boolean initializedFlag;

  /**
   * Constructor.
   *
   */
  public RSA768PrivateKeyImpl() {
    // A new key starts in the same empty state clearKey leaves, so it reports not initialized.
    clearKey();
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#clearKey()
   */
  public void clearKey() {
    key_d = null;
    key_n = null;
    // After this, every getter throws code 2 until the matching setter succeeds again.
    initializedFlag = false;
  }

  /* (non-Javadoc)
   * @see jp.co.lorlalin.security.toolkit.cryptocore.
   *      CoreRSAPrivateKey#getSize()
   */
  public short getSize() {
    return 768;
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

     // Checking first reports an unset exponent as code 2, instead of letting it fall into the
     // copy below.
     if(key_d == null) {
       throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
     }

     try {
       // Once key_d is known to be set, a NullPointerException can come only from a null
       // destination and maps to 517. A bounds failure, such as an offset leaving fewer than
       // key_d.length bytes, maps to 518.
       System.arraycopy(key_d, 0, buffer, offset, key_d.length);
     } catch(NullPointerException excp) {
       throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
     } catch(ArrayIndexOutOfBoundsException excp) {
       throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
     }

     // The count includes any leading zero bytes kept from the setter input. For example, 97 bytes
     // stored with one leading zero return 97.
     return key_d.length;
   }

   /* (non-Javadoc)
    * @see jp.co.lorlalin.security.toolkit.cryptocore.
    *      CoreRSAPrivateKey#getModulus(byte[], int)
    */
   public int getModulus(byte[] buffer, int offset)
       throws CoreCryptoException {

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

     // Storing a fresh copy means later writes to the caller's buffer do not change the key.
     byte[] key = new byte[length];
     System.arraycopy(buffer, offset, key, 0, length);
     int bitLength = bitLen(key);
     // Only an empty or all-zero exponent is refused; its length is not compared with the modulus.
     if(bitLength == 0) {
       throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
     }

     // On a failed check the previous exponent and the flag stay as they were.
     key_d = key;

     if(key_n != null) {
        // The flag only goes to true here; nothing but clearKey turns it back to false.
        initializedFlag = true;
     }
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

      byte[] key = new byte[length];
      System.arraycopy(buffer, offset, key, 0, length);
      int bitLength = bitLen(key);
      // Example: 96 bytes with a nonzero first byte give 768 and are accepted. 97 bytes starting
      // with 0x00 are also accepted. 95 bytes give 760 and throw 259.
      if(bitLength != getSize()) {
        throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
      }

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
     // This equals the length passed to the last successful setter, leading zeros included.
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
     return key_n.length;
   }

   /**
    * Same byte-granular measure as the modulus check uses: it counts from the first nonzero byte
    * to the end, times 8, and returns 0 for empty or all-zero input.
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
