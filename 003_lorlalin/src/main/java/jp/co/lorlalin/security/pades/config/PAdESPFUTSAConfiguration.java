/*
 * Preset TSA configuration with provider number 2, mapped to CAdESPFUTSAConfiguration, with nonce
 * use on by default.
 */
package jp.co.lorlalin.security.pades.config;

/**
 * PFUTSAConfigurationクラス
 */
public class PAdESPFUTSAConfiguration extends PAdESTSAConfiguration {

	/**
	 * コンストラクタ（TSAProviderNumberを強制的にSET）
	 */
	public PAdESPFUTSAConfiguration() {
		setTSAProviderNumber(2);

		// default=NonceTRUE
		setUseNonceInTSRequest(true);
	}

}
