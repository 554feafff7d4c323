/*
 * Validates a certificate path with the standard PKIX CertPathValidator. Both public validate
 * overloads delegate to validateCore. That method checks its arguments, takes the trust anchors
 * and certificate store from the inherited methods generateTrustAnchors and getCertStore,
 * optionally adds a Collection CertStore holding extra CRLs, and then builds PKIXParameters and
 * runs the validator. A store must be set on the base class before any call, or a calling-sequence
 * exception is thrown. Every library exception is wrapped in XAdESCertPathException with
 * initCause: the original is logged at WARNING and the wrapper at SEVERE.
 */
package jp.co.lorlalin.security.xades.certpath;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

public final class XAdESCertPathValidator extends AbstractXAdESCertPath{
	/**
	 * Constants without LOG in the name serve as both the thrown exception's message and its
	 * SEVERE log text; the VD_LOG_ constants label the WARNING entry for the caught library
	 * exception.
	 */
	private static final String	VD_WO_CP		= "CertPath\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
	private static final String	VD_WO_VD		= "ValidateDate\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
	private static final String	VD_IVD_NEW_PPRM	= "PKIXParameters\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
	private static final String	VD_WO_CS		= "CertStore\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
	private static final String	VD_IVD_GET_CPV_INST	= "CertPathValidator\u306e\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
	private static final String	VD_IVD_CS_CRLS	= "CertStore\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
	private static final String	VD_FAIL_VLDT	= "\u8a3c\u660e\u66f8\u30d1\u30b9\u691c\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
	private static final String	VD_IVD_ALG	= "\u6307\u5b9a\u3057\u305f\u30a2\u30eb\u30b4\u30ea\u30ba\u30e0\u304c\u4e0d\u6b63\u3067\u3059";
	private static final String	VD_LOG_IVD_NEW_PPRM	= "PKIXParameters()\u304b\u3089catch";
	private static final String	VD_LOG_IVD_GET_CPV_INST	= "CertPathValidator.getInstance()\u304b\u3089catch";
	private static final String	VD_LOG_FAIL_VLDT	= "validate\u304b\u3089catch";
	private static final String	VD_LOG_IVD_ALG	= "validate\u304b\u3089catch";
	private static final String	VD_LOG_IVD_CS_CRLS	= "CertStore.getInstance()\u304b\u3089catch";
	

	/**
	 *  CertStoreにて設定された証明書パスをPKI
	 * 	(Public Key Infrastructure)の設定に従って検証する。
	 *
	 *各種属性、設定を利用して 以下の処理を行う。<br>
	 *<br>
	 *1. PKIXパラメータを設定する。<br>
	 *　a. 証明書ストアを設定する<br>
	 *　b. トラストアンカーを設定する<br>
	 *　c. CRL チェックの有無を設定する<br>
	 *　d. 検証基準日時を設定する<br>
	 *　e. その他のパラメータを設定する<br>
	 *<br>
	 *2. 証明書パス検証器を取得する。<br>
	 *　a. 証明書パス検証器の種別を設定する。<br>
	 *　b. 検証器のインスタンスを取得する。<br>
	 *<br>
	 *3. 証明書パスの検証を行う。<br>
	 *
	 * @param oCertPath 検証対象とする証明書パス。
	 * @param fCRLVerify CRL検証を行うか否かを表すフラグ。true:CRLチェックを行う。
	 * false:CRLチェックを行わない。
	 * @param oValidateDate 検証基準日時。
	 * @return 検証結果として PKIXCertPathValidatorResult を返す。
	 * @throws XAdESCertPathException 証明書検証に失敗した場合に通知される検査例外。<br>
	 * 例外発生時は、スローする例外をログに書く。<br>
	 */
	public PKIXCertPathValidatorResult	validate( 
		CertPath oCertPath, boolean fCRLVerify, Calendar oValidateDate )
		throws XAdESParameterException, XAdESCertPathException, XAdESCallingSequenceException {
		
		// A null CRL collection means only the store configured on the base class is searched for
		// certificates and CRLs.
		return validateCore( oCertPath, fCRLVerify, oValidateDate, null );
	}
	
	/**
	 * Each element of oAddCRLs is exposed to the validator through an extra Collection CertStore;
	 * passing null behaves exactly like the three-argument overload.
	 */
	public PKIXCertPathValidatorResult	validate( 
		CertPath oCertPath, boolean fCRLVerify, Calendar oValidateDate, Collection oAddCRLs )
		throws XAdESParameterException, XAdESCertPathException, XAdESCallingSequenceException{
		
		return validateCore( oCertPath, fCRLVerify, oValidateDate, oAddCRLs );
	}

	/**
	 * Checks run in a fixed order: null path, then null date, then trust anchors, then the
	 * configured store. The first failure ends the call, so a null path is reported even when no
	 * store is set.
	 */
	public PKIXCertPathValidatorResult	validateCore( 
		CertPath oCertPath, boolean fCRLVerify, Calendar oValidateDate, Collection oAddCRLs ) 
		throws XAdESParameterException, XAdESCertPathException, XAdESCallingSequenceException{
		Logger oLogger = XAdESLogManager.getLogger();

		if ( oCertPath == null ) {
			XAdESParameterException e = new XAdESParameterException( VD_WO_CP );
			oLogger.log( Level.SEVERE, VD_WO_CP, e );
			throw e;
		}
		if ( oValidateDate == null ) {
			XAdESParameterException e = new XAdESParameterException( VD_WO_VD );
			oLogger.log( Level.SEVERE, VD_WO_VD, e );
			throw e;
		}
		// PKIXParameters rejects an empty trust anchor set with
		// InvalidAlgorithmParameterException, which generatePKIXParameters turns into
		// XAdESCertPathException.
		Set<TrustAnchor> oTrustAnchors = generateTrustAnchors();
		CertStore oCertStore = getCertStore();
		if ( oCertStore == null ) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException( VD_WO_CS );
			oLogger.log( Level.SEVERE, VD_WO_CS, e );
			throw e;
		}
		
		// The capacity of 2 covers the configured store plus the optional CRL store; the
		// configured store is always first in the list.
		ArrayList<CertStore> vCertStores = new ArrayList<CertStore>(2);
		vCertStores.add(oCertStore);
		
		// add CRL
		if(oAddCRLs != null){
			CollectionCertStoreParameters oParameters = new CollectionCertStoreParameters( oAddCRLs );
			CertStore oAddCRLCertStore = generateAddCRLCertStore( oParameters );	
			vCertStores.add(oAddCRLCertStore);			
		}

		// The parameters are filled only after every input check has passed, so a rejected call
		// never reaches the validator.
		PKIXParameters oValidateParameters = generatePKIXParameters( oTrustAnchors );
		oValidateParameters.setCertStores( vCertStores );
		// When revocation is enabled, the PKIX checker needs a usable CRL for each certificate
		// from the stores above; when false, revocation is not checked at all.
		oValidateParameters.setRevocationEnabled( fCRLVerify );
		// Validity periods are evaluated at the caller's date rather than the current time. For
		// example, a certificate that expired last year still passes when oValidateDate falls
		// inside its validity window.
		oValidateParameters.setDate(  oValidateDate.getTime() );
		// With false, certificates whose policy qualifiers would otherwise be rejected are
		// accepted.
		oValidateParameters.setPolicyQualifiersRejected(false);

		// The algorithm name must be "PKIX" because the parameters are PKIXParameters; the default
		// provider supplies the instance.
		CertPathValidator oValidator = generateCertPathValidator( "PKIX" );
	
		CertPathValidatorResult oValidatorResult = validateCore( oValidator, oCertPath, oValidateParameters );		
		// The cast holds because a PKIX validator returns a PKIXCertPathValidatorResult, which
		// carries the trust anchor and public key that were reached.
		return (PKIXCertPathValidatorResult)oValidatorResult;
	}

	private CertStore generateAddCRLCertStore( CollectionCertStoreParameters oParameters) throws XAdESCertPathException {
		Logger	oLogger =	XAdESLogManager.getLogger();	
		try{
			// Failure to create the "Collection" store is wrapped so that callers see only
			// XAdESCertPathException.
			return	CertStore.getInstance( "Collection", oParameters );	
		} catch ( GeneralSecurityException e ) {
			XAdESCertPathException	ee = new XAdESCertPathException( VD_IVD_CS_CRLS );
			oLogger.log( Level.WARNING, VD_LOG_IVD_CS_CRLS, e );
			oLogger.log( Level.SEVERE, VD_IVD_CS_CRLS, ee );
			ee.initCause( e );
			throw	ee;		
		}
	}
	
	private PKIXParameters generatePKIXParameters(Set<TrustAnchor> oTrustAnchors) throws XAdESCertPathException {
		PKIXParameters	oValidateParameters = null;
		Logger	oLogger =	XAdESLogManager.getLogger();	
		try {
			// This constructor copies the anchors into the parameters; an empty set or any
			// non-TrustAnchor element raises the caught exception.
			oValidateParameters = new PKIXParameters( oTrustAnchors);
			return oValidateParameters;
		} catch ( InvalidAlgorithmParameterException e ) {
			XAdESCertPathException	ee = new XAdESCertPathException( VD_IVD_NEW_PPRM );
			oLogger.log( Level.WARNING, VD_LOG_IVD_NEW_PPRM, e );
			oLogger.log( Level.SEVERE, VD_IVD_NEW_PPRM, ee );
			ee.initCause( e );
			throw	ee;
		}
	}
	
	private CertPathValidator generateCertPathValidator( String sAlgorithm ) throws XAdESCertPathException {
		CertPathValidator	oValidator = null;
		Logger	oLogger =	XAdESLogManager.getLogger();	
		try {
			// Fails only if no installed provider offers the requested algorithm.
			oValidator = CertPathValidator.getInstance( sAlgorithm );
			return oValidator;
		} catch ( NoSuchAlgorithmException e ) {
			XAdESCertPathException	ee = new XAdESCertPathException( VD_IVD_GET_CPV_INST );
			oLogger.log( Level.WARNING, VD_LOG_IVD_GET_CPV_INST, e );
			oLogger.log( Level.SEVERE, VD_IVD_GET_CPV_INST, ee );
			ee.initCause( e );
			throw	ee;
		}
	}
	/**
	 * This private overload is separate from the public four-argument validateCore; its only job
	 * is to map the two checked exceptions of CertPathValidator.validate onto
	 * XAdESCertPathException.
	 */
	private CertPathValidatorResult validateCore( 	
		CertPathValidator oValidator, CertPath oCertPath, PKIXParameters oValidateParameters ) 
		throws XAdESCertPathException {
		CertPathValidatorResult	oValidatorResult = null;
		Logger	oLogger =	XAdESLogManager.getLogger();	
		try {
			// A CertPathValidatorException means the path itself was rejected, for example as
			// untrusted, expired or revoked. InvalidAlgorithmParameterException means the
			// parameters do not suit the validator.
			oValidatorResult = oValidator.validate( oCertPath, oValidateParameters );
			return oValidatorResult;
		} catch ( CertPathValidatorException e )  {
			XAdESCertPathException	ee = new XAdESCertPathException( VD_FAIL_VLDT );
			oLogger.log( Level.WARNING, VD_LOG_FAIL_VLDT, e );
			oLogger.log( Level.SEVERE, VD_FAIL_VLDT, ee );
			ee.initCause( e );
			throw	ee;
		} catch ( InvalidAlgorithmParameterException e ){
			XAdESCertPathException	ee = new XAdESCertPathException( VD_IVD_ALG );
			oLogger.log( Level.WARNING, VD_LOG_IVD_ALG, e );
			oLogger.log( Level.SEVERE, VD_IVD_ALG, ee );
			ee.initCause( e );
			throw	ee;
			
		}
	}
	
}
