/*
 * Checked exception for an operation called before the setup it depends on; in the shown code,
 * generateTrustAnchors throws it when no trust certificates were stored. It only forwards the
 * message.
 */
package jp.co.lorlalin.security.ades;

// @UnitSpec -- 汎用的
/**
 * <B>AdESGeneralExceptionのサブクラス。</B>
 * <P>
 * 必要な設定が行われる前に処理が呼び出された場合に使用します。
 *</P>
 * @see jp.co.lorlalin.security.ades.AdESParameterException
 */
public class AdESCallingSequenceException extends AdESGeneralException {

	/**
	 * use serialVersionUID for interoperability.
	 */
	private static final long serialVersionUID = 20090904202500L;


	/**
	 * コンストラクタ
	 * @param	sErrMsg エラーメッセージ
	 */
	public AdESCallingSequenceException(String sErrMsg) {
		super(sErrMsg);
	}
}
