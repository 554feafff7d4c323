/*
 * Gets the DVCS logger by passing the fixed name "AdESLibLogger" and a DVCSLogConst, created on
 * first use, to AdESLogManager.getLogger. Callers use the static getLogger, since the constructor
 * is private.
 */
package jp.co.lorlalin.security.dvcs.log;

import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.AdESLogManager;
import jp.co.lorlalin.security.ades.log.LogConstInterface;

/**
 * Control log of DVCS.<br>
 * It initialize and return logger.<br>
 * This class depend jdk logging.<br>
 */

public final class DVCSLogManager {

    /**
     * Logging constants used for DVCS<br>
     */
    private static DVCSLogConst m_oConstInstance = null;

    /**
     * Returns the constant for DVCS.<br>
     * @return the LogConst instance
     */
    private static LogConstInterface getConstInstance() {

        // This private method is called only from the synchronized getLogger, so the null check
        // and creation run under the class lock and create at most one instance.
        if (m_oConstInstance == null) {

            m_oConstInstance = new DVCSLogConst();
        }

        return m_oConstInstance;
    }

    /**
     * Get logger. This method is synchronized.<br>
     * This logger name is "AdESLibLogger".<br>
     *
     * @return logger instance
     */
    public static synchronized Logger getLogger() {

        return AdESLogManager.getLogger("AdESLibLogger", getConstInstance());
    }

    /**
     * This class controls only logging, so there is no instance.<br>
     */
    private DVCSLogManager() {

    }
}
