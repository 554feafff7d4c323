/*
 * Checked exception that sendReceipt throws when sending the receipt response fails, with the
 * underlying IOException attached via initCause.
 */
package jp.co.lorlalin.security.timestamp.requester;

/**
 * <code>SendReceiptException</code>はTSR＃での受領応答送信時の例外クラスです。<br/>
 * 
 */

public class SendReceiptException extends Exception{
	
	static final long serialVersionUID = 20060510161725L;


	/**
	 * 例外生成用のコンストラクタ<br/>
	 * 
	 * @param strErrorMsg
	 *            エラーメッセージ<br/>
	 */
	public SendReceiptException(String strErrorMsg) {
		super(strErrorMsg);
	}
}
