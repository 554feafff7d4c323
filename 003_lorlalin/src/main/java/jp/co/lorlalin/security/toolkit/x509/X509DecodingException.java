/*
 * Signals X.509-level decoding failures as a subtype of ASN1DecodingException, so callers that
 * catch the ASN.1 exception also catch these.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

/**
 * This is an exception when an error is found out during X.509 Decoding.<br>
 */
public class X509DecodingException extends ASN1DecodingException {
	/**
	 * Constructor
	 */
	public X509DecodingException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param  inMsg Error message
	 */
	public X509DecodingException(String inMsg) {
		super(inMsg);
	}

	/**
	 * Constructor: It creates a message and indicates the class of the object as well.
	 * 
	 * @param  inObj Object where exception was thrown
	 * @param  inMsg Error message
	 */
	public X509DecodingException(Object inObj, String inMsg) {
		// Builds, for example, " (Illegal data length)  occurred at " followed by the object's
		// fully qualified class name; a null inObj throws NullPointerException.
		super(" (" + inMsg + ")  occurred at " + inObj.getClass().getName());
	}
}
