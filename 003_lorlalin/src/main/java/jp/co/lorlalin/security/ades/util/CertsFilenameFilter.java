/*
 * Accepts names ending in .cer, .der or .crt in any letter case, and rejects null and names that
 * resolve to an existing entry that is not a regular file, such as a directory.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 拡張子が.cer, .crt, .derのファイルを受け入れるファイルフィルタを生成する。
 */
public final class CertsFilenameFilter implements FilenameFilter
{
    /** 拡張子名「.cer」 */
    private static final String EXT_CER = ".cer";

    /** 拡張子名「.der」 */
    private static final String EXT_DER = ".der";

    /** 拡張子名「.crt」 */
    private static final String EXT_CRT = ".crt";

    /**
     * 引数のファイルが受け入れ可能かどうか。
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File oFolder, String oFileName)
    {
    	if (oFileName == null)
    	{
    		return false;
    	}

    	// Lowercasing first makes "CERT.CER" match ".cer".
    	String sFileNameLower = oFileName.toLowerCase();
    	// The File is built from the name alone, without the folder argument, so the existence and
    	// isFile checks resolve the name against the working directory; a name that does not exist
    	// there still passes.
    	File oFile = new File(oFileName);
        if ((sFileNameLower.endsWith(EXT_CER) ||
    		 sFileNameLower.endsWith(EXT_DER) ||
    		 sFileNameLower.endsWith(EXT_CRT)	) &&
             (!oFile.exists() || oFile.isFile()))
        {
    		return true;
    	}
        return false;
    }
}
