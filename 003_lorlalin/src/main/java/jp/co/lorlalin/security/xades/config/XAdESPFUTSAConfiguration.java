/*
 * Preset TSA configuration that selects provider number 2 and turns on nonce use in timestamp
 * requests.
 */
package jp.co.lorlalin.security.xades.config;

/**
 * PFU RI起動用のTSAサーバ設定<br>
 */
public class XAdESPFUTSAConfiguration extends XAdESTSAConfiguration { 
	
	public XAdESPFUTSAConfiguration() {
		super();

		// PFU指定
		setTSAProviderNumber(PROVIDER_PFU);
		setUseNonceInTSRequest(true);
	}
}
