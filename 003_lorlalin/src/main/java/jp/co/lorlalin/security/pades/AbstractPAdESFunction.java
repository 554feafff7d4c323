/*
 * Shared base for PAdES signature operations that holds one PAdESConfiguration, validates it, and
 * offers parse and verify helpers for subclasses to chain. setConfiguration runs the common checks
 * and then the subclass's checkRequiredByMode before storing the configuration. Later operations
 * call checkCallingSequence to confirm that step happened. parse then turns raw bytes or a
 * PDFStructure into a PAdESDocument, checkPAdESSignedDataFormat lets the subclass vet each
 * signature's form, and verifyCommon hands the document to PAdESVerifierCore. TSA settings are
 * validated separately through checkRequiredTSAConfiguration. Every rejected input is logged at
 * SEVERE before its exception is thrown.
 */
package jp.co.lorlalin.security.pades;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.parse.PAdESParser;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResult;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.pades.verify.PAdESVerifyException;
import jp.co.lorlalin.security.pades.verifycore.PAdESVerifierCore;
import jp.co.lorlalin.security.toolkit.base64.Base64;

/**
 * Subclasses supply the mode-specific hooks: calling-sequence rules, allowed PAdES forms, extra
 * configuration checks and extra toString fields. The final methods here call those hooks at fixed
 * points and cannot be overridden.
 */
public abstract class AbstractPAdESFunction
{
	/**
	 * LOG_MSG_* constants are log record texts and EX_MSG_* constants are exception messages. F006
	 * and F007 mark method entry and exit at FINE, and F008 tags parameter dumps at FINER.
	 */
	protected static final String LOG_MSG_F001 = "呼び出し順序が不正です";
	protected static final String LOG_MSG_F002 = "パラメータが不正です";
	protected static final String LOG_MSG_F003 = "必須項目が未設定です";
	protected static final String LOG_MSG_F004 = "未サポート項目が指定されています";
	protected static final String LOG_MSG_F005 = "パラメータが不正です";
	protected static final String LOG_MSG_F006 = "Called";
	protected static final String LOG_MSG_F007 = "Exit";
	protected static final String LOG_MSG_F008 = "Parameters";
	private static final String LOG_MSG_F009 = "動作環境設定に不備がありました";
	protected static final String TIMEZONE_UTC = "UTC";
	private static final String EX_MSG_F001 = "動作設定オブジェクトが設定されていません";
	private static final String EX_MSG_F002 = "指定された署名付きPDFデータが不正です";
	private static final String EX_MSG_F003 = "信頼点証明書格納フォルダが未設定です";
	private static final String EX_MSG_F004 = "未サポートの失効検証方法が指定されています";
	private static final String EX_MSG_F005 = "動作環境オブジェクトが不正です。";
	private static final String EX_MSG_F006 = "検証日時が不正です。";
	private static final String EX_MSG_F007 = "署名付きPDFオブジェクトが不正です。";
	private static final String EX_MSG_F008 = "PAdESTSAConfigurationが未設定です";
	private static final String EX_MSG_F009 = "TSAUrlが未設定です";
	private static final String EX_MSG_F010 = "HashAlgorithmが未設定です";
	private static final String EX_MSG_F011 = "ProxyHostが未設定です";
	private static final String EX_MSG_F013 = "ProxyPortが未設定です";
	private static final String EX_MSG_F014 = "AuthorizationUserIdが未設定です";
	private static final String EX_MSG_F015 = "AuthorizationUserPasswordが未設定です";
	private static final String EX_MSG_F016 = "TSRequestNonce設定の有無が無効です（プロバイダPFUの場合は、trueである必要があります）";
	private static final String EX_MSG_F017 = "複数タイムスタンプを取得は未サポートです";
	private static final String EX_MSG_F018 = "PAdESTSAConfigurationが未設定です";
	private static final String EX_MSG_F019 = "PAdESTSAConfigurationの取得に失敗しました";

	/**
	 * Stays null until setConfiguration succeeds, and checkCallingSequence treats null as not yet
	 * configured. A failed setConfiguration leaves the previous value in place.
	 */
	private PAdESConfiguration	m_oConfiguration = null;

	public final void setConfiguration(
	    final PAdESConfiguration oConfig)
	    throws PAdESParameterException, PAdESConfigureException
	{
		// Entry and exit logging is guarded by isLoggable so nothing is formatted when FINE is
		// off.
		if (getLogger().isLoggable(Level.FINE))
		{
			getLogger().log(Level.FINE, LOG_MSG_F006);
		}

		// A null configuration is treated as a parameter error rather than a configuration error,
		// so callers see PAdESParameterException here but PAdESConfigureException from the checks
		// that follow.
		if (oConfig == null)
		{
			PAdESParameterException e = new PAdESParameterException(
			    EX_MSG_F005);

			getLogger().log(Level.SEVERE, LOG_MSG_F005, e);

			throw e;
		}

		if (getLogger().isLoggable(Level.FINER))
		{
			getLogger().log(Level.FINER, LOG_MSG_F008, oConfig);
		}

		// Validation runs before the assignment below, so the field only ever holds a
		// configuration that passed checkRequired, including the subclass's checkRequiredByMode.
		checkRequired(oConfig);

		m_oConfiguration = oConfig;

		if (getLogger().isLoggable(Level.FINE))
		{
			getLogger().log(Level.FINE, LOG_MSG_F007);
		}
	}

	@Override
	public final String toString()
	{
		// The output is an opening bracket with the simple class name and a colon, one line for
		// the configuration, whatever toStringSub appends, then a closing bracket. toStringSub's
		// fields line up with the configuration line only if it also ends each one with the line
		// separator.
		StringBuilder buffer = new StringBuilder();
		String sCRLF = System.getProperty("line.separator");

		buffer.append(
		    "[").append(getClass().getSimpleName()).append(":");
		buffer.append(sCRLF);
		buffer.append(" m_oConfiguration: ").append(getConfiguration());
		buffer.append(sCRLF);

		toStringSub(buffer);

		buffer.append("]");

		return buffer.toString();
	}

	/**
	 * Operations call this before doing any work. It rejects use before setConfiguration with
	 * PAdESCallingSequenceException, and only then asks the subclass for its mode-specific
	 * ordering rule.
	 */
	protected final void checkCallingSequence()
	    throws PAdESCallingSequenceException
	{
		if (getConfiguration() == null)
		{
			PAdESCallingSequenceException e =
			    new PAdESCallingSequenceException(
			        AbstractPAdESFunction.EX_MSG_F001);

			getLogger().log(Level.SEVERE, AbstractPAdESFunction.LOG_MSG_F001, e);

			throw e;
		}

		checkCallingSequenceByMode();
	}

	protected abstract void checkCallingSequenceByMode()
	    throws PAdESCallingSequenceException;

	protected abstract void checkPAdESFormatByMode(int nForm)
	    throws PAdESParameterException;

	/**
	 * Walks every signature in the document by index and passes each one's PAdES form code to the
	 * subclass, which throws on the first form it rejects. A document with no signatures passes
	 * without any check.
	 */
	protected final void checkPAdESSignedDataFormat(final PAdESDocument oDocument)
	    throws PAdESParameterException, PAdESParseException
	{
		int nSignerInfoCount = oDocument.countSignature();
		PAdESSignature oSignature = null;

		for (int i = 0; i < nSignerInfoCount; i++)
		{
			oSignature = oDocument.getSignature(i);

			checkPAdESFormatByMode(oSignature.getPAdESForm());
		}
	}

	protected abstract void checkRequiredByMode(
	    final PAdESConfiguration oConfig)
	    throws PAdESConfigureException;

	protected final PAdESConfiguration getConfiguration()
	{
		return m_oConfiguration;
	}

	/**
	 * The logger is looked up from PAdESLogManager on every call instead of being kept in a field.
	 */
	protected final Logger getLogger()
	{
		return PAdESLogManager.getLogger();
	}

	/**
	 * toStringメソッドのサブ処理です.
	 *
	 * @param buffer インスタンスのフィールド情報を追加するStringBuilder
	 *          インスタンス
	 */
	protected abstract void toStringSub(
	    final StringBuilder buffer);

	/**
	 * 指定の受入形式（byte[]またはPDFStructure）を解析し、PAdESDocumentを生成します.
	 *
	 * @param oPDF 受入形式
	 * @param oConfig 動作環境オブジェクト
	 * @return 解析結果のPAdESDocument
	 * @throws PAdESParameterException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>パラメータが不正</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>oPDFが null である</li>
	 *           <li>oConfigが null である</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 * @throws PAdESParseException PAdESデータの解析処理に失敗した場合
	 * @throws PAdESCallingSequenceException 呼出順序が不正である場合
	 */
	protected final PAdESDocument parse(
	    final Object oPDF, final PAdESConfiguration oConfig)
	    throws PAdESParameterException, PAdESParseException,
	    PAdESCallingSequenceException
	{
		// The PDF is checked before the configuration, so when both are null the caller gets
		// EX_MSG_F002. This method uses the oConfig argument, not the stored configuration.
		if (PAdESUtil.isNull(oPDF))
		{
			PAdESParameterException e = new PAdESParameterException(
			    EX_MSG_F002);

			getLogger().log(Level.SEVERE, LOG_MSG_F005, e);

			throw e;
		}

		if (PAdESUtil.isNull(oConfig))
		{
			PAdESParameterException ee = new PAdESParameterException(
			    AbstractPAdESFunction.EX_MSG_F005);

			getLogger().log(Level.SEVERE, AbstractPAdESFunction.LOG_MSG_F005, ee);

			throw ee;
		}

		// Only byte[] is tested here; any other non-null object is cast to PDFStructure, so
		// callers must pass one of those two types.
		if (oPDF instanceof byte[])
		{
			byte[] bPDF = (byte[])oPDF;

			// The whole PDF is Base64-encoded for the FINER parameter dump, which costs a full
			// copy of the data, so it is done only when FINER is loggable.
			if (getLogger().isLoggable(Level.FINER))
			{
				getLogger().log(
				    Level.FINER, AbstractPAdESFunction.LOG_MSG_F008, new String(
				        Base64.encode(bPDF)));
			}

			return PAdESParser.parse(bPDF, oConfig);
		}
		else
		{
			PDFStructure pdfStrct = (PDFStructure)oPDF;

			// For a PDFStructure the dump encodes getCurrentPdfBin, giving the same log format as
			// the byte[] branch.
			if (getLogger().isLoggable(Level.FINER))
			{
				getLogger().log(
				    Level.FINER, AbstractPAdESFunction.LOG_MSG_F008, new String(
				        Base64.encode(pdfStrct.getCurrentPdfBin())));
			}

			return PAdESParser.parse(pdfStrct, oConfig);
		}
	}

	/**
	 * 検証処理を実行します.
	 *
	 * @param oValidationDate 検証日時
	 * @param oDoc PAdESDocument
	 * @param oConfig 動作環境オブジェクト
	 * @return 検証結果
	 * @throws PAdESGeneralException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>パラメータが不正（PAdESParameterException）</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>oValidationDateが null である</li>
	 *           <li>oDocが null である</li>
	 *           <li>oConfigが null である</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 * @throws PAdESVerifyException 検証処理に失敗した場合
	 */
	protected final PAdESVerifyResult verifyCommon(
	    final Calendar oValidationDate, final PAdESDocument oDoc,
	    final PAdESConfiguration oConfig)
	    throws PAdESGeneralException, PAdESVerifyException
	{
		PAdESVerifyResult oResult = null;

		// Arguments are checked in the order date, document, configuration, and the first null
		// decides which message the PAdESParameterException carries.
		if (PAdESUtil.isNull(oValidationDate))
		{
			PAdESParameterException ee = new PAdESParameterException(
			    EX_MSG_F006);

			getLogger().log(Level.SEVERE, LOG_MSG_F005, ee);

			throw ee;
		}

		if (PAdESUtil.isNull(oDoc))
		{
			PAdESParameterException ee = new PAdESParameterException(
			    EX_MSG_F007);

			getLogger().log(Level.SEVERE, LOG_MSG_F005, ee);

			throw ee;
		}

		if(PAdESUtil.isNull(oConfig))
		{
			PAdESParameterException ee = new PAdESParameterException(
			    AbstractPAdESFunction.EX_MSG_F005);

			getLogger().log(Level.SEVERE, AbstractPAdESFunction.LOG_MSG_F005, ee);

			throw ee;
		}

		if (getLogger().isLoggable(Level.FINER))
		{
			getLogger().log(Level.FINER, AbstractPAdESFunction.LOG_MSG_F008,
			           oValidationDate);
		}

		// A new PAdESVerifierCore is built on each call from the three checked arguments, and its
		// verify result is returned unchanged. A PAdESVerifyException from it passes straight
		// through to the caller.
		PAdESVerifierCore oVerifier = new PAdESVerifierCore(oDoc, oConfig,
		    oValidationDate);

		oResult = oVerifier.verify();

		return oResult;
	}

	/**
	 * PAdESTSAConfiguration（登録されている全て）から以下のパラメータの存在チェックを行います.
	 * <dl>
	 * <dt>PAdESTSAConfiguration</dt>
	 * <dd>
	 * <ul>
	 * <li>TSAUrl</li>
	 * <li>HashAlgorithm（0でないこと）</li>
	 * <li>UseProxy=trueの場合、ProxyHost</li>
	 * <li>UseProxy=trueの場合、ProxyPort</li>
	 * <li>TsaProvider=PFUの場合、AuthorizationUserId</li>
	 * <li>TsaProvider=PFUの場合、AuthorizationUserPassword</li>
	 * <li>TsaProvider=PFUの場合、TSRequestNonce（プロバイダPFUは、Nonceが必須）</li>
	 * </ul>
	 * </dd>
	 * </dl>
	 * また、以下の読込み・存在チェック処理を実施します。
	 * <ul>
	 * <li>複数タイムスタンプを登録するが実装されていない場合はエラー</li>
	 * </ul>
	 *
	 * @param oConfig チェック対象のPAdESConfiguration
	 * @throws PAdESConfigureException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>PAdESTSAConfigurationが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>追加したPAdESTSAConfigurationの個数が0である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>PAdESTSAConfigurationの個数が想定外</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>追加したPAdESTSAConfigurationの個数が2以上</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>TSAUrlが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>PAdESTSAConfiguration.TSAUrlが空である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>HashAlgorithmが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>PAdESTSAConfiguration.HashAlgorithmが0である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>ProxyHostが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>UseProxy=trueの場合、PAdESTSAConfiguration.ProxyHostが空である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>ProxyPortが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>UseProxy=trueの場合、PAdESTSAConfiguration.ProxyPortが空である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>AuthorizationUserIdが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>TsaProvider=PFUの場合、PAdESTSAConfiguration.AuthorizationUserIdが空である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>AuthorizationUserPasswordが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>TsaProvider=PFUの場合、PAdESTSAConfiguration.AuthorizationUserPasswordが空である</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>UseNonceがtrueでない</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>TsaProvider=PFUの場合、PAdESTSAConfiguration.UseNonceがtrueでない</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 */
	protected final void checkRequiredTSAConfiguration(final PAdESConfiguration oConfig)
		throws PAdESConfigureException
	{
		// The net effect is that exactly one TSA configuration entry is accepted. For a count of
		// 0, checkParameterByNumber sees 0 == 0 and throws with EX_MSG_F018; a count of 2 or more
		// is rejected just below.
		int nTSAConfigCount = oConfig.countTSAConfiguration();

		//PAdESTSAConfiguration未設定時エラー処理
		checkParameterByNumber(0, nTSAConfigCount, EX_MSG_F018);

		if(1 < nTSAConfigCount)
		{
			//複数タイムスタンプ付与未対応時のエラー処理
			PAdESConfigureException e =	new PAdESConfigureException(EX_MSG_F017);
			getLogger().log(Level.SEVERE, LOG_MSG_F009, e);
			throw e;
		}

		try
		{
			// After the two checks above, this loop runs exactly once, on index 0.
			for(int i = 0; i < nTSAConfigCount; i++)
			{
				checkRequiredTSAConfiguration(
					oConfig.getTSAConfiguration(i));
			}
		}
		catch(PAdESParameterException e)
		{
			// The only source of a PAdESParameterException here is getTSAConfiguration, because
			// the per-entry check declares only PAdESConfigureException. The original is logged at
			// WARNING and then wrapped as the cause of a PAdESConfigureException, so this method
			// presents a single exception type.
			getLogger().log(Level.WARNING, LOG_MSG_F009, e);

			//登録オブジェクト不正時エラー処理
			PAdESConfigureException ee = new PAdESConfigureException(EX_MSG_F019);
			// initCause is allowed here because the one-argument constructor leaves the cause
			// unset.
			ee.initCause(e);
			getLogger().log(Level.SEVERE, LOG_MSG_F009, ee);
			throw ee;
		}
	}

	/**
	 *
	 * checkRequiredTSAConfigurationのサブ処理（PAdESTSAConfiguration単体）.<br>
	 * <br>
	 * 該当項目が未設定の場合、例外が発生する。<br>
	 * その際の例外の型は以下のとおりである。<br>
	 * <ul>
	 * <li>TSA設定オブジェクトが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.TSAUrlが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.HashAlgorithmが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.UseProxyがtrue時にProxyHostが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.UseProxyがtrue時にProxyPortが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.TSAProviderがPFU時にAuthorizationUserIdが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.TSAProviderがPFU時にAuthorizationUserPasswordが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.TSAProviderがPFU時にTSRequestNonceがtrueでない: PAdESConfigureException</li>
	 * </ul>
	 * @param oTSAConfig 動作環境（PAdESTSAConfiguration）オブジェクト：改変不可
	 * @throws PAdESConfigureException
	 */
	private void checkRequiredTSAConfiguration(
	    final PAdESTSAConfiguration oTSAConfig)
	    throws PAdESConfigureException
	{
		//PAdESTSAConfiguration未設定時エラー処理
		checkParameterByObject(oTSAConfig, EX_MSG_F008);

		//PAdESTSAConfiguration.TSAUrl未設定時エラー処理
		checkParameterByString(oTSAConfig.getTSAUrl(), EX_MSG_F009);

		//PAdESTSAConfiguration.HashAlgorithm未設定時エラー処理
		checkParameterByNumber(
		    oTSAConfig.getHashAlgorithmForTSToken(), PAdESTSAConfiguration.HASH_ALGORITHM_NONE, EX_MSG_F010);

		//PAdESTSAConfiguration.UseProxyがtrue時、ProxyHostが未設定時エラー処理
		if(oTSAConfig.isUseProxy())
		{
			// Proxy host and port are required only when isUseProxy is true. The port is held as a
			// String and goes through the same unset test as the host.
			checkParameterByString(oTSAConfig.getProxyHost(), EX_MSG_F011);
			checkParameterByString(oTSAConfig.getProxyPort(), EX_MSG_F013);
		}

		// Provider value 2 is the only one that triggers the credential and nonce checks. Any
		// other value is accepted once the URL, hash algorithm and proxy checks pass.
		if(oTSAConfig.getTSAProvider() == PAdESTSAConfiguration.PROVIDER_PFU)
		{
			//プロバイダPFUの場合の追加チェック処理
			checkRequiredPFUTSAConfiguration(oTSAConfig);
		}
	}

	/**
	 *
	 * checkRequiredTSAConfigurationのサブ処理（PAdESTSAConfiguration単体のプロバイダPFU時用の追加チェック）.<br>
	 * <br>
	 *  該当項目が未設定の場合、例外が発生する。<br>
	 *  その際の例外の型は以下のとおりである。<br>
	 * <ul>
	 * <li>PAdESTSAConfiguration.TSAProviderがPFU時にAuthorizationUserIdが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.TSAProviderがPFU時にAuthorizationUserPasswordが未設定: PAdESConfigureException</li>
	 * <li>PAdESTSAConfiguration.TSAProviderがPFU時にTSRequestNonceがtrueでない: PAdESConfigureException</li>
	 * </ul>
	 * @param oTSAConfig 動作環境（PAdESTSAConfiguration）オブジェクト：改変不可
	 * @throws PAdESConfigureException
	 */
	private void checkRequiredPFUTSAConfiguration(
	    final PAdESTSAConfiguration oTSAConfig)
	    throws PAdESConfigureException
	{
		//PAdESTSAConfiguration.TSAProviderがPFU時にAuthorizationUserIdが未設定時エラー処理
		checkParameterByString(oTSAConfig.getAuthorizationUserId(), EX_MSG_F014);

		//PAdESTSAConfiguration.TSAProviderがPFU時にAuthorizationUserPasswordが未設定時エラー処理
		checkParameterByString(oTSAConfig.getAuthorizationUserPassword(), EX_MSG_F015);

		//PAdESTSAConfiguration.TSAProviderがPFU時にTSRequestNonceがtrueでない時エラー処理
		if (!oTSAConfig.isUseNonceInTSRequest())
		{
			// The nonce rule tests a boolean rather than a value, so it builds and logs its
			// exception directly instead of going through a checkParameterBy helper.
			PAdESConfigureException e =
			    new PAdESConfigureException(EX_MSG_F016);

			getLogger().log(Level.SEVERE, LOG_MSG_F009, e);

			throw e;
		}
	}

	/**
	 * 設定されたオブジェクトの数が、指定されたパラメータと一致する場合に例外を送出します.
	 *
	 * @param nSize 設定されたオブジェクトの個数
	 * @param nCompare 比較用パラメータ
	 * @param sErrMsg エラーメッセージ
	 * @throws PAdESConfigureException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>パラメータが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>nSizeとnCompareが一致する</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 */
	protected final void checkParameterByNumber(
	    final int nSize, final int nCompare, final String sErrMsg)
	    throws PAdESConfigureException
	{
		// Throws on equality, not on a threshold, so it serves both as a zero-count test and as an
		// unset-value test. For example, getHashAlgorithmForTSToken() returning 0 against nCompare
		// 0 raises EX_MSG_F010, while any other value, negative ones included, passes.
		if(nSize == nCompare)
		{
			PAdESConfigureException e =	new PAdESConfigureException(
			    sErrMsg);
			getLogger().log(Level.SEVERE, LOG_MSG_F009, e);
			throw e;
		}
	}

	/**
	 * 指定のパラメータ設定有り無しをチェックします.
	 *
	 * @param oParam 受入パラメータ
	 * @param sErrMsg エラーメッセージ
	 * @throws PAdESConfigureException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>パラメータが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>パラメータがnullである</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 */
	protected final void checkParameterByObject(final Object oParam,
	    final String sErrMsg) throws PAdESConfigureException
	{
		// Throws when PAdESUtil.isNull reports the object as unset. The caller's sErrMsg becomes
		// the exception message, while the log record always uses LOG_MSG_F009.
		if(PAdESUtil.isNull(oParam))
		{
			PAdESConfigureException e =	new PAdESConfigureException(
			    sErrMsg);
			getLogger().log(Level.SEVERE, LOG_MSG_F009, e);
			throw e;
		}
	}

	/**
	 * 指定のパラメータ設定有り無しをチェックします.
	 *
	 * @param sParam 受入パラメータ
	 * @param sErrMsg エラーメッセージ
	 * @throws PAdESConfigureException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>パラメータが未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>PAdESUtil.isNullでパラメータが未設定と判定された</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 */
	protected final void checkParameterByString(final String sParam,
	    final String sErrMsg) throws PAdESConfigureException
	{

		// The String overload relies on the same PAdESUtil.isNull test, so what counts as unset
		// for a string is decided there.
		if(PAdESUtil.isNull(sParam))
		{
			PAdESConfigureException e =	new PAdESConfigureException(
			    sErrMsg);
			getLogger().log(Level.SEVERE, LOG_MSG_F009, e);
			throw e;
		}
	}

	/**
	 * PAdESConfiguration オブジェクトから以下のパラメータのチェックを行います.
	 * <dl>
	 * <dt>PAdESConfiguration</dt>
	 * <dd>
	 * <ul>
	 * <li>信頼点証明書格納フォルダ</li>
	 * <li>失効検証方法</li>
	 * </ul>
	 * </dd>
	 * </dl>
	 *
	 * @param oConfig オブジェクト
	 * @throws PAdESConfigureException この例外の発生条件は以下の通りです。
	 *           <dl>
	 *           <dt>設定項目が未設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>信頼点証明書格納フォルダが未設定</li>
	 *           </ul>
	 *           </dd>
	 *           <dt>未サポート項目が設定</dt>
	 *           <dd>
	 *           <ul>
	 *           <li>失効検証方法が1以外（サポート対象外）</li>
	 *           </ul>
	 *           </dd>
	 *           </dl>
	 */
	private void checkRequired(final PAdESConfiguration oConfig)
	    throws PAdESConfigureException
	{
		// At least one trust anchor folder must be registered. This is checked before the
		// revocation mode, so a configuration that fails both reports only the missing folder.
		if(oConfig.countTrustAnchorFolder() == 0)
		{
			PAdESConfigureException e =	new PAdESConfigureException(
			    AbstractPAdESFunction.EX_MSG_F003);

			getLogger().log(Level.SEVERE, AbstractPAdESFunction.LOG_MSG_F003, e);

			throw e;
		}

		// サポートされる失効検証方法は1のみ
		if (oConfig.getVerifyRevocationMode() != 1)
		{
			PAdESConfigureException e =
			    new PAdESConfigureException(AbstractPAdESFunction.EX_MSG_F004);

			getLogger().log(Level.SEVERE, AbstractPAdESFunction.LOG_MSG_F004, e);

			throw e;
		}

		// Subclass checks run last, so they can assume a trust anchor folder exists and the
		// revocation mode is 1.
		checkRequiredByMode(oConfig);
	}
}
