/*
 * Wraps an ASN.1 BOOLEAN. It is built either from a Java boolean, recording the BER value length
 * at once, or by letting the base class parse a TLV or an existing ASN1Object and then checking it
 * in decodeInitialize. Decoding requires tag number 1 with class id 0 and a primitive encoding,
 * and it hands the value bytes to the given decoder, so a DER decoder also applies its stricter
 * byte rules. encode writes tag and length through the base class and the value through the
 * resolved encoder.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/*******************************************************************************

  ASN1Boolean.java

* class概要説明 *
  ASNBooleanを扱うクラス。

*******************************************************************************/
public class ASN1Boolean extends ASN1Any {
	public static final byte TAG_NUMBER = 0x01;
	private boolean fBooleanValue = false;

	/**
	 * 
	 * コンストラクタ。
	 * <br>
	 * 引数から直接boolean値をセットする場合は本メソッドを使用する。
	 *
	 * 
	 * @param inBoolValue 入力データ
	 */
	public ASN1Boolean(boolean inBoolValue) {
		super(TAG_NUMBER, false, (byte) 0);

		fBooleanValue = inBoolValue;

		ASN1BEREncoder encoder = new ASN1BEREncoder();
		// The length is always taken from a BER encoder, independent of the encoder later used for
		// encode.
		setEncodeValueLength(encoder.getEncodeLengthBoolean(fBooleanValue));
	}

	/**
	 *
	 * コンストラクタ。
	 * <br>
	 * 引数として与えられたTLVのバイト列を解析しASN1Booleanクラスオブジェクトを生成する。
	 * 
	 * @param inTLV  入力データ
	 * @param inDecoder デコーダ
	 * @exception ASN1DecodingException タグ不一致・構造化フラグ不正など、解析時に不整合があった場合
	 */
	public ASN1Boolean(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inTLV, inDecoder);
		decodeInitialize(inDecoder);
	}
	
	/**
	 *
	 * コンストラクタ。
	 * <br>
	 * 引数として与えられたASN1Objectクラスオブジェクトを元にASN1Booleanクラスオブジェクトを生成する。<br>
 	 * 引数がASN1Implicitクラスのオブジェクトの場合はタグ番号・クラス情報を上書きしてからDecodeを行う。
	 * 
	 * @param inObj  入力データ
	 * @param inDecoder デコーダ
	 * @exception ASN1DecodingException ASN.1の構文にそったデータがない（タグ番号が合わない、など）場合
	 */
	public ASN1Boolean(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inObj, inDecoder);
		// An implicitly tagged input still carries its outer tag, so it is replaced by the BOOLEAN
		// tag first; otherwise the tag check in decodeInitialize would throw MISMATCHED_TAG.
		if (inObj instanceof ASN1Implicit) {
			/* タグ番号・クラス情報を上書き */
			changeTagNumber(TAG_NUMBER, getStructuredFlg(), (byte) 0);
		}
		decodeInitialize(inDecoder);
	}

	/**
	 * boolean値を取得する
	 * 
	 * @return boolean値
	 */
	public boolean getBoolean() {
		return fBooleanValue;
	}

	/**
	 * オブジェクトのエンコードに必要なバイト長を取得する。
	 *
	 * @return エンコードに必要なバイト長
	 * @param  inEncoder ASN1Encoderのインスタンス。エンコードルールを指定する。
	 * @exception  IllegalArgumentException 使用するエンコーダがない場合
	 */
	public long getEncodedLength(ASN1Encoder inEncoder) {
		// The encoder is resolved only to reject a missing one; the returned length comes from the
		// base class either way.
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);

		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}

		return super.getEncodedLength();
	}

	/**
	 * 
	 * TLVのバイト列をエンコードする。
	 * <br>
	 * タグ部・レングス部のエンコードは基本クラスのメソッドを利用し、
	 * 値部は使用するASN1Encoderによりエンコードする。
	 *
	 * @return エンコードのバイト長
	 * @param outBuffer 出力データ
	 * @param outOffset 出力データ格納オフセット
	 * @param inEncoder エンコーダ
	 * @exception IllegalArgumentException 使用するエンコーダがない場合
	 */
	public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int outOffset)
			throws ASN1EncodingException {

		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}

		int nOffset = 0;

		nOffset += encodeTag(outBuffer, outOffset + nOffset);
		nOffset += encodeLength(outBuffer, outOffset + nOffset);
		nOffset +=
				useEncoder.encodeBoolean(fBooleanValue, outBuffer, outOffset + nOffset);

		return nOffset;
	}

	
	// 不定長形式は許可しない
	protected boolean isUndefinedLengthAllowing() {
		// Answers the base class hook that the indefinite length form is not accepted for this
		// type.
		return false;
	}
	
	private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException{
		/* タグ部のチェック */
		if (equalTag(TAG_NUMBER, (byte) 0) != true) {
			throw new ASN1DecodingException(ASN1DecodingException.MISMATCHED_TAG);
		}
		/* 構造化フラグのチェック */
		if (getStructuredFlg() == true) {
			// A constructed BOOLEAN is always refused, whereas BIT STRING flattens a constructed
			// value instead.
			throw new ASN1DecodingException(ASN1DecodingException.ILLEGAL_STRUCTURED_FLAG);
		}

		fBooleanValue = inDecoder.decodeBoolean(getValue());
	}
}
