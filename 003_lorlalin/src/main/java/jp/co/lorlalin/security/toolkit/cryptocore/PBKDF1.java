/*
 * PBKDF1 (RFC 2898, 5.1): T_1 = Hash(P || S), T_i = Hash(T_{i-1}) for i up to the iteration
 * count; the derived key is the first dkLen octets of T_c, so dkLen may not exceed the hash length.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Key Derivation Function #1 class.
 */
abstract class PBKDF1 extends PBEKDF {

    /** 下位のハッシュ関数 */
    private CoreMessageDigest fDigest;

    /**
     * Constructor.
     * 
     * @param md the underlying hash function
     */
    protected PBKDF1(CoreMessageDigest md) {
        fDigest = md;
    }

    byte[] getKeyBytes(CoreKey key, int keyLength) throws CoreCryptoException {
        CorePBEKey pbe = pbeKey(key, keyLength);
        int hLen = fDigest.getLength();
        if (keyLength > hLen) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }
        byte[] t = new byte[hLen];
        byte[] salt = salt(pbe);
        fDigest.reset();
        fDigest.update(password(pbe), 0, pbe.getPasswordLength());
        fDigest.doFinal(salt, 0, salt.length, t, 0);
        for (int i = 1; i < pbe.getIterationCount(); i++) {
            fDigest.doFinal(t, 0, hLen, t, 0);
        }
        byte[] dk = new byte[keyLength];
        System.arraycopy(t, 0, dk, 0, keyLength);
        return dk;
    }
}
