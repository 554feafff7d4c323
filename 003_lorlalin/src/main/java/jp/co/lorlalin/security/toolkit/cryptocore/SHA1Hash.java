/*
 * Computes SHA-1 digests incrementally: update buffers incoming bytes in a 64-byte block buffer
 * and hands every complete block to hash, which unpacks it big-endian into sixteen word fields and
 * calls P_Sha1 to mix them into the five chaining words h0 to h4. doFinal feeds any last input,
 * appends the 0x80 marker, zero bytes and the 64-bit message bit length, then writes the chaining
 * words out as 20 bytes and resets. All state lives in instance fields shared by these methods, so
 * one object hashes one message at a time, and getClone snapshots a partial digest. reset must run
 * before a new message; the constructor and doFinal both call it.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * SHA-1 hash
 */
public class SHA1Hash extends CoreMessageDigest
{
	/**
	 * Sixteen-word sliding window of the message schedule: hash loads the block's words here
	 * big-endian, and P_Sha1 overwrites them with W16..W79 as it goes.
	 */
	private int w_00;
	private int w_01;
	private int w_02;
	private int w_03;
	private int w_04;
	private int w_05;
	private int w_06;
	private int w_07;
	private int w_08;
	private int w_09;
	private int w_10;
	private int w_11;
	private int w_12;
	private int w_13;
	private int w_14;
	private int w_15;
	/**
	 * Chaining words carried from block to block; reset loads the starting values and doFinal
	 * serialises them as the digest.
	 */
	private int h0;
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	/**
	 * Total message length in bits, increased by inLength*8 on each update call, including the
	 * padding bytes that doFinal feeds through update.
	 */
	private long count;
	/**
	 * Bytes per compression block; also the size of dataBuff.
	 */
	private final int BLOCKSIZE = 64;
	/**
	 * Holds a partial block between update calls; only the first dataOffset bytes are meaningful.
	 */
	private byte[] dataBuff = new byte[BLOCKSIZE];
	/**
	 * Number of bytes buffered in dataBuff, always 0 to 63 after update returns; doFinal relies on
	 * it to know when the padding has reached byte 56.
	 */
	private int dataOffset;

	/**
	 * Constructor
	 */
	public SHA1Hash() {
		// reset sets the starting chaining values, so a new object is ready for update without a
		// separate call.
		reset();
	}

	/**
	 * Runs one SHA-1 compression over the sixteen words that hash has loaded into w_00..w_15 and
	 * adds the result into h0..h4. Schedule words 16 to 79 are made in place in the same sixteen
	 * fields, so on return those fields hold W64..W79, not the block's words.
	 */
	final void P_Sha1(){
		int a, b, c, d, e;
		// The 80 steps never shuffle the working variables; instead each step's roles shift by one
		// letter, so the variable just updated acts as the a role in the next step. Because 80 is
		// a multiple of five, after the last step a..e line up with h0..h4 again.
		a = h0; b = h1; c = h2; d = h3; e = h4;

		//Rounds 0-15
		e = e + ((d^(b&(c^d)))           + w_00 + (int)0x5A827999 + ((a << 5)|(a >>> (32-5))));
		// Rotating b left by 30 in place gives the step's rotl30 of the old b role, which serves
		// as the c role from the next step on.
		b = (b << 30) | (b >>> (32-30));
		// Steps 0 to 19 use the choice function: each result bit comes from the third role where
		// the second role's bit is 1 and from the fourth where it is 0; here a is the second role,
		// b the third and c the fourth.
		d = d + ((c^(a&(b^c)))           + w_01 + (int)0x5A827999 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));
		c = c + ((b^(e&(a^b)))           + w_02 + (int)0x5A827999 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));
		b = b + ((a^(d&(e^a)))           + w_03 + (int)0x5A827999 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));
		a = a + ((e^(c&(d^e)))           + w_04 + (int)0x5A827999 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));
		e = e + ((d^(b&(c^d)))           + w_05 + (int)0x5A827999 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));
		d = d + ((c^(a&(b^c)))           + w_06 + (int)0x5A827999 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));
		c = c + ((b^(e&(a^b)))           + w_07 + (int)0x5A827999 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));
		b = b + ((a^(d&(e^a)))           + w_08 + (int)0x5A827999 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));
		a = a + ((e^(c&(d^e)))           + w_09 + (int)0x5A827999 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));
		e = e + ((d^(b&(c^d)))           + w_10 + (int)0x5A827999 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));
		d = d + ((c^(a&(b^c)))           + w_11 + (int)0x5A827999 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));
		c = c + ((b^(e&(a^b)))           + w_12 + (int)0x5A827999 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));
		b = b + ((a^(d&(e^a)))           + w_13 + (int)0x5A827999 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));
		a = a + ((e^(c&(d^e)))           + w_14 + (int)0x5A827999 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));
		e = e + ((d^(b&(c^d)))           + w_15 + (int)0x5A827999 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		//Rounds 16-19
		w_00 = (w_13^w_08^w_02^w_00) << 1|((w_13^w_08^w_02^w_00) >>> 31);  //W16
		d = d + ((c^(a&(b^c)))           + w_00 + (int)0x5A827999 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));
		// Each new schedule word W[t] is rotl1(W[t-3]^W[t-8]^W[t-14]^W[t-16]), and in the 16-word
		// window these sit in fields (t-3)%16, (t-8)%16, (t-14)%16 and t%16. For t=17 that is
		// w_14, w_09, w_03 and w_01, and W17 may overwrite w_01 because W1 is never needed again.
		w_01 = (w_14^w_09^w_03^w_01) << 1|((w_14^w_09^w_03^w_01) >>> 31);  //W17
		c = c + ((b^(e&(a^b)))           + w_01 + (int)0x5A827999 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_02 = (w_15^w_10^w_04^w_02) << 1|((w_15^w_10^w_04^w_02) >>> 31);  //W18
		b = b + ((a^(d&(e^a)))           + w_02 + (int)0x5A827999 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		// W19 reads w_00, which already holds W16 rather than W0, because t-3 = 16 maps to field
		// 0; the fields must therefore be overwritten in exactly this order.
		w_03 = (w_00^w_11^w_05^w_03) << 1|((w_00^w_11^w_05^w_03) >>> 31);  //W19
		a = a + ((e^(c&(d^e)))           + w_03 + (int)0x5A827999 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		//Round 20-39
		w_04 = (w_01^w_12^w_06^w_04) << 1|((w_01^w_12^w_06^w_04) >>> 31);  //W20
		// Steps 20 to 39 and 60 to 79 use plain parity of the three non-a roles; only the added
		// constant differs between the two groups.
		e = e + ((b^c^d)                 + w_04 + (int)0x6ED9EBA1 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_05 = (w_02^w_13^w_07^w_05) << 1|((w_02^w_13^w_07^w_05) >>> 31);  //W21
		d = d + ((a^b^c)                 + w_05 + (int)0x6ED9EBA1 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_06 = (w_03^w_14^w_08^w_06) << 1|((w_03^w_14^w_08^w_06) >>> 31);  //W22
		c = c + ((e^a^b)                 + w_06 + (int)0x6ED9EBA1 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_07 = (w_04^w_15^w_09^w_07) << 1|((w_04^w_15^w_09^w_07) >>> 31);  //W23
		b = b + ((d^e^a)                 + w_07 + (int)0x6ED9EBA1 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_08 = (w_05^w_00^w_10^w_08) << 1|((w_05^w_00^w_10^w_08) >>> 31);  //W24
		a = a + ((c^d^e)                 + w_08 + (int)0x6ED9EBA1 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_09 = (w_06^w_01^w_11^w_09) << 1|((w_06^w_01^w_11^w_09) >>> 31);  //W25
		e = e + ((b^c^d)                 + w_09 + (int)0x6ED9EBA1 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_10 = (w_07^w_02^w_12^w_10) << 1|((w_07^w_02^w_12^w_10) >>> 31);  //W26
		d = d + ((a^b^c)                 + w_10 + (int)0x6ED9EBA1 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_11 = (w_08^w_03^w_13^w_11) << 1|((w_08^w_03^w_13^w_11) >>> 31);  //W27
		c = c + ((e^a^b)                 + w_11 + (int)0x6ED9EBA1 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_12 = (w_09^w_04^w_14^w_12) << 1|((w_09^w_04^w_14^w_12) >>> 31);  //W28
		b = b + ((d^e^a)                 + w_12 + (int)0x6ED9EBA1 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_13 = (w_10^w_05^w_15^w_13) << 1|((w_10^w_05^w_15^w_13) >>> 31);  //W29
		a = a + ((c^d^e)                 + w_13 + (int)0x6ED9EBA1 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_14 = (w_11^w_06^w_00^w_14) << 1|((w_11^w_06^w_00^w_14) >>> 31);  //W30
		e = e + ((b^c^d)                 + w_14 + (int)0x6ED9EBA1 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_15 = (w_12^w_07^w_01^w_15) << 1|((w_12^w_07^w_01^w_15) >>> 31);  //W31
		d = d + ((a^b^c)                 + w_15 + (int)0x6ED9EBA1 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_00 = (w_13^w_08^w_02^w_00) << 1|((w_13^w_08^w_02^w_00) >>> 31);  //W32
		c = c + ((e^a^b)                 + w_00 + (int)0x6ED9EBA1 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_01 = (w_14^w_09^w_03^w_01) << 1|((w_14^w_09^w_03^w_01) >>> 31);  //W33
		b = b + ((d^e^a)                 + w_01 + (int)0x6ED9EBA1 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_02 = (w_15^w_10^w_04^w_02) << 1|((w_15^w_10^w_04^w_02) >>> 31);  //W34
		a = a + ((c^d^e)                 + w_02 + (int)0x6ED9EBA1 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_03 = (w_00^w_11^w_05^w_03) << 1|((w_00^w_11^w_05^w_03) >>> 31);  //W35
		e = e + ((b^c^d)                 + w_03 + (int)0x6ED9EBA1 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_04 = (w_01^w_12^w_06^w_04) << 1|((w_01^w_12^w_06^w_04) >>> 31);  //W36
		d = d + ((a^b^c)                 + w_04 + (int)0x6ED9EBA1 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_05 = (w_02^w_13^w_07^w_05) << 1|((w_02^w_13^w_07^w_05) >>> 31);  //W37
		c = c + ((e^a^b)                 + w_05 + (int)0x6ED9EBA1 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_06 = (w_03^w_14^w_08^w_06) << 1|((w_03^w_14^w_08^w_06) >>> 31);  //W38
		b = b + ((d^e^a)                 + w_06 + (int)0x6ED9EBA1 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_07 = (w_04^w_15^w_09^w_07) << 1|((w_04^w_15^w_09^w_07) >>> 31);  //W39
		a = a + ((c^d^e)                 + w_07 + (int)0x6ED9EBA1 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		//Round 40-59
		w_08 = (w_05^w_00^w_10^w_08) << 1|((w_05^w_00^w_10^w_08) >>> 31);  //W40
		// Steps 40 to 59 use majority: a result bit is 1 where at least two of the three roles
		// have a 1, so bits 1,1,0 give 1 and bits 1,0,0 give 0.
		e = e + (((b&c) | (b&d) | (c&d)) + w_08 + (int)0x8F1BBCDC + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_09 = (w_06^w_01^w_11^w_09) << 1|((w_06^w_01^w_11^w_09) >>> 31);  //W41
		d = d + (((a&b) | (a&c) | (b&c)) + w_09 + (int)0x8F1BBCDC + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_10 = (w_07^w_02^w_12^w_10) << 1|((w_07^w_02^w_12^w_10) >>> 31);  //W42
		c = c + (((e&a) | (e&b) | (a&b)) + w_10 + (int)0x8F1BBCDC + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_11 = (w_08^w_03^w_13^w_11) << 1|((w_08^w_03^w_13^w_11) >>> 31);  //W43
		b = b + (((d&e) | (d&a) | (e&a)) + w_11 + (int)0x8F1BBCDC + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_12 = (w_09^w_04^w_14^w_12) << 1|((w_09^w_04^w_14^w_12) >>> 31);  //W44
		a = a + (((c&d) | (c&e) | (d&e)) + w_12 + (int)0x8F1BBCDC + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_13 = (w_10^w_05^w_15^w_13) << 1|((w_10^w_05^w_15^w_13) >>> 31);  //W45
		e = e + (((b&c) | (b&d) | (c&d)) + w_13 + (int)0x8F1BBCDC + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_14 = (w_11^w_06^w_00^w_14) << 1|((w_11^w_06^w_00^w_14) >>> 31);  //W46
		d = d + (((a&b) | (a&c) | (b&c)) + w_14 + (int)0x8F1BBCDC + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_15 = (w_12^w_07^w_01^w_15) << 1|((w_12^w_07^w_01^w_15) >>> 31);  //W47
		c = c + (((e&a) | (e&b) | (a&b)) + w_15 + (int)0x8F1BBCDC + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_00 = (w_13^w_08^w_02^w_00) << 1|((w_13^w_08^w_02^w_00) >>> 31);  //W48
		b = b + (((d&e) | (d&a) | (e&a)) + w_00 + (int)0x8F1BBCDC + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_01 = (w_14^w_09^w_03^w_01) << 1|((w_14^w_09^w_03^w_01) >>> 31);  //W49
		a = a + (((c&d) | (c&e) | (d&e)) + w_01 + (int)0x8F1BBCDC + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));
		w_02 = (w_15^w_10^w_04^w_02) << 1|((w_15^w_10^w_04^w_02) >>> 31);  //W50
		e = e + (((b&c) | (b&d) | (c&d)) + w_02 + (int)0x8F1BBCDC + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_03 = (w_00^w_11^w_05^w_03) << 1|((w_00^w_11^w_05^w_03) >>> 31);  //W51
		d = d + (((a&b) | (a&c) | (b&c)) + w_03 + (int)0x8F1BBCDC + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_04 = (w_01^w_12^w_06^w_04) << 1|((w_01^w_12^w_06^w_04) >>> 31);  //W52
		c = c + (((e&a) | (e&b) | (a&b)) + w_04 + (int)0x8F1BBCDC + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_05 = (w_02^w_13^w_07^w_05) << 1|((w_02^w_13^w_07^w_05) >>> 31);  //W53
		b = b + (((d&e) | (d&a) | (e&a)) + w_05 + (int)0x8F1BBCDC + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_06 = (w_03^w_14^w_08^w_06) << 1|((w_03^w_14^w_08^w_06) >>> 31);  //W54
		a = a + (((c&d) | (c&e) | (d&e)) + w_06 + (int)0x8F1BBCDC + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_07 = (w_04^w_15^w_09^w_07) << 1|((w_04^w_15^w_09^w_07) >>> 31);  //W55
		e = e + (((b&c) | (b&d) | (c&d)) + w_07 + (int)0x8F1BBCDC + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_08 = (w_05^w_00^w_10^w_08) << 1|((w_05^w_00^w_10^w_08) >>> 31);  //W56
		d = d + (((a&b) | (a&c) | (b&c)) + w_08 + (int)0x8F1BBCDC + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_09 = (w_06^w_01^w_11^w_09) << 1|((w_06^w_01^w_11^w_09) >>> 31);  //W57
		c = c + (((e&a) | (e&b) | (a&b)) + w_09 + (int)0x8F1BBCDC + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_10 = (w_07^w_02^w_12^w_10) << 1|((w_07^w_02^w_12^w_10) >>> 31);  //W58
		b = b + (((d&e) | (d&a) | (e&a)) + w_10 + (int)0x8F1BBCDC + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_11 = (w_08^w_03^w_13^w_11) << 1|((w_08^w_03^w_13^w_11) >>> 31);  //W59
		a = a + (((c&d) | (c&e) | (d&e)) + w_11 + (int)0x8F1BBCDC + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		//Round 60-79
		w_12 = (w_09^w_04^w_14^w_12) << 1|((w_09^w_04^w_14^w_12) >>> 31);  //W60
		// Last group of 20 steps: parity again with its own constant, while the in-place schedule
		// keeps running through W79.
		e = e + ((b^c^d)                 + w_12 + (int)0xCA62C1D6 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_13 = (w_10^w_05^w_15^w_13) << 1|((w_10^w_05^w_15^w_13) >>> 31);  //W61
		d = d + ((a^b^c)                 + w_13 + (int)0xCA62C1D6 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_14 = (w_11^w_06^w_00^w_14) << 1|((w_11^w_06^w_00^w_14) >>> 31);  //W62
		c = c + ((e^a^b)                 + w_14 + (int)0xCA62C1D6 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_15 = (w_12^w_07^w_01^w_15) << 1|((w_12^w_07^w_01^w_15) >>> 31);  //W63
		b = b + ((d^e^a)                 + w_15 + (int)0xCA62C1D6 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_00 = (w_13^w_08^w_02^w_00) << 1|((w_13^w_08^w_02^w_00) >>> 31);  //W64
		a = a + ((c^d^e)                 + w_00 + (int)0xCA62C1D6 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_01 = (w_14^w_09^w_03^w_01) << 1|((w_14^w_09^w_03^w_01) >>> 31);  //W65
		e = e + ((b^c^d)                 + w_01 + (int)0xCA62C1D6 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_02 = (w_15^w_10^w_04^w_02) << 1|((w_15^w_10^w_04^w_02) >>> 31);  //W66
		d = d + ((a^b^c)                 + w_02 + (int)0xCA62C1D6 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_03 = (w_00^w_11^w_05^w_03) << 1|((w_00^w_11^w_05^w_03) >>> 31);  //W67
		c = c + ((e^a^b)                 + w_03 + (int)0xCA62C1D6 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_04 = (w_01^w_12^w_06^w_04) << 1|((w_01^w_12^w_06^w_04) >>> 31);  //W68
		b = b + ((d^e^a)                 + w_04 + (int)0xCA62C1D6 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_05 = (w_02^w_13^w_07^w_05) << 1|((w_02^w_13^w_07^w_05) >>> 31);  //W69
		a = a + ((c^d^e)                 + w_05 + (int)0xCA62C1D6 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_06 = (w_03^w_14^w_08^w_06) << 1|((w_03^w_14^w_08^w_06) >>> 31);  //W70
		e = e + ((b^c^d)                 + w_06 + (int)0xCA62C1D6 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_07 = (w_04^w_15^w_09^w_07) << 1|((w_04^w_15^w_09^w_07) >>> 31);  //W71
		d = d + ((a^b^c)                 + w_07 + (int)0xCA62C1D6 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_08 = (w_05^w_00^w_10^w_08) << 1|((w_05^w_00^w_10^w_08) >>> 31);  //W72
		c = c + ((e^a^b)                 + w_08 + (int)0xCA62C1D6 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_09 = (w_06^w_01^w_11^w_09) << 1|((w_06^w_01^w_11^w_09) >>> 31);  //W73
		b = b + ((d^e^a)                 + w_09 + (int)0xCA62C1D6 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_10 = (w_07^w_02^w_12^w_10) << 1|((w_07^w_02^w_12^w_10) >>> 31);  //W74
		a = a + ((c^d^e)                 + w_10 + (int)0xCA62C1D6 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		w_11 =  ((w_08^w_03^w_13^w_11) << 1 )|((w_08^w_03^w_13^w_11) >>> 31);  //W75
		e = e + ((b^c^d)                 + w_11 + (int)0xCA62C1D6 + ((a << 5)|(a >>> (32-5))));
		b = (b << 30) | (b >>> (32-30));

		w_12 = (w_09^w_04^w_14^w_12) << 1|((w_09^w_04^w_14^w_12) >>> 31);  //W76
		d = d + ((a^b^c)                 + w_12 + (int)0xCA62C1D6 + ((e << 5)|(e >>> (32-5))));
		a = (a << 30) | (a >>> (32-30));

		w_13 = (w_10^w_05^w_15^w_13) << 1|((w_10^w_05^w_15^w_13) >>> 31);  //W77
		c = c + ((e^a^b)                 + w_13 + (int)0xCA62C1D6 + ((d << 5)|(d >>> (32-5))));
		e = (e << 30) | (e >>> (32-30));

		w_14 = (w_11^w_06^w_00^w_14) << 1|((w_11^w_06^w_00^w_14) >>> 31);  //W78
		b = b + ((d^e^a)                 + w_14 + (int)0xCA62C1D6 + ((c << 5)|(c >>> (32-5))));
		d = (d << 30) | (d >>> (32-30));

		w_15 = (w_12^w_07^w_01^w_15) << 1|((w_12^w_07^w_01^w_15) >>> 31);  //W79
		a = a + ((c^d^e)                 + w_15 + (int)0xCA62C1D6 + ((b << 5)|(b >>> (32-5))));
		c = (c << 30) | (c >>> (32-30));

		// Feed-forward: the final working values are added into the chaining words with
		// wrap-around int addition, so the next block, or doFinal's output, starts from the
		// updated h0..h4.
		h0+=a; h1+=b; h2+=c; h3+=d; h4+=e;
	}

	/**
	 * Get hash length
	 * @return hash length
	 */
	public final int getLength(){
		// Digest size in bytes: five 32-bit chaining words, 5 × 4 = 20; doFinal returns this value
		// as the count of bytes written.
		return 20;
	}

	/**
	 * Get clone
	 * @return CoreMessageDigest Object
	 */
	public CoreMessageDigest getClone()
	throws CoreCryptoException
	{
		// The new object starts reset, then every piece of running state is copied over, so the
		// clone continues the same partial message independently; it owns its own dataBuff array,
		// so later updates to one never touch the other.
		SHA1Hash md_Clone = new SHA1Hash();

		md_Clone.h0 = h0; md_Clone.h1 = h1; md_Clone.h2 = h2; md_Clone.h3 = h3; md_Clone.h4 = h4;
		md_Clone.w_00 = w_00; md_Clone.w_01 = w_01; md_Clone.w_02 = w_02; md_Clone.w_03 = w_03;
		md_Clone.w_04 = w_04; md_Clone.w_05 = w_05; md_Clone.w_06 = w_06; md_Clone.w_07 = w_07;
		md_Clone.w_08 = w_08; md_Clone.w_09 = w_09; md_Clone.w_10 = w_10; md_Clone.w_11 = w_11;
		md_Clone.w_12 = w_12; md_Clone.w_13 = w_13; md_Clone.w_14 = w_14; md_Clone.w_15 = w_15;
		md_Clone.count = count;
		md_Clone.dataOffset = dataOffset;
		// Only the bytes below dataOffset carry pending input; the rest of the buffer is leftover
		// data and is not copied.
		System.arraycopy(dataBuff, 0, md_Clone.dataBuff, 0, dataOffset);
		return md_Clone;
	}

	/**
	 * Update the internal state
	 * @param inBuff [in]input data buffer
	 * @param inOffset [in]offset value
	 * @param inLength [in]input data length
	 */
	public final void update(byte[]inBuff, int inOffset, int inLength)
	throws CoreCryptoException
	{
		int inBlockNum = 0;
		// Zero length is a no-op and leaves count unchanged.
		if(inLength == 0){
			return;
		}
		// The length is kept in bits, so 5 input bytes add 40 to count.
		count += inLength << 3;

		// The test is strictly less than a full block: if the new bytes still leave the buffer
		// short, they are appended to await later calls. Exactly filling it, for example
		// dataOffset 60 and inLength 4, falls through so the full block is hashed at once and
		// dataOffset stays below 64.
		if( (inLength+dataOffset-BLOCKSIZE) < 0){
			System.arraycopy(inBuff, inOffset, dataBuff, dataOffset, inLength);
			dataOffset += inLength;
			return;
		}

		// Top up the pending partial block from the front of the input and compress it. For
		// dataOffset 50 and inLength 100, 14 bytes are copied and hashed, and 86 bytes of input
		// remain, starting 14 bytes further in.
		if(dataOffset > 0 ){
			System.arraycopy(inBuff, inOffset, dataBuff, dataOffset, BLOCKSIZE - dataOffset );
			hash(dataBuff, 0, 1);
			inOffset += BLOCKSIZE - dataOffset;
			inLength -= ( BLOCKSIZE - dataOffset );
			// Cleared only after the two lines above, which still need its old value to compute 64
			// - dataOffset.
			dataOffset = 0 ;
		}

		// Whole blocks are hashed straight from the caller's array without copying; continuing the
		// example, 86 / 64 gives one block with 22 bytes left over.
		inBlockNum = inLength / BLOCKSIZE ;
		if(inBlockNum > 0){
			hash(inBuff,  inOffset,  inBlockNum);
			inOffset += ( inBlockNum * BLOCKSIZE );
			inLength -= ( inBlockNum * BLOCKSIZE );
		}

		// The tail, under 64 bytes, is saved at the start of dataBuff for the next call or for
		// doFinal; in the example dataOffset becomes 22.
		if( inLength > 0){
			System.arraycopy(inBuff, inOffset, dataBuff, 0, inLength);
			dataOffset =  inLength ;
		}
	}

	/**
	 * SHA-1 Hash
	 * @param inBuff [in]Input data buffer
	 * @param inOffset [in]Offset of inBuff
	 * @param inBlockNum [in]Hash block number
	 */
	private final void hash(byte[]inBuff, int inOffset, int inBlockNum)
	throws CoreCryptoException
	{
		// Processes inBlockNum consecutive 64-byte blocks, and zero blocks does nothing. The
		// caller must supply that many bytes from inOffset, or the array access throws
		// ArrayIndexOutOfBoundsException.
		while(inBlockNum-- > 0){
			// Bytes are packed big-endian, so bytes 0x01 0x02 0x03 0x04 give 0x01020304. The &
			// 0xFF stops negative bytes from sign-extending, and ^ acts like | because the shifted
			// bytes never overlap.
			w_00 = ((inBuff[ inOffset +  0 ] & 0xFF) << 24) ^
			((inBuff[ inOffset +  1 ] & 0xFF) << 16) ^
			((inBuff[ inOffset +  2 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset +  3 ] & 0xFF) <<  0);
			w_01 = ((inBuff[ inOffset +  4 ] & 0xFF) << 24) ^
			((inBuff[ inOffset +  5 ] & 0xFF) << 16) ^
			((inBuff[ inOffset +  6 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset +  7 ] & 0xFF) <<  0);

			w_02 = ((inBuff[ inOffset +  8 ] & 0xFF) << 24) ^
			((inBuff[ inOffset +  9 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 10 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 11 ] & 0xFF) <<  0);
			w_03 = ((inBuff[ inOffset + 12 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 13 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 14 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 15 ] & 0xFF) <<  0);

			w_04 = ((inBuff[ inOffset + 16 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 17 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 18 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 19 ] & 0xFF) <<  0);
			w_05 = ((inBuff[ inOffset + 20 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 21 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 22 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 23 ] & 0xFF) <<  0);

			w_06 = ((inBuff[ inOffset + 24 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 25 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 26 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 27 ] & 0xFF) <<  0);
			w_07 = ((inBuff[ inOffset + 28 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 29 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 30 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 31 ] & 0xFF) <<  0);

			w_08 = ((inBuff[ inOffset + 32 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 33 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 34 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 35 ] & 0xFF) <<  0);
			w_09 = ((inBuff[ inOffset + 36 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 37 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 38 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 39 ] & 0xFF) <<  0);

			w_10 = ((inBuff[ inOffset + 40 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 41 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 42 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 43 ] & 0xFF) <<  0);
			w_11 = ((inBuff[ inOffset + 44 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 45 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 46 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 47 ] & 0xFF) <<  0);

			w_12 = ((inBuff[ inOffset + 48 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 49 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 50 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 51 ] & 0xFF) <<  0);
			w_13 = ((inBuff[ inOffset + 52 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 53 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 54 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 55 ] & 0xFF) <<  0);

			w_14 = ((inBuff[ inOffset + 56 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 57 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 58 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 59 ] & 0xFF) <<  0);
			w_15 = ((inBuff[ inOffset + 60 ] & 0xFF) << 24) ^
			((inBuff[ inOffset + 61 ] & 0xFF) << 16) ^
			((inBuff[ inOffset + 62 ] & 0xFF) <<  8) ^
			((inBuff[ inOffset + 63 ] & 0xFF) <<  0);

			// Compresses this block into h0..h4; P_Sha1 takes its input only from the w fields
			// just loaded.
			P_Sha1();
			// Advance to the next block in the caller's buffer.
			inOffset += BLOCKSIZE;
		}
		return;
	}

	/**
	 * Initialize the message digest
	 */
	public void reset(){
		// Clears the bit count and discards buffered bytes, so any unfinished message is dropped.
		count = 0;
		dataOffset = 0;
		// hash overwrites all sixteen of these before every compression, so the zeroed values
		// never reach a digest.
		w_00 = 0; w_01 = 0; w_02 = 0; w_03 = 0; w_04 = 0; w_05 = 0; w_06 = 0; w_07 = 0;
		w_08 = 0; w_09 = 0; w_10 = 0; w_11 = 0; w_12 = 0; w_13 = 0; w_14 = 0; w_15 = 0;
		// Fixed SHA-1 starting values for the five chaining words.
		h0 = 0x67452301 ; h1 = 0xEFCDAB89 ; h2 = 0x98BADCFE ; h3 = 0x10325476 ; h4 = 0xC3D2E1F0 ;
	}

	/**
	 * Get Algorithm ID
	 * @return Algorithm ID
	 */
	public final short getAlgorithm(){
		return 100;
	}

	/**
	 * Do final process
	 */
	public final int doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
	throws CoreCryptoException
	{
		// Index 0 is the 0x80 byte that marks the end of the message; index 1 is the zero byte
		// used to fill up to the length field.
		final byte []padding = {(byte)0x80, (byte)0x00};
		byte padding_len[] = new byte[8];
		// Any final input goes through the normal buffering path first, so doFinal with inLength 0
		// just finishes what update has already fed.
		update(inBuff, inOffset, inLength);
		// The length is captured now, before the padding updates below add their own bits to
		// count, and is laid out big-endian, most significant byte first.
		padding_len[0] = (byte)((count >>> 56) & 0x00ff);
		padding_len[1] = (byte)((count >>> 48) & 0x00ff);
		padding_len[2] = (byte)((count >>> 40) & 0x00ff);
		padding_len[3] = (byte)((count >>> 32) & 0x00ff);
		padding_len[4] = (byte)((count >>> 24) & 0x00ff);
		padding_len[5] = (byte)((count >>> 16) & 0x00ff);
		padding_len[6] = (byte)((count >>> 8)  & 0x00ff);
		padding_len[7] = (byte)( count         & 0x00ff);
		// Offset 0 with length 1 feeds only the marker byte.
		update(padding, 0, 1);
		// Zero bytes are added one at a time until 56 bytes are buffered, leaving exactly 8 for
		// the length. If the marker lands at byte 56 or later, filling passes 63, that block is
		// hashed and filling continues in a fresh block; 60 buffered data bytes, for example, need
		// 3 zeros to finish that block and then 56 more.
		while(!(dataOffset==56)){
			update(padding, 1, 1);
		}
		// The 8 length bytes complete the block, so update hashes it and dataOffset returns to 0.
		update(padding_len, 0, 8);

		try{
			// Each chaining word is written big-endian into 20 bytes starting at outOffset. The >>
			// shift is arithmetic, but the 0xff mask keeps only the wanted byte, so the sign does
			// not matter.
			outBuff[outOffset + 0 ] = (byte)((h0>>24)&0x00ff); outBuff[outOffset + 1] = (byte)((h0>>16)&0x00ff);
			outBuff[outOffset + 2 ] = (byte)((h0>>8 )&0x00ff); outBuff[outOffset + 3] = (byte)((h0    )&0x00ff);
			outBuff[outOffset + 4 ] = (byte)((h1>>24)&0x00ff); outBuff[outOffset + 5] = (byte)((h1>>16)&0x00ff);
			outBuff[outOffset + 6 ] = (byte)((h1>>8 )&0x00ff); outBuff[outOffset + 7] = (byte)((h1    )&0x00ff);
			outBuff[outOffset + 8 ] = (byte)((h2>>24)&0x00ff); outBuff[outOffset + 9] = (byte)((h2>>16)&0x00ff);
			outBuff[outOffset + 10] = (byte)((h2>>8 )&0x00ff); outBuff[outOffset +11] = (byte)((h2    )&0x00ff);
			outBuff[outOffset + 12] = (byte)((h3>>24)&0x00ff); outBuff[outOffset +13] = (byte)((h3>>16)&0x00ff);
			outBuff[outOffset + 14] = (byte)((h3>>8 )&0x00ff); outBuff[outOffset +15] = (byte)((h3    )&0x00ff);
			outBuff[outOffset + 16] = (byte)((h4>>24)&0x00ff); outBuff[outOffset +17] = (byte)((h4>>16)&0x00ff);
			outBuff[outOffset + 18] = (byte)((h4>>8 )&0x00ff); outBuff[outOffset +19] = (byte)((h4    )&0x00ff);
		}catch(NullPointerException excp){
			// A null outBuff surfaces as CoreCryptoException code 517, and a buffer shorter than
			// outOffset + 20 as code 518. In both cases the reset below is skipped, so the object
			// still holds the padded state.
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		}catch(ArrayIndexOutOfBoundsException excp){
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}
		// Clears state so the same object can hash a new message straight away; the returned 20 is
		// the number of bytes written.
		reset();
		return getLength();
	}
}
