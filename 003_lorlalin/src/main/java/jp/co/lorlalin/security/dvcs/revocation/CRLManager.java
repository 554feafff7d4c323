/*
 * Loads X.509 CRLs from a list of directories into a map keyed by file name, and answers whether a
 * given certificate is revoked. The constructor validates the directory lists and then performs a
 * full load. Each revocation check first refreshes that map, either with a full reload or
 * incrementally by file modification time. It then merges the cached CRLs with any CRLs the caller
 * supplies into a Collection CertStore. AdESCertPathBuilder picks the CRL that applies at the
 * verification time, and the certificate's serial number is looked up in it. The result carries
 * status STATUS_SUCCESS (not revoked), STATUS_REVOKED (revoked) or STATUS_UNKNOWN (no usable CRL), plus the revocation date and reason
 * when an entry exists. The map and the directory list are instance state shared by every check,
 * and each check mutates the map without any locking.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.AdESException;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathBuilder;
import jp.co.lorlalin.security.ades.util.CRLFileAccess;
import jp.co.lorlalin.security.ades.util.CrlsFilenameFilter;
import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Enumerated;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.jca.provider.MPHFX509CRLImpl;

/**
 * CRLを格納ディレクトリから読み込んで保持し、CRLによる証明書の失効確認を行うクラス
 */
public final class CRLManager {
	/**
	 *  エラーメッセージ: 中間CA証明書・CRL格納ディレクトリの指定誤り
	 */
	private static final String ERRMSG_01 = "中間CA証明書・CRL格納ディレクトリが未指定(null)または存在しないディレクトリがあります。";

	/**
	 *  エラーメッセージ: 信頼点証明書格納ディレクトリの指定誤り
	 */
	private static final String ERRMSG_02 = "信頼点証明書格納ディレクトリが未指定(null)または存在しないディレクトリがあります。";

	/**
	 *  エラーメッセージ: 証明書が未指定
	 */
	private static final String ERRMSG_04 = "指定された証明書が未指定(null)です。";

	/**
	 *  エラーメッセージ: CRL登録モードがサポート外
	 */
	private static final String ERRMSG_05 = "指定されたCRL登録モードはサポート外です。";

	/**
	 *  エラーメッセージ: 失効確認モードがサポート外
	 */
	private static final String ERRMSG_06 = "指定された失効確認モードはサポート外です。";

	/**
	 *  エラーメッセージ: 失効確認に必要なCRLが見つからない
	 */
	private static final String ERRMSG_07 = "指定された証明書の失効確認に必要なCRL(CRL/ARL)が見つかりません。";

	/**
	 *  エラーメッセージ: 失効確認に必要なCRLの検索でエラー
	 */
	private static final String ERRMSG_08 = "指定された証明書の失効確認に必要なCRL(CRL/ARL)検索でエラーが発生しました：";

	/**
	 *  エラーメッセージ: CRL格納ディレクトリが存在しないか読み込めない
	 */
	private static final String ERRMSG_09 = "CRL格納パスが示すディレクトリが存在しないか、読み込み権限が在りません。";

	/**
	 *  エラーメッセージ: CertStore生成に失敗
	 */
	private static final String ERRMSG_12 = "CertStore生成に失敗しました：";

	/**
	 *  エラーメッセージ: 失効理由の解析に失敗
	 */
	private static final String ERRMSG_15 = "CRLの失効理由の解析に失敗しました。";

	/**
	 *  ログ用メッセージ: CRLを全て再更新
	 */
	private static final String LOGMSG_01 = "CRLを全て再更新";

	/**
	 *  ログ用メッセージ: CRLを更新
	 */
	private static final String LOGMSG_02 = "CRLを更新";

	/**
	 *  ログ用メッセージ: CRLを再読み込み
	 */
	private static final String LOGMSG_03 = "CRLを再読み込み";

	/**
	 *  ログ用メッセージ: 新規(更新された)CRLを読み込み
	 */
	private static final String LOGMSG_04 = "新規(更新された)CRLを読み込み";

	/**
	 *  ログ用メッセージ: 古いCRLを破棄
	 */
	private static final String LOGMSG_05 = "古いCRLを破棄";

	/**
	 *  ログ用メッセージ: ディレクトリ上から削除されたCRLを破棄
	 */
	private static final String LOGMSG_06 = "ディレクトリ上から削除されたCRLを破棄";

	/**
	 *  検証日時に用いるTimeZoneのIDを表します。
	 */
	private static final String TIMEZONE_UTC = "UTC";

	/**
	 *  CRLReason拡張のOIDを表します。
	 * <p>
	 * CRLエントリから失効理由を取得する際に利用しています。
	 */
	private static final String OID_CRLREASON = "2.5.29.21";

	/**
	 *  オプション(環境変数)にてMPHFX509CRLImplを使用するかを指定するためのキー
	 */
	private static final String ENV_KEY_USE_MPHF = "CRLMANAGER_USE_MPHF";

	/**
	 *  オプション(環境変数)にてMPHFX509CRLImplを使用するかを指定するための値
	 */
	private static final String ENV_VALUE_USE_MPHF = "yes";

	/**
	 *  CRLMANAGER_USE_MPHF 評価用
	 */
	private static boolean USE_MPHF;

	static {
		// The flag is read once, when the class loads, so changing the environment afterwards has
		// no effect. Because the comparison is made after lower-casing, values such as "YES" or
		// "Yes" also enable it. An absent variable or any other value keeps the standard
		// CertificateFactory path in generateCRL.
		String sEnv = System.getenv(ENV_KEY_USE_MPHF);
		if (sEnv == null) {
			USE_MPHF = false;
		}
		else {
			USE_MPHF = sEnv.toLowerCase().equals(ENV_VALUE_USE_MPHF);
		}
	}

	/**
	 * Check modes accepted by the full revocationCheck; any other value is rejected with error REVOCATION_CHECK_MODE_ERR.
	 * GENERAL treats any CRL entry for the serial as revoked. ADES_OVER_EST counts an entry only
	 * when its revocation date is strictly before the verification time.
	 */
	public final static int REVOCATION_CHECK_MODE_GENERAL = 0;

	public final static int REVOCATION_CHECK_MODE_ADES_OVER_EST = 1;

    /**
     * Registration modes used by registCRL: 0 rereads every CRL file into a fresh map, and 1
     * rereads only new or newer files and drops entries whose files have disappeared. Any other
     * value passed to revocationCheck is rejected with error REGIST_MODE_ERR.
     */
    public final static int NUM_REGISTRATION = 0;

    public final static int NUM_REGISTRATIONUPDATE = 1;

    /**
     * 取得したロガー保持用
     */
    private Logger m_oLogger = DVCSLogManager.getLogger();

    /**
     * CRL保持用
     */
    private HashMap<String, CRLItem> m_oCRLHashMap = null;

    /**
     * CRL格納ディレクトリパス保持用
     */
    private ArrayList<String> m_vCrlCertDirList = null;

    /**
     * コンストラクタ
     * <p>
     * 引数のディレクトリを検査し、CRL格納ディレクトリからCRLを読み込んで登録します。
     * @param vCrlCertDirList 中間CA証明書・CRL格納ディレクトリのリスト
     * @param vTrustDirList 信頼点証明書格納ディレクトリのリスト
     * @throws CRLManagerException
     * <dl>
     * <dt>エラー(1):</dt><dd>中間CA証明書・CRL格納ディレクトリが未指定(null)または存在しないディレクトリがあります。</dd>
     * <dt>エラー(2):</dt><dd>信頼点証明書格納ディレクトリが未指定(null)または存在しないディレクトリがあります。</dd>
     * <dt>エラー(201):</dt><dd>CRL格納パスが示すディレクトリが存在しないか、読み込み権限がありません。</dd>
     * </dl>
     */
    public CRLManager(Vector<String> vCrlCertDirList, Vector<String> vTrustDirList) throws CRLManagerException {

        CRLManagerException ee = null;

        // Both lists must be non-null, and every element must be an existing, readable directory.
        // An empty Vector passes, because the loop finds nothing to reject; an empty CRL directory
        // list simply yields no cached CRLs.
        if(isNullOrNonExistDir(vCrlCertDirList)) {
    		ee = new CRLManagerException(CRLManagerConst.ERR_NOCRLSTOREDIRECTORY, ERRMSG_01);
    		getLogger().log(Level.SEVERE, "CRLおよび中間CA証明書格納ディレクトリが未指定", ee);
    		throw ee;
    	}

        if(isNullOrNonExistDir(vTrustDirList)) {
    		ee = new CRLManagerException(CRLManagerConst.ERR_NOTRUSTSTOREDIRECTORY, ERRMSG_02);
    		getLogger().log(Level.SEVERE, "信頼点証明書格納ディレクトリが未指定", ee);
    		throw ee;
    	}

        // CRL・中間CA証明書格納ディレクトリのリストを複製して保持
        ArrayList<String> vSetCrlCertDirList = new ArrayList<String>(vCrlCertDirList.size());
        // The caller's Vector is copied, so later changes to it do not alter which directories are
        // scanned on each refresh.
        vSetCrlCertDirList.addAll(vCrlCertDirList);
        setCrlCertDirList(vSetCrlCertDirList);

        // 信頼点証明書格納ディレクトリのリストは複製するのみで保持しない
        ArrayList<String> vSetTrustDirList = new ArrayList<String>(vTrustDirList.size());
        vSetTrustDirList.addAll(vTrustDirList);

        // CRLの取得・格納
        setCRLHashMap(new HashMap<String, CRLItem>());
        // An empty map must be installed before the first load, because a full registration ends
        // by calling clear() on the current map, which would fail on null.
        registCRL(NUM_REGISTRATION, null);
    }

    /**
     * 内部ハッシュマップに保持されたCRLの一覧を返します
     * @return 保持しているCRLの一覧
     */
    public ArrayList<X509CRL> getCacheCRLs() {
    	// A new list is built on every call, so callers, including generateCrlsCertStore which
    	// appends temporary CRLs to it, can modify it without touching the cached map. The order
    	// follows HashMap iteration and is therefore unspecified.
    	int nSize = getCRLHashMap().size();
    	ArrayList<X509CRL> vCRLs = new ArrayList<X509CRL>(nSize);
    	Iterator oIteCRLItems = getCRLHashMap().values().iterator();
    	Object obj = null;
    	while(oIteCRLItems.hasNext()) {
    		obj = oIteCRLItems.next();
    		if(obj instanceof CRLItem) {
    			vCRLs.add(((CRLItem)obj).getCRL());
    		}
    	}
    	return vCRLs;
    }

	/**
	 * 失効確認を行います。
	 * 
	 * @param oCert null以外の失効確認対象となる証明書
	 * @param nRegistMode CRL登録モード
	 * <dl>
	 * <dt>NUM_REGISTRATION:</dt><dd>全てのCRLの更新</dd>
	 * <dt>NUM_REGISTRATIONUPDATE:</dt><dd>更新されたCRLの読み込み</dd>
	 * </dl>
	 * @return true 引数の証明書は失効している / false 引数の証明書は失効していない
	 * @throws CRLManagerException
	 * <dl>
	 * <dt>エラー(3):</dt><dd>指定された証明書が未指定(null)です。</dd>
	 * <dt>エラー(4):</dt><dd>指定されたCRL登録モードはサポート外です。</dd>
	 * <dt>エラー(204):</dt><dd>指定された証明書の失効確認に必要なCRL(CRL/ARL)が見つかりません。</dd>
	 * <dt>エラー(206):</dt><dd>CRLの失効理由の解析に失敗しました。</dd>
	 * </dl>
	 */
	public boolean revocationCheck(X509Certificate oCert, int nRegistMode) throws CRLManagerException {

		// Uses no temporary data, the current time, GENERAL mode and the cached CRLs. Status STATUS_UNKNOWN (no
		// usable CRL) is turned into error CRL_NOEXIST, because a boolean cannot express "unknown".
		RevocationResult oResult = revocationCheck(oCert, nRegistMode, null, null, null, REVOCATION_CHECK_MODE_GENERAL, false);
		int nStatus = oResult.getStatus();

		if(nStatus == RevocationResult.STATUS_SUCCESS) {
			return false;
		}
		else if(nStatus == RevocationResult.STATUS_REVOKED) {
			return true;
		}

		// Reached only when the status is neither STATUS_SUCCESS nor STATUS_REVOKED; revocationCheckCore produces STATUS_UNKNOWN in that
		// case.
		CRLManagerException ee = new CRLManagerException(CRLManagerConst.CRL_NOEXIST, ERRMSG_07);
		getLogger().log(Level.SEVERE, "証明書の失効確認に必要なCRLが見つからない", ee);
		throw ee;
	}

	/**
	 * 失効確認を行います。
	 * <p>
	 * 処理順は次の通りです。
	 * <ol>
	 * <li>nRegistModeによって、CRLの最新化処理</li>
	 * <li>vTempCrlsOpt(一時的有効性確認情報)及び、CRL格納パスに存在するCRLを収集する</li>
	 * <li>oVerifyDateにおいてoCertの失効確認に用いるCRLを取得する</li>
	 * <li>取得したCRLからoCertのエントリを探し、nRevocationCheckModeに応じて失効を判定する</li>
	 * <li>判定に用いたCRLは戻り値に含まれる</li>
	 * </ol>
	 * <p>
	 * @param oCert 検証対象の証明書
	 * @param nRegistMode CRLの登録モード。次のいずれかを指定可能<br>
	 * <dl>
	 * <dt>NUM_REGISTRATION:</dt><dd>全てのCRLの更新</dd>
	 * <dt>NUM_REGISTRATIONUPDATE:</dt><dd>更新されたCRLの読み込み</dd>
	 * </dl>
	 * @param vTempCertsOpt 一時的有効性確認情報の証明書(使用しない)
	 * @param vTempCrlsOpt 一時的有効性確認情報のCRL。nullや空でもよい。
	 * @param oVerifyDateOpt 検証日時。nullの場合は、システム時刻を利用
	 * @param nRevocationCheckMode 失効確認モード。次のいずれかを指定可能<br>
	 * <dl>
	 * <dt>REVOCATION_CHECK_MODE_GENERAL:</dt>
	 * <dd>CRLにエントリがあれば、失効済みと判定する</dd>
	 * <dt>REVOCATION_CHECK_MODE_ADES_OVER_EST:</dt>
	 * <dd>CRLにエントリがあり、その失効日時が検証日時より前であれば失効済みと判定する</dd>
	 * </dl>
	 * @param fUseTempValidationDataOnly
	 *    true: vTempCrlsOptのみを使用, false: 保持している全CRLに一時的有効性確認情報を加える
	 * @throws CRLManagerException
     * <ul>
     * <li>エラー(3): 指定された証明書が未指定(null)</li>
     * <li>エラー(4): 処理対象CRLの更新方法がサポート外</li>
     * <li>エラー(5): 失効確認方法がサポート外</li>
     * <li>エラー(201): CRL格納パスが示すディレクトリが存在しないか、読み込み権限がありません</li>
     * <li>エラー(205): 失効確認に必要なCRL(CRL/ARL)の検索でエラーが発生しました</li>
     * <li>エラー(206): CRLの失効理由の解析に失敗しました</li>
     * </ul>
	 * @return 失効結果が含まれるRevocationResult<br>
	 * 0: 失効していない(Good)<br>
	 * 1: 失効している(Revoked)<br>
	 * CRLにエントリがある場合は、失効日時、失効理由が取得可能<br>
	 * 2: 失効確認に用いるCRLが見つからなかった(Unknown)
	 */
	public RevocationResult revocationCheck(X509Certificate oCert,
			int nRegistMode,
			Vector<X509Certificate> vTempCertsOpt, Vector<X509CRL> vTempCrlsOpt,
			Calendar oVerifyDateOpt,
			int nRevocationCheckMode,
			boolean fUseTempValidationDataOnly) throws CRLManagerException {

		RevocationResult oResult = null;	    // 戻り値

		CRLManagerException ee = null;			// throws用例外クラス

		// 引数oCertのNullチェック
        if(oCert == null) {
    		ee = new CRLManagerException(CRLManagerConst.CERTS_PARAM_ERR, ERRMSG_04);
    		getLogger().log(Level.SEVERE, "失効確認対象の証明書が未指定", ee);
    		throw ee;
    	}

        // 引数nRegistModeのモードチェック
		if((nRegistMode != NUM_REGISTRATION) &&
			(nRegistMode != NUM_REGISTRATIONUPDATE)) {
			ee = new CRLManagerException(CRLManagerConst.REGIST_MODE_ERR, ERRMSG_05);
    		getLogger().log(Level.SEVERE, "処理対象CRLの更新方法がサポート外", ee);
    		throw ee;
		}

		// 引数nRevocationCheckModeのモードチェック
		if((nRevocationCheckMode != REVOCATION_CHECK_MODE_GENERAL) &&
			(nRevocationCheckMode != REVOCATION_CHECK_MODE_ADES_OVER_EST)) {
			ee = new CRLManagerException(CRLManagerConst.REVOCATION_CHECK_MODE_ERR, ERRMSG_06);
    		getLogger().log(Level.SEVERE, "失効確認方法がサポート外", ee);
    		throw ee;
		}

		// Nullが入ってきたらシステム時刻とする実装にする。
		Calendar oCal = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
		// The instant is copied into a fresh UTC Calendar, so the caller's Calendar is never
		// modified and its time zone is ignored. A null date means the current time at the moment
		// of this call, not at the later refresh.
		if(oVerifyDateOpt != null) {
			oCal.setTimeInMillis(oVerifyDateOpt.getTimeInMillis());
		}
		else {
			oCal.setTimeInMillis(System.currentTimeMillis());
		}

		oResult = revocationCheckCore(oCert, nRegistMode,
									vTempCrlsOpt, oCal,
									nRevocationCheckMode,
									fUseTempValidationDataOnly);

		return oResult;
	}

	/**
	 * CRLエントリのCRLReason拡張から失効理由を抽出し返却する
	 * <p>
	 * CRLReason拡張が無い場合は0(unspecified)を返す。
	 * @param oEntry null以外の失効証明書エントリ
	 * @return 失効理由コード
	 * @throws CRLManagerException
	 * <ul>
	 * <li>エラー(206): CRLの失効理由の解析に失敗しました。</li>
	 * </ul>
	 */
	private int analyzeCRLReason(X509CRLEntry oEntry) throws CRLManagerException {

		int nReason = 0;							// 失効理由コード保持用

		try {
			// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING,
			// so decoding takes two steps: first the outer OCTET STRING, then the ENUMERATED
			// reason inside it.
			byte[] bExtensionValue = oEntry.getExtensionValue(OID_CRLREASON);

			// OID_CRLREASONで検索したが値が存在しない場合は、失効理由(unspecified(0))扱いとする。
			if(bExtensionValue == null) {
				// An absent reason extension yields CRLREASON_0_UNSPECIFIED, so callers cannot tell "no extension" apart
				// from an explicit unspecified reason.
				return RevocationResult.CRLREASON_0_UNSPECIFIED;
			}

			ASN1Decoder oDec = new ASN1BERDecoder();
			ASN1OctetString oOctStr = new ASN1OctetString(bExtensionValue, oDec);
			ASN1Enumerated oEnum = new ASN1Enumerated(oOctStr.getValue(), oDec);
			nReason = oEnum.getInteger();
		}
		catch (ASN1DecodingException e) {
			CRLManagerException ee = new CRLManagerException(CRLManagerConst.INVALID_CRL,
												ERRMSG_15, e);
			getLogger().log(Level.WARNING, "CRLReasonの解析でASN.1デコード例外を検出", e);
			getLogger().log(Level.SEVERE, "CRLReasonの解析に失敗", ee);
			throw ee;
		} catch (ASN1OutOfRangeException e) {
			CRLManagerException ee = new CRLManagerException(CRLManagerConst.INVALID_CRL,
					ERRMSG_15, e);
			getLogger().log(Level.WARNING, "CRLReasonの解析で32bit超の失効理由を検出", e);
			getLogger().log(Level.SEVERE, "CRLReasonの解析に失敗", ee);
			throw ee;
		}

		return nReason;
	}

	/**
	 * 指定されたコレクションからCollection型のCertStoreを作成します。
	 * @param oCertsAndCrls CRLと証明書を含むコレクション
	 * @return 正常に作成できたCertStore
	 * @throws CRLManagerException
	 * <ul>
	 * <li>CertStore生成に失敗しました。</li>
	 * </ul>
	 */
	private CertStore generateCertStore(Collection oCertsAndCrls) throws CRLManagerException {

		// Collection型のCertStoreを作成する
		CertStore oStore = null;
		try {
			// Any exception from creating the store, including an unavailable provider, is
			// wrapped. Unlike the other errors, this CRLManagerException carries no numeric code.
			oStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(oCertsAndCrls));
		} catch (Exception e) {
			CRLManagerException ee = new CRLManagerException(ERRMSG_12, e);
			getLogger().log(Level.WARNING, "Collection型CertStore生成で例外を検出", e);
			getLogger().log(Level.SEVERE, "Collection型CertStore生成に失敗", ee);
			throw ee;
		}

		return oStore;
	}

	/**
	 * 指定されたファイルからX509CRLを生成します
	 * @param oCRLFile	CRLファイル
	 * @return 正常に生成したCRL(X509CRL)、失敗した場合はnull
	 */
	private X509CRL generateCRL(File oCRLFile) {
		StringBuilder buf;
		try {
			// Both branches read the whole file into memory before parsing; the environment flag
			// read at class load selects the parser.
			if(USE_MPHF) {
				return new MPHFX509CRLImpl(new ByteArrayInputStream(
						CRLFileAccess.readCRLBinary(oCRLFile)));
			}
			else {
				return (X509CRL)CertificateFactory.getInstance("X.509").
							generateCRL(new ByteArrayInputStream(
									CRLFileAccess.readCRLBinary(oCRLFile)));
			}
		} catch (Exception e) {
			buf = new StringBuilder();
			buf.append("CRLのファイル読み込み/インスタンス生成に失敗: ");
			// The null guard only keeps the log message from failing; a null file still ends here
			// and returns null.
			if(oCRLFile != null) {
				buf.append(oCRLFile.getAbsolutePath());
			}
			getLogger().log(Level.WARNING, buf.toString(), e);
			return null;
		}
	}

	/**
	 * CertStoreを生成する<br>
	 * 有効性確認情報として、CRLをCertStoreに登録する
	 * @param vTempCrls 一時的有効性確認情報のCRL一覧<br>
	 * CRLは空でも良い
	 * @param fUseTempValidationDataOnly
	 *    true: vTempCrlsのみを使用, false: 保持している全CRLに一時的有効性確認情報を加える
	 * @return 生成したCertStore<br>
	 * @throws CRLManagerException
	 * <dl>
	 * <dd>CertStore生成に失敗しました。</dd>
	 * </dl>
	 */
	private CertStore generateCrlsCertStore(Vector<X509CRL> vTempCrls, boolean fUseTempValidationDataOnly)
														throws CRLManagerException {

		ArrayList<X509CRL> vCrlList = null;

		// In temp-only mode the cache is ignored entirely. A null or empty vTempCrls gives an
		// empty store, which later leads to status STATUS_UNKNOWN (unknown).
		if(fUseTempValidationDataOnly) {
			int nCRLSize = getCollectionSize(vTempCrls);
			vCrlList = new ArrayList<X509CRL>(nCRLSize);
			if(nCRLSize > 0) {
				vCrlList.addAll(vTempCrls);
			}
		}
		else {
			// Duplicates are not removed: if a temporary CRL is also cached, both copies end up in
			// the store, and the builder decides which one is used.
			vCrlList = getCacheCRLs();
			if(getCollectionSize(vTempCrls) > 0) {						// NullCheckも含む
				vCrlList.addAll(vTempCrls);
			}
		}

		return generateCertStore(vCrlList);							// CertStore生成で例外発生時はThrow
	}

	/**
	 * 指定されたコレクションのサイズを取得する
	 * <p>
	 * 指定されたコレクションがnullだった場合は0を返す
	 * @param oCollection
	 * @return サイズ
	 */
	private int getCollectionSize(Collection oCollection) {
		// Treating null as empty lets optional collections be passed straight through without
		// separate null checks.
		if(oCollection == null) {
			return 0;
		}
		return oCollection.size();
	}

    /**
     * 内部変数のCRL格納パスを返す
     * @return CRL格納パス
     */
    private ArrayList<String> getCrlCertDirList() {
    	return m_vCrlCertDirList;
    }

    /**
     * 内部変数のCRLハッシュマップを返す
     * @return CRLハッシュマップ
     */
    private HashMap<String, CRLItem> getCRLHashMap() {
    	return m_oCRLHashMap;
    }

    /**
     * 内部変数のLoggerを返す
     * @return ロガー
     */
    private Logger getLogger() {
    	return m_oLogger;
    }

    /**
     * 指定されたリストに格納された文字列が読み込み可能なディレクトリであるかをチェックする
     * @param vDirList 文字列が格納されたリスト
     * @return true: リストがnull、またはnull・読み込み可能なディレクトリ以外を含む false: 全て読み込み可能なディレクトリ
     */
    private boolean isNullOrNonExistDir(Vector<String> vDirList) {
    	// Returns true at the first problem found: a null list, a null element, or a path that is
    	// not an existing readable directory.
    	if(vDirList == null) {
    		return true;
    	}
    	String sDir = null;
    	File oDir = null;
    	for(int i=0; i < vDirList.size(); i++) {
    		sDir = vDirList.get(i);
    		if(sDir == null) {
    			return true;
    		}
    		oDir = new File(sDir);
    		if(!(oDir.exists() && oDir.isDirectory() && oDir.canRead())) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * CRL格納ディレクトリからCRLを読み込み、ファイル名をキーとしてハッシュマップに保持する。
     * <p>
     * ログはログレベルがFINER以下の場合のみ出力される。<br>
     * 1. 全更新(NUM_REGISTRATION)の場合<br>
     * ・新しいハッシュマップに全CRLファイルを読み込み、内部保持のハッシュマップと差し替える。<br>
     * 2. 更新登録(NUM_REGISTRATIONUPDATE)の場合<br>
     * ・ハッシュマップに同じファイル名のCRLが無いか、ファイルの最終更新時刻が新しい場合は、読み込んで登録する。<br>
     * ・ファイルの最終更新時刻が同じか古い場合は、読み込まない。<br>
     * ・ディレクトリ上に見つからなかったファイル名のCRLは、ハッシュマップから削除する。<br>
     * @param nRegistMode CRL登録モード
     * <dl>
     * <dt>NUM_REGISTRATION:</dt><dd>全てのCRLの更新</dd>
     * <dt>NUM_REGISTRATIONUPDATE:</dt><dd>更新されたCRLの読み込み</dd>
     * </dl>
     * @param oVerifyDateOpt 検証日時を表すCalendarオブジェクト(使用しない)
     * @throws CRLManagerException
     * <dl>
     * <dt>エラー(201):</dt><dd>CRL格納パスが示すディレクトリが存在しないか、読み込み権限がありません。</dd>
     * </dl>
     */
    private void registCRL(int nRegistMode, Calendar oVerifyDateOpt) throws CRLManagerException {

    	// 一時変数宣言
    	HashMap<String, CRLItem> oCRLHashMap = getCRLHashMap();				// 内部保持のCRLハッシュマップを取り出し
    	// Used only in update mode. It starts with every cached file name, names found on disk are
    	// removed from it, and the names left at the end are the CRLs whose files were deleted.
    	ArrayList<String> vNoExistFileList = null;							// CRLファイル名保持用リスト
    	Logger oLog = getLogger();											// ログ出力用ロガー
    	String sLogMsgCall = null;
    	String sLogMsgRegist = null;

    	// Full mode fills a separate map, so the live map stays unchanged until every directory
    	// has been scanned. If a directory check throws partway through, the previous CRLs remain
    	// in use. Update mode edits the live map in place, so a throw there leaves a partial
    	// update.
    	if(nRegistMode == NUM_REGISTRATION) {
    		// 全てのCRLの更新
    		oCRLHashMap = new HashMap<String, CRLItem>();
    		sLogMsgCall = LOGMSG_01;
    		sLogMsgRegist = LOGMSG_03;
    	}
    	else {
    		// 更新されたCRLの読み込み
    		vNoExistFileList = new ArrayList<String>(oCRLHashMap.size());
    		vNoExistFileList.addAll(oCRLHashMap.keySet());
    		sLogMsgCall = LOGMSG_02;
    		sLogMsgRegist = LOGMSG_04;
    	}

    	if(oLog.isLoggable(Level.FINER)) {
    		oLog.log(Level.FINER, sLogMsgCall);
    	}

		CrlsFilenameFilter oCrlFilter = new CrlsFilenameFilter();
		// A null directory list gives zero iterations, leaving the map empty in full mode or
		// unchanged in update mode.
		int nDirSize = getCollectionSize(getCrlCertDirList());
		File oDir = null;													// CRLディレクトリ
		File[] oCRLFiles = null;											// CRLディレクトリに存在するCRLファイルのファイルリスト
		File oCRLFile = null;												// CRL取得用一時変数
		String sFileName = null;											// ファイル名保持用
		long lLastModified = -1L;												// ファイルの最終更新日付
		CRLItem oCRLItem = null;											// ハッシュマップの値を取得する一時格納用
		X509CRL oCRL = null;
		CRLItem oOldItem = null;											// ハッシュマップに新しく要素(CRL)を登録した際に置き換えられた要素

		CRLManagerException ee = null;										// 例外生成用一時変数

		for(int i=0; i < nDirSize; i++) {
			// CRL格納ディレクトリ情報保持用変数のリセット
			oDir = new File(getCrlCertDirList().get(i));

			// ディレクトリ存在確認
			if(!(oDir.exists() && oDir.isDirectory() && oDir.canRead())) {
				ee = new CRLManagerException(CRLManagerConst.CRL_READ_ERR, ERRMSG_09);
				getLogger().log(Level.SEVERE, "CRLおよび中間CA証明書格納ディレクトリが存在しないorディレクトリでないor読み込み権限がない", ee);
				throw ee;
			}

			// listFiles returns null on an I/O error; this is treated the same as a directory with
			// no matching files.
			oCRLFiles = oDir.listFiles(oCrlFilter);
			if(oCRLFiles == null) {
				continue;
			}
			int nCRLCount = oCRLFiles.length;
			if(nCRLCount == 0) {
				continue;
			}

			// Keys are bare file names, not paths, so the same name in two directories collides.
			// For example, A/x.crl with time 100 and B/x.crl with time 200: a full load stores A's
			// file, then replaces it with B's. A later update skips both, since 100 <= 200 and 200
			// <= 200.
			for(int j=0; j < nCRLCount; j++) {
				oCRLFile = oCRLFiles[j];
				sFileName = oCRLFile.getName();
				lLastModified = oCRLFile.lastModified();
				// 更新の場合、ディレクトリ上に存在したファイルを削除対象から外し、
				// 保持しているCRLよりファイルが新しくなければ読み込まない
				if(nRegistMode == NUM_REGISTRATIONUPDATE) {
					// Only the first matching name is removed from the list; names that were not
					// cached are simply absent and ignored.
					vNoExistFileList.remove(sFileName);
					oCRLItem = oCRLHashMap.get(sFileName);
					// A file is reread only when its modification time is strictly later than the
					// stored one. A changed file with an equal or earlier time keeps the cached
					// CRL.
					if(oCRLItem != null && lLastModified <= oCRLItem.getFileLastModified()) {
						continue;
					}
				}

				// CRLの生成・登録処理
				oCRL = generateCRL(oCRLFile);
				// In update mode the name has already been struck from the deletion list, so a
				// file that fails to parse keeps any older cached CRL under that name.
				if(oCRL == null) {
					continue;			// エラーログは内部で出力済み
				}
				// The time stored is the one read before parsing, so a file rewritten during
				// parsing is reread on the next update.
				oCRLItem = new CRLItem(sFileName, lLastModified, oCRL);
				oOldItem = oCRLHashMap.put(sFileName, oCRLItem);
				if(oLog.isLoggable(Level.FINER)) {
					if(oOldItem != null) {
						oLog.log(Level.FINER, LOGMSG_05, oOldItem);
					}
					oLog.log(Level.FINER, sLogMsgRegist, oCRLItem);
				}
			}
		}

		// Example: cache {a, b}, disk {a, c}. Then c is added, a is reread only if newer, and b is
		// left in the list and removed here.
		if(nRegistMode != NUM_REGISTRATION) {
			// ディレクトリ上から削除されたCRLをハッシュマップから削除する
			int nSize = vNoExistFileList.size();
			for(int i=0; i < nSize; i++) {
				oOldItem = oCRLHashMap.remove(vNoExistFileList.get(i));
				if(oLog.isLoggable(Level.FINER)) {
					oLog.log(Level.FINER, LOGMSG_06, oOldItem);
				}
			}
			return;
		}

		// 全更新の場合、読み込みが終了した時点で内部CRLハッシュマップを差し替える
		getCRLHashMap().clear();
		setCRLHashMap(oCRLHashMap);

    }

    /**
     * 失効確認処理を実装します。
     * <p>
     * 処理順は次の通りです。
     * <ol>
     * <li>1. nRegistModeによって、CRLの最新化処理</li>
     * <li>2. vTempCrlsOpt(一時的有効性確認情報)及び、CRL格納パスに存在するCRLを収集する</li>
     * <li>3. oVerifyDateにおいてoCertの失効確認に用いるCRLを取得する</li>
     * <li>4. 取得したCRLからoCertのエントリを探し、nRevocationCheckModeに応じて失効を判定する</li>
     * <li>5. 判定に用いたCRLは戻り値に含まれる</li>
     * </ol>
     * <p>
     *
     * @param oCert 検証対象の証明書
     * @param nRegistMode CRLの登録モード。次のいずれかを指定可能<br>
     * <dl>
     * <dt>NUM_REGISTRATION:</dt><dd>全てのCRLの更新</dd>
     * <dt>NUM_REGISTRATIONUPDATE:</dt><dd>更新されたCRLの読み込み</dd>
     * </dl>
     * @param vTempCrlsOpt 一時的有効性確認情報のCRL。nullや空でもよい。
     * @param oVerifyDate 検証日時
     * @param nRevocationCheckMode 失効確認モード。次のいずれかを指定可能<br>
     * <dl>
     * <dt>REVOCATION_CHECK_MODE_GENERAL:</dt>
     * <dd>CRLにエントリがあれば、失効済みと判定する</dd>
     * <dt>REVOCATION_CHECK_MODE_ADES_OVER_EST:</dt>
     * <dd>CRLにエントリがあり、その失効日時が検証日時より前であれば失効済みと判定する</dd>
     * </dl>
     * @param fUseTempValidationDataOnly
     *    true: vTempCrlsOptのみを使用, false: 保持している全CRLに一時的有効性確認情報を加える
     * @throws CRLManagerException
     * <ul>
     * <li>エラー(201): CRL格納パスが示すディレクトリが存在しないか、読み込み権限がありません</li>
     * <li>エラー(205): 失効確認に必要なCRL(CRL/ARL)の検索でエラーが発生しました</li>
     * <li>エラー(206): CRLの失効理由の解析に失敗しました</li>
     * </ul>
     * @return 失効結果が含まれるRevocationResult<br>
     * 0: 失効していない(Good)<br>
     * 1: 失効している(Revoked)<br>
     * CRLにエントリがある場合は、失効日時、失効理由が取得可能<br>
     * 2: 失効確認に用いるCRLが見つからなかった(Unknown)
     */
    private RevocationResult revocationCheckCore(
    		X509Certificate oCert,
    		int nRegistMode,
    		Vector<X509CRL> vTempCrlsOpt, Calendar oVerifyDate,
    		int nRevocationCheckMode,
    		boolean fUseTempValidationDataOnly) throws CRLManagerException {

    	CertStore oCrlsStore = null;// Collection型のCertStore

		Logger oLogger = getLogger();

		try {

			// 1. CRL最新化処理
			registCRL(nRegistMode, oVerifyDate);

			// 2. 有効性確認情報を収集
			oCrlsStore = generateCrlsCertStore(vTempCrlsOpt, fUseTempValidationDataOnly);

			// 3. CRL一式をAdESCertPathBuilderに設定し、失効確認に用いるCRLを取得する
			AdESCertPathBuilder oBuilder = new AdESCertPathBuilder(oLogger);
			oBuilder.setCertStore(oCrlsStore);

			X509CRL oX509CRL = null;

			// The builder receives a single-certificate vector. The CRL is used only when exactly
			// one X509CRL comes back; zero or several results give status STATUS_UNKNOWN.
			if(nRevocationCheckMode == REVOCATION_CHECK_MODE_GENERAL) {
				Vector<X509Certificate> vCerts = new Vector<X509Certificate>(1);
				vCerts.add(oCert);

				Vector<CRL> vCrls = oBuilder.buildCRLList(vCerts, oVerifyDate);

				// 取得したCRLが単一のX509CRLの場合のみ使用する
				if((getCollectionSize(vCrls) == 1) && (vCrls.get(0) instanceof X509CRL)) {
					oX509CRL = (X509CRL)vCrls.get(0);
				}
			}
			else {	// REVOCATION_CHECK_MODE_ADES_OVER_EST
				// A null result or a CRL that is not an X509CRL leaves oX509CRL null, which gives
				// status STATUS_UNKNOWN.
				CRL oCRL = oBuilder.findCRLToVerifyEECertRevocation(oCert, oVerifyDate);
				if(oCRL instanceof X509CRL) {
					oX509CRL = (X509CRL)oCRL;
				}
			}

			// CRLが検出されなかった場合はUnknown
			if(oX509CRL == null) {
				return new RevocationResult(RevocationResult.STATUS_UNKNOWN, null);
			}

			// 4. 選択されたCRLからoCertに対するCRLEntryを取得し、
			// nRevocationCheckModeの値に応じて失効を判定する
			BigInteger oSN = oCert.getSerialNumber();
			// The entry is looked up only by serial number within the chosen CRL.
			X509CRLEntry oCRLEntry = oX509CRL.getRevokedCertificate(oSN);
			int nStatus = RevocationResult.STATUS_SUCCESS;

			// Example in ADES_OVER_EST: entry revoked at 10:00, verification at 09:00. before() is
			// false, so the status stays STATUS_SUCCESS; equal times also give STATUS_SUCCESS.
			if((nRevocationCheckMode == REVOCATION_CHECK_MODE_GENERAL) && (oCRLEntry != null)) {
				nStatus = RevocationResult.STATUS_REVOKED;
			}
			else if((nRevocationCheckMode == REVOCATION_CHECK_MODE_ADES_OVER_EST) && (oCRLEntry != null)) {
				if(oCRLEntry.getRevocationDate().before(oVerifyDate.getTime())) {
					// 検証日時より前に失効していれば失効と判定
					nStatus = RevocationResult.STATUS_REVOKED;
				}
			}

			RevocationResult oResult = new RevocationResult(nStatus, oX509CRL);
			oResult.setSerialNumber(oSN);

			// The date and reason are set whenever an entry exists, even when ADES_OVER_EST
			// returned status STATUS_SUCCESS, so callers can see a revocation that happens after the
			// verification time.
			if(oCRLEntry != null) {
				oResult.setRevocationDate(oCRLEntry.getRevocationDate());
				oResult.setCRLReason(analyzeCRLReason(oCRLEntry));
			}

			return oResult;
		} catch (AdESException e) {

			CRLManagerException ee = new CRLManagerException(CRLManagerConst.CRL_FIND_ERR,
											ERRMSG_08, e);
			getLogger().log(Level.WARNING, "証明書の失効確認に必要なCRLの検索で例外を検出", e);
			getLogger().log(Level.SEVERE, "証明書の失効確認に必要なCRLの検索に失敗", ee);
			throw ee;
		}
    }

    /**
     * 内部変数にCRL格納パスをセットする
     * @param vCrlCertDirList CRL格納パス
     */
    private void setCrlCertDirList(ArrayList<String> vCrlCertDirList) {
    	m_vCrlCertDirList = vCrlCertDirList;
    }

    /**
     * 内部変数にCRLハッシュマップをセットする
     * @param oHashMap CRLハッシュマップ
     */
    private void setCRLHashMap(HashMap<String, CRLItem> oHashMap) {
    	m_oCRLHashMap = oHashMap;
    }

}
