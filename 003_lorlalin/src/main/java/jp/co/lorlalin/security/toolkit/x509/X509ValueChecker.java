/*
 * Checks decoded X.509 certificate and CRL structures against value rules and throws
 * X509ValueCheckException at the first rule broken. checkTBSCertificate and checkTBSCertList are
 * the entry points. Each first checks how version, extensions and names relate to each other, then
 * checks every distinguished name's attribute string types and lengths, then checks date order.
 * The extension checks compare the critical and non-critical OID lists of an X509Extensions
 * against the fixed OID tables below. The two CRL paths, from a TBSCertList or from loose fields
 * plus a HashMap of entries, feed one shared routine, and a mode flag tells it which entry class
 * to cast to.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BMPString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1IA5String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1PrintableString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1TeletexString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UTF8String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UniversalString;
import jp.co.lorlalin.security.toolkit.jca.provider.X509CRLEntryImpl;

public class X509ValueChecker {
    /**
     * Attribute type OIDs that checkDN dispatches on; an attribute whose OID is not listed here is
     * skipped and never checked.
     */
    private final static String DN_OID_COUNTRY_NAME                 = "2.5.4.6";
    private final static String DN_OID_ORGANIZATION_NAME            = "2.5.4.10";
    private final static String DN_OID_ORGANIZATIONAL_UNIT_NAME     = "2.5.4.11";
    private final static String DN_OID_DN_QUALIFIER                 = "2.5.4.46";
    private final static String DN_OID_STATE_OR_PROVINCE_NAME       = "2.5.4.8";
    private final static String DN_OID_COMMON_NAME                  = "2.5.4.3";
    private final static String DN_OID_SERIAL_NUMBER                = "2.5.4.5";
    private final static String DN_OID_DOMAIN_COMPONENT             = "0.9.2342.19200300.100.1.25";
    private final static String DN_OID_LOCALITY_NAME                = "2.5.4.7";
    private final static String DN_OID_TITLE                        = "2.5.4.12";
    private final static String DN_OID_SURNAME                      = "2.5.4.4";
    private final static String DN_OID_GIVENNAME                    = "2.5.4.42";
    private final static String DN_OID_INITIALS                     = "2.5.4.43";
    private final static String DN_OID_PSEUDONYM                    = "2.5.4.65";
    private final static String DN_OID_GENERATION_QUALIFIER         = "2.5.4.44";
    private final static String DN_OID_PKCS9_EMAIL_ADDRESS          = "1.2.840.113549.1.9.1";
    
    /**
     * Alternative-name extension OIDs; checkName requires the matching one to be critical when the
     * issuer or subject name is empty.
     */
    private final static String OID_EXT_ISSUER_ALTNAME  = "2.5.29.18";
    private final static String OID_EXT_SUBJECT_ALTNAME = "2.5.29.17";

    
    
    /**
     * Empty, so the loop in checkCritialCertExtensions never finds a match and that method returns
     * true whenever it runs.
     */
    private final static String[] fCertCriticalOID = new String[] {
    };
    
    /**
     * OIDs that are rejected if they appear in a certificate's critical extension list.
     */
    private final static String[] fCertNonCriticalOID = new String[] {
        "2.5.29.35",                                        // AuthorityKeyIdentifier
        "2.5.29.14"                                         // SubjectKeyIdentifier
    };
    
    /**
     * OIDs that are rejected if they appear in a CRL's non-critical extension list.
     */
    private final static String[] fCrlCriticalOID = new String[] {
        "2.5.29.27",                                        // DeltaCRLIndicator
        "2.5.29.28"                                         // IssuingDistributionPoint
    };
    
    /**
     * OIDs that are rejected if they appear in a CRL's critical extension list, but only for CRL
     * version 2.
     */
    private final static String[] fCrlNonCriticalOID = new String[] {
        "2.5.29.35",                                        // AuthorityKeyIdentifier
        "2.5.29.20"                                         // CRLNumber
    };
    
    /**
     * OIDs that are rejected if they appear in a CRL entry's non-critical extension list.
     */
    private final static String[] fEntryCriticalOID = new String[] {
        "2.5.29.29"                                         // CertificateIssuer
    };
    
    /**
     * OIDs that are rejected if they appear in a CRL entry's critical extension list, but only for
     * CRL version 2.
     */
    private final static String[] fEntryNonCriticalOID = new String[] {
        "2.5.29.21",                                        // ReasonCode
        "2.5.29.23",                                        // HoldInstructionCode
        "2.5.29.24"                                         // InvalidityDate
    };
    
    /**
     * Mode values for checkRelationOfTBSCertListElementsCommon: they say whether the iterator
     * yields X509RevokedCertificate or X509CRLEntryImpl objects, which need different getters for
     * their extensions.
     */
    private final static int MODE_CRTBSCLE_X509REVOKEDCERTIFICATE   = 1;
    private final static int MODE_CRTBSCLE_X509CRLENTRY             = 2;
    
    
    
    /**
     * Runs the structural checks first, so a bad version and extension combination is reported
     * before any name or date problem; issuer and subject are checked by the same checkDN rules.
     */
    public static void checkTBSCertificate(X509TBSCertificate inTBSCert)
    throws X509ValueCheckException {
        if (inTBSCert == null) {
            throw new NullPointerException("Null TBScertificate");
        }
        // Check the relation of TBScertificate elements.
        checkRelationOfTBSCertificateElements(inTBSCert);
        // Check the issuer name.
        checkDN(inTBSCert.getIssuer());
        // Check the validity.
        checkValidity(inTBSCert.getValidity());
        // Check the subject name.
        checkDN(inTBSCert.getSubject());
    }
    
    
    /**
     * Checks only the issuer name and the update times beyond the structural checks; revoked
     * entries are checked only for their extensions, not their names or dates.
     */
    public static void checkTBSCertList(X509TBSCertList inTBSCertList) 
    throws X509ValueCheckException {
        if (inTBSCertList == null)
            throw new NullPointerException("Null TBSCertList");
     // Check the relation of TBSCertList elements.             
        checkRelationOfTBSCertListElements(inTBSCertList);
     // Check the issuer name.
        checkDN(inTBSCertList.getIssuer());
     // Check the time of thisupdate and nextupdate.
        checkIssueTime(inTBSCertList.getThisUpdate(), inTBSCertList.getNextUpdate());
    }
    
    
    public static void checkRelationOfTBSCertificateElements(X509TBSCertificate inTBSCert)
    throws X509ValueCheckException {
        // A null check of TBSCert
        if (inTBSCert == null) {
            throw new NullPointerException("Null TBSCertificate");
        }

        // The version is compared as returned by the certificate: value 1 forbids unique IDs, and
        // values 1 and 2 forbid any extensions.
        int version = inTBSCert.getVersion();
        if (version == 1) {
            boolean[] issuerID = inTBSCert.getIssuerUniqueID();
            if (issuerID != null) {
                throw new X509ValueCheckException("When a version is " + version + "," +
                                                  " The issuerUniqueID must not exist");
            }
            boolean[] subjectID = inTBSCert.getSubjectUniqueID();
            if (subjectID != null) {
                throw new X509ValueCheckException("When a version is " + version + "," +
                                                  " The subjectUniqueID must not exist");
            }
        }
            
        X509Extensions ext = inTBSCert.getExtensions();
        //Check the extensions of version 3 ony
        if ((version == 1 ||
             version == 2) &&
            ext != null) {
            throw new X509ValueCheckException("When a version is " + version + "," +
                                              " The extensions must not exist");
        }
        // checkName passes when the issuer name is non-empty; when it is empty, the certificate
        // must carry extensions whose critical list holds the issuerAltName OID, or this throws.
        X501Name inSubject = inTBSCert.getIssuer();
        boolean result = checkName(inSubject,ext,OID_EXT_ISSUER_ALTNAME);
        if (!result) {
            throw new X509ValueCheckException("When issuer does not exist, "
                    + "Critical issuerAltName extension must exist");
        }
        X501Name inIssuer = inTBSCert.getSubject();
        result = checkName(inIssuer,ext,OID_EXT_SUBJECT_ALTNAME);
        if (!result) {
            throw new X509ValueCheckException("When subject does not exist, "
                    + "Critical subjectAltName extension must exist");
        }
        // With no extensions there is nothing to classify; the name checks above have already
        // handled any empty name.
        if (ext != null) {
            result = checkCritialCertExtensions(ext);
            if (!result) {
                throw new X509ValueCheckException("The CRITICAL field in extensions is registered"
                                                  + " as the NON-CRITICAL field");
            }
            result = checkNonCritialCertExtensions(ext);
            if (!result) {
                throw new X509ValueCheckException("The NON-CRITICAL field in extensions is registered"
                                                  + " as the CRITICAL field");
            }
        }
    }
    
    
    /**
     * A notBefore equal to notAfter passes, because only a strictly positive compareTo result
     * throws.
     */
    public static void checkValidity(X509Validity inValidity) throws X509ValueCheckException {

        if (inValidity == null) {
            throw new NullPointerException("Null Validity");
        }
        Date afterDate = inValidity.getNotAfterDate();
        Date beforeDate = inValidity.getNotBeforeDate();
        if (beforeDate.compareTo(afterDate) > 0) {
            throw new X509ValueCheckException("The notAfter must be a date after beforeDate");
        }
    }
    
    
    public static void checkRelationOfTBSCertListElements(X509TBSCertList inTBSCertList)
    throws X509ValueCheckException {
        // A null check of TBSCertList
        if (inTBSCertList == null)
            throw new NullPointerException("Null TBSCertList");
        // Get parameters.
        int version         = inTBSCertList.getVersion().getVersion();
        X509Extensions crlExt        = inTBSCertList.getCrlExtensions();
        X509RevokedCertificates revokeds     = inTBSCertList.getRevokedCertificates();
        int nRevokedCertsSize               = 0;
        Iterator oItRevokedCerts              = null;
        // A missing revoked list leaves size 0, so the shared loop never touches the null
        // iterator.
        if (revokeds != null) {
            nRevokedCertsSize   = revokeds.size();
            oItRevokedCerts     = revokeds.getElements().iterator();
        }
        X501Name inIssuer = inTBSCertList.getIssuer();
        // Check the relation of TBSCertList elements.
        checkRelationOfTBSCertListElementsCommon(version,
                                                 crlExt,
                                                 inIssuer,
                                                 oItRevokedCerts,
                                                 nRevokedCertsSize,
                                                 MODE_CRTBSCLE_X509REVOKEDCERTIFICATE);
    }       
    
    
    /**
     * For callers that hold the CRL fields separately; each value in revokedCerts must be an
     * X509CRLEntryImpl, or the cast in the shared loop throws ClassCastException.
     */
    public static void checkRelationOfTBSCertListElements(int version,
                                                           X509Extensions crlExt,
                                                           X501Name issuer,
                                                           HashMap revokedCerts)
    throws X509ValueCheckException {
        // A null check of issuer
        if (issuer == null)
            throw new NullPointerException("Null TBSCertList.issuer");
        // Get parameters.
        int nRevokedCertsSize = 0;
        Iterator oItRevokedCerts = null;
        if (revokedCerts != null) {
            nRevokedCertsSize   = revokedCerts.size();
            oItRevokedCerts     = revokedCerts.values().iterator();
        }
        // Check the relation of TBSCertList elements.
        checkRelationOfTBSCertListElementsCommon(version,
                                                 crlExt,
                                                 issuer,
                                                 oItRevokedCerts,
                                                 nRevokedCertsSize,
                                                 MODE_CRTBSCLE_X509CRLENTRY);
    }       
    
    
    /**
     * Applies the same extension rules to the CRL itself and then to each of its entries, and
     * checks the issuer name last. The iterator must yield exactly nRevokedCertsSize elements of
     * the class that nMode names.
     */
    private static void checkRelationOfTBSCertListElementsCommon(int version,
                                                         X509Extensions crlExt,
                                                         X501Name inIssuer,
                                                         Iterator oItRevokedCerts,
                                                         int nRevokedCertsSize,
                                                         int nMode)
    throws X509ValueCheckException {
     // Check the Critial Extension
        if ((version != 2) &&
            (crlExt != null)) {
            Vector criticalCrlExt = crlExt.getCriticalExtension();
            if (criticalCrlExt != null)
            throw new X509ValueCheckException("When a version is " + version + "," +
                                              " Critical crlExtensions must not exist");
        }
        // Check the NonCritial Extension
        else if ((version == 2) &&
                 (crlExt     != null)) {
            boolean result = checkNonCritialCrlExtensions(crlExt);
            if (!result) {
                throw new X509ValueCheckException("The NON-CRITICAL field in crlExtensions is registered"
                                                  + " as the CRITICAL field");
            }
        }
        // Check the Extension
        if (crlExt != null) {
            boolean result = checkCritialCrlExtensions(crlExt);
            if (!result) {
                throw new X509ValueCheckException("The CRITICAL field in crlExtensions is registered"
                                                  + " as the NON-CRITICAL field");
            }
        }
        
        // Advances the iterator once per counted element, so a size larger than the collection
        // would make next() throw.
        for (int i = 0; i < nRevokedCertsSize; i++) {
            X509Extensions entryExt = null;
            if (nMode == MODE_CRTBSCLE_X509REVOKEDCERTIFICATE) {
                X509RevokedCertificate rc = (X509RevokedCertificate)oItRevokedCerts.next();
                entryExt                  = rc.getExtensions();
            } 
            else if (nMode == MODE_CRTBSCLE_X509CRLENTRY) {
                X509CRLEntryImpl rc = (X509CRLEntryImpl)oItRevokedCerts.next();
                entryExt            = rc.getCrlEntryExtensions();
            } 
            // Check the Critial Entry Extension
            if ((version != 2) &&
                (entryExt != null)) {
                Vector criticalEntryExt = entryExt.getCriticalExtension();
                if (criticalEntryExt != null) {
                    throw new X509ValueCheckException("When a version is " + version + "," +
                                                      " Critical crlEntryExtensions must not exist");
                }
            }
            // Check the NonCritical Entry Extension
            else if ((version == 2) &&
                     (entryExt     != null)) {
                boolean result = checkNonCritialCrlEntryExtensions(entryExt);
                if (!result) {
                    throw new X509ValueCheckException("The NON-CRITICAL field in crlEntryExtensions is registered"
                                                      + " as the CRITICAL field");
                }
            }
            // Check the CriticalEntryExtension
            if (entryExt != null) {
                boolean result = checkCriticalCrlEntryExtensions(entryExt);
                if (result == false) {
                    throw new X509ValueCheckException("The CRITICAL field in crlEntryExtensions is registered"
                                                      + " as the NON-CRITICAL field");
                }
            }
        }    // for
        // Uses the CRL-level extensions, so an empty issuer name needs a critical issuerAltName
        // among crlExtensions; entry extensions do not count.
        boolean result = checkName(inIssuer, crlExt, OID_EXT_ISSUER_ALTNAME);
        if (!result) {
            throw new X509ValueCheckException("When issuer does not exist, "
                    + "Critical issuerAltName extension must exist");
        }
    }
    
    
    /**
     * thisUpdate is required and nextUpdate is optional.
     */
    public static void checkIssueTime(X509Time inThisUpdate, X509Time inNextUpdate) 
    throws X509ValueCheckException {

        if (inThisUpdate == null) {
            throw new NullPointerException("Null the thisUpdate");
        }
        // Only check the thisUpdate. because nextUpdate is optional field.
        if (inNextUpdate == null)   return;
        Date thisDate = inThisUpdate.getDate();
        Date nextDate = inNextUpdate.getDate();
        // Equal dates throw because of >=. For example, thisUpdate equal to nextUpdate gives
        // compareTo 0 and is rejected; in checkValidity equal dates pass.
        if (thisDate.compareTo(nextDate) >= 0) {
            throw new X509ValueCheckException("The nextUpdate must be a date after the thisUpdate");
        }
    }
    
    
    /**
     * Walks every attribute of every RDN. For each known OID it checks the allowed string tag,
     * then it checks the character count against a limit; the first failure throws.
     */
    public static void checkDN(X501Name inName) throws X509ValueCheckException {
    
        if (inName == null) 
            throw new NullPointerException("Null name");

        X501RDNSequence rdn = inName.getRDNSequence();
        for (int i = 0; i < rdn.size(); i++) {
            X501RelativeDistinguishedName rdName = rdn.getRelativeDistinguishedName(i);
            for (int j = 0; j < rdName.size(); j++) {
                X501AttributeTypeAndValue typeValue = rdName.getAttributeTypeAndValue(j);
                String oid = typeValue.getAttributeType().getOIDString();
                X501AttributeValue value = typeValue.getAttributeValue();
                             
                // len stays -1 for DN Qualifier and Domain Component, so those get no length
                // check.
                String type = "";
                int len = -1;
                if (oid.equals(DN_OID_COUNTRY_NAME)) {
                    type = "CountryName";
                    if (checkPrintableString(value) == false) {
                        throw new X509ValueCheckException(type+ " attributeValue is other than"
                                                          + " Printable String type");
                    }
                    // A CountryName of "ABC" passes the tag check, but its 3 characters exceed 2,
                    // so the length check throws.
                    len = 2;
                } 
                else if (oid.equals(DN_OID_ORGANIZATION_NAME)) {
                    type = "Organization Name";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                }
                else if (oid.equals(DN_OID_ORGANIZATIONAL_UNIT_NAME)) {
                    type = "Organizational Unit Name";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                }
                    
                else if (oid.equals(DN_OID_DN_QUALIFIER)) {
                    type = "DN Qualifier";
                    if (checkPrintableString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " Printable String type");
                    }
                }    
                else if (oid.equals(DN_OID_STATE_OR_PROVINCE_NAME)) {
                    type = "State Or Province Name";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 128;
                }
                else if (oid.equals(DN_OID_COMMON_NAME)) {
                    type = "Common Name";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                } 
                else if (oid.equals(DN_OID_SERIAL_NUMBER)) {
                    type = "Serial Number";
                    if (checkPrintableString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " Printable String type");
                    }
                    len = 64;
                } 
                else if (oid.equals(DN_OID_DOMAIN_COMPONENT)) {
                    type = "RFC 2247 Domain Component";
                    if (checkIA5String(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " IA5String type");
                    }
                } 
                else if (oid.equals(DN_OID_LOCALITY_NAME)) {
                    type = "Locality Name";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 128;
                } 
                else if (oid.equals(DN_OID_TITLE)) {
                    type = "Title";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                } 
                else if (oid.equals(DN_OID_SURNAME)) {
                    type = "Surname";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                }
                else if (oid.equals(DN_OID_GIVENNAME)) {
                    type = "Given Name";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                } 
                else if (oid.equals(DN_OID_INITIALS)) {
                    type = "Initials";
                    if (checkDirectoryString(value) == false)  {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                }
                else if (oid.equals(DN_OID_PSEUDONYM)) {
                    type = "Pseudonym";
                    if (checkDirectoryString(value) == false) {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 128;
                } 
                else if (oid.equals(DN_OID_GENERATION_QUALIFIER)) {
                    type = "Generation Qualifier";
                    if (checkDirectoryString(value) == false)  {
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " DirectoryString type");
                    }
                    len = 64;
                } 
                else if (oid.equals(DN_OID_PKCS9_EMAIL_ADDRESS)) {
                    type = "PKCS #9 Email Address";
                    if (checkIA5String(value) == false){
                        throw new X509ValueCheckException(type + " attributeValue is other than"
                                                          + " other than IA5String type");
                    }
                    // Rejects an empty email value before the length check, which would otherwise
                    // pass it because 0 is within the limit.
                    if (value.getLength() == 0)
                        throw new X509ValueCheckException(type + " is the null character");
                    len = 256;
                } 
                else               
                    continue;
                    
                // This is reached only for a listed OID, because unknown OIDs leave through
                // continue above.
                if ((len > 0) && !checkStringLength(value, len)) {
                    throw new X509ValueCheckException(type + " attributeValue size is over");
                }
            } // for j
        } // for i
    }
    
    
    
    
    
    /**
     * Accepts the five string tags that a DirectoryString may use, as the comment lists; any other
     * tag gives false.
     */
    private static boolean checkDirectoryString(X501AttributeValue inAttrValue) {
        // TeletexString, PrintableString, UniversalString, UTF8String, BMPString
        if (!inAttrValue.equalTagNumber(20) &&
            !inAttrValue.equalTagNumber(19) &&
            !inAttrValue.equalTagNumber(28) &&
            !inAttrValue.equalTagNumber(12) && 
            !inAttrValue.equalTagNumber(30))
            return false;
        else
            return true;
    }
    
    
    private static boolean checkIA5String(X501AttributeValue inAttrValue) {
        // IA5String
        if(!inAttrValue.equalTagNumber(22))
            return false;
        else
            return true;
    }
    
    
    private static boolean checkPrintableString(X501AttributeValue inAttrValue) {
        // PrintableString
        if(!inAttrValue.equalTagNumber(19))
            return false;
        else
            return true;
    }
    
    
    /**
     * Decodes the value into the ASN1String subclass that matches its tag and compares the number
     * of characters, not bytes, with inLength; equal to the limit passes. Decoding errors and
     * unsupported encodings are turned into X509ValueCheckException.
     */
    private static boolean checkStringLength(X501AttributeValue inAttrValue, int inLength) 
    throws X509ValueCheckException {
        try {
            ASN1BERDecoder decoder = new ASN1BERDecoder();
            ASN1String str = null;
            if (inAttrValue.equalTagNumber(20))          // TeletexString
                str = new ASN1TeletexString(inAttrValue, decoder);
            else if (inAttrValue.equalTagNumber(19))     // PrintableString
                str = new ASN1PrintableString(inAttrValue, decoder);
            else if (inAttrValue.equalTagNumber(28))     // UniversalString
                str = new ASN1UniversalString(inAttrValue, decoder);
            else if (inAttrValue.equalTagNumber(12))     // UTF8String
                str = new ASN1UTF8String(inAttrValue, decoder);
            else if (inAttrValue.equalTagNumber(30))     // BMPString
                str = new ASN1BMPString(inAttrValue, decoder);
            else if (inAttrValue.equalTagNumber(22))     // IA5String
                str = new ASN1IA5String(inAttrValue, decoder);
            else
                throw new X509ValueCheckException("Illegal attributeValue tag number");
            try {
                if (str.getNumberOfCharacters() > inLength)
                    return false;
                else
                    return true;
            } 
            catch(UnsupportedEncodingException ex) {
                throw new X509ValueCheckException("String type is unsupported");
            }
        } 
        catch (ASN1DecodingException ex) {
            throw new X509ValueCheckException("The attributeValue decode error");
        }
    }
    
    
    /**
     * Returns false if any OID that must be critical appears in the non-critical list; a null list
     * means nothing is misplaced. The five methods that follow use the same pattern with their own
     * table and list.
     */
    private static boolean checkCritialCertExtensions(X509Extensions inExt) {
        
        Vector vec = inExt.getNonCriticalExtension();
        if (vec == null) { return true; }

        for (int i = 0; i < fCertCriticalOID.length; i++) {
            if (vec.contains(fCertCriticalOID[i])) {
                return false;
            }
        }
        return true;
    }
    
    
    private static boolean checkCritialCrlExtensions(X509Extensions inExt) {
        
        Vector vec = inExt.getNonCriticalExtension();
        if (vec == null) { return true; }
        
        for (int i = 0; i < fCrlCriticalOID.length; i++) {
            if (vec.contains(fCrlCriticalOID[i])) {
                return false;
            }
        }
        return true;
    }
    
    
    private static boolean checkCriticalCrlEntryExtensions(X509Extensions inExt) {
        
        Vector vec = inExt.getNonCriticalExtension();
        if (vec == null) {return true;}
        
        for (int i = 0; i < fEntryCriticalOID.length; i++) {
            if (vec.contains(fEntryCriticalOID[i])) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * The reverse direction: returns false if any OID that must be non-critical appears in the
     * critical list.
     */
    private static boolean checkNonCritialCertExtensions(X509Extensions inExt) {
        
        Vector vec = inExt.getCriticalExtension();
        if (vec == null) {return true;}
        
        for (int i = 0; i < fCertNonCriticalOID.length; i++) {
            if (vec.contains(fCertNonCriticalOID[i])) {
                return false;
            }
        }
        return true;
    }
    
    
    private static boolean checkNonCritialCrlExtensions(X509Extensions inExt) {
        
        Vector vec = inExt.getCriticalExtension();
        if (vec == null) {return true;}
        
        for (int i = 0; i < fCrlNonCriticalOID.length; i++) {
            if (vec.contains(fCrlNonCriticalOID[i])) {
                return false;
            }
        }
        return true;
    }
    
    
    private static boolean checkNonCritialCrlEntryExtensions(X509Extensions inExt) {
        
        Vector vec = inExt.getCriticalExtension();
        if (vec == null) {return true;}
        
        for (int i = 0; i < fEntryNonCriticalOID.length; i++) {
            if (vec.contains(fEntryNonCriticalOID[i])) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Returns false only when the name's string form is empty and inExtOID is missing from a
     * critical extension list, or there are no extensions or no critical list. A non-empty name
     * always passes whatever the extensions hold.
     */
    private static boolean checkName(X501Name inName, X509Extensions inExt,String inExtOID) {
        if (inName.getName().length() == 0) {
            if (inExt == null) {
                return false;
            }
            Vector vec = inExt.getCriticalExtension();
            if (vec == null) {
                return false;
            }
            if (!vec.contains(inExtOID)) {
                return false;
            }
        }
        return true;
    }

}
