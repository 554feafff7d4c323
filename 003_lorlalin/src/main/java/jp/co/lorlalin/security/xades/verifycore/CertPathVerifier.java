/*
 * Verifies a XAdES signer certificate's path, including CRL revocation checks for the signer, its
 * CA certificates, the trust anchor and the CAs that issued those CRLs.
 * verifySignatureCertificatePath is the only public entry. It fixes the invalidity and revocation
 * dates from the signature timestamp results and creates the path builder, validator and cert
 * store. It then builds the signer path, handling key-rollover link certificates when revocation
 * checking is on, and runs validity and revocation checks. Most failures become a reason code on
 * the shared SignatureVerifyResult plus a false return. Trust anchors replaced on the builder and
 * validator during a run stay replaced for the rest of that run.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESConfigureException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.certpath.XAdESCertPathBuilder;
import jp.co.lorlalin.security.xades.certpath.XAdESCertPathException;
import jp.co.lorlalin.security.xades.certpath.XAdESCertPathValidator;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.LogDateFormat;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;

/**
 * <p>
 * 証明書パス構築・検証を行う
 * </p>
 *
 */
public final class CertPathVerifier {

	// エラーメッセージ
	private static final String ERRMSG_01 = "証明書チェーンの検証に必要な要素がnullです";
	/**
	 * Each ERRMSG text is logged at SEVERE together with an exception carrying the same text.
	 * ERRMSG_08 covers two cases: a CRL that CertPathUtil flags as indirect, and a CRL whose
	 * issuer is not among the certificates being checked.
	 */
	private static final String ERRMSG_03 = "証明書のエンコードに失敗しました";
	private static final String ERRMSG_04 = "CRL発行者CAの証明書検索に失敗しました";
	private static final String ERRMSG_05 = "署名タイムスタンプの検証が未実施です";
	private static final String ERRMSG_08 = "IndirectCRLは未サポートです(cert can't vouch for CRL)";
	private static final String ERRMSG_09 = "検索したCRLが複数もしくは存在しません";

	/**
	 * 失効検証OFFメッセージ
	 */
	private static final String MSG_01 = "失効検証OFFが指定されました";

	/**
	 * 失効確認用CRLが見つかりませんメッセージ
	 */
	private static final String MSG_02 = "次の証明書の失効確認用CRLが見つかりません";

	/**
	 * 証明書とその失効確認用CRLに対する発行者CA証明書がともに見つかりません
	 */
	private static final String MSG_03 = "次の証明書とその失効確認用CRLに対する発行者CA証明書がともに見つかりません";

	/**
	 * 鍵更新後の次の証明書がTrustAnchorとして指定されていません
	 */
	private static final String MSG_04 = "鍵更新後の次の証明書がTrustAnchorとして指定されていません";

	/**
	 * 鍵更新後のTrustAnchor証明書が見つかりません
	 */
	private static final String MSG_05 = "鍵更新後のTrustAnchor証明書が見つかりません";

	/**
	 * TrustAnchor証明書の検証に失敗しました
	 */
	private static final String MSG_06 = "TrustAnchor証明書の検証に失敗しました";

	/**
	* TrustAnchor証明書のcRLDistributionPoints解析に失敗しました
	*/
	private static final String MSG_07 = "TrustAnchor証明書のcRLDistributionPoints解析に失敗しました";

	/**
	 * CRL署名検証に使うプロバイダ
	 */
	private static final String PROVIDER_SUN_RSA_SIGN = "SunRsaSign";

	/**
	 * 初期値はnull。<br/>
	 * setupCertPathBuilderAndValidatorInstanceメソッド実行時に設定する。
	 */
	private XAdESCertPathBuilder m_oCertPathBuilder = null;
	/**
	 * 初期値はnull。<br/>
	 * setupCertPathBuilderAndValidatorInstanceメソッド実行時に設定する。
	 */
	private XAdESCertPathValidator m_oCertPathValidator = null;
	/**
	 * Filled by setupCertPathBuilderAndValidatorInstance together with the builder and validator.
	 * Issuer searches for CRLs and for the self-signed self-issued certificate run against this
	 * store, so it is null until that setup has run.
	 */
	private CertStore m_oCertsCertStore = null;
	/**
	 * Read for the trust anchor folders, the signer revocation switch and the ES-X external
	 * validation data switch.
	 */
	private XAdESConfiguration m_oConfig = null;
	/**
	 * Fallback date. It is the invalidity date for ES forms and the revocation date for every form
	 * other than 10.
	 */
	private Calendar m_oDefaultValidationDate = null;
	private IAbstractXAdESSignature m_oSignature = null;
	private SignatureVerifyResult m_oSignatureVerifyResult = null;
	/**
	 * Link-certificate state. initMemberVariable clears it at the start of each
	 * verifySignatureCertificatePath call and buildSignerCertPathWithLink fills it, so one
	 * verification's link certificates do not leak into the next on the same instance.
	 */
	private boolean m_fIsLinkedCert = false;
	private X509Certificate m_oOldWithOldCert = null;
	private X509Certificate m_oNewWithNewCert = null;
	private X509Certificate m_oOldWithNewCert = null;
	private X509Certificate m_oNewWithOldCert = null;

	/**
	 * <p>
	 * コンストラクタ
	 * </p>
	 * 
	 * @param oSignature
	 * @param oConfig
	 * @param oDefaultValidationDate
	 * @param oResult
	 * @throws XAdESParameterException
	 *             引数にnullが含まれる場合
	 */
	public CertPathVerifier(IAbstractXAdESSignature oSignature, XAdESConfiguration oConfig,
			Calendar oDefaultValidationDate, SignatureVerifyResult oResult) throws XAdESParameterException {

		// All four inputs are mandatory. The builder, validator and cert store are not passed in;
		// they are created later, so every private method that uses them depends on
		// verifySignatureCertificatePath having run setup first.
		if (oSignature == null || oConfig == null || oDefaultValidationDate == null || oResult == null) {
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		setSignature(oSignature);
		setConfig(oConfig);
		setDefaultValidationDate(oDefaultValidationDate);
		setSignatureVerifyResult(oResult);
	}

	/**
	 * 証明書パスを構築する。
	 * 
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oTargetCert
	 *            証明書パスを構築する基準になる証明書
	 * @param oValidationDate
	 *            証明書の検証点
	 * @param fIsSignerCertChain
	 *            署名者証明書パスか否か(trueのときは、署名者証明書パス)
	 * @return 作成された証明書パスクラス(構築できなければnull)
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 */
	private PKIXCertPathBuilderResult buildCertPath(XAdESCertPathBuilder oBuilder, X509Certificate oTargetCert,
			Calendar oValidationDate, boolean fIsSignerCertChain) throws XAdESParameterException,
			XAdESCallingSequenceException {

		// A build failure is not propagated. Any XAdESCertPathException is turned into a log
		// entry, a failure reason and a null return, so callers only need to test for null.
		try {
			return oBuilder.buildCertChain(oTargetCert, false, oValidationDate);
		} catch (XAdESCertPathException e) {

			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				String sErrMsg = "証明書検証に失敗(署名者証明書パスの構築に失敗しました)";
				if (!fIsSignerCertChain) {
					sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの構築に失敗しました)";
				}
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErrMsg,
						CoreUtil.createListForLog(oTargetCert, LogDateFormat.getDateString(oValidationDate), e));
			}

			// 結果セットアップ
			int nReason = SignatureVerifyResult.REASON_CERTPATH_FAIL_BUILD;
			if (!fIsSignerCertChain) {
				nReason = SignatureVerifyResult.REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER;
			}
			CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);

			return null;
		}
	}

	/**
	 * 証明書検証(署名者証明書のみ)<br/>
	 * リンク証明書環境を考慮しながら、開始点とする証明書(=署名者証明書)を元にパスを構築する。<br/>
	 * 失効確認用CRLも見つける。
	 *
	 * @param oSignerCert
	 *            構築するパスの開始点である、署名者証明書。
	 * @param oInvalidityDate
	 *            無効日時
	 * @param oRevocationDate
	 *            失効日時。
	 * @param vLinkCerts
	 *            使用したリンク証明書の追加先
	 * @param vCRLsForLinkCerts
	 *            リンク証明書の失効確認用CRLの追加先
	 * @return 構築した証明書パスクラスを返す。
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 * @throws XAdESCertPathException
	 * @throws XAdESVerifyCertPathException
	 */
	private PKIXCertPathBuilderResult buildSignerCertPathWithLink(X509Certificate oSignerCert,
			Calendar oInvalidityDate, Calendar oRevocationDate, ArrayList<X509Certificate> vLinkCerts,
			ArrayList<X509CRL> vCRLsForLinkCerts) throws XAdESParameterException, XAdESCallingSequenceException,
			XAdESCertPathException, XAdESVerifyCertPathException {

		// Both check dates are bundled for findBothLinkCerts, which searches the link certificates
		// against them.
		SignatureVerifyResultImpl oResult = (SignatureVerifyResultImpl) getSignatureVerifyResult();
		Calendar[] oCalArray = { oInvalidityDate, oRevocationDate };
		XAdESCertPathBuilder oBuilder = getCertPathBuilder();

		// 証明書パス構築
		PKIXCertPathBuilderResult oBuildResult = buildCertPath(oBuilder, oSignerCert, oInvalidityDate, true);
		// This first build uses the trust anchors as configured. A null result has already
		// recorded reason 393219.
		if (oBuildResult == null) {
			return null;
		}

		// 以降の処理に使うので、取得しておく。
		CertPath oCertPath = oBuildResult.getCertPath();
		X509Certificate oTACert = oBuildResult.getTrustAnchor().getTrustedCert();

		// 自己署名自己発行の証明書を見つける。
		X509Certificate oUnderSSCert = CertPathUtil.findCertUnderSelfSignSelfIssue(oCertPath);
		// oUnderSSCert is the path certificate that CertPathUtil places directly below the
		// self-signed self-issued certificate. Its issuer is looked up in the cert store and may
		// be null when the store lacks it.
		X509Certificate oSSCert = CertPathUtil.findIssuerCert(getCertsCertStore(), oUnderSSCert, null, false);

		// 自己署名自己発行の証明書の直下の証明書のCRLを、無効日時と失効日時のそれぞれで取得する。
		X509CRL oCRLAtInv = null;
		X509CRL oCRLAtRev = null;
		// The invalidity-date CRL follows the signer rules of findCRLOfSignerCert, using the EE
		// search for non-ES forms. The revocation-date CRL comes from findCRLForCert, which throws
		// when more than one CRL matches. Either result may be null.
		oCRLAtInv = (X509CRL) findCRLOfSignerCert(oResult.getXAdESForm(), oInvalidityDate, oBuilder, oUnderSSCert);
		oCRLAtRev = (X509CRL) findCRLForCert(oBuilder, oUnderSSCert, oRevocationDate);

		// 無効日時と失効日時のCRLのどちらもなければ失敗
		if (oCRLAtInv == null && oCRLAtRev == null) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				// Only reached when neither date yields a CRL. Whatever was collected so far is
				// still added to the result before returning null, so the caller's report includes
				// it.
				String sErr = "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)";
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErr, MSG_02 + CertPathUtil.concatIssuerSerial(oUnderSSCert));
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_CERTPATH_NO_CRL);

			// この時点での証明書・CRLを結果に追加しておく。
			CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);
			CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
			CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);

			// パスが構築できなかった。
			return null;
		}

		// 無効日時と失効日時のCRL別に発行者CA証明書を取得する。
		X509Certificate oIssuerOfCRLAtInv = null;
		if (oCRLAtInv != null) {
			// Each CRL's issuer is searched with that CRL's own date as the validity point.
			// findIssuerCertCore returns null when nothing verifies the CRL, and wraps lookup
			// errors into XAdESVerifyCertPathException instead.
			oIssuerOfCRLAtInv = findIssuerCertCore(oCRLAtInv, oInvalidityDate);
		}
		X509Certificate oIssuerOfCRLAtRev = null;
		if (oCRLAtRev != null) {
			oIssuerOfCRLAtRev = findIssuerCertCore(oCRLAtRev, oRevocationDate);
		}
		// 自己署名自己発行の証明書, 無効日時と失効日時のCRLそれぞれに対する発行者CA証明書をすべて見失った
		if (oSSCert == null && oIssuerOfCRLAtInv == null && oIssuerOfCRLAtRev == null) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				// Failure requires all three candidates to be missing: the self-signed certificate
				// and both CRL issuers. Any one of them lets processing continue.
				String sErr = "証明書検証に失敗(署名者証明書パスの構築に失敗しました)";
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErr, MSG_03 + CertPathUtil.concatIssuerSerial(oSignerCert));
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_CERTPATH_FAIL_BUILD);

			// この時点での証明書・CRLを結果に追加しておく。
			CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);

			CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
			CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
			return null;
		}

		// ******************************************************
		// IndirectCRLチェック
		// ********************************************************

		if ((oCRLAtInv != null && CertPathUtil.isIndirectCRL(oCRLAtInv))
				|| (oCRLAtRev != null && CertPathUtil.isIndirectCRL(oCRLAtRev))) {
			// An indirect CRL aborts the whole verification with an exception rather than a
			// recorded failure reason. This check runs before the link environment test, so a link
			// environment is never entered with an indirect CRL.
			XAdESVerifyCertPathException e = new XAdESVerifyCertPathException(ERRMSG_08);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_08, e);
			throw e;
		}

		// ******************************************************
		// 以上までの情報を元にリンク証明書環境をチェック
		// ********************************************************

		if ((oIssuerOfCRLAtInv != null && CertPathUtil.isLinkCertEnv(oSSCert, oUnderSSCert, oIssuerOfCRLAtInv,
				oCRLAtInv))
				|| (oIssuerOfCRLAtRev != null && CertPathUtil.isLinkCertEnv(oSSCert, oUnderSSCert, oIssuerOfCRLAtRev,
						oCRLAtRev))) {
			// ***************************************************
			// リンク証明書環境処理
			// ***************************************************

			// リンク証明書の設定
			setIsLinkedCert(true);

			// OldWithOldとNewWithNew証明書を取得する。
			ArrayList<X509Certificate> vOWOandNWN = findOWOAndNWNCerts(oSignerCert, oSSCert, oIssuerOfCRLAtInv,
					oIssuerOfCRLAtRev);
			// findOWOAndNWNCerts has already logged and set reason 393235 when no NewWithNew
			// certificate exists. Here only the certificates and CRLs gathered so far are added to
			// the result before giving up.
			if (vOWOandNWN == null) {
				// NewWithNew証明書が取れなかった。
				CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);
				CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
				CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
				CertPathUtil.addCertToResult(oResult, oSSCert, true);
				CertPathUtil.addCertToResult(oResult, oIssuerOfCRLAtInv, true);
				CertPathUtil.addCertToResult(oResult, oIssuerOfCRLAtRev, true);
				return null;
			}
			// Index 0 holds OldWithOld, which may be null; index 1 holds NewWithNew, which is
			// non-null at this point. Both are stored in fields that
			// verifySignatureCertificatePath reads later for its trust anchor checks.
			X509Certificate oOWOOpt = vOWOandNWN.get(0);
			X509Certificate oNWN = vOWOandNWN.get(1);
			setOldWithOldCert(oOWOOpt); // OldWithOld
			setNewWithNewCert(oNWN); // 新TrustAnchor(NewWithNew)

			// 次にOldWithNewとNewWithOldの証明書を取得する。
			ArrayList<X509Certificate> vOWNandNWO = CertPathUtil.findBothLinkCerts(getCertsCertStore(), oOWOOpt, oNWN,
					oCalArray);
			// Index 0 is OldWithNew and index 1 is NewWithOld, matching the setters below.
			X509Certificate oOWN = vOWNandNWO.get(0);
			X509Certificate oNWOOpt = vOWNandNWO.get(1);
			setOldWithNewCert(oOWN); // OldWithNew
			setNewWithOldCert(oNWOOpt); // NewWithOld

			// ******************
			// 検証点とCRL取得
			// ******************

			// oOWOOptの失効検証を行う。
			ArrayList<X509CRL> vCRLForOWOs = null;
			// The OldWithOld field was set before this check. A failure here clears only the local
			// copy and its CRLs, which changes what reaches vLinkCerts and the CRL list, not what
			// getOldWithOldCert returns.
			if (oOWOOpt != null) {
				vCRLForOWOs = new ArrayList<X509CRL>(2);
				// Both dates are checked, and every CRL found is collected in vCRLForOWOs until a
				// failure clears the list.
				if (!findCRLAndverifyRevocation(oBuilder, oOWOOpt, oInvalidityDate, oRevocationDate, vCRLForOWOs)) {
					// CRL検索に失敗したか失効していた。
					oOWOOpt = null;
					vCRLForOWOs.clear();
				}
			}
			// oNWOOptの失効検証を行う。(↑と同じ)
			ArrayList<X509CRL> vCRLForNWOs = null;
			if (oNWOOpt != null) {
				vCRLForNWOs = new ArrayList<X509CRL>(2);
				// The same rule applies to NewWithOld: it is kept only if a CRL exists at both
				// dates and shows no revocation before either date.
				if (!findCRLAndverifyRevocation(oBuilder, oNWOOpt, oInvalidityDate, oRevocationDate, vCRLForNWOs)) {
					// CRL検索に失敗したか失効していた。
					oNWOOpt = null;
					vCRLForNWOs.clear();
				}
			}

			// ******************
			// 鍵更新処理
			// ******************

			// oNWNがTrustAnchorに含まれるかチェック
			if (!checkTACertIncludeTAFolders(vOWOandNWN.get(1))) {
				// checkTACertIncludeTAFolders has already set reason 393235. The path, CRLs and
				// all four link certificates are added to the result so the failure can be
				// reported with them.
				CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);
				CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
				CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
				CertPathUtil.addCertToResult(oResult, oOWN, true);
				CertPathUtil.addCertToResult(oResult, oNWN, true);
				CertPathUtil.addCertToResult(oResult, oOWOOpt, true);
				CertPathUtil.addCertToResult(oResult, oNWOOpt, true);
				return null;
			}

			// TrustAnchorをNewWithNew証明書に変更。
			ArrayList<X509Certificate> vNewTA = new ArrayList<X509Certificate>(1);
			// NewWithNew becomes the single trust anchor of both validator and builder. These
			// objects serve the rest of this verification, so every later path build anchors at
			// NewWithNew, including builds for CRL issuer paths.
			vNewTA.add(vOWOandNWN.get(1));
			getCertPathValidator().setTrustAnchorCerts(vNewTA);
			oBuilder.setTrustAnchorCerts(vNewTA);

			// 使用した証明書・CRLをリストに追加
			vLinkCerts.add(oNWN);
			vLinkCerts.add(oOWOOpt);
			vLinkCerts.add(oOWN);
			vLinkCerts.add(oNWOOpt);
			// CRLs gathered while checking the optional link certificates are handed back through
			// the output list. The caller adds them to the result in its finally block, together
			// with vLinkCerts.
			if (vCRLForOWOs != null) {
				vCRLsForLinkCerts.addAll(vCRLForOWOs);
			}
			if (vCRLForNWOs != null) {
				vCRLsForLinkCerts.addAll(vCRLForNWOs);
			}

			// The path is rebuilt against the new anchor. This result, possibly null with reason
			// 393219, is what the method returns.
			oBuildResult = buildCertPath(oBuilder, oSignerCert, oInvalidityDate, true);

		} else {
			// oTACertとoSSCertとoIssuerOfCRLAtInvとoIssuerOfCRLAtRevのうち相違するものがあるか。
			X509Certificate oOtherTA = CertPathUtil.selectDifferentOneFromXYZ(oTACert, oSSCert, oIssuerOfCRLAtInv,
					oIssuerOfCRLAtRev);
			// Outside a link environment, a non-null result from selectDifferentOneFromXYZ means
			// the path must be re-anchored at oSSCert. oSSCert must therefore exist and lie in a
			// trust anchor folder.
			if (oOtherTA != null) {

				// Without a self-signed certificate there is nothing to re-anchor at, so the
				// signer path is reported as not buildable.
				if (oSSCert == null) {
					// ログ
					if (CoreUtil.IS_LOGGABLE_FINER) {
						String sErr = "証明書検証に失敗(署名者証明書パスの構築に失敗しました)";
						XAdESLogManager.getLogger().log(Level.FINER, sErr, MSG_05);
					}
					// 失敗OF失敗
					CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_FAIL_BUILD);

					// 結果に追加
					CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);
					CertPathUtil.addCertToResult(oResult, oSSCert, true);
					CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
					CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
					return null;
				}

				// oSSCertがTrustAnchorに含まれるかチェック
				if (!checkTACertIncludeTAFolders(oSSCert)) {
					// checkTACertIncludeTAFolders has already logged and set reason 393235. Only
					// result bookkeeping remains here.
					CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);
					CertPathUtil.addCertToResult(oResult, oSSCert, true);
					CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
					CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
					return null;
				}

				// TrustAnchorを新しいものに変更する。
				ArrayList<X509Certificate> vNewTA = new ArrayList<X509Certificate>(1);
				vNewTA.add(oSSCert);
				getCertPathValidator().setTrustAnchorCerts(vNewTA);
				// The anchor swap mirrors the link case: both builder and validator switch to
				// oSSCert for the rest of this run.
				oBuilder.setTrustAnchorCerts(vNewTA);

				// TrustAnchorを変更できたので再度パスをビルドしなおす。
				oBuildResult = buildCertPath(oBuilder, oSignerCert, oInvalidityDate, true);
			}
		}
		// When no anchor change was needed, the first build result is returned unchanged.
		return oBuildResult;
	}

	/**
	 * 失効確認用CRLを構築する。
	 * 
	 * @param oBuilder
	 *            構築クラス
	 * @param vCerts
	 *            構築に必要な証明書群
	 * @param oBuildDate
	 *            構築に必要な日時
	 * @param fIsSignerCertChain
	 *            署名者証明書パスかどうか(trueは署名者証明書パスの場合)
	 * @param vOutCRLs
	 *            作成結果追加先
	 * @return 期待数のCRLが見つかればtrue、見つからなければfalseを返す。
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 * @throws XAdESVerifyCertPathException
	 *             検証できない場合
	 */
	private boolean buildCRLList(XAdESCertPathBuilder oBuilder, Vector<X509Certificate> vCerts, Calendar oBuildDate,
			boolean fIsSignerCertChain, Vector<CRL> vOutCRLs) throws XAdESParameterException,
			XAdESCallingSequenceException, XAdESCertPathException, XAdESVerifyCertPathException {

		int nCRLSizeInExpect = 0;
		int nCrlSize = 0;

		// 失効確認用CRL取得
		Vector<CRL> vCRLs = oBuilder.buildCRLList(vCerts, oBuildDate);

		// Success means the builder returned at least as many CRLs as CertPathUtil expects for
		// these certificates. For example, with 3 expected, 3 or 4 found gives true, while 2 found
		// gives reason 393223 on the signer path or 393230 on a CRL issuer path.
		try {
			// 期待数のCRLが見つかったかどうか。
			nCRLSizeInExpect = CertPathUtil.countSizeOfCRLInExpectation(vCerts);
			nCrlSize = XAdESUtil.getCollectionSize(vCRLs);
			if (nCRLSizeInExpect <= nCrlSize) {
				return true;
			}

			// CRL検索失敗ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				String sErrMsg = "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)";
				if (!fIsSignerCertChain) {
					sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの失効確認に必要なCRLが有りません)";
				}

				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErrMsg, CoreUtil.createListForLog(vCRLs, LogDateFormat.getDateString(oBuildDate)));
			}
			// 失敗OF失敗
			int nReason = SignatureVerifyResult.REASON_CERTPATH_NO_CRL;
			if (!fIsSignerCertChain) {
				nReason = SignatureVerifyResult.REASON_CERTPATH_NO_CRL_CRL_ISSUER;
			}
			CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);

			return false;
		} finally {
			// CRLが足りなくても見つかった分は結果に追加。
			if (XAdESUtil.getCollectionSize(vCRLs) > 0) {
				// The finally block runs on both outcomes. The output list therefore receives the
				// deduplicated CRLs even when too few were found, and callers record them either
				// way.
				CertPathUtil.removeRedundantCRL(vCRLs);
				vOutCRLs.addAll(vCRLs);
			}
		}
	}

	/**
	 * IndirectCRLが未サポートなのでここでチェックして対応できない場合は例外を投げる。
	 *
	 * @param oCerts
	 *            証明書
	 * @param oCRLList
	 *            CRL
	 * @throws XAdESVerifyCertPathException
	 *             対応できない場合
	 */
	private void checkNotIndirectCRLs(Vector<X509Certificate> oCerts, Vector<CRL> oCRLList)
			throws XAdESVerifyCertPathException {

		// Two cases raise the same exception: a CRL flagged as indirect, and a CRL whose issuer is
		// found in the cert store but is not one of oCerts. Null entries are skipped, and so are
		// CRLs whose issuer cannot be found at all.
		boolean fIsIndirectCRL = false;
		int nCRLSize = XAdESUtil.getCollectionSize(oCRLList);
		X509Certificate oTempCACert = null;
		X509CRL oCrl = null;
		// IndirectCRLチェック
		for (int i = 0; i < nCRLSize; i++) {
			oCrl = (X509CRL) oCRLList.get(i);
			if (oCrl == null) {
				continue;
			}

			// IndirectCRL
			if (CertPathUtil.isIndirectCRL(oCrl)) {
				fIsIndirectCRL = true;
				break;
			}

			// cert can't vouch for CRL
			oTempCACert = findIssuerCertCore(oCrl, null);
			// The null date leaves the selector without a certificateValid constraint, so a
			// matching issuer counts regardless of its validity period.
			if (oTempCACert == null) {
				continue;
			}
			if (!oCerts.contains(oTempCACert)) {
				fIsIndirectCRL = true;
				break;
			}
		}
		if (fIsIndirectCRL) {
			// 例外
			XAdESVerifyCertPathException e = new XAdESVerifyCertPathException(ERRMSG_08);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_08, e);
			throw e;
		}
	}

	/**
	 * STS検証実行済みかを確認する。<br/>
	 * ES形式以外で署名タイムスタンプの検証結果が1つもない場合は例外とする。
	 *
	 * @param nForm
	 *            署名フォーム
	 * @param oResult
	 *            検証結果
	 * @throws XAdESCallingSequenceException
	 *             未検証
	 */
	private void checkSTSVerifyResult(int nForm, SignatureVerifyResultImpl oResult)
			throws XAdESCallingSequenceException {
		// Non-ES forms need the signature timestamps verified first, because the invalidity date
		// comes from those results. Calling too early is a sequencing error: it is thrown, not
		// recorded.
		if (XAdESUtil.isES(nForm)) {
			return; // ES形式の場合はチェックしない
		}

		if (oResult.countSTSVerifyResult() <= 0) {
			// 例外
			XAdESCallingSequenceException e = new XAdESCallingSequenceException(ERRMSG_05);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_05, e);
			throw e;
		}
	}

	/**
	 * TrustAnchor証明書がTrustAnchorフォルダに存在しているかを確認する。
	 *
	 * @param oTA
	 *            TrustAnchor証明書
	 * @return 存在すればtrue
	 * @throws XAdESVerifyCertPathException
	 *             証明書エンコード
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean checkTACertIncludeTAFolders(X509Certificate oTA) throws XAdESVerifyCertPathException,
			XAdESParameterException {
		// Checks the anchor against the configured trust anchor folders. The recorded reason is
		// 393235 for every caller, whether the certificate is NewWithNew or oSSCert.
		if (CertPathUtil.isCertIncludeInTADirs(oTA, getConfig())) {
			return true;
		}
		// ログ
		if (CoreUtil.IS_LOGGABLE_FINER) {
			String sErr = "証明書検証に失敗(検証に必要なNewWithNew証明書がTrustAnchorフォルダに存在しません)";
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.FINER, sErr, MSG_04 + CertPathUtil.concatIssuerSerial(oTA));
		}
		// 失敗OF失敗
		CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR);
		return false;
	}

	/**
	 * TrustAnchor証明書がCertificateValuesに含まれていることを確認する。<br/>
	 * CertificateValuesに含まれていない場合はKeyInfoの証明書も確認する。
	 *
	 * @param oTrustAnchorCert
	 *            TrustAnchor証明書
	 * @return 含まれていればtrue(CertificateValuesが存在しない場合もtrue)、含まれていなければfalse
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESVerifyCertPathException
	 *             CertificateEncodingException
	 * @throws XAdESValidateException
	 *             ASN1DecodingException IOException
	 */
	private boolean confirmTrustAnchorIncludingCertificateValues(Certificate oTrustAnchorCert)
			throws XAdESParameterException, XAdESVerifyCertPathException, XAdESValidateException {

		try {
			boolean fResult = false;
			// Matching is by encoded bytes. The anchor's getEncoded output is compared with the
			// binary certificates from CertificateValues first and from KeyInfo second.
			byte[] bTACert = oTrustAnchorCert.getEncoded();

			// XAdESSignatureCertsCrlsReaderを生成する
			XAdESSignatureCertsCrlsReader reader = new XAdESSignatureCertsCrlsReader(getSignature());

			// CertificateValuesの証明書を取得
			Collection<byte[]> oCVCerts = reader.getCertificateValuesCertsByBinary();
			// CertificateValuesが存在しない場合は処理を抜ける
			if (XAdESUtil.getCollectionSize(oCVCerts) == 0) {
				// A signature with no CertificateValues at all counts as containing the anchor, so
				// the archive check cannot fail for it.
				return true;
			}
			// TrustAnchor証明書がCertificateValuesに含まれるかチェックする
			fResult = CoreUtil.contains(oCVCerts, bTACert);

			if (!fResult) {
				// TrustAnchor証明書がCertificateValuesに含まれない場合、
				// KeyInfoの証明書もチェックする
				Collection<byte[]> oKICerts = reader.getKeyInfoCertsByBinary();

				fResult = CoreUtil.contains(oKICerts, bTACert);

			}

			return fResult;

		} catch (CertificateEncodingException e) {

			// ログ
			Logger log = XAdESLogManager.getLogger();
			// The original encoding error is logged as a warning before being wrapped as the cause
			// of the thrown exception.
			log.log(Level.WARNING, ERRMSG_03, e);

			XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_03);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_03, ee);
			throw ee;
		}
	}

	/**
	 * 無効日時を決定する。<br/>
	 * 出力パターンは以下。
	 * <ul>
	 * <li>ES形式の場合：デフォルトの検証日時</li>
	 * <li>それ以外の場合：署名タイムスタンプの時刻。成功したもの、警告のもの、失敗したものの順に優先し、それぞれ最初のものを選ぶ</li>
	 * </ul>
	 *
	 * @param nXAdESForm
	 *            XAdES署名フォーム
	 * @return 無効日時
	 * @throws XAdESParameterException
	 *             署名タイムスタンプの検証結果の取得で異常
	 */
	private Calendar decideInvalidityValidationDate(int nXAdESForm) throws XAdESParameterException {

		Calendar oValidationDate = null;
		if (!XAdESUtil.isES(nXAdESForm)) {
			// ES形式以外の場合

			// 優先順位に従っていき、優先順にヒットした最初の時刻をvalidationDateにセットする
			Calendar oValidationDateAllWarningCase = oValidationDate;
			Calendar oValidationDateAllFailureCase = oValidationDate;

			SignatureVerifyResult oResult = getSignatureVerifyResult();
			int nSTSSize = oResult.countSTSVerifyResult();
			TimeStampTokenVerifyResult oTSResult = null;
			boolean fSuccess = false;
			Calendar oGenTime = null;

			// The first successful result (VerifyResult.SUCCESS) wins and stops the loop. Failing that, the first
			// warning (VerifyResult.WARNING) is used, and otherwise the first of the remaining results. For
			// example, failure@t1, warning@t2, warning@t3 yields t2; a success@t4 anywhere in the
			// list yields t4.
			for (int i = 0; i < nSTSSize; i++) {
				oTSResult = oResult.getSTSVerifyResult(i);
				oGenTime = oTSResult.getGenTime();
				// 成功
				if (oTSResult.getResult() == VerifyResult.SUCCESS) {
					fSuccess = true;
					oValidationDate = oGenTime;
					break;
				}

				// 警告
				if (oTSResult.getResult() == VerifyResult.WARNING) {
					if (oValidationDateAllWarningCase == null) {
						oValidationDateAllWarningCase = oGenTime;
					}
					continue;
				}

				// それ以外
				if (oValidationDateAllFailureCase == null) {
					oValidationDateAllFailureCase = oGenTime;
				}
			}

			// With no timestamp results every candidate stays null and null is returned. For
			// non-ES forms checkSTSVerifyResult rules this out when it runs first.
			if (!fSuccess) {
				if (oValidationDateAllWarningCase != null) {
					oValidationDate = oValidationDateAllWarningCase;
				} else {
					oValidationDate = oValidationDateAllFailureCase;
				}
			}
		} else {
			// ES形式の場合
			oValidationDate = getDefaultValidationDate();
		}
		return oValidationDate;
	}

	/**
	 * 失効日時を決定する。<br/>
	 * XAdES署名フォームが10の場合は最初の署名タイムスタンプの検証日時、それ以外はデフォルトの検証日時とする。
	 *
	 * @param nXAdESForm
	 *            XAdES署名フォーム
	 * @return 失効日時
	 * @throws XAdESParameterException
	 *             署名タイムスタンプの検証結果の取得で異常
	 */
	private Calendar decideRevocationValidationDate(int nXAdESForm) throws XAdESParameterException {

		// Form 10 takes the validation date stored in the first signature timestamp result instead
		// of the default date. getSTSVerifyResult(0) assumes at least one result exists.
		Calendar oRevocationDate = getDefaultValidationDate();
		if (nXAdESForm == SignatureVerifyResult.FORM_ES_A) {
			oRevocationDate = getSignatureVerifyResult().getSTSVerifyResult(0).getValidationDate();
		}
		return oRevocationDate;
	}

	/**
	 * 無効日時と失効日時のそれぞれでCRLを取得し、ターゲット証明書の失効を確認する。<br/>
	 * 取得したCRLはvOutCRLsに追加する。
	 *
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oCert
	 *            ターゲットの証明書
	 * @param oInvalidationDate
	 *            ターゲット証明書の無効日時になる日時
	 * @param oRevocationDate
	 *            ターゲット証明書の失効日時になる日時
	 * @param vOutCRLs
	 *            ターゲット証明書検証のためのCRLを追加する配列
	 * @return 両方でCRLが見つかり失効していなければtrue、そうでなければfalseを返す。
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 */
	private boolean findCRLAndverifyRevocation(XAdESCertPathBuilder oBuilder, X509Certificate oCert,
			Calendar oInvalidationDate, Calendar oRevocationDate, ArrayList<X509CRL> vOutCRLs)
			throws XAdESParameterException, XAdESCallingSequenceException, XAdESCertPathException {

		// 無効日時検証
		boolean fResult = true;
		// Both dates are checked even after the first fails, so vOutCRLs collects every CRL that
		// was found. Only the invalidity-date check uses the EE CRL search. The result is true
		// only when both checks pass.
		if (!findCRLAndverifyRevocation(oBuilder, oCert, oInvalidationDate, vOutCRLs, true)) {
			// CRL検索に失敗したか失効していた。
			fResult = false;
		}
		// 失効日時検証
		if (!findCRLAndverifyRevocation(oBuilder, oCert, oRevocationDate, vOutCRLs, false)) {
			// CRL検索に失敗したか失効していた。
			fResult = false;
		}
		return fResult;
	}

	/**
	 * ターゲット証明書の指定日時に見るCRLを一つ探す。<br/>
	 * ターゲット証明書が失効済みかチェックする。<br/>
	 * 見つかったCRLはvOutCRLsに追加する。
	 *
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oCert
	 *            ターゲットの証明書
	 * @param oDate
	 *            ターゲット証明書の検証日時
	 * @param vOutCRLs
	 *            ターゲット証明書検証のためのCRLを追加する配列
	 * @param fAllowDateOverCRLThisUpdate
	 *            trueかつES形式以外の場合、EE証明書失効確認用のCRL検索を行う
	 * @return CRLが見つかり失効していなければtrue、そうでなければfalseを返す。
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 */
	private boolean findCRLAndverifyRevocation(XAdESCertPathBuilder oBuilder, X509Certificate oCert, Calendar oDate,
			ArrayList<X509CRL> vOutCRLs, boolean fAllowDateOverCRLThisUpdate) throws XAdESParameterException,
			XAdESCallingSequenceException, XAdESCertPathException {

		// The flag plus a non-ES form selects the builder's EE revocation search; otherwise
		// findCRLForCert is used, which throws if more than one CRL matches.
		X509CRL oCRLInv = null;
		// 許可されていてES形式以外の場合は、EE証明書失効確認用のCRLを検索する。
		if (fAllowDateOverCRLThisUpdate && !XAdESUtil.isES(getSignatureVerifyResult().getXAdESForm())) {
			oCRLInv = (X509CRL) oBuilder.findCRLToVerifyEECertRevocation(oCert, oDate);
		} else {
			oCRLInv = (X509CRL) findCRLForCert(oBuilder, oCert, oDate);
		}

		// CRL検索に失敗した
		boolean fResult = oCRLInv != null;
		if (fResult) {
			// The CRL is added even if it later shows the certificate revoked. vOutCRLs therefore
			// separates "no CRL" (nothing added) from "revoked" (one added), which
			// verifyTrustAnchorCertRevocation relies on.
			vOutCRLs.add(oCRLInv);

			// 指定日時より前に失効していないか。
			X509CRLEntry oEntry = oCRLInv.getRevokedCertificate(oCert.getSerialNumber());
			if (oEntry != null) {
				Date oRevocationDate = oEntry.getRevocationDate();
				// Only a revocation strictly before oDate fails. A certificate revoked at 10:00
				// passes for oDate 10:00 and fails for oDate 10:01.
				if (oRevocationDate.before(oDate.getTime())) {
					fResult = false;
				}
			}
		}
		return fResult;
	}

	/**
	 * 署名者証明書の失効確認用CRLを取得する。
	 *
	 * @param nXAdESForm
	 *            XAdES署名フォーム
	 * @param oInvalidityDate
	 *            無効日時
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oSignerCert
	 *            署名者証明書
	 * @return CRL。見つからなかったらnullを返す。
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private CRL findCRLOfSignerCert(int nXAdESForm, Calendar oInvalidityDate, XAdESCertPathBuilder oBuilder,
			X509Certificate oSignerCert) throws XAdESParameterException, XAdESCallingSequenceException,
			XAdESCertPathException {

		// CRL検索日時を決定する。
		Calendar oDateOfFindingCRLOfSigner = null;
		oDateOfFindingCRLOfSigner = oInvalidityDate;

		CRL oCRL = null;
		// Non-ES forms use the builder's EE revocation search at the invalidity date. ES forms
		// take the single CRL matching at that date, with more than one treated as an error.
		if (!XAdESUtil.isES(nXAdESForm)) {
			// ES形式以外の場合
			oCRL = oBuilder.findCRLToVerifyEECertRevocation(oSignerCert, oDateOfFindingCRLOfSigner);
		} else {
			// ES形式の場合、CRLを(1つ)見つける。
			oCRL = findCRLForCert(oBuilder, oSignerCert, oDateOfFindingCRLOfSigner);
		}
		return oCRL;
	}

	/**
	 * 対象証明書の失効確認用に指定日時に見るCRLを見つける。<br/>
	 *
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oCert
	 *            対象証明書
	 * @param oDate
	 *            判定に使う指定日時。
	 * @return CRLクラス。見つからなければnull。
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 * @throws XAdESParameterException
	 *             CRLが複数見つかった場合
	 */
	private CRL findCRLForCert(XAdESCertPathBuilder oBuilder, X509Certificate oCert, Calendar oDate)
			throws XAdESParameterException, XAdESCallingSequenceException, XAdESCertPathException {

		// The one-element list adapts a single certificate to the builder's list search. The
		// outcome is null for 0 CRLs, the CRL itself for 1, and an XAdESParameterException with
		// ERRMSG_09 for 2 or more.
		Vector<X509Certificate> vCerts = new Vector<X509Certificate>(1);
		vCerts.add(oCert);
		Vector<CRL> vCrls = oBuilder.buildCRLList(vCerts, oDate);
		int nSize = XAdESUtil.getCollectionSize(vCrls);
		CRL oCRL = null;
		if (nSize == 1) {
			oCRL = vCrls.get(0);
		} else if (nSize > 1) {
			// 複数見つかったら異常
			XAdESParameterException e = new XAdESParameterException(ERRMSG_09);
			XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_09, e);
			throw e;
		}
		return oCRL;
	}

	/**
	 * 指定したCRLに対応する発行者CA証明書を見つける。<br/>
	 * 見つからなければログを出力し、失敗を設定する。
	 * 
	 * @param oCRL
	 *            対応証明書を探す証明書失効リスト
	 * @param oValidDate
	 *            oCRLの有効性検証日時
	 * @return 対応証明書(見つからなければnull)
	 * @throws XAdESVerifyCertPathException
	 * @throws XAdESParameterException
	 */
	private X509Certificate findIssuerCert(X509CRL oCRL, Calendar oValidDate) throws XAdESVerifyCertPathException,
			XAdESParameterException {

		// Adds a log entry and reason 393226 on top of findIssuerCertCore. The CRL issuer path
		// checks use this variant; buildSignerCertPathWithLink calls the core method directly and
		// handles null itself.
		X509Certificate oCert = findIssuerCertCore(oCRL, oValidDate);
		if (oCert == null) {
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "証明書検証に失敗(CRL発行者のCA証明書パスの構築に失敗しました)",
						CoreUtil.createListForLog(oCRL, LogDateFormat.getDateString(oValidDate)));
			}
			// 結果 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER);
		}
		return oCert;
	}

	/**
	 * 指定したCRLに対応する発行者CA証明書を見つける。<br/>
	 * 有効性の判定のため、X509CertSelectorにcertificateValid属性を設定し、<br/>
	 * CertStoreから取得することで検索を行う。<br/>
	 * 
	 * @param oCRL
	 *            対応証明書を探す証明書失効リスト
	 * @param oValidDate
	 *            oCRLの有効性検証日時
	 * @return 対応証明書(見つからなければnull)
	 * @throws XAdESVerifyCertPathException
	 *             検索に失敗した場合
	 */
	private X509Certificate findIssuerCertCore(X509CRL oCRL, Calendar oValidDate) throws XAdESVerifyCertPathException {

		// Any exception from selector setup (IO, ASN.1) or from the signature-based selection is
		// wrapped into XAdESVerifyCertPathException. A plain null therefore always means no
		// candidate certificate verified the CRL.
		try {
			// 必要な条件をセットアップする。
			X509CertSelector oSelector = setupX509CertSelectorForFindIssuerCert(oCRL, oValidDate);

			return selectCertForFindIssuerCert(oCRL, oSelector);

		} catch (Exception e) {
			// 例外
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_04, e);
			XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_04);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_04, ee);
			throw ee;
		}
	}

	/**
	 * OldWithOld証明書とNewWithNew証明書を取得する。<br/>
	 * NewWithNew証明書が見つからなければ失敗を設定する。
	 *
	 * @param oSignerCert
	 *            署名者証明書
	 * @param oSSCert
	 *            自己署名自己発行の証明書
	 * @param oIssuerOfCRLAtInv
	 *            無効日時のCRLの発行者CA証明書
	 * @param oIssuerOfCRLAtRev
	 *            失効日時のCRLの発行者CA証明書
	 * @return OldWithOld証明書(0番目)とNewWithNew証明書(1番目)のリスト。NewWithNew証明書が見つからなければnull
	 * @throws XAdESVerifyCertPathException
	 * @throws XAdESParameterException
	 */
	private ArrayList<X509Certificate> findOWOAndNWNCerts(X509Certificate oSignerCert, X509Certificate oSSCert,
			X509Certificate oIssuerOfCRLAtInv, X509Certificate oIssuerOfCRLAtRev) throws XAdESVerifyCertPathException,
			XAdESParameterException {

		// CertPathUtil returns a two-element list with OldWithOld at index 0 and NewWithNew at
		// index 1. Only a missing NewWithNew counts as a failure here.
		ArrayList<X509Certificate> vOWOandNWN = CertPathUtil.findOWOAndNWNCerts(oSignerCert, oSSCert,
				oIssuerOfCRLAtInv, oIssuerOfCRLAtRev);
		if (vOWOandNWN.get(1) == null) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				String sErr = "証明書検証に失敗(検証に必要なNewWithNew証明書がTrustAnchorフォルダに存在しません)";
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErr, MSG_04);
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR);
			return null;
		}
		return vOWOandNWN;
	}

	/**
	 * XAdESCertPathBuilderを取得する。
	 * 
	 * @return XAdESCertPathBuilder
	 */
	private XAdESCertPathBuilder getCertPathBuilder() {
		return this.m_oCertPathBuilder;
	}

	/**
	 * XAdESCertPathValidatorを取得する。
	 * 
	 * @return XAdESCertPathValidator
	 */
	private XAdESCertPathValidator getCertPathValidator() {
		return this.m_oCertPathValidator;
	}

	/**
	 * 検証対象CertStoreを取得する。
	 * 
	 * @return 検証対象CertStore
	 */
	private CertStore getCertsCertStore() {
		return this.m_oCertsCertStore;
	}

	/**
	 * コンフィグクラスを取得する。
	 * 
	 * @return コンフィグクラス
	 */
	private XAdESConfiguration getConfig() {
		return this.m_oConfig;
	}

	/**
	 * デフォルトの検証日時を取得する。
	 * 
	 * @return デフォルトの検証日時
	 */
	private Calendar getDefaultValidationDate() {
		return this.m_oDefaultValidationDate;
	}

	/**
	 * リンク証明書か否かを取得する(true:リンク証明書の場合)
	 * 
	 * @return リンク証明書か否か
	 */
	private boolean getIsLinkedCert() {
		return this.m_fIsLinkedCert;
	}

	/**
	 * NewWithNew証明書を取得する。
	 * 
	 * @return NewWithNew証明書
	 */
	private X509Certificate getNewWithNewCert() {
		return this.m_oNewWithNewCert;
	}

	/**
	 * NewWithOld証明書を取得する。
	 * 
	 * @return NewWithOld証明書
	 */
	private X509Certificate getNewWithOldCert() {
		return this.m_oNewWithOldCert;
	}

	/**
	 * OldWithNew証明書を取得する。
	 * 
	 * @return OldWithNew証明書
	 */
	private X509Certificate getOldWithNewCert() {
		return this.m_oOldWithNewCert;
	}

	/**
	 * OldWithOld証明書を取得する。
	 * 
	 * @return OldWithOld証明書
	 */
	private X509Certificate getOldWithOldCert() {
		return this.m_oOldWithOldCert;
	}

	/**
	 * 署名を取得する。
	 * 
	 * @return 署名
	 */
	private IAbstractXAdESSignature getSignature() {
		return this.m_oSignature;
	}

	/**
	 * 署名検証結果を取得する。
	 * 
	 * @return 署名検証結果
	 */
	private SignatureVerifyResult getSignatureVerifyResult() {
		return this.m_oSignatureVerifyResult;
	}

	/**
	 * リンク証明書関連のメンバ変数を初期化する。
	 */
	private void initMemberVariable() {
		// Runs at the start of every verification so that link state from an earlier run on this
		// instance cannot affect the anchor checks.
		setIsLinkedCert(false);
		setNewWithNewCert(null);
		setNewWithOldCert(null);
		setOldWithNewCert(null);
		setOldWithOldCert(null);
	}

	/**
	 * 検証データがアーカイブされているかを判定する。<br/>
	 * XAdES署名フォームが10の場合、もしくはX形式で外部の検証データの使用が許可されていない場合にtrue。
	 * 
	 * @return アーカイブされていればtrue
	 */
	private boolean isValidationDataArchived() {
		// Form 10 is always treated as archived. An ES-X form is treated as archived unless the
		// configuration allows external validation data. Every other form is not archived.
		int nForm = getSignatureVerifyResult().getXAdESForm();
		if (nForm != SignatureVerifyResult.FORM_ES_A && (!XAdESUtil.isXAdESX(nForm) || getConfig().isAllowedToUseExternalValidationDataOfESX())) {
			return false;
		}
		return true;
	}

	/**
	 * 失効検証OFFが指定されたことをログに出力する。
	 */
	private void loggingCRLVerifyOff() {
		Logger oLog = XAdESLogManager.getLogger();
		if (oLog.isLoggable(Level.INFO)) {
			oLog.log(Level.INFO, MSG_01);
		}
	}

	/**
	 * 検索条件に合う証明書のうち、公開鍵でCRLの署名を検証できるものを選択する。<br/>
	 * 自己署名証明書があればそれを優先する。
	 *
	 * @param oCRL
	 *            対応証明書を探す証明書失効リスト
	 * @param oSelector
	 *            証明書検索条件
	 * @return 見つかった発行者証明書(見つからなければnull)
	 * @throws CRLException
	 * @throws CertStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws XAdESVerifyCertPathException
	 */
	private X509Certificate selectCertForFindIssuerCert(X509CRL oCRL, X509CertSelector oSelector)
			throws CRLException, CertStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, SignatureException, XAdESVerifyCertPathException {

		X509Certificate oResultCert = null;
		X509Certificate oResultCertSelfSign = null;
		// The CRL's to-be-signed bytes and signature are read once and checked against each
		// candidate's public key, using a Signature from the SunRsaSign provider. An algorithm
		// that provider lacks throws, and findIssuerCertCore wraps that.
		byte[] bTBSCertList = oCRL.getTBSCertList();
		byte[] bSignature = oCRL.getSignature();
		Signature sig = Signature.getInstance(oCRL.getSigAlgName(), PROVIDER_SUN_RSA_SIGN);
		Collection<? extends Certificate> oCerts = getCertsCertStore().getCertificates(oSelector);
		if (oCerts != null) {
			int nCertSize = oCerts.size();
			Iterator<? extends Certificate> it = oCerts.iterator();
			X509Certificate certTemp = null;
			for (int i = 0; i < nCertSize; i++) {
				certTemp = (X509Certificate) it.next();
				// initVerify resets the Signature for each candidate, so one instance can serve
				// the whole loop.
				sig.initVerify(certTemp.getPublicKey());
				sig.update(bTBSCertList);
				if (sig.verify(bSignature)) {
					// A self-signed certificate that verifies wins at once and ends the loop;
					// otherwise the first verifying certificate is kept. For candidates A
					// (verifies, not self-signed), B (fails) and C (verifies, self-signed), the
					// result is C; without C it is A.
					if (CoreUtil.isSelfSign(certTemp)) {
						oResultCertSelfSign = certTemp;
						break;
					}
					if (oResultCert == null) {
						oResultCert = certTemp;
					}
				}
			}
		}
		// 見つかったCA証明書のうち自己署名証明書が含まれていたらそれを選ぶ。
		if (oResultCertSelfSign != null) {
			oResultCert = oResultCertSelfSign;
		}
		return oResultCert;
	}

	/**
	 * XAdESCertPathBuilderを設定する。
	 * 
	 * @param certPathBuilder
	 *            XAdESCertPathBuilder
	 */
	private void setCertPathBuilder(XAdESCertPathBuilder certPathBuilder) {
		this.m_oCertPathBuilder = certPathBuilder;
	}

	/**
	 * XAdESCertPathValidatorを設定する。
	 * 
	 * @param certPathValidator
	 *            XAdESCertPathValidator
	 */
	private void setCertPathValidator(XAdESCertPathValidator certPathValidator) {
		this.m_oCertPathValidator = certPathValidator;
	}

	/**
	 * 検証対象CertStoreを設定する。
	 * 
	 * @param oCertStore
	 *            検証対象CertStore
	 */
	private void setCertsCertStore(CertStore oCertStore) {
		this.m_oCertsCertStore = oCertStore;
	}

	/**
	 * コンフィグクラスを設定する。
	 * 
	 * @param config
	 *            コンフィグクラス
	 */
	private void setConfig(XAdESConfiguration config) {
		this.m_oConfig = config;
	}

	/**
	 * デフォルトの検証日時を設定する。
	 * 
	 * @param defaultValidationDate
	 *            デフォルトの検証日時
	 */
	private void setDefaultValidationDate(Calendar defaultValidationDate) {
		this.m_oDefaultValidationDate = defaultValidationDate;
	}

	/**
	 * リンク証明書か否かを設定する(true:リンク証明書の場合)
	 * 
	 * @param fIsLinkedCert
	 *            リンク証明書か否か
	 */
	private void setIsLinkedCert(boolean fIsLinkedCert) {
		this.m_fIsLinkedCert = fIsLinkedCert;
	}

	/**
	 * NewWithNew証明書を設定する。
	 * 
	 * @param oCert
	 *            NewWithNew証明書
	 */
	private void setNewWithNewCert(X509Certificate oCert) {
		this.m_oNewWithNewCert = oCert;
	}

	/**
	 * NewWithOld証明書を設定する。
	 * 
	 * @param oCert
	 *            NewWithOld証明書
	 */
	private void setNewWithOldCert(X509Certificate oCert) {
		this.m_oNewWithOldCert = oCert;
	}

	/**
	 * OldWithNew証明書を設定する。
	 * 
	 * @param oCert
	 *            OldWithNew証明書
	 */
	private void setOldWithNewCert(X509Certificate oCert) {
		this.m_oOldWithNewCert = oCert;
	}

	/**
	 * OldWithOld証明書を設定する。
	 * 
	 * @param oCert
	 *            OldWithOld証明書
	 */
	private void setOldWithOldCert(X509Certificate oCert) {
		this.m_oOldWithOldCert = oCert;
	}

	/**
	 * 署名を設定する。
	 * 
	 * @param signature
	 *            署名
	 */
	private void setSignature(IAbstractXAdESSignature signature) {
		this.m_oSignature = signature;
	}

	/**
	 * 署名検証結果を設定する。
	 * 
	 * @param signatureVerifyResult
	 *            署名検証結果
	 */
	private void setSignatureVerifyResult(SignatureVerifyResult signatureVerifyResult) {
		this.m_oSignatureVerifyResult = signatureVerifyResult;
	}

	/**
	 * インスタンスを作成する。
	 * 
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESValidateException
	 *             XAdESToolkitException
	 * @throws XAdESConfigureException
	 *             エラーログ出力済み例外
	 * @throws XAdESVerifyCertPathException
	 *             インスタンス生成失敗
	 * @throws XAdESCallingSequenceException
	 *             生成していない場合
	 */
	private void setupCertPathBuilderAndValidatorInstance() throws XAdESParameterException, XAdESValidateException,
			XAdESConfigureException, XAdESVerifyCertPathException, XAdESCallingSequenceException {

		// インスタンスの生成
		XAdESCertPathFactory oFactory = new XAdESCertPathFactory(getSignature(), getConfig());
		// The builder and validator are generated before their getters are read. A new factory is
		// used on every verification run, so anchors swapped in an earlier run are not reused.
		oFactory.generateCertPathBuilderInstance();
		oFactory.generateCertPathValidatorInstance();
		setCertPathBuilder(oFactory.getCertPathBuilder());
		setCertsCertStore(oFactory.getCertsCertStore());
		setCertPathValidator(oFactory.getCertPathValidator());
	}

	/**
	 * findIssuerCert用X509CertSelector条件のセットアップを行う。
	 * 
	 * @param oCRL
	 *            対応証明書を探す証明書失効リスト
	 * @param oValidDate
	 *            oCRLの有効性検証日時
	 * @return oCRL対応の証明書検索条件
	 * @throws IOException
	 * @throws ASN1DecodingException
	 * @throws ASN1EncodingException
	 */
	private X509CertSelector setupX509CertSelectorForFindIssuerCert(X509CRL oCRL, Calendar oValidDate)
			throws IOException, ASN1DecodingException, ASN1EncodingException {

		// The selector requires a subject equal to the CRL issuer's encoded name. CertPathUtil may
		// narrow it further by the CRL's authority key identifier. A validity date is added only
		// when one is given.
		X509CertSelector oSelector = new X509CertSelector();

		// CRLのIssuerX500Principalと等しいSubjectを持っているか。
		oSelector.setSubject(oCRL.getIssuerX500Principal().getEncoded());

		// AuthorityKeyIdentifierからの特定を試みる。
		CertPathUtil.setupAKIToX509CertSelector(oCRL, true, oSelector);

		// CRL有効性判定用に指定日時を設定。
		if (oValidDate != null) {
			oSelector.setCertificateValid(oValidDate.getTime());
		}

		return oSelector;
	}

	/**
	 * CRLを発行したCA証明書のパスを検証する。
	 * 
	 * @param oCerts
	 *            受け入れ証明書
	 * @param oCRLList
	 *            失効確認用CRL
	 * @param oRevocationValidationDate
	 *            失効日時の有効性検証のタイミング
	 * @param fFirstExecute
	 *            最初のチェックの際はtrue。CRL発行者CA証明書パスのチェックの際はfalse
	 * @return 確認できればtrue<br/>
	 * @throws XAdESVerifyCertPathException
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESValidateException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 */
	private boolean verifyCertificatePathIssuingCRLs(Vector<X509Certificate> oCerts, Vector<CRL> oCRLList,
			Calendar oRevocationValidationDate, boolean fFirstExecute) throws XAdESVerifyCertPathException,
			XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException, XAdESCertPathException {

		// For each CRL, its issuer is located and a path is built to it. If the issuer is one of
		// oCerts, the same-CA branch applies. Otherwise the other-CA branch fully verifies the
		// issuer's own path and recurses with that path's CA certificates and CRLs. The first
		// failure ends the loop with false.
		int nCRLSize = XAdESUtil.getCollectionSize(oCRLList);
		X509CRL oTargetCRL = null;
		X509Certificate oTempCACert = null;
		X509Certificate oTACert = null;
		XAdESCertPathBuilder oBuilder = getCertPathBuilder();
		XAdESCertPathValidator oValidator = getCertPathValidator();
		PKIXCertPathBuilderResult oBuildResult = null;
		CertPath oCertPath = null;

		// CRLの数だけループまわす。
		for (int i = 0; i < nCRLSize; i++) {
			oTargetCRL = (X509CRL) oCRLList.get(i);
			if (oTargetCRL == null) {
				continue;
			}
			// CRL発行者のCA証明書を特定する。
			oTempCACert = findIssuerCert(oTargetCRL, oRevocationValidationDate);
			// A missing issuer has already been recorded as reason 393226 by findIssuerCert.
			if (oTempCACert == null) {
				return false;
			}
			// 証明書パスを構築する。
			oBuildResult = buildCertPath(oBuilder, oTempCACert, oRevocationValidationDate, fFirstExecute);
			// The build reuses fFirstExecute as the signer-chain flag. A failure is reason 393219
			// at the top level and 393226 in nested levels.
			if (oBuildResult == null) {
				return false;
			}
			oCertPath = oBuildResult.getCertPath();
			oTACert = oBuildResult.getTrustAnchor().getTrustedCert();

			// 受け入れ証明書をみつけた。
			if (oCerts.contains(oTempCACert)) {
				// ***************************************************************
				// 同じCAの場合
				// ***************************************************************

				// TrustAnchorをまずチェック
				if (!verifyTrustAnchorCert(oBuildResult.getTrustAnchor().getTrustedCert(), oRevocationValidationDate,
						fFirstExecute, true)) {
					return false;
				}
				// In the same-CA case the trust anchor is checked first, including the archive
				// check, before the path is revalidated with CRLs.
				if (!verifyCertificatePathIssuingCRLsCaseOfSameCA(fFirstExecute, oValidator, oCertPath,
						oRevocationValidationDate, oCRLList)) {
					return false;
				}
			} else {
				// ***************************************************************
				// 別のCAの場合
				// ***************************************************************
				if (!verifyCertificatePathIssuingCRLsCaseOfOtherCA(oTargetCRL, oTempCACert, oBuilder, oValidator, oTACert,
						oCertPath, oRevocationValidationDate)) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * CRL発行者CA証明書が受け入れ証明書に含まれない場合の検証。
	 * 
	 * @param oTargetCRL
	 *            検証するターゲットのCRL
	 * @param oCACert
	 *            CA証明書
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oValidator
	 *            証明書パス検証クラス
	 * @param oTACert
	 *            TrustAnchor証明書
	 * @param oTempCertPath
	 *            暫定的な証明書パス
	 * @param oValidationDate
	 *            証明書の検証点
	 * @return 成功時はtrue、失敗時はfalseを返す。
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESVerifyCertPathException
	 *             CertStoreException
	 * @throws XAdESValidateException
	 *             XAdESToolkitException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 */
	private boolean verifyCertificatePathIssuingCRLsCaseOfOtherCA(X509CRL oTargetCRL, X509Certificate oCACert,
			XAdESCertPathBuilder oBuilder, XAdESCertPathValidator oValidator, X509Certificate oTACert,
			CertPath oTempCertPath, Calendar oValidationDate) throws XAdESParameterException,
			XAdESVerifyCertPathException, XAdESValidateException, XAdESCallingSequenceException, XAdESCertPathException {

		// The order of checks is: record the certificates, check the anchor, validate the path
		// without CRLs, collect its CRLs, verify their issuers recursively, revalidate with CRLs,
		// verify the target CRL's signature, and check the anchor's revocation. Recursion ends
		// once every CRL's issuer lies within the path being checked.
		SignatureVerifyResultImpl oResult = (SignatureVerifyResultImpl) getSignatureVerifyResult();
		// 見つかった証明書を登録
		CertPathUtil.addCertChainToResult(oResult, oTempCertPath, oTACert, false);

		// Trust Anchor証明書の検証
		if (!verifyTrustAnchorCert(oTACert, oValidationDate, false, true)) {
			return false;
		}

		// 証明書の有効性検証
		if (!verifyCertPathValidity(oValidator, oTempCertPath, false, oValidationDate, null, false)) {
			return false;
		}

		// 証明書パスの失効確認用CRLを構築する。
		Vector<X509Certificate> vCerts = CertPathUtil.convertCertPath(oTempCertPath, oTACert);
		Vector<CRL> vCRLs = new Vector<CRL>(vCerts.size());
		// The CRLs found are recorded as non-signer CRLs whether or not enough were found, before
		// the method gives up.
		if (!buildCRLList(oBuilder, vCerts, oValidationDate, false, vCRLs)) {
			// CRL登録
			CertPathUtil.addCrlListToResult(oResult, vCRLs, false);
			return false;
		}
		// CRL登録
		CertPathUtil.addCrlListToResult(oResult, vCRLs, false);

		// The recursive call takes this issuer path's CA certificates as the accepted set. CRLs
		// issued within it then hit the same-CA branch with fFirstExecute false.
		Vector<X509Certificate> vCACerts = CertPathUtil.convertCACertPath(oTempCertPath, oTACert);

		// それらのCRLを発行したCA証明書のパスも検証する。
		if (!verifyCertificatePathIssuingCRLs(vCACerts, vCRLs, oValidationDate, false)) {
			return false;
		}

		// CRLによる失効確認を含めた証明書パスの検証
		if (!verifyCertPathValidity(oValidator, oTempCertPath, true, oValidationDate, vCRLs, false)) {
			return false;
		}

		// CRLの署名検証
		if (!verifyCRLSignature(oTargetCRL, oCACert)) {
			return false;
		}

		// Trust Anchor証明書の失効確認
		return verifyTrustAnchorCertRevocation(oTACert, oValidationDate, false);
	}

	/**
	 * CRL発行者CA証明書が受け入れ証明書に含まれる場合の検証。
	 * 
	 * @param fFirstExecute
	 *            最初の実行の際はtrue
	 * @param oValidator
	 *            証明書パス検証クラス
	 * @param oCertPath
	 *            検証する証明書パス
	 * @param oValidationDate
	 *            検証に使う日時
	 * @param oAddCRLs
	 *            検証に使う追加CRL
	 * @return 成功時はtrue、失敗時はfalseを返す。
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESVerifyCertPathException
	 *             CertificateEncodingException
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 */
	private boolean verifyCertificatePathIssuingCRLsCaseOfSameCA(boolean fFirstExecute,
			XAdESCertPathValidator oValidator, CertPath oCertPath, Calendar oValidationDate, Collection oAddCRLs)
			throws XAdESParameterException, XAdESCallingSequenceException, XAdESVerifyCertPathException,
			XAdESCertPathException {

		// Only the top-level call does work. Nested calls return true at once, because the
		// other-CA caller revalidates that path with its CRLs right after the recursion.
		if (fFirstExecute) {
			SignatureVerifyResult oResult = getSignatureVerifyResult();

			// 証明書パスの失効確認用CRLを構築する。
			Vector<X509Certificate> vCerts = new Vector<X509Certificate>();
			// The CRLs for this path are rebuilt at the given date, and too few gives reason
			// 393223. Validation itself uses the CRL list passed in as oAddCRLs; the rebuilt list
			// is only counted and recorded.
			vCerts.addAll(CertPathUtil.convertCertPath(oCertPath, null));
			Vector<CRL> oCRLs = getCertPathBuilder().buildCRLList(vCerts, oValidationDate);

			// 期待数のCRLが見つかっているかチェックする。
			int nCRLSizeInExpect = CertPathUtil.countSizeOfCRLInExpectation(vCerts);
			if (nCRLSizeInExpect > XAdESUtil.getCollectionSize(oCRLs)) {
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)",
							CoreUtil.createListForLog(oCertPath, LogDateFormat.getDateString(oValidationDate)));
				}
				// 失敗OF失敗
				CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_NO_CRL);
				return false;
			}

			CertPathUtil.addCrlListToResult((SignatureVerifyResultImpl) oResult, oCRLs, true);

			// 証明書パスの検証
			try {
				oValidator.validate(oCertPath, true, oValidationDate, oAddCRLs);
			} catch (XAdESCertPathException e) {
				// ログ
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスの証明書の有効性検証に失敗しました)",
							CoreUtil.createListForLog(oCertPath, LogDateFormat.getDateString(oValidationDate), e));
				}
				// 失敗OF失敗
				CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_INVALID_VALIDITY);
				return false;
			}
		}

		return true;
	}

	/**
	 * 証明書の有効性検証を実行する。<br/>
	 * 尚、本メソッドはXAdESCertPathValidator::validateメソッドのラッパーメソッド。
	 *
	 * @param oValidator
	 *            証明書パス検証クラス
	 * @param oCertPath
	 *            検証する証明書パス
	 * @param fCRLVerify
	 *            CRL失効検証を実施するか否(true:実施する)
	 * @param oValidationDate
	 *            有効性検証用日時
	 * @param oAddCRLs
	 *            追加のCRL群。
	 * @param fIsSignerCertChain
	 *            署名者証明書パスか否か(trueのときは、署名者証明書パス)
	 * @return 検証に成功すればtrue、失敗すればfalseを返す。
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 */
	private boolean verifyCertPathValidity(XAdESCertPathValidator oValidator, CertPath oCertPath, boolean fCRLVerify,
			Calendar oValidationDate, Collection oAddCRLs, boolean fIsSignerCertChain)
			throws XAdESParameterException, XAdESCallingSequenceException {

		try {
			// Any XAdESCertPathException becomes a failure reason and false, never an exception to
			// the caller.
			oValidator.validate(oCertPath, fCRLVerify, oValidationDate, oAddCRLs);
			return true;
		} catch (XAdESCertPathException e) {

			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				String sErrMsg = null;
				if (fCRLVerify) {
					if (fIsSignerCertChain) {
						sErrMsg = "証明書検証に失敗(署名者証明書パスが失効しています)";
					} else {
						sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスが失効しています)";
					}
				} else {
					if (fIsSignerCertChain) {
						sErrMsg = "証明書検証に失敗(署名者証明書パスの証明書の有効性検証に失敗しました)";
					} else {
						sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの証明書の有効性検証に失敗しました)";
					}
				}
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErrMsg,
						CoreUtil.createListForLog(oCertPath, LogDateFormat.getDateString(oValidationDate), e));
			}
			// 失敗OF失敗
			int nReason = 0;
			// The reason depends on the two flags. With the CRL check on it is 393224 for the
			// signer path and 393231 for a CRL issuer path; with it off it is 393222 and 393229.
			if (fCRLVerify) {
				if (fIsSignerCertChain) {
					nReason = SignatureVerifyResult.REASON_CERTPATH_ON_CRL;
				} else {
					nReason = SignatureVerifyResult.REASON_CERTPATH_ON_CRL_CRL_ISSUER;
				}
			} else {
				if (fIsSignerCertChain) {
					nReason = SignatureVerifyResult.REASON_CERTPATH_INVALID_VALIDITY;
				} else {
					nReason = SignatureVerifyResult.REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER;
				}
			}
			CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);
			return false;
		}
	}

	/**
	 * CRLの署名検証を行う。
	 * 
	 * @param oTargetCRL
	 *            CRL
	 * @param oCACert
	 *            対応証明書
	 * @return 失敗のときはfalse、成功のときはtrue。
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean verifyCRLSignature(X509CRL oTargetCRL, X509Certificate oCACert) throws XAdESParameterException {
		try {

			// CA証明書の公開鍵でCRLの署名を検証する。
			oTargetCRL.verify(oCACert.getPublicKey());
			return true;

		} catch (GeneralSecurityException e) {

			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "証明書検証に失敗(CRL発行者CA証明書によるCRL署名値検証に失敗しました)",
						CoreUtil.createListForLog(oTargetCRL, oCACert, e));
			}

			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER);
			return false;
		}
	}

	/**
	 * 失効確認用CRLが、無効日時よりも後に発行されているかを確認する。<br/>
	 * (ES形式は除く)<br/>
	 * 
	 * @param nForm
	 *            XAdES署名フォーム
	 * @param oInvalidityDate
	 *            無効日時
	 * @param oCRL
	 *            失効確認用CRL
	 * @return 失効確認用CRLが無効日時よりも後に発行されていればtrue
	 * @throws XAdESParameterException
	 */
	private boolean verifyCRLUpdatedAfterSTS(int nForm, Calendar oInvalidityDate, X509CRL oCRL)
			throws XAdESParameterException {

		if (!XAdESUtil.isES(nForm)) {
			// 無効日時以前に失効確認用CRLが発行されていたら失敗理由を追加する。
			if (!oInvalidityDate.getTime().before(oCRL.getThisUpdate())) {
				SignatureVerifyResultImpl oResult = (SignatureVerifyResultImpl) getSignatureVerifyResult();
				// 失敗OF失敗
				if (ResultVerifyUtil.isLowerWarning(oResult.getStatus())) {
					oResult.setStatus(SignatureVerifyResult.STATUS_WARNING);
				}
				oResult.addFailureReason(SignatureVerifyResult.REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS);

				// ログ
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log(Level.FINER, "証明書検証に失敗(署名タイムスタンプより過去に発行されたCRLで署名者証明書を失効確認しました)",
							CoreUtil.createListForLog(oCRL, LogDateFormat.getDateString(oInvalidityDate)));
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 署名者証明書の発行者CA証明書群の失効確認を行う。<br/>
	 * CRL配布点を持つ証明書それぞれに対し、無効日時に見るCRLを検索し、全てが見つかること。
	 * 
	 * @param nForm
	 *            XAdES署名フォーム
	 * @param oBuilder
	 *            証明書パス構築クラス
	 * @param oValidator
	 *            証明書パス有効性検証クラス
	 * @param oInvalidityDate
	 *            判定に使う日時
	 * @param oCRLOfSigner
	 *            署名者証明書失効確認用CRL
	 * @param vCerts
	 *            失効確認を行う証明書群
	 * @param vOutCRLs
	 *            失効確認用CRLを保存するためのセット。本メソッド内でCRLが取得されたら追加される。
	 * @param oOutResult
	 *            CRLを追加する検証結果
	 * @return 失効していなければtrue、失効しているかCRLが見つからなければfalse
	 * @throws XAdESVerifyCertPathException
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 * @throws XAdESCertPathException
	 */
	private boolean verifyIssuerOfSignerCertRevocation(int nForm, XAdESCertPathBuilder oBuilder,
			XAdESCertPathValidator oValidator, Calendar oInvalidityDate, X509CRL oCRLOfSigner,
			Vector<X509Certificate> vCerts, Vector<CRL> vOutCRLs, SignatureVerifyResultImpl oOutResult)
			throws XAdESVerifyCertPathException, XAdESParameterException, XAdESCallingSequenceException,
			XAdESCertPathException {

		// Checks revocation of the signer's CA certificates at the invalidity date. It collects
		// one CRL per certificate that needs one, validates the CA path, then checks each
		// certificate against its own CRL. The signer's CRL ends up first in vOutCRLs.
		int nCRLSizeInExpect = CertPathUtil.countSizeOfCRLInExpectation(vCerts);
		CRL oCRL = null;
		X509Certificate oCert = null;
		boolean fIsFail = false;

		// 失効確認が必要な証明書とそのCRLを退避し、最後に自前で失効確認を行う。
		Vector<X509Certificate> vCertOfNeedRevocationCheck = new Vector<X509Certificate>(vCerts.size());
		Vector<CRL> vCRLsForCA = new Vector<CRL>(vOutCRLs.size());

		// Only certificates that CertPathUtil says carry revocation-check info are looked up. A
		// missing CRL stops the loop and leaves oCert on that certificate for the log.
		for (int i = 0; i < vCerts.size(); i++) {
			oCert = vCerts.get(i);

			// CA証明書のCRLが見つかるか。
			if (CertPathUtil.existCRLForRevocationCheck(oCert)) {

				if (!XAdESUtil.isES(nForm)) {
					// ES形式以外の場合
					oCRL = oBuilder.findCRLToVerifyEECertRevocation(vCerts.get(i), oInvalidityDate);
				} else {
					// ES形式の場合
					oCRL = findCRLForCert(oBuilder, vCerts.get(i), oInvalidityDate);
				}
				// 見つからない場合は無条件にfalse
				if (oCRL == null) {
					fIsFail = true;
					break;
				}
				// 夫々証明書とCRLをリストに追加しておく。
				vCertOfNeedRevocationCheck.add(oCert);
				// vCertOfNeedRevocationCheck and vCRLsForCA are filled together, so index i of one
				// always pairs with index i of the other in the final loop.
				vCRLsForCA.add(oCRL);
			}
		}

		// Success requires no missing CRL and at least the expected number of CRLs. For example, 2
		// expected and 2 found passes; a null lookup fails even if the count would suffice.
		if (!fIsFail && nCRLSizeInExpect <= XAdESUtil.getCollectionSize(vCRLsForCA)) {
			// 見つかったCRLを結果に追加し、署名者証明書のCRLを先頭に加える。
			CertPathUtil.addCrlListToResult(oOutResult, vCRLsForCA, true);
			vOutCRLs.addAll(vCRLsForCA);
			// The signer's CRL is inserted at index 0 before the indirect check, so it is checked
			// too and is handed to validation with the CA CRLs.
			vOutCRLs.add(0, oCRLOfSigner);
			// IndirectCRLチェック
			checkNotIndirectCRLs(vCerts, vOutCRLs);
			// The path is rebuilt from the first CA certificate at the invalidity date and
			// validated with CRL checking off, even though vOutCRLs is supplied. The CA revocation
			// itself is checked by hand in the loop below.
			PKIXCertPathBuilderResult oBuildResultTemp = buildCertPath(oBuilder, vCerts.get(0), oInvalidityDate, true);
			if (oBuildResultTemp == null) {
				return false;
			}
			if (!verifyCertPathValidity(oValidator, oBuildResultTemp.getCertPath(), false, oInvalidityDate, vOutCRLs,
					true)) {
				return false;
			}
		} else {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)",
						CoreUtil.createListForLog(oCert, LogDateFormat.getDateString(oInvalidityDate)));
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_NO_CRL);
			return false;
		}

		// 失効確認が必要な証明書を一つずつ処理していく。
		for (int i = 0; i < vCertOfNeedRevocationCheck.size(); i++) {
			// verifySignerCertRevocation is reused for CA certificates, so a revoked CA is
			// reported as 393224 with the signer-path log text.
			if (!verifySignerCertRevocation(vCRLsForCA.get(i), vCertOfNeedRevocationCheck.get(i), oInvalidityDate)) {
				return false;
			}
		}
		// 不要なCRLは除去しておく。
		CertPathUtil.removeRedundantCRL(vOutCRLs);
		return true;
	}

	/**
	 * 署名者証明書パスを含む署名内証明書パスを検証する。
	 * 
	 * @return 検証成功時はtrue
	 * @throws XAdESParameterException
	 *             クラス内生成でエラー
	 * @throws XAdESValidateException
	 *             XAdESToolkitException
	 * @throws XAdESConfigureException
	 *             設定オブジェクト生成エラー
	 * @throws XAdESVerifyCertPathException
	 *             生成不正
	 * @throws XAdESCallingSequenceException
	 *             生成していない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 */
	public boolean verifySignatureCertificatePath() throws XAdESParameterException, XAdESValidateException,
			XAdESConfigureException, XAdESVerifyCertPathException, XAdESCallingSequenceException, XAdESCertPathException {

		SignatureVerifyResultImpl oResult = (SignatureVerifyResultImpl) getSignatureVerifyResult();

		// 初期化
		initMemberVariable();

		// XAdES署名フォーム設定
		int nForm = oResult.getXAdESForm();
		// Form 0 means the result has no form yet. It is taken from the signature and stored back,
		// so later helpers that read the result's form see the same value.
		if (nForm == SignatureVerifyResult.FORM_NONE) {
			nForm = getSignature().getXAdESForm();
			oResult.setXAdESForm(nForm);
		}
		// **********************************************
		// 基本事項
		// **********************************************

		// STS検証済みかをチェックする。
		checkSTSVerifyResult(nForm, oResult);

		// 無効日時と失効日時を決定する。
		Calendar oInvalidityDate = decideInvalidityValidationDate(nForm);
		// The dates are decided only after the STS check, because the invalidity date depends on
		// the timestamp results. The invalidity date then becomes the result's validation time.
		Calendar oRevocationDate = decideRevocationValidationDate(nForm);

		// 無効日時に関しては結果のValidationTimeにセットしておく。
		oResult.setValidationDate(oInvalidityDate);

		// 署名者証明書の存在確認
		if (!verifySignerCertificateExistence(oResult)) {
			return false;
		}

		// インスタンスを作成
		setupCertPathBuilderAndValidatorInstance();
		// The builder, validator and cert store exist only from this point. The earlier checks
		// deliberately run without them, so a missing signer certificate fails before any path
		// machinery is created.
		XAdESCertPathBuilder oBuilder = getCertPathBuilder();

		// ************************************************
		// 署名者証明書パス構築
		// ************************************************

		X509Certificate oSignerCert = (X509Certificate) oResult.getCertificate(0);

		// 署名者証明書が自己署名証明書でないことを確認する。
		if (!verifySignerCertIsNotSelfSign(oSignerCert)) {
			// Index 0 of the result's certificates is treated as the signer certificate.
			return false;
		}

		// *********************************************
		// TrustAnchor環境チェック&証明書パス構築
		// *********************************************

		// 署名者証明書がTrustAnchorとして設定されていないかを確認
		if (!verifySignerCertIsNotTrusted(oSignerCert)) {
			return false;
		}

		// 証明書の有効性検証は必須とするので最初に実施する。
		if (!verifySignerCertValidity(oSignerCert, oInvalidityDate)) {
			// The validity period is checked up front at the invalidity date, independent of path
			// building. Expiry gives 393233 and not-yet-valid gives 393234.
			return false;
		}

		// 証明書パスの構築
		boolean fCRLVerify = getConfig().isCRLVerifyForSigner();
		ArrayList<X509Certificate> vLinkCerts = new ArrayList<X509Certificate>(4);
		ArrayList<X509CRL> vCRLsForLinkCerts = new ArrayList<X509CRL>(4);

		// 失効検証ONの場合はリンク証明書環境を考慮して構築する。
		PKIXCertPathBuilderResult oBuildResult = null;
		// Link certificates are considered only when revocation checking is on, because detecting
		// them needs the CRLs and their issuers.
		if (fCRLVerify) {
			oBuildResult = buildSignerCertPathWithLink(oSignerCert, oInvalidityDate, oRevocationDate, vLinkCerts,
					vCRLsForLinkCerts);
		} else {
			oBuildResult = buildCertPath(oBuilder, oSignerCert, oInvalidityDate, true);
		}
		// 証明書パスが構築できなかった。
		if (oBuildResult == null) {
			return false;
		}

		// The finally block adds the link certificates and their CRLs to the result on every exit
		// from this block, success or failure. Returns before this point skip it.
		try {

			CertPath oCertPath = oBuildResult.getCertPath();
			X509Certificate oTACert = oBuildResult.getTrustAnchor().getTrustedCert();

			// TrustAnchorも結果に追加しておく。
			CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);

			if (!getIsLinkedCert()) {
				// TrustAnchorのチェック
				if (!verifyTrustAnchorCert(oTACert, oInvalidityDate, true, true)) {
					return false;
				}
			} else {
				// In a link environment, OldWithOld gets the full anchor check without the archive
				// check; if it is absent, OldWithNew gets a validity check only. With neither
				// present, no anchor check happens here.
				if (getOldWithOldCert() != null) {
					// TrustAnchorのチェック
					if (!verifyTrustAnchorCert(getOldWithOldCert(), oInvalidityDate, true, false)) {
						return false;
					}
				} else if (getOldWithNewCert() != null) {
					if (!verifyTrustAnchorCertValidityOnly(getOldWithNewCert(), oInvalidityDate, true)) {
						return false;
					}
				}
			}

			// ***********************************
			// 無効日時に対応する証明書パスの検証実施
			// ***********************************
			XAdESCertPathValidator oValidator = getCertPathValidator();
			// The whole path is validated at the invalidity date without CRLs. Revocation is
			// handled separately below.
			if (!verifyCertPathValidity(oValidator, oCertPath, false, oInvalidityDate, null, true)) {
				return false;
			}

			// 証明書パスからCA証明書を取り出す。
			Vector<X509Certificate> vCACerts = CertPathUtil.convertCACertPath(oCertPath, oTACert);

			if (!fCRLVerify) {
				loggingCRLVerifyOff();
				// 失効検証OFFの場合、失効日時でCA証明書パスの有効性とTrustAnchorを検証する。
				PKIXCertPathBuilderResult oBuildResultTemp = buildCertPath(oBuilder, vCACerts.get(0), oInvalidityDate,
						true);
				// With revocation checking off, the CA part of the path is rebuilt from its first
				// CA certificate.
				if (oBuildResultTemp == null) {
					return false;
				}
				// That CA path is validated at the revocation date rather than the invalidity
				// date, and the anchor is then checked at the same date.
				if (!verifyCertPathValidity(oValidator, oBuildResultTemp.getCertPath(), false, oRevocationDate, null,
						true)) {
					return false;
				}
				return verifyTrustAnchorCert(oTACert, oRevocationDate, true, true);
			}

			// ********************************************************************
			// 署名内証明書パスの失効確認
			// ********************************************************************

			if (!verifySignatureCertificatePathRevocation(nForm, oSignerCert, vCACerts, oInvalidityDate, oRevocationDate,
					oResult)) {
				return false;
			}

			// TrustAnchor証明書の失効確認
			return verifyTrustAnchorCertRevocation(oTACert, oRevocationDate, true);

		} finally {
			// リンク証明書とそのCRLを結果に追加する。
			CertPathUtil.addAllCertsAndCrlsForSigner(oResult, vLinkCerts, vCRLsForLinkCerts);
		}
	}

	/**
	 * 署名者証明書の有効性検証を行う。
	 * 
	 * @param oSignerCert
	 *            署名者証明書
	 * @param oInvalidityDate
	 *            無効日時
	 * @return 有効であればtrue、無効であればfalse
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean verifySignerCertValidity(X509Certificate oSignerCert, Calendar oInvalidityDate)
			throws XAdESParameterException {
		// Only expiry and not-yet-valid are caught. For example, a notAfter earlier than the
		// invalidity date gives 393233, and a notBefore later than it gives 393234.
		Exception oCatchedEx = null;
		int nFailureReason = -1;
		String sErrMsg = null;
		try {
			oSignerCert.checkValidity(oInvalidityDate.getTime());
		} catch (CertificateExpiredException e) {
			oCatchedEx = e;
			nFailureReason = SignatureVerifyResult.REASON_CERTPATH_SIGNERCERT_EXPIRED;
			sErrMsg = "証明書検証に失敗(署名者証明書が有効期限切れです)";
		} catch (CertificateNotYetValidException e) {
			oCatchedEx = e;
			nFailureReason = SignatureVerifyResult.REASON_CERTPATH_SIGNERCERT_NOT_YET_VALID;
			sErrMsg = "証明書検証に失敗(署名者証明書が有効期間に達していません)";
		}

		if (oCatchedEx != null) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, sErrMsg, CoreUtil.createListForLog(oSignerCert, oCatchedEx));
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), nFailureReason);
			return false;
		}

		return true;
	}

	/**
	 * 署名内証明書パスの失効確認を行う。
	 * 
	 * @param nForm
	 *            XAdES形式値
	 * @param oSignerCert
	 *            署名者証明書
	 * @param vCACerts
	 *            証明書パスから取り出したCA証明書
	 * @param oInvalidityDate
	 *            無効日時
	 * @param oRevocationDate
	 *            失効日時
	 * @param oResult
	 *            検証結果
	 * @return 失効確認に成功すればtrue、失敗すればfalse
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESVerifyCertPathException
	 * @throws XAdESValidateException
	 */
	private boolean verifySignatureCertificatePathRevocation(int nForm, X509Certificate oSignerCert,
			Vector<X509Certificate> vCACerts, Calendar oInvalidityDate, Calendar oRevocationDate,
			SignatureVerifyResultImpl oResult) throws XAdESParameterException, XAdESCallingSequenceException,
			XAdESCertPathException, XAdESVerifyCertPathException, XAdESValidateException {

		// The sequence is: signer CRL, then CA revocation, then CRL issuer paths at the revocation
		// date, then the signer's own revocation at the invalidity date, then the freshness check.
		XAdESCertPathBuilder oBuilder = getCertPathBuilder();
		XAdESCertPathValidator oValidator = getCertPathValidator();

		// 署名者証明書の失効確認用CRLを見つける。
		X509CRL oCRLOfSigner = (X509CRL) findCRLOfSignerCert(nForm, oInvalidityDate, oBuilder, oSignerCert);

		// 署名者証明書の失効確認用CRLが見つからなかった場合。
		if (oCRLOfSigner == null) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)",
						CoreUtil.createListForLog(oSignerCert, LogDateFormat.getDateString(oInvalidityDate)));
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_NO_CRL);
			return false;
		}

		// The signer's CRL is recorded before the CA checks, so it appears in the result even when
		// those checks fail.
		oResult.addCRL(oCRLOfSigner, true);

		// ************************************************************************
		// 署名者証明書の発行者CA証明書群の失効確認
		// ************************************************************************
		Vector<CRL> vCRLs = new Vector<CRL>(vCACerts.size());
		if (!verifyIssuerOfSignerCertRevocation(nForm, oBuilder, oValidator, oInvalidityDate, oCRLOfSigner, vCACerts,
				vCRLs, oResult)) {
			// vCRLs now holds the signer CRL first, then the CA CRLs, deduplicated. It feeds the
			// CRL issuer path check below.
			return false;
		}

		// CRLを発行したCA証明書のパスを検証する。
		if (!verifyCertificatePathIssuingCRLs(vCACerts, vCRLs, oRevocationDate, true)) {
			// CRL issuer paths are verified at the revocation date, while the signer and its CAs
			// were checked at the invalidity date.
			return false;
		}

		// 署名者証明書自体の失効確認を行う。
		if (!verifySignerCertRevocation(oCRLOfSigner, oSignerCert, oInvalidityDate)) {
			return false;
		}

		// The boolean result is not used. A stale CRL only adds reason 393225 and may raise the
		// status, and this method still returns true.
		verifyCRLUpdatedAfterSTS(nForm, oInvalidityDate, oCRLOfSigner);

		return true;
	}

	/**
	 * 署名者証明書の存在確認を行う。
	 * 
	 * @param oResult
	 *            検証結果
	 * @return 存在すればtrue、存在しなければfalse
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean verifySignerCertificateExistence(SignatureVerifyResultImpl oResult) throws XAdESParameterException {

		// An empty certificate list on the result means no signer certificate was identified,
		// which is recorded as 393217.
		if (oResult.countCertificate() <= 0) {
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書が特定できなかったため、証明書検証は未実施です)");
			}
			// 失敗OF失敗
			CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_CERTPATH_UNCONFIRMED);
			return false;
		}
		return true;
	}

	/**
	 * 署名者証明書が自己署名証明書でないことを確認する。
	 * 
	 * @param oSignerCert
	 *            署名者証明書
	 * @return 自己署名証明書でない場合はtrue、自己署名証明書の場合はfalseを返す。
	 * @throws XAdESVerifyCertPathException
	 *             エンコードに失敗
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean verifySignerCertIsNotSelfSign(X509Certificate oSignerCert) throws XAdESVerifyCertPathException,
			XAdESParameterException {
		// A self-signed signer certificate is rejected with 393218 before any path is built.
		if (CoreUtil.isSelfSign(oSignerCert)) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書はSelfSign証明書です)", oSignerCert);
			}

			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_SIGNERCERT_SELFSIGN);
			return false;
		}

		return true;
	}

	/**
	 * 署名者証明書が信頼点に含まれていないことを確認する。
	 * 
	 * @param oSignerCert
	 *            署名者証明書
	 * @return 含まれていなければtrue。含まれていればfalse;
	 * @throws XAdESVerifyCertPathException
	 *             エンコードに失敗
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean verifySignerCertIsNotTrusted(X509Certificate oSignerCert) throws XAdESVerifyCertPathException,
			XAdESParameterException {

		// A signer certificate found among the trust anchors is logged as a warning and reported
		// as a path build failure with 393219.
		if (CertPathUtil.isCertIncludeInTADirs(oSignerCert, getConfig())) {
			// 警告ログ
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.WARNING, "CA用でない(=EE証明書)が信頼点として設定されています。", oSignerCert);
			if (CoreUtil.IS_LOGGABLE_FINER) {
				oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスの構築に失敗しました)", oSignerCert);
			}

			// 失敗OF失敗
			CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_FAIL_BUILD);
			return false;
		}

		return true;
	}

	/**
	 * 署名者証明書自体の失効確認を行う
	 * 
	 * @param oCRL
	 *            失効確認用CRL
	 * @param oSignerCert
	 *            署名者証明書
	 * @param oInvalidityDate
	 *            無効日時
	 * @return 失効していなければtrue、失効していればfalse
	 * @throws XAdESParameterException
	 */
	private boolean verifySignerCertRevocation(CRL oCRL, X509Certificate oSignerCert, Calendar oInvalidityDate)
			throws XAdESParameterException {

		// 署名者証明書自体の失効確認。
		X509CRLEntry oEntry = ((X509CRL) oCRL).getRevokedCertificate(oSignerCert.getSerialNumber());
		// A revocation entry counts only if its date is strictly before the invalidity date.
		// Revocation at or after that date passes.
		if (oEntry != null) {
			// 無効日時よりも前に失効しているか。
			Date oRevocationDate = oEntry.getRevocationDate();
			if (oRevocationDate.before(oInvalidityDate.getTime())) {
				// ログ報告用にCalendar型に置き換え。
				Calendar oRevocationCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				oRevocationCal.setTime(oRevocationDate);

				// ログ
				Logger oLog = XAdESLogManager.getLogger();
				if (CoreUtil.IS_LOGGABLE_FINER) {
					oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスが失効しています)",
							CoreUtil.createListForLog(oCRL, oSignerCert, LogDateFormat.getDateString(oRevocationCal),
									LogDateFormat.getDateString(oInvalidityDate)));
				}

				// 失敗OF失敗
				CoreUtil.setupFailure(getSignatureVerifyResult(), SignatureVerifyResult.REASON_CERTPATH_ON_CRL);
				return false;
			}
		}
		return true;
	}

	/**
	 * TrustAnchor証明書の検証を行う。
	 * 
	 * @param oTACert
	 *            TrustAnchor証明書クラス
	 * @param oInvalidityDate
	 *            無効日時
	 * @param fIsSignerCertChain
	 *            署名者証明書パスか否か(trueのときは、署名者証明書パス)
	 * @param fArchiveCheck
	 *            Archiveされていることを確認させるか否か
	 * @return 検証に成功すればtrue
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESVerifyCertPathException
	 *             CertificateEncodingException
	 * @throws XAdESValidateException
	 *             ASN1DecodingException IOException
	 */
	private boolean verifyTrustAnchorCert(X509Certificate oTACert, Calendar oInvalidityDate,
			boolean fIsSignerCertChain, boolean fArchiveCheck) throws XAdESParameterException,
			XAdESVerifyCertPathException, XAdESValidateException {

		// The checks run in order: archive presence (only when requested and the data is
		// archived), then the anchor's self-signature, then the validity period. The first failure
		// returns false with its own reason.
		Logger oLog = XAdESLogManager.getLogger();
		// ***************************************************************************
		// 検証データがアーカイブされている場合は、TrustAnchor証明書がCertificateValuesに存在するかどうかを確認する。
		// ***************************************************************************

		if (fArchiveCheck && isValidationDataArchived()) {

			// TrustAnchor証明書がCertificateValuesに存在しない場合エラー
			if (!confirmTrustAnchorIncludingCertificateValues(oTACert)) {
				// ログ
				if (CoreUtil.IS_LOGGABLE_FINER) {
					String sMsg = "証明書検証に失敗(署名者証明書のTrustAnchor証明書がCertificateValuesに有りません)";
					if (!fIsSignerCertChain) {
						sMsg = "証明書検証に失敗(CRL発行者のCA証明書のTrustAnchor証明書がCertificateValuesに有りません)";
					}
					oLog.log(Level.FINER, sMsg, oTACert);
				}

				// 失敗OF失敗
				int nReason = SignatureVerifyResult.REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS;
				if (!fIsSignerCertChain) {
					nReason = SignatureVerifyResult.REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER;
				}
				CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);

				return false;
			}
		}

		// ***************************************************************************
		// TrustAnchor証明書が改ざんされていないかをチェックする。
		// ***************************************************************************

		// 自身の公開鍵で自身の電子署名が検証できるか。
		if (!CertPathUtil.verifyCertSignature(oTACert, oTACert.getPublicKey())) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				String sMsg = "証明書検証に失敗(署名者証明書のTrustAnchor証明書が改ざんされています)";
				if (!fIsSignerCertChain) {
					sMsg = "証明書検証に失敗(CRL発行者のCA証明書のTrustAnchor証明書が改ざんされています)";
				}
				oLog.log(Level.FINER, sMsg, oTACert);
			}

			// 失敗OF失敗
			int nReason = SignatureVerifyResult.REASON_CERTPATH_TRUSTANCHOR_CORRUPTED;
			if (!fIsSignerCertChain) {
				nReason = SignatureVerifyResult.REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER;
			}
			CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);
			return false;
		}

		// ***************************************************************************
		// 無効日時のときの、TrustAnchor証明書の有効性確認を行う。
		// ***************************************************************************
		return verifyTrustAnchorCertValidityOnly(oTACert, oInvalidityDate, fIsSignerCertChain);
	}

	/**
	 * TrustAnchor証明書が失効していないことを確認する。<br/>
	 * cRLDistributionPoints拡張がなければ確認しない。
	 * 
	 * @param oTA
	 *            TrustAnchor証明書
	 * @param oVerifyDate
	 *            有効性検証用日時
	 * @param fIsSignerCertChain
	 *            署名者証明書パスか否か(trueのときは、署名者証明書パス)
	 * @return 失効していなければtrue、失効しているかCRLが見つからなければfalse
	 * @throws XAdESParameterException
	 *             IOException
	 * @throws XAdESCallingSequenceException
	 *             初期化されていない場合
	 * @throws XAdESCertPathException
	 *             構築できない場合
	 * @throws XAdESVerifyCertPathException
	 *             cRLDistributionPointsの解析に失敗した場合
	 */
	private boolean verifyTrustAnchorCertRevocation(X509Certificate oTA, Calendar oVerifyDate,
			boolean fIsSignerCertChain) throws XAdESParameterException, XAdESCallingSequenceException,
			XAdESCertPathException, XAdESVerifyCertPathException {

		// An anchor without the cRLDistributionPoints extension skips revocation checking and
		// passes. A decoding error is wrapped and thrown instead.
		try {
			// cRLDistributionPoints(2.5.29.31)がなければ失効確認せずtrue
			if (XAdESUtil.getX509ExtentionOctetStringV(oTA, "2.5.29.31") == null) {
				return true;
			}

		} catch (ASN1DecodingException e) {
			// 例外。
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.WARNING, MSG_07, e);
			XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(MSG_07);
			ee.initCause(e);
			log.log(Level.SEVERE, MSG_07, ee);
			throw ee;

		}

		// CRLを探し、TrustAnchor証明書が失効していないか確認する。
		ArrayList<X509CRL> vCRLForTAs = new ArrayList<X509CRL>(1);
		// vCRLForTAs tells the cases apart. Size 0 means no CRL: 393223 on the signer path, 393230
		// otherwise. Size 1 means the anchor was revoked: 393224 on the signer path, 393231
		// otherwise.
		if (!findCRLAndverifyRevocation(getCertPathBuilder(), oTA, oVerifyDate, vCRLForTAs, false)) {
			int nReason = SignatureVerifyResult.REASON_CERTPATH_NO_CRL;
			String sErr = "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)";
			if (!fIsSignerCertChain && vCRLForTAs.size() == 0) {
				// CRLが見つからなかった
				nReason = SignatureVerifyResult.REASON_CERTPATH_NO_CRL_CRL_ISSUER;
				sErr = "証明書検証に失敗(CRL発行者のCA証明書パスの失効確認に必要なCRLが有りません)";
			} else if (fIsSignerCertChain && vCRLForTAs.size() == 1) {
				// 失効していた
				nReason = SignatureVerifyResult.REASON_CERTPATH_ON_CRL;
				sErr = "証明書検証に失敗(署名者証明書パスが失効しています)";
			} else if (!fIsSignerCertChain && vCRLForTAs.size() == 1) {
				// 失効していた
				nReason = SignatureVerifyResult.REASON_CERTPATH_ON_CRL_CRL_ISSUER;
				sErr = "証明書検証に失敗(CRL発行者のCA証明書パスが失効しています)";
			}

			if (CoreUtil.IS_LOGGABLE_FINER) {
				XAdESLogManager.getLogger().log(Level.FINER, sErr, MSG_06);
			}

			CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);

			// CRLが見つかっていれば結果に追加する。
			if (!vCRLForTAs.isEmpty()) {
				CertPathUtil.addCrlToResult((SignatureVerifyResultImpl) getSignatureVerifyResult(), vCRLForTAs.get(0),
						fIsSignerCertChain);
			}
			return false;
		}

		return true;
	}

	/**
	 * TrustAnchor証明書の有効期間の確認を行う。<br/>
	 * 
	 * @param oTACert
	 *            TrustAnchor証明書クラス
	 * @param oInvalidityDate
	 *            無効日時
	 * @param fIsSignerCertChain
	 *            署名者証明書パスか否か(trueのときは、署名者証明書パス)
	 * @return 有効期間内であればtrue
	 * @throws XAdESParameterException
	 *             IOException
	 */
	private boolean verifyTrustAnchorCertValidityOnly(X509Certificate oTACert, Calendar oInvalidityDate,
			boolean fIsSignerCertChain) throws XAdESParameterException {
		Logger oLog = XAdESLogManager.getLogger();
		try {
			// Any CertificateException is caught here. The reason is 393222 on the signer path and
			// 393229 on a CRL issuer path.
			oTACert.checkValidity(oInvalidityDate.getTime());
			return true;
		} catch (CertificateException e) {
			// ログ
			if (CoreUtil.IS_LOGGABLE_FINER) {
				String sMsg = "証明書検証に失敗(署名者証明書パスの証明書の有効性検証に失敗しました)";
				if (!fIsSignerCertChain) {
					sMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの証明書の有効性検証に失敗しました)";
				}
				oLog.log(Level.FINER, sMsg, oTACert);
			}

			// 失敗OF失敗
			int nReason = SignatureVerifyResult.REASON_CERTPATH_INVALID_VALIDITY;
			if (!fIsSignerCertChain) {
				nReason = SignatureVerifyResult.REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER;
			}
			CoreUtil.setupFailure(getSignatureVerifyResult(), nReason);
			return false;
		}
	}
}
