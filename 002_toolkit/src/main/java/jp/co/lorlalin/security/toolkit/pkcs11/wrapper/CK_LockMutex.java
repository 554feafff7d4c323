/*
 * Callback that locks a mutex object produced by the matching create callback.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public interface CK_LockMutex {
	void CK_LockMutex(Object mutex) throws PKCS11Exception;
}
