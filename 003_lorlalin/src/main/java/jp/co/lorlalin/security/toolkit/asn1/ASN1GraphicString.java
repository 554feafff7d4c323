/*
 * Represents a GraphicString with tag number 25. ASN1String does the storage, decoding and
 * encoding, and each constructor forwards its input to the matching parent form for raw bytes, a
 * Java string, TLV data or an existing ASN1Object.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * GRAPHICSTRING Object.
 */
public class ASN1GraphicString extends ASN1String{	
	// フィールド
    /** タグ番号 */
    public static final byte        TAG_NUMBER			= 25;

    
    /**
     * コンストラクタ
     * 
     * <p>バイト型データから ASN1GraphicString オブジェクトを作成します。</p>
     * 
     * @param inByteData GRAPHICSTRING のバイトデータ
     */
    public ASN1GraphicString(byte[] inByteData){
    	// The raw bytes are handed over unchanged with tag 25; no character set is applied here.
    	super(inByteData, TAG_NUMBER);
    }
    
    
    /**
     * コンストラクタ
     * 
     * <p>String から ASN1GraphicString オブジェクトを作成します。</p>
     * 
     * @param inStringData 文字列データ
     * 
     * @throws UnsupportedEncodingException エンコード異常
     */
    public ASN1GraphicString(String inStringData) throws UnsupportedEncodingException{
        // Only the string goes to the parent here; the conversion to bytes and its charset are
        // left to ASN1String.
        super(inStringData);
    }
    
    
    /**
     * コンストラクタ
     * 
     * <p>TLVデータから ASN1GraphicString オブジェクトを作成します。</p>
     * 
     * @param inTLV 	TLV
     * @param inDecoder デコーダ
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
    public ASN1GraphicString(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException{
    	// The decoding forms pass the decoder and tag 25 on to ASN1String, which parses the TLV or
    	// object.
    	super(inTLV, inDecoder, TAG_NUMBER);
    }
    
    
    /**
     * コンストラクタ
     * 
     * <p>ASN1Objectから ASN1GraphicString オブジェクトを作成します。</p>
     * 
     * @param inObj 	ASN1Object 
     * @param inDecoder デコーダ
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
    public ASN1GraphicString(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
    	super(inObj, inDecoder, TAG_NUMBER);
    }
    
    
}
