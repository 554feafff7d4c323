/*
 * Checks at runtime whether optional library classes can be loaded, to decide if CRL retrieval or
 * a particular provider is present. Both public checks pass a fixed class name to
 * availableAnyClass, which tries to load it by name and reports the result. No state is kept
 * between calls, so the checks can run in any order.
 */
package jp.co.lorlalin.security.xades;

/**
 * <p/>
 * アプリケーションが動作する環境（モード）を判別する。
 *
 */
public final class ApplicationMode {

	/**
	 * Java-PKI(APPLET関連モジュール)から提供されるCRLダウンロードクラス。
	 * このクラスが存在するか否かで、Java-PKI(APPLET関連モジュール)が同梱されているか否かを判別する。
	 */
	private static final String CLASS_JMARI = "jp.co.lorlalin.security.common.CRLDownload";


	/**
	 * JMARI検証ツール II(JMARIESTVerifyTool)から提供されるCRLダウンロードクラス。
	 * このクラスが存在するか否かで、検証ツールから利用されたか否かを判別する。
	 */
	private static final String CLASS_CRL_DL = "jp.co.lorlalin.security.common.CRLDownload";


	/**
	 * コンストラクタ
	 */
	private ApplicationMode() {
	}


	/**
	 * JMARI検証ツール II(JMARIESTVerifyTool)が使用され、
	 * 作成された電子署名がJMARI発行の電子証明書による場合に、
	 * 証明書失効リストを取得する為に使用される「CRLダウンロードツール」が使用可能か否か。
	 * </p>
	 * CRLダウンロードツールは下記クラス名にて参照可能であること。<br/>
	 * - jp.co.lorlalin.security.common.CRLDownload
	 * @return CRLダウンロードツールが使用可能な場合にtrue
	 */
	public static boolean availableRetrieveCRL() {

		// 「ＪＭＡＲＩ検証ツールＩＩ」に同梱されるCRLダウンロードツールライブラリの
		// 存在有無で、CRLを取得可能な環境と判定
		return availableAnyClass(CLASS_CRL_DL);

	}


	/**
	 * プロバイダが'Java-PKI(APPLET関連モジュール)'であるか否かを判定する。<br/>
	 * （判定方法） Java-PKIが提供するclassが認識できるか否か
	 *
	 * @return true: Java-PKIをプロバイダとする
	 */
	public static boolean isJMARIESTVerifyTool() {

		return availableAnyClass(CLASS_JMARI);
	}


	/**
	 * 指定されたクラスが使用可能か否かを判定する。
	 *
	 * @param className クラス名
	 * @return true:使用可能
	 */
	protected static boolean availableAnyClass(final String className) {

		// Starts as true and is cleared only for an empty name or a failed load.
		boolean available = true;

		try {

			// A null or empty name counts as unavailable, and no load is tried.
			if (className == null || className.length() == 0) {
				available = false;
			} else {
				// Class.forName also runs the class's static initializer, so errors other than
				// ClassNotFoundException, such as ExceptionInInitializerError, are not caught and
				// reach the caller.
				Class.forName(className);
			}

		} catch (ClassNotFoundException err) {
			available = false;
		}

		return available;
	}

}
