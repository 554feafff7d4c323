/*
 * Represents the subject alternative name extension as a list of general names, with a readable
 * text form. Decoding is left to the X509GeneralNames parent, and the three-argument constructors
 * pass the extensibility flag through to it as well as keeping their own copy. toString walks the
 * parent's entries by index and prints each one according to its type number.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * SubjectAltName拡張クラス
 */
public class X509SubjectAltName extends X509GeneralNames {

	/**
	 * "SubjectAltName"
	 */
	private static final String EXTEN_NAME = "SubjectAltName";

	/**
	 * リール拡張対応フラグ
	 */
	private boolean fRulesOfExtensibility = false;

	/**
	 * コンストラクタ<br>
	 * 
	 * inObjで示されるASN1Sequenceをinasn1Decを用いてデコードし、 X509SubjectAltNameクラスのインスタンスを生成する.<br>
	 * 
	 * @param inObj
	 *            パースするデータ
	 * @param inAsn1Dec
	 *            ASN1Decoderインタフェースの実装クラス
	 * @throws ASN1DecodingException
	 *             if error occured while parsing
	 */
	public X509SubjectAltName(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * inTLVで示されるTLVシークエンスをinasn1Decを用いてデコードし、 X509SubjectAltNameクラスのインスタンスを生成する.<br>
	 * 
	 * @param inTLV
	 *            パースするデータ
	 * @param inAsn1Dec
	 *            ASN1Decoderインタフェースの実装クラス
	 * @throws ASN1DecodingException
	 *             if error occured while parsing
	 */
	public X509SubjectAltName(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * inObjで示されるASN1Sequenceをinasn1Decを用いてデコードし、 X509SubjectAltNameクラスのインスタンスを生成する.<br>
	 * 
	 * @param inObj
	 *            パースするデータ
	 * @param inAsn1Dec
	 *            ASN1Decoderインタフェースの実装クラス
	 * @throws ASN1DecodingException
	 *             if error occured while parsing
	 */
	public X509SubjectAltName(
			ASN1Object inObj, 
			ASN1Decoder inAsn1Dec, 
			boolean inRulesOfExtensibility) throws ASN1DecodingException {
		// The flag is passed to the parent constructor, which receives it before this class's own
		// field is assigned.
		super(inObj, inAsn1Dec, inRulesOfExtensibility);

		fRulesOfExtensibility = inRulesOfExtensibility;		
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * inTLVで示されるTLVシークエンスをinasn1Decを用いてデコードし、 X509SubjectAltNameクラスのインスタンスを生成する.<br>
	 * 
	 * @param inTLV
	 *            パースするデータ
	 * @param inAsn1Dec
	 *            ASN1Decoderインタフェースの実装クラス
	 * @throws ASN1DecodingException
	 *             if error occured while parsing
	 */
	public X509SubjectAltName(
			byte[] inTLV, 
			ASN1Decoder inAsn1Dec, 
			boolean inRulesOfExtensibility) throws ASN1DecodingException {
		super(inTLV, inAsn1Dec, inRulesOfExtensibility);

		fRulesOfExtensibility = inRulesOfExtensibility;		
	}

	/**
	 * 文字列表現を返す.<br>
	 * 
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		StringBuffer oBuf = new StringBuffer();

		oBuf.append(EXTEN_NAME);
		oBuf.append(" ");
		oBuf.append("[");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

		// Each entry becomes its type name and an opening bracket, then its content, then a
		// closing bracket. The whole list is enclosed in "SubjectAltName [" and "]", each followed
		// by the line separator.
		int nSize = this.size();

		for (int i = 0; i < nSize; i++) {

			X509GeneralName generalName = this.getGeneralName(i);
			int nType = generalName.getType();

			oBuf.append(generalName.getTypeName());
			oBuf.append(" ");
			oBuf.append("[");
			oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

			// 種別0,3,5はバイト列を16進ダンプで出力する
			if (nType == 0 ||
			    nType == 3 ||
			    nType == 5 ) {
				// For types 0, 3 and 5, the raw bytes go through X509Util.hexDump instead of being
				// read as text; every other type is printed through getString.
				byte[] bData = generalName.getBytes();
				oBuf.append(X509Util.hexDump(bData));
			} else {
				oBuf.append(generalName.getString());
			}

			oBuf.append("]");
			oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		}

		oBuf.append("]");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

		return oBuf.toString();
	}

}
