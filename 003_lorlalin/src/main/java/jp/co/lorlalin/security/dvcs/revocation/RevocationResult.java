/*
 * Holds the outcome of one certificate revocation check: a status code, the CRL that was
 * consulted, and, for a revoked certificate, the reason code, revocation date and serial number.
 * The protected constructor sets the status and the CRL. The reason, date and serial start as
 * CRLREASON_NONE and null, and only the protected setters fill them, so only subclasses or classes
 * in this package can populate them. All getters are final and return the stored values unchanged,
 * so a result read before the setters run reports no reason and a null date and serial.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.Date;

/**
 * @brief 検証した証明書の失効状態を保持するクラスです。
 * <p>本クラスは失効状態確認の結果、および失効理由・失効日時・シリアル番号・CRLを保持しています。</p>
 */
public class RevocationResult {

	/**
	 * CRLReasonに該当する定数値は失効されていません。
	 */
	public static final int CRLREASON_NONE = -1;
	/**
	 * CRLReasonに該当する定数値は未定義です。
	 */
	public static final int CRLREASON_0_UNSPECIFIED = 0;
	/**
	 * CRLReasonに該当する定数値は鍵の危殆化です。
	 */
	public static final int CRLREASON_1_KEY_COMPROMISE = 1;
	/**
	 * CRLReasonに該当する定数値は認証局の危殆化です。
	 */
	public static final int CRLREASON_2_CA_COMPROMISE = 2;
	/**
	 * CRLReasonに該当する定数値は所属の変更です。
	 */
	public static final int CRLREASON_3_AFFILIATION_CHANGED = 3;
	/**
	 * CRLReasonに該当する定数値は置換されました。
	 */
	public static final int CRLREASON_4_SUPERSEDED = 4;
	/**
	 * CRLReasonに該当する定数値は運用中止です。
	 */
	public static final int CRLREASON_5_CESSATION_OF_OPERATION = 5;
	/**
	 * CRLReasonに該当する定数値は証明書の一時失効です。
	 */
	public static final int CRLREASON_6_CERTIFICATE_HOLD = 6;
	/**
	 * CRLReasonに該当する定数値はCRLからの削除です。
	 */
	public static final int CRLREASON_8_REMOVE_FROM_CRL = 8;
	/**
	 * CRLReasonに該当する定数値は権限（Privilege）の除去です。
	 */
	public static final int CRLREASON_9_PRIVILEGE_WITHDRAWN = 9;
	/**
	 * CRLReasonに該当する定数値は属性認証局の危殆化です。
	 */
	public static final int CRLREASON_10_AA_COMPROMISE = 10;
	
	/**
	 * Statusに該当する定数値は失効状態確認成功です。
	 */
	public static final int STATUS_SUCCESS = 0;
	/**
	 * Statusに該当する定数値は証明書の失効です。
	 */
	public static final int STATUS_REVOKED = 1;
	/**
	 * Statusに該当する定数値は状態不明です。
	 */
	public static final int STATUS_UNKNOWN = 2;
	
	//失効理由の整数値
	private int		m_nCRLReason	= CRLREASON_NONE;
	
	//Statusの値
	private int 	m_nStatus		= STATUS_UNKNOWN;
	
	//失効状態の確認に使用したCRL情報
	private X509CRL	m_oCRL			= null;
	
	//証明書の失効日時
	private Date	m_oRevocationDate = null;
	
	//証明書のシリアル番号
	private BigInteger	m_oSerialNumber	= null;
	
	/**
	 * 標準コンストラクタ
	 * @param nStatus STATUS_SUCCESS / STATUS_REVOKED / STATUS_UNKNOWN のいずれか
	 * @param oCRL 失効状態の確認に使用したCRL情報
	 */
	protected RevocationResult( int nStatus, X509CRL oCRL ){
		// The status is stored without a range check, so any int can be kept here, not only the
		// three STATUS_ constants.
		m_nStatus	= nStatus;
		m_oCRL		= oCRL;
	}

	/**
	 * 失効状態の確認に使用したCRLを返します。
	 * 
	 * @return 失効状態の確認に使用したCRL
	 */
	public final X509CRL getCRL() {
		return m_oCRL;
	}

	/**
	 * 失効理由の整数値表現を取得します。
	 * 
	 * @see #CRLREASON_0_UNSPECIFIED
	 * @see #CRLREASON_1_KEY_COMPROMISE
	 * @see #CRLREASON_2_CA_COMPROMISE
	 * @see #CRLREASON_3_AFFILIATION_CHANGED
	 * @see #CRLREASON_4_SUPERSEDED
	 * @see #CRLREASON_5_CESSATION_OF_OPERATION
	 * @see #CRLREASON_6_CERTIFICATE_HOLD
	 * @see #CRLREASON_8_REMOVE_FROM_CRL
	 * @see #CRLREASON_9_PRIVILEGE_WITHDRAWN
	 * @see #CRLREASON_10_AA_COMPROMISE
	 * @return 失効理由の整数値表現
	 */
	public final int getCRLReason(){
		// Returns CRLREASON_NONE (-1) unless setCRLReason was called. There is no constant for 7,
		// which the CRLReason enumeration leaves unused.
		return m_nCRLReason;
	}

	/**
	 * 証明書の失効日時を取得します。
	 * @return 失効した証明書に対応する失効日時
	 */
	public final Date getRevocationDate() {
		// Returns the stored Date object itself, which is null until setRevocationDate is called.
		return m_oRevocationDate;
	}

	/**
	 * 失効した証明書のシリアル番号を取得します。
	 * @return 証明書のシリアル番号
	 */
	public final BigInteger getSerialNumber(){
		return m_oSerialNumber;
	}

	/**
	 * 失効状態確認の結果を取得します。
	 * 
	 * @see #STATUS_SUCCESS
	 * @see #STATUS_REVOKED
	 * @see #STATUS_UNKNOWN
	 * @return 失効状態確認の結果
	 */
	public final int getStatus(){
		return m_nStatus;
	}

	/**
	 * Stores the reason without checking it against the CRLREASON_ constants.
	 */
	protected final void setCRLReason( int nReason ){
		m_nCRLReason = nReason;
	}

	protected final void setRevocationDate( Date oDate ){
		m_oRevocationDate	= oDate;
	}

	protected final void setSerialNumber( BigInteger oSerial ){
		m_oSerialNumber = oSerial;
	}
}
