/*
 * Represents an RSA private key in one of two forms. In the token form, the key is a key object on
 * a PKCS#11 token, referred to by its handle; in the software form, the key holds all eight CRT
 * values, given as BigIntegers or parsed from PKCS#8 bytes. The handle constructor reads the
 * token's sensitive and extractable flags and copies the private values only when the key is both
 * non-sensitive and extractable. Every public getter first checks, under the token lock, that the
 * handle is still valid. getEncoded rebuilds a PKCS#1 key wrapped in PKCS#8, and the
 * package-private getters give SHA1RSASignature what it needs to sign on the token.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.ProviderException;
import java.security.interfaces.RSAPrivateCrtKey;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.pkcs1.PKCS1RSAPrivateKey;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Attribute;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8Attributes;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8PrivateKeyInfo;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
* PKCS11の秘密鍵を扱うためのクラス.<br>
* 拡張固有のインタフェース以外は{@link RSAPrivateCrtKey}を参照してください.
*/
public final class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey, Serializable {

	/** キー識別子のハンドル. */
	private long fKeyHandle = 0;

	/** PKCS11トークン. */
	private PKCS11Token fPKCS11Token = null;

	/** バージョン. */
	private BigInteger fVersion = null;

	/** モジュラ値. */
	private BigInteger fModulus = null;

	/** 公開指数. */
	private BigInteger fPublicExponent = null;

	/** 秘密指数. */
	private BigInteger fPrivateExponent = null;

	/** 素数p. */
	private BigInteger fPrimeP = null;

	/** 素数q. */
	private BigInteger fPrimeQ = null;

	/** 指数p. */
	private BigInteger fPrimeExponentP = null;

	/** 指数q. */
	private BigInteger fPrimeExponentQ = null;

	/** CRT係数. */
	private BigInteger fCrtCoefficient = null;

	/** OBJECT IDENTIFIERS. */
	private static final String fOId = "1.2.840.113549.1.1.1";

	/** 固定値. */
	private static final long serialVersionUID = 0;

	/** PKCS#8のAttributes. */
	private PKCS8Attributes fAttributes = null;

	/**
	 * RSA秘密鍵を構築します.
	 *
	 * @param keyHandle
	 *            鍵ハンドル
	 * @param pkcs11Token
	 *            PKCS11Tokenへの参照
	 * @param modulus
	 *            モジュラ値
	 * @param publicExponent
	 *            公開指数
	 * @exception IllegalArgumentException
	 *                RSAモジュールパラメータがnullの場合
	 * @exception ProviderException
	 *                PKCS11トークンのリファレンスが一致しない場合
	 *                またはキー識別子が無効だった場合
	 */
	RSAPrivateCrtKeyImpl(final long keyHandle, final PKCS11Token pkcs11Token,
			final BigInteger modulus, final BigInteger publicExponent) {
		// The defaults assume a protected key. If the token returns no value for a flag, the
		// private values are not read.
		boolean attrSensitive = true;
		boolean attrExtractable = false;
		// C_GetAttributeValue fills this template in place, and each value is read back through
		// getValue by its index.
		CK_Attribute attr[] = new CK_Attribute[2];
		attr[0] = new CK_Attribute(259L); // CKA_SENSITIVE
		attr[1] = new CK_Attribute(354L); // CKA_EXTRACTABLE

		// The six entries are read back by index, in this exact order, when the private values are
		// copied into the fields.
		CK_Attribute attrElm[] = new CK_Attribute[6];
		attrElm[0] = new CK_Attribute(291L); // CKA_PRIVATE_EXPONENT
		attrElm[1] = new CK_Attribute(292L); // CKA_PRIME_1
		attrElm[2] = new CK_Attribute(293L); // CKA_PRIME_2
		attrElm[3] = new CK_Attribute(294L); // CKA_EXPONENT_1
		attrElm[4] = new CK_Attribute(295L); // CKA_EXPONENT_2
		attrElm[5] = new CK_Attribute(296L); // CKA_COEFFICIENT

		// Only the modulus is required here; the other parameters are not checked.
		if (modulus == null) {
			throw new IllegalArgumentException("Missing parameter");
		}
		// Compared by reference: the token must be the very instance the provider currently holds,
		// not just an equal one.
		if (MPKCS11Provider.getPKCS11Token() != pkcs11Token) {
			throw new ProviderException("Invalid PKCS11Token");
		}

		// Every call on this token is synchronized on the token object. isHandleAvailable and
		// SHA1RSASignature.engineSign take the same lock.
		synchronized (pkcs11Token) {
			try {
				// Attribute getをまずやる。
				pkcs11Token.C_GetAttributeValue(keyHandle, attr);
			} catch (PKCS11Exception ex) {
				// If the flags cannot be read, the handle is taken as unusable and no key object
				// is produced.
				throw new ProviderException("Key handle was not available"
						+ ex.getMessage());
			}
			// パラメータの取得
			boolean[] boolValue = (boolean[]) attr[0].getValue();
			if (boolValue != null && boolValue.length > 0) {
				attrSensitive = boolValue[0];
			}
			boolValue = (boolean[]) attr[1].getValue();
			if (boolValue != null && boolValue.length > 0) {
				attrExtractable = boolValue[0];
			}

			// ExtractおよびPKCS#8形式での出力に必要なパラメータの取得
			if (attrSensitive == false && attrExtractable == true) {
				try {
					// One call fills all six entries, and each byte[] is then converted with
					// BigInteger(byte[]).
					pkcs11Token.C_GetAttributeValue(keyHandle, attrElm);
					this.fPrivateExponent = new BigInteger(
							(byte[]) (attrElm[0].getValue()));
					this.fPrimeP = new BigInteger(
							(byte[]) (attrElm[1].getValue()));
					this.fPrimeQ = new BigInteger(
							(byte[]) (attrElm[2].getValue()));
					this.fPrimeExponentP = new BigInteger(
							(byte[]) (attrElm[3].getValue()));
					this.fPrimeExponentQ = new BigInteger(
							(byte[]) (attrElm[4].getValue()));
					this.fCrtCoefficient = new BigInteger(
							(byte[]) (attrElm[5].getValue()));
				} catch (PKCS11Exception ex) {
					// 17 = CKR_ATTRIBUTE_SENSITIVE は無視する
					if (ex.getErrorCode() != 17L) {
						throw new ProviderException("PKCS#11 device error:"
								+ ex.getMessage());
					}
				}
			}
		}

		// Storing the token and handle makes every public getter check this handle on the token
		// from now on.
		this.fModulus = modulus;
		this.fPublicExponent = publicExponent;
		// The version is always zero for a key built from a handle.
		this.fVersion = new BigInteger(String.valueOf(0));
		this.fPKCS11Token = pkcs11Token;
		this.fKeyHandle = keyHandle;
	}

	/**
	 * RSA秘密鍵を構築します.
	 *
	 * @param modulus
	 *            モジュラ値を表す整数を格納した変数
	 * @param publicExponent
	 *            公開指数を表す整数を格納した変数
	 * @param privateExponent
	 *            秘密指数を表す整数を格納した変数
	 * @param primeP
	 *            素数pを表す整数を格納した変数
	 * @param primeQ
	 *            素数qを表す整数を格納した変数
	 * @param primeExponentP
	 *            指数pを表す整数を格納した変数
	 * @param primeExponentQ
	 *            指数qを表す整数を格納した変数
	 * @param crtCoefficient
	 *            CRT係数を表す整数を格納した変数
	 * @exception IllegalArgumentException
	 *                RSAモジュールパラメータがnullの場合
	 */
	public RSAPrivateCrtKeyImpl(final BigInteger modulus,
			final BigInteger publicExponent, final BigInteger privateExponent,
			final BigInteger primeP, final BigInteger primeQ,
			final BigInteger primeExponentP, final BigInteger primeExponentQ,
			final BigInteger crtCoefficient) {
		// All eight values must be non-null. With no token set, isHandleAvailable always returns
		// true for this form.
		if ((modulus == null) || (publicExponent == null)
				|| (privateExponent == null) || (primeP == null)
				|| primeQ == null || (primeExponentP == null)
				|| (primeExponentQ == null) || (crtCoefficient == null)) {
			throw new IllegalArgumentException("Missing parameter");
		}
		this.fModulus = modulus;
		this.fPublicExponent = publicExponent;
		this.fPrivateExponent = privateExponent;
		this.fPrimeP = primeP;
		this.fPrimeQ = primeQ;
		this.fPrimeExponentP = primeExponentP;
		this.fPrimeExponentQ = primeExponentQ;
		this.fCrtCoefficient = crtCoefficient;
		// The version is fixed at zero, unlike the PKCS#8 constructor, which takes it from the
		// encoding.
		this.fVersion = new BigInteger(String.valueOf(0));
	}

	/**
	 * RSA秘密鍵を構築します.
	 *
	 * @param encoded
	 *            オクテットストリーム型
	 * @exception InvalidKeyException
	 *                dataの解釈に失敗した場合
	 * @exception IllegalArgumentException
	 *                引数がnullの場合
	 */
	public RSAPrivateCrtKeyImpl(final byte[] encoded) throws InvalidKeyException {
		PKCS8PrivateKeyInfo pko = null;
		byte[] bWork = null;
		PKCS1RSAPrivateKey privatekey = null;

		if (encoded == null) {
			throw new IllegalArgumentException("Missing parameter");
		}
		try {
			// 鍵を読み込みます
			pko = new PKCS8PrivateKeyInfo(encoded);
			bWork = pko.getPrivateKey().getBytes();
			privatekey = new PKCS1RSAPrivateKey(bWork);
			this.fVersion = new BigInteger(privatekey.getVersion());
			this.fModulus = new BigInteger(privatekey.getModulus());
			this.fPublicExponent = new BigInteger(privatekey
					.getPublicExponent());
			this.fPrivateExponent = new BigInteger(privatekey
					.getPrivateExponent());
			this.fPrimeP = new BigInteger(privatekey.getPrime1());
			this.fPrimeQ = new BigInteger(privatekey.getPrime2());
			this.fPrimeExponentP = new BigInteger(privatekey.getExponent1());
			this.fPrimeExponentQ = new BigInteger(privatekey.getExponent2());
			this.fCrtCoefficient = new BigInteger(privatekey.getCoefficient());
			// The parsed attributes are kept here, but getEncoded writes null attributes, so they
			// are not emitted again.
			this.fAttributes = pko.getAttributes();
		} catch (ASN1DecodingException e) {
			// Only ASN1DecodingException is mapped. The cause and its message are not carried into
			// the InvalidKeyException.
			throw new InvalidKeyException("RSAPrivateCrtKeyImpl decoding error");
		}
	}

	/**
	 * このキーに関連するアルゴリズムの名前を返します.
	 *
	 * @return 文字列型
	 */
	public String getAlgorithm() {
		// Even the algorithm name depends on the handle check, so a key whose token object is gone
		// throws instead.
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}

		return "RSA";
	}

	/**
	 * このキーのエンコード形式を返します.
	 *
	 * @return 文字列型
	 */
	public String getFormat() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}

		return "PKCS#8";
	}

	/**
	 * このキーをPKCS#8形式でエンコードしたバイト列を返します.
	 * 秘密鍵の要素が取得できない場合はnullを返します.
	 *
	 * @return オクテットストリーム型
	 */
	public byte[] getEncoded() {
		PKCS1RSAPrivateKey privatekey = null;
		ASN1ObjectIdentifier inOID = null;
		X509AlgorithmIdentifier x509alg = null;
		ASN1OctetString ans1O = null;
		PKCS8PrivateKeyInfo pko = null;

		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}

		// This happens for a token key whose private values could not be extracted. The check
		// comes after the handle check, so an invalid handle throws rather than returning null.
		if (fPrivateExponent == null || fPrimeP == null || fPrimeQ == null
				|| fPrimeExponentP == null || fPrimeExponentQ == null
				|| fCrtCoefficient == null) {
			return null;
		}

		try {
			// The argument order is modulus, public exponent, private exponent, p, q, exponent p,
			// exponent q, coefficient. Each value is passed as its BigInteger.toByteArray
			// two's-complement form.
			privatekey = new PKCS1RSAPrivateKey(fModulus.toByteArray(),
					fPublicExponent.toByteArray(), fPrivateExponent
							.toByteArray(), fPrimeP.toByteArray(), fPrimeQ
							.toByteArray(), fPrimeExponentP.toByteArray(),
					fPrimeExponentQ.toByteArray(), fCrtCoefficient
							.toByteArray());
			// The algorithm identifier is built from fOId with null parameters.
			inOID = new ASN1ObjectIdentifier(fOId);
			x509alg = new X509AlgorithmIdentifier(inOID, (ASN1Any) null);
			ans1O = new ASN1OctetString(privatekey.getEncoded());
			// The attributes are always null here, whatever was parsed in the PKCS#8 constructor.
			pko = new PKCS8PrivateKeyInfo(x509alg, ans1O, null);
			// The result is encoded with the BER encoder, and encoding failures become a
			// ProviderException.
			return pko.encode(new ASN1BEREncoder());
		} catch (ASN1EncodingException e) {
			throw new ProviderException("RSAPrivateCrtKeyImpl encoding error");
		}
	}

	/**
	 * モジュラ値(公開鍵と同じ)を返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getModulus() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fModulus;
	}

	/**
	 * 秘密指数値を返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getPrivateExponent() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		// The result is null for a token key whose values were not extracted. The same applies to
		// the other private getters.
		return this.fPrivateExponent;
	}

	/**
	 * 公開指数を返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getPublicExponent() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fPublicExponent;
	}

	/**
	 * 素数pを返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getPrimeP() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fPrimeP;
	}

	/**
	 * 素数qを返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getPrimeQ() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fPrimeQ;
	}

	/**
	 * 指数pを返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getPrimeExponentP() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fPrimeExponentP;
	}

	/**
	 * 指数qを返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getPrimeExponentQ() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fPrimeExponentQ;
	}

	/**
	 * CRT係数を返します.
	 *
	 * @return 非負の整数を含む変数
	 */
	public BigInteger getCrtCoefficient() {
		if (!isHandleAvailable()) {
			throw new ProviderException("Key handle was not availlable.");
		}
		return this.fCrtCoefficient;
	}

	/**
	 * キーハンドルを取得します.
	 *
	 * @return long型
	 */
	long getKeyHandle() {
		// SHA1RSASignature passes this handle to C_SignInit, so signing runs on the token without
		// the private values.
		return fKeyHandle;
	}

	/**
	 * PKCS11Token参照を取得します.
	 *
	 * @return PKCS11Token型
	 */
	PKCS11Token getPKCS11Token() {
		return fPKCS11Token;
	}

	/**
	 * キー識別子の検査を行います.
	 *
	 * @return true - キー識別子は有効
	 *         <br>
	 *         false - キー識別子は無効
	 */
	private boolean isHandleAvailable() {
		boolean available;
		// A key with no token is a software key and always counts as available.
		if (fPKCS11Token != null) {
			// This uses the same lock as the constructor and the signing code, so the check does
			// not overlap other calls on the token.
			synchronized (fPKCS11Token) {
				available = fPKCS11Token.isKeyHandleAvailable(fKeyHandle);
			}
		} else {
			available = true;
		}
		return available;
	}

}
