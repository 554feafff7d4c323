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
 * Signature implementation for MD5 with RSA algorithm
 */
public final class MD5RSASignature extends java.security.SignatureSpi implements java.lang.Cloneable
{

	/**
	 * private data
	 */
	private CoreSignature fCoreSignature = null;
	private Key fPrivateKey = null;
	private Key fPublicKey = null;

	// Line separator
	private final String LINE_SEP = System.getProperty("line.separator");

	/**
	 * Constructs a new instance of MD5RSASignature
	 */
	public MD5RSASignature() throws NoSuchAlgorithmException
	{
		try
		{
			fCoreSignature =
				CoreSignature.getInstance(CoreSignature.ALG_RSA_MD5_PKCS_v15);
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 3)
				throw new NoSuchAlgorithmException("Algorithm not supported");
			else
				throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * Clones MD5RSASignature
	 * @return Cloned instance of MD5RSASignature
	 * @see java.lang.Cloneable
	 */
	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			MD5RSASignature md5Sig = (MD5RSASignature)super.clone();
			
			md5Sig.fCoreSignature = fCoreSignature.getClone();
			md5Sig.appRandom = appRandom;
			md5Sig.fPrivateKey = fPrivateKey;
			md5Sig.fPublicKey = fPublicKey;
			
			return md5Sig;
		}
		catch (CoreCryptoException ex)
		{
			throw new CloneNotSupportedException("Clone not supported");
		}
	}

	/**
	 * Initializes siganture with a given private key for signing operation
	 * 
	 * @param inPrivateKey private key
	 * @throws InvalidKeyException
	 * @see java.security.Signature#initSign(PrivateKey)
	 */
	protected void engineInitSign(PrivateKey inPrivateKey) throws java.security.InvalidKeyException
	{
		// check key object
		if ((inPrivateKey instanceof RSAPrivateCrtKey)
			|| (inPrivateKey instanceof RSAPrivateKey))
		{
			// key type accepted
		}
		else
			throw new InvalidKeyException("Not a RSA private key: " + inPrivateKey);

		BigInteger bModulus        = null;
		BigInteger bPublicExponent = null;

		BigInteger bPrivateExponent  = null;
		BigInteger bPrimeP           = null;
		BigInteger bPrimeQ           = null;
		BigInteger bPrimeExponentP   = null;
		BigInteger bPrimeExponentQ   = null;
		BigInteger bCrtCoefficient   = null;
		byte[] priModulus            = null;
		byte[] priPublicExponent     = null;

		byte[] priPrivateExponent    = null;

		byte[] priPrimeP             = null;
		byte[] priPrimeQ             = null;
		byte[] priPrimeExponentP     = null;
		byte[] priPrimeExponentQ     = null;
		byte[] priCrtCoefficient     = null;
		Key priv = null;
		
		CoreRSAPrivateKey coreRSAPrivateKey = null;
		CoreRSAPrivateCrtKey coreRSAPrivateCrtKey = null;
		try
		{
			if (inPrivateKey instanceof RSAPrivateCrtKey)
			{
				//////////////////////////
				// RSAPrivateCrtKey
				//////////////////////////

				// getting private key
				RSAPrivateCrtKey priKey = null;
				priKey = (RSAPrivateCrtKey)inPrivateKey;
				priv = priKey;
				bModulus = priKey.getModulus();
				bPublicExponent = priKey.getPublicExponent();
				bPrivateExponent = priKey.getPrivateExponent();
				bPrimeP = priKey.getPrimeP();
				bPrimeQ = priKey.getPrimeQ();
				bPrimeExponentP = priKey.getPrimeExponentP();
				bPrimeExponentQ = priKey.getPrimeExponentQ();
				bCrtCoefficient = priKey.getCrtCoefficient();
				priModulus = bModulus.toByteArray();
				priPublicExponent = bPublicExponent.toByteArray();

				priPrivateExponent = bPrivateExponent.toByteArray();

				priPrimeP = bPrimeP.toByteArray();
				priPrimeQ = bPrimeQ.toByteArray();
				priPrimeExponentP = bPrimeExponentP.toByteArray();
				priPrimeExponentQ = bPrimeExponentQ.toByteArray();
				priCrtCoefficient = bCrtCoefficient.toByteArray();

				// pass parameters to CoreSignature API
				coreRSAPrivateCrtKey = (CoreRSAPrivateCrtKey)CoreKeyBuilder.buildKey(
					CoreKeyBuilder.TYPE_RSA_CRT_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);
				coreRSAPrivateCrtKey.setModulus(priModulus, 0, priModulus.length);

				coreRSAPrivateCrtKey.setPrivateExponent(priPrivateExponent, 0, priPrivateExponent.length);

				coreRSAPrivateCrtKey.setPrimeP(priPrimeP, 0, priPrimeP.length);
				coreRSAPrivateCrtKey.setPrimeQ(priPrimeQ, 0, priPrimeQ.length);
				coreRSAPrivateCrtKey.setPrimeExponentP(priPrimeExponentP, 0, priPrimeExponentP.length);
				coreRSAPrivateCrtKey.setPrimeExponentQ(priPrimeExponentQ, 0, priPrimeExponentQ.length);
				coreRSAPrivateCrtKey.setCrtCoefficient(priCrtCoefficient, 0, priCrtCoefficient.length);
				fCoreSignature.init(coreRSAPrivateCrtKey, (byte)3);
			}
			else
			{
				//////////////////////////
				// RSAPrivateKey
				//////////////////////////

				// getting private key
				RSAPrivateKey priKey = null;
				priKey = (RSAPrivateKey)inPrivateKey;
				priv = priKey;
				bModulus = priKey.getModulus();
				bPrivateExponent = priKey.getPrivateExponent();
				priModulus = bModulus.toByteArray();
				priPrivateExponent = bPrivateExponent.toByteArray();

				coreRSAPrivateKey = (CoreRSAPrivateKey)CoreKeyBuilder.buildKey(
					CoreKeyBuilder.TYPE_RSA_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);

				coreRSAPrivateKey.setModulus(priModulus, 0, priModulus.length);

				coreRSAPrivateKey.setPrivateExponent(priPrivateExponent, 0, priPrivateExponent.length);
				fCoreSignature.init(coreRSAPrivateKey, (byte)3);
			}

			// record private key
			fPrivateKey = priv;
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 257)
				throw new InvalidKeyException("Key type not supported");
			else if (errorCode == 258)
				throw new InvalidKeyException("Invalid key data");
			else if (errorCode == 259)
				throw new InvalidKeyException("Key length not supported");
			else if (errorCode == 1)
				throw new InvalidKeyException("Invalid parameters");
			else
				throw new InvalidKeyException("Failure in processing");
		}
	}

	/**
	 * Initializes signature with a given public key for verification operation
	 * 
	 * @param inPublicKey public key
	 * @throws InvalidKeyException
	 * @see java.security.Signature#initVerify(PublicKey)
	 */
	protected void engineInitVerify(PublicKey inPublicKey)
		throws java.security.InvalidKeyException
	{
		// check key object
		if (inPublicKey instanceof RSAPublicKey)
		{
			// key type accepted
		}
		else
			throw new InvalidKeyException("Not a RSA public key: " + inPublicKey);

		// getting public key
		RSAPublicKey pubKey = null;
		pubKey = (RSAPublicKey)inPublicKey;
		fPublicKey = pubKey;

		BigInteger bModulus = pubKey.getModulus();
		BigInteger bPublicExponent = pubKey.getPublicExponent();
		CoreRSAPublicKey coreRSAPublicKey = null;

		byte[] pubModulus = bModulus.toByteArray();
		byte[] pubPublicExponent = bPublicExponent.toByteArray();

		try
		{
			// pass parameters to CoreSignature API
			coreRSAPublicKey = (CoreRSAPublicKey)CoreKeyBuilder.buildKey(
				CoreKeyBuilder.TYPE_RSA_PUBLIC, CoreKeyBuilder.LEN_RSA_ANY);

			coreRSAPublicKey.setModulus(pubModulus, 0, pubModulus.length);
			coreRSAPublicKey.setPublicExponent(pubPublicExponent, 0, pubPublicExponent.length);
			fCoreSignature.init(coreRSAPublicKey, (byte)4);
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 257)
				throw new InvalidKeyException("Key type not supported");
			else if (errorCode == 258)
				throw new InvalidKeyException("Invalid key data");
			else if (errorCode == 259)
				throw new InvalidKeyException("Key length not supported");
			else if (errorCode == 1)
				throw new InvalidKeyException("Invalid parameters");
			else
				throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * Returns signature as an array of byte
	 * 
	 * @return signature
	 * @throws SignatureException
	 * @see java.security.Signature#sign()
	 */
	protected byte[] engineSign() throws SignatureException
	{
		byte[] sigBuff = null;
		try
		{
			sigBuff = new byte[fCoreSignature.getLength()];

			byte[] dummy = new byte[0];
			int len = fCoreSignature.sign(dummy, 0, 0, sigBuff, 0);
			if (len < sigBuff.length)
			{
				byte[] changeBuf = new byte[len];
				System.arraycopy(sigBuff, 0, changeBuf, 0, len);
				return changeBuf;
			}
			else
				return sigBuff;
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 2)
				throw new SignatureException("CoreCipher not initialized");
			else if (errorCode == 516)
				throw new SignatureException("Illegal data length");
			else
				throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * Verifies that passed signature for integrity of message
	 * 
	 * @param inSignature signature to be verified
	 * @return true when siganture is correct, otherwise false
	 * @throws SignatureException
	 * @see java.security.Signature#verify(byte[] signature)
	 */
	protected boolean engineVerify(byte[] inSignature) throws SignatureException
	{
		try
		{
			byte[] dummy = new byte[0];
			return fCoreSignature.verify(dummy, 0, 0, inSignature, 0, inSignature.length);
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 2)
				throw new SignatureException("CoreCipher not initialized");
			else if (errorCode == 516)
				throw new SignatureException("Illegal data length");
			else if (errorCode == 515)
				throw new SignatureException("Bad padding");
			else
				throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
     * This method is not supported by this class.
     * Always throws InvalidAlgorithmParameterException.
     */
	protected void engineSetParameter(AlgorithmParameterSpec inParams)
		throws InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException();
	}

	/**
     * This method is not supported by this class.
     * Always throws InvalidParameterException.
     */
	protected void engineSetParameter(String inParam, Object inValue)
		throws InvalidParameterException
	{
		throw new InvalidParameterException();
	}

	/**
     * Gets the algorithm parameters from the standard algorithm parameter list.
     * This class will always return null.
     */
	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	/**
     * This method is not supported by this class.
     * Always throws InvalidParameterException.
     */
	protected Object engineGetParameter(String inKey) throws InvalidParameterException
	{
		throw new InvalidParameterException();
	}

	/**
	 * Updates generated signature with next byte of message to be signed or
	 * verified operation
	 * 
	 * @param inByte byte to be used for generating signature
	 * @throws SignatureException
	 * @see java.security.Signature#update(byte b)
	 */
	protected void engineUpdate(byte inByte) throws SignatureException
	{
		try
		{
			fCoreSignature.update(new byte[]{inByte}, 0, 1);
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 2)
				throw new SignatureException("CoreCipher not initialized");
			else if (errorCode == 516)
				throw new SignatureException("Illegal data length");
			else
				throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * Updates generated signature with an array of byte
	 * 
	 * @param inData byte array contains the message to be used for generating signature
	 * @param inOff the offset of inData byte array where the message start
	 * @param inLen length of message byte array
	 * @throws SignatureException
	 * @see java.security.Signature#update(byte[] inData, int inOff, int inLen)
	 */
	protected void engineUpdate(byte[] inData, int inOff, int inLen) throws SignatureException
	{
		try
		{
			fCoreSignature.update(inData, inOff, inLen);
		}
		catch (CoreCryptoException e)
		{
			short errorCode = e.getReason();
			if (errorCode == 2)
				throw new SignatureException("CoreCipher not initialized");
			else if (errorCode == 516)
				throw new SignatureException("Illegal data length");
			else
				throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		String sBuf = "MD5withRSA Signature";
		if (fPublicKey != null)
		{
			sBuf += LINE_SEP
				 + "\t PublicExponent : "+((RSAPublicKey)fPublicKey).getPublicExponent().toString(16);
			sBuf += LINE_SEP
				 + "\t PublicModulus  : "+((RSAPublicKey)fPublicKey).getModulus().toString(16);
		}
		if ((fPublicKey == null) && (fPrivateKey == null))
			sBuf += LINE_SEP+"\tUNINIIALIZED";
		return sBuf;
	}

	/**
	 * Initializes signature with a given private key for signing operation
	 * 
	 * @param inPrivateKey private key
	 * @param inRandom random number generator
	 * @throws InvalidKeyException
	 */
	protected void engineInitSign(PrivateKey inPrivateKey, SecureRandom inRandom)
		throws InvalidKeyException
	{
		engineInitSign(inPrivateKey);
	}

	/**
	 * Generates signature (algorithm specific)
	 * 
	 * @param inOutbuf buffer to store the generated signature
	 * @param inOffset offset of buffer.
	 * @param inLen The number of bytes to be stored in inbuf
	 * @return the number of bytes placed into buf
	 * @throws SignatureException
	 */
	protected int engineSign(byte[] inOutbuf, int inOffset, int inLen)
		throws SignatureException
	{
		if (inOutbuf == null)
			throw new IllegalArgumentException("No output buffer given");

		byte[] bSig = engineSign();

		if (inLen < bSig.length)
			throw new SignatureException("Partial signatures not returned");
		// Check that the output buffer is large enough
		if ((inOutbuf.length - inOffset) < bSig.length)
			throw new IllegalArgumentException("Output buffer too small for specified offset and length");

		System.arraycopy(bSig, 0, inOutbuf, inOffset, bSig.length);
		return bSig.length;
	}

	/**
	 * Verifies that passed signature for integrity of message.
	 * Operation algorithm specific.
	 * 
	 * @param inSigBytes signature to be verified
	 * @param inOffset the offset in sigBytes where the signature starts
	 * @param inLength the number of bytes in sigBytes
	 * @return true when siganture is correct, otherwise false
	 * @throws SignatureException
	 */
	protected boolean engineVerify(byte[] inSigBytes, int inOffset, int inLength)
		throws SignatureException
	{
		if (inSigBytes == null)
			throw new IllegalArgumentException("No input buffer given");

		if ((inOffset < 0)
			|| (inLength < 0)
			|| ((inOffset + inLength) > inSigBytes.length))
			throw new IllegalArgumentException("Input buffer too small for specified offset and length");

		byte[] wBytes = new byte[inLength];
		System.arraycopy(inSigBytes, inOffset, wBytes, 0, inLength);
		return engineVerify(wBytes);
	}
}
