/*
 * Loads certificates and CRLs from the folders listed in an XAdESConfiguration, either parsed as
 * X.509 objects or as raw bytes. Each public read method chooses a folder group, a target kind and
 * a mode, and passes them to readCertsAndCrls. That method asks the configuration how many folders
 * there are, lists each folder through a name filter from getFileFilter, and hands the files to
 * readTargetFile. readTargetFile parses or reads each file and appends it to one shared Vector. A
 * file that fails to load is logged and skipped, so a result can be partial.
 */
package jp.co.lorlalin.security.xades.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/***********************************************************************
 * 検証用証明書ファイル読込クラス
 *
 * 当クラスは、XAdES署名／検証処理にて使用される、証明書・失効リストおよび
 * TSA証明書・失効リストをファイルから読み込むために使用します。
 * <p>
 * 使用方法<br>
 * 当クラスをインスタンスを作成後、<br>
 * "read"で始まるメソッドを呼び出して読み込みたい証明書・失効リストを選択してください。
 */
public final class XAdESCertsCrlsFileReader {

    /** ファイル終端 */
    private static final int SET_EOF = -1;
    /** 1度に読込むサイズ */
    private static final int READ_SIZE = 1024;
    /** メッセージ：検証情報格納フォルダの証明書/CRL読込時のファイルClose処理で例外を検出しましたが、無視します。 */
    private static final String EX_MSG_007 = "検証情報格納フォルダの証明書/CRL読込時のファイルClose処理で例外を検出しましたが、無視します。";
    /** メッセージ：検証情報格納フォルダに拡張子とデータとが一致しないデータを検出しましたが、無視します。 */
    private static final String EX_MSG_004 = "検証情報格納フォルダに拡張子とデータとが一致しないデータを検出しましたが、無視します。";
    /** メッセージ：データ種別が不正です。 */
    private static final String EX_MSG_003 = "データ種別が不正です。";
    /** メッセージ：動作設定クラスが不正です。 */
    private static final String EX_MSG_001 = "動作設定クラスが不正です。";
    /** 処理対象フォルダ：証明書格納フォルダ */
    private static final int FOLDER_ES = 1;
    /** 処理対象フォルダ：信頼アンカー格納フォルダ */
    private static final int FOLDER_TRUSTANCHOR = 2;
    /** 処理対象フォルダ：タイムスタンプ局証明書格納フォルダ */
    private static final int FOLDER_TSA = 3;

    /** 読み込みモード：X509Objectとして読み込み */
    private static final int MODE_X509OBJECT = 1;
    /** 読み込みモード：バイナリとして読み込み */
    private static final int MODE_BINARY = 2;
    /** 検証対象：証明書 */
    private static final int TARGET_CERT = 1;
    /** 検証対象：CRL */
    private static final int TARGET_CRL = 2;
    /** 検証対象：証明書及びCRL */
    private static final int TARGET_BOTH = 3;
    /** 動作設定クラス */
    private XAdESConfiguration m_oConfig = null;

    /*******************************************************************
     * コンストラクタ
     *
     * @param oConfig 動作設定クラス
     * @exception XAdESParameterException 不正なパラメータを検出
     * 
     * @see jp.co.lorlalin.security.xades.config.XAdESConfiguration
     */
    public XAdESCertsCrlsFileReader(XAdESConfiguration oConfig) 
                                throws XAdESParameterException {

        // A null configuration is rejected at once, so every later method can use m_oConfig
        // without a null check.
        if (oConfig == null) {

            XAdESParameterException e = 
                new XAdESParameterException(EX_MSG_001);

            // The exception is logged as SEVERE before it is thrown, so the failure is recorded
            // even if the caller ignores it.
            final Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_001, e);
            throw e;

        } else {

            // The reference is kept as given. Folder counts and paths are fetched from it on every
            // read, so each read sees what the configuration reports at that moment.
            m_oConfig = oConfig;
        }


    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 証明書格納フォルダ上に存在する証明書と失効リストをX509Object形式で読み込み、
     * Vectorに対して格納します。
     * @return X509Object形式の証明書、CRLを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readESCertsAndCrlsByX509Object()
        throws XAdESParameterException {
        //証明書格納フォルダをX509Object形式で読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_BOTH, FOLDER_ES);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 証明書格納フォルダ上に存在する証明書をbyte配列として読み込み、
     * Vectorに対して格納します。
     * @return byte配列形式の証明書を格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readESCertsByBinary()
        throws XAdESParameterException {
        //証明書格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_BINARY, TARGET_CERT, FOLDER_ES);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 証明書格納フォルダ上に存在する証明書をX509Object形式で読み込み、
     * Vectorに対して格納します。
     * @return X509Object形式の証明書を格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readESCertsByX509Object()
        throws XAdESParameterException {
        //証明書格納フォルダをX509Object形式で読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_CERT, FOLDER_ES);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 証明書格納フォルダ上に存在する失効リストをbyte配列で読み込み、
     * Vectorに対して格納します。
     * @return byte配列形式のCRLを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readESCrlsByBinary()
        throws XAdESParameterException {
        //証明書格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_BINARY, TARGET_CRL, FOLDER_ES);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 証明書格納フォルダ上に存在する失効リストをX509Object形式で読み込み、
     * Vectorに対して格納します。
     * @return X509Object形式のCRLを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readESCrlsByX509Object()
        throws XAdESParameterException {
        //証明書格納フォルダをX509Object形式で読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_CRL, FOLDER_ES);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 信頼アンカー格納フォルダ上に存在するポリシCA証明書をbyte配列形式で読み込み、
     * Vectorに対して格納します。
     * @return byte配列形式のポリシCA証明書を格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTrustAnchorCertsByBinary()
        throws XAdESParameterException {

        //信頼アンカー格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_BINARY, TARGET_CERT, FOLDER_TRUSTANCHOR);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * 信頼アンカー格納フォルダ上に存在するポリシCA証明書をX509Object形式で読み込み、
     * Vectorに対して格納します。
     * @return X509Object形式のポリシCA証明書を格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTrustAnchorCertsByX509Object()
        throws XAdESParameterException {
        //信頼アンカー格納フォルダをX509Object形式で読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_CERT, FOLDER_TRUSTANCHOR);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * タイムスタンプ認証局証明書格納フォルダ上に存在する証明書と失効リストを
     * X509Object形式で読み込み、Vectorに対して格納します。
     * @return X509Object形式の証明書、CRLを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTSACertsAndCrlsByX509Object()
        throws XAdESParameterException {
        //タイムスタンプ局証明書格納フォルダをX509Object形式で
        //読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_BOTH, FOLDER_TSA);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * タイムスタンプ局証明書格納フォルダ上に存在する証明書を
     * byte配列形式で読み込み、Vectorに対して格納します。
     * @return byte配列形式の証明書を格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTSACertsByBinary()
        throws XAdESParameterException {
        //タイムスタンプ局証明書格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_BINARY, TARGET_CERT, FOLDER_TSA);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * タイムスタンプ局証明書格納フォルダ上に存在する証明書を
     * X509Object形式で読み込み、Vectorに対して格納します。
     * @return X509Object形式の証明書を格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTSACertsByX509Object()
        throws XAdESParameterException {
        //タイムスタンプ局証明書格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_CERT, FOLDER_TSA);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * タイムスタンプ局証明書格納フォルダ上に存在する失効リストを
     * byte配列形式で読み込み、Vectorに対して格納します。
     * @return byte配列形式の失効リストを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTSACrlsByBinary()
        throws XAdESParameterException {
        //タイムスタンプ局証明書格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_BINARY, TARGET_CRL, FOLDER_TSA);
    }

    /*******************************************************************
     * 値を取得(メソッド)<br>
     * タイムスタンプ局証明書格納フォルダ上に存在する失効リストを
     * X509Object形式で読み込み、Vectorに対して格納します。
     * @return X509CRL形式の失効リストを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    public Collection readTSACrlsByX509Object()
        throws XAdESParameterException {
        //タイムスタンプ局証明書格納フォルダを読み込み
        return readCertsAndCrls(
            MODE_X509OBJECT, TARGET_CRL, FOLDER_TSA);
    }


    /*******************************************************************
     * フィルタ値を取得(メソッド)<br>
     * @param nTarget 取得対象ファイルの種類を表す値
     * @return 対象ファイルのフィルタ
     */
    private FilenameFilter getFileFilter(final int nTarget) {

        FilenameFilter oFilter = null;

        // Maps the target kind to the name filter used by listFiles, so only files with matching
        // extensions are ever opened.
        switch (nTarget) {

        case TARGET_CERT:
            oFilter = new CertsFilenameFilter();
            break;

        case TARGET_CRL:
            oFilter = new CrlsFilenameFilter();
            break;

        // Any value other than TARGET_CERT or TARGET_CRL, including TARGET_BOTH, gets the combined
        // filter.
        default:

            oFilter = new CertsCrlsFilenameFilter();
            break;
        }

        return oFilter;
    }

    /*******************************************************************
     * ファイル格納フォルダを取得(メソッド)<br>
     * @param nFolder 処理対象フォルダの種別
     * @param nIndex 処理対象フォルダのインデックス
     * @return 処理対象フォルダ
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    private String getTargetFolder(final int nFolder, final int nIndex)
        throws XAdESParameterException {

        // Returns the configured path at nIndex for the chosen folder group; an unknown group
        // leaves it null.
        String sTargetFoler = null;

        //処理対象フォルダの設定を取得
        if (nFolder == FOLDER_ES) {
            // nIndex runs from 0 to the count from getTargetFolderCount minus one, so both methods
            // must be asked about the same group.
            sTargetFoler = m_oConfig.getESCertStoreFolder(nIndex);
        } else if (nFolder == FOLDER_TRUSTANCHOR) {
            sTargetFoler = m_oConfig.getTrustAnchorFolder(nIndex);
        } else if (nFolder == FOLDER_TSA) {
            sTargetFoler = m_oConfig.getTSACertStoreFolder(nIndex);
        }

        return sTargetFoler;
    }

    /*******************************************************************
     * ファイル格納フォルダ数を取得(メソッド)<br>
     * @param nFolder 処理対象フォルダの種別
     * @return 処理対象フォルダ数
     */
    private int getTargetFolderCount(final int nFolder) {

        // The count bounds the folder loop in readCertsAndCrls. An unknown group gives 0, which
        // makes that method return an empty Vector.
        int nTargetFolerCount = 0;

        //処理対象フォルダの有効な個数を取得
        if (nFolder == FOLDER_ES) {
            nTargetFolerCount = m_oConfig.countESCertStoreFolder();
        } else if (nFolder == FOLDER_TRUSTANCHOR) {
            nTargetFolerCount = m_oConfig.countTrustAnchorFolder();
        } else if (nFolder == FOLDER_TSA) {
            nTargetFolerCount = m_oConfig.countTSACertStoreFolder();
        } else {
            nTargetFolerCount = 0;
        }
        return nTargetFolerCount;
    }

    /*******************************************************************
     * ファイル読込(メソッド)<br>
     * 証明書・失効リストをファイルから読み込みます。
     *
     * @param nMode モード （X509Objectとして読み込み、バイナリとして読み込み）
     * @param nTarget 検証対象（証明書、CRL、証明書及びCRL）
     * @param nFolder 証明書格納フォルダ
     * @return 読み込んだ証明書・失効リストを格納したVector
     * @exception XAdESParameterException パラメータエラーの発生時
     */
    private Collection readCertsAndCrls(final int nMode,
                                        final int nTarget,
                                        final int nFolder)
        throws XAdESParameterException {

        // The Vector is created before CertificateFactory.getInstance, the only call here that
        // throws GeneralSecurityException, so the catch path still returns a Vector (empty).
        Vector vResult = null;

        try {

            //処理対象フォルダの有効な個数を取得
            final int nCount = getTargetFolderCount(nFolder);
            vResult = new Vector();

            //格納フォルダの指定範囲をチェック
            if (nCount == 0) {
                // With no configured folders, an empty Vector is returned before any factory is
                // looked up.
                return vResult;
            }

            //対象ファイルフィルタを取得
            final FilenameFilter oFilter = getFileFilter(nTarget);
            // One factory is shared by all folders and files. If X.509 is unavailable, the catch
            // below logs a warning and the empty Vector is returned.
            final CertificateFactory oFactory =
                CertificateFactory.getInstance("X.509");
            // These filters are separate from oFilter. Under TARGET_BOTH, readTargetFile uses them
            // to decide whether each file is parsed as a certificate or as a CRL.
            final CertsFilenameFilter oCertFilter = 
                                           new CertsFilenameFilter();
            final CrlsFilenameFilter oCrlsFilter = 
                                           new CrlsFilenameFilter();
            File oFolder = null;
            // Results are appended folder by folder in configured order. Within a folder the order
            // is whatever listFiles returns, which is not specified.
            File[] oTargetFiles = null;

            //証明書及び失効リスト格納フォルダ分の処理
            for (int i = 0; i < nCount; i++) {
                //設定パスを元にファイルオブジェクトを生成
                oFolder = new File(getTargetFolder(nFolder, i));

                //フィルタに一致するファイルを取得
                oTargetFiles = oFolder.listFiles(oFilter);

                //処理対象ファイルが存在する場合のみ処理
                if (oTargetFiles != null) {

                    // listFiles returns null when the path is not a readable directory, so such a
                    // folder is skipped rather than failing the whole read. Every folder appends
                    // into the same vResult.
                    readTargetFile(nMode, nTarget,
                                   vResult, oTargetFiles, oFactory,
                                   oCertFilter, oCrlsFilter,
                                   nFolder);
                }

            }

        } catch (GeneralSecurityException e) {
            // データ種別が不正です。
            final Logger oLog = XAdESLogManager.getLogger();
            // Only the factory lookup can reach here, because readTargetFile catches its own
            // per-file errors.
            oLog.log(Level.WARNING, EX_MSG_003, e);
        }

        return vResult;
    }

    /*******************************************************************
     * 証明書・失効リスト読込(メソッド)<br>
     * @param nMode モード （X509Objectとして読み込み、バイナリとして読み込み）
     * @param nTarget 検証対象（証明書、CRL、証明書及びCRL）
     * @param vResult 読み込んだ証明書・失効リストを格納したVector
     * @param oTargetFiles ファイルオブジェクト
     * @param oFactory 証明書生成クラス
     * @param oCertFilter 証明書フィルタ
     * @param oCrlsFilter 失効リストフィルタ
     * @param nFolder 証明書格納フォルダ
     */
    private void readTargetFile(final int nMode, final int nTarget,
                                final Vector vResult, 
                                final File[] oTargetFiles,
                                final CertificateFactory oFactory,
                                final CertsFilenameFilter oCertFilter,
                                final CrlsFilenameFilter oCrlsFilter,
                                final int nFolder) {

        // The stream variable is shared across iterations. The finally block resets it to null, so
        // if opening the next file fails, the previous, already closed stream is not closed again.
        final int nFileCount = oTargetFiles.length;
        FileInputStream fins = null;

        //格納ファイル分の処理
        for (int j = 0; j < nFileCount; j++) {
            //X509Objectとして読み込むモードの場合
            if (nMode == MODE_X509OBJECT) {

                try {

                    // Opening can fail, for example if the file is removed after listing. That
                    // failure is caught below like a parse error.
                    fins = new FileInputStream(oTargetFiles[j]);

                    //証明書が対象で証明書の場合
                    if (isTargetCert(nTarget,
                                     oTargetFiles[j], oCertFilter)) {

                        // Under TARGET_CERT every listed file is parsed as a certificate, because
                        // the folder filter already limited names to certificate extensions. Under
                        // TARGET_BOTH the name decides: "tsa.CRT" passes the certificate check and
                        // is parsed here, never as a CRL.
                        final X509Certificate cert = (X509Certificate)
                            oFactory.generateCertificate(fins);
                        // Certificates and CRLs share one Vector, so callers of the combined reads
                        // must check the type of each element.
                        vResult.add(cert);


                        //失効リストが対象で失効リストの場合
                    } else if (isTargetCrl(nTarget,
                                           oTargetFiles[j],
                                           oCrlsFilter)) {

                        // Reached for every file under TARGET_CRL. Under TARGET_BOTH it is reached
                        // when the certificate check failed and the name ends in the CRL
                        // extension.
                        final X509CRL crl = (X509CRL)
                            oFactory.generateCRL(fins);
                        vResult.add(crl);
                    }

                } catch (Throwable e) {
                    // 検証情報格納フォルダに拡張子とデータとが一致しない
                    // データを検出しましたが、無視します。
                    final Logger oLog = XAdESLogManager.getLogger();
                    // Catching Throwable means any failure, such as content that does not match
                    // its extension, skips only this file. The loop continues and the file is
                    // simply absent from the result.
                    oLog.log(Level.WARNING, EX_MSG_004, e);

                } finally {

                    if (fins != null) {

                        try {
                            // A close failure is logged and ignored, so one bad file cannot stop
                            // the remaining files from being read.
                            fins.close();

                        } catch (Throwable e) {
                            // 検証情報格納フォルダの証明書/CRL読込時の
                            // ファイルClose処理で例外を検出しましたが、
                            // 無視します。
                            final Logger oLog = XAdESLogManager.getLogger();
                            oLog.log(Level.WARNING, EX_MSG_007, e);
                        }

                        fins = null;
                    }
                }


                //バイトデータとして読み込みモードの場合
            } else if (nMode == MODE_BINARY) {

                // Binary mode returns bytes without parsing them, so a file with a matching
                // extension but invalid content is still returned. nTarget matters here only
                // through the folder filter.
                try {

                    final byte[] binary = readFile(oTargetFiles[j]);
                    vResult.add(binary);

                } catch (Throwable e) {
                    // 検証情報格納フォルダに拡張子とデータとが一致しない
                    // データを検出しましたが、無視します。
                    final Logger oLog = XAdESLogManager.getLogger();
                    // A read error drops only this file and logs a warning.
                    oLog.log(Level.WARNING, EX_MSG_004, e);
                }
            }
        }
    }

    /*******************************************************************
     * 対象の失効リストであるか判定(メソッド)<br>
     * @param nTarget 検証対象
     * @param oTargetFile 対象のファイル
     * @param oCrlFilter 失効リストフィルタ
     * @return trueの場合、失効リストファイル
     */
    private boolean isTargetCrl(final int nTarget, 
                                final File oTargetFile,
                                final CrlsFilenameFilter oCrlFilter) {

        // TARGET_CRL needs no name check, because the folder filter already let only CRL names
        // through; TARGET_BOTH tests the name. The folder argument is passed as null, which the
        // filter ignores.
        if (nTarget == TARGET_CRL 
         || (nTarget == TARGET_BOTH && oCrlFilter.accept(
                         null, oTargetFile.getName()))) {

            return true;

        } else {

            return false;
        }
    }

    /*******************************************************************
     * 対象の証明書ファイルであるか判定(メソッド)<br>
     * @param nTarget 検証対象
     * @param oTargetFile 対象のファイル
     * @param oCertFilter 証明書フィルタ
     * @return trueの場合、証明書ファイル
     */
    private boolean isTargetCert(final int nTarget, 
                                 final File oTargetFile,
                                 final CertsFilenameFilter oCertFilter) {

        // TARGET_CERT needs no name check for the same reason. readTargetFile calls this before
        // isTargetCrl, so the certificate branch is tried first.
        if (nTarget == TARGET_CERT 
         || (nTarget == TARGET_BOTH && oCertFilter.accept(
                         null, oTargetFile.getName()))) {

            return true;

        } else {

            return false;
        }

    }

    /*******************************************************************
     * バイトデータとして読み込むメソッド(メソッド)<br>
     * 引数で指定されたファイルをバイトデータとして読み込みます。
     * @param  oTargetFile 読み込み対象
     * @return バイトデータとして読み込んだデータ
     * @exception IOException ファイル入出力時の例外
     */
    private byte[] readFile(File oTargetFile)
        throws IOException {

        // Reads the whole file into memory, with no size limit, and returns its bytes.
        FileInputStream oFileIn = null;
        ByteArrayOutputStream oByteOut = null;
        byte[] binary = null;

        try {

            final byte[] bBuf = new byte[READ_SIZE];
            oFileIn = new FileInputStream(oTargetFile);
            oByteOut = new ByteArrayOutputStream();
            int nRead;

            // Reads 1024-byte chunks until read returns -1; a 2500-byte file gives chunks of 1024,
            // 1024 and 452 bytes. Only nRead bytes are written, because the last chunk leaves
            // stale bytes in the rest of bBuf.
            while ((nRead = oFileIn.read(bBuf)) != SET_EOF) {

                oByteOut.write(bBuf, 0, nRead);
            }

            binary = oByteOut.toByteArray();

        } finally {

            // Both streams are closed in finally, even when reading fails. An IOException thrown
            // by close propagates to readTargetFile, which then drops the file.
            if (oFileIn != null) {

                oFileIn.close();
            }

            if (oByteOut != null) {

                oByteOut.close();
            }
        }

        return binary;
    }

    /***************************************************************
     * toStringメソッド
     *
     * 当オブジェクトの内容を文字列に変換します。
     *
     * @return 文字列
     */
    @Override
    public String toString() {

        // Shows only the configuration, through its own toString, since the reader holds no other
        // state.
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[XAdESCertsCrlsFileReader:");

        buffer.append(" m_oConfig: ");

        buffer.append(m_oConfig);
        buffer.append("]");

        return buffer.toString();
    }


}
