/*
 * Implements a JCA RSA cipher that supports only ECB and processes each message in a single call.
 * Encryption runs in software through a CoreCipher built from the caller's RSA public key.
 * Decryption sends the ciphertext to a PKCS#11 token, using the handle of an RSAPrivateCrtKeyImpl.
 * The constructor fetches the token and a no-padding core, engineSetPadding may swap in a PKCS#1
 * core, and engineInit then picks the mode and key. Only engineDoFinal processes data, since both
 * engineUpdate forms throw. fOperationMode, fPadding, fKey and fCoreCipher are the state that
 * init, output sizing and doFinal share.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

/**
 * This class represents an RSA cipher exploiting PKCS#11 token. 
 * 
 * また操作モードは ECB (Electronic Codebook) のみをサポートする。
 */
public final class RSACipher extends CipherSpi
{
	/** PKCS#11Token */
	private    PKCS11Token fPKCS11Token  = null;
	
	/** 実処理 暗号処理の core. */
	private CoreCipher     fCoreCipher = null;
	
	/** Padding指定(NO/PKCS1) */
    private    int         fPadding    = 0;
    
    /** 操作モード(暗号化/復号) */
    private    int         fOperationMode = 0;
    
    /** 復号用の鍵 */
    private RSAPrivateCrtKeyImpl fKey = null; 
    
    /** Initializedフラグ */
    private    boolean	   fIsInitialized = false;
    
    /** No padding. */
    private static final int PADDING_NONE = 0;
    /** PKCS#1 v1.5 padding. */
    private static final int PADDING_PKCS1  = 1; 
    /** Operation mode: encryption. */
    private static final int ENCRYPTION_MODE = 1; 
    /** Operation mode: decryption. */
    private static final int DECRYPTION_MODE = 2;

	
	/**
	 * コンストラクタ
	 *
	 * @throws NoSuchAlgorithmException
	 * @throws ProviderException
	 */
    public RSACipher() throws NoSuchAlgorithmException
    {
        fPadding      = PADDING_NONE; // no padding
        fCoreCipher   = null;
        // The token is fetched once per instance; a null result makes the cipher unusable, so
        // construction fails with an unchecked ProviderException rather than
        // NoSuchAlgorithmException.
        fPKCS11Token  = MPKCS11Provider.getPKCS11Token();
        if (fPKCS11Token == null) {
            throw new ProviderException("not found PKCS11Token.");
        }
        
        // 初期状態はパディングなしのcoreを使う
        try {
            // The cipher starts with the no-padding core, which matches fPadding as set above;
            // engineSetPadding compares against that value to decide whether to rebuild the core.
            fCoreCipher = CoreCipher.getInstance( CoreCipher.ALG_RSA_NOPAD );
        }
        catch( CoreCryptoException coreEx ) {
            // Reason 3 is the only core failure turned into the checked NoSuchAlgorithmException;
            // every other reason becomes ProviderException.
            switch( coreEx.getReason() ) {
            case CoreCryptoException.NO_SUCH_ALG:                                                 // 未実装
                throw new NoSuchAlgorithmException( 
                  "Specified padding mechanism not implemented");
            default:
                throw new ProviderException( "Unknown core error type" );
            }
        }
    }
    

	/**
	 * 暗号化モードを設定する
	 *
	 * @param      mode                 the RSA algorithm.
	 * @throws     NoSuchAlgorithmException
	 *             if the specified algorithm is not available.
	 */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        // NONE and ECB are both accepted as no-ops because each doFinal handles one RSA block; any
        // other mode name is rejected.
        if( mode.equalsIgnoreCase( "NONE" ) || 
            mode.equalsIgnoreCase( "ECB" ) ) return;
        throw new NoSuchAlgorithmException(
          "Cipher mode: " + mode + " not found");
    }

	/**
	 * set the padding method.
	 *
	 * @param      padding              the padding algorithm.
	 * @throws     NoSuchPaddingException
	 *             if the specified padding is not available.
	 */
    protected void engineSetPadding(String padding) 
      throws NoSuchPaddingException
    {
        int iPadding;
        // Names are matched case-insensitively, so "pkcs1padding" selects the same core as
        // "PKCS1Padding".
        if( padding.equalsIgnoreCase( "NoPadding" ) ) {
            iPadding = PADDING_NONE;
        }
        else if ( padding.equalsIgnoreCase( "PKCS1Padding" ) ) {
            iPadding = PADDING_PKCS1;
        }
        else {
            throw new NoSuchPaddingException(
              "Padding: " + padding + " not implemented");
        }

        // Asking for the current padding again keeps the existing core, together with any key
        // already loaded into it.
        if ( iPadding == fPadding )	return;
        
        try {
            fPadding = iPadding;
            // The new core does not inherit the old core's key, so padding has to be chosen before
            // engineInit, and encryption needs a fresh init after a swap. fPadding also picks the
            // PKCS#11 mechanism at decryption time.
            switch(fPadding) {	// 新paddingに合わせたcoreを初期化
            case PADDING_NONE:
                fCoreCipher = CoreCipher.getInstance( 
                  CoreCipher.ALG_RSA_NOPAD );
                break;
                
            case PADDING_PKCS1:
                fCoreCipher = CoreCipher.getInstance( 
                  CoreCipher.ALG_RSA_PKCS_V15 );
                break;
            }
        }
        catch ( CoreCryptoException coreEx ) {
            // Every core failure while building the replacement core is reported as
            // ProviderException.
            switch ( coreEx.getReason() ) {
            default:
                throw new ProviderException( "Unknown core error type");
            }
        }
        return;
        
    }

	/**
	 * Return the block size of this cipher.
	 *
	 * @return     the block size of this cipher.
	 */
    protected int engineGetBlockSize() 
    { 
    	// Zero is the CipherSpi value for a cipher that is not treated as a block cipher.
    	return 0;
    }

	/**
	 * 予想される出力サイズを取得する
	 *
	 * @param      inputLength          入力長
	 * @return     予想される出力サイズ
	 * @throws     ProviderException
	 *             the cipher could not be created due to an error, or its 
	 *             initialization failed as a result of a requirement not met. 
	 */
    protected int engineGetOutputSize(int inputLength) {
        int output_size = 0;
        try {
            // Encryption asks the core, which knows the loaded key, while decryption derives the
            // size from the token key's modulus. Before any init, fOperationMode is 0 and the
            // method returns 0.
            if ( fOperationMode == ENCRYPTION_MODE ) {
                output_size = fCoreCipher.getOutputSize(inputLength);
            } else if (fOperationMode == DECRYPTION_MODE) {
                if ( fKey == null ) {
                    throw new IllegalStateException("Cipher not initialized");
                }
                BigInteger modulus = fKey.getModulus();
                // Example: a 2048-bit modulus gives 256 bytes, so decryption accepts only 256-byte
                // input, and 255 or 257 bytes raise IllegalArgumentException. With PKCS#1 padding,
                // unpadding returns fewer bytes than this.
                output_size = modulus.bitLength()/8;	// in bytes
                if (inputLength != output_size) {
                    throw new IllegalArgumentException("bad length");
                }
            }	    
            return output_size;
        }
        catch( CoreCryptoException coreEx ) {
            // Going by the messages, core reason 1 means a negative input length and reason 2
            // means a core with no key loaded, for example after a padding swap.
            switch( coreEx.getReason() ) {
            case CoreCryptoException.INVALID_PARAMETERS:
                throw new IllegalArgumentException( 
                  "Input size must be equal to or greater than zero" );
            case CoreCryptoException.NOT_INITIALIZED:
                throw new IllegalStateException( "Cipher not initialized"  );
            default:
                throw new ProviderException( "Unknown core error type" );
            }
        }
    }
    
	/**
	 * IVは使用しない
	 */
    protected byte[] engineGetIV()
    {
    	// This cipher takes no IV, so there is nothing to return.
    	return null;
    }

    /**
     * パラメータは使用しない
     */
    protected AlgorithmParameters engineGetParameters()
    {
         // engineInit rejects every parameter object, so there are none to report.
         return null; 
    }

    /**
     * set the operation mode and key
     */
    protected void engineInit(int               opmode,
                              Key  key,
                              SecureRandom      random )
    throws InvalidKeyException
    {
        try {
            // The four-argument overload throws InvalidAlgorithmParameterException only for a
            // non-null spec, so passing null means its parameter check cannot trigger this catch.
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random );
        }
        catch( InvalidAlgorithmParameterException ex ) {
            throw new InvalidKeyException( "Parameters missing" );
        }
    }

    /**
     * initialize the cipher engine with the specified parameter 
     * set and a source of randomness.
     */
    protected void engineInit(int                      opmode,
                              Key  key,
                              AlgorithmParameterSpec  params,
                              SecureRandom             random )
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        CoreRSAPublicKey    corePublicKey = null;
        
        // パラメータは不要
        if ( params != null ) {
            // Any non-null spec is rejected, because this RSA ECB cipher needs no parameters.
            throw new InvalidAlgorithmParameterException(
              "No parameters needed" );
        }

        // RSAに該当しないときエラー
        if ( !(key instanceof RSAKey) )  {
            throw new InvalidKeyException(
            		"Could not initialize with the given key"
            		);  
        }

        try {
            // Only a public key can encrypt, and only this provider's RSAPrivateCrtKeyImpl can
            // decrypt. A foreign private key, or a public key used for decryption, reaches the
            // InvalidKeyException branch below, and WRAP or UNWRAP modes reach
            // UnsupportedOperationException.
            if ( (key instanceof RSAPublicKey) && (opmode == Cipher.ENCRYPT_MODE) ) {
                RSAPublicKey    rsaKey    = (RSAPublicKey)key;
                byte[]          keyElement;
                BigInteger      modulus;
                
                // 公開鍵からcoreの鍵を生成する
                keyElement = rsaKey.getModulus().toByteArray();
                modulus = rsaKey.getModulus();
                
                // The core key is sized by the modulus bit length, while the modulus bytes come
                // from toByteArray, which is two's complement. Example: a 2048-bit modulus has its
                // top bit set, so it yields 257 bytes including a leading zero byte.
                corePublicKey = 
                (CoreRSAPublicKey)CoreKeyBuilder.buildKey( 
					(byte) 64,
					(short)modulus.bitLength() ); 
                corePublicKey.setModulus( keyElement, 0, keyElement.length );
                
                // The public exponent goes through the same conversion; for example, 65537 becomes
                // the three bytes 01 00 01.
                keyElement = rsaKey.getPublicExponent().toByteArray();
                corePublicKey.setPublicExponent( keyElement, 0, keyElement.length );
                
                // From here on, engineGetOutputSize and engineDoFinal route to the core encryption
                // path.
                fOperationMode = ENCRYPTION_MODE;
                // Without a caller SecureRandom, the core's two-argument init is used; otherwise
                // the given source is wrapped so the core draws its randomness from it.
                if( random == null ) {
                	fCoreCipher.init( corePublicKey, (byte)Cipher.ENCRYPT_MODE ); 
                }
                else {
                    // 指定された乱数源を使う
                    CoreSecureRandom coreRandom = new CoreSecureRandom(random);
                    fCoreCipher.init( corePublicKey,
                            (byte)Cipher.ENCRYPT_MODE,
                            coreRandom,
                            null,
                            0, 0 );

                }

            } else if ((key instanceof RSAPrivateCrtKeyImpl) && (opmode==Cipher.DECRYPT_MODE) ) {
                // Decryption only keeps a reference to the key and loads nothing into fCoreCipher;
                // the token does the work later in engineDoFinal through the key's handle.
                fOperationMode = DECRYPTION_MODE;
                fKey = (RSAPrivateCrtKeyImpl)key;
                // A key with no token attached has no handle to decrypt with, so it is refused as
                // belonging to a different provider.
                if( fKey.getPKCS11Token() == null ) {
                	throw new InvalidKeyException("different provider");
                }
            } else if ((opmode == Cipher.ENCRYPT_MODE) || (opmode == Cipher.DECRYPT_MODE) ){
                throw new InvalidKeyException("Unsupported key type");
            }
            else {
                throw new UnsupportedOperationException("Unsupported operation mode");
            }
            
            // This is reached only when one of the two supported branches finished without
            // throwing.
            fIsInitialized = true;
        }
        
        catch( CoreCryptoException coreEx ) {
            // coreの鍵エラーをInvalidKeyExceptionに変換する
            switch (coreEx.getReason()) {
            // Core reasons 257 and 259, raised while building or loading the key, become
            // InvalidKeyException so callers see a key problem; any other reason becomes
            // ProviderException.
            case CoreCryptoException.INVALID_KEY_TYPE:
                throw new InvalidKeyException(
                		"Unsupported key type"
                		);
            case CoreCryptoException.INVALID_KEY_LENGTH:
                throw new InvalidKeyException(
                		"Unsupported key length"
                		);
            default:
                throw new ProviderException(
                		"Unknown core error type" 
                		);
            }
        }
        
    }

    /**
     * initialize the cipher engine with the specified parameter 
     * set and a source of randomness.
     */
    protected void engineInit(int               opmode,
                              Key  key,
                              AlgorithmParameters     params,
                              SecureRandom      random ) 
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // As in the spec overload, any supplied AlgorithmParameters object is rejected, and
        // initialisation then proceeds with a null spec.
        if( params != null ) {
            throw new InvalidAlgorithmParameterException(
              "No parameters needed" );
        }
        
        engineInit( opmode, key, (AlgorithmParameterSpec)null, random );
    }

	/**
	 *未サポート
	 */
    protected byte[] engineUpdate(byte[] input, int inputOffset, 
                                        int inputLength)
    {
        // Data must be passed whole to doFinal, because there is no buffer to collect partial
        // input between calls.
        throw new UnsupportedOperationException(
          "This method is not supported.");
    }

    /**
	 *未サポート
	 */
    protected int engineUpdate(byte[] input, int inputOffset, 
                                     int inputLength, byte[] output, 
                                     int outputOffset)
    {
        // The output-buffer form of update is refused for the same reason.
        throw new UnsupportedOperationException(
          "This method is not supported.");
    }

    /*
     * 出力バッファを内部で作成してdoFinalを行う
     *
     * @param      input        the input buffer.
     * @param      inputOffset  the beginning of data to process.
     * @param      inputLength  the length of bytes to process.
	 * @return     処理済みデータ
     * @throws     BadPaddingException
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, 
                                         int inputLength)
    throws BadPaddingException
    {
        int      outputBufLen;
        int      outputLen;
        byte[]   output;	// 返却用
        byte[]   tmpbuf;

        output = null;
        try {
            // engineGetOutputSize sizes the buffer and also enforces the exact input length in
            // decryption; for a 2048-bit key the buffer is 256 bytes.
            outputBufLen = engineGetOutputSize( inputLength );
            output = new byte[outputBufLen];
            outputLen = engineDoFinal( input, inputOffset,
            inputLength, output,0 );
            
        }
        catch( BadPaddingException padEx ) {
            // Padding failures are rethrown with a fixed message, so core details are not passed
            // to the caller.
            throw new BadPaddingException(
            "Given final block not properly padded");
        }
        catch( ShortBufferException shortEx ) {
            // # Internal ERROR
            throw new IllegalArgumentException(
            "Output buffer too small");
        }
        
        // outputLen != outputBufLen の場合，中身をcutする
        if( outputLen != outputBufLen ) {
            // This trims a result that is shorter than the sized buffer. Example: PKCS#1
            // decryption of a 256-byte block holding a 32-byte message copies the first 32 bytes
            // into a 32-byte array.
            tmpbuf = new byte[outputLen];
            System.arraycopy( output, 0, tmpbuf, 0, outputLen );
            
            // 保護データを捨てる
            for( int i = 0 ; i < outputLen ; i++ ) {
                // The copied plaintext bytes are zeroed in the oversized buffer before it is
                // dropped, so they do not linger in the discarded array.
                output[i] = 0x00;
            }
            output = tmpbuf;
        }

        // When the result exactly filled the sized buffer, that buffer is returned as it is.
        return output;
    }

    /*
     * input buffer，outputbufferを直接指定して暗号化/復号する
     *
     * @param      input        the input buffer.
     * @param      inputOffset  the beginning of data to process.
     * @param      inputLength  the length of bytes to process.
     * @param      output       the output buffer.
     * @param      outputOffset the beginning of data to process.
     * @return     処理済みbytesの数.
     * @throws     ShortBufferException
     * @throws     BadPaddingException
     * @throws     ProviderException
     */

    protected int engineDoFinal(byte[] input, int inputOffset, 
                                          int inputLength, 
                                          byte[] output, int outputOffset)
        throws ShortBufferException, BadPaddingException
    {
        int      outputLen = 0;
        int      outputLenNeed = 0;
        byte[]   indata;
        byte[]   outdata;

        // fIsInitialized becomes true only after a successful engineInit; without that check, both
        // paths would run with no key.
        if ( fIsInitialized == false ) {
            throw new IllegalStateException( "Cipher not initialized" );
        }

        // バッファサイズ確認
        outputLenNeed = engineGetOutputSize( inputLength );

        // The size is computed first so it can be quoted in a ShortBufferException and, in
        // decryption, so a wrong input length fails before the token is touched.
        if( fOperationMode==ENCRYPTION_MODE )
        {
            try {
                // The core writes straight into the caller's buffer at outputOffset and returns
                // the number of bytes written.
                outputLen = fCoreCipher.doFinal( input, inputOffset, inputLength, output, outputOffset);
            }
            catch( CoreCryptoException coreExp ) {
                switch( coreExp.getReason() ) {
                case CoreCryptoException.NOT_INITIALIZED:                                             // 未初期化
                    throw new IllegalStateException( "Cipher not initialized" );
                    
                case CoreCryptoException.BAD_PADDING:                                           // パディング異常
                case CoreCryptoException.ILLEGAL_DATA_LENGTH:                                           // パディング異常
                    throw new BadPaddingException( "Given final block not properly padded" );
                    
                case CoreCryptoException.NULL_OUT_BUFFER:                                           // バッファ不足
                // Both 517 and 518 mean the caller's buffer is too short; the message quotes the
                // size computed above.
                case CoreCryptoException.SHORT_OUT_BUFFER:
                    throw new ShortBufferException( "Output buffer must be (at least) " + outputLenNeed + " bytes long" );
                    
                default:                                            // コアエラー
                    throw new ProviderException( "Unknown core error type" );
                }
            }
        }
        else if ( fOperationMode==DECRYPTION_MODE )
        {
            try {
                // The lock spans C_DecryptInit through C_Decrypt, so no other code synchronizing
                // on the same token object can start its own operation between the two calls.
                synchronized (fPKCS11Token) {
                
                    long          mechanismType;
                    CK_Mechanism  mechanism;
                    
                    // CKM_RSA_X_509 (3) / CKM_RSA_PKCS (1)
                    if (fPadding == PADDING_NONE) {
                        mechanismType = 3L;
                    } else {
                        mechanismType = 1L;
                    }
                    // A parameterless mechanism is built on every call, so a padding change after
                    // init takes effect on the next decryption.
                    mechanism = new CK_Mechanism(mechanismType, null);
                    fPKCS11Token.C_DecryptInit(mechanism, fKey.getKeyHandle());
                    
                    // The input slice is copied into its own array because C_Decrypt takes a whole
                    // array, not an offset and length.
                    indata = new byte[inputLength];
                    System.arraycopy(input,inputOffset,indata,0,inputLength);
                    outdata = fPKCS11Token.C_Decrypt(indata);
                    // The token output is copied in at outputOffset. Its length, not the sized
                    // buffer, becomes the return value, which is how the byte[] doFinal knows how
                    // much to keep.
                    System.arraycopy(outdata,0,output,outputOffset,outdata.length);
                    outputLen = outdata.length;
                }
            }
            catch( PKCS11Exception pe ) {
                // CKR_BUFFER_TOO_SMALL
                if( pe.getErrorCode() == 336L ) {
                    throw new ShortBufferException( "buffer too small" );
                }
                // Every other token error code is reported as an unchecked ProviderException, with
                // the device message appended.
                throw new ProviderException( "PKCS#11 device error:" + pe.getMessage() );
            }
        }
        // If fOperationMode held neither value this would return 0, but engineInit always sets one
        // of them before setting fIsInitialized.
        return outputLen;
    }

	/**
	 *未サポート
     */
    protected byte[] engineWrap(Key key)
    {
        // Wrapping is not offered, and engineInit already refuses WRAP_MODE.
        throw new UnsupportedOperationException("This method is not supported.");
    }

	/**
	 *未サポート
     */
    protected Key engineUnwrap(byte[] wrappedKey,
                                     String wrappedKeyAlgorithm,
                                     int wrappedKeyType)
    {
        // Unwrapping is likewise refused, in line with engineInit rejecting UNWRAP_MODE.
        throw new UnsupportedOperationException("This method is not supported.");
    }

    protected int engineGetKeySize(Key key) throws InvalidKeyException 
    {
        // The key size is the modulus bit length, for example 2048, for any public or private RSA
        // key, whichever provider made it.
        if (key instanceof RSAKey) {
            RSAKey  rsaKey    = (RSAKey)key;
            return rsaKey.getModulus().bitLength();
        } else {
            throw new InvalidKeyException("Invalid key type");
        }
    }

}
