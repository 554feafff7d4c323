/*
 * Implements the JCE cipher engine for Camellia by forwarding each call to a CoreCipher and
 * turning core reason codes into standard JCE exceptions. The mode, padding and key length choose
 * a core algorithm in initialize, which replaces fCoreCipher, and the constructor, engineSetMode,
 * engineSetPadding and engineInit all go through it. engineInit then builds a core key, picks
 * encrypt or decrypt, supplies or generates an IV and reads the IV back into fIV. Update and
 * doFinal calls stream data through the core cipher, and fDoesInputExist records whether input has
 * arrived since the last init or finish.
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

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCamelliaKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;

public final class CamelliaCipher extends CipherSpi {

	/**
	 * These internal mode and padding codes are the only values that the switches in initialize
	 * recognise.
	 */
	private static final int MODE_ECB = 0;
	private static final int MODE_CBC = 1;
	private static final int MODE_CFB = 2;
	private static final int MODE_OFB = 3;
	private static final int PADDING_NONE = 0;
	private static final int PADDING_PKCS5PADDING = 1;

	private static final String ALGORITHM = "Camellia";

	/**
	 * These are the accepted raw key sizes in bytes; engineInit maps them to core sizes of 128,
	 * 192 and 256 bits.
	 */
	private static final int KEY128_LENGTH = 16;
	private static final int KEY192_LENGTH = 24;
	private static final int KEY256_LENGTH = 32;

	/**
	 * Each initialize call reassigns this from CoreCipher.getInstance, and engineInit then
	 * initialises it with the key.
	 */
	private CoreCipher fCoreCipher;
	private int fMode;
	private int fPadding;
	private int fKeyLen;
	/**
	 * This is read once from the core cipher built in the constructor and is not refreshed when
	 * initialize later replaces fCoreCipher.
	 */
	private final int fBlockSize;
	/**
	 * This is true once any call has passed a nonzero input length since the last init or
	 * completed doFinal; it decides whether a block-size error in doFinal is reported or turned
	 * into empty output.
	 */
	private boolean fDoesInputExist;
	/**
	 * This holds the IV read back from the core in engineInit, or null when the core reports none;
	 * engineGetIV hands out this same array.
	 */
	private byte[] fIV;
	/**
	 * Key, direction and IV of the last successful core init; doFinal initialises the core with
	 * them again, so the next message starts from the state init left.
	 */
	private CoreCamelliaKey fInitKey;
	private byte fInitMode;
	private byte[] fInitIV;

	public CamelliaCipher() {

		fCoreCipher = null;
		fMode = MODE_CBC;
		fPadding = PADDING_PKCS5PADDING;
		fKeyLen = KEY128_LENGTH;

		// initialize must run before fBlockSize is read, because fBlockSize comes from the
		// fCoreCipher it sets; the defaults of CBC, PKCS5Padding and a 16-byte key are among the
		// combinations it accepts.
		try {
			initialize();
		} catch (InvalidKeyException ex) {
			throw new UnsupportedOperationException("Default key length not supported");
		} catch (NoSuchPaddingException ex) {
			throw new UnsupportedOperationException("Default cipher mode not supported");
		} catch (NoSuchAlgorithmException ex) {
			throw new UnsupportedOperationException("Default padding mechanism not supported");
		}
		fBlockSize = fCoreCipher.getBlockSize();
		fIV = null;
		fDoesInputExist = false;
	}

	/**
	 * CBC is the only mode accepted, with case ignored; ECB, CFB, OFB and NONE are recognised but
	 * rejected, and any other name is reported as not found. initialize runs only when fMode
	 * differs from CBC.
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {

		if (mode.equalsIgnoreCase("ECB")) {

			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		} else if (mode.equalsIgnoreCase("CBC")) {

			int iMode = MODE_CBC;
			if (iMode != fMode) {

				fMode = iMode;
				try {
					initialize();
				} catch (NoSuchPaddingException ex) {
					throw new NoSuchAlgorithmException("Current padding for this mode not supported");
				} catch (InvalidKeyException ex) {
					throw new NoSuchAlgorithmException("Current key size for this mode not supported");
				}
			}
		} else if (mode.equalsIgnoreCase("CFB")) {

			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		} else if (mode.equalsIgnoreCase("OFB")) {

			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		} else if (mode.equalsIgnoreCase("NONE")) {

			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
		} else {
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
		}
	}

	/**
	 * NoPadding or PKCS5Padding is accepted with case ignored; a choice different from the current
	 * one replaces fCoreCipher through initialize, so engineInit has to run after it.
	 */
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {

		int iPadding;

		if (padding.equalsIgnoreCase("NoPadding")) {

			iPadding = PADDING_NONE;
		} else if (padding.equalsIgnoreCase("PKCS5Padding")) {

			iPadding = PADDING_PKCS5PADDING;
		} else {
			throw new NoSuchPaddingException("Padding: " + padding + " not implemented");
		}
		if (iPadding != fPadding) {

			fPadding = iPadding;
			try {
				initialize();
			} catch (NoSuchAlgorithmException ex) {
				throw new NoSuchPaddingException("Current mode for this padding not supported");
			} catch (InvalidKeyException ex) {
				throw new NoSuchPaddingException("Current key length for this padding not supported");
			}
		}
	}

	protected int engineGetBlockSize() {

		return fBlockSize;
	}

	/**
	 * The core decides how buffered bytes and padding affect the size; core reasons 1 and 2 become
	 * the matching runtime exceptions.
	 */
	protected int engineGetOutputSize(int inputLen) {

		int output_size;
		try {
			output_size = fCoreCipher.getOutputSize(inputLen);
			return output_size;
		} catch (CoreCryptoException ex) {
			// core reason codes: 1 invalid input value, 2 not initialized
			switch (ex.getReason()) {
			case CoreCryptoException.INVALID_PARAMETERS:
				throw new IllegalArgumentException("Input size must be equal to or greater than zero");
			case CoreCryptoException.NOT_INITIALIZED:
				throw new IllegalStateException("Cipher not initialized");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
	}

	protected byte[] engineGetIV() {

		return fIV;
	}

	/**
	 * Returns null until an IV exists; otherwise it wraps fIV in AlgorithmParameters looked up
	 * under the name "Camellia" among the installed providers, and a missing or IV-incompatible
	 * implementation becomes ProviderException.
	 */
	protected AlgorithmParameters engineGetParameters() {

		byte[] param = engineGetIV();
		if (param == null)
			return null;

		IvParameterSpec ivParamSpec = new IvParameterSpec(param);

		AlgorithmParameters algParams;

		try {
			algParams = AlgorithmParameters.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException ex) {
			throw new ProviderException("Parameters missing");
		}

		try {
			algParams.init(ivParamSpec);
		} catch (InvalidParameterSpecException ex) {
			throw new ProviderException("Parameters does not support IV specification");
		}

		return algParams;
	}

	/**
	 * This passes null parameters, so encryption with an IV-using core cipher gets a random IV; an
	 * InvalidAlgorithmParameterException, such as from decrypting without an IV, is rethrown as
	 * InvalidKeyException.
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {

		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new InvalidKeyException("Parameters missing");
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		// The encoded length alone selects the core key size; for example, 24 bytes map to 192.
		byte[] keyData = key.getEncoded();
		short coreKeySize;

		switch (keyData.length) {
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
			throw new InvalidKeyException("Invalid key length: " + keyData.length + " bytes");
		}

		// fKeyLen must be set before initialize, which has codes only for 16-byte keys, so a 24-
		// or 32-byte key leaves engineInit with the InvalidKeyException thrown by initialize.
		fKeyLen = keyData.length;

		try {
			initialize();
		} catch (NoSuchPaddingException ex) {
			throw new InvalidKeyException("Current padding mechanism for this size of the key not supported");
		} catch (NoSuchAlgorithmException ex) {
			throw new InvalidKeyException("Current cipher mode for this size of the key not supported");
		}

		CoreCamelliaKey coreKey;
		try {
			// 20 is the core key type for Camellia
			coreKey = (CoreCamelliaKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_CAMELLIA, coreKeySize);
		} catch (CoreCryptoException ex) {
			// core reason codes: 257 unsupported key type, 259 unsupported key length
			switch (ex.getReason()) {
			case CoreCryptoException.INVALID_KEY_TYPE:
				throw new InvalidKeyException("Unsupported key type");
			case CoreCryptoException.INVALID_KEY_LENGTH:
				throw new InvalidKeyException("Unsupported key length");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
		try {
			// Loads all fKeyLen bytes from offset 0 into the core key; reason 258 marks key bytes
			// that the core refuses.
			coreKey.setKey(keyData, 0, fKeyLen);
		} catch (CoreCryptoException ex) {
			switch (ex.getReason()) {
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
		// core modes: 1 encrypt, 2 decrypt
		byte coreMode;
		// Wrap and unwrap reuse encryption and decryption, which lets engineWrap and engineUnwrap
		// call engineDoFinal directly.
		switch (opmode) {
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
		// A supplied IV is passed through as it stands and its length is checked by the core,
		// whose reason 1 then becomes the 16-byte message.
		if (params != null) {

			if (params instanceof IvParameterSpec == false) {
				throw new InvalidAlgorithmParameterException("Wrong parameter type: IV expected");
			}
			IvParameterSpec ivSpec = (IvParameterSpec) params;

			ivDataParam = ivSpec.getIV();
			ivLenParam = ivDataParam.length;
		} else {
			ivDataParam = null;
			ivLenParam = 0;

			// Only encryption gets a generated IV, a block-size array (16 bytes) filled from
			// random; decryption without parameters passes no IV, which the core reports as reason
			// 1 and which surfaces as "Parameters missing".
			if ((fCoreCipher.isRequireAlgorithmSpecificParameter() == true)
					&& (coreMode == 1)) {

				ivDataParam = new byte[engineGetBlockSize()];
				random.nextBytes(ivDataParam);
				ivLenParam = ivDataParam.length;
			}
		}
		try {
			fCoreCipher.init(coreKey, coreMode, ivDataParam, 0, ivLenParam);
		} catch (CoreCryptoException ex) {
			switch (ex.getReason()) {
			case CoreCryptoException.INVALID_PARAMETERS:
				if (params == null) {
					throw new InvalidAlgorithmParameterException("Parameters missing");
				} else {
					throw new InvalidAlgorithmParameterException("Wrong IV length: must be 16 bytes long");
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
		int len;
		// The IV in use is read back into a block-size buffer, so a generated IV becomes visible
		// through engineGetIV; reason 2 is treated as "no IV" and leaves fIV null.
		int ivLenOut = engineGetBlockSize();
		byte[] ivDataOut = new byte[ivLenOut];
		try {
			len = fCoreCipher.getAlgorithmSpecificParameter(ivDataOut, 0);
		} catch (CoreCryptoException ex) {
			len = 0;
			switch (ex.getReason()) {
			case CoreCryptoException.NOT_INITIALIZED:
				break;
			case CoreCryptoException.NULL_OUT_BUFFER:
			case CoreCryptoException.SHORT_OUT_BUFFER:
				throw new IllegalArgumentException("Illegal parameters");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
		// A shorter result is copied into an exact-length array, while a full block-size result
		// keeps the buffer itself.
		if (len > 0) {
			if (len != ivLenOut) {
				fIV = new byte[len];
				System.arraycopy(ivDataOut, 0, fIV, 0, len);
			} else {
				fIV = ivDataOut;
			}
		} else {
			fIV = null;
		}
		// A fresh init starts a new message, so earlier input no longer counts.
		fDoesInputExist = false;
	}

	/**
	 * Extracts an IvParameterSpec and delegates; null parameters take the same path as passing no
	 * spec, including IV generation when encrypting.
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		IvParameterSpec ivSpec;
		if (params != null) {

			Class ivSpecClass = IvParameterSpec.class;
			try {
				ivSpec = (IvParameterSpec) params.getParameterSpec(ivSpecClass);
			} catch (InvalidParameterSpecException ex) {
				throw new InvalidAlgorithmParameterException("Failed to retrieve algorithm parameter specification");
			}
		} else {
			ivSpec = null;
		}
		engineInit(opmode, key, ivSpec, random);
	}


	/**
	 * Sizes the result with engineGetOutputSize, lets the core write from offset 0, and returns
	 * null when the core wrote no bytes.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

		if (inputLen > 0)
			fDoesInputExist = true;

		int outputBufLen = engineGetOutputSize(inputLen);
		byte[] output = new byte[outputBufLen];

		int outputLen;

		try {
			outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, 0);
		} catch (CoreCryptoException ex) {
			// core reason codes: 516 invalid input size, 517/518 output buffer problems
			switch (ex.getReason()) {
			case CoreCryptoException.NOT_INITIALIZED:
				throw new IllegalStateException("Cipher not initialized");
			case CoreCryptoException.ILLEGAL_DATA_LENGTH:
				throw new IllegalArgumentException("inputLen must be multiple of " + engineGetBlockSize() + " bytes");
			case CoreCryptoException.NULL_OUT_BUFFER:
			case CoreCryptoException.SHORT_OUT_BUFFER:
				throw new IllegalArgumentException("Output buffer too small");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
		if (outputLen == 0)
			return null;

		// When the core writes less than the estimate, say 16 of 32 bytes, the bytes go into a
		// 16-byte array and the written part of the larger buffer is zeroed before that buffer is
		// dropped.
		if (outputLen != outputBufLen) {

			byte[] tmpbuf = new byte[outputLen];
			System.arraycopy(output, 0, tmpbuf, 0, outputLen);
			for (int i = 0; i < outputLen; i++) {
				output[i] = 0;
			}
			output = tmpbuf;
		}
		return output;
	}

	/**
	 * Writes straight into the caller's buffer; the needed size is computed first only so that a
	 * ShortBufferException can state it.
	 */
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {

		if (inputLen > 0)
			fDoesInputExist = true;

		int outputLenNeed = engineGetOutputSize(inputLen);

		int outputLen;

		try {
			outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, outputOffset);
		} catch (CoreCryptoException ex) {
			switch (ex.getReason()) {
			case CoreCryptoException.NOT_INITIALIZED:
				throw new IllegalStateException("Cipher not initialized");
			case CoreCryptoException.ILLEGAL_DATA_LENGTH:
				throw new IllegalArgumentException("inputLen must be multiple of " + engineGetBlockSize() + " bytes");
			case CoreCryptoException.NULL_OUT_BUFFER:
			case CoreCryptoException.SHORT_OUT_BUFFER:
				throw new ShortBufferException("Output buffer must be (at least) " + outputLenNeed + " bytes long");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
		return outputLen;
	}

	/**
	 * Finishes the message with the same sizing and trimming as engineUpdate, but a zero-length
	 * result is returned as an empty array rather than null, and fDoesInputExist is cleared
	 * afterwards.
	 */
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {

		if (inputLen > 0)
			fDoesInputExist = true;

		int outputBufLen = engineGetOutputSize(inputLen);
		byte[] output = new byte[outputBufLen];

		int outputLen;
		try {
			outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, 0);
			fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
		} catch (CoreCryptoException ex) {
			// core reason code 515: invalid padding
			switch (ex.getReason()) {
			case CoreCryptoException.NOT_INITIALIZED:
				throw new IllegalStateException("Cipher not initialized");
			case CoreCryptoException.BAD_PADDING:
				throw new BadPaddingException("Given final block not properly padded");
			// Reason 516 with no input at all since init is treated as an empty message; for
			// example, init followed by doFinal with inputLen 0 returns new byte[0] instead of
			// throwing IllegalBlockSizeException.
			case CoreCryptoException.ILLEGAL_DATA_LENGTH:
				if (fDoesInputExist) {
					throw new IllegalBlockSizeException(
							"Input length (with padding) not multiple of " + engineGetBlockSize() + " bytes");
				}
				fDoesInputExist = false;
				return new byte[0];
			case CoreCryptoException.NULL_OUT_BUFFER:
			case CoreCryptoException.SHORT_OUT_BUFFER:
				throw new IllegalArgumentException("Output buffer too small");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
		if (outputLen != outputBufLen) {

			byte[] tmpbuf = new byte[outputLen];
			System.arraycopy(output, 0, tmpbuf, 0, outputLen);
			for (int i = 0; i < outputLen; i++) {
				output[i] = 0;
			}
			output = tmpbuf;
		}
		fDoesInputExist = false;
		return output;
	}

	/**
	 * Uses the same finishing logic as the array-returning doFinal, but writes into the caller's
	 * buffer and returns the byte count, with 0 for the case of no input.
	 */
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {

		if (inputLen > 0)
			fDoesInputExist = true;

		int outputLenNeed = engineGetOutputSize(inputLen);

		int outputLen;
		try {
			outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
			fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
		} catch (CoreCryptoException ex) {
			switch (ex.getReason()) {
			case CoreCryptoException.NOT_INITIALIZED:
				throw new IllegalStateException("Cipher not initialized");
			case CoreCryptoException.BAD_PADDING:
				throw new BadPaddingException("Given final block not properly padded");
			case CoreCryptoException.ILLEGAL_DATA_LENGTH:
				if (fDoesInputExist) {
					throw new IllegalBlockSizeException(
							"Input length (with padding) not multiple of " + engineGetBlockSize() + " bytes");
				}
				fDoesInputExist = false;
				return 0;
			case CoreCryptoException.NULL_OUT_BUFFER:
			case CoreCryptoException.SHORT_OUT_BUFFER:
				throw new ShortBufferException("Output buffer must be (at least) " + outputLenNeed + " bytes long");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
		fDoesInputExist = false;
		return outputLen;
	}

	/**
	 * Runs the key's encoded bytes through engineDoFinal, so the result is ciphertext only when
	 * the cipher was initialised in WRAP_MODE or ENCRYPT_MODE; a padding error becomes
	 * InvalidKeyException.
	 */
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {

		byte[] keydata = key.getEncoded();

		try {
			byte[] wrapped_key = engineDoFinal(keydata, 0, keydata.length);
			return wrapped_key;
		} catch (BadPaddingException ex) {
			throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
		}
	}

	/**
	 * Decrypts the whole wrapped array, then rebuilds a key of the requested type: X.509 bytes for
	 * public keys, PKCS#8 bytes for private keys, and raw bytes for secret keys; the factory
	 * lookup by wrappedKeyAlgorithm can throw NoSuchAlgorithmException.
	 */
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException {

		byte[] keydata;

		try {
			keydata = engineDoFinal(wrappedKey, 0, wrappedKey.length);
		} catch (BadPaddingException ex) {
			throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
		} catch (IllegalBlockSizeException ex) {
			throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
		}

		Key key;
		KeyFactory keyFactory;
		switch (wrappedKeyType) {
		case Cipher.PUBLIC_KEY:
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keydata);
			keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
			try {
				key = keyFactory.generatePublic(x509KeySpec);
			} catch (InvalidKeySpecException ex) {
				throw new InvalidKeyException(ex.getMessage());
			}
			break;
		case Cipher.PRIVATE_KEY:
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keydata);
			keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
			try {
				key = keyFactory.generatePrivate(pkcs8KeySpec);
			} catch (InvalidKeySpecException ex) {
				throw new InvalidKeyException(ex.getMessage());
			}
			break;
		case Cipher.SECRET_KEY:
			key = new SecretKeySpec(keydata, wrappedKeyAlgorithm);
			break;
		default:
			throw new InvalidParameterException("Invalid key type");
		}
		return key;
	}

	/**
	 * Gives the size in bits from the encoded length alone; for example, 32 bytes return 256.
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {

		byte[] keydata = key.getEncoded();

		int length = keydata.length;
		switch (length) {
		case KEY128_LENGTH:
		case KEY192_LENGTH:
		case KEY256_LENGTH:
			return length * 8;

		default:
			throw new InvalidKeyException("Invalid key length: " + length + " bytes");
		}
	}

	/**
	 * Picks a core algorithm code from fMode, fPadding and fKeyLen and replaces fCoreCipher with
	 * the core cipher for that code. Only ECB and CBC, each with NoPadding or PKCS5Padding, and
	 * only 16-byte keys have codes, and every other combination throws before the core is asked.
	 */
	private void initialize() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

		// core algorithm identifiers for Camellia in each mode/padding combination
		short coreAlgorithm;
		switch (fMode) {
		case MODE_ECB:
			switch (fPadding) {
			case PADDING_NONE:
				switch (fKeyLen) {
				case KEY128_LENGTH:
					coreAlgorithm = 5136;
					break;
				default:
					throw new InvalidKeyException("Invalid key length: " + fKeyLen + " bytes");
				}
				break;
			case PADDING_PKCS5PADDING:
				switch (fKeyLen) {
				case KEY128_LENGTH:
					coreAlgorithm = 5138;
					break;
				default:
					throw new InvalidKeyException("Invalid key length: " + fKeyLen + " bytes");
				}
				break;
			default:
				throw new NoSuchPaddingException("Wrong padding mechanism");
			}
			break;
		case MODE_CBC:
			switch (fPadding) {
			case PADDING_NONE:
				switch (fKeyLen) {
				case KEY128_LENGTH:
					coreAlgorithm = 5152;
					break;
				default:
					throw new InvalidKeyException("Invalid key length: " + fKeyLen + " bytes");
				}
				break;
			case PADDING_PKCS5PADDING:
				switch (fKeyLen) {
				case KEY128_LENGTH:
					coreAlgorithm = 5154;
					break;
				default:
					throw new InvalidKeyException("Invalid key length: " + fKeyLen + " bytes");
				}
				break;
			default:
				throw new NoSuchPaddingException("Wrong padding mechanism");
			}
			break;
		default:
			throw new NoSuchAlgorithmException("Wrong cipher mode");
		}
		try {
			// Core reason 3 becomes NoSuchAlgorithmException, and since the assignment never
			// happens when getInstance throws, fCoreCipher keeps its earlier value.
			fCoreCipher = CoreCipher.getInstance(coreAlgorithm);
		} catch (CoreCryptoException ex) {
			// core reason code 3: algorithm not available
			switch (ex.getReason()) {
			case CoreCryptoException.NO_SUCH_ALG:
				throw new NoSuchAlgorithmException("Specified mode or padding not implemented");
			default:
				throw new ProviderException("Unknown core error type");
			}
		}
	}
}
