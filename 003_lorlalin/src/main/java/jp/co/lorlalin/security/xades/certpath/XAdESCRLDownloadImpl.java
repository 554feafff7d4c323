/*
 * Wraps one CRLDownload helper, created in the constructor, and passes every setting and CRL
 * request on to it. Each method first checks its argument; when the argument is missing or out of
 * range, the method logs at SEVERE and throws XAdESParameterException. It then calls the helper. A
 * CRLDownloadException from the helper is logged at WARNING, wrapped in an XAdESCertPathException
 * that carries it as cause, logged again at SEVERE and thrown. Settings reach the helper only
 * through these setters and are not kept in this class. The two getCRLs variants differ only in
 * whether the certificates arrive as a CertPath or as a list.
 */
package jp.co.lorlalin.security.xades.certpath;

import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.commonlib.xml.CRLDownload;
import jp.co.mdis.commonlib.xml.CRLDownloadException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * 失効情報リストのダウンロード処理を行なうクラスです。
 * 本クラスは、XAdESCRLDownloadインタフェースの実装クラスです。
 *
 * @see jp.co.lorlalin.security.xades.certpath.XAdESCRLDownload
 */
public class XAdESCRLDownloadImpl implements XAdESCRLDownload
{

	/** CRLのダウンロード処理を行なうCRLDownloadクラスのインスタンス */
	private CRLDownload m_oCRLDownload = null;

	/** XAdESCertPathException(CRL取得失敗) */
	private static final String GCS_IVD_GET_CRLS =
			"CRLの取得に失敗しました";
	
	/** XAdESParameterException(証明書未設定) */
	private static final String GCS_WO_CERTS =
			"証明書が設定されていません";
			
	/** XAdESParameterException(CertPath未設定) */
	private static final String GCS_WO_CP =
			"CertPathが設定されていません";

	/** XAdESCertPathException(can't set CRLStoreDirectory) */
	private static final String SCSD_IVD_SET_CSD =
			"CRL保存先ディレクトリの設定に失敗しました";
			
	/** XAdESParameterException(CRL Store Directory未設定) */
	private static final String SCSD_WO_CSD =
		"CRL保存先ディレクトリが設定されていません";

	/** XAdESCertPathException(can't set KeyStore info) */
	private static final String SKS_IVD_SET_KS =
		"KeyStore情報の設定に失敗しました";
		
	/** XAdESParameterException(KeyStore info) */
	private static final String SKS_WO_KS =
		"KeyStore情報が設定されていません";

	/** XAdESCertPathException(can't set proxy host name) */
	private static final String SPH_IVD_SET_PH =
			"プロキシサーバのホスト名の設定に失敗しました";
		
	/** XAdESParameterException(proxy host name) */
	private static final String SPH_WO_PH =
			"プロキシサーバのホスト名が設定されていません";


	/** XAdESCertPathException (can't set proxy port number) */
	private static final String SPP_IVD_SET_PP =
			"プロキシサーバのポート番号の設定に失敗しました";
			
	/** XAdESParameterException(proxy port number) */
	private static final String SPP_WO_PP =
			"プロキシサーバのポート番号が正しく設定されていません";


	/** XAdESCertPathException(can't set timeout value) */
	private static final String STO_IVD_SET_TO =
			"タイムアウト値の設定に失敗しました";

	/** XAdESParameterException(timeout value) */
	private static final String STO_WO_TO =
			"タイムアウト値が正しく設定されていません";


	/** 詳細ログ：ログ出力(XAdESCertPathException(CRL取得失敗)) */
	private static final String GCS_LOG_IVD_GET_CRLS =
			"getCRLs()からcatch";
	
	/** 詳細ログ:ログ出力(XAdESCertPathException(can't set CRL Store Directory)) */
	private static final String SCSD_LOG_IVD_SET_CSD =
			"setCRLStoreDirectory()からcatch";

	/** 詳細ログ:(XAdESCertPathException(can't set KeyStore info)) */
	private static final String SKS_LOG_IVD_SET_KS =
		"setKeyStore()からcatch";

	/** 詳細ログ:ログ出力(XAdESCertPathException(can't set proxy host name)) */
	private static final String SPH_LOG_IVD_SET_PH =
			"setProxyHost()からcatch";


	/** 詳細ログ:ログ出力(XAdESCertPathException (can't set proxy port number)) */
	private static final String SPP_LOG_IVD_SET_PP=
			"setProxyPort()からcatch";


	/** 詳細ログ:ログ出力(XAdESCertPathException(can't set timeout value)) */
	private static final String STO_LOG_IVD_SET_TO =
			"setTimeOut()からcatch";


	/** 詳細ログ：処理開始ログ */
	private static final String LOG_MSG_001 =
		"リポジトリへのアクセスを開始します";

	/** 詳細ログ：処理終了ログ */
	private static final String LOG_MSG_002 =
		"リポジトリへのアクセスを終了しました";




	/**
	 * XAdESCRLDownloadImplクラスのコンストラクタです。
	 *
	 */
	public XAdESCRLDownloadImpl()
	{
		// Each instance creates its own helper here, and every later call goes to this one object;
		// it is never replaced.
		m_oCRLDownload = new CRLDownload();
	}

	
	/**
	 * CRLのリストを取得します。
	 * 本メソッドは、CA証明書に対するCRLを取得する場合に用います。<br>
	 *
	 * @param nMode CRL取得モード<br>
	 *  <ul>
	 *    <li>GETCRL_MODE_EXISTING=CA証明書(階層1からN-1)の証明書失効リスト取得モード</li>
	 *    <li>GETCRL_MODE_NEW=ユーザー証明書(階層0)の証明書失効リスト取得モード</li>
	 *  </ul>
	 * @param oCertPath 証明書パス(CA証明書のリスト)
	 *
	 * @return <b>java.util.List</b> CRLのリスト
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時),CRLの取得に失敗したとき
	 * @throws XAdESParameterException oCertPath未設定のとき
	 */
	public final List getCRLs(int nMode, CertPath oCertPath)
		throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();
		List vCRLs = null;

		// Only null is checked here. An empty path and the mode value are passed on unchanged, so
		// their handling is up to the helper.
		if (oCertPath == null)
		{
			/* CertPathが未設定 */
			XAdESParameterException e = new XAdESParameterException(GCS_WO_CP);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, GCS_WO_CP, e);
			
			throw e;
		}


		try
		{
			// The start message is logged inside the try so that the finally block pairs it with
			// the end message on every path.
			oLogger.log(Level.INFO, LOG_MSG_001);
			// The interface's mode constants, GETCRL_MODE_EXISTING for CA certificates and
			// GETCRL_MODE_NEW for the end-entity certificate, are passed through as they are; this
			// class never checks nMode.
			vCRLs = m_oCRLDownload.getCRLs(nMode, oCertPath);
		}
		catch (CRLDownloadException e)
		{
			// The wrapper always gets the fixed failure text. The helper's own detail survives
			// only in the WARNING log and in the cause attached below.
			XAdESCertPathException ee = new XAdESCertPathException(GCS_IVD_GET_CRLS);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, GCS_LOG_IVD_GET_CRLS, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, GCS_IVD_GET_CRLS, ee);

			// Attaching the CRLDownloadException as cause lets callers reach the helper's reason
			// for the failure through getCause.
			ee.initCause(e);
			throw ee;
		}
		finally
		{
			// Runs after a normal return and after the rethrow, so the end message is logged even
			// when the download fails.
			oLogger.log(Level.INFO, LOG_MSG_002);
		}
		// Returns the helper's list as received, without copying or checking it.
		return vCRLs;
	}

	/**
	 * CRLのリストを取得します。<br>
	 * 本メソッドは、ユーザー証明書(階層0)に対するCRLを取得する場合に用います。<br>
	 *
	 * @param nMode CRL取得モード<br>
	 *   <ul>
	 *     <li>GETCRL_MODE_NEW=ユーザー証明書(階層0)の証明書失効リスト取得モード</li>
	 *   </ul>
	 * @param vCerts CAチェーン(最下位にユーザー証明書を含むリスト)
	 *
	 * @return <b>java.util.List</b> CRLのリスト
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時),CRLの取得に失敗したとき
	 * @throws XAdESParameterException vCerts未設定のとき
	 */
	public final List getCRLs(int nMode, List<Certificate> vCerts)
		throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();
		List vCRLs = null;

		// Unlike the CertPath variant, this check rejects an empty list as well as null; a list
		// holding a single user certificate passes.
		if ((vCerts == null) || (vCerts.size() == 0))
		{
			/* 証明書未設定 */
			XAdESParameterException e = new XAdESParameterException(GCS_WO_CERTS);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, GCS_WO_CERTS, e);
			
			throw e;
		}


		try
		{
			oLogger.log(Level.INFO, LOG_MSG_001);
			// The list goes to the helper as the caller built it, in the caller's order, with no
			// reordering or copying.
			vCRLs = m_oCRLDownload.getCRLs(nMode, vCerts);
		}
		catch (CRLDownloadException e)
		{
			// Failure handling matches the CertPath variant: fixed message, WARNING log of the
			// helper's exception, SEVERE log of the wrapper, then the cause is attached and the
			// wrapper thrown.
			XAdESCertPathException ee = new XAdESCertPathException(GCS_IVD_GET_CRLS);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, GCS_LOG_IVD_GET_CRLS, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, GCS_IVD_GET_CRLS, ee);

			ee.initCause(e);
			throw ee;
		}
		finally
		{
			oLogger.log(Level.INFO, LOG_MSG_002);
		}
		return vCRLs;
	}


	/**
	 * CRL保存先ディレクトリを設定します。
	 *
	 * @param sCertStoreDirectory  CRL保存先ディレクトリ名
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException nullまたは文字列長0のとき
	 */
	public final void setCRLStoreDirectory(String sCertStoreDirectory)
			throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();

		// The directory name only has to be non-empty. Whether it exists or can be written is not
		// checked here; a helper failure comes back as XAdESCertPathException.
		if ((sCertStoreDirectory == null) || (sCertStoreDirectory.length() == 0))
		{
			/* CRL保存先ディレクトリ未設定 */
			XAdESParameterException e = new XAdESParameterException(SCSD_WO_CSD);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SCSD_WO_CSD, e);
			
			throw e;
		}

		try
		{
			m_oCRLDownload.setCRLStoreDirectory(sCertStoreDirectory);
		}
		catch (CRLDownloadException e)
		{
			XAdESCertPathException ee = new XAdESCertPathException(SCSD_IVD_SET_CSD);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, SCSD_LOG_IVD_SET_CSD, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SCSD_IVD_SET_CSD, ee);

			ee.initCause(e);
			throw ee;
		}
	}


	/**
	 * KeyStoreパラメータを設定します。
	 *
	 * @param sKeyStoreFileName KeyStoreのロケーション(ファイル名)
	 * @param sKeyStorePassword  パスワード
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException null, 文字列長0のとき
	 */
	public final void setKeyStore(String sKeyStoreFileName, String sKeyStorePassword)
		throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();

		// The file name and the password are checked separately but share one message, so the
		// exception does not say which of the two was missing.
		if ((sKeyStoreFileName == null) || (sKeyStoreFileName.length() == 0))
		{
			/* KeyStore未設定 */
			XAdESParameterException e = new XAdESParameterException(SKS_WO_KS);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SKS_WO_KS, e);
			
			throw e;
		}

		if ((sKeyStorePassword == null) || (sKeyStorePassword.length() == 0))
			{

			/* KeyStore未設定 */
			XAdESParameterException e = new XAdESParameterException(SKS_WO_KS);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SKS_WO_KS, e);
			
			throw e;
		}

		// The file name is set before the password. If setting the file name throws, the password
		// call is never reached.
		try
		{
			/* KeyStoreの設定 */
			m_oCRLDownload.setKeyStore(sKeyStoreFileName);

			/* パスワードの設定 */
			m_oCRLDownload.setKeyStorePassword(sKeyStorePassword);

		}
		catch (CRLDownloadException e)
		{
			// The same message covers a failure of either helper call, so only the logged cause
			// shows which one failed.
			XAdESCertPathException ee = new XAdESCertPathException(SKS_IVD_SET_KS);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, SKS_LOG_IVD_SET_KS, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SKS_IVD_SET_KS, ee);

			ee.initCause(e);
			throw ee;
		}
	}

	/**
	 * プロキシサーバーのホスト名を設定します。
	 *
	 * @param sHostName  プロキシサーバーのホスト名
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException nullまたは文字列長が0のとき
	 */
	public final void setProxyHost(String sHostName)
			throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();

		// The host name is checked only for null or empty; its format is not examined here.
		if ((sHostName == null) || (sHostName.length() == 0))
		{
			/* ホスト名 */
			XAdESParameterException e = new XAdESParameterException(SPH_WO_PH);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SPH_WO_PH, e);
			
			throw e;
		}

		try
		{
			m_oCRLDownload.setProxyHost(sHostName);
		}
		catch (CRLDownloadException e)
		{
			XAdESCertPathException ee = new XAdESCertPathException(SPH_IVD_SET_PH);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, SPH_LOG_IVD_SET_PH, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SPH_IVD_SET_PH, ee);

			ee.initCause(e);
			throw ee;
		}
	}
	

	/**
	 * プロキシサーバーのポート番号を設定します。
	 *
	 * @param nHostPort    ポート番号
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException 0未満のとき
	 */
	public final void setProxyPort(int nHostPort)
			throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();

		// Only negative values are rejected, so 0 passes and so does any value above 65535; this
		// method does no other range check.
		if (nHostPort < 0)
		{
			/* ポート */
			XAdESParameterException e
				= new XAdESParameterException(SPP_WO_PP);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SPP_WO_PP, e);
			
			throw e;
		}

		try
		{
			m_oCRLDownload.setProxyPort(nHostPort);
		}
		catch (CRLDownloadException e)
		{
			XAdESCertPathException ee = new XAdESCertPathException(SPP_IVD_SET_PP);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, SPP_LOG_IVD_SET_PP, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, SPP_IVD_SET_PP, ee);

			ee.initCause(e);
			throw ee;
		}
	}

	/**
	 * タイムアウト値を設定します。
	 *
	 * @param nTimeOut タイムアウト値
	 *
	 * @throws XAdESCertPathException 設定失敗(内部例外発生時)
	 * @throws XAdESParameterException 0未満のとき
	 */
	public final void setTimeOut(int nTimeOut)
			throws XAdESCertPathException, XAdESParameterException
	{

		Logger oLogger = XAdESLogManager.getLogger();

		// A timeout of 0 passes, since only negatives are rejected. The unit of the value is not
		// interpreted here; it goes to the helper as given.
		if (nTimeOut < 0)
		{
			/* タイムアウト値 */
			XAdESParameterException e
				= new XAdESParameterException(STO_WO_TO);
			
			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, STO_WO_TO, e);
			
			throw e;
		}
		
		try
		{
			m_oCRLDownload.setTimeOut(nTimeOut);
		}
		catch (CRLDownloadException e)
		{
			XAdESCertPathException ee = new XAdESCertPathException(STO_IVD_SET_TO);
			/* ログ書き込み（詳細ログ） */
			oLogger.log(Level.WARNING, STO_LOG_IVD_SET_TO, e);

			/* ログ書き込み（重要度高） */
			oLogger.log(Level.SEVERE, STO_IVD_SET_TO, ee);

			ee.initCause(e);
			throw ee;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public final String toString()
	{
		// Shows only the helper, through its own toString, because this class keeps no settings of
		// its own to print.
		StringBuffer buffer = new StringBuffer();
		buffer.append("[XAdESCRLDownloadImpl:");
		buffer.append(" m_oCRLDownload: ");
		buffer.append(this.m_oCRLDownload);
		buffer.append("]");
		return buffer.toString();
	}

}
