/*
 * Concrete, serializable collection of PAdESDTSVerifyResult entries whose storage and formatting
 * come from AbstractPAdESEntitiesImpl; its toStringSub hook is empty, so this class adds nothing
 * to the text.
 */
package jp.co.lorlalin.security.pades.result;

/**
 * PAdESDTSVerifyResult collection<br>
 * Implement of interface which defines patches placed PAdESDTSVerifyResult<br>
 */
public final class PAdESDTSVerifyResultsImpl
	extends AbstractPAdESEntitiesImpl<PAdESDTSVerifyResult>
	implements PAdESDTSVerifyResults {
	
	/**
	 * Serializable <br>
	 * Unique on PAdESDTSVerifyResultsImpl
	 */
	private static final long serialVersionUID = 2343143501078366258L;

	/**
	 * Construct PAdESDTSVerifyResults
	 */
	public PAdESDTSVerifyResultsImpl() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void toStringSub(StringBuilder oBuf) {
		//実装無し
	}
}
