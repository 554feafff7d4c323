/*
 * Declares a JCA provider that maps algorithm names to implementation class names for Cipher, Mac,
 * AlgorithmParameters, KeyGenerator and SecretKeyFactory services. The constructor passes name,
 * version and info to Provider, then fills the provider's property table inside a privileged
 * block. It adds "Type.Algorithm" entries whose values are fully qualified class names and
 * "Alg.Alias.Type.Alias" entries whose values are canonical algorithm names. A lookup such as
 * Cipher.getInstance("TripleDES") resolves the alias to "DESede" and then loads the mapped class
 * by reflection. Because class names are plain strings, renaming or moving an implementing class
 * breaks lookup only at run time.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public final class MJCEProvider
    extends Provider
{
    /**
     * The name callers pass to getInstance(algorithm, providerName) or Security.getProvider to
     * select this provider.
     */
    private static final String NAME
        = "MJCE";
    private static final double VERSION
        = 1.4;
    private static final String INFO
        = "MJCE Provider (implements MISTY1, Camellia, AES, Triple DES, RC4, RSA, HMAC-SHA-1, HMAC-MD5)";
    /**
     * Ends with a dot so that appending a simple class name yields a fully qualified class name
     * for reflection.
     */
    private static final String PKGNAME
        = "jp.co.lorlalin.security.toolkit.jce.provider.";

    public MJCEProvider() {                 // constructor
        // The Provider constructor must run first; the entries are added only afterwards through
        // put.
        super(NAME, VERSION, INFO);
        // add MJCE provider's supported algorithms
        AccessController.doPrivileged(new PrivilegedAction() {
            // Provider.put may require a security permission when a SecurityManager is installed,
            // so the entries are added under doPrivileged using this class's own permissions
            // rather than the caller's.
            public Object run() {
                put("Cipher.MISTY1", PKGNAME + "MISTY1Cipher");
                // An alias value must match a canonical name registered under the same service
                // type; here "MISTY" resolves to the "Cipher.MISTY1" entry.
                put("Alg.Alias.Cipher.MISTY", "MISTY1");

                put("Cipher.Camellia", PKGNAME + "CamelliaCipher");

                put("Cipher.AES", PKGNAME + "AESCipher");

                put("Cipher.DESede", PKGNAME + "DESedeCipher");
                put("Alg.Alias.Cipher.TripleDES", "DESede");

                put("Cipher.RC4", PKGNAME + "RC4Cipher");

                // RSA is registered only as a Cipher here; no KeyPairGenerator or KeyFactory entry
                // for it is added by this provider.
                put("Cipher.RSA", PKGNAME + "RSACipher");

                // MAC algorithms go under the "Mac" service type, so they are reached through
                // Mac.getInstance, not Cipher.getInstance.
                put("Mac.HmacSHA1", PKGNAME + "HmacSHA1Mac");
                put("Mac.HmacMD5", PKGNAME + "HmacMD5Mac");

                /*
                 * AlgParams
                 */
                put("AlgorithmParameters.MISTY1",
                    PKGNAME + "MISTY1AlgorithmParameters");
                // Aliases are per service type, so "MISTY" has to be repeated for
                // AlgorithmParameters, KeyGenerator and SecretKeyFactory.
                put("Alg.Alias.AlgorithmParameters.MISTY", "MISTY1");

                put("AlgorithmParameters.Camellia",
                    PKGNAME + "CamelliaAlgorithmParameters");

                put("AlgorithmParameters.AES",
                    PKGNAME + "AESAlgorithmParameters");

                put("AlgorithmParameters.DESede",
                    PKGNAME + "DESedeAlgorithmParameters");
                // Only DESede and MISTY1 get aliases; Camellia and AES must be requested by their
                // canonical names.
                put("Alg.Alias.AlgorithmParameters.TripleDES", "DESede");

                /*
                 * KeyGen
                 */
                put("KeyGenerator.MISTY1", PKGNAME + "MISTY1KeyGenerator");
                put("Alg.Alias.KeyGenerator.MISTY", "MISTY1");

                put("KeyGenerator.Camellia", PKGNAME + "CamelliaKeyGenerator");

                put("KeyGenerator.AES", PKGNAME + "AESKeyGenerator");

                put("KeyGenerator.DESede", PKGNAME + "DESedeKeyGenerator");
                // Maps the "TripleDES" key-generator name to the same class as "DESede".
                put("Alg.Alias.KeyGenerator.TripleDES", "DESede");


                // RC4 and the two HMAC key generators are registered without aliases.
                put("KeyGenerator.RC4", PKGNAME + "RC4KeyGenerator");

                put("KeyGenerator.HmacSHA1",
                    PKGNAME + "HmacSHA1KeyGenerator");


                put("KeyGenerator.HmacMD5",
                    PKGNAME + "HmacMD5KeyGenerator");

                /*
                 * KeyFactory for SKF
                 */
                put("SecretKeyFactory.MISTY1",
                    PKGNAME + "MISTY1SecretKeyFactory");
                // The alias reaches MISTY1SecretKeyFactory, but that factory still accepts only
                // specs whose algorithm string is exactly "MISTY1".
                put("Alg.Alias.SecretKeyFactory.MISTY", "MISTY1");

                put("SecretKeyFactory.Camellia",
                    PKGNAME + "CamelliaSecretKeyFactory");

                put("SecretKeyFactory.AES",
                    PKGNAME + "AESSecretKeyFactory");

                put("SecretKeyFactory.DESede",
                    PKGNAME + "DESedeSecretKeyFactory");
                put("Alg.Alias.SecretKeyFactory.TripleDES", "DESede");

                put("SecretKeyFactory.RC4",
                    PKGNAME + "RC4SecretKeyFactory");

                put("SecretKeyFactory.HmacSHA1",
                    PKGNAME + "HmacSHA1SecretKeyFactory");

                put("SecretKeyFactory.HmacMD5",
                    PKGNAME + "HmacMD5SecretKeyFactory");
                // The privileged action's result is unused, so null is returned.
                return null;
            }
        }); // end privileged
    }
}
