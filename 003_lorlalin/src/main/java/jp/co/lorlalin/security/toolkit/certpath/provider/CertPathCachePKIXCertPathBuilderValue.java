/*
 * Holds one cached result of a PKIX path build as an ordered list of certificates. The constructor
 * rejects a null list, an empty list, or a list with any element that is not a Certificate. It
 * then copies the elements into its own ArrayList, so later changes to the caller's list do not
 * reach the cache. getCertificates hands out a fresh copy on every call. equals matches two values
 * only when they hold the very same Certificate objects, by reference, in the same order. Every
 * method logs entry, exit and any thrown exception through the shared certpath logger.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PKIXCertPathBuilder
 * のBuild結果をキャッシュする為の値クラス
 */
public class CertPathCachePKIXCertPathBuilderValue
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
        "CertPathCachePKIXCertPathBuilderValue";

    /**
     * CertPathのリスト
     */
    private List fCertificates;

    /**
     * コンストラクタ
     * 
     * @param inCertificates CertPath
     */
    public CertPathCachePKIXCertPathBuilderValue(List inCertificates) {
        String method = "CertPathCachePKIXCertPathBuilderValue(List)";
        fLogger.entering(CLASS_NAME, method, inCertificates);
        int size = 0;
        
        //-- (1)パラメータ検証
        if (inCertificates == null) {
            NullPointerException exp =
                new NullPointerException("Null List(param:inCertificates)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //-- (1-1)要素数検証
        size = inCertificates.size();
        // size() is never negative, so this test rejects only an empty list.
        if (size <= 0) {
            IllegalArgumentException exp =
                new IllegalArgumentException(
                    "Illegal element size of List(param:inCertificates)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //-- (1-2)要素検証
        for (int i = 0; i < size; i++) {
            // A null element fails instanceof, so a list such as [cert, null] is rejected here as
            // well.
            if (!(inCertificates.get(i) instanceof Certificate)) {
                IllegalArgumentException exp =
                    new IllegalArgumentException(
                        "Illegal element of List(param:InCertificates)");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
        }
        
        //-- (2)fCertificates
        fCertificates = new ArrayList(size);
        // Copies by index into the list created above, which was sized to match. Only the list is
        // new: the Certificate objects themselves are shared with the caller.
        for (int i = 0; i < size; i++) {
            fCertificates.add(i, inCertificates.get(i));
        }
        
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Certificateのリストを取得
     * 
     * @return リスト
     */
    public List getCertificates() {
        String method = "getCertificates()";
        fLogger.entering(CLASS_NAME, method);
        int size = 0;
        List certificates = null;
        
        //--(1)fCertificates
        size = fCertificates.size();
        // A new list on every call means a caller that adds, removes or reorders entries changes
        // only its own copy, never fCertificates.
        certificates = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            certificates.add(i, fCertificates.get(i));
        }
        
        fLogger.exiting(CLASS_NAME, method, certificates);
        return certificates;
    }

    /**
     * 自インスタンスと指定された値の内容を比較
     * 
     * @param inValue 比較対象の値
     * @return true：同じ、false：異なる
     */
    public boolean equals(CertPathCacheValue inValue) {
        String method = "equals(CertPathCacheValue)";
        fLogger.entering(CLASS_NAME, method, inValue);
        boolean isEqual = true;
        List certificates;
        Object[] c1;
        Object[] c2;
        int c1Length;
        int c2Length;
        CertPathCachePKIXCertPathBuilderValue value;
        
        //--(1)パラメータ検証
        //--(1-1)非nullチェック
        if (inValue == null) {
            // A null argument is treated as an error and throws, rather than counting as a
            // mismatch and returning false.
            NullPointerException exp =
                new NullPointerException("Null CertPathCacheValue(param:inValue)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //--(1-2)引数の型チェック
        if (!(inValue instanceof CertPathCachePKIXCertPathBuilderValue)) {
            // Another kind of CertPathCacheValue also throws instead of returning false, so
            // callers must compare only values of this class.
            IllegalArgumentException exp =
                new IllegalArgumentException(
                    "Illegal CertPathCacheValue(Param:inValue)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        // This cast cannot fail, because the instanceof check above has already passed.
        value = (CertPathCachePKIXCertPathBuilderValue) inValue;
        
        //--(2)比較
        certificates = value.fCertificates;
        c1 = certificates.toArray();
        c2 = fCertificates.toArray();
        c1Length = c1.length;
        c2Length = c2.length;
        
        // Lengths are checked first so the loop never indexes past the shorter array. The loop
        // compares with != (reference identity), not equals(). For example, [A, B] against [A, B2]
        // gives false when B2 is a separate object with the same encoding as B.
        if (c1Length == c2Length) {
            for (int i = 0; i < c1Length; i++) {
                if (c1[i] != c2[i]) {
                    isEqual = false;
                    break;
                }
            }  
        } else {
            isEqual = false;
        }
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
        return isEqual;
    }
}
