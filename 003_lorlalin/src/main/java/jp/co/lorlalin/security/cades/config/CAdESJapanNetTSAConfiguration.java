/*
 * TSA configuration preset to the JapanNet provider number, with all other settings left at their
 * defaults.
 */
package jp.co.lorlalin.security.cades.config;

/**
 * JapanNet TSAに対する設定です。
 *
 */
public class CAdESJapanNetTSAConfiguration extends CAdESTSAConfiguration {

	/**
	 * コンストラクタ
	 */
	public CAdESJapanNetTSAConfiguration() {
		super(); // 不要だが記述
		setTSAProviderNumber(PROVIDER_JAPANNET);
	}
}
