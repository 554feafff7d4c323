/*
 * Wraps a parsed X.509 certificate behind the standard JCA X509Certificate API. The constructor
 * parses the stream into an X509CertificateInfo and then builds the issuer and subject principals,
 * the signature-algorithm parameter bytes, the public key, a map from extension OID to DER value,
 * the basic-constraints value and the key-usage bits. Other values are built on first request and
 * kept in fields: the encoding, serial number, extended key usage, alternative names and string
 * form. Every extension getter reads through getExtensionValue, which hands out clones of the map
 * entries, and unwraps the outer OCTET STRING before decoding the extension body. Both verify
 * overloads end in checkVerification, which remembers, per provider name, the first key that
 * verified and up to ten keys that failed, so a repeated call with a known key skips the signature
 * computation.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509BasicConstraints;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateInfo;
import jp.co.lorlalin.security.toolkit.x509.X509ExtKeyUsage;
import jp.co.lorlalin.security.toolkit.x509.X509Extension;
import jp.co.lorlalin.security.toolkit.x509.X509Extensions;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;
import jp.co.lorlalin.security.toolkit.x509.X509IssuerAltName;
import jp.co.lorlalin.security.toolkit.x509.X509KeyUsage;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectAltName;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectPublicKeyInfo;
import jp.co.lorlalin.security.toolkit.x509.X509TBSCertificate;
import jp.co.lorlalin.security.toolkit.x509.X509Util;
import jp.co.lorlalin.security.toolkit.x509.X509Validity;

/**
 * <pre>
 * A class which provides the function as X.509 Certificate
 * in a JCA standard API.
 *
 * For the X.509 Certificate,
 * it has the following class variables.
 *
 *
 * fX509CertificateInfo
 *  Container of each field relevant to Certificate.
 *
 * fIssuerX500PrincipalCache
 *	An issuer name (which added the extension java.io.Serializable)of a certificate.
 *
 * fIssuerX500PrincipalExCache
 *	An issuer name (which enabled field DER extraction) of a certificate.
 *
 * fSubjectX500PrincipalCache
 *	A subject name (which added the extension java.io.Serializable) of a certificate.
 *
 * fSubjectX500PrincipalExCache
 *	A subject name (which enabled field DER extraction) of a certificate.
 *
 * fBasicConstraintsCache
 *	BasicConstraintof a certificate.
 *
 * fExtendedKeyUsageCache
 *	KeyUsageExtension of a certificate.
 *
 * fKeyUsageCache
 *  KeyUsage of a certificate.
 *
 * fIssuerAlternativeNamesCache
 *  IssuerAlternativeName of a certificate.
 *
 * fSubjectAlternativeNamesCache
 *	SubjectAlternativeName of a certificate.
 *
 * fCertificateDERCache
 *	An encoding cash of Certificate eliminating duplication of encoding generation.
 *
 * fPublicKey
 *	A public key contained in a certificate.
 *
 * fSignatureCache
 *	A verification acquisition agency cash eliminating duplication of generation with verification of a certificate.
 *
 * fSigAlgParamsDERCache
 *	An encoding cash of signAlgParam eliminating duplication of encoding generation.
 *
 * fSerialNumberCache
 *  A Serial number of a certificate.
 *
 * fToStringCache
 *  A cash expressing the definition certificate in the string.
 *
 * fExtesionDERValue
 *	A temporary keeper of DER-encoded value of each extension of Certificate. <OID,DER>
 *
 * fVerifyCache
 *	A verification cash which eliminates redundant verification. <Provider Name, Key information related to verification result history>
 * </pre>
 */
public class  X509CertificateImpl
	extends X509Certificate
{
	/** Stores the X.509 certificate in the library form. */
	private X509CertificateInfo fX509CertificateInfo = null;
	
	/** OID to keyUsage.	*/
	private static final String OID_KEY_USAGE = "2.5.29.15";
	/** OID to ExtendedkeyUsage.	*/
	private static final String OID_EXT_KEY_USAGE = "2.5.29.37";
	/** OID to SubjectAltName.	*/
	private static final String OID_SUBJECT_ALTNAME = "2.5.29.17";
	/** OID to IssuerAltName.	*/
	private static final String OID_ISSUER_ALTNAME = "2.5.29.18";
	/** OID to BasicConstraints.	*/
	private static final String OID_BASIC_CONSTRAINTS = "2.5.29.19";
	
	/** MD5withRSA.	*/
	private static final String SIGALG_NAME_MD5RSA = "MD5withRSA";
	/** SHA1withRSA.	*/
	private static final String SIGALG_NAME_SHA1RSA = "SHA1withRSA";
	
	/** Message: Parameter is null */ 
	private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";
	/** Message: Failed to generate public key */ 
	private static final String ERRMSG_MISSING_PUBLIC_KEY = "Generation of a public key goes wrong";
	/** Message: Signature error */
	private static final String ERRMSG_SIGNATURE_ERROR = "Signature error";
	/** Message: Decode error */
	private static final String ERRMSG_DECODING_ERROR = "Decoding error";
	/** Message: Encode error */
	private static final String ERRMSG_ENCODING_ERROR = "Encoding error";
	/** Message: period of validity termination. */
	private static final String ERRMSG_VALIDITY_AFTER_ERROR	 = "The term of validity of a certificate has run out";
	/** Message: Not effective yet */
	private static final String ERRMSG_VALIDITY_BEFOER_ERROR = "The certificate is not effective yet";
	/** Message:  Illegal provider */
	private static final String ERRMSG_ILLEGAL_PROVIDER	 = "Illegal provider";

	/** IssuerName (which added the extension java.io.Serializable)	*/
	private X500Principal fIssuerX500PrincipalCache = null;
	/** IssuerName (which enabled field DER extraction)	*/
	private X500PrincipalEx fIssuerX500PrincipalExCache = null;
	/** SubjectName (which added the extension java.io.Serializable)	*/
	private X500Principal fSubjectX500PrincipalCache = null;
	/** SubjectName (which enabled field DER extraction)	*/
	private X500PrincipalEx fSubjectX500PrincipalExCache = null;
	/** BasicConstraint	*/
	private int fBasicConstraintsCache = 0;
	/** ExtendedKeyUsage	*/
	private List fExtendedKeyUsageCache = null;
	/** KeyUsage	*/
	private boolean[] fKeyUsageCache = null;
	/** IssuerAlternativeName	*/
	private Collection fIssuerAlternativeNamesCache = null;
	/** SubjectAlternativeName	*/
	private Collection fSubjectAlternativeNamesCache = null;
	/** Encoding cash	*/
	private byte[] fCertificateDERCache = null;
	/** Public Key	*/
	private PublicKey fPublicKey = null;
	/** Verification acquisition agency	*/
	private Signature fSignatureCache = null;
	/** Encoding cash of signAlgParam	*/
	private byte[] fSigAlgParamsDERCache = null;
	/** Serial No.	*/
	private BigInteger fSerialNumberCache = null;
	/** String-ized cash	*/
	private String fToStringCache = null;
	/** DER-encoded extension value	*/
	private Hashtable fExtesionDERValue = null; // <OID,DER> <String,byte[]>
	/** Verification cash	*/
	private Hashtable fVerifyCache = new Hashtable(); // <string, VerifiedPublicKeys>
														// <provider's name, verificationKeys>

	/** Maximum number of failed keys remembered per provider. */
	private static final int FAILURE_KEYS_SIZE = 10;
	/** Verification history for one provider: the first successful key and recent failed keys. */
	private class VerifiedPublicKey {
		/**
		 * Set only the first time a verification succeeds and never replaced, so later keys that
		 * also verify are matched only by recomputing the signature.
		 */
		PublicKey successKey;
		/**
		 * Failed keys in insertion order, oldest at index 0; storeFailureKey keeps the list at no
		 * more than FAILURE_KEYS_SIZE entries.
		 */
		ArrayList failureKeys = new ArrayList(FAILURE_KEYS_SIZE);
	}
	
   	/**
	 * Construct the X509CertificateImpl object from an input stream.<br>
	 * <br>
	 * Process entry detail<br>
	 * <br>
	 *	X509CertificateInfo fX509CertificateInfo, an internal information field:<br>
	 *		Generated from the input stream, then the caches are created by:<br>
	 *	<br>
	 *	--createIssuerX500Principal<br>
	 *		<br>
	 *	--createSubjectX500Principal<br>
	 *		<br>
	 *	--createSigAlgParams<br>
	 *		<br>
	 *	--createPublicKey<br>
	 *		<br>
	 *	--createExtensionValue<br>
	 *		<br>
	 *	--decodeBasicConstraints<br>
	 *		<br>
	 *	--decodeKeyUsage<br>
	 *<br>
	 * @param inStream Input stream of a Certificate Target (Not support a extraction from URL)
	 * @exception CertificateException Error occurs in decoding<br>
	 * @exception CertificateParsingException failed in the Value extraction of Extension such as BasicConstraint, KeyUsage<br>
	 */
	public X509CertificateImpl(InputStream inStream) 
			throws CertificateException
	{
		// A null stream is rejected with an unchecked exception rather than the declared
		// CertificateException, so callers that catch only the declared type will not see it.
		if(inStream == null)
		{
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);	
		}

		try {
			// I/O failures become a plain CertificateException, while malformed ASN.1 becomes the
			// more specific CertificateParsingException subclass.
			fX509CertificateInfo = new X509CertificateInfo(inStream);
		} catch(IOException e) {
			throw new CertificateException(e.getMessage());
		} catch(ASN1DecodingException e) {
			throw new CertificateParsingException(e.getMessage());
		}

		// Each of these steps can throw CertificateParsingException, in which case no object is
		// returned, so the getters that read these fields can rely on them having been built.
		createIssuerX500Principal();
		createSubjectX500Principal();
		createSigAlgParams();
		createPublicKey();
		// createExtensionValue must run before decodeBasicConstraints and decodeKeyUsage, because
		// both read through getExtensionValue, which looks values up in the map this call fills;
		// with the order swapped every certificate would appear to have neither extension.
		createExtensionValue();
		decodeBasicConstraints();
		decodeKeyUsage();
	}

	/**
	 * @see java.security.cert.Certificate#getEncoded()
	 */
	public synchronized byte[] getEncoded() throws CertificateEncodingException
	{
		// The check and the assignment happen under the instance lock, so concurrent first calls
		// encode only once.
		if(fCertificateDERCache == null)
		{
			ASN1DEREncoder derEnc = new ASN1DEREncoder();
			try {
				fCertificateDERCache = fX509CertificateInfo.encode(derEnc);
			} catch(ASN1EncodingException e) {
				throw new CertificateEncodingException(e.getMessage());
			}
		}
		// A clone is returned so that a caller who changes the array cannot alter the bytes that
		// later calls return.
		return (byte[])fCertificateDERCache.clone();
	}

	/**
	 * @see java.security.cert.Certificate#getPublicKey()
	 */
	public PublicKey getPublicKey()
	{
		// The key was built once by createPublicKey in the constructor; the same object is
		// returned on every call, not a new copy.
		return fPublicKey;
	}

	/**
	 * @see java.security.cert.X509Certificate#verify(
	 *		java.security.PublicKey,java.lang.String)
	 */
	public void verify(PublicKey inKey, String inSigProvider)
			throws
				CertificateException, NoSuchAlgorithmException,
				InvalidKeyException, NoSuchProviderException, SignatureException
	{
		// The signature creation is performed at each call.
		// Verification results are cached per provider in checkVerification.
		
		if(inSigProvider == null || inSigProvider.length()==0)
		{
			// Null and empty provider names are both rejected before any provider lookup is
			// attempted.
			throw new NoSuchProviderException(ERRMSG_ILLEGAL_PROVIDER);
		}
		
		// The algorithm is looked up by the dotted OID of the outer signatureAlgorithm, so the
		// named provider must register that algorithm under its OID alias, or getInstance throws.
		ASN1ObjectIdentifier algOID = fX509CertificateInfo.getSignatureAlgorithm().getAlgorithm();
		// Change the form from ASN1ObjectIdentifier to String.
		String algOIDStr  = algOID.getOIDString();
		// A new Signature object is created on every call, unlike the one-argument overload, which
		// reuses fSignatureCache.
		Signature sigVerify = Signature.getInstance(algOIDStr, inSigProvider);
		
		checkVerification(inKey, sigVerify);
	}

	/**
	 * @see java.security.cert.X509Certificate#verify(java.security.PublicKey)
	 */
	public void verify(PublicKey inKey)
			throws
				CertificateException, NoSuchAlgorithmException, InvalidKeyException,
				NoSuchProviderException, SignatureException
	{
		// The default-provider Signature is created on first use and shared by all later calls;
		// checkVerification locks on it while initialising and verifying, so shared use does not
		// interleave.
		if(fSignatureCache == null)
		{
			ASN1ObjectIdentifier algOID = fX509CertificateInfo.getSignatureAlgorithm().getAlgorithm();
			// Change the form from ASN1ObjectIdentifier to String
			String algOIDStr  = algOID.getOIDString();
			fSignatureCache = Signature.getInstance(algOIDStr);
		}
		
		// The provider used for the verification history is whichever one Signature.getInstance
		// picked, so this overload and the provider overload share history when they resolve to
		// the same provider.
		checkVerification(inKey, fSignatureCache);
	}
	
	/**
	 * Display X.509 certificate in String
	 *
	 * <p>
	 * Format:<br>
	 * [<br>
	 *    [<br>
	 *    Version<br>
	 *    Subject<br>
	 *    Signature Algorithm Name, OID<br>
	 *    Key algorithm, unparsed keybits<br>
	 *    Validity<br>
	 *    Issuer<br>
	 *    SerialNumber<br>
	 *    Extensions<br>
	 *    ]<br>
	 *    Signature Algorithm Name<br>
	 *    Signature Value<br>
	 * ]<br>
	 * </p>
	 *
	 * @return X.509 Definition certificate in the form of String
	 */
	public String toString()
	{
		// The text is built on the first call and the same string is returned on every later call.
		if( this.fToStringCache == null ){
			StringBuffer oBuf = new StringBuffer( );

			// To display each tag
			String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;
			String sColon = ": ";
			String sEqual = " = ";
			String sComma = ", ";
			String sSpace = " ";
			String sBracketStart = "[";
			String sBracketEnd = "]";


			// Start BracketStart
			oBuf.append( sBracketStart );
			oBuf.append( sSeparator );

			// Insert BracketStart for tbsCertificate
			oBuf.append( sBracketStart );
			oBuf.append( sSeparator );

			// Version tag
			oBuf.append( "  " );
			oBuf.append( "Version" );
			oBuf.append( sColon );
			
			// A version outside 1 to 3 appends nothing, not even the line separator, so the
			// Subject tag then follows on the same line as "Version: ".
			switch (this.getVersion()) 
			{
				case 1:
					oBuf.append( "v1" );
					oBuf.append( sSeparator );
					break;
				case 2:
					oBuf.append( "v2" );
					oBuf.append( sSeparator );
					break;
				case 3:
					oBuf.append( "v3" );
					oBuf.append( sSeparator );
					break;
				default: 
					break;	
			}

			// Subject tag
			oBuf.append( "  " );
			oBuf.append( "Subject" );
			oBuf.append( sColon );
			oBuf.append( this.getSubjectX500Principal().toString() );
			oBuf.append( sSeparator );

			// Signature Value Tag
			String sTBSCertSignatureOID = this.fX509CertificateInfo.getTbsCertificate().getSignature().getAlgorithm().getOIDString();

			oBuf.append( "  " );
			oBuf.append( "Signature Algorithm" );
			oBuf.append( sColon );
			oBuf.append( convertSigAlgOIDToName(sTBSCertSignatureOID) );
			oBuf.append( sComma );
			oBuf.append( "OID" );
			oBuf.append( sEqual );
			oBuf.append( sTBSCertSignatureOID );

			oBuf.append( sSeparator );

			// Key tag
			// algorithm, unparsed keybits
			oBuf.append( "  " );
			oBuf.append( "Key" );
			oBuf.append( sColon );
			oBuf.append( "algorithm" );
			oBuf.append( sEqual );
			// Relies on fPublicKey, which the constructor sets or else fails to build the object.
			oBuf.append( this.getPublicKey().getAlgorithm() );
			oBuf.append( sComma );
			oBuf.append( "unparsed keybits" );
			oBuf.append( sEqual );
			oBuf.append( sSeparator );

			// Unparsed PublicKey TLV
			byte[] keyData = this.getPublicKey().getEncoded();
			oBuf.append( X509Util.hexDump( keyData ) );

			// Valditiy Tag
			// StartDate, EndDate
			oBuf.append( "  " );
			oBuf.append( "Validity" );
			oBuf.append( sColon );

			oBuf.append( sBracketStart );
			oBuf.append( "From" );
			oBuf.append( sColon );
			oBuf.append( this.getNotBefore().toString() );
			oBuf.append( sComma );
			oBuf.append( sSeparator );
			// indent of 15 spaces
			for( int i=0; i<15; i++ ) oBuf.append( sSpace );
			oBuf.append( "To" );
			oBuf.append( sColon );
			oBuf.append( this.getNotAfter().toString() );
			oBuf.append( sBracketEnd );
			oBuf.append( sSeparator );

			// Issuer tag
			oBuf.append( "  " );
			oBuf.append( "Issuer" );
			oBuf.append( sColon );
			oBuf.append( this.getIssuerX500Principal().toString() );
			oBuf.append( sSeparator );

			// Certificate SerialNumber tag
			BigInteger bInt = this.getSerialNumber();
			byte[] bSerial = bInt.toByteArray();

			oBuf.append( "  " );
			oBuf.append( "SerialNumber" );
			oBuf.append( sColon );
			oBuf.append( sBracketStart );
			oBuf.append( sSpace );
			for( int i=0; i<bSerial.length; i++ ){
				oBuf.append( X509Util.byteToHexString(bSerial[i]).toLowerCase() );
				// A space follows every fourth byte except the last, so a six-byte serial prints
				// as one group of four bytes and one group of two, and a four-byte serial prints
				// as a single group with no trailing space.
				if(( i+1 ) % 4 == 0 && (i+1) != bSerial.length ) oBuf.append( sSpace );
			}
			oBuf.append( sBracketEnd );
			oBuf.append( sSeparator );

			// End of Tag
			oBuf.append( sSeparator );

			//
			// Extension tag
			//
			if( isExistExtension() )
			{
				getExtensionString( oBuf );
			}

			// End of BracketStart
			oBuf.append( sBracketEnd );
			oBuf.append( sSeparator );

			// Signature Algorithm
			oBuf.append( "  " );
			oBuf.append( "Algorithm" );
			oBuf.append( sColon );
			oBuf.append( sBracketStart );
			oBuf.append( sSpace );
			oBuf.append( getSigAlgName() );
			oBuf.append( sBracketEnd );
			oBuf.append( sSeparator );

			// Signature TLV
			oBuf.append( "  " );
			oBuf.append( "Signature" );
			oBuf.append( sColon );
			oBuf.append( sSeparator );
			byte[] signatureBit = this.getSignature();
			oBuf.append( X509Util.hexDump( signatureBit ) );

			// End of BracketStart
			oBuf.append( sBracketEnd );
			this.fToStringCache = oBuf.toString();
		}
		return this.fToStringCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#checkValidity()
	 */
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		// Uses the current time of the local clock.
		checkValidity(new Date());
	}

	/**
	 * @see java.security.cert.X509Certificate#checkValidity(java.util.Date)
	 */
	public void checkValidity(Date inDate) 
		throws CertificateExpiredException, CertificateNotYetValidException
	{
		if(inDate == null)
		{
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
		}

		X509Validity validity = fX509CertificateInfo.getTbsCertificate().getValidity();
		// 1: after notAfter, 2: before notBefore
		short nDateStats = validity.checkValidity(inDate);
		// Any status other than 1 or 2 means the date lies inside the validity period, and the
		// method returns normally.
		if(nDateStats == 1)
		{
			throw new CertificateExpiredException(ERRMSG_VALIDITY_AFTER_ERROR);
		} else if(nDateStats == 2)
		{
			throw new CertificateNotYetValidException(ERRMSG_VALIDITY_BEFOER_ERROR);
		}
	}

	/**
	 * @see java.security.cert.X509Certificate#getVersion()
	 */
	public int getVersion()
	{
		// Returned exactly as the TBS parser stored it; toString knows how to label only the
		// values 1, 2 and 3.
		return fX509CertificateInfo.getTbsCertificate().getVersion();
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getSerialNumber()
	 */
	public BigInteger getSerialNumber()
	{
		// Built on first call from the raw serial bytes; new BigInteger(byte[]) reads them as
		// signed big-endian two's complement, matching the DER INTEGER encoding.
		if(fSerialNumberCache == null)
		{
			byte[] serialNo = fX509CertificateInfo.getTbsCertificate().getSerialNumber();
			fSerialNumberCache = new BigInteger(serialNo);
		}
		return fSerialNumberCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#getIssuerDN()
	 */
	public Principal getIssuerDN()
	{
		// Returns the X500PrincipalEx copy, while getIssuerX500Principal returns the standard
		// X500Principal; both were built from the same DER bytes in createIssuerX500Principal.
		return fIssuerX500PrincipalExCache;
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getIssuerX500Principal()
	 */
	public X500Principal getIssuerX500Principal()
	{
		return fIssuerX500PrincipalCache;
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getSubjectDN()
	 */
	public Principal getSubjectDN()
	{
		return fSubjectX500PrincipalExCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#getSubjectX500Principal()
	 */
	public X500Principal getSubjectX500Principal()
	{
		return fSubjectX500PrincipalCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#getNotBefore()
	 */
	public Date getNotBefore()
	{
		return fX509CertificateInfo.getTbsCertificate().getValidity().getNotBeforeDate();
	}

	/**
	 * @see java.security.cert.X509Certificate#getNotAfter()
	 */
	public Date getNotAfter()
	{
		return fX509CertificateInfo.getTbsCertificate().getValidity().getNotAfterDate();
	}

	/**
	 * @see java.security.cert.X509Certificate#getTBSCertificate()
	 */
	public byte[] getTBSCertificate() throws CertificateEncodingException
	{
		// Encoded again on every call with no cache; checkVerification calls this for every
		// verification that is not answered from its history.
		ASN1DEREncoder derEnc = new ASN1DEREncoder();
		try {
			return fX509CertificateInfo.getTbsCertificate().encode(derEnc);
		} catch(ASN1EncodingException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getSignature()
	 */
	public byte[] getSignature()
	{
		// The array from X509CertificateInfo is passed on without a clone in this method.
		return fX509CertificateInfo.getSignatureValue();
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getSigAlgName()
	 */
	public String getSigAlgName()
	{
		// Only two OIDs are mapped to names; for any other algorithm the dotted OID string itself
		// is returned as the name.
		return convertSigAlgOIDToName(getSigAlgOID());
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getSigAlgOID()
	 */
	public String getSigAlgOID()
	{
		X509AlgorithmIdentifier alg = fX509CertificateInfo.getSignatureAlgorithm();
		return alg.getAlgorithm().getOIDString();
	}
	
	/**
	 * @see java.security.cert.X509Certificate#getSigAlgParams()
	 */
	public byte[] getSigAlgParams()
	{
		// Null when the parameters were absent or ASN.1 NULL, because createSigAlgParams leaves
		// the cache unset in those cases.
		if(fSigAlgParamsDERCache == null)
		{
			return null;
		}
		
		return (byte[])fSigAlgParamsDERCache.clone();
	}

	/**
	 * @see java.security.cert.X509Certificate#getIssuerUniqueID()
	 */
	public boolean[] getIssuerUniqueID()
	{
		return fX509CertificateInfo.getTbsCertificate().getIssuerUniqueID();
	}

	/**
	 * @see java.security.cert.X509Certificate#getSubjectUniqueID()
	 */
	public boolean[] getSubjectUniqueID()
	{
		return fX509CertificateInfo.getTbsCertificate().getSubjectUniqueID();
	}

	/**
	 * @see java.security.cert.X509Certificate#getKeyUsage()
	 */
	public boolean[] getKeyUsage()
	{
		// Null when the certificate has no KeyUsage extension; otherwise a clone, so callers
		// cannot change the bits held for later calls.
		if(fKeyUsageCache == null)
		{
			return null;
		}
		return (boolean[])fKeyUsageCache.clone();
	}

	/**
	 * @see java.security.cert.X509Certificate#getExtendedKeyUsage()
	 */
	public List getExtendedKeyUsage() throws CertificateParsingException
	{
		// The list is cached only when the extension exists; when it is absent the lookup is
		// repeated and null returned on each call.
		if(fExtendedKeyUsageCache == null)
		{
			byte[] extOctet = getExtensionValue(OID_EXT_KEY_USAGE);
			if(extOctet == null)
			{
				return null;
			}

			X509ExtKeyUsage eku = null;
			try {
				ASN1DERDecoder derDec = new ASN1DERDecoder();
				// getExtensionValue returns the DER of the extnValue OCTET STRING, so it is
				// unwrapped here and only its contents are decoded as the extension body.
				ASN1OctetString oct = new ASN1OctetString(extOctet, derDec);
				// The third argument is true only when extensions exist and this OID is not in the
				// critical set, as computed by isRulesOfExtensibility.
				eku = new X509ExtKeyUsage(oct.getBytes(), derDec, isRulesOfExtensibility(OID_EXT_KEY_USAGE));
			} catch(ASN1DecodingException ex) {
				throw new CertificateParsingException(ex.getMessage());
			}

			Vector oidVec = eku.getKeyPurposeIds();
			// The vector is copied and wrapped read-only, so the cached list can be handed to
			// every caller without being changed through it.
			fExtendedKeyUsageCache = Collections.unmodifiableList(new ArrayList(oidVec));
		}
		return fExtendedKeyUsageCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#getBasicConstraints()
	 */
	public int getBasicConstraints()
	{
		// Holds -1 for a non-CA certificate or one without the extension; otherwise the path
		// length, or Integer.MAX_VALUE when none was given, as set by decodeBasicConstraints.
		return fBasicConstraintsCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#getSubjectAlternativeNames()
	 */
	public Collection getSubjectAlternativeNames() throws CertificateParsingException
	{
		if(fSubjectAlternativeNamesCache == null)
		{
			byte[] extOctet = getExtensionValue(OID_SUBJECT_ALTNAME);
			if(extOctet == null)
			{
				return null;
			}

			X509SubjectAltName sa = null;
			try {
				ASN1DERDecoder derDec = new ASN1DERDecoder();
				ASN1OctetString oct = new ASN1OctetString(extOctet, derDec);
				sa = new X509SubjectAltName(oct.getBytes(),derDec, isRulesOfExtensibility(OID_SUBJECT_ALTNAME));
			} catch(ASN1DecodingException ex) {
				throw new CertificateParsingException(ex.getMessage());
			}

			// changeToList yields a set of single-entry maps from name type to value, and the
			// wrapper makes that outer set read-only for callers.
			fSubjectAlternativeNamesCache = Collections.unmodifiableCollection(changeToList(sa));
		}
		return fSubjectAlternativeNamesCache;
	}

	/**
	 * @see java.security.cert.X509Certificate#getIssuerAlternativeNames()
	 */
	public Collection getIssuerAlternativeNames() throws CertificateParsingException
	{
		if(fIssuerAlternativeNamesCache == null)
		{
			byte[] extOctet = getExtensionValue(OID_ISSUER_ALTNAME);
			if(extOctet == null)
			{
				return null;
			}

			X509IssuerAltName ian = null;
			try {
				ASN1DERDecoder derDec = new ASN1DERDecoder ();
				ASN1OctetString oct = new ASN1OctetString (extOctet, derDec);
				ian = new X509IssuerAltName (oct.getBytes(), derDec, isRulesOfExtensibility(OID_ISSUER_ALTNAME));
			} catch(ASN1DecodingException ex) {
				throw new CertificateParsingException(ex.getMessage());
			}

			fIssuerAlternativeNamesCache = Collections.unmodifiableCollection(changeToList(ian));
		}
		return fIssuerAlternativeNamesCache;
	}
	
	/**
	 * @see java.security.cert.X509Extension#hasUnsupportedCriticalExtension()
	 */
	public boolean hasUnsupportedCriticalExtension()
	{
		// Returns true if any critical extension is not one of the supported extensions.
		if (isExistExtension())
		{
			// The critical OIDs are dotted strings, compared below against the five extensions
			// this class decodes.
			Vector OIDVec = fX509CertificateInfo.getTbsCertificate().getExtensions().getCriticalExtension();
			/**
			 * extensions supported
			 * KeyUsage              OID_KEY_USAGE = "2.5.29.15"
			 * ExtendedKeyUsage              OID_EXT_KEY_USAGE = "2.5.29.37"
			 * SubjectAltName              OID_SUBJECT_ALTNAME = "2.5.29.17";
			 * IssuerAltName                OID_ISSUER_ALTNAME = "2.5.29.18";
			 * BasicConstraint             OID_BASIC_CONSTRAINTS = "2.5.29.19";
			 */
			
			for (int i = 0; i < OIDVec.size(); i++) {
				if ((!OIDVec.get(i).equals(OID_KEY_USAGE))
					&& (!OIDVec.get(i).equals(OID_EXT_KEY_USAGE))
					&& (!OIDVec.get(i).equals(OID_BASIC_CONSTRAINTS))
					&& (!OIDVec.get(i).equals(OID_ISSUER_ALTNAME))
					&& (!OIDVec.get(i).equals(OID_SUBJECT_ALTNAME)))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * @see java.security.cert.X509Certificate#getExtensionValue(java.lang.String)
	 */
	public byte[] getExtensionValue(String oid)
	{
		// A null OID is rejected with an unchecked exception rather than by returning null.
		if (oid == null)
		{
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
		}
		
		if (isExistExtension())
		{
			// Keys are the dotted OID strings stored by createExtensionValue, so the lookup needs
			// the exact dotted form.
			if ((!fExtesionDERValue.containsKey(oid)))
			{
				// Extension not present
				return null;
			}

			byte[] derValue = (byte[])fExtesionDERValue.get(oid);

			// A clone is returned so callers cannot change the bytes held in the map, which the
			// getters and decoders read again later.
			return (byte[])derValue.clone();
		}
		return null;
	}

	/**
	 * @see java.security.cert.X509Extension#getCriticalExtensionOIDs()
	 */
	public Set getCriticalExtensionOIDs()
	{
		if (isExistExtension())
		{
			X509TBSCertificate tbs = fX509CertificateInfo.getTbsCertificate();
			Vector OIDVec = tbs.getExtensions().getCriticalExtension();
			// An empty set is returned when the extensions container exists but gives no critical
			// list; null, further down, means the certificate has no extensions at all.
			if (OIDVec == null)
			{
				return new HashSet();
			}
			return new HashSet (OIDVec);
		}
		return null;
	}

	/**
	 * @see java.security.cert.X509Extension#getNonCriticalExtensionOIDs()
	 */
	public Set getNonCriticalExtensionOIDs()
	{
		if (isExistExtension())
		{
			Vector OIDVec = fX509CertificateInfo.getTbsCertificate().getExtensions().getNonCriticalExtension();
			if (OIDVec == null)
			{
				return new HashSet();
			}
			return new HashSet (OIDVec);
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Internal Method Group
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Display if there is an extension or not.
	 *
	 * @return If there is an Extension, True; else, False
	 */
	private boolean isExistExtension()
	{
		// Presence is decided only by whether the TBS part holds an extensions object; the fields
		// that depend on extensions all branch on this result.
		if (fX509CertificateInfo.getTbsCertificate().getExtensions() == null)
		{
			return false;
		}
		return true;
	}


	/**
	 * Append a string form of the extensions to the specified StringBuffer object.
	 *
	 *<br>
	 * @param oBuf Object to which the string is appended
	 */
	private void getExtensionString( StringBuffer oBuf )
	{
		String sColon = ": ";
		String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;

		// Extensions
		int extenNum = fX509CertificateInfo.getTbsCertificate().getExtensions().getExtenNum();
		oBuf.append( "Certificate Extensions" );
		oBuf.append( sColon );
		oBuf.append( extenNum );
		oBuf.append( sSeparator );

		X509Extensions extensions = fX509CertificateInfo.getTbsCertificate().getExtensions();
		Enumeration oEnum = extensions.getExtensionAll().elements();

		// This decoder is shared across iterations only for unwrapping the outer OCTET STRING;
		// each extension body is decoded with its own new decoder.
		ASN1DERDecoder derDec = new ASN1DERDecoder();
		for( int i=0 ; i < extenNum ; i++ )
		{
			X509Extension exten = (X509Extension)oEnum.nextElement();
			String oIDStr = exten.getExtnId().getOIDString();

			// Extension Header tag(ObjectId, Crititicality)
			oBuf.append( "[" );
			oBuf.append( i+1 );
			oBuf.append( "]" );
			// The header is built apart from oBuf so that it is appended only when the extension
			// decodes; on a decoding failure only the extension's own toString is written after
			// the index.
			StringBuffer oBufHeader = new StringBuffer();
			oBufHeader.append(sColon);
			oBufHeader.append( " ObjectId" );
			oBufHeader.append( sColon );
			oBufHeader.append( oIDStr );
			oBufHeader.append( " Criticality" );
			oBufHeader.append( sColon );
			oBufHeader.append( exten.isCritical() );
			oBufHeader.append( sSeparator ); // the end of tag.
			String extHeader = oBufHeader.toString();

			// BasicConstraints
			if( oIDStr.equals( OID_BASIC_CONSTRAINTS ) )
			{
				try {
					ASN1OctetString oct = new ASN1OctetString( getExtensionValue( OID_BASIC_CONSTRAINTS ), derDec );
					// These decoders are called without the extensibility flag that the getters
					// pass, so the printed form may differ from what the getters accept.
					X509BasicConstraints bc = new X509BasicConstraints( oct.getBytes(), new ASN1DERDecoder() );
					oBuf.append( extHeader );
					oBuf.append( bc.toString() );
				}catch(ASN1DecodingException ex) {
					oBuf.append( exten.toString() );
				}
			}else if( oIDStr.equals( OID_EXT_KEY_USAGE ) )
			{ // ExtendedKeyUsage
				try {
					ASN1OctetString oct = new ASN1OctetString( getExtensionValue( OID_EXT_KEY_USAGE ), derDec );
					X509ExtKeyUsage eku = new X509ExtKeyUsage( oct.getBytes(), new ASN1DERDecoder() );
					oBuf.append( extHeader );
					oBuf.append( eku.toString() );
				}catch(ASN1DecodingException ex) {
					oBuf.append( exten.toString() );
				}
			}else if( oIDStr.equals( OID_ISSUER_ALTNAME ) )
			{ // IssuerAltName
				try {
					ASN1OctetString oct = new ASN1OctetString( getExtensionValue( OID_ISSUER_ALTNAME ), derDec );
					X509IssuerAltName ian = new X509IssuerAltName( oct.getBytes(), new ASN1DERDecoder() );
					oBuf.append( extHeader );
					oBuf.append( ian.toString() );
				}catch(ASN1DecodingException ex) {
					oBuf.append( exten.toString() );
				}
			}else if( oIDStr.equals( OID_KEY_USAGE ) )
			{ // KeyUsage
				try {
					ASN1OctetString oct = new ASN1OctetString( getExtensionValue( OID_KEY_USAGE ), derDec );
					X509KeyUsage ku = new X509KeyUsage( oct.getBytes(), new ASN1DERDecoder() );
					oBuf.append( extHeader );
					oBuf.append( ku.toString() );
				}catch(ASN1DecodingException ex) {
					oBuf.append( exten.toString() );
				}

			}else if( oIDStr.equals( OID_SUBJECT_ALTNAME ) )
			{ // SubjectAltName
				try {
					ASN1OctetString oct = new ASN1OctetString( getExtensionValue( OID_SUBJECT_ALTNAME ), derDec );
					X509SubjectAltName san = new X509SubjectAltName( oct.getBytes(), new ASN1DERDecoder() );
					oBuf.append( extHeader );
					oBuf.append( san.toString() );
				}catch(ASN1DecodingException ex) {
					oBuf.append( exten.toString() );
				}
			}else
			{
				// Extensions other than the five known ones are printed through their generic
				// toString, without the ObjectId and Criticality header.
				oBuf.append( exten.toString() );
			}

			// End of tag "X509Extension"
			oBuf.append( sSeparator );

		}

	}

	/**
	 * Convert general names into a set of single-entry maps {type: value}.
	 * Types 0, 3 and 5 carry raw bytes; other types carry strings.
	 */
	private HashSet changeToList(X509GeneralNames ingns)
	{
		// Because the result is a HashSet of HashMaps, two names of the same string type and equal
		// value merge into one entry, while byte-array values compare by identity and therefore
		// stay separate even when their contents match.
		HashSet retList = new HashSet();
		for (int i=0;i<ingns.size();i++) {
			X509GeneralName gn = (X509GeneralName)ingns.elementAt(i);
			HashMap entryList = new HashMap();
			Integer nType = new Integer(gn.getType());
			// For types 0, 3 and 5 the value is stored as bytes; every other type is read with
			// getString.
			if (nType.intValue()==0 || nType.intValue()==3 || nType.intValue()==5) {
				byte[] bData = gn.getBytes();
				// The bytes are cloned so the returned map does not share its array with the
				// parsed general name.
				byte[] bCloneData = (byte[]) bData.clone();
				entryList.put(nType,bCloneData);
			} else {
				String sData = gn.getString();
				entryList.put(nType,sData);
			}
			retList.add(entryList);
		}
		return retList;
	}
	
	/**
	 * Verify the signature with the given key, using the per-provider verification history.
	 */
	private void checkVerification(PublicKey inKey, Signature inSig)
			throws
				CertificateException,
				InvalidKeyException, SignatureException
	{
		// History is kept per provider name, because a key that fails with one provider's
		// implementation might verify with another's.
		String provName = inSig.getProvider().getName();
		
		VerifiedPublicKey verifiedKeys = null;
		verifiedKeys = (VerifiedPublicKey)fVerifyCache.get(provName);
		if(verifiedKeys != null)
		{
			PublicKey successKey = verifiedKeys.successKey;
			ArrayList failureKeys = verifiedKeys.failureKeys;
			
			// Return success result when a key is successful or the codes are the same.
			if(successKey != null)
			{
				// Equality is tried first, then the encodings are compared, so a key of a
				// different class with identical encoded bytes still counts as the known good key.
				if(successKey.equals(inKey)) return;
				// When the success key is not equal, the encoded bytes are compared.
				byte[] tKeyEnc = successKey.getEncoded();
				byte[] inKeyEnc = inKey.getEncoded();
				if(Arrays.equals(tKeyEnc,inKeyEnc)) return;
			}
			
			// A key already in the failure list is rejected at once without computing the
			// signature again.
			if(ckeckExistFailureKeys(inKey,failureKeys))
			{
				// The same key already failed verification before.
				throw new SignatureException(ERRMSG_SIGNATURE_ERROR); //Message: Signature error
			}
		} else
		{
			// The entry is stored before verification runs, so even a failing first attempt leaves
			// an entry that holds only the failed key.
			verifiedKeys = new VerifiedPublicKey();
			fVerifyCache.put(provName, verifiedKeys);
		}

		// The TBS bytes are encoded outside the lock, which covers only the Signature object.
		byte[] encodedCert = getTBSCertificate();
		// The lock keeps initVerify, update and verify together when several threads share
		// fSignatureCache; without it one thread could reinitialise the object between another's
		// update and verify.
		synchronized(inSig)
		{
			// An InvalidKeyException thrown here propagates without the key being added to the
			// failure list, so the same key is retried on the next call.
			inSig.initVerify(inKey);
			inSig.update(encodedCert);
			if(inSig.verify(getSignature()) == false)
			{
				//  In case of an erroneous verification,
				//  the failure result is cached. It will return failure result with the next verification.
				storeFailureKey(inKey,verifiedKeys.failureKeys);
				
				// Call Exception if the verification result is NG.
				throw new SignatureException(ERRMSG_SIGNATURE_ERROR); //Message: SignatureError
			}else
			{
				// Only the first successful key is recorded; a later, different key that verifies
				// leaves successKey unchanged.
				if(verifiedKeys.successKey == null) verifiedKeys.successKey = inKey;
			}
		}
	}

	/**
	 * Reports whether the key matches any recorded failed key, first by equals and then by encoded
	 * bytes.
	 */
	private boolean ckeckExistFailureKeys(PublicKey inKey, ArrayList inFailureKeys)
	{
		// An empty list returns at once, avoiding any calls to getEncoded.
		if(inFailureKeys.size()==0) return false;
		
		PublicKey key;
		for(int i=0;i<inFailureKeys.size();i++)
		{
			key  = (PublicKey)inFailureKeys.get(i);
			if(key.equals(inKey)) return true;
		}
		
		// The comparison with encoded bytes is performed if there is no failure result which matches in key.
		for(int i=0;i<inFailureKeys.size();i++)
		{
			key  = (PublicKey)inFailureKeys.get(i);
			byte[] keyEnc = key.getEncoded();
			byte[] inKeyEnc = inKey.getEncoded();
			
			if(Arrays.equals(keyEnc,inKeyEnc)) return true;
		}
		
		return false;
	}

	/**
	 * Appends a failed key, dropping the oldest first when the list is full.
	 */
	private void storeFailureKey(PublicKey inKey, ArrayList inFailureKeys)
	{
		// Drop the oldest failed key when the history is full.
		if(inFailureKeys.size()== FAILURE_KEYS_SIZE)
		{
			// Once ten keys are stored, the eleventh failure removes the one at index 0, so the
			// list behaves as a first-in, first-out window of the last ten distinct failures.
			inFailureKeys.remove(0);
		}
		
		// Duplicates do not pile up, because checkVerification rejects a key already in the list
		// before verify ever runs.
		inFailureKeys.add(inKey);
	}

	/**
	 * Acquire the value of BasicConstraint from Extension and assign it to fBasicConstraintsCache.
	 */
	private void decodeBasicConstraints()
			throws CertificateParsingException
	{
		// A missing extension is treated the same as a non-CA certificate and gives -1.
		byte[] extOctet = getExtensionValue(OID_BASIC_CONSTRAINTS);
		if(extOctet == null)
		{
			fBasicConstraintsCache = -1;
			return;
		}

		ASN1DERDecoder derDec  = new ASN1DERDecoder();
		X509BasicConstraints bc = null;
		try {
			ASN1OctetString oct = new ASN1OctetString(extOctet, derDec);
			// The outer OCTET STRING is unwrapped first and its contents decoded, with the
			// extensibility flag from isRulesOfExtensibility.
			bc = new X509BasicConstraints(oct.getBytes(), derDec, isRulesOfExtensibility(OID_BASIC_CONSTRAINTS));
		} catch(ASN1DecodingException ex) {
			throw new CertificateParsingException("BasicConstraints-Extension decode error");
		}

		if(bc.isCa())
		{
			if(bc.getPathLenConstraint()!=null)
			{
				try {
					// getInteger throws ASN1OutOfRangeException when the path length does not fit
					// in an int, which is turned into a parsing failure of the whole constructor.
					fBasicConstraintsCache = bc.getPathLenConstraint().getInteger();
				} catch(ASN1OutOfRangeException ex) {
					// The PathLength must fit in an int.
					throw new CertificateParsingException("PathLength in BasicConstraints is over the range of int");
				}
			}else
			{
				// No pathLenConstraint: unlimited path length.
				fBasicConstraintsCache = Integer.MAX_VALUE;
			}
		}else
		{
			// A certificate whose extension marks it as not a CA gets -1, whatever
			// pathLenConstraint it carries.
			fBasicConstraintsCache = -1;
		}
	}

	/**
	 * Acquire KeyUsage from an extension and assign it to fKeyUsageCache.
	 */
	private void decodeKeyUsage() throws CertificateParsingException
	{
		byte[] extOctet = getExtensionValue(OID_KEY_USAGE);
		if(extOctet == null)
		{
			// Null here makes getKeyUsage return null rather than an empty array.
			fKeyUsageCache = null;
			return;
		}
		
		ASN1DERDecoder derDec = new ASN1DERDecoder ();
		X509KeyUsage ku = null;
		try {
			ASN1OctetString oct = new ASN1OctetString (extOctet, derDec);
			ku = new X509KeyUsage (oct.getBytes(), derDec, isRulesOfExtensibility(OID_KEY_USAGE));
		} catch(ASN1DecodingException ex) {
			throw new CertificateParsingException("KeyUsage-Extension decode error");
		}
		
		// The array is kept as returned by the decoder; getKeyUsage hands out clones of it.
		fKeyUsageCache = ku.getKeyUsage();
	}

	/**
	 * [Rules of EXTENSIBILITY ]
	 * True when extensions exist and the given extension is not marked critical.
	 */
	private boolean isRulesOfExtensibility(String inOID)
	{
		// The cast holds because getCriticalExtensionOIDs returns a HashSet on both of its
		// non-null paths; null arises only when there are no extensions at all, and then the
		// result is false.
		HashSet extSet = (HashSet)getCriticalExtensionOIDs();
		if(extSet == null) return false;

		return !extSet.contains(inOID);
	}

	/**
	 * Create the public key from the SubjectPublicKeyInfo of the certificate.
	 *
	 *<br>
	 * @exception CertificateParsingException Illegal encoding data of PublicKey in the Certificate
	 * @exception CertificateParsingException Algorithm as public key does not exist.
	 */
	private void createPublicKey() throws CertificateParsingException
	{
		// The key type is chosen from the SubjectPublicKeyInfo algorithm OID, so
		// KeyFactory.getInstance needs a provider that registers that algorithm under its dotted
		// OID.
		X509TBSCertificate tbs = fX509CertificateInfo.getTbsCertificate();
		X509SubjectPublicKeyInfo spki = tbs.getSubjectPublicKeyInfo();
		ASN1ObjectIdentifier algOID = spki.getAlgorithm().getAlgorithm();
		//  Translate into String for the key factory.
		String algOIDStr  = algOID.getOIDString();
		
		// The whole SubjectPublicKeyInfo TLV is passed, which is the X.509 encoding that
		// X509EncodedKeySpec expects.
		byte[] encodedKey = spki.getTLV();
		X509EncodedKeySpec kspec = new X509EncodedKeySpec(encodedKey);
		
		try {
			fPublicKey = KeyFactory.getInstance(algOIDStr).generatePublic(kspec);
		} catch(InvalidKeySpecException ex) {
			throw new CertificateParsingException("Illegal encode data of publickey");
		} catch(NoSuchAlgorithmException ex) {
			throw new CertificateParsingException("No such algorithm to create publickey");
		}
	}
	
	/**
	 * Create a class variable of IssuerName (X500Principal, X500PrincipalEx).
	 *
	 *<br>
	 * @exception CertificateParsingException If DER encoding of IssuerName fails
	 */
	private void createIssuerX500Principal()
			throws CertificateParsingException
	{
		// The name is encoded again to DER and both principal forms are built from the same bytes,
		// so getIssuerDN and getIssuerX500Principal describe the same name.
		ASN1DEREncoder derEnc = new ASN1DEREncoder();
		X509TBSCertificate tbs = fX509CertificateInfo.getTbsCertificate();
		byte[] issuerDNbyte = null;

		try {
			issuerDNbyte = tbs.getIssuer().encode(derEnc);
		} catch(ASN1EncodingException ex) {
			throw new CertificateParsingException("Creation of IssuerX500Principal failed");
		}

		// The standard X500Principal constructor throws IllegalArgumentException on bytes it
		// cannot parse, and that exception is not converted here.
		fIssuerX500PrincipalCache = new X500Principal(issuerDNbyte);
		fIssuerX500PrincipalExCache = new X500PrincipalEx(issuerDNbyte);
	}

	/**
	 * Create a class variable of SubjectName (X500Principal, X500PrincipalEx).
	 *
	 *<br>
	 * @exception CertificateParsingException If DER encoding of SubjectName fails
	 */
	private void createSubjectX500Principal()
			throws CertificateParsingException
	{
		ASN1DEREncoder derEnc = new ASN1DEREncoder();
		X509TBSCertificate tbs = fX509CertificateInfo.getTbsCertificate();
		byte[] subjectDNbyte = null;

		try {
			subjectDNbyte = tbs.getSubject().encode(derEnc);
		} catch(ASN1EncodingException ex) {
			throw new CertificateParsingException("Creation of SubjectX500Principal failed");
		}

		// Same scheme as the issuer: both subject forms come from one DER encoding of the subject
		// name.
		fSubjectX500PrincipalCache = new X500Principal(subjectDNbyte);
		fSubjectX500PrincipalExCache = new X500PrincipalEx(subjectDNbyte);
	}

	/**
	 * Stores the DER encoding of the outer signature algorithm's parameters, or leaves it null
	 * when they are absent or ASN.1 NULL.
	 */
	private void createSigAlgParams()
			throws CertificateParsingException
	{
		X509AlgorithmIdentifier alg = fX509CertificateInfo.getSignatureAlgorithm();
		ASN1Any param =  alg.getParameters() ;
		// Acquires Encoded data of signAlgParams.
		// Absent or NULL parameters are not encoded.
		if(param != null && !param.equals(new ASN1Null()) )
		{
			ASN1DEREncoder derEnc = new ASN1DEREncoder();
			try {
				// The stored bytes are what getSigAlgParams clones for callers, so encoding
				// happens once here rather than on each request.
				fSigAlgParamsDERCache = alg.getParameters().encode(derEnc);
			} catch(ASN1EncodingException ex) {
				throw new CertificateParsingException("DER encode of SignitureAlgorithmParameter failed");
			}
		}
	}
	
	/**
	 * Acquire DER-encoded extension value.
	 *
	 *<br>
	 * @exception CertificateParsingException If DER encoding of extension value fails
	 */
	private void createExtensionValue()
			throws CertificateParsingException
	{
		if(isExistExtension()) //If there are extensions
		{
			X509Extensions extns = fX509CertificateInfo.getTbsCertificate().getExtensions();

			// The map exists only when the certificate has extensions and stays null otherwise,
			// which is why getExtensionValue tests isExistExtension before using it.
			fExtesionDERValue = new Hashtable(0);
			for (int i=0; i<extns.size(); i++)
			{
				X509Extension ext = (X509Extension)extns.elementAt(i);
				ASN1DEREncoder derenc = new ASN1DEREncoder();

				try {
					// Entries are keyed by dotted OID, so if a certificate repeats an OID, the
					// later extension's value replaces the earlier one in the map.
					fExtesionDERValue.put(ext.getExtnId().getOIDString(),ext.getExtnValue().encode(derenc));
				} catch(ASN1EncodingException ex) {
					throw new CertificateParsingException("DER encode of ExtenValue(OID:"+ext.getExtnId().getOIDString()+")  failed");
				}
			}
		} else
		{
			fExtesionDERValue = null;
		}
	}
	
	/**
	 *	Exchange from OID to signature algorithm name only for known constants.
	 * <br>
	 * @param sOID Signature Algorithm OID
	 * @return Signature Algorithm NAME
	 */
	private String convertSigAlgOIDToName(String sOID)
	{
		// Exact string matching on the dotted OID; any variation in form falls through to the last
		// branch and returns the OID unchanged.
		if(sOID.equals("1.2.840.113549.1.1.4"))
		{
			return SIGALG_NAME_MD5RSA;
		} else if(sOID.equals("1.2.840.113549.1.1.5"))
		{
			return SIGALG_NAME_SHA1RSA;
		}else
		{
			return sOID;
		}
	}
}
