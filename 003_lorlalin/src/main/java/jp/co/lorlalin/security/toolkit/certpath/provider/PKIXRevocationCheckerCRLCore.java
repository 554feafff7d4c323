/*
 * Decides the revocation status of one X.509 certificate from CRLs, keeping per-instance state
 * between calls. The constructor stores the path builder and init() installs the parameters and
 * empties both lists; checkCertStatus() then answers from already-validated cached CRLs and, only
 * when that gives status 11, searches the configured CertStores. A CRL taken from the stores is
 * wrapped, filtered by the parameter date, checked against the certificate's scope through its
 * issuing distribution point, and validated with a path built by the shared builder. The status
 * then comes from the certificate's entry in that CRL, and the CRL joins the cache. The pending
 * list holds CRLs under validation so a nested check never validates the same CRL again.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.NameConcatenator;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.X509CoreCRLEntryFactory;
import jp.co.lorlalin.security.toolkit.util.X509CoreCRLFactory;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.X509GeneralNamesComparator;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X501RelativeDistinguishedName;
import jp.co.lorlalin.security.toolkit.x509.X509BasicConstraints;
import jp.co.lorlalin.security.toolkit.x509.X509CRLDistributionPoints;
import jp.co.lorlalin.security.toolkit.x509.X509DistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509DistributionPointName;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509ReasonCode;

/**
 * Stateful revocation checker: init() must run before either checkCertStatus overload, or they
 * throw IllegalStateException.
 */
public class PKIXRevocationCheckerCRLCore {

    /**
     * Shared by all instances and static helpers; every method brackets its work with
     * entering/exiting or throwing records on it.
     */
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

    /**
     * Class name passed to every log record so entries can be traced back to this class.
     */
    private static final String CLASS_NAME = "PKIXRevocationCheckerCRLCore";

    /** CertPath builder service provider */
    private CertPathBuilderSpi fCertPathBuilder = null;

    /** Parameters of the revocation check */
    private PKIXRevocationCheckerCRLParameters fParameters = null;

    /** Cached CRLs that have already been validated */
    private Vector fCacheList = null;

    /** CRLs currently being processed */
    private Vector fPendingList = null;

    /**
     * Platform line separator used only to split multi-line FINE log messages.
     */
    private static final String LS = System.getProperty("line.separator");

    /**
     * The builder is mandatory because it is handed to every PKIXRevocationCheckerCRLValidator
     * created in checkCertStatusByCertStores.
     */
    public PKIXRevocationCheckerCRLCore(CertPathBuilderSpi inBuilder) {
        final String method = "PKIXRevocationCheckerCRLCore(CertPathBuilderSpi)";
        fLogger.entering(CLASS_NAME, method, inBuilder);
        if (null == inBuilder) {
            NullPointerException e = new NullPointerException("Null CertPathBuilderSpi(param:inBuilder)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        // Kept for the lifetime of the object; init() does not replace it.
        fCertPathBuilder = inBuilder;
        fLogger.logp(Level.FINEST, CLASS_NAME, method, "STATE S0");
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Validates and installs new parameters, then empties the cache and pending lists so CRLs
     * accepted under earlier parameters are not reused.
     */
    public void init(PKIXRevocationCheckerCRLParameters inParameters) {
        final String method = "init(PKIXRevocationCheckerCRLParameters)";
        fLogger.entering(CLASS_NAME, method, inParameters);
        // The pending list is non-empty only while validate() is running, so a call arriving
        // during a CRL validation returns early and leaves the parameters and both lists
        // untouched.
        if ((null != fPendingList) && (false == fPendingList.isEmpty())) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION The panding CRLs are found.");
            fLogger.exiting(CLASS_NAME, method);
            return;
        }
        // The date, at least one CertStore, at least one trust anchor and builder parameters are
        // all required; a missing one fails here, not midway through a check.
        if (null == inParameters) {
            NullPointerException e = new NullPointerException("Null PKIXRevocationCheckerCRLParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        if (null == inParameters.getDate()) {
            IllegalArgumentException e = new IllegalArgumentException("Null Date in the PKIXRevocationCheckerCRLParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        if (true == inParameters.getCertStores().isEmpty()) {
            IllegalArgumentException e = new IllegalArgumentException("Empty CertStore in the PKIXRevocationCheckerCRLParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        Set curTrustAnchors = inParameters.getTrustAnchors();
        if (true == curTrustAnchors.isEmpty()) {
            IllegalArgumentException e = new IllegalArgumentException("Empty TrustAnchor in the PKIXRevocationCheckerCRLParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        if (null == inParameters.getPKIXBuilderParameters()) {
            IllegalArgumentException e = new IllegalArgumentException("Null PKIXBuilderParameters in the PKIXRevocationCheckerCRLParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        // Delta CRLs are not processed, so parameters asking for them are rejected outright.
        if (true == inParameters.isUseDeltas()) {
            IllegalArgumentException e = new IllegalArgumentException("Invalid boolean(param:UseDeltas) in the PKIXRevocationCheckerCRLParameters(param:inParameters)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }

        // Stored as a clone; later calls read fParameters only, never inParameters.
        fParameters = (PKIXRevocationCheckerCRLParameters)inParameters.clone();

        // Both lists are created together on the first init(), so a null fCacheList also means a
        // null fPendingList.
        if (null == fCacheList) {
            fCacheList = new Vector();
            fPendingList = new Vector();
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "STATE S1");
        }

        // Cleared on every successful init(), including the first, so each parameter set starts
        // with no cached CRLs.
        fCacheList.clear();
        fPendingList.clear();
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Checks a version 3 certificate; the CA flag used for scope checks comes from its
     * basicConstraints, so the anchor flag passed on is ignored for it.
     */
    public PKIXRevocationCheckerCRLResult checkCertStatus(X509Certificate inCertificate) throws CertificateException{
        final String method = "checkCertStatus(X509Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);
        if (null == inCertificate) {
            NullPointerException e = new NullPointerException("Null X509Certificate(param:inCertificate)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        // getVersion() returns 3 for an X.509 v3 certificate; v1 and v2 certificates must use the
        // two-argument overload.
        if (3 != inCertificate.getVersion()) {
            CertificateException e = new CertificateException("Invalid X509Certificate(param:inCertificate)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        // Certificates the utility reports as unsupported are refused before any CRL is looked at.
        if (false == PKIXRevocationCheckerX509CertificateUtil.checkSupported(inCertificate)) {
            CertificateException e = new CertificateException("Unsupport X509Certificate(param:inCertificate)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        // Checked after the argument checks, so an invalid certificate reports its own error even
        // before init().
        if (null == fParameters) {
            IllegalStateException e = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        if (true == fLogger.isLoggable(Level.FINE)) {
            fLogger.logp(Level.FINE, CLASS_NAME, method, "Target certificate's info" + LS +
                                                         "Issuer    :" + inCertificate.getIssuerDN().getName() + LS +
                                                         "SerialNo  :" + inCertificate.getSerialNumber().toString());
        }

        // Cache first: a CRL validated earlier for this issuer answers without any CertStore
        // access or path building.
        PKIXRevocationCheckerCRLResult result = checkCertStatusByCacheList(inCertificate, true);
        // Status 11 is what both lookups return when no CRL covered the certificate, so only that
        // value falls through to the stores.
        if (11 != result.getCertStatus()) {
            fLogger.exiting(CLASS_NAME, method, result);
            return result;
        }
        // The stores' answer is returned as is, even when it is also 11.
        result = checkCertStatusByCertStores(inCertificate, true);
        fLogger.exiting(CLASS_NAME, method, result);
        return result;
    }

    /**
     * Checks a certificate that is not version 3; such certificates carry no basicConstraints, so
     * inIsAnchor supplies the CA flag that verifyScope needs.
     */
    public PKIXRevocationCheckerCRLResult checkCertStatus(X509Certificate inCertificate, boolean inIsAnchor) throws CertificateException {
        final String method = "checkCertStatus(X509Certificate, boolean)";
        fLogger.entering(CLASS_NAME, method, new Object[]{inCertificate, new Boolean(inIsAnchor)});
        if (null == inCertificate) {
            NullPointerException e = new NullPointerException("Null X509Certificate(param:inCertificate)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        // The reverse of the one-argument overload: a v3 certificate is refused here and must go
        // through checkCertStatus(X509Certificate).
        if (3 == inCertificate.getVersion()) {
            CertificateException e = new CertificateException("Invalid X509Certificate(param:inCertificate)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        if (null == fParameters) {
            IllegalStateException e = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }
        if (true == fLogger.isLoggable(Level.FINE)) {
            fLogger.logp(Level.FINE, CLASS_NAME, method, "Target certificate's information" + LS +
                                                         "Issuer    :" + inCertificate.getIssuerDN().getName() + LS +
                                                         "SerialNo  :" + inCertificate.getSerialNumber().toString());
        }

        // Same two-stage lookup as the other overload, but with the caller's anchor flag instead
        // of true.
        PKIXRevocationCheckerCRLResult result = checkCertStatusByCacheList(inCertificate, inIsAnchor);
        if (11 != result.getCertStatus()) {
            fLogger.exiting(CLASS_NAME, method, result);
            return result;
        }
        result = checkCertStatusByCertStores(inCertificate, inIsAnchor);
        fLogger.exiting(CLASS_NAME, method, result);
        return result;
    }

    /**
     * Builds a new set on every call, so callers may change it freely; it holds only the CRL
     * distribution points OID.
     */
    public static Set getSupportedExtensionOIDs() {
        final String method = "getSupportedExtensionOIDs()";
        fLogger.entering(CLASS_NAME, method);
        // CRL distribution points
        Set supportedOID = new HashSet();
        supportedOID.add("2.5.29.31");
        fLogger.exiting(CLASS_NAME, method, supportedOID);
        return supportedOID;
    }

    /**
     * Removes from the caller's collection every entry equal to the CRL distribution points OID,
     * leaving the ones this class does not handle.
     */
    public static void confirmSupportedExtensionOIDs(Collection inOIDCollection) {
        final String method = "confirmSupportedExtensionOIDs(Collection)";
        fLogger.entering(CLASS_NAME, method, inOIDCollection);
        if (null == inOIDCollection) {
            NullPointerException e = new NullPointerException("Null Collection(param:oids)");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }

        // Removal goes through the iterator, so the collection's iterator must support remove().
        Iterator it = inOIDCollection.iterator();
        while (it.hasNext()) {
            // Compared with equals, so only String entries with exactly this dotted form are
            // removed; other element types stay.
            if ("2.5.29.31".equals(it.next())) {
                // checked CRL distribution points
                it.remove();
            }
        }
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Looks for the answer among CRLs cached by earlier successful store lookups; every failure
     * along the way is reported as status 11 so the caller moves on to the CertStores.
     */
    private PKIXRevocationCheckerCRLResult checkCertStatusByCacheList(X509Certificate inCertificate, boolean inIsAnchor) throws CertificateException {
        final String method = "checkCertStatusByCacheList(X509Certificate, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[]{inCertificate, new Boolean(inIsAnchor)});
        if (null == fCacheList) {
            IllegalStateException e = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }

        // Right after init() the cache is empty and the store lookup is the only source.
        if (true == fCacheList.isEmpty()) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Empty CacheList");
            PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
            result.setCertStatus(11);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            return result;
        }

        // Selects CRLs whose issuer name equals the certificate's issuer DN as a string, e.g.
        // every cached CRL issued by that certificate's issuing CA.
        X509CRLSelector crlSelector = new X509CRLSelector();
        Vector             crlIssuerList = new Vector();
        crlIssuerList.clear();
        crlIssuerList.add(inCertificate.getIssuerDN().getName());
        try {
            crlSelector.setIssuerNames(crlIssuerList);
        } catch (IOException where) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
            PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
            result.setCertStatus(11);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            return result;
        }

        // The cache list is exposed through a collection cert store so the same X509CRLSelector
        // matching applies to cached CRLs.
        CollectionCertStoreParameters certStoreParam = new CollectionCertStoreParameters(fCacheList);
        X509CollectionCertStore       cacheCertStore;
        try {
            cacheCertStore = new X509CollectionCertStore(certStoreParam);
        } catch(InvalidAlgorithmParameterException where) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
            PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
            result.setCertStatus(11);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            return result;
        }
        PKIXRevocationCheckerX509CRLListSet interimCRLs = new PKIXRevocationCheckerX509CRLListSet();
        try {
            // Copied into a separate list set, so removals from fCacheList in the loop below do
            // not shift the indices used here.
            interimCRLs.addAll(cacheCertStore.engineGetCRLs(crlSelector));
        } catch (CertStoreException where) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
            PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
            result.setCertStatus(11);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            return result;
        }

        int interimCRLsSize = interimCRLs.size();
        if (true == fLogger.isLoggable(Level.FINE)) {
            fLogger.logp(Level.FINE, CLASS_NAME, method, "The CRLs found " + Integer.toString(interimCRLsSize) + " from cache.");
        }

        if (0 == interimCRLsSize) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Interim CRLs aren't found");
            PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
            result.setCertStatus(11);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            return result;
        }

        // After sort(), the first CRL in that order whose scope covers the certificate decides the
        // result; cached CRLs are not validated again.
        interimCRLs.sort();
        for (int ii = 0; ii < interimCRLsSize; ii++) {
            X509CRL curCRL = interimCRLs.get(ii);
            if (true == fLogger.isLoggable(Level.FINE)) {
                fLogger.logp(Level.FINE, CLASS_NAME, method, "CRL's information" + LS +
                                                             "Issuer    :" + curCRL.getIssuerDN().getName() + LS +
                                                             "ThisUpdate:" + curCRL.getThisUpdate().toString());
            }
            try {
                // A cached CRL that is out of scope is skipped but kept, since it may cover other
                // certificates from the same issuer.
                if (true == PKIXRevocationCheckerCRLCore.verifyScope(curCRL, inCertificate, inIsAnchor)) {
                    PKIXRevocationCheckerCRLResult result = generateResult(inCertificate, curCRL);
                    fLogger.logp(Level.FINEST, CLASS_NAME, method, "RESULT The CRL which performs the revocation check of the certificate is " + curCRL.toString());
                    fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
                    return result;
                } else {
                    fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: verify scope.");
                }
            } catch (CRLException where) {
                // Invalid CRL reject
                fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
                // A CRL whose extensions fail to decode, or whose scope covers only attribute
                // certificates, is dropped from the cache so later lookups skip it.
                fCacheList.remove(curCRL);
                fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: invalid the CRL.");
                continue;
            }
        }
        fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION The CRL which has verified the scope isn't found");
        PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
        result.setCertStatus(11);
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
        return result;
    }

    /**
     * Collects CRLs from all configured CertStores, drops unusable ones, and returns the result
     * from the first CRL that is new, in scope and validated; that CRL is then cached.
     */
    private PKIXRevocationCheckerCRLResult checkCertStatusByCertStores(X509Certificate inCertificate, boolean inIsAnchor) throws CertificateException {
        final String method = "checkCertStatusByCertStores(X509Certificate, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[]{inCertificate, new Boolean(inIsAnchor)});
        // A null pending list means init() never ran, since init() creates it together with the
        // cache list.
        if ((null == fParameters) || (null == fPendingList)) {
            IllegalStateException e = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, e);
            throw e;
        }

        X509CRLSelector crlSelector = new X509CRLSelector();
        Vector             crlIssuerList = new Vector();
        crlIssuerList.clear();
        // The same issuer-name selector as the cache lookup, so only CRLs naming the certificate's
        // issuer are fetched.
        crlIssuerList.add(inCertificate.getIssuerDN().getName());
        try {
            crlSelector.setIssuerNames(crlIssuerList);
        } catch (IOException where) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
            PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
            result.setCertStatus(11);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            return result;
        }

        List certStores = fParameters.getCertStores();
        PKIXRevocationCheckerX509CRLListSet interimCRLs = new PKIXRevocationCheckerX509CRLListSet();
        int certStoresSize = certStores.size();
        // Stores are read in their configured order and their CRLs merged into one list set before
        // any is used.
        for (int ii = 0; ii < certStoresSize; ii++) {
            try {
                CertStore certStore = (CertStore)certStores.get(ii);
                // A CertStoreException from one store skips only that store; the CRLs from the
                // other stores are still used.
                Collection all = certStore.getCRLs(crlSelector);
                Vector crlList = new Vector();
                Iterator it = all.iterator();
                while (it.hasNext()) {
                    X509CRL crl = (X509CRL)it.next();
                    X509CRL wrappedCRL = null;
                    try {
                        // Each CRL is converted with X509CRLWrapper before use; a CRL whose
                        // conversion throws is dropped and the rest of that store's CRLs are still
                        // taken.
                        wrappedCRL = X509CRLWrapper.convert(crl);
                    } catch (Exception ex) {
                        // for a recovery from an error
                        String description = "Since wrap of a CRL went wrong, the CRL was thrown away";

                        fLogger.logp(Level.FINE,
                                     CLASS_NAME, method,
                                     description);
                        fLogger.logp(Level.FINEST,
                                     CLASS_NAME, method,
                                     description + " (" + crl.toString() + ")");
                        fLogger.throwingp(Level.FINEST,
                                          CLASS_NAME, method,
                                          ex);
                        continue;
                    }
                    crlList.add(wrappedCRL);
                }
                // CRLs are collected per store first and added to the set only after the whole
                // store was read.
                interimCRLs.addAll(crlList);
            } catch (IndexOutOfBoundsException where) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
                PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
                result.setCertStatus(11);
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
                return result;
            } catch (CertStoreException where) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, where.toString());
                continue;
            }
        }

        if (true == fLogger.isLoggable(Level.FINE)) {
            fLogger.logp(Level.FINE, CLASS_NAME, method, "The CRLs found " + Integer.toString(interimCRLs.size()) + " from CertStores.");
        }

        // CRLs are filtered against the parameter date before the validator is built or any scope
        // check runs.
        interimCRLs.filter(fParameters.getDate());
        // One validator, built from the stored parameters and builder, serves every candidate CRL
        // in this call.
        PKIXRevocationCheckerCRLValidator curCRLValidator = new PKIXRevocationCheckerCRLValidator(fParameters, fCertPathBuilder);
        PKIXRevocationCheckerX509CRLListSet curRemovedCRLs = null;
        curRemovedCRLs = interimCRLs.getCRLList(1);
        curRemovedCRLs = interimCRLs.getCRLList(2);
        curRemovedCRLs = interimCRLs.getCRLList(3);

        // Sorting fixes the order in which candidates are tried; the first that passes every check
        // wins.
        interimCRLs.sort();
        int interimCRLsSize = interimCRLs.size();
        if (true == fLogger.isLoggable(Level.FINE)) {
            fLogger.logp(Level.FINE, CLASS_NAME, method, "The CRLs remained " + Integer.toString(interimCRLsSize) + ", the result of removeing invalid CRLs.");
        }

        for (int ii = 0; ii < interimCRLsSize; ii++) {
            X509CRL curCRL = interimCRLs.get(ii);
            if (true == fLogger.isLoggable(Level.FINE)) {
                fLogger.logp(Level.FINE, CLASS_NAME, method, "CRL's information" + LS +
                                                             "Issuer    :" + curCRL.getIssuerDN().getName() + LS +
                                                             "ThisUpdate:" + curCRL.getThisUpdate().toString());
            }
            // A CRL in the pending list is being validated by a call further up, so using it here
            // would recurse; one in the cache list was already tried by the cache lookup before
            // this method ran.
            if (true == fPendingList.contains(curCRL) || true == fCacheList.contains(curCRL)) {
                fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: remove the CRL. Reason: Already it exists in the pending list or the cache list.");
                continue;
            }
            try {
                // Scope is checked before validation so out-of-scope CRLs never cost a path build.
                if (false == PKIXRevocationCheckerCRLCore.verifyScope(curCRL, inCertificate, inIsAnchor)) {
                    fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: verify scope.");
                    continue;
                }
            } catch (CRLException where) {
                // Invalid CRL reject
                fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: invalid the CRL.");
                continue;
            }
            try {
                // validate() turns a CRLException from the validator into false, so a CRL that
                // fails validation is skipped and the next candidate is tried.
                if (false == validate(curCRL, curCRLValidator)) {
                    fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: validate.");
                    continue;
                }
            } catch (NoSuchProviderException where) {
                // Incorrect signatur provider
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Incorrect signatur provider.");
                // A missing signature provider is not tied to one CRL, so the whole search stops
                // with status 11 instead of trying the next CRL.
                PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
                result.setCertStatus(11);
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
                return result;
            }
            try {
                // The CRL enters the cache only after its entry decoded, so a CRL whose reason
                // code cannot be decoded is neither used nor cached.
                PKIXRevocationCheckerCRLResult result = generateResult(inCertificate, curCRL);
                fCacheList.add(curCRL);
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, "");
                return result;
            } catch (CRLException where) {
                // Invalid CRL reject
                fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: invalid the CRL.");
            }
        }
        // Reached when the store set is empty after filtering or every candidate was skipped.
        fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION The CRL which has verified the scope isn't found");
        PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();
        result.setCertStatus(11);
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
        return result;
    }

    /**
     * Returns a Boolean to show whether validation went well.
     * @param inCRL This is need to validate.
     * @param inCRLValidator This is what validates.
     * @return true:validation went well, false:validation went wrong.
     */
    private boolean validate(X509CRL inCRL, PKIXRevocationCheckerCRLValidator inCRLValidator) throws NoSuchProviderException {
        final String method = "validate(X509CRL, PKIXRevocationCheckerCRLValidator)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, "");

        // Starts true; only a CRLException from the validator sets it to false.
        boolean result = true;
        // Add the CRL to the pending list, this list is used to avoid recursive loop
        fPendingList.add(inCRL);

        // Any exception other than CRLException, NoSuchProviderException included, leaves this
        // method, but the finally block still removes the CRL from the pending list.
        try {
            // Validation may check other certificates and reach this class again; the pending
            // entry keeps such a nested lookup from picking this same CRL.
            inCRLValidator.validate(inCRL);
        } catch (CRLException ex) {
            // If this catches the exception, the CRL returns the error.
            result = false;

        } finally {
            // Anyway it deletes a CRL from a waiting list.
            fPendingList.remove(inCRL);
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(result));
        return result;
    }

    /**
     * Decides whether the CRL's issuing distribution point covers the certificate. Example: a CA
     * certificate (basicConstraints cA true) against a CRL marked onlyContainsUserCerts gives
     * false, while a CRL with no issuing distribution point gives true for any certificate.
     * Decoding failures throw CRLException for the CRL and CertificateException for the
     * certificate.
     */
    private static boolean verifyScope(X509CRL inCRL, X509Certificate inCertificate, boolean inIsAnchor)
        throws CRLException,
               CertificateException {
        final String method = "verifyScope(X509CRL, X509Certificate, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, "");

        X509CoreCRLFactory            coreCRLFactory;
        X509IssuingDistributionPoint x509IDP;
        X509DistributionPointName    x509DPNCRL;
        X509CoreCertificateFactory    coreCertFactory;
        X509BasicConstraints         x509BC;
        boolean                     cAFlag;
        coreCRLFactory = new X509CoreCRLFactory(inCRL);
        x509IDP    = null;
        x509DPNCRL = null;
        cAFlag     = false;
        try {
            // An issuing distribution point that fails to decode makes the CRL unusable, reported
            // as CRLException.
            x509IDP = coreCRLFactory.generateX509IssuingDistributionPoint();
        } catch (ASN1DecodingException where) {
            // ReThrow the exception.
            CRLException ex = new CRLException("Invalid X509CRL(param:inCRL)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        if (null == x509IDP) {
            // A CRL without an issuing distribution point is accepted for any certificate.
            fLogger.logp(Level.FINE, CLASS_NAME, method, "Example Vendor individual specification.");
            return true;
        }

        // "match the CRL scope".
        coreCertFactory = new X509CoreCertificateFactory(inCertificate);
        // A CRL without a distribution point name in its issuing distribution point skips name
        // matching and only the certificate-type flags below apply.
        x509DPNCRL = x509IDP.getDistributionPointName();
        if (null != x509DPNCRL) {
            X509CRLDistributionPoints crlDistPoints;
            try {
                // The certificate must then carry its own CRL distribution points extension;
                // without one no match is possible.
                crlDistPoints = coreCertFactory.generateX509CRLDistributionPoints();
            } catch (ASN1DecodingException where) {
                // ReThrow the exception.
                CertificateException ex = new CertificateException("Invalid X509Certificate(param:inCertificate)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }

            boolean matchDPResult = false;
            // Any one of the certificate's distribution points matching the CRL's name is enough;
            // the loop stops at the first.
            if (null != crlDistPoints) {
                X509DistributionPoint crlDistPoint;
                int                  crlDistPointsSize;

                crlDistPointsSize = crlDistPoints.size();
                for (int ii = 0; ii < crlDistPointsSize; ii++) {
                    crlDistPoint = crlDistPoints.getDistributionPoint(ii);
                    if (true == PKIXRevocationCheckerCRLCore.matchDistributionPointNames(x509DPNCRL, inCRL, crlDistPoint, inCertificate)) {
                        matchDPResult = true;
                        break;
                    }
                }
            } else {
                matchDPResult = false;
            }
            // A CRL scoped to named distribution points never covers a certificate that names none
            // of them.
            if (false == matchDPResult) {
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
                return false;
            }
        }

        // For v3 certificates the CA flag comes from basicConstraints, and a missing extension
        // means not a CA; older versions take it from inIsAnchor.
        if (3 == inCertificate.getVersion()) {
            try {
                x509BC = coreCertFactory.generateX509BasicConstraints();
            } catch (ASN1DecodingException where) {
                // ReThrow the exception.
                CertificateException ex = new CertificateException("Invalid X509Certificate(param:inCertificate)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
            if (null != x509BC) {
                cAFlag = x509BC.isCa();
            } else {
                cAFlag = false;
            }
        } else {
            // inIsAnchor is CA cert flag.
            cAFlag = inIsAnchor;
        }

        // A user-only CRL rejects CA certificates.
        if (true == x509IDP.getOnlyContainsUserCerts()) {
            if (true == cAFlag) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Not mutch the onlyContainsUserCerts");
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
                return false;
            }
        }
        // A CA-only CRL rejects end-entity certificates, including v3 certificates without
        // basicConstraints.
        if (true == x509IDP.getOnlyContainsCACerts()) {
            if (false == cAFlag) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Not mutch the onlyContainsCACerts");
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
                return false;
            }
        }

        // Attribute-certificate CRLs are not handled; throwing makes both callers treat the CRL as
        // invalid rather than as merely out of scope.
        if (true == x509IDP.getOnlyContainsAttributeCerts()) {
            // ReThrow the exception.
            CRLException ex = new CRLException("Invalid X509CRL(param:inCRL)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(true));
        return true;
    }

    /**
     * Compares the CRL's distribution point name with one from the certificate, covering the four
     * combinations of full name and name relative to the CRL issuer. The relative forms are
     * expanded with the certificate's issuer DN, which both callers also used to select the CRL by
     * issuer. Returns false for unsupported or nameless distribution points.
     */
    private static boolean matchDistributionPointNames(X509DistributionPointName inDPNCRL,
                                                       X509CRL inCRL,
                                                       X509DistributionPoint inDPCert,
                                                       X509Certificate inCertificate)
                                          throws CRLException,
                                                 CertificateException {
        final String method = "matchDistributionPointNames(X509DistributionPointName, X509CRL, X509DistributionPoint, X509Certificate)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[]{inDPNCRL, inCRL, inDPCert, inCertificate});

        X509DistributionPointName    x509DPNCert;
        boolean matchResult;
        x509DPNCert = null;
        matchResult = false;
        // Distribution points the utility rejects never match, so the caller moves on to the
        // certificate's next one.
        if (false == PKIXRevocationCheckerX509CertificateUtil.isSupportedDP(inDPCert)) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unsupported DP");
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
            return false;
        }
        // A certificate distribution point with only a CRL issuer and no name cannot be compared
        // by name.
        x509DPNCert = inDPCert.getDistributionPointName();
        if (null == x509DPNCert) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION The distributionPointName is not included the distributionPoint.");
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
            return false;
        }
        // Choice 0 is the fullName form; any other choice is treated as nameRelativeToCRLIssuer.
        if (0 == inDPNCRL.checkChoiceName()) {
            X509GeneralNamesComparator namesComparator;
            try {
                namesComparator = new X509GeneralNamesComparator(inDPNCRL.getFullName());
            } catch(ASN1DecodingException where) {
                // ReThrow the exception.
                CRLException ex = new CRLException("Invalid X509DistributionPointName(param:inDPNCRL)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }

            if (0 == x509DPNCert.checkChoiceName()) {
                try {
                    // Both sides are general name lists; an IllegalArgumentException from the
                    // comparison is counted as no match, not as an error.
                    matchResult = namesComparator.equalsPartiallyTo(x509DPNCert.getFullName());
                } catch (ASN1DecodingException where) {
                    // ReThrow the exception.
                    CertificateException ex = new CertificateException("Invalid X509DistributionPoint(param:inDPCert)");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                } catch (IllegalArgumentException where) {
                    matchResult = false;
                }
            } else {
                // The certificate's relative name is appended to its issuer DN, and the resulting
                // full DN is looked for among the CRL's general names.
                X501CertificateDNComparator dnComparator = new X501CertificateDNComparator(inCertificate);
                matchResult = PKIXRevocationCheckerCRLCore.isRDNInGeneralNames(namesComparator,
                        x509DPNCert.getNameRelativeToCRLIssuer(),
                        ((X500PrincipalEx)dnComparator.getIssuerDN()).getEncoded());
            }
        } else {
            // The CRL side is relative here, so the certificate's issuer DN is the base for the
            // CRL's name in both branches below.
            X501CertificateDNComparator dnComparator = new X501CertificateDNComparator(inCertificate);
            // The certificate side is a full name list: the CRL's relative name, expanded under
            // the issuer DN, must appear in it as a directory name.
            if (0 == x509DPNCert.checkChoiceName()) {
                X509GeneralNamesComparator namesComparator;
                try {
                    namesComparator = new X509GeneralNamesComparator(x509DPNCert.getFullName());
                } catch (ASN1DecodingException where) {
                    CertificateException ex = new CertificateException("Invalid X509DistributionPointName(param:inDPCert)");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                }
                matchResult = PKIXRevocationCheckerCRLCore.isRDNInGeneralNames(namesComparator,
                        inDPNCRL.getNameRelativeToCRLIssuer(),
                        ((X500PrincipalEx)dnComparator.getIssuerDN()).getEncoded());
            } else {
                // Both sides are relative and expanded under the same issuer DN, so this amounts
                // to comparing the two relative names in that context.
                matchResult = PKIXRevocationCheckerCRLCore.matchRDNs(
                        inDPNCRL.getNameRelativeToCRLIssuer(),
                        ((X500PrincipalEx)dnComparator.getIssuerDN()).getEncoded(),
                        x509DPNCert.getNameRelativeToCRLIssuer(),
                        ((X500PrincipalEx)dnComparator.getIssuerDN()).getEncoded());
            }
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(matchResult));
        return matchResult;
    }

    /**
     * Builds a full DN by appending inRDN to the DER issuer name, then reports whether that DN
     * appears as a directory name in the comparator's general names. Any failure, while building
     * or while comparing, gives false rather than an exception.
     */
    private static boolean isRDNInGeneralNames(X509GeneralNamesComparator inGeneralNamesComparator, X501RelativeDistinguishedName inRDN, byte[] inIssuerDN) {

        final String method = "isRDNInGeneralNames(X509GeneralNamesComparator, X501RelativeDistinguishedName, byte[])";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[]{inGeneralNamesComparator, inRDN, inIssuerDN});

        X501Name fullDistPointName        = null;
        boolean matchResult = false;
        try {
            // The issuer DN arrives as encoded bytes and is decoded with a BER decoder before the
            // RDN is appended.
            X501Name x501IssuerDN = new X501Name(inIssuerDN, new ASN1BERDecoder());
            NameConcatenator nameConcatenator = new NameConcatenator(x501IssuerDN);
            // E.g. issuer DN CN=Sub CA,O=Org with an RDN CN=DP1 yields one DN extended by that
            // RDN, which must then equal a listed directory name.
            fullDistPointName = nameConcatenator.appendRDN(inRDN);
        } catch (Exception ex) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Catch Exception");
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
            return false;
        }

        // Decoding problems on the comparator's side are counted as no match, so a broken name
        // list never throws from here.
        try {
            matchResult = inGeneralNamesComparator.equalsDirectoryNameTo(fullDistPointName);
        } catch (ASN1DecodingException ex) {
            matchResult = false;
        } catch (IllegalArgumentException ex2) {
            matchResult = false;
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(matchResult));
        return matchResult;
    }

    /**
     * Expands each relative name under its own issuer DN and compares the two results as
     * principals; any exception while building either name gives false.
     */
    private static boolean matchRDNs(X501RelativeDistinguishedName inRDN1, byte[] inIssuerDN1,
                                     X501RelativeDistinguishedName inRDN2, byte[] inIssuerDN2) {
        final String method = "matchRDNs(X501RelativeDistinguishedName, byte[], X501RelativeDistinguishedName, byte[])";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[]{inRDN1, inIssuerDN1, inRDN2, inIssuerDN2});

        X500PrincipalEx          curDPN1, curDPN2;
        try {
            X501Name curDPNName1;
            // Both names are built the same way, decoding the DER issuer and appending the RDN,
            // then converted to X500PrincipalEx through their string form.
            X501Name x501IssuerDN = new X501Name(inIssuerDN1, new ASN1BERDecoder());
            NameConcatenator nameConcatenator = new NameConcatenator(x501IssuerDN);
            curDPNName1 = nameConcatenator.appendRDN(inRDN1);
            curDPN1 = new X500PrincipalEx(curDPNName1.getName());

            X501Name curDPNName2;
            x501IssuerDN = new X501Name(inIssuerDN2, new ASN1BERDecoder());
            nameConcatenator = new NameConcatenator(x501IssuerDN);
            curDPNName2 = nameConcatenator.appendRDN(inRDN2);
            curDPN2 = new X500PrincipalEx(curDPNName2.getName());
        } catch (Exception ex) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION Catch Exception");
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
            return false;
        }

        // Equality is decided by X500PrincipalEx.equals on the two expanded names.
        boolean matchResult = curDPN1.equals(curDPN2);
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(matchResult));
        return matchResult;
    }

    /**
     * Turns the certificate's entry in a CRL already accepted for it into a result carrying that
     * CRL and a status: 12 when not listed, otherwise the entry's reason code with 0 when no
     * reason is present.
     */
    private static PKIXRevocationCheckerCRLResult generateResult(X509Certificate inCertificate,
                                                                 X509CRL inCRL)
                                                    throws CRLException {

        final String method = "generateResult(X509Certificate, X509CRL)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, "");
        PKIXRevocationCheckerCRLResult result = new PKIXRevocationCheckerCRLResult();

        X509CRLEntry                       curCRLEntryInScope;
        X509CoreCRLEntryFactory          coreFactory;
        X509ReasonCode                    reason;
        curCRLEntryInScope = null;
        reason             = null;
        // The CRL is recorded on every path, including the not-listed case.
        result.setCRL(inCRL);

        // The utility finds the revoked entry for this certificate, or null when it is not listed.
        curCRLEntryInScope = PKIXRevocationCheckerX509CRLUtil.getRevokedCertificate(inCRL, inCertificate);
        if (null == curCRLEntryInScope) {
            // Not listed in the CRL
            result.setCertStatus(12);
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
            if (true == fLogger.isLoggable(Level.FINE)) {
                fLogger.logp(Level.FINE, CLASS_NAME, method, "Success: The status of the certificate is " + Integer.toString(result.getCertStatus()) + ".");
            }
            return result;
        }

        // The reason code is read from the entry's extensions; a decoding failure is reported as
        // an invalid CRL, so callers skip or drop that CRL.
        coreFactory = new X509CoreCRLEntryFactory(curCRLEntryInScope);
        try {
            reason = coreFactory.generateX509ReasonCode();
        } catch (ASN1DecodingException where) {
            // ReThrow the exception.
            CRLException ex = new CRLException("Invalid X509CRL(param:inCRL)");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        // A revoked entry without a reason code is recorded as 0, the unspecified reason in the
        // CRL reason code list.
        if (null == reason) {
            result.setCertStatus(0);
        } else {
            result.setCertStatus(reason.getCRLReason());
        }
        // An entry with reason removeFromCRL is treated like a certificate not listed.
        if (8 == result.getCertStatus()) {
            // E.g. an entry with reason 8 yields status 12, the same status as a certificate
            // absent from the CRL.
            result.setCertStatus(12);
        }
        if (true == fLogger.isLoggable(Level.FINE)) {
            fLogger.logp(Level.FINE, CLASS_NAME, method, "Success: the status of the certificate is " + Integer.toString(result.getCertStatus()) + ".");
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, result);
        return result;
    }
}
