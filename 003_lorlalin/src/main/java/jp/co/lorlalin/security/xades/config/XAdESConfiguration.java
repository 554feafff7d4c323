/*
 * Holds the settings that callers pass to the signing and verification library, and checks each
 * value in its setter. An invalid value is logged at SEVERE through XAdESLogManager and rejected
 * with XAdESParameterException, and the old value is kept. Scalar settings are plain fields with
 * defaults. The folder lists and the TSA list are ArrayLists created on first add, so a fresh
 * instance reports zero counts and its indexed getters return null. Policy OID sets are parsed
 * with Oid into new sets, while package-private accessors expose or replace the live lists and
 * sets directly, and nothing here is synchronized.
 */
package jp.co.lorlalin.security.xades.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * ライブラリ呼び出し向けの設定値を保持するクラス。<br>
 * setter系メソッド内でパラメータの値はチェックされ、不正な場合はXAdESParameterExceptionが送出される。
 */
public final class XAdESConfiguration {
    /**
     * Selectors for addFolder: they choose which of the three folder lists gets the path and which
     * error message is used. Any other value selects no list.
     */
    private static final int ADD_TYPE_ESCERT = 0;
    private static final int ADD_TYPE_TRUST = 1;
    private static final int ADD_TYPE_TSA = 2;

    /**
     * Accepted values of setCounterSignatureExtensionMode. The field defaults to 1, which is
     * CS_EXTENSION_MODE_VALID_ALL.
     */
    public static final int CS_EXTENSION_MODE_VALID_ALL = 1;
    public static final int CS_EXTENSION_MODE_VALID_POSSIBLE = 2;
    /**
     * Defaults for the two offsets. The setters accept any value of zero or more, so these can be
     * replaced by 0 but not by a negative number.
     */
    public static final int DEFAULT_EXTENSION_END_DAY_OFFSET = 5;
    public static final int DEFAULT_EXTENSION_START_DAY_OFFSET = 10;
    /**
     * Each message is passed both to the thrown XAdESParameterException and to the SEVERE log
     * entry, so the message identifies which setting was rejected.
     */
    private static final String EX_MSG_001 = "証明書取得先フォルダパスが不正です。";
    private static final String EX_MSG_002 = "トラストアンカー取得先フォルダパスが不正です。";
    private static final String EX_MSG_003 = "TSA検証情報取得先フォルダパスが不正です。";
    private static final String EX_MSG_004 = "XAdESTSAパラメータが不正です。";
    private static final String EX_MSG_005 = "カウンタ署名延長モードが不正です。";
    private static final String EX_MSG_006 = "延長期限日計算値が不正です。";
    private static final String EX_MSG_007 = "延長フォーマットが不正です。";
    private static final String EX_MSG_008 = "延長開始日計算値が不正です。";
    private static final String EX_MSG_009 = "失効検証方法が不正です。";
    private static final String EX_MSG_010 = "取得対象のリストが宣言されていません。";
    private static final String EX_MSG_011 = "パラメータが不正です。";
    private static final String EX_MSG_012 = "範囲外のインデックスを指定しました。";
    private static final String EX_MSG_013 = "CRL動的取得環境ではありません。";
    private static final String EX_MSG_014 = "署名者検証用証明書取得先フォルダArrayListが不正です。";
    private static final String EX_MSG_015 = "トラストアンカー取得先フォルダArrayListが不正です。";
    private static final String EX_MSG_016 = "TSA検証情報取得先フォルダArrayListが不正です。";
    private static final String EX_MSG_017 = "TSAアクセス設定ArrayListが不正です。";
    private static final String EX_MSG_018 = "署名データフォーマットが不正です。";
    private static final String EX_MSG_019 = "署名者証明書ポリシIDが不正です。";
    private static final String EX_MSG_020 = "TSA証明書ポリシIDが不正です。";

    /**
     * The only value setExtensionFormat accepts, and the same as the field default of 1.
     */
    public static final int FORMAT_ETSI_V132 = 1;

    /**
     * Accepted values of setVerifyRevocationMode; the field default of 1 means CRL.
     */
    public static final int REVOCATION_MODE_CRL = 1;
    public static final int REVOCATION_MODE_OCSP = 2;

    /**
     * Accepted values of setSignatureFormat; the field default of 1 means XAdES.
     */
    public static final int SIGNATURE_FORMAT_XADES = 1;
    public static final int SIGNATURE_FORMAT_XMLDSIG = 2;

    /*
     * 設定値をそのまま保持する変数群
     */
    private boolean m_fAllowedToUseExternalValidationDataOfESX = false;
    private boolean m_fCRLDownload = false;
    private boolean m_fGenerateCompleteRefs = false;
    private boolean m_fSigningTimeVerify = false;
    private int m_nCounterSignatureExtensionMode = 1;
    private int m_nExtensionEndDayOffset = DEFAULT_EXTENSION_END_DAY_OFFSET;
    private int m_nExtensionFormat = 1;
    private int m_nExtensionStartDayOffset = DEFAULT_EXTENSION_START_DAY_OFFSET;
    private int m_nSignatureFormat = 1;
    private int m_nVerifyRevocationMode = 1;
    /**
     * Stays null until setRetrieveCRLConfiguration is given a non-null instance. That setter never
     * sets it back to null.
     */
    private XAdESRetrieveCRLConfiguration m_oRetrieveCRLConfiguration = null;
    /**
     * The three folder lists and the TSA list start as null and are created on first add. The
     * package-private setters can replace them with a caller's list, which is then shared rather
     * than copied.
     */
    private ArrayList<String> m_vESCertStoreFolder = null;
    /**
     * Both sets hold OIDs in the form produced by Oid.toString. Null means no policy requirement
     * was set.
     */
    private Set<String> m_vSignerCertPolicyIdentifiers = null;
    private ArrayList<String> m_vTrustAnchorFolder = null;
    private Set<String> m_vTSACertPolicyIdentifiers = null;
    private ArrayList<String> m_vTSACertStoreFolder = null;
    private ArrayList<XAdESTSAConfiguration> m_vTSAConfiguration = null;

    // 署名者証明書、TS証明書用、それぞれのCRLVerify要求項目
    private boolean m_fCRLVerifyForSigner = true;
    /**
     * Both CRL flags start true, so isCRLVerify reports true until either one is turned off.
     */
    private boolean m_fCRLVerifyForTS = true;
    // CRLDownloaderの有効化/無効化
    private boolean m_fEnableCRLDownloader = false;

    /**
     * 保持する証明書取得先フォルダのパス文字列を配列に追加する。
     * @param sFolderPath 取得先フォルダのパス文字列
     * @throws XAdESParameterException パス文字列がnullまたは空の場合
     */
    public void addESCertStoreFolder(String sFolderPath) throws XAdESParameterException {
        addFolder(sFolderPath, ADD_TYPE_ESCERT);
    }

    /**
     * Chooses the list and message for nFlg, then rejects a null or empty path. The list is
     * created before the path is checked, so a rejected call still leaves an empty list behind.
     * For example, addTrustAnchorFolder("") on a new instance creates m_vTrustAnchorFolder, logs
     * EX_MSG_002 and throws, and countTrustAnchorFolder still returns 0.
     */
    private void addFolder(String sFPath, int nFlg) throws XAdESParameterException {
        String sErrMsg = null;
        ArrayList<String> vStoreFolder = null;
        // Each branch creates its list on first use and picks the matching message, so the three
        // lists share one lifecycle.
        if (nFlg == ADD_TYPE_ESCERT) {
            sErrMsg = EX_MSG_001;
            if (m_vESCertStoreFolder == null) {
                m_vESCertStoreFolder = new ArrayList<String>();
            }
            vStoreFolder = m_vESCertStoreFolder;
        } else if (nFlg == ADD_TYPE_TRUST) {
            sErrMsg = EX_MSG_002;
            if (m_vTrustAnchorFolder == null) {
                m_vTrustAnchorFolder = new ArrayList<String>();
            }
            vStoreFolder = m_vTrustAnchorFolder;
        } else if (nFlg == ADD_TYPE_TSA) {
            sErrMsg = EX_MSG_003;
            if (m_vTSACertStoreFolder == null) {
                m_vTSACertStoreFolder = new ArrayList<String>();
            }
            vStoreFolder = m_vTSACertStoreFolder;
        }
        // Only null and zero length are rejected. A blank path such as " ", or a duplicate of an
        // entry already held, is accepted and appended.
        if ((sFPath == null) || (sFPath.length() == 0)) {
            XAdESParameterException e = new XAdESParameterException(sErrMsg);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
        // vStoreFolder is non-null here because the three public callers each pass one of the
        // ADD_TYPE constants.
        addItem(vStoreFolder, sFPath);
    }

    private void addItem(ArrayList<String> oList, String sItem) {
        oList.add(sItem);
    }

    /**
     * 保持するトラストアンカー取得先フォルダのパス文字列を配列に追加する。
     * @param sFolderPath 取得先フォルダのパス文字列
     * @throws XAdESParameterException パス文字列がnullまたは空の場合
     */
    public void addTrustAnchorFolder(String sFolderPath) throws XAdESParameterException {
        addFolder(sFolderPath, ADD_TYPE_TRUST);
    }

    /**
     * 保持するTSA検証情報取得先フォルダのパス文字列を配列に追加する。
     * @param sFolderPath 取得先フォルダのパス文字列
     * @throws XAdESParameterException パス文字列がnullまたは空の場合
     */
    public void addTSACertStoreFolder(String sFolderPath) throws XAdESParameterException {
        addFolder(sFolderPath, ADD_TYPE_TSA);
    }

    /**
     * TSAのアクセス設定を配列に追加する。
     * @param oTSAConfig TSAのアクセス設定インスタンス
     * @throws XAdESParameterException アクセス設定がnullの場合
     */
    public void addTSAConfiguration(XAdESTSAConfiguration oTSAConfig) throws XAdESParameterException {
        // Null is rejected before the list is created, so a failed first call leaves
        // m_vTSAConfiguration null. The same instance may be added more than once; it is stored by
        // reference.
        if (oTSAConfig == null) {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_004);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_004, e);
            throw e;
        } else {
            if (m_vTSAConfiguration == null) {
                m_vTSAConfiguration = new ArrayList<XAdESTSAConfiguration>();
            }
            m_vTSAConfiguration.add(oTSAConfig);
        }
    }

    /**
     * Shared null check for the package-private list setters. The thrown exception carries the
     * caller's message, while the log entry uses the general EX_MSG_011.
     */
    private void checkParamObject(Object oParam, String sErrMsg) throws XAdESParameterException {
        if (oParam == null) {
            XAdESParameterException e = new XAdESParameterException(sErrMsg);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_011, e);
            throw e;
        }
    }

    /**
     * Builds a new HashSet by parsing each non-null element as an Oid and storing Oid.toString, so
     * the result shares no storage with the argument. Null elements are skipped, a null set yields
     * null, and an empty set yields an empty set. For example, {"1.2.3", null} yields {"1.2.3"}.
     * The first element that Oid cannot parse throws GSSException, and the partly built set is
     * dropped.
     */
    private Set<String> copyCertPolicyIds(Set<String> vPolicyIds) throws GSSException {
        Set<String> vSet = null;
        if (vPolicyIds != null) {
            int nSize = vPolicyIds.size();
            vSet = new HashSet<String>(nSize);
            Iterator<String> vIte = vPolicyIds.iterator();
            Oid oid = null;
            String sElement = null;
            while (vIte.hasNext()) {
                sElement = vIte.next();
                if (sElement != null) {
                    oid = new Oid(sElement);
                    vSet.add(oid.toString());
                } else {
                    continue;
                }
            }
            return vSet;
        }
        return vSet;
    }

    /**
     * Treats a list that was never created as empty, so the count methods return 0 instead of
     * failing.
     */
    private int count(List<?> oList) {
        int nCnt = 0;
        if (oList != null) {
            nCnt = oList.size();
        }
        return nCnt;
    }

    /**
     * 保持する証明書取得先フォルダの数を返す。
     * @return 証明書取得先フォルダの数
     */
    public int countESCertStoreFolder() {
        // Returns 0 both before the first add and after a rejected first add, since that leaves an
        // empty list.
        return count(m_vESCertStoreFolder);
    }

    /**
     * 保持するトラストアンカー取得先フォルダの数を返す。
     * @return トラストアンカー取得先フォルダの数
     */
    public int countTrustAnchorFolder() {
        return count(m_vTrustAnchorFolder);
    }

    /**
     * 保持するTSA検証情報取得先フォルダの数を返す。
     * @return TSA検証情報取得先フォルダの数
     */
    public int countTSACertStoreFolder() {
        return count(m_vTSACertStoreFolder);
    }

    /**
     * 保持しているTSAパラメータの数を返す。
     * @return 保持しているTSAパラメータの数
     */
    public int countTSAConfiguration() {
        return count(m_vTSAConfiguration);
    }

    /**
     * カウンタ署名延長モードの設定値を返す。
     * @return カウンタ署名延長モードの設定値
     */
    public int getCounterSignatureExtensionMode() {
        return m_nCounterSignatureExtensionMode;
    }

    /**
     * 保持する証明書取得先フォルダの配列を取得する。
     * @return 証明書取得先フォルダのパス文字列が格納された配列
     */
    ArrayList<String> getESCertStoreFolder() {
        // Hands out the live list, or null before the first add, not a copy. Changes made through
        // it show in the counts and the indexed getter.
        return m_vESCertStoreFolder;
    }

    /**
     * 保持する証明書取得先フォルダの配列から1件取得する。
     * 配列が作成されていない場合はnullを返す。
     * @param nIndex 配列のインデックス
     * @return 証明書取得先フォルダのパス文字列
     * @throws XAdESParameterException 範囲外のインデックスの場合
     */
    public String getESCertStoreFolder(int nIndex) throws XAdESParameterException {
        return getItem(m_vESCertStoreFolder, nIndex);
    }

    /**
     * ExtensionEndOffsetの計算式の設定値を返す。
     * 
     * @return ExtensionEndOffsetの計算式の設定値
     */
    public int getExtensionEndDayOffset() {
        return m_nExtensionEndDayOffset;
    }

    /**
     * 保持する延長した署名のフォーマットを取得する。
     * @return フォーマット設定値
     */
    public int getExtensionFormat() {
        return m_nExtensionFormat;
    }

    /**
     * ExtensionStartOffsetの計算式の設定値を返す。
     * 
     * @return ExtensionStartOffsetの計算式の設定値
     */
    public int getExtensionStartDayOffset() {
        return m_nExtensionStartDayOffset;
    }

    /**
     * Shared by the three indexed folder getters. An index outside 0..size-1 is logged at WARNING
     * and SEVERE and rethrown as XAdESParameterException with the original as cause. A list that
     * was never created raises NullPointerException, which is only logged, so the method returns
     * null. For example, getTSACertStoreFolder(0) on a new instance returns null, while after one
     * add getTSACertStoreFolder(1) throws.
     */
    private String getItem(ArrayList<String> oList, int nIndex) throws XAdESParameterException {
        String sTmp = null;
        try {
            sTmp = oList.get(nIndex);
        } catch (IndexOutOfBoundsException e) {
            XAdESParameterException ee = new XAdESParameterException(e.getMessage());
            ee.initCause(e);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, EX_MSG_011, e);
            oLog.log(Level.SEVERE, EX_MSG_012, ee);
            throw ee;
        } catch (NullPointerException e) {
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, EX_MSG_010, e);
        }
        return sTmp;
    }

    /**
     * 保持するCRL動的取得設定を取得する。
     * @return XAdESRetrieveCRLConfigurationのインスタンス
     */
    public XAdESRetrieveCRLConfiguration getRetrieveCRLConfiguration() {
        return m_oRetrieveCRLConfiguration;
    }

    /**
     * 設定された署名フォーマットを返す。
     * @return 署名フォーマットの設定値。
     */
    public int getSignatureFormat() {
        return m_nSignatureFormat;
    }

    /**
     * 署名者証明書が満たすべきポリシーOIDのリストの複製を取得する。
     * 設定されていない場合はnullを返す。
     * 
     * @return 署名者証明書ポリシID
     */
    public Set<String> getSignerCertificatePolicyIdentifiers() {
        // Returns a fresh copy built by copyCertPolicyIds, so changes to the result do not reach
        // the stored set. If an element fails to parse, the exception is printed and null is
        // returned, the same result as when nothing is set.
        if (this.getSignerCertPolicyIdentifiersPrv() == null) {
            return null;
        }
        Set<String> vReturnSet = null;
        try {
            vReturnSet = copyCertPolicyIds(this.getSignerCertPolicyIdentifiersPrv());
        } catch (GSSException e) {
            e.printStackTrace();
        }
        return vReturnSet; // 複製を返す
    }

    /**
     * Package-private access to the live set, without copying.
     * setSignerCertificatePolicyIdentifiers clears this set before replacing it.
     */
    Set<String> getSignerCertPolicyIdentifiersPrv() {
        return m_vSignerCertPolicyIdentifiers;
    }

    ArrayList<String> getTrustAnchorFolder() {
        return m_vTrustAnchorFolder;
    }

    /**
     * 保持するトラストアンカー取得先フォルダの配列から1件取得する。
     * 配列が作成されていない場合はnullを返す。
     * @param nIndex 配列のインデックス
     * @return トラストアンカー取得先フォルダのパス文字列
     * @throws XAdESParameterException 範囲外のインデックスの場合
     */
    public String getTrustAnchorFolder(int nIndex) throws XAdESParameterException {
        return getItem(m_vTrustAnchorFolder, nIndex);
    }

    /**
     * TSA証明書が満たすべきポリシーOIDのリストの複製を取得する。
     * 設定されていない場合はnullを返す。
     * 
     * @return TSA証明書ポリシID
     */
    public Set<String> getTSACertificatePolicyIdentifiers() {
        // Same copy-on-read as the signer variant: null when unset, and a new set otherwise.
        if (this.getTSACertPolicyIdentifiersPrv() == null) {
            return null;
        }
        Set<String> vReturnSet = null;
        try {
            vReturnSet = copyCertPolicyIds(this.getTSACertPolicyIdentifiersPrv());
        } catch (GSSException e) {
            e.printStackTrace();
        }
        return vReturnSet;
    }

    Set<String> getTSACertPolicyIdentifiersPrv() {
        return m_vTSACertPolicyIdentifiers;
    }

    ArrayList<String> getTSACertStoreFolder() {
        return m_vTSACertStoreFolder;
    }

    /**
     * 保持するTSA検証情報取得先フォルダの配列から1件取得する。
     * 配列が作成されていない場合はnullを返す。
     * @param nIndex 配列のインデックス
     * @return TSA検証情報取得先フォルダのパス文字列
     * @throws XAdESParameterException 範囲外のインデックスの場合
     */
    public String getTSACertStoreFolder(int nIndex) throws XAdESParameterException {
        return getItem(m_vTSACertStoreFolder, nIndex);
    }

    /**
     * Returns the live list, not a copy. It is null until the first addTSAConfiguration or
     * setTSAConfiguration.
     */
    ArrayList<XAdESTSAConfiguration> getTSAConfiguration() {
        return m_vTSAConfiguration;
    }

    /**
     * 保持するTSAのアクセス設定を配列から一件取得する。
     * 配列が作成されていない場合はnullを返す。
     * @param nIndex インデックス
     * @return TSAのアクセス設定インスタンス
     * @throws XAdESParameterException 範囲外のインデックスの場合
     */
    public XAdESTSAConfiguration getTSAConfiguration(int nIndex) throws XAdESParameterException {
        // Repeats getItem's handling for the XAdESTSAConfiguration list: an out-of-range index
        // throws, and a list that was never created yields null.
        XAdESTSAConfiguration oTmp = null;
        try {
            oTmp = m_vTSAConfiguration.get(nIndex);
        } catch (IndexOutOfBoundsException e) {
            XAdESParameterException ee = new XAdESParameterException(e.getMessage());
            ee.initCause(e);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, EX_MSG_011, e);
            oLog.log(Level.SEVERE, EX_MSG_012, ee);
            throw ee;
        } catch (NullPointerException e) {
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, EX_MSG_010, e);
        }
        return oTmp;
    }

    /**
     * 保持する署名検証時の失効検証方法を取得する。
     * @return 失効検証方法の設定値
     */
    public int getVerifyRevocationMode() {
        return m_nVerifyRevocationMode;
    }

    /**
     * isAllowedToUseExternalValidationDataOfESXの設定値を返す。
     * @return ESXの外部検証データの使用を許可する場合はtrue
     */
    public boolean isAllowedToUseExternalValidationDataOfESX() {
        return m_fAllowedToUseExternalValidationDataOfESX;
    }

    /**
     * CRLダウンロードの設定値を返す。
     * @return CRLダウンロードを行う場合はtrue
     */
    public boolean isCRLDownload() {
        return m_fCRLDownload;
    }

    /**
     * 署名者証明書とTS証明書の双方にCRL検証の実行が指定されているかを返す。
     * 
     * @return 双方に指定されている場合はtrue
     */
    public boolean isCRLVerify() {
        // True only when both flags are true. With the signer flag true and the TS flag false, for
        // example after setCRLVerifyForTS(false), this returns false even though
        // isCRLVerifyForSigner returns true.
        if ((this.m_fCRLVerifyForSigner == true) && (this.m_fCRLVerifyForTS == true)) {
            return true;
        }
        return false;
    }

    /**
     * CompleteRefsの生成指定を返す。
     * @return CompleteRefsを生成する場合はtrue
     */
    public boolean isGenerateCompleteRefs() {
        return m_fGenerateCompleteRefs;
    }

    /**
     * 署名時刻検証の設定値を返す。
     * @return 署名時刻検証を行う場合はtrue
     */
    public boolean isSigningTimeVerify() {
        return m_fSigningTimeVerify;
    }

    /**
     * CRLDownloaderの機能が有効かを返す。
     * 
     * @return CRLDownloaderの機能が有効な場合はtrue
     */
    public boolean isEnableCRLDownloader() {
        return this.m_fEnableCRLDownloader;
    }

    /**
     * 署名者証明書のCRL検証実行が指定されているかを返す。
     * 
     * @return CRLVerifyForSignerが指定されている場合はtrue
     */
    public boolean isCRLVerifyForSigner() {
        return this.m_fCRLVerifyForSigner;
    }

    /**
     * TS証明書のCRL検証実行が指定されているかを返す。
     * 
     * @return CRLVerifyForTSが指定されている場合はtrue
     */
    public boolean isCRLVerifyForTS() {
        return this.m_fCRLVerifyForTS;
    }

    /**
     * ESXの外部検証データの使用許可を設定する。
     * @param fAllowed 使用を許可する場合はtrue
     */
    public void setAllowedToUseExternalValidationDataOfESX(boolean fAllowed) {
        this.m_fAllowedToUseExternalValidationDataOfESX = fAllowed;
    }

    /**
     * カウンタ署名延長モード設定を更新する。
     * @param nMode カウンタ署名延長モードの設定値
     * @throws XAdESParameterException カウンタ署名延長モードが不正の場合
     */
    public void setCounterSignatureExtensionMode(int nMode) throws XAdESParameterException {
        // Any value other than 1 or 2 is rejected, and the previous mode is kept.
        if ((nMode != CS_EXTENSION_MODE_VALID_ALL) && (nMode != CS_EXTENSION_MODE_VALID_POSSIBLE)) {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_005);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_005, e);
            throw e;
        }
        m_nCounterSignatureExtensionMode = nMode;
    }

    /**
     * CRLダウンロードを指定する。
     * @param fDownload CRLダウンロードを行う場合はtrue
     */
    public void setCRLDownload(boolean fDownload) {
        m_fCRLDownload = fDownload;
    }

    /**
     * 署名者証明書とTS証明書の双方のCRL検証の実行を指定する。
     * 
     * @param fCRLVerify CRL検証を実行する場合はtrue
     */
    public void setCRLVerify(boolean fCRLVerify) {
        // Writes both per-certificate flags, overwriting any separate choice made earlier with
        // setCRLVerifyForSigner or setCRLVerifyForTS.
        m_fCRLVerifyForSigner = fCRLVerify;
        m_fCRLVerifyForTS = fCRLVerify;
    }

    /**
     * 署名者検証用証明書のパス文字列配列を指定する。
     * @param vESFolder 署名者検証用証明書のパス配列
     */
    void setESCertStoreFolder(ArrayList<String> vESFolder) throws XAdESParameterException {
        // The list is stored as given, not copied, and replaces any list built by
        // addESCertStoreFolder. Later changes the caller makes to it are seen here.
        checkParamObject(vESFolder, EX_MSG_014);
        m_vESCertStoreFolder = vESFolder;
    }

    /**
     * ExtensionEndOffsetの計算式に使用する値を設定する。
     * 
     * @param nOffset ExtensionEndOffsetの計算式の設定値
     * @throws XAdESParameterException ExtensionEndOffsetの計算式の設定値が不正の場合
     */
    public void setExtensionEndDayOffset(int nOffset) throws XAdESParameterException {
        // Zero is allowed. Only negative values are rejected, and then the old offset stays.
        if (nOffset >= 0) {
            m_nExtensionEndDayOffset = nOffset;
        } else {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_006);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_006, e);
            throw e;
        }
    }

    /**
     * 署名延長を行う場合のフォーマットを指定する。
     * @param nFormat 延長フォーマットの設定値
     * @throws XAdESParameterException 延長フォーマットの設定値が不正の場合
     */
    public void setExtensionFormat(int nFormat) throws XAdESParameterException {
        // FORMAT_ETSI_V132 is the only format accepted. Any other value throws and keeps the
        // current one.
        if (nFormat == FORMAT_ETSI_V132) {
            m_nExtensionFormat = nFormat;
        } else {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_007);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_007, e);
            throw e;
        }
    }

    /**
     * ExtensionStartOffsetの計算式に使用する値を設定する。
     * 
     * @param nOffset ExtensionStartOffsetの計算式の設定値
     * @throws XAdESParameterException ExtensionStartOffsetの計算式の設定値が不正の場合
     */
    public void setExtensionStartDayOffset(int nOffset) throws XAdESParameterException {
        if (nOffset >= 0) {
            m_nExtensionStartDayOffset = nOffset;
        } else {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_008);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_008, e);
            throw e;
        }
    }

    /**
     * CompleteRefsの生成を指定する。
     * @param fRefs CompleteRefsを生成する場合はtrue
     */
    public void setGenerateCompleteRefs(boolean fRefs) {
        m_fGenerateCompleteRefs = fRefs;
    }

    /**
     * CRL動的取得設定を指定する。
     * @param oConfig XAdESRetrieveCRLConfigurationのインスタンス
     * @throws XAdESParameterException インスタンスがnullの場合
     */
    public void setRetrieveCRLConfiguration(XAdESRetrieveCRLConfiguration oConfig) throws XAdESParameterException {
        // Null is rejected, so once a configuration is set it cannot be cleared back to null
        // through this method.
        if (oConfig != null) {
            m_oRetrieveCRLConfiguration = oConfig;
        } else {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_013);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_013, e);
            throw e;
        }
    }

    /**
     * 署名形式を設定する。
     * @param nFormat 署名形式設定値
     * @throws XAdESParameterException 署名形式が不正な場合
     */
    public void setSignatureFormat(int nFormat) throws XAdESParameterException {
        // Values other than SIGNATURE_FORMAT_XADES and SIGNATURE_FORMAT_XMLDSIG throw and leave
        // the format unchanged.
        if ((nFormat != SIGNATURE_FORMAT_XADES) && (nFormat != SIGNATURE_FORMAT_XMLDSIG)) {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_018);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_018, e);
            throw e;
        }
        m_nSignatureFormat = nFormat;
    }

    /**
     * 署名者証明書が満たすべきポリシーOIDのリストを設定する
     * 
     * @param vPolicyIds
     *        ポリシーOIDのリストを示すSet<String>型インスタンス、設定しない場合はnull
     * @throws XAdESParameterException
     *         署名者証明書ポリシIDが不正の場合
     */
    public void setSignerCertificatePolicyIdentifiers(Set<String> vPolicyIds) throws XAdESParameterException {
        Set<String> vSet = null;
        try {
            // Parsing comes first, so an invalid OID throws before the stored set is touched and
            // the earlier set survives intact. A null argument passes through as null and removes
            // the requirement.
            vSet = copyCertPolicyIds(vPolicyIds);
        } catch (GSSException gsse) {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_019);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_019, e);
            e.initCause(gsse);
            throw e;
        }
        // The old set is emptied before the new one is assigned, so anyone holding it through
        // getSignerCertPolicyIdentifiersPrv sees it become empty. Copies returned by the public
        // getter are not affected.
        if (this.getSignerCertPolicyIdentifiersPrv() != null) {
            this.getSignerCertPolicyIdentifiersPrv().clear();
        }
        this.setSignerCertPolicyIdentifiersPrv(vSet);
    }

    /**
     * Stores the set by reference with no OID parsing, unlike the public setter.
     */
    void setSignerCertPolicyIdentifiersPrv(Set<String> vPolicyIds) {
        m_vSignerCertPolicyIdentifiers = vPolicyIds;
    }

    /**
     * 署名時刻検証を行うかを設定する。
     * @param fVerify 署名時刻検証を行う場合はtrue
     */
    public void setSigningTimeVerify(boolean fVerify) {
        m_fSigningTimeVerify = fVerify;
    }

    /**
     * トラストアンカー取得先フォルダのパス文字列配列を設定する。
     * @param vTAFolder トラストアンカー取得先フォルダのパス文字列配列
     */
    void setTrustAnchorFolder(ArrayList<String> vTAFolder) throws XAdESParameterException {
        checkParamObject(vTAFolder, EX_MSG_015);
        m_vTrustAnchorFolder = vTAFolder;
    }

    /**
     * TSA証明書が満たすべきポリシーOIDのリストを設定する
     * 
     * @param vPolicyIds
     *        ポリシーOIDのリストを示すSet<String>型インスタンス、設定しない場合はnull
     * @throws XAdESParameterException
     *         TSA証明書ポリシIDが不正の場合
     */
    public void setTSACertificatePolicyIdentifiers(Set<String> vPolicyIds) throws XAdESParameterException {
        // Same order as the signer variant: parse into a new set first, then clear and replace the
        // old one.
        Set<String> vSet = null;
        try {
            vSet = copyCertPolicyIds(vPolicyIds);
        } catch (GSSException gsse) {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_020);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_020, e);
            e.initCause(gsse);
            throw e;
        }
        if (this.getTSACertPolicyIdentifiersPrv() != null) {
            this.getTSACertPolicyIdentifiersPrv().clear();
        }
        this.setTSACertPolicyIdentifiersPrv(vSet);
    }

    void setTSACertPolicyIdentifiersPrv(Set<String> vPolicyIds) {
        m_vTSACertPolicyIdentifiers = vPolicyIds;
    }

    /**
     * TSA検証情報取得先フォルダのパス文字列配列を設定する。
     * @param vTSAFolder TSA検証情報取得先フォルダのパス文字列配列
     */
    void setTSACertStoreFolder(ArrayList<String> vTSAFolder) throws XAdESParameterException {
        // Stored by reference, like the other package-private list setters; only null is refused.
        checkParamObject(vTSAFolder, EX_MSG_016);
        m_vTSACertStoreFolder = vTSAFolder;
    }

    /**
     * TSAパラメータを格納したArrayListを保持する領域を更新する。
     * @param vTSAConfig TSAパラメータを保持するArrayList
     */
    void setTSAConfiguration(ArrayList<XAdESTSAConfiguration> vTSAConfig) throws XAdESParameterException {
        // Replaces the whole TSA list, including entries added through addTSAConfiguration, with
        // the caller's own list.
        checkParamObject(vTSAConfig, EX_MSG_017);
        m_vTSAConfiguration = vTSAConfig;
    }

    /**
     * 失効検証方法を設定する。
     * @param nMode 失効検証方法設定値
     * @throws XAdESParameterException 失効検証方法が不正の場合
     */
    public void setVerifyRevocationMode(int nMode) throws XAdESParameterException {
        // Only REVOCATION_MODE_CRL and REVOCATION_MODE_OCSP are accepted; anything else keeps the
        // current mode.
        if ((nMode != REVOCATION_MODE_CRL) && (nMode != REVOCATION_MODE_OCSP)) {
            XAdESParameterException e = new XAdESParameterException(EX_MSG_009);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, EX_MSG_009, e);
            throw e;
        }
        m_nVerifyRevocationMode = nMode;
    }

    /**
     * CRLDownloaderの機能を有効化/無効化する。
     * 
     * @param fEnable CRLDownloaderの機能を有効化する場合はtrue
     */
    public void setEnableCRLDownloader(boolean fEnable) {
        this.m_fEnableCRLDownloader = fEnable;
    }

    /**
     * 署名者証明書のCRL検証の実行を指定する。
     * 
     * @param fCRLVerify 署名者証明書に対してCRL検証を実行する場合はtrue
     */
    public void setCRLVerifyForSigner(boolean fCRLVerify) {
        // Changes only the signer flag, and through it the result of isCRLVerify.
        this.m_fCRLVerifyForSigner = fCRLVerify;
    }

    /**
     * タイムスタンプ証明書のCRL検証の実行を指定する。
     * 
     * @param fCRLVerify タイムスタンプ証明書に対してCRL検証を実行する場合はtrue
     */
    public void setCRLVerifyForTS(boolean fCRLVerify) {
        this.m_fCRLVerifyForTS = fCRLVerify;
    }

    @Override
    public String toString() {
        // Lists, sets and the CRL configuration are appended through their own toString, and null
        // fields print as "null".
        StringBuilder buffer = new StringBuilder();
        buffer.append("[XAdESConfiguration:");
        buffer.append(" m_vESCertStoreFolder: ").append(m_vESCertStoreFolder);
        buffer.append(" m_vTrustAnchorFolder: ").append(m_vTrustAnchorFolder);
        buffer.append(" m_vTSACertStoreFolder: ").append(m_vTSACertStoreFolder);
        buffer.append(" m_vTSAConfiguration: ").append(m_vTSAConfiguration);
        // The platform line separator divides the list fields from the scalar settings in the
        // output.
        buffer.append(System.getProperty("line.separator"));
        buffer.append(" m_nSignatureFormat: ").append(m_nSignatureFormat);
        buffer.append(" m_fGenerateCompleteRefs: ").append(m_fGenerateCompleteRefs);
        buffer.append(" m_nCounterSignatureExtensionMode: ").append(m_nCounterSignatureExtensionMode);
        buffer.append(" m_nExtensionFormat: ").append(m_nExtensionFormat);
        buffer.append(" m_nExtensionStartDayOffset: ").append(m_nExtensionStartDayOffset);
        buffer.append(" m_nExtensionEndDayOffset: ").append(m_nExtensionEndDayOffset);
        buffer.append(" m_nVerifyRevocationMode: ").append(m_nVerifyRevocationMode);
        buffer.append(" m_oRetrieveCRLConfiguration: ").append(m_oRetrieveCRLConfiguration);
        buffer.append(" m_fCRLDownload: ").append(m_fCRLDownload);
        buffer.append(" m_fCRLVerifyForSigner: ").append(m_fCRLVerifyForSigner);
        buffer.append(" m_fCRLVerifyForTS: ").append(m_fCRLVerifyForTS);
        buffer.append(" m_fEnableCRLDownloader: ").append(m_fEnableCRLDownloader);
        buffer.append(" m_fAllowedToUseExternalValidationDataOfESX: ").append(m_fAllowedToUseExternalValidationDataOfESX);
        buffer.append(" m_vSignerCertPolicyIdentifiers: ").append(m_vSignerCertPolicyIdentifiers);
        buffer.append(" m_vTSACertPolicyIdentifiers: ").append(m_vTSACertPolicyIdentifiers);
        buffer.append("]");
        return buffer.toString();
    }
}
