/*
 * Triple-DES on a single 64-bit block held in two int halves, td_txt0 and td_txt1, which are the
 * only block state kept between calls. init checks the key, then Keyschedule expands its 24 bytes
 * into three 16-round DES subkey tables. It writes the second table in reverse round order.
 * encryptBlock(n) and decryptBlock(n) each run one full DES pass over the shared halves with the
 * table that n selects, and each pass reads whatever the previous pass left. init has to run
 * first, because the tables hold zeros until then. Calling numbers 1, 2 and 3 in turn chains the
 * three passes in each direction.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * The methods here never touch byte arrays: block data goes in and comes out only through the
 * protected fields td_txt0 and td_txt1. Code that drives a block call has to set both halves
 * before the call and read them back after it.
 */
public abstract class TDES3BlockCipher extends UnbufferedNopadSecretKeyBlockCipher
{
  /*****************************************************************************
    private data
  *****************************************************************************/
  // size of blocks the cipher operates on
  private static final int  BLOCKSIZE = 8;

  // key schedules (for DES)
  private int[] eKey0, eKey1, eKey2;

  // state of the cipher
  protected int td_txt0, td_txt1;


  /*****************************************************************************
    constructor
  *****************************************************************************/
  public TDES3BlockCipher()
  {
    // Passes 8, the same value getBlockSize reports, so the superclass and this class agree that a
    // block is 64 bits. That is exactly the two 32-bit halves the rounds work on.
    super( BLOCKSIZE);
    // Each schedule holds 16 rounds of two words each, so 32 ints in all. All three hold zeros
    // until init fills them through Keyschedule.
    eKey0 = new int [32];
    eKey1 = new int [32];
    eKey2 = new int [32];
    // Both halves start at zero. They are the only values carried from one block call to the next,
    // and that is how the three chained DES passes hand data to each other.
    td_txt0 = 0;
    td_txt1 = 0;
  }


  /*****************************************************************************
    initialize this instance according to the supplied transformation:
    @param  theKey The key the cipher is initialized with.
    @param  theMode The mode the cipher is initialized for\: encrypt or decrypt.
  *****************************************************************************/
  @Override
  public void init( CoreKey theKey, byte theMode) throws CoreCryptoException
  {
    // is the key initialized?
    if( !theKey.isInitialized())
      throw new CoreCryptoException( (short) 258);

    // is the key of the proper type?
    if( theKey.getType() != 6)
      throw new CoreCryptoException( (short) 257);

    // just encryption or decryption allowed
    super.init( theMode);

    // copy the key
    byte key[] = new byte [theKey.getSize() / 8];
    ((CoreDESKey)theKey).getKey( key, 0);

    // initialize the key schedules
    Keyschedule( key);
    // Keyschedule reads key[0] through key[23], so theKey.getSize() / 8 must be at least 24. A
    // smaller array throws ArrayIndexOutOfBoundsException inside Keyschedule, after super.init has
    // already taken the mode. The cast above throws ClassCastException for a key whose getType()
    // returns 6 but which is not a CoreDESKey.
    Keyschedule( key);
    // Each call rewrites all 96 subkey words from the same bytes, so the finished tables depend
    // only on the contents of key.
    Keyschedule( key);

    // The rounds take their input from td_txt0 and td_txt1. Clearing them here keeps a block left
    // from before this init out of the halves until new data is loaded.
    td_txt0 = 0;
    td_txt1 = 0;
  }


  /*****************************************************************************
    returns the block size of the cipher
  *****************************************************************************/
  @Override
  public final int getBlockSize()
  {
    // Fixed at 8 bytes, whatever key or mode init received.
    return BLOCKSIZE;
  }


  // create the key schedules for the three DES keys, the key needs 24 bytes
  private final void Keyschedule( final byte[] key)
  {
    // use local variables for faster access
    int pc1m0, pc1m1, t0, t1, r0, r1;

    //***************************************************************************
    // 1. key (bytes 0..7)
    pc1m1 = ((key[0] & 0xff) << 24) ^
            ((key[1] & 0xff) << 16) ^
            ((key[2] & 0xff) <<  8) ^
             (key[3] & 0xff);
    // Key bytes are packed big-endian: key[0] becomes the top byte of pc1m1 and key[7] the bottom
    // byte of pc1m0. The & 0xff stops sign extension. Without it, a byte of -1 would widen to
    // 0xFFFFFFFF and, through the XOR, flip every higher byte of the word.
    pc1m0 = ((key[4] & 0xff) << 24) ^
            ((key[5] & 0xff) << 16) ^
            ((key[6] & 0xff) <<  8) ^
             (key[7] & 0xff);

    // initialize the key schedule
    t0 = ((pc1m1 >>> 1) ^ pc1m0) & 0x55555555;
    // Each three-line group is a masked bit exchange. t0 marks where pc1m1's bits, shifted down by
    // n, differ from pc1m0 under the mask. XORing t0 into pc1m0 and t0 << n into pc1m1 then swaps
    // those bit pairs. For example, with n = 1 and mask 0x55555555, pc1m1 = 0x80000000 and pc1m0 =
    // 0 give t0 = 0x40000000, which leaves pc1m1 = 0 and pc1m0 = 0x40000000. The seven exchanges
    // in this exact order produce the PC1 layout without a table; reordering them gives a
    // different permutation.
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 1;

    // The same exchange with 2-bit groups: mask 0x33333333 swaps bits 2 and 3 of each nibble of
    // pc1m1 with bits 0 and 1 of the matching nibble of pc1m0.
    t0 = ((pc1m1 >>> 2) ^ pc1m0) & 0x33333333;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 2;

    // Swaps the upper 16 bits of pc1m1 with the lower 16 bits of pc1m0, so the two words trade a
    // whole half in one step.
    t0 = ((pc1m1 >>> 16) ^ pc1m0) & 0x0000FFFF;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 16;

    // From here the roles flip: pc1m0 supplies the shifted bits and pc1m1 the fixed ones. So bits
    // 2 and 3 of each nibble of pc1m0 now trade with bits 0 and 1 of pc1m1.
    t0 = ((pc1m0 >>> 2) ^ pc1m1) & 0x33333333;
    pc1m1 ^= t0;
    pc1m0 ^= t0 << 2;

    // A byte-wide exchange: bytes 1 and 3 of pc1m0, counted from the bottom, trade with bytes 0
    // and 2 of pc1m1.
    t0 = ((pc1m0 >>> 8) ^ pc1m1) & 0x00FF00FF;
    pc1m1 ^= t0;
    pc1m0 ^= t0 << 8;

    // Repeats the single-bit exchange of the first step. It now acts on the rearranged words, so
    // the same mask and shift move different key bits than before.
    t0 = ((pc1m1 >>> 1) ^ pc1m0) & 0x55555555;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 1;

    // The high nibble of each byte of pc1m1 trades with the low nibble of the matching byte of
    // pc1m0. This is the last rearrangement before the two 28-bit halves are cut out.
    t0 = ((pc1m1 >>> 4) ^ pc1m0) & 0x0F0F0F0F;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 4;

    // permutation pc1, split into the two 28 bit halves
    t0 = ((pc1m1 & 0xFF000000) >>> 20) ^
         ((pc1m1 & 0x00FF0000) >>>  4) ^
         ((pc1m1 & 0x0000FF00) << 12) ^
         (pc1m0 & 0x0000000F);
    // t1 takes the top 28 bits of pc1m0, and the unsigned shift keeps bits 28 to 31 zero, so the
    // rotations see a clean 28-bit value. t0 above is 28 bits as well: the three upper bytes of
    // pc1m1 fill bits 4 to 27 in reversed byte order, and the low nibble of pc1m0 fills bits 0 to
    // 3. The low byte of pc1m1 is not used.
    t1 = pc1m0 >>> 4;

    //**** 1nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    // Each of these two lines is a 28-bit left rotation. The left shift moves bits up, the
    // unsigned shift right by 27 brings bit 27 round to bit 0, and the mask drops whatever crossed
    // bit 28. For example, 0x08000000 becomes 0x10000001 before the mask and 0x00000001 after it.
    // Round 1 rotates both halves by 1.
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    // Each of the four bytes of t0 indexes sk2, and each mask keeps only the output bits that
    // belong to that byte position; the XOR merges them into r0, just as sk1 builds r1 from t1.
    // Because t0 and t1 are 28 bits wide, the top-byte index is never above 15.
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store subkey
    eKey0[0] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Packs the two 32-bit results into the round's pair of words: the first word gets the high
    // halves of r1 and r0, the second gets the low halves. With r1 = 0xAAAABBBB and r0 =
    // 0xCCCCDDDD, the words are 0xAAAACCCC and 0xBBBBDDDD. The round functions XOR these words
    // straight into the expanded data words T0 and T1, so this layout has to match theirs.
    eKey0[1] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 2nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    // Round 2 rotates by 1 again, so both halves now sit 2 places from where PC1 left them.
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    // The lookups are the same in every round. Only the rotated t0 and t1 change, and that is what
    // gives each round its own subkey.
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 2nd key
    eKey0[2] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[3] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 3nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // From round 3 on the rotation is 2 places, bringing the cumulative shift to 4.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 3rd key.
    eKey0[4] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[5] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 4rd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Cumulative rotation after round 4 is 6 of the 28 places that make a full turn.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 4th key.
    eKey0[6] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[7] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 5nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Round 5 brings the cumulative rotation to 8.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 5th key.
    eKey0[8] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[9] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 6nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Round 6 brings the cumulative rotation to 10.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 6th key.
    eKey0[10] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[11] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 7nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Round 7 brings the cumulative rotation to 12.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 7th key.
    eKey0[12] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[13] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 8nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Round 8 brings the cumulative rotation to 14, exactly half a turn of the 28-bit halves.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 8th key.
    eKey0[14] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[15] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 9nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    // Round 9 is the third of only four single-place rotations, which fall in rounds 1, 2, 9 and
    // 16; the cumulative shift is now 15.
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 9th key.
    eKey0[16] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[17] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 10nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Back to 2 places; the cumulative rotation after round 10 is 17.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 10th key.
    eKey0[18] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[19] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 11nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Cumulative rotation after round 11 is 19.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 11th key.
    eKey0[20] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[21] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 12nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Cumulative rotation after round 12 is 21.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 12th. key.
    eKey0[22] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[23] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 13nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Cumulative rotation after round 13 is 23.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 13th key.
    eKey0[24] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[25] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 14nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Cumulative rotation after round 14 is 25.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 14th key.
    eKey0[26] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[27] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 15nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    // Cumulative rotation after round 15 is 27.
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 15th key.
    eKey0[28] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey0[29] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 16nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    // The last single-place rotation makes the total 1+1+2×6+1+2×6+1 = 28, a full turn, so t0 and
    // t1 end exactly where PC1 put them.
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 16th key.
    eKey0[30] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // eKey0 now holds rounds 1 to 16 in slots 0 to 31 in round order. encryptBlock reads that
    // table upward, so it runs a DES encryption under bytes 0 to 7.
    eKey0[31] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //***************************************************************************
    // 2. key (bytes 8..15), its subkeys are stored in reverse order
    pc1m1 = ((key[ 8] & 0xff) << 24) ^
            ((key[ 9] & 0xff) << 16) ^
            ((key[10] & 0xff) <<  8) ^
             (key[11] & 0xff);
    // The same big-endian packing as for the first key, taken from bytes 8 to 15. From here up to
    // the split into t0 and t1, every step repeats the first key's steps exactly.
    pc1m0 = ((key[12] & 0xff) << 24) ^
            ((key[13] & 0xff) << 16) ^
            ((key[14] & 0xff) <<  8) ^
             (key[15] & 0xff);

    // initialize the key schedule
    t0 = ((pc1m1 >>> 1) ^ pc1m0) & 0x55555555;
    // Any change to this exchange sequence has to be made for all three keys alike, or the keys
    // would pass through different permutations.
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 1;

    t0 = ((pc1m1 >>> 2) ^ pc1m0) & 0x33333333;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 2;

    t0 = ((pc1m1 >>> 16) ^ pc1m0) & 0x0000FFFF;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 16;

    t0 = ((pc1m0 >>> 2) ^ pc1m1) & 0x33333333;
    pc1m1 ^= t0;
    pc1m0 ^= t0 << 2;

    t0 = ((pc1m0 >>> 8) ^ pc1m1) & 0x00FF00FF;
    pc1m1 ^= t0;
    pc1m0 ^= t0 << 8;

    t0 = ((pc1m1 >>> 1) ^ pc1m0) & 0x55555555;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 1;

    t0 = ((pc1m1 >>> 4) ^ pc1m0) & 0x0F0F0F0F;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 4;

    // permutation pc1, split into the two 28 bit halves
    t0 = ((pc1m1 & 0xFF000000) >>> 20) ^
         ((pc1m1 & 0x00FF0000) >>>  4) ^
         ((pc1m1 & 0x0000FF00) << 12) ^
         (pc1m0 & 0x0000000F);
    t1 = pc1m0 >>> 4;

    //**** 1nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    // The rotation amounts follow the same 1, 1, 2, ... pattern as for the first key; only the
    // slots the results go to differ.
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store subkey
    eKey1[30] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Round 1 goes to the last pair of slots. Because the table is written backwards,
    // encryptBlock, reading upward, applies rounds 16 down to 1, which is a DES decryption under
    // bytes 8 to 15. decryptBlock, reading downward, applies them in round order.
    eKey1[31] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 2nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 2nd key
    eKey1[28] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Round 2 goes to slots 28 and 29; in this table, round r lands at 32 − 2r and 33 − 2r.
    eKey1[29] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 3nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 3rd key.
    eKey1[26] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Round 3 goes to slots 26 and 27, after the same cumulative rotation of 4 as the first key.
    eKey1[27] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 4rd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 4th key.
    eKey1[24] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[25] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 5nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 5th key.
    eKey1[22] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[23] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 6nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 6th key.
    eKey1[20] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[21] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 7nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 7th key.
    eKey1[18] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[19] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 8nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 8th key.
    eKey1[16] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[17] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 9nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 9th key.
    eKey1[14] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Round 9 lands in slots 14 and 15, the pair that round 8 takes in the forward tables, because
    // the reversed table mirrors the forward ones round for round.
    eKey1[15] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 10nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 10th key.
    eKey1[12] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[13] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 11nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 11th key.
    eKey1[10] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[11] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 12nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 12th. key.
    eKey1[8] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[9] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 13nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 13th key.
    eKey1[6] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[7] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 14nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 14th key.
    eKey1[4] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[5] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 15nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 15th key.
    eKey1[2] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey1[3] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 16nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 16th key.
    eKey1[0] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Round 16 takes slots 0 and 1, which completes the reversed table. The rotations total 28
    // again.
    eKey1[1] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //***************************************************************************
    // 3. key (bytes 16..23)
    pc1m1 = ((key[16] & 0xff) << 24) ^
            ((key[17] & 0xff) << 16) ^
            ((key[18] & 0xff) <<  8) ^
             (key[19] & 0xff);
    // The third key comes from bytes 16 to 23 and goes through the same exchanges and split as the
    // other two. Its subkeys are stored forward, like the first key's.
    pc1m0 = ((key[20] & 0xff) << 24) ^
            ((key[21] & 0xff) << 16) ^
            ((key[22] & 0xff) <<  8) ^
             (key[23] & 0xff);

    // initialize the key schedule
    t0 = ((pc1m1 >>> 1) ^ pc1m0) & 0x55555555;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 1;

    t0 = ((pc1m1 >>> 2) ^ pc1m0) & 0x33333333;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 2;

    t0 = ((pc1m1 >>> 16) ^ pc1m0) & 0x0000FFFF;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 16;

    t0 = ((pc1m0 >>> 2) ^ pc1m1) & 0x33333333;
    pc1m1 ^= t0;
    pc1m0 ^= t0 << 2;

    t0 = ((pc1m0 >>> 8) ^ pc1m1) & 0x00FF00FF;
    pc1m1 ^= t0;
    pc1m0 ^= t0 << 8;

    t0 = ((pc1m1 >>> 1) ^ pc1m0) & 0x55555555;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 1;

    t0 = ((pc1m1 >>> 4) ^ pc1m0) & 0x0F0F0F0F;
    pc1m0 ^= t0;
    pc1m1 ^= t0 << 4;

    // permutation pc1, split into the two 28 bit halves
    t0 = ((pc1m1 & 0xFF000000) >>> 20) ^
         ((pc1m1 & 0x00FF0000) >>>  4) ^
         ((pc1m1 & 0x0000FF00) << 12) ^
         (pc1m0 & 0x0000000F);
    t1 = pc1m0 >>> 4;

    //**** 1nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store subkey
    eKey2[0] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // Round 1 goes in slots 0 and 1, so encryptBlock(3) runs a DES encryption with this key and
    // decryptBlock(1) a DES decryption.
    eKey2[1] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 2nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 2nd key
    eKey2[2] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[3] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 3nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 3rd key.
    eKey2[4] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[5] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 4rd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 4th key.
    eKey2[6] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[7] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 5nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 5th key.
    eKey2[8] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[9] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 6nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 6th key.
    eKey2[10] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[11] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 7nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 7th key.
    eKey2[12] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[13] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 8nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 8th key.
    eKey2[14] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[15] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 9nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 9th key.
    eKey2[16] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[17] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 10nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 10th key.
    eKey2[18] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[19] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 11nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 11th key.
    eKey2[20] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[21] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 12nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 12th. key.
    eKey2[22] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[23] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 13nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 13th key.
    eKey2[24] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[25] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 14nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 14th key.
    eKey2[26] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[27] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 15nd key
    // key rotate
    t1 = (t1 << 2) ^ (t1 >>> 26); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 2) ^ (t0 >>> 26); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 15th key.
    eKey2[28] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    eKey2[29] = (r1 << 16) ^ (r0 & 0x0000FFFF);

    //**** 16nd key
    // key rotate
    t1 = (t1 << 1) ^ (t1 >>> 27); t1 &= 0x0FFFFFFF;
    t0 = (t0 << 1) ^ (t0 >>> 27); t0 &= 0x0FFFFFFF;

    // get subkeys
    r1 = (sk1[(t1 >> 24) & 0xFF] & 0x02042001) ^
         (sk1[(t1 >> 16) & 0xFF] & 0x09090510) ^
         (sk1[(t1 >>  8) & 0xFF] & 0x30100826) ^
         (sk1[(t1 >>  0) & 0xFF] & 0x04221208);
    r0 = (sk2[(t0 >> 24) & 0xFF] & 0x08002003) ^
         (sk2[(t0 >> 16) & 0xFF] & 0x040A1204) ^
         (sk2[(t0 >>  8) & 0xFF] & 0x22200530) ^
         (sk2[(t0 >>  0) & 0xFF] & 0x11150808);

    // store the 16th key.
    eKey2[30] = (r1 & 0xFFFF0000) ^ (r0 >>> 16);
    // This is the last pair written. At this point all three tables are fully overwritten, so a
    // later init with a different key leaves nothing of the earlier schedules.
    eKey2[31] = (r1 << 16) ^ (r0 & 0x0000FFFF);
  }

  /**
   * Runs one DES pass over td_txt0 and td_txt1 with the schedule that key_num selects. Because
   * eKey1 is stored in reverse, calling 1, 2 and 3 in turn gives: encrypt with bytes 0 to 7,
   * decrypt with bytes 8 to 15, then encrypt with bytes 16 to 23. Each pass takes the halves the
   * previous one left.
   */
  public final void encryptBlock( final int key_num)
  {
    // choose the key, other numbers do nothing
    switch( key_num)
    {
      case 1: encryptBlock( eKey0); break;
      // eKey1 is read upward here but was written backward, so this pass is a DES decryption with
      // the second key.
      case 2: encryptBlock( eKey1); break;
      case 3: encryptBlock( eKey2); break;
      // Any other number returns at once, leaving td_txt0 and td_txt1 unchanged and reporting
      // nothing.
      default: break;
    }
  }

  //******************************************************************************
  // Encode 64 bits
  public final void encryptBlock( final int[] eKey)
  {
      // local variables for faster access
      int L, R, T, T0, T1;

      // for all 16 rounds (unrolled Loops) ...
      // initial permutation
      L=td_txt0;
      // eKey has to hold at least 32 ints. A shorter array throws ArrayIndexOutOfBoundsException
      // partway through the rounds, and null throws NullPointerException at the first subkey read.
      // Both happen before the halves are written back, so td_txt0 and td_txt1 keep their earlier
      // values.
      R=td_txt1;

      L=td_txt0;
      R=td_txt1;
      // The initial permutation, done as five masked bit exchanges between L and R, using the same
      // technique as Keyschedule: nibbles by 4, halves by 16, bit pairs by 2, bytes by 8 and
      // single bits by 1. Each exchange is its own inverse, which is what lets the final
      // permutation undo them.
      T = ((L >>> 4) ^ R) & 0x0F0F0F0F;
      R ^= T;
      L ^= (T << 4);
      // Trades the low 16 bits of R with the high 16 bits of L.
      T = ((L >>> 16) ^ R) & 0x0000FFFF;
      R ^= T;
      L ^= (T << 16);
      // The roles swap for this exchange and the next: R's shifted bits now pair with L's fixed
      // bits.
      T = ((R >>> 2) ^ L) & 0x33333333;
      L ^= T;
      R ^= (T << 2);
      T = ((R >>> 8) ^ L) & 0x00FF00FF;
      L ^= T;
      R ^= (T << 8);
      T = ((L >>> 1) ^ R) & 0x55555555;
      R ^= T;
      L ^= (T << 1);

      // using the Sbox:
      T0 = (R >>> 3) ^ (R << 29);
      // The expansion step. T0 is R rotated right by 3 and T1 is R rotated left by 1; masking to
      // six bits per byte gives eight 6-bit groups, four per word. Neighbouring groups overlap, so
      // some bits of R appear twice. For R = 1, T0 = 0x20000000 and T1 = 0x00000002, so bit 0
      // feeds both the top group of T0 and the bottom group of T1.
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      // This round's subkey pair lines up with the two words: eKey[0], built from the high halves
      // of the r1 and r0 results, goes with T0, and eKey[1], built from the low halves, goes with
      // T1.
      T0 ^= eKey[0];
      T1 ^= eKey[1];
      // Each of the eight bytes indexes the single table s, and each mask keeps only the output
      // bits that belong to that group, so one table serves all eight substitutions. The XOR of
      // the eight masked results is the round function of R, and it is folded into L.
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 2 swaps roles: the new L feeds the function and R absorbs the result. Alternating
      // the halves like this replaces the swap between rounds, so no swap happens inside the round
      // sequence.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[2];
      T1 ^= eKey[3];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 3 uses subkey pair 4 and 5. The odd rounds always update L from R.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[4];
      T1 ^= eKey[5];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 4 updates R from the L that round 3 just changed. The even rounds always work this
      // way round.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[6];
      T1 ^= eKey[7];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 5 reads eKey[8] and eKey[9]; in this method round n uses indices 2n − 2 and 2n − 1.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[8];
      T1 ^= eKey[9];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 6 uses pair 10 and 11 and updates R.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[10];
      T1 ^= eKey[11];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 7 uses pair 12 and 13 and updates L.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[12];
      T1 ^= eKey[13];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 8 uses pair 14 and 15; after it, half of the subkey table has been consumed.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[14];
      T1 ^= eKey[15];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 9 uses pair 16 and 17 and updates L from R.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[16];
      T1 ^= eKey[17];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 10 uses pair 18 and 19 and updates R from L.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[18];
      T1 ^= eKey[19];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 11 uses pair 20 and 21.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[20];
      T1 ^= eKey[21];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 12 uses pair 22 and 23.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[22];
      T1 ^= eKey[23];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 13 uses pair 24 and 25.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[24];
      T1 ^= eKey[25];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 14 uses pair 26 and 27.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[26];
      T1 ^= eKey[27];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 15 uses pair 28 and 29 and updates L for the last time.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1) ^ (R >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[28];
      T1 ^= eKey[29];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 16 uses the last pair, 30 and 31. decryptBlock begins with exactly this pair, which
      // is why the two methods mirror each other round for round.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1) ^ (L >>> 31);
      T0 &= 0x3F3F3F3F;
      T1 &= 0x3F3F3F3F;
      T0 ^= eKey[30];
      T1 ^= eKey[31];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // final permutation
      T=(R>>>1 ^ L) & 0x55555555;
      // The final permutation applies the initial permutation's five exchanges in reverse order,
      // with R taking the place L had there. Because each exchange undoes itself, this inverts the
      // initial permutation on the halves taken as (R, L).
      L ^= T;
      R ^= (T<<1);
      // Trades the low byte of each 16-bit half of R with the high byte of the matching half of L.
      T=(L>>>8 ^ R) & 0x00ff00ff;
      R ^= T;
      L ^= (T<<8);
      T=(L>>>2 ^ R) & 0x33333333;
      R ^= T;
      L ^= (T<<2);
      // Trades the top 16 bits of R with the bottom 16 bits of L, undoing the second initial
      // exchange.
      T=(R>>>16 ^ L) & 0x0000ffff;
      L ^= T;
      R ^= (T<<16);
      T=(R>>>4 ^ L) & 0x0f0f0f0f;
      L ^= T;
      R ^= (T<<4);

    // copy the crypted block into the buffer
    td_txt0=R;
    // Storing R in td_txt0 and L in td_txt1 performs the output swap of the last DES round, which
    // the rounds above never did. Without it, decrypting a block would not return the input.
    td_txt1=L;

  }

  ///////////////////////////////////////////////////////////////////////////////

  public final void decryptBlock( final int key_num)
  {
    // choose the key, other numbers do nothing
    switch( key_num)
    {
      // The keys come in the opposite order. Reading eKey2 downward undoes the third encryption
      // pass. Reading eKey1 downward is round order, since that table was stored reversed, so it
      // re-encrypts with bytes 8 to 15. Reading eKey0 downward undoes the first pass. Calling 1, 2
      // and 3 in turn therefore inverts encryptBlock 1, 2 and 3.
      case 1: decryptBlock( eKey2); break;
      case 2: decryptBlock( eKey1); break;
      case 3: decryptBlock( eKey0); break;
      // Other numbers leave the halves as they are and report nothing, as in encryptBlock.
      default: break;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  public final void decryptBlock( final int[] eKey)
  {
      // local variables for faster access
      int L, R, T, T0, T1;

      // for all 16 rounds (unrolled Loops) ...

      // initial permutation
      L=td_txt0;
      // The same initial permutation as in encryptBlock, with the same 32-entry requirement on
      // eKey. Only the subkey order differs, since a DES decryption is the encryption network run
      // with its rounds reversed.
      R=td_txt1;
      T = ((L >>> 4) ^ R) & 0x0F0F0F0F;
      R ^= T;
      L ^= (T << 4);
      T = ((L >>> 16) ^ R) & 0x0000FFFF;
      R ^= T;
      L ^= (T << 16);
      T = ((R >>> 2) ^ L) & 0x33333333;
      L ^= T;
      R ^= (T << 2);
      T = ((R >>> 8) ^ L) & 0x00FF00FF;
      L ^= T;
      R ^= (T << 8);
      T = ((L >>> 1) ^ R) & 0x55555555;
      R ^= T;
      L ^= (T << 1);

      // using the Sbox:
      T0 = (R >>> 3) ^ (R << 29); T0&=0x3F3F3F3F;
      // The same expansion as in encryptBlock, here with each mask applied on the same line as its
      // rotation.
      T1 = (R << 1) ^ (R >>> 31); T1&=0x3F3F3F3F;

      // Starts at the last pair, 30 and 31, which encryptBlock used in round 16. In this method,
      // round r reads eKey[32 − 2r] and eKey[33 − 2r].
      T0 ^= eKey[30];
      T1 ^= eKey[31];
      // Round 1 updates L from R, the same alternation as in encryption, so again no explicit swap
      // is needed between rounds.
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 2 uses pair 28 and 29 and updates R.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[28];
      T1 ^= eKey[29];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 3 uses pair 26 and 27, matching round 14 of encryption.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[26];
      T1 ^= eKey[27];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 4 uses pair 24 and 25.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[24];
      T1 ^= eKey[25];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 5 uses pair 22 and 23.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[22];
      T1 ^= eKey[23];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 6 uses pair 20 and 21.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[20];
      T1 ^= eKey[21];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 7 uses pair 18 and 19.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[18];
      T1 ^= eKey[19];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 8 uses pair 16 and 17; the upper half of the table has now been used.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[16];
      T1 ^= eKey[17];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 9 uses pair 14 and 15, matching round 8 of encryption.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[14];
      T1 ^= eKey[15];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 10 uses pair 12 and 13.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[12];
      T1 ^= eKey[13];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 11 uses pair 10 and 11.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[10];
      T1 ^= eKey[11];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 12 uses pair 8 and 9.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[8];
      T1 ^= eKey[9];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 13 uses pair 6 and 7.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[6];
      T1 ^= eKey[7];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 14 uses pair 4 and 5.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[4];
      T1 ^= eKey[5];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // Round 15 uses pair 2 and 3, the last update of L.
      T0 = (R >>> 3) ^ (R << 29);
      T1 = (R << 1)  ^ (R >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[2];
      T1 ^= eKey[3];
      L ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;


      // Round 16 uses pair 0 and 1, which encryptBlock applied first, so the rounds here are
      // undone in strictly reverse order.
      T0 = (L >>> 3) ^ (L << 29);
      T1 = (L << 1)  ^ (L >>> 31);
      T0&=0x3F3F3F3F;
      T1&=0x3F3F3F3F;
      T0 ^= eKey[0];
      T1 ^= eKey[1];
      R ^=  s[   T0 & 0xff] & 0x02100401
          ^ s[ (T0 >>  8) & 0xff] & 0x21040080
          ^ s[ (T0 >> 16) & 0xff] & 0x04010104
          ^ s[ (T0 >> 24) & 0xff] & 0x00808202
          ^ s[   T1 & 0xff] & 0x08020820
          ^ s[ (T1 >>  8) & 0xff] & 0x10202008
          ^ s[ (T1 >> 16) & 0xff] & 0x80401040
          ^ s[ (T1 >> 24) & 0xff] & 0x40084010;

      // final permutation
      T=(R>>>1 ^ L) & 0x55555555;
      // The same final permutation as in encryptBlock.
      L ^= T;
      R ^= (T<<1);
      T=(L>>>8 ^ R) & 0x00ff00ff;
      R ^= T;
      L ^= (T<<8);
      T=(L>>>2 ^ R) & 0x33333333;
      R ^= T;
      L ^= (T<<2);
      T=(R>>>16 ^ L) & 0x0000ffff;
      L ^= T;
      R ^= (T<<16);
      T=(R>>>4 ^ L) & 0x0f0f0f0f;
      L ^= T;
      R ^= (T<<4);

    // copy the crypted block into the buffer
    td_txt0=R;
    // The same swapped store as in encryptBlock. With the reversed subkeys, this returns the block
    // that produced the current halves under the same schedule.
    td_txt1=L;

  }

  // DES key transformation tables
  private static int[] sk1 =
  {
      0, 790532, 135274504, 136065036, 131329, 921861, 135405833, 136196365, 301989888,
      302780420, 437264392, 438054924, 302121217, 302911749, 437395721, 438186253, 67174432, 67964964, 202448936,
      203239468, 67305761, 68096293, 202580265, 203370797, 369164320, 369954852, 504438824, 505229356, 369295649,
      370086181, 504570153, 505360685, 2099216, 2889748, 137373720, 138164252, 2230545, 3021077, 137505049,
      138295581, 304089104, 304879636, 439363608, 440154140, 304220433, 305010965, 439494937, 440285469, 69273648,
      70064180, 204548152, 205338684, 69404977, 70195509, 204679481, 205470013, 371263536, 372054068, 506538040,
      507328572, 371394865, 372185397, 506669369, 507459901, 536871936, 537662468, 672146440, 672936972,
      537003265, 537793797, 672277769, 673068301, 838861824, 839652356, 974136328, 974926860, 838993153,
      839783685, 974267657, 975058189, 604046368, 604836900, 739320872, 740111404, 604177697, 604968229,
      739452201, 740242733, 906036256, 906826788, 1041310760, 1042101292, 906167585, 906958117, 1041442089,
      1042232621, 538971152, 539761684, 674245656, 675036188, 539102481, 539893013, 674376985, 675167517,
      840961040, 841751572, 976235544, 977026076, 841092369, 841882901, 976366873, 977157405, 606145584,
      606936116, 741420088, 742210620, 606276913, 607067445, 741551417, 742341949, 908135472, 908926004,
      1043409976, 1044200508, 908266801, 909057333, 1043541305, 1044331837, 16777730, 17568262, 152052234,
      152842766, 16909059, 17699591, 152183563, 152974095, 318767618, 319558150, 454042122, 454832654, 318898947,
      319689479, 454173451, 454963983, 83952162, 84742694, 219226666, 220017198, 84083491, 84874023, 219357995,
      220148527, 385942050, 386732582, 521216554, 522007086, 386073379, 386863911, 521347883, 522138415, 18876946,
      19667478, 154151450, 154941982, 19008275, 19798807, 154282779, 155073311, 320866834, 321657366, 456141338,
      456931870, 320998163, 321788695, 456272667, 457063199, 86051378, 86841910, 221325882, 222116414, 86182707,
      86973239, 221457211, 222247743, 388041266, 388831798, 523315770, 524106302, 388172595, 388963127, 523447099,
      524237631, 553649666, 554440198, 688924170, 689714702, 553780995, 554571527, 689055499, 689846031,
      855639554, 856430086, 990914058, 991704590, 855770883, 856561415, 991045387, 991835919, 620824098,
      621614630, 756098602, 756889134, 620955427, 621745959, 756229931, 757020463, 922813986, 923604518,
      1058088490, 1058879022, 922945315, 923735847, 1058219819, 1059010351, 555748882, 556539414, 691023386,
      691813918, 555880211, 556670743, 691154715, 691945247, 857738770, 858529302, 993013274, 993803806,
      857870099, 858660631, 993144603, 993935135, 622923314, 623713846, 758197818, 758988350, 623054643,
      623845175, 758329147, 759119679, 924913202, 925703734, 1060187706, 1060978238, 925044531, 925835063,
      1060319035, 1061109567
  };

  /**
   * sk1 and sk2 map each byte of the rotated key halves to candidate subkey bits: t1 goes through
   * sk1 and t0 through sk2, and the masks in Keyschedule pick which bits each byte position
   * contributes. s serves the round functions. All three are static, so every instance shares
   * them, and the code here only reads them.
   */
  private static int[] sk2 =
  {
      0, 266497, 185073664, 185340161, 8224, 274721, 185081888, 185348385, 67175426, 67441923,
      252249090, 252515587, 67183650, 67450147, 252257314, 252523811, 270532612, 270799109, 455606276, 455872773,
      270540836, 270807333, 455614500, 455880997, 337708038, 337974535, 522781702, 523048199, 337716262,
      337982759, 522789926, 523056423, 2048, 268545, 185075712, 185342209, 10272, 276769, 185083936, 185350433,
      67177474, 67443971, 252251138, 252517635, 67185698, 67452195, 252259362, 252525859, 270534660, 270801157,
      455608324, 455874821, 270542884, 270809381, 455616548, 455883045, 337710086, 337976583, 522783750,
      523050247, 337718310, 337984807, 522791974, 523058471, 131096, 397593, 185204760, 185471257, 139320, 405817,
      185212984, 185479481, 67306522, 67573019, 252380186, 252646683, 67314746, 67581243, 252388410, 252654907,
      270663708, 270930205, 455737372, 456003869, 270671932, 270938429, 455745596, 456012093, 337839134,
      338105631, 522912798, 523179295, 337847358, 338113855, 522921022, 523187519, 133144, 399641, 185206808,
      185473305, 141368, 407865, 185215032, 185481529, 67308570, 67575067, 252382234, 252648731, 67316794,
      67583291, 252390458, 252656955, 270665756, 270932253, 455739420, 456005917, 270673980, 270940477, 455747644,
      456014141, 337841182, 338107679, 522914846, 523181343, 337849406, 338115903, 522923070, 523189567,
      537920000, 538186497, 722993664, 723260161, 537928224, 538194721, 723001888, 723268385, 605095426,
      605361923, 790169090, 790435587, 605103650, 605370147, 790177314, 790443811, 808452612, 808719109,
      993526276, 993792773, 808460836, 808727333, 993534500, 993800997, 875628038, 875894535, 1060701702,
      1060968199, 875636262, 875902759, 1060709926, 1060976423, 537922048, 538188545, 722995712, 723262209,
      537930272, 538196769, 723003936, 723270433, 605097474, 605363971, 790171138, 790437635, 605105698,
      605372195, 790179362, 790445859, 808454660, 808721157, 993528324, 993794821, 808462884, 808729381,
      993536548, 993803045, 875630086, 875896583, 1060703750, 1060970247, 875638310, 875904807, 1060711974,
      1060978471, 538051096, 538317593, 723124760, 723391257, 538059320, 538325817, 723132984, 723399481,
      605226522, 605493019, 790300186, 790566683, 605234746, 605501243, 790308410, 790574907, 808583708,
      808850205, 993657372, 993923869, 808591932, 808858429, 993665596, 993932093, 875759134, 876025631,
      1060832798, 1061099295, 875767358, 876033855, 1060841022, 1061107519, 538053144, 538319641, 723126808,
      723393305, 538061368, 538327865, 723135032, 723401529, 605228570, 605495067, 790302234, 790568731,
      605236794, 605503291, 790310458, 790576955, 808585756, 808852253, 993659420, 993925917, 808593980,
      808860477, 993667644, 993934141, 875761182, 876027679, 1060834846, 1061101343, 875769406, 876035903,
      1060843070, 1061109567
  };

  // S-box
  private static int[] s =
      {
      -656876612, -684369471, -2096696255, 1034676990, 485266754, -1975480581, -260496065,
      -818621168, 1914119861, 1291776540, 1307237030, -230221111, -308065329, 865052710, 383060177, -532142785,
      -1895152126, 683415101, 2094361369, -2109685984, 1646504897, 936894632, -1348479812, 1505434575,
      -1216575106, -528415342, 10564683, 1065018727, 152335548, 1298758471, -211109022, -1802091312, 373795168,
      -1512388966, 1484462238, -2081899195, -224270727, 1337917729, 1738041737, 809917097, 1236834755, 1916919908,
      -1085962380, -845258342, -1101113668, -1742719525, -2119010749, 2134216294, -1511720993, -634394397,
      -1483045855, 2142573502, -1981938658, -939427050, 2019924851, -1476876707, -1945142622, 95559629,
      1926392716, -2075829200, 1377937767, 1917748788, 1294816412, 953940427
  };

}
