/*
 * Adapts a CoreMessageDigest, created with code 98 in the constructor, to the JCA MessageDigestSpi
 * contract. Updates pass straight to the core digest. Both digest methods finish by calling
 * doFinal with a zero-length input. CoreCryptoException reason codes are turned into JCA or
 * runtime exceptions with fixed messages. clone gives the copy its own core digest, so the two
 * objects then hash independently.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.security.DigestException;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMessageDigest;

/**
 * Provider class from which MD5MessageDigest algorithm instances are instantiated
 */
public class MD5MessageDigest extends MessageDigestSpi implements Cloneable {

    //
    // instance data privates
    private CoreMessageDigest fCoreMessageDigest = null;

    // 
    // static data publics
    public static final String ALG_NAME = "MD5";

    //
    // static error messages
    private static final String ERRMSG_NO_ALG = "No such algorithm";
    private static final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";
    private static final String ERRMSG_NULL_IN_BUFFER = "No input buffer given";
    private static final String ERRMSG_NULL_OUT_BUFFER = "No output buffer given";
    private static final String ERRMSG_SHORT_OUT_BUFFER = "Output buffer too small for specified offset and length";
    private static final String ERRMSG_FAILURE_PROCESSING = "Failure in processing";
    private static final String ERRMSG_SHORT_DIGEST_OUT_BUFFER = "Insufficient space in the output buffer to store the digest";
    private static final String ERRMSG_CORE_ERROR = "Internal Error:";

    /**
     * Create an instance of the MD5MessageDigest algorithm.
     */
    public MD5MessageDigest() throws NoSuchAlgorithmException {
        super();

        try {
            // A reason of 3 from the core factory becomes NoSuchAlgorithmException; any other
            // failure becomes ProviderException carrying the core message.
            fCoreMessageDigest = CoreMessageDigest.getInstance(CoreMessageDigest.ALG_MD5);
        } catch (CoreCryptoException e) {
            if (e.getReason() ==  3)
                throw new NoSuchAlgorithmException(ERRMSG_CORE_ERROR + ERRMSG_NO_ALG);
            else 
                throw new ProviderException(ERRMSG_CORE_ERROR + e.getMessage());
        }
    }

    /**
     * Reset the digest back to its initial state.
     */
    protected void engineReset() {
        fCoreMessageDigest.reset();
    }

    /**
     * Complete the hash computation, return the final hash result.
     *
     * @return                 a byte[] completing the hash computation
     */
    protected byte[] engineDigest() {
        // Finishes with a zero-length final input, so all data must already have come through
        // engineUpdate. The buffer is sized from getLength(), so the digest always fits at offset
        // 0.
        try {
            int outBuffSize = fCoreMessageDigest.getLength();
            byte[] outBuf = new byte[outBuffSize];
            byte[] inBuf = new byte[0];
            fCoreMessageDigest.doFinal(inBuf, 0, 0, outBuf, 0);
            
            // outBuf has the digest result copied into it
            return outBuf;
        } catch (CoreCryptoException e) {
            // Reasons 516, 517 and 518 get specific messages and every other reason gets the
            // generic one. All are IllegalStateException, because this overload declares no
            // checked exception.
            if (e.getReason() ==  516)
                throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_ILLEGAL_DATA_LENGTH);
            if (e.getReason() ==  517)
                throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_NULL_OUT_BUFFER);
            if (e.getReason() ==  518)
                throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_SHORT_OUT_BUFFER);

            else throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }
    }
    
    /**
     * Complete the hash computation, return the final hash result.
     *
     * @param outBuf            - a byte[] for storing the output
     * @param outOffset         - offset to start from in the buffer
     * @param outlength         - number of bytes within outBuf allocated for the output
     *
     * @return                  - length of the hash result
     *
     * @exception DigestException 
     */
    protected int engineDigest(byte[] outBuf, int outOffset, int outlength) throws DigestException {
        int outputBytes = 0;
        
        
        // Checks run in order: a null buffer, or offset plus length past the array end, throws
        // IllegalArgumentException; after that, too little room for the digest throws
        // DigestException.
        if (outBuf == null)
            throw new IllegalArgumentException(ERRMSG_NULL_OUT_BUFFER);
        
        if ((outOffset + outlength) > outBuf.length) {
            throw new IllegalArgumentException(ERRMSG_SHORT_OUT_BUFFER);
        }
        
        try {
            // Example, if the digest length is 16 and the buffer is 20 bytes long: offset 8 with
            // length 12 passes the first check (8+12=20), but 20-8=12 is under 16, so
            // DigestException is thrown before doFinal runs.
            int digestLen = engineGetDigestLength();
            
            // check that there is enough room in the output buffer to hold the completed digest
            if ((outBuf.length - outOffset) < digestLen)
                throw new DigestException(ERRMSG_SHORT_DIGEST_OUT_BUFFER);
            
            // ensure than there is enough room in the output buffer sized as the caller thinks
            // it is. 
            if (outlength < digestLen)
                throw new DigestException(ERRMSG_ILLEGAL_DATA_LENGTH);
            
            // no incoming data to process to finish the digest
            byte[] inBuf = new byte[0];

            // outBuf has the digest result copied into it
            outputBytes = fCoreMessageDigest.doFinal(inBuf, 0, 0, outBuf, outOffset);
        } catch (CoreCryptoException e) {
            // Uses the same reason mapping as the no-argument engineDigest, but throws
            // IllegalArgumentException.
            if (e.getReason() ==  516)
                throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_ILLEGAL_DATA_LENGTH);
            if (e.getReason() ==  517)
                throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_NULL_OUT_BUFFER);
            if (e.getReason() ==  518)
                throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_SHORT_OUT_BUFFER);

            else throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }

        // Returns the byte count reported by doFinal, not the digestLen checked above.
        return outputBytes;
    }

    
    /**
     * Continue computing the hash by adding the given 8-bit data
     *
     * @param inData           input byte to digest to update the current hash value
     */
    protected void engineUpdate(byte inData) {
        // Wraps the single byte in a one-element array, because the core update used here takes an
        // array, offset and length.
        byte[] inBuf = new byte[1];
        inBuf[0] = inData;

        try {
            // update the MessageDigest using the provide byte of data
            fCoreMessageDigest.update(inBuf, 0, 1);
        } catch (CoreCryptoException e) {
            // Any core failure, whatever its reason, surfaces as IllegalArgumentException with the
            // generic message.
            throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }
    }

    /**
     * Continue computing the hash by adding the given byte array of data
     *
     * @param     inData    byte array input data to use to update the digest
     * @param     inOffset  offset in the byte array to start reading data from
     * @param     inLength  number of bytes to read from the byte array
     *
     */
    protected void engineUpdate(byte[] inData, int inOffset, int inLength) {
        // Offset and length are passed to the core digest without checks here; a core rejection
        // becomes IllegalArgumentException.
        try {
            // update the MessageDigest using the provided byte array
            fCoreMessageDigest.update(inData, inOffset, inLength);
        } catch (CoreCryptoException e) {
            throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
        }
    }

    /**
     * Get the digest size for this algorithm.
     *
     * @return - the number of bytes in a hash result 
     */
    protected int engineGetDigestLength() {
        // Taken from the core digest, which is also how the no-argument engineDigest sizes its
        // buffer.
        return fCoreMessageDigest.getLength();
    }

    /**
     * Clone this digest used by the copy 
     *
     */
    public Object clone() throws CloneNotSupportedException {

    	MD5MessageDigest md5MD;
    	try
    	{
    		// super.clone copies only the field reference, so the core digest is swapped for its
    		// own clone; otherwise both objects would feed the same running hash.
    		md5MD = (MD5MessageDigest) super.clone();
    		md5MD.fCoreMessageDigest = fCoreMessageDigest.getClone();
    	}
    	catch (CoreCryptoException e)
    	{
    		// A reason of 4 means the core digest cannot be cloned, and it maps to
    		// CloneNotSupportedException; any other reason becomes IllegalStateException.
    		if (e.getReason() == 4)
    			throw new CloneNotSupportedException();
    		else throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
    	}    		
		return md5MD;
    }
}
