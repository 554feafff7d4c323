/*
 * Preset TSA configuration that selects provider number 1 on construction and otherwise inherits
 * every default.
 */
package jp.co.lorlalin.security.xades.config;

/**
 * JN RI起動用のTSAサーバ設定<br>
 */
public class XAdESJapanNetTSAConfiguration extends XAdESTSAConfiguration {
	public XAdESJapanNetTSAConfiguration() {
		super();
		
		// JN指定
		setTSAProviderNumber(PROVIDER_JAPANNET);
	}
}
