package jp.co.lorlalin.security.timestamp.requester;

/**
 * Melco TSAへRFC 3161のTS要求をHTTPで行うクラスです。<br>
 */
public class MelcoTSRequester extends GeneralHttpTSRequester {

	/**
	 * Provider名称です。
	 */
	private static final String PROVIDER_NAME = "Melco";

	/**
	 * コンストラクタ
	 *
	 * @param sTSAUrl TSAのURLです。
	 */
	public MelcoTSRequester(String sTSAUrl) {
		super(PROVIDER_NAME, sTSAUrl);
	}
}
