/*
 * Checks the MJCE provider's ciphers, MACs and key generators against published test vectors and
 * against other providers. vector() runs fixed known answers in CBC without padding. roundTrip()
 * encrypts under a generated key and decrypts through parameters re-read by MJCE's
 * AlgorithmParameters. The remaining tests compare MJCE with SunJCE or BouncyCastle, or check its
 * reuse behaviour. MJCE is registered once in register() before any lookup by name.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MJCE provider's ciphers, MACs, key generators and parameters. */
class MJCEProviderTest {

    private static final HexFormat HEX = HexFormat.of();

    @BeforeAll
    static void register() {
        Security.addProvider(new MJCEProvider());
    }

    private static byte[] h(String hex) {
        return HEX.parseHex(hex);
    }

    /** Encrypts with a zero or given IV through MJCE, checks the result and decrypts it back. */
    private static void vector(String transformation, String key, String iv, String plain,
            String cipherText) throws Exception {
        // The key's algorithm name is the text before the first '/', so transformation must
        // contain one: "AES/CBC/NoPadding" gives "AES".
        String alg = transformation.substring(0, transformation.indexOf('/'));
        SecretKeySpec k = new SecretKeySpec(h(key), alg);
        Cipher c = Cipher.getInstance(transformation, "MJCE");
        // Decryption gets the same explicit IV, because without padding the expected ciphertext
        // depends on it exactly.
        c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(h(iv)));
        assertEquals(cipherText, HEX.formatHex(c.doFinal(h(plain))), transformation);
        c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(h(iv)));
        assertEquals(plain, HEX.formatHex(c.doFinal(h(cipherText))), transformation);
    }

    /** A generated key and the default CBC/PKCS5Padding: round trip over the cipher's parameters. */
    private static void roundTrip(String alg) throws Exception {
        SecretKey key = KeyGenerator.getInstance(alg, "MJCE").generateKey();
        byte[] data = "seventeen bytes!!".getBytes("US-ASCII");
        Cipher c = Cipher.getInstance(alg, "MJCE");
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] enc = c.doFinal(data);
        assertEquals(0, enc.length % c.getBlockSize(), alg);
        AlgorithmParameters params = AlgorithmParameters.getInstance(alg, "MJCE");
        // The encrypting cipher picked its own IV. Encoding its parameters and decoding them in a
        // fresh object is the only way the IV reaches decryption here, and it shows the encoding
        // round-trips.
        params.init(c.getParameters().getEncoded());
        c.init(Cipher.DECRYPT_MODE, key, params);
        assertArrayEquals(data, c.doFinal(enc), alg);
    }

    @Test
    void aesMatchesFips197AndSp80038a() throws Exception {
        // The first case is one block under a zero IV, matching the single-block vector. The
        // second is a two-block CBC chain with a real IV.
        vector("AES/CBC/NoPadding", "000102030405060708090a0b0c0d0e0f",
                "00000000000000000000000000000000", "00112233445566778899aabbccddeeff",
                "69c4e0d86a7b0430d8cdb78070b4c55a");
        vector("AES/CBC/NoPadding", "2b7e151628aed2a6abf7158809cf4f3c",
                "000102030405060708090a0b0c0d0e0f",
                "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51",
                "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2");
        roundTrip("AES");
    }

    @Test
    void camelliaMatchesRfc3713() throws Exception {
        vector("Camellia/CBC/NoPadding", "0123456789abcdeffedcba9876543210",
                "00000000000000000000000000000000", "0123456789abcdeffedcba9876543210",
                "67673138549669730857065648eabe43");
        roundTrip("Camellia");
    }

    @Test
    void misty1MatchesRfc2994() throws Exception {
        // MISTY1 has an 8-byte block, so its IV is 8 bytes long.
        vector("MISTY1/CBC/NoPadding", "00112233445566778899aabbccddeeff", "0000000000000000",
                "0123456789abcdef", "8b1da5f56ab3d07c");
        roundTrip("MISTY1");
    }

    @Test
    void desedeMatchesSp80067() throws Exception {
        // SP 800-67 Rev. 1, example of TDEA with three keys (first block, CBC with a zero IV).
        vector("DESede/CBC/NoPadding", "0123456789abcdef23456789abcdef01456789abcdef0123",
                "0000000000000000", "5468652071756663", "a826fd8ce53b855f");
        roundTrip("DESede");
    }

    @Test
    void blockCiphersStartAgainFromTheInitIvAfterDoFinal() throws Exception {
        // Two messages on one instance give what fresh instances give: of MJCE, and of SunJCE or
        // BouncyCastle where they have the cipher.
        Provider mjce = Security.getProvider("MJCE");
        Provider sun = Security.getProvider("SunJCE");
        // Each row gives the key length in bytes and a reference provider. MISTY1 is compared only
        // with a fresh MJCE instance, since no other provider is listed for it. BouncyCastle is
        // used as an unregistered instance.
        Object[][] ciphers = { { "AES", 16, sun }, { "DESede", 24, sun },
            { "Camellia", 16, new BouncyCastleProvider() }, { "MISTY1", 16, mjce } };
        byte[] keyBytes = h("0123456789abcdef23456789abcdef01456789abcdef0123");
        for (Object[] t : ciphers) {
            String transformation = t[0] + "/CBC/PKCS5Padding";
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(keyBytes, (int) t[1]), (String) t[0]);
            Cipher ours = Cipher.getInstance(transformation, mjce);
            // The IV is the first block-size bytes of the same material: 16 for AES and Camellia,
            // 8 for DESede and MISTY1.
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(keyBytes, ours.getBlockSize()));
            // A 5-byte message pads within one block. A 23-byte one spans two blocks, so chaining
            // inside a message is also exercised.
            byte[][] in = { h("0102030405"), h("000102030405060708090a0b0c0d0e0f10111213141516") };
            for (int mode : new int[] { Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE }) {
                ours.init(mode, key, iv);
                // Two doFinal calls without a new init. If the second one carried on from the
                // first message's last block instead of the init IV, it would differ from a fresh
                // instance.
                byte[][] out = { ours.doFinal(in[0]), ours.doFinal(in[1]) };
                for (int i = 0; i < 2; i++) {
                    for (Provider p : new Provider[] { mjce, (Provider) t[2] }) {
                        Cipher fresh = Cipher.getInstance(transformation, p);
                        fresh.init(mode, key, iv);
                        assertArrayEquals(fresh.doFinal(in[i]), out[i], t[0] + " " + p.getName() + " " + mode);
                    }
                }
                in = out;
            }
        }
    }

    @Test
    void rc4MatchesRfc6229() throws Exception {
        byte[] zeros = new byte[16];
        Cipher c = Cipher.getInstance("RC4", "MJCE");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h("0102030405"), "RC4"));
        // Encrypting zeros exposes the first 16 keystream bytes for the 40-bit key 0102030405.
        assertEquals("b2396305f03dc027ccc3524a0a1118a8", HEX.formatHex(c.doFinal(zeros)));
        SecretKey key = KeyGenerator.getInstance("RC4", "MJCE").generateKey();
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] enc = c.doFinal("stream".getBytes("US-ASCII"));
        // A new init restarts the keystream, which is what lets the same instance decrypt what it
        // just encrypted.
        c.init(Cipher.DECRYPT_MODE, key);
        assertEquals("stream", new String(c.doFinal(enc), "US-ASCII"));
    }

    @Test
    void rsaPkcs1AndOaepInteroperateWithSunJCE() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        byte[] data = "RSA message".getBytes("US-ASCII");

        // The same padding has a different name in each provider: MJCE spells SHA1, SunJCE spells
        // SHA-1.
        String[][] paddings = { { "PKCS1Padding", "PKCS1Padding" },
            { "OAEPWithSHA1AndMGF1Padding", "OAEPWithSHA-1AndMGF1Padding" } };
        for (String[] p : paddings) {
            Cipher ours = Cipher.getInstance("RSA/ECB/" + p[0], "MJCE");
            Cipher sun = Cipher.getInstance("RSA/ECB/" + p[1], "SunJCE");
            ours.init(Cipher.ENCRYPT_MODE, kp.getPublic());
            sun.init(Cipher.DECRYPT_MODE, kp.getPrivate());
            assertArrayEquals(data, sun.doFinal(ours.doFinal(data)), p[0]);
            sun.init(Cipher.ENCRYPT_MODE, kp.getPublic());
            ours.init(Cipher.DECRYPT_MODE, kp.getPrivate());
            byte[] enc = sun.doFinal(data);
            assertArrayEquals(data, ours.doFinal(enc), p[0]);
            // A ciphertext changed in its last byte no longer decodes.
            enc[enc.length - 1] ^= 1;
            assertThrows(BadPaddingException.class, () -> ours.doFinal(enc), p[0]);
        }

        // Raw RSA is m^e mod n.
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding", "MJCE");
        raw.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        BigInteger expected = new BigInteger(1, data).modPow(pub.getPublicExponent(), pub.getModulus());
        assertEquals(expected, new BigInteger(1, raw.doFinal(data)));
    }

    @Test
    void hmacMatchesRfc2202() throws Exception {
        String[][] cases = {
            // algorithm, key, data, MAC: test cases 1 and 6 of RFC 2202
            { "HmacSHA1", "0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b", "Hi There",
                "b617318655057264e28bc0b6fb378c8ef146be00" },
            { "HmacSHA1", "aa".repeat(80), "Test Using Larger Than Block-Size Key - Hash Key First",
                "aa4ae5e15272d00e95705637ce8a3b55ed402112" },
            { "HmacMD5", "0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b", "Hi There",
                "9294727a3638bb1c13f48ef8158bfc9d" },
            { "HmacMD5", "aa".repeat(80), "Test Using Larger Than Block-Size Key - Hash Key First",
                "6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd" },
        };
        for (String[] t : cases) {
            Mac mac = Mac.getInstance(t[0], "MJCE");
            mac.init(new SecretKeySpec(h(t[1]), t[0]));
            assertEquals(t[3], HEX.formatHex(mac.doFinal(t[2].getBytes("US-ASCII"))), t[0]);
        }
        // A generated key, and the MAC reused after doFinal, gives the same value again.
        Mac mac = Mac.getInstance("HmacSHA1", "MJCE");
        mac.init(KeyGenerator.getInstance("HmacSHA1", "MJCE").generateKey());
        // doFinal resets a Mac to its just-initialised state, so the same input must give the same
        // value twice.
        assertArrayEquals(mac.doFinal(new byte[3]), mac.doFinal(new byte[3]));
    }

    @Test
    void keyGeneratorsGiveTheRequestedKeySize() throws Exception {
        for (String alg : new String[] { "AES", "Camellia" }) {
            // Both 192 and 256 bits are asked for, which must give 24- and 32-byte keys.
            for (int bits : new int[] { 192, 256 }) {
                KeyGenerator kg = KeyGenerator.getInstance(alg, "MJCE");
                kg.init(bits);
                assertEquals(bits / 8, kg.generateKey().getEncoded().length, alg);
            }
        }
    }
}
