/*
 * Narrows the BER decoder to DER by overriding its checks. Bit strings must have zero padding
 * bits, constructed bit strings and strings are refused, SET elements must come in order by TLV,
 * redundant and indefinite length forms always fail, and booleans must be exactly 0x00 or 0xFF.
 * The protected GeneralizedTime hooks reject other type codes, a comma as decimal mark, a fraction
 * ending in zero and hour 24. Each rule fails with its own ASN1DecodingException reason code, so
 * callers can tell them apart.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Vector;

/*******************************************************************************
 *
 *  ASN1DERDecoder.java
 *
 *  * class概要説明 *
 *   ASN1のDecode処理をDERに基き行う。
 *
*******************************************************************************/

public class ASN1DERDecoder extends ASN1BERDecoder {

	private static final int LENGTH_FIELD_BYTE_LIMIT = 127;
	
	/**
	 * BitString文字列をデコードする
	 * <br>
	 * @param inValue
	 * 入力値
	 * @return 解析結果のバイト配列
	 * @throws ASN1DecodingException
	 * 不正なデータタイプ・フォーマットの場合
	 */
	public byte[] decodeBitString(byte[] inValue) throws ASN1DecodingException {	
		byte[] bRet = super.decodeBitString(inValue);

		// The leading octet holds the unused-bit count, and the padding sits in the low bits of
		// the last octet.
		byte bUnUsedBitNum = inValue[0];
		byte bLastByte = inValue[inValue.length - 1];
		// 未使用ビット部分が全て0であることをチェック
		if(bUnUsedBitNum != 0)
		{
			for(int i = 0; i < bUnUsedBitNum; i++)
			{
				// Tests bits 0 to count-1 of the last octet; e.g. a count of 3 checks masks 0x01,
				// 0x02 and 0x04, so a last octet of 0xA8 passes and 0xA9 fails.
				if((bLastByte & (byte)(1 << i)) != 0)
					throw new ASN1DecodingException(ASN1DecodingException.UNUSED_BIT_USED);
			}
		}
		return bRet;
	}
	
	/**
	 * 構造化された BitString文字列をデコードする
	 * 
	 * @param inValue
	 * 入力値
	 * @return 解析結果のバイト配列
	 * @throws ASN1DecodingException
	 * 不正なデータタイプ・フォーマットの場合
	*/
	public byte[] decodeStructuredBitString(byte[] inValue) throws ASN1DecodingException{
		// DERでは許可されていないデータ
		throw new ASN1DecodingException(ASN1DecodingException.STRUCTURED_DATA_NOT_PERMITTED);
	}

	/**
	 * 構造化された文字列をデコードする
	 * 
	 * @param inValue
	 *            入力値
	 * @return 解析結果のバイト配列
	 * @throws ASN1DecodingException
	 *             不正なデータタイプ・フォーマットの場合
	 */
	public byte[] decodeStructuredString(byte[] inValue,byte inTagNumber) throws ASN1DecodingException {
		// DERでは許可されていないデータ
		throw new ASN1DecodingException(ASN1DecodingException.STRUCTURED_DATA_NOT_PERMITTED);
	}
	
	/**
	 * 構造化SetをASN1Objectのベクターにデコードする
	 * 要素がTLVの順にソートされているかの確認をする
	 * 
	 * @param inValue
	 *            入力値
	 * @return 解析結果一覧のベクター
	 * @throws ASN1DecodingException
	 *             無効なデータが混じっていた場合
	 */
	public Vector decodeSet(byte[] inValue) throws ASN1DecodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		if (inValue.length == 0) {
			// Empty content yields an empty vector without calling the structured decoder.
			return new Vector(0);
		}

		// 構造化データのデコード処理を呼び出す
		Vector vec = decodeStructured(inValue, this);
		// ソートされているかを確認する
		for (int i = 0; i < vec.size() - 1; i++) {
			ASN1Object obj1 = (ASN1Object) vec.elementAt(i);
			ASN1Object obj2 = (ASN1Object) vec.elementAt(i + 1);
			// Each neighbouring pair is compared once; only a compare result of 1 aborts with
			// NOT_SORT_DATA, any other result lets decoding continue.
			if (ASN1Util.compare(obj1.getTLV(), obj2.getTLV()) == 1) {
				// ソートされていなければエラー
				throw new ASN1DecodingException(
					ASN1DecodingException.NOT_SORT_DATA);
			}
		}
		return vec;
	}

	/**
	 * Lengthフィールドの冗長性チェック。
	 * DERでは常にエラーとする。
	 * 
	 */
	public void checkLengthRedundancy()
			throws ASN1DecodingException {
		// Any length that reaches this hook as redundant is an error under DER, whatever its
		// value.
		throw new ASN1DecodingException(
				ASN1DecodingException.LENGTH_FIELD_REDUNDANTLY);
	}

	/**
	 * DERではUndefine Lengthは禁止
	 */
	public void checkUndefineLength() throws ASN1DecodingException {
		throw new ASN1DecodingException(ASN1DecodingException.LENGTH_FIELD_UNDEFINED);
	}
	
	// DERではboolean値は必ず0か255をとるので判定しておく
	public boolean decodeBoolean(byte[] inValue) throws ASN1DecodingException {
		if (inValue == null) {
			throw new IllegalArgumentException("No input data given");
		}
		// A boolean value must be exactly one octet; 0x00 decodes to false, 0xFF to true, and
		// anything else, e.g. 0x01, raises ILLEGAL_BOOLEAN_DATA.
		if (inValue.length != 1) {
			throw new ASN1DecodingException(
				ASN1DecodingException.INVALID_IN_DATA);
		}
		if (inValue[0] == 0x00) {
			return false;
		} else if (inValue[0] == (byte)0xff) {
			return true;
		} else {
			// falseでもtrueでもない場合はエラー
			throw new ASN1DecodingException(
					ASN1DecodingException.ILLEGAL_BOOLEAN_DATA);
		}
	}
	// ASN.1タイプが許可されないタイプであるかを判定しエラーの場合は例外を返す
	protected void checkAllowType(short inType) throws ASN1DecodingException{
		// DERでGeneralizedTimeの場合は許可されているデータタイプ以外は不正とする
		if(inType != 10
			&& inType != 9
			&& inType != 1)
		{
			// Any type code other than the three listed is rejected.
			throw new ASN1DecodingException(ASN1DecodingException.NOT_ALLOW_GTIME_FORMAT);
		}
	}
	/**
	 * Only '.' passes; a comma raises NOT_ALLOW_GTIME_DECIMAL_POINT and any other character raises
	 * ILLEGAL_DECIMAL_POINT.
	 */
	protected void checkDecimalPoint(char inDecimal)throws ASN1DecodingException{
		// DERでGeneralizedTimeの場合は少数部を表すのにコンマの使用を禁止
		if (inDecimal == ',')
		{
			throw new ASN1DecodingException(ASN1DecodingException.NOT_ALLOW_GTIME_DECIMAL_POINT);
		}
		else if(inDecimal != '.')
		{
			// 数値か小数点しか来ないはずだが、それ以外のものが来た場合
			throw new ASN1DecodingException(ASN1DecodingException.ILLEGAL_DECIMAL_POINT);
		}
	}
	// ミリ秒の少数部が0になるとき、GeneralizedTimeではDERとして許可されていない
	protected void checkDecimalValue(long inDecimalValue)throws ASN1DecodingException{
		// DERでGeneralizedTimeの場合は少数部の末尾が0であってはならない
		if (inDecimalValue%10 == 0)
		{
			// E.g. a fraction value of 120 fails and 125 passes; a value of 0 also fails, since 0
			// % 10 is 0.
			throw new ASN1DecodingException(ASN1DecodingException.LAST_DECIMAL_PART_ZERO);
		}
	}
	/**
	 * The argument is not examined; reaching this hook always fails.
	 */
	protected void checkHour24(int inHour)throws ASN1DecodingException{
		// DERでは24時を認めない
		throw new ASN1DecodingException(ASN1DecodingException.HOUR24_NOT_ALLOWING);
	}
}
