/*
 * Creates the cache that PKIXCertPathBuilderEx instances use for one builder, sized from
 * PKIXCertPathBuilderCacheProperties at construction. If the cache is disabled at that moment, the
 * field stays null and the getter returns null, so callers must accept a null cache.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 有効化したキャッシュ機能を配置するクラス
 * 
 * @see        PKIXCertPathBuilder
 */
public class PKIXCertPathBuilderCaches extends PKIXCertPathCaches
{
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    private static final String CLASS_NAME = "PKIXCertPathBuilderCaches";
    
    /**
     * {@link PKIXCertPathBuilderEx} のインスタンス配置用キャッシュ
     */
    private CertPathCache fPKIXCertPathBuilderExCache;
    
    
    /**
     * 生成子
     */
    public PKIXCertPathBuilderCaches()
    {
        String method = "PKIXCertPathBuilderCaches()";
        fLogger.entering(CLASS_NAME, method);

    	//    キャッシュ機能のインスタンス化
        if(PKIXCertPathBuilderCacheProperties.isPKIXCertPathBuilderExCacheEnabled() == true){
        	fPKIXCertPathBuilderExCache = new CertPathCache(
                PKIXCertPathBuilderCacheProperties.getPKIXCertPathBuilderExCacheSize());
        }

        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * PKIXCertPathBuilderEx 構築用キャッシュオブジェクトを返す
     * 
     * @return    PKIXCertPathBuilderEx構築用キャッシュオブジェクト。 キャッシュ機能が無効の場合nullを返す
     */
    public CertPathCache getPKIXCertPathBuilderExCache()
    {
        String method = "getPKIXCertPathBuilderExCache()";
        fLogger.entering(CLASS_NAME, method);

        // The same object is returned on every call, so all builds that share this holder share
        // one cache.
        CertPathCache cache = fPKIXCertPathBuilderExCache;
        fLogger.exiting(CLASS_NAME, method, cache);

        return cache;
    }
}
