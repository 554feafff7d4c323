package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * RSA(1024) Public Key.
 */
public class RSA1024PublicKeyImpl implements CoreRSAPublicKey {
    private byte[] key_e;
    private byte[] key_n;
    private boolean initializedFlag;

    /**
     * Constructor.
     * Invoke clearKey() method because initializing the member variable.
     */
    public RSA1024PublicKeyImpl() {
        clearKey();
    }

    /**
     * Clear the key value. Initializing each member variable.
     */
    public void clearKey() {
        key_e = null;
        key_n = null;
        initializedFlag = false;
    }

    /***
     * Returns the size of this Key object.
     *
     * @return the size of this Key object in bits
     * as a short value
     *
     */
    public short getSize() {
        return 1024;
    }

    /***
     * Returns the type code associated with this Core Key object.
     *
     * @return the type information in the form of a byte
     *
     */
    public byte getType() {
        return 64;
    }

    /**
     * Determine whether this Key object has been initialized.
     *
     * @return true if both public exponent and modulus are set, false if not.
     *
     */
    public boolean isInitialized() {
        return initializedFlag;
    }

    /**
     * Returns value component of the public exponent of RSA key.
     *
     * @param rsaPubkey -the byte array buffer in which the value component
     *                  will be returned
     * @param offset    - starting offset within rsaPubKey where the
     *                  value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 2 if the public exponent is not set,
     *          517 if <i>rsaPubkey</i> is null, or 518 if it is too small
     *
     */
    public int getPublicExponent(byte[] rsaPubkey, int offset)
            throws CoreCryptoException {

        if (key_e == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        try {
            System.arraycopy(key_e, 0, rsaPubkey, offset, key_e.length);
        } catch (NullPointerException excp) {
            // Error : Null point reference detection
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            // Error : Out of length
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }

        return key_e.length;
    }

    /**
     * Returns value component of the  modulus of RSA key.
     *
     * @param rsaPubkey -the byte array buffer in which the value component
     *                  will be returned
     * @param offset    - starting offset within rsaPubKey where the
     *                  value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 2 if the modulus is not set,
     *          517 if <i>rsaPubkey</i> is null, or 518 if it is too small
     *
     */
    public int getModulus(byte[] rsaPubkey, int offset) throws CoreCryptoException {

        if (key_n == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        try {
            System.arraycopy(key_n, 0, rsaPubkey, offset, key_n.length);
        } catch (NullPointerException excp) {
            // Error : Null point reference detection
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            // Error : Out of length
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }

        return key_n.length;
    }

    /**
     * Sets the value of the public exponent of RSA key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 259 if the value is zero
     *
     */
    public void setPublicExponent(byte[] key, int offset, int length)
            throws CoreCryptoException {
        // Check if the key value is not zero
        // Copy key value
        byte[] tempKey = new byte[length];
        System.arraycopy(key, offset, tempKey, 0, length);

        int bitLen = bitLen(tempKey);
        if (bitLen == 0) {
            // Error : illegal value of key value.
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }

        key_e = tempKey;

        if (key_n != null) {
            // Set the initialized flag
            initializedFlag = true;
        }
    }

    /**
     * Sets the value of the modulus of RSA key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 259 if the modulus is not 1024 bits long
     *
     */
    public void setModulus(byte[] key, int offset, int length)
            throws CoreCryptoException {
        // Check if the modulus bitlength is 1024
        byte[] modulus = new byte[length];
        System.arraycopy(key, offset, modulus, 0, length);
        int bitLen = bitLen(modulus);
        if (bitLen != getSize()) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }

        key_n = modulus;

        if (key_e != null) {
            // Set the initialized flag
            initializedFlag = true;
        }
    }

    /**
     * Returns the length in bytes of the public exponent value.
     */
    public int getPublicExponentLength() throws CoreCryptoException {

        if (key_e == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        return key_e.length;
    }

    /**
     * Returns the length in bytes of the Modulus value.
     */
    public int getModulusLength() throws CoreCryptoException {

        if (key_n == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        return key_n.length;
    }

    /**
     * Returns the bit Length of the input buffer, counted in whole bytes
     * from the most significant non-zero byte.
     * @param inBuff input buffer.
     * @return Bit length of input buffer.
     */
    private int bitLen(byte[] inBuff) {
        int len = 0;
        // Search for most significant byte (byte!=0x00)
        for (int i=0; i<inBuff.length; i++) {
            if (inBuff[i] != 0x00) {
                len = ((inBuff.length - i) * 8);
                break;
            }
        }
        return len;
    }
}
