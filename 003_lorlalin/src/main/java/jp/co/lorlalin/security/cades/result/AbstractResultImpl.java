/*
 * Holds the two values every result object shares, an overall verification result and the earliest
 * invalidation date, and implements the AbstractResult getters over them. A new object starts at
 * RESULT_SUCCESS with no date. Both setters reject bad input by building a
 * CAdESParameterException, logging it at SEVERE through the CAdES logger and then throwing it, so
 * the stored value stays as it was. The accessors are final, so subclasses inherit them unchanged,
 * and toString renders both values for log output.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * 各種 Result クラスの抽象クラス
 *
 * 各種 Result クラスの実装が共通して持つ実装のインタフェース
 */
public abstract class AbstractResultImpl implements AbstractResult {

    /**************************************************
     * private const definition
     **************************************************/
    /**
     * エラーメッセージ
     */
    private static final String ERR_MSG_001 = "パラメータが範囲外です。";
    /**
     * Used only by the date setter, while the out-of-range message above belongs to the result
     * setter.
     */
    private static final String ERR_MSG_002 = "パラメータにnullが設定されました。";

    /**
     * ログメッセージ
     */
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";

    /**************************************************
     * private member variable
     **************************************************/
    /**
     * 全体検証結果
     */
    private int m_nAllVerifyResult;
    /**
     * 直近の無効化日付
     */
    private Calendar m_oInvalidationDate;

    /**
     * Objectを初期化します。
     */
    public AbstractResultImpl() {
        // null初期化
        this.m_nAllVerifyResult = RESULT_SUCCESS;
        // Until a date is set the getter returns null, so callers must be ready for a missing
        // invalidation date.
        this.m_oInvalidationDate = null;
    }

    /*************************************************
     * inherit methods
     ************************************************/
    /**
     * 全体の検証結果を取得します。
     * <p>
     * 全体の検証結果を返します。
     * </p>
     *
     * @return 全体検証結果
     */
    public final int getAllVerifyResult() {
        // 全体の検証結果を返却
        return m_nAllVerifyResult;
    }

    /**
     * 直近の無効化日付を取得します。
     * <p>
     * 直近の無効化日付を取得します。
     * </p>
     *
     * @return 直近の無効化日付
     */
    public final Calendar getEarliestInvalidationDate() {
        // 直近の無効化日付を返却
        return m_oInvalidationDate;
    }

    /**
     * 全体の検証結果を設定します。
     * <p>
     * 全体の検証結果を設定します。
     * </p>
     *
     * @param nResult		設定する全体の検証結果
     * @throws CAdESParameterException nResult が負の値
     */
    public final void setAllVerifyResult(int nResult) throws CAdESParameterException {

        // 範囲外の値は設定不可
        if (CAdESUtil.isMinus(nResult)) {
            // The exception is logged before it is thrown, so the failure reaches the log even if
            // a caller swallows it, and the field keeps its previous value.
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_001);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }
        this.m_nAllVerifyResult = nResult;
    }

    /**
     * 直近の無効化日付を設定
     * <p>
     * 直近の無効化日付を設定します。
     * </p>
     *
     * @param oInvalidationDate	設定する直近の無効化日付
     * @throws CAdESParameterException oInvalidationDate が null
     */
    public final void setEarliestInvalidationDate(Calendar oInvalidationDate) throws CAdESParameterException {

        // オブジェクト生成チェック
        if (CAdESUtil.isNull(oInvalidationDate)) {
            // nullの場合例外を投げる
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_002);
            // A null date never replaces a stored one, so once a date is set this method cannot
            // clear it.
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // メンバに登録
        this.m_oInvalidationDate = oInvalidationDate;
    }

    /**
     * インスタンスの文字列表現を返します。
     *
     * @return "[AbstractResultImpl: AllVerifyResult: xxx InvalidationDate: [xxxx]]" 形式の文字列
     */
    @Override
    public String toString() {

        // The result prints as its raw int, for example AllVerifyResult: 2 for RESULT_WARNING,
        // while the date goes through LogDateFormat.getDateString to match the shared log date
        // format.
        StringBuilder oBuffer = new StringBuilder();
        oBuffer.append("[AbstractResultImpl:");
        oBuffer.append(" AllVerifyResult: ");
        oBuffer.append(this.m_nAllVerifyResult);
        oBuffer.append(" InvalidationDate: ");
        oBuffer.append("[");
        oBuffer.append(LogDateFormat.getDateString(this.m_oInvalidationDate));
        oBuffer.append("]");
        oBuffer.append("]");

        return oBuffer.toString();
    }
}
