/*
 * Decodes the DistributionPointName CHOICE, which is either fullName under implicit [0] or
 * nameRelativeToCRLIssuer under implicit [1]. The byte-array constructors first wrap the TLV in
 * ASN1Any, so every path reaches decodeInitialize with an ASN1Object. decodeInitialize decodes the
 * chosen alternative, stores it in its field and passes a re-tagged copy to setObject.
 * checkChoiceName then reports which field holds the result.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * This class analyzes the implied DistributionPointName.<br>
 * <br>
 * Its format is as below. <br>
 * <br>
 * DistributionPointName ::= CHOICE {<br>
 * fullName               [0] GeneralNames, <br>
 * nameRelativeToCRLIssuer[1] RelativeDistinguishedName }<br>
 */
public class X509DistributionPointName extends ASN1Choice {
	/**
	 * Exactly one of these is set after a successful decode; the other stays null.
	 */
	private X509GeneralNames fFullName = null;
	private X501RelativeDistinguishedName fNameRelativeToCRLIssuer = null;
	
	private static final String ERRMSG_TAG_NUMBER = "Illegal Tag Number";	
	/**
	 * Read by decodeInitialize and passed to the nested GeneralNames or RDN decoder, so the
	 * three-argument constructors assign it before decoding; the two-argument ones leave it false.
	 */
	private boolean fRulesOfExtensibility = false;
	
	/**
	 * Constructor
	 * 
	 * @param  inObj DistributionPointName
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 * @throws X509UnknownElementException Include unknown element
	 */
	public X509DistributionPointName(
			ASN1Object inObj, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException, X509UnknownElementException {		
	    // Unknown choices surface as X509UnknownElementException rather than as a plain decoding
	    // error; X509DistributionPoint catches it and applies its own extensibility rule.
	    decodeInitialize(inObj, inAsn1Dec);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  inTLV DistributionPointName with T, L, V structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 * @throws X509UnknownElementException Include unknown element
	 */
	public X509DistributionPointName(byte[] inTLV, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException, X509UnknownElementException {
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
        decodeInitialize(any, inAsn1Dec);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  inObj DistributionPointName
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 * @throws X509UnknownElementException Include unknown element
	 */
	public X509DistributionPointName(
			ASN1Object inObj, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility)
		throws ASN1DecodingException, X509UnknownElementException {
		fRulesOfExtensibility = inRulesOfExtensibility;
	    decodeInitialize(inObj, inAsn1Dec);
	}
		
	/**
	 * Constructor
	 * 
	 * @param  inTLV DistributionPointName with T, L, V structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 * @throws X509UnknownElementException Include unknown element
	 */
	public X509DistributionPointName(byte[] inTLV, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility) 
		throws ASN1DecodingException, X509UnknownElementException {
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
        decodeInitialize(any, inAsn1Dec);
	}

	/**
	 * Acquiring the analysis results of NameRelativeToCRLIssuer.<br>
	 * <br>
	 * 
	 * @return value of NameRelativeToCRLIssuer
	 */
	public X501RelativeDistinguishedName getNameRelativeToCRLIssuer() {
		return this.fNameRelativeToCRLIssuer;
	}

	/**
	 * Acquiring the analysis results of FullName.<br>
	 * <br>
	 * 
	 * @return value of FullName
	 */
	public X509GeneralNames getFullName() {
		return this.fFullName;
	}
	
	/**
	 * Confirmation of the selected choice name.<br>
	 * <br>
	 * FullName is selected when it is set, 
	 * otherwise NameRelativeToCRLIssuer.<br>
	 * 
	 * @return FullName 0
	 * NameRelativeToCRLIssuer 1
	 */
	public int checkChoiceName() {

		// FullName
		if (this.fFullName != null) {
		    // Returns 1 whenever fullName is null, so it assumes a successfully decoded instance
		    // in which one alternative is set.
		    return 0;
		}
		// NameRelativeToCRLIssuer
		return 1;
	}
		
	/**
	 * It analyzes distributionPointName.<br>
	 * 
	 * @param  inObj NameRelativeToCRLIssuer or FullName
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 * @throws X509UnknownElementException Include unknown element
	 */
	private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec)
	throws ASN1DecodingException, X509UnknownElementException {
		ASN1Object obj = null;
		// Check a tag type (context-specific).
		if (inObj.getTagClass() != -128) {
			throw new X509UnknownElementException(
				"Undefine type Contained");
		}
		// Both alternatives are implicitly tagged, so the element is read as ASN1Implicit and its
		// tag number picks the branch: 0 for fullName, 1 for the RDN.
		ASN1Implicit imp = new ASN1Implicit(inObj, inAsn1Dec);

		// Analyze FullName
		if (imp.equalTagNumber(0) == true) {
			X509GeneralNames gname = new X509GeneralNames(imp, inAsn1Dec,
					fRulesOfExtensibility);
			// The decoded value is re-wrapped under the same tag number, so the object held by
			// this CHOICE is the decoded type, not the raw element.
			imp = new ASN1Implicit(gname, 0);
			obj = imp;
		    fFullName = gname;
		} else if (imp.equalTagNumber(1) == true) {
			/*
			 * Analyze NameRelativeToCRLIssuer.<br>
			 */
			X501RelativeDistinguishedName rname = 
				new X501RelativeDistinguishedName(imp, inAsn1Dec,
					fRulesOfExtensibility);
			imp = new ASN1Implicit(rname, 1);
			obj = imp;
		    fNameRelativeToCRLIssuer = rname;
		} else {
			// Tag numbers other than 0 and 1, such as [2], are unknown regardless of
			// fRulesOfExtensibility; tolerating them is left to the caller.
			throw new X509UnknownElementException(
				"Undefine type Contained");
		}
		// Value of class analysis result 
		setObject(obj);        
	}

}
