/*
 * Represents an ESSCertIDV2, the certificate identifier whose hash algorithm may be stated in the
 * data, by filling in the hooks that AbstractCAdESCertID calls around the hash element. On decode,
 * the before-hash hook takes a leading algorithm identifier if one is present. On encode, it
 * writes one only when an algorithm is stored. When none is stored, getHashAlgorithmOIDString
 * falls back to its default, so an absent identifier and a null m_oHashAlg mean the same thing. Up
 * to three elements are allowed, one more than ESSCertID, to make room for that optional
 * identifier.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

public class CAdESESSCertIDV2 extends AbstractCAdESCertID<CAdESHash>
                       implements CAdESObject {

	/** Minimum number of element for ESSCertIDV2 */
	private static final int SIZE_SEQ_MIN = 1;
	/** Maximum number of element for ESSCertIDV2 */
	private static final int SIZE_SEQ_MAX = 3;
	/** Tag number of AlgorithmIdentifier */
	private static final int TAG_NUM_ALGORITHM_IDENTIFIER = 0x10;
	/** This instance's name */
	private static final String NAME = "ESSCertIDV2";

	/** Hash algorithm identifier */
	private CAdESAlgorithmIdentifier m_oHashAlg;

	public CAdESESSCertIDV2(byte[] bEncoded)
				   throws CAdESValidateException,
						  CAdESParameterException {

		super(bEncoded);
	}

	public CAdESESSCertIDV2(CAdESAlgorithmIdentifier oHashAlg,
							CAdESHash oCertHash)
						throws CAdESParameterException,
							   CAdESValidateException {

		super(oCertHash);
		// A null algorithm is accepted and leaves m_oHashAlg null, so the default OID applies and
		// encoding omits the identifier element.
		if (!CAdESUtil.isNull(oHashAlg)) {
			setHashAlgPrv(oHashAlg);
		}
		// The length check comes after the algorithm is stored; before that point
		// getHashAlgorithmOIDString would still return the default OID.
		checkHashValueLength();
	}

	/**
	 * Returns the hashAlg.
	 * @return the hashAlg
	 */
	public final CAdESAlgorithmIdentifier getHashAlg() {
		return m_oHashAlg;
	}

	public final String getHashAlgorithmOIDString() {
		if (getHashAlg() != null) {
			return getHashAlg().getAlgorithmOIDString();
		}
		else {
			return "2.16.840.1.101.3.4.2.1"; //SHA-256
		}
	}

	public final byte[] getHashValue() {
		return getCertHash().getValue();
	}

	public final boolean hasHashAlg() {
		if (getHashAlg() != null) {
			return true;
		}
		return false;
	}

	@Override
	protected final void decodeBeforeDecodingHash(ASN1Sequence oESSCertIDV2)
			throws CAdESValidateException,
				   CAdESParameterException {

		//Get HashAlg element from ESSCertIDV2
		if (oESSCertIDV2.elementAt(0).equalTagNumber(TAG_NUM_ALGORITHM_IDENTIFIER)) {
			// elementAt(0) only looks at the first element, and getNextElement then takes it, so
			// later reads from the same sequence start after the identifier. When the tag does not
			// match, nothing is taken and the first element is left for the later steps.
			setHashAlgPrv(new CAdESAlgorithmIdentifier(oESSCertIDV2.getNextElement()));
		}
	}

	@Override
	protected final void encodeBeforeEncodingHash(ASN1Sequence oESSCertIDV2)
			throws CAdESValidateException,
			   	   ASN1DecodingException,
				   CAdESCallingSequenceException {

		//Set HashAlg to CAdESESSCertIDV2
		if (getHashAlg() != null) {
			// The stored identifier is encoded and parsed back as an X509AlgorithmIdentifier so it
			// can be added as a sequence element. It is added before the hash because this hook
			// runs before the hash is encoded.
			oESSCertIDV2.addElement(new X509AlgorithmIdentifier(getHashAlg().encode(), new ASN1BERDecoder()));
		}
	}

	@Override
	protected final byte[] getEncodedHash(CAdESHash oHash)
			throws CAdESValidateException,
				   CAdESCallingSequenceException {

		return oHash.encode();
	}

	@Override
	protected final int getMaxSequenceSize() {
		return SIZE_SEQ_MAX;
	}

	@Override
	protected final int getMinSequenceSize() {
		return SIZE_SEQ_MIN;
	}

	@Override
	protected final String getName() {
		return NAME;
	}

	@Override
	protected final CAdESHash newHashInstance(byte[] bEncoded)
			throws CAdESValidateException,
				   CAdESParameterException {

		return new CAdESHash(bEncoded);
	}

	/**
	 * Sets the hashAlg.
	 * @param oHashAlg the hashAlg to set
	 */
	private void setHashAlgPrv(CAdESAlgorithmIdentifier oHashAlg) {
		m_oHashAlg = oHashAlg;
	}
}
