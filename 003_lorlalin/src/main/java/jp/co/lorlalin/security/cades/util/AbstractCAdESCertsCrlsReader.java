/*
 * Holds DER-encoded certificate and CRL byte arrays that a subclass extracts in analyze, and turns
 * them into X509Certificate and X509CRL objects on demand. The constructor first rejects a null
 * CAdESObject and then calls analyze, which hands its results to setCertsList and setCrlsList.
 * Because analyze runs inside this base constructor, subclass instance fields are not yet
 * initialised while it executes. The binary getters return the stored lists themselves, while the
 * X.509 getters parse the stored bytes again on every call and build new lists each time.
 */
package jp.co.lorlalin.security.cades.util;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.CAdESObject;

/**
 * CAdES対応　証明書リスト/CRLリスト　収集クラス
 */
abstract class AbstractCAdESCertsCrlsReader
{
	/**例外メッセージ（パラメータ）*/
	private static final String EX_MSG_001 = "取得対象データが未指定";

	/**ログメッセージ（証明書オブジェクトの収集失敗）*/
	private static final String LOG_MSG_002 = "証明書オブジェクトの収集に失敗";

	/**ログメッセージ（CRLオブジェクトの収集失敗）*/
	private static final String LOG_MSG_003 = "CRLオブジェクトの収集に失敗";

	/**ログメッセージ（パラメータ不正）*/
	private static final String LOG_MSG_004 = "パラメータが不正";

	/**抽出された証明書（バイナリ）*/
	private ArrayList<byte[]> m_vCerts = null;

	/**抽出されたCRL(バイナリ）*/
	private ArrayList<byte[]> m_vCrls = null;

	/**
	 * コンストラクタ.
	 *
	 * @param  oObject CAdESオブジェクト
	 * @exception  jp.co.lorlalin.security.cades.CAdESParameterException パラメータ異常.
	 */
	AbstractCAdESCertsCrlsReader(final CAdESObject oObject)
		throws CAdESParameterException, CAdESValidateException
	{

		//nullチェック
		checkCAdESObject(oObject);

		//抽出
		analyze(oObject);
	}

	/**
	 * <p>証明書リストと失効リストを収集する
	 * <br />（証明書・CRLに異常がある場合は無視する）</p>
	 *
	 * @return   Collection (ArrayList)証明書・CRLリスト. </br>
	 * 証明書は　java.security.cert.X509Certificateｊオブジェクト </br>
	 * CRLは java.security.cert.X509CRLｊオブジェクト.</br>
	 *  収集条件に合う証明書が１つも無ければnull.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Object> getCertsAndCrlsByX509Object(){
		ArrayList aList = null;

		// Each call parses the stored bytes again; if any one certificate fails to parse, the
		// whole certificate result is null, and the same holds for CRLs.
		ArrayList<X509Certificate> vCerts = collectCerts();
		ArrayList<X509CRL> vCrls = collectCRLs(); 

		// Returns null rather than an empty collection when neither kind yields anything; when
		// only one kind is present, the result holds just that kind.
		if(CAdESUtil.isNull(vCerts) && CAdESUtil.isNull(vCrls)){
			return null;
		}

		aList = new ArrayList();

		// Certificates are added before CRLs, each group in stored order, so callers that need to
		// tell them apart must check each element's type.
		int size = 0;
		if(!CAdESUtil.isNull(vCerts)){

			size =vCerts.size(); 
			for(int i=0; i <size; i++){
				aList.add(vCerts.get(i));
			}
		}

		if(!CAdESUtil.isNull(vCrls)){
		
			size = vCrls.size();
			for(int i=0; i < size; i++){
				aList.add(vCrls.get(i));
			}
		}

		return aList;
	}

	/**
	 * <p>　証明書バイナリ収集（DERエンコード済みバイナリ列）</p>
	 * 
	 * @return Collection(ArrayList) 証明書バイナリリスト
	 *  収集条件に合う証明書が無ければnull.
	 */
	public Collection<byte[]>getCertsByBinary(){
		// The stored list itself is returned, so changes made by the caller affect later calls on
		// this reader.
		return getCertsList();
	}

	/**
	 * 証明書X509オブジェクト収集
	 *
	 * @return Collection(ArrayList) 証明書オブジェクト(X509Certificate)リスト.
	 *  収集条件に合う証明書が無ければnull.
	 */
	public Collection<X509Certificate>getCertsByX509Certificate(){

		return collectCerts();
	}

	/**
	 * CRLバイナリ収集（DERバイナリ列）
	 *
	 * @return Collection(ArrayList) 失効リストバイナリリスト.
	 */
	public Collection<byte[]>getCrlsByBinary(){

		return getCrlsList();
	}

	/**
	 *  CRLオブジェクト収集（X509CRL）
	 * @return 収集条件に合うCRLが１つも無ければnull.
	 */
	public Collection<X509CRL>getCrlsByX509CRL(){
		
		return collectCRLs();
	}

	/**
	 * データの抽出
	 */
	protected abstract void analyze(CAdESObject oObject) throws CAdESParameterException,CAdESValidateException;

	/**
	 * パラメータのnullチェックを行う.
	 *
	 * @param oObject CAdESリソース
	 */
	protected void checkCAdESObject(final CAdESObject oObject)
		throws CAdESParameterException
	{

		if(CAdESUtil.isNull(oObject)){

			CAdESParameterException ee = new CAdESParameterException(EX_MSG_001);

			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_004,ee);

			throw ee;
		}
	}


	/**
	 *  証明書リストのセット
	 */
	protected void setCertsList(ArrayList<byte[]> vCerts){

		// An empty list is ignored and the previous value kept, so a subclass that finds nothing
		// leaves the field null and the getters then return null instead of an empty collection.
		if(vCerts == null || vCerts.size() > 0 ){//nullか要素が1つ以上は設定

			m_vCerts = vCerts;
		}
	}

	/**
	 * 失効リストリストのセット
	 */
	protected void setCrlsList(ArrayList<byte[]> vCrls){

		// Same rule as setCertsList: an empty CRL list never replaces the stored value.
		if (vCrls == null || vCrls.size() > 0){
			m_vCrls = vCrls;
		}
	}

	/**
	 * 証明書収集
	 * 
	 * @return 証明書（X509Certificate）オブジェクトリスト（ArrayList)
	 */
	private ArrayList<X509Certificate> collectCerts(){

		ArrayList<X509Certificate> vCerts = null;
		ArrayList<byte[]> vTempCerts= getCertsList();
		if(!CAdESUtil.isNull(vTempCerts)){
			int size = vTempCerts.size();
			if( size > 0 ){
				try{
					vCerts = new ArrayList<X509Certificate> ();

					// A new X.509 factory is obtained per call, and each byte array is parsed in
					// order, so the result keeps the stored order.
					CertificateFactory oFactory = CertificateFactory.getInstance("X.509");
					for(int i=0; i < size; i++){
						vCerts.add(
							(X509Certificate)oFactory.generateCertificate(
								new ByteArrayInputStream(vTempCerts.get(i))
							));
					}

				}catch(GeneralSecurityException e){
					Logger oLog = CAdESLogManager.getLogger();
					oLog.log(Level.WARNING,LOG_MSG_002,e);

					// Any parse failure discards the certificates already parsed, so the caller
					// sees null and cannot tell it apart from having no certificates at all.
					vCerts = null;
				}
			}
		}

		return vCerts;
	}

	/**
	 * 失効リスト（CRL）収集
	 * @return CRL(java.security.cert.X509CRL)オブジェクトリスト（ArrayList)
	 */
	private ArrayList<X509CRL> collectCRLs(){

		ArrayList<X509CRL> aList = null;

		ArrayList<byte[]> vTempCRLs = getCrlsList();
		if(!CAdESUtil.isNull(vTempCRLs)){

			// The list is created before the size check, but because setCrlsList never stores an
			// empty list, the size is always above zero when this is reached.
			aList = new ArrayList<X509CRL> ();

			int size = vTempCRLs.size();
			if(size > 0){

				try{
					CertificateFactory oFactory =CertificateFactory.getInstance("X.509"); 

					for(int i=0; i<size ; i++){
						aList.add((X509CRL)oFactory.generateCRL(new ByteArrayInputStream(vTempCRLs.get(i))));
					}

				}catch(GeneralSecurityException e){
					Logger oLog = CAdESLogManager.getLogger();
					oLog.log(Level.WARNING,LOG_MSG_003,e);

					// As with certificates, one unreadable CRL makes the whole CRL result null.
					aList  = null;
				}
			}
		}

		return aList;
	}

	/**
	 *  証明書収集用バイナリリスト取得
	 */
	private ArrayList<byte[]> getCertsList(){
		return m_vCerts;
	}
	
	/**
	 * 失効リスト収集用バイナリリスト取得
	 */
	private ArrayList<byte[]> getCrlsList(){

		return m_vCrls;
	}
}
