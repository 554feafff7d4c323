package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.Properties;
import java.util.WeakHashMap;

import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

/**
 * Provider.
 * 
 */
public final class MPKCS11Provider extends Provider {
	private static final long serialVersionUID = 330012248881520056L;
	
	/**
	 * Disables MPKCS11_TRUSTED_CERTIFICATE mode.
	 */
	protected static final long MPKCS11_TRUSTED_CERTIFICATE_DISABLED = 0L;

	/**
	 * Enables MPKCS11_TRUSTED_CERTIFICATE mode.
	 */
	protected static final long MPKCS11_TRUSTED_CERTIFICATE_ENABLED_ALL = 1L;

	/**
	 * Name of the Provider.
	 */
	private static final String NAME = "MPKCS11";

	/**
	 * Version of the Provider.
	 */
	private static final double VERSION = 1.0;

	/**
	 * Additional information of the Provider.
	 */
	private static final String INFO = "MPKCS11Provider (implements RSA, PKCS11, X509, MD5withRSA, SHA1withRSA)";

	/**
	 * This is the name of the package which this Provider belongs to and is used for initializing and instantiating the 
	 * implementation classes(derived classes of "SignatureSpi" and other "Spi" classes) supported.
	 */
	private static final String PACKAGE_NAME = "jp.co.lorlalin.security.toolkit.pkcs11.provider.";

	/**
	 * The module name parameter key value.
	 */
	private static final String P_MODULE_NAME = "library";

	/**
	 * The Slot id parameter key value.
	 */
	private static final String P_MODULE_SLOTID = "slot";
	
	/**
	 * The trustedCertificate parameter key value.
	 */
	private static final String P_TRUSTED_CERTIFICATE = "trustedCertificate";

	/**
	 * The property holding the configuration file name.
	 */
	private static final String P_CONFIG_FILE_NAME = "jp.co.lorlalin.security.toolkit.pkcs11.config.filename";

	/**
	 * Slot id for default.
	 */
	private static final long DEFAULT_SLOT_ID = 0;

	/**
	 * The library name(file name) of PKCS11Lib.
	 */
	private static String fPKCS11ModuleName = null;

	/**
	 * The slot id.
	 */
	private static long fSlotID = DEFAULT_SLOT_ID;

	/**
	 * The current PKCS11Token.
	 */
	private static WeakReference<PKCS11Token> fCurrentPKCS11Token;

	/**
	 * The PKCS11Token allocated for the next caller of getPKCS11Token.
	 */
	private static PKCS11Token fAllocatedPKCS11Token;
	
	/**
	 * The provider instances.
	 */
	private static final WeakHashMap<Provider, Object> fInstances = new WeakHashMap<Provider, Object>();

	/**
	 * The current trustedCertificateMode.
	 */
	private static long fCurrentTrustedCertificateMode = MPKCS11_TRUSTED_CERTIFICATE_DISABLED;

	/**
	 * Constructs a new MPKCS11Provider, with default parameters.
	 */
	public MPKCS11Provider() {
		super(NAME, VERSION, INFO);

		final String fConfigName;

		// Set algorithms
		setAlgorithms();

		// Get config file name.
		fConfigName = AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				String name = System.getProperty(P_CONFIG_FILE_NAME);
				if (null == name) {
					name = Security.getProperty(P_CONFIG_FILE_NAME);
				}
				return name;
			}
		});
		if (null == fConfigName) {
			throw new ProviderException("Property file was not defined.");
		}

		// Set parameters.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				setParameters(fConfigName);
				return null;
			}
		});
	}

	/**
	 * Constructs a new MPKCS11Provider, with specified parameters.
	 * 
	 * @param configName
	 *            The provider will read the parameter from this file.
	 */
	public MPKCS11Provider(String configName) {
		super(NAME, VERSION, INFO);
		setAlgorithms();
		setParameters(configName);
	}

	/**
	 * Get current PKCS11Token.
	 * 
	 * @return PKCS11Token
	 */
	protected synchronized static PKCS11Token getPKCS11Token() {
		PKCS11Token pkcs11Token;
		if (fAllocatedPKCS11Token != null) {
			pkcs11Token = fAllocatedPKCS11Token;
			fAllocatedPKCS11Token = null;
		} else {
			pkcs11Token = fCurrentPKCS11Token.get();
		}
		if (pkcs11Token == null) {
			pkcs11Token = reallocatePKCS11Token();
		}
		return pkcs11Token;
	}

	/**
	 * Get current trustedCertificateMode.
	 * 
	 * @return MPKCS11_TRUSTED_CERTIFICATE_ENABLED_ALL or
	 *         MPKCS11_TRUSTED_CERTIFICATE_DISABLED
	 */
	protected static long getTrustedCertificateMode() {
		return fCurrentTrustedCertificateMode;
	}

	/**
	 * Set algorithms.
	 * 
	 */
	private void setAlgorithms() {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				put("KeyFactory.RSA", PACKAGE_NAME + "RSAKeyFactory");
				put("Alg.Alias.KeyFactory.1.2.840.113549.1.1.1", "RSA");
				put("KeyStore.PKCS11", PACKAGE_NAME + "PKCS11KeyStore");
				put("SecureRandom.PKCS11", PACKAGE_NAME + "PKCS11SecureRandom");
				put("Signature.MD5withRSA", PACKAGE_NAME + "MD5RSASignature");
				put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5withRSA");
				put("Signature.SHA1withRSA", PACKAGE_NAME + "SHA1RSASignature");
				put("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA1withRSA");
				put("Signature.SHA256withRSA", PACKAGE_NAME + "SHA256RSASignature");
				put("Alg.Alias.Signature.1.2.840.113549.1.1.11", "SHA256withRSA");
				put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.11", "SHA256withRSA");
				put("Signature.SHA384withRSA", PACKAGE_NAME + "SHA384RSASignature");
				put("Alg.Alias.Signature.1.2.840.113549.1.1.12", "SHA384withRSA");
				put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.12", "SHA384withRSA");
				put("Signature.SHA512withRSA", PACKAGE_NAME + "SHA512RSASignature");
				put("Alg.Alias.Signature.1.2.840.113549.1.1.13", "SHA512withRSA");
				put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.13", "SHA512withRSA");
				put("Cipher.RSA", PACKAGE_NAME + "RSACipher");
				return null;
			}
		});
	}

	/**
	 * Set parameters. Acquire the PKCS11Token according to the settings
	 * described in the configuration file.
	 * 
	 * @param configName
	 *            The provider will read the parameter from this file.
	 * @throws ProviderException
	 *             Thrown if the configuration file was not found, if the
	 *             property was not found or if it is illegal, if the specified
	 *             slot doesn't exist.
	 */
	private void setParameters(String configName) throws ProviderException {
		// Local variables.
		FileInputStream configIn = null;
		String moduleNameP;
		String slotIDP;
		String trustedCertP;
		PKCS11Token oldPKCS11Token = null;
		long slotID = DEFAULT_SLOT_ID;
		long trustedCertMode = MPKCS11_TRUSTED_CERTIFICATE_DISABLED;

		try {
			// Read config file.
			configIn = new FileInputStream(configName);

			// Get configuration parameter
			Properties prop = new Properties();
			try {
				prop.load(configIn);
			} catch (IOException ex) {
				throw new ProviderException("Property file could not be readed.");
			}
			moduleNameP = prop.getProperty(P_MODULE_NAME);
			if (moduleNameP == null) {
				throw new ProviderException("Module name was not found.");
			}

			slotIDP = prop.getProperty(P_MODULE_SLOTID);
			trustedCertP = prop.getProperty(P_TRUSTED_CERTIFICATE);

			// Check slot id.
			if (null != slotIDP) {
				try {
					slotID = Long.parseLong(slotIDP, 10);
				} catch (NumberFormatException e) {
					throw new ProviderException("Slot is invalid.", e);
				}
			}
			
			// Check trusted certificate.
			if (null != trustedCertP) {
				if (0 == trustedCertP.compareToIgnoreCase("enabled")) {
					trustedCertMode = MPKCS11_TRUSTED_CERTIFICATE_ENABLED_ALL;
				} else if (0 != trustedCertP.compareToIgnoreCase("disabled")) {
					throw new ProviderException("Trusted certificate usability was invalid.");
				}
			}

			// Other instance refer to token that contents are different.
			if (fPKCS11ModuleName != null && fPKCS11ModuleName.equals(moduleNameP) && fSlotID == slotID
					&& fCurrentTrustedCertificateMode != trustedCertMode && !fInstances.isEmpty()) {
				oldPKCS11Token = fCurrentPKCS11Token.get();
			}

			// Allocate PKCS11Token and register it.
			allocatePKCS11Token(moduleNameP, slotID);
			if (oldPKCS11Token == fAllocatedPKCS11Token) {
				fAllocatedPKCS11Token = null;
				throw new ProviderException("Another instance is active");
			}

			// Register
			fCurrentTrustedCertificateMode = trustedCertMode;
		} catch (FileNotFoundException ex) {
			throw new ProviderException("Property file was not found.");
		} finally {
			try {
				// Release resources.
				if (configIn != null) {
					configIn.close();
					configIn = null;
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Allocate PKCS11Token and register it as the fCurrentPKCS11Token.
	 * 
	 * @throws ProviderException
	 *             Thrown if the PKCS11Token could not be created.
	 */
	private synchronized void allocatePKCS11Token(String pkcs11ModuleName, long slotID) throws ProviderException {
		PKCS11Token pkcs11Token = null;

		// Clear WeakReference.
		if (null != fCurrentPKCS11Token && null != fCurrentPKCS11Token.get()
				&& (!(pkcs11ModuleName.equals(fPKCS11ModuleName) && slotID == fSlotID)) && true == fInstances.isEmpty()) {
			fCurrentPKCS11Token.clear();
		}

		// Get current PKCS11Token.
		if (null != fPKCS11ModuleName && fPKCS11ModuleName.equals(pkcs11ModuleName) && fSlotID == slotID) {
			pkcs11Token = fCurrentPKCS11Token.get();
		}

		// Allocate new PKCS11Token.
		if (pkcs11Token == null) {
			try {
				pkcs11Token = new PKCS11Token(pkcs11ModuleName, slotID);
			} catch (PKCS11Exception ex) {
				throw new ProviderException("PKCS#11 device error:" + ex.getMessage());
			}
			fPKCS11ModuleName = pkcs11ModuleName;
			fSlotID = slotID;
			fCurrentPKCS11Token = new WeakReference<PKCS11Token>(pkcs11Token);
		}
		fAllocatedPKCS11Token = pkcs11Token;
		fInstances.put(this, null);
	}

	/**
	 * Creates a new PKCS11Token for the current module and slot.
	 * 
	 * @return the new PKCS11Token, or null if it could not be created
	 */
	private static PKCS11Token reallocatePKCS11Token() {
		PKCS11Token pkcs11token;
		try {
			pkcs11token = new PKCS11Token(fPKCS11ModuleName, fSlotID);
		} catch (PKCS11Exception e) {
			pkcs11token = null;
		}
		if (pkcs11token != null){
			fCurrentPKCS11Token = new WeakReference<PKCS11Token>(pkcs11token);
		}
		return pkcs11token;
	}
}
