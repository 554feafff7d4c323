/*
 * Checks that each certificate of a path falls within its validity period at one date fixed by
 * init, and can read and record results in a CertPathCache keyed by certificate and date. A state
 * field holds one of three values (uninitialized, initialized, in progress) and enforces call
 * order. init must come first, check may repeat, and checkFinal or checkAll ends the run and
 * returns the checker to uninitialized. Every exception, including null arguments and cache
 * mismatches, also resets the state, so init is needed again after any failure. checkAll walks a
 * list from its last element down to index 0 and reports the index of the first failure.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.ProviderException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * チェーン中の証明書の有効期間をチェックする<br>
 * 返値として有効期間外であることを通知されたときにはその通知をそのまま上位にスロする。<br>
 * 
 * 内部の動作は以下の通り。<br>
 * +顧客からinit()メソッドが呼ばれたときは、チェッカーとして初期化済状態となる＜<br>
 * +顧客からいずれか１つのcheckメソッドが呼ばれたときは、チェッカーはまず自分が初期化済になっているかをチェックする。<br>
 * +未初期化状態ならばIllegalStateExceptionが、初期化済ならば有効期間チェック実行状態となる。<br>
 * +有効期間チェック実行状態でcheckAllが呼ばれたときは、顧客に対しIllegalStateExceptionをスローする。<br>
 * +チェッカーは有効期間をチェックし、<br>
 * +　際の有効期間チェックにおいて例外を受信すれば、チェッカーは状態を未初期化に戻し<br>
 * +　その例外を上位に渡す。<br>
 * +最終証明書のチェックが終了すれば、チェッカーは未初期化状態へ戻る<br>
 * <br>
 */
public class ValidityChecker extends CertificatesChecker {
	/**
	 * ロガー
	 */
	private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

	/**
	 * クラス名
	 */
	private static final String CLASS_NAME = "ValidityChecker";

	/**
	 * 未初期化状態のステータス
	 */
	private static final int UNINITIALIZED_STATE = 1;

	/**
	 * 初期化済みの状態のステータス
	 */
	private static final int INITIALIZED_STATE = 2;

	/**
	 * 有効期間チェック実行中の状態のステータス
	 */
	private static final int INPROGRESS_STATE = 3;

	/**
	 * 有効性確認に必要な日時
	 */
	private Date fDate = null;

	/**
	 * 自分の状態
	 */
	private int fState = UNINITIALIZED_STATE;

	/**
	 * 検査済みキャッシュ
	 */
	private CertPathCache fValidatedCache;

	/**
	 * コンストラクタ
	 */
	public ValidityChecker() {
		// With this constructor fValidatedCache stays null, so check always calls checkValidity
		// and never reads or writes a cache.
		String method = "ValidityChecker()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * コンストラクタ
	 * @param	inCache 検査済みキャッシュ
	 */
	public ValidityChecker(CertPathCache inCache) {
		String method = "ValidityChecker(CertPathCache)";
		fLogger.entering(CLASS_NAME, method, inCache);
		// The cache is kept by reference, so results written by check go into the same object the
		// caller passed in.
		fValidatedCache = inCache;
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 顧客からこのチェック機能に対し、初期化を行うメソッド
	 *
	 * @param	 inDate	有効期限検査を実施する日付
	 * @exception NullPointerException 
	 *					<ul>
	 *					<li>引数がnullのときにスローする
	 *					</ul>
	 * @see java.security.cert.PKIXCertPathChecker#init(boolean)
	 */
	public void init(Date inDate) {
		String method = "init(Date)";
		fLogger.entering(CLASS_NAME, method, inDate);
		// A null date resets the state before throwing, so even a checker that an earlier init
		// prepared becomes uninitialized.
		if (inDate == null) {
			fState = UNINITIALIZED_STATE;
			NullPointerException exp = new NullPointerException("Null date");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}

		// Every certificate checked until the next init is compared against this one instant.
		fDate = inDate;
		fState = INITIALIZED_STATE;
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 証明書1枚について実際のチェック処理を実施するメソッド
	 * 
	 * @param	inCertificate	有効期限をチェックする証明書1枚
	 * @exception NullPointerException 
	 *					<ul>
	 *					<li>X509Certificateの引数がnullであったときにスローする
	 *					</ul>
	 * @exception IllegalStateException 
	 *					<ul>
	 *					<li>未初期化状態のときにスローする
	 *					</ul>
	 * @exception CertificateExpiredException 
	 *					<ul>
	 *					<li>チェックした結果有効期限切れだった場合にスローする
	 *					</ul>
	 * @exception CertificateNotYetValidException 
	 *					<ul>
	 *					<li>チェックした結果有効期限前だった場合にスローする
	 *					</ul>
	 */
	public void check(X509Certificate inCertificate) throws CertificateExpiredException, CertificateNotYetValidException {
		String method = "check(X509Certificate)";
		fLogger.entering(CLASS_NAME, method, inCertificate);
		boolean hasValidatedCache = false;
		CertPathCacheValidityCheckerKey key = null;
		Exception e = null;
		// The null test runs before the state test, so a null certificate gives a
		// NullPointerException and resets the state even on a checker that was never initialized.
		if (inCertificate == null) {
			fState = UNINITIALIZED_STATE;
			NullPointerException exp = new NullPointerException("Null certificate");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		// Both the initialized and the in-progress states pass this test, which lets checkAll call
		// check once per certificate within one run.
		if (fState == UNINITIALIZED_STATE) {
			IllegalStateException exp = new IllegalStateException("Not initialized");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		//キャッシュ有のときの処理
		if (fValidatedCache != null) {
			// The key combines certificate and date, so a result cached for one date is not looked
			// up for another.
			key = new CertPathCacheValidityCheckerKey(inCertificate, fDate);
			Collection col = null;
			try {
				// An IllegalArgumentException from the cache resets the state and surfaces as a
				// ProviderException.
				col = fValidatedCache.get(key);
			} catch (IllegalArgumentException ex) {
				fState = UNINITIALIZED_STATE;
				ProviderException exp = new ProviderException("Internal Error:Illegal cache key");
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}

			// A null or empty collection counts as a cache miss; on a hit only the first value is
			// examined.
			if (col != null && col.size() > 0) {
				//キャッシュ値の取出し
				Iterator ite = col.iterator();
				CertPathCacheValue value = (CertPathCacheValue) ite.next();
				if (!(value instanceof CertPathCacheValidateResultBasicValue)) {
					fState = UNINITIALIZED_STATE;
					ProviderException exp = new ProviderException("Unknown cache");
					fLogger.throwing(CLASS_NAME, method, exp);
					throw exp;
				}

				CertPathCacheValidateResultBasicValue bvalue = (CertPathCacheValidateResultBasicValue) value;
				// A cached failure is rethrown as a new exception of the same type with the stored
				// message, giving the caller the outcome of a live check without calling
				// checkValidity. A stored exception of any other type becomes a ProviderException,
				// because this checker only writes those two types.
				if (!bvalue.isSuccess()) {
					e = bvalue.getException();
					fState = UNINITIALIZED_STATE;
					if (e instanceof CertificateExpiredException) {
						CertificateExpiredException exp = new CertificateExpiredException(e.getMessage());
						fLogger.throwing(CLASS_NAME, method, exp);
						throw exp;
					} else if (e instanceof CertificateNotYetValidException) {
						CertificateNotYetValidException exp = new CertificateNotYetValidException(e.getMessage());
						fLogger.throwing(CLASS_NAME, method, exp);
						throw exp;
					} else {
						ProviderException exp = new ProviderException("Unknown cache(exception:" + e.getMessage() + ")");
						fLogger.throwing(CLASS_NAME, method, exp);
						throw exp;
					}
				}
				// A cached success skips checkValidity entirely, and nothing is written back to
				// the cache.
				hasValidatedCache = true;
				//キャッシュ値に不整合はないので判定済みとする
			} //キャッシュ有のみ処理のため、catch文不要
		}

		if (!hasValidatedCache) {
			try {
				//有効期限チェック
				inCertificate.checkValidity(fDate);
			} catch (java.security.cert.CertificateExpiredException ex) {
				fState = UNINITIALIZED_STATE;
				e = ex;
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			} catch (java.security.cert.CertificateNotYetValidException ex) {
				fState = UNINITIALIZED_STATE;
				e = ex;
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			} finally {
				// This finally block runs on a cache miss whether checkValidity returned or threw,
				// so both outcomes are recorded. On success e is still null and the stored value
				// says success with no exception.
				if (fValidatedCache != null) {
					boolean success = true;
					// The stored exception is a new instance carrying only the message, not the
					// object just thrown to the caller.
					if (e != null) {
						if (e instanceof CertificateExpiredException) {
							e = new CertificateExpiredException(e.getMessage());
						} else if (e instanceof CertificateNotYetValidException) {
							e = new CertificateNotYetValidException(e.getMessage());
						}
						success = false;
					}
					CertPathCacheValidateResultBasicValue value = new CertPathCacheValidateResultBasicValue(success, e);
					//MEMO キーは証明書だけでなく以下の要素も同じ場合に同一とみなす
					//1.fDate
					fValidatedCache.put(key, value);
				}
			}
		}

		// Only a certificate that passed reaches this line; the in-progress state lets later check
		// calls continue but makes checkAll refuse with "Already in use".
		fState = INPROGRESS_STATE;
		fLogger.exiting(CLASS_NAME, method);
		return;
	}

	/**
	 * 証明書1枚について実際のチェック処理を最終証明書として実施するメソッド
	 * 
	 * @param	inCertificate	有効期限をチェックする証明書1枚
	 * @exception NullPointerException 
	 *					<ul>
	 *					<li>X509Certificateの引数がnullであったときにスローする
	 *					</ul>
	 * @exception IllegalStateException 
	 *					<ul>
	 *					<li>未初期化状態のときにスローする
	 *					</ul>
	 * @exception CertificateExpiredException 
	 *					<ul>
	 *					<li>チェックした結果有効期限切れだった場合にスローする
	 *					</ul>
	 * @exception CertificateNotYetValidException 
	 *					<ul>
	 *					<li>チェックした結果有効期限前だった場合にスローする
	 *					</ul>
	 */
	public void checkFinal(X509Certificate inCertificate) throws CertificateExpiredException, CertificateNotYetValidException {
		String method = "checkFinal(X509Certificate)";
		fLogger.entering(CLASS_NAME, method, inCertificate);

		// If check throws, it has already reset the state itself; on success the state is reset
		// here, so init must be called again before the next path.
		check(inCertificate);
		fState = UNINITIALIZED_STATE;
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 証明書群について実際のチェック処理を実施するメソッド
	 * 
	 * @param	inCertificates	有効期限をチェックする証明書群
	 * @exception NullPointerException 
	 *					<ul>
	 *					<li>証明書群の引数がnullであったときにスローする
	 *					</ul>
	 * @exception IllegalArgumentException 
	 *					<ul>
	 *					<li>証明書群が空のときにスローする
	 *					<li>Listの要素のいずれかがX509Certificateでない場合にスローする
	 *					</ul>
	 * @exception IllegalStateException 
	 *					<ul>
	 *					<li>未初期化状態または有効期間チェック実行中のときにスローする
	 *					</ul>
	 * @exception CertPathCheckerException 
	 *					<ul>
	 *					<li>チェックした結果有効期限切れ、有効期限前だった場合にスローする
	 *					</ul>
	 * @see CertPathValidatorSpi#engineValidate
	 */
	public void checkAll(List inCertificates) throws CertPathCheckerException {
		String method = "checkAll(List)";
		fLogger.entering(CLASS_NAME, method, inCertificates);

		if (inCertificates == null) {
			fState = UNINITIALIZED_STATE;
			NullPointerException exp = new NullPointerException("Null certificates");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		// An empty list is rejected before the state test and also resets the state.
		if (inCertificates.size() == 0) {
			fState = UNINITIALIZED_STATE;
			IllegalArgumentException exp = new IllegalArgumentException("No certificate");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		if (fState == UNINITIALIZED_STATE) {
			IllegalStateException exp = new IllegalStateException("Not initialized");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}
		// A run begun with check and not yet ended by checkFinal cannot be joined by checkAll; the
		// attempt also abandons that run.
		if (fState == INPROGRESS_STATE) {
			fState = UNINITIALIZED_STATE;
			IllegalStateException exp = new IllegalStateException("Already in use");
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		}

		int index;
		// Index 0 is left out because it is checked last, as the final certificate. For size 3 the
		// order is check(2), check(1), checkFinal(0); for size 1 the loop body never runs and only
		// checkFinal(0) is called.
		for (index = inCertificates.size() - 1; index > 0; --index) {
			//チェック済みのトラストアンカーを除いてループ
			//後々の処理で失敗したときにはindex情報も必要なのでindexでループ
			Object elem = inCertificates.get(index);
			// An element that is not an X509Certificate ends the run, even though the elements at
			// higher indexes have already passed.
			if (!(elem instanceof X509Certificate)) {
				fState = UNINITIALIZED_STATE;
				IllegalArgumentException exp = new IllegalArgumentException("Invalid certificates");
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
			X509Certificate cert = (X509Certificate) elem;
			try {
				check(cert);
			} catch (java.security.cert.CertificateExpiredException ex) {
				fState = UNINITIALIZED_STATE;
				// The failing position travels with the cause; for example, an expired certificate
				// at index 1 of a three-element list gives a CertPathCheckerException with index
				// 1.
				CertPathCheckerException exp = new CertPathCheckerException(ex, index);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			} catch (java.security.cert.CertificateNotYetValidException ex) {
				fState = UNINITIALIZED_STATE;
				CertPathCheckerException exp = new CertPathCheckerException(ex, index);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
				//IllegalStateException は自分のメソッドリスト実行順事故なければありえない
			}

		}
		{
			Object elem = inCertificates.get(0);
			if (!(elem instanceof X509Certificate)) {
				fState = UNINITIALIZED_STATE;
				IllegalArgumentException exp = new IllegalArgumentException("Invalid final certificate");
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			}
			X509Certificate cert = (X509Certificate) elem;
			//最終証明書のチェック
			try {
				// checkFinal puts the checker back to uninitialized on success, so another
				// checkAll needs a fresh init.
				checkFinal(cert);
			} catch (java.security.cert.CertificateExpiredException ex) {
				fState = UNINITIALIZED_STATE;
				// A failure on the final certificate always reports index 0.
				CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
			} catch (java.security.cert.CertificateNotYetValidException ex) {
				fState = UNINITIALIZED_STATE;
				CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
				fLogger.throwing(CLASS_NAME, method, exp);
				throw exp;
				//IllegalStateException は自分のメソッドリスト実行順事故なければありえない
			}
		}
		fState = UNINITIALIZED_STATE;
		fLogger.exiting(CLASS_NAME, method);
		return;
	}
}
