/*
 * Holds one value of the X.520 directory-string CHOICE, which can be any of five ASN.1 string
 * types. Both decoding constructors pass the element to decodeInitialize, which picks the string
 * class from the universal tag number and stores it with setObject. The third constructor stores a
 * caller-built string of one of the same five types. getString reads the stored alternative back.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BMPString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1PrintableString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1TeletexString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UTF8String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UniversalString;

/**
 * A class which has a selection type.
 * <pre>
 * X520DirectoryString ::= CHOICE {
 *      teletexString    TeletexString (SIZE (1..MAX)),
 *      printableString  PrintableString (SIZE (1..MAX)),
 *      universalString  UniversalString (SIZE (1..MAX)),
 *      utf8String       UTF8String (SIZE (1..MAX)),
 *      bmpString        BMPString (SIZE (1..MAX))
 * }
 * </pre>
 * 
 */
public class X520DirectoryString extends ASN1Choice {

	/**
	 * The definition of the X520DirectoryString.
	 * @param inObj ASN1Object
	 * @param inAsn1Dec ASN.1 Decoder
	 * @throws ASN1DecodingException If there is an error in the parsing from binary data.
	 */
	public X520DirectoryString(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// The element is already parsed, so only its tag is checked here to pick the alternative.
		decodeInitialize(inObj, inAsn1Dec);
	}

	/**
	 * The definition of the X520DirectoryString.
	 * @param inTLV TLV
	 * @param inAsn1Dec ASN.1 Decoder
	 * @throws ASN1DecodingException If there is an error in the parsing from binary data.
	 */
	public X520DirectoryString(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Raw TLV bytes are wrapped in ASN1Any first so that decodeInitialize can test their tag
		// the same way as for an already parsed element.
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);

		decodeInitialize(any, inAsn1Dec);
	}

	/**
	 * The definition of the X520DirectoryString.
	 * @param inString ASN.1 String
	 */
	public X520DirectoryString(ASN1String inString) {
		// Any other ASN1String subclass, or null, is rejected here before setObject, so the stored
		// value is always one of the CHOICE alternatives.
		if (!((inString instanceof ASN1TeletexString) ||
				(inString instanceof ASN1PrintableString) ||
				(inString instanceof ASN1UniversalString) ||
				(inString instanceof ASN1UTF8String) ||
				(inString instanceof ASN1BMPString) )) {
		    throw new IllegalArgumentException("Illegal String Object");
		}
		setObject(inString);
	}

	/**
	 * Get the String.
	 * @return the String
	 */
	public String getString() throws UnsupportedEncodingException {
		// The cast holds because every constructor stores only one of the five string types.
		ASN1String str = (ASN1String) getObject();
		return str.getString();
	}

	/**
	 * ASN.1 binary data decoding.
	 * @param inObj ASN1Object
	 * @param inAsn1Dec ASN.1 Decoder
	 * @throws ASN1DecodingException If there is an error in the parsing from binary data.
	 */
	private void decodeInitialize(ASN1Object inObj,
			ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// The tags are tested in order and the first match wins; for example, tag 12 reaches the
		// UTF8String branch after four failed tests.
		ASN1String str = null;
		// universal tag numbers: TeletexString 20, PrintableString 19,
		// UniversalString 28, UTF8String 12, BMPString 30
		if (inObj.equalTagNumber(20) == true) {
			str = new ASN1TeletexString(inObj, inAsn1Dec);
		} else if (inObj.equalTagNumber(19) == true) {
			str = new ASN1PrintableString(inObj, inAsn1Dec);
		} else if (inObj.equalTagNumber(28) == true) {
			str = new ASN1UniversalString(inObj, inAsn1Dec);
		} else if (inObj.equalTagNumber(12) == true) {
			str = new ASN1UTF8String(inObj, inAsn1Dec);
		} else if (inObj.equalTagNumber(30) == true) {
			str = new ASN1BMPString(inObj, inAsn1Dec);
		} else {
			// An unlisted tag stops decoding here, so setObject below never receives null.
			throw new X509DecodingException(this, "Illegal Tag Number");
		}
		setObject(str);
	}
}
