/*
 * Checked exception carrying only a message, declared by setXMLDocument for an XML document it
 * cannot accept.
 */
package jp.co.lorlalin.security.xades;

/**
 * XAdESバリデータ内部例外.
 */
public class XAdESValidateException extends XAdESGeneralException
{
    /**
     * バージョン指定
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESValidateException(final String sErrMsg)
    {
        super(sErrMsg);
    }
}
