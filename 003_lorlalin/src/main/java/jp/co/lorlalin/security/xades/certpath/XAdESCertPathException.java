/*
 * Checked failure type for certificate-path and CRL download work, built from a message only; the
 * download wrapper attaches the underlying exception afterwards through initCause.
 */
package jp.co.lorlalin.security.xades.certpath;

import jp.co.lorlalin.security.xades.XAdESGeneralException;

/**
 * CertPathにより発生する独自例外を表すクラスです。
 *
 */
public class XAdESCertPathException extends XAdESGeneralException
{

	/**
	 * java.io.Serializableのために利用される <b>serialVersionUID</b>です。
	 */
	private static final long serialVersionUID = -20070619132754L;


	/**
	 * XAdESCertPathExceptionクラスのコンストラクタです。
	 *
	 * @param sErrMsg <b>String</b> エラーメッセージ
	 *
	 */
	public XAdESCertPathException(String sErrMsg)
	{
		super(sErrMsg);
	}

}
