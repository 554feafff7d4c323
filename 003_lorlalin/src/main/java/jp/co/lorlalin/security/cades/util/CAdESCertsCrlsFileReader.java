/*
 * Reads certificate and CRL files from the folders named in a CAdESConfiguration and returns them
 * either as parsed X509Certificate and X509CRL objects or as raw bytes. Each public method fixes
 * three codes and passes them to readCertsAndCrls: the output mode, what to collect (certificates,
 * CRLs or both), and which folder group (ES store, trust anchor or TSA store). That method counts
 * the folders of the group and lists each folder through a filename filter chosen for the target.
 * It then hands the matching files to readTargetFile, which classifies and reads each one into one
 * shared Vector. The only state is the configuration, fixed at construction and only read
 * afterwards.
 */
package jp.co.lorlalin.security.cades.util;

import java.io.File;
import java.io.FilenameFilter;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.util.CRLFileAccess;
import jp.co.lorlalin.security.ades.util.CertFileAccess;
import jp.co.lorlalin.security.ades.util.CertsCrlsFilenameFilter;
import jp.co.lorlalin.security.ades.util.CertsFilenameFilter;
import jp.co.lorlalin.security.ades.util.CrlsFilenameFilter;
import jp.co.lorlalin.security.ades.util.FileAccessRestrictException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 * 汎用的な証明書・CRLの収集を行うクラス<br />
 * 取得対象フォルダはCAdESConfigurationクラスにて取得
 */
public final class CAdESCertsCrlsFileReader
{

	/**例外メッセージ（排他制御によるファイル読み込み失敗）*/
	private static final String EX_MSG_004 = "排他制御によるファイル読み込みに失敗。";

	/**例外メッセージ　（動作設定クラス不正）*/
	private static final String EX_MSG_001 = "動作設定クラスが不正です。";

	/**ES用フォルダ指定 */
	private static final int FOLDER_ES =1;

	/**信頼点フォルダ指定 */
	private static final int FOLDER_TRUSTANCHOR=2;

	/**TSA用フォルダ指定 */
	private static final int FOLDER_TSA =3;

	/**証明書のみ収集 */
	private static final int TARGET_CERT=1;

	/**CRLのみ収集 */
	private static final int TARGET_CRL=2;

	/**証明書・CRL両方収集 */
	private static final int TARGET_BOTH=3;

	/**X509Objectリストの生成 */
	private static final int MODE_X509OBJECT= 1;

	/**DERエンコード済みバイナリリストの生成 */
	private static final int MODE_BINARY=2;

	/**コンフィグクラス */
	private CAdESConfiguration m_oConfig =null;

	/**
	 * コンストラクタ.
	 *
	 * @param  oConfig 設定クラス（必須）.
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public CAdESCertsCrlsFileReader(final CAdESConfiguration oConfig)
		throws CAdESParameterException{

		// Rejecting null here lets every read method use m_oConfig without a further check.
		if(oConfig == null){

			//不正パラメータをログに記録
			CAdESParameterException e = new CAdESParameterException(EX_MSG_001);

			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,EX_MSG_001,e);

			//例外投入
			throw e;
		}

		// The configuration is kept by reference, so folder counts and names are read from it anew
		// on every call.
		m_oConfig = oConfig;
	}

	/**
	 * ES用の証明書及びcrlリストを読み込む.
	 *
	 * @return   Collection(Vector)の リスト. X509Objectistを格納。
	 *  証明書は　java.security.cert.X509Certificateオブジェクト
	 *  CRLは java.security.cert.X509CRLオブジェクト.
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readESCertsAndCrlsByX509Object()throws CAdESParameterException{

		// With TARGET_BOTH the collection mixes X509Certificate and X509CRL objects, in the order
		// in which folders and their listed files are visited.
		return readCertsAndCrls(MODE_X509OBJECT,TARGET_BOTH,FOLDER_ES);
	}

	/**
	 * ES証明書リストを読み込む（バイナリ版）.
	 *
	 * @return   Collection(Vector)の リスト. バイナリ列を格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readESCertsByBinary() throws CAdESParameterException{

		// In binary mode each element is whatever CertFileAccess.readCertBinary returns for the
		// file; nothing is parsed in this class.
		return readCertsAndCrls(MODE_BINARY,TARGET_CERT,FOLDER_ES);
	}

	/**
	 * ES証明書リストを読み込む（X509Objectsバージョン）.
	 *
	 * @return   Collection(Vector)の リスト. X509Objectを格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readESCertsByX509Object()throws CAdESParameterException{

		return readCertsAndCrls(MODE_X509OBJECT,TARGET_CERT,FOLDER_ES);
	}

	/**
	 * ES用CRLリストを読み込む（バイナリ版）.
	 *
	 * @return   Collection(Vector)の リスト. バイナリ列を格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readESCrlsByBinary()throws CAdESParameterException{

		// CRL files are read through CRLFileAccess.readCRLBinary, one element per accepted file.
		return readCertsAndCrls(MODE_BINARY,TARGET_CRL,FOLDER_ES);
	}
	/**
	 * ES用CRLリストを読み込む（X509Objectsバージョン）.
	 *
	 * @return   Collection(Vector)の リスト.  X509Objectを格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readESCrlsByX509Object()throws CAdESParameterException{

		return readCertsAndCrls(MODE_X509OBJECT,TARGET_CRL,FOLDER_ES);
	}

	/**
	 * 信頼点リストを読み込む（バイナリ版）.
	 *
	 * @return   Collection(Vector)の リスト. バイナリ列を格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTrustAnchorCertsByBinary()throws CAdESParameterException{

		// Trust anchor folders are only ever read for certificates; no method here collects CRLs
		// from them.
		return readCertsAndCrls(MODE_BINARY,TARGET_CERT,FOLDER_TRUSTANCHOR);
	}

	/**
	 * 信頼点リストを読み込む（X509Objectsバージョン）.
	 *
	 * @return   Collection(Vector)の リスト. X509Objectを格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTrustAnchorCertsByX509Object()throws CAdESParameterException{

		return readCertsAndCrls(MODE_X509OBJECT,TARGET_CERT,FOLDER_TRUSTANCHOR);
	}
	
	/**
	 * TSA用証明書及びcrlリストを読み込む.
	 *
	 * @return   Collection(Vector)の リスト. X509Objectを格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTSACertsAndCrlsByX509Object()throws CAdESParameterException{

		// Same as the ES combined read, but over the TSA store folders.
		return readCertsAndCrls(MODE_X509OBJECT,TARGET_BOTH,FOLDER_TSA);
	}

	/**
	 * TSA証明書リストを読み込む（バイナリ版）.
	 *
	 * @return   Collection(Vector)の リスト. バイナリ列を格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTSACertsByBinary()throws CAdESParameterException{

		return readCertsAndCrls(MODE_BINARY,TARGET_CERT,FOLDER_TSA);
	}


	/**
	 * TSA証明書リストを読み込む（X509Objectsバージョン）.
	 *
	 * @return   Collection(Vector)の リスト. X509Objectを格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTSACertsByX509Object()throws CAdESParameterException{

		return readCertsAndCrls(MODE_X509OBJECT,TARGET_CERT,FOLDER_TSA);
	}

	/**
	 * TSA用CRLリストを読み込む（バイナリ版）.
	 *
	 * @return  Collection(Vector)の リスト. バイナリ列を格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTSACrlsByBinary()throws CAdESParameterException{

		return readCertsAndCrls(MODE_BINARY,TARGET_CRL,FOLDER_TSA);
	}
	/**
	 * TSA用CRLリストを読み込む（X509Objsバージョン）.
	 *
	 * @return   Collection(Vector)の リスト.X509Objectを格納。
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException
	 * 					オプション引数の値が不正.
	 */
	public Collection readTSACrlsByX509Object()throws CAdESParameterException{

		return readCertsAndCrls(MODE_X509OBJECT,TARGET_CRL,FOLDER_TSA);
	}

	/**
	 * 指定フォルダターゲット用フィルタ生成.
	 * @param nTarget 収集対象
	 * @return フィルタ
	 */
	private FilenameFilter getFileFilter(int nTarget){

		FilenameFilter oFilter = null;

		Object oFilterObj;
		// Any target other than TARGET_CERT or TARGET_CRL, including TARGET_BOTH, falls to the
		// combined filter.
		switch(nTarget){
			case TARGET_CERT:

				oFilterObj = new CertsFilenameFilter();

				break;

			case TARGET_CRL:

				oFilterObj  = new CrlsFilenameFilter();

				break;

			default:
				//Both
				oFilterObj  = new CertsCrlsFilenameFilter();

				break;
		}

		oFilter= (FilenameFilter)oFilterObj;

		return oFilter;
	}

	/**
	 * ターゲットフォルダ名取得.
	 * @param nFolder 対象フォルダ
	 * @param nIndex シーケンス番号
	 * @return 　フォルダ名
	 */
	private String getTargetFolder(int nFolder, int nIndex)throws CAdESParameterException{

		String sTargetFoler = null;

		if (nFolder ==FOLDER_ES){
			// The index is passed straight to the configuration, so it must lie between zero and
			// the count that getTargetFolderCount gives for the same group.
			sTargetFoler= m_oConfig.getESCertStoreFolder(nIndex);

		}else if(nFolder==FOLDER_TRUSTANCHOR){
			sTargetFoler = m_oConfig.getTrustAnchorFolder(nIndex) ;

		}else if(nFolder==FOLDER_TSA){
			sTargetFoler = m_oConfig.getTSACertStoreFolder(nIndex) ;

		}

		return sTargetFoler;
	}

	/**
	 * ターゲットフォルダ数.
	 * @return 　フォルダ数
	 */
	private int getTargetFolderCount(int nFolder){

		int nTargetFolerCount = 0;
		// Unknown folder codes count as zero folders, which makes readCertsAndCrls return an empty
		// Vector.
		if (nFolder ==FOLDER_ES){
			nTargetFolerCount= m_oConfig.countESCertStoreFolder();

		}else if(nFolder==FOLDER_TRUSTANCHOR){
			nTargetFolerCount = m_oConfig.countTrustAnchorFolder() ;

		}else if(nFolder==FOLDER_TSA){
			nTargetFolerCount = m_oConfig.countTSACertStoreFolder() ;

		}else{

			nTargetFolerCount = 0;
		}

		return nTargetFolerCount;
	}

	/**
	 * ES,TRUST,TSA 用の証明書・CRL読み込み.
	 * @param nMode モード
	 * @param nTarget ターゲット
	 * @param nFolder フォルダ
	 * @return 読み込んだ証明書・CRLリスト
	 */
	private Collection readCertsAndCrls(
			int nMode,
			int nTarget,
			int nFolder)
		throws CAdESParameterException{

		Vector<Object> vResult = null;

		int nCount = getTargetFolderCount(nFolder);

		// The result is always a Vector, never null, and is empty when there are no folders or no
		// files could be read.
		vResult = new Vector<Object>();
		if(nCount != 0){

			// The listing filter narrows files by target, while the two separate filters let
			// readTargetFile tell certificates from CRLs when both kinds are collected.
			FilenameFilter oFilter = getFileFilter(nTarget);
			CertsFilenameFilter oCertFilter = new CertsFilenameFilter();
			CrlsFilenameFilter oCrlsFilter = new CrlsFilenameFilter();

			File oFolder = null;
			File[] oTargetFiles = (File[])null;

			//指定パス
			for(int i=0; i< nCount; i++){
				// Folders are visited in configuration index order, and files within a folder in
				// the order listFiles returns them, which the File API does not promise to be
				// sorted.
				oFolder = new File(getTargetFolder(nFolder,i));

				// listFiles returns null when the path is not a directory or cannot be listed;
				// such folders are skipped without a log entry.
				oTargetFiles  = oFolder.listFiles( oFilter );
				//ファイルの読み込み
				if(oTargetFiles != null){
					readTargetFile(nMode, nTarget, vResult, oTargetFiles, oCertFilter, oCrlsFilter);
				}
			}

			return vResult;
		}
		return vResult;
	}

	/**
	 * CRL抽出
	 * @param nTarget ターゲット
	 * @param oTargetFile 対象ファイル
	 * @param oCrlFilter CRLフィルタ
	 * @return 取得したCRL可否
	 */
	private boolean isTargetCrl(
			int nTarget,
			File oTargetFile,
			CrlsFilenameFilter oCrlFilter){

		// With TARGET_CRL every listed file counts as a CRL, because the listing filter already
		// selected CRL names; with TARGET_BOTH the name must pass the CRL filter, and with
		// TARGET_CERT the result is always false.
		if(!(nTarget == TARGET_CRL || ( nTarget == TARGET_BOTH && oCrlFilter.accept(null,oTargetFile.getName()))) ){
			return false;
		}

		return true;
	}

	/**証明書抽出
	 * @param nTarget ターゲット指定
	 * @param oTargetFile 対象ファイル
	 * @param oCertFilter 証明書フィルタ*/
	private boolean isTargetCert(
			int nTarget,
			File oTargetFile,
			CertsFilenameFilter oCertFilter){

		// With TARGET_CERT every listed file counts, because the listing filter already matched
		// it; with TARGET_BOTH the name must pass the certificate filter, and with TARGET_CRL the
		// result is always false.
		if(!(nTarget == TARGET_CERT ||(nTarget == TARGET_BOTH && oCertFilter.accept(null,oTargetFile.getName())))){
			return false;
		}

		return true;
	}

	/**
	 * ファイル読み込み.
	 * @param nMode モード
	 * @param nTarget 収集対象
	 * @param vResult 結果
	 * @param oTargetFiles 対象ファイル
	 * @param oCertFilter 証明書フィルタ
	 * @param oCrlsFilter CRLフィルタ
	 */
	private void readTargetFile(
			int nMode,
			int nTarget,
			Vector<Object> vResult,
			File[] oTargetFiles,
			CertsFilenameFilter oCertFilter,
			CrlsFilenameFilter oCrlsFilter){

		X509Certificate oRead = null;
		X509CRL oReadCrl = null;

		int nFileCount = oTargetFiles.length;

		// Each file is handled on its own, so a FileAccessRestrictException on one file is logged
		// and the loop goes on to the next.
		for(int j=0; j<nFileCount;j++){

			try{
				// A mode value other than the two known ones adds nothing for the file.
				if(nMode == MODE_X509OBJECT){//X509Objectモード

					// The certificate test runs first, so under TARGET_BOTH a name that both
					// filters accept is read only as a certificate.
					if(isTargetCert(nTarget,oTargetFiles[j], oCertFilter)){
					
						oRead = CertFileAccess.readCert(oTargetFiles[j]);
						vResult.add(oRead);

					}else if(isTargetCrl(nTarget,oTargetFiles[j], oCrlsFilter)){

						oReadCrl = CRLFileAccess.readCRL(oTargetFiles[j]);
						vResult.add(oReadCrl);
					}

				}else if(nMode == MODE_BINARY){//バイナリモード

					if(  isTargetCert(nTarget,oTargetFiles[j], oCertFilter)){

						vResult.add(CertFileAccess.readCertBinary(oTargetFiles[j]));

					}else if( isTargetCrl(nTarget,oTargetFiles[j], oCrlsFilter) ){

						vResult.add(CRLFileAccess.readCRLBinary(oTargetFiles[j]));
					}
				}
			}catch(FileAccessRestrictException e){

				//排他制御によるファイル読み込み失敗
				Logger oLog = CAdESLogManager.getLogger();

				// The warning text is the fixed message followed directly by the file's absolute
				// path, with no separator.
				StringBuilder buf = new StringBuilder();
				buf.append(EX_MSG_004);

				if(oTargetFiles[j] != null){
					buf.append(oTargetFiles[j].getAbsolutePath());
				}
				
				oLog.log(Level.WARNING,buf.toString(),e);

			}//end catch
		}//end for
	}

	/**
	 * toString
	 */
    @Override
    public String toString()
    {
        // The output shows only the configuration object's own string form.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[CAdESCertsCrlsFileReader:");
        buffer.append(" m_oConfig: ");
        buffer.append(m_oConfig);
        buffer.append("]");

        return buffer.toString();
    }

}
