/*
 * Root checked exception of the AdES hierarchy; every exception here extends it, so callers can
 * catch it to handle all AdES errors in one place.
 */
package jp.co.lorlalin.security.ades;

// @UnitSpec -- 汎用的
/**
 * <B>Ａｄｖａｎｃｅｄ Ｅｌｅｃｔｒｏｎｉｃ　Ｓｉｇｎａｔｕｒｅ　のエラーの基底クラス</B>
 */
public class AdESException extends Exception
{

	/**
	 * use serialVersionUID for interoperability.
	 */
	private static final long serialVersionUID = 20090904202800L;

	/**
	 * コンストラクタ.
	 * @param sErrMsg エラーメッセージ
	 */
	public AdESException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
