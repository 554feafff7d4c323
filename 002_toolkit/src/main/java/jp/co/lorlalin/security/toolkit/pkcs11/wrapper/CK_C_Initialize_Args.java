/*
 * Carries the arguments for library initialization: four mutex callbacks, a flag word and a
 * reserved object. All fields are final and set once by a constructor, so an instance cannot
 * change after it is built and the getters return exactly what was supplied.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_C_Initialize_Args {
	protected final CK_CreateMutex fCreateMutex;
	protected final CK_DestroyMutex fDestroyMutex;
	protected final CK_LockMutex fLockMutex;
	protected final CK_UnlockMutex fUnlockMutex;
	protected final long fFlags;
	protected final Object fReserved;
	
	/**
	 * コンストラクタ
	 */
	public CK_C_Initialize_Args() {
		// The no-argument form supplies no mutex callbacks at all, leaving any locking to whatever
		// the flag value selects.
		fCreateMutex = null;
		fDestroyMutex = null;
		fLockMutex = null;
		fUnlockMutex = null;
		// The default flag word is 2; pass other values through the six-argument constructor.
		fFlags = 2;
		fReserved = null;
	}
	
	/**
	 * コンストラクタ
	 * @param createMutex
	 * @param destroyMutex
	 * @param lockMutex
	 * @param unlockMutex
	 * @param flags 
	 *         CKF_LIBRARY_CANT_CREATE_OS_THREADS
	 *         CKF_OES_THREADS_ARE_NATIVE
	 *         CKF_LOCKING_OK
	 * @param reserved
	 */
	public CK_C_Initialize_Args(CK_CreateMutex createMutex,
								CK_DestroyMutex destroyMutex,
								CK_LockMutex lockMutex,
								CK_UnlockMutex unlockMutex,
								long flags,
								Object reserved) {
		// No checks are made: callbacks may be null individually, and the flag bits are stored
		// without validation against the constants listed above.
		fCreateMutex = createMutex;
		fDestroyMutex = destroyMutex;
		fLockMutex = lockMutex;
		fUnlockMutex = unlockMutex;
		fFlags = flags;
		fReserved = reserved;
	}
	
	/**
	 * CreateMutexの取得
	 * @return CK_CreateMutex
	 */
	public CK_CreateMutex getCreateMutex() {
		return fCreateMutex;
	}
	
	/**
	 * DesroyMutexの取得
	 * @return CK_DestroyMutex
	 */
	public CK_DestroyMutex getDesroyMutex() {
		return fDestroyMutex;
	}
	/**
	 * LockMutexの取得
	 * @return CK_LockMutex
	 */
	public CK_LockMutex getLockMutex() {
		return fLockMutex;
	}
	/**
	 * UnlockMutexの取得
	 * @return CK_UnlockMutex
	 */
	public CK_UnlockMutex getUnlockMuetx() {
		return fUnlockMutex;
	}
	/**
	 * フラグの取得
	 * @return long
	 */
	public long getFlags() {
		return fFlags;
	}
	
	/**
	 * reservedの取得
	 * @return Object
	 */
	public Object getReserved() {
		return fReserved;
	}
}
