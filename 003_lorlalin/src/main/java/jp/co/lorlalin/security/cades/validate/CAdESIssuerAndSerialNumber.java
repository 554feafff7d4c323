/*
 * Decodes an IssuerAndSerialNumber SEQUENCE from bytes into a toolkit X501Name and an
 * X509CertificateSerialNumber, and can encode the pair again. The only constructor either fills
 * both fields or throws, so encode and the getters work on decoded state. encode rebuilds a
 * two-element sequence in issuer-then-serial order. Every failure is logged through
 * CAdESLogManager before it is thrown, and toolkit decoding and encoding errors are wrapped in
 * CAdESValidateException.
 */
package jp.co.lorlalin.security.cades.validate;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509UnknownElementException;

/**
 * <strong>IssuerAndSerialNumberオブジェクトを表すクラス</strong>
 */
public class CAdESIssuerAndSerialNumber implements CAdESObject {

    /**
     * Exception texts: 001 and 002 are used by the constructor, 003 and 004 by encode.
     */
    private static final String EX_MSG_001 = "デコード対象データが不正です。";
    private static final String EX_MSG_002 = "デコードに失敗しました。";
    private static final String EX_MSG_003 = "エンコード対象データが未設定です。";
    private static final String EX_MSG_004 = "エンコードに失敗しました。";

    /**
     * Log texts written with the matching failure; 002 and 004 are each logged twice, first at
     * WARNING with the toolkit cause and then at SEVERE with the wrapping exception.
     */
    private static final String LOG_MSG_001 = "パラメータの不正を検出しました。";
    private static final String LOG_MSG_002 = "デコード処理でエラーを検出しました。";
    private static final String LOG_MSG_003 = "呼び出し順序の不正を検出しました。";
    private static final String LOG_MSG_004 = "エンコード処理でエラーを検出しました。";

    /**
     * Both stay null until the constructor has decoded both elements; encode refuses to run unless
     * both are set.
     */
    private X501Name m_oIssuer = null;
    private X509CertificateSerialNumber m_oSerialNumber = null;

    /**
     * <strong>コンストラクタ</strong><br>
     * DERエンコードされたIssuerAndSerialNumberのバイナリ値をオブジェクトに変換する
     * 
     * @param bBinary デコード対象データ
     * @throws CAdESValidateException 処理に失敗した場合
     * @throws CAdESParameterException 引数が不正の場合
     */
    public CAdESIssuerAndSerialNumber(byte[] bBinary)
            throws CAdESValidateException, CAdESParameterException {
        Logger oMng = CAdESLogManager.getLogger();
        // A null array is rejected as a parameter error before any decoding starts.
        if (CAdESUtil.isNull(bBinary)) {
            CAdESParameterException e = new CAdESParameterException(EX_MSG_001);
            oMng.log(Level.SEVERE, LOG_MSG_001, e);
            throw e;
        }
        // Holds whichever of the two toolkit exceptions occurred, so both kinds become one
        // CAdESValidateException below.
        Exception oCatchedEx = null;
        try {
            // Elements are read in order: the first becomes the issuer name and the second the
            // serial number; nothing after the second element is read here.
            ASN1Sequence oIssuerSerial = new ASN1Sequence(bBinary, new ASN1BERDecoder());
            X501Name oX500Issuer = new X501Name(oIssuerSerial.getNextElement(), new ASN1BERDecoder());
            X509CertificateSerialNumber oSerialNumber = new X509CertificateSerialNumber(oIssuerSerial.getNextElement(), new ASN1BERDecoder());
            // Fields are assigned only after both elements have decoded, so a failure leaves
            // neither set.
            m_oIssuer = oX500Issuer;
            m_oSerialNumber = oSerialNumber;
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (X509UnknownElementException e) {
            oCatchedEx = e;
        }
        if (oCatchedEx != null) {
            oMng.log(Level.WARNING, LOG_MSG_002, oCatchedEx);
            CAdESValidateException e = new CAdESValidateException(EX_MSG_002);
            // Keeps the toolkit exception as the cause, so callers can still reach the original
            // decoding error.
            e.initCause(oCatchedEx);
            oMng.log(Level.SEVERE, LOG_MSG_002, e);
            throw e;
        }
    }

    /**
     * <strong>IssuerAndSerialNumberオブジェクトをDERエンコードする</strong>
     * 
     * @return 発行者識別子及びシリアル番号を表すIssuerAndSerialNumberのデータ
     * @throws CAdESValidateException 処理に失敗した場合
     * @throws CAdESCallingSequenceException 呼び出し順序が不正の場合
     */
    @Override
    public final byte[] encode() throws CAdESValidateException,
            CAdESCallingSequenceException {
        Logger oMng = CAdESLogManager.getLogger();
        // Both fields must be present; otherwise the call is treated as out of order rather than
        // as bad data.
        if (!CAdESUtil.isNull(m_oIssuer) && !CAdESUtil.isNull(m_oSerialNumber)) {
            ASN1Sequence oIssuerSerial = new ASN1Sequence();
            // Issuer is added before serial number, matching the order in which the constructor
            // read them.
            oIssuerSerial.addElement(m_oIssuer);
            oIssuerSerial.addElement(m_oSerialNumber);
            try {
                return oIssuerSerial.encode(new ASN1BEREncoder());
            } catch (ASN1EncodingException e) {
                oMng.log(Level.WARNING, LOG_MSG_004, e);
                CAdESValidateException ee = new CAdESValidateException(EX_MSG_004);
                ee.initCause(e);
                oMng.log(Level.SEVERE, LOG_MSG_004, ee);
                throw ee;
            }
        } else {
            CAdESCallingSequenceException e = new CAdESCallingSequenceException(EX_MSG_003);
            oMng.log(Level.SEVERE, LOG_MSG_003, e);
            throw e;
        }
    }

    /**
     * <strong>発行者識別子を表す文字列を取得する</strong>
     * 
     * @return 発行者識別子（デコード時に設定されなかった場合はnull）
     */
    public final String getRFC2253Name() {
        // Returns the text from the X501Name's getName(), or null when no issuer is held.
        String sIssuer = null;
        if (!CAdESUtil.isNull(m_oIssuer)) {
            sIssuer = m_oIssuer.getName();
        }
        return sIssuer;
    }

    /**
     * <strong>シリアル番号を取得する</strong>
     * 
     * @return シリアル番号（デコード時に設定されなかった場合はnull）
     */
    public final BigInteger getSerialNumber() {
        BigInteger oSerialNumber = null;
        if (!CAdESUtil.isNull(m_oSerialNumber)) {
            // BigInteger reads the bytes as big-endian two's complement, so {0x00, 0x80} gives 128
            // and {0x80} gives -128; a new BigInteger is built on every call.
            oSerialNumber = new BigInteger(m_oSerialNumber.getBytes());
        }
        return oSerialNumber;
    }
}
