/*
 * Holds a fixed 16-byte key with a flag that records whether it has been set. generateKey and
 * setKey fill the bytes and raise the flag. getKey refuses to copy until then, and clearKey only
 * lowers the flag.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Implementation class for Key classes.
 */
public class MISTY1KeyImpl implements CoreMISTY1Key {

	/**
	 * Fills the key data with random bytes from the given generator.
	 * @param rand instance of random number generator
	 * @throws CoreCryptoException when an internal process of Random number generator fails with the exception of type CoreCryptoException.
	 * @modifies this
	 */
	public void generateKey(CoreRandomData rand)
									throws CoreCryptoException {
		// Fills all 16 bytes; if the generator throws, initializedFlag keeps its previous value.
		rand.generateData(key, 0, key.length);
		initializedFlag = true;
	}

	/**
	 * Gets keyData in the form of byte array with offset kOff. In case the keyData is not initialized a CoreCryptoException will be thrown
	 * @param keyData array where the key will be copied.
	 * @param kOff offset in keyData where the key is copied to.
	 * @return the length of the key in bytes.
	 * @throws CoreCryptoException if the key is not initialized, if keyData is null or if keyData is too small.
	 */
	public int getKey(byte[] keyData, int kOff) throws CoreCryptoException {
		if (!initializedFlag) { 
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}

		
		try{
			// Array faults become codes: a null keyData gives 517, and too little room after kOff
			// gives 518.
			System.arraycopy(key, 0, keyData, kOff, key.length);
		}
		catch(NullPointerException excp){
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		}
		catch (ArrayIndexOutOfBoundsException excp) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}
		return key.length;
	}

	/**
	 * @param keyData array where the key is placed.
	 * @param kOff offset in the keyData array where the beginning of the key is offset.
	 * @param kLength the length of the key.
	 * @throws CoreCryptoException when kLength differs from the key length in bytes.
	 * @modifies this
	 */
	public void setKey(byte[] keyData, int kOff, int kLength)
				throws CoreCryptoException {
		// With getSize() fixed at 128, only kLength 16 passes.
		if (kLength != (getSize()/8)) { //length in byte = length in bit / 8
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}

		// A null or short keyData surfaces as the runtime exception from System.arraycopy, before
		// the flag is set.
		System.arraycopy(keyData, kOff, key, 0, key.length);
		initializedFlag = true;
	}

	/**
	 * Deletes the keyData out of the ready state.
	 * @modifies this
	 */
	public void clearKey() {
		// The key bytes stay as they are; getKey throws again until generateKey or setKey runs.
		initializedFlag = false;
	}

	/**
	 * @return the value is the key length of the key.
	 */
	public short getSize() {
		return 128;
	}

	/**
	 * @return the key type.
	 */
	public byte getType() {
		return 16;
	}

	/**
	 * @return the boolean value if the keyData went through the initialization process.
	 */
	public boolean isInitialized() {
		return this.initializedFlag;
	}

	private byte[] key;
	private boolean initializedFlag;

	/**
	 * The default constructor. The key has the length of 128 bits.
	 */
	public MISTY1KeyImpl() {
		key=new byte[16];
		initializedFlag=false;
	}
}
