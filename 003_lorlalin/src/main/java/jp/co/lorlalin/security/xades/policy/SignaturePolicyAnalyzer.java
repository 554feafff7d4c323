/*
 * Turns a parsed SignaturePolicyIdentifier XML element into a SignaturePolicyIdentifierImpl
 * result. analyze reads both the Implied and the Id children. If Implied is present, it returns a
 * result flagged true; otherwise it flags the result false and passes it down to
 * checkSignaturePolicyId, which records the hash algorithm and value, and then to
 * checkSigPolicyId, which records the identifier URI, the description and the documentation
 * reference URIs. The one result object is filled in place along this chain. Every
 * XMLSecurityException from an accessor becomes an XAdESParameterException with a fixed message,
 * logged twice and chained to the original.
 */
package jp.co.lorlalin.security.xades.policy;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignaturePolicyIdentifier;
import jp.co.lorlalin.security.xades.result.SignaturePolicyIdentifierImpl;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDescription;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDocumentationReference;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDocumentationReferences;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyHash;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyId;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyId;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyImplied;

/**
 * Has no instance fields, so one instance can analyze any number of identifiers in turn. Each
 * ANLZ_IVD_ message is used both as the thrown exception's text and as the SEVERE log text. The
 * matching ANLZ_LOG_IVD_ message goes with the WARNING entry that logs the underlying
 * XMLSecurityException.
 */
public final class SignaturePolicyAnalyzer {

	private static final String ANLZ_WO_SPI
		= "SignaturePolicyIdentifierが設定されていません";
	private static final String ANLZ_IVD_SPIMP
		= "SignaturePolicyImpliedの取得に失敗";
	private static final String ANLZ_IVD_SPID
		= "SignaturePolicyIdの取得に失敗";
	private static final String ANLZ_IVD_SIGPID
		= "SigPolicyIdの取得に失敗";
	private static final String ANLZ_IVD_SPH
		= "SigPolicyHashの取得に失敗";
	private static final String ANLZ_IVD_DM
		= "DigestMethodの取得に失敗";
	private static final String ANLZ_IVD_DV
		= "DigetValueの取得に失敗";
	private static final String ANLZ_IVD_DCP
		= "Descriptionの取得に失敗";
	private static final String ANLZ_IVD_DRS
		= "DocumentationReferencesの取得に失敗";
	private static final String ANLZ_IVD_DR
		= "DocumentationReferenceの取得に失敗";
	private static final String ANLZ_LOG_IVD_SPIMP
		= "getSignaturePolicyImplied()からcatch";
	private static final String ANLZ_LOG_IVD_SPID
		= "getSignaturePolicyId()からcatch";
	private static final String ANLZ_LOG_IVD_SIGPID
		= "getSigPolicyId()からcatch";
	private static final String ANLZ_LOG_IVD_SPH
		= "getSigPolicyHash()からcatch";
	private static final String ANLZ_LOG_IVD_DM
		= "getDigestMethod()からcatch";
	private static final String ANLZ_LOG_IVD_DV
		= "getDigetValue()からcatch";
	private static final String ANLZ_LOG_IVD_DCP
		= "getDescription()からcatch";
	private static final String ANLZ_LOG_IVD_DRS
		= "getDocumentationReferences()からcatch";
	private static final String ANLZ_LOG_IVD_DR
		= "getDocumentationReference()からcatch";

	/**
	 * コンストラクタ
	 */
	public SignaturePolicyAnalyzer() {}

	/**
	 * XMLSignaturePolicyIdentifierを解析する
	 * SignaturePolicyIdentifierImplインスタンスを生成して返す
	 *
	 * @param oPolicyIdentifier SignaturePolicyIdentifier
	 * @return SignaturePolicyIdentifier
	 * @throws XAdESParameterException パラメータ異常
	 */
	public SignaturePolicyIdentifier analyze(
			XMLSignaturePolicyIdentifier oPolicyIdentifier)
			throws XAdESParameterException {
		// The logger is fetched on every call rather than held, which keeps the class free of
		// state.
		Logger oLogger = XAdESLogManager.getLogger();
		// SignaturePolicyIdentifierの存在チェック
		if (oPolicyIdentifier == null){
			XAdESParameterException e
				= new XAdESParameterException(ANLZ_WO_SPI);
			oLogger.log(Level.SEVERE, ANLZ_WO_SPI, e);
			throw e;
		}

		// SignaturePolicyImpliedまたはSignaturePolicyIdの情報を取得する
		XMLSignaturePolicyImplied oImplied = null;
		XMLSignaturePolicyId oSignaturePolicyId = null;
		// Both children are read before either is examined, so a failure reading SignaturePolicyId
		// aborts the analysis even when Implied is present.
		try {
			oImplied = oPolicyIdentifier.getSignaturePolicyImplied();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_SPIMP);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_SPIMP, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_SPIMP, ee);
			// Chaining the XMLSecurityException as the cause lets callers reach the parser's
			// failure through getCause.
			ee.initCause(e);
			throw ee;
		}
		try {
			oSignaturePolicyId = oPolicyIdentifier.getSignaturePolicyId();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_SPID);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_SPID, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_SPID, ee);
			ee.initCause(e);
			throw ee;
		}

		SignaturePolicyIdentifierImpl oSignaturePolicyIdentifier = null;
		// Implied takes precedence: the result carries the true flag and no hash, identifier or
		// references, and any SignaturePolicyId is never looked at.
		if (oImplied != null) {
			// Impliedが設定されていれば無条件で正常終了
			oSignaturePolicyIdentifier = new SignaturePolicyIdentifierImpl(true);
			return (SignaturePolicyIdentifier) oSignaturePolicyIdentifier;
		} else {
			// Impliedが無ければIdを検査
			oSignaturePolicyIdentifier = new SignaturePolicyIdentifierImpl(false);
			checkSignaturePolicyId(oSignaturePolicyIdentifier, oSignaturePolicyId);
		}
		return (SignaturePolicyIdentifier) oSignaturePolicyIdentifier;
	}

	/**
	 * SignaturePolicyIdを解析する
	 *
	 * @param oSignaturePolicyId 対象のSignaturePolicyId
	 * @throws XAdESParameterException パラメータ異常
	 */
	private void checkSignaturePolicyId(
			SignaturePolicyIdentifierImpl oSignaturePolicyIdentifier,
			XMLSignaturePolicyId oSignaturePolicyId)
			throws XAdESParameterException {
		Logger oLogger = XAdESLogManager.getLogger();
		XMLSigPolicyId oSigPolicyId = null;
		XMLSigPolicyHash oPolicyHash = null;
		XMLDigestMethod oDigestMethod = null;
		XMLDigestValue oDigestValue = null;

		// 1.SignaturePolicyId.getSigPolicyId
		try {
			// SigPolicyId is read first, but it is used only at the end, after the hash fields
			// have been stored.
			oSigPolicyId = oSignaturePolicyId.getSigPolicyId();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_SIGPID );
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_SIGPID, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_SIGPID, ee);
			ee.initCause(e);
			throw ee;
		}

		// 2.SignaturePolicyId.getSigPolicyHash
		try {
			oPolicyHash = oSignaturePolicyId.getSigPolicyHash();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_SPH);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_SPH, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_SPH, ee);
			ee.initCause(e);
			throw ee;
		}

		// 2.1.getDigestMethod
		try {
			oDigestMethod = oPolicyHash.getDigestMethod();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_DM);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_DM, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_DM, ee);
			ee.initCause(e);
			throw ee;
		}

		// 2.2.SigPolicyHash.getDigetValue
		try {
			oDigestValue = oPolicyHash.getDigestValue();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_DV);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_DV, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_DV, ee);
			ee.initCause(e);
			throw ee;
		}
		// The algorithm string and the Base64 text of the digest are copied as returned; nothing
		// here decodes the digest or compares it with a policy document.
		oSignaturePolicyIdentifier.setHashAlgorithmOID(oDigestMethod.getAlgorithm());
		oSignaturePolicyIdentifier.setHashValue(oDigestValue.getBase64());

		// This runs only after both hash fields are set, so an exception from it leaves a partly
		// filled result, but analyze never returns that result.
		checkSigPolicyId(oSignaturePolicyIdentifier, oSigPolicyId);
	}

	/**
	 * SigPolicyIdを解析する
	 *
	 * @param oSigPolicyId 対象のSigPolicyId
	 * @throws XAdESParameterException パラメータ異常
	 */
	private void checkSigPolicyId(
			SignaturePolicyIdentifierImpl oSignaturePolicyIdentifier,
			XMLSigPolicyId oSigPolicyId)
			throws XAdESParameterException {
		Logger oLogger = XAdESLogManager.getLogger();
		XMLIdentifier oIdentifier = oSigPolicyId.getIdentifier();
		XMLDescription oDescription = null;
		XMLDocumentationReferences oReferences = null;
		XMLDocumentationReference oReference = null;

		// 2.SigPolicyId.getDescription
		try {
			oDescription = oSigPolicyId.getDescription();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_DCP);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_DCP, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_DCP, ee);
			ee.initCause(e);
			throw ee;
		}

		// 3.SigPolicyId.getDocumentationReferences()
		try {
			oReferences = oSigPolicyId.getDocumentationReferences();
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(
					ANLZ_IVD_DRS);
			oLogger.log(Level.WARNING, ANLZ_LOG_IVD_DRS, e);
			oLogger.log(Level.SEVERE, ANLZ_IVD_DRS, ee);
			ee.initCause(e);
			throw ee;
		}
		// The identifier URI is always recorded, while the description and the reference list are
		// optional and skipped when null.
		oSignaturePolicyIdentifier.setIdentifier(oIdentifier.getURI());
		if (oDescription != null) {
			oSignaturePolicyIdentifier.setDescription(oDescription.getText());
		}
		if (oReferences != null) {
			// 3.1 oReferencesの数繰り返し
			for (int i = 0; i < oReferences.getDocumentationReferenceLength(); i++) {
				// Cleared on each pass so the null check below only ever sees the entry for the
				// current index.
				oReference = null;
				try {
					oReference = oReferences.getDocumentationReference(i);
				} catch (XMLSecurityException e) {
					XAdESParameterException ee = new XAdESParameterException(
							ANLZ_IVD_DR);
					oLogger.log(Level.WARNING, ANLZ_LOG_IVD_DR, e);
					oLogger.log(Level.SEVERE, ANLZ_IVD_DR, ee);
					ee.initCause(e);
					throw ee;
				}
				if (oReference != null) {
					oSignaturePolicyIdentifier.addDocumentationReference(oReference.getURI());
				}
			}
		}
	}
}
