/*
 * Holds one attribute, made of an object identifier type and a set of values, and converts it to
 * and from BER bytes. An instance is filled either by decoding complete attribute bytes through
 * CMSAttribute, or by giving only the type OID and then calling addAttrValue one or more times.
 * encode refuses to run until at least one value exists. Values are kept as ASN1Any elements of an
 * ASN1SetOf, which the add, get and set methods reach through the protected accessors; every
 * failure is logged and raised as a CAdES exception, with any toolkit error attached as its cause.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.Vector;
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
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Encoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;
import jp.co.lorlalin.security.toolkit.cms.CMSAttribute;

/**
 * Attribute構造の型定義
 *
 * <!--
 *              Attribute ::= SEQUENCE {
 *                          attrType OBJECT IDENTIFIER,
 *                              attrValues SET OF AttributeValue }
 *
 *              AttributeValue ::= ANY
 * -->
 */
public class CAdESAttribute implements CAdESObject {

	/** Attribute decode失敗時 */
	private static final String ERRMSG_01 = "Attributeのdecodeに失敗しました";
	/** Attribute encode失敗時 */
	private static final String ERRMSG_02 = "Attributeのencodeに失敗しました";
	/** 不正なパラメータ */
	private static final String ERRMSG_03 = "パラメータが不正です";
	/** attrType decode失敗時 */
	private static final String ERRMSG_05 = "attrTypeのdecodeに失敗しました";
	/** attrValue　decode失敗時 */
	private static final String ERRMSG_06 = "attrValueのdecodeに失敗しました";
	/** attrValue　encode失敗時 */
	private static final String ERRMSG_07 = "attrValueのencodeに失敗しました";
	/** attrValue未設定の時 */
	private static final String ERRMSG_08 = "attrValueが未設定です";

	/**
	 * Attribute type; set by both constructors, and read by encode and getAttrTypeOIDString.
	 */
	private ASN1ObjectIdentifier m_oAttrType;
	/**
	 * Attribute values; stays null until a decode or the first addAttrValue, which is why the
	 * counting and access methods test for null before asking for a size.
	 */
	private ASN1SetOf m_oAttrValues;

	/**
	 * コンストラクタ
	 * @param bEncoded エンコード済みAttributeオブジェクト
	 * @throws CAdESValidateException 内部処理例外
	 * @throws CAdESParameterException パラメータ異常
	 */
	public CAdESAttribute(final byte[] bEncoded)
	throws CAdESValidateException, CAdESParameterException {
		// Null bytes are a caller error, so they raise a parameter exception rather than a
		// validate exception.
		if(CAdESUtil.isNull(bEncoded)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
		try{
			// CMSAttribute does the BER parsing, and its type and values are adopted as they are,
			// so a decoded attribute may hold any number of values.
			final CMSAttribute cmsAttribute = new CMSAttribute(bEncoded,
					new ASN1BERDecoder());
			this.setAttrType(cmsAttribute.getAttrType());
			this.setAttrValues(cmsAttribute.getAttrValues());
		} catch (final ASN1DecodingException e){
			final Logger oLog = CAdESLogManager.getLogger();
			// The toolkit error is logged as a warning, then wrapped with initCause, and the
			// wrapper is logged again as severe before it is thrown; the other methods repeat this
			// pattern.
			oLog.log(Level.WARNING, ERRMSG_01, e);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_01);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}

	/**
	 * コンストラクタ
	 * @param sAttrTypeOIDString AttributeTypeのOID文字列
	 * @throws CAdESParameterException パラメータ異常
	 * @throws CAdESValidateException 内部処理例外
	 */
	public CAdESAttribute(final String sAttrTypeOIDString)
	throws CAdESParameterException, CAdESValidateException {
		if(CAdESUtil.isNull(sAttrTypeOIDString)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
		try{
			// Only the type is set here, so the values stay null and encode rejects the object
			// until addAttrValue has been called.
			this.setAttrType(new ASN1ObjectIdentifier(sAttrTypeOIDString));
		} catch (final IllegalArgumentException e){
			final Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_05, e);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_05);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_05, ee);
			throw ee;
		}
	}

	/**
	 * Attribute構造のattrValue要素を追加する。
	 *
	 * <p>パラメータのが解釈できない場合エラーを出力する。<br/></p>
	 *
	 *      Attribute ::= SEQUENCE {
	 *              attrType OBJECT IDENTIFIER,
	 * <FONT COLOR="RED">          attrValues SET OF AttributeValue }</FONT>
	 *
	 * @param bAttrValue Attribute構造のattrValue要素のバイト列
	 * @param oDec 復号に使用するdecoderオブジェクト
	 * @throws CAdESValidateException 内部処理例外
	 * @throws CAdESParameterException パラメータ異常
	 */
	public final void addAttrValue(final byte[] bAttrValue, final ASN1Decoder oDec)
	throws CAdESValidateException, CAdESParameterException {
		ASN1Any asn1Any = null;
		if(CAdESUtil.isNull(bAttrValue) || CAdESUtil.isNull(oDec)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
		try{
			// The bytes are decoded before the set is touched, so bytes that cannot be decoded
			// leave the existing values unchanged.
			asn1Any = new ASN1Any(bAttrValue, oDec);
		} catch (final ASN1DecodingException e){
			final Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_06, e);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_06);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_06, ee);
			throw ee;
		}
		ASN1SetOf oAttrValTemp = this.getAttrValues();
		// When no set exists yet, a new one is made, and it is stored only after the element has
		// been added; an existing set is changed in place and needs no store.
		if(oAttrValTemp == null){
			oAttrValTemp = new ASN1SetOf();
		}
		oAttrValTemp.addElement(asn1Any);
		if(this.getAttrValues() == null){
			this.setAttrValues(oAttrValTemp);
		}
	}

	/**
	 * Attribute構造のattrValue要素の数を取得する。
	 *
	 * @return Attribute構造のattrValue要素の数
	 */
	public final int countAttrValue() {
		if(this.getAttrValues() == null){
			// An attribute built from an OID string reports 0 here until its first addAttrValue.
			return 0;
		}
		return this.getAttrValues().size();
	}

	/**
	 * オブジェクトの情報をエンコードし、結果をバイト列で返す。
	 *
	 * <p>エンコード処理に失敗した場合、エラーを出力する。</p>
	 * @return エンコードしたバイト列
	 * @throws CAdESValidateException 内部処理例外
	 * @throws CAdESCallingSequenceException 呼び出し順異常
	 */
	public final byte[] encode()
	throws CAdESValidateException, CAdESCallingSequenceException {
		// An empty or missing value set is treated as a call-order error: values must be added or
		// decoded before encoding.
		if(this.getAttrValues() == null || this.getAttrValues().size() < 1){
			final CAdESCallingSequenceException e = new CAdESCallingSequenceException(
					ERRMSG_08);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_08, e);
			throw e;
		}
		byte[] bResult = (byte[]) null;
		Exception oCatchedEx = null;
		try{
			// AttributeオブジェクトのattrTypeとattrValueを
			// ASN.1エンコードする
			bResult = (new CMSAttribute(this.m_oAttrType, this.m_oAttrValues))
					.encode(new ASN1BEREncoder());
			// エラーをキャッチ
		} catch (final java.lang.IllegalArgumentException e){
			oCatchedEx = e;
		} catch (final ASN1EncodingException e){
			oCatchedEx = e;
		}
		// Both caught exception types end in the same validate exception, so one block builds and
		// logs it.
		if(oCatchedEx != null){
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02,
					oCatchedEx);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_02);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}

		return bResult;
	}

	/**
	 * attrType要素を取得する。
	 * @return attrType要素
	 */
	protected final ASN1ObjectIdentifier getAttrType() {
		return this.m_oAttrType;
	}

	/**
	 * AttributeTypeのOID文字列を取得する。
	 * @return AttributeTypeのOID文字列
	 */
	public final String getAttrTypeOIDString() {
		return this.m_oAttrType.getOIDString();
	}

	/**
	 * Attribute構造のattrValue要素を取得する。
	 *
	 * <p>パラメータのが解釈できない場合エラーを出力する。<br/></p>
	 *
	 *      Attribute ::= SEQUENCE {
	 *              attrType OBJECT IDENTIFIER,
	 * <FONT COLOR="RED">          attrValues SET OF AttributeValue }</FONT>
	 *
	 * @param nIndex 取得したいattrValue要素のインデックス
	 * @param oEnc 符号化に使用するエンコーダ
	 * @return Attribute構造のattrValue要素 (エンコード済み)
	 * @throws CAdESParameterException パラメータ異常
	 * @throws CAdESValidateException 内部処理例外
	 */
	public final byte[] getAttrValue(final int nIndex, final ASN1Encoder oEnc)
	throws CAdESParameterException, CAdESValidateException {
		// Unlike encode and setAttrValue, an empty set is reported here as a parameter exception.
		if(this.getAttrValues() == null || this.getAttrValues().size() < 1){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_08);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_08, e);
			throw e;
		}
		final long lMin = 0;
		// The upper bound is size minus one; with three values the accepted indexes run from 0 to
		// 2, and 3 is rejected.
		final long lMax = this.getAttrValues().size() - 1;
		if(CAdESUtil.isNull(oEnc) || CAdESUtil.isUnderXOverY(nIndex,
				lMin, lMax)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
		try{
			// The value is re-encoded with the encoder the caller supplies, so the bytes returned
			// depend on that encoder.
			return this.m_oAttrValues.elementAt(nIndex).encode(oEnc);
		} catch (final ASN1EncodingException e){
			final Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_07, e);
			final CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_07);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_07, ee);
			throw ee;
		}
	}

	/**
	 * attrValues要素を取得する。
	 * @return attrValues要素
	 */
	protected final ASN1SetOf getAttrValues() {
		return this.m_oAttrValues;
	}

	/**
	 * attrType要素を設定する。
	 *
	 * @param oAttrType AttributeオブジェクトのattrType要素
	 */
	protected final void setAttrType(final ASN1ObjectIdentifier oAttrType) {
		this.m_oAttrType = oAttrType;
	}


	/**
	 * Attribute構造のattrValue要素を設定する。
	 *
	 * @param nIndex 設定したいインデックス
	 * @param bAttrValue Attribute構造のattrValue要素のバイト列
	 * @param oDec 復号に使用するデコーダ
	 * @return 変更前のAttribute構造のattrValue要素のバイト列
	 * @throws CAdESValidateException 内部処理例外
	 * @throws CAdESParameterException パラメータ異常
	 * @throws CAdESCallingSequenceException 呼び出し順異常
	 */
	public final byte[] setAttrValue(final int nIndex, final byte[] bAttrValue,
			final ASN1Decoder oDec)
	throws CAdESValidateException, CAdESParameterException, CAdESCallingSequenceException {
		// Replacing a value needs an existing non-empty set, and an empty one is reported as a
		// call-order error.
		if(this.getAttrValues() == null || this.getAttrValues().size() < 1){
			final CAdESCallingSequenceException e = new CAdESCallingSequenceException(
					ERRMSG_08);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_08, e);
			throw e;
		}
		final long lMin = 0;
		final long lMax = this.getAttrValues().size() - 1;
		if(CAdESUtil.isNull(bAttrValue) || CAdESUtil.isNull(oDec) || CAdESUtil
				.isUnderXOverY(nIndex, lMin, lMax)){
			final CAdESParameterException e = new CAdESParameterException(
					ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		Exception oCatchedEx = null;
		String sErrMsg = null;
		byte[] bOld = (byte[]) null;
		try{
			// The new bytes are decoded first, so undecodable input fails before the stored values
			// are touched.
			final ASN1Any oAddAttrValue = new ASN1Any(bAttrValue, oDec);
			Vector vAttrValues = null;

			vAttrValues = this.getAttrValues().getElements();

			// The element vector is changed at the index, then wrapped in a fresh ASN1SetOf that
			// replaces the field; the element that was replaced is kept for the return value.
			final ASN1Any oldAttrValue = (ASN1Any) vAttrValues.set(nIndex,
					oAddAttrValue);
			this.setAttrValues(new ASN1SetOf(vAttrValues));
			// The previous value is handed back BER-encoded, whatever decoder originally produced
			// it.
			bOld = oldAttrValue.encode(new ASN1BEREncoder());
		} catch (final ASN1DecodingException e){
			oCatchedEx = e;
			sErrMsg = ERRMSG_06;
		} catch (final ASN1EncodingException e){
			oCatchedEx = e;
			sErrMsg = ERRMSG_07;
		}
		// A decoding error maps to the attrValue decode message and an encoding error to the
		// encode message; both end as a validate exception.
		if(oCatchedEx != null){
			final Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, sErrMsg, oCatchedEx);
			final CAdESValidateException ee = new CAdESValidateException(
					sErrMsg);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, sErrMsg, ee);
			throw ee;
		}

		return bOld;
	}


	/**
	 * attrValues要素を設定する。
	 *
	 * @param oAttrValues attrValues要素
	 */
	protected final void setAttrValues(final ASN1SetOf oAttrValues) {
		this.m_oAttrValues = oAttrValues;
	}
}
