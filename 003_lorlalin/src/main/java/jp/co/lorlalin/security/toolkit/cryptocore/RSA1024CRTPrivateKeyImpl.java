package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * RSA(1024) CRT private key, backed by a key built by CoreKeyBuilder.
 */
public class RSA1024CRTPrivateKeyImpl implements CoreRSAPrivateCrtKey {
    private CoreRSAPrivateCrtKey fCoreKey;

    {
        fCoreKey = (CoreRSAPrivateCrtKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_CRT_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);
    }

    public RSA1024CRTPrivateKeyImpl() throws CoreCryptoException {
    }

    /**
     * Clear the key value.
     */
    public void clearKey() {
        fCoreKey.clearKey();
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
        return fCoreKey.getType();
    }

    /**
     * Determine whether this Key object has been initialized.
     *
     * @return true if initialized, false if not.
     *
     */
    public boolean isInitialized() {
        return fCoreKey.isInitialized();
    }

    /**
     * Returns value component of the  Prime Exponent P of RSA CRT key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey where the
     *                     value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getPrimeExponentP(byte[] rsaPriCrtKey, int offset)
            throws CoreCryptoException {
        return fCoreKey.getPrimeExponentP(rsaPriCrtKey, offset);
    }

    /**
     * Returns value component of the Prime Exponent Q of RSA CRT key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey where the
     *                     value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getPrimeExponentQ(byte[] rsaPriCrtKey, int offset)
            throws CoreCryptoException {
        return fCoreKey.getPrimeExponentQ(rsaPriCrtKey, offset);
    }

    /**
     * Returns value component of the prime P of RSA CRT key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey where the
     *                     value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getPrimeP(byte[] rsaPriCrtKey, int offset)
            throws CoreCryptoException {
        return fCoreKey.getPrimeP(rsaPriCrtKey, offset);
    }

    /**
     * Returns value component of the prime Q of RSA CRT key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey where the
     *                     value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getPrimeQ(byte[] rsaPriCrtKey, int offset)
            throws CoreCryptoException {
        return fCoreKey.getPrimeQ(rsaPriCrtKey, offset);
    }

    /**
     * Returns value component of the CRT Coefficient of RSA CRT key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey
     *                     where the value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getCrtCoefficient(byte[] rsaPriCrtKey, int offset)
            throws CoreCryptoException {
        return fCoreKey.getCrtCoefficient(rsaPriCrtKey, offset);
    }

    /**
     * Returns value component of the  Private exponent of RSA CRT key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey where the
     *                     value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getPrivateExponent(byte[] rsaPriCrtKey, int offset)
            throws CoreCryptoException {
        return fCoreKey.getPrivateExponent(rsaPriCrtKey, offset);
    }

    /**
     * Returns value component of the  modulus of RSA key.
     *
     * @param rsaPriCrtKey -the byte array buffer in which the value component
     *                     will be returned
     * @param offset       - starting offset within rsaPriCrtKey
     *                     where the value component will be returned
     *
     * @return number of bytes describing the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key cannot return the value
     *
     */
    public int getModulus(byte[] rsaPriCrtKey, int offset) throws CoreCryptoException {
        return fCoreKey.getModulus(rsaPriCrtKey, offset);
    }

    /**
     * Sets the value of the Prime Exponent P of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key rejects the value
     *
     */
    public void setPrimeExponentP(byte[] key, int offset, int length)
            throws CoreCryptoException {
        fCoreKey.setPrimeExponentP(key, offset, length);
    }

    /**
     * Sets the value of the Prime Exponent Q of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key rejects the value
     *
     */
    public void setPrimeExponentQ(byte[] key, int offset, int length)
            throws CoreCryptoException {
        fCoreKey.setPrimeExponentQ(key, offset, length);
    }

    /**
     * Sets the value of the prime P of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key rejects the value
     *
     */
    public void setPrimeP(byte[] key, int offset, int length)
            throws CoreCryptoException {
        fCoreKey.setPrimeP(key, offset, length);
    }

    /**
     * Sets the value of the prime Q of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key rejects the value
     *
     */
    public void setPrimeQ(byte[] key, int offset, int length)
            throws CoreCryptoException {
        fCoreKey.setPrimeQ(key, offset, length);
    }

    /**
     * Sets the value of the CRT Coefficient of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key rejects the value
     */
    public void setCrtCoefficient(byte[] key, int offset, int length)
            throws CoreCryptoException {
        fCoreKey.setCrtCoefficient(key, offset, length);
    }

    /**
     * Sets the value of the Private exponent of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          if the underlying key rejects the value
     */
    public void setPrivateExponent(byte[] key, int offset, int length)
            throws CoreCryptoException {
        fCoreKey.setPrivateExponent(key, offset, length);
    }

    /**
     * Sets the value of the modulus of RSA CRT key.
     *
     * @param key    the buffer containing the new value of the key
     * @param offset an offset that identifies the starting byte in the key
     *               array.
     * @param length length in bytes of the key.
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 259 if the modulus is not 1024 bits long,
     *          or if the underlying key rejects the value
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

        fCoreKey.setModulus(key, offset, length);
    }

    /**
     * Returns the length in bytes of the P exponent value.
     */
    public int getPrimeExponentPLength() throws CoreCryptoException {
        return fCoreKey.getPrimeExponentPLength();
    }

    /**
     * Returns the length in bytes of the  Q exponent value.
     */
    public int getPrimeExponentQLength() throws CoreCryptoException {
        return fCoreKey.getPrimeExponentQLength();
    }


    /**
     * Returns the length in bytes of the  P value.
     */
    public int getPrimePLength() throws CoreCryptoException {
        return fCoreKey.getPrimePLength();
    }


    /**
     * Returns the length in bytes of the  Q value.
     */
    public int getPrimeQLength() throws CoreCryptoException {
        return fCoreKey.getPrimeQLength();
    }


    /**
     * Returns the length in bytes of the  CRT coefficient value.
     */
    public int getCrtCoefficientLength() throws CoreCryptoException {
        return fCoreKey.getCrtCoefficientLength();
    }

    /**
     * Returns the length in bytes of the  RSA Private Key value.
     */
    public int getPrivateExponentLength() throws CoreCryptoException {
        return fCoreKey.getPrivateExponentLength();
    }

    /**
     * Returns the length in bytes of the Modulus value.
     */
    public int getModulusLength() throws CoreCryptoException {
        return fCoreKey.getModulusLength();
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
