/*
 * Adapts a core cipher to the JCE CipherSpi contract for AES in CBC mode. The mode, padding and
 * key length fields select a core algorithm in initialize(), which replaces fCoreCipher. The
 * constructor, engineSetMode, engineSetPadding and engineInit all go through it, so any real
 * change of those settings discards the previous core cipher and its state. After engineInit keys
 * the core cipher and records the IV it reports, update and doFinal calls pass data straight to it
 * and translate numeric core reason codes into JCE exceptions. Wrap and unwrap reuse doFinal on
 * encoded key bytes.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreAESKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;

/**
 * AES cipher implementation backed by a CoreCipher object.
 * <p>
 * Only the CBC operating mode is accepted, with either PKCS#5 padding or no padding.
 * <p>
 * At any time, an AESCipher object holds a CoreCipher object whose variant corresponds to the
 * operating mode, padding and key length kept in the fields fMode, fPadding and fKeyLen. Keys of
 * 16, 24 or 32 bytes are accepted by engineInit(), but the core algorithm selection currently
 * only maps 16-byte keys to a core cipher.
 */

public final class AESCipher extends CipherSpi
{
	// Cipher mode constants
	private static final int MODE_ECB = 0;
	/**
	 * fMode starts as MODE_CBC, and engineSetMode can only ever store MODE_CBC, so in practice
	 * fMode always holds this value.
	 */
	private static final int MODE_CBC = 1;
	private static final int MODE_CFB = 2;
	private static final int MODE_OFB = 3;

	// Padding mechanism constants
	private static final int PADDING_NONE = 0;
	/**
	 * fPadding only ever holds one of these two values; initialize() reports any other value as
	 * NoSuchPaddingException.
	 */
	private static final int PADDING_PKCS5PADDING = 1;

	// Cipher algorithm name
	private static final String ALGORITHM = "AES";

	// Supported key lengths
	private static final int KEY128_LENGTH = 16; //Byte
	/**
	 * These lengths pass engineInit's length switch and engineGetKeySize, but engineInit then
	 * calls initialize(), which throws InvalidKeyException for them.
	 */
	private static final int KEY192_LENGTH = 24; //Byte
	private static final int KEY256_LENGTH = 32; //Byte

	/**
	 * The constructor throws if initialize() fails, so this is non-null after construction. Each
	 * successful initialize() replaces it with a fresh instance from CoreCipher.getInstance, so
	 * earlier key setup is not carried over.
	 */
	private CoreCipher fCoreCipher;

	/**
	 * initialize() reads these three fields. engineSetMode, engineSetPadding and engineInit assign
	 * them before calling it.
	 */
	private int fMode = MODE_CBC;
	private int fPadding = PADDING_PKCS5PADDING;
	private int fKeyLen = KEY128_LENGTH;
	/**
	 * Read once from the default core cipher in the constructor and never refreshed. engineInit
	 * uses it to size a generated IV and the buffer the IV is read back into.
	 */
	private final int fBlockSize;
	/**
	 * Holds the IV the core cipher reported after the last engineInit, or null when it reported
	 * none. engineGetIV hands out this array itself, not a copy.
	 */
	private byte[] fIV;
	/**
	 * Key, direction and IV of the last successful core init; doFinal initialises the core with
	 * them again, so the next message starts from the state init left.
	 */
	private CoreAESKey fInitKey;
	private byte fInitMode;
	private byte[] fInitIV;
	/**
	 * Set by any update or doFinal call with inputLen > 0, and cleared by engineInit and by a
	 * completed doFinal. When the core reports reason 516, doFinal uses it to tell an empty
	 * operation apart from misaligned input.
	 */
	private boolean fDoesInputExist;

	/**
	 * Constructs a new AESCipher object with default parameters: CBC mode, PKCS#5 padding and a
	 * 16-byte key length.
	 */

	public AESCipher()
	{
		// Initialize core cipher object
		fCoreCipher = null;

		// initialize() runs with the field defaults, so a failure here means the core lacks the
		// default algorithm. Each checked exception is rethrown as UnsupportedOperationException,
		// so construction fails outright.
		try
		{
			initialize(); // Uses the default mode, padding and key length
		}
		catch (InvalidKeyException ex)
		{
			throw new UnsupportedOperationException("Default key length not supported");
		}
		catch (NoSuchPaddingException ex)
		{
			throw new UnsupportedOperationException("Default cipher mode not supported");
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new UnsupportedOperationException("Default padding mechanism not supported");
		}

		// Initialize block length and IV field
		fBlockSize = fCoreCipher.getBlockSize();
		// No IV exists until engineInit runs. Until then engineGetIV and engineGetParameters both
		// return null.
		fIV = null;
		fDoesInputExist = false;
	}

	/**
	 * Sets the mode of the AESCipher object. Only "CBC" is supported; "ECB", "CFB", "OFB" and
	 * "NONE" are recognized but not supported.
	 *
	 * @param mode the name of the mode.
	 * @exception NoSuchAlgorithmException If the requested mode is not supported or unknown.
	 */

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		int iMode = MODE_CBC;

		// Names are compared ignoring case. Recognized but unsupported modes get a "not supported"
		// message and anything else gets "not found", both as NoSuchAlgorithmException.
		if (mode.equalsIgnoreCase("ECB"))
		{
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		}
		else if (mode.equalsIgnoreCase("CBC"))
		{
			iMode = MODE_CBC;
			// Re-selecting the current mode returns early and keeps the existing core cipher.
			// Since fMode only holds MODE_CBC, a "CBC" request always returns here.
			if (iMode == fMode)
			{
				return;
			}
			else
			{
				fMode = iMode;
			}
		}
		else if (mode.equalsIgnoreCase("CFB"))
		{
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		}
		else if (mode.equalsIgnoreCase("OFB"))
		{
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		}
		else if (mode.equalsIgnoreCase("NONE"))
		{
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		}
		else
		{
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
		}

		// mode has been changed, then re-initialize with new mode
		try
		{
			// A NoSuchAlgorithmException from initialize() propagates unchanged. Padding and
			// key-length failures are rethrown as NoSuchAlgorithmException, the only checked
			// exception this method declares.
			initialize();
		}
		catch (NoSuchPaddingException ex)
		{
			throw new NoSuchAlgorithmException("Current padding for this mode not supported");
		}
		catch (InvalidKeyException ex)
		{
			throw new NoSuchAlgorithmException("Current key size for this mode not supported");
		}
	}

	/**
	 * Sets the padding mechanism of the AESCipher object. "NoPadding" and "PKCS5Padding" are
	 * supported.
	 *
	 * @param padding The name of the padding mechanism.
	 * @exception NoSuchPaddingException If the requested padding is not supported.
	 */

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		int iPadding = PADDING_PKCS5PADDING;

		// Matching ignores case, so "pkcs5padding" also selects PKCS#5.
		if (padding.equalsIgnoreCase("NoPadding"))
		{
			iPadding = PADDING_NONE;
		}
		else if (padding.equalsIgnoreCase("PKCS5Padding"))
		{
			iPadding = PADDING_PKCS5PADDING;
		}
		else
		{
			throw new NoSuchPaddingException("Padding: " + padding + " not implemented");
		}

		// An unchanged padding returns before initialize(), so the current core cipher and any key
		// already set on it stay in place.
		if (iPadding == fPadding)
		{
			// padding has not been changed
			return;
		}

		// Set padding to new value
		fPadding = iPadding;

		// Re-initialize with new padding
		try
		{
			// A successful change installs a new core cipher, so engineInit must be called again
			// before any update or doFinal.
			initialize();
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new NoSuchPaddingException("Current mode for this padding not supported");
		}
		catch (InvalidKeyException ex)
		{
			throw new NoSuchPaddingException("Current key length for this padding not supported");
		}
	}

	/**
	 * Returns the block length in bytes.
	 *
	 * @return The block length in bytes.
	 */

	protected int engineGetBlockSize()
	{
		// Fixed at construction; later mode or padding changes do not re-read it from the new core
		// cipher.
		return fBlockSize;
	}

	/**
	 * Returns the length in bytes that an output buffer needs to be given the input length inputLen
	 * in bytes, as calculated by the core cipher.
	 *
	 * @param inputLen The input length in bytes.
	 * @return The required output buffer length in bytes.
	 */

	protected int engineGetOutputSize(int inputLen)
	{
		int output_size;

		try
		{
			// Calculate and return core cipher's optimal output size
			output_size = fCoreCipher.getOutputSize(inputLen);
		}
		catch (CoreCryptoException ex)
		{
			// Reason 2 comes from a core cipher that has not been initialized, for example right
			// after construction or after a mode or padding change. Any unlisted code becomes
			// ProviderException.
			switch (ex.getReason())
			{
				case CoreCryptoException.INVALID_PARAMETERS: // inputLen < 0
					throw new IllegalArgumentException(
							"Input size must be equal to or greater than zero");
				case CoreCryptoException.NOT_INITIALIZED:
					throw new IllegalStateException("Cipher not initialized");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}
		return output_size;
	}

	/**
	 * Returns the initialization vector (IV).
	 *
	 * @return The initialization vector, or null if there is none.
	 */

	protected byte[] engineGetIV()
	{
		// Returned without copying, so a caller that modifies the array changes the IV this cipher
		// reports afterwards.
		return fIV;
	}

	/**
	 * Returns the parameters used with this Cipher, which consist of the IV only. Returns null if
	 * there is no IV.
	 *
	 * @return The parameters used with this cipher, containing the IV, or null.
	 */

	protected AlgorithmParameters engineGetParameters()
	{
		// Only the IV is exported; mode and padding are not part of the returned parameters.
		byte[] param = engineGetIV();

		if (param == null)
		{
			// no parameters to return
			return null;
		}

		// Create parameter specification containing the IV
		IvParameterSpec ivParamSpec = new IvParameterSpec(param);
		AlgorithmParameters algParams;

		try
		{
			// Looks up "AES" parameters through the installed providers, which may return another
			// provider's implementation. That implementation must accept an IvParameterSpec, or
			// init below fails.
			algParams = AlgorithmParameters.getInstance(ALGORITHM);
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new ProviderException("Parameters missing");
		}

		try
		{
			algParams.init(ivParamSpec);
		}
		catch (InvalidParameterSpecException ex)
		{
			throw new ProviderException("Parameters does not support IV specification");
		}

		return algParams;
	}

	/**
	 * Initializes this Cipher with a key and a source of randomness, without algorithm
	 * parameters.
	 *
	 * @param opmode The operation mode; one of ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
	 *        UNWRAP_MODE.
	 * @param key The encryption/decryption key.
	 * @param random The source of randomness.
	 * @exception InvalidKeyException If the given key is inappropriate for initializing this Cipher.
	 */

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		// A null spec cannot have the wrong type, so an InvalidAlgorithmParameterException here
		// comes from the core rejecting a missing IV. For example, DECRYPT_MODE with no IV raises
		// core reason 1, then "Parameters missing", then InvalidKeyException.
		try
		{
			// Initialize with null algorithm specification
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		}
		catch (InvalidAlgorithmParameterException ex)
		{
			throw new InvalidKeyException("Parameters missing");
		}
	}

	/**
	 * Shared initialization path for all engineInit overloads. It validates the key length,
	 * rebuilds the core cipher through initialize(), builds a core AES key from the encoded bytes,
	 * maps opmode, and resolves the IV, which is given, generated or absent. It then keys the core
	 * cipher and records the IV the core actually holds. The order matters: initialize() replaces
	 * fCoreCipher, so it must run before init(), and the IV can only be read back after init().
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		short coreKeySize;

		// Get key data
		byte[] keyData = key.getEncoded();

		// Set key length variable, and core key size
		switch (keyData.length)
		{
			case KEY128_LENGTH:
				coreKeySize = 128;
				break;
			case KEY192_LENGTH:
				coreKeySize = 192;
				break;
			case KEY256_LENGTH:
				coreKeySize = 256;
				break;
			default:
				// Any other length, for example a 20-byte key, is rejected before fKeyLen or the
				// core cipher are touched. Valid lengths become the bit count passed to
				// CoreKeyBuilder.buildKey, for example 16 bytes becomes 128.
				throw new InvalidKeyException("Invalid key length: " + keyData.length + " bytes");
		}
		// Assigned before initialize() so the core algorithm is chosen for this key length. With
		// 24 or 32 bytes, initialize() throws InvalidKeyException, which passes through here
		// unchanged.
		fKeyLen = keyData.length;

		// Get core cipher with all specified settings
		try
		{
			// Always creates a fresh core cipher, even when settings are unchanged, so
			// re-initializing drops any data buffered by a previous operation.
			initialize();
		}
		catch (NoSuchPaddingException ex)
		{
			throw new InvalidKeyException("Current padding mechanism for this "
									+ "size of the key not supported");
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new InvalidKeyException("Current mode for this size of the key not supported");
		}

		// Get core key
		CoreAESKey coreKey;
		// The core key is created empty for the bit size and filled with the caller's bytes below.
		// Reasons 257 and 259 become InvalidKeyException.
		try
		{
			// Build AES key object of the length
			coreKey = (CoreAESKey)CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_AES, coreKeySize);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				case CoreCryptoException.INVALID_KEY_TYPE:
					throw new InvalidKeyException("Unsupported key type");
				case CoreCryptoException.INVALID_KEY_LENGTH:
					throw new InvalidKeyException("Unsupported key length");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}

		// Set key value
		try
		{
			// Copies all fKeyLen bytes of the encoded key, starting at offset 0, into the core
			// key.
			coreKey.setKey(keyData, 0, fKeyLen);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				case CoreCryptoException.INVALID_KEY_TYPE:
					throw new InvalidKeyException("Unsupported key type");
				case CoreCryptoException.INVALID_KEY_DATA:
					throw new InvalidKeyException("Invalid key data");
				case CoreCryptoException.INVALID_KEY_LENGTH:
					throw new InvalidKeyException("Invalid key length");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}

		// Translate Java Cipher mode to core cipher mode (1: encrypt, 2: decrypt)
		byte coreMode;
		// WRAP_MODE and UNWRAP_MODE share the encrypt and decrypt paths, so wrapping is plain
		// encryption of the encoded key. Any other opmode throws the unchecked
		// InvalidParameterException.
		switch (opmode)
		{
			case Cipher.ENCRYPT_MODE:
			case Cipher.WRAP_MODE:
				coreMode = 1;
				break;
			case Cipher.DECRYPT_MODE:
			case Cipher.UNWRAP_MODE:
				coreMode = 2;
				break;
			default:
				throw new InvalidParameterException("Invalid operation mode");
		}

		byte[] ivDataParam;
		int ivLenParam;

		// A caller-supplied IV is passed on without a length check here. The core cipher checks it
		// during init and reports reason 1 if it is unusable.
		if (params != null)
		{
			// Cast parameters as IV specification
			if (!(params instanceof IvParameterSpec))
			{
				throw new InvalidAlgorithmParameterException(
						"Wrong parameter type: IV expected");
			}
			IvParameterSpec ivSpec = (IvParameterSpec)params;

			// Get IV data and length
			ivDataParam = ivSpec.getIV();
			ivLenParam = ivDataParam.length;
		}
		else
		{
			// Without params and outside encryption, the core receives a null IV of length 0. If
			// the core needs an IV it reports reason 1, which becomes "Parameters missing".
			ivDataParam = null;
			ivLenParam = 0;

			/* Generate IV if required by cipher and mode is encrypt */
			if (fCoreCipher.isRequireAlgorithmSpecificParameter()
					&& coreMode == 1)
			{
				// Allocate memory for IV
				ivDataParam = new byte[this.engineGetBlockSize()];

				// Generate random IV
				random.nextBytes(ivDataParam);
				// A generated IV is one block long, for example 16 bytes for AES. It is read back
				// into fIV after init so engineGetIV can give it to the decrypting side.
				ivLenParam = ivDataParam.length;
			}
		}

		// Initialize core cipher with core key, core mode and IV
		try
		{
			// Offset 0 and ivLenParam cover the whole IV array; with no IV, the core receives null
			// and 0.
			fCoreCipher.init(coreKey, coreMode, ivDataParam, 0, ivLenParam);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				// Reason 1 is split on whether the caller passed params: without params a required
				// IV was missing, with params the given IV had the wrong length.
				case CoreCryptoException.INVALID_PARAMETERS:
					if (params == null)
					{
						throw new InvalidAlgorithmParameterException("Parameters missing");
					}
					else
					{
						throw new InvalidAlgorithmParameterException(
								"Wrong IV length: must be 16 bytes long");
					}
				case CoreCryptoException.INVALID_KEY_TYPE:
					throw new InvalidKeyException("Invalid key type");
				case CoreCryptoException.INVALID_KEY_DATA:
					throw new InvalidKeyException("Invalid key data");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}
		fInitKey = coreKey; fInitMode = coreMode; fInitIV = ivDataParam;

		// Get IV data and length parameters
		int ivLenOut = this.engineGetBlockSize();
		byte[] ivDataOut = new byte[ivLenOut];
		int len;
		try
		{
			len = fCoreCipher.getAlgorithmSpecificParameter(ivDataOut, 0);
		}
		catch (CoreCryptoException ex)
		{
			// Reason 2 is tolerated and leaves len at 0, so fIV becomes null. Reasons 517 and 518
			// and any unlisted code are thrown.
			len = 0;
			switch (ex.getReason())
			{
				case CoreCryptoException.NOT_INITIALIZED:
					break;
				case CoreCryptoException.NULL_OUT_BUFFER:
				case CoreCryptoException.SHORT_OUT_BUFFER:
					throw new IllegalArgumentException("Illegal parameters");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}

		// Set this IV as IV of AES cipher
		if (len > 0)
		{
			// A shorter IV is copied into an exact-length array. A full block is kept as is; for
			// example, 16 of 16 bytes stores ivDataOut directly.
			if (len != ivLenOut)
			{
				fIV = new byte[len];
				System.arraycopy(ivDataOut, 0, fIV, 0, len);
			}
			else
			{
				fIV = ivDataOut;
			}
		}
		else
		{
			// IV has no value
			fIV = null;
		}

		// Set 'data flag' to false, i.e., no data exists
		fDoesInputExist = false;
	}

	/**
	 * Initializes this Cipher with a key, a set of algorithm parameters and a source of
	 * randomness.
	 * <p>
	 * The cipher is initialized for one of the following four operations: encryption,
	 * decryption, key wrapping or unwrapping, depending on the value of opmode. The IV
	 * specification is extracted from params (if not null) and passed to the
	 * AlgorithmParameterSpec variant of this method.
	 *
	 * @param opmode The operation mode; one of ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE.
	 * @param key The encryption/decryption key.
	 * @param params The algorithm parameters.
	 * @param random The source of randomness.
	 * @exception InvalidKeyException If the given key is inappropriate for initializing this Cipher.
	 * @exception InvalidAlgorithmParameterException If params is improper for this JCE operation such
	 *            as the wrong type.
	 */

	protected void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random)
					throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Cast algorithm parameter as IV spec. if not null
		IvParameterSpec ivSpec;
		if (params != null)
		{
			// Converts the opaque parameters to an IvParameterSpec. Parameters whose
			// implementation cannot supply one are rejected as InvalidAlgorithmParameterException.
			Class ivSpecClass = IvParameterSpec.class;
			try
			{
				ivSpec = (IvParameterSpec)params.getParameterSpec(ivSpecClass);
			}
			catch (InvalidParameterSpecException ex)
			{
				throw new InvalidAlgorithmParameterException(
						"Failed to retrieve algorithm parameter specification");
			}
		}
		else
		{
			// Null parameters take the same path as the key-only overload, so encryption may
			// generate a random IV.
			ivSpec = null;
		}

		// Initialize cipher with the IV spec. (or null) and the input key
		engineInit(opmode, key, ivSpec, random);
	}

	/**
	 * Continues a multiple-part encryption or decryption operation (depending on how this
	 * Cipher was initialized), processing another data part.
	 * <p>
	 * The first inputLen bytes in the input buffer, starting at inputOffset inclusive, are processed,
	 * and the result is stored in a new buffer. Returns null if no output was produced.
	 *
	 * @param input The input buffer.
	 * @param inputOffset The offset in input where the input starts.
	 * @param inputLen The input length.
	 * @exception IllegalStateException If this Cipher is in a wrong state (e.g., has not been initialized).
	 */

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// Set flag for any data input
		if (inputLen > 0)
		{
			// Only a positive length marks input, so an empty update leaves the flag as it was.
			fDoesInputExist = true;
		}

		// Allocate the new output buffer
		int outputBufLen = engineGetOutputSize(inputLen);
		// Sized from getOutputSize(inputLen). The core's update may write fewer bytes, and that
		// case is trimmed below.
		byte[] output = new byte[outputBufLen];

		int outputLen;
		try
		{
			// Perform encryption or decryption operation
			outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, 0);
		}
		catch (CoreCryptoException ex)
		{
			// Reasons map as in the other update overload, except that 517 and 518 become
			// IllegalArgumentException, because this buffer is allocated here rather than supplied
			// by the caller.
			switch (ex.getReason())
			{
				case CoreCryptoException.NOT_INITIALIZED:
					throw new IllegalStateException("Cipher not initialized");
				case CoreCryptoException.ILLEGAL_DATA_LENGTH:
					throw new IllegalArgumentException("inputLen must be multiple of "
							+ this.engineGetBlockSize() + " bytes");
				case CoreCryptoException.NULL_OUT_BUFFER:
				case CoreCryptoException.SHORT_OUT_BUFFER:
					throw new IllegalArgumentException("Output buffer too small");
				default:
						throw new ProviderException("Unknown core error type");
			}
		}

		// If no output was produced, return null
		if (outputLen == 0)
		{
			// Returns null rather than an empty array when nothing was produced, as the CipherSpi
			// contract allows, for example when the input is shorter than one block.
			return null;
		}

		// Create variable length buffer to return output
		if (outputLen != outputBufLen)
		{
			// Trims to the exact output length; for example, a 32-byte buffer with 16 bytes
			// written returns a 16-byte array. The written prefix of the discarded buffer is then
			// zeroed so result bytes do not stay in it.
			byte[] tmpbuf = new byte[outputLen];
			System.arraycopy(output, 0, tmpbuf, 0, outputLen);

			// Clear output variable buffer before releasing it
			int i;
			for (i = 0; i < outputLen; i++)
			{
				output[i] = 0x00;
			}

			// Set output as returned buffer
			output = tmpbuf;
		}

		return output;
	}

	/**
	 * Continues a multiple-part encryption or decryption operation (depending on how this Cipher was
	 * initialized), processing another data part. The first inputLen bytes in the input buffer,
	 * starting at inputOffset inclusive, are processed, and the result is stored in the output
	 * buffer starting at outputOffset inclusive.
	 *
	 * @param input The input buffer.
	 * @param inputOffset The offset in input where the input starts.
	 * @param inputLen The input length.
	 * @param output The buffer for the result.
	 * @param outputOffset The offset in the output buffer where the result is stored.
	 * @exception IllegalStateException If this Cipher is in a wrong state (e.g., has not been initialized).
	 * @exception ShortBufferException If the given output buffer is too small to hold the result.
	 */

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException
	{
		// Set flag for any data input
		if (inputLen > 0)
		{
			fDoesInputExist = true;
		}

		// Computed only for the ShortBufferException message; the core checks the caller's buffer
		// space itself.
		int outputLenNeed = engineGetOutputSize(inputLen);

		int outputLen;
		try
		{
			// Perform encryption or decryption operation
			outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, outputOffset);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				case CoreCryptoException.NOT_INITIALIZED:
					throw new IllegalStateException("Cipher not initialized");
				case CoreCryptoException.ILLEGAL_DATA_LENGTH:
					throw new IllegalArgumentException("inputLen must be multiple of "
							+ this.engineGetBlockSize() + " bytes");
				case CoreCryptoException.NULL_OUT_BUFFER:
				case CoreCryptoException.SHORT_OUT_BUFFER:
					throw new ShortBufferException("Output buffer must be (at least) "
							+ outputLenNeed + " bytes long");
				default:
						throw new ProviderException("Unknown core error type");
			}
		}

		// The number of bytes written starting at outputOffset, which may be 0.
		return outputLen;
	}

	/**
	 * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part operation.
	 * <p>
	 * The data is encrypted or decrypted, depending on how this Cipher was initialized.
	 * <p>
	 * The first inputLen bytes in the input buffer, starting at inputOffset inclusive, and any input
	 * bytes that may have been buffered during a previous update operation, are processed with padding
	 * (if requested) being applied. The result is stored in a new buffer.
	 *
	 * @param input The input buffer.
	 * @param inputOffset The offset in input where the input starts.
	 * @param inputLen The input length.
	 * @exception IllegalBlockSizeException If no padding has been requested and the total input
	 *            length of the data processed by this Cipher is not a multiple of block length.
	 * @exception BadPaddingException If this Cipher is in decryption mode, and (un)padding has been
	 *            requested, but the decrypted data is not bounded by the appropriate padding bytes
	 * @exception IllegalStateException If this Cipher is in a wrong state (e.g., has not been initialized).
	 */

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException
	{
		// Set flag for any data input
		if (inputLen > 0)
		{
			fDoesInputExist = true;
		}

		// Allocate the new output buffer
		int outputBufLen = engineGetOutputSize(inputLen);
		byte[] output = new byte[outputBufLen];

		int outputLen;
		try
		{
			// Perform final encryption or decryption operation
			outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, 0);
			fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				case CoreCryptoException.NOT_INITIALIZED:
					throw new IllegalStateException("Cipher not initialized");
				case CoreCryptoException.BAD_PADDING: // Padding was not valid
					throw new BadPaddingException("Given final block not properly padded");
				case CoreCryptoException.ILLEGAL_DATA_LENGTH:
					// When the core reports 516 and no input has arrived since the last init or
					// doFinal, the call counts as an empty operation. For example, doFinal(buf, 0,
					// 0) straight after init returns an empty array instead of throwing
					// IllegalBlockSizeException.
					if (fDoesInputExist)
					{
						throw new IllegalBlockSizeException(
								"Input length (with padding) not multiple of "
								+ this.engineGetBlockSize() + " bytes");
					}
					else
					{
						// reset flag and return a zero-length output
						fDoesInputExist = false;
						return new byte[0];
					}
				case CoreCryptoException.NULL_OUT_BUFFER:
				case CoreCryptoException.SHORT_OUT_BUFFER:
					// IllegalArgumentException rather than ShortBufferException, because the
					// output buffer is allocated locally.
					throw new IllegalArgumentException("Output buffer too small");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}

		// Create variable length buffer to return output
		if (outputLen != outputBufLen)
		{
			// Same trimming and zeroing as in engineUpdate. This applies, for example, when
			// padding removal during decryption leaves fewer bytes than getOutputSize estimated.
			byte[] tmpbuf = new byte[outputLen];
			System.arraycopy(output, 0, tmpbuf, 0, outputLen);

			// Clear output variable buffer before releasing it
			int i;
			for (i = 0; i < outputLen; i++)
			{
				output[i] = 0x00;
			}

			// Set output as returned buffer
			output = tmpbuf;
		}

		// reset flag
		fDoesInputExist = false;

		// Return output
		return output;
	}

	/**
	 * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part operation.
	 * The data is encrypted or decrypted, depending on how this Cipher was initialized.
	 * <p>
	 * The first inputLen bytes in the input buffer, starting at inputOffset inclusive, and any input
	 * bytes that may have been buffered during a previous update operation, are processed, with
	 * padding (if requested) being applied. The result is stored in the output buffer, starting at
	 * outputOffset inclusive.
	 *
	 * @param input The input buffer.
	 * @param inputOffset The offset in input where the input starts.
	 * @param inputLen The input length.
	 * @param output The buffer for the result.
	 * @param outputOffset The offset in output where the result is stored.
	 * @exception IllegalBlockSizeException If no padding has been requested and the total input
	 *            length of the data processed by this Cipher is not a multiple of block length.
	 * @exception ShortBufferException If the given output buffer is too small to hold the result.
	 * @exception BadPaddingException If this Cipher is in decryption mode, and (un)padding has been
	 *            requested, but the decrypted data is not bounded by the appropriate padding bytes.
	 * @exception IllegalStateException If this Cipher is in a wrong state (e.g., has not been initialized).
	 */

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws IllegalBlockSizeException, ShortBufferException, BadPaddingException
	{
		// Set flag for any data input
		if (inputLen > 0)
		{
			fDoesInputExist = true;
		}

		// As in the buffer overload of engineUpdate, this is used only in the ShortBufferException
		// message.
		int outputLenNeed = engineGetOutputSize(inputLen);

		int outputLen;
		try
		{
			// Perform final encryption or decryption operation
			outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
			fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				case CoreCryptoException.NOT_INITIALIZED:
					throw new IllegalStateException("Cipher not initialized");
				case CoreCryptoException.BAD_PADDING: // Padding was not valid
					throw new BadPaddingException("Given final block not properly padded");
				case CoreCryptoException.ILLEGAL_DATA_LENGTH:
					// Same empty-operation rule as the array overload: reason 516 with no input
					// returns 0 bytes written.
					if (fDoesInputExist)
					{
						throw new IllegalBlockSizeException(
								"Input length (with padding) not multiple of "
								+ this.engineGetBlockSize() + " bytes");
					}
					else
					{
						// reset flag and return a zero-length output
						fDoesInputExist = false;
						return 0;
					}
				case CoreCryptoException.NULL_OUT_BUFFER:
				case CoreCryptoException.SHORT_OUT_BUFFER:
					throw new ShortBufferException("Output buffer must be (at least) "
							+ outputLenNeed + " bytes long");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}

		// reset flag
		fDoesInputExist = false;

		// Return length of output data
		return outputLen;
	}

	/**
	 * Wraps a key by encrypting its encoded form.
	 *
	 * @param key The key to be wrapped.
	 *
	 * @return The wrapped key in bytes.
	 * @exception IllegalBlockSizeException If no padding has been requested and the length of the
	 *            encoding of the key to be wrapped is not a multiple of the block size.
	 * @exception InvalidKeyException If the key cannot be wrapped with this cipher.
	 */

	protected byte[] engineWrap(Key key)
			throws IllegalBlockSizeException, InvalidKeyException
	{
		byte[] keydata;
		// The encoded key is encrypted as is by whatever operation the core cipher was initialized
		// for. With NoPadding, an encoding that is not a multiple of the block size makes
		// IllegalBlockSizeException propagate.
		keydata = key.getEncoded();

		// doFinal()
		byte[] wrapped_key;
		try
		{
			wrapped_key = engineDoFinal(keydata, 0, keydata.length);
		}
		catch (BadPaddingException ex)
		{
			// Rethrown as InvalidKeyException, keeping the original exception's class name and
			// message as text.
			throw new InvalidKeyException(
					ex.getClass().getName() + ": " + ex.getMessage());
		}
		return wrapped_key;
	}

	/**
	 * Unwraps a key by decrypting it and rebuilding a key of the given type and algorithm.
	 * Public keys are decoded as X.509, private keys as PKCS#8, and secret keys are wrapped in a
	 * SecretKeySpec.
	 *
	 * @param wrappedKey The wrapped key.
	 * @param wrappedKeyAlgorithm The algorithm associated with the wrapped key.
	 * @param wrappedKeyType The type of the wrapped key.
	 *
	 * @return The unwrapped key.
	 * @exception InvalidKeyException If <code>wrappedKey</code> does not represent a wrapped
	 *            key of type <code>wrappedKeyType</code> for the algorithm
	 *            <code>wrappedKeyAlgorithm</code>.
	 * @exception NoSuchAlgorithmException If no installed providers can create keys of type
	 *            <code>wrappedKeyType</code> for the <code>wrappedKeyAlgorithm</code>.
	 */

	protected Key engineUnwrap(byte[] wrappedKey,
			String wrappedKeyAlgorithm,
			int wrappedKeyType)
					throws InvalidKeyException, NoSuchAlgorithmException
	{
		Key key;
		byte[] keydata;

		// doFinal()
		try
		{
			// Decrypts the whole wrapped array in one doFinal, which also consumes any data left
			// from earlier update calls. Padding and block-size failures both become
			// InvalidKeyException.
			keydata = engineDoFinal(wrappedKey, 0, wrappedKey.length);
		}
		catch (BadPaddingException ex)
		{
			throw new InvalidKeyException(
					ex.getClass().getName() + ": " + ex.getMessage());
		}
		catch (IllegalBlockSizeException ex)
		{
			throw new InvalidKeyException(
					ex.getClass().getName() + ": " + ex.getMessage());
		}

		// Key generation
		KeyFactory keyFactory;

		switch (wrappedKeyType)
		{
			case Cipher.PUBLIC_KEY:
				// The KeyFactory can come from any installed provider for wrappedKeyAlgorithm. A
				// NoSuchAlgorithmException from getInstance propagates as declared.
				X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keydata);

				// getInstance()
				keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);

				// generatePublic()
				try
				{
					key = keyFactory.generatePublic(x509KeySpec);
				}
				catch (InvalidKeySpecException ex)
				{
					throw new InvalidKeyException(ex.getMessage());
				}
				break;

			case Cipher.PRIVATE_KEY:
				PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keydata);

				// getInstance()
				keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);

				// generatePrivate()
				try
				{
					key = keyFactory.generatePrivate(pkcs8KeySpec);
				}
				catch (InvalidKeySpecException ex)
				{
					throw new InvalidKeyException(ex.getMessage());
				}
				break;

			case Cipher.SECRET_KEY:
				// Secret keys are not validated: any decrypted length is accepted and labelled
				// with wrappedKeyAlgorithm.
				key = new SecretKeySpec(keydata, wrappedKeyAlgorithm);
				break;

			default:
				// Unknown key types throw the unchecked InvalidParameterException, not one of the
				// declared exceptions.
				throw new InvalidParameterException("Invalid key type");
		}

		return key;
	}

	/**
	 * Returns the key size in bits of the given AES key.
	 *
	 * @param key The key of which you want to know the key size.
	 *
	 * @return key length of key in bits.
	 * @exception InvalidKeyException If the given key does not have a valid AES key length.
	 */

	protected int engineGetKeySize(Key key) throws InvalidKeyException
	{
		// Key length in bytes
		byte[] keydata = key.getEncoded();
		int length = keydata.length;

		switch (length)
		{
			case KEY128_LENGTH:
			case KEY192_LENGTH:
			case KEY256_LENGTH:
				// Byte length times eight; for example, a 24-byte encoding gives 192.
				return (length * 8); //Bit
			default:
				throw new InvalidKeyException("Invalid key length: " + length + " bytes");
		}
	}

	/**
	 * Maps the combination of fMode, fPadding and fKeyLen to a core algorithm ID, then replaces
	 * fCoreCipher with a new core instance for that ID. An unsupported key length throws
	 * InvalidKeyException, an unknown padding NoSuchPaddingException and an unknown mode
	 * NoSuchAlgorithmException, all before fCoreCipher is assigned, so on failure the previous
	 * core cipher stays. Callers set the fields first and must run engineInit afterwards to key
	 * the new instance.
	 */
	private void initialize()
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
	{
		// Construct core algorithm ID
		short coreAlgorithm;
		// Each path through the nested switches either assigns coreAlgorithm or throws, which
		// Java's definite-assignment rule requires before the getInstance call.
		switch (fMode)
		{
			case MODE_CBC:
				switch (fPadding)
				{
					case PADDING_NONE:
						switch (fKeyLen)
						{
							case KEY128_LENGTH:
								coreAlgorithm = 32;
								break;
							default:
								throw new InvalidKeyException("Invalid key length: "
										+ fKeyLen + " bytes");
						}
						break;
					case PADDING_PKCS5PADDING:
						switch (fKeyLen)
						{
							case KEY128_LENGTH:
								coreAlgorithm = 34;
								break;
							default:
								throw new InvalidKeyException("Invalid key length: "
										+ fKeyLen + " bytes");
						}
						break;
					default:
						throw new NoSuchPaddingException("Wrong padding mechanism");
				}
				break;
			case MODE_ECB:
				switch (fPadding)
				{
					case PADDING_NONE:
						switch (fKeyLen)
						{
							case KEY128_LENGTH:
								coreAlgorithm = 16;
								break;
							default:
								throw new InvalidKeyException("Invalid key length: "
										+ fKeyLen + " bytes");
						};
						break;
					case PADDING_PKCS5PADDING:
						switch (fKeyLen)
						{
							case KEY128_LENGTH:
								coreAlgorithm = 18;
								break;
							default:
								throw new InvalidKeyException("Invalid key length: "
										+ fKeyLen + " bytes");
						}
						break;
					default:
						throw new NoSuchPaddingException("Wrong padding mechanism");
				}
			break;
			default:
				throw new NoSuchAlgorithmException("Wrong cipher mode");
		}

		// Create cipher object with specified algorithm
		try
		{
			fCoreCipher = CoreCipher.getInstance(coreAlgorithm);
		}
		catch (CoreCryptoException ex)
		{
			switch (ex.getReason())
			{
				case CoreCryptoException.NO_SUCH_ALG: // Selected algorithm not available
					throw new NoSuchAlgorithmException(
							"Specified mode or padding not implemented");
				default:
					throw new ProviderException("Unknown core error type");
			}
		}
	}
}
