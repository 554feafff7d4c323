/*
 * Read-only snapshot of one session: slot ID, state, flag bitmask and device error code. The
 * constructor is protected and stores the values without validation.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Session_Info {
	private long fSlotID = 0;
	private long fState = 0;
	private long fFlags = 0;
	private long fDeviceError = 0;
	
	/**
	 * コンストラクタ
	 * @param slotID スロットのID
	 * @param state  セッションステータス
	 * PKCS11Constants で定義されている下記の定数のいずれか
	 * CKS_RO_PUBLIC_SESSION
	 * CKS_RO_USER_FUNCTIONS
	 * CKS_RW_PUBLIC_SESSION
 	 * CKS_RW_USER_FUNCTIONS
 	 * CKS_RW_SO_FUNCTIONS
	 * @param flags フラグ(ビットマスク)
	 * @param deviceError セッションに依存した非規定のエラーコード
	 */
	protected CK_Session_Info(long slotID,
							  long state,
							  long flags,
							  long deviceError) {
		fSlotID = slotID;
		// Any long is accepted; the state is not checked against the constants listed above.
		fState = state;
		fFlags = flags;
		// Kept as a plain number; this class does not interpret it.
		fDeviceError = deviceError;
	}
	
	/**
	 * スロットのIDを取得
	 * @return スロットのID
	 */
	public long getSlotID() {
		return fSlotID;
	}
	
	/**
	 * セッションステータスを取得
	 * @return セッションステータス
	 */
	public long getState() {
		return fState;
	}
	
	/**
	 * フラグを取得(ビットマスク)
	 * @return フラグ
	 */
	public long getFlags() {
		return fFlags;
	}
	
	/**
	 * セッションに依存した非規定のエラーコードを取得
	 * @return セッションに依存した非規定のエラーコード
	 */
	public long getDeviceError() {
		return fDeviceError;
	}
}
