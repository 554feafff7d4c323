/*
 * Holds process-wide settings for the PKIXCertPathBuilderEx cache: whether it is on and how many
 * entries it may hold. All state is static and starts at enabled with size 128 through the static
 * block. It is read and written through static synchronized accessors, so one change affects every
 * user of the class. PKIXCertPathBuilderCaches reads these values when it is constructed, so a
 * change reaches only caches created afterwards.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 *  証明書パス構築で用いられる各種キャッシュ設定を司るクラス
 *  キャッシュ機能の利用可否、構築可能な大きさを取得、設定することができる。
 */
public class PKIXCertPathBuilderCacheProperties extends PKIXCertPathCacheProperties
{
    public static final int DEFAULT_CACHE_SIZE_PKIX_CERTPATH_BUILDER_EX_CACHE = 128; 
    
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    private static final String CLASS_NAME = "PKIXCertPathBuilderCacheProperties";
    
    /**
     * キャッシュサイズ
     */
    private static int fPKIXCertPathBuilderExCacheSize;
    
    /**
     * キャッシュの有効無効
     */
    private static boolean fIsPKIXCertPathBuilderExCacheEnabled;
    
    /**
     * 静的初期化ブロック
     * 全てのプロパティ値に既定値の設定を行う。
     */
    static {
    	//    キャッシュ機能はデフォルトで使用可
    	fIsPKIXCertPathBuilderExCacheEnabled = true;
        //    個別キャッシュサイズの初期値
    	fPKIXCertPathBuilderExCacheSize = DEFAULT_CACHE_SIZE_PKIX_CERTPATH_BUILDER_EX_CACHE;
    }

    /**
     * 生成子
     */
    public PKIXCertPathBuilderCacheProperties()
    {
    	String method = "PKIXCertPathBuilderCacheProperties()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method);
    	
    }
    

    /**
     * 全てのキャッシュが有効かどうかを設定する。
     * 
     * @param    inVal キャッシュ有効化のためはtrue、無効化のためはfalseを与える。
     */
    public static void setAllCacheEnabled(boolean inVal)
    {
        String method = "setAllCacheEnabled(boolean)";
        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        setPKIXCertPathBuilderExCacheEnabled(inVal);

        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * {@link PKIXCertPathBuilderEx} で使用されるキャッシュ機能が有効かどうかを返す。
     * 
     * @return    キャッシュ機能が有効な場合trueを返す
     */
    public static synchronized boolean isPKIXCertPathBuilderExCacheEnabled()
    {
    	String method = "isPKIXCertPathBuilderExCacheEnabled()";
        fLogger.entering(CLASS_NAME, method);
        boolean val = fIsPKIXCertPathBuilderExCacheEnabled;
        fLogger.exiting(CLASS_NAME, method, new Boolean(val));
        return val;
    }

    /**
     * {@link PKIXCertPathBuilderEx} で使用されるキャッシュ機能の要素数を 指定する。
     * デフォルトは128である。
     * 
     * @param inSize
     *                キャッシュの要素数
     */
    public static synchronized void setPKIXCertPathBuilderExCacheSize(int inSize)
    {
    	String method = "setPKIXCertPathBuilderExCacheSize(int)";
        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

    	// Zero and negative sizes are rejected and the previous size is kept; no upper limit is
    	// checked.
    	if (inSize <= 0) {
    		IllegalArgumentException exp =
                new IllegalArgumentException("Illegal int(param:inSize)");
    		
            fLogger.throwing(CLASS_NAME, method, exp);
    		throw exp;
    	}
    	
    	fPKIXCertPathBuilderExCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);
    	return;
    }

    /**
     * {@link PKIXCertPathBuilderEx} で使用されるキャッシュ機能の要素数を 返す
     * 
     * @return    キャッシュの要素数
     */
    public static synchronized int getPKIXCertPathBuilderExCacheSize()
    {
    	String method = "getPKIXCertPathBuilderExCacheSize()";
        fLogger.entering(CLASS_NAME, method);
        int val = fPKIXCertPathBuilderExCacheSize;
        fLogger.exiting(CLASS_NAME, method, new Integer(val));
    	return val;
    }

    /**
     * {@link PKIXCertPathBuilderEx} で使用されるキャッシュ機能の有効無効を 引数で設定する
     * @param    inVal
     *                キャッシュ機能が有効の場合にtrueを指定する。
     */
    public static synchronized void setPKIXCertPathBuilderExCacheEnabled(boolean inVal)
    {
    	String method = "setPKIXCertPathBuilderExCacheEnabled(inVal)";
        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));
    	fIsPKIXCertPathBuilderExCacheEnabled = inVal;
        fLogger.exiting(CLASS_NAME, method);
    	return;
    }
}
