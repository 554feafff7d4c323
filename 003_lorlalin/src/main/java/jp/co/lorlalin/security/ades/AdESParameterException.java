/*
 * Thrown when an argument is rejected; in the shown code, setCertStore raises it for null and
 * setTrustAnchorCerts for a null or empty list, each after logging it at SEVERE.
 */
package jp.co.lorlalin.security.ades;

// @UnitSpec -- 汎用的
/**
 * <B>AdESGeneralExceptionのサブクラス。</B>
 * <P>
 * 不正な引数が指定された場合に使用する。
 *</P>
 * 
 * @see jp.co.lorlalin.security.ades.AdESGeneralException
 */
public class AdESParameterException extends AdESGeneralException
{

	/**
	 * use serialVersionUID for interoperability.
	 */
	private static final long serialVersionUID = 20090904202700L;

	/**
	 * コンストラクタ
	 * @param	sErrMsg 署名処理中の例外を示す汎用例外を表す文字列
	 */
	public AdESParameterException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
