/*
 * Holds a CMS ContentInfo whose content is parsed as SignedData, and converts between that pair
 * and its ASN.1 bytes. The byte constructor decodes a two-element SEQUENCE, reading the content
 * type OID first and then the [0] explicitly tagged body, and stores each as its own typed object;
 * encode() runs the same path in reverse. Both constructors either leave both fields non-null or
 * throw, so the getters and encode() use the fields without checks. Toolkit ASN.1 failures are
 * logged twice and rethrown as CAdESValidateException with the original exception as cause.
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
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.cms.CMSContentType;

/**
 * CMSのContentInfoを表すクラスです。
 * 
 * <p>
 * コンテントタイプと、[0]で明示タグ付けされたSignedDataを保持します。
 * </p>
 * 
 * 
 */
public class CAdESContentInfo implements jp.co.lorlalin.security.cades.validate.CAdESObject {
	/* error message */
	private static final String ERRMSG_01 = "ContentInfoのdecodeに失敗しました"; //$NON-NLS-1$
	private static final String ERRMSG_02 = "ContentInfoのencodeに失敗しました"; //$NON-NLS-1$
	private static final String ERRMSG_03 = "パラメータが不正です"; //$NON-NLS-1$
	private static final String ERRMSG_04 = "ContentInfoの要素数が不正です"; //$NON-NLS-1$

	/** シーケンスの要素数 */
	private static final int SIZE_SEQ = 2;

	/**
	 * Parsed body of the [0] element, set only through setContentPrv and never null in a
	 * constructed instance.
	 */
	private jp.co.lorlalin.security.cades.validate.CAdESSignedData m_oContent = null;
	private jp.co.lorlalin.security.cades.validate.CAdESContentType m_oContentType = null;

	/**
	 * DERエンコードされたバイト配列を基にインスタンスを生成します。
	 * 
	 * @param bEncoded
	 *            DERエンコードされたバイト配列
	 * @throws CAdESParameterException
	 *             パラメータが不正
	 * @throws CAdESValidateException
	 */
	public CAdESContentInfo(byte[] bEncoded) throws CAdESParameterException, CAdESValidateException {
		// Null input is rejected before any decoding, as a parameter error rather than a
		// validation error.
		if (CAdESUtil.isNull(bEncoded)) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		Exception oCatchedEx = null;
		try {
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1Sequence oContentInfo = new ASN1Sequence(bEncoded, oBDec);
			// A ContentInfo has exactly contentType and content, so any other count fails, even
			// one extra element. This CAdESValidateException is not caught below and leaves the
			// constructor without the decode-failure wrapping.
			if (oContentInfo.size() != SIZE_SEQ) {
				final CAdESValidateException e = new CAdESValidateException(ERRMSG_04);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
				throw e;
			}
			// getNextElement walks the sequence in order, so the content type must be read before
			// the [0] element. Each element is re-encoded to bytes for its typed constructor, and
			// the [0] body is always parsed as SignedData whatever OID the content type carries.
			ASN1BEREncoder oBEnc = new ASN1BEREncoder();
			// コンテントタイプを取得
			setContentTypePrv(new jp.co.lorlalin.security.cades.validate.CAdESContentType(oContentInfo.getNextElement().encode(
					oBEnc)));
			// [0]
			ASN1Explicit asn1Expl = new ASN1Explicit(oContentInfo.getNextElement(), oBDec);
			// コンテントを取得
			setContentPrv(new jp.co.lorlalin.security.cades.validate.CAdESSignedData(asn1Expl.getObject().encode(oBEnc)));
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
		}
		// Either toolkit exception ends here: it is logged as a warning, set as the cause of a
		// CAdESValidateException, logged again as severe and thrown, so callers see one exception
		// type for malformed input.
		if (oCatchedEx != null) {
			final Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}

	/**
	 * コンテントタイプ、コンテントを指定してインスタンスを生成します。
	 * 
	 * @param oContentType
	 *            コンテントタイプ
	 * @param oContent
	 *            コンテント
	 * @throws CAdESParameterException
	 *             パラメータがnullです
	 */
	public CAdESContentInfo(jp.co.lorlalin.security.cades.validate.CAdESContentType oContentType,
			jp.co.lorlalin.security.cades.validate.CAdESSignedData oContent) throws CAdESParameterException {
		// Both parts are required; the given instances are stored as they are and not checked
		// against each other.
		if (CAdESUtil.isNull(oContentType) || CAdESUtil.isNull(oContent)) {
			final CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		setContentTypePrv(oContentType);
		setContentPrv(oContent);
	}

	/**
	 * このクラスが持っているパラメータから、DERエンコードされたバイト配列を生成します。
	 * 
	 * @return DERエンコードされたバイト配列
	 * @throws CAdESValidateException
	 *             エンコードに失敗
	 * @throws CAdESCallingSequenceException
	 *             パラメータが不正
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
		Exception oCatchedEx = null;
		byte[] bEncoded = null;
		try {
			// The stored objects are encoded and then decoded back into toolkit types,
			// CMSContentType for the OID and ASN1Any for the body, so they can be added to the
			// sequence.
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1Sequence contentInfo = new ASN1Sequence();
			// コンテントタイプを追加
			contentInfo.addElement(new CMSContentType(getContentTypePrv().encode(), oBDec));
			// コンテントを追加
			ASN1Any oContent = new ASN1Any(getContentPrv().encode(), oBDec);
			// Explicit context tag 0 matches what the byte constructor unwraps, so output from
			// encode() can be fed back to that constructor.
			ASN1Explicit oContentExpl = new ASN1Explicit(oContent, 0);
			contentInfo.addElement(oContentExpl);

			// コンテント全体をエンコード
			bEncoded = contentInfo.encode(new ASN1BEREncoder());
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
		}
		if (oCatchedEx != null) {
			final Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_02, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
		return bEncoded;
	}

	/**
	 * コンテントタイプを取得します。
	 * 
	 * @return コンテントタイプ
	 */
	public final jp.co.lorlalin.security.cades.validate.CAdESContentType getContentType() {
		// Returns the stored reference, not a copy.
		return getContentTypePrv();
	}

	/**
	 * コンテントを取得します。
	 * 
	 * @return コンテント
	 */
	public final jp.co.lorlalin.security.cades.validate.CAdESSignedData getSignedData() {
		// Returns the stored reference, not a copy.
		return getContentPrv();
	}

	private jp.co.lorlalin.security.cades.validate.CAdESSignedData getContentPrv() {
		return m_oContent;
	}

	private jp.co.lorlalin.security.cades.validate.CAdESContentType getContentTypePrv() {
		return m_oContentType;
	}

	private void setContentPrv(jp.co.lorlalin.security.cades.validate.CAdESSignedData oContent) {
		m_oContent = oContent;
	}

	private void setContentTypePrv(jp.co.lorlalin.security.cades.validate.CAdESContentType oContentType) {
		m_oContentType = oContentType;
	}
}
