/*
 * Wraps a CRL reason code whose decoding is done entirely by the X509CRLReason parent; this class
 * adds only a text form that returns the parent's reason name. The three-argument constructors
 * behave like the two-argument ones, apart from recording the extensibility flag. That flag is
 * recorded only after the parent has finished decoding, so it plays no part in decoding here.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * ReasonCode拡張クラス
 */
public class X509ReasonCode extends X509CRLReason {
	
    /**
     * "ReasonCode"
     */
    private static final String EXTEN_NAME = "ReasonCode";
    
	/**
	 * リール拡張対応フラグ
	 */
	private boolean fRulesOfExtensibility = false;

    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1Enumberatedをinasn1Decを用いてデコードし、
     * X509ReasonCodeクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509ReasonCode(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // All checking of the input is left to the X509CRLReason constructor; nothing further is
        // validated in this class.
        super(inObj, inAsn1Dec);
    }
    
    /**
     * コンストラクタ<br>
     *
     * inTLVで示されるTLVシークエンスをinasn1Decを用いてデコードし、
     * X509ReasonCodeクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509ReasonCode(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }
    
    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1Enumberatedをinasn1Decを用いてデコードし、
     * X509ReasonCodeクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509ReasonCode(
    		ASN1Object inObj, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
        
        fRulesOfExtensibility = inRulesOfExtensibility;
    }
    
    /**
     * コンストラクタ<br>
     *
     * inTLVで示されるTLVシークエンスをinasn1Decを用いてデコードし、
     * X509ReasonCodeクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509ReasonCode(
    		byte[] inTLV, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        
        fRulesOfExtensibility = inRulesOfExtensibility;
    }
    
    /**
     * 文字列表現を返す.<br>
     * 
     * @return 文字列表現
     */
    @Override
    public String toString() {
    	// Unlike the other extensions, the result has no extension name, brackets or line
    	// separators; it is just whatever getCRLReasonName returns for the decoded value.
    	return this.getCRLReasonName();
   }

}
