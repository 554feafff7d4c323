/*
 * Abstract base for hash algorithms, with a static factory that maps an algorithm code to a
 * subclass and builds it by reflection. A caller feeds message pieces through update any number of
 * times and finishes with doFinal. doFinal also takes a last piece, writes getLength bytes of hash
 * into the output buffer, and leaves the object reset for the next message. getClone lets a caller
 * finish a copy to get an intermediate hash while the original keeps accumulating input.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Hash value calculation base classes<br><br>
 *
 * <p>
 * A sub-class such as MD5Hash must extend this class and inherit the method.<br>
 */
public abstract class CoreMessageDigest {
	/** MD5 */
	public static final short ALG_MD5				= 98;
	/** SHA1 */
	public static final short ALG_SHA1				= 100;

	/**
	This method is the default constructor. This generator 
	is initialized in getInstance() method.<br>
	<p>
	 */
	protected CoreMessageDigest() {
	}

	/**
	This method updates the message subjected generation of 
	digest (the portion to which hash computing is made) 
	data.<br>
	@param inBuff [in] Input data
	@param inOffset [in] The position index showing the 
	position to which the input data is saved in inBuff
	@param inLength [in] The length (byte number) of the data 
	of the input data
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if parameters are invalid<br>
	<p>
	 */
	public abstract void update(byte[] inBuff, int inOffset, int inLength) throws CoreCryptoException;


	/**
	This method execute hash computing. After calculation 
	of hash value has ended, internally reset() method is 
	called.<br>
	@param inBuff [in] Input data (Local data used in the computing is 
	specified.)
	@param inOffset [in] The position index showing the 
	position to which the Input data is stored in Buff (Local data used in the computing is 
	specified.)
	@param inLength [in] The length (byte number) of the data 
	of the Input data (Local data used in the computing is 
	specified.)
	@param outBuff [out] Hash value data output destination
	@param outOffset [in] The position (Position index of output 
	buffer) to which the hash value is stored in output 
	buffer
	@return The length of the hash value has been stored in 
	outBuff.
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if parameters are invalid<br>
	<p>
	 */
	public abstract int doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset) throws CoreCryptoException;


	/**
	 This method instantiates the algorithm-specific MessageDigest object.
	 @param alg [in] the algorithm ID of the requested algorithm
	 @return the CoreMessageDigest object representing the specified algorithm.
	 @throws CoreCryptoException with appropriate reason code in case of an invalid parameter.
	<p>
	 */
	public static CoreMessageDigest getInstance(short alg) throws CoreCryptoException {
		// Every path through the switch either assigns classname or throws, so reflection always
		// sees one of the two names below.
		String				classname = null;
		Class				cl = null;
		CoreMessageDigest	obj = null;

		/* determine algorithm */
		switch(alg) {
			// ALG_MD5 (98) selects MD5Hash and ALG_SHA1 (100) selects SHA1Hash. These codes differ
			// from the CoreSignature codes, so passing a signature code here fails with
			// NO_SUCH_ALG.
			case ALG_MD5:
				classname = "MD5Hash";
				break;
			case ALG_SHA1:
				classname = "SHA1Hash";
				break;
			default:
				throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
		}

		try {
			// The class must be in this package and have an accessible no-argument constructor for
			// newInstance to succeed. A ClassCastException from the cast is not among the caught
			// types.
			cl = Class.forName("jp.co.lorlalin.security.toolkit.cryptocore." + classname);
			obj = (CoreMessageDigest) cl.newInstance();
		} catch (ClassNotFoundException exp) {
			// A class that cannot be found maps to NO_SUCH_ALG, the same code as an unknown
			// algorithm; the other two catches map construction and access failures to GENERAL.
			throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
		} catch (InstantiationException exp) {
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		} catch (IllegalAccessException exp) {
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		}

		// Each call returns a new object, so digests obtained through separate calls share no
		// accumulated input.
		return obj;
	}

	/**
	 This method returns the algorithm of the MessageDigest object.
	 @return the algorithm ID of this object.
	<p>
	 */
	public abstract short getAlgorithm();


	/**
	 This method returns the byte length of the hash value data. This method returns the hash 
	 size (the length) of the hash value that is obtained at the time of hash computing.<br>
	 @return Hash value length (number of bytes)
	<p>
	 */
	public abstract int getLength();
	
	/**
	This method generates Clone objects to generate a paired MessageDigest object (Clone object). 
    A paired MessageDigest is used to compute digest of intermediate value during ongoing continuous processes. 
    (When input data is given in pieces for hash computing, call this method to compute the hash of the given pieces and 
	continue to give other pieces of data)
	@ return a clone-CoreMessageDigest-object.
	@ throws CoreCryptoException
	<p>
	 */	
	public abstract CoreMessageDigest getClone() throws CoreCryptoException;
	
	/**
	This method resets the MessageDigest so that the next hash computation can be executed. 
	<p>
	 */
	public abstract void reset();
}
