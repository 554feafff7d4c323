/*
 * Requires every non-final certificate of a path that carries a KeyUsage extension to have the
 * keyCertSign bit set, optionally reusing and recording outcomes in a CertPathCache. A small state
 * machine guards use: init sets initialized, a passing check sets in-progress, and checkFinal, a
 * finished checkAll or any failure drop back to uninitialized, so init is needed before each
 * reuse. checkAll runs check on every element except index 0 from the last down, then checkFinal
 * on index 0, which here only checks and resets the state. A KeyUsage failure during checkAll is
 * wrapped as CertPathCheckerException carrying the failing index. The static OID helpers report
 * the KeyUsage extension as handled.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * KeyUsage検証チェック処理を行うクラス。
 * 
 */
public class KeyUsageChecker extends CertificatesChecker {
	
	/**
	 * デフォルトのロガーを定義する
	 */
	private static final Logger fLogger = 
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

	/**
	 * クラス名
	 */
	private static final String CLASS_NAME = "KeyUsageChecker";

	/**
	 * 該当チェックに固有の状態:未初期化
	 */
	private static final int UNINITIALIZED_STATE = 1;

	/**
	 * 該当チェックに固有の状態:初期化済み
	 */
	private static final int INITIALIZED_STATE = 2;

	/**
	 * 該当チェックに固有の状態:いずれかのチェックを実行中
	 */
	private static final int INPROGRESS_STATE = 3;

	/**
	 * チェックの状態を表す変数。未初期化状態を初期状態とする。
	 */
	private int fState = UNINITIALIZED_STATE;

	/**
	 * 検証済み証明書キャッシュ
	 */
	private CertPathCache fValidatedCache;
	
	/**
	 * コンストラクタ。KeyUsageチェック用のクラスを生成する。
	 */
	public KeyUsageChecker() {
			
		final String method = "KeyUsageChecker()";

		fLogger.entering(CLASS_NAME, method);

		// Both constructors end in init, so a new checker can run check or checkAll without a
		// separate init call.
		init();

		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * コンストラクタ。KeyUsageチェック用のクラスを生成する。ValidatedCacheあり用。
	 * @param inCache 検証済み証明書キャッシュ
	 */
	public KeyUsageChecker(final CertPathCache inCache) {
			
		final String method = "KeyUsageChecker(CertPathCache)";

		fLogger.entering(CLASS_NAME, method, inCache);

		// Set before init. Null here, or the no-argument constructor, turns off all cache reads
		// and writes in check.
		fValidatedCache = inCache;
		init();

		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * チェック前の準備を行う。
	 * @see jp.co.lorlalin.security.toolkit.certpath.provider.CertificatesChecker#init()
	 */
	public void init() {
		
		//メソッド名
		final String method = "init()";

		fLogger.entering(CLASS_NAME, method);

		// init only resets the state and leaves the cache untouched, so outcomes recorded earlier
		// still apply in later runs.
		fState = INITIALIZED_STATE;			//初期化済み状態
		
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * KeyUsageのチェックを実行する。
	 * @param inCertificate チェック対象の証明書
	 * @throws InvalidParameterException 
	 * KeyUsageのkeyCertSignビットが設定されていない場合
	 * @see jp.co.lorlalin.security.toolkit.certpath.provider.CertificatesChecker#check(java.security.cert.Certificate)
	 */
	public void check(final X509Certificate inCertificate)
		throws InvalidParameterException{

		//メソッド名
		final String method = "check(X509Certificate)";

		fLogger.entering(CLASS_NAME, method, inCertificate);

		// Index 5 of the array from X509Certificate.getKeyUsage is keyCertSign in the standard
		// KeyUsage bit order.
		final int keyCertSignBit = 5;
		
		boolean hasValidatedCache = false;

		CertPathCacheCertificateKey key = null;

		// Holds a failure from the direct check so the finally block below can record it in the
		// cache as unsuccessful.
		Exception e = null;
		// A null certificate also resets the state, so init must be called before the checker is
		// used again.
		if( inCertificate == null){
			fState = UNINITIALIZED_STATE;			//未初期化状態
        	NullPointerException exp =
        		new NullPointerException("Null certificate");
        
        	fLogger.throwing(
        		CLASS_NAME,
        		method,
        		(Throwable)exp);
        
        	throw exp;
		}
		
		// Both initialized and in-progress states pass this test, so consecutive check calls along
		// one path need no init between them.
		if(fState == UNINITIALIZED_STATE) {
			IllegalStateException exp =
				new IllegalStateException("Not initialized");

			fLogger.throwing(
				CLASS_NAME,
				method,
				(Throwable)exp);

			throw exp;
		}
		
		//有効化済みキャッシュにキーがあるのかチェックする
		if(fValidatedCache != null) {
			// A key is built only when a cache exists; it stays null otherwise, and the later put
			// runs only under the same non-null cache condition.
			key = new CertPathCacheCertificateKey(inCertificate);
			
			Collection col = null;

			try {
				col = fValidatedCache.get(key);

			}catch(IllegalArgumentException ex) {
				// A key the cache rejects is reported as an internal ProviderException rather than
				// as a KeyUsage failure.
				fState = UNINITIALIZED_STATE;			//未初期化状態
				ProviderException exp =
					new ProviderException("Internal Error:Illegal cache key");

				fLogger.throwing(
					CLASS_NAME,
					method,
					(Throwable)exp);

				throw exp;
			}
			
			// Only the first value of a non-empty result is consulted; a null or empty result
			// falls through to the direct check.
			if(col != null && col.size() > 0) {
				// 検証済みキャッシュが有った場合
				Iterator ite = col.iterator();
				
				CertPathCacheValue value = (CertPathCacheValue)ite.next();

				if(value instanceof CertPathCacheValidateResultBasicValue) {
					CertPathCacheValidateResultBasicValue bvalue =
						(CertPathCacheValidateResultBasicValue) value;

					// A cached failure is replayed. A stored InvalidParameterException is rethrown
					// as a new one with the same message, so checkAll still wraps it with the
					// index; any other stored exception becomes a ProviderException.
					if(!bvalue.isSuccess()) {
						//失敗の場合
						e = bvalue.getException();
						
						fState = UNINITIALIZED_STATE;			//未初期化状態
						
						if(e instanceof InvalidParameterException){
							InvalidParameterException exp =
								new InvalidParameterException(e.getMessage());
							fLogger.throwing(
								CLASS_NAME,
								method,
								(Throwable)exp);
		
							throw exp;
						}else{
							ProviderException exp =
								new ProviderException(
									"Unknown cache(exception:" 
									+	e.getMessage() + ")");

							fLogger.throwing(
								CLASS_NAME,
								method,
								(Throwable)exp);
		
							throw exp;
						}
					}
					
					// A cached success skips reading the certificate and writes nothing new to the
					// cache.
					hasValidatedCache = true;

				}else {
					// A cache value of any other type aborts the check.
					fState = UNINITIALIZED_STATE;			//未初期化状態
					ProviderException exp =
						new ProviderException("Unknown cache");

					fLogger.throwing(
						CLASS_NAME,
						method,
						(Throwable)exp);

					throw exp;
				}
			}
			
		}
		
		if(hasValidatedCache == false) {

			try{

				//証明書がKeyUsageを有している場合、
				//keyCertSignビットが設定されていることを確認する
				final boolean[] keyUsage = inCertificate.getKeyUsage();
		        // A certificate without the KeyUsage extension passes; the bit is required only
		        // when the extension is present.
		        if(keyUsage != null) {

					if (!keyUsage[keyCertSignBit]) {
						// keyCertSign bit is not set

						fState = UNINITIALIZED_STATE;
						
						// Kept in e before throwing so the finally block records this certificate
						// as a failure.
						e = new InvalidParameterException(
							"keyCertSign bit of KeyUsage extension not set");
						
						fLogger.throwing(
							CLASS_NAME,
							method,
							e);

						throw (InvalidParameterException)e;
					}
					
		        }

			}finally{

				// Runs on both pass and fail, so every certificate checked directly is cached. A
				// pass stores success with no exception; a keyCertSign failure stores success
				// false with a fresh copy of the exception.
				if(fValidatedCache != null){
					// 有効可化済みキャッシュにエントリを追加する

					boolean success = true;

					Exception ex = null;

					if(e != null){
						if(e instanceof InvalidParameterException){
							ex = new InvalidParameterException(
								e.getMessage());
						}
						success = false;
					}
					
					CertPathCacheValidateResultBasicValue value = new CertPathCacheValidateResultBasicValue(success, ex);

					fValidatedCache.put(key, value);
				}
			}

		}

		// Reached only when the certificate passed. The in-progress state makes checkAll refuse to
		// start until init runs again.
		fState = INPROGRESS_STATE;
	
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 最後の証明書の追加チェック処理を行う。
	 * @param inCertificate 追加チェックの対象となる証明書
	 * @throws InvalidParameterException 追加チェックで問題があった場合
	 * @see jp.co.lorlalin.security.toolkit.certpath.provider.CertificatesChecker#checkFinal(java.security.cert.Certificate)
	 */
	public void checkFinal(final X509Certificate inCertificate)
		throws InvalidParameterException{
		//KeyUsageの場合は、何もしない

		//メソッド名
		final String method = "checkFinal(X509Certificate)";

		fLogger.entering(CLASS_NAME, method, inCertificate);
	
		// Accepts the initialized or in-progress state; no KeyUsage test is made on the final
		// certificate.
		if(fState == UNINITIALIZED_STATE) {
			IllegalStateException exp =
				new IllegalStateException("Not initialized");

			fLogger.throwing(
				CLASS_NAME,
				method,
				(Throwable)exp);

			throw exp;
		}

		// After a check then checkFinal sequence the checker is uninitialized, so the next path
		// needs init first.
		fState = UNINITIALIZED_STATE;			//未初期化状態
		
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 検証対象の証明書リストをまとめてチェック処理を行う。
	 * @param inCertificates 検証対象の証明書リスト(List)
	 * @throws CertPathCheckerException 
	 * 検証処理において、例外が発生した場合。例外が呼び出された場合は、
	 * どの証明書がどのようなエラーによって発生したかを確認することができる
	 * @see jp.co.lorlalin.security.toolkit.certpath.provider.CertificatesChecker#checkAll(java.util.List)
	 */
	public void checkAll(final List inCertificates)
		throws CertPathCheckerException {

		//メソッド名
		final String method = "checkAll(List)";

		fLogger.entering(CLASS_NAME, method, inCertificates);

		if(inCertificates == null){
			fState = UNINITIALIZED_STATE;			//未初期化状態
        	NullPointerException exp =
        		new NullPointerException("Null certificates");
        
        	fLogger.throwing(
        		CLASS_NAME,
        		method,
        		(Throwable)exp);
        
        	throw exp;
		}

		// An empty list is rejected before the state test and also leaves the checker
		// uninitialized.
		if(inCertificates.size() == 0){
			fState = UNINITIALIZED_STATE;			//未初期化状態
        	IllegalArgumentException exp =
        		new IllegalArgumentException("No certificate");
        
        	fLogger.throwing(
        		CLASS_NAME,
        		method,
        		(Throwable)exp);
        
        	throw exp;
		}
		
		if(fState == UNINITIALIZED_STATE) {
			IllegalStateException exp =
				new IllegalStateException("Not initialized");

			fLogger.throwing(
				CLASS_NAME,
				method,
				(Throwable)exp);

			throw exp;
		}

		// checkAll needs a freshly initialized checker, not one partway through individual check
		// calls; this rejection also resets the state.
		if(fState == INPROGRESS_STATE) {
			fState = UNINITIALIZED_STATE;			//未初期化状態
			IllegalStateException exp =
				new IllegalStateException("Already in use");

			fLogger.throwing(
				CLASS_NAME,
				method,
				(Throwable)exp);

			throw exp;
		}

		//先頭の証明書以外を末尾から順にチェックする
		for(int index = (inCertificates.size() - 1); index > 0; index--){
			Object elem = inCertificates.get(index);
			
			if(!(elem instanceof X509Certificate )){
				fState = UNINITIALIZED_STATE;			//未初期化状態
				IllegalArgumentException exp =
					new IllegalArgumentException("Invalid certificates");

				fLogger.throwing(
					CLASS_NAME,
					method,
					(Throwable)exp);

				throw exp;
			}
			
			X509Certificate cert = (X509Certificate)elem;
			try{
				check(cert);
			}catch(InvalidParameterException ex){
				fState = UNINITIALIZED_STATE;			//未初期化状態
				// The index tells the caller which certificate failed; for example, 2 when the
				// last of three lacks keyCertSign.
				CertPathCheckerException exp =
					new CertPathCheckerException(ex, index);

				fLogger.throwing(
					CLASS_NAME,
					method,
					(Throwable)exp);

				throw exp;
			}
		}
		
		//先頭の証明書のチェックを行う

		Object elem = inCertificates.get(0);
		
		if(!(elem instanceof X509Certificate )){
			fState = UNINITIALIZED_STATE;			//未初期化状態
			IllegalArgumentException ex =
				new IllegalArgumentException("Invalid final certificate");

			fLogger.throwing(
				CLASS_NAME,
				method,
				(Throwable)ex);

			throw ex;
		}
		
		X509Certificate cert = (X509Certificate)elem;
		try{
			checkFinal(cert);

		}catch(InvalidParameterException ex){
			fState = UNINITIALIZED_STATE;			//未初期化状態
			CertPathCheckerException exp =
				new CertPathCheckerException(ex, 0);

			fLogger.throwing(
				CLASS_NAME,
				method,
				(Throwable)exp);

			throw exp;
		}

		// Every completed checkAll leaves the checker uninitialized, so init is needed before it
		// is reused.
		fState = UNINITIALIZED_STATE;			//未初期化状態

		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * サポートするExtensionOIDを一覧で取得する。
	 * @return サポートするExtensionのOIDの集合
	 */
	public static Set getSupportedExtensionOIDs() {

		//メソッド名
		final String method = "getSupportedExtensionOIDs()";

		fLogger.entering(CLASS_NAME, method);

		// A new set is built on every call, so a caller can change it without affecting later
		// results.
		HashSet set = new HashSet();
	
		//KeyUsage
		set.add("2.5.29.15");
	
		fLogger.exiting(CLASS_NAME, method, set);
	
		return set;
	}

	/**
	 * 処理可能なExtensionのOIDを指定のコレクションから取り除く。
	 * @param inOIDs 処理が可能かを確認したいOIDリスト
	 */
	public static void confirmSupportedExtensionOIDs(final Collection inOIDs) {

		//メソッド名
		final String method = "confirmSupportedExtensionOIDs(Collection)";

		fLogger.entering(CLASS_NAME, method, inOIDs);

		//KeyUsage
		//リスト中に自分の処理可能なOIDがあれば、削除する
		for(Iterator iterator = inOIDs.iterator();
			iterator.hasNext();) {
			Object element = iterator.next();
			
			// Every matching entry is removed through the iterator, so the collection must support
			// Iterator.remove. The OIDs left afterwards are the ones this checker does not handle.
			if("2.5.29.15".equals(element)){
				iterator.remove();
			}
		}

		fLogger.exiting(CLASS_NAME, method);
	}
}
