/*
 * Computes HMAC over the digest selected by code 100, with a 64-byte block. getClone builds a
 * fresh instance, then copies the signature mode, a cloned digest, and separate copies of the
 * outer pad and the key, so later updates on one object do not affect the other.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class HmacSHA1Mac extends HMAC {
    private static final int BLOCKSIZE = 64;

    /**
     * コンストラクタ
     * 
     * @throws CoreCryptoException
     *             コアライブラリが例外を発生した場合
     */
    public HmacSHA1Mac() throws CoreCryptoException {
        super(CoreMessageDigest.getInstance(CoreMessageDigest.ALG_SHA1), BLOCKSIZE);
    }

    @Override
    public CoreSignature getClone() throws CoreCryptoException {
        HmacSHA1Mac hmac_Clone = new HmacSHA1Mac();
        hmac_Clone.signatureMode = this.signatureMode;
        hmac_Clone.md = this.md.getClone();
        // When the pad or the key is null, the clone keeps the value its own constructor set.
        if (this.oPad != null) {
            hmac_Clone.oPad = new byte[this.oPad.length];
            System.arraycopy(this.oPad, 0, hmac_Clone.oPad, 0, this.oPad.length);
        }
        if (this.hmacKey != null) {
            hmac_Clone.hmacKey = new byte[this.hmacKey.length];
            System.arraycopy(this.hmacKey, 0, hmac_Clone.hmacKey, 0,
                    this.hmacKey.length);
        }
        return hmac_Clone;
    }

    // signature algorithm code
    @Override
    public short getAlgorithm() {
        return 1808;
    }
}
