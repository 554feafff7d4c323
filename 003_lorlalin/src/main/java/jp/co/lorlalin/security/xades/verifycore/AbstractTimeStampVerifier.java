/*
 * Shared base for verifiers of time-stamp tokens embedded in a XAdES signature. The constructor
 * rejects any null argument and stores the signature, configuration, default validation date and
 * signature result. It then lets the subclass prepare itself in init and builds trust anchors from
 * the configured CA certificates. Subclasses use the helpers to read TSA certificates and CRLs,
 * wrap them in a CertStore, read a token's digest algorithm and copy ids onto results. They then
 * call verifyCore, which passes the token, hashed data, anchors and store to
 * XAdESTimeStampTokenVerifier and tags the result with a key derived from the token bytes.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampTokenVerifier;
import jp.co.lorlalin.security.xades.util.TSTokenUniqueKey;
import jp.co.lorlalin.security.xades.util.XAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESEncapsulatedTimeStamp;

/**
 * TimeStampTokenの検証を行うクラスの基底クラス。<br>
 * 
 *
 */
abstract class AbstractTimeStampVerifier
{
	/** [ERRMSG01] CertStore生成に失敗しました */
	private static final String ERRMSG_01 = "CertStore\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
	
	/** [ERRMSG02] TimeStamp検証用TrustAnchor証明書が在りません */
	private static final String ERRMSG_02 = "TimeStamp\u691c\u8a3c\u7528TrustAnchor\u8a3c\u660e\u66f8\u304c\u5728\u308a\u307e\u305b\u3093";
	
	/** [ERRMSG03] TimeStamp検証に必要な要素がnullです */
	private static final String ERRMSG_03 = "TimeStamp\u691c\u8a3c\u306b\u5fc5\u8981\u306a\u8981\u7d20\u304cnull\u3067\u3059";

	/** [ERRMSG04] 検証対象EncapsulatedTimeStamp要素は存在しません */
	private static final String ERRMSG_04 = "\u691c\u8a3c\u5bfe\u8c61EncapsulatedTimeStamp\u8981\u7d20\u306f\u5b58\u5728\u3057\u307e\u305b\u3093";
	
	/*** HashAlgorithmが未サポートのTimeStampTokenです */
	protected static final String ERRMSG_A1 = "HashAlgorithm\u304c\u672a\u30b5\u30dd\u30fc\u30c8\u306eTimeStampToken\u3067\u3059";
	
	/*** TimeStampTokenのデコードに失敗しました */
	protected static final String ERRMSG_A2 = "TimeStampToken\u306e\u30c7\u30b3\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f";

	
	/**
	 * タイムスタンプトークン検証に使用するCertStore
	 */
	private CertStore	m_oCertStore	= null;

	/**
	 * コンフィグレーション
	 */
	private XAdESConfiguration m_oConfig = null;

	/**
	 * 共通設定のデフォルト署名値検証日時
	 */
	private Calendar m_oDefaultValidationDate = null;

	/**
	 * XAdESSignature
	 */
	private IAbstractXAdESSignature m_oSignature = null;

	/**
	 * XAdESSignatureに対する検証結果
	 */
	private SignatureVerifyResult m_oSignatureVerifyResult = null;
	/**
	 * Built by setupTrustAnchors from the configured CA certificates. It holds at least one anchor
	 * once construction succeeds, because a missing or empty certificate collection aborts the
	 * constructor.
	 */
	private Set<TrustAnchor> m_oTrustAnchors = null;

	/**
	 * コンストラクタで最低限の初期化処理を設定する。<br>
	 * 検証処理に必要な初期化はinit()メソッドで行う。<br>
	 * 
	 * @param oSignature
	 * @param oConfig
	 * @param oDefaultValidationDate
	 * @param oResult
	 * 
	 * @throws XAdESValidateException
	 * @throws XAdESVerifyTimeStampException
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	protected AbstractTimeStampVerifier(IAbstractXAdESSignature oSignature, XAdESConfiguration oConfig,
				Calendar oDefaultValidationDate, SignatureVerifyResult oResult)
		throws XAdESValidateException, XAdESVerifyTimeStampException, XAdESParameterException, XAdESCallingSequenceException
	{
		// All four inputs are required; a single null stops construction with a parameter
		// exception before any field is set.
		if (oSignature == null || oConfig == null || oDefaultValidationDate == null || oResult == null)
		{
			XAdESParameterException	e = new XAdESParameterException(ERRMSG_03);
			Logger	log = XAdESLogManager.getLogger();
			
			log.log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
		
		// Fields are stored before init runs, so the subclass can read them through the getters
		// during its own setup.
		this.setSignature(oSignature);
		this.setConfig(oConfig);
		this.setDefaultValidationDate(oDefaultValidationDate);
		this.setSignatureVerifyResult(oResult);
		
		// 具象クラスの初期化
		this.init(oSignature);
		
		// Trust anchors are built last, so a failure in init is reported before a missing anchor
		// set would be; either way no instance is returned.
		this.setupTrustAnchors();	
	}
	
	/**
	 * TimeStampTokenVerifyResultへXAdESで必要な項目を追加する。<br>
	 * 
	 * @param nTargetGeneration
	 * 
	 * @param sXAdESTimeStampId
	 * @param oEncapTS
	 * @param oTSResult
	 */
	protected void addInfoToTimeStampTokenVerifyResult(int nTargetGeneration, String sXAdESTimeStampId, XAdESEncapsulatedTimeStamp oEncapTS, TimeStampTokenVerifyResultImpl oTSResult)
		throws XAdESParameterException
	{
		// The generation is always recorded. The two ids are copied only when they are non-null
		// and longer than one character, so a null, empty or one-character id leaves the setter
		// uncalled. For example, "TS1" is copied while "T" is not.
		oTSResult.setGeneration(nTargetGeneration);
		
		if (sXAdESTimeStampId != null)
		{
			if (sXAdESTimeStampId.length() > 1)
			{
				oTSResult.setXAdESTimeStampId(sXAdESTimeStampId);
			}
		}
		
		String	sEncapTSId	= oEncapTS.getEncapsulatedTimeStampId();

		if (sEncapTSId != null)
		{
			if (sEncapTSId.length() > 1)
			{
				oTSResult.setEncapsulatedTimeStampId(sEncapTSId);
			}
		}
	}

	/**
	 * EncapsulatedTimeStamp要素数の妥当性を検証する。<br>
	 * 
	 * @param nEncapATSSize
	 * @throws XAdESVerifyTimeStampException
	 */
	protected void checkEncapsulatedTimeStampSize(int nEncapATSSize) throws XAdESVerifyTimeStampException
	{
		// Zero or negative counts are rejected, so callers may assume at least one
		// EncapsulatedTimeStamp to verify.
		if (nEncapATSSize < 1)
		{
			XAdESVerifyTimeStampException	e = new XAdESVerifyTimeStampException(ERRMSG_03);
			Logger	log = XAdESLogManager.getLogger();
			
			log.log(Level.SEVERE, ERRMSG_04, e);
			throw e;
		}
	}
	
	/**
	 * CertStoreを生成して返す。<br>
	 * 
	 * @return CertStore
	 * @throws XAdESVerifyTimeStampException
	 */
	protected CertStore genearteCertStore(ArrayList<X509Extension> vValidationData) throws XAdESVerifyTimeStampException
	{
		try
		{
			// The "Collection" store type serves entries straight from the given list, which may
			// mix certificates and CRLs because X509Certificate and X509CRL both implement
			// X509Extension. Any GeneralSecurityException is logged at WARNING and rethrown
			// wrapped as a time-stamp exception logged at SEVERE.
			return CertStore.getInstance("Collection", new CollectionCertStoreParameters(vValidationData));
		}
		catch (GeneralSecurityException e)
		{
			Logger	log = XAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_01, e);
			
			XAdESVerifyTimeStampException	ee = new XAdESVerifyTimeStampException(ERRMSG_01);
			ee.initCause(e);
			
			log.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
	}
	
	/**
	 * m_oCertStore
	 */
	protected CertStore		getCertStore() { return m_oCertStore; };
	
	/**
	 * m_oConfig
	 */
	protected XAdESConfiguration
					getConfig() { return m_oConfig; };
	
	/**
	 * m_oDefaultValidationDate
	 */
	protected Calendar		getDefaultValidationDate() { return m_oDefaultValidationDate; };
	
	/**
	 * m_oSignature
	 */
	protected IAbstractXAdESSignature		getSignature() { return m_oSignature; };
	
	/**
	 * m_oSignatureVerifyResult
	 */
	protected SignatureVerifyResult 
					getSignatureVerifyResult() { return m_oSignatureVerifyResult; };

	/**
	 * m_oTrustAnchors
	 */
	protected Set<TrustAnchor>	getTrustAnchors() { return m_oTrustAnchors; };

	/**
	 * TimeStampTokenで使用したダイジェストアルゴリズムを返す。<br>
	 * TimeStampTokenのデコードに失敗した場合は例外を発生させる。<br>
	 * 
	 * @param bTSToken
	 * 
	 * @return MessageImprintのアルゴリズムID
	 */
	protected int 			getTSPMessageImprintHashAlgorithm(byte[] bTSToken)
		throws XAdESVerifyTimeStampException
	{
		try
		{
			// The whole token is decoded only to read the algorithm id of its MessageImprint, so a
			// malformed token fails here with ERRMSG_A2. The returned int is the time-stamp
			// library's own algorithm identifier.
			TimeStampToken	oToken = new TimeStampToken();
			oToken.decode(bTSToken);
			
			return oToken.getTSTInfo().getMessageImprint().getAlgorithmID();
		}
		catch (TSException e)
		{
			Logger	log = XAdESLogManager.getLogger();
			
			log.log(Level.WARNING, ERRMSG_A2, e);
			
			XAdESVerifyTimeStampException	ee = new XAdESVerifyTimeStampException(ERRMSG_A2);
			ee.initCause(e);
			
			log.log(Level.SEVERE, ERRMSG_A2, ee);
			throw ee;
		}
	}

	/**
	 * 具象クラスの初期化を行う。<br>
	 * 失敗した場合は検証処理で利用できない状態になるため、初期化に失敗した場合にはそのインスタンスを
	 * 利用して検証処理を行ってはならない。<br>
	 * 
	 * @param oSignature
	 * @throws XAdESVerifyTimeStampException
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 * @throws XAdESValidateException
	 */
	protected abstract void init(IAbstractXAdESSignature oSignature) 
		throws XAdESVerifyTimeStampException, XAdESParameterException, XAdESCallingSequenceException, XAdESValidateException;

	/**
	 * TSA用の証明書とCRLを読み出す。<br>
	 * 
	 * @return Collection<X509Extension> : 証明書とCRL
	 * @throws XAdESParameterException
	 */
	@SuppressWarnings({"unchecked"})
	protected Collection<X509Extension>	readTSACertStoreFolder()
		throws XAdESParameterException
	{
		// Creates a new reader from the current configuration on every call.
		XAdESCertsCrlsFileReader	reader = new XAdESCertsCrlsFileReader(this.getConfig());
		return reader.readTSACertsAndCrlsByX509Object();
	}
	
	/**
	 * Only setter for the store, so getCertStore, and with it verifyCore, sees null until a
	 * subclass calls it.
	 */
	protected void setCertStore(CertStore oCertStore) { this.m_oCertStore = oCertStore; };
	protected void setConfig(XAdESConfiguration oConfig) { this.m_oConfig = oConfig; };
	protected void setDefaultValidationDate(Calendar oDate) { this.m_oDefaultValidationDate = oDate; };
	protected void setSignature(IAbstractXAdESSignature oSignature) { this.m_oSignature = oSignature; };
	protected void setSignatureVerifyResult(SignatureVerifyResult oResult) { this.m_oSignatureVerifyResult = oResult; };
	protected void			setTrustAnchors(Set<TrustAnchor> oTrustAnchors) { this.m_oTrustAnchors = oTrustAnchors; };

	/**
	 * TSAのTrustAnchorを生成する。<br>
	 * TSAの基準となるCA証明書からTrustAnchorを生成し、m_oTrustAnchorsへ代入する。
	 * @throws XAdESVerifyTimeStampException
	 * @throws XAdESParameterException
	 */
	protected void setupTrustAnchors()
		throws XAdESParameterException, XAdESVerifyTimeStampException
	{
		XAdESCertsCrlsFileReader
					reader = new XAdESCertsCrlsFileReader(this.getConfig());
		
		@SuppressWarnings("rawtypes")
		Collection	oTACerts = reader.readTrustAnchorCertsByX509Object();

		// A missing or empty CA collection aborts with ERRMSG_02 rather than leaving the anchor
		// set null.
		if (oTACerts != null && oTACerts.size() > 0)
		{
			final int nSize = oTACerts.size();
			@SuppressWarnings("rawtypes")
			Iterator oIt = oTACerts.iterator();
			
			// 各CA証明書からTrustAnchorを生成する
			Set<TrustAnchor>
						oTrustAnchors = new HashSet<TrustAnchor>(nSize);
			
			// The loop is bounded by the size read above and advances the iterator in step. Every
			// element must be an X509Certificate, or the cast throws ClassCastException; each
			// anchor is created with null name constraints.
			for (int i=0; i<nSize; i++)
			{
				oTrustAnchors.add(new TrustAnchor((X509Certificate)oIt.next(), null));
			}
			
			this.setTrustAnchors(oTrustAnchors);
		}
		else
		{
			XAdESVerifyTimeStampException	e = new XAdESVerifyTimeStampException(ERRMSG_02);
			Logger	log = XAdESLogManager.getLogger();
			
			log.log(Level.SEVERE, ERRMSG_02, e);
			
			throw e;
		}
		
		return;
	}

	/**
	 * タイムスタンプトークンを検証する。<br>
	 * 
	 * @param bTimeStampToken
	 * @param bHashedMessage
	 * @param oValidationDate
	 * @param fMustBeCRLUpdated
	 * @return 検証結果
	 * @throws XAdESParameterException
	 * @throws XAdESTimeStampException
	 */
	protected TimeStampTokenVerifyResult verifyCore(
			byte[] bTimeStampToken,
			byte[] bHashedMessage,
			Calendar oValidationDate,
			boolean fMustBeCRLUpdated)
		throws XAdESParameterException, XAdESTimeStampException
	{
		final Set<TrustAnchor>			oTrustAnchors = this.getTrustAnchors();
		final CertStore					oCertStore = this.getCertStore();
		TimeStampTokenVerifyResultImpl	oResult = null;
		Calendar						oDate = oValidationDate;
		
		// A null date falls back to the default validation date given to the constructor.
		if (oDate == null) oDate = this.getDefaultValidationDate();
		
		// The cast assumes the verifier returns the implementation type, which setUniqueKey below
		// needs.
		oResult = (TimeStampTokenVerifyResultImpl)XAdESTimeStampTokenVerifier.verify(bTimeStampToken, bHashedMessage, oTrustAnchors, oDate, fMustBeCRLUpdated, this.getConfig(), oCertStore);
		// The key is computed from the raw token bytes alone and stored on the result after
		// verification.
		String	sUniqueKey = TSTokenUniqueKey.generate(bTimeStampToken);
		
		oResult.setUniqueKey(sUniqueKey);
		
		return oResult;
	}
}
