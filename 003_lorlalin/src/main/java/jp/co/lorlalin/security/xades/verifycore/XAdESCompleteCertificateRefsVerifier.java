/*
 * Checks that every Cert entry in a signature's CompleteCertificateRefs points to a certificate
 * other than the signer's, and that a certificate with the same issuer, serial number and digest
 * is available. validate is the only entry point. It skips the check when the refs are absent, the
 * form is below XAdES-X, or CertRefs is empty, and it returns false early when certificate path
 * verification has already failed. Otherwise validateAgreementOfReference treats certificate 0 of
 * the result as the signer and builds a Collection CertStore from the remaining result
 * certificates plus CertificateValues. Each Cert is then matched against that store, and
 * mismatches are recorded on the result through CoreUtil.setupFailure with distinct codes.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.util.OID;
import jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCert;
import jp.co.lorlalin.xml.security.xades.container.XMLCertDigest;
import jp.co.lorlalin.xml.security.xades.container.XMLCertRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLIssuerSerial;

/**
 * <p>
 * 電子署名ファイルに含まれるCompleteCertificateRefsの一致検証を行います。
 * </p>
 * <p>
 * CertRefsの各Cert要素について、検証結果の証明書群および署名のCertificateValuesに含まれる証明書の中から
 * IssuerSerialとCertDigestが一致する証明書が存在するかを照合します。
 * 電子署名ファイルにCompleteCertificateRefsが存在しない場合は検証を行わず成功とします。
 * </p>
 * @see jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs
 * @see jp.co.lorlalin.xml.security.xades.container.XMLCertRefs
 * @see jp.co.lorlalin.xml.security.xades.container.XMLCert
 * @see jp.co.lorlalin.xml.security.xades.container.XMLCertDigest
 * @see jp.co.lorlalin.xml.security.xades.container.XMLIssuerSerial
 * @see jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader
 */
public final class XAdESCompleteCertificateRefsVerifier {
	/**
	 * These messages are used both for the log record and for the exception thrown; ERRMSG_03
	 * wraps any exception raised while matching references.
	 */
	private static final String ERRMSG_01 = "CompleteCertificateRefsの検証に必要な要素がnullです";
	private static final String ERRMSG_02 = "CompleteCertificateRefsの検証に必要な証明書が検証結果に未設定です";
	private static final String ERRMSG_03 = "CompleteCertificateRefsの検証に失敗しました";
	/**
	 * <p>
	 * CertRefsのCert要素が署名者証明書とは異なる証明書を参照しているかどうかを確認します。
	 * IssuerSerialの発行者名・シリアル番号、およびCertDigestのダイジェスト値を署名者証明書と比較します。
	 * </p>
	 * @param oCertID CertRefsの内の要素ひとつ
	 * @param oSignerIssuer 署名者証明書の発行者のX.500プリンシパル
	 * @param oSignerSn 署名者証明書のシリアル番号
	 * @param bSignerCert 署名者証明書のバイナリデータ
	 * @return 署名者証明書と異なれば<code>true</code>、署名者証明書を参照していれば<code>false</code>を返す
	 * @throws XMLSecurityException CertRefs処理に失敗した場合
	 * @throws GeneralSecurityException XMLCertDigest内のメッセージングダイジェスト計算処理に問題がある場合
	 */
	private static boolean confirmDifferentSignerCertRef(
			XMLCert oCertID,
			X500Principal oSignerIssuer,
			BigInteger oSignerSn,
			byte[] bSignerCert)
			throws XMLSecurityException, GeneralSecurityException
	{
		XMLIssuerSerial oIssuerSn = oCertID.getIssuerSerial();
		// X500Principal.equals compares canonical names, so the XML issuer text and the
		// certificate issuer may differ in formatting and still match; an issuer mismatch alone
		// settles the result without computing a digest.
		if ( !oSignerIssuer.equals( new X500Principal(oIssuerSn.getX509IssuerName().getText()) ) )
			return true;
		// Same issuer but a different serial means the entry names another certificate.
		if ( oSignerSn.compareTo( oIssuerSn.getX509SerialNumber().getInteger() ) != 0 )
			return true;
		XMLCertDigest oCertDigest = oCertID.getCertDigest();
		// The digest algorithm comes from the reference's own DigestMethod URI; a name the JRE
		// cannot supply throws NoSuchAlgorithmException, which validate wraps.
		MessageDigest oMD = MessageDigest.getInstance( OID.convertURIToJRE(oCertDigest.getDigestMethod().getAlgorithm()) );
		byte[] bDigest = oMD.digest(bSignerCert);
		// False only when issuer, serial and digest all equal the signer's, meaning the entry
		// refers to the signer certificate itself.
		return !XAdESUtil.compare( bDigest, oCertDigest.getDigestValue().getBase64() );
	}
	/**
	 * IssuerSerialの内容が一致する証明書をCertStoreから選び出します。
	 * @param oStore CertStoreオブジェクト
	 * @param oIssuerSn IssuerSerial
	 * @return 一致する証明書のコレクション。0以上の数の<code>X509Certificate</code>が含まれています。
	 * @throws XMLSecurityException CertRefs内の情報構文違反
	 * @throws CertStoreException CertStore処理に失敗
	 */
	private static Collection findCertsAgreeWithIssuerSerial(CertStore oStore, XMLIssuerSerial oIssuerSn)
			throws XMLSecurityException, CertStoreException
	{
		// Both issuer and serial are set, so only certificates matching the whole IssuerSerial are
		// returned; the collection may be empty.
		X509CertSelector oSelector = new X509CertSelector();
		oSelector.setIssuer( new X500Principal(oIssuerSn.getX509IssuerName().getText()) );
		oSelector.setSerialNumber( oIssuerSn.getX509SerialNumber().getInteger() );
		return oStore.getCertificates(oSelector);
	}
	/**
	 * 検証結果の証明書(署名者証明書を除く)と署名のCertificateValuesの証明書から、<code>CertStore</code>オブジェクトを生成します。
	 * @param oSignature 電子署名ファイル
	 * @param oResult 証明書群が設定された検証結果
	 * @return <code>CertStore</code>オブジェクト
	 * @throws XAdESParameterException 署名または検証結果の取得に失敗
	 * @throws GeneralSecurityException 証明書の解析、またはCertStoreの生成に失敗
	 * @throws XAdESValidateException 署名からの証明書の取得に失敗
	 */
	private static CertStore generateCertStore(IAbstractXAdESSignature oSignature, SignatureVerifyResult oResult)
			throws XAdESParameterException, GeneralSecurityException, XAdESValidateException
	{
		// Index 0 holds the signer certificate and is left out. validate guarantees a count of at
		// least 1, so the capacity nCertSize-1 is never negative; for example, with 3 certificates
		// indexes 1 and 2 are added.
		int nCertSize = oResult.countCertificate();
		ArrayList<X509Certificate> vList = new ArrayList<>(nCertSize-1);
		
		for (int i = 1; i < nCertSize; i++) {
			vList.add( (X509Certificate) oResult.getCertificate(i) );
		}
		
		XAdESSignatureCertsCrlsReader reader = new XAdESSignatureCertsCrlsReader(oSignature);
		Collection oCerts = reader.getCertificateValuesCertsByX509Object();
		// CertificateValues may be absent, in which case the store holds only the result's
		// non-signer certificates; duplicates between the two sources only give more candidates.
		if (oCerts != null)
			vList.addAll(oCerts);
		
		return CertStore.getInstance( "Collection", new CollectionCertStoreParameters(vList) );
	}
	/**
	 * 証明書パス検証の失敗理由が検証結果に設定されていれば、一致検証の失敗を設定して<code>true</code>を返します。
	 */
	private static boolean isFailCertPathVerify(SignatureVerifyResult oResult) throws XAdESParameterException {
		// Any certificate-path failure reason except the single exempted code marks this check as
		// failed without matching, so the refs are not judged against an untrusted path.
		int[] nReasons = oResult.getFailureReason();
		if (nReasons == null)
			return false;
		for (int i = 0; i < nReasons.length; i++) {
			if ( FailureReasons.isVerifyCertPathReason(nReasons[i]) &&
				nReasons[i] != SignatureVerifyResult.REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS )
			{
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log( Level.FINER, "証明書参照情報に対する一致検証に失敗(証明書検証に失敗したため、証明書参照情報に対する一致検証は未実施です)" );
				}
				CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_CERTREF_UNCONFIRMED);
				return true;
			}
		}
		return false;
	}
	/**
	 * <p>
	 * X509Certificateたちの中からDigestで特定するX509Certificateがあるかを確認します。
	 * 見つかれば<code>true</code>となります。
	 * </p>
	 * @param oCerts 入力する<code>X509Certificate</code>のコレクション
	 * @param oCertDigest CertRefsのCert要素内のCertDigest
	 * @return ダイジェストが一致する証明書が見つかると<code>true</code>
	 * @throws GeneralSecurityException 証明書解析に失敗
	 * @throws XMLSecurityException CertRefs内の情報処理の失敗
	 */
	private static boolean narrowDownByCertDigest(Collection oCerts, XMLCertDigest oCertDigest)
			throws GeneralSecurityException, XMLSecurityException
	{
		// No certificate matched the IssuerSerial, so this Cert has nothing to agree with.
		if ( oCerts.isEmpty() )
			return false;
		int nSize = oCerts.size();
		Iterator oIt = oCerts.iterator();
		X509Certificate oCert = null;
		// One digest instance is created per Cert entry and reused for every candidate
		// certificate.
		MessageDigest oMD = MessageDigest.getInstance( OID.convertURIToJRE(oCertDigest.getDigestMethod().getAlgorithm()) );
		byte[] bDigest; 
		for (int i = 0; i < nSize; i++) {
			oCert = (X509Certificate) oIt.next();
			bDigest = oMD.digest( oCert.getEncoded() );
			oMD.reset();
			// Any one candidate whose encoding hashes to the referenced value is enough; for
			// example, two stored certificates sharing issuer and serial pass if either digest
			// matches.
			if ( XAdESUtil.compare( bDigest, oCertDigest.getDigestValue().getBase64() ) )
				return true;
		}
		return false;
	}
	/**
	 * <p>
	 * 証明書参照情報の一致検証が成功するかどうかを確認します。
	 * </p>
	 * <p>CompleteCertificateRefsが存在しない場合、XAdES-X未満の形式の場合、またはCertRefsにCert要素がない場合は
	 * 検証を行わず<code>true</code>を返します。
	 * </p>
	 * @param oSignature 内部に証明書参照情報が記述された電子署名ファイル
	 * @param oResult 電子署名ファイルから算出された証明書パスが設定された結果データ
	 * @return 一致検証が成功すれば<code>true</code>を返す
	 * @throws XAdESParameterException 受け取った署名、検証結果が<code>null</code>の場合
	 * @throws XAdESValidateException 署名の処理に失敗した場合
	 * @throws XAdESVerifyValidationDataRefsException 検証結果に証明書がない場合、または一致検証の処理に失敗した場合
	 * @throws XAdESCallingSequenceException 正しいシーケンスで処理が呼ばれていない
	 */
	public static boolean validate(IAbstractXAdESSignature oSignature, SignatureVerifyResult oResult)
			throws XAdESParameterException, XAdESValidateException, XAdESVerifyValidationDataRefsException,
					XAdESCallingSequenceException
	{
		if ( (oSignature == null) || (oResult == null) ) {
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log( Level.SEVERE, ERRMSG_01, e );
			throw e;
		}
		XMLCompleteCertificateRefs oXMLRefs = oSignature.getCompleteCertificateRefs();
		int nForm = oSignature.getXAdESForm();
		// Signatures below XAdES-X, or without CompleteCertificateRefs, pass without any check.
		if ( (oXMLRefs == null) || XAdESUtil.isUnderXAdESX(nForm) ) {
			return true;
		}
		XMLCertRefs oXMLCertRefs = oXMLRefs.getCertRefs();
		// An empty CertRefs has nothing to verify and passes.
		if ( (oXMLCertRefs == null) || (oXMLCertRefs.getCertLength() <= 0) )
			return true;
		// This runs only after the presence checks, so a failure code is never recorded for
		// signatures that carry no references.
		if ( isFailCertPathVerify(oResult) )
			return false;
		int nCertSize = oResult.countCertificate();
		// This guarantees certificate 0, the signer, exists before validateAgreementOfReference
		// reads it and generateCertStore sizes its list.
		if (nCertSize < 1) {
			XAdESVerifyValidationDataRefsException e =
					new XAdESVerifyValidationDataRefsException(ERRMSG_02);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log( Level.SEVERE, ERRMSG_02, e );
			throw e;
		}
		// Every exception, including runtime ones, is logged and rethrown wrapped with its cause,
		// so a false result always comes from a recorded mismatch.
		try {
			return validateAgreementOfReference(oSignature, oResult, oXMLCertRefs); 
		}
		catch (Exception e) {
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log( Level.WARNING, ERRMSG_03, e );
			XAdESVerifyValidationDataRefsException ee = new XAdESVerifyValidationDataRefsException(ERRMSG_03);
			ee.initCause(e);
			oLog.log( Level.SEVERE, ERRMSG_03, ee );
			throw ee;
		}
	}
	/**
	 * 各Cert要素が署名者証明書を参照しておらず、かつ対応する証明書が存在することを確認します。
	 */
	private static boolean validateAgreementOfReference(IAbstractXAdESSignature oSignature, SignatureVerifyResult oResult, XMLCertRefs oXMLCertRefs)
			throws XAdESParameterException, GeneralSecurityException, XMLSecurityException, XAdESValidateException
	{
		// The result's first certificate is taken as the signer; its issuer, serial and encoding
		// are read once for every Cert comparison.
		X509Certificate oSignerCert = (X509Certificate) oResult.getCertificate(0);
		X500Principal oSignerIssuer = oSignerCert.getIssuerX500Principal();
		BigInteger oSignerSn = oSignerCert.getSerialNumber();
		byte[] bSignerCert = oSignerCert.getEncoded();
		// The store is built once and shared by all references.
		CertStore oStore = generateCertStore(oSignature, oResult);
		int nRefSize = oXMLCertRefs.getCertLength();
		XMLCert oCertID = null;
		Collection oCerts = null;
		for (int i = 0; i < nRefSize; i++) {
			oCertID = oXMLCertRefs.getCert(i);
			// A single Cert naming the signer certificate fails the whole check, and the remaining
			// entries are not examined.
			if ( !confirmDifferentSignerCertRef(oCertID, oSignerIssuer, oSignerSn, bSignerCert) ) {
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log( Level.FINER, "証明書参照情報に対する一致検証に失敗(署名者証明書に対するCert要素がCertRefsに存在します)" );
				}
				CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_CERTREF_VERBOSE_SIGNER_CERT);
				return false;
			}
			// Candidates are first narrowed by IssuerSerial and then confirmed by CertDigest;
			// failing either step records a distinct failure code and stops.
			oCerts = findCertsAgreeWithIssuerSerial( oStore, oCertID.getIssuerSerial() );
			if ( !narrowDownByCertDigest(oCerts, oCertID.getCertDigest()) ) {
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log( Level.FINER, "証明書参照情報に対する一致検証に失敗(Cert要素に対する証明書が存在しません)" );
				}
				CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_CERTREF_UNSUBSTANTIAL_CERT);
				return false;
			}
		}
		// Every Cert both avoided the signer and matched a stored certificate.
		return true;
	}
	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private XAdESCompleteCertificateRefsVerifier() {}
}
