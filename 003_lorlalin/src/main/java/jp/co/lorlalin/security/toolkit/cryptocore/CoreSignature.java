/*
 * Abstract base shared by RSA signatures and HMACs, with a static factory that turns an algorithm
 * code into a subclass built by reflection. A caller obtains an instance and calls one of the init
 * overloads with a key and MODE_SIGN or MODE_VERIFY. It then feeds message pieces through update
 * and ends with sign or verify, each of which also accepts a final piece. The init overloads
 * differ in whether an algorithm-specific parameter buffer and a CoreRandomData source are
 * supplied. getClone copies the accumulated state, so a caller can finish one copy and keep
 * feeding the other.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Hash message authentication code generation base classes<br><br>
 *
 * <p>
 * This is a base class for Message Authentication Code and digital signature generation.<br>
 */
public abstract class CoreSignature {

	/** MD5 RSA PKCS#1 Ver1.5 */
	public static final short ALG_RSA_MD5_PKCS_v15			= 0x0928;
	/** MD5 RSA  PKCS#1 Ver2.1-PSS */
	public static final short ALG_RSA_MD5_PKCS_PSS			= 0x092B;

	/** SHA-1 RSA PKCS#1 Ver1.5 */
	public static final short ALG_RSA_SHA1_PKCS_v15			= 0x0948;
	/** SHA-1 RSA  PKCS#1 Ver2.1-PSS */
	public static final short ALG_RSA_SHA1_PKCS_PSS			= 0x094B;

	/** HMAC-MD5 */
	public static final short ALG_HMAC_MD5					= 0x0700;
	/** HMAC-SHA1 */
	public static final short ALG_HMAC_SHA1					= 0x0710;

	/** signature or mac operation Mode */
	public static final byte MODE_SIGN						= 0x03;
	/** verify operation Mode */
	public static final byte MODE_VERIFY					= 0x04;
    /** for initiating default constructor.
	<p>
	 */
	protected CoreSignature() {
	}

	/**
	This method returns the algorithm ID of the CoreSignature object.
	@return retruns the algorithm ID.
	<p>
	 */
	public abstract short getAlgorithm();
	
	/**
	This method instantiates the algorithm-specific CoreSignature object.
	@param alg [in] the algorithm ID of the requested algorithm.
	@return CoreSignature-sub-class based on the requested algorithm.
	@throws CoreCryptoException
	<p>
	 */
	public static CoreSignature getInstance(short alg) throws CoreCryptoException {
		// Every case either assigns classname or throws, so the reflection block always receives a
		// name.
		String				classname = null;
		Class				cl = null;
		CoreSignature		obj = null;

		/* determine algorithm */
		switch(alg) {
			/* signature */
			case ALG_RSA_MD5_PKCS_v15:
				// The four RSA codes select a signature class by hash (MD5 or SHA-1) and padding
				// (PKCS#1 v1.5 or PSS). For example, ALG_RSA_SHA1_PKCS_PSS selects
				// RSAwithSHA1PKCS1PSSSignature.
				classname = "RSAwithMD5PKCS1v15Signature";
				break;
			case ALG_RSA_MD5_PKCS_PSS:
				classname = "RSAwithMD5PKCS1PSSSignature";
				break;
			// The SHA-1 pair mirrors the MD5 pair above, with one class per padding scheme.
			case ALG_RSA_SHA1_PKCS_v15:
				classname = "RSAwithSHA1PKCS1v15Signature";
				break;
			case ALG_RSA_SHA1_PKCS_PSS:
				classname = "RSAwithSHA1PKCS1PSSSignature";
				break;
			/* MAC */
			case ALG_HMAC_MD5:
				// The HMAC codes lead to MAC classes rather than signature classes. Those classes
				// share this base type and therefore its sign, update and verify calls.
				classname = "HmacMD5Mac";
				break;
			case ALG_HMAC_SHA1:
				classname = "HmacSHA1Mac";
				break;
			// Unknown codes throw NO_SUCH_ALG before any class loading. This includes digest codes
			// such as CoreMessageDigest.ALG_SHA1 (100), which matches none of the cases.
			default:
				throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
		}

		try {
			// The name is resolved in this package, so each signature or MAC class must live there
			// under exactly the simple name chosen above.
			cl = Class.forName("jp.co.lorlalin.security.toolkit.cryptocore." + classname);
			// newInstance needs an accessible no-argument constructor, and each call yields a
			// separate object. A ClassCastException from the cast is not among the caught types.
			obj = (CoreSignature) cl.newInstance();
		} catch (ClassNotFoundException exp) {
			// A missing class maps to NO_SUCH_ALG, the same code as an unknown algorithm code;
			// construction or access failures map to GENERAL.
			throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
		} catch (InstantiationException exp) {
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		} catch (IllegalAccessException exp) {
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		}

		// The returned object has no key or mode yet; one of the init overloads supplies both.
		return obj;
	}

	/**
	This method obtains the resultant length of the CoreSignature object. 
	This method returns the hash size which  is used for signature computing.<br>
	@return This method returns the length of the signatures in bytes.
	@exception CoreCryptoException
	<p>
	 */
	public abstract int getLength() throws CoreCryptoException;
	
	/**
	@return This method returns the cloned CoreSignature-subclass (Clone object). Internal state is copied to the new CoreSignature subclass object.
	@exception CoreCryptoException
	<p>
	 */
	public abstract CoreSignature getClone() throws CoreCryptoException;
	
	/**
	This method initializes the CoreSignature object with the appropriate key (Signature or MAC coputing are possible).
	@param key [in] the key object to use for signing or verifying.
	@param mode [in] the operation mode -- either sign or verify.
	@exception CoreCryptoException
	<p>
	 */
	public abstract void init(CoreKey key, byte mode) throws CoreCryptoException;
	
	/**
	This method initializes the CoreSignature-sub-classobject with the appropriate key and algorithm-specific parameter (Signature or MAC coputing are possible).
	@param key [in] the key object to use for signing or verifying.
	@param mode [in] the operation mode -- either sign or verify.
	@param CSPBuff [in] the externally provided Algorithm Specific Parameter buffer
	@param CSPOff [in] offset within CSPBuff where the data starts. 
	@param CSPLen [in] length of CSP data provided externally. It should be 0 in case of null/no CSP.
	@exception CoreCryptoException
	<p>
	 */
	public abstract void init(CoreKey key, byte mode, byte[] CSPBuff, int CSPOff, int CSPLen) throws CoreCryptoException;
    
	/**
	This method initializes the CoreSignature-subclassobject with the appropriate key, random-data-instance and algorithm-specific parameter (Signature or MAC coputing are possible).
	@param key [in] the key object to use for signing or verifying.
	@param mode [in] the operation mode -- either sign or verify.
	@param rand [in] the random-data-instance can be used for generating random number
	@param CSPBuff [in] the externally provided Algorithm Specific Parameter buffer
	@param CSPOff [in] offset within CSPBuff where the data starts.
	@param CSPLen [in] length of CSP data provided externally. It should be 0 in case of null/no CSP.
	@exception CoreCryptoException
	<p>
	 */
	public abstract void init(CoreKey key, byte mode, CoreRandomData rand, byte[] CSPBuff, int CSPOff, int CSPLen) throws CoreCryptoException;

	/**
	This method finalizes the CoreSignature operation and fills outBuff with the computed signature/MAC (on any previously presented input in update() call(s)).
	@param inBuff [in] the demarcated section of the input buffer that needs to be signed
	@param inOffset [in] the offset within inBuff where the data starts
	@param inLength [in] the length of the input data in inBuff that needs to be signed 
	@param sigBuff [out] the buffer into which the method shall store the signature/MAC
	@param sigOffset [in] the offset within sigBuff where the signature/MAC will be stored
	@return no of bytes of signature/MAC stored in sigBuff by the CoreSignature object.
	@throws CoreCryptoException
	<p>
	 */
	public abstract int sign(byte[] inBuff, int inOffset, int inLength, byte[] sigBuff, int sigOffset) throws CoreCryptoException;
	
	/**
	This method accumulates a message on which the signature/MAC (or comparison) is to be computed.
	@param inBuff [in] the input buffer of data to be signed/compared.
	@param inOffset [in] the offset within inBuff where the data starts
	@param inLength [in] the length of the input message data that needs to be appended to the cumulated input data. 
	@throws CoreCryptoException
	<p>
	 */
	public abstract void update(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException;
	
	/**
	This method verifies a signature/MAC (on any previously presented input in update() call(s)).
	@param inBuff [in] the demarcated section of the input buffer whose signature is to be verified
	@param inOffset [in] the offset within inBuff where the input data starts
	@param inLength [in] the length of the input data in inBuff that needs to be verified
	@param sigBuff [in] the buffer holding the signature/MAC to verify with
	@param sigOffset [in] the offset within sigBuff where the signature/MAC is stored to verify with.
	@param sigLength [in] the length of the signature to verify
	@return true : if the recovered signature/MAC equals the signature provided in the buffer, false : otherwise
	@throws CoreCryptoException
	<p>
	 */
	public abstract boolean verify (byte[] inBuff, int inOffset, int inLength, byte[] sigBuff, int sigOffset, int sigLength) throws CoreCryptoException;
}
