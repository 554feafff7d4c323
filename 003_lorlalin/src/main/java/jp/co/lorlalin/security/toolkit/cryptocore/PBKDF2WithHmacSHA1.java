/*
 * Builds PBKDF2 around a MAC engine looked up by numeric code, plus a key object made by
 * CoreKeyBuilder with size 0.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Key Derivation Function #2 with HmacSHA1 class.
 * 
 */

final class PBKDF2WithHmacSHA1 extends PBKDF2 {

    // ///////////////////////
    // Constructors       //
    // ///////////////////////
    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     *             <ul>
     *             <li>CoreCryptoException.ILLEGAL_USE_CODE</li>
     *             </ul>
     */
    protected PBKDF2WithHmacSHA1() throws CoreCryptoException {
        // The signature instance and the key are created in a single super call. A failure in
        // either one prevents construction.
        super(CoreSignature.getInstance(CoreSignature.ALG_HMAC_SHA1), CoreKeyBuilder
                .buildKey(CoreKeyBuilder.TYPE_HMAC_SHA1, CoreKeyBuilder.LEN_HMAC_SHA1_ANY));

    }

}
