/*
 * Callback that receives a session handle, an event code and the application object for session
 * notifications.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public interface CK_Notify {
	void CK_Notify(long session, long event, Object application) throws PKCS11Exception;
}
