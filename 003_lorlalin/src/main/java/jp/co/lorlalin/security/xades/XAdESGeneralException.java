/*
 * Intermediate base under XAdESException from which every other exception here derives, so a
 * single catch of this type handles all of them.
 */
package jp.co.lorlalin.security.xades;

/**
 * XAdES一般例外.
 *
 * 一般に使われる例外です。
 */
public class XAdESGeneralException extends XAdESException
{
    /**
     * クラスのバージョン、クラスを逆シリアル化して使用する場合に必要。
     */
    private static final long serialVersionUID = -218690845149154650L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESGeneralException(final String sErrMsg)
    {
        super(sErrMsg);
    }
}
