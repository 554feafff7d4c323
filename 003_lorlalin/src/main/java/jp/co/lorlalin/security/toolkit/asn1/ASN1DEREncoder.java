/*
 * Narrows the BER encoder to DER for two types. Bit strings get their padding bits forced to zero
 * before the base encoder writes them. SET contents are encoded element by element, sorted by
 * their encoded bytes and written in that order. Everything else is inherited from the BER
 * encoder.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.ArrayList;
import java.util.Vector;

/*******************************************************************************
 *
 *  ASN1DEREncoder.java
 *
 *  * class概要説明 *
 *   ASN1のEncode処理をDERに基き行う。
 *
*******************************************************************************/

public class ASN1DEREncoder extends ASN1BEREncoder {

	/**
	 * BitStringをエンコードする(DER)
	 * <br>
	 * @param inBitStringValue
	 *            エンコードするBitString
	 * @param inUnUseBitNum
	 *            未使用ビット数
	 * @param outBuf
	 *            出力バッファ
	 * @param outBufOffset
	 *            出力バッファオフセット
	 * @throws ASN1EncodingException
	 * 不正なデータタイプ・フォーマットの場合
	 * @return エンコードのバイト長
	 */
	public long encodeBitString(
		byte[] inBitStringValue,
		int inUnUseBitNum,
		byte[] outBuf,
		int outBufOffset)
		throws ASN1EncodingException {
		// 引数チェック
		if (inBitStringValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		// 空データはそのままエンコードする
		if (inBitStringValue.length == 0) {
				// With no bytes there is no last byte to mask, so the input goes straight to the
				// base encoder.
				return super.encodeBitString(inBitStringValue, inUnUseBitNum, outBuf, outBufOffset);
		}
		// 指定した未使用ビット数分のフラグを生成し、未使用ビットを0にする
		byte[] derBitStringValue = ASN1Util.arraycopy(inBitStringValue);
		// The mask keeps only the used bits of the last byte; e.g. 3 unused bits give 0xFF << 3 =
		// 0xF8, clearing the low three bits.
		byte bUnUsedBitFlag = (byte)(0xff << inUnUseBitNum); 
		derBitStringValue[derBitStringValue.length - 1] &= bUnUsedBitFlag;
		
		return super.encodeBitString(derBitStringValue, inUnUseBitNum, outBuf, outBufOffset);
	}
	
	/**
	 * Setをエンコードする(DER)。
	 * <br>
	 * @param inValue
	 *            エンコードするSet
	 * @param outBuf
	 *            出力バッファ
	 * @param outBufOffset
	 *            出力バッファオフセット
	 * @throws ASN1EncodingException
	 * 不正なデータタイプ・フォーマットの場合
	 * @return エンコードのバイト長
	 */
	public long encodeSet(Vector inValue, byte[] outBuf, int outBufOffset)
		throws ASN1EncodingException {
		// 引数チェック
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}
		// Fails before anything is written if the content would not fit after the offset.
		if(getEncodeLengthSet(inValue) + outBufOffset > outBuf.length){
			throw new IllegalArgumentException (
					"Output buffer too small for specified offset and length");
		}
		
		int nSize = inValue.size();

		// Setの中身のそれぞれの要素をエンコードしてソート
		ArrayList vecBytes = new ArrayList(nSize);
		for (int i = 0; i < nSize; i++) {
			ASN1Object obj = (ASN1Object) inValue.elementAt(i);
			// Each element is encoded with this encoder, so nested values follow the same DER
			// rules before the sort compares their bytes.
			vecBytes.add(obj.encode(this));
		}
		ASN1Util.quickSort(vecBytes, 0, vecBytes.size() - 1);

		// 結果を返す準備
		int nOffset = 0;

		// エンコード結果をソート後の順番で連結する
		for (int i = 0; i < nSize; i++) {
			byte[] bTemp = (byte[])vecBytes.get(i);
			System.arraycopy(bTemp, 0, outBuf, outBufOffset + nOffset, bTemp.length);
			nOffset += bTemp.length;
		}
		// The count covers only the concatenated elements; no tag or length is written here.
		return nOffset;
	}
}
