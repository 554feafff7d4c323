/*
 * Collects RSA input over several calls into one fixed-size buffer and hands the whole accumulated
 * message to the subclass's doRSAAlgorithm only at doFinal. init reads the modulus from the key,
 * sizes the buffer to the caller's maximum input length and records the mode. update and doFinal
 * both append through setBuffer, which rejects overflow and, for the no-padding algorithm, a full
 * buffer whose value is not below the modulus. update never produces output, and doFinal rewinds
 * the buffer so the object can take another message without a new init. setBufferingMode must come
 * before init, and with buffering off update is refused.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * バッファリングありのRSA暗号方式共通クラス.
 *
 */
public abstract class BufferedRSA extends CoreCipher {

    /**
     * バッファリングモード.
     */
    private boolean bufferingMode = true;

    /**
     * 暗号化・復号指定属性.
     */
    private byte cryptMode;

    /**
     * 暗号化・復号処理データバッファ.
     */
    private byte[] dataBuff;

    /**
     * 暗号化・復号処理データバッファオフセット.
     */
    private int dataOffset;

    /**
     * 暗号化・復号処理データバッファサイズ.
     */
    private int dataSize;
    
    /**
     * RSA modulus.
     */
    private byte[] fModulus = null;

    /**
     * RSA 暗号化・復号を行う.
     *
     * @param inBuff     入力データ配列
     * @param inOffset   入力データ配列内の入力データのオフセット
     * @param inLength   入力データ配列内の入力データの長さ
     * @param outBuff    出力データ配列
     * @param outOffset  出力データ配列内の出力データのオフセット
     * @return 出力データの長さ
     *
     * @throws CoreCryptoException 暗号処理に失敗した場合
     */
    public int doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
    throws CoreCryptoException {
        // Example: after init with inLength 128 and an update of 100 bytes, dataOffset is 100;
        // doFinal with 28 more bytes fills the buffer and passes all 128 bytes, from index 0, to
        // doRSAAlgorithm, while 29 more bytes would make setBuffer throw reason 516.
        int outLength = 0;
        // cryptMode is a byte field that reads 0, MODE_UNINITIALIZED, until init assigns it, so
        // doFinal before init throws here; init stores any mode value unchecked, so a value other
        // than encrypt or decrypt is also caught only at this point.
        if (this.cryptMode != MODE_ENCRYPT && this.cryptMode != MODE_DECRYPT) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        // 入力データ設定
        setBuffer(inBuff, inOffset, inLength);

        // 暗号化・復号処理
        outLength = doRSAAlgorithm(this.dataBuff, 0, this.dataOffset, outBuff, outOffset);

        // Reached only when setBuffer and doRSAAlgorithm both succeed; on an exception the
        // buffered bytes stay counted, so the next update or doFinal appends to them rather than
        // starting a new message.
        this.dataOffset = 0;
        return outLength;
    }

    /**
     * RSA 暗号処理後のメッセージ長を算出する.
     *
     * @param in_len 暗号化・復号対象のメッセージ長
     * @return 暗号化・復号後のメッセージ長
     *
     * @throws CoreCryptoException メッセージ長の算出に失敗した場合
     */
    public int getOutputSize(int in_len) throws CoreCryptoException {

        // 暗号化・復号が未設定の場合
        if (this.cryptMode != MODE_ENCRYPT && this.cryptMode != MODE_DECRYPT) {
            // Same mode check as update and doFinal, so output sizes can be asked for only after
            // init.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        
        // 入力データ長のチェック
        if (in_len < 0) {
            // Negative lengths are rejected, but a positive length is not checked against the
            // buffer size set by init.
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }

        // The answer is always one block whatever in_len is, zero included, since an RSA result is
        // computed over the whole buffered message at once.
        return getBlockSize();
    }

    /**
     * RSA 暗号化・復号対象のデータをバッファに格納する.
     *
     * @param inBuff     入力データ配列
     * @param inOffset   入力データ配列内の入力データのオフセット
     * @param inLength   入力データ配列内の入力データの長さ
     * @param outBuff    出力データ配列
     * @param outOffset  出力データ配列内の出力データのオフセット
     * @return 処理後のデータの長さ
     *
     * @throws CoreCryptoException 暗号処理を行う事が不許可の場合
     */
    public int update(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
    throws CoreCryptoException {
        if (this.cryptMode != MODE_ENCRYPT && this.cryptMode != MODE_DECRYPT) {
            // update needs the same initialised mode as doFinal.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        //呼び出し不許可チェック
        if (this.bufferingMode) {
            setBuffer(inBuff, inOffset, inLength);
        } else {
            // With buffering off, every update call fails, so the whole message has to be given to
            // doFinal in one call.
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }
        // Always 0 because data is only stored here; outBuff and outOffset are never touched until
        // doFinal.
        return 0;
    }

    /**
     * RSA のバッファリングモード設定を行う.
     *
     * @param buffMode バッファリングモード(true=バッファリング有り)
     * @throws CoreCryptoException 暗号処理でエラーが発生した場合
     */
    public void setBufferingMode(boolean buffMode) throws CoreCryptoException {
        // Allowed only while no encrypt or decrypt mode is recorded, that is before init; once
        // init has stored a valid mode this class has no way back to the uninitialised state.
        if (this.cryptMode == MODE_ENCRYPT || this.cryptMode == MODE_DECRYPT) {
            throw new CoreCryptoException(CoreCryptoException.GENERAL);
        }
        this.bufferingMode = buffMode;
    }

    /**
     * バッファリングモード設定取得を行う.
     * @return バッファリングモード設定
     *          +--------------------------------------------------
     *          |true   : バッファリングあり
     *          |false  : バッファリングなし
     *          +--------------------------------------------------
     */
    public boolean getBufferingMode() {
        return this.bufferingMode;
    }

    /**
     * RSA 暗号オブジェクト初期化.
     *
     * @param theKey 暗号鍵
     * @param theMode 暗号化・復号指定
     * @param inLength 入力データの最大長
     *
     * @throws CoreCryptoException 初期化に失敗した場合
     */
    public void init(CoreKey theKey, byte theMode, int inLength) throws CoreCryptoException {
        byte[] modulus = null;
        
        // The mode is stored before the key is examined, so it changes even if the rest of init
        // throws.
        this.cryptMode = theMode;
    	// Get modulus from key.
        switch (theKey.getType()) {
        // Key type 64 is read as a public key, 65 as a CRT private key and 66 as a plain private
        // key; each branch copies the modulus into an array sized by that key's reported modulus
        // length, starting at offset 0.
        case 64:
            CoreRSAPublicKey publicKey = (CoreRSAPublicKey)theKey;
            modulus = new byte[publicKey.getModulusLength()];
            publicKey.getModulus(modulus, 0);
            break;

        case 65:
            CoreRSAPrivateCrtKey privateCrtKey = (CoreRSAPrivateCrtKey)theKey;
            modulus = new byte[privateCrtKey.getModulusLength()];
            privateCrtKey.getModulus(modulus, 0);
            break;

        case 66:
            CoreRSAPrivateKey privateKey = (CoreRSAPrivateKey)theKey;
            modulus = new byte[privateKey.getModulusLength()];
            privateKey.getModulus(modulus, 0);
            break;

        default:
            break;
        }
        // Change modulus to integer byte array for calculation.
        this.fModulus = CoreConvertData.I2OSP(modulus, 0, modulus.length);

        // inLength becomes the hard cap on the message for this init; the buffer is freshly
        // allocated, so any bytes from an earlier message are dropped.
        this.dataSize = inLength;
        this.dataBuff = new byte[this.dataSize];
        this.dataOffset = 0;
    }
    
    /**
     * RSA暗号, 復号化処理.
     * この処理は暗号・復号用のcoreパッケージ内クラスで実装すること
     * @param inBuff    入力データ配列
     * @param inOffset  入力データ配列内の入力データのオフセット
     * @param inLength  入力データ配列内の入力データの長さ
     * @param outBuff   出力データ配列
     * @param outOffset 出力データ配列内の出力データのオフセット
     * @return 処理後のデータの長さ
     *
     * @throws CoreCryptoException 暗号処理を行う事が不許可の場合
     */
    abstract protected int doRSAAlgorithm(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
    throws CoreCryptoException;

    /**
     * 暗号化,復号化データセット.
     *
     * @param inBuff    入力データ配列
     * @param inOffset  入力データ配列内の入力データのオフセット
     * @param inLength  入力データ配列内の入力データの長さ
     *
     * @throws CoreCryptoException メッセージデータの長さが不正な場合
     */
    private void setBuffer(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException {
        // Accepts input only if it fits in the space left. Example: with dataSize 128 and
        // dataOffset 100, inLength 28 gives 0 and is accepted, 29 gives 1 and throws; a negative
        // length always throws.
        if ((inLength + this.dataOffset - this.dataSize) > 0 || inLength < 0) {
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }
        // The copy is skipped for zero bytes, which lets doFinal be called with a null input array
        // and length 0, since System.arraycopy throws on a null source even for length 0.
        if (inLength > 0) {
            System.arraycopy(inBuff, inOffset, this.dataBuff, this.dataOffset, inLength);
        }
        this.dataOffset += inLength;

        // RSANoPadの場合、ModulusとのBigInteger比較を行う.Modulus以上のデータは受け付けない
        if ((getAlgorithm() == ALG_RSA_NOPAD) && (this.dataOffset == this.dataBuff.length)) {
            // Both equal (0) and greater (1) are refused, so a full buffer must hold a value
            // strictly below the modulus.
            if (compareToByte(this.dataBuff) != -1) {
                throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
            }
        }
    }

    /**
     * RSANoPadの場合、ModulusとのBigInteger比較を行う.
     *
     * @param inBuff    入力データ配列
     *
     * @return Declare the value
     *              0   : inBuff = Modulus
     *              -1  : inBuff < Modulus
     *              1   : inBuff > Modulus
     */
    private int compareToByte(byte[] inBuff){
    	byte[] inData = CoreConvertData.I2OSP(inBuff, 0, inBuff.length);
    	int inBitLength = 0;    

    	if (inData.length > 0){
    		// Bit length is whole trailing bytes times 8 plus the significant bits of the first
    		// byte. Example: {0x01, 0x00, 0x00} gives 2*8 + 1 = 17 bits.
    		inBitLength = (inData.length - 1)*8;
    	}
    	inBitLength += getBitLength(inData[0]);

    	int modulusLength = 0;
    	// The modulus length is measured the same way, so the two counts are directly comparable.
    	if (this.fModulus.length > 0){
    		modulusLength = (this.fModulus.length - 1)*8;
    	}
    	modulusLength += getBitLength(this.fModulus[0]);

    	// Different bit lengths decide the order at once; only equal lengths fall through to the
    	// byte-by-byte scan.
    	if (inBitLength > modulusLength) {
    		return 1;
    	}else if (inBitLength < modulusLength) {
    		return -1;
    	}
    	// Compares byte by byte when the bit lengths are equal.
    	return compare(inData);
    }

    /**
     * 入力された1byteデータのビット長を戻す.
     *
     * @param inBuff    入力データ配列
     *
     * @return Returns the bit length of input byte (min 0, max 8).
     */
    private int getBitLength(byte inBuff){
    	// Masking with 0xff turns the signed byte into 0..255, so 0x80, which Java holds as -128,
    	// becomes 128 and yields 8.
    	int n = (int)(inBuff & 0xff);
    	// Returns the position of the highest set bit by comparing against successive powers of
    	// two. Example: 0x35 (53) is below 0x80 and 0x40 but not 0x20, so the result is 6; 0x01
    	// gives 1 and 0x00 gives 0.
    	return n < 0x80 ? (n < 0x40 ? (n < 0x20 ? (n < 0x10 ? (n < 0x8 ? (n < 0x4 ? (n < 0x2 ? (n == 0x0 ? 0 : 1): 2): 3): 4): 5): 6): 7): 8;
    }

    /**
     * The byte array is compare with theModulus.
     *
     * @param inBuff    入力データデータ配列
     *
     * @return Declare the value
     *              0   : inBuff = Modulus
     *              -1  : inBuff < Modulus
     *              1   : inBuff > Modulus
     */
    private int compare(byte[] inBuff) {
    	// Walks from index 0, the most significant byte, reading both arrays as unsigned and at
    	// the same positions; the first differing byte decides, so {0x7F, 0xFF} is below {0x80,
    	// 0x00}.
    	for ( int i = 0 ; i < inBuff.length ; i++ ) {
    		int x = (int)(inBuff[i] & 0xff);
    		int y = (int)(this.fModulus[i] & 0xff);
    		if (x < y)
    			return -1;
    		else if (x > y)
    			return 1;
    	}
    	// Every byte matched, so the input equals the modulus, which setBuffer also refuses.
    	return 0;
    }
    
}
