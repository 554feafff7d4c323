/*
 * AES (FIPS 197) on a single 128-bit block held in four int words, a_txt0 to a_txt3, which are
 * the only block state shared with subclasses. Each word is one column of the AES state, packed
 * little-endian: byte 0 of the column sits in the low 8 bits. init checks the key and expands it
 * into the encryption round keys (10, 12 or 14 rounds for 16, 24 or 32 key bytes);
 * Keyschedule_dec derives the decryption round keys of the equivalent inverse cipher from them
 * and may be called any number of times. encryptBlock and decryptBlock transform the words in
 * place.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** AES ブロック暗号クラス.
 * ブロックデータは a_txt0 ～ a_txt3 を通してのみ受け渡される。
 */
public abstract class AES128BlockCipher extends UnbufferedNopadSecretKeyBlockCipher {

	/** ブロックサイズ (byte). */
	private static final int BLOCKSIZE = 16;

	/** S-box and inverse S-box. */
	private static final int[] SBOX = new int[256];
	private static final int[] INV_SBOX = new int[256];

	/** Round tables: T0 for encryption and D0 for decryption; the others are rotations. */
	private static final int[] T0 = new int[256];
	private static final int[] D0 = new int[256];

	static {
		// Powers of the generator 3 give log and antilog tables of GF(2^8) mod x^8+x^4+x^3+x+1.
		int[] exp = new int[256];
		int[] log = new int[256];
		for (int i = 0, x = 1; i < 255; i++) {
			exp[i] = x;
			log[x] = i;
			x ^= (x << 1) ^ (((x & 0x80) != 0) ? 0x11b : 0);
		}
		for (int i = 0; i < 256; i++) {
			// Multiplicative inverse followed by the affine transformation of FIPS 197, 5.1.1.
			int inv = (i == 0) ? 0 : exp[(255 - log[i]) % 255];
			int s = inv ^ rotl8(inv, 1) ^ rotl8(inv, 2) ^ rotl8(inv, 3) ^ rotl8(inv, 4) ^ 0x63;
			SBOX[i] = s;
			INV_SBOX[s] = i;
		}
		for (int i = 0; i < 256; i++) {
			int s = SBOX[i];
			int v = INV_SBOX[i];
			// Column (2s, s, s, 3s) of MixColumns and (14v, 9v, 13v, 11v) of InvMixColumns,
			// byte 0 in the low bits.
			T0[i] = mul(s, 2, exp, log) | (s << 8) | (s << 16) | (mul(s, 3, exp, log) << 24);
			D0[i] = mul(v, 14, exp, log) | (mul(v, 9, exp, log) << 8)
					| (mul(v, 13, exp, log) << 16) | (mul(v, 11, exp, log) << 24);
		}
	}

	private static int rotl8(int x, int n) {
		return ((x << n) | (x >>> (8 - n))) & 0xff;
	}

	private static int mul(int a, int b, int[] exp, int[] log) {
		return (a == 0) ? 0 : exp[(log[a] + log[b]) % 255];
	}

	/** 暗号化ラウンド鍵. */
	private int[] eKey;

	/** 復号ラウンド鍵. */
	private int[] dKey;

	/** ラウンド数. */
	private int rounds;

	/** ブロックデータ (リトルエンディアンの列). */
	protected int a_txt0, a_txt1, a_txt2, a_txt3;

	public AES128BlockCipher() {
		super(BLOCKSIZE);
	}

	/** 鍵と暗号化・復号モードで初期化し、暗号化ラウンド鍵を作る。
	 *
	 * @param	theKey	AES 鍵 (種別 0)。
	 * @param	theMode	1 (暗号化) 又は 2 (復号)。
	 * @exception	CoreCryptoException	鍵が未設定 (258)、種別違い (257)、長さ違い (259) 又はモード違い (1)。
	 */
	public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
		if (!theKey.isInitialized()) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
		}
		if (theKey.getType() != 0) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		}
		int nk = theKey.getSize() / 32;
		if (nk != 4 && nk != 6 && nk != 8) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		super.init(theMode);

		byte[] key = new byte[nk * 4];
		((CoreAESKey) theKey).getKey(key, 0);

		// FIPS 197, 5.2, with little-endian words: RotWord is a right rotation by 8 and Rcon
		// goes into the low byte.
		rounds = nk + 6;
		eKey = new int[4 * (rounds + 1)];
		for (int i = 0; i < nk; i++) {
			eKey[i] = (key[4 * i] & 0xff) | ((key[4 * i + 1] & 0xff) << 8)
					| ((key[4 * i + 2] & 0xff) << 16) | ((key[4 * i + 3] & 0xff) << 24);
		}
		for (int i = nk, rcon = 1; i < eKey.length; i++) {
			int t = eKey[i - 1];
			if (i % nk == 0) {
				t = subWord(Integer.rotateRight(t, 8)) ^ rcon;
				rcon = (rcon << 1) ^ (((rcon & 0x80) != 0) ? 0x11b : 0);
			} else if (nk > 6 && i % nk == 4) {
				t = subWord(t);
			}
			eKey[i] = eKey[i - nk] ^ t;
		}
		dKey = null;
		a_txt0 = a_txt1 = a_txt2 = a_txt3 = 0;
	}

	/** 暗号化ラウンド鍵から復号ラウンド鍵 (等価逆暗号用) を作る。
	 */
	protected void Keyschedule_dec() {
		if (dKey != null) {
			return;
		}
		int[] dk = new int[eKey.length];
		for (int r = 0; r <= rounds; r++) {
			for (int c = 0; c < 4; c++) {
				int w = eKey[4 * (rounds - r) + c];
				// InvMixColumns on the inner round keys: D0 includes InvSubBytes, which SBOX undoes.
				if (r != 0 && r != rounds) {
					w = D0[SBOX[w & 0xff]] ^ Integer.rotateLeft(D0[SBOX[(w >>> 8) & 0xff]], 8)
							^ Integer.rotateLeft(D0[SBOX[(w >>> 16) & 0xff]], 16)
							^ Integer.rotateLeft(D0[SBOX[w >>> 24]], 24);
				}
				dk[4 * r + c] = w;
			}
		}
		dKey = dk;
	}

	public final int getBlockSize() {
		return BLOCKSIZE;
	}

	/** a_txt0 ～ a_txt3 を暗号化する。 */
	public final void encryptBlock() {
		int[] k = eKey;
		int s0 = a_txt0 ^ k[0], s1 = a_txt1 ^ k[1], s2 = a_txt2 ^ k[2], s3 = a_txt3 ^ k[3];
		int kp = 4;
		for (int r = 1; r < rounds; r++, kp += 4) {
			int t0 = encCol(s0, s1, s2, s3) ^ k[kp];
			int t1 = encCol(s1, s2, s3, s0) ^ k[kp + 1];
			int t2 = encCol(s2, s3, s0, s1) ^ k[kp + 2];
			int t3 = encCol(s3, s0, s1, s2) ^ k[kp + 3];
			s0 = t0; s1 = t1; s2 = t2; s3 = t3;
		}
		a_txt0 = lastCol(SBOX, s0, s1, s2, s3) ^ k[kp];
		a_txt1 = lastCol(SBOX, s1, s2, s3, s0) ^ k[kp + 1];
		a_txt2 = lastCol(SBOX, s2, s3, s0, s1) ^ k[kp + 2];
		a_txt3 = lastCol(SBOX, s3, s0, s1, s2) ^ k[kp + 3];
	}

	/** a_txt0 ～ a_txt3 を復号する。Keyschedule_dec() の後に呼ぶ。 */
	public final void decryptBlock() {
		int[] k = dKey;
		int s0 = a_txt0 ^ k[0], s1 = a_txt1 ^ k[1], s2 = a_txt2 ^ k[2], s3 = a_txt3 ^ k[3];
		int kp = 4;
		for (int r = 1; r < rounds; r++, kp += 4) {
			int t0 = decCol(s0, s3, s2, s1) ^ k[kp];
			int t1 = decCol(s1, s0, s3, s2) ^ k[kp + 1];
			int t2 = decCol(s2, s1, s0, s3) ^ k[kp + 2];
			int t3 = decCol(s3, s2, s1, s0) ^ k[kp + 3];
			s0 = t0; s1 = t1; s2 = t2; s3 = t3;
		}
		a_txt0 = lastCol(INV_SBOX, s0, s3, s2, s1) ^ k[kp];
		a_txt1 = lastCol(INV_SBOX, s1, s0, s3, s2) ^ k[kp + 1];
		a_txt2 = lastCol(INV_SBOX, s2, s1, s0, s3) ^ k[kp + 2];
		a_txt3 = lastCol(INV_SBOX, s3, s2, s1, s0) ^ k[kp + 3];
	}

	/** One output column of SubBytes, ShiftRows and MixColumns: row r comes from column ar. */
	private static int encCol(int a0, int a1, int a2, int a3) {
		return T0[a0 & 0xff] ^ Integer.rotateLeft(T0[(a1 >>> 8) & 0xff], 8)
				^ Integer.rotateLeft(T0[(a2 >>> 16) & 0xff], 16)
				^ Integer.rotateLeft(T0[a3 >>> 24], 24);
	}

	/** The same for the inverse round. */
	private static int decCol(int a0, int a1, int a2, int a3) {
		return D0[a0 & 0xff] ^ Integer.rotateLeft(D0[(a1 >>> 8) & 0xff], 8)
				^ Integer.rotateLeft(D0[(a2 >>> 16) & 0xff], 16)
				^ Integer.rotateLeft(D0[a3 >>> 24], 24);
	}

	/** One output column of the last round, which has no (Inv)MixColumns. */
	private static int lastCol(int[] box, int a0, int a1, int a2, int a3) {
		return box[a0 & 0xff] | (box[(a1 >>> 8) & 0xff] << 8)
				| (box[(a2 >>> 16) & 0xff] << 16) | (box[a3 >>> 24] << 24);
	}

	private static int subWord(int w) {
		return lastCol(SBOX, w, w, w, w);
	}
}
