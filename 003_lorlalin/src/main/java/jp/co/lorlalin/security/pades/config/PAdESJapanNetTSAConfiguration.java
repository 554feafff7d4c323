/*
 * Preset PAdES TSA configuration holding provider number 1, which convertToCAdESTSAConfig maps to
 * CAdESJapanNetTSAConfiguration.
 */
package jp.co.lorlalin.security.pades.config;

/**
 * JapanNetTSAConfigurationクラス
 */
public class PAdESJapanNetTSAConfiguration extends PAdESTSAConfiguration {

	/**
	 * コンストラクタ（TSAProviderNumberを強制的にSET）
	 */
	public PAdESJapanNetTSAConfiguration() {
		setTSAProviderNumber(PROVIDER_JAPANNET);
	}

}
