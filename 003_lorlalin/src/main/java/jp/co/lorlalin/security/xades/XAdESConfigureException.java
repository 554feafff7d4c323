/*
 * Checked exception carrying only a message, thrown by checkRequired when no trust-anchor folder
 * is given or the revocation mode is not 1.
 */
package jp.co.lorlalin.security.xades;

/**
 * XAdES動作設定例外.
 *
 * 動作設定に間違いがあった場合に発生します。
 */
public class XAdESConfigureException extends XAdESGeneralException
{
    /**
     * クラスのバージョン、クラスを逆シリアル化して使用する場合に必要。
     */
    private static final long serialVersionUID = 200705131204L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESConfigureException(final String sErrMsg)
    {
        super(sErrMsg);
    }

}
