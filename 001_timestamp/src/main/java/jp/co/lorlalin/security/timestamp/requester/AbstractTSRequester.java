/*
 * Holds and validates the settings that every requester shares: a provider name that prefixes
 * every error message, the TSA URL, an optional proxy host, port and credentials, and a timeout.
 * The constructor and the public setters check strings through checkParameterOfString, which
 * rejects null or empty values with IllegalArgumentException. A constructed instance therefore
 * always has a non-empty provider and URL, and no later call can change them. Subclasses read the
 * values through the protected final getters, and the proxy getters return null until setProxy is
 * called. getExceptionMessage builds each message as the provider, a colon and the text.
 */
package jp.co.lorlalin.security.timestamp.requester;

/**
 *  TSRequesterインタフェースの基本実装です。
 *  
 *  
 *  
 *  
 */
public abstract class AbstractTSRequester implements TimeStampRequester {

	/**
     * 実装名称です。
	 */
    private String m_sProvider = null;
	
	/**
     * プロキシURL(ホスト名or＜プリフィックス付き＞IPアドレス)です。
	 */
    private String m_sProxyUrlHost = null;

	/**
     * プロキシURL(ﾎﾟｰﾄ番号)です。
	 */
    private String m_sProxyUrlPort = null;

	/**
     * プロキシ・ユーザIDです。
	 */
    private String m_sProxyUserID = null;

	/**
     * プロキシ・ユーザパスワードです。
	 */
    private String m_sProxyUserPassword = null;

	/**
     * プロキシ・ユーザドメインです。
	 */
    private String m_sProxyUserDomain = null;

	/**
	 * TSAのURLです。
	 */
    private String m_sTSAUrl = null;

	/**
     * タイムアウト時間(ミリ秒)です。
	 */
    private int m_nTimeoutMilis = 0;

    /** パラメーターチェックエラー・メッセージ */
    private static final String SPRV_WO_PRV = "Provider名称が不正です";
    /**
     * Each text below is passed to getExceptionMessage, which puts the provider and a colon in
     * front of it, so a null proxy host with provider "P1" reports "P1:" followed by this text.
     */
    private static final String SPRX_WO_PRXURL = "プロキシのURLが不正です";
    private static final String SPRX_WO_PRXPRT = "プロキシのポート番号が不正です";
    private static final String SPRX_WO_PRXUID = "プロキシのユーザIDが不正です";
    private static final String SPRX_WO_PRXUPWD = "プロキシのユーザパスワードが不正です";
    private static final String STM_WO_MILLIS = "タイムアウトミリ秒が不正です";
    private static final String STU_WO_URL = "TSAのURLが不正です";
    
    /**
     * コンストラクタです。
     *
     * @param sProvider Provider名称です。<br>
     *                  このパラメータは、本インタフェースの実装を使用する環境で<br>
     *                  一意な値を設定して下さい。<br>
     *                  （例外メッセージの識別に使用されます）<br>
     * @param sTSAUrl TSAのURLです。<br>
     *            例：http://example.com/axis/services/TimestampWS
	 */
    public AbstractTSRequester(String sProvider, String sTSAUrl) {
        
        // The provider is set first because setTSAUrl builds its failure message with getProvider.
        // If the order were swapped, a bad URL would produce a message starting with "null:".
        this.setProvider(sProvider);
		this.setTSAUrl(sTSAUrl);
    }
           
	/**
	 * Providerの名称を返します。<br>
	 * 
	 * @return String
     * TS取得時エラーのメッセージ用に使用されるProviderの名称
	 */
    public final String getProvider() {
        
        // Never null or empty once construction succeeds, since setProvider rejects such values
        // before it stores anything.
        return this.m_sProvider;
    }

	/**
	 * Providerの名称を設定します。<br>
	 * 
     * @param sProvider TS取得時エラーのメッセージ用に使用されるProvider名称 (1文字以上)
	 */
    private void setProvider(String sProvider) {
        
        //------------------------------------------------------
        // パラメーター・チェック
        //------------------------------------------------------
        checkParameterOfString(sProvider, SPRV_WO_PRV);
        
        //------------------------------------------------------
        // メンバー変数への設定
        //------------------------------------------------------
        this.m_sProvider = sProvider;        
    }

    /**
     * プロキシURLを設定します。<br>
     * <ul>
     * <li>このメソッドを呼び出さない場合は、本クラスではプロキシの設定を行いません。</li>
     *  
     *  プロキシ利用時の接続先のURL指定について以下に例を示します。<br>
         http://proxyhost00<br>
         http://proxyhost00.example<br>
         http://203.0.113.1<br>
     * </ul>
     *
     * @param sProxyHost プロキシURL(ホスト名or＜プリフィックス付き＞IPアドレス)
     * @param sProxyPort プロキシURL(ﾎﾟｰﾄ番号)
     * このメソッドは、TSAへの通信に利用するプロキシ情報を設定します。<br><br>
     * このメソッドを使用せずにプロキシ情報を与える方法としては java -DproxyHost= "proxyhost00" -DproxyPort="8080" などのJVM起動オプションがあります。
     * @throws IllegalArgumentException パラーメータ・チェック<br>
     * 
     */
    public final void setProxy(String sProxyHost, String sProxyPort) {
        
        //------------------------------------------------------
        // 入力データチェック
        //------------------------------------------------------
         checkParameterOfString(sProxyHost, SPRX_WO_PRXURL);
         // Both values are checked before either is stored, so a rejected call leaves any earlier
         // proxy host and port unchanged.
         checkParameterOfString(sProxyPort, SPRX_WO_PRXPRT);

        //------------------------------------------------------
        // メンバー変数設定
        //------------------------------------------------------
        this.m_sProxyUrlHost = sProxyHost;
        // The port is stored as the given text; only null and empty values are rejected here.
        this.m_sProxyUrlPort = sProxyPort;
    }

    /**
     * プロキシユーザ情報を設定します。<br>
     *
     * @param sProxyHost プロキシURL(ホスト名or＜プリフィックス付き＞IPアドレス)
     * @param sProxyPort プロキシURL(ﾎﾟｰﾄ番号)
     * @param sUserID プロキシ・ユーザID
     * @param sUserPassword プロキシ・ユーザパスワード
     * @param sUserDomain プロキシ・ユーザドメイン
     * 
     * 本メソッドは、TSAへの通信に利用するプロキシ情報（利用するプロキシ、プロキシ・ユーザ名、パスワード）を設定します。<br>
     * <br>
     * 本メソッドを使用せずにプロキシ情報を与える方法としては以下のようなJVM起動オプションがあります。<br>
     * <Br>
     * java -DproxyHost= "proxyhost00" -DproxyPort="8080" -Dhttp.proxyUser="user@example"  -Dhttp.proxyPassword="xxx"<br>
     * <br>
     * ※「-Dhttp.auth.ntlm.domain="ドメイン''」を付加するケースもあります<br>
     * (環境に依存する起動オプションであるため最終的には各環境での動作確認が必要です）
     * @throws IllegalArgumentException パラーメータ・チェック
     */
    public final void setProxy(
        String sProxyHost,
        String sProxyPort,
        String sUserID,
        String sUserPassword,
        String sUserDomain) {
        
        //------------------------------------------------------
        // プロキシURL情報設定
        //------------------------------------------------------
        this.setProxy(sProxyHost, sProxyPort);
        
        //------------------------------------------------------
        // 入力データチェック
        //------------------------------------------------------
         checkParameterOfString(sUserID, SPRX_WO_PRXUID);
         // Host and port are stored by the call above before the user ID and password are checked.
         // An invalid ID or password therefore throws, but the new host and port are already in
         // place.
         checkParameterOfString(sUserPassword, SPRX_WO_PRXUPWD);

        //------------------------------------------------------
        // その他メンバー変数設定
        //------------------------------------------------------
        this.m_sProxyUserID = sUserID;
        // The domain is stored as given, null included.
        this.m_sProxyUserPassword = sUserPassword;
        this.m_sProxyUserDomain = sUserDomain;
    }

	    
    /**
     * タイムアウト時間をミリ秒で設定します。
     * @param nMillis タイムアウト時間(ミリ秒)
     * @throws IllegalArgumentException パラーメータ・チェック
     */
    public final void setTimeoutMilis(int nMillis) {
        
        //-------------------------------------------------------
        // パラーメータ・チェック
        //-------------------------------------------------------
        if (0 > nMillis) {
            
            // Zero passes this check and means the system default or no timeout, as
            // getTimeoutMilis documents; only negative values such as -1 are rejected.
            String sExMsg = getExceptionMessage(STM_WO_MILLIS);
            throw new IllegalArgumentException(sExMsg);
        }
                
        //-------------------------------------------------------
        // メンバー変数への設定
        //-------------------------------------------------------
        this.m_nTimeoutMilis =  nMillis;
    }
        
    /**
     * TSA の URL を設定します。
     * @param sTSAUrl TSAのURL
     * @throws IllegalArgumentException パラーメータ・チェック
     */
    private void setTSAUrl(String sTSAUrl) {
        
        //-------------------------------------------------------
        // パラーメータ・チェック
        //-------------------------------------------------------
        this.checkParameterOfString(sTSAUrl, STU_WO_URL);
        
        //-------------------------------------------------------
        // メンバー変数への設定
        //-------------------------------------------------------
        this.m_sTSAUrl =  sTSAUrl;
    }

    //-------------------------------------------------------
    // 各種Getter
    //-------------------------------------------------------
    /**
     * プロキシURL(ホスト名or＜プリフィックス付き＞IPアドレス)を取得します。<br>
     * 
     * @return String
     * プロキシURL(ホスト名orIPアドレス)が設定されていない場合はnullが返却されます
     */
    protected final String getProxyUrlHost() {
        
        // Null until setProxy has been called; GeneralHttpTSRequester uses a non-null host as the
        // switch that turns proxy handling on.
        return this.m_sProxyUrlHost;
    }
    /**
     * プロキシURL(ﾎﾟｰﾄ番号)を取得します。<br>
     * 
     * @return String
     * プロキシURL(ポート番号)が設定されていない場合はnullが返却されます
     */
    protected final String getProxyUrlPort() {
        
        return this.m_sProxyUrlPort;
    }

    /**
     * プロキシ・ユーザIDを取得します。<br>
     * 
     * @return String
     * プロキシ・ユーザIDが設定されていない場合はnullが返却されます<br>
     * 
     */
    protected final String getProxyUserID() {
        
        // Set only by the five-argument setProxy after its checks pass, so a non-null ID means
        // that the host, port and password are also non-null.
        return this.m_sProxyUserID;
    }

    /**
     * プロキシ・ユーザーパスワードを取得します。<br>
     * 
     * @return String
     * プロキシ・ユーザーパスワードが設定されていない場合はnullが返却されます<br>
     *  
     */
    protected final String getProxyUserPassword() {
        
        return this.m_sProxyUserPassword;
    }
    
    /**
     * プロキシ・ユーザドメインを取得します。<br>
     * 
     * @return String
     * プロキシ・ユーザドメインが設定されていない場合はnullが返却されます<br>
     *  
     */
    protected final String getProxyUserDomain() {
        
        // May be null even when the user ID is set, because the domain is never checked.
        return this.m_sProxyUserDomain;
    }
    
    /**
     * TSAのURLを取得します。<br>
     * 
     * @return String
     * TSAのURLが設定されていない場合はnullが返却されます<br>
     *  
     */
    protected final String getTSAUrl() {
        
        return this.m_sTSAUrl;
    }

    /**
     * タイムアウト時間(ミリ秒)を取得します。<br>
     * 
     * @return int
	 * 値が設定されていない場合は0が返却されます<br>
     * (0＝システム・デフォルトあるいはタイムアウトしない）
     */
    protected final int getTimeoutMilis() {
        
        // Zero unless setTimeoutMilis has stored a non-negative value.
        return this.m_nTimeoutMilis;
    }
    
    /**
     * パラメータをチェックします。<br>
     * 
     * @param param チェック対象
     * @param sErrorMsg エラー・メッセージの概要<br>
     * @throws IllegalArgumentException
     * 下記チェックに異常が発見された場合<br>
     *      if (チェック対象 == null) if (チェック対象.length() == 0)<br>
     */
    private void checkParameterOfString(String param, String sErrorMsg) {
        
        // null または長さ0は認めない
        if ((param == null) || (param.length() == 0)) {

            // For example, provider "P1" with STU_WO_URL gives the message "P1:" followed by that
            // text.
            String sExMsg = getExceptionMessage(sErrorMsg);
            throw new IllegalArgumentException(sExMsg);
        }
    }
    
    /**
     * メッセージを作成します。<br>
     * 
     * @param sErrMsg エラーメッセージ<br>
     * @return サブクラスの例外メッセージ
     */
    protected final String getExceptionMessage(String sErrMsg) {
        
        // Puts the provider and a colon in front of the text. While setProvider is still failing,
        // m_sProvider is null, so its message begins with "null:".
        StringBuffer oBuffer = new StringBuffer();
        oBuffer.append(getProvider());
        oBuffer.append(":");
        oBuffer.append(sErrMsg);
        return oBuffer.toString();
    }
        
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "[AbstractTSRequester:" );
        buffer.append( " m_sProvider: " );
        buffer.append( m_sProvider );
        buffer.append( " m_sProxyUrlHost: " );
        buffer.append( m_sProxyUrlHost );
        buffer.append( " m_sProxyUrlPort: " );
        buffer.append( m_sProxyUrlPort );
        buffer.append( " m_sProxyUserID: " );
        buffer.append( m_sProxyUserID );
        buffer.append( " m_sProxyUserPassword: " );
        // The password is masked whenever a user ID is set; the check uses the ID field, which is
        // safe because the five-argument setProxy stores both together.
        if ( m_sProxyUserID != null ) {
            buffer.append( "********" );
        }
        else {
            buffer.append( "null" );
        }
        buffer.append( " m_sProxyUserDomain: " );
        buffer.append( m_sProxyUserDomain );
        buffer.append( " m_sTSAUrl: " );
        buffer.append( m_sTSAUrl );
        buffer.append( " m_nTimeoutMilis: " );
        buffer.append( m_nTimeoutMilis );
        buffer.append( "]" );
        
        return buffer.toString();
    }


}
