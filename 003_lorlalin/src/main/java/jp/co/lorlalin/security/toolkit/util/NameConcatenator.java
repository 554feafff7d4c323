/*
 * Builds new X.501 names by adding one relative distinguished name after those of a base name
 * given once to the constructor. The constructor keeps the base name's RDN elements. Each
 * appendRDN call copies them into a fresh vector, adds the new RDN at the end and wraps the result
 * in a new X501Name, so repeated calls each start from the same base.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X501RDNSequence;
import jp.co.lorlalin.security.toolkit.x509.X501RelativeDistinguishedName;

/**
 * This class extracts some processes that are widely used in
 * certificate path building algorithms and
 * basic certificate path validation algorithms.
 */
public class NameConcatenator {
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    private static final String CLASS_NAME = "NameConcatenator";

    /** relative distinguished names of the initial name */
    private Vector fX501RDNs;


    public NameConcatenator(X501Name inName)
    {
        String method = "NameConcatenator(X501Name)";
        fLogger.entering(CLASS_NAME, method, inName);

        // A null name is logged as thrown before the NullPointerException propagates, the same
        // pattern appendRDN uses.
        if (null == inName)
        {
            NullPointerException ex = new NullPointerException("Null X501Name(param:inName)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        X501RDNSequence rDNSequence = inName.getRDNSequence();
        // The vector that getElements returns is held as it is; appendRDN only reads it.
        fX501RDNs = rDNSequence.getElements();

        fLogger.exiting(CLASS_NAME, method);
    }


    /**
     * This method appends the specified relative name to the initial name
     * which was specified in the constructor.
     * The value of the immutable field
     * that represents the initial name is never changed.
     *
     * @param inName appended relative name
     * @return new appended name: this is independent of the initial name
     * @exception ASN1EncodingException
     *     thrown when
     * this cannot construct distinguished name
     * from <i>inName</i> and the initial name
     */
    public X501Name appendRDN(X501RelativeDistinguishedName inName)
    throws ASN1EncodingException
    {
        String method = "appendRDN(X501RelativeDistinguishedName)";
        fLogger.entering(CLASS_NAME, method, inName);

        if (null == inName)
        {
            NullPointerException ex = new NullPointerException("Null X501RelativeDistinguishedName(param:inName)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // create a working sequence of X.501 names
        @SuppressWarnings("unchecked")
        Vector<X501RelativeDistinguishedName> cloneRDNs =
            new Vector<X501RelativeDistinguishedName>(fX501RDNs);
        // The new RDN goes last, after all base RDNs: a base of two RDNs yields a three-RDN
        // sequence.
        cloneRDNs.add(inName);

        // create new X.501 name
        X501RDNSequence appendRDNSequence = new X501RDNSequence(cloneRDNs);
        X501Name outName;
        try {
            outName = new X501Name(appendRDNSequence);
        }
        catch (IllegalArgumentException e) {
            // invalid DN
            ASN1EncodingException ex = new ASN1EncodingException("Invalid X501RelativeDistinguishedName(param:inName)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        fLogger.exiting(CLASS_NAME, method, outName);
        return outName;
    }

}
