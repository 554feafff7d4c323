/*
 * Wraps an INTEGER used as the CMS version and keeps its value as an int, limited to 0 through 4.
 * In the decoding constructors, ASN1Integer parses the value and decodeInitialize then reads and
 * range-checks it. The int constructor checks the value after the superclass has stored it.
 * CMSSignerInfo narrows the accepted values further to 1 or 3, depending on the signer identifier.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;

/**
 * Class for version of CMS Signed-data.<br>
 * ASN.1 sequence is below.<br>
 * Version ::= INTEGER<br>
 * Accepted values are 0 to 4.
 */
public class CMSVersion extends ASN1Integer {
	/**
	 * Returned by getVersion; assigned only after the range check passes.
	 */
	private int fVersion = 0;

	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSVersion(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
		decodeInitialize();
	}

	/**
	 * Constructor from byte array(TLV).
	 * @param inTLV TLV(Tag-Length-Value in the ASN.1)
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSVersion(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
		decodeInitialize();
	}

	/**
	 * Constructor from version number.
	 * @param inValue Version number
	 */
	public CMSVersion(int inValue) {
		super(inValue);
		if (!checkValue(inValue)) {
			throw new IllegalArgumentException("Illegal Version");
		}
		fVersion = inValue;
	}

	/**
	 * Get version number.<br>
	 * The following numbers are used for SignerInfo.<br>
	 * 1...Version of object IssuerAndSerialNumber<br>
	 * 3...Version of object SubjectKeyIdentifier
	 * @return  Version number
	 */
	public int getVersion() {
		return fVersion;
	}

	private void decodeInitialize() throws CMSDecodingException {
		int nVersion = 0;
		try {
			// A value too large for getInteger surfaces as ASN1OutOfRangeException and is reported
			// as an illegal version instead of being propagated.
			nVersion = getInteger();
		} catch (ASN1OutOfRangeException ex) {
			throw new CMSDecodingException("Illegal Version");
		}
		if (!checkValue(nVersion)) {
			throw new CMSDecodingException("Illegal Version");
		}
		fVersion = nVersion;
	}

	/**
	 * Inclusive at both ends: 0 and 4 pass, while -1 and 5 fail.
	 */
	private boolean checkValue(int inVersion) {
		if (	(inVersion >= 0) &&
				(4 >= inVersion)) {
			return true;
		}
		return false;
	}
}
