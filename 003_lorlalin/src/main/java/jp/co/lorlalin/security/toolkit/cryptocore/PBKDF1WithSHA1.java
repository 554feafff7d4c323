/*
 * Builds PBKDF1 over a message digest looked up by numeric code, which supplies its hash.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Key Derivation Function #1 with SHA-1 class.
 * 
 */
final class PBKDF1WithSHA1 extends PBKDF1 {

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
    protected PBKDF1WithSHA1() throws CoreCryptoException {
        // A lookup failure stops construction with CoreCryptoException.
        super(CoreMessageDigest.getInstance(CoreMessageDigest.ALG_SHA1));
    }
}
