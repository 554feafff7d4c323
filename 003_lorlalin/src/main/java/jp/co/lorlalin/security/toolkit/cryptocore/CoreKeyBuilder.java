/*
 * Maps a key type and a bit length to one concrete key class, and builds an empty instance of that
 * class by reflection. buildKey first picks a class name through a nested switch, with the type as
 * the outer switch and the length as the inner one. It then loads that name from this package and
 * calls the class's no-argument constructor. The LEN_ and TYPE_ constants here are the only
 * accepted inputs. An unknown type fails with INVALID_KEY_TYPE, and a known type with a length not
 * listed for it fails with INVALID_KEY_LENGTH. The returned key holds no material until the caller
 * sets or generates it.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Key generation support factory class<br><br>
 *
 * <p>
 * An object of the appropriate CoreKey class is generated based on a key type and allocating
 * the key size.
 */
public class CoreKeyBuilder {
	/** key length */
	public static final short LEN_AES_128			= 128;
	/** key length */
	public static final short LEN_AES_192			= 192;
	/** key length */
	public static final short LEN_AES_256			= 256;
	/** key length */
	public static final short LEN_CAMELLIA_128		= 128;
	/** key length */
	public static final short LEN_CAMELLIA_192		= 192;
	/** key length */
	public static final short LEN_CAMELLIA_256		= 256;
	/** key length */
	public static final short LEN_DES				= 64;
	/** key length */
	public static final short LEN_DES_EDE3			= 192;
	/** key length */
	public static final short LEN_MISTY1			= 128;
	/** key length */
	public static final short LEN_RC4_40			= 40;
	/** key length */
	public static final short LEN_RC4_128			= 128;
	/** key length */
	public static final short LEN_RC2_40			= 40;
	/** key length */
	public static final short LEN_RC2_128			= 128;
	/** key length */
	public static final short LEN_RSA_384			= 384;
	/** key length */
	public static final short LEN_RSA_512			= 512;
	/** key length */
	public static final short LEN_RSA_768			= 768;
	/** key length */
	public static final short LEN_RSA_1024			= 1024;
	/** key length */
	public static final short LEN_RSA_1536			= 1536;
	/** key length */
	public static final short LEN_RSA_2048			= 2048;
	/** key length */
	public static final short LEN_RSA_4096			= 4096;
	/** key length */
	public static final short LEN_RSA_ANY			= 0;
	/** key length */
	public static final short LEN_HMAC_MD5_128		= 128;
	/** key length */
	public static final short LEN_HMAC_MD5_ANY		= 0;
	/** key length */
	public static final short LEN_HMAC_SHA1_160		= 160;
	/** key length */
	public static final short LEN_HMAC_SHA1_ANY		= 0;
	/** key length */
	public static final byte  LEN_PBE_ANY			= 0;

	/** key type */
	public static final byte TYPE_AES			= 0;
	/** key type */
	public static final byte TYPE_DES			= 4;
	/** key type */
	public static final byte TYPE_DES_EDE3		= 6;
	/** key type */
	public static final byte TYPE_MISTY1		= 16;
	/** key type */
	public static final byte TYPE_CAMELLIA		= 20;
	/** key type */
	public static final byte TYPE_RC4			= 32;
	/** key type */
	public static final byte TYPE_RC2			= 33;
	/** key type */
	public static final byte TYPE_PBE_PKCSv15	= 48;
	/** key type */
	public static final byte TYPE_PBE_PKCSv20	= 49;
	/** key type */
	public static final byte TYPE_RSA_PUBLIC	= 64;
	/** key type */
	public static final byte TYPE_RSA_CRT_PRIVATE	= 65;
	/** key type */
	public static final byte TYPE_RSA_PRIVATE	= 66;
	/** key type */
	public static final byte TYPE_HMAC_MD5		= 112;
	/** key type */
	public static final byte TYPE_HMAC_SHA1		= 113;

	/**
	This method is static method. It generates an object of a
	CoreKey object based on the key type specified with an 
	argument and the key size. The generated key object has 
	not been initialized yet.<br>
	@param keyType [in] Specify the CoreKey object to be 
	generated as a key type.
	@param keyLength [in] Specify the key size of the CoreKey 
	object to be generated.
	@return A CoreKey object of specified types has returned.
	@throws CoreCryptoException     
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if parameters are invalid<br>
	{@link  jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException CoreCryptoException} 
	if it fails to generate key<br>
	<p>
	 */
	public static CoreKey buildKey(byte keyType, short keyLength)
	throws CoreCryptoException
	{
		// Every path through the switch either assigns classname or throws, so it is never null by
		// the time Class.forName runs.
		String				classname = null;
		Class				cl = null;
		CoreKey				obj = null;

		/* determine key type */
		switch(keyType) {
			/* ---------- */
			/* symmetric  */
			/* ---------- */
			/* AES */
			case TYPE_AES:
				/* determine key length */
				switch(keyLength) {
					// Many LEN_ constants share a value: 128 is used by AES, Camellia, MISTY1,
					// RC4, RC2 and HMAC-MD5. The outer key type is therefore what keeps them
					// apart. Example: TYPE_AES with length 192 sets AES192KeyImpl.
					case LEN_AES_128:
						classname = "AES128KeyImpl";
						break;
					case LEN_AES_192:
						classname = "AES192KeyImpl";
						break;
					case LEN_AES_256:
						classname = "AES256KeyImpl";
						break;
					// Any other length, such as 64 for AES, throws here before any class loading,
					// so a bad length never reaches reflection.
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* DES */
			case TYPE_DES:
				/* determine key length */
				switch(keyLength) {
					// DES, triple DES and MISTY1 each accept a single length; for example,
					// TYPE_DES_EDE3 accepts only 192.
					case LEN_DES:
						classname = "DESKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* TDES3 */
			case TYPE_DES_EDE3:
				/* determine key length */
				switch(keyLength) {
					case LEN_DES_EDE3:
						classname = "TDES3KeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* MISTY1 */
			case TYPE_MISTY1:
				/* determine key length */
				switch(keyLength) {
					case LEN_MISTY1:
						classname = "MISTY1KeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* RC4 */
			case TYPE_RC4:
				/* determine key length */
				switch(keyLength) {
					// RC4 and RC2 accept only 40 or 128 bits, and each length has its own class.
					case LEN_RC4_40:
						classname = "RC440KeyImpl";
						break;
					case LEN_RC4_128:
						classname = "RC4128KeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* RC2 */
			case TYPE_RC2:
				/* determine key length */
				switch(keyLength) {
					case LEN_RC2_40:
						classname = "RC240KeyImpl";
						break;
					case LEN_RC2_128:
						classname = "RC2128KeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* CAMELLIA */
			case TYPE_CAMELLIA:
				/* determine key length */
				switch(keyLength) {
					case LEN_CAMELLIA_128:
						classname = "Camellia128KeyImpl";
						break;
					case LEN_CAMELLIA_192:
						classname = "Camellia192KeyImpl";
						break;
					case LEN_CAMELLIA_256:
						classname = "Camellia256KeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;

			/* ---------- */
			/* HMAC       */
			/* ---------- */
			/* HMAC-MD5 */
			case TYPE_HMAC_MD5:
				/* determine key length */
				switch(keyLength) {
					case LEN_HMAC_MD5_128:
						classname = "HmacMD5128KeyImpl";
						break;
					// A length of 0 is the ANY value. For HMAC-MD5 it selects a class whose length
					// the builder does not fix, while 128 selects the fixed-length class.
					case LEN_HMAC_MD5_ANY:
						classname = "HmacMD5AnyKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* HMAC-SHA1 */
			case TYPE_HMAC_SHA1:
				/* determine key length */
				switch(keyLength) {
					// LEN_HMAC_SHA1_160 builds HmacSHA1160KeyImpl, whose getSize reports 160 and
					// whose setKey accepts exactly 20 bytes.
					case LEN_HMAC_SHA1_160:
						classname = "HmacSHA1160KeyImpl";
						break;
					case LEN_HMAC_SHA1_ANY:
						classname = "HmacSHA1AnyKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;

			/* ------------------------ */
			/* asymmetric(without CRT)  */
			/* ------------------------ */
			/* RSA */
			case TYPE_RSA_PRIVATE:
				/* determine key length */
				switch(keyLength) {
					// Plain private, CRT private and public RSA keys accept the same eight
					// lengths: 384 to 4096 bits, plus 0 for ANY. Each length picks a class of the
					// matching family.
					case LEN_RSA_384:
						classname = "RSA384PrivateKeyImpl";
						break;
					case LEN_RSA_512:
						classname = "RSA512PrivateKeyImpl";
						break;
					case LEN_RSA_768:
						classname = "RSA768PrivateKeyImpl";
						break;
					case LEN_RSA_1024:
						classname = "RSA1024PrivateKeyImpl";
						break;
					case LEN_RSA_1536:
						classname = "RSA1536PrivateKeyImpl";
						break;
					case LEN_RSA_2048:
						classname = "RSA2048PrivateKeyImpl";
						break;
					case LEN_RSA_4096:
						classname = "RSA4096PrivateKeyImpl";
						break;
					case LEN_RSA_ANY:
						classname = "RSAAnyPrivateKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* ------------------------ */
			/* asymmetric(with CRT)  */
			/* ------------------------ */
			/* RSA with CRT */
			case TYPE_RSA_CRT_PRIVATE:
				/* determine key length */
				switch(keyLength) {
					case LEN_RSA_384:
						classname = "RSA384CRTPrivateKeyImpl";
						break;
					case LEN_RSA_512:
						classname = "RSA512CRTPrivateKeyImpl";
						break;
					case LEN_RSA_768:
						classname = "RSA768CRTPrivateKeyImpl";
						break;
					case LEN_RSA_1024:
						classname = "RSA1024CRTPrivateKeyImpl";
						break;
					case LEN_RSA_1536:
						classname = "RSA1536CRTPrivateKeyImpl";
						break;
					case LEN_RSA_2048:
						classname = "RSA2048CRTPrivateKeyImpl";
						break;
					case LEN_RSA_4096:
						classname = "RSA4096CRTPrivateKeyImpl";
						break;
					case LEN_RSA_ANY:
						classname = "RSAAnyCRTPrivateKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			// Public RSA keys follow the same length table as the private ones. CoreKeyPair later
			// rejects a public and private key whose getSize values differ.
			case TYPE_RSA_PUBLIC:
				/* determine key length */
				switch(keyLength) {
					case LEN_RSA_384:
						classname = "RSA384PublicKeyImpl";
						break;
					case LEN_RSA_512:
						classname = "RSA512PublicKeyImpl";
						break;
					case LEN_RSA_768:
						classname = "RSA768PublicKeyImpl";
						break;
					case LEN_RSA_1024:
						classname = "RSA1024PublicKeyImpl";
						break;
					case LEN_RSA_1536:
						classname = "RSA1536PublicKeyImpl";
						break;
					case LEN_RSA_2048:
						classname = "RSA2048PublicKeyImpl";
						break;
					case LEN_RSA_4096:
						classname = "RSA4096PublicKeyImpl";
						break;
					case LEN_RSA_ANY:
						classname = "RSAAnyPublicKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* ---------- */
			/* PBE        */
			/* ---------- */
			/* PBE-PKCS12v1.5 */
			case TYPE_PBE_PKCSv15:
				/* determine key length */
				switch(keyLength) {
					// LEN_PBE_ANY is a byte 0 that is widened to compare against the short length;
					// 0 is the only length either PBE type accepts.
					case LEN_PBE_ANY:
						classname = "PBEPKCSv15AnyKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			/* PBE-PKCS12v2.0 */
			case TYPE_PBE_PKCSv20:
				/* determine key length */
				switch(keyLength) {
					case LEN_PBE_ANY:
						classname = "PBEPKCSv20AnyKeyImpl";
						break;
					default:
						throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
				}
				break;
			// Unlisted key types, including values between the defined ones such as 1, fail with
			// INVALID_KEY_TYPE instead of INVALID_KEY_LENGTH.
			default:
				throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		}

		try {
			// The class is looked up by its fully qualified name in this same package, so each key
			// class must live there under exactly the simple name chosen above.
			cl = Class.forName("jp.co.lorlalin.security.toolkit.cryptocore." + classname);
			// newInstance needs an accessible no-argument constructor. A ClassCastException from
			// the cast to CoreKey is not among the caught exceptions.
			obj = (CoreKey) cl.newInstance();
		} catch (ClassNotFoundException exp) {
			// A missing class is reported as INVALID_KEY_LENGTH, the same code as an unlisted
			// length, so callers see one reason for any type and length pair that cannot be built.
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		} catch (InstantiationException exp) {
			// Failure to construct or to access the class maps to GENERAL.
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		} catch (IllegalAccessException exp) {
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		}
		// Each call returns a new object; HmacSHA1160KeyImpl, for example, starts with
		// isInitialized returning false.
		return obj;
	}
}
