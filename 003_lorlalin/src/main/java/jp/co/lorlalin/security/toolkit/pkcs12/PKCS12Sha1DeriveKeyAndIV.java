/*
 * Configures the parent key-and-IV deriver with a core message digest obtained by id 100 and a
 * block size of 512 bits; the derivation itself is done by the parent. Digest lookup failures are
 * turned into PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMessageDigest;

public class PKCS12Sha1DeriveKeyAndIV extends PKCS12DeriveKeyAndIV{
    /**
     * Block size in bits given to the parent: 512 bits is 64 bytes.
     */
    private final int fMdBlockSize = 512 ; //bits
    private CoreMessageDigest fMessageDigest = null ;
    private static final String ERRMSG_NO_ALG = "No such algorithm" ;
    private static final String ERRMSG_CORE_ERROR = "Internal Error:" ;
    
    public PKCS12Sha1DeriveKeyAndIV() throws PKCS12CipherException {
        try {
            fMessageDigest = CoreMessageDigest.getInstance(
                                (short) 100);
            super.setCoreMessageDigest(fMessageDigest);
            super.setCoreMessageDigestBlockSize(fMdBlockSize);
        } catch (CoreCryptoException ex) {   
            // Reason 3 becomes the no-such-algorithm message; other reasons keep the core message
            // after the same prefix.
            if (ex.getReason() == 3){
                throw new PKCS12CipherException(ERRMSG_CORE_ERROR + ERRMSG_NO_ALG);
            }
            throw new PKCS12CipherException(ERRMSG_CORE_ERROR + ex.getMessage());
        } 
    }
}
