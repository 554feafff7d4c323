/*
 * Validates an X.509 certification path under PKIX parameters and returns the trust anchor, the
 * policy tree and the target's public key. engineValidate first rewraps every path and anchor
 * certificate through X509CertificateWrapper. It then finds the anchor that issued the last
 * certificate and seeds a set of checkers with that anchor's key, the validation date and the
 * policy settings: version, signature, validity, CRL revocation, name, name constraints, policy,
 * basic constraints, key usage and extended key usage. Certificates are walked from the anchor end
 * (index size-1) down to index 1 with check, and the target at index 0 gets checkFinal; after each
 * checker runs, the OIDs it handles are struck from the certificate's critical extension set, and
 * any still left after the caller's PKIXCertPathCheckers fail validation. Checker caches and the
 * CRL revocation checker live in instance fields, so every call on one validator shares them,
 * while the other checkers are created anew for each call.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertPathValidatorSpi;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PolicyNode;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderCertificate;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderException;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderParameters;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PKIX implementation of a certification path works to validate.
 *
 */
public class PKIXCertPathValidator extends CertPathValidatorSpi {
    /** ロガー。 */
    private static final Logger fLogger =
        Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

    /** このクラスの名前 */
    private static final String CLASS_NAME = "PKIXCertPathValidator";

    /** 証明書のタイプ。 */
    private static final String CERT_TYPE = "X.509";

    /** アルゴリズムのタイプ。 */
    private static final String ALGORITHM_TYPE = "PKIX";

    /**
     * Certificate versions passed to versionChecker.init as the acceptable ones; the same array
     * object is used by every call on this validator.
     */
    private final int[] ACCEPT_VERSION = { 1, 2, 3 };

    /**
     * Version number that, if the version checker returns it for any certificate in the path,
     * turns on basic constraints checking for the whole path, target included.
     */
    private final int CERT_VERSION_V3 = 3;

    /**
     * PKIXCertPathValidatorCachesクラスのインスタンス
     */
    private PKIXCertPathValidatorCaches fPKIXCertPathValidatorCaches;

    /**
     * Single revocation checker owned by this validator; it is initialised again by every
     * engineValidate call that has revocation enabled, so all calls on one validator share this
     * object and its state.
     */
    private PKIXRevocationCheckerCRL fPKIXRevocationCheckerCRL;

    /**
     * Creates a new PKIXCertPathValidator object.
     * コンストラクタ。
     */
    public PKIXCertPathValidator() {
        final String METHOD_NAME = "PKIXCertPathValidator()";
        fLogger.entering(CLASS_NAME, METHOD_NAME);
        // Caches are created once per validator and handed to the fresh checkers of every
        // validation, so whatever they hold is shared across calls.
        fPKIXCertPathValidatorCaches = new PKIXCertPathValidatorCaches();
        // The default path builder is given this very validator, and the revocation checker
        // receives that builder; this is passed out before fPKIXRevocationCheckerCRL is assigned,
        // so the builder must not use the validator while it is being constructed.
        PKIXCertPathBuilder pkixCertPathBuilder =
            new PKIXCertPathBuilder(this);
        fPKIXRevocationCheckerCRL =
            new PKIXRevocationCheckerCRL(pkixCertPathBuilder);
        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Creates a new PKIXCertPathValidator object using the specified CertPathBuilderSpi.
     * 指定された CertPathBuilderSpi を使用して新しいオブジェクトを作成します。
     * @param inCertPathBuilderSpi  CertPathBuilderSpi
     */
    public PKIXCertPathValidator(CertPathBuilderSpi inCertPathBuilderSpi) {
        final String METHOD_NAME = "PKIXCertPathValidator(CertPathBuilderSpi)";
        fLogger.entering(CLASS_NAME, METHOD_NAME);
        // A null builder is refused at once with a logged NullPointerException, before any field
        // is set.
        if (inCertPathBuilderSpi == null) {
            NullPointerException ex =
                new NullPointerException("Null CertPathBuilderSpi");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        fPKIXCertPathValidatorCaches = new PKIXCertPathValidatorCaches();
        // The supplied builder goes straight to the revocation checker; unlike the no-argument
        // constructor, no builder is created around this validator here.
        fPKIXRevocationCheckerCRL =
            new PKIXRevocationCheckerCRL(inCertPathBuilderSpi);
        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns the result of the validation of the CertPath with the specified values.
     * 指定された値がCertPathの検証を行なう。
     * @param inCertPath            CertPath
     * @param inParams              CertPathParameters
     * @return                      Valid results are retuned.
     * @throws CertPathValidatorException
     *                              CertPathParameters is corresponding, but it is not valid.
     * @throws InvalidAlgorithmParameterException
     *                              Neither CertPathParameters nor CertPath correspond.
     */
    @Override
    public CertPathValidatorResult engineValidate(CertPath inCertPath,
        CertPathParameters inParams)
        throws java.security.cert.CertPathValidatorException,
            java.security.InvalidAlgorithmParameterException {
        final String METHOD_NAME = "engineValidate(CertPath, CertPathParameters)";
        fLogger.entering(CLASS_NAME, METHOD_NAME,
            new Object[] { inCertPath, inParams });

        // Null arguments raise NullPointerException rather than either of the checked exceptions
        // the method declares.
        if (inCertPath == null) {
            NullPointerException ex =
                new NullPointerException("Null CertPath");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        if (inParams == null) {
            NullPointerException ex =
                new NullPointerException("Null CertPathParameters");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // 下記のような指定は想定しない。
        //     CertPathの実体:SunX509
        //     CertPathのパラメータ:PKIX
        if (!((inCertPath.getType()).equals(CERT_TYPE))) {
            // Only paths whose type is "X.509" are handled; any other type is a parameter
            // mismatch, reported as InvalidAlgorithmParameterException and not as a failed
            // validation.
            InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(
                    "Inappropriate certification path type");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // PKIXBuilderParameters also passes this test, since it extends PKIXParameters.
        if (!(inParams instanceof PKIXParameters)) {
            InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(
                    "Inappropriate parameters type");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // inCertPath の証明書をリストを取得する。
        List<? extends Certificate> tempCerts = inCertPath.getCertificates();
        int size = tempCerts.size();
        // An empty path has no target and no last certificate to match against an anchor, so it is
        // refused before any lookup.
        if (size == 0) {
            InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(
                    "The size of CertPath is 0");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
        // Each certificate is cast to X509Certificate, so a certificate of another class surfaces
        // as ClassCastException; each is replaced by the result of X509CertificateWrapper.convert,
        // and a single failed conversion aborts with a CertPathValidatorException that carries no
        // index. The list keeps path order, index 0 being the target.
        for (Certificate tempCert : tempCerts) {
            X509Certificate cert = (X509Certificate)tempCert;
            X509Certificate wrapper = null;
            try {
                wrapper = jp.co.lorlalin.security.toolkit.certpath.provider.X509CertificateWrapper.convert(cert);
            } catch (Exception exTmp) {
              CertPathValidatorException ex =
                  new CertPathValidatorException(
                      "Wrap of a certificate went wrong",
                      exTmp);
              fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
              throw ex;
            }
            certs.add(wrapper);
        }

        // PKIXParametersのクローンを作成する。
        PKIXParameters pkixParams = (PKIXParameters) ((PKIXParameters) inParams).clone();
        // Sets the set of most-trusted CAs.
        // TrustAnchor の証明書が本ライブラリ外で生成されたものかどうかをチェックし、
        // 必要があればクローンを設定する。
        Set<TrustAnchor> curTrustAnchors = pkixParams.getTrustAnchors();
        // The parameters were cloned above so that swapping the anchor set leaves the caller's
        // object untouched. Anchors holding only a key pass through; anchors whose certificate
        // conversion fails are dropped after logging; a converted certificate that differs from
        // the original gets a new TrustAnchor carrying the same name constraints bytes.
        if (!(curTrustAnchors.isEmpty())) {
            Set<TrustAnchor> newTrustAnchors = new HashSet<TrustAnchor>();
            for (TrustAnchor curTrustAnchor : curTrustAnchors) {
                X509Certificate cert = curTrustAnchor.getTrustedCert();
                if (cert == null) {
                    newTrustAnchors.add(curTrustAnchor);
                    continue;
                }
                X509Certificate wrapper = null;
                try {
                    wrapper = jp.co.lorlalin.security.toolkit.certpath.provider.X509CertificateWrapper.convert(cert);
                } catch (Exception exTmp) {
                    String message =
                        "Since wrap of a certificate went wrong, the certificate was thrown away";
                    fLogger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                        message);
                    fLogger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        message + " (" + cert.toString() + ")");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        exTmp);
                    continue;
                }
                // Reference comparison: when convert hands back the very same object, the existing
                // anchor is kept as it is.
                if (wrapper != cert) {
                    byte[] nc = curTrustAnchor.getNameConstraints();
                    TrustAnchor newTrustAnchor = new TrustAnchor(wrapper, nc);
                    newTrustAnchors.add(newTrustAnchor);
                }
                else {
                    newTrustAnchors.add(curTrustAnchor);
                }
            }
            // If every anchor was dropped the new set is empty, which
            // PKIXParameters.setTrustAnchors refuses with InvalidAlgorithmParameterException; that
            // and any other failure here become a CertPathValidatorException.
            try {
                pkixParams.setTrustAnchors(newTrustAnchors);
            }
            catch (Exception exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        "Setup of trust anchors went wrong", exTmp);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
        }

        // PKIXParametersから必要な値を取得する。
        Set<TrustAnchor> trustAnchors = pkixParams.getTrustAnchors();
        Set<String> initialPolicies = pkixParams.getInitialPolicies();
        // certStores is only consulted when revocation is enabled; otherwise an empty or null list
        // is accepted.
        List<CertStore> certStores = pkixParams.getCertStores();
        // revocationEnabled decides both whether the CRL checker is initialised and whether it
        // runs for each certificate, so both uses read this one local.
        boolean revocationEnabled = pkixParams.isRevocationEnabled();
        boolean explicitPolicyRequired = pkixParams.isExplicitPolicyRequired();
        boolean policyMappingInhibited = pkixParams.isPolicyMappingInhibited();
        boolean anyPolicyInhibited = pkixParams.isAnyPolicyInhibited();
        boolean policyQualifiersRejected = pkixParams.getPolicyQualifiersRejected();
        Date date = pkixParams.getDate();
        List<PKIXCertPathChecker> certPathCheckers = pkixParams.getCertPathCheckers();
        String sigProvider = pkixParams.getSigProvider();

        // TargetCertConstraints は検証対象のパスに含まれていたら検証。
        CertSelector targetCertConstraints = pkixParams.getTargetCertConstraints();

        // 有効なTrustAnchorセットを持っていなければ、例外をスロー
        if ((trustAnchors == null) || (trustAnchors.size() == 0)) {
            InvalidAlgorithmParameterException ex =
                new InvalidAlgorithmParameterException("Trust anchor is empty");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // PKIXParametersにてDateが指定されなければ現時刻を設定。
        if (date == null) {
            // With no date in the parameters, one instant taken now serves validity checking,
            // revocation and the builder parameters alike, so all checks judge the path at the
            // same moment.
            date = new Date();
        }

        // Check if the cert satisfies specified target constraints
        if (targetCertConstraints != null) {
            // Target constraints are matched only against index 0, the target; the other
            // certificates are never tested against them.
            X509Certificate targetCert = certs.get(0);
            if (!targetCertConstraints.match(targetCert)) {
                CertPathValidatorException ex =
                    new CertPathValidatorException("Target cert constraints miss match");
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
        }

        // Obtaining TrustAnchor to meet. (by the validate)
        X509Certificate lastCert = certs.get(size - 1);
        // The anchor is sought for the last certificate, index size-1, the one nearest the anchor;
        // the finder is asked to compare issuer names and to verify the signature, using
        // sigProvider when one is set.
        TrustAnchorFinderParameters trustAnchorFinderParameters =
            new TrustAnchorFinderParameters(trustAnchors);
        trustAnchorFinderParameters.setIssuerCompared(true);
        trustAnchorFinderParameters.setSignatureVerified(true);
        trustAnchorFinderParameters.setSigProvider(sigProvider);
        TrustAnchorFinderCertificate trustAnchorFinderCertificate =
            new TrustAnchorFinderCertificate();
        // The finder is initialised with its parameters, then given the certificate, then asked
        // for an anchor; this call order is kept here.
        trustAnchorFinderCertificate.init(trustAnchorFinderParameters);
        trustAnchorFinderCertificate.set(lastCert);
        TrustAnchor trustAnchorParam = null;
        try {
            // findNext yields a matching anchor or null; a finder error is treated as bad
            // parameters rather than as a failed path.
            trustAnchorParam = trustAnchorFinderCertificate.findNext();
        }
        catch (TrustAnchorFinderException exTmp) {
            InvalidAlgorithmParameterException ex =
                new InvalidAlgorithmParameterException(exTmp.getMessage());
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // If not, an CertPathValidationException is thrown.
        if (trustAnchorParam == null) {
            // No matching anchor is a validation failure pinned to the last index; for a path of 3
            // certificates the exception reports index 2.
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    "Appropriate TrustAnchor not found"
                    + " (DN check error or signature verification error)",
                null, inCertPath, size - 1);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // Getting cache relation
        CertPathCache certificateVersionCheckerCache = fPKIXCertPathValidatorCaches.getCertificateVersionCheckerCache();
        // Each checker below is built on a cache taken from the validator, so one cache object may
        // serve many validations; the name constraints, policy and basic constraints caches are
        // plain Lists rather than CertPathCache.
        CertPathCache SignatureCheckerCache = fPKIXCertPathValidatorCaches.getSignatureCheckerCache();
        CertPathCache validityCheckerCache = fPKIXCertPathValidatorCaches.getValidityCheckerCache();
        CertPathCache pkixNameCheckerCache = fPKIXCertPathValidatorCaches.getPKIXNameCheckerCache();
        List pkixNameConstraintsCheckerCache = fPKIXCertPathValidatorCaches.getPKIXNameConstraintsCheckerCache();
        List policyCheckerCache = fPKIXCertPathValidatorCaches.getPolicyCheckerCache();
        List basicConstraintsCheckerCache = fPKIXCertPathValidatorCaches.getBasicConstraintsCheckerCache();
        CertPathCache keyUsageCheckerCache = fPKIXCertPathValidatorCaches.getKeyUsageCheckerCache();
        CertPathCache pkixExtendedKeyUsageCheckerCache = fPKIXCertPathValidatorCaches.getPKIXExtendedKeyUsageCheckerCache();

        // Register checker
        CertificateVersionChecker versionChecker = new CertificateVersionChecker(certificateVersionCheckerCache);
        // These checker objects hold the state of this one validation, while their caches belong
        // to the validator; the CRL checker is the exception, being the shared instance itself.
        SignatureChecker sigChecker = new SignatureChecker(SignatureCheckerCache);
        ValidityChecker valiChecker = new ValidityChecker(validityCheckerCache);
        PKIXRevocationCheckerCRL revCheckerCRL = fPKIXRevocationCheckerCRL;
        PKIXNameChecker pkixNameChecker = new PKIXNameChecker(pkixNameCheckerCache);
        PKIXNameConstraintsChecker pkixNameConstraintsChecker = new PKIXNameConstraintsChecker(pkixNameConstraintsCheckerCache);
        PolicyChecker policyChecker = new PolicyChecker(policyCheckerCache);
        BasicConstraintsChecker basicConstChecker = new BasicConstraintsChecker(basicConstraintsCheckerCache);
        KeyUsageChecker keyUsageChecker = new KeyUsageChecker(keyUsageCheckerCache);
        PKIXExtendedKeyUsageChecker pkixExtendedKeyUsageChecker = new PKIXExtendedKeyUsageChecker(pkixExtendedKeyUsageCheckerCache);
        // The version checker is initialised and run before any other checker, because its results
        // feed the basic constraints decision below.
        versionChecker.init(ACCEPT_VERSION);

        // Check the version of every certificate in the path and note
        // whether any of them is an X.509 v3 certificate.
        int index;
        // Every certificate, target included, goes through the version check. A single version 3
        // certificate anywhere sets the flag, and then basic constraints run on every certificate;
        // a path of only version 1 and 2 certificates skips them altogether. For example, versions
        // 3, 1, 1 from the anchor end to the target turn the check on for all three.
        boolean v3FlgForBasicConstraintsChecker = false;
        for (index = size - 1; index >= 0; index--) {
            X509Certificate cert = certs.get(index);
            int certVersion = versionChecker.check(cert);
            if (certVersion == CERT_VERSION_V3) {
                v3FlgForBasicConstraintsChecker = true;
            }
        }

        // Specifying the signature of the target
        PublicKey publicKey = null;
        // The key of the anchor's trusted certificate takes precedence over a bare CA key; a
        // TrustAnchor carries one or the other, so the last branch marks an anchor holding
        // neither.
        if (trustAnchorParam.getTrustedCert() != null) {
            publicKey = trustAnchorParam.getTrustedCert().getPublicKey();
        }
        else if (trustAnchorParam.getCAPublicKey() != null) {
            publicKey = trustAnchorParam.getCAPublicKey();
        }
        else {
            // Unreached
            InvalidAlgorithmParameterException ex =
                new InvalidAlgorithmParameterException(
                    "Internal error: given TrustAnchor is broken");
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // Initializes the signature checker with the trust anchor's public key.
        sigChecker.init(publicKey);
        // Initializes the validity checker with the validation date.
        valiChecker.init(date);
        // Initializes the CRL revocation due to whether the operation is performed. true ope false non
        if (revocationEnabled) {
            // Revocation checking needs at least one caller CertStore; with revocation on and none
            // given, the call fails as bad parameters before any certificate is checked.
            if ((certStores == null) || (certStores.size() == 0)) {
                InvalidAlgorithmParameterException ex =
                    new InvalidAlgorithmParameterException("CertStore is empty");
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // The path's own wrapped certificates are copied into a Collection CertStore that is
            // added beside the caller's stores, so the builder and the revocation checker can find
            // them even when the caller's stores do not hold them.
            List<Certificate> certsPlus =
                new ArrayList<Certificate>(certs);
            CollectionCertStoreParameters collectionCertStoreParameters =
                new CollectionCertStoreParameters(certsPlus);
            CertStore certStorePlus;
            try {
                certStorePlus = CertStore.getInstance("Collection",
                        collectionCertStoreParameters);
            }
            catch (NoSuchAlgorithmException exTmp) {
                // A missing Collection store type is reported against index 0 rather than against
                // any particular certificate.
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, 0);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            catch (InvalidAlgorithmParameterException ex) {
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }

            // Builder parameters mirror the validation settings: the same anchors, target
            // constraints, initial policies, policy flags, date, caller checkers and sigProvider,
            // with the maximum path length set to this path's size; for a path of 4 certificates
            // the builder is told 4.
            PKIXBuilderParameters pkixBuilderParameters =
                new PKIXBuilderParameters(trustAnchors, targetCertConstraints);
            // パスに対する制限を設定する。
            pkixBuilderParameters.setMaxPathLength(size);
            pkixBuilderParameters.setInitialPolicies(initialPolicies);
            // CertStore のリストをコピーして設定する。
            pkixBuilderParameters.setCertStores(certStores);
            // CertStore を追加する。
            pkixBuilderParameters.addCertStore(certStorePlus);
            // revocationEnabled is always true inside this branch, so the builder parameters keep
            // revocation on.
            pkixBuilderParameters.setRevocationEnabled(revocationEnabled);
            pkixBuilderParameters.setExplicitPolicyRequired(explicitPolicyRequired);
            pkixBuilderParameters.setPolicyMappingInhibited(policyMappingInhibited);
            pkixBuilderParameters.setAnyPolicyInhibited(anyPolicyInhibited);
            pkixBuilderParameters.setPolicyQualifiersRejected(policyQualifiersRejected);
            // Dateのクローンを作成して設定する。
            pkixBuilderParameters.setDate(date);
            pkixBuilderParameters.setCertPathCheckers(certPathCheckers);
            pkixBuilderParameters.setSigProvider(sigProvider);

            // The revocation checker receives the same date, the combined store list read back
            // from the builder parameters (caller stores plus the path store), the anchors,
            // sigProvider and the builder parameters themselves; delta CRLs are switched off.
            PKIXRevocationCheckerCRLParameters pkixRevocationCheckerCRLParameters =
                new PKIXRevocationCheckerCRLParameters();
                // Dateのクローンを作成して設定する。
            pkixRevocationCheckerCRLParameters.setDate(date);
            // CertStore のリストをコピーして設定する。
            pkixRevocationCheckerCRLParameters.setCertStores(pkixBuilderParameters.getCertStores());
            // TrustAnchor のセットをコピーして設定する。
            pkixRevocationCheckerCRLParameters.setTrustAnchors(trustAnchors);
            pkixRevocationCheckerCRLParameters.setSigProvider(sigProvider);
            pkixRevocationCheckerCRLParameters.setPKIXBuilderParameters(
                pkixBuilderParameters);
            pkixRevocationCheckerCRLParameters.setUseDeltas(false);
            // This sets up the shared checker held in fPKIXRevocationCheckerCRL again for the
            // current path, as every validation with revocation on does.
            revCheckerCRL.init(pkixRevocationCheckerCRLParameters);
        }
        // Initializes the PKIX name checker with the trust anchor.
        pkixNameChecker.init(trustAnchorParam);
        // Setting the Name Constraints extension processing
        try {
            // Name constraints come from the chosen anchor, which may carry none; an encoding
            // error in them is reported against the last index, the certificate the anchor issued.
            pkixNameConstraintsChecker.init(trustAnchorParam.getNameConstraints());
        }
        catch (IOException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, size - 1);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // Now let's initialize the Policy Checker.
        PolicyCheckerParameters policyCheckerParameters =
            new PolicyCheckerParameters();
        // The policy checker is given the path length, the three inhibit and explicit policy
        // flags, the qualifier rejection flag and the initial policy set from the parameters.
        policyCheckerParameters.setLengthOfCertPath(size);
        policyCheckerParameters.setPolicyMappingInhibit(policyMappingInhibited);
        policyCheckerParameters.setExplicitPolicy(explicitPolicyRequired);
        policyCheckerParameters.setAnyPolicyInhibit(anyPolicyInhibited);
        policyCheckerParameters.setPolicyQualifiersRejected(policyQualifiersRejected);
        policyCheckerParameters.setUserInitialPolicySet(initialPolicies);
        policyChecker.init(policyCheckerParameters);

        // Specifies the scope of the processing of Basic Constraints.
        basicConstChecker.init();
        // Default Range of processing of the KeyUsage.
        keyUsageChecker.init();
        // Extended default range of processing of the KeyUsage.
        pkixExtendedKeyUsageChecker.init();

        // Specify the inherited state of PKIXCertPathChecker object
        int sizeCertPathChecker = certPathCheckers.size();
        // Caller checkers are initialised with forward set to false, meaning certificates reach
        // them in reverse order, from the anchor end toward the target, which is the order of the
        // loops below; the same index variable is reused by those loops.
        int indexCertPathChecker;
        for (indexCertPathChecker = 0;
            indexCertPathChecker < sizeCertPathChecker;
            indexCertPathChecker++) {
            PKIXCertPathChecker pkixCertPathChecker =
                certPathCheckers.get(indexCertPathChecker);
            pkixCertPathChecker.init(false);
        }

        // Main pass over the intermediates from index size-1 down to 1; index 0 is left for the
        // final pass with checkFinal, and with size 1 this loop does nothing. Within one
        // certificate the checkers run in a fixed order: signature, validity, revocation, name,
        // name constraints, policy, basic constraints, key usage, extended key usage, then caller
        // checkers; the first failure stops validation and reports the current index.
        for (index = size - 1; index > 0; index--) {
            X509Certificate cert = certs.get(index);
            // 対処すべき証明書拡張のOID。
            Set<String> oids = cert.getCriticalExtensionOIDs();
            // getCriticalExtensionOIDs gives null when the certificate has no critical extensions;
            // an empty set lets the removal steps and caller checkers work on a real set.
            if (oids == null) {
                oids = new HashSet<String>();
            }

            // 対処すべきOIDからSignatureCheckerで対処するものを削除。
            try {
                // The signature check receives sigProvider for every certificate, so a named
                // provider is used throughout the path.
                sigChecker.check(cert, sigProvider);
            }
            catch (SignatureException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            catch (NoSuchProviderException exTmp) {
                // A missing provider is a parameter error when the caller named one, so it becomes
                // InvalidAlgorithmParameterException; with no provider named, the failure is tied
                // to this certificate's index.
                if (sigProvider == null) {
                    CertPathValidatorException ex =
                        new CertPathValidatorException(
                            exTmp.getMessage(), exTmp, inCertPath, index);
                    fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                    throw ex;
                }
                else {
                    InvalidAlgorithmParameterException ex =
                        new InvalidAlgorithmParameterException(exTmp.getMessage());
                    fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                    throw ex;
                }
            }
            catch (InvalidKeyException exTmp) {
                CertPathValidatorException ex =
                	new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            catch (NoSuchAlgorithmException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            catch (CertificateException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }

            // 検査したOIDをはずす。
            if (oids != null) {
                // Each confirmSupportedExtensionOIDs call strikes from oids the critical
                // extensions its checker handles, so whatever survives all of them must be claimed
                // by a caller checker.
                SignatureChecker.confirmSupportedExtensionOIDs(oids);
            }

            // 対処すべきOIDから以下のチェッカーで対処するものを削除。
            // Validates the certificate's validity period.
            try {
                valiChecker.check(cert);
            }
            catch (CertificateExpiredException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            catch (CertificateNotYetValidException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // Examined OIDsを Set から remove する。
            if (oids != null) {
                ValidityChecker.confirmSupportedExtensionOIDs(oids);
            }
            // CRLを使って失効処理を実行する。
            if (revocationEnabled) {
                // Revocation runs only when enabled, and only then are its extension OIDs removed;
                // with revocation off, a critical extension that only this checker handles stays
                // in the set and fails the path unless a caller checker removes it.
                try {
                    revCheckerCRL.checkRevocation(cert);
                }
                catch (CertificateException exTmp) {
                    CertPathValidatorException ex =
                        new CertPathValidatorException(
                            exTmp.getMessage(), exTmp, inCertPath, index);
                    fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                    throw ex;
                }
                catch (CRLException exTmp) {
                    CertPathValidatorException ex =
                        new CertPathValidatorException(
                            exTmp.getMessage(), exTmp, inCertPath, index);
                    fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                    throw ex;
                }
                // Examined OIDsを Set から remove する。
                if (oids != null) {
                    PKIXRevocationCheckerCRL.confirmSupportedExtensionOIDs(oids);
                }
            }
            // Validates the name.
            try {
                // Name checking failures arrive as the unchecked InvalidParameterException and are
                // turned into a CertPathValidatorException for this index.
                pkixNameChecker.check(cert);
            }
            catch (java.security.InvalidParameterException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // Examined OIDsを Set から remove する。
            if (oids != null) {
                PKIXNameChecker.confirmSupportedExtensionOIDs(oids);
            }
            // Name Constraints エントリを検証する。
            try {
                pkixNameConstraintsChecker.check(cert);
            }
            catch (CertificateException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // Examined OIDsを Set から remove する。
            if (oids != null) {
                PKIXNameConstraintsChecker.confirmSupportedExtensionOIDs(oids);
            }
            // ポリシーを処理する。
            try {
                // The policy checker is called for each intermediate in turn and finished by
                // checkFinal on the target, which returns the policy tree placed in the result.
                policyChecker.check(cert);
            }
            catch (CertificateException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // Examined OIDsを Set から remove する。
            if (oids != null) {
                PolicyChecker.confirmSupportedExtensionOIDs(oids);
            }
            // 基本制約を処理する。
            if (v3FlgForBasicConstraintsChecker) {
                // Basic constraints, and removal of their OIDs, happen only when some certificate
                // in the path is version 3; otherwise a critical basic constraints OID would stay
                // in the set.
                try {
                    basicConstChecker.check(cert);
                }
                catch (java.security.InvalidParameterException exTmp) {
                    CertPathValidatorException ex =
                        new CertPathValidatorException(
                            exTmp.getMessage(), exTmp, inCertPath, index);
                    fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                    throw ex;
                }
                // Examined OIDsを Set から remove する。
                if (oids != null) {
                    BasicConstraintsChecker.confirmSupportedExtensionOIDs(oids);
                }
            }
            // KeyUsageを処理する。
            try {
                keyUsageChecker.check(cert);
            }
            catch (java.security.InvalidParameterException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // Examined OIDsを Set から remove する。
            if (oids != null) {
                KeyUsageChecker.confirmSupportedExtensionOIDs(oids);
            }
            // 拡張KeyUsageを処理する。
            try {
                pkixExtendedKeyUsageChecker.check(cert);
            }
            catch (java.security.InvalidParameterException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // Examined OIDsを Set から remove する。
            if (oids != null) {
                PKIXExtendedKeyUsageChecker.confirmSupportedExtensionOIDs(oids);
            }
            // Examined OIDsを Setから remove する。
            for (indexCertPathChecker = 0;
                indexCertPathChecker < sizeCertPathChecker;
                indexCertPathChecker++) {
                PKIXCertPathChecker pkixCertPathChecker =
                    certPathCheckers.get(indexCertPathChecker);
                // Caller checkers see the set after all built-in removals and are expected to
                // remove the OIDs they process; they run in list order, and any
                // CertPathValidatorException they throw propagates as thrown.
                pkixCertPathChecker.check(cert, oids);
            }
            // PKIXCertPathCheckerで処理されるべき証明書拡張OIDが、残っているかをチェックする。
            if ((oids != null) && (oids.size() != 0)) {
                // Any critical extension that no checker claimed fails the path at this index; a
                // set holding even one OID after all checkers is enough to reject.
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        "Unprocessing critical extension is remaining",
                        null, inCertPath, index);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
        }

        // 署名証明書の署名に対する検証処理を行う。
        X509Certificate targetCert = certs.get(0);
        // The target's critical OIDs are taken without the null-to-empty replacement used in the
        // loop, so every removal below is guarded and caller checkers may receive null.
        Set<String> targetOids = targetCert.getCriticalExtensionOIDs();
        try {
            // The checkFinal methods finish each checker's work on the target; every failure in
            // this final pass is reported against index 0.
            sigChecker.checkFinal(targetCert, sigProvider);
        }
        catch (java.security.cert.CertificateException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        catch (java.security.NoSuchAlgorithmException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        catch (java.security.InvalidKeyException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        catch (java.security.NoSuchProviderException exTmp) {
            // Same provider rule as in the main loop: a named but missing provider is a parameter
            // error, otherwise a failure at index 0.
            if (sigProvider == null) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, 0);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            else {
                InvalidAlgorithmParameterException ex =
                    new InvalidAlgorithmParameterException(exTmp.getMessage());
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
        }
        catch (java.security.SignatureException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // 検査したOIDをsetから除く。
        if (targetOids != null) {
            // Removal on the target mirrors the main loop, but each step is guarded because
            // targetOids may be null.
            SignatureChecker.confirmSupportedExtensionOIDs(targetOids);
        }

        // 対処すべきOIDから以下のチェッカーで対処するものを削除。
        // Examines a target certificate validity.
        try {
            // Target validity is judged at the same date given to valiChecker.init.
            valiChecker.checkFinal(targetCert);
        }
        catch (java.security.cert.CertificateExpiredException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        catch (java.security.cert.CertificateNotYetValidException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // Examined OIDsを Set から remove する。
        if (targetOids != null) {
            ValidityChecker.confirmSupportedExtensionOIDs(targetOids);
        }
        // Examines revocation using CRL.
        if (revocationEnabled) {
            try {
                // The target is revocation-checked by the same shared checker, with the settings
                // prepared for the intermediates.
                revCheckerCRL.checkRevocation(targetCert);
            }
            catch (CertificateException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, 0);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            catch (CRLException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, 0);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // 検査したOIDをsetから除く。
            if (targetOids != null) {
                PKIXRevocationCheckerCRL.confirmSupportedExtensionOIDs(targetOids);
            }
        }
        // Validates the name.
        try {
            pkixNameChecker.checkFinal(targetCert);
        }
        catch (java.security.InvalidParameterException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // 検査したOIDをsetから除く。
        if (targetOids != null) {
            PKIXNameChecker.confirmSupportedExtensionOIDs(targetOids);
        }
        // Name Constraintsプロセッシングを実行する。
        try {
            pkixNameConstraintsChecker.checkFinal(targetCert);
        }
        catch (java.security.cert.CertificateException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // 検査したOIDをsetから除く。
        if (targetOids != null) {
            PKIXNameConstraintsChecker.confirmSupportedExtensionOIDs(targetOids);
        }
        // Performing Policy processing.
        PolicyNode policyTree;
        try {
            // policyTree is assigned only here and is passed unchanged into the result.
            policyTree = policyChecker.checkFinal(targetCert);
        }
        catch (java.security.cert.CertificateException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // 検査したOIDをsetから除く。
        if (targetOids != null) {
            PolicyChecker.confirmSupportedExtensionOIDs(targetOids);
        }
        // 基本制約を処理する。
        if (v3FlgForBasicConstraintsChecker) {
            try {
                // Basic constraints on the target follow the same version 3 flag as the
                // intermediates.
                basicConstChecker.checkFinal(targetCert);
            }
            catch (java.security.InvalidParameterException exTmp) {
                CertPathValidatorException ex =
                    new CertPathValidatorException(
                        exTmp.getMessage(), exTmp, inCertPath, 0);
                fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
                throw ex;
            }
            // 検査したOIDをsetから除く。
            if (targetOids != null) {
                BasicConstraintsChecker.confirmSupportedExtensionOIDs(targetOids);
            }
        }
        // KeyUsage処理を実行する。
        try {
            keyUsageChecker.checkFinal(targetCert);
        }
        catch (java.security.InvalidParameterException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // 検査したOIDをsetから除く。
        if (targetOids != null) {
            KeyUsageChecker.confirmSupportedExtensionOIDs(targetOids);
        }
        // 拡張KeyUsageを処理する。
        try {
            pkixExtendedKeyUsageChecker.checkFinal(targetCert);
        }
        catch (java.security.InvalidParameterException exTmp) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    exTmp.getMessage(), exTmp, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        // 検査したOIDをsetから除く。
        if (targetOids != null) {
            PKIXExtendedKeyUsageChecker.confirmSupportedExtensionOIDs(targetOids);
        }

        // 必要であればPKIXCertPathCheckerを使って証明書を検査する。
        for (indexCertPathChecker = 0;
            indexCertPathChecker < sizeCertPathChecker;
            indexCertPathChecker++) {
            PKIXCertPathChecker pkixCertPathChecker =
                certPathCheckers.get(indexCertPathChecker);
            // Caller checkers get the target's remaining OIDs last, after all built-in final
            // checks.
            pkixCertPathChecker.check(targetCert, targetOids);
        }
        // A non-null set with anything left fails at index 0; a null set, which the target yields
        // when it has no critical extensions, passes.
        if ((targetOids != null) && (targetOids.size() != 0)) {
            CertPathValidatorException ex =
                new CertPathValidatorException(
                    "Unprocessing critical extension is remaining",
                    null, inCertPath, 0);
            fLogger.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }

        // The result reports the anchor found for the last certificate, the policy tree from the
        // policy checker and the public key of the target at index 0, read from its wrapped form.
        PKIXCertPathValidatorResult result =
            new PKIXCertPathValidatorResult(
                trustAnchorParam, policyTree,
                certs.get(0).getPublicKey());

        fLogger.exiting(CLASS_NAME, METHOD_NAME, result);
        return result;
    }
}
