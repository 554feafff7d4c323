/*
 * Verifies the ArchiveTimeStamp elements of a signature one generation at a time, newest first.
 * init rejects any signature whose form code is not 10. It then records how many generations
 * exist, points a cursor at the newest one and loads a CertStore from the TSA folder.
 * verifyLatestATS must run first, and verifyPreviousATS runs it itself if it has not. Each later
 * verifyPreviousATS call moves the cursor one generation older and uses a validation time taken
 * from the generation just checked. Every token outcome is appended to the shared
 * SignatureVerifyResultImpl, and a generation where no token succeeded also lowers that result's
 * status.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.security.cert.CertStore;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESEncapsulatedTimeStamp;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESTimeStamp;

public final class ArchiveTimeStampVerifier extends AbstractTimeStampVerifier {

	/**
	 * Signature からの UnsignedSignatureProperties 取得に失敗しました .
	 */
	private static final String ERRMSG_01 =
		"Signatureからの" //$NON-NLS-1$
		+ "UnsignedSignatureProperties" //$NON-NLS-1$
		+ "取得に失敗しました" //$NON-NLS-1$
	;
	
	/**
	 * 検証対象 ArchiveTimeStamp 要素は存在しません .
	 */
	private static final String ERRMSG_02 =
		"検証対象ArchiveTimeStamp要素は存在しません" //$NON-NLS-1$
	;
	
	/**
	 * 対象の Signature は XAdES-A ではありません .
	 */
	private static final String ERRMSG_03 =
		"対象のSignatureはXAdES-Aではありません" //$NON-NLS-1$
	;

	/**
	 * 検証対象の ArchiveTimeStamp 要素が不明です .
	 */
	private static final String ERRMSG_04 =
		"検証対象のArchiveTimeStamp要素が不明です" //$NON-NLS-1$
	;
	
	/** ロギングメッセージ */
	private static final String LOGMSG_V_1 = "ArchiveTimeStamp("; //$NON-NLS-1$
	
	/** ロギングメッセージ */
	private static final String LOGMSG_V_2 = ")["; //$NON-NLS-1$
	
	/** ロギングメッセージ */
	private static final String LOGMSG_V_3 = "])の検証"; //$NON-NLS-1$
	
	/**
	 * verifyLatestATS() が実行済みかどうかを示すフラグ .
	 * DEFAULT = false . 
	 */
	private boolean m_fCallVerifyLatestATS;
	
	/**
	 * ArchiveTimeStamp要素の世代数 .
	 **/
	private int m_nATSGeneration;
	
	/**
	 * 一つ前のArchiveTimeStamp要素を示すインデックス変数 .
	 **/
	private int m_nIndexOfPreviousTargetATSGeneration;
	
	/**
	 * 一つ前のArchiveTimeStamp要素の検証に使用する検証時刻 .
	 */
	private Calendar m_oValidationDate;
	
	/**
	 * コンストラクタ .
	 * @param oSignature 検証対象のXAdES署名 .
	 * @param oConfig 設定情報 .
	 * @param oDefaultValidationDate デフォルトの検証時刻 .
	 * @param oResult 検証結果 .
	 * @throws XAdESValidateException 入力値が不正です.
	 * @throws XAdESVerifyTimeStampException TimeStamp の検証に失敗しました .
	 * @throws XAdESParameterException パラメタが不正です.
	 * @throws XAdESCallingSequenceException APIの呼び出し順序が不正です .
	 */
	public ArchiveTimeStampVerifier(IAbstractXAdESSignature oSignature, XAdESConfiguration oConfig,
			Calendar oDefaultValidationDate, SignatureVerifyResult oResult)
		throws XAdESValidateException, XAdESVerifyTimeStampException, XAdESParameterException,
			XAdESCallingSequenceException {
		// The superclass holds the signature, default validation time and result that the
		// inherited getters below return.
		super(oSignature, oConfig, oDefaultValidationDate, oResult);
		// Neither verify method has run yet, so the first verifyPreviousATS call will verify the
		// newest generation instead.
		m_fCallVerifyLatestATS = false;
		m_oValidationDate = null;
	}

	/**
	 * 引数チェック .
	 * @param nTargetGenerationIndex 検証対象のArchiveStampTimeStamp要素の世代を表すインデックス .
	 * @throws XAdESVerifyTimeStampException 引数が不正です.
	 */
	private void checkTargetGenerationIndex(int nTargetGenerationIndex)
		throws XAdESVerifyTimeStampException {
		
		// Only the lower bound is checked here. verifyPreviousATS reaches -1 after it walks past
		// generation index 0, and that walk ends here with ERRMSG_02.
		if (nTargetGenerationIndex < 0) {
			//処理実行
			XAdESVerifyTimeStampException e
				= new XAdESVerifyTimeStampException(ArchiveTimeStampVerifier.ERRMSG_02);
			XAdESLogManager.getLogger().log(Level.SEVERE, ArchiveTimeStampVerifier.ERRMSG_02, e);
			
			//異常終了
			throw e;
		}
	}
	
	/**
	 * ArchiveTimeStampの世代数を返します .
	 * @return ArchiveTimeStampの世代数 .
	 */
	public int countArchiveTimeStampGeneration() {
		//処理実行
		int ret = getATSGeneration();
		
		//正常終了
		return ret;
	}
	
	/**
	 * 与えられたArchiveTimeStampTokenのMessageImprint.hashAlgorithmと同じハッシュアルゴリズムで、
	 * XAdES署名のうちArchiveTimeStamp生成対象データに対してハッシュメッセージを生成します .
	 * @param bTSToken ArchiveTimeStamp要素のEncapsulatedTimeStampに含まれているTimeStampToken .
	 * @param nTargetGenerationIndex target generation indexes
	 * @param oSignature XAdES署名を表す XAdESSignature オブジェクト .
	 * @return ArchiveTimeStamp生成対象データに対するハッシュメッセージ .
	 * @throws XAdESParameterException パラメタが不正です.
	 * @throws XAdESValidateException 入力値が不正です.
	 * @throws XAdESCallingSequenceException APIの呼び出し順序が不正です .
	 * @throws XAdESVerifyTimeStampException HashAlgorithmが未サポートのTimeStampTokenです .
	 */
	private byte[] generateHashMessageOfTSTargetData(byte [] bTSToken, int nTargetGenerationIndex,
			XAdESSignature oSignature)
		throws XAdESVerifyTimeStampException, XAdESParameterException, XAdESValidateException,
			XAdESCallingSequenceException {
		
		//変数の準備
		int nTSPHashAlgorithm = getTSPMessageImprintHashAlgorithm(bTSToken);
		// Set by the switch below; every path that would leave it at 0 throws instead.
		int nXAdESHashAlgorithm = 0;

		//処理実行 --- TSPのハッシュアルゴリズム識別子をXAdESの識別子に変換
		switch (nTSPHashAlgorithm) {
			// Maps the token's own MessageImprint algorithm code to the code
			// getArchiveTimeStampTargetData takes: MessageImprint.SHA1, SHA256, SHA384 and SHA512 map to the HASH_ALGORITHM_ constant of the same digest. For example, a token
			// reporting MessageImprint.SHA384 gets the target data hashed with HASH_ALGORITHM_SHA384. Any other code throws out of
			// verifyATSCommon, so that generation's check stops instead of counting the token as
			// failed.
			case MessageImprint.SHA1:
				nXAdESHashAlgorithm = XAdESSignature.HASH_ALGORITHM_SHA1;
				break;
			case MessageImprint.SHA256:
				nXAdESHashAlgorithm = XAdESSignature.HASH_ALGORITHM_SHA256;
				break;
			case MessageImprint.SHA384:
				nXAdESHashAlgorithm = XAdESSignature.HASH_ALGORITHM_SHA384;
				break;
			case MessageImprint.SHA512:
				nXAdESHashAlgorithm = XAdESSignature.HASH_ALGORITHM_SHA512;
				break;
			//$CASES-OMITTED$
			default:
				{
					//処理実行
					XAdESVerifyTimeStampException e
						= new XAdESVerifyTimeStampException(
							"HashAlgorithmが未サポートのTimeStampTokenです"); //$NON-NLS-1$
					XAdESLogManager.getLogger().log(Level.SEVERE,
						"HashAlgorithmが未サポートのTimeStampTokenです", e); //$NON-NLS-1$
					
					//異常終了
					throw e;
				}
		}
		
		//正常終了
		return oSignature.getArchiveTimeStampTargetData(nTargetGenerationIndex, nXAdESHashAlgorithm);
	}
	
	/**
	 * ArchiveTimeStamp の世代数を取得します.
	 * @return ArchiveTimeStamp の世代数
	 */
	private int getATSGeneration() {
		//処理実行
		int ret = m_nATSGeneration;
		
		//正常終了
		return ret;
	}
	
	/**
	 * 一つ前のArchiveTimeStamp要素を示すインデックスを取得します .
	 * @return 一つ前のArchiveTimeStamp要素を示すインデックス
	 */
	private int getIndexOfPreviousTargetATSGeneration() {
		//処理実行
		int ret = m_nIndexOfPreviousTargetATSGeneration;
		
		//正常終了
		return ret;
	}
	
	/**
	 * 一つ前のArchiveTimeStamp要素の検証に使用する検証時刻を取得します.
	 * @return 一つ前のArchiveTimeStamp要素の検証時刻
	 */
	private Calendar getValidationDateForPreviousATS() {
		//処理実行
		Calendar ret = m_oValidationDate;
		
		//正常終了
		return ret;
	}
	
	/**
	 * 検証対象のSignatureがXAdES-Aであることを確認し、ArchiveTimeStamp要素の検証の準備を行います .
	 * @param oSignature XAdES署名（XAdESSignatureオブジェクト .）<br> .
	 * @throws XAdESVerifyTimeStampException TimeStamp の検証に失敗しました .
	 * @throws XAdESParameterException 対象のSignatureはXAdES-Aではありません.
	 * @throws XAdESValidateException 入力値が不正です.
	 * @throws XAdESCallingSequenceException APIの呼び出し順序が不正です .
	 */
	@Override
	protected void init(IAbstractXAdESSignature oSignature)
		throws XAdESValidateException, XAdESParameterException, XAdESVerifyTimeStampException,
		XAdESCallingSequenceException {
		//処理実行 --- XAdES-A 以外は対象外
		if (oSignature.getXAdESForm() != IAbstractXAdESSignature.FORM_ES_A) {
			//処理実行
			XAdESParameterException e = new XAdESParameterException(ArchiveTimeStampVerifier.ERRMSG_03);
			XAdESLogManager.getLogger().log(Level.SEVERE, ArchiveTimeStampVerifier.ERRMSG_03, e);
			
			//異常終了
			throw e;
		}
		// Order matters: the generation count must be stored before the cursor and the CertStore
		// setup that follow.
		setupATSGeneration(oSignature);
		// The cursor starts at the newest generation, count minus one. With three ArchiveTimeStamp
		// elements it is 2; with none it is -1, which the first verify call rejects.
		setIndexOfPreviousTargetATSGeneration(getATSGeneration() - 1);
		// The newest generation is checked at the default validation time; older generations get a
		// time derived from the newer one's result.
		setValidationDateForPreviousATS(getDefaultValidationDate());
		setupCertStoreForLatestATS();
		
		//正常終了
		return;
	}

	/**
	 * verifyLatestATS()が実行済みかどうか示すフラグ値を取得します .
	 * @return verifyLatestATS()が実行済みかどうかを示すフラグ(true:実行済み/false:未実行)
	 */
	private boolean isCallVerifyLatestATS() {
		//処理実行
		boolean ret = m_fCallVerifyLatestATS;
		
		//正常終了
		return ret;
	}
	
	/**
	 * 指定した ATS の世代を設定します.
	 * @param nGeneration ATS の世代
	 */
	private void setATSGeneration(int nGeneration) {
		//処理実行
		m_nATSGeneration = nGeneration;
	}
	
	/**
	 * verifyLatestATS()が実行済みかどうかを示すフラグ値を設定します .
	 * @param fCallVerifyLatestATS verifyLatestATS()が実行済みかどうかを示すフラグ値( true または false )
	 */
	private void setCallVerifyLatestATS(boolean fCallVerifyLatestATS) {
		//処理実行
		m_fCallVerifyLatestATS = fCallVerifyLatestATS;
	}
	
	/**
	 * 一つ前のArchiveTimeStamp要素を示すインデックスを設定します .
	 * @param nIndexOfATSGeneration 一つ前のArchiveTimeStamp要素を示すインデックス
	 */
	private void setIndexOfPreviousTargetATSGeneration(int nIndexOfATSGeneration) {
		//処理実行
		m_nIndexOfPreviousTargetATSGeneration
			= nIndexOfATSGeneration;
	}
	
	/**
	 * ArchiveTimeStampの世代数を設定します .
	 * @param oSignature 世代数を取得するXAdES署名
	 * @throws XAdESValidateException SignatureからのUnsignedSignatureProperties取得に失敗しました .
	 */
	private void setupATSGeneration(IAbstractXAdESSignature oSignature)
		throws XAdESValidateException {
		
		//変数の準備
		int nATSSize;

		//処理実行
		try {
			// A XAdESParameterException from this chain is rethrown as XAdESValidateException with
			// the original as its cause. It is logged twice, at WARNING and then at SEVERE.
			nATSSize = oSignature.getUnsignedSignatureProperties().getArchiveTimeStampLength();
		} catch (XAdESParameterException e) {
			XAdESLogManager.getLogger().log(Level.WARNING, ArchiveTimeStampVerifier.ERRMSG_01, e);
			XAdESValidateException ee = new XAdESValidateException(ArchiveTimeStampVerifier.ERRMSG_01);
			ee.initCause(e);
			XAdESLogManager.getLogger().log(Level.SEVERE, ArchiveTimeStampVerifier.ERRMSG_01, ee);
			throw ee;
		}
		
		setATSGeneration(nATSSize);
	}
	
	/**
	 * TSA用CertStoreフォルダから読み込んだ証明書と失効情報で、
	 * 最新のArchiveTimeStamp要素の検証に使用するCertStoreを設定します.
	 * @throws XAdESParameterException パラメタが不正です.
	 * @throws XAdESVerifyTimeStampException TimeStamp の検証に失敗しました .
	 */
	private void setupCertStoreForLatestATS()
		throws XAdESParameterException, XAdESVerifyTimeStampException {
		
		//変数
		ArrayList<X509Extension> vValidationData = null;

		//処理実行 --- CertStoreの設定
		Collection<X509Extension> oCertsAndCrls = readTSACertStoreFolder();
		// When the folder yields null or nothing, setCertStore is not called by this method.
		if (!(oCertsAndCrls == null || oCertsAndCrls.size() <= 0)) {
			//変数の準備
			int nFoldersDataSize = oCertsAndCrls.size();
	
			//処理実行
			if (nFoldersDataSize > 0) {
				// The folder contents are copied into an ArrayList sized to fit before they are
				// turned into a CertStore.
				vValidationData = new ArrayList<X509Extension>(nFoldersDataSize);
				vValidationData.addAll(oCertsAndCrls);
				CertStore oCertStore = genearteCertStore(vValidationData);
				setCertStore(oCertStore);
			}
		}
	}
	
	/**
	 * 一つ前のArchiveTimeStamp要素の検証に使用する検証時刻を設定します .
	 * @param oValidationDate 一つ前のArchiveTimeStamp要素の検証時刻
	 */
	private void setValidationDateForPreviousATS(Calendar oValidationDate) {
		//処理実行
		m_oValidationDate = oValidationDate;
	}
	
	/**
	 * 対象世代のArchiveTimeStamp要素の検証を行います .
	 * @param nTargetGenerationIndex 検証対象のArchiveStampTimeStamp要素の世代を表すインデックス .
	 * @param oValidationDate 検証に使用する時刻値を表すCalendarクラスのオブジェクト .
	 * @return 1つ以上のTimeStampTokenが検証に成功(警告付きを含む)したらtrueを、全てのTimeStampTokenが検証に失敗したらfalseを返します .
	 * @throws XAdESParameterException パラメタが不正です.
	 * @throws XAdESVerifyTimeStampException 検証対象ArchiveTimeStamp要素は存在しません .
	 * @throws XAdESValidateException 入力値が不正です.
	 * @throws XAdESTimeStampException TimeStampの作成、若しくはアクセスに失敗しました.
	 * @throws XAdESCallingSequenceException APIの呼び出し順序が不正です .
	 */
	private boolean verifyATSCommon(int nTargetGenerationIndex, Calendar oValidationDate)
		throws XAdESParameterException, XAdESVerifyTimeStampException, XAdESValidateException,
			XAdESTimeStampException, XAdESCallingSequenceException {
		
		//変数の準備
		int nResult = VerifyResult.FAILURE;
		int nEncapATSSize;
		int nTargetGeneration;
		// Precondition: the signature must be a XAdESSignature, or this cast throws
		// ClassCastException.
		XAdESSignature oSig = (XAdESSignature)getSignature();
		// Generation numbers used in results and logs are one-based, while indices are zero-based;
		// index 2 is generation 3.
		nTargetGeneration = nTargetGenerationIndex + 1;
		
		//処理実行
		checkTargetGenerationIndex(nTargetGenerationIndex);
		// Runs only after the negative-index check above; an index beyond the newest generation is
		// not checked in this class.
		XAdESTimeStamp oATS = oSig.getArchiveTimeStamp(nTargetGenerationIndex);
		// The count passed to the inherited size check also bounds the token loop below.
		checkEncapsulatedTimeStampSize(
			nEncapATSSize = oATS.countXAdESEncapTimeStamp());
		String sXAdESTimeStampId = oATS.getXAdESTimeStampId();
		SignatureVerifyResultImpl oResult =
			(SignatureVerifyResultImpl)getSignatureVerifyResult();

		//変数の準備
		//成功したTimeStampTokenのうち最も古い生成時刻
		Calendar oDateForPreATS = oValidationDate;
		//警告付きで成功したTimeStampTokenのうち最も古い生成時刻
		Calendar oDateForPreATSAllWarningCase = oDateForPreATS;
		//全TimeStampTokenのうち最も古い生成時刻
		Calendar oDateForPreATSAllFailureCase = oDateForPreATS;

		//処理実行
		//最新世代の場合はCRLの更新を要求しない
		boolean fMustBeUpdatedCRL = true;
		// Only the newest generation, whose number equals the generation count, passes false to
		// verifyCore; every older generation passes true.
		if (nTargetGeneration == getATSGeneration()) {
			fMustBeUpdatedCRL = false;
		}
		
		Logger oLog = XAdESLogManager.getLogger();

		//EncapsulatedTimeStampを1つずつ検証する
		StringBuffer sBuf = null;
		XAdESEncapsulatedTimeStamp oEncapTS = null;
		byte[] bToken = null;
		byte[] bTargetHash = null;
		TimeStampTokenVerifyResultImpl oTSResult = null;
		Calendar oGenTime = null;

		// The loop never stops early, so every token's result is recorded even after one has
		// already succeeded.
		for (int nEncap = 0; nEncap < nEncapATSSize; ++nEncap) {
			//タイムスタンプトークンをバイト値で取得
			oEncapTS = oATS.getXAdESEncapTimeStamp(nEncap);
			bToken = oEncapTS.getTSToken();
			
			//ATS対象ハッシュメッセージを取得
			bTargetHash = generateHashMessageOfTSTargetData(bToken, nTargetGenerationIndex, oSig);
			//タイムスタンプトークンを1つ検証する
			oTSResult = (TimeStampTokenVerifyResultImpl)verifyCore(
				bToken, bTargetHash, oValidationDate, fMustBeUpdatedCRL);
			
			// Tags the token result with the generation number, the element Id and its
			// encapsulated time stamp before it is appended to the shared result.
			addInfoToTimeStampTokenVerifyResult(nTargetGeneration, sXAdESTimeStampId,
					oEncapTS, oTSResult);
						
			oResult.addATSVerifyResult(oTSResult);
			
			// nResult only moves toward success. SUCCESS replaces any value, and WARNING replaces only
			// the initial FAILURE, so one successful token outweighs any number of warnings or
			// failures.
			oGenTime = oTSResult.getGenTime();
			if (oTSResult.getResult() == VerifyResult.SUCCESS) {
				if (nResult != VerifyResult.SUCCESS) {
					nResult = VerifyResult.SUCCESS;
				}
				// Each outcome class keeps its earliest generation time, and all three start at
				// oValidationDate, so the chosen time is never later than it. Example: at
				// validation time T, token A succeeds at T-2h and token B warns at T-5h; nResult
				// ends at SUCCESS and the next generation is checked at T-2h.
				if (oGenTime.before(oDateForPreATS)) {
					oDateForPreATS = oGenTime;
				}
			} else if (oTSResult.getResult() == VerifyResult.WARNING) {
				if (nResult == VerifyResult.FAILURE) {
					nResult = VerifyResult.WARNING;
				}
				if (oGenTime.before(oDateForPreATSAllWarningCase)) {
					oDateForPreATSAllWarningCase = oGenTime;
				}
			}
			// Every token feeds this minimum whatever its result, but it is used only when no
			// token succeeded or warned.
			if (oGenTime.before(oDateForPreATSAllFailureCase)) {
				oDateForPreATSAllFailureCase = oGenTime;
			}
			
			// The message is built only when FINER logging was enabled, and the whole result
			// object is passed as the log parameter.
			if (CoreUtil.IS_LOGGABLE_FINER) {
				sBuf = new StringBuffer(LOGMSG_V_1).append(nTargetGeneration)
					.append(LOGMSG_V_2).append(nEncap + 1).append(LOGMSG_V_3);
				oLog.log(Level.FINER, sBuf.toString(), oResult);
			}
		}
		
		//結果に応じて、次世代ATS検証用の検証時刻を設定
		if (nResult == VerifyResult.SUCCESS) {
			// The chosen time becomes the validation time for the next verifyPreviousATS call.
			setValidationDateForPreviousATS(oDateForPreATS);
		} else if (nResult == VerifyResult.WARNING) {
			setValidationDateForPreviousATS(oDateForPreATSAllWarningCase);
		} else {
			// The time here and the cursor step below happen whatever the result, so even after an
			// all-failure generation the next call moves on to the older one.
			setValidationDateForPreviousATS(oDateForPreATSAllFailureCase);
		}
		
		//次世代ATS検証用に対象世代を設定
		setIndexOfPreviousTargetATSGeneration(nTargetGenerationIndex - 1);
		
		//実際の結果反映
		if (nResult == VerifyResult.WARNING) {
			if (CoreUtil.IS_LOGGABLE_FINER) {
				oLog = XAdESLogManager.getLogger();
				oLog.log(
					Level.FINER,
					"ArchiveTimeStamp" //$NON-NLS-1$
					+ "検証" //$NON-NLS-1$
					+ "に失敗" //$NON-NLS-1$
					+ "(TimeStampToken" //$NON-NLS-1$
					+ "検証" //$NON-NLS-1$
					+ "に警告付きで成功しました" //$NON-NLS-1$
					+ ")" //$NON-NLS-1$
				);
			}
			// If the best outcome was a warning, the result gets reason 65538 through
			// setupWarning, which raises the status only if it is below warning.
			CoreUtil.setupWarning(oResult, SignatureVerifyResult.REASON_ATS_VERIFY_WARNING);
		} else if (nResult == VerifyResult.FAILURE) {
			if (CoreUtil.IS_LOGGABLE_FINER) {
				oLog = XAdESLogManager.getLogger();
				oLog.log(
					Level.FINER,
					"ArchiveTimeStamp" //$NON-NLS-1$
					+ "検証" //$NON-NLS-1$
					+ "に失敗" //$NON-NLS-1$
					+ "(TimeStampToken" //$NON-NLS-1$
					+ "検証" //$NON-NLS-1$
					+ "に失敗しました" //$NON-NLS-1$
					+ ")" //$NON-NLS-1$
				);
				}
			// If every token failed, the result gets failure reason 65537 and the failure status
			// is forced.
			CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_ATS_VERIFY_FAILURE);
		}
		
		//正常終了
		return nResult != VerifyResult.FAILURE;
	}
	
	/**
	 * SignatureのArchiveTimeStamp要素の最新のArchiveTimeStamp要素に対してのみ検証を行います.<br>
	 * @return 1つ以上のTimeStampTokenが検証に成功(警告付きを含む)したらtrueを、全てのTimeStampTokenが検証に失敗したらfalseを返します .
	 * @throws XAdESParameterException パラメタが不正です.
	 * @throws XAdESVerifyTimeStampException 既に呼び出し済み、または検証対象ArchiveTimeStamp要素は存在しません .
	 * @throws XAdESValidateException 入力値が不正です.
	 * @throws XAdESTimeStampException TimeStampの作成、若しくはアクセスに失敗しました.
	 * @throws XAdESCallingSequenceException APIの呼び出し順序が不正です .
	 */
	public boolean verifyLatestATS()
		throws XAdESParameterException, XAdESVerifyTimeStampException, XAdESValidateException,
			XAdESTimeStampException, XAdESCallingSequenceException {
		// A second call always throws ERRMSG_04, including after verifyPreviousATS has already
		// verified the newest generation on its own.
		if (isCallVerifyLatestATS()) {
			//变数の準備
			XAdESVerifyTimeStampException e = new XAdESVerifyTimeStampException(
										ArchiveTimeStampVerifier.ERRMSG_04);
			
			//処理実行
			XAdESLogManager.getLogger().log(Level.SEVERE, ArchiveTimeStampVerifier.ERRMSG_04, e);
			
			//异常终了
			throw e;
		}
		
		//処理実行
		boolean ret = verifyLatestATSCore();
		//正常终了
		return ret;
	}
	
	/**
	 * Verifies the newest generation at the default validation time and only then sets the flag.
	 * If verifyATSCommon throws, the flag stays false and the newest generation can be tried
	 * again.
	 */
	private boolean verifyLatestATSCore()
		throws XAdESParameterException, XAdESVerifyTimeStampException, XAdESValidateException,
			XAdESTimeStampException, XAdESCallingSequenceException {
		
		//変数の準備
		int nTargetGenerationIndex = getATSGeneration() - 1;
		boolean fResult;
		
		//処理実行
		fResult = verifyATSCommon(nTargetGenerationIndex, getDefaultValidationDate());
		//正常终了
		setCallVerifyLatestATS(true);
		return fResult;
	}
	
	/**
	 * SignatureのArchiveTimeStamp要素のうち、前回検証したArchiveTimeStamp要素のすぐ一つ前のArchiveTimeStamp要素に対してのみ検証を行います.<br>
	 * verifyLatestATS()が未実行の場合は、最新のArchiveTimeStamp要素を検証します .
	 * @return 1つ以上のTimeStampTokenが検証に成功(警告付きを含む)したらtrueを、全てのTimeStampTokenが検証に失敗したらfalseを返します .
	 * @throws XAdESParameterException パラメタが不正です.
	 * @throws XAdESVerifyTimeStampException 検証対象ArchiveTimeStamp要素は存在しません .
	 * @throws XAdESValidateException 入力値が不正です.
	 * @throws XAdESTimeStampException TimeStampの作成、若しくはアクセスに失敗しました.
	 * @throws XAdESCallingSequenceException APIの呼び出し順序が不正です .
	 */
	public boolean verifyPreviousATS()
		throws XAdESParameterException, XAdESVerifyTimeStampException, XAdESValidateException,
			XAdESTimeStampException, XAdESCallingSequenceException {
		//処理実行
		// 最新のATSが未検証の場合は最新のATSを検証する
		if (!isCallVerifyLatestATS()) {
			// This path verifies the newest generation and sets the flag, so the next call moves
			// one generation older. With three generations, successive calls check indices 2, 1
			// and 0, and a fourth call throws ERRMSG_02.
			return verifyLatestATSCore();
		}
		// 前回検証したATSの一つ前の世代を対象とする
		int nTargetGenerationIndex = getIndexOfPreviousTargetATSGeneration();
		//ArchiveTimeStamp検証
		boolean ret = verifyATSCommon(nTargetGenerationIndex, getValidationDateForPreviousATS());
		//正常終了
		return ret;
	}
}
