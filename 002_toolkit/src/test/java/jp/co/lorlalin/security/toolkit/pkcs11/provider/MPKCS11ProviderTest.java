/*
 * Builds one fresh token before any test runs, then exercises the MPKCS11 provider's KeyStore,
 * Signature, Cipher and SecureRandom services and MPKCS11Util's logout and PIN change. Signatures
 * and ciphertexts are checked against the JDK's own RSA providers, so the token's results are
 * confirmed independently. Each test loads a KeyStore with a PIN and calls store(null, null) in
 * finally. All tests share the one token and its PIN, so the PIN-changing test restores the old
 * PIN before it returns.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Cipher;

import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MPKCS11Provider over a SoftHSM2 token made for the test: the JNI library MPKCS11W (built by
 * Maven into target) talks to libsofthsm2, whose configuration SOFTHSM2_CONF (set by the build)
 * this test writes. The token holds an RSA key and its certificate under the label "signer".
 */
class MPKCS11ProviderTest {

	private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
	private static final String PIN = "1234";
	private static final String ALIAS = "signer";
	private static Path fDir;
	/** Holds the provider's token (which the provider keeps only weakly) for the whole run. */
	private static SecureRandom fRandom;
	/** Loaded in the logout test, whose MPKCS11Util.logout released its count: held, or its finalizer would release another's. */
	private static KeyStore fLoggedOut;

	@BeforeAll
	static void makeToken() throws Exception {
		// Paths.get throws NullPointerException if SOFTHSM2_CONF is unset. The directory is wiped
		// so each run starts with no leftover tokens.
		Path conf = Paths.get(System.getenv("SOFTHSM2_CONF"));
		fDir = conf.getParent();
		if (Files.exists(fDir)) {
			try (Stream<Path> s = Files.walk(fDir)) {
				// Reverse order visits children before their parents, so each directory is already
				// empty when it is deleted; failed deletes are ignored.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(fDir.resolve("tokens"));
		Files.writeString(conf, "directories.tokendir = " + fDir.resolve("tokens") + "\nobjectstore.backend = file\n");

		// softhsm2-util reassigns the new token to a slot whose number is only reported in its
		// output, so it is parsed from there; the full output is the failure message.
		String out = run("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", "5678");
		Matcher slot = Pattern.compile("reassigned to slot (\\d+)").matcher(out);
		assertTrue(slot.find(), out);
		// The key is written unencrypted (-nodes), and the files land in the token directory
		// because run works there.
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem",
			"-subj", "/CN=Signer/O=Test", "-days", "30");
		// Key and certificate are converted to DER files for pkcs11-tool to write as token
		// objects.
		run("openssl", "pkcs8", "-topk8", "-nocrypt", "-in", "key.pem", "-outform", "DER", "-out", "key.der");
		run("openssl", "x509", "-in", "cert.pem", "-outform", "DER", "-out", "cert.der");
		// Key and certificate share id 01 and the alias label, which pairs them; the key is
		// allowed to sign and decrypt for the signature and cipher tests.
		run("pkcs11-tool", "--module", LIBRARY, "--token-label", "test", "--login", "--pin", PIN,
			"--write-object", "key.der", "--type", "privkey", "--id", "01", "--label", ALIAS, "--usage-sign", "--usage-decrypt");
		run("pkcs11-tool", "--module", LIBRARY, "--token-label", "test", "--login", "--pin", PIN,
			"--write-object", "cert.der", "--type", "cert", "--id", "01", "--label", ALIAS);

		Path config = fDir.resolve("mpkcs11.properties");
		// The system property points the provider at this file, so it is set before the provider
		// is created and added.
		Files.writeString(config, "library=" + LIBRARY + "\nslot=" + slot.group(1) + "\n");
		System.setProperty("jp.co.lorlalin.security.toolkit.pkcs11.config.filename", config.toString());
		Security.addProvider(new MPKCS11Provider());
		fRandom = SecureRandom.getInstance("PKCS11", "MPKCS11");
	}

	private static String run(String... command) throws IOException, InterruptedException {
		// Standard error is merged into the output, and all output is read before waitFor so the
		// process cannot block on a full pipe.
		Process p = new ProcessBuilder(command).directory(fDir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A nonzero exit code fails the test, with the command's output as the message.
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	/** A key store loaded with the PIN; the caller stores it to log out. */
	private static KeyStore load(String pin) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS11", "MPKCS11");
		// No stream is given; the PIN is passed as the password, and a wrong PIN surfaces as
		// PKCS11Exception.
		ks.load(null, pin.toCharArray());
		return ks;
	}

	@Test
	void keyStoreListsAliasWithCertificate() throws Exception {
		KeyStore ks = load(PIN);
		try {
			assertEquals(Collections.singletonList(ALIAS), Collections.list(ks.aliases()));
			assertTrue(ks.isKeyEntry(ALIAS));
			assertArrayEquals(Files.readAllBytes(fDir.resolve("cert.der")), ks.getCertificate(ALIAS).getEncoded());
			// The chain has one certificate because the certificate is self-signed.
			assertEquals(1, ks.getCertificateChain(ALIAS).length);
		} finally {
			ks.store(null, null);
		}
	}

	/** Signs with the token key and verifies the signature with the certificate's public key through the JDK. */
	private static void assertSignatureVerifies(KeyStore ks) throws Exception {
		byte[] data = "data to sign".getBytes(StandardCharsets.US_ASCII);
		Signature signer = Signature.getInstance("SHA256withRSA", "MPKCS11");
		signer.initSign((PrivateKey) ks.getKey(ALIAS, null));
		signer.update(data);
		byte[] signature = signer.sign();

		// Verifying with SunRsaSign checks the token's signature outside the provider.
		Signature verifier = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		verifier.initVerify(ks.getCertificate(ALIAS).getPublicKey());
		verifier.update(data);
		assertTrue(verifier.verify(signature));
		// verify resets the Signature, so this checks that different data does not verify.
		verifier.update("other data".getBytes(StandardCharsets.US_ASCII));
		assertFalse(verifier.verify(signature));
	}

	@Test
	void tokenSignatureVerifiesWithCertificateKey() throws Exception {
		KeyStore ks = load(PIN);
		try {
			assertSignatureVerifies(ks);
		} finally {
			ks.store(null, null);
		}
	}

	@Test
	void tokenDecryptsWhatThePublicKeyEncrypted() throws Exception {
		KeyStore ks = load(PIN);
		try {
			byte[] secret = "session key".getBytes(StandardCharsets.US_ASCII);
			// The public key encrypts through SunJCE and the token key decrypts, so the round trip
			// proves the token holds the matching private key.
			Cipher encrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
			encrypt.init(Cipher.ENCRYPT_MODE, ks.getCertificate(ALIAS).getPublicKey());
			Key key = ks.getKey(ALIAS, null);
			Cipher decrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding", "MPKCS11");
			decrypt.init(Cipher.DECRYPT_MODE, key);
			assertArrayEquals(secret, decrypt.doFinal(encrypt.doFinal(secret)));
		} finally {
			ks.store(null, null);
		}
	}

	@Test
	void secureRandomGivesBytes() {
		byte[] a = new byte[32];
		byte[] b = new byte[32];
		fRandom.nextBytes(a);
		fRandom.nextBytes(b);
		// Two random 32-byte draws are equal with probability 2^-256.
		assertFalse(java.util.Arrays.equals(a, b));
	}

	@Test
	void signsAgainAfterWrongPinSecondLoadAndLogout() throws Exception {
		assertEquals(PKCS11Exception.CKR_PIN_INCORRECT, assertThrows(PKCS11Exception.class, () -> load("0000")).getErrorCode());
		fLoggedOut = load(PIN);
		// fLoggedOut and ks are both loaded with the PIN, so the token is logged in from two
		// stores when logout is called.
		KeyStore ks = load(PIN);
		assertSignatureVerifies(ks);
		MPKCS11Util.logout();
		// Reloading with the PIN after logout must log in again for the second signature to
		// succeed.
		ks.load(null, PIN.toCharArray());
		try {
			assertSignatureVerifies(ks);
		} finally {
			ks.store(null, null);
		}
	}

	@Test
	void changedPinLogsInWithKeyStoreLoadedAndOldPinIsRefused() throws Exception {
		KeyStore loaded = load(PIN);
		try {
			// The PIN is changed while another store is still loaded; the new PIN must then log in
			// and the old one must be refused.
			MPKCS11Util.changePin(PIN, "4321");
			KeyStore ks = load("4321");
			assertSignatureVerifies(ks);
			ks.store(null, null);
			assertEquals(PKCS11Exception.CKR_PIN_INCORRECT, assertThrows(PKCS11Exception.class, () -> load(PIN)).getErrorCode());
		} finally {
			// Restoring the original PIN in finally keeps the shared token usable by the other
			// tests even if an assertion fails.
			MPKCS11Util.changePin("4321", PIN);
			loaded.store(null, null);
		}
		// Loading with the restored PIN confirms the original PIN works again.
		load(PIN).store(null, null);
	}

	@Test
	void wrongOldPinKeepsLoadedKeyUsable() throws Exception {
		KeyStore ks = load(PIN);
		try {
			// A wrong old PIN must fail without disturbing the session of the store already
			// loaded.
			assertThrows(PKCS11Exception.class, () -> MPKCS11Util.changePin("0000", "4321"));
			assertSignatureVerifies(ks);
		} finally {
			ks.store(null, null);
		}
	}
}
