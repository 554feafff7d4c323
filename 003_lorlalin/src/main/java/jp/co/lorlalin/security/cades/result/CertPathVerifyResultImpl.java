/*
 * Collects the outcome of one certificate-path check. Certificates and CRLs are wrapped in
 * X509DataItem entries that carry two flags, one for membership in the signer's certificate chain
 * and one for trust-anchor status, and the entries are kept in two lists in insertion order. Every
 * add method goes through addX509ExtentionToList, which rejects null and skips entries the list
 * already contains. Every list getter goes through getListOfX509Objects with its own pair of
 * filters, and the indexed getters go through getX509Object. Status, failure reason and the two
 * dates are plain fields; the setters that validate log before they throw, and nothing in the
 * class is synchronized.
 */
package jp.co.lorlalin.security.cades.result;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * CertPathVerifyResult クラス
 *
 * 証明パス検証結果を処理する。証明書および失効権限証明書の検証結果を含む。
 */
public class CertPathVerifyResultImpl implements CertPathVerifyResult {

    /**************************************************
     * class definition
     **************************************************/
    private enum SIGNERCHAIN {
        /**
         * Filter for getListOfX509Objects: SIGNER keeps entries flagged as part of the signer's
         * chain, OTHER keeps the unflagged ones, and NO_SPECIFY keeps both.
         */
        SIGNER,
        OTHER,
        NO_SPECIFY
    }
    
    /**
     * ONLY keeps entries added through addTrustAnchorCertificate, and NO_SPECIFY applies no
     * trust-anchor filter at all.
     */
    private enum TRUSTANCHOR_CERT {
        ONLY,
        NO_SPECIFY
    }

    /**************************************************
     * private const definition
     **************************************************/
    private static final long serialVersionUID = 20091027113200L;
    
    /**
     * エラーメッセージ
     */
    private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";
    /**
     * Shared by setStatus and by the index check in getX509Object.
     */
    private static final String ERR_MSG_002 = "パラメータが範囲外です。";

    /**
     * ログメッセージ
     */
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";
    /**
     * Logged only when an indexed read fails; failures in the setters and add methods log the
     * set-failure message instead.
     */
    private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";

    /**************************************************
     * private member variable
     **************************************************/
    /**
     * 証明パス検証失敗理由
     */
    private int m_nFailureReason;
    /**
     * 証明パス検証ステータス
     */
    private int m_nStatus;
    /**
     * 証明パス検証日付
     */
    private Calendar m_oValidationDate;
    /**
     * CRL/OCSP 検証日付
     */
    private Calendar m_oValidationDateForRevocationInfo;
    /**
     * 証明書リスト
     */
    private ArrayList<X509DataItem> m_vCeitificates;
    /**
     * CRL リスト
     */
    private ArrayList<X509DataItem> m_vCRLs;

    /**
     * CertPathVerifyResultImplクラスのインスタンスを生成します。
     */
    public CertPathVerifyResultImpl() {

        // null初期化
        this.m_nFailureReason = REASON_CERTPATH_NO_ERROR;
        // A fresh result reads as success with no error code and null dates until the setters
        // change them.
        this.m_nStatus = STATUS_SUCCESS;
        this.m_oValidationDate = null;
        this.m_oValidationDateForRevocationInfo = null;
        // リスト生成
        this.m_vCeitificates = new ArrayList<X509DataItem>();
        // Both lists start empty and never become null, so size and iteration need no null checks.
        // Trust anchors share the certificate list with ordinary certificates and are told apart
        // only by the flag on their X509DataItem.
        this.m_vCRLs = new ArrayList<X509DataItem>();
    }

    /*************************************************
     * public methods
     ************************************************/
    /**
     * 証明書オブジェクトを追加します。
     * <p>
     * 引数で指定された証明書を新たに追加します。同じ内容の項目が既にある場合は追加しません。
     * </p>
     *
     * @param oCertificate X509Certificateオブジェクト
     * @param fIncludingCertificateChain 証明書チェインか否か
     * @throws CAdESParameterException oCertificate が null
     */
    public final void addCertificate(X509Certificate oCertificate, boolean fIncludingCertificateChain)
    		throws CAdESParameterException {

        // メンバに登録
        addX509ExtentionToList(this.m_vCeitificates, oCertificate, fIncludingCertificateChain, false);
    }

    /**
     * CRL オブジェクトを追加します。
     * <p>
     * 引数で指定された CRL を新たに追加します。同じ内容の項目が既にある場合は追加しません。
     * </p>
     *
     * @param oCRL X509CRLオブジェクト
     * @param fIncludingCertificateChain 証明書チェインか否か
     * @throws CAdESParameterException oCRL が null
     */
    public final void addCRL(X509CRL oCRL, boolean fIncludingCertificateChain) throws CAdESParameterException {

        // メンバに登録
        addX509ExtentionToList(this.m_vCRLs, oCRL, fIncludingCertificateChain, false);
    }

    /**
     * 信頼済み証明書を追加します。
     * <p>
     * 引数で指定された信頼済み証明書を新たに追加します。
     * </p>
     * <ul>
     * <li>引数がnullの場合例外を投げる
     * <li>引数がnullの場合バッファに追加しない
     * </ul>
     *
     * @param oCertificate X509Certificateオブジェクト
     * @param fIncludingCertificateChain 証明書チェインか否か
     * @throws CAdESParameterException oCertificate が null
     */
    public final void addTrustAnchorCertificate(X509Certificate oCertificate, boolean fIncludingCertificateChain)
    		throws CAdESParameterException {

        // メンバに登録
        this.addX509ExtentionToList(this.m_vCeitificates, oCertificate, fIncludingCertificateChain, true);
    }

    /**
     * 証明書オブジェクトCertificatesの件数を取得します.
     * 
     * @return 証明書オブジェクトCertificatesの件数
     */
    public final int countAllCertificate() {

        // Counts every certificate entry, trust anchors included, because they live in the same
        // list.
        return this.m_vCeitificates.size();
    }

    /**
     * X509CRLオブジェクトCRLsの件数を取得します.
     * @return X509CRLオブジェクトCRLsの件数
     */
    public final int countAllCRL() {

        // Repeats were skipped on add, so this counts the entries that X509DataItem equality
        // treats as distinct.
        return this.m_vCRLs.size();
    }

    /**
     * 格納された証明書オブジェクトをすべて取得します。
     *
     * @return 証明書オブジェクトが存在する場合、X509CertificateのArrayListが返ります。
     * 存在しない場合、null が返ります。
     */
    public final ArrayList<X509Certificate> getAllCertificates() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509Certificate>) getListOfX509Objects(m_vCeitificates,
        		SIGNERCHAIN.NO_SPECIFY,
        		TRUSTANCHOR_CERT.NO_SPECIFY);
    }

    /**
     * 格納された CRL オブジェクトをすべて取得します。
     *
     * @return CRL オブジェクトが存在する場合、X509CRL の ArrayList が返ります。
     * 存在しない場合、null が返ります。
     */
    public final ArrayList<X509CRL> getAllCRLs() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509CRL>) getListOfX509Objects(m_vCRLs,
        		SIGNERCHAIN.NO_SPECIFY,
        		TRUSTANCHOR_CERT.NO_SPECIFY);
    }
    
    /**
     * 格納された信頼済み証明書すべてを取得します。
     *
     * @return 信頼済み証明書が存在する場合、X509Certificateの ArrayList が返ります。
     * 存在しない場合、null が返ります。
     */
    public final ArrayList<X509Certificate> getAllTrustAnchorCertificates() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509Certificate>) getListOfX509Objects(
        		m_vCeitificates,
        		SIGNERCHAIN.NO_SPECIFY,
        		TRUSTANCHOR_CERT.ONLY);
    }

    /**
     * 証明書オブジェクトCertificatesの引数で指定されたインデックスから証明書を取得します。
     *
     * @param nIndex 取得するインデックスを指定します。
     * @return 指定インデックスの X509Certificate が返ります。
     * @throws CAdESParameterException nIndex の値が不正です。
     */
    public final X509Certificate getCertificate(int nIndex) throws CAdESParameterException {

        // リストから指定インデックスの証明書を取得し返却
        return (X509Certificate) getX509Object(m_vCeitificates, nIndex);
    }

    /**
     * 証明書オブジェクトCertificatesを取得します。
     * <p>
     * 取得するのは、署名者の証明書チェインに含まれる証明書だけです。
     * </p>
     *
     * @return 対応する X509Certificate が存在しない場合、null が返ります。
     */
    public final ArrayList<X509Certificate> getCertificatesOfSigner() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509Certificate>) getListOfX509Objects(m_vCeitificates,
        		SIGNERCHAIN.SIGNER,
        		TRUSTANCHOR_CERT.NO_SPECIFY);
    }

    /**
     * 証明書オブジェクトCertificatesを取得します。
     * <p>
     * 取得するのは、署名者の証明書チェインに含まれない証明書だけです。
     * </p>
     *
     * @return 対応する X509Certificate が存在しない場合、null が返ります。
     */
    public final ArrayList<X509Certificate> getCertificatesOfOther() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509Certificate>) getListOfX509Objects(m_vCeitificates,
        		SIGNERCHAIN.OTHER,
        		TRUSTANCHOR_CERT.NO_SPECIFY);
    }

    /**
     * CRL オブジェクトCRLsの引数で指定されたインデックスから CRL を取得します。
     *
     * @param nIndex 取得する CRL のインデックスを指定します。
     * @return 指定インデックスの X509CRL が返ります。
     * @throws CAdESParameterException nIndex の値が不正です。
     */
    public final X509CRL getCRL(int nIndex) throws CAdESParameterException {

        // リストから指定インデックスのCRLを取得し返却
        return (X509CRL) getX509Object(m_vCRLs, nIndex);
    }

    /**
     * CRL オブジェクトCRLsを取得します。
     * <p>
     * 取得するのは、署名者の証明書チェインに含まれる X509CRL オブジェクトだけです。
     * </p>
     *
     * @return 対応する X509CRL が存在しない場合、null が返ります。
     */
    public final ArrayList<X509CRL> getCRLsOfSigner() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509CRL>) getListOfX509Objects(m_vCRLs,
        		SIGNERCHAIN.SIGNER,
        		TRUSTANCHOR_CERT.NO_SPECIFY);
    }
    
    /**
     * CRL オブジェクトCRLsを取得します。
     * <p>
     * 取得するのは、署名者の証明書チェインに含まれない X509CRL オブジェクトだけです。
     * </p>
     *
     * @return 対応する X509CRL が存在しない場合、null が返ります。
     */
    public final ArrayList<X509CRL> getCRLsOfOther() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509CRL>) getListOfX509Objects(m_vCRLs,
        		SIGNERCHAIN.OTHER,
        		TRUSTANCHOR_CERT.NO_SPECIFY);
    }

    /**
     * 証明パス検証失敗理由を表す定数を取得します。
     *
     * @return 証明パス検証失敗理由を表す定数
     */
    public final int getFailureReason() {

        // 証明パス検証失敗理由を返却
        return this.m_nFailureReason;
    }

    /**
     * 証明パス検証ステータスを取得します。
     *
     * @return 証明パス検証ステータス
     */
    public final int getStatus() {

            // 証明パス検証ステータスを返却
            return this.m_nStatus;
    }
    
    /**
     * 格納された信頼済み証明書のうち、署名者の証明書チェインに含まれるもののみを取得します。
     * 対応する X509Certificate オブジェクトが存在しない場合、 null を返します。
     *
     * @return 対応する X509Certificate オブジェクトが存在する場合、X509Certificateの ArrayList が返ります。
     * 存在しない場合、null が返ります。
     */
    public final ArrayList<X509Certificate> getTrustAnchorCertificatesOfSigner() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509Certificate>) getListOfX509Objects(m_vCeitificates,
        		SIGNERCHAIN.SIGNER,
        		TRUSTANCHOR_CERT.ONLY);
    }
    
    /**
     * 格納された信頼済み証明書のうち、署名者の証明書チェインに含まれないもののみを取得します。
     * 対応する X509Certificate オブジェクトが存在しない場合、 null を返します。
     *
     * @return 対応する X509Certificate オブジェクトが存在する場合、X509Certificateの ArrayList が返ります。
     * 存在しない場合、null が返ります。
     */
    public final ArrayList<X509Certificate> getTrustAnchorCertificatesOfOther() {

        // リストに含まれるX509Extensionを取得して返却
        return (ArrayList<X509Certificate>) getListOfX509Objects(m_vCeitificates,
        		SIGNERCHAIN.OTHER,
        		TRUSTANCHOR_CERT.ONLY);
	}

    /**
     * 証明パス検証日付を取得します。
     *
     * @return 証明パス検証日付
     */
    public final Calendar getValidationDate() {
        // 証明パス検証日付を返却
        return this.m_oValidationDate;
    }

    /**
     * CRL/OCSP 検証日付を取得します。
     *
     * @return CRL/OCSP 検証日付
     */
    public final Calendar getValidationDateForRevocationInfo() {
        // CRL/OCSP 検証日付を返却
        return this.m_oValidationDateForRevocationInfo;
    }

    /**
     * 証明パス検証失敗理由を表す定数を設定します。
     *
     * @param nReason 証明パス検証失敗理由を表す定数
     */
    public final void setFailureReason(int nReason) {

        // 証明パス検証失敗理由を設定
        this.m_nFailureReason = nReason;
    }

    /**
     * 証明パス検証ステータスを設定します。
     *
     * @param nStatus 設定する証明パス検証ステータス
     * @throws CAdESParameterException 証明パス検証ステータス値が範囲外
     */
    public final void setStatus(int nStatus) throws CAdESParameterException {

    	// Only the three status constants 0, 2 and 3 pass. For example, 1, which is RESULT_FAILURE
    	// in AbstractResult, is logged and rejected here, and the stored status stays as it was.
    	if (nStatus != STATUS_SUCCESS && nStatus != STATUS_WARNING && nStatus != STATUS_FAILURE) {
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_002);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // 証明パス検証ステータスを設定
        this.m_nStatus = nStatus;
    }
    
    /**
     * 証明パス検証日付を設定します。
     *
     * @param oValidationDate 証明パス検証日付
     * @throws CAdESParameterException oValidationDate が null
     */
    public final void setValidationDate(Calendar oValidationDate) throws CAdESParameterException {

        // オブジェクト生成チェック
        if (CAdESUtil.isNull(oValidationDate)) {
            // nullの場合例外を投げる
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_001);
            // Logged before it is thrown; a null never overwrites the stored date, so once a date
            // is set this method cannot clear it.
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // メンバに登録
        this.m_oValidationDate = oValidationDate;
    }

    /**
     * CRL/OCSP 検証日付を設定します。
     *
     * @param oValidationDate CRL/OCSP 検証日付
     * @throws CAdESParameterException oValidationDate が null
     */
    public final void setValidationDateForRevocationInfo(Calendar oValidationDate) throws CAdESParameterException {
        // オブジェクト生成チェック
        if (CAdESUtil.isNull(oValidationDate)) {
            // nullの場合例外を投げる
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_001);
            // The revocation-info date goes through the same check but is stored apart from the
            // path date, so either one may be set without the other.
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // メンバに登録
        this.m_oValidationDateForRevocationInfo = oValidationDate;
    }

    /**
     * インスタンスの文字列表現を返します。
     *
     * @return メンバ変数の内容を文字列で返却
     */
    @Override
    public String toString() {

        // The failure reason is printed in hex, and toHexString drops leading zeros, so
        // REASON_CERTPATH_ON_CRL shows as 0x60008; the two lists print through each X509DataItem's
        // toString.
        StringBuilder oBuffer = new StringBuilder();
        oBuffer.append("[CertPathVerifyResultImpl:");
        oBuffer.append(" Status: ").append(this.m_nStatus);
        oBuffer.append(" FailureReason: 0x").append(Integer.toHexString(this.m_nFailureReason));
        oBuffer.append(" ValidationDate: ").append(LogDateFormat.getDateString(this.m_oValidationDate));
        oBuffer.append(" ValidationDateForRevocationInfo: ");
        oBuffer.append(LogDateFormat.getDateString(this.m_oValidationDateForRevocationInfo));
        oBuffer.append(" Ceitificates: ");
        oBuffer.append(this.m_vCeitificates.toString());
        oBuffer.append(" CRLs: ");
        oBuffer.append(this.m_vCRLs.toString());
        oBuffer.append("]");

        return oBuffer.toString();
    }

    /*************************************************
     * private methods
     ************************************************/
    /**
     * Set a X.509 object instance to list of input
     *
     * @param vListToAdd X.509 object list
     * @param oX509Object X509Certificate Object or X509CRL Object
     * @param fIncludingCertificateChain whether including certificate chain
     * @param fIsTrustedCert whether including trusted certificate
     * @throws CAdESParameterException oX509Object is null
     */
    private void addX509ExtentionToList(ArrayList<X509DataItem> vListToAdd,
                                        X509Extension oX509Object,
                                        boolean fIncludingCertificateChain, boolean fIsTrustedCert) throws CAdESParameterException {

        // 登録するデータ項目
        X509DataItem oX509Data = null;

        // 引数チェック
        if (CAdESUtil.isNull(oX509Object)) {
            // The null check comes before wrapping, so a null never reaches X509DataItem or the
            // list, and the set-failure message is logged.
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_001);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // 登録対象が既に存在する場合は追加しない
        oX509Data = new X509DataItem(oX509Object, fIncludingCertificateChain, fIsTrustedCert);
        // contains uses X509DataItem.equals, so an entry counts as a repeat exactly when that
        // method says so. On a repeat, the earlier entry keeps its place and its flags, and the
        // call returns without error.
        if (!vListToAdd.contains(oX509Data)) {
            // Add X509 object
            vListToAdd.add(oX509Data);
        }
    }

    /**
     * From input, create sublist which contains only items matching the conditions and
     * return list which contents X509Certificate or X509CRL
     *
     * @param vInput input list
     * @param nSCType signer chain condition
     * @param nTAType trust anchor condition
     * @return List of matching items, or null when none match
     */
    private ArrayList<? extends X509Extension> getListOfX509Objects(ArrayList<X509DataItem> vInput,
                                                          SIGNERCHAIN nSCType,
                                                          TRUSTANCHOR_CERT nTAType) {

        // Return list
        ArrayList<X509Extension> vOutList = new ArrayList<X509Extension>();

        // Compare data
        X509DataItem oCmpData = null;

        // Loop the list
        for (Iterator<X509DataItem> oIt = vInput.iterator(); oIt.hasNext();) {
            // Get compare instance
            oCmpData = oIt.next();

            // Condition check, skip this loop.
            if (nTAType == TRUSTANCHOR_CERT.ONLY && !oCmpData.isTrustedCert()) {
                // Skip non-trusted certificates.
                continue;
            } else if (nSCType == SIGNERCHAIN.SIGNER && !oCmpData.isIncludingEECertChain()
            		|| nSCType == SIGNERCHAIN.OTHER && oCmpData.isIncludingEECertChain()) {
	            // signer or other certificates
	            continue;
            }

            // Add to list
            vOutList.add((X509Extension) oCmpData.getX509Data());
        }

        // It means not exists correspond item yet.
        if (vOutList.size() == 0) {
            // An empty match becomes null rather than an empty list, and an empty store gives null
            // too. For example, with a signer-chain certificate A and a trust anchor B outside the
            // chain, getTrustAnchorCertificatesOfSigner skips A as not trusted and B as not in the
            // chain, so it returns null.
            return null;
        }

        // The list holds the raw objects in insertion order. The public getters cast it to a list
        // of X509Certificate or X509CRL, which holds because in this class the certificate list
        // only ever receives certificates and the CRL list only CRLs.
        return vOutList;
    }

    /**
     * get X509 object specifed index
     *
     * @param vInput input list
     * @param nIndex index
     * @return X 509 object specifed index
     * @throws CAdESParameterException no object in the list that specifed index
     */
    private X509Extension getX509Object(ArrayList<X509DataItem> vInput, int nIndex) throws CAdESParameterException {

        // nIndex must be less than size of vInput
        if (AdESUtil.getCollectionSize(vInput) <= nIndex) {
            // The size comes from AdESUtil.getCollectionSize, and indices count over all entries
            // in insertion order, trust anchors included. For a list of 3 entries, an index of 3
            // or more is logged with the read-failure message and thrown as
            // CAdESParameterException.
            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_002);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, ee);
            throw ee;
        }

        // Return X509 object
        return (X509Extension) vInput.get(nIndex).getX509Data();
    }
}
