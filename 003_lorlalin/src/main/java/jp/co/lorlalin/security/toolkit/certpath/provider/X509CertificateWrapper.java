/*
 * Presents any X509Certificate through a delegate that is always a toolkit X509CertificateImpl.
 * The constructor and the static convert both unwrap an existing wrapper, keep an
 * X509CertificateImpl as it is, and rebuild anything else from its DER encoding through
 * convertCertificate. Every certificate accessor, both verify overloads and toString forward
 * straight to that delegate, so results, exceptions and returned arrays or collections are exactly
 * what the delegate gives. equals and hashCode are computed here from the encoded bytes instead of
 * being forwarded, so a wrapper can equal an unwrapped certificate that has the same type and
 * encoding. The delegate is set once in the constructor and never reassigned.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.jca.provider.X509CertificateImpl;
import jp.co.lorlalin.security.toolkit.util.HashCalculator;

/**
 * Wrapper class of java.security.cert.X509Certificate.
 * This class wraps another instance of java.security.cert.X509Certificate.
 * The main target is that an instance of X509CertificateImpl is handled
 * not through this class.
 * If an instance of another type (not X509CertificateImpl) is passed to 
 * constructor, it is wrapped as X509CertificateImpl.
 *  
 */
public class X509CertificateWrapper extends java.security.cert.X509Certificate
{
    /**
     * Instance of X509Certificate
     */
    private java.security.cert.X509Certificate fCertificate;
    
    /**
     * Constructor.
     * @param inCertificate an instance of X509Certificate
     * @throws CertificateException an exception occurs
     */
    public X509CertificateWrapper(final java.security.cert.X509Certificate inCertificate) throws java.security.cert.CertificateException
    {
		// A null argument fails at once with NullPointerException instead of failing later on
		// first use.
		if(inCertificate == null)
		{
			throw new NullPointerException("Null X509Certificate(param:inCertificate)");
		}

		// The wrapper test comes before the X509CertificateImpl test, so a wrapper around a
		// wrapper collapses to one level and fCertificate is never itself a wrapper.
		if(inCertificate instanceof X509CertificateWrapper)
		{
			fCertificate = ((X509CertificateWrapper)inCertificate).fCertificate;
		}
		else if(inCertificate instanceof X509CertificateImpl)
		{
			// An existing X509CertificateImpl is shared by assignment, so the wrapper and the
			// caller hold the same object.
			fCertificate = inCertificate;
		}
		else
		{
			// Any other implementation is rebuilt from its encoding. A
			// CertificateEncodingException from getEncoded, or a parse failure, propagates out of
			// the constructor.
			fCertificate = convertCertificate(inCertificate);
		}
    }
    
    /**
     * Convert an instance of X509Certificate to 
     * another type of instance.
     * This method performs this conversion through the
     * DER-encoded byte array. 
     * @param inCertificate source instance of X509Certificate
     * @return destination instance of X509Certificate
     * @throws CertificateException an exception occurs
     */
    private static java.security.cert.X509Certificate convertCertificate(final java.security.cert.X509Certificate inCertificate) throws java.security.cert.CertificateException
    {
		// outCertificate stays null only when an exception is thrown, and in that case nothing is
		// returned.
		java.security.cert.X509Certificate outCertificate = null;
		java.io.ByteArrayInputStream bais = null;

		try
		{
			// Round-trips through the DER encoding, so the result is a new X509CertificateImpl
			// built from the same bytes and separate from inCertificate.
			bais = new java.io.ByteArrayInputStream(inCertificate.getEncoded());
			outCertificate = new jp.co.lorlalin.security.toolkit.jca.provider.X509CertificateImpl(bais);
		}
		finally
		{
			// The finally block only closes the stream. A failure in close is printed and
			// swallowed, so it never replaces a parse exception or the result.
			try
			{
				if(bais != null)
				{
					bais.close();
				}
			}
			catch(final Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return outCertificate;
    }
    
    /**
     * Checks that the certificate is currently valid. 
     * If it is not valid, an exception is thrown. 
     * @throws CertificateExpiredException if the certificate has expired.
     * @throws CertificateNotYetValidException if the certificate is not yet valid.
     */
    public void checkValidity() throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException
    {
        // The wrapper adds no checks of its own; the outcome and any exception come unchanged from
        // the delegate.
        fCertificate.checkValidity();
    }
    
    /**
     * Checks that the specified date is within the certificate's validity period. 
     * If not, an exception is thrown.
     * @param inDate the Date to check against to see if this certificate is valid at that date/time. 
     * @throws CertificateExpiredException if the certificate has expired with respect to the Date supplied. 
     * @throws CertificateNotYetValidException if the certificate is not yet valid with respect to the Date supplied.
     */
    public void checkValidity(final Date inDate) throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException
    {
        fCertificate.checkValidity(inDate);
    }
    
    /**
     * Gets the version (version number) value from the certificate. 
     * Note that the integer value 0 corresponds to v1 (the default),
     * 1 to v2, and 2 to v3.  
     * @return the version number from the ASN.1 encoding, i.e. 0, 1,
     * or 2. 
     */
    public int getVersion()
    {
    	// This accessor and the ones below forward with no caching or conversion, so each call
    	// reflects the delegate directly.
    	return fCertificate.getVersion();
    }
    
    /**
     * Gets the serial number from the certificate. The serial number is an integer value
     * specified by the issuing CA that is unique for each certificate it
     * issues.  This, together with a principal name, identifies the
     * certificate.
     * @return the serial number.
     */
    public java.math.BigInteger getSerialNumber()
    {
    	return fCertificate.getSerialNumber();
    }

    /**
     * Gets the issuer (issuer) identity from the certificate. 
     * The issuer name identifies the entity that has signed and issued the
     * certificate.
     * @return a Principal representing the issuer
     */
    public java.security.Principal getIssuerDN()
    {
    	return fCertificate.getIssuerDN();
    }
    
    /**
     * Returns the issuer of the <code>X509Certificate</code>.
     * @return the issuer of the <code>X509Certificate</code>.
     */
    public javax.security.auth.x500.X500Principal getIssuerX500Principal()
    {
        return fCertificate.getIssuerX500Principal();
    }

    /**
     * Gets the subject (subject) identity from the certificate. 
     * The CA (which is given by the issuer distinguished name) signs the
     * subject name together with its public key to create the certificate.
     * @return a Principal representing the subject
     */
    public java.security.Principal getSubjectDN()
    {
    	return fCertificate.getSubjectDN();
    }

    /**
     * Returns the subject of the <code>X509Certificate</code>.
     * @return the subject of the <code>X509Certificate</code>.
     */
    public javax.security.auth.x500.X500Principal getSubjectX500Principal()
    {
        return fCertificate.getSubjectX500Principal();
    }

    /**
     * Gets the beginning of the certificate validity period. 
     * @return the start date of the validity period.
     */
    public java.util.Date getNotBefore()
    {
    	return fCertificate.getNotBefore();
    }
    
    /**
     * Gets the end of the certificate validity period. 
     * @return the end date of the validity period.
     */
    public java.util.Date getNotAfter()
    {
    	return fCertificate.getNotAfter();
    }
    
    /**
     * Gets the DER-encoded certificate information (the tbsCertificate)
     * from the certificate.
	 * @return the encoded "To be signed" part of the X.509 Certificate.
     * @throws CertificateEncodingException if building or extracting the encoded form fails.
	 */
    public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException
    {
        return fCertificate.getTBSCertificate();
    }
    
    /**
     * Gets the raw signature bits from the Certificate.
     * @return the signature.
     */
    public byte[] getSignature()
    {
        return fCertificate.getSignature();
    }
    
    /**
     * Gets the signature algorithm name for the certificate
     * signature algorithm.  
     * @return the signature algorithm name.
     */
    public String getSigAlgName()
    {
    	return fCertificate.getSigAlgName();
    }
    
    /**
     * Gets the signature algorithm OID string from the certificate.
     * @return the signature algorithm OID string.
     */
    public String getSigAlgOID()
    {
    	return fCertificate.getSigAlgOID();
    }
    
    /**
     * Gets the DER-encoded signature algorithm parameters from this
     * certificate's signature algorithm.     
     * @return the DER-encoded signature algorithm parameters, or
     * null if no parameters are present.
     */
    public byte[] getSigAlgParams()
    {
    	return fCertificate.getSigAlgParams();
    }
    
    /**
     * Gets the issuer's unique ID from the certificate. 
     * @return the issuer's unique ID.
     */
    public boolean[] getIssuerUniqueID()
    {
    	return fCertificate.getIssuerUniqueID();
    }
    
    /**
     * Gets the subject's unique ID from the certificate.
     * @return the subject's unique ID.
     */
    public boolean[] getSubjectUniqueID()
    {
    	return fCertificate.getSubjectUniqueID();
    }
    
    /**
     * Gets a boolean array representing bits of the KeyUsage extension.
     * @return the KeyUsage extension, or null if it is not present.
     */
    public boolean[] getKeyUsage()
    {
    	return fCertificate.getKeyUsage();
    }
     
    /**
     * Gets an unmodifiable list of Strings representing the OBJECT IDENTIFIERs
     * of the ExtKeyUsageSyntax field of the extended key usage extension. 
     * @return a list of extended key uses (as Strings of OBJECT
     * IDENTIFIERs), or null if the ExtendedKeyUsage extension
     * is not present.
     * @throws CertificateParsingException if the extension cannot
     * be decoded. 
     */
    public java.util.List getExtendedKeyUsage() throws java.security.cert.CertificateParsingException
    {
    	return fCertificate.getExtendedKeyUsage();
    }

    /**
     * Gets the certificate constraints path length from the
     * BasicConstraints extension, if present.  The value of pathLenConstraint 
     * to get depending on the type of the certificate:
	 * <br> - if it is not a CA certificate, -1 will be returned.
     * <br> - if it is a CA certificate but has no pathLenConstraint field set, Integer.MAX_VALUE will be returned.
     * <br> - or else the value of pathLenConstraint field will be returned.
	 * @return the value of the certificate constraint path length.
     */
    public int getBasicConstraints()
    {
    	return fCertificate.getBasicConstraints();
    }
    
    /**
     * Gets the subject alternative names from the wrapped certificate.
     * Note that a null return value means that there are no
	 * alternative names to use in matching. 
     * @return a collection of subject alternative names, or null if this field is not present.
     * @throws CertificateParsingException if the extension cannot be
     * decoded. 
     */
    public Collection getSubjectAlternativeNames() throws java.security.cert.CertificateParsingException
    {
    	return fCertificate.getSubjectAlternativeNames();
    }

	/**
     * Gets the issuer alternative names from the wrapped certificate.
	 * Note that a null return value means that there are no alternative 
     * names to use in matching. 
     * @return a collection of issuer alternative names, or null if this field is not present.
     * @throws CertificateParsingException if the extension cannot be
     * decoded. 
     */
    public Collection getIssuerAlternativeNames() throws java.security.cert.CertificateParsingException
    {
    	return fCertificate.getIssuerAlternativeNames();
    }
    
    /**
     * Returns true if the wrapped certificate has unsupported critical extensions.
     * @return true if there is any unsupported critical extension, else false
    */
    public boolean hasUnsupportedCriticalExtension()
    {
    	return fCertificate.hasUnsupportedCriticalExtension();
    }
    
    /**
     * Gets the Set of OIDs for the extensions declared to be
     * critical by the certificate.
     * 
     * @return a Set of <code>String</code> representing the OIDs of the critical
     * extensions, or null if there are no extensions. 
     */
    public Set getCriticalExtensionOIDs()
    {
    	return fCertificate.getCriticalExtensionOIDs();
    }
    
    /**
     * Gets the Set of OIDs for the extensions declared to be
     * non critical by the certificate.
     * 
     * @return a Set of <code>String</code> representing the OIDs of the non-critical
     * extensions, or null if there are no extensions. 
     */
    public Set getNonCriticalExtensionOIDs()
    {
    	return fCertificate.getNonCriticalExtensionOIDs();
    }
    
    /**
     * Gets the DER-encoded <code>Extension</code> value for a particular extension 
     * from the certificate. 
     * 
     * @param inOid the object identifier for the extension.
     * @return the <code>Extension</code> value.
     */
    public byte[] getExtensionValue(final String inOid)
    {
    	return fCertificate.getExtensionValue(inOid);
    }
    
    /**
     * Compares this certificate for equality with the specified object.
     * Two certificates are equal if their types match (ignoring case)
     * and their encoded forms are identical.
     * 
     * @param inOther the object to compare with.
     * @return true if <code>other</code> is a duplicate of this certificate.
     */
    public boolean equals(final Object inOther)
    {
        // identity test
        if(this == inOther)
        {
            // The same instance is equal without encoding anything.
            return true;
        }
        // instanceof is already false for null, so both tests yield false, and any object that is
        // not a Certificate is unequal.
        if(inOther==null || !(inOther instanceof java.security.cert.Certificate))
        {
            return false;
        }
        
        try
        {
	        // different types test
            final String thisType  = this.getType();
            // getType is not overridden in this class. Types are compared ignoring case before the
            // encodings, which cost more to fetch.
            final String otherType = ((java.security.cert.Certificate)inOther).getType();
            if(!thisType.equalsIgnoreCase(otherType))
            {
                return false;
            }

            // different encoded-value test
            final byte[] thisCert  = this.getEncoded();
            // The other side may be any Certificate, wrapped or not, and only its encoding is
            // used.
            final byte[] otherCert = ((java.security.cert.Certificate)inOther).getEncoded();
            // A null encoding on either side counts as unequal instead of raising an error.
            if(thisCert == null || otherCert==null)
            {
            	return false;
            }
            // Different lengths settle the result without a byte scan.
            if(thisCert.length != otherCert.length)
            {
                return false;
            }
            // Compares byte by byte after the length check. For example, two 800-byte encodings
            // that differ only in the last byte return false at i = 799.
            for(int i=0;i<thisCert.length;i++)
            {
                if(thisCert[i] != otherCert[i])
                {
                    return false;
                }
            }
            return true;
        }
        catch(final java.security.cert.CertificateException ex)
        {
            // An encoding failure on either side makes the objects unequal instead of propagating.
            return false;
        }
    }
    
    /**
     * Gets hash code value for this certificate.
     * DER-encoded value of this certificate is used for calculation.
     * If the encoding fails, "0" will be returned.
     * @return the hash code value for the certificate.
     */
    public int hashCode()
    {
        try
        {
			// Derived from the same encoded bytes that equals compares, so hashCode follows the
			// same notion of equality.
			return HashCalculator.getHashCode(this.getEncoded());
		}
        catch (final CertificateEncodingException ex) 
        {
			// An encoding failure gives 0 because hashCode cannot throw a checked exception.
			return 0;
		}
    }
    
    /**
     * Return the byte encoded form of this certificate.
     * 
     * @return the DER encoded form of the certificate.
     * @throws CertificateEncodingException If an exception occurs.
     */
    public byte[] getEncoded() throws java.security.cert.CertificateEncodingException
    {
    	// equals and hashCode both go through this, so both depend on the delegate's encoding.
    	return fCertificate.getEncoded();
    }    

     /**
     * Verifies that this certificate was signed using the 
     * private key that corresponds to the specified public key.
     * 
     * @param inKey the public key used to carry out the verification.
     * @exception NoSuchAlgorithmException on unsupported signature algorithms.
     * @exception InvalidKeyException on incorrect key.
     * @exception NoSuchProviderException if there's no default provider.
     * @exception SignatureException on signature errors.
     * @exception CertificateException on encoding errors.
     */
    public void verify(final PublicKey inKey) throws java.security.cert.CertificateException,NoSuchAlgorithmException,
    												 InvalidKeyException,NoSuchProviderException,SignatureException
    {
        // Any exception from the delegate's verification passes through unchanged.
        fCertificate.verify(inKey);
    }
    
    /**
     * Verifies that this certificate was signed using the 
     * private key that corresponds to the specified public key.
     * This method uses the signature verification engine
     * supplied by the specified provider.
     * @param inKey the public key used to carry out the verification.
     * @param inSigProvider the name of the signature provider.
     * @exception NoSuchAlgorithmException on unsupported signature algorithms.
     * @exception InvalidKeyException on incorrect key.
     * @exception NoSuchProviderException on incorrect provider.
     * @exception SignatureException on signature errors.
     * @exception CertificateException on encoding errors.
     */
    public void verify(final PublicKey inKey,final String inSigProvider) throws java.security.cert.CertificateException,NoSuchAlgorithmException,
    												 						 	InvalidKeyException,NoSuchProviderException,SignatureException
    {    	
        // The provider name is passed on exactly as given.
        fCertificate.verify(inKey,inSigProvider);
    }
    
    /**
     * Returns a string representation of the wrapped certificate.
     * @return a String of the X509Certificate
     */
    public String toString()
    {
    	return fCertificate.toString();
    }
    
	/**
	 * Gets the public key from this certificate.
	 * @return the public key.
	 */
	public PublicKey getPublicKey()
	{
	    // The key comes straight from the delegate.
	    return fCertificate.getPublicKey();
	}
    
    /**
     * Convert an instance of java.security.cert.X509Certificate
     * to jp.co.lorlalin.security.toolkit.jca.provider.X509CertificateImpl.
     * A wrapper is unwrapped, and an X509CertificateImpl is returned as it is.
     * Any other instance is converted to X509CertificateImpl.
     * @param inCertificate instance of java.security.cert.X509Certificate 
     * @return the converted instance of java.security.cert.X509Certificate
     * @throws CertificateException If an exception occurs.
     */
    public static java.security.cert.X509Certificate convert(final java.security.cert.X509Certificate inCertificate) throws java.security.cert.CertificateException
    {
		// Makes the same three-way choice as the constructor, but returns the underlying
		// certificate instead of a wrapper around it.
		java.security.cert.X509Certificate certificate = null;

		if(inCertificate == null)
		{
			throw new NullPointerException("Null X509Certificate(param:inCertificate)");
		}
		if(inCertificate instanceof X509CertificateWrapper)
		{
			// The wrapper's delegate is returned, so the result is never a wrapper.
			certificate = ((X509CertificateWrapper)inCertificate).fCertificate;
		}
		else if(inCertificate instanceof X509CertificateImpl)
		{
			// Returned as it is, so the caller gets back the same object it passed in.
			certificate = inCertificate;
		}
		else
		{
			// Anything else is rebuilt from its encoding, giving a new object.
			certificate = convertCertificate(inCertificate);
		}
		return certificate;
    }
}
