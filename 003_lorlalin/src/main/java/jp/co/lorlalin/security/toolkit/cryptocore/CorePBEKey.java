package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Interface of Password-Based Encryption key.
 * 
 */
public interface CorePBEKey extends CoreSecretKey {

    // //////////////////
    // Public Methods //
    // //////////////////

    /**
     * <p>
     * void generateKey(CoreRandomData)
     * </p>
     * <p>
     * Creates a new key using a random number generator.
     * </p>
     * <p>
     * The password and salt are generated new. Generated password is only made up of visible ASCII
     * characters (20 - 7E). The iteration count is initialized to 1024.
     * </p>
     * 
     * @param rand
     *            the <code>CoreRandomData</code> instance to be used
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong</li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    void generateKey(CoreRandomData rand) throws CoreCryptoException;

    /**
     * <p>
     * void generateKey(CoreRandomData, int, int)
     * </p>
     * <p>
     * Creates a new key using a random number generator.
     * </p>
     * <p>
     * The iteration count is initialized to 1024.
     * </p>
     * 
     * @param rand
     *            the <code>CoreRandomData</code> instance to be used
     * @param passwordLength
     *            length of password in bytes, must not be negative
     * @param saltLength
     *            length of salt, must be grater than 0
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong
     *             <li>invalid value for passwordLength or saltLength</li>
     *             </li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    void generateKey(CoreRandomData rand, int passwordLength, int saltLength)
            throws CoreCryptoException;

    /**
     * <p>
     * int getPassword(byte[], int)
     * </p>
     * <p>
     * Retrieves the password.
     * </p>
     * <p>
     * The outBuff is reserved with sufficient space.
     * </p>
     * 
     * @param outBuff
     *            the output buffer where password is to be stored
     * @param outOffset
     *            the offset into outBuff where data storage begins
     * @return number of bytes written to outBuff
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong</li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    int getPassword(byte[] outBuff, int outOffset) throws CoreCryptoException;

    /**
     * <p>
     * int getSalt(byte[], int)
     * </p>
     * <p>
     * Retrieves the salt.
     * </p>
     * <p>
     * The outBuff is reserved with sufficient space.
     * </p>
     * 
     * @param outBuff
     *            the output buffer where salt is to be stored
     * @param outOffset
     *            the offset into outBuff where data storage begins
     * @return number of bytes written to outBuff
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong</li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    int getSalt(byte[] outBuff, int outOffset) throws CoreCryptoException;

    /**
     * <p>
     * void setPassword(byte[], int, int)
     * </p>
     * <p>
     * Sets the password.
     * </p>
     * 
     * @param inBuff
     *            the buffer containing the password
     * @param inOffset
     *            offset to value in inBuff
     * @param inLength
     *            length of password in bytes
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong</li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    void setPassword(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException;

    /**
     * <p>
     * void setSalt(byte[], int, int)
     * </p>
     * <p>
     * Sets the salt.
     * </p>
     * 
     * @param inBuff
     *            the buffer containing the salt
     * @param inOffset
     *            offset to value in inBuff
     * @param inLength
     *            length of salt in bytes
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong
     *             <li>invalid value for inLength</li>
     *             </li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    void setSalt(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException;

    /**
     * <p>
     * void setIterationCount(int)
     * </p>
     * <p>
     * Sets the iteration count.
     * </p>
     * 
     * @param inCount
     *            the iteration count, must be a positive value
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong
     *             <li>invalid value for inCount</li>
     *             </li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    void setIterationCount(int inCount) throws CoreCryptoException;

    /**
     * <p>
     * int getPasswordLength()
     * </p>
     * <p>
     * Returns the length of the password.
     * </p>
     * 
     * @return the length of the password or zero if the password is
     *         uninitialized
     */
    int getPasswordLength();

    /**
     * <p>
     * int getSaltLength()
     * </p>
     * <p>
     * Returns the length of the salt.
     * </p>
     * 
     * @return the length of the salt or zero if the salt is uninitialized
     */
    int getSaltLength();

    /**
     * <p>
     * int getIterationCount
     * </p>
     * <p>
     * Returns the iteration count.
     * </p>
     * 
     * @return iteration count
     */
    int getIterationCount();
}
