/*
 * Adapts a core RC4 stream cipher object to the JCE CipherSpi contract. The constructor obtains
 * the core cipher through initialize and caches its block size. engineInit maps a 5- or 16-byte
 * key to a core key, maps the JCE operation mode to a core mode and initialises the core cipher.
 * The update and doFinal variants then forward to the core cipher and translate each
 * CoreCryptoException reason code into the matching JCE exception. engineWrap and engineUnwrap
 * reuse engineDoFinal on key bytes. Only mode "NONE" and "NoPadding" are accepted and parameters
 * are always refused. Init must come before any data call; otherwise the core reports reason 2,
 * which becomes IllegalStateException.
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
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRC4Key;

public final class RC4Cipher
    extends CipherSpi
{
    private static final String ALGORITHM = "RC4";

    private static final int KEY40_LENGTH = 5;
    private static final int KEY128_LENGTH = 16;

    /**
     * Fixed once in the constructor from the core cipher; it is not read again after init.
     */
    private final int fBlockSize;
    /**
     * One core cipher per instance, created in the constructor; every later engineInit
     * reinitialises this same object.
     */
    private CoreCipher  fCoreCipher = null;
    /**
     * Byte length of the most recent key passed to engineInit; it is set before any validation, so
     * it is updated even when init then fails.
     */
    private int   fKeyLen;


    /**
     * initialize must run before the block size is read, because it sets fCoreCipher. Any failure
     * there surfaces as ProviderException, which makes Cipher.getInstance fail for this provider.
     */
    public RC4Cipher() {
        try {
            initialize();
        }
        catch (NoSuchAlgorithmException e) {
            throw new ProviderException(
                "This type of algorithm not configured for this provider");
        }
        fBlockSize = fCoreCipher.getBlockSize();
    }

    /**
     * Sets the cipher mode to none.
     *
     * @param mode
     */
    protected void engineSetMode(String mode)
        throws NoSuchAlgorithmException
    {
        // The check ignores case, so "none" is also accepted; a transformation such as
        // "RC4/ECB/NoPadding" fails here on "ECB".
        if( !mode.equalsIgnoreCase("NONE") ) {
            throw new NoSuchAlgorithmException("No mode supported");
        }
    }

    /**
     * Sets the padding mechanism to be no padding.
     *
     * @param padding name of the padding mechanism
     */
    protected void engineSetPadding(String padding)
        throws NoSuchPaddingException
    {
        // Ignoring case means "nopadding" passes; any real padding scheme such as "PKCS5Padding"
        // is rejected.
        if( !padding.equalsIgnoreCase("NoPadding") ) {
            throw new NoSuchPaddingException("No padding supported");
        }
    }

    /**
     * Returns block size of this Cipher.
     *
     * @return the size of a block.
     */
    protected int engineGetBlockSize()
    {
        return fBlockSize;
    }

    /**
     * Returns the buffer size required depending on input length passed in.
     *
     * @param inputLen the length of the data that will be fed to
     *          engineDoFinal() method.
     *
     * @return the buffer size required depending on the input length passed in.
     * @exception IllegalStateException if the Cipher not initialized.
     */
    protected int engineGetOutputSize(int inputLen)
        throws IllegalArgumentException, IllegalStateException
    {
        // Both update and doFinal call this first to size or describe their buffers, so on an
        // uninitialised cipher they fail here with IllegalStateException before the core update or
        // doFinal is reached.
        int outputSize;
        try {
            outputSize = fCoreCipher.getOutputSize(inputLen);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
            case CoreCryptoException.INVALID_PARAMETERS:
                throw new IllegalArgumentException(
                    "Input size must be equal to or greater than zero");
            case CoreCryptoException.NOT_INITIALIZED:
                throw new IllegalStateException(
                    "Cipher not initialized");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }
        return outputSize;
    }

    protected byte[] engineGetIV()
    {
        // No IV is used, which matches engineInit refusing every parameter, so Cipher.getIV
        // returns null.
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        // No parameters exist to report, so Cipher.getParameters returns null as well.
        return null;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException {

        try {
            // Delegates with a null spec. The only parameter error left on that path is core
            // reason 1 during core init, which is turned into InvalidKeyException because this
            // overload cannot throw InvalidAlgorithmParameterException.
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        }
        catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException("Parameters missing");
        }
    }

    /**
     * Steps run in a fixed order: key length check, core key build, key load, mode mapping,
     * parameter check, then core init. Because the key steps come first, a bad key passed together
     * with non-null params reports the key error, not the parameter error.
     */
    protected void engineInit(int opmode, Key key,
                              AlgorithmParameterSpec params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {

        short coreKeySize;
        byte coreMode;

        // The key's algorithm name is never checked; any key whose encoding is 5 or 16 bytes is
        // accepted.
        byte[] keyData = key.getEncoded();
        fKeyLen = keyData.length;

        // core key size in bits
        switch (fKeyLen) {
        // For example, a 5-byte key gives 40 and a 16-byte key gives 128; a 10-byte key falls to
        // the default case and is rejected.
        case KEY40_LENGTH:
            coreKeySize = 40;
            break;
        case KEY128_LENGTH:
            coreKeySize = 128;
            break;
        default:
            throw new InvalidKeyException("Invalid key length: " +
                                          keyData.length + " bytes");
        }

        CoreRC4Key coreKey;
        try {
            // 32 is the core key type for RC4
            coreKey = (CoreRC4Key)CoreKeyBuilder.buildKey(
                                                        (byte) 32, coreKeySize);
        }
        catch (CoreCryptoException e) {
            // Reason codes from building the core key become InvalidKeyException; any unrecognised
            // code becomes ProviderException.
            switch (e.getReason()) {
            case CoreCryptoException.INVALID_KEY_TYPE:
                throw new InvalidKeyException("Unsupported key type");
            case CoreCryptoException.INVALID_KEY_LENGTH:
                throw new InvalidKeyException("Unsupported key length");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }
        try {
            // The whole encoded array is loaded, from offset 0 for fKeyLen bytes.
            coreKey.setKey(keyData, 0, fKeyLen);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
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

        // core mode: 1 encrypts, 2 decrypts
        switch (opmode) {
        // Wrapping shares the encrypt path and unwrapping shares the decrypt path, which is what
        // engineWrap and engineUnwrap rely on.
        case Cipher.ENCRYPT_MODE:
        case Cipher.WRAP_MODE:
            coreMode = 1;
            break;
        case Cipher.DECRYPT_MODE:
        case Cipher.UNWRAP_MODE:
            coreMode = 2;
            break;
        default:
            // InvalidParameterException is unchecked, so it escapes even though it is not in the
            // throws clause.
            throw new InvalidParameterException("Invalid operation mode");
        }

        // Parameters are refused only after the key has been built and loaded, and before the core
        // cipher is touched.
        if (params != null) {
            throw new InvalidAlgorithmParameterException(
                "No parameters needed");
        }
        try {
            // Only after this call succeeds do update and doFinal stop reporting reason 2.
            fCoreCipher.init(coreKey, coreMode);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
            case CoreCryptoException.INVALID_PARAMETERS:
                throw new InvalidAlgorithmParameterException(
                    "Invalid parameters");
            case CoreCryptoException.INVALID_KEY_TYPE:
                throw new InvalidKeyException("Invalid key type");
            case CoreCryptoException.INVALID_KEY_DATA:
                throw new InvalidKeyException("Invalid key data");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }
    }

    protected void engineInit(int opmode, Key key,
                              AlgorithmParameters params,
                              SecureRandom random)

        throws InvalidKeyException, InvalidAlgorithmParameterException {

        // Any non-null AlgorithmParameters is refused; a null one follows the same path as the
        // spec overload.
        if (params != null)
            throw new InvalidAlgorithmParameterException(
                "No parameters needed");
        else
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
    }

    protected byte[] engineUpdate(byte input[], int inputOffset, int inputLen)
        throws IllegalStateException
    {
        // The buffer is sized from engineGetOutputSize and then trimmed to the number of bytes the
        // core reports.
        int outputBufLen = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputBufLen];
        int outputLen;
        try {
            outputLen = fCoreCipher.update(input, inputOffset, inputLen,
                                          output, 0);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
            case CoreCryptoException.NOT_INITIALIZED:
                throw new IllegalStateException("Cipher not initialized");
            case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                throw new IllegalArgumentException(
                    "inputLen must be multiple of " +
                    engineGetBlockSize() + " bytes");
            case CoreCryptoException.NULL_OUT_BUFFER:
            case CoreCryptoException.SHORT_OUT_BUFFER:
                throw new IllegalArgumentException(
                    "Output buffer too small");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }

        // When the core reports zero bytes written, null is returned instead of an empty array.
        if (outputLen == 0) {
            return null;
        }
        else if (outputLen != outputBufLen) {
            // copy to new buffer
            byte[] tmpbuf = new byte[outputLen];
            System.arraycopy(output, 0, tmpbuf, 0, outputLen);
            // clear the old buffer, prevent possible data leftover
            for (int i = 0; i < outputLen; i++) {
                output[i] = 0;
            }
            output = tmpbuf;
        }
        return output;
    }

    protected int engineUpdate(byte input[], int inputOffset, int inputLen,
                               byte output[], int outputOffset)

        throws ShortBufferException
    {

        // The required size is worked out before the core call only for the ShortBufferException
        // message; it also triggers the not-initialised check first.
        int outputLenNeed = engineGetOutputSize(inputLen);
        int outputLen;
        try {
            outputLen = fCoreCipher.update(input, inputOffset, inputLen,
                                          output, outputOffset);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
            case CoreCryptoException.NOT_INITIALIZED:
                throw new IllegalStateException("Cipher not initialized");
            case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                // In update, reason 516 is reported as IllegalArgumentException, while the doFinal
                // variants report it as IllegalBlockSizeException.
                throw new IllegalArgumentException(
                    "inputLen must be multiple of " +
                    engineGetBlockSize() + " bytes");
            case CoreCryptoException.NULL_OUT_BUFFER:
            case CoreCryptoException.SHORT_OUT_BUFFER:
                // The caller's array, counted from outputOffset, was too small; the message gives
                // the size engineGetOutputSize computed.
                throw new ShortBufferException(
                    "Output buffer must be (at least) " +
                    outputLenNeed + " bytes long");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }
        return outputLen;
    }

    protected byte[] engineDoFinal(byte input[], int inputOffset,
                                   int inputLen)

        throws IllegalBlockSizeException, BadPaddingException
    {

        // Unlike engineUpdate, this variant never returns null: zero bytes written yields an empty
        // array after trimming.
        int outputBufLen = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputBufLen];
        int outputLen;

        try {
            outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen,
                                           output, 0);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
            case CoreCryptoException.NOT_INITIALIZED:
                throw new IllegalStateException("Cipher not initialized");
            // Reason 515 is mapped only in the doFinal variants, as BadPaddingException.
            case CoreCryptoException.BAD_PADDING:
                throw new BadPaddingException(
                    "Given final block not properly padded");
            case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                throw new IllegalBlockSizeException(
                    "Input length (with padding) not multiple of " +
                    engineGetBlockSize() + " bytes");
            case CoreCryptoException.NULL_OUT_BUFFER:
            case CoreCryptoException.SHORT_OUT_BUFFER:
                throw new IllegalArgumentException(
                    "Output buffer too small");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }
        // trim to the actual output length
        if (outputLen != outputBufLen) {
            // copy to new buffer
            byte[] tmpbuf = new byte[outputLen];
            System.arraycopy(output, 0, tmpbuf, 0, outputLen);
            // clear the old buffer, prevent possible data leftover
            for (int i = 0; i < outputLen; i++) {
                output[i] = 0;
            }
            output = tmpbuf;
        }
        return output;
    }

    protected int engineDoFinal(byte input[], int inputOffset, int inputLen,
                                byte output[], int outputOffset)
        throws IllegalBlockSizeException, ShortBufferException, BadPaddingException
    {
        // Computed only for the ShortBufferException message and the early not-initialised check;
        // the core writes directly into the caller's array.
        int outputLenNeed = engineGetOutputSize(inputLen);

        int outputLen;
        try {
            outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen,
                                           output, outputOffset);
        }
        catch (CoreCryptoException e) {
            switch (e.getReason()) {
            case CoreCryptoException.NOT_INITIALIZED:
                throw new IllegalStateException("Cipher not initialized");
            case CoreCryptoException.BAD_PADDING:
                throw new BadPaddingException(
                    "Given final block not properly padded");
            case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                throw new IllegalBlockSizeException(
                    "Input length (with padding) not multiple of " +
                    engineGetBlockSize() + " bytes");
            case CoreCryptoException.NULL_OUT_BUFFER:
            case CoreCryptoException.SHORT_OUT_BUFFER:
                throw new ShortBufferException(
                    "Output buffer must be (at least) " +
                    outputLenNeed + " bytes long");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }

        return outputLen;
    }

    protected byte[] engineWrap(Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        // The key's encoded bytes go through engineDoFinal in whatever mode the cipher was
        // initialised with; WRAP_MODE maps to core encryption.
        byte[] keydata = key.getEncoded();
        try {
            byte[] wrappedKey = engineDoFinal(keydata, 0, keydata.length);
            return wrappedKey;
        }
        catch (BadPaddingException e) {
            // BadPaddingException cannot be thrown from engineWrap, so it is rethrown as
            // InvalidKeyException with the original class name kept in the message;
            // IllegalBlockSizeException passes through unchanged.
            throw new InvalidKeyException(
                e.getClass().getName() + ": " +
                e.getMessage());
        }
    }

    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
                               int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException
    {

        byte[] keydata;
        try {
            // The wrapped bytes are decrypted first; both checked doFinal exceptions are rewrapped
            // as InvalidKeyException, keeping their class names in the message.
            keydata = engineDoFinal(wrappedKey, 0, wrappedKey.length);
        }
        catch (BadPaddingException e) {
            throw new InvalidKeyException(
                e.getClass().getName() + ": " +
                e.getMessage());
        }
        catch (IllegalBlockSizeException e) {
            throw new InvalidKeyException(
                e.getClass().getName() + ": " +
                e.getMessage());
        }
        Key key;

        KeyFactory keyFactory;
        // Public keys are rebuilt from an X.509 encoding and private keys from a PKCS#8 encoding,
        // through a KeyFactory for wrappedKeyAlgorithm. NoSuchAlgorithmException from
        // KeyFactory.getInstance propagates to the caller.
        switch (wrappedKeyType) {
        case Cipher.PUBLIC_KEY:
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keydata);
            keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
            try {
                key = keyFactory.generatePublic(x509KeySpec);
            }
            catch (InvalidKeySpecException e) {
                throw new InvalidKeyException(e.getMessage());
            }
            break;

        case Cipher.PRIVATE_KEY:
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keydata);
            keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
            try {
                key = keyFactory.generatePrivate(pkcs8KeySpec);
            }
            catch (InvalidKeySpecException e) {
                throw new InvalidKeyException(e.getMessage());
            }
            break;

        case Cipher.SECRET_KEY:
            // Secret keys need no factory; the decrypted bytes are labelled with
            // wrappedKeyAlgorithm as given.
            key = new SecretKeySpec(keydata, wrappedKeyAlgorithm);
            break;

        default:
            // Any other type constant ends here with an unchecked exception rather than
            // InvalidKeyException.
            throw new InvalidParameterException("Invalid key type");
        }

        return key;
    }

    protected int engineGetKeySize(Key key)
        throws InvalidKeyException {

        byte[] keydata = key.getEncoded();
        int length = keydata.length;

        // The lengths accepted are the same as in engineInit, so a 5-byte key reports 40 bits and
        // a 16-byte key reports 128 bits.
        if (length != KEY40_LENGTH && length != KEY128_LENGTH) {
            throw new InvalidKeyException("Invalid key length: " +
                                          length + " bytes");
        }
        return length*8;
    }

    private void initialize()
        throws NoSuchAlgorithmException
    {
        try {
            // 8192 selects the core RC4 implementation
            fCoreCipher = CoreCipher.getInstance(
                (short) 8192);
        } catch (CoreCryptoException e) {
            // Only reason 3 becomes NoSuchAlgorithmException, which the constructor turns into
            // ProviderException; any other reason is already ProviderException.
            switch (e.getReason()) {
            case CoreCryptoException.NO_SUCH_ALG:
                throw new NoSuchAlgorithmException(
                    "Algorithm not implemented");
            default:
                throw new ProviderException("Unknown core error type");
            }
        }
    }
}
