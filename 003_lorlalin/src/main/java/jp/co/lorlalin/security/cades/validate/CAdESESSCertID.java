/*
 * Represents an ESSCertID by supplying the hooks that AbstractCAdESCertID calls while decoding and
 * encoding: the name, the allowed sequence size of one or two elements, and how the hash element
 * is built and encoded. No element precedes the hash, so both before-hash hooks do nothing. The
 * hash algorithm is never read from the data; it is a fixed OID.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class CAdESESSCertID extends AbstractCAdESCertID<CAdESHash>
                     implements CAdESObject {

	/** This instance's name */
	private static final String NAME = "ESSCertID";
	/** Minimum number of element for ESSCertID */
	private static final int SIZE_SEQ_MIN = 1;
	/** Maximum number of element for ESSCertID */
	private static final int SIZE_SEQ_MAX = 2;

	public CAdESESSCertID(byte[] bEncoded)
				   throws CAdESValidateException,
				   		  CAdESParameterException {

		super(bEncoded);
	}

	public CAdESESSCertID(CAdESHash oCertHash)
			throws CAdESParameterException,
				   CAdESValidateException {

		super(oCertHash);
		// Only this constructor calls the length check here; the byte[] constructor does not call
		// it in this class.
		checkHashValueLength();
	}

	public final String getHashAlgorithmOIDString() {
		// This OID is constant and ignores any decoded content, unlike ESSCertIDV2, where the
		// algorithm can be carried in the data.
		return "1.3.14.3.2.26";
	}

	public final byte[] getHashValue() {
		return getCertHash().getValue();
	}

	@Override
	protected void decodeBeforeDecodingHash(ASN1Sequence oNotUsed) {
		/** nothing to do */
	}

	@Override
	protected void encodeBeforeEncodingHash(ASN1Sequence oNotUsed) {
		/** nothing to do */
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
}
