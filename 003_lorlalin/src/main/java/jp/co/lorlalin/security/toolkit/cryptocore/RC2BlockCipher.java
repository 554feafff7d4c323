/*
 * RC2 (RFC 2268) on a single 64-bit block held in four 16-bit words, r_txt0 to r_txt3
 * (little-endian, r_txt0 the first two bytes), the only block state shared with subclasses. init
 * checks the key and expands it, with the key's effective key bits, into the 64 words K[0..63].
 * encryptBlock and decryptBlock transform the four words in place and leave each in the range 0
 * to 0xffff.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** RC2 ブロック暗号クラス.
 * ブロックデータは r_txt0 ～ r_txt3 を通してのみ受け渡される。
 */
public abstract class RC2BlockCipher extends UnbufferedNopadSecretKeyBlockCipher {

	/** ブロックサイズ (byte). */
	private static final int BLOCKSIZE = 8;

	/** PITABLE, the permutation of RFC 2268, 2. */
	private static final int[] PITABLE = {
		0xd9, 0x78, 0xf9, 0xc4, 0x19, 0xdd, 0xb5, 0xed, 0x28, 0xe9, 0xfd, 0x79,
		0x4a, 0xa0, 0xd8, 0x9d, 0xc6, 0x7e, 0x37, 0x83, 0x2b, 0x76, 0x53, 0x8e,
		0x62, 0x4c, 0x64, 0x88, 0x44, 0x8b, 0xfb, 0xa2, 0x17, 0x9a, 0x59, 0xf5,
		0x87, 0xb3, 0x4f, 0x13, 0x61, 0x45, 0x6d, 0x8d, 0x09, 0x81, 0x7d, 0x32,
		0xbd, 0x8f, 0x40, 0xeb, 0x86, 0xb7, 0x7b, 0x0b, 0xf0, 0x95, 0x21, 0x22,
		0x5c, 0x6b, 0x4e, 0x82, 0x54, 0xd6, 0x65, 0x93, 0xce, 0x60, 0xb2, 0x1c,
		0x73, 0x56, 0xc0, 0x14, 0xa7, 0x8c, 0xf1, 0xdc, 0x12, 0x75, 0xca, 0x1f,
		0x3b, 0xbe, 0xe4, 0xd1, 0x42, 0x3d, 0xd4, 0x30, 0xa3, 0x3c, 0xb6, 0x26,
		0x6f, 0xbf, 0x0e, 0xda, 0x46, 0x69, 0x07, 0x57, 0x27, 0xf2, 0x1d, 0x9b,
		0xbc, 0x94, 0x43, 0x03, 0xf8, 0x11, 0xc7, 0xf6, 0x90, 0xef, 0x3e, 0xe7,
		0x06, 0xc3, 0xd5, 0x2f, 0xc8, 0x66, 0x1e, 0xd7, 0x08, 0xe8, 0xea, 0xde,
		0x80, 0x52, 0xee, 0xf7, 0x84, 0xaa, 0x72, 0xac, 0x35, 0x4d, 0x6a, 0x2a,
		0x96, 0x1a, 0xd2, 0x71, 0x5a, 0x15, 0x49, 0x74, 0x4b, 0x9f, 0xd0, 0x5e,
		0x04, 0x18, 0xa4, 0xec, 0xc2, 0xe0, 0x41, 0x6e, 0x0f, 0x51, 0xcb, 0xcc,
		0x24, 0x91, 0xaf, 0x50, 0xa1, 0xf4, 0x70, 0x39, 0x99, 0x7c, 0x3a, 0x85,
		0x23, 0xb8, 0xb4, 0x7a, 0xfc, 0x02, 0x36, 0x5b, 0x25, 0x55, 0x97, 0x31,
		0x2d, 0x5d, 0xfa, 0x98, 0xe3, 0x8a, 0x92, 0xae, 0x05, 0xdf, 0x29, 0x10,
		0x67, 0x6c, 0xba, 0xc9, 0xd3, 0x00, 0xe6, 0xcf, 0xe1, 0x9e, 0xa8, 0x2c,
		0x63, 0x16, 0x01, 0x3f, 0x58, 0xe2, 0x89, 0xa9, 0x0d, 0x38, 0x34, 0x1b,
		0xab, 0x33, 0xff, 0xb0, 0xbb, 0x48, 0x0c, 0x5f, 0xb9, 0xb1, 0xcd, 0x2e,
		0xc5, 0xf3, 0xdb, 0x47, 0xe5, 0xa5, 0x9c, 0x77, 0x0a, 0xa6, 0x20, 0x68,
		0xfe, 0x7f, 0xc1, 0xad
	};

	/** 拡大鍵 K[0..63]. */
	private int[] k = new int[64];

	/** ブロックデータ (16 ビットずつ、リトルエンディアン). */
	protected int r_txt0, r_txt1, r_txt2, r_txt3;

	public RC2BlockCipher() {
		super(BLOCKSIZE);
	}

	/** 鍵と暗号化・復号モードで初期化し、拡大鍵を作る (RFC 2268, 2)。
	 *
	 * @param	theKey	RC2 鍵 (種別 33)。鍵の実効鍵長を使う。
	 * @param	theMode	1 (暗号化) 又は 2 (復号)。
	 * @exception	CoreCryptoException	鍵が未設定 (258)、種別違い (257)、実効鍵長が 1 ～ 1024 の外 (259) 又はモード違い (1)。
	 */
	public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
		if (!theKey.isInitialized()) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
		}
		if (theKey.getType() != 33) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		}
		int t1 = ((CoreRC2Key) theKey).getEffectiveKeyBits();
		if (t1 < 1 || t1 > 1024) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		super.init(theMode);

		int t = theKey.getSize() / 8;
		byte[] key = new byte[t];
		((CoreRC2Key) theKey).getKey(key, 0);
		int[] l = new int[128];
		for (int i = 0; i < t; i++) {
			l[i] = key[i] & 0xff;
		}
		int t8 = (t1 + 7) / 8;
		int tm = 0xff >> (8 * t8 - t1);
		for (int i = t; i < 128; i++) {
			l[i] = PITABLE[(l[i - 1] + l[i - t]) & 0xff];
		}
		l[128 - t8] = PITABLE[l[128 - t8] & tm];
		for (int i = 127 - t8; i >= 0; i--) {
			l[i] = PITABLE[l[i + 1] ^ l[i + t8]];
		}
		for (int i = 0; i < 64; i++) {
			k[i] = l[2 * i] | (l[2 * i + 1] << 8);
		}
		r_txt0 = r_txt1 = r_txt2 = r_txt3 = 0;
	}

	public final int getBlockSize() {
		return BLOCKSIZE;
	}

	/** r_txt0 ～ r_txt3 を暗号化する: 5 mixing, mashing, 6 mixing, mashing, 5 mixing. */
	public final void encryptBlock() {
		int r0 = r_txt0, r1 = r_txt1, r2 = r_txt2, r3 = r_txt3;
		for (int j = 0; j < 64; j += 4) {
			r0 = rol16(r0 + k[j] + (r3 & r2) + (~r3 & r1), 1);
			r1 = rol16(r1 + k[j + 1] + (r0 & r3) + (~r0 & r2), 2);
			r2 = rol16(r2 + k[j + 2] + (r1 & r0) + (~r1 & r3), 3);
			r3 = rol16(r3 + k[j + 3] + (r2 & r1) + (~r2 & r0), 5);
			if (j == 16 || j == 40) {
				r0 = (r0 + k[r3 & 63]) & 0xffff;
				r1 = (r1 + k[r0 & 63]) & 0xffff;
				r2 = (r2 + k[r1 & 63]) & 0xffff;
				r3 = (r3 + k[r2 & 63]) & 0xffff;
			}
		}
		r_txt0 = r0; r_txt1 = r1; r_txt2 = r2; r_txt3 = r3;
	}

	/** r_txt0 ～ r_txt3 を復号する: the rounds of encryptBlock undone in reverse order. */
	public final void decryptBlock() {
		int r0 = r_txt0, r1 = r_txt1, r2 = r_txt2, r3 = r_txt3;
		for (int j = 60; j >= 0; j -= 4) {
			r3 = (ror16(r3, 5) - k[j + 3] - (r2 & r1) - (~r2 & r0)) & 0xffff;
			r2 = (ror16(r2, 3) - k[j + 2] - (r1 & r0) - (~r1 & r3)) & 0xffff;
			r1 = (ror16(r1, 2) - k[j + 1] - (r0 & r3) - (~r0 & r2)) & 0xffff;
			r0 = (ror16(r0, 1) - k[j] - (r3 & r2) - (~r3 & r1)) & 0xffff;
			if (j == 20 || j == 44) {
				r3 = (r3 - k[r2 & 63]) & 0xffff;
				r2 = (r2 - k[r1 & 63]) & 0xffff;
				r1 = (r1 - k[r0 & 63]) & 0xffff;
				r0 = (r0 - k[r3 & 63]) & 0xffff;
			}
		}
		r_txt0 = r0; r_txt1 = r1; r_txt2 = r2; r_txt3 = r3;
	}

	private static int rol16(int x, int n) {
		x &= 0xffff;
		return ((x << n) | (x >>> (16 - n))) & 0xffff;
	}

	private static int ror16(int x, int n) {
		return ((x >>> n) | (x << (16 - n))) & 0xffff;
	}
}
