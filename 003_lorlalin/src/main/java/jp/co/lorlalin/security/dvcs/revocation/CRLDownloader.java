/*
 * Fetches CRLs either from one URI or from a directory server by host and DN, and stores them in
 * the configured directory. The inherited download machinery does the work. The constructor
 * supplies the directory attribute names, a name decider that hashes issuer and distribution
 * point, and a selector of data to save. Each public call logs its entry and exit at INFO. Any
 * DownloadException is converted into a CRLDownloadException, logged and rethrown.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CRLを取得して、任意のディレクトリに格納する<br>
 *
 */
public final class CRLDownloader extends AbstractCRLsCertsDownloader<CRLDownloadException> {
	/** CRLディレクトリサーバ用CRLダウンロード属性名(CRL) */
    private static final String ATTRNAME_CRL = "certificateRevocationList";

	/** CRLディレクトリサーバ用CRLダウンロード属性名(ARL) */
    private static final String ATTRNAME_ARL = "authorityRevocationList";
    
    /**
     * CRLDownloaderのコンストラクタ
     */
    public CRLDownloader() {
    	// The attribute names are passed in ARL, then CRL, order, together with the file name
    	// decider and the save data selector this downloader uses.
    	super(new String[]{ATTRNAME_ARL, ATTRNAME_CRL}, new CRLFileNameDecider(), new CRLSaveDataSelector());
    }

    /**
	 * 指定されたURI(URL/LDAPURL)からCRLを取得する
	 * @param sUri URI
	 * @throws CRLDownloadException 取得失敗
	 */
    public void getCRL(String sUri)
    	throws CRLDownloadException {

        Logger oLog = getLogger();
        String sLogMsg = "(URI:" + sUri + ")";

		// The "Call" message only reads the buffer, so it still holds the bare prefix when the
		// finally block appends "Exit" and the arguments.
		StringBuffer oBuf = new StringBuffer("CRLダウンロード:");
		if (oLog.isLoggable(Level.INFO)) {
			oLog.log(Level.INFO, oBuf.toString() + "Call" + sLogMsg);
		}

		try {
			download(sUri);
        }  catch (DownloadException e) {
        	// The original error is logged at WARNING and the converted one at SEVERE before the
        	// converted one is thrown.
        	CRLDownloadException ee = convert(e);
        	oLog.log(Level.WARNING, "ダウンロード失敗例外を検出。", e);
        	oLog.log(Level.SEVERE, "CRLダウンロードに失敗。", ee);
        	throw ee;
        } finally {
			// The exit line is written whether the download succeeds or fails.
			if (oLog.isLoggable(Level.INFO)) {
				oLog.log(Level.INFO, oBuf.append("Exit").append(sLogMsg).toString());
			}
		}
    }

	/**
	 * 指定されたDN(ディレクトリサーバ)からCRLを取得する
	 * @param sIPAddress IPアドレス（ホスト名, IPアドレスv4形式）
	 * @param sDN ディレクトリ識別名
	 * @throws CRLDownloadException 取得失敗
	 */
	public void getCRLs(String sIPAddress, String sDN)
		throws CRLDownloadException {

        Logger oLog = getLogger();
        String sLogMsg = "(IP:" + sIPAddress + ", DN:" + sDN + ")";

		StringBuffer oBuf = new StringBuffer("CRL群ダウンロード:");
		if (oLog.isLoggable(Level.INFO)) {
			oLog.log(Level.INFO, oBuf.toString() + "Call" + sLogMsg);
		}

		try {
			downloads(sIPAddress, sDN);
		} catch (DownloadException e) {
        	CRLDownloadException ee = convert(e);
        	oLog.log(Level.WARNING, "ダウンロード失敗例外を検出。", e);
        	oLog.log(Level.SEVERE, "CRL群ダウンロードに失敗。", ee);
        	throw ee;
        } finally {
        	if (oLog.isLoggable(Level.INFO)) {
        		oLog.log(Level.INFO, oBuf.append("Exit").append(sLogMsg).toString());
        	}
        }
	}

	/**
	 * 取得したCRLの格納先ディレクトリを指定する
	 * @param sStoreDirectory 格納先ディレクトリ
	 * @throws CRLDownloadException 設定エラー
	 */
	public void setCRLStoreDirectory(String sStoreDirectory)
		throws CRLDownloadException {

		// Delegates to the inherited setter, so the directory check and its exception are the same
		// as there.
		setStoreDirectory(sStoreDirectory);
	}

	/**
	 * Builds the exception type that this downloader's type argument names, keeping the given
	 * code, message and cause.
	 */
	@Override
	protected CRLDownloadException newException(int nErrCode, String sMessage, Throwable oCause) {
		return new CRLDownloadException(nErrCode, sMessage, oCause);
	}
}
