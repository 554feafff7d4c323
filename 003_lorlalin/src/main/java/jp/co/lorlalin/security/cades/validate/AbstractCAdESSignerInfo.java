/*
 * Holds the seven parts of a CMS SignerInfo as CAdES wrapper objects. They are filled either by
 * BER-decoding a whole SignerInfo or from five required parts the caller passes, and are turned
 * back into a BER-encoded SignerInfo. In both directions each part is converted by encoding it to
 * bytes and rebuilding it in the other type, so the CAdES and CMS objects share no state. Required
 * parts are set only through private setters called from the constructors, while the optional
 * signed and unsigned attributes have public setters, and every setter rejects values that
 * CAdESUtil.isNull flags. Subclasses supply checkSpecifications, which runs at the end of decoding
 * and before every encode.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.cms.CMSDigestAlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.cms.CMSSignatureAlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.cms.CMSSignatureValue;
import jp.co.lorlalin.security.toolkit.cms.CMSSignedAttributes;
import jp.co.lorlalin.security.toolkit.cms.CMSSignerIdentifier;
import jp.co.lorlalin.security.toolkit.cms.CMSSignerInfo;
import jp.co.lorlalin.security.toolkit.cms.CMSUnsignedAttributes;
import jp.co.lorlalin.security.toolkit.cms.CMSVersion;

/**
 * <p>ASN.1形式のSignerInfoをカプセル化する仕掛け</p>
 */
public abstract class AbstractCAdESSignerInfo implements CAdESSignerInfoInterface {

	/* Member variable */
	/** 必須属性：setDigestAlgorithm()用の例外メッセージ */
	private static final String EX_MSG_004 = "digestAlgorithmが不正です。";
	/** 必須属性：setSid()用の例外メッセージ */
	private static final String EX_MSG_005 = "sidが不正です。";
	/** 必須属性：setSignature()用の例外メッセージ */
	private static final String EX_MSG_006 = "signatureが不正です。";
	/** 必須属性：setSignatureAlgorithm()用の例外メッセージ */
	private static final String EX_MSG_007 = "signatureAlgorithmが不正です。";
	/** オプション属性：setSignedAttrs()用の例外メッセージ */
	private static final String EX_MSG_008 = "signedAttrsが不正です。";
	/** オプション属性：setUnsignedAttrs()用の例外メッセージ */
	private static final String EX_MSG_009 = "unsignedAttrsが不正です。";
	/** 必須属性：setVersion()用の例外メッセージ */
	private static final String EX_MSG_010 = "versionが不正です。";

	/** digestAlgorithm */
	private CAdESDigestAlgorithmIdentifier m_oDigestAlgorithm = null;
	/** sid */
	private CAdESSignerIdentifier m_oSid = null;
	/** signature */
	private CAdESSignatureValue m_oSignature = null;
	/** signatureAlgorithm */
	private CAdESSignatureAlgorithmIdentifier m_oSignatureAlgorithm = null;
	/** signedAttrs */
	private CAdESSignedAttributes m_oSignedAttrs = null;
	/** unsignedAttrs */
	private CAdESUnsignedAttributes m_oUnsignedAttrs = null;
	/** version */
	private CAdESVersion m_oVersion = null;

	/* Constructor */
	/**
	 * <p>CAdESSignerInfoインスタンス生成子</p>
	 * <p>復号ルーチン</p>
	 * <p>eContentType属性、messageDigest属性は考慮されないので注意</p>
	 * @param bBinary 復号対象ASN.1バイト配列
	 * @throws CAdESValidateException 復号に失敗した
	 * @throws CAdESParameterException パラメータの不正
	 */
	public AbstractCAdESSignerInfo(byte[] bBinary) throws CAdESValidateException, CAdESParameterException {
		Logger oMng = CAdESLogManager.getLogger();
		// Holds the first ASN.1 decoding or encoding exception caught below; the finally block
		// turns a non-null value into a CAdESValidateException.
		Exception oValEE = null;

		// デコード（パラメータチェック）
		// パラメータチェック
		if(CAdESUtil.isNull(bBinary)) {
			// Input rejected here raises CAdESParameterException before any decoding starts, and
			// it is logged with the decoding-failure message.
			CAdESParameterException oParamEE = new CAdESParameterException(EX_MSG_001);
			oMng.log(Level.SEVERE, LOG_MSG_001, oParamEE);
			throw oParamEE;
		}

		// デコード開始
		try {
			// One encoder is reused to turn each decoded CMS part back into bytes for the matching
			// CAdES constructor.
			ASN1BEREncoder oEncoder = new ASN1BEREncoder();
			CMSSignerInfo oCMSSignerInfo = new CMSSignerInfo(bBinary, new ASN1BERDecoder());

			// The setters run in SignerInfo field order. Each throws CAdESParameterException for a
			// value it rejects, and that exception is not one of the two caught below, so it
			// reaches the caller unwrapped.
			setVersion(new CAdESVersion(oCMSSignerInfo.getVersion().encode(oEncoder)));
			setSid(new CAdESSignerIdentifier(oCMSSignerInfo.getSid().encode(oEncoder)));
			// The two algorithm identifiers are handed over as CMS objects rather than as
			// re-encoded bytes.
			setDigestAlgorithm(new CAdESDigestAlgorithmIdentifier(oCMSSignerInfo.getDigestAlgorithm()));

			CMSSignedAttributes oCMSSignedAttrs = oCMSSignerInfo.getSignedAttrs();
			// signedAttrs is optional and setSignedAttrs rejects null, so the setter is called
			// only when the attribute set is present; otherwise the field stays null.
			if(oCMSSignedAttrs != null) {
				setSignedAttrs(new CAdESSignedAttributes(oCMSSignedAttrs.encode(oEncoder)));
			}

			setSignatureAlgorithm(new CAdESSignatureAlgorithmIdentifier(oCMSSignerInfo.getSignatureAlgorithm()));
			setSignature(new CAdESSignatureValue(oCMSSignerInfo.getSignature().encode(oEncoder)));

			CMSUnsignedAttributes oCMSUnsignedAttrs = oCMSSignerInfo.getUnsignedAttrs();
			// Same rule as for signedAttrs: when there are no unsigned attributes, the field stays
			// null.
			if(oCMSUnsignedAttrs != null) {
				setUnsignedAttrs(new CAdESUnsignedAttributes(oCMSUnsignedAttrs.encode(oEncoder)));
			}

			// Runs the subclass consistency check after all fields are set but before the subclass
			// constructor body, so the check can use only what this constructor stored. Its
			// CAdESValidateException passes through unwrapped.
			checkSpecifications();

		} catch (ASN1DecodingException oDecE) {
			oValEE = oDecE;
		} catch (ASN1EncodingException oEncE) {
			oValEE = oEncE;
		} finally {
			// Only ASN.1 failures reach here. The raw exception is logged at WARNING, then wrapped
			// with the cause attached, logged at SEVERE and thrown, so callers see one
			// CAdESValidateException type for malformed input.
			if(oValEE != null) {
				oMng.log(Level.WARNING, LOG_MSG_002, oValEE);

				CAdESValidateException oResultEE = new CAdESValidateException(EX_MSG_002);
				oResultEE.initCause(oValEE);
				oMng.log(Level.SEVERE, LOG_MSG_001, oResultEE);
				throw oResultEE;
			}
		}
	}

	/**
	 * <p>CAdESSignerInfoインスタンス生成子</p>
	 * <p>エンコードルーチン</p>
	 * @param oVersion CAdESVersion
	 * @param oSid CAdESSignerIdentifier
	 * @param oDigestAlgorithm CAdESDigestAlgorithmIdentifier
	 * @param oSignatureAlgorithm CAdESSignatureAlgorithmIdentifier
	 * @param oSignature CAdESSignatureValue
	 * @throws CAdESParameterException パラメータの不正
	 */
	public AbstractCAdESSignerInfo(CAdESVersion oVersion, CAdESSignerIdentifier oSid, CAdESDigestAlgorithmIdentifier oDigestAlgorithm, CAdESSignatureAlgorithmIdentifier oSignatureAlgorithm, CAdESSignatureValue oSignature) throws CAdESParameterException {
		// セット
		setVersion(oVersion);
		// Fields are checked in turn and the first rejected one throws. signedAttrs and
		// unsignedAttrs stay null until their public setters are called, and checkSpecifications
		// is not run here but at encode().
		setSid(oSid);
		setDigestAlgorithm(oDigestAlgorithm);
		setSignatureAlgorithm(oSignatureAlgorithm);
		setSignature(oSignature);
	}

	/* getter/setter */
	/**
	 * <p>digestAlgorithm getter</p>
	 * @return digestAlgorithm
	 */
	public final CAdESDigestAlgorithmIdentifier getDigestAlgorithm() {
		return m_oDigestAlgorithm;
	}

	/**
	 * <p>sid getter</p>
	 * @return sid
	 */
	public final CAdESSignerIdentifier getSid() {
		return m_oSid;
	}

	/**
	 * <p>signature getter</p>
	 * @return signature
	 */
	public final CAdESSignatureValue getSignature() {
		return m_oSignature;
	}

	/**
	 * <p>signatureAlgorithm getter</p>
	 * @return signatureAlgorithm
	 */
	public final CAdESSignatureAlgorithmIdentifier getSignatureAlgorithm() {
		return m_oSignatureAlgorithm;
	}

	/**
	 * <p>signedAttrs getter</p>
	 * @return signedAttrs
	 */
	public final CAdESSignedAttributes getSignedAttrs() {
		// Null when the SignerInfo carries no signed attributes.
		return m_oSignedAttrs;
	}

	/**
	 * <p>unsignedAttrs getter</p>
	 * @return unsignedAttrs
	 */
	public final CAdESUnsignedAttributes getUnsignedAttrs() {
		return m_oUnsignedAttrs;
	}

	/**
	 * <p>version getter</p>
	 * @return version
	 */
	public final CAdESVersion getVersion() {
		return m_oVersion;
	}

	/**
	 * <p>signedAttrs setter</p>
	 * @param oSignedAttrs signedAttrs
	 * @throws CAdESParameterException パラメータの不正
	 */
	public final void setSignedAttrs(CAdESSignedAttributes oSignedAttrs) throws CAdESParameterException {
		// Rejects null, so once set, the optional attributes cannot be cleared back to absent
		// through this setter.
		checkParam(oSignedAttrs, EX_MSG_008);
		m_oSignedAttrs = oSignedAttrs;
	}

	/**
	 * <p>unsignedAttrs setter</p>
	 * @param oUnsignedAttrs unsignedAttrs
	 * @throws CAdESParameterException パラメータの不正
	 */
	public final void setUnsignedAttrs(CAdESUnsignedAttributes oUnsignedAttrs) throws CAdESParameterException {
		checkParam(oUnsignedAttrs, EX_MSG_009);
		m_oUnsignedAttrs = oUnsignedAttrs;
	}

	/* Method */
	/**
	 * <p>依存関係の整合性をチェックする</p>
	 * @throws CAdESValidateException 整合性の不正
	 */
	protected abstract void checkSpecifications() throws CAdESValidateException;

	/**
	 * <p>エンコードルーチン</p>
	 * <p>eContentType属性、messageDigest属性は考慮されないので注意</p>
	 * @return <p>{@link CMSSignerInfo}としてエンコードしたASN.1形式バイト配列</p>
	 * @throws CAdESValidateException エンコードに失敗した、または整合性の不正
	 * @throws CAdESCallingSequenceException 呼び出し順序の不正
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {

		// 呼び出しチェック
		checkCallingSequence();

		// 依存関係の整合性をチェックしておく
		checkSpecifications();

		// Member
		Logger oMng = CAdESLogManager.getLogger();
		// Set only when the final BER encode succeeds; otherwise the finally block throws and this
		// value is never returned. Before this point, the empty checkCallingSequence and
		// checkSpecifications have already run, so an inconsistent state fails before any
		// conversion.
		byte[] bEncode = null;
		Exception oEncodeEE = null;

		// エンコード
		try {
			// 基底クラスのインスタンスの操作対象のメンバ変数からASN.1要素を作成
			ASN1BERDecoder oBERDecoder = new ASN1BERDecoder();
			// Each CAdES part is encoded to bytes and decoded with the shared BER decoder into its
			// CMS type. The required fields are non-null here because neither constructor can
			// finish without them.
			CMSVersion oVersion = new CMSVersion(m_oVersion.encode(), oBERDecoder);
			CMSSignerIdentifier oSid = new CMSSignerIdentifier(m_oSid.encode(), oBERDecoder);
			CMSDigestAlgorithmIdentifier oDigestAlg = new CMSDigestAlgorithmIdentifier(m_oDigestAlgorithm.encode(), oBERDecoder);
			CMSSignedAttributes oSignedAttrs = null;
			// When an optional attribute set is absent, null is passed to CMSSignerInfo.
			if(m_oSignedAttrs != null) {
				oSignedAttrs = new CMSSignedAttributes(m_oSignedAttrs.encode(), oBERDecoder);
			}
			CMSSignatureAlgorithmIdentifier oSigAlg = new CMSSignatureAlgorithmIdentifier(m_oSignatureAlgorithm.encode(), oBERDecoder);
			CMSSignatureValue oSignature = new CMSSignatureValue(m_oSignature.encode(), oBERDecoder);
			CMSUnsignedAttributes oUnsignedAttrs = null;
			if(m_oUnsignedAttrs != null) {
				oUnsignedAttrs = new CMSUnsignedAttributes(m_oUnsignedAttrs.encode(), oBERDecoder);
			}
			// Arguments follow the SignerInfo field order: version, sid, digestAlgorithm,
			// signedAttrs, signatureAlgorithm, signature, unsignedAttrs.
			CMSSignerInfo oCMSSignerInfo = new CMSSignerInfo(oVersion, oSid, oDigestAlg, oSignedAttrs, oSigAlg, oSignature, oUnsignedAttrs);
			// エンコード
			bEncode = oCMSSignerInfo.encode(new ASN1BEREncoder());

		} catch (CAdESCallingSequenceException oCallingEE) {
			// A CAdESCallingSequenceException from any part's encode() inside the try is wrapped
			// like the ASN.1 errors instead of reaching the caller as its own type.
			oEncodeEE = oCallingEE;

		} catch (ASN1DecodingException oDecodingEE) {
			oEncodeEE = oDecodingEE;

		} catch (ASN1EncodingException oEncodeEE1) {
			oEncodeEE = oEncodeEE1;

		} finally {
			// 例外ハンドリング
			if(oEncodeEE != null) {
				// Logs the raw cause at WARNING, then throws a CAdESValidateException carrying
				// that cause, logged at SEVERE.
				oMng.log(Level.WARNING, LOG_MSG_003, oEncodeEE);

				CAdESValidateException oEncodeEE2 = new CAdESValidateException(EX_MSG_003);
				oEncodeEE2.initCause(oEncodeEE);
				oMng.log(Level.SEVERE, LOG_MSG_004, oEncodeEE2);
				throw oEncodeEE2;
			}
		}

		return bEncode;
	}

	/**
	 * 呼び出しチェック（現状、チェック項目はない）
	 */
	private void checkCallingSequence() throws CAdESCallingSequenceException {
	}

	/**
	 * <p>パラメータチェック</p>
	 * @param oTarget チェック対象
	 * @param sErrorMsg 例外メッセージ
	 * @throws CAdESParameterException パラメータがnull
	 */
	private void checkParam(Object oTarget, String sErrorMsg) throws CAdESParameterException {
		// Member
		Logger oMng = CAdESLogManager.getLogger();

		// A rejected value is logged at SEVERE with the caller's message and thrown; the target
		// field is left unchanged.
		if(CAdESUtil.isNull(oTarget)) {
			// 不正例外
			CAdESParameterException oEE = new CAdESParameterException(sErrorMsg);
			oMng.log(Level.SEVERE, LOG_MSG_005, oEE);
			throw oEE;
		}
	}

	/**
	 * <p>digestAlgorithm setter</p>
	 * @param oAlgorithm digestAlgorithm
	 * @throws CAdESParameterException パラメータの不正
	 */
	private void setDigestAlgorithm(CAdESDigestAlgorithmIdentifier oAlgorithm) throws CAdESParameterException {
		// This setter is private, like the other required-field setters, so only the constructors
		// set digestAlgorithm and it is never reassigned afterwards.
		checkParam(oAlgorithm, EX_MSG_004);
		m_oDigestAlgorithm = oAlgorithm;
	}

	/**
	 * <p>sid setter</p>
	 * @param oSid sid
	 * @throws CAdESParameterException パラメータの不正
	 */
	private void setSid(CAdESSignerIdentifier oSid) throws CAdESParameterException {
		checkParam(oSid, EX_MSG_005);
		m_oSid = oSid;
	}

	/**
	 * <p>signature setter</p>
	 * @param oSignature signature
	 * @throws CAdESParameterException パラメータの不正
	 */
	private void setSignature(CAdESSignatureValue oSignature) throws CAdESParameterException {
		checkParam(oSignature, EX_MSG_006);
		m_oSignature = oSignature;
	}

	/**
	 * <p>signatureAlgorithm setter</p>
	 * @param oAlgorithm signatureAlgorithm
	 * @throws CAdESParameterException パラメータの不正
	 */
	private void setSignatureAlgorithm(CAdESSignatureAlgorithmIdentifier oAlgorithm) throws CAdESParameterException {
		checkParam(oAlgorithm, EX_MSG_007);
		m_oSignatureAlgorithm = oAlgorithm;
	}

	/**
	 * <p>version setter</p>
	 * @param oVersion version
	 * @throws CAdESParameterException パラメータの不正
	 */
	private void setVersion(CAdESVersion oVersion) throws CAdESParameterException {
		checkParam(oVersion, EX_MSG_010);
		m_oVersion = oVersion;
	}

	/* Log Message */
	/** デコード処理に失敗したログメッセージ*/
	private static final String LOG_MSG_001 = "デコード処理に失敗しました。";

	/** デコード処理でエラーを検出したログメッセージ */
	private static final String LOG_MSG_002 = "デコード処理でエラーを検出しました。";

	/** エンコード処理でエラーを検出したログメッセージ */
	private static final String LOG_MSG_003 = "エンコード処理でエラーを検出しました。";

	/** エンコード処理に失敗したログメッセージ */
	private static final String LOG_MSG_004 = "エンコード処理に失敗しました。";

	/** パラメータの不正を検出したログメッセージ */
	private static final String LOG_MSG_005 = "パラメータの不正を検出しました。";

	/* Exception Message */
	/** デコード対象データが不正です */
	private static final String EX_MSG_001 = "デコード対象データが不正です。";
	/** デコード処理に失敗した */
	private static final String EX_MSG_002 = "デコードに失敗しました。";
	/** エンコード処理に失敗した */
	private static final String EX_MSG_003 = "エンコードに失敗しました。";

}
