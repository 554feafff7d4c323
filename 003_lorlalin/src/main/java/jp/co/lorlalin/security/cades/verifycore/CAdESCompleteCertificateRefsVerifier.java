/*
 * Checks the CompleteCertificateRefs attribute of a CAdES signer info against the certificates
 * that verification actually used. validate returns true when the attribute is absent. It records
 * a failure when the certificate path check already failed, when a reference lacks issuerSerial,
 * when a reference names the signer certificate although a SigningCertificate attribute exists (or
 * the signer is not referenced although it does not), when a reference matches no certificate,
 * and when a CA certificate of the signer's path is not referenced. Every certificate matched by a
 * reference is collected into the result list that getValidateResult returns, which the
 * CompleteRevocationRefs check then reads.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.util.OID;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESCompleteCertificateRefs;
import jp.co.lorlalin.security.cades.validate.CAdESOtherCertID;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESValidateUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * CAdES署名のCompleteCertificateRefs(証明書参照情報)の一致検証を行います。
 */
public final class CAdESCompleteCertificateRefsVerifier
		extends AbstractCAdESCompleteRefsVerifier<X509Certificate> {

	/** CompleteCertificateRefs属性のOID */
	private static final String OID_COMPLETE_CERT_REFS = "1.2.840.113549.1.9.16.2.21";

	/**
	 * CompleteCertificateRefsの一致検証を行います。
	 *
	 * @param oSignature 署名者情報
	 * @param oValiData 署名者情報検証データ
	 * @param oResult 署名者情報検証結果
	 * @return 一致検証に成功(または検証対象なし)の場合true
	 * @throws CAdESParameterException 引数がnullの場合
	 * @throws CAdESValidateException 属性の取得に失敗した場合
	 * @throws CAdESVerifyValidationDataRefsException 一致検証の処理に失敗した場合
	 */
	public boolean validate(CAdESSignerInfoInterface oSignature,
							ValidationData oValiData,
							SignerInfoVerifyResult oResult)
		throws CAdESParameterException, CAdESValidateException,
			   CAdESVerifyValidationDataRefsException {
		checkParameter(oSignature);
		checkParameter(oValiData);
		checkParameter(oResult);
		this.setVerifyResult(new ArrayList<X509Certificate>());

		CAdESAttribute oAttr = getUnsignedAttribute(oSignature, OID_COMPLETE_CERT_REFS);
		// 証明書参照情報なし
		if (oAttr == null) {
			return true;
		}
		// 証明書パス検証に失敗している場合、一致検証は行わない
		if (isFailCertPathVerify(oResult)) {
			setupFailure(oResult, FailureReasons.REASON_CERTREF_UNCONFIRMED,
					FailureReasons.MSG_CERTREF_UNCONFIRMED);
			return false;
		}
		try {
			CAdESCompleteCertificateRefs oRefs =
				new CAdESCompleteCertificateRefs(oAttr.getAttrValue(0, new ASN1BEREncoder()));
			return validateRefs(oSignature, oValiData, oResult, oRefs);
		} catch (GeneralSecurityException e) {
			throw newRefsException(e);
		}
	}

	/**
	 * 各OtherCertIDに対応する証明書を特定し、署名者証明書とCA証明書の参照を確認します。
	 */
	private boolean validateRefs(CAdESSignerInfoInterface oSignature,
								 ValidationData oValiData,
								 SignerInfoVerifyResult oResult,
								 CAdESCompleteCertificateRefs oRefs)
		throws CAdESParameterException, CAdESValidateException, GeneralSecurityException {
		X509Certificate oSignerCert = oResult.getSignerCert();
		boolean fExistSigningCert = CAdESValidateUtil.existSigningCertificate(oSignature);

		// 候補：検証で使用した証明書とCertificateValuesの証明書
		ArrayList<X509Certificate> vCandidates = new ArrayList<X509Certificate>();
		for (int i = 0; i < oResult.countCertificate(); i++) {
			vCandidates.add((X509Certificate) oResult.getCertificate(i));
		}
		InternalValidationData oInternal = oValiData.getDataOfInternal();
		if (oInternal != null && oInternal.getDataOfExtendedValidationData() != null) {
			CertsCrls oValues = oInternal.getDataOfExtendedValidationData();
			for (int i = 0; i < oValues.countCert(); i++) {
				vCandidates.add((X509Certificate) oValues.getCert(i));
			}
		}

		// 認証パス上のCA証明書(署名者証明書を除く)の参照有無を管理する
		ArrayList<X509Certificate> vPath = oResult.getCertPathVerifyResult().getCertificatesOfSigner();
		ArrayList<X509Certificate> vCACerts = new ArrayList<X509Certificate>();
		for (int i = 1; vPath != null && i < vPath.size(); i++) {
			vCACerts.add(vPath.get(i));
		}
		Hashtable<X509Certificate, Boolean> oCheckTable = generateCheckTable(vCACerts);

		boolean fSignerReferenced = false;
		for (int i = 0; i < oRefs.size(); i++) {
			CAdESOtherCertID oRef = oRefs.get(i);
			if (oRef.getIssuerSerial() == null) {
				setupFailure(oResult, FailureReasons.REASON_CERTREF_ISSUER_SERIAL_ABSENT,
						FailureReasons.MSG_CERTREF_ISSUER_SERIAL_ABSENT);
				return false;
			}
			BigInteger oSerial = new BigInteger(oRef.getIssuerSerial().getSerialNumber().getValue());
			ArrayList<X509Certificate> vSameSerial = new ArrayList<X509Certificate>();
			for (X509Certificate oCert : vCandidates) {
				if (oCert.getSerialNumber().equals(oSerial)) {
					vSameSerial.add(oCert);
				}
			}
			MessageDigest oMD = MessageDigest.getInstance(OID.convertOIDToJRE(oRef.getHashAlgorithmOIDString()));
			if (!narrowDownByDigest(vSameSerial, oRef.getHashValue(), oMD, oCheckTable)) {
				setupFailure(oResult, FailureReasons.REASON_CERTREF_UNSUBSTANTIAL_CERT,
						FailureReasons.MSG_CERTREF_UNSUBSTANTIAL_CERT);
				return false;
			}
			// 直前に特定した証明書が署名者証明書か
			ArrayList<X509Certificate> vMatched = getValidateResult();
			if (vMatched.get(vMatched.size() - 1).equals(oSignerCert)) {
				if (fExistSigningCert) {
					setupFailure(oResult, FailureReasons.REASON_CERTREF_VERBOSE_SIGNER_CERT,
							FailureReasons.MSG_CERTREF_VERBOSE_SIGNER_CERT);
					return false;
				}
				fSignerReferenced = true;
			}
		}
		if (!fExistSigningCert && !fSignerReferenced) {
			setupFailure(oResult, FailureReasons.REASON_CERTREF_SIGNER_CERT_ABSENT,
					FailureReasons.MSG_CERTREF_SIGNER_CERT_ABSENT);
			return false;
		}
		if (oCheckTable.containsValue(Boolean.FALSE)) {
			setupFailure(oResult, FailureReasons.REASON_CERTREF_INSUFFICIENT_SET_OF_CA_CERTS,
					FailureReasons.MSG_CERTREF_INSUFFICIENT_SET_OF_CA_CERTS);
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected byte[] encodeValidationData(X509Certificate oData) throws GeneralSecurityException {
		return oData.getEncoded();
	}

	/** {@inheritDoc} */
	@Override
	protected String getTargetName() {
		return "CompleteCertificateRefs";
	}
}
