/*
 * Static helpers shared by the verifiers in this package. They merge byte-array collections, look
 * up a byte array in a collection, build small parameter lists for log calls and check whether a
 * certificate is self-signed or self-issued. setupFailure and setupWarning are how a verifier
 * records a generation-level outcome on a SignatureVerifyResultImpl. IS_LOGGABLE_FINER guards log
 * messages that would otherwise be built for nothing.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.toolkit.certpath.provider.CertificateProperty;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

/**
 * Only static members are used; the private constructor below blocks instantiation.
 */
final class CoreUtil {

	/**
	 * Certificate type name in the form accepted by java.security.cert.CertificateFactory.
	 */
	static final String CERT_TYPE_X509 = "X.509"; //$NON-NLS-1$
	
	/**
	 * Radix value 16.
	 */
	static final int INT_HEX = 16;
	
	/**
	 * Read once, when the class is initialised; changing the logger level afterwards does not
	 * change this flag.
	 */
	static final boolean IS_LOGGABLE_FINER =
		XAdESLogManager.getLogger().isLoggable(Level.FINER);

	/**
	 * Type name of the collection-backed CertStore type in the JDK.
	 */
	static final String STORE_TYPE_COLLECTION = "Collection"; //$NON-NLS-1$
	
	/**「SUN」 */
	static final String STR_SUN = "SUN"; //$NON-NLS-1$
	
	/**「UTC」 */
	static final String TIMEZONE_UTC = "UTC"; //$NON-NLS-1$

	/**
	 * 指定された ArrayList に指定された Collection の内容を追加します.<br>
	 * 既に存在する場合には追加をしません.<br>
	 * vTarget は この関数を呼び出す前に存在状態にしてください .
	 * @param vTarget 追加される配列
	 * @param oAddData 追加する内容
	 */
	static void addToArrayList(ArrayList<byte []> vTarget, Collection<byte []> oAddData) {
		// A null source leaves vTarget unchanged; vTarget itself must not be null.
		if (oAddData == null) {
			//連結対象が設定されていないならば何もしない
			return;
		}
		//変数の準備
		int nSize = oAddData.size();
		Iterator<byte []> oIt = oAddData.iterator();
		byte [] bData = null;
		
		//処理実行
		for (int nArrayCount = 0; nArrayCount < nSize; ++nArrayCount) {
			bData = oIt.next();
			// ArrayList.contains uses equals, which for byte arrays means the same instance. Only
			// an array already present is skipped; a separate array with equal bytes is still
			// added.
			if (!vTarget.contains(bData)) {
				vTarget.add(bData);
			}
		}
		//正常終了
		return; 
	}

	/**
	 * 指定された Collection 群を連結し、ArrayList 型のオブジェクトとして返します.<br>
	 * 返される ArrayList は新規のデータとなります.<br>
	 * 要素の合計数が 0 の場合は、null を返します .
	 * @param oList1 最初に追加する配列
	 * @param oList2 次に追加する配列
	 * @param oList3 次に追加する配列
	 * @return 連結した配列. または、null
	 */
	static ArrayList<byte []> concatenateArrayList(
			Collection<byte []> oList1, Collection<byte []> oList2, Collection<byte []> oList3) {
		//変数共通
		int nSize = 0;
		
		//処理実行
		nSize += XAdESUtil.getCollectionSize(oList1);
		nSize += XAdESUtil.getCollectionSize(oList2);
		nSize += XAdESUtil.getCollectionSize(oList3);
		
		// Capacity is the sum of the three sizes counted before duplicates are skipped. A total of
		// 0 returns null, not an empty list.
		ArrayList<byte []> vResult = null;
		if (nSize > 0) {
			vResult = new ArrayList<byte []>(nSize);
			// Order is kept: entries from oList1 come first, then oList2, then oList3, each
			// skipping instances already added.
			addToArrayList(vResult, oList1);
			addToArrayList(vResult, oList2);
			addToArrayList(vResult, oList3);
		}
		
		//正常終了
		return vResult;
	}

	/**
	 * 指定された Collection に対象値が含まれるか否かを判定します.<br>
	 * @param oCollect 含むか否か判定される配列
	 * @param bTarget 含まれるか否か判定したい値
	 * @return 判定結果（true:含む, false:含まない）
	 */
	static boolean contains(Collection<byte []> oCollect, byte [] bTarget) {
		//変数の準備
		int nSize = XAdESUtil.getCollectionSize(oCollect);
		boolean bResult = false;
		
		//処理実行
		if ((nSize > 0) && (bTarget != null)) {
			// Runs only for a non-null target and a positive size. It compares with
			// XAdESUtil.compare and stops at the first match.
			Iterator<byte []> oIt = oCollect.iterator();
			for (int nCount = 0; nCount < nSize; ++nCount) {
				if (XAdESUtil.compare(bTarget, oIt.next())) {
					bResult = true;
					break;
				}
			}
		}
		//正常終了
		return bResult;
	}
		
	/**
	 * 指定された 2 個のオブジェクトをデータとして持つ List を生成します.<br>
	 * 両オブジェクトは共に null の参照値でも構いません.<br>
	 * @param o1 1 番目のオブジェクト
	 * @param o2 2 番目のオブジェクト
	 * @return 生成した List
	 */
	static List createListForLog(Object o1, Object o2) {
		//変数の準備
		ArrayList<Object> vList = new ArrayList<Object>(2);
		
		//処理実行
		vList.add(o1);
		// Null arguments are stored as entries, so the list always has exactly as many elements as
		// arguments.
		vList.add(o2);
		
		//正常終了
		return vList;
	}
	
	/**
	 * 指定された 3 個のオブジェクトをデータとして持つ List を生成します.<br>
	 * 全オブジェクトは共に null の参照値でも構いません.<br>
	 * @param o1 1 番目のオブジェクト
	 * @param o2 2 番目のオブジェクト
	 * @param o3 3 番目のオブジェクト
	 * @return 生成した List
	 */
	static List createListForLog(Object o1, Object o2, Object o3) {
		//変数の準備
		ArrayList<Object> vList = new ArrayList<Object>(3);
		
		//処理実行
		vList.add(o1);
		vList.add(o2);
		vList.add(o3);
		
		//正常終了
		return vList;
	}
	
	/**
	 * 指定された 4 個のオブジェクトをデータとして持つ List を生成します.<br>
	 * 全オブジェクトは共に null の参照値でも構いません.<br>
	 * @param o1 1 番目のオブジェクト
	 * @param o2 2 番目のオブジェクト
	 * @param o3 3 番目のオブジェクト
	 * @param o4 4 番目のオブジェクト
	 * @return 生成した List
	 */
	static List createListForLog(Object o1, Object o2, Object o3, Object o4) {
		//変数の準備
		ArrayList<Object> vList = new ArrayList<Object>(4);
		
		//処理実行
		vList.add(o1);
		vList.add(o2);
		vList.add(o3);
		vList.add(o4);
		
		//正常終了
		return vList;
	}
	
	/**
	 * 指定された証明書が自己署名証明書であるか否かを判定します.<br>
	 * @param oCert 判定する証明書オブジェクト
	 * @return 自己署名証明書の場合は true、そうでない場合は false
	 * @throws XAdESVerifyCertPathException 署名者証明書のSelfSignチェックに失敗しました  .
	 */
	static boolean isSelfSign(X509Certificate oCert)
		throws XAdESVerifyCertPathException {
		
		return isSelfSign(new CertificateProperty(oCert));
	}
	
	private static boolean isSelfSign(CertificateProperty oProp)
		throws XAdESVerifyCertPathException {
		
		//変数の準備
		boolean fResult = false;
		GeneralSecurityException oEx = null;
		
		Logger log = XAdESLogManager.getLogger();
		try{
			// A GeneralSecurityException is logged at WARNING and kept in oEx, then rethrown from
			// finally as XAdESVerifyCertPathException with the original as cause. Other exceptions
			// pass through unchanged.
			fResult = oProp.isSelfSigned();
		} catch (GeneralSecurityException e) {
			log.log(Level.WARNING, ERRMSG_01, e);
			oEx = e;
		} finally {
			if(oEx != null) { // 例外が発生していないかチェック
				// 例外発生時
				XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_01);
				ee.initCause(oEx);
				log.log(Level.SEVERE, ERRMSG_01, ee);
				throw ee;
			}
		}
		
		// 例外発生せず通常終了
		return fResult;
	}
	
	/**
	 * 指定された証明書が自己署名ではなく、かつ自己発行証明書であるか否かを判定します.<br>
	 * @param oCert 判定する証明書オブジェクト
	 * @return 自己署名ではない自己発行証明書の場合は true、そうでない場合は false
	 * @throws XAdESVerifyCertPathException 署名者証明書のSelfSignチェックに失敗しました  .
	 */
	static boolean isSelfIssued(X509Certificate oCert)
		throws XAdESVerifyCertPathException {
		
		CertificateProperty oProp = new CertificateProperty(oCert);
		// A self-signed certificate returns false even if it is also self-issued, so true means
		// self-issued but not self-signed.
		if (!isSelfSign(oProp)) {
			if (oProp.isSelfIssued()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 指定した要素に対して、検証失敗の原因を設定します.<br>
	 * @param oResult 要素へアクセスするために使用する SignatureVerifyResultImpl オブジェクト .
	 * @param nReason 検証失敗の原因 .
	 * @throws XAdESParameterException パラメタが不正です.
	 */
	static void setupFailure(SignatureVerifyResult oResult, int nReason)
		throws XAdESParameterException {
		
		//処理実行
		SignatureVerifyResultImpl result = (SignatureVerifyResultImpl)oResult;
		// Status 3 is set every time, overwriting any earlier status, and the reason is appended
		// to the list.
		result.setStatus(SignatureVerifyResult.STATUS_FAILURE);
		result.addFailureReason(nReason);
	}
	
	/**
	 * 指定した要素に対して、警告の原因を設定します.<br>
	 * 現在の状態が警告より軽い場合は、状態を警告にします.<br>
	 * @param oResult 要素へアクセスするために使用する SignatureVerifyResultImpl オブジェクト .
	 * @param nReason 警告の原因 .
	 * @throws XAdESParameterException パラメタが不正です.
	 */
	static void setupWarning(SignatureVerifyResult oResult, int nReason)
		throws XAdESParameterException {
		
		//処理実行
		SignatureVerifyResultImpl result = (SignatureVerifyResultImpl)oResult;
		// The status becomes 2 only when ResultVerifyUtil.isLowerWarning reports the current
		// status as below warning, so a stronger status is kept. The reason is appended either
		// way.
		if (ResultVerifyUtil.isLowerWarning(result.getStatus())) {
			result.setStatus(SignatureVerifyResult.STATUS_WARNING);
		}
		result.addFailureReason(nReason);
	}

	/**
	 * 署名者証明書のSelfSignチェックに失敗しました  .
	 */
	private static final String ERRMSG_01 =
			"署名者証明書のSelfSignチェックに失敗しました"; //$NON-NLS-1$
	
	private CoreUtil() {}
}
