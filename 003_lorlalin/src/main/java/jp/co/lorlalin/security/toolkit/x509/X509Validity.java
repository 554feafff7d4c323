/*
 * Decodes a two-element sequence of times into start and end bounds, keeping them both as fields
 * and as this sequence's own elements, and checks a given date against them. Both constructors
 * build an ASN1Sequence from their input and pass it to decodeInitialize. The getters and
 * checkValidity depend on that call having completed.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Date;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class X509Validity extends ASN1Sequence{

	private static final String ERRMSG_NUMBER_OF_ELEMENTS
												= "Illegal number of elements";
	private static final String ERRMSG_NULL_PARAMETER
												= "Parameter is null";

	private X509Time fNotBefore = null;
	private X509Time fNotAfter  = null;

	public static final short STATS_VALIDITY_OK        = 0;
	public static final short STATS_VALIDITY_EXPIRED   = 1;
	public static final short STATS_VALIDITY_NOT_YET   = 2;


	public X509Validity(ASN1Object inObj,ASN1Decoder inAsn1Dec)
															throws ASN1DecodingException{

		ASN1Sequence seq = new ASN1Sequence(inObj,inAsn1Dec);

		decodeInitialize(seq,inAsn1Dec);
	}


	public X509Validity(byte[] inTLV, ASN1Decoder inAsn1Dec)
												throws ASN1DecodingException{

		ASN1Sequence seq = new ASN1Sequence(inTLV,inAsn1Dec);

		decodeInitialize(seq,inAsn1Dec);
	}

	public Date getNotBeforeDate() {
		return fNotBefore.getDate();
	}

	public Date getNotAfterDate() {
		return fNotAfter.getDate();
	}

	/**
	 * Compares milliseconds with inclusive bounds, so a date equal to either bound is OK. Expiry
	 * is tested first, so if notAfter is earlier than notBefore and the date lies between them,
	 * the result is EXPIRED.
	 */
	public short checkValidity(Date inDate) {

		if( inDate == null ) {
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
		}
		long beforeDateMSec = fNotBefore.getDate().getTime();
		long afterDateMSec  = fNotAfter.getDate().getTime();
		long inDateMSec     = inDate.getTime();

		if( afterDateMSec < inDateMSec ){

			return STATS_VALIDITY_EXPIRED;

		} else if( beforeDateMSec > inDateMSec ){

			return STATS_VALIDITY_NOT_YET;

		} else {

			return STATS_VALIDITY_OK;
		}
	}

	private void decodeInitialize(ASN1Sequence inSeq,
									ASN1Decoder inAsn1Dec)
									throws ASN1DecodingException{

		// Exactly two elements are required, and they are read in order, the first as notBefore
		// and the second as notAfter.
		if (inSeq.size() != 2){

			throw new X509DecodingException(
									this,ERRMSG_NUMBER_OF_ELEMENTS);
		}

		ASN1Object obj;

		obj = inSeq.getNextElement();
		fNotBefore = new X509Time(obj,inAsn1Dec);
		addElement( fNotBefore );

		obj = inSeq.getNextElement();
		fNotAfter  = new X509Time(obj,inAsn1Dec);
		addElement( fNotAfter );
	}

}
