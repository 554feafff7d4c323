/*
 * Models a certificate identifier as a BER SEQUENCE made of leading elements defined by the
 * subclass, a certificate hash of type T, and an optional IssuerSerial, always in that order.
 * Decoding and encoding follow that order and hand each step to subclass hooks: hooks for the
 * leading elements, hooks that build and encode the hash, bounds on the element count, and a name
 * used in error messages. The hash value length is checked against its algorithm both when
 * decoding and before encoding, so a mismatched hash can be neither read in nor written out.
 * Failures from the ASN.1 toolkit are logged and rethrown wrapped in CAdESValidateException.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public abstract class AbstractCAdESCertID<T extends CAdESObject> implements CAdESCertIDInterface {

	protected static final String ERRMSG_03 = "パラメータがnullまたは配列のサイズが0です";

	private static final String ABST_ERRMSG_01 = "のdecodeに失敗しました";
	private static final String ABST_ERRMSG_02 = "のencodeに失敗しました";
	private static final String ABST_ERRMSG_04 = "の要素数が不正です";
	private static final String ABST_ERRMSG_05 = "のHashAlgorithmが不正です";
	private static final String ERRMSG_06 = "HashAlgorithmに対するハッシュ値のLengthが不正です";

	/** CertHash */
	private T m_oCertHash;
	/** IssuerSerial 省略可能 */
	private CAdESIssuerSerial m_oIssuerSerial;

	public AbstractCAdESCertID(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {

		Exception oCatchedEx = null;

		if (CAdESUtil.isNull(bEncoded)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		try {
			ASN1BEREncoder oBEnc = new ASN1BEREncoder();
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1Sequence oCertID = new ASN1Sequence(bEncoded, oBDec);

			// The element count is checked against the subclass's min and max before any element
			// is read. After this check the hook must consume exactly the leading elements,
			// because the next element is then taken as the hash.
			if (CAdESUtil.isUnderXOverY(oCertID.size(), getMinSequenceSize(), getMaxSequenceSize())) {
				String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_04);
				CAdESValidateException e = new CAdESValidateException(sMsg);
				CAdESLogManager.getLogger().log(Level.SEVERE, sMsg, e);
				throw e;
			}

			// ハッシュより前の要素は継承先でデコードする
			decodeBeforeDecodingHash(oCertID);

			// 継承先毎に動作を変更している。
			setCertHashPrv(newHashInstance(oCertID.getNextElement().encode(oBEnc)));
			// 規定サイズで縛る
			checkHashValueLength();

			// Any element left after the hash is decoded as the IssuerSerial; when none is left,
			// the field stays null.
			if (oCertID.hasMoreElements()) {
				setIssuerSerialPrv(new CAdESIssuerSerial(oCertID.getNextElement().encode(oBEnc)));
			}

		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
		}

		// ASN.1 decoding and encoding errors are logged at WARNING with the original exception,
		// then set as the cause of a CAdESValidateException that is logged at SEVERE. CAdES
		// exceptions thrown by the hooks pass through unwrapped.
		if (oCatchedEx != null) {
			String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_01);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, sMsg, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(sMsg);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, sMsg, ee);
			throw ee;
		}
	}

	/**
	 * @param oCertHash
	 */
	public AbstractCAdESCertID(T oCertHash) throws CAdESParameterException {
		// Keeps only the hash object, so IssuerSerial stays null until setIssuerSerial is called.
		// The hash length is not checked here; it is checked when encode runs.
		if (CAdESUtil.isNull(oCertHash)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		setCertHashPrv(oCertHash);
	}

	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {

		Exception oCachedEx = null;

		byte[] bEncoded = (byte[]) null;

		// Runs before any ASN.1 work, so a hash whose length does not fit its algorithm fails here
		// and no bytes are produced.
		checkHashValueLength();

		try {
			ASN1BERDecoder oDDec = new ASN1BERDecoder();
			ASN1Sequence asn1CertID = new ASN1Sequence();

			// ハッシュより前の要素は継承先でエンコードする
			encodeBeforeEncodingHash(asn1CertID);

			// 継承先毎に動作を変更している。
			asn1CertID.addElement(new ASN1Any(getEncodedHash(getCertHash()), oDDec));

			// Leaving out a null IssuerSerial matches the decoder, which treats it as optional.
			if (getIssuerSerial() != null) {
				asn1CertID.addElement(new ASN1Any(getIssuerSerial().encode(), oDDec));
			}

			bEncoded = asn1CertID.encode(new ASN1BEREncoder());

		} catch (ASN1DecodingException e) {
			oCachedEx = e;
		} catch (ASN1EncodingException e) {
			oCachedEx = e;
		} finally {
			// This throw fires only for the two caught ASN.1 exceptions. Any other exception
			// leaves oCachedEx null and propagates unchanged.
			if (oCachedEx != null) {
				String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_02);
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.WARNING, sMsg, oCachedEx);
				CAdESValidateException ee = new CAdESValidateException(sMsg);
				ee.initCause(oCachedEx);
				oLog.log(Level.SEVERE, sMsg, ee);
				throw ee;
			}
		}

		return bEncoded;
	}

	// 継承クラスの動作を呼び出す
	protected abstract void decodeBeforeDecodingHash(ASN1Sequence oSequence) throws CAdESValidateException,
			CAdESParameterException;

	// 継承クラスの動作を呼び出す
	protected abstract void encodeBeforeEncodingHash(ASN1Sequence oSequence) throws ASN1DecodingException,
			CAdESValidateException, CAdESCallingSequenceException;

	/**
	 * ハッシュのエンコード値を返す
	 *
	 * @throws ASN1EncodingException
	 * @throws CAdESValidateException
	 * @throws CAdESCallingSequenceException
	 */
	protected abstract byte[] getEncodedHash(T oCertHash) throws ASN1EncodingException, CAdESValidateException,
			CAdESCallingSequenceException;

	/**
	 * エンコード値からハッシュのインスタンスを生成する
	 *
	 * @param bEncoded
	 * @return T
	 * @throws CAdESValidateException
	 * @throws CAdESParameterException
	 */
	protected abstract T newHashInstance(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException;

	protected abstract int getMinSequenceSize();

	protected abstract int getMaxSequenceSize();

	protected abstract String getName();

	/**
	 * Maps the algorithm OID to a digest length in bytes and compares it with the length of the
	 * hash value. An unknown OID is rejected before the value is read. For example, the SHA-256
	 * OID with a 20-byte value gives nTrueLength 32, and since 20 != 32 the method throws.
	 */
	protected final void checkHashValueLength() throws CAdESValidateException {
		int nTrueLength = -1;

		if (getHashAlgorithmOIDString().equalsIgnoreCase("1.3.14.3.2.26")) { // SHA1
			nTrueLength = 20;
		} else if (getHashAlgorithmOIDString().equalsIgnoreCase("2.16.840.1.101.3.4.2.1")) { // SHA256
			nTrueLength = 32;
		} else if (getHashAlgorithmOIDString().equalsIgnoreCase("2.16.840.1.101.3.4.2.2")) { // SHA384
			nTrueLength = 48;
		} else if (getHashAlgorithmOIDString().equalsIgnoreCase("2.16.840.1.101.3.4.2.3")) { // SHA512
			nTrueLength = 64;
		} else {
			String sMsg = CAdESUtil.concatenate(getName(), ABST_ERRMSG_05);
			CAdESValidateException e = new CAdESValidateException(sMsg);
			CAdESLogManager.getLogger().log(Level.SEVERE, sMsg, e);
			throw e;
		}

		// HashAlgorithmに対するハッシュ値の長さチェック
		if (getHashValue().length != nTrueLength) {
			CAdESValidateException e = new CAdESValidateException(ERRMSG_06);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, e);
			throw e;
		}
	}

	/**
	 * Returns the stored object as it is, with no copy.
	 */
	public final T getCertHash() {
		return m_oCertHash;
	}

	private void setCertHashPrv(T certHash) {
		m_oCertHash = certHash;
	}

	public final CAdESIssuerSerial getIssuerSerial() {
		return m_oIssuerSerial;
	}

	/**
	 * Null is rejected, so this method cannot clear an IssuerSerial once it is set. The decoding
	 * constructor bypasses this check by calling the private setter directly.
	 */
	public final void setIssuerSerial(CAdESIssuerSerial oIssuerSerial) throws CAdESParameterException {
		if (CAdESUtil.isNull(oIssuerSerial)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		setIssuerSerialPrv(oIssuerSerial);
	}

	private void setIssuerSerialPrv(CAdESIssuerSerial issuerSerial) {
		m_oIssuerSerial = issuerSerial;
	}

}
