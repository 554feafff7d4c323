/*
 * Implements the JCA parameter service for a single initialization vector of fixed length, 8 bytes
 * unless another size is passed in. An object is filled exactly once, either from an
 * IvParameterSpec or from DER bytes decoded as an OCTET STRING, and any later init fails because
 * fIV is already non-null. After that, the IV can be read back as a spec built by reflection,
 * re-encoded as an OCTET STRING, or printed as a hex dump through the static helpers. The variants
 * that take a format accept only null or "ASN.1" in any case, then delegate.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * SecretKey AlgorithmParameters class.
 * <p><blockquote><pre>
 * SecretKeyAlgorithmParameters ::= OCTET STRING
 * </pre></blockquote><p>
 * The AlgorithmParameters supports the following as transparent
 * parameter specifications:
<p><blockquote><dl>
<dt>IvParameterSpec</dt>
</dl></blockquote><p>
 *
 */
class SecretKeyAlgorithmParameters extends AlgorithmParametersSpi
{
	/// IV size
	private final int IV_SIZE;
	/// Initialization parameters
	private byte []fIV;

	/**
	 * Constructor with IV size of 8.
	 */
	SecretKeyAlgorithmParameters()
	{
		// Delegates so that the one-argument constructor is the only place IV_SIZE is set.
		this(8);
	}

	/**
	 * Constructor with IV size.
	 */
	SecretKeyAlgorithmParameters(int ivSize)
	{
		IV_SIZE = ivSize;
		// A null fIV marks the uninitialized state: every engineInit checks it to refuse a second
		// init, and every getter checks it to refuse output before init.
		fIV = null;
	}

	/**
	 * Inits the object with the given parameter specification.
	 *
	 * @param paramSpec transparent parameter specifications.
	 * @exception InvalidParameterSpecException if this parameter cannot be initialized.
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		// fIV is never cleared once set, so only the first successful init takes effect.
		if (fIV != null)
			throw new InvalidParameterSpecException("already initialized");
		if (paramSpec instanceof IvParameterSpec) {
			IvParameterSpec ivSpec = (IvParameterSpec)paramSpec;
			byte[] iv = ivSpec.getIV();
			// A null IV or any length other than IV_SIZE is rejected with fIV left null, so the
			// object can still be initialized by a later call.
			if (iv != null && iv.length == IV_SIZE)
				fIV = iv;
			else
				throw new InvalidParameterSpecException("IV not " + IV_SIZE + " bytes long");
		}
		else
			throw new InvalidParameterSpecException("Inappropriate parameter specification");
	}

	/**
	 * Imports the specified parameters.
	 *
	 * @param params the encoded parameters.
	 * @exception IOException if this parameter has already been initialized or the input parameters could not be decoded.
	 */
	protected void engineInit(byte[] params) throws IOException
	{
		if (fIV != null)
			throw new IOException("already initialized");
		ASN1DERDecoder decoder = new ASN1DERDecoder();
		ASN1OctetString octetString;
		// Decoding failures from the ASN.1 layer are rethrown as IOException with the same
		// message, which is the exception type byte-based inits are declared to throw.
		try {
			octetString = new ASN1OctetString(params, decoder);
		}
		catch (ASN1DecodingException ex) {
			throw new IOException(ex.getMessage());
		}
		byte []decoded = octetString.getBytes();
		// Applies the same length rule as the spec-based init to the decoded contents.
		if (decoded != null && decoded.length == IV_SIZE)
			fIV = decoded;
		else
			throw new IOException("IV not " + IV_SIZE + " bytes long");
	}

	/**
	 * Imports the parameters from params and decodes them
	 * according to the specified decoding schemes ("ASN.1").
	 *
	 * @param params the encoded parameters.
	 * @param format decoding scheme.
	 * @exception IOException if this parameter has already been initialized or the input parameters could not be decoded.
	 */
	protected void engineInit(byte[] params, String format) throws IOException
	{
		// A null format counts as the default ASN.1, and the comparison ignores case, so "asn.1"
		// is accepted.
		if (format != null && format.equalsIgnoreCase("ASN.1") == false)
			throw new IOException("Format: " + format + " not found");
		engineInit(params);
	}

	/**
	 * Returns a (transparent) specification of this parameter. paramSpec 
	 * identifies the specification class in which the parameters shall be returned. 
	 *
	 * @param paramSpec transparent parameter specifications.
	 * @exception InvalidParameterSpecException if the requested parameter specification is inappropriate for this parameter or this parameter is not initialiazed.
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
	{
		AlgorithmParameterSpec parameterSpec = null;
		if (fIV != null) {
			// Looks up a public constructor taking one byte[]. Asking for IvParameterSpec.class
			// yields a new spec holding fIV. A class without such a constructor raises
			// NoSuchMethodException, which is reported as an inappropriate specification.
			Class []paramConstructor = new Class[1];
			paramConstructor[0] = byte[].class;
			Constructor constructorSpec;
			try {
				constructorSpec = paramSpec.getConstructor(paramConstructor);
			}
			catch (java.lang.SecurityException ex) {
				throw new InvalidParameterSpecException(ex.getMessage());
			}
			catch (java.lang.NoSuchMethodException ex) {
				throw new InvalidParameterSpecException("Inappropriate parameter specification");
			}
			Object []initArgs = new Object[1];
			initArgs[0] = fIV;
			try {
				// The cast limits results to IvParameterSpec or its subclasses. Any other class
				// that does have a byte[] constructor fails here and is reported like the other
				// reflection failures.
				parameterSpec = (IvParameterSpec)constructorSpec.newInstance(initArgs);
			}
			catch (java.lang.InstantiationException ex) {
				throw new InvalidParameterSpecException("Inappropriate parameter specification");
			}
			catch (java.lang.IllegalAccessException ex) {
				throw new InvalidParameterSpecException("Inappropriate parameter specification");
			}
			catch (java.lang.IllegalArgumentException ex) {
				throw new InvalidParameterSpecException("Inappropriate parameter specification");
			}
			catch (InvocationTargetException ex) {
				throw new InvalidParameterSpecException("Inappropriate parameter specification");
			}
			catch (java.lang.ClassCastException ex) {
				throw new InvalidParameterSpecException("Inappropriate parameter specification");
			}
		}
		else
			throw new InvalidParameterSpecException("not initialized");
		return parameterSpec;
	}

	/**
	 * Returns the parameters encoded in a default format.
	 * The primary encoding format is ASN.1, if an ASN.1
	 * specification for this parameter exists. 
	 *
	 * @return the parameters encoded using a default scheme.
	 * @exception IOException if the paramter has not been initialized.
	 */
	protected byte[] engineGetEncoded() throws IOException
	{
		byte encoded_data[];
		if (fIV != null) {
			// Builds tag 4 (OCTET STRING), a single length byte, then the IV. An 8-byte IV gives
			// 10 bytes beginning 04 08.
			encoded_data = new byte[fIV.length + 2];
			encoded_data[0] = 4;
			encoded_data[1] = (byte)fIV.length;
			System.arraycopy(fIV, 0, encoded_data, 2, fIV.length);
		}
		else
			throw new IOException("not initialized");
		return encoded_data;
	}

	/**
	 * Encodes the parameters according to the specified decoding scheme.
	 *
	 * @param format decoding scheme.
	 * @return the encoded parameters.
	 * @exception IOException if this parameter has not been initialized or the scheme is not supported.
	 */
	protected byte[] engineGetEncoded(String format) throws IOException
	{
		if (format != null && format.equalsIgnoreCase("ASN.1") == false)
			throw new IOException("Format: " + format + " not found");
		return engineGetEncoded();
	}

	/**
	 * Returns a formatted string describing the parameters.
	 * 
	 * @return a formatted string describing the parameters, or null if this parameter has not been initialized. 
	 */
	protected String engineToString()
	{
		String result = null;
		if (fIV != null) {
			// Produces a line break, an indented "iv:" label line, then the hex dump.
			String lf = System.getProperty("line.separator");
			result = lf
			       + "    iv:" + lf
			       + HexString(fIV) + lf;
		}
		return result;
	}

	/**
	 * Get Hex string.
	 */
	private static String HexString(byte []encoded)
	{
		int length = 0;
		if (encoded != null)
			length = encoded.length;
		String lf = System.getProperty("line.separator");
		StringBuffer body = new StringBuffer();
		// For null or empty input the loop below never runs, so the output is just "[0000:", a
		// line break, "]" and a line break.
		if (length > 0)
			body.ensureCapacity(length * 5 + 55);
		else
			body.append("[0000:").append(lf);
		// Each pass emits one row of 16 bytes: an offset label, the hex columns, four spaces, then
		// the character column. Past the end, each missing byte is padded with three spaces so the
		// character column lines up. For example, 20 bytes produce rows labeled "[0000:" and "
		// 0010:".
		for (int i = 0; i < length; i += 16) {
			if (i == 0)
				body.append("[0000:");
			else
				body.append(" ").append(Hex4String(i)).append(":");
			int j;
			for (j = i; j < i + 16; j++) {
				if (j < length)
					body.append(" ").append(Hex2String(encoded[j]));
				else
					body.append("   ");
			}
			body.append("    ");
			for (j = i; j < i + 16; j++) {
				if (j < length) {
					// The byte-to-char cast sign-extends values of 0x80 and above, which is why
					// the test masks with 0xff instead of checking c.
					char c = (char)encoded[j];
					// non-ASCII and control bytes are shown as '.'
					if (((encoded[j] & 0xff) >= 0x80) || Character.isISOControl(c))
						c = '.';
					body.append(c);
				}
			}
			body.append(lf);
		}
		String result = body + "]" + lf;
		return result;
	}

	/**
	 * Hex 4 String.
	 */
	private static String Hex4String(int n)
	{
		// Adding 0x10000 forces five hex digits whose leading '1' is then dropped, giving four
		// zero-padded digits. For n=16 this is "10010", which becomes "0010".
		String result = Integer.toString((n&0xffff)+0x10000, 16).substring(1).toUpperCase();
		return result;
	}

	/**
	 * Hex 2 String.
	 */
	private static String Hex2String(byte n)
	{
		// Uses the same trick for two digits. The byte -1 masks to 0xff, and adding 0x100 gives
		// "1ff", which becomes "FF".
		String result = Integer.toString((n&0xff)+0x100, 16).substring(1).toUpperCase();
		return result;
	}
}
