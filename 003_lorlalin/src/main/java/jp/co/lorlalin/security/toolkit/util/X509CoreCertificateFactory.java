/*
 * Lazily decodes the extensions of a single X509Certificate, one extension type per generate
 * method, and caches each result so repeated calls return the same object. Every generator follows
 * the same steps. It checks its slot in fIsGenerated and fetches the raw extension bytes by OID
 * through the inherited getExtensionValue. Only when bytes exist does it ask the inherited
 * isRulesOfExtensibility for a flag, then passes the bytes, a fresh ASN1DERDecoder and that flag
 * to the extension's constructor. The certificate, the flag array and the cached fields are
 * per-instance state set up by the constructor, and the generators may be called in any order and
 * any number of times.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.cert.X509Certificate;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.x509.PKIXAuthorityInfoAccess;
import jp.co.lorlalin.security.toolkit.x509.PKIXSubjectInfoAccess;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509BasicConstraints;
import jp.co.lorlalin.security.toolkit.x509.X509CRLDistributionPoints;
import jp.co.lorlalin.security.toolkit.x509.X509CertificatePolicies;
import jp.co.lorlalin.security.toolkit.x509.X509DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509ExtKeyUsage;
import jp.co.lorlalin.security.toolkit.x509.X509FreshestCRL;
import jp.co.lorlalin.security.toolkit.x509.X509InhibitAnyPolicy;
import jp.co.lorlalin.security.toolkit.x509.X509IssuerAltName;
import jp.co.lorlalin.security.toolkit.x509.X509KeyUsage;
import jp.co.lorlalin.security.toolkit.x509.X509NameConstraints;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyConstraints;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyMappings;
import jp.co.lorlalin.security.toolkit.x509.X509PrivateKeyUsagePeriod;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectAltName;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectKeyIdentifier;

/**
 * Bound to one certificate for its whole life: fCertificate is assigned only in the constructor,
 * so each certificate needs its own factory.
 */
public class X509CoreCertificateFactory extends X509CoreFactory {

  /**
   * Slot indexes into fIsGenerated, one per generator. They run from 0 to 16 without gaps, which
   * is why the flag array has 17 entries. A new extension needs index 17 and a longer array, or it
   * would index past the end.
   */
  private final static int AUTHORITY_KEY_IDENTIFIER = 0;
  private final static int SUBJECT_KEY_IDENTIFIER = 1;
  private final static int KEY_USAGE = 2;
  private final static int PRIVATE_KEY_USAGE_PERIOD = 3;
  private final static int CERTIFICATE_POLICIES = 4;
  private final static int POLICY_MAPPINGS = 5;
  private final static int SUBJECT_ALT_NAME = 6;
  private final static int ISSUER_ALT_NAME = 7;
  private final static int BASIC_CONSTRAINTS = 8;
  private final static int NAME_CONSTRAINTS = 9;
  private final static int POLICY_CONSTRAINTS = 10;
  private final static int EXT_KEY_USAGE = 11;
  private final static int CRL_DISTRIBUTION_POINTS = 12;
  private final static int INHIBIT_ANY_POLICY = 13;
  private final static int FRESHEST_CRL = 14;
  private final static int AUTHORITY_INFO_ACCESS = 15;
  private final static int SUBJECT_INFO_ACCESS = 16;

  /**
   * Fixed messages used when an inherited helper throws NullPointerException. The NPE is replaced
   * by an ASN1DecodingException carrying only this text, so callers see the declared checked
   * exception and the NPE itself is not passed along.
   */
  private final static String INTERNAL_ERROR_MESSAGE_VALUE =
      "InternalError -- Null getExtensionValue(field:fCertificate, CONSTANTS)";
  private final static String INTERNAL_ERROR_MESSAGE_RULE =
      "InternalError -- Null isRulesOfExtensibility(field:fCertificate, CONSTANTS)";

  /**
   * Never null after construction, because the constructor rejects null before assigning it.
   */
  private X509Certificate fCertificate = null;
  // Marks which extensions have already been decoded (and cached), indexed by the constants above
  private boolean[] fIsGenerated = null;
  /**
   * Cached decode results, one per slot. Null here means either not generated yet or generated
   * with the extension absent; only the matching fIsGenerated flag tells the two apart.
   */
  private X509AuthorityKeyIdentifier fAuthorityKeyIdentifier = null;
  private X509SubjectKeyIdentifier fSubjectKeyIdentifier = null;
  private X509KeyUsage fKeyUsage = null;
  private X509PrivateKeyUsagePeriod fPrivateKeyUsagePeriod = null;
  private X509CertificatePolicies fCertificatePolicies = null;
  private X509PolicyMappings fPolicyMappings = null;
  private X509SubjectAltName fSubjectAltName = null;
  private X509IssuerAltName fIssuerAltName = null;
  private X509BasicConstraints fBasicConstraints = null;
  private X509NameConstraints fNameConstraints = null;
  private X509PolicyConstraints fPolicyConstraints = null;
  private X509ExtKeyUsage fExtKeyUsage = null;
  private X509CRLDistributionPoints fCRLDistributionPoints = null;
  private X509InhibitAnyPolicy fInhibitAnyPolicy = null;
  private X509FreshestCRL fFreshestCRL = null;
  private PKIXAuthorityInfoAccess fAuthorityInfoAccess = null;
  private PKIXSubjectInfoAccess fSubjectInfoAccess = null;

  /**
   * Rejecting null here is what lets every generator pass fCertificate to the helpers without its
   * own null check.
   */
  public X509CoreCertificateFactory(X509Certificate inCertificate) {
    if (null == inCertificate) {
        throw new NullPointerException("Null X509Certificate(param:inCertificate)");
    }

    fCertificate = inCertificate;
    // Length 17 matches the slot constants 0 to 16. Every flag starts false, so the first call to
    // each generator always goes to the certificate.
    fIsGenerated = new boolean[17];
    for (int i = 0; i < fIsGenerated.length; i++) {
      fIsGenerated[i] = false;
    }
  }

  /**
   * Returns the decoded authority key identifier, or null when the certificate lacks it. Example:
   * for a certificate without the extension, the first call gets null bytes, skips decoding, sets
   * the flag and returns null. A second call then returns null from the cache without reading the
   * certificate again.
   */
  public X509AuthorityKeyIdentifier generateX509AuthorityKeyIdentifier()
    throws ASN1DecodingException, X509DecodingException {

    // Cache hit: returns exactly what the first completed call stored, including a cached null.
    if (fIsGenerated[AUTHORITY_KEY_IDENTIFIER]) {
      return fAuthorityKeyIdentifier;
    }

    byte[] value = null;

    // A NullPointerException from the inherited helper becomes a checked ASN1DecodingException
    // with a fixed message. Because the method exits before the flag is set, the next call tries
    // again from the start.
    try {
      value = getExtensionValue(fCertificate, "2.5.29.35");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    // Null bytes are treated as the extension being absent. Nothing is decoded and the cached
    // field stays null.
    if (null != value) {

      // Read only once bytes exist, so an absent extension never reaches isRulesOfExtensibility.
      // The value is passed to the extension constructor without being looked at here.
      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.35");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      // A new decoder for each decode, so no decoder state carries over between extensions or
      // between factories.
      ASN1DERDecoder decoder = new ASN1DERDecoder();
      // If this constructor throws, the field keeps its null and the flag below is not set. A
      // later call therefore fetches and decodes the same bytes again and fails the same way.
      fAuthorityKeyIdentifier = new X509AuthorityKeyIdentifier(value, decoder, isRule);
    }

    // Set after both branches, so absence is cached just like a successful decode.
    fIsGenerated[AUTHORITY_KEY_IDENTIFIER] = true;
    return fAuthorityKeyIdentifier;
  }

  /**
   * Same lazy path for the subject key identifier, stored in slot 1. Its throws clause lists only
   * ASN1DecodingException, which covers both helper NPE conversions and whatever the constructor
   * throws.
   */
  public X509SubjectKeyIdentifier generateX509SubjectKeyIdentifier()
    throws ASN1DecodingException {

    if (fIsGenerated[SUBJECT_KEY_IDENTIFIER]) {
      return fSubjectKeyIdentifier;
    }

    byte[] value = null;

    try {
      // The OID string must match the one passed to isRulesOfExtensibility below, or the flag
      // would describe a different extension than the bytes.
      value = getExtensionValue(fCertificate, "2.5.29.14");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.14");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fSubjectKeyIdentifier = new X509SubjectKeyIdentifier(value, decoder, isRule);
    }

    fIsGenerated[SUBJECT_KEY_IDENTIFIER] = true;
    return fSubjectKeyIdentifier;
  }

  /**
   * Decodes the key usage extension into fKeyUsage on first call. Later calls return that object,
   * or null if the certificate has no key usage.
   */
  public X509KeyUsage generateX509KeyUsage()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[KEY_USAGE]) {
      return fKeyUsage;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.15");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.15");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fKeyUsage = new X509KeyUsage(value, decoder, isRule);
    }

    // The flag is set only after construction succeeds, so a failed decode is never remembered as
    // absent.
    fIsGenerated[KEY_USAGE] = true;
    return fKeyUsage;
  }

  /**
   * Decodes the private key usage period extension. As with the other generators, the cached
   * object is shared by every caller, so anything one caller changes on it is seen by the rest.
   */
  public X509PrivateKeyUsagePeriod generateX509PrivateKeyUsagePeriod()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[PRIVATE_KEY_USAGE_PERIOD]) {
      return fPrivateKeyUsagePeriod;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.16");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.16");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fPrivateKeyUsagePeriod = new X509PrivateKeyUsagePeriod(value, decoder, isRule);
    }

    fIsGenerated[PRIVATE_KEY_USAGE_PERIOD] = true;
    return fPrivateKeyUsagePeriod;
  }

  /**
   * Decodes the certificate policies extension on first use and caches it in slot 4. Null bytes
   * are treated as "no policies extension" and give a cached null.
   */
  public X509CertificatePolicies generateX509CertificatePolicies()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[CERTIFICATE_POLICIES]) {
      return fCertificatePolicies;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.32");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.32");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      // A separate decoder instance even when several generators run one after another on the same
      // factory.
      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fCertificatePolicies = new X509CertificatePolicies(value, decoder, isRule);
    }

    fIsGenerated[CERTIFICATE_POLICIES] = true;
    return fCertificatePolicies;
  }

  /**
   * Decodes the policy mappings extension. The steps match the other generators: cache check, byte
   * fetch, flag fetch only when bytes exist, construct, then mark the slot.
   */
  public X509PolicyMappings generateX509PolicyMappings()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[POLICY_MAPPINGS]) {
      return fPolicyMappings;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.33");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.33");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fPolicyMappings = new X509PolicyMappings(value, decoder, isRule);
    }

    fIsGenerated[POLICY_MAPPINGS] = true;
    return fPolicyMappings;
  }

  /**
   * Decodes the subject alternative name extension into slot 6. Only ASN1DecodingException is
   * declared, matching the constructor it calls.
   */
  public X509SubjectAltName generateX509SubjectAltName()
    throws ASN1DecodingException {

    if (fIsGenerated[SUBJECT_ALT_NAME]) {
      return fSubjectAltName;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.17");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    // An absent extension skips both the flag lookup and the decoder creation.
    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.17");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fSubjectAltName = new X509SubjectAltName(value, decoder, isRule);
    }

    fIsGenerated[SUBJECT_ALT_NAME] = true;
    return fSubjectAltName;
  }

  /**
   * Decodes the issuer alternative name extension into slot 7, using the same caching and error
   * mapping as the subject alternative name generator.
   */
  public X509IssuerAltName generateX509IssuerAltName()
    throws ASN1DecodingException {

    if (fIsGenerated[ISSUER_ALT_NAME]) {
      return fIssuerAltName;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.18");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.18");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fIssuerAltName = new X509IssuerAltName(value, decoder, isRule);
    }

    fIsGenerated[ISSUER_ALT_NAME] = true;
    return fIssuerAltName;
  }

  /**
   * Decodes the basic constraints extension. Example of the cache across failures: if the first
   * call throws from the constructor, a second call repeats the fetch and the decode, and only a
   * call that completes sets slot 8.
   */
  public X509BasicConstraints generateX509BasicConstraints()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[BASIC_CONSTRAINTS]) {
      return fBasicConstraints;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.19");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.19");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fBasicConstraints = new X509BasicConstraints(value, decoder, isRule);
    }

    fIsGenerated[BASIC_CONSTRAINTS] = true;
    return fBasicConstraints;
  }

  /**
   * Decodes the name constraints extension and caches it in slot 9. A cached null means the
   * certificate carries no such extension.
   */
  public X509NameConstraints generateX509NameConstraints()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[NAME_CONSTRAINTS]) {
      return fNameConstraints;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.30");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.30");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fNameConstraints = new X509NameConstraints(value, decoder, isRule);
    }

    fIsGenerated[NAME_CONSTRAINTS] = true;
    return fNameConstraints;
  }

  /**
   * Decodes the policy constraints extension into slot 10 with the shared lazy-decode steps.
   */
  public X509PolicyConstraints generateX509PolicyConstraints()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[POLICY_CONSTRAINTS]) {
      return fPolicyConstraints;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.36");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.36");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fPolicyConstraints = new X509PolicyConstraints(value, decoder, isRule);
    }

    fIsGenerated[POLICY_CONSTRAINTS] = true;
    return fPolicyConstraints;
  }

  /**
   * Decodes the extended key usage extension into slot 11. Its throws clause omits
   * X509DecodingException, like the other generators that declare only ASN1DecodingException.
   */
  public X509ExtKeyUsage generateX509ExtKeyUsage()
    throws ASN1DecodingException {

    if (fIsGenerated[EXT_KEY_USAGE]) {
      return fExtKeyUsage;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.37");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.37");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fExtKeyUsage = new X509ExtKeyUsage(value, decoder, isRule);
    }

    fIsGenerated[EXT_KEY_USAGE] = true;
    return fExtKeyUsage;
  }

  /**
   * Decodes the CRL distribution points extension into slot 12. The result is cached whether the
   * extension is present or absent.
   */
  public X509CRLDistributionPoints generateX509CRLDistributionPoints()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[CRL_DISTRIBUTION_POINTS]) {
      return fCRLDistributionPoints;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.31");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.31");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fCRLDistributionPoints = new X509CRLDistributionPoints(value, decoder, isRule);
    }

    fIsGenerated[CRL_DISTRIBUTION_POINTS] = true;
    return fCRLDistributionPoints;
  }

  /**
   * Decodes the inhibit-any-policy extension into slot 13, declaring only ASN1DecodingException.
   */
  public X509InhibitAnyPolicy generateX509InhibitAnyPolicy()
    throws ASN1DecodingException {

    if (fIsGenerated[INHIBIT_ANY_POLICY]) {
      return fInhibitAnyPolicy;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.54");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.54");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fInhibitAnyPolicy = new X509InhibitAnyPolicy(value, decoder, isRule);
    }

    fIsGenerated[INHIBIT_ANY_POLICY] = true;
    return fInhibitAnyPolicy;
  }

  /**
   * Decodes the freshest CRL extension into slot 14 with the same fetch, flag and construct order
   * as the other generators.
   */
  public X509FreshestCRL generateX509FreshestCRL()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[FRESHEST_CRL]) {
      return fFreshestCRL;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "2.5.29.46");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "2.5.29.46");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fFreshestCRL = new X509FreshestCRL(value, decoder, isRule);
    }

    fIsGenerated[FRESHEST_CRL] = true;
    return fFreshestCRL;
  }

  /**
   * Decodes the authority information access extension into slot 15. Its OID lies under the PKIX
   * arc 1.3.6.1.5.5.7.1 rather than the 2.5.29 arc used by the other generators, but the decoding
   * path is identical.
   */
  public PKIXAuthorityInfoAccess generatePKIXAuthorityInfoAccess()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[AUTHORITY_INFO_ACCESS]) {
      return fAuthorityInfoAccess;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "1.3.6.1.5.5.7.1.1");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "1.3.6.1.5.5.7.1.1");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      // The PKIX extension classes take the same bytes, decoder and flag arguments as the X509
      // ones, so both kinds go through the same pattern.
      fAuthorityInfoAccess = new PKIXAuthorityInfoAccess(value, decoder, isRule);
    }

    fIsGenerated[AUTHORITY_INFO_ACCESS] = true;
    return fAuthorityInfoAccess;
  }

  /**
   * Decodes the subject information access extension into slot 16, the last slot. This is why
   * fIsGenerated needs exactly 17 entries.
   */
  public PKIXSubjectInfoAccess generatePKIXSubjectInfoAccess()
    throws ASN1DecodingException, X509DecodingException {

    if (fIsGenerated[SUBJECT_INFO_ACCESS]) {
      return fSubjectInfoAccess;
    }

    byte[] value = null;

    try {
      value = getExtensionValue(fCertificate, "1.3.6.1.5.5.7.1.11");
    } catch (NullPointerException npe) {
      throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_VALUE);
    }

    if (null != value) {

      boolean isRule = false;
      try {
        isRule = isRulesOfExtensibility(fCertificate, "1.3.6.1.5.5.7.1.11");
      } catch (NullPointerException npe) {
        throw new ASN1DecodingException(INTERNAL_ERROR_MESSAGE_RULE);
      }

      ASN1DERDecoder decoder = new ASN1DERDecoder();
      fSubjectInfoAccess = new PKIXSubjectInfoAccess(value, decoder, isRule);
    }

    // Marks the final slot. Once every generator has completed, no later call reads the
    // certificate again.
    fIsGenerated[SUBJECT_INFO_ACCESS] = true;
    return fSubjectInfoAccess;
  }

}
