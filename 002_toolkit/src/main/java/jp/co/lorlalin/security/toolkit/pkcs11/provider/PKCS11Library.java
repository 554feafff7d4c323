/*
 * Wraps one native PKCS#11 library behind reference-counted load and unload calls. The library is
 * loaded from an absolute path. Every other call passes straight to a single PKCS11 wrapper.
 * initLibrary and finalLibrary share a counter and a loaded flag, both guarded by one per-instance
 * lock. Only a call that finds the library unloaded loads it and runs C_Initialize, and only the
 * call that finds the count at one runs C_Finalize and unloads it. The constructor loads the
 * library and records the slot list once, and isSlot checks against that record. The pass-through
 * methods add no locking of their own; PKCS11Token serializes them by locking this object.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Attribute;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_C_Initialize_Args;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Notify;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Session_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Slot_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Token_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

class PKCS11Library {

	/**
	 * Starts at -1 so that the constructor's own initLibrary leaves it at 0 with the library
	 * loaded. The first later initLibrary then brings it to 1 without reloading, because fIsInit
	 * is already true.
	 */
	private long fNumberOfInit = (long) -1;
	/**
	 * A distinct boxed object per instance, used only as the lock for the counter and the flag.
	 * Its value is not kept in step with fNumberOfInit.
	 */
	private final Long fLNumObInit = new Long(fNumberOfInit);
	private boolean fIsInit = false;

	void initLibrary() throws PKCS11Exception {

		synchronized (fLNumObInit) {

            // Loads only when nothing is counted and nothing is loaded. Example: a finalLibrary at
            // count 1 leaves the count at 0 with fIsInit false, so the next call reloads and the
            // count returns to 1.
            if (((fNumberOfInit <= 0) && (!fIsInit))) {

                byte[] absoluteLibraryNameByte = null;
                try {
                	// The native loader takes the path as ASCII bytes; an unsupported charset is
                	// reported as a PKCS11Exception.
                	absoluteLibraryNameByte
						= fAbsoluteLibraryName.getBytes("US-ASCII");
				} catch (java.io.UnsupportedEncodingException ex) {

					throw new PKCS11Exception(ex.getMessage());
				}
                fPKCS11.initializeLibrary(absoluteLibraryNameByte);
                try {
                    fPKCS11.C_Initialize(new CK_C_Initialize_Args());
				} catch (PKCS11Exception ex) {
                    // Error code 0x191 from C_Initialize is tolerated, and the library is treated
                    // as initialized. Any other failure propagates with fIsInit still false and
                    // the count unchanged.
                    if (ex.getErrorCode() != 0x191) throw ex;
                }
                fIsInit = true;
            }
            // Counted on every successful call, including calls that found the library already
            // loaded.
            fNumberOfInit++;
		}
	}

	void finalLibrary() throws PKCS11Exception {

		synchronized (fLNumObInit) {

            // Only the call that takes the count from 1 to 0 shuts the library down. At 0 the
            // method does nothing, so extra calls never drive the count negative.
            if (fNumberOfInit == 1) {
                try {
                    fPKCS11.C_Finalize(null);
                } catch (PKCS11Exception ex) {
                    // Error code 0x190 from C_Finalize is tolerated so that the library is still
                    // unloaded. Other errors propagate before the unload and before the count
                    // drops.
                    if (ex.getErrorCode() != 0x190) throw ex;
                }
                fPKCS11.finalizeLibrary();
                fIsInit = false;
            }
            if (fNumberOfInit >= 1) {
                fNumberOfInit--;
            }
        }
    }

    private final String fAbsoluteLibraryName;
    private final PKCS11 fPKCS11;
	/**
	 * Slot IDs of all slots, with or without a token present, captured once at construction.
	 */
	private final long[] fSlotList;

    boolean isSlot(long slotId) {

        // Linear scan over the construction-time list, so a slot that appears later is not
        // recognised.
        for (int i = 0;i < fSlotList.length; i++) {
            if (fSlotList[i] == slotId) return true;
        }
        return false;
    }

    CK_Info C_GetInfo()  throws PKCS11Exception {
        return fPKCS11.C_GetInfo();
    }

	long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		return fPKCS11.C_GetSlotList(tokenPresent);
	}

	CK_Slot_Info C_GetSlotInfo(long slotID) throws PKCS11Exception {
		return fPKCS11.C_GetSlotInfo(slotID);
	}

	CK_Token_Info C_GetTokenInfo(long slotID) throws PKCS11Exception {
		return fPKCS11.C_GetTokenInfo(slotID);
	}

	long[] C_GetMechanismList(long slotID) throws PKCS11Exception {
		return fPKCS11.C_GetMechanismList(slotID);
	}

	CK_Mechanism_Info C_GetMechanismInfo(long slotID, long type)
		throws PKCS11Exception {

		return fPKCS11.C_GetMechanismInfo(slotID, type);
	}

	void C_SetPin(long session, byte[] oldPin, byte[] newPin) throws PKCS11Exception {
		fPKCS11.C_SetPin(session, oldPin, newPin);
    }

	long C_OpenSession(long slotID, long flags, Object application,
		CK_Notify notify) throws PKCS11Exception {

		return fPKCS11.C_OpenSession(slotID, flags, application, notify);
	}

	void C_CloseSession(long session) throws PKCS11Exception {
		if (fPKCS11 != null) fPKCS11.C_CloseSession(session);
	}

	CK_Session_Info C_GetSessionInfo(long session) throws PKCS11Exception {

		return fPKCS11.C_GetSessionInfo(session);
	}

	void C_Login(long session, long userType, byte[] pin) throws PKCS11Exception {
		fPKCS11.C_Login(session, userType, pin);
	}

	void C_Logout(long session) throws PKCS11Exception {

		if (fPKCS11 != null) fPKCS11.C_Logout(session);
	}

	long C_CreateObject(long session, CK_Attribute[] template)
		throws PKCS11Exception {

		return fPKCS11.C_CreateObject(session, template);
	}

	void C_DestroyObject(long session, long object)
		throws PKCS11Exception {

		fPKCS11.C_DestroyObject(session, object);
	}

	void C_GetAttributeValue(long session, long object,
		CK_Attribute[] template) throws PKCS11Exception {

		fPKCS11.C_GetAttributeValue(session, object, template);
	}

	void C_SetAttributeValue(long session, long object,
		CK_Attribute[] template) throws PKCS11Exception {

		fPKCS11.C_SetAttributeValue(session, object, template);
	}

	void C_FindObjectsInit(long session, CK_Attribute[] template)
		throws PKCS11Exception {

		fPKCS11.C_FindObjectsInit(session, template);
	}

	long[] C_FindObjects(long session, long maxObjectCount)
		throws PKCS11Exception {

		return fPKCS11.C_FindObjects(session, maxObjectCount);
	}

	void C_FindObjectsFinal(long session)
		throws PKCS11Exception {

		fPKCS11.C_FindObjectsFinal(session);
	}

	void C_DecryptInit(long session, CK_Mechanism mechanism, long key)
		throws PKCS11Exception {

		fPKCS11.C_DecryptInit(session, mechanism, key);
	}

	byte[] C_Decrypt(long session, byte[] encryptedData)
		throws PKCS11Exception {

		return fPKCS11.C_Decrypt(session, encryptedData);
	}

	void C_SignInit(long session, CK_Mechanism mechanism, long key)
		throws PKCS11Exception {

		fPKCS11.C_SignInit(session, mechanism, key);
	}

	byte[] C_Sign(long session, byte[] data)
		throws PKCS11Exception {

		return fPKCS11.C_Sign(session, data);
	}

	long[] C_GenerateKeyPair(long session, CK_Mechanism mechanism,
		CK_Attribute[] publicKeyTemplate, CK_Attribute[] privateKeyTemplate)
		throws PKCS11Exception {

		return fPKCS11.C_GenerateKeyPair(session, mechanism,
			publicKeyTemplate, privateKeyTemplate);
	}

	void C_SeedRandom(long session, byte[] seed)
		throws PKCS11Exception {

		fPKCS11.C_SeedRandom(session, seed);
	}

	void C_GenerateRandom(long session, byte[] randomData)
		throws PKCS11Exception {

		fPKCS11.C_GenerateRandom(session, randomData);
	}


    /**
     * Loading comes before the slot query because C_GetSlotList needs an initialized library. Any
     * exception here means no instance is returned.
     */
    PKCS11Library (String absoluteLibraryName) throws PKCS11Exception {
        fAbsoluteLibraryName = new String(absoluteLibraryName);
        fPKCS11 = new PKCS11();
        initLibrary();
        fSlotList = C_GetSlotList(false);
    }

}
