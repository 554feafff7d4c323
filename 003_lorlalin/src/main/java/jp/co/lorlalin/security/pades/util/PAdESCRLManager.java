/*
 * Builds a CRLManager for verification of either the ES side or the TSA side from folder lists
 * held in PAdESConfiguration. Both public entry points delegate to getInstanceCommon with a TYPE
 * value. It collects the matching certificate store folders into one list, and the same folders
 * followed by the trust anchor folders into a second list, then constructs the manager from both.
 * A null configuration or a CRLManagerException surfaces as PAdESParameterException after logging.
 */
package jp.co.lorlalin.security.pades.util;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.dvcs.revocation.CRLManagerException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * PAdESの検証に必要なCRL管理オブジェクトを生成するためのクラスです。
 */
public final class PAdESCRLManager {

	/** 例外メッセージ */
	private static final String ERRMSG_01 = "パラメータが不正です";

	/** 例外メッセージ */
	private static final String ERRMSG_02_SV = "失効情報管理インスタンスの生成に失敗";

	/** 例外メッセージ */
	private static final String ERRMSG_02_WN = "失効情報管理インスタンスの生成で例外検出";

	/**
	 * 種別列挙
	 */
	static enum TYPE {
		/**
		 * Selects which store folder list getInstanceCommon reads; any value other than ES is
		 * handled as TSA.
		 */
		ES,
		TSA
	}

	/**
	 * ES用のCRL管理オブジェクトを取得します。
	 *
	 * @param oConfig 動作設定。
	 * @return ES用のCRL管理オブジェクト。
	 * @exception PAdESParameterException パラメータが不正な場合。
	 */
	public static CRLManager getInstanceForES( //
			final PAdESConfiguration oConfig)
			throws PAdESParameterException {
		return PAdESCRLManager.getInstanceCommon(oConfig, TYPE.ES);
	}

	/**
	 * TSA用のCRL管理オブジェクトを取得します。
	 *
	 * @param oConfig 動作設定。
	 * @return TSA用のCRL管理オブジェクト。
	 * @exception PAdESParameterException パラメータが不正な場合。
	 */
	public static CRLManager getInstanceForTSA( //
			final PAdESConfiguration oConfig)
			throws PAdESParameterException {
		return PAdESCRLManager.getInstanceCommon(oConfig, TYPE.TSA);
	}

	/**
	 * 共通取得処理。
	 *
	 * @param oConfig 動作設定。
	 * @param type 種別。
	 * @return CRL管理オブジェクト。
	 * @exception PAdESParameterException パラメータが不正な場合。
	 */
	private static synchronized CRLManager getInstanceCommon( //
			final PAdESConfiguration oConfig,
			final TYPE type)
			throws PAdESParameterException {
		// The method is synchronized on the class, so concurrent ES and TSA builds run one at a
		// time.
		CRLManager oMng = null;

		// パラメータチェック
		if (oConfig == null) {
			PAdESParameterException e //
					 = new PAdESParameterException(PAdESCRLManager.ERRMSG_01);
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
			// The error is logged at SEVERE before being thrown, so the caller gets the exception
			// and the log gets the record.
			throw e;
		}

		try {
			final int nTADirSize = oConfig.countTrustAnchorFolder();
			int i = 0;
			int nSize = 0;

			if (type == TYPE.ES) {
				nSize = oConfig.countESCertStoreFolder();
			} else { // TSA
				nSize = oConfig.countTSACertStoreFolder();
			}

			final Vector<String> vCrlCertDir //
					= new Vector<String>(nSize);
			// Store folders come first and trust anchor folders after them. With 2 ES folders and
			// 3 trust anchor folders, vCrlCertDir holds 2 entries and vTrustDir holds 5, with the
			// ES folders at indices 0 and 1.
			final Vector<String> vTrustDir //
					= new Vector<String>(nSize + nTADirSize);
			String sTemp = null;

			for (i = 0; i < nSize; i++) {
				if (type == TYPE.ES) {
					sTemp = oConfig.getESCertStoreFolder(i);
				} else { // TSA
					sTemp = oConfig.getTSACertStoreFolder(i);
				}

				vCrlCertDir.add(sTemp);
				// Each store folder is added to both lists, so the trust list always contains
				// every entry of the CRL/certificate list.
				vTrustDir.add(sTemp);
			}

			for (i = 0; i < nTADirSize; i++) {
				vTrustDir.add(oConfig.getTrustAnchorFolder(i));
			}

			// CRLManager生成
			oMng = new CRLManager(vCrlCertDir, vTrustDir);
		} catch (CRLManagerException e) {
			// The CRLManagerException is logged at WARNING and kept as the cause; the caller only
			// ever sees PAdESParameterException.
			final PAdESParameterException ee //
					= new PAdESParameterException(PAdESCRLManager.ERRMSG_02_SV, e);
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.WARNING, PAdESCRLManager.ERRMSG_02_WN, e);
			log.log(Level.SEVERE, PAdESCRLManager.ERRMSG_02_SV, ee);
			throw ee;
		}

		return oMng;
	}

	/**
	 * 内部利用のため、本クラスのインスタンス化を禁止します。
	 */
	private PAdESCRLManager() {
		// NOP
	}
}
