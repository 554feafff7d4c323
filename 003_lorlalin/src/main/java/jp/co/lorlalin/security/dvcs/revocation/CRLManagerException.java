/*
 * Checked exception for CRL management, with an error code from CRLManagerConst that defaults to
 * MISC_ERR (9999). getMessage appends the cause's message directly after the exception's own
 * message. When the own message is null or "null", a colon is put before the cause's message.
 * toString adds the class name and the error code. Both are final, so subclasses keep this format.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * CRLManagerで発生する例外<br>
 *
 */
@SuppressWarnings("serial")
public class CRLManagerException extends Exception {
	/** null文字列 */
	private static final String STR_NULL = "null";

	/**
	 * This separator is used only when the exception's own message is missing or reads "null".
	 */
	private static final String STR_COLON = ":";

	/** シリアルバージョンID */
	private static final long serialVersionUID = 20090827163300L;

	/** エラーコード */
	private int m_nErrCode = CRLManagerConst.MISC_ERR;

	/**
	 * エラーコード、及び、例外メッセージ付きで例外クラスを生成する
	 * @param nCode エラーコード
	 * @param sMessage 例外メッセージ
	 */
	public CRLManagerException(int nCode, String sMessage) {
		super(sMessage);
		this.setErrCode(nCode);
	}

	/**
	 * 例外メッセージ付きで例外クラスを生成する
	 * @param sMessage 例外メッセージ
	 */
	public CRLManagerException(String sMessage) {
		super(sMessage);
	}

	/**
	 * 例外メッセージ、及び、原因となる例外クラス付きで例外クラスを生成する
	 * @param message 例外メッセージ
	 * @param oCause 原因となる例外クラス
	 */
	public CRLManagerException(String message, Throwable oCause) {
		// The cause is attached through initCause rather than through the superclass constructor,
		// so super.getMessage stays exactly the given text.
		super(message);
		this.initCause(oCause);
	}

	/**
	 * エラーコード、例外メッセージ、及び、原因となる例外クラス、付きで例外クラスを生成する
	 * @param code エラーコード
	 * @param message 例外メッセージ
	 * @param oCause 原因となる例外クラス
	 */
	public CRLManagerException(int code, String message, Throwable oCause) {
		super(message);
		this.setErrCode(code);
		this.initCause(oCause);
	}

	/**
	 * 設定されているエラーコードを取得する
	 * @return エラーコード
	 */
	public final int getErrCode() {
		return m_nErrCode;
	}

    /**
	 * エラーコードを指定する
	 * @param code	エラーコード
	 */
	protected final void setErrCode(int code) {
		m_nErrCode = code;
	}

    /**
     * 例外メッセージと発生元クラスのエラーメッセージを含む例外メッセージを取得する。<br>
     * ただし、例外メッセージがヌルまたは"null"の場合は、その後に":"を付加してから
     * 発生元のエラーメッセージを連結する。
     *
     * @return String 例外メッセージ
     */
    @Override
	public final String getMessage() {
    	String sMsg = super.getMessage();
    	// Null is returned only when there is neither a message nor a cause.
    	if ((sMsg == null) && (this.getCause() == null)) {
    		return null;
    	}

    	StringBuilder oBuild = new StringBuilder();
    	oBuild.append(sMsg);

    	// The "null" check ignores case. For example, a null message with cause message "timeout"
    	// gives "null:timeout", while "Failed" with the same cause gives "Failedtimeout" with no
    	// separator.
    	if ((sMsg == null) || STR_NULL.equalsIgnoreCase(sMsg)) {
    		oBuild.append(STR_COLON);
    	}
    	if (this.getCause() != null) {
    		oBuild.append(this.getCause().getMessage());
    	}
    	return oBuild.toString();
    }

	@Override
	public final String toString() {
		// The result has the form "class name: message(ErrCode=n)", for example ending in
		// "(ErrCode=9999)" when no code was set.
		StringBuilder buffer = new StringBuilder();
		String sFullName = this.getClass().getName();

		buffer.append(sFullName);
		buffer.append(": ");
		buffer.append(this.getMessage());
		buffer.append("(ErrCode=");
		buffer.append(this.getErrCode());
		buffer.append(")");

		return buffer.toString();
	}
}
