/*
 * Verifies the signatures along a certificate chain one link at a time. init takes the
 * trust-anchor public key; each check verifies a certificate with the current key and then adopts
 * that certificate's own key for the next link. checkFinal does the same for the end certificate
 * and also requires its key to be acceptable. checkAll drives this over a list ordered from the
 * end certificate at index 0 to the anchor-issued certificate at the last index. fState enforces
 * the call order, and an optional CertPathCache remembers each signer/provider/certificate result
 * so repeats skip verification or replay the earlier failure.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.CertPathPublicKeyUtil;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 証明書チェイン（パス）中の証明書のシグネチャを検査する．<br>
 * 概論は {@link CertificatesChecker}参照．<br>
 */
public class SignatureChecker extends CertificatesChecker {

	private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	
	private static final String CLASS_NAME = "SignatureChecker";
	
	/**
	 * Starting state, and the state every finished or failed run returns to; check and checkAll
	 * refuse to run in it.
	 */
	private static final int UNINITIALIZED_STATE        = 1;
	
	/**
	 * 状態遷移は次のようになる．<br>
	 * UNINITIALIZED→INITIALIZED（init）→INPROGRESS（check）→UNINITIALIZED（checkFinal）<br>
	 */
	private static final int INITIALIZED_STATE          = 2;
	
	/**
	 * Set after a successful check, meaning fTrustKey now holds a verified certificate's key.
	 * check accepts this state so a chain can be walked, but checkAll rejects it.
	 */
	private static final int INPROGRESS_STATE           = 3;
	
	/**
	 * Key that verifies the next certificate: the anchor key after init, then the public key of
	 * the most recently verified certificate.
	 */
	private PublicKey fTrustKey = null;
	
	
	private int fState = UNINITIALIZED_STATE;
	
	/**
	 * Null when built with the no-argument constructor, which turns off every cache lookup and
	 * store below.
	 */
	private CertPathCache fValidatedCache;
	/**
	 * Rolling cache key parts, allocated by init only when a cache exists. It holds the signer
	 * (anchor key or previous certificate), then the provider name and the current certificate.
	 */
	private List fCacheKeyInformation;
	
	/**
	 * construct.
	 */
    public SignatureChecker() 
    {
    	String method = "SignatureChecker()";
        
    	fLogger.entering(CLASS_NAME, method);

		fLogger.exiting(CLASS_NAME, method);
    }
	
	public SignatureChecker(CertPathCache inCache) {
		String method = "SignatureChecker(CertPathCache)";
		
		fLogger.entering(CLASS_NAME, method, inCache);
		
		fValidatedCache = inCache;
		
		fLogger.exiting(CLASS_NAME, method);
	}
	
	/**
	 * 初期化（シグネチャの正しさを検証するのに必要な情報）の取得<br>
	 *
	 * @param inTrustKey    trust public key.
	 */
	public void init(PublicKey inTrustKey)
	{
    	String method = "init(PublicKey)";
    	
    	fLogger.entering(CLASS_NAME, method);
	
		if (inTrustKey == null)
		{
			// A failed init also discards any earlier initialisation, so check fails until init
			// succeeds.
			fState = UNINITIALIZED_STATE;
			
			NullPointerException exp = new NullPointerException("Null public key");
			fLogger.throwing(CLASS_NAME, method, exp);
			
			throw exp;
		}

		fTrustKey = inTrustKey;
		
		//キャッシュキーの先頭は信頼する公開鍵とする．
		if (fValidatedCache != null) {
			fCacheKeyInformation = new ArrayList(); 
			fCacheKeyInformation.add(inTrustKey);
		}
		
		// Calling init again restarts from a new anchor and, with a cache, a fresh key list.
		fState = INITIALIZED_STATE;

    	fLogger.exiting(CLASS_NAME, method);
	}
	
	/**
	 * 証明書の署名をあたえられた情報をもとに検証する．<br>
	 *
	 * @param inCertificate    certificate to check.
	 * @param inSigProvider    signature security provider.
	 * @throws CertificateException    certificate exception.
	 * @throws java.security.NoSuchAlgorithmException    not supported algorithm.
	 * @throws java.security.InvalidKeyException    invalid key.
	 * @throws java.security.NoSuchProviderException    no such signature provider.
	 * @throws java.security.SignatureException    signature exception.
	 */
	public void check(X509Certificate inCertificate, String inSigProvider)
	throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, 
			NoSuchProviderException, SignatureException{
		
    	String method = "check(X509Certificate, String)";
    	
		Object objects[] = {inCertificate, inSigProvider};
    	fLogger.entering(CLASS_NAME, method, objects);

		boolean hasValidatedCache = false;
		CertPathCacheSignatureCheckerKey key = null;
		Exception e = null;
		
		if (inCertificate == null) {
			fState = UNINITIALIZED_STATE;
			NullPointerException exp = new NullPointerException("Null certificate");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		// Only UNINITIALIZED is rejected; INITIALIZED and INPROGRESS both pass, which lets check
		// be called once per chain link.
		if (fState == UNINITIALIZED_STATE)
		{
			IllegalStateException exp = new IllegalStateException("Not initialized");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		//検証が正常に終わるまでは未初期化とする．
		fState = UNINITIALIZED_STATE;
		
		if (fValidatedCache != null) {
			//前回のキー情報から先頭の２要素を除き，直前の証明書を署名者の情報として残す．
			if(fCacheKeyInformation.size() > 1){
				fCacheKeyInformation.remove(0);
				fCacheKeyInformation.remove(0);
			}
			
			fCacheKeyInformation.add(fCacheKeyInformation.size(), inSigProvider);
			fCacheKeyInformation.add(fCacheKeyInformation.size(), inCertificate);
			
			key = new CertPathCacheSignatureCheckerKey(fCacheKeyInformation);
			
			Collection col = null;
			try {
				// An IllegalArgumentException from the cache lookup is reported to the caller as a
				// ProviderException instead.
				col = fValidatedCache.get(key);
			}
			catch (IllegalArgumentException ex) {
				ProviderException exp = new ProviderException("Internal Error:Illegal cache key");
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}

			if(col != null && col.size() > 0)
			{
				Iterator ite = col.iterator();
				// Only the first cached value under the key is consulted.
				CertPathCacheValue value = (CertPathCacheValue)ite.next();
				
				if(value instanceof CertPathCacheValidateResultBasicValue)
				{
					CertPathCacheValidateResultBasicValue bvalue = 
								(CertPathCacheValidateResultBasicValue)value;
					
					if(bvalue.isSuccess()){
						//このキーが処理ずみでかつ成功したことがわかるので
						//処理とキャッシュ更新を省略する．
					}
					else {
						//このキーに対して処理ずみかつ不正であることがわかっている．
						e = bvalue.getException();
						// A cached failure is replayed as a new exception of the same checked type
						// carrying only the stored message, so no verification is repeated. Any
						// other stored type becomes a ProviderException.
						if (e instanceof CertificateException)
						{
							CertificateException exp = new CertificateException(e.getMessage());
							fLogger.throwing(CLASS_NAME, method, exp);
							throw exp;
						}
						else if (e instanceof NoSuchAlgorithmException)
						{
							NoSuchAlgorithmException exp = new NoSuchAlgorithmException(e.getMessage());
							fLogger.throwing(CLASS_NAME, method, exp);
							throw exp;
						}
						else if (e instanceof InvalidKeyException)
						{
							InvalidKeyException exp = new InvalidKeyException(e.getMessage());
							fLogger.throwing(CLASS_NAME, method, exp);
							throw exp;
						}
						else if (e instanceof NoSuchProviderException)
						{
							NoSuchProviderException exp = new NoSuchProviderException(e.getMessage());
							fLogger.throwing(CLASS_NAME, method, exp);
							throw exp;
						}
						else if (e instanceof SignatureException)
						{
							SignatureException exp = new SignatureException(e.getMessage());
							fLogger.throwing(CLASS_NAME, method, exp);
							throw exp;
						}
						else 
						{
							ProviderException exp = new ProviderException("Unknown cache(exception:"+e.getMessage()+")");
							fLogger.throwing(CLASS_NAME, method, exp);
							throw exp;
						}
					}
				}
				else 
				{
					// A value of any other class under this key ends the check with a
					// ProviderException.
					ProviderException exp = new ProviderException("Unknown cache");
					fLogger.throwing(CLASS_NAME, method, exp);
					throw exp;
				}
				
				//キャッシュにより検証済みであることがわかった．
				hasValidatedCache = true;
			}
			
		}
		
		//キャッシュが利用されていないか，キャッシュにないときは処理を行う．
		if (!hasValidatedCache)
		{
			boolean success = true;//キャッシュ用例外処理ハンドラー用
			
			try {
				// The InvalidKeyException for an unacceptable key is thrown inside the try, so the
				// catch below records it and the finally block caches it like a verify failure.
				if (!CertPathPublicKeyUtil.isAcceptable(fTrustKey))
				{
					InvalidKeyException ex = new InvalidKeyException("public key is not acceptable");
					fLogger.throwing(CLASS_NAME, method, ex);
					throw ex;
				}

				// A null provider name lets verify use the default provider lookup; otherwise only
				// the named provider is used, and an absent one surfaces as
				// NoSuchProviderException.
				if (inSigProvider == null)
					inCertificate.verify(fTrustKey);
				else
					inCertificate.verify(fTrustKey, inSigProvider);
			}
			catch(CertificateException ex) {
				// Each catch records the exception for the finally block, then rethrows it
				// unchanged to the caller.
				success = false;
				e = ex;
				
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			catch(NoSuchAlgorithmException ex) {
				success = false;
				e = ex;
				
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			catch(InvalidKeyException ex) {
				success = false;
				e = ex;
				
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			catch(NoSuchProviderException ex) {
				success = false;
				e = ex;
				
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			catch(SignatureException ex) {
				success = false;
				e = ex;
				
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			finally {
				//検証結果をキャッシュに格納する．
				if (fValidatedCache != null) {
					// The stored copy is rebuilt from the message alone, so the cached exception
					// carries no cause or original stack trace.
					if (e != null){
						//例外はメッセージのみを保持するものに詰め替える．
						if (e instanceof CertificateException)
							e = new CertificateException(e.getMessage());
						else if (e instanceof NoSuchAlgorithmException)
							e = new NoSuchAlgorithmException(e.getMessage());
						else if (e instanceof InvalidKeyException)
							e = new InvalidKeyException(e.getMessage());
						else if (e instanceof NoSuchProviderException)
							e = new NoSuchProviderException(e.getMessage());
						else if (e instanceof SignatureException)
							e = new SignatureException(e.getMessage());
					}
					
					CertPathCacheValidateResultBasicValue value =
						new CertPathCacheValidateResultBasicValue(success, e);
					
					// Passes and failures are both stored, so the next check with the same signer,
					// provider and certificate takes the cached branch above.
					fValidatedCache.put(key, value);
				}
			}
		}
		
		
		// Reached after a verified or cached-success result; this certificate's key becomes the
		// verifier for the next certificate down the chain.
		fTrustKey = inCertificate.getPublicKey();
		if (fTrustKey == null) {
			InvalidKeyException exp = new InvalidKeyException("Certificate has no key");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		// The checker leaves UNINITIALIZED only here, so any exception above leaves it unusable
		// until init is called again.
		fState = INPROGRESS_STATE;
    	
    	fLogger.exiting(CLASS_NAME, method);
	}
	
	
	/**
	 * 最終証明書の署名を，あたえられた情報をもとに検証する．<br>
	 * 最終証明書の公開鍵が使用できれば処理は通る．<br>
	 *
	 * @param inCertificate    final certificate.
	 * @param inSigProvider    signature security provider.
	 * @throws CertificateException    certificate exception.
	 * @throws java.security.NoSuchAlgorithmException    not supported algorithm.
	 * @throws java.security.InvalidKeyException    invalid key.
	 * @throws java.security.NoSuchProviderException    no such signature provider.
	 * @throws java.security.SignatureException    signature exception.
	 */
	public void checkFinal(X509Certificate inCertificate, String inSigProvider)
	throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException{
		
    	String method = "checkFinal(X509Certificate, String)";
    	
		Object objects[] = {inCertificate, inSigProvider};
    	fLogger.entering(CLASS_NAME, method, objects);
		
		// check both verifies the signature and moves fTrustKey to this certificate's key.
		this.check(inCertificate, inSigProvider);
		
		// Intermediate keys are screened only when they verify the next certificate, so the end
		// certificate's key is screened here instead.
		if (!CertPathPublicKeyUtil.isAcceptable(inCertificate.getPublicKey()))
		{
			fState = UNINITIALIZED_STATE;
			
			InvalidKeyException ex = new InvalidKeyException("public key is not acceptable");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		
		// The checker ends UNINITIALIZED whether or not the key passes, so the next chain needs a
		// new init.
		fState = UNINITIALIZED_STATE;
		
    	fLogger.exiting(CLASS_NAME, method);
	}
	
	/**
	 * すべての証明書の署名を検査する．
	 * @param inCertificates all certificates for checking to extract desired information.
	 * @throws CertPathCheckerException certificate path exception.
	 */
	public void checkAll(List inCertificates,
	String inSigProvider)
	throws CertPathCheckerException, NoSuchProviderException{
    	String method = "checkAll(List, String)";
    	
		Object objects[] = {inCertificates, inSigProvider};
    	fLogger.entering(CLASS_NAME, method, objects);

		// A null or empty list resets the state before throwing, so the checker needs a new init
		// afterwards.
		if (inCertificates == null) {
			fState = UNINITIALIZED_STATE;
			NullPointerException exp = new NullPointerException("Null certificates");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		if (inCertificates.size() == 0) {
			fState = UNINITIALIZED_STATE;
			IllegalArgumentException exp = new IllegalArgumentException("No certificate");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		else if (fState == UNINITIALIZED_STATE) {
			//未初期化の場合ここで強制的にエラー
			IllegalStateException exp = new IllegalStateException("Not initialized");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		else if (fState == INPROGRESS_STATE) {
			fState = UNINITIALIZED_STATE;
			IllegalStateException exp = new IllegalStateException("Already in use");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		//末尾から順に検査する．0番目は最終証明書．
		for (int i = inCertificates.size() - 1; i > 0; i--) {
			Object cert = inCertificates.get(i);
			if ((cert instanceof X509Certificate) == false) {
				fState = UNINITIALIZED_STATE;
				IllegalArgumentException exp = new IllegalArgumentException("Invalid certificates");
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
			
			X509Certificate x509Cert = (X509Certificate)cert;
			try {
				this.check(x509Cert, inSigProvider);
			}
			catch (java.security.SignatureException ex) {
				fState = UNINITIALIZED_STATE;
				// Checker failures are wrapped with the list index of the failing certificate.
				// NoSuchProviderException is not caught and leaves checkAll unwrapped, as its
				// throws clause declares.
				CertPathCheckerException exp = new CertPathCheckerException(ex, i);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
			catch (InvalidKeyException ex) {
				fState = UNINITIALIZED_STATE;
				CertPathCheckerException exp = new CertPathCheckerException(ex, i);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
			catch (NoSuchAlgorithmException ex) {
				fState = UNINITIALIZED_STATE;
				CertPathCheckerException exp = new CertPathCheckerException(ex, i);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
			catch (CertificateException ex) {
				fState = UNINITIALIZED_STATE;
				CertPathCheckerException exp = new CertPathCheckerException(ex, i);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
		}
		
		Object cert = inCertificates.get(0);
		if ((cert instanceof X509Certificate) == false) {
			fState = UNINITIALIZED_STATE;
			IllegalArgumentException exp = new IllegalArgumentException("Invalid final certificate");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		X509Certificate x509Cert = (X509Certificate)cert;
		try{
			// Index 0 is always checked last and through checkFinal, so its key's acceptability is
			// also tested.
			this.checkFinal(x509Cert, inSigProvider);
		}
		catch (java.security.SignatureException ex) {
			fState = UNINITIALIZED_STATE;
			// Failures of the end certificate are reported with index 0.
			CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		catch (InvalidKeyException ex) {
			fState = UNINITIALIZED_STATE;
			CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		catch (NoSuchAlgorithmException ex) {
			fState = UNINITIALIZED_STATE;
			CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		catch (CertificateException ex) {
			fState = UNINITIALIZED_STATE;
			CertPathCheckerException exp = new CertPathCheckerException(ex, 0); 
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		
		
		fState = UNINITIALIZED_STATE;
		
    	fLogger.exiting(CLASS_NAME, method);
	}
}
