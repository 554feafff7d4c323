/*
 * Holds the decoded certificate and CRL sets found inside the signature itself: one from
 * SignedData and one from ExtendedValidationData. Setters store references as given, including
 * null, and the empty checks treat null and an empty set alike.
 */
package jp.co.lorlalin.security.cades.verifycore;

/**
 * 内部格納されたCertsCrlsの（証明書/CRL）の保持クラス.
 *
 */
public final class InternalValidationData{

	/** ExtendedValidationDataのデコードデータ */
	private CertsCrls m_oExtendedValidationData;

	/** "SignedData"のデコードデータ */
	private CertsCrls m_oSignedData;


	/**
	 * ExtendedValidationDataの内部保有証明書/CRLを返す. <br>
	 * 該当データが無い場合、nullを返す. <br>
	 *
	 *
	 * @return ExtendedValidationDataの内部保有証明書/CRL
	 */
	public CertsCrls getDataOfExtendedValidationData(){
		// SignatureTimeStampVerifier.setupCertStore uses only this set from the internal data,
		// adding both its certificates and its CRLs.
		return m_oExtendedValidationData;
	}

	
	/**
	 * SignedDataの内部保有証明書/CRLを返す. <br>
	 * 該当データが無い場合、nullを返す. <br>
	 *
	 *
	 * @return SignedDataの内部保有証明書/CRL
	 */
	public CertsCrls getDataOfSignedData(){
		return m_oSignedData;
	}
	
	
	/**
	 * ExtendedValidationDataの内部検証データが全くない場合にtrueを返す. <br>
	 *
	 *
	 * @return 判定結果
	 */
	public boolean isDataOfExtendedValidationDataEmpty(){
		// The null test short-circuits, so isEmpty is never called on a missing set.
		if (getDataOfExtendedValidationData() == null || getDataOfExtendedValidationData().isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * SignedDataの内部検証データが全くない場合にtrueを返す. <br>
	 *
	 *
	 * @return 判定結果
	 */
	public boolean isDataOfSignedDataEmpty(){
		if (getDataOfSignedData() == null || getDataOfSignedData().isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 内部検証データが全くない場合にtrueを返す. <br>
	 *
	 *
	 * @return 判定結果
	 */
	public boolean isEmpty(){
		// True only when both sets are missing or empty; an empty SignedData set with a non-empty
		// ExtendedValidationData set gives false.
		if (isDataOfSignedDataEmpty() && isDataOfExtendedValidationDataEmpty()){
			return true;
		} else {
			return false;
		}
	}


	/**
	 * デコードされたExtendedValidationData格納用内部保有証明書/CRLを設定する. <br>
	 * デコードデータがない(EmptyDataだった)場合はnullを設定するか、このメソッドを呼ばないようにする. <br>
	 *
	 *
	 * @param oExtendedValidationData デコードされたExtendedValidationData用の証明書/CRLデータ
	 */
	public void setDataOfExtendedValidationData(CertsCrls oExtendedValidationData){
		m_oExtendedValidationData = oExtendedValidationData;
	}


	/**
	 * デコードされたSignedData格納用内部保有証明書/CRLを設定する. <br>
	 * デコードデータがない(EmptyDataだった)場合はnullを設定するか、このメソッドを呼ばないようにする. <br>
	 *
	 *
	 * @param oSignedData デコードされたSignedData用の証明書/CRLデータ
	 */
	public void setDataOfSignedData(CertsCrls oSignedData){
		m_oSignedData = oSignedData;
	}


}
