/*
 * Root of this checked exception hierarchy, extending Exception; every exception here derives from
 * it through XAdESGeneralException, and only a message, never a cause, is passed in.
 */
package jp.co.lorlalin.security.xades;

/**
 * <H4 class="description">XAdES内部例外. </H4>
 * <P>
 * 機能詳細:
 * <OL>
 * <LI>エラー処理の基底クラスを定義します</LI>
 * <LI>回復可能なエラーに対しては、このクラスから派生したクラスで対応します</LI>
 * </OL>
 *
 */
public class XAdESException extends Exception
{
    /**
     * クラスバージョン
     */
    private static final long serialVersionUID = 5188091522930943091L;

    /**
     * コンストラクタ
     *
     * @param sErrMsg
     *            例外メッセージ
     */
    public XAdESException(final String sErrMsg)
    {
        super(sErrMsg);
    }
}
