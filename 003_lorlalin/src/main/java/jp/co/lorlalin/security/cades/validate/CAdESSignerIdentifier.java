/*
 * Represents a SignerIdentifier that holds exactly one of two alternatives: an
 * IssuerAndSerialNumber or a SubjectKeyIdentifier. The alternative is chosen from the outer tag
 * number when BER bytes are decoded, or by which object constructor is called. The byte
 * constructor reads the tag with ASN1Any. Tag 16 passes the whole input to
 * CAdESIssuerAndSerialNumber, while tag 0 unwraps the implicit tag and rebuilds a plain OCTET
 * STRING for CAdESSubjectKeyIdentifier. encode() reverses this, and the getters and is-methods
 * tell the alternative only by which field is non-null.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * CAdESにおけるSignerIdentifier型を表現するクラスです。
 * <p>
 * 本クラスはIssuerAndSerialNumberまたはSubjectKeyIdentifierのいずれかを保持します。
 */
public class CAdESSignerIdentifier implements CAdESObject {

    /** メッセージ: デコード対象データが不正 */
    private static final String EX_MSG_001 = "デコード対象データが不正です。";

    /** メッセージ: デコード処理に失敗 */
	private static final String EX_MSG_002 = "デコード処理に失敗しました。";

    /** メッセージ: IssuerAndSerialNumberが不正 */
	private static final String EX_MSG_003 =
			"IssuerAndSerialNumberオブジェクトが不正です。";

    /** メッセージ: SubjectKeyIdentifierが不正 */
	private static final String EX_MSG_004 =
			"SubjectKeyIdentifierオブジェクトが不正です。";

	/** メッセージ: SubjectKeyIdentifierのエンコードに失敗 */
	private static final String EX_MSG_005 = 
			"SubjectKeyIdentifierのエンコードに失敗しました。";

	/** メッセージ: デコード対象データがSignerIdentifierではない */
	private static final String EX_MSG_006 =
	        "デコード対象データは、SignerIdentifierデータではありません。";

	/** メッセージ: デコードに失敗 */
	private static final String LOG_MSG_001 = "デコードに失敗しました。";

	/** メッセージ: デコード処理でエラーを検出 */
	private static final String LOG_MSG_002 = "デコード処理でエラーを検出しました。";

    /** メッセージ: 項目の設定に失敗 */
	private static final String LOG_MSG_003 = "項目の設定に失敗しました。";

	/** メッセージ: エンコード処理でエラーを検出 */
	private static final String LOG_MSG_004 = "エンコード処理でエラーを検出しました。";
	
    /** メッセージ: エンコードに失敗 */
	private static final String LOG_MSG_005 = "エンコードに失敗しました。";

	/**
	 * CAdES仕様型SignerIdentifier: IssuerAndSerialNumberを表すタグ番号。
	 */
	private static final int TAG_NUM_ISSUER_AND_SERIAL_NUMBER = 16;

	/**
	 * CAdES仕様型SignerIdentifier: subjectKeyIdentifierを表すタグ番号。
	 */
	private static final int TAG_NUM_SUBJECT_KEY_IDENTIFIER = 0;

    /**
     * クラスフィールド： IssuerAndSerialNumber値を表すクラスのインスタンス。
     */
    private CAdESIssuerAndSerialNumber m_oIssuerAndSerialNumber = null;

    /**
     * クラスフィールド： SubjectKeyIdentifier値を表すクラスのインスタンス。
     */
    private CAdESSubjectKeyIdentifier m_oSubjectKeyIdentifier = null;

	/**
	 * 本クラスのインスタンスを生成します。
	 *
	 * @param bBinary BERエンコード結果値
	 * @throws CAdESValidateException 検証処理に失敗した場合。<br/>
	 *                以下の理由等により本例外が発生します。
	 *		           <ul>
	 *		             <li>デコード処理に失敗した場合</li>
	 *		           </ul>
	 * @throws CAdESParameterException 無効な引数が渡された場合
	 */
	public CAdESSignerIdentifier(byte[] bBinary)
	    throws CAdESValidateException, CAdESParameterException {

		Logger oMng = CAdESLogManager.getLogger();

		// A null input is rejected before any decoding, with the invalid-data message.
		if (CAdESUtil.isNull(bBinary)) {
			CAdESParameterException e
			    = new CAdESParameterException(EX_MSG_001);
			oMng.log(Level.SEVERE, LOG_MSG_001, e);

			throw e;
		}

		// Collects decoding and calling-sequence errors for wrapping below. The
		// CAdESValidateException thrown for an unknown tag is caught by neither handler, so it is
		// thrown directly without a cause.
		Exception ex = null;
		try {
			// ASN1Any is used only to read the outer tag. The chosen branch then decodes the same
			// bBinary again from the start.
			ASN1Any oASN1SignerIdentifier =
				new ASN1Any(bBinary, new ASN1BERDecoder());

			// Tag number 16 is the one a universal SEQUENCE carries, which is how an untagged
			// IssuerAndSerialNumber appears; the whole input goes to its constructor unchanged.
			if (oASN1SignerIdentifier
				.equalTagNumber(TAG_NUM_ISSUER_AND_SERIAL_NUMBER)) {

			    setIssuerAndSerialNumber(
                        new CAdESIssuerAndSerialNumber(bBinary));

			} else if (oASN1SignerIdentifier
				.equalTagNumber(TAG_NUM_SUBJECT_KEY_IDENTIFIER)) {

			    // The contents of the implicit [0] value are copied into a CAdESOctetString and
			    // re-encoded. As a result, CAdESSubjectKeyIdentifier is given an OCTET STRING
			    // encoding rather than the context-tagged input.
			    ASN1Implicit asn1Impl
					= new ASN1Implicit(bBinary, new ASN1BERDecoder());

			    CAdESOctetString octStr = new CAdESOctetString();
			    octStr.setValue(asn1Impl.getValue());

                setSubjectKeyIdentifier(
			            new CAdESSubjectKeyIdentifier(octStr.encode()));


			} else {

				// Any other tag number, for example 2 or 4, is refused, and no field is set.
				CAdESValidateException e 
				    = new CAdESValidateException(EX_MSG_006);
				oMng.log(Level.SEVERE, LOG_MSG_001, e);

				throw e;
			}
		} catch (ASN1DecodingException e) {
			ex = e;
		} catch (CAdESCallingSequenceException e) {
			ex = e;
		}

		// Decoding and calling-sequence failures are logged at WARNING and wrapped with their
		// cause. The wrapped exception is then logged at SEVERE and thrown.
		if (ex != null) {
			oMng.log(Level.WARNING, LOG_MSG_002, ex);
			
			CAdESValidateException ee 
			    = new CAdESValidateException(EX_MSG_002);
			ee.initCause(ex);

			oMng.log(Level.SEVERE, LOG_MSG_001, ee);

			throw ee;
		}
	}

    /**
     * 本クラスのインスタンスを生成します。
     *
     * @param oIssuerAndSerialNumber CAdES仕様型IssuerAndSerialNumberを
     *                               表現するクラスのインスタンス
     * @throws CAdESParameterException 無効な引数が渡された場合
     */
    public CAdESSignerIdentifier(
            CAdESIssuerAndSerialNumber oIssuerAndSerialNumber)
        throws CAdESParameterException {

        Logger oMng = CAdESLogManager.getLogger();
        if (CAdESUtil.isNull(oIssuerAndSerialNumber)) {
            CAdESParameterException e
                = new CAdESParameterException(EX_MSG_003);
            oMng.log(Level.SEVERE, LOG_MSG_003, e);

            throw e;
        }

        // Only the issuer alternative is set; the key identifier field stays null.
        setIssuerAndSerialNumber(oIssuerAndSerialNumber);
    }

    /**
     * 本クラスのインスタンスを生成します。
     *
     * @param oSubjectKeyIdentifier CAdES仕様型SubjectKeyIdentifierを表現する
     *                              クラスのインスタンス
     * @throws CAdESParameterException 無効な引数が渡された場合
     */
    public CAdESSignerIdentifier(
            CAdESSubjectKeyIdentifier oSubjectKeyIdentifier)
        throws CAdESParameterException {

        Logger oMng = CAdESLogManager.getLogger();
        if (CAdESUtil.isNull(oSubjectKeyIdentifier)) {
            CAdESParameterException e
                = new CAdESParameterException(EX_MSG_004);
            oMng.log(Level.SEVERE, LOG_MSG_003, e);

            throw e;
        }

        // Only the key identifier alternative is set; the issuer field stays null.
        setSubjectKeyIdentifier(oSubjectKeyIdentifier);
    }

	/**
	 * {@inheritDoc}
	 */
	public final byte[] encode()
        throws CAdESValidateException, CAdESCallingSequenceException {

		Logger oMng = CAdESLogManager.getLogger();
		byte[] bEncode = null;

		// The issuer form is tested first. When it is null, the key identifier is taken as
		// present, which holds because every constructor either sets exactly one non-null field or
		// throws.
		if (isIssuerAndSerialNumber()) {
			bEncode = m_oIssuerAndSerialNumber.encode();
		} else {
            // The raw key identifier value is wrapped in an OCTET STRING and re-tagged as implicit
            // [0], which replaces the universal tag. This mirrors the unwrapping done by the byte
            // constructor.
            ASN1Implicit oAsn1Impl
			    = new ASN1Implicit(
			            new ASN1OctetString(m_oSubjectKeyIdentifier.getValue())
			            , TAG_NUM_SUBJECT_KEY_IDENTIFIER);

            try {
                bEncode = oAsn1Impl.encode(new ASN1BEREncoder());
            } catch (ASN1EncodingException e) {
                oMng.log(Level.WARNING, LOG_MSG_004, e);

                CAdESValidateException ee 
                    = new CAdESValidateException(EX_MSG_005);
                ee.initCause(e);

                oMng.log(Level.SEVERE, LOG_MSG_005, ee);

                throw ee;
            }
        }

		return bEncode;
	}

    /**
     * IssuerAndSerialNumberを返します。
     *
     * @return CAdES仕様型IssuerAndSerialNumberを保持するクラスのインスタンス<br/>
     *         未設定の場合はnull
     */
    public final CAdESIssuerAndSerialNumber getIssuerAndSerialNumber() {
        // Returns null when the instance holds the key identifier alternative instead.
        CAdESIssuerAndSerialNumber oIssuerAndSerialNumber = null;
        if (isIssuerAndSerialNumber()) {
            oIssuerAndSerialNumber = m_oIssuerAndSerialNumber;
        }
        return oIssuerAndSerialNumber;
    }

    /**
     * SubjectKeyIdentifierを返します。
     *
     * @return CAdES仕様型SubjectKeyIdentifierを保持するクラスのインスタンス<br/>
     *         未設定の場合はnull
     */
    public final CAdESSubjectKeyIdentifier getSubjectKeyIdentifier() {
        // Returns null when the instance holds the issuer alternative instead.
        CAdESSubjectKeyIdentifier oSubjectKeyIdentifier = null;
        if (isSubjectKeyIdentifier()) {
            oSubjectKeyIdentifier = m_oSubjectKeyIdentifier;
        }
        return oSubjectKeyIdentifier;
    }

    /**
     * IssuerAndSerialNumberが設定されているかを返します。
     *
     * @return true:IssuerAndSerialNumberが設定されている場合<br/>
     *         false:IssuerAndSerialNumberが設定されていない場合
     */
    public final boolean isIssuerAndSerialNumber() {

        boolean fIssuerAndSerialNumber = false;
        if (!CAdESUtil.isNull(m_oIssuerAndSerialNumber)) {
            fIssuerAndSerialNumber = true;
        }

        return fIssuerAndSerialNumber;
    }

    /**
     * SubjectKeyIdentifierが設定されているかを返します。
     *
     * @return true:SubjectKeyIdentifierが設定されている場合<br/>
     *         false:SubjectKeyIdentifierが設定されていない場合
     */
    public final boolean isSubjectKeyIdentifier() {

        boolean fSubjectKeyIdentifier = false;
        if (! CAdESUtil.isNull(m_oSubjectKeyIdentifier)) {
            fSubjectKeyIdentifier = true;
        }

        return fSubjectKeyIdentifier;
    }

    /**
     * CAdES仕様型IssuerAndSerialNumberを表現するクラスを設定します。
     *
     * @param oIssuerAndSerialNumber CAdES仕様型IssuerAndSerialNumberを
     *               表すクラスのインスタンス
     */
    private void setIssuerAndSerialNumber(
            CAdESIssuerAndSerialNumber oIssuerAndSerialNumber) {

        // Only the constructors call these private setters, so the chosen alternative never
        // changes after construction.
        m_oIssuerAndSerialNumber = oIssuerAndSerialNumber;
    }

    /**
     * CAdES仕様型SubjectKeyIdentifierを表現するクラスを設定します。
     *
     * @param oSubjectKeyIdentifier CAdES仕様型SubjectKeyIdentifierを
     *               表すクラスのインスタンス
     */
    private void setSubjectKeyIdentifier(
            CAdESSubjectKeyIdentifier oSubjectKeyIdentifier) {

        m_oSubjectKeyIdentifier = oSubjectKeyIdentifier;
    }
}
