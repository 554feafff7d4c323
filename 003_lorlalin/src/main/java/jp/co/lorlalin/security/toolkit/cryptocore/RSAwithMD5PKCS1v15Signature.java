/*
 * PKCS #1 v1.5 RSA signature with MD5 (CoreSignature algorithm 0x0928): RSASignature over the MD5
 * digest (CoreMessageDigest 98) with the MD5 DigestInfo prefix.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** RSA with MD5 PKCS #1 v1.5 signature class.
 */
public final class RSAwithMD5PKCS1v15Signature extends RSASignature {

    /** DER prefix of DigestInfo for MD5 (RFC 8017, 9.2 note 1). */
    private static final byte[] DIGEST_INFO = {
        (byte)0x30, (byte)0x20, (byte)0x30, (byte)0x0c, (byte)0x06, (byte)0x08, (byte)0x2a,
        (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x02, (byte)0x05,
        (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x10
    };

    /** Constructs the signature over a new MD5 digest.
     *  @throws CoreCryptoException if the digest cannot be created
     */
    public RSAwithMD5PKCS1v15Signature() throws CoreCryptoException {
        super(CoreMessageDigest.getInstance(CoreMessageDigest.ALG_MD5), DIGEST_INFO);
    }

    public short getAlgorithm() {
        return ALG_RSA_MD5_PKCS_v15;
    }

    public CoreSignature getRsaClone() throws CoreCryptoException {
        return new RSAwithMD5PKCS1v15Signature();
    }
}
