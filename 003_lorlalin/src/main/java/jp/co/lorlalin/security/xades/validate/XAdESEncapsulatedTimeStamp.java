/*
 * Holds one timestamp token with the genTime read from it, a key derived from the token bytes, and
 * the Id attribute of the element it came from. One of the two protected setters fills the object
 * first; both decode the token through getGenTimeForTimeStamp before writing any field, so a token
 * that fails to decode leaves the object as it was. After that, updateTSToken may replace the
 * token only with one whose genTime equals the stored one, and it raises the flag that isUpdate
 * reports.
 */
package jp.co.lorlalin.security.xades.validate;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.util.TSTokenUniqueKey;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.utils.codec.Base64;

/**
 * EncapsulatedTimeStamp要素に対応するクラスです。
 */
public class XAdESEncapsulatedTimeStamp {
    /**
     * TimeStampを識別するための、一意の識別子
     */
    private String m_sId = null;

    /**
     * EncapsulatedTimeStamp要素のId属性の値。
     */
    private String m_sEncapsulatedTimeStampId = null;

    /**
     * タイムスタンプトークン
     */
    private byte[] m_bTSToken = null;

    /**
     * TSTokenに含まれているgenTimeの日時
     */
    private Calendar m_dGenTime = null;

    /**
     * TSTokenを更新したフラグ
     */
    private boolean m_fUpdate = false;

    /**
     * 例外メッセージ(引数パラメータ不正(XMLEncapsulatedTimeStamp))
     */
    private static final String XETS_WO_ETS = "XMLEncapsulatedTimeStamp\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";

    /**
     * 例外メッセージ(引数パラメータ不正(byte[]))
     */
    private static final String SXETS_WO_TST = "TSToken\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";

    /**
     * 例外メッセージ(引数パラメータ不正(byte[]))
     */
    private static final String UTST_WO_TST = "TSToken\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";

    /**
     * 例外メッセージ(内部データ不正(ID))
     */
    private static final String UTST_WO_ID = "\u66f4\u65b0\u306b\u8a72\u5f53\u3059\u308bTimeStamp\u304c\u5b58\u5728\u3057\u307e\u305b\u3093";

    /**
     * 例外メッセージ(引数パラメータ不正(更新前と同じTST))
     */
    private static final String UTST_UM_TST = "\u66f4\u65b0\u524d\u306eTST\u3068\u540c\u3058TST\u3092\u8a2d\u5b9a\u3057\u3066\u3044\u307e\u305b\u3093";

    /**
     * 例外メッセージ(getGenTimeCalendarからの例外(TSToken))
     */
    private static final String GGTTS_IVD_TST = "TSToken\u304b\u3089genTime\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093";

    /**
     * ログメッセージ(getGenTimeCalendarからの例外(TSToken))
     */
    private static final String GGTTS_LOG_IVD_TST = "getGenTimeCalendar()\u304b\u3089catch";

    /**
     * コンストラクタ
     */
    protected XAdESEncapsulatedTimeStamp() {
    }

    /**
     * デストラクタ
     */
    protected final void finalize() throws Throwable {
        // References are dropped before the superclass finalizer runs; the Calendar is also
        // cleared, and since getGenTime returns this same instance, a caller still holding it sees
        // its fields cleared too.
        this.m_bTSToken = null;
        if (this.m_dGenTime != null) {
            this.m_dGenTime.clear();
            this.m_dGenTime = null;
        }
        this.m_sEncapsulatedTimeStampId = null;
        this.m_sId = null;
        super.finalize();
    }

    /**
     * XAdESEncapsulatedTimeStamp内の情報を設定します。<br>
     * @param oEncapsulatedTimeStamp EncapsulatedTimeStamp要素
     * @throws XAdESParameterException <ul>
     * <li>EncapsulatedTimeStamp要素が未設定の場合 XETS_WO_ETS</li>
     * <li>TSTokenが不正な場合 GGTTS_IVD_TST(GENTIME取得関連)</li>
     * </ul>
     */
    protected final void setXAdESEncapsulatedTimeStamp(XMLEncapsulatedTimeStamp oEncapsulatedTimeStamp) throws XAdESParameterException {

        // Loggerを取得
        Logger oLogger = XAdESLogManager.getLogger();

        // A null element is logged at SEVERE and rejected before any field is touched.
        if (oEncapsulatedTimeStamp == null) {
            XAdESParameterException e = new XAdESParameterException(XETS_WO_ETS);
            oLogger.log(Level.SEVERE, XETS_WO_ETS, e);
            throw e;
        }

        Calendar dGenTime = null;
        String sEncapsulatedTimeStampId = oEncapsulatedTimeStamp.getId();
        // An empty Id attribute is stored as null, so getEncapsulatedTimeStampId reports null
        // rather than an empty string.
        if (sEncapsulatedTimeStampId.length() == 0) {
            sEncapsulatedTimeStampId = null;
        }
        byte[] bTSToken = (byte[]) null;

        // The token bytes from the element are decoded for genTime first; a decode failure throws
        // from getGenTimeForTimeStamp, and the fields below are never reached.
        bTSToken = oEncapsulatedTimeStamp.getBase64();
        // genTimeを取得する
        // 例外が発生した場合は、getGenTimeForTimeStamp()にて例外処理を行う
        dGenTime = getGenTimeForTimeStamp(bTSToken);

        // EncapsulatedTimeStamp要素を選択するときにIDを使っているので、
        // ID的なものをつけてあげなければ、どれがどれかわからない。
        String sId = TSTokenUniqueKey.generate(bTSToken);

        // TSTokenを設定
        this.m_sId = sId;
        // All four fields are assigned together only after decoding and key generation succeed, so
        // a failure earlier keeps the previous state intact.
        this.m_sEncapsulatedTimeStampId = sEncapsulatedTimeStampId;
        this.m_bTSToken = bTSToken;
        this.m_dGenTime = dGenTime;
    }

    /**
     * XAdESEncapsulatedTimeStamp内の情報を設定します。<br>
     * @param bTSToken タイムスタンプトークン(バイナリ)
     * @throws XAdESParameterException <ul>
     * <li>TSTokenが未設定の場合 SXETS_WO_TST</li>
     * <li>TSTokenが不正な場合 GGTTS_IVD_TST(GENTIME取得関連)</li>
     * </ul>
     */
    protected final void setXAdESEncapsulatedTimeStamp(byte[] bTSToken) throws XAdESParameterException {
        // タイムスタンプトークンが未設定の場合に対する例外
        Logger oLogger = XAdESLogManager.getLogger();

        // Same null rule as the element overload, with its own message.
        if (bTSToken == null) {
            XAdESParameterException e = new XAdESParameterException(SXETS_WO_TST);
            oLogger.log(Level.SEVERE, SXETS_WO_TST, e);
            throw e;
        }

        // Unlike the element overload, this one leaves m_sEncapsulatedTimeStampId untouched, so a
        // value set earlier stays.
        Calendar dGenTime = null;
        dGenTime = getGenTimeForTimeStamp(bTSToken);

        String sId = TSTokenUniqueKey.generate(bTSToken);
        // TSTokenを設定
        this.m_sId = sId;
        // The caller's array is kept as passed; getTSToken copies on the way out.
        this.m_bTSToken = bTSToken;
        this.m_dGenTime = dGenTime;
    }

    /**
     * TimeStampIdを取得します。<br>
     * @return TimeStampId
     */
    public final String getId() {
        // Null until a setter has succeeded; after updateTSToken it is the key of the new token.
        return this.m_sId;
    }

    /**
     * EncapsulatedTimeStamp要素のId属性の値を取得します。<br>
     * @return EncapsulatedTimeStamp要素のId属性の値
     */
    public final String getEncapsulatedTimeStampId() {
        return this.m_sEncapsulatedTimeStampId;
    }

    /**
     * TSTokenを取得します。<br>
     * @return TSToken
     */
    public final byte[] getTSToken() {

        // Returns a fresh copy each call, so changing the result never alters the stored token.
        if (this.m_bTSToken == null) {
            return null;
        } else {
            byte[] bTSTokenTemp = (byte[]) null;
            bTSTokenTemp = new byte[this.m_bTSToken.length];
            System.arraycopy(this.m_bTSToken, 0, bTSTokenTemp, 0, this.m_bTSToken.length);

            return bTSTokenTemp;
        }

    }

    /**
     * TSTokenに含まれているgenTimeの日時を返します。<br>
     * @return GenTime
     */
    public final Calendar getGenTime() {
        // Returns the stored Calendar instance itself.
        return this.m_dGenTime;
    }

    /**
     * TSTokenを更新します。<br>
     * @param bTSToken タイムスタンプトークン
     * @throws XAdESParameterException パラメータが不正のとき。TSTokenのnullチェック
     * @throws XAdESCallingSequenceException 更新するタイムスタンプが存在しない場合
     */
    public final void updateTSToken(byte[] bTSToken) throws XAdESParameterException, XAdESCallingSequenceException {

        // タイムスタンプトークンが未設定の場合
        Logger oLogger = XAdESLogManager.getLogger();

        byte[] bTSTokenTemp = (byte[]) null;
        // Checks run in order: null token first, then whether any token was ever set.
        if (bTSToken == null) {
            XAdESParameterException e = new XAdESParameterException(UTST_WO_TST);
            oLogger.log(Level.SEVERE, UTST_WO_TST, e);
            throw e;
        }

        // タイムスタンプが未だ設定されていない場合は、更新ではなく、
        // 追加(セット)してくれというように誘導する。
        if (this.m_sId == null) {
            // A null m_sId means no setter has succeeded yet, so there is nothing to update and
            // the caller must set instead.
            XAdESCallingSequenceException e = new XAdESCallingSequenceException(UTST_WO_ID);
            oLogger.log(Level.SEVERE, UTST_WO_ID, e);
            throw e;
        }

        // The new key is computed before the genTime check, but fields are only written after that
        // check passes.
        String sId = TSTokenUniqueKey.generate(bTSToken);

        Calendar dGenTime = getGenTimeForTimeStamp(bTSToken);
        // Calendar.equals compares the time value and calendar settings such as time zone; a
        // stored genTime of 10:00:00.000 against a new token's 10:00:00.500 differs, so the update
        // is rejected and the old token stays.
        if (!dGenTime.equals(this.m_dGenTime)) {
            // genTimeが更新前のTSTと異なる場合はエラー
            XAdESParameterException e = new XAdESParameterException(UTST_UM_TST);
            oLogger.log(Level.SEVERE, UTST_UM_TST, e);
            throw e;
        }

        // m_dGenTime is not reassigned because it equals the new one, and the element Id is kept;
        // here the token is stored as a copy, so the caller's array can change afterwards without
        // effect.
        this.m_sId = sId;
        bTSTokenTemp = new byte[bTSToken.length];
        System.arraycopy(bTSToken, 0, bTSTokenTemp, 0, bTSToken.length);
        this.m_bTSToken = bTSTokenTemp;
        // The flag is only raised here; it goes back to false only through setUpdate(false).
        setUpdate(true);

    }

    /**
     * タイムスタンプトークンからGenTimeを取得します。<br>
     * @param bTSToken タイムスタンプトークン
     * @return GenTime
     * @throws XAdESParameterException <ul> 呼び出した元に対応できるexception
     * <li> TSTokenを取得できない場合</li>
     * <li> TSTokenが不正な場合</li>
     * <li> 読み取りに失敗した場合</li>
     * <li> genTimeを取得できない場合</li>
     * <li> TSInfoを取得できない場合</li>
     * </ul>
     */
    protected final static Calendar getGenTimeForTimeStamp(byte[] bTSToken) throws XAdESParameterException {

        // Shared by both setters and updateTSToken, which all rely on it to reject tokens that
        // cannot be decoded.
        Logger oLogger = XAdESLogManager.getLogger();

        TimeStampToken oToken = null;
        Calendar dGenTime = null;

        try {
            // Any exception from decoding or from reading the TSTInfo is caught, so callers see
            // only XAdESParameterException.
            oToken = new TimeStampToken();
            oToken.decode(bTSToken);
            dGenTime = oToken.getTSTInfo().getGenTimeCalendar();
        } catch (Exception e) {
            XAdESParameterException ee = new XAdESParameterException(GGTTS_IVD_TST);
            // The original exception is logged at WARNING and the wrapper at SEVERE, giving two
            // log entries per failure.
            oLogger.log(Level.WARNING, GGTTS_LOG_IVD_TST, e);
            oLogger.log(Level.SEVERE, GGTTS_IVD_TST, ee);
            // The decode failure is attached as the cause so the wrapper's stack trace still shows
            // it.
            ee.initCause(e);
            throw ee;

        } finally {
            if (oToken != null) {
                oToken = null;
            }
        }
        return dGenTime;
    }

    /**
     * 内部データを出力します。<br>
     *
     * @return 内部データ
     */
    public final String toString() {
        // Each field goes on its own line, with the token shown in Base64 inside braces.
        StringBuffer buffer = new StringBuffer();

        buffer.append("[XAdESEncapsulatedTimeStamp:");
        buffer.append(" m_sId: ");
        buffer.append(this.m_sId);
        buffer.append("\n");

        buffer.append(" m_sEncapsulatedTimeStampId: ");
        buffer.append(this.m_sEncapsulatedTimeStampId);
        buffer.append("\n");

        buffer.append(" { ");

        buffer.append(" m_bTSToken: ");
        buffer.append(Base64.encode(this.m_bTSToken));
        buffer.append(" } ");
        buffer.append("\n");

        buffer.append(" m_dGenTime: ");
        // Dereferences m_dGenTime, so it relies on a setter having run first.
        buffer.append(this.m_dGenTime.getTime().toString());
        buffer.append("]");
        buffer.append("\n");

        return (buffer.toString());
    }

    /**
     * TSTokenの更新状態を返します。<br>
     * @return TSTokenの更新状態
     */
    protected final boolean isUpdate() {
        // False until updateTSToken has succeeded, unless set otherwise through setUpdate.
        return this.m_fUpdate;
    }

    /**
     * TSTokenの更新状態を設定します。<br>
     * @param fUpdate TSTokenの更新状態
     */
    protected final void setUpdate(boolean fUpdate) {
        this.m_fUpdate = fUpdate;
    }

}
