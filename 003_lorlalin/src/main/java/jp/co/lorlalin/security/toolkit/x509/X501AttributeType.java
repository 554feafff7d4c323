/*
 * OBJECT IDENTIFIER subtype used as the X.501 attribute type. All decoding and string parsing is
 * done by ASN1ObjectIdentifier. The class only adds an extensibility flag, which the
 * three-argument constructors set after the superclass has finished and the others leave false.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
 * 共通パッケージで利用する X.509 AttributeType クラスの定義
 * <p><BR>
 * <TABLE BORDER="1">
 * <TR>
 * <TH>ASN.1&nbsp;Definition</TH>
 * </TR>
 * <TR>
 * <TH>
 * <pre>
 * AttributeType	::=	OBJECT IDENTIFIER
 * </pre>
 * </TH>
 * </TR>
 * </TABLE>
 *
 */
public class X501AttributeType
	extends ASN1ObjectIdentifier {
	
	//**********************************************************
	// 私有フィールド
	//**********************************************************	

	/** 拡張可能性ルールのチェック                            */
	private boolean fRulesOfExtensibility = false;	
	
	//**********************************************************
	// パブリックコンストラクタ
	//**********************************************************
	
	/**
	 * ASN.1のデコーダーから呼び出されるコンストラクタ
	 * @param inObj ASN.1ファイルの場合は ASN1Objectを元に
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 */	
	public X501AttributeType (ASN1Object inObj, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		
		super(inObj, inAsn1Dec);
	}	

	/**
	 * ASN.1ファイルから呼び出されるコンストラクタ
	 * @param inTLV ASN.1ファイルの場合は TLVフィールドを渡す
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 */	
	public X501AttributeType (byte[] inTLV, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		
		// Same as the ASN1Object variant but starts from raw TLV bytes; the flag stays false.
		super(inTLV, inAsn1Dec);
	}

	/**
	 * ASN.1のデコーダーから呼び出されるコンストラクタ
	 * @param inObj ASN.1ファイルの場合は ASN1Objectを元に
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 * @param inRulesOfExtensibility 拡張可能性ルールのチェックを有効にするか否か
	 */
	public X501AttributeType(ASN1Object inObj, ASN1Decoder inAsn1Dec,
							boolean inRulesOfExtensibility) 
		throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
		
		// Assigned after super() returns, so the flag has no effect on how the OID itself is
		// decoded.
		fRulesOfExtensibility = inRulesOfExtensibility;		
	}
	
	/**
	 * ASN.1ファイルから呼び出されるコンストラクタ
	 * @param inTLV ASN.1ファイルの場合は TLVフィールドを渡す
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 * @param inRulesOfExtensibility 拡張可能性ルールのチェックを有効にするか否か
	 */	
	public X501AttributeType(byte[] inTLV, ASN1Decoder inAsn1Dec,
							boolean inRulesOfExtensibility) 
		throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
		
		fRulesOfExtensibility = inRulesOfExtensibility;		
	}
	
	/**
	 * オブジェクトIDを文字列から作成する
	 * @param inAttributeType OBJECT IDENTIFIERの文字列表現
	 */	
	public X501AttributeType(String inAttributeType) {
		// Parsing of the string form, and any error for malformed input, is left to
		// ASN1ObjectIdentifier; the flag stays false.
		super(inAttributeType);
	}	
	
}
