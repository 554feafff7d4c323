/*
 * Camellia (RFC 3713) with a 128-bit key on a single 128-bit block held in four big-endian int
 * words, c_txt0 to c_txt3, the only block state shared with subclasses. init checks the key and
 * derives the 26 64-bit subkeys. encryptBlock and decryptBlock run the 18 rounds on D1 =
 * c_txt0:c_txt1 and D2 = c_txt2:c_txt3 in place and leave out the final swap of the two halves,
 * so the result is read in the word order 2, 3, 0, 1.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** Camellia128 ブロック暗号クラス.
 * ブロックデータは c_txt0 ～ c_txt3 を通してのみ受け渡される。
 */
public abstract class Camellia128BlockCipher extends UnbufferedNopadSecretKeyBlockCipher {

	/** ブロックサイズ (byte). */
	private static final int BLOCKSIZE = 16;

	/** Key schedule constants Sigma1 to Sigma4. */
	private static final long[] SIGMA = {
		0xA09E667F3BCC908BL, 0xB67AE8584CAA73B2L, 0xC6EF372FE94F82BEL, 0x54FF53A5F1D36F1CL
	};

	/** S-box s1 of RFC 3713, 2.4.4; s2, s3 and s4 are derived from it. */
	private static final int[] SBOX1 = {
		0x70, 0x82, 0x2c, 0xec, 0xb3, 0x27, 0xc0, 0xe5, 0xe4, 0x85, 0x57, 0x35,
		0xea, 0x0c, 0xae, 0x41, 0x23, 0xef, 0x6b, 0x93, 0x45, 0x19, 0xa5, 0x21,
		0xed, 0x0e, 0x4f, 0x4e, 0x1d, 0x65, 0x92, 0xbd, 0x86, 0xb8, 0xaf, 0x8f,
		0x7c, 0xeb, 0x1f, 0xce, 0x3e, 0x30, 0xdc, 0x5f, 0x5e, 0xc5, 0x0b, 0x1a,
		0xa6, 0xe1, 0x39, 0xca, 0xd5, 0x47, 0x5d, 0x3d, 0xd9, 0x01, 0x5a, 0xd6,
		0x51, 0x56, 0x6c, 0x4d, 0x8b, 0x0d, 0x9a, 0x66, 0xfb, 0xcc, 0xb0, 0x2d,
		0x74, 0x12, 0x2b, 0x20, 0xf0, 0xb1, 0x84, 0x99, 0xdf, 0x4c, 0xcb, 0xc2,
		0x34, 0x7e, 0x76, 0x05, 0x6d, 0xb7, 0xa9, 0x31, 0xd1, 0x17, 0x04, 0xd7,
		0x14, 0x58, 0x3a, 0x61, 0xde, 0x1b, 0x11, 0x1c, 0x32, 0x0f, 0x9c, 0x16,
		0x53, 0x18, 0xf2, 0x22, 0xfe, 0x44, 0xcf, 0xb2, 0xc3, 0xb5, 0x7a, 0x91,
		0x24, 0x08, 0xe8, 0xa8, 0x60, 0xfc, 0x69, 0x50, 0xaa, 0xd0, 0xa0, 0x7d,
		0xa1, 0x89, 0x62, 0x97, 0x54, 0x5b, 0x1e, 0x95, 0xe0, 0xff, 0x64, 0xd2,
		0x10, 0xc4, 0x00, 0x48, 0xa3, 0xf7, 0x75, 0xdb, 0x8a, 0x03, 0xe6, 0xda,
		0x09, 0x3f, 0xdd, 0x94, 0x87, 0x5c, 0x83, 0x02, 0xcd, 0x4a, 0x90, 0x33,
		0x73, 0x67, 0xf6, 0xf3, 0x9d, 0x7f, 0xbf, 0xe2, 0x52, 0x9b, 0xd8, 0x26,
		0xc8, 0x37, 0xc6, 0x3b, 0x81, 0x96, 0x6f, 0x4b, 0x13, 0xbe, 0x63, 0x2e,
		0xe9, 0x79, 0xa7, 0x8c, 0x9f, 0x6e, 0xbc, 0x8e, 0x29, 0xf5, 0xf9, 0xb6,
		0x2f, 0xfd, 0xb4, 0x59, 0x78, 0x98, 0x06, 0x6a, 0xe7, 0x46, 0x71, 0xba,
		0xd4, 0x25, 0xab, 0x42, 0x88, 0xa2, 0x8d, 0xfa, 0x72, 0x07, 0xb9, 0x55,
		0xf8, 0xee, 0xac, 0x0a, 0x36, 0x49, 0x2a, 0x68, 0x3c, 0x38, 0xf1, 0xa4,
		0x40, 0x28, 0xd3, 0x7b, 0xbb, 0xc9, 0x43, 0xc1, 0x15, 0xe3, 0xad, 0xf4,
		0x77, 0xc7, 0x80, 0x9e
	};

	/**
	 * Subkey layout in encryption order: kw1, kw2, k1 to k6, ke1, ke2, k7 to k12, ke3, ke4,
	 * k13 to k18, kw3, kw4.
	 */
	private long[] subKey;

	/** ブロックデータ (ビッグエンディアン). */
	protected int c_txt0, c_txt1, c_txt2, c_txt3;

	public Camellia128BlockCipher() {
		super(BLOCKSIZE);
	}

	/** 鍵と暗号化・復号モードで初期化し、副鍵を作る。
	 *
	 * @param	theKey	Camellia 鍵 (種別 20、128 ビット)。
	 * @param	theMode	1 (暗号化) 又は 2 (復号)。
	 * @exception	CoreCryptoException	鍵が未設定 (258)、種別違い (257)、長さ違い (259) 又はモード違い (1)。
	 */
	public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
		if (!theKey.isInitialized()) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
		}
		if (theKey.getType() != 20) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		}
		if (theKey.getSize() != 128) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		super.init(theMode);

		byte[] key = new byte[16];
		((CoreCamelliaKey) theKey).getKey(key, 0);
		long kl0 = toLong(key, 0), kl1 = toLong(key, 8);

		// KA from KL (KR is zero for 128-bit keys), RFC 3713, 2.2.
		long d1 = kl0, d2 = kl1;
		d2 ^= f(d1, SIGMA[0]);
		d1 ^= f(d2, SIGMA[1]);
		d1 ^= kl0;
		d2 ^= kl1;
		d2 ^= f(d1, SIGMA[2]);
		d1 ^= f(d2, SIGMA[3]);
		long ka0 = d1, ka1 = d2;

		// Each pair is (X <<< n) >> 64 and (X <<< n) & MASK64 for X = KL or KA.
		subKey = new long[26];
		int[] rot = { 0, 0, 15, 15, 30, 45, 45, 60, 60, 77, 94, 94, 111, 111 };
		boolean[] ofKA = { false, true, false, true, true, false, true, false, true, false,
				false, true, false, true };
		for (int i = 0; i < rot.length; i++) {
			long x0 = ofKA[i] ? ka0 : kl0, x1 = ofKA[i] ? ka1 : kl1;
			int n = rot[i] % 64;
			if (rot[i] >= 64) {
				long t = x0; x0 = x1; x1 = t;
			}
			long r0 = (n == 0) ? x0 : (x0 << n) | (x1 >>> (64 - n));
			long r1 = (n == 0) ? x1 : (x1 << n) | (x0 >>> (64 - n));
			// The 128-bit key has only k9 from KA <<< 45 and only k10 from KL <<< 60.
			switch (i) {
			case 0: subKey[0] = r0; subKey[1] = r1; break;       // kw1, kw2
			case 1: subKey[2] = r0; subKey[3] = r1; break;       // k1, k2
			case 2: subKey[4] = r0; subKey[5] = r1; break;       // k3, k4
			case 3: subKey[6] = r0; subKey[7] = r1; break;       // k5, k6
			case 4: subKey[8] = r0; subKey[9] = r1; break;       // ke1, ke2
			case 5: subKey[10] = r0; subKey[11] = r1; break;     // k7, k8
			case 6: subKey[12] = r0; break;                      // k9
			case 7: subKey[13] = r1; break;                      // k10
			case 8: subKey[14] = r0; subKey[15] = r1; break;     // k11, k12
			case 9: subKey[16] = r0; subKey[17] = r1; break;     // ke3, ke4
			case 10: subKey[18] = r0; subKey[19] = r1; break;    // k13, k14
			case 11: subKey[20] = r0; subKey[21] = r1; break;    // k15, k16
			case 12: subKey[22] = r0; subKey[23] = r1; break;    // k17, k18
			default: subKey[24] = r0; subKey[25] = r1; break;    // kw3, kw4
			}
		}
		c_txt0 = c_txt1 = c_txt2 = c_txt3 = 0;
	}

	public final int getBlockSize() {
		return BLOCKSIZE;
	}

	/** c_txt0 ～ c_txt3 を暗号化する。結果は 2, 3, 0, 1 の順に読む。 */
	public final void encryptBlock() {
		crypt(false);
	}

	/** c_txt0 ～ c_txt3 を復号する。結果は 2, 3, 0, 1 の順に読む。 */
	public final void decryptBlock() {
		crypt(true);
	}

	/** Runs the 18 rounds; decryption takes the subkeys in reverse order (RFC 3713, 2.3.2). */
	private void crypt(boolean dec) {
		long[] k = subKey;
		long d1 = ((long) c_txt0 << 32) | (c_txt1 & 0xffffffffL);
		long d2 = ((long) c_txt2 << 32) | (c_txt3 & 0xffffffffL);
		d1 ^= k[dec ? 24 : 0];
		d2 ^= k[dec ? 25 : 1];
		for (int i = 0, p = 2; i < 3; i++) {
			for (int j = 0; j < 3; j++, p += 2) {
				d2 ^= f(d1, k[dec ? 25 - p : p]);
				d1 ^= f(d2, k[dec ? 24 - p : p + 1]);
			}
			if (i < 2) {
				d1 = fl(d1, k[dec ? 25 - p : p]);
				d2 = flInv(d2, k[dec ? 24 - p : p + 1]);
				p += 2;
			}
		}
		d2 ^= k[dec ? 0 : 24];
		d1 ^= k[dec ? 1 : 25];
		c_txt0 = (int) (d1 >>> 32);
		c_txt1 = (int) d1;
		c_txt2 = (int) (d2 >>> 32);
		c_txt3 = (int) d2;
	}

	/** F function (RFC 3713, 2.4.1). */
	private static long f(long in, long ke) {
		long x = in ^ ke;
		int t1 = SBOX1[(int) (x >>> 56) & 0xff];
		int t2 = s2((int) (x >>> 48) & 0xff);
		int t3 = s3((int) (x >>> 40) & 0xff);
		int t4 = SBOX1[rotl8((int) (x >>> 32) & 0xff, 1)];
		int t5 = s2((int) (x >>> 24) & 0xff);
		int t6 = s3((int) (x >>> 16) & 0xff);
		int t7 = SBOX1[rotl8((int) (x >>> 8) & 0xff, 1)];
		int t8 = SBOX1[(int) x & 0xff];
		long y1 = t1 ^ t3 ^ t4 ^ t6 ^ t7 ^ t8;
		long y2 = t1 ^ t2 ^ t4 ^ t5 ^ t7 ^ t8;
		long y3 = t1 ^ t2 ^ t3 ^ t5 ^ t6 ^ t8;
		long y4 = t2 ^ t3 ^ t4 ^ t5 ^ t6 ^ t7;
		long y5 = t1 ^ t2 ^ t6 ^ t7 ^ t8;
		long y6 = t2 ^ t3 ^ t5 ^ t7 ^ t8;
		long y7 = t3 ^ t4 ^ t5 ^ t6 ^ t8;
		long y8 = t1 ^ t4 ^ t5 ^ t6 ^ t7;
		return (y1 << 56) | (y2 << 48) | (y3 << 40) | (y4 << 32) | (y5 << 24) | (y6 << 16)
				| (y7 << 8) | y8;
	}

	/** FL function (RFC 3713, 2.4.2). */
	private static long fl(long in, long ke) {
		int x1 = (int) (in >>> 32), x2 = (int) in;
		x2 ^= Integer.rotateLeft(x1 & (int) (ke >>> 32), 1);
		x1 ^= (x2 | (int) ke);
		return ((long) x1 << 32) | (x2 & 0xffffffffL);
	}

	/** FLINV function (RFC 3713, 2.4.3). */
	private static long flInv(long in, long ke) {
		int y1 = (int) (in >>> 32), y2 = (int) in;
		y1 ^= (y2 | (int) ke);
		y2 ^= Integer.rotateLeft(y1 & (int) (ke >>> 32), 1);
		return ((long) y1 << 32) | (y2 & 0xffffffffL);
	}

	private static int s2(int x) {
		return rotl8(SBOX1[x], 1);
	}

	private static int s3(int x) {
		return rotl8(SBOX1[x], 7);
	}

	private static int rotl8(int x, int n) {
		return ((x << n) | (x >>> (8 - n))) & 0xff;
	}

	private static long toLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}
}
