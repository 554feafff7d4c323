/*
 * ANY subtype used as the X.501 attribute value, so it accepts whatever element the decoder hands
 * it. All decoding is done by ASN1Any. The class only records an extensibility flag, which the
 * three-argument constructors set once the superclass has finished and the two-argument ones leave
 * false.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * 共通パッケージで利用する X.509 AttributeValue クラスの定義
 * <p><BR>
 * <TABLE BORDER="1">
 * <TR>
 * <TH>ASN.1&nbsp;Definition</TH>
 * </TR>
 * <TR>
 * <TH>
 * <pre>
 * AttributeValue	::= ANY -- DEFINED BY AttributeType
 * </pre>
 * </TH>
 * </TR>
 * </TABLE>
 *
 */
public class X501AttributeValue
	extends ASN1Any {
	
	//**********************************************************
	// 私有フィールド
	//**********************************************************	

	/** 拡張可能性ルールのチェック                            */
	private boolean fRulesOfExtensibility = false;	
	
	//**********************************************************
	// パブリックコンストラクタ
	//**********************************************************
	
	/**
	 * ASN.1のDecoderから呼び出されるコンストラクタ
	 * @param inObj ASN.1ファイルの場合は ASN1Objectを元に
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 */	
	public X501AttributeValue (ASN1Object inObj, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		
		// No checks beyond those of ASN1Any, so any element type is taken as it is.
		super(inObj, inAsn1Dec);
	}	

	/**
	 * ASN.1ファイルから呼び出されるコンストラクタ
	 * @param inTLV ASN.1ファイルの場合は TLVフィールドを渡す
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 */	
	public X501AttributeValue (byte[] inTLV, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		
		super(inTLV, inAsn1Dec);
	}
	
	/**
	 * ASN.1のDecoderから呼び出されるコンストラクタ
	 * @param inObj ASN.1ファイルの場合は ASN1Objectを元に
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 * @param inRulesOfExtensibility 拡張可能性ルールのチェックを有効にするか否か
	 */	
	public X501AttributeValue(ASN1Object inObj, ASN1Decoder inAsn1Dec,
							boolean inRulesOfExtensibility) 
		throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
		
		// Stored after super() returns, so the flag does not change how the value is decoded.
		fRulesOfExtensibility = inRulesOfExtensibility;		
	}
	
	/**
	 * ASN.1ファイルから呼び出されるコンストラクタ
	 * @param inTLV ASN.1ファイルの場合は TLVフィールドを渡す
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 * @param inRulesOfExtensibility 拡張可能性ルールのチェックを有効にするか否か
	 */	
	 public X501AttributeValue(byte[] inTLV, ASN1Decoder inAsn1Dec,
							boolean inRulesOfExtensibility) 
		throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
		
		// Same order as the ASN1Object variant: the raw TLV is decoded first, then the flag is
		// recorded.
		fRulesOfExtensibility = inRulesOfExtensibility;		
	}
}
