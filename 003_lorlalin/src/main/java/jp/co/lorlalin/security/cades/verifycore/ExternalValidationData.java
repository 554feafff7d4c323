/*
 * Holds the decoded external certificate and CRL sets for the TS, ES and TA folders, together with
 * the CRLManager objects for TS and ES. It is a plain mutable holder: setters store whatever they
 * get, including null, and getters return the same reference. SignatureTimeStampVerifier reads the
 * TS set and the TS CRLManager's cached CRLs when building its CertStore.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.dvcs.revocation.CRLManager;

/** 
 * 外部格納されたCertsCrls(証明書/CRL)と、そのCRLManagerの保持クラス.
 *
 */
public final class ExternalValidationData{
	
	/** "ExternalValidationData/TS"内のCertsCrlsフォルダ記載のCert/CRL保持 */
	private CertsCrls m_oTS;
	
	/** "ExternalValidationData/ES"内のCertsCrlsフォルダ記載のCert/CRL保持 */
	private CertsCrls m_oES;
	
	/** TS用のCRL管理 */
	private CRLManager m_oCRLManagerOfTS;
	
	/** ES用のCRL管理 */
	private CRLManager m_oCRLManagerOfES;
	
	/** TA用外部保有証明書/CRL */
	private CertsCrls m_oTA;
	

	/**
	 * ESに対する外部保有CRL、証明書のキャッシュデータを返す.
	 * 
	 * 
	 * @return ES用CRLキャッシュデータ
	 */
	public CRLManager getCRLManagerOfES(){
		return m_oCRLManagerOfES;
	}
	

	/**
	 * TSTokenに対する外部保有CRL、証明書のキャッシュデータを返す.
	 * 
	 * 
	 * @return TSTokenに対するCRL、証明書キャッシュデータ
	 */
	public CRLManager getCRLManagerOfTS(){
		// SignatureTimeStampVerifier.setupCertStore calls getCacheCRLs on this value whenever the
		// TS set is non-empty and CRL verification is enabled, so it must be set in that case.
		return m_oCRLManagerOfTS;
	}

	
	/**
	 * デコードされたElectronicSignature用外部保有証明書/CRLを返す. <br>
	 * 該当データが無い場合、nullを返す. <br>
	 * 
	 * 
	 * @return 外部保有ElectronicSignature用証明書/CRL
	 */
	public CertsCrls getDataOfES(){
		return m_oES;
	}
	

	/**
	 * デコードされたTA用外部保有証明書/CRLを返す. <br>
	 * 該当データが無い場合、nullを返す. <br>
	 * 
	 * 
	 * @return 外部保有TA用証明書
	 */
	public CertsCrls getDataOfTA(){
		return m_oTA;
	}
	
	
	/**
	 * デコードされたTimeStamp用外部保有証明書/CRLを返す. <br>
	 * 該当データが無い場合、nullを返す. <br>
	 * 
	 * 
	 * @return 外部保有TimeStamp用証明書/CRL
	 */
	public CertsCrls getDataOfTS(){
		return m_oTS;
	}
	
	
	/**
	 * 外部検証データ(ES用)が全くない場合にtrueを返す. <br>
	 * 
	 * 
	 * @return 判定結果
	 */
	public boolean isDataOfESEmpty(){
		// The null test comes first and short-circuits, so isEmpty is only called on a present
		// set; null and an empty set both count as empty.
		if (getDataOfES() == null || getDataOfES().isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 外部検証データ(TS用)が全くない場合にtrueを返す. <br>
	 * 
	 * 
	 * @return 判定結果
	 */
	public boolean isDataOfTSEmpty(){
		// Same rule as isDataOfESEmpty, applied to the TS set; no such helper exists for the TA
		// set.
		if (getDataOfTS() == null || getDataOfTS().isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * ESに対する外部保有CRL/証明書のキャッシュを設定する.
	 * 
	 * 
	 * @param oCRLManager : CRLのキャッシュデータ
	 */
	public void setCRLManagerOfES(CRLManager oCRLManager){
		m_oCRLManagerOfES = oCRLManager;
	}
	

	/**
	 * TSTokenに対する外部保有CRL/証明書のキャッシュを設定する.
	 * 
	 * 
	 * @param oCRLManager : CRLのキャッシュデータ
	 */
	public void setCRLManagerOfTS(CRLManager oCRLManager){
		m_oCRLManagerOfTS = oCRLManager;
	}

	
	/**
	 * デコードされた、ElectronicSignature用外部保有証明書/CRLを設定する. <br>
	 * デコードデータがない(EmptyDataだった)場合はnullを設定するか、このメソッドを呼ばないようにする. <br>
	 * 
	 * 
	 * @param oData : ES用の外部CERT/CRLデータ
	 */
	public void setDataOfES(CertsCrls oData){
		m_oES = oData;
	}
	

	/**
	 * デコードされたTA格納用外部保有証明書/CRLを設定する. <br>
	 * デコードデータがない(EmptyDataだった)場合はnullを設定するか、このメソッドを呼ばないようにする. <br>
	 * 
	 * 
	 * @param oData : TA用の外部CERT/CRLデータ
	 */
	public void setDataOfTA(CertsCrls oData){
		m_oTA = oData;
	}
	
	
	/**
	 * デコードされたTimeStamp用外部保有証明書/CRLを設定する. <br>
	 * デコードデータがない(EmptyDataだった)場合はnullを設定するか、このメソッドを呼ばないようにする. <br>
	 * 
	 * 
	 * @param oData : TimeStamp用の外部CERT/CRLデータ
	 */
	public void setDataOfTS(CertsCrls oData){
		m_oTS = oData;
	}
	

}
