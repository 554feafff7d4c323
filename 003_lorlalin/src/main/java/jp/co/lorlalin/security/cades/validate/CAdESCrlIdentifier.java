/*
 * Holds a CrlIdentifier, the issuer name, issue time and optional CRL number that together point
 * to one CRL, and converts it to and from ASN.1. One constructor decodes a two- or three-element
 * SEQUENCE in field order; the other builds issuer and time from an X500Principal and a Date and
 * leaves the number unset until setCrlNumber. encode() writes the fields back in the same order,
 * adding the number only when it is set. Toolkit decode and encode failures are logged and
 * rethrown as CAdESValidateException with the original cause.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.Date;
import java.util.logging.Level;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.type.CAdESInteger;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UTCTime;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509UnknownElementException;

/**
 * 参照CRLを一意に特定する情報を保持します。
 * {@link #encode()} {@link #getCrlIssuedTime() getCrlIssuedTime()}、{@link #getCrlIssuer() getCrlIssuer()}
 * 、 {@link #setCrlNumber(CAdESInteger)} {@link #getCrlNumber()}にてパラメータの設定、取得が可能です。
 * 
 * <pre>
 *   CrlIdentifier ::= SEQUENCE {
 *     crlissuer Name,
 *     crlIssuedTime UTCTime,
 *     crlNumber INTEGER OPTIONAL
 *   }
 * </pre>
 * 
 * 
 */
public class CAdESCrlIdentifier implements CAdESObject {
	/* error message */
	private static final String ERRMSG_01 = "CrlIdentifierのdecodeに失敗しました"; //$NON-NLS-1$
	private static final String ERRMSG_02 = "CrlIdentifierのencodeに失敗しました"; //$NON-NLS-1$
	private static final String ERRMSG_03 = "パラメータがnullまたは配列のサイズが0です"; //$NON-NLS-1$
	private static final String ERRMSG_04 = "CrlIdentifierの要素数が不正です"; //$NON-NLS-1$
	private static final String ERRMSG_10 = "crlIssuerのdecodeに失敗しました"; //$NON-NLS-1$

	/** シーケンスの要素数の上限 */
	private static final int SIZE_SEQ_MAX = 3;
	/** シーケンスの要素数の下限 */
	private static final int SIZE_SEQ_MIN = 2;

	/**
	 * Issuer and issue time are set by both constructors and are never null afterwards;
	 * m_oCrlNumber stays null while the number is absent.
	 */
	private ASN1UTCTime m_oCrlIssuedTime;
	private X501Name m_oCrlIssuer;
	private CAdESInteger m_oCrlNumber;

	/**
	 * DERエンコードされたバイト配列を基にインスタンスを生成します。
	 * 
	 * @param bEncoded
	 *            DERエンコードされたバイト配列
	 * @throws CAdESValidateException
	 *             入力値が不正
	 * @throws CAdESParameterException
	 *             パラメータが不正
	 */
	public CAdESCrlIdentifier(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
		// Null input is rejected up front as a parameter error.
		if (CAdESUtil.isNull(bEncoded)) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		Exception oCatchedEx = null;
		try {
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			// The count check below compares the element count with SIZE_SEQ_MIN and SIZE_SEQ_MAX
			// (two required fields plus one optional). Its error is thrown unwrapped because the
			// catch blocks handle only toolkit exceptions.
			ASN1Sequence oCrlIdentifier = new ASN1Sequence(bEncoded, oBDec);

			/*
			 * CrlIdentifier ::= SEQUENCE { crlissuer Name, crlIssuedTime
			 * UTCTime, crlNumber INTEGER OPTIONAL }
			 */
			if (CAdESUtil.isUnderXOverY(oCrlIdentifier.size(), SIZE_SEQ_MIN, SIZE_SEQ_MAX)) {
				final CAdESValidateException e = new CAdESValidateException(ERRMSG_04);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
				throw e;
			}

			// 1)crlIssuer
			setCrlIssuerPrv(new X501Name(oCrlIdentifier.getNextElement(), oBDec));
			// 2)crlIssuedTime
			setCrlIssuedTimePrv(new ASN1UTCTime(oCrlIdentifier.getNextElement(), oBDec));
			// Elements are read in order, so any element left after issuer and time can only be
			// crlNumber: a two-element sequence leaves the number null, and a three-element one
			// sets it. The number is re-encoded and then parsed by CAdESInteger rather than taken
			// from the toolkit object.
			if (oCrlIdentifier.hasMoreElements()) {
				// 3)crlNumber
				ASN1BEREncoder oBEnc = new ASN1BEREncoder();
				setCrlNumberPrv(new CAdESInteger(oCrlIdentifier.getNextElement().encode(oBEnc)));
			}
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
		} catch (X509UnknownElementException e) {
			oCatchedEx = e;
		}
		// All three toolkit exceptions are handled the same way: a warning log, wrapping as cause,
		// a severe log, and a throw.
		if (oCatchedEx != null) {
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}

	/**
	 * crlIssuer crlIssuedTimeを指定してインスタンスを生成します。crlNumberは設定されません。
	 * {@link #setCrlNumber(CAdESInteger)}を用いて後から設定が可能です。
	 * <pre>
	 *   CrlIdentifier ::= SEQUENCE {
	 *     crlissuer Name,
	 *     crlIssuedTime UTCTime,
	 *     crlNumber INTEGER OPTIONAL
	 *   }
	 * </pre>
	 * 
	 * @param oCrlIssuer
	 *            crlIssuer
	 * @param oCrlIssuedTime
	 *            crlIssuedTime
	 * @throws CAdESParameterException
	 *             パラメータがnullまたは配列のサイズが0です
	 * @throws CAdESValidateException
	 * @see #setCrlNumber(CAdESInteger)
	 */
	public CAdESCrlIdentifier(X500Principal oCrlIssuer, Date oCrlIssuedTime) throws CAdESParameterException,
			CAdESValidateException {
		if (CAdESUtil.isNull(oCrlIssuer) || CAdESUtil.isNull(oCrlIssuedTime)) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		Exception oCatchedEx = null;
		try {
			// The issuer is converted through its encoded form into the toolkit name type. Any
			// failure in these two conversions, including an IllegalStateException, is reported
			// with the crlIssuer decode message, even when the time caused it.
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			// crlIssuer
			setCrlIssuerPrv(new X501Name(oCrlIssuer.getEncoded(), oBDec));

			// crlIssuedTime
			setCrlIssuedTimePrv(new ASN1UTCTime(oCrlIssuedTime));
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (X509UnknownElementException e) {
			oCatchedEx = e;
		} catch (IllegalStateException e) {
			oCatchedEx = e;
		}
		if (oCatchedEx != null) {
			throwUnexpectedValidateException(oCatchedEx, ERRMSG_10);
		}
	}

	/**
	 * このクラスが持っているパラメータから、DERエンコードされたバイト配列を生成します。
	 * 
	 * @return DERエンコードされたバイト配列
	 * @throws CAdESValidateException
	 *             エンコードに失敗
	 */
	public final byte[] encode() throws CAdESValidateException {
		byte[] bEncoded = null;
		try {
			ASN1BEREncoder oBEnc = new ASN1BEREncoder();
			ASN1Sequence oCrlIdentifier = new ASN1Sequence();
			// 1)crlIssuer
			oCrlIdentifier.addElement(getCrlIssuerPrv());
			// 2)crlIssuedTime
			oCrlIdentifier.addElement(getCrlIssuedTimePrv());
			// 3)crlNumber
			CAdESInteger oCrlNum = getCrlNumberPrv();
			// An unset crlNumber is left out, giving a two-element sequence that the byte
			// constructor accepts; a set number is rebuilt as an ASN1Integer from its value.
			if (oCrlNum != null) {
				oCrlIdentifier.addElement(new ASN1Integer(oCrlNum.getValue()));
			}
			bEncoded = oCrlIdentifier.encode(oBEnc);
		} catch (ASN1EncodingException e) {
			throwUnexpectedValidateException(e, ERRMSG_02);
		}
		return bEncoded;
	}

	/**
	 * Always throws, so encode() returns bEncoded only on the success path. It logs the cause as a
	 * warning, wraps it in a new CAdESValidateException with the given message, logs that as
	 * severe, and throws it.
	 */
	private void throwUnexpectedValidateException(Throwable oCause, String sErrMsg) throws CAdESValidateException {
		CAdESLogManager.getLogger().log(Level.WARNING, sErrMsg, oCause);
		CAdESValidateException ee = new CAdESValidateException(sErrMsg);
		ee.initCause(oCause);
		CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, ee);
		throw ee;
	}

	/**
	 * crlIssuedTimeを取得します。
	 * 
	 * @return crlIssuedTime
	 */
	public final Date getCrlIssuedTime() {
		// Converts from the stored UTCTime on each call.
		return getCrlIssuedTimePrv().getTime();
	}

	/**
	 * crlIssuerを取得します。
	 * 
	 * @return crlIssuer
	 */
	public final X500Principal getCrlIssuer() {
		// Builds a new X500Principal from the name's string form on each call, not from its
		// encoded bytes.
		return new X500Principal(getCrlIssuerPrv().getName());
	}

	/**
	 * crlNumberを取得します。 crlNumberが省略可能パラメータの為、戻り値はnullとなる場合があります。
	 * 
	 * @return crlNumber
	 */
	public final CAdESInteger getCrlNumber() {
		return getCrlNumberPrv();
	}

	/**
	 * crlNumberを設定します。
	 * 
	 * @param oCrlNumber
	 *            crlNumber
	 * @throws CAdESParameterException
	 *             パラメータがnullまたは配列のサイズが0です
	 */
	public final void setCrlNumber(CAdESInteger oCrlNumber) throws CAdESParameterException {
		// Null is rejected, so once a number is set it cannot be cleared back to absent.
		if (CAdESUtil.isNull(oCrlNumber)) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		setCrlNumberPrv(oCrlNumber);
	}

	private ASN1UTCTime getCrlIssuedTimePrv() {
		return m_oCrlIssuedTime;
	}

	private X501Name getCrlIssuerPrv() {
		return m_oCrlIssuer;
	}

	private CAdESInteger getCrlNumberPrv() {
		return m_oCrlNumber;
	}

	private void setCrlIssuedTimePrv(ASN1UTCTime crlIssuedTime) {
		m_oCrlIssuedTime = crlIssuedTime;
	}

	private void setCrlIssuerPrv(X501Name crlIssuer) {
		m_oCrlIssuer = crlIssuer;
	}

	private void setCrlNumberPrv(CAdESInteger crlNumber) {
		m_oCrlNumber = crlNumber;
	}
}
