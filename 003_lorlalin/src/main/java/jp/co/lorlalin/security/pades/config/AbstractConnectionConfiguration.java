/*
 * Abstract base of the PAdES connection settings: proxy use, host and port, a timeout in
 * milliseconds, and an SSL key store path and password. A setter rejects a null or empty string,
 * a port that is not a positive integer or a negative timeout: it logs PAdESParameterException at
 * SEVERE, throws it, and the field keeps its value. toString masks the password.
 */
package jp.co.lorlalin.security.pades.config;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * インターネット接続の抽象クラスです。
 */
abstract class AbstractConnectionConfiguration {

    /**
     * デフォルトタイムアウト動作時間です。
     */
    public static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    /**
     * ログ出力用に使用する秘密文字列を表します。
     */
    protected static final String MSG_SECRET = "********";

    private static final String EX_MSG_001 = "ProxyHostが不正です。";
    private static final String EX_MSG_002 = "ProxyPortが不正です。";
    private static final String EX_MSG_003 = "タイムアウトミリ秒が不正です。";
    private static final String EX_MSG_004 = "KeyStorePasswordが不正です。";
    private static final String EX_MSG_005 = "KeyStorePathが不正です。";

    /** プロクシーの使用有無 */
    private boolean m_fUseProxy = false;

    /** インターネットの接続時のタイムアウト時間(ミリ秒単位)です。 */
    private int m_nTimeOut = DEFAULT_TIMEOUT_MILLIS;

    /** SSLKeyStoreのパスワード */
    private String m_sKeyStorePasswd = null;

    /** SSLKeyStoreのパス */
    private String m_sKeyStorePath = null;

    /** プロクシーホスト */
    private String m_sProxyHost = null;

    /** プロクシーポート */
    private String m_sProxyPort = null;

    /**
     * SSLKeyStoreのパスワードを取得します。
     * @return パスワードです。
     */
    public String getKeyStorePasswd() {
        return m_sKeyStorePasswd;
    }

    /**
     * SSLKeyStoreのパスを取得します。
     * @return パスです。
     */
    public String getKeyStorePath() {
        return m_sKeyStorePath;
    }

    /**
     * プロクシーのホスト名を取得します。
     * @return プロクシーのホスト名
     */
    public final String getProxyHost() {
        return m_sProxyHost;
    }

    /**
     * プロクシーのポート番号を取得します。
     * @return プロクシーのポート番号
     */
    public final String getProxyPort() {
        return m_sProxyPort;
    }

    /**
     * インターネット接続のタイムアウト時間を取得します。
     * @return インターネット接続のタイムアウト時間
     */
    public final int getTimeOut() {
        return m_nTimeOut;
    }

    /**
     * プロクシーの使用有無を取得します。
     * @return プロクシーの使用時はtrue
     */
    public final boolean isUseProxy() {
        return m_fUseProxy;
    }

    /**
     * プロクシーのホスト名を設定します。
     * @param sHost プロクシーのホスト名
     * @throws PAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public final void setProxyHost(final String sHost) throws PAdESParameterException {
        checkParamString(sHost, EX_MSG_001);
        m_sProxyHost = sHost;
    }

    /**
     * プロクシーポート番号を設定します。
     * @param sPort プロクシーポート番号(正の整数)
     * @throws PAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public final void setProxyPort(final String sPort) throws PAdESParameterException {
        checkParamString(sPort, EX_MSG_002);
        try {
            checkParamInteger(Integer.parseInt(sPort), 0, EX_MSG_002);
        } catch (final NumberFormatException e) {
            throw logged(new PAdESParameterException(EX_MSG_002, e));
        }
        m_sProxyPort = sPort;
    }

    /**
     * SSLのキーストアのパスとパスワードを設定します。
     * @param sKeyStorePath キーストアのパス
     * @param sKeyStorePasswd キーストアのパスワード
     * @throws PAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public void setSSLKeyStore(final String sKeyStorePath, final String sKeyStorePasswd)
            throws PAdESParameterException {
        checkParamString(sKeyStorePath, EX_MSG_005);
        checkParamString(sKeyStorePasswd, EX_MSG_004);
        m_sKeyStorePath = sKeyStorePath;
        m_sKeyStorePasswd = sKeyStorePasswd;
    }

    /**
     * インターネットの接続時のタイムアウト時間(ミリ秒単位)を設定します。
     * @param nTimeOut タイムアウト時間(ミリ秒単位、0以上)
     * @throws PAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public final void setTimeOut(final int nTimeOut) throws PAdESParameterException {
        checkParamInteger(nTimeOut, -1, EX_MSG_003);
        m_nTimeOut = nTimeOut;
    }

    /**
     * プロクシーの使用有無を設定します。
     * @param fProxy trueの場合設定します。
     */
    public final void setUseProxy(final boolean fProxy) {
        m_fUseProxy = fProxy;
    }

    @Override
    public String toString() {
        return "[AbstractConnectionConfiguration: TimeOut: " + m_nTimeOut + " UseProxy: " + m_fUseProxy
                + " ProxyHost: " + m_sProxyHost + " ProxyPort: " + m_sProxyPort + " KeyStorePath: "
                + m_sKeyStorePath + " KeyStorePasswd: " + (m_sKeyStorePasswd != null ? MSG_SECRET : "null") + "]";
    }

    /**
     * 整数が比較値より大きいか判定します。
     * @param nValue 判定値
     * @param nComp 比較値
     * @param sErrMsg 例外のメッセージ
     * @throws PAdESParameterException nValueが比較値以下の場合に発生します。
     */
    protected void checkParamInteger(final int nValue, final int nComp, final String sErrMsg)
            throws PAdESParameterException {
        if (nValue <= nComp) {
            throw logged(new PAdESParameterException(sErrMsg));
        }
    }

    /**
     * 文字列がNullまたは空か判定します。
     * @param sParam 判定文字
     * @param sErrMsg 例外のメッセージ
     * @throws PAdESParameterException sParamがNullまたは空の場合に発生します。
     */
    protected void checkParamString(final String sParam, final String sErrMsg)
            throws PAdESParameterException {
        if (CAdESUtil.isNull(sParam)) {
            throw logged(new PAdESParameterException(sErrMsg));
        }
    }

    private static PAdESParameterException logged(final PAdESParameterException e) {
        PAdESLogManager.getLogger().log(Level.SEVERE, e.getMessage(), e);
        return e;
    }
}
