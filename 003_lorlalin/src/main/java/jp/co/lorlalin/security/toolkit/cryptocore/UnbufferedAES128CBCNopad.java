/*
 * Implements AES-128 in CBC mode without padding, working only on whole 16-byte blocks. The four
 * ivec fields carry the chaining value between calls: the five-argument init loads them from the
 * caller's IV, encrypt and decrypt advance them block by block, and getAlgorithmSpecificParameter
 * writes them back out. Each block is packed into the parent's a_txt fields, transformed in place
 * by encryptBlock or decryptBlock, and then unpacked to the output buffer. Data, IV and parameter
 * bytes all use the same little-endian word layout. Callers must initialise through an init that
 * takes an IV, because the two-argument init always throws.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** AES128-CBC-NOPAD 非Bufferedモードクラス
 */
public final class UnbufferedAES128CBCNopad extends AES128BlockCipher {
	/**
	 * The chaining value is held as four little-endian words, with ivec0 holding bytes 0 to 3 and
	 * byte 0 in its low bits. It starts at zero and is loaded by init. After each encrypt or
	 * decrypt it holds the last ciphertext block processed, so consecutive calls continue one
	 * chain.
	 */
	protected int ivec0 = 0;
	protected int ivec1 = 0;
	protected int ivec2 = 0;
	protected int ivec3 = 0;


	/** 暗号処理をする。
	 *
	 * 		引数のバッファ長とオフセット値がはみ出していないかのチェックは行わない点
	 * 		に注意する事。
	 *
	 * @param	inBuff		暗号処理対象のデータをもつバッファ。
	 * @param	inOffset	暗号処理を開始する位置のオフセット値。
	 * @param	inBlockNum	暗号処理対象のブロック数。
	 * @param	outBuff		暗号処理の結果が書き込まれるバッファ。
	 * @param	outOffset	暗号処理の結果が書き込まれる位置のオフセット値。
	 * @exception	CoreCryptoException	以下のいずれかの場合にスローされる。
	 * <li>outBuff を指すインスタンス変数が null だった(errorCode:0x205)。</li>
	 * <li>オフセットが outBuff の範囲を超えた(errorCode:0x206)。</li>
	 */
	public final void encrypt(byte[] inBuff, int inOffset, int inBlockNum, byte[] outBuff, int outOffset) throws CoreCryptoException {

		// The post-decrement runs the body exactly inBlockNum times. A count of zero or below
		// writes nothing and leaves the chaining value unchanged. Each pass consumes 16 input
		// bytes and produces 16 output bytes, so 3 blocks from offset 0 read bytes 0 to 47.
		while( inBlockNum-- > 0 ){
			// Plaintext is packed little-endian and XORed with the chaining value before the block
			// cipher runs, so bytes 01 02 03 04 become 0x04030201. Reads of inBuff sit outside the
			// try, so a null or short inBuff surfaces as the runtime exception itself rather than
			// as a CoreCryptoException.
			a_txt0 = ( ivec0 ) ^
					 ( ( inBuff[ inOffset + 0 ] & (int)0xff ) << 0 ) ^
                     ( ( inBuff[ inOffset + 1 ] & (int)0xff ) << 8 ) ^
                     ( ( inBuff[ inOffset + 2 ] & (int)0xff ) << 16 ) ^
                     ( ( inBuff[ inOffset + 3 ] & (int)0xff ) << 24 ) ;
			a_txt1 = ( ivec1 ) ^
					 ( ( inBuff[ inOffset + 4 ] & (int)0xff ) << 0 ) ^
 					 ( ( inBuff[ inOffset + 5 ] & (int)0xff ) << 8 ) ^
					 ( ( inBuff[ inOffset + 6 ] & (int)0xff ) << 16 ) ^
					 ( ( inBuff[ inOffset + 7 ] & (int)0xff ) << 24 );
			a_txt2 = ( ivec2 ) ^
					 ( ( inBuff[ inOffset + 8 ] & (int)0xff ) << 0 ) ^
					 ( ( inBuff[ inOffset + 9 ] & (int)0xff ) << 8 ) ^
					 ( ( inBuff[ inOffset + 10 ] & (int)0xff ) << 16 ) ^
					 ( ( inBuff[ inOffset + 11 ] & (int)0xff ) << 24 );
			a_txt3 = ivec3 ^
					 ( ( inBuff[ inOffset + 12 ] & (int)0xff ) << 0 ) ^
					 ( ( inBuff[ inOffset + 13 ] & (int)0xff ) << 8 ) ^
					 ( ( inBuff[ inOffset + 14 ] & (int)0xff ) << 16 ) ^
					 ( ( inBuff[ inOffset + 15 ] & (int)0xff ) << 24 );

			// encryptBlock leaves its result in the same a_txt fields, and the writes below read
			// the ciphertext from there.
			encryptBlock();

			// Ciphertext is unpacked in the same little-endian order used on input. If a write
			// fails, earlier blocks are already written and chained, and this block never updates
			// the chaining value.
			try{
				outBuff[ outOffset + 0 ] = (byte)a_txt0;
				outBuff[ outOffset + 1 ] = (byte)(a_txt0 >>> 8);
				outBuff[ outOffset + 2 ] = (byte)(a_txt0 >>> 16);
				outBuff[ outOffset + 3 ] = (byte)(a_txt0 >>> 24);

	            outBuff[ outOffset + 4 ] = (byte)a_txt1;
	            outBuff[ outOffset + 5 ] = (byte)(a_txt1 >>> 8);
	            outBuff[ outOffset + 6 ] = (byte)(a_txt1 >>> 16);
	            outBuff[ outOffset + 7 ] = (byte)(a_txt1 >>> 24);

	            outBuff[ outOffset + 8 ] = (byte)a_txt2;
	            outBuff[ outOffset + 9 ] = (byte)(a_txt2 >>> 8);
	            outBuff[ outOffset + 10 ] = (byte)(a_txt2 >>> 16);
	            outBuff[ outOffset + 11 ] = (byte)(a_txt2 >>> 24);

	            outBuff[ outOffset + 12 ] = (byte)a_txt3;
	            outBuff[ outOffset + 13 ] = (byte)(a_txt3 >>> 8);
	            outBuff[ outOffset + 14 ] = (byte)(a_txt3 >>> 16);
	            outBuff[ outOffset + 15 ] = (byte)(a_txt3 >>> 24);

	       }catch( NullPointerException excp ){
	    	    // 517 is 0x205 and 518 below is 0x206, matching the documented error codes.
	    	    throw new CoreCryptoException( (short)517 );

	       }catch( ArrayIndexOutOfBoundsException excp ){
           		throw new CoreCryptoException( (short)518 );
	        }

			// The ciphertext just written becomes the value XORed into the next block. Because
			// this comes after the writes, the chaining value always matches the last block
			// actually output.
			ivec0 = a_txt0;
			ivec1 = a_txt1;
			ivec2 = a_txt2;
			ivec3 = a_txt3;

			inOffset += 16;
    	    outOffset += 16;
    	   }

	}


	/** 復号処理をする。
	 *
	 * 		引数のバッファ長とオフセット値がはみ出していないかのチェックは行わない点
	 * 		に注意する事。
	 *
	 * @param	inBuff		復号処理対象のデータをもつバッファ。
	 * @param	inOffset	復号処理を開始する位置のオフセット値。
	 * @param	inBlockNum	復号処理対象のブロック数。
	 * @param	outBuff		復号処理の結果が書き込まれるバッファ。
	 * @param	outOffset	復号処理の結果が書き込まれる位置のオフセット値。
	 * @exception	CoreCryptoException	以下のいずれかの場合にスローされる。
	 * <li>outBuff を指すインスタンス変数が null だった(errorCode:0x205)。</li>
	 * <li>オフセットが outBuff の範囲を超えた(errorCode:0x206)。</li>
	 */
	public final void decrypt(byte[] inBuff, int inOffset, int inBlockNum, byte[] outBuff, int outOffset) throws CoreCryptoException {
		/* 復号鍵をスケジューリングする	*/
		Keyschedule_dec();

		// Keyschedule_dec runs at the start of every decrypt call, before any block is processed.
		// The itext copies keep the untouched ciphertext, because decryptBlock overwrites a_txt
		// while CBC needs that ciphertext as the next chaining value.
		int itext0, itext1, itext2, itext3;

		while( inBlockNum-- > 0 ){
			// Ciphertext is packed little-endian into both a_txt, which feeds decryptBlock, and
			// itext.
			a_txt0 =  itext0 = ( ( inBuff[ inOffset + 0 ] & (int)0xff ) << 0 ) ^
                      ( ( inBuff[ inOffset + 1 ] & (int)0xff ) << 8 ) ^
                      ( ( inBuff[ inOffset + 2 ] & (int)0xff ) << 16 ) ^
                      ( ( inBuff[ inOffset + 3 ] & (int)0xff ) << 24 );
			a_txt1 =  itext1 = ( ( inBuff[ inOffset + 4 ] & (int)0xff ) << 0 ) ^
				          	  ( ( inBuff[ inOffset + 5 ] & (int)0xff ) << 8 ) ^
				          	  ( ( inBuff[ inOffset + 6 ] & (int)0xff ) << 16 ) ^
				          	  ( ( inBuff[ inOffset + 7 ] & (int)0xff ) << 24 );
            a_txt2 =  itext2 = ( ( inBuff[ inOffset + 8 ] & (int)0xff ) << 0 ) ^
            			      ( ( inBuff[ inOffset + 9 ] & (int)0xff ) << 8 ) ^
            			      ( ( inBuff[ inOffset + 10 ] & (int)0xff ) << 16 ) ^
            			      ( ( inBuff[ inOffset + 11 ] & (int)0xff ) << 24 );
            a_txt3 =  itext3 = ( ( inBuff[ inOffset + 12 ] & (int)0xff ) << 0 ) ^
            			      ( ( inBuff[ inOffset + 13 ] & (int)0xff ) << 8 ) ^
            			      ( ( inBuff[ inOffset + 14 ] & (int)0xff ) << 16 ) ^
            			      ( ( inBuff[ inOffset + 15 ] & (int)0xff ) << 24 );
            decryptBlock();
            // XOR with the previous ciphertext block, or with the IV on the first block, turns the
            // block-cipher output into plaintext. This step has to use ivec before ivec is
            // replaced further down.
            a_txt0 ^= ivec0;
            a_txt1 ^= ivec1;
            a_txt2 ^= ivec2;
            a_txt3 ^= ivec3;

            try{
       			outBuff[ outOffset + 0 ] = (byte)a_txt0;
	            outBuff[ outOffset + 1 ] = (byte)(a_txt0 >>> 8);
	            outBuff[ outOffset + 2 ] = (byte)(a_txt0 >>> 16);
	            outBuff[ outOffset + 3 ] = (byte)(a_txt0 >>> 24);

	            outBuff[ outOffset + 4 ] = (byte)a_txt1;
	            outBuff[ outOffset + 5 ] = (byte)(a_txt1 >>> 8);
	            outBuff[ outOffset + 6 ] = (byte)(a_txt1 >>> 16);
	            outBuff[ outOffset + 7 ] = (byte)(a_txt1 >>> 24);

	            outBuff[ outOffset + 8 ] = (byte)a_txt2;
	            outBuff[ outOffset + 9 ] = (byte)(a_txt2 >>> 8);
	            outBuff[ outOffset + 10 ] = (byte)(a_txt2 >>> 16);
	            outBuff[ outOffset + 11 ] = (byte)(a_txt2 >>> 24);

	            outBuff[ outOffset + 12 ] = (byte)a_txt3;
	            outBuff[ outOffset + 13 ] = (byte)(a_txt3 >>> 8);
	            outBuff[ outOffset + 14 ] = (byte)(a_txt3 >>> 16);
	            outBuff[ outOffset + 15 ] = (byte)(a_txt3 >>> 24);

           }catch( NullPointerException excp ){
                    throw new CoreCryptoException( (short)517 );

           }catch( ArrayIndexOutOfBoundsException excp ){
                    throw new CoreCryptoException( (short)518 );
           }

			// The saved ciphertext, not the plaintext, becomes the next chaining value, so
			// decrypting a message over several calls gives the same result as one call.
			ivec0 = itext0;
			ivec1 = itext1;
			ivec2 = itext2;
			ivec3 = itext3;

			inOffset += 16;
			outOffset += 16;
		}
	}


	/** アルゴリズムを返す。
	 *
	 * @return	アルゴリズム。
	 */
	public short getAlgorithm() { return 32; }


	/** アルゴリズムパラメータを書き出す。
	 *
	 * @param	buffer		パラメータの書き出し先となるバッファ。
	 * @param	offset		パラメータを書き出す位置のオフセット値。
	 * @return	実際に書き出した byte 値のバイト数を返す。
	 * @exception	CoreCryptoException	以下のいずれかの場合にスローされる。
	 * <li>buffer を指すインスタンス変数が null だった (errorCode:0x205) 。</li>
	 * <li>オフセットが buffer の範囲を超えた (errorCode:0x206) 。</li>
	 * <li>初期化されていない (errorCode:0x002)。</li>
	 */
	public final int getAlgorithmSpecificParameter(byte[] buffer, int offset) throws CoreCryptoException {
		/* アルゴリズムは初期化済みか	*/
		byte cryptMode = getMode();
		// Any mode other than 1 or 2 counts as uninitialised and is rejected before anything is
		// written.
		if( (cryptMode != MODE_ENCRYPT) && (cryptMode != MODE_DECRYPT) ){
			/* 未初期化の場合	*/
			throw new CoreCryptoException( (short)2 );
		}

		try{
			// The current chaining value is written in the same little-endian layout that init
			// reads, so this output can be passed back to init to resume a chain. Before any block
			// has been processed, it is still the IV given to init.
			buffer[ offset + 0 ] = (byte)ivec0;
			buffer[ offset + 1 ] = (byte)(ivec0 >>> 8);
			buffer[ offset + 2 ] = (byte)(ivec0 >>> 16);
			buffer[ offset + 3 ] = (byte)(ivec0 >>> 24);

 			buffer[ offset + 4 ] = (byte)ivec1;
			buffer[ offset + 5 ] = (byte)(ivec1 >>> 8);
			buffer[ offset + 6 ] = (byte)(ivec1 >>> 16);
			buffer[ offset + 7 ] = (byte)(ivec1 >>> 24);

			buffer[ offset + 8 ] = (byte)ivec2;
			buffer[ offset + 9 ] = (byte)(ivec2 >>> 8);
			buffer[ offset + 10 ] = (byte)(ivec2 >>> 16);
			buffer[ offset + 11 ] = (byte)(ivec2 >>> 24);

			buffer[ offset + 12 ] = (byte)ivec3;
			buffer[ offset + 13 ] = (byte)(ivec3 >>> 8);
			buffer[ offset + 14 ] = (byte)(ivec3 >>> 16);
			buffer[ offset + 15 ] = (byte)(ivec3 >>> 24);

			// The result is always the block size. If an exception occurs partway, some bytes may
			// already be in buffer.
			return 16;

		}catch( NullPointerException excp ){
			/* buffer が null の場合	*/
			throw new CoreCryptoException( (short)517 );

		}catch( ArrayIndexOutOfBoundsException excp ){
			/* offset + 16 > buffer array length の場合	*/
			throw new CoreCryptoException( (short)518 );

		}
	}


	/**初期化する。
	 *
	 *  本メソッドはエラー終了扱いとする。
	 *  パラメータ付きの init メソッドを使用すること。
	 *
	 * @exception	CoreCryptoException	常にスローされる (errorCode:0x207)。
	 */

	public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
			// This always throws (519 is 0x207), so a caller can initialise this class only with
			// an IV.
			throw new CoreCryptoException( (short)519 );
	}


	/**指定された鍵、暗号方式で初期化する（パラメータ付き）。
	 *
	 * @param	bArray	パラメータを含んだバイト配列。
	 * @param	bOff	パラメータを開始するバイト配列のオフセット値。
	 * @param	bLen	パラメータのバイト長。
	 * @param   theKey  CoreKey
	 * @param   theMode モード
	 *
	 * @exception	CoreCryptoException	bArray が null か、bLen がブロック長と異なる場合にスローされる (errorCode:0x001)。
	 */
	public void init(CoreKey theKey, byte theMode, byte[] bArray, int bOff, int bLen) throws CoreCryptoException {
		// The parent init runs first, so its exceptions come before the IV checks. bLen must equal
		// getBlockSize(), but bOff is not range-checked, so a short bArray raises
		// ArrayIndexOutOfBoundsException.
		super.init(theKey,theMode);
		if( bArray == null ){
			throw new CoreCryptoException( (short)1 );
		}
		if( bLen != getBlockSize() )
		{
			throw new CoreCryptoException( (short)1 );
		}
		// The 16 IV bytes are packed little-endian to match the data words, so bytes 00 01 02 03
		// at bOff give ivec0 = 0x03020100.
		ivec0 = ( ( bArray[ bOff + 3 ]) & (int)0xff ) << 24 ^
		( ( bArray[ bOff + 2 ] & (int)0xff) << 16 ) ^
		( ( bArray[ bOff + 1 ] & (int)0xff) << 8 ) ^
		( ( bArray[ bOff + 0 ] & (int)0xff) << 0 ) ;

		ivec1 = ( ( bArray[ bOff + 7 ]) & (int)0xff) << 24 ^
		( ( bArray[ bOff + 6 ] & (int)0xff) << 16 ) ^
		( ( bArray[ bOff + 5 ] & (int)0xff) << 8 ) ^
		( ( bArray[ bOff + 4 ] & (int)0xff) << 0 ) ;

		ivec2 = ( ( bArray[ bOff + 11 ]) & (int)0xff) << 24 ^
		( ( bArray[ bOff + 10 ] & (int)0xff) << 16 ) ^
		( ( bArray[ bOff + 9 ] & (int)0xff) << 8 ) ^
		( ( bArray[ bOff + 8 ] & (int)0xff) << 0 ) ;

		ivec3 = ( ( bArray[ bOff + 15 ]) & (int)0xff) << 24 ^
		( ( bArray[ bOff + 14 ] & (int)0xff) << 16 ) ^
		( ( bArray[ bOff + 13 ] & (int)0xff) << 8 ) ^
		( ( bArray[ bOff + 12 ] & (int)0xff) << 0 ) ;
	}

	/**指定された鍵、暗号方式で初期化する（パラメータ付き）。
	 *
	 * @param   bArray	パラメータを含んだバイト配列。
	 * @param	bOff	パラメータを開始するバイト配列のオフセット値。
	 * @param	bLen	パラメータのバイト長。
	 * @param	rand	利用しない。
	 * @param   theKey  CoreKey
	 * @param   theMode モード
	 *
	 * @exception	CoreCryptoException	bArray が null か、bLen がブロック長と異なる場合にスローされる (errorCode:0x001)。
	 */
	public void init(CoreKey theKey, byte theMode, CoreRandomData rand, byte[] bArray, int bOff, int bLen) throws CoreCryptoException {
		// The random source is ignored, and the call only forwards to the five-argument init.
		init( theKey,theMode,bArray,bOff,bLen );
	}


	/**アルゴリズムパラメータを必要とするか調べる。
	 *
	 * @return	true の場合アルゴリズムパラメータを必要とする。
	 */
	public boolean isRequireAlgorithmSpecificParameter() { return true; }

}
