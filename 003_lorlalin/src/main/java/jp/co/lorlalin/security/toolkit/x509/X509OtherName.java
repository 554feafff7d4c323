/*
 * Parses a sequence made of an object identifier and a value wrapped in explicit tag 0, and
 * rebuilds this object's own element list from the parsed pieces. Each constructor first decodes
 * the input into a separate ASN1Sequence and hands it to decodeInitialize. That method checks the
 * element count, converts the pieces and appends them to this object with addElement; getTypeID
 * and getOtherNameValue then return the stored pieces. The extensibility flag, set before decoding
 * in the three-argument constructors, relaxes the count check and lets trailing elements through
 * unchanged.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * OtherName拡張クラス
 */
public class X509OtherName extends ASN1Sequence {
	
    /**
     * "Illegal number of elements"
     */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS
                                    = "Illegal number of elements";

    /**
     * type-id<br>
     */
    private ASN1ObjectIdentifier fTypeID = null;
    
    /**
     * value<br>
     */
    private ASN1Any fValue = null;
    
	/**
	 * リール拡張対応フラグ
	 */
	private boolean fRulesOfExtensibility = false;

    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1Sequenceをinasn1Decを用いてデコードし、
     * X509OtherNameクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509OtherName(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                        throws ASN1DecodingException {
        // The input is parsed into a temporary sequence; this object starts with no elements and
        // receives them only through addElement in decodeInitialize.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }
    
    /**
     * コンストラクタ<br>
     *
     * inTLVで示されるTLVシークエンスをinAsn1Decを用いてデコードし、
     * X509OtherNameクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509OtherName(byte[] inTLV, ASN1Decoder inAsn1Dec)
                        throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }
    
    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1Sequenceをinasn1Decを用いてデコードし、
     * X509OtherNameクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509OtherName(
    		ASN1Object inObj, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility)throws ASN1DecodingException {
    	
    	// Assigned before decodeInitialize because that method branches on it both for the
    	// element-count check and for copying elements after the second.
    	fRulesOfExtensibility = inRulesOfExtensibility;
    	
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }
    
    /**
     * コンストラクタ<br>
     *
     * inTLVで示されるTLVシークエンスをinAsn1Decを用いてデコードし、
     * X509OtherNameクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509OtherName(
    		byte[] inTLV, 
    		ASN1Decoder inAsn1Dec,
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
    	
    	fRulesOfExtensibility = inRulesOfExtensibility;
    	
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }
    
    /**
     * type-idを返す.<br>
     * 
     * @return type-id
     */
    public ASN1ObjectIdentifier getTypeID() {
        return fTypeID;
    }
    
    /**
     * valueを返す.<br>
     * 
     * @return value
     */
    public ASN1Any getOtherNameValue() {
        return fValue;
    }

    /**
     * デコード結果から各データを設定する.
     * 
     * @param inSeq デコードされたデータ
     * @throws X509DecodingException デコードに失敗した
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
    	
    	// リール拡張対応すかどうかで分岐
    	if ( ! fRulesOfExtensibility ) {
    		// 要素数は 2 以外不正
    		if (inSeq.size() != 2) {
    			throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
    		}
    	} 
    	else {
    		// リール拡張の場合、2つ以上ならなんでもおーけい
    		if(inSeq.size() < 2) 
   				throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
    	}
        
        // Elements are read in order, so the first one is always the one converted to the type
        // identifier and becomes this object's first element.
        fTypeID = new ASN1ObjectIdentifier(inSeq.getNextElement(), inAsn1Dec);
        addElement(fTypeID);
        
        ASN1Object obj = inSeq.getNextElement();
        ASN1Explicit exp = new ASN1Explicit(obj, inAsn1Dec);
        // Only explicit tag number 0 is accepted; the inner content is kept as an ASN1Any and
        // wrapped again in a new tag-0 explicit, so this object's second element is tagged 0 as
        // well.
        if (exp.equalTagNumber(0)) {
        	fValue = new ASN1Any(exp, inAsn1Dec);
            addElement(new ASN1Explicit(fValue, 0));
        }
        else {
            throw new X509DecodingException(this, "Illegal Tag Number");
        }
        
        // リール拡張の場合 以降すべてセット
        if(fRulesOfExtensibility)
	        while(inSeq.hasMoreElements()) {
    			// With extensibility on, elements after the second are appended as received,
    			// without decoding; a sequence of four yields the identifier, the tagged value and
    			// two raw objects. With it off, the count was already forced to exactly two, so
    			// this loop adds nothing.
    			addElement(inSeq.getNextElement());    		
	        }
    }

}
