package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

/**
 * Callback that creates and returns a mutex object; it is passed together with the destroy, lock
 * and unlock callbacks through CK_C_Initialize_Args.
 */
public interface CK_CreateMutex {
	/**
	 * @return Object
	 */
	Object CK_CreateMutex() throws PKCS11Exception;
}
