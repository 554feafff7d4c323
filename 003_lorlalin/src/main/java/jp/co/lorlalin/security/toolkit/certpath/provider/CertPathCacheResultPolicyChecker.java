/*
 * Cached outcome of a policy check. The success flag and exception are held by the base class;
 * this class adds a CertificationPolicyProcessor. The processor is stored as a clone() result and
 * handed out as a fresh clone() result on each get, so neither the caller's instance nor the
 * stored one is shared. A null processor stays null.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PolicyChecker のcheck結果をキャッシュする値クラス
 */
public class CertPathCacheResultPolicyChecker
    extends CertPathCacheValidateResultBasicValue {
    /**
     * ログクラス
     */
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    /**
     * ログクラスに設定するクラス名
     */
    private static final String CLASS_NAME =
        "CertPathCacheResultPolicyChecker";
    
    /**
     * CertificationPolicyProcessor
     */
    private CertificationPolicyProcessor fProcesser = null;

    /**
     * コンストラクタ
     * 
     * @param inSuccess
     *            成功=true
     * @param inException
     *            発生したException
     * @param inProcesser
     *            CertificationPolicyProcessor
     */
    public CertPathCacheResultPolicyChecker(
            boolean inSuccess, 
            Exception inException,
            CertificationPolicyProcessor inProcesser) {
        super(inSuccess, inException);
        String method =
            "CertPathCacheResultPolicyChecker("
                + "boolean, Exception, CertificationPolicyProcessor)";
        Object[] objects = new Object[3];
        objects[0] = new Boolean(inSuccess);
        objects[1] = inException;
        objects[2] = inProcesser;
        fLogger.entering(CLASS_NAME, method, objects);

        //-- (1)fProcesser
        if (inProcesser != null) {
            // Keeps a clone so that the stored processor is not the instance the caller goes on
            // using.
            fProcesser = (CertificationPolicyProcessor) inProcesser.clone();
        } else {
            fProcesser = null;    
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * CertificationPolicyProcessorを取得
     * 
     * @return fProcesserの複製（未設定時はnull）
     */
    public CertificationPolicyProcessor getCertificationPolicyProcessor() {
        String method = "getCertificationPolicyProcessor()";
        fLogger.entering(CLASS_NAME, method);

        CertificationPolicyProcessor processer = null;
        if (fProcesser != null) {
            // Each call clones again, so two calls never return the same object and never return
            // fProcesser itself.
            processer = (CertificationPolicyProcessor) fProcesser.clone();
        }

        fLogger.exiting(CLASS_NAME, method, processer);
        return processer;
    }

}
