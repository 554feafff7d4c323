/*
 * Holds the version and the 68 function entries of a PKCS#11 function list, each entry kept as an
 * opaque byte array. The constructor maps array positions to named fields in a fixed order, so the
 * caller must build the array in exactly that order. There are no accessors; the class is
 * package-private and its protected fields are read directly by code in the same package.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

class CK_Function_List {
	/**
	 * Version reported with the list; stored as passed, possibly null.
	 */
	protected CK_Version fVersion = null;
	/**
	 * Each function field holds the raw byte entry for that function; the bytes are never
	 * interpreted in this class.
	 */
	protected byte[] fC_Initialize = null;
	protected byte[] fC_Finalize = null;
	protected byte[] fC_GetInfo = null;
	protected byte[] fC_GetFunctionList = null;
	protected byte[] fC_GetSlotList = null;
	protected byte[] fC_GetSlotInfo = null;
	protected byte[] fC_GetTokenInfo = null;
	protected byte[] fC_GetMechanismList = null;
	protected byte[] fC_GetMechanismInfo = null;
	protected byte[] fC_InitToken = null;
	protected byte[] fC_InitPIN = null;
	protected byte[] fC_SetPIN = null;
	protected byte[] fC_OpenSession = null;
	protected byte[] fC_CloseSession = null;
	protected byte[] fC_CloseAllSessions = null;
	protected byte[] fC_GetSessionInfo = null;
	protected byte[] fC_GetOperationState = null;
	protected byte[] fC_SetOperationState = null;
	protected byte[] fC_Login = null;
	protected byte[] fC_Logout = null;
	protected byte[] fC_CreateObject = null;
	protected byte[] fC_CopyObject = null;
	protected byte[] fC_DestroyObject = null;
	protected byte[] fC_GetObjectSize = null;
	protected byte[] fC_GetAttributeValue = null;
	protected byte[] fC_SetAttributeValue = null;
	protected byte[] fC_FindObjectsInit = null;
	protected byte[] fC_FindObjects = null;
	protected byte[] fC_FindObjectsFinal = null;
	protected byte[] fC_EncryptInit = null;
	protected byte[] fC_Encrypt = null;
	protected byte[] fC_EncryptUpdate = null;
	protected byte[] fC_EncryptFinal = null;
	protected byte[] fC_DecryptInit = null;
	protected byte[] fC_Decrypt = null;
	protected byte[] fC_DecryptUpdate = null;
	protected byte[] fC_DecryptFinal = null;
	protected byte[] fC_DigestInit = null;
	protected byte[] fC_Digest = null;
	protected byte[] fC_DigestUpdate = null;
	protected byte[] fC_DigestKey = null;
	protected byte[] fC_DigestFinal = null;
	protected byte[] fC_SignInit = null;
	protected byte[] fC_Sign = null;
	protected byte[] fC_SignUpdate = null;
	protected byte[] fC_SignFinal = null;
	protected byte[] fC_SignRecoverInit = null;
	protected byte[] fC_SignRecover = null;
	protected byte[] fC_VerifyInit = null;
	protected byte[] fC_Verify = null;
	protected byte[] fC_VerifyUpdate = null;
	protected byte[] fC_VerifyFinal = null;
	protected byte[] fC_VerifyRecoverInit = null;
	protected byte[] fC_VerifyRecover = null;
	protected byte[] fC_DigestEncryptUpdate = null;
	protected byte[] fC_DecryptDigestUpdate = null;
	protected byte[] fC_SignEncryptUpdate = null;
	protected byte[] fC_DecryptVerifyUpdate = null;
	protected byte[] fC_GenerateKey = null;
	protected byte[] fC_GenerateKeyPair = null;
	protected byte[] fC_WrapKey = null;
	protected byte[] fC_UnwrapKey = null;
	protected byte[] fC_DeriveKey = null;
	protected byte[] fC_SeedRandom = null;
	protected byte[] fC_GenerateRandom = null;
	protected byte[] fC_GetFunctionStatus = null;
	protected byte[] fC_CancelFunction = null;
	protected byte[] fC_WaitForSlotEvent = null;
	
	/**
	 * functions must have at least 68 rows: a shorter array throws ArrayIndexOutOfBoundsException
	 * partway through the assignments, and a null array throws NullPointerException. Rows past
	 * index 67 are ignored, and rows are stored by reference, not copied.
	 */
	protected CK_Function_List(CK_Version version, byte[][] functions) {
		fVersion = version;
		// Indices 0 to 3 cover initialization, finalization, library info and fetching the
		// function list itself.
		fC_Initialize = functions[0];
		fC_Finalize = functions[1];
		fC_GetInfo = functions[2];
		fC_GetFunctionList = functions[3];
		// Indices 4 to 11 cover slot and token queries, token initialization and PIN handling.
		fC_GetSlotList = functions[4];
		fC_GetSlotInfo = functions[5];
		fC_GetTokenInfo = functions[6];
		fC_GetMechanismList = functions[7];
		fC_GetMechanismInfo = functions[8];
		fC_InitToken = functions[9];
		fC_InitPIN = functions[10];
		fC_SetPIN = functions[11];
		// Indices 12 to 19 cover opening, closing and inspecting sessions, operation state, login
		// and logout.
		fC_OpenSession = functions[12];
		fC_CloseSession = functions[13];
		fC_CloseAllSessions = functions[14];
		fC_GetSessionInfo = functions[15];
		fC_GetOperationState = functions[16];
		fC_SetOperationState = functions[17];
		fC_Login = functions[18];
		fC_Logout = functions[19];
		// Indices 20 to 28 cover object creation, copy, destruction, size, attribute get and set,
		// and the three-step object search.
		fC_CreateObject = functions[20];
		fC_CopyObject = functions[21];
		fC_DestroyObject = functions[22];
		fC_GetObjectSize = functions[23];
		fC_GetAttributeValue = functions[24];
		fC_SetAttributeValue = functions[25];
		fC_FindObjectsInit = functions[26];
		fC_FindObjects = functions[27];
		fC_FindObjectsFinal = functions[28];
		// Indices 29 to 36 are the encrypt and decrypt groups, each in the order init,
		// single-part, update, final.
		fC_EncryptInit = functions[29];
		fC_Encrypt = functions[30];
		fC_EncryptUpdate = functions[31];
		fC_EncryptFinal = functions[32];
		fC_DecryptInit = functions[33];
		fC_Decrypt = functions[34];
		fC_DecryptUpdate = functions[35];
		fC_DecryptFinal = functions[36];
		// Indices 37 to 41 are digest operations; DigestKey sits between update and final, so a
		// shifted row would mislabel the rest.
		fC_DigestInit = functions[37];
		fC_Digest = functions[38];
		fC_DigestUpdate = functions[39];
		fC_DigestKey = functions[40];
		fC_DigestFinal = functions[41];
		// Indices 42 to 53 are sign and verify, each followed by its recover pair, for example
		// SignRecoverInit at 46 and SignRecover at 47.
		fC_SignInit = functions[42];
		fC_Sign = functions[43];
		fC_SignUpdate = functions[44];
		fC_SignFinal = functions[45];
		fC_SignRecoverInit = functions[46];
		fC_SignRecover = functions[47];
		fC_VerifyInit = functions[48];
		fC_Verify = functions[49];
		fC_VerifyUpdate = functions[50];
		fC_VerifyFinal = functions[51];
		fC_VerifyRecoverInit = functions[52];
		fC_VerifyRecover = functions[53];
		// Indices 54 to 57 are the combined dual-function update calls.
		fC_DigestEncryptUpdate = functions[54];
		fC_DecryptDigestUpdate = functions[55];
		fC_SignEncryptUpdate = functions[56];
		fC_DecryptVerifyUpdate = functions[57];
		// Indices 58 to 62 cover key generation, wrapping, unwrapping and derivation.
		fC_GenerateKey = functions[58];
		fC_GenerateKeyPair = functions[59];
		fC_WrapKey = functions[60];
		fC_UnwrapKey = functions[61];
		fC_DeriveKey = functions[62];
		// Indices 63 to 67 cover random seeding and generation, function status, cancel and
		// waiting for a slot event.
		fC_SeedRandom = functions[63];
		fC_GenerateRandom = functions[64];
		fC_GetFunctionStatus = functions[65];
		fC_CancelFunction = functions[66];
		fC_WaitForSlotEvent = functions[67];
	}
}
