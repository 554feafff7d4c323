/*
 * Holds the settings that CAdES signing and verification read: four ordered lists (signer
 * certificate folders, trust anchor folders, TSA certificate folders and TSA connection settings),
 * integer codes for formats, hash algorithm and revocation mode, two day offsets, and several
 * boolean switches. Each public setter checks its value against its own group of constants, or
 * against null or negative. On failure it logs the message at SEVERE through CAdESLogManager and
 * throws CAdESParameterException, and the previous value stays. Lists stay null until their first
 * add or set. Count methods treat a null list as empty, and index getters return null for it.
 */
package jp.co.lorlalin.security.cades.config;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * The configuration information class for the CAdES signature.
 * <p>
 * This class contains information relating to the configuration of CAdES signatures.<br>
 * 本クラスは、CAdES署名の構成情報を保持するクラスです。
 * </p>
 */
public final class CAdESConfiguration {
	/** Extend all counter signatures. <br>全カウンタ署名を延長する。 */
	public static final int CS_EXTENSION_MODE_VALID_ALL = 1;

	/** Extend counter signatures that are able to be extended. <br>延長できるカウンタ署名だけを延長する。 */
	public static final int CS_EXTENSION_MODE_VALID_POSSIBLE = 2;

	/** Extend RFC3126 format signature. <br>RFC3126形式の署名を延長する。 */
	public static final int FORMAT_RFC3126 = 2;

	/** Extend RFC5126 format signature. <br>RFC5126形式の署名を延長する。 */
	public static final int FORMAT_RFC5126 = 1;

	/** Use SHA-1 <br>SHA-1を利用する。 */
	public static final int HASH_ALGORITHM_SHA1 = 1;

	/** Use SHA-256 <br>SHA-256を利用する。 */
	public static final int HASH_ALGORITHM_SHA256 = 2;

	/** Use SHA-384 <br>SHA-384を利用する。 */
	public static final int HASH_ALGORITHM_SHA384 = 3;

	/** Use SHA-512 <br>SHA-512を利用する。 */
	public static final int HASH_ALGORITHM_SHA512 = 4;

	/** CRL revocation mode <br>CRL失効確認モード */
	public static final int REVOCATION_MODE_CRL = 1;

	/** OCSP revocation mode<br>OCSP失効確認モード */
	public static final int REVOCATION_MODE_OCSP = 2;

	/** CAdES v1.7.3 format <br>CAdES v1.7.3 format */
	public static final int SIGNED_DATA_FORMAT_CADES_V173 = 1;

	/** CMS format <br>CMS形式 */
	public static final int SIGNED_DATA_FORMAT_CMS = 2;

	/**
	 * Each message is passed both to the thrown CAdESParameterException and to the logger, and
	 * each adder or setter uses its own. EX_MSG_010 is the generic text that checkParamObject and
	 * the index handlers log. EX_MSG_011 is the text of the index-out-of-range exception.
	 * EX_MSG_012 is used when a null CRL retrieval configuration is given.
	 */
	private static final String EX_MSG_001 = "証明書取得先フォルダパスが不正です。";
	private static final String EX_MSG_002 = "トラストアンカー取得先フォルダパスが不正です。";
	private static final String EX_MSG_003 = "TSA検証情報取得先フォルダパスが不正です。";
	private static final String EX_MSG_004 = "CAdESTSAパラメータが不正です。";
	private static final String EX_MSG_005 = "カウンタ署名延長モードが不正です。";
	private static final String EX_MSG_006 = "延長期限日計算値が不正です。";
	private static final String EX_MSG_007 = "延長フォーマットが不正です。";
	private static final String EX_MSG_008 = "延長開始日計算値が不正です。";
	private static final String EX_MSG_009 = "失効検証方法が不正です。";
	private static final String EX_MSG_010 = "パラメータが不正です。";
	private static final String EX_MSG_011 = "範囲外のインデックスを指定しました。";
	private static final String EX_MSG_012 = "CRL動的取得環境ではありません。";
	private static final String EX_MSG_013 = "署名者検証用証明書取得先フォルダArrayListが不正です。";
	private static final String EX_MSG_014 = "トラストアンカー取得先フォルダArrayListが不正です。";
	private static final String EX_MSG_015 = "TSA検証情報取得先フォルダArrayListが不正です。";
	private static final String EX_MSG_016 = "TSAアクセス設定ArrayListが不正です。";
	private static final String EX_MSG_017 = "署名データフォーマットが不正です。";
	private static final String EX_MSG_018 = "CompleteValidationReference生成用のハッシュアルゴリズムが不正です。";

	/**
	 * Defaults to false and is only read back through isAllowedToUseExternalValidationDataOfESX;
	 * nothing in this class ties it to the other settings.
	 */
	private boolean m_fAllowedToUseExternalValidationDataOfESX = false;

	private boolean m_fCRLDownload = false;

	/**
	 * The only boolean here that defaults to true, so CRL use in signer revocation checks is on
	 * unless setCRLVerify(false) is called.
	 */
	private boolean m_fCRLVerify = true;

	private boolean m_fSigningTimeVerify = false;

	/**
	 * Holds one of the CS_EXTENSION_MODE_* codes, and setCounterSignatureExtensionMode accepts
	 * only 1 or 2.
	 */
	private int m_nCounterSignatureExtensionMode = CS_EXTENSION_MODE_VALID_ALL;

	/**
	 * Starts at 5, the same value as DEFAULT_EXTENSION_END_DAY_OFFSET, but it is written as a
	 * literal, so changing that constant does not change this initial value.
	 */
	private int m_nExtensionEndDayOffset = 5;

	/**
	 * Codes of different groups share numbers. For example, 2 is FORMAT_RFC3126,
	 * HASH_ALGORITHM_SHA256, REVOCATION_MODE_OCSP, SIGNED_DATA_FORMAT_CMS and
	 * CS_EXTENSION_MODE_VALID_POSSIBLE. So a setter accepts any int equal to one of its own
	 * group's values, whichever constant produced it.
	 */
	private int m_nExtensionFormat = FORMAT_RFC5126;

	/**
	 * Starts at 10, matching DEFAULT_EXTENSION_START_DAY_OFFSET, again as a separate literal
	 * rather than a reference to the constant.
	 */
	private int m_nExtensionStartDayOffset = 10;

	/**
	 * Defaults to SHA-512 (code 4), and setHashAlgorithmForRefs accepts only codes 1 through 4.
	 */
	private int m_nRefsHashAlgorithm = HASH_ALGORITHM_SHA512;

	private int m_nSignedDataFormat = SIGNED_DATA_FORMAT_CADES_V173;

	/**
	 * Defaults to CRL (1), and setVerifyRevocationMode accepts only 1 or 2.
	 */
	private int m_nVerifyRevocationMode = REVOCATION_MODE_CRL;

	/**
	 * Null until setRetrieveCRLConfiguration receives a non-null object, so
	 * getRetrieveCRLConfiguration can return null. The setter rejects null, so once set it cannot
	 * be cleared through this class.
	 */
	private CAdESRetrieveCRLConfiguration m_oRetrieveCRLConfiguration = null;

	/**
	 * Ordered folder paths, with index 0 the first one added. The list stays null until the first
	 * addESCertStoreFolder or setESCertStoreFolder call.
	 */
	private ArrayList<String> m_vESCertStoreFolder = null;

	/**
	 * Insertion order is priority order: the first folder added, at index 0, has the highest
	 * priority, as the contract on addTrustAnchorFolder states.
	 */
	private ArrayList<String> m_vTrustAnchorFolder = null;

	/**
	 * Created lazily like the other lists, so it can be null, empty or filled, and count and
	 * getItem treat those three states differently.
	 */
	private ArrayList<String> m_vTSACertStoreFolder = null;

	/**
	 * Kept in call order, which is the documented priority order from high to low. No duplicate
	 * check is done.
	 */
	private ArrayList<CAdESTSAConfiguration> m_vTSAConfiguration = null;

	/**
	 * Default start offset day for CAdES Signature extension (10 days)
	 */
	public final static int DEFAULT_EXTENSION_START_DAY_OFFSET = 10;

	/**
	 * Default end offset day for CAdES Signature extension (5 days)
	 */
	public final static int DEFAULT_EXTENSION_END_DAY_OFFSET = 5;

	/**
	 * Add the certificate retrieval folder to verify the signer's electronic certificate.
	 * <p>
	 * 署名者の電子証明書検証用の証明書取得先フォルダを追加する。
	 * </p>
	 *
	 * <p>
	 * A folder is to hold a signer's electronic certificate and a trust anchor(optional) as a file.<br>
	 * 署名者の電子証明書とトラストアンカー（オプション）をファイルとして格納するフォルダとする。
	 * </p>
	 *
	 * @param sFolderPath :Signer electronic certificate retrieval file folder path <br> 署名者の電子証明書取得先ファイルフォルダパス
	 * @exception CAdESParameterException :Illegal folder path is specified. <br>不正なフォルダパスが指定された。
	 */
	public void addESCertStoreFolder(String sFolderPath) throws CAdESParameterException {
		// The list is created before addFolder checks the path. So a rejected first call still
		// leaves an empty, non-null list: countESCertStoreFolder gives 0, but
		// getESCertStoreFolder(0) then throws instead of returning null.
		if (CAdESUtil.isNull(m_vESCertStoreFolder)) {
			m_vESCertStoreFolder = new ArrayList<>();
		}
		// Duplicates are not checked, so adding the same path twice gives two entries and a count
		// of 2.
		addFolder(sFolderPath, m_vESCertStoreFolder, EX_MSG_001);
	}

	/**
	 * Add the folder that retrieves the trust anchors.
	 * <p>
	 * トラストアンカーの取得先フォルダを追加する。
	 * </p>
	 *
	 * <p>
	 * A folder is to hold trust anchors as files. Addition as lower than a high standard(Priority order:large->small).<br>
	 * トラストアンカーをファイルとして格納するフォルダとする。高位から追加すること(優先順:大→小）。
	 * </p>
	 *
	 * @param sFolderPath: Trust anchor file storage folder path <br>トラストアンカー格納のファイルフォルダパス
	 * @exception CAdESParameterException :Illegal folder path is specified. <br>不正なフォルダパスが指定された。
	 */
	public void addTrustAnchorFolder(String sFolderPath) throws CAdESParameterException {
		// Same lazy creation as in addESCertStoreFolder, with the same empty-list result when the
		// first path is rejected.
		if (CAdESUtil.isNull(m_vTrustAnchorFolder)) {
			m_vTrustAnchorFolder = new ArrayList<>();
		}
		// The first successful call puts its folder at index 0, the highest priority. Later calls
		// append behind it in call order.
		addFolder(sFolderPath, m_vTrustAnchorFolder, EX_MSG_002);
	}

	/**
	 * Add the certificate retrieval folder to verify the TSA's electronic certificate.
	 * <p>
	 * TSAの電子証明書を検証する証明書取得先フォルダを追加する。
	 * </p>
	 *
	 * <p>
	 * A folder is to hold a TSA's electronic certificate and a trust anchor(optional) as a file.<br>
	 * TSAの電子証明書とトラストアンカー(オプション）をファイルとして格納するフォルダとする。
	 * </p>
	 *
	 * @param sFolderPath: TSA authentication information stock file folder path <br>TSA検証情報格納ファイルフォルダパス
	 * @exception CAdESParameterException :Illegal folder path is specified. <br>不正なフォルダパスが指定された。
	 */
	public void addTSACertStoreFolder(String sFolderPath) throws CAdESParameterException {
		// Same lazy creation, so a rejected first path also leaves an empty list here.
		if (CAdESUtil.isNull(m_vTSACertStoreFolder)) {
			m_vTSACertStoreFolder = new ArrayList<>();
		}
		addFolder(sFolderPath, m_vTSACertStoreFolder, EX_MSG_003);
	}

	/**
	 * Add a CAdESTSAConfiguration object.
	 * <p>
	 * CAdESTSAConfigurationオブジェクトを追加する。
	 * </p>
	 *
	 * <p>
	 * Addition as lower than a high standard(Priority order:large->small).<br>
	 * 高位から追加すること(優先順:大→小）。
	 * </p>
	 *
	 * @param oTSAConfig :CAdES Configuration class for TSA connection <br>TSA接続用CAdES設定クラス
	 * @exception CAdESParameterException :Null configuration is specified. <br>nullの設定が指定された。
	 */
	public void addTSAConfiguration(CAdESTSAConfiguration oTSAConfig) throws CAdESParameterException {
		// Checked before the list is created, unlike the folder adders. A null argument on the
		// first call therefore leaves m_vTSAConfiguration null, not empty.
		if (CAdESUtil.isNull(oTSAConfig)) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_004);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_004, e);
			throw e;
		}
		if (CAdESUtil.isNull(m_vTSAConfiguration)) {
			m_vTSAConfiguration = new ArrayList<>();
		}
		// Appended at the end, so getTSAConfiguration(0) always returns the first configuration
		// successfully added.
		m_vTSAConfiguration.add(oTSAConfig);
	}

	/**
	 * Get the number of folders for certificate retrieval of signer's electronic certificate verification target.
	 * <p>
	 * 署名者の電子証明書検証対象の証明書取得先フォルダ数を取得する。
	 * </p>
	 *
	 * @return number of folders <br>フォルダ数
	 */
	public int countESCertStoreFolder() {
		// Delegates to count, which returns 0 for a list never created. For example, after two
		// successful addESCertStoreFolder calls this returns 2.
		return count(m_vESCertStoreFolder);
	}

	/**
	 * Get the number of folders for trust anchor retrieval.
	 * <p>
	 * トラストアンカー取得先フォルダ数を取得する。
	 * </p>
	 *
	 * @return number of folders
	 */
	public int countTrustAnchorFolder() {
		return count(m_vTrustAnchorFolder);
	}

	/**
	 * Get the number of folders for TSA information retrieval.
	 * <p>
	 * TSA検証情報取得先フォルダ数を取得する。
	 * </p>
	 *
	 * @return number of folders <br>フォルダ数
	 */
	public int countTSACertStoreFolder() {
		return count(m_vTSACertStoreFolder);
	}

	/**
	 * Get the number of CAdESTSAConfiguration objects.
	 * <p>
	 * CAdESTSAConfigurationの数を取得する。
	 * </p>
	 *
	 * @return number of CAdESTSAConfiguration objects  <br>CAdESTSAConfigurationの数
	 */
	public int countTSAConfiguration() {
		// count takes a raw List, so the same helper serves the String lists and this list of TSA
		// configurations.
		return count(m_vTSAConfiguration);
	}

	/**
	 * Get an extension mode of countersignature.
	 * <p>
	 * カウンタ署名の延長モードを取得する。
	 * </p>
	 *
	 * @return Extension mode of countersignature <br>カウンタ署名の延長モード
	 */
	public int getCounterSignatureExtensionMode() {
		return m_nCounterSignatureExtensionMode;
	}

	/**
	 * Get the certificate retrieval folder of signer's electronic certificate verification target.
	 * <p>
	 * 署名者の電子証明書検証対象の証明書取得先フォルダを取得する。
	 * </p>
	 *
	 * @param nIndex :Index of list to retrieve <br>取得するリストのインデックス
	 * @return Folder path <br>フォルダパス
	 * @exception CAdESParameterException :Illegal list index is specified. <br>不正なリストのインデックスが指定された。
	 */
	public String getESCertStoreFolder(int nIndex) throws CAdESParameterException {
		// Returns null when the list was never created. Once it exists, any index outside its
		// range, even 0 on an empty list, throws. With two paths, index 1 gives the second path
		// and index 2 throws CAdESParameterException.
		return getItem(m_vESCertStoreFolder, nIndex);
	}

	/**
	 * Get a deadline date offset.
	 * <p>
	 * 期限日オフセット値を取得する。
	 * </p>
	 *
	 * @return Offset value <br>オフセット値
	 */
	public int getExtensionEndDayOffset() {
		return m_nExtensionEndDayOffset;
	}

	/**
	 * Get an extension format.
	 * <p>
	 * 延長フォーマットを取得する。 <br>
	 * </p>
	 *
	 * @return Extension format <br>延長フォーマット
	 */
	public int getExtensionFormat() {
		return m_nExtensionFormat;
	}

	/**
	 * Get a start date offset.
	 * <p>
	 * 開始日オフセット値を取得する。
	 * </p>
	 *
	 * @return Offset value <br>オフセット値
	 */
	public int getExtensionStartDayOffset() {
		return m_nExtensionStartDayOffset;
	}

	/**
	 * Get the hash algorithm used for CompleteValidationReference generation.
	 * <p>
	 * CompleteValidationReference生成用にハッシュアルゴリズムを取得する。
	 * </p>
	 *
	 * @return Hash algorithm <br>ハッシュアルゴリズム
	 */
	public int getHashAlgorithmForRefs() {
		return m_nRefsHashAlgorithm;
	}

	/**
	 * Get the CRL dynamic retrieval configuration.
	 * <p>
	 * CRL動的取得設定を取得する。<br>
	 * </p>
	 *
	 * @return CRL dynamic retrieval setting configuration object <br>CRL動的取得設定設定オブジェクト
	 */
	public CAdESRetrieveCRLConfiguration getRetrieveCRLConfiguration() {
		// May return null if setRetrieveCRLConfiguration was never called, even when isCRLDownload
		// is true; the two settings are stored independently.
		return m_oRetrieveCRLConfiguration;
	}

	/**
	 * Get the signature data format.
	 * <p>
	 * 署名データフォーマットを取得する。 <br>
	 * </p>
	 *
	 * @return Signature data format <br>署名データフォーマット
	 */
	public int getSignedDataFormat() {
		return m_nSignedDataFormat;
	}

	/**
	 * Get the folder for trust anchor retrieval.
	 * <p>
	 * トラストアンカー取得先フォルダを取得する。
	 * </p>
	 *
	 * @param nIndex :Index of list to retrieve <br>取得するリストのインデックス
	 * @return Folder path <br>フォルダパス
	 * @exception CAdESParameterException :Illegal list index is specified. <br>不正なリストのインデックスが指定された。
	 */
	public String getTrustAnchorFolder(int nIndex) throws CAdESParameterException {
		return getItem(m_vTrustAnchorFolder, nIndex);
	}

	/**
	 * Get the TSA information retrieval folder.
	 * <p>
	 * TSA検証情報取得先フォルダを取得する。
	 * </p>
	 *
	 * @param nIndex :Index of list to retrieve <br>取得するリストのインデックス
	 * @return Folder path <br>フォルダパス
	 * @exception CAdESParameterException :Illegal list index is specified. <br>不正なリストのインデックスが指定された。
	 */
	public String getTSACertStoreFolder(int nIndex) throws CAdESParameterException {
		return getItem(m_vTSACertStoreFolder, nIndex);
	}

	/**
	 * Get a CAdESTSAConfiguration object.
	 * <p>
	 * CAdESTSAConfigurationオブジェクト取得する。
	 * </p>
	 *
	 * @param nIndex :Index of list to retrieve <br>取得するリストのインデックス
	 * @return CAdESTSAConfiguration object <br>CAdESTSAConfigurationオブジェクト
	 * @exception CAdESParameterException :Illegal list index is specified. <br>不正なリストのインデックスが指定された。
	 */
	public CAdESTSAConfiguration getTSAConfiguration(int nIndex) throws CAdESParameterException {
		// Same logic as getItem, repeated because getItem is typed for String lists.
		CAdESTSAConfiguration oTmp = null;
		// A list that was never created yields null rather than an exception, so callers should
		// check countTSAConfiguration or handle null.
		if (!CAdESUtil.isNull(m_vTSAConfiguration)) {
			try {
				oTmp = m_vTSAConfiguration.get(nIndex);
			} catch (IndexOutOfBoundsException e) {
				// initCause keeps the original IndexOutOfBoundsException reachable through
				// getCause on the thrown exception.
				CAdESParameterException ee = new CAdESParameterException(EX_MSG_011);
				ee.initCause(e);
				Logger oLog = CAdESLogManager.getLogger();
				// Two log records are written before the throw: the original exception at WARNING
				// under the generic message, then the wrapped one at SEVERE.
				oLog.log(Level.WARNING, EX_MSG_010, e);
				oLog.log(Level.SEVERE, EX_MSG_011, ee);
				throw ee;
			}
		}
		return oTmp;
	}

	/**
	 * Get an enforcement mode of revocation verification.
	 * <p>
	 * 失効検証方法を取得する。
	 * </p>
	 *
	 * @return Revocation verification method <br>失効検証方法
	 */
	public int getVerifyRevocationMode() {
		return m_nVerifyRevocationMode;
	}

	/**
	 * Check if using external validation data is allowed when validating an extended (ES-X) signature.
	 * <p>
	 * 延長署名(ES-X)の検証時に外部の検証データの利用を許可するかどうかの取得
	 * </p>
	 *
	 * @return <p>Allow reading external information if true. <br>
	 *         Do not allow reading external information if false <br></p>
	 *         <p>true の場合外部情報の読み込みを許可する
	 *         false の場合外部情報の読み込みを許可しない</p>
	 */
	public boolean isAllowedToUseExternalValidationDataOfESX() {
		return m_fAllowedToUseExternalValidationDataOfESX;
	}

	/**
	 * Get a CRL information dynamic retrieval enforcement mode.
	 * <p>
	 * CRL情報動的取得強制モードを取得する。
	 * </p>
	 *
	 * @return Current configuration <br>現在の設定
	 */
	public boolean isCRLDownload() {
		return m_fCRLDownload;
	}

	/**
	 * Check whether CRL information is used for the signer certificate revocation verification.
	 * <p>
	 * 署名者証明書の失効検証時、CRL情報を使用するかを確認する。
	 * </p>
	 *
	 * @return Current configuration <br>現在の設定
	 */
	public boolean isCRLVerify() {
		return m_fCRLVerify;
	}

	/**
	 * Check whether signing time validation is performed at the signer certificate validity period verification.
	 * <p>
	 * 署名者証明書の有効期間検証時、署名時刻検証を行うかを確認する。
	 * </p>
	 *
	 * @return Current configuration <br>現在の設定
	 */
	public boolean isSigningTimeVerify() {
		return m_fSigningTimeVerify;
	}

	/**
	 * Set whether using external validation data is allowed when validating an extended (ES-X) signature.
	 * <p>
	 * 延長署名(ES-X)の検証時に外部の検証データの利用を許可するかを設定する。
	 * </p>
	 *
	 * @param fAllowed <p>Allow reading external information if true. <br>
	 *          Do not allow reading external information if false <br></p>
	 *          <p>true の場合外部情報の読み込みを許可する
	 *          false の場合外部情報の読み込みを許可しない</p>
	 */
	public void setAllowedToUseExternalValidationDataOfESX(boolean fAllowed) {
		m_fAllowedToUseExternalValidationDataOfESX = fAllowed;
	}

	/**
	 * Set an extension mode of countersignature.
	 * <p>
	 * カウンタ署名の延長モードを設定する。
	 * </p>
	 *
	 * @param nMode : Extension mode of countersignature <br>カウンタ署名の延長モード
	 * @exception CAdESParameterException : Illegal extension mode. <br>不正な延長モードが指定された。
	 */
	public void setCounterSignatureExtensionMode(int nMode) throws CAdESParameterException {
		// Only 1 (VALID_ALL) or 2 (VALID_POSSIBLE) pass. Any other int, such as 0 or 3, is logged
		// and rejected, and the stored mode is unchanged.
		if (nMode == CS_EXTENSION_MODE_VALID_ALL || nMode == CS_EXTENSION_MODE_VALID_POSSIBLE) {
			m_nCounterSignatureExtensionMode = nMode;
		} else {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_005);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_005, e);
			throw e;
		}
	}

	/**
	 * Set a CRL information dynamic retrieval enforcement mode.
	 * <p>
	 * CRL情報動的取得強制モードを設定する。
	 * </p>
	 *
	 * @param fDownload CRL dynamic retrieval enforcement mode(true:Enabled; false:Disabled) <br>CRL動的取得強制モード(true:有効；false:無効)
	 */
	public void setCRLDownload(boolean fDownload) {
		m_fCRLDownload = fDownload;
	}

	/**
	 * Set whether CRL information is used for the signer certificate revocation verification.
	 * <p>
	 * 署名者証明書の失効検証時、CRL情報を使用するかを設定する。
	 * </p>
	 *
	 * @param fCRLVerify CRL validation(true:utilize; false:Do not utilize) <br>CRL検証(true:利用する；false:利用しない)
	 */
	public void setCRLVerify(boolean fCRLVerify) {
		m_fCRLVerify = fCRLVerify;
	}

	/**
	 * Set a deadline date offset.
	 * <p>
	 * 期限日オフセット値を設定する。
	 * </p>
	 *
	 * @param nOffset :Offset value <br>オフセット値
	 * @exception CAdESParameterException :Negative number is specified for the offset value. <br>オフセット値にマイナス値が指定された。
	 */
	public void setExtensionEndDayOffset(int nOffset) throws CAdESParameterException {
		// Negative values are rejected through CAdESUtil.isMinus. There is no upper bound and no
		// comparison with the start offset, so any non-rejected value is stored as given.
		if (CAdESUtil.isMinus(nOffset)) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_006);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_006, e);
			throw e;
		}
		m_nExtensionEndDayOffset = nOffset;
	}

	/**
	 * Set an extension format.
	 * <p>
	 * 延長フォーマットを設定する。
	 * </p>
	 *
	 * @param nFormat Extension format <br>延長フォーマット
	 * @exception CAdESParameterException :Invalid extension format. <br>不正な延長フォーマットが指定された。
	 */
	public void setExtensionFormat(int nFormat) throws CAdESParameterException {
		// Accepts only 1 or 2. Because groups share numbers, passing HASH_ALGORITHM_SHA256 (2)
		// here is stored as FORMAT_RFC3126; the check sees only the int.
		if (nFormat == FORMAT_RFC3126 || nFormat == FORMAT_RFC5126) {
			m_nExtensionFormat = nFormat;
		} else {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_007);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_007, e);
			throw e;
		}
	}

	/**
	 * Set a start date offset.
	 * <p>
	 * 開始日オフセット値を設定する。
	 * </p>
	 *
	 * @param nOffset Offset value <br>オフセット値
	 * @exception CAdESParameterException :Negative number is specified for the offset value. <br>オフセット値にマイナス値が指定された。
	 */
	public void setExtensionStartDayOffset(int nOffset) throws CAdESParameterException {
		// Same rule as the end offset: negatives are rejected, and nothing relates this value to
		// m_nExtensionEndDayOffset.
		if (CAdESUtil.isMinus(nOffset)) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_008);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_008, e);
			throw e;
		}
		m_nExtensionStartDayOffset = nOffset;
	}

	/**
	 * Set the hash algorithm to be used to generate CompleteValidationReference.
	 * <p>
	 * CompleteValidationReference生成用のハッシュアルゴリズムを設定する。
	 * </p>
	 *
	 * @param nHashAlgo hash algorithm <br>ハッシュアルゴリズム
	 * @exception CAdESParameterException :Invalid hash algorithm is specified. <br>不正なハッシュアルゴリズムが指定された。
	 */
	public void setHashAlgorithmForRefs(int nHashAlgo) throws CAdESParameterException {
		// Accepts exactly the four codes 1 to 4; for example, 0 or 5 are logged and rejected, and
		// the stored algorithm is unchanged.
		if (nHashAlgo == HASH_ALGORITHM_SHA1 || nHashAlgo == HASH_ALGORITHM_SHA256 || nHashAlgo == HASH_ALGORITHM_SHA384
				|| nHashAlgo == HASH_ALGORITHM_SHA512) {
			m_nRefsHashAlgorithm = nHashAlgo;
		} else {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_018);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_018, e);
			throw e;
		}
	}

	/**
	 * Set the CRL dynamic retrieval configuration.
	 * <p>
	 * CRL動的取得設定を設定する。
	 * </p>
	 *
	 * @param oConfig :CRL dynamic retrieval configuration object <br>CRL動的取得設定オブジェクト
	 * @exception CAdESParameterException :Retrieval configuration is null. <br>取得設定がnullである。
	 */
	public void setRetrieveCRLConfiguration(CAdESRetrieveCRLConfiguration oConfig) throws CAdESParameterException {
		// A null argument is rejected, so the stored configuration can be replaced by this method
		// but never cleared.
		if (CAdESUtil.isNull(oConfig)) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_012);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_012, e);
			throw e;
		}
		m_oRetrieveCRLConfiguration = oConfig;
	}

	/**
	 * Set the signature data format.
	 * <p>
	 * 署名データフォーマットを設定する。
	 * </p>
	 *
	 * @param nFormat Signature data format <br>署名データフォーマット
	 * @exception CAdESParameterException :Invalid signature data format is specified. <br>不正な署名データフォーマットが指定された。
	 */
	public void setSignedDataFormat(int nFormat) throws CAdESParameterException {
		// Accepts only 1 (CAdES v1.7.3) or 2 (CMS); other values leave the current format and
		// throw.
		if (nFormat == SIGNED_DATA_FORMAT_CMS || nFormat == SIGNED_DATA_FORMAT_CADES_V173) {
			m_nSignedDataFormat = nFormat;
		} else {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_017);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_017, e);
			throw e;
		}
	}

	/**
	 * Set whether to verify signing time.
	 * <p>
	 * 署名時刻検証を行うかを設定する。
	 * </p>
	 *
	 * @param fVerify Whether to verify signing time <br>署名時刻検証を行うか
	 */
	public void setSigningTimeVerify(boolean fVerify) {
		m_fSigningTimeVerify = fVerify;
	}

	/**
	 * Set the revocation verification method.
	 * <p>
	 * 失効検証方法を設定する。
	 * </p>
	 *
	 * @param nMode Revocation verification method <br>失効検証方法
	 * @exception CAdESParameterException :Invalid revocation verification method is specified. <br>不正な失効検証方法が指定された。
	 */
	public void setVerifyRevocationMode(int nMode) throws CAdESParameterException {
		// Accepts only 1 (CRL) or 2 (OCSP); for example, 3 is logged and rejected.
		if (nMode == REVOCATION_MODE_CRL || nMode == REVOCATION_MODE_OCSP) {
			m_nVerifyRevocationMode = nMode;
		} else {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_009);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_009, e);
			throw e;
		}
	}

	/**
	 * CAdESConfiguration toString
	 */
	@Override
	public String toString() {
		// List fields print through their own toString. A list never created appears as null and
		// an empty one as [], which shows the lazy-creation state.
		StringBuilder buffer = new StringBuilder();
		buffer.append("[CAdESConfiguration:");
		buffer.append(" m_vTrustAnchorFolder: ").append(m_vTrustAnchorFolder);
		buffer.append(" m_vESCertStoreFolder: ").append(m_vESCertStoreFolder);
		buffer.append(" m_vTSACertStoreFolder: ").append(m_vTSACertStoreFolder);
		buffer.append(" m_vTSAConfiguration: ").append(m_vTSAConfiguration);
		// The line.separator system property splits the output into a line of lists and a line of
		// scalar settings.
		buffer.append(System.getProperty("line.separator"));
		buffer.append(" m_nSignedDataFormat: ").append(m_nSignedDataFormat);
		buffer.append(" m_nCounterSignatureExtensionMode: ").append(m_nCounterSignatureExtensionMode);
		buffer.append(" m_nRefsHashAlgorithm: ").append(m_nRefsHashAlgorithm);
		buffer.append(" m_nExtensionFormat: ").append(m_nExtensionFormat);
		buffer.append(" m_nExtensionStartDayOffset: ").append(m_nExtensionStartDayOffset);
		buffer.append(" m_nExtensionEndDayOffset: ").append(m_nExtensionEndDayOffset);
		buffer.append(" m_nVerifyRevocationMode: ").append(m_nVerifyRevocationMode);
		buffer.append(" m_oRetrieveCRLConfiguration: ").append(m_oRetrieveCRLConfiguration);
		buffer.append(" m_fCRLDownload: ").append(m_fCRLDownload);
		buffer.append(" m_fCRLVerify: ").append(m_fCRLVerify);
		buffer.append(" m_fAllowedToUseExternalValidationDataOfESX: ").append(
				m_fAllowedToUseExternalValidationDataOfESX);
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Get a folder for certificate retrieval of the signers certificate validity verification target.
	 * <p>
	 * 署名者の証明書の有効性検証対象の証明書取得先フォルダを取得する。
	 * </p>
	 *
	 * @return Folder path <br>フォルダパス
	 */
	ArrayList<String> getESCertStoreFolder() {
		// Returns the internal list object itself. A caller's additions or removals therefore
		// change what countESCertStoreFolder and getESCertStoreFolder(int) report. The result may
		// be null.
		return m_vESCertStoreFolder;
	}

	/**
	 * Get a folder for trust anchor retrieval.
	 * <p>
	 * トラストアンカー取得先フォルダを取得する。
	 * </p>
	 *
	 * @return Folder path <br>フォルダパス
	 */
	ArrayList<String> getTrustAnchorFolder() {
		// Returns the live list, so edits by the caller change the trust anchor priority order
		// seen by this instance.
		return m_vTrustAnchorFolder;
	}

	/**
	 * Get a folder for TSA information retrieval.
	 * <p>
	 * TSA検証情報取得先フォルダを取得する。
	 * </p>
	 *
	 * @return Folder path <br>フォルダパス
	 */
	ArrayList<String> getTSACertStoreFolder() {
		// Returns the live list, or null if no TSA certificate folder was ever added or set.
		return m_vTSACertStoreFolder;
	}

	/**
	 * Get CAdESTSAConfiguration objects.
	 * <p>
	 * CAdESTSAConfigurationオブジェクト群を取得する。
	 * </p>
	 *
	 * @return CAdESTSAConfiguration object <br>CAdESTSAConfigurationオブジェクト
	 */
	ArrayList<CAdESTSAConfiguration> getTSAConfiguration() {
		// This is the same list that addTSAConfiguration appends to, so both share every change.
		return m_vTSAConfiguration;
	}

	/**
	 * Set a folder for certificate retrieval of the signers certificate validity verification target.
	 * <p>
	 * 署名者の証明書の有効性検証対象の証明書取得先フォルダを設定する。
	 * </p>
	 *
	 * @param vESFolder Folder for certificate retrieval of the signers certificate validity verification target <br>署名者の証明書の有効性検証対象の証明書取得先
	 * @exception CAdESParameterException :Illegal ArrayList is specified. <br>不正なArrayListが指定された。
	 */
	void setESCertStoreFolder(ArrayList<String> vESFolder) throws CAdESParameterException {
		// Only null is rejected, and the elements are not inspected. The caller's list object
		// itself is kept: later addESCertStoreFolder calls append into it, and changes the caller
		// makes show up here.
		checkParamObject(vESFolder, EX_MSG_013);
		m_vESCertStoreFolder = vESFolder;
	}

	/**
	 * Set a folder for trust anchor retrieval.
	 * <p>
	 * トラストアンカー取得先フォルダを設定する。
	 * </p>
	 *
	 * @param vTAFolder Folder for trust anchor retrieval <br>トラストアンカー取得先
	 * @exception CAdESParameterException :Illegal ArrayList is specified. <br>不正なArrayListが指定された。
	 */
	void setTrustAnchorFolder(ArrayList<String> vTAFolder) throws CAdESParameterException {
		// Replaces the whole trust anchor list with the caller's object; its order becomes the
		// priority order, and the elements are not checked.
		checkParamObject(vTAFolder, EX_MSG_014);
		m_vTrustAnchorFolder = vTAFolder;
	}

	/**
	 * Set a folder for TSA information retrieval.
	 * <p>
	 * TSA検証情報取得先フォルダを設定する。
	 * </p>
	 *
	 * @param vTSAFolder Folder for TSA information retrieval <br>TSA検証情報取得先
	 * @exception CAdESParameterException :Illegal ArrayList is specified. <br>不正なArrayListが指定された。
	 */
	void setTSACertStoreFolder(ArrayList<String> vTSAFolder) throws CAdESParameterException {
		// Replaces the TSA folder list with the caller's object. It is shared in both directions,
		// as with the other package-private setters.
		checkParamObject(vTSAFolder, EX_MSG_015);
		m_vTSACertStoreFolder = vTSAFolder;
	}

	/**
	 * Set CAdESTSAConfiguration objects.
	 * <p>
	 * CAdESTSAConfigurationオブジェクトを設定する。
	 * </p>
	 *
	 * @param vTSAConfig CAdESTSAConfiguration objects <br>CAdESTSAConfigurationオブジェクト
	 * @exception CAdESParameterException :Illegal ArrayList is specified. <br>不正なArrayListが指定された。
	 */
	void setTSAConfiguration(ArrayList<CAdESTSAConfiguration> vTSAConfig) throws CAdESParameterException {
		// Replaces the TSA configuration list with the caller's object. Elements are not checked,
		// so the non-null rule of addTSAConfiguration does not apply to them.
		checkParamObject(vTSAConfig, EX_MSG_016);
		m_vTSAConfiguration = vTSAConfig;
	}

	/**
	 * Shared by the three folder adders. The caller passes the list to fill and its own message,
	 * so each folder kind reports a distinct error.
	 */
	private void addFolder(
		String sFPath,
		ArrayList<String> vStoreFolder,
		String sErrMsg) throws CAdESParameterException
	{
		// Only a CAdESUtil.isNull result rejects the path; the path is not checked here against
		// the file system.
		if (CAdESUtil.isNull(sFPath)) {
			CAdESParameterException e = new CAdESParameterException(sErrMsg);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, sErrMsg, e);
			throw e;
		}
		// Plain append. The target list must already exist, which each public adder ensures by
		// creating it before calling addFolder.
		addItem(vStoreFolder, sFPath);
	}

	private void addItem(ArrayList<String> oList, String sItem) {
		oList.add(sItem);
	}

	private void checkParamObject(Object oParam, String sErrMsg) throws CAdESParameterException {
		if (CAdESUtil.isNull(oParam)) {
			CAdESParameterException e = new CAdESParameterException(sErrMsg);
			Logger oLog = CAdESLogManager.getLogger();
			// Logs the generic EX_MSG_010, while the thrown exception carries the specific message
			// passed in, so the log and exception texts differ.
			oLog.log(Level.SEVERE, EX_MSG_010, e);
			throw e;
		}
	}

	/**
	 * A null list counts as 0. This makes a never-created list and an empty one indistinguishable
	 * through the count methods.
	 */
	private int count(List oList) {
		int nCnt = 0;
		if (!CAdESUtil.isNull(oList)) {
			nCnt = oList.size();
		}
		return nCnt;
	}

	private String getItem(ArrayList<String> oList, int nIndex) throws CAdESParameterException {
		String sTmp = null;
		// The null check comes first. A missing list returns null without touching nIndex, so even
		// a negative index is not rejected in that case.
		if (!CAdESUtil.isNull(oList)) {
			try {
				// ArrayList.get throws IndexOutOfBoundsException for negative indexes or indexes
				// at or past size, which is converted below.
				sTmp = oList.get(nIndex);
			} catch (IndexOutOfBoundsException e) {
				CAdESParameterException ee = new CAdESParameterException(EX_MSG_011);
				ee.initCause(e);
				Logger oLog = CAdESLogManager.getLogger();
				// Logs the original at WARNING and the wrapped exception at SEVERE, the same
				// pattern as getTSAConfiguration.
				oLog.log(Level.WARNING, EX_MSG_010, e);
				oLog.log(Level.SEVERE, EX_MSG_011, ee);
				throw ee;
			}
		}
		// Null only when the list was never created; an existing list either yields its element or
		// the method throws.
		return sTmp;
	}
}
