/*
 * Collects the settings for reaching a time-stamp authority: URL, policy, optional user ID and
 * password, the hash algorithm for the time-stamp token, a nonce flag, a retry count, an SSL
 * version and a provider code. Each validating setter checks its argument before assigning. Its
 * own checks log at SEVERE through PAdESLogManager and throw PAdESParameterException, so a
 * rejected value never replaces the stored one. Setters are independent of each other and may be
 * called in any order. The provider can be changed only through protected methods. The
 * HASH_ALGORITHM_* codes are also used by the XAdES signing configuration.
 */
package jp.co.lorlalin.security.pades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * TSAサーバ接続のためのコンフィグクラスです。
 * </p> TSA処理を行う場合に設定します。
 */
public class PAdESTSAConfiguration extends AbstractConnectionConfiguration {
    // 定数定義
    // TSAプロバイダ
    /** TSAプロバイダ：JapanNet（日本ネットワークインフォメーションセキュリティ） */
    public static final int PROVIDER_JAPANNET = 1;
    /** TSAプロバイダ：PFU（ＰＦＵ） */
    public static final int PROVIDER_PFU = 2;
    /** デフォルト値：0 */
    public static final int PROVIDER_NONE = 0;
    /** 内部利用のプロバイダ */
    protected static final int PROVIDER_MELCO = 240;

    // TSトークン用ハッシュアルゴリズム
    /** TSトークン用ハッシュ(未設定) */
    public static final int HASH_ALGORITHM_NONE = 0;
    /** TSトークン用ハッシュ：SHA1 */
    public static final int HASH_ALGORITHM_SHA1 = 1;
    /** TSトークン用ハッシュ：SHA256 */
    public static final int HASH_ALGORITHM_SHA256 = 2;
    /** TSトークン用ハッシュ：SHA384 */
    public static final int HASH_ALGORITHM_SHA384 = 3;
    /** TSトークン用ハッシュ：SHA512 */
    public static final int HASH_ALGORITHM_SHA512 = 4;

    /** 設定可能なSSLバージョン(SSLv3) */
    public static final String SSL_VERSION_SSLV3 = "SSLv3";
    /** 設定可能なSSLバージョン(TLSv1) */
    public static final String SSL_VERSION_TLSV1 = "TLSv1";

    /**
     * TSAへのアクセスリトライ回数のデフォルト値。
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    // メッセージ
    private static final String EX_MSG_001 = "ユーザ認証用IDが不正です。";
    private static final String EX_MSG_002 = "ユーザ認証用パスワードが不正です。";
    private static final String EX_MSG_003 = "TS対象データ用ハッシュアルゴリズムが不正です。";
    private static final String EX_MSG_004 = "TSAアクセスリトライ回数が不正です。";
    /**
     * Passed to the inherited string check for the SSL version; a value that gets past that check
     * but is neither SSLv3 nor TLSv1 raises EX_MSG_009 instead.
     */
    private static final String EX_MSG_005 = "SSLバージョンが不正です。";
    private static final String EX_MSG_006 = "TSAポリシが不正です。";
    private static final String EX_MSG_007 = "TSA-URLが不正です。";
    private static final String EX_MSG_008 = "TSAプロバイダが不正です。";
    private static final String EX_MSG_009 = "未サポートのバージョンが指定されました。";

    // メンバ変数
    private boolean m_fUseNonce;
    /**
     * Holds a HASH_ALGORITHM_* code; it remains HASH_ALGORITHM_NONE (0) until
     * setHashAlgorithmForTSToken succeeds, because that setter never stores 0.
     */
    private int m_nHashAlgorithm;
    /**
     * Holds a PROVIDER_* code; the public methods of this class offer no way to change it.
     */
    private int m_nProvider;
    /**
     * Starts at DEFAULT_RETRY_COUNT and changes only through setRetryCount.
     */
    private int m_nRetryCount;
    private String m_sAuthUserId;

    /**
     * Kept as a plain String; the getter returns it as stored, while toString masks it.
     */
    private String m_sAuthUserPassword;
    private String m_sPolicy;
    private String m_sSSLVersion;
    private String m_sUrl;

    /**
     * コンストラクタ。
     */
    public PAdESTSAConfiguration() {
        // Nonce use is off unless setUseNonceInTSRequest(true) is called.
        m_fUseNonce = false;
        m_nHashAlgorithm = HASH_ALGORITHM_NONE;
        m_nProvider = PROVIDER_NONE;
        // A fresh instance reports 3 retries without any setter call; every other setting starts
        // unset, as null, 0 or false.
        m_nRetryCount = DEFAULT_RETRY_COUNT;
        m_sAuthUserId = null;
        m_sAuthUserPassword = null;
        m_sPolicy = null;
        m_sSSLVersion = null;
        m_sUrl = null;
    }

    /**
     * ユーザ認証用IDを取得します。
     *
     * @return ユーザ認証用ID
     */
    public final String getAuthorizationUserId() {
        // Returns the ID as stored, unmasked, or null if it was never set.
        return m_sAuthUserId;
    }

    /**
     * ユーザ認証用パスワードを取得します。
     *
     * @return ユーザ認証用パスワード
     */
    public final String getAuthorizationUserPassword() {
        return m_sAuthUserPassword;
    }

    /**
     * TS対象データ用ハッシュアルゴリズム(HASH_ALGORITHM_SHA*)を取得します。
     *
     * @return TS対象データ用ハッシュ (HASH_ALGORITHM_SHA*) 未設定時はHASH_ALGORITHM_NONEが返されます。
     */
    public final int getHashAlgorithmForTSToken() {
        // Yields 0 (HASH_ALGORITHM_NONE) until a valid algorithm has been set.
        return m_nHashAlgorithm;
    }

    /**
     * TSAへのアクセスリトライ回数を取得します。
     *
     * @return リトライ回数
     */
    public final int getRetryCount() {
        return m_nRetryCount;
    }

    /**
     * SSLのバージョンを取得します。
     * </p>
     * このメソッドで取得した値は、
     * {@link PAdESTSAConfiguration#setSSLVersion(String)}メソッドの設定値と同一になります。
     *
     * @return SSLバージョン(SSL_VERSION_SSLV3, SSL_VERSION_TLSV1)
     */
    public final String getSSLVersion() {
        // Returns the caller's own spelling, which may differ in case from the constants.
        return m_sSSLVersion;
    }

    /**
     * TSAポリシを取得します。
     *
     * @return TSAポリシ
     */
    public final String getTSAPolicy() {
        return m_sPolicy;
    }

    /**
     * TSAプロバイダを取得します。
     *
     * @return TSAプロバイダ(PROVIDER_*)
     */
    public final int getTSAProvider() {
        return m_nProvider;
    }

    /**
     * TSA-URLを取得します。
     *
     * @return TSA-URL
     */
    public final String getTSAUrl() {
        return m_sUrl;
    }

    /**
     * nonceの使用有無を取得します。
     * </p> 使用する場合はtrue、使用しない場合はfalseが返されます。
     *
     * @return nonceの使用有無(true:使用する、false:使用しない)
     */
    public final boolean isUseNonceInTSRequest() {
        return m_fUseNonce;
    }

    /**
     * ユーザ認証用IDを設定します。
     * </p>
     * 認証が必要な場合に設定します。
     *
     * @param sName ユーザ認証用ID
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setAuthorizationUserId(String sName) throws PAdESParameterException {
        // Validation is delegated to the inherited checkParamString with this setter's message,
        // and the field is assigned only if that call returns normally.
        checkParamString(sName, EX_MSG_001);
        m_sAuthUserId = sName;
    }

    /**
     * ユーザ認証用パスワードを設定します。
     * </p>
     * 認証が必要な場合に設定します。
     *
     * @param sPasswd ユーザ認証用パスワード
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setAuthorizationUserPassword(String sPasswd) throws PAdESParameterException {
        checkParamString(sPasswd, EX_MSG_002);
        m_sAuthUserPassword = sPasswd;
    }

    /**
     * TSトークンのハッシュアルゴリズムを設定します。
     *
     * @param nHashAlgo TSトークン用ハッシュ
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setHashAlgorithmForTSToken(int nHashAlgo) throws PAdESParameterException {
        // Accepts only codes 1 to 4; for example HASH_ALGORITHM_NONE (0) is refused, so a set
        // algorithm cannot be cleared again through this method.
        if ((nHashAlgo != HASH_ALGORITHM_SHA1) && (nHashAlgo != HASH_ALGORITHM_SHA256)
                && (nHashAlgo != HASH_ALGORITHM_SHA384) && (nHashAlgo != HASH_ALGORITHM_SHA512)) {
            PAdESParameterException e = new PAdESParameterException(EX_MSG_003);
            Logger oLog = PAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_003, e);
            throw e;
        }
        m_nHashAlgorithm = nHashAlgo;
    }

    /**
     * TSAへのアクセスリトライ回数を設定します。
     *
     * @param nRetryCnt リトライ回数
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setRetryCount(int nRetryCnt) throws PAdESParameterException {
        // The bounds check is left to the inherited checkParamInteger, called with -1 as its
        // second argument; the count is stored only if that call returns normally.
        checkParamInteger(nRetryCnt, -1, EX_MSG_004);
        m_nRetryCount = nRetryCnt;
    }

    /**
     * SSL使用時のバージョンを設定します。
     * </p>
     * 設定値は、SSL_VERSION_SSLV3又はSSL_VERSION_TLSV1のみ有効です。
     *
     * @param sSSLVer SSLバージョン ("SSLv3", "TLSv1")
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setSSLVersion(String sSSLVer) throws PAdESParameterException {
        checkParamString(sSSLVer, EX_MSG_005);
        // The comparison ignores case, but the caller's string is stored unchanged, so
        // setSSLVersion("tlsv1") passes and getSSLVersion then returns "tlsv1", not "TLSv1".
        if ((!sSSLVer.equalsIgnoreCase(SSL_VERSION_SSLV3))
                && (!sSSLVer.equalsIgnoreCase(SSL_VERSION_TLSV1))) {
            // Unsupported versions report EX_MSG_009, keeping EX_MSG_005 for the preceding string
            // check.
            PAdESParameterException e = new PAdESParameterException(EX_MSG_009);
            Logger oLog = PAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_009, e);
            throw e;
        }
        m_sSSLVersion = sSSLVer;
    }

    /**
     * TSAポリシを設定します。
     * </p> TSAに応じて設定します。
     *
     * @param sPolicy TSAポリシ
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setTSAPolicy(String sPolicy) throws PAdESParameterException {
        checkParamString(sPolicy, EX_MSG_006);
        m_sPolicy = sPolicy;
    }

    /**
     * TSA-URLを設定します。
     * </p> TSAのURLを設定します。
     *
     * @param sUrl TSA-URL
     * @throws PAdESParameterException パラメータ異常
     */
    public final void setTSAUrl(String sUrl) throws PAdESParameterException {
        checkParamString(sUrl, EX_MSG_007);
        m_sUrl = sUrl;
    }

    /**
     * nonceの使用有無を設定します。
     * </p> 使用する場合はtrue、使用しない場合はfalseを設定します。
     *
     * @param fNonce nonceの使用有無
     */
    public final void setUseNonceInTSRequest(boolean fNonce) {
        m_fUseNonce = fNonce;
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[PAdESTSAConfiguration:");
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

        // The ID and password are each replaced by eight fixed asterisks, which hides their
        // content and length but still shows whether each is set.
        buffer.append(" m_sAuthUserId: ");
        if (m_sAuthUserId != null) {
            buffer.append("********");
        } else {
            buffer.append("null");
        }

        buffer.append(" m_sAuthUserPassword: ");
        if (m_sAuthUserPassword != null) {
            buffer.append("********");
        } else {
            buffer.append("null");
        }

        buffer.append(" m_sSSLVersion: ");
        buffer.append(m_sSSLVersion);

        // Inherited connection settings come last, inside this object's brackets.
        buffer.append(" super: ");
        buffer.append(super.toString());

        buffer.append("]");
        return buffer.toString();
    }

    /**
     * TSAプロバイダを設定します。
     *
     * @param nProvider TSAプロバイダ(PROVIDER_JAPANNET,PROVIDER_PFU)
     * @throws PAdESParameterException パラメータ異常
     */
    protected final void setTSAProvider(int nProvider) throws PAdESParameterException {
        // Only JAPANNET (1) and PFU (2) pass; PROVIDER_NONE (0), PROVIDER_MELCO (240) and any
        // other code are logged at SEVERE and thrown.
        if ((nProvider == PROVIDER_JAPANNET) || (nProvider == PROVIDER_PFU)) {
            // Stores through the unchecked setter once the value has passed the check above.
            setTSAProviderNumber(nProvider);
        } else {
            PAdESParameterException e = new PAdESParameterException(EX_MSG_008);
            Logger oLog = PAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_008, e);
            throw e;
        }
    }

    /**
     * TSAプロバイダを値の検証なしで設定します。
     *
     * @param nProvider TSAプロバイダ
     */
    protected final void setTSAProviderNumber(int nProvider) {
        // No check at all, so subclasses or package code can store codes such as PROVIDER_MELCO
        // that setTSAProvider refuses.
        m_nProvider = nProvider;
    }

}
