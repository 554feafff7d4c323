/*
 * Parses an encoded X.509 certificate revocation list held entirely in memory and exposes it
 * through the java.security.cert.X509CRL API. The constructor reads the whole stream into a byte
 * array via buffer and keeps those bytes for getEncoded. It then walks the outer three-element
 * sequence: decodeTBSCertListOfX509CertificateList fills the version, issuer, dates, revoked-entry
 * map and extensions, then the signature algorithm and signature bits are decoded and the
 * cross-field rules checked. Only after decoding succeeds are the issuer principals and the
 * OID-to-DER extension table built, since both read fields set during decoding. Public getters
 * read these fields and return copies of arrays and dates, and verify checks the stored
 * TBSCertList bytes against the stored signature bits. Only the string form and the Signature used
 * by verify(PublicKey) are built later, on first use, and then cached.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509CRLNumber;
import jp.co.lorlalin.security.toolkit.x509.X509DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509DeltaCRLIndicator;
import jp.co.lorlalin.security.toolkit.x509.X509Extension;
import jp.co.lorlalin.security.toolkit.x509.X509Extensions;
import jp.co.lorlalin.security.toolkit.x509.X509IssuerAltName;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509Time;
import jp.co.lorlalin.security.toolkit.x509.X509UnknownElementException;
import jp.co.lorlalin.security.toolkit.x509.X509Util;
import jp.co.lorlalin.security.toolkit.x509.X509ValueCheckException;
import jp.co.lorlalin.security.toolkit.x509.X509ValueChecker;
import jp.co.lorlalin.security.toolkit.x509.X509Version;

/**
 * The X509CRLImpl class provides implementation for the java.security.cert.X509CRL class.<br>
 * <br>
 * The following items are verified when the instance of X509CRLImpl 
 * is generated.<br>
 * Version<br>
 * Signature and Signature Algorithm<br>
 * Extensions<br>
 * nextUpdate<br>
 * 
 * <br><br>
 * Actual implementation of this class is what ASN.1 detailed in
 * RFC3280 specifies.<br>
 * <br> 
 * CertificateList ::= SEQUENCE {<br>
 * 　@　tbsCertList TBSCertList,<br>
 * 　@　signatureAlgorithm AlgorithmIdentifier,<br>
 * 　@　signatureValue BIT STRING }<br>
 * <br>
 * TBSCertList ::= SEQUENCE {<br>
 * 　@　version Version OPTIONAL, <br>
 * 　@　signature AlgorithmIdentifier,<br>
 * 　@　issuer Name,<br>
 * 　@　thisUpdate Time,<br>
 * 　@　nextUpdate Time OPTIONAL,<br>
 * 　@　revokedCertificates SEQUENCE OF SEQUENCE {<br>
 * 　@　@　userCertificate CertificateSerialNumber,<br>
 * 　@　@　revocationDate Time,<br>
 * 　@　@　crlEntryExtensions Extensions OPTIONAL<br>
 * 　@　@　@　-- if present, must be v2 }<br>
 * 　@　@　OPTIONAL,<br>
 * 　@　crlExtensions [0] EXPLICIT Extensions OPTIONAL<br>
 * 　@　@　-- if present, must be v2 }<br>
 * <br>
 * Attention: The class handles all of the encoded CRL in the memory. 
 * When considering the speed of the application, 
 * the use of the class may be avoided in case the size of CRL is large.<br>
 * 
 */
public class X509CRLImpl extends X509CRL {
	
	/**
	 * Delta CRL Indicator ("2.5.29.27") 
	 * A supported critical extension.
	 */
	private static final String OID_DELTA_CRL_INDICATOR = "2.5.29.27";
	
	/**
	 * Issuing Distribution Point ("2.5.29.28") 
	 * A supported critical extension.
	 */
	private static final String OID_ISSUING_DISTRIBUTION_POINT = "2.5.29.28";
	
   /**
	 * OID of 2.5.29.35
	 */
	private static final String OID_AUTHORITY_KEY_ID = "2.5.29.35";
	
	/**
	 * OID of 2.5.29.18
	 */
	private static final String OID_ISSUER_ALTNAME = "2.5.29.18";
	
	/**
	 * OID of 2.5.29.20
	 */
	private static final String OID_CRL_NUMBER = "2.5.29.20";
	
	/**
	 * Freshest CRL ("2.5.29.46") 
	 */
	private static final String OID_FRESHEST_CRL = "2.5.29.46";
	
	/**
	 * OID of 2.5.29.29
	 */
	private static final String OID_CERT_ISSUER = "2.5.29.29";
    
	/**
	 * OID of 2.5.29.31
	 */
	private static final String OID_CRL_DIS_POINTS = "2.5.29.31";
	
    /**
     * Signature OID of MD5WithRSA.
     */
    private static final String SIGALG_OID_MD5RSA = "1.2.840.113549.1.1.4";
    
    /**
     * Signature alogorithm name of MD5WithRSA.
     */
    private static final String SIGALG_NAME_MD5RSA = "MD5withRSA";
    
    /**
     * Signature OID of SHA1WithRSA
     */
    private static final String SIGALG_OID_SHA1RSA = "1.2.840.113549.1.1.5";
    
    /**
     * Signature alogorithm name of SHA1WithRSA.
     */
    private static final String SIGALG_NAME_SHA1RSA = "SHA1withRSA";

   	/**
   	 * Messages for the exceptions thrown here. ERRMSG_NUMBER_OF_ELEMENTS covers both the outer
   	 * three-element check and the 3-to-7 range of TBSCertList, and ERRMSG_DATE is raised by
   	 * checkDate.
   	 */
   	private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";
    private static final String ERRMSG_SIGNATURE_ERROR = "Signature error";
    private static final String ERRMSG_VERSION = "Illegal version";
    private static final String ERRMSG_EXTENSIONS		= "Illegal Extensions";
    private static final String	ERRMSG_TAG_NUMBER		= "Illegal Tag Number";
    private static final String	ERRMSG_DATA				= "Unnecessary data is attached";
    private static final String ERRMSG_DATE				= "nextUpdate is before thisDate";
	private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";
    private static final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";

    /**
     * The whole encoded CRL exactly as buffer returned it, set before parsing starts. getEncoded
     * hands out copies of it, so callers get the input bytes rather than a re-encoding of the
     * parsed fields.
     */
    private byte[] fCertListDERCache = null;
	
	/**
	 * exensionValueDER.
	 */
	private Hashtable fExtesionDERValue = null;
	
	/**
	 * DN in X.500Principal object.
	 */
	private X500Principal fIssuerX500PrincipalCache = null;
	
	/**
	 * DN in X500PrincipalEX object.
	 */
	private X500PrincipalEx fIssuerX500PrincipalExCache = null;
	
	/**
	 * Cache of the parameter of the signature algorithm in binary format.
	 */
	private byte[] fSigAlgParamsDERCache = null;

	/**
	 * Cache for toString.
	 */
	private String fToStringCache = null;

	/**
	 * Cache of Signature object used by verify(PublicKey).
	 */
	private Signature fSignatureCache = null;

	/**
	* CRL entry cache.
	*/
	private HashMap fCRLEntriesCache = null;
		
	/**
	 * CertList of binary format.
	 */
	private byte[] fTBSCertList = null;

	/**
	 * OID of Signature Algorithm.
	 */
	private String fSignatureAlgorithmOID = null;

	/**
	 * Signature field
	 */
	private byte[] fSignatureValueBytes = null;


	/**
	 * Version of CRL.
	 */
	private int fVersion = 1;

	/**
	 * OID of signature(signature algorithm).
	 */
	private String fSignatureOID = null;

	/**
	 * Issuer name.
	 */
	private X501Name fIssuer = null;

	/**
	 * This update.
	 */
	private Date fThisUpdate = null;

	/**
	 * Next update.
	 */
	private Date fNextUpdate = null;

	/**
	 * CRL Extensions.
	 */
	private X509Extensions fCrlExtensions = null;


    /**
     * Creates an instance of the X509CRLImpl class
     * based on the ASN1(DER) coded CRL data.
     * @param    inStream        Input stream of the CRL coded in ASN1.
     * @exception CRLException An exception occurs during parsing.
     */
	public X509CRLImpl(InputStream inStream) throws CRLException {

        // A null stream is rejected with IllegalArgumentException rather than CRLException, so it
        // is not caught by the catch blocks below.
        if (inStream == null) throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);

		try {
			// BER decoding
			byte[] buf = buffer(inStream);
			// The raw bytes are stored first and then parsed with a BER decoder. The same decoder
			// object is passed down to every nested decode step.
			fCertListDERCache = buf;
            ASN1BERDecoder berDec = new ASN1BERDecoder();
            ASN1Sequence seq = new ASN1Sequence(buf, berDec);
            // Fills every parsed field. The two create calls after the try block read fIssuer and
            // fCrlExtensions, so they must stay after this call.
            decodeX509CertificateList(seq, berDec);
		
		} catch (IOException e){
			// I/O and ASN.1 failures are both rethrown as CRLException with the original exception
			// attached as the cause.
			CRLException ee;
			ee = new CRLException(e.getMessage());
			ee.initCause(e);
			throw ee;
		} catch (ASN1DecodingException e){
			CRLException ee;
			ee = new CRLException(e.getMessage());
			ee.initCause(e);
			throw ee;
		}
		// Issuer cache creation.
		createIssuerX500Principal();
		
		// Creation of Extension DER information.
		createExtensionValue();

	}
	

    /**
     * Gets the DER-encoded CRL data. 
     * @return CRL data coded in ASN1.
     * @exception CRLException Exception occurs during encoding.
     */
	public byte[] getEncoded() throws CRLException {
		// Returns a fresh copy each time, so changes to the returned array never reach
		// fCertListDERCache.
		return ASN1Util.arraycopy(fCertListDERCache);
	}
	
	/**
	 * Verifies that this CRL was signed using the private key that corresponds to the
	 * given public key.
	 * @param  inKey  The public key used to verify the signature on this CRL.
	 * @param  inSigProvider The name of the signature provider.
	 * @exception CRLException  Fault is not specified.
	 * @exception NoSuchAlgorithmException It is thrown in case specified CRL encryption algorithm is not in the appropriate provider.
	 * @exception InvalidKeyException The key for the signature verification is invalid.
	 * @exception NoSuchProviderException The specified provider does not exist.
	 * @exception SignatureException Signature verification has failed.
	 */
	public void verify(PublicKey inKey, String inSigProvider)
		throws
			CRLException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException {
			 

		Signature sigVerify = null;
		// Null and empty provider names are treated alike and select the default provider lookup.
		// In both branches the algorithm is requested by the dotted OID from the outer
		// signatureAlgorithm, so the provider must accept that OID as an alias. A new Signature is
		// built on every call, unlike verify(PublicKey).
		if (inSigProvider == null || inSigProvider.length() == 0) {
			// In case provider is not specified.
			sigVerify = Signature.getInstance(fSignatureAlgorithmOID);
		} else {
			// In case the provider is specified.
			sigVerify = Signature.getInstance(fSignatureAlgorithmOID, inSigProvider);
		}
		// Signature verification.
		checkVerification(inKey, sigVerify);
	}


	/**
	 * Verifies that this CRL was signed using the private key that corresponds to the
	 * given public key.
	 * <br><br>
	 * Cache of Signature object will be used to speed up the process. <br> 
	 * However, in case upgrading JCE provider enabling the use of the new algorithm, 
	 * the instance of this class must be recreated.
	 * @param  inKey  The public key used to verify the signature on this CRL.
	 * @exception CRLException  Fault is not specified.
	 * @exception NoSuchAlgorithmException It is thrown in case specified CRL encryption algorithm is not in the appropriate provider.
	 * @exception InvalidKeyException The key for the signature verification is invalid.
	 * @exception NoSuchProviderException The specified provider does not exist.
	 * @exception SignatureException Signature verification has failed.
	 */
	public void verify(PublicKey inKey)
		throws
			CRLException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException {
	
		// The Signature instance is created on the first call and reused by all later calls on
		// this object. checkVerification calls initVerify each time, which resets it for the new
		// key before the data is fed in.
		if (fSignatureCache == null) {
			fSignatureCache = Signature.getInstance(fSignatureAlgorithmOID);
		}

		checkVerification(inKey, fSignatureCache);
	}
	
    /**
     * Gets information regarding the CRL in the character string format. 
     * @return Information regarding the CRL.
     */
	public String toString(){
		
		// The string is built once and then returned unchanged, so it reflects the fields as they
		// were at the first call. Sections are appended in this order: header, TBSCertList fields,
		// signature algorithm, then a hex dump of the signature.
		if (fToStringCache == null) {
			StringBuffer oBuf = new StringBuffer();
			oBuf.append("X.509 CRL");
			oBuf.append(" ");
			getTBSCertListOfX509CertificateListString(oBuf);
			getSignatureAlgorithmOfX509CertificateListString(oBuf);
			getSignatureValueOfX509CertificateListString(oBuf);
			fToStringCache = oBuf.toString();
		}
		return fToStringCache;
	}
	
	/**
	 * Gets the version number in the CRL.
	 * @return Version number in the CRL.
	 */
	public int getVersion() {
		// 1 when the version field was absent and 2 when it was present;
		// decodeVersionOfTBSCertList rejects any other explicit value.
		return fVersion;
	}

	/**
	 * Gets the issuer of this CRL as a Principal.
	 * @return  X500PrincipalEx object.
	 */	
	public Principal getIssuerDN() {
		// Built once by createIssuerX500Principal from the DER re-encoding of fIssuer. The same
		// object is returned on every call.
		return fIssuerX500PrincipalExCache;
	}

	/**
	 * Gets the issuer of this CRL as an X500Principal.
	 * @return  X500Principal object.
	 */	
	public X500Principal getIssuerX500Principal() {
		// Built from the same DER bytes as the X500PrincipalEx returned by getIssuerDN, so both
		// describe the same name.
		return fIssuerX500PrincipalCache;
	}

	/**
	 * Gets the date by which the next CRL is to be released.
	 * @return Date by which the next CRL is to be released.
	 */	
	public Date getNextUpdate() {
		// Null when the optional nextUpdate was absent. Otherwise a new Date is returned, so
		// callers cannot change the stored one.
		if (fNextUpdate == null) {
			return null;
        }	
		return new Date(fNextUpdate.getTime());
	}

	/**
	 * Gets information regarding the X.509 certificate of the specified serial number if invalidated.
	 * @param  inSerialNumber Serial number.
	 * @return CRL entry of the X.509 certificate that corresponds to the specified serial number and
	 * null in case the information regarding the specified serial number was not found in the CRL.
	 */
	public X509CRLEntry getRevokedCertificate(BigInteger inSerialNumber) {
		// Lookup is by the BigInteger key stored from each entry's serial number. A null serial
		// number, or a CRL without revoked entries, yields null.
		if (inSerialNumber == null) {
			return null;
		}
		if (fCRLEntriesCache == null) {
			return null;
		}
		// Return the relevant CRL entry from the Map object.
		return (X509CRLEntry) fCRLEntriesCache.get(inSerialNumber); // null in case there is no relevant value.
	}


	/**
	 * Gets all information regarding the x.509 certificates that are cancelled.
	 *
	 * @return  CRL entry Set of X509CRLEntry object.
	 */
	public Set getRevokedCertificates() {
		// fCRLEntriesCache stays null both when revokedCertificates is absent and when it is an
		// empty sequence, so both cases return null rather than an empty set. Otherwise a new set
		// is built on each call.
		if (fCRLEntriesCache == null) {
			return null;
		}
		// Creation of the set of CRL entry from the Map.
		return new HashSet(fCRLEntriesCache.values());
	}

	/**
	 * Gets the date at which this CRL was issued.
	 * @return the date of issuance of this CRL
	 */
	public Date getThisUpdate() {
		// thisUpdate is a required element, so fThisUpdate is set after any successful
		// construction. A copy is returned.
		return new Date(fThisUpdate.getTime());
	}
	
	/**
	 * Gets the contents that are signed.
	 * @return CertList.
	 * @exception CRLException Although data signed is specified, reference to the object cannot obtain (such as due to the system error).
	 */
	public byte[] getTBSCertList() throws CRLException {
		// Returns a copy of the TBSCertList TLV exactly as it appeared in the input, which is the
		// byte range checkVerification feeds to the signature check.
		return ASN1Util.arraycopy(fTBSCertList);
	}
	
	/**
	 * Gets the signature of the CRL.
	 * @return  CRL signature (NOT NULL)
	 */
	public byte[] getSignature() {
		return ASN1Util.arraycopy(fSignatureValueBytes);
	}

	/**
	 *Gets name of the signature algorithm.
	 * @return Name of the signature algorithm. OID in case there is no name for the algorithm.
	 */
	public String getSigAlgName() {
		// Only two OIDs map to names. For example, 1.2.840.113549.1.1.5 gives SHA1withRSA, while
		// any other OID is returned as the OID string itself.
		String oID = getSigAlgOID();
		return convertSigAlgOIDToName(oID);
	}


	/**
	 * Gets OID of the signature algorithm.
	 * @return OID of the signature algorithm.
	 */
	public String getSigAlgOID() {
		// The OID from the outer signatureAlgorithm, also passed as the algorithm name to
		// Signature.getInstance by both verify methods.
		return fSignatureAlgorithmOID;
		
	}


	/**
	 * Method for obtaining the parameter of the signature algorithm.
	* <br><br> 
	 * If there are parameters, return parameter (ASN.1 DER coded) as a byte array.<br>
	 * The following condition is valid, if there is no parameter of algorithm identifier field.<br>
	 * <br> 
	 * 1. "parameter" field is not included in algorithm identifier field.<br>
	 * 2. ASN1 Null is specified in "parameter" field.<br><br>   
	 * This method returns null value for both cases.<br> 
	 * @return ASN1(DER) coded signature parameter.
	 */		
	public byte[] getSigAlgParams() {
		
		// Null covers both an absent parameters field and an explicit ASN.1 NULL, since
		// createSigAlgParams leaves the cache unset in either case.
		if (fSigAlgParamsDERCache == null) {
			return null;
		}
		return ASN1Util.arraycopy(fSigAlgParamsDERCache);
	}

	/**
	 * Gets the Extension specified by OID String in ASN.1 coded(DER) binary format.
	 * @param  oid OID string.
	 * @return ASN.1 coded extension.
	 */

	public byte[] getExtensionValue(String oid) {

		// A null OID is an argument error, while an unknown OID or a CRL without extensions
		// returns null. The returned bytes are a copy of the DER encoding of the extnValue OCTET
		// STRING built by createExtensionValue.
		if (oid == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
        }
		// OID string is used as the key.
		if (isExistExtension()) {
			if (!fExtesionDERValue.containsKey(oid)) {
				return null;
			}
			byte[] derValue = (byte[]) fExtesionDERValue.get(oid);
			return ASN1Util.arraycopy(derValue);
		} else {
			return null;
		}
	}

	/**
	 * Gets the set of OID string of Critical Extensions.
	 * @return Set of OID of Critical Extensions. The set is of empty length in case there is no Critical Extension,
	 *         null in case there are no extensions.
	 */

	public Set getCriticalExtensionOIDs() {
		
		if (isExistExtension()) {
			// Each call builds a new HashSet from the vector, so callers may modify it freely. An
			// empty set means extensions exist but none is critical; null means there are no CRL
			// extensions at all.
			Vector OIDVec = fCrlExtensions.getCriticalExtension();
			if (OIDVec == null) {
				return new HashSet(0);
			}
			return new HashSet(OIDVec);
		} else {
			return null;
		}
	}

	/**
	 * Gets the set of OID string of Non Critical Extensions.
	 * @return Set of OID of Non Critical Extensions. The set is of empty length in case there is no Non Critical Extension,
	 *         null in case there are no extensions.
	 */

	public Set getNonCriticalExtensionOIDs() {
		
		if (isExistExtension()) {
			// Mirrors getCriticalExtensionOIDs, using the non-critical vector instead, with the
			// same empty-set and null rules.
			Vector OIDVec = fCrlExtensions.getNonCriticalExtension();
			if (OIDVec == null) {
				return new HashSet(0);
			}
			return new HashSet(OIDVec);
		} else {
			return null;
		}
	}


	/**
	 * Gets existence of unsupported Critical Extension.
	 * @return true  In case the Critical Extension is not supported.<br>
	 *         false In case CRL with Extension to be supported/no Critical Extension.
	 */

	public boolean hasUnsupportedCriticalExtension() {
		if (isExistExtension()) {
			Vector OIDVec = fCrlExtensions.getCriticalExtension();
			if (OIDVec == null) {
				return false;
			}
			int nSize = OIDVec.size();
			for (int i = 0; i < nSize; ++i) {
				Object oOIDTemp = OIDVec.get(i);
				if (oOIDTemp.equals(OID_DELTA_CRL_INDICATOR)
					|| oOIDTemp.equals(OID_ISSUING_DISTRIBUTION_POINT)) continue; 
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Checks whether the given certificate has been revoked or not.
	 * @param inCert X.509 certificate to be checked.
	 *           NOT necessary to be X509CertificateImpl class.
	 * @return true in case the X.509certificate that corresponds to the certificate has been cancelled, and otherwise returns false.
	 */
	public boolean isRevoked(Certificate inCert) {
		// A null certificate throws, while a non-X.509 certificate returns false. The match uses
		// the serial number alone, looked up in fCRLEntriesCache.
		if (inCert == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
        }
			
		// Return false if the parameter is not X.509 certificate.
		if (inCert instanceof X509Certificate) {
			X509Certificate cert = (X509Certificate)inCert;
			
			BigInteger bInt = cert.getSerialNumber();
			// false in case there is no CRL Entry.
			if (fCRLEntriesCache == null) {
				return false;
			}
			// Obtain the relevant CRL entry from the Map.
			Object revoked = fCRLEntriesCache.get(bInt);
			if (revoked != null) {
				return true; // It is cancelled if the entry can be obtained.
			}
		}
		return false;
	}

	/**
	 * Decodes ASN1Sequence and stores the decoded information to the field variable.
	 * @param inSeq ASN1Sequence object.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception CRLException The data type of CertList is different.
	 * @exception ASN1DecodingException The number of elements is wrong or an element cannot be decoded.
	 */
	protected void decodeX509CertificateList(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException, CRLException {
		// A CertificateList must have exactly three elements, decoded in order: TBSCertList,
		// signatureAlgorithm, signatureValue.
		if (inSeq.size() != 3) {
			throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }
		// TBSCertList
		ASN1Object obj = inSeq.getNextElement();
		// Decoding TBSCertList first sets fVersion, fIssuer, fCrlExtensions and the entry map that
		// the rule check below needs.
		decodeTBSCertListOfX509CertificateList(obj, inAsn1Dec);
		
		obj = inSeq.getNextElement();
		decodeSignatureAlgorithmOfX509CertificateList(obj, inAsn1Dec);	
		
		obj = inSeq.getNextElement();
		decodeSignatureValueOfX509CertificateList(obj, inAsn1Dec);
		
		// Check the restriction based on the relation between the TBSCertList elements.
		try {
			// Runs only after all three parts are decoded, because it compares fields from across
			// TBSCertList. Its X509ValueCheckException is rewrapped as X509DecodingException with
			// the original as cause.
			checkX509CertificateListRules();
		} catch (X509ValueCheckException ex) {
			X509DecodingException e;
			e = new X509DecodingException(ex.getMessage());
			e.initCause(ex);
			throw e;
		}
	}
	
	/**
	 * Verification of the restriction based on the relation between elements of TBSCertList.
	 * @exception X509ValueCheckException The restriction based on the relationship between elements is not satisfied.
	 */
	protected void checkX509CertificateListRules() throws X509ValueCheckException {
		
		// Relationship between elements of TBSCertList(required between the decoding elements).
		X509ValueChecker.checkRelationOfTBSCertListElements(fVersion, fCrlExtensions, fIssuer, fCRLEntriesCache);
		// Consistency of DN.
		X509ValueChecker.checkDN(fIssuer);
	}
	
	/**
	 * Decodes the signature algorithm data of CertList.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception ASN1DecodingException ASN1 decoding error.
	 * @exception CRLException The algorithm parameter cannot be encoded.
	 */
	protected void decodeSignatureAlgorithmOfX509CertificateList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException, CRLException {
		// Decoding.
		X509AlgorithmIdentifier sigAlg = new X509AlgorithmIdentifier(obj.getTLV(), inAsn1Dec);

		// Setting of OID
		fSignatureAlgorithmOID = sigAlg.getAlgorithm().getOIDString();
		// Creation of algorithm parameter(DER).
		createSigAlgParams(sigAlg);
	}		

	/**
	 * Decodes signature data.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception ASN1DecodingException ASN1 decoding error.
	 */
	protected void decodeSignatureValueOfX509CertificateList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Decoding
		fSignatureValueBytes = new ASN1BitString(obj, inAsn1Dec).getBytes();
	}		
	
	/**
	 * Decodes TBSCertList and stores each item in the fields.
	 * @param inObj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception CRLException It is thrown when the data type is different.
	 * @exception ASN1DecodingException ASN1 decoding error.
	 */
	protected void decodeTBSCertListOfX509CertificateList(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException, CRLException {
		
		// Acquisition of TBSCertList as byte array.
		fTBSCertList = inObj.getTLV();
		
		// Creation of ASN1Sequence object
		ASN1Sequence inSeq = new ASN1Sequence(fTBSCertList, inAsn1Dec);

		// Confirmation of the number of TBSCertList elements.
		int nSize = inSeq.size();
		// The three required elements (signature, issuer, thisUpdate) set the lower bound. Adding
		// version, nextUpdate, revokedCertificates and crlExtensions gives the upper bound of
		// seven. Misplaced elements within that range are caught by the tag checks below.
		if (nSize < 3 || nSize > 7) {
			throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }

		// Tag class 0 is the ASN.1 universal class, used in the tag tests for INTEGER, the two
		// time types and SEQUENCE.
		byte tagClsUniversal = 0;

		// Version (INTEGER)
		ASN1Object obj = inSeq.getNextElement();
		// The version is optional, so the first element is tested for the universal INTEGER tag
		// (2). If it is not an INTEGER, it stays in obj and is decoded as the signature algorithm,
		// and the version defaults to 1. For example, a three-element v1 list starts directly with
		// the AlgorithmIdentifier.
		if (obj.equalTag(2, tagClsUniversal)) {
			decodeVersionOfTBSCertList(obj, inAsn1Dec);
			obj = inSeq.getNextElement();
		} else {
			// Default value
			fVersion = 1;
		}
		
		// Signature
		decodeSignatureOfTBSCertList(obj, inAsn1Dec);
		
		// Issuer
		obj = inSeq.getNextElement();
		decodeIssuerOfTBSCertList(obj, inAsn1Dec);
	
		// This Update
		obj = inSeq.getNextElement();
		decodeThisUpdateOfTBSCertList(obj, inAsn1Dec);
		
       	// Optional
		try {
			// getNextElement throws NoSuchElementException once the sequence is exhausted. Here
			// that exception is the normal end signal after thisUpdate when no optional elements
			// follow.
			obj = inSeq.getNextElement();
		} catch (NoSuchElementException e) {
			// End of processing
			return;
		}
		// nextUpdate (UTCTime or GeneralizedTime)
		if (obj.equalTag(23, tagClsUniversal)
			|| obj.equalTag(24, tagClsUniversal)) {
			// Next Update
			decodeNextUpdateOfTBSCertList(obj, inAsn1Dec);
			// Next element.
			try {
				// After nextUpdate, running out of elements is again a normal end.
				obj = inSeq.getNextElement();
			} catch (NoSuchElementException e) {
				// End of processing
				return;
			}
		}
       	// Optional (SEQUENCE)
		if (obj.equalTag(16, tagClsUniversal)) {
			// A universal SEQUENCE (tag 16) in this position is taken as revokedCertificates. A
			// CRL that omits it leaves fCRLEntriesCache null.
			decodeRevokedCertificatesOfTBSCertList(obj, inAsn1Dec);
			// Next element.
			try {
				obj = inSeq.getNextElement();
			} catch (NoSuchElementException e) {
				// End of processing
				return;
			}
		}

       	// Optional ([0], context-specific class)
		if (obj.equalTag(0, (byte) 0x80)) {
			// Whatever remains must be the context-specific [0] crlExtensions; class byte 0x80
			// marks the context-specific class. Any other tag here, such as a time value after
			// revokedCertificates, ends decoding with ERRMSG_TAG_NUMBER.
			decodeCrlExtensionsOfTBSCertList(obj, inAsn1Dec); 
			// No additional data
			if (inSeq.hasMoreElements()) {
				// crlExtensions is the last allowed element, so anything after it is rejected.
				throw new X509DecodingException(this, ERRMSG_DATA);
			}
		} else {
			throw new X509DecodingException(this, ERRMSG_TAG_NUMBER);
		}
		
	}

	/**
	 * Decodes ASN.1 binary data indicating the Version.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception ASN1DecodingException ASN1decoding error.
	 */
	 protected void decodeVersionOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// An explicit version field is accepted only when it decodes to 2. A v1 CRL must omit the
		// field, and fVersion then keeps the default 1 set by the caller.
		fVersion = new X509Version(obj.getTLV(), inAsn1Dec).getVersion();
		if (fVersion != 2) {
			throw new X509DecodingException(this, ERRMSG_VERSION);
		}
	}
	
	/**
	 * Decodes ASN.1 binary data indicating the signature.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception ASN1DecodingException ASN1decoding error.
	 */
	 protected void decodeSignatureOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Stores the inner TBSCertList signature OID. Verification and getSigAlgOID use
		// fSignatureAlgorithmOID from the outer signatureAlgorithm instead.
		fSignatureOID = new X509AlgorithmIdentifier(obj.getTLV(), inAsn1Dec).getAlgorithm().getOIDString();
	}
	
	/**
	 * Decodes ASN.1 binary data indicating the issuer.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception ASN1DecodingException ASN1decoding error.
	 */
	 protected void decodeIssuerOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
	 	try {
			// An X509UnknownElementException from name parsing is rewrapped as
			// X509DecodingException with the cause kept, so it leaves this method as a decoding
			// error.
			fIssuer = new X501Name(obj.getTLV(), inAsn1Dec);
		} catch (X509UnknownElementException ex) {
			X509DecodingException e;
			e = new X509DecodingException(ex.getMessage());
			e.initCause(ex);
			throw e;
		}
	}
	
	/**
	 * Decodes ASN.1 binary data of This Update.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @param inAsn1Dec Decoder used in the parse.
	 * @exception ASN1DecodingException ASN1decoding error.
	 */
	 protected void decodeThisUpdateOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// decoding
		fThisUpdate = new X509Time(obj.getTLV(), inAsn1Dec).getDate();
	}

	 /**
	  * Decodes ASN.1 binary data of Next Update.
	  * @param obj The ASN.1 tagged object to be transformed.
	  * @param inAsn1Dec Decoder used in the parse.
	  * @exception ASN1DecodingException ASN1decoding error.
	  */
	 protected void decodeNextUpdateOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		 // decoding
		 fNextUpdate = new X509Time(obj.getTLV(), inAsn1Dec).getDate();
		// thisUpdate is always decoded before nextUpdate, so checkDate can compare the two here.
		// Equal dates pass, while a nextUpdate one second earlier than thisUpdate is rejected.
		checkDate();
	}
	
	/**
	 * Decodes ASN.1binary date regarding the revoked certificates and create the CRL entry.
	 * @param obj The ASN.1 tagged object to be transformed.
	 * @exception CRLException It is thrown when a CRL entry cannot be created.
	 * @exception ASN1DecodingException ASN1decoding error.
	 */
	 protected void decodeRevokedCertificatesOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws CRLException, ASN1DecodingException {
		
		// Acquisition of the Revoked Certificates information.
		ASN1SequenceOf inSeq = new ASN1SequenceOf(obj, inAsn1Dec);
		
		// Size needed in the Hash Table(initial capacity).
		int nSize = inSeq.size();

		// End of the process if there is no relevant entry.
		if (nSize <= 0) return; 

		// Prevent rehash from occurring.
		fCRLEntriesCache = new HashMap(nSize);

		// Each element becomes an X509CRLEntryImpl keyed by its serial number. A failure in any
		// entry aborts the whole CRL.
		for (int i = 0; i < nSize; ++i) {
			// Creates X509CRLentry from Sequence.
			X509CRLEntryImpl entry = new X509CRLEntryImpl(inSeq.getNextElement(), inAsn1Dec);
			// HashMap.put replaces the value for an equal key. If two entries carry the same
			// serial number, only the later one is kept, and the map can end up smaller than
			// nSize.
			fCRLEntriesCache.put(entry.getSerialNumber(), entry);
		}
	}
	
	 /**
	  * Decodes ASN.1 binary data for Crl Extensions
	  * @param obj The ASN.1 tagged object to be transformed.
	  * @param inAsn1Dec Decoder used in the parse.
	  * @exception ASN1DecodingException ASN1decoding error.
	  */
	 protected void decodeCrlExtensionsOfTBSCertList(ASN1Object obj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
	 	// crlExtensions is an EXPLICIT [0] tag, so the wrapper is removed first and the inner
	 	// SEQUENCE decoded. An empty SEQUENCE is rejected because the field, when present, must
	 	// hold at least one extension.
	 	ASN1Explicit expl = new ASN1Explicit(obj, inAsn1Dec);
	 	ASN1Sequence seq = new ASN1Sequence(expl, inAsn1Dec);
        if (seq.getValue().length == 0) {
            throw new X509DecodingException(this, ERRMSG_EXTENSIONS); // some extension must exist.
        }
		// Decoding.
		fCrlExtensions = new X509Extensions(seq, inAsn1Dec);
	}

	/**
	 * Acquisition of information regarding TBSCertList in character string format.
	 * @param oBuf StringBuffer.
	 */
	 protected void getTBSCertListOfX509CertificateListString(StringBuffer oBuf) {
		
		// Each section writer appends its own trailing line separator. The extra separators after
		// the issuer and after nextUpdate produce blank lines between groups.
		String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;
		
		// Version
		getVersionOfTBSCertListString(oBuf);
		
		// Signature
		getSignatureOfTBSCertListString(oBuf);
		
		// Issuer
		getIssuerOfTBSCertListString(oBuf);
		oBuf.append(sSeparator);
		
		// This Update
		getthisUpdateOfTBSCertListString(oBuf);
		
		// Next Update
		getNextUpdateOfTBSCertListString(oBuf);
		oBuf.append(sSeparator);
		
		// Revoked Certificates
		getRevokedCertificatesOfTBSCertListString(oBuf);
		
		// Crl Extensions
		getCrlExtensionsOfTBSCertListString(oBuf);

	}
	
	/**
	 * Acquisition of information regarding signatureAlgorithm in character string format.
	 * Nothing is appended.
	 * @param oBuf StringBuffer.
	 */
	 protected void getSignatureAlgorithmOfX509CertificateListString(StringBuffer oBuf) {
	}
	
	/**
	 * Acquisition of signature value in character string format.
	 * @param oBuf StringBuffer.
	 */
	 protected void getSignatureValueOfX509CertificateListString(StringBuffer oBuf) {
		
		// The signature bytes come from getSignature, which returns a copy, and are printed as a
		// hex dump on the line after the label.
		oBuf.append("Signature");
		oBuf.append(": ");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		byte[] signatureBit = getSignature();
		oBuf.append(X509Util.hexDump(signatureBit));
	}
	
	/**
	 * Acquisition of Version in character string format.
	 * @param oBuf StringBuffer.
	 */
	 protected void getVersionOfTBSCertListString(StringBuffer oBuf) {
		// Printed as v1 or v2, taken directly from fVersion.
		oBuf.append("v");
		oBuf.append(getVersion());
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
	}
	
	/**
	 * Acquisition of Signature in character format.
	 * @param oBuf StringBuffer.
	 */
	 protected void getSignatureOfTBSCertListString(StringBuffer oBuf) {
		// Prints the name from convertSigAlgOIDToName next to the raw OID, both taken from the
		// outer signatureAlgorithm. For an unmapped OID the same string appears twice.
		oBuf.append("Signature Algorithm");
       	oBuf.append(": ");
       	oBuf.append(getSigAlgName());
 		oBuf.append(", ");
		oBuf.append("OID");
		oBuf.append(" = ");
		oBuf.append(getSigAlgOID());
       	oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
	}

	/**
	 * Acquisition of Issuer in character string format.
	 * @param oBuf StringBuffer.
	 */
	 protected void getIssuerOfTBSCertListString(StringBuffer oBuf) {
		// Issuer
		oBuf.append("Issuer");
		// getIssuerDN returns the X500PrincipalEx built in the constructor, so its toString
		// decides the DN layout.
		oBuf.append(": ");
		// The toString method of X500PrincipalEx is used.
		oBuf.append(getIssuerDN().toString());
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
	}

	/**
	 * Acquisition of This Update in character string format.
	 * @param oBuf StringBuffer.
	 */
	 protected void getthisUpdateOfTBSCertListString(StringBuffer oBuf) {
		// This Update
		oBuf.append("This Update");
		oBuf.append(": ");
		// Date.toString renders the time in the JVM's default time zone.
		oBuf.append(getThisUpdate().toString());
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
	}

	/**
	 * Acquisition of Next Update in character string.
	 * @param oBuf StringBuffer.
	 */
	protected void getNextUpdateOfTBSCertListString(StringBuffer oBuf) {
		// Next Update
		Date next = getNextUpdate();
		// When nextUpdate is absent, this section is skipped entirely, but the caller still
		// appends its separator.
		if (next != null) {
			oBuf.append("Next Update");
			oBuf.append(": ");
			oBuf.append(next.toString());
			oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		}
	}
	
	/**
	 * Acquisition of Revoked Certificates in character string format.
	 * @param oBuf StringBuffer.
	 */
	protected void getRevokedCertificatesOfTBSCertListString(StringBuffer oBuf) {
		String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;
		String sColon = ": ";
		String sSpace = " ";
		String sBracketStart = "[";
		String sBracketEnd = "]";
		
		// Revoked Certificates(NULL conditions)
		if (fCRLEntriesCache == null) {
			// The null map covers both an absent and an empty revokedCertificates sequence.
			oBuf.append("NO certificates have been revoked");
			oBuf.append(sSeparator);
			oBuf.append(sSeparator);
		} else { // At least, one entry exists.
			oBuf.append("Revoked Certificates");
			oBuf.append(sColon);
			// The count is the map size, so it can be lower than the number of encoded entries
			// when serial numbers repeat.
			oBuf.append(fCRLEntriesCache.size());
			oBuf.append(sSeparator);
			
			// HashMap iteration order is unspecified, so the [1], [2] numbering follows the map,
			// not the order of entries in the encoded CRL.
			Iterator ite = fCRLEntriesCache.values().iterator();
			X509CRLEntryImpl tempEntry = null;
			int i = 0;
			while (ite.hasNext()) {
				tempEntry = (X509CRLEntryImpl) (ite.next());
										
				oBuf.append(sBracketStart);
				oBuf.append(i + 1);
				oBuf.append(sBracketEnd);
				oBuf.append(sSpace);
				oBuf.append(tempEntry.toString());
				oBuf.append(sSeparator);
				++i;
			}
		}
	}
	
	/**
	 * Acquisition of Crl Extensions in character string format.
	 * @param oBuf StringBuffer.
	 */
	protected void getCrlExtensionsOfTBSCertListString(StringBuffer oBuf) {
		// Appends nothing at all when the CRL has no extensions.
		if (!isExistExtension()) {
			return;
        }
		String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;
		String sColon = ": ";
		String sSpace = " ";
		String sBracketStart = "[";
		String sBracketEnd = "]";
		
		// Number of Extensions
		int extenNum = fCrlExtensions.getExtenNum();

		oBuf.append("CRL Extensions");
		oBuf.append(sColon);
		oBuf.append(extenNum);
		oBuf.append(sSeparator);

		X509Extensions extensions = fCrlExtensions;
		Enumeration oEnum = extensions.getExtensionAll().elements();
		X509Extension exten = null;
		String oIDStr = null;

		// Trimming yields the bare equals sign, giving text such as Criticality=true.
		String sTrimedTokenEqual = " = ".trim();
		
		// The loop runs getExtenNum times while taking elements from getExtensionAll, so those two
		// must agree on the number of extensions.
		for (int i = 0; i < extenNum; ++i) {
			exten = (X509Extension)oEnum.nextElement();
			oIDStr = exten.getExtnId().getOIDString();
			// Serial Number
			oBuf.append(sBracketStart);
			// Numbering starts at 1 and follows the order returned by getExtensionAll.
			oBuf.append(i + 1);
			oBuf.append(sBracketEnd);
			oBuf.append(sColon);
			
			// ObjectId
			oBuf.append("ObjectId");
			oBuf.append(sColon);
			oBuf.append(oIDStr);
			oBuf.append(sSpace);
			oBuf.append("Criticality");
			oBuf.append(sTrimedTokenEqual);
			oBuf.append(exten.isCritical());
			oBuf.append(sSeparator);
			
			// Four extensions are decoded and labelled through the private helpers below. Each
			// helper yields null, printed as the text null, if its value cannot be decoded. Every
			// other extension falls back to its own toString.
			if (oIDStr.equals(OID_ISSUER_ALTNAME)) {
				//  Issuer Alternative Names
				oBuf.append("Issuer Alternative Names");
				oBuf.append(sColon);
				oBuf.append(getIssuerAlternativeNames());
				oBuf.append(sSeparator);
				oBuf.append(sSeparator);
			} else if (oIDStr.equals(OID_CRL_NUMBER)) {
				// CRL Number
				oBuf.append("CRL Number");
				oBuf.append(sColon);
				oBuf.append(getCRLNumber());
				oBuf.append(sSeparator);
				oBuf.append(sSeparator);
			} else if (oIDStr.equals(OID_DELTA_CRL_INDICATOR)) {
				// Delta CRL Indicator
				oBuf.append("Delta CRL Indicator");
				oBuf.append(sColon);
				oBuf.append(getDeltaCRLIndicator());
				oBuf.append(sSeparator);
				oBuf.append(sSeparator);
			} else if (oIDStr.equals(OID_ISSUING_DISTRIBUTION_POINT)) {
				// Issuing Distribution Point
				oBuf.append("Issuing Distribution Point");
				oBuf.append(sSpace);
				oBuf.append(sBracketStart);
				oBuf.append(sSeparator);
				oBuf.append(getIssuingDistributionPoint());
				oBuf.append(sSeparator);
				oBuf.append(sBracketEnd);
				oBuf.append(sSeparator);
				oBuf.append(sSeparator);
			} else {
				// Unlike the named branches, no separator is appended here, so the extension's own
				// toString decides the line ending.
				oBuf.append(exten.toString());
			}

		}
	}

	// Accessors for the field variables, for use by subclasses.
	
	protected byte[] getFCertListDERCache() {
		// These accessors expose fields directly. The getters return the internal arrays, tables
		// and dates without the copies made by the public getters, so a caller that modifies them
		// changes this object.
		return fCertListDERCache;
	}

	/**
	 * Each setter replaces one field only. Derived state such as fToStringCache, fExtesionDERValue
	 * and the issuer principals is not rebuilt, so a subclass changing a source field must update
	 * the matching cache itself.
	 */
	protected void setFCertListDERCache(byte[] certListDERCache) {
		fCertListDERCache = certListDERCache;
	}

	protected Hashtable getFExtesionDERValue() {
		return fExtesionDERValue;
	}

	protected void setFExtesionDERValue(Hashtable extesionDERValue) {
		fExtesionDERValue = extesionDERValue;
	}

	protected X500Principal getFIssuerX500PrincipalCache() {
		return fIssuerX500PrincipalCache;
	}

	protected void setFIssuerX500PrincipalCache(X500Principal issuerX500PrincipalCache) {
		fIssuerX500PrincipalCache = issuerX500PrincipalCache;
	}

	protected X500PrincipalEx getFIssuerX500PrincipalExCache() {
		return fIssuerX500PrincipalExCache;
	}

	protected void setFIssuerX500PrincipalExCache(X500PrincipalEx issuerX500PrincipalExCache) {
		fIssuerX500PrincipalExCache = issuerX500PrincipalExCache;
	}

	protected byte[] getFSigAlgParamsDERCache() {
		return fSigAlgParamsDERCache;
	}

	protected void setFSigAlgParamsDERCache(byte[] sigAlgParamsDERCache) {
		fSigAlgParamsDERCache = sigAlgParamsDERCache;
	}

	protected String getFToStringCache() {
		return fToStringCache;
	}

	protected void setFToStringCache(String toStringCache) {
		fToStringCache = toStringCache;
	}

	protected Signature getFSignatureCache() {
		return fSignatureCache;
	}

	protected void setFSignatureCache(Signature signatureCache) {
		fSignatureCache = signatureCache;
	}

	protected HashMap getFCRLEntriesCache() {
		return fCRLEntriesCache;
	}

	protected void setFCRLEntriesCache(HashMap entriesCache) {
		fCRLEntriesCache = entriesCache;
	}

	protected byte[] getFTBSCertList() {
		return fTBSCertList;
	}

	protected void setFTBSCertList(byte[] certList) {
		fTBSCertList = certList;
	}

	protected String getFSignatureAlgorithmOID() {
		return fSignatureAlgorithmOID;
	}

	protected void setFSignatureAlgorithmOID(String signatureAlgorithmOID) {
		fSignatureAlgorithmOID = signatureAlgorithmOID;
	}

	protected byte[] getFSignatureValueBytes() {
		return fSignatureValueBytes;
	}

	protected void setFSignatureValueBytes(byte[] signatureValueBytes) {
		fSignatureValueBytes = signatureValueBytes;
	}

	protected int getFVersion() {
		return fVersion;
	}

	protected void setFVersion(int version) {
		fVersion = version;
	}

	protected String getFSignatureOID() {
		return fSignatureOID;
	}

	protected void setFSignatureOID(String signatureOID) {
		fSignatureOID = signatureOID;
	}

	protected X501Name getFIssuer() {
		return fIssuer;
	}

	protected void setFIssuer(X501Name issuer) {
		fIssuer = issuer;
	}

	protected Date getFThisUpdate() {
		return fThisUpdate;
	}

	protected void setFThisUpdate(Date thisUpdate) {
		fThisUpdate = thisUpdate;
	}

	protected Date getFNextUpdate() {
		return fNextUpdate;
	}

	protected void setFNextUpdate(Date nextUpdate) {
		fNextUpdate = nextUpdate;
	}

	protected X509Extensions getFCrlExtensions() {
		return fCrlExtensions;
	}

	protected void setFCrlExtensions(X509Extensions crlExtensions) {
		fCrlExtensions = crlExtensions;
	}

	
	
	/**
	 * Checks the Extension existence.
	 * @return  Returns true if the Extension exists.
	 */
	private boolean isExistExtension() {
		// fCrlExtensions is set only when the [0] crlExtensions element was present and non-empty,
		// so this is the single test for having extensions.
		return (fCrlExtensions != null);
	}
	
	/**
	 * Extracts Authority Key Identifier from the extensionValue.
	 * @return Authority Key Identifier in string format. null if not found.
	 */
	private String getAuthorityKeyIdentifier() {
		
		// Acquisition of the extensionValue.
		byte[] bObj = getExtensionValue(OID_AUTHORITY_KEY_ID);
		if (bObj == null) return null;
		
		// Acquisition of the relevant information from the extensionValue.
		try {
			// The stored extension value is the DER OCTET STRING wrapping the extension content.
			// It is decoded once as an OCTET STRING, and the inner bytes are then parsed with a
			// DER decoder.
			ASN1DERDecoder derDec = new ASN1DERDecoder();
			ASN1OctetString oct = new ASN1OctetString(bObj, derDec);
			// The last argument is true when this OID is not marked critical. It is false when the
			// OID is critical or when no extensions exist, as computed by isRulesOfExtensibility.
			X509AuthorityKeyIdentifier key = new X509AuthorityKeyIdentifier(oct.getBytes(), derDec, isRulesOfExtensibility(OID_AUTHORITY_KEY_ID)); 
			return key.toString();
		} catch (ASN1DecodingException ex) {
			// Decoding failures turn into null, so building the string form does not fail on a
			// malformed extension value.
			return null;
		}
	}

	/**
	 * Extracts Issuer Alternative Names from the extensionValue.
	 * @return Issuer Alternative Names in string format. null if not found.
	 */
	private String getIssuerAlternativeNames() {
		
		// Acquisition of the extensionValue.
		byte[] bObj = getExtensionValue(OID_ISSUER_ALTNAME);
		if (bObj == null) {
			return null;
        }
		// Acquisition of the relevant information from the extensionValue.
		try {
			ASN1DERDecoder derDec = new ASN1DERDecoder();
			ASN1OctetString oct = new ASN1OctetString(bObj, derDec);
			X509IssuerAltName name = new X509IssuerAltName(oct.getBytes(), derDec, isRulesOfExtensibility(OID_ISSUER_ALTNAME));
			return name.toString();
		} catch (ASN1DecodingException ex) {
			return null;
		}
	}

	/**
	 * Extracts CRLNumber from the extensionValue.
	 * @return CRLNumber in string format. null if not found.
	 */
	private String getCRLNumber() {
		
		// Acquisition of the extensionValue.
		byte[] bObj = getExtensionValue(OID_CRL_NUMBER);
		if (bObj == null) {
			return null;
        }
		// Acquisition of the relevant information from the extensionValue.
		try {
			ASN1DERDecoder derDec = new ASN1DERDecoder();
			ASN1OctetString oct = new ASN1OctetString(bObj, derDec);
			X509CRLNumber num = new X509CRLNumber(oct.getBytes(), derDec, isRulesOfExtensibility(OID_CRL_NUMBER));
			return num.toString();
		} catch (ASN1DecodingException ex) {
			return null;
		}
	}

	/**
	 * Extracts Delta CRL Indicator from the extensionValue.
	 * @return Delta CRL Indicator in string format. null if not found.
	 */
	private String getDeltaCRLIndicator() {
		
		// Acquisition of the extensionValue.
		byte[] bObj = getExtensionValue(OID_DELTA_CRL_INDICATOR);
		if (bObj == null) {
			return null;
        }
		// Acquisition of the relevant information from the extensionValue.
		try {
			ASN1DERDecoder derDec = new ASN1DERDecoder();
			ASN1OctetString oct = new ASN1OctetString(bObj, derDec);
			// The delta CRL indicator and issuing distribution point parsers take no criticality
			// flag, unlike the other helpers.
			X509DeltaCRLIndicator num = new X509DeltaCRLIndicator(oct.getBytes(), derDec);
			return num.toString();
		} catch (ASN1DecodingException ex) {
			return null;
		}
	}

	/**
	 * Extracts Issuing Distribution Point from the extensionValue.
	 * @return Issuing Distribution Point in string format. null if not found.
	 */
	private String getIssuingDistributionPoint() {
		
		// Acquisition of the extensionValue.
		byte[] bObj = getExtensionValue(OID_ISSUING_DISTRIBUTION_POINT);
		if (bObj == null) {
			return null;
        }
		// Acquisition of the relevant information from the extensionValue.
		try {
			ASN1DERDecoder derDec = new ASN1DERDecoder();
			ASN1OctetString oct = new ASN1OctetString(bObj, derDec);
			X509IssuingDistributionPoint point = new X509IssuingDistributionPoint(oct.getBytes(), derDec);
			return point.toString();
		} catch (ASN1DecodingException ex) {
			return null;
		}
	}

// Private Methods
	
	/**
	 * Verifies that this CRL was signed using the private key that corresponds to the
	 * given public key.
	 * @param  inKey  The public key used to verify the signature on this CRL.
	 * @param  inSig  Signature object used for the verification.
	 * @exception CRLException It is thrown when the signed data cannot be obtained.
	 * @exception InvalidKeyException The key for the signature verification is invalid.
	 * @exception SignatureException Signature verification has failed.
	 */
	private void checkVerification(PublicKey inKey, Signature inSig)
		throws
			CRLException,
			InvalidKeyException,
			SignatureException {
		// Feeds the TBSCertList bytes exactly as received to the Signature, so the check does not
		// depend on any re-encoding. A false result from verify becomes SignatureException, so a
		// normal return means the signature matched.
		byte[] encodedCert = getTBSCertList();
		
		inSig.initVerify(inKey);
		inSig.update(encodedCert);
		if (!inSig.verify(getSignature())) {
			throw new SignatureException(ERRMSG_SIGNATURE_ERROR);
        }
	}

	
	/**
	 * Checks whether the given OIDstring is not a Critical Extension.
	 * @param inOID OIDstring.
	 * @return true in case the given OID is not among the Critical Extensions,
	 *         false in case it is or there are no extensions.
	 */
	private boolean isRulesOfExtensibility(String inOID) {
		
		// The cast holds because getCriticalExtensionOIDs returns either a HashSet or null.
		HashSet extSet = (HashSet) getCriticalExtensionOIDs();
		if (extSet == null) {
			return false;
        }
		return !extSet.contains(inOID);
		
	}

    /**
     *  Creation of DER information for ExtensionValue.
     *  This method must be called after fCrlExtensions is created.
     */
	private void createExtensionValue() throws CRLException {
		// Runs once from the constructor, after decoding. Each extension value is DER-encoded into
		// a table keyed by its dotted OID string, which getExtensionValue later copies from. With
		// no extensions the table stays null.
		if (isExistExtension()) {
			X509Extensions extns = fCrlExtensions;
			int nSize = extns.size();
			fExtesionDERValue = new Hashtable(nSize);
			
			// Processing of Extensions.
			ASN1DEREncoder derenc = new ASN1DEREncoder();
			for (int i = 0; i < nSize; ++i) {
				X509Extension ext = (X509Extension) extns.elementAt(i);
				// OID string of ExtentionValue(DER binary) is used to serve as the Hashtable object's key.
				try {
					// Hashtable.put replaces the value for an equal key, so a repeated OID keeps
					// the value of the later extension.
					fExtesionDERValue.put(
						ext.getExtnId().getOIDString(),
 						ext.getExtnValue().encode(derenc));
				} catch (ASN1EncodingException ex) {
					// An encoding failure aborts construction with a CRLException naming the OID.
					throw new CRLException("DER encode of ExtenValue(OID:" + ext.getExtnId().getOIDString() + ")  failed");
				}
        	}
		} else {
			fExtesionDERValue = null;
        }
	}
	
    // Creation of Issuer cache
    private void createIssuerX500Principal() throws CRLException {
        // Creation of X500Principal
        ASN1DEREncoder derEnc = new ASN1DEREncoder();
 		byte[] issuerDNbyte = null;
        try {
         	// fIssuer is set during decoding, so this must run after decodeX509CertificateList.
         	// Its DER encoding is what both principal types are built from.
         	issuerDNbyte = fIssuer.encode(derEnc);
        } catch (ASN1EncodingException ex) {
            throw new CRLException("Creation of IssuerX500Principal failed");
        }
		// Both principal objects are built from the same byte array, so they describe the same
		// encoded name.
		fIssuerX500PrincipalCache = new X500Principal(issuerDNbyte);
		// Extended version
		fIssuerX500PrincipalExCache = new X500PrincipalEx(issuerDNbyte);
	}
	
	// Creation of Signature Algorithm parameter
	private void createSigAlgParams(X509AlgorithmIdentifier alg) throws CRLException {
        // getParameter
        ASN1Any param = alg.getParameters();
		if (param == null) {
			return; 			// parameter field is absent (fSigAlgParamsDERCache is NULL)
        } else {
			// An explicit ASN.1 NULL is treated the same as an absent parameters field. Both leave
			// fSigAlgParamsDERCache null, so getSigAlgParams returns null.
			if (param.equals(new ASN1Null())) {
				return;  	// ASN.1 Null object
			}
		}

        // DER Encoding.
		ASN1DEREncoder derEnc = new ASN1DEREncoder();
		try {
			// Any other parameters are stored as their DER encoding for getSigAlgParams to copy.
			fSigAlgParamsDERCache = param.encode(derEnc);
		} catch (ASN1EncodingException ex) {
			CRLException ee;
			ee = new CRLException("DER encode of SignitureAlgorithmParameter failed");
			ee.initCause(ex);
			throw ee;
		}
	}

	// Read all into memory once.
	private byte[] buffer(InputStream inStream) throws IOException, X509DecodingException {
	
		// markSupInStream is the stream actually parsed. It stays the caller's stream when that
		// stream supports mark, and is replaced by an in-memory copy otherwise;
		// fMarkSupInStreamReplace then records that this method owns the copy and must close it.
		InputStream markSupInStream = inStream;
		boolean fMarkSupInStreamReplace = false;
		ByteArrayOutputStream baos = null;
		try {
            int nLength;
            int nReadByte = 2048;

			// If the InputStream does not support mark,
			if (!inStream.markSupported()) {
				// A stream without mark support is first drained to end of stream in 2048-byte
				// reads, so everything the caller's stream holds is read, even bytes past the CRL.
				byte[] buf = new byte[nReadByte];
				baos = new ByteArrayOutputStream();
				int nReadSize = 0;
				while ((nReadSize = inStream.read(buf, 0, nReadByte)) != -1) {
					baos.write(buf,0, nReadSize);
				}
				markSupInStream = new ByteArrayInputStream(baos.toByteArray());
				fMarkSupInStreamReplace = true;
				baos.close();
				baos = null;
			}

			// Acquisition of DATA length
			nLength = ASN1Object.getDecodedLength(markSupInStream);
			if (nLength < 0) {
				throw new X509DecodingException(this, ERRMSG_ILLEGAL_DATA_LENGTH);
            }
			// The buffer grows with the data actually read, not with the declared length.
			ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(nLength, nReadByte));
       		// The output buffer starts no larger than one chunk and grows only with bytes actually
       		// read, so a large declared length alone does not allocate a large array.
       		byte[] chunk = new byte[nReadByte];
			int readCnt = 0;
			// Reads in chunks capped at the bytes still missing. For nLength 5000 the reads ask
			// for 2048, 2048 and then 904 bytes, stopping once readCnt reaches 5000.
			while (readCnt < nLength) {
				int readTemp = markSupInStream.read(chunk, 0, Math.min(nReadByte, nLength - readCnt));
				// If the stream ends first, the loop stops and the bytes read so far are returned.
				// The sequence parse in the constructor then works on that shorter array.
				if (readTemp == -1) {
					break; // DATA(Encoded) cannot be read until the end.
				} else {
					data.write(chunk, 0, readTemp);
					readCnt+= readTemp;
				}
			}
			
			return data.toByteArray();

		} finally {
			// baos is set back to null after a normal drain, so this close runs only when an
			// exception interrupted the draining. Close failures are ignored in both blocks.
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ex) {
                    /*continue*/
				}
			}
			// Only the in-memory replacement is closed; the caller's own stream is never closed
			// here.
			if (fMarkSupInStreamReplace) {
				try {
					markSupInStream.close();
				} catch (IOException ex) {
                    /*continue*/
				}
			}
		}
	}

    // Check date.
    private void checkDate() throws X509DecodingException {
        // A null nextUpdate is never compared. Date.before is strict, so a nextUpdate equal to
        // thisUpdate is accepted.
        if (fNextUpdate != null && fNextUpdate.before(fThisUpdate)) {
            throw new X509DecodingException(this, ERRMSG_DATE);
		}
	}
	
    private String convertSigAlgOIDToName(String sOID) {
		
		// Exact string comparison against the two known OIDs; any other OID is returned unchanged
		// as the name.
		if (sOID.equals(SIGALG_OID_MD5RSA)) {
			return SIGALG_NAME_MD5RSA;
		} else if (sOID.equals(SIGALG_OID_SHA1RSA)) {
			return SIGALG_NAME_SHA1RSA;
		}
		return sOID;
	}

}
