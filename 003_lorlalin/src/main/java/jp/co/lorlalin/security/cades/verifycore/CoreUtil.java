/*
 * Collects small static helpers used by the verification core: duplicate-free merging of
 * byte-array lists, membership tests for byte arrays and certificates, fixed-size argument lists
 * for log calls, self-signed and self-issued checks that wrap AdESCertPathUtil, and routines that
 * mark a SignerInfo or certificate-path result as failed or warned. The helpers keep no state of
 * their own beyond logging through CAdESLogManager's logger, and the class cannot be instantiated.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.certpath.AdESCertPathException;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathUtil;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResult;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;

/** 
 * Core処理に特定されたUtilクラス
 *
 */
final class CoreUtil {
	static final String CERT_TYPE_X509 = "X.509";
    static final int INT_HEX = 16;
    
	/**
	 * Evaluated once when the class is loaded, so a later change to the logger's level does not
	 * alter this flag; callers test it to skip building FINER messages.
	 */
	static final boolean IS_LOGGABLE_FINER
					= (CAdESLogManager.getLogger().isLoggable(Level.FINER))
					? true 
					: false;
	static final String STORE_TYPE_COLLECTION = "Collection";
	static final String STR_SUN = "SUN";
	static final String TIMEZONE_UTC = "UTC";

	private static final String ERRMSG_01 = "署名者証明書のSelfSignチェックに失敗しました";
    
	
	/**
	 * vTargetにoAddDataをaddするメソッド.
	 * oAddDataがnullの場合は何もしない. <br>
	 * 既にvTargetにoAddData中の要素が含まれている場合2重にはaddしない. <br>
	 * 
	 * 
	 * @param vTarget : base (not null)
	 * @param oAddData : adding target (null enable)
	 */
	static void addToArrayList(ArrayList<byte[]> vTarget, Collection <byte[]> oAddData){
		// The loop is driven by the size taken up front and by contains() against vTarget as it
		// grows, so duplicates inside oAddData are dropped as well as those already in vTarget. A
		// null element is never found by contains(), so each null in oAddData is appended.
		if (oAddData != null){
			int nSize = oAddData.size();
			Iterator<byte[]> oIt = oAddData.iterator();
			byte[] bData = (byte[])null;
			
			for(int i = 0 ;i < nSize;i++){
				bData = oIt.next();
				if (!contains(vTarget, bData)){
					vTarget.add(bData);
				}
			}
		}
	}
	
	
	/**
	 * 引数で指定された3列のリストを重複を除いてマージしたリストを返す. <br>
	 * 動作仕様-引数にnullが含まれていた場合は無視する. <br>
	 * 要素が1つもない場合はnullを返す. <br>
	 * 
	 * 
	 * @param oList1 : 入力パラメータ1
	 * @param oList2 : 入力パラメータ2
	 * @param oList3 : 入力パラメータ3
	 * @return 引数で指定された3列のリストをマージしたリスト
	 */
	static ArrayList<byte[]> concatenateArrayList(Collection<byte[]>oList1
												, Collection<byte[]>oList2
												, Collection<byte[]>oList3){
		// The summed sizes only give the initial capacity, and the merged result can be shorter:
		// lists {A,B}, {B} and null give capacity 3 and result [A,B]. A total of 0 returns null
		// rather than an empty list.
		int nSize = 0;
		nSize += AdESUtil.getCollectionSize(oList1);
		nSize += AdESUtil.getCollectionSize(oList2);
		nSize += AdESUtil.getCollectionSize(oList3);
		ArrayList<byte[]> vResult = null;
		if (nSize > 0){
			vResult = new ArrayList<byte[]>(nSize);
			// Order is kept: elements of oList1 come first, then new ones from oList2, then
			// oList3, and the first occurrence of a duplicate wins.
			addToArrayList(vResult, oList1);
			addToArrayList(vResult, oList2);
			addToArrayList(vResult, oList3);
		}
		return vResult;
	}

	
	/**
	 * "bTarget"で指定されたbyte[]が"oCollect"で指定されたリスト中に含まれていればtrueを、そうでなければfalseを返す. <br>
	 * 
	 * 
	 * @param oCollect : target list (null enable)
	 * @param bTarget : search target
	 * @return oCollectにbTargetが含まれていたらtrue, 含まれていなければfalse
	 */
	static boolean contains(Collection<byte[]> oCollect, byte[] bTarget) {
		int nSize = AdESUtil.getCollectionSize(oCollect);
		// A null target or an empty collection yields false; otherwise the first element that
		// AdESUtil.compare matches against bTarget ends the search with true.
		if (nSize > 0 && bTarget != null){
			Iterator<byte[]> oIt = oCollect.iterator();
			for (int i=0; i < nSize;i++){
				if (AdESUtil.compare(bTarget, oIt.next())){
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	
	/**
	 * Same search as the byte-array overload, but matching by Certificate.equals, which compares
	 * the encoded forms of the certificates.
	 */
	static boolean contains(Collection<? extends Certificate> vCerts, Certificate oTarget){
		int nSize = AdESUtil.getCollectionSize(vCerts);
		if (nSize > 0 && oTarget != null){
			Iterator<? extends Certificate> oIt = vCerts.iterator();
			for (int i=0;i < nSize;i++){
				if (oTarget.equals(oIt.next())){
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	
	/**
	 * Builds a mutable list in argument order for passing several values to a log call; null
	 * arguments are stored as elements.
	 */
	static List createListForLog(Object o1, Object o2){
		ArrayList vList = new ArrayList(2);
		vList.add(o1);
		vList.add(o2);
		return vList;
	}
	
	
	static List createListForLog(Object o1, Object o2,Object o3){
		ArrayList vList = new ArrayList(3);
		vList.add(o1);
		vList.add(o2);
		vList.add(o3);
		return vList;
	}
	
	
	static List createListForLog(Object o1, Object o2, Object o3, Object o4){
		ArrayList vList = new ArrayList(4);
		vList.add(o1);
		vList.add(o2);
		vList.add(o3);
		vList.add(o4);
		return vList;
	}
	
	
	/**
	 * 引数oCertで指定された証明書がSelfSign証明書であればtrueを、そうでないならばfalseを返す.
	 * 
	 * 
	 * @param oCert : 判定対象の証明書
	 * @return 判定結果
	 */
	static boolean isSelfSign(X509Certificate oCert) throws CAdESVerifyCertPathException{
		// A new AdESCertPathUtil is created per call with the shared logger. On
		// AdESCertPathException the original is logged at WARNING, then wrapped as the cause of a
		// CAdESVerifyCertPathException that is logged at SEVERE and thrown.
		try{
			return new AdESCertPathUtil(CAdESLogManager.getLogger()).isSelfSign(oCert);
		} catch (AdESCertPathException ee){
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_01,  ee);
			CAdESVerifyCertPathException e = new CAdESVerifyCertPathException(ERRMSG_01);
			e.initCause(ee);
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
	}

	
	/**
	 * 引数oCertで指定された証明書がSelfIssued証明書であればtrueを、そうでないならばfalseを返す.
	 * 
	 * 
	 * @param oCert : 判定対象の証明書
	 * @return 判定結果
	 */
	static boolean isSelfIssued(X509Certificate oCert) throws CAdESVerifyCertPathException{
		try{
			// Same construction and exception wrapping as isSelfSign, including the same message.
			return new AdESCertPathUtil(CAdESLogManager.getLogger()).isSelfIssued(oCert);
		} catch (AdESCertPathException ee){
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_01, ee);
			CAdESVerifyCertPathException e = new CAdESVerifyCertPathException(ERRMSG_01);
			e.initCause(ee);
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
	}
	
	/**
	 * SignerInfoのverify失敗設定を行う
	 * @param oResult SignerInfoVerifyResultImpl
	 * @param nReason 失敗理由
	 * @throws CAdESParameterException 
	 */
	static void setupFailure(SignerInfoVerifyResult oResult, int nReason) throws CAdESParameterException{
		// The cast requires the SignerInfoVerifyResultImpl implementation; status is set to STATUS_FAILURE
		// unconditionally and the reason is appended to those already recorded.
		SignerInfoVerifyResultImpl result = (SignerInfoVerifyResultImpl)oResult;
		result.setStatus(SignerInfoVerifyResult.STATUS_FAILURE);
		result.addFailureReason(nReason);
	}
	
	
	/**
	 * SignerInfoのverify警告設定を行う
	 * @param oResult SignerInfoVerifyResultImpl
	 * @param nReason 警告理由
	 * @throws CAdESParameterException 
	 */
	static void setupWarning(SignerInfoVerifyResult oResult, int nReason) throws CAdESParameterException{
		SignerInfoVerifyResultImpl result = (SignerInfoVerifyResultImpl)oResult;
		// Status becomes STATUS_WARNING only when isLowerWarning returns true for the current status; otherwise
		// it is left unchanged, but the reason is still appended.
		if (ResultVerifyUtil.isLowerWarning(result.getStatus())){
			result.setStatus(SignerInfoVerifyResult.STATUS_WARNING);
		}
		result.addFailureReason(nReason);
	}

	
	/**
	 * [相互認証パス/失効状態検証]のverify失敗設定を行う
	 * @param oResult CertPathVerifyResultImpl
	 * @param nReason 失敗理由
	 * @throws CAdESParameterException 
	 */
	static void setupFailure(CertPathVerifyResult oResult, int nReason) throws CAdESParameterException{
		// Casts to CertPathVerifyResultImpl, sets status STATUS_FAILURE and records the reason through
		// setFailureReason, not the add call used for SignerInfo results.
		CertPathVerifyResultImpl result = (CertPathVerifyResultImpl)oResult;
		result.setStatus(CertPathVerifyResult.STATUS_FAILURE);
		result.setFailureReason(nReason);
	}
	
	
	/**
	 * privateコンストラクタ. <br>
	 * 一切のインスタンス化を禁止する. <br>
	 * 
	 */
	private CoreUtil(){}
	
}
