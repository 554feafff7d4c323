/*
 * Wraps another CoreCipher so that update accepts any length, holding at most one partial block in
 * dataBuff and passing only whole blocks on to the wrapped cipher. init forwards to the wrapped
 * cipher, records the mode and discards held bytes. update first completes and flushes the held
 * block, then sends the remaining whole blocks, then keeps the tail. doFinal runs everything but
 * the tail (encrypt) or everything but the last block (decrypt) through update and gives the rest
 * to the wrapped cipher's doFinal. Buffering may be changed only before init and is pushed down to
 * the wrapped cipher as well.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * バッファリングありの共通ブロック暗号方式共通クラス.
 *
 */
public abstract class BufferedSecretKeyBlockCipher extends CoreCipher {
    
	/** 暗号クラスのインスタンス. */
    private CoreCipher fCipher;

    /** データ長. */
    private int dataLength;

    /** 暗号方式ごとのブロックサイズ. */
    private int blockSize;

    /** 暗号・復号化処理待ちデータバッファ. */
    private byte[] dataBuff;

    /** バッファリングモード. */
    protected boolean bufferingMode = true;

    /** 暗号化・復号指定属性. */
    private byte cryptMode;

    /** コンストラクタ. 
     * @param cipher 利用する共通ブロック暗号のインスタンス
     */
    public BufferedSecretKeyBlockCipher(CoreCipher cipher) {
        this.fCipher = cipher;
        // The block size is read once here, so the wrapped cipher must report it before any init;
        // dataBuff holds exactly one block, and update keeps dataLength below blockSize.
        this.blockSize = fCipher.getBlockSize();
        this.dataBuff = new byte[blockSize];
        this.dataLength = 0;
        this.bufferingMode = true;
        // Set explicitly so setBufferingMode is allowed until the first init.
        this.cryptMode = MODE_UNINITIALIZED;
    }

    /**
     * バッファリングモード設定を行う.
     *
     * @param buffMode バッファリングモード設定
     *              +---------------------------------------
     *              |true   : バッファリングあり
     *              |false  : バッファリングなし
     *              +---------------------------------------
     *
     * @throws CoreCryptoException 既に暗号・復号化処理が実行されている場合
     */
    public void setBufferingMode(boolean buffMode) throws CoreCryptoException {
        // Buffering can be switched only before any init; afterwards the request fails with reason
        // 0.
        if (this.cryptMode != MODE_UNINITIALIZED) {
            throw new CoreCryptoException(CoreCryptoException.GENERAL);
        }
        try {
            this.fCipher.setBufferingMode(buffMode);
        } catch(CoreCryptoException ex) {
            // A wrapped-cipher failure with reason 520 is ignored and the new mode is still
            // recorded here; any other reason becomes reason 0 and leaves this object's mode
            // unchanged.
            if (ex.getReason() != 520) {
                throw new CoreCryptoException(CoreCryptoException.GENERAL);
            }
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
     * 共通ブロック暗号オブジェクトの初期化.
     * @param theKey SecretKey object
     * @param theMode Encrypt or Decrypt
     *
     * @throws CoreCryptoException Error
     */
    public void init(CoreKey theKey, byte theMode)
    throws CoreCryptoException {
        // The wrapped cipher is initialised first, so if it throws, this object's mode and held
        // bytes stay as they were.
        this.fCipher.init(theKey, theMode);
        this.cryptMode = theMode;
        // Resetting the count discards any partial block left from an earlier message.
        this.dataLength = 0;
    }

    /**
     * 共通ブロック暗号オブジェクトの初期化.
     * @param theKey 鍵
     * @param theMode 暗号化・復号指定
     * @param bArray 準乱数
     * @param bOff bArrayのオフセット
     * @param bLen 準乱数長
     *
     * @throws CoreCryptoException 初期化に失敗した場合
     */
    public void init(CoreKey theKey, byte theMode, byte[] bArray, int bOff, int bLen)
    throws CoreCryptoException {
        // Same order as the two-argument init: the wrapped cipher first, then the mode, then the
        // held bytes are dropped.
        this.fCipher.init(theKey, theMode, bArray, bOff, bLen);
        this.cryptMode = theMode;
        this.dataLength = 0;
    }

    /**
     * 共通ブロック暗号オブジェクトの初期化.
     * @param theKey 鍵
     * @param theMode 暗号化・復号指定
     * @param rand CoreRandomDataオブジェクト
     * @param bArray 準乱数
     * @param bOff bArrayのオフセット
     * @param bLen 準乱数長
     *
     * @throws CoreCryptoException 初期化に失敗した場合
     */
    public void init(CoreKey theKey, byte theMode, CoreRandomData rand, byte[] bArray, int bOff, int bLen)
    throws CoreCryptoException {
        // Same order again, with the random source and parameter bytes passed through unchanged.
        this.fCipher.init(theKey, theMode, rand, bArray, bOff, bLen);
        this.cryptMode = theMode;
        this.dataLength = 0;
    }

    /**
     * 共通ブロック暗号方式の暗号化・復号を行う.
     * @param inBuff 入力バッファ
     * @param inOffset	入力バッファのオフセット
     * @param inLength 入力バッファの長さ
     * @param outBuff	出力バッファ
     * @param outOffset	出力バッファのオフセット
     *
     * @return 出力バッファの長さ
     * @throws CoreCryptoException 暗号化・復号に失敗した場合
     */
    public int doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
    throws CoreCryptoException {
        int outLength = 0;
        int oddLength = 0;
        int inLen = 0;

        // 入力パラメータチェック
        if (inLength < 0) {
            // A negative length fails before any state changes.
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }

        // Bytes that will be left over once the held and new data are cut into whole blocks.
        // Example: blockSize 16, dataLength 5, inLength 30 gives 35 % 16 = 3.
        oddLength = (inLength + this.dataLength) %  this.blockSize;

        switch (this.cryptMode) {
        //暗号化の場合
        case MODE_ENCRYPT:
            // 出力バッファ長チェック
            if (this.fCipher.getOutputSize(inLength) > 0) {
                // A null output array is refused only when the wrapped cipher expects to produce
                // output; otherwise it may be null.
                if (outBuff == null) {
                    throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
                }
                // The output space from outOffset must hold the wrapped cipher's size estimate, or
                // reason 518 is thrown before anything is processed.
                if ((outBuff.length - outOffset) < this.fCipher.getOutputSize(inLength)) {
                    throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
                }
            }
            // Only the part that completes whole blocks goes through update. Example: with 5 held,
            // 30 new and oddLength 3, inLen is 27; update fills the held block with 11 bytes,
            // sends it, then sends one more 16-byte block and holds nothing.
            if (inLength > oddLength) {
                inLen = inLength - oddLength;
            } else {
                // When the new input is no longer than the leftover, for example 5 held and 2 new
                // with oddLength 7, update is skipped entirely.
                inLen = 0;
            }
            // 暗号処理
            outLength = this.update(inBuff, inOffset, inLen, outBuff, outOffset);

            // The remaining inLength - inLen bytes are appended after any held bytes, and the
            // total stays under one block.
            if (inLength - inLen > 0) {
                System.arraycopy(inBuff, inOffset + inLen, this.dataBuff, this.dataLength, inLength - inLen);
                this.dataLength += inLength - inLen;
            }
            // The wrapped doFinal receives only the final partial block from index 0, and its
            // output is written right after the bytes update produced.
            outLength += this.fCipher.doFinal(this.dataBuff, 0, this.dataLength, outBuff, outOffset + outLength);
            // Cleared so that after doFinal the object is ready for another message under the same
            // init.
            this.dataLength = 0;
            break;

        //復号化の場合
        case MODE_DECRYPT:
            // 出力バッファ長チェック
            if (this.fCipher instanceof PaddedSecretKeyBlockCipher) {
                // For a padded wrapped cipher the required space is its estimate less one block,
                // and the null check applies only when that figure is positive.
                if (this.fCipher.getOutputSize(inLength) - this.blockSize > 0) {
                    if (outBuff == null) {
                        throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
                    }
                    if ((outBuff.length - outOffset) < this.fCipher.getOutputSize(inLength) - this.blockSize) {
                        throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
                    }
                }
            } else {
                if (this.fCipher.getOutputSize(inLength) > 0) {
                    if (outBuff == null) {
                        throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
                    }
                    if ((outBuff.length - outOffset) < this.fCipher.getOutputSize(inLength)) {
                        throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
                    }
                }
            }

            // Decryption needs the held plus new bytes to be a whole number of blocks; otherwise
            // reason 516 is thrown and nothing is processed.
            if (oddLength != 0) {
                throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
            }

            // The last block of input is held back from update. Example: blockSize 16, nothing
            // held, 48 bytes gives inLen 32; two blocks go through update and the last 16 go to
            // the wrapped doFinal.
            if (inLength > this.blockSize) {
                inLen = inLength - this.blockSize;
            } else {
                inLen = 0;
            }

            outLength = this.update(inBuff, inOffset, inLen, outBuff, outOffset);

            // The held-back bytes are copied behind whatever update left held. Example: 8 held, 8
            // new gives inLen 0, so all 16 bytes end up in dataBuff.
            if (inLength - inLen > 0) {
                System.arraycopy(inBuff, inOffset + inLen, this.dataBuff, this.dataLength, inLength - inLen);
            }
            this.dataLength += inLength - inLen;

            // The wrapped doFinal sees at most one whole block, so any final-block handling it
            // does applies to exactly that block.
            outLength += this.fCipher.doFinal(this.dataBuff, 0, this.dataLength, outBuff, outOffset + outLength);
            this.dataLength = 0;
            break;

        default:
            // Reached when init has never been called or was given a mode other than encrypt or
            // decrypt.
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        return outLength;
    }

    /**
     * 暗号・復号化を行う(メッセージが長い時に分割して演算).
     * @param inBuff 入力バッファ
     * @param inOffset	入力バッファのオフセット
     * @param inLength 入力バッファの長さ
     * @param outBuff	出力バッファ
     * @param outOffset	出力バッファのオフセット
     *
     * @return 出力バッファの長さ
     * @throws CoreCryptoException 暗号処理を行う事が不許可の場合
     */
    public int update(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
    throws CoreCryptoException {
        int outlen = 0;
        int totalLen = 0;

        // 入力パラメータチェック
        if (this.cryptMode != MODE_ENCRYPT && this.cryptMode != MODE_DECRYPT) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        if (inLength < 0) {
            throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
        }
        // Zero length returns before the buffering logic, leaving held bytes untouched.
        if (inLength == 0) return 0;

        // バッファリングありの場合
        if (this.bufferingMode) {
            // If the held and new bytes together are still short of a block, they are only stored
            // and nothing is output. Example: blockSize 16, 5 held, 10 new gives 15, so dataLength
            // becomes 15.
            if ((inLength + this.dataLength - this.blockSize) < 0) {
                // データが足りない場合、dataBuffにコピー
                System.arraycopy(inBuff, inOffset, this.dataBuff, this.dataLength, inLength);
                this.dataLength += inLength;
                return 0;
            } else if (this.dataLength > 0) {
                // 前回のデータをinBuffでブロック分、コピー
                System.arraycopy(inBuff, inOffset, this.dataBuff, this.dataLength, this.blockSize - this.dataLength);
                outlen = this.fCipher.update(this.dataBuff, 0, this.blockSize, outBuff, outOffset);
                // The input position, output position and remaining length all move past the bytes
                // just used, so the whole-block step below starts at the right place.
                inOffset += this.blockSize - this.dataLength;
                outOffset += outlen;
                inLength -= this.blockSize - this.dataLength;

                // The held block has been sent, so from here on dataLength is 0 and the tail can
                // be stored at index 0.
                this.dataLength = 0; // リセット

                totalLen = totalLen + outlen;
            }
            // inBuff の残りデータを暗号処理
            int inBlockNum = inLength / this.blockSize;
            // All whole blocks left in the input go to the wrapped cipher in one call. Continuing
            // the example, 19 bytes give one block of 16 bytes.
            if (inBlockNum > 0) {
                outlen = this.fCipher.update(inBuff,  inOffset,  this.blockSize * inBlockNum, outBuff, outOffset);

                inOffset += this.blockSize * inBlockNum;
                outOffset += outlen;

                inLength -= this.blockSize * inBlockNum;

                totalLen += outlen;
            }

            // The tail, 3 bytes in the example, is kept for the next call, so dataLength ends
            // below blockSize.
            if (inLength > 0) { // 端数バイトの残りを保持
                System.arraycopy(inBuff,  inOffset, this.dataBuff, 0, inLength);
                this.dataLength = inLength;
            }
        } else {
            // バッファリングなしの場合そのまま暗号処理
            totalLen = this.fCipher.update(inBuff, inOffset, inLength, outBuff, outOffset);
        }
        return totalLen;
    }

    /**
     * 共通ブロック暗号方式処理後のメッセージ長を算出する.
     *
     * @param in_len 暗号化・復号対象のメッセージ長
     * @return result 暗号化・復号後のメッセージ長
     *
     * @throws CoreCryptoException メッセージ長の算出に失敗した場合
     */
    public int getOutputSize(int in_len) throws CoreCryptoException {
        int result = 0;
        // Held bytes count toward the result because they will be processed together with the new
        // input.
        int data_len = in_len + this.dataLength;

        // 暗号化・復号が未設定の場合
        if (this.cryptMode != MODE_ENCRYPT && this.cryptMode != MODE_DECRYPT) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // 入力データ長のチェック
        if (in_len < 0 || data_len < 0) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }
        if (this.fCipher instanceof PaddedSecretKeyBlockCipher) {
            // A padded wrapped cipher computes its own size from the combined length.
            result = this.fCipher.getOutputSize(data_len);
        } else {
            // Otherwise only whole blocks are output. Example: blockSize 8, 3 held, in_len 14
            // gives 17, which rounds down to 16.
            result = (data_len / this.blockSize) * this.blockSize;
        }
        return result;
    }

    byte getMode() {
        return this.cryptMode;
    }

    /**
     * The value read from the wrapped cipher in the constructor, not asked for again.
     */
    public int getBlockSize() {
        return this.blockSize;
    }

    public int getAlgorithmSpecificParameter(byte[] buffer, int offset)
    throws CoreCryptoException {
        // Parameters such as those given to init are read from the wrapped cipher, since this
        // class keeps none of its own.
        return this.fCipher.getAlgorithmSpecificParameter(buffer, offset);
    }

}
