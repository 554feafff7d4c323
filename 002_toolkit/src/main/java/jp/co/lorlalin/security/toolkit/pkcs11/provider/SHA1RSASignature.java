/*
 * Provides SHA-1 with RSA signatures. For signing, the data is hashed in software with
 * CoreMessageDigest; the digest is placed after the DigestInfo prefix, and the token signs the
 * result with C_Sign using the handle of an RSAPrivateCrtKeyImpl. Verification runs fully in
 * software, through CoreSignature and any RSAPublicKey. The init methods set fIsSign, which
 * decides whether update data goes to the digest or to the verifier. The token is taken from
 * MPKCS11Provider once, at construction, and a signing key must belong to that same token.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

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

/** SignatureSpi派生クラス. */
public final class SHA1RSASignature extends SignatureSpi {
	/** Javaセキュリティアーキテクチャで利用する乱数生成器. */
	protected SecureRandom appRandom = null;

	/** PKCS#11トークンの参照. */
	private PKCS11Token fPKCS11Token = null;

	/** 署名用の秘密鍵. */
	private RSAPrivateCrtKey fPrivateKey = null;

	/** 検証用の公開鍵. */
	private RSAPublicKey fPublicKey = null;

	/** コアメッセージダイジェスト. */
	private CoreMessageDigest fCoreMessageDigest = null;

	/** コア署名. */
	private CoreSignature fCoreSignature = null;

	/** 署名フラグ. */
	private boolean fIsSign = false;

	/** SHA-1のDigestInfoのASN.1エンコード接頭辞. */
	private static final byte[] ASN_SHA1 = {0x30, 0x21, 0x30, 0x09, 0x06,
			0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};

	/** コンストラクタ. */
	public SHA1RSASignature() {
		// The token is fetched once, so a missing token makes construction fail, not a later call.
		this.fPKCS11Token = MPKCS11Provider.getPKCS11Token();
		if (this.fPKCS11Token == null) {
			throw new ProviderException("PKCS11Token not found");
		}
		try {
			// Both core objects are created here by algorithm id. A failure of either is reported
			// with the same message.
			fCoreSignature = CoreSignature.getInstance(CoreSignature.ALG_RSA_SHA1_PKCS_v15);
			fCoreMessageDigest = CoreMessageDigest.getInstance(CoreMessageDigest.ALG_SHA1);
		} catch (CoreCryptoException e) {
			throw new ProviderException("PKCS11Token not found");
		}
	}

	/** クローンは未サポートです. */
	public Object clone() throws CloneNotSupportedException {
		// Always throws, so callers must create a new instance instead of copying one.
		throw new CloneNotSupportedException("Clone not supported");
	}

	/**
	 * 署名のための処理を行う.
	 *
	 * @param privateKey 秘密鍵
	 * @exception InvalidKeyException 鍵設定の失敗
	 */
	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		// Only this provider's key class is accepted; an RSAPrivateCrtKey from another provider is
		// rejected even if it holds all its values.
		if (!(privateKey instanceof RSAPrivateCrtKeyImpl)) {
			throw new InvalidKeyException("Not a PKCS11Token RSA private key: "
					+ privateKey);
		}
		RSAPrivateCrtKeyImpl key = (RSAPrivateCrtKeyImpl) privateKey;
		// The key's token is compared by reference with the token this instance took from the
		// provider.
		if (this.fPKCS11Token != key.getPKCS11Token()) {
			throw new InvalidKeyException("Not a PKCS11Token RSA private key: "
					+ privateKey);
		}
		this.fPrivateKey = (RSAPrivateCrtKeyImpl) privateKey;
		// From now on, update calls feed fCoreMessageDigest.
		this.fIsSign = true;
	}

	/**
	 * 認証のための処理を行う.
	 *
	 * @param publicKey 公開鍵
	 * @exception InvalidKeyException 鍵設定の失敗
	 */
	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		// Any RSAPublicKey is accepted, because verification never uses the token.
		if (!(publicKey instanceof RSAPublicKey)) {
			throw new InvalidKeyException("Not a RSA public key: " + publicKey);
		}
		RSAPublicKey pub = (RSAPublicKey) publicKey;
		fPublicKey = pub;
		CoreRSAPublicKey coreRSAPublicKey = null;
		BigInteger bModulus = pub.getModulus();
		BigInteger bPublicExponent = pub.getPublicExponent();
		// toByteArray gives two's-complement bytes, which may start with a zero byte, and the
		// whole array is passed on.
		byte[] pubModulus = bModulus.toByteArray();
		byte[] pubPublicExponent = bPublicExponent.toByteArray();

		try {
			coreRSAPublicKey = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC,
					CoreKeyBuilder.LEN_RSA_ANY);
			coreRSAPublicKey.setModulus(pubModulus, 0, pubModulus.length);
			coreRSAPublicKey.setPublicExponent(
					pubPublicExponent, 0, pubPublicExponent.length);
			fCoreSignature.init(coreRSAPublicKey, (byte) 4,
					null, null, 0, 0);

		} catch (CoreCryptoException e) {
			// Only the listed reason codes become InvalidKeyException; for example, 258 gives
			// "Invalid key data". Any other code becomes a ProviderException.
			short errorCode = e.getReason();
			if (errorCode == 257) {
				throw new InvalidKeyException("Key type not supported");
			}
			if (errorCode == 258) {
				throw new InvalidKeyException("Invalid key data");
			}
			if (errorCode == 259) {
				throw new InvalidKeyException("Key length not supported");
			}
			if (errorCode == 1) {
				throw new InvalidKeyException("Invalid parameters");
			}
			throw new ProviderException("Internal Error:Failure in processing");
		}
		this.fPublicKey = (RSAPublicKey) publicKey;
		// Clearing the flag routes update calls to fCoreSignature.
		this.fIsSign = false;
	}

	/**
	 * 指定したバイト配列を署名する.
	 *
	 * @return バイト配列
	 * @exception SignatureException 署名の失敗
	 * @exception ProviderException 内部エラー
	 */
	protected byte[] engineSign() throws SignatureException, ProviderException {
		// The buffer holds the 15-byte prefix plus a 20-byte digest, 35 bytes in all.
		byte[] digest = new byte[ASN_SHA1.length + 20];
		byte[] sigBuff = null;
		try {
			System.arraycopy(ASN_SHA1, 0, digest, 0, ASN_SHA1.length);
			// doFinal adds no more input, finishes the hash of everything passed to update, and
			// writes the digest right after the prefix.
			fCoreMessageDigest.doFinal(null, 0, 0,
					digest, ASN_SHA1.length);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			}
			if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			}
			throw new ProviderException("Internal Error:Failure in processing");
		}

		try {
			// The lock is held across C_SignInit and C_Sign, so no other thread can start an
			// operation on the token between the two calls.
			synchronized (fPKCS11Token) {
				// 1 = CKM_RSA_PKCS
				CK_Mechanism mechanism = new CK_Mechanism(
						1L, null);

				// The cast holds because engineInitSign only accepts RSAPrivateCrtKeyImpl.
				fPKCS11Token.C_SignInit(mechanism,
						((RSAPrivateCrtKeyImpl) this.fPrivateKey)
								.getKeyHandle());
				sigBuff = fPKCS11Token.C_Sign(digest);

			}
			return sigBuff;
		} catch (PKCS11Exception e) {
			// Token errors become ProviderException, not SignatureException.
			throw new ProviderException("PKCS#11 device error:" + e.getMessage());
		}
	}

	/**
	 * 指定したバイト配列の署名を認証する.
	 *
	 * @return true-署名は正しい,false-署名は正しくない
	 * @exception SignatureException 認証の失敗
	 */
	protected boolean engineVerify(byte[] sigBytes)
			throws SignatureException {
		try {
			// The signed data already reached fCoreSignature through update, so only the signature
			// bytes are passed here.
			byte[] dummy = {};
			boolean ret = fCoreSignature.verify(
					dummy, 0, 0, sigBytes, 0, sigBytes.length);
			return ret;
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			}
			if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			}
			// Reason 515 is reported as bad padding. Codes other than 2, 516 and 515 become a
			// ProviderException.
			if (errorCode == 515) {
				throw new SignatureException("Bad padding");
			}
			throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * AlgorithmParameterSpecに沿ってパラメータを設定する.<br>
	 * このメソッドは未サポートです。常に例外を発生させます。
	 *
	 * @param params アルゴリズムのパラメータ
	 * @exception InvalidAlgorithmParameterException パラメータの形式が不明
	 */
	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		// Always throws, whatever the spec.
		throw new InvalidAlgorithmParameterException(
				"Invalid AlgorithmParameterSpec");
	}

	/**
	 * 名前で指定されたパラメータを設定する.<br>
	 * このメソッドは未サポートです。常に例外を発生させます。
	 *
	 * @param param パラメータの名前
	 * @param value 名前で指定されたパラメータ
	 * @exception InvalidParameterException パラメータの形式が不明
	 */
	@SuppressWarnings("deprecation")
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		throw new InvalidParameterException("Invalid Parameter");
	}

	/**
	 * Signature Algorithmに使用されたAlgorithmParametersを返す.<br>
	 * このメソッドは常にnullを返します。
	 *
	 * @return null
	 */
	protected AlgorithmParameters engineGetParameters() {
		// Always returns null, because this signature has no parameters.
		return null;
	}

	/**
	 * 名前で指定したパラメータの出力をする.<br>
	 * このメソッドは未サポートです。常に例外を発生させます。
	 *
	 * @param params アルゴリズムのパラメータ
	 * @exception InvalidParameterException パラメータの形式が不明
	 */
	@SuppressWarnings("deprecation")
	protected Object engineGetParameter(String params)
			throws InvalidParameterException {
		throw new InvalidParameterException("Invalid Parameter");
	}

	/**
	 * 署名や認証に入力されるバイトを更新する.
	 *
	 * @param b アルゴリズムに入力されるバイト
	 * @exception SignatureException アップデートの失敗
	 */
	protected void engineUpdate(byte b) throws SignatureException {
		try {
			// fIsSign starts false, so before any init, updates go to fCoreSignature. Its reason
			// code 2 then gives "CoreCipher not initialized".
			if (fIsSign) {
				// The single byte is wrapped in a one-element array, so the core update call can
				// be used.
				fCoreMessageDigest.update(new byte[] { b }, 0, 1);
			} else {
				fCoreSignature.update(new byte[] {b}, 0, 1);
			}
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			}
			if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			}
			throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * 署名や認証に入力されるバイト配列を更新する.
	 *
	 * @param b アルゴリズムに入力されるバイト
	 * @param off バッファの開始位置
	 * @param len バッファの長さ
	 * @exception SignatureException アップデートの失敗
	 */
	protected void engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		try {
			if (fIsSign) {
				// The same routing applies as in the single-byte update: digest when signing,
				// verifier when verifying.
				fCoreMessageDigest.update(b, off, len);
			} else {
				fCoreSignature.update(b, off, len);
			}
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new SignatureException("CoreCipher not initialized");
			}
			if (errorCode == 516) {
				throw new SignatureException("Illegal data length");
			}
			throw new ProviderException("Internal Error:Failure in processing");
		}
	}

	/**
	 * オブジェクトを文字列情報に変換する.
	 *
	 * @return 文字列
	 */
	public String toString() {
		// Only public-key values are printed, in hexadecimal. The private key is never printed.
		String sBuf = "SHA1withRSA Signature";
		if (this.fPublicKey != null) {
			sBuf += "\n\t PublicExponent : "
					+ fPublicKey.getPublicExponent().toString(16);
			sBuf += "\n\t PublicModulus  : "
					+ fPublicKey.getModulus().toString(16);
		}
		// Marked uninitialized only when neither init method has set a key.
		if (this.fPublicKey == null && this.fPrivateKey == null) {
			sBuf += "\n\tUNINIIALIZED";
		}
		return sBuf;
	}

	/**
	 * 秘密鍵と乱数を指定して署名のための処理を行う.
	 *
	 * @param privateKey 秘密鍵
	 * @param random 乱数
	 * @exception InvalidKeyException 鍵設定の失敗
	 */
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
			throws InvalidKeyException {
		// The random source is stored, and then the one-argument init does the key checks.
		this.appRandom = random;
		engineInitSign(privateKey);
	}

	/**
	 * 指定したバイト配列を設定した範囲で署名する.
	 *
	 * @param outbuf 出力バッファ
	 * @param offset 開始位置
	 * @param len 長さ
	 *
	 * @return 実際に格納した長さ
	 * @exception SignatureException 署名の失敗
	 */
	protected int engineSign(byte[] outbuf, int offset, int len)
			throws SignatureException {
		// 出力無し
		if (outbuf == null) {
			// A null buffer is an argument error, not a SignatureException.
			throw new IllegalArgumentException("No output buffer given");
		}

		// The signature is computed before the buffer checks, so a too-small buffer still uses up
		// the digest state.
		byte[] bSig = engineSign();
		// len must hold the whole signature; for example, a 256-byte signature with len 128
		// throws.
		if (len < bSig.length) {
			throw new SignatureException("Partial signatures not returned");
		}
		// This checks the space actually left in the array. For example, a 300-byte array at
		// offset 100 has 200 bytes, too few for 256.
		if (outbuf.length - offset < bSig.length) {
			throw new IllegalArgumentException(
					"Output buffer too small for specified offset and length");
		}
		System.arraycopy(bSig, 0, outbuf, offset, bSig.length);
		return bSig.length;
	}

	/**
	 * 指定したバイト配列を設定した範囲の署名を認証する.
	 *
	 * @param sigBytes 出力バッファ
	 * @param offset 開始位置
	 * @param length 長さ
	 * @return true-署名は正しい,false-署名は正しくない
	 * @exception SignatureException 認証の失敗
	 */
	protected boolean engineVerify(byte[] sigBytes, int offset, int length)
			throws SignatureException {
		// 入力無し
		if (sigBytes == null) {
			throw new IllegalArgumentException("No input buffer given");
		}
		// For example, offset 4 and length 10 on a 12-byte array give 14 > 12, which is rejected.
		if (offset < 0 || length < 0 || offset + length > sigBytes.length) {
			throw new IllegalArgumentException(
					"Input buffer too small for specified offset and length");
		}
		// The slice is copied, so engineVerify sees exactly the signature bytes.
		byte[] wBytes = new byte[length];
		System.arraycopy(sigBytes, offset, wBytes, 0, length);
		return engineVerify(wBytes);
	}
}
