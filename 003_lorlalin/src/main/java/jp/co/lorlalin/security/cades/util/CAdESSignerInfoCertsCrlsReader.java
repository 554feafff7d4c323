/*
 * Pulls the certificates and CRLs carried in a SignerInfo's unsigned attributes and hands them to
 * the base class as lists of DER byte arrays. analyze checks and casts the object, then reads the
 * first CertificateValues attribute and splits its SEQUENCE OF into one DER encoding per
 * certificate. It then reads the first RevocationValues attribute and does the same for the [0]
 * crlVals list only, leaving OCSP and other revocation values alone. Any ASN.1 decoding or
 * encoding failure is logged and rethrown as CAdESValidateException naming the attribute being
 * read.
 */
package jp.co.lorlalin.security.cades.util;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * SignerInfoオブジェクトから証明書・CRLを抽出する。
 * SignerInfoオブジェクトから証明書等を取り出す機能を持つクラス。
 * 
 * 
 */ 
public class CAdESSignerInfoCertsCrlsReader extends AbstractCAdESCertsCrlsReader {
	// ログメッセージ
	private static final String LOG_MSG_001               = "の解析でエラーを検出しました。";
	private static final String LOG_MSG_002               = "からのデータ取得に失敗しました。";

	// 例外メッセージ
	private static final String EX_MSG_001                = "からデータ取得に失敗";

	// ASN.1のExplicitのタグ値とそのデータの位置
	private static final int ASN1_EXPLICIT_TAG_NUM_CRLVALS = 0;      // 1.2.840.113549.1.9.16.2.24における[0] CRLVals

	/**
	 * Attribute names kept in exMsg and used as the prefix of every log and exception message,
	 * e.g. CERTIFICATE_VALUES + EX_MSG_001.
	 */
	private static final String CERTIFICATE_VALUES        = "CertificateValues";
	private static final String REVOCATION_VALUES         = "RevocationValues";

	/**
	 * Lookup keys for getAttributeFirst; only the first attribute with each OID is read, and any
	 * later duplicates are ignored.
	 */
	private static final String CERTIFICATE_VALUES_OID = "1.2.840.113549.1.9.16.2.23";                     // CertificateValues属性のOID
	private static final String REVOCATION_VALUES_OID  = "1.2.840.113549.1.9.16.2.24";                     // RevocationValues属性のOID


	/**
	 * コンストラクタ SignerInfoから証明書・CRLの情報を抽出する。
	 * 
	 * @param oSignerInfo - SignerInfo
	 * 
	 * @throws CAdESParameterException    オブジェクト内部でエラーが発生した場合にスローされる。
	 * @throws CAdESValidateException     チェック処理でエラーが発見された場合にスローされる。
	 */
	public CAdESSignerInfoCertsCrlsReader(CAdESSignerInfoInterface oSignerInfo) throws CAdESParameterException, CAdESValidateException {
		// The SignerInfo is passed to the base class unchanged; this constructor adds no work of
		// its own.
		super(oSignerInfo);
	}



	/**
	 * 証明書、CRLを抽出する。
	 * @param oObject            SignerInfo
	 * 
	 * @throws CAdESParameterException
	 * @throws CAdESValidateException
	 */
	@Override
	protected final void analyze(CAdESObject oObject) throws CAdESParameterException, CAdESValidateException {
		// オブジェクトをチェックする。
		checkCAdESObject(oObject);

		// The cast assumes oObject implements CAdESSignerInfoInterface; any other type fails here
		// with ClassCastException.
		CAdESSignerInfoInterface oSignerInfo = (CAdESSignerInfoInterface)oObject;

		// 非署名属性のチェックと属性値の取り出しを行う。
		CAdESUnsignedAttributes oAttrs = oSignerInfo.getUnsignedAttrs();

		// With no unsigned attributes the method returns before setCertsList and setCrlsList, so
		// the base lists are left as they were rather than set to empty.
		if (CAdESUtil.isNull(oAttrs)) {
			return;
		}

		// ex holds a caught ASN.1 failure so that one shared block after the try can wrap, log and
		// throw it; exMsg records which attribute was being read at the time.
		Exception ex     = null;
		String    exMsg  = null;

		try {
			// DERエンコード用
			ASN1DEREncoder oDEnc = new ASN1DEREncoder();

			// BERエンコード用
			ASN1BEREncoder oBEnc = new ASN1BEREncoder();

			// BERデコード用
			ASN1BERDecoder oBDec = new ASN1BERDecoder();

			// 証明書・CRL格納用
			ArrayList<byte[]> vCerts = new ArrayList<byte[]>();
			// Both lists start empty, so a missing attribute still results in an empty list being
			// set below.
			ArrayList<byte[]> vCrls = new ArrayList<byte[]>();

			// 属性
			CAdESAttribute oAttr = null;


			// 証明書・CRLの要素数
			int count = 0;

			// CertificateValuesを抽出
			oAttr = oAttrs.getAttributeFirst(CERTIFICATE_VALUES_OID);

			if (!CAdESUtil.isNull(oAttr)) {
				// Set before any decoding, so a failure inside this block is reported against
				// CertificateValues.
				exMsg = CERTIFICATE_VALUES;

				// Only the first value (index 0) of the attribute is read, encoded back to bytes
				// so it can be parsed as a sequence.
				byte[] bCertsVal = oAttr.getAttrValue(0, oBEnc);

				// 証明書のASN.1表現を取り出す
				//
				// CertificateValues    ::=    SEQUENCE OF Certificate
				ASN1Sequence asn1CertsVal = new ASN1Sequence(bCertsVal, oBDec);

				count = asn1CertsVal.size();

				for (int i = 0; i < count; i++) {
					// Each certificate is re-encoded with the DER encoder, so the stored bytes are
					// in DER form even if the attribute arrived in another BER form.
					vCerts.add(asn1CertsVal.elementAt(i).encode(oDEnc));
				}
			}

			// RevocationValuesを抽出
			oAttr = oAttrs.getAttributeFirst(REVOCATION_VALUES_OID);

			if (!CAdESUtil.isNull(oAttr)) {
				// Overwrites exMsg so that any failure from here on is reported against
				// RevocationValues.
				exMsg = REVOCATION_VALUES;

				byte[] bRevVal = oAttr.getAttrValue(0, oBEnc);

				// OCSPValues・CRLValuesのASN.1表現を取り出す
				//
				//  RevocationValues ::= SEQUENCE {
				//	    crlVals          [0] EXPLICIT SEQUENCE OF CertificateList   OPTIONAL,
				//	    ocspVals         [1] EXPLICIT SEQUENCE OF BasicOCSPResponse OPTIONAL,
				//	    otherRevVals     [2] EXPLICIT OtherRevVals                  OPTIONAL }
				ASN1Sequence asn1RevVal = new ASN1Sequence(bRevVal, oBDec);

				// CRLValuesを取り出す
				ASN1Explicit asn1Expl = new ASN1Explicit(asn1RevVal.elementAt(0), oBDec);

				// Only element 0 is examined: if crlVals is omitted, element 0 is [1] ocspVals or
				// [2] otherRevVals, the tag test fails and no CRLs are collected.
				if (asn1Expl.equalTagNumber(ASN1_EXPLICIT_TAG_NUM_CRLVALS)) {
					ASN1Sequence asn1CrlVal = new ASN1Sequence(asn1Expl.getObject(), oBDec);

					count = asn1CrlVal.size();

					for (int i = 0; i < count; i++) {
						vCrls.add(asn1CrlVal.elementAt(i).encode(oDEnc));
					}
				}
			}

			// 証明書・CRLをセットする。
			setCertsList(vCerts);
			// Reached only when both attributes parse; after a failure neither list is set.
			setCrlsList(vCrls);

		} catch (ASN1DecodingException e) {
			ex = e;
		} catch (ASN1EncodingException e) {
			ex = e;
		}

		if (ex != null) {
			// 例外を生成
			CAdESValidateException ee =
				new CAdESValidateException(exMsg + EX_MSG_001);

			// 元例外をセット
			ee.initCause(ex);

			// 例外ログ出力
			Logger oLog = CAdESLogManager.getLogger();

			// The original exception is logged at WARNING and the wrapper at SEVERE, so one
			// failure produces two log records before the throw.
			oLog.log(Level.WARNING, exMsg + LOG_MSG_001, ex);

			oLog.log(Level.SEVERE, exMsg + LOG_MSG_002, ee);

			// 例外をスロー
			throw ee;
		}
	}
}
