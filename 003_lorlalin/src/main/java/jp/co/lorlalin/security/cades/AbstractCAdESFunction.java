/*
 * Provides the shared base for CAdES operations. It holds one configuration object and one logger,
 * checks call order, and wraps the calls for syntax validation and signer verification. The logger
 * is set in the constructor. A configuration must then pass setConfiguration, which runs the
 * common checks and then the subclass's checkRequiredByMode before storing it.
 * checkCallingSequence fails while no configuration is stored, and otherwise defers to the
 * subclass's checkCallingSequenceByMode. validate passes raw signed bytes to CAdESValidator, and
 * verifyCommon runs a SignerInfosVerifier over already parsed signed data at a given date; both
 * first reject null arguments with a logged CAdESParameterException.
 */
package jp.co.lorlalin.security.cades;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.cades.result.VerifyResultsImpl;
import jp.co.lorlalin.security.cades.util.Base64Util;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESValidator;
import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;
import jp.co.lorlalin.security.cades.verifycore.SignerInfosVerifier;

 /**
  * <pre>
  * CAdES機能の基底クラス。
  * </pre>
  */
public abstract class AbstractCAdESFunction {

    /** ログメッセージ定義：呼び出し順序が不正です。 */
    protected static final String LOG_MSG_F001 = "呼び出し順序が不正です";

    /** ログメッセージ定義：パラメータが不正です。 */
    protected static final String LOG_MSG_F002 = "パラメータが不正です";

    /** ログメッセージ定義：必須項目が未設定です。 */
    protected static final String LOG_MSG_F003 = "必須項目が未設定です";

    /** ログメッセージ定義：未サポート項目が指定されています。 */
    protected static final String LOG_MSG_F004 = "未サポート項目が指定されています";

    /** ログメッセージ定義：パラメータが不正です。 */
    protected static final String LOG_MSG_F005 = "パラメータが不正です";

    /** ログメッセージ定義：呼び出し */
    protected static final String LOG_MSG_F006 = "Called";

    /** ログメッセージ定義：復帰 */
    protected static final String LOG_MSG_F007 = "Exit";

    /** ログメッセージ定義：パラメータ */
    protected static final String LOG_MSG_F008 = "Parameters";

    /** 例外メッセージ定義：動作設定オブジェクトが設定されていません。 */
    private static final String EX_MSG_F001 = "動作設定オブジェクトが設定されていません";

    /** 例外メッセージ定義：指定された署名データが不正です。 */
    private static final String EX_MSG_F002 = "指定された署名データが不正です";

    /** 例外メッセージ定義：TrustAnchorFolderが未設定です。 */
    private static final String EX_MSG_F003 = "TrustAnchorFolderが未設定です";

    /** 例外メッセージ定義：未サポートの失効検証方法が指定されています。 */
    private static final String EX_MSG_F004 = "未サポートの失効検証方法が指定されています";

    /** 例外メッセージ定義：動作環境オブジェクトが不正です。 */
    private static final String EX_MSG_F005 = "動作環境オブジェクトが不正です。";

    /** 例外メッセージ定義：検証日時が不正です。 */
    private static final String EX_MSG_F006 = "検証日時が不正です。";

    /** 例外メッセージ定義：署名データオブジェクトが不正です。 */
    private static final String EX_MSG_F007 = "署名データオブジェクトが不正です。";

    /** UTC表記。 */
    protected static final String TIMEZONE_UTC = "UTC";


    /** 動作設定オブジェクト。 */
    private CAdESConfiguration m_oConfiguration = null;

    /** ロガー。 */
    private Logger m_oLogger = null;


    /**
     * Every subclass gets its logger here, so getLogger returns the logger from CAdESLogManager
     * before any other method of this class runs.
     */
    public AbstractCAdESFunction() {
        super();
        // ロガーの設定
        this.setLogger(CAdESLogManager.getLogger());
    }

    /**
     * <pre>
     * 動作設定オブジェクトを設定する。
     *
     * 【呼び出し順序】
     *   [setConfiguration()]→処理呼び出し
     *
     * 【異常系】
     *   CAdESParameterException:パラメータにnull指定されている場合。
     *   CAdESConfigureException:設定値不正エラー。
     * </pre>
     *
     * @param   oConfig    動作設定オブジェクト（必須）
     * @exception CAdESParameterException パラメータが不正の場合
     * @exception CAdESConfigureException ライブラリの設定に不備がある場合
     */
    public final void setConfiguration(CAdESConfiguration oConfig)
            throws CAdESParameterException, CAdESConfigureException {

        // FINE entry and exit messages are guarded by isLoggable, so the log call is skipped when
        // that level is off.
        if (this.getLogger().isLoggable(Level.FINE)) {
            this.getLogger().log(Level.FINE, LOG_MSG_F006);
        }

        // パラメータチェック
        if (oConfig == null) {
            // A null configuration is logged at SEVERE with the exception attached and then
            // thrown; every argument check in this class follows that pattern.
            CAdESParameterException e
                = new CAdESParameterException(EX_MSG_F005);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F002, e);
            throw e;
        }
        if (this.getLogger().isLoggable(Level.FINER)) {
            // The configuration is passed as a parameter of the FINER log record rather than
            // formatted into the message.
            this.getLogger().log(Level.FINER, LOG_MSG_F008, oConfig);
        }
        // The checks run before the assignment below. A configuration that fails leaves the
        // earlier one in place (null on first use), so checkCallingSequence keeps failing until a
        // configuration passes.
        this.checkRequired(oConfig);

        // 動作設定オブジェクトを設定する。
        m_oConfiguration = oConfig;

        if (this.getLogger().isLoggable(Level.FINE)) {
            this.getLogger().log(Level.FINE, LOG_MSG_F007);
        }

        return;
    }

    /**
     * <pre>
     * オブジェクトの文字列表現を返す。
     *
     * </pre>
     *
     * @return   文字列表現
     */
    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        // The platform line separator puts each part of the description on its own line.
        String sCRLF = System.getProperty("line.separator");

        buffer.append("[");
        buffer.append(this.getClass().getSimpleName());
        buffer.append(":");
        buffer.append(sCRLF);
        buffer.append(" m_oConfiguration: ");
        // Before setConfiguration succeeds, the configuration is null and StringBuilder appends
        // the text "null".
        buffer.append(this.getConfiguration());
        buffer.append(sCRLF);

        // Subclass text is appended only when toStringSub returns non-null. For a subclass Foo the
        // result reads "[Foo:", newline, " m_oConfiguration: ...", newline, the subclass text,
        // then "]".
        String sSubClassInfo = this.toStringSub();
        if (sSubClassInfo != null) {
            buffer.append(sSubClassInfo);
        }
        buffer.append("]");

        return buffer.toString();
    }

    /**
     *　子クラスに応じた処理実行に必要な情報を返す。
     *
     * @return　処理実行に必要な情報
     */
    protected abstract String toStringSub();

    /**
     * <pre>
     * 呼び出し順序チェック。
     *
     *   呼び出し順序のチェックを行う。
     * </pre>
     *
     * @throws  CAdESCallingSequenceException 呼び出し順序エラー
     */
    protected final void checkCallingSequence()
        throws CAdESCallingSequenceException {

        // 動作設定オブジェクト設定済みチェック
        if (this.getConfiguration() == null) {
            // A null configuration means setConfiguration has never succeeded, so this fails
            // before the subclass check is reached.
            CAdESCallingSequenceException e
                = new CAdESCallingSequenceException(
                        EX_MSG_F001);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F001, e);
            throw e;
        }

        // This runs only once a configuration exists, so subclass checks can rely on
        // getConfiguration being non-null.
        this.checkCallingSequenceByMode();

        return;
    }

    /**
     *　子クラスに応じた呼び出し順序をチェックする。
     *
     * @exception CAdESCallingSequenceException 処理呼び出しエラー
     */
    protected abstract void checkCallingSequenceByMode()
            throws CAdESCallingSequenceException ;

    /**
     *　子クラスに応じた処理実行に必要なパラメータをチェックする。
     *
     * @param oConfig 動作設定オブジェクト
     * @exception CAdESConfigureException 設定値不正エラー
     */
    protected abstract void checkRequiredByMode(
            CAdESConfiguration oConfig)
            throws CAdESConfigureException;

    /**
     * <pre>
     * 動作設定オブジェクトを返す。
     *
     *
     * </pre>
     *
     * @return     動作設定オブジェクト
     */
    protected final CAdESConfiguration getConfiguration() {
        return m_oConfiguration;
    }


    /**
     * ロガーを取得する。
     *
     * @return ロガー
     */
    protected final Logger getLogger() {
        return m_oLogger;
    }

    /**
     * CMS署名データの検証。
     *
     * @param bSignedData CMS署名データ（必須）
     * @param bContents 署名対象データ（外部署名の場合のみ指定。必須でない）
     * @param oConfig 動作設定オブジェクト（必須）
     * @return 構文検証結果オブジェクト
     * @throws CAdESParameterException 指定されたパラメータが不正な場合
     * @throws CAdESValidateException CMS署名データの検証に失敗した場合
     * @throws CAdESCallingSequenceException 呼び出し順序エラー
     */
    protected final CAdESContentInfo validate(
            final byte[] bSignedData,
            final byte[] bContents,
            final CAdESConfiguration oConfig)
            throws CAdESParameterException, CAdESValidateException,
            CAdESCallingSequenceException {

        // Signed data is required, while bContents is not checked and may be null.
        if (CAdESUtil.isNull(bSignedData)) {
            CAdESParameterException e = new CAdESParameterException(EX_MSG_F002);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F002, e);
            throw e;
        }
        // The configuration is checked here because it is passed in as an argument rather than
        // read from the stored field.
        if (CAdESUtil.isNull(oConfig)) {
            CAdESParameterException e = new CAdESParameterException(EX_MSG_F005);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F002, e);
            throw e;
        }

        // At FINER the whole signed data is logged Base64 encoded, but the contents are logged
        // only as a length, e.g. "1024" for 1024 bytes.
        if (this.getLogger().isLoggable(Level.FINER)) {
            this.getLogger().log(Level.FINER, LOG_MSG_F008,
                    Base64Util.encode(bSignedData));
            if (!CAdESUtil.isNull(bContents)) {
                this.getLogger().log(
                        Level.FINER,
                        LOG_MSG_F008,
                        Integer.toString(bContents.length));
            }
        }

        // 検証の実行
        return CAdESValidator.validate(bSignedData, bContents, oConfig);
    }

    /**
     * CMS署名データの検証。
     *
     * @param oValidationDate 検証日時
     * @param oCAdESSignedData 署名データオブジェクト
     * @param oConfig 動作設定オブジェクト
     * @return 検証結果オブジェクト
     * @throws CAdESGeneralException 
     *            パラメータが不正の場合
     * @throws CAdESVerifyException
     *            CAdES署名検証に失敗した場合
     */
    protected final VerifyResultsImpl verifyCommon(
            final Calendar oValidationDate,
            final CAdESSignedData oCAdESSignedData,
            final CAdESConfiguration oConfig)
            throws CAdESGeneralException, CAdESVerifyException {

        // Held as the VerifyResults interface and cast on return.
        VerifyResults oResult = null;

        // パラメータチェック
        if (CAdESUtil.isNull(oValidationDate)) {
            // The checks run in the order date, signed data, configuration, so only the first null
            // argument is reported.
            CAdESParameterException e = new CAdESParameterException(EX_MSG_F006);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F002, e);
            throw e;
        }
        if (CAdESUtil.isNull(oCAdESSignedData)) {
            CAdESParameterException e = new CAdESParameterException(EX_MSG_F007);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F002, e);
            throw e;
        }
        if (CAdESUtil.isNull(oConfig)) {
            CAdESParameterException e = new CAdESParameterException(EX_MSG_F005);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F002, e);
            throw e;
        }
        // Only the validation date is logged; the signed data and configuration are not.
        if (this.getLogger().isLoggable(Level.FINER)) {
            this.getLogger().log(Level.FINER, LOG_MSG_F008, oValidationDate);
        }

        // 検証処理
        SignerInfosVerifier oVerifier = new SignerInfosVerifier(
                oCAdESSignedData,
                oConfig,
                oValidationDate);

        // All signer checking is delegated to a new SignerInfosVerifier built from the three
        // checked arguments.
        oResult = oVerifier.verify();

        // The cast relies on verify returning a VerifyResultsImpl, which lets callers get the
        // implementation type.
        return (VerifyResultsImpl) oResult;
    }

    /**
     * <pre>
     * パラメータチェック。<br>
     *
     * 【処理説明】<br>
     *   指定された動作設定オブジェクトが必須項目を満たしているかチェックする。
     * </pre>
     * @param oConfig 動作設定オブジェクト
     * @exception CAdESConfigureException 必須項目エラーの場合、未サポート項目エラーの場合
     */
    private void checkRequired(
            final CAdESConfiguration oConfig)
            throws CAdESConfigureException {

        // ＜共通チェック＞
        // 信頼する認証局証明書のフォルダパスが1件以上設定されているかチェック
        if (oConfig.countTrustAnchorFolder() == 0) {
            // A configuration with zero trust anchor folders fails here, before the revocation
            // mode is looked at.
            CAdESConfigureException e =
                new CAdESConfigureException(
                        EX_MSG_F003);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F003, e);
            throw e;
        }

        // 失効検証方法がCRL検証なのかチェック。今のところCRLのみサポートしているのでエラーとする
        if (oConfig.getVerifyRevocationMode() != 1) {
            // Any revocation mode value other than 1 is rejected, so the subclass check below only
            // sees configurations with that value.
            CAdESConfigureException e =
                new CAdESConfigureException(
                        EX_MSG_F004);
            this.getLogger().log(Level.SEVERE, LOG_MSG_F004, e);
            throw e;
        }

        // Subclass-specific requirements run last, only after both common checks have passed.
        this.checkRequiredByMode(oConfig);

        return;
    }

    /**
     * ロガーを設定する。
     *
     * @param logger ロガー
     */
    private void setLogger(final Logger logger) {
        // Private and called only from the constructor, so the logger stays the same for the life
        // of the instance.
        m_oLogger = logger;
    }

}
