/*
 * Exercises the MCertPath provider's PKIX builder and validator on a three-level chain of root,
 * sub CA and leaf, created once in pki(). Certificates and CRLs are parsed through MJCA, so both
 * providers must be registered before anything else runs. store() packs the sub and leaf
 * certificates with one CRL per CA and lets each test choose which serials the sub CA's CRL lists.
 * build() asks the builder for a path from the leaf to a given anchor, while validate() checks
 * every path against the root anchor with a store the caller supplies, so revocation data can vary
 * apart from the path. The later tests add distribution point and name constraint extensions built
 * with BouncyCastle ASN.1 classes.
 */
package jp.co.lorlalin.security.toolkit.certpath;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.security.toolkit.certpath.provider.MCertPathProvider;
import jp.co.lorlalin.security.toolkit.jca.provider.MJCAProvider;

class MCertPathProviderTest {

    private static final String ROOT = "CN=Root CA,O=Test,C=JP";
    private static final String SUB = "CN=Sub CA,O=Test,C=JP";
    private static KeyPair rootKey;
    private static KeyPair subKey;
    private static X509Certificate root;
    private static X509Certificate sub;
    private static X509Certificate leaf;

    @BeforeAll
    static void pki() throws Exception {
        // MJCA comes first because cert() and store() ask it for the X509 CertificateFactory;
        // MCertPath supplies the builder, the validator and the Collection store.
        Security.addProvider(new MJCAProvider());
        Security.addProvider(new MCertPathProvider());
        rootKey = TestPki.rsa(1024);
        subKey = TestPki.rsa(1024);
        KeyPair leafKey = TestPki.rsa(1024);
        // The numbers 1, 2 and 3 are the serials: the revocation test lists 3 in the sub CA's CRL
        // and sees the leaf fail. The root is self-signed and both CAs carry the CA flag.
        root = cert(TestPki.cert(ROOT, rootKey.getPublic(), ROOT, rootKey.getPrivate(), 1, true));
        sub = cert(TestPki.cert(SUB, subKey.getPublic(), ROOT, rootKey.getPrivate(), 2, true));
        leaf = cert(TestPki.cert("CN=User,O=Test,C=JP", leafKey.getPublic(), SUB, subKey.getPrivate(), 3, false));
    }

    private static X509Certificate cert(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X509", "MJCA")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * The root is left out of the store because it is always supplied as the trust anchor. The
     * root CRL gets no serial arguments, and the sub CRL lists exactly the serials passed, so
     * store() with no arguments revokes nothing.
     */
    private static CertStore store(long... revokedBySub) throws Exception {
        Object crlRoot = CertificateFactory.getInstance("X509", "MJCA")
                .generateCRL(new ByteArrayInputStream(TestPki.crl(ROOT, rootKey.getPrivate())));
        Object crlSub = CertificateFactory.getInstance("X509", "MJCA")
                .generateCRL(new ByteArrayInputStream(TestPki.crl(SUB, subKey.getPrivate(), revokedBySub)));
        return CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Arrays.asList(sub, leaf, crlRoot, crlSub)), "MCertPath");
    }

    /**
     * The selector pins the target to the leaf certificate itself. The anchor carries no name
     * constraints, and the store revokes nothing, so only chaining decides the result.
     */
    private static CertPath build(X509Certificate anchor) throws Exception {
        X509CertSelector target = new X509CertSelector();
        target.setCertificate(leaf);
        PKIXBuilderParameters params = new PKIXBuilderParameters(
                Collections.singleton(new TrustAnchor(anchor, null)), target);
        params.addCertStore(store());
        // The builder's path leaves the anchor out, which is why the tests expect [leaf, sub] and
        // not three certificates.
        return ((PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX", "MCertPath").build(params)).getCertPath();
    }

    private static void validate(CertPath path, CertStore store) throws Exception {
        // PKIXParameters enables revocation checking by default, so the CRLs in the given store
        // are consulted for each certificate in the path.
        PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(root, null)));
        params.addCertStore(store);
        CertPathValidator.getInstance("PKIX", "MCertPath").validate(path, params);
    }

    @Test
    void pathIsBuiltAndValidated() throws Exception {
        CertPath path = build(root);
        // The order runs from the target towards the anchor.
        assertEquals(Arrays.asList(leaf, sub), path.getCertificates());
        validate(path, store());
    }

    @Test
    void revokedCertificateIsCaughtThroughCrl() throws Exception {
        CertPath path = build(root);
        // Serial 3 is the leaf, so validation fails at index 0, its place in the path. Serial 9
        // belongs to no certificate here.
        CertPathValidatorException e = assertThrows(CertPathValidatorException.class,
                () -> validate(path, store(9, 3)));
        assertEquals(0, e.getIndex());
        // A CRL that lists only an unrelated serial still lets the same path pass.
        validate(path, store(9));
    }

    @Test
    void crlIsChosenByDistributionPoint() throws Exception {
        KeyPair userKey = TestPki.rsa(1024);
        // The certificate's URI is in mixed case, while the first IDP is lower case. The test
        // expects these to be treated as the same distribution point.
        GeneralNames dp = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "HTTP://CRL.Example.JP/sub.crl"));
        X509Certificate user = cert(TestPki.cert("CN=DP User,O=Test,C=JP", userKey.getPublic(), SUB, subKey.getPrivate(), 20, false,
                new Extension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                        new DistributionPoint(new DistributionPointName(dp), null, null) }).getEncoded())));
        // The path is made directly by the factory rather than the builder, so the store below
        // needs to hold only CRLs.
        CertPath path = CertificateFactory.getInstance("X.509", "MCertPath").generateCertPath(Arrays.asList(user, sub));
        for (String idp : new String[] { "http://crl.example.jp/sub.crl", "http://other.example.jp/sub.crl" }) {
            Extension idpExtension = new Extension(Extension.issuingDistributionPoint, true, new IssuingDistributionPoint(
                    new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, idp))),
                    false, false).getEncoded());
            Object crlRoot = CertificateFactory.getInstance("X509", "MJCA")
                    .generateCRL(new ByteArrayInputStream(TestPki.crl(ROOT, rootKey.getPrivate())));
            Object crlSub = CertificateFactory.getInstance("X509", "MJCA").generateCRL(new ByteArrayInputStream(
                    TestPki.crl(SUB, subKey.getPrivate(), new long[] { 20 }, idpExtension)));
            CertStore crls = CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(Arrays.asList(crlRoot, crlSub)), "MCertPath");
            CertPathValidatorException e = assertThrows(CertPathValidatorException.class, () -> validate(path, crls));
            // When the IDP matches, the CRL applies and the revocation is reported. When the host
            // differs, no CRL covers the certificate and the status is undetermined, which also
            // fails validation.
            assertEquals(idp.contains("other") ? "The status of the certificate is UNDETERMINED." : "Certificate revoked, keyCompromise",
                    e.getMessage());
        }
    }

    @Test
    void nameConstraintsBindMailAddresses() throws Exception {
        KeyPair caKey = TestPki.rsa(1024);
        KeyPair userKey = TestPki.rsa(1024);
        String ca = "CN=Mail CA,O=Test,C=JP";
        // Under RFC 5280, a leading dot makes this permit mail addresses at any host below
        // example.jp.
        GeneralSubtree permitted = new GeneralSubtree(new GeneralName(GeneralName.rfc822Name, ".example.jp"));
        X509Certificate caCert = cert(TestPki.cert(ca, caKey.getPublic(), ROOT, rootKey.getPrivate(), 10, true,
                new Extension(Extension.nameConstraints, true,
                        new NameConstraints(new GeneralSubtree[] { permitted }, null).getEncoded())));
        // The mixed-case address must still fall inside the lower-case subtree.
        X509Certificate inside = cert(TestPki.cert("CN=In,O=Test,C=JP", userKey.getPublic(), ca, caKey.getPrivate(), 11, false,
                new Extension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.rfc822Name, "User@Mail.Example.JP")).getEncoded())));
        // This certificate has no alternative name, so its only mail address is the EMAILADDRESS
        // attribute in the subject name. The validator must check that attribute against the
        // constraint and refuse example.com.
        X509Certificate outside = cert(TestPki.cert("EMAILADDRESS=user@example.com,CN=Out,O=Test,C=JP",
                userKey.getPublic(), ca, caKey.getPrivate(), 12, false));
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "MCertPath");
        PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(root, null)));
        // No CRLs are supplied in this test, so revocation is switched off to keep it from ending
        // as undetermined.
        params.setRevocationEnabled(false);
        CertPathValidator validator = CertPathValidator.getInstance("PKIX", "MCertPath");
        validator.validate(cf.generateCertPath(Arrays.asList(inside, caCert)), params);
        assertThrows(CertPathValidatorException.class,
                () -> validator.validate(cf.generateCertPath(Arrays.asList(outside, caCert)), params));
    }

    @Test
    void pathWithoutItsAnchorIsRefused() throws Exception {
        // Using the target itself as the only anchor gives the builder nothing to chain to, and
        // the build is expected to fail.
        assertThrows(CertPathBuilderException.class, () -> build(leaf));
        // The leaf was issued by the sub CA, but here it is followed directly by the root, so the
        // issuer links are broken.
        List<X509Certificate> broken = Arrays.asList(leaf, root);
        CertPath path = CertificateFactory.getInstance("X.509", "MCertPath").generateCertPath(broken);
        assertThrows(CertPathValidatorException.class, () -> validate(path, store()));
    }
}
