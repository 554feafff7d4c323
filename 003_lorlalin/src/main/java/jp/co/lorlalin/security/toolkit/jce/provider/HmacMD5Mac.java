/*
 * Computes HMAC-MD5 message authentication codes for the JCE Mac framework by delegating to a
 * CoreSignature created with core code 1792 and to a CoreHMACKey holding the caller's key. The
 * constructor creates the signature object. engineInit builds the core key from the Key's encoded
 * bytes and binds it to the signature; after that, update calls feed data and engineDoFinal writes
 * the MAC. engineReset binds the stored key again to start a new computation. clone gives the copy
 * its own signature object from getClone and its own core key rebuilt from the key bytes. Core
 * failures arrive as reason codes, which each method maps to JCE or runtime exceptions.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature;

/**
 * HMAC-MD5 MacSpi Implementation
 */
public final class HmacMD5Mac extends MacSpi implements Cloneable{

    /**
     * CoreHMACKey Instance
     */
    private CoreHMACKey fCoreKey = null;

    /**
     * CoreSignature Instance
     */
    private CoreSignature fCoreMac = null;

    /**
     * Constructor. Initilize members. Create CoreSigature instance.
     */
    public HmacMD5Mac() {

        fCoreKey = null;
        short messageDetail = 0;

        try {
            // The signature object is created once here and reused for every init and reset. The
            // constructor declares no checked exception, so every core reason is rethrown as an
            // unchecked NullPointerException.
            fCoreMac = CoreSignature.getInstance(CoreSignature.ALG_HMAC_MD5);
        }
        catch (CoreCryptoException e) {
            messageDetail = e.getReason();
            if (messageDetail == 3) {
                // No such algorithm.
                throw new NullPointerException("No such algorithm");
            } else if (messageDetail == 0) {
                // General Error.
                throw new NullPointerException("General error");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }
    }

    /**
     * Return HMAC-MD5 MAC length.
     * @return int HMAC-MD5 MAC length.
     * @exception IllegalStateException not initialized MacSpi.
     */
    protected int engineGetMacLength() {
        /**
         * Messege detail code.
         * short
         */
        short messageDetail = 0;

        int result = 0;

        try {
            // The length is read from the core signature, so calling this before engineInit has
            // bound a key ends in IllegalStateException via reason 2.
            result = fCoreMac.getLength();

        } catch (CoreCryptoException e) {
            messageDetail = e.getReason();
            if(messageDetail == 2) {
                // Not Initialized.
                throw new IllegalStateException("Don't initialized");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }

        return result;
    }

    /**
     * Initialize MacSpi instance.
     * Create and install CoreHMACKey instance.
     * @param key Key Instance
     * @param params AlgorithmParameterSpec null only
     * @exception InvalidKeyException Bad Key Parameters
     * @exception InvalidAlgorithmParameterException Invalid params
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException {

    	/**
	     * Messege detail code.
	     * short
	     */
	    short messageDetail = 0;

        /**
         * Key byte array
         * byte[]
         */
        byte[] buffer = null;

        /**
         * Key algorithm
         * String
         */
        String algorithm = null;

        // Only a null parameter spec is accepted; the key is the only input engineInit takes.
        if(params != null) {
            throw new InvalidAlgorithmParameterException("Invalid parameter");
        }

        try {
            // A null key makes getEncoded throw NullPointerException, which is reported as
            // InvalidKeyException; a key that returns null for its encoding is rejected the same
            // way just below.
            buffer = key.getEncoded();
        } catch(NullPointerException e) {
            throw new InvalidKeyException("Don't support encoding key");
        }

        if(buffer == null) {
            throw new InvalidKeyException("Don't support encoding key");
        }

        try {
            algorithm = key.getAlgorithm();
        } catch(NullPointerException e) {
            throw new InvalidKeyException("Invalid key algorithm");
        }

        // The key's algorithm must equal "HmacMD5" exactly, the name produced by
        // HmacMD5KeyGenerator and HmacMD5SecretKeyFactory.
        if(algorithm.equals("HmacMD5") == false) {
            throw new InvalidKeyException("Invalid key algorithm");
        }

        try {
            // A 16-byte key is built as a fixed 128-bit core key (16 x 8). Any other length, for
            // example 20 or 64 bytes, gets a core key built with length 0 and takes its length
            // from setKey below.
            if(buffer.length == 16) {
                fCoreKey = (CoreHMACKey)CoreKeyBuilder.buildKey(
                                CoreKeyBuilder.TYPE_HMAC_MD5, CoreKeyBuilder.LEN_HMAC_MD5_128);
            } else {
                fCoreKey = (CoreHMACKey)CoreKeyBuilder.buildKey(
                                CoreKeyBuilder.TYPE_HMAC_MD5,
                                CoreKeyBuilder.LEN_HMAC_MD5_ANY);
            }

        } catch(CoreCryptoException e) {
            messageDetail = e.getReason();
            if(messageDetail == 257) {
                // Bad Key type.
                throw new InvalidKeyException("Invalid key type");
            } else if(messageDetail == 259) {
                // Bad Key bit length.
                throw new InvalidKeyException("Invalid key length");
            } else if(messageDetail == 0) {
                // General Error.
                throw new NullPointerException("General error");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }

        try {
            // The whole encoded array is loaded into the core key; a length the core refuses
            // becomes InvalidKeyException, and everything else becomes a NullPointerException.
            fCoreKey.setKey(buffer, 0, buffer.length);
        } catch(CoreCryptoException e) {
            messageDetail = e.getReason();
            if(messageDetail == 259) {
                // Bad Key bit length.
                throw new InvalidKeyException("Invalid key length");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }

        // Binding the key with the byte argument 3 starts a fresh MAC computation; engineReset
        // repeats this exact call with the stored fCoreKey.
        try {
            // initialize CoreSignature.
            fCoreMac.init(fCoreKey, (byte)3);

        } catch(CoreCryptoException e) {
            messageDetail = e.getReason();
            if(messageDetail == 258) {
                // Bad Key data.
                throw new InvalidKeyException("Invalid key data");
            } else if(messageDetail == 257) {
                // Bad Key type.
                throw new InvalidKeyException("Invalid key type");
            } else if(messageDetail == 1) {
                // Bad Parameter.
                throw new NullPointerException("Invalid parameters");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }
    }

    /**
     * Add 1 byte to the target of HMAC-MD5 generation.
     * @param input input data
     * @exception IllegalStateException not initialized MacSpi
     * @exception NullPointerException MAC Operation Fail, Invalid Datalength
     */
    protected void engineUpdate(byte input) {

        /**
         * Buffer.
         * byte[]
         */
        byte[] data = new byte[1];

        /**
         * Messege detail code.
         * short
         */
        short messageDetail = 0;

        // The single byte is wrapped in a one-element array so it goes through the same core
        // update call as the array form.
        data[0] = input;

        try {
			fCoreMac.update(data, 0, 1);

		} catch (CoreCryptoException e) {
			messageDetail = e.getReason();

			if(messageDetail == 2) {
				// Not Initialized.
				throw new IllegalStateException("Don't initialized");
			} else if(messageDetail == 516) {
				// Bad data size.
				throw new NullPointerException("Illegal data length");
			} else {
				// Other Core Error
				throw new NullPointerException("Core crypto error:" + messageDetail);
			}
		}
    }

    /**
     * Add some byte to the target of HMAC-MD5 generation.
     * @param input array of input data.
     * @param offset array offset
     * @param len byte data length
     * @exception IllegalStateException not initialized MacSpi
     * @exception NullPointerException MAC Operation Fail, Invalid Datalength
     */
    protected void engineUpdate(byte[] input, int offset, int len) {

        /**
         * Messege detail code.
         * short
         */
        short messageDetail = 0;

        try {
			// The range is passed to the core unchanged; an update before engineInit ends in
			// IllegalStateException, and a length the core refuses ends in NullPointerException.
			fCoreMac.update(input, offset, len);

		} catch (CoreCryptoException e) {
			messageDetail = e.getReason();

			if(messageDetail == 2) {
				// Not Initialized.
				throw new IllegalStateException("Don't initialized");
			} else if(messageDetail == 516) {
				// Bad data size.
				throw new NullPointerException("Illegal data length");
			} else {
				// Other Core Error
				throw new NullPointerException("Core crypto error:" + messageDetail);
			}
		}
    }

    /**
     * Return HMAC-MD5 signature.
     * @return byte[] HMAC-MD5 signature
     * @exception IllegalStateException not initialized MacSpi
     * @exception NullPointerException MAC Operation Fail, Invalid Datalength
     */
    protected byte[] engineDoFinal() {
        /**
         * byte array for Signatrue.
         * byte[]
         */
        byte[] buffer = null;

        /**
         * signature length.
         * int
         */
        int length = 0;

        /**
         * Messege detail code.
         * short
         */
        short messageDetail = 0;

        try {
            // The MAC length is read first so the output buffer is sized from the core signature's
            // own length.
            length = fCoreMac.getLength();

        } catch (CoreCryptoException e) {

            messageDetail = e.getReason();
            if(messageDetail == 2) {
                // Not Initialized.
                throw new IllegalStateException("Don't initialized");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
         }

        buffer = new byte[length];

        try {
			// sign is called with a null input and zero length, so it only finishes the data
			// already fed by engineUpdate and writes the MAC into buffer at offset 0.
			fCoreMac.sign(null, 0, 0, buffer, 0);
            return buffer;

		} catch (CoreCryptoException e) {
			messageDetail = e.getReason();

			if(messageDetail == 2) {
				// Not Initialized.
				throw new IllegalStateException("Don't initialized");
			} else if(messageDetail == 516) {
				// Bad data size.
				throw new NullPointerException("Illegal data length");
			} else {
				// Other Core Error
				throw new NullPointerException("Core crypto error:" + messageDetail);
			}
		}
    }

    /**
     * Initialize HMAC-MD5 session.
     * Install the CoreHMACKey instance to the CoreSignature instance again.
     * @exception IllegalStateException not initialized MacSpi or 
	 * 	bad key data, key type or parameters.
     */
    protected void engineReset() {

    	/**
	     * Messege detail code.
	     * short
	     */
	    short messageDetail = 0;

    	// A null fCoreKey means engineInit never reached key building, so there is nothing to bind
    	// again.
    	if(fCoreKey == null) {
    		throw new IllegalStateException("MAC provider has not been initialized yet.");
    	}

        try {
            // engineReset declares no checked exceptions. So the key-data, key-type and parameter
            // failures that engineInit reports as InvalidKeyException or NullPointerException are
            // raised here as IllegalStateException.
            fCoreMac.init(fCoreKey, (byte)3);

        } catch(CoreCryptoException e) {

			messageDetail = e.getReason();

            if(messageDetail == 258) {
                // Bad Key data.
                throw new IllegalStateException("Invalid key data");
            } else if(messageDetail == 257) {
                // Bad Key type.
                throw new IllegalStateException("Invalid key type");
            } else if(messageDetail == 1) {
                // Bad Parameter.
                throw new IllegalStateException("Invalid parameters");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }
    }

    /**
     * method required for Cloneable
     * @exception CloneNotSupportedException object can't clone
     * @exception java.security.ProviderException Internal Error.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // super.clone copies only the field references, so the signature is replaced with
            // getClone's result and the key with a newly built one.
            HmacMD5Mac obj =  (HmacMD5Mac)super.clone();
            obj.setMacCore(fCoreMac.getClone());

            if(fCoreKey != null) {
                // The key is read back from the core as getSize()/8 bytes (128 bits gives 16
                // bytes) and rebuilt with the same 16-byte rule that engineInit uses.
                byte[] keyBytes = new byte[fCoreKey.getSize()/8];
                fCoreKey.getKey(keyBytes,0);

                if(keyBytes.length == 16) {
                    obj.fCoreKey = (CoreHMACKey)CoreKeyBuilder.buildKey(
                        CoreKeyBuilder.TYPE_HMAC_MD5,CoreKeyBuilder.LEN_HMAC_MD5_128);
                } else {
                    obj.fCoreKey = (CoreHMACKey)CoreKeyBuilder.buildKey(
                        CoreKeyBuilder.TYPE_HMAC_MD5,
                        CoreKeyBuilder.LEN_HMAC_MD5_ANY);
                }
                
                // The rebuilt key gives the copy its own key object, which engineReset on the copy
                // binds to its signature.
                obj.fCoreKey.setKey(keyBytes,0,keyBytes.length);            	
            }
            
            // When the original was never initialized, fCoreKey stays null in the copy as well.
            return obj;
        } catch (CoreCryptoException e) {
            // Core reason 4 becomes CloneNotSupportedException; any other core failure during
            // cloning becomes ProviderException.
            if(e.getReason()==4) {
                throw new CloneNotSupportedException();
            }
            else {
                // UnknownCryptoException
                throw new ProviderException("InternalError: Unknown core error type");
            }
        }
    }

    /**
     * set HMAC-MD5 object instance.
     * @param obj HMAC-MD5 object instance.
     */
    private void setMacCore(CoreSignature obj) {
        // Replaces the signature object; clone uses it on the copy.
        fCoreMac = obj;
    }

    /**
     * set HMAC key instance.
     * @param key HMAC key object.
     */
    private void setKeyCore(CoreHMACKey key) {
    	fCoreKey = key;
    }    
}
