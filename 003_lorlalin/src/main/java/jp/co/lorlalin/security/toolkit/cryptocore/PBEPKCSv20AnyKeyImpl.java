/*
 * Stores the password, salt and iteration count that password-based encryption works from. The
 * generateKey overloads fill all three, drawing password bytes only from printable ASCII, while
 * the setters replace any one of them separately. isInitialized needs all three present, getSize
 * measures the password in bits, and clearKey returns to the unset state. The getters copy out
 * into caller buffers and report how many bytes they wrote.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Encryption, PKCS #5 Version 2.0 key class.
 * 
 */
public class PBEPKCSv20AnyKeyImpl implements CorePBEKey {

    // /////////
    // Consts
    // /////////

    /**
     * Default length of password, the value is 8
     */
    private static final int PASSWORDLENGTH = 8;
    /**
     * Default length of salt, the value is 8
     */
    private static final int SALTLENGTH = 8;
    /**
     * Default iteration count, the value is 1024
     */
    private static final int ITERATIONCOUNT = 1024;

    // //////////////////////
    // Private variables //
    // //////////////////////
    /** 暗証 */
    private byte[] password = null;
    /** salt */
    private byte[] salt = null;
    /** 繰返し回数 */
    private int iterationCount = 0;

    // ///////////////////////
    // Constructors       //
    // ///////////////////////
    /**
     * Default Constructor leaves the password, salt and iterationcount uninitialized.
     */
    public PBEPKCSv20AnyKeyImpl() {
    }

    // //////////////////
    // Public Methods //
    // //////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData)
     */
    public void generateKey(CoreRandomData rand) throws CoreCryptoException {
        // Password initialization
        password = new byte[PASSWORDLENGTH];
        // password has to be allocated first, because generatePassword writes straight into that
        // field. If rand throws here, the password has already been replaced while the old salt
        // and count remain.
        generatePassword(rand, PASSWORDLENGTH);
        // Salt initialization
        salt = new byte[SALTLENGTH];
        // The salt takes raw random bytes with no character restriction, unlike the password.
        rand.generateData(salt, 0, salt.length);
        // Initialization of iteration count
        iterationCount = ITERATIONCOUNT;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData,
     *      int, int)
     */
    public void generateKey(CoreRandomData rand, int passwordLength, int saltLength)
            throws CoreCryptoException {
        // A zero-length password is allowed but a salt must have at least one byte. Lengths 0 and
        // 8 pass, while −1 for the password or 0 for the salt fail with 516 before any field
        // changes.
        if (passwordLength < 0 || saltLength <= 0) {
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }
        // Password initialization
        password = new byte[passwordLength];
        // With passwordLength 0 the loop in generatePassword never runs, leaving an empty but
        // non-null password.
        generatePassword(rand, passwordLength);
        // Salt initialization
        salt = new byte[saltLength];
        rand.generateData(salt, 0, salt.length);
        // Initialization of iteration count
        iterationCount = ITERATIONCOUNT;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#getPassword(byte[], int)
     */
    public int getPassword(byte[] outBuff, int outOffset) throws CoreCryptoException {
        // null means the password was never set or was cleared, which is reported as code 2. An
        // empty array is a valid value.
        if (password == null) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // An empty password returns 0 without touching outBuff, so a null buffer is not reported
        // in that case.
        if (password.length > 0) {
            try {
                // A null outBuff becomes code 517, and too little room after outOffset becomes
                // code 518. An 8-byte password at offset 4 of a 10-byte buffer, for example, does
                // not fit.
                System.arraycopy(password, 0, outBuff, outOffset, password.length);
                return password.length;
            } catch (NullPointerException excp) {
                throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
            } catch (ArrayIndexOutOfBoundsException excp) {
                throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
            }
        }
        return 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#getSalt(byte[], int)
     */
    public int getSalt(byte[] outBuff, int outOffset) throws CoreCryptoException {
        // A missing salt fails with code 2, as in getPassword.
        if (salt == null) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // Salts set through this class are never empty, so this branch normally copies. The copy
        // errors map to 517 and 518 as in getPassword.
        if (salt.length > 0) {
            try {
                System.arraycopy(salt, 0, outBuff, outOffset, salt.length);
                return salt.length;
            } catch (NullPointerException excp) {
                throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
            } catch (ArrayIndexOutOfBoundsException excp) {
                throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
            }
        }
        return 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#setPassword(byte[], int,
     *      int)
     */
    public void setPassword(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException {
        // Negative lengths are refused with 516. Zero gives an empty password, and inBuff is not
        // read in that case.
        if (inLength < 0) {
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }
        // A new array is allocated each time, so the caller's buffer is not kept.
        password = new byte[inLength];
        if (inLength != 0) {
            System.arraycopy(inBuff, inOffset, password, 0, password.length);
        }
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#setSalt(byte[], int,
     *      int)
     */
    public void setSalt(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException {
        // A salt must contain at least one byte. Zero or a negative length fails with 516 and
        // leaves the old salt in place.
        if (inLength <= 0) {
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }
        salt = new byte[inLength];
        System.arraycopy(inBuff, inOffset, salt, 0, salt.length);
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#setIterationCount(int)
     */
    public void setIterationCount(int inCount) throws CoreCryptoException {
        // Zero and negative counts are rejected with code 1, not the 516 that the length setters
        // use.
        if (inCount <= 0) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }
        iterationCount = inCount;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#getPasswordLength()
     */
    public int getPasswordLength() {
        // Here a missing password and an empty one both read as length 0, so a caller wanting to
        // tell them apart has to use isInitialized.
        if (password == null) {
            return 0;
        } else {
            return password.length;
        }
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#getSaltLength
     */
    public int getSaltLength() {
        if (salt == null) {
            return 0;
        } else {
            return salt.length;
        }
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CorePBEKey#getIterationCount()
     */
    public int getIterationCount() {
        return iterationCount;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
     */
    public void clearKey() {
        // Nulling the fields, rather than emptying them, makes isInitialized false and the getters
        // fail with code 2.
        password = null;
        salt = null;
        iterationCount = 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getSize()
     */
    public short getSize() {
        if (password != null) {
            // The password is measured in bits: the default 8-byte password gives 8 << 3 = 64.
            return (short) (password.length << 3);
        }
        return 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getType()
     */
    public byte getType() {
        // PBEPKCSv20NONEHmacSHA1AndDES.init accepts only keys of type 49, so keys of this class
        // pass that check.
        return 49;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#isInitialized()
     */
    public boolean isInitialized() {
        // All three must be present. An empty password still counts once a salt and a non-zero
        // count exist.
        if ((password != null) && (salt != null) && (iterationCount != 0)) {
            return true;
        } else {
            return false;
        }
    }

    // /////////////////////
    // Private methods
    // /////////////////////
    /**
     * <p>
     * void generatePassword(CoreRandomData,int)
     * </p>
     * <p>
     * Creates password using a random number generator.
     * </p>
     * <p>
     * The generated password is only made up of visible ASCII characters (20 - 7E).
     * </p>
     * 
     * @param rand
     * @param inLength
     *            length of password in bytes, must not be negative
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_VALUE_CODE: Status returned from inner function
     *             invalidates the process</li>
     *             <li>CoreCryptoException.ILLEGAL_PARAMETER_CODE: argument para is wrong</li>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE: invalid call context</li>
     *             </ul>
     */
    private void generatePassword(CoreRandomData rand, int inLength) throws CoreCryptoException {
        // Draws one byte at a time and advances only when the byte is in 0x20..0x7E. Java bytes
        // are signed, so values 0x80..0xFF read as negative and fail the lower bound. For example,
        // 0x41 is kept, while 0x0A and 0xC1 (−63) are drawn again. With 95 of 256 values accepted,
        // each position takes about 2.7 draws on average.
        int i = 0;
        while (i < inLength) {
            rand.generateData(password, i, 1); // 1バイトの乱数生成
            // 乱数値が ' '(20) 〜 '~'(7E)に収まっていなければ乱数を再生成
            if ((password[i] < (byte) 0x20) || (password[i] > (byte) 0x7E)) {
                // Skipping the increment redraws into the same position, overwriting the rejected
                // byte.
                continue;
            }
            i++;
        }
    }
}
