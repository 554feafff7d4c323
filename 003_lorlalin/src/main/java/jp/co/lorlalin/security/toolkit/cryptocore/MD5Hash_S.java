/*
 * Computes an MD5 digest incrementally. update collects input in the 64-byte dataBuff, and
 * whenever a full block is available, hash packs it into sixteen little-endian words in W. P_MD5
 * then runs the 64 compression steps and folds the result into the chaining values h0..h3. count
 * keeps the message length in bits for the final length field. doFinal appends the marker byte,
 * zero bytes and the length, writes the 16-byte digest and calls reset, so the same instance can
 * start a new message.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * The java implementation of MD5 message digest algorithm.
 *
 */
public class MD5Hash_S extends CoreMessageDigest {

	// Chaining variables
	private int h0, h1, h2, h3;
	/**
	 * Sixteen 32-bit words of the current block; hash overwrites all of them before each P_MD5
	 * call.
	 */
	private int[] W = new int[16];
	/**
	 * Message length in bits; doFinal copies it before feeding padding, so padding bytes never
	 * count toward the length field.
	 */
	private long count;
	private final int BLOCKSIZE = 64;
	
	// Constants
	static byte[] Madr = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
		15, 1, 6, 11, 0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 12, 5, 8,
		11, 14, 1, 4, 7, 10, 13, 0, 3, 6, 9, 12, 15, 2, 0, 7, 14, 5, 12,
		3, 10, 1, 8, 15, 6, 13, 4, 11, 2, 9};
	
	/**
	 * Rval[r][i & 3] is the left-rotation count for step i in round r, so each round cycles
	 * through four shift amounts.
	 */
	static byte[][] Rval = { { 7, 12, 17, 22 }, { 5, 9, 14, 20 },
		{ 4, 11, 16, 23 }, { 6, 10, 15, 21 } };
	/**
	 * Cons[i] is the additive constant mixed into step i, one entry for each of the 64 steps.
	 */
	static int[] Cons = { 0xD76AA478, 0xE8C7B756, 0x242070DB, 0xC1BDCEEE,
		0xF57C0FAF, 0x4787C62A, 0xA8304613, 0xFD469501, 0x698098D8,
		0x8B44F7AF, 0xFFFF5BB1, 0x895CD7BE, 0x6B901122, 0xFD987193,
		0xA679438E, 0x49B40821, 0xF61E2562, 0xC040B340, 0x265E5A51,
		0xE9B6C7AA, 0xD62F105D, 0x02441453, 0xD8A1E681, 0xE7D3FBC8,
		0x21E1CDE6, 0xC33707D6, 0xF4D50D87, 0x455A14ED, 0xA9E3E905,
		0xFCEFA3F8, 0x676F02D9, 0x8D2A4C8A, 0xFFFA3942, 0x8771F681,
		0x6D9D6122, 0xFDE5380C, 0xA4BEEA44, 0x4BDECFA9, 0xF6BB4B60,
		0xBEBFBC70, 0x289B7EC6, 0xEAA127FA, 0xD4EF3085, 0x04881D05,
		0xD9D4D039, 0xE6DB99E5, 0x1FA27CF8, 0xC4AC5665, 0xF4292244,
		0x432AFF97, 0xAB9423A7, 0xFC93A039, 0x655B59C3, 0x8F0CCC92,
		0xFFEFF47D, 0x85845DD1, 0x6FA87E4F, 0xFE2CE6E0, 0xA3014314,
		0x4E0811A1, 0xF7537E82, 0xBD3AF235, 0x2AD7D2BB, 0xEB86D391 };

	public MD5Hash_S() {
		// Without reset the chaining values would start at zero.
		reset();
	}

	/**
	 * Adds a, a bitwise mix of b, c and d, the word k and the constant ac. It rotates that 32-bit
	 * sum left by s through the << s | >>> (32 - s) pair and adds b, with int arithmetic wrapping
	 * modulo 2^32.
	 */
	private int FF(int a, int b, int c, int d, int k, int s, int ac) {
		return (b + ((a + ((b & c) | ((~b) & d)) + k + ac) << s | (a
					+ ((b & c) | ((~b) & d)) + k + ac) >>> (32 - s)));
	}
	/**
	 * Same shape as FF, with the mix (b & d) | (c & ~d).
	 */
	private int GG(int a, int b, int c, int d, int k, int s, int ac) {
		return (b + ((a + ((b & d) | (c & (~d))) + k + ac) << s | (a
					+ ((b & d) | (c & (~d))) + k + ac) >>> (32 - s)));
	}
	/**
	 * Same shape as FF, with the mix b ^ c ^ d.
	 */
	private int HH(int a, int b, int c, int d, int k, int s, int ac) {
		return (b + ((a + (b ^ c ^ d) + k + ac) << s | (a + (b ^ c ^ d) + k + ac) >>> (32 - s)));
	}
	/**
	 * Same shape as FF, with the mix c ^ (b | ~d).
	 */
	private int II(int a, int b, int c, int d, int k, int s, int ac) {
		return (b + ((a + (c ^ (b | (~d))) + k + ac) << s | (a
					+ (c ^ (b | (~d))) + k + ac) >>> (32 - s)));
	}

	/**
	 * Runs 16 steps with each round function in turn, one step per value of i. After every step
	 * the working values shift so the new value becomes b and the old d becomes a.
	 */
	final void P_MD5() {
		int a, b, c, d, k;
		int i = 0;

		a = h0;
		b = h1;
		c = h2;
		d = h3;

		while (i < 16) {
			a = FF(a, b, c, d, W[Madr[i]], Rval[0][(i & 3)], Cons[i]);
			// k is reused as the temporary for this shift.
			k = d;
			d = c;
			c = b;
			b = a;
			a = k;
			i++;
		}

		while (i < 32) {
			a = GG(a, b, c, d, W[Madr[i]], Rval[1][(i & 3)], Cons[i]);
			k = d;
			d = c;
			c = b;
			b = a;
			a = k;
			i++;
		}

		while (i < 48) {
			a = HH(a, b, c, d, W[Madr[i]], Rval[2][(i & 3)], Cons[i]);
			k = d;
			d = c;
			c = b;
			b = a;
			a = k;
			i++;
		}

		while (i < 64) {
			a = II(a, b, c, d, W[Madr[i]], Rval[3][(i & 3)], Cons[i]);
			k = d;
			d = c;
			c = b;
			b = a;
			a = k;
			i++;
		}
		// The results are added to the chaining values rather than assigned, so earlier blocks
		// stay part of the state.
		this.h0 += a;
		this.h1 += b;
		this.h2 += c;
		this.h3 += d;
	}

	/**
	 * Four 32-bit chaining values give 16 bytes.
	 */
	public final int getLength() {
		return 16;
	}

	/**
	 * The clone copies the chaining values, W, count and only the dataOffset bytes that are
	 * buffered, so it can continue independently of this instance.
	 */
	public CoreMessageDigest getClone() throws CoreCryptoException {
		MD5Hash_S md_Clone = new MD5Hash_S();
		md_Clone.h0 = this.h0;
		md_Clone.h1 = this.h1;
		md_Clone.h2 = this.h2;
		md_Clone.h3 = this.h3;
		for (int i = 0; i < W.length; i++)
		{
			md_Clone.W[i] = W[i];
		}
		md_Clone.count = count;
		md_Clone.dataOffset = dataOffset;
		System.arraycopy(dataBuff, 0, md_Clone.dataBuff, 0, dataOffset);
		return md_Clone;
	}

	public final void update(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException {
		if (inLength == 0) {
			return;
		}
		// touch the first and last input bytes so invalid input fails early
		inBuff[inOffset] += 0;
		int index = (inLength == 0) ? 0 : (inLength - 1);
		inBuff[inOffset + index] += 0;

		// The shift turns bytes into bits.
		count += (inLength << 3);

		// The input does not complete a block (for example, 10 buffered plus 20 new is 30, which
		// is below 64), so it is only buffered.
		if (inLength + dataOffset - BLOCKSIZE < 0) {
			System.arraycopy(inBuff, inOffset, dataBuff, dataOffset, inLength);
			dataOffset += inLength;
		} else {

			// A partial block is topped up first. With 10 buffered bytes and 100 new ones, 54
			// bytes are copied, dataBuff is hashed, and 46 bytes remain.
			if (dataOffset > 0) {
				System.arraycopy(inBuff, inOffset, this.dataBuff, dataOffset,
						BLOCKSIZE - dataOffset);
				hash(dataBuff, 0, 1);
				inOffset = inOffset + BLOCKSIZE - dataOffset;
				inLength -= BLOCKSIZE - dataOffset;
				dataOffset = 0;
			}

			// Full blocks are hashed straight from inBuff; in the example, 46 / 64 is 0.
			final int inBlockNum = inLength / BLOCKSIZE;
			if (inBlockNum > 0) {
				this.hash(inBuff, inOffset, inBlockNum);

				inOffset = inOffset + BLOCKSIZE * inBlockNum;
				inLength -= BLOCKSIZE * inBlockNum;

			}
			// The remainder, 46 bytes in the example, starts a new partial block.
			if (inLength > 0) {
				System.arraycopy(inBuff, inOffset, dataBuff, 0, inLength);
				dataOffset = inLength;
			}
		}

	}
	
	/**
	 * Processes inBlockNum consecutive 64-byte blocks from inOffset; the caller guarantees that
	 * those bytes exist.
	 */
	final void hash(byte[] inBuff,int inOffset,int inBlockNum){
		
		while(inBlockNum-- >0) {

			for(int i=0;i<BLOCKSIZE;i+=4) {
					// Packs bytes little-endian: the byte at offset i becomes the lowest 8 bits of
					// W[i/4].
					this.W[i/4]=((inBuff[inOffset+i+0]&0xFF)<<0^(inBuff[inOffset+i+1]&0xFF)<<8^(inBuff[inOffset+i+2]&0xFF)<<16^(inBuff[inOffset+i+3]&0xFF)<<24);
			}
		this.P_MD5();
		
		inOffset +=BLOCKSIZE;
		}
	}
	public void reset() {
		count = 0;
		dataOffset = 0;
		for(int i=0; i<W.length; i++) {
			W[i] = 0;
		}

		// These are the fixed starting chaining values of MD5.
		this.h0 = 0x67452301;
		this.h1 = (int) 0xEFCDAB89;
		this.h2 = (int) 0x98BADCFE;
		this.h3 = (int) 0x10325476;
	}

	public final short getAlgorithm() {
		return 98;
	}

	public final int doFinal(byte[] inBuff, int inOffset, int inLength,
			byte[] outBuff, int outOffset) throws CoreCryptoException {

		// padding[0] is the single 0x80 marker; padding[1] is the zero byte that is fed one at a
		// time.
		byte[] padding = new byte[] { (byte) 0x80, 0 };
		byte[] padding_len = new byte[8];

		this.update(inBuff, inOffset, inLength);

		// The length is written least significant byte first; only the low 32 bits of count are
		// used, and the upper four bytes are zero.
		padding_len[0] = (byte) ((count) & 0xFF);
		padding_len[1] = (byte) ((count >>> 8) & 0xFF);
		padding_len[2] = (byte) ((count >>> 16) & 0xFF);
		padding_len[3] = (byte) ((count >>> 24) & 0xFF);
		padding_len[4] = 0;
		padding_len[5] = 0;
		padding_len[6] = 0;
		padding_len[7] = 0;

		// Zeros follow the marker until 56 bytes of the block are used. If 60 bytes are buffered
		// after the marker, the loop completes and hashes that block, then stops at 56 in the next
		// one.
		update(padding, 0, 1);
		while (dataOffset != 56) {
			update(padding, 1, 1);
		}

		// The 8 length bytes fill the block exactly, so it is hashed and dataOffset returns to 0.
		update(padding_len, 0, 8);

		// Each chaining value is written low byte first, h0 through h3.
		outBuff[outOffset + 0] = (byte) (this.h0 & 0xFF);
		outBuff[outOffset + 1] = (byte) ((this.h0 >> 8) & 0xFF);
		outBuff[outOffset + 2] = (byte) ((this.h0 >> 16) & 0xFF);
		outBuff[outOffset + 3] = (byte) ((this.h0 >> 24) & 0xFF);

		outBuff[outOffset + 4] = (byte) (this.h1 & 0xFF);
		outBuff[outOffset + 5] = (byte) ((this.h1 >> 8) & 0xFF);
		outBuff[outOffset + 6] = (byte) ((this.h1 >> 16) & 0xFF);
		outBuff[outOffset + 7] = (byte) ((this.h1 >> 24) & 0xFF);

		outBuff[outOffset + 8] = (byte) (this.h2 & 0xFF);
		outBuff[outOffset + 9] = (byte) ((this.h2 >> 8) & 0xFF);
		outBuff[outOffset + 10] = (byte) ((this.h2 >> 16) & 0xFF);
		outBuff[outOffset + 11] = (byte) ((this.h2 >> 24) & 0xFF);

		outBuff[outOffset + 12] = (byte) (this.h3 & 0xFF);
		outBuff[outOffset + 13] = (byte) ((this.h3 >> 8) & 0xFF);
		outBuff[outOffset + 14] = (byte) ((this.h3 >> 16) & 0xFF);
		outBuff[outOffset + 15] = (byte) ((this.h3 >> 24) & 0xFF);

		// After the reset, the digest exists only in outBuff.
		this.reset();

		return this.getLength();

	}
	private byte[] dataBuff = new byte[BLOCKSIZE];
	private int dataOffset;
}
