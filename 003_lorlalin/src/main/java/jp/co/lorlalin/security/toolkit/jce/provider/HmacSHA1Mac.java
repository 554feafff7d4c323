/*
 * Adapts a crypto-core HMAC-SHA1 signature engine to the JCE MacSpi contract. The constructor
 * obtains the core engine, and engineInit checks the key, copies its bytes into a core HMAC key
 * and initialises the engine with it. Both update methods feed bytes straight through, and
 * engineDoFinal sizes the output from the engine and signs what was fed. engineReset repeats the
 * init with the stored key, and clone duplicates the engine and rebuilds a separate key object.
 * Core failures are turned into JCE exceptions by their reason code.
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

public final class HmacSHA1Mac extends MacSpi implements Cloneable {

	/**
	 * Built by engineInit and kept so that engineReset and clone can reuse it; it stays null until
	 * the first init succeeds, which engineReset checks.
	 */
	private CoreHMACKey	fCoreKey	= null;

	/**
	 * Created once in the constructor; every update, length and sign call goes through this
	 * engine.
	 */
	private CoreSignature	fCoreMac	= null;

	public HmacSHA1Mac() {
		short reason = 0;

		fCoreKey = null;

		try {
			// 1808: HMAC-SHA1 algorithm id of the crypto core
			fCoreMac = CoreSignature.getInstance(CoreSignature.ALG_HMAC_SHA1);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			// A constructor cannot throw checked exceptions, so reasons 3 and 0 get fixed messages
			// and any other reason is put in the message text.
			if (reason == 3) {
				throw new NullPointerException("No such algorithm");
			}

			if (reason == 0) {
				throw new NullPointerException("General error");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}
	}

	/**
	 * The length is read from the core engine, and reason 2 becomes IllegalStateException.
	 */
	protected int engineGetMacLength() {
		short reason = 0;

		int internalResult = 0;

		try {
			internalResult = fCoreMac.getLength();
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 2) {
				throw new IllegalStateException("Don't initialized");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		return internalResult;
	}

	protected void engineInit(Key key, AlgorithmParameterSpec param)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
		short reason = 0;

		byte keyByteArray[] = null;

		String tempAlgoithm = null;

		// Only a null parameter spec is accepted, because HMAC-SHA1 here takes no parameters.
		if (param != null) {
			throw new InvalidAlgorithmParameterException("Invalid parameter");
		}

		try {
			// A null key throws NullPointerException here, which is reported as
			// InvalidKeyException; a key with no encoded form fails at the null check below.
			keyByteArray = key.getEncoded();
		} catch (NullPointerException e) {
			throw new InvalidKeyException("Don't support encoding key");
		}

		if (keyByteArray == null) {
			throw new InvalidKeyException("Don't support encoding key");
		}

		try {
			tempAlgoithm = key.getAlgorithm();
		} catch (NullPointerException e) {
			throw new InvalidKeyException("Invalid key algorithm");
		}

		// The name must match "HmacSHA1" exactly, including case.
		if (!tempAlgoithm.equals("HmacSHA1")) {
			throw new InvalidKeyException("Invalid key algorithm");
		}

		try {
			// 113: HMAC key type; a 20-byte key is built as a 160-bit key
			if (keyByteArray.length == 20) {
				fCoreKey = (CoreHMACKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_HMAC_SHA1,
							CoreKeyBuilder.LEN_HMAC_SHA1_160);
			} else {
				// Any other length, for example a 16-byte key, is built with size argument 0
				// rather than a bit count.
				fCoreKey = (CoreHMACKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_HMAC_SHA1,
							CoreKeyBuilder.LEN_HMAC_SHA1_ANY);
			}
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 257) {
				throw new InvalidKeyException("Invalid key type");
			}

			if (reason == 259) {
				throw new InvalidKeyException("Invalid key length");
			}

			if (reason == 0) {
				throw new NullPointerException("General error");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		// The order is build, then setKey, then init; the engine must not be initialised with a
		// key that has not yet been filled.
		try {
			fCoreKey.setKey(keyByteArray, 0, keyByteArray.length);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 259) {
				throw new InvalidKeyException("Invalid key length");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		try {
			// engineReset repeats this same call with the same mode argument, so any change here
			// must also be made there.
			fCoreMac.init(fCoreKey, (byte) 3);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 258) {
				throw new InvalidKeyException("Invalid key data");
			}

			if (reason == 257) {
				throw new InvalidKeyException("Invalid key type");
			}

			if (reason == 1) {
				throw new NullPointerException("Invalid parameters");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		return;
	}

	protected void engineUpdate(byte input) {
		// The byte is put in a one-element array so that it goes through the same core update as
		// the bulk method.
		byte tempData[] = { 0 };

		short reason = 0;

		tempData[0] = input;

		try {
			fCoreMac.update(tempData, 0, 1);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 2) {
				throw new IllegalStateException("Don't initialized");
			}

			if (reason == 516) {
				throw new NullPointerException("Illegal data length");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		return;
	}

	protected void engineUpdate(byte input[], int offset, int len) {
		short reason = 0;

		try {
			fCoreMac.update(input, offset, len);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 2) {
				throw new IllegalStateException("Don't initialized");
			}

			if (reason == 516) {
				throw new NullPointerException("Illegal data length");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		return;
	}

	/**
	 * Exactly getLength bytes are allocated, and sign then writes the MAC of everything already
	 * passed to update into that array.
	 */
	protected byte[] engineDoFinal() {
		byte signatureArray[] = null;

		int signatureLength = 0;

		short reason = 0;

		try {
			signatureLength = fCoreMac.getLength();
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 2) {
				throw new IllegalStateException("Don't initialized");
			}

			throw new NullPointerException("Core crypto error:" + reason);

		}

		signatureArray = new byte[signatureLength];

		try {
			// A null input with length 0 adds no further data, so the result covers only the
			// earlier updates and is written from offset 0.
			fCoreMac.sign(null, 0, 0, signatureArray, 0);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 2) {
				throw new IllegalStateException("Don't initialized");
			}

			if (reason == 516) {
				throw new NullPointerException("Illegal data length");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		return signatureArray;
	}

	/**
	 * The engine is re-initialised with the stored key, which discards any buffered input. Reset
	 * declares no checked exceptions, so key failures are reported as IllegalStateException
	 * instead.
	 */
	protected void engineReset() {
		short reason = 0;
		if (fCoreKey == null) {
			throw new IllegalStateException("MAC provider has not been initialized yet.");
		}

		try {
			fCoreMac.init(fCoreKey, (byte) 3);
		} catch (CoreCryptoException e) {
			reason = e.getReason();

			if (reason == 258) {
				throw new IllegalStateException("Invalid key data");
			}

			if (reason == 257) {
				throw new IllegalStateException("Invalid key type");
			}

			if (reason == 1) {
				throw new IllegalStateException("Invalid parameters");
			}

			throw new NullPointerException("Core crypto error:" + reason);
		}

		return;
	}

	public Object clone() throws CloneNotSupportedException {
		try {
			// super.clone copies only the field references, so the engine and the key are both
			// replaced below to avoid state shared with the original.
			HmacSHA1Mac obj = (HmacSHA1Mac) super.clone();

			obj.setMacCore(fCoreMac.getClone());

			byte[] buffer;

			int tmpKeySize = 0;

			if (fCoreKey != null) {
				tmpKeySize = fCoreKey.getSize();
				// getSize is in bits; for example, 160 bits gives a 20-byte buffer, which is
				// rebuilt below with size 160.
				buffer = new byte[tmpKeySize / Byte.SIZE];
				fCoreKey.getKey(buffer, 0);
				if (buffer.length == 20) {
					obj.fCoreKey = (CoreHMACKey) CoreKeyBuilder.buildKey(
								CoreKeyBuilder.TYPE_HMAC_SHA1,
								CoreKeyBuilder.LEN_HMAC_SHA1_160);
				} else {
                   obj.fCoreKey = (CoreHMACKey) CoreKeyBuilder.buildKey(
					            CoreKeyBuilder.TYPE_HMAC_SHA1, CoreKeyBuilder.LEN_HMAC_SHA1_ANY);
				}
				obj.fCoreKey.setKey(buffer, 0, buffer.length);
			}

			return obj;
		} catch (CoreCryptoException e) {
			// Reason 4 means the core cannot clone and becomes CloneNotSupportedException; any
			// other core failure becomes ProviderException.
			if (e.getReason() == 4) {
				throw new CloneNotSupportedException();
			} else {
				throw new ProviderException("InternalError: Unknown core error type");
			}
		}
	}

	/**
	 * Used by clone to attach the duplicated engine to the new object.
	 */
	private void setMacCore(CoreSignature obj) {
		fCoreMac = obj;
	}

	private void setKeyCore(CoreHMACKey key) {
		fCoreKey = key;
	}

}
