/*
 * Wraps one X.509 GeneralName so it can be built from its encoded bytes, built from a type code
 * plus raw name bytes, encoded again, and queried for its tag and name bytes. Both constructors
 * end by storing one X509GeneralName, and every public method reads that object. The
 * type-and-bytes constructor assembles the ASN.1 value by hand and then encodes and decodes it
 * once, so a value the X.509 parser refuses is rejected at construction. Every library failure is
 * logged twice and rethrown as a CAdESValidateException, with the original exception attached as
 * its cause.
 */
package jp.co.lorlalin.security.cades.validate.type;

import java.util.Vector;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1IA5String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;
import jp.co.lorlalin.security.toolkit.util.X509GeneralNamesComparator;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509UnknownElementException;

// CHECKSTYLE:OFF
/**
 * <p>
 * クラス名: CAdESGeneralName<br>
 * <br>
 * クラスの説明: GeneralName型をデコード、エンコードするクラス。
 * <pre>
 * GeneralName::= CHOICE {
 * otherName [0] AnotherName,
 * rfc822Name [1] IA5String,
 * dNSName [2] IA5String,
 * x400Address [3] ORAddress,
 * directoryName [4] Name,
 * ediPartyName [5] EDIPartyName,
 * uniformResourceIdentifier [6] IA5String,
 * iPAddress [7] OCTET STRING,
 * registeredID [8] OBJECT IDENTIFIER
 * }
 * <br>
 * クラスのメソッド説明:
 * 下記参照
 * </pre>
 * </p>
 * <p>
 * 機能説明:
 * <pre>
 * 1.GeneralName型のデコード。
 * 2.GeneralName型のエンコード。
 * </pre>
 * </p>
 */
public class CAdESGeneralName implements CAdESObject {
	// CHECKSTYLE:ON
	/**
	 * GeneralName型Otherタイプを設定するための値<br>
	 * [0] AnotherName, <br>
	 */
	public static final short TYPE_OTHER_NAME = 0;

	/**
	 * GeneralName型Rfc822タイプを設定するための値<br>
	 * [1] IA5String <br>
	 */
	public static final short TYPE_RFC822_NAME = 1;

	/**
	 * GeneralName型DnsNameタイプを設定するための値<br>
	 * [2] IA5String <br>
	 */
	public static final short TYPE_DNS_NAME = 2;

	/**
	 * GeneralName型X400Addressタイプを設定するための値<br>
	 * [3] ORAddress <br>
	 */
	public static final short TYPE_X400_ADDRESS = 3;

	/**
	 * GeneralName型DirectoryNameタイプを設定するための値<br>
	 * [4] Name<br>
	 */
	public static final short TYPE_DIRECTORY_NAME = 4;

	/**
	 * GeneralName型EdiPartyNameタイプを設定するための値<br>
	 * [5] EDIPartyName<br>
	 */
	public static final short TYPE_EDI_PARTY_NAME = 5;

	/**
	 * GeneralName型UriタイプUrlを設定するための値<br>
	 * [6] IA5String <br>
	 */
	public static final short TYPE_URI = 6;

	/**
	 * GeneralName型Ipタイプを設定するための値<br>
	 * [7] OCTET STRING <br>
	 */
	public static final short TYPE_IP_ADDRESS = 7;

	/**
	 * GeneralName型RegisteredIDタイプを設定するための値<br>
	 * [8] OBJECT IDENTIFIER <br>
	 */
	public static final short TYPE_REGISTERED_ID = 8;

	/**
	 * Each message serves both as the exception text and as the log text. ERRMSG_01 is used by
	 * both constructors, ERRMSG_02 by encode, ERRMSG_07 by getName, and ERRMSG_04, 05 and 06 by
	 * the parameter checks.
	 */
	private static final String ERRMSG_01 = "GeneralNameのdecodeに失敗しました";
	private static final String ERRMSG_02 = "GeneralNameのencodeに失敗しました";
	private static final String ERRMSG_04 = "パラメータがnullまたは配列のサイズが0です";
	private static final String ERRMSG_05 = "パラメータがnullです";
	private static final String ERRMSG_06 = "未サポートのGeneralName種別です";
	private static final String ERRMSG_07 = "GeneralNameのName情報取得に失敗しました";

	/**
	 * This is the only state of the class. A constructor that returns normally has always set it,
	 * and encode, getName and getType all read it without a null check.
	 */
	private X509GeneralName m_oGeneralName;

	private X509GeneralName getGeneralName() {
		return this.m_oGeneralName;
	}

	private void setGeneralName(final X509GeneralName oGeneralName) {
		this.m_oGeneralName = oGeneralName;
	}

	/**
	 * <p>
	 * 関 数 名: CAdESGeneralName<br>
	 * </p>
	 * <p>
	 * 機能説明: コンストラクタ。パラメータで渡されたバイト列をデコードします。<br>
	 * </p>
	 * <p>
	 * 入力引数：
	 * <pre>
	 * 引数名 	説明
	 * bEncoded	任意長のバイト列、BER/DER形式の
	 * 			ASN.1形式でencodeされたGeneralNameのバイト列
	 * </pre>
	 * </p>
	 *
	 * @param bEncoded 任意長のバイト列、BER/DER形式のASN.1形式でencodeされたGeneralNameのバイト列
	 * @throws CAdESParameterException パラメータが不正です
	 * @throws CAdESValidateException デコード失敗
	 */
	public CAdESGeneralName(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {

		// パラメータチェック
		if (CAdESUtil.isNull(bEncoded)) {
			// An input that fails isNull is rejected here, before any decoding, as a parameter
			// error rather than a validation error, so callers can tell bad arguments from bad
			// encodings.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_04);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
			throw e;
		}

		// 処理開始
		Exception oCatchedEx = null;
		// A BER decoder is used, so DER input is accepted as well, because DER is a restricted
		// form of BER.
		try {
			this.setGeneralName(
					new X509GeneralName(
							bEncoded, new ASN1BERDecoder()));
		} catch (ASN1DecodingException e) {
			// Both decode failures are collected in one variable, so the logging and wrapping
			// below is written only once.
			oCatchedEx = e;
		} catch (X509UnknownElementException e) {
			oCatchedEx = e;
		}

		// デコード中に例外が発生した場合
		if (oCatchedEx != null) {
			// The raw cause is logged at WARNING, and the wrapping exception at SEVERE. initCause
			// keeps the original stack trace available to callers.
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException e = new CAdESValidateException(ERRMSG_01);
			e.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 関 数 名: CAdESGeneralName<br>
	 * </p>
	 * <p>
	 * 機能説明: GeneralName型と、セットされる値を渡します。<br>
	 * </p>
	 * <p>
	 * 入力引数：
	 * <pre>
	 * 引数名 	説明
	 * nType	GeneralName型が格納されている。
	 * 			本クラスのstaticフィールドを使用し設定する。
	 * bName	任意長のバイト列。
	 * 			【注】
	 * 			Other・Ediは複雑な構造なので、ASN.1形式で渡して下さい。
	 * 			それ以外はstaticフィールドがImplicitタグのRFCの構文です。
	 * </pre>
	 * </p>
	 * @param bName  任意長のバイト列。【注】Other・Ediは複雑な構造なので、ASN.1形式で渡して下さい。
	 * 				 それ以外はstaticフィールドがImplicitタグのRFCの構文です。
	 * @param nType GeneralName型。本クラスのstaticフィールドを使用し設定する。
	 * @throws CAdESParameterException パラメータ異常
	 * @throws CAdESValidateException エンコード失敗
	 */
	public CAdESGeneralName(final short nType, final byte[] bName)
			throws CAdESParameterException, CAdESValidateException {

		// 処理開始
		Exception oCatchedEx = null;
		// This holds the BER encoding of the assembled CHOICE. Its only use is to be decoded again
		// into the stored X509GeneralName.
		byte[] bEnc = null;

		// パラメータnullチェック
		if (CAdESUtil.isNull(bName)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_05);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, e);
			throw e;
		}

		// 未サポートの種別は例外発生
		if (isSupport(nType) == false) {
			// isSupport accepts exactly the type codes 0 to 8. For example, nType 9 or -1 is
			// refused here, before any ASN.1 work, so the switch below never falls to its default
			// branch.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_06);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, e);
			throw e;
		}

		// デコーダ生成
		ASN1BERDecoder oBERDec = new ASN1BERDecoder();

		// エンコーダ生成
		ASN1BEREncoder oBEREnc = new ASN1BEREncoder();

		// After the switch, the inner value is wrapped in an implicit context tag equal to nType,
		// placed in a CHOICE, BER-encoded and then parsed back as an X509GeneralName. For example,
		// nType 2 gives tag [2] around an IA5String. Any failure in building, encoding or
		// reparsing is caught below.
		try {
			// GeneralName型生成
			ASN1Choice asn1Choice = new ASN1Choice();

			/** GeneralName型の構造 */
			ASN1Object asn1Gen = null;
			/** セットされるASN.1の構造 */
			ASN1Implicit asn1Imp = null;

			// 種別ごとにImplicitタグを付ける前のASN.1構造を生成
			switch (nType) {
			// For these four types, bName is taken as the raw string content and not as an encoded
			// value; the implicit tag later replaces the IA5String tag.
			case TYPE_RFC822_NAME:
			case TYPE_DNS_NAME:
			case TYPE_URI:
			case TYPE_X400_ADDRESS:
				// Ia5文字列だけをImplicitタグに変更してセットするだけ
				asn1Gen = new ASN1IA5String(bName);
				break;
			// bName must be a complete encoded SEQUENCE. It is decoded so that the implicit [0]
			// tag can take the place of the SEQUENCE tag when the value is encoded again.
			case TYPE_OTHER_NAME:
				// Other名は、Implicitタグが付いているASN.1構文のSequenceで格納されているので(OtherName構文)、
				// Implicitタグを外したものを渡す必要があるため、Sequence型で生成
				ASN1Sequence asn1ONSeq = new ASN1Sequence(bName, oBERDec);

				// Implicitタグを付けるため一時的に保存
				asn1Gen = asn1ONSeq;
				break;
			case TYPE_IP_ADDRESS:
				// IPアドレス文字列として解釈できるか検証
				X509GeneralNamesComparator.convertIPAddressStringToBytes(new String(bName));
				asn1Gen = new ASN1OctetString(bName);
				break;
			// bName must be an encoded Name. It is decoded into an X501Name and then placed as the
			// single element of a SEQUENCE OF before being tagged [4].
			case TYPE_DIRECTORY_NAME:
				X501Name x501Name = new X501Name(bName, oBERDec);

				ASN1SequenceOf asn1DIRSeq = new ASN1SequenceOf();
				asn1DIRSeq.addElement(x501Name);

				asn1Gen = asn1DIRSeq;
				break;
			// As with the other-name case, bName must be a full encoded SEQUENCE, which is decoded
			// so that tag [5] can replace its SEQUENCE tag.
			case TYPE_EDI_PARTY_NAME:
				ASN1Sequence asn1EdiSeq = new ASN1Sequence(bName, oBERDec);

				asn1Gen = asn1EdiSeq;
				break;
			// bName must be a complete encoded OBJECT IDENTIFIER, including its tag and length,
			// and not just the content octets.
			case TYPE_REGISTERED_ID:
				ASN1ObjectIdentifier asn1ObjectIdentifier = new ASN1ObjectIdentifier(bName, oBERDec);

				asn1Gen = asn1ObjectIdentifier;
				break;
			// This branch is not reached, because isSupport has already refused every code outside
			// 0 to 8.
			default:
			}

			// ASN.1のGeneralName型を生成
			asn1Imp = new ASN1Implicit(asn1Gen, nType);
			// GeneralName型にset
			asn1Choice.setObject(asn1Imp);
			// エンコード
			bEnc = asn1Choice.encode(oBEREnc);
			// GeneralName型に格納
			this.setGeneralName(new X509GeneralName(bEnc, new ASN1BERDecoder()));
		} catch (IllegalArgumentException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		} catch (ASN1DecodingException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		} catch (X509UnknownElementException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		}

		// デコード中に例外が発生した場合
		if (oCatchedEx != null) {
			// Every failure here, including an IllegalArgumentException from a library call, is
			// reported under the same decode message, with the cause attached.
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException e = new CAdESValidateException(ERRMSG_01);
			e.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 関 数 名: encode<br>
	 * </p>
	 * <p>
	 * 機能説明: 自インスタンスの内部を、BER/DER形式でencodeします。<br>
	 * </p>
	 * <p>
	 * 出力引数：
	 * <pre>
	 * 引数名 		説明
	 * X509GeneralName	BER DER形式でencodeされたGeneralName型のバイト列
	 * </pre>
	 * </p>
	 * @return BER/DER encodeされたバイト列
	 * @throws CAdESValidateException encode失敗(予期しないエラー)
	 */
	public final byte[] encode() throws CAdESValidateException {

		// 処理開始
		try {
			// Encoding is delegated to the stored X509GeneralName with a fresh encoder on each
			// call. The result is the whole tagged GeneralName and not just the name part.
			return this.getGeneralName().encode(new ASN1BEREncoder());

		} catch (ASN1EncodingException e) {

			// The encoding failure is logged first as the raw cause, then wrapped and logged again
			// at SEVERE before being thrown.
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
			ee.initCause(e);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);

			throw ee;
		}
	}

	/**
	 * <p>
	 * 関 数 名: getName<br>
	 * </p>
	 * <p>
	 * 機能説明: Name情報をGeneralName型からとり出して返します。<br>
	 * OtherName・EDIPartyNameは、取り出したバイト列をSequenceとしてデコードし、<br>
	 * ASN.1 Sequenceに詰めなおしてエンコードすることで、Implicitタグを外した形で返します。<br>
	 * RegisteredIDは、OBJECT IDENTIFIERとしてデコードし、エンコードし直して返します。<br>
	 * それ以外の種別は、取り出したバイト列をそのまま返します。<br>
	 * </p>
	 * <p>
	 * 出力引数：
	 * <pre>
	 * 引数名 	説明
	 * Name		デコードされたNameが、自インスタンスの
	 * 			GeneralName型から取り出され、
	 * 			BER DER形式でencodeされたバイト列を格納されています。
	 * </pre>
	 * </p>
	 * @return BER DER形式のバイト列
	 * @throws CAdESValidateException 予期しないエラー
	 */
	public final byte[] getName() throws CAdESValidateException {
		// bValue is first set to the bytes returned by getBytes, which still carry the
		// implicit-tag form. Each case below either returns those bytes unchanged or replaces them
		// with a re-encoding.
		byte[] bValue = (byte[]) null;
		Exception oCatchedEx = null;

		// 処理開始
		try {
			// デコーダ生成
			ASN1DERDecoder oDDec = new ASN1DERDecoder();

			// X509GeneralNameからバイト情報抽出
			X509GeneralName obj = this.getGeneralName();
			// GeneralNameType取り出し
			int nType = obj.getType();
			// バイト情報取り出し(Implicitタグ情報付き)
			bValue = obj.getBytes();

			/** 取り出されたバイト列をSequenceにデコードしたものを格納 */
			Vector vct = null;
			/** Sequence型格納 */
			ASN1Sequence seq = null;

			switch (nType) {
			// For the string, X.400, directory and IP types, the bytes from getBytes are returned
			// unchanged.
			case TYPE_RFC822_NAME:
			case TYPE_DNS_NAME:
			case TYPE_X400_ADDRESS:
			case TYPE_DIRECTORY_NAME:
			case TYPE_URI:
			case TYPE_IP_ADDRESS:
				break;
			case TYPE_EDI_PARTY_NAME:
			// For the other-name and EDI types, the bytes are decoded as a SEQUENCE, the elements
			// are copied into a new ASN1Sequence, and that sequence is encoded again. The output
			// therefore carries a universal SEQUENCE tag instead of [0] or [5], so it matches the
			// form that the type-and-bytes constructor accepts.
			case TYPE_OTHER_NAME:
				// Implicitタグを外す処理開始
				vct = oDDec.decodeSequence(bValue);

				// Sequence型生成
				seq = new ASN1Sequence();

				// ASN.1Sequenceに詰めなおし
				for (int i = 0; i < vct.size(); i++) {
					seq.addElement((ASN1Object) vct.get(i));
				}
				// Implicitタグ外した状態で、名前情報取得完了
				bValue = seq.encode(new ASN1BEREncoder());
				break;
			case TYPE_REGISTERED_ID:
				// The OID is decoded and encoded again, so the caller receives a full OBJECT
				// IDENTIFIER encoding that can be passed straight back to the type-and-bytes
				// constructor.
				ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(oDDec.decodeObjectIdentifier(bValue));
				// 取得情報をBER/DERエンコードして返す。
				bValue = oid.encode(new ASN1BEREncoder());

				break;
			default:
			}
		} catch (IllegalArgumentException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		} catch (ASN1DecodingException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		} catch (ASN1EncodingException e) {
			// 他のライブラリで扱う例外をthrow
			oCatchedEx = e;
		}
		// A decoding or encoding failure in any branch is logged and rethrown as a validate
		// exception, so bValue is returned only when no failure occurred.
		if (oCatchedEx != null) {

			// 例外発生(予期しない異常)
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_07, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_07);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_07, ee);
			throw ee;
		}

		return bValue;
	}

	/**
	 * <p>
	 * 関 数 名: getType<br>
	 * </p>
	 * <p>
	 * 機能説明: GeneralName型のタグを返します。<br>
	 * </p>
	 * <p>
	 * 出力引数：
	 * <pre>
	 * 引数名 	説明
	 * nType	GeneralName型のタグを返します。
	 * </pre>
	 * </p>
	 * @return GeneralName型のタグ
	 */
	public final short getType() {
		// The value returned is the context tag number, which equals one of the TYPE_ constants.
		// For example, a URI name returns 6.
		return this.getGeneralName().getType();
	}

	// サポートされている種別か否か。true サポート、false 未サポート
	private boolean isSupport(final short nType) {
		// This check covers exactly the nine constants declared above, and the second constructor
		// relies on it before building anything.
		boolean blnResult = false;

		switch (nType) {
		case TYPE_RFC822_NAME:
		case TYPE_DNS_NAME:
		case TYPE_X400_ADDRESS:
		case TYPE_DIRECTORY_NAME:
		case TYPE_EDI_PARTY_NAME:
		case TYPE_OTHER_NAME:
		case TYPE_URI:
		case TYPE_IP_ADDRESS:
		case TYPE_REGISTERED_ID:
			blnResult = true;
			break;
		default:
			blnResult = false;
		}

		return blnResult;

	}

}
