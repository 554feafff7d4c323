/*
 * Accepts file names that end in one of three certificate extensions, ignoring case, and ignores
 * the folder argument.
 */
package jp.co.lorlalin.security.xades.util;

import java.io.File;
import java.io.FilenameFilter;

/*************************************************************************
 * 証明書ファイル名フィルタ
 */
public final class CertsFilenameFilter implements FilenameFilter {

	/** 拡張子(.cer) */
    private static final String EXT_CER = ".cer";

    /** 拡張子(.der) */
    private static final String EXT_DER = ".der";

    /** 拡張子(.crt) */
    private static final String EXT_CRT = ".crt";

    /***********************************************************************
     * コンストラクタ
     */
    protected CertsFilenameFilter() {
    }

    /***********************************************************************
     * 証明書フィルタ
     *
     * 渡されたファイルが証明書ファイルの場合はtrue、それ以外の場合はfalse
     * を返します。
     *
     * @param oFolder 指定フォルダ
     * @param oFileName ファイル名
     * @return 証明書の場合にtrue、それ以外の場合にfalse
     */
    public boolean accept(File oFolder, String oFileName) {
        boolean blResult = false;
        // A null name is rejected rather than throwing, so the result stays false.
        if (oFileName != null) {
            // Lowercasing first makes the match case-insensitive: "Root.CER" becomes "root.cer"
            // and is accepted. "root.cer.bak" is rejected, because only the final ending is
            // tested.
            String sFileNameLower = oFileName.toLowerCase();
            if (sFileNameLower.endsWith(EXT_CER)
                || sFileNameLower.endsWith(EXT_DER)
                || sFileNameLower.endsWith(EXT_CRT)) {
                blResult = true;
            }
        }

        return blResult;
    }
}
