/*
 * Decodes the ExtKeyUsage extension value, a SEQUENCE OF key purpose OIDs that must hold at least
 * one entry. The constructors build an ASN1SequenceOf and pass it to decodeInitialize. That method
 * decodes each element as an X509KeyPurposeId and keeps it both in fKeyPurposeId and as an element
 * of this sequence. getKeyPurposeIds and toString read that vector, so both rely on construction
 * having succeeded.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
 * This class analyzes the implied Extended Key Usage extended field.<br>
 * <br>
 * Its format is as below. <br>
 * id-ce-extKeyUsage OBJECT IDENTIFIER ::= { id-ce 37 }	<br>
 * <br>
 * ExtKeyUsage			
 * ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId	<br>
 * <br>
 * KeyPurposeId ::= OBJECT IDENTIFIER	<br>
 */
public class X509ExtKeyUsage extends ASN1SequenceOf {
    /** Extension standard*/
	private static final String EXTEN_NAME = "ExtKeyUsage";
	/**
	 * Holds X509KeyPurposeId objects in encoding order; it is created only in decodeInitialize,
	 * after the empty check.
	 */
	private Vector fKeyPurposeId = null;
	private boolean fRulesOfExtensibility = false;
	
	private static final String ERRMSG_NULL_SEQUENCE = "empty sequence";

	/**	
	 * Constructor
	 * 
	 * @param  inObj Extended Key Usage extension.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509ExtKeyUsage(ASN1Object inObj, ASN1Decoder inAsn1Dec)
	  throws ASN1DecodingException {
		ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  inTLV Extended Key Usage extension with T, L, V 
	 * structure.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509ExtKeyUsage(byte[] inTLV, ASN1Decoder inAsn1Dec)
	  throws ASN1DecodingException {
		ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
	}	
	
	/**	
	 * Constructor
	 * 
	 * @param  inObj Extended Key Usage extension.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility	 
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509ExtKeyUsage(ASN1Object inObj, ASN1Decoder inAsn1Dec, 
			boolean inRulesOfExtensibility)
	  throws ASN1DecodingException {
		// Set before decoding, since each X509KeyPurposeId is built with it.
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  inTLV Extended Key Usage extension with T, L, V 
	 * structure.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509ExtKeyUsage(byte[] inTLV, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility)
	  throws ASN1DecodingException {
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
	}	
	/**
	 * Acquire the value of the extended field.<br>
	 * <br>
	 * Value is acquired with vector of OID strings. <br>
	 * 
	 * @return class having value of extended field.
	 */
	public Vector getKeyPurposeIds() {
		
		// A fresh Vector of OID strings is built on each call, so changes the caller makes to it
		// do not reach fKeyPurposeId.
		Vector retVec = new Vector();
		for(int i = 0; i < fKeyPurposeId.size(); i++) {
			X509KeyPurposeId oid = (X509KeyPurposeId) fKeyPurposeId.elementAt(i);
			retVec.addElement(oid.getOIDString());
		}
		return retVec;
        	
	}
	
	/**
	 * This method converts extension field data into string.
	 * 
	 * @return String that represents extension field data.
	 */
	@Override
	public String toString() {
		StringBuffer oBuf = new StringBuffer();
		oBuf.append("ExtKeyUsage");
		oBuf.append(" ");
		oBuf.append("[");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		oBuf.append("KeyPurposeId");
		oBuf.append(" ");
		oBuf.append("[");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		// Output shape for two purposes a and b: "ExtKeyUsage [", separator, "KeyPurposeId [",
		// separator, "[a][b]]", separator, "]", separator. The OIDs sit on one line with no
		// delimiter between the brackets.
		int nSize = fKeyPurposeId.size();
		for(int i=0; i<nSize; i++){
			X509KeyPurposeId oid = (X509KeyPurposeId) fKeyPurposeId.elementAt(i);
			oBuf.append("[");
			oBuf.append(oid.getOIDString());
			oBuf.append("]");
		}
		oBuf.append("]");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		oBuf.append("]");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		
		return oBuf.toString();
	}
	
	
	/**
	 * It analyzes all ASN.1 structures based on X509 and stores the result.<br>
	 *
	 * @param  inSeq Extended Key Usage extension 
	 * sequence
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	private void decodeInitialize(ASN1SequenceOf inSeq, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		
		// Enforces SIZE (1..MAX): an empty sequence is rejected with a message that names this
		// class.
		if (inSeq.size() == 0) {
			throw new X509DecodingException(this, ERRMSG_NULL_SEQUENCE);
		} 
		fKeyPurposeId = new Vector();
		// Elements are consumed with getNextElement, one per index, so the count comes from size
		// while the order comes from the sequence's own cursor.
		for(int i=0; i<inSeq.size();i++) {
			ASN1Object obj = inSeq.getNextElement();   
			// A failure decoding any one purpose aborts the whole extension, because construction
			// fails and no partial object is returned.
			X509KeyPurposeId oid = new X509KeyPurposeId(obj, inAsn1Dec, 
													    fRulesOfExtensibility);
			fKeyPurposeId.addElement(oid);
			// Each purpose is added here as well, so this object's own element list holds the
			// decoded purposes in order.
			addElement(oid);
		}
 	}
 }
