/*
 * Supplies the DVCS-specific values that the shared AdES logging code reads through
 * LogConstInterface: the logging properties file name, the library version string and the package
 * name used for comparison.
 */
package jp.co.lorlalin.security.dvcs.log;

import jp.co.lorlalin.security.ades.log.LogConstInterface;

/**
 * Constant for logging of DVCS.<br>
 * It implements LogConstInterface.<br>
 */
public final class DVCSLogConst implements LogConstInterface {

    /**
     * Setting file name for log of DVCS library<br>
     */
    static final String LOG_PROPERTIES_FILE_NAME = "DVCSLogging.properties";

    /**
     * version of DVCS library<br>
     */
    static final String LIB_VERSION = "DVCS-Ver.D00-00";

    /**
     * package name for comparing to the other library<br>
     */
    static final String COMP_PARENT_PKG = "jp.co.lorlalin.security.dvcs";

    /**
     * setting file name of DVCS library<br>
     *
     * @return the setting file name
     */
    public String getLogPropertiesFileName() {

        // Returns the fixed constant on every call, because the class keeps no per-instance state.
        return LOG_PROPERTIES_FILE_NAME;
    }

    /**
     * version of DVCS library<br>
     *
     * @return the library version
     */
    public String getVersion() {

        // The version is a compile-time constant, so every instance reports the same string.
        return LIB_VERSION;
    }

    /**
     * package name of DVCS library<br>
     *
     * @return the package name
     */
    public String getPackageFullNameForCompare() {

        // The package name has no trailing dot and matches this file's package prefix.
        return COMP_PARENT_PKG;
    }
}
