/*
 * Encrypts with a password-based key by turning a PBE key into an 8-byte secret and using that to
 * initialize a core cipher. The constructor fetches both the cipher and a key-derivation function.
 * init checks the key's state and type, derives the secret, wraps it in a DES key and hands the
 * caller's parameters on.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Encryption with PBKDF 無し, HmacSHA1 and DES class.
 * 
 */
public final class PBEPKCSv20NONEHmacSHA1AndDES extends PBEPKCSv20 {

    // /////////
    // Consts
    // /////////
    /** 秘密鍵サイズ */
    private static final int SIZE_KEY = 8;

    // //////////////////////
    // Private variables //
    // //////////////////////
    /** 鍵導出関数 */
    private PBEKDF fKDF = null;

    // ///////////////////////
    // Constructors       //
    // ///////////////////////
    /**
     * Constructor.
     * 
     * @exception CoreCryptoException
     *                <ul>
     *                <li>CoreCryptoException.ILLEGAL_USE_CODE</li>
     *                </ul>
     */
    public PBEPKCSv20NONEHmacSHA1AndDES() throws CoreCryptoException {
        // The cipher code 1057 equals what DESCBCPKCSpad.getAlgorithm reports, and the derived DES
        // key is fed to this cipher in init.
        super(CoreCipher.getInstance(CoreCipher.ALG_DES_CBC_PKCS));
        // The derivation function is created once and reused for every init call.
        fKDF = PBEKDF.getInstance(PBEKDF.ALG_PBKDF2_HMAC_SHA1);
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        return 12545;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#init(jp.co.lorlalin.security.toolkit.cryptocore.CoreKey,
     *      byte, byte[], int, int)
     */
    public void init(CoreKey theKey, byte theMode, byte[] bArray, int bOff, int bLen)
            throws CoreCryptoException {
        // The base class records the mode before any key checks run, so it is set even if a check
        // below throws.
        super.init(theMode);

        // 鍵のinitializeチェック
        if (!theKey.isInitialized()) {
            // An incomplete PBE key, missing its password, salt or count, is refused with 258
            // before any derivation is attempted.
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
        }

        // 鍵のタイプチェック
        if (theKey.getType() != 49) {
            // Only keys reporting type 49 pass, which PBEPKCSv20AnyKeyImpl does.
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
        }

        // 秘密鍵の鍵値の導出
        byte[] key = fKDF.getKeyBytes(theKey, SIZE_KEY);

        // 秘密鍵を生成し、鍵値を設定
        CoreKey ck = CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_DES, CoreKeyBuilder.LEN_DES);
        ((CoreDESKey)ck).setKey(key, 0, key.length);

        // The derived DES key replaces theKey here, while the mode and the bytes
        // bArray[bOff..bOff+bLen) are handed to the cipher unchanged.
        fCipher.init(ck, theMode, bArray, bOff, bLen);
    }
}
