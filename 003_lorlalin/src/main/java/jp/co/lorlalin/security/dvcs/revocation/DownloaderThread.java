/*
 * Download thread for exactly one URL string, overriding the base class's URL check and list
 * conversion for a String input. checkParamDownloadedInfo accepts only a URL with a single "://"
 * whose scheme is http, https or ldap, and decodeToURLArrayList wraps the URL in a one-element
 * list.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.util.ArrayList;

/**
 * <p>クラス名:DownloaderThread</p>
 * <p>処理概要:単一のURLからダウンロードするDownloaderスレッドクラス</p>
 */
final class DownloaderThread extends AbstractDownloaderThread<String> {

    /**
     * URL区切り文字列
     */
    private static final String DELIM_PROTOCOL = "://";

    /**
     * URL区切り文字列の文字長
     */
    private static final int SIZE_DELIM_PROTOCOL = DELIM_PROTOCOL.length();

    /**
     * <p>説明 : Downloaderスレッドコンストラクタ</p>
     * @param sURL URL
     * @throws DownloadException
     */
    public DownloaderThread(String sURL) throws DownloadException {
        super(sURL);
    }

    /**
     * <p>説明 : ダウンロードするURLにエラーが無いかチェックする</p>
     * @param oInfo ダウンロード用URL(ベースクラス参照)
     * @return true：エラー無し、false：エラーあり
     * @throws DownloadException
     */
    @Override
    boolean checkParamDownloadedInfo(String oInfo) throws DownloadException {
        boolean bRet = true;

        if (!(oInfo != null && oInfo.length() > 0)) {
            // NULL or 空
            bRet = false;
        } else {
            int nIndex = oInfo.indexOf(DELIM_PROTOCOL);
            if (nIndex < 0) {
                // doesn't have delimiter
                bRet = false;
            } else {
                int nEndOfDelim = nIndex + SIZE_DELIM_PROTOCOL;

                if (oInfo.indexOf("://", (nEndOfDelim)) > 0) {
                    // have delimiter of two or more.
                    bRet = false;
                } else {
                    String sProtocol = oInfo.substring(0, nEndOfDelim).toLowerCase();

                    // support protocols of HTTP, HTTPS and LDAP
                    if (!sProtocol.equals(IDownloaderThread.PROTOCOL_HTTP) &&
                        !sProtocol.equals(IDownloaderThread.PROTOCOL_HTTPS) &&
                        !sProtocol.equals(IDownloaderThread.PROTOCOL_LDAP)) {
                        bRet = false;
                    }
                }
            }
        }
        // Every invalid case reports false rather than throwing.
        return bRet;
    }

    /**
     * <p>説明 : ダウンロードURLリスト（数が１の配列）を変換・取得する。</p>
     * @param sUrl 単一のダウンロード用URL(ベースクラス参照)
     * @return 単一のURLリストを設定した変換後オブジェクト
     * @throws DownloadException
     */
    @Override
    ArrayList<String> decodeToURLArrayList(String sUrl) throws DownloadException {
        // No check is made here; the URL, even null, is stored as given in a list of capacity one.
        ArrayList<String> vList = new ArrayList<String>(1);
        vList.add(sUrl);

        return vList;
    }
}
