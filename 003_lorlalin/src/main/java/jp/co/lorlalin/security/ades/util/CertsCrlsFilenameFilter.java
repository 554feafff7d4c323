/*
 * Accepts a name when either the certificate filter or the CRL filter accepts it, so one directory
 * listing returns both kinds of file.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 拡張子が.cer, .crt, .der, .crlのファイルを受け入れるファイルフィルタを生成する。
 */
public final class CertsCrlsFilenameFilter implements FilenameFilter
{
    /**
     * 引数で指定されたファイルを受け入れるかどうか。<br>
     * 受け入れ可能の場合true、それ以外の場合はfalseを返す。
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File oFolder, String oFileName)
    {
        // The CRL filter is consulted only when the certificate check fails; for example "a.crl"
        // fails here and is then accepted there.
        CertsFilenameFilter oCerts = new CertsFilenameFilter();
        if (!oCerts.accept(oFolder, oFileName))
        {
            CrlsFilenameFilter oCrls = new CrlsFilenameFilter();
            return oCrls.accept(oFolder, oFileName);
        }
        return true;
    }
}
