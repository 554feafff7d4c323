/*
 * Binds Java to a native wrapper library that implements the PKCS11Functions calls as native
 * methods. When the class loads, it loads the wrapper either from a path given in a system or
 * security property or by its default name. Each instance then registers a shutdown hook. A caller
 * loads a module with initializeLibrary and then makes the native C_ calls. Teardown runs through
 * finalizeByForce, called from the shutdown hook or from finalize; it calls C_Finalize and then
 * finalizeLibrary, each only when its field shows that step is due.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;
import java.util.logging.Logger;

public class PKCS11 implements PKCS11Functions {

  /**
   * Name of the property holding the full path of the native wrapper file; it is read first as a
   * system property and then as a security property.
   */
  private static final String P_WRAPPER_FILE_NAME =
    "jp.co.lorlalin.security.toolkit.pkcs11.wrapper.filename";

  protected CK_Function_List fFunctionList;
  /**
   * Java code in this class only sets these fields to null; finalizeByForce treats a non-null
   * fLibraryHandle as a loaded module that needs finalizeLibrary.
   */
  protected byte[] fLibraryHandle;
  protected byte[] fMemoryObject;
  /**
   * finalizeByForce reads this flag to decide whether C_Finalize must run; the constructor sets it
   * to false, and no Java code in this class sets it to true.
   */
  protected boolean fIsC_InitializeCalled;

  private final Logger fLogger;

  static {
    // The property reads and the load run inside doPrivileged, so under a security manager the
    // permission checks stop at this class and callers higher up the stack need no property or
    // runtime permission.
    AccessController.doPrivileged(new PrivilegedAction<Object>() {
      @Override
      public Object run() {
        // the file of the native PKCS#11 wrapper may be given as a system property or
        // a security property; if there is none, load from the usual search paths

        String name = System.getProperty(P_WRAPPER_FILE_NAME);
        // A system property wins; the security property is consulted only when no system property
        // is set.
        if (name == null) {
          name = Security.getProperty(P_WRAPPER_FILE_NAME);
        }
        if (name != null) {
          // System.load needs an absolute path, so the property value must name the file in full,
          // extension included.
          System.load(name);
        } else {
          // With no property set, the name is mapped to the platform's file name form and searched
          // for on java.library.path; a failure here becomes an error in class initialization and
          // leaves the class unusable.
          System.loadLibrary("MPKCS11W");
        }
        return null;
      }
    });
  }

  public PKCS11() {
    AccessController.doPrivileged(new PrivilegedAction<Object>() {
      @Override
      public Object run() {
        // The hook gives native teardown a chance to run at JVM exit even if the object is never
        // collected; any PKCS11Exception it raises is dropped, since a shutdown hook has no caller
        // to report to.
        Runtime.getRuntime().addShutdownHook(new Thread() {
          @Override
          public void run() {
            try {
              finalizeByForce();
            } catch (PKCS11Exception ex) {
            }
          }
        });
        return null;
      }
    });

    fFunctionList = null;
    fLibraryHandle = null;
    fMemoryObject = null;
    fIsC_InitializeCalled = false;
    // fLogger is final and must be assigned in every constructor; finalizeByForce logs each
    // teardown step through it at fine level.
    fLogger = Logger.getLogger("jp.co.lorlalin.security.toolkit.pkcs11");
  }

  /**
   * Under a security manager, demands RuntimePermission loadLibrary.<name>, reading the name as
   * US-ASCII bytes, and then hands over to the native overload with flag false; with no security
   * manager the check is skipped.
   */
  public void initializeLibrary(byte[] libraryName) throws PKCS11Exception {
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      try {
        // Every Java platform must support US-ASCII, so the UnsupportedEncodingException branch is
        // not expected to run; a null libraryName throws NullPointerException here, but only when
        // a security manager is installed.
        sm.checkPermission(new RuntimePermission("loadLibrary." + new String(libraryName, "US-ASCII")));
      } catch (UnsupportedEncodingException ee) {
        throw new PKCS11Exception(ee.getMessage());
      }
    }
    // The two-argument form is private, so outside code reaches it only through this method and
    // its check.
    initializeLibrary(libraryName, false);
  }

  private native void initializeLibrary(byte[] libraryName, boolean flag) throws PKCS11Exception;

  /**
   * Public and native with no permission check of its own; finalizeByForce calls it only while
   * fLibraryHandle is non-null.
   */
  public native void finalizeLibrary() throws PKCS11Exception;

  /**
   * The C_ methods have no Java body, so nothing on the Java side checks their arguments before
   * the native call; PKCS11Exception is their declared way to report failure.
   */
  @Override
  public native void C_Initialize(Object initArgs) throws PKCS11Exception;

  @Override
  public native void C_Finalize(Object reserved) throws PKCS11Exception;

  @Override
  public native CK_Info C_GetInfo() throws PKCS11Exception;

  @Override
  public native long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception;

  @Override
  public native CK_Slot_Info C_GetSlotInfo(long slotID) throws PKCS11Exception;

  @Override
  public native CK_Token_Info C_GetTokenInfo(long slotID) throws PKCS11Exception;

  @Override
  public native long[] C_GetMechanismList(long slotID) throws PKCS11Exception;

  @Override
  public native CK_Mechanism_Info C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception;

  @Override
  public native void C_InitToken(long slotID, byte[] pin, byte[] label) throws PKCS11Exception;

  @Override
  public native void C_InitPin(long sessionHandle, byte[] pin) throws PKCS11Exception;

  @Override
  public native void C_SetPin(long sessionHandle, byte[] oldPin, byte[] newPin) throws PKCS11Exception;

  @Override
  public native long C_OpenSession(long slotID, long flags, Object application, CK_Notify notify)
    throws PKCS11Exception;

  @Override
  public native void C_CloseSession(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_CloseAllSessions(long slotID) throws PKCS11Exception;

  @Override
  public native CK_Session_Info C_GetSessionInfo(long sessionHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_GetOperationState(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_SetOperationState(long sessionHandle, byte[] operationState, long encryptionKeyHandle, long authenticationKeyHandle)
    throws PKCS11Exception;

  @Override
  public native void C_Login(long sessionHandle, long userType, byte[] pin) throws PKCS11Exception;

  @Override
  public native void C_Logout(long sessionHandle) throws PKCS11Exception;

  @Override
  public native long C_CreateObject(long sessionHandle, CK_Attribute[] template) throws PKCS11Exception;

  @Override
  public native long C_CopyObject(long sessionHandle, long objectHandle, CK_Attribute[] template) throws PKCS11Exception;

  @Override
  public native void C_DestroyObject(long sessionHandle, long objectHandle) throws PKCS11Exception;

  @Override
  public native long C_GetObjectSize(long sessionHandle, long objectHandle) throws PKCS11Exception;

  @Override
  public native void C_GetAttributeValue(long sessionHandle, long objectHandle, CK_Attribute[] template) throws PKCS11Exception;

  @Override
  public native void C_SetAttributeValue(long sessionHandle, long objectHandle, CK_Attribute[] template) throws PKCS11Exception;

  @Override
  public native void C_FindObjectsInit(long sessionHandle, CK_Attribute[] template) throws PKCS11Exception;

  @Override
  public native long[] C_FindObjects(long sessionHandle, long maxObjectCount) throws PKCS11Exception;

  @Override
  public native void C_FindObjectsFinal(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_EncryptInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_Encrypt(long sessionHandle, byte[] pData) throws PKCS11Exception;

  @Override
  public native byte[] C_EncryptUpdate(long sessionHandle, byte[] pPart) throws PKCS11Exception;

  @Override
  public native byte[] C_EncryptFinal(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_DecryptInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_Decrypt(long sessionHandle, byte[] pEncryptedData) throws PKCS11Exception;

  @Override
  public native void C_DecryptUpdate(long sessionHandle, byte[] pEncryptedPart) throws PKCS11Exception;

  @Override
  public native byte[] C_DecryptFinal(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_DigestInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_Digest(long sessionHandle, byte[] pData) throws PKCS11Exception;

  @Override
  public native void C_DigestUpdate(long sessionHandle, byte[] pPart) throws PKCS11Exception;

  @Override
  public native void C_DigestKey(long sessionHandle, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_DigestFinal(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_SignInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_Sign(long sessionHandle, byte[] pData) throws PKCS11Exception;

  @Override
  public native void C_SignUpdate(long sessionHandle, byte[] pPart) throws PKCS11Exception;

  @Override
  public native byte[] C_SignFinal(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_SignRecoverInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_SignRecover(long sessionHandle, byte[] pData) throws PKCS11Exception;

  @Override
  public native void C_VerifyInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_Verify(long sessionHandle, byte[] pData) throws PKCS11Exception;

  @Override
  public native void C_VerifyUpdate(long sessionHandle, byte[] pPart) throws PKCS11Exception;

  /**
   * Returns nothing, so the caller can only tell the outcome by whether PKCS11Exception is thrown.
   */
  @Override
  public native void C_VerifyFinal(long sessionHandle, byte[] pSignature) throws PKCS11Exception;

  @Override
  public native void C_VerifyRecoverInit(long sessionHandle, CK_Mechanism pMechanism, long keyHandle) throws PKCS11Exception;

  @Override
  public native byte[] C_VerifyRecover(long sessionHandle, byte[] pSignature) throws PKCS11Exception;

  @Override
  public native byte[] C_DigestEncryptUpdate(long sessionHandle, byte[] pPart) throws PKCS11Exception;

  @Override
  public native byte[] C_DecryptDigestUpdate(long sessionHandle, byte[] pEncryptedPart) throws PKCS11Exception;

  @Override
  public native byte[] C_SignEncryptUpdate(long sessionHandle, byte[] pPart) throws PKCS11Exception;

  @Override
  public native byte[] C_DecryptVerifyUpdate(long sessionHandle, byte[] pEncryptedPart) throws PKCS11Exception;

  @Override
  public native long C_GenerateKey(long sessionHandle, CK_Mechanism pMechanism, CK_Attribute[] pTemplate) throws PKCS11Exception;

  @Override
  public native long[] C_GenerateKeyPair(long sessionHandle, CK_Mechanism pMechanism, CK_Attribute[] pPublicKeyTemplate, CK_Attribute[] pPrivateKeyTemplate) throws PKCS11Exception;

  @Override
  public native byte[] C_WrapKey(long sessionHandle, CK_Mechanism pMechanism, long wrappingKeyHandle, long keyHandle) throws PKCS11Exception;

  @Override
  public native long C_UnwrapKey(long sessionHandle, CK_Mechanism pMechanism, long unwrappingKeyHandle, byte[] pWrappedKey, CK_Attribute[] pTemplate) throws PKCS11Exception;

  @Override
  public native long C_DeriveKey(long sessionHandle, CK_Mechanism pMechanism, long baseKeyHandle, CK_Attribute[] pTemplate) throws PKCS11Exception;

  @Override
  public native void C_SeedRandom(long sessionHandle, byte[] pSeed) throws PKCS11Exception;

  /**
   * Returns void, so the passed array is the only way a result can reach the caller.
   */
  @Override
  public native void C_GenerateRandom(long sessionHandle, byte[] randomData) throws PKCS11Exception;

  @Override
  public native void C_GetFunctionStatus(long sessionHandle) throws PKCS11Exception;

  @Override
  public native void C_CancelFunction(long sessionHandle) throws PKCS11Exception;

  /**
   * The slot array is likewise the only way a slot number can come back, since the method returns
   * void.
   */
  @Override
  public native void C_WaitForSlotEvent(long flags, long[] slot, Object reserved) throws PKCS11Exception;

  /**
   * Runs the same teardown as the shutdown hook when the collector reclaims the object;
   * super.finalize still runs in the finally block if teardown throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      finalizeByForce();
    } finally {
      super.finalize();
    }
  }

  /**
   * C_Finalize runs before finalizeLibrary; if C_Finalize throws, finalizeLibrary is skipped and
   * the exception goes to the caller, or is dropped when the shutdown hook is the caller.
   */
  private void finalizeByForce() throws PKCS11Exception {
    fLogger.fine("Finalizing PKCS11...");
    if (fIsC_InitializeCalled) {
      fLogger.fine("C_Finalize");
      C_Finalize(null);
    }
    if (fLibraryHandle != null) {
      fLogger.fine("Finalize Library");
      finalizeLibrary();
    }
    fLogger.fine("done.");
  }
}
