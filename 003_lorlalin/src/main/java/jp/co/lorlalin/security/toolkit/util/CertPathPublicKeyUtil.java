/*
 * Decides whether a public key may be used in certificate path processing, through one static
 * check that logs entry and every exit through a shared logger. A key is refused when it is null,
 * or when its algorithm is DSA and it is not a DSAPublicKey or carries no parameters. Every other
 * key is accepted without inspection. The public constructor only logs entry and exit and holds no
 * state.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * This class extracts some processes
 * that are widely used in certificate path building algorithms and
 * key related processes of certificate path validation algorithms.
 */
public class CertPathPublicKeyUtil {
    /**
     * One logger shared by every call; each exit path logs the returned value boxed as a Boolean.
     */
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    private static final String CLASS_NAME = "CertPathPublicKeyUtil";

    /**
     * Compared with equalsIgnoreCase, so an algorithm name such as "dsa" or "Dsa" is also treated
     * as DSA.
     */
    private static final String DSA_ALGORITHM = "DSA";


    public CertPathPublicKeyUtil()
    {
        String method = "CertPathPublicKeyUtil()";
        fLogger.entering(CLASS_NAME, method);
        fLogger.exiting(CLASS_NAME, method);
    }


    /**
     * This method judges whether
     * the specified public key can be used in certificate path processing.
     *
     * This method is <i>defective</i>.
     * This may pass the <i>inPublicKey</i> even when the <i>inPublicKey</i>
     * cannot be used in the certificate path processing.
     *
     * @param inPublicKey Public key to be judged its acceptability;
     * a DSA public key with non-null parameters
     * must be passed as a proper entity,
     * because this method judges it to be <i>false</i>
     * when the specified DSA <i>inPublicKey</i> has null parameters.
     * @return <i>true</i> if the <i>inPublicKey</i> is judged to be acceptable.
     * The <i>Public Key</i> with the following attributes must be passed as <i>true</i>:
     * <li>not null
     * </li>
     * <li>inPublicKey.getAlgorithm().equalsIgnoreCase("DSA") is <i>true</i>,
     * then inPublicKey instanceof java.security.interfaces.DSAPublicKey must be <i>true</i>
     * and it must have non-null parameters
     * </li>
     * <br><i>false</i> will be returned for other cases.
     */
    public static boolean isAcceptable(PublicKey inPublicKey)
    {
        String method = "isAcceptable(PublicKey)";
        fLogger.entering(CLASS_NAME, method, inPublicKey);

        // do not accept null public key
        boolean result = false;
        // result starts false and becomes true only at the final step, so every early return
        // reports false.
        if (null == inPublicKey)
        {
            fLogger.logp(Level.FINER, CLASS_NAME, method, "public key is null");
            fLogger.exiting(CLASS_NAME, method, new Boolean(result));
            return result;
        }

        // judge whether the public key can be used or not
        // (judge aggressively)
        if (inPublicKey.getAlgorithm().equalsIgnoreCase(DSA_ALGORITHM))
        {
            // accept only DSAPublicKey implementing the DSAKey
            if (!(inPublicKey instanceof DSAPublicKey))
            {
                // not DSAPublicKey
                fLogger.logp(Level.FINER, CLASS_NAME, method, "public key is not DSAPublicKey");
                fLogger.exiting(CLASS_NAME, method, new Boolean(result));
                return result;
            }

            // accept only DSAPublicKey with non-null DSAParams
            DSAPublicKey dsaPublicKey;
            dsaPublicKey = (DSAPublicKey)inPublicKey;
            DSAParams dsaParams;
            dsaParams = dsaPublicKey.getParams();
            // Absent parameters are not looked up anywhere else; such a key is refused outright.
            if (null == dsaParams)
            {
                // null DSAParams
                fLogger.logp(Level.FINER, CLASS_NAME, method, "parameters of public key is omitted");
                fLogger.exiting(CLASS_NAME, method, new Boolean(result));
                return result;
            }
        }

        // Reached only by a non-null key that is not DSA, or by a DSAPublicKey that has
        // parameters.
        result = true;
        fLogger.exiting(CLASS_NAME, method, new Boolean(result));
        return result;
    }


}
