/*
 * Builds an RC2 CBC cipher whose key and IV are both derived from a password, a salt and an
 * iteration count through PKCS12Sha1DeriveKeyAndIV. The constructor obtains the core cipher for
 * ALGORITHM and registers it with the PKCS12Cipher superclass. init then derives a 16-byte key and
 * an 8-byte IV and hands both, with the mode, to the superclass to configure that cipher. Bad
 * arguments raise IllegalArgumentException, and every core-layer failure is rethrown as
 * PKCS12CipherException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRC2Key;

/** PKCS12 SHA-1 with 128-bit RC2 CBC based password encryption scheme.
 * @see PKCS12Cipher */
public class PKCS12PbeWithSHAAnd128BitRC2CBCCipher extends PKCS12Cipher {
    // CoreCipher
    private CoreCipher fCoreCipher = null;

    private final short ALGORITHM = 8482;               // algorithm
    /**
     * Given in bits; init divides it by 8, so the derived key array and the length passed to
     * setKey are both 16 bytes.
     */
    private final int KEY_SIZE = 128;                   // key size(in bits)
    private final byte CORE_KEY_TYPE = 33;              // key type for CoreKey
    /**
     * Must agree with KEY_SIZE, because setKey below is given exactly KEY_SIZE/8 bytes for a key
     * object built at this size.
     */
    private final short CORE_KEY_SIZE = 128;            // key size for CoreKey

    /** Creates an instance with 128-bit RC2 CBC cipher algorithm.
     * @throws PKCS12CipherException if an internal error occurred on CoreCipher. */
    public PKCS12PbeWithSHAAnd128BitRC2CBCCipher() throws PKCS12CipherException {
        // CoreCipher initialization
        try {
            fCoreCipher = CoreCipher.getInstance(ALGORITHM);
            // The cipher is kept by the superclass, which init later configures through
            // initCoreCipher.
            super.setCoreCipher(fCoreCipher);
        } catch (CoreCryptoException e) {
            // Reason 3 is the only code with its own message; any other reason keeps the core
            // exception's text.
            if (e.getReason() == 3) {
                throw new PKCS12CipherException("Internal Error:" + "No such algorithm");
            }
            throw new PKCS12CipherException("Internal Error:" + e.getMessage());
        }
    }

    /** Initializes PKCS12PbeWithSHAAnd128BitRC2CBCCipher with a 128-bit RC2 CBC key,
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
            // Only the mode values 0, 1 and 2 pass, and the check runs before any derivation work
            // is done.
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
                // The first argument selects what is derived: 1 here for key material and 2 below
                // for the IV, as in the PKCS #12 derivation IDs. Salt and iteration count are the
                // same for both. An iteration count too large for an int is reported rather than
                // truncated.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_ENCKEY, inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), KEY_SIZE);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            // generate encryption key
            byte[] sha1Key = new byte[KEY_SIZE/8];
            // Fills all 16 bytes of sha1Key from offset 0, using the password.
            sha1.generateData(sha1Key, 0, inPassword);

            // The cast assumes the builder returns an RC2 key object for CORE_KEY_TYPE.
            rc2Key = (CoreRC2Key)CoreKeyBuilder.buildKey(CORE_KEY_TYPE, CORE_KEY_SIZE);
            rc2Key.setKey(sha1Key, 0, KEY_SIZE/8);

            // generate IV
            sha1 = new PKCS12Sha1DeriveKeyAndIV();
            // set initialize parameters
            try {
                // A fresh derivation object is used for the IV. It asks for 64 bits, which is
                // exactly the 8-byte iv array below and one RC2 block.
                sha1.init(PKCS12Sha1DeriveKeyAndIV.ID_IV, 
                   inParameter.getSalt().getBytes(),
                   inParameter.getIterationCount().getInteger(), 64);
            } catch (ASN1OutOfRangeException ex) {
                throw new PKCS12CipherException("IterationCount is over the range of int");
            }

            byte[] iv = new byte[8];
            sha1.generateData(iv, 0, inPassword);

            // The final step. If anything earlier fails, this call is never made.
            super.initCoreCipher(rc2Key, inMode, iv, 0, iv.length);
        } catch (CoreCryptoException e) {
            // Reasons 257 and 259 get specific messages. Every other core failure, including one
            // from the IV step, becomes a generic processing error without the core message.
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
