/*
 * Supplies SecureRandom output and seeding from the token returned by
 * MPKCS11Provider.getPKCS11Token at construction. Every engine call opens the token with
 * initToken, runs one random-number call, and closes it with finalToken. All three steps run under
 * a lock on the token, so threads sharing it never interleave them. Token errors surface as a
 * ProviderException carrying the device message.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.security.ProviderException;
import java.security.SecureRandomSpi;

/**
 * SecureRandom implementation backed by the random number generator of a PKCS#11 token.
 */
public final class PKCS11SecureRandom extends SecureRandomSpi
	implements java.io.Serializable {

	private static final long serialVersionUID = 7459622400813971119L;
	
	private PKCS11Token fPKCS11Token = null;

	/**
	 * Default Constructor.
	 */
	public PKCS11SecureRandom(){


		// A null token is rejected here, so every engine method can lock on fPKCS11Token without
		// checking it.
		fPKCS11Token = MPKCS11Provider.getPKCS11Token();

		if (fPKCS11Token == null) {
			
			throw new ProviderException("Internal Error: PKCS11Token is null.");
		}
	}

	/**
	 * @param num the number of bytes to generate.
	 * Returns the given number of seed bytes, computed using the seed
	 * generation algorithm that this class uses to seed itself.  This
	 * call may be used to seed other random number generators.
	 * <p>
	 * @return byte[] - the seed bytes
	 * <p>
	 * <b>Exception using PKCS#11 device</b> This method throws exceptions
	 * thrown only when using PKCS#11 device.
	 */
	@Override
	protected byte[] engineGenerateSeed(int num) {

		byte[] seed = null;

		// A positive num gets a fresh array for the token to fill. Zero leaves seed null, which is
		// passed to C_GenerateRandom and returned as is. A negative count is rejected before the
		// token is touched.
		if (num > 0) {
			seed = new byte[num];
		} else if (num < 0) {
			throw new IllegalArgumentException("Parameter error");
		}

		try {
			// Locking the token keeps initToken, the device call and finalToken together as one
			// unit. This matters because the token's session count and handle are shared by all of
			// its users.
			synchronized (fPKCS11Token) {

				fPKCS11Token.initToken();
				fPKCS11Token.C_GenerateRandom(seed);
				fPKCS11Token.finalToken();
			}
			return seed;

		} catch (jp.co.lorlalin.security.toolkit.pkcs11
			.wrapper.PKCS11Exception e) {

			throw new ProviderException(
				"PKCS#11 device error:" + e.getMessage());
		}
	}

	/**
	 * @param seed the seed
	 * Reseeds this random object.  The given seed supplements, rather than,
	 * replaces, the existing seed.  Thus, repeated calls are guaranteed
	 * never to reduce randomness.
	 * <p>
	 * <b>Exception using PKCS#11 device</b> This method throws exceptions
	 * thrown only when using PKCS#11 device.
	 */
	@Override
	protected void engineSetSeed(byte[] seed) {

		try {
			synchronized (fPKCS11Token) {

				fPKCS11Token.initToken();
				// The whole caller-supplied array is handed to the token's generator in a single
				// call.
				fPKCS11Token.C_SeedRandom(seed);
				fPKCS11Token.finalToken();
			}
		} catch (jp.co.lorlalin.security.toolkit.pkcs11
			.wrapper.PKCS11Exception ex) {

			throw new ProviderException("PKCS#11 device error:"
				+ ex.getMessage());
		}
	}

	/**
	 * @param bytes the array to be filled in with random bytes.
	 * Generates a user-specified number of random bytes.
	 * <p>
	 * <b>Exception using PKCS#11 device</b> This method throws exceptions
	 * thrown only when using PKCS#11 device.
	 */
	@Override
	protected void engineNextBytes(byte[] bytes) {

		try {
			synchronized (fPKCS11Token) {

				fPKCS11Token.initToken();
				// Fills the caller's array in place; the array's length sets how many bytes are
				// requested.
				fPKCS11Token.C_GenerateRandom(bytes);
				fPKCS11Token.finalToken();
			}
		} catch (jp.co.lorlalin.security.toolkit.pkcs11
			.wrapper.PKCS11Exception ex) {

			throw new ProviderException("PKCS#11 device error:"
				+ ex.getMessage());
		}
	}
}
