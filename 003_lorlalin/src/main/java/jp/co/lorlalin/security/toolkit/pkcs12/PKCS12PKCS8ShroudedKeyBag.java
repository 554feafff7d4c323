/*
 * Gives the PKCS#8 encrypted private key structure its PKCS#12 bag type: every constructor passes
 * its arguments straight to PKCS8EncryptedPrivateKeyInfo, so decoding, validation, encoding and
 * accessors all come from that class and this type adds no state. Two constructors decode an
 * existing encoding, from an ASN1Any or from DER bytes. The other two build one from an encrypted
 * key, an algorithm identifier and its parameters, given either as raw bytes and a digit string or
 * as ready ASN.1 objects.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8EncryptedPrivateKeyInfo;

/**
 * Class representing a PKCS8ShroudedKeyBag object inside a KeyBag. <br>
 * inherited class fron PKCS8EncryptedPrivateKeyInfo.<br>
 *
 * <br>Please see ancestor(PKCS8EncryptedPrivateKeyInfo) for specifications. <br>
 *
 */
public class PKCS12PKCS8ShroudedKeyBag extends PKCS8EncryptedPrivateKeyInfo {

	/**
	 * Creates a PKCS12PKCS8ShroudedKeyBag Object from the given ASN1Any object.<br>
	 *
	 * @param inObj <b>IN</b> an ASN1Any, the ASN.1 description of the PKCS12PKCS8ShroudedKeyBag.
	 *
	 * @throws ASN1DecodingException if the DER-encoded block does not <br>
	 *                               describe a syntactically correct PKCS12PKCS8ShroudedKeyBag
	 */
	public PKCS12PKCS8ShroudedKeyBag(ASN1Any inObj)throws ASN1DecodingException{
		// Decoding and its errors come entirely from the superclass; nothing here checks the bag
		// further.
		super(inObj);
	}

	/**
	 * Creates a PKCS12PKCS8ShroudedKeyBag Object from the given input byte array,
	 * which describes the PKCS12PKCS8ShroudedKeyBag in DER-encoded format.<br>
	 *
	 * @param inTLV <b>IN</b> a byte array, the ASN.1 description of the PKCS12PKCS8ShroudedKeyBag.
	 *
	 * @throws ASN1DecodingException if the DER-encoded block does not <br>
	 *                               describe a syntactically correct PKCS12PKCS8ShroudedKeyBag.
	 */
	public PKCS12PKCS8ShroudedKeyBag(byte[] inTLV)throws ASN1DecodingException{
		// This takes the same decoding path as the ASN1Any form, but starts from DER bytes.
		super(inTLV);
	}


	/**
	 * Creates a PKCS12PKCS8ShroudedKeyBag object from the given triple of values.<br>
	 * This constructor should be used by an XXXXEncoder in the process of
	 *  encoding the values into DER-encoded data.<br>
	 *
	 * @param inEncryptedKey <b>IN</b> a byte array containing the encrypted content of the
	 *                   encryptedKey field in the PKCS12PKCS8ShroudedKeyBag.
	 * @param inAlgID <b>IN</b> a String element with digits<br>
	 *
	 * @param inAlgParam <b>IN</b> a byte array containing the algorithm parameter.
	 *
	 *
	 * @throws IllegalArgumentException if inEncryptedKey is null.
	 * @throws IllegalArgumentException if inAlgorithmParam is null.
	 */
	public PKCS12PKCS8ShroudedKeyBag(byte[] inEncryptedKey, String inAlgID,
						byte[] inAlgParam){
		// Argument checks, including the null checks listed above, happen in the superclass
		// constructor.
		super(inEncryptedKey, inAlgID, inAlgParam);
	}

	/**
	 * Creates a PKCS12PKCS8ShroudedKeyBag object from the given triple of values.<br>
	 * This constructor should be used by an XXXXEncoder in the process of
	 *  encoding the values into DER-encoded data.<br>
	 *
	 * @param inEncryptedData <b>IN</b> an octet string of encryptedKey.
	 * @param inAlgID <b>IN</b> an ObjectIdentifier Object
	 *
	 * @param inAlgParam <b>IN</b> an ASN1Any Object of PBE params
	 *
	 *
	 * @throws IllegalArgumentException if inEncryptedData is null.
	 * @throws IllegalArgumentException if inAlgID is null.
	 * @throws IllegalArgumentException if inAlgParam is null.
	 */
	public PKCS12PKCS8ShroudedKeyBag(ASN1OctetString inEncryptedData,
							ASN1ObjectIdentifier inAlgID, ASN1Any inAlgParam){
		// The ready ASN.1 objects are passed to the superclass in the same order as the raw-byte
		// form.
		super(inEncryptedData, inAlgID, inAlgParam);
	}

}
