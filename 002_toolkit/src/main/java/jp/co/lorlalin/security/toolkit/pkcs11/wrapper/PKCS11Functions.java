/*
 * Declares the Java face of the PKCS#11 (Cryptoki) function set, one method per C_ function, and
 * every failure is reported as a PKCS11Exception. Slots, sessions, objects, keys and mechanism
 * types are all passed as plain long handles. Slot IDs come from C_GetSlotList, a session handle
 * from C_OpenSession, and object or key handles from the create, copy, find, generate, unwrap and
 * derive calls. Cryptographic work follows the standard's order on one session: an Init call binds
 * mechanism and key, then either the single-part call or a run of Update calls closed by Final.
 * Results come back as return values, except where a void method can only hand data back through
 * an array argument.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public interface PKCS11Functions {

	/**
	 * Under PKCS#11 this must come before the other calls, and C_Finalize ends use of the library;
	 * initArgs is an untyped Object, so what it may hold is up to the implementing class.
	 */
	void C_Initialize(Object initArgs) throws PKCS11Exception;
	void C_Finalize(Object reserved) throws PKCS11Exception;
	CK_Info C_GetInfo() throws PKCS11Exception;
	/**
	 * With tokenPresent set to true, the list is limited to slots holding a token; the returned
	 * IDs are the slotID arguments for the slot, token and mechanism queries below.
	 */
	long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception;
	CK_Slot_Info C_GetSlotInfo(long slotID) throws PKCS11Exception;
	CK_Token_Info C_GetTokenInfo(long slotID) throws PKCS11Exception;
	long[] C_GetMechanismList(long slotID) throws PKCS11Exception;
	CK_Mechanism_Info C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception;
	void C_InitToken(long slotID, byte[] pin, byte[] label) throws PKCS11Exception;
	void C_InitPin(long session, byte[] pin) throws PKCS11Exception;
	void C_SetPin(long session, byte[] oldPin, byte[] newPin) throws PKCS11Exception;
	/**
	 * Returns the session handle that every method taking a long session expects; it stays valid
	 * until C_CloseSession, or C_CloseAllSessions for its slot.
	 */
	long C_OpenSession(long slotID, long flags, Object application, CK_Notify notify) throws PKCS11Exception;
	void C_CloseSession(long session) throws PKCS11Exception;
	void C_CloseAllSessions(long slotID) throws PKCS11Exception;
	CK_Session_Info C_GetSessionInfo(long session) throws PKCS11Exception;
	byte[] C_GetOperationState(long session) throws PKCS11Exception;
	void C_SetOperationState(
			long session, byte[] operationState,
			long encryptionKey, long authenticationKey) throws PKCS11Exception;
	void C_Login(long session, long userType, byte[] pin) throws PKCS11Exception;
	void C_Logout(long session) throws PKCS11Exception;
	long C_CreateObject(long session, CK_Attribute[] template) throws PKCS11Exception;
	long C_CopyObject(long session, long object, CK_Attribute[] template) throws PKCS11Exception;
	void C_DestroyObject(long session, long object) throws PKCS11Exception;
	long C_GetObjectSize(long session, long object) throws PKCS11Exception;
	/**
	 * Returns nothing, so attribute values can only reach the caller through the CK_Attribute
	 * objects in template.
	 */
	void C_GetAttributeValue(long session, long object, CK_Attribute[] template) throws PKCS11Exception;
	void C_SetAttributeValue(long session, long object, CK_Attribute[] template) throws PKCS11Exception;
	/**
	 * Starts a search that C_FindObjects continues, returning at most maxObjectCount handles per
	 * call, and that C_FindObjectsFinal ends; PKCS#11 allows one active search per session.
	 */
	void C_FindObjectsInit(long session, CK_Attribute[] template) throws PKCS11Exception;
	long[] C_FindObjects(long session, long maxObjectCount)throws PKCS11Exception;
	void C_FindObjectsFinal(long session) throws PKCS11Exception;
	void C_EncryptInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_Encrypt(long session, byte[] data) throws PKCS11Exception;
	byte[] C_EncryptUpdate(long session, byte[] part) throws PKCS11Exception;
	byte[] C_EncryptFinal(long session) throws PKCS11Exception;
	void C_DecryptInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_Decrypt(long session, byte[] data) throws PKCS11Exception;
	void C_DecryptUpdate(long session, byte[] part) throws PKCS11Exception;
	byte[] C_DecryptFinal(long session) throws PKCS11Exception;
	void C_DigestInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_Digest(long session, byte[] data) throws PKCS11Exception;
	void C_DigestUpdate(long session, byte[] part) throws PKCS11Exception;
	/**
	 * Feeds the value of the key with this handle into the running digest in place of
	 * caller-supplied bytes.
	 */
	void C_DigestKey(long session, long key) throws PKCS11Exception;
	byte[] C_DigestFinal(long session) throws PKCS11Exception;
	void C_SignInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_Sign(long session, byte[] data) throws PKCS11Exception;
	void C_SignUpdate(long session, byte[] part) throws PKCS11Exception;
	byte[] C_SignFinal(long session) throws PKCS11Exception;
	void C_SignRecoverInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_SignRecover(long session, byte[] data) throws PKCS11Exception;
	void C_VerifyInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_Verify(long session, byte[] data) throws PKCS11Exception;
	void C_VerifyUpdate(long session, byte[] part) throws PKCS11Exception;
	void C_VerifyFinal(long session, byte[] signature) throws PKCS11Exception;
	void C_VerifyRecoverInit(long session, CK_Mechanism mechanism, long key) throws PKCS11Exception;
	byte[] C_VerifyRecover(long session, byte[] signature) throws PKCS11Exception;
	/**
	 * These dual-function updates are valid only while both named operations are active on the
	 * session, e.g. C_DigestEncryptUpdate after both C_DigestInit and C_EncryptInit.
	 */
	byte[] C_DigestEncryptUpdate(long session, byte[] part) throws PKCS11Exception;
	byte[] C_DecryptDigestUpdate(long session, byte[] part) throws PKCS11Exception;
	byte[] C_SignEncryptUpdate(long session, byte[] part) throws PKCS11Exception;
	byte[] C_DecryptVerifyUpdate(long session, byte[] part) throws PKCS11Exception;
	long C_GenerateKey(long session, CK_Mechanism mechanism, CK_Attribute[] template) throws PKCS11Exception;
	/**
	 * Returns an array rather than a single handle because one call creates two keys, each shaped
	 * by its own template.
	 */
	long[] C_GenerateKeyPair(
			long session, CK_Mechanism mechanism,
			CK_Attribute[] publicKeyTemplate, CK_Attribute[] privateKeyTemplate) throws PKCS11Exception;
	byte[] C_WrapKey(long session, CK_Mechanism mechanism, long wrappingKey, long key) throws PKCS11Exception;
	/**
	 * Creates a key object from the wrapped bytes, shaped by template, and returns its handle;
	 * this is the counterpart of C_WrapKey.
	 */
	long C_UnwrapKey(
			long session, CK_Mechanism mechanism, long unwrappingKey, byte[] wrapppedKey,
			CK_Attribute[] template) throws PKCS11Exception;
	long C_DeriveKey(long session, CK_Mechanism mechanism, long baseKey, CK_Attribute[] template) throws PKCS11Exception;
	void C_SeedRandom(long session, byte[] seed) throws PKCS11Exception;
	/**
	 * Returns nothing, so generated bytes can only come back through randomData; under PKCS#11 its
	 * length sets how many bytes are produced.
	 */
	void C_GenerateRandom(long session, byte[] randomData) throws PKCS11Exception;
	void C_GetFunctionStatus(long session)throws PKCS11Exception;
	void C_CancelFunction(long session) throws PKCS11Exception;
	/**
	 * slot is an array so the ID of the slot that had the event can be written into it, since the
	 * method itself returns nothing.
	 */
	void C_WaitForSlotEvent(long flags, long[] slot, Object reserved) throws PKCS11Exception;
}
