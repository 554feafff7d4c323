/*
 * Represents a CRL bag as a two-element sequence: a CRL type identifier, then the CRL value inside
 * an explicit tag 0. Decoding reads the sequence generically, requires two elements, decodes the
 * identifier and unwraps the explicit tag. The X.509 CRL identifier turns the value into an
 * ASN1OctetString; any other identifier keeps it as ASN1Any. Both decoding and the encoding
 * constructor keep the bare value in fCrlValue and append a new explicit tag 0 wrapper around it,
 * so the sequence element and the getter differ by that wrapper.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * The class for CRLBag defined in PKCS#12
 */
public class PKCS12CRLBag extends ASN1Sequence {
	//---------------------------------------------------------------------------
	//--------- インターフェースメンバ変数群								------------　
	//---------------------------------------------------------------------------
	//----------------------------------------------------------------
	// 各OIDのバイナリ表現に対するオブジェクト
	//----------------------------------------------------------------
	private ASN1ObjectIdentifier fCrlId = null;
	/**
	 * Holds the unwrapped value; the explicit tag exists only on the sequence element.
	 */
	private ASN1Any              fCrlValue = null;

	//---------------------------------------------------------------------------
	//--------- 定数															------------　
	//---------------------------------------------------------------------------
	// 各OID定義
	private final String OID_CRLID_X509CRL	= "1.2.840.113549.1.9.23.1";

	//---------------------------------------------------------------------------
	//---------　エラー文字列  												------------　
	//---------------------------------------------------------------------------
	private final String ERRMSG_NO_CRLID		= "No CrlID DATA given";
	private final String ERRMSG_NO_CRLVALUE		= "No CrlValue DATA given";
	// decodeInitializeの入力引数エラー時エラーメッセージ
	private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS  = "Illegal number of elements";

	//---------------------------------------------------------------------------
	//---------コンストラクタ ------------------------------------------------　
	//---------------------------------------------------------------------------
	public PKCS12CRLBag(byte[] encoded, ASN1Decoder decoder) throws ASN1DecodingException {
		ASN1Sequence ReceivedData = null;
		
		// The bytes are parsed as a generic sequence; the structure is checked in
		// decodeInitialize.
		ReceivedData = new ASN1Sequence(encoded, decoder);
		decodeInitialize(ReceivedData, decoder);
	}

	//---------------------------------------------------------------------------
	//  デコード時に使用するコンストラクタ
	//---------------------------------------------------------------------------
	public PKCS12CRLBag(ASN1Object sourceObj, ASN1Decoder decoder)
			throws ASN1DecodingException {
		ASN1Sequence ReceivedData = null;
		
		ReceivedData = new ASN1Sequence(sourceObj, decoder);
		decodeInitialize(ReceivedData, decoder);
	}

	//---------------------------------------------------------------------------
	//  エンコード用のコンストラクタ(呼び出し側からのデータセットよりエンコード用データ作成)
	//---------------------------------------------------------------------------
	public PKCS12CRLBag(ASN1ObjectIdentifier CrlId,
			ASN1Any CrlValue) {
		// Only nulls are rejected; unlike the certificate bag, any identifier is accepted for
		// encoding.
		if (CrlId == null) {
			throw new IllegalArgumentException(ERRMSG_NO_CRLID);
		}
		if (CrlValue == null) {
			throw new IllegalArgumentException(ERRMSG_NO_CRLVALUE);
		}
		
		//--- メンバ変数にセット ---//
		fCrlId = CrlId;
		fCrlValue = CrlValue;

		// 各メンバをsuperクラスのSequenceに追加
		addElement(fCrlId);
		// CRLValueタグをASN.1 Explicitで付け足す必要
		ASN1Explicit CrlValueEXP = new ASN1Explicit(fCrlValue, 0);
		// The raw value is stored in the field, while the tagged wrapper is what becomes the
		// second element.
		addElement(CrlValueEXP);
	}
	private void decodeInitialize(ASN1Sequence ReceivedData, ASN1Decoder decoder) throws ASN1DecodingException {
		ASN1Object TmpObj;
		// Exactly two elements are required, so a bag without its value fails here.
		if (ReceivedData.size() != 2) {
			throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
		}
		//----------------------------------------------------//
		//----- ASN1Sequence型データの取り出し/decode    -----//
		//---------------------------------------------------//
		TmpObj = null;
		// CrlId(OID type)
		TmpObj = ReceivedData.getNextElement();
		fCrlId = new ASN1ObjectIdentifier(TmpObj, decoder);
		// superクラスのSequenceに追加
		addElement(fCrlId);

		// Crl(Any type)
		TmpObj = ReceivedData.getNextElement();
		// The second element must carry an explicit tag. Its content is read according to fCrlId,
		// which is why the identifier is decoded first.
		ASN1Explicit CrlValueEXP = new ASN1Explicit(TmpObj, decoder);
		if (fCrlId.getOIDString().equals(OID_CRLID_X509CRL)) {
			// CRLIDがX.509 CRLの場合、Anyではなく、octet stringとして中身を解釈
			fCrlValue = new ASN1OctetString(CrlValueEXP, decoder);
		} else {
			// CRLIDがPKCS#12で規定されていない場合データを解釈できないので、ASN.1 ANY型に設定しておく
			fCrlValue = new ASN1Any(CrlValueEXP, decoder);
		}
		// A new wrapper around the typed value is appended instead of CrlValueEXP, so the element
		// contains the octet string or the ASN1Any.
		addElement(new ASN1Explicit(fCrlValue, 0));
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	////////                                                                ///////
	////////			外部からメンバ取得ﾒｿｯﾄﾞ群 								//////　
	////////                                                                /////　
	/////////////////////////////////////////////////////////////////////////////////

	public ASN1ObjectIdentifier getCrlId() {
		return fCrlId;
	}
	public ASN1Any getCrlValue() {
		// After decoding an X.509 CRL bag this is an ASN1OctetString; the field's type shows that
		// ASN1OctetString is a kind of ASN1Any.
		return fCrlValue;
	}
}
