/*
 * Describes how a time-stamp token is requested from a TSA: its URL, policy, provider identifier,
 * hash algorithm for the stamped data, nonce use, retry count, SSL version and user credentials,
 * on top of the inherited proxy, timeout and key store settings. Public setters validate before
 * storing and throw CAdESParameterException, after a SEVERE log entry, for anything they reject,
 * leaving the field unchanged. The provider is set either through setTSAProvider, which allows
 * only JapanNet or PFU, or through setTSAProviderNumber, which stores any number and is what the
 * provider-specific subclass constructors call. toString masks the user ID and password and
 * appends the parent's output.
 */
package jp.co.lorlalin.security.cades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 * TSAを通してタイムスタンプトークンを受け取る環境を設定します。
 */
public class CAdESTSAConfiguration extends AbstractConnectionConfiguration {

    /**
     * デフォルトのタイムスタンプ取得リトライ回数を表します。
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * ハッシュアルゴリズム未指定を表します。
     */
    public static final int HASH_ALGORITHM_NONE = 0;

    /**
     * SHA1を利用
     */
    public static final int HASH_ALGORITHM_SHA1 = 1;

    /**
     * SHA256を利用
     */
    public static final int HASH_ALGORITHM_SHA256 = 2;

    /**
     * SHA384を利用
     */
    public static final int HASH_ALGORITHM_SHA384 = 3;

    /**
     * SHA512を利用
     */
    public static final int HASH_ALGORITHM_SHA512 = 4;

    /**
     * PFU TSA
     */
    public static final int PROVIDER_PFU = 2;

    /**
     *  JAPANNET TSA
     */
    public static final int PROVIDER_JAPANNET = 1;

    /**
     * TSAを利用する設定を利用しない状態を表します。
     */
    public static final int PROVIDER_NONE = 0;

    /**
     * 共通で利用するSSLバージョンを表します。
     */
    public static final String SSL_VERSION_SSLV3 = "SSLv3";

    /**
     * 共通で利用するSSLバージョンを表します。
     */
    public static final String SSL_VERSION_TLSV1 = "TLSv1";

    /**
     * MELCO用のTSAプロバイダー
     */
    protected static final int PROVIDER_MELCO = 240;

    /**
     * 例外のエラーメッセージ文字
     */
    private static final String EX_MSG_001 = "ユーザ認証用IDが不正です。";
    /**
     * Each message becomes both the exception text and the SEVERE log text for the setter that
     * uses it.
     */
    private static final String EX_MSG_002 = "ユーザ認証用パスワードが不正です。";
    private static final String EX_MSG_003 = "TS対象データ用ハッシュアルゴリズムが不正です。";
    private static final String EX_MSG_004 = "TSAアクセスリトライ回数が不正です。";
    private static final String EX_MSG_005 = "SSLバージョンが不正です。";
    private static final String EX_MSG_006 = "TSAポリシが不正です。";
    private static final String EX_MSG_007 = "TSA-URLが不正です。";
    private static final String EX_MSG_008 = "TSAプロバイダが不正です。";
    private static final String EX_MSG_009 = "未サポートのバージョンが指定されました。";

    /**
     * nonceの使用有無
     */
    private boolean m_fUseNonce = false;

    /**
     * タイムスタンプトークン用のハッシュアルゴリズム
     */
    private int m_nHashAlgorithm = HASH_ALGORITHM_NONE;

    /**
     * TSAプロバイダー(TSAプロバイダーで独自のネットワーク制御が必要な場合の識別子として使用)
     */
    private int m_nProvider = PROVIDER_NONE;

    /**
     * TSAサーバーアクセスリトライ回数
     */
    private int m_nRetryCount = DEFAULT_RETRY_COUNT;

    /**
     * ユーザ認証用ID
     */
    private String m_sAuthUserId = null;

    /**
     * ユーザ認証用パスワード
     */
    private String m_sAuthUserPassword = null;

    /**
     * TSAのポリシー
     */
    private String m_sPolicy = null;

    /**
     * SSLバージョン
     */
    private String m_sSSLVersion = null;

    /**
     * TSAのロケーション(TSAのアクセスURL)
     */
    private String m_sUrl = null;

    /**
     * ユーザ認証用IDを取得します。
     *
     * @return ユーザ認証用ID
     */
    public final String getAuthorizationUserId() {
        return m_sAuthUserId;
    }

    /**
     * ユーザ認証用パスワードを取得します。
     *
     * @return ユーザ認証用パスワード
     */
    public final String getAuthorizationUserPassword() {
        // Returned as stored; only toString masks it.
        return m_sAuthUserPassword;
    }

    /**
     * タイムスタンプ対象データ用ハッシュアルゴリズムを取得します。
     *
     * @return ハッシュアルゴリズム
     * <ul>
     *  <li>{@link #HASH_ALGORITHM_NONE} : <b>デフォルト</b>を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA1} : "SHA1"の場合を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA256} : "SHA256"の場合を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA384} : "SHA384"の場合を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA512} : "SHA512"の場合を表します。
     * </ul>
     */
    public final int getHashAlgorithmForTSToken() {
        // Returns HASH_ALGORITHM_NONE (0) until a setter call succeeds, since the setter never
        // accepts 0.
        return m_nHashAlgorithm;
    }

    /**
     * TSAアクセスリトライ回数を取得します。
     *
     * @return TSAアクセスリトライ回数
     */
    public final int getRetryCount() {
        // Defaults to DEFAULT_RETRY_COUNT (3) until setRetryCount succeeds.
        return m_nRetryCount;
    }

    /**
     * SSLバージョンを取得します。
     *
     * @return SSLバージョン
     */
    public final String getSSLVersion() {
        // Null until setSSLVersion succeeds; the string comes back in the caller's letter case,
        // e.g. "tlsv1" if that was passed.
        return m_sSSLVersion;
    }

    /**
     * TSAポリシを取得します。
     *
     * @return TSAポリシ
     */
    public final String getTSAPolicy() {
        // Null until setTSAPolicy succeeds.
        return m_sPolicy;
    }

    /**
     * TSAプロバイダー情報を取得します。
     * <ul>
     *  <li>{@link #PROVIDER_JAPANNET} : JapanNet TSAにアクセスします。
     *  <li>{@link #PROVIDER_PFU} : PFU TSAにアクセスします。
     * </ul>
     *
     * @return TSAプロバイダー情報
     */
    public final int getTSAProvider() {
        // May return values other than the two listed, such as PROVIDER_NONE by default, because
        // setTSAProviderNumber stores any int.
        return m_nProvider;
    }

    /**
     * TSAのURLを取得します。
     *
     * @return TSAのURL
     */
    public final String getTSAUrl() {
        return m_sUrl;
    }

    /**
     * nonceの使用有無を取得します。
     * <p />
     * PFU TSAにアクセス時は必ずtrueにしてください。
     *
     * @return trueでnonceを使用します。
     */
    public final boolean isUseNonceInTSRequest() {
        // False by default; the PFU subclass constructor turns it on.
        return m_fUseNonce;
    }

    /**
     * ユーザ認証用IDを設定します。
     * <p> ユーザID/パスワード が必須のTSAに対して設定してください。
     *
     * @param sName
     *            ユーザ認証用ID
     *
     * @throws CAdESParameterException
     *             sNameがNullの場合に発生します。
     */
    public final void setAuthorizationUserId(final String sName) throws CAdESParameterException {
        // Only CAdESUtil.isNull is checked; a rejected ID leaves the previous value.
        checkParamString(sName, EX_MSG_001);
        m_sAuthUserId = sName;
    }

    /**
     * ユーザ認証用パスワードを設定します。
     * <p> ユーザID/パスワード が必須のTSAに対して設定してください。
     *
     * @param sPasswd
     *            ユーザ認証用パスワード
     *
     * @throws CAdESParameterException
     *             sPasswdがNullの場合に発生します。
     */
    public final void setAuthorizationUserPassword(final String sPasswd) throws CAdESParameterException {
        // Same check as the ID; the two are validated independently, so setting one without the
        // other is allowed.
        checkParamString(sPasswd, EX_MSG_002);
        m_sAuthUserPassword = sPasswd;
    }

    /**
     * タイムスタンプ対象データ用ハッシュアルゴリズムを設定します。
     *
     * @param nHashAlgo
     *            ハッシュアルゴリズム
     * <ul>
     *  <li>{@link #HASH_ALGORITHM_SHA1} : "SHA1"の場合を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA256} : "SHA256"の場合を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA384} : "SHA384"の場合を表します。
     *  <li>{@link #HASH_ALGORITHM_SHA512} : "SHA512"の場合を表します。
     * </ul>
     *
     * @throws CAdESParameterException
     *          上記以外の値が指定された場合は例外を発生させます。
     */
    public final void setHashAlgorithmForTSToken(final int nHashAlgo) throws CAdESParameterException {

        // Only the four algorithm constants 1 to 4 pass; HASH_ALGORITHM_NONE (0) and anything else
        // throw, so once set, the value cannot be returned to 0 through this method.
        if( ( nHashAlgo == HASH_ALGORITHM_SHA1 ) ||
                ( nHashAlgo == HASH_ALGORITHM_SHA256 ) ||
                ( nHashAlgo == HASH_ALGORITHM_SHA384 ) ||
                ( nHashAlgo == HASH_ALGORITHM_SHA512 ) ) {
            m_nHashAlgorithm = nHashAlgo;
        } else {
            // The exception is logged at SEVERE before being thrown, matching the checks in the
            // parent class.
            final CAdESParameterException ex = new CAdESParameterException(
                    EX_MSG_003);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_003, ex);
            throw ex;
        }
    }

    /**
     * TSAアクセスリトライ回数を設定します。
     *
     * @param nRetryCnt
     *             TSAアクセスリトライ回数
     *
     * @throws CAdESParameterException
     *             nRetryCntに負の整数が指定された場合に発生します。
     */
    public final void setRetryCount(final int nRetryCnt) throws CAdESParameterException {
        // 値チェック
        checkParamInteger(nRetryCnt, -1, EX_MSG_004);

        // Reached only for 0 or more, since the bound -1 rejects every negative count; 0 is
        // allowed.
        m_nRetryCount = nRetryCnt;
    }

    /**
     * SSLのバージョンを設定します。
     * <ul>
     *  <li>{@link #SSL_VERSION_SSLV3}  : SSLv3 を表します。
     *  <li>{@link #SSL_VERSION_TLSV1} : TLSv1.0 を表します。
     * </ul>
     *
     * @param sSSLVer
     *            SSLのバージョン
     *
     * @throws CAdESParameterException
     *            sSSLVerがNullの場合、または上記以外のバージョンの場合に発生します。
     */
    public final void setSSLVersion(final String sSSLVer) throws CAdESParameterException {

        // 入力値チェック
        checkParamString(sSSLVer, EX_MSG_005);

        // SSLバージョンを設定
        if( sSSLVer.equalsIgnoreCase(SSL_VERSION_SSLV3) || sSSLVer.equalsIgnoreCase(SSL_VERSION_TLSV1) ) {
            // Reached only after checkParamString, so sSSLVer is not null when equalsIgnoreCase
            // runs; the comparison ignores case, so "sslv3" or "TLSV1" pass and are stored exactly
            // as given rather than as the constant.
            m_sSSLVersion = sSSLVer;
        } else {
            // A non-null string other than SSLv3 or TLSv1 gets EX_MSG_009 rather than EX_MSG_005,
            // which tells unsupported versions apart from missing ones.
            final CAdESParameterException ex = new CAdESParameterException(
                    EX_MSG_009);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_009, ex);
            throw ex;
        }
    }

    /**
     * TSAのポリシを設定します。
     * <p>TSAプロバイダーに応じたポリシを設定してください。
     *
     * @param sPolicy
     *            TSAのポリシ
     *
     * @throws CAdESParameterException
     *            sPolicyがNullの場合に発生します。
     */
    public final void setTSAPolicy(final String sPolicy) throws CAdESParameterException {
        // Nothing checks that the policy matches the chosen provider; any string passing
        // CAdESUtil.isNull is stored.
        checkParamString(sPolicy, EX_MSG_006);
        m_sPolicy = sPolicy;
    }

    /**
     * TSAのURLを指定します。
     *
     * @param sUrl
     *            TSAのURL（例：http://tsa.example/xxx）
     *
     * @throws CAdESParameterException
     *            sUrlがNullの場合に発生します。
     */
    public final void setTSAUrl(final String sUrl) throws CAdESParameterException {
        // The URL text is not parsed or checked for a scheme here.
        checkParamString(sUrl, EX_MSG_007);
        m_sUrl = sUrl;
    }

    /**
     * nonceの使用有無を設定します。
     * <p />
     * PFU TSAにアクセス時は必ずtrueを渡してください。
     *
     * @param fNonce
     *            trueの場合にnonceを使用します。(PFU TSAはtrueを渡す)
     */
    public final void setUseNonceInTSRequest(final boolean fNonce) {
        // Stored without looking at the provider; the PFU subclass sets true in its constructor,
        // and a later call here overrides it.
        m_fUseNonce = fNonce;
    }

    @Override
    public final String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[CAdESTSAConfiguration:");

        buffer.append(" m_nProvider: ");
        buffer.append(m_nProvider);
        buffer.append(" m_sUrl: ");
        buffer.append(m_sUrl);
        buffer.append(" m_sPolicy: ");
        buffer.append(m_sPolicy);
        buffer.append(" m_nHashAlgorithm: ");
        buffer.append(m_nHashAlgorithm);
        buffer.append(" m_fUseNonce: ");
        buffer.append(m_fUseNonce);
        buffer.append(" m_nRetryCount: ");
        buffer.append(m_nRetryCount);
        buffer.append(" m_sAuthUserId: ");
        // Unlike the parent, the user ID is masked too, so neither credential appears in the
        // output.
        if( m_sAuthUserId != null) {
            buffer.append(MSG_SECRET); // IDは秘密情報に変更
        } else {
            buffer.append("null");
        }
        buffer.append(" m_sAuthUserPassword: ");
        if( m_sAuthUserPassword != null) {
            buffer.append(MSG_SECRET); // パスワードはログに記載はしない!!
        } else {
            buffer.append("null");
        }
        buffer.append(" m_sSSLVersion: ");
        buffer.append(m_sSSLVersion);

        buffer.append(" super: ");
        // The parent's fields, with the key store password masked, are nested after this class's
        // own fields.
        buffer.append(super.toString());
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * TSAプロバイダーを設定します。
     *
     * @param nProvider
     *            TSAプロバイダー(以下を選択)
     * <ul>
     *  <li>{@link #PROVIDER_JAPANNET} : JapanNet TSAにアクセスします。
     *  <li>{@link #PROVIDER_PFU} : PFU TSAにアクセスします。
     * </ul>
     *
     * @throws CAdESParameterException
     *            上記以外のIntegerが渡された場合に発生します。
     */
    protected final void setTSAProvider(final int nProvider) throws CAdESParameterException {
        // Accepts only JapanNet (1) or PFU (2); PROVIDER_NONE, PROVIDER_MELCO (240) and any other
        // value throw EX_MSG_008 and leave the provider unchanged.
        if( (nProvider == PROVIDER_JAPANNET) || (nProvider == PROVIDER_PFU) ) {
            setTSAProviderNumber(nProvider);
        } else {
            final CAdESParameterException ex = new CAdESParameterException(
                    EX_MSG_008);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_008, ex);
            throw ex;
        }
    }

    /**
     * 内部変数にTSAプロバイダーを設定します。
     * @param nProvider TSAプロバイダー
     */
    protected final void setTSAProviderNumber(final int nProvider) {
        // Stores any int without validation, which lets subclass constructors preset their
        // provider and lets values that setTSAProvider rejects, such as PROVIDER_MELCO, be
        // written.
        m_nProvider = nProvider;
    }
}
