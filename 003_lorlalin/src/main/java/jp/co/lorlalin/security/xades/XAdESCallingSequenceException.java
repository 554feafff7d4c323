/*
 * Checked exception carrying only a message, thrown by AbstractXAdESFunction's sequence checks
 * when the configuration or the XML document has not yet been set.
 */
package jp.co.lorlalin.security.xades;

/**
 * XAdESインターフェィス呼び出し順序例外.
 *
 * XADESのメソッド呼び出し順序がおかしい場合に発生します。
 */
public class XAdESCallingSequenceException extends XAdESGeneralException
{
    /**
     * クラスのバージョン、クラスを逆シリアル化して使用する場合に必要。
     */
    private static final long serialVersionUID = -2108517105255619933L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESCallingSequenceException(final String sErrMsg)
    {
        super(sErrMsg);
    }

}
