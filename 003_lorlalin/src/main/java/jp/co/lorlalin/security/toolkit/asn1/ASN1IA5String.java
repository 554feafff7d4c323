/*
 * Represents an IA5String with tag number 22 on ASN1String, converting between Java strings and
 * bytes as US-ASCII. The String constructor encodes the text itself and stores the bytes with
 * setStringByte. getString decodes getBytes with the same charset, so both directions use one
 * character set. The byte, TLV and ASN1Object constructors pass their input to the parent with tag
 * 22.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * IA5String Object.
 */
public class ASN1IA5String extends ASN1String{	
	
	/**
	 * フィールド
	 */
    /** タグ番号 */
    public static final byte        TAG_NUMBER			= 22;
	

	/**
	 * コンストラクタ
	 * 
     * <p>バイト型データから ASN1IA5String オブジェクトを作成します。</p>
	 * 
	 * @param inByteData バイト型データ
	 */
	public ASN1IA5String(byte[] inByteData){
		super(inByteData, TAG_NUMBER);
	}

	
	/**
	 * コンストラクタ
	 * 
	 * <p>String から ASN1IA5String オブジェクトを作成します。</p>
	 * 
	 * @param inStringData 文字列データ
	 * 
	 * @throws UnsupportedEncodingException エンコード異常
	 */
	public ASN1IA5String(String inStringData) throws UnsupportedEncodingException{
		// Only the tag goes to the parent here, and the bytes are set afterwards. A null string
		// throws NullPointerException at getBytes. Characters outside US-ASCII are replaced by the
		// charset's replacement byte rather than refused.
		super(TAG_NUMBER);
		
		// Stringを US-ASCIIとしてバイト型データに変換し、フィールドに格納
		setStringByte(inStringData.getBytes("US-ASCII"));
	}
    
    
    /**
     * コンストラクタ
     * 
     * <p>TLVデータから ASN1IA5String オブジェクトを作成します。</p>
     * 
     * @param inTLV 	TLV
     * @param inDecoder デコーダ
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
    public ASN1IA5String(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException{
    	super(inTLV, inDecoder, TAG_NUMBER);
    }
    
    
    /**
     * コンストラクタ.
     * 
     * <p>ASN1Objectから ASN1IA5String オブジェクトを作成します。</p>
     * 
     * @param inObj ASN1Object
     * @param inDecoder デコーダ
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
    public ASN1IA5String(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
    	super(inObj, inDecoder, TAG_NUMBER);
    }
    
    
    /**
     * 文字列の取得
     * 
     * <p>バイト値を US-ASCII として変換した文字列を返します。</p>
     * 
     * @return US-ASCIIとして変換した文字列
     * 
     * @throws UnsupportedEncodingException US-ASCII がサポートされていない場合
     * 
     * @see java.lang.String#String(byte[], String)
     */
	@Override
	public String getString() throws UnsupportedEncodingException{
		
		// Bytes above 0x7F are not valid US-ASCII; they decode to the replacement character
		// instead of raising an error.
		return new String(getBytes(), "US-ASCII");
	}
}
