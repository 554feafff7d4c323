/*
 * Checked exception for failures while decoding or verifying a time-stamp token; it carries only
 * an error message, and callers attach the cause with initCause.
 */
package jp.co.lorlalin.security.cades.timestamp;

import jp.co.lorlalin.security.cades.CAdESGeneralException;

/**
 * TimeStampToken処理部分で発生するException.
 * 
 */
public class CAdESTimeStampException extends CAdESGeneralException {
    /**
     * コンストラクタ(エラーメッセージ).
     * 
     * @param sErrMsg エラーメッセージ
     */
    public CAdESTimeStampException(final String sErrMsg) {
        super(sErrMsg);
    }

    /** UID. */
    private static final long serialVersionUID = 20070607120700L;
}
