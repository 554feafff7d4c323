/*
 * Callback that destroys a mutex object previously produced by a CK_CreateMutex implementation.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public interface CK_DestroyMutex {
	void CK_DestroyMutex(Object mutex) throws PKCS11Exception;
}
