/*
 * Holds a CMS encapsulated content info. It always has a content type, plus either embedded
 * eContent (the attached form) or, for the detached form, content bytes supplied separately and
 * kept only in memory. It can be built by parsing BER bytes into CAdESContentType and
 * CAdESEContent, or directly from those objects. encode() writes them back as a sequence, with the
 * content under an explicit tag 0. Whether an instance is detached depends only on eContent being
 * null, and setDetachedContent is refused once eContent exists. ASN.1 decoding and encoding
 * failures are logged and rethrown as CAdESValidateException carrying the original cause.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.cms.CMSContentType;

public class CAdESEncapsulatedContentInfo
					implements CAdESObject {

	/** Private constant of error message */
    private static final String ERRMSG_01 =
		"EncapsulatedContentInfoのdecodeに失敗しました";
	/** Private constant of error message */
	private static final String ERRMSG_02 =
		"EncapsulatedContentInfoのencodeに失敗しました";
	/** Private constant of error message */
	private static final String ERRMSG_03 =
		"パラメータが不正です";
	/** Private constant of error message */
	private static final String ERRMSG_04 =
		"EncapsulatedContentInfoの要素数が不正です";
	/** Private constant of error message */
	private static final String ERRMSG_05 =
		"Attached形式署名には、Detached形式署名の外部署名対象データを設定できません";

	/** Minimum number of sequence size */
	private static final int SIZE_SEQ_MIN = 1;
	/** Maximum number of sequence size */
	private static final int SIZE_SEQ_MAX = 2;

	/** eContentType */
    private CAdESContentType m_oEContentType;

	/** eContent */
    private CAdESEContent m_oEContent;

	/** For detached-form */
	private byte[] m_bDetachedContents;

    /**
     * Parses a sequence of one or two elements. The first becomes the content type, and an
     * optional second is unwrapped from its explicit tag to become eContent. Each part is
     * re-encoded to bytes before it is handed to its class. A sequence of zero or three elements
     * is rejected with ERRMSG_04 before anything is stored.
     */
    public CAdESEncapsulatedContentInfo(byte[] bEncoded)
				throws CAdESParameterException,
				       CAdESValidateException {

		if (CAdESUtil.isNull(bEncoded)) {
			CAdESParameterException ee = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE,ERRMSG_03,ee);
			throw ee;
		}

		// Both ASN.1 failure types are collected here and turned into one exception after the try.
		// A CAdESValidateException thrown inside the try is not caught and propagates unchanged.
		Exception oCatchedEx = null;
		try {
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
	        ASN1BEREncoder oBEnc = new ASN1BEREncoder();

			ASN1Sequence oEncapContentInfo = new ASN1Sequence(bEncoded, oBDec);
			if (CAdESUtil.isUnderXOverY(oEncapContentInfo.size(),
										SIZE_SEQ_MIN,
										SIZE_SEQ_MAX)) {
				//例外を投げて終了する
				CAdESValidateException ee = new CAdESValidateException(ERRMSG_04);
				CAdESLogManager.getLogger().log(Level.SEVERE,ERRMSG_04,ee);
				throw ee;
			}

			//Get eContentType from EncapsulatedContentInfo
			setEContentTypePrv(new CAdESContentType(oEncapContentInfo
									.getNextElement()
									.encode(oBEnc)));

			//Get eContent from EncapsulatedContentInfo
			if (oEncapContentInfo.hasMoreElements()) {
				// The second element is read as an explicit tagged wrapper, and its inner object,
				// not the wrapper, is encoded for CAdESEContent. This mirrors encode(), which
				// wraps the content in explicit tag 0.
				ASN1Explicit oEContentExpl = new ASN1Explicit(oEncapContentInfo
										   .getNextElement(),
										   oBDec);
				setEContentPrv(new CAdESEContent(oEContentExpl
								   	 .getObject()
								   	 .encode(oBEnc)));
			}
		} catch (ASN1DecodingException oEx) {
			oCatchedEx = oEx;
		} catch (ASN1EncodingException oEx) {
			oCatchedEx = oEx;
		}

		//失敗した場合(catchされた場合)
		if (oCatchedEx != null) {
			// The original exception is logged at WARNING and the wrapping exception at SEVERE, so
			// each failure writes two log entries.
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
    }

    /**
     * Creates the detached form: only the content type is set and eContent stays null.
     * isDetached() therefore returns true, and setDetachedContent may be used.
     */
    public CAdESEncapsulatedContentInfo(CAdESContentType oEContentType)
    			throws CAdESParameterException {

		if (CAdESUtil.isNull(oEContentType)) {
			CAdESParameterException ee = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE,ERRMSG_03,ee);
			throw ee;
		}

        setEContentTypePrv(oEContentType);
    }

	/**
	 * Creates the attached form; both arguments must be non-null. Because eContent is only ever
	 * set by constructors, setDetachedContent always fails on this instance afterwards.
	 */
	public CAdESEncapsulatedContentInfo(CAdESContentType oEContentType,
	                        	  CAdESEContent oEContent)
				throws CAdESParameterException {

		if (CAdESUtil.isNull(oEContentType)
			|| CAdESUtil.isNull(oEContent)) {
			CAdESParameterException ee = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE,ERRMSG_03,ee);
			throw ee;
		}

		setEContentTypePrv(oEContentType);
		setEContentPrv(oEContent);
    }

	/**
	 *
	 * encode a EncapsulatedContentInfo structure value to
	 * ASN.1 BER encoded data.
	 * Returns the ASN.1 BER encoded data.
	 *
	 * @return      ASN.1 BER encoded EncapsulatedContentInfo structure data
     */
	public final byte[] encode()
				 throws CAdESValidateException,
				 		CAdESCallingSequenceException {

		byte[] bEncoded = null;

		Exception oCatchedEx = null;
		try {
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1BEREncoder oBEnc = new ASN1BEREncoder();

			ASN1Sequence oEncapContentInfo = new ASN1Sequence();

			// Every constructor either sets a non-null content type or throws, so this element is
			// always written first.
			oEncapContentInfo.addElement(
					 new CMSContentType(getEContentTypePrv().encode(),oBDec));

			if (getEContentPrv() != null) {
				// Detached content is never written. Only eContent is added, as an octet string
				// built from its encoding and wrapped in explicit tag 0. Without eContent the
				// output is a one-element sequence.
				ASN1OctetString oEContent = new ASN1OctetString(getEContentPrv().encode(), oBDec);
				oEncapContentInfo.addElement(new ASN1Explicit(oEContent, 0));
			}

			bEncoded = oEncapContentInfo.encode(oBEnc);

		} catch (ASN1DecodingException oEx) {
			oCatchedEx = oEx;
		} catch (ASN1EncodingException oEx) {
			oCatchedEx = oEx;
		}

		//失敗した場合(catchされた場合)
		if (oCatchedEx != null) {
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_02, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}

		return bEncoded;
	}

	/**
	 * Return ECONTENT or DetachedContents
	 * @return the eContent value, or the detached contents if there is no eContent
	 */
	public final byte[] getContent() {
		if (getEContentPrv() != null) {
			return getEContentPrv().getValue();
		}

		// For a detached instance with no content set yet, this returns null.
		return getDetachedContentsPrv();
	}

	/**
	 * Stores detached content only on an instance without eContent. That check runs first, so an
	 * attached instance gets CAdESCallingSequenceException even when the argument is null.
	 */
	public final void setDetachedContent(byte[] bDetachedContent)
					   throws CAdESParameterException,
					   CAdESCallingSequenceException {

		//既にAttached形式データの場合は、外部署名対象データを設定できない
		if (getEContentPrv() != null) {
			CAdESCallingSequenceException ee = new CAdESCallingSequenceException(ERRMSG_05);
			CAdESLogManager.getLogger().log(Level.SEVERE,ERRMSG_05,ee);
			throw ee;
		}

		if (CAdESUtil.isNull(bDetachedContent)) {
			CAdESParameterException ee = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE,ERRMSG_03,ee);
			throw ee;
		}

		// The array is kept as given, not copied, so later changes made by the caller show up
		// through getContent().
		setDetachedContentsPrv(bDetachedContent);
	}

	public final CAdESEContent getEContent() {
		return getEContentPrv();
	}

	public final CAdESContentType getEContentType() {
		return getEContentTypePrv();
	}

	/**
	 * Returns true whenever eContent is absent, whether or not detached content has been set.
	 */
	public final boolean isDetached() {
		if (getEContentPrv() == null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the detachedContents.
	 * @return the detachedContents
	 */
	private byte[] getDetachedContentsPrv() {
		return m_bDetachedContents;
	}

	/**
	 * Returns the eContent.
	 * @return the eContent
	 */
	private CAdESEContent getEContentPrv() {
		return m_oEContent;
	}

	/**
	 * Returns the eContentType.
	 * @return the eContentType
	 */
	private CAdESContentType getEContentTypePrv() {
		return m_oEContentType;
	}

	/**
	 * Sets the detachedContents.
	 * @param detachedContents the detachedContents to set
	 */
	private void setDetachedContentsPrv(byte[] detachedContents) {
		m_bDetachedContents = detachedContents;
	}

	/**
	 * Sets the eContent.
	 * @param eContent the eContent to set
	 */
	private void setEContentPrv(CAdESEContent eContent) {
		m_oEContent = eContent;
	}

	/**
	 * Sets the eContentType.
	 * @param eContentType the eContentType to set
	 */
	private void setEContentTypePrv(CAdESContentType eContentType) {
		m_oEContentType = eContentType;
	}
}
