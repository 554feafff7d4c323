/*
 * PBKDF2 (RFC 2898, 5.2): the derived key is T_1 || T_2 || ... cut to dkLen octets, where
 * T_i = U_1 xor ... xor U_c, U_1 = PRF(P, S || INT(i)) and U_j = PRF(P, U_{j-1}).
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Key Derivation Function #2 class.
 */
abstract class PBKDF2 extends PBEKDF {

    /** 擬似乱数関数 (MAC) */
    private CoreSignature fPRF;

    /** 擬似乱数関数の鍵 (パスワード) */
    private CoreKey fPRFKey;

    /**
     * Constructor.
     * 
     * @param prf the pseudorandom function, a MAC
     * @param prfKey an empty MAC key of any length, to take the password
     */
    protected PBKDF2(CoreSignature prf, CoreKey prfKey) {
        fPRF = prf;
        fPRFKey = prfKey;
    }

    byte[] getKeyBytes(CoreKey key, int keyLength) throws CoreCryptoException {
        CorePBEKey pbe = pbeKey(key, keyLength);
        byte[] password = password(pbe);
        ((CoreHMACKey) fPRFKey).setKey(password, 0, password.length);
        fPRF.init(fPRFKey, CoreSignature.MODE_SIGN);
        int hLen = fPRF.getLength();
        byte[] salt = salt(pbe);
        byte[] dk = new byte[keyLength];
        byte[] u = new byte[hLen];
        byte[] t = new byte[hLen];
        for (int i = 1, off = 0; off < keyLength; i++, off += hLen) {
            byte[] index = { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
            fPRF.update(salt, 0, salt.length);
            fPRF.sign(index, 0, 4, u, 0);
            System.arraycopy(u, 0, t, 0, hLen);
            for (int j = 1; j < pbe.getIterationCount(); j++) {
                fPRF.sign(u, 0, hLen, u, 0);
                for (int k = 0; k < hLen; k++) {
                    t[k] ^= u[k];
                }
            }
            System.arraycopy(t, 0, dk, off, Math.min(hLen, keyLength - off));
        }
        return dk;
    }
}
