/*
 * Builds a certificate path builder and a certificate path validator that are both fed from one
 * Collection CertStore assembled from the validation data. The constructor rejects validation data
 * that lacks non-empty trust-anchor data, and only then keeps it. Each generate method passes a
 * fresh object through newAbstractCAdESCertPath, which collects certificates and CRLs, sets the
 * trust-anchor certificates and the store, and returns the same object. Every generate call builds
 * a new store and overwrites the shared store field, so getCertsCertStore reflects the latest
 * call.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.certpath.AbstractAdESCertPath;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathBuilder;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathValidator;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 * 証明書パス構築・証明書パス検証インスタンスの生成を行うクラスです。
 * 
 */
final class CAdESCertPathFactory {

	/** エラーメッセージ：01 */
	private static final String ERRMSG_01 = "検証情報がnullもしくはTrustPointとなる証明書が存在しません";

	/** エラーメッセージ：02 */
	private static final String ERRMSG_02 = "証明書パス構築検証用のインスタンス生成でパラメータエラーを検出";

	/** モード：証明書集合もCRL集合も対象とする */
	private static final int MODE_BOTH = 0;

	/** モード：証明書集合のみ対象とする */
	private static final int MODE_CERT = 1;

	/**
	 * CAdES証明書パス構築クラス
	 */
	private AdESCertPathBuilder m_oCertPathBuilder = null;

	/**
	 * CAdES証明書パス検証クラス
	 */
	private AdESCertPathValidator m_oCertPathValidator = null;

	/**
	 * 証明書・CRLを格納したCollectionCertStore
	 */
	private CertStore m_oCertsCertStore = null;

	/**
	 * 検証情報クラス
	 */
	private ValidationData m_oValidationData = null;

	/**
	 * インスタンスを生成します。
	 *
	 * @param oValidationData
	 *            検証情報
	 * @throws CAdESParameterException
	 *             パラメータエラー
	 */
	CAdESCertPathFactory(ValidationData oValidationData) throws CAdESParameterException {

		// CAdESParameterExceptionをthrows
		this.checkValidationData(oValidationData);

		// 検証情報を保持
		this.setValidationData(oValidationData);
	}

	/**
	 * 証明書パス構築インスタンスを生成します。
	 * 
	 * @throws CAdESVerifyCertPathException
	 */
	void generateCertPathBuilderInstance() throws CAdESVerifyCertPathException {

		// The cast holds because newAbstractCAdESCertPath returns the very object passed to it.
		AdESCertPathBuilder oBuilder = (AdESCertPathBuilder) this.newAbstractCAdESCertPath(new AdESCertPathBuilder(CAdESLogManager.getLogger()));
		this.setCertPathBuilder(oBuilder);
	}

	/**
	 * 証明書パス検証インスタンスを生成します。
	 * 
	 * @throws CAdESVerifyCertPathException
	 */
	void generateCertPathValidatorInstance() throws CAdESVerifyCertPathException {

		this.setCertPathValidator((AdESCertPathValidator) this.newAbstractCAdESCertPath(new AdESCertPathValidator(CAdESLogManager.getLogger())));
	}

	/**
	 * 証明書パス構築インスタンスを返します。
	 * 
	 * @return 証明書パス構築インスタンス
	 */
	AdESCertPathBuilder getCertPathBuilder() {

		// Stays null until generateCertPathBuilderInstance has completed without an exception.
		return this.m_oCertPathBuilder;
	}

	/**
	 * 証明書パス検証インスタンスを返します。
	 * 
	 * @return 証明書パス検証インスタンス
	 */
	AdESCertPathValidator getCertPathValidator() {

		// Stays null until generateCertPathValidatorInstance has completed without an exception.
		return this.m_oCertPathValidator;
	}

	/**
	 * 証明書・CRLを格納したCollectionCertStoreを返します。
	 * 
	 * @return 証明書・CRLを格納したCollectionCertStore
	 */
	CertStore getCertsCertStore() {

		// Holds the store from whichever generate call ran last, or null if none has run.
		return this.m_oCertsCertStore;
	}

	/**
	 * CertsCrlsオブジェクトの内容をArrayListに格納します。
	 *
	 * @param vTarget
	 *            格納先
	 * @param oResource
	 *            CertsCrls
	 * @param nMode
	 *            モード
	 */
	private void addCertsCrlsToList(ArrayList vTarget, CertsCrls oResource, int nMode) {

		// null以外の場合
		if (oResource != null) {

			// 証明書が空でない場合
			if (!oResource.isCertsEmpty()) {
				// Nothing is deduplicated, so a certificate present in several sets appears in the
				// list more than once.
				vTarget.addAll(oResource.getAllCerts());
			}

			// モードが証明書集合のみを対象とする場合は、CRL集合を対象としない
			if (nMode == CAdESCertPathFactory.MODE_BOTH) {

				// CRLが空でない場合
				if (!oResource.isCRLsEmpty()) {
					// Only MODE_BOTH reaches here, so in MODE_CERT the set contributes
					// certificates but its CRLs never enter the store.
					vTarget.addAll(oResource.getAllCRLs());
				}
			}
		}
	}

	/**
	 * 検証情報をチェックします。
	 *
	 * @param oValidationData
	 *            検証情報
	 * @throws CAdESParameterException
	 *             パラメータエラー
	 */
	private void checkValidationData(ValidationData oValidationData) throws CAdESParameterException {

		// Becomes true only when the validation data, its external data and its TA set are all
		// non-null and the TA set is non-empty; for example, external data with an empty TA set
		// still fails.
		boolean fResult = false;

		// nullでない場合
		if (oValidationData != null) {

			ExternalValidationData oExData = oValidationData.getDataOfExternal();

			// nullでない場合
			if (oExData != null) {

				CertsCrls oCerts = oExData.getDataOfTA();

				// null と空では無い
				if (oCerts != null && !oCerts.isEmpty())
					fResult = true;
			}
		}

		// NGの場合
		if (!fResult) {

			// パラメータエラー
			CAdESParameterException e = new CAdESParameterException(CAdESCertPathFactory.ERRMSG_01);
			// The exception is logged at SEVERE with itself attached, then thrown to abort
			// construction.
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.SEVERE, CAdESCertPathFactory.ERRMSG_01, e);
			throw e;
		}
	}

	/**
	 * 検証情報クラスを返します。
	 * 
	 * @return 検証情報クラス
	 */
	private ValidationData getValidationData() {

		return this.m_oValidationData;
	}

	/**
	 * 証明書、CRLの集合を、CollectionCertStoreに格納します。
	 *
	 * @param oObject
	 *            証明書パス構築・検証オブジェクト
	 * @return 引数に渡されたオブジェクト
	 * @throws CAdESVerifyCertPathException
	 *             パラメータエラー
	 */
	private AbstractAdESCertPath newAbstractCAdESCertPath(AbstractAdESCertPath oObject) throws CAdESVerifyCertPathException {

		// 格納用
		ArrayList vCertsCrls = new ArrayList();

		// 検証情報を取得
		ValidationData oData = this.getValidationData();

		// 内部情報(電子情報)を取得
		InternalValidationData oInData = oData.getDataOfInternal();
		// Internal data is optional; when it is null the store holds only certificates from the
		// TA, ES and TS sets.
		if (oInData != null) {
			// 検証情報クラスから符号化データと関連データを取得
			CertsCrls oSDData = oInData.getDataOfSignedData();
			// Signed data and extended validation data use MODE_BOTH, so they are the only sources
			// of CRLs in the store.
			this.addCertsCrlsToList(vCertsCrls, oSDData, CAdESCertPathFactory.MODE_BOTH);

			// 検証情報クラスから拡張検証データを取得
			CertsCrls oExData = oInData.getDataOfExtendedValidationData();
			this.addCertsCrlsToList(vCertsCrls, oExData, CAdESCertPathFactory.MODE_BOTH);
		}

		// 外部情報(検証情報)を取得
		ExternalValidationData oExData = oData.getDataOfExternal();

		// 検証情報クラスから信頼点関連データを取得
		CertsCrls oTAData = oExData.getDataOfTA();
		// The external data and TA set are used without null checks, relying on
		// checkValidationData having passed in the constructor; TA CRLs are left out.
		this.addCertsCrlsToList(vCertsCrls, oTAData, CAdESCertPathFactory.MODE_CERT);

		// Any exception from here on, including runtime ones, is wrapped as a
		// CAdESVerifyCertPathException.
		try {

			// TrustAnchor用の証明書集合を格納
			oObject.setTrustAnchorCerts((List<X509Certificate>) oTAData.getAllCerts());

			// 検証情報クラスからES関連データを取得
			CertsCrls oESData = oExData.getDataOfES();
			this.addCertsCrlsToList(vCertsCrls, oESData, CAdESCertPathFactory.MODE_CERT);

			// 検証情報クラスからTS関連データを取得
			CertsCrls oTSData = oExData.getDataOfTS();
			this.addCertsCrlsToList(vCertsCrls, oTSData, CAdESCertPathFactory.MODE_CERT);

			// 各証明書・CRL集合からCollectionCertStoreを生成
			CertStore oStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(vCertsCrls));
			oObject.setCertStore(oStore);

			// 生成したCertStoreを内部プロパティで使用できるよう保持
			this.setCertsCertStore(oStore);

		} catch (Exception e) {

			Logger log = CAdESLogManager.getLogger();
			// The original failure is logged at WARNING, and the wrapper is logged again at SEVERE
			// below, so one failure yields two entries.
			log.log(Level.WARNING, CAdESCertPathFactory.ERRMSG_02, e);

			// パラメータエラー
			CAdESVerifyCertPathException ee = new CAdESVerifyCertPathException(CAdESCertPathFactory.ERRMSG_02);
			// initCause attaches the original exception, because the wrapper is built from the
			// message alone.
			ee.initCause(e);
			log.log(Level.SEVERE, CAdESCertPathFactory.ERRMSG_02, ee);
			throw ee;

		}
		// Returning the argument lets each caller cast it back to the concrete builder or
		// validator type.
		return oObject;

	}

	/**
	 * 証明書パス構築インスタンスを格納します。
	 * 
	 * @param certPathBuilder
	 *            証明書パス構築インスタンス
	 */
	private void setCertPathBuilder(AdESCertPathBuilder certPathBuilder) {

		this.m_oCertPathBuilder = certPathBuilder;
	}

	/**
	 * 証明書パス検証インスタンスを格納します。
	 * 
	 * @param certPathValidator
	 *            証明書パス検証インスタンス
	 */
	private void setCertPathValidator(AdESCertPathValidator certPathValidator) {

		this.m_oCertPathValidator = certPathValidator;
	}

	/**
	 * 証明書・CRLを格納したCollectionCertStoreを格納します。
	 * 
	 * @param oCertStore
	 *            証明書・CRLを格納したCollectionCertStore
	 */
	private void setCertsCertStore(CertStore oCertStore) {

		this.m_oCertsCertStore = oCertStore;
	}

	/**
	 * 検証情報を保持します。
	 * 
	 * @param oData
	 *            検証情報
	 */
	private void setValidationData(ValidationData oData) {

		// Keeps the reference as given; every later generate call reads its current contents.
		this.m_oValidationData = oData;
	}

}
