/*
 * Checks the CompleteRevocationRefs attribute of a CAdES signer info against the CRLs that
 * verification used and the CRLs in RevocationValues. validate returns true when CRL checking is
 * off or the attribute is absent. It records a failure when the certificate path or certificate
 * reference check already failed, when a CrlValidatedID matches no CRL by digest or disagrees with
 * its CrlIdentifier (issuer, thisUpdate, CRL number), and when a certificate that is not
 * self-issued (the signer or one matched by CompleteCertificateRefs) has no referenced CRL from
 * its issuer.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.util.OID;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESCRLListID;
import jp.co.lorlalin.security.cades.validate.CAdESCompleteRevocationRefs;
import jp.co.lorlalin.security.cades.validate.CAdESCrlIdentifier;
import jp.co.lorlalin.security.cades.validate.CAdESCrlValidatedID;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * CAdES署名のCompleteRevocationRefs(失効情報参照情報)の一致検証を行います。
 */
public final class CAdESCompleteRevocationRefsVerifier
		extends AbstractCAdESCompleteRefsVerifier<X509CRL> {

	/** CompleteRevocationRefs属性のOID */
	private static final String OID_COMPLETE_REVOCATION_REFS = "1.2.840.113549.1.9.16.2.22";

	/** OID CRL番号 */
	private static final String OID_CRLNUMBER = "2.5.29.20";

	/**
	 * CompleteRevocationRefsの一致検証を行います。
	 *
	 * @param oSignature 署名者情報
	 * @param oValiData 署名者情報検証データ
	 * @param oResult 署名者情報検証結果
	 * @param oConfig 動作設定
	 * @param vCertRefs CompleteCertificateRefsの一致検証で特定された証明書
	 * @return 一致検証に成功(または検証対象なし)の場合true
	 * @throws CAdESParameterException 引数がnullの場合
	 * @throws CAdESValidateException 属性の取得に失敗した場合
	 * @throws CAdESVerifyValidationDataRefsException 一致検証の処理に失敗した場合
	 */
	public boolean validate(CAdESSignerInfoInterface oSignature,
							ValidationData oValiData,
							SignerInfoVerifyResult oResult,
							CAdESConfiguration oConfig,
							ArrayList<X509Certificate> vCertRefs)
		throws CAdESParameterException, CAdESValidateException,
			   CAdESVerifyValidationDataRefsException {
		checkParameter(oSignature);
		checkParameter(oValiData);
		checkParameter(oResult);
		checkParameter(oConfig);
		checkParameter(vCertRefs);
		// Resets the result list at the start of each call, so no CRLs from an earlier call remain
		// on any return path, including the early returns below.
		this.setVerifyResult(new ArrayList<X509CRL>());

		// With CRL checking off, the attribute is not read at all and the check counts as passed.
		if (!oConfig.isCRLVerify()) {
			return true;
		}
		// A signer info without CompleteRevocationRefs has nothing to match, so the result is
		// true.
		CAdESAttribute oAttr = getUnsignedAttribute(oSignature, OID_COMPLETE_REVOCATION_REFS);
		if (oAttr == null) {
			return true;
		}
		// 証明書パス検証・証明書参照情報検証に失敗している場合、一致検証は行わない
		int[] nReasons = oResult.getFailureReason();
		// The null guard lets a result that has recorded no failures pass the loop; one
		// certificate-reference reason is enough to mark the revocation refs as unconfirmed.
		for (int i = 0; nReasons != null && i < nReasons.length; i++) {
			if (FailureReasons.isVerifyCertRefsReason(nReasons[i])) {
				setupFailure(oResult, FailureReasons.REASON_REVREF_UNCONFIRMED,
						FailureReasons.MSG_REVREF_UNCONFIRMED);
				return false;
			}
		}
		// A failed path check means the CRLs cannot be tied to a confirmed chain, so matching is
		// not attempted.
		if (isFailCertPathVerify(oResult)) {
			setupFailure(oResult, FailureReasons.REASON_REVREF_UNCONFIRMED,
					FailureReasons.MSG_REVREF_UNCONFIRMED);
			return false;
		}
		try {
			// Only the first value of the attribute is decoded.
			CAdESCompleteRevocationRefs oRefs =
				new CAdESCompleteRevocationRefs(oAttr.getAttrValue(0, new ASN1BEREncoder()));
			return validateRefs(oValiData, oResult, oRefs, vCertRefs);
		} catch (Exception e) {
			// Parameter errors pass through unchanged; any other failure, such as a decoding error
			// or an unknown digest algorithm, is wrapped by newRefsException.
			if (e instanceof CAdESParameterException) {
				throw (CAdESParameterException) e;
			}
			throw newRefsException(e);
		}
	}

	/**
	 * 各CrlValidatedIDに対応するCRLを特定し、参照されたCRLが証明書を網羅しているか確認します。
	 */
	private boolean validateRefs(ValidationData oValiData,
								 SignerInfoVerifyResult oResult,
								 CAdESCompleteRevocationRefs oRefs,
								 ArrayList<X509Certificate> vCertRefs)
		throws Exception {
		// 候補：検証で使用したCRLとRevocationValuesのCRL
		ArrayList<X509CRL> vCandidates = new ArrayList<X509CRL>();
		// Candidates start with the CRLs that verification used, followed by those from
		// RevocationValues when present.
		for (int i = 0; i < oResult.countCRL(); i++) {
			vCandidates.add((X509CRL) oResult.getCRL(i));
		}
		InternalValidationData oInternal = oValiData.getDataOfInternal();
		// Either level may be absent; then only the CRLs from verification are candidates.
		if (oInternal != null && oInternal.getDataOfExtendedValidationData() != null) {
			CertsCrls oValues = oInternal.getDataOfExtendedValidationData();
			for (int i = 0; i < oValues.countCRL(); i++) {
				vCandidates.add((X509CRL) oValues.getCRL(i));
			}
		}
		Hashtable<X509CRL, Boolean> oCheckTable = generateCheckTable(vCandidates);

		for (int i = 0; i < oRefs.size(); i++) {
			CAdESCRLListID oIds = oRefs.get(i).getCrlIds();
			// An entry without a CRL list adds no CRL, and matching continues with the next entry.
			for (int j = 0; oIds != null && j < oIds.countCrlValidatedID(); j++) {
				CAdESCrlValidatedID oId = oIds.getCrlValidatedID(j);
				// The CrlHash algorithm OID is mapped to a JRE algorithm name; an unknown name
				// throws, which validate wraps.
				MessageDigest oMD = MessageDigest.getInstance(
						OID.convertOIDToJRE(oId.getCrlHash().getHashAlgorithmOIDString()));
				// The identifier check runs only when the digest search succeeds, and it reads the
				// last entry of the result list; the first ID that fails ends matching with false.
				if (!narrowDownByDigest(vCandidates, oId.getCrlHash().getHashValue(), oMD, oCheckTable)
						|| !agreeWithIdentifier(getValidateResult().get(getValidateResult().size() - 1),
								oId.getCrlIdentifier())) {
					setupFailure(oResult, FailureReasons.REASON_REVREF_UNSUBSTANTIAL_CRL,
							FailureReasons.MSG_REVREF_UNSUBSTANTIAL_CRL);
					return false;
				}
			}
		}

		// 自己発行でない証明書(署名者証明書と参照された証明書)には発行者のCRLの参照が必要
		ArrayList<X509Certificate> vCerts = new ArrayList<X509Certificate>(vCertRefs);
		// The caller's list is copied, so adding the signer certificate leaves vCertRefs
		// unchanged.
		vCerts.add(oResult.getSignerCert());
		for (X509Certificate oCert : vCerts) {
			// A certificate whose issuer equals its subject, such as a root, needs no CRL.
			if (oCert.getIssuerX500Principal().equals(oCert.getSubjectX500Principal())) {
				continue;
			}
			boolean fFound = false;
			for (X509CRL oCRL : getValidateResult()) {
				// The match is by issuer name only, against every CRL in the result list.
				fFound |= oCRL.getIssuerX500Principal().equals(oCert.getIssuerX500Principal());
			}
			if (!fFound) {
				setupFailure(oResult, FailureReasons.REASON_REVREF_INSUFFICIENT_SET_OF_CA_CERTS_VALIDATIONDATA,
						FailureReasons.MSG_REVREF_INSUFFICIENT_SET_OF_CA_CERTS_VALIDATIONDATA);
				return false;
			}
		}
		return true;
	}

	/**
	 * CRLがCrlIdentifier(発行者、発行日時、CRL番号)と一致するか確認します。
	 * CrlIdentifierがない場合は一致とみなします。
	 */
	private static boolean agreeWithIdentifier(X509CRL oCRL, CAdESCrlIdentifier oId) throws Exception {
		if (oId == null) {
			return true;
		}
		if (!oId.getCrlIssuer().equals(oCRL.getIssuerX500Principal())
				|| oId.getCrlIssuedTime().getTime() / 1000 != oCRL.getThisUpdate().getTime() / 1000) {
			return false;
		}
		// The CRL number is optional in the identifier; without it, issuer and time decide.
		if (oId.getCrlNumber() == null) {
			return true;
		}
		// getExtensionValue returns the extension value wrapped in an OCTET STRING, hence two
		// decodes: first the OCTET STRING, then the INTEGER inside it.
		byte[] bCRLNum = oCRL.getExtensionValue(OID_CRLNUMBER);
		// The identifier names a CRL number that this CRL does not carry, so they disagree.
		if (bCRLNum == null) {
			return false;
		}
		ASN1OctetString oOctStr = new ASN1OctetString(bCRLNum, new ASN1DERDecoder());
		ASN1Integer oInt = new ASN1Integer(oOctStr.getValue(), new ASN1DERDecoder());
		// Comparing as BigInteger ignores the encoding length: the bytes {0x00, 0x05} and {0x05}
		// both give 5.
		return new BigInteger(oInt.getValue()).equals(new BigInteger(oId.getCrlNumber().getValue()));
	}

	/** {@inheritDoc} */
	@Override
	protected byte[] encodeValidationData(X509CRL oData) throws GeneralSecurityException {
		// Returns the DER encoding of the whole CRL.
		return oData.getEncoded();
	}

	/** {@inheritDoc} */
	@Override
	protected String getTargetName() {
		return "CompleteRevocationRefs";
	}
}
