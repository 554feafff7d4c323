package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * RSA(1024) Private Key.
 */
public class RSA1024PrivateKeyImpl implements CoreRSAPrivateKey {
    private byte[] key_d;
    private byte[] key_n;
    private boolean initializedFlag;

    /**
     * Constructor.
     * Invoke clearKey() method because initializing the member variable.
     */
    public RSA1024PrivateKeyImpl() {
        clearKey();
    }

    /**
     * Clear the key value.
     * Initializing each member variable.
     */
    public void clearKey() {
        key_d = null;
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
        return 66;
    }

    /**
     * Determine whether this Key object has been initialized.
     *
     * @return true if both private exponent and modulus are set, false if not.
     *
     */
    public boolean isInitialized() {
        return initializedFlag;
    }

    /**
     * Returns value component of the private exponent of RSA key.
     *
     * @param rsaPrikey -the byte array buffer in which the value component
     *                  will be returned
     * @param offset    - starting offset within rsaPrikey where the
     *                  value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 2 if the private exponent is not set,
     *          517 if <i>rsaPrikey</i> is null, or 518 if it is too small
     *
     */
    public int getPrivateExponent(byte[] rsaPrikey, int offset)
            throws CoreCryptoException {
        if (key_d == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        try {
            System.arraycopy(key_d, 0, rsaPrikey, offset, key_d.length);
        } catch (NullPointerException excp) {
            // Error : Null point reference detection
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            // Error : Out of length
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }

        return key_d.length;
    }

    /**
     * Returns value component of the  modulus of RSA key.
     *
     * @param rsaPrikey -the byte array buffer in which the value component
     *                  will be returned
     * @param offset    - starting offset within rsaPrikey where the
     *                  value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 2 if the modulus is not set,
     *          517 if <i>rsaPrikey</i> is null, or 518 if it is too small
     *
     */
    public int getModulus(byte[] rsaPrikey, int offset)
            throws CoreCryptoException {
        if (key_n == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        try {
            System.arraycopy(key_n, 0, rsaPrikey, offset, key_n.length);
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
     * Sets the value of the private exponent of RSA key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 259 if the value is zero
     *
     */
    public void setPrivateExponent(byte[] key, int offset, int length)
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

        key_d = tempKey;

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

        if (key_d != null) {

            // Set the initialized flag
            initializedFlag = true;
        }
    }

    /**
     * Returns the length in bytes of the  RSA Private Key value.
     */
    public int getPrivateExponentLength() throws CoreCryptoException {
        if (key_d == null) {
            // Error : Unintialized member variable.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        return key_d.length;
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
     *
     * @param inBuff input buffer.
     * @return Bit length of input buffer.
     */
    private int bitLen(byte[] inBuff) {
        int len = 0;
        // Search for most significant byte (byte!=0x00)
        for (int i = 0; i < inBuff.length; i++) {
            if (inBuff[i] != 0x00) {
                len = ((inBuff.length - i) * 8);
                break;
            }
        }
        return len;
    }
}
