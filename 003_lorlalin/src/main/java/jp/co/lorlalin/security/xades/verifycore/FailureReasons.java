/*
 * Defines the reason codes and Japanese messages that describe why XML signature verification
 * failed or warned, plus predicates that sort a code by its kind. Every reason code packs a kind
 * in the upper 16 bits and a detail number in the lower 16, built by OR-ing a private kind
 * constant with a private detail constant. Each message is likewise the kind's prefix text
 * followed by a parenthesized detail. All public isVerify…Reason methods and isOtherReason
 * delegate to one private helper that masks off the detail bits and compares what remains with the
 * kind. The class holds only constants and stateless static methods, and its private constructor
 * prevents instances.
 */
package jp.co.lorlalin.security.xades.verifycore;

/**
 * XML署名検証に於いて、失敗した原因を示す定数値群及びメッセージ群。
 *
 */
public final class FailureReasons {

	/**
	 * Shared detail suffix appended to both the ArchiveTimeStamp and SignatureTimeStamp prefixes,
	 * so MSG_ATS_VERIFY_FAILURE and MSG_STS_VERIFY_FAILURE differ only in their prefix. Every
	 * operand is a compile-time constant, so the concatenated MSG_* fields are constants too, and
	 * the compiler copies their text into code that reads them.
	 */
	private static final String MSG_TS_VERIFY_FAILURE = "(TimeStampToken検証に失敗しました)";
	/**
	 * Warning counterpart of the suffix above, used with detail code 0x0002 in both timestamp
	 * kinds when verification succeeded with a warning. The reason still carries the timestamp
	 * kind, so the ATS and STS predicates return true for it.
	 */
	private static final String MSG_TS_VERIFY_WARNING = "(TimeStampToken検証に警告付きで成功しました)";

	/** Reason値から種別部分(上位16ビット)を取り出すマスク */
	private static final int MASK_KIND = 0xFFFF_0000;
	/**
	 * Detail codes sit in the lower 16 bits and restart at 0x0001 in every kind, so a detail value
	 * alone is ambiguous: 0x0001 means an ArchiveTimeStamp failure in 0x0001_0001 but an invalid
	 * SignedProperties reference in 0x0003_0001. Only the full OR-ed value is unique. The public
	 * REASON_* values are compile-time constants, so code compiled against them holds its own
	 * copies of the numbers, and renumbering one here reaches callers only once they are
	 * recompiled.
	 */
	private static final int HEX_0001 = 0x0001;
	/**
	 * Second detail code in every kind except the other kind; for example,
	 * REASON_ATS_VERIFY_WARNING is 0x0001_0002 and REASON_STS_VERIFY_WARNING is 0x0002_0002.
	 */
	private static final int HEX_0002 = 0x0002;
	private static final int HEX_0003 = 0x0003;
	private static final int HEX_0004 = 0x0004;
	private static final int HEX_0005 = 0x0005;
	private static final int HEX_0006 = 0x0006;
	private static final int HEX_0007 = 0x0007;
	/**
	 * Last detail code of the signer-certificate-information kind (0x0004_0008, an unrelated
	 * CertID in SigningCertificate). The certificate-path kind continues past it.
	 */
	private static final int HEX_0008 = 0x0008;
	private static final int HEX_0009 = 0x0009;
	/**
	 * From here to 0x0010 only the certificate-path kind uses these codes. 0x000A–0x000F are the
	 * CRL-issuer counterparts of 0x0003–0x0008 in the same order: build failure, missing
	 * TrustAnchor, altered TrustAnchor, validity, missing CRL and revoked. 0x0010 is the CRL
	 * signature check.
	 */
	private static final int HEX_000A = 0x000A;
	private static final int HEX_000B = 0x000B;
	private static final int HEX_000C = 0x000C;
	private static final int HEX_000D = 0x000D;
	private static final int HEX_000E = 0x000E;
	private static final int HEX_000F = 0x000F;
	private static final int HEX_0010 = 0x0010;
	/**
	 * 0x0011 and 0x0012 mark the signer certificate as expired or not yet valid, measured against
	 * the signature timestamp named in their documentation comments.
	 */
	private static final int HEX_0011 = 0x0011;
	private static final int HEX_0012 = 0x0012;
	/**
	 * 0x0013 is the largest detail code any reason uses, and only the certificate-path kind
	 * reaches it. The lower 16 bits leave room for detail codes up to 0xFFFF without touching the
	 * kind bits.
	 */
	private static final int HEX_0013 = 0x0013;

	// ---------------------------------------
	// 理由種別:ArchiveTimeStampの検証失敗
	// ---------------------------------------
	private static final int REASON_KIND_ATS = 0x0001_0000;
	/**
	 * Prefix for the ArchiveTimeStamp kind 0x0001_0000. Its failure message (0x0001_0001) and its
	 * warning-with-success message (0x0001_0002) both start with this text, and only the shared
	 * suffix tells them apart.
	 */
	private static final String MSG_KIND_ATS = "ArchiveTimeStamp検証に失敗";
	/** ArchiveTimeStamp内のタイムスタンプトークン検証に失敗しました。 */
	public static final int REASON_ATS_VERIFY_FAILURE = REASON_KIND_ATS | HEX_0001;
	/** ArchiveTimeStamp内のタイムスタンプトークン検証に失敗しました。 */
	public static final String MSG_ATS_VERIFY_FAILURE = MSG_KIND_ATS + MSG_TS_VERIFY_FAILURE;
	/** ArchiveTimeStamp内のタイムスタンプトークンの検証を警告付きで成功しました。 */
	public static final int REASON_ATS_VERIFY_WARNING = REASON_KIND_ATS | HEX_0002;
	/** ArchiveTimeStamp内のタイムスタンプトークンの検証を警告付きで成功しました。 */
	public static final String MSG_ATS_VERIFY_WARNING = MSG_KIND_ATS + MSG_TS_VERIFY_WARNING;

	// ---------------------------------------
	// 理由種別:SignatureTimeStampの検証失敗
	// ---------------------------------------
	private static final int REASON_KIND_STS = 0x0002_0000;
	/**
	 * Prefix for the SignatureTimeStamp kind 0x0002_0000. It is built the same way as the
	 * ArchiveTimeStamp group, so both groups use detail 0x0001 for failure and 0x0002 for warning.
	 */
	private static final String MSG_KIND_STS = "SignatureTimeStamp検証に失敗";
	/** SignatureTimeStamp内のタイムスタンプトークン検証に失敗しました。 */
	public static final int REASON_STS_VERIFY_FAILURE = REASON_KIND_STS | HEX_0001;
	/** SignatureTimeStamp内のタイムスタンプトークン検証に失敗しました。 */
	public static final String MSG_STS_VERIFY_FAILURE = MSG_KIND_STS + MSG_TS_VERIFY_FAILURE;
	/** SignatureTimeStamp内のタイムスタンプトークンの検証を警告付きで成功しました。 */
	public static final int REASON_STS_VERIFY_WARNING = REASON_KIND_STS | HEX_0002;
	/** SignatureTimeStamp内のタイムスタンプトークンの検証を警告付きで成功しました。 */
	public static final String MSG_STS_VERIFY_WARNING = MSG_KIND_STS + MSG_TS_VERIFY_WARNING;

	// ---------------------------------------
	// 理由種別:XAdESフォーマット検証失敗
	// ---------------------------------------
	private static final int REASON_KIND_XADESFORM = 0x0003_0000;
	/**
	 * Prefix for kind 0x0003_0000, the XAdES structure checks. These cover the Reference to
	 * SignedProperties (0x0003_0001 invalid, 0x0003_0002 absent) and QualifyingProperties not
	 * being a child of Object (0x0003_0003).
	 */
	private static final String MSG_KIND_XADESFORM = "XAdESフォーマット検証に失敗";
	/** SignedPropertiesに対するReferenceが不正です。IdまたはURI */
	public static final int REASON_FORM_INVALID_REFERENCE_FOR_SIGNEDPROPERTIES = REASON_KIND_XADESFORM | HEX_0001;
	/** SignedPropertiesに対するReferenceが不正です。IdまたはURI */
	public static final String MSG_FORM_INVALID_REFERENCE_FOR_SIGNEDPROPERTIES = MSG_KIND_XADESFORM + "(SignedPropertiesに対するReference要素のId属性が不正です)";
	
	/** SignedPropertiesに対するReferenceが存在しません */
	public static final int REASON_FORM_NO_REFERENCE_FOR_SIGNEDPROPERTIES = REASON_KIND_XADESFORM | HEX_0002;
	/** SignedPropertiesに対するReferenceが存在しません */
	public static final String MSG_FORM_NO_REFERENCE_FOR_SIGNEDPROPERTIES = MSG_KIND_XADESFORM + "(SignedPropertiesが署名対象に含まれていません)";

	/** XAdES署名子要素の配置が不正です */
	public static final int REASON_FORM_INVALID_POSITION_OF_QUALIFYINGPROP = REASON_KIND_XADESFORM | HEX_0003;
	/** XAdES署名子要素の配置が不正です */
	public static final String MSG_FORM_INVALID_POSITION_OF_QUALIFYINGPROP = MSG_KIND_XADESFORM + "(QualifyingPropertiesがObjectの子ではありません)";

	// ---------------------------------
	// 理由種別:署名者証明書情報の検証失敗
	// ---------------------------------
	private static final int REASON_KIND_SIGCERT = 0x0004_0000;
	/**
	 * Prefix for kind 0x0004_0000, which covers failures to pin down exactly one signer
	 * certificate from KeyInfo, X509Data and SigningCertificate. Its eight detail codes run from
	 * 0x0004_0001 to 0x0004_0008.
	 */
	private static final String MSG_KIND_SIGCERT = "署名者証明書情報の検証に失敗";
	/** 署名者証明書情報のKeyInfoに対するReferenceのDigest 値が一致しません。 */
	public static final int REASON_SIGCERT_UNMATCH_DIGEST_OF_KEYINFO = REASON_KIND_SIGCERT | HEX_0001;
	/** 署名者証明書情報のKeyInfoに対するReferenceのDigest 値が一致しません。 */
	public static final String MSG_SIGCERT_UNMATCH_DIGEST_OF_KEYINFO = MSG_KIND_SIGCERT + "(署名者証明書情報KeyInfoに対するReferenceのDigest値が一致しません)";

	/** 署名者証明書情報のKeyInfoに対するReferenceが存在しません。 */
	public static final int REASON_SIGCERT_NO_REFERENCE_OF_KEYINFO = REASON_KIND_SIGCERT | HEX_0002;
	/** 署名者証明書情報のKeyInfoに対するReferenceが存在しません。 */
	public static final String MSG_SIGCERT_NO_REFERENCE_OF_KEYINFO = MSG_KIND_SIGCERT + "(署名者証明書情報KeyInfoに対するReferenceが存在しません)";

	/** 署名者証明書情報の署名者の特定ができません(KeyInfo無し、かつSigningCert無しまたはCertID複数) */
	public static final int REASON_SIGCERT_NO_KEYINFO = REASON_KIND_SIGCERT | HEX_0003;
	/** 署名者証明書情報の署名者の特定ができません(KeyInfo無し、かつSigningCert無しまたはCertID複数) */
	public static final String MSG_SIGCERT_NO_KEYINFO = MSG_KIND_SIGCERT + "(KeyInfoが無く、SigningCertも無いまたはCertID数が複数であるため、署名者を特定できません)";

	/** 署名者証明書情報の署名者の特定ができません(KeyInfoに署名者証明書が複数存在) */
	public static final int REASON_SIGCERT_MULTI_SIGNER_X509DATA_IN_KEYINFO = REASON_KIND_SIGCERT | HEX_0004;
	/** 署名者証明書情報の署名者の特定ができません(KeyInfoに署名者証明書が複数存在) */
	public static final String MSG_SIGCERT_MULTI_SIGNER_X509DATA_IN_KEYINFO = MSG_KIND_SIGCERT + "(KeyInfoに署名者専用の要素を持つX509Dataが複数存在します)";

	/** 署名者証明書情報の署名者の特定ができません(X509Dataに署名者証明書が複数存在) */
	public static final int REASON_SIGCERT_MULTI_SIGNER_ELEMENT_IN_X509DATA = REASON_KIND_SIGCERT | HEX_0005;
	/** 署名者証明書情報の署名者の特定ができません(X509Dataに署名者証明書が複数存在) */
	public static final String MSG_SIGCERT_MULTI_SIGNER_ELEMENT_IN_X509DATA = MSG_KIND_SIGCERT + "(KeyInfoの署名者専用の要素を持つX509Dataに、同一の要素が複数存在します)";

	/** 署名者証明書情報の検証に失敗(各種Signer取得用要素無):規格外 */
	public static final int REASON_SIGCERT_NO_UNIQUE_X509CERT_IN_X509DATA = REASON_KIND_SIGCERT | HEX_0006;
	/** 署名者証明書情報の検証に失敗(各種Signer取得用要素無):規格外 */
	public static final String MSG_SIGCERT_NO_UNIQUE_X509CERT_IN_X509DATA = MSG_KIND_SIGCERT + "(SigningCertも無いにも関わらず、KeyInfoに署名者情報が無く、X509DataにもX509Certificateが存在しません)";

	/** 署名者証明書情報の検証に失敗(SigningCert間接参照で一意性保証が得られない):規格外 */
	public static final int REASON_SIGCERT_UNCLEAR_SIGNER_INFO = REASON_KIND_SIGCERT | HEX_0007;
	/** 署名者証明書情報の検証に失敗(SigningCert間接参照で一意性保証が得られない):規格外 */
	public static final String MSG_SIGCERT_UNCLEAR_SIGNER_INFO = MSG_KIND_SIGCERT + "(SigningCertificateやKeyInfoから署名者証明書を一意に特定できません)";

	/** 署名者証明書のSigningCertificateに証明書パスに存在しない証明書(の情報)を含む */
	public static final int REASON_SIGCERT_EXISTENCE_OF_UNRELATED_CERTID = REASON_KIND_SIGCERT | HEX_0008;
	/** 署名者証明書のSigningCertificateに証明書パスに存在しない証明書(の情報)を含む */
	public static final String MSG_SIGCERT_EXISTENCE_OF_UNRELATED_CERTID = MSG_KIND_SIGCERT + "(SigningCertificateに、証明書パスに無関係なCertIDが存在します)";

	// ---------------------------------
	// 理由種別:署名値検証失敗
	// ---------------------------------
	private static final int REASON_KIND_SIGVAL = 0x0005_0000;
	/**
	 * Prefix for the kind held in REASON_KIND_SIGVAL (0x0005_0000), even though the names differ.
	 * 0x0005_0001 means the signature value was not checked because the signer certificate was not
	 * found, and 0x0005_0002 means it did not match.
	 */
	private static final String MSG_KIND_SIGNATURE = "署名値検証に失敗";
	/** 署名値検証の未実施（署名者証明書の特定の失敗） */
	public static final int REASON_SIGVAL_UNCONFIRMED = REASON_KIND_SIGVAL | HEX_0001;
	/** 署名値検証の未実施（署名者証明書の特定の失敗） */
	public static final String MSG_SIGVAL_UNCONFIRMED = MSG_KIND_SIGNATURE + "(署名者証明書が特定できなかったため、署名値検証は未実施です)";

	/** 署名値検証が一致しない */
	public static final int REASON_SIGVAL_UMMATCH = REASON_KIND_SIGVAL | HEX_0002;
	/** 署名値検証が一致しない */
	public static final String MSG_SIGVAL_UMMATCH = MSG_KIND_SIGNATURE + "(署名値検証が一致しませんでした)";

	// ---------------------------------
	// 理由種別:証明書検証の失敗
	// ---------------------------------
	private static final int REASON_KIND_CERTPATH = 0x0006_0000;
	/**
	 * Prefix for kind 0x0006_0000, the largest group with 19 detail codes. 0x000A–0x0010 concern
	 * the CA certificate path of the CRL issuer. The rest concern the signer's certificate path,
	 * its validity, its CRLs and the TrustAnchor material it needs.
	 */
	private static final String MSG_KIND_CERTPATH = "証明書検証に失敗";
	/** 証明書検証の未実施（署名者証明書の特定の失敗） */
	public static final int REASON_CERTPATH_UNCONFIRMED = REASON_KIND_CERTPATH | HEX_0001;
	/** 証明書検証の未実施（署名者証明書の特定の失敗） */
	public static final String MSG_CERTPATH_UNCONFIRMED = MSG_KIND_CERTPATH + "(署名者証明書が特定できなかったため、証明書検証は未実施です)";

	/** 署名者証明書の検証に失敗(Selfsign証明書の場合) */
	public static final int REASON_CERTPATH_SIGNERCERT_SELFSIGN = REASON_KIND_CERTPATH | HEX_0002;
	/** 署名者証明書の検証に失敗(Selfsign証明書の場合) */
	public static final String MSG_CERTPATH_SIGNERCERT_SELFSIGN = MSG_KIND_CERTPATH + "(署名者証明書はSelfSign証明書です)";

	/** 証明書の検証に失敗(パス構築に失敗) */
	public static final int REASON_CERTPATH_FAIL_BUILD = REASON_KIND_CERTPATH | HEX_0003;
	/** 証明書の検証に失敗(パス構築に失敗) */
	public static final String MSG_CERTPATH_FAIL_BUILD = MSG_KIND_CERTPATH + "(署名者証明書パスの構築に失敗しました)";

	/** 署名者証明書の検証に失敗(TrustAnchor証明書がCertificateValuesに無い) */
	public static final int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS = REASON_KIND_CERTPATH | HEX_0004;
	/** 署名者証明書の検証に失敗(TrustAnchor証明書がCertificateValuesに無い) */
	public static final String MSG_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS = MSG_KIND_CERTPATH + "(署名者証明書のTrustAnchor証明書がCertificateValuesに有りません)";

	/** 署名者証明書の検証に失敗(改ざん証明書) */
	public static final int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED = REASON_KIND_CERTPATH | HEX_0005;
	/** 署名者証明書の検証に失敗(改ざん証明書) */
	public static final String MSG_CERTPATH_TRUSTANCHOR_CORRUPTED = MSG_KIND_CERTPATH + "(署名者証明書のTrustAnchor証明書が改ざんされています)";

	/** 署名者証明書の検証に失敗(証明書パスの期間内整合性エラー) */
	public static final int REASON_CERTPATH_INVALID_VALIDITY = REASON_KIND_CERTPATH | HEX_0006;
	/** 署名者証明書の検証に失敗(証明書パスの期間内整合性エラー) */
	public static final String MSG_CERTPATH_INVALID_VALIDITY = MSG_KIND_CERTPATH + "(署名者証明書パスの証明書の有効性検証に失敗しました)";

	/** 署名者証明書の検証に失敗(証明書パスにおける有効期限内であるCRLが無い) */
	public static final int REASON_CERTPATH_NO_CRL = REASON_KIND_CERTPATH | HEX_0007;
	/** 署名者証明書の検証に失敗(証明書パスにおける有効期限内であるCRLが無い) */
	public static final String MSG_CERTPATH_NO_CRL = MSG_KIND_CERTPATH + "(署名者証明書パスの失効確認に必要なCRLが有りません)";

	/** 署名者証明書の検証に失敗(有効期限内で失効、失効リスト記載まで) */
	public static final int REASON_CERTPATH_ON_CRL = REASON_KIND_CERTPATH | HEX_0008;
	/** 署名者証明書の検証に失敗(有効期限内で失効、失効リスト記載まで) */
	public static final String MSG_CERTPATH_ON_CRL = MSG_KIND_CERTPATH + "(署名者証明書パスが失効しています)";

	/** 署名者証明書の検証に失敗(失効リストのThisUpdate < STS.genTime時) */
	public static final int REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS = REASON_KIND_CERTPATH | HEX_0009;
	/** 署名者証明書の検証に失敗(CRLのThisUpdate < STS.genTime時) */
	public static final String MSG_CERTPATH_CRL_THISUPDATE_BEFORE_STS = MSG_KIND_CERTPATH + "(署名タイムスタンプより過去に発行されたCRLで署名者証明書を失効確認しました)";

	/** CRL発行者CA証明書の検証に失敗(パス構築に失敗) */
	public static final int REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000A;
	/** CRL発行者CA証明書の検証に失敗(パス構築に失敗) */
	public static final String MSG_CERTPATH_FAIL_BUILD_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスの構築に失敗しました)";

	/** CRL発行者CA証明書の検証に失敗(TrustAnchor証明書がCertificateValuesに無い) */
	public static final int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000B;
	/** CRL発行者CA証明書の検証に失敗(TrustAnchor証明書がCertificateValuesに無い) */
	public static final String MSG_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者のCA証明書のTrustAnchor証明書がCertificateValuesに有りません)";

	/** CRL発行者CA証明書の検証に失敗(改ざん証明書) */
	public static final int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000C;
	/** CRL発行者CA証明書の検証に失敗(改ざん証明書) */
	public static final String MSG_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者のCA証明書のTrustAnchor証明書が改ざんされています)";

	/** CRL発行者CA証明書の検証に失敗(証明書パスの期間内整合性エラー) */
	public static final int REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000D;
	/** CRL発行者CA証明書の検証に失敗(証明書パスの期間内整合性エラー) */
	public static final String MSG_CERTPATH_INVALID_VALIDITY_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスの証明書の有効性検証に失敗しました)";

	/** CRL発行者CA証明書の検証に失敗(証明書パスにおける有効期限内であるCRLが無い) */
	public static final int REASON_CERTPATH_NO_CRL_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000E;
	/** CRL発行者CA証明書の検証に失敗(証明書パスにおける有効期限内であるCRLが無い) */
	public static final String MSG_CERTPATH_NO_CRL_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスの失効確認に必要なCRLが有りません)";

	/** CRL発行者CA証明書の検証に失敗(有効期限内で失効、失効リスト記載まで) */
	public static final int REASON_CERTPATH_ON_CRL_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000F;
	/** CRL発行者CA証明書の検証に失敗(有効期限内で失効、失効リスト記載まで) */
	public static final String MSG_CERTPATH_ON_CRL_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスが失効しています)";

	/** CRL発行者CA証明書の検証に失敗(CRL署名 値の検証失敗) */
	public static final int REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_0010;
	/** CRL発行者CA証明書の検証に失敗(CRL署名 値の検証失敗) */
	public static final String MSG_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER = MSG_KIND_CERTPATH + "(CRL発行者CA証明書によるCRL署名値検証に失敗しました)";

	/** 証明書有効期限切れ（SignerInfo情報の署名ﾀｲﾑｽﾀﾝﾌﾟがすでに証明書の「notAfter」より後） */
	public static final int REASON_CERTPATH_SIGNERCERT_EXPIRED = REASON_KIND_CERTPATH | HEX_0011;
	/** 証明書有効期限切れ（SignerInfo情報の署名ﾀｲﾑｽﾀﾝﾌﾟがすでに証明書の「notAfter」より後） */
	public static final String MSG_CERTPATH_SIGNERCERT_EXPIRED = MSG_KIND_CERTPATH + "(署名者証明書が有効期限切れです)";

	/** 証明書未運用（SignerInfo情報の署名ﾀｲﾑｽﾀﾝﾌﾟがまだ証明書の「notBefore」より前） */
	public static final int REASON_CERTPATH_SIGNERCERT_NOT_YET_VALID = REASON_KIND_CERTPATH | HEX_0012;
	/** 証明書未運用（SignerInfo情報の署名ﾀｲﾑｽﾀﾝﾌﾟがまだ証明書の「notBefore」より前） */
	public static final String MSG_CERTPATH_SIGNERCERT_NOT_YET_VALID = MSG_KIND_CERTPATH + "(署名者証明書が有効期間に達していません)";

	/** NewWithNew証明書検証に必要な証明書がTrustAnchorフォルダに無い */
	public static final int REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR = REASON_KIND_CERTPATH | HEX_0013;
	/** NewWithNew証明書検証に必要な証明書がTrustAnchorフォルダに無い */
	public static final String MSG_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR = MSG_KIND_CERTPATH + "(検証に必要なNewWithNew証明書がTrustAnchorフォルダに存在しません)";

	// ---------------------------------
	// 理由種別:証明書参照情報の一致検証失敗
	// ---------------------------------
	private static final int REASON_KIND_CERTREF = 0x0007_0000;
	/**
	 * Prefix for kind 0x0007_0000, which matches certificate references against certificates. Per
	 * its message, 0x0007_0001 means the match was not attempted because certificate verification
	 * had failed.
	 */
	private static final String MSG_KIND_CERTREF = "証明書参照情報に対する一致検証に失敗";
	/** 照合できる証明書が無い */
	public static final int REASON_CERTREF_UNCONFIRMED = REASON_KIND_CERTREF | HEX_0001;
	/** 照合できる証明書が無い */
	public static final String MSG_CERTREF_UNCONFIRMED = MSG_KIND_CERTREF + "(証明書検証に失敗したため、証明書参照情報に対する一致検証は未実施です)";

	/** CertRefsに署名者証明書に対するCert要素が存在する */
	public static final int REASON_CERTREF_VERBOSE_SIGNER_CERT = REASON_KIND_CERTREF | HEX_0002;
	/** CertRefsに署名者証明書に対するCert要素が存在する */
	public static final String MSG_CERTREF_VERBOSE_SIGNER_CERT = MSG_KIND_CERTREF + "(署名者証明書に対するCert要素がCertRefsに存在します)";

	/** Cert要素に対する証明書が存在しません */
	public static final int REASON_CERTREF_UNSUBSTANTIAL_CERT = REASON_KIND_CERTREF | HEX_0003;
	/** Cert要素に対する証明書が存在しません */
	public static final String MSG_CERTREF_UNSUBSTANTIAL_CERT = MSG_KIND_CERTREF + "(Cert要素に対する証明書が存在しません)";

	// ---------------------------------
	// 理由種別:検証エラーRevRefs
	// ---------------------------------
	private static final int REASON_KIND_REVREF = 0x0008_0000;
	/**
	 * Prefix for kind 0x0008_0000, which matches CRLRef references against CRLs and follows the
	 * same pattern: 0x0008_0001 means not attempted, and 0x0008_0002 means a CRLRef with no CRL.
	 */
	private static final String MSG_KIND_REVREF = "失効情報の参照情報に対する一致検証に失敗";
	/** 照合できるCRLが無い */
	public static final int REASON_REVREF_UNCONFIRMED = REASON_KIND_REVREF | HEX_0001;
	/** 照合できるCRLが無い */
	public static final String MSG_REVREF_UNCONFIRMED = MSG_KIND_REVREF + "(証明書検証に失敗したため、失効情報の参照情報に対する一致検証は未実施です)";

	/** CRLRef要素に対するCRLが存在しない */
	public static final int REASON_REVREF_UNSUBSTANTIAL_CRL = REASON_KIND_REVREF | HEX_0002;
	/** CRLRef要素に対するCRLが存在しない */
	public static final String MSG_REVREF_UNSUBSTANTIAL_CRL = MSG_KIND_REVREF + "(CRLRef要素に対するCRLが存在しません)";

	// ---------------------------------
	// 理由種別:SigningTime時系列検証失敗
	// ---------------------------------
	private static final int REASON_KIND_SIGTIME = 0x0009_0000;
	/**
	 * Prefix for kind 0x0009_0000, the SigningTime time-order checks. Two codes mean the check was
	 * skipped: 0x0009_0001 because the signer certificate was not identified, and 0x0009_0004
	 * because a SignatureTimeStamp check failed. 0x0009_0002, 0x0009_0003 and 0x0009_0005 are
	 * actual ordering failures.
	 */
	private static final String MSG_KIND_SIGTIME = "SigningTimeの時系列の検証に失敗";
	/** 署名者証明書の特定に失敗しておりSigningTime検証が実施不可能 */
	public static final int REASON_SIGTIME_UNCONFIRMED_BY_CERT = REASON_KIND_SIGTIME | HEX_0001;
	/** 署名者証明書の特定に失敗しておりSigningTime検証が実施不可能 */
	public static final String MSG_SIGTIME_UNCONFIRMED_BY_CERT = MSG_KIND_SIGTIME + "(署名者証明書の特定に失敗しているため、SigningTimeの検証は未実施です)";

	/** SigningTime が証明書の有効期間外。 */
	public static final int REASON_SIGTIME_INVALIDITY_CERT = REASON_KIND_SIGTIME | HEX_0002;
	/** SigningTime が証明書の有効期間外。 */
	public static final String MSG_SIGTIME_INVALIDITY_CERT = MSG_KIND_SIGTIME + "(SigningTimeが署名者証明書の有効期間外です)";

	/** SigningTimeが検証日時よりも未来の日時である */
	public static final int REASON_SIGTIME_AFTER_VERIFYDATE = REASON_KIND_SIGTIME | HEX_0003;
	/** SigningTimeが検証日時よりも未来の日時である */
	public static final String MSG_SIGTIME_AFTER_VERIFYDATE = MSG_KIND_SIGTIME + "(SigningTimeが検証日時より未来です)";

	/** 1つ以上のSTS検証に失敗しているため、SigningTimeの検証は未実施 */
	public static final int REASON_SIGTIME_UNCONFIRMED_BY_STS = REASON_KIND_SIGTIME | HEX_0004;
	/** 1つ以上のSTS検証に失敗しているため、SigningTimeの検証は未実施 */
	public static final String MSG_SIGTIME_UNCONFIRMED_BY_STS = MSG_KIND_SIGTIME + "(1つ以上のSTS検証に失敗しているため、SigningTimeの検証は未実施です)";

	/** SigningTimeがSTS.genTimeよりも未来の日時である */
	public static final int REASON_SIGTIME_AFTER_STS_GENTIME = REASON_KIND_SIGTIME | HEX_0005;
	/** SigningTimeがSTS.genTimeよりも未来の日時である */
	public static final String MSG_SIGTIME_AFTER_STS_GENTIME = MSG_KIND_SIGTIME + "(SigningTimeが少なくとも1つ以上のSTS.genTimeより未来です)";


	// ---------------------------------
	// 理由種別:その他の検証失敗／警告
	// ---------------------------------
	private static final int REASON_KIND_OTHER = 0x000F_0000;
	/**
	 * Prefix for kind 0x000F_0000. No constant here assigns the kind values 0x000A through 0x000E,
	 * so no predicate in this class returns true for a reason carrying one of them.
	 */
	private static final String MSG_KIND_OTHER = "その他の検証失敗／警告";
	/** 署名検証の成功／失敗のTimeStampVerifyResultが混在します。 */
	public static final int REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT = REASON_KIND_OTHER | HEX_0001;
	/** 署名検証の成功／失敗のTimeStampVerifyResultが混在します。 */
	public static final String MSG_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT = MSG_KIND_OTHER + "(検証成功／失敗のTimeStampVerifyResultが混在します)";

	/** インスタンス化を禁止する。 */
	private FailureReasons() {
	}

	/**
	 * 渡されたReason値がArchiveTimeStampにて
	 * TimeStampTokenの検証失敗に関するReason値であるかを判定する。
	 * MEMO：
	 *   ArchiveTimeStamp起因の警告・エラーか否かを判定するのに用いることができる。
	 * （例） isVerifyATSReason(reason);
	 *
	 * @param nReason Reason値
	 * @return ArchiveTimeStamp起因のReason値であるか否か
	 */
	public static boolean isVerifyATSReason(int nReason) {
		// Returns true for warnings as well as failures: REASON_ATS_VERIFY_WARNING 0x0001_0002
		// masks to 0x0001_0000 and gives true, as does the failure code 0x0001_0001.
		return (isVerifyReasonCommon(REASON_KIND_ATS, nReason));
	}

	/**
	 * 渡されたReason値がSignatureTimeStampにて
	 * TimeStampTokenの検証失敗に関するReason値であるかを判定する。
	 * MEMO：
	 *   SignatureTimeStamp起因の警告・エラーか否かを判定するのに用いることができる。
	 * （例） isVerifySTSReason(reason);
	 *
	 * @param nReason Reason値
	 * @return SignatureTimeStamp起因のReason値であるか否か
	 */
	public static boolean isVerifySTSReason(int nReason) {
		// Only the kind bits decide the result. REASON_STS_VERIFY_FAILURE 0x0002_0001 gives true,
		// while REASON_ATS_VERIFY_FAILURE 0x0001_0001, with the same detail bits, gives false.
		return (isVerifyReasonCommon(REASON_KIND_STS, nReason));
	}

	/**
	 * 渡されたReason値がXAdESフォーマット検証において
	 * XnTKセキュリティライブラリ独自の規格外フォーマットにて検出し、
	 * 失敗させた理由に関するReason値であるかを判定する。
	 * MEMO：
	 *   XnTKの独自規格を反するXML署名に対する警告・エラーか否かを判定するのに用いることができる。
	 *
	 * （例） isVerifyFormReason(reason);
	 *
	 * @param nReason Reason値
	 * @return XnTKの独自規格を反するXML署名に関するReason値であるか否か
	 */
	public static boolean isVerifyFormReason(int nReason) {
		// Returns true for the three structure codes 0x0003_0001–0x0003_0003. It also returns true
		// for any other value whose upper 16 bits are 0x0003, because the detail bits are not
		// checked.
		return (isVerifyReasonCommon(REASON_KIND_XADESFORM, nReason));
	}

	/**
	 * 渡されたReason値が署名者証明書情報の検証において
	 * XnTKセキュリティライブラリ独自の規格外フォーマットにて検出し、
	 * 失敗させた理由に関するReason値であるかを判定する。
	 * MEMO：
	 *   XnTKの独自規格(SigningCertiifcate前提の証明書参照一致を無視しているモード)への適合性条件に
	 *   対する警告・エラーか否かを判定するのに用いることができる。
	 *
	 * （例） isVerifySigCertReason(reason);
	 *
	 * @param nReason Reason値
	 * @return XnTKの独自規格(SigningCertiifcate前提の証明書参照一致を無視しているモード)への適合性条件に
	 *         対する警告・エラーか否か
	 */
	public static boolean isVerifySigCertReason(int nReason) {
		// Returns true for 0x0004_0001 through 0x0004_0008; for example, REASON_SIGCERT_NO_KEYINFO
		// 0x0004_0003 masks to 0x0004_0000.
		return (isVerifyReasonCommon(REASON_KIND_SIGCERT, nReason));
	}

	/**
	 * 渡されたReason値が署名値検証に失敗した理由に関するReason値であるか否かを判定する。
	 *
	 * （例） isVerifySigValReason(reason);
	 *
	 * @param nReason Reason値
	 * @return 署名値検証失敗に関するReason値であるか否か
	 */
	public static boolean isVerifySigValReason(int nReason) {
		// Returns true both when the signature value mismatched (0x0005_0002) and when it was
		// never checked (0x0005_0001). Telling those two apart takes a comparison with the exact
		// constant.
		return (isVerifyReasonCommon(REASON_KIND_SIGVAL, nReason));
	}

	/**
	 * 渡されたReason値が証明書の信頼性検証に失敗した理由に関するReason値であるか否かを判定する。
	 *
	 * （例） isVerifyCertPathReason(reason);
	 *
	 * @param nReason Reason値
	 * @return 証明書の信頼性検証失敗に関するReason値であるか否か
	 */
	public static boolean isVerifyCertPathReason(int nReason) {
		// Does not separate the signer's path from the CRL issuer's: REASON_CERTPATH_ON_CRL
		// 0x0006_0008 and REASON_CERTPATH_ON_CRL_CRL_ISSUER 0x0006_000F both mask to 0x0006_0000
		// and return true.
		return (isVerifyReasonCommon(REASON_KIND_CERTPATH, nReason));
	}

	/**
	 * 渡されたReason値が署名対象証明書の照合に関する検証用Reason値であるか否かを判定する。
	 *
	 * （例） isVerifyCertRefsReason(reason);
	 *
	 * @param nReason Reason値
	 * @return 署名対象証明書の照合に関する検証用Reason値であるか否か
	 */
	public static boolean isVerifyCertRefsReason(int nReason) {
		// Returns true for 0x0007_0001 to 0x0007_0003, including the not-attempted code. A
		// certificate-path reason such as 0x0006_0001 gives false.
		return (isVerifyReasonCommon(REASON_KIND_CERTREF, nReason));
	}

	/**
	 * 渡されたReason値が失効情報照合に関する検証用Reason値であるか否かを判定する。
	 *
	 * （例） isVerifyRevRefsReason(reason);
	 *
	 * @param nReason Reason値
	 * @return 失効情報照合に関する検証用Reason値であるか否か
	 */
	public static boolean isVerifyRevRefsReason(int nReason) {
		// Among the defined constants, only 0x0008_0001 and 0x0008_0002 give true.
		return (isVerifyReasonCommon(REASON_KIND_REVREF, nReason));
	}

	/**
	 * 渡されたReason値がSigningTimeの時系列検証に関する検証用Reason値であるか否かを判定する。
	 *
	 * （例） isVerifySigTimeReason(reason);
	 *
	 * @param nReason Reason値
	 * @return SigningTimeの時系列検証に関する検証用Reason値であるか否か
	 */
	public static boolean isVerifySigTimeReason(int nReason) {
		// Returns true for skipped and failed SigningTime checks alike, 0x0009_0001 through
		// 0x0009_0005.
		return (isVerifyReasonCommon(REASON_KIND_SIGTIME, nReason));
	}

	/**
	 * 渡されたReason値がその他の検証用Reason値であるか否かを判定する。
	 *
	 * @param nReason Reason値
	 * @return その他の検証用Reason値であるか否か
	 */
	public static boolean isOtherReason(int nReason) {
		// Compares with kind 0x000F_0000, so the mixed TimeStampVerifyResult code 0x000F_0001
		// gives true.
		return (isVerifyReasonCommon(REASON_KIND_OTHER, nReason));
	}

	/**
	 * 渡されたReason値の種別部分がnKindと一致するかを判定する。
	 *
	 * @param nKind Reason種別値
	 * @param nReason Reason値
	 * @return nReason値の種別がnKind値と一致するか否か
	 */
	private static boolean isVerifyReasonCommon(int nKind, int nReason) {
		// MASK_KIND keeps the upper 16 bits and clears the detail. For 0x0006_0008, 0x0006_0008 &
		// 0xFFFF_0000 is 0x0006_0000, which equals the certificate-path kind. Zero masks to zero,
		// which no kind equals, so 0 is false for every predicate. The sign bit is kept too, so a
		// negative value such as 0x8006_0008 masks to 0x8006_0000 and matches no kind.
		if ((nReason & MASK_KIND) == nKind) {
			return true;
		}
		// Reached whenever the kind bits differ. The method never throws, so every int, including
		// undefined codes, gets a plain true or false.
		return false;
	}

}
