/*
 * Checked exception carrying only a message, thrown by setConfiguration for a null configuration
 * and by setXMLDocument for null or empty document bytes.
 */
package jp.co.lorlalin.security.xades;

/**
 * XAdESパラメータ例外.
 *
 * パラメータが不正な場合に発生します。
 */
public class XAdESParameterException extends XAdESGeneralException
{
    /**
     * クラスのバージョン、クラスを逆シリアル化して使用する場合に必要。
     */
    private static final long serialVersionUID = 5753288453043655930L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESParameterException(final String sErrMsg)
    {
        super(sErrMsg);
    }
}
