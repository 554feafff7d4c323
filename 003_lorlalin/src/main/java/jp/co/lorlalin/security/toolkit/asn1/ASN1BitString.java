/*
 * Holds an ASN.1 BIT STRING as a byte array plus a count of used bits. It can be built from raw
 * bytes, from a boolean array, or by decoding a TLV or an existing ASN1Object. The building
 * constructors check the bit count, keep only the bytes those bits need and record the BER value
 * length in the base class. The decoding constructors let the base class parse the input, then
 * call decodeInitialize to check the tag, flatten a constructed form and take the bit count from
 * the leading unused-bit octet. encode writes tag and length through the base class and the value
 * through the chosen encoder, passing the padding bit count derived from the used-bit count.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/*******************************************************************************

ASN1BitString.java

* class概要説明 *
  ASNBitStringを扱うクラス。

********************************************************************************/

public class ASN1BitString extends ASN1Any {
	public static final byte TAG_NUMBER = 0x03;
	private byte[] fBitByteValue = null;
	private int fUseBitNum = 0;

	/**
	 * 
	 * コンストラクタ。
	 * 
	 * @param inByteData
	 *            入力データ（ASN.1の値部に相当）
	 * @param inUseBitNum
	 *            使用ビット数
	 * @exception IllegalArgumentException
	 *                パラメータが不正な場合
	 */
	public ASN1BitString(byte[] inByteData, int inUseBitNum) {
		super(TAG_NUMBER, false, (byte) 0);
		if (inByteData == null) {
			throw new IllegalArgumentException("No input data given");
		}
		// Rejects a negative count, a zero count with non-empty data, and a count larger than the
		// data holds; e.g. 2 bytes allow at most 16 bits, so 17 fails, while an empty array with
		// count 0 passes.
		if ((inUseBitNum < 0)
				|| ((inUseBitNum == 0) && (inByteData.length != 0))
				|| (inByteData.length * 8 < inUseBitNum)) {
			throw new IllegalArgumentException("Illegal UseBit Number");
		}

		// Only the leading bytes reported for the used bits are copied, so input bytes beyond that
		// count are dropped.
		int nByteNum = ASN1Util.getByteCountToBit(inUseBitNum);

		fBitByteValue = new byte[nByteNum];
		System.arraycopy(inByteData, 0, fBitByteValue, 0, nByteNum);
		fUseBitNum = inUseBitNum;

		ASN1BEREncoder encoder = new ASN1BEREncoder();
		// The value length is always computed with a BER encoder here, whatever encoder is later
		// passed to encode.
		setEncodeValueLength(encoder.getEncodeLengthBitString(fBitByteValue));

	}

	/**
	 * 
	 * コンストラクタ。
	 * 
	 * @param inBoolData
	 *            boolean配列
	 * @exception IllegalArgumentException
	 *                パラメータが不正な場合
	 */
	public ASN1BitString(boolean[] inBoolData) {
		// The array length becomes the used-bit count, so each element maps to one bit of the
		// stored bytes.
		this(ASN1Util.booleanArrayToByteArray(inBoolData), inBoolData.length);
	}

	/**
	 * 
	 * コンストラクタ。 <br>
	 * 引数として与えられたTLVのバイト列を解析しASN1BitStringクラスオブジェクトを生成する。
	 * 
	 * @param inTLV
	 *            入力データ
	 * @param inDecoder
	 *            デコーダ
	 * @exception ASN1DecodingException
	 *                タグが一致しない場合など、解析時に不整合があった場合
	 */
	public ASN1BitString(byte[] inTLV, ASN1Decoder inDecoder)
			throws ASN1DecodingException {
		super(inTLV, inDecoder);
		decodeInitialize(inDecoder);
	}

	/**
	 * 
	 * コンストラクタ。 <br>
	 * 引数として与えられたASN1Objectクラスオブジェクトを元にASN1BitStringクラスオブジェクトを生成する。<br>
	 * 引数がASN1Implicitクラスのオブジェクトの場合はタグ番号・クラス情報を上書きしてからDecodeを行う。
	 * 
	 * @param inObj
	 *            入力データ
	 * @param inDecoder
	 *            デコーダ
	 * @exception ASN1DecodingException
	 *                ASN.1の構文にそったデータがない（タグ番号が合わない、など）場合
	 */
	public ASN1BitString(ASN1Object inObj, ASN1Decoder inDecoder)
			throws ASN1DecodingException {
		super(inObj, inDecoder);
		if (inObj instanceof ASN1Implicit) {
			/* タグ番号・クラス情報を上書き */
			changeTagNumber(TAG_NUMBER, getStructuredFlg(),
					(byte) 0);
		}
		decodeInitialize(inDecoder);
	}

	/**
	 * 使用しているビット数を取得する。
	 * 
	 * @return 使用しているビット数
	 */
	public int getUseBitNum() {
		return fUseBitNum;
	}

	/** ASN.1の値部に変換した際のバイト数を取得する。
	 * 
	 * @return バイト数
	 */
	public int getByteCount() {
		return ASN1Util.getByteCountToBit(getUseBitNum());
	}

	/**
	 * ASN1encode前の値をbyte配列で取得する。
	 * 
	 * @return ASN1encode前の値
	 */
	public byte[] getBytes() {
		// Returns the stored array itself, so changes made through it alter what encode later
		// writes.
		return fBitByteValue;
	}

	/**
	 * BitString値をboolean配列として取得する。
	 * 
	 * @return BitString値
	 */
	public boolean[] getBooleanArray() {
		boolean[] ret = new boolean[getUseBitNum()];

		// Bits are read most significant first (mask 0x80 >> j), and the return below stops as
		// soon as bit index fUseBitNum - 1 is filled; e.g. with 10 bits it returns at byte 1, bit
		// 1. With 0 bits the body never runs and an empty array is returned.
		for (int i = 0; i < getUseBitNum(); i++) {
			for (int j = 0; j < 8; j++) {
				if ((fBitByteValue[i] & (0x80 >> j)) == 0) {
					ret[i * 8 + j] = false;
				} else {
					ret[i * 8 + j] = true;
				}
				if (i * 8 + j >= fUseBitNum - 1) {
					return ret;
				}
			}
		}

		return ret;
	}

	/**
	 * オブジェクトのエンコードに必要なバイト長を取得する。
	 * 
	 * @return エンコードに必要なバイト長
	 * @param inEncoder
	 *            ASN1Encoderのインスタンス
	 */
	public long getEncodedLength(ASN1Encoder inEncoder) {
		// Ignores the argument and returns the length already recorded in the base class.
		return super.getEncodedLength();
	}

	/**
	 * 
	 * TLVのバイト列をエンコードする。 <br>
	 * タグ部・レングス部のエンコードは基本クラスのメソッドを利用し、
	 * 値部は使用するASN1Encoderによりエンコードする。
	 * 
	 * @return エンコードのバイト長
	 * @param outBuffer
	 *            出力データ
	 * @param outOffset
	 *            出力データ格納オフセット
	 * @param inEncoder
	 *            エンコーダ
	 * @exception IllegalArgumentException
	 *                使用するエンコーダがない場合
	 */
	public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int outOffset)
			throws ASN1EncodingException {
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);

		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}

		int nOffset = 0;
		nOffset += encodeTag(outBuffer, outOffset + nOffset);
		nOffset += encodeLength(outBuffer, outOffset + nOffset);
		// The unused count is the padding in the last byte; e.g. 3 bytes holding 17 used bits give
		// 24 - 17 = 7.
		int nUnUsedBitNum = getByteCount() * 8 - fUseBitNum;
		nOffset += useEncoder.encodeBitString(fBitByteValue, nUnUsedBitNum,
				outBuffer, outOffset + nOffset);

		return nOffset;
	}

	// decode初期化
	private void decodeInitialize(ASN1Decoder inDecoder)
			throws ASN1DecodingException {
		/* タグ部のチェック */
		if (equalTag(TAG_NUMBER, (byte) 0) != true) {
			throw new ASN1DecodingException(ASN1DecodingException.MISMATCHED_TAG);
		}
		/* 構造化フラグのチェック */
		if (getStructuredFlg() == true) {
			/* 前処理 */
			setValue(inDecoder.decodeStructuredBitString(getValue()));
			/* 構造BitStringの場合はLengthを再設定する必要がある */
			setLength(getValue().length);
			// The value now holds the flattened content with its length reset above, so the object
			// is marked primitive for later use.
			setStructuredFlg(false);
		}

		fBitByteValue = inDecoder.decodeBitString(getValue());
		// The first content octet gives the number of unused bits; e.g. 2 decoded bytes with a
		// leading octet of 3 give 16 - 3 = 13 used bits.
		fUseBitNum = fBitByteValue.length * 8 - getValue()[0];
	}
}
