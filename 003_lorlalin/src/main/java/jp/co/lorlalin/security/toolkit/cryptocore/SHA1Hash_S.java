/*
 * Computes SHA-1 digests incrementally: update collects bytes into a 64-byte buffer and passes
 * each complete block to hash. hash splits the block into sixteen big-endian words and runs the
 * 80-round compression in P_Sha1 on the five chaining words. doFinal appends the 0x80 marker, zero
 * bytes and the 64-bit bit count through update itself, then writes the chaining words out
 * big-endian and resets. The bit count, partial block, word schedule and chaining values are
 * instance state, so one object hashes one message at a time, and getClone copies all of it to
 * fork a partial hash.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** SHA-1 message digest.
 */
public final class SHA1Hash_S
                     extends CoreMessageDigest {

    /**
     * SHA-1 works on 64-byte blocks; the buffering in update and the padding loop in doFinal both
     * depend on this value.
     */
    private final int BLOCKSIZE=64;

    //
    // Public class contructor
    //
    /** Constructs an instance of the <tt>SHA1Hash_S</tt> class.
     */
    public SHA1Hash_S() {
        // Puts the chaining words and counters in their starting state so the object can hash
        // right away.
        reset();
    }


    //
    // Public members
    //
    /** Returns the code for the algorithm being used.
     */
    public final short getAlgorithm() {
        return(100);
    }

    /** Returns the length in bytes of the message digest.
     */
    public final int getLength() {
        // Five 32-bit chaining words make 20 bytes, exactly what doFinal writes.
        return(20);
    }

    /** Returns a copy of this message digest, including its current state.
     *  @return the instance.
     */
    public final CoreMessageDigest getClone() throws CoreCryptoException {
        // A new object is built and then overwritten, so its reset state only supplies the arrays.
        SHA1Hash_S md_Clone = new SHA1Hash_S();
		md_Clone.H0 = this.H0;
		md_Clone.H1 = this.H1;
		md_Clone.H2 = this.H2;
		md_Clone.H3 = this.H3;
		md_Clone.H4 = this.H4;
		for(int scan=0; scan<w.length; scan++){
			md_Clone.w[scan] = this.w[scan];
		}
		md_Clone.count = this.count;
		md_Clone.dataOffset = this.dataOffset;
        // Only the first dataOffset buffered bytes are meaningful; later slots are always refilled
        // by update before a block is hashed.
        System.arraycopy(this.dataBuff,0, md_Clone.dataBuff, 0, this.dataOffset);
		return md_Clone;
    }

    /**
     * Resets the message digest engine.
     * <p>Note: reset() is called automatically at the end of doFinal().</p>
     */
    public void reset() {
        count=0;
        dataOffset=0;
        // The standard SHA-1 initial chaining values.
        H0=0x67452301;
        H1=0xefcdab89;
        H2=0x98badcfe;
        H3=0x10325476;
        H4=0xc3d2e1f0;
        // hash rewrites all sixteen words before each compression, so the values set here are
        // never read as input.
        for (int i=0;i<w.length;i++)
            w[i]=0;
    }

    /** Updates the message digest with the specified data block.
     *  @param inBuff input buffer
     *  @param inOffset offset in input buffer
     *  @param inLength length of the data block from the input buffer to be hashed
     */
    public final void update(byte[] inBuff, int inOffset, int inLength)
            throws CoreCryptoException {
        // Empty input returns before the range probe below, so a zero-length update succeeds even
        // on an empty or null array.
        if (inLength==0) return;
        //
        // Test array accessibility.
        //
        inBuff[inOffset]   +=  (byte)0x00  ;
        int index = (inLength==0)? 0:(inLength-1) ;
        inBuff[inOffset+index] += (byte)0x00  ;
        //
        // Increase message length
        //
        count+=inLength<<3;
        // Example: dataOffset 10 and inLength 40 total 50, under 64, so the bytes are only
        // appended and dataOffset becomes 50.
        if (inLength+dataOffset-BLOCKSIZE<0) { // not enough data for a full block
            System.arraycopy(inBuff, inOffset, dataBuff, dataOffset, inLength);
            dataOffset+=inLength;
            return;
        }
        // Example: with dataOffset 10 and inLength 150, 54 bytes complete the buffered block,
        // which is hashed, leaving 96 bytes from the advanced offset.
        if (dataOffset>0) {
            System.arraycopy(inBuff, inOffset, dataBuff, dataOffset, BLOCKSIZE-dataOffset);
            hash(dataBuff,0,1);
            inOffset+=(BLOCKSIZE-dataOffset);
            inLength-=(BLOCKSIZE-dataOffset);
            dataOffset=0;
        }
        // Continuing the example, 96 bytes give one whole block, hashed straight from the caller's
        // array, with 32 bytes left over.
        int inBlockNum=inLength/BLOCKSIZE;
        if (inBlockNum>0) {
            hash(inBuff, inOffset, inBlockNum);
            inOffset+=BLOCKSIZE*inBlockNum;
            inLength-=BLOCKSIZE*inBlockNum;
        }
        // The remainder, always under 64, starts a new partial block at offset 0; here 32 bytes
        // make dataOffset 32.
        if (inLength>0) {
            System.arraycopy(inBuff, inOffset, dataBuff, 0, inLength);
            dataOffset=inLength;
        }
    }

    /** Computes the message digest for the current message hash.
     *  The digest is written to the output buffer at the given offset.
     *  @param inBuff input buffer
     *  @param inOffset starting offset in the input buffer
     *  @param inLength length of the data block from the input buffer
     *  @param outBuff output buffer
     *  @param outOffset offset in the output buffer
     *  @return the length of the digest
     */
    public final int doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
            throws CoreCryptoException {
        // padding[0] is the 0x80 marker byte and padding[1] the zero filler, fed one byte at a
        // time.
        byte[] padding={(byte)0x80,0};
        byte[] padding_len=new byte[8];
        update(inBuff,inOffset,inLength);
        // The length field is taken before any padding is added, so it counts only message bits;
        // it is written big-endian as the last 8 bytes.
        padding_len[0]=(byte)((count >>> 56) & 0xff);
        padding_len[1]=(byte)((count >>> 48) & 0xff);
        padding_len[2]=(byte)((count >>> 40) & 0xff);
        padding_len[3]=(byte)((count >>> 32) & 0xff);
        padding_len[4]=(byte)((count >>> 24) & 0xff);
        padding_len[5]=(byte)((count >>> 16) & 0xff);
        padding_len[6]=(byte)((count >>> 8) & 0xff);
        padding_len[7]=(byte)(count & 0xff);
        update(padding,0,1);
        // Zeros are added until 56 bytes are buffered, leaving room for the length. If the marker
        // pushed the buffer past 56, say to 60, four zeros complete and hash that block and 56
        // more fill the next one. Each single-byte update that reaches 64 hashes and sets
        // dataOffset to 0, so the loop always ends.
        while (dataOffset!=(BLOCKSIZE-8)) {
            update(padding,1,1);
        }
        // These 8 bytes fill the block to 64, so update hashes it and the chaining words hold the
        // final digest.
        update(padding_len,0,8);
        // Each chaining word is written most significant byte first; outBuff needs 20 bytes from
        // outOffset.
        outBuff[outOffset+0]=(byte)((H0 >> 24) & 0xff);
        outBuff[outOffset+1]=(byte)((H0 >> 16) & 0xff);
        outBuff[outOffset+2]=(byte)((H0 >> 8) & 0xff);
        outBuff[outOffset+3]=(byte)(H0 & 0xff);
        outBuff[outOffset+4]=(byte)((H1 >> 24) & 0xff);
        outBuff[outOffset+5]=(byte)((H1 >> 16) & 0xff);
        outBuff[outOffset+6]=(byte)((H1 >> 8) & 0xff);
        outBuff[outOffset+7]=(byte)(H1 & 0xff);
        outBuff[outOffset+8]=(byte)((H2 >> 24) & 0xff);
        outBuff[outOffset+9]=(byte)((H2 >> 16) & 0xff);
        outBuff[outOffset+10]=(byte)((H2 >> 8) & 0xff);
        outBuff[outOffset+11]=(byte)(H2 & 0xff);
        outBuff[outOffset+12]=(byte)((H3 >> 24) & 0xff);
        outBuff[outOffset+13]=(byte)((H3 >> 16) & 0xff);
        outBuff[outOffset+14]=(byte)((H3 >> 8) & 0xff);
        outBuff[outOffset+15]=(byte)(H3 & 0xff);
        outBuff[outOffset+16]=(byte)((H4 >> 24) & 0xff);
        outBuff[outOffset+17]=(byte)((H4 >> 16) & 0xff);
        outBuff[outOffset+18]=(byte)((H4 >> 8) & 0xff);
        outBuff[outOffset+19]=(byte)(H4 & 0xff);
        // Because of this reset, the same object can start a new message immediately without
        // callers resetting it.
        reset(); //reset for the next message
        return(getLength());
    }


    //
    // Private members
    //
    private int H0;
    private int H1;
    private int H2;
    private int H3;
    private int H4;
    /**
     * A sixteen-word circular message schedule; P_Sha1 expands words 16 to 79 in place over these
     * slots.
     */
    private int[] w=new int[16];
    /**
     * Total message length in bits, including bytes still buffered.
     */
    private long count;
    /**
     * Holds the bytes of an incomplete block between update calls.
     */
    private byte[] dataBuff=new byte[BLOCKSIZE];
    /**
     * Number of valid bytes in dataBuff, always below 64 after update returns.
     */
    private int dataOffset;

    //
    // Private methods
    //
    final void P_Sha1() {
        // The standard SHA-1 round constants for rounds 0-19, 20-39, 40-59 and 60-79.
        final int k0=0x5a827999;
        final int k1=0x6ed9eba1;
        final int k2=0x8f1bbcdc;
        final int k3=0xca62c1d6;

        // Works on copies of the chaining words and adds the results back at the end.
        int A=H0;
        int B=H1;
        int C=H2;
        int D=H3;
        int E=H4;

        int T;
        int i;

        // Rounds 0 to 15 use the block's words directly with the choice function, where each bit
        // of B selects the matching bit of C or D.
        for (i=0;i<16;i++) {
            T=(((A<<5)|(A>>>(32-5))))+((B&C)|((~B)&D))+E+w[i]+k0;
            // A is rotated left by 5 into T and B left by 30 into C, while the other words shift
            // down one place each round.
            E=D; D=C; C=((B<<30)|(B>>>(32-30)));
            B=A; A=T;
        }

        for (;i<20;i++) {
            // Expands w[i] as w[i-3] xor w[i-8] xor w[i-14] xor w[i-16], rotated left by one; the
            // &0xf indexing reuses 16 slots because w[i-16] sits in the slot being replaced.
            w[i&0xf]=(((w[(i-3)&0xf]^w[(i-8)&0xf]^
                            w[(i-14)&0xf]^w[(i-16)&0xf])<<1)|
                            (w[(i-3)&0xf]^w[(i-8)&0xf]^
                             w[(i-14)&0xf]^w[(i-16)&0xf])>>>(32-1));
            T=(((A<<5)|(A>>>(32-5))))+((B&C)|((~B)&D))+E+w[i&0xf]+k0;
            E=D; D=C; C=((B<<30)|(B>>>(32-30)));
            B=A; A=T;
        }
        // Rounds 20 to 39 use the parity function B^C^D.
        for (;i<40;i++) {
            w[i&0xf]=(((w[(i-3)&0xf]^w[(i-8)&0xf]^
                            w[(i-14)&0xf]^w[(i-16)&0xf])<<1)|
                            (w[(i-3)&0xf]^w[(i-8)&0xf]^
                             w[(i-14)&0xf]^w[(i-16)&0xf])>>>(32-1));
            T=(((A<<5)|(A>>>(32-5))))+(B^C^D)+E+w[i&0xf]+k1;
            E=D; D=C; C=((B<<30)|(B>>>(32-30)));
            B=A; A=T;
        }
        for (;i<60;i++) {
            w[i&0xf]=(((w[(i-3)&0xf]^w[(i-8)&0xf]^
                            w[(i-14)&0xf]^w[(i-16)&0xf])<<1) |
                            (w[(i-3)&0xf]^w[(i-8)&0xf]^
                             w[(i-14)&0xf]^w[(i-16)&0xf])>>>(32-1));
            // Rounds 40 to 59 use the majority function: each bit is set when at least two of B, C
            // and D have it set.
            T=(((A<<5)|(A>>>(32-5))))+((B&C)|((B)&D)|((C)&D))+E+w[i&0xf]+k2;
            E=D; D=C; C=((B<<30)|(B>>>(32-30)));
            B=A; A=T;
        }
        for (;i<80;i++) {
            w[i&0xf]=(((w[(i-3)&0xf]^w[(i-8)&0xf]^
                            w[(i-14)&0xf]^w[(i-16)&0xf])<<1) |
                            (w[(i-3)&0xf]^w[(i-8)&0xf]^
                             w[(i-14)&0xf]^w[(i-16)&0xf])>>>(32-1));
            // Rounds 60 to 79 use parity again with the last constant.
            T=(((A<<5)|(A>>>(32-5))))+(B^C^D)+E+w[i&0xf]+k3;
            E=D; D=C; C=(B<<30)|(B>>>(32-30));
            B=A; A=T;
        }

        // Adds the round results to the previous chaining words; int overflow gives the required
        // sum modulo 2^32.
        H0+=A;
        H1+=B;
        H2+=C;
        H3+=D;
        H4+=E;
    }

    /**
     * Processes inBlockNum consecutive 64-byte blocks from inOffset; callers must make sure that
     * many full blocks exist, as update does.
     */
    final void hash(byte[] inBuff, int inOffset, int inBlockNum) {
        while(inBlockNum-->0) {
            // Each word is four bytes, most significant first; &0xff stops sign extension of
            // negative bytes.
            w[0]=((inBuff[inOffset+0]  &0xff)<<24) ^
                 ((inBuff[inOffset+1]  &0xff)<<16) ^
                 ((inBuff[inOffset+2]  &0xff)<<8) ^
                 ((inBuff[inOffset+3]  &0xff)<<0) ;
            w[1]=((inBuff[inOffset+4]  &0xff)<<24) ^
                 ((inBuff[inOffset+5]  &0xff)<<16) ^
                 ((inBuff[inOffset+6]  &0xff)<<8) ^
                 ((inBuff[inOffset+7]  &0xff)<<0) ;
            w[2]=((inBuff[inOffset+8]  &0xff)<<24) ^
                 ((inBuff[inOffset+9]  &0xff)<<16) ^
                 ((inBuff[inOffset+10]  &0xff)<<8) ^
                 ((inBuff[inOffset+11]  &0xff)<<0) ;
            w[3]=((inBuff[inOffset+12]  &0xff)<<24) ^
                 ((inBuff[inOffset+13]  &0xff)<<16) ^
                 ((inBuff[inOffset+14]  &0xff)<<8) ^
                 ((inBuff[inOffset+15]  &0xff)<<0) ;
            w[4]=((inBuff[inOffset+16]  &0xff)<<24) ^
                 ((inBuff[inOffset+17]  &0xff)<<16) ^
                 ((inBuff[inOffset+18]  &0xff)<<8) ^
                 ((inBuff[inOffset+19]  &0xff)<<0) ;
            w[5]=((inBuff[inOffset+20]  &0xff)<<24) ^
                 ((inBuff[inOffset+21]  &0xff)<<16) ^
                 ((inBuff[inOffset+22]  &0xff)<<8) ^
                 ((inBuff[inOffset+23]  &0xff)<<0) ;
            w[6]=((inBuff[inOffset+24]  &0xff)<<24) ^
                 ((inBuff[inOffset+25]  &0xff)<<16) ^
                 ((inBuff[inOffset+26]  &0xff)<<8) ^
                 ((inBuff[inOffset+27]  &0xff)<<0) ;
            w[7]=((inBuff[inOffset+28]  &0xff)<<24) ^
                 ((inBuff[inOffset+29]  &0xff)<<16) ^
                 ((inBuff[inOffset+30]  &0xff)<<8) ^
                 ((inBuff[inOffset+31]  &0xff)<<0) ;
            w[8]=((inBuff[inOffset+32]  &0xff)<<24) ^
                 ((inBuff[inOffset+33]  &0xff)<<16) ^
                 ((inBuff[inOffset+34]  &0xff)<<8) ^
                 ((inBuff[inOffset+35]  &0xff)<<0) ;
            w[9]=((inBuff[inOffset+36]  &0xff)<<24) ^
                 ((inBuff[inOffset+37]  &0xff)<<16) ^
                 ((inBuff[inOffset+38]  &0xff)<<8) ^
                 ((inBuff[inOffset+39]  &0xff)<<0) ;
            w[10]=((inBuff[inOffset+40]  &0xff)<<24) ^
                 ((inBuff[inOffset+41]  &0xff)<<16) ^
                 ((inBuff[inOffset+42]  &0xff)<<8) ^
                 ((inBuff[inOffset+43]  &0xff)<<0) ;
            w[11]=((inBuff[inOffset+44]  &0xff)<<24) ^
                 ((inBuff[inOffset+45]  &0xff)<<16) ^
                 ((inBuff[inOffset+46]  &0xff)<<8) ^
                 ((inBuff[inOffset+47]  &0xff)<<0) ;
            w[12]=((inBuff[inOffset+48]  &0xff)<<24) ^
                 ((inBuff[inOffset+49]  &0xff)<<16) ^
                 ((inBuff[inOffset+50]  &0xff)<<8) ^
                 ((inBuff[inOffset+51]  &0xff)<<0) ;
            w[13]=((inBuff[inOffset+52]  &0xff)<<24) ^
                 ((inBuff[inOffset+53]  &0xff)<<16) ^
                 ((inBuff[inOffset+54]  &0xff)<<8) ^
                 ((inBuff[inOffset+55]  &0xff)<<0) ;
            w[14]=((inBuff[inOffset+56]  &0xff)<<24) ^
                 ((inBuff[inOffset+57]  &0xff)<<16) ^
                 ((inBuff[inOffset+58]  &0xff)<<8) ^
                 ((inBuff[inOffset+59]  &0xff)<<0) ;
            w[15]=((inBuff[inOffset+60]  &0xff)<<24) ^
                 ((inBuff[inOffset+61]  &0xff)<<16) ^
                 ((inBuff[inOffset+62]  &0xff)<<8) ^
                 ((inBuff[inOffset+63]  &0xff)<<0) ;
            // The compression for this block runs before the offset advances to the next one.
            P_Sha1();
            inOffset+=BLOCKSIZE;
        }
    }
}
