/*
 * Represents an unencrypted private key record: a SEQUENCE of a version INTEGER, an algorithm
 * identifier, the key bytes as an OCTET STRING, and an optional [0]-tagged set of attributes. The
 * decoding constructors parse a temporary sequence with a new DER decoder, and decodeInitialize
 * reads its elements in order, appending typed objects to this one. The encoding constructor
 * appends the caller's objects with the version fixed at 0. Each field points at the same instance
 * as its element, except the attributes: the element list holds them inside an ASN1Implicit
 * wrapper, while fAttributes holds the bare set. getEncoded emits the element list in DER.
 */
package jp.co.lorlalin.security.toolkit.pkcs8;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * <strong>PKCS#8 PrivateKeyInfo class(RFC5208)</strong><br>
 * This class encodes and decodes private key information encoded with following ASN.1 notation.<br>
 * <pre><code>
 * PrivateKeyInfo ::= SEQUENCE {
 *   version                    Version,
 *   privateKeyAlgorithm        AlgorithmIdentifier,
 *   privateKey                 PrivateKey,
 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
 * }
 *
 * Version ::= INTEGER
 *      PrivateKey ::= OCTET STRING
 * Attributes ::= SET SIZE(1..MAX) OF Attribute
 * </code></pre><br>
 * <strong>Example : Define an PKCS#8.</strong>
 * <pre><code>
 * ASN1Object algOid = new ASN1ObjectIdentifier(new int[] {2, 4, 3, 4, 5});
 * X509AlgorithmIdentifier x509AlgorithmIdentifier = new X509AlgorithmIdentifier((ASN1ObjectIdentifier)algOid, new ASN1Null());
 * ASN1OctetString privateKey = ...     // private key
 * PKCS8PrivateKeyInfo privateKeyInfo = new PKCS8PrivateKeyInfo(x509AlgorithmIdentifier, privateKey, null);
 *   :
 *   :
 * </code></pre>
 * 
 * @see ASN1Any
 * @see ASN1ObjectIdentifier
 * @see ASN1Sequence
 * @see ASN1Implicit
 * @see PKCS8Attribute
 * 
 */
public class PKCS8PrivateKeyInfo extends ASN1Sequence {
	/**
	 * version
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   <font color=red>version                    Version</font>,
	 *   privateKeyAlgorithm        AlgorithmIdentifier,
	 *   privateKey                 PrivateKey,
	 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	 * }
	 *
	 * Version ::= INTEGER
	 * PrivateKey ::= OCTET STRING
	 * Attributes ::= SET SIZE(1..MAX) OF Attribute
	 * </code></pre>
	 */
	private ASN1Integer						fVersion						= null;

	/**
	 * PrivateKey AlgorithmIdentifier
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   version                    Version,
	 *   <font color=red>privateKeyAlgorithm        AlgorithmIdentifier</font>,
	 *   privateKey                 PrivateKey,
	 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	 * }
	 * </code></pre>
         */
	private X509AlgorithmIdentifier	fPrivateKeyAlgorithmIdentifier	= null;
	
	/**
	 * PrivateKey
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   version                    Version,
	 *   privateKeyAlgorithm        AlgorithmIdentifier,
	 *   <font color=red>privateKey                 PrivateKey</font>,
	 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	 * }
	 * </code></pre>
	 */
	private ASN1OctetString			fPrivateKey						= null;

	/**
	 * PrivateKey Attributes
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   version              			Version,
	 *   privateKeyAlgorithm  			AlgorithmIdentifier,
	 *   privateKey           			PrivateKey,
	 *   <font color=red>attributes           [0]   IMPLICIT Attributes OPTIONAL       </font>
	 * }
	 * </code></pre>
	 */
	private PKCS8Attributes					fAttributes						= null;

	/**
	 * The version that the encoding constructor writes. Decoding keeps whatever INTEGER the input
	 * carries and never compares it with this value.
	 */
	private static final int DEFALUT_VERSION = 0;

    
	 /**
	  * Constructor. Decode byte array as PKCS#8 PrivateKeyInfo object.<br>
	  * <pre><code>
	  * PrivateKeyInfo ::= SEQUENCE {
	  *   version                    Version,
	  *   privateKeyAlgorithm        AlgorithmIdentifier,
	  *   privateKey                 PrivateKey,
	  *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	  * }
	  *
	  * Version ::= INTEGER
	  * PrivateKey ::= OCTET STRING
	  * Attributes ::= SET SIZE(1..MAX) OF Attribute
	  * </code></pre>
	  *
	  * @param    inTLV                        entire PrivateKeyInfo in DER-encoded byte array
	  * @exception ASN1DecodingException        ASN1 decoding error(ASN1Sequence etc)
	  */
	 public PKCS8PrivateKeyInfo(byte[] inTLV) throws ASN1DecodingException {
		 // decode entire PrivatekeyInfo value
		 ASN1DERDecoder derDec = new ASN1DERDecoder();
		 // This object starts empty through the implicit superclass constructor. The temporary
		 // sequence is only read, and its elements are rebuilt and appended in decodeInitialize.
		 ASN1Sequence seq = new ASN1Sequence(inTLV, derDec);
		 decodeInitialize(seq, derDec);
	 }
	 
	 /**
	  * Constructor. Decode ASN1Object as PKCS#8 PrivateKeyInfo object.<br>
	  * <pre><code>
	  * PrivateKeyInfo ::= SEQUENCE {
	  *   version                    Version,
	  *   privateKeyAlgorithm        AlgorithmIdentifier,
	  *   privateKey                 PrivateKey,
	  *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	  * }
	  *
	  * Version ::= INTEGER
	  * PrivateKey ::= OCTET STRING
	  * Attributes ::= SET SIZE(1..MAX) OF Attribute
	  * </code></pre>
	  *
	  * @param    inObj                        entire PrivateKeyInfo
	  * @exception ASN1DecodingException        ASN1 decoding error(ASN1Sequence etc)
	  */
	 public PKCS8PrivateKeyInfo(ASN1Object inObj) throws ASN1DecodingException {
		 // Always DER, regardless of how inObj was produced.
		 ASN1DERDecoder derDec = new ASN1DERDecoder();
		 ASN1Sequence seq = new ASN1Sequence(inObj, derDec);
		 decodeInitialize(seq, derDec);
	 }
	 
	/**
	 * Constructor. Define an PKCS#8 Private Key Information.<br>
	 * PKCS#8 PrivateKeyInfo 'version' is a default numeric value as '0'.<br>
	 * 
	 * @param   inAlg                            PKCS#8 Private Key Algorithm Identifier
	 * @param   inPrivateKey                    PKCS#8 Private Key
	 * @param   inAttributes                    PKCS#8 Attributes
	 * @exception IllegalArgumentException       - This method checks that inputs are not null.
	 */
	public PKCS8PrivateKeyInfo(X509AlgorithmIdentifier inAlg, ASN1OctetString inPrivateKey, PKCS8Attributes inAttributes) {
		// Attributes may be null because they are optional. The other two inputs are required, and
		// this check runs before any element is added.
		if ((inAlg == null) || (inPrivateKey == null)) {
			throw new IllegalArgumentException("No input data given");
		}

		fVersion = new ASN1Integer(DEFALUT_VERSION);
		fPrivateKeyAlgorithmIdentifier = inAlg;
		fPrivateKey		   = inPrivateKey;

		// Elements are appended in the order the SEQUENCE requires, version first, because
		// encoding emits them in insertion order.
		addElement(fVersion);
		addElement(fPrivateKeyAlgorithmIdentifier);
		addElement(fPrivateKey);

		if (inAttributes != null) {
			fAttributes = inAttributes;
			// Attributes are appended only inside an ASN1Implicit with tag number 0, so they
			// encode as [0] rather than as a plain SET. fAttributes keeps the unwrapped set for
			// getAttributes.
			ASN1Implicit impl = new ASN1Implicit(inAttributes, 0);
			addElement(impl);
		}
	}
    
	
	/**
	 * Get PrivateKeyInfo version.<br>
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   <font color=red>version                    Version</font>,
	 *   privateKeyAlgorithm        AlgorithmIdentifier,
	 *   privateKey                 PrivateKey,
	 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	 * }
	 * </code></pre>
	 * @return						version
	 */
	public ASN1Integer getVersion() {
		// Returns the ASN1Integer object, not an int. After decoding, it holds the version as read
		// from the input, which need not be 0.
		return fVersion;
	}	
	
	/**
	 * Get PrivateKey AlgorithmIdentifier.<br>
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   version                    Version,
	 *   <font color=red>privateKeyAlgorithm        AlgorithmIdentifier</font>,
	 *   privateKey                 PrivateKey,
	 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	 * }
	 * </code></pre>
	 * @return						PrivateKey AlgorithmIdentifier
	 */
	public X509AlgorithmIdentifier getPrivateKeyAlgorithm() {
		return fPrivateKeyAlgorithmIdentifier;
	}	
	
    
	/**
	 * Get PKCS#8 Private Key.<br>
	 * <pre><code>
	 * PrivateKeyInfo ::= SEQUENCE {
	 *   version                    Version,
	 *   privateKeyAlgorithm        AlgorithmIdentifier,
	 *   <font color=red>privateKey                 PrivateKey</font>,
	 *   attributes           [0]   IMPLICIT Attributes OPTIONAL 
	 * }
	 * </code></pre>
	 * @return						PKCS#8 Private Key(DER-encoded ASN1OctetString)
	 */
	public ASN1OctetString getPrivateKey() {
		return fPrivateKey;
	}

    /**
     * Get PrivateKeyInfo attributes.<br>
     * <pre><code>
     * PrivateKeyInfo ::= SEQUENCE {
     *   version                    Version,
     *   privateKeyAlgorithm        AlgorithmIdentifier,
     *   privateKey                 PrivateKey,
     *   <font color=red>attributes           [0]   IMPLICIT Attributes OPTIONAL</font> 
     * }
     * </code></pre>
     * @return						PKCS#8 PrivateKeyInfo attributes(PKCS8Attributes)
     */
    public PKCS8Attributes getAttributes() {
        // Null when neither the input nor the constructor supplied attributes, because the field
        // is set only when a fourth element exists.
        return fAttributes;
    }
    
	/**
	 * Returns DER-encoded byte array of PrivateKeyInfo.
	 * 
	 * @return							DER-encoded byte array of PrivateKeyInfo
	 * @exception ASN1EncodingException		ASN1 encoding(ASN1Sequence etc) error
	 */
	public byte[] getEncoded() throws ASN1EncodingException {
		// encode entire PrivateKeyInfo
		ASN1DEREncoder derEnc = new ASN1DEREncoder();
		// A new DER encoder is created on each call. The result follows the element list, so the
		// attributes appear with their [0] tag.
		return encode(derEnc);
	}    
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// check number of elements
		if ((inSeq.size() != 3) && (inSeq.size() != 4)) {
			// Three elements mean no attributes and four mean attributes are present. Any other
			// count raises the unchecked IllegalArgumentException, not the declared
			// ASN1DecodingException.
			throw new IllegalArgumentException("Illegal number of elements");
		}

		// get Version   
		ASN1Object obj = inSeq.getNextElement();			
		// getNextElement moves a cursor through inSeq, so the three mandatory fields must be read
		// in exactly this order.
		fVersion = new ASN1Integer(obj ,inAsn1Dec);
		addElement(fVersion);
		
		// get PrivateKeyAlgorithmIdentifier
		obj = inSeq.getNextElement();
		fPrivateKeyAlgorithmIdentifier = new X509AlgorithmIdentifier(obj, inAsn1Dec);
		addElement(fPrivateKeyAlgorithmIdentifier);
		
		// get PrivateKey
		obj = inSeq.getNextElement();
		// The key stays an OCTET STRING; its inner encoding is not parsed here.
		fPrivateKey = new ASN1OctetString(obj, inAsn1Dec);
		addElement(fPrivateKey);

		// get Attribute
		if (inSeq.hasMoreElements()) {
			obj = inSeq.getNextElement();
			// Under implicit tagging the [0] tag takes the place of the SET tag. So the element is
			// first passed to ASN1Implicit, and the result is decoded as PKCS8Attributes. This
			// method does not check the tag number itself.
			ASN1Implicit imp = new ASN1Implicit(obj, inAsn1Dec);
			fAttributes = new PKCS8Attributes(imp, inAsn1Dec);
			// The decoded set is wrapped again with tag 0 so the element list re-encodes it as
			// [0]. Appending the bare fAttributes would encode a plain SET and change the output.
			imp	= new ASN1Implicit(fAttributes, 0);			
			addElement(imp);
		}
	}    

}
