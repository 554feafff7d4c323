/*
 * Abstract base for block-cipher padding schemes, with a factory that maps an algorithm code to an
 * implementation class by reflection. getInstance recognises only ALG_PKCS; it loads PKCSPadding
 * from this package by name, creates it through its no-argument constructor and turns each failure
 * into a CoreCryptoException. Implementations record their algorithm code through the constructor,
 * which getAlgorithm returns, and supply the size, init, update and pad or unpad operations that
 * callers drive.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/** SecretKeyPadding is a class describing padding methods for block ciphering.
 *  Existing implementations:
 *   <ul>
 *    <li>PKCSPadding
 *   </ul>
 */ 
public abstract class SecretKeyPadding {
    /** Algorithm code for PKCS padding.
     */
    public final static short ALG_PKCS=(short)32;
    /** Algorithm code for no padding.
     */
    public final static short ALG_NOPAD=(short)16;

    /**Mode is initially not set.
     */
    public final static byte MODE_NONE=(byte)0;

    /**Mode set to apply padding.
     */
    public final static byte MODE_PAD=(byte)1;

    /**Mode set to remove padding.
     */
    public final static byte MODE_UNPAD=(byte)2;

    //
    // Public class methods.
    //
    /** Returns an instance of the selected padding algorithm.
     *  <p><i>Note: In this implementation, specifying <tt>ALG_NOPAD</tt> results in a <tt>CoreCryptoException</tt>.</i>
     *  @see #getAlgorithm
     */
    public static final SecretKeyPadding getInstance(short algorithm)
            throws CoreCryptoException, CoreCryptoException {
		// classname is set only for ALG_PKCS; every other code throws before it is used.
		String classname = null;
		Class cl;
		SecretKeyPadding obj = null;
		switch(algorithm){
			case ALG_PKCS:
				classname = "PKCSPadding";				
				break;
			// ALG_NOPAD falls through to default, so it is rejected with code 3 just like an
			// unknown code.
			case ALG_NOPAD:
			default:
				throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
		}			
		try{
			// The full class name is built from this package and classname, so the implementation
			// must live in the same package.
			cl = Class.forName("jp.co.lorlalin.security.toolkit.cryptocore." + classname);
			// Class.newInstance needs an accessible no-argument constructor, and that constructor
			// must still call the one below, since it is the only one SecretKeyPadding has.
			obj = (SecretKeyPadding)cl.newInstance();
		}catch(ClassNotFoundException exp){
			// A missing implementation class is reported with the same code 3 as an unsupported
			// algorithm.
			throw new CoreCryptoException(CoreCryptoException.NO_SUCH_ALG);
		}catch(InstantiationException exp){
			// Failures to instantiate or access the class are reported as code 0.
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		}catch(IllegalAccessException exp){
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		}
		return obj;
	}
    //
    // Public class methods.
    //
    /** Returns the code for the algorithm being used.
     *  @return the algorithm code of this <tt>SecretKeyPadding</tt> object.
     *  @see #getInstance
     */
    public final short getAlgorithm() {
		// Returns whatever code the subclass passed to the constructor; the factory never sets it.
		return this.m_algorithm;
	}

    //
    // Public class methods.
    //
    /** Returns the block size of this <tt>SecretKeyPadding</tt> object.
     *  @return the block size of this <tt>SecretKeyPadding</tt> object
     */
    public abstract int getBlockSize();

    /** Returns the length in bytes that an output buffer would need to be in order to
     *  hold the output after padding the given input length.
     *  @param inLength  the length of the input data
     *  @return the ouput length in bytes.
     */
    public abstract int getOutputSize(int inLength)
            throws CoreCryptoException;

    /** Initializes this <tt>SecretKeyPadding</tt> object with the padding mode
     *  and the data input length.
     *  @param inMode the mode used to create this <tt>SecretKeyPadding</tt> (MODE_PAD or MODE_UNPAD)
     *  @param inLength the length of data input to this <tt>SecretKeyPadding</tt> object
     */
    public abstract void init(byte inMode, int inLength)
            throws CoreCryptoException;

	/** Initializes this <tt>SecretKeyPadding</tt> object with the padding mode,
	 *  the data input length and a source of random data.
     *  @param inMode the mode (MODE_PAD or MODE_UNPAD)
     *  @param inLength the length of data input
     *  @param rand the source of random data
    */ 
	public abstract void init (byte inMode, int inLength, CoreRandomData rand) 
          throws CoreCryptoException; 

    /** Completes the padding operation, placing the result into the given buffer,
     *  and returns the length (in bytes) of the output data.
     *  @param buff the input/output buffer
     *  @param offset the offset in buff
     *  @return the length (in bytes) of the output padded data
     *  @see #update
     */
    public abstract int getPad(byte[] buff, int offset)
            throws CoreCryptoException;

    /** Completes the unpadding operation, placing the result into the given buffer,
     *  and returns the length (in bytes) of the output data.
     *  @param buff the input/output buffer
     *  @param offset the offset in buff
     *  @return the length (in bytes) of the output data
     *  @see #update
     */
    public abstract int getUnpad(byte[] buff, int offset) throws CoreCryptoException;

    /** Updates the padding or unpadding operation with the given data.
     *  @param inBuff the input buffer
     *  @param inOffset the offset in inBuff
     *  @param inLength the length of the input data
     *  @see #getPad
     *  @see #getUnpad
     */
    public abstract void update(byte[] inBuff, int inOffset, int inLength)
            throws CoreCryptoException;


    //
    // Protected members.
    //
    protected short m_algorithm;

    //
    // Protected class constructor.
    //
    /** Constructs an instance of the <tt>SecretKeyPadding</tt> object.
     *  @param algorithm the algorithm used in this <tt>SecretKeyPadding</tt> object
     */
    public SecretKeyPadding(short algorithm) {
        // As the only constructor, every subclass must call it and supply its algorithm code.
        m_algorithm = algorithm;
    }
}
