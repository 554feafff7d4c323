/*
 * Represents an encrypted private key as a SEQUENCE: an algorithm identifier followed by an OCTET
 * STRING that holds the ciphertext. Two constructors decode, always with a new DER decoder: they
 * parse a temporary sequence and let decodeInitialize append typed elements in order. The other
 * two build the same two elements, either from raw bytes or from ASN.1 objects. Each field is the
 * same instance as the matching element, so the getters and getEncoded see the same data. Nothing
 * here encrypts or decrypts; the payload is carried as bytes.
 */
package jp.co.lorlalin.security.toolkit.pkcs8;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * <strong>EncryptedPrivateKeyInfo class</strong><br>
 * This class encodes and decodes encryption private key encoded with following ASN.1 notation.<br>
 * <pre><code>
 *   EncryptedPrivateKeyInfo ::= SEQUENCE {
 *     encryptionAlgorithm  EncryptionAlgorithmIdentifier,
 *       encryptedData        EncryptedData 
 *  } 
 *
 *  EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 *  EncryptedData ::= OCTET STRING
 * </code></pre><br>
 * 
 * <strong>Example : Parses EncryptedPrivateKeyInfo.</strong>
 * <pre><code>
 * byte[] privateKeyInfo =  ... EncryptedPrivateKeyInfo, RFC5208, DER-encoded Byte array of PKCS#8
 * PKCS8EncryptedPrivateKeyInfo obj = new PKCS8EncryptedPrivateKeyInfo(privateKeyInfo);
 * String oID = obj.getPrivateKeyAlgorithmOID().getOID();
 * byte[] param = obj.getPrivateKeyParameters();
 * ASN1Object asn1Obj = obj.getEncryptedData();
 *   :
 *   :
 * </code></pre><br>
 * @see ASN1Sequence
 * @see ASN1OctetString
 * @see ASN1Any
 * @see ASN1ObjectIdentifier
 * 
 */

public class PKCS8EncryptedPrivateKeyInfo extends ASN1Sequence {

	/**
	 * This variable has AlgorithmIdentifier which is the encryption algorithm identifier.
	 */
	private X509AlgorithmIdentifier fEncryptionAlgorithmIdentifier = null;

	/**
	 * This variable has Private Key which is encrypted.
	 */
	private ASN1OctetString fEncryptedData = null;

	/** 
	 * 
	 * Constructor. This class encodes and decodes encryption private key encoded with following ASN.1 notation.<br>
	 * <pre><code>
	 *   EncryptedPrivateKeyInfo ::= SEQUENCE {
	 *     encryptionAlgorithm  EncryptionAlgorithmIdentifier,
	 *       encryptedData        EncryptedData 
	 *  } 
	 *
	 *  EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
	 *  EncryptedData ::= OCTET STRING
	 * </code></pre><br>
	 * @param	inTLV						EncryptedPrivateKeyInfo
	 * @exception ASN1DecodingException		ASN1 decoding error(ASN1Sequence etc)
	 */
	public PKCS8EncryptedPrivateKeyInfo(byte[] inTLV) throws ASN1DecodingException {
		// decode entire EncryptedPrivateKeyInfo value
		ASN1DERDecoder derDec = new ASN1DERDecoder();
		// The caller cannot choose the decoder. Both decoding constructors use DER, so input in
		// another encoding is parsed by DER rules.
		ASN1Sequence seq = new ASN1Sequence(inTLV, derDec);
		decodeInitialize(seq, derDec);
	}

	/**
	 * Constructor. This class encodes and decodes encryption private key encoded with following ASN.1 notation.<br>
	 * 
	 * <pre><code>
	 *   EncryptedPrivateKeyInfo ::= SEQUENCE {
	 *     encryptionAlgorithm  EncryptionAlgorithmIdentifier,
	 *       encryptedData        EncryptedData 
	 *  } 
	 *
	 *  EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
	 *  EncryptedData ::= OCTET STRING
	 * </code></pre><br>
	 * @param	inObj						EncryptedPrivateKeyInfo
	 * @exception ASN1DecodingException		ASN1 decoding error(ASN1Sequence etc)
	 */
	public PKCS8EncryptedPrivateKeyInfo(ASN1Object inObj) throws ASN1DecodingException {
		ASN1DERDecoder derDec = new ASN1DERDecoder();
		ASN1Sequence seq = new ASN1Sequence(inObj, derDec);
		decodeInitialize(seq, derDec);
	}

	/**
	 * Constructor. Encodes encryption private key encoded with following ASN.1 notation.<br>
	 * <pre><code>
	 *   EncryptedPrivateKeyInfo ::= SEQUENCE {
	 *     encryptionAlgorithm  EncryptionAlgorithmIdentifier,
	 *       encryptedData        EncryptedData 
	 *  } 
	 *
	 *  EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
	 *  EncryptedData ::= OCTET STRING
	 * </code></pre><br>
	 * @param	inEncryptedKey					byte[] of Encrypted Private Key 
	 * @param	inAlgID							encrypt algorithm OID
	 * @param	inAlgParam						encrypt algorithm parameters
	 * 
	 */
	public PKCS8EncryptedPrivateKeyInfo(byte[] inEncryptedKey, String inAlgID, byte[] inAlgParam) {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(inAlgID);

		// Set Encrypt Algorithm Parameters
		ASN1Any obj = null;
		// Null and a zero-length array both select an ASN.1 NULL parameter, so the two cases
		// cannot be told apart afterwards. Non-empty bytes are wrapped as an OCTET STRING rather
		// than taken as finished DER, so 3 parameter bytes encode as 5: tag 04, length 03, then
		// the 3 bytes.
		if (inAlgParam == null || inAlgParam.length == 0) {
			obj = new ASN1Null();
		} else {
			// ASN1Any->ASN1OctetString
			obj = new ASN1OctetString(inAlgParam);			
		}
		// The identifier is appended before the key data because the SEQUENCE puts the algorithm
		// first, and encoding emits elements in the order they were added.
		fEncryptionAlgorithmIdentifier = new X509AlgorithmIdentifier(oid, obj);
		addElement(fEncryptionAlgorithmIdentifier);
		
		// Set Encrypted Private Key
		fEncryptedData = new ASN1OctetString(inEncryptedKey);
		addElement(fEncryptedData);
	}

	/**
	 * Constructor. Encodes encryption private key encoded with following ASN.1 notation.<br>
	 * <pre><code>
	 *   EncryptedPrivateKeyInfo ::= SEQUENCE {
	 *     encryptionAlgorithm  EncryptionAlgorithmIdentifier,
	 *       encryptedData        EncryptedData 
	 *  } 
	 *
	 *  EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
	 *  EncryptedData ::= OCTET STRING
	 * </code></pre><br>
	 * @param	inEncryptedData					Encrypted Private Key ASN1OctetString 
	 * @param	inAlgID							encrypt algorithm OID
	 * @param	inAlgParam						encrypt algorithm parameters
	 * 
	 */
	public PKCS8EncryptedPrivateKeyInfo(ASN1OctetString inEncryptedData, ASN1ObjectIdentifier inAlgID, ASN1Any inAlgParam) {

		// Only a null parameter object is replaced with ASN.1 NULL. Any other ASN1Any is used as
		// given, and unlike the byte-array constructor it is not wrapped in an OCTET STRING.
		ASN1Any obj = inAlgParam;
		if (inAlgParam == null) {
			obj = new ASN1Null();
		}		
		
		fEncryptionAlgorithmIdentifier = new X509AlgorithmIdentifier(inAlgID, obj);
		addElement(fEncryptionAlgorithmIdentifier);

		// The caller's OCTET STRING instance is stored and appended directly, so this object and
		// the caller share it.
		fEncryptedData = inEncryptedData;
		addElement(fEncryptedData);
	}

	/**
	 * Get the algorithm object identifier.<br>
	 * @return						algorithm object identifier for encrypt
	 */
	public ASN1ObjectIdentifier getPrivateKeyAlgorithmOID() {
		return fEncryptionAlgorithmIdentifier.getAlgorithm();
	}

	/**
	 * Get the algorithm parameter.<br>
	 * @return						Algorithm parameter or null if the parameter is absent.
	 */
	public byte[] getPrivateKeyParameters() {
		// Returns the parameter's full TLV, tag and length included, not just its contents. Both
		// encoding constructors substitute ASN1Null for missing parameters, so a null result can
		// only come from a decoded identifier.
		if (fEncryptionAlgorithmIdentifier.getParameters() == null) {
			return null;
		} else {
			return fEncryptionAlgorithmIdentifier.getParameters().getTLV();
		}
	}

	/**
	 * Get the privatekey
	 * @return						Encrypted Private Key
	 */
	public ASN1OctetString getEncryptedData() {
		return fEncryptedData;
	}

	/**
	 * Returns DER-encoded byte array of EncryptedPrivateKeyInfo.
	 * @return							DER-encoded byte array of EncryptedPrivateKeyInfo
	 * @exception ASN1EncodingException		ASN1 encoding(ASN1Sequence etc) error
	 */
	public byte[] getEncoded() throws ASN1EncodingException {
		// encode entire EncryptedPrivateKeyInfo
		ASN1DEREncoder derEnc = new ASN1DEREncoder();
		// A new DER encoder is created on each call. The output follows the element list built by
		// the constructor, whose members are the same instances as the fields.
		return encode(derEnc);
	}

	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// check number of elements
		if (inSeq.size() != 2) {
			// Exactly two elements are required. A wrong count raises the unchecked
			// IllegalArgumentException, which the declared ASN1DecodingException does not cover.
			throw new IllegalArgumentException("Illegal number of elements");
		}

		// set EncryptionAlgorithm
		ASN1Object obj = inSeq.getNextElement();
		// Elements are read through the sequence cursor, so the identifier must be decoded before
		// the OCTET STRING. Each decoded object is appended right away, so the element list
		// mirrors the input order.
		fEncryptionAlgorithmIdentifier = new X509AlgorithmIdentifier(obj, inAsn1Dec);
		addElement(fEncryptionAlgorithmIdentifier);
		// set EncryptedData
		obj = inSeq.getNextElement();
		// The second element must decode as an OCTET STRING; its encrypted bytes are not
		// interpreted.
		fEncryptedData = new ASN1OctetString(obj, inAsn1Dec);
		addElement(fEncryptedData);
	}
}
