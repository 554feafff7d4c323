/*
 * Middle level under AdESException: the parameter, calling-sequence and certificate-path
 * exceptions all extend it, and it only passes the message on to its parent.
 */
package jp.co.lorlalin.security.ades;

// @UnitSpec -- 汎用的
/**
 * <B>AdESExceptionのサブクラス。</B>
 * <P>
 * 署名処理中の汎用的な例外を表す。
 * </P>
 * 
 * @see jp.co.lorlalin.security.ades.AdESParameterException
 */
public class AdESGeneralException extends AdESException
{

	/**
	 * use serialVersionUID for interoperability.
	 */
	private static final long serialVersionUID = 20090904202600L;

	/**
	 * コンストラクタ
	 * @param	sErrMsg 署名処理中の例外を示す汎用例外を表す文字列
	 */
	public AdESGeneralException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
