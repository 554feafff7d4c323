/*
 * Cached outcome of a name-constraints check. The success flag and exception are held by the base
 * class; this class adds the permitted and excluded subtrees. Both subtrees are stored as clone()
 * results and returned as fresh clone() results, so the stored instance is never the one passed in
 * or the one handed out. A null subtree stays null on both paths.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PKIXNameConstraintsChecker のcheck結果をキャッシュする値クラス
 */
public class CertPathCacheResultPKIXNameConstraintsChecker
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
        "CertPathCacheResultPKIXNameConstraintsChecker";

    /**
     * Permitted Subtrees
     */
    private PermittedSubtrees fPermittedSubtrees = null;

    /**
     * 除外Subtrees
     */
    private ExcludedSubtrees fExcludedSubtrees = null;

    /**
     * コンストラクタ
     * 
     * @param inSuccess
     *            成功=true
     * @param inException
     *            発生したException
     * @param inPermittedSubtrees
     *            CA証明書のPermitted Subtrees
     * @param inExcludedSubtrees
     *            CA証明書の除外 Subtrees
     */
    public CertPathCacheResultPKIXNameConstraintsChecker(
            boolean inSuccess, 
            Exception inException, 
            PermittedSubtrees inPermittedSubtrees,
            ExcludedSubtrees inExcludedSubtrees) {
        super(inSuccess, inException);
        String method =
            "CertPathCacheResultPKIXNameConstraintsChecker("
                        + "boolean, Exception, PermittedSubtrees, ExcludedSubtrees)";
        // The boolean is boxed so that all four arguments fit one Object array for the entry log.
        Object[] objects = new Object[4];
        objects[0] = new Boolean(inSuccess);
        objects[1] = inException;
        objects[2] = inPermittedSubtrees;
        objects[3] = inExcludedSubtrees;
        fLogger.entering(CLASS_NAME, method, objects);

        //-- (1)Permitted Subtrees
        if (inPermittedSubtrees == null) {
            fPermittedSubtrees = null;
        } else {
            // Stores a clone, not the caller's instance.
            fPermittedSubtrees = (PermittedSubtrees) inPermittedSubtrees.clone();
        }

        //-- (2)除外Subtrees
        if (inExcludedSubtrees == null) {
            fExcludedSubtrees = null;
        } else {
            // Handled in the same way as the permitted subtrees: null is kept, anything else is
            // cloned.
            fExcludedSubtrees = (ExcludedSubtrees) inExcludedSubtrees.clone();
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Permitted Subtreesを取得
     * 
     * @return fPermittedSubtrees
     */
    public PermittedSubtrees getPermittedSubtrees() {
        String method = "getPermittedSubtrees()";
        fLogger.entering(CLASS_NAME, method);
        PermittedSubtrees retObj = null;

        if (fPermittedSubtrees == null) {
            retObj = null;
        } else {
            // Each call returns a new clone() result, never the stored instance itself.
            retObj = (PermittedSubtrees) fPermittedSubtrees.clone();
        }

        fLogger.exiting(CLASS_NAME, method, retObj);
        return retObj;
    }

    /**
     * 除外Subtreesを取得
     * 
     * @return fExcludedSubtrees
     */
    public ExcludedSubtrees getExcludedSubtrees() {
        String method = "getExcludedSubtrees()";
        fLogger.entering(CLASS_NAME, method);
        ExcludedSubtrees retObj = null;

        if (fExcludedSubtrees == null) {
            retObj = null;
        } else {
            // Same pattern as the permitted getter: null is returned unchanged, otherwise a new
            // clone.
            retObj = (ExcludedSubtrees) fExcludedSubtrees.clone();
        }

        fLogger.exiting(CLASS_NAME, method, retObj);
        return retObj;
    }
}
