/*
 * Exercises the MJCA provider through the standard JCA factories: RSA key generation and key
 * factory conversions, SHA1withRSA signatures, X.509 certificate and CRL parsing, the perfect-hash
 * CRL class, the MJKS keystore and the MISTY1 PRNG. Signatures made by MJCA are also verified by
 * the platform's SunRsaSign provider, so a fault shared by MJCA's signer and verifier would still
 * show. Keys and DER encodings come from TestPki, and MJCA is registered once before every test.
 */
package jp.co.lorlalin.security.toolkit.jca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.security.toolkit.jca.provider.MJCAProvider;
import jp.co.lorlalin.security.toolkit.jca.provider.MPHFX509CRLImpl;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

class MJCAProviderTest {

    private static final byte[] DATA = "data to sign".getBytes();

    @BeforeAll
    static void register() {
        Security.addProvider(new MJCAProvider());
    }

    private static X509Certificate certificate(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X509", "MJCA")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * Signing always goes through MJCA, while verify() lets the caller pick the provider that
     * checks the result.
     */
    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA", "MJCA");
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    private static boolean verify(String provider, PublicKey key, byte[] data, byte[] sig) throws Exception {
        Signature v = Signature.getInstance("SHA1withRSA", provider);
        v.initVerify(key);
        v.update(data);
        return v.verify(sig);
    }

    @Test
    void rsaKeyPairIsMadeAndSigns() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "MJCA");
        // The key is 1024 bits. Below, a 1000-bit request is expected to be refused with
        // InvalidParameterException.
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
        assertEquals(1024, priv.getModulus().bitLength());
        // The modulus must equal p times q, which confirms that the CRT parts belong to the same
        // key.
        assertEquals(priv.getModulus(), priv.getPrimeP().multiply(priv.getPrimeQ()));

        byte[] sig = sign(kp.getPrivate(), DATA);
        assertTrue(verify("SunRsaSign", kp.getPublic(), DATA, sig));
        assertTrue(verify("MJCA", kp.getPublic(), DATA, sig));
        assertFalse(verify("MJCA", kp.getPublic(), "other data".getBytes(), sig));
        assertThrows(InvalidParameterException.class, () -> g.initialize(1000));
    }

    @Test
    void keyFactoryTakesEncodedKeys() throws Exception {
        KeyPair kp = TestPki.rsa(1024);
        KeyFactory kf = KeyFactory.getInstance("RSA", "MJCA");
        // Both standard encodings are read back. The cast at 342 also requires the factory to
        // return a CRT private key.
        PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
        PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
        assertArrayEquals(kp.getPublic().getEncoded(), pub.getEncoded());
        assertEquals(((RSAPrivateCrtKey) kp.getPrivate()).getPrivateExponent(),
                ((RSAPrivateCrtKey) priv).getPrivateExponent());
        assertEquals(((java.security.interfaces.RSAPublicKey) kp.getPublic()).getModulus(),
                kf.getKeySpec(pub, RSAPublicKeySpec.class).getModulus());
        // A key rebuilt by the factory must still produce signatures that another provider
        // accepts.
        assertTrue(verify("SunRsaSign", kp.getPublic(), DATA, sign(priv, DATA)));

        // A DSA spec given to the RSA factory must fail with InvalidKeySpecException, not some
        // other exception. The four numbers only fill the spec.
        assertThrows(InvalidKeySpecException.class, () -> kf.generatePublic(
                new DSAPublicKeySpec(BigInteger.ONE, BigInteger.TWO, BigInteger.TEN, BigInteger.ONE)));
    }

    @Test
    void certificateAndCrlAreParsed() throws Exception {
        KeyPair ca = TestPki.rsa(1024);
        KeyPair other = TestPki.rsa(1024);
        String dn = "CN=Test CA,O=Test,C=JP";
        // A self-signed CA certificate with serial 1. It verifies under its own key and fails with
        // SignatureException under an unrelated key.
        X509Certificate cert = certificate(TestPki.cert(dn, ca.getPublic(), dn, ca.getPrivate(), 1, true));
        cert.verify(ca.getPublic());
        assertThrows(SignatureException.class, () -> cert.verify(other.getPublic()));
        // getSubjectDN returns MJCA's own principal type, while getSubjectX500Principal must still
        // equal the standard X500Principal for the same name.
        assertTrue(cert.getSubjectDN() instanceof X500PrincipalEx);
        assertEquals(new X500PrincipalEx(dn), cert.getIssuerDN());
        assertEquals(cert.getSubjectX500Principal(), new javax.security.auth.x500.X500Principal(dn));
        // By the X509Certificate contract, Integer.MAX_VALUE means a CA with no path length limit.
        assertEquals(Integer.MAX_VALUE, cert.getBasicConstraints());

        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X509", "MJCA")
                .generateCRL(new ByteArrayInputStream(TestPki.crl(dn, ca.getPrivate(), 1, 7)));
        crl.verify(ca.getPublic());
        assertEquals(new X500PrincipalEx(dn), crl.getIssuerDN());
        assertTrue(crl.isRevoked(cert));
        assertEquals(2, crl.getRevokedCertificates().size());
        assertNotNull(crl.getRevokedCertificate(BigInteger.valueOf(7)));
        assertNull(crl.getRevokedCertificate(BigInteger.valueOf(8)));
    }

    @Test
    void perfectHashCrlFindsEachRevokedSerial() throws Exception {
        KeyPair ca = TestPki.rsa(1024);
        String dn = "CN=Test CA,C=JP";
        // Serials run from 1000 to 1413 in steps of 7. They stay sorted, which Arrays.binarySearch
        // needs at 384.
        long[] serials = new long[60];
        for (int i = 0; i < serials.length; i++) {
            serials[i] = 1000 + 7L * i;
        }
        MPHFX509CRLImpl crl = new MPHFX509CRLImpl(new ByteArrayInputStream(TestPki.crl(dn, ca.getPrivate(), serials)));
        // The range 990 to 1499 covers serials below, between and above the listed ones, so false
        // hits and misses are both caught.
        for (long serial = 990; serial < 1500; serial++) {
            boolean listed = Arrays.binarySearch(serials, serial) >= 0;
            assertEquals(listed, crl.getRevokedCertificate(BigInteger.valueOf(serial)) != null, "serial " + serial);
        }
        // Serial 1007 is 1000 + 7 × 1 and is listed, while 1008 falls between two entries.
        X509Certificate revoked = certificate(TestPki.cert("CN=User,C=JP", ca.getPublic(), dn, ca.getPrivate(), 1007, false));
        X509Certificate good = certificate(TestPki.cert("CN=User,C=JP", ca.getPublic(), dn, ca.getPrivate(), 1008, false));
        assertTrue(crl.isRevoked(revoked));
        assertFalse(crl.isRevoked(good));
    }

    @Test
    void mjksIsStoredAndLoaded() throws Exception {
        KeyPair kp = TestPki.rsa(1024);
        PrivateKey key = KeyFactory.getInstance("RSA", "MJCA")
                .generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
        X509Certificate cert = certificate(TestPki.cert("CN=Me,C=JP", kp.getPublic(), "CN=Me,C=JP", kp.getPrivate(), 3, false));
        KeyStore ks = KeyStore.getInstance("MJKS", "MJCA");
        // A KeyStore must be loaded before entries can be set; a null stream starts it empty.
        ks.load(null, null);
        // The key password differs from the store password, so the load below shows that each one
        // is checked where it belongs.
        ks.setKeyEntry("me", key, "keypw".toCharArray(), new Certificate[] { cert });
        ks.setCertificateEntry("trusted", cert);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "storepw".toCharArray());

        KeyStore loaded = KeyStore.getInstance("MJKS", "MJCA");
        loaded.load(new ByteArrayInputStream(out.toByteArray()), "storepw".toCharArray());
        assertTrue(loaded.isKeyEntry("me"));
        assertTrue(loaded.isCertificateEntry("trusted"));
        assertArrayEquals(key.getEncoded(), loaded.getKey("me", "keypw".toCharArray()).getEncoded());
        assertArrayEquals(cert.getEncoded(), loaded.getCertificateChain("me")[0].getEncoded());

        KeyStore wrong = KeyStore.getInstance("MJKS", "MJCA");
        // This test expects a wrong store password to surface as a CertificateException.
        assertThrows(java.security.cert.CertificateException.class,
                () -> wrong.load(new ByteArrayInputStream(out.toByteArray()), "other".toCharArray()));
    }

    @Test
    void misty1PrngGivesFreshBytes() throws Exception {
        SecureRandom r = SecureRandom.getInstance("MISTY1PRNG", "MJCA");
        byte[] a = new byte[32];
        byte[] b = new byte[32];
        r.nextBytes(a);
        r.nextBytes(b);
        // Two successive draws must differ, and the first must not be all zeros.
        assertFalse(Arrays.equals(a, b));
        assertFalse(Arrays.equals(a, new byte[32]));
    }
}
