/*
 * Raised by MPHashByteArray when it is used before a successful build or given a null key.
 */
package jp.co.lorlalin.security.mphf;

/**
 * 最小完全ハッシュ関数の例外
 */
public class MPHashException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 *
	 * @param inMessage メッセージ
	 */
	public MPHashException(String inMessage) {
		super(inMessage);
	}
}
