/*
 * Produces a signed PDF by embedding a detached CMS/CAdES signature in a reserved Contents area of
 * a document. sign checks its arguments and dispatches on the configured signed-data type. addSign
 * then drives one PAdESEnhancedGenerator through addSignPre, an optional expandContentsSize and
 * addSignPost. The helpers create the CMS signature, then either add a signature timestamp or
 * verify the BES signature, and then merge certificate-path certificates into the signature. Each
 * helper reports failure by recording a reason code in the shared PAdESSignResultImpl and
 * returning null, so callers only test for null and stop.
 */
package jp.co.lorlalin.security.pades.generatecore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.logging.Level;

import jp.co.melco.security.cms.signeddata.SignedData;
import jp.co.melco.security.cms.signeddata.SignedDataConfiguration;
import jp.co.melco.security.cms.signeddata.SignedDataException;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.generate.CAdESGenerator;
import jp.co.lorlalin.security.cades.result.GenerateResults;
import jp.co.lorlalin.security.cades.result.SignerInfoGenerateResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateChoices;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateSet;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.verify.CAdESVerifier;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESConfigurationUtil;
import jp.co.lorlalin.security.pades.config.PAdESSignConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESEnhancedGenerator;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.result.PAdESSignResult;
import jp.co.lorlalin.security.pades.result.PAdESSignResultImpl;

/**
 * PAdES署名生成実行クラス(CAdES/CMS-BES/T)
 */
public final class PAdESSignatureGenerator extends
		AbstractPAdESGeneratorCore {

	/** パラメータ例外のエラーメッセージ */
	private final static String ERRMSG_01 = "署名生成に必要な要素がnullです";
	/** サイン領域が不足の場合、リトライ署名で適用するサイズ拡張倍率 */
	private final static double EXPAND_SIZE = 1.5;

	/**
	 * コンストラクタ
	 * @param oConfig 生成設定情報
	 * @param oCurrentDate 生成処理現在日時
	 * @throws PAdESParameterException パラメータ例外
	 */
	public PAdESSignatureGenerator(PAdESConfiguration oConfig, Calendar oCurrentDate)
			throws PAdESParameterException {
		// Configuration and current date are held by the base class and read back through
		// getConfig().
		super(oConfig, oCurrentDate);
	}

	/**
	 * 処理実行
	 * @param oDoc PDF文書
	 * @param oSR 署名生成結果
	 * @return true:処理完了、false:処理未完了
	 * @throws PAdESParameterException 所定のパラメータ不足などの例外
	 */
	public boolean sign(PAdESDocument oDoc, PAdESSignResultImpl oSR)
		throws PAdESParameterException {

		// Both arguments are required up front because every later step records its outcome in
		// oSR; the exception is logged at SEVERE before it is thrown.
		if (oDoc == null || oSR == null) {
			PAdESParameterException e = new PAdESParameterException(ERRMSG_01);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		// Only SIG_TYPE_ENHANCED (CAdES/CMS-BES, or T when a timestamp is configured) is handled; any other
		// value returns false without touching oSR.
		int nType = getConfig().getSignConfiguration().getSignedDataType();

		boolean fResult = false;
		switch (nType) {
		case PAdESSignConfiguration.SIG_TYPE_ENHANCED:
			// CAdES/CMS-BES 署名
			byte[] bSignedPDF = addSign(oDoc, oSR);
			if (bSignedPDF == null) {
				// addSign has already recorded the failure reason in oSR, so nothing more is set
				// here.
				return false;
			}
			// 生成済PDFの格納
			oSR.setEncodedData(bSignedPDF);
			fResult = true;
			break;
		default:
			// 未サポート
			break;
		}
		return fResult;
	}

	/**
	 * 付加情報出力
	 * @param oBuf 出力先
	 */
	@Override
	void toStringSub(StringBuilder oBuf) {
		// このクラスの追加情報は無し
	}

	/**
	 * PAdESのための署名処理を行う。
	 * 署名格納領域の初期サイズで十分であればそのまま格納し、不足していれば
	 * (リトライ有効時のみ)領域を拡張して1回だけ再署名する。
	 *
	 * @param oTargetPDF 署名対象文書
	 * @param oSR 署名生成結果
	 * @return 署名済み文書(バイナリ情報)、失敗時はnull
	 */
	private byte[] addSign(PAdESDocument oTargetPDF, PAdESSignResultImpl oSR)
			throws PAdESParameterException{
		try {
			/**
			 * 署名バイト配列
			 */
			byte[] bSig = null;
			SignedDataConfiguration cmsConf = PAdESConfigurationUtil
					.convertToCMSConfig(getConfig());
			CAdESConfiguration cadesConf = PAdESConfigurationUtil
					.convertToCAdESConfig(getConfig());
			/**
			 * サイン格納領域のサイズ(リトライ時は拡張後のサイズ)
			 */
			int nAllocatedContentsSize = getConfig().getContentsEntrySize();
			/**
			 * 署名文書生成クラスのジェネレータ
			 */
			PAdESEnhancedGenerator oSigGen = null;
			SignerInfoVerifyResult cadesSVR = null;
			// The generator is built with the initial reserved size and reused across both passes,
			// so a retry resizes this same object rather than creating a new one.
			oSigGen = new PAdESEnhancedGenerator(oTargetPDF,
					nAllocatedContentsSize);
			/**
			 * 生成成功の判定
			 */
			boolean fOK = false;
			/**
			 * 署名対象データ
			 */
			byte[] bSigTargetData = null;

			logFiner("CAdES/CMS用の署名辞書/署名フィールド辞書作成");
			// On failure this returns null after recording reason REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE; the loop below then does
			// nothing, fOK stays false and addSign returns null.
			bSigTargetData = addSignPre(oSigGen, oSR);

			// At most two passes run: the first uses the configured size, and a second runs only
			// after a size shortfall with retry enabled. Any null from a helper breaks out with
			// fOK still false.
			for (int i = 0; i < 2; i++) {

				if(bSigTargetData != null) {
					logFiner("署名(CAdES-BES/CMS-BES)生成");

					// CMS署名ブロックを生成します。
					bSig = generateCMSSignedData(cmsConf, bSigTargetData, oSR);
					if (bSig == null) {
						break;
					}

					if (getConfig().getSignConfiguration().isAddingSTS()) {
						logFiner("署名(CAdES-T/CMS-T)生成");
						// CAdES-T領域の追加
						cadesSVR = generateEST(bSig, bSigTargetData,
								cadesConf, oSR);
						if (cadesSVR == null) {
							break;
						}
						// 以降、BES/Tで共通
						bSig = oSR.getCAdESGenerateResults()
								.getEncodeData();

					} else {
						logFiner("署名(CAdES-BES/CMS-BES)検証");
						// CAdES-BES/CMS-BES署名検証
						cadesSVR = verifyBES(bSig, bSigTargetData,
								cadesConf, oSR);
						if (cadesSVR == null) {
							break;
						}
					}
					// BES/T共通フェーズ: 証明書パスの証明書を署名に追加
					ArrayList<X509Certificate> vCerts = cadesSVR
							.getCertPathVerifyResult().getAllCertificates();
					logFiner("署名者の署名の検証情報(証明書)更新");
					bSig = updateESValidationData(bSig, vCerts, oSR);
					if (bSig == null) {
						break;
					}

					// 署名がContents領域に収まるか判定
					if (bSig.length < nAllocatedContentsSize) {
						fOK = true;
						break;
					} else {
						// 領域不足の場合、初回かつリトライ有効時のみリトライ
						if (i == 0 && getConfig().isEnableRetrySigning()) {
							oSR.setRetrySigning(true);
							// 領域を拡張し、偶数長にする。
							nAllocatedContentsSize = expandAllocateContentsSize(bSig.length);
							// 領域拡張で再生成
							bSigTargetData = oSigGen.expandContentsSize(
									nAllocatedContentsSize);
							logFiner("署名(CAdES/CMS-BES/T)格納用に確保したContents領域不足のため、領域長を増やしてリトライ");
							continue;
						} else {
							// Reason REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE marks a signature that still does not fit, either on the
							// second pass or with retry disabled.
							PAdESGenerateCoreUtil.setupFailure(oSR, PAdESSignResult.REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE);
							logFiner("署名(CAdES/CMS-BES/T)格納用に確保したContents領域不足かつリトライ無効のため署名失敗");
							break;
						}
					}
				}
			}

			if (!fOK) {
				return null;
			}
			// 成功ステータスを設定
			oSR.setEncodedData(bSig);
			oSR.setStatus(PAdESSignResult.STATUS_SUCCESS);
			oSR.setFailureReason(PAdESSignResult.REASON_NO_ERROR);

			logFiner("署名(CAdES/CMS-BES/T)を" + "Contents領域に格納");
			return oSigGen.addSignPost(bSig);

		} catch (PAdESParseException e) {
			// Any PAdESParseException raised inside the try block is reported as reason REASON_FAIL_UNSUPPORTED_DATA and a
			// null result.
			setupFailure(oSR, PAdESSignResult.REASON_FAIL_UNSUPPORTED_DATA, "未サポートのデータ形式");
			return null;
		}
	}

	/**
	 * 署名オブジェクトの生成処理の呼び出し
	 * @param oSigGen サイン生成クラス
	 * @param oSR 署名生成結果格納クラス
	 * @return 署名対象データ、失敗時はnull
	 * @throws PAdESParameterException 必要な要素不足
	 */
	private byte[] addSignPre(PAdESEnhancedGenerator oSigGen,
			PAdESSignResultImpl oSR) throws PAdESParameterException {
		try {
			return oSigGen.addSignPre();
		} catch (Exception e) {
			// Any exception from addSignPre is turned into reason REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE and a null return instead of
			// propagating.
			setupFailure(oSR, PAdESSignResult.REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE, "署名オブジェクトの生成に失敗");
		}
		return null;
	}

	/**
	 * 署名対象データに対してCMS(detached)署名を生成します。
	 * @param cmsConf CMS署名設定
	 * @param bContents 署名対象データ
	 * @param oSR 結果保持
     * @return CMS署名のバイナリ情報、失敗時はnull
	 */
	private byte[] generateCMSSignedData(SignedDataConfiguration cmsConf,
			byte[] bContents, PAdESSignResultImpl oSR) throws PAdESParameterException {
		byte[] bCMS = null;
		try {
			/**
			 * 署名生成対象のデータストリームをセットする。
			 */
			java.util.Vector<ByteArrayInputStream> vContents = new java.util.Vector<ByteArrayInputStream>(1);
			vContents.add(new ByteArrayInputStream(bContents));
			cmsConf.setContent(vContents);
			/**
			 * CMS署名ジェネレータの生成
			 */
			SignedData cmsGen= new SignedData();

			/**
			 * CMS署名仕様の設定
			 */
			cmsGen.setConfiguration(cmsConf);

			/**
			 * CMS署名した結果をストリームに格納する。
			 */
			ByteArrayOutputStream baos = (ByteArrayOutputStream) cmsGen.detachedSign();

			bCMS = baos.toByteArray();
		} catch (SignedDataException e) {
			String sErrMsg = "署名(CAdES-BES/CMS-BES)付与に失敗";
			PAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, e);
			setupFailure(oSR, PAdESSignResult.REASON_FAIL_SIGN_ES_BES, sErrMsg);
		}
		return bCMS;
	}

	/**
	 * CAdES-T/CMS-Tを生成します。
	 * @param bBES CAdES-BES/CMS-BES署名結果
	 * @param bTarget 署名対象文書バイナリ情報
	 * @param cadesConf 署名タイプ設定
	 * @param oSR 署名生成結果格納クラス
	 * @return 署名検証結果　（nullは異常終了扱い）
	 * @throws PAdESParameterException 必要な要素不足など
	 */
	private SignerInfoVerifyResult generateEST(byte[] bBES,
			byte[] bTarget, CAdESConfiguration cadesConf,
			PAdESSignResultImpl oSR) throws PAdESParameterException {
		try {
			CAdESGenerator cadesGen = new CAdESGenerator();
			cadesGen.setConfiguration(cadesConf);

			GenerateResults cadesGRs = cadesGen
					.generateEST(bBES, bTarget);
			oSR.setCAdESGenerateResults(cadesGRs);
			// Only the first generate result is inspected; STATUS_SUCCESS or STATUS_SUCCESS_WITH_MODS is accepted and any other
			// status is reported as reason REASON_FAIL_GENERATE_ES_T.
			int nStatus = cadesGRs.getGenerateResult(0)
					.getSignerInfoGenerateResult().getStatus();
			if (nStatus != SignerInfoGenerateResult.STATUS_SUCCESS
					&& nStatus != SignerInfoGenerateResult.STATUS_SUCCESS_WITH_MODS) {
				setupFailure(oSR, PAdESSignResult.REASON_FAIL_GENERATE_ES_T, "署名タイムスタンプ付与(CAdES-T/CMS-T生成)に失敗");
				return null;
			}
			// 成功引き継ぎ
			return cadesGRs.getGenerateResult(0).
					getSignerInfoGenerateResult().getSignerInfoVerifyResult();
		} catch (CAdESException e) {
			String sErrMsg = "未サポートのデータ形式(CAdES-T/CMS-T生成機能で例外発生)";
			PAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, e);
			setupFailure(oSR, PAdESSignResult.REASON_FAIL_UNSUPPORTED_DATA, sErrMsg);
			return null;
		}
	}

	/**
	 * CAdES-BES/CMS-BES署名の署名検証処理
	 * @param bBES CAdES-BES/CMS-BES署名結果
	 * @param bTarget 署名対象文書バイナリ情報
	 * @param cadesConf 署名タイプ設定
	 * @param oSR 署名生成結果格納クラス
	 * @return 署名検証結果　（nullは異常終了扱い）
	 * @throws PAdESParameterException 必要な要素不足
	 */
	private SignerInfoVerifyResult verifyBES(
			byte[] bBES, byte[] bTarget, CAdESConfiguration cadesConf,
			PAdESSignResultImpl oSR) throws PAdESParameterException {
		try {
			// BES検証
			CAdESVerifier cadesVer = new CAdESVerifier();
			cadesVer.setConfiguration(cadesConf);
			VerifyResults cadesVRs = cadesVer.verify(bBES, bTarget);
			oSR.setCAdESVerifyResults(cadesVRs);
			SignerInfoVerifyResult cadesSVR = cadesVRs
					.getVerifyResult(0).getSignerInfoVerifyResult();
			int nStatus = cadesSVR.getStatus();
			// BESの検証結果が失敗の場合
			if (nStatus == SignerInfoVerifyResult.STATUS_FAILURE) {
				setupFailure(oSR, PAdESSignResult.REASON_FAIL_VERIFY_ES_BES, "署名(CAdES-BES/CMS-BES)の検証に失敗");
				return null;
			}
			// 成功引き継ぎ
			return cadesSVR;
		} catch (CAdESException e) {
			String sErrMsg = "未サポートのデータ形式(CAdES-BES/CMS-BES署名検証で例外発生)";
			PAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, e);
			setupFailure(oSR, PAdESSignResult.REASON_FAIL_UNSUPPORTED_DATA, sErrMsg);
			return null;
		}
	}

	/**
	 * 署名に含まれていない証明書を署名の証明書セットに追加します。
	 * @param bSig 署名
	 * @param vCerts 追加対象の証明書
	 * @param oSR 署名生成結果格納クラス
	 * @return 更新後の署名、失敗時はnull
	 * @throws PAdESParameterException 必要な要素不足
	 */
	private byte[] updateESValidationData(byte[] bSig,
			ArrayList<X509Certificate> vCerts, PAdESSignResultImpl oSR)
			throws PAdESParameterException {
		try {
			CAdESContentInfo cades = new CAdESContentInfo(bSig);
			CAdESSignedData cadesSD = cades.getSignedData();
			CAdESCertificateSet cadesCerts = cadesSD.getCertificates();
			int sizeOrg = cadesCerts.size();
			// 既存の証明書(種別16)のバイナリを収集
			ArrayList<byte[]> vCadesCerts = new ArrayList<byte[]>(sizeOrg);
			for (int i = 0; i < sizeOrg; i++) {
				if (cadesCerts.get(i).getType() == CAdESCertificateChoices.TYPE_CERTIFICATE) {
					vCadesCerts.add(cadesCerts.get(i).getCertBytes());
				}
			}
			int sizeIn = vCerts.size();
			byte[] bCert = null;
			for (int i = 0; i < sizeIn; i++) {
				bCert = vCerts.get(i).getEncoded();
				// 未登録の証明書のみ追加
				if (!contains(vCadesCerts, bCert)) {
					CAdESCertificateChoices cadesCert = new CAdESCertificateChoices(CAdESCertificateChoices.TYPE_CERTIFICATE, bCert);
					cadesCerts.add(cadesCert);
				}
			}
			// The whole ContentInfo is re-encoded with the enlarged certificate set, so the
			// returned array can be longer than bSig.
			return cades.encode();
		} catch (Exception e) {
			// Any exception, including a certificate encoding failure, yields reason REASON_FAIL_UPDATE_SIGNATURE and null.
			setupFailure(oSR, PAdESSignResult.REASON_FAIL_UPDATE_SIGNATURE,
					"PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの検証情報更新)");
			return null;
		}
	}

	/**
	 * バイト配列のリストに同じ内容の配列が含まれるか判定します。
	 * @param vSrc 検索対象リスト
	 * @param bTarget 検索する配列
	 * @return 含まれる場合true
	 */
	private boolean contains(ArrayList<byte[]> vSrc, byte[] bTarget) {
		int size = vSrc.size();
		for (int i = 0; i < size; i++) {
			// Arrays.equals compares contents, so distinct array objects holding the same bytes
			// match; the search is linear in the list size.
			if (Arrays.equals(vSrc.get(i), bTarget)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * リトライ署名用にサイン領域サイズを拡張する(偶数長に切り上げ)
	 * @param nOrgLength 元の長さ
	 * @return 拡張後の長さ
	 */
	private int expandAllocateContentsSize(int nOrgLength) {
		// The product is truncated before rounding: 7001 * 1.5 = 10501.5 becomes 10501, which is
		// odd and becomes 10502, while 7000 gives 10500 unchanged.
		int nLen = (int) (nOrgLength * EXPAND_SIZE);
		int nStage = nLen % 2;
		if (nStage == 1) {
			nLen = nLen + 1;
		}
		return nLen;
	}

	/**
	 * 失敗設定
	 * @param oSR 署名生成結果格納クラス
	 * @param nReason 理由コード
	 * @param sFuncNameForLog ログ用処理内容表記
	 */
	private void setupFailure(PAdESSignResultImpl oSR, int nReason, String sFuncNameForLog)
			throws PAdESParameterException {
		// Status and reason are read back from oSR after the utility sets them, so the log shows
		// the stored values rather than nReason alone.
		PAdESGenerateCoreUtil.setupFailure(oSR, nReason);
		log(sFuncNameForLog, oSR.getStatus(), oSR.getFailureReason());
	}

}
