/*
 * Gives the MAC algorithm its own type while reusing the algorithm-identifier layout of object
 * identifier plus parameters. All three constructors delegate to X509AlgorithmIdentifier, so the
 * structure, the decoding and any validation come from that parent and nothing is added here.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * Represents MessageAuthenticationCodeAlgorithm
 */
public class CMSMessageAuthenticationCodeAlgorithm extends X509AlgorithmIdentifier {
	
	/**
	 * Constructs a new <code>CMSMessageAuthenticationCodeAlgorithm</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSMessageAuthenticationCodeAlgorithm(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Decodes from an already parsed element; malformed content is reported by the parent
		// constructor.
		super(inObj, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSMessageAuthenticationCodeAlgorithm</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSMessageAuthenticationCodeAlgorithm(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSMessageAuthenticationCodeAlgorithm</code> from specified objects.
	 * @param inAlgorithm Instance of <code>ASN1ObjectIdentifier</code>.
	 * @param inParameters Instance of <code>ASN1Any</code>.
	 */
	public CMSMessageAuthenticationCodeAlgorithm(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParameters) {
		// Builds from an object identifier and parameters; whether null parameters are accepted is
		// decided by the parent constructor.
		super(inAlgorithm, inParameters);
	}

}
