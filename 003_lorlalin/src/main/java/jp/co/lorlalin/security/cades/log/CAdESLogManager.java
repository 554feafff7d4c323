/*
 * Hands out the CAdES logger by passing a fixed logger name and a lazily created, cached
 * CAdESLogConst to AdESLogManager.getLogger; the class itself cannot be instantiated.
 */
package jp.co.lorlalin.security.cades.log;

import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.AdESLogManager;
import jp.co.lorlalin.security.ades.log.LogConstInterface;

/**
 * CAdES ロガー管理クラス
 *
 */
public final class CAdESLogManager {

    /**
     * 定数クラス
     */
    private static CAdESLogConst m_oConstInstance = null;

    /**
     * AdESLogManager で使用する定数を取得
     * @return 定数クラス
     */
    private static LogConstInterface getConstInstance() {
        // This check is not synchronized itself, but its only caller, getLogger, is, so only one
        // constants instance gets created.
        if (m_oConstInstance == null) {
            m_oConstInstance = new CAdESLogConst();
        }
        return m_oConstInstance;
    }

    /**
     * インスタンス化を禁止
     */
    private CAdESLogManager() {
    }

    /**
     * CAdES のロガーを取得
     *
     * @return Logger
     */
    public static synchronized Logger getLogger() {
        return AdESLogManager.getLogger("AdESLibLogger", getConstInstance());
    }
}
