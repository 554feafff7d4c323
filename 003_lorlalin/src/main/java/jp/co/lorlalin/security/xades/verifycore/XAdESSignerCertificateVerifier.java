/*
 * Identifies the signer certificate of an XAdES signature and records it as certificate 0 of the
 * verification result, where the signature value, certificate path and reference checks read it.
 * With a SigningCertificate property, the signer is the certificate that its first CertID names
 * (issuer, serial number and digest), looked for in KeyInfo, or when KeyInfo carries none, in
 * CertificateValues and the configured certificate folders. Without one, KeyInfo names the signer:
 * through one X509Data holding X509IssuerSerial, X509SKI or X509SubjectName, or else through its
 * single X509Certificate. When no certificate can be identified, the matching REASON_SIGCERT_*
 * failure is recorded and false returned.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.util.OID;
import jp.co.lorlalin.security.xades.util.XAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Data;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509IssuerSerial;
import jp.co.lorlalin.xml.security.xades.container.XMLCert;
import jp.co.lorlalin.xml.security.xades.container.XMLCertDigest;
import jp.co.lorlalin.xml.security.xades.container.XMLIssuerSerial;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningCertificate;

/**
 * 署名者証明書情報の検証クラス
 */
public final class XAdESSignerCertificateVerifier {

	/** エラーメッセージ 引数不正 */
	private static final String ERRMSG_01 = "署名者証明書情報の検証に必要な要素がnullです";

	/** エラーメッセージ 検証失敗 */
	private static final String ERRMSG_02 = "署名者証明書情報の検証に失敗しました";

	/**
	 * OID of the subjectKeyIdentifier extension, looked up in matchX509Data when X509Data carries
	 * an X509SKI.
	 */
	private static final String OID_SUBJECTKEYIDENTIFIER = "2.5.29.14";

	/**
	 * 隠蔽コンストラクタ
	 */
	private XAdESSignerCertificateVerifier() {
	}

	/**
	 * 署名者証明書を特定し、検証結果の先頭の証明書として設定する。
	 *
	 * @param oSignature 検証対象のXAdES署名
	 * @param oResult 判定結果
	 * @param oConfig 動作設定
	 * @return 署名者証明書を特定できればtrue
	 * @throws XAdESParameterException 引数が不正な場合
	 * @throws XAdESVerifySignerCertException 署名者証明書情報の処理に失敗した場合
	 */
	public static boolean validate(IAbstractXAdESSignature oSignature, SignatureVerifyResult oResult,
			XAdESConfiguration oConfig) throws XAdESParameterException, XAdESVerifySignerCertException {
		// All three arguments are required. A missing one is logged at SEVERE and thrown as a
		// parameter error, not recorded as a verification failure.
		if (oSignature == null || oResult == null || oConfig == null) {
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
			XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
		X509Certificate oSigner;
		// A one-element array lets findSigner return a reason code alongside the certificate. It
		// stays 0 when a signer is found.
		int[] nReason = { 0 };
		try {
			// XAdESParameterException passes through unchanged. Any other exception is wrapped in
			// XAdESVerifySignerCertException, logged first at WARNING and then again at SEVERE.
			// Examples are a bad certificate encoding, an unknown digest URI, or a name that
			// X500Principal rejects with IllegalArgumentException.
			oSigner = findSigner(oSignature, oConfig, nReason);
		} catch (XAdESParameterException e) {
			throw e;
		} catch (Exception e) {
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_02, e);
			XAdESVerifySignerCertException ee = new XAdESVerifySignerCertException(ERRMSG_02);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
		// A null signer is a verification outcome, not an error. The reason code goes into the
		// result and false is returned.
		if (oSigner == null) {
			if (CoreUtil.IS_LOGGABLE_FINER) {
				XAdESLogManager.getLogger().log(Level.FINER, ERRMSG_02 + "(0x" + Integer.toHexString(nReason[0]) + ")");
			}
			CoreUtil.setupFailure(oResult, nReason[0]);
			return false;
		}
		((SignatureVerifyResultImpl) oResult).addCertificate(oSigner, true);
		return true;
	}

	/**
	 * 署名者証明書を探す。見つからない場合はnullを返し、nReason[0]に失敗原因を設定する。
	 */
	private static X509Certificate findSigner(IAbstractXAdESSignature oSignature, XAdESConfiguration oConfig,
			int[] nReason) throws Exception {
		// Every X509Certificate in every X509Data is decoded up front. One undecodable certificate
		// therefore aborts the whole search through the wrapper in validate, even when the signer
		// is named elsewhere.
		XMLKeyInfo oKeyInfo = oSignature.getKeyInfo();
		XMLSigningCertificate oSC = oSignature.getSigningCertificate();
		int nCertIDs = (oSC != null) ? oSC.getCertLength() : 0;
		List<X509Certificate> vKICerts = new ArrayList<X509Certificate>();
		int nX509Data = (oKeyInfo != null) ? oKeyInfo.getX509DataLength() : 0;
		for (int i = 0; i < nX509Data; i++) {
			XMLX509Data oData = oKeyInfo.getX509Data(i);
			for (int j = 0; j < oData.getX509CertificateLength(); j++) {
				vKICerts.add(toCertificate(oData.getX509Certificate(j).getCertificateAsByteArray()));
			}
		}

		// Without KeyInfo the search goes on only when SigningCertificate has exactly one CertID.
		// With no KeyInfo and zero or two CertIDs, the result is REASON_SIGCERT_NO_KEYINFO.
		if (oKeyInfo == null && nCertIDs != 1) {
			nReason[0] = FailureReasons.REASON_SIGCERT_NO_KEYINFO;
			return null;
		}

		// Only the first CertID is used; any further CertIDs are not read.
		if (nCertIDs > 0) {
			// SigningCertificateのCertIDが署名者を示す
			XMLCert oCertID = oSC.getCert(0);
			// Certificates from KeyInfo, when there are any, are the only candidates.
			// CertificateValues and the folders are read only when KeyInfo holds no certificate,
			// including when there is no KeyInfo at all.
			if (vKICerts.isEmpty()) {
				X509Certificate oCert = findByCertID(otherCerts(oSignature, oConfig), oCertID);
				if (oCert == null) {
					nReason[0] = FailureReasons.REASON_SIGCERT_UNCLEAR_SIGNER_INFO;
				}
				return oCert;
			}
			// The flag separates two failures. Take two KeyInfo certificates, one with the right
			// issuer and serial but a different digest: that gives UNMATCH_DIGEST. If neither
			// matches issuer and serial, the result is NO_REFERENCE.
			boolean fSameIssuerSerial = false;
			for (X509Certificate oCert : vKICerts) {
				if (matchIssuerSerial(oCert, oCertID.getIssuerSerial())) {
					fSameIssuerSerial = true;
					if (matchDigest(oCert, oCertID.getCertDigest())) {
						return oCert;
					}
				}
			}
			nReason[0] = fSameIssuerSerial ? FailureReasons.REASON_SIGCERT_UNMATCH_DIGEST_OF_KEYINFO
					: FailureReasons.REASON_SIGCERT_NO_REFERENCE_OF_KEYINFO;
			return null;
		}

		// KeyInfoが署名者を示す
		XMLX509Data oSignerData = null;
		// An X509Data names the signer if it has any of the three naming elements. A second such
		// X509Data fails at once, whatever it names.
		for (int i = 0; i < nX509Data; i++) {
			XMLX509Data oData = oKeyInfo.getX509Data(i);
			if (oData.getX509IssuerSerialLength() + oData.getX509SKILength() + oData.getX509SubjectNameLength() > 0) {
				if (oSignerData != null) {
					nReason[0] = FailureReasons.REASON_SIGCERT_MULTI_SIGNER_X509DATA_IN_KEYINFO;
					return null;
				}
				oSignerData = oData;
			}
		}
		if (oSignerData == null) {
			// With no naming X509Data, only a lone X509Certificate across all of KeyInfo
			// identifies the signer. Zero certificates, or two or more, give NO_UNIQUE.
			if (vKICerts.size() != 1) {
				nReason[0] = FailureReasons.REASON_SIGCERT_NO_UNIQUE_X509CERT_IN_X509DATA;
				return null;
			}
			return vKICerts.get(0);
		}
		// Within the chosen X509Data each naming element may appear at most once. That is why
		// matchX509Data reads only index 0.
		if (oSignerData.getX509IssuerSerialLength() > 1 || oSignerData.getX509SKILength() > 1
				|| oSignerData.getX509SubjectNameLength() > 1) {
			nReason[0] = FailureReasons.REASON_SIGCERT_MULTI_SIGNER_ELEMENT_IN_X509DATA;
			return null;
		}
		// Candidates are tried in order: KeyInfo certificates, then CertificateValues, then the
		// folders. The first one that matches every naming element wins.
		List<X509Certificate> vCandidates = new ArrayList<X509Certificate>(vKICerts);
		vCandidates.addAll(otherCerts(oSignature, oConfig));
		for (X509Certificate oCert : vCandidates) {
			if (matchX509Data(oCert, oSignerData)) {
				return oCert;
			}
		}
		nReason[0] = FailureReasons.REASON_SIGCERT_UNCLEAR_SIGNER_INFO;
		return null;
	}

	/**
	 * CertificateValuesと証明書格納フォルダの証明書を返す。
	 */
	private static List<X509Certificate> otherCerts(IAbstractXAdESSignature oSignature, XAdESConfiguration oConfig)
			throws Exception {
		List<X509Certificate> vCerts = new ArrayList<X509Certificate>();
		Collection<X509Certificate> vValues =
				new XAdESSignatureCertsCrlsReader(oSignature).getCertificateValuesCertsByX509Object();
		// Either reader may return null, which is treated as no certificates.
		if (vValues != null) {
			vCerts.addAll(vValues);
		}
		Collection vFiles = new XAdESCertsCrlsFileReader(oConfig).readESCertsByX509Object();
		if (vFiles != null) {
			vCerts.addAll(vFiles);
		}
		return vCerts;
	}

	/**
	 * A certificate matches only if both issuer/serial and digest agree. The first in list order
	 * is returned, or null if none does.
	 */
	private static X509Certificate findByCertID(List<X509Certificate> vCerts, XMLCert oCertID) throws Exception {
		for (X509Certificate oCert : vCerts) {
			if (matchIssuerSerial(oCert, oCertID.getIssuerSerial()) && matchDigest(oCert, oCertID.getCertDigest())) {
				return oCert;
			}
		}
		return null;
	}

	private static boolean matchIssuerSerial(X509Certificate oCert, XMLIssuerSerial oIssuerSn) throws Exception {
		// X500Principal.equals compares canonical forms, so differences in case or spacing between
		// the XML text and the certificate do not matter. Text that is not a valid name throws
		// IllegalArgumentException.
		return oCert.getIssuerX500Principal().equals(new X500Principal(oIssuerSn.getX509IssuerName().getText()))
				&& oCert.getSerialNumber().equals(oIssuerSn.getX509SerialNumber().getInteger());
	}

	private static boolean matchDigest(X509Certificate oCert, XMLCertDigest oDigest) throws Exception {
		// An unknown digest URI reaches getInstance unchanged and fails with
		// NoSuchAlgorithmException. The digest covers the certificate's whole DER encoding.
		MessageDigest oMD = MessageDigest.getInstance(OID.convertURIToJRE(oDigest.getDigestMethod().getAlgorithm()));
		return XAdESUtil.compare(oMD.digest(oCert.getEncoded()), oDigest.getDigestValue().getBase64());
	}

	/**
	 * X509Dataの署名者を示す要素(X509IssuerSerial, X509SKI, X509SubjectName)が全て証明書に一致するか。
	 */
	private static boolean matchX509Data(X509Certificate oCert, XMLX509Data oData) throws Exception {
		// Only the elements present are checked, and each of them must match. An X509Data with
		// none of them would match any certificate, but findSigner only passes one that has at
		// least one.
		if (oData.getX509IssuerSerialLength() > 0) {
			XMLX509IssuerSerial oIS = oData.getX509IssuerSerial(0);
			if (!oCert.getIssuerX500Principal().equals(new X500Principal(oIS.getX509IssuerName().getText()))
					|| !oCert.getSerialNumber().equals(oIS.getX509SerialNumber().getInteger())) {
				return false;
			}
		}
		if (oData.getX509SKILength() > 0) {
			// the extension value is an OCTET STRING holding the OCTET STRING of the key identifier
			byte[] bExt = oCert.getExtensionValue(OID_SUBJECTKEYIDENTIFIER);
			byte[] bSKI = oData.getX509SKI(0).getBase64();
			// For a 20-byte key identifier the extension value is 24 bytes: an outer tag and
			// length, an inner tag and length, then the identifier. The length test and the copy
			// from offset 4 rely on that layout.
			if (bExt == null || bExt.length != bSKI.length + 4
					|| !Arrays.equals(Arrays.copyOfRange(bExt, 4, bExt.length), bSKI)) {
				return false;
			}
		}
		if (oData.getX509SubjectNameLength() > 0) {
			// The subject is compared in canonical form, as the issuer is in matchIssuerSerial.
			if (!oCert.getSubjectX500Principal().equals(new X500Principal(oData.getX509SubjectName(0).getText()))) {
				return false;
			}
		}
		return true;
	}

	private static X509Certificate toCertificate(byte[] bCert) throws Exception {
		// Bytes that are not an X.509 certificate throw CertificateException, which validate
		// wraps.
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bCert));
	}
}
