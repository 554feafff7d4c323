/*
 * Front end for downloading certificates. It configures the generic downloader with the attribute
 * names caCertificate and userCertificate, a certificate file name decider, and a save data
 * selector that passes every entry through. getCert fetches from one URI and getCerts fetches by
 * IP address and DN. Both log entry and exit at INFO and delegate to the inherited download or
 * downloads. On DownloadException they convert it with the inherited convert, log the original at
 * WARNING and the converted one at SEVERE, then rethrow it. newException supplies
 * CertDownloadException instances, the type the base class is parameterized with.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 証明書（群）のダウンロードを実施するコンポーネント。<br>
 *         <li>Exception<br>
 *           証明書のダウンロード失敗例外。
 *         </li>
 */
public final class CertDownloader extends AbstractCRLsCertsDownloader<CertDownloadException> {

    /** 証明書取得を要求するKeyのAttribute名（CACert用）。*/
    private final static String ATTRNAME_CA_CERT   = "caCertificate";
    /** 証明書取得を要求するKeyのAttribute名（UserCert用）。*/
    private final static String ATTRNAME_USER_CERT = "userCertificate";

    //===================================
    // constructor
    //===================================
    /**
     * 構築子。<br>
     */
    public CertDownloader() {
        //スーパークラスのconstructor呼び出し＋
        //Key値、CertFileNameDeciderの設定。
        super(new String[]{ATTRNAME_CA_CERT, ATTRNAME_USER_CERT},
              new CertFileNameDecider(),
              new CertSaveDataSelector());
    }

    //====================================
    // public method
    //====================================
    /**
     * 単一証明書のダウンロードを行う。
     * @param sUri ダウンロードURI
     * @throws CertDownloadException ダウンロード失敗を内包した例外。
     */
    public void getCert(final String sUri)
    throws CertDownloadException {
        final Logger oLog = this.getLogger();
        //Logging用メッセージ組み立て
        final String sLogMsg = new StringBuilder("(URI:").append(sUri).append(")").toString();
        // The prefix buffer is copied for the Call message so it keeps only the prefix; the Exit
        // message appends to it in place, which works because nothing reads it afterward.
        final StringBuffer oBuf = new StringBuffer("証明書ダウンロード:");
        //Call
        if (oLog.isLoggable(Level.INFO)) {
            oLog.log(Level.INFO
                     , new StringBuilder(oBuf.toString()).append("Call").append(sLogMsg).toString());
        }

        try {
            // Exceptions other than DownloadException pass through without conversion or failure
            // logging, though the finally block still logs Exit.
            this.download(sUri);
        } catch (DownloadException e) {
            //例外発生
            final CertDownloadException ee = this.convert(e);
            oLog.log(Level.WARNING
                     , "ダウンロード失敗例外を検出。", e);
            oLog.log(Level.SEVERE
                     , "証明書ダウンロードに失敗。", ee);

            throw ee;
        } finally {
            //Exit
            if (oLog.isLoggable(Level.INFO)) {
                // Runs on both success and failure, so on failure the Exit entry follows the
                // WARNING and SEVERE entries.
                oLog.log(Level.INFO, oBuf.append("Exit").append(sLogMsg).toString());
            }
        }
    }

    /**
     * 複数の証明書群をダウンロードする。
     * @param sIPAddress IPアドレス
     * @param sDN DN(Distinguished Name)
     * @throws CertDownloadException ダウンロード失敗を内包した例外。
     */
    public void getCerts(final String sIPAddress, final String sDN)
    throws CertDownloadException {
        final Logger oLog = this.getLogger();
        //Logging用メッセージ組み立て
        final String sLogMsg = new StringBuilder("(IP:")
                                .append(sIPAddress)
                                .append(", DN:").append(sDN).append(")")
                                .toString();
        final StringBuffer oBuf = new StringBuffer("証明書群ダウンロード:");
        //Call
        if (oLog.isLoggable(Level.INFO)) {
            oLog.log(Level.INFO
                     , new StringBuilder(oBuf.toString()).append("Call").append(sLogMsg).toString());
        }

        try {
           // Same flow as getCert, with the IP address and DN embedded in every log message.
           this.downloads(sIPAddress, sDN);
        } catch (DownloadException e) {
            //例外発生
            final CertDownloadException ee 
                = this.convert(e);
            oLog.log(Level.WARNING
                     , "ダウンロード失敗例外を検出。", e);
            oLog.log(Level.SEVERE
                     , "証明書群ダウンロードに失敗。", ee);
            throw ee;
        } finally {
            //Exit
            if (oLog.isLoggable(Level.INFO)) {
                oLog.log(Level.INFO, oBuf.append("Exit").append(sLogMsg).toString());
            }
        }
    }
    //=====================================================
    //abstract methods
    //=====================================================
    /**
     * {@inheritDoc}
     */
    @Override
    protected CertDownloadException newException(final int nErrCode, final String sMsg,
            final Throwable oCause) {
        // Always attaches both the given code and cause through the three-argument constructor.
        return new CertDownloadException(nErrCode, sMsg, oCause);
    }

}
