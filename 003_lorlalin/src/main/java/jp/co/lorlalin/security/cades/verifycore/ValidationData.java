/*
 * Holds one signer's validation data in two independent parts, external and internal, with plain
 * accessors and a single emptiness test on the internal part.
 */
package jp.co.lorlalin.security.cades.verifycore;

/**
 * CAdES署名検証時に使用する情報を格納します
 */
public final class ValidationData {
	
	/* 署名者以外からの検証対象格納用構造体 */
	private ExternalValidationData m_oExternal;
	
	/* 署名者から提供された検証対象格納用構造体 */
	private InternalValidationData m_oInternal;
	
	public ExternalValidationData getDataOfExternal() {
		return m_oExternal;
	}

	public InternalValidationData getDataOfInternal() {
		return m_oInternal;
	}

	/**
	 * InternalValidationDataが空か否か
	 * <br>
	 * nullもしくは、InternalValidationData自体が空(isEmpty)か否かで判定
	 * @return 空の場合 true、空でない場合 false
	 */
	public boolean isDataOfInternalEmpty() {
		// Counts as empty when the internal part is null or reports isEmpty; the external part is
		// never consulted.
		if(	 (getDataOfInternal() != null)
			&& (!getDataOfInternal().isEmpty()) ) {
			return false;
		}
		
		return true;
	}
	
	public void setDataOfExternal(ExternalValidationData oData) {
		m_oExternal = oData;
	}

	public void setDataOfInternal(InternalValidationData oData) {
		m_oInternal = oData;
	}
	
}
