/*
 * Builds an RC4 stream cipher keyed from a password. The constructor obtains the core cipher for
 * ALGORITHM and registers it with the PKCS12Cipher superclass. init derives 16 key bytes with
 * PKCS12Sha1DeriveKeyAndIV from the salt and iteration count, then configures that cipher with the
 * key and the mode. Unlike the CBC variants, no IV is derived, since RC4 takes none.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRC4Key;

/** PKCS12 SHA-1 with 128-bit RC4 based password encryption scheme.
 * @see PKCS12Cipher */
public class PKCS12PbeWithSHAAnd128BitRC4Cipher extends PKCS12Cipher {
    // CoreCipher
    private CoreCipher fCoreCipher = null;

    private final short ALGORITHM = 8192;               // algorithm
    /**
     * In bits; init turns it into a 16-byte key array through KEY_SIZE/8.
     */
    private final int KEY_SIZE = 128;                   // key size(in bits)
    private final byte CORE_KEY_TYPE = 32;              // key type for CoreKey
    /**
     * Matches KEY_SIZE, so the key object is built for exactly the 16 bytes setKey receives.
     */
    private final short CORE_KEY_SIZE = 128;            // key size for CoreKey

    /** Creates an instance with 128-bit RC4 based password encryption scheme.
     * @throws PKCS12CipherException if an internal error occurred on CoreCipher. */
    public PKCS12PbeWithSHAAnd128BitRC4Cipher() throws PKCS12CipherException {
        // CoreCipher initialization
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            // The superclass holds this cipher; init configures it later through initCoreCipher.
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 gets a fixed message, and any other reason carries the core exception's own
            // text.
            if (e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:" + "No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }

    /** Initializes PKCS12PbeWithSHAAnd128BitRC4Cipher with a 128-bit RC4 key,
     * PKCS12Password and PKCS12PbeParams.
     * @param inMode an encryption operation mode.
     * ENCRYPT_MODE::encryption.
     * DECRYPT_MODE::decryption.
     * @param inPassword a password
     * @param inParameter a parameter
     * @exception PKCS12CipherException an internal error occurred on CoreCipher
     * @exception IllegalArgumentException invalid parameter(inPassword
     * or inParameter is null), or invalid encryption operation mode */
    @Override
    public void init(byte inMode, PKCS12Password inPassword, 
                     PKCS12PbeParams inParameter)
                     throws PKCS12CipherException {
        // check for input parameters
        if (inMode != 0
         && inMode != 1
         && inMode != 2) {
            // Rejects any mode other than 0, 1 or 2 before any key is derived.
            throw new IllegalArgumentException("Illegal Mode");
        }
        if (inPassword == null) {
            throw new IllegalArgumentException("Illegal PKCS12Password");
        }
        if (inParameter == null) {
            throw new IllegalArgumentException("Illegal PKCS12PbeParams");
        }

        CoreRC4Key rc4Key = null;
        try {
            // key generation
            PKCS12Sha1DeriveKeyAndIV sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // ID 1 requests key material in the PKCS #12 derivation, with the length given in
                // bits. An iteration count outside the int range is turned into a
                // PKCS12CipherException here.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY, inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), KEY_SIZE);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            // generate encryption key
            byte[] sha1Key = new byte[KEY_SIZE/8];
            // Writes 16 derived bytes into sha1Key starting at offset 0.
            sha1.generateData(sha1Key, 0, inPassword);

            // The cast relies on the builder returning an RC4 key object for CORE_KEY_TYPE.
            rc4Key = (CoreRC4Key)CoreKeyBuilder.buildKey(CORE_KEY_TYPE, CORE_KEY_SIZE);
            rc4Key.setKey(sha1Key, 0, KEY_SIZE/8);

            // The two-argument form is used because RC4 needs only a key and a mode, with no IV.
            super.initCoreCipher(rc4Key, inMode);
        } catch (CoreCryptoException e) {
            // Maps reasons 257 and 259 to specific messages. Any other core failure is reported
            // generically, and the core message is dropped.
            if (e.getReason() == 257) {
                throw new PKCS12CipherException("Key type not supported");
            } else if (e.getReason() == 259) {
                throw new PKCS12CipherException("Key length not supported");
            } else {
                throw new PKCS12CipherException("Internal Error:" + "Failure in processing");
            }
        }
    }
}
