/*
 * Builds an RC2 CBC cipher with a 40-bit key derived from a password. init uses
 * PKCS12Sha1DeriveKeyAndIV twice with the same salt and iteration count: once for 5 key bytes and
 * once for an 8-byte IV. It then configures the core cipher that the constructor obtained and
 * registered with the PKCS12Cipher superclass. Argument errors raise IllegalArgumentException, and
 * core failures are rethrown as PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRC2Key;

/** PKCS12 SHA-1 with 40-bit RC2 CBC based password encryption scheme.
 * @see PKCS12Cipher */
public class PKCS12PbeWithSHAAnd40BitRC2CBCCipher extends PKCS12Cipher {
    // CoreCipher
    private CoreCipher fCoreCipher = null;

    /**
     * Same algorithm and key type as the 128-bit RC2 variant; only the key size differs.
     */
    private final short ALGORITHM = 8482;               // algorithm
    /**
     * 40 bits divides evenly by 8, giving a 5-byte key array in init.
     */
    private final int KEY_SIZE = 40;                   // key size(in bits)
    private final byte CORE_KEY_TYPE = 33;              // key type for CoreKey
    /**
     * Must equal KEY_SIZE, since setKey is given KEY_SIZE/8 = 5 bytes for a key built at this
     * size.
     */
    private final short CORE_KEY_SIZE = 40;            // key size for CoreKey

    /** Creates an instance with 40-bit RC2 CBC based password encryption scheme.
     * @throws PKCS12CipherException if an internal error occurred on CoreCipher. */
    public PKCS12PbeWithSHAAnd40BitRC2CBCCipher() throws PKCS12CipherException {
        // CoreCipher initialization
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            // The superclass holds the cipher that init configures later.
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 gets a fixed message; any other reason keeps the core message.
            if (e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:" + "No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }

    /** Initializes PKCS12PbeWithSHAAnd40BitRC2CBCCipher with a 40-bit RC2 CBC key,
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
            // Only modes 0, 1 and 2 pass this check.
            throw new IllegalArgumentException("Illegal Mode");
        }
        if (inPassword == null) {
            throw new IllegalArgumentException("Illegal PKCS12Password");
        }
        if (inParameter == null) {
            throw new IllegalArgumentException("Illegal PKCS12PbeParams");
        }

        CoreRC2Key rc2Key = null;
        try {
            // key generation
            PKCS12Sha1DeriveKeyAndIV sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // ID 1 selects key material. The length is in bits, so 40 here. An iteration count
                // outside the int range becomes a PKCS12CipherException.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY, inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), KEY_SIZE);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            // generate encryption key
            byte[] sha1Key = new byte[KEY_SIZE/8];
            // Writes exactly 5 derived bytes into sha1Key.
            sha1.generateData(sha1Key, 0, inPassword);

            // The cast assumes an RC2 key object is returned for CORE_KEY_TYPE.
            rc2Key = (CoreRC2Key)CoreKeyBuilder.buildKey(CORE_KEY_TYPE, CORE_KEY_SIZE);
            rc2Key.setKey(sha1Key, 0, KEY_SIZE/8);

            // generate IV
            sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // The IV length stays 64 bits even though the key is short, because it is tied to
                // the RC2 block size, not the key size.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_IV, 
                   inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), 64);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            // 8 bytes, matching the 64 bits requested above.
            byte[] iv = new byte[8];
            sha1.generateData(iv, 0, inPassword);

            // Passes key, mode and all 8 IV bytes to the superclass.
            super.initCoreCipher(rc2Key, inMode, iv, 0, iv.length);
        } catch (CoreCryptoException e) {
            // Reasons 257 and 259 get specific messages. Every other core failure is reported
            // generically without the core message.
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
