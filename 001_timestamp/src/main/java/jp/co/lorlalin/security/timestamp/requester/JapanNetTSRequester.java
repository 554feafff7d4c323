package jp.co.lorlalin.security.timestamp.requester;

/**
 * JapanNet TSAへRFC 3161のTS要求をHTTPで行うクラスです。<br>
 */
public class JapanNetTSRequester extends GeneralHttpTSRequester {

	/**
	 * Provider名称です。
	 */
	private static final String PROVIDER_NAME = "JapanNet";

	/**
	 * コンストラクタ
	 *
	 * @param sTSAUrl TSAのURLです。
	 */
	public JapanNetTSRequester(String sTSAUrl) {
		super(PROVIDER_NAME, sTSAUrl);
	}
}
