/*
 * Generates Triple DES secret keys by letting a core DES key object produce random key material.
 * engineInitCore checks the request, wraps the caller's SecureRandom in a CoreSecureRandom and
 * builds a fresh 192-bit core key. engineGenerateKey has that core key regenerate itself from the
 * stored randomness, then copies its 24 bytes into a SecretKeySpec. The constructor runs the same
 * initialization with a new SecureRandom, so keys can be generated without calling init first.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreDESKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

public final class DESedeKeyGenerator extends KeyGeneratorSpi {

    private CoreKeyBuilder fCoreBuilder = null;

    private CoreDESKey fCoreKey = null;

    private CoreRandomData fCoreRandom = null;

    public DESedeKeyGenerator() {
    	fCoreBuilder = new CoreKeyBuilder();
    	fCoreKey = null;
    	fCoreRandom = null;

        // Initialize with the default key size
        engineInitCore(null, 192, new java.security.SecureRandom());
    }

    /**
     * Accepts only a null spec and a key size of 168 or 192. Both sizes build the same 192-bit
     * core key, so a 168-bit request still yields a 24-byte key. Core failures other than the
     * key-type or key-length reasons surface as NullPointerException, with the reason code in the
     * message.
     */
    private void engineInitCore(AlgorithmParameterSpec params, int keysize, SecureRandom random) throws InvalidParameterException {
    	short messageDetail=0;

    	if (params != null){
    		throw new InvalidParameterException("Invalid parameter");
    	} else if (keysize != 192 && keysize != 168){
    		throw new InvalidParameterException();
    	}

    	// Wrap the given SecureRandom into CoreRandomData
        fCoreRandom = new CoreSecureRandom(random);

        try {
        	fCoreKey = (CoreDESKey)fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_DES_EDE3, CoreKeyBuilder.LEN_DES_EDE3);
        } catch (CoreCryptoException e) {
        	messageDetail = e.getReason();
        	if(messageDetail == 257){
        		throw new InvalidParameterException("Invalid key type");
        	} else if (messageDetail == 259){
        		throw new InvalidParameterException("Invalid key length");
        	} else if (messageDetail == 0){
				throw new NullPointerException ("general error");
        	} else {
        		throw new NullPointerException( "Core crypto error:"+messageDetail );
        	}
        }
    }

    protected void engineInit(SecureRandom random) {
    	engineInitCore(null, 192, random);
    }

    /**
     * Any non-null spec is rejected by engineInitCore with InvalidParameterException.
     */
    protected void engineInit(java.security.spec.AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    	engineInitCore(params, 192, random);
    }

    protected void engineInit(int keysize, SecureRandom random) {
    	engineInitCore(null, keysize, random);
    }

    /**
     * Each call regenerates the shared core key from fCoreRandom and reads it into a new 24-byte
     * buffer, so every returned key gets its own array. A generation failure becomes
     * ProviderException, while read failures are mapped by reason code.
     */
    protected SecretKey engineGenerateKey() {
        byte[] buffer = null;
        short messageDetail=0;

    	// Buffer allocation must be always 192bit.
        buffer = new byte[24];
        
        try{
        	fCoreKey.generateKey(fCoreRandom);
        }catch (CoreCryptoException e) {
        	throw new ProviderException( "InternalError: Core Crypto Error" );
        }
        
        try {
			fCoreKey.getKey(buffer, 0);
		} catch (CoreCryptoException e) {
			messageDetail = e.getReason();
	    	if(messageDetail == 2){
	    		throw new IllegalStateException( "Not initialized");
	    	} else if (messageDetail == 518){
	    		throw new NullPointerException( "Short out buffer");
	    	} else if (messageDetail == 517){
	    		throw new NullPointerException( "Null out buffer");
	    	} else {
	    		throw new NullPointerException( "Core crypto error:"+messageDetail );
	    	}
		}
        
        SecretKeySpec  key = new SecretKeySpec(buffer, "DESede");
        return key;
    }
}
