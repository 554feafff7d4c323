/*
 * Builds the certificate path builder or validator for one signature. Trust anchors come from
 * configuration, and certificates and CRLs come from the signature's KeyInfo, CertificateValues
 * and RevocationValues. For forms that allow it, external ES certificates and CRLs from
 * configuration are added as well. The constructor stores the signature and configuration, and
 * generateCertPathBuilderInstance or generateCertPathValidatorInstance must run before the
 * matching getter returns anything but null. Both go through
 * generateInstanceOfAbstractXAdESCertPath, which parses the binaries into X.509 objects, puts them
 * with the anchors in a Collection CertStore and hands that store to the new instance. Each run
 * also overwrites m_oCertsCertStore.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESConfigureException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.certpath.AbstractXAdESCertPath;
import jp.co.lorlalin.security.xades.certpath.XAdESCertPathBuilder;
import jp.co.lorlalin.security.xades.certpath.XAdESCertPathValidator;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.util.XAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;

/* (非 Javadoc)
 * 
 * XAdES証明書パスファクトリクラス
 */
final class XAdESCertPathFactory {

	// エラーメッセージ
	// 01:証明書パス生成時：パラメータ異常(署名データがnull、XAdESConfigurationがnull)
	private static final String ERRMSG_01 = "署名データもしくはXAdESConfigurationがnullです";
	// 02:証明書パス生成時：CertStore生成失敗
	private static final String ERRMSG_02 = "CertStore生成に失敗しました";
	// 03:証明書パス生成時：TrustPointとなる証明書が存在しない
	private static final String ERRMSG_03 = "TrustPointとなる証明書が存在しません";

	/**
	 * CertPathビルダーのメンバ変数
	 */
	private XAdESCertPathBuilder m_oCertPathBuilder = null;
    /**
     * Set only by generateCertPathValidatorInstance; null until then, like the builder above.
     */
    private XAdESCertPathValidator m_oCertPathValidator = null;

	/**
	 * 証明書・失効リストを保持するCertStore
	 */
	private CertStore m_oCertsCertStore = null;

	/**
     * XAdESConfiguration
     */
    private XAdESConfiguration m_oConfig = null;

    /**
     * IAbstractXAdESSignature
     */
    private IAbstractXAdESSignature m_oSignature = null;

	/**
	 * コンストラクタ
	 * 
	 * @MethodLabel
	 * 証明書パスの構築や検証で必要となるデータをメンバ変数に設定する。
	 * 
	 * @param oSignature 署名データ
	 * @param oConfig XAdESConfiguration
	 * @throws XAdESParameterException 非分岐例外(パラメータ異常)
	 */
	XAdESCertPathFactory(IAbstractXAdESSignature oSignature, XAdESConfiguration oConfig) throws XAdESParameterException {

		// 1.  以下、例外判定を行う
		if ((oSignature == null) || (oConfig == null)) {
			// Both arguments are required because every later generate call reads the form and
			// validation data from the signature, and the trust anchors and flags from the
			// configuration; the exception is logged at SEVERE before being thrown.
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);

	        Logger oLog = XAdESLogManager.getLogger();
	        oLog.log(Level.SEVERE, ERRMSG_01, e);

			throw e;
		}

    	// 後続の処理において、本インスタンスのメソッドでデータが参照された場合に対応するためメンバ変数に設定する
		setSignature(oSignature);
		setConfig(oConfig);
	}

	/**
	 * 証明書とCRLのバイナリデータからX.509オブジェクトの
	 * ArrayListを作成する。
	 * 
	 * @param vCerts 証明書
	 * @param vCrls CRL
	 * @throws CRLException 非分岐例外
	 * @throws CertificateException 非分岐例外
	 * 
	 * @return 証明書とCRLのリスト
	 */
	private ArrayList convertToX509ArrayList(
		ArrayList<byte[]> vCerts,
		ArrayList<byte[]> vCrls)
		throws CertificateException,
			CRLException {

		// 証明書とCRLのそれぞれのサイズを取得
		int nCertSize = XAdESUtil.getCollectionSize(vCerts);
		int nCrlSize = XAdESUtil.getCollectionSize(vCrls);

		// 結果格納用Collection
		ArrayList<X509Extension> vValidationData = null;

		// 渡された証明書とCRLの合計サイズ分の領域を確保する。
		int nValidationDataSize = nCertSize + nCrlSize;
		// Capacity is the certificate count plus the CRL count; certificates are added first in
		// input order, followed by CRLs.
		vValidationData = new ArrayList<X509Extension>(nValidationDataSize);

		// ファクトリ生成
		CertificateFactory oCF = CertificateFactory.getInstance("X.509");
		Certificate oCert = null;
		// 引数のvCertsの数だけループを行う。
		// 1回につき1つの証明書データを変換してリストに追加していく
		for (int i = 0; i < nCertSize; i++) {
			// Each byte array must hold one encoded certificate; a parse failure throws
			// CertificateException, which the caller wraps in XAdESVerifyCertPathException.
			oCert =
				oCF.generateCertificate(
					new ByteArrayInputStream(
						vCerts.get(i)));
			vValidationData.add((X509Certificate)oCert);
		}

		// 引数のvCrlsの数だけループを行う。
		// 1回につき1つの失効リストデータを変換してリストに追加していく
		CRL oCRL = null;
		for (int i = 0; i < nCrlSize; i++) {
			// CRLs are parsed with the same X.509 factory; malformed data throws CRLException,
			// which the caller handles the same way.
			oCRL =
				oCF.generateCRL(
					new ByteArrayInputStream(
						vCrls.get(i)));
			vValidationData.add((X509CRL)oCRL);
		}
		// The raw ArrayList type lets the caller append the trust anchor certificates to this same
		// list before building the CertStore.
		return vValidationData;
	}

    /**
     * 証明書ビルダーインスタンス生成。
     * 各種データの読み込みへはこのインスタンスを介す。
     * 
     * @throws XAdESParameterException 非分岐例外
     * @throws XAdESValidateException 非分岐例外
     * @throws XAdESConfigureException 非分岐例外
     * @throws XAdESVerifyCertPathException 非分岐例外
     * @throws XAdESCallingSequenceException 非分岐例外
     */
    void generateCertPathBuilderInstance()
    	throws XAdESParameterException,
			   XAdESValidateException,
			   XAdESConfigureException,
			   XAdESVerifyCertPathException,
			   XAdESCallingSequenceException {

    	// The shared generator fills in the trust anchors, the CertStore, the external-data flag
    	// and the policy identifiers; the CRL download settings below apply only to the builder.
    	XAdESCertPathBuilder oBuilder =
    		(XAdESCertPathBuilder)generateInstanceOfAbstractXAdESCertPath(new XAdESCertPathBuilder());

    	oBuilder.setCRLDownload(getConfig().isCRLDownload());
    	oBuilder.setEnableCRLDownloader(getConfig().isEnableCRLDownloader());
    	oBuilder.setXAdESRetrieveCRLCofiguration(getConfig().getRetrieveCRLConfiguration());

    	// The builder is stored only after every setting succeeds, so a thrown exception leaves
    	// any previously stored builder in place.
    	setCertPathBuilder(oBuilder);
    }

    /**
     * 証明書バリデータインスタンス生成。
     * 各種データの読み込みへはこのインスタンスを介す。
     * 
     * @throws XAdESParameterException 非分岐例外
     * @throws XAdESValidateException 非分岐例外
     * @throws XAdESConfigureException 非分岐例外
     * @throws XAdESVerifyCertPathException 非分岐例外
     * @throws XAdESCallingSequenceException 非分岐例外
     */
    void generateCertPathValidatorInstance()
		throws XAdESParameterException,
			   XAdESValidateException,
			   XAdESConfigureException,
			   XAdESVerifyCertPathException,
			   XAdESCallingSequenceException {

    	// The validator gets only the trust anchors and the CertStore from the shared generator;
    	// the instanceof checks skip the builder-only steps.
    	setCertPathValidator(
    		(XAdESCertPathValidator)generateInstanceOfAbstractXAdESCertPath(new XAdESCertPathValidator()));
    }

    /**
     * 証明書ビルダーインスタンス生成のための汎用実装。
     * 当クラスのメンバ変数が必要とする各種データを取得しインスタンスを返す。
     * 
     * @param oObject 生成したいインスタンス(空のオブジェクト)。Builder／Validator用の型を指定する。
     * @throws XAdESParameterException 非分岐例外
     * @throws XAdESValidateException 非分岐例外
     * @throws XAdESConfigureException 非分岐例外
     * @throws XAdESVerifyCertPathException 非分岐例外
     * @throws XAdESCallingSequenceException 非分岐例外
     */
    @SuppressWarnings("unchecked")
	private AbstractXAdESCertPath generateInstanceOfAbstractXAdESCertPath(AbstractXAdESCertPath oObject)
        throws XAdESParameterException,
    		   XAdESValidateException,
    		   XAdESConfigureException,
    		   XAdESVerifyCertPathException,
    		   XAdESCallingSequenceException {

        /************************************************************
         * 1.事前準備
         ************************************************************/
        // 署名フォーム取得
        int nXAdESForm = getSignature().getXAdESForm();
        // コンフィグファイルリーダ
    	XAdESCertsCrlsFileReader oFileReader =
    		new XAdESCertsCrlsFileReader(getConfig());

    	// 解析対象署名ファイルリーダ
    	XAdESSignatureCertsCrlsReader oSigReader =
    		new XAdESSignatureCertsCrlsReader(getSignature());

		/************************************************************
		 * 2.トラストアンカー証明書リストを取得する
		 ************************************************************/
		Collection<X509Certificate> oTACerts = oFileReader.readTrustAnchorCertsByX509Object();
		// A null or empty trust anchor collection stops generation with XAdESConfigureException
		// before any certificates or CRLs are read from the signature; otherwise the anchors are
		// handed over as a new ArrayList copy.
		if ((oTACerts != null) && (oTACerts.size() > 0)) {
			oObject.setTrustAnchorCerts(new ArrayList<X509Certificate>(oTACerts));
		} else {
	        // ERRMSG_03:TrustPointとなる証明書が存在しません
	        Logger oLog = XAdESLogManager.getLogger(); 
			XAdESConfigureException e = new XAdESConfigureException(ERRMSG_03);

			oLog.log(Level.SEVERE, ERRMSG_03, e);

			throw e;
		}

		/************************************************************
		 * 3.署名データにX.509証明書が存在すれば、それをリスト化する
		 * (Byte配列のままのデータを取得する)
		 ************************************************************/
		// キーインフォメーションの要素にあるX509Data/X509Certificateで指定されている証明書群を取得する
		Collection<byte[]> oKICerts = oSigReader.getKeyInfoCertsByBinary();
		// CertificateValuesの証明書群を取得する
		Collection<byte[]> oCVCerts = oSigReader.getCertificateValuesCertsByBinary();

		/************************************************************
		 * 4.署名データにCRLがあれば、それをリスト化する
		 ************************************************************/
		Collection<byte[]> oKICrls = null;
		Collection<byte[]> oRVCrls = null;
		// キーインフォメーションの要素にある失効リスト群を取得する
		oKICrls = oSigReader.getKeyInfoCrlsByBinary();
				
		// RevocationValuesの要素にある失効リスト群を取得する
		oRVCrls = oSigReader.getRevocationValuesCrlsByBinary();

		// 変数宣言
		Collection<byte[]> oDirCerts = null;
		// These stay null when external data is not allowed, and are passed as null to the
		// concatenation below.
		Collection<byte[]> oDirCrls = null;

        // True for forms below XAdES-X, and for XAdES-X only when the configuration allows
        // external validation data of ES-X; any other form gets false, so only the signature's own
        // certificates and CRLs plus the trust anchors reach the CertStore.
        boolean fAllowedToUseExternalValidationData =
        	XAdESUtil.isUnderXAdESX(nXAdESForm) ||
        	(XAdESUtil.isXAdESX(nXAdESForm) && getConfig().isAllowedToUseExternalValidationDataOfESX());

        // Only the builder receives this flag; the validator is not told of it.
        if (oObject instanceof XAdESCertPathBuilder) {
        	((XAdESCertPathBuilder)oObject).setAllowedToUseExternalValidationData(fAllowedToUseExternalValidationData);
        }
        
        // XAdES-X未満、またはXAdES-Xで設定が有効な場合は外部ファイルを使用する
        if (fAllowedToUseExternalValidationData) {
			/************************************************************
			 * 5.コンフィグファイルに既に存在する証明書、失効リストについてリスト化する
			 * (Byte配列のままのデータを取得する)
			 ************************************************************/
			// ES証明書
			oDirCerts = oFileReader.readESCertsByBinary();

			// ES失効リスト
			oDirCrls = oFileReader.readESCrlsByBinary();
		}

    	if (oObject instanceof XAdESCertPathBuilder) {
			/*************************************************************
			 * 6.署名証明書ポリシーの設定
			 *************************************************************/
			((XAdESCertPathBuilder)oObject).setCertPolicyIdentifiers(getConfig().getSignerCertificatePolicyIdentifiers());
		}

		// Example: two KeyInfo certificates, one CertificateValues certificate, no external files,
		// one KeyInfo CRL, one RevocationValues CRL and three trust anchors give three
		// certificates, then two CRLs, then the three anchors, eight entries in that order.
		try {
			/*************************************************************
			 * 7.証明書・失効リストの各リストを連結し、CertStoreを構築する
			 *************************************************************/
			/** 証明書用リスト */
			ArrayList<byte[]> vCerts =
				CoreUtil.concatenateArrayList(oKICerts, oCVCerts, oDirCerts);

			/** CRL用リスト */
			ArrayList<byte[]> vCrls =
				CoreUtil.concatenateArrayList(oKICrls, oRVCrls, oDirCrls);

			/**
			 * リストに存在している証明書データと失効リストをCertStoreインスタンス生成のための
			 * 引数、CollectionCertStoreParametersのコンストラクタへ渡す変数リストに足していく
			 */
			ArrayList vCertsCrls = convertToX509ArrayList(vCerts, vCrls);

			
			/** TrustAnchor用リスト */
			vCertsCrls.addAll(oTACerts);

			// The Collection CertStore holds every gathered certificate and CRL, trust anchors
			// included, so searches over it can find anchors and intermediates in one place.
			CertStore oStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(vCertsCrls));

			oObject.setCertStore(oStore);
			// The store is also kept in the shared field, replacing any store from an earlier
			// builder or validator run.
			setCertsCertStore(oStore);

			return oObject;
		} catch (GeneralSecurityException e) {
	        // This catch covers certificate and CRL parse failures from convertToX509ArrayList and
	        // CertStore creation failures; the original is logged at WARNING, then set as the
	        // cause of XAdESVerifyCertPathException, which is logged at SEVERE and thrown.
	        Logger oLog = XAdESLogManager.getLogger(); 
			oLog.log(Level.WARNING, ERRMSG_02, e);

	        XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_02);
	        ee.initCause(e);

			oLog.log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
    }

	/**
	 * CERTパスビルダプロパティ取得
	 * 
	 * @return CERTパスビルダ
	 */
	XAdESCertPathBuilder getCertPathBuilder() {
		// Null until generateCertPathBuilderInstance has completed.
		return m_oCertPathBuilder;
	}

	/**
	 * CERTパスバリデータプロパティ取得
	 * 
	 * @return CERTパスバリデータ
	 */
	XAdESCertPathValidator getCertPathValidator() {
		return m_oCertPathValidator;
	}

	/**
	 * CertStoreプロパティ取得
	 * 
	 * @return CertStore
	 */
	CertStore getCertsCertStore() {
		// Null until a generate call completes; after both calls it holds the store from whichever
		// ran last.
		return m_oCertsCertStore;
	}

	/**
	 * XAdESConfigurationプロパティ取得
	 * @return XAdESConfiguration
	 */
	private XAdESConfiguration getConfig() {
		return m_oConfig;
	}

	/** 
	 * 署名データプロパティ取得
	 *
	 * @return 署名データ
	 */
	private IAbstractXAdESSignature getSignature() {
		return m_oSignature;
	}

	/**
	 * CERTパスビルダプロパティ設定
	 * 
	 * @param certPathBuilder
	 */
	private void setCertPathBuilder(XAdESCertPathBuilder certPathBuilder) {
		m_oCertPathBuilder = certPathBuilder;
	}

	/**
	 * CERTパスバリデータプロパティ設定
	 * 
	 * @param certPathValidator
	 */
	private void setCertPathValidator(XAdESCertPathValidator certPathValidator) {
		m_oCertPathValidator = certPathValidator;
	}

	/**
	 * @MethodLabel
	 * CertStoreプロパティ設定
	 * 
	 * @param oCertStore CertStore
	 */
	private void setCertsCertStore(CertStore oCertStore) {
		m_oCertsCertStore = oCertStore;
	}

	/**
	 * @MethodLabel
	 * XAdESConfiguration設定プロパティ
	 * 
	 * @param config XAdESConfigurationプロパティ
	 */
	private void setConfig(XAdESConfiguration config) {
		m_oConfig = config;
	}

	/**
	 * 署名データ設定プロパティ
	 * 
	 * @param signature データ
	 */
	private void setSignature(IAbstractXAdESSignature signature) {
		m_oSignature = signature;
	}
}
