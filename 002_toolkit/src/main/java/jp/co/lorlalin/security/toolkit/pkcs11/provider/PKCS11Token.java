/*
 * Represents one slot of a PKCS#11 library for the provider. All tokens with the same library path
 * share one PKCS11Library. Each token keeps a single session handle for its slot and forwards
 * every operation on that session while holding the library object's lock. Opening is
 * reference-counted: initToken loads the library and opens the session on first use, only
 * re-validates the session afterwards, and finalToken closes both on the last use. Logins are
 * counted too, and repeat logins are checked against a SHA-1 digest of the first PIN (or of the
 * PIN that C_SetPin set) instead of reaching the device. Every operation except the mechanism
 * queries uses fSessionHandle, so it needs a preceding initToken.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Logger;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMessageDigest;
import jp.co.lorlalin.security.toolkit.cryptocore.SHA1Hash;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Attribute;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Token_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

/**
 * The PKCS11Token Class.
 */
class PKCS11Token {

	// The table which saves loaded PKCS11Library instances.
	// The library name is used as the key of this table.
	private static final Hashtable<String, WeakReference<PKCS11Library>> fTableOfPKCS11Library
		= new Hashtable<String, WeakReference<PKCS11Library>>();

	// PKCS#11 library which is accessed by PKCS#11 security provider
	// from the PKCS11Library instance
	private final PKCS11Library fCurrentPKCS11Library;

	private final long fCurrentSlotID;
	/**
	 * Number of initToken calls not yet matched by finalToken. The session and this token's
	 * library load exist while it is above zero.
	 */
	private long fNumberOfOpenSession = (long) 0;
	/**
	 * Handle of the single session shared by all users of this token; 0 until the first initToken.
	 */
	private long fSessionHandle = (long) 0;
	/**
	 * Logins counted by C_Login. The device sees only the first login and the logout that brings
	 * the count to zero.
	 */
	private long fNumberOfLogin = (long) 0;
	/**
	 * Set false when a session is reopened. This forces the next C_Login to log in on the device
	 * even if the count is non-zero.
	 */
	private boolean fIsLogin = false;
	/**
	 * SHA-1 digest of the PIN used for the device login (or set by C_SetPin), compared against
	 * the PINs of later logins.
	 */
	private byte[] fCurrentPINInformation = null;
	private SHA1Hash fSHA1Hash = null;
	/**
	 * Refreshed by every initToken; null before the first one.
	 */
	private CK_Token_Info fTokenInfo = null;
	private final Logger fLogger
		= Logger.getLogger("jp.co.lorlalin.security.toolkit.pkcs11");

	//
	// Create or get (If the PKCS11Library instance has already been created)
	// the PKCS11Library instance, and check the given slot.
	PKCS11Token(String absoluteLibraryName, long slotID) throws PKCS11Exception {

		// Create PKCS11Library instance of the library or
		// get the instance (If PKCS11Library instance of having library has
		// created) from hash table.
		PKCS11Library tmpPKCS11Library = null;
		// The table lock makes lookup and insert one step, so two tokens for the same path never
		// each create a library instance.
		synchronized (fTableOfPKCS11Library) {

			// Get a weak reference to PKCS11Library instance of having entered
			// name library.
			WeakReference<PKCS11Library> wrpkcs11lib
				= fTableOfPKCS11Library.get(absoluteLibraryName);

			// When the refereced PKCS11Library instance has been freed,
			// remove the instance from the table of PKCS11Library instances.
			if (wrpkcs11lib != null) {

				// The weak reference lets a library instance be collected once no token holds it.
				// A cleared entry is removed here and replaced below.
				tmpPKCS11Library = wrpkcs11lib.get();
				if (tmpPKCS11Library == null) {

					fTableOfPKCS11Library.remove(absoluteLibraryName);
				}
			}

			// When the referenced PKCS11Library instance is null
			// means that PKCS11Library instance of this library has not
			// yet been created.
			// Create new PKCS11Library instance, then set the created instance to
			// the table of PKCS11Library instances.
			if (tmpPKCS11Library == null) {

				// Constructing the library loads it and reads its slot list. If that throws, no
				// table entry is stored.
				tmpPKCS11Library = new PKCS11Library(absoluteLibraryName);
				wrpkcs11lib 
					= new WeakReference<PKCS11Library>(tmpPKCS11Library);
				fTableOfPKCS11Library.put(absoluteLibraryName, wrpkcs11lib);
			}
			fCurrentPKCS11Library = tmpPKCS11Library;
		}

		try {
			// SHA-1 message digest
			fSHA1Hash = (SHA1Hash) CoreMessageDigest.getInstance(
							CoreMessageDigest.ALG_SHA1);
		} catch (CoreCryptoException ex) {
			
			throw new PKCS11Exception(0, 0, ex.getMessage());
		}

		// The slot must appear in the list captured when the library instance was built. Otherwise
		// the constructor fails, although the library stays in the table.
		if (!fCurrentPKCS11Library.isSlot(slotID)) {

			throw new PKCS11Exception(0, 0, "Invalid Slot");
		}
		fCurrentSlotID = slotID;
	}

	// Initialize this object.
	//
	// Initialize the PKCS#11 library.
	// Open a session for a given slot.
	// Get the token information.
	void initToken() throws PKCS11Exception {

		long flags	// This indicates that a read-and-write serial session
			= 6L;

		synchronized (fCurrentPKCS11Library) {

			// Only the first opener raises the library's load count; later openers reuse that
			// load.
			if (fNumberOfOpenSession == (long) 0) {

				fCurrentPKCS11Library.initLibrary();
			}

			try {

				// Token info is read again on every call, so C_Login sees the current flags.
				fTokenInfo = fCurrentPKCS11Library.C_GetTokenInfo(fCurrentSlotID);

				if (fNumberOfOpenSession == (long) 0)
				{
					// Open a session for a given slot.
					fSessionHandle
						= fCurrentPKCS11Library.C_OpenSession(fCurrentSlotID, flags,
							null, null);
				}
				else
				{
					// A session that is already open is probed. Error type 1 with code 0xb0 or
					// 0xb3 causes a reopen, and any recorded login is treated as gone; other
					// errors propagate.
					try {
						// To check whether the session is still valid.
						fCurrentPKCS11Library.C_GetSessionInfo(fSessionHandle);

					} catch (PKCS11Exception ex) {

						long t = ex.getErrorType();
						long c = ex.getErrorCode();
						if ((t == 1L)
							&& ((c == 0xb0) || (c == 0xb3))) {

							// Open a session for a given slot.
							fSessionHandle
								= fCurrentPKCS11Library.C_OpenSession(
									fCurrentSlotID, flags, null, null);
							fIsLogin = false;

						} else {

							throw ex;
						}
					}
				}
			}
			catch (PKCS11Exception ex) {

				// On failure, the first opener undoes its initLibrary so the library's load count
				// stays balanced. fNumberOfOpenSession is not raised.
				if (fNumberOfOpenSession == (long) 0) {

					fCurrentPKCS11Library.finalLibrary();
				}
				throw ex;
			}

			// Raised only after success. Example: three initToken calls open one session and leave
			// the count at 3.
			fNumberOfOpenSession++;
		}
	}

	// Finalize this object.
	//
	// Close a session for a given slot.
	// Finalize the PKCS#11 library.
	void finalToken() throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			// Only the last user closes the session and releases the library. Login state resets
			// because the session that held the login is gone. Example: a count of 3 needs three
			// finalToken calls, and calls at 0 change nothing.
			if (fNumberOfOpenSession == (long) 1) {

				// Close the session for the open given slot.
				fCurrentPKCS11Library.C_CloseSession(fSessionHandle);
				fCurrentPKCS11Library.finalLibrary();
				fNumberOfLogin = (long) 0;
				fIsLogin = false;
			}

			if (fNumberOfOpenSession > (long) 0) {

				fNumberOfOpenSession--;
			}
		}
	}

	// Get a list of mechanism types supportd by the token in given slot.
	// PKCS#11 library is accessed by PKCS#11 security provider
	// from PKCS11Library instance.
	long[] C_GetMechanismList(long slotID) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_GetMechanismList(slotID);
		}
	}

	// Get some information about the mechanism with the given type on the
	// token in given slot.
	// PKCS#11 library is accessed by PKCS#11 security provider
	// from PKCS11Library instance.
	CK_Mechanism_Info C_GetMechanismInfo(long slotID, long type)
		throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_GetMechanismInfo(slotID, type);
		}
	}

	// To change the PIN for the session's token. Later logins are compared against the new PIN.
	void C_SetPin(byte[] oldPin, byte[] newPin) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_SetPin(fSessionHandle, oldPin, newPin);
			try {

				fCurrentPINInformation = new byte[20];
				fSHA1Hash.doFinal(newPin, 0, newPin.length, fCurrentPINInformation, 0);
			} catch (CoreCryptoException ex) {

				throw new PKCS11Exception(0, 0, ex.getMessage());
			}
		}
	}

	// To login a session with a token in given slot.
	void C_Login(long userType, byte[] pin) throws PKCS11Exception {

		// SHA-1 digest of the PIN
		byte[] pinInformation
			= new byte[20];
		// fTokenInfo is set only by initToken, so this must follow it.
		long flags = fTokenInfo.getFlags();

		// Check whether CKF_LOGIN_REQUIRED is on.
		if ((flags & 4L) != 4L) {

			// When login is not required, the call returns without contacting the device and
			// without counting a login. A later C_Logout therefore finds a zero count.
			return;
		} else {

			// Check whether CKF_USER_PIN_INITIALIZED is on.
			if ((flags & 8L)
				!= 8L) {

				throw new PKCS11Exception(0, 0, "User PIN was not initialized");
			}

			synchronized (fCurrentPKCS11Library) {

				try {

					// The PIN is hashed before the branch so that both paths have its digest; pin
					// must be non-null.
					fSHA1Hash.doFinal(pin, 0, pin.length, pinInformation, 0);
				} catch (CoreCryptoException ex) {

					throw new PKCS11Exception(0, 0, ex.getMessage());
				}

				// The device is asked only for the first login or after a session reopen. A later
				// login succeeds only if its digest matches the stored one; otherwise error code
				// 0xa0 is raised and the count is unchanged.
				if ((fNumberOfLogin == (long) 0) || (fIsLogin == false)) {

					fCurrentPKCS11Library.C_Login(fSessionHandle, userType, pin);
					fCurrentPINInformation = pinInformation;
					fIsLogin = true;
				} else {

					if (!Arrays.equals(fCurrentPINInformation, pinInformation)) {

						throw new PKCS11Exception(0, 0xa0, "PIN is incorrect.");
					}
				}
				// Every accepted login is counted, whether or not it reached the device.
				fNumberOfLogin++;
			}
		}
	}

	// To logout a session with a token in given slot.
	void C_Logout() throws PKCS11Exception {

		// If PKCS11Library instance which is referenced from Token instance
		// has been freed, the following process is executed.
		if (fCurrentPKCS11Library == null) {

			fNumberOfLogin = 0;
			fCurrentPINInformation = null;
			return;
		}

		synchronized (fCurrentPKCS11Library) {

			// The device logout happens when the count reaches zero. Example: two C_Login calls
			// need two C_Logout calls, and a call at zero still sends a logout.
			if (fNumberOfLogin > (long) 0) {

				fNumberOfLogin--;
			}

			if (fNumberOfLogin == (long) 0) {

				fCurrentPKCS11Library.C_Logout(fSessionHandle);
				fCurrentPINInformation = null;
				fIsLogin = false;
			}
		}
	}

	// To get the handle of the object that is create using the specification
	// indicated in the specified data.
	// The object can be created when the correct user type and PIN are given.
	long C_CreateObject(CK_Attribute[] template)
		throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_CreateObject(fSessionHandle, template);
		}
	}

	// To delete the object specified by the handle.
	// The object can be deleted when the correct user type and PIN are given.
	void C_DestroyObject(long object)
		throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_DestroyObject(fSessionHandle, object);
		}
	}

	// To get the attribute data for the specified object.
	void C_GetAttributeValue(long object, CK_Attribute[] template)
		throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_GetAttributeValue(fSessionHandle, object, template);
		}
	}

	// To set the attribute data for the specified object
	void C_SetAttributeValue(long object, CK_Attribute[] template)
		throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_SetAttributeValue(fSessionHandle, object, template);
		}
	}

	// Initialize a search for token and session objects that match a template
	void C_FindObjectsInit(CK_Attribute[] template) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_FindObjectsInit(fSessionHandle, template);
		}
	}

	// Continue a search for token and session objects that match a template
	long[] C_FindObjects(long maxObjectCount) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_FindObjects(fSessionHandle,
				maxObjectCount);
		}
	}

	// Finish a search for token and session objects
	void C_FindObjectsFinal() throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_FindObjectsFinal(fSessionHandle);
		}
	}

	// This method is used to initialize a decryption operation.
	// This needs the decryption mechanism and corresponding decryption key.
	void C_DecryptInit(CK_Mechanism mechanism, long key) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_DecryptInit(fSessionHandle, mechanism, key);
		}
	}

	// This method is used to decrypt single-part data.
	byte[] C_Decrypt(byte[] encryptedData) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_Decrypt(fSessionHandle, encryptedData);
		}
	}

	// This method is used to initialize a signature operation.
	// This needs the signature mechanism and corresponding sign key.
	void C_SignInit(CK_Mechanism mechanism, long key) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_SignInit(fSessionHandle, mechanism, key);
		}
	}

	// This method is used to sign an array of bytes.
	byte[] C_Sign(byte[] data) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_Sign(fSessionHandle, data);
		}
	}

	// To generate a new random key public/private pair.
	long[] C_GenerateKeyPair(CK_Mechanism mechanism,
		CK_Attribute[] publicKeyTemplate, CK_Attribute[] privateKeyTemplate)
		throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			return fCurrentPKCS11Library.C_GenerateKeyPair(fSessionHandle, mechanism,
				publicKeyTemplate, privateKeyTemplate);
		}
	}

	// mixes additional seeding material into the token's random number
	// generator.
	void C_SeedRandom(byte[] seed) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_SeedRandom(fSessionHandle, seed);
		}
	}

	// generates random data.
	void C_GenerateRandom(byte[] randomData) throws PKCS11Exception {

		synchronized (fCurrentPKCS11Library) {

			fCurrentPKCS11Library.C_GenerateRandom(fSessionHandle, randomData);
		}
	}

	// To check the valid of the given PKCS#11 key object.
	// PKCS#11 library is accessed by PKCS#11 security provider
	// from PKCS11Library instance.
	boolean isKeyHandleAvailable(long keyHandle) {

		// Reads one attribute of type 256L from the handle. Any PKCS11Exception yields false, and
		// the value read is ignored.
		CK_Attribute[] attr = new CK_Attribute[1];
		attr[0] = new CK_Attribute(256L);

		synchronized (fCurrentPKCS11Library) {

			try {

				fCurrentPKCS11Library.C_GetAttributeValue(fSessionHandle, keyHandle, attr);
			} catch (PKCS11Exception ex) {

				return false;
			}

			return true;
		}
	}

	// To check the valid of the given certificate object.
	// PKCS#11 library is accessed by PKCS#11 security provider
	// from PKCS11Library instance.
	boolean isCertificateHandleAvailable(long certificateHandle) {

		// Same check as isKeyHandleAvailable, but reading an attribute of type 128L.
		CK_Attribute[] attr = new CK_Attribute[1];
		attr[0] = new CK_Attribute(128L);

		synchronized (fCurrentPKCS11Library) {

			try {

				fCurrentPKCS11Library.C_GetAttributeValue(fSessionHandle,
					certificateHandle, attr);
			} catch (PKCS11Exception ex) {

				return false;
			}

			return true;
		}
	}

	/**
	 * When a token is garbage-collected, finalTokenByForce releases whatever it still holds.
	 */
	@Override
	protected void finalize() throws Throwable {

		try {
			finalTokenByForce();
		} finally {
			super.finalize();
		}
	}

	// Finalize this object by force.
	private void finalTokenByForce() throws PKCS11Exception {

		fLogger.fine("Finalizing PKCS11Token");

		// Releases in one step regardless of the counts. It sends one logout if any login is
		// counted, and one session close plus one library release if any session is open. The
		// counters are not reset.
		synchronized (fCurrentPKCS11Library) {

			if (fNumberOfLogin > (long) 0) {

				fCurrentPKCS11Library.C_Logout(fSessionHandle);
			}

			if (fNumberOfOpenSession > (long) 0) {

				fCurrentPKCS11Library.C_CloseSession(fSessionHandle);
				fCurrentPKCS11Library.finalLibrary();
			}
		}
	}

	/**
	 * Returns the info cached by the most recent initToken, or null if none has run.
	 */
	CK_Token_Info getTokenInfo() {

		return fTokenInfo;
	}

	void finalTokenForLogout() throws PKCS11Exception {

		if (fCurrentPKCS11Library == null) {

			return;
		}

		synchronized (fCurrentPKCS11Library) {

			// Releases one initToken count, but never the last: the session and the library load
			// stay while it is above zero, and the last count is released by finalToken.
			if (fNumberOfOpenSession > (long) 1) {

				if (fNumberOfOpenSession > (long) 0) {

					fNumberOfOpenSession--;
				}
			}
		}
	}

}
