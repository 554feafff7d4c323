/*
 * Computes HMAC over a message digest obtained by numeric code, using the HMAC base class with a
 * 64-byte block size. getClone builds a new instance and copies the signing state into it so the
 * copy can continue on its own, and getAlgorithm reports this MAC's identifier.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * HmacMD5 Signing and Verifying class.
 * 
 */
public class HmacMD5Mac extends HMAC {

    // /////////
    // Consts
    // /////////
    /** Size of block */
    private static final int BLOCKSIZE = 64;

    // /////////////////////
    // Constructors
    // /////////////////////
    /**
     * Constructor.
     */
    public HmacMD5Mac() throws CoreCryptoException {
        // The digest code and BLOCKSIZE 64 are given to HMAC, which builds the keyed computation
        // on them.
        super(CoreMessageDigest.getInstance(CoreMessageDigest.ALG_MD5), BLOCKSIZE);
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature#getClone()
     */
    public CoreSignature getClone() throws CoreCryptoException {

        // A fresh instance gets a new digest from its constructor, which the next lines replace
        // with this object's state.
        HmacMD5Mac hmac_Clone = new HmacMD5Mac();

        hmac_Clone.signatureMode = this.signatureMode;
        // Cloning the digest carries over bytes already fed in, so the original and the clone can
        // be finished separately.
        hmac_Clone.md = this.md.getClone();
        // oPad and hmacKey are copied into new arrays rather than shared, so changing one object
        // cannot alter the other. When a field is null, the clone keeps whatever its constructor
        // set.
        if (this.oPad != null) {
            hmac_Clone.oPad = new byte[this.oPad.length];
            System.arraycopy(this.oPad, 0, hmac_Clone.oPad, 0, this.oPad.length);
        }
        if (this.hmacKey != null) {
            hmac_Clone.hmacKey = new byte[this.hmacKey.length];
            System.arraycopy(this.hmacKey, 0, hmac_Clone.hmacKey, 0, this.hmacKey.length);
        }

        return hmac_Clone;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature#getAlgorithm()
     */
    public short getAlgorithm() {
        return 1792;
    }

}
