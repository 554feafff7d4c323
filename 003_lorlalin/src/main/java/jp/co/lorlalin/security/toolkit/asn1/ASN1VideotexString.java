/*
 * Represents the ASN.1 VideotexString type, universal tag 21, as a thin subclass of ASN1String.
 * Each constructor forwards to the matching ASN1String constructor and passes TAG_NUMBER wherever
 * that constructor takes a tag.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * ASN.1 VideotexString タイプの操作を行うクラスです。<br>
 * 新しく VideotexString インスタンスを作成する場合は、コンストラクタに String 型の引数を入力してください。<br>
 * 既存の VideotexString インスタンスを解析する場合は、コンストラクタにタイプ構造体の TLV(バイト配列)を入力して ください。
 * </p>
 */
public class ASN1VideotexString extends ASN1String {

	/** タグ番号(21) */
	public static final byte TAG_NUMBER = 21;

	/**
	 * TLV(バイト配列)から VideotexString クラスのインスタンスを生成する場合のコンストラクタです。<br>
	 * TLV構造はメモリ上の配置で、DERエンコード・BERエンコード・CERエンコードは区別しませんが、
	 * ユーザが正しいフォーマットで入力したものとして処理を行います。
	 * @param inTLV VideotexString タイプの TLV(バイト配列)
	 * @param inDecoder  a Decoder.
	 * @exception ASN1DecodingException インスタンス初期化時の解析で不正を検知
	 *
	 */
	public ASN1VideotexString(final byte[] inTLV,
			final ASN1Decoder inDecoder) throws ASN1DecodingException {
		// Hands the TLV, the decoder and tag 21 to the superclass; any failure while analysing the
		// TLV surfaces as ASN1DecodingException.
		super(inTLV, inDecoder, TAG_NUMBER);
	}

	/**
	 * Object から VideotexString クラスのインスタンスを生成する場合のコンストラクタです。<br>
	 * @param inObj VideotexString タイプにキャストするタイプ構造体インスタンス
	 * @param inDecoder  a Decoder.
	 * @exception ASN1DecodingException インスタンス初期化時の解析で不正を検知
	 *
	 */
	public ASN1VideotexString(final ASN1Object inObj,
			final ASN1Decoder inDecoder) throws ASN1DecodingException {
		// Recasts an existing ASN.1 object as this type through the decoder, again passing tag 21.
		super(inObj, inDecoder, TAG_NUMBER);
	}
	
	/**
	 * String から VideotexString クラスのインスタンスを生成する場合のコンストラクタです。<br>
	 * 本コンストラクタによるインスタンス生成では、入力された String の内容が VideotexString タイプに
	 * 対応可能な値かのチェックは行いません(失敗を検知できません)。
	 * @param inStringData        String タイプのデータ
	 * @exception UnsupportedEncodingException エンコードエラー
	 *
	 */
	public ASN1VideotexString(final String inStringData)
			throws UnsupportedEncodingException {
		// This path passes no tag number, and UnsupportedEncodingException propagates from the
		// superclass.
		super(inStringData);
	}

	/**
	 * Builds the value from raw bytes with tag 21. Unlike the TLV constructor it needs no decoder
	 * and declares no checked exception.
	 */
	public ASN1VideotexString(final byte[] inByteData) {
		super(inByteData, TAG_NUMBER);
	}
}
