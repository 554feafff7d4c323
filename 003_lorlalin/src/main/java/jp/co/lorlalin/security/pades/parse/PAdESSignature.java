/*
 * Represents one PDF signature and interprets its PKCS#7/CMS/CAdES contents. analyzeSignatureSub
 * parses the signature bytes from the base class into a CAdESContentInfo, which getPDFSig then
 * returns. On its first call, getPAdESBase classifies the signature as Basic or Enhanced by
 * parsing those bytes again and inspecting the first signer's signed attributes, then caches the
 * answer. getPAdESForm is delegated to PAdESFormUtil, and the verification result is only stored
 * for callers to set and read.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResult;

public final class PAdESSignature
        extends AbstractPAdESSignature{

    /**
     * BASE_ constants are the values getPAdESBase returns, and the private BASE_NONE marks that
     * the base has not been worked out yet.
     */
    public static final int FORM_BES = 0;
    public static final int FORM_EPES = 1;
    public static final int FORM_T = 2;
    public static final int FORM_LTV = 3;
    public static final int BASE_BASIC = 1;
    public static final int BASE_ENHANCED = 2;

    private static final int BASE_NONE = -1;

    /**
     * PAdES-Basic/Enhancedの種別
     */
    private int m_nPAdESBase = BASE_NONE;
    /**
     * PKCS7署名情報
     */
    private CAdESContentInfo m_oPDFSig;
    /**
     * 検証結果
     */
    private PAdESCAdESVerifyResult m_oVerifyResult = null;

    /**
     * PAdES署名情報を生成する。
     *
     * @param pdfSignature SignatureDictionary(Type:/Sig)
     * @param pdfSignatureField フィールド情報
     * @throws PAdESParseException
     */
    public PAdESSignature(PDFObjectDictionary pdfSignature, PDFObjectDictionary pdfSignatureField)
            throws PAdESParseException{
        super(pdfSignature, pdfSignatureField);

        setDataType(DATATYPE_SIGDATA);
    }

    /**
     * Worked out once and cached: Enhanced when the signed attributes carry one of the
     * signing-certificate attributes, otherwise Basic. A parse failure throws and leaves the value
     * unset, so a later call tries again.
     */
    public int getPAdESBase()
            throws PAdESParseException{
        if(this.m_nPAdESBase == BASE_NONE){
            if(hasSigningCertificateSeries()){
                setPAdESBase(BASE_ENHANCED);
            }else{
                setPAdESBase(BASE_BASIC);
            }
        }
        return this.m_nPAdESBase;
    }

    public int getPAdESForm()
            throws PAdESParseException{
        return PAdESFormUtil.getPAdESForm(this);
    }

    /**
     * Null until analyzeSignatureSub has completed successfully.
     */
    public CAdESContentInfo getPDFSig(){
        return this.m_oPDFSig;
    }

    /**
     * @return the previous version
     */
    public PAdESSignature getPreviousVersion(){
        // The previous element is cast, so it must be a PAdESSignature.
        return (PAdESSignature)getPreviousVersionElement();
    }

    /**
     * @return the verify result
     */
    public PAdESCAdESVerifyResult getVerifyResult(){
        return this.m_oVerifyResult;
    }

    /**
     * @param oResult the verify result to set
     */
    public void setVerifyResult(PAdESCAdESVerifyResult oResult){
        this.m_oVerifyResult = oResult;
    }

    @Override
    void analyzeSignatureSub() throws PAdESParseException{
        try{
            CAdESContentInfo oContentInfo = new CAdESContentInfo(getSignature());
            setPDFSig(oContentInfo);
        }catch(CAdESException e){

            PAdESParseException ee = new PAdESParseException(
                    "Fail to analyze PKCS#7/CMS/CAdES of PDFSignature", e);

            PAdESLogManager.getLogger().log(Level.WARNING,
                    "PDF署名のPKCS#7/CMS/CAdES解析で例外発生", e);

            PAdESLogManager.getLogger().log(Level.SEVERE,
                    "PDF署名のPKCS#7/CMS/CAdES解析に失敗", ee);
            throw ee;
        }
    }
    @Override
    void checkRequired(){
        // no check
    }

    @Override
    boolean instanceOf(AbstractPAdESElement obj){
        // Matches only other PAdESSignature elements.
        return obj instanceof PAdESSignature;
    }

    @Override
    void toStringSubSub(StringBuilder oBuf){
        oBuf.append(" m_nPAdESBase: ").append(this.m_nPAdESBase);
        oBuf.append(" m_oPDFSig: ").append(this.m_oPDFSig);

        oBuf.append(" m_oVerifyResult: ").append(this.m_oVerifyResult);

    }

    /**
     * Parses the signature bytes itself rather than using m_oPDFSig, so it works even if
     * analyzeSignatureSub has not run. Only the first SignerInfo is examined, and missing signed
     * attributes or the absence of all three attributes gives false.
     */
    private boolean hasSigningCertificateSeries()
            throws PAdESParseException{
        try{
            byte[] bSig = getSignature();
            CAdESContentInfo cadesContentInfo = new CAdESContentInfo(bSig);
            CAdESSignedAttributes cadesSigAttrs
                    = cadesContentInfo.getSignedData()
                            .getSignerInfos().get(0).getSignedAttrs();
            if(cadesSigAttrs == null){
                return false;
            }

            // signing-certificate / signing-certificate-v2 / other-signing-certificate
            if((cadesSigAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.12") != null)
                    || (cadesSigAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.47") != null)
                    || (cadesSigAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.19") != null)){
                return true;
            }
        }catch(CAdESException e){

            PAdESParseException ee = new PAdESParseException(
                    "Fail to analyze PKCS#7/CMS/CAdES SignedAttributes", e);

            PAdESLogManager.getLogger().log(Level.WARNING,
                    "PKCS#7/CMS/CAdESの署名属性解析で例外発生", e);

            PAdESLogManager.getLogger().log(Level.SEVERE,
                    "PAdES-Basic/Enhanced判定に失敗", ee);
            throw ee;
        }
        return false;
    }

    private void setPAdESBase(int nPAdESBase){
        this.m_nPAdESBase = nPAdESBase;
    }

    private void setPDFSig(CAdESContentInfo oSig){
        this.m_oPDFSig = oSig;
    }
}
