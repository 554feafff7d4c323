/*
 * Accepts names ending in .crl in any letter case, and rejects null and names whose File, built
 * from the name alone, exists but is not a regular file.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 拡張子が.crlのファイルを受け入れるファイルフィルタを生成する。
 */
public final class CrlsFilenameFilter  implements FilenameFilter
{
    /** 拡張子名「.crl」 */
    private static final String EXT_CRL = ".crl";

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

    	// Without the folder argument, the name is resolved against the working directory; a name
    	// absent there passes the second test.
    	final File oFile = new File(oFileName);
        if (oFileName.toLowerCase().endsWith(EXT_CRL) &&
             (!oFile.exists() || oFile.isFile()))
        {
    		return true;
    	}
        return false;
    }
}
