/*
 * Holds an IssuerSerial as a CAdESGeneralNames issuer and a CAdESInteger serial number, built
 * either by decoding an encoded two-element SEQUENCE or from two existing objects. Both fields are
 * written only through the private setters and are non-null whenever construction succeeds.
 * Decoding re-encodes each sequence element and hands the bytes to the CAdES wrapper types. encode
 * works the other way, decoding each wrapper's own encoding into toolkit X509GeneralNames and
 * X509CertificateSerialNumber objects before putting them in a new sequence. Toolkit ASN.1 errors
 * are logged and wrapped in CAdESValidateException, with the original kept as the cause.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.type.CAdESGeneralNames;
import jp.co.lorlalin.security.cades.validate.type.CAdESInteger;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;

/**
 * <strong>IssuerSerialの動作を実装するクラス</strong>
 */
public class CAdESIssuerSerial implements CAdESObject {
    private static final String ERRMSG_01 = "IssuerSerialのdecodeに失敗しました";
    private static final String ERRMSG_02 = "IssuerSerialのencodeに失敗しました";
    private static final String ERRMSG_03 = "パラメータが不正です";
    private static final String ERRMSG_04 = "IssuerSerialの要素数が不正です";
    /**
     * Exact element count required when decoding: issuer and serial number, no more and no fewer.
     */
    private static final int SIZE_SEQ = 2;
    
    /**
     * Set once by a constructor through setIssuerPrv and never replaced afterwards, since the
     * setters are private and called only from constructors.
     */
    private CAdESGeneralNames   m_oIssuer = null;
    
    private CAdESInteger        m_oSerialNumber = null;
    
    /**
     * <strong>DERエンコードされたIssuerSerialをデコードするコンストラクタ</strong>
     * 
     * @param bEncoded エンコードされたIssuerSerialオブジェクト
     * @throws CAdESValidateException 処理に失敗した場合
     * @throws CAdESParameterException 引数が不正の場合
     */
    public CAdESIssuerSerial(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // Null input is a parameter error and is logged and thrown before any decoding.
        if (CAdESUtil.isNull(bEncoded)) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }
        Exception oCatchedEx = null;
        
        try {
            ASN1BERDecoder oBDec = new ASN1BERDecoder();
            ASN1BEREncoder oBEnc = new ASN1BEREncoder();
            // Parsed with the BER decoder; the encoder created alongside is used only to turn each
            // element back into bytes.
            ASN1Sequence oIS = new ASN1Sequence(bEncoded, oBDec);
            // A count of 1 or 3 fails here with CAdESValidateException, which the handlers below
            // do not catch, so it is not wrapped a second time.
            if (oIS.size() != SIZE_SEQ) {
                CAdESValidateException e = new CAdESValidateException(ERRMSG_04);
                CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
                throw e;
            }
            // getNextElement is called in order, so the first element becomes the issuer and the
            // second the serial number; each is re-encoded so that the wrapper constructors can
            // decode it themselves.
            setIssuerPrv(new CAdESGeneralNames(oIS.getNextElement().encode(oBEnc)));
            setSerialNumberPrv(new CAdESInteger(oIS.getNextElement().encode(oBEnc)));
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }
        // Either toolkit exception ends up here: it is logged at WARNING as it is, then wrapped,
        // logged at SEVERE and thrown.
        if (oCatchedEx != null) {
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, oCatchedEx);
            CAdESValidateException e2 = new CAdESValidateException(ERRMSG_01);
            e2.initCause(oCatchedEx);
            
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e2);
            throw e2;
        }
    }
    
    /**
     * <strong>インスタンスを生成する</strong> <br>
     * 各メンバにnull以外の値がセットされる。引数がnullの場合は例外とする。
     * 
     * @param oIssuer  発行者名
     * @param oSerialNumber シリアル番号
     * @throws CAdESParameterException パラメータが不正な場合
     */
    public CAdESIssuerSerial(CAdESGeneralNames oIssuer, CAdESInteger oSerialNumber)
        throws CAdESParameterException {
        
        // Both arguments must be non-null; this constructor stores the objects as given and does
        // not check their content.
        if (CAdESUtil.isNull(oIssuer) || CAdESUtil.isNull(oSerialNumber)) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
            throw e;
        }
        
        setIssuerPrv(oIssuer);
        setSerialNumberPrv(oSerialNumber);
        
    }
    
    /**
     * <strong>IssuerSerialオブジェクトをDERエンコードする</strong>
     * 
     * @return IssuerSerialのエンコードされたデータ
     * @throws CAdESValidateException 処理に失敗した場合
     * @throws CAdESCallingSequenceException 呼び出し順序が不正の場合
     */
    public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
        byte[] bEncoded = null;
        Exception oCatchedEx = null;
        try {
            ASN1BERDecoder oBDec = new ASN1BERDecoder();            
            ASN1Sequence issuerSerial = new ASN1Sequence();
            
            // Each member is encoded with its own encode method and decoded back into a toolkit
            // type, so the sequence is built from toolkit objects; issuer goes first, serial
            // number second.
            issuerSerial.addElement(new X509GeneralNames(this.getIssuerPrv().encode(), oBDec));
            issuerSerial.addElement(new X509CertificateSerialNumber(this.getSerialNumberPrv().encode(), oBDec));
            bEncoded = issuerSerial.encode(new ASN1BEREncoder());
        } catch (ASN1DecodingException e) {            
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }
        if (oCatchedEx != null) {
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, oCatchedEx);
            CAdESValidateException e = new CAdESValidateException(ERRMSG_02);
            e.initCause(oCatchedEx);
            
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, e);
            throw e;
        }
        // Only reached with a non-null array, because every failure path above throws instead.
        return bEncoded;
    }

    /**
     * <strong>発行者名を取得する</strong>
     * 
     * @return 発行者名
     */
    public final CAdESGeneralNames getIssuer() {
        // Returns the stored reference, not a copy.
        return this.getIssuerPrv();
    }

    /**
     * <strong>シリアル番号を取得する</strong>
     * 
     * @return シリアル番号
     */
    public final CAdESInteger getSerialNumber() {
        return this.getSerialNumberPrv();
    }

    /**
     * <strong>発行者名を取得する</strong>
     * 
     * @return 発行者名
     */
    private CAdESGeneralNames getIssuerPrv() {
        return this.m_oIssuer;
    }

    /**
     * <strong>シリアル番号を取得する</strong>
     * 
     * @return シリアル番号
     */
    private CAdESInteger getSerialNumberPrv() {
        return this.m_oSerialNumber;
    }

    /**
     * <strong>発行者名を設定する</strong>
     * 
     * @param oIssuer 発行者名
     */
    private void setIssuerPrv(CAdESGeneralNames oIssuer) {
        this.m_oIssuer = oIssuer;
    }

    /**
     * <strong>シリアル番号を設定する</strong>
     * 
     * @param oSerialNumber シリアル番号
     */
    private void setSerialNumberPrv(CAdESInteger oSerialNumber) {
        this.m_oSerialNumber = oSerialNumber;
    }
}
