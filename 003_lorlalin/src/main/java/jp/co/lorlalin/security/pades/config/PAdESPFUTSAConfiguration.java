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
		setTSAProviderNumber(PROVIDER_PFU);

		// default=NonceTRUE
		setUseNonceInTSRequest(true);
	}

}
