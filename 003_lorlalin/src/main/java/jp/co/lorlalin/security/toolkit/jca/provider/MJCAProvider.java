/*
 * Registers this package's implementation class names with the JCA under the provider name "MJCA",
 * so that lookups by service type and algorithm name resolve to them. The constructor passes name,
 * version and info to Provider, then adds every mapping inside a privileged block.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * MJCA Provider package.
 * (See the JDK documentation for more information about JCA Provider)
 * 
 */
public final class MJCAProvider extends Provider
{
	/*
	 * Provider information
	 */
	private static final String NAME    = "MJCA";
	private static final double VERSION = 1.4;
	private static final String INFO    = "MJCAProvider (implements RSA, MJKS, X509, MD5, SHA-1, MISTY1PRNG, MD5withRSA, SHA1withRSA)";

	/*
	 * SPI implementation class directory.
	 */
	private static final String PACKAGE_NAME = "jp.co.lorlalin.security.toolkit.jca.provider.";

	/**
	 * Constructor
	 */	
	public MJCAProvider()
	{
		super(NAME, VERSION, INFO);

		// Runs the puts with this provider's own permissions, so a security manager checks the
		// provider's code rather than the caller's.
		AccessController.doPrivileged(new PrivilegedAction() 
			{
				public Object run() 
				{
					put("KeyFactory.RSA",                 PACKAGE_NAME + "RSAKeyFactory");
					// Alias entries point a second name at an existing entry; this dotted OID
					// resolves to KeyFactory.RSA.
					put("Alg.Alias.KeyFactory.1.2.840.113549.1.1.1", "RSA");
					put("KeyPairGenerator.RSA",           PACKAGE_NAME + "RSAKeyPairGenerator");
					put("KeyStore.MJKS",                  PACKAGE_NAME + "MelcoJavaKeyStore");
					put("CertificateFactory.X509",        PACKAGE_NAME + "X509CertificateFactory");
					put("Alg.Alias.CertificateFactory.X.509","X509");
					put("SecureRandom.MISTY1PRNG",        PACKAGE_NAME + "SecureRandomMelco");
					// A space after the algorithm marks an attribute entry; its value is a plain
					// string, not a class name.
					put("KeyPairGenerator.RSA KeySize",    "4096");
					put("KeyStore.PKCS12",                  PACKAGE_NAME + "PKCS12KeyStore");
					put("MessageDigest.MD5",              PACKAGE_NAME + "MD5MessageDigest");
					put("MessageDigest.SHA-1",            PACKAGE_NAME + "SHA1MessageDigest");
					put("Signature.MD5withRSA",           PACKAGE_NAME + "MD5RSASignature");
					put("Signature.SHA1withRSA",          PACKAGE_NAME + "SHA1RSASignature");

					// The privileged action's result is not used.
					return null;
				}
			});
	}
}
