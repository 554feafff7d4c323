/*
 * Checked exception carrying only a message, derived from XAdESGeneralException, so a catch of
 * that type or of XAdESException also handles it.
 */
package jp.co.lorlalin.security.xades;

/**
 * XAdESデータ不正例外.
 */
public class XAdESGetContentsException extends XAdESGeneralException
{
    /**
     * クラスのバージョン、クラスを逆シリアル化して使用する場合に必要。
     */
    private static final long serialVersionUID = 2007071116080075930L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESGetContentsException(final String sErrMsg)
    {
        super(sErrMsg);
    }
}
