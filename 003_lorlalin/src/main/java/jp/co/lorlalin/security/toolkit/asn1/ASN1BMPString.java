/*
 * Represents an ASN.1 BMPString, tag number 30, holding big-endian UTF-16 text without a
 * byte-order mark. Storage and decoding are left to ASN1String, which receives the tag from each
 * constructor.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * <pre>
 * BMP文字列のクラス。
 * </pre>
 * 
 */
public class ASN1BMPString extends ASN1String {
	public static final byte TAG_NUMBER = 30;
	/**
	 * Java's charset name for big-endian UTF-16 without a byte-order mark, so each BMP character
	 * takes two bytes.
	 */
	public static final String CHAR_SET = "UnicodeBigUnmarked";
	
	/**
	 * <pre>
	 * コンストラクタ。
	 * </pre>
	 * 
	 * @param inByteData バイト列のデータ
	 */
	public ASN1BMPString(byte[] inByteData) {
		super(inByteData, TAG_NUMBER);
	}
	
	/**
	 * <pre>
	 * コンストラクタ。
	 * </pre>
	 * 
	 * @param inStringData 文字列のデータ
	 * @throws UnsupportedEncodingException 文字エンコードエラーが発生
	 */
	public ASN1BMPString(String inStringData)
	    throws UnsupportedEncodingException {
	    
		// Only the tag goes to the superclass; the content is set afterwards from the converted
		// bytes.
		super(TAG_NUMBER);
		setStringByte(inStringData.getBytes(CHAR_SET));
	}
	
	/**
	 * <pre>
	 * コンストラクタ。
	 * </pre>
	 * 
	 * @param inTLV TLVデータ
	 * @param inDecoder 使用するASN1Decoder
	 * @throws ASN1DecodingException デコードエラーが発生
	 */
	public ASN1BMPString(byte[] inTLV,
			                 ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inTLV, inDecoder, TAG_NUMBER);
	}
	
	/**
	 * <pre>
	 * コンストラクタ。
	 * </pre>
	 * 
	 * @param inObj asn1Object
	 * @param inDecoder 使用するASN1Decoder
	 * @throws ASN1DecodingException デコードエラーが発生
	 */
	public ASN1BMPString(ASN1Object inObj,
			                 ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inObj, inDecoder, TAG_NUMBER);
	}

	/**
	 * <pre>
	 * 文字列を取得する
	 * </pre>
	 * 
	 * @return 文字列
	 * @throws UnsupportedEncodingException 文字エンコードエラーが発生
	 */
	public String getString() throws UnsupportedEncodingException {
	  // Decodes with the same charset, reversing the String constructor.
	  return new String(getBytes(), CHAR_SET);
	}
}
