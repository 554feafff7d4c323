/*
 * Accepts a file name when either the certificate-name filter or the CRL-name filter accepts it,
 * so one directory listing returns both kinds of file.
 */
package jp.co.lorlalin.security.xades.util;

import java.io.File;
import java.io.FilenameFilter;

/***********************************************************************
 * 証明書・失効リストファイル名フィルタ
 */
public final class CertsCrlsFilenameFilter implements FilenameFilter {

    /*******************************************************************
     * コンストラクタ
     */
    protected CertsCrlsFilenameFilter() {
    }

    /*******************************************************************
     * 証明書・失効リストフィルタ
     *
     * 渡されたファイルが、証明書ファイルもしくは失効リストファイルの場合にtrue
     * 以外の場合はfalseを返します。
     *
     * @param oFolder 指定フォルダ
     * @param oFileName ファイル名
     * @return 証明書あるいは失効リストの場合にtrue、それ以外の場合にfalse
     */
    public boolean accept(File oFolder, String oFileName) {
        // New filters are built on each call; both test only the lowercased ending of the name, so
        // the folder argument plays no part.
        CertsFilenameFilter oCerts = new CertsFilenameFilter();
        CrlsFilenameFilter oCrls = new CrlsFilenameFilter();
        boolean blTreu = false;
        // The CRL check runs only when the certificate check fails, so a name like "a.cer" is
        // accepted without consulting the CRL filter.
        if (!oCerts.accept(oFolder, oFileName)) {
            if (oCrls.accept(oFolder, oFileName)) {
                blTreu = true;
            }
        } else {
            blTreu = true;
        }
        return blTreu;
    }
}
