/*
 * Turns the content octets of BER-encoded ASN.1 values into Java values: integers and strings are
 * checked and handed back, bit strings lose their unused-bit prefix, object identifiers become
 * dotted text, times become Date objects, and booleans become boolean. Constructed forms go
 * through decodeStructured, which builds an ASN1Any at a moving offset and passes a decoder along,
 * so nested elements follow the same rules. Constructed bit and octet strings are rebuilt by
 * decoding each segment and joining the results. decodeTime reads fields with one cursor in a
 * fixed order, and a format number from ASN1Util decides which optional fields are present. It
 * also calls protected hooks that subclasses can override to tighten the rules.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * BER Decoder.
 */
public class ASN1BERDecoder implements ASN1Decoder {

    /**
     * 指定されたデータを整数の内部表現にエンコード.
     * @param inValue エンコード前のデータ値
     * @return エンコード結果
     * @exception ASN1DecodingException 十分でない入力データ長
     * @exception IllegalArgumentException 入力データがnull
     */
    public byte[] decodeInteger(byte[] inValue)
            throws ASN1DecodingException {

        // Only minimal encoding is validated; the same array is returned, not copied or turned
        // into a number.
        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        if (0 == inValue.length) {
            throw new IllegalArgumentException("Illegal data length");
        }

        // 冗長な先頭オクテット
        if (inValue.length >= 2) {
            // A leading 0x00 is redundant when the next byte's top bit is already clear, and a
            // leading 0xFF is redundant when that bit is already set. So {0x00,0x7F} is rejected,
            // while {0x00,0x80} passes because the zero keeps 128 positive. Single-byte values are
            // never redundant.
            if (0x00 == inValue[0]) {
                if (0x00 == (inValue[1] & 0x80)) {
                    throw new
                            ASN1DecodingException((short) 20);
                }
            } else if ((byte) 0xFF == inValue[0]) {
                if (0x80 == (inValue[1] & 0x80)) {
                    throw new
                            ASN1DecodingException((short) 20);
                }
            }
        }
        return inValue;
    }

    /**
     * 指定されたデータをSequence（トップレベル）として構造化復号.
     * @param inValue 構造化復号前のデータ値
     * @return 構造化復号後のネストされたASN1Objectのベクタ
     * @exception ASN1DecodingException 十分でない入力データ長
     * @exception IllegalArgumentException 入力データがnull
     */
    public Vector decodeSequence(byte[] inValue)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // Empty content yields an empty vector instead of reaching decodeStructured, whose loop
        // always parses at least one element.
        if (0 == inValue.length) {
            return new Vector(0);
        }

        return decodeStructured(inValue, this);
    }

    /**
     * 指定されたデータをSet（トップレベル）として構造化復号.
     * @param inValue 構造化復号前のデータ値
     * @return 構造化復号後のネストされたASN1Objectのベクタ
     * @exception ASN1DecodingException 十分でない入力データ長
     * @exception IllegalArgumentException 入力データがnull
     */
    public Vector decodeSet(byte[] inValue)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // Handled exactly as decodeSequence.
        if (0 == inValue.length) {
            return new Vector(0);
        }

        return decodeStructured(inValue, this);
    }

    /**
     * 指定されたデータをBIT STRINGの内部表現にエンコード.
     * @param inValue エンコード前のデータ値
     * @return エンコード結果
     * @exception ASN1DecodingException 十分でない入力データ長または0..7の範囲外の最終オクテットの未使用ビット数
     * @exception IllegalArgumentException 入力データがnull
     */
    public byte[] decodeBitString(byte[] inValue)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        byte[] bRet;
        // データ長0
        if (0 == inValue.length) {
            throw new ASN1DecodingException((short) 1);
        }
        // 最終オクテットの未使用ビット数が0..7の範囲外
        byte bUnUsedBitNum = inValue[0];
        // The first octet counts the unused trailing bits of the last octet. It is only
        // range-checked here and then dropped, so the returned bytes carry no bit count; an input
        // of just {0x03} yields an empty array.
        if (bUnUsedBitNum < 0 || bUnUsedBitNum > 7) {
            throw new ASN1DecodingException((short) 7);
        }

        // 先頭の未使用ビット数オクテットを除いた部分
        int nLen = inValue.length - 1;
        bRet = new byte[nLen];
        System.arraycopy(inValue, 1, bRet, 0, nLen);

        return bRet;
    }

    /**
     * 指定されたデータをBIT STRINGの内部表現にエンコード.
     * @param inValue 構造化復号前のデータ値
     * @return 構造化復号後のBIT STRING encoding
     * @exception ASN1DecodingException 十分でない入力データ長または0..7の範囲外の最終オクテットの未使用ビット数
     * または BIT STRING以外の要素
     * @exception IllegalArgumentException 入力データがnull
     */
    public byte[] decodeStructuredBitString(byte[] inValue)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // データ長0
        if (0 == inValue.length) {
            throw new ASN1DecodingException((short) 1);
        }
        // Each segment is fully decoded as a BIT STRING through this decoder and its bits are
        // collected; the sum of their bit counts sizes the merged array.
        Vector vec = decodeStructured(inValue, this);

        int nLength = 0;
        int nVecSize = vec.size();

        ArrayList vBitArrays = new ArrayList(nVecSize);
        for (int i = 0; i < nVecSize; i++) {
            ASN1Object obj = (ASN1Object) vec.elementAt(i);
            ASN1BitString bit = new ASN1BitString(obj, this);
            boolean[] boolArrayTemp = bit.getBooleanArray();
            vBitArrays.add(boolArrayTemp);
            nLength += boolArrayTemp.length;

            // The tag is checked only after the segment has been converted, so a segment that
            // fails conversion raises that error first.
            if (!obj.equalTagNumber(3)) {
                throw new ASN1DecodingException((short) 9);
            }
        }
        boolean[] boolArray = new boolean[nLength];
        int nValueLength = 0;
        boolean[] boolArrayTemp = null;
        int nLengthTemp = 0;

        // The segments' bits are copied back to back in their original order, with nValueLength as
        // the running write position.
        for (int i = 0; i < nVecSize; i++) {
            boolArrayTemp = (boolean[]) vBitArrays.get(i);
            nLengthTemp = boolArrayTemp.length;
            System.arraycopy(boolArrayTemp, 0, boolArray, nValueLength,
                    nLengthTemp);
            nValueLength += nLengthTemp;
        }
        // ビット列をバイト列に詰め、最終オクテットの未使用ビット数を先頭に付ける
        int nUnUsedBit = 8 - (boolArray.length % 8);
        // Example: 13 merged bits give 8 - 5 = 3 unused bits, while 16 bits give 8, which must
        // become 0 because a full final octet has no unused bits.
        if (8 == nUnUsedBit) {
            nUnUsedBit = 0;
        }
        // The result has the same layout as raw BIT STRING content, with the unused-bit count
        // octet first and the packed bits after it.
        byte[] data = ASN1Util.booleanArrayToByteArray(boolArray);
        byte[] ret = new byte[data.length + 1];
        ret[0] = (byte) nUnUsedBit;
        System.arraycopy(data, 0, ret, 1, data.length);
        return ret;
    }

    /**
     * 指定されたデータをstring内部表現にエンコード.
     * @param inValue エンコード前のデータ値
     * @return エンコード結果
     * @exception IllegalArgumentException 入力データがnull
     */
    public byte[] decodeString(byte[] inValue) {
        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }
        // Strings are passed through unchanged; no character-set check happens here.
        return inValue;
    }

    /**
     * 指定されたデータを文字列内部表現として構造化復号.
     * @param inValue 構造化復号前のデータ値
     * @param inTagNumber タグ番号
     * @return 構造化復号後のstring encoding
     * @exception ASN1DecodingException 十分でない入力データ長
     * @exception IllegalArgumentException 入力データがnull
     */
    public byte[] decodeStructuredString(byte[] inValue,
            byte inTagNumber)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // データ長0
        if (0 == inValue.length) {
            throw new ASN1DecodingException((short) 1);
        }

        // Segments are decoded as OCTET STRINGs and joined in order. The first pass sums their
        // lengths to size the result, and the second copies each segment's bytes at the running
        // offset.
        Vector vec = decodeStructured(inValue, this);

        int nLength = 0;
        int nVecSize = vec.size();
        ArrayList vASN1OctetString = new ArrayList(nVecSize);

        for (int i = 0; i < nVecSize; i++) {
            ASN1Object obj = (ASN1Object) vec.elementAt(i);

            ASN1OctetString str = new ASN1OctetString(obj, this);
            vASN1OctetString.add(str);
            nLength += str.getLength();
        }
        byte[] ret = new byte[nLength];
        long nValueLength = 0;
        ASN1OctetString str = null;
        long lLengthTemp = 0;

        for (int i = 0; i < nVecSize; i++) {
            str = (ASN1OctetString) vASN1OctetString.get(i);
            lLengthTemp = str.getLength();
            System
                    .arraycopy(str.getBytes(), 0, ret, (int) nValueLength,
                    (int) lLengthTemp);
            nValueLength += lLengthTemp;
        }
        return ret;
    }

    /**
     * 指定されたデータをオブジェクト識別子の内部表現にエンコード.
     * @param inValue エンコード前のデータ値
     * @return エンコード結果
     * @exception ASN1DecodingException 十分でない入力データ長
     * @exception IllegalArgumentException 入力データがnull
     */
    public String decodeObjectIdentifier(byte[] inValue)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // データ長0
        if (0 == inValue.length) {
            throw new ASN1DecodingException((short) 1);
        }

        // A fixed encoding is matched first and answered with its stored dotted string, skipping
        // the general parse below.
        if (0 == ASN1Util.compare(inValue, REASONCODE_ENC)) {
            return REASONCODE_OID;
        }

        ArrayList ansVector = new ArrayList();
        int tempInt = 0;
        byte tempByte = 0x0000;

        int nCount = 0;
        // 先頭の副識別子（最初の2つの値）
        while (nCount < inValue.length) {
            tempByte = inValue[nCount];
            // A byte of exactly 0x80 inside the first subidentifier is rejected.
            if (tempByte == (byte) 0x80) {
                throw new ASN1DecodingException((short) 27);
            }

            if (0 == (tempByte & 0x80)) {
                // root
                tempByte &= 0x7F;
                tempInt = (tempInt << 7) + tempByte;
                if (tempInt < 40) {
                    ansVector.add(new Integer(0));
                    ansVector.add(new Integer(tempInt));
                } else if (tempInt < 80) {
                    ansVector.add(new Integer(1));
                    ansVector.add(new Integer(tempInt - 40));
                } else {
                    ansVector.add(new Integer(2));
                    ansVector.add(new Integer(tempInt - 80));
                }
                tempInt = 0;
                nCount++;
                break;
            } else {
                // A continuation bit on the final byte means the value is cut off, so decoding
                // fails instead of dropping the partial arc.
                if (nCount == inValue.length - 1) {
                    throw new ASN1DecodingException(
                            (short) 10);
                }

                tempByte &= 0x7F;
                tempInt = (tempInt << 7) + tempByte;
                nCount++;
            }
        }
        // The remaining subidentifiers are read the same base-128 way, each closed by a byte with
        // its top bit clear. Example: 0x86 0x48 gives (6 << 7) + 72 = 840.
        tempInt = 0;
        for (; nCount < inValue.length; nCount++) {
            tempByte = inValue[nCount];

            if (0 == (tempByte & 0x80)) {

                // No mask is needed here because this byte's top bit is already clear.
                tempInt = (tempInt << 7) + tempByte;
                ansVector.add(new Integer(tempInt));
                tempInt = 0;
            } else {
                if (nCount == inValue.length - 1) {
                    throw new ASN1DecodingException(
                            (short) 10);
                }
                tempByte &= 0x7F;
                tempInt = (tempInt << 7) + tempByte;
            }
        }
        // The arcs are joined with dots, with none after the last one.
        int nSize = ansVector.size();
        Integer ansInt = null;
        StringBuffer oBuf = new StringBuffer();
        for (int i = 0; i < nSize; i++) {
            ansInt = (Integer) ansVector.get(i);
            oBuf.append(ansInt.toString());
            if (i != nSize - 1) {
                oBuf.append(".");
            }
        }
        return oBuf.toString();
    }

    /**
     * 指定された時間データを内部バイナリ表現にエンコード
     * @param inValue エンコード前のデータ値
     * @param inTagNumber タグ番号
     * @return エンコード後のデータ
     * @exception ASN1DecodingException 十分でない入力データ長または無効な値または識別できない形式/形式未サポート
     */
    public Date decodeTime(byte[] inValue, int inTagNumber)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // データ長0
        if (0 == inValue.length) {
            throw new ASN1DecodingException((short) 1);
        }

        // String型(US-ASCII)から時間フォーマットの種類を取得し、
        // byte列 ⇒ char列変換を行う
        int nIndex = 0;
        // nIndex is the single read cursor: every field below consumes characters from it in
        // order, so the sequence of reads must match the text layout.
        char chTmp = 0;
        boolean fIsGMT = false;
        long retMiliSec = 0;
        int nYear = 0;
        int nMonth = 0;
        int nDay = 0;
        int nHour = 0;
        int nMinute = 0;
        int nSecond = 0;
        int nMilisec = 0;
        int nOffsetHour = 0;
        int nOffsetMinute = 0;
        long offsetMiliSec = 0;
        char[] szDate = null;
        short nType = 0;
        final char nASCII0 = '0';
        final int nHourToMS = 3600000;
        final int nMinToMS = 60000;
        // The bytes are read as US-ASCII and ASN1Util classifies the text into a numbered format
        // for the given tag. An IllegalArgumentException from that step is rethrown as an
        // ASN1DecodingException with the cause kept.
        try {
            String strDate = new String(inValue, "US-ASCII");
            nType = ASN1Util.getTypeTimeFormat(strDate, inTagNumber);
            szDate = strDate.toCharArray();
        } catch (UnsupportedEncodingException ex) {
            ASN1DecodingException ee = new ASN1DecodingException(
                    "Unsupported US-ASCII Encoding");
            ee.initCause(ex);
            throw ee;
        } catch (IllegalArgumentException e) {
            ASN1DecodingException ee = new ASN1DecodingException(e
                    .getMessage());
            ee.initCause(e);
            throw ee;
        }

        // Subclasses can reject a format here before any field is read; this class accepts all of
        // them.
        checkAllowType(nType);

        // Formats 1 to 4 carry a two-digit year, mapped into 1950 to 2049 ("49" gives 2049, "50"
        // gives 1950). All other formats carry four digits.
        if (nType == 1
                || nType == 2
                || nType == 3
                || nType == 4) {
            // 2桁の年
            if (!isDigit(szDate, nIndex, 2)) {
                throw new ASN1DecodingException("Invalid Year");
            }
            nYear = (szDate[nIndex++] - nASCII0) * 10
                    + (szDate[nIndex++] - nASCII0);
            if (nYear < 50) {
                // 2000 到 2049 年の間
                nYear += 2000;
            } else {
                // 1950 到 1999年の間
                nYear += 1900;
            }
        } else {
            // 4桁の年
            if (!isDigit(szDate, nIndex, 4)) {
                throw new ASN1DecodingException("Invalid Year");
            }
            nYear = (szDate[nIndex++] - nASCII0) * 1000
                    + (szDate[nIndex++] - nASCII0) * 100
                    + (szDate[nIndex++] - nASCII0) * 10
                    + (szDate[nIndex++] - nASCII0);
        }

        // Month and day take two digits each. The month is stored zero-based for Calendar but
        // passed to checkDate one-based.
        if (!isDigit(szDate, nIndex, 2)) {
            throw new ASN1DecodingException("Invalid Month");
        }
        // Calendarの月は0始まり
        nMonth = (szDate[nIndex++] - nASCII0) * 10
                + (szDate[nIndex++] - nASCII0);
        nMonth--;

        if (!isDigit(szDate, nIndex, 2)) {
            throw new ASN1DecodingException("Invalid Day");
        }
        nDay = (szDate[nIndex++] - nASCII0) * 10
                + (szDate[nIndex++] - nASCII0);

        // Check Day
        if (!checkDate(nYear, nMonth + 1, nDay)) {
            throw new ASN1DecodingException("Invalid Date");
        }

        if (!isDigit(szDate, nIndex, 2)) {
            throw new ASN1DecodingException("Invalid Hour");
        }
        nHour = (szDate[nIndex++] - nASCII0) * 10
                + (szDate[nIndex++] - nASCII0);
        // Hour 24 passes only after the checkHour24 hook, which accepts it by default, and is then
        // stored as hour 0 of the parsed date.
        if (0 <= nHour && nHour <= 24) {
            if (24 == nHour) {
                checkHour24(nHour);
                nHour = 0;
            }
        } else {
            throw new ASN1DecodingException("Invalid Hour");
        }

        if (!isDigit(szDate, nIndex, 2)) {
            throw new ASN1DecodingException("Invalid Minute");
        }
        nMinute = (szDate[nIndex++] - nASCII0) * 10
                + (szDate[nIndex++] - nASCII0);
        if (0 > nMinute || nMinute > 59) {
            throw new ASN1DecodingException("Invalid Minute");
        }

        // Seconds are read only in the formats listed here; in the others nSecond stays 0.
        if (nType == 1
                || nType == 2
                || nType == 6
                || nType == 12
                || nType == 7
                || nType == 13
                || nType == 10
                || nType == 9) {
            // 秒
            if (!isDigit(szDate, nIndex, 2)) {
                throw new ASN1DecodingException("Invalid Second");
            }
            nSecond = (szDate[nIndex++] - nASCII0) * 10
                    + (szDate[nIndex++] - nASCII0);
            if (0 <= nSecond && nSecond <= 59) {
            } else {
                throw new ASN1DecodingException("Invalid Second");
            }
        }

        // 小数部
        if (nType == 7
                || nType == 13
                || nType == 10) {

            // The separator must be '.' or ','. The number of fraction digits is not fixed but
            // derived from the total text length.
            checkDecimalPoint(szDate[nIndex++]);

            // Example: format 7 with 19 characters gives 19 - 16 + 1 = 4 fraction digits.
            int nDecimalDigit = getDecimalDigit(szDate.length, nType);
            if (!isDigit(szDate, nIndex, nDecimalDigit)) {
                throw new ASN1DecodingException("Invalid Mili Second");
            }

            // Digits are summed as an integer, most significant first, then scaled to three
            // digits. "5" gives 5 and then 500 ms, while "12345" gives 12345 and then 123 ms, with
            // the extra digits truncated.
            for (int i = (nDecimalDigit - 1); i >= 0; i--) {
                nMilisec += (szDate[nIndex++] - nASCII0) * ASN1Util.pow(10L, i);
            }
            checkDecimalValue(nMilisec);
            final int nTemp = 3 - nDecimalDigit;

            // ミリ秒（3桁）に合わせる
            if (nTemp >= 0) {
                nMilisec = (int) (nMilisec * ASN1Util.pow(10L, nTemp));
            } else {
                nMilisec = (int) (nMilisec / ASN1Util.pow(10L, nTemp * -1));
            }
        }

        // 時差
        if (nType == 4
                || nType == 2
                || nType == 11
                || nType == 12
                || nType == 13) {
            // In these formats a sign followed by hhmm is required. The offset is converted to
            // milliseconds and negated for '+', so adding it to the wall-clock time yields GMT:
            // +0930 gives -(9×3600000 + 30×60000) = -34200000 ms.
            chTmp = szDate[nIndex++];
            if (chTmp == '+' || chTmp == '-') {
                if (!isDigit(szDate, nIndex, 2)) {
                    throw new ASN1DecodingException("Invalid TD Hour");
                }
                nOffsetHour = (szDate[nIndex++] - nASCII0) * 10
                        + (szDate[nIndex++] - nASCII0);
                if (0 <= nOffsetHour && nOffsetHour <= 23) {
                } else {
                    throw new ASN1DecodingException("Invalid TD Hour");
                }
                offsetMiliSec = nOffsetHour * nHourToMS;

                if (!isDigit(szDate, nIndex, 2)) {
                    throw new ASN1DecodingException("Invalid TD Minute");
                }
                nOffsetMinute = (szDate[nIndex++] - nASCII0) * 10
                        + (szDate[nIndex++] - nASCII0);
                if (0 <= nOffsetMinute && nOffsetMinute <= 59) {
                } else {
                    throw new ASN1DecodingException("Invalid TD Minute");
                }
                offsetMiliSec += (nOffsetMinute * nMinToMS);

                if (chTmp == '+') {
                    offsetMiliSec *= -1;
                }
            } else {
                throw new ASN1DecodingException("Illegal Format");
            }
        }

        // 'Z'(GMT)
        if (nType == 1
                || nType == 3
                || nType == 8
                || nType == 9
                || nType == 10) {
            // These formats must end with 'Z', which marks the time as GMT.
            chTmp = szDate[nIndex++];
            if (chTmp == 'Z') {
                fIsGMT = true;
            } else {
                throw new ASN1DecodingException("Illegal Format");
            }
        }

        Calendar cal = null;
        // With neither 'Z' nor a non-zero offset, the fields are read in the JVM's default time
        // zone. Otherwise they are read in GMT and the offset is added afterwards.
        if (fIsGMT == false && offsetMiliSec == 0) {
            cal = Calendar.getInstance();
        } else {
            TimeZone tmz = TimeZone.getTimeZone("GMT");
            cal = Calendar.getInstance(tmz);
        }
        // clear() removes the current time that getInstance filled in, so only the parsed fields
        // define the instant.
        cal.clear();
        cal.set(Calendar.YEAR, nYear);
        cal.set(Calendar.MONTH, nMonth);
        cal.set(Calendar.DATE, nDay);
        cal.set(Calendar.HOUR_OF_DAY, nHour);
        cal.set(Calendar.MINUTE, nMinute);
        cal.set(Calendar.SECOND, nSecond);
        cal.set(Calendar.MILLISECOND, nMilisec);
        retMiliSec = cal.getTimeInMillis() + offsetMiliSec;

        return new Date(retMiliSec);
    }

    /**
     * 不要な冗長レングスの容認に対する処理(no-op).
     * @exception ASN1DecodingException ルール違反
     */
    public void checkLengthRedundancy()
            throws ASN1DecodingException {
    }

    /**
     * 未定レングスの容認に対する処理(no-op).
     * @exception ASN1DecodingException ルール違反
     */
    public void checkUndefineLength()
            throws ASN1DecodingException {
    }

    /**
     * 指定されたデータをブール値の内部表現にエンコード.
     * @param inValue エンコード前のデータ値
     * @return エンコード結果
     * @exception ASN1DecodingException 十分でない入力データ長
     * @exception IllegalArgumentException 入力データがnull
     */
    public boolean decodeBoolean(byte[] inValue)
            throws ASN1DecodingException {

        if (null == inValue) {
            throw new IllegalArgumentException("No input data given");
        }

        // Exactly one content octet is required. BER lets any non-zero octet mean true, so only
        // 0x00 reads as false.
        if (1 != inValue.length) {
            throw new ASN1DecodingException((short) 1);
        }

        return (0x00 == inValue[0]) ? false : true;
    }

    /**
     * オーバーライド可能な該当時間フォーマットチェック
     * @param inType データフォーマット
     * @exception ASN1DecodingException 許可されていないフォーマットである場合
     */
    protected void checkAllowType(short inType) throws ASN1DecodingException {
        // 現状は不要
    }

    /**
     * オーバーライド可能なDecimal Point(".",",")のチェック
     * @param inDecimal Decimal Point
     * @exception ASN1DecodingException 許可されていないフォーマットである場合
     */
    protected void checkDecimalPoint(char inDecimal)
            throws ASN1DecodingException {
        // Both separators are accepted by default; a subclass can override this to allow only one.
        if (inDecimal != '.' && inDecimal != ',') {

            throw new ASN1DecodingException((short) 23);
        }
    }

    /**
     * オーバーライド可能な小数点の値のチェック
     * @param inDecimalValue Decimal Point
     * @exception ASN1DecodingException 許可されていないフォーマットである場合
     */
    protected void checkDecimalValue(long inDecimalValue)
            throws ASN1DecodingException {
        // 現状は不要
    }

    /**
     * オーバーライド可能な「24時」のチェック
     * @param inHour 時間
     * @exception ASN1DecodingException 許可されていないフォーマットである場合
     */
    protected void checkHour24(int inHour) throws ASN1DecodingException {
        // 現状は不要
    }

    /**
     * 日付が適正かチェック.
     * @param inYear ⇒年
     * @param inMonth ⇒月
     * @param inDay ⇒日付
     * @return true=適正 false=不正
     */
    private boolean checkDate(int inYear, int inMonth, int inDay) {
        // 月
        if (inMonth < 1 || 12 < inMonth) {
            return false;
        }

        boolean bBissextile = false;
        // This is the Gregorian leap rule, under which 2000 is a leap year and 1900 is not.
        // Negative years are rejected outright.
        if (inYear >= 0) {
            if ((inYear % 4 == 0 && inYear % 100 != 0) || inYear % 400 == 0) {
                bBissextile = true;
            }
        } else {
            return false;
        }

        // 30日までの月
        if (inMonth == 4 || inMonth == 6 || inMonth == 9 || inMonth == 11) {
            if (inDay < 1 || 30 < inDay) {
                return false;
            }
        } else
        // 2月
        if (inMonth == 2) {
            if (bBissextile == true) {
                if (inDay < 1 || 29 < inDay) {
                    return false;
                }
            } else {
                if (inDay < 1 || 28 < inDay) {
                    return false;
                }
            }
        }
        // 31日までの月
        else {
            // All remaining months allow days 1 to 31.
            if (inDay < 1 || 31 < inDay) {
                return false;
            }
        }
        return true;
    }

    /**
     * DecimalPointの長さ.
     * @param inDataLength データ長
     * @param inType データタイプ
     * @return Decimal Digit 長さ
     */
    private int getDecimalDigit(int inDataLength, short inType) {
        int minLength = 0;
        // Each constant is the text length at which that format's fraction has exactly one digit,
        // so each extra character adds one digit. Any other format returns -1, but callers only
        // reach this method for formats 7, 13 and 10.
        switch (inType) {
            case 7:
                minLength = 16;
                break;

            case 13:
                minLength = 21;
                break;

            case 10:
                minLength = 17;
                break;
            default:
                // 上記以外は入り得ない
                return -1;
        }
        return inDataLength - minLength + 1;
    }

    /**
     * 指定されたデータを構造化復号.
     * @param inValue 構造化復号前のデータ値
     * @param inDecoder デコーダ
     * @return 構造化復号後のネストされたASN1Objectのベクタ
     * @exception ASN1DecodingException 十分でない入力データ長
     */
    public Vector decodeStructured(byte[] inValue, ASN1Decoder inDecoder)
            throws ASN1DecodingException {
        // Elements are parsed back to back: each ASN1Any is built at the current offset with the
        // given decoder, and its decoded length moves the offset to the next element. The do-while
        // always parses at least one element, so callers must pass non-empty input, which the
        // public wrappers check first.
        int nOffset = 0;
        Vector vec = new Vector();
        int nInValueLen = inValue.length;

        do {
            ASN1Object asn1Obj;
            asn1Obj = new ASN1Any(inValue, nOffset, inDecoder);
            nOffset += asn1Obj.getDecodedLength();
            vec.addElement(asn1Obj);
        } while (nOffset < nInValueLen);
        return vec;
    }

    /**
     * char列にあるデータは、数値かを判定
     * @param chArray char列
     * @param nOffSet OffSet値
     * @param nSize データ長
     * @return true=数字 false=数字ではない
     */
    private boolean isDigit(char[] chArray, int nOffSet, int nSize) {

        final char ch0 = '0';
        final char ch9 = '9';
        // nSize characters are checked starting at nOffSet; with a size of zero or less the loop
        // never runs and the result is true.
        int nEndOffset = nOffSet + nSize;
        char ch = 0;
        for (int i = nOffSet; i < nEndOffset; i++) {
            ch = chArray[i];
            if (!(ch0 <= ch && ch <= ch9)) {
                return false;
            }
        }
        return true;
    }
    /**
     * The encoding matched by the shortcut in decodeObjectIdentifier, paired with the dotted
     * string returned for it.
     */
    private final static byte[] REASONCODE_ENC = {0x55, 0x1d, 0x15};
    private final static String REASONCODE_OID = "2.5.29.21";
}
