/*
 * Password-based key derivation functions of PKCS #5 v2.0 (RFC 2898, section 5). getInstance
 * picks the function by number, 1 for PBKDF1 with SHA-1 and 2 for PBKDF2 with HMAC-SHA-1;
 * getKeyBytes derives a key of the asked length from the password, salt and iteration count of a
 * CorePBEKey.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Key Derivation Function class.
 */
abstract class PBEKDF {

    /** PBKDF1 with SHA-1. */
    static final byte ALG_PBKDF1_SHA1 = 1;

    /** PBKDF2 with HMAC-SHA-1. */
    static final byte ALG_PBKDF2_HMAC_SHA1 = 2;

    /**
     * Returns the key derivation function of the given number.
     * 
     * @param alg 1 (PBKDF1 with SHA-1) or 2 (PBKDF2 with HMAC-SHA-1)
     * @return a new key derivation function
     * @throws CoreCryptoException NO_SUCH_ALG for another number
     */
    static PBEKDF getInstance(byte alg) throws CoreCryptoException {
        switch (alg) {
        case ALG_PBKDF1_SHA1:
            return new PBKDF1WithSHA1();
        case ALG_PBKDF2_HMAC_SHA1:
            return new PBKDF2WithHmacSHA1();
        default:
            throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
        }
    }

    /**
     * Derives a key.
     * 
     * @param key an initialized CorePBEKey (password, salt and iteration count)
     * @param keyLength length of the derived key in bytes
     * @return the derived key
     * @throws CoreCryptoException INVALID_KEY_TYPE for another key, INVALID_KEY_LENGTH for a
     *             length the function cannot give
     */
    abstract byte[] getKeyBytes(CoreKey key, int keyLength) throws CoreCryptoException;

    /** Returns the PBE key, checked. */
    static CorePBEKey pbeKey(CoreKey key, int keyLength) throws CoreCryptoException {
        if (!(key instanceof CorePBEKey)) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
        }
        if (!key.isInitialized()) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
        }
        if (keyLength <= 0) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }
        return (CorePBEKey) key;
    }

    /** Returns the password of a PBE key. */
    static byte[] password(CorePBEKey key) throws CoreCryptoException {
        byte[] p = new byte[key.getPasswordLength()];
        key.getPassword(p, 0);
        return p;
    }

    /** Returns the salt of a PBE key. */
    static byte[] salt(CorePBEKey key) throws CoreCryptoException {
        byte[] s = new byte[key.getSaltLength()];
        key.getSalt(s, 0);
        return s;
    }
}
