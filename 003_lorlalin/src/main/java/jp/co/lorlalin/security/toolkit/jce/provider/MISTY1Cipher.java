/*
 * Adapts a core block cipher engine to the JCE CipherSpi contract for MISTY1 with a fixed 16-byte
 * key. The mode and padding settings select a numeric core algorithm in initialize(), which
 * replaces fCoreCipher whenever either setting changes. engineSetMode accepts only CBC, and the
 * padding may be NoPadding or PKCS5Padding. engineInit builds a core key from the caller's encoded
 * key and hands the core an IV, either the one given or a random one when encrypting. It then
 * reads the IV the core uses back into fIV. The update and doFinal calls pass buffers to the core,
 * turn its numeric reason codes into JCE exceptions, and use fDoesInputExist to track whether any
 * input arrived since init or the last final call.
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
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMISTY1Key;

/**
 * Starts as CBC with PKCS5Padding; the constructor builds the matching core cipher, so
 * engineGetBlockSize works before any mode, padding or init call.
 */
public final class MISTY1Cipher extends CipherSpi
{
    // mode
    private static final int MODE_ECB                      = 0;
    private static final int MODE_CBC                      = 1;
    private static final int MODE_CFB                      = 2;
    private static final int MODE_OFB                      = 3;
    // padding
    private static final int PADDING_NONE                  = 0;
    private static final int PADDING_PKCS5PADDING          = 1;
    // others
    private static final String ALGORITHM                     = "MISTY1";
    /**
     * Used as the byte length when building the core key (16 bytes, 8*16 = 128 bits) and as the
     * only length engineGetKeySize accepts.
     */
    private static final int KEY_LENGTH                    = 16;

    /**
     * The core cipher engine
     */
    private CoreCipher fCoreCipher = null;

    /**
     * The current mode
     */
    private int fMode = MODE_CBC;

    /**
     * The current padding mechanism
     */
    private int fPadding = PADDING_PKCS5PADDING;


    /**
     * The block size in bytes.
     */
    private final int fBlockSize;

    /**
     * The iv buffer
     */
    private byte[] fIV;

    /**
     * Key, direction and IV of the last successful core init; doFinal initialises the core with
     * them again, so the next message starts from the state init left.
     */
    private CoreMISTY1Key fInitKey;
    private byte fInitMode;
    private byte[] fInitIV;

    /**
     * Whether any plaintext input is given to cipher
     */
    private boolean fDoesInputExist;

    /**
     * Runs initialize() with the field defaults so fCoreCipher exists before fBlockSize is read
     * from it; either checked failure is turned into an UnsupportedOperationException.
     */
    public MISTY1Cipher() {

        // Build the core cipher object
        try {
            initialize();
        } catch (NoSuchPaddingException ex) {
            throw new UnsupportedOperationException("Default cipher mode not supported");
        } catch (NoSuchAlgorithmException ex) {
            throw new UnsupportedOperationException("Default padding mechanism not supported");
        }

        // fBlockSize is fixed here from the first core cipher and is not refreshed when
        // engineSetMode or engineSetPadding later replace fCoreCipher.
        fBlockSize = fCoreCipher.getBlockSize();
        fIV = null;
        fDoesInputExist = false;
    }

    /**
     * Sets the mode of this of this Cipher.
     *
     * @param mode The cipher mode as a string.
     * @exception NoSuchAlgorithmException if the requested cipher mode does
     * not exist or is not available.
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException 
    {
        // Names compare case-insensitively; CBC is the only one that sets newMode, so every other
        // path throws before the rebuild below.
        int newMode;
        if (mode.equalsIgnoreCase("ECB")) {
            // ECB, CFB, OFB and NONE are recognised but reported as not supported, while any
            // unrecognised name is reported as not found.
            throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
        } else if (mode.equalsIgnoreCase("CBC")) {
            newMode = MODE_CBC;
        } else if (mode.equalsIgnoreCase("CFB")) {
            throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
        } else if (mode.equalsIgnoreCase("OFB")) {
            throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
        } else if (mode.equalsIgnoreCase("NONE")) {
            throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
        } else {
            throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
        }

        // If the mode has changed, re-create the core cipher
        if (newMode != fMode) {
            fMode = newMode;
            try {
                // A padding failure for the new mode is rethrown as NoSuchAlgorithmException
                // because that is the only checked exception this method declares.
                initialize();
            } catch (NoSuchPaddingException ex) {
                throw new NoSuchAlgorithmException("Current padding for this mode not supported");
            }
        }
    }

    /**
     * Sets the padding mechanism associated with this cipher.
     *
     * @param padding The padding mechanism.
     * @exception NoSuchPaddingException if the requested padding mechanism is
     * invalid.
     */
    protected void engineSetPadding(String padding)
        throws NoSuchPaddingException
    {
        int newPadding = 0;

        // Matching is case-insensitive, so "nopadding" and "PKCS5PADDING" are both accepted; any
        // other name throws before any state changes.
        if (padding.equalsIgnoreCase("NoPadding")) {
            newPadding = PADDING_NONE;
        } else if (padding.equalsIgnoreCase("PKCS5Padding")) {
            newPadding = PADDING_PKCS5PADDING;
        } else {
            throw new NoSuchPaddingException("Padding: " + padding + " not implemented");
        }

        // If the padding has changed, re-create the core cipher
        if (newPadding != fPadding) {
            // fPadding is updated before initialize() runs, so if the rebuild throws, the field
            // already holds the new padding while fCoreCipher is left unchanged.
            fPadding = newPadding;
            try {
                initialize();
            } catch(NoSuchAlgorithmException ex) {
                throw new NoSuchPaddingException("Current mode for this padding not supported");
            }
        }
    }


    /**
     * Returns the block size of this cipher.
     *
     * @return The block size.
     */
    protected int engineGetBlockSize() {
        // Have the core cipher return us our result
        return fBlockSize;
    }


    /**
     * Returns the length in bytes of a ciphertext block.
     *
     * @param inputLen The length of the plaintext block.
     * @return The final output length.
     */
    protected int engineGetOutputSize(int inputLen) {
        // Have the core cipher return us our result
        // Translate possible Core exceptions
        try {
            // The size comes entirely from the core. Its reason 1 is reported as a negative input
            // length and reason 2 as an uninitialized cipher; any other reason becomes a
            // ProviderException.
            int output_size = fCoreCipher.getOutputSize(inputLen);

            return output_size;
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason())
            {
                case CoreCryptoException.INVALID_PARAMETERS:
                    throw new IllegalArgumentException("Input size must be equal to or greater than zero");
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
    }

    /**
     * Retrieves the initialization vector.
     *
     * @return The initialization vector.
     */
    protected byte[] engineGetIV() {
        // Return the IV determined by the core.
        // For the case when core cipher determined the IV.
        return fIV;
    }

    /**
     * Retrieves the parameters used with this algorithm.
     *
     * @return The AlgorithmParameters object used with this algorithm.
     */
    protected AlgorithmParameters engineGetParameters() {
        AlgorithmParameters algParams;


        // fIV is null before any init and after an init in which the core reported no IV; in both
        // cases no parameters object is built.
        byte[] param = engineGetIV();

        if (param == null) {
            return null;
        }

        // We now build the AlgorithmParameters object
        // NOTE: the first argument to the IvParameterSpec is the RAW IV
        IvParameterSpec ivParamSpec = new IvParameterSpec(param);
        try {
            // Looks up a MISTY1 AlgorithmParameters implementation from the installed providers.
            // If none is found, that becomes a ProviderException rather than a checked exception.
            algParams = AlgorithmParameters.getInstance("MISTY1");

        } catch (NoSuchAlgorithmException ex) {
            throw new ProviderException("Parameters missing");
        }

        try {
            // Fails if that parameters implementation does not take an IvParameterSpec; that case
            // is also reported as a ProviderException.
            algParams.init(ivParamSpec);

        } catch (InvalidParameterSpecException ex) {
            throw new ProviderException("Parameters does not support IV specification");

        }

        return algParams;
    }

    /**
     * Sets the mode of this cipher.
     *
     * @param opmode The cipher mode.
     * @param key The key.
     * @param random The random bytes source.
     * @exception InvalidKeyException if the given key is inappropriate for
     * initializing this cipher.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException
    {
        try {
            // With null params, an InvalidAlgorithmParameterException can only come from the core
            // needing an IV that was not given, as when decrypting. It is rethrown as
            // InvalidKeyException because this overload cannot declare the other type.
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException("Parameters missing");
        }
    }

    /**
     * Sets the mode of this cipher.
     *
     * @param opmode The cipher mode.
     * @param key The key.
     * @param params The algorithm parameters.
     * @param random The random bytes source.
     */

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        CoreMISTY1Key coreKey;
        try {
            // A new core key object is built on every init. Builder reasons 257 and 259 are
            // reported as an unsupported key type or length.
            coreKey = (CoreMISTY1Key)(CoreKeyBuilder.buildKey((byte)KEY_LENGTH,(short)(8*KEY_LENGTH)));
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason()) {
                case CoreCryptoException.INVALID_KEY_TYPE:
                    throw new InvalidKeyException("Unsupported key type");
                case CoreCryptoException.INVALID_KEY_LENGTH:
                    throw new InvalidKeyException("Unsupported key length");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }

        // The key's raw encoding is passed through without checking its algorithm name here, so
        // length and content are judged only by the core's setKey.
        byte[] keyData = key.getEncoded();
        try {
            coreKey.setKey(keyData, 0, keyData.length);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason()) {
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
        // Core mode: 1 = encrypt, 2 = decrypt
        byte coreMode;
        // WRAP_MODE shares the encrypt direction and UNWRAP_MODE the decrypt direction, which is
        // what engineWrap and engineUnwrap rely on when they call engineDoFinal.
        switch (opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE:
            case javax.crypto.Cipher.WRAP_MODE:
                coreMode = 1;
                break;
            case javax.crypto.Cipher.DECRYPT_MODE:
            case javax.crypto.Cipher.UNWRAP_MODE:
                coreMode = 2;
                break;
            default:
                // An unknown opmode throws the unchecked InvalidParameterException after the core
                // key has already been loaded, and fCoreCipher is left as it was.
                throw new InvalidParameterException(("Invalid operation mode"));
        }

        byte[] ivDataParam;
        int ivLenParam;
        if (params != null) {
            // Only an IvParameterSpec is accepted; any other spec type throws
            // InvalidAlgorithmParameterException.
            if (params instanceof IvParameterSpec) {
                IvParameterSpec ivSpec = (IvParameterSpec)params;
                // NOTE: the first argument to the IvParameterSpec is the RAW IV
                ivDataParam = ivSpec.getIV();
                // The length is taken from the given IV and not forced to the block size, so a
                // wrong-length IV reaches the core, which rejects it with reason 1.
                ivLenParam = ivDataParam.length;
            } else { throw new InvalidAlgorithmParameterException("Wrong parameter type: IV expected"); }
        }
        else {
            // If specific parameters not given, determine here if we need to generate an IV
            ivDataParam = null;
            ivLenParam = 0;
            // An IV is generated here only when the core asks for algorithm-specific parameters
            // and the direction is encrypt. The IV is block-sized and drawn from random. When
            // decrypting without params, nothing is passed, and the core's reason 1 becomes
            // "Parameters missing".
            if (fCoreCipher.isRequireAlgorithmSpecificParameter() && (coreMode == 1)) {
                // We generate the IV here so not to depend on the IV generation capability of the core cipher
                ivDataParam = new byte[engineGetBlockSize()];
                random.nextBytes(ivDataParam);
                ivLenParam = ivDataParam.length;
            }
        }


        try {
            // Both the given and the generated IV pass through this single call. Reason 1 is split
            // by whether params was null, so a caller can tell a missing IV from a wrong-length
            // one.
            fCoreCipher.init(coreKey, coreMode, ivDataParam, 0, ivLenParam);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason()) {
                case CoreCryptoException.INVALID_PARAMETERS:
                    if (params == null)
                        throw new InvalidAlgorithmParameterException("Parameters missing");
                    else
                        throw new InvalidAlgorithmParameterException("Wrong IV length: must be 8 bytes long");
                case CoreCryptoException.INVALID_KEY_TYPE:
                    throw new InvalidKeyException("Invalid key type");
                case CoreCryptoException.INVALID_KEY_DATA:
                    throw new InvalidKeyException("Invalid key data");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        fInitKey = coreKey; fInitMode = coreMode; fInitIV = ivDataParam;
        // We let the core cipher determine the IV
        // NOTE: for now we need to limit the IV length to block size
        int ivLenOut = engineGetBlockSize();
        byte[] ivDataOut = new byte[ivLenOut];
        int len;
        try {
            len = fCoreCipher.getAlgorithmSpecificParameter(ivDataOut, 0);
        } catch (CoreCryptoException ex) {
            // With reason 2, len stays 0 and fIV is set to null below instead of failing the init;
            // reasons 517 and 518 become IllegalArgumentException.
            len = 0;
            switch((int)ex.getReason()) {
                case CoreCryptoException.NOT_INITIALIZED:
                    // Cipher Not initialized. Shouldn't occur.
                    break;
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new IllegalArgumentException("Illegal parameters");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        // Example: len 8 with an 8-byte block keeps ivDataOut as is; a shorter len such as 4 is
        // copied into a 4-byte array; len 0 clears fIV.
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
        // Each init starts a fresh message, so input seen before it no longer counts when doFinal
        // meets a partial block.
        fDoesInputExist = false;
    }

    /**
     * Sets the mode of this cipher.
     *
     * @param opmode The cipher mode.
     * @param key The key.
     * @param params The algorithm parameters.
     * @param random The random bytes source.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        IvParameterSpec ivSpec;
        if (params != null) {
            // Pulls an IvParameterSpec out of the AlgorithmParameters; a null params stays null,
            // so the spec overload decides whether an IV must be generated.
            Class ivSpecClass = IvParameterSpec.class;
            try {
                ivSpec = (IvParameterSpec)params.getParameterSpec(ivSpecClass);
            } catch (InvalidParameterSpecException e) {
                // Parameters that cannot produce an IvParameterSpec are rejected before the key is
                // touched.
                throw new InvalidAlgorithmParameterException("Failed to retrieve algorithm parameter specification");
            }
        } else {
            ivSpec = null;
        }
        engineInit(opmode, key, ivSpec, random);
    }


    /**
     * Continues a multiple-part encryption or decryption operation.
     *
     * @param input The input buffer.
     * @param inputOffset The offset in input where the input starts.
     * @param inputLen The input length.
     * @return The new buffer with the result.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
       // Marks that real input arrived, so a later doFinal that hits a block-size error throws
       // instead of returning an empty result.
       if (inputLen > 0)
            fDoesInputExist = true;

        // The buffer is sized from the core's prediction for inputLen, and the number of bytes the
        // core actually writes may be smaller.
        int outputBufLen = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputBufLen];

        int outputLen;
        try {
            outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, 0);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason())
            {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    // Reason 516 means the core would not take this input length, and the message
                    // names the block size as the required multiple.
                    throw new IllegalArgumentException("inputLen must be multiple of " + engineGetBlockSize() + " bytes");
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new IllegalArgumentException("Output buffer too small");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }

        // When the core produced nothing for this call, null is returned rather than an empty
        // array.
        if (outputLen == 0) { return null; }

        // Example: a 16-byte prediction with 8 bytes written gives an exact 8-byte copy, and then
        // the first 8 bytes of the larger buffer are zeroed before it is dropped.
        if (outputLen != outputBufLen) {
            byte[] tmpbuf = new byte[outputLen];
            System.arraycopy(output, 0, tmpbuf, 0, outputLen);

            // Erase the temporary buffer
            for (int i = 0; i < outputLen; i++) output[i] = 0;

            output = tmpbuf;
        }
        return output;
    }

    /**
     * Continues a multiple-part encryption or decryption operation.
     *
     * @param input The input buffer.
     * @param inputOffset The offset in input where the input starts.
     * @param inputLen The input length.
     * @param output The buffer for the result.
     * @param outputOffset The offset in output where the result is stored.
     * @return The number of bytes stored in output.
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
                               byte[] output, int outputOffset)
        throws ShortBufferException
    {
        // Same flow as the allocating update, but the core writes straight into the caller's
        // buffer at outputOffset.
        if (inputLen > 0)
            fDoesInputExist = true;

        // Computed only so that a short-buffer error (reason 517 or 518) can tell the caller how
        // many bytes are needed.
        int outputLenNeed = engineGetOutputSize(inputLen);
        
        // Call core cipher engine and check for errors
        int outputLen;
        try {
            outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, outputOffset);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason())
            {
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
     * Ends a multiple-part encryption or decryption operation.
     *
     * @param input The input buffer.
     * @param inputOffset The offset in input where the input starts.
     * @param inputLen The input length.
     * @return The new buffer with the result.
     * @exception IllegalBlockSizeException
     * @exception BadPaddingException
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        // keep track of whether is was called with inputLen > 0
        if (inputLen > 0)
            fDoesInputExist = true;

        // Sized by the core's prediction for the final input; the result is trimmed below if fewer
        // bytes are written.
        int outputBufLen = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputBufLen];

        int outputLen;
        try {
            outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, 0);
            fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason())
            {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.BAD_PADDING:
                    // Reason 515 arises on the final block and is reported as a padding failure,
                    // which engineUnwrap later turns into InvalidKeyException.
                    throw new BadPaddingException("Given final block not properly padded");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    // Without any input since initialization, return an empty buffer instead of throwing
                    if (fDoesInputExist == true) {
                        // With input seen, for example 5 bytes fed under NoPadding, reason 516 is
                        // a real block-size error.
                        throw new IllegalBlockSizeException("Input length (with padding) not multiple of " + engineGetBlockSize() + " bytes");
                    } else
                    {
                        // The flag is cleared the same way as on success, so the next message
                        // starts with no input recorded.
                        fDoesInputExist = false;
                        return new byte[0];
                    }
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new IllegalArgumentException("Output buffer too small");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }

        // The same trim-and-zero step as in update: for instance, 24 predicted and 16 written
        // leaves a 16-byte result.
        if (outputLen != outputBufLen) {
            byte[] tmpbuf = new byte[outputLen];
            System.arraycopy(output, 0, tmpbuf, 0, outputLen);

            // Erase the temporary buffer
            for (int i = 0; i < outputLen; i++) output[i] = 0;

            output = tmpbuf;
        }
        // Clearing the flag after a completed final call means a following message under the same
        // init is judged only on its own input.
        fDoesInputExist = false;
        return output;
    }

    /**
     * Ends a multiple-part encryption or decryption operation.
     *
     * @param input The input buffer.
     * @param inputOffset The offset in input where the input starts.
     * @param inputLen The input length.
     * @param output The buffer for the result.
     * @param outputOffset The offset in output where the result is stored.
     * @return The number of bytes stored in output.
     * @exception IllegalBlockSizeException
     * @exception ShortBufferException
     * @exception BadPaddingException
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
                                byte[] output, int outputOffset)
        throws IllegalBlockSizeException, ShortBufferException, BadPaddingException
    {
        // keep track of whether is was called with inputLen > 0
        if (inputLen > 0)
            fDoesInputExist = true;

        // The needed size is computed before the core call, so the short-buffer message reports it
        // even though the core wrote nothing.
        int outputLenNeed = engineGetOutputSize(inputLen);

        // Call core cipher engine and check for errors
        int outputLen;
        try {
            outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
            fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason())
            {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.BAD_PADDING:
                    throw new BadPaddingException("Given final block not properly padded");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    // See comments under similar case in engineDoFinal(input, inputOffset, inputLen)
                    if (fDoesInputExist == true) {
                        throw new IllegalBlockSizeException("Input length (with padding) not multiple of " + engineGetBlockSize() + " bytes");
                    }
                    else
                    {
                        fDoesInputExist = false;
                        // The empty-final case writes nothing, so 0 bytes are reported and output
                        // is left untouched.
                        return 0;
                    }
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new ShortBufferException("Output buffer must be (at least) " + outputLenNeed + " bytes long");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        // The flag is reset only on success; all the exception paths above, except the empty case,
        // leave it set.
        fDoesInputExist = false;
        return outputLen;
    }

    /**
     * Wraps a key.
     *
     * @param key The key to be wrapped.
     * @return The buffer holding the wrapped key.
     * @exception IllegalBlockSizeException if this cipher is a block cipher,
     * no padding has been requested, and the length of the encoding of the
     * key to be wrapped is not a multiple of the block size.
     * @exception InvalidKeyException if it is impossible or unsafe to wrap
     * the key with this cipher.
     */
    protected byte[] engineWrap(Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        // Wrapping is a single-shot encryption of the key's encoding through engineDoFinal, so the
        // current padding applies and fDoesInputExist is reset. Under NoPadding, an encoding that
        // is not a block multiple throws IllegalBlockSizeException.
        byte[] keydata = key.getEncoded();
        byte[] wrapped_key;

        // Encrypt the encoded key
        try {
            wrapped_key = engineDoFinal(keydata, 0, keydata.length);
        } catch (BadPaddingException ex) {
            // A padding failure cannot be declared here, so it is rethrown as InvalidKeyException
            // carrying the original class name and message.
            throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
        }

        return wrapped_key;
    }

    /**
     * Unwraps a key.
     *
     * @param wrappedKey The wrapped key.
     * @param wrappedKeyAlgorithm The algorithm associated with the wrapped key.
     * @param wrappedKeyType The type of the wrapped key.
     * @return The unwrapped key.
     * @exception InvalidKeyException if the wrapped key cannot be unwrapped.
     * @exception NoSuchAlgorithmException if no installed providers can create
     * keys of type <code>wrappedKeyType</code> for the <code>wrappedKeyAlgorithm</code>.
     */
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
                               int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        Key key;
        byte[] keydata;

        // Decrypt the encryped key
        try {
            // Decrypts the whole wrapped buffer at once; both the padding and the block-size
            // failures become InvalidKeyException, since neither fits this method's signature.
            keydata = engineDoFinal(wrappedKey, 0, wrappedKey.length);
        } catch (BadPaddingException ex) {
            throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
        } catch (IllegalBlockSizeException ex) {
            throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
        }

        // At this point keydata should have the encoded key
        switch(wrappedKeyType)
        {
        case javax.crypto.Cipher.SECRET_KEY:
            // Secret keys are rebuilt directly from the decrypted bytes under the caller's
            // algorithm name, with no check that the bytes suit that algorithm.
            key = new SecretKeySpec(keydata, wrappedKeyAlgorithm);
            break;
        case javax.crypto.Cipher.PRIVATE_KEY:
            KeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keydata);
            // KeyFactory lookup for the named algorithm; a NoSuchAlgorithmException from it is
            // passed up unchanged, which this method declares.
            KeyFactory keyFactory=KeyFactory.getInstance(wrappedKeyAlgorithm);
            try {
                key = keyFactory.generatePrivate(pkcs8KeySpec);
            } catch (InvalidKeySpecException ex) {
                throw new InvalidKeyException(ex.getMessage());
            }
            break;
        case javax.crypto.Cipher.PUBLIC_KEY:
            // Public keys are expected as an X.509 encoding and private keys as PKCS#8; a bad
            // encoding becomes InvalidKeyException.
            KeySpec x509KeySpec = new X509EncodedKeySpec(keydata);
            keyFactory=KeyFactory.getInstance(wrappedKeyAlgorithm);
            try {
                key = keyFactory.generatePublic(x509KeySpec);
            } catch (InvalidKeySpecException ex) {
                throw new InvalidKeyException(ex.getMessage());
            }
            break;
        default:
            // Any other key type is reported with the unchecked InvalidParameterException after
            // decryption has already finished.
            throw new InvalidParameterException("Invalid key type");
        }
        return key;
    }
    /**
     * Returns the size of the key in bits.
     */
    protected int engineGetKeySize(Key key)
        throws InvalidKeyException
    {
        // Only a 16-byte encoding is accepted; for example, 16 bytes gives 16 * 8 = 128 bits,
        // while 24 bytes throws.
        byte[] keydata = key.getEncoded();
        int length = keydata.length;
        if (length != KEY_LENGTH) {
            throw new InvalidKeyException("Invalid key length: " + length + " bytes");
        }
        // our implementation only supports 128 bit keys anyway so just return that:
        length = length * 8;
        return length;
    }

    /**
     * Initializes the core cipher engine
     */
    private void initialize()
        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        // Turns fMode and fPadding into a numeric core algorithm id. ECB and CBC each have one id
        // for NoPadding and one for PKCS5Padding, and any other mode or padding value throws
        // before the core is asked.
        short coreAlgorithm;
        // Use the mode and padding information to determine what core algorithm to use
        switch (fMode) {
            case MODE_ECB:
                switch (fPadding) {
                    case PADDING_NONE:
                        coreAlgorithm = 4112;
                        break;
                    case PADDING_PKCS5PADDING:
                        coreAlgorithm = 4113;
                        break;
                    default:
                        // code should not get here
                        throw new NoSuchPaddingException("Wrong padding mechanism");
                }
                break;
            case MODE_CBC:
                switch(fPadding) {
                    case PADDING_NONE:
                        coreAlgorithm = 4128;
                        break;
                    case PADDING_PKCS5PADDING:
                        coreAlgorithm = 4129;
                        break;
                    default:
                        // code should not get here
                        throw new NoSuchPaddingException("Wrong padding mechanism");
                }
                break;
            default:
                // Code should not get here
                throw new NoSuchAlgorithmException("Wrong cipher mode");
        }
        // Determine if mode and padding combination supported
        try {
            // On success fCoreCipher is replaced by a new, uninitialized core. A core reason 3 is
            // reported as a mode or padding that is not implemented.
            fCoreCipher = CoreCipher.getInstance(coreAlgorithm);
        } catch (CoreCryptoException ex) {
            switch((int)ex.getReason())
            {
                case CoreCryptoException.NO_SUCH_ALG:
                    throw new NoSuchAlgorithmException("Specified mode or padding not implemented");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
    }
}
