/*
 * Decodes a signing-time value, which may be a UTCTime or a GeneralizedTime, and keeps both the
 * parsed time and which of the two forms it came in. The constructor reads the outer tag to pick
 * the parser, so an instance only exists for those two tags. encode writes the stored time object
 * back out, getCalendar exposes it as a UTC Calendar, and getType reports the form. Every failure
 * is logged through CAdESLogManager before it is thrown. Decoder errors are wrapped in
 * CAdESValidateException, with the original kept as the cause.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Time;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UTCTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * Signing time class.
 * <p>
 * This class makes ASN.1 signing time decoding possible.<br>
 * The time zone is assumed to be UTC.
 <pre>
  SigningTime ::= Time
  
  Time ::= CHOICE {
      utcTime UTCTime,
      generalTime GeneralizedTime }
      </pre>
 * 
 */
public class CAdESSigningTime implements CAdESObject {
    /** Signing time type: generalized time */
    public static final int TYPE_GENERALIZED_TIME = 1;
    /** Signing time type: UTC time */
    public static final int TYPE_UTC_TIME = 2;

    /** Error message */
    private static final String EX_MSG_001 = "デコード対象データが不正です。";
    private static final String EX_MSG_002 = "デコードに失敗しました。";
    private static final String EX_MSG_003 = "エンコードに失敗しました。";
    private static final String EX_MSG_004 = "未サポートのASN.1時刻データが指定されました。";

    /** Log message */
    private static final String LOG_MSG_001 = "デコード処理に失敗しました。";
    private static final String LOG_MSG_002 = "デコード処理でエラーを検出しました。";
    private static final String LOG_MSG_003 = "エンコード処理でエラーを検出しました。";
    private static final String LOG_MSG_004 = "エンコード処理に失敗しました。";

    /** ASN.1 tag number: generalized time */
    private static final int TAG_NUM_GENERALIZED_TIME = 24;
    /** ASN.1 tag number: UTC time */
    private static final int TAG_NUM_UTC_TIME = 23;
    /** Timezone is assumed to be Java's UTC (UTC) */
    private static final String TIME_ZONE_UTC = "UTC";

    /** Signing time type */
    private int m_nType = -1;
    /** ASN time class */
    private ASN1Time m_oAsnTime = null;

    /**
     * Constructor.<br>
     *  Initialize object with ASN.1 encoded data.
     *
     * @param  bBinary  ASN.1 encoded data
     *
     * @throws CAdESValidateException  If ASN.1 decoding failed or the time type is unsupported.
     * @throws CAdESParameterException  If the binary is null.
     */
    public CAdESSigningTime(byte[] bBinary) throws CAdESValidateException, CAdESParameterException {
        Logger oMng = CAdESLogManager.getLogger();
        // Input rejected by CAdESUtil.isNull is reported as a parameter error rather than a
        // decoding error, and is logged at SEVERE before the throw.
        if (CAdESUtil.isNull(bBinary)) {
            CAdESParameterException ee = new CAdESParameterException(EX_MSG_001);
            oMng.log(Level.SEVERE, LOG_MSG_001, ee);
            throw ee;
        }

        try {
            // The bytes are read first as an untyped element so the tag can be checked before
            // choosing a time parser.
            ASN1Any oSigningTime = new ASN1Any(bBinary, new ASN1BERDecoder());
            // The tag number becomes an int. A UTCTime element gives 23 and takes the first
            // branch, and a GeneralizedTime gives 24 and takes the second.
            int nType = ASN1Util.byteArrayToInteger(oSigningTime.getTagNumber());

            if (nType == TAG_NUM_UTC_TIME) {
                m_oAsnTime = new ASN1UTCTime(oSigningTime, new ASN1BERDecoder());
                // The type is recorded only after the parse succeeds. If the parse throws, the
                // constructor fails, so no object with a mismatched type and time can exist.
                m_nType = TYPE_UTC_TIME;
            } else if (nType == TAG_NUM_GENERALIZED_TIME) {
                m_oAsnTime = new ASN1GeneralizedTime(oSigningTime, new ASN1BERDecoder());
                m_nType = TYPE_GENERALIZED_TIME;
            } else {
                // Any other tag, for example an OCTET STRING, is a validation error. It is raised
                // inside the try but is not an ASN1DecodingException, so the catch below does not
                // wrap it a second time.
                CAdESValidateException ee = new CAdESValidateException(EX_MSG_004);
                oMng.log(Level.SEVERE, LOG_MSG_001, ee);
                throw ee;
            }

        } catch (ASN1DecodingException e) {
            // A decoder failure is logged twice: the raw cause at WARNING, then the wrapping
            // exception at SEVERE.
            oMng.log(Level.WARNING, LOG_MSG_002, e);
            CAdESValidateException ee = new CAdESValidateException(EX_MSG_002);
            // initCause keeps the decoder's exception reachable through getCause on the thrown
            // CAdESValidateException.
            ee.initCause(e);
            oMng.log(Level.SEVERE, LOG_MSG_001, ee);
            throw ee;
        }
    }

    /**
     * Encode the signing time with ASN.1.
     *
     * @return  Encoded signing time.
     *
     * @throws  CAdESValidateException  If the Encode is failed.
     */

    public final byte[] encode() throws CAdESValidateException {
        Logger oMng = CAdESLogManager.getLogger();
        try {
            // A new encoder is made on each call. m_oAsnTime is always set once the constructor
            // returns, because every path that would leave it null throws.
            return m_oAsnTime.encode(new ASN1BEREncoder());
        } catch (ASN1EncodingException e) {
            oMng.log(Level.WARNING, LOG_MSG_003, e);
            CAdESValidateException ee = new CAdESValidateException(EX_MSG_003);
            ee.initCause(e);
            oMng.log(Level.SEVERE, LOG_MSG_004, ee);
            throw ee;
        }
    }

    /**
     * Acquire the signing time.
     *
     * @return  Reference of set signing time in Calendar.
     */
    public final Calendar getCalendar() {
        // The Calendar is forced to UTC so its fields, such as hour and day, read as UTC whatever
        // the JVM's default time zone. A new Calendar is made on each call and holds only the time
        // value, so changing it leaves this object as it was.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_UTC));
        cal.setTime(m_oAsnTime.getTime());
        return cal;
    }

    /**
     * Get type signing time.
     *
     * @return  Type signing time [TYPE_UTC_TIME|TYPE_GENERALIZED_TIME]
     */
    public final int getType() {
        // For any constructed object this is always TYPE_UTC_TIME or TYPE_GENERALIZED_TIME. The
        // initial -1 can never be seen, because construction fails otherwise.
        return m_nType;
    }
}
