/*
 * PKCS #1 v1.5 RSA signature with SHA-1 (CoreSignature algorithm 0x0948): RSASignature over the
 * SHA-1 digest (CoreMessageDigest 100) with the SHA-1 DigestInfo prefix.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** RSA with SHA-1 PKCS #1 v1.5 signature class.
 */
public final class RSAwithSHA1PKCS1v15Signature extends RSASignature {

    /** DER prefix of DigestInfo for SHA-1 (RFC 8017, 9.2 note 1). */
    private static final byte[] DIGEST_INFO = {
        (byte)0x30, (byte)0x21, (byte)0x30, (byte)0x09, (byte)0x06, (byte)0x05, (byte)0x2b,
        (byte)0x0e, (byte)0x03, (byte)0x02, (byte)0x1a, (byte)0x05, (byte)0x00, (byte)0x04,
        (byte)0x14
    };

    /** Constructs the signature over a new SHA-1 digest.
     *  @throws CoreCryptoException if the digest cannot be created
     */
    public RSAwithSHA1PKCS1v15Signature() throws CoreCryptoException {
        super(CoreMessageDigest.getInstance(CoreMessageDigest.ALG_SHA1), DIGEST_INFO);
    }

    public short getAlgorithm() {
        return ALG_RSA_SHA1_PKCS_v15;
    }

    public CoreSignature getRsaClone() throws CoreCryptoException {
        return new RSAwithSHA1PKCS1v15Signature();
    }
}
