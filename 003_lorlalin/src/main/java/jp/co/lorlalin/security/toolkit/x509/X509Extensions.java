/*
 * Decodes the Extensions SEQUENCE of a certificate into X509Extension objects. Each one is kept
 * both as an element of this sequence in input order and in fExtensionHash, keyed by its
 * getOIDString text, for lookup. The constructors parse the input into a temporary sequence that
 * decodeInitialize walks, creating the table as it goes. getExtension, the criticality queries,
 * getExtenNum and getExtensionAll all read that table and rely on construction having completed.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * X.509 v3 extension information class.
 */
public class X509Extensions extends ASN1Sequence {
	/**
	 * Expansional information hash table.
	 */
	private Hashtable fExtensionHash = null;
	/**
	 * Setting value for the type of expansional information for
	 * the critical option.
	 */
	private static final short CRITICAL = 0x1;
	/**
	 * Setting value for the type of expansional information for
	 * the noncritical option.
	 */
	private static final short NON_CRITICAL = 0x2;
	/**
	 * Setting value for the all type of expansional information.
	 */
	private static final short ALL = 0x0;
	/**
	 * An error message when a null value is specified for an argument.
	 */
	private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";
	/**
	 * The error message on constructing from Sequence object with 0 elements
	 */
	private static final String ERRMSG_NULL_SEQUENCE = "empty sequence";
	/**
	 * Constructor.
	 * @param inObj an X.509 certificate data ASN1Object.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509Extensions (ASN1Object inObj,ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super();
		ASN1Sequence seq = new ASN1Sequence(inObj,inAsn1Dec);	/* inObj cast to Sequence type.	*/
		decodeInitialize(seq,inAsn1Dec);
	}
	/**
	 * Constructor.
	 * @param inTLV an X.509 certificate data byte array.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509Extensions (byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super();
		ASN1Sequence seq = new ASN1Sequence(inTLV,inAsn1Dec);
		decodeInitialize(seq,inAsn1Dec);
	}
	/**
	 * Method of getting an X509Extension by designating Object Identifier.
	 * @param inOID an object ID.
	 * @return X.509 extension information
	 */
	public X509Extension getExtension(String inOID)
	{
		if( inOID == null ){
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
		}
		
		/* Search it from hash table. */
		return (X509Extension)fExtensionHash.get(inOID);
	}
	/**
	 * Method of getting a vector of X.509 extension OID with Criticality.
	 * @return vector of OID.
	 */
	public Vector getCriticalExtension(){
		return getOIDVector(CRITICAL);
	}
	/**
	 * Method of getting a vector of X.509 extension OID with
	 * Non-Criticality.
	 * @return vector of OID.
	 */
	public Vector getNonCriticalExtension(){
		return getOIDVector(NON_CRITICAL);
	}
	/**
	 * Method of getting the number of X.509 extension registered.
	 * @return number of X.509 extension
	 */
	public int getExtenNum() {
		// This counts table entries, not sequence elements: two extensions with the same OID share
		// one entry, so the count can be lower than the number decoded.
		return fExtensionHash.size();
	}
	/**
	 * Method of getting a table of all X.509 extensions, keyed by OID.
	 * @return table of all X.509 extensions
	 */
	public Hashtable getExtensionAll() {
		// The internal table itself is returned, so changes the caller makes to it alter later
		// results of getExtension and the other queries.
		return fExtensionHash;
	}

	/**
	 * Method of returning a vector of X.509 extension OIDs for the specified type.
	 *
	 * @param inType Type of vector to be got.
	 * @return vector of OID strings, or null if none matches.
	 */
	private Vector getOIDVector(short inType){
		Vector vec = new Vector();

		// Hashtable enumeration order is unspecified, so the returned OIDs follow no fixed order.
		// The loop runs exactly size() times, which matches the number of values the enumeration
		// yields.
		Enumeration oEnum = fExtensionHash.elements();
		X509Extension exten;
		int nSize = fExtensionHash.size();
		
		for( int i = 0; i < nSize; i++ ){
			exten = (X509Extension)oEnum.nextElement();
			boolean fCritical = exten.isCritical();
			// ALL accepts every extension, while CRITICAL and NON_CRITICAL filter on isCritical.
			// For example, with one critical and two non-critical entries, CRITICAL collects one
			// OID and NON_CRITICAL two.
			if( (inType == ALL) ||
				((fCritical == true) && (inType == CRITICAL)) ||
				((fCritical == false) && (inType == NON_CRITICAL))){
				vec.addElement(exten.getExtnId().getOIDString());
			}
		}
		// An empty result gives null rather than an empty Vector, so callers of
		// getCriticalExtension and getNonCriticalExtension must test for null.
		if( vec.size() == 0 ){
			return null;
		}else{
			return vec;
		}

	}
	/**
	 * Method of decoding Extensions for Critical and Non-Critical.
	 * @param inSeq Resolution information sequence.
	 * @param inAsn1Dec ASN1decoder is used
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	private void decodeInitialize(ASN1Sequence inSeq,ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		ASN1Object obj;
		X509Extension exten;
		int nSize = inSeq.size();

		// An empty sequence is refused before the table is created.
		if(nSize == 0){
			throw new X509DecodingException(this,ERRMSG_NULL_SEQUENCE);
		}
		fExtensionHash = new Hashtable();
		for(int i = 0; i<nSize;i++){
			obj = inSeq.getNextElement();
			// A decoding failure in any one extension propagates and abandons the whole object.
			exten = new X509Extension(obj,inAsn1Dec);
			
			// A later extension with an OID already seen replaces the earlier one in the table,
			// while both remain elements of the sequence.
			fExtensionHash.put(exten.getExtnId().getOIDString(),
							   exten);
			addElement((ASN1Object)exten);
		}
	}
}
