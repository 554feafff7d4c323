/*
 * Exception for XAdES generation failures, carrying only a message handed to XAdESException.
 */
package jp.co.lorlalin.security.xades.generate;

import jp.co.lorlalin.security.xades.XAdESException;

public class XAdESGenerateException extends XAdESException
{
  private static final long serialVersionUID = 3916814786993192104L;

  public XAdESGenerateException(final String sErrMsg)
  {
    super(sErrMsg);
  }
}
