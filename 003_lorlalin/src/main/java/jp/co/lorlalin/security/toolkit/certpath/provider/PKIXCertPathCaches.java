/*
 * Creates an object that holds no state: its only member, the constructor, records entry and exit
 * through the shared certpath logger and does nothing else.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * certpath cache management class
 */
public class PKIXCertPathCaches {


    //--------------------------------------------------------------------------
    //
    //  constants

    /** logger */
    private static final Logger fLogger =
            Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    /** this class name */
    private static final String CLASS_NAME = "PKIXCertPathCaches";




    //--------------------------------------------------------------------------
    //
    //  constructor

    /**
     * Constructor
     */
    public PKIXCertPathCaches() {

        // The label passed to the logger names this constructor, so trace output can be matched to
        // it.
        String method = "PKIXCertPathCaches()";

        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method);

    }

}
