/*
 * Adds PKCS#1 v1.5 block padding around an inner RSA CoreCipher that the constructor obtains and
 * sets to unbuffered mode. init configures that cipher and tells BufferedRSA the most input per
 * block: the key length in bytes minus 11 when encrypting, and the full length when decrypting.
 * doRSAAlgorithm either pads one block with encodePKCS1v15 and runs the inner cipher, or runs the
 * inner cipher on a full block and strips the padding with decodePKCS1v15. Public-key encryption
 * uses type 2 with random nonzero filler, private-key encryption uses type 1 with 0xFF filler, and
 * decryption expects the opposite pairing.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import java.security.SecureRandom;
import java.util.Random;

public class RSAPKCSv15 extends BufferedRSA {
	/** PKCSv.15 パディングの最小サイズ */
	private final int PADLENGTH = 11;

	private CoreCipher cipher;
	private CoreKey ck;
	private byte cryptMode;
	private CoreRandomData randomData;

	/**
	 * Constructor
	 * @throws CoreCryptoException
	 */
	public RSAPKCSv15() throws CoreCryptoException {
		cipher = CoreCipher.getInstance(CoreCipher.ALG_RSA_NOPAD);
		cipher.setBufferingMode(false);
		// Stays null unless the six-argument init supplies a source; encodePKCS1v15 then draws
		// from that source instead of a new SecureRandom.
		randomData = null;
	}

    public short getAlgorithm() {
        return 16392;
    }

	/**
	 * Calling this method returns an empty array.
	 */
	public int getAlgorithmSpecificParameter(byte[] pOutBuf, int pOffset) throws CoreCryptoException {
		return 0;
	}

	/**
	  * Get block size of CoreRSAPKCSv15.
	  *@return   block size
	  */
	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	/**
	  * Key input
	  * @param	key : Key to initialize engine. Must be a CoreRSAPublicKey, a CoreRSAPrivateKey, or a CoreRSAPrivateCrtKey.
	  * @param	cryptMode : Cipher mode. Must be either MODE_DECRYPT or MODE_ENCRYPT.
	  * @throws	CoreCryptoException
	  */
	public void init(CoreKey key, byte cryptMode) throws CoreCryptoException {
		// The inner cipher is initialized before any field changes, so if it rejects the key or
		// mode this object keeps its earlier state.
		cipher.init(key, cryptMode);
		ck = key;
		this.cryptMode = cryptMode;

		/* 入力データ長の登録 */
		int keyLength = ck.getSize()/8;		//鍵のbit長からバイト長に変換
		int padLen = 0;
		if(this.cryptMode == MODE_ENCRYPT){			//暗号化モードの場合
			padLen = PADLENGTH;
		}

		// For a 1024-bit key this allows 128 - 11 = 117 bytes per encryption block and 128 bytes
		// per decryption block.
		super.init(ck, this.cryptMode, keyLength-padLen);
	}

	/**
	  * Initialization of CoreRSAPKCSv15.<br>
	  * Same as calling the init method with key and cryptMode parameters.
	  * Parameters @param	pParams : Buffer that stores algorithm-depended parameters. Can be null except in the case of CoreRSAInternalKey.
	  * ignored.
	  * @param pOffset : pParams's offset.
	  * @param pLength : pParams's data length.
	  * @throws	CoreCryptoException
	  */
	public void init(CoreKey key, byte cryptMode, byte[] params, int pOffset, int pLength)
	throws CoreCryptoException {
		init(key, cryptMode);
	}

	/**
	 * Initialization of CoreRSAPKCSv15.<br>
	 * Same as calling the init method with key and cryptMode parameters.
	 * Parameters @param	pParams : Buffer that stores algorithm-depended parameters. Can be null except in the case of CoreRSAInternalKey.
	 * @param	pOffset : pParams's offset.
	 * @param	pLength : pParams's data length.
	 * @param	randomData : a CoreRandomData object
	 * @param	pParams : Buffer that stores algorithm-depended parameters. Can be null except in the case of CoreRSAInternalKey.
	 * ignored.
	 * @throws	CoreCryptoException
	 */
	public void init(CoreKey key, byte cryptMode, CoreRandomData randomData, byte[] params, int pOffset, int pLength)
	throws CoreCryptoException{
		init(key, cryptMode);
		// Assigned after init on every call, so passing null restores the SecureRandom fallback.
		this.randomData = randomData;
	}

	/**
	  * Returns whether this class requires input of algorithm specific parameters or not.<br>
	  * Always returns false.
	  * @return	return false.
	  */
	public boolean isRequireAlgorithmSpecificParameter() {
		return false;
	}

	/**
	  * Process the RSA encryption and decryption.
	  * @param	pInBytes : The data to be processed.
	  * @param	pInOffset : The offset in pInBytes.
	  * @param	pOutBytes : The buffer to store processed data.
	  * @param	pOutOffset : The offset in pOutBytes.
	  * @param	pLength : The data length used in processing.
	  * @return	processed data length.
	  */
	protected int doRSAAlgorithm(byte[] pInBytes, int pInOffset, int pLength, byte[] pOutBytes, int pOutOffset)
	throws CoreCryptoException {
		int retLength = 0;

		/* 入力データの整形 */
		int BLOCK_SIZE = getBlockSize(); 	//(鍵長/8)と等しい
		// One byte shorter than the block, because the leading zero octet of the encoded block is
		// left out; it adds nothing once the block is read as an integer.
		byte[] padded = new byte[BLOCK_SIZE-1];	//編集途中データ
		byte[] encDecResult = new byte[BLOCK_SIZE];		//暗号化結果保存

		/* 暗号化(cryptMode=1)の場合 */
		if(cryptMode == MODE_ENCRYPT){
			/* 暗号プロトコル判別 */
			int blockType = 0;
		    // Type 64 is the public key type, as in RSANopad.
		    if(ck.getType()==64){
		    	blockType = 2;
		    }else{
		    	blockType = 1;
		    }
			encodePKCS1v15(pInBytes, pInOffset, pLength, padded, padded.length, (byte)blockType);	//整形

			/* RSA演算 */
			retLength=cipher.doFinal(padded, 0, padded.length, encDecResult, 0);  //RSA演算
			// The output is always exactly BLOCK_SIZE bytes, copied from the I2OSP result
			// requested at that length.
			byte[] padOctetString = CoreConvertData.I2OSP(encDecResult, 0, retLength, BLOCK_SIZE);
			try {
				System.arraycopy(padOctetString, 0, pOutBytes, pOutOffset, BLOCK_SIZE);
			} catch (NullPointerException p) {
				throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
			} catch (ArrayIndexOutOfBoundsException p) {
				throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
			}
			retLength =  BLOCK_SIZE;

		/* 復号化の場合*/
		}else{

			// Decryption accepts only a whole block, for example 128 bytes for a 1024-bit key.
			if(pLength != BLOCK_SIZE){
				throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
			}

			/* RSA演算 */
			/* オクテット列と整数の変換はcipher内部で行う */
			int bytesDone = cipher.doFinal(pInBytes, pInOffset, pLength, encDecResult, 0);  //RSA演算
			byte[] padOctetString = null;
			// A value needing more than BLOCK_SIZE-1 bytes cannot have begun with the zero octet
			// of a valid encoding, so it is rejected.
			if(bytesDone > padded.length){
				throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
			}else{
				padOctetString = CoreConvertData.I2OSP(encDecResult, 0, bytesDone, padded.length);	//0パディング
			}


			/* 暗号プロトコル判別 */
			int blockType = 0;
		    if(ck.getType()==64){
		    	blockType = 1;
		    }else{
		    	blockType = 2;
		    }

			/* 整形の逆操作 */
			retLength = decodePKCS1v15(padOctetString, padOctetString.length, pOutBytes, pOutOffset, (byte)blockType);	//整形

		}
		return retLength;

	}

	/**
	 * encode for PKCS#1 v.1.5
	 *@param 	pInBytes       :byte array stores the initial message.
	 *@param 	pInOffset      :specifies the message begian in the byte array.
	 *@param  pLength       :the length of message
	 *@param  padded        :the byte array stores the result
	 *@param  padLength     :the length of the result
	 *@param  blocktype     :protocol of encoding
	 *@return   the length of padded you get after encoding
	 */
	private int encodePKCS1v15(byte[]pInBytes, int pInOffset, int pLength, byte[] padded, int padLength, byte blockType)
	throws CoreCryptoException {
		// The length check keeps at least 8 filler bytes: with padLen 127 the message may be at
		// most 117 bytes, leaving 127 - 117 - 2 = 8.
		int padLen = padLength;
		/* 入力データ長のチェック */
		if(padLen - pLength - 10 < 0){		//マイナスの場合はエラー
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
		}

		/* Padding String の作成 */
		/** ランダムバイト配列 */
		byte[] rand = null;
		switch(blockType){
		/** PKCS#1 v1.5 block type = 1 */
		case 1:
			// The filler occupies padded[1] through padded[padLen-pLength-2].
			for (int i = 0; i < (padLen-pLength-2); i++){
				padded[1 + i] = (byte)0xFF;
			}
			break;
		/** PKCS#1 v1.5 block type = 2 */
		case 2:
			rand = new byte[1];	//ランダムデータを格納するbyte配列
		    /* 引数にRandomDataが設定されていない場合 */
			if(randomData == null) {
				Random ran = new SecureRandom();	//乱数生成器のインスタンス
				/* ランダムバイト列の作成 */
				for (int i = 0; i < (padLen-pLength-2); i++)
				{
					// A zero byte is drawn again, because the decoder treats the first zero as the
					// end of the filler.
					do {
						ran.nextBytes(rand);
					} while(rand[0] == '\0');
					padded[1 + i] = rand[0];
				}
		    /* 引数でRandomDataが設定されている場合 */
			}else {
				/* ランダムバイト列の作成 */
				for (int i = 0; i < (padLen-pLength-2); i++)
				{
					do {
						this.randomData.generateData(rand, 0, 1); //Randomデータの作成
					} while(rand[0] == '\0');
					padded[1 + i] = rand[0];
				}
			}
			break;
		default:
		    throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		}

		/* メッセージをつけてパディングストリングを完成させる。 */
		padded[0] = blockType;
		// The finished layout is the block type, the filler, one zero separator and then the
		// message ending at padLen; the method always returns padLen.
		padded[padLen-pLength-1] = 0x00;
		System.arraycopy(pInBytes, pInOffset, padded, padLen-pLength, pLength);

	return padLen;

	}

	/**
	 * decode for PKCS#1 v.1.5
	 *@param  padded        :byte array stores the initial message.
	 *@param  PLength        :the length of message
	 *@param pOutBytes       :the byte array stores the result
	 *@param  pOffset       :specifies the result begian in the byte array.
	 *@param  blocktype     :protocol of encoding
	 *@return   the length of pOutBytes you get after decoding
	 */
	private int decodePKCS1v15(byte[] padded, int pLength, byte[] pOutBytes, int pOutOffset, byte blockType)
	throws CoreCryptoException {

		int i = 0;
		/* パディング長がデータ長より大きいかの判定 */
		if(pLength - 10 < 0){
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
		}

		// The first byte must equal the block type expected for this key.
		if(padded[i] != blockType){
			throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
		}

		//ブロックタイプが1の場合： PS が連続した0xffかを判定　→Digitallysigned
		//0x00 が入力された場合はメッセージが入力されたと判定。提供されたbyte配列の領域外へのアクセス防止
		for (i = 1; (i < padded.length)&&(padded[i] != '\0'); i++) {
			// The scan stops at the first zero byte; type 2 filler may hold any nonzero byte,
			// while type 1 filler must be all 0xFF.
			if(blockType == 1 && padded[i] != (byte)0xFF) {
				throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
			}
		}

		//PSが8オクテット以上あるかの判定
		if ( i < PADLENGTH - 2){
			// i is the separator's index, so i >= 9 means at least 8 filler bytes.
			throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
		}

		i++;	//0x00の次からメッセージ

		/* メッセージの取り出し */
		int lenOfResult = padded.length - i;
		// The message is everything after the separator; a zero-length message copies nothing and
		// returns 0.
		if(lenOfResult > 0) {
		    try {
		        System.arraycopy(padded, i, pOutBytes, pOutOffset, lenOfResult);
		    }catch (NullPointerException p) {
		        throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		    } catch (ArrayIndexOutOfBoundsException p) {
		        throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		    }
		}

		return lenOfResult;
	}
}
