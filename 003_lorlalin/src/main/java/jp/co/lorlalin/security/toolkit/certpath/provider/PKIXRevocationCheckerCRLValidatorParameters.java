/*
 * Holds the inputs for checking CRLs during revocation checking: a validation date, the cert
 * stores and trust anchors to search, an optional signature provider name and PKIX builder
 * parameters. Each setter checks its argument and then either stores a copy or refills an internal
 * collection, so later changes to the caller's objects do not reach this object. Getters hand back
 * copies or read-only views. clone duplicates the two collections so that a clone can be
 * reconfigured apart from the original. No setter has to be called first: the date, provider and
 * builder parameters read as null until set, and the collections start empty.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.CertStore;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Parameters for validating CRLs in the revocation checker.
 * 
 */
public class PKIXRevocationCheckerCRLValidatorParameters implements Cloneable {

    /**
     * Logger : PKIXRevocationCheckerCRLValidatorParameters
     *
     */
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    
    /*
     * Classname
     */
    private static final String CLASS_NAME = "PKIXRevocationCheckerCRLValidatorParameters";

    /**
     * Date
     *
     */
    private Date fDate = null;

    /**
     * List of CertStores
     *
     */
    private List fCertStores = null;
    
    /**
     * Set of TrustAnchors
     *
     */
    private Set fTrustAnchors = null;

    /**
     * CRL Signature Provider
     *
     */
    private String fSigProvider = null;

    /**
     * PKIXBuilderParameter
     *
     */
    private PKIXBuilderParameters fBuilderParameters = null;

    /**
     * Constructor
     */
    public PKIXRevocationCheckerCRLValidatorParameters() {
        final String method = "PKIXRevocationCheckerCRLValidatorParameters()";
        fLogger.entering(CLASS_NAME, method);

        // The concrete HashSet and Vector types matter, because clone casts these fields to
        // exactly those types; another collection type would make clone throw ClassCastException.
        // The collections are created once here and refilled in place by the setters, never
        // replaced.
        fTrustAnchors = new HashSet();
        fTrustAnchors.clear();
        fCertStores = new Vector();
        fCertStores.clear();

        fLogger.exiting(CLASS_NAME, method);
    }

    public void setDate(Date inDate) {
        final String method = "setDate(Date)";

        fLogger.entering(CLASS_NAME, method, inDate);

        // Null is rejected with NullPointerException. The stored value is a clone, so mutating the
        // caller's Date afterwards cannot shift the validation date.
        if (null == inDate) {
            NullPointerException ex = new NullPointerException(
            		"Null Date(param:inDate)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        fDate = (Date) inDate.clone();
        
        fLogger.exiting(CLASS_NAME, method);
    }

    public Date getDate() {
        final String method = "getDate()";

        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fDate);

        // The result is null until setDate has been called, and otherwise a fresh copy, so callers
        // cannot alter the stored date through the returned object.
        if (null == fDate) {
            return null;
        }
        
        return (Date) fDate.clone();
    }

    public void setCertStores(List inCertStores) {
        final String method = "setCertStores(List)";
        int index = 0;

        fLogger.entering(CLASS_NAME, method, inCertStores);

        if (null == inCertStores) {
            NullPointerException ex = new NullPointerException(
            		"Null List(param:inCertStores)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        // An empty list is rejected as well as null, so once this setter succeeds the store list
        // always holds at least one entry.
        if (true == inCertStores.isEmpty()) {
            IllegalArgumentException ex = new IllegalArgumentException(
            		"Empty List(param:inCertStores)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        // Every element is checked before anything changes. If, say, the third element is not a
        // CertStore, the exception leaves the previously stored list untouched.
        for (index = 0; index < inCertStores.size(); index++) {
            if (!(inCertStores.get(index) instanceof CertStore)) {
                IllegalArgumentException ex = new IllegalArgumentException(
                		"Invalid CertStore in the List(param:inCertStores)");
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
            }
        }

        // Clearing and refilling the same Vector, rather than replacing it, keeps any view
        // returned earlier by getCertStores in step with the new contents.
        fCertStores.clear();
        fCertStores.addAll(inCertStores);
        
        fLogger.exiting(CLASS_NAME, method);
    }

    public List getCertStores() {
        final String method = "getCertStores()";
        List returnList = null;

        fLogger.entering(CLASS_NAME, method);

        // This is a read-only view of the live list, not a snapshot. It reflects later
        // setCertStores calls, and any attempt to modify it throws UnsupportedOperationException.
        returnList = Collections.unmodifiableList(fCertStores);
        
        fLogger.exiting(CLASS_NAME, method, returnList);

        return returnList;
    }

    public void setTrustAnchors(Set inTrustAnchors) {
        final String method = "setTrustAnchors(Set)";
        Iterator trustAnchorsIterator = null;

        fLogger.entering(CLASS_NAME, method, inTrustAnchors);

        if (null == inTrustAnchors) {
            NullPointerException ex = new NullPointerException(
            		"Null Set(param:inTrustAnchors)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        if (true == inTrustAnchors.isEmpty()) {
            IllegalArgumentException ex = new IllegalArgumentException(
            		"Empty Set(param:inTrustAnchors)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        // All elements are checked before the current set is cleared, so a rejected set leaves the
        // previous anchors in place.
        trustAnchorsIterator = inTrustAnchors.iterator();
        while(trustAnchorsIterator.hasNext()) {
            if (!(trustAnchorsIterator.next() instanceof TrustAnchor)) {
                IllegalArgumentException ex = new IllegalArgumentException(
                		"Invalid TrustAnchor in the Set(param:inTrustAnchors)");
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
            }
        }
        
        // Refilling the same HashSet drops duplicate anchors and keeps views returned by
        // getTrustAnchors current.
        fTrustAnchors.clear();
        fTrustAnchors.addAll(inTrustAnchors);
        
        fLogger.exiting(CLASS_NAME, method);
    }

    public Set getTrustAnchors() {
        final String method = "getTrustAnchors()";
        Set returnSet = null;

        fLogger.entering(CLASS_NAME, method);

        // This is a read-only live view of the anchor set; it stays empty until setTrustAnchors
        // succeeds.
        returnSet = Collections.unmodifiableSet(fTrustAnchors);
        
        fLogger.exiting(CLASS_NAME, method, returnSet);

        return returnSet;
    }

    public void setSigProvider(String inSigProvider) {
        final String method = "setSigProvider(String)";

        fLogger.entering(CLASS_NAME, method, inSigProvider);

        // There is no check here: null is accepted and clears any provider name set before.
        fSigProvider = inSigProvider;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Get CRL signature provider
     * 
     * @return CRL signature provider
     */
    public String getSigProvider() {
        final String method = "getSigProvider()";

        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fSigProvider);

        return fSigProvider;
    }

    public void setPKIXBuilderParameters(PKIXBuilderParameters inParameters) {
        final String method = "setPKIXBuilderParameters(PKIXBuilderParameters)";

        fLogger.entering(CLASS_NAME, method, inParameters);

        if (null == inParameters) {
            NullPointerException ex = new NullPointerException(
            		"Null PKIXBuilderParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        // The parameters are stored as a clone, and getPKIXBuilderParameters clones again on the
        // way out, so neither the caller nor this object can change the other's copy.
        fBuilderParameters = (PKIXBuilderParameters) inParameters.clone();

        fLogger.exiting(CLASS_NAME, method);
    }

    public PKIXBuilderParameters getPKIXBuilderParameters() {
        final String method = "getPKIXBuilderParameters()";

        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fBuilderParameters);

        if (null == fBuilderParameters) {
            return null;
        }

        return (PKIXBuilderParameters) fBuilderParameters.clone();
    }

    /**
     * Clones object
     * 
     * @return Return clone object
     */
    @Override
    public Object clone () {
        final String method = "clone()";

        fLogger.entering(CLASS_NAME, method);

        PKIXRevocationCheckerCRLValidatorParameters paramClone = null;
        try {
            // Because this class implements Cloneable, super.clone does not throw; the catch only
            // turns the checked exception into an InternalError.
            paramClone = (PKIXRevocationCheckerCRLValidatorParameters) super.clone();
        } catch (CloneNotSupportedException ex) {
            InternalError e = new InternalError(ex.toString());
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }

        // Copies the mutable collections.
        paramClone.fCertStores = (List) ((Vector) fCertStores).clone();
        // super.clone copies references only, so without these copies the clone and the original
        // would share one list and one set, and a setter on either would change both. The date and
        // builder parameters stay shared, which holds because this class never mutates them in
        // place: setters store new copies and getters return copies. The CertStore and TrustAnchor
        // elements themselves are not copied.
        paramClone.fTrustAnchors = (Set) ((HashSet) fTrustAnchors).clone();

        fLogger.exiting(CLASS_NAME, method, paramClone);

        return paramClone;
    }

}
