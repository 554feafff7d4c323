/*
 * Checks that the signer certificate named by a CMS SignerInfo is among the certificates collected
 * from the validation data, and on success records it in the verification result. validate gathers
 * candidate certificates from three stores and looks for a signing-certificate attribute in the
 * signed attributes. If it finds one, candidates must match that attribute's first certificate
 * digest, its optional issuer/serial, and the SignerInfo sid. Otherwise only the sid is matched,
 * and the match must be unique. A mismatch is not thrown: it sets a failure code on the result and
 * returns false.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.util.Hash;
import jp.co.lorlalin.security.cades.util.OID;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESCertIDInterface;
import jp.co.lorlalin.security.cades.validate.CAdESIssuerAndSerialNumber;
import jp.co.lorlalin.security.cades.validate.CAdESIssuerSerial;
import jp.co.lorlalin.security.cades.validate.CAdESOtherSigningCertificate;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignerIdentifier;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESSigningCertificate;
import jp.co.lorlalin.security.cades.validate.CAdESSigningCertificateInterface;
import jp.co.lorlalin.security.cades.validate.CAdESSigningCertificateV2;
import jp.co.lorlalin.security.cades.validate.CAdESSubjectKeyIdentifier;
import jp.co.lorlalin.security.cades.validate.type.CAdESGeneralName;
import jp.co.lorlalin.security.cades.validate.type.CAdESGeneralNames;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

public final class CAdESSigningCertificateVerifier {
  /**
   * Type codes returned by getSigningCertificateType; 0 means no signing-certificate attribute was
   * found.
   */
  private static final int SC_NONE = 0;
  private static final int SC_SIGNING_CERTIFICATE = 1;
  private static final int SC_OTHER_SIGNING_CERTIFICATE = 2;
  private static final int SC_SIGNING_CERTIFICATE_V2 = 3;
  private static final String OID_SUBJECTKEYIDENTIFIER = "2.5.29.14";
  private static final String ERRMSG_01 = "署名者証明書情報の検証に必要な要素がnullです";
  private static final String ERRMSG_03 = "証明書のエンコードに失敗しました";
  private static final String ERRMSG_04 = "Issuerのデコードに失敗しました";

  /**
   * Throws CAdESParameterException when any argument is null. oResult must be a
   * SignerInfoVerifyResultImpl, because both matching paths cast it so they can store the signer
   * certificate or the failure code.
   */
  public static boolean validate(CAdESSignerInfoInterface oSignerInfo, ValidationData oValidationData, SignerInfoVerifyResult oResult)
    throws CAdESParameterException, CAdESValidateException, CAdESVerifySigningCertificateException {
    int nSCType = 0;
    boolean fResult = false;
    ArrayList<X509Certificate> vCerts = null;
    CAdESSignerIdentifier oSid = null;
    CAdESSigningCertificateInterface oSigningCertificate = null;
    CAdESSignedAttributes oSignedAttrs = null;

    if ((CAdESUtil.isNull(oSignerInfo)) || (CAdESUtil.isNull(oValidationData)) || (CAdESUtil.isNull(oResult))) {
      CAdESParameterException e = new CAdESParameterException("署名者証明書情報の検証に必要な要素がnullです");
      Logger log = CAdESLogManager.getLogger();
      log.log(Level.SEVERE, "署名者証明書情報の検証に必要な要素がnullです", e);
      throw e;
    }
    oSid = oSignerInfo.getSid();
    oSignedAttrs = oSignerInfo.getSignedAttrs();
    // A null signed-attribute set yields type 0, so getSigningCertificateInstance returns null and
    // the sid-only path below is taken.
    nSCType = getSigningCertificateType(oSignedAttrs);
    oSigningCertificate = getSigningCertificateInstance(nSCType, oSignedAttrs);

    vCerts = new ArrayList<>();
    // Fills vCerts in a fixed store order; both matching paths take the first qualifying
    // certificate, so this order decides which copy is chosen.
    storeCertsInValidationData(oValidationData, vCerts);
    try
    {
      if (!CAdESUtil.isNull(oSigningCertificate))
      {
        fResult = validateSigningCertificate(oSigningCertificate, oSid, vCerts, oResult);
      }
      else
      {
        fResult = validateSignerIdentifier(oSid, vCerts, oResult);
      }
    } catch (CertificateEncodingException e) {
      Logger log = CAdESLogManager.getLogger();
      log.log(Level.WARNING, "証明書のエンコードに失敗しました", e);
      CAdESVerifySigningCertificateException ee = null;
      ee = new CAdESVerifySigningCertificateException("証明書のエンコードに失敗しました");
      ee.initCause(e);
      log.log(Level.SEVERE, "証明書のエンコードに失敗しました", ee);
      throw ee;
    }

    return fResult;
  }

  /**
   * Matches only the first certID (index 0) of the attribute. A candidate is accepted when three
   * checks pass in order: its digest equals the certID hash, it matches the issuerSerial if one is
   * present, and it matches the sid. The flags record how far the best candidate got, so the
   * failure code names the first check that never passed.
   */
  private static boolean validateSigningCertificate(CAdESSigningCertificateInterface oSigningCertificate, CAdESSignerIdentifier oSid, ArrayList<X509Certificate> vCerts, SignerInfoVerifyResult oResult)
    throws CAdESParameterException, CertificateEncodingException, CAdESValidateException, CAdESVerifySigningCertificateException
  {
    boolean fHashValue = false;
    boolean fIssuerSerial = false;
    boolean fResult = false;
    int nFailReason = -1;
    byte[] bHashValue = (byte[])null;
    String sOIDString = null;
    String sFailMsg = null;
    X509Certificate oCert = null;
    X509Certificate oTargetCert = null;
    CAdESIssuerSerial oIssuerSerial = null;
    CAdESCertIDInterface oCertID = null;

    SignerInfoVerifyResultImpl oSVRImpl = (SignerInfoVerifyResultImpl)oResult;
    oCertID = oSigningCertificate.getCertID(0);
    bHashValue = oCertID.getHashValue();
    oIssuerSerial = oCertID.getIssuerSerial();
    sOIDString = oCertID.getHashAlgorithmOIDString();
    // The loop ends at the end of vCerts or on the first full match; continue skips a candidate
    // whose digest matched but whose issuerSerial did not.
    for (int i = 0; ; i++) { if (i >= vCerts.size()) break;
      oCert = vCerts.get(i);
      if (equalSigningCertHashValue(oCert, bHashValue, sOIDString))
      {
        // Set even if this candidate later fails the issuerSerial or sid check, so a digest match
        // anywhere rules out the digest failure code.
        fHashValue = true;
        if (!CAdESUtil.isNull(oIssuerSerial))
        {
          if (!isTargetCertByIssuerSerial(oCert, oIssuerSerial)) {
            continue;
          }
          fIssuerSerial = true;
        }

        if (isTargetCertBySid(oCert, oSid))
        {
          oTargetCert = oCert;
          fResult = true;
          break;
        }
      }
    }

    if (fResult)
    {
      oSVRImpl.setSignerCert(oTargetCert);
    } else if ((!fResult) && (CAdESUtil.isNull(sFailMsg)))
    {
      // Failure codes are chosen by precedence. For example, if some certificate matched the
      // digest and the issuerSerial but none matched the sid, the first two branches are skipped
      // and the sid code is used.
      if (!fHashValue)
      {
        nFailReason = FailureReasons.REASON_SIGCERT_UNMATCH_DIGEST_OF_SIGNER_CERTIFICATE;
        sFailMsg = "署名者証明書情報の検証に失敗(署名者証明書に対するSigningCertificateのDigest値が一致しません)";
      } else if ((!CAdESUtil.isNull(oIssuerSerial)) && (!fIssuerSerial))
      {
        nFailReason = FailureReasons.REASON_SIGCERT_UNMATCH_ISSUERSERIAL_OF_SIGNER_CERTIFICATE;
        sFailMsg = "署名者証明書情報の検証に失敗(署名者証明書に対するSigningCertificateのissuerSerial値が一致しません)";
      } else {
        nFailReason = FailureReasons.REASON_SIGCERT_UNMATCH_SIGNERIDENTIFIER_OF_SIGNERINFO;
        sFailMsg = "署名者証明書情報の検証に失敗(署名者証明書に対するsignerInfoのsidが一致しません)";
      }

    }

    // Failure is recorded on the result rather than thrown, so callers see false plus a reason
    // code in oResult.
    if (sFailMsg != null) {
      if (CoreUtil.IS_LOGGABLE_FINER)
      {
        Logger oLog = CAdESLogManager.getLogger();
        oLog.log(Level.FINER, sFailMsg);
      }
      CoreUtil.setupFailure(oSVRImpl, nFailReason);
    }

    return fResult;
  }

  /**
   * The first certificate that matches the sid becomes the target. A later match is tolerated only
   * when its DER encoding is byte-identical, as when the same certificate appears in two stores. A
   * different certificate that also matches makes the signer ambiguous and produces a separate
   * failure code.
   */
  private static boolean validateSignerIdentifier(CAdESSignerIdentifier oSid, ArrayList<X509Certificate> vCerts, SignerInfoVerifyResult oResult) throws CAdESParameterException, CertificateEncodingException, CAdESVerifySigningCertificateException {
    boolean fResult = false;
    int nFailReason = -1;
    String sFailMsg = null;
    X509Certificate oCert = null;
    X509Certificate oTargetCert = null;

    SignerInfoVerifyResultImpl oSVRImpl = (SignerInfoVerifyResultImpl)oResult;
    for (int i = 0; i < vCerts.size(); i++) {
      oCert = vCerts.get(i);
      if (isTargetCertBySid(oCert, oSid)) {
        if (fResult) {
          byte[] bCert = oCert.getEncoded();
          byte[] bTargetCert = oTargetCert.getEncoded();
          if (!AdESUtil.compare(bCert, bTargetCert)) {
            nFailReason = FailureReasons.REASON_SIGCERT_MULTI_SIGNER_CERT_IN_ISSUERSERIAL;
            sFailMsg = "署名者証明書情報の検証に失敗(issuerSerialに該当する署名者証明書が複数存在するため、署名者証明書を一意に特定できません)";
            fResult = false;
            break;
          }
        } else {
          oTargetCert = oCert;
          fResult = true;
        }
      }
    }
    // When the ambiguity branch has already set sFailMsg, it is kept; the no-match message is used
    // only when nothing matched at all.
    if (fResult)
      oSVRImpl.setSignerCert(oTargetCert);
    else if (CAdESUtil.isNull(sFailMsg))
    {
      nFailReason = FailureReasons.REASON_SIGCERT_UNMATCH_SIGNERIDENTIFIER_OF_SIGNERINFO;
      sFailMsg = "署名者証明書情報の検証に失敗(署名者証明書に対するsignerInfoのsidが一致しません)";
    }

    if (sFailMsg != null) {
      if (CoreUtil.IS_LOGGABLE_FINER)
      {
        Logger oLog = CAdESLogManager.getLogger();
        oLog.log(Level.FINER, sFailMsg);
      }
      CoreUtil.setupFailure(oSVRImpl, nFailReason);
    }

    return fResult;
  }

  /**
   * When several signing-certificate attributes are present, the first test wins: type 1 is
   * preferred over 2, and 2 over 3. Returns 0 when oSignedAttrs is null or none of the three
   * attributes is present.
   */
  private static int getSigningCertificateType(CAdESSignedAttributes oSignedAttrs) throws CAdESParameterException
  {
    int nType = SC_NONE;
    if (!CAdESUtil.isNull(oSignedAttrs)) {
      if (oSignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.12") != null)
      {
        nType = SC_SIGNING_CERTIFICATE;
      } else if (oSignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.19") != null)
      {
        nType = SC_OTHER_SIGNING_CERTIFICATE;
      } else if (oSignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.47") != null)
      {
        nType = SC_SIGNING_CERTIFICATE_V2;
      }
    }

    return nType;
  }

  /**
   * Builds the attribute object from the first value of the first matching attribute; any other
   * nType, including 0, returns null.
   */
  private static CAdESSigningCertificateInterface getSigningCertificateInstance(int nType, CAdESSignedAttributes oSignedAttrs) throws CAdESValidateException, CAdESParameterException
  {
    CAdESAttribute oAttr = null;
    CAdESSigningCertificateInterface oSigningCertificateInterface = null;
    if (nType == SC_SIGNING_CERTIFICATE) {
      oAttr = oSignedAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.12");
      oSigningCertificateInterface = new CAdESSigningCertificate(oAttr.getAttrValue(0, new ASN1BEREncoder()));
    } else if (nType == SC_OTHER_SIGNING_CERTIFICATE) {
      oAttr = oSignedAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.19");
      oSigningCertificateInterface = new CAdESOtherSigningCertificate(oAttr.getAttrValue(0, new ASN1BEREncoder()));
    } else if (nType == SC_SIGNING_CERTIFICATE_V2) {
      oAttr = oSignedAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.47");
      oSigningCertificateInterface = new CAdESSigningCertificateV2(oAttr.getAttrValue(0, new ASN1BEREncoder()));
    }
    return oSigningCertificateInterface;
  }

  /**
   * Only GeneralName entries of type TYPE_DIRECTORY_NAME are compared; other name forms are skipped.
   * A match needs both the issuer DN and the serial number, and the first matching entry ends the
   * search.
   */
  private static boolean isTargetCertByIssuerSerial(X509Certificate oCert, CAdESIssuerSerial oIssuerSerial)
    throws CAdESParameterException, CAdESValidateException, CAdESVerifySigningCertificateException
  {
    boolean fTarget = false;
    X500Principal oIssuer = null;

    CAdESGeneralNames oGNs = oIssuerSerial.getIssuer();
    int nIssuerSize = oGNs.size();
    CAdESGeneralName oGN = null;
    for (int i = 0; i < nIssuerSize; i++) {
      oGN = oGNs.get(i);
      if (oGN.getType() == CAdESGeneralName.TYPE_DIRECTORY_NAME) {
        oIssuer = newX500Principal(oGN.getName());
        if (compareX500Principal(oIssuer, oCert.getIssuerX500Principal())) {
          // The serial value bytes are read as a big-endian two's-complement integer, so they can
          // be compared with the certificate's BigInteger serial.
          BigInteger oSerial = new BigInteger(oIssuerSerial.getSerialNumber().getValue());
          if (oSerial.equals(oCert.getSerialNumber())) {
            fTarget = true;
            break;
          }
        }
      }
    }
    return fTarget;
  }

  /**
   * Accepts a DN string or encoded name bytes. Any other type throws with no cause attached, and a
   * malformed name's IllegalArgumentException becomes the cause of the thrown exception.
   */
  private static X500Principal newX500Principal(Object oName)
    throws CAdESVerifySigningCertificateException
  {
    String sErrMsg = null;
    Exception oCatchedEx = null;
    X500Principal oResult = null;
    try {
      if ((oName instanceof String))
      {
        oResult = new X500Principal((String)oName);
      } else if ((oName instanceof byte[]))
      {
        oResult = new X500Principal((byte[])oName);
      } else
      {
        sErrMsg = "Issuerのデコードに失敗しました";
      }
    } catch (IllegalArgumentException e) {
      sErrMsg = "Issuerのデコードに失敗しました";
      oCatchedEx = e;
    }
    if ((sErrMsg != null) || (oCatchedEx != null))
    {
      CAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, oCatchedEx);
      CAdESVerifySigningCertificateException ee = null;
      ee = new CAdESVerifySigningCertificateException(sErrMsg);
      ee.initCause(oCatchedEx);
      CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, ee);
      throw ee;
    }
    return oResult;
  }

  /**
   * An issuerAndSerialNumber sid must match both the certificate's issuer DN and its serial. A
   * subjectKeyIdentifier sid is compared with the certificate's SKI extension, and a certificate
   * without that extension never matches.
   */
  private static boolean isTargetCertBySid(X509Certificate oCert, CAdESSignerIdentifier oSid) throws CAdESVerifySigningCertificateException {
    boolean fTarget = false;
    byte[] bSKI = (byte[])null;
    X500Principal oIssuer = null;
    ASN1OctetString oOctet = null;
    ASN1OctetString oSKIOctet = null;
    CAdESIssuerAndSerialNumber oIssuerSerial = null;
    CAdESSubjectKeyIdentifier oSKI = null;
    if (oSid.isIssuerAndSerialNumber()) {
      oIssuerSerial = oSid.getIssuerAndSerialNumber();
      oIssuer = newX500Principal(oIssuerSerial.getRFC2253Name());
      if ((compareX500Principal(oIssuer, oCert.getIssuerX500Principal())) && (oIssuerSerial.getSerialNumber().equals(oCert.getSerialNumber())))
        fTarget = true;
    }
    else {
      oSKI = oSid.getSubjectKeyIdentifier();
      bSKI = oCert.getExtensionValue(OID_SUBJECTKEYIDENTIFIER);
      if (!CAdESUtil.isNull(bSKI)) {
        try {
          // getExtensionValue returns the extension value wrapped in an OCTET STRING, and that
          // value is itself an OCTET STRING holding the key identifier, so two decodes are needed;
          // a decoding error counts as no match.
          oOctet = new ASN1OctetString(bSKI, new ASN1BERDecoder());
          oSKIOctet = new ASN1OctetString(oOctet.getValue(), new ASN1BERDecoder());
        } catch (ASN1DecodingException e) {
          return fTarget;
        }
        if (AdESUtil.compare(oSKI.getValue(), oSKIOctet.getValue()))
          fTarget = true;
      }
    }
    return fTarget;
  }

  /**
   * Appends certificates from the SignedData, then from the extended validation data, then from
   * the external ES data; each entry is cast to X509Certificate.
   */
  private static void storeCertsInValidationData(ValidationData oValidationData, ArrayList<X509Certificate> vCerts) {
    InternalValidationData oIntValData = oValidationData.getDataOfInternal();
    ExternalValidationData oExtValData = oValidationData.getDataOfExternal();

    for (int i = 0; i < oIntValData.getDataOfSignedData().countCert(); i++) {
      vCerts.add((X509Certificate)oIntValData.getDataOfSignedData().getCert(i));
    }

    for (int i = 0; i < oIntValData.getDataOfExtendedValidationData().countCert(); i++) {
      vCerts.add((X509Certificate)oIntValData.getDataOfExtendedValidationData().getCert(i));
    }

    for (int i = 0; i < oExtValData.getDataOfES().countCert(); i++)
      vCerts.add((X509Certificate)oExtValData.getDataOfES().getCert(i));
  }

  /**
   * Hashes the certificate's DER encoding with the algorithm chosen by the library code of the
   * OID: 1 is SHA-1, 2 SHA-256, 3 SHA-384 and 4 SHA-512. Any other code leaves bCertHash null
   * before the comparison.
   */
  private static boolean equalSigningCertHashValue(X509Certificate oCert, byte[] bSCHashValue, String sHashOIDString)
    throws CertificateEncodingException
  {
    int nHashType = -1;
    byte[] bCertHash = (byte[])null;
    nHashType = OID.convertOIDToLib(sHashOIDString);
    switch (nHashType) {
    case 1:
      bCertHash = Hash.generateSHA1(oCert.getEncoded());
      break;
    case 2:
      bCertHash = Hash.generateSHA256(oCert.getEncoded());
      break;
    case 3:
      bCertHash = Hash.generateSHA384(oCert.getEncoded());
      break;
    case 4:
      bCertHash = Hash.generateSHA512(oCert.getEncoded());
      break;
    default:
      break;
    }

    return AdESUtil.compare(bCertHash, bSCHashValue);
  }

  /**
   * Compares canonical DN components as collections, so RDN order does not matter. For example,
   * [CN=a, O=b] and [O=b, CN=a] pass containsAll and have equal sizes, giving true, while [CN=a,
   * O=b] against [CN=a] fails on size.
   */
  private static boolean compareX500Principal(X500Principal oP1, X500Principal oP2) {
    X500PrincipalEx oP1M = new X500PrincipalEx(oP1.getEncoded());
    X500PrincipalEx oP2M = new X500PrincipalEx(oP2.getEncoded());
    try {
      ArrayList<String> vDNBySCM = oP1M.getCanonicalDN();
      ArrayList<String> vDNByCertM = oP2M.getCanonicalDN();
      if (!vDNBySCM.containsAll(vDNByCertM)) {
        return false;
      }
      if (vDNBySCM.size() == vDNByCertM.size()) {
        return true;
      }

      return false;
    }
    catch (ASN1EncodingException e) {
      // Fall back to plain principal equality when the DN cannot be canonicalized
      return oP1.equals(oP2);
    }
  }

  /**
   * Only the static methods are used, so the class is never instantiated.
   */
  private CAdESSigningCertificateVerifier() {}
}
