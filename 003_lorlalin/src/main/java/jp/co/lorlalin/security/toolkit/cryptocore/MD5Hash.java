/*
 * Computes MD5 digests incrementally: update gathers input into 64-byte blocks, hash turns each
 * full block into sixteen little-endian words, and P_MD5 folds those words into the four chaining
 * values h0..h3. doFinal appends the 0x80 byte, zero bytes up to offset 56 and the 64-bit bit
 * count, then writes h0..h3 as 16 little-endian bytes and resets the object. The running bit
 * count, the partial-block buffer and its fill level are shared by every call, so one instance
 * carries one message at a time. getClone copies that state so a common prefix can be finished
 * more than once.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 *   MD5 message digest.
 */
public class MD5Hash extends CoreMessageDigest
{
    /**
     *  Creates a digest in its initial state.
     */
    public MD5Hash()
    {
        // reset loads the MD5 initial chaining values and zeroes the counters; without it h0..h3
        // would start at zero and no digest would match MD5.
        reset();
    }

    /**
     *  Length of the final hash value.
     *
     *  @return length of the final hash value in bytes
     */
    public final int getLength()
    {
        // Four 32-bit chaining values give 16 bytes; doFinal writes exactly this many and returns
        // this value.
        return( 16 );
    }

    /**
     *  A Clone method for message digest.
     *  This method is used to obtain the status immediately before a final
     *  hash value is calculated in a certain length of data and calculate a
     *  hash value with a large string data.
     */
    public CoreMessageDigest getClone()
            throws CoreCryptoException
    {
        // The new instance's constructor resets it, and then every piece of live state is
        // overwritten, so the clone continues from exactly this point and later updates to either
        // object leave the other untouched.
        MD5Hash md_Clone = new MD5Hash();
        md_Clone.h0         = this.h0;
        md_Clone.h1         = this.h1;
        md_Clone.h2         = this.h2;
        md_Clone.h3         = this.h3;
        md_Clone.w_00       = this.w_00;
        md_Clone.w_01       = this.w_01;
        md_Clone.w_02       = this.w_02;
        md_Clone.w_03       = this.w_03;
        md_Clone.w_04       = this.w_04;
        md_Clone.w_05       = this.w_05;
        md_Clone.w_06       = this.w_06;
        md_Clone.w_07       = this.w_07;
        md_Clone.w_08       = this.w_08;
        md_Clone.w_09       = this.w_09;
        md_Clone.w_10       = this.w_10;
        md_Clone.w_11       = this.w_11;
        md_Clone.w_12       = this.w_12;
        md_Clone.w_13       = this.w_13;
        md_Clone.w_14       = this.w_14;
        md_Clone.w_15       = this.w_15;
        md_Clone.count       = this.count;
        md_Clone.dataOffset  = this.dataOffset;
        // Only the first dataOffset buffered bytes are copied, because update always writes the
        // rest of the buffer before hashing it, so bytes past dataOffset are never read.
        System.arraycopy( this.dataBuff, 0, md_Clone.dataBuff, 0, this.dataOffset );

        return( md_Clone );
    }

	/*
	 * Compresses the block held in w_00..w_15 into the chaining
	 * values h0..h3.
	 */
	final void P_MD5()
	{
		int a,b,c,d;
		// The 64 per-step additive constants of MD5, each used once in order PHI0..PHI63; changing
		// any of them changes every digest.
		int PHI0 = 0xd76aa478;
		int PHI1 = 0xe8c7b756;
		int PHI2 = 0x242070db;
		int PHI3 = 0xc1bdceee;
		int PHI4 = 0xf57c0faf;
		int PHI5 = 0x4787c62a;
		int PHI6 = 0xa8304613;
		int PHI7 = 0xfd469501;
		int PHI8 = 0x698098d8;
		int PHI9 = 0x8b44f7af;
		int PHI10 = 0xffff5bb1;
		int PHI11 = 0x895cd7be;
		int PHI12 = 0x6b901122;
		int PHI13 = 0xfd987193;
		int PHI14 = 0xa679438e;
		int PHI15 = 0x49b40821;
		int PHI16 = 0xf61e2562;
		int PHI17 = 0xc040b340;
		int PHI18 = 0x265e5a51;
		int PHI19 = 0xe9b6c7aa;
		int PHI20 = 0xd62f105d;
		int PHI21 =  0x2441453;
		int PHI22 = 0xd8a1e681;
		int PHI23 = 0xe7d3fbc8;
		int PHI24 = 0x21e1cde6;
		int PHI25 = 0xc33707d6;
		int PHI26 = 0xf4d50d87;
		int PHI27 = 0x455a14ed;
		int PHI28 = 0xa9e3e905;
		int PHI29 = 0xfcefa3f8;
		int PHI30 = 0x676f02d9;
		int PHI31 = 0x8d2a4c8a;
		int PHI32 = 0xfffa3942;
		int PHI33 = 0x8771f681;
		int PHI34 = 0x6d9d6122;
		int PHI35 = 0xfde5380c;
		int PHI36 = 0xa4beea44;
		int PHI37 = 0x4bdecfa9;
		int PHI38 = 0xf6bb4b60;
		int PHI39 = 0xbebfbc70;
		int PHI40 = 0x289b7ec6;
		int PHI41 = 0xeaa127fa;
		int PHI42 = 0xd4ef3085;
		int PHI43 =  0x4881d05;
		int PHI44 = 0xd9d4d039;
		int PHI45 = 0xe6db99e5;
		int PHI46 = 0x1fa27cf8;
		int PHI47 = 0xc4ac5665;
		int PHI48 = 0xf4292244;
		int PHI49 = 0x432aff97;
		int PHI50 = 0xab9423a7;
		int PHI51 = 0xfc93a039;
		int PHI52 = 0x655b59c3;
		int PHI53 = 0x8f0ccc92;
		int PHI54 = 0xffeff47d;
		int PHI55 = 0x85845dd1;
		int PHI56 = 0x6fa87e4f;
		int PHI57 = 0xfe2ce6e0;
		int PHI58 = 0xa3014314;
		int PHI59 = 0x4e0811a1;
		int PHI60 = 0xf7537e82;
		int PHI61 = 0xbd3af235;
		int PHI62 = 0x2ad7d2bb;
		int PHI63 = 0xeb86d391;

		// The working registers start from the chaining values; the 64 steps below touch only
		// a..d, and h0..h3 change once at the end.
		a = h0;
		b = h1;
		c = h2;
		d = h3;

		/* Round 1 */
		a = b + (((a + ((b & c) | (~b & d)) + w_00 + PHI0) << 7)
		         | ((a + ((b & c) | (~b & d)) + w_00 + PHI0) >>> 25));
		// Each step computes x = y + rotl(x + f + word + constant, s): the sum is written twice,
		// once shifted left by s and once shifted right unsigned by 32 - s, and OR-ing the two
		// rotates left (here s = 12, so 20 on the right). Int overflow wraps, giving the mod 2^32
		// sums MD5 needs. Round 1's (x & y) | (~x & z) takes each bit from y where x is 1 and from
		// z otherwise, with shifts 7, 12, 17, 22 and the words in order 0..15. Steps update a, d,
		// c, b in turn.
		d = a + (((d + ((a & b) | (~a & c)) + w_01 + PHI1) << 12)
		         | ((d + ((a & b) | (~a & c)) + w_01 + PHI1) >>> 20));
		c = d + (((c + ((d & a) | (~d & b)) + w_02 + PHI2) << 17)
		         | ((c + ((d & a) | (~d & b)) + w_02 + PHI2) >>> 15));
		b = c + (((b + ((c & d) | (~c & a)) + w_03 + PHI3) << 22)
		         | ((b + ((c & d) | (~c & a)) + w_03 + PHI3) >>> 10));
		a = b + (((a + ((b & c) | (~b & d)) + w_04 + PHI4) << 7)
		         |((a + ((b & c) | (~b & d)) + w_04 + PHI4) >>> 25));
		d = a + (((d + ((a & b) | (~a & c)) + w_05 + PHI5) << 12)
		         | ((d + ((a & b) | (~a & c)) + w_05 + PHI5) >>> 20));
		c = d + (((c + ((d & a) | (~d & b)) + w_06 + PHI6) << 17)
		         | ((c + ((d & a) | (~d & b)) + w_06 + PHI6) >>> 15));
		b = c + (((b + ((c & d) | (~c & a)) + w_07 + PHI7) << 22)
		         | ((b + ((c & d) | (~c & a)) + w_07 + PHI7) >>> 10));
		a = b + (((a + ((b & c) | (~b & d)) + w_08 + PHI8) << 7)
		         | ((a + ((b & c) | (~b & d)) + w_08 + PHI8) >>> 25));
		d = a + (((d + ((a & b) | (~a & c)) + w_09 + PHI9) << 12)
		         | ((d + ((a & b) | (~a & c)) + w_09 + PHI9) >>> 20));
		c = d + (((c + ((d & a) | (~d & b)) + w_10 + PHI10) << 17)
		         | ((c + ((d & a) | (~d & b)) + w_10 + PHI10) >>> 15));
		b = c + (((b + ((c & d) | (~c & a)) + w_11 + PHI11) << 22)
		         | ((b + ((c & d) | (~c & a)) + w_11 + PHI11) >>> 10));
		a = b + (((a + ((b & c) | (~b & d)) + w_12 + PHI12) << 7)
		         | ((a + ((b & c) | (~b & d)) + w_12 + PHI12) >>> 25));
		d = a + (((d + ((a & b) | (~a & c)) + w_13 + PHI13) << 12)
		         | ((d + ((a & b) | (~a & c)) + w_13 + PHI13) >>> 20));
		c = d + (((c + ((d & a) | (~d & b)) + w_14 + PHI14) << 17)
		         | ((c + ((d & a) | (~d & b)) + w_14 + PHI14) >>> 15));
		b = c + (((b + ((c & d) | (~c & a)) + w_15 + PHI15) << 22)
		         | ((b + ((c & d) | (~c & a)) + w_15 + PHI15) >>> 10));

		/* Round 2 */
		a = b + (((a + ((b & d) | (c & ~d)) + w_01 + PHI16) << 5)
		         | ((a + ((b & d) | (c & ~d)) + w_01 + PHI16) >>> 27));
		// Round 2 uses (x & z) | (y & ~z), which selects by the last register, with shifts 5, 9,
		// 14, 20 and words at index (1 + 5i) mod 16: 1, 6, 11, 0, 5 and so on.
		d = a + (((d + ((a & c) | (b & ~c)) + w_06 + PHI17) << 9)
		         | ((d + ((a & c) | (b & ~c)) + w_06 + PHI17) >>> 23));
		c = d + (((c + ((d & b) | (a & ~b)) + w_11 + PHI18) << 14)
		         |((c + ((d & b) | (a & ~b)) +w_11 + PHI18) >>> 18));
		b = c + (((b + ((c & a) | (d & ~a)) + w_00 + PHI19) << 20)
		         | ((b + ((c & a) | (d & ~a)) + w_00 + PHI19) >>> 12));
		a = b + (((a + ((b & d) | (c & ~d)) + w_05 + PHI20) << 5)
		         | ((a + ((b & d) | (c & ~d)) + w_05 + PHI20) >>> 27));
		d = a + (((d + ((a & c) | (b & ~c)) + w_10 + PHI21) << 9)
		         | ((d + ((a & c) | (b & ~c)) + w_10 + PHI21) >>> 23));
		c = d + (((c + ((d & b) | (a & ~b)) + w_15 + PHI22) << 14)
		         | ((c + ((d & b) | (a & ~b)) + w_15 + PHI22) >>> 18));
		b = c + (((b + ((c & a) | (d & ~a)) + w_04 + PHI23) << 20)
		         |((b + ((c & a) | (d & ~a)) + w_04 + PHI23) >>> 12));
		a = b + (((a + ((b & d) | (c & ~d)) + w_09 + PHI24) << 5)
		         | ((a + ((b & d) | (c & ~d)) + w_09 + PHI24) >>> 27));
		d = a + (((d + ((a & c) | (b & ~c)) + w_14 + PHI25) << 9)
		         | ((d + ((a & c) | (b & ~c)) + w_14 + PHI25) >>> 23));
		c = d + (((c + ((d & b) | (a & ~b)) + w_03 + PHI26) << 14)
		         | ((c + ((d & b) | (a & ~b)) + w_03 + PHI26) >>> 18));
		b = c + (((b + ((c & a) | (d & ~a)) + w_08 + PHI27) << 20)
		         | ((b + ((c & a) | (d & ~a)) + w_08 + PHI27) >>> 12));
		a = b + (((a + ((b & d) | (c & ~d)) + w_13 + PHI28) << 5)
		         | ((a + ((b & d) | (c & ~d)) + w_13 + PHI28) >>> 27));
		d = a + (((d + ((a & c) | (b & ~c)) + w_02 + PHI29) << 9)
		         | ((d + ((a & c) | (b & ~c)) + w_02 + PHI29) >>> 23));
		c = d + (((c + ((d & b) | (a & ~b)) + w_07 + PHI30) << 14)
		         | ((c + ((d & b) | (a & ~b)) + w_07 + PHI30) >>> 18));
		b = c + (((b + ((c & a) | (d & ~a)) + w_12 + PHI31) << 20)
		         | ((b + ((c & a) | (d & ~a)) + w_12 + PHI31) >>> 12));

		/* Round 3 */
		a = b + (((a + (b ^ c ^ d) + w_05 + PHI32) << 4)
		         | ((a + (b ^ c ^ d) + w_05 + PHI32) >>> 28));
		// Round 3 uses the three-way XOR with shifts 4, 11, 16, 23 and words at (5 + 3i) mod 16:
		// 5, 8, 11, 14, 1 and so on; a shift of 16 simply swaps the two halves.
		d = a + (((d + (a ^ b ^ c) + w_08 + PHI33) << 11)
		         | ((d + (a ^ b ^ c) + w_08 + PHI33) >>> 21));
		c = d + (((c + (d ^ a ^ b) + w_11 + PHI34) << 16)
		         | ((c + (d ^ a ^ b) + w_11 + PHI34) >>> 16));
		b = c + (((b + (c ^ d ^ a) + w_14 + PHI35) << 23)
		         | ((b + (c ^ d ^ a) + w_14 + PHI35) >>> 9));
		a = b + (((a + (b ^ c ^ d) + w_01 + PHI36) << 4)
		         | ((a + (b ^ c ^ d) + w_01 + PHI36) >>> 28));
		d = a + (((d + (a ^ b ^ c) + w_04 + PHI37) << 11)
		         | ((d + (a ^ b ^ c) + w_04 + PHI37) >>> 21));
		c = d + (((c + (d ^ a ^ b) + w_07 + PHI38) << 16)
		         | ((c + (d ^ a ^ b) + w_07 + PHI38) >>> 16));
		b = c + (((b + (c ^ d ^ a) + w_10 + PHI39) << 23)
		         | ((b + (c ^ d ^ a) + w_10 + PHI39) >>> 9));
		a = b + (((a + (b ^ c ^ d) + w_13 + PHI40) << 4)
		         | ((a + (b ^ c ^ d) + w_13 + PHI40) >>> 28));
		d = a + (((d + (a ^ b ^ c) + w_00 + PHI41) << 11)
		         | ((d + (a ^ b ^ c) + w_00 + PHI41) >>> 21));
		c = d + (((c + (d ^ a ^ b) + w_03 + PHI42) << 16)
		         | ((c + (d ^ a ^ b) + w_03 + PHI42) >>> 16));
		b = c + (((b + (c ^ d ^ a) + w_06 + PHI43) << 23)
		         | ((b + (c ^ d ^ a) + w_06 + PHI43) >>> 9));
		a = b + (((a + (b ^ c ^ d) + w_09 + PHI44) << 4)
		         | ((a + (b ^ c ^ d) + w_09 + PHI44) >>> 28));
		d = a + (((d + (a ^ b ^ c) + w_12 + PHI45) << 11)
		         | ((d + (a ^ b ^ c) + w_12 + PHI45) >>> 21));
		c = d + (((c + (d ^ a ^ b) + w_15 + PHI46) << 16)
		         | ((c + (d ^ a ^ b) + w_15 + PHI46) >>> 16));
		b = c + (((b + (c ^ d ^ a) + w_02 + PHI47) << 23)
		         | ((b + (c ^ d ^ a) + w_02 + PHI47) >>> 9));

		/* Round 4 */
		a = b + (((a + (c ^ (b | ~d)) + w_00 + PHI48) << 6)
		         | ((a + (c ^ (b | ~d)) + w_00 + PHI48) >>> 26));
		// Round 4 uses y ^ (x | ~z) with shifts 6, 10, 15, 21 and words at 7i mod 16: 0, 7, 14, 5,
		// 12 and so on.
		d = a + (((d + (b ^ (a | ~c)) + w_07 + PHI49) << 10)
		         | ((d + (b ^ (a | ~c)) + w_07 + PHI49) >>> 22));
		c = d + (((c + (a ^ (d | ~b)) + w_14 + PHI50) << 15)
		         |((c + (a ^ (d | ~b)) + w_14 + PHI50) >>> 17));
		b = c + (((b + (d ^ (c | ~a)) + w_05 + PHI51) << 21)
		         | ((b + (d ^ (c | ~a)) + w_05 + PHI51) >>> 11));
		a = b + (((a + (c ^ (b | ~d)) + w_12 + PHI52) << 6)
		         | ((a + (c ^ (b | ~d)) + w_12 + PHI52) >>> 26));
		d = a + (((d + (b ^ (a | ~c)) + w_03 + PHI53) << 10)
		         | ((d + (b ^ (a | ~c)) + w_03 + PHI53) >>> 22));
		c = d + (((c + (a ^ (d | ~b)) + w_10 + PHI54) << 15)
		         | ((c + (a ^ (d | ~b)) + w_10 + PHI54) >>> 17));
		b = c + (((b + (d ^ (c | ~a)) + w_01 + PHI55) << 21)
		         | ((b + (d ^ (c | ~a)) + w_01 + PHI55) >>> 11));
		a = b + (((a + (c ^ (b | ~d)) + w_08 + PHI56) << 6)
		         | ((a + (c ^ (b | ~d)) + w_08 + PHI56) >>> 26));
		d= a + (((d + (b ^ (a | ~c)) + w_15 + PHI57) << 10)
		        | ((d + (b ^ (a | ~c)) + w_15 + PHI57) >>> 22));
		c = d + (((c + (a ^ (d | ~b)) + w_06 + PHI58) << 15)
		         | ((c + (a ^ (d | ~b)) + w_06 + PHI58) >>> 17));
		b = c + (((b + (d ^ (c | ~a)) + w_13 + PHI59) << 21)
		         | ((b + (d ^ (c | ~a)) + w_13 + PHI59) >>> 11));
		a = b + (((a + (c ^ (b | ~d)) + w_04 + PHI60) << 6)
		         | ((a + (c ^ (b | ~d)) + w_04 + PHI60) >>> 26));
		d = a + (((d + (b ^ (a | ~c)) + w_11 + PHI61) << 10)
		         | ((d + (b ^ (a | ~c)) + w_11 + PHI61) >>> 22));
		c = d + (((c + (a ^ (d | ~b)) + w_02 + PHI62) << 15)
		         | ((c + (a ^ (d | ~b)) + w_02 + PHI62) >>> 17));
		b = c + (((b + (d ^ (c | ~a)) + w_09 + PHI63) << 21)
		         | ((b + (d ^ (c | ~a)) + w_09 + PHI63) >>> 11));

		// Adding the block result to the previous chaining values, mod 2^32, makes each block's
		// output depend on every earlier block; the w_ words are left as they are until the next
		// hash call overwrites them.
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
	}

    /**
     *  An update method used to update data.
     *
     *  @param inBuff array of inputted data
     *  @param inOffset start of position in array of inputted data
     *  @param inLength length of size of data
     */
	public final void update( byte[] inBuff, int inOffset, int inLength )
            throws CoreCryptoException
	{
		int inBlockNum;

		// An empty input returns before count or the buffer change, so a zero-length call has no
		// effect.
		if( inLength == 0 ){
			return;
		}

		// count holds the length in bits; the byte count is widened to long before shifting, since
		// an int shift would overflow for inputs of 2^28 bytes or more.
		count += ( (long)inLength << 3 );
		// If buffered plus new bytes stay below 64, nothing is hashed. An exact fill to 64 falls
		// through to the hashing path, so dataOffset is never 64 between calls. Example:
		// dataOffset 10 and inLength 20 leave 30 bytes buffered.
		if(( dataOffset + inLength - BLOCKSIZE ) < 0 ){
			System.arraycopy( inBuff, inOffset, dataBuff, dataOffset, inLength );
			dataOffset += inLength;
			return;
		}

		// Tops up the partial block from the front of the input and hashes it, so the rest of the
		// input is handled from a block boundary. Example: dataOffset 10 and inLength 150 copy 54
		// bytes and hash the buffer.
		if( dataOffset > 0 ){
			System.arraycopy
				( inBuff, inOffset, dataBuff, dataOffset, BLOCKSIZE - dataOffset );
			hash( dataBuff, 0, 1 );
			// Both adjustments use the old dataOffset, so they must run before it is cleared; the
			// example leaves inLength 96 at inOffset + 54.
			inOffset += BLOCKSIZE - dataOffset;
			inLength -= BLOCKSIZE - dataOffset;
			dataOffset = 0;
		}

		// Whole blocks are hashed straight from the caller's array without copying; in the
		// example, 96 bytes give one block with 32 bytes left over.
		inBlockNum = ( inLength/BLOCKSIZE );
		if( inBlockNum > 0 ){
			hash( inBuff, inOffset, inBlockNum );
			inOffset += BLOCKSIZE * inBlockNum;
			inLength -= BLOCKSIZE * inBlockNum;
		}

		// The tail, always fewer than 64 bytes, starts a new partial block at index 0, because the
		// buffer was either emptied above or already empty; in the example dataOffset becomes 32.
		if( inLength > 0 ){
			System.arraycopy( inBuff, inOffset, dataBuff, 0, inLength );
			dataOffset = inLength;
		}
		return;
	}

    /**
     *  A hash method for message digest.
     *
     *  @param inBuff array of hash input data
     *  @param inOffset start of position in array of hash input data
     *  @param inBlockNum number of processed blocks
     */
	final void hash( byte[] inBuff, int inOffset, int inBlockNum )
            throws CoreCryptoException
	{
		// Processes inBlockNum consecutive 64-byte blocks; the caller must supply at least 64 *
		// inBlockNum bytes from inOffset, or an ArrayIndexOutOfBoundsException escapes. A count of
		// zero or less hashes nothing.
		while( inBlockNum-- > 0 )
		{
			// Each word is four bytes read least significant first, each masked to drop sign
			// extension. The parts do not overlap, so XOR acts as OR. Example: bytes 01 02 03 04
			// give 0x04030201.
			w_00 = (( inBuff[inOffset +  0] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset +  1] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset +  2] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset +  3] & 0x000000ff ) << 24 );
			w_01 = (( inBuff[inOffset +  4] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset +  5] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset +  6] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset +  7] & 0x000000ff ) << 24 );
			w_02 = (( inBuff[inOffset +  8] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset +  9] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 10] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 11] & 0x000000ff ) << 24 );
			w_03 = (( inBuff[inOffset + 12] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 13] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 14] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 15] & 0x000000ff ) << 24 );
			w_04 = (( inBuff[inOffset + 16] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 17] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 18] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 19] & 0x000000ff ) << 24 );
			w_05 = (( inBuff[inOffset + 20] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 21] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 22] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 23] & 0x000000ff ) << 24 );
			w_06 = (( inBuff[inOffset + 24] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 25] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 26] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 27] & 0x000000ff ) << 24 );
			w_07 = (( inBuff[inOffset + 28] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 29] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 30] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 31] & 0x000000ff ) << 24 );
			w_08 = (( inBuff[inOffset + 32] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 33] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 34] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 35] & 0x000000ff ) << 24 );
			w_09 = (( inBuff[inOffset + 36] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 37] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 38] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 39] & 0x000000ff ) << 24 );
			w_10 = (( inBuff[inOffset + 40] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 41] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 42] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 43] & 0x000000ff ) << 24 );
			w_11 = (( inBuff[inOffset + 44] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 45] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 46] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 47] & 0x000000ff ) << 24 );
			w_12 = (( inBuff[inOffset + 48] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 49] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 50] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 51] & 0x000000ff ) << 24 );
			w_13 = (( inBuff[inOffset + 52] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 53] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 54] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 55] & 0x000000ff ) << 24 );
			w_14 = (( inBuff[inOffset + 56] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 57] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 58] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 59] & 0x000000ff ) << 24 );
			w_15 = (( inBuff[inOffset + 60] & 0x000000ff ) << 0 )
				^(( inBuff[inOffset + 61] & 0x000000ff ) << 8 )
				^(( inBuff[inOffset + 62] & 0x000000ff ) << 16 )
				^(( inBuff[inOffset + 63] & 0x000000ff ) << 24 );

			// P_MD5 reads the sixteen fields just loaded, so all of them must be set before this
			// call.
			P_MD5();

			inOffset += BLOCKSIZE;
		}
	}

    /**
     *  A reset method for message digest.
     *  A final hash value is reset and this instance returns to the initial
     *  state.
     */
	public void reset()
	{
		// Clearing count and dataOffset discards any buffered partial block; the old buffer bytes
		// remain but are always overwritten before they are read.
		count = 0;
		dataOffset = 0;
		w_00 = 0x00000000;
		w_01 = 0x00000000;
		w_02 = 0x00000000;
		w_03 = 0x00000000;
		w_04 = 0x00000000;
		w_05 = 0x00000000;
		w_06 = 0x00000000;
		w_07 = 0x00000000;
		w_08 = 0x00000000;
		w_09 = 0x00000000;
		w_10 = 0x00000000;
		w_11 = 0x00000000;
		w_12 = 0x00000000;
		w_13 = 0x00000000;
		w_14 = 0x00000000;
		w_15 = 0x00000000;

		// The MD5 initial chaining values; every message, the empty one included, starts from
		// these.
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		return;
	}

    /**
     *  A getAlgorithm method for message digest.
     *
     *  @return algorithm identifiers
     */
    public final short getAlgorithm(){
        return( 0x0062 );
    }

    /**
     *  Final output hash values.
     *
     *  @param inBuff array of hash input data
     *  @param inOffset start of position in array of hash input data
     *  @param inLength length of hash input data
     *  @param outBuff array of hash output data
     *  @param outOffset start of position in array of hash output data
     *
     *  @return length of hash output data
     */
 	public final int doFinal( byte[] inBuff, int inOffset, int inLength , byte[] outBuff, int outOffset )
            throws CoreCryptoException
	{
		// padding[0] is the single 0x80 marker byte, and padding[1] is the zero byte fed in
		// repeatedly below.
		byte[] padding = { (byte)0x80, 0 };
		byte[] padding_len = new byte[8];

		// Any final input goes through the normal update path first, so count includes it.
		update( inBuff, inOffset, inLength );

		// The bit length is captured before padding, because the padding updates below also add to
		// count. The eight bytes are little-endian: a 3-byte message gives 24 in padding_len[0]
		// and zeros elsewhere.
		padding_len[0] = (byte)(( count >>> 0) & 0x00000000000000ffL );
		padding_len[1] = (byte)(( count >>> 8) & 0x00000000000000ffL );
		padding_len[2] = (byte)(( count >>> 16) & 0x00000000000000ffL );
		padding_len[3] = (byte)(( count >>> 24) & 0x00000000000000ffL );
		padding_len[4] = (byte)(( count >>> 32) & 0x00000000000000ffL );
		padding_len[5] = (byte)(( count >>> 40) & 0x00000000000000ffL );
		padding_len[6] = (byte)(( count >>> 48) & 0x00000000000000ffL );
		padding_len[7] = (byte)(( count >>> 56) & 0x00000000000000ffL );

		update( padding, 0, 1 );
		// Zero bytes are added one at a time until 56 bytes are buffered, leaving room for the
		// 8-byte length. If the 0x80 byte leaves 57 to 63 bytes buffered, the zeros complete that
		// block, update hashes it and sets dataOffset to 0, and the loop continues to 56 in a
		// fresh block. Example: a 60-byte message has 61 bytes buffered, so 3 zeros close that
		// block and 56 more follow.
		while( dataOffset != 56 ){
			update( padding, 1, 1);
		}
		// These 8 bytes bring the buffer to exactly 64, so update hashes the last block and
		// dataOffset returns to 0.
		update( padding_len, 0, 8 );

		try
		{
			// The output is h0..h3 in order, each written least significant byte first; >> binds
			// tighter than &, so each mask applies to the shifted value.
			outBuff[outOffset + 0] = (byte)(h0 & 0x000000ff);
			outBuff[outOffset + 1] = (byte)(h0 >> 8 & 0x000000ff);
			outBuff[outOffset + 2] = (byte)(h0 >> 16 & 0x000000ff);
			outBuff[outOffset + 3] = (byte)(h0 >> 24 & 0x000000ff);

			outBuff[outOffset + 4] = (byte)(h1 & 0x000000ff);
			outBuff[outOffset + 5] = (byte)(h1 >> 8 & 0x000000ff);
			outBuff[outOffset + 6] = (byte)(h1 >> 16 & 0x000000ff);
			outBuff[outOffset + 7] = (byte)(h1 >> 24 & 0x000000ff);

			outBuff[outOffset + 8] = (byte)(h2 & 0x000000ff);
			outBuff[outOffset + 9] = (byte)(h2 >> 8 & 0x000000ff);
			outBuff[outOffset + 10] = (byte)(h2 >> 16 & 0x000000ff);
			outBuff[outOffset + 11] = (byte)(h2 >> 24 & 0x000000ff);

			outBuff[outOffset + 12] = (byte)(h3 & 0x000000ff);
			outBuff[outOffset + 13] = (byte)(h3 >> 8 & 0x000000ff);
			outBuff[outOffset + 14] = (byte)(h3 >> 16 & 0x000000ff);
			outBuff[outOffset + 15] = (byte)(h3 >> 24 & 0x000000ff);
		}
		catch( NullPointerException excp )
		{
			// A null output array and one too short for 16 bytes at outOffset surface as
			// CoreCryptoException with distinct codes. Any bytes written before the failure stay
			// in outBuff, and reset below is not reached.
			throw new CoreCryptoException
				( (short)517 ) ;
		}
		catch( ArrayIndexOutOfBoundsException excp )
		{
			throw new CoreCryptoException
				( (short)518 );
		}
		// Resetting after output lets the same instance start a new message at once; calling
		// getClone before doFinal is how an intermediate state is kept.
		reset();

		return( getLength() );
	}

    /**
     * update, hash and the size of dataBuff all rely on this block size of 64 bytes.
     */
    private final int BLOCKSIZE = 64;
	/**
	 * The message length so far in bits, appended during finalization modulo 2^64.
	 */
	private long count;
	/**
	 * The number of bytes waiting in dataBuff, from 0 to 63 after each update call.
	 */
	private int dataOffset;
	/**
	 * The current block as sixteen little-endian words, loaded by hash and read by P_MD5.
	 */
	private int w_00, w_01, w_02, w_03, w_04, w_05, w_06, w_07, w_08, w_09, w_10,
              w_11, w_12, w_13, w_14, w_15;
	private byte[] dataBuff = new byte[BLOCKSIZE];
	/**
	 * The chaining values carry the digest from one block to the next and form the final output.
	 */
	private int h0, h1, h2, h3;
}
