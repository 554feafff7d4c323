/*
 * Static helpers shared by the downloader classes: they validate the storage directory, host names
 * and IPv4 literals, compare, copy and join byte arrays, build absolute file paths and store
 * downloaded certificate or CRL bytes. Saving runs through saveToFile, which builds the target
 * path, then compareDownloadData, which reads any existing file through readFile, and then
 * writeFile, which runs only when the bytes differ. readFile and writeFile both pick the
 * certificate or CRL file accessor from the lower-cased file extension. Failures are logged
 * through DVCSLogManager and thrown as DownloadException; the class keeps no state.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.logging.Level;

import jp.co.lorlalin.security.ades.util.CRLFileAccess;
import jp.co.lorlalin.security.ades.util.CertFileAccess;
import jp.co.lorlalin.security.ades.util.FileAccessRestrictException;
import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * クラス名：DownloadUtil
 * <p>
 * 処理概要：
 * ダウンローダークラス内で使用するユーティル
 * </p>
 */
final class DownloadUtil {

    /**
     * 0xFF
     */
    private static final int INT_0XFF = 0x00000FF;

    /**
     * IP value instance of Integer (Minimum)
     */
    private static final int INT_IP_MIN = 0;  // Byte(0x00)

    /**
     * IP value instance of Integer (Maximum)
     */
    private static final int INT_IP_MAX = 255; // Byte(0xff)

    /**
     * IP v4 address size
     */
    private static final int IP_V4_SIZE = 4;

    /**
     * FQDN value instance of Integer (Maximum)
     */
    private static final int INT_FQDN_MAX = 255;

    /**
     * host & FQDN domain regular expression
     */
    private static final String REGEX_HOST_AND_DOMAIN = "[\\d|a-z|A-Z]+|^[\\d|a-z|A-Z]+[\\d|a-z|A-Z|\\-]*[\\d|a-z|A-Z]+$";

    /**
     * FQDN package delimiter
     */
    private static final String DOT = ".";

    /**
     * FQDN delimiter
     */
    private static final String DOUBLE_DOT = "..";

    /**
     * FQDN host separator
     */
    private static final String STR_DELIM_HOST = DOT;

    /**
     * FQDN&IP packe separator
     */
    private static final String STR_DELIM_IP = DOT;

    /**
     * UTF-8文字コード
     */
    public static final String STR_UTF_8 = "UTF-8";

    /**
     * ダウンロードデータ保存先指定エラー(NULL指定)
     */
    private static final String ERR_MSG_01 = "checkStoreDirectory()：ダウンロードデータ保存先のディレクトリが指定されていません。";

    /**
     * ダウンロードデータ保存先指定エラー（コモンモジュール内使用エラーメッセージ）
     */
    private static final String ERR_MSG_02 = "checkStoreDirectory()：指定されたダウンロードデータ保存先のディレクトリが存在しません。：";

    /**
     * ダウンロードデータ保存先指定エラー（コモンモジュール内使用エラーメッセージ）
     */
    private static final String ERR_MSG_03 = "checkStoreDirectory()：指定されたダウンロードデータ保存先はディレクトリではありません。：";

    /**
     * 証明書拡張子.cer
     */
    private static final String CERT_EXT_CER = ".cer";

    /**
     * 証明書拡張子.crt
     */
    private static final String CERT_EXT_CRT = ".crt";

    /**
     * 証明書拡張子.der
     */
    private static final String CERT_EXT_DER = ".der";

    /**
     * CRL拡張子
     */
    private static final String CRL_EXT = ".crl";

    /**
     * <p>説明 : ダウンロードデータ保存先指定をチェックするメソッド</p>
     * @param sStoreDirectory ダウンロードデータ保存先
     * @throws DownloadException 保存先が存在しない、または、ダウンロードデータ保存先が指定されていない
     */
    public static void checkStoreDirectory(String sStoreDirectory) throws DownloadException {
        // A null or zero-length path is rejected before any File is built from it; this is the
        // only check that yields ERR_MSG_01.
        if (sStoreDirectory == null || sStoreDirectory.length() <= 0) {
            // ダウンロードデータ保存先が指定されない場合
            DownloadException ee = new DownloadException(DownloadConst.ERR_NOSTOREDIRECTORY, ERR_MSG_01);
            DVCSLogManager.getLogger().log(Level.SEVERE, "ダウンロードデータ保存先ディレクトリが未指定", ee);
            throw ee;
        }

        File dir = new File(sStoreDirectory);
        // Existence is tested before isDirectory because isDirectory is also false for a missing
        // path; in this order a missing path reports ERR_MSG_02, and only an existing
        // non-directory reports ERR_MSG_03.
        if (!dir.exists()) {
            // ダウンロードデータ保存先が存在しない場合
            DownloadException ee = new DownloadException(DownloadConst.ERR_NOSTOREDIRECTORY, ERR_MSG_02 + sStoreDirectory);
            DVCSLogManager.getLogger().log(Level.SEVERE, "ダウンロードデータ保存先ディレクトリが存在しない:" + sStoreDirectory, ee);
            throw ee;
        }
        if (!dir.isDirectory()) {
            // 指定されたダウンロードデータ保存先はディレクトリではない場合
            DownloadException ee = new DownloadException(DownloadConst.ERR_NOSTOREDIRECTORY, ERR_MSG_03 + sStoreDirectory);
            DVCSLogManager.getLogger().log(Level.SEVERE, "ダウンロードデータ保存先ディレクトリのパスがディレクトリを示すものではない:" + sStoreDirectory, ee);
            throw ee;
        }
    }

    /**
     * <p>説明 : バイト配列を比較する</p>
     * @param b1 バイト配列
     * @param b2 バイト配列
     * @return true : ithe byte-stream are same. false : bytes stream not same.
     */
    public static boolean compare(byte[] b1, byte[] b2) {

        // Two nulls count as equal and a single null as different, so ASN1Util.compare is only
        // reached with two non-null arrays.
        if (b1 == null && b2 == null) {
            return true;
        }
        if (b1 == null || b2 == null) {
            return false;
        }
        if (b1.length == 0 && b2.length == 0) {
            // === バイト配列要素0のケース
            return true;
        }
        // By now at least one array holds bytes, so an empty one means unequal; past this point
        // both are non-empty and only a zero result from ASN1Util.compare counts as equal.
        if (b1.length == 0 || b2.length == 0) {
            // === b1又はb2が要素0のケース
            return false;
        }

        // === 組み込み：バイナリ比較
        if (ASN1Util.compare(b1, b2) == 0) {
            return true;
        }

        return false;
    }

    /**
     * <p>説明 : 配列のコピーを行う。 </p>
     * @param bSrcBytes : src array
     * @return : copied array
     */
    public static byte[] copyBytes(byte[] bSrcBytes) {
        // A null source yields null rather than an empty array; otherwise the result is a new
        // array of the same length with the same bytes, so a later change to one array leaves the
        // other as it was.
        byte[] bDustBytes = null;
        if (bSrcBytes != null) {
            int length = bSrcBytes.length;
            bDustBytes = new byte[length];
            System.arraycopy(bSrcBytes, 0, bDustBytes, 0, length);
        }
        return bDustBytes;
    }

    /**
     * <p>説明:ファイル絶対パス＋ファイル名＋拡張子の文字列を作成する.</p>
     * <p>拡張子が不要の場合、extNameにはnullを設定すること</p>
     * @param directory ファイルの絶対パス
     * @param fileName ファイル名
     * @param extName ファイルの拡張子
     * @return ファイルの絶対パス＋ファイル名＋拡張子
     */
    public static String makeFullPath(String directory, String fileName, String extName){
        // The name is resolved under the directory and made absolute, so a relative directory is
        // taken from the working directory; e.g. directory "/data", file "ca1", extension "crl"
        // gives "/data/ca1.crl" on a Unix-style file system.
        File file = new File(directory, fileName);
        String fullPath = file.getAbsolutePath();
        // The dot is added here, so extName must be passed without a leading dot.
        if(extName != null){
            return fullPath + "." + extName;
        }
        return fullPath;
    }

    /**
     * <p>説明:ファイル絶対パス＋ファイル名（＋拡張子）の文字列を作成する.</p>
     * @param directory ファイルの絶対パス
     * @param fileName ファイル名
     * @return ファイルの絶対パス＋ファイル名（＋拡張子）
     */
    public static String makeFullPath(String directory, String fileName){
        // With a null extension the file name is kept exactly as given, so callers must include
        // any extension such as ".crl" in it; readFile and writeFile accept only the supported
        // endings.
        return makeFullPath(directory, fileName, null);
    }

    /**
     * <p>説明 : 指定されたbyte配列を指定されたファイル名で、指定されたディレクトリの下に保存する.</p>
     * <p>ディレクトリは存在するものとする</p>
     * <p>同じ名前のファイルは上書きされる</p>
     * @param bData byte配列
     * @param sFileName ファイル名
     * @param sStoreDirectory ディレクトリ
     * @throws DownloadException byte配列を保存出来ない場合
    */
    public static void saveToFile(byte[] bData, String sFileName, String sStoreDirectory)
    throws DownloadException {
        // Only null arguments are rejected here; an empty file name or a bad directory is not
        // caught until the path is built or the file is accessed.
        if ((bData == null) ||
                (sFileName == null) ||
                (sStoreDirectory == null)) {
            // パラメータが不正
            DownloadException ee = new DownloadException(
            "saveCRL()：パラメータが不正");
            DVCSLogManager.getLogger().log(Level.SEVERE, "パラメータが不正", ee);
            throw ee;
        }

        try {
            File file = new File(makeFullPath(sStoreDirectory, sFileName));
            // The file is written only when it is missing or its bytes differ from bData, so an
            // identical earlier download is left untouched; an unsupported extension fails on both
            // paths, in readFile or in writeFile.
            if(!compareDownloadData(bData, file))
                writeFile(bData, file);
        }
        catch (DownloadException e) {
            // The helpers have already logged the failure at SEVERE; this adds a WARNING entry for
            // the save and rethrows the same exception.
            DVCSLogManager.getLogger().log(Level.WARNING, "ダウンロードデータのファイル保存に失敗", e);
            throw e;
        }
    }

    /**
     * <p>説明 : 文字列がnull又は、空かをチェックする</p>
     * @param sTarget チェック対象文字列
     * @return null,又は長さが０の場合にtrue、それ以外はfalseを返す
     */
    public static boolean isEmpty(String sTarget) {
        if (sTarget == null || sTarget.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>説明 : 2つの配列を接続して返す。<p>
     * @param b1Opt : 先頭側配列
     * @param b2Opt : 後方側配列
     * @return : 接続後配列
     */
    static byte[] concatenateByteArrays(byte[] b1Opt, byte[] b2Opt) {
        // Null is returned only when both inputs are null; a single null input is skipped, so the
        // result is a copy of the other array, and e.g. {1,2,3} and {4,5} give {1,2,3,4,5}.
        if (b1Opt == null && b2Opt == null) {
            return null;
        }

        int nSize = 0;
        if (b1Opt != null) {
            nSize += b1Opt.length;
        }
        if (b2Opt != null) {
            nSize += b2Opt.length;
        }

        // The buffer is sized to the exact total so it never grows, and write(byte[],int,int) on
        // ByteArrayOutputStream declares no IOException, so no try block is needed.
        ByteArrayOutputStream oBaos = new ByteArrayOutputStream(nSize);
        if (b1Opt != null) {
            oBaos.write(b1Opt, 0, b1Opt.length);
        }
        if (b2Opt != null) {
            oBaos.write(b2Opt, 0, b2Opt.length);
        }
        return oBaos.toByteArray();
    }

    /**
     * <p>説明 : CertificateFactoryのインスタンスを生成して返す。<p>
     * @param sCertType CertificateFactoryタイプ文字列X.509（"X.509"）
     * @return : CertificateFactoryインスタンス
     * @throws DownloadException 証明書ファクトリに指定された要求された証明書タイプが、プロバイダパッケージにありません。
     */
    static CertificateFactory generateCertificateFactory(String sCertType) throws DownloadException {
        try {
            return CertificateFactory.getInstance(sCertType);
        } catch (CertificateException e) {
            // The cause is logged at WARNING with the requested type, then the wrapping
            // DownloadException at SEVERE, and then it is thrown.
            DownloadException ee = new DownloadException(
                    "generateCertificateFactory()：証明書ファクトリに指定された要求された証明書タイプが、プロバイダパッケージにありません。", e);
            DVCSLogManager.getLogger().log(Level.WARNING,
                    "CertificateFactory証明書タイプ(" + sCertType + ")が見つからない", e);
            DVCSLogManager.getLogger().log(Level.SEVERE,
                    "CertificateFactoryのインスタンス取得に失敗", ee);
            throw ee;
        }
    }

    /**
     * <p>説明 : コレクションのサイズ取得</p>
     * @param oCollect コレクション
     * @return コレクションのサイズ
     * サイズが不明な場合は０を返す
     */
    static int getCollectionSize(Collection oCollect) {
        // A null collection counts as size 0, so callers can use the result without a separate
        // null test.
        if (oCollect == null) {
            return 0;
        } else {
            return oCollect.size();
        }
    }

    /**
     * FQDNがHostかどうかを判断する。
     * Host名は半角英数及び"-"
     * @param sFQDN : FQDN
     * @return true : Host又はFQDNとして正しい / false : 不正
     */
    static boolean isHost(String sFQDN) {

        // INT_FQDN_MAX limits the whole name, not a single label, so a 256-character name is
        // rejected before any tokenizing.
        if ((sFQDN == null) || (sFQDN.length() <= 0) || (sFQDN.length() > INT_FQDN_MAX)) {
            return false;
        } else if (sFQDN.startsWith(STR_DELIM_HOST) || sFQDN.endsWith(STR_DELIM_HOST) ||
                   sFQDN.indexOf(DOUBLE_DOT) >= 0) {  // 半角'.'の重複チェック
            return false;
        }

        // Leading, trailing and doubled dots were rejected above because StringTokenizer silently
        // drops the empty labels they create; "a..b" would otherwise split into "a" and "b" and
        // pass.
        StringTokenizer tokenizer = new StringTokenizer(sFQDN, STR_DELIM_HOST);
        while (tokenizer.hasMoreTokens()) {
            if (!tokenizer.nextToken().matches(REGEX_HOST_AND_DOMAIN)) {
                return false;
            }
        }
        return true;
    }

    /**
     * IPv4のアドレスかを判定する。
     * ＜IP＞:=10進数(0-255) + "." + 10進数(0-255) + "." + 10進数(0-255)+ "." + 10進数(0-255)
     * @param sIP : IPアドレス
     * @return true : IPv4 / false : IPv4ではない
     */
    static boolean isIPAddressV4(String sIP) {

        // The same dot checks as in isHost come first, since StringTokenizer skips empty fields
        // and "1..2.3.4" would otherwise count as four parts.
        if ((sIP == null) || (sIP.length() <= 0) ||
            sIP.startsWith(STR_DELIM_IP) || sIP.endsWith(STR_DELIM_IP) ||
            sIP.indexOf(DOUBLE_DOT) >= 0) {  // 半角'.'の重複チェック
            return false;
        }

        StringTokenizer tokenizer = new StringTokenizer(sIP, STR_DELIM_IP);
        // Exactly four parts are required; "10.0.0" has three and fails here, before any number is
        // parsed.
        if (tokenizer.countTokens() != IP_V4_SIZE) {
            return false;
        }

        int nInt = 0;
        while (tokenizer.hasMoreTokens()) {
            try {
                nInt = Integer.parseInt(tokenizer.nextToken());
                if (nInt < INT_IP_MIN || nInt > INT_IP_MAX) {
                    // 10進数(0-255)に不整合がある場合
                    return false;
                }
            } catch (NumberFormatException e) {
                // 数値ではない場合
                return false;
            }
        }
        return true;
    }

    /**
     * <p>説明 : ダウンロードデータ保存先にそのファイルが存在するかを検査する。</p>
     * @param bWriteData 書き込むデータ
     * @param oTargetFile ファイル
     * @return true：バイナリが同じファイルが存在する場合 / false:ファイルが存在しない、またはバイナリが一致しない場合
     * @throws DownloadException ダウンロードデータ保存先に同じ名前のディレクトリが存在する、Read/Write権限が無い、
     * またはファイルを読み込めない場合
     */
    private static boolean compareDownloadData(
            byte[] bWriteData, File oTargetFile)
    throws DownloadException {
        // A missing file leaves nothing to compare, so false tells the caller to write it; an
        // existing path that is a directory, or a file without read or write permission, can be
        // neither compared nor replaced, so it fails with code DATA_WRITE_ERR instead of returning false.
        if (!oTargetFile.exists()) {
            //指定されたディレクトリにそのファイルが存在しない場合、falseを戻す
            return false;
        } else if (oTargetFile.isDirectory() || !oTargetFile.canRead() || !oTargetFile.canWrite()) {
            //そのファイルがディレクトリの場合、またはRead/Write権限が無い場合、例外を投げる
            DownloadException ee = new DownloadException(
                    DownloadConst.DATA_WRITE_ERR,
            "compareDownloadData()：ダウンロードデータ保存先が不正：同じ名前のディレクトリが存在orReadWrite権限が無い");
            DVCSLogManager.getLogger().log(Level.SEVERE, "ダウンロードデータのファイル保存先が不正", ee);
            throw ee;
        } else {
            // Existing content is read with the same extension dispatch used for writing, and
            // lengths are compared first, so files of different size count as different without a
            // byte comparison.
            byte[] bExistData = readFile(oTargetFile);
            if (bExistData.length == bWriteData.length) {
                if (compare(bExistData, bWriteData)){
                    return true;  //バイナリが一致すればtrueを戻す
                } else {
                    //同じ名前のファイルが存在するが一致しない場合、falseを戻す
                    return false;
                }
            } else {
                //バイナリの長さが一致しない場合、falseを戻す
                return false;
            }
        }
    }

    /**
     * <p>説明 : 指定したファイルからデータを読み込む</p>
     * @param oInputFile ファイル
     * @return ファイルから読み込んだデータ
     * @throws DownloadException 未サポートのファイル、または読み込みに失敗した場合
     */
    private static byte[] readFile(File oInputFile) throws DownloadException {
        byte[] input = null;
        // Only a lower-cased copy of the path is tested, so "CA.CRL" and "ca.crl" choose the same
        // reader while the real file name stays as given.
        String sExt = oInputFile.getPath().toLowerCase();
        try {
            // .cer, .crt and .der are all read as certificate files through CertFileAccess and
            // .crl through CRLFileAccess; any other ending is rejected with code 302 before the
            // file is touched.
            if(sExt.endsWith(CERT_EXT_CER) || sExt.endsWith(CERT_EXT_CRT) || sExt.endsWith(CERT_EXT_DER)) {
                input = CertFileAccess.readCertBinary(oInputFile);
            } else if (sExt.endsWith(CRL_EXT)) {
                input = CRLFileAccess.readCRLBinary(oInputFile);
            } else {
                DownloadException ee = new DownloadException(
                        302,
                        "readFile()：未サポートのファイルを読み込もうとしました。");
                DVCSLogManager.getLogger().log(Level.SEVERE, "未サポートのファイルの読み込み", ee);
                throw ee;
            }
        } catch (FileAccessRestrictException e) {
            // A FileAccessRestrictException from either accessor is wrapped with code 302 and kept
            // as the cause; the DownloadException for an unsupported extension is not caught here
            // and passes straight out.
            DownloadException ee = new DownloadException(
                    302,
                    "readFile()：ダウンロード済みファイルの読み込みに失敗しました。：", e);
            DVCSLogManager.getLogger().log(Level.WARNING, "ダウンロード済みファイルの読み込みで例外を検出", e);
            DVCSLogManager.getLogger().log(Level.SEVERE, "ダウンロード済みファイルの読み込みに失敗", ee);
            throw ee;
        }
        return input;
    }

    /**
     * <p>説明 : 指定したファイルにデータを保存する</p>
     * @param bData byte配列のデータ
     * @param oOutputFile 出力するファイルを示すFileオブジェクト
     * @throws DownloadException ファイル保存に失敗した場合
     */
    private static void writeFile(byte[] bData, File oOutputFile) throws DownloadException {
        // The extension dispatch matches readFile, so any file written here can be read back by
        // compareDownloadData on the next save.
        String sExt = oOutputFile.getPath().toLowerCase();

        try {
            if(sExt.endsWith(CERT_EXT_CER) || sExt.endsWith(CERT_EXT_CRT) || sExt.endsWith(CERT_EXT_DER)) {
                CertFileAccess.writeCert(bData, oOutputFile);
            } else if (sExt.endsWith(CRL_EXT)) {
                CRLFileAccess.writeCRL(bData, oOutputFile);
            } else {
                DownloadException ee = new DownloadException(
                        DownloadConst.DATA_WRITE_ERR,
                        "writeFile()：未サポートのファイルを書き込もうとしました。");
                DVCSLogManager.getLogger().log(Level.SEVERE, "未サポートのファイルの書き込み", ee);
                throw ee;
            }
        } catch (FileAccessRestrictException e) {
            // Access failures are wrapped with code DATA_WRITE_ERR and the original as cause, logged at
            // WARNING and SEVERE, then thrown; the unsupported-extension exception is not caught
            // here.
            DownloadException ee = new DownloadException(
                    DownloadConst.DATA_WRITE_ERR,
                    "writeFile()：ダウンロードデータのファイル書き込みに失敗しました。：", e);
            DVCSLogManager.getLogger().log(Level.WARNING, "ダウンロードデータのファイル書き込みで例外を検出", e);
            DVCSLogManager.getLogger().log(Level.SEVERE, "ダウンロードデータのファイル書き込みに失敗", ee);
            throw ee;
        }
    }

    /**
     * コンストラクタ
     */
    private DownloadUtil() {
    }
}
