/*
 * Static helpers for reading, building and writing PDF objects while handling PAdES signatures,
 * layered over the PDF parser library's PDFStructure and PDFObject types. Typed getters all go
 * through getEntryOfDictionary or getEntryOfArray, which add a leading slash to keys, check bounds
 * and turn parser exceptions into null. Each getter then type-checks the result, so a missing
 * entry and a wrong-typed entry both give null. Operations that must succeed (loading, saving,
 * encoding, adding entries) wrap failures in PAdESParseException. Before throwing, they log the
 * cause at WARNING and the wrapper at SEVERE. Date conversion, hex conversion and ByteRange-based
 * extraction of the signature's Contents bytes complete the set.
 */
package jp.co.lorlalin.security.pades.parse;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectArray;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectBoolean;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectLink;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectName;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectNull;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectStream;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectString;
import jp.co.mdis.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.mdis.mistyguard.pdf.util.PDFHexEncoder;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * Final class with a private constructor: it is never instantiated and holds no state, so every
 * method can be called from any thread without shared data.
 */
public final class PAdESParseUtil {
    /**
     * SimpleDateFormat pattern for the local date and time part of a PDF date; the quoted D makes
     * the output start with the literal "D:", and toStringWithZone appends the offset after it.
     */
    public static final String DATE_FORMAT = "'D':yyyyMMddHHmmss";
    /**
     * Capture groups 1 to 6 are year, month, day, hour, minute and second; 7 is the optional zone
     * sign; 8 and 9 are the optional offset hours and minutes. The trailing ".*" makes anything
     * after the matched part acceptable, so a closing apostrophe or extra text does not cause a
     * mismatch.
     */
    public static final String REGEX_DATE = "^D:([1-9][0-9]{3})([0][1-9]|[1][0-2])([0][1-9]|[1-2][0-9]|[3][0-1])"
            + "([0-1][0-9]|[2][0-3])([0-5][0-9])([0-5][0-9])(\\+|-|Z|z)?([0-1][0-9]|[2][0-3])?\\'?([0-5][0-9])?.*";

    private static final int MILLIS_OF_ONE_HOUR = 60 * 60 * 1000;
    private static final int MILLIS_OF_ONE_MINUTE = 60 * 1000;
    private static final int MINUTES_OF_ONE_HOUR = 60;
    private static final int DECIMAL_10 = 10;

    private static final String Z_UPPER = "Z";
    private static final String Z_LOWER = "z";
    private static final String PLUS = "+";
    private static final String MINUS = "-";
    private static final String ZERO = "0";
    private static final String APOSTROPHE = "'";

    /**
     * A ByteRange array must hold exactly four numbers: the start and length of each of the two
     * byte segments around the Contents value.
     */
    private static final int SIZE_OF_BYTERANGE_ARRY = 4;

    private PAdESParseUtil() {

    }

    /**
     * Returns the caller's fallback when PAdESUtil.isNull reports the input as null; otherwise
     * returns the PDFHexEncoder encoding of the bytes.
     */
    public static String bytesToHexString(byte[] bIn, String sNullValue) {
        if (PAdESUtil.isNull(bIn)) {
            return sNullValue;
        }
        return PDFHexEncoder.encode(bIn);
    }

    /**
     * Surrounding whitespace is trimmed before decoding. An input that isNull reports as null,
     * either before or after the trim, returns the fallback. So does input that makes the decoder
     * throw NumberFormatException, so callers see one fallback value for every kind of bad input.
     */
    public static byte[] hexStringToBytes(String sIn, byte[] bNullValue) {
        if (PAdESUtil.isNull(sIn) || PAdESUtil.isNull(sIn.trim())) {
            return bNullValue;
        }
        try {
            return PDFHexEncoder.decode(sIn.trim());
        } catch (NumberFormatException e) {
            return bNullValue;
        }
    }

    /**
     * Parses a PDF date string into a Date in UTC by subtracting the stated offset from the local
     * fields. For example, a time of 10:30:00 with suffix +09'00' becomes 01:30:00 UTC. A string
     * that does not match REGEX_DATE is logged at SEVERE and then rejected with
     * PAdESParseException.
     */
    public static Date toDateWithZone(String sDate) throws PAdESParseException {
        Matcher m = Pattern.compile(REGEX_DATE).matcher(sDate);

        if (!m.matches()) {
            PAdESParseException e = new PAdESParseException(
                    "date stringオブジェクトの書式が不正");
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.SEVERE, "date stringオブジェクトの書式が不正", e);
            throw e;
        }

        int nGroupIndex = 1;
        int nYear = Integer.valueOf(m.group(nGroupIndex++));
        // The match guarantees a month from 01 to 12; subtracting one gives the zero-based month
        // that Calendar expects.
        int nMonth = Integer.valueOf(m.group(nGroupIndex++)) - 1;
        int nDay = Integer.valueOf(m.group(nGroupIndex++));
        int nHour = Integer.valueOf(m.group(nGroupIndex++));
        int nMin = Integer.valueOf(m.group(nGroupIndex++));
        int nSec = Integer.valueOf(m.group(nGroupIndex++));

        // Offsets start at zero so that a missing hour or minute group does not change the time.
        int nHourOffset = 0;
        int nMinOffset = 0;
        // After the six post-increments nGroupIndex is 7, so groups 8 and 9 are the offset digits
        // read here and group 7 is the sign checked below.
        if (m.group(nGroupIndex + 1) != null) {
            nHourOffset = Integer.valueOf(m.group(nGroupIndex + 1));
        }
        if (m.group(nGroupIndex + 2) != null) {
            nMinOffset = Integer.valueOf(m.group(nGroupIndex + 2));
        }
        // Without a sign, any offset digits are parsed but never applied, and the local time is
        // taken as UTC. With Z or z, the offsets are cleared, so digits after Z are ignored as
        // well.
        if (m.group(nGroupIndex) != null) {
            String sO = m.group(nGroupIndex);
            if (sO.toLowerCase().equals(Z_LOWER)) {
                nHourOffset = 0;
                nMinOffset = 0;
            } else if (PLUS.equals(sO)) {
                // A positive offset means local time is ahead of UTC, so the offset is subtracted.
                // Hours or minutes can go negative or past their range here, for example 02 hours
                // minus 09 gives -7.
                nHour -= nHourOffset;
                nMin -= nMinOffset;
            } else if (MINUS.equals(sO)) {
                nHour += nHourOffset;
                nMin += nMinOffset;
            }
        }

        // GregorianCalendar is lenient by default, so out-of-range hour or minute values from the
        // offset step roll into the previous or next day instead of failing.
        GregorianCalendar oCal = new GregorianCalendar(
                TimeZone.getTimeZone("UTC"));
        oCal.set(nYear, nMonth, nDay, nHour, nMin, nSec);
        // set() leaves the millisecond field as it was from the current time, so it is cleared to
        // make equal strings give equal Dates.
        oCal.set(Calendar.MILLISECOND, 0);
        return oCal.getTime();
    }

    /**
     * Formats a Date as a PDF date string in the JVM default time zone, followed by the sign and
     * offset of that zone at that instant. getOffset(date) includes daylight saving time, so a
     * zone with DST can produce different suffixes for different dates. The output matches
     * REGEX_DATE, so toDateWithZone can read it back.
     */
    public static String toStringWithZone(Date oDate) {
        SimpleDateFormat oFormat = new SimpleDateFormat(DATE_FORMAT);
        StringBuilder oBuf = new StringBuilder();
        oBuf.append(oFormat.format(oDate));

        int nOffset = TimeZone.getDefault().getOffset(oDate.getTime());
        // A zero offset gives Z, but the zero hour and minute digits are still appended, giving
        // Z00'00'.
        if (nOffset < 0) {
            oBuf.append(MINUS);
        } else if (nOffset > 0) {
            oBuf.append(PLUS);
        } else {
            oBuf.append(Z_UPPER);
        }

        // Integer division truncates toward zero, so -3h30m (-12600000 ms) gives -3, and abs makes
        // it 3. Values below 10 get a leading zero, giving "03".
        int nHours = Math.abs(nOffset / MILLIS_OF_ONE_HOUR);
        if (nHours / DECIMAL_10 < 1) {
            oBuf.append(ZERO);
        }
        oBuf.append(nHours);
        oBuf.append(APOSTROPHE);

        // Minutes are the whole offset in minutes modulo 60. For -12600000 ms that is -210 % 60 =
        // -30, so abs gives 30. For +9h it is 540 % 60 = 0, so "00" is appended.
        int minutes = Math.abs((nOffset / MILLIS_OF_ONE_MINUTE)
                % MINUTES_OF_ONE_HOUR);
        if (minutes / DECIMAL_10 < 1) {
            oBuf.append(ZERO);
        }
        oBuf.append(minutes);
        oBuf.append(APOSTROPHE);

        return oBuf.toString();
    }

    /**
     * Returns -1 without searching when either array isNull or the offset is negative; otherwise
     * returns the result of ByteArrayUtil.indexOfByteArray from that offset.
     */
    public static int indexOfByteArray(byte[] bSource, byte[] bKeyword,
            int nSourceOffset) {
        if (PAdESUtil.isNull(bSource) || PAdESUtil.isNull(bKeyword)
                || nSourceOffset < 0) {
            return -1;
        }
        return ByteArrayUtil.indexOfByteArray(bSource, bKeyword, nSourceOffset);
    }

    /**
     * Parses certificate bytes with the JDK X.509 CertificateFactory. Input that isNull reports as
     * null is rejected before parsing. Parse failures are logged twice (cause at WARNING, wrapper
     * at SEVERE) and rethrown as PAdESParseException. The input stream is always closed in
     * finally.
     */
    static X509Certificate decodeCert(byte[] bCert) throws PAdESParseException {
        if (PAdESUtil.isNull(bCert)) {
            PAdESParseException e = new PAdESParseException(
                    "復号対象の検証情報(証明書)がnullまたは空");
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.SEVERE, "復号対象の検証情報(証明書)がnullまたは空", e);
            throw e;
        }
        ByteArrayInputStream bais = null;
        X509Certificate oCert = null;
        try {
            bais = new ByteArrayInputStream(bCert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            oCert = (X509Certificate) cf.generateCertificate(bais);
        } catch (GeneralSecurityException e) {
            PAdESParseException ee = new PAdESParseException(
                    "検証情報(証明書)の復号に失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "検証情報(証明書)復号で例外発生", e);
            log.log(Level.SEVERE, "検証情報(証明書)復号に失敗", ee);
            throw ee;
        } finally {
            PAdESUtil.close(bais);
        }
        return oCert;
    }

    /**
     * CRL counterpart of decodeCert: the same empty-input check, the same X.509 factory, and the
     * same wrapping and double logging, but with generateCRL.
     */
    static X509CRL decodeCRL(byte[] bCRL) throws PAdESParseException {
        if (PAdESUtil.isNull(bCRL)) {
            PAdESParseException e = new PAdESParseException(
                    "復号対象の検証情報(CRL)がnullまたは空");
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.SEVERE, "復号対象の検証情報(CRL)がnullまたは空", e);
            throw e;
        }
        ByteArrayInputStream bais = null;
        X509CRL oCRL = null;
        try {
            bais = new ByteArrayInputStream(bCRL);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            oCRL = (X509CRL) cf.generateCRL(bais);
        } catch (GeneralSecurityException e) {
            PAdESParseException ee = new PAdESParseException(
                    "検証情報(CRL)の復号に失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "検証情報(CRL)復号で例外発生", e);
            log.log(Level.SEVERE, "検証情報(CRL)復号に失敗", ee);
            throw ee;
        } finally {
            PAdESUtil.close(bais);
        }
        return oCRL;
    }

    /**
     * Returns the certificate's encoded form from getEncoded, turning CertificateEncodingException
     * into a logged PAdESParseException; input that isNull reports as null is rejected first.
     */
    static byte[] encodeCert(X509Certificate oCert)
            throws PAdESParseException {
        if (PAdESUtil.isNull(oCert)) {
            PAdESParseException e = new PAdESParseException(
                    "符号化対象の検証情報(証明書)がnullまたは空");
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.SEVERE, "符号化対象の検証情報(証明書)がnullまたは空", e);
            throw e;
        }
        try {
            return oCert.getEncoded();
        } catch (CertificateEncodingException e) {
            PAdESParseException ee = new PAdESParseException(
                    "検証情報(証明書)の符号化に失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "検証情報(証明書)符号化で例外発生", e);
            log.log(Level.SEVERE, "検証情報(証明書)符号化に失敗", ee);
            throw ee;
        }
    }

    /**
     * CRL counterpart of encodeCert: getEncoded failures arrive as CRLException and are wrapped
     * the same way.
     */
    static byte[] encodeCRL(X509CRL oCRL) throws PAdESParseException {
        if (PAdESUtil.isNull(oCRL)) {
            PAdESParseException e = new PAdESParseException(
                    "符号化対象の検証情報(CRL)がnullまたは空");
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.SEVERE, "符号化対象の検証情報(CRL)がnullまたは空", e);
            throw e;
        }
        try {
            return oCRL.getEncoded();
        } catch (CRLException e) {
            PAdESParseException ee = new PAdESParseException(
                    "検証情報(CRL)の符号化に失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "検証情報(CRL)符号化で例外発生", e);
            log.log(Level.SEVERE, "検証情報(CRL)符号化に失敗", ee);
            throw ee;
        }
    }

    /**
     * Every PDFObjectName overload below passes the name's string value to the String overload. A
     * null key object causes a NullPointerException, not a null result.
     */
    static Boolean getBooleanEntryValue(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getBooleanEntryValue(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * Returns null both when the key is absent and when the entry is not a boolean object, so
     * callers cannot tell the two cases apart.
     */
    static Boolean getBooleanEntryValue(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isBoolean(pdfValue)) {
            return null;
        }
        return ((PDFObjectBoolean) pdfValue).getValue();
    }

    static String getNameEntryValue(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getNameEntryValue(pdfDict, pdfEntryKey.getStringValue());
    }

    static PDFObjectName getNameEntry(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getNameEntry(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * Returns the name's string value; getNameEntry below returns the name object itself, for
     * callers that need to store or compare it.
     */
    static String getNameEntryValue(PDFObjectDictionary pdfDict,
            String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isName(pdfValue)) {
            return null;
        }
        return ((PDFObjectName) pdfValue).getStringValue();
    }

    static PDFObjectName getNameEntry(PDFObjectDictionary pdfDict,
            String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isName(pdfValue)) {
            return null;
        }
        return (PDFObjectName) pdfValue;
    }

    static Integer getIntegerEntryValue(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getIntegerEntryValue(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * isInteger accepts any PDFObjectNumber, so the int conversion is left to getIntValueOfNumber.
     * It returns null when the library cannot give an int value.
     */
    static Integer getIntegerEntryValue(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isInteger(pdfValue)) {
            return null;
        }
        return getIntValueOfNumber((PDFObjectNumber) pdfValue);
    }

    static PDFObjectNumber getNumberEntry(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getNumberEntry(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * Returns the number object itself after the same number-type check, leaving any conversion to
     * the caller.
     */
    static PDFObjectNumber getNumberEntry(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isInteger(pdfValue)) {
            return null;
        }
        return (PDFObjectNumber) pdfValue;
    }

    static String getStringEntryValueByString(
            PDFObjectDictionary pdfDict, PDFObjectName pdfEntryKey) {
        return getStringEntryValueByString(pdfDict,
                pdfEntryKey.getStringValue());
    }

    static byte[] getStringEntryValueByBytes(
            PDFObjectDictionary pdfDict, PDFObjectName pdfEntryKey) {
        return getStringEntryValueByBytes(pdfDict,
                pdfEntryKey.getStringValue());
    }

    /**
     * Converts the raw string bytes with the platform default charset. Absent, non-string and
     * zero-length entries all give null, never an empty String.
     */
    static String getStringEntryValueByString(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        byte[] bString = getStringEntryValueByBytes(pdfDict, sEntryKey);
        if (bString == null || bString.length == 0) {
            return null;
        }
        return new String(bString);
    }

    /**
     * An empty string object is reported as null, the same as a missing entry.
     */
    static byte[] getStringEntryValueByBytes(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isString(pdfValue)) {
            return null;
        }
        byte[] bString = ((PDFObjectString) pdfValue).getInnerBytes();
        if (bString == null || bString.length == 0) {
            return null;
        }
        return bString;
    }

    static Date getDateEntryValue(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getDateEntryValue(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * Reads a string entry and converts it with toDateWithZone, returning null if the entry is
     * missing or not a string.
     */
    static Date getDateEntryValue(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isString(pdfValue)) {
            return null;
        }
        Date oDate = null;
        try {
            byte[] bDate = ((PDFObjectString) pdfValue).getInnerBytes();
            if (bDate != null) {
                String sDate = new String(bDate);
                oDate = toDateWithZone(sDate);
            }
        } catch (PAdESParseException e) {
            // 不正なフォーマットの場合にnullを返す。
        }
        return oDate;
    }

    static byte[] getStreamEntryValue(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getStreamEntryValue(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * Returns the stream data after its filters are decoded by getBytesOfStream, or null if the
     * entry is not a stream or decoding fails.
     */
    static byte[] getStreamEntryValue(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isStream(pdfValue)) {
            return null;
        }
        return getBytesOfStream((PDFObjectStream) pdfValue);
    }

    /**
     * Index lookup for arrays: out-of-range indexes are turned into null by getEntryOfArray, never
     * an exception.
     */
    static PDFObjectDictionary getDictionaryEntry(PDFObjectArray pdfArray,
            int nIndex) {
        PDFObject pdfValue = getEntryOfArray(pdfArray, nIndex);
        if (!isDictionary(pdfValue)) {
            return null;
        }
        return (PDFObjectDictionary) pdfValue;
    }

    static PDFObjectDictionary getDictionaryEntry(
            PDFObjectDictionary pdfDict, PDFObjectName pdfEntryKey) {
        return getDictionaryEntry(pdfDict, pdfEntryKey.getStringValue());
    }

    static PDFObjectDictionary getDictionaryEntry(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isDictionary(pdfValue)) {
            return null;
        }
        return (PDFObjectDictionary) pdfValue;
    }

    static PDFObjectArray getArrayEntry(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isArray(pdfValue)) {
            return null;
        }
        return (PDFObjectArray) pdfValue;
    }

    static int[] getIntArrayEntryValue(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        return getIntArrayEntryValue(pdfDict, pdfEntryKey.getStringValue());
    }

    /**
     * All or nothing: one element that is not a number, or that cannot give an int, makes the
     * whole result null. An empty array gives a zero-length int array.
     */
    static int[] getIntArrayEntryValue(
            PDFObjectDictionary pdfDict, String sEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(pdfDict, sEntryKey);
        if (!isArray(pdfValue)) {
            return null;
        }
        PDFObjectArray pdfArray = (PDFObjectArray) pdfValue;
        int nSize = pdfArray.size();
        int[] nReturn = new int[nSize];
        for (int i = 0; i < nSize; ++i) {
            PDFObject pdfElem = getEntryOfArray(pdfArray, i);
            if (!isInteger(pdfElem)) {
                return null;
            }
            nReturn[i] = getIntValueOfNumber((PDFObjectNumber) pdfElem);
        }
        return nReturn;
    }

    /**
     * Parser exceptions from the constructor are ignored, so the result is null if construction
     * fails.
     */
    static PDFObjectString generateStringObject() {
        PDFObjectString pdfString = null;
        try {
            pdfString = new PDFObjectString();
        } catch (PDFPaserException e) {
            // 発生しない想定
        }
        return pdfString;
    }

    /**
     * Builds a string object from the given bytes with string type code 2; the literal variant
     * below uses type code 1.
     */
    static PDFObjectString generateStringObjectHex(
            byte[] bValue) {
        return generateStringObject(bValue, 2);
    }

    static PDFObjectString generateStringObjectLiteral(
            byte[] bValue) {
        return generateStringObject(bValue, 1);
    }

    /**
     * Creates the object, then sets its type code and byte value; a PDFPaserException from either
     * setter is ignored and the object is returned as far as it was built.
     */
    private static PDFObjectString generateStringObject(
            byte[] bValue, int nType) {
        PDFObjectString pdfString = null;
        try {
            pdfString = generateStringObject();
            pdfString.setStringType(nType);
            pdfString.setValue(bValue);
        } catch (PDFPaserException e) {
            // 発生しない想定
        }
        return pdfString;
    }

    static PDFObjectStream generateStreamObject() {
        PDFObjectStream pdfStream = null;
        try {
            pdfStream = new PDFObjectStream();
        } catch (PDFPaserException e) {
            // 発生しない想定
        }
        return pdfStream;
    }

    /**
     * Creates an empty stream object and puts the raw bytes into it; a failure from setStream is
     * ignored.
     */
    static PDFObjectStream generateStreamObject(byte[] bBinary) {
        PDFObjectStream pdfStream = generateStreamObject();
        try {
            pdfStream.setStream(bBinary);
        } catch (PDFPaserException e) {
            // 発生しない想定
        }
        return pdfStream;
    }

    static PDFObjectArray generateArrayObject() {
        PDFObjectArray pdfArray = null;
        try {
            pdfArray = new PDFObjectArray();
        } catch (PDFPaserException e) {
            // 発生しない想定
        }
        return pdfArray;
    }

    /**
     * Copies the list's elements into a new array object in list order; a null list causes a
     * NullPointerException.
     */
    static PDFObjectArray generateArrayObject(
            ArrayList<? extends PDFObject> vObjects)
            throws PAdESParseException {
        PDFObjectArray pdfArray = generateArrayObject();
        for (int i = 0; i < vObjects.size(); ++i) {
            pdfArray.add(vObjects.get(i));
        }
        return pdfArray;
    }

    /**
     * Wraps each int in its own PDFObjectNumber, keeping the order of the source array.
     */
    static PDFObjectArray generateIntArrayObject(
            int[] vObjects) {
        PDFObjectArray pdfArray = generateArrayObject();
        for (int i = 0; i < vObjects.length; ++i) {
            pdfArray.add(new PDFObjectNumber(vObjects[i]));
        }
        return pdfArray;
    }

    /**
     * A null list counts as not containing the target; matching uses the elements' equals.
     */
    static boolean contains(ArrayList vList, Object target) {
        if (vList != null && vList.contains(target)) {
            return true;
        }
        return false;
    }

    /**
     * Both a missing key and an entry holding an explicit PDF null object count as having no
     * value.
     */
    static boolean hasNotNullEntry(PDFObjectDictionary pdfDict,
            PDFObjectName pdfEntryKey) {
        PDFObject pdfValue = getEntryOfDictionary(
                pdfDict, pdfEntryKey.getStringValue());
        if (pdfValue == null || pdfValue instanceof PDFObjectNull) {
            return false;
        }
        return true;
    }

    /**
     * The type checks below give false for null, so the typed getters can pass lookup results to
     * them without checking for null first.
     */
    static boolean isBoolean(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectBoolean) {
            return true;
        }
        return false;
    }

    static boolean isName(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectName) {
            return true;
        }
        return false;
    }

    /**
     * Accepts any PDFObjectNumber; it does not check whether the value is whole.
     */
    static boolean isInteger(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectNumber) {
            return true;
        }
        return false;
    }

    static boolean isString(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectString) {
            return true;
        }
        return false;
    }

    static boolean isDictionary(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectDictionary) {
            return true;
        }
        return false;
    }

    static boolean isArray(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectArray) {
            return true;
        }
        return false;
    }

    static boolean isStream(Object pdfObj) {
        if (pdfObj != null && pdfObj instanceof PDFObjectStream) {
            return true;
        }
        return false;
    }

    /**
     * Parses the whole PDF byte array into a PDFStructure with the given options; parser failures
     * become a logged PAdESParseException.
     */
    static PDFStructure loadDocument(byte[] bPDF, Hashtable oOpt)
            throws PAdESParseException {
        try {
            return new PDFStructure(bPDF, oOpt);
        } catch (PDFPaserException e) {
            PAdESParseException ee = new PAdESParseException(
                    "PDFのloadに失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "PDFのloadで例外発生", e);
            log.log(Level.SEVERE, "PDFのloadに失敗", ee);
            throw ee;
        }
    }

    /**
     * Serializes the structure with getUpdatePDFBytesWithRefresh. Any Throwable is caught here,
     * including runtime exceptions and Errors, and rethrown as PAdESParseException.
     */
    static byte[] writeDocument(PDFStructure document)
            throws PAdESParseException {
        try {
            return document.getUpdatePDFBytesWithRefresh();
        } catch (Throwable e) {
            PAdESParseException ee = new PAdESParseException(
                    "PDFのsaveに失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "PDFのsaveで例外発生", e);
            log.log(Level.SEVERE, "PDFのsaveに失敗", ee);
            throw ee;
        }
    }

    /**
     * The boolean array is handed to PDFStructure.getUpdateNumber as it is, so anything written
     * into it stays visible to the caller after return. Any Throwable is wrapped and logged.
     */
    static int getUpdateNumberAndLinearized(byte[] bPDF, boolean[] fLinearized)
            throws PAdESParseException {
        try {
            return PDFStructure.getUpdateNumber(bPDF, fLinearized);
        } catch (Throwable e) {
            String sErr
                    = "PDFの増分更新回数取得およびLinearized判定に失敗";
            PAdESParseException ee = new PAdESParseException(sErr, e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "PDFの増分更新回数取得およびLinearized判定で例外発生", e);
            log.log(Level.SEVERE, sErr, ee);
            throw ee;
        }
    }

    /**
     * Adds a leading slash when the key has none, so "Annots" and "/Annots" store the same entry;
     * getEntryOfDictionary does the same on lookup.
     */
    static void addEntryToDictionary(PDFObjectDictionary pdfDict,
            String sKey, PDFObject pdfValue) throws PAdESParseException {
        try {
            String sTrustKey = sKey;
            if (!sKey.startsWith("/")) {
                sTrustKey = "/" + sKey;
            }
            pdfDict.addElement(sTrustKey, pdfValue);
        } catch (PDFPaserException e) {
            String sErr = "dictionaryオブジェクトのエントリ(オブジェクト)追加に失敗";
            PAdESParseException ee = new PAdESParseException(sErr, e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "dictionaryオブジェクトのエントリ(オブジェクト)追加で例外発生", e);
            log.log(Level.SEVERE, sErr, ee);
            throw ee;
        }
    }

    /**
     * Registration failures are ignored, so callers get no signal that the object was not added to
     * the document.
     */
    static void addObjectToDocument(PDFStructure pdfStrct, PDFObject pdfObject) {
        try {
            pdfStrct.addObject(pdfObject);
        } catch (PDFPaserException e) {
            // エラーは無視する
        }
    }

    /**
     * Central dictionary lookup for every typed getter. Parser exceptions are logged at WARNING
     * and turned into null. A null dictionary or null key is not caught and causes a
     * NullPointerException.
     */
    static PDFObject getEntryOfDictionary(PDFObjectDictionary pdfDict, String sKey) {
        try {
            String sTrustKey = sKey;
            if (!sKey.startsWith("/")) {
                sTrustKey = "/" + sKey;
            }
            return pdfDict.getObject(sTrustKey);
        } catch (PDFPaserException e) {
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "dictionaryオブジェクトのエントリ(オブジェクト)取得で例外発生", e);
            return null;
        }
    }

    /**
     * Checks the index against size() before the library call: for a three-element array, indexes
     * 0 to 2 are looked up, while -1 and 3 return null at once.
     */
    static PDFObject getEntryOfArray(PDFObjectArray pdfDict, int nIndex) {
        try {
            int nSize = pdfDict.size();
            if (nIndex < 0 || nSize <= nIndex) {
                return null;
            }
            return pdfDict.getObject(nIndex);
        } catch (PDFPaserException e) {
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "arrayオブジェクトのエントリ(オブジェクト)取得で例外発生", e);
            return null;
        }
    }

    /**
     * Returns the library's element array, or null if it throws.
     */
    static PDFObject[] getEntriesOfArray(PDFObjectArray pdfArray) {
        try {
            return pdfArray.getObjects();
        } catch (PDFPaserException e) {
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "arrayオブジェクトのエントリ(オブジェクト)一覧取得で例外発生", e);
            return null;
        }
    }

    /**
     * Returns null, not zero, when the number cannot give an int, so unboxing the result without a
     * check can throw NullPointerException.
     */
    static Integer getIntValueOfNumber(PDFObjectNumber pdfNum) {
        try {
            return pdfNum.getIntValue();
        } catch (PDFPaserException e) {
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "numberオブジェクトのint値取得で例外発生", e);
            return null;
        }
    }

    /**
     * Returns the stream data after applying its filters, or null if decoding fails.
     */
    static byte[] getBytesOfStream(PDFObjectStream pdfStream) {
        try {
            return pdfStream.decodeFilter();
        } catch (PDFPaserException e) {
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "streamオブジェクトのFilterデコードデータ取得で例外発生", e);
            return null;
        }
    }

    /**
     * Unlike the getters above, a failure to get the indirect reference is treated as fatal: it is
     * logged and rethrown, since the callers store this reference in the document.
     */
    static PDFObjectLink getIndirectObject(PDFObject pdfObject)
            throws PAdESParseException {
        try {
            return pdfObject.getObjectLink();
        } catch (PDFPaserException e) {
            String sErr = "間接参照オブジェクトの取得に失敗";
            PAdESParseException ee = new PAdESParseException(sErr, e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "間接参照オブジェクトの取得で例外発生", e);
            log.log(Level.SEVERE, "間接参照オブジェクトの取得に失敗", ee);
            throw ee;
        }
    }

    /**
     * Returns -1 when the object has no usable indirect reference, so -1 marks "not an indirect
     * object".
     */
    static int getObjectNumber(PDFObject pdfObject) {
        try {
            return pdfObject.getObjectLink().getObjNum();
        } catch (PDFPaserException e) {
            return -1;
        }
    }

    /**
     * Returns -1 on failure, the same as getObjectNumber.
     */
    static int getGenerationNumber(PDFObject pdfObject) {
        try {
            return pdfObject.getObjectLink().getObjGen();
        } catch (PDFPaserException e) {
            return -1;
        }
    }

    /**
     * Serializes one object to bytes by writing it to a PDFByteArrayOutputStream. Any Throwable is
     * wrapped, and the stream is closed in finally on both paths.
     */
    static byte[] getObjectBinary(PDFObject pdfDict)
            throws PAdESParseException {
        PDFByteArrayOutputStream oBAOS = null;
        try {
            oBAOS = new PDFByteArrayOutputStream();
            pdfDict.write(oBAOS);
            return oBAOS.toByteArray();
        } catch (Throwable e) {
            String sErr = "オブジェクト符号化に失敗";
            PAdESParseException ee = new PAdESParseException(
                    "オブジェクト符号化に失敗", e);
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, "オブジェクトの符号化で例外発生", e);
            log.log(Level.SEVERE, "オブジェクト符号化に失敗", ee);
            throw ee;
        } finally {
            PAdESUtil.close(oBAOS);
        }
    }

    /**
     * Follows the catalog's /Pages to its /Kids array and returns the dictionary at index nPageNo,
     * using the number directly as a zero-based index. It does not go further into nested
     * page-tree nodes. With three kids, an index of 3 passes the size check but then gets null
     * from getEntryOfArray; 4 or more returns null right away.
     */
    static PDFObjectDictionary getPageObject(PDFStructure pdfStrct, int nPageNo)
            throws PAdESParseException {
        PDFObjectDictionary pdfCatalog = getCatalog(pdfStrct);
        PDFObjectDictionary pdfPages = getDictionaryEntry(pdfCatalog, "/Pages");
        PDFObjectArray pdfKids = getArrayEntry(pdfPages, "/Kids");
        int nPageSize = pdfKids.size();
        if (nPageSize < nPageNo) {
            return null;
        }
        return getDictionaryEntry(pdfKids, nPageNo);
    }

    /**
     * With fCreate set and no /Annots array present, a new array is registered with the document
     * before its indirect reference is taken. The page then gets a reference to that array, not a
     * direct copy. Without fCreate, a missing array gives null.
     */
    static PDFObjectArray getAnnots(
            PDFObjectDictionary pdfPage, boolean fCreate,
            PDFStructure pdfStrct) throws PAdESParseException {
        PDFObjectArray pdfAnnots = getArrayEntry(pdfPage, "/Annots");
        if (pdfAnnots == null && fCreate) {
            pdfAnnots = generateArrayObject();
            addObjectToDocument(pdfStrct, pdfAnnots);
            addEntryToDictionary(pdfPage, "/Annots",
                    getIndirectObject(pdfAnnots));
        }
        return pdfAnnots;
    }

    /**
     * Casts the structure's root to a dictionary; a root of another type causes a
     * ClassCastException.
     */
    static PDFObjectDictionary getCatalog(PDFStructure pdfStrct) {
        return (PDFObjectDictionary) pdfStrct.getRoot();
    }

    /**
     * Same lazy-creation pattern as getAnnots: a new, empty AcroForm dictionary becomes a document
     * object and is linked from the catalog by indirect reference.
     */
    static PDFObjectDictionary getAcroform(
            PDFObjectDictionary pdfCatalog, boolean fCreate,
            PDFStructure pdfStrct) throws PAdESParseException {
        PDFObjectDictionary pdfAcroForm = getDictionaryEntry(
                pdfCatalog, "/AcroForm");
        if (pdfAcroForm == null && fCreate) {
            pdfAcroForm = new PDFObjectDictionary();
            addObjectToDocument(pdfStrct, pdfAcroForm);
            addEntryToDictionary(pdfCatalog, "/AcroForm",
                    getIndirectObject(pdfAcroForm));
        }
        return pdfAcroForm;
    }

    /**
     * A parser failure while resolving the body object gives null.
     */
    static PDFObject getObjectOfBody(PDFBodyObject pdfBody) {
        PDFObject pdfObj = null;
        try {
            pdfObj = pdfBody.getObj();
        } catch (PDFPaserException e) {
            // nullを返せばよい。 
        }
        return pdfObj;
    }

    /**
     * Unlike addEntryToDictionary, no leading slash is added here, so the key is passed to the
     * library exactly as given. Removal failures are ignored.
     */
    static void removeEntry(PDFObjectDictionary pdfDict, String sKey) {
        try {
            pdfDict.removeElement(sKey);
        } catch (PDFPaserException e) {
            // エラーは無視する
        }
    }

    /**
     * Extracts the signature's Contents value as raw bytes, using the ByteRange to find the hex
     * string in the current PDF bytes. Any zero padding inside the hex string is decoded too and
     * kept in the result. A ByteRange given by the caller is used without the size check;
     * otherwise it is read from the dictionary and must have exactly four numbers.
     */
    static byte[] getContentsWithZeroPadding(
            PDFObjectDictionary pdfSigDict, int[] nByteRangeOpt)
            throws PAdESParseException {
        byte[] bContents = (byte[]) null;

        // ByteRangeを取得
        int[] nByteRange = nByteRangeOpt;
        if (nByteRange == null) {
            nByteRange = getIntArrayEntryValue(pdfSigDict, "/ByteRange");
            if (nByteRange == null
                    || nByteRange.length != SIZE_OF_BYTERANGE_ARRY) {
                String sErr = "SignatureDictionaryの必須エントリByteRagneが省略またはサイズ不正";
                PAdESParseException e = new PAdESParseException(sErr);
                PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
                throw e;
            }
        }
        // The signature dictionary must be attached to a body object that belongs to a structure;
        // without one there are no file bytes to read the Contents from.
        PDFBodyObject pdfBody = pdfSigDict.getBody();
        if (pdfBody != null && pdfBody.getStructure() != null) {
            try {
                byte[] bPDF = pdfBody.getStructure().getCurrentPdfBin();
                // The Contents hex string lies between the two signed segments, from the first
                // segment's end up to the second segment's start. Skipping the opening '<' and the
                // closing '>' gives start = [1] + 1 and length = [2] - [1] - 2. For ByteRange [0,
                // 100, 1102, 500] this is start 101 and length 1000 hex characters, at most 500
                // bytes.
                long nContentsStart = (long) nByteRange[1] + 1;
                long nContentsLength = (long) nByteRange[2] - nByteRange[1] - 2;
                // The arithmetic is done in long so that huge ByteRange values cannot wrap around
                // an int. Out-of-range values are thrown as ArrayIndexOutOfBoundsException on
                // purpose, so they share the wrapping handler below with a ByteRange array shorter
                // than three elements.
                if (nContentsStart < 0 || nContentsLength < 0
                        || nContentsStart + nContentsLength > bPDF.length) {
                    throw new ArrayIndexOutOfBoundsException(
                            "ByteRange: " + nByteRange[1] + ", " + nByteRange[2]);
                }
                int nContentsSize = (int) nContentsLength;
                byte[] bContentsHex = new byte[nContentsSize];
                System.arraycopy(bPDF, (int) nContentsStart,
                        bContentsHex, 0, nContentsSize);
                // The hex characters are turned into a String with the default charset and then
                // decoded. Invalid hex makes hexStringToBytes return its null fallback, so the
                // method can return null without throwing.
                bContents = hexStringToBytes(
                        new String(bContentsHex), null);
            } catch (ArrayIndexOutOfBoundsException e) {
                String sErr
                        = "署名データの取得に失敗"
                        +"(ByteRangeの値が不正な可能性あり)";
                PAdESParseException ee = new PAdESParseException(sErr, e);
                PAdESLogManager.getLogger().log(Level.WARNING, sErr, e);
                PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
                throw ee;
            }
        } else {
            String sErr
                    = "署名辞書オブジェクトにPDFBodyObjectまたはPDFStructureが設定されていない";
            PAdESParseException e = new PAdESParseException(sErr);
            PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
            throw e;
        }
        return bContents;
    }
}
