/*
 * Wraps a parsed X.509 certificate that may be tied to a certificate object on a PKCS#11 token,
 * and refuses every read while that tie is broken. The parent class parses the stream and answers
 * every accessor; each override here first calls isHandleAvailable and, if the token reports the
 * handle as gone, throws the unchecked ProviderException instead of delegating. Instances built
 * from a stream alone carry no token, so the check always passes and they behave like the parent.
 * The token object is shared with other code and locked during each check, so token state decides
 * at call time whether the already-parsed data may be returned.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Overrides cover the encoding, key, verification, validity, name, signature, extension and
 * unique-ID accessors, so no parsed field can be read past the handle check through these methods.
 */
class X509CertificateImpl extends jp.co.lorlalin.security.toolkit.jca.provider.X509CertificateImpl {
	private static final long serialVersionUID = -361588808552333376L;
	
	/**
	 * コンストラクタ
	 * @param contentStream コンテンツを格納した入力ストリーム
	 * @throws CertificateException コンストラクタ実行の失敗
	 */
	public X509CertificateImpl(InputStream contentStream) throws CertificateException {
		// Stream-only form: fCertificateHandle stays 0 and fPKCS11Token stays null, so
		// isHandleAvailable returns true for the object's whole life.
		super(contentStream);
	}
	
	/*
	 * 証明書のPKCS#11のハンドル
	 */
	private long fCertificateHandle = 0;
	
	/*
	 * 証明書のハンドルを保持するトークン
	 */
	private PKCS11Token	fPKCS11Token = null;
	
	/**
	 * コンストラクタ(トークンが保持する証明書の場合)
	 * @param certificateHandle 証明書のPKCS#11ハンドル
	 * @param token ハンドルを保持するトークン
	 * @param contentStream 証明書データの入ったInputStream
	 * @throws CertificateException コンストラクタ実行の失敗
	 */
	X509CertificateImpl(long certificateHandle, PKCS11Token token, InputStream contentStream) throws CertificateException {
		// Parsing happens first; a CertificateException from the stream ends construction before
		// the token and handle are stored. Field initializers run after super returns, so the
		// assignments below replace those defaults.
		super(contentStream);

		// A null token passed here gives the same behaviour as the stream-only constructor,
		// because isHandleAvailable skips the check when the token is null.
		fPKCS11Token = token;
		fCertificateHandle = certificateHandle;
	}

	/**
	 * Returns the encoded form of this certificate. It is
	 * assumed that each certificate type would have only a single
	 * form of encoding; for example, X.509 certificates would
	 * be encoded as ASN.1 DER.
	 * @return byte[] 証明書の情報のバイト列
	 * @exception 証明書のハンドルが有効でない時ProviderException
	 */
	public byte[] getEncoded() throws CertificateEncodingException {
		if (isHandleAvailable() == false) {
			// 証明書のハンドルが有効ではない(トークンが初期化された場合など)のでProviderExceptionをthrowする。
			throw new ProviderException("Certificate handle was not availlable.");
		}
		// Delegation happens only after the check, so a detached certificate never yields its
		// bytes even though the parent still holds them.
		return super.getEncoded();
	}
	
	/**
	 * Returns the public key corresponding to this certificate's public
	 * key.
	 * @return PublicKey 公開鍵
	 */
	public PublicKey getPublicKey() {
		if (isHandleAvailable() == false) {
			// 証明書のハンドルが有効ではない(トークンが初期化された場合など)のでProviderExceptionをthrowする。
			throw new ProviderException("Certificate handle was not availlable.");
		}
		// For a detached certificate callers get ProviderException, not null, so code that only
		// tests the result for null will not catch it.
		return super.getPublicKey();
	}

	/**
	 * Verify that the certificate is signed with the
	 * specified public key.
	 * This method uses the signature verification engine
	 * supplied by the specified provider.
	 * @param key 証明書の検証で使用する鍵ペアの公開鍵
	 * @param sigProvider 証明書の検証で使用するプロバイダ名
	 * @exception CertificateException 検証に失敗した場合
	 * @exception NoSuchAlgorithmException 指定のアルゴリズムがプロバイダによって提供されない場合
	 * @exception InvalidKeyException 公開鍵が無効な場合
	 * @exception NoSuchProviderException 指定のプロバイダが存在しない場合
	 * @exception SignatureException 署名の処理に失敗した場合
	 * @exception 証明書のハンドルが有効でない時ProviderException
	 */
	public void verify(PublicKey key, String sigProvider) throws CertificateException,
		NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
		SignatureException {
		if (isHandleAvailable() == false) {
			// 証明書のハンドルが有効ではない(トークンが初期化された場合など)のでProviderExceptionをthrowする。
			throw new ProviderException("Certificate handle was not availlable.");
		}
		// The handle check comes before any provider lookup, so an unavailable handle is reported
		// ahead of NoSuchProviderException or a signature failure.
		super.verify(key, sigProvider);
	}
	
	/**
	 * Verify that the certificate is signed with the
	 * specified public key.
	 * If multiple compatible providers are available,
	 * any one may be used.
	 * @param key 証明書の検証で使用する鍵ペアの公開鍵
	 * @exception CertificateException 検証に失敗した場合
	 * @exception NoSuchAlgorithmException 指定のアルゴリズムがプロバイダによって提供されない場合
	 * @exception InvalidKeyException 公開鍵が無効な場合
	 * @exception NoSuchProviderException プロバイダが存在しない場合
	 * @exception SignatureException 署名の処理に失敗した場合
	 * @exception 証明書のハンドルが有効でない時ProviderException
	 */
	public void verify(PublicKey key) throws CertificateException,
		NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
		SignatureException {
		if (isHandleAvailable() == false) {
			// 証明書のハンドルが有効ではない(トークンが初期化された場合など)のでProviderExceptionをthrowする。
			throw new ProviderException("Certificate handle was not availlable.");
		}
		super.verify(key);
	}
	
	/**
	 * Returns a string describing this certificate.
	 */
	public String toString() {
		// toString is guarded too, so string concatenation or logging of a detached certificate
		// throws ProviderException instead of printing it.
		if (isHandleAvailable() == false) {
			// 証明書のハンドルが有効ではない(トークンが初期化された場合など)のでProviderExceptionをthrowする。
			throw new ProviderException("Certificate handle was not availlable.");
		}
		return super.toString();
	}

	/**
	 * Checks that the certificate is currently valid. It is if
	 * the current date and time are within the validity period given in the
	 * certificate.
	 * @exception CertificateExpiredException 証明書の有効期限が切れている場合
	 * @exception CertificateNotYetValidException 証明書がまだ有効になっていない場合 
	 * @exception 証明書のハンドルが有効でない時ProviderException
	 */
	public void checkValidity() throws CertificateExpiredException,
		CertificateNotYetValidException {
		// Because ProviderException is unchecked, callers catching only the expired or
		// not-yet-valid exceptions will not handle a detached certificate; it propagates before
		// any date is compared.
		if (this.isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
		super.checkValidity();
	}
	
	/**
	 * Checks that the specified date is within the certificate's
	 * validity period.
	 * @param date チェックを行う日付 
	 * @exception CertificateExpiredException dateが証明書の有効期限外の場合
	 * @exception CertificateNotYetValidException dateが証明書の有効開始日より以前の場合
	 * @exception 証明書のハンドルが有効でない時ProviderException
	 */
	public void checkValidity(Date date) throws CertificateExpiredException,
		CertificateNotYetValidException {
		if (this.isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
		// The date argument reaches the parent only when the handle is available.
		super.checkValidity(date);
	}
	
	/**
     * Gets the version number from the certificate.
     */
    public int getVersion() {
		if (this.isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	// Each accessor from here on repeats the same guard-then-delegate pattern; a new override
    	// should keep the check before the super call.
    	return super.getVersion();
    }

    /**
     * Gets the serial number from the certificate.
     * the serialNumber object is returned.
     */
    public BigInteger getSerialNumber() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSerialNumber();
    }

    /**
     * Gets the issuer's distinguished name from the certificate.
     */
    public Principal getIssuerDN() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getIssuerDN();
    }

    /**
     * Gets the issuer (issuer) identity from the certificate.
     */
    public X500Principal getIssuerX500Principal() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getIssuerX500Principal();
    }

    /**
     * Gets the subject's distinguished name from the certificate.
     */
    public Principal getSubjectDN() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSubjectDN();
    }

    /**
     * Gets the subject (subject) identity from the certificate.
     */
    public X500Principal getSubjectX500Principal() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSubjectX500Principal();
    }

    /**
     * Gets the start date from the certificate's validity period.
     */
    public Date getNotBefore() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getNotBefore();
    }

    /**
     * Gets the end date from the certificate's validity period.
     */
    public Date getNotAfter() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getNotAfter();
    }

    /**
     * Gets the CertificateInfo, the
     * first element of the DER-encoded certificate sequence.
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	// The to-be-signed bytes are guarded like the full encoding, so neither part can be read
    	// once the handle is invalid.
    	return super.getTBSCertificate();
    }

    /**
     * Gets the raw signature bits from the certificate.
     */
    public byte[] getSignature() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSignature();
    }

    /**
     * Gets the signature algorithm name for the certificate
     * signature algorithm.
     */
    public String getSigAlgName() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSigAlgName();
    }

    /**
     * Gets the signature algorithm OID string from the certificate.
     */
    public String getSigAlgOID() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSigAlgOID();
    }

    /**
     * Gets the signature algorithm parameters from the
     * certificate.
     */
    public byte[] getSigAlgParams() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSigAlgParams();
    }

    /**
     * The unique-ID, key-usage, basic-constraint, alternative-name and extension accessors below
     * have no extra logic; any parsing exception comes from the parent and only after the handle
     * check passes.
     */
    public boolean[] getIssuerUniqueID() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getKeyUsage();
    }

    public List getExtendedKeyUsage() throws CertificateParsingException {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getExtendedKeyUsage();
    }

    public int getBasicConstraints() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getBasicConstraints();
    }

    public Collection getSubjectAlternativeNames()
		throws CertificateParsingException
    {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getSubjectAlternativeNames();
    }

    public Collection getIssuerAlternativeNames()
		throws CertificateParsingException
    {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getIssuerAlternativeNames();
    }

    public boolean hasUnsupportedCriticalExtension() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.hasUnsupportedCriticalExtension();
    }
    
    public byte[] getExtensionValue(String oid) {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	// The oid string goes unchanged to the parent, so null or unknown oids are handled there.
    	return super.getExtensionValue(oid);
    }
    
    public Set getCriticalExtensionOIDs() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getCriticalExtensionOIDs();
    }
    
    public Set getNonCriticalExtensionOIDs() {
		if (isHandleAvailable() == false) {
			throw new ProviderException("Certificate handle was not availlable.");
		}
    	return super.getNonCriticalExtensionOIDs();
    }    

    /**
     * 証明書のPKCS#11のハンドル取得
     * @return long PKCS#11のハンドル
     */
    protected long getCertificateHandle() {
    	// Returns 0 for instances created without a token, which is the field default rather than
    	// a handle the token issued.
    	return fCertificateHandle;
    }
    
    /**
     * 証明書のハンドルを保持しているトークンの取得
     * @return PKCS11Token
     */
    protected PKCS11Token getPKCS11Token() {
    	// Null return marks a certificate not tied to any token; callers must test for it before
    	// using the token.
    	return fPKCS11Token;
    }
    
    /**
     * 証明書のハンドルが有効であるかを取得
     * @return boolean true…有効、false…無効
     */
    private boolean isHandleAvailable() {
    	// Starts true so that a certificate without a token is treated as available.
    	boolean result = true;
    	
    	if (fPKCS11Token != null) {
    		// Holds the token's monitor during the query, so the check cannot interleave with
    		// other blocks synchronized on the same token object.
    		synchronized(fPKCS11Token) {
    		    // The token alone decides validity for this handle; this class keeps no cached
    		    // answer and asks again on every accessor call.
    		    result = fPKCS11Token.isCertificateHandleAvailable(fCertificateHandle);
    		}
    	} else {
    		// トークンが無いので証明書のハンドルの保持は必要ないため、true(まだ無効ことが判明していない)を返す。
    	}
    	return result;
    }
}
