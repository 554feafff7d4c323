package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 各種 Result クラスに共通するインタフェース
 *
 * 各種 Result クラスが共通して持つメソッドを定義
 */
public interface AbstractResult extends Serializable {

    /**
     * 検証成功を表す定数です。
     */
    int RESULT_SUCCESS = 0;
    /**
     * 検証失敗を表す定数です。
     */
    int RESULT_FAILURE = 1;
    /**
     * 検証結果が未確定であることを表す定数です.
     */
    int RESULT_WARNING = 2;

    /**
     * 全体の検証結果を取得
     * 
     * @return RESULT_SUCCESS/RESULT_FAILURE/RESULT_WARNING
     */
    int getAllVerifyResult();

    /**
     * 直近の無効化日付を取得
     *
     * @return 直近の無効化日付
     */
    Calendar getEarliestInvalidationDate();
}
