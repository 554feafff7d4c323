/*
 * Decodes one certificate extension, a SEQUENCE of extension OID, optional criticality BOOLEAN and
 * an OCTET STRING value, into typed fields, and re-adds each decoded part as an element of this
 * sequence. Both constructors first build a plain ASN1Sequence from the input and then hand it to
 * decodeInitialize. That method checks the element count, fills fExtnId, fCritical and fExtnValue
 * in that order, and calls checkCritical to refuse an explicit FALSE under DER. The getters and
 * toString only read those fields, so they are meaningful once construction has succeeded.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Boolean;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * The purpose of the Extension structure is to provide means for associating a
 * critical flag and an arbitrary value with an extension identifier in the
 * form of an OBJECT IDENTIFIER.
 */
public class X509Extension extends ASN1Sequence {
	/**
	 * Field 'Illegal number of elements'.
	 */
	private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";
	/**
	 * Field 'DEFAULT value must not be set at critical in DER decoding'.
	 */
	private static final String ERRMSG_DEFAULT_CRITICAL_SET_DERDECODING = "DEFAULT value must not be set at critical in DER decoding";
	/**
	 * Object Identifier.
	 */
	private ASN1ObjectIdentifier fExtnId = null;
	
	/**
	 * Criticality flag of the extension.
	 */
	private ASN1Boolean fCritical     = null;
	/**
	 * Extnvalue.
	 */
	private ASN1OctetString fExtnValue  = null;
  
	/**
	 * The default value for elemant of 'Critical'.
	 */
	private static final boolean DEFAULT_CRITICAL = false;
	
	/**
	 * Constructor.
	 * @param inObj an X.509 certificate data ASN1Object.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509Extension (ASN1Object inObj,ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super();
		// The input is parsed into a separate sequence so its elements can be walked with
		// getNextElement, while this object starts empty and receives the decoded parts through
		// addElement in decodeInitialize.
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
	public X509Extension (byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super();
		// Same path as the ASN1Object constructor, starting from encoded bytes instead of an
		// already parsed element.
		ASN1Sequence seq = new ASN1Sequence(inTLV,inAsn1Dec);
		decodeInitialize(seq,inAsn1Dec);
	}

	/**
	 * The method getting an ObjectID.
	 * @return ObjectId
	 */
	public ASN1ObjectIdentifier getExtnId()
	{
		return fExtnId;
	}
	/**
	 * The method getting a criticality information.
	 * @return Criticality
	 */
	public boolean isCritical()
	{
		// decodeInitialize always sets fCritical, either to the decoded BOOLEAN or to a new FALSE
		// when the field is absent, so this reads no null after construction.
		return fCritical.getBoolean();
	}
	/**
	 * The method getting a extension value.
	 * @return extension value
	 */
	public ASN1OctetString getExtnValue()
	{
		return fExtnValue;
	}
	/**
	 * Method for representing the extension in readable character string.
	 * @return the extension in readable character string
	 */
	@Override
	public String toString()
	{
		StringBuffer oBuf = new StringBuffer();
		String oIDStr  = getExtnId().getOIDString();

		// For an extension with OID 1.2.3 marked critical, the first line reads ":  ObjectId:
		// 1.2.3 Criticality: true". It is followed by a line with the OID and " [", a hex dump of
		// the value octets, and "]".
		oBuf.append(": ");
		oBuf.append(" ObjectId");
		oBuf.append(": ");
		oBuf.append(oIDStr);
		oBuf.append(" Criticality");
		oBuf.append(": ");
		oBuf.append(isCritical());
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

		oBuf.append(oIDStr);
		oBuf.append(" ");
		oBuf.append("[");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		oBuf.append(X509Util.hexDump(fExtnValue.getBytes()));
		oBuf.append("]");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

		return oBuf.toString();
	}
	/**
	 * decode.
	 * @param inSeq Resolution information sequence.
	 * @param inAsn1Dec ASN1decoder is used
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
			throws ASN1DecodingException {
		ASN1Object obj = null;

		/* The ASN1 sequence for extension has either 2 or 3 elements. */
		if( (inSeq.size() != 2) && (inSeq.size() != 3) ){
			// Any other count fails here, before any field is set.
			throw new X509DecodingException(this,ERRMSG_NUMBER_OF_ELEMENTS);
		}

		obj = inSeq.getNextElement();
		fExtnId = new ASN1ObjectIdentifier(obj,inAsn1Dec);
		addElement((ASN1Object)fExtnId);

		obj = inSeq.getNextElement();
		// The second element is tested for the BOOLEAN tag. If it lacks it, criticality was
		// omitted, and this same element stays in obj to be decoded as the extension value below.
		if(obj.equalTag(1, (byte)0) != true){
			/* next obj is not ASN1BOOLEAN */
			fCritical = new ASN1Boolean(DEFAULT_CRITICAL);
		}else{
			fCritical = new ASN1Boolean(obj,inAsn1Dec);
			if(checkCritical(fCritical,inAsn1Dec) != true){
				throw new X509DecodingException(this,ERRMSG_DEFAULT_CRITICAL_SET_DERDECODING);
			}
			addElement((ASN1Object)fCritical);
			// Clearing obj makes the check below fetch the third element for the value, because
			// the second one was consumed as the BOOLEAN.
			obj = null;
		}
		if(obj == null){
			obj = inSeq.getNextElement();
		}
		// The value is kept as the raw OCTET STRING; its inner content is not decoded here.
		fExtnValue = new ASN1OctetString(obj,inAsn1Dec);
		addElement((ASN1Object)fExtnValue);
	}
	/**
	 * check default value of critical.
	 * @param inCritical ASN1Boolean object
	 * @param inDecoder ASN1decoder is used.
	 * @return true:ok        false:defaultValue is set
	 */
	private boolean checkCritical(ASN1Boolean inCritical,ASN1Decoder inDecoder)
	{
		// in DER decoding an explicitly encoded DEFAULT value is not allowed
		if(inDecoder instanceof ASN1DERDecoder){
			// Under DER an encoded TRUE passes, while an encoded FALSE equals DEFAULT_CRITICAL and
			// is refused, since DER requires DEFAULT values to be omitted. Any other decoder
			// accepts either value.
			boolean critical = inCritical.getBoolean();
			if(critical == DEFAULT_CRITICAL ){
				return false;
			}
		}
		
		return true;
	}
}
