/*
 * Holds the one XAdES-specific signing option, the hash algorithm for the SigningCertificate
 * element, on top of the settings inherited from PAdESSignConfiguration. The constructor fixes the
 * signature type to XAdES and leaves the algorithm unset. The setter accepts only the SHA codes
 * defined in PAdESTSAConfiguration, so TSA and XAdES settings share one numbering of hash
 * algorithms.
 */
package jp.co.lorlalin.security.pades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * XAdES電子署名付加時に使用するオプションのコンフィグクラスです。
 * </p>
 */
public final class PAdESSignXAdESConfiguration extends PAdESSignConfiguration {

    private static final String EX_MSG_005 = "SigningCertificate用ハッシュアルゴリズムパラメータが不正です。";
    private int m_nSigningCertificateHashAlgorithm;

    public PAdESSignXAdESConfiguration() {
        // Fixes the inherited signature type to XAdES; nothing in this class changes it
        // afterwards.
        super(SIG_TYPE_XADES);
        // Marks the algorithm as unset; it stays so until the setter succeeds.
        m_nSigningCertificateHashAlgorithm = HASH_ALGORITHM_NONE;
    }

    /**
     * SigningCertificate用ハッシュアルゴリズムを取得します。
     * 
     * @return 取得結果（PAdESTSAConfiguration.HASH_ALGORITHM_SHA*) 未設定時は-1を返します。
     */
    public int getSigningCertificateHashAlgorithm() {
        return m_nSigningCertificateHashAlgorithm;
    }

    /**
     * SigningCertificate用ハッシュアルゴリズムを設定します。
     * 
     * @param nAlgo ハッシュアルゴリズム（PAdESTSAConfiguration.HASH_ALGORITHM_SHA*）
     * @throws PAdESParameterException パラメータ異常
     */
    public void setSigningCertificateHashAlgorithm(int nAlgo) throws PAdESParameterException {
        // Accepts only codes 1 to 4 (SHA1, SHA256, SHA384, SHA512); for example 0 or 5 is logged
        // at SEVERE and thrown, and the field keeps its previous value.
        if ((nAlgo != PAdESTSAConfiguration.HASH_ALGORITHM_SHA1)
                && (nAlgo != PAdESTSAConfiguration.HASH_ALGORITHM_SHA256)
                && (nAlgo != PAdESTSAConfiguration.HASH_ALGORITHM_SHA384)
                && (nAlgo != PAdESTSAConfiguration.HASH_ALGORITHM_SHA512)) {
            PAdESParameterException e = new PAdESParameterException(EX_MSG_005);
            Logger oLog = PAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_005, e);
            throw e;
        }
        m_nSigningCertificateHashAlgorithm = nAlgo;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[PAdESSignXAdESConfiguration:");
        buffer.append(" m_nSigningCertificateHashAlgorithm: ");
        buffer.append(m_nSigningCertificateHashAlgorithm);
        // The parent's text follows directly with no separator, inside this object's closing
        // bracket.
        buffer.append(super.toString());
        buffer.append("]");
        return buffer.toString();
    }

}
