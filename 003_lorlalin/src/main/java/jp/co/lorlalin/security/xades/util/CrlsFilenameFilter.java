/*
 * Accepts file names whose lowercase form ends with the CRL extension, and ignores the folder
 * argument.
 */
package jp.co.lorlalin.security.xades.util;

import java.io.File;
import java.io.FilenameFilter;

/***********************************************************************
 * 失効リストファイル名フィルタ
 */
public final class CrlsFilenameFilter implements FilenameFilter {

	/** 拡張子(.crl) */
    private static final String EXT_CRL = ".crl";

    /*******************************************************************
     * コンストラクタ
     */
    protected CrlsFilenameFilter() {
    }

    /*******************************************************************
     * 失効リストフィルタ
     *
     * 渡されたファイルが失効リストファイルの場合にtrue、それ以外の場合は
     * falseを返します。
     *
     * @param oFolder 指定フォルダ
     * @param oFileName ファイル名
     * @return 失効リストの場合にtrue、それ以外の場合はfalse
     */
    public boolean accept(File oFolder, String oFileName) {

        boolean blResult = false;

        // A null name gives false rather than an exception.
        if (oFileName != null) {
            String sFileNameLower = oFileName.toLowerCase();

            // Because the name is lowercased first, "ca.CRL" is accepted. "ca.crl.old" is
            // rejected, because only the final ending is tested.
            if (sFileNameLower.endsWith(EXT_CRL)) {

                blResult = true;
            }
        }

        return blResult;
    }
}
