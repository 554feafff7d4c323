/*
 * Gives every AdES object a logger that is never null after construction. The constructor takes
 * the caller's logger, or the AdESLogManager default when given null. Subclasses read it through
 * the final getLogger.
 */
package jp.co.lorlalin.security.ades;

import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.AdESLogManager;

// @UnitSpec -- 汎用的
/**
 * ロガーを内包しているAdESオブジェクトの基本クラス.
 * @see java.util.logging.Logger
 */
public abstract class AbstractLoggableAdESObject 
{
	/** ロガー */
	private Logger m_oLogger	= null;

	/**
	 * コンストラクタ.
	 * @param oLogger ログオブジェクト(nullの場合はデフォルトのロガーを使用する)
	 */
	protected AbstractLoggableAdESObject(Logger oLogger)
	{
		Logger oMyLogger = oLogger;
		// 未指定の場合はデフォルトのロガーを使用する
		if (oMyLogger == null) {
			// Without this fallback, getLogger could return null, and every error path that logs
			// would throw NullPointerException.
			oMyLogger = AdESLogManager.getLogger();
		}
		setLogger(oMyLogger);
	}

	/**
	 * @return ログオブジェクト
	 */
	protected final Logger getLogger()
	{
		return m_oLogger;
	}

	/**
	 * ログオブジェクトを設定する.
	 * @param oLogger ログオブジェクト
	 */
	private void setLogger(Logger oLogger)
	{
		m_oLogger	= oLogger;
	}
}
