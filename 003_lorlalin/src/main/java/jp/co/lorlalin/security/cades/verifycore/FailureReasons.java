/*
 * Defines the integer failure-reason codes and matching Japanese messages that CAdES signature
 * verification reports, grouped by verification kind. Each code packs a kind in the upper 16 bits
 * and a sequence number in the lower 16 bits. For example, REASON_CERTPATH_ON_CRL is 0x00060000 |
 * 0x0008 = 0x00060008. Each message joins the kind's prefix text to a detail text. The public
 * isVerify...Reason and isOtherReason predicates all hand their kind to isVerifyReasonCommon,
 * which masks the code and compares kinds, so a caller holding only a code can sort it into a
 * category.
 */
package jp.co.lorlalin.security.cades.verifycore;

/**
 * Holds only constants and static predicates; the private constructor below keeps it from being
 * instantiated.
 */
public final class FailureReasons {

    /**
     * Shared detail suffix appended to both the ArchiveTimeStamp and SignatureTimeStamp kind
     * prefixes for their failure codes (low bits 0x0001).
     */
    private static final String MSG_TS_VERIFY_FAILURE = "(TimeStampToken検証に失敗しました)";
    /**
     * Warning counterpart of the suffix above, paired with the *_WARNING codes (low bits 0x0002)
     * so a timestamp that verified with warnings is still reported under its kind.
     */
    private static final String MSG_TS_VERIFY_WARNING = "(TimeStampToken検証に警告付きで成功しました)";

    // Reasonの種別
    private static final int MASK_KIND = 0xffff0000;
    /**
     * Sequence numbers for the lower 16 bits, reused by every kind, so the same value means a
     * different reason in each kind: 0x0001 is an ATS verify failure under the ATS kind but
     * "signature value not checked" under the SIGVAL kind.
     */
    private static final int HEX_0001 = 0x00000001;
    private static final int HEX_0002 = 0x00000002;
    private static final int HEX_0003 = 0x00000003;
    private static final int HEX_0004 = 0x00000004;
    private static final int HEX_0005 = 0x00000005;
    private static final int HEX_0006 = 0x00000006;
    private static final int HEX_0007 = 0x00000007;
    private static final int HEX_0008 = 0x00000008;
    private static final int HEX_0009 = 0x00000009;
    private static final int HEX_000A = 0x0000000a;
    private static final int HEX_000B = 0x0000000b;
    private static final int HEX_000C = 0x0000000c;
    private static final int HEX_000D = 0x0000000d;
    private static final int HEX_000E = 0x0000000e;
    private static final int HEX_000F = 0x0000000f;
    private static final int HEX_0010 = 0x00000010;
    private static final int HEX_0011 = 0x00000011;
    private static final int HEX_0012 = 0x00000012;
    private static final int HEX_0013 = 0x00000013;

    /**
     * Kind values occupy only the upper 16 bits, so OR-ing one with a sequence number never
     * carries into the other half.
     */
    private static final int REASON_KIND_ATS = 0x00010000;
    private static final String MSG_KIND_ATS = "ArchiveTimeStamp検証に失敗";
    /**
     * Works out to 0x00010001, and the warning code below to 0x00010002. Both are constant
     * expressions, so Java inlines their values into any class that reads them; changing a value
     * needs those classes recompiled.
     */
    public static final int REASON_ATS_VERIFY_FAILURE = REASON_KIND_ATS | HEX_0001;
    /**
     * Concatenation of constant strings is itself a compile-time constant, so this message is also
     * inlined into callers, like the int codes.
     */
    public static final String MSG_ATS_VERIFY_FAILURE = (MSG_KIND_ATS + MSG_TS_VERIFY_FAILURE);
    public static final int REASON_ATS_VERIFY_WARNING = REASON_KIND_ATS | HEX_0002;
    public static final String MSG_ATS_VERIFY_WARNING = (MSG_KIND_ATS + MSG_TS_VERIFY_WARNING);

    /**
     * SignatureTimeStamp kind: failure is 0x00020001 and warning 0x00020002, kept apart from the
     * ATS kind even though both reuse the same timestamp suffixes.
     */
    private static final int REASON_KIND_STS = 0x00020000;
    private static final String MSG_KIND_STS = "SignatureTimeStamp検証に失敗";
    public static final int REASON_STS_VERIFY_FAILURE = REASON_KIND_STS | HEX_0001;
    public static final String MSG_STS_VERIFY_FAILURE = (MSG_KIND_STS + MSG_TS_VERIFY_FAILURE);
    public static final int REASON_STS_VERIFY_WARNING = REASON_KIND_STS | HEX_0002;
    public static final String MSG_STS_VERIFY_WARNING = (MSG_KIND_STS + MSG_TS_VERIFY_WARNING);

    /**
     * Signer-certificate information kind: its four reasons run from 0x00040001 to 0x00040004 and
     * cover mismatches between the signer certificate and SigningCertificate or the signerInfo
     * sid.
     */
    private static final int REASON_KIND_SIGCERT = 0x00040000;
    private static final String MSG_KIND_SIGCERT = "署名者証明書情報の検証に失敗";
    public static final int REASON_SIGCERT_UNMATCH_DIGEST_OF_SIGNER_CERTIFICATE = REASON_KIND_SIGCERT | HEX_0001;
    public static final String MSG_SIGCERT_UNMATCH_DIGEST_OF_SIGNER_CERTIFICATE =
        (MSG_KIND_SIGCERT + "(署名者証明書に対するSigningCertificateのDigest値が一致しません)");
    public static final int REASON_SIGCERT_UNMATCH_ISSUERSERIAL_OF_SIGNER_CERTIFICATE =
        REASON_KIND_SIGCERT | HEX_0002;
    public static final String MSG_SIGCERT_UNMATCH_ISSUERSERIAL_OF_SIGNER_CERTIFICATE =
        (MSG_KIND_SIGCERT + "(署名者証明書に対するSigningCertificateのissuerSerial値が一致しません)");
    public static final int REASON_SIGCERT_UNMATCH_SIGNERIDENTIFIER_OF_SIGNERINFO =
        REASON_KIND_SIGCERT | HEX_0003;
    public static final String MSG_SIGCERT_UNMATCH_SIGNERIDENTIFIER_OF_SIGNERINFO =
        (MSG_KIND_SIGCERT + "(署名者証明書に対するsignerInfoのsidが一致しません)");
    /**
     * 0x00040004: raised when the issuerSerial matches more than one candidate certificate, so no
     * single signer certificate can be chosen.
     */
    public static final int REASON_SIGCERT_MULTI_SIGNER_CERT_IN_ISSUERSERIAL =
        REASON_KIND_SIGCERT | HEX_0004;
    public static final String MSG_SIGCERT_MULTI_SIGNER_CERT_IN_ISSUERSERIAL =
        (MSG_KIND_SIGCERT + "(issuerSerialに該当する署名者証明書が複数存在するため、署名者証明書を一意に特定できません)");

    /**
     * Signature-value kind; its prefix constant is named MSG_KIND_SIGNATURE rather than following
     * the SIGVAL name used by the codes.
     */
    private static final int REASON_KIND_SIGVAL = 0x00050000;
    private static final String MSG_KIND_SIGNATURE = "署名値検証に失敗";
    /**
     * 0x00050001: the message says the signature value check was not carried out because the
     * signer certificate could not be identified, unlike the mismatch code below.
     */
    public static final int REASON_SIGVAL_UNCONFIRMED = REASON_KIND_SIGVAL | HEX_0001;
    public static final String MSG_SIGVAL_UNCONFIRMED =
        (MSG_KIND_SIGNATURE + "(署名者証明書が特定できなかったため、" + "署名値検証は未実施です)");
    /**
     * 0x00050002, name kept as spelled; reported when the signature value check ran and did not
     * match.
     */
    public static final int REASON_SIGVAL_UMMATCH = REASON_KIND_SIGVAL | HEX_0002;
    public static final String MSG_SIGVAL_UMMATCH =
        (MSG_KIND_SIGNATURE + "(署名値検証が一致しませんでした)");

    /**
     * Certificate-path kind, the largest group, with codes 0x00060001 through 0x00060013. The
     * 0x0001 code again means "not carried out" because the signer certificate was not identified.
     */
    private static final int REASON_KIND_CERTPATH = 0x00060000;
    private static final String MSG_KIND_CERTPATH = "証明書検証に失敗";
    public static final int REASON_CERTPATH_UNCONFIRMED = REASON_KIND_CERTPATH | HEX_0001;
    public static final String MSG_CERTPATH_UNCONFIRMED =
        (MSG_KIND_CERTPATH + "(署名者証明書が特定できなかったため、" + "証明書検証は未実施です)");
    public static final int REASON_CERTPATH_SIGNERCERT_SELFSIGN = REASON_KIND_CERTPATH | HEX_0002;
    public static final String MSG_CERTPATH_SIGNERCERT_SELFSIGN =
        (MSG_KIND_CERTPATH + "(署名者証明書はSelfSign証明書です)");
    public static final int REASON_CERTPATH_FAIL_BUILD = REASON_KIND_CERTPATH | HEX_0003;
    public static final String MSG_CERTPATH_FAIL_BUILD =
        (MSG_KIND_CERTPATH + "(署名者証明書パスの構築に失敗しました)");
    public static final int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS = REASON_KIND_CERTPATH | HEX_0004;
    public static final String MSG_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS =
        (MSG_KIND_CERTPATH + "(署名者証明書のTrustAnchor証明書がCertificateValuesに有りません)");
    public static final int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED = REASON_KIND_CERTPATH | HEX_0005;
    public static final String MSG_CERTPATH_TRUSTANCHOR_CORRUPTED =
        (MSG_KIND_CERTPATH + "(署名者証明書のTrustAnchor証明書が改ざんされています)");
    public static final int REASON_CERTPATH_INVALID_VALIDITY = REASON_KIND_CERTPATH | HEX_0006;
    public static final String MSG_CERTPATH_INVALID_VALIDITY =
        (MSG_KIND_CERTPATH + "(署名者証明書パスの証明書の有効性検証に失敗しました)");
    public static final int REASON_CERTPATH_NO_CRL = REASON_KIND_CERTPATH | HEX_0007;
    public static final String MSG_CERTPATH_NO_CRL =
        (MSG_KIND_CERTPATH + "(署名者証明書パスの失効確認に必要なCRLが有りません)");
    public static final int REASON_CERTPATH_ON_CRL = REASON_KIND_CERTPATH | HEX_0008;
    public static final String MSG_CERTPATH_ON_CRL =
        (MSG_KIND_CERTPATH + "(署名者証明書パスが失効しています)");
    /**
     * 0x00060009: by its message, the signer certificate was checked against a CRL issued earlier
     * than the signature timestamp.
     */
    public static final int REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS =
        REASON_KIND_CERTPATH | HEX_0009;
    public static final String MSG_CERTPATH_CRL_THISUPDATE_BEFORE_STS =
        (MSG_KIND_CERTPATH + "(署名タイムスタンプより過去に発行されたCRLで"
         + "署名者証明書を失効確認しました)");
    /**
     * Codes 0x000A to 0x000E repeat the signer-path checks at 0x0003 and 0x0005 to 0x0008 for the
     * CRL issuer's CA path. These are path build, trust-anchor tampering, validity, missing CRL
     * and revoked. 0x000F adds the CRL signature check, and the CRL-issuer twin of 0x0004 comes
     * later at 0x0012.
     */
    public static final int REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000A;
    public static final String MSG_CERTPATH_FAIL_BUILD_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスの構築に失敗しました)");
    public static final int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER =
        REASON_KIND_CERTPATH | HEX_000B;
    public static final String MSG_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者のCA証明書のTrustAnchor証明書が" + "改ざんされています)");
    public static final int REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER =
        REASON_KIND_CERTPATH | HEX_000C;
    public static final String MSG_CERTPATH_INVALID_VALIDITY_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスの証明書の有効性検証"
         + "に失敗しました)");
    public static final int REASON_CERTPATH_NO_CRL_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000D;
    public static final String MSG_CERTPATH_NO_CRL_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスの失効確認に必要なCRLが"
         + "有りません)");
    public static final int REASON_CERTPATH_ON_CRL_CRL_ISSUER = REASON_KIND_CERTPATH | HEX_000E;
    public static final String MSG_CERTPATH_ON_CRL_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者のCA証明書パスが失効しています)");
    public static final int REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER =
        REASON_KIND_CERTPATH | HEX_000F;
    public static final String MSG_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者CA証明書によるCRL署名値検証に失敗"
         + "しました)");
    /**
     * 0x00060010 and 0x00060011 below cover the signer certificate being past or before its
     * validity period, separate from the path-wide validity code 0x00060006.
     */
    public static final int REASON_CERTPATH_EXPIRED = REASON_KIND_CERTPATH | HEX_0010;
    public static final String MSG_CERTPATH_EXPIRED =
        (MSG_KIND_CERTPATH + "(署名者証明書が有効期限切れです)");
    public static final int REASON_CERTPATH_NOT_YET_VALID = REASON_KIND_CERTPATH | HEX_0011;
    public static final String MSG_CERTPATH_NOT_YET_VALID =
        (MSG_KIND_CERTPATH + "(署名者証明書が有効期間に達していません)");
    /**
     * 0x00060012: the CRL-issuer counterpart of 0x00060004, a trust anchor missing from
     * CertificateValues.
     */
    public static final int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER =
        REASON_KIND_CERTPATH | HEX_0012;
    public static final String MSG_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER =
        (MSG_KIND_CERTPATH + "(CRL発行者のCA証明書のTrustAnchor証明書が"
         + "CertificateValuesに有りません)");
    /**
     * 0x00060013 is the highest sequence number defined. A further certificate-path reason would
     * need a new HEX_0014 constant, since the constants above stop at 0x0013.
     */
    public static final int REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR =
        REASON_KIND_CERTPATH | HEX_0013;
    public static final String MSG_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR =
        (MSG_KIND_CERTPATH + "(検証に必要なNewWithNew証明書がTrustAnchor"
         + "フォルダに存在しません)");

    /**
     * Certificate-reference kind, codes 0x00070001 to 0x00070006, about matching
     * CompleteCertificateRefs against the certificates actually used.
     */
    private static final int REASON_KIND_CERTREF = 0x00070000;
    private static final String MSG_KIND_CERTREF = "証明書参照情報に対する一致検証に失敗";
    public static final int REASON_CERTREF_UNCONFIRMED = REASON_KIND_CERTREF | HEX_0001;
    public static final String MSG_CERTREF_UNCONFIRMED =
        (MSG_KIND_CERTREF + "(証明書検証に失敗したため、" + "証明書参照情報に対する一致検証は未実施です)");
    /**
     * 0x00070002 and 0x00070004 below are opposite cases. One is a signer reference present
     * although SigningCertificate exists; the other is a signer reference absent although
     * SigningCertificate does not exist.
     */
    public static final int REASON_CERTREF_VERBOSE_SIGNER_CERT = REASON_KIND_CERTREF | HEX_0002;
    public static final String MSG_CERTREF_VERBOSE_SIGNER_CERT =
        (MSG_KIND_CERTREF + "(SigningCertificateが存在するにも関わらず、"
         + "署名者証明書の参照がCompleteCertificateRefsに存在します)");
    public static final int REASON_CERTREF_UNSUBSTANTIAL_CERT = REASON_KIND_CERTREF | HEX_0003;
    public static final String MSG_CERTREF_UNSUBSTANTIAL_CERT =
        (MSG_KIND_CERTREF + "(証明書参照情報が示す証明書が存在しません)");
    public static final int REASON_CERTREF_SIGNER_CERT_ABSENT = REASON_KIND_CERTREF | HEX_0004;
    public static final String MSG_CERTREF_SIGNER_CERT_ABSENT =
        (MSG_KIND_CERTREF + "(SigningCertificateが存在しないにも関わらず、"
         + "署名者証明書の参照がCompleteCertificateRefsに存在しません)");
    public static final int REASON_CERTREF_ISSUER_SERIAL_ABSENT = REASON_KIND_CERTREF | HEX_0005;
    public static final String MSG_CERTREF_ISSUER_SERIAL_ABSENT =
        (MSG_KIND_CERTREF + "(CompleteCertificateRefs内の証明書参照情報にissuerSerialが" + "存在しません)");
    public static final int REASON_CERTREF_INSUFFICIENT_SET_OF_CA_CERTS =
        REASON_KIND_CERTREF | HEX_0006;
    public static final String MSG_CERTREF_INSUFFICIENT_SET_OF_CA_CERTS =
        (MSG_KIND_CERTREF + "(CompleteCertificateRefsに認証パス上のCA証明書の"
         + "参照が不足しています)");

    /**
     * Revocation-reference kind, codes 0x00080001 to 0x00080006. Its 0x0001 code is "not carried
     * out" after either the certificate path or the certificate-reference check failed.
     */
    private static final int REASON_KIND_REVREF = 0x00080000;
    private static final String MSG_KIND_REVREF = "失効情報の参照情報に対する一致検証に失敗";
    public static final int REASON_REVREF_UNCONFIRMED = REASON_KIND_REVREF | HEX_0001;
    public static final String MSG_REVREF_UNCONFIRMED =
        (MSG_KIND_REVREF + "(証明書検証/証明書参照情報検証に失敗したため、"
         + "失効情報の参照情報に対する一致検証は未実施です)");
    public static final int REASON_REVREF_UNSUBSTANTIAL_CRL = REASON_KIND_REVREF | HEX_0002;
    public static final String MSG_REVREF_UNSUBSTANTIAL_CRL =
        (MSG_KIND_REVREF + "(CRL参照情報が示すCRLが存在しません)");
    /**
     * 0x00080003: by its message, the CRL reference for the signer certificate is expected at the
     * head of CompleteRevocationRefs.
     */
    public static final int REASON_REVREF_CRL_FOR_SIGNER_ABSENT = REASON_KIND_REVREF | HEX_0003;
    public static final String MSG_REVREF_CRL_FOR_SIGNER_ABSENT =
        (MSG_KIND_REVREF + "(署名者証明書に対するCRL参照情報がCompleteRevocationRefsの"
         + "先頭に存在しません)");
    public static final int REASON_REVREF_MULTI_CRLVALIDATEDID = REASON_KIND_REVREF | HEX_0004;
    public static final String MSG_REVREF_MULTI_CRLVALIDATEDID =
        (MSG_KIND_REVREF + "(異なるCRLへの参照情報(CrlValidatedID)を複数持つCRL参照情報(CRLListID)"
                        + "が存在します)");
    public static final int REASON_REVREF_CRLOCSPREF_NOT_RELATING_TO_OTHERCERTID =
        REASON_KIND_REVREF | HEX_0005;
    public static final String MSG_REVREF_CRLOCSPREF_NOT_RELATING_TO_OTHERCERTID =
        (MSG_KIND_REVREF + "(証明書参照(OtherCertID)に対応する失効情報参照"
                        + "(CrlOcspRef)の位置が不正です)");
    public static final int REASON_REVREF_INSUFFICIENT_SET_OF_CA_CERTS_VALIDATIONDATA =
        REASON_KIND_REVREF | HEX_0006;
    public static final String MSG_REVREF_INSUFFICIENT_SET_OF_CA_CERTS_VALIDATIONDATA =
        (MSG_KIND_REVREF + "(CompleteRevocationRefsに認証パス上CA証明書の"
                        + "失効情報の参照が不足しています)");

    /**
     * SigningTime kind: codes are 0x00090001, 0x00090002, 0x00090003 and 0x00090005, with no
     * constant for 0x00090004. isVerifySigTimeReason would still return true for 0x00090004,
     * because only the kind is compared.
     */
    private static final int REASON_KIND_SIGTIME = 0x00090000;
    private static final String MSG_KIND_SIGTIME = "SigningTimeの時系列の検証に失敗";
    public static final int REASON_SIGTIME_UNCONFIRMED_BY_CERT = REASON_KIND_SIGTIME | HEX_0001;
    public static final String MSG_SIGTIME_UNCONFIRMED_BY_CERT =
        (MSG_KIND_SIGTIME + "(署名者証明書の特定に失敗しているため、"
         + "SigningTimeの検証は未実施です)");
    public static final int REASON_SIGTIME_INVALIDITY_CERT = REASON_KIND_SIGTIME | HEX_0002;
    public static final String MSG_SIGTIME_INVALIDITY_CERT =
        (MSG_KIND_SIGTIME + "(SigningTimeが署名者証明書の有効期間外です)");
    public static final int REASON_SIGTIME_AFTER_VERIFYDATE = REASON_KIND_SIGTIME | HEX_0003;
    public static final String MSG_SIGTIME_AFTER_VERIFYDATE =
        (MSG_KIND_SIGTIME + "(SigningTimeが検証日時より未来です)");
    public static final int REASON_SIGTIME_AFTER_STS_GENTIME = REASON_KIND_SIGTIME | HEX_0005;
    public static final String MSG_SIGTIME_AFTER_STS_GENTIME =
        (MSG_KIND_SIGTIME + "(SigningTimeが少なくとも1つ以上のSTS.genTimeより" + "未来です)");

    /**
     * MessageDigest kind has a single reason, 0x000a0001, for a messageDigest value that does not
     * match.
     */
    private static final int REASON_KIND_MSGDIG = 0x000a0000;
    private static final String MSG_KIND_MSGDIG = "MessageDigestの検証に失敗";
    public static final int REASON_MSGDIG_UNMATCH = REASON_KIND_MSGDIG | HEX_0001;
    public static final String MSG_MSGDIG_UNMATCH =
        (MSG_KIND_MSGDIG + "(messageDigest値が一致しません)");

    /**
     * Catch-all kind 0x000f0000, for failures and warnings outside the other kinds.
     */
    private static final int REASON_KIND_OTHER = 0x000f0000;
    private static final String MSG_KIND_OTHER = "その他の検証失敗／警告";
    /**
     * 0x000f0001: reported when TimeStampVerifyResult values of success and failure are mixed.
     */
    public static final int REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT =
        REASON_KIND_OTHER | HEX_0001;
    public static final String MSG_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT =
        (MSG_KIND_OTHER + "(検証成功／失敗のTimeStampVerifyResultが混在しま" + "す)");

    /**
     * Private and empty so the class is never instantiated; every member is static.
     */
    private FailureReasons() {
    }

    // ------------------------------------------------------------------------
    // 各種判定Operation
    // ------------------------------------------------------------------------

    /**
     * 引数のFailureReasonが、ArchiveTimeStamp検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonがATS検証結果に関連する場合にtrue
     */
    public static boolean isVerifyATSReason(final int nReason) {
        // Passes the ATS kind to the shared mask check. REASON_ATS_VERIFY_WARNING (0x00010002)
        // masks to 0x00010000 and returns true; an STS code such as 0x00020001 returns false. Any
        // low 16 bits are accepted, including values no constant here defines.
        return isVerifyReasonCommon(REASON_KIND_ATS, nReason);
    }

    /**
     * 引数のFailureReasonが、SignatureTimeStamp検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonがSTS検証結果に関連する場合にtrue
     */
    public static boolean isVerifySTSReason(final int nReason) {
        // Returns true for any 0x0002xxxx code, so STS failures and warnings are told apart from
        // ATS ones here and not by the shared message suffixes.
        return isVerifyReasonCommon(REASON_KIND_STS, nReason);
    }

    /**
     * 引数のFailureReasonが、署名者証明書検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonが署名者証明書細情報の検証結果に関連する場合にtrue
     */
    public static boolean isVerifySigCertReason(final int nReason) {
        // Kinds are compared as whole values and not bit by bit. A SIGVAL code 0x00050001 masks to
        // 0x00050000, which is not equal to 0x00040000, so it returns false here even though it
        // has the 0x00040000 bit set.
        return isVerifyReasonCommon(REASON_KIND_SIGCERT, nReason);
    }

    /**
     * 引数のFailureReasonが、署名値検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonが署名値検証結果に関連する場合にtrue
     */
    public static boolean isVerifySigValReason(final int nReason) {
        // True only for 0x0005xxxx codes, covering both the not-carried-out and the mismatch
        // signature-value reasons.
        return isVerifyReasonCommon(REASON_KIND_SIGVAL, nReason);
    }

    /**
     * 引数のFailureReasonが、署名者証明書パス情報検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonが証明書パス検証結果に関連する場合にtrue
     */
    public static boolean isVerifyCertPathReason(final int nReason) {
        // True for every 0x0006xxxx code, so signer-path and CRL-issuer-path reasons are not told
        // apart here; callers needing that must compare the full code.
        return isVerifyReasonCommon(REASON_KIND_CERTPATH, nReason);
    }

    /**
     * 引数のFailureReasonが、証明書参照情報検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonが証明書参照情報検証結果に関連する場合にtrue
     */
    public static boolean isVerifyCertRefsReason(final int nReason) {
        // True for 0x0007xxxx codes, including the not-carried-out reason 0x00070001 as well as
        // actual mismatches.
        return isVerifyReasonCommon(REASON_KIND_CERTREF, nReason);
    }

    /**
     * 引数のFailureReasonが、失効情報の参照情報検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonが失効情報の参照情報検証結果に関連する場合にtrue
     */
    public static boolean isVerifyRevRefsReason(final int nReason) {
        // True for 0x0008xxxx codes; as with the other kinds, the "not carried out" code 0x0001
        // counts as a match.
        return isVerifyReasonCommon(REASON_KIND_REVREF, nReason);
    }

    /**
     * 引数のFailureReasonが、SigningTime検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonがSigningTime検証結果に関連する場合にtrue
     */
    public static boolean isVerifySigTimeReason(final int nReason) {
        // True for any 0x0009xxxx code, whether or not a constant defines its low bits.
        return isVerifyReasonCommon(REASON_KIND_SIGTIME, nReason);
    }

    /**
     * 引数のFailureReasonが、MessageDigest検証に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonがMessageDigest検証結果に関連する場合にtrue
     */
    public static boolean isVerifyMsgDigReason(final int nReason) {
        // True only for 0x000axxxx; the single defined reason is 0x000a0001.
        return isVerifyReasonCommon(REASON_KIND_MSGDIG, nReason);
    }

    /**
     * 引数のFailureReasonが、その他の検証失敗／警告に関連する理由かを判定する。
     *
     * @param nReason 故障理由
     * @return FailureReasonがその他の検証失敗／警告結果に関連する場合にtrue
     */
    public static boolean isOtherReason(final int nReason) {
        // Matches the catch-all kind 0x000f0000 exactly, so it does not cover codes whose kind
        // fits no other predicate.
        return isVerifyReasonCommon(REASON_KIND_OTHER, nReason);
    }

    // 上位16ビットの種別が一致するかを判定する
    private static boolean isVerifyReasonCommon(final int nKind, final int nReason) {
        // Clears the lower 16 bits and compares what is left with the kind. A zero code masks to
        // 0, and every kind here is nonzero, so zero matches no predicate. A code with stray high
        // bits, such as 0x10010001, masks to 0x10010000 and also matches none.
        if ((nReason & MASK_KIND) == nKind) {
            return true;
        }
        // Reached for any code whose upper half differs from the requested kind, including
        // negative values whose sign bit survives the mask.
        return false;
    }
}
