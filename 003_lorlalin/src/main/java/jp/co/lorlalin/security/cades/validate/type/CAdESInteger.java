/*
 * Holds the value bytes of one ASN.1 INTEGER and encodes them again on request. A value comes
 * either from decoding a BER or DER INTEGER in the constructor or from setValue. Every store and
 * every read makes a copy, so callers never share the internal array. An instance made with the
 * no-argument constructor must receive setValue before encode will succeed.
 */
package jp.co.lorlalin.security.cades.validate.type;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;

/**
 * <p>
 * クラス名: CAdESInteger<br>
 * </p>
 * <p>
 * クラスの説明: Integer型をデコード、エンコードするクラス。<br>
 * このクラスで、Integer型のバイト情報を持たせてます。<br>
 * <pre>
 * クラスのメソッド説明:
 * 下記参照
 * </pre>
 * </p>
 * <p>
 * 機能説明:
 * <pre>
 * 1.Integer型のデコード。
 * 2.Integer型のエンコード。
 * </pre>
 * </p>
 */
public class CAdESInteger implements CAdESObject {
	/**
	 * ERRMSG_03 reports bad arguments, and ERRMSG_04 reports encode being called while no value is
	 * held.
	 */
	private static final String ERRMSG_01 = "ASN.1 Integerのdecodeに失敗しました";
	private static final String ERRMSG_02 = "ASN.1 Integerのencodeに失敗しました";
	private static final String ERRMSG_03 = "パラメータが不正です";
	private static final String ERRMSG_04 = "ASN.1 Integerの値が未設定です";

	/** ASN.1 Integer型が持つバイト列を格納するフィールド */
	private byte[] m_value = null;

	/**
	 * <p>
	 * 関 数 名: CAdESInteger<br>
	 * </p>
	 * 機能説明: コンストラクタ。<br>
	 */
	public CAdESInteger() {
		// 処理なし
	}

	/**
	 * <p>
	 * 関 数 名: CAdESInteger<br>
	 * </p>
	 * <p>
	 * 機能説明: コンストラクタ。指定されたバイト列をデコードし、Integer型に格納します。<br>
	 * </p>
	 *
	 * 入力引数：
	 * <pre>
	 * 引数名     説明
	 * bEncoded   BER/DER形式encodeされたInteger
	 * </pre>
	 *
	 * @param bEncoded BER/DER形式encodeされたInteger型のバイト列
	 * @throws CAdESParameterException パラメータ異常
	 * @throws CAdESValidateException 対象バイト列エラー
	 */
	public CAdESInteger(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {

		// パラメータチェック
		if (CAdESUtil.isNull(bEncoded)) {
			// A bad input is refused before decoding, as a parameter error rather than a
			// validation error.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		// 処理開始
		try {
			ASN1Integer intger = new ASN1Integer(bEncoded, new ASN1BERDecoder());

			// Only the bytes of the INTEGER value are kept, not the tag and length. encode
			// rebuilds a full INTEGER from them.
			this.setValuePrv(intger.getBytes());
		} catch (ASN1DecodingException e) {

			// The decode failure is logged as the raw cause at WARNING, then wrapped with the
			// cause attached and logged at SEVERE.
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_01, e);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);

			throw ee;
		}
	}

	/**
	 * <p>
	 * 関 数 名: encode<br>
	 * </p>
	 * <p>
	 * 機能説明: コンストラクタまたはsetValue()メソッドで入力された値をBER/DER形式でエンコードします。<br>
	 * </p>
	 *
	 * 出力引数：
	 * <pre>
	 * 引数名     説明
	 * Integer    自インスタンスが保持するバイト列を
	 *            BER/DER形式encodeされたバイト列。
	 * </pre>
	 *
	 * @return BER DER形式でencodeされたバイト列
	 * @throws CAdESValidateException エンコード失敗
	 * @throws CAdESCallingSequenceException 呼び出し順のエラー
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {

		// 異常チェック
		if (CAdESUtil.isNull(this.getValue())) {
			// This check is the guard against calling encode before any value has been set; that
			// wrong call order is reported as a calling-sequence error rather than a validation
			// error.
			CAdESCallingSequenceException e = new CAdESCallingSequenceException(ERRMSG_04);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
			throw e;
		}

		// 処理開始
		try {
			// A new ASN1Integer is built from a copy of the stored bytes each time, so repeated
			// calls give the same encoding and never alter the held value.
			return (new ASN1Integer(this.getValue())).encode(new ASN1BEREncoder());
		} catch (ASN1EncodingException e) {

			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_02, e);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
			ee.initCause(e);
			oLog.log(Level.SEVERE, ERRMSG_02, ee);

			throw ee;
		}
	}

	/**
	 * <p>
	 * 関 数 名: getValue<br>
	 * </p>
	 *
	 * <p>
	 * 機能説明: 自インスタンスが保持するバイト列のコピーを返します。<br>
	 * </p>
	 *
	 * 出力引数：
	 * <pre>
	 * 引数名  説明
	 * Integer 自インスタンスが保持するバイト列を参照し、
	 *         そのコピーを返す。
	 * </pre>
	 *
	 * @return 自インスタンスが保持するバイト列のコピー
	 */
	public final byte[] getValue() {
		// A copy is returned, so changes the caller makes to the array do not reach the stored
		// value.
		return CAdESUtil.copyByteArray(this.m_value);
	}

	/**
	 * <p>
	 * 関 数 名: setValue<br>
	 * </p>
	 *
	 * <p>
	 * 機能説明: ASN.1 Integer型と対応するバイト列を指定します。<br>
	 * </p>
	 *
	 * 入力引数：
	 * <pre>
	 * 引数名  説明
	 * bValue  ASN.1 Integer型と対応するバイト列を指定します。
	 *         （コピーして保持）
	 * </pre>
	 *
	 * @param bValue ASN.1 Integer型と対応するバイト列を指定します。（コピーして保持）
	 * @throws CAdESParameterException パラメータ異常
	 */
	public final void setValue(final byte[] bValue) throws CAdESParameterException {

		// パラメータチェック
		if (CAdESUtil.isNull(bValue)) {
			// This public entry point checks its argument and then stores a copy through the same
			// private setter that the decoding constructor uses.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}

		// 処理開始
		this.setValuePrv(bValue);
	}

	/**
	 * <p>
	 * 関 数 名: setValuePrv<br>
	 * </p>
	 * <p>
	 * 機能説明: ASN.1 Integer型と対応するバイト列を指定します<br>
	 * </p>
	 * <p>
	 * 入力引数：
	 * <pre>
	 * 引数名 	説明
	 * bValue	ASN.1 Integer型と対応するバイト列。
	 * 			（コピーして保持）
	 * </pre>
	 * </p>
	 *
	 * @param bValue ASN.1 Integer型と対応するバイト列を指定します（コピーを保持。）
	 */
	private void setValuePrv(final byte[] bValue) {

		// A copy is stored, so later changes to the caller's array do not affect the value that
		// encode will write.
		this.m_value = CAdESUtil.copyByteArray(bValue);
	}
}
