/*
 * Drives the core classes directly, with no JCA provider: RC2 in CBC mode without padding against
 * fixed vectors, and an RSA public key verifying signatures made outside this code. Keys come from
 * CoreKeyBuilder and are filled in through setters. Each cipher or signature is initialised with a
 * mode before use, and again before every reuse.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** Core algorithms that no MJCE service reaches: RC2 and the RSA signatures. */
class CryptoCoreTest {

    private static final HexFormat HEX = HexFormat.of();

    @Test
    void rc2MatchesRfc2268() throws Exception {
        // Both rows use the same key. Only the effective key bits differ, and the two ciphertexts
        // differ, so setEffectiveKeyBits must change the key schedule.
        String[][] cases = { // key, effective key bits, ciphertext of eight zero bytes
            { "88bca90e90875a7f0f79c384627bafb2", "64", "1a807d272bbe5db1" },
            { "88bca90e90875a7f0f79c384627bafb2", "128", "2269552ab0f85ca6" } };
        for (String[] t : cases) {
            CoreRC2Key key = (CoreRC2Key) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RC2, CoreKeyBuilder.LEN_RC2_128);
            key.setKey(HEX.parseHex(t[0]), 0, 16);
            key.setEffectiveKeyBits(Integer.parseInt(t[1]));
            // With a zero IV, CBC on one block gives the same result as encrypting that block
            // alone, so single-block vectors can be checked through the CBC-only algorithm.
            byte[] iv = new byte[8];
            byte[] out = new byte[8];
            CoreCipher c = CoreCipher.getInstance(CoreCipher.ALG_RC2_CBC_NOPAD);
            c.init(key, CoreCipher.MODE_ENCRYPT, iv, 0, 8);
            c.doFinal(new byte[8], 0, 8, out, 0);
            assertEquals(t[2], HEX.formatHex(out));
            c.init(key, CoreCipher.MODE_DECRYPT, iv, 0, 8);
            // Decrypts in place, with the output overwriting the input array, and must restore the
            // zero block.
            c.doFinal(out, 0, 8, out, 0);
            assertEquals("0000000000000000", HEX.formatHex(out));
        }
    }

    @Test
    void rsaSignaturesVerifyOpensslSignatures() throws Exception {
        // openssl dgst -sha1 (-md5) -sign over "signed data" with a 512-bit key, exponent 65537.
        byte[] n = HEX.parseHex("00a9763b27e2480d977635ff0dc37aa3894e6456c7e31b6f7aeb491b4ffa491a5e"
                + "822a67b23ca6b4bc605fdeca1bb481de1a593abd88379812a9b1c92c1aabcc81");
        String[][] sigs = { { "2376", "68ec597ffdf2c10270c2662d28c76448a267ada774041c1e96cb7199f826fe3e"
                + "8e30ea01b084bb126a8ef1c18da4e57455dadbb2d897b6f7637fd3065a9c5441" },
            { "2344", "5734bb661e3fc5a94e8d90683706ec1f001159b2efbe180658ef3061430453d6"
                + "0582f74d85a6d9a2f46998e4bcd7f77c8eb787bdb1c318b9742ac2f275dee42c" } };
        CoreRSAPublicKey key = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC,
                CoreKeyBuilder.LEN_RSA_ANY);
        // The modulus is passed with its leading zero byte, so setModulus has to accept an
        // unsigned big-endian value that carries that byte.
        key.setModulus(n, 0, n.length);
        // The exponent bytes 01 00 01 form 65537.
        key.setPublicExponent(new byte[] { 1, 0, 1 }, 0, 3);
        byte[] data = "signed data".getBytes("US-ASCII");
        for (String[] t : sigs) {
            byte[] sig = HEX.parseHex(t[1]);
            // The first column is the algorithm identifier handed to CoreSignature.getInstance.
            CoreSignature core = CoreSignature.getInstance(Short.parseShort(t[0]));
            core.init(key, CoreSignature.MODE_VERIFY);
            assertTrue(core.verify(data, 0, data.length, sig, 0, sig.length), t[0]);
            core.init(key, CoreSignature.MODE_VERIFY);
            // The same signature checked over the data minus its first byte, using offset 1 and
            // length - 1, must be rejected.
            assertFalse(core.verify(data, 1, data.length - 1, sig, 0, sig.length), t[0]);
        }
    }
}
