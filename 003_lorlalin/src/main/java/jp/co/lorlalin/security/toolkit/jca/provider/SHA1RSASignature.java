/*
 * Adapts a core signature engine to the JCA SignatureSpi contract for SHA1withRSA signing and
 * verification. An init method converts the JCA RSA key into a core key by copying each BigInteger
 * component as a byte array, then initialises the single core signature in signing or verifying
 * mode. The update methods then feed message bytes to the core engine, and the sign or verify
 * methods finish with an empty final input, so the result covers only the updated data. The JCA
 * keys are also kept in fields, which toString and clone read. Core failures carry a numeric
 * reason, which each method maps to InvalidKeyException, SignatureException or ProviderException.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature;

/**
 * <h3>SHA1RSA signature</h3>
 * <p>
 * Basic functionality for SHA1RSA signatures.
 */
public final class SHA1RSASignature extends SignatureSpi implements
		Cloneable {
	/***************************************************************************
	 * The underlying CoreSignature.
	 **************************************************************************/
	private CoreSignature fCoreSignature = null;

	/***************************************************************************
	 * The private key this signature was initialised with for signing.
	 **************************************************************************/
	private Key fPrivateKey = null;

	/***************************************************************************
	 * The public key this signature was initialised with for verification.
	 **************************************************************************/
	private Key fPublicKey = null;

	/***************************************************************************
	 * Eol String.
	 **************************************************************************/
	private final String LINE_SEP = System.getProperty("line.separator");

	/***************************************************************************
	 * Creates the SHA1RSASignature and an underlying CoreSignature.
	 * 
	 **************************************************************************/
	public SHA1RSASignature() throws NoSuchAlgorithmException {
		try {
			// The core engine is chosen by this numeric identifier; reason 3 becomes
			// NoSuchAlgorithmException and every other reason becomes ProviderException.
			fCoreSignature = CoreSignature.getInstance(CoreSignature.ALG_RSA_SHA1_PKCS_v15);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 3) {
				throw new NoSuchAlgorithmException("Algorithm not supported");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Returns a clone of this Signature.
	 * 
	 * @exception CloneNotSupportedException the core signature cannot be cloned.
	 * @return a clone of this Signature.
	 **************************************************************************/
	public Object clone() throws CloneNotSupportedException {
		try {
			// super.clone copies fields shallowly, so the core signature is replaced next to keep
			// the clone's accumulated data and mode independent of the original.
			SHA1RSASignature sha1Sig = (SHA1RSASignature) super.clone();

			sha1Sig.fCoreSignature = fCoreSignature.getClone();
			// The random source and both JCA keys are shared by reference with the clone, not
			// copied.
			sha1Sig.appRandom = appRandom;
			sha1Sig.fPrivateKey = fPrivateKey;
			sha1Sig.fPublicKey = fPublicKey;

			return sha1Sig;
		} catch (CoreCryptoException ex) {
			throw new CloneNotSupportedException("Clone not supported");
		}
	}

	/***************************************************************************
	 * Initialises the signature object with a private key.
	 * 
	 * @param inPrivateKey the private key to use for signing.
	 * @exception InvalidKeyException the key is invalid.
	 **************************************************************************/
	protected void engineInitSign(PrivateKey inPrivateKey) throws InvalidKeyException {

		Key priv;

		// RSAPrivateCrtKey extends RSAPrivateKey, so this rejects anything that is not an
		// RSAPrivateKey; a null key also fails instanceof and is reported with "null" in the
		// message.
		if ((!(inPrivateKey instanceof RSAPrivateCrtKey)) && (!(inPrivateKey instanceof RSAPrivateKey))) {
			throw new InvalidKeyException("Not a RSA private key: " + inPrivateKey);
		}

		// Declare & initialize Data members
		BigInteger bModulus = null;
		BigInteger bPublicExponent = null;
		BigInteger bPrivateExponent = null;
		BigInteger bPrimeP = null;
		BigInteger bPrimeQ = null;
		BigInteger bPrimeExponentP = null;
		BigInteger bPrimeExponentQ = null;
		BigInteger bCrtCoefficient = null;
		// These arrays hold the big-endian two's-complement forms that the core key setters take.
		byte[] priModulus = null;
		byte[] priPublicExponent = null;
		byte[] priPrivateExponent = null;
		byte[] priPrimeP = null;
		byte[] priPrimeQ = null;
		byte[] priPrimeExponentP = null;
		byte[] priPrimeExponentQ = null;
		byte[] priCrtCoefficient = null;

		priv = null;

		CoreRSAPrivateKey coreRSAPrivateKey = null;
		CoreRSAPrivateCrtKey coreRSAPrivateCrtKey = null;

		// The CRT type is tested first because a CRT key is also an RSAPrivateKey; testing in the
		// other order would route CRT keys to the plain branch and drop their CRT parameters.
		try {
			// Check the Key type
			if (inPrivateKey instanceof RSAPrivateCrtKey) {
				// if the key is instance of RSAPrivateCrtKEY.
				priv = (RSAPrivateCrtKey) inPrivateKey;

				// Get Data from JAVA Key
				bModulus = ((RSAPrivateCrtKey) priv).getModulus();
				bPublicExponent = ((RSAPrivateCrtKey) priv).getPublicExponent();
				bPrivateExponent = ((RSAPrivateCrtKey) priv).getPrivateExponent();
				bPrimeP = ((RSAPrivateCrtKey) priv).getPrimeP();
				bPrimeQ = ((RSAPrivateCrtKey) priv).getPrimeQ();
				bPrimeExponentP = ((RSAPrivateCrtKey) priv).getPrimeExponentP();
				bPrimeExponentQ = ((RSAPrivateCrtKey) priv).getPrimeExponentQ();
				bCrtCoefficient = ((RSAPrivateCrtKey) priv).getCrtCoefficient();

				// Convert to Byte Array
				priModulus = bModulus.toByteArray();
				// toByteArray can add a leading zero byte: a 2048-bit modulus with its top bit set
				// gives 257 bytes, and the full length is passed to each setter.
				priPublicExponent = bPublicExponent.toByteArray();
				priPrivateExponent = bPrivateExponent.toByteArray();
				priPrimeP = bPrimeP.toByteArray();
				priPrimeQ = bPrimeQ.toByteArray();
				priPrimeExponentP = bPrimeExponentP.toByteArray();
				priPrimeExponentQ = bPrimeExponentQ.toByteArray();
				priCrtCoefficient = bCrtCoefficient.toByteArray();

				// Set to CoreRSAKey
				coreRSAPrivateCrtKey = (CoreRSAPrivateCrtKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_CRT_PRIVATE,
						CoreKeyBuilder.LEN_RSA_ANY);

				// Set the RSA Modulus and RSA Private Exponent.
				coreRSAPrivateCrtKey.setModulus(priModulus, 0, priModulus.length);
				coreRSAPrivateCrtKey.setPrivateExponent(priPrivateExponent, 0, priPrivateExponent.length);

				// Setting CRT parameters
				coreRSAPrivateCrtKey.setPrimeP(priPrimeP, 0, priPrimeP.length);
				// All five CRT components are set before init, so the core key is complete when
				// the signature is initialised with it.
				coreRSAPrivateCrtKey.setPrimeQ(priPrimeQ, 0, priPrimeQ.length);
				coreRSAPrivateCrtKey.setPrimeExponentP(priPrimeExponentP, 0, priPrimeExponentP.length);
				coreRSAPrivateCrtKey.setPrimeExponentQ(priPrimeExponentQ, 0, priPrimeExponentQ.length);
				coreRSAPrivateCrtKey.setCrtCoefficient(priCrtCoefficient, 0, priCrtCoefficient.length);

				// Initialise the core core signature with CRT Key.
				fCoreSignature.init(coreRSAPrivateCrtKey, (byte) 3);

			} else {
				// if the key is instance of RSAPrivateKEY
				priv = (RSAPrivateKey) inPrivateKey;

				// Get Exponent value and Modulus value form RSAPrivateKey
				bModulus = ((RSAPrivateKey) priv).getModulus();
				bPrivateExponent = ((RSAPrivateKey) priv).getPrivateExponent();

				// Convert BigInteger value to bytes
				priModulus = bModulus.toByteArray();
				// Only the modulus and private exponent are available in this branch, so the core
				// key is built as a non-CRT key with a different type code.
				priPrivateExponent = bPrivateExponent.toByteArray();

				// Set the RSA Modulus and private exponent in CoreRSAKey
				coreRSAPrivateKey = (CoreRSAPrivateKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);

				// Set the RSA Modulus and RSA Private Exponent.
				coreRSAPrivateKey.setModulus(priModulus, 0, priModulus.length);
				coreRSAPrivateKey.setPrivateExponent(priPrivateExponent, 0, priPrivateExponent.length);

				// Initialise the core signature with the NON-CRT Key
				fCoreSignature.init(coreRSAPrivateKey, (byte) 3);
			}
			// The key is recorded only after the core engine accepted it, so a failed init leaves
			// any earlier private key in place.
			fPrivateKey = priv;
		} catch (CoreCryptoException e) {
			// Reasons 257, 258, 259 and 1 are reported as InvalidKeyException with specific
			// messages; any other reason means the provider itself failed.
			short errorCode = e.getReason();
			if (errorCode == 257) {
				throw new InvalidKeyException("Key type not supported");
			} else if (errorCode == 258) {
				throw new InvalidKeyException("Invalid key data");
			} else if (errorCode == 259) {
				throw new InvalidKeyException("Key length not supported");
			} else if (errorCode == 1) {
				throw new InvalidKeyException("Invalid parameters");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Initialises the signature object with a public key.
	 * 
	 * @param inPublicKey the public key to use for verification.
	 * @exception InvalidKeyException the key is invalid.
	 **************************************************************************/
	protected void engineInitVerify(PublicKey inPublicKey) throws InvalidKeyException {
		// Only RSAPublicKey instances are accepted; null fails instanceof and is rejected here
		// too.
		if (!(inPublicKey instanceof RSAPublicKey)) {
			throw new InvalidKeyException("Not a RSA public key: " + inPublicKey);
		}

		RSAPublicKey pub = (RSAPublicKey) inPublicKey;
		// The public key is stored before the core key is built, so it stays recorded even if core
		// initialisation then fails; fPrivateKey is not cleared by this method.
		fPublicKey = pub;

		// Declare & initialize Data members
		BigInteger bModulus = null, bPublicExponent = null;
		CoreRSAPublicKey coreRSAPublicKey = null;

		// Get Exponent value and Modulus value form RSAPublicKey
		bModulus = pub.getModulus();
		bPublicExponent = pub.getPublicExponent();

		// Convert BigInteger value to bytes
		byte[] pubModulus = bModulus.toByteArray();
		// toByteArray output, including any leading zero byte, is passed whole to the core
		// setters.
		byte[] pubPublicExponent = bPublicExponent.toByteArray();

		// The core public key is built, filled and used to initialise the core signature in verify
		// mode; any core reason is mapped below exactly as in engineInitSign.
		try {
			// Get instance of core RSAPublic Key
			coreRSAPublicKey = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC, CoreKeyBuilder.LEN_RSA_ANY);

			// Set the RSA Modulus and RSA Public Exponent in CoreRSAPublicKey
			coreRSAPublicKey.setModulus(pubModulus, 0, pubModulus.length);
			coreRSAPublicKey.setPublicExponent(pubPublicExponent, 0, pubPublicExponent.length);

			// Initialise the core signature with the public key for verification
			fCoreSignature.init(coreRSAPublicKey, (byte) 4);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 257) {
				throw new InvalidKeyException("Key type not supported");
			} else if (errorCode == 258) {
				throw new InvalidKeyException("Invalid key data");
			} else if (errorCode == 259) {
				throw new InvalidKeyException("Key length not supported");
			} else if (errorCode == 1) {
				throw new InvalidKeyException("Invalid parameters");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Signs the accumulated hash.
	 * 
	 * @exception SignatureException the signature is not initialised or the
	 *                data length is illegal.
	 * @return the signature bytes.
	 **************************************************************************/
	protected byte[] engineSign() throws SignatureException {
		// The buffer is sized from the core engine's reported signature length, which is an upper
		// bound on what sign writes.
		byte[] sigBuff = null;

		try {

			// Allocate the output signature buffer
			sigBuff = new byte[fCoreSignature.getLength()];

			// Sign with CoreSignature
			// Create an empty input buffer
			byte[] dummy = new byte[0];
			// Signing with an empty input only finishes the data supplied through engineUpdate;
			// the return value is the number of bytes actually written.
			int len = fCoreSignature.sign(dummy, 0, 0, sigBuff, 0);

			// A short result is trimmed to an exact-size copy: if the buffer is 256 bytes and sign
			// writes 255, a new 255-byte array is returned.
			if (len >= sigBuff.length) {

				// Signature fills the whole buffer

				return sigBuff;
			} else {

				// Signature is smaller - have to copy it to the correct size buffer

				byte[] changeBuf = new byte[len];
				System.arraycopy(sigBuff, 0, changeBuf, 0, len);

				return changeBuf;
			}
		} catch (CoreCryptoException e) {
			// Reason 2 means the core engine was not initialised, and 516 means a data length
			// problem; both become SignatureException, and any other reason becomes
			// ProviderException.
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			} else if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Verifies the accumulated hash against the signature.
	 * 
	 * @param inSignature the signature to check.
	 * @return true if the signature was verified, false if not.
	 * @exception SignatureException the signature is invalid.
	 **************************************************************************/
	protected boolean engineVerify(byte[] inSignature) throws SignatureException {
		try {
			// Create an empty input buffer
			byte[] dummy = new byte[0];
			// The whole array is treated as the signature, and the empty data argument makes the
			// core engine check only the bytes already passed to update.
			return fCoreSignature.verify(dummy, 0, 0, inSignature, 0, inSignature.length);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			// Reason 515 is added here to report padding that does not check out; the other
			// reasons map as in engineSign.
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			} else if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else if (errorCode == 515) {
				throw new SignatureException("Bad padding");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Initialises this signature engine with the specified parameter set.
	 * 
	 * @param inParams the parameters.
	 * @exception InvalidAlgorithmParameterException always, no parameters are
	 *                supported.
	 **************************************************************************/
	protected void engineSetParameter(AlgorithmParameterSpec inParams) throws InvalidAlgorithmParameterException {
		// No algorithm parameter spec is accepted, whatever its type.
		throw new InvalidAlgorithmParameterException();
	}

	/***************************************************************************
	 * Sets the specified algorithm parameter to the specified value.
	 * 
	 * @param inParam the string name of the parameter.
	 * @param inValue the object that represents the parameter value.
	 * @exception InvalidParameterException always, no parameters are supported.
	 **************************************************************************/
	protected void engineSetParameter(String inParam, Object inValue) throws InvalidParameterException {
		// String-named parameters are likewise always rejected.
		throw new InvalidParameterException();
	}

	/***************************************************************************
	 * Returns null.
	 * 
	 * @return algorithm parameters.
	 **************************************************************************/
	protected AlgorithmParameters engineGetParameters() {

		AlgorithmParameters cAlgParame = null;
		// Always null, so callers see no parameters for this signature.
		return cAlgParame;
	}

	/***************************************************************************
	 * Get the value of the specified algorithm parameter.
	 * 
	 * @param inKey the name of the parameter.
	 * @return never returns.
	 * @exception InvalidParameterException always, no parameters are supported.
	 **************************************************************************/
	protected Object engineGetParameter(String inKey) {
		// Always throws, so no named parameter can be read.
		throw new InvalidParameterException();
	}

	/***************************************************************************
	 * Updates the data to be signed or verified using the specified byte.
	 * 
	 * @param inByte the byte to add to the signature.
	 * @exception SignatureException this signature has not been initialised.
	 **************************************************************************/
	protected void engineUpdate(byte inByte) throws SignatureException {
		try {
			// The byte is wrapped in a one-element array because the core engine only accepts
			// array ranges.
			fCoreSignature.update(new byte[] { inByte }, 0, 1);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			} else if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Updates the data to be signed or verified using the specified array of
	 * buffer.
	 * 
	 * @param inData the buffer.
	 * @param inOff the offset.
	 * @param inLen the maximum number of bytes to use.
	 * @exception SignatureException this signature has not been initialised.
	 **************************************************************************/
	protected void engineUpdate(byte[] inData, int inOff, int inLen) throws SignatureException {
		try {
			// The range is passed to the core engine without local bounds checks; reasons map as
			// in the single-byte update.
			fCoreSignature.update(inData, inOff, inLen);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			} else if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else {
				throw new ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	/***************************************************************************
	 * Helper method to print the Signature in readable format.
	 * 
	 * @return the signature as a string.
	 **************************************************************************/
	public String toString() {
		// Only public key details are printed, in hexadecimal: an exponent of 65537 appears as
		// 10001. Private key material is never included.
		String sBuf = "SHA1withRSA Signature";
		if (fPublicKey != null) {
			sBuf += LINE_SEP + "\t PublicExponent : " + ((RSAPublicKey) fPublicKey).getPublicExponent().toString(16);
			sBuf += LINE_SEP + "\t PublicModulus  : " + ((RSAPublicKey) fPublicKey).getModulus().toString(16);
		}
		// The uninitialised marker appears only when neither key has been set, so after a signing
		// init only the title line is returned.
		if ((fPublicKey == null) && (fPrivateKey == null)) {
			sBuf += LINE_SEP + "\tUNINIIALIZED";
		}
		return sBuf;
	}

	/**
	 * Calls engineInitSign(PrivateKey).
	 * 
	 * @param privateKey the non-null Private key.
	 * @param random the SecureRandom.
	 * @exception InvalidKeyException if the key is invalid.
	 */
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {

		// The random source is ignored; signing here never draws random values.
		engineInitSign(privateKey);
		// Since we are not needing any random value we do not use
		// secure random.
	}

	/**
	 * Finishes the generation step.
	 * 
	 * @param inOutbuf the buffer to store signature bytes.
	 * @param inOffset the offset within buf.
	 * @param inLen the length of signed bytes.
	 * @return the number of bytes generated.
	 * @exception SignatureException if it is not proper state.
	 */
	protected int engineSign(byte[] inOutbuf, int inOffset, int inLen)
			throws SignatureException {
		if (inOutbuf == null) {
			throw new IllegalArgumentException("No output buffer given");
		}

		// The signature is produced before the buffer checks below, so a rejected buffer is
		// detected only after the core engine has already signed.
		byte[] bSig = engineSign();
		// The caller's length must cover the whole signature: inLen 128 with a 256-byte signature
		// is refused rather than returning part of it.
		if (inLen < bSig.length) {
			throw new SignatureException("Partial signatures not returned");
		}

		// The space from the offset to the end of the array must also hold the signature,
		// independent of inLen.
		if (inOutbuf.length - inOffset < bSig.length) {
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");
		}

		System.arraycopy(bSig, 0, inOutbuf, inOffset, bSig.length);

		// Returns the number of bytes copied, which is the full signature length.
		return bSig.length;
	}

	/**
	 * Verifies the passed-in signature.
	 * 
	 * @param inSigBytes the inputs signature which needs to be verified.
	 * @param inOffset the offset to start from in the array of bytes.
	 * @param inLength the number of bytes to verify.
	 * @return true if verification is successful, false otherwise.
	 * @exception SignatureException if this signature scheme is not initialized
	 *                properly.
	 */
	protected boolean engineVerify(byte[] inSigBytes, int inOffset,
			int inLength) throws SignatureException {
		if (inSigBytes == null) {
			throw new IllegalArgumentException("No input buffer given");
		}

		// Negative values and windows past the end are rejected: offset 4 with length 256 on a
		// 300-byte array ends at 260 and passes.
		if (inOffset < 0 || inLength < 0
				|| (inOffset + inLength) > inSigBytes.length) {
			throw new IllegalArgumentException(
					"Input buffer too small for specified offset and length");
		}

		// The window is copied into its own array because the single-argument verify treats its
		// whole argument as the signature; in the example above it copies bytes 4 to 259.
		byte[] wBytes = new byte[inLength];
		System.arraycopy(inSigBytes, inOffset, wBytes, 0, inLength);
		return engineVerify(wBytes);
	}
}
