/*
 * Checks MJCA's PKCS12 keystore in two ways: with a file it writes itself and reads back, and with
 * a file made by the openssl command-line tool using -legacy. registerFirst() and restore()
 * bracket all tests. position records where MJCA stood, so restore() can put the provider list
 * back the way it found it. The openssl test needs that tool on the path, because run() fails the
 * test on a launch error or a non-zero exit.
 */
package jp.co.lorlalin.security.toolkit.jca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.security.toolkit.jca.provider.MJCAProvider;

/** PKCS12KeyStore asks for CertificateFactory "X509" with no provider: MJCA goes first, as a caller sets it up. */
class PKCS12KeyStoreTest {

    /** Where MJCA stood before (1-based), 0 when it was not registered. */
    private static int position;

    @BeforeAll
    static void registerFirst() {
        // If MJCA is absent, getProvider gives null, indexOf gives -1 and position becomes 0. If
        // MJCA stood third, indexOf gives 2 and position becomes 3.
        position = Arrays.asList(Security.getProviders()).indexOf(Security.getProvider("MJCA")) + 1;
        // insertProviderAt does nothing and returns -1 for a name that is already installed, so
        // any existing MJCA must be removed first.
        Security.removeProvider("MJCA");
        Security.insertProviderAt(new MJCAProvider(), 1);
    }

    @AfterAll
    static void restore() {
        // Removes the instance placed first. It is reinserted at its old place only if it was
        // registered before, so a run that started without MJCA ends without it.
        Security.removeProvider("MJCA");
        if (position > 0) {
            Security.insertProviderAt(new MJCAProvider(), position);
        }
    }

    private static KeyStore load(InputStream in, String password) throws Exception {
        // Every load goes through MJCA's PKCS12 type. A null stream yields an empty store.
        KeyStore ks = KeyStore.getInstance("PKCS12", "MJCA");
        ks.load(in, password.toCharArray());
        return ks;
    }

    @Test
    void writtenByMjcaAndReadBack() throws Exception {
        // No initialize call is made, so the generator's default key size is used.
        KeyPair kp = KeyPairGenerator.getInstance("RSA", "MJCA").generateKeyPair();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509", "MJCA").generateCertificate(
                new ByteArrayInputStream(TestPki.cert("CN=Me,C=JP", kp.getPublic(), "CN=Me,C=JP", kp.getPrivate(), 3, false)));
        KeyStore ks = load(null, "");
        ks.setKeyEntry("me", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "pw".toCharArray());

        KeyStore loaded = load(new ByteArrayInputStream(out.toByteArray()), "pw");
        assertEquals(Collections.singletonList("me"), Collections.list(loaded.aliases()));
        assertArrayEquals(kp.getPrivate().getEncoded(), loaded.getKey("me", "pw".toCharArray()).getEncoded());
        assertArrayEquals(cert.getEncoded(), loaded.getCertificate("me").getEncoded());

        // KeyStore.load reports a wrong integrity password as an IOException.
        assertThrows(IOException.class, () -> load(new ByteArrayInputStream(out.toByteArray()), "wrong"));
    }

    @Test
    void madeByOpensslLegacyIsRead(@TempDir Path dir) throws Exception {
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "key.pem",
                "-out", "cert.pem", "-subj", "/C=JP/CN=OpenSSL", "-days", "2");
        // -legacy makes openssl protect the file with its older encryption algorithms, and the
        // test expects MJCA to read that format.
        run(dir, "openssl", "pkcs12", "-export", "-legacy", "-inkey", "key.pem", "-in", "cert.pem",
                "-name", "ossl", "-passout", "pass:secret", "-out", "legacy.p12");
        KeyStore ks;
        try (InputStream in = Files.newInputStream(dir.resolve("legacy.p12"))) {
            ks = load(in, "secret");
        }
        assertEquals(Collections.singletonList("ossl"), Collections.list(ks.aliases()));
        PrivateKey key = (PrivateKey) ks.getKey("ossl", "secret".toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate("ossl");
        // Matching moduli show that the key and the certificate read back belong together.
        assertEquals(((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus(),
                ((RSAPrivateKey) key).getModulus());
        // getName gives the RFC 2253 form, which lists the attributes in reverse order from the
        // -subj string.
        assertEquals("CN=OpenSSL,C=JP", cert.getSubjectX500Principal().getName());
    }

    /**
     * Merging stderr into stdout lets one read drain everything. Reading before waitFor keeps the
     * child from blocking on a full pipe, and the captured text becomes the failure message.
     */
    private static void run(Path dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), output);
    }
}
