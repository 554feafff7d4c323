package jp.co.lorlalin.security.cades.config;

/**
 * PFU TSAに対する設定です。
 * <p>
 * PFUの場合にはnonceを使用する設定をデフォルトとしています。
 * </p>
 *
 */
public class CAdESPFUTSAConfiguration extends CAdESTSAConfiguration {

	/**
	 * コンストラクタ
	 */
	public CAdESPFUTSAConfiguration() {
		super(); // 不要だが記述
		setTSAProviderNumber(PROVIDER_PFU);
		setUseNonceInTSRequest(true); // nonceを使用
	}
}
