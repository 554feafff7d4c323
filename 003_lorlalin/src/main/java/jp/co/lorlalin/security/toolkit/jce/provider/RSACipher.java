/*
 * Adapts a core cipher object to the JCE CipherSpi contract for RSA. It copies the numbers of an
 * RSA public, private or CRT private key into core key objects, and turns core error reason codes
 * into the standard JCE exceptions. The padding choice selects a core algorithm identifier, and
 * initialize() stores a core cipher for it in fCoreCipher, so engineSetPadding must run before
 * engineInit for the chosen padding to apply to the key. After engineInit fixes the key and
 * direction, the update and doFinal methods pass data straight to the core cipher, sizing their
 * buffers with engineGetOutputSize. Wrapping and unwrapping run doFinal on a key's encoded bytes.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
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
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

/**
 * This class implements the cipher operations for RSA.
 */
public final class RSACipher extends CipherSpi {

    /**
     * Constants specifying the padding mechanism to be used.
     */
    private static final int PADDING_NONE = 0x00;
    /**
     * fPadding always holds one of these three values. It starts as PADDING_NONE, only
     * engineSetPadding changes it, and initialize() maps each value to a core algorithm
     * identifier.
     */
    private static final int PADDING_PKCS1 = 0x01;
    private static final int PADDING_OAEP_SHA1_MGF1 = 0x02;
    /**
     * Constants for the algorithm name and the key length.
     */
    private static final String ALGORITHM = "RSA";
    /**
     * engineInit compares the modulus length, rounded up to whole bytes, against these sizes and
     * rejects every other length with InvalidKeyException. Supporting a new size therefore needs
     * both a constant and a matching case in engineInit's switch.
     */
    private static final int KEY384_LENGTH = 384;
    private static final int KEY512_LENGTH = 512;
    private static final int KEY768_LENGTH = 768;
    private static final int KEY1024_LENGTH = 1024;
    private static final int KEY1536_LENGTH = 1536;
    private static final int KEY2048_LENGTH = 2048;
    private static final int KEY4096_LENGTH = 4096;
    /**
     * The corecrypto cipher implementation.
     */
    private CoreCipher fCoreCipher;
    /**
     * The specified padding mechanism. Default value is PADDING_NONE.
     */
    private int fPadding = PADDING_NONE;
    /**
     * The boolean specifying whether any nonzero length inputs were given or not.
     */
    private boolean fDoesInputExist;

    /**
     * Public constructor. This initializes the cipher implementation to have no padding mechanism.
     */
    public RSACipher() {
        // The field is filled straight away by initialize(), which picks the core algorithm for
        // the default PADDING_NONE.
        fCoreCipher = null;
        try {
            initialize();
        } catch (NoSuchPaddingException e) {
            // Default padding is not supported.
            throw new UnsupportedOperationException("Default padding mechanism not supported");
        } catch (NoSuchAlgorithmException e) {
            // initialize() raises NoSuchAlgorithmException only when the core reports reason 3. A
            // constructor cannot pass that checked exception on, so it becomes an unchecked
            // ProviderException and the object is never created.
            throw new ProviderException("This type of algorithm not configured for this provider");
        }
        // No data has been seen yet, so a doFinal with empty input before any update can return an
        // empty result.
        fDoesInputExist = false;
    }

    /**
     * Sets the cipher mode. The supported modes are "NONE" and "ECB".
     *
     * @param mode - "NONE" or "ECB"
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Either accepted name leaves the object unchanged, because the mode is never stored. The
        // check only rejects other names, for example "CBC", which results in
        // NoSuchAlgorithmException.
        if (!mode.equalsIgnoreCase("NONE") && !mode.equalsIgnoreCase("ECB")) {
            throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
        }
    }

    /**
     * Sets the padding mechanism. "NoPadding", "PKCS1Padding", or "OAEPWithSHA1AndMGF1Padding"
     * is specified.
     *
     * @param padding - "NoPadding", "PKCS1Padding" or "OAEPWithSHA1AndMGF1Padding"
     */
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Padding must be one of the defined constants above
        int iPadding; 
        // Matching ignores case, so "pkcs1padding" and "PKCS1PADDING" both select PADDING_PKCS1.
        if (padding.equalsIgnoreCase("NoPadding")) {
            iPadding = PADDING_NONE;
        } else if (padding.equalsIgnoreCase("PKCS1Padding")) {
            iPadding = PADDING_PKCS1;
        } else if (padding.equalsIgnoreCase("OAEPWithSHA1AndMGF1Padding")) {
            iPadding = PADDING_OAEP_SHA1_MGF1;
        } else {
            /* Unsupported padding. */
            throw new NoSuchPaddingException("Padding: " + padding + " not implemented");
        }
        // The core cipher is rebuilt only when the padding actually changes. Asking again for the
        // current padding keeps fCoreCipher, together with any key already given to it.
        if (iPadding != fPadding) {
            fPadding = iPadding;
            try {
                initialize();  // Initialize with the new padding mechanism
            } catch (NoSuchAlgorithmException e) {
                // initialize() throws NoSuchAlgorithmException when the core answers reason 3 for
                // the new algorithm identifier. This method may only declare
                // NoSuchPaddingException, so the failure is reported as that type.
                throw new NoSuchPaddingException("Current key length for this padding not supported");
            }

        }
    }

    /**
     * Returns the block size. 
     * For Engine classes without a block size, zero is returned.
     *
     * @return The block size (zero).
     */
    protected int engineGetBlockSize() {
        // RSA here has no fixed block size, so zero is returned rather than a length derived from
        // the key.
        return 0;
    }

    /**
     * Returns the output size of the next update or doFinal using the given input length.
     *
     * @param inputLen - The input length that will be used in the next update or doFinal.
     * @return The output size.
     * @throws IllegalArgumentException - if the input size is negative.
     * @throws IllegalStateException - if the cipher has not been initialized.
     */
    protected int engineGetOutputSize(int inputLen) {
        int output_size;
        try {
            // The size depends on the key and padding that the core cipher holds, so the answer is
            // only meaningful after engineInit. The update and doFinal methods call this method to
            // size their buffers or to build error messages.
            output_size = fCoreCipher.getOutputSize(inputLen);
            return output_size;
        } catch (CoreCryptoException e) {
            // Core reason 1 becomes IllegalArgumentException for a negative length. Reason 2
            // becomes IllegalStateException for an uninitialized cipher. Every other reason
            // becomes ProviderException.
            switch (e.getReason()) {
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
     * Returns the initialization vector, but null is returned in the RSA case.
     *
     * @return null.
     */
    protected byte[] engineGetIV() {
        // There is never an IV, since no mode that uses one is accepted.
        return null;
    }

    /**
     * Returns the parameters used. null is returned in RSA case.
     *
     * @return null
     */
    protected AlgorithmParameters engineGetParameters() {
        // Because no parameters are kept, engineInit accepts only null parameters.
        return null;
    }

    /**
     * Initializes this cipher with the key and random used.
     *
     * @param opmode operation mode as constant field in javax.crypto.Cipher or the corresponding int 
     * @param key RSA key that can be instantiated if the given key is not null.
     * @param random secure random generator.    
     * @throws InvalidKeyException If the key is invalid.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            // Since the parameters passed are null, InvalidAlgorithmParameterException can only
            // come from core reason 1 inside fCoreCipher.init. This overload declares only
            // InvalidKeyException, so the parameter error is reported as a key error.
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            // Missing parameters.
            throw new InvalidKeyException("Parameters missing");
        }
    }

   /**
    * Initializes this cipher with the key and random used. Parameters must be null.
    *
    * @param opmode operation mode as constant field in javax.crypto.Cipher or the corresponding int
    * @param key RSA key that can be instantiated if the given key is not null.
    * @param params algorithm parameter (it must be null in RSA).
    * @param random secure random generator.
    * @throws InvalidKeyException If the key is invalid.
    * @throws InvalidAlgorithmParameterException If the algorithm parameters do not match. 
    *                                            They must be null.
    */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Any non-null parameter spec is refused, including one that is empty.
        if (params != null) {
            throw new InvalidAlgorithmParameterException("No parameters needed");
        }
        // The RSAKey check comes before the mode-specific checks, so the modulus can be read from
        // any RSA key type before the code decides between a public and a private key.
        if (!(key instanceof RSAKey)) {
            throw new InvalidKeyException("Could not initialize with the given key");
        }
        RSAKey rsaKey = (RSAKey) key;
        BigInteger modulus = rsaKey.getModulus();
        // bitLength gives the exact size of the modulus without a sign bit, so a 1024-bit modulus
        // yields 1024.
        int keyLen = modulus.bitLength();

        // Rounds the key length up to the next multiple of 8
        int actKeyLen = ((keyLen+7)/8)*8;

        // The rounding line maps whole byte ranges to one size. Moduli of 1017 to 1024 bits all
        // become (keyLen+7)/8*8 = 1024 and are accepted as 1024-bit keys. A 1016-bit modulus gives
        // 1023/8 = 127 bytes, which is 1016 bits, and is rejected.
        short coreKeyLen;
        // Every case copies the same number it matched, so coreKeyLen always equals actKeyLen. The
        // switch serves as the whitelist of sizes and as the narrowing to short.
        switch (actKeyLen) {
            case KEY384_LENGTH:
                coreKeyLen = 384;
                break;
            case KEY512_LENGTH:
                coreKeyLen = 512;
                break;
            case KEY768_LENGTH:
                coreKeyLen = 768;
                break;
            case KEY1024_LENGTH:
                coreKeyLen = 1024;
                break;
            case KEY1536_LENGTH:
                coreKeyLen = 1536;
                break;
            case KEY2048_LENGTH:
                coreKeyLen = 2048;
                break;
            case KEY4096_LENGTH:
                coreKeyLen = 4096;
                break;
            default:
                // The message reports the unrounded bit length, so a 1000-bit modulus is reported
                // as 1000 even though it was tested as 1000 after rounding.
                throw new InvalidKeyException("Invalid key length: " + keyLen + " bits");
        }

        byte coreMode;
        byte[] keyElement;
        CoreKey coreKey;

        // ENCRYPT_MODE and WRAP_MODE share one branch and one core direction, as do DECRYPT_MODE
        // and UNWRAP_MODE. Wrapping and unwrapping are therefore plain encryption and decryption
        // of key bytes.
        switch (opmode) {
            case Cipher.ENCRYPT_MODE:
            case Cipher.WRAP_MODE:
                // Encryption accepts only a public key. A private key given in ENCRYPT_MODE or
                // WRAP_MODE is rejected here.
                if (!(key instanceof RSAPublicKey)) {
                    throw new InvalidKeyException("Could not initialize with the given key");
                }
                RSAPublicKey publicKey = (RSAPublicKey) key;
                CoreRSAPublicKey corePublicKey;
                try {
                    // Core key type of an RSA public key
                    corePublicKey = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(
                                             (byte) 64,
                                             coreKeyLen);
                } catch (CoreCryptoException e) {
                    // When building the key fails, core reason 257 is reported as an unsupported
                    // key type and reason 259 as an unsupported length. Any other reason is
                    // treated as a provider fault.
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
                    // BigInteger.toByteArray gives big-endian two's complement bytes, which can
                    // carry a leading zero sign byte. For example, a 1024-bit modulus with its top
                    // bit set gives 129 bytes. The whole array and its length are passed to the
                    // core as they are.
                    keyElement = modulus.toByteArray();
                    corePublicKey.setModulus(keyElement, 0, keyElement.length);
                    keyElement = publicKey.getPublicExponent().toByteArray();
                    corePublicKey.setPublicExponent(keyElement, 0, keyElement.length);
                } catch (CoreCryptoException e) {
                    // A length complaint from any setter means the value does not fit the key size
                    // chosen above, and it is reported as InvalidKeyException.
                    switch (e.getReason()) {
                        case CoreCryptoException.INVALID_KEY_LENGTH:
                            throw new InvalidKeyException("Invalid key length");
                        default:
                            throw new ProviderException("Unknown core error type");
                    }
                }
                // Core encryption mode
                coreMode = 1;
                // coreMode and coreKey must both be set on every path that leaves the switch
                // normally, because fCoreCipher.init uses them afterwards.
                coreKey = corePublicKey;
                break;
            case Cipher.DECRYPT_MODE:
            case Cipher.UNWRAP_MODE:
                // The CRT test must come before the plain RSAPrivateKey test. Every
                // RSAPrivateCrtKey is also an RSAPrivateKey, so reversing the order would drop the
                // CRT values.
                if (key instanceof RSAPrivateCrtKey) {
                    RSAPrivateCrtKey privateCrtKey = (RSAPrivateCrtKey) key;
                    CoreRSAPrivateCrtKey corePrivateCrtKey;
                    try {
                        // Core key type of an RSA private CRT key
                        corePrivateCrtKey = (CoreRSAPrivateCrtKey) CoreKeyBuilder.buildKey(
                                                   (byte) 65,
                                                   coreKeyLen);
                    } catch (CoreCryptoException e) {
                        switch (e.getReason()) {
                            case CoreCryptoException.INVALID_KEY_TYPE:
                                throw new InvalidKeyException("Unsupported key type");
                            case CoreCryptoException.INVALID_KEY_LENGTH:
                                throw new InvalidKeyException("Unsupported key length");
                            default:
                                throw new ProviderException("Unknown core error type");
                        }
                    }
                    // The modulus, the private exponent and the five CRT values are copied in
                    // turn. The first setter that fails ends the method with an exception, so a
                    // partly filled core key never reaches fCoreCipher.init.
                    try {
                        keyElement = modulus.toByteArray();
                        corePrivateCrtKey.setModulus(keyElement, 0, keyElement.length);
                        keyElement = privateCrtKey.getPrivateExponent().toByteArray();
                        corePrivateCrtKey.setPrivateExponent(keyElement, 0, keyElement.length);
                        keyElement = privateCrtKey.getPrimeP().toByteArray();
                        corePrivateCrtKey.setPrimeP(keyElement, 0, keyElement.length);
                        keyElement = privateCrtKey.getPrimeQ().toByteArray();
                        corePrivateCrtKey.setPrimeQ(keyElement, 0, keyElement.length);
                        keyElement = privateCrtKey.getPrimeExponentP().toByteArray();
                        corePrivateCrtKey.setPrimeExponentP(keyElement, 0, keyElement.length);
                        keyElement = privateCrtKey.getPrimeExponentQ().toByteArray();
                        corePrivateCrtKey.setPrimeExponentQ(keyElement, 0, keyElement.length);
                        keyElement = privateCrtKey.getCrtCoefficient().toByteArray();
                        corePrivateCrtKey.setCrtCoefficient(keyElement, 0, keyElement.length);
                        // coreKey is assigned only after every setter has succeeded, so it is
                        // definitely assigned when the method leaves the try block normally.
                        coreKey = corePrivateCrtKey;
                    } catch (CoreCryptoException e) {
                        switch (e.getReason()) {
                            case CoreCryptoException.INVALID_KEY_LENGTH:
                                throw new InvalidKeyException("Invalid key length");
                            default:
                                throw new ProviderException("Unknown core error type");
                        }
                    }
                } else if (key instanceof RSAPrivateKey) {
                    // A non-CRT private key supplies only the modulus and the private exponent,
                    // and the core key type built for it differs from the CRT one.
                    RSAPrivateKey privateKey = (RSAPrivateKey) key;
                    CoreRSAPrivateKey corePrivateKey;
                    try {
                        // Core key type of an RSA private key
                        corePrivateKey = (CoreRSAPrivateKey) CoreKeyBuilder.buildKey(
                                                  (byte) 66,
                                                  coreKeyLen);
                    } catch (CoreCryptoException e) {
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
                        keyElement = modulus.toByteArray();
                        corePrivateKey.setModulus(keyElement, 0, keyElement.length);
                        keyElement = privateKey.getPrivateExponent().toByteArray();
                        corePrivateKey.setPrivateExponent(keyElement, 0, keyElement.length);
                        coreKey = corePrivateKey;
                    } catch (CoreCryptoException e) {
                        switch (e.getReason()) {
                            case CoreCryptoException.INVALID_KEY_LENGTH:
                                throw new InvalidKeyException("Invalid key length");
                            default:
                                throw new ProviderException("Unknown core error type");
                        }
                    }
                } else {
                    // This branch is reached, for example, when a public key is given in
                    // DECRYPT_MODE or UNWRAP_MODE.
                    throw new InvalidKeyException("Could not initialize with the given key");
                }
                // Core decryption mode
                coreMode = 2;
                break;
            default:
                // An opmode other than the four Cipher constants produces an unchecked
                // InvalidParameterException, not a checked key exception.
                throw new InvalidParameterException("Invalid operation mode");
        }

        // The caller's SecureRandom is wrapped so the core cipher can draw the randomness that
        // padding needs from it.
        CoreSecureRandom coreRandom = new CoreSecureRandom(random);
        try {
            fCoreCipher.init(coreKey, coreMode, coreRandom, null,
                             0, 0);
        } catch (CoreCryptoException e) {
            // Core reason 1 becomes a parameter error. Reasons 257 and 258 become key errors for a
            // wrong type and for bad key data.
            switch (e.getReason()) {
                case CoreCryptoException.INVALID_PARAMETERS:
                    throw new InvalidAlgorithmParameterException("Invalid parameters");
                case CoreCryptoException.INVALID_KEY_TYPE:
                    throw new InvalidKeyException("Invalid key type");
                case CoreCryptoException.INVALID_KEY_DATA:
                    throw new InvalidKeyException("Invalid key data");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        // Each init starts a new operation with no input recorded. A successful doFinal never
        // clears this flag; only init does.
        fDoesInputExist = false;  
    }

    /**
     * Initializes this cipher with the key, algorithm parameters, and random.
     *
     * @param opmode operation mode as constant field in javax.crypto.Cipher or the corresponding int
     * @param key RSA key that can be instantiated if the given key is not null.
     * @param params algorithm parameter (must be null in RSA).
     * @param random secure random generator.
     * @throws InvalidKeyException If the key is invalid.
     * @throws InvalidAlgorithmParameterException If the algorithm parameters do not match. 
     *                                            They must be null.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("No parameters needed");
        }
        engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }

    /**
     * Continues a multi-part encryption or decryption operation.
     * 
     * @param input the buffer for input.
     * @param inputOffset the byte offset from which the input data is processed.
     * @param inputLen length of the input.
     * @return new byte array with the result, or null if there is no output.
     * @throws IllegalArgumentException input size exceeds the limit for this key.
     * @throws IllegalStateException if the cipher is not initialized.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // Only non-empty input counts. A run of zero-length calls keeps the flag false, so doFinal
        // can still return an empty result.
        if (inputLen > 0) {
            fDoesInputExist = true;
        }
        // Asking for the output size first also reports an uninitialized cipher or a negative
        // length before the core update runs.
        int outputBufLen = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputBufLen];
        int outputLen;
        try {
            // The core writes from offset 0 of the temporary buffer and returns how many bytes it
            // actually produced.
            outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, 0);
        } catch (CoreCryptoException e) {
            switch (e.getReason()) {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    throw new IllegalArgumentException("Input length exceeds the limit for the key");
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new IllegalArgumentException("Output buffer too small");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        // When no bytes are produced, null is returned instead of an empty array, as CipherSpi
        // allows for update.
        if (outputLen == 0) {
            return null;
        } else if (outputLen != outputBufLen) {
            byte[] tmpbuf = new byte[outputLen];
            System.arraycopy(output, 0, tmpbuf, 0, outputLen);
            // Zero out the appropriate length in output array
            for (int i=0; i < outputLen; i++) {
                // The bytes just copied are wiped from the discarded buffer, so the result does
                // not linger there.
                output[i] = 0;
            }
            output = tmpbuf;
        }
        return output;
    }

    /**
     * Continues a multi-part encryption or decryption operation.
     * 
     * @param input the buffer for input.
     * @param inputOffset the byte offset from which the input data is processed.
     * @param inputLen length of the input.
     * @param output buffer in which the result is returned
     * @param outputOffset array offset from which the result is stored in output
     * @return Length of the result, which is greater than or equal to zero.
     * @throws ShortBufferException the output buffer is too small.
     * @throws IllegalArgumentException the input length exceeds the limit for this key.
     * @throws IllegalStateException if the cipher is not initialized.
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        if (inputLen > 0) {
            fDoesInputExist = true;
        }
        int outputLen;
        // The needed length is computed before the core call so it can appear in the
        // ShortBufferException message. This also rejects an uninitialized cipher early.
        int outputLenNeed = engineGetOutputSize(inputLen);
        try {
            outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, outputOffset);
        } catch (CoreCryptoException e) {
            switch (e.getReason()) {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    throw new IllegalArgumentException("Input length exceeds the limit for the key");
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    // Core reasons 517 and 518 both mean the caller's output array is too short
                    // from outputOffset onwards. The caller can retry with at least outputLenNeed
                    // bytes.
                    throw new ShortBufferException("Output buffer must be (at least) " +
                                    outputLenNeed + " bytes long");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        // The count is passed back unchanged, and it may be zero when the core produced nothing.
        return outputLen;
    }

    /**
     * Encrypts or decrypts the byte array passed. 
     *
     * @param input array of bytes to be encrypted or decrypted.
     * @param inputOffset offset of the input array.
     * @param inputLen length of the input array.
     * @return new byte array that holds the result.
     * @throws IllegalBlockSizeException When padding mechanism could not be applied.
     * @throws BadPaddingException When the decryption process found an error with the padding.
     * @throws IllegalArgumentException the input array length is greater than permitted for the key.
     * @throws IllegalStateException if the cipher is not initialized.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        if (inputLen > 0) {
            fDoesInputExist = true;
        }
        // The buffer is sized from this call's input length alone; the core accounts for any input
        // held from earlier update calls.
        int outputBufLen = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputBufLen];
        int outputLen;
        try {
            outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, 0);
        } catch (CoreCryptoException e) {
            switch (e.getReason()) {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.BAD_PADDING:
                    throw new BadPaddingException("Given final block not properly padded");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    // Reason 516 normally means the total input is too long for the key. When no
                    // non-empty input has been seen since init, the same reason instead ends the
                    // operation with no output. For example, doFinal with empty input straight
                    // after init returns a zero-length array.
                    if (fDoesInputExist) {
                        throw new IllegalArgumentException("Input length exceeds the limit for the key");
                    } else {
                        // No input was given at all, so an empty result is returned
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
        // Unlike update, a doFinal that produces zero bytes returns an empty array rather than
        // null. The same copy-and-wipe step trims a buffer that the core did not fill.
        if (outputLen != outputBufLen) {
            byte[] tmpbuf = new byte[outputLen];
            System.arraycopy(output, 0, tmpbuf, 0, outputLen);
            // Zero out the appropriate length in output array
            for (int i=0; i < outputLen; i++) {
                output[i] = 0;
            }
            output = tmpbuf;
        }
        return output;
    }

    /**
     * Encrypts or decrypts the byte array passed, and stores them into output array.
     *
     * @param input array of bytes to be encrypted or decrypted.
     * @param inputOffset offset of the input array.
     * @param inputLen length of the input array.
     * @param output output array that holds the result.
     * @param outputOffset offset of the output array.
     * @return the number of bytes stored in output array.
     * @throws ShortBufferException when output size not large enough.
     * @throws IllegalBlockSizeException When padding mechanism could not be applied.
     * @throws BadPaddingException When the decryption process found an error with the padding.
     * @throws IllegalStateException if the cipher is not initialized.
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        if (inputLen > 0) {
            fDoesInputExist = true;
        }
        int outputLen;
        // This is computed before the core call, for the same reason as in the buffer form of
        // engineUpdate.
        int outputLenNeed = engineGetOutputSize(inputLen);
        try {
            outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        } catch (CoreCryptoException e) {
            switch (e.getReason()) {
                case CoreCryptoException.NOT_INITIALIZED:
                    throw new IllegalStateException("Cipher not initialized");
                case CoreCryptoException.BAD_PADDING:
                    throw new BadPaddingException("Given final block not properly padded");
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:
                    // This follows the same rule as the array-returning doFinal, except that zero
                    // is returned as the count of bytes written.
                    if (fDoesInputExist) {
                        throw new IllegalArgumentException("Input length exceeds the limit for the key");
                    } else {
                        // No input was given at all, so zero bytes are returned
                        fDoesInputExist = false;
                        return 0;
                    }
                case CoreCryptoException.NULL_OUT_BUFFER:
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new ShortBufferException("Output buffer must be (at least) " +
                                    outputLenNeed + " bytes long");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
        return outputLen;
    }

    /**
     * Wraps a given key byte by byte. It encrypts the key that is passed.
     * 
     * @param key key to be wrapped.
     * @return new byte array that holds the result.
     * @throws IllegalBlockSizeException if there is no padding mechanism and if the input length does not match the key length.
     * @throws InvalidKeyException when BadPaddingException is thrown.
     */
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        // The wrapped form is the key's encoded bytes encrypted in one doFinal, so the encoded key
        // must fit within the input limit for this RSA key and padding.
        byte[] keydata = key.getEncoded();
        byte[] wrapped_key;
        try {
            // IllegalBlockSizeException from doFinal is passed to the caller unchanged. Only
            // BadPaddingException is rewrapped, because this method cannot declare it.
            wrapped_key = engineDoFinal(keydata, 0, keydata.length);
        } catch (BadPaddingException e) {
            /* Bad Padding shall not occur here since encryption is done,
             * but nevertheless BadPaddingException is caught just in case.
             */
            throw new InvalidKeyException(e.getClass().getName() + ": " + e.getMessage());
        }
        return wrapped_key;
    }

    /**
     * Unwraps a key.
     * 
     * @param wrappedKey key to be unwrapped.
     * @param wrappedKeyAlgorithm string constant indicating the algorithm for the wrapped key.
     * @param wrappedKeyType an int constant indicating the type of wrapped key: PRIVATE_KEY, PUBLIC_KEY, or SECRET_KEY. 
     * @return the unwrapped key.
     * @throws InvalidKeyException the wrapped key could not be decrypted or decoded to a key.
     * @throws NoSuchAlgorithmException no key factory is available for the wrapped key algorithm.
     */
    protected Key engineUnwrap(byte[] wrappedKey, 
                               String wrappedKeyAlgorithm, 
                               int wrappedKeyType)
                               throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] keydata;
        try {
            // Decryption recovers the encoded key bytes. Both checked failures are turned into
            // InvalidKeyException and keep the original exception's class name in the message.
            keydata = engineDoFinal(wrappedKey, 0, wrappedKey.length);
        } catch (IllegalBlockSizeException e) {  // Input length does not match the key length.
            throw new InvalidKeyException(e.getClass().getName() + ": " + e.getMessage());
        } catch (BadPaddingException e) {  // Bad padding has been used.
            throw new InvalidKeyException(e.getClass().getName() + ": " + e.getMessage());
        }

        Key key;
        // wrappedKeyType decides how the decrypted bytes are read: X.509 encoding for a public
        // key, PKCS#8 for a private key, or raw bytes for a secret key.
        switch (wrappedKeyType) {
            case Cipher.PUBLIC_KEY:
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keydata);
                // KeyFactory.getInstance throws NoSuchAlgorithmException when no provider offers
                // the named algorithm, and this method passes that exception to the caller as
                // declared.
                KeyFactory keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
                try {
                    key = keyFactory.generatePublic(x509KeySpec);
                } catch (InvalidKeySpecException e) {
                    // The keydata is not a representation of a valid public key.
                    throw new InvalidKeyException(e.getMessage());
                }
                break;
            case Cipher.PRIVATE_KEY:
                PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keydata);
                keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
                try {
                    key = keyFactory.generatePrivate(pkcs8KeySpec);
                } catch (InvalidKeySpecException e) {
                    // The keydata is not a representation of a valid private key.
                    throw new InvalidKeyException(e.getMessage());
                }
                break;
            case Cipher.SECRET_KEY:
                // A secret key is built directly from the bytes without a key factory, so any
                // algorithm name is accepted here.
                key = new SecretKeySpec(keydata, wrappedKeyAlgorithm);
                break;
            default:
                // An unknown key type is reported only after the decryption has already run.
                throw new InvalidParameterException("Invalid key type");
        }
        return key;
    }

    /**
     * The RSA key length is returned.
     *
     * @param key the key whose key length is obtained.
     * @return RSA key length.
     * @throws InvalidKeyException Could not obtain key length from this key.
     */
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key instanceof RSAKey) {
            RSAKey rsaKey = (RSAKey) key;
            // The exact bit length is returned without rounding. A 1023-bit modulus reports 1023
            // here, while engineInit treats it as a 1024-bit key.
            return rsaKey.getModulus().bitLength();
        } else {
            // Not an RSA key.
            throw new InvalidKeyException("Invalid key type");
        }
    }

    /**
     * Initializes this cipher with the padding mechanism to be used.
     * 
     * @throws NoSuchAlgorithmException if the specified padding mechanism is not implemented by the core.
     * @throws NoSuchPaddingException if the specified padding mechanism is unknown.
     */
    private void initialize() throws NoSuchAlgorithmException, NoSuchPaddingException {
        short coreAlgorithm;
        // Core algorithm identifiers for RSA without padding, with PKCS#1 v1.5 padding and with OAEP padding
        switch (fPadding) {
            case PADDING_NONE:
                coreAlgorithm = 16384;
                break;
            case PADDING_PKCS1:
                coreAlgorithm = 16392;
                break;
            case PADDING_OAEP_SHA1_MGF1:
                coreAlgorithm = 16396;
                break;
            default:
                // Unknown padding specified for RSA
                throw new NoSuchPaddingException("Wrong padding mechanism");
        }
        try {
            // fCoreCipher is replaced only when getInstance succeeds. If it fails, the field keeps
            // the cipher it held before.
            fCoreCipher = CoreCipher.getInstance(coreAlgorithm);
        } catch (CoreCryptoException e) {
            switch (e.getReason()) {
                // Reason 3 means the core has no implementation for this identifier. The callers
                // turn this exception into a ProviderException or a NoSuchPaddingException.
                case CoreCryptoException.NO_SUCH_ALG:
                    // The core does not support the given algorithm.
                    throw new NoSuchAlgorithmException("Specified padding mechanism not implemented");
                default:
                    throw new ProviderException("Unknown core error type");
            }
        }
    }
}
