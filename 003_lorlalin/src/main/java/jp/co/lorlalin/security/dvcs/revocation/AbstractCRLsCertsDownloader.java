/*
 * Downloads CRL or certificate data, from one URI or from one LDAP URI per configured attribute,
 * and saves selected byte arrays as files in the store directory. download or downloads checks its
 * input, sets the error mode and calls downloadsEx. downloadsEx checks that a store directory is
 * set, builds one DownloaderThread per decoded URI in createThreadList, calls the inherited
 * downloadAllData, and then calls saveDownloadedData. saveDownloadedData filters each thread's
 * data with the SaveDataSelector and names each file with the FileNameDecider. checkDownloadedData
 * reads the shared m_nErrMode, so a single URI must succeed while per-attribute LDAP downloads
 * need only one success. The setter overrides turn superclass failures into the subclass exception
 * type E that newException builds.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.util.AdESUtil;

/**
 * <code>AbstractCRLsCertsDownloader</code> はダウンロードに関する基本処理,基本定数を定義するAbstrctクラスです。
 * <p/>
 * 本クラスより派生した下位クラスは,newExceptionメソッドを通じて、下位クラスの例外クラスを生成することが出来ます。
 *
 */
abstract class AbstractCRLsCertsDownloader<E extends DownloadException> extends AbstractDownloader {
    
    /**
     * Error mode set by download: any failed thread makes checkDownloadedData throw, and the check
     * stops at the first failure.
     */
    private static final int    ERRMODE_ALL  = 1;//一塊モード
    /**
     * Error mode set by downloads: checkDownloadedData throws only when every thread failed, and
     * logs each failure along the way.
     */
    private static final int    ERRMODE_EACH = 2;//一件モード
    /**
     * Stays -1 until download or downloads runs; while it is -1, neither branch of
     * checkDownloadedData matches, so no check is made and nothing is thrown.
     */
    private int                 m_nErrMode   = -1;
    /**
     * Used to build the per-attribute URIs in downloads and to accept the attribute after the last
     * '?' in download, where it is matched ignoring case; both loops read its length, so it must
     * be set.
     */
    private String[]            m_sAttributeNames;//ダウンロード対象の属性名称
    /**
     * Called once for each non-empty selected byte array in saveDownloadedData to produce its file
     * name from the data itself.
     */
    private FileNameDecider     m_oFileNameDecider;//保存するファイル名生成手順
    /**
     * Raw type; its select result is used as an ArrayList of byte arrays, and that list's size is
     * read directly.
     */
    private SaveDataSelector    m_oSaveDataSelector;//保存するデータの選択手順

    /**
     * 属性名称配列,ファイル名生成とダウンロードデータの選択を実行するクラスを設定するコンストラクタです。
     *
     * @param sAttributeNames LDAPダウンロード対象の属性名称配列
     * @param oFileNameDecider ファイル名生成クラス
     * @param oSaveDataSelector ダウンロードデータから保存するデータを選択するクラス
     */
    protected AbstractCRLsCertsDownloader(String[] sAttributeNames,
                                          FileNameDecider oFileNameDecider, SaveDataSelector oSaveDataSelector) {
        // Constructor

        m_sAttributeNames = sAttributeNames;
        // References are stored as given with no null check, so a missing decider or selector only
        // shows up when saving.
        m_oFileNameDecider = oFileNameDecider;
        m_oSaveDataSelector = oSaveDataSelector;

    }

    /**
     * ユーザーが設定したSSL/TLS通信サーバー認証用KeyStoreファイルパスをクラス内に登録するメソッドです。
     *
     * @param sKeyStoreFileName ユーザーが設定するKeyStoreファイルパス
     * @throws E 設定に失敗した場合に発生します。原因例外として下位の例外を保持します。
     */
    @Override
    public void setKeyStore(String sKeyStoreFileName) throws E {
        // KeyStoreファイルパスの設定

        try{
            // A superclass failure is turned into E by convert, which keeps its code, its message
            // and the original as cause; the original is logged as a warning and the converted one
            // as severe, then the converted one is thrown.
            super.setKeyStore(sKeyStoreFileName);
        }catch(DownloadException ex){
            Logger oLog = getLogger();
            E ex2 = convert(ex);
            oLog.log(Level.WARNING, "SSL/TLS \u901a\u4fe1\u30b5\u30fc\u30d0\u8a8d\u8a3c\u7528KeyStore\u30d5\u30a1\u30a4\u30eb\u30d1\u30b9\u306e\u8a2d\u5b9a\u3067\u4f8b\u5916\u3092\u691c\u51fa\u3002", ex);
            oLog.log(Level.SEVERE, "SSL/TLS \u901a\u4fe1\u30b5\u30fc\u30d0\u8a8d\u8a3c\u7528KeyStore\u30d5\u30a1\u30a4\u30eb\u30d1\u30b9\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3002", ex2);
            // The cast adds no runtime check because E is erased; the actual class comes from the
            // subclass's newException.
            throw (E) ex2;
        }
    }

    /**
     * ユーザーが設定した SSL/TLS通信サーバー認証用KeyStoreパスワードをクラス内に登録するメソッドです。
     *
     * @param sKeyStorePassword ユーザーが設定するKeyStoreファイルパスワード
     * @throws E 設定に失敗した場合に発生します。原因例外として下位の例外を保持します。
     */
    @Override
    public void setKeyStorePassword(String sKeyStorePassword) throws E {
        // KeyStoreパスワードの設定

        try{
            // Same convert, log twice and rethrow steps as setKeyStore.
            super.setKeyStorePassword(sKeyStorePassword);
        }catch(DownloadException ex){
            Logger oLog = getLogger();
            E ex2 = convert(ex);
            oLog.log(Level.WARNING, "SSL/TLS \u901a\u4fe1\u30b5\u30fc\u30d0\u8a8d\u8a3c\u7528KeyStore\u30d1\u30b9\u30ef\u30fc\u30c9\u306e\u8a2d\u5b9a\u3067\u4f8b\u5916\u3092\u691c\u51fa\u3002", ex);
            oLog.log(Level.SEVERE, "SSL/TLS \u901a\u4fe1\u30b5\u30fc\u30d0\u8a8d\u8a3c\u7528KeyStore\u30d1\u30b9\u30ef\u30fc\u30c9\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3002", ex2);
            throw (E) ex2;
        }
    }

    /**
     * ユーザーが設定したプロキシーホスト名をクラス内に登録するメソッドです。
     *
     * @param sHostName ユーザーが設定するプロキシーホスト名
     * @throws E 設定に失敗した場合に発生します。原因例外として下位の例外を保持します。
     */
    @Override
    public void setProxyHost(String sHostName) throws E {
        // プロキシーホスト名の設定

        try{
            // Same convert, log twice and rethrow steps as setKeyStore.
            super.setProxyHost(sHostName);
        }catch(DownloadException ex){
            Logger oLog = getLogger();
            E ex2 = convert(ex);
            oLog.log(Level.WARNING, "\u30d7\u30ed\u30ad\u30b7\u30db\u30b9\u30c8\u306e\u8a2d\u5b9a\u3067\u4f8b\u5916\u3092\u691c\u51fa\u3002", ex);
            oLog.log(Level.SEVERE, "\u30d7\u30ed\u30ad\u30b7\u30db\u30b9\u30c8\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3002", ex2);
            throw (E) ex2;
        }
    }

    /**
     * ユーザーが設定したプロキシーポート番号をクラス内に登録するメソッドです。
     *
     * @param nHostPort ユーザーが設定するプロキシーポート番号
     * @throws E 設定に失敗した場合に発生します。原因例外として下位の例外を保持します。
     */
    @Override
    public void setProxyPort(int nHostPort) throws E {
        // プロキシーポート番号の設定

        try{
            // Same convert, log twice and rethrow steps as setKeyStore.
            super.setProxyPort(nHostPort);
        }catch(DownloadException ex){
            Logger oLog = getLogger();
            E ex2 = convert(ex);
            oLog.log(Level.WARNING, "\u30d7\u30ed\u30ad\u30b7\u30dd\u30fc\u30c8\u306e\u8a2d\u5b9a\u3067\u4f8b\u5916\u3092\u691c\u51fa\u3002", ex);
            oLog.log(Level.SEVERE, "\u30d7\u30ed\u30ad\u30b7\u30dd\u30fc\u30c8\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3002", ex2);
            throw (E) ex2;
        }
    }

    /**
     * ユーザーが設定した<code>CRL</code> / <code>Certificate</code>ダウンロード保存先のディレクトリをクラス内に登録するメソッドです。
     *
     * @param sStoreDirectory ユーザーが設定する<code>CRL</code> / <code>Certificate</code>ダウンロード保存先のディレクトリ
     * @throws E 設定に失敗した場合に発生します。原因例外として下位の例外を保持します。
     */
    @Override
    public void setStoreDirectory(String sStoreDirectory) throws E {
        // ダウンロードデータ保存先ディレクトリの設定

        try{
            // Same convert, log twice and rethrow steps as setKeyStore.
            super.setStoreDirectory(sStoreDirectory);
        }catch(DownloadException ex){
            Logger oLog = getLogger();
            E ex2 = convert(ex);
            oLog.log(Level.WARNING, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u4fdd\u5b58\u5148\u306e\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u306e\u8a2d\u5b9a\u3067\u4f8b\u5916\u3092\u691c\u51fa\u3002", ex);
            oLog.log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u4fdd\u5b58\u5148\u306e\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3002", ex2);
            throw (E) ex2;
        }
    }

    /**
     * ユーザーが設定した通信タイムアウトミリ秒をクラス内に登録するメソッドです。
     *
     * @param nTimeOut ユーザーが設定する通信タイムアウトミリ秒
     * @throws E 設定に失敗した場合に発生します。原因例外として下位の例外を保持します。
     */
    @Override
    public void setTimeOut(int nTimeOut) throws E {
        // 通信タイムアウトミリ秒の設定

        try{
            // Same convert, log twice and rethrow steps as setKeyStore.
            super.setTimeOut(nTimeOut);
        }catch(DownloadException ex){
            Logger oLog = getLogger();
            E ex2 = convert(ex);
            oLog.log(Level.WARNING, "\u901a\u4fe1\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u30df\u30ea\u79d2\u306e\u8a2d\u5b9a\u3067\u4f8b\u5916\u3092\u691c\u51fa\u3002", ex);
            oLog.log(Level.SEVERE, "\u901a\u4fe1\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u30df\u30ea\u79d2\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3002", ex2);
            throw (E) ex2;
        }
    }

    /**
     * Judges the downloaded threads by m_nErrMode; a thread fails when isFailureToDownload says
     * so, and a list of size zero returns at once without any check.
     */
    @Override
    protected void checkDownloadedData(ArrayList<AbstractDownloaderThread> oThreadList) throws DownloadException{
        
        int nSize = DownloadUtil.getCollectionSize(oThreadList);
        if(nSize <= 0){
            return;
        }

        // Fail-fast mode: the first failed thread throws, and threads after it are not examined or
        // logged.
        if (m_nErrMode == ERRMODE_ALL){// 一塊モードの時

            int i=0;
            for(i=0; i<nSize; i++){
                IDownloaderThread oThread = oThreadList.get(i);
                if(isFailureToDownload(oThread)){// １件失敗したら
                    // The thread's downloaded info is cast to String and used as the failed URI in
                    // the message and the log.
                    String sFailURI = (String)oThread.getDownloadedInfo();
                    DownloadException ee = new DownloadException(DownloadConst.DATA_DOWNLOAD_FAIL,
                        "checkDownloadedData()\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5931\u6557\uff1a" + sFailURI);
                    // The thread's exception becomes the cause only when one was recorded;
                    // initCause may be called once per exception, so it is set right after
                    // construction.
                    if(oThread.getDownloadException() != null){
                        ee.initCause(oThread.getDownloadException());
                    }
                    this.getLogger().log(java.util.logging.Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5931\u6557(" + sFailURI + ")", ee);
                    throw ee;
                }
            }
            return;

        } else if (m_nErrMode == ERRMODE_EACH){// 一件モードの時

            // fExistCRL turns true on any successful thread, while failures are collected as
            // "[uri:exception]" entries joined by ", ". Example: threads u1 (failed, no
            // exception), u2 (failed with B) and u3 (ok) give no throw and two warnings; without
            // u3 the message ends in "[u1:(No Exception)], [u2:B]" and B is the cause.
            boolean fExistCRL = false;
            Throwable oFirstFailedCause = null;
            StringBuffer sFailInfos = new StringBuffer();
            IDownloaderThread oThread = null;
            for(int i=0; i<nSize; i++){
                oThread = oThreadList.get(i);
                if(!isFailureToDownload(oThread)){// １件でも検証用データが得られたら
                    fExistCRL = true;
                }else{
                    // 失敗情報の構築
                    if(sFailInfos.length() > 0){
                        sFailInfos.append(", ");
                    }
                    String sURI = (String)oThread.getDownloadedInfo();
                    Throwable oEx = oThread.getDownloadException();
                    sFailInfos.append("[");
                    sFailInfos.append(sURI);
                    sFailInfos.append(":");
                    if(oEx!=null){
                        sFailInfos.append(oEx);
                        // 最初に失敗したスレッドの例外は原因例外として設定しておく
                        if(oFirstFailedCause==null){
                            oFirstFailedCause = oEx;
                        }
                        sFailInfos.append("]");
                    }else{
                        sFailInfos.append("(No Exception)]");
                    }
                    // 各スレッドの失敗したURIと例外スタックを、情報ログ出力
                    this.getLogger().log(java.util.logging.Level.WARNING, "\u3053\u306eURI\u306e\u30c7\u30fc\u30bf\u306f\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3055\u308c\u307e\u305b\u3093\u3067\u3057\u305f(" + sURI + ")", oEx);
                }
            }

            // Throws only when no thread succeeded; partial success is accepted after the
            // warnings.
            if(!fExistCRL){
                DownloadException ee = new DownloadException(DownloadConst.DATA_DOWNLOAD_FAIL,
                    "checkDownloadedData()\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5931\u6557\uff1a" + sFailInfos.toString());
                if(oFirstFailedCause!=null){// 原因例外の設定
                    ee.initCause(oFirstFailedCause);
                }
                this.getLogger().log(java.util.logging.Level.SEVERE,
                    "1\u3064\u4ee5\u4e0a\u306e\u30c7\u30fc\u30bf\u306e\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5931\u6557(" + sFailInfos + ")", ee);
                throw ee;
            }
            // Any other mode value falls through here without checks.
            return;
        }
    }

    /**
     * 指定されたURIのデータをダウンロードし、保存先ディレクトリに保存するメソッドです。
     * LDAP URIの場合は、末尾の"?"の後に対応する属性名が必要です。
     *
     * @param sUri ダウンロード元URI
     * @throws DownloadException URIが不正な場合、またはダウンロード・保存に失敗した場合に発生します。
     */
    protected void download(String sUri) throws DownloadException {
        // ------------------
        // ダウンロード元のURIのチェック
        if (sUri == null || sUri.length() <= 0) {
            // A null or empty URI is rejected before any mode is set or any thread is built.
            DownloadException ee = new DownloadException(DownloadConst.DOWNLOAD_URI_PARAM_ERR,
                "download()\uff1aURI\u304c\u4e0d\u6b63\u3067\u3059\u3002");
            this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5143\u306eURI\u304c\u4e0d\u6b63", ee);
            throw ee;
        }
        // ------------------
        // Ldap URIには属性名が必要なのでチェックする。
        if (sUri.toLowerCase().startsWith("ldap://") == true) {
            boolean fNoAttr = true;
            //属性が含まれているかを調査する
            int nLastIndexOfQ = sUri.lastIndexOf("?");
            // A value above zero rules out a missing '?' (-1) and a leading '?', and the length
            // test rules out a trailing '?'.
            if(nLastIndexOfQ > 0 && sUri.length() > (nLastIndexOfQ + 1)){
                String sAttribute = sUri.substring(nLastIndexOfQ + 1);
                if(isSupportedAttributeNames(sAttribute)){
                    fNoAttr = false;
                }
            }
            
            //属性が含まれていなければ、例外がスロー
            if(fNoAttr){
                DownloadException ee = new DownloadException(DownloadConst.DOWNLOAD_URI_PARAM_ERR,
                    "download()\uff1aLdap URI\u306b\u53d6\u5f97\u5bfe\u8c61\u3092\u793a\u3059\u5c5e\u6027\u540d\u304c\u3042\u308a\u307e\u305b\u3093\u3002");
                this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5143\u306eLDAP URI\u306b\u5c5e\u6027\u304c\u7121\u3044", ee);
                throw ee;
            }
        }
        // ------------------
        // エラーモードの設定
        // ------------------
        m_nErrMode = ERRMODE_ALL;// ダウンロードエラーモードを一塊モードに設定
        // The mode is set before downloading so that checkDownloadedData treats this one URI as
        // required; a one-element list reuses the multi-URI path.
        ArrayList<String> vURI = new ArrayList<String>(1);
        vURI.add(sUri);
        // ------------------
        // ダウンロード処理
        // ------------------
        downloadsEx(vURI);
     }


    /**
     * ダウンロードサーバIPAddressとダウンロードデータのDN文字列を引数に、各属性名のLDAP URIからダウンロードを実行するメソッドです。
     *
     * @param sIPAddress ホスト名またはIPAddress文字列
     * @param sDN ダウンロードデータのDN文字列
     * @throws DownloadException IPAddressまたはDN文字列が不正な場合、またはダウンロード・保存に失敗した場合に発生します。
     */
    protected void downloads(String sIPAddress, String sDN) throws DownloadException {
        // sIPAddress : ダウンロードするサーバの IPAddress
        // sDN        : LDAPのベースDN
        // ------------------
        // ダウンロード先のIPAddressが正しいかチェックする。
        // ------------------
        if (!DownloadUtil.isHost(sIPAddress) && !DownloadUtil.isIPAddressV4(sIPAddress)) {
            // sIPAddress must pass DownloadUtil's host-name test or its IPv4 test; either form is
            // enough.
            DownloadException ee = new DownloadException(DownloadConst.IPADDRESS_PARAM_ERR,
                "downloads()\uff1aIPAddress\u304c\u4e0d\u6b63\u3067\u3059\u3002");
            this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5143\u306eIPAddress\u304c\u4e0d\u6b63", ee);
            throw ee;
        }
        // ------------------
        // ダウンロードの元DN文字列が正しいかチェックする。
        // ------------------
        if (sDN == null || sDN.length() <= 0) {
            // A null or empty DN is rejected; no other DN syntax is checked here.
            DownloadException ee = new DownloadException(DownloadConst.DN_PARAM_ERR,
                "downloads()\uff1aDN\u6587\u5b57\u5217\u304c\u4e0d\u6b63\u3067\u3059\u3002");
            this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u5143\u306eDN\u6587\u5b57\u5217\u304c\u4e0d\u6b63", ee);
            throw ee;
        }
        // ------------------
        // LDAP URI 各属性に対するURIの生成 [ldap://IP(host)/DN文字列?各属性名] の作成
        // ------------------
        StringBuffer sBuf = new StringBuffer("ldap://");
        // Host and DN are appended as given, without escaping, and createThreadList later
        // URL-decodes each built URI.
        sBuf.append(sIPAddress);
        sBuf.append("/");
        sBuf.append(sDN);
        // ------------------
        // エラーモードの設定
        // ------------------
        ArrayList<String> vURI = null;
        StringBuffer oURIWithoutAttrName = sBuf;
        // This mode lets the batch succeed when at least one attribute yields data.
        m_nErrMode = ERRMODE_EACH;// ダウンロードエラーモードを一件モードに設定
        // ------------------
        // 各属性に対するダウンロードURIの生成
        // ------------------
        // sBuf は最後が "?" になっていること [ldap://IP(host)/DN文字列?] 
        oURIWithoutAttrName.append("?");
        // Ldap URIのフォーマット生成
        vURI = this.generateURIForLDAPDownload(oURIWithoutAttrName);
        // ------------------
        // ダウンロード処理
        // ------------------
        downloadsEx(vURI);
     }

    /**
     * Subclasses build their own exception type from the code, the message and the cause; every
     * setter override depends on it through convert.
     */
    protected abstract E newException(int nErrCode, String sMessage, Throwable oCause);


    protected E convert(DownloadException e) {

        // Copies e's error code and original message and keeps e as the cause, so the subclass
        // exception still carries the first failure.
        return this.newException(e.getErrCode(), e.getOriginalMessage(), e);
    }


    
    
//------------  Private Methods  ------------//

    /**
     * URI配列からDownloadを行うAbstractDownloaderThreadのArrayListを生成する。
     * 本メソッドはThreadListの生成とThreadへの必要情報の設定までが行われる。
     *
     * @param uriList ダウンロードURIリスト
     * @return AbstractDownloaderThreadのArrayList
     * @throws DownloadException URIのデコードまたはThreadへの設定に失敗した場合に発生します。
     */
    private ArrayList<AbstractDownloaderThread> createThreadList(ArrayList<String> uriList) throws DownloadException {

        // Each URI is URL-decoded as UTF-8, so "%3F" becomes '?' and '+' becomes a space before
        // the thread gets it. Each thread then receives this downloader's proxy, trust store,
        // timeout and proxy authentication settings.
        try{
            ArrayList<AbstractDownloaderThread> threadList = new ArrayList<AbstractDownloaderThread>(uriList.size());

            for(int i = 0; i < uriList.size(); i++){

                String sURI = uriList.get(i);
                String sDecodedURI = URLDecoder.decode(sURI, "UTF-8");

                AbstractDownloaderThread cdt = new DownloaderThread(sDecodedURI);
                cdt.setProxyHost(this.getProxyHost());
                cdt.setProxyPort(this.getProxyPort());
                cdt.setTrustStoreFile(this.getTrustStoreFile());
                cdt.setTrustStorePassword(this.getTrustStorePassword());
                cdt.setTimeout(this.getTimeOut());
                cdt.setProxyAuth(this.getProxyUser(), this.getProxyPassword(),this.getProxyUserDomain());
                threadList.add(cdt);
            }

            return threadList;

        } catch (DownloadException e) {
            //本例外をcatchしたら、そのまま投げる。
            throw e;

        } catch (Exception e) {

            // A DownloadException from the thread setters is rethrown unchanged by the earlier
            // catch; any other exception, such as an invalid escape that URLDecoder rejects, is
            // wrapped here with the original as cause.
            DownloadException ee = new DownloadException(DownloadConst.INVALID_URL,
                "createThreadList()\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9URI\u30c7\u30b3\u30fc\u30c9\u3067\u4f8b\u5916\u691c\u51fa\u3002", e);
            this.getLogger().log(Level.WARNING, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9URI\u30c7\u30b3\u30fc\u30c9\u3067\u4f8b\u5916\u3092\u691c\u51fa", e);
            this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9URI\u30c7\u30b3\u30fc\u30c9\u306b\u5931\u6557", ee);
            throw ee;
        }
    }


    /**
     * ダウンロードURI配列からデータを取得し、保存先ディレクトリにファイルとして保存します。
     *
     * @param vURLs ダウンロードURI配列
     * @throws DownloadException 保存先が未設定の場合、またはダウンロード・保存に失敗した場合に発生します。
     */
    private void downloadsEx(ArrayList<String> vURLs) throws DownloadException{

        // ------------------
        // 保存先ディレクトリのチェック
        // ------------------
        if (this.getStoreDirectory() == null) {
            // The store directory must be set before any thread is created, so a missing directory
            // fails before any download starts.
            DownloadException ee = new DownloadException(DownloadConst.MISC_ERR,
                "downloadsEx()\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u4fdd\u5b58\u5148\u306e\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u304c\u672a\u8a2d\u5b9a\u3067\u3059\u3002");
            this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u4fdd\u5b58\u5148\u306e\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u304c\u672a\u8a2d\u5b9a", ee);
            throw ee;
        }
        // The order matters: threads are built, all data is fetched into memory, then it is saved,
        // and saving runs only if downloadAllData returns normally.
        ArrayList<AbstractDownloaderThread> threadList = createThreadList(vURLs);
        // ------------------
        // 各URIのデータをメモリに取得
        // ------------------
        downloadAllData(threadList);
        // ------------------
        // ダウンロードデータを保存する。
        // ------------------
        saveDownloadedData(threadList);
    }


    /**
     * 元データのLdap URIに属性名を連結したURIを、属性名の数だけ生成してArrayListを作成する。
     * <p/>
     * 引数は [ldap://IP(host)/DN文字列?] を想定しています。
     *
     * @param oURIWithoutAttrName URI文字列
     * @return 属性名付加のURI文字列
     */
    private ArrayList<String> generateURIForLDAPDownload(StringBuffer oURIWithoutAttrName) {

        // Builds one URI per attribute, in attribute order, each the prefix plus the name; an
        // empty attribute array gives an empty list, so no thread is created and nothing is saved.
        int nSize = this.m_sAttributeNames.length;
        ArrayList<String> vURIs = new ArrayList<String>(nSize);
        for (int i=0; i<nSize; i++) {
            StringBuilder oURI = new StringBuilder();
            oURI.append(oURIWithoutAttrName.toString());
            oURI.append(this.m_sAttributeNames[i]);
            String sURI = oURI.toString();
            vURIs.add(sURI);
        }

        return vURIs;
    }



    private boolean isFailureToDownload(IDownloaderThread oThread){

        // A thread fails when its data list has size zero or holds any null or empty element; one
        // bad element fails the whole thread even if other elements hold data.
        ArrayList<byte[]> vList = oThread.getDownloadedData();
        int nSize = AdESUtil.getCollectionSize(vList);
        if (nSize == 0) return true;

        for (int i=0; i<nSize; i++){
            if (vList.get(i) == null || vList.get(i).length <= 0){
                return true;
            }
        }

        return false;
    }

    /**
     * 与えられた属性名称がダウンロード対象の属性名称に含まれるかを判断する。
     *
     * @param sAttributeName 調査する属性名称
     * @return 調査する属性名称が対象の属性に対応する場合 <code>true</code>、そうでない場合 <code>false</code>を返す。
     */
    private boolean isSupportedAttributeNames(String sAttributeName) {
        
        //属性が含まれているかを調査する
        int nSize = this.m_sAttributeNames.length;
        // The whole string must match ignoring case, so "a1;x" does not match an attribute "a1".
        for (int i=0; i<nSize; i++) {
            
            if(this.m_sAttributeNames[i].equalsIgnoreCase(sAttributeName)){
                return true;
            }
        }
        return false;
    }

    /**
     * 各スレッドのダウンロードデータから保存対象を選択し、ファイルに保存する。
     *
     * @param threadList ダウンロードを行ったスレッドのリスト
     * @throws DownloadException 保存に失敗した場合に発生します。
     */
    private void saveDownloadedData(ArrayList<AbstractDownloaderThread> threadList) throws DownloadException {

        // oEx keeps only the first DownloadException raised while saving, so the remaining threads
        // are still saved; it is thrown after the loop.
        DownloadException oEx = null;
        AbstractDownloaderThread thread = null;
        for (int i=0; i<threadList.size(); i++) {
            try{
                // Every thread's list goes to the selector, including threads that ERRMODE_EACH
                // tolerated as failed, so the selector receives each list exactly as the thread
                // returned it.
                thread = threadList.get(i);
                //ダウンロードデータの保存処理

            ArrayList<byte[]> vDLData = thread.getDownloadedData();

            // ダウンロードデータから保存対象データを選択
            vDLData = m_oSaveDataSelector.select(vDLData);

            // 選択されたダウンロードデータを保存
            int nDLDataSize = vDLData.size();
            // Null or empty entries in the selected list are skipped; each remaining array is
            // named by the decider from its own bytes and written under the store directory.
            for(int j=0; j<nDLDataSize; j++){

                byte[] bDLData = vDLData.get(j);
                if (bDLData == null || bDLData.length <= 0) {
                        continue;// 次のダウンロードデータへ
                }
                // ダウンロードデータからファイル名生成
                String sFileName = this.m_oFileNameDecider.decide(bDLData);

                // データとファイル名をもとにファイル出力
                DownloadUtil.saveToFile(bDLData, sFileName, this.getStoreDirectory());
            }
            }catch(DownloadException e){
                // A DownloadException from this iteration is remembered instead of thrown, so
                // later threads still get saved; later ones are dropped.
                if(oEx == null){
                    //先頭の例外のみ保存し、次のスレッドの保存を続ける。
                    oEx = e;
                }
            }catch(FileNameDeciderException e){
                // Naming failures end the loop at once, unlike a DownloadException, so later
                // threads are not saved and any remembered oEx is dropped in favour of this one.
                DownloadException ee = new DownloadException(DownloadConst.INVALID_DATA,
                    "saveCRL()\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30d5\u30a1\u30a4\u30eb\u540d\u751f\u6210\u51e6\u7406\u3067\u4f8b\u5916\u691c\u51fa\u3002", e);
                this.getLogger().log(Level.WARNING, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30d5\u30a1\u30a4\u30eb\u540d\u751f\u6210\u51e6\u7406\u3067\u4f8b\u5916\u691c\u51fa\u3002", e);
                this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30d5\u30a1\u30a4\u30eb\u540d\u751f\u6210\u51e6\u7406\u306b\u5931\u6557\u3002", ee);
                throw ee;

            }catch(SaveDataSelectorException e){
                // Selection failures also end the loop at once; they carry the same code as naming
                // failures, but their own message and cause.
                DownloadException ee = new DownloadException(DownloadConst.INVALID_DATA,
                    "saveCRL()\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u5bfe\u8c61\u9078\u629e\u51e6\u7406\u3067\u4f8b\u5916\u691c\u51fa\u3002", e);
                this.getLogger().log(Level.WARNING, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u5bfe\u8c61\u9078\u629e\u51e6\u7406\u3067\u4f8b\u5916\u691c\u51fa\u3002", e);
                this.getLogger().log(Level.SEVERE, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u5bfe\u8c61\u9078\u629e\u51e6\u7406\u306b\u5931\u6557\u3002", ee);
                throw ee;
            }
        }// end for

        // 先頭の例外をthrow
        if(oEx != null){
            // Reached only when no naming or selection failure ended the loop early.
            throw oEx;
        }
    }
}
