/*
 * Adds long-term validation data to a PDF that is already signed, or only a document timestamp
 * (DTS). generateLTV and attachDTS both run generateCommon. In LTV mode it first requires an
 * existing signature, keeps the signatures judged still extendable and builds the DSS dictionary
 * from them; DTS mode goes straight to the timestamp step. That step reserves a placeholder
 * signature dictionary and hashes the bytes it covers. It then gets a token from the first
 * configured TSA, verifies it, embeds the certificates into the token and writes it into the
 * reserved Contents area, enlarging that area once if the token does not fit. Each failing stage
 * records its own reason code in the shared result object.
 */
package jp.co.lorlalin.security.pades.generatecore;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.pades.PAdESException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.AbstractPAdESSignature;
import jp.co.lorlalin.security.pades.parse.PAdESDSSGenerator;
import jp.co.lorlalin.security.pades.parse.PAdESDTS;
import jp.co.lorlalin.security.pades.parse.PAdESDTSGenerator;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.parse.PAdESParseUtil;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResult;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResultImpl;
import jp.co.lorlalin.security.pades.timestamp.PAdESTSAClient;
import jp.co.lorlalin.security.pades.timestamp.PAdESTimeStampTokenVerifier;
import jp.co.lorlalin.security.pades.timestamp.PAdESTimeStampValidationDataUpdator;
import jp.co.lorlalin.security.pades.util.Hash;
import jp.co.lorlalin.security.pades.util.PAdESCRLManager;
import jp.co.lorlalin.security.pades.util.PAdESCertsCrlsFileReader;

/*
 * LTV生成処理のコアクラス
 */
public final class PAdESLTVGenerator extends AbstractPAdESGeneratorCore {

	/** エラーメッセージ */
	private static final String ERRMSG_01 = "PAdES-LTV生成に必要な要素がnullです";
	private static final String ERRMSG_02 = "未サポートのTS用HashAlgorithmが指定されています";

	/** DTS領域の拡大率 */
	private static final double EXPAND_SIZE = 1.5;

	/** LTV生成とDTS追加のモード識別のための定数値 */
	private static final int MODE_LTV = 0;
	/**
	 * In MODE_DTS, generateCommon skips the signature presence check and DSS creation and runs
	 * only addDTS.
	 */
	private static final int MODE_DTS = 1;

	/**
	 * コンストラクタ<BR>
	 * @param oConfig PAdES設定
	 * @param oCurrentDate 生成日時<BR>
	 * @exception PAdESParameterException 入力パラメータ不正
	 */
	public PAdESLTVGenerator(final PAdESConfiguration oConfig,
						     final Calendar oCurrentDate) throws PAdESParameterException{
		// getConfig and getCurrentDate, used throughout, return what is passed here to the base
		// class.
		super(oConfig, oCurrentDate);
	}

	/**
	 * LTVを生成する。
	 * @param oDoc LTV生成対象のPDFドキュメント（既に署名済のもの）
	 * @param oGR PadESGenerateResultImpl
	 * @return true=LTV生成完了<BR>
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 * @exception PAdESParseException 解析失敗時
	 */
	public boolean generateLTV(final PAdESDocument oDoc, final PAdESGenerateResultImpl oGR)
		throws PAdESParameterException, PAdESParseException {

		// Requires an existing signature and builds the DSS before the timestamp is added.
		return generateCommon(MODE_LTV, oDoc, oGR);
	}

	/**
	 * DTSを追加する。
	 * @param oDoc LTV生成対象のPDFドキュメント（既に署名済のもの）
	 * @param oGR PadESGenerateResultImpl
	 * @return true=DTS追加完了<BR>
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 * @exception PAdESParseException 解析失敗時
	 */
	public boolean attachDTS(final PAdESDocument oDoc, final PAdESGenerateResultImpl oGR)
		throws PAdESParameterException, PAdESParseException {
		
		
		// A timestamp is added even when the document has no signature, because this mode skips
		// the isSigned check.
		return generateCommon(MODE_DTS, oDoc, oGR);
			
	}

	@Override
	void toStringSub(StringBuilder oBuf) {
	}

	/**
	 * LTV生成・DTS追加処理共通部分
	 * @param nMode MODE_LTV or MODE_DTS<BR>
	 * @param oDoc LTV生成対象のPDFドキュメント（既に署名済のもの）
	 * @param oGR PadESGenerateResultImpl
	 * @return true=LTV生成・DTS追加完了<BR>
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 * @exception PAdESParseException 解析失敗時
	 */
	private boolean generateCommon(final int nMode, final PAdESDocument oDoc, final PAdESGenerateResultImpl oGR)
		throws PAdESParameterException, PAdESParseException {
		
		// 入力パラメータチェック
		if ((oDoc == null) || (oGR == null)) {
			// Bad arguments are thrown to the caller rather than recorded in oGR; the exception is
			// logged as SEVERE first.
			PAdESParameterException e = new PAdESParameterException(ERRMSG_01);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		// 返却値デフォルト設定
		boolean fResult = false;
		
		// LTV生成の場合は処理追加
		switch (nMode){
		// Nothing to prepare: control falls through to addDTS directly.
		case MODE_DTS:
			
			break;
		default:		//  MODE_LTV:
			// まずは対象文書の署名の有無を確認する。
			if (oDoc.isSigned() == false){

				// LTV対象の署名が無い場合は失敗
				setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_SIGNATURE_NOT_EXIST, "PAdES-LTV生成(対象文書に署名/DTSの存在確認)");
				// Reason code REASON_FAIL_SIGNATURE_NOT_EXIST is recorded in oGR, and no DSS or timestamp is attempted.
				return false;
			}

			// 対象文書の署名の延長有効性判定を行う。
			ArrayList<AbstractPAdESSignature> vExtOK = PAdESExtensionJudgement.judge(oDoc, getConfig(), getCurrentDate(), oGR);

			// A null list from judge ends processing here, without any further update of oGR in
			// this method.
			if (vExtOK == null){
				return false;
			}

			// 対象文書のDSS辞書を生成する。
			addDSS(oDoc, vExtOK, oGR);
	
			// The status read back from oGR decides whether to continue; STATUS_FAILURE stops processing
			// before any timestamp is requested.
			if (oGR.getStatus() == PAdESGenerateResult.STATUS_FAILURE){
				return false;
			}
	
			break;
		}		

		// DTSを生成・追加する。
		byte[] bPAdESLTV = addDTS(oDoc, oGR);

		// A null return means one of the DTS stages has already recorded its failure in oGR.
		if (bPAdESLTV == null){
			return false;
		}

		// 生成結果をPAdESGenerateResultImplに設定する。
		oGR.setEncodedData(bPAdESLTV);
		// The encoded PDF bytes are set in oGR only on this success path.
		fResult = true;
		
		return fResult;
	}


	/**
	 * DTSを生成し、対象文書に追加する。
	 * @param oTargetPDF ターゲットPDFドキュメント<BR>
	 * @param oGR PAdESGenerateResultImpl<BR>
	 * @return LTV生成済みのバイト配列。失敗時はnull<BR>
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 */
	private byte[] addDTS(final PAdESDocument oTargetPDF, final PAdESGenerateResultImpl oGR) 
		throws PAdESParameterException {
		
		// Only PAdESParseException is caught here and mapped to reason REASON_FAIL_UNSUPPORTED_DATA; PAdESParameterException,
		// such as an unsupported hash id, propagates to the caller.
		try{
			// DTSを格納するContents領域のデフォルトサイズ
			int nAllocatedContentsSize = PAdESConfiguration.DEFAULT_CONTENTS_BYTE_SIZE;

			// 設定値で上書きする
			nAllocatedContentsSize = getConfig().getContentsEntrySize();
			
			PAdESDTSGenerator oDTSGen = null;
	
			byte[] bTST = null;			// ＤＴＳトークン
			PAdESDTSVerifyResultImpl oDVR = null;
	
			// Only the TSA configuration at index 0 is used; its hash id selects the digest in
			// generateTSTargetHash.
			PAdESTSAConfiguration oTSAConfig = getConfig().getTSAConfiguration(0);
			int nTSHashAlgo = oTSAConfig.getHashAlgorithmForTSToken();
			
			// The generator keeps the document and the reserved size across both passes of the
			// loop below.
			oDTSGen = new PAdESDTSGenerator(oTargetPDF, nAllocatedContentsSize);

			//
			// 下記のループは最大2回試行するために設けています
			// 
			// ＤＴＳ領域サイズを十分に確保していた場合には、1回目の試行で成功します
			// 領域が不足した場合には、拡張した領域サイズで2回目の試行を行います
			// 2回目でも不足した場合には、以降のリトライは行いません
			//
			boolean fOK = false;
			byte[] bDTSTargetData = null;

			logFiner("DTS署名辞書/署名フィールド辞書作成");

			// The returned bytes are the placeholder document data that the timestamp covers; null
			// means reason REASON_FAIL_GENERATE_OBJECT_FOR_DTS was recorded.
			bDTSTargetData = addDTSPre(oDTSGen, oGR);

			// 空枠づくりができなければ計算しても意味がないのでループしない
			for ( int i = 0; i < 2 && bDTSTargetData != null; i++ ) {
		
				// The hash is recomputed on each pass because enlarging the Contents area changes
				// the covered bytes.
				byte[] bHashedMsg = generateTSTargetHash(nTSHashAlgo, bDTSTargetData);
		
				// ＤＴＳになるＴＳトークンの取得
				logFiner("DTS(TimeStampToken)取得");
				
				bTST = getTimeStampToken(oTSAConfig, bHashedMsg, oGR);
			
				if ( bTST == null )
					break;			// うまく取得できていなければ続けても意味がない
		
				logFiner("DTS(TimeStampToken)検証");
		
				// ＴＳトークンの検証をする
				oDVR = verifyTimeStampToken(bTST, bHashedMsg, oGR);

				// 検証できなかった場合は中止
		 		if (oDVR == null || oDVR.getResult() == VerifyResult.FAILURE )
		 		{
					// A missing verification result, or result code VerifyResult.FAILURE, ends the loop;
					// verifyTimeStampToken has already recorded reason REASON_FAIL_VERIFY_DTS, and any partial oDVR is
					// still stored below.
					break;
				}
			
				// ＴＳ検証情報（証明書）の更新
				logFiner("DTS(TimeStampToken)の検証情報(証明書)更新");

				// The token is rebuilt with the certificates collected during verification, so its
				// size can grow past the size that was requested.
				bTST = updateTSValidationData(bTST, oDVR, oGR);

				if ( bTST == null ) {
					break;
				}

				// The token must be strictly shorter than the reservation: with 6144 reserved, a
				// 5000-byte token fits, while a 6144-byte one does not.
				if ( bTST.length < nAllocatedContentsSize ) {
			
					fOK = true;
		
					break;
				}

				//
				// コンテンツエントリの領域不足対応
				//
				// 1回目の確保サイズで領域が不足していた場合には、確保領域サイズを拡張して
				// リトライする｡
				// このリトライは設定でリトライが有効な場合のみ実行する｡
				//
				if ( i == 0 && getConfig().isEnableRetrySigning() )
				{	// 1回目の領域サイズが不足であった場合
					// The result is flagged as retried before the second pass.
					oGR.setRetrySigning(true);

					// For example, a 7001-byte token gives 7001 × 1.5 = 10501.5, truncated to
					// 10501, then rounded up to 10502.
					nAllocatedContentsSize = expandAllocateContentsSize(bTST.length);

					// The generator returns the new covered bytes for the larger area, so the next
					// pass hashes them and requests a fresh token.
					bDTSTargetData = oDTSGen.expandContentsSize(nAllocatedContentsSize);

					logFiner("DTS格納用に確保したContents領域不足のため、領域長を増やしてリトライ");
				} 
				else
				{	// リトライが無効か、または2回目の処理でも領域不足の場合
					// This calls the utility directly instead of the local setupFailure, so reason
					// REASON_FAIL_DTS_EXCEEDED_CONTENTS_SIZE is recorded without the log() summary; only a finer log follows.
					PAdESGenerateCoreUtil.setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_DTS_EXCEEDED_CONTENTS_SIZE);
					logFiner("DTS格納用に確保したContents領域不足かつリトライ無効のため処理失敗");
					break;
				}
			}

			// 失敗時は検証結果のみ設定して終了する
			if (!fOK)
			{
				// Even on failure, the last verification result is exposed when one exists.
				if (oDVR != null)
				{
					oGR.setPAdESDTSVerifyResult(oDVR);
				}
				return null;
			}

			// 署名辞書のオブジェクト番号・世代番号をDVRに設定する
			oDVR.setObjectNumber(oDTSGen.getObjectNumberOfSignatureDictionary());

			oDVR.setGenerationNumber(oDTSGen.getGenerationNumberOfSignatureDictionary());
			
			// Contentsに0x00パディング付きで格納されるバイト配列のハッシュをDVRに設定する
			byte[] bTSTwithZeroPad = new byte[oDTSGen.getAllocatedContentsSize()];
			Arrays.fill(bTSTwithZeroPad, (byte)0x00);
			System.arraycopy(bTST, 0, bTSTwithZeroPad, 0, bTST.length);
			oDVR.setSHA1HashBase16(PAdESParseUtil.bytesToHexString(Hash.generateSHA1(bTSTwithZeroPad), ""));

			// DTS検証結果を設定する
			oGR.setPAdESDTSVerifyResult(oDVR);

			logFiner("DTS(TimeStampToken)をContents領域に格納");
			// Writes the final token into the reserved area and returns the complete document
			// bytes.
			return oDTSGen.addSignPost(bTST);
		}
		catch(PAdESParseException e){
			// 解析失敗時は失敗として処理する
			setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_UNSUPPORTED_DATA, "PAdES-LTV生成(データ形式サポート確認)");
			// The parse failure is recorded as reason REASON_FAIL_UNSUPPORTED_DATA and the caller sees null.
			return null;
		}
	}
	
	/**
	 * DTS追加準備(ダミー署名辞書作成/署名フィールド作成)を行う
	 * @param oDTSGen PAdESDTSGenerator
	 * @param oGR PAdESGenerateResultImpl
	 * @return 成功時はContentsフィールド分を確保したダミーバイト配列
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 */
	private byte[] addDTSPre(final PAdESDTSGenerator oDTSGen, final PAdESGenerateResultImpl oGR)
		throws PAdESParameterException {
		
		try{
			// Any exception while creating the placeholder dictionary and field becomes reason REASON_FAIL_GENERATE_OBJECT_FOR_DTS.
			return oDTSGen.addSignPre();
		}
		catch(Exception e){
			PAdESLogManager.getLogger().log(Level.WARNING, "PAdES-LTV生成(DTSダミー署名)で例外発生",
					new Object[] {e, e.getCause()});

			setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_GENERATE_OBJECT_FOR_DTS, "PAdES-LTV生成/DTS追加(DTS用署名オブジェクトの生成)");
			return null;
		}
	}
	
	/**
	 * DTS用のTimeStampTokenを取得する
	 * 
	 */
	private byte[] getTimeStampToken(PAdESTSAConfiguration oTSAConfig, byte[] bHashedMessage, PAdESGenerateResultImpl oGR)
			throws PAdESParameterException {

		try {
			// A new client is used for each request, and init must run before getTimeStampToken.
			PAdESTSAClient oClient = new PAdESTSAClient();
			oClient.init(oTSAConfig, bHashedMessage);
			return oClient.getTimeStampToken();
		} catch (PAdESException e) {
			PAdESLogManager.getLogger().log(Level.WARNING,
					"PAdES-LTV生成(DTS取得)で例外発生", new Object[] { e, e.getCause() });
			setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_ACQUIRE_DTS,
					"PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの取得)");
			// A TSA communication or response failure is recorded as reason REASON_FAIL_ACQUIRE_DTS.
			return null;
		}
	}

	/**
	 * TimeStampToken検証<BR>
	 * @param bTimeStampToken TimeStampToken<BR>
	 * @param bHashedMessage TimeStamp対象のHash済メッセージ<BR>
	 * @param oGR PAdESGenerateResultImpl<BR>
	 * @return TimeStampToken検証結果<BR>
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 */
	private PAdESDTSVerifyResultImpl verifyTimeStampToken(final byte[] bTimeStampToken, final byte[] bHashedMessage,
			final PAdESGenerateResultImpl oGR) throws PAdESParameterException {

		PAdESDTSVerifyResultImpl oDVR = null;

		// 検証時に発生した例外
		PAdESException exTSVerify = null;

		try {
			//
			// 設定よりトラストアンカー、TSAの証明書、TSA用の証明書失効リスト(CRL)を読み込む
			//
			PAdESCertsCrlsFileReader oCCReader = new PAdESCertsCrlsFileReader(
					getConfig());
			// Trust anchors from the configuration anchor the chain check for the TSA certificate.
			Collection oTPCollection = oCCReader
					.readTrustAnchorCertsByX509Object();
			Collection oTSACertCollection = oCCReader
					.readTSACertsByX509Object();
			CRLManager oCRLMngForTSA = PAdESCRLManager
					.getInstanceForTSA(getConfig());
			// TSA certificates and cached TSA CRLs are combined into a single collection for the
			// verifier.
			Collection oTSACollection = new ArrayList<>();
			oTSACollection.addAll(oTSACertCollection);
			oTSACollection.addAll(oCRLMngForTSA.getCacheCRLs());

			//
			// 現在日時
			//
			Calendar oCurrentDate = getCurrentDate();

			// false is passed as the verifier's internal-timestamp flag for this token.
			boolean fInternalTS = false;

			//
			// 検証する
			//
			oDVR = (PAdESDTSVerifyResultImpl) PAdESTimeStampTokenVerifier
					.verify(bTimeStampToken, bHashedMessage, oTPCollection,
							oCurrentDate, fInternalTS, getConfig(),
							oTSACollection);
		} catch (PAdESException e) {
			exTSVerify = e;
		}
		// なにか問題があると判定したら
		if (exTSVerify != null || oDVR.getResult() == VerifyResult.FAILURE) {
			// Both an exception and result code VerifyResult.FAILURE record reason REASON_FAIL_VERIFY_DTS, but the method still
			// returns oDVR, which is null after an exception.
			setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_VERIFY_DTS,
					"PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの検証)");
		}
		return oDVR;
	}

	/**
	 * TimeStampToken検証結果に含まれる証明書でTimeStampTokenの検証情報を更新する<BR>
	 * 
	 * @param bTimeStampToken
	 *            TimeStampToken
	 * @param oDVR
	 *            TimeStampToken検証結果
	 * @param oGR
	 *            PadESGenerateResultImpl
	 * 
	 * @return 更新したTimeStampToken。失敗時はnull<BR>
	 * @exception PAdESParameterException 入力パラメータ不正<BR>
	 */
	private byte[] updateTSValidationData(byte[] bTimeStampToken,
			PAdESDTSVerifyResultImpl oDVR, PAdESGenerateResultImpl oGR)
			throws PAdESParameterException {

		try {
			// The certificates held by the verification result are copied in index order into the
			// Vector passed to updateCerts.
			Vector<Certificate> vCerts = new Vector<Certificate>();

			int nSize = oDVR.countCertificate();

			for (int i = 0; i < nSize; i++) {
				vCerts.add(oDVR.getCertificate(i));
			}

			return PAdESTimeStampValidationDataUpdator.updateCerts(
					bTimeStampToken, vCerts);
		} 
		catch (Exception e) {

			PAdESLogManager.getLogger().log(Level.WARNING,
					"PAdES-LTV生成(DTS検証情報更新)で例外発生",
					new Object[] { e, e.getCause() });
			
			// Any exception while rewriting the token records reason REASON_FAIL_UPDATE_DTS, and null tells addDTS to
			// stop.
			setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_UPDATE_DTS, "PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの検証情報更新)");
			return null;
		}
	}

	/**
	 * DSSを付与する<BR>
	 * 
	 * @param oDoc
	 *            PAdESDocument<BR>
	 * @param vExtOK
	 *            延長有効と判定された署名/DTS<BR>
	 * @param oGR
	 *            PAdESGenerateResultImpl<BR>
	 * @return true=付与成功<BR>
	 * @exception PAdESParameterException
	 *                入力パラメータ不正<BR>
	 */
	private boolean addDSS(final PAdESDocument oDoc,
			ArrayList<AbstractPAdESSignature> vExtOK, PAdESGenerateResultImpl oGR)
			throws PAdESParameterException {

		// 返却値デフォルト設定
		boolean fResult = false;

		// The lists are filled in parallel, so index i of vSigs matches index i of vCVRs, and the
		// same holds for vDTSs and vDVRs.
		ArrayList<PAdESSignature> vSigs = new ArrayList<PAdESSignature>();
		ArrayList<PAdESCAdESVerifyResult> vCVRs = new ArrayList<PAdESCAdESVerifyResult>();
		ArrayList<PAdESDTS> vDTSs = new ArrayList<PAdESDTS>();
		ArrayList<PAdESDTSVerifyResult> vDVRs = new ArrayList<PAdESDTSVerifyResult>();

		try {
			//
			// 署名とDTSに振り分ける
			//
			int nSize = vExtOK.size();
			AbstractPAdESSignature oTemp = null;
			for (int i = 0; i < nSize; i++) {
				oTemp = vExtOK.get(i);

				// Any entry that is not a PAdESSignature is cast to PAdESDTS; a failing cast is
				// caught below as reason REASON_FAIL_GENERATE_DSS_VRI.
				if (oTemp instanceof PAdESSignature) {
					PAdESSignature oSig = (PAdESSignature) oTemp;
					vSigs.add(oSig);
					vCVRs.add(oSig.getVerifyResult());
				} else {
					PAdESDTS oDTS = (PAdESDTS) oTemp;
					vDTSs.add(oDTS);
					vDVRs.add(oDTS.getVerifyResult());
				}
			}

			//
			// 配列に変換する
			//
			PAdESSignature[] oSigs = new PAdESSignature[vSigs.size()];
			PAdESCAdESVerifyResult[] oCVRs = new PAdESCAdESVerifyResult[vCVRs
					.size()];
			oSigs = vSigs.toArray(oSigs);
			oCVRs = vCVRs.toArray(oCVRs);

			PAdESDTS[] oDTSs = new PAdESDTS[vDTSs.size()];
			PAdESDTSVerifyResult[] oDVRs = new PAdESDTSVerifyResult[vDVRs
					.size()];
			oDTSs = vDTSs.toArray(oDTSs);
			// The sized arrays keep their order, so each signature or DTS stays paired with its
			// verification result for PAdESDSSGenerator.generate.
			oDVRs = vDVRs.toArray(oDVRs);

			//
			// DSSを生成する
			//
			PAdESDSSGenerator.generate(oDoc, oSigs, oCVRs, oDTSs, oDVRs);

			fResult = true;

		}
		catch (Throwable e) {
			// Throwable is caught, so errors as well as exceptions while building the DSS/VRI
			// become reason REASON_FAIL_GENERATE_DSS_VRI.
			PAdESLogManager.getLogger().log(Level.WARNING,
					"PAdES-LTV生成(DSS/VRI生成)で例外発生",
					new Object[] { e, e.getCause() });
			setupFailure(oGR, PAdESGenerateResult.REASON_FAIL_GENERATE_DSS_VRI,
					"PAdES-LTV生成(DSS/VRIオブジェクトの作成)");

		}
		return fResult;
	}
	

	/**
	 * Contents領域長を拡大する(偶数に揃える)
	 */
	private int expandAllocateContentsSize(int nOrgLength){
		// The cast truncates the fractional part before the length is rounded up to an even
		// number.
		int nLen = (int)(nOrgLength * EXPAND_SIZE);
		if (nLen % 2 == 1){
			nLen++;
		}

		return nLen;
	}

	/**
	 * TS対象メッセージをHash化する<BR>
	 * @param nPAdESHashAlgoID PAdES定数<BR>
 	 * @param bTarget TS対象データ<BR>
	 * @return Hash値<BR>
	 * @exception PAdESParameterException 未サポートのHashAlgorithm
	 * 
	 */
	private byte[] generateTSTargetHash(int nPAdESHashAlgoID, final byte[] bTarget)
		throws PAdESParameterException {

		// Ids 1 to 4 select SHA-1, SHA-256, SHA-384 and SHA-512; any other id is logged as SEVERE
		// and thrown.
		switch (nPAdESHashAlgoID) {
		case PAdESTSAConfiguration.HASH_ALGORITHM_SHA1:
			return Hash.generateSHA1(bTarget);
		case PAdESTSAConfiguration.HASH_ALGORITHM_SHA256:
			return Hash.generateSHA256(bTarget);
		case PAdESTSAConfiguration.HASH_ALGORITHM_SHA384:
			return Hash.generateSHA384(bTarget);
		case PAdESTSAConfiguration.HASH_ALGORITHM_SHA512:
			return Hash.generateSHA512(bTarget);
		default:
			PAdESParameterException e = new PAdESParameterException(ERRMSG_02);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, e);
			throw e;
		}
	}

	/**
	 * 失敗時の設定を行う<BR>
	 * 生成結果への理由コード設定とログ出力を行う<BR>
	 * 
	 * @param oGR
	 *            PadESGenerateResultImpl<BR>
	 * @param nReason
	 *            理由コード<BR>
	 * @param sFuncNameForLog
	 *            ログ出力用の実行処理名<BR>
	 * @exception PAdESParameterException
	 *                入力パラメータ不正<BR>
	 */
	private void setupFailure(final PAdESGenerateResultImpl oGR,
			final int nReason, final String sFuncNameForLog)
			throws PAdESParameterException {

		// The reason is recorded first, so that log() reads back the updated status and failure
		// reason.
		PAdESGenerateCoreUtil.setupFailure(oGR, nReason);
		log(sFuncNameForLog, oGR.getStatus(), oGR.getFailureReason());
	}
}
