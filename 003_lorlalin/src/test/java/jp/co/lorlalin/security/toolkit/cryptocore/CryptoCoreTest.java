package jp.co.lorlalin.security.toolkit.cryptocore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import jp.co.lorlalin.security.toolkit.jca.provider.MJCAProvider;

/** Core algorithms that no MJCE service reaches: RC2, PBKDF2, the RSA signatures and MISTY1PRNG. */
class CryptoCoreTest {

    private static final HexFormat HEX = HexFormat.of();

    @Test
    void rc2MatchesRfc2268() throws Exception {
        String[][] cases = { // key, effective key bits, ciphertext of eight zero bytes
            { "88bca90e90875a7f0f79c384627bafb2", "64", "1a807d272bbe5db1" },
            { "88bca90e90875a7f0f79c384627bafb2", "128", "2269552ab0f85ca6" } };
        for (String[] t : cases) {
            CoreRC2Key key = (CoreRC2Key) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RC2, CoreKeyBuilder.LEN_RC2_128);
            key.setKey(HEX.parseHex(t[0]), 0, 16);
            key.setEffectiveKeyBits(Integer.parseInt(t[1]));
            byte[] iv = new byte[8];
            byte[] out = new byte[8];
            CoreCipher c = CoreCipher.getInstance(CoreCipher.ALG_RC2_CBC_NOPAD);
            c.init(key, CoreCipher.MODE_ENCRYPT, iv, 0, 8);
            c.doFinal(new byte[8], 0, 8, out, 0);
            assertEquals(t[2], HEX.formatHex(out));
            c.init(key, CoreCipher.MODE_DECRYPT, iv, 0, 8);
            c.doFinal(out, 0, 8, out, 0);
            assertEquals("0000000000000000", HEX.formatHex(out));
        }
    }

    @Test
    void pbkdf2MatchesRfc6070() throws Exception {
        PBEPKCSv20AnyKeyImpl key = new PBEPKCSv20AnyKeyImpl();
        key.setPassword("passwordPASSWORDpassword".getBytes("US-ASCII"), 0, 24);
        key.setSalt("saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes("US-ASCII"), 0, 36);
        key.setIterationCount(4096);
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                HEX.formatHex(PBEKDF.getInstance((byte) 2).getKeyBytes(key, 25)));
    }

    @Test
    void rsaSignaturesVerifySunRsaSignSignatures() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        CoreRSAPublicKey key = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC, CoreKeyBuilder.LEN_RSA_ANY);
        byte[] n = pub.getModulus().toByteArray();
        byte[] e = pub.getPublicExponent().toByteArray();
        key.setModulus(n, 0, n.length);
        key.setPublicExponent(e, 0, e.length);
        byte[] data = "signed data".getBytes("US-ASCII");
        String[][] algs = { { "SHA1withRSA", "2376" }, { "MD5withRSA", "2344" } };
        for (String[] alg : algs) {
            Signature s = Signature.getInstance(alg[0]);
            s.initSign(kp.getPrivate());
            s.update(data);
            byte[] sig = s.sign();
            CoreSignature core = CoreSignature.getInstance(Short.parseShort(alg[1]));
            core.init(key, CoreSignature.MODE_VERIFY);
            assertTrue(core.verify(data, 0, data.length, sig, 0, sig.length), alg[0]);
            core.init(key, CoreSignature.MODE_VERIFY);
            assertFalse(core.verify(data, 1, data.length - 1, sig, 0, sig.length), alg[0]);
        }
    }

    @Test
    void misty1PrngGivesBytesThroughMJCA() throws Exception {
        Security.addProvider(new MJCAProvider());
        SecureRandom random = SecureRandom.getInstance("MISTY1PRNG", "MJCA");
        byte[] a = new byte[20];
        byte[] b = new byte[20];
        random.nextBytes(a);
        random.nextBytes(b);
        assertFalse(Arrays.equals(a, new byte[20]));
        assertFalse(Arrays.equals(a, b));
    }
}
