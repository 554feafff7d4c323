/*
 * Base result value for checker caches. It records whether a check succeeded and the exception
 * that check raised, and nothing changes either field after construction. Both fields are read
 * through getters that log entry and exit. Subclasses add state specific to their checker.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 各種checkerのcheck結果を表す基本値クラス
 */
public class CertPathCacheValidateResultBasicValue
    implements CertPathCacheValue {
    /**
     * ログクラス
     */
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    /**
     * ログクラスに設定するクラス名
     */
    private static final String CLASS_NAME =
        "CertPathCacheValidateResultBasicValue";
    
    /**
     * 成功(true),失敗(false)を設定
     */
    private boolean fIsSuccess = true;

    /**
     * 発生したException
     */
    private Exception fException;

    /**
     * コンストラクタ
     * 
     * @param inSuccess 成功=true
     * @param inException 発生したException
     */
    public CertPathCacheValidateResultBasicValue(boolean inSuccess,
                                                 Exception inException) {
        // The field's initial value of true is always replaced by inSuccess. No consistency is
        // checked, so success with an exception, or failure without one, is stored as given.
        String method =
            "CertPathCacheValidateResultBasicValue(boolean, Exception)";
        Object[] objects = new Object[2];
        objects[0] = new Boolean(inSuccess);
        objects[1] = inException;
        fLogger.entering(CLASS_NAME, method, objects);

        //-- (1)fIsSuccess
        fIsSuccess = inSuccess;

        //-- (2)fException
        fException = inException;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * fIsSuccessを取得
     * 
     * @return fIsSuccess
     */
    public boolean isSuccess() {
        String method = "isSuccess()";
        fLogger.entering(CLASS_NAME, method);
        boolean ret = false;
        ret = fIsSuccess;
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(ret));
        return ret;
    }

    /**
     * fExceptionを取得
     * 
     * @return fException
     */
    public Exception getException() {
        String method = "getException()";
        fLogger.entering(CLASS_NAME, method);
        Exception retObj = null;
        // Returns the stored instance itself, not a copy; it may be null.
        retObj = fException;
        
        fLogger.exiting(CLASS_NAME, method, retObj);
        return retObj;
    }
}
