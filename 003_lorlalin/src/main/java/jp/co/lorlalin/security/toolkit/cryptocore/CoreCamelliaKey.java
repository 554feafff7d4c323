package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Interface of Camellia key.<br>
 * This interface assumes Onepart-Key.
 */
public interface CoreCamelliaKey extends CoreSecretKey {

    // /////////////////
    // Public Methods
    // /////////////////
    /**
     * Generates a new key using a random number generator.
     * 
     * @param rand
     *            the random number generator
     * @throws CoreCryptoException
     *             on invalid parameters or internal errors
     */
    void generateKey(CoreRandomData rand) throws CoreCryptoException;

    /**
     * Retrieves the key.
     * 
     * @param keyData
     *            output buffer for the key data
     * @param kOff
     *            offset into the output buffer
     * @return the length of the key
     * @throws CoreCryptoException
     *             on invalid data or internal errors
     */
    int getKey(byte[] keyData, int kOff) throws CoreCryptoException;

    /**
     * Sets the key.
     * 
     * @param keyData
     *            input buffer for the key data
     * @param kOff
     *            offset into the input buffer
     * @param kLength
     *            length of the key data
     * @throws CoreCryptoException
     *             on invalid parameters or internal errors
     */
    void setKey(byte[] keyData, int kOff, int kLength) throws CoreCryptoException;
}
