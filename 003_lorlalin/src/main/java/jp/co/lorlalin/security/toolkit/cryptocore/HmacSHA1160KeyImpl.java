/*
 * A fixed 160-bit HMAC-SHA1 key: a 20-byte buffer plus a flag that records whether the buffer
 * holds key material. generateKey or setKey fills the buffer and sets the flag. getKey copies the
 * buffer out only while the flag is set, and clearKey clears the flag. getSize and getType report
 * the CoreKeyBuilder constants that select this class.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * HMAC-SHA1 Key class<br><br>
 *
 * <p>
 * Provides metadata of HMAC-SHA1 algorithm of precise key bit-length parameter.<br>
 */
public class HmacSHA1160KeyImpl implements CoreHMACKey {

	/** key data */
	private byte[] key;
	/** key set initialization completed flag */
	private boolean initializedFlag;

	/**
	This method is a constructor. It generates an 
	unintialized key object.<br>
	<p>
	 */
	public HmacSHA1160KeyImpl() {
		/* 160-bit key */
		this.key = new byte[20];
		// The buffer is allocated once at 20 bytes and reused by every later fill. The flag starts
		// false, so getKey refuses to read until material is supplied.
		this.initializedFlag = false;
	}

	/**
	This is a method that generates to generate 
	the key. When this method called, a random ksuit of key 
	is generated and the key set is initialized.<br>
	@param rand [in] The CoreRandomData object to be used for 
	generating random sequences.
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if it fails to generate key<br>
	<p>
	 */
	@Override
	public void generateKey(CoreRandomData rand) throws CoreCryptoException {
		// Fills all 20 bytes from rand. If rand throws, the flag assignment is skipped and the
		// flag keeps its previous value.
		rand.generateData(this.key, 0, this.key.length);
		this.initializedFlag = true;
	}

	/**
	This is a method that generates to generate 
	the key. The key length is fixed, so keyLen is ignored.<br>
	@param rand [in] The CoreRandomData object to be used for 
	generating random sequences.
	@param keyLen [in] Specify the length of the key to be 
	generated.
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if it fails to generate key<br>
	<p>
	 */
	@Override
	public void generateKey(CoreRandomData rand, int keyLen) throws CoreCryptoException {
		// keyLen is never read, so the result is always 20 bytes, the same as the one-argument
		// overload.
		rand.generateData(this.key, 0, this.key.length);
		this.initializedFlag = true;
	}

	/**
	This is a method that retrieves to retrieve 
	the valuable (key data) of the CoreKey object.<br>
	@param keyData [out] The output buffer for key data
	@param kOff [in] The buffer offset
	@return Return the key byte length.
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if the key is not initialized<br>
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if parameters are invalid<br>
	<p>
	 */
	@Override
	public int getKey(byte[] keyData, int kOff) throws CoreCryptoException {
		// The flag alone decides readability, so a key cleared by clearKey is refused with
		// NOT_INITIALIZED.
		if (!this.initializedFlag) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		try {
			// Copies exactly 20 bytes. A null buffer maps to NULL_OUT_BUFFER, and an index past
			// the end maps to SHORT_OUT_BUFFER. Example: a 25-byte buffer with kOff 10 would need
			// room up to index 30, so it fails.
			System.arraycopy(this.key, 0, keyData, kOff, this.key.length);
		} catch (NullPointerException excp) {
			/* If key output buffer is NULL */
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException excp) {
			/* If key output buffer is short */
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		// The return value is always 20, the number of bytes written at kOff.
		return this.key.length;
	}

	/**
	This is a method that sets to set 
	the valuable (key data) of the CoreKey object.<br>
	@param keyData [in] The buffer stored the key data
	@param kOff [in] The buffer offset
	@param kLength [in] The key byte length
	@throws CoreCryptoException 
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if key length is invalid<br>
	<p>
	 */
	@Override
	public void setKey(byte[] keyData, int kOff, int kLength) throws CoreCryptoException {
		/* check key length */
		if (kLength != (getSize() / 8)) {
			// getSize()/8 is 160/8 = 20, so any kLength other than 20 is rejected before anything
			// is copied.
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		// Copies 20 bytes starting at kOff. arraycopy exceptions for a null or too-short keyData
		// are not caught here and propagate unchanged.
		System.arraycopy(keyData, kOff, this.key, 0, this.key.length);
		this.initializedFlag = true;
	}

	/**
	This is a method that releases key information.<br>
	<p>
	 */
	@Override
	public void clearKey() {
		// Clearing the flag makes getKey refuse until generateKey or setKey runs again.
		this.initializedFlag = false;
	}

	/**
	This is a method that Returns the key size (in bits).<br>
	@return key bits.<br>
	<p>
	 */
	@Override
	public short getSize() {
		// The size is in bits. setKey divides it by 8 to get the required 20-byte length.
		return CoreKeyBuilder.LEN_HMAC_SHA1_160;
	}

	/**
	This is a method that gets the key type.<br>
	@return Returns the type of the key.<br>
	<p>
	 */
	@Override
	public byte getType() {
		// TYPE_HMAC_SHA1 is the type that CoreKeyBuilder pairs with length 160 to select this
		// class.
		return CoreKeyBuilder.TYPE_HMAC_SHA1;
	}

	/**
	This is a method that tells whether the key is initialized.<br>
	@return true : Initialization completed, false : 
	Uninitialized.<br>
	<p>
	 */
	@Override
	public boolean isInitialized() {
		// Becomes true after any generateKey or setKey call that completes, and becomes false
		// after clearKey.
		return this.initializedFlag;
	}
}
