/*
 * Wraps an OBJECT IDENTIFIER taken from a CRL entry's hold instruction code and maps it to a
 * readable name. Every constructor hands its input to ASN1ObjectIdentifier for decoding, so a
 * malformed encoding raises ASN1DecodingException before any field here is touched.
 * getHoldInstructionCode returns the dotted OID text from the parent. getHoldInstructionCodeName
 * compares that text with three fixed OID strings. toString reuses the name lookup, so the name
 * and the printed form always agree.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
 * <P>
 * クラス名称: X509HoldInstructionCode<BR>
 * クラス説明: X509HoldInstructionCodeを表現するクラス<BR>
 * <BR>
 * CRLEntryExtensionsのHoldInstructionCodeを表現するクラス。<BR>
 */
public class X509HoldInstructionCode extends ASN1ObjectIdentifier{
    /**
     * Extension名
     */
    private static final String EXTEN_NAME = "holdInstructionCode";
    // Hold Instruction Code定数
    // id-holdinstruction      OBJECT IDENTIFIER ::=
    //                                       { iso(1) member-body(2) us(840) x9-57(10040) 2 }
    // id-holdinstruction-none OBJECT IDENTIFIER ::=
    //                                       { id-holdinstruction 1 }
    // id-holdinstruction-callissuer OBJECT IDENTIFIER ::=
    //                                       { id-holdinstruction 2 }
    // id-holdinstruction-reject OBJECT IDENTIFIER ::=
    //                                       { id-holdinstruction 3 }
    /**
     * id-holdinstruction-noneのOID文字列表現
     * <BR>2.2.840.10040.2.1
     */
    private static final String OID_ID_HOLDINSTRUCTION_NONE = "2.2.840.10040.2.1";
    /**
     * id-holdinstruction-callissuer(callerIssuer)のOID文字列表現
     * <BR>2.2.840.10040.2.2
     */
    private static final String OID_ID_HOLDINSTRUCTION_CALLISSUER = "2.2.840.10040.2.2";
    /**
     * id-holdinstruction-reject(reject)のOID文字列表現
     * <BR>2.2.840.10040.2.3
     */
    private static final String OID_ID_HOLDINSTRUCTION_REJECT = "2.2.840.10040.2.3";
    /**
     * OID_ID_HOLDINSTRUCTION_NONEの意味
     */
    private static final String NAME_ID_HOLDINSTRUCTION_NONE = "id-holdinstruction-none";
    /**
     * OID_ID_HOLDINSTRUCTION_CALLISSUERの意味
     */
    private static final String NAME_ID_HOLDINSTRUCTION_CALLISSUER = "id-holdinstruction-callissuer";
    /**
     * OID_ID_HOLDINSTRUCTION_REJECTの意味
     */
    private static final String NAME_ID_HOLDINSTRUCTION_REJECT = "id-holdinstruction-reject";
    /**
     * IDの拡張性のルールを適用するか否か<BR>
     * 拡張性のルール：
     * <UL>
     *  <LI>構造型（ｵﾌﾞｼﾞｪｸﾄ、ｼｰｹﾝｽｵﾌﾞ、ｾｯﾄｵﾌﾞ）はその最後置に</LI>
     *  <LI>拡張マークがあることが判ってる時</LI>
     * </UL>
     */
    private boolean fRulesOfExtensibility = false;

    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inObj パースされたASNオブジェクト
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509HoldInstructionCode(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        // Decoding happens entirely in the parent, and on this path fRulesOfExtensibility keeps
        // its initial false.
        super(inObj, inAsn1Dec);
    }
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509HoldInstructionCode(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
    }
    // 拡張があるとき
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inObj パースされたASNオブジェクト
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @param inRulesOfExtensibility IDの拡張性のルールを適用するか否か
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509HoldInstructionCode(ASN1Object inObj, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inObj, inAsn1Dec);
        // The flag is assigned only after the parent has finished decoding, and the parent
        // constructor never receives it.
        fRulesOfExtensibility = inRulesOfExtensibility;
    }
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @param inRulesOfExtensibility IDの拡張性のルールを適用するか否か
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509HoldInstructionCode(byte[] inTLV, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
        // As with the parsed-object variant, the flag is stored after a successful decode of the
        // TLV bytes.
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    /**
     * Hold Instruction Codeを取得する<BR>
     *
     * @return Hold Instruction CodeのOID文字列表現
     */
    public String getHoldInstructionCode(){
        // The comparisons in getHoldInstructionCodeName only succeed if this text uses the same
        // dotted form as the OID_ constants, such as 2.2.840.10040.2.2.
        return getOIDString();
    }

    /**
     * Hold Instruction Codeの意味を取得する<BR>
     *
     * @return Hold Instruction Codeの意味
     */
    public String getHoldInstructionCodeName(){
        // The lookup is an exact string comparison. An OID equal to OID_ID_HOLDINSTRUCTION_REJECT
        // yields id-holdinstruction-reject, and any OID outside the three constants falls through
        // to null.
        String strHoldInstructionCode = getHoldInstructionCode();
        if(strHoldInstructionCode.equals(OID_ID_HOLDINSTRUCTION_NONE) == true){
            return NAME_ID_HOLDINSTRUCTION_NONE;
        }
        else if(strHoldInstructionCode.equals(OID_ID_HOLDINSTRUCTION_CALLISSUER) == true){
            return NAME_ID_HOLDINSTRUCTION_CALLISSUER;
        }
        else if(strHoldInstructionCode.equals(OID_ID_HOLDINSTRUCTION_REJECT) == true){
            return NAME_ID_HOLDINSTRUCTION_REJECT;
        }
        // An unrecognised OID gives null rather than an exception, so callers, toString included,
        // must be ready for a null name.
        return null;
    }

    /**
     *文字列で取得する<BR>
     *
     *@return 文字列表現。
     */
    @Override
    public String toString() {
        // Prints the symbolic name, not the dotted OID, so an unrecognised hold instruction code
        // makes this return null.
        return getHoldInstructionCodeName();
    }
}
