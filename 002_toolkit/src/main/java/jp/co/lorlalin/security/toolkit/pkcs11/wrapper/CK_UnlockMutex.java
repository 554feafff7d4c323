package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

/**
 * This interface is used to implement the CK_UNLOCKMUTEX function of PKCS#11.
 * 
 */
public interface CK_UnlockMutex {

  /**
   * The CK_UnlockMutex method unlocks a mutex object.
   * @param mutex the mutex to be unlocked.
   * @exception PKCS11Exception
   */
  public void CK_UnlockMutex(Object mutex) throws PKCS11Exception;
}
