/*
 * Holds the connection settings shared by downloaders: proxy host, port and credentials, trust
 * store path and password, timeout and the storage directory. The setters check their input, log a
 * SEVERE message with a DownloadException and throw it, so a bad value never replaces the stored
 * one. Subclasses read the settings through the protected getters. They pass a list of prepared
 * download threads to downloadAllData, which starts every thread and waits for all of them. It
 * then raises the first fatal thread error and finally hands the list to the subclass's
 * checkDownloadedData.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;

/**
 * SSL対応のDownloaderクラスの抽象クラス<br>
 *
 */
abstract class AbstractDownloader {
	
	/** ロガー */
    private Logger m_oLogger = DVCSLogManager.getLogger();
    
    /** プロクシサーバのホスト名設定情報 */
    private String m_sProxyHost = null;

    /** プロクシサーバのポート番号設定情報 */
    private int m_nProxyPort = PROXY_PORT_LOWER;

    /** SSLサーバ認証用信用ストアのファイルパス */
    private String m_sTrustStoreFile = null;

    /** 信用ストアのパスワード */
    private String m_sTrustStorePassword = null;

    /** 接続のTimeOutタイム */
    private int m_nTimeOut = DEFAULT_TIMEOUT;
    
    /** 格納先ディレクトリ */
    private String m_sStoreDirectory;
    
    /** プロクシサーバの認証ユーザ名 */
    private String m_sProxyUser = null;
    
    /** プロクシサーバの認証パスワード */
    private String m_sProxyPassword = null;
    
    /** プロクシ認証ドメイン */
    private String m_sProxyUserDomain = null;
    
	/** ポート上限 */
    private static final int PROXY_PORT_UPPER = 65535;
    
    /** ポート下限 */
    private static final int PROXY_PORT_LOWER = 0;
    
    /** デフォルトタイムアウト値(30分) */
    private static final int DEFAULT_TIMEOUT = 1000 * 60 * 30;

	/**
	 * プロクシサーバのホスト名を設定する。
	 * @param sHostName	ホスト名
	 * @throws DownloadException
	 */
	public void setProxyHost(String sHostName)  throws DownloadException {
		// Null is stored without any check, so passing null clears a host set earlier.
		if (sHostName != null) {
	        // A non-null value must be accepted either as a host name or as a dotted IPv4 address;
	        // otherwise it fails with PROXYHOST_PARAM_ERR.
	        if ((DownloadUtil.isHost(sHostName) == false)
	        		&& (DownloadUtil.isIPAddressV4(sHostName) == false)) {
	        	DownloadException ee = new DownloadException(CRLDownloadConst.PROXYHOST_PARAM_ERR,
        				"setProxyHost()：proxyHostの設定が不正です：");
				Logger oLog = getLogger();
				oLog.log(Level.SEVERE, "ProxyHostが不正", ee);
				throw ee;
	        }
		}
		m_sProxyHost = sHostName;
	}

	/**
	 * プロクシサーバのポートを設定する。
	 * @param nHostPort	ポート
	 * @throws DownloadException
	 */
	public void setProxyPort(int nHostPort) throws DownloadException {
		// Both bounds are inclusive, so 0 and 65535 are accepted. For example 65536 or -1 throws
		// PROXYPROT_PARAM_ERR and keeps the previous port, which is 0 until first set.
		if ((nHostPort >= PROXY_PORT_LOWER) && (nHostPort <= PROXY_PORT_UPPER)) {
			m_nProxyPort = nHostPort;
		} else {
	        DownloadException ee = new DownloadException(CRLDownloadConst.PROXYPROT_PARAM_ERR,
					"setProxyPort()：proxyPortの設定が不正です。");
			Logger oLog = getLogger();
			oLog.log(Level.SEVERE, "ProxyPortが不正", ee);
			throw ee;
		}
	}

	/**
	 * SSLサーバ認証用にKeyStoreを設定する。
	 * @param sKeyStoreFileName	ファイル名
	 * @throws DownloadException
	 */
	public void setKeyStore(String sKeyStoreFileName) throws DownloadException {
		// Null and the empty string both mean that no store is given, and they are stored without
		// a file check.
		if (sKeyStoreFileName != null) {
			// 文字列の長さが0でないなら、ファイルの存在を確認
			// （0なら、ファイル自体が指定されなかったことになる）
			if (sKeyStoreFileName.length() > 0) {
		        File file = new File(sKeyStoreFileName);
		        // The path must exist and must be a regular file, so a directory path also fails
		        // with NO_KEYSTORE.
		        if ((file.exists() == false) || (file.isFile() == false)) {
		            DownloadException ee = new DownloadException(CRLDownloadConst.NO_KEYSTORE,
		                    "createKeyStoreStream()：指定されたキーストアファイルが存在しません。");
					Logger oLog = getLogger();
		        	oLog.log(Level.SEVERE, "SSLサーバ認証用KeyStoreが存在しない", ee);
		            throw ee;
		        }
			}
		}
		// The key store path given here is the value that getTrustStoreFile returns later.
		m_sTrustStoreFile = sKeyStoreFileName;
	}

	/**
	 * KeyStoreのパスワードを設定する。
	 * @param sKeyStorePassword	パスワード
	 * @throws DownloadException
	 */
	public void setKeyStorePassword(String sKeyStorePassword) throws DownloadException {
		m_sTrustStorePassword = sKeyStorePassword;
	}

	/**
	 * タイムアウト時間を設定する。
	 * @param nTimeOut	タイムアウト時間
	 * @throws DownloadException
	 */
	public void setTimeOut(int nTimeOut) throws DownloadException {
    	// Only negative values are rejected, so 0 is accepted. The default is 1000*60*30 =
    	// 1,800,000.
    	if (nTimeOut < 0) {
			DownloadException ee = new DownloadException(CRLDownloadConst.TIMEOUT_PARAM_ERR,
					"setTimeOut()：タイムアウト値の設定に誤りがあります。");
			Logger oLog = getLogger();
        	oLog.log(Level.SEVERE, "TimeOut値が不正", ee);
    		throw ee;
    	}
        m_nTimeOut = nTimeOut;
	}

	/**
	 * 保存ディレクトリを設定する。
	 * @param sStoreDirectory	保存ディレクトリ
	 * @throws DownloadException
	 */
	public void setStoreDirectory(String sStoreDirectory) throws DownloadException {
		// The assignment runs only if the check returns normally; a thrown exception leaves the
		// previous directory in place.
		DownloadUtil.checkStoreDirectory(sStoreDirectory);
		m_sStoreDirectory = sStoreDirectory;
	}
	
	/**
	 * プロクシ間の認証設定を行う。
	 * @param sUser
	 * @param sPassword
	 * @param sDomain
	 */
	public void setProxyAuth(String sUser, String sPassword, String sDomain) {
		// The user, password and domain are stored as given, with no validation and no null check.
		m_sProxyUser = sUser;
		m_sProxyPassword = sPassword;
		m_sProxyUserDomain = sDomain;
	}
	
    /**
     * 各スレッドでダウンロードを行う。
     * 
     * @param threadList 
     *            処理対象の情報を格納したリスト
     * @throws DownloadException Crl or Crt取得失敗
     */
    protected void downloadAllData(ArrayList<AbstractDownloaderThread> threadList)
    	throws DownloadException {

    	// Threads are started in list order. If a start fails, the error is wrapped in a
    	// DownloadException, but the finally block still waits for every thread in the list first.
    	try {
	    	 // 各スレッド呼び出し
	        for (int i = 0; i < threadList.size(); i++) {
	        	AbstractDownloaderThread thread = threadList.get(i);
	        	thread.start();
	        }
	        
    	} catch (Exception e) {
    		DownloadException ee = new DownloadException(
    				"downloadAllData()：予期しないエラーが発生しました：", e);

        	Logger oLog = getLogger();
        	oLog.log(Level.SEVERE, "ダウンロードで致命的な例外を検出", ee);
    		throw ee;
    	} finally {
			// 各スレッドが終了するのを待つ
			for (int i = 0; i < threadList.size(); i++) {
				AbstractDownloaderThread thread = threadList.get(i);
				try {
					// Threads that were never started are not alive, so joining them returns at
					// once. If the wait is interrupted, the exception thrown here replaces any
					// exception raised in the catch block above.
					thread.join();
				} catch (InterruptedException e) {
					// 他のスレッドからの中断要求に対する例外
					DownloadException ee = new DownloadException(
							"他のスレッドからの中断要求があったため、処理を中断しました：", e);

		        	Logger oLog = getLogger();
		        	oLog.log(Level.SEVERE, "ダウンロードスレッド停止", ee);
		        	throw ee;
				}
			}
		}
    	
        // This runs only after every thread has finished. Of the threads that hold a fatal error,
        // the one earliest in the list wins; later errors are not reported.
        for (int i = 0; i < threadList.size(); i++) {
        	IDownloaderThread thread = threadList.get(i);
        	// The list's element type is assigned to IDownloaderThread here, which is where the
        	// fatal error is read from.
        	DownloadException e = thread.getFatalDownloadException();
        	if (e != null) {
            	Logger oLog = getLogger();
            	oLog.log(Level.SEVERE, "ダウンロードスレッドで致命的エラーを検出", e);
            	throw e;
        	}
        }
        
        // ダウンロードデータ正当性チェック
        checkDownloadedData(threadList);
    }
    
    /**
     * ダウンロードデータ正当性チェック
     * @param threadList	スレッドリスト
     * @throws DownloadException	データ不正
     */
    protected abstract void checkDownloadedData(ArrayList<AbstractDownloaderThread> threadList)
    		throws DownloadException;
    
	/**
	 * ロガーを取得する。
	 * @return ロガー
	 */
	protected Logger getLogger() {
		return m_oLogger;
	}
    
	/**
	 * プロクシサーバのホスト名設定情報を取得する。
	 * @return プロクシサーバのホスト名設定情報
	 */
	protected String getProxyHost() {
		return m_sProxyHost;
	}

	/**
	 * プロクシサーバのポート番号設定情報を取得する。
	 * @return プロクシサーバのポート番号設定情報
	 */
	protected int getProxyPort() {
		// This returns 0 until setProxyPort succeeds.
		return m_nProxyPort;
	}

	/**
	 * SSLサーバ認証用信用ストアのファイルパスを取得する。
	 * @return SSLサーバ認証用信用ストアのファイルパス
	 */
	protected String getTrustStoreFile() {
		return m_sTrustStoreFile;
	}

	/**
	 * 信用ストアのパスワードを取得する。
	 * @return 信用ストアのパスワード
	 */
	protected String getTrustStorePassword() {
		return m_sTrustStorePassword;
	}

	/**
	 * 接続のTimeOutタイムを取得する。
	 * @return 接続のTimeOutタイム
	 */
	protected int getTimeOut() {
		return m_nTimeOut;
	}

	/**
	 * 格納先ディレクトリを取得する。
	 * @return 格納先ディレクトリ
	 */
	protected String getStoreDirectory() {
		return m_sStoreDirectory;
	}

	/**
	 * プロクシサーバの認証ユーザ名を取得する。
	 * @return プロクシサーバの認証ユーザ名
	 */
	protected String getProxyUser() {
		return m_sProxyUser;
	}

	/**
	 * プロクシサーバの認証パスワードを取得する。
	 * @return プロクシサーバの認証パスワード
	 */
	protected String getProxyPassword() {
		return m_sProxyPassword;
	}

	/**
	 * プロクシ認証ドメインを取得する。
	 * @return プロクシ認証ドメイン
	 */
	protected String getProxyUserDomain() {
		return m_sProxyUserDomain;
	}
}
