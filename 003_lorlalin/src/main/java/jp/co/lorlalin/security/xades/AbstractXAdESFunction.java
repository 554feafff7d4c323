/*
 * Holds the shared state and checks for a XAdES operation: a configuration and a parsed XML
 * document, each stored only after it passes validation, plus a logger taken at construction.
 * setConfiguration rejects null, requires at least one trust-anchor folder and revocation mode 1,
 * then hands over to the subclass's checkRequiredByMode. setXMLDocument rejects null or empty
 * bytes and builds a fresh XAdESDocument, with an optional base URL that is given a trailing
 * separator. checkCallingSequence lets subclasses confirm that both values are present and then
 * run their own mode-specific check, and verifyCommon runs SignaturesVerifier over the stored
 * document. Every rejection is logged at SEVERE before it is thrown.
 */
package jp.co.lorlalin.security.xades;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.VerifyResults;
import jp.co.lorlalin.security.xades.validate.XAdESDocument;
import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;
import jp.co.lorlalin.security.xades.verifycore.SignaturesVerifier;
import jp.co.lorlalin.xml.utils.codec.Base64;

/**
 * <H4 class="description">XAdES機能の抽象クラス.</H4>
 *
 * <H4>機能詳細:</H4>
 * <OL>
 * <LI>XAdES処理を行うインターフェースクラスです。</LI>
 * <LI>本クラスに対し、動作環境設定クラスのインスタンスまたはXMLデータを指定します。
 * <LI>動作環境設定クラスをもとに、計算・検証を行います。
 * <LI>実行後、計算・検証結果の取得を行います。
 * <LI>共通仕様とするため、このクラスを抽象クラスに定義し、各モード毎に実体クラスを定義します。
 * </OL>
 */
public abstract class AbstractXAdESFunction
{
    /**
     * <H4>例外メッセージ定義.</H4>
     */
    /**
     * 動作設定オブジェクト未設定エラー.
     */
    private static final String EX_MSG_F001 = "動作設定オブジェクトが設定されていません";
    /**
     * XML未設定エラー.
     */
    private static final String EX_MSG_F002 = "XML文書が設定されていません";
    /**
     * 指定XML文書不正エラー.
     */
    private static final String EX_MSG_F003 = "指定されたXML文書が不正です";
    /**
     * TrustAnchor未設定エラー.
     */
    private static final String EX_MSG_F005 = "TrustAnchorFolderが未設定です";
    /**
     * 未サポート失効検証エラー.
     */
    private static final String EX_MSG_F007 = "未サポートの失効検証方法が指定されています";
    /**
     * 動作環境オブジェクト不正エラー.
     */
    private static final String EX_MSG_F008 = "動作環境オブジェクトが不正です。";

    /**
     * <H4>ログメッセージ定義.</H4>
     */
    /** 呼び出し順序不正エラー. */
    private static final String LOG_MSG_F001 = "呼び出し順序が不正です";
    /** パラメータ不正エラー. */
    private static final String LOG_MSG_F002 = "パラメータが不正です";
    /** 必須項目未設定エラー. */
    private static final String LOG_MSG_F003 = "必須項目が未設定です";
    /** 未サポート項目エラー. */
    private static final String LOG_MSG_F004 = "未サポート項目が指定されています";

    /**
     * Log text used whenever setConfiguration or setXMLDocument rejects its argument; it has the
     * same wording as LOG_MSG_F002.
     */
    private static final String LOG_MSG_F005 = "パラメータが不正です";

    /** 呼び出し. */
    private static final String LOG_MSG_F006 = "Called";

    /** 終了. */
    private static final String LOG_MSG_V007 = "Exit";

    /** 引数. */
    private static final String LOG_MSG_V008 = "Parameters";

    /**
     * Read once when the class loads and appended by updateBaseURL, so a base URL gets "/" on
     * Unix-like systems and "\" on Windows.
     */
    private static final String  FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * 動作環境クラスインスタンス
     *
     * <H4 class="description">動作環境クラスのインスタンスを格納する.</H4>
     */
    private XAdESConfiguration m_oConfiguration = null;

    /**
     * トレースログクラスインスタンス
     *
     * <H4 class="description">トレースログクラスのインスタンスを格納する.</H4>
     */
    private Logger m_oLogger = null;

    /**
     * XML文書
     *
     * <H4 class="description">XML文書を格納する.</H4>
     */
    private XAdESDocument m_oXAdESDoc = null;

    /**
     * <H4>コンストラクタ.</H4>
     */
    public AbstractXAdESFunction()
    {
        // Every method logs through getLogger() without a null check, so the logger must be
        // assigned here, before any other method can run.
        setLogger(XAdESLogManager.getLogger());
    }

    /**
     * <H4>String表記の生成.</H4>
     */
    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder();
        String sCRLF = System.getProperty("line.separator");

        buffer.append("[AbstractXAdESFunction:");
        buffer.append(sCRLF);
        buffer.append(" { ");
        buffer.append(sCRLF);
        buffer.append(" m_oXmlDoc: ");
        buffer.append(sCRLF);
        // StringBuilder.append(Object) writes "null" when no document has been set yet, so this
        // works at any point in the call order.
        buffer.append(m_oXAdESDoc);
        buffer.append(sCRLF);
        buffer.append(" } ");
        buffer.append(sCRLF);
        buffer.append(" m_oConfiguration: ");
        buffer.append(getConfiguration());
        buffer.append(sCRLF);
        buffer.append("]");

        return buffer.toString();

    }

    /**
     * <H4>動作設定の設定.</H4>
     *
     * 動作設定をチェックし、設定する.<br>
     *
     * @param oConfig
     *            動作設定オブジェクト
     * @exception XAdESParameterException
     *                オブジェクト不正エラー
     * @exception XAdESConfigureException
     *                動作設定不正エラー
     */
    public final void setConfiguration(XAdESConfiguration oConfig)
            throws XAdESParameterException, XAdESConfigureException
    {
        // メソッド開始
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_F006);
        }

        // A null configuration is a parameter error, not a configuration error, so it raises
        // XAdESParameterException; the exception is logged before it is thrown so the trace holds
        // the stack.
        if (oConfig == null)
        {
            final String sMsg = EX_MSG_F008;
            XAdESParameterException e = new XAdESParameterException(sMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_F005, e);
            throw e;
        }

        if (getLogger().isLoggable(Level.FINER))
        {
            getLogger().log(Level.FINER, LOG_MSG_V008, oConfig);
        }

        // 必須項目, 未サポート, 連携チェック
        checkRequired(oConfig);

        // The field is assigned only after checkRequired returns, so a configuration that fails
        // any check leaves the previously stored one (or null) in place.
        m_oConfiguration = oConfig;

        // メソッド終了
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_V007);
        }

        return;
    }

    /**
     * <H4>XMLドキュメントの設定.</H4>
     *
     * 計算対象もしくは、検証対象となるXML文書を設定する.<br>
     * <br>
     * <br>
     * ・未設定（ null, 長さ0 ）の場合、例外を返す。<br>
     * ・解析エラーの場合、例外を返す
     *
     *
     * @param bXmlDoc
     *            XML文書
     * @param sBaseURL
     *            基底URL、指定されない場合は Null / 空文字を設定する
     * @exception XAdESParameterException
     *                XML文書未設定エラー
     * @exception XAdESValidateException
     *                XML文書不正エラー
     * @exception XAdESCallingSequenceException
     *                呼び出し順序不正エラー
     */
    public final void setXMLDocument(byte bXmlDoc[], String sBaseURL)
            throws XAdESParameterException, XAdESValidateException,
            XAdESCallingSequenceException
    {
        // メソッド開始
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_F006);
        }

        // A null array and a zero-length array are both rejected before any parsing; for example,
        // new byte[0] throws here and leaves any earlier document in place.
        if (bXmlDoc == null
                || bXmlDoc.length == 0)
        {
            final String sMsg = EX_MSG_F003;
            XAdESParameterException e = new XAdESParameterException(sMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_F005, e);
            throw e;
        }

        if (getLogger().isLoggable(Level.FINER))
        {
            // The whole document is Base64-encoded into the trace at FINER, about 4/3 of its byte
            // size, so this cost is paid only when that level is enabled.
            getLogger().log(Level.FINER, LOG_MSG_V008, Base64.encode(bXmlDoc));
            getLogger().log(Level.FINER, LOG_MSG_V008, sBaseURL);

        }

        // A new XAdESDocument is built on each call, so a second call replaces the earlier
        // document instead of adding to it.
        XAdESDocument oXAdESDoc = new XAdESDocument();

        // A null or empty base URL selects the one-argument setDocument; any other value is first
        // normalized, e.g. "data/xml" becomes "data/xml/" on Unix.
        if (sBaseURL == null
         || sBaseURL.length() == 0)
        {
            oXAdESDoc.setDocument(bXmlDoc);
        }
        else
        {
           oXAdESDoc.setDocument(bXmlDoc, updateBaseURL(sBaseURL));
        }

        // This is reached only if setDocument returns normally; if it throws, the stored document
        // is not replaced.
        setXAdESDocument(oXAdESDoc);

        // メソッド終了
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_V007);
        }

        return;
    }

    /**
     * <H4>呼び出し順序チェック.</H4>
     *
     * 各APIの呼び出し順序が正しいか否かチェックする.<br>
     * <br>
     * 1.呼び出し順序が正しい場合は、何もしない。<br>
     * 2.呼び出し順序が不正な場合は、例外を返す。<br>
     *
     *
     * @exception XAdESCallingSequenceException
     *                呼び出し順序不正
     */
    protected final void checkCallingSequence()
            throws XAdESCallingSequenceException
    {
        // メソッド開始
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_F006);
        }

        // The checks run in this order and the first failure throws, so a missing configuration is
        // reported even when the document is also missing, and the mode check runs only when both
        // are set.
        checkCallingSequenceConfiguration();
        checkCallingSequenceXAdESDocument();
        checkCallingSequenceByMode();

        // メソッド終了
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_V007);
        }

        return;

    }

    /**
     * <H4>呼び出し順序チェック（動作環境）.</H4>
     *
     * 各APIの呼び出し順序が正しいか否かチェックする.<br>
     * <br>
     * 1.呼び出し順序が正しい場合は、何もしない。<br>
     * 2.呼び出し順序が不正な場合は、例外を返す。<br>
     *
     *
     * @exception XAdESCallingSequenceException
     *                動作設定呼び出し順序不正
     */
    protected final void checkCallingSequenceConfiguration()
            throws XAdESCallingSequenceException
    {
        // The configuration stays null until a setConfiguration call passes all of its checks.
        if (getConfiguration() == null)
        {
            final String sMsg = EX_MSG_F001;
            XAdESCallingSequenceException e = new XAdESCallingSequenceException(
                    sMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_F001, e);
            throw e;
        }

        // メソッド終了
        return;

    }

    /**
     * <H4>呼び出し順序チェック（XML文書）.</H4>
     *
     * 各APIの呼び出し順序が正しいか否かチェックする.<br>
     * <br>
     * 1.呼び出し順序が正しい場合は、何もしない。<br>
     * 2.呼び出し順序が不正な場合は、例外を返す。<br>
     *
     *
     * @exception XAdESCallingSequenceException
     *                XML文書呼び出し順序不正
     */
    protected final void checkCallingSequenceXAdESDocument()
            throws XAdESCallingSequenceException
    {
        // The document stays null until a setXMLDocument call gets past its setDocument step.
        if (getXAdESDocument() == null)
        {
            final String sMsg = EX_MSG_F002;
            XAdESCallingSequenceException e = new XAdESCallingSequenceException(
                    sMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_F001, e);
            throw e;
        }

        // メソッド終了
        return;

    }

    /**
     * <H4>呼び出し順序チェック（モード別）.</H4>
     *
     * 各APIの呼び出し順序が正しいか否かチェックする.<br>
     * <br>
     * 1.呼び出し順序が正しい場合は、何もしない。<br>
     * 2.呼び出し順序が不正な場合は、例外を返す。<br>
     *
     *
     * @exception XAdESCallingSequenceException
     *                モード別呼び出し順序不正
     */
    protected abstract void checkCallingSequenceByMode()
            throws XAdESCallingSequenceException;

    /**
     * <H4>必須チェック（モード別）.</H4>
     *
     * モード別に動作設定をチェックする.<br>
     *
     * @param oConfig
     *            設定オブジェクト
     * @throws XAdESConfigureException
     *             モード別必須チェック
     */
    protected abstract void checkRequiredByMode(XAdESConfiguration oConfig)
            throws XAdESConfigureException;

    /**
     * <H4>動作設定の取得.</H4>
     *
     * 設定されている動作設定を返す.<br>
     *
     * @return 動作設定オブジェクト
     */
    protected final XAdESConfiguration getConfiguration()
    {
        return m_oConfiguration;
    }

    /**
     * <H4>トレースログの取得.</H4>
     *
     * 設定されているトレースログを返す.<br>
     *
     * @return Logger
     */
    protected final Logger getLogger()
    {
        return m_oLogger;
    }

    /**
     * <H4>XML文書の取得.</H4>
     *
     * @return XML文書
     */
    protected final XAdESDocument getXAdESDocument()
    {
        return m_oXAdESDoc;
    }

    /**
     * <H4>検証処理（共通）.</H4>
     *
     * 設定されたXML文書の署名をSignaturesVerifierで検証し、結果を返す.<br>
     *
     * @return 検証結果を統合した検証結果クラスのインスタンス
     * @param oValidationDate
     *            検証日時
     * @param oConfig
     *            動作環境オブジェクト
     * @exception XAdESGeneralException
     *                内部エラー（概ねクリティカルな問題）
     * @exception XAdESVerifyException
     *                内部エラー（検証エラー、設定問題）
     */
    protected final VerifyResults verifyCommon(Calendar oValidationDate,
            XAdESConfiguration oConfig)
            throws XAdESGeneralException, XAdESVerifyException
    {
        VerifyResults oResult = null;
        SignaturesVerifier oVerifier = null;
        // メソッド開始
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_F006);
        }

        if (getLogger().isLoggable(Level.FINER))
        {
            getLogger().log(Level.FINER, LOG_MSG_V008,
                    oValidationDate);
        }

        // The stored document is paired with the oConfig argument, not with getConfiguration(), so
        // the caller decides which configuration applies; this method does not check that a
        // document is set, which checkCallingSequence covers.
        oVerifier = new SignaturesVerifier(getXAdESDocument(),
                                           oConfig,
                                           oValidationDate);
        
        // Exceptions from the verifier propagate unchanged and are not logged here, so the Exit
        // trace appears only on success.
        oResult = oVerifier.verify();

        // メソッド終了
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_V007);
        }

        return oResult;
    }

    /**
     * <H4>必須チェック.</H4>
     *
     * TrustAnchorFolderと失効検証方法をチェックし、モード別チェックを行う.<br>
     *
     * @param oConfig
     *            設定オブジェクト
     * @throws XAdESConfigureException
     *             XAdES別必須チェック
     */
    private void checkRequired(XAdESConfiguration oConfig)
            throws XAdESConfigureException
    {
        // メソッド開始
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_F006);
        }

        // TrustAnchorFolderのチェック
        if (oConfig.countTrustAnchorFolder() == 0)
        {
            // The folder count is checked first, so a configuration with no trust-anchor folders
            // is reported for that even when its revocation mode is also unsupported.
            final String sMsg = EX_MSG_F005;
            XAdESConfigureException e = new XAdESConfigureException(sMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_F003, e);
            throw e;
        }

        // 失効検証（サポートされる方法は1のみ）
        if (oConfig.getVerifyRevocationMode() != XAdESConfiguration.REVOCATION_MODE_CRL)
        {
            // Any revocation mode other than 1, such as 0 or 2, ends up here; checkRequiredByMode
            // runs only after both common checks pass.
            final String sMsg = EX_MSG_F007;
            XAdESConfigureException e = new XAdESConfigureException(sMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_F004, e);
            throw e;
        }

        // モード別チェック
        checkRequiredByMode(oConfig);

        // メソッド終了
        if (getLogger().isLoggable(Level.FINE))
        {
            getLogger().log(Level.FINE, LOG_MSG_V007);
        }

        return;

    }

    /**
     * <H4>トレースログの設定.</H4>
     *
     * トレースログを設定する.<br>
     *
     * @param logger
     *            トレースログ
     */
    private void setLogger(Logger logger)
    {
        // Called only from the constructor, so the logger never changes during the object's life.
        m_oLogger = logger;
    }

    /**
     * <H4>XML文書の設定.</H4>
     *
     * 解析されたXMLドキュメントを設定する.<br>
     *
     * @param oXAdESDoc
     *            XML文書
     */
    private void setXAdESDocument(XAdESDocument oXAdESDoc)
    {
        m_oXAdESDoc = oXAdESDoc;
    }

    /**
     * <H4>基底URLの補正.</H4>
     *
     * 末尾が区切り文字でない場合、ファイル区切り文字を付加する.
     *
     * @param baseURL
     *            基底URL
     * @return 補正後の基底URL
     */
    private String updateBaseURL(String baseURL){
        // Both separators count as already terminated regardless of platform, so "dir\" is kept as
        // is even on Unix and is not given a "/".
        if(baseURL.endsWith("\\")
         || baseURL.endsWith("/")){
            return baseURL;
        }

        // With no trailing separator, the platform separator is appended: "base" becomes "base/"
        // on Unix or "base\" on Windows.
        StringBuffer sb = new StringBuffer(baseURL);
        sb.append(FILE_SEPARATOR);

        return sb.toString();

    }

}
