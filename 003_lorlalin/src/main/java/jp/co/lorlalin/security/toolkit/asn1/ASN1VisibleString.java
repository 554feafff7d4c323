/*
 * Represents the ASN.1 VisibleString type, universal tag 26, as a thin subclass of ASN1String.
 * Each constructor forwards to the matching ASN1String constructor and passes TAG_NUMBER wherever
 * that constructor takes a tag.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * ASN.1 VisibleString タイプの操作を行うクラスです。<br>
 * 新しく VisibleString インスタンスを作成する場合は、コンストラクタに String 型の引数を入力してください。<br>
 * 既存の VisibleString インスタンスを解析する場合は、コンストラクタにタイプ構造体の TLV(バイト配列)を入力して ください。
 * </p>
 */
public class ASN1VisibleString extends ASN1String {

	/** タグ番号(26) */
	public static final byte TAG_NUMBER = 26;

	/**
	 * TLV(バイト配列)から VisibleString クラスのインスタンスを生成します。<br>
	 * TLV構造はメモリ上の配置で、DERエンコード・BERエンコード・CERエンコードは区別しませんが、
	 * ユーザが正しいフォーマットで入力したものとして処理を行います。
	 * @param inTLV VisibleString タイプの TLV(バイト配列)
	 * @param inDecoder  a Decoder.
	 * @exception ASN1DecodingException インスタンス初期化時の解析で不正を検知
	 *
	 */
	public ASN1VisibleString(final byte[] inTLV,
			final ASN1Decoder inDecoder) throws ASN1DecodingException {
		// Hands the TLV, the decoder and tag 26 to the superclass; any failure while analysing the
		// TLV surfaces as ASN1DecodingException.
		super(inTLV, inDecoder, TAG_NUMBER);
	}

	/**
	 * Object から VisibleString クラスのインスタンスを生成する場合のコンストラクタです。<br>
	 * @param inObj VisibleString タイプにキャストするタイプ構造体インスタンス
	 * @param inDecoder  a Decoder.
	 * @exception ASN1DecodingException インスタンス初期化時の解析で不正を検知
	 *
	 */
	public ASN1VisibleString(final ASN1Object inObj,
			final ASN1Decoder inDecoder) throws ASN1DecodingException {
		// Recasts an existing ASN.1 object as this type through the decoder, again passing tag 26.
		super(inObj, inDecoder, TAG_NUMBER);
	}

	/**
	 * String から VisibleString クラスのインスタンスを生成する場合のコンストラクタです。<br>
	 * 本コンストラクタによるインスタンス生成では、入力された String の内容が VisibleString タイプに
	 * 対応可能な値かのチェックは行いません(失敗を検知できません)。
	 * @param inStringData        String タイプのデータ
	 * @exception UnsupportedEncodingException エンコードエラー
	 *
	 */
	public ASN1VisibleString(final String inStringData)
			throws UnsupportedEncodingException {
		// This path passes no tag number, and UnsupportedEncodingException propagates from the
		// superclass.
		super(inStringData);
	}
	
	/**
	 * Builds the value from raw bytes with tag 26. Unlike the TLV constructor it needs no decoder
	 * and declares no checked exception.
	 */
	public ASN1VisibleString(final byte[] inByteData) {
		super(inByteData, TAG_NUMBER);
	}
}
