/*
 * Cache key for a policy check. It combines the superclass certificate comparison with a clone of
 * the PolicyCheckerParameters and a flag saying whether the checked certificate is the target.
 * equals goes through the certificates, then the target flag, then a fixed run of parameter
 * fields, and stops at the first difference. The user-initial policy set is compared only when
 * neither side selects any-policy. comparePolicySet treats the two sets as unordered groups of
 * strings.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PolicyCheckerのcheckをキャッシュするキークラス
 */
public class CertPathCachePolicyCheckerKey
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
        "CertPathCachePolicyCheckerKey";
    
    /**
     * パラメータ情報
     */
    private PolicyCheckerParameters fParameters = null;
    
    /**
     * checkを行う証明書がTargetかどうか
     */
    private boolean fIsTarget;
    
    /**
     * コンストラクタ
     * 
     * @param inCertificates
     *            　証明書のリスト
     * @param inParameters
     *            　パラメータ情報
     * @param inIsTarget　checkを行う証明書がTargetかどうか
     */
    public CertPathCachePolicyCheckerKey(
                                List inCertificates, 
                                PolicyCheckerParameters inParameters,
                                boolean inIsTarget) {
        super(inCertificates);
        String method = 
            "CertPathCachePolicyCheckerKey(List, PolicyCheckerParameters, boolean)";
        Object[] objects = new Object[2];
        objects[0] = inCertificates;
        objects[1] = inParameters;
        fLogger.entering(CLASS_NAME, method, objects);
        
        //-- (1)x = parameters
        if (inParameters == null) {
            // Null parameters are refused here because equals reads fParameters from both keys
            // without a null check.
            NullPointerException exp = 
                new NullPointerException(
                        "Null PolicyCheckerParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        // Stores the result of clone() rather than the caller's object.
        fParameters = (PolicyCheckerParameters) inParameters.clone();
 
        //-- (2)fIsTarget
        fIsTarget = inIsTarget;
        
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * 自インスタンスと指定されたキーの内容を比較
     * 
     * @param inKey
     *            比較対象のキー
     * @return true：同じ、false：異なる
     */
    @Override
    public boolean equals(CertPathCacheKey inKey) {
        String method = "equals(CertPathCacheKey)";
        fLogger.entering(CLASS_NAME, method, inKey);
        boolean ret = false;
        PolicyCheckerParameters p1;
        PolicyCheckerParameters p2;
        CertPathCachePolicyCheckerKey key;
        
        //--(1)パラメータ検証
        //--(1-1)非nullチェック
        if (inKey == null) {
            NullPointerException exp =
                new NullPointerException("Null CertPathCacheKey(param:inKey)");
            fLogger.throwing(
                            CLASS_NAME, 
                            method, 
                            exp);
            throw exp;
        }
        
        //--(1-2)引数の型チェック
        if (!(inKey instanceof CertPathCachePolicyCheckerKey)) {
            // A key of another type throws rather than returning false.
            IllegalArgumentException exp =
                new IllegalArgumentException(
                    "Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        //--(2)証明書の比較
        ret = super.equals(inKey);
        // ret starts as the superclass result. Every later branch can only turn it to false or
        // replace it with the set comparison.
        if (ret) {
            key = (CertPathCachePolicyCheckerKey) inKey;
            
            if (fIsTarget == key.fIsTarget) {
                // The else-if chain tests the path length, then the mapping-inhibit,
                // explicit-policy, any-policy-inhibit, qualifiers-rejected and any-policy flags,
                // in that order. A difference sets ret false. If all of them match and both sides
                // select any-policy, no branch runs and ret stays true. The two policy sets are
                // never examined in that case, so they may differ.
                p1 = this.fParameters;
                p2 = key.fParameters;
                
                //--(3)パラメータの比較
                if (p1.getLengthOfCertPath() != p2.getLengthOfCertPath()) {
                    //--(3-1)Length of Cert Path
                    ret = false;
                } else if(p1.isPolicyMappingInhibit() 
                                        != p2.isPolicyMappingInhibit()) {
                    //--(3-2)policy mapping inhibit
                    
                    ret = false;
                } else if (p1.isExplicitPolicy() != p2.isExplicitPolicy()) {
                    //--(3-3)explicit policy
                    ret = false;
                } else if (p1.isAnyPolicyInhibit() != p2.isAnyPolicyInhibit()) {
                    //-- (3-4)any policy inhibit
                    ret = false;
                } else if (p1.isPolicyQualifiersRejected() != 
                                p2.isPolicyQualifiersRejected()) {
                    //-- (3-5)policy qualifiers rejected
                    ret = false;
                } else if (p1.isUserInitialPolicySetAnyPolicy() != 
                                p2.isUserInitialPolicySetAnyPolicy()) {
                    //-- (3-6)user initial policy set any policy
                    ret = false;
                } else if (!p1.isUserInitialPolicySetAnyPolicy()) {
                    //-- (3-7)user initial policy set
                    ret = comparePolicySet(p1.getUserInitialPolicySet(), 
                                p2.getUserInitialPolicySet());
                }
                
            } else {
                // Keys that differ only in the target flag never match.
                ret = false;
            }
        }
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(ret));
        return ret;
    }
    
  
    /**
     * ポリシーをキャッシュするSetの比較
     * 
     * @param inSet1　比較対象1
     * @param inSet2　比較対象2
     * @return true：同じ、false：異なる
     */
    private boolean comparePolicySet(
                                Set inSet1, 
                                Set inSet2) {
        // With equal sizes, the loop requires every string in inSet1 to have an equal string in
        // inSet2. Since Set elements are distinct, this means both sets have the same contents in
        // any order. For example, {"a","b"} against {"b","a"} gives true, while {"a","b"} against
        // {"a","c"} stops at "b" and gives false. The cost is up to size squared comparisons, and
        // a non-String element raises ClassCastException.
        boolean ret = true;
        String p1 = null;
        String p2 = null;
        
        if (inSet1.size() != inSet2.size()) {
            ret = false;
        } else {
            for (Iterator it1 = inSet1.iterator(); it1.hasNext();) {
                boolean flag = false;
                p1 = (String)it1.next();
                for (Iterator it2 = inSet2.iterator(); it2.hasNext();) {
                    p2 = (String)it2.next();
                    if (p1.equals(p2)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
}
