/*
 * Treats the DeltaCRLIndicator extension value as a BaseCRLNumber. Both constructors hand their
 * input straight to X509BaseCRLNumber for decoding, and toString returns that superclass text
 * unchanged, so this type adds only a distinct class for the extension.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * This class analyzes the implied Delta CRL Indicator extended field.<br>
 * <br>
 * Its format is as below. <br>
 * id-ce-deltaCRLIndicator	 OBJECT IDENTIFIER ::= { id-ce 27 }	<br>
 * <br>
 * DeltaCRLIndicator ::= BaseCRLNumber	<br>
 * <br>
 * BaseCRLNumber ::= CRLNumber	<br>
 */
public class X509DeltaCRLIndicator extends X509BaseCRLNumber {

	/** Extension standard*/
	private static final String EXTEN_NAME = "DeltaCRLIndicator";
	
	/**	
	 * Constructor
	 * 
	 * @param  inObj Delta CRL Indicator extension.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509DeltaCRLIndicator(ASN1Object inObj, ASN1Decoder inAsn1Dec)
	  throws ASN1DecodingException {
		// Any decoding failure comes from the superclass; no extra checks apply here.
		super(inObj, inAsn1Dec);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  inTLV Delta CRL Indicator extension with T, L, V 
	 * structure.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509DeltaCRLIndicator(byte[] inTLV, ASN1Decoder inAsn1Dec)
	  throws ASN1DecodingException {
		// The TLV path uses the same direct delegation.
		super(inTLV, inAsn1Dec);
	}	
	
	/**
	 * This method converts extension field data into string.
	 *
	 * @return String that represents extension field data.
	 */
	@Override
	public String toString() {
		// Overridden only to delegate, so the output is identical to the BaseCRLNumber rendering.
		return super.toString();
	}
	
}
