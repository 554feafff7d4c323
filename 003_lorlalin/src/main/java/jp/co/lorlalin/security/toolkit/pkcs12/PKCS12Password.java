/*
 * Wraps a password as a BMPString whose data always ends in two zero bytes. Each constructor first
 * builds an ASN1BMPString from DER bytes, from an ASN1Object or from a Java string, then calls
 * addTerminatorCode. That method copies the data with two zero bytes appended into a new BMPString
 * and stores it as fPassword. getPassword returns this terminated value, which key derivation
 * repeats to build its password block, so the terminator always feeds into the derived key.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BMPString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * Class representing the Password with Null Terminator.<br>
 * used BMPString Type.<br>
 *
 * <br>The ASN.1 definition of this ASN.1 type is:  <br>
 * <br>
 * <br>Password ::= BMPString<br>
 * <br>
 */
public class PKCS12Password {

	/**
	 * This field is set only through addTerminatorCode once construction completes, so it always
	 * ends up holding the terminated copy.
	 */
	private ASN1BMPString fPassword = null;

	/**
	 *
	 * Constructor. Build a Password object from the given DER-encoded data
	 * with Null Terminator.<br>
	 *
	 * @param inTLV <b>IN</b> the DER-encoded data describing Password.
	 * @param inAsn1Dec <b>IN</b> an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12Password decoder<br>
	 *                  (e.g. <code>new ASN1DERDecoder()</code>)
	 *
	 *
	 * @throws ASN1DecodingException if the DER-encoded <br>block
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12Password.
	 * @throws IllegalArgumentException if inTLV is null or its length is zero.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	public PKCS12Password(byte[] inTLV, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		ASN1BMPString bmp = new ASN1BMPString(inTLV, inAsn1Dec);

		// This assignment is replaced at once by addTerminatorCode, which stores the terminated
		// copy.
		fPassword = bmp;
		addTerminatorCode(bmp);
	}

	/**
	 * Constructor. Build a PKCS12Password object from the ASN1Object Object
	 * with Null Terminator.<br>
	 *
	 *
	 * @param inObj <b>IN</b> an ASN1Object, the ASN.1 description of the PKCS12Password.
	 * @param inAsn1Dec <b>IN</b> an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12Password decoder<br>
	 *                  (e.g. <code>new ASN1DERDecoder()</code>)
	 *
	 *
	 * @throws ASN1DecodingException if the given object <br>
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12Password.
	 * @throws IllegalArgumentException if inObj is null.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	public PKCS12Password(ASN1Object inObj, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		ASN1BMPString bmp = new ASN1BMPString(inObj, inAsn1Dec);

		// As in the other constructors, the terminator is appended to the decoded data before it
		// is stored.
		addTerminatorCode(bmp);
	}

	/**
	 * Constructor. Build a Password object from the given String data
	 * with Null Terminator.<br>
	 *
	 * This constructor should be used by an XXXXEncoder in the process of encoding the values into DER-encoded data.
	 *
	 * @param inStringData <b>IN</b> a String data.
	 * @throws UnsupportedEncodingException  if the string cannot be encoded as a BMPString.
	 *
	 */
	public PKCS12Password(String inStringData)throws UnsupportedEncodingException{
		// The string is converted to a BMPString first, and that conversion is where
		// UnsupportedEncodingException can arise.
		ASN1BMPString bmp = new ASN1BMPString(inStringData);

		addTerminatorCode(bmp);
	}

	/**
	 * Appends a two-byte null terminator to the BMPString data
	 * and stores the result as the password.<br>
	 *
	 *
	 * @param inBmp <b>IN</b> an ASN1BMPString, the ASN.1 description of the PKCS12Password.
	 *
	 */
	private void addTerminatorCode(ASN1BMPString inBmp){
		byte[] bmpByte = inBmp.getBytes();
		// The copy is two bytes longer than the source, so n data bytes become n + 2 with the last
		// two equal to 0x00; the source array itself is not modified.
		byte[] addedData = new byte[bmpByte.length + 2];

		for (int i =0; i < addedData.length; i++){
			if (i < bmpByte.length){
				addedData[i] = bmpByte[i];
			}
			else{
				// Java zero-fills new arrays, so this write only restates that the two trailing
				// bytes are 0.
				addedData[i] = (byte)0x00;
			}
		}

		// A new BMPString is built from the extended bytes, so the stored value is a different
		// object from the one passed in.
		ASN1BMPString bmp = new ASN1BMPString(addedData);

			fPassword = bmp;
	}

	/**
	 * Get ASN1BMPString data.
	 *
	 *
	 * @return the value of the <i>Password</i> field in the PKCS12Passsword object on which the method is called.
	 */
	public ASN1BMPString getPassword(){
		return(fPassword);
	}
}
