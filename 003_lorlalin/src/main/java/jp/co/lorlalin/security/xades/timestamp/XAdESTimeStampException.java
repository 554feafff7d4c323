/*
 * Checked exception for failures while obtaining, decoding, verifying or updating a time-stamp
 * token; callers attach the cause with initCause.
 */
package jp.co.lorlalin.security.xades.timestamp;

import jp.co.lorlalin.security.xades.XAdESGeneralException;

/**
 * TimeStampToken処理部分で発生するException.
 */
public class XAdESTimeStampException extends XAdESGeneralException {

    /** UID. */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ(エラーメッセージ).
     *
     * @param sErrMsg エラーメッセージ
     */
    public XAdESTimeStampException(final String sErrMsg) {
        super(sErrMsg);
    }
}
