/*
 * Decodes a DER bit string into a fixed table of key-usage flags and renders the set flags as
 * named lines. Every constructor first lets the ASN1BitString parent parse the input, then calls
 * decodeInitialize, which reads the parent's boolean array and stores the result in fKeyUsage.
 * getKeyUsage and toString both read that array afterwards. The three-argument constructors store
 * the extensibility flag before decodeInitialize, because that method reads it to decide whether
 * bit strings longer than nine bits are rejected or kept whole.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * KeyUsage拡張クラス
 */
public class X509KeyUsage extends ASN1BitString {

	/**
	 * usage情報
	 */
	private boolean[] fKeyUsage = null;

	/**
	 * "KeyUsage"
	 */
	private static final String EXTEN_NAME = "KeyUsage";
	
	/**
	 * digitalSignature用文字列
	 */
	private static final String NAME_DIGITAL_SIGNATURE = "digitalSignature";
	
	/**
	 * nonRepudiation用文字列
	 */
	private static final String NAME_NON_REPUDIATION = "nonRepudiation";
	
	/**
	 * keyEncipherment用文字列
	 */
	private static final String NAME_KEY_ENCIPHERMENT = "keyEncipherment";
	
	/**
	 * dataEncipherment用文字列
	 */
	private static final String NAME_DATA_ENCIPHERMENT = "dataEncipherment";
	
	/**
	 * keyAgreement用文字列
	 */
	private static final String NAME_KEY_AGREEMENT = "keyAgreement";
	
	/**
	 * keyCertSign用文字列
	 */
	private static final String NAME_KEY_CERT_SIGN = "keyCertSign";
	
	/**
	 * cRLSign用文字列
	 */
	private static final String NAME_CRL_SIGN = "cRLSign";
	
	/**
	 * encipherOnly用文字列
	 */
	private static final String NAME_ENCIPHER_ONLY = "encipherOnly";
	
	/**
	 * decipherOnly用文字列
	 */
	private static final String NAME_DECIPHER_ONLY = "decipherOnly";
	
	/**
	 * リール拡張対応フラグ
	 */
	private boolean fRulesOfExtensibility = false;
	
    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1BitStringをinAsn1Decを用いてデコードし、
     * X509KeyUsageクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occurred while parsing
     */
    public X509KeyUsage(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // The parent constructor must finish first, since decodeInitialize reads the bits it
        // decoded through getBooleanArray.
        super(inObj, inAsn1Dec);
        decodeInitialize();
    }
    
    /**
     * コンストラクタ<br>
     * 
     * inTLVで示されるtlvシークエンスをinAsn1Decを用いてデコードし、
     * X509KeyUsageクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occurred while parsing
     */
    public X509KeyUsage(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        decodeInitialize();
    }
    
    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1BitStringをinAsn1Decを用いてデコードし、
     * X509KeyUsageクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occurred while parsing
     */
    public X509KeyUsage(
    		ASN1Object inObj, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
        
        // Must be assigned before decodeInitialize runs; otherwise the check on bit strings longer
        // than nine bits would still see the default false and throw.
        fRulesOfExtensibility = inRulesOfExtensibility;
        
        decodeInitialize();
    }
    
    /**
     * コンストラクタ<br>
     * 
     * inTLVで示されるtlvシークエンスをinAsn1Decを用いてデコードし、
     * X509KeyUsageクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occurred while parsing
     */
    public X509KeyUsage(
    		byte[] inTLV, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        
        fRulesOfExtensibility = inRulesOfExtensibility;
        
        decodeInitialize();
    }

    /**
     * KeyUsageを返す.<br>
     * 
     * @return KeyUsageの値
     */
    public boolean[] getKeyUsage() {
        // Returns the array held by this object, not a copy, so changes made by a caller show up
        // in later calls and in toString. Its length is nine unless extensibility was enabled and
        // the decoded bit string was longer.
        return fKeyUsage;
    }

    /**
     * 文字列表現を返す.<br>
     * 
     * @return 文字列表現
     */
    @Override
    public String toString() {
        StringBuffer oBuf = new StringBuffer();
        
        oBuf.append(EXTEN_NAME);
        oBuf.append(" ");
        oBuf.append("[");
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    	
    	// Each true index from 0 to 8 produces one indented line with its usage name. Indexes 9
    	// and above exist only when extensibility kept a longer array; they match no case and are
    	// left out. For example, flags true at 0 and 5 give "KeyUsage [", "  digitalSignature", "
    	// keyCertSign" and "]", each followed by the line separator.
    	boolean[] bUsage = this.getKeyUsage();
    	
    	int nSize = bUsage.length;
    	for (int i = 0; i < nSize; i++) {
    		if (bUsage[i]) {
    			switch (i) {
    			case 0: /* digitalSignature */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_DIGITAL_SIGNATURE);
		    		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 1: /* nonRepudiation */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_NON_REPUDIATION);
		    		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 2: /* keyEncipherment */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_KEY_ENCIPHERMENT);
		    		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 3: /* dataEncipherment */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_DATA_ENCIPHERMENT);
    				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 4: /* keyAgreement */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_KEY_AGREEMENT);
    				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 5: /* keyCertSign */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_KEY_CERT_SIGN);
    				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 6: /* cRLSign */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_CRL_SIGN);
    				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 7: /* encipherOnly */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_ENCIPHER_ONLY);
    				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			case 8: /* decipherOnly */
    				oBuf.append(" ");
    				oBuf.append(" ");
    				oBuf.append(NAME_DECIPHER_ONLY);
    				oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
    				break;
    			}
    		}
    	}
    	
        oBuf.append("]");
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        
        return oBuf.toString();
    }
    
    /**
     * デコード結果から各データを設定する
     * 
     * @exception X509DecodingException 設定不正が検出された
     */
    private void decodeInitialize() throws X509DecodingException {
    	
    	// Usageは9ビット。足りないビットは0として扱う
    	boolean[] decodeBoolArray = this.getBooleanArray();
    	
    	// リール拡張超えるかどうか判断
    	if(decodeBoolArray.length > 9) {
    	    	
	   		// With extensibility off, any decoded entry past index 8 makes the whole value fail to
	   		// decode, whatever that entry's value is.
	   		if ( ! fRulesOfExtensibility )
	   			throw new X509DecodingException("X509Keyusage:Unknown bit include");
	   		
	   		// リール拡張扱いの場合、すべてセット
	   		fKeyUsage = decodeBoolArray;
    	} else {

	    	// A shorter bit string is padded with false up to nine entries, so callers can index 0
	    	// to 8 without a bounds check. For example, a decoded array of length 3 holding true,
	    	// false, true becomes nine entries with only indexes 0 and 2 true.
	    	fKeyUsage = new boolean[9];
	    	for (int i = 0; i < 9; i++) {
	    		if (i < decodeBoolArray.length) {
	                fKeyUsage[i] = decodeBoolArray[i];
	    		} else {
	    			fKeyUsage[i] = false;
	    		}
	    	}
    	}
    }
}
