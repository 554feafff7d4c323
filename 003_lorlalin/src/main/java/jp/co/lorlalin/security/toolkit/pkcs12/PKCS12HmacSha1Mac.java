/*
 * Computes or checks an HMAC-SHA1 MAC whose key is derived from a password. The constructor
 * obtains a core signature for the ALGORITHM code and registers it with PKCS12Mac. init derives a
 * 20-byte MAC key from the password and the PBE parameters' salt and iteration count, wraps it in
 * a core HMAC key and initializes the signature through the superclass.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature;

/**
 * Class representing the HmacSha1 Mac Object.
 * <br>
 * mac is calculated from input data and type of signature identifying
 * algorithm SHA1_HMAC.<br>
 * The MAC key is derived from the password as described in PKCS#12.<br>
 */
public class PKCS12HmacSha1Mac extends PKCS12Mac {

	/** Signature.<br> */
	private CoreSignature			fSignature = null;

	/** the size of the key.<br> */
	private final int KEY_SIZE		= 160;

	/** Core HMACKey Type.<br> */
	private final byte CORE_KEY_TYPE = 113;

	/** Core HMACKey Length.<br> */
	private final short CORE_KEY_SIZE = (short)160;

	/** HMacSHA1.<br> */
	private final short ALGORITHM = (short)0x710;

	/**
	 * constructor of PKCS12HmacSha1Mac.
	 *
	 *
	 * @throws PKCS12CipherException following exceptions to occur<br>
	 *                                 Core Crypto Exceptions.
	 */
	public PKCS12HmacSha1Mac()throws PKCS12CipherException{
		try{
			// The signature is registered with the superclass so that its later calls use this
			// instance; reason 3 gets its own message, and any other reason carries the core
			// exception's message.
			fSignature = CoreSignature.getInstance(ALGORITHM);
			super.setCoreSignature(fSignature);
		}catch(CoreCryptoException e){
			if(e.getReason()== 3){
				throw new PKCS12CipherException("Internal Error:No such algorithm");
			}
			else{
				throw new PKCS12CipherException("Internal Error:"+e.getMessage());
			}
		}
	}

	/**
	 * initialazing process Signature.
	 * Derives the MAC key from the password and initializes the signature.
	 *
	 * @param inMode In Signature mode, must be 3 (sign) or 4 (verify).
	 * @param inPassword In Password, must not be null.
	 * @param inParameter the data of parameters needed to Mac operation, must not be null.
	 *
	 * @throws PKCS12CipherException if underlying CoreMessageDigest has occurs error.
	 * @throws IllegalArgumentException if inMode isn't 3 or 4.
	 * @throws IllegalArgumentException if inPassword is null.
	 * @throws IllegalArgumentException if inParameter is null.
	 */
	@Override
	public void init(byte inMode, PKCS12Password inPassword, PKCS12PbeParams inParameter)throws PKCS12CipherException{

		// Only modes 3 and 4 are accepted, and they are passed unchanged to initCoreSignature.
		if (inMode != 3 && inMode != 4){
			throw new IllegalArgumentException("Illegal Mode");
		}
		if (inPassword == null){
			throw new IllegalArgumentException("Illegal PKCS12Password");
		}
		if (inParameter == null){
			throw new IllegalArgumentException("Illegal PKCS12PBEParameter");
		}

		try{
			/* generate MacKey */
			PKCS12Sha1DeriveKeyAndIV sha1Random =new PKCS12Sha1DeriveKeyAndIV();
			try{
				// The ID_MACKEY purpose byte makes these bytes differ from the encryption key and
				// IV derived from the same password and salt; an iteration count beyond int range
				// becomes IllegalArgumentException rather than PKCS12CipherException.
				sha1Random.init(PKCS12Sha1DeriveKeyAndIV.ID_MACKEY,inParameter.getSalt().getBytes(),
																	inParameter.getIterationCount().getInteger(),KEY_SIZE);
				}catch(ASN1OutOfRangeException ex){
					throw new IllegalArgumentException("IterationCount is over the range of int");
				}

			// KEY_SIZE is in bits, so the buffer is 160/8 = 20 bytes, matching the resultSize that
			// generateData fills.
			byte[] sha1Key = new byte[KEY_SIZE/8];
			sha1Random.generateData(sha1Key, 0, inPassword);

			/* Build the HMAC key and initialize the signature with it */
			CoreHMACKey hmacKey = (CoreHMACKey) CoreKeyBuilder.buildKey(
			CORE_KEY_TYPE,
			CORE_KEY_SIZE);

			// The whole 20-byte derived key is loaded into the core key built with CORE_KEY_TYPE
			// and CORE_KEY_SIZE.
			hmacKey.setKey(sha1Key, 0, (short)sha1Key.length);

			super.initCoreSignature(hmacKey, inMode);
		}catch(CoreCryptoException e){
			// Reason codes 257 and 259 get their own messages, and any other core failure becomes
			// a generic processing failure.
			if(e.getReason()== 257){
				throw new PKCS12CipherException("Key type not supported");
			}else if(e.getReason()== 259){
				throw new PKCS12CipherException("Key length not supported");
			}else{
				throw new PKCS12CipherException("Internal Error:Failure in processing");
			}
		}


	}

}
