/*
 * Builds a CRLManager from the folders listed in a CAdESConfiguration, choosing either the ES or
 * the TSA certificate store folders. Both public factories call one synchronized helper, so
 * concurrent calls build their managers one at a time. The helper checks the configuration,
 * gathers folder paths into two Vectors, and turns a CRLManagerException into a
 * CAdESParameterException. The class has only static methods and its private constructor prevents
 * instances.
 */
package jp.co.lorlalin.security.cades.util;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.dvcs.revocation.CRLManagerException;

/**
 *  CAdESで使用する失効情報管理インスタンスマネージャ
 */
public final class CAdESCRLManager
{
	/**エラーメッセージ 01 */
	private static final String ERRMSG_01 = "パラメータが不正です";

	/**エラーメッセージ 02(SEVERE用) */
	private static final String ERRMSG_02_SV = "失効情報管理インスタンスの生成に失敗";

	/**エラーメッセージ 02(WARNING用) */
	private static final String ERRMSG_02_WN = "失効情報管理インスタンスの生成で例外検出";

	/**
	 * 対象フォルダの種別
	 */
	private enum TYPE{

		ES,
		TSA
	}
	
	/**
	 * CRL管理オブジェクトの生成(ES用）.
	 *
	 * @param oConfig コンフィグクラス
	 * @return CRLManager
	 */
	public static CRLManager getInstanceForES(final CAdESConfiguration oConfig)throws CAdESParameterException{

		return getInstanceCommon(oConfig, TYPE.ES);
	}

	/**
	 *  CRL管理オブジェクトの生成(TSA用）.
	 *
	 * @param oConfig コンフィグクラス
	 * @return CRLManager
	 */
	public static CRLManager getInstanceForTSA(final CAdESConfiguration oConfig)throws CAdESParameterException{

		return getInstanceCommon(oConfig, TYPE.TSA);
	}


	/**
	 * CRL管理オブジェクトの生成（コモン）.
	 *
	 * @param oConfig コンフィグクラス
	 * @param type 対象フォルダの種別
	 * @return CRLManager
	 */
	private static synchronized CRLManager getInstanceCommon(final CAdESConfiguration oConfig, TYPE type)
		throws CAdESParameterException{

		// A null configuration is logged as SEVERE and rejected before any folder is counted.
		if(oConfig == null){

			CAdESParameterException e = 
				new CAdESParameterException(ERRMSG_01);

				Logger log = CAdESLogManager.getLogger();
				log.log(Level.SEVERE,ERRMSG_01,e);

			throw e;
		}

		try{

			int nTADirSize =  oConfig.countTrustAnchorFolder();

			int nSize =0;
			if( type == TYPE.ES){
				nSize = oConfig.countESCertStoreFolder();
			}else{
				nSize = oConfig.countTSACertStoreFolder();
			}

			// The first list receives only the store folders of the chosen type; the second
			// receives those same folders followed by every trust anchor folder. For example, two
			// ES folders and one trust anchor folder give [es0, es1] and [es0, es1, ta0].
			Vector <String> vCrlCertDir = new Vector <String> (nSize);
			Vector <String> vTrustDir = new Vector <String> ( nSize + nTADirSize );
			String sTemp = null;

			for (int i =0; i < nSize; i++){	

				if(type == TYPE.ES){
					sTemp  =oConfig.getESCertStoreFolder(i);

				}else{
					sTemp = oConfig.getTSACertStoreFolder(i);
				}
				vCrlCertDir.add(sTemp) ;
				vTrustDir.add(sTemp) ;

			}

			for (int i =0; i < nTADirSize; i++){	
				vTrustDir.add(oConfig.getTrustAnchorFolder(i));
			}

			CRLManager oMng =new CRLManager( vCrlCertDir, vTrustDir);

			return oMng;           
		
		}catch(CRLManagerException e){

			CAdESParameterException ee = 
				new CAdESParameterException(ERRMSG_02_SV);
			
			// initCause keeps the original CRLManagerException reachable from the thrown
			// exception; it is logged once as WARNING with the original and again as SEVERE with
			// the wrapper.
			ee.initCause(e);

				Logger log = CAdESLogManager.getLogger();
				log.log(Level.WARNING,ERRMSG_02_WN,e);
				log.log(Level.SEVERE,ERRMSG_02_SV,ee);

			throw ee;
		}
	}


	/**
	 * インスタンスの生成を防止.
	 */
    private CAdESCRLManager() {
    }
}
