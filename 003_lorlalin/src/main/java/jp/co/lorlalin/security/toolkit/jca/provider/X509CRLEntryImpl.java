/*
 * Represents one revoked-certificate entry of an X.509 CRL behind the
 * java.security.cert.X509CRLEntry API. The constructor DER-encodes the given ASN.1 object and
 * keeps those bytes as the entry's encoded form. It then reparses them as a sequence, and
 * decodeCRLEntry fills the serial number, revocation date and optional extensions in that order.
 * Every extension query reads fCrlEntryExtensions, where null means the entry has no extensions.
 * toString builds its text once and caches it; per-OID helpers look up an extension through
 * getExtensionValueCommon, unwrap its octet string and decode it. If decoding fails, the
 * extension's own text is printed instead.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateIssuer;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509Extension;
import jp.co.lorlalin.security.toolkit.x509.X509Extensions;
import jp.co.lorlalin.security.toolkit.x509.X509HoldInstructionCode;
import jp.co.lorlalin.security.toolkit.x509.X509InvalidityDate;
import jp.co.lorlalin.security.toolkit.x509.X509ReasonCode;
import jp.co.lorlalin.security.toolkit.x509.X509Time;
import jp.co.lorlalin.security.toolkit.x509.X509Util;

/**
 * X.509の証明書失効リストエントリークラス。<br>
 */
public class X509CRLEntryImpl extends X509CRLEntry {

    /**
     * CertificateIssuerのOIDラベル
     */
    private static final String OID_CERT_ISSUER = "2.5.29.29";

    /**
     * ReasonCodeのOIDラベル
     */
    private static final String OID_REASON_CODE = "2.5.29.21";

    /**
     * HoldInstructionCodeのOIDラベル
     */
    private static final String OID_HOLD_INSTRUCTION_CODE = "2.5.29.23";

    /**
     * InvalidityDateのOIDラベル
     */
    private static final String OID_INVALIDITY_DATE = "2.5.29.24";

    /**
     * エラーメッセージ（パラメータナル）。
     */
    private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";

    /**
     * エラーメッセージ（要素数不正）。
     */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
     * revokedCertificatesのDERエンコード値。
     */
    private byte[] fRevokedCertificateDERCache = null;

    /**
     * toStringの文字列表現。
     */
    private String fToStringCache = null;

    /**
     * 失効シリアル番号。
     */
    private BigInteger fUserCertificate = null;

    /**
     * 失効日時。
     */
    private Date fRevocationDate = null;

    /**
     * CRLエントリ固有の拡張領域。
     */
    private X509Extensions fCrlEntryExtensions = null;

    /**
     * コンストラクタ。<br>
     *
     * @param inCRLEntry CRLエントリーのASN.1オブジェクト
     * @param inDecoder ASN.1デコーダ
     * @exception CRLException 通常はありえない
     */
    protected X509CRLEntryImpl(ASN1Object inCRLEntry, ASN1Decoder inDecoder) throws CRLException {

        // パラメータチェック
        if (inCRLEntry == null || inDecoder == null) {
            // Null arguments fail fast with an unchecked exception instead of the declared
            // CRLException.
            throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
        }

        try {

            // revokedCertificateのDERエンコード値を保持
            byte[] bEnc = inCRLEntry.encode(new ASN1DEREncoder());
            // The encoding is cached before parsing, and getEncoded later returns it as is rather
            // than re-encoding the decoded fields.
            fRevokedCertificateDERCache = bEnc;

            // シーケンスに変換
            ASN1Sequence seq = new ASN1Sequence(bEnc, inDecoder);

            // 各項目をデコード
            decodeCRLEntry(seq, inDecoder);

        } catch (ASN1DecodingException e) {
            // Exception の throws句の変更ができないため、
            // ラッピングしてスローする
            CRLException ee = new CRLException(e.getMessage());
            // The ASN.1 exception is kept as the cause so its stack trace survives the wrapping in
            // the CRLException the API requires.
            ee.initCause(e);
            throw ee;

        } catch (ASN1EncodingException e) {
            // Exception の throws句の変更ができないため、
            // ラッピングしてスローする
            CRLException ee = new CRLException(e.getMessage());
            ee.initCause(e);
            throw ee;
        }
    }

    /**
     * エントリーのエンコード値を返します。<br>
     * <br>
     *
     * @return X.509失効リストのエンコード値
     * 
     * @exception CRLException 通常はありえない
     */
    public byte[] getEncoded() throws CRLException {

        // Returns the bytes produced in the constructor through ASN1Util.arraycopy instead of
        // handing out the field directly.
        return ASN1Util.arraycopy(fRevokedCertificateDERCache);
    }

    /**
     * 失効リストエントリーの文字列表現を返します。<br>
     * <br>
     *
     * @return X.509証明書のエントリー文字列表現
     */
    public String toString() {

        // 作成済みの場合はキャッシュした文字列表現を返却
        if (fToStringCache == null) {

            // StringBufferの作成
            StringBuffer oBuf = new StringBuffer();

            // ユーザ証明書部分の文字列表現を作成
            getUserCertificateString(oBuf);

            // 失効日時部分の文字列表現を作成
            getRevocationDateString(oBuf);

            // CRL Entry Extensionsの文字列表現を作成
            if (fCrlEntryExtensions != null) {
                // An entry without extensions gets only the serial and date lines.
                getCrlEntryExtensionsString(oBuf);
            }

            // 文字列表現の作成
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
            // The result is cached on first call, so later changes made through the protected
            // setters do not show up unless the cache is reset with setFToStringCache(null).
            fToStringCache = oBuf.toString();

        }

        return fToStringCache;
    }

    /**
     * 失効リストエントリーの指定した拡張項目のエンコード値を返します。<br>
     * 指定した拡張項目が存在しない場合nullを返します。<br>
     *
     * @param oid 拡張項目のOID文字列
     * @return 指定項目エンコード値（oidが存在しない場合null）
     */
    public byte[] getExtensionValue(String oid) {

        // ASN1EncodingExceptionがスローされた場合はnullを返す
        try {

            // A null oid still throws IllegalArgumentException from getExtensionValueCommon; only
            // an encoding failure is turned into null, which looks the same as an absent
            // extension.
            return getExtensionValueCommon(oid);

        } catch (ASN1EncodingException e) {

            return null;
        }
    }

    /**
     * 失効リストエントリーのクリティカルな拡張項目のOID文字列セットを返します。<br>
     * 拡張項目が存在しない場合はnullを、クリティカルな拡張項目が存在しない場合は空のセットを返します。<br>
     *
     * @return クリティカルな拡張項目のOID文字列セット
     */
    public Set getCriticalExtensionOIDs() {

        // No extensions at all gives null, while extensions without any critical one give an empty
        // set; callers must tell these two cases apart.
        if (isExistExtension()) {

            Vector OIDVec = fCrlEntryExtensions.getCriticalExtension();

            if (OIDVec == null) {
                return new HashSet();
            }
            else {
                // The OIDs are copied into a new HashSet, so changing the returned set leaves the
                // stored extensions alone.
                return new HashSet(OIDVec);
            }
        }
        else {
            return null;
        }
    }

    /**
     * 失効リストエントリーのノンクリティカルな拡張項目のOID文字列セットを返します。<br>
     * 拡張項目が存在しない場合はnullを、ノンクリティカルな拡張項目が存在しない場合は空のセットを返します。<br>
     *
     * @return ノンクリティカルな拡張項目のOID文字列セット
     */
    public Set getNonCriticalExtensionOIDs() {

        // Same null-versus-empty rule as getCriticalExtensionOIDs, applied to the non-critical
        // list.
        if (isExistExtension()) {

            Vector OIDVec = fCrlEntryExtensions.getNonCriticalExtension();

            if (OIDVec == null) {
                return new HashSet();
            }
            else {
                return new HashSet(OIDVec);
            }
        }
        else {
            return null;
        }
    }

    /**
     * 失効リストエントリーのサポートされていないクリティカル拡張項目のの有無を返します。<br>
     *
     * @return 　trueの場合、サポートされていないクリティカルな拡張項目存在<br>
     * 　　　　　 falseの場合、サポートされていないクリティカルな拡張項目なし
     */
    public boolean hasUnsupportedCriticalExtension() {

        if (isExistExtension()) {

            Vector OIDVec = fCrlEntryExtensions.getCriticalExtension();

            if (OIDVec == null) {
                return false;
            }
            else {
                for (int i = 0; i < OIDVec.size(); i++) {
                    if (OIDVec.get(i).equals(OID_CERT_ISSUER) != true) {
                        return true;
                    }
                }
                return false;
            }
        }
        else {
            return false;
        }

    }

    /**
     * 失効リストエントリーの拡張項目の有無を返します。<br>
     *
     * @return true:拡張項目存在、false:拡張項目不在
     */
    public boolean hasExtensions() {
        return isExistExtension();
    }

    /**
     * 失効日時を返します。<br>
     *
     * @return 失効日時
     */
    public Date getRevocationDate() {
        // A new Date is returned so callers cannot change the stored revocation time.
        return new Date(fRevocationDate.getTime());
    }

    /**
     * 証明書シリアル番号を返します。<br>
     *
     * @return 失効証明書のシリアル番号
     */
    public BigInteger getSerialNumber() {
        // Rebuilds an equal BigInteger from the two's-complement bytes.
        return new BigInteger(fUserCertificate.toByteArray());
    }

    /**
     * 失効リストエントリーの拡張領域を返します。<br>
     *
     * @return CRLエントリー拡張領域
     */
    public X509Extensions getCrlEntryExtensions() {
        // Returns the live extensions object, which is null when the entry has none.
        return fCrlEntryExtensions;
    }

    /**
     * 失効リストエントリーのデコード。<br>
     * 各項目を分解してデコードする。<br>
     *
     * @param inSeq デコード対象のASN.1シーケンス
     * @param inAsn1Dec デコーダ
     * @exception X509DecodingException 失効リストフォーマット不正
     */
    protected void decodeCRLEntry(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        // 要素数が３を超える場合は例外をスロー
        if (inSeq.size() > 3) {
            // エラーのためCRLエントリーは復元しない
            throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }

        // Elements are read strictly in sequence order: serial, then revocation date, then an
        // optional third element taken as the extensions.
        ASN1Object obj;

        // ユーザ証明書
        obj = inSeq.getNextElement();
        decodeUserCertificateOfCRLEntry(obj, inAsn1Dec);

        // 失効日時
        obj = inSeq.getNextElement();
        decodeRevocationDateOfCRLEntry(obj, inAsn1Dec);

        // CRLエントリ固有の拡張領域（任意）
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
            decodeCrlEntryExtensionsOfCRLEntry(obj, inAsn1Dec);
        }

    }

    /**
     * 失効リストエントリーの言語群のデコード。<br>
     * ユーザ証明書をデコードする。<br>
     *
     * @param inObj デコード対象のASN.1オブジェクト
     * @param inAsn1Dec デコーダ
     * @exception X509DecodingException デコードエラー
     */
    protected void decodeUserCertificateOfCRLEntry(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {

        // The serial's bytes are read as a big-endian two's-complement value, so a leading 0x00
        // keeps a high-bit serial positive.
        fUserCertificate = new BigInteger(new X509CertificateSerialNumber(inObj, inAsn1Dec).getBytes());

    }

    /**
     * 失効リストエントリーの言語群のデコード。<br>
     * 失効日時デコード<br>
     *
     * @param inObj デコード対象のASN.1オブジェクト
     * @param inAsn1Dec ASN.1デコーダ
     * @exception X509DecodingException デコードエラー
     */
    protected void decodeRevocationDateOfCRLEntry(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {

        // 失効日時
        fRevocationDate = new X509Time(inObj, inAsn1Dec).getDate();

    }

    /**
     * 失効リストエントリーの言語群のデコード。<br>
     * CRLエントリ固有の拡張領域デコード。<br>
     *
     * @param inObj デコード対象のASN.1オブジェクト
     * @param inAsn1Dec ASN.1デコーダ
     * @exception X509DecodingException デコードエラー
     */
    protected void decodeCrlEntryExtensionsOfCRLEntry(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {

        // 長さのチェック
        if (inObj.getValue().length != 0) {
            // An extensions element with empty content leaves fCrlEntryExtensions null, so
            // hasExtensions then reports false.
            fCrlEntryExtensions = new X509Extensions(inObj, inAsn1Dec);
        }

    }

    /**
     * 失効リストエントリーのユーザ証明書の文字列作成。<br>
     * ユーザ証明書の文字列化。<br>
     *
     * @param oBuf 文字列バッファー
     */
    protected void getUserCertificateString(StringBuffer oBuf) {

        // Writes a line such as " SerialNumber: [    <hex> ] ", with the date part appended right
        // after it; the hex comes from toByteArray, so serial 128 prints the two bytes 0x00 and
        // 0x80.
        String sLeft = "[";
        String sRight = "]";
        String s4Space = "    ";
        String sSpace = " ";
        String sColon = ": ";
        String sUserCertificate = "SerialNumber";

        // ユーザ証明書
        oBuf.append(sSpace);
        oBuf.append(sUserCertificate);
        oBuf.append(sColon);

        // 開き括弧
        oBuf.append(sLeft);

        // 4スペースインデント
        oBuf.append(s4Space);

        // シリアル番号のバイト配列
        byte[] serialBuf = fUserCertificate.toByteArray();

        // byte配列のサイズ格納
        int nSerialSize = serialBuf.length;

        // 4バイト毎に空白を挿入する
        for (int i = 0; i < nSerialSize; i++) {

            // シリアル番号のhex表示
            oBuf.append(X509Util.byteToHexString(serialBuf[i]).toLowerCase());

            // 4バイト毎に空白を挿入
            if (((i + 1) % 4) == 0) {
                // A space goes after every fourth byte except the last, so five bytes print as
                // bytes one to four, a space, then byte five, and exactly eight bytes end with no
                // extra space.
                if ((i + 1) != nSerialSize) {
                    oBuf.append(sSpace);
                }
            }

        }

        // スペース追加
        oBuf.append(sSpace);

        // 閉じ括弧
        oBuf.append(sRight);
        // The trailing space lets the "On: " date text follow on the same line.
        oBuf.append(sSpace);

    }

    /**
     * 失効リストエントリーの失効日の文字列作成。<br>
     * 失効日の文字列化。<br>
     *
     * @param oBuf 文字列バッファー
     */
    protected void getRevocationDateString(StringBuffer oBuf) {

        // The date is printed with Date.toString, which uses the default time zone, and ends the
        // line.
        String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;
        String sColon = ": ";
        String sRevocationDate = "On";

        // 失効日時
        oBuf.append(sRevocationDate);
        oBuf.append(sColon);
        oBuf.append(fRevocationDate.toString());
        oBuf.append(sSeparator);

    }

    /**
     * 失効リストエントリーのCRLエントリ固有の拡張領域の文字列作成。<br>
     * CRLエントリ固有の拡張領域の文字列化。<br>
     *
     * @param oBuf 文字列バッファー
     */
    protected void getCrlEntryExtensionsString(StringBuffer oBuf) {

        // CRLエントリ固有の拡張領域が存在している場合は文字列表現作成
        if (isExistExtension()) {

            // This method re-checks for extensions even though toString already did, so it is also
            // safe to call directly.
            String sColon = ": ";
            String sSeparator = X509Util.TOKEN_LINE_SEPARATOR;
            String s4Space = "    ";

            // 拡張領域の取得
            X509Extensions ext = fCrlEntryExtensions;

            // 4スペースインデント
            oBuf.append(s4Space);

            // 拡張領域の個数
            int extenNum = ext.getExtenNum();
            // The header line shows the extension count; the loop then takes exactly that many
            // elements from getExtensionAll, so the count and the collection must agree.
            String sCrlEntryExtensions = "CRL Enrty Extensions";

            // Extensions全体の文字列表現を作成
            oBuf.append(sCrlEntryExtensions);
            oBuf.append(sColon);
            oBuf.append(extenNum);
            oBuf.append(sSeparator);

            // 拡張領域
            Enumeration oEnum = ext.getExtensionAll().elements();

            // 文字列表現内の区切り文字
            String sTrimedTokenEqual = " = ".trim();

            // 拡張項目分のループ
            for (int i = 0; i < extenNum; i++) {

                // 拡張項目の取得
                X509Extension exten = (X509Extension) oEnum.nextElement();

                // 拡張項目のオブジェクト識別子表現
                String oIDStr = exten.getExtnId().getOIDString();

                // 拡張項目の文字列表現を作成

                // 先頭の4スペースインデント
                oBuf.append(s4Space);

                // 左大括弧
                oBuf.append("[");

                // 拡張項目の連番
                oBuf.append(i + 1);

                // 右大括弧
                oBuf.append("]");

                oBuf.append(sColon);

                // 拡張項目のObjId文字列
                oBuf.append("ObjectId");
                oBuf.append(sColon);
                oBuf.append(oIDStr);
                oBuf.append(" ");

                // 拡張項目のCritical/Non-Critical文字列
                oBuf.append("Criticality");
                // Trimming " = " yields "=", so criticality prints without spaces around the sign.
                oBuf.append(sTrimedTokenEqual);
                oBuf.append(exten.isCritical());
                oBuf.append(sSeparator);

                // 拡張項目のobjectidごとの文字列化
                if (oIDStr.equals(OID_REASON_CODE)) {

                    // Reason Code

                    try {
                        // The value is decoded before anything is appended, so a failure leaves no
                        // partial line ahead of the fallback text.
                        String sReasonCode = getReasonCode();
                        String sReasonCodeBase = "Reason Code";

                        // 失効理由
                        // 4スペースインデント
                        oBuf.append(s4Space);
                        oBuf.append(sReasonCodeBase);
                        oBuf.append(sColon);
                        // REASON_KEY表示
                        oBuf.append(sReasonCode);
                        oBuf.append(sSeparator);

                    } catch (Exception e) {
                        // デコードできなかった場合は、ASN1表示を行う
                        oBuf.append(exten.toString());
                    }

                } else if (oIDStr.equals(OID_HOLD_INSTRUCTION_CODE)) {

                    // Instruction Code

                    try {
                        // Same pattern as Reason Code: decode first, then append the indented
                        // line, or fall back to the extension's text.
                        String sHoldInstructionCode = getHoldInstructionCode();
                        String sHoldInstructionCodeBase = "Hold Instruction Code";

                        // Instruction Code
                        // 4スペースインデント
                        oBuf.append(s4Space);
                        oBuf.append(sHoldInstructionCodeBase);
                        oBuf.append(sColon);
                        oBuf.append(sHoldInstructionCode);
                        oBuf.append(sSeparator);

                    } catch (Exception e) {
                        // デコードできなかった場合は、ASN1表示を行う
                        oBuf.append(exten.toString());
                    }

                } else if (oIDStr.equals(OID_INVALIDITY_DATE)) {

                    // Invalidity Date

                    try {
                        // Same decode-first pattern, printing the text of X509InvalidityDate.
                        String sInvalidityDate = getInvalidityDate();
                        String sInvalidityString = "Invalidity Date";

                        // Invalidity Date
                        // 4スペースインデント
                        oBuf.append(s4Space);
                        oBuf.append(sInvalidityString);
                        oBuf.append(sColon);

                        oBuf.append(sInvalidityDate);
                        oBuf.append(sSeparator);

                    } catch (Exception e) {
                        // デコードできなかった場合は、ASN1表示を行う
                        oBuf.append(exten.toString());
                    }

                } else if (oIDStr.equals(OID_CERT_ISSUER)) {

                    // Certificate Issuer

                    try {
                        // Prints a bracketed block: "Certificate Issuer[" and a line break, then
                        // the issuer text between four-space indents, then "]" and a line break.
                        String sCertificateIssuer = getCertificateIssuerString();
                        String sCieString = "Certificate Issuer";

                        // Certificate Issuer
                        // 4スペースインデント
                        oBuf.append(s4Space);
                        oBuf.append(sCieString);
                        oBuf.append("[");

                        oBuf.append(sSeparator);

                        // 4スペースインデント
                        oBuf.append(s4Space);

                        oBuf.append(sCertificateIssuer);

                        // 4スペースインデント
                        oBuf.append(s4Space);

                        // Certificate Issuer ]の追加
                        oBuf.append("]");
                        oBuf.append(sSeparator);

                    } catch (Exception e) {
                        // デコードできなかった場合は、ASN1表示を行う
                        oBuf.append(exten.toString());
                    }

                } else {
                    // Any OID without a dedicated branch is printed through
                    // X509Extension.toString.
                    oBuf.append(exten.toString());
                }

            }

        }

    }

    /**
     * クラスのプロパティを取得する。
     *
     * @return fRevokedCertificateDERCache
     */
    protected byte[] getFRevokedCertificateDERCache() {
        // Returns the field itself, so changes made by the caller reach the stored encoding that
        // getEncoded copies.
        return fRevokedCertificateDERCache;
    }

    /**
     * クラスのプロパティを設定する。
     *
     * @param revokedCertificateDERCache fRevokedCertificateDERCache に設定する値
     */
    protected void setFRevokedCertificateDERCache(byte[] revokedCertificateDERCache) {
        // Replacing the encoding does not touch the decoded fields or the cached string.
        fRevokedCertificateDERCache = revokedCertificateDERCache;
    }

    /**
     * クラスのプロパティを取得する。
     *
     * @return fToStringCache
     */
    protected String getFToStringCache() {
        return fToStringCache;
    }

    /**
     * クラスのプロパティを設定する。
     *
     * @param toStringCache fToStringCache に設定する値
     */
    protected void setFToStringCache(String toStringCache) {
        // Setting null forces toString to rebuild its text on the next call.
        fToStringCache = toStringCache;
    }

    /**
     * クラスのプロパティを取得する。
     *
     * @return fUserCertificate
     */
    protected BigInteger getFUserCertificate() {
        return fUserCertificate;
    }

    /**
     * クラスのプロパティを設定する。
     *
     * @param userCertificate fUserCertificate に設定する値
     */
    protected void setFUserCertificate(BigInteger userCertificate) {
        // The decoded fields can be replaced freely, but toString keeps any text it has already
        // cached.
        fUserCertificate = userCertificate;
    }

    /**
     * クラスのプロパティを取得する。
     *
     * @return fRevocationDate
     */
    protected Date getFRevocationDate() {
        return fRevocationDate;
    }

    /**
     * クラスのプロパティを設定する。
     *
     * @param revocationDate fRevocationDate に設定する値
     */
    protected void setFRevocationDate(Date revocationDate) {
        fRevocationDate = revocationDate;
    }

    /**
     * クラスのプロパティを取得する。
     *
     * @return fCrlEntryExtensions
     */
    protected X509Extensions getFCrlEntryExtensions() {
        return fCrlEntryExtensions;
    }

    /**
     * クラスのプロパティを設定する。
     *
     * @param crlEntryExtensions fCrlEntryExtensions に設定する値
     */
    protected void setFCrlEntryExtensions(X509Extensions crlEntryExtensions) {
        // Setting null makes every extension query behave as if the entry had no extensions.
        fCrlEntryExtensions = crlEntryExtensions;
    }

    /**
     * 拡張領域の存在チェック。<br>
     * <br>
     *
     * @return true:CRLエントリ固有の拡張領域が存在している。
     */
    private boolean isExistExtension() {

        // The single test all extension queries rely on.
        return fCrlEntryExtensions != null;

    }

    /**
     * OID=2.5.29.21 Reason Code 取得処理。<br>
     * <br>
     *
     * @return 通常文字列反映
     * @exception ASN1EncodingException エンコードエラー
     * @exception ASN1DecodingException デコードエラー
     */
    private String getReasonCode() throws ASN1EncodingException, ASN1DecodingException {

        // 該当OIDの値をデコードする
        // 該当の文字列が存在しない場合には、nullを返す
        byte[] bObj = getExtensionValueCommon(OID_REASON_CODE);
        // Null is returned when the extension is missing; in toString this branch only runs for an
        // OID already found, so the lookup succeeds.
        if (bObj == null) {
            return null;
        }

        // getExtensionValueCommon returns the BER-encoded octet string, so it is parsed back here
        // and its inner bytes are what X509ReasonCode decodes.
        ASN1DERDecoder derDec = new ASN1DERDecoder();

        // OctetStringを生成
        ASN1OctetString oct = new ASN1OctetString(bObj, derDec);

        // ReasonCodeの生成
        X509ReasonCode code = new X509ReasonCode(oct.getBytes(), derDec, isCriticalExtension(OID_REASON_CODE));
        // The text comes from X509ReasonCode, which is also given the extension's criticality.
        return code.toString();
    }

    /**
     * OID=2.5.29.23 Hold Instruction Code 取得処理。<br>
     * <br>
     *
     * @return holdinstruction code
     * @exception ASN1EncodingException エンコードエラー
     * @exception ASN1DecodingException デコードエラー
     */
    private String getHoldInstructionCode() throws ASN1EncodingException, ASN1DecodingException {

        // 該当OIDの値をデコードする
        // 該当の文字列が存在しない場合には、nullを返す
        byte[] bObj = getExtensionValueCommon(OID_HOLD_INSTRUCTION_CODE);
        if (bObj == null) {
            return null;
        }

        // Same unwrapping as getReasonCode, decoded into X509HoldInstructionCode.
        ASN1DERDecoder derDec = new ASN1DERDecoder();

        // OctetStringを生成
        ASN1OctetString oct = new ASN1OctetString(bObj, derDec);

        // Holdinstruction Codeの生成
        X509HoldInstructionCode code = new X509HoldInstructionCode(oct.getBytes(), derDec,
            isCriticalExtension(OID_HOLD_INSTRUCTION_CODE));

        return code.toString();
    }

    /**
     * OID=2.5.29.24 Invalidity Date 取得処理。<br>
     * <br>
     *
     * @return Invalidity Date 日付の文字列
     * @exception ASN1EncodingException エンコードエラー
     * @exception ASN1DecodingException デコードエラー
     */
    private String getInvalidityDate() throws ASN1EncodingException, ASN1DecodingException {

        // 該当OIDの値をデコードする
        // 該当の文字列が存在しない場合には、nullを返す
        byte[] bObj = getExtensionValueCommon(OID_INVALIDITY_DATE);
        if (bObj == null) {
            return null;
        }

        // Same unwrapping, decoded into X509InvalidityDate.
        ASN1DERDecoder derDec = new ASN1DERDecoder();

        // OctetStringを生成
        ASN1OctetString oct = new ASN1OctetString(bObj, derDec);

        // InvalidityDateの生成
        X509InvalidityDate date = new X509InvalidityDate(oct.getBytes(), derDec, isCriticalExtension(OID_INVALIDITY_DATE));

        return date.toString();
    }

    /**
     * OID=2.5.29.29 Certificate Issuer 取得処理。<br>
     * <br>
     *
     * @return Certificate Issuerの取得
     * @throws ASN1EncodingException エンコードエラー
     * @throws ASN1DecodingException デコードエラー
     */
    private String getCertificateIssuerString() throws ASN1EncodingException, ASN1DecodingException {

        // 該当OIDの値をデコードする
        // 該当の文字列が存在しない場合には、nullを返す
        byte[] bObj = getExtensionValueCommon(OID_CERT_ISSUER);
        if (bObj == null) {
            return null;
        }

        // Same unwrapping, but X509CertificateIssuer is built without a criticality flag.
        ASN1DERDecoder derDec = new ASN1DERDecoder();

        // OctetStringを生成
        ASN1OctetString oct = new ASN1OctetString(bObj, derDec);

        // CertificateIssuerの生成
        X509CertificateIssuer issuer = new X509CertificateIssuer(oct.getBytes(), derDec);

        return issuer.toString();
    }

    /**
     * クリティカルであるかをチェックする。<br>
     * <br>
     *
     * @param inOID オブジェクトID文字列
     * @return trueの場合、指定のオブジェクトクリティカル<br>
     *         falseの場合、指定のオブジェクトノンクリティカル
     */
    private boolean isCriticalExtension(String inOID) {
        // The cast holds because getCriticalExtensionOIDs returns either null or a HashSet.
        HashSet extSet = (HashSet) getCriticalExtensionOIDs();
        if (extSet == null) {
            // No extensions means nothing is critical.
            return false;
        }

        return extSet.contains(inOID);
    }

    /**
     * 指定した拡張項目の値をBERエンコードして返す。
     *
     * @param oid 拡張項目のOID文字列
     * @return 拡張項目値のエンコード値（存在しない場合null）
     * @throws ASN1EncodingException エンコードエラー
     */
    private byte[] getExtensionValueCommon(String oid) throws ASN1EncodingException {
        // A null OID throws IllegalArgumentException, which neither getExtensionValue nor the
        // toString helpers' catch blocks turn into null.
        if (oid == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
        }

        if (isExistExtension()) {
            X509Extension extn = fCrlEntryExtensions.getExtension(oid);
            if (extn != null) {
                // Returns the full BER encoding of the extnValue octet string, wrapper included,
                // as X509CRLEntry.getExtensionValue expects.
                return extn.getExtnValue().encode(new ASN1BEREncoder());
            }
        }
        // Reached both when there are no extensions and when the OID is absent.
        return null;
    }

}
