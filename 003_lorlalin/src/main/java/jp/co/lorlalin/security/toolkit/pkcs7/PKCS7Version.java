/*
 * Wraps an ASN.1 INTEGER used as a PKCS#7 version and keeps its value as an int. The decoding
 * constructors let the superclass parse the INTEGER and then read it back. The encoding
 * constructor stores the given number directly.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;

public class PKCS7Version extends ASN1Integer {
	private final String ERRMSG_ILLEGAL_VERSION = "Illegal version";
	private int				fVersion										= 0;

	public PKCS7Version(ASN1Object inObj, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {

		super(inObj, inAsn1Dec);

		decodeInitialize();
	}

	public PKCS7Version(byte[] inTLV, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {

		super(inTLV, inAsn1Dec);

		decodeInitialize();
	}

	public PKCS7Version(int inVersion) {
		super(inVersion);

		fVersion = inVersion;
	}

	public int getVersion() {
		return fVersion;
	}

	private void decodeInitialize() throws PKCS7DecodingException {
		try {
			// This runs after the superclass constructor and the field initializers, so it
			// overwrites the initial 0. A value that getInteger rejects with
			// ASN1OutOfRangeException becomes a PKCS7DecodingException.
			fVersion = super.getInteger();
		} catch (ASN1OutOfRangeException ex) {
			throw new PKCS7DecodingException(ERRMSG_ILLEGAL_VERSION);
		}
	}
}
