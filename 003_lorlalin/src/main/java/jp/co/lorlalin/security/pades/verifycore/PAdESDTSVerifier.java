/*
 * Verifies every Document Time Stamp embedded in the PDF and stores the results on the shared
 * result object. verify walks the timestamps from the highest index down to 0. For each one it
 * hashes the target bytes with the algorithm named in the token's message imprint. It then passes
 * the token, the hash, the TSA trust anchors and a pool of certificates and CRLs to
 * PAdESTimeStampTokenVerifier, and checks the Type, SubFilter and V entries of the signature
 * dictionary. Each timestamp that does not fail moves the verification date to its own generation
 * time for the next one processed. The results are put back in index order before they are stored.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESDTS;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultsImpl;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResultImpl;
import jp.co.lorlalin.security.pades.timestamp.PAdESTimeStampException;
import jp.co.lorlalin.security.pades.timestamp.PAdESTimeStampTokenVerifier;
import jp.co.lorlalin.security.pades.util.Hash;

/**
 * 
 * Document Time Stamp の検証 コアクラスを表します。<BR>
 *
 */
public final class PAdESDTSVerifier extends AbstractPAdESVerifierCore {

    // ======================================================================
    // Fields
    // ======================================================================

    // 定数
    private static final String ERRMSG_01
        = "DTS署名検証に必要な要素がnullです";
    /**
     * Used for both the logged and the thrown exception when the imprint algorithm is none of the
     * four hashes generateTSTargetHash handles.
     */
    protected static final String ERRMSG_02
        = "HashAlgorithmが未サポートのTimeStampTokenです";

    // 正しいDocumentTimeStampのパラメータ値およびログメッセージ
    private static final String CORRECT_TYPE_OF_SIGDIC = "DocTimeStamp";
    /**
     * SubFilter is mandatory, so a missing value fails just like a wrong one. Type and V are
     * checked only when present.
     */
    private static final String CORRECT_SUBFILTER_OF_SIGDIC = "ETSI.RFC3161";
    private static final int CORRECT_V_OF_SIGDIC = 0;

    private static final String LOGMSG_V_RFC3161
        = "DocumentTimeStampの検証(RFC3161準拠)";
    private static final String LOGMSG_V_TYPE
        = "DocumentTimeStampの検証(SignatureDictionary Typeエントリ)";
    private static final String LOGMSG_V_SUBFILTER
        = "DocumentTimeStampの検証(SignatureDictionary SubFilterエントリ)";
    private static final String LOGMSG_V_V
        = "DocumentTimeStampの検証(SignatureDictionary Vエントリ)";

    // ======================================================================
    // Methods
    // ======================================================================
    
    /**
     * コンストラクタです。<BR>
     * 
     * @param oDoc             PDF文書です。（必須）
     * @param oConfig          設定ファイルです。　（必須）
     * @param oVerifyDate      検証日時です。　（必須）
     * @param oGather          ValidationDataGatherです。（必須）
     * @param oVR              PAdESVerifyResultです。（必須）
     * @throws PAdESParameterException 
     *     oGather, oVR のいずれかが null の場合 
     */
    public PAdESDTSVerifier(PAdESDocument oDoc,
                            PAdESConfiguration oConfig,
                            Calendar oVerifyDate,
                            ValidationDataGather oGather,
                            PAdESVerifyResultImpl oVR)
            throws PAdESParameterException {
        super(oDoc, oConfig, oVerifyDate);
        // verify reads trust stores from the gatherer and writes results into oVR, so both are
        // required. If either is null, the SEVERE log is written and the parameter exception is
        // thrown before anything is stored.
        if (oGather == null || oVR == null) {
            PAdESParameterException e
                = new PAdESParameterException(ERRMSG_01);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
            throw e;
        } else {
            setResult(oVR);
            setValidationDataGather(oGather);
        }
    }


    /**
     * 電子署名を検証します。<BR>
     * 
     * 本メソッドは PDF文書に挿入された全ての DTS を PAdESTimeStampTokenVerifier で検証し、<BR>
     * 得られた検証結果を PAdESVerifyResult に設定します。<BR>
     * 全ての検証結果が成功の場合は true、 成功でない DTS が一つでもある場合は false を返します。
     * 
     * @return 全ての DTS の検証に成功した場合 true、そうでない場合は false です。
     * @throws PAdESParseException
     *          PDF の解析に失敗した場合に報告されます。
     * @throws PAdESParameterException
     *          与えられたパラメタが異常の場合に報告されます。
     * @throws PAdESVerifyCoreException
     *          検証のコア処理に失敗した場合に報告されます。
     * @throws PAdESTimeStampException
     *          TimeStampToken の検証に失敗した場合に報告されます。
     * @throws PAdESDTSVerifyException
     *          TimeStampToken の HashAlgorithm が未サポートの場合に報告されます。
     */
    public boolean verify()
            throws PAdESParameterException,
                   PAdESParseException,
                   PAdESVerifyCoreException,
                   PAdESTimeStampException,
                   PAdESDTSVerifyException {
        // With no timestamps, nothing is written to the shared result and the method falls through
        // to return true.
        int size = getDocument().countDTS();
        if (size == 0) {
        }else {
            // Starts true and is cleared by any timestamp whose result is not SUCCESS, so a
            // WARNING alone makes the method return false.
            boolean fReturn = true;
    
            PAdESDTSVerifyResultsImpl oDVRs = new PAdESDTSVerifyResultsImpl();
            // The first timestamp processed is checked at the caller's verification date. Later
            // ones use the generation time of the most recent timestamp that did not fail.
            Calendar oDTSVerifyDate = getVerifyDate();
            // Trust anchors, TSA certificates and cached TSA CRLs are read once and reused for
            // every timestamp. The getAllCerts results are cast to ArrayList, so they must really
            // be ArrayList instances or a ClassCastException follows.
            ValidationDataGather oGather = getValidationDataGather();
            // TsaTrustStore内の証明書
            ArrayList<X509Certificate> vTACerts
                = (ArrayList<X509Certificate>)oGather.getTAs().getAllCerts();
            // Tsa証明書
            ArrayList<X509Certificate> vTSCerts
                = (ArrayList<X509Certificate>)oGather.getTSs().getAllCerts();
            // TSAのCRL CacheManager内のCRL
            ArrayList<X509CRL> vTSCRLs
                = oGather.getCRLManagerOfTS().getCacheCRLs();
    
            // False until some timestamp has not failed, true from then on. It is passed to
            // PAdESTimeStampTokenVerifier as its internal-timestamp argument.
            boolean fInternalTS = false;
            ArrayList<PAdESDTSVerifyResultImpl> vTempDVRs 
                = new ArrayList<PAdESDTSVerifyResultImpl>(size);
            // DTSを逆順に処理するために、降順にループ
            for (int i = size - 1 ; i >= 0 ; --i) {
                PAdESDTS oDTS = getDocument().getDTS(i);
                // Validation data is gathered separately for each timestamp, so DSS and VRI
                // contents can differ between iterations.
                ValidationData oValiData
                    = oGather.gatherValidationDataForSignature(oDTS);
                byte[] bTST = oDTS.getSignature();
                // Can throw PAdESDTSVerifyException, which ends the whole loop. Results collected
                // so far are then not stored on the shared result, although timestamps already
                // processed hold theirs through setVerifyResult.
                byte[] bTargetHash = generateTSTargetHash(oDTS);
                
                // Rebuilt for each timestamp as an untyped list mixing certificates and CRLs. Its
                // sources are the trust store, the TSA store, the CRL cache, the document's DSS
                // and this timestamp's VRI entry. Duplicates are not removed.
                ArrayList vCertsCrls = new ArrayList();
                vCertsCrls.addAll(vTACerts);
                vCertsCrls.addAll(vTSCerts);
                vCertsCrls.addAll(vTSCRLs);
                vCertsCrls.addAll(oValiData.getDataOfInternal()
                        .getDataOfDSS().getAllCerts());
                vCertsCrls.addAll(oValiData.getDataOfInternal()
                        .getDataOfDSS().getAllCRLs());
                vCertsCrls.addAll(oValiData.getDataOfInternal()
                        .getDataOfVRIForTS().getAllCerts());
                vCertsCrls.addAll(oValiData.getDataOfInternal()
                        .getDataOfVRIForTS().getAllCRLs());
                
                // The returned result is cast to the implementation type so the format checks and
                // internal fields below can be written into it.
                PAdESDTSVerifyResultImpl oDVR
                        = (PAdESDTSVerifyResultImpl) PAdESTimeStampTokenVerifier
                        .verify(bTST, 
                                bTargetHash,
                                vTACerts,
                                oDTSVerifyDate,
                                fInternalTS,
                                getConfiguration(),
                                vCertsCrls);
                // Logs the RFC 3161 outcome before the dictionary checks, which may still change
                // the result to failure.
                log(LOGMSG_V_RFC3161, oDVR.getResult());
                // Any problem found is recorded on oDVR as FAILURE, so the status tests below
                // already see it.
                verifyPDFFormat(oDTS, oDVR);
                
                // 内部フォーマットの格納項目設定
                oDVR.setSHA1HashBase16(oDTS.getSigSHA1HashBase16());
                // Copied from the timestamp so each result still carries its PDF object and
                // generation number after the list is reordered.
                oDVR.setObjectNumber(oDTS.getObjectNumber());
                oDVR.setGenerationNumber(oDTS.getGenerationNumber());
                
                // Appended in processing order, highest index first. The second loop reverses this
                // order.
                vTempDVRs.add(oDVR);
                
                // 検証に失敗していなければ、
                // 以降のDTSの検証日時をこのDTSの生成時刻とする
                if (oDVR.getResult()
                    != VerifyResult.FAILURE) {
                    // Only FAILURE keeps the old date, so a WARNING also moves it. For example, a
                    // warning at index 2 still makes index 1 be checked at index 2's generation
                    // time.
                    oDTSVerifyDate = oDTS.getTimeStampToken()
                                         .getTSTInfo()
                                         .getGenTimeCalendar();
                    // Once set, it stays true for every remaining timestamp, even if a later one
                    // fails.
                    fInternalTS = true;
                }
                // 検証結果をDTSに設定
                oDTS.setVerifyResult(oDVR);
                // Any status other than SUCCESS, including WARNING, makes the method return false.
                if (oDVR.getResult()
                    != VerifyResult.SUCCESS) {
                    fReturn = false;
                }
            }
            // DTSを順番どおりに戻してoDVRsに設定
            int i = size - 1;
            for (; i >= 0 ; --i) {
                oDVRs.add(vTempDVRs.get(i));
            }
            // Results reach the shared object only here, after every timestamp has been processed
            // without an exception.
            if (oDVRs.size() > 0) {
                getResult().setPAdESDTSVerifyResults(oDVRs);
            }
            
            return fReturn;
        }
        return true;
    }
    
    /**
     * 強制実装メソッド。<BR>
     * 
     * 固有の仕様なし。
     */
    @Override
    void toStringSub(StringBuilder oBuf) {
        ;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isSuccess(int)
     */
    @Override
    boolean isSuccess(int nStatus) {
        // This stage classifies the timestamp library's VerifyResult codes, the same codes
        // PAdESCoreUtil.setupFailure writes for DTS results.
        if (nStatus == VerifyResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isWarning(int)
     */
    @Override
    boolean isWarning(int nStatus) {
        if (nStatus == VerifyResult.WARNING) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isFailure(int)
     */
    @Override
    boolean isFailure(int nStatus) {
        if (nStatus == VerifyResult.FAILURE) {
            return true;
        }
        return false;
    }
    
    /**
     * DTSのMessageImprintに使用された 
     * ハッシュ関数で検証対象バイト列のハッシュ値を生成します。<BR>
     * 
     * @param oDTS  検証対象
     * @return 対象となる PAdESDTS の検証対象バイト列をハッシュ化したバイト列
     * @throws PAdESDTSVerifyException
     *      MessageImprintに使用されたハッシュ関数が未サポートである場合に報告されます。
     */
    private byte[] generateTSTargetHash(PAdESDTS oDTS) throws PAdESDTSVerifyException {
        byte[]bContents = oDTS.getTargetBytes();
        // The digest of getTargetBytes is computed with whatever algorithm the token's own message
        // imprint states.
        int nAlgo = oDTS.getTimeStampToken().getTSTInfo().getMessageImprint().getAlgorithmID();
        switch (nAlgo) {
            case MessageImprint.SHA1:
                return Hash.generateSHA1(bContents);
            case MessageImprint.SHA256:
                return Hash.generateSHA256(bContents);
            case MessageImprint.SHA384:
                return Hash.generateSHA384(bContents);
            case MessageImprint.SHA512:
                return Hash.generateSHA512(bContents);
            // Any other algorithm ID aborts verification of all remaining timestamps instead of
            // producing a failure result for this one.
            default:
                PAdESDTSVerifyException e
                    = new PAdESDTSVerifyException(ERRMSG_02);
                PAdESLogManager.getLogger().log(
                        Level.SEVERE, ERRMSG_02, e);
                throw e;
                
        }
    }
    
    /**
     * DocumentTimeStampのPDF形式に関する検証を行います。<BR>
     * 
     * DocumentTimeStamp の SignatureDictionary に対し、次の項目を順に検証します。<BR>
     * <UL>
     * <LI>Typeエントリ：指定されている場合は DocTimeStamp</LI>
     * <LI>SubFilterエントリ：ETSI.RFC3161</LI>
     * <LI>Vエントリ：指定されている場合は 0</LI>
     * </UL>
     * 
     * @param oDTS 検証対象です。
     * @param oDVR 検証結果（のコンテナ）です。<BR>
     *             本メソッドの検証で不具合があった場合はここに設定されます。
     * @return 全ての検証で不具合がなかった場合 true、<BR>
     *         一つでも不具合があった場合 false を返します。
     */
    private boolean verifyPDFFormat(PAdESDTS oDTS,
                                    PAdESDTSVerifyResultImpl oDVR) {
        // Typeエントリの値の検証
        String sTypeOfSig = oDTS.getTypeOfSig();
        // A missing Type entry passes. Only a present value other than DocTimeStamp fails.
        if (sTypeOfSig != null
            && !sTypeOfSig.equals(CORRECT_TYPE_OF_SIGDIC)) {
            // Each check passes its own fixed reason code to setupFailure and returns at once, so
            // at most one dictionary problem is recorded per timestamp.
            PAdESCoreUtil.setupFailure(
                    oDVR,
                    1073741824);
            log(LOGMSG_V_TYPE, oDVR.getResult());                
            return false;
        }
        // SubFilterエントリの値の検証
        String sSubFilterOfSig = oDTS.getSubFilterOfSig();
        // The constant comes first, so a missing SubFilter compares as unequal instead of
        // throwing, and therefore fails.
        if (!CORRECT_SUBFILTER_OF_SIGDIC.equals(sSubFilterOfSig)) {
            PAdESCoreUtil.setupFailure(
                    oDVR,
                    1342177280);
            log(LOGMSG_V_SUBFILTER, oDVR.getResult());                
            return false;
        }
        // Vエントリの値の検証
        Integer oV = oDTS.getVOfSig();
        // A missing V entry passes. A present value other than 0, for example V = 1, records the
        // third reason code.
        if (oV != null) {
            if((oV.intValue()) != (CORRECT_V_OF_SIGDIC)) {
                PAdESCoreUtil.setupFailure(
                        oDVR,
                        1610612736);
                log(LOGMSG_V_V, oDVR.getResult());                
                return false;
            }
        }
        return true;
    }
}
