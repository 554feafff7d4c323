/*
 * Hands out the library's Logger by passing the fixed name "AdESLibLogger" and a lazily created
 * PAdESLogConst to AdESLogManager.getLogger. The private constructor keeps the class from being
 * instantiated.
 */
package jp.co.lorlalin.security.pades.log;

import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.AdESLogManager;
import jp.co.lorlalin.security.ades.log.LogConstInterface;

/** ライブラリ固有のログマネージャー */
public final class PAdESLogManager {

    /** ログ設定クラス（PAdESライブラリ用）インスタンス */
    private static PAdESLogConst m_oConstInstance;

    /** ログ設定クラスのインスタンス{@link #m_oConstInstance}を取得する
     * (無かったら生成する) メソッド
     * @return ログ設定クラスインスタンス*/
    private static LogConstInterface getConstInstance(){
        // The unguarded lazy check is reached only from the synchronized getLogger, so two threads
        // cannot create two instances.
        if(m_oConstInstance == null){
            m_oConstInstance = new PAdESLogConst();
        }
        return m_oConstInstance;
    }

    /** ライブラリ専用ログ取得するメソッド
     * @return ログ*/
    public static synchronized Logger getLogger(){
        // Every call passes the same name and the same constant instance.
        return AdESLogManager.getLogger("AdESLibLogger",
                getConstInstance());
    }

    /** コンストラクタ*/
    private PAdESLogManager(){}
}
