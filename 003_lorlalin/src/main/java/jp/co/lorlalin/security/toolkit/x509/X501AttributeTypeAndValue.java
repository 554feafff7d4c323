/*
 * Holds one type/value pair as an ASN.1 SEQUENCE and keeps typed references to both parts. The
 * decoding constructors parse the input into a separate ASN1Sequence and hand it to
 * decodeInitialize. That method checks the element count, wraps the first two elements as
 * X501AttributeType and X501AttributeValue, and adds them and any extras to this object. The
 * building constructors reject nulls and add the type and then the value directly. The
 * extensibility flag must be set before decodeInitialize runs, because it decides whether extra
 * elements are an error.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * X.501 AttributeTypeAndValue クラスの定義
 * <p><BR>
 * <TABLE BORDER="1">
 *   <TR><TH>ASN.1&nbsp;Definition</TH></TR>
 *   <TR><TH><pre>
 *     AttributeTypeAndValue ::= SEQUENCE {
 *         type AttributeType,
 *         value AttributeValue }
 * </pre></TH></TR>
 * </TABLE>
 * Sequenceと同じように要素へアクセス可能だが
 * より具体的なメソッドが用意されたクラスです。
 * <p>
 */
public class X501AttributeTypeAndValue
	extends ASN1Sequence {
	
	//**********************************************************
	// メンバ変数
	//**********************************************************	
	/** 属性タイプ:データ保持用変数                             */
	private X501AttributeType fAttributeType = null;
	/** 属性値:データ保持用変数                                 */
	private X501AttributeValue fAttributeValue = null;	
	

	//**********************************************************
	// エラーメッセージ定義
	//**********************************************************		
	/** エラーメッセージ：エレメント数の不正が発生した場合の例外（デコード時）     */	
	private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";
	// エンコード時コンストラクタ
	/** エラーメッセージ：コンストラクタ引数エラー                               */	
	private static final String ERRMSG_NULL_IN_DATA = "No input data given";	
	/** エラーメッセージ：変換時パースエラー                                     */	
	private static final String ERRMSG_ILLEGAL_DATA = "Illegal data";		
	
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
	public X501AttributeTypeAndValue (ASN1Object inObj, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		
		// ASN1Sequenceとしてデコード
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

		// 以降 seq とASN1Decoderを用いて各フィールドの読み込み
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * ASN.1ファイルから呼び出されるコンストラクタ
	 * @param inTLV ASN.1ファイルの場合は TLVフィールドを渡す
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 */	
	public X501AttributeTypeAndValue (byte[] inTLV, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		
					
		// ASN1Sequenceとしてデコード
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		
		
		
		// 以降 seq とASN1Decoderを用いて各フィールドの読み込み
		decodeInitialize(seq, inAsn1Dec);		
	}
	
	/**
	 * ASN.1のDecoderから呼び出されるコンストラクタ
	 * @param inObj ASN.1ファイルの場合は ASN1Objectを元に
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 * @param inRulesOfExtensibility 拡張可能性ルールのチェックを有効にするか否か
	 */
	public X501AttributeTypeAndValue(ASN1Object inObj, ASN1Decoder inAsn1Dec,
							boolean inRulesOfExtensibility) 
		throws ASN1DecodingException {
		// Set before decodeInitialize, which reads it; the two-argument constructors never set it,
		// so they require exactly two elements.
		fRulesOfExtensibility = inRulesOfExtensibility;
		
		// ASN1Sequenceとしてデコード
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

		// 以降 seq とASN1Decoderを用いて各フィールドの読み込み
		decodeInitialize(seq, inAsn1Dec);
	}	
	
	/**
	 * ASN.1ファイルから呼び出されるコンストラクタ
	 * @param inTLV ASN.1ファイルの場合は TLVフィールドを渡す
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 * @param inRulesOfExtensibility 拡張可能性ルールのチェックを有効にするか否か
	 */	
	 public X501AttributeTypeAndValue(byte[] inTLV, ASN1Decoder inAsn1Dec,
							boolean inRulesOfExtensibility) 
		throws ASN1DecodingException {
		fRulesOfExtensibility = inRulesOfExtensibility;
		
		// ASN1Sequenceとしてデコード
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);

		// 以降 seq とASN1Decoderを用いて各フィールドの読み込み
		decodeInitialize(seq, inAsn1Dec);
	 }
	
	/**
	 * 属性タイプ、属性値からコンストラクタ
	 * @param inAttributeType 属性タイプ
	 * @param inAttributeValue 属性値
	 */	
	public X501AttributeTypeAndValue(X501AttributeType inAttributeType, X501AttributeValue inAttributeValue) {
		
		// データ整合性チェック
		if (inAttributeType == null || inAttributeValue == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		// Adds the type first and then the value, matching the SEQUENCE field order; this path
		// never adds extras, so the result always has exactly two elements.
		fAttributeType = inAttributeType;
		this.addElement(fAttributeType);
		fAttributeValue = inAttributeValue;
		this.addElement(fAttributeValue);				
	}

	/**
	 * オブジェクトIDから新しく作成する場合のコンストラクタ
	 * @param inAttributeType 属性タイプ
	 * @param inAttributeValue 属性値
	 */
	public X501AttributeTypeAndValue(ASN1ObjectIdentifier inAttributeType, ASN1Object inAttributeValue) {
		// データ範囲チェック
		if (inAttributeType == null || inAttributeValue == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		
		// Default デコーダー指定
		// ASN.1フィールドのコンストラクタにデコーダーが必要なため用意
		ASN1BERDecoder decoder = new ASN1BERDecoder();
		
		// Both parts are wrapped through a new BER decoder because the wrapper constructors need
		// one. Any decode error becomes IllegalArgumentException, so this constructor throws no
		// checked exception.
		try {
			fAttributeType = new X501AttributeType(inAttributeType, decoder);
			fAttributeValue = new X501AttributeValue(inAttributeValue, decoder);
		}
		catch (ASN1DecodingException ex) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);			
		}
		this.addElement(fAttributeType);
		this.addElement(fAttributeValue);
	}
	
	//**********************************************************
	// パブリックメソッド
	//**********************************************************
	/**
	 * AttributeTypeフィールドへのアクセス
	 * @return X501AttributeTypeエレメント
	 */
	public X501AttributeType getAttributeType() {
		// Never null on a constructed object, since every constructor either sets both fields or
		// throws.
		return fAttributeType;
	}
	
	/**
	 * AttributeValueフィールドへのアクセス
	 * @return X501AttributeValueエレメント
	 */	
	public X501AttributeValue getAttributeValue() {
		return fAttributeValue;
	}
	
	//**********************************************************
	// プライベートメソッド
	//**********************************************************	
	/*
	 * TLVデコード時の初期化処理
	 * エレメント数をチェックし、各フィールドを生成する。
	 * 
	 * @param inSeq ASN.1のSequence
	 * @param inAsn1Dec ASN1Decoderのインスタンス
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {				        
				
		// 一時保管
		ASN1Object asn1Obj = null;

		// エレメントの個数をチェック
		if (fRulesOfExtensibility == false) {
			// Strict mode accepts exactly two elements and extensible mode accepts two or more.
			// Example: a three-element SEQUENCE fails with the flag false and passes with it true,
			// and the third element is kept.
			if (inSeq.size() != 2) {
				throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
			}			
		} else {
			if (inSeq.size() < 2) {
				throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);				
			}			
		}
		
		// 属性タイプ AttributeType
		asn1Obj = inSeq.getNextElement();
		// The first element read becomes the type and the second the value; the flag is passed on
		// so both parts record the same mode as this pair.
		fAttributeType = new X501AttributeType(asn1Obj, inAsn1Dec, 
			fRulesOfExtensibility);
		this.addElement(fAttributeType);
		
		// 属性値：AttributeValue
		asn1Obj = inSeq.getNextElement();
		fAttributeValue = new X501AttributeValue(asn1Obj, inAsn1Dec,
			fRulesOfExtensibility);
		this.addElement(fAttributeValue);

		// 残りのエレメントはそのまま追加する
		while (true) {
			// Elements can only be left here in extensible mode. They are appended after the value
			// in their original order, as the ASN1Object that getNextElement returns, with no
			// further decoding.
			if (inSeq.hasMoreElements()) {
				asn1Obj = inSeq.getNextElement();
				this.addElement(asn1Obj);
			} else {
				break;
			}			
		}		
	}	
}
