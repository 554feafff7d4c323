/*
 * Decodes one DistributionPoint SEQUENCE whose three members are all optional and context-tagged.
 * The constructors build an ASN1Sequence and call decodeInitialize, which walks the elements once
 * and matches [0], [1] and [2] in that order. A member whose tag does not match is left for the
 * next check, and anything left unmatched is either kept raw or rejected, depending on
 * fRulesOfExtensibility. toString renders whichever members were found.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.NoSuchElementException;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * This class analyzes the implied DistributionPoint.<br>
 * <br>
 * Its format is as below. <br>
 * <br>
 * DistributionPoint ::= SEQUENCE {<br>
 * distributionPoint	[0] DistributionPointName OPTIONAL,<br>
 * reasons 	[1] ReasonFlags OPTIONAL,<br>
 * cRLIssuer	[2] GeneralNames OPTIONAL }	<br>
 */
public class X509DistributionPoint extends ASN1Sequence {

	private static final String EXTEN_NAME = "DistributionPoint";

	/**
	 * Each field stays null when its member is absent; fDistributionPoint also stays null when an
	 * unknown name is tolerated.
	 */
	private X509DistributionPointName fDistributionPoint = null;
	private X509ReasonFlags fReasons = null;
	private X509GeneralNames fCRLIssuer = null;

	private static final String ERRMSG_NUMBER_OF_ELEMENTS =
		"Illegal number of elements";
	private static final String ERRMSG_DATA = "Unnecessary data is attached";
	
	/**
	 * When true, unrecognized elements are kept as raw elements instead of causing an
	 * X509DecodingException; the three-argument constructors must set it before decodeInitialize
	 * reads it.
	 */
	private boolean fRulesOfExtensibility = false;
	
	/**	
	 * Constructor
	 *
	 * @param  inObj DistributionPoint
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509DistributionPoint(ASN1Object inObj, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**	
	 * Constructor
	 * 
	 * @param  inTLV DistributionPoint with T, L, V structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509DistributionPoint(byte[] inTLV, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**	
	 * Constructor
	 *
	 * @param  inObj DistributionPoint
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509DistributionPoint(ASN1Object inObj, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility)
		throws ASN1DecodingException {
		// Assigned before decoding because decodeInitialize and the nested decoders read it.
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**	
	 * Constructor
	 * 
	 * @param  inTLV DistributionPoint with T, L, V structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509DistributionPoint(byte[] inTLV, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility)
		throws ASN1DecodingException {
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Acquiring the value of a distributionPoint.<br>
	 * <br>
	 * If there is no value 
	 * null is returned.
	 * 
	 * @return value of a distributionPoint
	 */
	public X509DistributionPointName getDistributionPointName() {
		return this.fDistributionPoint;
	}

	/**
	 * Acquiring the value of a reasons.<br>
	 * <br>
	 * If there is no value 
	 * null is returned.
	 * 
	 * @return the value of a reasons
	 */
	public X509ReasonFlags getReasons() {
		return this.fReasons;
	}

	/**
	 * Acquiring the value of a CRL issuer.<br>
	 * <br>
	 * If there is no value 
	 * null is returned. 
	 * 
	 * @return the value of a CRL issuer
	 */
	public X509GeneralNames getCRLIssuer() {
		return this.fCRLIssuer;
	}

	/**
	 * This method converts extension field data into string.
	 * 
	 * @return String that represents extension field data.
	 */
	@Override
	public String toString() {
		StringBuffer oBuf = new StringBuffer();
		X509DistributionPointName name = getDistributionPointName();
		if (name != null) {
			// A value of 0 selects fullName, printed as one general name per line. Any other value
			// prints the RDN, wrapped in a one-element RDNSequence so that X501Name can format it.
			int iflg = name.checkChoiceName();
			oBuf.append("distributionPoint");
			oBuf.append(": ");
			if (iflg == 0) {
				X509GeneralNames gName = name.getFullName();
				int size = gName.size();
				for (int i = 0; i < size; i++) {
					X509GeneralName xGName = gName.getGeneralName(i);
					 oBuf.append(xGName.getString());
					 oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
				}
			} else {
				X501RelativeDistinguishedName rName = 
					name.getNameRelativeToCRLIssuer();
				Vector vec = new Vector(0);
				vec.addElement(rName);
				X501RDNSequence rdn = new X501RDNSequence(vec);
				X501Name x501name = new X501Name(rdn);
				oBuf.append(x501name.getName());
				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
			}
		}
		X509ReasonFlags flg = getReasons();
		if (flg != null) {
			Vector flgs = flg.getReasonFlagsName();
			StringBuffer oTempBuf = new StringBuffer();
			// Joins the flag names with ", "; for example, two names A and B give "reasons: A, B"
			// followed by a line separator.
			for (int k = 0,nSize=flgs.size(); k < nSize; k++) {
				oTempBuf.append((String)flgs.elementAt(k));
				if(k != flgs.size() -1)oTempBuf.append(", ");
			} 
			oBuf.append("reasons");
			oBuf.append(": ");
			oBuf.append(oTempBuf);
			oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		}
		X509GeneralNames names = getCRLIssuer();
		if (names != null) {
			oBuf.append("cRLIssuer");
			oBuf.append(": ");
			int size = names.size();
			for(int i = 0; i < size; i++ ) {
				X509GeneralName gn = names.getGeneralName(i);
				 oBuf.append(gn.getString());
				 oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
			}
			// An extra separator after the issuer names leaves a blank line at the end.
			oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		}
		return oBuf.toString();
	}
	
	/**
	 * It analyzes all ASN.1 structures based on X509 and stores the result.<br>
	 *
	 * @param  inSeq DistributionPoint
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		
		// An empty SEQUENCE is accepted, since every member is optional; all fields remain null.
		if (inSeq.size() == 0) {
			return;
		}
		// Analyze distributionPoint
		ASN1Object obj = inSeq.getNextElement();
		// A class of -128 is the context-specific tag class, so this matches [0]. The name is read
		// as explicitly tagged here, unlike [1] and [2].
		if (obj.equalTag(0, (byte) -128)) {
			ASN1Explicit exp = new ASN1Explicit(obj, inAsn1Dec);
			try {
				fDistributionPoint = new X509DistributionPointName(exp,
					inAsn1Dec, fRulesOfExtensibility);
				// Re-wraps the decoded name under [0], so the stored element holds the decoded
				// object rather than the raw one.
				exp = new ASN1Explicit(fDistributionPoint, 0);
				addElement(exp);
				obj = null;
			} catch (X509UnknownElementException ex) {
				if (fRulesOfExtensibility == true) {
					addElement(exp);
					obj = null;
				} else {
					throw new X509DecodingException(ex.getMessage());
				}
			}
		}
		// When the element was not [0], obj is still non-null and is tested against [1] below. If
		// a member was consumed and no element follows, decoding ends without error.
		if (obj == null) {
			// distributionPoint was consumed; fetch the next element
			try {
				obj = inSeq.getNextElement();
			 } catch (NoSuchElementException e) {
				 return;
			 }
		}
		// Analyze reasons
		if (obj.equalTag(1, (byte) -128)) {
			// ReasonFlags under implicit [1] is decoded and re-wrapped with tag 1, so the stored
			// element holds the decoded flags.
			ASN1Implicit imp = new ASN1Implicit(obj, inAsn1Dec);
			fReasons = new X509ReasonFlags(imp, inAsn1Dec,
					fRulesOfExtensibility);
			imp = new ASN1Implicit(fReasons, 1);
			addElement(imp);
			obj = null;
		}
		if (obj == null) {
			// reasons was consumed; fetch the next element
			try {
				obj = inSeq.getNextElement();
			} catch (NoSuchElementException e) {
				return;
			}
		}
		// Analyze cRLIssuer 
		if (obj.equalTag(2, (byte) -128)) {
			ASN1Implicit imp = new ASN1Implicit(obj, inAsn1Dec);
			fCRLIssuer = new X509GeneralNames(imp, inAsn1Dec,
					fRulesOfExtensibility);		
			imp = new ASN1Implicit(fCRLIssuer, 2);
			addElement(imp);
			obj = null;
		} else {
			if (fRulesOfExtensibility == true) {
				addElement(obj);
			} else {
				throw new X509DecodingException(
						"X509DistributionPoint:Unknown element include");	
			}
		}
		// Anything after cRLIssuer, or after an unknown element, gets the same treatment: it is
		// appended raw or rejected.
		while(inSeq.hasMoreElements() == true){
			if (fRulesOfExtensibility == true) {
				addElement(inSeq.getNextElement());
			} else {
				throw new X509DecodingException(
						"X509DistributionPoint:Unknown element include");	
			}
		}	
	}
}
