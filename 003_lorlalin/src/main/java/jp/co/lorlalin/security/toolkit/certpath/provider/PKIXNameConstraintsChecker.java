/*
 * Validates the name constraints of an X.509 certification path one certificate at a time,
 * carrying the accumulated permitted and excluded subtrees from each certificate to the next. A
 * caller runs init with the initial constraints, then calls check for every certificate except the
 * last and checkFinal for the last, or hands the whole list to checkAll, which walks it from the
 * highest index down to index 0. Each step first requires that a nameConstraints extension, if
 * present, be critical, then tests the subject names against the current subtrees and, for
 * non-final certificates, merges that certificate's own constraints into them. An optional
 * CertPathCache, keyed by the certificates seen so far, the initial constraint bytes and a
 * final-step flag, lets a repeated prefix reuse a stored outcome and its subtrees instead of
 * recomputing. Any exception, and the end of checkFinal or checkAll, drops the subtrees and
 * returns the instance to the uninitialized state.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.IOException;
import java.security.ProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralSubtrees;
import jp.co.lorlalin.security.toolkit.x509.X509NameConstraints;

/**
 * PKIXNameConstraintsChecker クラスは、証明書パスの name constraints を検証します。
 * インスタンスの状態は以下の３つです。
 * <ul>
 *    <li>{@link #UNINITIALIZED_STATE UNINITIALIZED_STATE}</li>
 *    <li>{@link #INITIALIZED_STATE INITIALIZED_STATE}</li>
 *    <li>{@link #INPROGRESS_STATE INPROGRESS_STATE}</li>
 * </ul>
 * {@link #init(byte[]) init()} メソッドを呼び出すと状態は {@link #INITIALIZED_STATE INITIALIZED_STATE} に、
 * {@link #check(X509Certificate) check()} メソッドを呼び出すと状態は
 * {@link #INPROGRESS_STATE INPROGRESS_STATE} に遷移します。
 * {@link #checkFinal(X509Certificate) checkFinal()} / {@link #checkAll(List) checkAll()} の終了時、
 * および各メソッドで例外が発生した場合は、状態は {@link #UNINITIALIZED_STATE UNINITIALIZED_STATE}
 * に遷移します。
 */
public class PKIXNameConstraintsChecker extends CertificatesChecker {
	
    /**
     * Shared by all instances; every public method logs its entry, exit and each exception it
     * throws here, while the private helpers log at FINEST.
     */
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	
    /**
     * Source class label passed to every entering, exiting and throwing call below.
     */
    private static final String CLASS_NAME = "PKIXNameConstraintsChecker";

    /**
     * インスタンスの状態を示します。
     */
    private int fState = UNINITIALIZED_STATE;

    /**
     * キャッシュ用属性
     */
    private CertPathCache fValidatingCache;
    /**
     * Certificates passed to check and checkFinal since the last init, in call order. Each call
     * appends before building its key, so a key always covers the whole prefix of the path
     * processed so far, not just the current certificate. The list is allocated only when a cache
     * is present, and every init replaces it with a new one.
     */
    private List fCacheKeyInformationCertificates;
    /**
     * Initial constraint bytes given to init. They are part of every cache key, so two paths with
     * the same certificates but different starting constraints never share a result. The value is
     * null when init received null.
     */
    private byte[] fCacheKeyInformationNameConstraints;

    /**
     * 本クラスのメソッドで使用する属性
     */
    private PermittedSubtrees fPermittedSubtrees = null;
    /**
     * A null subtree field means no constraint of that kind applies: processNameConstraints skips
     * that test, and prepareForNext creates the object instead of updating it. Both fields are
     * replaced by init, merged by prepareForNext, overwritten from a cache hit and cleared by
     * finishProc.
     */
    private ExcludedSubtrees fExcludedSubtrees = null;

    /** 未初期化状態 */
    private static final int UNINITIALIZED_STATE = 1;

    /** 初期化済み状態 */
    private static final int INITIALIZED_STATE = 2;

    /** 使用中状態 */
    private static final int INPROGRESS_STATE = 3;

    /**
     * PKIXNameConstraintsChecker クラスの新しいインスタンスを初期化します。
     * このコンストラクタを使用して生成されたオブジェクトは、キャッシュはしません。
     */
    public PKIXNameConstraintsChecker() {
        // With no cache, fValidatingCache stays null, so every cache branch below is skipped and
        // each certificate is always evaluated.
        String method = "PKIXNameConstraintsChecker()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * PKIXNameConstraintsChecker クラスの新しいインスタンスを初期化します。
     * このコンストラクタを使用して生成されたオブジェクトは、キャッシュを利用し結果を保存します。
     * keyとして扱う証明書リスト・NameConstraintsバイナリ情報・最終証明書フラグが
     * 一致した場合にキャッシュがヒットします。
     * @param inCaches キャッシュ (index 0 - 検証結果)
     */
    public PKIXNameConstraintsChecker(List inCaches) {
        // Only the first element of inCaches is read. A null list is allowed and leaves caching
        // off, exactly like the no-argument constructor. An empty list, or a first element that is
        // not a CertPathCache, is rejected before any state is set.
        String method = "PKIXNameConstraintsChecker(List)";
		fLogger.entering(CLASS_NAME, method, inCaches);

		if (inCaches != null) {
			// Argument validation
			if (inCaches.size() < 1) {
				IllegalArgumentException ex
					= new IllegalArgumentException("Illegal size of caches");
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			
			Object obj = inCaches.get(0);
			if (!(obj instanceof CertPathCache)) {
				IllegalArgumentException ex
					= new IllegalArgumentException("Illegal first element of caches");
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
			
			// Holding the cache makes init allocate key information and makes check and checkFinal
			// consult and fill the cache.
			fValidatingCache = (CertPathCache)obj;
		}
		fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * 初期化メソッドです。
     * name constraints をエンコード済みX509拡張値として受け取ります。
     *
     * @param inNameConstraints NameConstraints拡張(バイナリエンコード)
     * @exception IOException name constraints エンコード済バイナリ情報の
     *                        解析に失敗した場合
     */
    public void init(byte[] inNameConstraints)
	    throws IOException {
        // Can be called in any state. It replaces the subtrees and the key information, so a new
        // path always starts from the given constraints rather than from what a previous path left
        // behind.
        String method = "init(byte[])";
		fLogger.entering(CLASS_NAME, method, inNameConstraints);

        // キャッシュが有効な場合は、キャッシュキーの元になる各種情報を保存しておく。
        if (fValidatingCache != null) {
            // A fresh list per init keeps certificates of an earlier path out of the new keys; the
            // byte array itself is kept as given.
            fCacheKeyInformationCertificates = new ArrayList();
            fCacheKeyInformationNameConstraints = inNameConstraints;
        }
        
        try {
            initSubtrees(inNameConstraints);
        } catch (IOException ex) {
            // A parse failure leaves the instance uninitialized with no subtrees, so a following
            // check fails with IllegalStateException instead of running against partial
            // constraints.
            finishProc();
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        
        // Set only after parsing succeeds. A null inNameConstraints also reaches here, giving an
        // initialized checker with no constraints.
        fState = INITIALIZED_STATE;
		fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * 最終証明書以外の証明書を検証する進行メソッドです。
     * 使用している状態に応じて処理を行います。
     *   - INITIALIZED_STATE    : 処理を行いINPROGRESS_STATEに遷移します。
     *   - INPROGRESS_STATE     : 処理を行いINPROGRESS_STATEに遷移します。
     *
     * @param inCertificate 検証する証明書
     * @exception CertificateException 解析に失敗した場合、拡張がクリティカルでない場合、
     *                                 制約に違反した場合
     * @exception NullPointerException inCertificate が null である場合発生。
     * @exception IllegalStateException 未初期化の場合発生。
     * @exception ProviderException キャッシュが未知の値、または CertificateException の派生でない
     *                              例外を含んでいる場合発生。
     */
    public void check(X509Certificate inCertificate) throws CertificateException {
        // Set when a stored successful result supplies the subtrees, which bypasses both
        // evaluation and storing.
        boolean hasValidatedCache = false;
        CertPathCachePKIXNameConstraintsCheckerKey key = null;
        Exception exFailure = null;
        String method = "check(X509Certificate)";
		fLogger.entering(CLASS_NAME, method, inCertificate);

        // Null is rejected before any other test, and even this rejection resets the instance, so
        // after any exception init must be called again.
        if (inCertificate == null) {
	        finishProc();
            NullPointerException ex = new NullPointerException("Null certificate");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // Both INITIALIZED_STATE and INPROGRESS_STATE are accepted, so check may be repeated for
        // each intermediate certificate.
        if (fState == UNINITIALIZED_STATE) {
	        finishProc();
            IllegalStateException ex = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

	    // キャッシュのキー生成＆キャッシュ取得。
        if (fValidatingCache != null) {
            // Appending first means the key for the third certificate covers certificates one to
            // three. The flag false keeps this key apart from a checkFinal key over the same list.
            fCacheKeyInformationCertificates.add(inCertificate);
            key = new CertPathCachePKIXNameConstraintsCheckerKey(
                                                 fCacheKeyInformationCertificates,
                                                 fCacheKeyInformationNameConstraints,
                                                 false);
            // Only the first value of the returned collection is used. A null or empty collection
            // means no stored result, and the certificate is evaluated normally.
            Collection col = fValidatingCache.get(key);
            // 検証済み証明書キャッシュがヒットした場合
            if (col != null && col.size() > 0) {
                Iterator ite = col.iterator();
                CertPathCacheValue value = (CertPathCacheValue)ite.next();
                if (!(value instanceof CertPathCacheResultPKIXNameConstraintsChecker)) {
                    ProviderException ex = new ProviderException("Unknown cache");
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                CertPathCacheResultPKIXNameConstraintsChecker reslutChecker =
                    (CertPathCacheResultPKIXNameConstraintsChecker)value;
                // A stored failure is replayed as a new exception carrying the stored message, so
                // the caller sees a CertificateException just as on a fresh failure. Anything
                // other than a CertificateException stored there surfaces as a ProviderException.
                if (!reslutChecker.isSuccess()) {
                    exFailure = reslutChecker.getException();
                    // The state is reset directly here rather than through finishProc, so the
                    // current subtrees are not cleared on this path.
                    fState = UNINITIALIZED_STATE;
                    if (exFailure instanceof CertificateException) {
                        CertificateException ex =
                            new CertificateException(exFailure.getMessage());
                        fLogger.throwing(CLASS_NAME, method, ex);
                        throw ex;
                    } else {
                        ProviderException ex =
                            new ProviderException("Unknown cache(exception:" +
                                                   exFailure.getMessage() + ")");
                        fLogger.throwing(CLASS_NAME, method, ex);
                        throw ex;
                    }
                }
                // A stored success carries the subtrees as they were after this certificate's
                // constraints were merged. Adopting them leaves the instance where a fresh run
                // would, ready for the next certificate.
                fPermittedSubtrees = reslutChecker.getPermittedSubtrees();
                fExcludedSubtrees = reslutChecker.getExcludedSubtrees();
                hasValidatedCache = true;
            }
        }

        if (!hasValidatedCache) {
            boolean success = true;
		    try {
                try {
                    // The subject is tested against the constraints gathered from earlier
                    // certificates before this certificate's own constraints are merged, so a
                    // certificate's constraints never apply to its own subject.
                    processNameConstraints(inCertificate, false);
                } catch (CertificateException ex) {
                    finishProc();
                    success = false;
                    exFailure = ex;
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                try {
                    // Runs only when the subject passed. It merges this certificate's
                    // nameConstraints into the subtrees that the next call will test against.
                    prepareForNext(inCertificate);
                } catch (CertificateException ex) {
                    finishProc();
                    success = false;
                    exFailure = ex;
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                
            } finally {
			
                // キャッシュが有効な場合は検証終了・結果保存。
                if (fValidatingCache != null) {
                    // Only a CertificateException is recorded, copied by its message. On failure,
                    // finishProc has already cleared the subtrees, so the entry stores a false
                    // result with null subtrees.
                    Exception exResult = null;
                    if (exFailure != null && exFailure instanceof CertificateException) { 
                        exResult = new CertificateException(exFailure.getMessage());
                    }
                    CertPathCacheResultPKIXNameConstraintsChecker resultChecker =
                        new CertPathCacheResultPKIXNameConstraintsChecker(
                                success,
                                exResult,
                                fPermittedSubtrees, 
                                fExcludedSubtrees);
                    // Stored under the key built before evaluation, so a later path with the same
                    // prefix and the same initial constraints hits this entry.
                    fValidatingCache.put(key, resultChecker);  
                }
			}
        }
        // Reached only on success, whether the result was computed or taken from the cache.
        fState =  INPROGRESS_STATE;
		fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * 最終証明書を検証する進行メソッドです。
     * 使用している状態に応じて処理を行います。
     *   - INITIALIZED_STATE    : 処理を行いUNINITIALIZED_STATEに遷移します。
     *   - INPROGRESS_STATE     : 処理を行いUNINITIALIZED_STATEに遷移します。
     *
     * @param inCertificate 検証する証明書
     * @exception CertificateException 解析に失敗した場合、拡張がクリティカルでない場合、
     *                                 制約に違反した場合
     * @exception NullPointerException inCertificate が null である場合発生。
     * @exception IllegalStateException 未初期化の場合発生。
     * @exception ProviderException キャッシュが未知の値、または CertificateException の派生でない
     *                              例外を含んでいる場合発生。
     */
    public void checkFinal(X509Certificate inCertificate) throws CertificateException {
        boolean hasValidatedCache = false;
        CertPathCachePKIXNameConstraintsCheckerKey key = null;
        Exception exFailure = null;
        String method = "checkFinal(X509Certificate)";
		fLogger.entering(CLASS_NAME, method, inCertificate);

        if (inCertificate == null) {
	        finishProc();
            NullPointerException ex = new NullPointerException("Null certificate");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        if (fState == UNINITIALIZED_STATE) {
	        finishProc();
            IllegalStateException ex = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }
        
	    // キャッシュのキー生成＆キャッシュ取得。
        if (fValidatingCache != null) {
            // The key uses the flag true, so a prefix ending in this certificate as the last of a
            // path is cached separately from the same prefix processed by check.
            fCacheKeyInformationCertificates.add(inCertificate);
            key = new CertPathCachePKIXNameConstraintsCheckerKey(
                                                 fCacheKeyInformationCertificates,
                                                 fCacheKeyInformationNameConstraints,
                                                 true);
            Collection col = fValidatingCache.get(key);
            // 検証済み証明書キャッシュがヒットした場合
            if (col != null && col.size() > 0) {
                Iterator ite = col.iterator();
                CertPathCacheValue value = (CertPathCacheValue) ite.next();
                if (!(value instanceof CertPathCacheResultPKIXNameConstraintsChecker)) {
                    ProviderException ex = new ProviderException("Unknown cache");
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                CertPathCacheResultPKIXNameConstraintsChecker reslutChecker =
                    (CertPathCacheResultPKIXNameConstraintsChecker)value;
                if (!reslutChecker.isSuccess()) {
                    exFailure = reslutChecker.getException();
                    fState = UNINITIALIZED_STATE;
                    if (exFailure instanceof CertificateException) {
                        CertificateException ex =
                            new CertificateException(exFailure.getMessage());
                        fLogger.throwing(CLASS_NAME, method, ex);
                        throw ex;
                    } else {
                        ProviderException ex =
                            new ProviderException("Unknown cache(exception:" +
                                                   exFailure.getMessage() + ")");
                        fLogger.throwing(CLASS_NAME, method, ex);
                        throw ex;
                    }
                }
                fPermittedSubtrees = reslutChecker.getPermittedSubtrees();
                fExcludedSubtrees = reslutChecker.getExcludedSubtrees();
                hasValidatedCache = true;
            }
        }

        if (!hasValidatedCache) {
            boolean success = true;
		    try {
                // Unlike check, the final certificate is always tested even when self-issued. Its
                // own constraints are not merged, because no certificate follows it.
                processNameConstraints(inCertificate, true);
            } catch (CertificateException ex) {
                finishProc();
                success = false;
                exFailure = ex;
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
            } finally {
	
                // キャッシュが有効な場合は検証終了・結果保存。
                if (fValidatingCache != null) {
                    Exception exResult = null;
                    if (exFailure != null && exFailure instanceof CertificateException) { 
                        exResult = new CertificateException(exFailure.getMessage());
                    }
                    CertPathCacheResultPKIXNameConstraintsChecker resultChecker =
                        new CertPathCacheResultPKIXNameConstraintsChecker(
                                success,
                                exResult,
                                fPermittedSubtrees, 
                                fExcludedSubtrees);
                    // The stored subtrees are those in force before this certificate, since
                    // nothing was merged; on failure they are null.
                    fValidatingCache.put(key, resultChecker);  
                }
            }
        }
        // Success also ends the path: the subtrees are cleared and the state returns to
        // uninitialized, so checking another path requires a new init.
        finishProc();
		fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * バルク型進行メソッドです。
     * リストの末尾から順番に check() を呼び出し、先頭の証明書に対しては checkFinal() を呼び出します。
     *
     * @param inCertificates 検証する証明書リスト
     * @exception NullPointerException inCertificates が null である場合発生。
     * @exception IllegalArgumentException inCertificates が空の場合発生。
     * @exception IllegalStateException 未初期化または使用中に呼び出された場合発生。
     * @exception CertPathCheckerException 証明書に異常があった場合、そのインデックスと共に発生。
     */
    public void checkAll(List inCertificates) throws CertPathCheckerException {
        String method = "checkAll(List)";
		fLogger.entering(CLASS_NAME, method, inCertificates);

        if (inCertificates == null) {
	        finishProc();
            NullPointerException ex = new NullPointerException("Null certificates");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // 証明書が1つもない場合
        if (inCertificates.isEmpty()) {
	        finishProc();
            IllegalArgumentException ex = new IllegalArgumentException("No certificate");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        int size = inCertificates.size();
        int index;

        // 対象証明書チェック  
        for (index = 0; index < size; ++index) {
            // Every element is type-checked before any certificate is processed. A bad element at
            // index 5 is therefore reported with index 5, even though certificates at higher
            // indexes would otherwise be handled first.
            Object cert = inCertificates.get(index); 
            if (!(cert instanceof X509Certificate)) {
                finishProc();
                CertificateException exTmp = new CertificateException("Invalid certificate");
                CertPathCheckerException ex = new CertPathCheckerException(exTmp, index);
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
            }
        }

        // まだ初期化されていない場合
        if (fState == UNINITIALIZED_STATE) {
	        finishProc();
            IllegalStateException ex = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // 使用中の場合
        if (fState == INPROGRESS_STATE) {
	        // Unlike check, checkAll requires INITIALIZED_STATE, so it cannot continue a path
	        // already started with check. The rejection also discards that path's subtrees.
	        finishProc();
            IllegalStateException ex = new IllegalStateException("Already in use");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // 対象証明書ループ  
        for (index = size - 1; index >= 0; --index) {
            // The loop runs from the highest index down. For a list of three, indexes 2 and 1 go
            // through check and index 0 through checkFinal, so index 0 must hold the certificate
            // that ends the path.
            Object cert = inCertificates.get(index);
            if (index != 0) { 
                try {
                    check((X509Certificate)cert);
                } catch (CertificateException exTmp) {
                    finishProc();
                    // The CertificateException is wrapped with the index that failed, for example
                    // 1 when the middle certificate of three is rejected.
                    CertPathCheckerException ex = new CertPathCheckerException(exTmp, index);
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
            } else {
                try {
                    checkFinal((X509Certificate)cert);
                } catch (CertificateException exTmp) {
                    finishProc();
                    CertPathCheckerException ex = new CertPathCheckerException(exTmp, index);
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
            }
        }
        // checkFinal has already reset the state; this reset makes the method end uninitialized on
        // every successful return.
        finishProc();
		fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * サポートするクリティカル拡張を返します。
     */
    public static Set getSupportedExtensionOIDs() {
        String method = "getSupportedExtensionOIDs()";
		fLogger.entering(CLASS_NAME, method);

        HashSet set  = new HashSet();
        set.add("2.5.29.30");
        set.add("2.5.29.17");

		fLogger.exiting(CLASS_NAME, method, set);
        return set;
    }

    /**
     * 本クラスでチェックするOIDを、指定されたコレクションから削除します。
     *
     * @param inOIDs チェック対象外に修正する必要のあるOID
     */
    public static void confirmSupportedExtensionOIDs(Collection inOIDs) {
        String method = "confirmSupportedExtensionOIDs(Collection)";
		fLogger.entering(CLASS_NAME, method, inOIDs);
        // Requires a collection of Strings whose iterator supports remove. A null element throws
        // NullPointerException at equals, a non-String element throws ClassCastException, and
        // remove is called only on a match.
        Iterator iterator = inOIDs.iterator();
        while (iterator.hasNext()) {
            String string = (String) iterator.next();
            if (string.equals("2.5.29.30")) {
                iterator.remove();
            }
            // The two tests cannot both match one element, so remove runs at most once per
            // element, as the iterator requires.
            if (string.equals("2.5.29.17")) {
                iterator.remove();
            }
        }
		fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * 制約を解析します。
     * @param inNameConstraints エンコードされた nameConstraints 拡張のバイナリ列を指定します。
     * @exception IOException エンコードデータに異常があった場合発生。
     */
    private void initSubtrees(byte[] inNameConstraints)
	    throws IOException {

        String method = "initSubtrees(byte[])";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inNameConstraints);

        // Cleared first, so a null or failing input never leaves constraints from an earlier path
        // in place.
        fPermittedSubtrees = null;
        fExcludedSubtrees = null;
        // Null means the path starts unconstrained: both subtrees stay null.
        if (inNameConstraints == null) {
		    fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        ASN1Decoder aSN1Decoder = new ASN1DERDecoder();
        X509NameConstraints x509NameConstraints;
        try {
            x509NameConstraints =
                new X509NameConstraints(inNameConstraints, aSN1Decoder);
        } catch (ASN1DecodingException exTmp) {
            // Decoding errors, and below them any IllegalArgumentException from building the
            // subtree objects, are all reported as the single IOException that init documents.
            IOException ex = new IOException("Invalid name constraints");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

	    X509GeneralSubtrees x509GeneralSubtrees =
            x509NameConstraints.getPermittedSubtrees();
        // Either part may be absent from the extension; an absent part stays null.
        if (x509GeneralSubtrees != null) {
            try {
                fPermittedSubtrees = new PermittedSubtrees(x509GeneralSubtrees);
            } catch (IllegalArgumentException exTmp) {
                IOException ex = new IOException("Invalid name constraints");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
        }
            
        x509GeneralSubtrees = x509NameConstraints.getExcludedSubtrees();
        if (x509GeneralSubtrees != null) {
            try {
                fExcludedSubtrees = new ExcludedSubtrees(x509GeneralSubtrees);
            } catch (IllegalArgumentException exTmp) {
                IOException ex = new IOException("Invalid name constraints");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * 検証を行います。
     * @param inCertificate 検証する証明書を指定します。
     * @param inIsLastCertificate 最後の証明書かどうかを指定します。
     * @exception CertificateException 不正な証明書を検出した場合発生。
     */
    private void processNameConstraints(X509Certificate inCertificate,
		    boolean inIsLastCertificate)
	    throws CertificateException {
        Exception exFailure = null;
        String method = "processNameConstraints(X509Certificate, boolean)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method,
            new Object[] {inCertificate, Boolean.valueOf(inIsLastCertificate)});
        
        // 証明書の拡張の妥当性チェックを済ませる。
        checkCertificate(inCertificate);

        // 自己発行証明書か判定。
        X501CertificateDNComparator x501CertificateDNComparator;
        // Comparing the subject and issuer names tells whether the certificate is self-issued. A
        // certificate whose names cannot be read is rejected as invalid.
        try {
            x501CertificateDNComparator =
                new X501CertificateDNComparator(inCertificate);
        } catch (IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        boolean needToCheck;
        // A self-issued certificate is exempt only in the middle of the path. A self-issued
        // intermediate passed to check skips the subject tests, while the same certificate passed
        // to checkFinal is still tested.
        if (x501CertificateDNComparator.isSelfIssuedCertificate()) {
            if (inIsLastCertificate) {
                needToCheck = true;
            } else {
                needToCheck = false;
            }
        } else {
            needToCheck = true;
        }
        // checkCertificate has already run, so even an exempt certificate must mark its
        // nameConstraints extension critical if it has one.
        if (!needToCheck) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        
        // Subjectに適用する。
        SubjectNames subjectNames = new SubjectNames(inCertificate);
        // When permitted subtrees exist, the subject must be accepted by them.
        if (fPermittedSubtrees != null) {
            if (!fPermittedSubtrees.isAcceptable(subjectNames)) {
                CertificateException ex = new CertificateException("Invalid certificate");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
        }
        if (fExcludedSubtrees != null) {
            // The test is inverted for excluded subtrees: acceptance here means the names fall
            // inside an excluded subtree, which rejects the certificate.
            if (fExcludedSubtrees.isAcceptable(subjectNames)) {
                CertificateException ex = new CertificateException("Invalid certificate");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * 次の証明書のための準備処理を行います。
     * この証明書のnameConstraintsを組み込みます。
     * @param inCertificate 証明書。
     * @exception CertificateException 不正な証明書を検出した場合発生。
     */
    private void prepareForNext(X509Certificate inCertificate)
	    throws CertificateException {
        String method = "prepareForNext(X509Certificate)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inCertificate);

        X509CoreCertificateFactory x509CoreCertificateFactory;
        try {
            x509CoreCertificateFactory =
                new X509CoreCertificateFactory(inCertificate);
        } catch (IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        X509NameConstraints x509NameConstraints;
        try {
            x509NameConstraints =
                x509CoreCertificateFactory.generateX509NameConstraints();
        } catch (ASN1DecodingException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        } catch (IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
            
        // A certificate without nameConstraints leaves the accumulated subtrees unchanged.
        if (x509NameConstraints == null) {
		    fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        
        X509GeneralSubtrees x509GeneralSubtrees =
                    x509NameConstraints.getPermittedSubtrees();
        if (x509GeneralSubtrees != null) {
            // If none exist yet, the first certificate to bring permitted subtrees starts the set.
            // Later ones are combined through update, so constraints build up along the path
            // instead of being replaced.
            if (fPermittedSubtrees == null) {
                try {
                    fPermittedSubtrees =
                        new PermittedSubtrees(x509GeneralSubtrees);
                } catch (IllegalArgumentException exTmp) {
                    CertificateException ex = new CertificateException("Invalid certificate");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                }
            } else {
                PermittedSubtrees permittedSubtrees;
                try {
                    permittedSubtrees =
                        new PermittedSubtrees(x509GeneralSubtrees);
                } catch (IllegalArgumentException exTmp) {
                    CertificateException ex = new CertificateException("Invalid certificate");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                }
                fPermittedSubtrees.update(permittedSubtrees);
            }                        
        }
        
        x509GeneralSubtrees = x509NameConstraints.getExcludedSubtrees();
        if (x509GeneralSubtrees != null) {
            // Excluded subtrees follow the same rule: they are created on first appearance and
            // otherwise folded into the existing set by update.
            if (fExcludedSubtrees == null) {
                try {
                    fExcludedSubtrees =
                        new ExcludedSubtrees(x509GeneralSubtrees);
                } catch (IllegalArgumentException exTmp) {
                    CertificateException ex = new CertificateException("Invalid certificate");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                }
            } else {
                ExcludedSubtrees excludedSubtrees;
                try {
                    excludedSubtrees =
                        new ExcludedSubtrees(x509GeneralSubtrees);
                } catch (IllegalArgumentException exTmp) {
                    CertificateException ex = new CertificateException("Invalid certificate");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                    throw ex;
                }
                fExcludedSubtrees.update(excludedSubtrees);
            }                        
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * 使った引数・属性を破棄します。
     */
    private void finishProc() {
        String method = "finishProc()";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        // Called on every failure and at every path end. The cache key information is left as is,
        // and the next init replaces it.
        fPermittedSubtrees = null;
        fExcludedSubtrees = null;
        fState = UNINITIALIZED_STATE;
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * 証明書の拡張のチェックをします。
     * @param inCertificate 証明書。
     * @exception CertificateException 不正な証明書を検出した場合発生。
     */
    private void checkCertificate(X509Certificate inCertificate) throws CertificateException {
        String method = "checkCertificate(X509Certificate)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inCertificate);

        X509CoreCertificateFactory x509CoreCertificateFactory;
        try {
            x509CoreCertificateFactory =
                new X509CoreCertificateFactory(inCertificate);
        } catch (IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        X509NameConstraints x509NameConstraints;
        try {
            x509NameConstraints =
                x509CoreCertificateFactory.generateX509NameConstraints();
        } catch (ASN1DecodingException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        } catch (IllegalArgumentException exTmp) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
            
        // Without the extension, there is nothing to enforce.
        if (x509NameConstraints == null) {
		    fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
            return;
        }
        // nameConstraints 拡張はクリティカルでなければならない。
        boolean critical = false;
        // The extension counts only if its OID appears among the critical ones. A null set,
        // meaning the certificate has no critical extensions, rejects the certificate just as a
        // non-critical extension would.
        Set criticalExtension = inCertificate.getCriticalExtensionOIDs();
        if (criticalExtension != null) {
            Iterator iterator = criticalExtension.iterator();
            while (iterator.hasNext()) {
                String stringOID = (String) iterator.next();
                if ("2.5.29.30".equals(stringOID)) {
                    critical = true;
                }
            }
        }
        if (!critical) {
            CertificateException ex = new CertificateException("Invalid certificate");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
}
