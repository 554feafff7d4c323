/*
 * Collects the certificates and CRLs that CAdES signature validation needs, split into data found
 * inside the signature and data supplied from outside through the configuration. The constructor
 * does all the reading once: it loads trust anchor, ES and TSA certificates from the configuration
 * reader, builds the ES and TSA CRL managers when CRL checking is enabled, and reads the
 * certificates and CRLs carried in the SignedData. For each SignerInfo,
 * gatherValidationDataForSignerInfo then packs these stored sets into a ValidationData. Whether
 * each set is used or replaced by an empty one depends on the format code passed in.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.logging.Level;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESConfigureException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESCRLManager;
import jp.co.lorlalin.security.cades.util.CAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.cades.util.CAdESSignedDataCertsCrlsReader;
import jp.co.lorlalin.security.cades.util.CAdESSignerInfoCertsCrlsReader;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;

/**
 * 検証データ収集クラス<BR>
 * 検証データの収集を行うクラスです。<BR>
 * 
 * <BR>
 * <b>
 * 検証データは、以下のフェーズに分類されます。</b> <BR>
 * <BR>
 * ・Internalフェーズ... SignedDataやSignerInfoに含まれる検証データを対象とします。<BR>
 * ・Externalフェーズ... 外部の検証データを対象とします。<BR>
 * <BR>
 * 
 * 当クラスでは、それぞれのフェーズに応じた検証データを取得することが出来ます。<BR>
 * <BR>
 */
public final class ValidationDataGather {

	/**
	 * Message used when the configuration yields no trust anchor certificate, which aborts
	 * construction.
	 */
	private static final String ERRMSG_01 = "TrustPointとなる証明書が存在しません";
	
	/**
	 * ESのCRLManager
	 */
	private CRLManager m_oCRLManagerOfES;

	/**
	 * TSAのCRLManager
	 */
	private CRLManager m_oCRLManagerOfTS;

	/**
	 * ES証明書をまとめたデータ
	 */
	private CertsCrls m_oESs;

	/**
	 * 設定値情報
	 */
	private CAdESConfiguration m_oConfig;

	/**
	 * SignedDataで保持されている証明書・CRLをまとめたデータ
	 */
	private CertsCrls m_oSignedDatas;

	/**
	 * TrustPoint証明書をまとめたデータ
	 */
	private CertsCrls m_oTAs;

	/**
	 * TS証明書をまとめたデータ
	 */
	private CertsCrls m_oTSs;

	/**
	 * コンストラクタ<BR>
	 * <BR>
	 * 
	 * 検証時に必要となる証明書・CRLの読み込みを行います。<BR>
	 * CRL検証の指定がある場合は、ESあるいはTSAの検証時に使用するCRLManagerも同時に作成します。<BR>
	 * <BR>
	 * 
	 * @param oConfig 設定情報
	 * @param oSignedData SignedDataオブジェクト
	 * @throws CAdESParameterException 引数が不正である場合
	 * @throws CAdESConfigureException 設定ファイルの設定内容が正しくない場合
	 * @throws CAdESValidateException 検証に必要なデータの抽出に失敗した場合
	 */
	public ValidationDataGather(
		CAdESConfiguration oConfig,
		CAdESSignedData oSignedData)
		throws
			CAdESParameterException,
			CAdESConfigureException,
			CAdESValidateException {

		// フェーズExternalの検証データを収集して保存
		this.gatherExternalValidationData(oConfig);
		// SignedData格納のデータを収集して保存
		this.gatherSignedDataValidationData(oSignedData);

		// 設定情報の保存
		this.setConfig(oConfig);
	}

	/**
	 * 各フェーズに必要な検証データの収集をします。<BR>
	 * <BR>
	 * 
	 * Internalフェーズの検証データ：<BR>
	 * ・SignedData格納の証明書・CRLは、フォーマットが
	 * 　CAdESUtil.isUnderCAdESXLongに該当する場合のみ使用し、<BR>
	 * 　そうでなければ空データとなります。<BR>
	 * ・対象のSignerInfoに格納されている証明書・CRLは、
	 * 　どのフォーマットにおいても抽出対象となります。<BR>
	 * <BR>
	 * 
	 * Externalフェーズの検証データ：<BR>
	 * ・TrustPoint証明書は常時使用されます。<BR>
	 * ・ES証明書は、フォーマットがCAdESUtil.isUnderCAdESXLongに該当する場合、<BR>
	 * 　またはCAdES-X Longフォーマットで allowedToUseExternalValidationDataOfESX
	 * 　が有効な場合に使用し、そうでなければ空データとなります。<BR>
	 * ・TSA証明書は、CAdES-T以上の場合に使用し、そうでなければ空データとなります。<BR>
	 * ・ES用・TSA用のCRLManagerもセットされます。<BR>
	 * <BR>
	 * 
	 * @param oSignerInfo SignerInfoオブジェクト (null可)
	 * @param nCAdESForm 現在のフォーマット
	 * @return 検証データ
	 * @throws CAdESParameterException 引数が不正である場合
	 * @throws CAdESValidateException 検証に失敗した場合
	 */
	public ValidationData gatherValidationDataForSignerInfo(
		CAdESSignerInfoInterface oSignerInfo,
		int nCAdESForm)
		throws
			CAdESParameterException,
			CAdESValidateException {

		// 検証データ格納先クラス作成
		ValidationData oData = new ValidationData();

		// 検証データをセット
		oData.setDataOfInternal(
			this.gatherInternalValidationData(oSignerInfo, nCAdESForm));
		// The external part reads m_oConfig to decide on ES data, so it relies on the constructor
		// having finished; the public entry point is only reachable after that.
		oData.setDataOfExternal(
			this.gatherExternalValidationData(nCAdESForm));

		// Returns a fresh holder per call, but the stored certificate sets inside it are the same
		// objects handed out on every call.
		return oData;
	}

	/**
	 * ESのCRL(CRLManager)を返します。<BR>
	 * <BR>
	 * @return ESのCRL(CRLManager)
	 */
	protected CRLManager getCRLManagerOfES() {
		// Stays null when the configuration disables CRL verification, because the setter is only
		// called in that branch.
		return m_oCRLManagerOfES;
	}

	/**
	 * TSAのCRL(CRLManager)を返します。<BR>
	 * <BR>
	 * @return TSAのCRL(CRLManager)
	 */
	protected CRLManager getCRLManagerOfTS() {
		// Null under the same condition as the ES manager: CRL verification switched off in the
		// configuration.
		return m_oCRLManagerOfTS;
	}

	/**
	 * ES証明書リストを取得します。<BR>
	 * <BR>
	 * @return ES証明書リスト
	 */
	protected CertsCrls getESs() {
		// Never null after construction, but may be empty, since an empty ES list is accepted when
		// reading the configuration.
		return m_oESs;
	}

	/**
	 * 設定情報を返します。<BR>
	 * <BR>
	 * @return 設定情報
	 */
	protected CAdESConfiguration getConfig() {
		// Set last in the constructor, after both gathering steps have succeeded.
		return m_oConfig;
	}

	/**
	 * SignedDataに格納された証明書・CRLのリストを返します。<BR>
	 * <BR>
	 * @return SignedDataに格納された証明書・CRLのリスト
	 */
	protected CertsCrls getSignedDatas() {
		// Empty rather than null when the constructor was given a null SignedData.
		return m_oSignedDatas;
	}

	/**
	 * 設定ファイルなどに設定されたTrustAnchor証明書のリストを返します。<BR>
	 * <BR>
	 * @return TrustAnchor証明書リスト
	 */
	protected CertsCrls getTAs() {
		// After construction this holds at least one certificate, because an empty trust anchor
		// list throws.
		return m_oTAs;
	}

	/**
	 * 設定ファイルなどに設定されたTSA証明書のリストを返します。<BR>
	 * <BR>
	 * @return TSA証明書リスト
	 */
	protected CertsCrls getTSs() {
		// May be empty; an empty TSA list is not treated as an error here.
		return m_oTSs;
	}

	/**
	 * Externalな検証データの読み込み<BR>
	 * <BR>
	 * 設定情報からTrustAnchor・ES・TSAの証明書を読み込んで保持し、<BR>
	 * CRL検証の指定がある場合はCRLManagerを作成します。<BR>
	 * <BR>
	 * 
	 * @param oConfig 設定情報のインスタンス
	 * @throws CAdESParameterException 引数が不正である場合
	 * @throws CAdESConfigureException 設定ファイルの設定内容が正しくない場合
	 */
	private void gatherExternalValidationData(
		CAdESConfiguration oConfig)
		throws
			CAdESParameterException,
			CAdESConfigureException {

		// One reader serves all three certificate lists, so they all come from the same
		// configuration.
		CAdESCertsCrlsFileReader oFileReader = 
			new CAdESCertsCrlsFileReader(oConfig);
		
		// TAの読み込みをします。 (無ければ例外)
		Collection<Certificate> vTAs = oFileReader.readTrustAnchorCertsByX509Object();
		// Construction cannot continue without a trust point, so zero anchors stops it before any
		// field is assigned.
		if (AdESUtil.getCollectionSize(vTAs) == 0) {
			// 一件もない場合は動作が出来ないため、例外を投げ処理を中断します。
			CAdESConfigureException oException = new CAdESConfigureException(ERRMSG_01);
			// The exception is logged at SEVERE level before it is thrown, so the failure is
			// recorded even if a caller catches it silently.
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01 , oException);
			throw oException;
		}
		
		// TAの証明書リストを作成
		CertsCrls oTAs = new CertsCrls();
		// Trust anchors are wrapped in a CertsCrls so every external set shares one container
		// type.
		oTAs.addCertsAll(vTAs);
		
		// ESの読み込み
		//   (0個となっていても、ここでは例外としない)
		CertsCrls oESs = new CertsCrls();
		// An empty ES list is allowed at this stage; whether it matters is left to later
		// validation.
		oESs.addCertsAll(oFileReader.readESCertsByX509Object());
		
		// TSAの読み込み
		//   (0個となっていても、ここでは例外としない)
		CertsCrls oTSs = new CertsCrls();
		// The same rule applies to TSA certificates, which are only used for formats of CAdES-T
		// and above.
		oTSs.addCertsAll(oFileReader.readTSACertsByX509Object());

		// TA・ES・TSAの証明書リストをセット
		this.setTAs(oTAs);
		// The ES and TSA lists are always assigned, even when empty, so later getters never return
		// null for them.
		this.setESs(oESs);
		this.setTSs(oTSs);
		
		// 設定ファイルでCRL検証を行う指定がある場合
		if (oConfig.isCRLVerify()) {
			// こちらでESに対するCRLManager作成
			this.setCRLManagerOfES(CAdESCRLManager.getInstanceForES(oConfig));
			// こちらでTSAに対するCRLManager作成
			this.setCRLManagerOfTS(CAdESCRLManager.getInstanceForTSA(oConfig));
		}
	}

	/**
	 * Externalフェーズの検証データオブジェクトを作成します。<BR>
	 * <BR>
	 * 
	 * @param nCAdESForm フォーマット
	 * @return ExternalValidationDataオブジェクト
	 */
	private ExternalValidationData gatherExternalValidationData(int nCAdESForm) {

		// A new holder is built per call, so filtering by format never changes the stored fields.
		ExternalValidationData oData = new ExternalValidationData();

		// TAは常時セットされる
		oData.setDataOfTA(this.getTAs());

		//
		// ES
		//
		boolean fAllowedToUseExternalValidationData =
			// isUnderCAdESXLongに該当するフォーマットの場合
			CAdESUtil.isUnderCAdESXLong(nCAdESForm) ||
			// CAdES-X Longフォーマットの場合
			(CAdESUtil.isCAdESXLong(nCAdESForm) &&
			// 設定でESX形式の外部証明書を使用する指定が有効な場合
			this.getConfig().isAllowedToUseExternalValidationDataOfESX());

		// For example, a form under X-Long gets the stored ES list. An X-Long form gets it only if
		// the configuration flag allows external ES data; otherwise, and for any other form, an
		// empty set is used.
		if (fAllowedToUseExternalValidationData) {
			// フォーマットと設定情報からの指定が有れば実セットする
			oData.setDataOfES(this.getESs());
		} else {
			// 無ければ空データを常時セットする
			oData.setDataOfES(new CertsCrls());
		}
		
		//
		// TS
		//
		if (CAdESUtil.isAndOverCAdEST(nCAdESForm)) {
			// CAdES-T以上の場合は実データをセット
			oData.setDataOfTS(this.getTSs());
		} else {
			// それ以外の場合は空データをセット
			oData.setDataOfTS(new CertsCrls());
		}

		// ES TS各々のCRLManager
		oData.setCRLManagerOfES(this.getCRLManagerOfES());
		// These managers can be null when CRL verification is off, and they are passed on as they
		// are without any format check.
		oData.setCRLManagerOfTS(this.getCRLManagerOfTS());

		// The trust anchor set is present whatever the format; the ES and TS sets may be the empty
		// placeholders.
		return oData;
	}

	/**
	 * InternalValidationData作成<BR>
	 * <BR>
	 * Internalフェーズ検証で使用する、Internalな検証データを返します。<BR>
	 * <BR>
	 * 
	 * @param oSignerInfo SignerInfoのインスタンス (null可)
	 * @param nCAdESForm 現在のフォーマット
	 * @throws CAdESParameterException 引数が不正である場合
	 * @throws CAdESValidateException 検証データの抽出に失敗した場合
	 */
	private InternalValidationData gatherInternalValidationData(
		CAdESSignerInfoInterface oSignerInfo,
		int nCAdESForm)
		throws
			CAdESParameterException,
			CAdESValidateException {

		// SignedData certificates count as internal data only for forms under X-Long; other forms
		// get an empty set, keeping validation to what the signer info itself carries.
		InternalValidationData oData = new InternalValidationData();

		//
		// SignedData証明書・CRL
		//
		if (CAdESUtil.isUnderCAdESXLong(nCAdESForm)) {
			// isUnderCAdESXLongに該当するフォーマットの場合
			// こちらではSignedDataの証明書・CRLを利用します。
			oData.setDataOfSignedData(this.getSignedDatas());
		} else {
			// そうでなければ空データをセットします。
			oData.setDataOfSignedData(new CertsCrls());
		}
		
		//
		// Extended検証データ
		//
		CertsCrls oSignerInfoDatas = new CertsCrls();
		// A null SignerInfo is allowed and leaves the extended data empty instead of failing.
		if (oSignerInfo != null) {
			CAdESSignerInfoCertsCrlsReader oSignerInfoReader = 
				new CAdESSignerInfoCertsCrlsReader(oSignerInfo);
			// 証明書取得
			oSignerInfoDatas.addCertsAll(oSignerInfoReader.getCertsByX509Certificate());
			// CRL取得
			oSignerInfoDatas.addCRLsAll(oSignerInfoReader.getCrlsByX509CRL());
		}
		// Always set, never null, so consumers can iterate without a null check.
		oData.setDataOfExtendedValidationData(oSignerInfoDatas);

		// The SignedData part comes from the set cached at construction, while the SignerInfo part
		// is read afresh on each call.
		return oData;
	}
	
	/**
	 * SignedData格納の検証データを収集します。<BR>
	 * <BR>
	 * @param oSignedData SignedData (null可)
	 * @throws CAdESParameterException 引数が不正である場合
	 * @throws CAdESValidateException 検証に必要なデータの抽出に失敗した場合
	 */
	private void gatherSignedDataValidationData(
		CAdESSignedData oSignedData)
		throws
			CAdESParameterException,
			CAdESValidateException {

		// 結果格納用
		CertsCrls oSignedDatas = new CertsCrls();
		
		// SignedData有効の場合
		if (oSignedData != null) {
			
			// SignedDataから検証データを読み込み
			CAdESSignedDataCertsCrlsReader oReader =
				new CAdESSignedDataCertsCrlsReader(oSignedData);
			// 証明書取得
			oSignedDatas.addCertsAll(oReader.getCertsByX509Certificate());
			// CRL取得
			oSignedDatas.addCRLsAll(oReader.getCrlsByX509CRL());
		}
		
		// 検証データをセット (SignedDataがnullの場合は空データをセット)
		this.setSignedDatas(oSignedDatas);
	}

	/**
	 * ESのCRL(CRLManager)を設定します。<BR>
	 * <BR>
	 * @param oCRLManager ESのCRL(CRLManager)
	 */
	private void setCRLManagerOfES(CRLManager oCRLManager) {
		// Only called when CRL verification is enabled, so the field otherwise keeps its default
		// null.
		m_oCRLManagerOfES = oCRLManager;
	}

	/**
	 * TSAのCRL(CRLManager)を設定します。<BR>
	 * <BR>
	 * @param oCRLManager TSAのCRL(CRLManager)
	 */
	private void setCRLManagerOfTS(CRLManager oCRLManager) {
		m_oCRLManagerOfTS = oCRLManager;
	}

	/**
	 * ES証明書リストを設定します。<BR>
	 * <BR>
	 * @param oESs ES証明書リスト
	 */
	private void setESs(CertsCrls oESs) {
		// Receives the complete ES list read from configuration; filtering by format happens only
		// when external data is built.
		m_oESs = oESs;
	}

	/**
	 * 設定情報を設定します。<BR>
	 * <BR>
	 * @param oConfig 設定情報
	 */
	private void setConfig(CAdESConfiguration oConfig) {
		// Needed by the per-signer external step to read the flag for using external ES data in
		// X-Long forms.
		m_oConfig = oConfig;
	}

	/**
	 * SignedData格納の証明書・CRLまとめを設定します。<BR>
	 * <BR>
	 * @param oSignedDatas SignedData格納の証明書・CRLまとめ
	 */
	private void setSignedDatas(CertsCrls oSignedDatas) {
		// Receives an empty set when no SignedData was given, so the field is never null after
		// construction.
		m_oSignedDatas = oSignedDatas;
	}

	/**
	 * TrustAnchor証明書リストを設定します。<BR>
	 * <BR>
	 * @param oTAs TrustAnchor証明書リスト
	 */
	private void setTAs(CertsCrls oTAs) {
		// Only reached once the list is known to be non-empty.
		m_oTAs = oTAs;
	}

	/**
	 * TSA証明書リストを設定します。<BR>
	 * <BR>
	 * @param oTSs TSA証明書リスト
	 */
	private void setTSs(CertsCrls oTSs) {
		// Stores the unfiltered TSA list; the check for CAdES-T and above happens per call.
		m_oTSs = oTSs;
	}
}
