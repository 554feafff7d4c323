/*
 * Holds an ordered, immutable X.509 certification path and converts it to and from two encodings:
 * PkiPath, a SEQUENCE OF certificates, and PKCS7, a ContentInfo around a SignedData that carries
 * only certificates. The stream constructors buffer one ASN.1 object whose length comes from
 * ASN1Object.getDecodedLength. They then dispatch on the encoding name to decodePkiPath or
 * decodePKCS7, which rebuild each certificate through X509CertPathCertificateFactory; the list
 * constructor only validates and copies. getEncoded dispatches the same way to encodePkiPath or
 * encodePKCS7. The PkiPath coders store certificates in the reverse of list order and the PKCS7
 * coders keep list order, so each encoding round-trips to the same list.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;
import jp.co.lorlalin.security.toolkit.cms.CMSCertificateChoices;
import jp.co.lorlalin.security.toolkit.cms.CMSCertificateRevocationLists;
import jp.co.lorlalin.security.toolkit.cms.CMSCertificateSet;
import jp.co.lorlalin.security.toolkit.cms.CMSContentInfo;
import jp.co.lorlalin.security.toolkit.cms.CMSContentType;
import jp.co.lorlalin.security.toolkit.cms.CMSDigestAlgorithmIdentifiers;
import jp.co.lorlalin.security.toolkit.cms.CMSEncapsulatedContentInfo;
import jp.co.lorlalin.security.toolkit.cms.CMSSignedData;
import jp.co.lorlalin.security.toolkit.cms.CMSSignerInfos;
import jp.co.lorlalin.security.toolkit.cms.CMSVersion;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateInfo;

/**
 * This class is an implementation of java.security.cert.CertPath
 * which represents an X.509 certification path.
 * 
 */
public class X509CertPathImpl extends java.security.cert.CertPath
{
    /**
     * An immutable sequence of X509Certificate
     */
    private final List fCertificates;
    
    /**
	 * List of supported encodings.
	 */
	private static final List fSupportedEncodings;

	/**
	 * Default encoding.
	 */
	private static final String fDefaultEncoding;
    
    /**
     * The standard name of the certificate type
     */
    private static final String TYPE = "X.509";
    
    /**
     * Constant that indicates the signed data versioin 1
     */
    private static final int SIGNED_DATA_VERSION_1 = 1;

    /**
     * Runs once when the class loads. The list order decides the default, because fDefaultEncoding
     * takes the first element. "PkiPath" is therefore what getEncoded() and the one-argument
     * constructor use, and putting "PKCS7" first would change both.
     */
    static 
	{
		Vector vectorEncodings;

		vectorEncodings = new Vector(2);
		vectorEncodings.add("PkiPath");
		vectorEncodings.add("PKCS7");
		// The unmodifiable wrapper makes remove() throw UnsupportedOperationException on every
		// iterator handed out by getEncodings and getEncodingsStatic.
		fSupportedEncodings = Collections.unmodifiableList(vectorEncodings);
		fDefaultEncoding = (String)getEncodingsStatic().next();
	}    
    
    
    /**
     * Creates an X509CertPath from an input stream.  The data in the input
     * stream must be in the PkiPath encoding.
     * 
     * @param inStream The input stream that contains a sequence of X.509 Certificates in PkiPath format.
     * @throws CertificateException If the data cannot be decoded.
     */
    public X509CertPathImpl(final java.io.InputStream  inStream) 
        throws java.security.cert.CertificateException
    {
		// Delegates with fDefaultEncoding, so the stream is always parsed as PkiPath.
		this(inStream,fDefaultEncoding);
    }

	/**
	 * Creates an X509CertPath from an input stream.
	 * The input stream may be either in the PkiPath or PKCS7
	 * encoding.
	 * 
	 * @param inStream The input stream that contains a sequence of X.509
	 *        Certificates in PkiPath format or a SignedData object.
	 * @param inEncoding Name of the encoding used.  Must be "PkiPath" or "PKCS7".
	 * @throws CertificateException If the data cannot be decoded.
	 */
    public X509CertPathImpl(final java.io.InputStream  inStream,final String inEncoding) 
    	throws java.security.cert.CertificateException
    {
        // This type string is what getType() reports for the path, and every element is expected
        // to have the same type.
        super(TYPE);        
        // Names are compared ignoring case, so "pkipath" and "pkcs7" are accepted too. A null
        // inEncoding throws NullPointerException here, before any input is read.
        if (inEncoding.equalsIgnoreCase("PkiPath")) 
        {
        	fCertificates = decodePkiPath(inStream);
		} 
        else if (inEncoding.equalsIgnoreCase("PKCS7")) 
        {
        	fCertificates = decodePKCS7(inStream);
        } 
        else 
        {
            // Any other name fails before the stream is read, so no bytes are consumed.
            throw new CertificateException("Encoding: " + inEncoding + " not supported");
        }
    }    

	/**
	 * Creates an X509CertPath from a List of X509Certificates.
	 * The input list should be the object that has the order of certificates.
	 * 
	 * @param inCertificates The list that contains a sequence of X.509
	 *        Certificates.
	 * @throws CertificateException If an element is not an X.509 certificate.
	 */    
    @SuppressWarnings("unchecked")
    public X509CertPathImpl(final List inCertificates)
        throws java.security.cert.CertificateException
    {
        super(TYPE);
        // Copying into a new list detaches the path from later changes to the caller's list; the
        // capacity is presized to the input size.
        ArrayList certList = new ArrayList(inCertificates.size());

        for (int i = 0; i < inCertificates.size(); ++i) 
        {
        	// The whole list is rejected on the first bad element, and a null element is rejected
        	// as well because instanceof is false for null.
        	if (!(inCertificates.get(i) instanceof X509Certificate)) 
        	{
                throw new CertificateException("Unexpected class of Certificate in the List");
            }
            X509Certificate cert = (X509Certificate)inCertificates.get(i);
            // An X509Certificate subclass that reports a type other than "X.509" is also refused,
            // so every element's getType() matches this path's type.
            if (!cert.getType().equals(TYPE)) 
            {
                throw new CertificateException("Unexpected type of Certificate in the List");
            }
            certList.add(cert);
        }
        // Uses the same wrapping as both decoders, so every instance holds an unmodifiable list.
        // An empty input list gives an empty path.
        this.fCertificates = Collections.unmodifiableList(Collections.synchronizedList(certList));
    }
    
    /** 
     * Returns an iteration of the encodings supported by this certification
     * path, with the default encoding first. 
     * Attempts to modify the returned Iterator via its remove method result in an UnsupportedOperationException. 
     * 
     * @return an Iteration of the encodings supported by this certification path, with the default
     * encoding first.
     */
    public java.util.Iterator getEncodings()
    {
    	// Each call returns a fresh iterator over the shared static list, starting at the default
    	// encoding.
    	return getEncodingsStatic();
    }
    
    /**
     * Returns the encoded form of this certification path, using the default encoding.
     * 
     * @return the encoded form of this certification path, using the default encoding.
     * @throws CertificateEncodingException If an exception occurs.
     */
    public byte[] getEncoded() throws java.security.cert.CertificateEncodingException
    {
    	return getEncoded(fDefaultEncoding);
    }
    
    /**
     * Returns the encoded form of this certification path, using the specified encoding.
     * 
     * @param inEncoding the name of the encoding to use
     * @return the encoded form of this certification path using the specified encoding.
     * @throws CertificateEncodingException If an exception occurs or the specified encoding is not supported.
     */
    public byte[] getEncoded(final String inEncoding)
        throws java.security.cert.CertificateEncodingException
    {
        // Uses the same case-insensitive dispatch as the stream constructor, so any name accepted
        // there can also be produced here.
        if (inEncoding.equalsIgnoreCase("PkiPath")) 
        {
        	return encodePkiPath();
        } 
        else if (inEncoding.equalsIgnoreCase("PKCS7")) 
        {
        	return encodePKCS7();
        } 
        else 
        {
        	throw new CertificateEncodingException("Encoding: " + inEncoding + " not supported");
        }        
    }
    
    /**
     * Returns the certificates in this certification path.
     * 
     * @return an unmodifiable List of the certificates in this certification
     * path (may be empty, but not null).
     */
    public java.util.List getCertificates()
    {
        // Returned directly with no copy; the list is already unmodifiable, so callers cannot
        // change the path through it.
        return fCertificates;
    }
    
  	/**
  	 * Returns an iteration of the supported encodings.
  	 *  
  	 * @return an Iteration of the encodings supported by the X509CertPathImpl class, with
  	 * the default encoding first.
  	 */
  	public static java.util.Iterator getEncodingsStatic()
  	{
  		return fSupportedEncodings.iterator();
  	}

    /**
     * Decode the input stream and create a list of x509 certificates.
     * The stream must be in the PkiPath encoding format.
     * 
     * @param inStream The input stream to read data from and decode into a X509Certificate
     * @throws CertificateException If the data cannot be decoded.
     * @return List of created X509Certificates.
     */
    private List decodePkiPath(final java.io.InputStream  inStream) 
        throws java.security.cert.CertificateException
    {
        byte[] buf = null;
        
        try 
        {        
	        // Both -1 and 0 are treated as unusable lengths and fail before any buffer is
	        // allocated.
	        final int nLength = ASN1Object.getDecodedLength(inStream);
	        if (nLength == -1 || nLength == 0) 
	        {
	            throw new CertificateException("Illegal data length");
	        }
	        // The whole object is buffered so that the ASN.1 decoder can work from a byte array.
	        buf = new byte[nLength];
	            
	        int readLen = nLength;
	        int readCnt = 0;
	            
	        while (readCnt < nLength) 
	        {
	            // read may return fewer bytes than requested, so the loop moves the offset forward
	            // and shrinks the remaining count until exactly nLength bytes are in buf. For
	            // example, nLength 1000 read as 600 and then 400 ends with readCnt 1000 and
	            // readLen 0.
	            final int readTemp = inStream.read(buf, readCnt, readLen);
	            if (readTemp == -1) 
	            {
	                // End of stream before nLength bytes arrive means the object is truncated.
	                throw new CertificateException("Illegal data");
	            }
	            readCnt += readTemp;
	            readLen -= readTemp;
	        }
        }
        catch(final java.io.IOException ex)
        {
            // The IOException is rethrown as a CertificateException that keeps only the
            // exception's class name and message.
            throw new CertificateException(ex.getClass().getName() + ": " + ex.getMessage());
        }
        
        final ASN1BERDecoder berDec = new ASN1BERDecoder();
            
        ASN1SequenceOf seq = null;
        try 
        {               
            // A buffer that does not parse as a SEQUENCE OF is reported as
            // CertificateParsingException.
            seq = new ASN1SequenceOf(buf,berDec);
        }
        catch (final jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException ex) 
        {
            throw new java.security.cert.CertificateParsingException("Parsing error: " + ex.getMessage()); 
        }
        
        final byte[] valueBuf = seq.getValue();
        // The bytes from getValue are read below as back-to-back certificate encodings.
        final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(valueBuf);
       
        final X509CertPathCertificateFactory cf = new X509CertPathCertificateFactory();
        final ArrayList list = new ArrayList();
        try 
        {
            // Each engineGenerateCertificate call consumes one certificate from bais, so the loop
            // ends when every byte has been used. An empty sequence yields an empty list.
            while (bais.available() > 0) 
            {                
                final java.security.cert.Certificate cert = cf.engineGenerateCertificate(bais);
                list.add(cert);
            }
        }
        finally
        {
        	// Runs even when a certificate fails to parse, so that failure still propagates after
        	// the close.
        	if(bais != null)
            {
                try
                {
                    bais.close();
                }
                catch(final java.io.IOException ex)
                {
                    throw new CertificateException(ex.getClass().getName() + ": " + ex.getMessage());
                }                
            }
        }
        
        // make sure that the certificates are in right order
        // so that first entry is subject and last is issuer
        @SuppressWarnings("unchecked")
		final ArrayList newlist = new ArrayList(list.size());
        // Reverses the decoded order, placing element i at index size-1-i. For decoded [A, B, C],
        // i=2 puts C at 0, i=1 puts B at 1 and i=0 puts A at 2, giving [C, B, A]. Indices are
        // filled in the order 0, 1, 2, so each add appends.
        for (int i = list.size() - 1; i >= 0; i--) 
        {            
            newlist.add(list.size() - (i+1), list.get(i));
        }
        return Collections.unmodifiableList(Collections.synchronizedList(newlist));
    } 
    
    /**
     * Decode the input stream and create a list of x509 certificates.
     * The stream must be in the PKCS7 encoding format.
     * 
     * @param inStream The input stream to read data from and decode into a X509Certificate
     * @throws CertificateException If the data cannot be decoded.
     * @return List of created X509Certificates.
     */
    private List decodePKCS7(final java.io.InputStream  inStream) 
        throws java.security.cert.CertificateException
    {
        byte[] buf = null;
            
        try 
        {
	        // Buffers the input the same exact-length way as decodePkiPath, with the same errors
	        // for a bad length, a truncated stream or an IOException.
	        final int nLength = ASN1Object.getDecodedLength(inStream);
	        if (nLength == -1 || nLength == 0) 
	        {
	            throw new CertificateException("Illegal data length");
	        }
	        buf = new byte[nLength];
	            
	        int readLen = nLength;
	        int readCnt = 0;
	            
	        while (readCnt < nLength) 
	        {
	            final int readTemp = inStream.read(buf, readCnt, readLen);
	            if (readTemp == -1) 
	            {
	                throw new CertificateException("Illegal data");
	            }
	            readCnt += readTemp;
	            readLen -= readTemp;
	        }
        }
        catch(final java.io.IOException ex)
        {
            throw new CertificateException(ex.getClass().getName() + ": " + ex.getMessage());
        }
        
        final ASN1BERDecoder decoder = new ASN1BERDecoder();
        
        final CMSContentInfo cMSContentInfo;
        try 
        {               
        	// The outer object must be a ContentInfo, and its content type is checked before the
        	// content is parsed any further.
        	cMSContentInfo = new CMSContentInfo(buf, decoder);
        }
        catch (final ASN1DecodingException ex) 
        {
            throw new java.security.cert.CertificateParsingException("Parsing error: " + ex.getMessage()); 
        }
        
        final String oIDString = cMSContentInfo.getContentType().getOIDString();
        // signedData content type
        if(!oIDString.equals("1.2.840.113549.1.7.2"))
        {
            // Any other content type is rejected instead of being parsed as SignedData.
            throw new java.security.cert.CertificateParsingException("Parsing error: Unexpected contentType"); 
        }
        
        final CMSSignedData cMSSignedData;
        try 
        {               
        	// The ContentInfo's content is parsed again as SignedData, using the same decoder.
        	cMSSignedData = new CMSSignedData(cMSContentInfo.getContent(), decoder);
        }
        catch (final ASN1DecodingException ex) 
        {
            throw new java.security.cert.CertificateParsingException("Parsing error: " + ex.getMessage()); 
        }
        
        // Only the certificates field is used. Digest algorithms, signer infos and CRLs are not
        // read, and no signature is checked.
        final CMSCertificateSet cMSCertificateSet = cMSSignedData.getCertificates();
        
        final ArrayList list = new ArrayList();
        
        final X509CertPathCertificateFactory cf = new X509CertPathCertificateFactory();
        
        // A SignedData without a certificates field gives an empty path, not an error.
        if(cMSCertificateSet != null)
        {
            final ASN1DEREncoder encoder = new ASN1DEREncoder();
            final int size = cMSCertificateSet.size();
            for(int index=0; index<size; index++)
            {
                final CMSCertificateChoices cMSCertificateChoices = cMSCertificateSet.getCertificateChoices(index);
                
                // A non-zero choice fails the whole decode; it does not just skip that entry.
                final short type = cMSCertificateChoices.getType();
                // only plain certificates are accepted
                if(type != 0)
                {
                    throw new java.security.cert.CertificateParsingException("Parsing error: Unexpected type of certificateChoices");
                }
                final X509CertificateInfo x509CertificateInfo = cMSCertificateChoices.getCertificate();
                
                final byte[] encodedData;
                try 
                {               
                    // The parsed certificate is encoded back to DER so the factory can rebuild it
                    // from bytes.
                    encodedData = x509CertificateInfo.encode(encoder);
                }
                catch (final ASN1EncodingException ex) 
                {
                    throw new java.security.cert.CertificateParsingException("Parsing error: " + ex.getMessage()); 
                }
                
                final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(encodedData);
                
                // Certificates keep their order from the set. Unlike decodePkiPath there is no
                // reversal, which matches the order encodePKCS7 writes.
                final java.security.cert.Certificate cert = cf.engineGenerateCertificate(bais);
                list.add(cert);
            }
        }
        return Collections.unmodifiableList(Collections.synchronizedList(list));
    }
    
    /**
     * Returns byte encoded data in the PkiPath format.
     * 
     * @return byte encoded data in the PkiPath format.
     * @throws CertificateEncodingException If an exception occurs.
     */
    private byte[] encodePkiPath() throws CertificateEncodingException
    {
		final int size = fCertificates.size();

		final ASN1SequenceOf seq = new ASN1SequenceOf();
		final ASN1BERDecoder decoder = new ASN1BERDecoder();
		
		X509Certificate cert;
		ASN1Sequence info;
		// Walks the list from last to first, so a path [X, Y, Z] is written as Z, Y, X.
		// decodePkiPath reverses those bytes back to [X, Y, Z].
		for (int i = size - 1; i >= 0; i--) 
		{
            cert = (X509Certificate)fCertificates.get(i);
            info = null;
            
            try
            {
                // Each certificate's encoding is parsed into an ASN1Sequence so it can be nested
                // as an element. A certificate whose bytes do not parse makes the whole encoding
                // fail.
                info = new ASN1Sequence(cert.getEncoded(),decoder);

                // Note: We ignore constraints of CAs and publickeys.

			}catch (final jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException ex){
                throw new java.security.cert.CertificateEncodingException("Invalid Certificate in the CertPath");
			}

            seq.addElement(info);
		}
        
        byte[] outBuf = null;
        
		try
        {
            // The outer sequence is DER-encoded; for an empty path no elements were added to it.
            outBuf = seq.encode(new ASN1DEREncoder());
		}
        catch (final jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException ex)
        {
            throw new java.security.cert.CertificateEncodingException(ex.getMessage());
		}
		
		return outBuf;
	}
    
    /**
     * Returns byte encoded data in the PKCS7 format.
     * 
     * @return byte encoded data in the PKCS7 format.
     * @throws CertificateEncodingException If an exception occurs.
     */
    private byte[] encodePKCS7() throws CertificateEncodingException
    {
        // Builds a SignedData that carries only certificates: version 1, no digest algorithms, no
        // encapsulated content octets, no CRLs and no signer infos.
        final CMSVersion cMSVersion = new CMSVersion(SIGNED_DATA_VERSION_1);
        
        final Vector vectorDigestAlgorithmIdentifiers = new Vector();
        final CMSDigestAlgorithmIdentifiers cMSDigestAlgorithmIdentifiers = new CMSDigestAlgorithmIdentifiers(vectorDigestAlgorithmIdentifiers);
        
        // data content type
        final CMSContentType eContentType = new CMSContentType("1.2.840.113549.1.7.1");
        final ASN1OctetString eContent = null;
        final CMSEncapsulatedContentInfo cMSEncapsulatedContentInfo = new CMSEncapsulatedContentInfo(eContentType, eContent);
        
        final CMSCertificateSet cMSCertificateSet;
        final int size = fCertificates.size();
        // An empty path leaves the certificates field null. decodePKCS7 maps a missing set back to
        // an empty list, so the round trip holds.
        if(size == 0)
        {
            cMSCertificateSet = null;
        }
        else
        {
            final ASN1BERDecoder decoder = new ASN1BERDecoder();
            final Vector vectorCertificateSet = new Vector();
            
            // Certificates are added in list order, the same order decodePKCS7 returns them in.
            for(int index=0; index<size; index++)
            {                
                final X509Certificate cert = (X509Certificate)fCertificates.get(index);
                final X509CertificateInfo x509CertificateInfo;
                try
                {
                    // A certificate whose encoding does not parse as X509CertificateInfo makes the
                    // whole encoding fail, the same as in encodePkiPath.
                    x509CertificateInfo = new X509CertificateInfo(cert.getEncoded(),decoder);
        
                    // Note: We ignore constraints of CAs and publickeys.
                }
                catch(final ASN1DecodingException ex)
                {
                    throw new java.security.cert.CertificateEncodingException("Invalid Certificate in the CertPath");
                }
                final CMSCertificateChoices cMSCertificateChoices = new CMSCertificateChoices(x509CertificateInfo);
                vectorCertificateSet.add(cMSCertificateChoices);
            }
            cMSCertificateSet = new CMSCertificateSet(vectorCertificateSet);
        }
        final CMSCertificateRevocationLists cMSCertificateRevocationLists = null;
        
        final Vector vectorSignerInfos = new Vector();
        final CMSSignerInfos cMSSignerInfos = new CMSSignerInfos(vectorSignerInfos);
       
        final CMSSignedData cMSSignedData = new CMSSignedData(
            cMSVersion, cMSDigestAlgorithmIdentifiers, cMSEncapsulatedContentInfo, 
            cMSCertificateSet, cMSCertificateRevocationLists, cMSSignerInfos);
        
        
        // signedData content type
        final CMSContentType contentType = new CMSContentType("1.2.840.113549.1.7.2");
        // Wrapping in a ContentInfo gives the output the outer shape and content type that
        // decodePKCS7 checks for.
        final CMSContentInfo cMSContentInfo = new CMSContentInfo(contentType, cMSSignedData);
            
        byte[] outBuf = null;
        
		try
        {
            outBuf = cMSContentInfo.encode(new ASN1DEREncoder());
		}
        catch (final jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException ex)
        {
            throw new java.security.cert.CertificateEncodingException(ex.getMessage());
		}
		
		return outBuf;
	}
}
