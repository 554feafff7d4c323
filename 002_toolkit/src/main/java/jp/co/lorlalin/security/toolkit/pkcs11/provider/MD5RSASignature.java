package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMessageDigest;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreSignature;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Mechanism;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

/**
 * Final implementation of SignatureSpi Class.(MD5 RSA).
 * 
 * This class implements the Digital-signature algorithm,RSA(according to PKCS
 * #1).<BR>This class is dependent on a smart-card, in general cases.
 * 
 */
public final class MD5RSASignature extends SignatureSpi implements Serializable {
	
	private static final long serialVersionUID = 8829543546084471383L;
	
	/**
	 * Application dependent random number generator, if any.
	 */
	protected SecureRandom appRandom = null;
	/**
	  * Smartcard interface object that will be used.
	 */
	private PKCS11Token fPKCS11Token = null;
	/**
	  * Private key object that will be used.
	 */
	private RSAPrivateCrtKey fPrivateKey = null;
	/**
	 * Public key object that will be used.
	 */
	private RSAPublicKey fPublicKey = null;
	/**
	 * Message digester that will be used.
	 */
	private CoreMessageDigest fCoreMessageDigest = null;
	/**
	 * Signature cryptographic object that will be used.
	 */
	private CoreSignature fCoreSignature = null;
	/**
	 * If it is signature-processing, it becomes true.
	 */
	private boolean fIsSign = false;

	/**
	 * Ans.1 (PKCS#1 Digest-Info Header)
	 */
	private static final byte ASN_MD5[] = { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08,
			0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02,
			0x05, 0x05, 0x00, 0x04, 0x10 };
	
	/**
	 * Constructs a new MD5RSASignature instance.
	 * 
	 * @throws ProviderException
	 *             if no PKCS11Token is available or the core cryptographic
	 *             objects cannot be created
	 */
	public MD5RSASignature() {
		// initialize objects to be referred
		this.fPKCS11Token = MPKCS11Provider.getPKCS11Token();
		if (this.fPKCS11Token == null) {
			throw new ProviderException("PKCS11Token not found");
		}
		try {
			this.fCoreSignature = CoreSignature
					.getInstance(CoreSignature.ALG_RSA_MD5_PKCS_v15);
			this.fCoreMessageDigest = CoreMessageDigest
					.getInstance(CoreMessageDigest.ALG_MD5);
		} catch (CoreCryptoException e) {
			throw new ProviderException("PKCS11Token not found");
		}
	}

	/**
	 * This method is not supported.
	 * 
	 * @throws CloneNotSupportedException
	 *             Always thrown.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone not supported");
	}

	/**
	 * Initialize the object for signature.
	 * <P>
	 * Intialize the uninitialized signature object with a private key.
	 * 
	 * @param privateKey
	 *            the private key of the identity whose signature is going to be
	 *            generated.
	 * 
	 * @exception InvalidKeyException
	 *            if the key is inproper or inconsisitent with this signature
	 *            algorithm.
	 */
	@Override
	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		if (!(privateKey instanceof RSAPrivateCrtKeyImpl)) {
			throw new InvalidKeyException("Not a PKCS11Token RSA private key: "
					+ privateKey);
		}

		RSAPrivateCrtKeyImpl key = (RSAPrivateCrtKeyImpl) privateKey;
		if (this.fPKCS11Token != key.getPKCS11Token()) {
			throw new InvalidKeyException("Not a PKCS11Token RSA private key: "
					+ privateKey);
		}
		this.fPrivateKey = (RSAPrivateCrtKeyImpl) privateKey;
		this.fIsSign = true;
		return;
	}

	/**
	 * Initialize the object for verification.
	 * <P>
	 * Intialize the uninitialized signature object with a public key.
	 * 
	 * @param publicKey
	 *            the public key of the identity whose signature is going to be
	 *            verified.
	 * 
	 * @exception InvalidKeyException
	 *            if the key is inproper or inconsisitent with this signature
	 *            algorithm.
	 */
	@Override
	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		if (!(publicKey instanceof RSAPublicKey)) {
			throw new InvalidKeyException("Not a RSA public key: " + publicKey);
		}
		RSAPublicKey pub = (RSAPublicKey) publicKey;
		this.fPublicKey = pub;

		BigInteger bModulus = pub.getModulus();
		BigInteger bPublicExponent = pub.getPublicExponent();
		CoreRSAPublicKey coreRSAPublicKey = null;
		byte[] pubModulus = bModulus.toByteArray();
		byte[] pubPublicExponent = bPublicExponent.toByteArray();

		try {
			coreRSAPublicKey = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(
					(byte) 64,
					(short) 0);
			coreRSAPublicKey.setModulus(pubModulus, 0, pubModulus.length);
			coreRSAPublicKey.setPublicExponent(pubPublicExponent, 0,
					pubPublicExponent.length);

			this.fCoreSignature.init(coreRSAPublicKey,
					(byte) 4, null, null,
					(short) 0, (short) 0);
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
				throw new ProviderException("Internal Error:"
						+ "Failure in processing");
			}
		}

		this.fPublicKey = (RSAPublicKey) publicKey;
		this.fIsSign = false;
		return;
	}

	/**
	 * Returns the generated signature value.
	 * 
	 * <P>
	 * Returns the generated signature value with padding data. The value is
	 * returned from a smartcard.
	 * 
	 * @return the generated PKCS#1-padded byte array.
	 * 
	 * @throws SignatureException
	 *             if the signature object is not initialized properly or the
	 *             signature algorithm is unable to process the inputs.
	 */
	@Override
	protected byte[] engineSign() throws SignatureException, ProviderException {
		byte[] digest = new byte[16 + MD5RSASignature.ASN_MD5.length];
		byte[] sigBuff = null;

		// It digests here.
		try {
			System.arraycopy(MD5RSASignature.ASN_MD5, (short) 0, digest,
					(short) 0, MD5RSASignature.ASN_MD5.length);
			this.fCoreMessageDigest.doFinal(null, 0,
					0, digest, MD5RSASignature.ASN_MD5.length);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			} else if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else {
				throw new ProviderException("Internal Error:"
						+ "Failure in processing");
			}
		}

		// It signs here.
		try {
			synchronized (this.fPKCS11Token) {
				// CKM_RSA_PKCS
				CK_Mechanism mechanism = new CK_Mechanism(
						1L, null);
				this.fPKCS11Token.C_SignInit(mechanism,
						((RSAPrivateCrtKeyImpl) this.fPrivateKey)
								.getKeyHandle());
				sigBuff = this.fPKCS11Token.C_Sign(digest);
			}	
		} catch (PKCS11Exception e) {
			throw new ProviderException("PKCS#11 device error:"
					+ e.getMessage());
		}
		return sigBuff;
	}

	/**
	 * Verifies the passed-in signature.
	 * 
	 * <P>
	 * Verifies the input signature using 'CoreSignature'.
	 * 
	 * @param sigBytes
	 *            the signature bytes to be verified.
	 * 
	 * @return true if the signature was verified.
	 * 
	 * @throws SignatureException
	 *             if the signature object was not initialized properly, the
	 *             passed-in signature is improperly encoded or of the wrong
	 *             type, if this signature algorithm is unable to process the
	 *             input data provided.
	 */

	@Override
	protected boolean engineVerify(final byte[] sigBytes)
			throws SignatureException {
		boolean verResult = false;
		try {
			byte[] dummy = new byte[0];
			verResult = this.fCoreSignature.verify(dummy, 0,
					0, sigBytes, 0, sigBytes.length);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			} else if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			}if (errorCode == 515) {
				throw new SignatureException("Bad padding");
			} else {
				throw new ProviderException("Internal Error:"
						+ "Failure in processing");
			}
		}
		return verResult;
	}

	/**
	 * Not supported.
	 * 
	 * <P>
	 * Note,this method really never will be nesessary,because there is no
	 * operation mode.
	 * 
	 * @param params
	 *            a parameter to be set.
	 * 
	 * @exception InvalidAlgorithmParameterException
	 *            always thrown.
	 */
	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"Invalid AlgorithmParameteSpec");
	}

	/**
	 * Not supported.
	 * 
	 * <P>
	 * Note,this method really never will be nesessary,because there is no
	 * operation mode.
	 * 
	 * @param param
	 *            the name of the parameter.
	 * @param value
	 *            the value of the parameter.
	 * 
	 * @exception InvalidParameterException
	 *            always thrown.
	 * @deprecated
	 */
	@Override
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		throw new InvalidParameterException("Invalid Parameter");
	}

	/**
	 * Returns the parameter used with this signature object.
	 * 
	 * @return the parameter. ALWAYS returns NULL.
	 */
	@Override
	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	/**
	 * Not supported.
	 * 
	 * <P>
	 * Note,this method really never will be nesessary,because there is no
	 * operation mode.
	 * 
	 * @param param
	 *            the name of the parameter.
	 * 
	 * @exception InvalidParameterException
	 *            always thrown.
	 * @deprecated
	 */
	@Override
	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("Invalid Parameter");
	}

	/**
	 * Adds a byte to the data being signed (or verified).
	 * 
	 * @param b
	 *            a byte to be appended.
	 * 
	 * @exception SignatureException
	 *            if the signature object is not initialized properly.
	 */
	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		try {
			if (this.fIsSign) {
				this.fCoreMessageDigest.update(new byte[] { b }, 0, 1);
			} else {
				this.fCoreSignature.update(new byte[] { b }, 0, 1);
			}
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			}if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else {
				throw new ProviderException("Internal Error:"
						+ "Failure in processing");
			}
		}
		return;
	}

	/**
	 * Appends the first <code>len</code> bytes in <code>b</code>, starting at
	 * <code>offset</code> inclusive, to the data being signed (or verified).
	 * 
	 * @param b
	 *            the data (int bytes array)
	 * @param off
	 *            the offset to <code>b</code> where the data to sign.
	 * @param len
	 *            the length of data to sign.
	 * @exception SignatureException
	 *            if the signature object is not initialized properly.
	 */
	@Override
	protected void engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		try {
			if (this.fIsSign) {
				this.fCoreMessageDigest.update(b, off, len);
			} else {
				this.fCoreSignature.update(b, off, len);
			}
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			}if(errorCode == 516) {
				throw new SignatureException("Illegal data length");
			} else {
				throw new ProviderException("Internal Error:"
						+ "Failure in processing");
			}
		}
		return;
	}

	/**
	 * Does the information.
	 * 
	 * @return Signature information.
	 */
	@Override
	public String toString() {
		String sBuf = "MD5withRSA Signature";

		if (this.fPublicKey != null) {
			sBuf += "\n\t PublicExponent : "
					+ this.fPublicKey.getPublicExponent().toString(16);
			sBuf += "\n\t PublicModulus  : "
					+ this.fPublicKey.getModulus().toString(16);
		}
		if ((this.fPublicKey == null) && (this.fPrivateKey == null)) {
			sBuf += "\n\tUNINIIALIZED";
		}
		return sBuf;
	}
	
	/**
	 * Set a secure random number generator as well as initialize the
	 * <code>Signature</code> object with the specified <code>PrivateKey</code>
	 * for signing operations.
	 * 
	 * @param privateKey
	 *            the private key of the identity whose signature will be
	 *            generated.
	 * @param random
	 *            the source of randomness.
	 * @exception InvalidKeyException
	 *            if the private key is invalid.
	 */
	@Override
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
			throws InvalidKeyException {
		this.appRandom = random;
		engineInitSign(privateKey);
	}

	/**
	 * Finish the signing operation and return the generated signature result in
	 * the specified output buffer <code>outbuf</code>. If the
	 * specified output buffer is insufficient, an <code>IllegalArgumentException
	 * </code> is thrown.
	 * 
	 * @param outbuf
	 *            the output buffer to hold the generated signature.
	 * @param offset
	 *            the offset to <code>outbuf</code> indicating where the
	 *            signature is to be stored.
	 * @param len
	 *            the number of bytes available in <code>outbuf</code> for the
	 *            signature to be stored.
	 * @return the number of bytes placed into <code>outbuf</code>.
	 * @exception SignatureException
	 *            if the signing operation on the input data provided so far
	 *            fails.
	 */
	@Override
	protected int engineSign(byte[] outbuf, int offset, int len)
			throws SignatureException {
		if (outbuf == null)
			throw new IllegalArgumentException("No output buffer given");

		byte[] bSig = engineSign();
		if (len < bSig.length) {
			throw new SignatureException(
					"Partial signatures not returned");
		}
		if ((outbuf.length - offset) < bSig.length) {
			throw new IllegalArgumentException(
					"Output buffer too small for specified offset and length");
		}

		System.arraycopy(bSig, 0, outbuf, offset, bSig.length);
		return bSig.length;
	}
	
	/**
	 * Verifies the passed-in signature, using siginput[off:off+len]
	 */
	@Override
	protected boolean engineVerify(byte[] sigBytes, int offset, int length)
			throws SignatureException {
		if (sigBytes == null)
			throw new IllegalArgumentException("No input buffer given");
		if (offset < 0 || length < 0 || (offset + length) > sigBytes.length)
			throw new IllegalArgumentException(
					"Input buffer too small for specified offset and length");

		byte[] wBytes = new byte[length];
		System.arraycopy(sigBytes, offset, wBytes, 0, length);

		return engineVerify(wBytes);
	}
}
