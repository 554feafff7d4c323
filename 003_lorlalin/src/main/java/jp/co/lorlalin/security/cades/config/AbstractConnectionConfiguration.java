/*
 * Holds and validates the network settings shared by the TSA and CRL-retrieval configurations:
 * proxy use, host and port, connection timeout in milliseconds, and an SSL key store path with its
 * password. Each setter runs one of three protected checks before writing its field, so a rejected
 * value leaves the field as it was. checkParamString rejects whatever CAdESUtil.isNull reports,
 * checkParamInteger requires a value strictly greater than a bound, and checkIntegerString chains
 * the two on a parsed string. Every rejection is logged at SEVERE through CAdESLogManager's logger
 * and thrown as CAdESParameterException carrying the field-specific message. toString masks the
 * key store password so its output can go into logs.
 */
package jp.co.lorlalin.security.cades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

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

    /**
     * 例外(予期していない値エラー)のエラーメッセージ文字
     */
    private static final String EX_MSG_001 = "ProxyHostが不正です。";
    private static final String EX_MSG_002 = "ProxyPortが不正です。";
    private static final String EX_MSG_003 = "タイムアウトミリ秒が不正です。";
    private static final String EX_MSG_004 = "KeyStorePasswordが不正です。";
    private static final String EX_MSG_005 = "KeyStorePathが不正です。";

    /**
     * プロクシーの使用有無
     */
    private boolean m_fUseProxy = false;

    /**
     * インターネットの接続時のタイムアウト時間(ミリ秒単位)です。
     */
    private int m_nTimeOut = DEFAULT_TIMEOUT_MILLIS;

    /**
     * SSLKeyStoreのパスワード
     */
    private String m_sKeyStorePasswd = null;

    /**
     * SSLKeyStoreのパス
     */
    private String m_sKeyStorePath = null;

    /**
     * プロクシーホスト
     */
    private String m_sProxyHost = null;

    /**
     * プロクシーポート
     */
    private String m_sProxyPort = null;

    /**
     * パスワードを取得します。
     *
     * @return パスワードです。
     */
    public String getKeyStorePasswd() {
        return m_sKeyStorePasswd;
    }

    /**
     * パスを取得します。
     *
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
     * @throws CAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public final void setProxyHost(final String sHost) throws CAdESParameterException {
        // Beyond the CAdESUtil.isNull check, no format is enforced on the host text.
        checkParamString(sHost, EX_MSG_001);
        m_sProxyHost = sHost;
    }

    /**
     * プロクシーポート番号を設定します。
     * @param sPort プロクシーポート番号
     * @throws CAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public final void setProxyPort(final String sPort) throws CAdESParameterException {
        // The port is kept as a string but must parse as an int above 0: "8080" passes, while "0",
        // "-1", "abc" or a number outside the int range is rejected; no upper limit is checked
        // here.
        checkIntegerString(sPort, 0, EX_MSG_002);
        m_sProxyPort = sPort;
    }

    /**
     * SSLのキーストアのパスとパスワードを設定します。
     * @param sKeyStorePath store
     * @param sKeyStorePasswd passwd
     * @throws CAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    public void setSSLKeyStore(final String sKeyStorePath, final String sKeyStorePasswd ) throws CAdESParameterException {
        // The path is validated and stored before the password, so a valid path with a rejected
        // password leaves the new path stored and the old password in place; a rejected path
        // changes nothing.
        setKeyStorePath(sKeyStorePath);
        setKeyStorePasswd(sKeyStorePasswd);
    }

    /**
     * インターネットの接続時のタイムアウト時間(ミリ秒単位)を設定します。
     *
     * @param nTimeOut タイムアウト時間(ミリ秒単位)
     *
     * @throws CAdESParameterException
     *            無効なパラメータが渡された場合に発生します。
     */
    public final void setTimeOut(final int nTimeOut) throws CAdESParameterException {
        // A bound of -1 accepts 0 and every positive value; for example 0 passes and -5 throws.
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
    public String toString(){
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[AbstractConnectionConfiguration:");

        buffer.append(" TimeOut: ");
        buffer.append(m_nTimeOut);
        buffer.append(" UseProxy: ");
        buffer.append(m_fUseProxy);
        buffer.append(" ProxyHost: ");
        buffer.append(m_sProxyHost);
        buffer.append(" ProxyPort: ");
        buffer.append(m_sProxyPort);
        buffer.append(" KeyStorePath: ");
        buffer.append(m_sKeyStorePath);
        buffer.append(" KeyStorePasswd: ");
        // Only whether a password is set is shown; its text is replaced by MSG_SECRET.
        if( m_sKeyStorePasswd != null) {
            buffer.append(MSG_SECRET); // パスワードはログに記載はしない!!
        } else {
            buffer.append("null");
        }

        buffer.append("]");
        return buffer.toString() ;
    }

    /**
     * 整数の文字列が比較値より大きいか判定します。
     *
     * @param sParam
     *            判定文字列(整数の文字列)
     * @param nComp
     *            比較値
     * @param sErrMsg
     *            例外のメッセージ
     *
     * @throws CAdESParameterException
     *            sParamが整数ではない場合、または、比較値以下の場合に発生します。
     */
    protected void checkIntegerString(
            final String sParam, final int nComp, final String sErrMsg)
            throws CAdESParameterException {

        // Runs first, so a string that CAdESUtil.isNull reports fails with sErrMsg before
        // Integer.parseInt is tried.
        checkParamString(sParam, sErrMsg);

        // Non-numeric or overflowing text makes parseInt throw NumberFormatException, which is
        // logged as a WARNING and then rethrown wrapped in CAdESParameterException, itself logged
        // at SEVERE.
        try {
            // 整数判定(変換できない場合はNumberFormatExceptionとして処理される)
            checkParamInteger(Integer.parseInt(sParam), nComp, sErrMsg);
        } catch (final NumberFormatException exParse) {
            // 例外ハンドリング(自分の例外に詰替えて、NumberFormatExceptionを原因例外として設定)
            final Logger oLog = CAdESLogManager.getLogger();

            // Loggingでは、警告扱い
            oLog.log(Level.WARNING, sErrMsg,exParse);

            final CAdESParameterException ex = new CAdESParameterException(sErrMsg);
            // Setting the cause keeps the original parse failure visible in the stack trace of the
            // thrown exception.
            ex.initCause(exParse);

            // 例外発生
            oLog.log(Level.SEVERE, sErrMsg,ex);
            throw ex;
        }

    }

    /**
     * 整数が比較値より大きいか判定します。
     *
     * @param nValue
     *            判定値（整数）
     * @param nComp
     *            比較値
     * @param sErrMsg
     *            例外のメッセージ
     *
     * @throws CAdESParameterException
     *            nValueが比較値以下の場合に発生します。
     */
    protected void checkParamInteger(
            final int nValue, final int nComp, final String sErrMsg)
            throws CAdESParameterException {

        // The test is strict: a value equal to nComp also fails, so nComp is the largest rejected
        // value (with nComp 0, 0 is rejected and 1 accepted).
        if (nValue <= nComp) {
        	final CAdESParameterException ex = new CAdESParameterException(
        			sErrMsg);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, sErrMsg, ex);
            throw ex;
        }
    }

    /**
     * 文字列がNullか判定します。
     *
     * @param sParam
     *            判定文字
     * @param sErrMsg
     *            例外のメッセージ
     *
     * @throws CAdESParameterException
     *            sParamがNullと判定された場合に発生します。
     */
    protected void checkParamString(final String sParam, final String sErrMsg)
            throws CAdESParameterException {
        // What counts as null is decided by CAdESUtil.isNull; the string setters in this hierarchy
        // all pass through this check.
        if (CAdESUtil.isNull(sParam)) {
            final CAdESParameterException ex = new CAdESParameterException(
                    sErrMsg);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, sErrMsg, ex);
            throw ex;
        }
    }

    /**
     * パスワードを格納します。
     * @param sKeyStorePasswd パスワード
     * @throws CAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    private void setKeyStorePasswd(final String sKeyStorePasswd) throws CAdESParameterException {
        // Private, so the password can only be set together with the path through setSSLKeyStore.
        checkParamString(sKeyStorePasswd, EX_MSG_004);
        m_sKeyStorePasswd = sKeyStorePasswd;
    }

    /**
     * パスを格納します。
     * @param sKeyStorePath パス
     * @throws CAdESParameterException 無効なパラメータが渡された場合に発生します。
     */
    private void setKeyStorePath(final String sKeyStorePath) throws CAdESParameterException {
        // Called first by setSSLKeyStore, so a failure here stops the password from being set.
        checkParamString(sKeyStorePath, EX_MSG_005);
        m_sKeyStorePath = sKeyStorePath;
    }

}
