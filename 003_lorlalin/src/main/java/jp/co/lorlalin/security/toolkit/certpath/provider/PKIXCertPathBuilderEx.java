/*
 * Builds PKIX certification paths one at a time, each checked by the injected
 * CertPathValidatorSpi. init must run first. It clones the caller's parameters, rewraps
 * trust-anchor certificates through X509CertificateWrapper, initializes the candidate builder and
 * collects the wrapped target certificates from the cert stores. Each getNext call first looks in
 * the optional CertPathCache for stored paths keyed by a target certificate. It rechecks those
 * paths against the stores and trust anchors before validating them. Otherwise it pulls candidates
 * from BasicCertPathCandidateBuilder, stores every tail of each candidate in the cache, and
 * returns the first candidate that validates.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorSpi;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PolicyNode;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderCertificate;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderException;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderParameters;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PKIXCertPathBuilderEx {
    
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.builder");
    
    private static final String CLASS_NAME = "PKIXCertPathBuilderEx";
    
    /**
     * Printed in front of both the start and the end marker of every certificate block in
     * toSummaryString.
     */
    private static final String STRING_SEPARATOR = 
        "=========================================================";
    
    /**
     * Private clone of the parameters given to init, with its trust-anchor certificates replaced
     * by wrapped ones. It feeds the candidate builder and is also the parameter object for every
     * validation and store lookup. Null until init gets past its null check.
     */
    private PKIXBuilderParameters fPKIXBuilderParameters;
    
    /**
     * Created in the constructor, initialized in init and asked for further candidates by getNext
     * once the cache yields nothing valid.
     */
    private BasicCertPathCandidateBuilder fCandidateBuilder;
    
    /**
     * May be null, in which case getNext neither reads cached paths nor stores new ones.
     */
    private CertPathCache fBuilderCache;
    
    private CertPathValidatorSpi fValidatorSpi;
    
    /**
     * Wrapped certificates matching the target constraints, in store order. Null before init and
     * after a failed init; getNext treats null as not initialized.
     */
    private List fTargetCertificateList;
        
    
    
    /**
     * Builds with default construction conditions. A null cache is accepted and simply turns
     * caching off; only the validator is required.
     */
    public PKIXCertPathBuilderEx(
        CertPathCache inCache, CertPathValidatorSpi inValidatorSpi) {
        
        String method = "PKIXCertPathBuilderEx(CertPathCache, CertPathValidatorSpi)";
        Object[] objects = {inCache, inValidatorSpi};
        fLogger.entering(CLASS_NAME, method, objects);
        
        if (inValidatorSpi == null) {
            NullPointerException exp = new NullPointerException("Null validator spi");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        fBuilderCache = inCache;
        
        fValidatorSpi = inValidatorSpi;
        
        fCandidateBuilder = new BasicCertPathCandidateBuilder();
        
        fLogger.exiting(CLASS_NAME, method);
        
    }
    
    
    
    /**
     * Like the other constructor, but the candidate builder receives a clone of the given
     * conditions rather than the caller's own object.
     */
    public PKIXCertPathBuilderEx(
        CertificationPathConstructionConditions inConditions, CertPathCache inCache,
        CertPathValidatorSpi inValidatorSpi) {
        String method = "PKIXCertPathBuilderEx(CertificationPathConstructionConditions, " + 
            "CertPathCache, CertPathValidatorSpi)";
        Object[] objects = {inConditions, inCache, inValidatorSpi};
        fLogger.entering(CLASS_NAME, method, objects);
        
        if (inConditions == null) {
            NullPointerException exp = new NullPointerException("Null conditions");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        if (inValidatorSpi == null) {
            NullPointerException exp = new NullPointerException("Null validator spi");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        fBuilderCache = inCache;
        
        fValidatorSpi = inValidatorSpi;
        
        fCandidateBuilder = new BasicCertPathCandidateBuilder(
            (CertificationPathConstructionConditions) inConditions.clone());
        
        fLogger.exiting(CLASS_NAME, method);
    
    }
    
    
    
    public void init(PKIXBuilderParameters inBuilderParameters)
        throws CertPathBuilderException {
        
        String method = "init(PKIXBuilderParameters)";
        fLogger.entering(CLASS_NAME, method, inBuilderParameters);
        
        // Cleared first so that an init that throws leaves the builder in the not-initialized
        // state, and getNext then throws IllegalStateException instead of using old parameters.
        fPKIXBuilderParameters = null;
        fTargetCertificateList = null;
        
        if (inBuilderParameters == null) {
            NullPointerException exp = new NullPointerException("Null builder parameters");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        // Working on a clone keeps the trust-anchor rewrite below from touching the caller's
        // parameter object.
        fPKIXBuilderParameters = (PKIXBuilderParameters) inBuilderParameters.clone();
        
        Set curTrustAnchors = fPKIXBuilderParameters.getTrustAnchors();
        // An empty anchor set is left as it is, since PKIXParameters.setTrustAnchors rejects an
        // empty set.
        if ( !curTrustAnchors.isEmpty() ) {
            HashSet newTrustAnchors = new HashSet();
            for (Iterator i = curTrustAnchors.iterator(); i.hasNext(); ) {
                TrustAnchor curTrustAnchor = (TrustAnchor) i.next();
                X509Certificate cert = curTrustAnchor.getTrustedCert();
                // Anchors given only as a name and public key have no certificate to wrap and are
                // kept unchanged.
                if (cert != null) {
                    X509Certificate wrapper = null;
                    try {
                        wrapper = X509CertificateWrapper.convert(cert);
                    } catch (Exception e) {
                        String message = "since wrap of a certificate went wrong, the certificate was thrown away";
                        fLogger.logp(Level.FINE, CLASS_NAME, method, message);
                        fLogger.logp(Level.FINEST, CLASS_NAME, method, message + " (" + cert.toString() + ")");
                        fLogger.throwingp(Level.FINEST, CLASS_NAME, method, e);
                        // The whole anchor is dropped, not kept unwrapped. If every anchor is
                        // dropped, the new set is empty and setTrustAnchors fails, which surfaces
                        // as a CertPathBuilderException.
                        continue;
                    }
                    // Reference comparison: when convert hands back the same object, the original
                    // anchor is reused. Otherwise a new anchor carries the wrapper with the same
                    // name constraints.
                    if (wrapper != cert) {
                        byte[] nc = curTrustAnchor.getNameConstraints();
                        TrustAnchor newTrustAnchor = new TrustAnchor(wrapper, nc);
                        newTrustAnchors.add(newTrustAnchor);
                    } else {
                        newTrustAnchors.add(curTrustAnchor);                    
                    }
                } else {
                    newTrustAnchors.add(curTrustAnchor);                    
                }
            }
            try {
                fPKIXBuilderParameters.setTrustAnchors(newTrustAnchors);
            } catch (Exception e) {
                CertPathBuilderException exp = 
                    new CertPathBuilderException("setup of trust anchors went wrong", e);
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
        }

        // Must come after the anchor rewrite so the candidate builder sees the wrapped anchor
        // certificates.
        fCandidateBuilder.init(fPKIXBuilderParameters);
        
        fTargetCertificateList = getTargetCertificates();
        // Null only when no store returned a match. A non-empty match whose every certificate
        // failed to wrap yields an empty list and passes. getNext then finds nothing in the cache
        // and goes straight to the candidate builder.
        if (fTargetCertificateList == null) {
            CertPathBuilderException exp = 
                new CertPathBuilderException("Internal error: target certificate not found");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        fLogger.exiting(CLASS_NAME, method);
        
    }
    
    
    
    /**
     * Returns the next validated path. Cached paths are scanned again from the start on every
     * call, so the same cached path is returned as long as it still passes. Only after the cache
     * offers nothing valid does the candidate loop run. That loop leaves only with a validated
     * path or an exception; how running out of candidates is reported is up to
     * fCandidateBuilder.getNext.
     */
    public PKIXCertPathBuilderResult getNext()
        throws CertPathBuilderException, InvalidAlgorithmParameterException {
        
        String method = "getNext()";
        fLogger.entering(CLASS_NAME, method);
        
        CertPathCandidate certPathCandidate = null;
        PKIXCertPathBuilderResult certPathBuilderResult = null;
        CertPath certPath = null;
        
        if (fTargetCertificateList == null) {
            IllegalStateException exp = new IllegalStateException("not initialized");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        // try cached paths for the target certificates first
        if (fBuilderCache != null) {
            Iterator targetCert = fTargetCertificateList.iterator();
            if ((targetCert != null)) {
                while (targetCert.hasNext()) {
                    X509Certificate cert = (X509Certificate) targetCert.next();
                    // One lookup per target certificate; a key the cache rejects is reported as an
                    // internal error and ends the call.
                    CertPathCacheCertificateKey key = new CertPathCacheCertificateKey(cert);
                    Collection col = null;
                    try {
                        col = fBuilderCache.get(key);
                    } catch (IllegalArgumentException e) {
                        CertPathBuilderException exp = new CertPathBuilderException(
                            "Internal Error:Illegal cache key");
                        fLogger.throwing(CLASS_NAME, method, exp);
                        throw exp;
                    }
                    if (col != null && col.size() > 0) {
                        for (Iterator ite = col.iterator(); ite.hasNext(); ) {
                            CertPathCacheValue value = (CertPathCacheValue) ite.next();
                            // Only builder values are expected under these keys; any other value
                            // type ends the whole call with an exception instead of being skipped.
                            if (value instanceof CertPathCachePKIXCertPathBuilderValue) {
                                CertPathCachePKIXCertPathBuilderValue bvalue = 
                                    (CertPathCachePKIXCertPathBuilderValue) value;
                                List certificates = bvalue.getCertificates();
                                try {
                                    // Built before checkCache so a stored list that can no longer
                                    // form a path fails the call as an internal error.
                                    certPath = new X509CertPathImpl(certificates);
                                } catch (CertificateException e) {
                                    throw new CertPathBuilderException(
                                        "Internal error: " + 
                                        e.getClass().getName() + ": " + e.getMessage(), e);
                                }
                                boolean isValid;
                                try {
                                    // Rejects stale entries: every certificate must still be
                                    // present in a configured store and a trust anchor must still
                                    // be found for the list; otherwise the entry is skipped.
                                    isValid = checkCache(certificates);
                                } catch (CertPathBuilderException e) {
                                    fLogger.throwing(CLASS_NAME, method, e);
                                    throw e;
                                }
                                if (!isValid) {
                                    continue;
                                }
                                
                                fLogger.logp(Level.FINE, CLASS_NAME, method, 
                                    "candidate of CertPath on cache found");
                                try {
                                    // A validation failure only skips this cached entry, while a
                                    // parameter problem ends the call.
                                    certPathBuilderResult = validate(certPath);
                                } catch (CertPathValidatorException e) {
                                    fLogger.logp(Level.FINE, CLASS_NAME, method, 
                                        "candidate of CertPath validation failed:" + e.getMessage());
                                    if (fLogger.isLoggable(Level.FINE)) {
                                        fLogger.logp(Level.FINE, CLASS_NAME, method, 
                                            toSummaryString(certPath));
                                    }
                                    if (fLogger.isLoggable(Level.FINEST)) {
                                        fLogger.logp(Level.FINEST, CLASS_NAME, method, 
                                            certPath.toString());
                                    }
                                    continue;
                                } catch (InvalidAlgorithmParameterException e) {
                                    fLogger.throwing(CLASS_NAME, method, e);
                                    throw e;
                                }
                                fLogger.logp(Level.FINE, CLASS_NAME, method, 
                                    "candidate of CertPath validation succeeded");
                                if (fLogger.isLoggable(Level.FINE)) {
                                    fLogger.logp(Level.FINE, CLASS_NAME, method, 
                                        toSummaryString(certPath));
                                }
                                if (fLogger.isLoggable(Level.FINEST)) {
                                    fLogger.logp(Level.FINEST, CLASS_NAME, method, 
                                        certPath.toString());
                                }
                                fLogger.exiting(CLASS_NAME, method, certPathBuilderResult);
                                return certPathBuilderResult;
                            } else {
                                throw new CertPathBuilderException("Unknown cache" + 
                                    "(value:CertPathCachePKIXCertPathBuilderValue)");
                            }
                        }
                    }
                }
            }
        }
        
        while (true) {
            // Each pass takes a fresh candidate; a candidate that fails validation is dropped and
            // the loop asks again.
            certPathCandidate = fCandidateBuilder.getNext();
            
            fLogger.logp(Level.FINE, CLASS_NAME, method, "candidate of CertPath found");
            try {
                // Any CertificateException while turning the candidate into a path ends the call
                // rather than skipping the candidate.
                certPath = certPathCandidate.getCertPath();
            } catch (CertificateException e) {
                CertPathBuilderException exp = new CertPathBuilderException(
                    "Internal error: " + 
                    e.getClass().getName() + ": " + e.getMessage(), e);
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
            // store each tail of the candidate path under its first certificate
            if (fBuilderCache != null) {
                List certificates = certPath.getCertificates();
 
				// For a path [A, B, C] this stores A -> [A, B, C], B -> [B, C] and C -> [C], so a
				// later build targeting B finds [B, C] in the cache. Tails are stored before
				// validation, so paths that then fail are cached too; the cache phase rechecks and
				// revalidates them.
				for (int i=0, size=certificates.size(); i<size; i++ ) { 
                    Certificate certificate = (Certificate)certificates.get(i);
                    CertPathCacheCertificateKey keyS = new CertPathCacheCertificateKey(
                        certificate);
                    CertPathCachePKIXCertPathBuilderValue valS = 
                        new CertPathCachePKIXCertPathBuilderValue(
                            certificates.subList(i, certificates.size()) );

                    Collection colS = null;
                    boolean isStored = false;
                    try {
                        colS = fBuilderCache.get(keyS);
                    } catch (IllegalArgumentException e) {
                        CertPathBuilderException exp = new CertPathBuilderException(
                            "Internal Error:Illegal cache key");
                        fLogger.throwing(CLASS_NAME, method, exp);
                        throw exp;
                    }
                    if (colS != null && colS.size() > 0) {
                        for (Iterator colSIterator = colS.iterator(); (colSIterator.hasNext());) {
                            CertPathCachePKIXCertPathBuilderValue val = 
                                (CertPathCachePKIXCertPathBuilderValue) colSIterator.next();
                            // Compared by the value's equals; one equal tail already under this
                            // key is enough to skip the put, so repeated candidates don't pile up
                            // duplicate entries.
                            isStored = valS.equals(val);
                            if (isStored) {
                                break;
                            }
                        }
                    }
                    if (isStored == false) {
                        fBuilderCache.put(keyS, valS);
                    }
                }
            }
            try {
                // Validation failures fall through to the next candidate below;
                // InvalidAlgorithmParameterException is passed on to the caller.
                certPathBuilderResult = validate(certPath);
            } catch (CertPathValidatorException e) {
                fLogger.logp(Level.FINE, CLASS_NAME, method, 
                    "candidate of CertPath validation failed:" + e.getMessage());
                if (fLogger.isLoggable(Level.FINE)) {
                    fLogger.logp(Level.FINE, CLASS_NAME, method, toSummaryString(certPath));
                }
                if (fLogger.isLoggable(Level.FINEST)) {
                    fLogger.logp(Level.FINEST, CLASS_NAME, method, certPath.toString());
                }
                continue;
            } catch (InvalidAlgorithmParameterException e) {
                fLogger.throwing(CLASS_NAME, method, e);
                throw e;
            }
            
            fLogger.logp(Level.FINE, CLASS_NAME, method, "candidate of CertPath validation succeeded");
            if (fLogger.isLoggable(Level.FINE)) {
                fLogger.logp(Level.FINE, CLASS_NAME, method, toSummaryString(certPath));
            }
            if (fLogger.isLoggable(Level.FINEST)) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, certPath.toString());
            }
            
            break;
        }
        
        fLogger.exiting(CLASS_NAME, method, certPathBuilderResult);
        
        return certPathBuilderResult;
        
    }
    
    
    
    /**
     * Delegates entirely to the candidate builder's description.
     */
    public String toString() {
        String method = "toString()";
        fLogger.entering(CLASS_NAME, method);
        
        String candidateBuilderStr = fCandidateBuilder.toString();
        
        fLogger.exiting(CLASS_NAME, method, candidateBuilderStr);
        return candidateBuilderStr;
    
    }
    
    
    
    /**
     * Runs the SPI with the builder parameters, which are PKIXParameters too, and repackages its
     * anchor, policy tree and subject public key together with the same path as a builder result.
     * The cast assumes the SPI returns a PKIX validator result.
     */
    private PKIXCertPathBuilderResult validate(CertPath inCertPath)
        throws InvalidAlgorithmParameterException, CertPathValidatorException {

        String method = "validate(CertPath)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inCertPath);
        
        PKIXCertPathValidatorResult certPathValidatorResult = null;
        try {
            certPathValidatorResult =
                (PKIXCertPathValidatorResult)fValidatorSpi.engineValidate(inCertPath, fPKIXBuilderParameters);
        } catch (CertPathValidatorException e) {
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, e);
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, e);
            throw e;
        }
        
        TrustAnchor trustAnchor = certPathValidatorResult.getTrustAnchor();
        PolicyNode policyNode = certPathValidatorResult.getPolicyTree();
        PublicKey publicKey = certPathValidatorResult.getPublicKey();
        
        PKIXCertPathBuilderResult certPathBuilderResult = 
            new PKIXCertPathBuilderResult(inCertPath, trustAnchor, policyNode, publicKey);
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, certPathBuilderResult);
        
        return certPathBuilderResult;
            
    }
    
    
    
    private List getTargetCertificates() throws CertPathBuilderException {
        
        String method = "getTargetCertificates()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // The target constraints must be an X509CertSelector here; a null selector asks each store
        // for all certificates it can return.
        X509CertSelector certSelector =
            (X509CertSelector)fPKIXBuilderParameters.getTargetCertConstraints();
        
        List certStoreList = fPKIXBuilderParameters.getCertStores();
        Iterator certStoreIterator = certStoreList.iterator();
        ArrayList selectCertCollectionList = new ArrayList();
        while (certStoreIterator.hasNext()) {
            CertStore certStoreObject = (CertStore)certStoreIterator.next();
            try {
                Collection selectCertCollection =
                    certStoreObject.getCertificates(certSelector);
                // Empty results are skipped, so the list stays empty exactly when no store
                // matched.
                if (!selectCertCollection.isEmpty()) {
                    selectCertCollectionList.add(selectCertCollection);
                }                    
            } catch (CertStoreException e) {
                // One failing store aborts the search instead of being skipped.
                CertPathBuilderException exp = new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, exp);
                throw exp;
            }
        }
        
        // Null, not an empty list, is the signal init uses to report that no target was found.
        if (selectCertCollectionList.isEmpty()) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, null);
            return null;
        }
        
        List targetCertList = sortTargetCertificate(selectCertCollectionList);
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, targetCertList);
        
        return targetCertList;
        
    }
    
    
    
    /**
     * Flattens the per-store collections into one list, keeping store order and each collection's
     * iteration order. No reordering happens and duplicates across stores are kept. Each
     * certificate is replaced by its X509CertificateWrapper form.
     */
    private List sortTargetCertificate(List inSelectCertCollectionList) 
        throws CertPathBuilderException {
        
        String method = "sortTargetCertificate(List)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inSelectCertCollectionList);
        
        Iterator certCollectionIterator = inSelectCertCollectionList.iterator();
        List targetCertificateList = new ArrayList();
        while (certCollectionIterator.hasNext()) {
            Collection certCollection = (Collection)certCollectionIterator.next();
            Iterator certIterator = certCollection.iterator();
            while (certIterator.hasNext()) {
                X509Certificate cert = (X509Certificate) certIterator.next();
                X509Certificate wrapper = null; 
                try {
                    wrapper = X509CertificateWrapper.convert(cert);
                } catch (Exception e) {
                    String message = "since wrap of a certificate went wrong, the certificate was thrown away";
                    fLogger.logp(Level.FINE, CLASS_NAME, method, message);
                    fLogger.logp(Level.FINEST, CLASS_NAME, method, message + " (" + cert.toString() + ")");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, e);
                    // A certificate that can't be wrapped is left out; the rest of the targets are
                    // still returned.
                    continue;
                }
                targetCertificateList.add(wrapper);
            }
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, targetCertificateList);
        
        return targetCertificateList;    
    }
          
    
    
    /**
     * Decides whether a cached certificate list is still usable, in two stages. First every entry
     * must be an X509Certificate that exactly matches a certificate in at least one configured
     * store. Then a trust-anchor finder, with issuer comparison and signature checks on, must find
     * an anchor for the list. For example, [A, B] with A in a store but B in none returns false at
     * B, and the finder never runs.
     */
    private boolean checkCache(List inCertificates) throws CertPathBuilderException {
        String method = "checkCache(List)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inCertificates);
    
        Iterator certificateIterator = inCertificates.iterator();
        // Starts true, so an empty list passes the store stage and is decided by the anchor finder
        // alone.
        boolean result = true;
        while (certificateIterator.hasNext()) {
            Certificate cert = (Certificate) certificateIterator.next();
            if (!(cert instanceof X509Certificate)) {
                result = false;
                break;
            }
            X509CertSelector certSelector = new X509CertSelector();
            // setCertificate makes the selector match only a certificate equal to this one.
            certSelector.setCertificate((X509Certificate) cert);
            List certStoreList = fPKIXBuilderParameters.getCertStores();
            Iterator certStoreIterator = certStoreList.iterator();
            // Reset for each certificate; it becomes true again only when some store holds this
            // certificate.
            result = false;
            while (certStoreIterator.hasNext()) {
                CertStore certStoreObject = (CertStore) certStoreIterator.next();
                Collection selectCertCollection;
                try {
                    selectCertCollection =
                        certStoreObject.getCertificates(certSelector);
                } catch (CertStoreException e) {
                    CertPathBuilderException exp =
                        new CertPathBuilderException(e);
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, exp);
                    throw exp;
                }
                if ((selectCertCollection != null)
                && (selectCertCollection.size() > 0)) {
                    result = true;
                    break;
                }
            }
            // Stops at the first certificate no store holds, leaving result false.
            if (!result) {
                break;
            }
        }
        
        if (result) {
            TrustAnchor targetTrustAnchor = null;
            Set trustAnchor = fPKIXBuilderParameters.getTrustAnchors();
            TrustAnchorFinderParameters finderParameters = null;
            try {
                finderParameters = new TrustAnchorFinderParameters(trustAnchor);
            } catch (IllegalArgumentException e) {
                CertPathBuilderException exp =
                    new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, exp);
                throw exp;
            } catch (NullPointerException e) {
                CertPathBuilderException exp =
                    new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, exp);
                throw exp;
            }
            // Uses the same signature provider as validation; it may be null.
            String sigProvider = fPKIXBuilderParameters.getSigProvider();
            finderParameters.setSigProvider(sigProvider);
            // Both flags make the finder match an anchor by issuer name and check the signature
            // with the anchor's key, not by name alone.
            finderParameters.setIssuerCompared(true);
            finderParameters.setSignatureVerified(true);
            TrustAnchorFinderCertificate trustAnchorFinder = new
                TrustAnchorFinderCertificate();
            trustAnchorFinder.init(finderParameters);
            try {
                trustAnchorFinder.setCertificates(inCertificates);
            } catch (IllegalArgumentException e) {
                CertPathBuilderException exp =
                    new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, exp);
                throw exp;
            }
            try {
                // Only the first anchor found matters; null means no configured anchor fits the
                // list, so the cached path is rejected.
                targetTrustAnchor = trustAnchorFinder.findNext();
            } catch (TrustAnchorFinderException e) {
                CertPathBuilderException exp =
                    new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, exp);
                throw exp;
            }
            if (targetTrustAnchor == null) {
                result = false;
            }
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(result));
        return result;
    }

    
    
    /**
     * Renders one block per certificate with only issuer and serial number. For two certificates
     * the text starts with the path type, then "Cert Path (Summary)(length = 2): [", then blocks
     * numbered 1 and 2, then "]". Every element is cast to X509Certificate.
     */
    private String toSummaryString(CertPath inCertPath) {
        
        String lf = System.getProperty("line.separator");
        
        List certificatesList = inCertPath.getCertificates();
        int size = certificatesList.size();
        
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append(inCertPath.getType()).append(" Cert Path (Summary)");
        stringBuffer.append("(length = ").append(size).append("): ");
        stringBuffer.append("[").append(lf);
        
        // Block numbers are one-based: index 0 prints as Certificate 1.
        for (int index = 0; index < size; index++) {
            stringBuffer.append(STRING_SEPARATOR).append("Certificate ");
            stringBuffer.append(index + 1).append(" start.");
            stringBuffer.append(lf);
            
            X509Certificate certificate = (X509Certificate)certificatesList.get(index);
            stringBuffer.append("IssuerDN:").append(certificate.getIssuerDN().getName());
            stringBuffer.append(lf);
            stringBuffer.append("SerialNumber:").append(certificate.getSerialNumber().toString());
            stringBuffer.append(lf);
            stringBuffer.append(STRING_SEPARATOR).append("Certificate ");
            stringBuffer.append(index + 1).append(" end.");
            stringBuffer.append(lf).append(lf);
        }
        
        stringBuffer.append("]");
        
        return stringBuffer.toString();
    }
}
