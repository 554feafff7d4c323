/*
 * Decodes a bit string of CRL revocation reasons into a boolean table with one entry per reason,
 * and turns the set entries into a list of names. The constructors let the ASN1BitString parent
 * parse the input, then decodeInitialize reads its boolean array into fReasonFlags. The
 * three-argument constructors set the extensibility flag first, because decodeInitialize uses it
 * to decide whether arrays longer than REASONFLAGS_NUM are rejected or kept. getReasonFlags and
 * getReasonFlagsName read the stored array afterwards.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * ReasonFlags拡張クラス
 */
public class X509ReasonFlags extends ASN1BitString {

    /**
     * reasonFlagsフィールド<br>
     * インデックス     意味<br>
     *     0             unused<br>
     *     1             keyCompromise<br>
     *     2             cACompromise<br>
     *     3             affiliationChanged<br>
     *     4             superseded<br>
     *     5             cessationOfOperation<br>
     *     6             certificateHold<br>
     *     7             privilegeWithdrawn<br>
     *     8             aACompromise<br>
     */
    private boolean[] fReasonFlags = null;

    /**
     * "ReasonFlags"
     */
    private static final String EXTEN_NAME = "ReasonFlags";
    
    /**
     * Unused用文字列
     */
    private static final String NAME_UNUSED = "unused";
    
    /**
     * KeyCompromise用文字列
     */
    private static final String NAME_KEY_COMPROMISE = "keyCompromise";
    
    /**
     * CACompromise用文字列
     */
    private static final String NAME_CA_COMPROMISE = "cACompromise";
    
    /**
     * AffiliationChanged用文字列
     */
    private static final String NAME_AFFILIATION_CHANGED = "affiliationChanged";
    
    /**
     * Superseded用文字列
     */
    private static final String NAME_SUPERSEDED = "superseded";
    
    /**
     * CessationOfOperation用文字列
     */
    private static final String NAME_CESSATION_OF_OPERATION = "cessationOfOperation";
    
    /**
     * CertificateHold用文字列
     */
    private static final String NAME_CERTIFICATE_HOLD = "certificateHold";
    
    /**
     * PrivilegeWithdrawn用文字列
     */
    private static final String NAME_PRIVILEGE_WITHDRAWN = "privilegeWithdrawn";
    
    /**
     * AACompromise用文字列
     */
    private static final String NAME_A_ACOMPROMISE = "aACompromise";

    /**
     * ReasonFlagsの定義数<br>
     */
    private static final int REASONFLAGS_NUM = 9;
    
	/**
	 * リール拡張対応フラグ
	 */
	private boolean fRulesOfExtensibility = false;

    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1BitStringをinAsn1Decを用いてデコードし、
     * X509ReasonFlagsクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occurred while parsing
     */
    public X509ReasonFlags(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // Parsing by the parent must complete before decodeInitialize, which reads the decoded
        // bits through getBooleanArray.
        super(inObj, inAsn1Dec);
        decodeInitialize();
    }
    
    /**
     * コンストラクタ<br>
     * 
     * inTLVで示されるtlvシークエンスをinAsn1Decを用いてデコードし、
     * X509ReasonFlagsクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509ReasonFlags(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        decodeInitialize();
    }
    
    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1BitStringをinAsn1Decを用いてデコードし、
     * X509ReasonFlagsクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occurred while parsing
     */
    public X509ReasonFlags(
    		ASN1Object inObj, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
        
        // Set before decodeInitialize; swapping these two lines would make long bit strings throw
        // even when extensibility was requested.
        fRulesOfExtensibility = inRulesOfExtensibility;
        decodeInitialize();
    }
    
    /**
     * コンストラクタ<br>
     * 
     * inTLVで示されるtlvシークエンスをinAsn1Decを用いてデコードし、
     * X509ReasonFlagsクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509ReasonFlags(
    		byte[] inTLV, 
    		ASN1Decoder inAsn1Dec, 
    		boolean inRulesOfExtensibility) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        
        fRulesOfExtensibility = inRulesOfExtensibility;
        decodeInitialize();
    }
    
    /**
     * ReasonFlagsを返す.<br>
     * 
     * @return ReasonFlagsの値
     */
    public boolean[] getReasonFlags() {
        // Returns the internal array itself, so a caller's writes change what getReasonFlagsName
        // later reports.
        return fReasonFlags;
    }
    
    /**
     * CRLの失効の原因の一覧を含む文字列を返す
     * @return CRLの失効の原因の一覧
     */
    public Vector getReasonFlagsName(){
    	
    	// After decoding, the array always has at least REASONFLAGS_NUM entries, so indexes 0 to 8
    	// below are in range. The returned Vector is empty, not null, when no flag is set.
    	if (fReasonFlags.length == 0) {
    		return null;
    	} 
    	
    	// 戻り値はStringのベクターとする
        Vector vec = new Vector(0);
    	
    	//unused ( 0 )
        if (fReasonFlags[0]) {
            // Names are added in index order; for example, flags true at 1 and 6 give a Vector
            // holding "keyCompromise" then "certificateHold". Entries past index 8, kept only
            // under extensibility, are never named.
            vec.addElement(NAME_UNUSED);
        }
    	//keyCompromise ( 1 )
    	if (fReasonFlags[1]) {
    		vec.addElement(NAME_KEY_COMPROMISE);
        }
    	//cACompromise ( 2 )
    	if (fReasonFlags[2]) {
    		vec.addElement(NAME_CA_COMPROMISE);
        }
    	//affiliationChanged ( 3 )
    	if (fReasonFlags[3]) {
    		vec.addElement(NAME_AFFILIATION_CHANGED);
        }
    	//superseded ( 4 )
    	if (fReasonFlags[4]) {
    		vec.addElement(NAME_SUPERSEDED);
        }
    	//cessationOfOperation ( 5 )
    	if (fReasonFlags[5]) {
    		vec.addElement(NAME_CESSATION_OF_OPERATION);
        }
    	//certificateHold ( 6 )
    	if (fReasonFlags[6]) {
    		vec.addElement(NAME_CERTIFICATE_HOLD);
        }
    	//privilegeWithdrawn ( 7 )
    	if (fReasonFlags[7]) {
    		vec.addElement(NAME_PRIVILEGE_WITHDRAWN);
    	}
    	//aACompromise ( 8 )
    	if (fReasonFlags[8]) {
    		vec.addElement(NAME_A_ACOMPROMISE);
        }
    	    	
    	return vec;

    }

    /**
     * デコード結果から各データを設定する.
     * 
     * @throws X509DecodingException デコードに失敗した
     */
    private void decodeInitialize() throws X509DecodingException {
    	
    	// ReasonFlagsは9ビット。足りないビットは0として扱う
    	boolean[] decodeBoolArray = this.getBooleanArray();
    	
    	// リール拡張超えるかどうか判断
    	if(decodeBoolArray.length > REASONFLAGS_NUM) {
    	    	
	   		// Without extensibility, any entry past the ninth makes decoding fail, whatever its
	   		// value.
	   		if ( ! fRulesOfExtensibility )
	   			throw new X509DecodingException("X509Keyusage:Unknown bit include");
	   		
	   		// リール拡張扱いの場合 すべてセット
	   		fReasonFlags = decodeBoolArray;
    	}
    	else {
	    	// Shorter bit strings are padded with false to exactly REASONFLAGS_NUM entries. For
	    	// example, a decoded array of length 2 holding false, true becomes nine entries with
	    	// only index 1 true.
	    	fReasonFlags = new boolean[REASONFLAGS_NUM];
	    	for(int i = 0; i < REASONFLAGS_NUM; i++) {
	    		if(i < decodeBoolArray.length) {
	    			fReasonFlags[i] = decodeBoolArray[i];
	    		} else {
	    			fReasonFlags[i] = false;
	    		}
	    	}
    	}

    }

}
