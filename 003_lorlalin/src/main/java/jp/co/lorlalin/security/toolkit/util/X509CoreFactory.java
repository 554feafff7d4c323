/*
 * Reads X.509 extension data from any X509Extension holder, such as a certificate, CRL or CRL
 * entry, given an extension OID string. One method strips the outer DER OCTET STRING that the
 * platform wraps around each extension value. The other two look the OID up in the holder's set of
 * critical extension OIDs. The methods are static and independent, keep no state, and all throw
 * NullPointerException for a null holder or OID.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.cert.X509Extension;
import java.util.HashSet;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * X509関連のユーティリティクラスです
 * 
 * (1) 証明書拡張領域のエンコード済み値を取得します。
 * (2) 拡張領域の規程の有無を確認します。
 * (3) 拡張領域のクリティカルの有無を確認します。
 */
public class X509CoreFactory {    
    /**
     * 以下の(1)から(2)のステップを用いて拡張フィールドの値を取得します。
     * 
     * (1) 拡張フィールドのエンコード済み値(OCTETSTRING)を内包するエンコード済みDER値(OCTETSTRING)を取得します。
     * (2) 上記のOCTETSTRINGを内包するOCTETSTRINGを取得し、内容物を返却値とします。
     * 
     * @param inExtension X509Extensionのサブクラス(X509Certificate, X509CRL, X509CRLEntry)のインスタンス
     * @param inOid 規格を識別するOID
     * @return 拡張フィールドのエンコード済み値
     */
    static public byte[] getExtensionValue(final X509Extension inExtension, final String inOid) throws ASN1DecodingException {
        if(null == inExtension) throw new NullPointerException("Null X509Extension(param:inExtension)");
        if(null == inOid) throw new NullPointerException("Null String(param:inOid)");
        
        byte[] value = inExtension.getExtensionValue(inOid);
        // The platform returns null when the holder has no extension with this OID, and that null
        // is passed straight back rather than treated as an error.
        if(null == value) return null;
        
        ASN1DERDecoder decoder = new ASN1DERDecoder();
        // The platform's bytes are the DER encoding of an OCTET STRING wrapper. It is parsed here
        // so that getBytes yields the extension's own encoded value, and a decoding failure leaves
        // as ASN1DecodingException.
        ASN1OctetString octet = new ASN1OctetString(value, decoder);
        return octet.getBytes();
    }

    /**
     * 拡張フィールドの規格の可否を確認します。
     * 
     * (1) 指定された規程がX509Extensionのインスタンスに含まれていないかを確認します。
     * (2) 規格が含まれていない場合、拡張規程の可否を判断する指標を提供します。Trueを返却します。(false=可、true=否)
     * 
     * @param inExtension X509Extensionのサブクラス(X509Certificate, X509CRL, X509CRLEntry)のインスタンス
     * @param inOid 規格を識別するOID
     * @return 否:true 可:false
     */
    static public boolean isRulesOfExtensibility(final X509Extension inExtension, final String inOid) {
        if(null == inExtension) throw new NullPointerException("Null X509Extension(param:inExtension)");
        if(null == inOid) throw new NullPointerException("Null String(param:inOid)");
    
        HashSet hsCritical = (HashSet)inExtension.getCriticalExtensionOIDs();
        // A null critical set yields false. Otherwise the result is true exactly when the OID is
        // not critical, so an OID missing from the holder altogether also returns true.
        if(null == hsCritical) return false;
        boolean isCritical = hsCritical.contains(inOid);
        //クリティカル拡張の場合、規程の可否を判断しない
        if(isCritical) return false;
        //非クリティカル拡張の場合、規程の可否を判断する
        return true;
    }

    /**
     * 指定された規程がクリティカルな値か否を取得します。
     * 
     * (1) 拡張規格のOIDを含むOIDセットをインスタンスから取得します。
     * (2) 指定されたOIDがセットに含まれているか否かを返却します。
     * 
     * @param inExtension X509Extensionのサブクラス(X509Certificate, X509CRL, X509CRLEntry)のインスタンス
     * @param inOid 規格を識別するOID
     * @return false:non-critical true:critical
     */
    static public boolean isCritical(final X509Extension inExtension, final String inOid) {
        if(null == inExtension) throw new NullPointerException("Null X509Extension(param:inExtension)");
        if(null == inOid) throw new NullPointerException("Null String(param:inOid)");
    
        // OIDセットを取得します。
        HashSet hsCritical = (HashSet)inExtension.getCriticalExtensionOIDs();
        // A null and an empty critical set both give false, so non-critical and missing extensions
        // are reported alike.
        if(null == hsCritical) return false;
        if(hsCritical.isEmpty()) return false;
        
        return hsCritical.contains(inOid);
    }
}
