/*
 * Pairs the validation data read from configuration with the data collected from one signature;
 * both references stay null until their setters are called.
 */
package jp.co.lorlalin.security.pades.verifycore;

public final class ValidationData {

	private ExternalValidationData m_oExternal;
	private InternalValidationData m_oInternal;

	public ValidationData() {

	}
	
	public ExternalValidationData getDataOfExternal() {

		return m_oExternal;
	}

	public InternalValidationData getDataOfInternal() {

		return m_oInternal;
	}

	public boolean isDataOfInternalEmpty() {

		// A missing internal part counts as empty, so callers need no separate null check.
		if (getDataOfInternal() == null || getDataOfInternal().isEmpty()) {
			return true;
		}
		return false;
	}
	
	public void setDataOfExternal(ExternalValidationData oData) {

		m_oExternal = oData;
	}

	public void setDataOfInternal(InternalValidationData oData) {

		m_oInternal = oData;
	}


}
