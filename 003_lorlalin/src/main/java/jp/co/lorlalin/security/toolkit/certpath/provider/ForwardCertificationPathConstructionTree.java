/*
 * Presents a depth-first certificate path construction tree through forward-direction types. Every
 * method logs entry, forwards the call unchanged to the single inner tree held in fTree, logs exit
 * and returns the inner result. All state set here lives in that inner tree. moveToNext changes
 * which certificate the property, status and ancestor getters refer to. The getters for path
 * verification status and construction status downcast the inner tree's general result to the
 * Forward types, so they rely on those values having been stored through the matching setters.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * DFS木を順方向から表現するクラス。
 * 
 */
public class ForwardCertificationPathConstructionTree {

	/**
	 * デフォルトのロガーを定義する
	 */
	private static final Logger fLogger = 
		Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

	/**
	 * The only state of this class. It is created once in the constructor and never replaced, and
	 * it is typed as the general CertificationPathConstructionTree, which is why some getters must
	 * cast.
	 */
	private final CertificationPathConstructionTree fTree;
	
	/**
	 * コンストラクタ。
	 */
	public ForwardCertificationPathConstructionTree() {
		// Delegates to the flag constructor with false, so the default tree runs without memory
		// saving; the entry and exit logged below come after the inner constructor has already
		// logged its own pair.
		this(false);
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"ForwardCertificationPathConstructionTree");
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"ForwardCertificationPathConstructionTree");
	}
	
	/**
	 * コンストラクタ。
	 * @param memorySavingFlag 省メモリ動作のためのフラグ
	 */
	public ForwardCertificationPathConstructionTree(
			final boolean memorySavingFlag) {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"ForwardCertificationPathConstructionTree",
			new Boolean(memorySavingFlag));
		
		// The flag is handed to the DFS tree as is; this class does nothing else with it.
		fTree = new DFSCertificationPathConstructionTree(memorySavingFlag);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"ForwardCertificationPathConstructionTree");
	}
	
	/**
	 * 現在着目している証明書の親証明書のリストを設定する。
	 * @param certs 親証明書リスト
	 */
	public void setChildren(final List certs) {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"setChildren",
			certs);

		// The list reference is passed straight to the inner tree; per the Javadoc its elements
		// are the parent certificates of the certificate currently in focus.
		fTree.setChildren(certs);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"setChildren");
	}

	/**
	 * 証明書パスの検証状態を設定する。
	 * @param status 証明書パスの検証状態
	 */
	public void setCertificatesVerificationStatus(
			final ForwardCertificatesVerificationStatus status) {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"setCertificatesVerificationStatus",
			status);

		fTree.setCertificatesVerificationStatus(status);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"setCertificatesVerificationStatus");
	}

	/**
	 * 証明書パスの検証状態を返す。
	 * @return 証明書パスの検証状態
	 */
	public ForwardCertificatesVerificationStatus 
		getCertificatesVerificationStatus() {
		fLogger.entering(
				"ForwardCertificationPathConstructionTree", 
				"getCertificatesVerificationStatus");
		
		// The cast succeeds for a ForwardCertificatesVerificationStatus or null; any other status
		// type stored in the inner tree would raise ClassCastException here.
		ForwardCertificatesVerificationStatus retVal_001 =
			(ForwardCertificatesVerificationStatus) 
				fTree.getCertificatesVerificationStatus();
		
		fLogger.exiting(
				"ForwardCertificationPathConstructionTree", 
				"getCertificatesVerificationStatus",
				retVal_001);

		return retVal_001;
	}

	/**
	 * 着目証明書の検証状態を設定する。
	 * @param status 着目証明書の検証状態
	 */
	public void setCertificateVerificationStatus(
			final CertificateVerificationStatus status) {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"setCertificateVerificationStatus",
			status);
		
		fTree.setCertificateVerificationStatus(status);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"setCertificateVerificationStatus");
	}
	
	/**
	 * 着目証明書の検証状態を返す。
	 * @return 着目証明書の検証状態
	 */
	public CertificateVerificationStatus getCertificateVerificationStatus() {
		fLogger.entering(
				"ForwardCertificationPathConstructionTree", 
				"getCertificateVerificationStatus");
			
		// No cast is needed because the inner tree already returns CertificateVerificationStatus.
		CertificateVerificationStatus retVal_001 =
				fTree.getCertificateVerificationStatus();
			
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"getCertificateVerificationStatus",
			retVal_001);

		return retVal_001;
	}

	/**
	 * 証明書パスの構築状態を設定する。
	 * @param status 証明書パスの構築状態
	 */
	public void setCertificationPathConstructionStatus(
			final ForwardCertificationPathConstructionStatus status) {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"setCertificationPathConstructionStatus",
			status);

		fTree.setCertificationPathConstructionStatus(status);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"setCertificationPathConstructionStatus");
	}

	/**
	 * 証明書パスの構築情態を返す。
	 * @return 証明書パスの構築状態
	 */
	public ForwardCertificationPathConstructionStatus
		getCertificationPathConstructionStatus() {
			fLogger.entering(
					"ForwardCertificationPathConstructionTree", 
					"getCertificationPathConstructionStatus");

			// Same cast rule as the verification status getter: only a
			// ForwardCertificationPathConstructionStatus or null passes.
			ForwardCertificationPathConstructionStatus retVal_001 = 
					(ForwardCertificationPathConstructionStatus)
							fTree.getCertificationPathConstructionStatus();

			fLogger.exiting(
					"ForwardCertificationPathConstructionTree", 
					"getCertificationPathConstructionStatus",
					retVal_001);

			return retVal_001;
	}
	
	/**
	 * 現在着目中の証明書から次の証明書へ移る。
	 * @throws CertificationPathConstructionTreeException 証明書パス構築時の例外
	 */
	public void moveToNext()
		throws CertificationPathConstructionTreeException{

		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"moveToNext");

		// A CertificationPathConstructionTreeException from the inner tree propagates directly, so
		// the exiting log below is skipped in that case.
		fTree.moveToNext();

		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"moveToNext");
	}
	
	/**
	 * 現在着目している証明書のプロパティを返す。
	 * @return 証明書のプロパティ
	 */
	public CertificateProperty getCertificateProperty() {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"getCertificateProperty");

		CertificateProperty retVal_001 = fTree.getCertificateProperty();
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"getCertificateProperty",
			retVal_001);

		return retVal_001;
	}
	
	/**
	 * 現在の証明書パスの候補を返す。
	 * @return 証明書パス候補(順序は順方向とする)
	 */
	public CertPathCandidate getCertPathCandidate() {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"getCertPathCandidate");
		
		// The argument true asks the inner tree for the candidate in forward order, matching the
		// Javadoc of this method.
		CertPathCandidate retVal_001 = fTree.getCertPathCandidate(true);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"getCertPathCandidate",
			retVal_001);

		return retVal_001;
	}
	
	/**
	 * 現在着目中の証明書の祖先を返す。
	 * @return 祖先(順序は順方向とする)
	 */
	public CertPathCandidate getAncestors() {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"getAncestors");
		
		// Same forward-order flag, applied to the ancestors of the certificate currently in focus.
		CertPathCandidate retVal_001 = fTree.getAncestors(true);
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"getAncestors",
			retVal_001);

		return retVal_001;
	}
	
	/**
	 * 現在の木の状態を表す文字列を返す。デバグ用途とする。
	 * @return デバグ用文字列
	 */
	@Override
	public String toString() {
		fLogger.entering(
			"ForwardCertificationPathConstructionTree", 
			"toString");
		
		// The debug text comes entirely from the inner tree; this wrapper adds nothing to it.
		String retVal_001 = fTree.toString();
		
		fLogger.exiting(
			"ForwardCertificationPathConstructionTree", 
			"toString",
			retVal_001);

		return retVal_001;
	}
}
