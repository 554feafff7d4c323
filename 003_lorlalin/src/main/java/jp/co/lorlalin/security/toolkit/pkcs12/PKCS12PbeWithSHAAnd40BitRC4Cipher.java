/*
 * Builds an RC4 stream cipher with a 40-bit key derived from a password. init derives 5 key bytes
 * with PKCS12Sha1DeriveKeyAndIV from the salt and iteration count. It then configures the core
 * cipher that the constructor obtained and registered with the PKCS12Cipher superclass. No IV is
 * derived because RC4 uses none. Bad arguments raise IllegalArgumentException; core and range
 * errors raise PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRC4Key;

/** PKCS12 SHA-1 with 40-bit RC4 based password encryption scheme.
 * @see PKCS12Cipher */
public class PKCS12PbeWithSHAAnd40BitRC4Cipher extends PKCS12Cipher {
    // CoreCipher
    private CoreCipher fCoreCipher = null;

    /**
     * Same algorithm and key type as the 128-bit RC4 variant; only the key size differs.
     */
    private final short ALGORITHM = 8192;               // algorithm
    /**
     * In bits; KEY_SIZE/8 gives the 5-byte key array.
     */
    private final int KEY_SIZE = 40;                   // key size(in bits)
    private final byte CORE_KEY_TYPE = 32;              // key type for CoreKey
    /**
     * Equal to KEY_SIZE, so the key object expects the 5 bytes setKey provides.
     */
    private final short CORE_KEY_SIZE = 40;            // key size for CoreKey

    /** Creates an instance with 40-bit RC4 based password encryption scheme.
     * @throws PKCS12CipherException if an internal error occurred on CoreCipher. */
    public PKCS12PbeWithSHAAnd40BitRC4Cipher() throws PKCS12CipherException {
        // CoreCipher initialization
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            // The superclass keeps this cipher for initCoreCipher in init.
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 gets a fixed message; other reasons keep the core text.
            if (e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:" + "No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }

    /** Initializes PKCS12PbeWithSHAAnd40BitRC4Cipher with a 40-bit RC4 key,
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
    public void init(byte inMode, PKCS12Password inPassword, PKCS12PbeParams inParameter)
                     throws PKCS12CipherException {
        // check for input parameters
        if (inMode != 0
         && inMode != 1
         && inMode != 2) {
            // Only modes 0, 1 and 2 are accepted.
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
            PKCS12Sha1DeriveKeyAndIV sha1Random = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // ID 1 requests key material of 40 bits. An iteration count too large for an int
                // is reported as a PKCS12CipherException.
                sha1Random.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY, inParameter.getSalt().getBytes(), inParameter.getIterationCount().getInteger(), KEY_SIZE);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            // generate encryption key
            byte[] sha1Key = new byte[KEY_SIZE/8];
            // Fills the 5-byte sha1Key from offset 0.
            sha1Random.generateData(sha1Key, 0, inPassword);

            // The cast relies on the builder returning an RC4 key object.
            rc4Key = (CoreRC4Key)CoreKeyBuilder.buildKey(CORE_KEY_TYPE, CORE_KEY_SIZE);
            rc4Key.setKey(sha1Key, 0, KEY_SIZE/8);

            // The key-and-mode form is used because no IV exists for RC4.
            super.initCoreCipher(rc4Key, inMode);
        } catch (CoreCryptoException e) {
            // Reasons 257 and 259 map to specific messages. All others become a generic error
            // without the core message.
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
