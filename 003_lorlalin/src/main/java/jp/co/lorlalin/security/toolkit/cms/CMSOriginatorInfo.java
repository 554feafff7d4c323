/*
 * Holds the optional originator certificates and revocation lists as a sequence of up to two
 * implicitly tagged elements: tag 0 for the certificate set and tag 1 for the lists. The decoding
 * constructors parse a generic sequence and pass it to decodeInitialize, which accepts the
 * elements only in the order certificates then lists. The building constructor takes either part
 * or both. Each accepted part is stored in a typed field and re-wrapped in its implicit tag before
 * being appended, so encoding emits the same tags that decoding expects.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/** Represents OriginatorInfo */
public class CMSOriginatorInfo extends ASN1Sequence {

	/**
	 * Either field stays null when its part is absent; after any successful construction at least
	 * one of them is set.
	 */
	private CMSCertificateSet				fCerts = null;
	private CMSCertificateRevocationLists	fCrls = null;
	
	/**
	 * Constructs a new <code>CMSOriginatorInfo</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSOriginatorInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSOriginatorInfo</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSOriginatorInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSOriginatorInfo</code> from specified objects.
	 * @param inCerts <code>CMSCertificateSet</code> object.
	 * @param inCrls <code>CMSCertificateRevocationLists</code> object.
	 */
	public CMSOriginatorInfo(CMSCertificateSet inCerts, CMSCertificateRevocationLists inCrls) {

		// Both parts null is rejected, so an instance never encodes as an empty sequence.
		if (inCerts == null && inCrls == null) {
			throw new NullPointerException("Null parameter");
		}
		
		// Adds elements
		if (inCerts != null) {
			fCerts = inCerts;
			// Wrapping under tag 0 here, and tag 1 below, gives the same element shape that
			// decodeInitialize produces.
			ASN1Implicit imp = new ASN1Implicit(fCerts, 0);
			addElement(imp);
		}
		if (inCrls != null) {
			fCrls = inCrls;
			ASN1Implicit imp = new ASN1Implicit(fCrls, 1);
			addElement(imp);
		}
	}
	
	/**
	 * @return <code>CMSCertificateSet</code> object.
	 */
	public CMSCertificateSet getCerts() {
		return fCerts;
	}
	
	/**
	 * @return <code>CMSCertificateRevocationLists</code> object.
	 */
	public CMSCertificateRevocationLists getCrls() {
		return fCrls;
	}
	
	/**
	 * Initialize <code>CMSOriginatorInfo</code> class. <br>
	 * This method is used to decode.
	 * 
	 * @param inSeq Instance of <code>ASN1Sequence</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException thrown while <code>inSeq</code> has invalid values.
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		
		ASN1Object obj = null;

		// Checks the number of elements
		if (inSeq.size() != 1 && inSeq.size() != 2) {
			// Zero elements or more than two fail here; for example, a three-element sequence is
			// rejected before any tag is inspected.
			throw new CMSDecodingException("Illegal number of elements");
		}
		
		obj = inSeq.getNextElement();

		// Tag 0 with class byte -128 marks the certificate set; the implicit wrapper is unpacked
		// into a CMSCertificateSet, then wrapped again under tag 0 for storage.
		if (obj.equalTag(0, (byte)-128) == true) {
			// CMSCertificateSet
			ASN1Implicit imp = new ASN1Implicit(obj, inAsn1Dec);
			fCerts = new CMSCertificateSet(imp, inAsn1Dec);

			imp = new ASN1Implicit(fCerts, 0);
			addElement(imp);
			// NoSuchElementException here means a one-element sequence, which is valid when only
			// certificates are present.
			try {
				obj = inSeq.getNextElement();
			} catch (NoSuchElementException e) {
				// No CMSCertificateRevocationLists present
				return;
			}
			
			// CMSCertificateRevocationLists(Optional)
			if (obj.equalTag(1, (byte)-128) == true) {
				// Reached only when the second element carries tag 1; any other second tag,
				// including a repeated tag 0, falls to the else branch and throws.
				imp = new ASN1Implicit(obj, inAsn1Dec);
				fCrls = new CMSCertificateRevocationLists(imp, inAsn1Dec);
				
				imp = new ASN1Implicit(fCrls, 1);
				addElement(imp);
				obj = null;
				
				// inSeq should not have more elements 
				if (inSeq.hasMoreElements() == true) {
					// Illegal Tag Number
					throw new CMSDecodingException("Illegal Tag Number");
				}
				
			} else {
				// Illegal Tag Number
				throw new CMSDecodingException("Illegal Tag Number");
			}
			
		} else if (obj.equalTag(1, (byte)-128) == true) {
			// CMSCertificateRevocationLists
			ASN1Implicit imp = new ASN1Implicit(obj, inAsn1Dec);
			// Revocation lists first means there are no certificates; a two-element sequence
			// starting with tag 1 then fails the hasMoreElements check, because certificates may
			// not follow the lists.
			fCrls = new CMSCertificateRevocationLists(imp, inAsn1Dec);
			
			imp = new ASN1Implicit(fCrls, 1);
			addElement(imp);
			obj = null;
			
			// inSeq should not have more elements 
			if (inSeq.hasMoreElements() == true) {
				// Illegal Tag Number
				throw new CMSDecodingException("Illegal Tag Number");
			}
			
		} else {
			// Illegal Tag Number
			throw new CMSDecodingException("Illegal Tag Number");
		}
	}

}
