/*
 * Parses and builds the DER/BER length octets that sit between an ASN.1 tag and its value. The
 * decode constructor reads the short form, the long form or the indefinite form at an offset. For
 * the indefinite form it sums the nested TLVs up to the end-of-contents bytes and keeps a definite
 * encoding of that sum. A long form using more bytes than needed is counted as redundant and
 * replaced by its minimal form. The encode constructor computes the minimal field bytes once. The
 * getters and encode() then return or copy those stored bytes.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * <DL>
 * <DT><B>[汎用]</B></DT>
 * <DD>　• ASN1Lengthクラス</DD>
 * <DD>　　ASN.1オブジェクトのLength部を表現するLengthオブジェクトを処理するクラスである。</DD>
 * </DL>
 * <BR>
 * <DL>
 * <DT><B>[デコード時の動作]</B></DT>
 * <DD>　1) 長さバイト列からValue部の長さ、長さフィールドの長さ、並びに不定長フラグを抜き出す。</DD>
 * <DD>　2) 長さバイト列から冗長長さバイトの有無を判別する。</DD>
 * </DL>
 * <BR>
 * <DL>
 * <DT><B>[エンコード時の動作]</B></DT>
 * <DD>(1)エンコード結果が返される。</DD>
 * </DL>
 */
public class ASN1Length {

	/** Length部に使用できるエンコード後フィールドバイト数の上限 */
	private static final int LENGTH_FIELD_BYTE_LIMIT = 0x7F;
	
	/** Length部に使用できる最上位ビット */
	private static final byte LENGTH_TOKEN_FLAG_BIT = (byte)0x80;
	
	/** Length部に使用できるLength部のトークン(7ビット)。 */
	private static final byte LENGTH_TOKEN_BIT = (byte)0x7F;
	
	/** [フィールド]　不定長フラグ */
	private boolean fUndefinedLengthFlg;
	
	/** [フィールド]　冗長長さバイト数 */
	private int fRedundancyLengthByteNum;
	
	/** [フィールド]　長さフィールドのバイト配列 */
	private byte[] fLengthFieldByte;
	
	/** [フィールド]　長さフィールドが表す長さ */
	private long fLengthValue;
	
	/**
	 * [コンストラクタ]　デコード用
	 * 
	 * @param	inTLV		[IN/OPT]TLV形式データ
	 * @param	inOffset	[IN/OPT]解析対象データのオフセット
	 * @param	inDecoder	[IN/OPT]コンテント情報を含むデコーダ(冗長長さチェック時に使用)
	 * 
	 * @exception	ASN1DecodingException	長さフィールド解析時のエラー通知
	 */
	protected ASN1Length(byte[] inTLV, int inOffset, ASN1Decoder inDecoder) throws ASN1DecodingException{
		
		//初期値設定
		fUndefinedLengthFlg = false;
		fRedundancyLengthByteNum = 0;
		fLengthFieldByte = null;
		fLengthValue = 0;
		
		// Both checks run before any byte is read, so getLengthByte may index inSrc[inOffset]
		// without a bounds check.
		if (inTLV == null) {
        	throw new IllegalArgumentException("No input data given");
        }
		// An offset equal to the array length would point past the last byte, so it is rejected
		// even when the array is not empty.
		if ((inTLV.length == 0) || (inOffset >= inTLV.length)) {
			throw new IllegalArgumentException("Illegal data length");
		}
		lengthAnalyze(inTLV, inOffset, inDecoder);
	}
	
	/**
	 * [コンストラクタ]　エンコード用
	 * 
	 * @param	inLength		[IN/OPT]エンコードしようとする値
	 */
	protected ASN1Length(long inLength){
	
		//初期値設定
		fUndefinedLengthFlg = false;
		fRedundancyLengthByteNum = 0;
		fLengthFieldByte = null;
		fLengthValue = 0;
	
		// The upper bound keeps the value inside int range, because getEncodeLengthFieldByte casts
		// fLengthValue to int.
		if((inLength < 0) || (inLength > Integer.MAX_VALUE)){
			throw new IllegalArgumentException("Illegal in data value");
		}
		
		fLengthValue = inLength;
		// The field bytes are built once here, and every later getter and encode() call reuses
		// this array.
		fLengthFieldByte = getEncodeLengthFieldByte();
	}	
	
	/**
	 * [バイト配列化]	Lengthフィールド部のバイト配列化処理を行う。
	 * 
	 * @param	outBuffer			[IN]格納バイト配列
	 * @param	outOffset			[IN]格納オフセット位置
	 * 
	 * @return	エンコードされたデータ長（格納バイト配列の追加設定バイト数）
	 * 
	 * @exception IllegalArgumentException	引数が不正 	
	 */
	protected long encode(byte[] outBuffer, int outOffset) {
		
		long nLengthByteNum = 0; 
		
	    if (outBuffer == null) {
	        throw new IllegalArgumentException("No output buffer given");
	    }
		// The bounds check runs before the copy, so a buffer that is too small never gets a
		// partial write.
		if (getEncodedLength() + outOffset > outBuffer.length) {
		    throw new IllegalArgumentException("Output buffer too small for specified offset " +
		    "and length");
		}
	  	nLengthByteNum = (long)fLengthFieldByte.length;
	    
	 	System.arraycopy(fLengthFieldByte, 0, outBuffer, outOffset, (int)nLengthByteNum);
	    return nLengthByteNum;
	}
	
	/**
	 * [Length値アクセサ]　Length値を返す。</BR>
	 * </DT> 
	 * 
	 * @return	Length値 
	 */
	protected long getLengthValue(){
		return fLengthValue;
	}
	
	/**
	 * [エンコード長取得]　当該長さバイトのエンコード長を返す。</BR>
	 *
	 * @return 当該長さバイトのエンコード長（バイト数）
	 */
	protected long getEncodedLength(){
		// After a redundant long form is decoded, this is the length of the minimal re-encoding,
		// not of the input bytes; the surplus is in fRedundancyLengthByteNum.
		return fLengthFieldByte.length;
	}

	/**
	 * [長さフィールド長アクセサ]　長さフィールドの長さを返す。<BR>
	 * </DT> 
	 * 
	 * @return	長さフィールドの長さ
	 */
	protected long getLengthFieldLength() {
		// This returns the same count as getEncodedLength. For an indefinite input it is the size
		// of the definite re-encoding, not the single 0x80 byte.
		return fLengthFieldByte.length;
	}

	/**
	 * [不定長フラグアクセサ]不定長フラグを返す。</BR>
	 * </DT>
	 * 
	 * @return	不定長フラグ
	 */
	protected boolean getUndefinedLength() {
		return fUndefinedLengthFlg;
	}

	/**
	 * [冗長長さバイト数アクセサ]　冗長長さバイト数を返す。</BR>
	 *  
	 * @return 冗長長さバイト数
	 */
	protected int getRedundancyLengthByteNum() {
		return fRedundancyLengthByteNum;
	}

	/**
	 * [長さフィールドバイト列アクセサ]　長さフィールドのバイト列を返す。
	 * 
	 * @return	長さフィールドのバイト列
	 */
	protected byte[] getLengthFieldByte() {
		return fLengthFieldByte;
	}
	
	/**
	 * [Length解析] 	Length部に含まれる値を解析する。</BR>
	 * 
	 *　1) 長さバイト列から値、長さフィールドの長さ、並びに不定長フラグを抜き出す。</DD>
	 *　2) 長さバイト列から冗長長さバイトの有無を判別する。</DD>
	 *  
	 *　</DT>
	 * 
	 * @param	inSrc				[IN/OPT]入力バイト配列データ
	 * @param	inOffset			[IN/OPT]格納オフセット位置
	 * @param	inDecoder			[IN/OPT]コンテント情報を含むデコーダ(冗長長さチェック時に使用)
	 * 
	 * @exception	ASN1DecodingException	長さフィールド解析時のエラー通知
	 */
	private void lengthAnalyze(byte[] inSrc, int inOffset, ASN1Decoder inDecoder) throws ASN1DecodingException {
		byte[] lengthByteArray = null;
		byte[] lengthTokenByteArray;
		boolean bRedundancyLengthFlg = false;
		
		// The token array holds either one short-form byte, or the first long-form byte followed
		// by its length bytes.
		lengthTokenByteArray = getLengthByte(inSrc, inOffset, inDecoder);
		lengthByteArray = new byte[1];
		// In the short form the low 7 bits are the value itself, so 0x05 gives a length of 5.
		if(lengthTokenByteArray.length == 1){
			lengthByteArray[0] = (byte)(lengthTokenByteArray[0] & LENGTH_TOKEN_BIT);	
		} else {
			// エンコード後フィールドを除いた長さバイト列を抽出
			lengthByteArray = new byte[lengthTokenByteArray.length - 1];
			// The first byte only counts the length bytes that follow, so it is dropped before the
			// value is computed.
			System.arraycopy(lengthTokenByteArray, 1, lengthByteArray, 0, lengthTokenByteArray.length - 1);
		    
			// オーバーフロー検出
			if(lengthByteArray.length > 4) {
				// More than four length bytes cannot fit in an int, so they are rejected at once.
				throw new ASN1DecodingException((short)26);
			} else if(lengthByteArray.length == 4) {
				// 符号付き整数では表せない範囲
				if((lengthByteArray[0] & 0x80)== 0x80) {
					// With four bytes and the top bit set, for example 0x84 0x80 0x00 0x00 0x00,
					// the value would exceed Integer.MAX_VALUE.
					throw new ASN1DecodingException((short)26);
				}
			}
			
			// 冗長長さバイト検出
		 	if(checkLengthRedundancy(lengthTokenByteArray.length - 1, ASN1Util.byteArrayToUnsignedInteger(lengthByteArray))){
				// デコードポリシ判定
				inDecoder.checkLengthRedundancy();
		 		
				// 正規の長さバイト列取得
				byte[] tempByte = new byte[lengthTokenByteArray.length];
				System.arraycopy(tempByte , 0, lengthTokenByteArray , 0, tempByte.length);
				// This point is reached only after checkLengthRedundancy found a long form longer
				// than needed and the decoder's policy check returned normally. The flag makes the
				// field bytes be rebuilt below.
				bRedundancyLengthFlg = true;
			}
		}
		// For input that was not redundant, the stored field bytes are the input bytes unchanged.
		fLengthValue = ASN1Util.byteArrayToUnsignedInteger(lengthByteArray);
		if(bRedundancyLengthFlg) {
			fLengthFieldByte = getEncodeLengthFieldByte();
			// For 0x82 0x00 0x05, three input bytes become the one minimal byte 0x05, so 2
			// redundant bytes are recorded.
			fRedundancyLengthByteNum = lengthTokenByteArray.length - fLengthFieldByte.length; 
		} else {
			fLengthFieldByte = lengthTokenByteArray;
		}
	}

	/**
	 * [Length部トークン取得]　Length部に含まれるトークンを判別し、バイト列をとして返す。</BR>
	 * </DT>
	 * 
	 * @param	inSrc		[IN/OPT]取得対象データが含まれるバイト列
	 * @param	inOffset	[IN/OPT]初回オフセット位置
	 * @param	inDecoder	[IN/OPT]コンテント情報を含むデコーダ(不定長処理時に使用)
	 * @return	Length部トークンバイト列
	 * 
	 * @exception	ASN1DecodingException	Length部解析時のエラー通知
	 */
	private byte[] getLengthByte(byte[] inSrc, int inOffset, ASN1Decoder inDecoder)
																			throws ASN1DecodingException {
		byte lengthSrc = inSrc[inOffset];
		// Only the top bit is kept. Zero means the short form; otherwise the low bits give either
		// 0 for indefinite or a count of length bytes.
		byte lengthType = (byte)(lengthSrc & LENGTH_TOKEN_FLAG_BIT);	//不定長or短い長さor長い長さ
		byte[] lengthTokenByteArray = new byte[1];
		int tokenLength;
		int nOffset = inOffset;
		
		if(lengthType == 0){
			lengthTokenByteArray[0] = (byte)(inSrc[inOffset] & LENGTH_TOKEN_BIT);	//LengthTagを落として値のみ取り出す。
			return lengthTokenByteArray;
		}
		// For 0x82 the count is 2, so two length bytes follow the first byte.
		tokenLength = inSrc[inOffset] & LENGTH_TOKEN_BIT;
		nOffset += 1;
		
		if (tokenLength == 0) {	//不定長の場合の処理
			while(true) {
				// At least two bytes must remain to test for the end-of-contents pair. Running out
				// before they are found is decode error 22.
				if(inSrc.length <= nOffset + 1) { 
					throw new ASN1DecodingException((short)22);	//不定長に対してデータが異常な場合はエラー
				} else if(inSrc[nOffset] ==  0x00 && inSrc[nOffset + 1] == 0x00){
					//EOC部の終了判定 
					lengthTokenByteArray = getEncodeLengthFieldByte();
					// The two zero bytes themselves are not added to fLengthValue. The returned
					// token is the definite encoding of the summed nested lengths.
					fUndefinedLengthFlg = true;
					return lengthTokenByteArray;
				}
				//　下位TLV解析 => Valueの長さの合計
				ASN1Object obj = new ASN1Object(inSrc ,nOffset , inDecoder);
				// Each nested element adds its whole TLV length, so the total covers every tag,
				// length and value up to the end-of-contents bytes.
				fLengthValue += obj.getTLV().length;
				// The offset moves past the nested element so the next loop pass reads the
				// following TLV or the end-of-contents pair.
				nOffset += obj.getDecodedLength(); 
			}
		}
		lengthTokenByteArray = new byte[tokenLength + 1];
		lengthTokenByteArray[0] =  inSrc[inOffset];
			
		try{	
			// If the input ends before tokenLength bytes, the index exception is rethrown below as
			// an ASN1DecodingException with the original as its cause.
			System.arraycopy(inSrc, inOffset+1, lengthTokenByteArray, 1, tokenLength);
		}catch(ArrayIndexOutOfBoundsException ex){
			ASN1DecodingException ee = new ASN1DecodingException("Illegal Length");
			ee.initCause(ex);
			throw ee;
		}
		return lengthTokenByteArray;
	}	
	
	/**
	 * [フィールドバイト列エンコード]　長さフィールドバイト列のエンコードを実施する。</BR>
	 * </DT>
	 *  
	 * @return	長さフィールドバイト列
	 */
	private byte[] getEncodeLengthFieldByte() {
		// エンコードバイト数を計算
		int byteLength = ASN1Util.getUnsignedIntegerUseByteLength((int)fLengthValue);
		
		int nOffset = 0;
		// Values above 0x7F need the long form, so one byte is added for the leading count byte;
		// 300 needs 2 value bytes and 3 in total.
		if(fLengthValue > LENGTH_FIELD_BYTE_LIMIT) {
			byteLength++; // 先頭に1バイト追加
		}
		byte[] returnByte = new byte[byteLength];
		
		int valueLength = (int)fLengthValue;
		if(valueLength <= LENGTH_FIELD_BYTE_LIMIT) { // 1バイトでエンコードできる場合
			// そのままエンコードを行って返す
			ASN1Util.integerToByteArray(valueLength, returnByte, nOffset);
		} else {
			// The count byte minus 0x80 as a byte equals the count with the top bit set; for a
			// count of 2, 2 - 0x80 = -126, which is 0x82.
			returnByte[nOffset] = (byte)(byteLength - 1);
			returnByte[nOffset] = (byte)(returnByte[nOffset] - 0x80);
			byte[] bTemp = ASN1Util.integerToByteArray(valueLength);
			// If the bytes from integerToByteArray start with 0x00 and there is more than one,
			// that leading zero is skipped. Only significant bytes then follow the count byte, so
			// 300 gives 0x82 0x01 0x2C.
			if (bTemp[0] == 0x00 && (bTemp.length != 1)){
				System.arraycopy(bTemp, 1, returnByte, nOffset + 1, byteLength - 1);
			}else{
				System.arraycopy(bTemp, 0, returnByte, nOffset + 1, byteLength - 1);
			}
		}
		return returnByte;
	}
	/**
	 * [冗長表現チェック] 長さフィールドの冗長表現をチェックする。</BR>
	 * 
	 * @param inLenLength	長さフィールドの長さ値(VALUEを除く)
	 * 
	 * @param inLenData		長さフィールド(VALUEをunsignedIntegerに変換した値)
	 *   
	 * @return	true 冗長表現が使われている場合
	 * 
	 */
	private boolean checkLengthRedundancy(int inLenLength, int inLenData) {
		int byteLen;
		// A value of 0x7F or less belongs in the short form, so any long form for it, even 0x81
		// 0x05, is redundant.
		if(inLenData <= LENGTH_FIELD_BYTE_LIMIT) {	
			if(inLenLength != 0) {
				return true; // 短い長さ表現でエンコードすべき値なのに長い長さ表現が使われている
			}
		} else {
			// Above 0x7F the form is redundant when more length bytes are used than
			// getUnsignedIntegerUseByteLength reports as needed.
			byteLen = ASN1Util.getUnsignedIntegerUseByteLength(inLenData);
			if(byteLen < inLenLength) {
				return true;
			}
		}
		return false;
	}

}
