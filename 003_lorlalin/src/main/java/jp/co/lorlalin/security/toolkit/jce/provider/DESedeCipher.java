/*
 * Implements a Triple DES JCE cipher service by passing each engine call to a CoreCipher and
 * turning the core's numeric failure reasons into the standard JCA exceptions. The mode and
 * padding settings pick a core algorithm identifier in initialize(), which replaces fCoreCipher,
 * so mode and padding must be set before engineInit. engineInit builds a 192-bit core key from the
 * key's encoding, chooses the direction, supplies or generates an IV, and caches in fIV the IV the
 * core reports. Update and doFinal calls then stream data through that same core cipher, and
 * fDoesInputExist records whether any bytes have arrived since the last init or final.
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

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreDESKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;

public final class DESedeCipher extends CipherSpi {
  private final static int MODE_ECB = 0;
  private final static int MODE_CBC = 1;
  private final static int MODE_CFB = 2;
  private final static int MODE_OFB = 3;
  private final static int PADDING_NONE = 0;
  private final static int PADDING_PKCS5PADDING = 1;
  private final static String ALGORITHM = "DESede";
  /**
   * Only encodings of exactly 24 bytes pass engineGetKeySize, which reports 24 * 8 = 192 bits.
   */
  private final static int KEY_LENGTH = 24;
  private CoreCipher fCoreCipher;
  /**
   * Together with fPadding this selects the core algorithm in initialize(), so changing either one
   * replaces fCoreCipher.
   */
  private int fMode = MODE_CBC;
  private int fPadding = PADDING_PKCS5PADDING;
  /**
   * Read once in the constructor from the first core cipher and never refreshed when initialize()
   * later replaces fCoreCipher.
   */
  private final int fBlockSize;
  /**
   * Holds the IV the core reported after the last successful engineInit, or null when it reported
   * none; engineGetIV returns this array itself.
   */
  private byte[] fIV;
  /**
   * Key, direction and IV of the last successful core init; doFinal initialises the core with
   * them again, so the next message starts from the state init left.
   */
  private CoreDESKey fInitKey;
  private byte fInitMode;
  private byte[] fInitIV;
  /**
   * Set by any call with a positive input length and cleared by init and by a completed final; it
   * lets doFinal treat an alignment failure on a stream with no input as an empty message.
   */
  private boolean fDoesInputExist;
  /**
   * Builds the default CBC/PKCS5 core cipher; a failure there becomes
   * UnsupportedOperationException, because this constructor declares no checked exceptions.
   */
  public DESedeCipher() {
    fCoreCipher = null;
    try {
      initialize();
    } catch(NoSuchPaddingException ex) {
      throw new UnsupportedOperationException("Default cipher mode not supported");
    }
    catch(NoSuchAlgorithmException ex1) {
      throw new UnsupportedOperationException("Default padding mechanism not supported");
    }
    fBlockSize = fCoreCipher.getBlockSize();
    fIV = null;
    fDoesInputExist = false;
  }
  /**
   * Only CBC is accepted. ECB, CFB, OFB and NONE are rejected as unsupported and any other name as
   * not found, so newMode is always MODE_CBC after this chain.
   */
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    int newMode;
    if((mode.equalsIgnoreCase("ECB")))
      throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
    if(mode.equalsIgnoreCase("CBC"))
      newMode = MODE_CBC;
    else if(mode.equalsIgnoreCase("CFB"))
      throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
    else if(mode.equalsIgnoreCase("OFB"))
      throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
    else if(mode.equalsIgnoreCase("NONE"))
      throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not supported");
    else
      throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
    // The core cipher is rebuilt only when the mode really changes, so setting the current mode
    // again leaves fCoreCipher untouched.
    if(newMode != fMode) {
      fMode = newMode;
      try {
        initialize();
      }
      catch(NoSuchPaddingException ex) {
        throw new NoSuchAlgorithmException("Current padding for this mode not supported");
      }
    }
  }
  /**
   * Accepts NoPadding and PKCS5Padding in any letter case. Switching padding replaces fCoreCipher
   * with the instance from CoreCipher.getInstance, so engineInit has to run again afterwards.
   */
  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    int newPadding;
    if(padding.equalsIgnoreCase("NoPadding"))
      newPadding = PADDING_NONE;
    else if(padding.equalsIgnoreCase("PKCS5Padding"))
      newPadding = PADDING_PKCS5PADDING;
    else
      throw new NoSuchPaddingException("Padding: " + padding + " not implemented");
    if(newPadding != fPadding) {
      fPadding = newPadding;
      try {
        initialize();
      }
      catch(NoSuchAlgorithmException ex) {
        throw new NoSuchPaddingException("Current mode for this padding not supported");
      }
    }
  }
  protected int engineGetBlockSize() {
    return fBlockSize;
  }
  /**
   * The core computes the size, including any bytes it is holding and any padding; reason 1
   * becomes IllegalArgumentException and reason 2 (not initialized) becomes IllegalStateException.
   */
  protected int engineGetOutputSize(int inputLen) {
    try {
      int output_size = fCoreCipher.getOutputSize(inputLen);
      return output_size;
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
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
   * Wraps the cached IV in DESede AlgorithmParameters taken from the installed providers, and
   * returns null when the last init left no IV.
   */
  protected AlgorithmParameters engineGetParameters() {
    byte[] param = engineGetIV();
    if(param == null) return null;
    IvParameterSpec ivParamSpec = new IvParameterSpec(param);
    AlgorithmParameters algParams;
    try {
      algParams = AlgorithmParameters.getInstance(ALGORITHM);
    }
    catch(NoSuchAlgorithmException ex) {
      throw new ProviderException("Parameters missing");
    }
    try {
      algParams.init(ivParamSpec);
    }
    catch(InvalidParameterSpecException ex) {
      throw new ProviderException("Parameters does not support IV specification");
    }
    return algParams;
  }
  /**
   * Delegates with no spec. An InvalidAlgorithmParameterException from that path, such as
   * decrypting without an IV, is rethrown as InvalidKeyException because this overload cannot
   * throw it.
   */
  protected void engineInit(int opmode, Key key,
                            SecureRandom random) throws InvalidKeyException {
    try {
      engineInit(opmode, key, (java.security.spec.AlgorithmParameterSpec)null, random);
    }
    catch(InvalidAlgorithmParameterException ex) {
      throw new InvalidKeyException("Parameters missing");
    }
  }
  /**
   * The key is built and loaded first, then the direction and IV are resolved. fIV and the input
   * flag change only after the core init succeeds, so a failing init leaves the previous fIV in
   * place.
   */
  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
                            SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    CoreDESKey coreKey;
    try {
      // A fresh 192-bit core DES key is built on every init, and the caller's encoded bytes are
      // copied into it. Encodings the core rejects fail as InvalidKeyException, and any other
      // reason fails as ProviderException.
      coreKey = (CoreDESKey)CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_DES_EDE3, CoreKeyBuilder.LEN_DES_EDE3);
    }
    catch( CoreCryptoException ex ) {
      switch( ex.getReason() ) {
      case CoreCryptoException.INVALID_KEY_TYPE:
        throw new InvalidKeyException("Unsupported key type");
      case CoreCryptoException.INVALID_KEY_LENGTH:
        throw new InvalidKeyException("Unsupported key length");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
    byte[] keyData = key.getEncoded();
    try {
      coreKey.setKey(keyData, 0, keyData.length);
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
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
    // Core cipher direction: 1 = encrypt, 2 = decrypt
    byte coreMode;
    // Wrap and unwrap map to the same core directions as encrypt and decrypt, which lets
    // engineWrap and engineUnwrap reuse engineDoFinal.
    switch(opmode) {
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
    // An explicit spec must be an IvParameterSpec. Its length is checked only by the core init,
    // whose reason 1 then yields the wrong-length message.
    if(params != null) {
      if(!(params instanceof IvParameterSpec)) {
        throw new InvalidAlgorithmParameterException("Wrong parameter type: IV expected");
      }
      IvParameterSpec ivSpec = (IvParameterSpec)params;
      ivDataParam = ivSpec.getIV();
      ivLenParam = ivDataParam.length;
    }
    else {
      ivDataParam = null; ivLenParam = 0;
      // With no parameters, an IV of one block is drawn from random only when encrypting and the
      // core mode needs one. When decrypting, the null IV is passed on, and the core's reason 1 is
      // reported as "Parameters missing".
      if(fCoreCipher.isRequireAlgorithmSpecificParameter() &&
         coreMode == 1) {
        ivDataParam = new byte[this.engineGetBlockSize()];
        random.nextBytes(ivDataParam);
        ivLenParam = ivDataParam.length;
      }
    }
    try {
      fCoreCipher.init(coreKey, coreMode, ivDataParam, 0, ivLenParam);
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
      case CoreCryptoException.INVALID_PARAMETERS:
        if(params == null) throw new InvalidAlgorithmParameterException("Parameters missing");
        else throw new InvalidAlgorithmParameterException("Wrong IV length: must be 8 bytes long");
      case CoreCryptoException.INVALID_KEY_TYPE:
        throw new InvalidKeyException("Invalid key type");
      case CoreCryptoException.INVALID_KEY_DATA:
        throw new InvalidKeyException("Invalid key data");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
    fInitKey = coreKey; fInitMode = coreMode; fInitIV = ivDataParam;
    // The IV is read back from the core instead of reusing ivDataParam, so fIV holds what the core
    // actually uses. Reason 2 leaves len at 0, and fIV becomes null.
    int ivLenOut = engineGetBlockSize();
    byte[] ivDataOut = new byte[ivLenOut];
    int len;
    try {
      len = fCoreCipher.getAlgorithmSpecificParameter(ivDataOut, 0);
    }
    catch(CoreCryptoException ex) {
      len = 0;
      switch(ex.getReason()) {
      case CoreCryptoException.NULL_OUT_BUFFER:
      case CoreCryptoException.SHORT_OUT_BUFFER:
        throw new IllegalArgumentException("Illegal parameters");
      case CoreCryptoException.NOT_INITIALIZED:
        break;
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
    // A full-block result keeps ivDataOut as it is; a shorter one, for example 4 of 8 bytes, is
    // copied into an array of exactly 4 bytes.
    if(len > 0) {
      if(len != ivLenOut) {
        fIV = new byte[len];
        System.arraycopy(ivDataOut, 0, fIV, 0, len);
      }
      else fIV = ivDataOut;
    }
    else fIV = null;
    fDoesInputExist = false;
  }
  protected void engineInit(int opmode, Key key, AlgorithmParameters params,
                            SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    IvParameterSpec ivSpec;
    if(params != null) {
      Class ivSpecClass = IvParameterSpec.class;
      try {
        ivSpec = (IvParameterSpec)params.getParameterSpec(ivSpecClass);
      }
      catch(InvalidParameterSpecException ex) {
        throw new InvalidAlgorithmParameterException("Failed to retrieve algorithm parameter specification");
      }
    }
    else ivSpec = null;
    engineInit(opmode, key, ivSpec, random);
  }
  /**
   * Allocates the core's predicted output size and then trims the result to the bytes actually
   * produced. When the core holds back all the input and writes 0 bytes, null is returned rather
   * than an empty array.
   */
  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
    if(inputLen > 0) fDoesInputExist = true;
    int outputBufLen = engineGetOutputSize(inputLen);
    byte[] output = new byte[outputBufLen];
    int outputLen;
    try {
      outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, 0);
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
      case CoreCryptoException.ILLEGAL_DATA_LENGTH:
        throw new IllegalArgumentException("inputLen must be multiple of " + engineGetBlockSize() + " bytes");
      case CoreCryptoException.NULL_OUT_BUFFER:
      case CoreCryptoException.SHORT_OUT_BUFFER:
        throw new IllegalArgumentException("Output buffer too small");
      case CoreCryptoException.NOT_INITIALIZED:
        throw new IllegalStateException("Cipher not initialized");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
    if(outputLen == 0) return null;
    // After copying, the loop zeroes the copied bytes in the oversized buffer being discarded, so
    // the output stays only in the returned array.
    if(outputLen != outputBufLen)  {
      byte[] tmpbuf = new byte[outputLen];
      System.arraycopy(output, 0, tmpbuf, 0, outputLen);
      for(int i = 0; i < outputLen; i++) {
        output[i] = 0;
      }
      output = tmpbuf;
    }
    return output;
  }
  /**
   * Writes straight into the caller's buffer. The needed size is computed first only so that a
   * short-buffer failure (reason 517 or 518) can report it.
   */
  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
                             int outputOffset) throws ShortBufferException {
    if(inputLen > 0) fDoesInputExist = true;
    int outputLenNeed = engineGetOutputSize(inputLen);
    try {
      int outputLen = fCoreCipher.update(input, inputOffset, inputLen, output, outputOffset);
      return outputLen;
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
      case CoreCryptoException.ILLEGAL_DATA_LENGTH:
        throw new IllegalArgumentException("inputLen must be multiple of " + engineGetBlockSize() + " bytes");
      case CoreCryptoException.NULL_OUT_BUFFER:
      case CoreCryptoException.SHORT_OUT_BUFFER:
        throw new ShortBufferException("Output buffer must be (at least) " + outputLenNeed + " bytes long");
      case CoreCryptoException.NOT_INITIALIZED:
        throw new IllegalStateException("Cipher not initialized");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
  }
  /**
   * Finishes the message into an exactly sized array. If the core reports reason 516 while no
   * input has arrived since the last init or final, an empty array is returned instead of
   * IllegalBlockSizeException; for example, doFinal with length 0 straight after init gives
   * byte[0].
   */
  protected byte[] engineDoFinal(byte[] input, int inputOffset,
                                 int inputLen) throws IllegalBlockSizeException, BadPaddingException {
    if(inputLen > 0) fDoesInputExist = true;
    int outputBufLen = engineGetOutputSize(inputLen);
    byte outputBuf[] = new byte[outputBufLen];
    int outputLen;
    try {
      outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, outputBuf, 0);
      fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
      case CoreCryptoException.BAD_PADDING:
        throw new BadPaddingException("Given final block not properly padded");
      case CoreCryptoException.ILLEGAL_DATA_LENGTH:
        if(fDoesInputExist) {
          throw new IllegalBlockSizeException("Input length (with padding) not multiple of " +
            engineGetBlockSize() + " bytes");
        }
        else {
          fDoesInputExist = false;
          return new byte[0];
        }
      case CoreCryptoException.NULL_OUT_BUFFER:
      case CoreCryptoException.SHORT_OUT_BUFFER:
        throw new IllegalArgumentException("Output buffer too small");
      case CoreCryptoException.NOT_INITIALIZED:
        throw new IllegalStateException("Cipher not initialized");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
    // Trims to the produced length and always returns an array, never null, unlike the update
    // method that returns an array.
    if(outputLen != outputBufLen) {
      byte[] tmpbuf = new byte[outputLen];
      System.arraycopy(outputBuf, 0, tmpbuf, 0, outputLen);
      for(int i = 0; i < outputLen; i++) {
        outputBuf[i] = 0;
      }
      outputBuf = tmpbuf;
    }
    // Clearing the flag lets the next message start out treated as empty.
    fDoesInputExist = false;
    return outputBuf;
  }
  /**
   * Same error mapping as the array-returning doFinal, but the output goes into the caller's
   * buffer, and 0 is returned for the empty-message case.
   */
  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
                              int outputOffset) throws IllegalBlockSizeException, ShortBufferException,
                                                       BadPaddingException {
    if(inputLen > 0) fDoesInputExist = true;
    int outputLenNeed = engineGetOutputSize(inputLen);
    int outputLen;
    try {
      outputLen = fCoreCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
      fCoreCipher.init(fInitKey, fInitMode, fInitIV, 0, fInitIV.length);
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
      case CoreCryptoException.BAD_PADDING:
        throw new BadPaddingException("Given final block not properly padded");
      case CoreCryptoException.ILLEGAL_DATA_LENGTH:
        if(fDoesInputExist) {
          throw new IllegalBlockSizeException("Input length (with padding) not multiple of " +
            engineGetBlockSize() + " bytes");
        }
        else {
          fDoesInputExist = false;
          return 0;
        }
      case CoreCryptoException.NULL_OUT_BUFFER:
      case CoreCryptoException.SHORT_OUT_BUFFER:
        throw new ShortBufferException("Output buffer must be (at least) " + outputLenNeed + " bytes long");
      case CoreCryptoException.NOT_INITIALIZED:
        throw new IllegalStateException("Cipher not initialized");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
    fDoesInputExist = false;
    return outputLen;
  }
  /**
   * Encrypts the key's encoding as one complete message, so the cipher must have been initialized
   * in WRAP_MODE or ENCRYPT_MODE. A BadPaddingException is rethrown as InvalidKeyException, with
   * the original class name in the message.
   */
  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    byte[] keydata = key.getEncoded();
    try {
      byte[] wrapped_key = this.engineDoFinal(keydata, 0, keydata.length);
      return wrapped_key;
    }
    catch(BadPaddingException ex) {
      throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
    }
  }
  /**
   * Decrypts the whole blob and rebuilds the key from it. Public keys are decoded as X.509 and
   * private keys as PKCS#8 through a KeyFactory for wrappedKeyAlgorithm, while secret keys are
   * wrapped raw in a SecretKeySpec. An unknown algorithm lets NoSuchAlgorithmException from
   * KeyFactory.getInstance propagate.
   */
  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
                             int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] keydata;
    try {
      keydata = this.engineDoFinal(wrappedKey, 0, wrappedKey.length);
    }
    catch(BadPaddingException ex) {
      throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
    }
    catch(IllegalBlockSizeException ex) {
      throw new InvalidKeyException(ex.getClass().getName() + ": " + ex.getMessage());
    }
    Key key;
    KeyFactory keyFactory;
    switch(wrappedKeyType) {
    case Cipher.PUBLIC_KEY:
      X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keydata);
      keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
      try {
        key = keyFactory.generatePublic(x509KeySpec);
      }
      catch(InvalidKeySpecException ex) {
        throw new InvalidKeyException(ex.getMessage());
      }
      break;
    case Cipher.PRIVATE_KEY:
      PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keydata);
      keyFactory = KeyFactory.getInstance(wrappedKeyAlgorithm);
      try {
        key = keyFactory.generatePrivate(pkcs8KeySpec);
      }
      catch(InvalidKeySpecException ex) {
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
   * Only 24-byte encodings pass, so a 16-byte encoding is rejected; the result is in bits.
   */
  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    byte[] keydata = key.getEncoded();
    int length = keydata.length;
    if(length != KEY_LENGTH) {
      throw new InvalidKeyException("Invalid key length: " + length + " bytes");
    }
    return length*8;
  }
  /**
   * Maps the mode and padding to a core algorithm identifier; only ECB and CBC have identifiers
   * here. fCoreCipher is replaced only when getInstance succeeds, and core reason 3 means the core
   * lacks that combination.
   */
  private void initialize() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // Core algorithm identifier for the current mode/padding combination
    short coreAlgorithm;
    switch(fMode) {
    case MODE_ECB:
      switch(fPadding) {
      case PADDING_NONE: coreAlgorithm = 1552; break;
      case PADDING_PKCS5PADDING: coreAlgorithm = 1553; break;
      default:
        throw new NoSuchPaddingException("Wrong padding mechanism");
      }
      break;
    case MODE_CBC:
      switch(fPadding) {
      case PADDING_NONE: coreAlgorithm = 1568; break;
      case PADDING_PKCS5PADDING: coreAlgorithm = 1569; break;
      default:
        throw new NoSuchPaddingException("Wrong padding mechanism");
      }
      break;
    default:
      throw new NoSuchAlgorithmException("Wrong cipher mode");
    }
    try {
      fCoreCipher = CoreCipher.getInstance(coreAlgorithm);
    }
    catch(CoreCryptoException ex) {
      switch(ex.getReason()) {
      case CoreCryptoException.NO_SUCH_ALG:
        throw new NoSuchAlgorithmException("Specified mode or padding not implemented");
      default:
        throw new ProviderException("Unknown core error type");
      }
    }
  }
}
