/*
 * Holds an HMAC key of any byte length, either filled from a random source or copied from caller
 * data, and reports its size in bits. generateKey and setKey each replace the bytes and set the
 * bit length and the initialized flag together. getKey copies the bytes out only after one of them
 * has run, and clearKey resets the flag and the length.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class HmacSHA1AnyKeyImpl implements CoreHMACKey {

	// Byte data of key 
	private byte[] key;
	
	// key length (bit)
	private int keyLength;
	
	//  Initialize flag
	private boolean initializedFlag = false;
	
	//  コンストラクタ
	public HmacSHA1AnyKeyImpl(){
		keyLength = 0;
	}
	
	
	//  Create a key byte array
	@Override
	public void generateKey(CoreRandomData rand) throws CoreCryptoException{
		// Reuses the stored bit length as a byte count: a 160-bit key yields 20 fresh bytes, while
		// after construction or clearKey the length is 0 and an empty key results.
		generateKey(rand, keyLength / 8);
	}

	//  Create a key byte array
	@Override
	public void generateKey(CoreRandomData rand, int inLength)
	throws CoreCryptoException {
		key = new byte[inLength];
		if (inLength != 0) {
			rand.generateData(key, 0, key.length);
		}
		keyLength = inLength * 8;
		initializedFlag = true;
	}

	//  Acquire the key byte array
	@Override
	public int getKey(byte[] keyData, int kOff) throws CoreCryptoException{
		if (!initializedFlag) {
			// key not initialized
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		
		if (keyLength != 0) {
			try{
				// keyData must hold kOff plus key.length bytes, or code 518 is thrown.
				System.arraycopy(key, 0, keyData, kOff, key.length);
			} catch (NullPointerException excp) {
				throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
			} catch (ArrayIndexOutOfBoundsException excp) {
				throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
			}
		}
		return key.length;
	}

	//  Set the key byte array
	@Override
	public void setKey(byte[] keyData, int kOff, int kLength)
	throws CoreCryptoException {
		
		key = new byte[kLength];
		if (kLength != 0) {
			System.arraycopy(keyData, kOff, key, 0, key.length);
		}
		keyLength = kLength * 8;
		initializedFlag = true;
	}

	//  Deletion to key data
	@Override
	public void clearKey()
	{
		initializedFlag = false;
		keyLength = 0;
	}

	@Override
	public short getSize()
	{
		return (short)keyLength;
	}
	
	// key type code
	@Override
	public byte getType()
	{
		return 113;
	}

	@Override
	public boolean isInitialized()
	{
		return initializedFlag;
	}
}
