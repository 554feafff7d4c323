/*
 * Cache key for a name-constraints check. It combines the certificate list, which the superclass
 * compares, with the raw Name Constraints bytes and a flag saying whether the certificate being
 * checked is the target. Two keys match only when all three agree. The byte array is cloned on the
 * way in, so the caller cannot change a key after it is built.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.Arrays;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PKIXNameConstraintsChecker のcheckをキャッシュするキークラス
 */
public class CertPathCachePKIXNameConstraintsCheckerKey
    extends CertPathCacheCertificatesKey {
    /**
     * ログクラス
     */
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    /**
     * ログクラスに設定するクラス名
     */
    private static final String CLASS_NAME =
        "CertPathCachePKIXNameConstraintsCheckerKey";
    
    /**
     * Name Constraintsのバイナリ
     */
    private byte [] fNameConstraints;
    
    /**
     * checkを行う証明書がTargetかどうか
     */
    private boolean fIsTarget;
    
    /**
     * コンストラクタ
     * 
     * @param inCertificates 証明書のリスト
     * @param inNameConstraints Name Constraintsのバイナリ
     * @param inIsTarget Targetかどうか
     */
    public CertPathCachePKIXNameConstraintsCheckerKey(List inCertificates,
                                                      byte[] inNameConstraints,
                                                      boolean inIsTarget) {
        super(inCertificates);
        String method = 
            "CertPathCachePKIXNameConstraintsCheckerKey(List, byte[])";
        // Only the certificate list and the bytes go to the entry log; inIsTarget is not logged.
        Object[] objects = new Object[2];
        objects[0] = inCertificates;
        objects[1] = inNameConstraints;
        fLogger.entering(CLASS_NAME, method, objects);

        //-- (1)x = name constraints
        if (inNameConstraints != null) {
            // Array clone copies the bytes, so later writes to the caller's array do not change
            // this key. A null argument leaves the field null, and equals treats that as a value
            // of its own.
            fNameConstraints = inNameConstraints.clone();
        }
        
        //-- (2)fIsTarget
        fIsTarget = inIsTarget;
        
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * 自インスタンスと指定されたキーの内容を比較
     * 
     * @param inKey 比較対象のキー
     * @return true：同じ、false：異なる
     */
    @Override
    public boolean equals(CertPathCacheKey inKey) {
        String method = "equals(CertPathCacheKey)";
        fLogger.entering(CLASS_NAME, method, inKey);
        boolean ret = false;
        byte [] x;
        CertPathCachePKIXNameConstraintsCheckerKey key;
        
        //--(1)パラメータ検証
        //--(1-1)非nullチェック
        if (inKey == null) {
            NullPointerException exp =
                new NullPointerException("Null CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //--(1-2)引数の型チェック
        if (!(inKey instanceof CertPathCachePKIXNameConstraintsCheckerKey)) {
            // A key of another type throws rather than returning false.
            IllegalArgumentException exp =
                new IllegalArgumentException(
                    "Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //--(2)証明書の比較
        ret = super.equals(inKey);
        
        // The target flag and the bytes are examined only after the superclass has found the
        // certificates equal. Otherwise ret stays false.
        if (ret) {
            key = (CertPathCachePKIXNameConstraintsCheckerKey) inKey;
            if (fIsTarget == key.fIsTarget) {
                //--(3)x name constraints
                x = key.fNameConstraints;
                // Two nulls match. Null against an empty array does not match, because only one
                // side is null and the next branch returns false.
                if (x == null && this.fNameConstraints == null) {
                    ret = true;
                } else if (x == null || this.fNameConstraints == null) {
                    ret = false;
                } else {
                    // Compares contents, not references, so two distinct arrays holding identical
                    // bytes match.
                    ret = Arrays.equals(key.fNameConstraints, 
                                        this.fNameConstraints);
                }
            } else {
                // Identical certificates and bytes still miss when one key is for the target and
                // the other is not.
                ret = false;
            }
        }
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(ret));
        return ret;
    }
}
