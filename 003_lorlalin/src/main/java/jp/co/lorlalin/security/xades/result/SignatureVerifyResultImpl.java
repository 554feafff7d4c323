/*
 * Collects the outcome of one XAdES signature verification in a mutable object: a status code, a
 * form level, failure codes, validation and invalidation times, a policy, an Id, and lists of
 * certificates, CRLs and two kinds of timestamp token results. A verifier fills it through the add
 * and set methods. Each of these rejects null or out-of-range input by logging at SEVERE and
 * throwing XAdESParameterException. Readers then use the count, get and derived methods. The two
 * timestamp lists are kept ordered by generation time as entries are inserted, and the indexed
 * getters and getCurrentATSVerifyResults return entries in that order. Certificates, CRLs and
 * failure codes are deduplicated on insert, getFailureReason only yields codes once setStatus has
 * stored a non-zero value, and no method is synchronized.
 */
package jp.co.lorlalin.security.xades.result;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.LogDateFormat;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * Each list field is created once in the constructor and never reassigned, so every method can use
 * it without a null check. The scalar fields start at 0 or null until a setter stores a value.
 */
public class SignatureVerifyResultImpl implements SignatureVerifyResult {

    /**
     * ATSが存在しない場合の世代
     */
    private static final int ATSGENERATION_LESS_THAN_XADESA = -1;
    
    private static final int COMPARE_CERTIFICATE_NUM_0 = 0;
    
    private static final int COMPARE_CRL_NUM_0 = 0;
    
    /**
     * Message texts for XAdESParameterException; each validating method picks its own constant by
     * number, and several constants share the same text.
     */
    private static final String ERR_MSG_001 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_002 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_003 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_004 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_005 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";

    private static final String ERR_MSG_006 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";

    private static final String ERR_MSG_007 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";

    private static final String ERR_MSG_008 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";

    private static final String ERR_MSG_009 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";

    private static final String ERR_MSG_010 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u307e\u305f\u306f\u7a7a\u5024\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_011 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_012 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_013 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";

    private static final String ERR_MSG_014 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u306bnull\u304c\u8a2d\u5b9a\u3055\u308c\u307e\u3057\u305f\u3002";

    private static final String ERR_MSG_015 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u7bc4\u56f2\u5916\u3067\u3059\u3002";
    
    private static final String ERR_MSG_016 = "\u751f\u6210\u6642\u523b\u304c\u672a\u8a2d\u5b9a\u3067\u3059\u3002";
    
    private static final String ERR_MSG_017 = "\u751f\u6210\u6642\u523b\u304c\u672a\u8a2d\u5b9a\u3067\u3059\u3002";

    /**
     * LOG_MSG_SEVERE_001 goes with every rejected add or set call, and LOG_MSG_SEVERE_002 with
     * every failed indexed lookup.
     */
    private static final String LOG_MSG_SEVERE_001 = "\u30c7\u30fc\u30bf\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";

    private static final String LOG_MSG_SEVERE_002 = "\u30c7\u30fc\u30bf\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";

    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = -129489445545927456L;

    /**
     * タイムスタンプトークン検証 結果群
     */
    private ArrayList<TimeStampTokenVerifyResult> m_aATSVerifyResult = null;

    /**
     * 署名者の証明書
     * <ds:X509Data>
     */
    private ArrayList<X509DataItem> m_aCeitificateChain = null;

    /**
     * X509CRL
     */
    private ArrayList<X509DataItem> m_aCRLs = null;

    /**
     * 署名検査エラーコード群
     */
    private ArrayList<Integer> m_aFailureReason = null;

    /**
     * タイムスタンプトークン検証 結果群
     */
    private ArrayList<TimeStampTokenVerifyResult> m_aSTSVerifyResult = null;

    /**
     * 署名検査結果
     */
    private int m_nStatus = 0;

    /**
     * XAdES形式 
     */
    private int m_nXAdESForm = 0;

    /**
     * 有効性同定用の要素のID
     */
    private String m_sId = null;

    /**
     * 署名無効となった日付時刻 
     */
    private Calendar m_oInvalidationDate = null;

    /**
     * 署名ポリシ情報
     */
    private SignaturePolicyInformation m_oSigPolicyInfo = null;

    /**
     * 検証日付時刻
     */
    private Calendar m_oValidationDate = null;

    /**
     * コンストラクタ
     */
    public SignatureVerifyResultImpl() {
        // All five lists start empty rather than null; the add methods, the counts and every
        // iteration below depend on that.
        this.m_aATSVerifyResult = new ArrayList<>();
        this.m_aCeitificateChain = new ArrayList<>();
        this.m_aCRLs = new ArrayList<>();
        this.m_aFailureReason = new ArrayList<>();
        this.m_aSTSVerifyResult = new ArrayList<>();
    }

    /**
     * ATSのタイムスタンプトークン検証結果 1件を生成時刻順に格納する
     * 
     * @param oResult 格納するタイムスタンプトークン検証結果
     * @throws XAdESParameterException oResult=null,oResult.getGenTime()=nullの場合
     */
    public final void addATSVerifyResult(TimeStampTokenVerifyResult oResult) throws XAdESParameterException {
        //============== 内部変数 =================================
        int nResultNum = 0;
        // nIndex always equals the position of the element the iterator last returned, so it is
        // the insertion point when the new token turns out to be earlier.
        int nIndex = 0;
        Iterator<TimeStampTokenVerifyResult> oIt = null;
        TimeStampTokenVerifyResult oCmpResult = null;
        //========================================================

        
        //--- パラメータチェック
        if (oResult == null) {
            // The exception is built first so the same object is both logged at SEVERE and thrown;
            // the list is left untouched on rejection.
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_001);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        // A null generation time is rejected because the ordering loop below calls before() on it.
        // This also guarantees that every stored entry has a time to compare against.
        if (oResult.getGenTime() == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_016);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        
        
        //--- 指定した日時より後の場合は次へ ---
        nResultNum = this.m_aATSVerifyResult.size();
        // Insertion keeps the list ascending by getGenTime(). Example: with stored times 10, 20,
        // 30 and a new 20, index 0 and 1 are not later, index 2 (30) is, so the token goes to
        // index 2, giving 10, 20, 20, 30. Equal times therefore land after existing ones.
        if (nResultNum != 0) {
            
            oIt = this.m_aATSVerifyResult.iterator();
            while (oIt.hasNext()) {
                oCmpResult = oIt.next();
                // Only a strictly earlier time inserts here; an equal or later time falls to the
                // else branch and the loop moves on.
                if (oResult.getGenTime().before(oCmpResult.getGenTime())) {
                    
                    //指定した日時の方が前なので、そこに格納して終了
                    this.m_aATSVerifyResult.add(nIndex, oResult);
                    // The break is required: the list was just changed while its iterator is open,
                    // so a further oIt.next() would throw ConcurrentModificationException.
                    break;
                 
                } else {
                    // Reaching the last stored element without finding a later time means the new
                    // token is the latest or ties the latest, so it is appended.
                    if ((nResultNum - 1) == nIndex) {
                        
                        //後ろへ
                        this.m_aATSVerifyResult.add(oResult);
                        break;
                    }
                }
                nIndex++;
            }
            
        } else {
            
            //==== 1件目場合 ここに格納 ====
            this.m_aATSVerifyResult.add(oResult);
        }
    }

    /**
     * 署名者の証明書を追加する
     * @param oCertificate 追加する証明書
     * @param fIncludingCertificateChain 追加する証明書群に関する設定 
     * @throws XAdESParameterException oCertificate=nullの場合
     * @see X509DataItem#X509DataItem(java.security.cert.Certificate, boolean)
     */
    public final void addCertificate(Certificate oCertificate, boolean fIncludingCertificateChain)
        throws XAdESParameterException {
            
        //=================== 内部変数 ====================
        X509DataItem oX509Data = null;
        //==============================================
            
        //--- パラメータチェック
        if (oCertificate == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_011);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        
        // The wrapper pairs the certificate with its chain flag. Because the contains check below
        // relies on X509DataItem.equals, that class decides whether the same certificate with a
        // different flag counts as a duplicate.
        oX509Data = new X509DataItem(oCertificate, fIncludingCertificateChain);
        
        // A duplicate is silently ignored. New items are only appended, so the index of an
        // existing certificate never shifts and countCertificate counts distinct items.
        if (!(this.m_aCeitificateChain.contains(oX509Data))) {
            this.m_aCeitificateChain.add(oX509Data);
        }
    }

    /**
     * CRLを追加する
     * @param oCRL 追加するCRL
     * @param fIncludingCertificateChain 追加するCRL群に関する設定
     * @throws XAdESParameterException oCRL=nullの場合
     * @see X509DataItem#X509DataItem(java.security.cert.CRL, boolean)
     */
    public final void addCRL(CRL oCRL, boolean fIncludingCertificateChain) throws XAdESParameterException {
        
        //=================== 内部変数 ====================
        X509DataItem oX509Data = null;
        //==============================================
        
        //--- パラメータチェック
        if (oCRL == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_012);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        
        // Same wrap-then-deduplicate rule as addCertificate: repeated CRLs are ignored without
        // error, and new ones are appended, so existing CRL indexes never shift.
        oX509Data = new X509DataItem(oCRL, fIncludingCertificateChain);
        if (!(this.m_aCRLs.contains(oX509Data))) {
            this.m_aCRLs.add(oX509Data);
        }
    }

    /**
     * 署名検査エラーコードを追加する
     * 
     * <code>SignatureVerifyResult.getFailureReason()</code>はこのメソッドで追加した順序と同じ順序で
     * この値を返す（同じ値は一度だけ登録される）
     * 
     * @param nReason 追加するエラーコード
     */
    public final void addFailureReason(int nReason) {
        
        //============= 内部変数 =====================
        Integer oReason = nReason;
        //===========================================

        if (!(this.m_aFailureReason.contains(oReason))) {
            // contains compares boxed values with equals rather than identity, so deduplication
            // works for any int. No range check is applied here, unlike setStatus.
            this.m_aFailureReason.add(oReason);
        }
    }

    /**
     * 署名付与日時タイムスタンプ 1件を格納する
     * 
     * @param oResult 格納するタイムスタンプトークン検証結果
     * @throws XAdESParameterException oResult=null,oResult.getGenTime()=nullの場合 
     */
    public final void addSTSVerifyResult(TimeStampTokenVerifyResult oResult) throws XAdESParameterException {
        
        //============== 内部変数 =================================
        int nResultNum = 0;
        int nIndex = 0;
        Iterator<TimeStampTokenVerifyResult> oIt = null;
        TimeStampTokenVerifyResult oCmpResult = null;
        //========================================================
        
        
        //--- パラメータチェック
        if (oResult == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_001);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        // Same null checks as for ATS results; a rejected token leaves the STS list unchanged.
        if (oResult.getGenTime() == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_016);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        
        
        //--- 指定した日時より後の場合は次へ ---
        nResultNum = this.m_aSTSVerifyResult.size();
        // Same ordered insertion as addATSVerifyResult, applied to the STS list: ascending by
        // generation time, with ties placed after the existing entries.
        if (nResultNum != 0) {
            
            oIt = this.m_aSTSVerifyResult.iterator();
            while (oIt.hasNext()) {
                oCmpResult = oIt.next();
                if (oResult.getGenTime().before(oCmpResult.getGenTime())) {
                    
                    //指定した日時の方が前なので、そこに格納して終了
                    this.m_aSTSVerifyResult.add(nIndex, oResult);
                    break;
                 
                } else {
                    if ((nResultNum - 1) == nIndex) {
                        
                        //後ろへ
                        this.m_aSTSVerifyResult.add(oResult);
                        break;
                    }
                }
                nIndex++;
            }
            
        } else {
            
            //==== 1件目場合 ここに格納 ====
            this.m_aSTSVerifyResult.add(oResult);
        }
    }

    /**
     * ATSTokenVerifyResultの個数を返す
     * 
     * @return 格納件数
     */
    public final int countATSVerifyResult() {
        // Counts the stored tokens of every generation, not only those returned by
        // getCurrentATSVerifyResults.
        return this.m_aATSVerifyResult.size();
    }

    /**
     * 設定された証明書の個数を返す
     * 
     * @return 格納件数
     */
    public final int countCertificate() {
        // Counts every stored certificate whatever its chain flag, so this can exceed the size of
        // getCertificateChain().
        return this.m_aCeitificateChain.size();
    }

    /**
     * 設定されたCRLの個数を返す
     * 
     * @return 格納件数
     */
    public final int countCRL() {
        // Counts every stored CRL whatever its chain flag, so this can exceed the size of
        // getCRLsForCertificateChain().
        return this.m_aCRLs.size();
    }

    /**
     * STSTokenVerifyResultの個数を返す
     * 
     * @return 格納件数
     */
    public final int countSTSVerifyResult() {
        return this.m_aSTSVerifyResult.size();
    }

    /**
     * 指定したインデックスのATSトークン検証結果を返す
     * 
     * @param nIndex インデックス
     * @return 取り出したATSトークン検証結果
     * @throws XAdESParameterException インデックスが範囲外の場合
     */
    public final TimeStampTokenVerifyResult getATSVerifyResult(int nIndex) throws XAdESParameterException {
        
        //============== 内部変数 =================
        TimeStampTokenVerifyResult oResult = null;
        //========================================
        
        try {
            // Any index outside 0 to countATSVerifyResult()-1, negative values included, makes the
            // list throw IndexOutOfBoundsException. That exception is wrapped below, with the
            // original kept as cause.
            oResult = this.m_aATSVerifyResult.get(nIndex);
            
        } catch (IndexOutOfBoundsException iobe) {
            XAdESParameterException xpe2 = 
                new XAdESParameterException(ERR_MSG_005);
            xpe2.initCause(iobe);

            //ログ出力へ
            Logger oLog = XAdESLogManager.getLogger();
            // The raw index error is logged at WARNING and the wrapped one at SEVERE before the
            // throw, so each bad lookup leaves two log entries.
            oLog.log(Level.WARNING, iobe.getMessage(), iobe);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe2);
            throw xpe2;
        }
        return oResult;
    }

    /**
     * 検証に使用された証明書を返す
     * 
     * @param nIndex 取り出す証明書のインデックス
     * @return 証明書
     * @throws XAdESParameterException インデックスが範囲外の場合 
     */
    public final Certificate getCertificate(int nIndex) throws XAdESParameterException {
        
        //============ 内部変数 ==========================
        X509DataItem oX509Data = null;
        Certificate oCert = null;
        //================================================
        
        try {
            oX509Data = this.m_aCeitificateChain.get(nIndex);
            // The cast assumes the item was stored by addCertificate. Only index errors are
            // translated into XAdESParameterException; anything else thrown here propagates as is.
            oCert = (Certificate)oX509Data.getX509Data();
            
        } catch (IndexOutOfBoundsException iobe) {
            XAdESParameterException xpe2 = 
                new XAdESParameterException(ERR_MSG_006);
            xpe2.initCause(iobe);

            //ログ出力へ
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, iobe.getMessage(), iobe);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe2);
            throw xpe2;
        }
        return oCert;
    }

    /**
     * EE証明書チェーンに含める証明書をおさめた ArrayListを返す
     * <BR><BR>
     * ArrayListに含まれる要素はjava.security.cert.Certificate
     * 
     * @return 証明書群、該当するものが無い場合はnull
     */
    public final ArrayList<Certificate> getCertificateChain() {
        
        //============ 内部変数 =================
        ArrayList<Certificate> aCert = null;
        Iterator<X509DataItem> oIt = null;
        X509DataItem oCmpData = null;
        //======================================

        aCert = new ArrayList<>();
        
        //--- 証明書群を1件ずつチェック
        oIt = this.m_aCeitificateChain.iterator();
        // Only items added with the chain flag set are copied, in insertion order, into a fresh
        // list. Adding to or removing from the returned list does not change this object.
        while (oIt.hasNext()) {
            oCmpData = oIt.next();
            
            //--- 証明書に含める ---
            if (oCmpData.isIncludingEECertChain()) {
                aCert.add((Certificate)oCmpData.getX509Data());
            }
        }
        // No flagged certificate yields null rather than an empty list, so callers must check for
        // null instead of calling isEmpty().
        if (aCert.size() == 0) {
            return null;
        }
        return aCert;
    }

    /**
     * 検証に使用された指定したインデックスのCRLを返す
     * 
     * @param nIndex 取り出すCRLのインデックス
     * @return CRL
     * @throws XAdESParameterException インデックスが範囲外の場合 
     */
    public final CRL getCRL(int nIndex) throws XAdESParameterException {
        
        //============ 内部変数 ===========================
        X509DataItem oX509Data = null;
        CRL oCrl = null;
        //=================================================
        
        try {
            // Indexes follow addCRL insertion order. An out-of-range index is wrapped and logged
            // twice, exactly as in getCertificate.
            oX509Data = this.m_aCRLs.get(nIndex);
            oCrl = (CRL)oX509Data.getX509Data();
            
        } catch (IndexOutOfBoundsException iobe) {
            XAdESParameterException xpe2 = new XAdESParameterException(ERR_MSG_007);
            xpe2.initCause(iobe);

            //ログ出力へ
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, iobe.getMessage(), iobe);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe2);
            throw xpe2;
        }
        return oCrl;
    }

    /**
     * EE証明書チェーンに含めるCRLをおさめたArrayListを返す
     * <BR><BR>
     * ArrayListに含まれる要素はjava.security.cert.CRL
     * 
     * @return CRL群、該当するものが無い場合はnull
     */
    public final ArrayList<CRL> getCRLsForCertificateChain() {
        
        //================= 内部変数 ===================
        ArrayList<CRL> aCRL = null;
        Iterator<X509DataItem> oIt = null;
        X509DataItem oCmpData = null;
        //===============================================
        
        aCRL = new ArrayList<>();
        
        //--- CRLを1件ずつチェック
        oIt = m_aCRLs.iterator();
        while (oIt.hasNext()) {
            oCmpData = oIt.next();
            // Same filter as getCertificateChain, applied to CRLs: only those added with the chain
            // flag set are copied, in insertion order.
            if (oCmpData.isIncludingEECertChain()) {
                
                //--- CRLも含める ---
                aCRL.add((CRL)oCmpData.getX509Data());
            }
        }
        
        // As with getCertificateChain, an empty selection comes back as null.
        if (aCRL.size() == 0) {
            return null;
        }
        return aCRL;
    }

    /**
     * 現世代を取得する
     * @return 取得したATSTokenVerifyResultの世代、未設定の場合は-1
     */
    public final int getCurrentATSGeneration() {
        
        //============= 内部変数 ===============
        Iterator<TimeStampTokenVerifyResult> oIt = null;
        TimeStampTokenVerifyResult oCmpResult = null;
        // Starting at 0 means a generation of 0 or below never wins; the loop keeps the largest
        // positive generation. Example: stored generations 1, 2, 2 give 2, while an empty list or
        // only generation 0 gives -1.
        int nLatestGen = 0;
        //======================================
        
        //--- 一番大きい世代を求める
        oIt = this.m_aATSVerifyResult.iterator();
        while (oIt.hasNext()) {
            oCmpResult = oIt.next();
            
            if (oCmpResult.getGeneration() > nLatestGen) {
                nLatestGen = oCmpResult.getGeneration();
            }
        }
        
        // 0 doubles as the nothing-found marker. It is mapped to -1 so that
        // getCurrentATSVerifyResults can detect the absence of ATS tokens.
        if (nLatestGen == 0) {
            nLatestGen = ATSGENERATION_LESS_THAN_XADESA;
        }
        return nLatestGen;
    }

    /**
     * 格納されている署名検査エラーコード群を返す
     * 
     * 署名検査結果が0の場合はnullを返す
     * 
     * @return 署名検査エラーコード群
     */
    public final int[] getFailureReason() {
        
        //=============== 内部変数 =======================
        Integer oReason = null;
        int[] nReason = (int[])null;
        int nCnt = 0;
        //===============================================
        
        if ((this.getStatus() == STATUS_SUCCESS) || (this.m_aFailureReason == null)) {
            return null;
        }
        
        // The codes are unboxed into a new array on every call, so callers may modify it. A
        // non-zero status with no codes gives a zero-length array, not null.
        nReason = new int[this.m_aFailureReason.size()];
        for (nCnt = 0; nCnt < nReason.length; nCnt++) {
            oReason = this.m_aFailureReason.get(nCnt);
            
            nReason[nCnt] = oReason.intValue();
        }
        return nReason;
    }
    
    /**
     * Idを取得する
     * 
     * @return Id
     */
    public final String getId() {
        // Null until setId succeeds, and null again after removeId.
        return this.m_sId;
    }

    /**
     * 署名無効とみなされる日時を返す
     * setInvalidationDateで指定した値を返す
     * 
     * @return 署名無効となる日付時刻
     * @see #setInvalidationDate(Calendar)
     */
    public final Calendar getInvalidationDate() {
        return this.m_oInvalidationDate;
    }

    /**
     * 署名ポリシ情報を返す
     * 
     * @return 署名ポリシ情報
     */
    public final SignaturePolicyInformation getSignaturePolicyInformation() {
        // Null until setSignaturePolicyInformation succeeds; since that setter rejects null, the
        // field cannot return to null once set.
        return this.m_oSigPolicyInfo;
    }

    /**
     * 署名検査結果を返す
     * 
     * 署名検査実行前は0を返す
     * 
     * @return 設定された署名検査結果
     */
    public final int getStatus() {
        // Always one of 0 to 3, because setStatus rejects any other value.
        return this.m_nStatus;
    }

    /**
     * 指定したインデックスのSTSトークン検証結果を返す
     * 
     * @param nIndex インデックス
     * @return 取り出したSTSトークン検証結果
     * @throws XAdESParameterException インデックスが範囲外の場合
     */
    public final TimeStampTokenVerifyResult getSTSVerifyResult(int nIndex) throws XAdESParameterException {
        
        //============== 内部変数 =================
        TimeStampTokenVerifyResult oResult = null;
        //========================================
        
        try {
            oResult = this.m_aSTSVerifyResult.get(nIndex);
            
        } catch (IndexOutOfBoundsException iobe) {
            XAdESParameterException xpe2 = new XAdESParameterException(ERR_MSG_008);
            xpe2.initCause(iobe);

            //ログ出力へ
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.WARNING, iobe.getMessage(), iobe);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe2);
            throw xpe2;
        }
        return oResult;
    }

    /**
     * 検証日付時刻
     * 
     * @return 検証日付時刻
     */
    public final Calendar getValidationDate() {
        // Null until setValidationDate succeeds.
        return this.m_oValidationDate;
    }

    /**
     * 設定されている XAdES形式を返す
     * 
     * 署名検査実行前は0を返す
     * 
     * @return XAdES形式
     */
    public final int getXAdESForm() {
        // Always one of 0 to 10, because setXAdESForm rejects any other value.
        return this.m_nXAdESForm;
    }

    /**
     * Idを設定する
     * 
     * @param sId ユニークな値
     * @throws XAdESParameterException パラメータに無効な値が設定された場合
     * @see #removeId()
     */
    public final void setId(String sId) throws XAdESParameterException {
        
        //========================================
        // sId にnull、空値が設定された場合は例外を送出する
        //========================================
        
        if ((sId == null) || (sId.length() == 0)) {
            // An empty string is rejected like null, but a whitespace-only string has a non-zero
            // length and passes.
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_010);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        
        //--- Id値を設定する
        this.m_sId = sId;
    }

    /**
     * 署名無効となった日付時刻を設定する
     * 
     * @param oInvalidationDate 設定する日付時刻
     * @throws XAdESParameterException oInvalidationDate = null の場合
     * @see #getInvalidationDate()
     */
    public final void setInvalidationDate(Calendar oInvalidationDate) throws XAdESParameterException {
        // Unlike the other setters, this rejection is thrown without writing a SEVERE log entry.
        if (oInvalidationDate == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_014);
            throw xpe;
        }
        
        // The Calendar is stored by reference, so later changes made by the caller show through
        // getInvalidationDate().
        this.m_oInvalidationDate = oInvalidationDate;
    }

    /**
     * 使用する署名ポリシ情報を設定する
     * 
     * @param oPolicyInfo 使用する署名ポリシ
     * @throws XAdESParameterException oPolicyInfo = null の場合
     */
    public final void setSignaturePolicyInformation(SignaturePolicyInformation oPolicyInfo)
        throws XAdESParameterException {
        if (oPolicyInfo == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_004);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        m_oSigPolicyInfo = oPolicyInfo;
    }

    /**
     * 署名検査結果を設定する
     * 
     * @param nStatus 設定する署名検査結果
     * @throws XAdESParameterException パラメータに基準外の値が設定された場合
     * @see #getStatus()
     */
    public final void setStatus(int nStatus) throws XAdESParameterException {
        //=========================================
        // sStatus が以下の場合は例外を送出する
        // 0,1,2,3以外
        //=========================================

        switch (nStatus) {
            // Only 0 to 3 pass. 0 is also the initial value, which getFailureReason treats as no
            // result. Any other value throws and leaves m_nStatus unchanged.
            case STATUS_SUCCESS:
            case STATUS_FAILURE:
            case STATUS_WARNING:
            case STATUS_SUCCESS_WITH_MODS:
                break;
            default:
                XAdESParameterException xpe =
                    new XAdESParameterException(ERR_MSG_005);
                Logger oLog = XAdESLogManager.getLogger();
                oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
                throw xpe;
        }

        //----- 署名検査結果を設定
        m_nStatus = nStatus;
    }

    /**
     * 検証日付時刻を設定する
     * 
     * @param oValidationDate 設定する値
     * @throws XAdESParameterException パラメータがnullの場合
     */
    public final void setValidationDate(Calendar oValidationDate) throws XAdESParameterException {
        if (oValidationDate == null) {
            XAdESParameterException xpe =
                new XAdESParameterException(ERR_MSG_002);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
            throw xpe;
        }
        // Stored by reference, like the invalidation date; nothing checks how it relates to
        // getInvalidationDate().
        this.m_oValidationDate = oValidationDate;
    }

    /**
     * XAdES形式を設定する
     * 
     * @param nForm 設定する値
     * @throws XAdESParameterException パラメータに規定されない値が設定された場合
     */
    public final void setXAdESForm(int nForm) throws XAdESParameterException {

        //============================================
        // nForm が定義された定数以外の場合は例外を送出する
        // 定数は0から10まで
        //============================================

        switch (nForm) {
            // Eleven values, 0 through 10, are accepted. A value such as 11 or -1 reaches default,
            // is logged and thrown, and m_nXAdESForm keeps its previous value because the
            // assignment happens only inside the accepted cases.
            case FORM_NONE:
            case FORM_ES_BES:
            case FORM_ES_EPES:
            case FORM_ES_T:
            case FORM_ES_C:
            case FORM_ES_X_TYPE1:
            case FORM_ES_X_TYPE1_LONG:
            case FORM_ES_X_TYPE2:
            case FORM_ES_X_TYPE2_LONG:
            case FORM_ES_X_LONG:
            case FORM_ES_A:

                //----- XAdES形式を設定
                this.m_nXAdESForm = nForm;
                break;
            default:
                XAdESParameterException xpe =
                    new XAdESParameterException(ERR_MSG_009);
                Logger oLog = XAdESLogManager.getLogger();
                oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
                throw xpe;
        }
    }
    
    /**
     * IDを削除する。
     * 
     * @see #setId(String)
     */
    public final void removeId() {
        // Assigning null directly skips setId's check; this is the only way back to the initial
        // state with no Id.
        this.m_sId = null;
    }
    
    /**
     * この<code>SignatureVerifyResultImpl</code>の内容を出力する。
     */
    @Override
    public String toString() {
        // Builds a one-line dump of every field. Failure codes print in hexadecimal with a 0x
        // prefix (for example 255 prints as 0xff), while status and form print in decimal.
        StringBuilder oBuffer = new StringBuilder();
        oBuffer.append("[SignatureVerifyResultImpl:");
        oBuffer.append(" Id: ");
        oBuffer.append(this.m_sId);
        oBuffer.append(" Status: ");
        oBuffer.append(m_nStatus);
        oBuffer.append(" FailureReason: [");
        int nSize = this.m_aFailureReason.size();
        for (int i = 0; i < nSize; i++) {
            oBuffer.append("0x");
            oBuffer.append(Integer.toHexString(
                this.m_aFailureReason.get(i).intValue()));
            if (i < nSize - 1) {
                oBuffer.append(", ");
            }
        }
        oBuffer.append("]");
        oBuffer.append(" XAdESForm: ");
        oBuffer.append(this.m_nXAdESForm);
        oBuffer.append(" ValidationDate: ");
        // Both dates go through LogDateFormat.getDateString, and the four lists print through
        // their elements' own toString.
        oBuffer.append(LogDateFormat.getDateString(this.m_oValidationDate));
        oBuffer.append(" InvalidationDate: ");
        oBuffer.append(LogDateFormat.getDateString(this.m_oInvalidationDate));
        oBuffer.append(" ATSVerifyResult: ");
        oBuffer.append(this.m_aATSVerifyResult.toString());
        oBuffer.append(" STSVerifyResult: ");
        oBuffer.append(this.m_aSTSVerifyResult.toString());
        oBuffer.append(" CeitificateChain: ");
        oBuffer.append(this.m_aCeitificateChain.toString());
        oBuffer.append(" CRLs: ");
        oBuffer.append(this.m_aCRLs.toString());
        oBuffer.append(" SigPolicyInfo: ");
        oBuffer.append(this.m_oSigPolicyInfo);
        oBuffer.append("]");
        return oBuffer.toString();
    }

    /**
     * 現世代のATSトークン検証結果の配列を返す
     * 
     * @return 現世代のATSトークン検証結果、ATSが無い場合はnull
     */
    public final TimeStampTokenVerifyResult[] getCurrentATSVerifyResults() {
        
        //=============== 内部変数 ============================
        TimeStampTokenVerifyResult[] aTSTokenVerifyResult = 
            (TimeStampTokenVerifyResult[])null;
        Iterator<TimeStampTokenVerifyResult> oIt = null;
        TimeStampTokenVerifyResult oCmpResult = null;
        Vector<TimeStampTokenVerifyResult> vTokenResult = null;
        int nCurrentGen = 0;
        //===============================================
        
        nCurrentGen = this.getCurrentATSGeneration();
        
        // -1 means no stored token has a positive generation, so null is returned rather than an
        // empty array.
        if (nCurrentGen == ATSGENERATION_LESS_THAN_XADESA) {
            //--- ATSが無い場合
            return null;
        }
        
        oIt = this.m_aATSVerifyResult.iterator();
        vTokenResult = new Vector<>();
        
        // The list is ordered by generation time, not by generation, so matches can be scattered.
        // Example: generations 1, 2, 1, 2 with current generation 2 yield the second and fourth
        // entries, still in time order.
        while (oIt.hasNext()) {
            oCmpResult = oIt.next();
            
            //--- 一番世代の大きいATSTokenVerifyResultの配列を返す
            if (oCmpResult.getGeneration() == nCurrentGen) {
                
                vTokenResult.add(oCmpResult);
            }
        }
        // The array is sized exactly to the number of matches, so toArray fills it in place. Its
        // runtime element type is TimeStampTokenVerifyResultImpl.
        aTSTokenVerifyResult = 
            new TimeStampTokenVerifyResultImpl[vTokenResult.size()];
        vTokenResult.toArray(aTSTokenVerifyResult);
        return aTSTokenVerifyResult;
    }

}
