/*
 * Decodes the issuing distribution point extension of a CRL. It is a SEQUENCE of up to six
 * optional fields tagged [0] to [5], each present at most once and in tag order. A constructor
 * first parses the input as a plain ASN1Sequence, then decodeInitialize walks its elements. Each
 * recognised field is decoded into a typed member and appended again, re-tagged, as an element of
 * this object. Every successful path ends in setDefault, which rejects DER input that encodes a
 * default value and then fills absent booleans with false, so the boolean getters can always
 * dereference their fields.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.NoSuchElementException;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Boolean;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <P>
 * クラス名称: X509IssuingDistributionPoint<BR>
 * クラス説明: X509IssuingDistributionPointを表現するクラス<BR>
 * <BR>
 * CRLExtensionsのIssuingDistributionPointを表現する。<BR>
 */
public class X509IssuingDistributionPoint extends ASN1Sequence{
    /**
     * Extension名
     */
    private static final String EXTEN_NAME = "issuingDistributionPoint";

    /**
     * DistributionPoint
     */
    private X509DistributionPointName fDistributionPoint = null;
    /**
     * onlyContainsUserCerts　初期値はfalse
     */
    private ASN1Boolean fOnlyContainsUserCerts = null;
    /**
     * onlyContainsCACerts 初期値はfalse
     */
    private ASN1Boolean fOnlyContainsCACerts = null;
    /**
     * onlySomeReasons
     */
    private X509ReasonFlags fOnlySomeReasons = null;
    /**
     * indirectCRL 初期値はfalse
     */
    private ASN1Boolean fIndirectCRL = null;
    /**
     * onlyContainsAttributeCerts　初期値はfalse
     */
    private ASN1Boolean fOnlyContainsAttributeCerts = null;
    /**
     * DEFAULT値(onlyContainsUserCerts)　false
     */
    private static final boolean DEFAULT_ONLY_CONTAINS_USER_CERTS = false;
    /**
     * DEFAULT値(onlyContainsCACerts)　false
     */
    private static final boolean DEFAULT_ONLY_CONTAINS_CA_CERTS   = false;
    /**
     * DEFAULT値(indirectCRL)　false
     */
    private static final boolean DEFAULT_INDIRECT_CRL = false;
    /**
     * DEFAULT値(onlyContainsAttributeCerts)　false
     */
    private static final boolean DEFAULT_ONLY_CONTAINS_ATTRIBUTE_CERTS = false;

    //エラー文言
    /**
     * エレメント数異常発生時
     */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";
    /**
     * 余分なデータがある
     */
    private static final String ERRMSG_DATA ="Unnecessary data is attached";
    /**
     * DER符号化でDEFAULT値が設定された場合のエラー文言
     */
    private static final String ERRMSG_DEFAULT_SET_DERDECODING = "DEFAULT value must not be set in DER decoding";

    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inObj パースされたASNオブジェクト
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509IssuingDistributionPoint(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        // The input is parsed into a separate sequence that serves only as a source of elements.
        // This object starts empty and receives the re-tagged fields from decodeInitialize.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509IssuingDistributionPoint(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * DistributionPointを返す<BR>
     *
     * @return DistributionPoint
     */
    public X509DistributionPointName getDistributionPointName(){
        // Returns null when [0] was absent; toString checks for that before printing the name.
        return fDistributionPoint;
    }

    /**
     * onlyContainsUserCerts　初期値はfalse<BR>
     *
     * @return onlyContainsUserCerts
     */
    public boolean getOnlyContainsUserCerts(){
        // The field is never null once construction has returned, because every path through
        // decodeInitialize that does not throw calls setDefault. It is false when [1] was absent.
        return fOnlyContainsUserCerts.getBoolean();
    }

    /**
     * onlyContainsCACerts　初期値はfalse<BR>
     *
     * @return onlyContainsCACerts
     */
    public boolean getOnlyContainsCACerts(){
        return fOnlyContainsCACerts.getBoolean();
    }

    /**
     * onlySomeReasonsを返す<BR>
     *
     * @return onlySomeReasons
     */
    public X509ReasonFlags getOnlySomeReasons(){
        // Returns null when [3] was absent, because, unlike the boolean fields, onlySomeReasons
        // gets no default.
        return fOnlySomeReasons;
    }

    /**
     * indirectCRL 初期値はfalse<BR>
     *
     * @return indirectCRL
     */
    public boolean getIndirectCRL(){
        return fIndirectCRL.getBoolean();
    }

    /**
     * onlyContainsAttributeCerts 初期値はfalse<BR>
     *
     * @return onlyContainsAttributeCerts
     */
    public boolean getOnlyContainsAttributeCerts(){
        return fOnlyContainsAttributeCerts.getBoolean();
    }

    /**
     *文字列で取得する<BR>
     *
     *@return 文字列表現。
     */
    @Override
    public String toString() {
        StringBuffer oBuf = new StringBuffer();

        //DistributionPoint
        X509DistributionPointName name = getDistributionPointName();
        if(name != null){
            // A flag of 0 selects the fullName choice, and any other value is handled as
            // nameRelativeToCRLIssuer.
            int flg = name.checkChoiceName();
            oBuf.append("distributionPoint");
            oBuf.append(": ");
            if(flg == 0){
                X509GeneralNames gName = name.getFullName();
                StringBuffer oTempBuf = new StringBuffer();
                // Each GeneralName's text is joined by the line separator, with none after the
                // last. Three names give name1, separator, name2, separator, name3.
                for(int i=0;i < gName.size();i++){
                    X509GeneralName gn = gName.getGeneralName(i);
                    oTempBuf.append(gn.getString());
                    if(i != (gName.size() -1)){
                        oTempBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
                    }
                }
                oBuf.append(oTempBuf);
            }
            else{
                X501RelativeDistinguishedName rName = name.getNameRelativeToCRLIssuer();
                oBuf.append(rName.toString());
            }
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        }
        //onlyContainsUserCerts　初期値はfalse
        oBuf.append("onlyContainsUserCerts");
        oBuf.append(": ");
        // The four boolean fields are always printed; a field missing from the encoding shows its
        // default, false.
        oBuf.append(String.valueOf(getOnlyContainsUserCerts()));
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        //onlyContainsCACerts 初期値はfalse
        oBuf.append("onlyContainsCACerts");
        oBuf.append(": ");
        oBuf.append(String.valueOf(getOnlyContainsCACerts()));
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        //onlySomeReasons...OPTIONAL
        X509ReasonFlags reason = getOnlySomeReasons();
        if(reason != null){
            oBuf.append("onlySomeReasons");
            oBuf.append(": ");
            // Reason names are joined with a comma and a space, so two flags give A, B. An empty
            // vector prints only the label.
            Vector vecReason = reason.getReasonFlagsName();
            int nSize = vecReason.size();
            for(int h = 0;h < nSize;h++){
                oBuf.append((String) vecReason.elementAt(h));
                if(h != (nSize - 1)){
                    oBuf.append(", ");
                }
            }
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        }
        //indirectCRL 初期値はfalse
        oBuf.append("indirectCRL");
        oBuf.append(": ");
        oBuf.append(String.valueOf(getIndirectCRL()));
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        //onlyContainsAttributeCerts　初期値はfalse
        oBuf.append("onlyContainsAttributeCerts");
        oBuf.append(": ");
        oBuf.append(String.valueOf(getOnlyContainsAttributeCerts()));
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

        return oBuf.toString();
    }

    /**
     * 初期化(Decode）する<BR>
     *
     * @param inSeq ASN1Sequenceオブジェクト
     * @param inAsn1Dec ASN1Decoder
     * @exception ASN1DecodingException 不正なデータ
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{
        //処理済のObject
        ASN1Object obj = null;
        ASN1Implicit imp = null;
        ASN1Explicit exp = null;
        // More than six elements cannot fit the six tagged fields, so the count is rejected before
        // anything is decoded.
        if(inSeq.size() > 6){
            throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }
        // An empty sequence means every field is absent, and setDefault sets all four booleans to
        // false.
        if(inSeq.size() == 0){
            setDefault(inAsn1Dec);
            return;
        }
        //distributionPoint[0] DistributionPointName OPTIONAL
        obj = inSeq.getNextElement();
        // Context tag [0] holds the distribution point name. If the element does not match, obj is
        // kept and offered to the [1] check below.
        if(obj.equalTag(0x00,(byte)0x80) == true){
            exp = new ASN1Explicit(obj, inAsn1Dec);
            try{
                fDistributionPoint = new X509DistributionPointName(exp, inAsn1Dec);
            }
            catch(X509UnknownElementException ex){
                // An unknown choice inside the name is reported as an X509DecodingException
                // carrying the original message.
                throw new X509DecodingException(ex.getMessage());
            }
            // [0]のEXPLICITタグを付けて要素として保持する
            exp = new ASN1Explicit(fDistributionPoint,0x00);
            addElement(exp);
            // Clearing obj marks the element as consumed, which tells the next step to fetch a
            // fresh one.
            obj = null;
        }
        //onlyContainsUserCerts　初期値はfalse　[1]
        if(obj == null){
            // Each remaining field follows the same pattern: fetch only if the previous element
            // was consumed. Running out of elements ends decoding with defaults applied.
            try{
                obj = inSeq.getNextElement();
            }
            catch(NoSuchElementException ex){
                setDefault(inAsn1Dec);
                return;
            }
        }
        if(obj.equalTag(0x01,(byte)0x80) == true){
            // [1] is IMPLICIT, so the tagged object is decoded directly as a BOOLEAN, then
            // re-tagged as [1] before being appended.
            imp = new ASN1Implicit(obj, inAsn1Dec);
            fOnlyContainsUserCerts = new ASN1Boolean(imp, inAsn1Dec);
            imp = new ASN1Implicit(fOnlyContainsUserCerts, 0x01);
            addElement(imp);
            obj = null;
        }
        //onlyContainsCACerts　初期値はfalse　[2]
        if(obj == null){
            try{
                obj = inSeq.getNextElement();
            }
            catch(NoSuchElementException ex){
                setDefault(inAsn1Dec);
                return;
            }
        }
        if(obj.equalTag(0x02,(byte)0x80) == true){
            imp = new ASN1Implicit(obj, inAsn1Dec);
            fOnlyContainsCACerts = new ASN1Boolean(imp, inAsn1Dec);
            imp = new ASN1Implicit(fOnlyContainsCACerts, 0x02);
            addElement(imp);
            obj = null;
        }
        //[3]OnlySomeReasons OPTIONAL
        if(obj == null){
            try{
                obj = inSeq.getNextElement();
            }
            catch(NoSuchElementException ex){
                setDefault(inAsn1Dec);
                return;
            }
        }
        if(obj.equalTag(0x03,(byte)0x80) == true){
            // OnlySomeReasons is decoded as X509ReasonFlags. Unlike the booleans, it has no
            // default and stays null when absent.
            imp = new ASN1Implicit(obj, inAsn1Dec);
            fOnlySomeReasons = new X509ReasonFlags(imp, inAsn1Dec);
            imp = new ASN1Implicit(fOnlySomeReasons, 0x03);
            addElement(imp);
            obj = null;
        }
        //indirectCRL 初期値はfalse　[4]
        if(obj == null){
            try{
                obj = inSeq.getNextElement();
            }
            catch(NoSuchElementException ex){
                setDefault(inAsn1Dec);
                return;
            }
        }
        // Example: take a sequence holding only [1] TRUE and [4] TRUE. [1] matches at its own
        // check. [4] passes the [2] and [3] checks unmatched and matches here. The next fetch
        // finds nothing, and setDefault sets onlyContainsCACerts and onlyContainsAttributeCerts to
        // false.
        if(obj.equalTag(0x04,(byte)0x80) == true){
            imp = new ASN1Implicit(obj, inAsn1Dec);
            fIndirectCRL = new ASN1Boolean(imp, inAsn1Dec);
            imp = new ASN1Implicit(fIndirectCRL, 0x04);
            addElement(imp);
            obj = null;
        }
        //onlyContainsAttributeCerts　初期値はfalse　[5]
        if(obj == null){
            try{
                obj = inSeq.getNextElement();
            }
            catch(NoSuchElementException ex){
                setDefault(inAsn1Dec);
                return;
            }
        }
        if(obj.equalTag(0x05,(byte)0x80) == true){
            imp = new ASN1Implicit(obj, inAsn1Dec);
            fOnlyContainsAttributeCerts = new ASN1Boolean(imp, inAsn1Dec);
            imp = new ASN1Implicit(fOnlyContainsAttributeCerts, 0x05);
            addElement(imp);
            // [5] is the last field, so any element left after it is extra data and is rejected.
            if(inSeq.hasMoreElements()){
                throw new X509DecodingException(this, ERRMSG_DATA);
            }
            setDefault(inAsn1Dec);
            return;
        }
        // An element that matched no tag, or came out of order, arrives here still unconsumed. For
        // example, [2] followed by [1] decodes [2], then [1] fails the [3], [4] and [5] checks and
        // the sequence is rejected.
        if(obj != null){
            throw new X509DecodingException(this, ERRMSG_DATA);
        }
        setDefault(inAsn1Dec);
        return;
    }

    /**
     * Default値を設定する<BR>
     *
     * @param inAsn1Dec ASN1Decoder
     * @exception X509DecodingException DER符号化でDEFAULT値が設定されている
     */
    private void setDefault(ASN1Decoder inAsn1Dec) throws X509DecodingException{
        //default値(onlyContainsUserCerts)
        if(!checkValue(inAsn1Dec)){
            // checkValue must run before the defaults are filled in, while it still sees only the
            // fields that were actually encoded. After defaulting, any absent boolean would hold
            // false and most DER input would be rejected.
            throw new X509DecodingException(this, ERRMSG_DEFAULT_SET_DERDECODING);
        }
        // Missing booleans become false; fields that were decoded keep their values.
        if(fOnlyContainsUserCerts == null){
            fOnlyContainsUserCerts = new ASN1Boolean(DEFAULT_ONLY_CONTAINS_USER_CERTS);
        }
        //default値(onlyContainsCACerts)
        if(fOnlyContainsCACerts == null){
            fOnlyContainsCACerts = new ASN1Boolean(DEFAULT_ONLY_CONTAINS_CA_CERTS);
        }
        //default値(indirectCRL) = false
        if(fIndirectCRL == null){
            fIndirectCRL = new ASN1Boolean(DEFAULT_INDIRECT_CRL);
        }
        //default値(onlyContainsAttributeCerts) = false
        if(fOnlyContainsAttributeCerts == null){
            fOnlyContainsAttributeCerts = new ASN1Boolean(DEFAULT_ONLY_CONTAINS_ATTRIBUTE_CERTS);
        }
    }

    /**
     * 各要素にX.690規定の DEFAULT値が設定されていないかを調べる<BR>
     *
     * @param inDecoder ASN1Decoder
     * @return true:DEFAULT値ではない、false:DEFAULT値が設定されている
     */
    private boolean checkValue(ASN1Decoder inDecoder){
        //DER符号化のみ、以下のプロセスをする
        if(inDecoder instanceof ASN1DERDecoder){
            //default値(onlyContainsUserCerts)
            if(fOnlyContainsUserCerts != null){
                // Because every default is false, any present boolean encoded as FALSE makes this
                // return false under DER.
                if(fOnlyContainsUserCerts.getBoolean() == DEFAULT_ONLY_CONTAINS_USER_CERTS){
                    return false;
                }
            }
            //default値(onlyContainsCACerts)
            if(fOnlyContainsCACerts != null){
                if(fOnlyContainsCACerts.getBoolean() == DEFAULT_ONLY_CONTAINS_CA_CERTS){
                    return false;
                }
            }
            //default値(indirectCRL)
            if(fIndirectCRL != null){
                if(fIndirectCRL.getBoolean() == DEFAULT_INDIRECT_CRL){
                    return false;
                }
            }
            //default値(onlyContainsAttributeCerts)
            if(fOnlyContainsAttributeCerts != null){
                if(fOnlyContainsAttributeCerts.getBoolean() == DEFAULT_ONLY_CONTAINS_ATTRIBUTE_CERTS){
                    return false;
                }
            }
        }
        // Reached for non-DER decoders and for DER input whose present booleans are all TRUE.
        return true;
    }
}
