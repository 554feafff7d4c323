/*
 * Extends a signature and its counter-signatures to XAdES-T by adding a signature timestamp.
 * generateIndividual checks its inputs and configuration, runs extendSignatureToEST on the main
 * signature, and then walks every counter-signature result tree through
 * extendCounterSignatureToEST, which recurses into child results. extendSignatureToEST picks an
 * action from the verified XAdES form: generateSTS builds a new token, updateSTSForCertificate
 * handles the listed forms, and other forms only record a status. generateSTS hashes the
 * canonicalized SignatureValue once for each configured TSA and hands the hash to generateTSToken.
 * The judge methods reduce the signature status, the verify status and the counter-signature
 * counts to an overall status of 0, 1 or 2.
 */
package jp.co.lorlalin.security.xades.generate.core;

import java.util.logging.Level;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESTSAConfiguration;
import jp.co.lorlalin.security.xades.generate.XAdESGenerateException;
import jp.co.lorlalin.security.xades.result.CounterSignatureGenerateResultImpl;
import jp.co.lorlalin.security.xades.result.GenerateResultImpl;
import jp.co.lorlalin.security.xades.result.SignatureGenerateResult;
import jp.co.lorlalin.security.xades.result.SignatureGenerateResultImpl;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.util.Hash;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignatureList;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.xml.security.AlgorithmException;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;

/** XAdES-Tの生成処理を実行します。
 */
public final class XAdESTGenerator extends AbstractGenerator {
	/** MY FORM. */
	private static final String MY_MODE = "XAdES-T";
	/** ログメッセージ: T-001. */
	private static final String LOG_MSG_T001 = "ハッシュアルゴリズムIDが不正です";

	/** TRANSFORM for 正規化（SignatureValueをハッシュ用に正規化）. */
	private static final String TRANS_C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	/** XAdESの形態を戻します。
	 * @return XAdES形態 (XAdES Type) [例]"XAdES-T"
	 */
	public String getGenerateMode() {
		// The value is a constant, so every instance reports the same form.
		return MY_MODE;
	}

	 /** 生成したTSTokenを処理対象のXMLに追加します。
	 * @param oXAdESSignature 処理対象のXMLのSignatureオブジェクト
	 * @param bTSToken 生成したTimeStampToken
	 * @exception XAdESParameterException 不正なパラメータを受け取った
	 *                                   (invalid parameter)
	 * @exception XAdESCallingSequenceException 前処理が未実行
	 *                                          (not executing preprocessing)
	 */
	protected String addTSTokenToXAdESSignature(IAbstractXAdESSignature oXAdESSignature, byte[] bTSToken)
		throws XAdESParameterException, XAdESCallingSequenceException {

		// Both parameters are checked before the signature is touched, so a bad token never
		// reaches addSignatureTimeStamp.
		checkParamXAdESSignature(oXAdESSignature);
		checkParamTSToken(bTSToken);

		// The string that addSignatureTimeStamp returns is passed straight back to the caller.
		return oXAdESSignature.addSignatureTimeStamp(bTSToken);
	}

	 /** TSTokenの検証結果をSignatureの検証結果へ追加します。
	 * @param oSigVerifyRes Signatureの検証結果
	 * @param oTSTokenVerifyRes TimeStampTokenの検証結果
	 * @exception XAdESParameterException 不正なパラメータを受け取った
	 *                                   (invalid parameter)
	 */
	protected void addTSTokenVerifyResultToSignatureVerifyResult(SignatureVerifyResultImpl oSigVerifyRes
		, TimeStampTokenVerifyResultImpl oTSTokenVerifyRes) throws XAdESParameterException {

		checkParamSignatureVerifyResult(oSigVerifyRes);
		checkParamTimeStampTokenVerifyResult(oTSTokenVerifyRes);

		// The result is appended only after both checks pass.
		oSigVerifyRes.addSTSVerifyResult(oTSTokenVerifyRes);
	}

	/** XAdESの生成を行います。
	 * @param nCounterSigExtMode 対抗署名を処理するかどうか
	 * @param oXAdESSignature 生成対象のXAdES
	 * @param oGenerateResult 生成結果が格納されるオブジェクト
	 * @exception XAdESParameterException 入力パラメータが不正
	 *                                   (invalid input parameter)
	 * @exception XAdESCallingSequenceException 前処理が未実行
	 *                                          (not executing preprocessing)
	 * @exception XAdESGenerateException 生成に失敗
	 *                                  (generation was failed)
	 */
	protected void generateIndividual(int nCounterSigExtMode, XAdESSignature oXAdESSignature
											, GenerateResultImpl oGenerateResult)
		throws XAdESParameterException, XAdESCallingSequenceException, XAdESGenerateException {

		SignatureGenerateResultImpl oSigGenRes = null;
		CounterSignatureGenerateResultImpl oCSGenRes = null;

		// Parameters are checked first and the configuration sequence second, so invalid input is
		// reported before a missing configuration.
		checkParamCounterSignatureMode(nCounterSigExtMode);
		checkParamGenerateResult(oGenerateResult);

		checkSequenceXAdESConfiguration();

		// The cast requires the stored result to be a SignatureGenerateResultImpl; any other type
		// throws ClassCastException.
		oSigGenRes = (SignatureGenerateResultImpl)oGenerateResult.getSignatureGenerateResult();
		checkParamSignatureGenerateResult(oSigGenRes);

		boolean fResult = true;

		//署名全体を処理する（タイプ0：署名）
		 int nSigType = TYPE_SIGNATURE;
		// If the main signature is not extended, the method returns here and no counter-signature
		// is processed, whatever the mode.
		fResult = extendSignatureToEST(nSigType, oXAdESSignature, oSigGenRes);
		if (fResult == false) {
			return;
		}

		//全対抗署名を処理する（タイプ1：対抗署名）
		int nCounterSig = oGenerateResult.countCounterSignatureGenerateResult();
		// Type 1 changes how form 10 is handled in extendSignatureToEST: it records failure reason
		// 7 instead of setting status 4.
		nSigType = TYPE_COUNTER_SIGNATURE;
		for (int i = 0; i < nCounterSig; i++) {
			oCSGenRes = (CounterSignatureGenerateResultImpl)oGenerateResult.getCounterSignatureGenerateResult(i);

			// The top-level signature is passed each time, because the counter-signature is looked
			// up by the result's id in that signature's counter-signature list.
			fResult = extendCounterSignatureToEST(nSigType, nCounterSigExtMode, oXAdESSignature, oCSGenRes);
			// With mode 1 the first failure stops the loop; any other mode goes on to the
			// remaining counter-signatures.
			if (fResult == false && nCounterSigExtMode == CS_ALL){
				return;
			}
		}
	}

	/** 生成したTSTokenが処理を失敗した際の理由を返します。
	 * @return 処理を失敗した際の理由
	 */
	protected int getTSTokenFailureReason() {
		return SignatureGenerateResult.REASON_FAIL_GET_STS;
	}

	/** TSTokenの検証が処理を失敗した際の理由を返します。
	 * @return 処理を失敗した際の理由
	 */
	protected int getTSTokenVerifyFailureReason() {
		return SignatureGenerateResult.REASON_FAIL_VERIFY_TOKEN_BY_STS;
	}

	/** 総合的な生成結果を判定します。
	 * @return 総合的な生成結果
	 */
	protected int judgeAllGenerateResultWithCS(int nSigGenRes, int nAllVerifyStatus, int nSuccessCount
												, int nFailureCount, int nUnExecutionCount
												, boolean fCSModeAll) {
		// Stays 2 when no branch below matches.
		int nAllGenerateStatus = RESULT_WARNING;

		//署名の生成・検証が正常で、失敗・未処理の対抗署名がない場合
		if (nSigGenRes == GEN_STATUS_SUCCESS
			&& nAllVerifyStatus == VRY_STATUS_SUCCESS
			&& nFailureCount == 0 && nUnExecutionCount == 0) {
			nAllGenerateStatus = RESULT_SUCCESS;

		} else if (nSigGenRes == GEN_STATUS_UNEXECUTION
			&& nAllVerifyStatus == VRY_STATUS_MOD) {
			nAllGenerateStatus = RESULT_FAILURE;

		//指定された対抗署名を全て処理する場合
		} else {
			// fCSModeAll picks the stricter rule, which also counts failed counter-signatures.
			if (fCSModeAll) {
				nAllGenerateStatus = judgeAllGenerateResultWithCSByAll(nSigGenRes, nAllVerifyStatus, nSuccessCount
																		, nFailureCount, nUnExecutionCount);
			//処理できる対抗署名のみ処理する場合
			} else {
				nAllGenerateStatus = judgeAllGenerateResultWithCSByPossible(nSigGenRes, nAllVerifyStatus, nSuccessCount
																			, nFailureCount, nUnExecutionCount);
			}
		}

		return nAllGenerateStatus;
	}

	/** 対抗署名を全て処理する場合の総合的な生成結果を判定します。
	 * <p>
	 * 署名の生成結果が3、または失敗した対抗署名がある場合は1、<br>
	 * それ以外の場合は2とします。<br>
	 * </p>
	 */
	private int judgeAllGenerateResultWithCSByAll(int nSigGenRes, int nAllVerifyResultStatus, int nSuccessCount
												, int nFailureCount, int nUnExecutionCount) {
		// nSuccessCount and nUnExecutionCount are only logged and never change the outcome.
		int nAllGenerateStatus = RESULT_WARNING;

		printParamFinerLog(nSigGenRes, nAllVerifyResultStatus, nSuccessCount, nFailureCount, nUnExecutionCount);

		// Example: signature status 0, verify status 0 and one failure skip both branches in the
		// caller and reach this method, which returns 1 because nFailureCount is not 0.
		if (nSigGenRes == GEN_STATUS_FAILURE) {
			nAllGenerateStatus = RESULT_FAILURE;
		} else if (nFailureCount != 0) {
			nAllGenerateStatus = RESULT_FAILURE;
		}

		return nAllGenerateStatus;
	}

	/** 処理できる対抗署名のみ処理する場合の総合的な生成結果を判定します。
	 * <p>
	 * 署名の生成結果が3かつ検証結果が1の場合は1、<br>
	 * それ以外の場合は2とします。<br>
	 * </p>
	 */
	private int judgeAllGenerateResultWithCSByPossible(int nSigGenRes, int nAllVerifyResultStatus, int nSuccessCount
													, int nFailureCount, int nUnExecutionCount) {
		int nAllGenerateStatus = RESULT_WARNING;

		printParamFinerLog(nSigGenRes, nAllVerifyResultStatus, nSuccessCount, nFailureCount, nUnExecutionCount);

		// Failure counts are ignored here, so the same input as the example above returns 2 unless
		// the signature status is 3 and the verify status is 1.
		if (nSigGenRes == GEN_STATUS_FAILURE
			&& nAllVerifyResultStatus == VRY_STATUS_MOD) {
			nAllGenerateStatus = RESULT_FAILURE;
		}

		return nAllGenerateStatus;
	}

	/**
	 * 指定されたハッシュアルゴリズムでハッシュ値を生成します。
	 * @param  nHashAlgorithm ハッシュアルゴリズムID（1:SHA-1, 2:SHA-256, 4:SHA-512, その他:SHA-384）
	 * @param  bTargetData 対象データ
	 * @return ハッシュ値
	 */
	private byte[] createHash(int nHashAlgorithm, byte[] bTargetData) {
		byte[] bHashValue = null;
		// Every id other than 1, 2 and 4 falls to SHA-384, including 3 and out-of-range values, so
		// no id is rejected here.
		switch(nHashAlgorithm) {
		case XAdESTSAConfiguration.HASH_ALGORITHM_SHA1:
			bHashValue = Hash.generateSHA1(bTargetData);
			break;

		case XAdESTSAConfiguration.HASH_ALGORITHM_SHA256:
			bHashValue = Hash.generateSHA256(bTargetData);
			break;

		case XAdESTSAConfiguration.HASH_ALGORITHM_SHA512:
			bHashValue = Hash.generateSHA512(bTargetData);
			break;

		default:
			bHashValue = Hash.generateSHA384(bTargetData);
			break;
		}
		return bHashValue;
	}

	/**
	 * 対抗署名のXAdES-Tを生成します。
	 *
	 * @param nType 署名のタイプ
	 * @param nCounterSigExtMode 対抗署名を処理するかどうか
	 * @param oXAdESSignature XAdES生成対象の署名または対抗署名のXML
	 * @param oSigGenRes 署名の生成結果
	 * @return XAdES-T生成の可否
	 * @exception XAdESParameterException 入力パラメータが不正
	 * @exception XAdESCallingSequenceException 前処理が未実行
	 */
	private boolean extendCounterSignatureToEST(int nType, int nCounterSigExtMode
													, IAbstractXAdESSignature oXAdESSignature
													, SignatureGenerateResult oSigGenRes)
		throws XAdESParameterException, XAdESCallingSequenceException {

		boolean fResult = true;
		SignatureGenerateResultImpl oSigGenResImpl = null;
		CounterSignatureGenerateResultImpl oCSSigGenRes = null;

		//対抗署名リストを取得する
		XAdESCounterSignatureList oCounterSigList = oXAdESSignature.getCounterSignatureList();

		//対抗署名が存在する場合
		if (null != oCounterSigList) {

			//生成結果のIDに対応する対抗署名を処理する
			oSigGenResImpl = (SignatureGenerateResultImpl)oSigGenRes;

			XAdESCounterSignature oCounterSig = null;

			// The counter-signature found here becomes the parent that the recursive calls below
			// search for their children.
			oCounterSig = oCounterSigList.getXAdESCounterSignature(oSigGenResImpl.getId());

			// When mode is not 1, a failure here does not stop the children from being processed.
			fResult = extendSignatureToEST(nType, oCounterSig, oSigGenResImpl);
			if (fResult == false && nCounterSigExtMode == CS_ALL) {
				return fResult;
			}

			//子要素がある場合はさらに下位へと処理を繰り返す
			CounterSignatureGenerateResultImpl oCSChildSigGenRes = null;
			// The same object is cast again, so callers must pass a
			// CounterSignatureGenerateResultImpl even though the parameter type is wider.
			oCSSigGenRes = (CounterSignatureGenerateResultImpl)oSigGenRes;

			int nChild = oCSSigGenRes.countChildCounterSignatureGenerateResult();
			// Children are handled depth-first; without mode 1 the return value is that of the
			// last call made, so an earlier failure can be hidden.
			for (int i=0; i<nChild; i++) {
				oCSChildSigGenRes = (CounterSignatureGenerateResultImpl)oCSSigGenRes.getChildCounterSignatureGenerateResult(i);

				fResult = extendCounterSignatureToEST(nType, nCounterSigExtMode, oCounterSig, oCSChildSigGenRes);
				if (fResult == false && nCounterSigExtMode == CS_ALL) {
					return fResult;
				}
			}
		}

		return fResult;
	}

	/**
	 * 署名のXAdES-Tを生成します。
	 *
	 * @param nType 署名のタイプ
	 * @param oXAdESSignature XAdES生成対象の署名または対抗署名のXML
	 * @param oSigGenRes 署名の生成結果
	 * @return XAdES-T生成の可否
	 * @exception XAdESParameterException 入力パラメータが不正
	 * @exception XAdESCallingSequenceException 前処理が未実行
	 */
	private boolean extendSignatureToEST(int nType
												, IAbstractXAdESSignature oXAdESSignature
												, SignatureGenerateResultImpl oSigGenRes)
		throws XAdESParameterException, XAdESCallingSequenceException {

		SignatureVerifyResult oSigVerifyRes = oSigGenRes.getSignatureVerifyResult();
		// Checked before its status is read, so the switch below never sees an invalid verify
		// result.
		checkParamSignatureVerifyResult(oSigVerifyRes);

		//初期化として無条件に失敗とする
		boolean fResult = false;

		//検証失敗の場合は生成結果にエラーを設定する
		if (oSigVerifyRes.getStatus() == SignatureVerifyResult.STATUS_FAILURE) {
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_VERIFY_SIGNATURE);
			return fResult;
		}

		//XAdES形態に応じて処理を分ける
		int nForm = oSigVerifyRes.getXAdESForm();
		// Forms 1 and 2 get a new timestamp and forms 3, 4 and 9 are updated; for form 10 and for
		// unknown forms fResult stays false.
		switch (nForm) {
			case SignatureVerifyResult.FORM_ES_BES:
			case SignatureVerifyResult.FORM_ES_EPES:
				fResult = generateSTS(oXAdESSignature, oSigGenRes);
				break;

			case SignatureVerifyResult.FORM_ES_T:
			case SignatureVerifyResult.FORM_ES_C:
			case SignatureVerifyResult.FORM_ES_X_LONG:
				fResult = updateSTSForCertificate(oXAdESSignature, oSigGenRes);
				break;

			// Because fResult stays false, a main signature of form 10 also stops
			// generateIndividual before any counter-signature is processed.
			case SignatureVerifyResult.FORM_ES_A:
				if (nType == TYPE_COUNTER_SIGNATURE) {
					setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_COUNTER_SIGNATURE_WITH_ATS);
				} else {
					oSigGenRes.setStatus(GEN_STATUS_UNEXECUTION);
				}
				break;

			//上記以外の形態の場合
			default:
				setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_UNSUPPORTED_SIGNATURE_FORMAT);
				break;
		}
		return fResult;
	}

	/**
	 * TSTを生成します。
	 *
	 * @param oXAdESSignature Signature or CounterSignatureのXMLDocument
	 * @param oSigGenRes 生成結果
	 * @return XAdES-T生成の可否
	 * @exception XAdESParameterException 入力パラメータが不正
	 * @exception XAdESCallingSequenceException 前処理が未実行
	 */
	private boolean generateSTS(IAbstractXAdESSignature oXAdESSignature
								, SignatureGenerateResultImpl oSigGenRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

			boolean fResult = false;

			//設定された全てのTSAのConfigについて処理する
			XAdESTSAConfiguration oTSAConfig = null;
			int nHashAlgorithm = 0;
			byte[] bHash = null;

		try {
			//タイムスタンプを生成する
			XMLSignatureValue oXMLSignatureValue = oXAdESSignature.getSignatureValue();
			checkParamXMLSignatureValue(oXMLSignatureValue);

			// With no TSA configured the loop never runs and false is returned.
			int nTSAConfigCount = getConfig().countTSAConfiguration();
			for (int i = 0; i < nTSAConfigCount; i++) {

				oTSAConfig = getConfig().getTSAConfiguration(i);
				//TSToken用のHashアルゴリズムを取得する
				nHashAlgorithm = oTSAConfig.getHashAlgorithmForTSToken();

				// The canonical encoding is hashed again for each TSA, because each TSA
				// configuration can name its own hash algorithm.
				bHash = createHash(nHashAlgorithm,
						oXMLSignatureValue.getEncoded(TRANS_C14N));

				//TSTを生成させる
				fResult = generateTSToken(bHash, oTSAConfig, oXAdESSignature, oSigGenRes);
			}
			return fResult;
		} catch(AlgorithmException e) {
			getLogger().log(Level.SEVERE, LOG_MSG_T001, e);
			fResult = false;
		}
			return fResult;
	}
}
