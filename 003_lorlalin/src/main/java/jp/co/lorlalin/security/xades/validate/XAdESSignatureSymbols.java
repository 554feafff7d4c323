/*
 * Defines the fixed Japanese message texts for this package's XAdES signature code, as
 * package-private compile-time constants grouped under short prefixes. There are two kinds of
 * error text: _WO_ texts say a required element is not set, and _IVD_ texts say an operation
 * failed. _LOG_ texts name the call in which an exception was caught. An error text usually has a
 * log partner with the same tail, for example SSTSL_IVD_ADD_STS and SSTSL_LOG_IVD_ADD_STS. Because
 * the values are constant expressions, callers get the text inlined at compile time and must be
 * recompiled when a value changes.
 */
package jp.co.lorlalin.security.xades.validate;

/**
 * The class is final and has only static members, so it cannot be subclassed and keeps no
 * per-instance state; being package-private, its constants are reachable only from this package.
 */
final class XAdESSignatureSymbols{
    // 定数関連
	
	/**
	 * エラー文字列(RCCR系)
	 */
	static final String RCCR_IVD_RM_CCR = "CompleteCertificateRefsの除去に失敗しました";
	
	/**
	 * エラー文字列(RCRR系)
	 */
	static final String RCRR_IVD_RM_CRR = "CompleteRevocationRefsの除去に失敗しました";
	
	/**
	 * エラー文字列(SCCR系)
	 */
	static final String SCCR_WO_CCR = "CompleteCertificateRefsが設定されていません";
	/**
	 * The SCCR texts split a problem into two cases: the _WO_ text reports that
	 * CompleteCertificateRefs was not supplied, and the _IVD_SET_ text reports that setting it
	 * failed; the SCRR, SCV and SRV groups below keep the same split.
	 */
	static final String SCCR_IVD_SET_CCR = "CompleteCertificateRefsの設定に失敗しました";
	
	/**
	 * エラー文字列(SCRR系)
	 */
	static final String SCRR_WO_CRR = "CompleteRevocationRefsが設定されていません";
	static final String SCRR_IVD_SET_CRR = "CompleteRevocationRefsの設定に失敗しました";
	
	/**
	 * エラー文字列(SCV系)
	 */
	static final String SCV_WO_CERTVALUES = "CertificateValuesが設定されていません";
	static final String SCV_IVD_SET_CERTVALUES = "CertificateValuesの設定に失敗しました";
	
	/**
	 * エラー文字列(SRV系)
	 */
	static final String SRV_WO_REVVALUES = "RevocationValuesが設定されていません";
	static final String SRV_IVD_SET_REVVALUES = "RevocationValuesの設定に失敗しました";
	
	/**
	 * エラー文字列(SCSL系)
	 */
	static final String SCSL_WO_CSIGLIST = "CounterSignatureのリストが設定されていません";
	/**
	 * These three texts separate the set, add and remove failures for the CounterSignature list;
	 * each has a SCSL_LOG_ partner further down with the same SET, ADD or RMV tail.
	 */
	static final String SCSL_IVD_SET_CSIGLIST = "CounterSignatureの設定に失敗しました";
	static final String SCSL_IVD_ADD_CSIGLIST = "CounterSignatureの追加に失敗しました";
	static final String SCSL_IVD_RMV_CSIGLIST = "CounterSignatureの除去に失敗しました";
	
	/**
	 * エラー文字列(SSIG系)
	 */
	static final String SSIG_WO_SIG = "Signatureが設定されていません";
	/**
	 * Unlike its SSIG neighbours, which report a failed creation or retrieval, this text reports
	 * that more than one QualifyingProperties was found.
	 */
	static final String SSIG_ML_QP = "QualifyingPropertiesが複数あります";
	static final String SSIG_IVD_NEW_QP = "QualifyingPropertiesの生成に失敗しました";
	static final String SSIG_IVD_GET_SP = "SignedPropertiesの取得に失敗しました";
	static final String SSIG_IVD_GET_USIGP = "UnsignedPropertiesの取得に失敗しました";
	static final String SSIG_IVD_GET_USSIGP = "UnsignedSignaturePropertiesの取得に失敗しました";
	static final String SSIG_IVD_GET_SIGTS = "SignatureTimeStampの取得に失敗しました";
	static final String SSIG_IVD_GET_CSIG = "CounterSignatureの取得に失敗しました";
	
	/**
	 * エラー文字列(共通)
	 */
	static final String WO_SIG = "Signatureが設定されていません";
	
	/**
	 * エラー文字列(SSTSL系)
	 */
	static final String SSTSL_WO_SIGTSLIST = "SignatureTimeStampのリストが設定されていません";
	/**
	 * The SSTSL texts cover four distinct failures on the SignatureTimeStamp list: creating an
	 * EncapsulatedTimeStamp, updating, adding and removing; each pairs with an SSTSL_LOG_ text
	 * below.
	 */
	static final String SSTSL_IVD_NEW_ETS = "EncapsulatedTimeStampの生成に失敗しました";
	static final String SSTSL_IVD_SET_STS = "SignatureTimeStampの更新に失敗しました";
	static final String SSTSL_IVD_ADD_STS = "SignatureTimeStampの追加に失敗しました";
	static final String SSTSL_IVD_RM_SIGTS = "SignatureTimeStampの除去に失敗しました";
	
	/**
	 * エラー文字列(SID系)
	 */
	static final String SID_WO_ID = "IDが設定されていません";
	
	/**
	 * エラー文字列(GXATS系)
	 */
	static final String GXATS_IVD_NEW_ATS = "ArchiveTimeStampの生成に失敗しました";
	
	/**
	 * ログ用文字列(GXF系)
	 */
	static final String GXF_LOG_IVD_GET_SIGPI = "getSignaturePolicyIdentifier()でcatch";
	
	/**
	 * ログ用文字列(GSI系)
	 */
	static final String GSI_LOG_IVD_GET_SIGNEDINFO = "getSignedInfo()でcatch";
	
	/**
	 * ログ用文字列(GSV系)
	 */
	static final String GSV_LOG_IVD_GET_SIGVALUE = "getSignatureValue()でcatch";
	
	/**
	 * ログ用文字列(GCCR系)
	 */
	static final String GCCR_LOG_IVD_GET_CCR = "getCompleteCertificateRefs()でcatch";
	
	/**
	 * ログ用文字列(GCRR系)
	 */
	static final String GCRR_LOG_IVD_GET_CRR = "getCompleteRevocationRefs()でcatch";
	
	/**
	 * ログ用文字列(GCV系)
	 */
	static final String GCV_LOG_IVD_GET_CERTVALUES = "getCertificateValues()でcatch";
	
	/**
	 * ログ用文字列(GRV系)
	 */
	static final String GRV_LOG_IVD_GET_REVVALUES = "getRevocationValues()でcatch";
	
	/**
	 * ログ用文字列(GSSP系)
	 */
	static final String GSSP_LOG_IVD_GET_SIGNSIGP = "getSignedSignatureProperties()でcatch";
	
	/**
	 * ログ用文字列(GUSP系)
	 */
	static final String GUSP_LOG_IVD_GET_USSIGP = "getUnsignedSignatureProperties()でcatch";
	
	/**
	 * ログ用文字列(GST系)
	 */
	static final String GST_LOG_IVD_GET_SIGNINGTIME = "getSigningTime()でcatch";
	
	/**
	 * ログ用文字列(GSC系)
	 */
	static final String GSC_LOG_IVD_GET_SIGNINGCERT = "getSigningCertificate()でcatch";
	
	/**
	 * ログ用文字列(GSPI系)
	 */
	static final String GSPI_LOG_IVD_GET_SIGPI = "getSignaturePolicyIdentifier()でcatch";
	
	/**
	 * ログ用文字列(SSTSL系)
	 */
	static final String SSTSL_LOG_IVD_RM_SIGTS = "removeSignatureTimeStamp()でcatch";
	/**
	 * A log text ends in でcatch, meaning the exception was caught at the named call; the AATS, XS,
	 * GATSTD, GEMD, GATS, UATS and GXATS log texts use からcatch instead, with the same role.
	 */
	static final String SSTSL_LOG_IVD_NEW_ETS = "XMLEncapsulatedTimeStamp()でcatch";
	static final String SSTSL_LOG_IVD_SET_STS = "setSignatureTimeStamp()でcatch";
	static final String SSTSL_LOG_IVD_ADD_STS = "addSignatureTimeStamp()でcatch";
	
	/**
	 * ログ用文字列(SCCR系)
	 */
	static final String SCCR_LOG_IVD_SET_CCR = "setCompleteCertificateRefs()でcatch";
	
	/**
	 * ログ用文字列(SCRR系)
	 */
	static final String SCRR_LOG_IVD_SET_CRR = "setCompleteCertificateRefs()でcatch";
	
	/**
	 * ログ用文字列(SCV系)
	 */
	static final String SCV_LOG_IVD_SET_CERTVALUES = "setCertificateValues()でcatch";
	
	/**
	 * ログ用文字列(SRV系)
	 */
	static final String SRV_LOG_IVD_SET_REVVALUES = "setRevocationValues()でcatch";
	
	/**
	 * ログ用文字列(SCSL系)
	 */
	static final String SCSL_LOG_IVD_RMV_CSIGLIST = "removeCounterSignature()でcatch";
	/**
	 * The SCSL log texts name the call behind each CounterSignature list failure, matching the
	 * SCSL_IVD_ error texts by their RMV, SET and ADD tails.
	 */
	static final String SCSL_LOG_IVD_SET_CSIGLIST = "setCounterSignature()でcatch";
	static final String SCSL_LOG_IVD_ADD_CSIGLIST = "addCounterSignature()でcatch";
	
	/**
	 * ログ用文字列(SSIG系)
	 */
	static final String SSIG_LOG_IVD_GET_SP = "getSignedProperties()でcatch";
	/**
	 * The SSIG log texts pair with the SSIG_IVD_GET_ error texts above by the same SP, USIGP,
	 * USSIGP, SIGTS and CSIG tails.
	 */
	static final String SSIG_LOG_IVD_GET_USIGP = "getUnsignedProperties()でcatch";
	static final String SSIG_LOG_IVD_GET_USSIGP = "getUnsignedSignatureProperties()でcatch";
	static final String SSIG_LOG_IVD_GET_SIGTS = "addXAdESTimeStamp()でcatch";
	static final String SSIG_LOG_IVD_GET_CSIG = "getCounterSignature()でcatch";
	
	/**
	 * ログ用文字列(RCCR系)
	 */
	static final String RCCR_LOG_IVD_RM_CCR = "removeCompleteCertificateRefs()でcatch";
	
	/**
	 * ログ用文字列(RCRR系)
	 */
	static final String RCRR_LOG_IVD_RM_CRR = "removaCompleteRevocationRefs()でcatch";
	
	/**
	 * ログ用文字列(SSIG系)
	 */
	static final String SSIG_LOG_IVD_NEW_QP = "getAnyChild()でcatch";
	
	
	/**
	 * ログ用文字列(AATS系)
	 */
	static final String AATS_LOG_IVD_NEW_ETS = "XMLEncapsulatedTimeStamp()からcatch";
	/**
	 * Each AATS log text names one call whose exception was caught; it matches an AATS_IVD_ error
	 * text further down with the same NEW_ETS, NEW_ATS, ADD_ATS, GET_ATS or ADD_ETS tail.
	 */
	static final String AATS_LOG_IVD_NEW_ATS= "XMLArchiveTimeStamp()からcatch";
	static final String AATS_LOG_IVD_ADD_ATS= "addArchiveTimeStamp()からcatch";
	static final String AATS_LOG_IVD_GET_ATS="getArchiveTimeStamp()からcatch";
	static final String AATS_LOG_IVD_ADD_ETS="addEncapsulatedTimeStamp()からcatch";
	
	/**
	 * エラー文字列(ASTS系)
	 */
	static final String ASTS_WO_TSTOKEN = "TSTokenが設定されていません";
	/**
	 * This text equals AATS_IVD_NEW_ETS; equal compile-time string constants are interned into one
	 * String object, so comparing message references cannot tell which constant was used.
	 */
	static final String ASTS_IVD_NEW_ETS = "XMLEncapsulatedTimeStampの生成に失敗しました";
	
	/**
	 * ログ用文字列(ASTS系)
	 */
	static final String ASTS_LOG_IVD_NEW_ETS = "XMLEncapsulatedTimeStamp()でcatch";
	
	/**
	 * エラー文字列(ACS系)
	 */
	static final String ACS_WO_CSIG = "CounterSignatureが設定されていません";
	/**
	 * ACS_IVD_GET_CSIG has the same text as SSIG_IVD_GET_CSIG and GATSTD_IVD_GET_COUNTERSIG;
	 * editing one changes only that constant, so keep them in step by hand if they must match.
	 */
	static final String ACS_IVD_GET_CSIG = "CounterSignatureの取得に失敗しました";
	
	/**
	 * ログ用文字列(ACS系)
	 */
	static final String ACS_LOG_IVD_GET_CSIG= "addCounterSignature()でcatch";
	
	// エラー文字列
	/**
	 * エラー文字列(GXF系)
	 */
	static final String GXF_IVD_GET_SIGPI = "SignaturePolicyIdentifierの取得に失敗しました";
	
	/**
	 * エラー文字列(GSI系)
	 */
	static final String GSI_IVD_GET_SIGNEDINFO = "SignedInfoの取得に失敗しました";
	
	/**
	 * エラー文字列(GSV系)
	 */
	static final String GSV_IVD_GET_SIGVALUE = "SignaturePolicyIdentifierの取得に失敗しました";
	
	
	/**
	 * エラー文字列(GREF系)
	 */
	static final String GREF_IVD_INDEX = "インデックス値が不正です";
	
	/**
	 * エラー文字列(XS系、GCCR系、GCRR系、GCV系、GRV系)
	 */
	static final String XS_WO_XMLSIG = "XMLSignatureが設定されていません";
	/**
	 * XS_WO_XMLSIG reports a missing XMLSignature, while the four following retrieval texts pair
	 * with the GCCR, GCRR, GCV and GRV log texts above by their GET tails.
	 */
	static final String XS_IVD_GET_ATS = "ArchiveTimeStampの取得に失敗しました";
	static final String GCCR_IVD_GET_CCR = "CompleteCertificateRefsの取得に失敗しました";
	static final String GCRR_IVD_GET_CRR = "CompleteRevocationRefsの取得に失敗しました";
	static final String GCV_IVD_GET_CERTVALUES = "CertificateValuesの取得に失敗しました";
	static final String GRV_IVD_GET_REVVALUES = "RevocationValuesの取得に失敗しました";
	
	/**
	 * エラー文字列(GSSP系、GUSP系、GST系、GSC系、GCS系、GSPI系)
	 */
	static final String GSSP_IVD_GET_SIGNSIGP = "SignedSignaturePropertiesの取得に失敗しました";
	static final String GUSP_IVD_GET_USSIGP = "UnsignedSignaturePropertiesの取得に失敗しました";
	static final String GST_IVD_GET_SIGNINGTIME = "SigningTimeの取得に失敗しました";
	static final String GSC_IVD_GET_SIGNINGCERT = "SigningCertificateの取得に失敗しました";
	/**
	 * GCS_IVD_INDEX repeats the index error text used by GREF_IVD_INDEX, GATSTD_IVD_INDEX and
	 * GATS_IVD_INDEX, so the message alone does not show which group raised it.
	 */
	static final String GCS_IVD_INDEX = "インデックス値が不正です";
	static final String GSPI_IVD_GET_SIGPI = "SignaturePolicyIdentifierの取得に失敗しました";
	
	/**
	 * エラー文字列・ログ用文字列(NQP系)
	 */
	static final String NQP_IVD_NEW_QP = "QualifyingPropertiesの生成に失敗しました";
	/**
	 * NQP keeps its error text and log text together in one group; NUSP and GCT below do the same.
	 */
	static final String NQP_LOG_IVD_NEW_QP = "newXMLQualifyingProperties()でcatch";
	
	/**
	 * エラー文字列・ログ用文字列(NUSP系)
	 */
	static final String NUSP_IVD_NEW_USP = "UnsignedSignaturePropertiesの生成に失敗しました";
	/**
	 * This log text, like GXATS_LOG_IVD_NEW_ATS, is written as a constructor call with new.
	 */
	static final String NUSP_LOG_IVD_NEW_USP = "new XMLUnsignedSignatureProperties()でcatch";
	
	/**
	 * エラー文字列・ログ用文字列(GCT系)
	 */
	static final String GCT_IVD_GET_CNT = "コンテンツの取得に失敗しました";
	/**
	 * GCT_IVD_GET_CNT names no XML element and reports only that the content could not be
	 * retrieved; this log text names the call that threw.
	 */
	static final String GCT_LOG_IVD_GET_CNT = "getEnvelopingContents()でcatch";
	
	
	/**
	 * ログ用文字列(XS系)
	 */
	static final String XS_LOG_IVD_GET_ATS = "getArchiveTimeStamp()からcatch";
	
	/**
	 * エラー文字列(SATSL系、AATS系)
	 */
	static final String SATSL_WO_XTSLIST ="アーカイブタイムスタンプのリストが設定されていません";
	/**
	 * AATS_WO_TSTOKEN reports a missing time stamp token in Japanese words, while ASTS_WO_TSTOKEN
	 * uses the literal TSToken, so the two groups give different texts for a similar case.
	 */
	static final String AATS_WO_TSTOKEN = "タイムスタンプトークンが設定されていません";
	static final String AATS_IVD_NEW_ETS="XMLEncapsulatedTimeStampの生成に失敗しました";
	static final String AATS_IVD_ADD_ETS="XMLEncapsulatedTimeStampの追加に失敗しました";
	static final String AATS_IVD_NEW_ATS="XMLArchiveTimeStampの生成に失敗しました";
	static final String AATS_IVD_ADD_ATS="ArchiveTimeStampの追加に失敗しました";
	static final String AATS_IVD_GET_ATS="XMLArchiveTimeStampの取得に失敗しました";
	
	/**
	 * エラー文字列(GATSTD系)
	 */
	static final String GATSTD_UNSUPPORTED_HASHALGORITHM = "ハッシュアルゴリズムがサポート外です";
	static final String GATSTD_IVD_INDEX = "インデックス値が不正です";
	/**
	 * This text rejects XAdES data that is neither XAdES-X nor XAdES-A, which is separate from the
	 * unsupported hash algorithm and bad index cases above.
	 */
	static final String GATSTD_UNSUPPORTED_TD = "XAdESデータがXAdES-X or XAdES-Aではありません";
	
	/**
	 * エラー文字列(GATSTD系、GEMD系、GATS系、UATS系)
	 */
	static final String GATSTD_IVD_GET_REFBYTES = "Reference先のデータの取得に失敗しました";
	static final String GATSTD_IVD_GET_COUNTERSIG = "CounterSignatureの取得に失敗しました";
	static final String GATSTD_IVD_GET_SIGTS = "SignatureTimeStampの取得に失敗しました";
	static final String GATSTD_IVD_GET_ATS = "ArchiveTimeStampの取得に失敗しました";
	static final String GATSTD_IVD_GET_OBJ = "Objectの取得に失敗しました";
	/**
	 * This text reports that the requested number of ArchiveTimeStamp elements is not set.
	 */
	static final String GATSTD_IVD_ATS_CNT = "指定したArchiveTimeStampの個数は設定されていません";
	/**
	 * This text reports an unsupported canonicalization algorithm; its log partner
	 * GATSTD_LOG_IVD_ALG names getEncoded().
	 */
	static final String GATSTD_IVD_ALG = "正規化アルゴリズムがサポート外です";
	/**
	 * This text blames the underlying library, not the input, for the unsupported hash algorithm,
	 * which distinguishes it from GATSTD_UNSUPPORTED_HASHALGORITHM.
	 */
	static final String GEMD_IVD_HASHALGORITHM= "下位ライブラリが指定したハッシュアルゴリズムをサポートしていません";
	static final String GATS_IVD_INDEX = "インデックス値が不正です";
	static final String GATS_IVD_GET_ATS="ArchiveTimeStampの取得に失敗しました";
	/**
	 * The UATS texts separate the update, add and remove failures for ArchiveTimeStamp, matching
	 * the UATS_LOG_ texts below by their SET, ADD and RMV tails.
	 */
	static final String UATS_IVD_SET_ATS="ArchiveTimeStampの更新に失敗しました";
	static final String UATS_IVD_ADD_ATS="ArchiveTimeStampの追加に失敗しました";
	static final String UATS_IVD_RMV_ATS="ArchiveTimeStampの除去に失敗しました";
	/**
	 * ログ用文字列(GATSTD系、GEMD系、GATS系、UATS系)
	 */
	static final String GATSTD_LOG_IVD_GET_REFBYTES = "getReferenceBytes()からcatch";
	static final String GATSTD_LOG_IVD_GET_COUNTERSIG = "getCounterSignature()からcatch";
	static final String GATSTD_LOG_IVD_GET_SIGTS = "getSignatureTimeStamp()からcatch";
	static final String GATSTD_LOG_IVD_GET_ATS = "getArchiveTimeStamp()からcatch";
	static final String GATSTD_LOG_IVD_GET_OBJ = "getObject()からcatch";
	static final String GATSTD_LOG_IVD_ALG = "getEncoded()からcatch";
	/**
	 * MessageDigest.getInstance() is the JDK call that throws NoSuchAlgorithmException when no
	 * installed provider offers the requested algorithm.
	 */
	static final String GEMD_LOG_IVD_HASHALGORITHM="MessageDigest.getInstance()からcatch";
	static final String GATS_LOG_IVD_GET_ATS="getArchiveTimeStamp()からcatch";
	static final String UATS_LOG_IVD_SET_ATS="setArchiveTimeStamp()からcatch";
	static final String UATS_LOG_IVD_ADD_ATS="addArchiveTimeStamp()からcatch";
	static final String UATS_LOG_IVD_RMV_ATS="removeArchiveTimeStamp()からcatch";
	
	/**
	 * ログ用文字列(GXATS系)
	 */
	static final String GXATS_LOG_IVD_NEW_ATS = "new XMLArchiveTimeStamp()からcatch";
	
	
	
}
