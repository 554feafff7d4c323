/*
 * Stands for an ASN.1 CHOICE by holding one chosen ASN1Object and forwarding to it the tag checks,
 * tag and length queries, value and TLV access, length calculation and encoding. The object can be
 * given at construction or later through setObject, which also replaces an earlier one; null is
 * refused in both places. Until an object is set, as after the no-argument constructor, every
 * forwarding method throws IllegalStateException with ERRMSG_NO_SET_ASN1OBJCT, so callers must set
 * the choice before using any of them.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/*******************************************************************************

  ASN1Choice.java

* class概要説明 *
  ASN1Anyを継承したクラスでCHOICE指定を扱う。
  各メソッドは保持しているASN1Objectに処理を委譲する。

*******************************************************************************/

public class ASN1Choice extends ASN1Any {

	/**
	 * 
	 * ASN1Choiceのコンストラクタ
	 */
	public ASN1Choice() {
		
	}
	
	
	/**
	 * 
	 * ASN1Choiceのコンストラクタ
	 * @param inObj  入力データ
	 * @exception IllegalArgumentException パラメータが不正な場合 
	 */
	public ASN1Choice(ASN1Object inObj) {
		// 入力値チェック
		if (inObj == null){
			throw new IllegalArgumentException("No input data given");
		}

		// The reference is stored as given, and getObject hands back that same instance.
		fChoiceObject = inObj;		
	}
	
	/**
	 * メンバ参照用
	 * 
	 * @return ASN1Object（継承）
	 */
	public ASN1Object getObject() {
		// Throws rather than returning null, so a CHOICE left unset is caught at its first use.
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}

		return fChoiceObject;
	}

	/**
	 * メンバ設定用
	 * 
	 * @param inObj ASN1Object（継承）
	 * @exception IllegalArgumentException パラメータが不正な場合
	 */
	public void setObject(ASN1Object inObj) {
		if (inObj == null) {
			throw new IllegalArgumentException("No input data given");
		}

		// Replaces any earlier choice; later queries and encoding all follow the new object.
		fChoiceObject = inObj;
	}

	/**
	 * タグが引数と等しいかチェックする
	 * 
	 * @param inTagNumber
	 *            タグ番号（任意バイト長数）
	 * @param inClassId
	 *            タグクラス
	 * @return true：等しい、false：等しくない
	 */
	public boolean equalTag(byte[] inTagNumber, byte inClassId){
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		// Tag comparisons use the held object's tag, so the CHOICE matches whichever alternative
		// it currently holds.
		return fChoiceObject.equalTag(inTagNumber, inClassId);
	}
	
	/**
	 * タグが引数と等しいかチェックする
	 * 
	 * @param inTagNumber
	 *            タグ番号（0～30）
	 * @param inClassId
	 *            タグクラス
	 * @return true：等しい、false：等しくない
	 */
	public boolean equalTag(int inTagNumber, byte inClassId){
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.equalTag(inTagNumber, inClassId);
	}
	
	/**
	 * 保持しているObjectのタグ番号が引数と等しいかチェックする
	 * 
	 * @param inTagNumber
	 *            タグ番号（任意バイト長数）
	 * @return true：等しい、false：等しくない
	 */
	public boolean equalTagNumber(byte[] inTagNumber) {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.equalTagNumber(inTagNumber);
	}
	
	/**
	 * 保持しているObjectのタグ番号が引数と等しいかチェックする
	 * 
	 * @param inTagNumber
	 *            タグ番号（0～30）
	 * @return true：等しい、false：等しくない
	 */
	public boolean equalTagNumber(int inTagNumber) {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.equalTagNumber(inTagNumber);
	}
	
	/**
	 * 構造化フラグを返す
	 * @return 構造化フラグ
	 */
	public boolean getStructuredFlg() {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.getStructuredFlg();
	}

	
	/**
	 * タグクラスを返す
	 * @return タグクラス
	 */
	public byte getTagClass() {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.getTagClass();
	}

	/**
	 * ASN1Objectのタグ部の値を返す
	 * 
	 * @return タグ部の値
	 */
	public byte[] getTagNumber() {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}		
		return fChoiceObject.getTagNumber();
	}

	/**
	 * ASN1Objectのレングス部の値を返す
	 * 
	 * @return レングス部の値
	 */
	public long getLength() {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}		
		return fChoiceObject.getLength();
	}

	/**
	 * ASN1Objectの値部を返す
	 * 
	 * @return 値部
	 */
	public byte[] getValue() {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.getValue();
	}

	/**
	 * ASN1Objectの全体(TLV)を返す
	 * 
	 * @return TLV
	 */
	public byte[] getTLV() {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}		
		return fChoiceObject.getTLV();
	}
	
	/**
	 * 引数として渡されたASN1Encoderにより、オブジェクトのエンコードに必要なバイト長を取得する。
	 * @return エンコードに必要なバイト長
	 * @param  inEncoder ASN1Encoderのインスタンス。エンコードルールを指定する。
	 * @exception  IllegalStateException ASN1Objectが設定されていない場合
	 */
	public long getEncodedLength(ASN1Encoder inEncoder){
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}		
		// The length and the encoding both come from the held object with the same encoder, so
		// they stay consistent with each other.
		return fChoiceObject.getEncodedLength(inEncoder);
	}	
	
	/**
	 * エンコード処理を行う
	 * 
	 * @param outBuffer
	 *            出力データ
	 * @param outOffset
	 *            出力データ格納オフセット
	 * @param inEncoder
	 *            ASN1Encoder
	 * @return エンコードのバイト長
	 * @exception IllegalStateException
	 *                ASN1Objectが設定されていない場合
	 * @exception ASN1EncodingException
	 *                エンコード不正の場合
	 */
	public long encode(ASN1Encoder inEncoder,
			byte[] outBuffer, int outOffset) throws ASN1EncodingException {
		if (fChoiceObject == null) {
			throw new IllegalStateException(ERRMSG_NO_SET_ASN1OBJCT);
		}
		return fChoiceObject.encode(inEncoder, outBuffer, outOffset);
	}
	
	/**
	 * The alternative currently chosen; null until a constructor argument or setObject supplies
	 * one.
	 */
	private ASN1Object fChoiceObject = null;
	/**
	 * Message used by every forwarding method when no object has been set.
	 */
	public static final String ERRMSG_NO_SET_ASN1OBJCT = "No set ASN1Object";
	
}
