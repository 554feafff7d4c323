/*
 * Encodes ASN.1 values into BER content bytes. Each encodeX method writes only the value part,
 * never a tag or length, into a caller-supplied array at a given offset, and returns how many
 * bytes it wrote. Before writing, every encodeX asks its matching getEncodeLengthX for the size
 * and rejects a buffer that cannot hold it, so each pair must always agree. SEQUENCE, SET and
 * explicit values recurse through ASN1Object.encode and getEncodedLength, passing this encoder
 * back in. encodeImplicit and getEncodeLengthImplicit instead choose the primitive method by the
 * object's runtime type, and the encoder keeps no mutable state.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <pre>
 * ASN.1のエンコードを行うBEREncoderクラス
 * </pre>
 * 
 */
public class ASN1BEREncoder implements ASN1Encoder {
	
	/**
	 * Fixed content bytes for the one OID in REASONCODE_OID. encodeObjectIdentifier copies them
	 * unchanged and getEncodeLengthObjectIdentifier returns their length, so the shortcut gives
	 * the same size in both paths.
	 */
	private static final byte[] REASONCODE_ENC = new byte[] {
		(byte)0x55, (byte)0x1D, (byte)0x15
	};
	/**
	 * Compared with String.equals against the whole dotted input, so only an exact textual match
	 * takes the precomputed path; a spelling with leading zeros or spaces goes through normal
	 * parsing.
	 */
	private static final String REASONCODE_OID = "2.5.29.21";

	public ASN1BEREncoder() {
		super();

	}

	/**
	 * INTEGERのバイト列をエンコードする。
	 * @param inValue INTEGERのバイト列
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeInteger(byte[] inValue, byte[] outBuf, int outBufOffset) throws ASN1EncodingException {
		// The bytes are copied exactly as given, so the caller must supply the INTEGER content
		// already in its final two's-complement form. An empty array is rejected because the
		// content must hold at least one byte.
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		if (inValue.length == 0) {
			throw new IllegalArgumentException("Illegal data length");
		}

		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		// The size check adds the offset to the content length. With a 10-byte buffer, offset 8
		// and 3 input bytes, 3 + 8 = 11 > 10, so the call fails before anything is written.
		if ((getEncodeLengthInteger(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}
		
		System.arraycopy(inValue, 0, outBuf, outBufOffset, inValue.length);
		return inValue.length;
	}

	/**
	 * SEQUENCEオブジェクトをエンコードする。
	 * @param inValue SEQUENCEオブジェクト
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeSequence(Vector inValue, byte[] outBuf, int outBufOffset) throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		// Every element's getEncodedLength is summed first, so the whole sequence is known to fit
		// at this level before the first element writes.
		if ((getEncodeLengthSequence(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		// nOffset is the running count of bytes written relative to outBufOffset. Each element is
		// placed right after the previous one, and the final sum is the return value. Elements go
		// out in Vector order, and an entry that is not an ASN1Object fails the cast.
		int nOffset = 0;
		for (int i = 0; i < inValue.size(); i++) {
			ASN1Object obj = (ASN1Object)inValue.elementAt(i);
			
			nOffset += obj.encode(this, outBuf, (outBufOffset + nOffset));
		}
		
		return nOffset;
	}

	/**
	 * SETオブジェクトをエンコードする。
	 * @param inValue SETオブジェクト
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeSet(Vector inValue, byte[] outBuf, int outBufOffset) throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		if ((getEncodeLengthSet(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		// Works the same way as encodeSequence: elements are written in Vector order with no
		// sorting, each at the running offset.
		int nOffset = 0;
		for (int i = 0; i < inValue.size(); i++) {
			ASN1Object obj = (ASN1Object)inValue.elementAt(i);
			
			nOffset += obj.encode(this, outBuf, (outBufOffset + nOffset));
		}
		
		return nOffset;
	}

	/**
	 * bit-stringのバイト列をエンコードする。
	 * @param inValue bit-stringのバイト列
	 * @param inUnUseBitNum 使用していないビット数
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeBitString(byte[] inValue, int inUnUseBitNum, byte[] outBuf, int outBufOffset)
								throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}
		
		if ((getEncodeLengthBitString(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		// The first content byte carries the unused-bit count and the data follows it, so the
		// total is always one more than inValue.length.
		outBuf[outBufOffset] = (byte)inUnUseBitNum;
		// A count outside 0..7 raises ASN1EncodingException with code 5.
		if (inUnUseBitNum > 7 || inUnUseBitNum < 0) {
			throw new ASN1EncodingException((short) 5);
		}
		System.arraycopy(inValue, 0, outBuf, outBufOffset + 1, inValue.length);
		
		return (inValue.length + 1);
	}

	/**
	 * 文字列のバイト列をエンコードする。
	 * @param inValue 文字列のバイト列
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeString(byte[] inValue, byte[] outBuf, int outBufOffset) throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}
		
		if ((getEncodeLengthString(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}
		
		// String content is copied byte for byte, and any character conversion happens before this
		// call. ASN1BMPString, for example, already holds UTF-16 bytes.
		System.arraycopy(inValue, 0, outBuf, outBufOffset, inValue.length);
		
		return inValue.length;
	}

	/**
	 * Object Identifier文字列をエンコードする。
	 * @param inValue Object Identifier文字列
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeObjectIdentifier(String inValue, byte[] outBuf, int outBufOffset)
									throws ASN1EncodingException {
		
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		// An empty OID string is rejected before any parsing.
		if (inValue.length() == 0) {
			throw new IllegalArgumentException("Illegal data length");
		}
		
		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}
		
		if ((getEncodeLengthObjectIdentifier(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		if (inValue.equals(REASONCODE_OID)) {
			final byte[] bReasonCode = REASONCODE_ENC;
			final int nOutLen = bReasonCode.length;
			System.arraycopy(bReasonCode, 0, outBuf, outBufOffset, nOutLen);
			return nOutLen;
		}

		// The general path splits the string on "." and parses each arc as an int. A non-numeric
		// arc becomes an IllegalArgumentException with the NumberFormatException kept as its
		// cause.
		int nOffset = outBufOffset;
		String[] strArray = ASN1Util.divideString(inValue, ".");

		int[] intArray = new int[strArray.length];

		for (int i = 0; i < strArray.length; i++) {
			try {
				intArray[i] = Integer.parseInt(strArray[i]);
			} catch (NumberFormatException e) {
				IllegalArgumentException ee =
									new IllegalArgumentException("Number Format Error");
				ee.initCause(e);
				
				throw ee;
			}
		}

		// The first two arcs share one value, first × 40 + second, so at least two arcs must be
		// present. For 1.2.840 this gives 42, which is below 0x80 and is written as the single
		// byte 0x2A.
		int tempValue = (intArray[0] * 40) + intArray[1];
		
		// A value of 0x80 or more is split into 7-bit groups, most significant first. Every byte
		// except the last has bit 7 set, and the last has it cleared, which marks where the value
		// ends.
		if (tempValue >= 0x80) {
			int nByteNum = ASN1Util.getUnsignedIntegerUseByteLength(tempValue, 7);
			for (int j = 0; j < nByteNum; j++) {
				outBuf[nOffset] = (byte)(tempValue  >> (7 * (nByteNum - 1 - j)));
				if (j != nByteNum - 1) {
					outBuf[nOffset] |= 0x80;
				} else {
					outBuf[nOffset] &= 0x7f;
				}
				nOffset++;
			}
		} else {
			outBuf[nOffset++] = (byte)tempValue;
		}

		// The remaining arcs use the same base-128 scheme. For arc 840 in two groups, the first
		// byte is (840 >> 7) | 0x80 = 0x86 and the second is the low byte 0x48 with bit 7 cleared,
		// giving 0x86 0x48.
		for (int i = 2; i < intArray.length; i++) {
			int nByteNum = ASN1Util.getUnsignedIntegerUseByteLength(intArray[i], 7);
			for (int j = 0; j < nByteNum; j++) {
				outBuf[nOffset] = (byte)(intArray[i] >> (7 * (nByteNum - 1 - j)));
				if (j != nByteNum - 1) {
					outBuf[nOffset] |= 0x80;
				} else {
					outBuf[nOffset] &= 0x7f;
				}
				nOffset++;
			}
		}
		
		return nOffset - outBufOffset;
	}

	/**
	 * ASN.1Objectのexplicitエンコードを行う。
	 * @param inASN1Obj ASN1Objectオブジェクト
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeExplicit(ASN1Object inASN1Obj, byte[] outBuf, int outBufOffset)
										throws ASN1EncodingException {
		if (inASN1Obj == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		// No buffer check is made here. The wrapped object's encode writes at the same offset, and
		// its byte count is returned unchanged.
		return inASN1Obj.encode(this, outBuf, outBufOffset);
	}
	
	/**
	 * ANYデータのエンコードを行う。
	 * @param inValue ANYデータ
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeAny(byte[] inValue, byte[] outBuf, int outBufOffset)
										throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}
		
		if ((getEncodeLengthAny(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		// An empty ANY value passes the checks above, writes nothing and returns 0.
		if (inValue.length == 0) {
			return 0;
		}

		System.arraycopy(inValue, 0, outBuf, outBufOffset, inValue.length);
		return inValue.length;
	}
	
	/**
	 * Boolean型データのエンコードを行う。
	 * @param inValue Boolean型データ
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeBoolean(boolean inValue, byte[] outBuf, int outBufOffset)
									throws ASN1EncodingException {
		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		if ((getEncodeLengthBoolean(inValue) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		// TRUE is written as 0xFF and FALSE as 0x00, always as a single content byte.
		if (inValue) {
			outBuf[outBufOffset] = (byte)0xFF;
		} else {
			outBuf[outBufOffset] = (byte)0x00;
		}

		return 1;
	}

	/**
	 * UTCTimeのエンコードを行う。
	 * @param inValue UTCTime時刻
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @param inOmissionSecondFlg 下位2桁を省略するフラグ(false:省略しない true:省略する)
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeUTCTime(Date inValue, byte[] outBuf, int outBufOffset,
								boolean inOmissionSecondFlg)
									throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		if ((getEncodeLengthUTCTime(inValue, inOmissionSecondFlg) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}
		
		StringBuffer strData = new StringBuffer();
		byte[] bData = null;
		int temp = 0;
		// The length is always 13 whatever inOmissionSecondFlg says, so seconds are always
		// written: YYMMDDHHMMSS followed by 'Z'.
		long nEncLen = getEncodeLengthUTCTime(inValue, inOmissionSecondFlg);	
		// Fields are read in GMT so that the trailing 'Z' holds whatever the default time zone is.
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		Calendar cal = Calendar.getInstance(tmz);

		cal.setTime(inValue);
		temp = cal.get(Calendar.YEAR);
		// Only the last two year digits are kept, e.g. 2005 % 100 = 5, which is then padded to
		// "05".
		temp %= 100;
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));

		temp = cal.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so the value is incremented before padding; index 2
		// becomes "03".
		if (++temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		temp = cal.get(Calendar.DAY_OF_MONTH);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		temp = cal.get(Calendar.HOUR_OF_DAY);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));

		temp = cal.get(Calendar.MINUTE);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		temp = cal.get(Calendar.SECOND);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		strData.append('Z');
		try {
			bData = strData.toString().getBytes("US-ASCII");
		} catch (UnsupportedEncodingException ex) {
			ASN1EncodingException ee = 
				new ASN1EncodingException("Unsupported US-ASCII Encoding");
			ee.initCause(ex);
			
			throw ee;
		}
		// Exactly nEncLen bytes are copied. This matches the 13 characters built above because
		// every field is padded to two digits.
		System.arraycopy(bData, 0, outBuf, outBufOffset, (int)nEncLen);
		
		return nEncLen;
	}

	/**
	 * GeneralizedTimeのエンコードを行う。
	 * @param inValue GeneralizedTime時刻
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置 
	 * @param inOmissionSecondFlg 下位2桁を省略するフラグ(false:省略しない true:省略する)
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeGeneralizedTime(Date inValue, byte[] outBuf, int outBufOffset,
								boolean inOmissionSecondFlg)
									throws ASN1EncodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		if ((getEncodeLengthGeneralizedTime(inValue, inOmissionSecondFlg) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		StringBuffer strData = new StringBuffer();
		byte[] bData = null;
		int temp = 0;
		long nEncLen = getEncodeLengthGeneralizedTime(inValue, inOmissionSecondFlg);	
		// Turns the computed total back into the number of fraction digits, since nEncLen - 13 - 4
		// + 1 = nEncLen - 16. A total of 15 (no fraction) gives -1, 17 gives 1 and 19 gives 3.
		final long nDecimalLength = nEncLen - 13 - 4 + 1;
		
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		Calendar cal = Calendar.getInstance(tmz);

		cal.setTime(inValue);
		temp = cal.get(Calendar.YEAR);
		// The year is written without padding, so a four-digit year yields the 14 date-time digits
		// that the length method counts.
		strData.append(String.valueOf(temp));

		temp = cal.get(Calendar.MONTH);
		if (++temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		temp = cal.get(Calendar.DAY_OF_MONTH);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		temp = cal.get(Calendar.HOUR_OF_DAY);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));

		temp = cal.get(Calendar.MINUTE);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));
		
		temp = cal.get(Calendar.SECOND);
		if (temp < 10) {
			strData.append('0');
		}
		strData.append(String.valueOf(temp));

		// With one digit the value is millis / 100, e.g. 500 → "5". With two it is millis / 10
		// padded to two digits, e.g. 50 → 5 → "05". With three it is millis padded to three
		// digits, e.g. 5 → "005". The length method has already dropped trailing zeros, so 500
		// never reaches the three-digit case.
		if (nDecimalLength > 0) {
			strData.append('.');
			temp = cal.get(Calendar.MILLISECOND);
			if (nDecimalLength == 1) {
				temp /= 100;
			} else if (nDecimalLength == 2) {
				temp /= 10;
				if (temp < 10) {
					strData.append('0');
				}
			} else {
				if (temp < 10) {
					strData.append("00");
				} else if (temp < 100) {
					strData.append('0');
				}
			}

			strData.append(String.valueOf(temp));
		}
		
		strData.append('Z');
		try {
			bData = strData.toString().getBytes("US-ASCII");
		} catch (UnsupportedEncodingException ex) {
			ASN1EncodingException ee = 
				new ASN1EncodingException("Unsupported US-ASCII Encoding");
			ee.initCause(ex);
			
			throw ee;
		}
		// The copy trusts nEncLen to equal the built string's length, so any change to the digits
		// written here must also change getEncodeLengthGeneralizedTime.
		System.arraycopy(bData, 0, outBuf, outBufOffset, (int)nEncLen);
		
		return nEncLen;
	}
	
	/**
	 * INTEGER型のエンコード長を計算する。
	 * @param inValue INTEGERのバイト列
	 * @return エンコード長
	 */
	public long getEncodeLengthInteger(byte[] inValue) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		return inValue.length;
	}

	/**
	 * SEQUENCE型のエンコード長を計算する。
	 * @param inValue SEQUENCEオブジェクト
	 * @return エンコード長
	 */
	public long getEncodeLengthSequence(Vector inValue) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		// Each element's getEncodedLength(this) is summed, so any tag and length bytes a nested
		// object adds are counted by that object.
		int nRet = 0;
		for (int i = 0; i < inValue.size(); i++) {
			ASN1Object obj = (ASN1Object)inValue.elementAt(i);
			
			nRet += obj.getEncodedLength(this);
		}
		
		return nRet;
	}
	
	/**
	 * SET型のエンコード長を計算する。
	 * @param inValue SETオブジェクト
	 * @return エンコード長
	 */
	public long getEncodeLengthSet(Vector inValue) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		int nRet = 0;
		for (int i = 0; i < inValue.size(); i++) {
			ASN1Object obj = (ASN1Object)inValue.elementAt(i);
			
			nRet += obj.getEncodedLength(this);
		}
		
		return nRet;
	}

	/**
	 * bit-string型のエンコード長を計算する。
	 * @param inValue bit-stringのバイト列
	 * @return エンコード長
	 */
	public long getEncodeLengthBitString(byte[] inValue) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		return (inValue.length + 1);
	}

	/**
	 * 文字列型のエンコード長を計算する。
	 * @param inValue 文字列のバイト列
	 * @return エンコード長
	 */
	public long getEncodeLengthString(byte[] inValue) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}

		return inValue.length;
	}

	/**
	 * Object Identifier文字列のエンコード長を計算する。
	 * @param inValue Object Identifier文字列
	 * @return エンコード長
	 */
	public long getEncodeLengthObjectIdentifier(String inValue) {
		if (inValue == null){
			throw new IllegalArgumentException("No input data given");
		}
		
		if (inValue.equals(REASONCODE_OID)) {
			return REASONCODE_ENC.length;
		}
		
		String[] strArray = ASN1Util.divideString(inValue, ".");
		int[] intArray = new int[strArray.length];

		for (int i = 0; i < strArray.length; i++) {
			try {
				intArray[i] = Integer.parseInt(strArray[i]);
			} catch (NumberFormatException e) {
				IllegalArgumentException ee =
								new IllegalArgumentException("Number Format Error");
				ee.initCause(e);
				
				throw ee;
			}
		}

		// Mirrors encodeObjectIdentifier: one group count for the combined first two arcs plus one
		// per remaining arc, each from getUnsignedIntegerUseByteLength with 7-bit groups. The
		// encoder's buffer check relies on this total, so both methods must stay in step.
		int nByteNum = 0;
		int tempValue = (intArray[0] * 40) + intArray[1];

		nByteNum += ASN1Util.getUnsignedIntegerUseByteLength(tempValue, 7);

		for (int i = 2; i < intArray.length; i++) {
			nByteNum += ASN1Util.getUnsignedIntegerUseByteLength(intArray[i], 7);
		}

		return nByteNum;
	}

	/**
	 * ASN1Objectのexplicitエンコード長を計算する。
	 * @param inASN1Obj ASN1Objectオブジェクト
	 * @return エンコード長
	 */
	public long getEncodeLengthExplicit(ASN1Object inASN1Obj) {
		if (inASN1Obj == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		// Returns whatever length the wrapped object reports for this encoder.
		return inASN1Obj.getEncodedLength(this);
	}
	
	/**
	 * ANY型のエンコード長を計算する。
	 * @param inValue ANYデータ
	 * @return エンコード長
	 */
	public long getEncodeLengthAny(byte[] inValue) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		return inValue.length;
	}

	/**
	 * boolean型のエンコード長を計算する。
	 * @param inValue boolean型のデータ
	 * @return エンコード長
	 */
	public long getEncodeLengthBoolean(boolean inValue) {
		return 1;
	}

	/**
	 * UTCTimeのエンコード長を計算する。
	 * @param inValue UTCTime時刻
	 * @param inOmissionSecondFlg 下位2桁を省略するフラグ(false:省略しない true:省略する)
	 * @return エンコード長
	 */
	public long getEncodeLengthUTCTime(Date inValue, boolean inOmissionSecondFlg) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		// The base 11 plus the 2 seconds digits; the flag is not consulted, so the result is
		// always 13.
		int nLength = 11;
		nLength += 2;	// 下位2桁は固定
		
		return nLength;
	}

	/**
	 * GeneralizedTimeのエンコード長を計算する。
	 * @param inValue GeneralizedTime時刻
	 * @param inOmissionSecondFlg 下位2桁を省略するフラグ(false:省略しない true:省略する)
	 * @return エンコード長
	 */
	public long getEncodeLengthGeneralizedTime(Date inValue, boolean inOmissionSecondFlg) {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		int nMilisec = 0;
		int nMiliSecdigit = 3;
		int nLength = 13;
		
		// This Calendar uses the default time zone while the encoder uses GMT; only the
		// millisecond field is read here.
		Calendar cal = Calendar.getInstance();
		cal.setTime(inValue);
		nMilisec = cal.get(Calendar.MILLISECOND);

		// With zero milliseconds the result is 15 (14 digits plus 'Z') and no fraction is written.
		// Otherwise 16 covers the 14 digits, '.' and 'Z', plus three fraction digits less one for
		// each trailing zero, at most two.
		if (nMilisec == 0) {
			nLength += 2;	// 下位2桁は固定
		} else {
			// 小数点(1桁目とする)
			nLength += 3;
			// For example, 250 divides by 10 but not by 100, so one digit is dropped; the total is
			// 18, written as ".25".
			for (int i = 0; i < 2; i++) {
				if ((nMilisec % ASN1Util.pow(10, i + 1)) == 0) {
					nMiliSecdigit--;
				} else {
					break;
				}

			}
			nLength += nMiliSecdigit;
		}
		
		return nLength;
	}

	/**
	 * 上位のタグが暗黙タグの場合のエンコード長を計算する
	 * @param inAsnObj 上位タグが付くASN1Object
	 * @return エンコード長
	 */
	public long getEncodeLengthImplicit(ASN1Object inAsnObj) {
		long nEncodeLength = 0;
		
		if (inAsnObj == null) {
			throw new IllegalArgumentException("No input data given");
		}

		// The branch is chosen by runtime type, and the first matching instanceof wins.
		// ASN1Enumerated reuses the INTEGER rule and ASN1OctetString the string rule.
		// ASN1BMPString extends ASN1String, so it takes the string branch, and an object of none
		// of these types yields 0.
		if (inAsnObj instanceof ASN1BitString) {
			nEncodeLength =
			getEncodeLengthBitString(((ASN1BitString)inAsnObj).getBytes());
		} else if (inAsnObj instanceof ASN1Boolean) {
			nEncodeLength =
			getEncodeLengthBoolean(((ASN1Boolean)inAsnObj).getBoolean());
		} else if (inAsnObj instanceof ASN1Explicit) {
			nEncodeLength =
			getEncodeLengthExplicit(((ASN1Explicit)inAsnObj).getObject());
		} else if (inAsnObj instanceof ASN1GeneralizedTime) {
			nEncodeLength =
			getEncodeLengthGeneralizedTime(((ASN1GeneralizedTime)inAsnObj).getTime(),
							((ASN1GeneralizedTime)inAsnObj).getOmissionSecondFlg());
		} else if (inAsnObj instanceof ASN1Integer) {
			nEncodeLength =
			getEncodeLengthInteger(((ASN1Integer)inAsnObj).getBytes());
		} else if (inAsnObj instanceof ASN1Enumerated) {
			nEncodeLength =
			getEncodeLengthInteger(((ASN1Enumerated)inAsnObj).getBytes());
		} else if (inAsnObj instanceof ASN1ObjectIdentifier) {
			nEncodeLength =
			getEncodeLengthObjectIdentifier(((ASN1ObjectIdentifier)inAsnObj).
															getOIDString());
		} else if (inAsnObj instanceof ASN1Sequence) {
			nEncodeLength =
			getEncodeLengthSequence(((ASN1Sequence)inAsnObj).getElements());
		} else if (inAsnObj instanceof ASN1Set) {
			nEncodeLength =
			getEncodeLengthSet(((ASN1Set)inAsnObj).getElements());
		} else if (inAsnObj instanceof ASN1String) {
			nEncodeLength =
			getEncodeLengthString(((ASN1String)inAsnObj).getBytes());
		} else if (inAsnObj instanceof ASN1OctetString) {
			nEncodeLength =
			getEncodeLengthString(((ASN1OctetString)inAsnObj).getBytes());
		} else if (inAsnObj instanceof ASN1UTCTime) {
			nEncodeLength =
			getEncodeLengthUTCTime(((ASN1UTCTime)inAsnObj).getTime(),
								((ASN1UTCTime)inAsnObj).getOmissionSecondFlg());
		} else if (inAsnObj instanceof ASN1Any) {
			nEncodeLength =
			getEncodeLengthAny(inAsnObj.getValue());
		}

		return nEncodeLength;
	}

	/**
	 * 上位のタグが暗黙タグの場合のエンコードを行う
	 * @param inAsnObj 上位タグが付くASN1Object
	 * @param outBuf エンコード結果の書き込み先
	 * @param outBufOffset エンコード結果の書き込み先のオフセット位置
	 * @return エンコードにより書き込まれたバイト数
	 * @throws ASN1EncodingException エンコードエラーが発生
	 */
	public long encodeImplicit(ASN1Object inAsnObj, byte[] outBuf, int outBufOffset)
					throws ASN1EncodingException {
		long nEncodeLength = 0;

		if (inAsnObj == null) {
			throw new IllegalArgumentException("No input data given");
		}
		
		if (outBuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}
		
		// The size is checked once here, and each branch's encode method then repeats its own
		// check.
		if ((getEncodeLengthImplicit(inAsnObj) + outBufOffset) > outBuf.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		
		// The branch order matches getEncodeLengthImplicit, and an unlisted type writes nothing
		// and returns 0. For a bit string, the unused-bit count is byteCount × 8 − usedBits; 2
		// bytes with 13 used bits give 3.
		if (inAsnObj instanceof ASN1BitString) {
			ASN1BitString bs = ((ASN1BitString)inAsnObj);
			nEncodeLength =
			encodeBitString(bs.getBytes(), bs.getByteCount() * 8 - bs.getUseBitNum(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1Boolean) {
			nEncodeLength =
			encodeBoolean(((ASN1Boolean)inAsnObj).getBoolean(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1Explicit) {
			nEncodeLength =
			encodeExplicit(((ASN1Explicit)inAsnObj).getObject(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1GeneralizedTime) {
			nEncodeLength =
			encodeGeneralizedTime(((ASN1GeneralizedTime)inAsnObj).getTime(),
				outBuf, outBufOffset, ((ASN1GeneralizedTime)inAsnObj).getOmissionSecondFlg());
		} else if (inAsnObj instanceof ASN1Integer) {
			nEncodeLength =
			encodeInteger(((ASN1Integer)inAsnObj).getBytes(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1Enumerated) {
			nEncodeLength =
			encodeInteger(((ASN1Enumerated)inAsnObj).getBytes(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1ObjectIdentifier) {
			nEncodeLength =
			encodeObjectIdentifier(((ASN1ObjectIdentifier)inAsnObj).getOIDString(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1Sequence) {
			nEncodeLength =
			encodeSequence(((ASN1Sequence)inAsnObj).getElements(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1Set) {
			nEncodeLength =
			encodeSet(((ASN1Set)inAsnObj).getElements(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1String) {
			nEncodeLength =
			encodeString(((ASN1String)inAsnObj).getBytes(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1OctetString) {
			nEncodeLength =
			encodeString(((ASN1OctetString)inAsnObj).getBytes(), outBuf, outBufOffset);
		} else if (inAsnObj instanceof ASN1UTCTime) {
			nEncodeLength =
			encodeUTCTime(((ASN1UTCTime)inAsnObj).getTime(),
							outBuf, outBufOffset, ((ASN1UTCTime)inAsnObj).getOmissionSecondFlg());
		} else if (inAsnObj instanceof ASN1Any) {
			nEncodeLength =
			encodeAny(inAsnObj.getValue(), outBuf, outBufOffset);
		}
		
		return nEncodeLength;
	}
}
