/*
 * Holds the minimum and maximum key sizes and the flag bitmask reported for one mechanism. Values
 * are stored without checks, so the minimum is not guaranteed to be at most the maximum, and the
 * size unit is not fixed by this class.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Mechanism_Info {
	private long fMinKeySize = 0;
	private long fMaxKeySize = 0;
	/**
	 * Bitmask of mechanism capabilities; test bits individually.
	 */
	private long fFlags = 0;
	
	/**
	 * コンストラクタ
	 * @param minKeySize: 鍵の最小サイズ(ビットまたはバイト)※単位(ビットorバイト)は未確認
	 * @param maxKeySize: 鍵の最大サイズ(ビットまたはバイト)※単位(ビットorバイト)は未確認
	 * @param flags: メカニズムに対するフラグ(ビットマスク)
	 */
	protected CK_Mechanism_Info(long minKeySize,
								long maxKeySize,
								long flags) {
		fMinKeySize = minKeySize;
		fMaxKeySize = maxKeySize;
		fFlags = flags;
	}
	
	/**
	 * 鍵の最小サイズを取得
	 * @return 鍵の最小サイズ
	 */
	public long getMinKeySize() {
		return fMinKeySize;
	}
	
	/**
	 * 鍵の最大サイズを取得
	 * @return 鍵の最大サイズ
	 */
	public long getMaxKeySize() {
		return fMaxKeySize;
	}
	
	/**
	 * メカニズムのフラグを取得
	 * @return メカニズムのフラグ
	 */
	public long getFlags() {
		return fFlags;
	}
}
