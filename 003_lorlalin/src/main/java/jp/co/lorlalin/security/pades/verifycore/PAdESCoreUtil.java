/*
 * Static helpers shared by the verifier stages: byte-array list merging with duplicates removed,
 * membership tests, small argument lists for log calls, wrappers around certificate self-sign and
 * self-issued checks, and setters that mark CAdES or DTS results as failed or warned. Merging
 * flows concatenateArrayList → addToArrayList → contains(byte[]) → AdESUtil.compare, so a
 * duplicate is whatever AdESUtil.compare reports as equal, not a repeated reference. The result
 * setters write directly into the result objects passed to them. setupWarning only downgrades a
 * result that is still successful, so it never turns a failure into a warning.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathException;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathUtil;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultImpl;

/**
 * 
 * jp.co.lorlalin.security.pades.verifycore パッケージ全体で<BR>
 * 共通的に利用されるStaticメソッドを表します。<BR>
 * 
 * 
 */
final class PAdESCoreUtil {

    // ======================================================================
    // Fields
    // ======================================================================
    /** 文字列定数： "X.509" */
    static final String CERT_TYPE_X509 = "X.509";
    /** 文字列定数： "SUN" */
    static final String STR_SUN = "SUN";
    /** 文字列定数： "Collection" */
    static final String STORE_TYPE_COLLECTION    = "Collection";
    /** 数値定数： 16 */
    static final int INT_HEX = 16;
    
    /**
     * One message text is used three times: the WARNING log, the SEVERE log and the thrown
     * exception, in both certificate-check wrappers.
     */
    private static final String ERRMSG_01
        = "署名者証明書のSelfSignチェックに失敗しました";
    
    // ======================================================================
    // Methods
    // ======================================================================
    /**
     * 指定された Collection の要素のうち、 vTarget に含まれないものを vTarget に追加します。<BR>
     * 
     * @param vTarget        追加先となる ArrayList です。
     * @param oAddData       追加対象となる Collection です。null の場合は何もしません。
     */
    static void addToArrayList(ArrayList<byte[]> vTarget,
                               Collection<byte[]> oAddData) {
        // A null source adds nothing. vTarget must be non-null because add is called on it. An
        // element already in vTarget is skipped, and that includes one added earlier from the same
        // source, so a source of [a, b, a] adds only a and b. contains never finds a null element,
        // so every null element in the source is added.
        if (oAddData != null) {
            int nSize = oAddData.size();
            Iterator oIt = oAddData.iterator();
            byte[] bData = null;
            // The loop runs for the size read before iterating, so the source must not change size
            // during the call.
            for (int i = 0 ; i < nSize ; ++i) {
                bData = (byte[])oIt.next();
                if (!contains(vTarget, bData)) {
                    vTarget.add(bData);
                }
            }
        }
    }
    
    /**
     * 指定された３つの Collection<byte[]> を順番に連結させた ArrayList を返します。<BR>
     * <BR>
     * <STRONG>引数の中に null の Collection<byte[]> が含まれる場合、 当該 Collection<byte[]> の要素数は 0
     * とみなされます。</STRONG>
     * 
     * @param oList1         Collection<byte[]>。null 指定可能。
     * @param oList2         Collection<byte[]>。null 指定可能。
     * @param oList3         Collection<byte[]>。null 指定可能。
     * @return 連結された ArrayList<byte[]>。要素数の合計が 0 の場合は null です。
     * 
     */
    static ArrayList<byte[]> concatenateArrayList(Collection<byte[]> oList1, 
                                                  Collection<byte[]> oList2, 
                                                  Collection<byte[]> oList3) {
        // Null collections count as zero through AdESUtil.getCollectionSize, so the result is null
        // only when the total is zero. For example, sizes 2, 0 and null give a capacity of 2.
        int nSize = 0;
        nSize += AdESUtil.getCollectionSize(oList1);
        nSize += AdESUtil.getCollectionSize(oList2);
        nSize += AdESUtil.getCollectionSize(oList3);

        ArrayList<byte[]> vResult = null;
        // The capacity is the total before duplicates are removed, so the list can end up shorter
        // than nSize. Two lists that each hold the same single array yield one element. Three
        // empty or null lists return null rather than an empty list.
        if (nSize > 0) {
            vResult = new ArrayList<byte[]>(nSize);

            addToArrayList(vResult, oList1);
            addToArrayList(vResult, oList2);
            addToArrayList(vResult, oList3);
        }

        return vResult;
    }

    /**
     * Returns true if AdESUtil.compare reports a match between bTarget and any element. A null or
     * empty collection, or a null target, gives false without iterating.
     */
    static boolean contains(Collection<byte[]> oCollect, byte[]bTarget) {
        int nSize = AdESUtil.getCollectionSize(oCollect);
        if (nSize > 0 && bTarget != null) {
            Iterator<byte[]> oIt = oCollect.iterator(); 
            for (int i = 0; i < nSize; ++i) {
                if (AdESUtil.compare(bTarget, oIt.next())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Certificate counterpart of the byte-array contains: the target's equals method decides each
     * match. A null or empty collection, or a null target, gives false.
     */
    static boolean contains(Collection<? extends Certificate> vCerts,
                            Certificate oTarget) {

        int nSize = AdESUtil.getCollectionSize(vCerts);
        if (nSize > 0 && oTarget != null) {
            Iterator<? extends Certificate> oIt = vCerts.iterator();
            for (int i = 0 ; i < nSize ; ++i) {
                if (oTarget.equals(oIt.next())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
    
    /**
     * ログ出力用にメッセージ引数のリストを生成します。<BR>
     * 
     * @param o1Car1    要素 1
     * @param o1Car2    要素 2
     * @return   ログ出力用のメッセージ引数
     */
    static List createListForLog(Object o1Car1, Object o1Car2) {
        // Elements keep argument order, so element 0 is the first argument. Null arguments are
        // kept as entries.
        ArrayList<Object> vList = new ArrayList<Object>(2);
        vList.add(o1Car1);
        vList.add(o1Car2);

        return vList;
    }

    /**
     * ログ出力用にメッセージ引数のリストを生成します。<BR>
     * 
     * @param o1Car1    要素 1
     * @param o1Car2    要素 2
     * @param o1Car3    要素 3
     * @return   ログ出力用のメッセージ引数
     */
    static List createListForLog(Object o1Car1, Object o1Car2, Object o1Car3) {
        ArrayList<Object> vList = new ArrayList<Object>(3);
        vList.add(o1Car1);
        vList.add(o1Car2);
        vList.add(o1Car3);

        return vList;
    }

    /**
     * ログ出力用にメッセージ引数のリストを生成します。<BR>
     * 
     * @param o1Car1    要素 1
     * @param o1Car2    要素 2
     * @param o1Car3    要素 3
     * @param o1Car4    要素 4
     * @return   ログ出力用のメッセージ引数
     */
    static List createListForLog(Object o1Car1, Object o1Car2, Object o1Car3, Object o1Car4) {
        ArrayList<Object> vList = new ArrayList<Object>(4);
        vList.add(o1Car1);
        vList.add(o1Car2);
        vList.add(o1Car3);
        vList.add(o1Car4);

        return vList;
    }
    
    
    /**
     * 与えられたＸ５０９証明書が SelfSign か判定します。<BR>
     * 
     * 本メソッドは、 AdESCertPathUtil#isSelfSign のラッパーメソッドであり、
     * チェックに失敗した場合に AdESCertPathException を キャッチし、
     * 例外型を PAdESVerifyCoreException に変換するのみです。
     * 
     * 
     * @param oCert         Ｘ５０９証明書 
     * @return   与えられたＸ５０９証明書が SelfSign の場合trueを、
     *          そうでない場合はfalseを、 それぞれ返します。
     * @throws PAdESVerifyCoreException
     *          SelfSignのチェックに失敗した場合に報告されます。
     */    
    static boolean isSelfSign(X509Certificate oCert) 
            throws PAdESVerifyCoreException {
        try {
            // A new AdESCertPathUtil is built on every call, using the package logger. Only
            // AdESCertPathException is converted; unchecked exceptions pass through unchanged.
            return new AdESCertPathUtil(PAdESLogManager.getLogger()).isSelfSign(oCert);
        } catch (AdESCertPathException e) {
            // The cause is logged at WARNING and the wrapping exception at SEVERE before the
            // throw, so one failed check produces two log records.
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, ERRMSG_01, e);
            PAdESVerifyCoreException ee 
                = new PAdESVerifyCoreException(ERRMSG_01, e);
            log.log(Level.SEVERE, ERRMSG_01, ee);
            throw ee;
        }
    }    
    
    /**
     * 与えられたＸ５０９証明書が SelfIssued か判定します。<BR>
     * 
     * 本メソッドは、 AdESCertPathUtil#isSelfIssued のラッパーメソッドであり、
     * チェックに失敗した場合に AdESCertPathException を キャッチし、
     * 例外型を PAdESVerifyCoreException に変換するのみです。
     * 
     * 
     * @param oCert         Ｘ５０９証明書 
     * @return   与えられたＸ５０９証明書が SelfIssued の場合trueを、
     *          SelfIssued でない場合はfalseを返します。
     * @throws PAdESVerifyCoreException
     *          SelfIssuedのチェックに失敗した場合に報告されます。
     */
    static boolean isSelfIssued(X509Certificate oCert) 
            throws PAdESVerifyCoreException {
        try {
            // Uses the same construction, logging and exception conversion as isSelfSign,
            // including the same message text.
            return new AdESCertPathUtil(PAdESLogManager.getLogger()).isSelfIssued(oCert);
        } catch (AdESCertPathException e) {
            Logger log = PAdESLogManager.getLogger();
            log.log(Level.WARNING, ERRMSG_01, e);
            PAdESVerifyCoreException ee 
                = new PAdESVerifyCoreException(ERRMSG_01, e);
            log.log(Level.SEVERE, ERRMSG_01, ee);
            throw ee;
        }
    }        
    
    static void setupFailure(PAdESCAdESVerifyResultImpl oResult, 
            int nReason) throws PAdESParameterException {
        // Sets the status to failure whatever it was before, overwriting success or warning, then
        // passes the reason to addFailureReason.
        oResult.setStatus(PAdESCAdESVerifyResult.STATUS_FAILURE);
        oResult.addFailureReason(nReason);
    }

    static void setupWarning(PAdESCAdESVerifyResultImpl oResult, 
            int nReason) throws PAdESParameterException {
        // 成功状態の場合のみ警告に変更する
        if (oResult.getStatus() == PAdESCAdESVerifyResult.STATUS_SUCCESS) {
            oResult.setStatus(PAdESCAdESVerifyResult.STATUS_WARNING);
        }
        // The reason is recorded even when the status stays failure or warning. A warning on an
        // already failed result therefore keeps the failure status but still gets its reason code.
        oResult.addFailureReason(nReason);
    }
    
    static void setupFailure(PAdESDTSVerifyResultImpl oResult, 
            int nReason) {
        // DTS results use the timestamp library's VerifyResult codes and setReason, not the CAdES
        // status constants and addFailureReason used by the other overload.
        oResult.setResult(VerifyResult.FAILURE);
        oResult.setReason(nReason);
    }

    // ======================================================================
    // Constructors
    // ======================================================================
    
    /**
     * インスタンス生成を禁じるため、 私用コンストラクタです。
     */
    private PAdESCoreUtil() {
        ;
    }
}
