/*
 * Checked exception carrying only a message, thrown when document verification fails; callers
 * attach causes with initCause.
 */
package jp.co.lorlalin.security.xades.verify;

import jp.co.lorlalin.security.xades.XAdESException;

/**
 * 検証例外
 * 
 */
public class XAdESVerifyException 
	extends XAdESException
{
	private static final long serialVersionUID = 5738372888257756631L;

	/**
	 * 例外インスタンスを生成する。<br>
	 * 
	 * @param sErrMsg 検証エラーメッセージ
	 */
	public XAdESVerifyException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
