/*
 * Holds one revocation entry as a type number plus its bytes, and converts between that pair and
 * the BER encoding of a revocation info choice. Type 16, the SEQUENCE tag number a CertificateList
 * starts with, keeps the CRL bytes unchanged after the JDK X.509 CertificateFactory has parsed
 * them. Type 1 keeps its content re-encoded as a plain SEQUENCE: decoding strips the [1] tag and
 * encode puts it back. Each constructor either sets both fields or throws, so getType, encode and
 * getCRL always read a matching pair. Every failure is logged twice, the cause as WARNING and the
 * wrapping exception as SEVERE, before it is thrown.
 */
package jp.co.lorlalin.security.cades.validate;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * RevocationInfoChoice管理クラス。
 */
public class CAdESRevocationInfoChoice implements CAdESObject {

	/** RevocationInfoChoiceのタイプ「crl」を表す数値。 */
	public static final int TYPE_CRL = 16;	// タグ番号

	/** RevocationInfoChoiceのタイプ「other」を表す数値。 */
	public static final int TYPE_OTHER = 1;	// タグ番号

	/** RevocationInfoChoiceのCRLのデコードに失敗しました。 */
	private static final String ERRMSG_01 = "RevocationInfoChoiceのCRLのdecodeに失敗しました";

	/** RevocationInfoChoiceのCRLのエンコードに失敗しました。 */
	private static final String ERRMSG_02 = "RevocationInfoChoiceのCRLのencodeに失敗しました";

	/** パラメータが不正です。 */
	private static final String ERRMSG_03 = "パラメータが不正です";

	/** RevocationInfoChoiceの未サポートの失効情報を検出しました。 */
	private static final String ERRMSG_04 = "RevocationInfoChoiceの未サポートの失効情報を検出しました";

	/** RevocationInfoChoiceのCRLのエンコードに失敗しました。 */
	private static final String ERRMSG_05 = "RevocationInfoChoiceのCRLのエンコードに失敗しました";

	/** 指定されたデータはcrl:CertificateListではありません。 */
	private static final String ERRMSG_06 = "指定されたデータはcrl:CertificateListではありません";

	/** タグ番号（TYPE_CRL） */
	private static final int TAG_NUM_CRL = TYPE_CRL;

	/** タグ番号（TYPE_OTHER） */
	private static final int TAG_NUM_OTHER = TYPE_OTHER;

	/** 失効情報 */
	private byte[] m_bRevocationInfoBinary;
	/** 失効情報のタイプ */
	private int m_nType;

	/**
	 * コンストラクタ。<br>
	 * 指定されたタイプ・失効情報で<code>CAdESRevocationInfoChoice</code>を構築します。
	 * @param nType タイプ
	 * @param bRevocationInfo 失効情報のバイナリーデータ
	 * @throws CAdESParameterException パラメータ不正例外 
	 * @throws CAdESValidateException 検証処理例外 
	 */
	public CAdESRevocationInfoChoice(int nType, byte[] bRevocationInfo)
			throws CAdESParameterException, CAdESValidateException {

		// Type and data are both checked before anything is stored, and the type must be 16 or 1.
		// For type 1 the bytes are kept as given with no structural check, so encode later needs
		// them to already parse as a SEQUENCE.
		if (!checkType(nType) || CAdESUtil.isNull(bRevocationInfo)) {
			// nullか、サポート外のタイプの場合
			CAdESParameterException ee = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, ee);
			throw ee;
		} else {
			// サポートの場合
			if (nType == TYPE_CRL) {
				// 失効情報の検証を行う
				checkCRL(bRevocationInfo);
			}
		}

		// 対象の失効情報をセット
		setRevocationInfoBinaryPrv(bRevocationInfo);
		// タイプをセット
		setTypePrv(nType);
	}

	/**
	 * コンストラクタ。<br>
	 * 指定されたバイナリーデータで<code>CAdESRevocationInfoChoice</code>を構築します。
	 * @param bEncoded バイナリーデータ
	 * @throws CAdESParameterException パラメータ不正例外
	 * @throws CAdESValidateException 検証処理例外
	 */
	public CAdESRevocationInfoChoice(byte[] bEncoded)
			throws CAdESParameterException, CAdESValidateException {

		// The same null check as the typed constructor, made before any decoding so the decoder
		// never sees a missing array.
		if (CAdESUtil.isNull(bEncoded)) {
			CAdESParameterException ee = new CAdESParameterException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, ee);
			throw ee;
		}

		Exception oCatchedEx = null;
		try {
			ASN1BERDecoder oBDec = new ASN1BERDecoder();
			ASN1Choice oChoice = new ASN1Choice(new ASN1Any(bEncoded, oBDec));

			// The outer tag picks the alternative. A CertificateList begins with 0x30, tag number
			// 16, and takes the CRL branch; an element tagged [1], byte 0xA1, yields 1 and takes
			// the other branch. Any other number ends in ERRMSG_04, so the type set just below
			// never survives on a returned object.
			int nType = ASN1Util.byteArrayToInteger(oChoice.getTagNumber());
			setTypePrv(nType);

			if (nType == TYPE_CRL) {
				// CRLの場合、CRLとして検証してそのまま保持する
				checkCRL(bEncoded);
				// The whole input, outer tag included, is stored, which lets encode return it
				// unchanged for a CRL.
				setRevocationInfoBinaryPrv(bEncoded);
			} else {
				// For [1], the implicit wrapper is removed, its content is decoded as a list of
				// elements, and those elements are re-encoded under a SEQUENCE tag. The stored
				// bytes therefore differ from the input only in the leading tag, and encode
				// rebuilds the [1] tag from the saved type.
				if (nType == TYPE_OTHER) {
					// OtherRevocationInfo(ANY型)の場合

					// ☆まずは [1] IMPLICIT取り除いてANYのvalueを取得
					ASN1Implicit oImplicit = new ASN1Implicit(oChoice, new ASN1BERDecoder());
					// ☆次に、ANYのvalueを構造型としてデコードする
					Vector vElements = oBDec.decodeStructured(oImplicit.getValue(), oBDec);
					// ☆Sequenceオブジェクトとして実体化
					ASN1Sequence oSeq = new ASN1Sequence(vElements);
					// ☆Sequenceのエンコード値を失効情報バイナリーとする
					byte[] bSeqBin = oSeq.encode(new ASN1BEREncoder());
					setRevocationInfoBinaryPrv(bSeqBin);

				} else {
					// サポート外のタイプの場合
					CAdESValidateException ee = new CAdESValidateException(ERRMSG_04);
					CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, ee);
					// This exception is neither of the two caught below, so it leaves the
					// constructor directly and skips the WARNING log and the wrapping.
					throw ee;
				}
			}
		} catch (ASN1DecodingException ee) {
			oCatchedEx = ee;
		} catch (ASN1EncodingException ee) {
			oCatchedEx = ee;
		}
		// Decoding and encoding failures are gathered into one variable so a single block can
		// report them. The original exception becomes the cause of the CAdESValidateException.
		if (oCatchedEx != null) {
			// デコードエラー（想定外）
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_01, oCatchedEx);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_01);
			ee.initCause(oCatchedEx);
			oLog.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}

	/**
	 * バイナリーデータをエンコードします。<br>
	 * @return byte[] CAdESRevocationInfoChoice型のバイナリーデータ
	 * @throws CAdESValidateException 検証処理例外
	 */
	public final byte[] encode() throws CAdESValidateException {

		int nType = getType();
		// A CRL needs no re-tagging because its stored bytes are already the complete untagged
		// CertificateList. The same array instance is returned, not a copy.
		if (nType == TYPE_CRL) {
			// CRLの場合、設定値のバイナリーをそのまま返す
			return getRevocationInfoBinaryPrv();
		} else {
			// OtherRevocationInfo(ANY型)の場合

			byte[] bEncoded = null;
			Exception oCatchedEx = null;
			// This reverses the decoding constructor. The stored SEQUENCE is parsed and then
			// wrapped in an implicit tag numbered with the saved type, so the output carries [1]
			// in place of the SEQUENCE tag.
			try {
				// ☆設定されたバイナリーをSequenceとして読み込み、Sequenceオブジェクトの実体を生成する
				ASN1Sequence oRevInfo = new ASN1Sequence(getRevocationInfoBinaryPrv(), new ASN1BERDecoder());
				// ☆OtherRevocationInfoを復元するためのImplicitオブジェクトに設定
				ASN1Implicit oRevInfoImpl = new ASN1Implicit(oRevInfo, nType);
				// ☆タイプのタグを付けてエンコード
				bEncoded = oRevInfoImpl.encode(new ASN1BEREncoder());
			} catch (ASN1DecodingException ee) {
				oCatchedEx = ee;
			} catch (ASN1EncodingException ee) {
				oCatchedEx = ee;
			}
			if (oCatchedEx != null) {
				// エンコードエラー
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.WARNING, ERRMSG_02, oCatchedEx);
				CAdESValidateException ee = new CAdESValidateException(ERRMSG_02);
				ee.initCause(oCatchedEx);
				oLog.log(Level.SEVERE, ERRMSG_02, ee);
				throw ee;
			}
			return bEncoded;
		}
	}

	/**
	 * 設定されたCRLのインスタンスを返します。<br>
	 * RevocationInfoChoiceに設定されたタイプがTYPE_CRLでないときはnullとなります。
	 * @return X509CRL CRLインスタンス
	 * @throws CAdESValidateException CAdES共通検証項目例外
	 */
	public final X509CRL getCRL() throws CAdESValidateException {

		// Type 1 gives null here rather than an exception, so callers must check getType or handle
		// null.
		if (getTypePrv() != TYPE_CRL) {
			// CRLでないときはnullを返す
			return null;
		}

		try {
			CertificateFactory oCF = CertificateFactory.getInstance("X.509");
			// The same bytes already passed checkCRL when the object was built, so failure here is
			// not expected. Each call parses the stored bytes again and returns a new X509CRL.
			return (X509CRL) oCF.generateCRL(new ByteArrayInputStream(m_bRevocationInfoBinary));
		} catch (GeneralSecurityException ex) {
			// CRLエンコードエラー（想定外）
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_05, ex);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_05);
			ee.initCause(ex);
			oLog.log(Level.SEVERE, ERRMSG_05, ee);
			throw ee;
		}
	}

	/**
	 * 設定されているバイナリーデータを返します。<br>
	 * nullのときはnullが返されます。
	 * @return 設定されている失効情報のバイトデータ
	 */
	public final byte[] getRevocationInfoBytes() {
		return getRevocationInfoBinaryPrv();
	}

	/**
	 * 設定されたタイプを返します。<br>
	 * @return 設定された失効情報のタイプ
	 */
	public final int getType() {
		return getTypePrv();
	}

	/**
	 * CRLを検証します。<br>
	 * 指定されたデータがX.509 CRLとしてデコードされることを確認します。
	 * @param bCRL 検証対象のCRL
	 * @throws CAdESValidateException CAdES共通検証項目例外
	 */
	private void checkCRL(byte[] bCRL) throws CAdESValidateException {

		try {
			CertificateFactory oCF = CertificateFactory.getInstance("X.509");
			// The parsed CRL is thrown away; this call only proves that the bytes are a CRL the
			// JDK X.509 factory accepts. Any GeneralSecurityException, whether from getInstance or
			// from parsing, becomes ERRMSG_06.
			oCF.generateCRL(new ByteArrayInputStream(bCRL));
		} catch (GeneralSecurityException ex) {
			// CRL不正エラー（想定内）
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_06, ex);
			CAdESValidateException ee = new CAdESValidateException(ERRMSG_06);
			ee.initCause(ex);
			oLog.log(Level.SEVERE, ERRMSG_06, ee);
			throw ee;
		}
	}

	/**
	 * 指定された失効情報タイプの検証をします。<br>
	 * @param nType 失効情報のタイプ
	 * @return サポート対象のタイプならtrue
	 */
	private boolean checkType(int nType) {

		// Only 16 and 1 pass, which matches the two branches the decoding constructor and encode
		// handle.
		if (nType == TYPE_CRL || nType == TYPE_OTHER) {
			return true;
		}
		return false;
	}

	/**
	 * 設定されているバイナリーデータを返します。<br>
	 * nullのときはnullが返されます。
	 * @return 設定されている失効情報のバイトデータ
	 */
	private byte[] getRevocationInfoBinaryPrv() {
		return m_bRevocationInfoBinary;
	}

	/**
	 * 設定されたタイプを返します。<br>
	 * @return 設定された失効情報のタイプ
	 */
	private int getTypePrv() {
		return m_nType;
	}

	/**
	 * 指定されたバイナリーデータを保持します。<br>
	 * @param bBinary 指定された失効情報のバイトデータ
	 */
	private void setRevocationInfoBinaryPrv(byte[] bBinary) {
		m_bRevocationInfoBinary = bBinary;
	}

	/**
	 * 指定されたタイプを保持します。<br>
	 * @param nType 指定された失効情報のタイプ
	 */
	private void setTypePrv(int nType) {
		m_nType = nType;
	}
}
