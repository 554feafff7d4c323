/*
 * Implements Camellia-128 in CBC mode without padding, on whole 16-byte blocks. The four ivec
 * fields carry the chaining value across calls: init loads them from the IV, encrypt and decrypt
 * advance them, and getAlgorithmSpecificParameter writes them out. Each block goes into the
 * parent's c_txt fields and is transformed in place by encryptBlock or decryptBlock. Words are
 * big-endian throughout. The result words are read back in the order 2, 3, 0, 1, and the XOR and
 * chaining steps follow that order. The two-argument init always throws, so an IV is required.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** Camellia128-CBC-NOPAD Padding 非Buffered暗号化モードクラス
 */
 public final class UnbufferedCamellia128CBCNopad extends Camellia128BlockCipher {
	/**
	 * The chaining value is held as four big-endian words, with ivec0 equal to bytes 0 to 3 of the
	 * IV or of the last ciphertext block. It starts at zero and persists between calls.
	 */
	protected int ivec0 = 0;
	protected int ivec1 = 0;
	protected int ivec2 = 0;
	protected int ivec3 = 0;


	/** 暗号処理をする。
	 *
	 * 引数のバッファ長とオフセット値がはみ出していないかのチェックは行わない点
	 * に注意する事。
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

		// The body runs exactly inBlockNum times. Zero or a negative count writes nothing and
		// keeps the chaining value. Each pass advances both offsets by 16.
		while( inBlockNum-- > 0 ){
			// Plaintext is packed big-endian and XORed with the chaining value, so bytes 01 02 03
			// 04 become 0x01020304. The reads sit outside the try, so a bad inBuff raises the
			// runtime exception directly.
			c_txt0 = (ivec0) ^
					( ( inBuff[ inOffset + 0 ] & (int)0xff ) << 24 ) ^
					( ( inBuff[ inOffset + 1 ] & (int)0xff ) << 16 ) ^
					( ( inBuff[ inOffset + 2 ] & (int)0xff ) << 8 ) ^
					( ( inBuff[ inOffset + 3 ] & (int)0xff ) << 0 );
			c_txt1 = ivec1 ^
					( ( inBuff[ inOffset + 4 ] & (int)0xff ) << 24 ) ^
					( ( inBuff[ inOffset + 5 ] & (int)0xff ) << 16 ) ^
					( ( inBuff[ inOffset + 6 ] & (int)0xff ) << 8 ) ^
					( ( inBuff[ inOffset + 7 ] & (int)0xff ) << 0 );
			c_txt2 = ivec2 ^
					( ( inBuff[ inOffset + 8 ] & (int)0xff ) << 24 ) ^
					( ( inBuff[ inOffset + 9 ] & (int)0xff ) << 16 ) ^
					( ( inBuff[ inOffset + 10 ] & (int)0xff ) << 8 ) ^
					( ( inBuff[ inOffset + 11 ] & (int)0xff ) << 0 );
			c_txt3 = ivec3 ^
					( ( inBuff[ inOffset + 12 ] & (int)0xff ) << 24 ) ^
					( ( inBuff[ inOffset + 13 ] & (int)0xff ) << 16 ) ^
					( ( inBuff[ inOffset + 14 ] & (int)0xff ) << 8 ) ^
					( ( inBuff[ inOffset + 15 ] & (int)0xff ) << 0 );

			// encryptBlock leaves its result in the c_txt fields that are read below.
			encryptBlock();

			// The words are written in the order c_txt2, c_txt3, c_txt0, c_txt1, each big-endian,
			// so output bytes 0 to 3 come from c_txt2. A failed write stops the call before this
			// block updates the chaining value.
			try{
				outBuff[ outOffset + 0 ] = (byte)(c_txt2 >>> 24);
				outBuff[ outOffset + 1 ] = (byte)(c_txt2 >>> 16);
				outBuff[ outOffset + 2 ] = (byte)(c_txt2 >>> 8);
				outBuff[ outOffset + 3 ] = (byte)(c_txt2);

				outBuff[ outOffset + 4 ] = (byte)(c_txt3 >>> 24);
				outBuff[ outOffset + 5 ] = (byte)(c_txt3 >>> 16);
				outBuff[ outOffset + 6 ] = (byte)(c_txt3 >>> 8);
				outBuff[ outOffset + 7 ] = (byte)(c_txt3);

				outBuff[ outOffset + 8 ] = (byte)(c_txt0 >>> 24);
				outBuff[ outOffset + 9 ] = (byte)(c_txt0 >>> 16);
				outBuff[ outOffset + 10 ] = (byte)(c_txt0 >>> 8);
				outBuff[ outOffset + 11 ] = (byte)(c_txt0);

				outBuff[ outOffset + 12 ] = (byte)(c_txt1 >>> 24);
				outBuff[ outOffset + 13 ] = (byte)(c_txt1 >>> 16);
				outBuff[ outOffset + 14 ] = (byte)(c_txt1 >>> 8);
				outBuff[ outOffset + 15 ] = (byte)(c_txt1);

			}catch( NullPointerException excp ){
					// 517 is 0x205 and 518 below is 0x206, as documented.
					throw new CoreCryptoException( (short)517 );

			}catch( ArrayIndexOutOfBoundsException excp ){
					throw new CoreCryptoException( (short)518 );
				}

			// This copy uses the same 2, 3, 0, 1 order as the writes, so ivec0 to ivec3 equal
			// output bytes 0 to 15 in sequence, which is the order the next block's XOR expects.
			ivec0 = c_txt2;
			ivec1 = c_txt3;
			ivec2 = c_txt0;
			ivec3 = c_txt1;

			inOffset += 16;
			outOffset += 16;
	   }
	}


	/** 復号処理をする。
	 *
	 * 引数のバッファ長とオフセット値がはみ出していないかのチェックは行わない点
	 * に注意する事。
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

		// The itext copies keep the ciphertext words in input order, since decryptBlock overwrites
		// c_txt and the ciphertext must become the next chaining value.
		int itext0, itext1, itext2, itext3;

		while( inBlockNum-- > 0 ){
			// Ciphertext is packed big-endian into both c_txt, which feeds decryptBlock, and
			// itext.
			c_txt0 = itext0 = ( (inBuff[inOffset + 0] & (int)0xff) << 24 ) ^
					( (inBuff[inOffset + 1] & (int)0xff) << 16 ) ^
					( (inBuff[inOffset + 2] & (int)0xff) << 8 ) ^
					( (inBuff[inOffset + 3] & (int)0xff) << 0 );

			c_txt1 = itext1 = ( (inBuff[inOffset + 4] & (int)0xff) << 24 ) ^
	        	      (  (inBuff[inOffset + 5] & (int)0xff) << 16 ) ^
	                  (  (inBuff[inOffset + 6] & (int)0xff) << 8 ) ^
	                  (  (inBuff[inOffset + 7] & (int)0xff) << 0 );

            c_txt2 = itext2 = ( (inBuff[inOffset + 8] & (int)0xff) << 24 ) ^
            	       (  (inBuff[inOffset + 9] & (int) 0xff) << 16 ) ^
            	       (  (inBuff[inOffset + 10] & (int)0xff) << 8 ) ^
            	       (  (inBuff[inOffset + 11] & (int)0xff) << 0 );

            c_txt3 = itext3 = ( (inBuff[inOffset + 12] & (int)0xff) << 24 ) ^
            	       (  (inBuff[inOffset + 13] & (int)0xff) << 16 ) ^
            	   	   (  (inBuff[inOffset + 14] & (int)0xff) << 8 ) ^
            	 	   (  (inBuff[inOffset + 15] & (int)0xff) << 0 );

            // decryptBlock leaves its result in the c_txt fields.
            decryptBlock();
            // The XOR follows the output order: c_txt2 becomes plaintext bytes 0 to 3, so it takes
            // ivec0, which holds the previous ciphertext bytes 0 to 3. This has to run before ivec
            // is replaced below.
            c_txt2 ^= ivec0;
            c_txt3 ^= ivec1;
            c_txt0 ^= ivec2;
            c_txt1 ^= ivec3;

            // Plaintext is written from c_txt2, c_txt3, c_txt0, c_txt1 in that order, matching
            // encrypt.
            try{
       			outBuff[ outOffset + 0 ] = (byte)( c_txt2 >>> 24 );
       			outBuff[ outOffset + 1 ] = (byte)( c_txt2 >>> 16 );
       			outBuff[ outOffset + 2 ] = (byte)( c_txt2 >>> 8 );
       			outBuff[ outOffset + 3 ] = (byte)( c_txt2 );

	            outBuff[ outOffset + 4 ] = (byte)( c_txt3 >>> 24);
	            outBuff[ outOffset + 5 ] = (byte)( c_txt3 >>> 16);
	            outBuff[ outOffset + 6 ] = (byte)( c_txt3 >>> 8);
	            outBuff[ outOffset + 7 ] = (byte)( c_txt3 );

	            outBuff[ outOffset + 8 ] = (byte)( c_txt0 >>> 24);
	            outBuff[ outOffset + 9 ] = (byte)( c_txt0 >>> 16);
	            outBuff[ outOffset + 10 ] = (byte)( c_txt0 >>> 8);
	            outBuff[ outOffset + 11 ] = (byte)( c_txt0 );

	            outBuff[ outOffset + 12 ] = (byte)( c_txt1 >>> 24);
	            outBuff[ outOffset + 13 ] = (byte)( c_txt1 >>> 16);
	            outBuff[ outOffset + 14 ] = (byte)( c_txt1 >>> 8);
	            outBuff[ outOffset + 15 ] = (byte)( c_txt1 );

           }catch( NullPointerException excp ){
                    throw new CoreCryptoException( (short)517 );

           }catch( ArrayIndexOutOfBoundsException excp ){
                    throw new CoreCryptoException( (short)518 );
           }

			// The itext words were read in input order, so ivec0 again matches ciphertext bytes 0
			// to 3 without any reordering.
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
	public short getAlgorithm(){
		return (5152);
	}


	/** アルゴリズムパラメータを書き出す。
	 *
	 * @param	buffer		パラメータの書き出し先となるバッファ。
	 * @param	offset		パラメータを書き出す位置のオフセット値。
	 * @return	実際に書き出した byte 値のバイト数を返す。
	 * @exception	CoreCryptoException	以下のいずれかの場合にスローされる。
	 * <li>初期化処理が行われていない場合(errorCode:0x002)。</li>
	 * <li>buffer を指すインスタンス変数が null だった (errorCode:0x205) 。</li>
	 * <li>オフセットが buffer の範囲を超えた (errorCode:0x206) 。</li>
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
			// The chaining value is written big-endian, matching what init reads, so the output
			// can be passed back to init to resume a chain.
			buffer[ offset + 0 ] = (byte)( ivec0 >>> 24);
			buffer[ offset + 1 ] = (byte)( ivec0 >>> 16);
			buffer[ offset + 2 ] = (byte)( ivec0 >>> 8 );
			buffer[ offset + 3 ] = (byte)( ivec0 );

			buffer[ offset + 4 ] = (byte)( ivec1 >>> 24 );
			buffer[ offset + 5 ] = (byte)( ivec1 >>> 16 );
			buffer[ offset + 6 ] = (byte)( ivec1 >>> 8 );
			buffer[ offset + 7 ] = (byte)( ivec1 );

			buffer[ offset + 8 ] = (byte)( ivec2 >>> 24 );
			buffer[ offset + 9 ] = (byte)( ivec2 >>> 16 );
			buffer[ offset + 10 ] = (byte)( ivec2 >>>8  );
			buffer[ offset + 11 ] = (byte)( ivec2 );

			buffer[ offset + 12 ] = (byte)( ivec3 >>> 24 );
			buffer[ offset + 13 ] = (byte)( ivec3 >>> 16 );
			buffer[ offset + 14 ] = (byte)( ivec3 >>> 8 );
			buffer[ offset + 15 ] = (byte)(ivec3);

		}catch( NullPointerException excp ){
				/* buffer が null の場合	*/
				throw new CoreCryptoException( (short)517 );

		} catch( ArrayIndexOutOfBoundsException excp ){
				/* offset + 16 > buffer array length の場合*/
				throw new CoreCryptoException( (short)518 );
		}
	 // This is reached only after all 16 bytes were written, because both exceptions leave the
	 // method early.
	 return 16;
	}


	/**初期化する。
	 * 	本メソッドはエラー終了扱いとする。
	 *  パラメータ付きの init メソッドを使用すること。
	 *
	 * @exception	CoreCryptoException	常にスローされる (errorCode:0x207)。
	 */
	public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
			// This always throws (519 is 0x207), so initialisation must go through an init that
			// takes an IV.
			throw new CoreCryptoException( (short)519 );
	}


	/**指定された鍵、暗号方式で初期化する（パラメータ付き）。
	 *
	 * @param	bArray		パラメータを含んだバイト配列。
	 * @param	bOff		パラメータを開始するバイト配列のオフセット値。
	 * @param   theKey		CoreKey
	 * @param   theMode		モード
	 * @param   bLen		パラメータのバイト長。
	 * @exception	CoreCryptoException	bArray が null か、bLen がブロック長と異なる場合にスローされる (errorCode:0x001)。
	 */
	public void init(CoreKey theKey, byte theMode, byte[] bArray, int bOff, int bLen) throws CoreCryptoException {
		// The parent init runs before the IV checks. bLen must equal getBlockSize(), and bOff is
		// not range-checked.
		super.init(theKey,theMode);
		if( bArray == null ){
			/* bArray が null	*/
			throw new CoreCryptoException( (short)1 );
		}

		if( bLen != getBlockSize() ){
			/* 規定値以外の長さが指定された	*/
			throw new CoreCryptoException( (short)1 );
		}

		// IV bytes are packed big-endian, so bytes 00 01 02 03 at bOff give ivec0 = 0x00010203.
		ivec0 = ( ( bArray[ bOff + 0 ] ) & (int)0xff ) << 24 ^
		( ( bArray[bOff + 1 ] & (int)0xff) << 16 ) ^
		( ( bArray[bOff + 2 ] & (int)0xff) << 8 ) ^
		( ( bArray[bOff + 3 ] & (int)0xff) << 0 ) ;

		ivec1 = ( ( bArray[ bOff + 4 ]) & (int)0xff) << 24 ^
		( ( bArray[bOff + 5 ] & (int)0xff) << 16 ) ^
		( ( bArray[bOff + 6 ] & (int)0xff) << 8 ) ^
		( ( bArray[bOff + 7 ] & (int)0xff) << 0 ) ;

		ivec2 = ( ( bArray[bOff + 8 ]) & (int)0xff) << 24 ^
		( ( bArray[bOff + 9 ] & (int)0xff) << 16 ) ^
		( ( bArray[bOff + 10 ] & (int)0xff) << 8 ) ^
		( ( bArray[bOff + 11 ] & (int)0xff) << 0 ) ;

		ivec3 = ( ( bArray[bOff + 12 ]) & (int)0xff) << 24 ^
		( ( bArray[bOff + 13 ] & (int)0xff) << 16 ) ^
		( ( bArray[bOff + 14 ] & (int)0xff) << 8 ) ^
		( ( bArray[bOff + 15 ] & (int)0xff) << 0 ) ;
	}


	/**指定された鍵、暗号方式で初期化する（パラメータ付き）。
	 *
	 * @param	bArray	パラメータを含んだバイト配列。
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
		init(theKey,theMode,bArray,bOff,bLen);
	}

	
	/**アルゴリズムパラメータを必要とするか調べる。
	 *
	 * @return	true の場合アルゴリズムパラメータを必要とする。
	 */
	public boolean isRequireAlgorithmSpecificParameter() { return true; }

}
