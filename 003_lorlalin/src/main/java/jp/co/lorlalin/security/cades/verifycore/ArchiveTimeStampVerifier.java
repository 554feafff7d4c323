/*
 * Verifies the archive time-stamp attributes of a CAdES-A signer, newest generation first and then
 * one older generation per call. The init override counts the attributes of both archive
 * time-stamp OIDs, points the next-target index at the newest one and seeds the base date with the
 * default. setSignedData must be called before either public verify method, which otherwise refuse
 * to run. verifyLatestATS runs once, and each verifyPreviousATS call takes the index and base date
 * left behind by the previous verification, so generations are walked downward and each is checked
 * against a time-stamp time from the generation above it. Every verification goes through
 * verifyATSCommon, which recomputes the archived-data hash per token, checks the token and folds
 * the per-token results into the shared result object.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.util.ATSSortUtil;
import jp.co.lorlalin.security.cades.util.ATSTargetUtil;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * Archiveタイムスタンプの検証を行うクラスです。
 *
 * Archiveタイムスタンプは第１世代から最新まですべて検証することができます。
 *
 */
public final class ArchiveTimeStampVerifier extends AbstractTimeStampVerifier {

    /*
     * Error message and log message are as follows.
     * key: The string constant name
     * value: The string constant value
     */
    /** The error message ERRMSG_02 */
    private static final String ERRMSG_02 = "検証対象ArchiveTimeStamp属性が存在しません";
    /** The error message ERRMSG_03 */
    private static final String ERRMSG_03 = "対象のSignerInfoはCAdES-Aではありません";
    /** The error message ERRMSG_04 */
    private static final String ERRMSG_04 = "verifyLatestATS()を複数回実行することはできません";
    /** The error message ERRMSG_05 */
    private static final String ERRMSG_05 = "SignedDataがnullです";
    /** The error message ERRMSG_07 */
    private static final String ERRMSG_07 = "SignedDataが未設定です";
    /** The log message LOGMSG_V_1 */
    private static final String LOGMSG_V_1 = "ArchiveTimeStamp(";
    /** The log message LOGMSG_V_2 */
    private static final String LOGMSG_V_2 = ").TimeStampToken[";
    /** The log message LOGMSG_V_3 */
    private static final String LOGMSG_V_3 = "])の検証";

    /**
     * Format codes returned by getATSType and used by generateHashMessageOfTSTargetData to choose
     * how the archived data is hashed; the values only need to differ.
     */
    private static final int TYPE_RFC5126 = 1;
    private static final int TYPE_RFC3126 = 2;

    /**
     * Sum of the attribute counts for both archive time-stamp OIDs, fixed by setupATSGeneration;
     * generation numbers run from 1 to this value, list indexes from 0 to this value minus 1.
     */
    private int m_nATSGeneration; // Archiveタイムスタンプ世代数
    private CAdESSignedData m_oSignedData;

    /**
     * Guards verifyLatestATS against a second run and tells verifyPreviousATS whether the newest
     * generation still has to be checked first.
     */
    private boolean m_fCallVerifyLatestATS = false; //最新世代検証メソッド(verifyLatestATS())を既に実行済なら true, まだなら false
    /**
     * Base date for the next older generation; each verifyATSCommon call replaces it with a
     * genTime chosen from the generation it just checked.
     */
    private Calendar m_oValidationDate = null;
    /**
     * Decremented by every verifyATSCommon call, so after the oldest generation (index 0) it
     * becomes -1 and the next verifyPreviousATS call throws.
     */
    private int m_nIndexOfPreviousTargetATSGeneration; // 次世代Archiveタイムスタンプ検証時にターゲットとすべきArchiveタイムスタンプ属性のインデックス

    /**
     * コンストラクタ。（TimeStampVerifier共通制約の他に、以下の制約があります。）
     * <ul>
     * <li />第一引数の SignerInfoInterface が CAdES-A でない場合エラーとなります。
     * </ul>
     *
     * @param oSignerInfo 検証対象のArchiveタイムスタンプを持つSignerInfo
     * @param oConfig CAdESConfiguration
     * @param oValiData 外部データ集合
     * @param oDefaultValidationDate デフォルトのベース日時
     * @param oResult 検証結果
     *
     * @exception CAdESValidateException
     * @exception CAdESVerifyTimeStampException
     * @exception CAdESParameterException コンストラクタパラメータに不備がある場合。
     */
    public ArchiveTimeStampVerifier(CAdESSignerInfoInterface oSignerInfo, CAdESConfiguration oConfig, ValidationData oValiData, Calendar oDefaultValidationDate, SignerInfoVerifyResult oResult) throws CAdESValidateException, CAdESVerifyTimeStampException, CAdESParameterException {
        super(oSignerInfo, oConfig, oValiData, oDefaultValidationDate, oResult);
    }

    /**
     * Archiveタイムスタンプの数を取得します。
     *
     * @return Archiveタイムスタンプの数
     */
    public int countArchiveTimeStampGeneration() {
        // Returns the count fixed by setupATSGeneration; it does not change as generations are
        // verified.
        return getATSGeneration();
    }

    /**
     * SignedDataを設定します。
     *
     *
     * @param oSignedData 設定したいSignedData
     *
     * @exception CAdESParameterException SignedDataがnullのとき引き投げられます。
     */
    public void setSignedData(CAdESSignedData oSignedData) throws CAdESParameterException {
        // Null is rejected here, so a non-null m_oSignedData always means setSignedData succeeded,
        // which checkCallingSequence relies on.
        if (oSignedData == null) {
            // MESSAGE = SignedDataがnullです
            CAdESParameterException oWrapper = new CAdESParameterException(ERRMSG_05);
            // The exception is logged at SEVERE before it is thrown, the same pattern every check
            // in this class follows.
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, oWrapper);
            throw oWrapper;
        }
        setCAdESSignedData(oSignedData);
    }

     /**
     * 最新世代（第N世代）のArchiveタイムスタンプの検証を行います。
     *
     * @return 検証に成功（警告付きを含む）した場合true、失敗した場合falseです。
     *
     * @exception CAdESParameterException
     * @exception CAdESVerifyTimeStampException 本メソッドが既に実行済みの場合、または検証対象のArchiveTimeStamp属性が存在しない場合。
     * @exception CAdESValidateException
     * @exception CAdESTimeStampException
     * @exception CAdESCallingSequenceException 不正な呼び出し順序で本メソッドを呼び出した場合。
     *                                             すなわち, setSignedData()が先に呼び出されていない場合にもthrowされます。
     */
    public boolean verifyLatestATS() throws CAdESParameterException, CAdESVerifyTimeStampException, CAdESValidateException, CAdESTimeStampException, CAdESCallingSequenceException {
        // SignedDataが設定されているか否かをチェックする
        checkCallingSequence();

        // A second call is refused even if the first one returned false; older generations are
        // reached only through verifyPreviousATS.
        if (isCallVerifyLatestATS()) {
            // MESSAGE = verifyLatestATS()を複数回実行することはできません
            CAdESVerifyTimeStampException oWrapper = new CAdESVerifyTimeStampException(ERRMSG_04);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, oWrapper);
            throw oWrapper;
        } else {
            return verifyLatestATSCore();
        }
    }

    /**
    * 1つ前世代のArchiveタイムスタンプの検証を行います。
    * 最新世代の検証がまだ行われていない場合は、最新世代の検証を行います。
    *
    * @return 検証に成功（警告付きを含む）した場合true、失敗した場合falseです。
    *
    * @exception CAdESParameterException
    * @exception CAdESVerifyTimeStampException 検証対象のArchiveTimeStamp属性が存在しない場合。
    * @exception CAdESValidateException
    * @exception CAdESTimeStampException
    * @exception CAdESCallingSequenceException 不正な呼び出し順序で本メソッドを呼び出した場合。
    *                                          すなわち, setSignedData()が先に呼び出されていない場合にもthrowされます。
    */
    public boolean verifyPreviousATS() throws CAdESParameterException, CAdESVerifyTimeStampException, CAdESValidateException, CAdESTimeStampException, CAdESCallingSequenceException {
        // SignedDataが設定されているか否かをチェックする
        checkCallingSequence();

        // If the newest generation has not been checked yet, this call checks it instead of an
        // older one, so the first call of either method starts at the top; e.g. with 3 attributes,
        // calling verifyPreviousATS three times checks generations 3, 2 and 1, and a fourth call
        // throws.
        if (isCallVerifyLatestATS() == false) {
            return verifyLatestATSCore();
        } else {
            // The index and the date both come from the previous verifyATSCommon call, so the
            // order of calls is what links each generation to the one above it.
            int nTargetGenerationIndex = getIndexOfPreviousTargetATSGeneration();
            return verifyATSCommon(nTargetGenerationIndex, getValidationDateForPreviousATS());
        }
    }

    /**
     * 主に前処理に当たるメソッドです。
     *
     * @param oSignerInfo SignerInfo
     *
     * @exception CAdESParameterException 引数oSignerInfoがCAdES-Aでない場合。
     * @exception CAdESValidateException
     */
    @Override
    protected void init(CAdESSignerInfoInterface oSignerInfo) throws CAdESValidateException, CAdESParameterException {
        // FORM_ES_A: CAdES-A
        if (oSignerInfo.getCAdESForm() != CAdESSignerInfoInterface.FORM_ES_A) {
            // MESSAGE = 対象のSignerInfoはCAdES-Aではありません
            CAdESParameterException oWrapper = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, oWrapper);
            throw oWrapper;
        }

        // Archiveタイムスタンプ世代数を設定
        setupATSGeneration(oSignerInfo);

        // 直近・最新世代のArchiveタイムスタンプを、呼び出しの開始世代として設定
        int nStartSignerInfoGeneration = getATSGeneration() - 1;
        // Starting one below the count makes the index point at the newest attribute in the sorted
        // list; with no attributes it becomes -1, so any later verification throws with ERRMSG_02.
        setIndexOfPreviousTargetATSGeneration(nStartSignerInfoGeneration);

        //１つ前世代Archiveタイムスタンプ検証時のベース日時．最初はデフォルト値
        setValidationDateForPreviousATS(getDefaultValidationDate());
    }

    @Override
    protected void setupCertStore(ValidationData oValiData) throws CAdESVerifyTimeStampException {
        // Certificates and, when CRL checking is configured, cached CRLs from the external
        // time-stamp data are gathered into one list for a single CertStore.
        ArrayList vValidationData = new ArrayList();

        CertsCrls oTSFolderData = oValiData.getDataOfExternal().getDataOfTS();
        // 外部データが無い場合はCertStoreを設定しない
        if (oTSFolderData == null || oTSFolderData.isEmpty()) {
            // Returning here leaves the CertStore unset even when CRL checking is enabled, because
            // the CRL step below is never reached.
            return;
        }

        if (!oTSFolderData.isCertsEmpty()) {
            vValidationData.addAll(oTSFolderData.getAllCerts()); // 証明書を設定する
        }

        if (getConfig().isCRLVerify() == true) {
            // CRLs come from the time-stamp CRL manager rather than from oTSFolderData, and only
            // when the configuration asks for CRL checking.
            vValidationData.addAll(oValiData.getDataOfExternal().getCRLManagerOfTS().getCacheCRLs()); // CRLを設定する
        }

        // An empty list builds no store, e.g. when there are no certificates and CRL checking is
        // off.
        if (vValidationData.isEmpty() == false) {
            setCertStore(genearteCertStore(vValidationData));
        }
    }

    /**
     * SignedDataが設定されているか否かをチェックします。
     * ArchiveTimeStampVerifierは検証前にsetSignedData()を呼び出さなければなりません。
     *
     * @exception CAdESCallingSequenceException  SignedDataが未設定の場合。
     */
    private void checkCallingSequence() throws CAdESCallingSequenceException {
        // SignedDataが設定されていない場合
        if (getCAdESSignedData() == null) {
            // MESSAGE = SignedDataが未設定です
            CAdESCallingSequenceException oWrapper = new CAdESCallingSequenceException(ERRMSG_07);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_07, oWrapper);
            throw oWrapper;
        }
    }

    /**
     * 検証対象世代のインデックスが負の場合（検証対象のArchiveTimeStamp属性が存在しない場合）、例外を投げます。
     *
     * @param  nTargetGenerationIndex 検証したいArchiveタイムスタンプ属性のインデックス
     *
     * @exception  CAdESVerifyTimeStampException 検証対象のArchiveTimeStamp属性が存在しない場合。
     */
    private void checkTargetGenerationIndex(int nTargetGenerationIndex) throws CAdESVerifyTimeStampException {
        // Index -1 arises when the signer has no archive attributes or when the walk has already
        // passed generation 1.
        if (nTargetGenerationIndex < 0) {
            // MESSAGE = 検証対象ArchiveTimeStamp属性が存在しません
            CAdESVerifyTimeStampException oWrapper = new CAdESVerifyTimeStampException(ERRMSG_02);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, oWrapper);
            throw oWrapper;
        }
    }

    /**
     * タイムスタンプトークンのハッシュアルゴリズムで、対象データのハッシュ値を生成します。
     *
     * @param bTSToken タイムスタンプトークン
     * @param nTargetGenerationIndex 検証世代インデックス
     * @param oSignerInfo 検証対象ArchiveタイムスタンプSignerInfo
     * @param nATSType ATSのタイプ
     *
     * @return 対象データのハッシュ値
     *
     * @exception CAdESVerifyTimeStampException ハッシュアルゴリズムが未サポートのTimeStampTokenの場合。
     * @exception CAdESParameterException
     * @exception CAdESValidateException
     * @exception CAdESCallingSequenceException
     */
    private byte[] generateHashMessageOfTSTargetData( byte[] bTSToken, int nTargetGenerationIndex, CAdESSignerInfo oSignerInfo, int nATSType ) throws CAdESVerifyTimeStampException, CAdESParameterException, CAdESValidateException, CAdESCallingSequenceException{
        int nTSPHashAlgorithm;
        int nCAdESHashAlgorithm;
        // The algorithm identifier read from the token decides how the archived data is hashed, so
        // the recomputed hash can be compared with the one the token carries.
        nTSPHashAlgorithm = getTSPMessageImprintHashAlgorithm(bTSToken);
        // TSPのハッシュアルゴリズム識別子をCAdESの識別子に変換する
        switch (nTSPHashAlgorithm) {
            // Each supported TSP code is mapped to the CAdES code passed to ATSTargetUtil; e.g.
            // TSP code MessageImprint.SHA256 becomes CAdES code 2. Any other code aborts verification of the whole
            // generation with an exception instead of a failed result.
            case MessageImprint.SHA1:
                nCAdESHashAlgorithm = 1;
                break;
            case MessageImprint.SHA256:
                nCAdESHashAlgorithm = 2;
                break;
            case MessageImprint.SHA384:
                nCAdESHashAlgorithm = 3;
                break;
            case MessageImprint.SHA512:
                nCAdESHashAlgorithm = 4;
                break;
            default:
                {
                    // MESSAGE = HashAlgorithmが未サポートのTimeStampTokenです
                    CAdESVerifyTimeStampException e = new CAdESVerifyTimeStampException("HashAlgorithmが未サポートのTimeStampTokenです");
                    CAdESLogManager.getLogger().log(Level.SEVERE, "HashAlgorithmが未サポートのTimeStampTokenです", e);
                    throw e;
                }
        }
        // The format comes from the attribute's OID via getATSType; both routines take the same
        // index, algorithm code, signed data and signer.
        if (nATSType == TYPE_RFC3126) {
        return ATSTargetUtil.generateTargetHashOfRFC3126FormatATS(nTargetGenerationIndex, nCAdESHashAlgorithm, getCAdESSignedData(),
                oSignerInfo);
        }
        else {
            return ATSTargetUtil.generateTargetHashOfRFC5126FormatATS(nTargetGenerationIndex, nCAdESHashAlgorithm, getCAdESSignedData(), oSignerInfo);
        }
    }


    private int getATSGeneration() {
        return m_nATSGeneration;
    }

    /**
     * This returns ATS type
     * The type of rfc5126 : 1
     * The type of rfc3126 : 2
     * @param sATSOID ATS OID
     * @return TYPE_RFC5126 or TYPE_RFC3126
     */
    private int getATSType(String sATSOID) {
        // Only this exact OID, compared case-insensitively, selects RFC3126; every other OID,
        // including the other one counted in setupATSGeneration, is treated as RFC5126.
        if(sATSOID.equalsIgnoreCase("1.2.840.113549.1.9.16.2.27")) {
            return TYPE_RFC3126;
        }
        else {
            return TYPE_RFC5126;
        }
    }

    private CAdESSignedData getCAdESSignedData() {
        return m_oSignedData;
    }

    /**
     * 次世代Archiveタイムスタンプ検証時にターゲットとすべきArchiveタイムスタンプ属性のインデックスを返却します。
     *
     * @return 次世代Archiveタイムスタンプ検証時にターゲットとすべきArchiveタイムスタンプ属性のインデックスを返却します。
     */
    private int getIndexOfPreviousTargetATSGeneration() {
        return m_nIndexOfPreviousTargetATSGeneration;
    }

    /**
     * １つ前世代のArchiveタイムスタンプを検証する場合のベース日時
     *
     * @return １つ前世代のArchiveタイムスタンプを検証する場合のベース日時
     *
     */
    private Calendar getValidationDateForPreviousATS(){
        return m_oValidationDate;
    }

    /**
     * 最新世代の検証を実行済みか否か
     *
     * @return 最新世代の検証を実行済みの場合true、まだの場合false
     */
    private boolean isCallVerifyLatestATS() {
        return m_fCallVerifyLatestATS;
    }

    /**
     * Archiveタイムスタンプ世代数を設定する
     *
     * @param nGeneration Archiveタイムスタンプ世代数
     */
    private void setATSGeneration (int nGeneration) {
        m_nATSGeneration = nGeneration;
    }

    private void setCAdESSignedData(CAdESSignedData oSignedData) {
        m_oSignedData = oSignedData;
    }

    /**
     * 最新世代の検証を実行済みか否かを設定する
     *
     * @param fCallVerifyLatestATS 最新世代の検証を実行済みの場合はtrue、まだの場合falseをセットする。
     */
    private void setCallVerifyLatestATS(boolean fCallVerifyLatestATS) {
        m_fCallVerifyLatestATS = fCallVerifyLatestATS;
    }

    /**
     * 次世代Archiveタイムスタンプ検証時にターゲットとすべきArchiveタイムスタンプ属性のインデックスを設定します。
     *
     * @param nIndexOfATSGeneration 次世代Archiveタイムスタンプ検証時にターゲットとすべきArchiveタイムスタンプ属性のインデックス
     */
    private void setIndexOfPreviousTargetATSGeneration(int nIndexOfATSGeneration) {
        m_nIndexOfPreviousTargetATSGeneration = nIndexOfATSGeneration;
    }

    /**
     * RFC5126形式とRFC3126形式のArchiveTimeStamp属性の数を合計し、世代数として設定する。
     *
     * @param  oSignerInfo 本検証の対象となるSignerInfo
     *
     * @exception CAdESParameterException
     */
    private void setupATSGeneration(CAdESSignerInfoInterface oSignerInfo) throws CAdESParameterException {
        // Both OIDs must be counted because verifyATSCommon indexes a single list merged from
        // both; e.g. two attributes of one OID and one of the other give 3 generations.
        ArrayList<CAdESAttribute> vATS = oSignerInfo.getUnsignedAttrs().getAttributes("1.2.840.113549.1.9.16.2.48");
        int nATSSize = AdESUtil.getCollectionSize(vATS);
        vATS = oSignerInfo.getUnsignedAttrs().getAttributes("1.2.840.113549.1.9.16.2.27");
        nATSSize = nATSSize + AdESUtil.getCollectionSize(vATS);
        setATSGeneration(nATSSize);
    }

    /**
     * このArchiveTimeStampVerifierに１つ前世代のArchiveタイムスタンプを検証する場合のベース日時
     *
     * @param oValidationDate １つ前世代のArchiveタイムスタンプを検証する場合のベース日時
     *
     */
    private void setValidationDateForPreviousATS(Calendar oValidationDate){
        m_oValidationDate = oValidationDate;
    }


    /**
     * 各種ArchiveTimeStampの検証の実装。
     *
     * @param nTargetGenerationIndex 検証対象世代インデックス
     * @param oValidationDate 　検証の基準日
     *
     * @return 　ArchiveTimeStampの検証結果：成功（警告付きを含む）の場合true、失敗の場合false。
     *
     * @exception CAdESParameterException
     * @exception CAdESVerifyTimeStampException 検証対象のArchiveTimeStamp属性が存在しない場合など。
     * @exception CAdESValidateException
     * @exception CAdESTimeStampException
     * @exception CAdESCallingSequenceException
     */
    private boolean verifyATSCommon(int nTargetGenerationIndex, Calendar oValidationDate)
            throws CAdESParameterException, CAdESVerifyTimeStampException, CAdESValidateException, CAdESTimeStampException, CAdESCallingSequenceException {

        // 結果コード VerifyResult.SUCCESS: 成功, VerifyResult.WARNING: 警告付き成功, VerifyResult.FAILURE: 失敗
        int nResult = VerifyResult.FAILURE;

        // The signer held by the base class must be a CAdESSignerInfo here, or the cast throws
        // ClassCastException.
        CAdESSignerInfo oSig = (CAdESSignerInfo)getSignerInfo();
        // Generation numbers are 1-based for results and logs; index 2 is generation 3.
        int nTargetGeneration = nTargetGenerationIndex + 1;

        // Archive Timestamp属性が存在しない場合は処理できない
        checkTargetGenerationIndex(nTargetGenerationIndex);

        // RFC5126形式とRFC3126形式のArchiveTimeStamp属性を世代順に並べる
        ArrayList<CAdESAttribute> oATSList = ATSSortUtil.sortATS(
                oSig.getUnsignedAttrs().getAttributes("1.2.840.113549.1.9.16.2.48"),
                oSig.getUnsignedAttrs().getAttributes("1.2.840.113549.1.9.16.2.27"));

        // The merged list is rebuilt on every call; since init treats the last index as the
        // newest, index 0 is the oldest generation in this order.
        CAdESAttribute oATS = oATSList.get(nTargetGenerationIndex);

        // 検証対象世代におけるTimeStampToken数を取得
        int nAttrValueSize = oATS.countAttrValue();
        checkTimeStampTokenSize(nAttrValueSize);

        SignerInfoVerifyResultImpl oResult = (SignerInfoVerifyResultImpl) getSignerInfoVerifyResult();

        // All three candidates start at the incoming base date, so a genTime can only move them
        // earlier; if no token of a class is older, that class keeps the incoming date.
        Calendar oDateForPreATS = oValidationDate;
        Calendar oDateForPreATSAllWarningCase = oValidationDate;
        Calendar oDateForPreATSAllFailureCase = oValidationDate;

        boolean fMustBeUpdatedCRL;
        // Archive Timestamp属性が最新世代の場合のみtrue
        if (nTargetGeneration != getATSGeneration()) {
            fMustBeUpdatedCRL = false;
        } else {
            fMustBeUpdatedCRL = true;
        }

        Logger log = CAdESLogManager.getLogger();
        byte[] bToken = null;
        byte[] bTargetHash = null;
        TimeStampTokenVerifyResultImpl oTSResult = null;
        Calendar oGenTime = null;
        String sATSOID = null;

        // One encoder is reused for every token of this attribute.
        ASN1BEREncoder oBEnc = new ASN1BEREncoder();

        // Each token of the attribute is checked separately against its own recomputed hash; all
        // share the same base date and CRL-update flag.
        for (int i = 0; i < nAttrValueSize; i++) {
            bToken = oATS.getAttrValue(i, oBEnc);

            sATSOID = oATS.getAttrTypeOIDString();

            // 対象データのハッシュ値を生成
            bTargetHash = generateHashMessageOfTSTargetData(bToken, nTargetGenerationIndex, oSig,
                    getATSType(sATSOID));

            //TimeStampTokenの検証
            oTSResult = (TimeStampTokenVerifyResultImpl)verifyCore(bToken, bTargetHash, oValidationDate, fMustBeUpdatedCRL);
            // 検証結果に世代とOIDの情報を付加
            addInfoToTimeStampTokenVerifyResult(nTargetGeneration, sATSOID, oTSResult);
            // 本検証結果に詳細結果を付加
            oResult.addATSVerifyResult(oTSResult);

            oGenTime = oTSResult.getGenTime();

            // 結果ごとに最も古いgenTimeを次世代検証のベース日時候補とする
            if (oTSResult.getResult() == VerifyResult.SUCCESS) {
                // The best outcome wins: one successful token makes nResult SUCCESS and a later warning
                // cannot lower it, while a warning only replaces the initial failure value.
                if (nResult != VerifyResult.SUCCESS) {
                    nResult = VerifyResult.SUCCESS;
                }
                // E.g. successful tokens timed t1 earlier than t2, both before the base date,
                // leave t1 as the success candidate.
                if (oGenTime.before(oDateForPreATS) == true) oDateForPreATS = oGenTime;
            } else if (oTSResult.getResult() == VerifyResult.WARNING) {
                if (nResult == VerifyResult.FAILURE) {
                    nResult = VerifyResult.WARNING;
                }
                if (oGenTime.before(oDateForPreATSAllWarningCase) == true) oDateForPreATSAllWarningCase = oGenTime;
            }

            // The failure candidate tracks every token regardless of its result, so even a wholly
            // failed generation passes on a date for the next one.
            if (oGenTime.before(oDateForPreATSAllFailureCase) == true) oDateForPreATSAllFailureCase = oGenTime;

            writeTSTokenVerifyResultLog(oResult, log, nTargetGeneration, i);
        }

        // The candidate that matches the overall outcome is kept; e.g. one success at t2 and one
        // warning at an earlier t1 give nResult SUCCESS and base date t2, because warning tokens stop
        // counting once any token succeeded.
        if (nResult == VerifyResult.SUCCESS) oValidationDate = oDateForPreATS;
        else if (nResult == VerifyResult.WARNING) oValidationDate = oDateForPreATSAllWarningCase;
        else oValidationDate = oDateForPreATSAllFailureCase;

        // Stored even on failure, so a following verifyPreviousATS call still has a date to use.
        setValidationDateForPreviousATS(oValidationDate);

        // 次世代ArchiveTimeStamp検証時にターゲットとすべきArchiveタイムスタンプ属性のインデックスをデクリメント
        setIndexOfPreviousTargetATSGeneration(nTargetGenerationIndex - 1);

        // Only the warning and failure outcomes are recorded on the shared result; a success
        // leaves its status untouched.
        if (nResult == VerifyResult.WARNING) {
            if (CoreUtil.IS_LOGGABLE_FINER) log.log(Level.FINER, "ArchiveTimeStamp検証に失敗(TimeStampToken検証に警告付きで成功しました)");
            CoreUtil.setupWarning(oResult, FailureReasons.REASON_ATS_VERIFY_WARNING); // 警告。
        } else if (nResult == VerifyResult.FAILURE) {
            if (CoreUtil.IS_LOGGABLE_FINER) log
                    .log(Level.FINER, "ArchiveTimeStamp検証に失敗(TimeStampToken検証に失敗しました)");
            CoreUtil.setupFailure(oResult, FailureReasons.REASON_ATS_VERIFY_FAILURE); // 失敗。
        }
        // Warnings count as success for the return value; false is returned only when no token
        // succeeded or warned.
        if (nResult != VerifyResult.FAILURE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 最新世代のArchiveタイムスタンプをデフォルトのベース日時で検証し、最新世代を検証済みとします。
     *
     * @return 検証が成功した場合true、失敗した場合falseが返る。
     *
     * @exception CAdESParameterException
     * @exception CAdESVerifyTimeStampException
     * @exception CAdESValidateException
     * @exception CAdESTimeStampException
     * @exception CAdESCallingSequenceException
     */
    private boolean verifyLatestATSCore() throws CAdESParameterException, CAdESVerifyTimeStampException,
            CAdESValidateException, CAdESTimeStampException, CAdESCallingSequenceException {

        int nTargetGenerationIndex;
        boolean fResult;

        // 第N世代（最新世代）のArchiveタイムスタンプのインデックス
        nTargetGenerationIndex = getATSGeneration() - 1;

        // The latest check always uses the default base date and the newest index, not the stored
        // state.
        fResult = verifyATSCommon(nTargetGenerationIndex, getDefaultValidationDate());

        // Set only after verifyATSCommon returns; if it throws, the flag stays false and a later
        // call of either public method again starts with the newest generation.
        setCallVerifyLatestATS(true);

        return fResult;
    }

    private void writeTSTokenVerifyResultLog(SignerInfoVerifyResult oResult, Logger oLog, int nATSGeneration, int nTSIndex) {
        // With generation 2 and token index 0 the message reads
        // ArchiveTimeStamp(2).TimeStampToken[1])の検証, numbering tokens from 1; the whole shared
        // result is attached as the log parameter.
        if (CoreUtil.IS_LOGGABLE_FINER) oLog.log(Level.FINER, new StringBuffer(
                LOGMSG_V_1).append(nATSGeneration).append(LOGMSG_V_2).append(nTSIndex + 1).append(
                LOGMSG_V_3).toString(), oResult);
    }
}
