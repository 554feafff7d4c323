/*
 * Adapts a core message digest engine to the JCA MessageDigestSpi contract under the name SHA-1.
 * Data reaches the core engine through the update methods, and both digest methods finish the hash
 * by calling the core doFinal with an empty input, so the result covers only what was passed to
 * update. Every call goes to the single core instance built in the constructor. Clones get their
 * own copy of that instance. Core failures carry a numeric reason, which each method maps to the
 * exception type its JCA signature allows, prefixing "Internal Error:" to the message.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.security.DigestException;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMessageDigest;

/***************************************************************************
 * Wrapper class for the SHA1 message digest. It provides message digest
 * functionality to JCA layer.
 * 
 **************************************************************************/
public class SHA1MessageDigest extends MessageDigestSpi implements
		Cloneable {
	/** The core message digest. */
	private CoreMessageDigest fCoreMessageDigest = null;

	/**
	 * Public constant for the algorithm name, available to code that registers or looks up this
	 * engine.
	 */
	public final static String ALG_NAME = "SHA-1";

	/***************************************************************************
	 * Creates the SHA1MessageDigest and an underlying CoreMessageDigest.
	 * 
	 **************************************************************************/
	public SHA1MessageDigest() throws NoSuchAlgorithmException {

		// Create New instance of CoreMessageDigest
		try {
			// The core engine is chosen by this numeric identifier; a reason of 3 is reported as a
			// missing algorithm, and any other reason is reported as a provider failure.
			fCoreMessageDigest = CoreMessageDigest.getInstance(CoreMessageDigest.ALG_SHA1);
		} catch (CoreCryptoException e) {
			if (e.getReason() == 3) {
				throw new NoSuchAlgorithmException(ERRMSG_CORE_ERROR + ERRMSG_NO_ALG);
			} else {
				throw new ProviderException(ERRMSG_CORE_ERROR + e.getMessage());
			}
		}
	}

	// Error messages
	/** Error message to show there is no such an algorithm. */
	private final static String ERRMSG_NO_ALG = "No such algorithm";

	/** Error message to show the illegal data length. */
	private final static String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";

	/** Error message to show no buffer in the input data. */
	private final static String ERRMSG_NULL_IN_BUFFER = "No input buffer given";

	/** Error message to show no buffer in the output data. */
	private final static String ERRMSG_NULL_OUT_BUFFER = "No output buffer given";

	/** Error message to show the output buffer in the input data is too small. */
	private final static String ERRMSG_SHORT_OUT_BUFFER = "Output buffer too small for specified offset and length";

	/** Error message to show failure in the processing. */
	private final static String ERRMSG_FAILURE_PROCESSING = "Failure in processing";

	/** Error message to show there is not enough space in the output buffer . */
	private final static String ERRMSG_SHORT_DIGEST_OUT_BUFFER = "Insufficient space in the output buffer to store the digest";

	/**
	 * Prefix for errors reported by the core layer.
	 */
	private final static String ERRMSG_CORE_ERROR = "Internal Error:";

	/***************************************************************************
	 * Resets the underlying CoreMessageDigest.
	 **************************************************************************/
	protected void engineReset() {
		// Delegates entirely to the core engine; no state is held in this wrapper besides the core
		// reference.
		fCoreMessageDigest.reset();
	}

	/***************************************************************************
	 * Completes the hash and returns the result.
	 * 
	 * @return the message digest.
	 **************************************************************************/
	protected byte[] engineDigest() {
		try {
			// Get Length of message Digest
			int outBuffSize = fCoreMessageDigest.getLength();
			// The buffer is sized from the core engine's own reported length, so doFinal always
			// has exactly enough room for the digest.
			byte[] outBuf = new byte[outBuffSize];
			// An empty array with zero length lets doFinal finish the hash without adding input,
			// so earlier update calls alone determine the result.
			byte[] inBuf = new byte[0];
			fCoreMessageDigest.doFinal(inBuf, 0, 0, outBuf, 0);
			return outBuf;
		} catch (CoreCryptoException e) {
			// engineDigest() declares no checked exception in MessageDigestSpi, so each core
			// reason becomes an IllegalStateException with a matching message; unknown reasons
			// fall to the generic processing message.
			if (e.getReason() == 516) {
				throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_ILLEGAL_DATA_LENGTH);
			} else if (e.getReason() == 517) {
				throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_NULL_OUT_BUFFER);
			} else if (e.getReason() == 518) {
				throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_SHORT_OUT_BUFFER);
			} else {
				throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
			}
		}
	}

	/***************************************************************************
	 * Completes the hash and returns the result.
	 * 
	 * @param inOutbuf the buffer to store the message digest.
	 * @param inOutOffset the offset within buf of the results.
	 * @param inOutlength the desired length of the message digest.
	 * @return the length of the message digest.
	 * @throws DigestException the length is too short.
	 **************************************************************************/
	protected int engineDigest(byte[] inOutbuf, int inOutOffset, int inOutlength)
			throws DigestException {
		// A null buffer is rejected before any length arithmetic that would dereference it.
		if (inOutbuf == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_OUT_BUFFER);
		}

		// The requested window must fit inside the array: offset 10 with length 20 on a 25-byte
		// array gives 30 > 25 and is rejected.
		if ((inOutOffset + inOutlength) > inOutbuf.length) {
			throw new IllegalArgumentException(ERRMSG_SHORT_OUT_BUFFER);
		}

		try {
			// Two separate checks follow. The room left after the offset must hold the whole
			// digest, and the caller's length must not be smaller than it. If the core reports 20
			// bytes, offset 10 on a 25-byte array leaves 15 and fails the first check, and length
			// 16 fails the second.
			int digestLen = engineGetDigestLength();
			if ((inOutbuf.length - inOutOffset) < digestLen) {
				throw new DigestException(ERRMSG_SHORT_DIGEST_OUT_BUFFER);
			}

			if (inOutlength < digestLen) {
				throw new DigestException(ERRMSG_ILLEGAL_DATA_LENGTH);
			}

			// Send empty Input Buffer
			byte[] inBuf = new byte[0];
			// The digest is written in place at the offset, and the byte count returned by the
			// core becomes the method's result.
			return fCoreMessageDigest.doFinal(inBuf, 0, 0, inOutbuf, inOutOffset);
		} catch (CoreCryptoException e) {
			// Reasons are mapped as in engineDigest(), but as IllegalArgumentException, so
			// DigestException is thrown only by the length checks above.
			if (e.getReason() == 516) {
				throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_ILLEGAL_DATA_LENGTH);
			} else if (e.getReason() == 517) {
				throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_NULL_OUT_BUFFER);
			} else if (e.getReason() == 518) {
				throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_SHORT_OUT_BUFFER);
			} else {
				throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
			}
		}
	}

	/***************************************************************************
	 * Provides one Input Byte to the MessageDigest instance for hashing.
	 * 
	 * @param inData the data byte.
	 **************************************************************************/
	protected void engineUpdate(byte inData) {
		// The single byte is wrapped in a one-element array because the core engine only accepts
		// array ranges.
		byte[] inBuf = new byte[1];
		inBuf[0] = inData;
		try {
			// Update CoreMessageDigest
			fCoreMessageDigest.update(inBuf, 0, 1);
		} catch (CoreCryptoException e) {
			throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
		}
	}

	/***************************************************************************
	 * Provides additional input bytes to the MessageDigest instance for hashing.
	 * 
	 * @param inData the input buffer of data.
	 * @param inOffset the offset within inData to start processing.
	 * @param inLength the number of bytes to process.
	 **************************************************************************/
	protected void engineUpdate(byte[] inData, int inOffset, int inLength) {
		// The range is passed on unchecked; any core failure, whatever its reason, is reported as
		// a generic processing error.
		try {
			// Update CoreMessageDigest
			fCoreMessageDigest.update(inData, inOffset, inLength);
		} catch (CoreCryptoException e) {
			throw new IllegalArgumentException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
		}
	}

	/***************************************************************************
	 * Get the Length of the Message Digest.
	 * 
	 * @return the length of the finalised message digest.
	 **************************************************************************/
	protected int engineGetDigestLength() {
		// The length comes from the core engine on each call rather than being cached.
		return fCoreMessageDigest.getLength();
	}

	/***************************************************************************
	 * Returns a clone of this Message Digest.
	 * 
	 * @exception CloneNotSupportedException the core digest cannot be cloned.
	 * @return a clone of this Message Digest.
	 **************************************************************************/
	public Object clone() throws CloneNotSupportedException {

		try {
			// super.clone copies fields shallowly, so the next line must replace the core
			// reference; otherwise the original and the clone would feed and finish the same hash
			// state.
			SHA1MessageDigest sha1MD = (SHA1MessageDigest) super.clone();

			sha1MD.fCoreMessageDigest = fCoreMessageDigest.getClone();

			return sha1MD;
		} catch (CoreCryptoException e) {
			// Reason 4 means the core engine refuses copying and is reported as
			// CloneNotSupportedException; any other reason is reported as a processing failure.
			if (e.getReason() == 4) {
				throw new CloneNotSupportedException();
			} else {
				throw new IllegalStateException(ERRMSG_CORE_ERROR + ERRMSG_FAILURE_PROCESSING);
			}
		}
	}

}
