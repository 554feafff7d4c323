/*
 * Holds the inputs for certificate path processing, a CertStore and a list of trust certificates,
 * which callers supply through public setters; subclasses read them through protected getters.
 * Both setters reject missing input, logging at SEVERE before throwing, so each field is either
 * still null (never set) or holds a value that passed the check. generateTrustAnchors needs
 * setTrustAnchorCerts to have succeeded first; otherwise it throws AdESCallingSequenceException. A
 * failed setter call leaves the earlier value in place.
 */
package jp.co.lorlalin.security.ades.certpath;

import java.security.cert.CertStore;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.AbstractLoggableAdESObject;
import jp.co.lorlalin.security.ades.AdESCallingSequenceException;
import jp.co.lorlalin.security.ades.AdESParameterException;

// @UnitSpec -- 汎用的
/**
 * 証明書パスの処理基底クラス.<BR>
 * 証明書パス処理に必要なパラメータを保持し、Setterのみ公開する。<BR>
 * 証明書パス構築に必要なTrustAnchorをセットするAPIを親クラスで一括処理する。
 * CertStoreはSetterの提供のみ行う。
 */
public abstract class AbstractAdESCertPath extends AbstractLoggableAdESObject {
	/**
	 * 証明書ストア.<BR>
	 * CertStoreは外部クラスから構築されたインスタンスを渡される。<BR>
	 */
	private CertStore m_oCertStore = null;
	/**
	 * TrustAnchorのX509証明書リスト.
	 */
	private Vector<X509Certificate> m_vTrustAnchorX509Certs = null;
	/**
	 * ログメッセージ定数.
	 */
	private static final String GTA_WO_TA = "TrustAnchorが設定されていません";
	/**
	 * ログメッセージ定数.
	 */
	private static final String STA_WO_TA = "TrustAnchorが設定されていません";
	/**
	 * ログメッセージ定数.
	 */
	private static final String SCS_WO_CS = "CertStoreが設定されていません";
	/**
	 * コンストラクタ.
	 * @param oLogger ログオブジェクト
	 */
	protected AbstractAdESCertPath(Logger oLogger) {
		super(oLogger);
	}
	/**
	 * TrustAnchorを生成する.<BR>
	 * 設定された信頼証明書ごとに、X509Certificate を指定するTrustAnchorコンストラクタで
	 * TrustAnchorを生成する。<BR>
	 * @return TrustAnchorのセット
	 * @throws AdESCallingSequenceException 信頼証明書が設定されていない場合(※１)
	 * @see java.security.cert.TrustAnchor#TrustAnchor(X509Certificate, byte [])
	 */
	protected final Set<TrustAnchor> generateTrustAnchors() throws AdESCallingSequenceException {
		// Null only when setTrustAnchorCerts has never succeeded, because that setter never stores
		// null or an empty list.
		Vector<X509Certificate> vX509Cert = getTrustAnchorCerts();
		if (vX509Cert == null) {
			// (※1)例外インスタンス生成
			AdESCallingSequenceException e = new AdESCallingSequenceException(
					STA_WO_TA);
			// ログの出力
			getLogger().log(Level.SEVERE, GTA_WO_TA, e);
			// Logged with GTA_WO_TA but thrown with STA_WO_TA; both constants hold the same text,
			// so the log entry and the exception message match.
			throw e;
		}
		// TrustAnchorのセット生成
		Set<TrustAnchor> oTrustAnchors = new HashSet<TrustAnchor>();
		// Each certificate becomes its own TrustAnchor, and passing null as the name-constraints
		// argument attaches no name constraints to it.
		for (int i = 0; i < vX509Cert.size(); i++) {
			// TrustAnchorのインスタンス生成
			TrustAnchor oTrustAnchor = new TrustAnchor(vX509Cert.get(i), null);
			oTrustAnchors.add(oTrustAnchor);
		}
		// A new set is built on every call, so callers can change it without affecting the stored
		// certificate list.
		return oTrustAnchors;
	}
	/**
	 * 証明書ストアを取得する.
	 * @return 証明書ストア
	 */
	protected final CertStore getCertStore() {
		// Null until setCertStore succeeds, because this class has no default store.
		return m_oCertStore;
	}
	/**
	 * 信頼証明書リストを取得する.
	 * @return 信頼証明書リスト
	 */
	protected final Vector<X509Certificate> getTrustAnchorCerts() {
		// Returns the stored Vector itself, not a copy, so a subclass that changes it also changes
		// what later generateTrustAnchors calls see.
		return m_vTrustAnchorX509Certs;
	}
	/**
	 * 証明書ストアを設定する.
	 * @param oCertStore 証明書ストア
	 * @throws AdESParameterException 証明書ストアがnullの場合
	 */
	public final void setCertStore(CertStore oCertStore)
			throws AdESParameterException {
		// Rejecting null here means the field is either unset or holds a store the caller
		// supplied; after a failed call the previous store stays.
		if (oCertStore == null) {
			// (※1)例外インスタンス生成
			AdESParameterException e = new AdESParameterException(SCS_WO_CS);
			// ログの出力
			getLogger().log(Level.SEVERE, SCS_WO_CS, e);
			throw e;
		}
		m_oCertStore = oCertStore;
	}
	/**
	 * 信頼証明書を設定する.
	 * @param vX509Certs 信頼証明書リスト
	 * @throws AdESParameterException 信頼証明書リストがnullまたは空の場合
	 */
	public final void setTrustAnchorCerts(List<X509Certificate> vX509Certs)
			throws AdESParameterException {
		Vector<X509Certificate> vVector = null;
		// Null and empty lists are both rejected, so a stored list always holds at least one
		// certificate.
		if (vX509Certs != null && vX509Certs.size() != 0) {
			// Copies element by element into a new Vector, so later changes to the caller's list
			// do not reach this object.
			vVector = new Vector<X509Certificate>();
			for (int i = 0; i < vX509Certs.size(); i++) {
				vVector.add(vX509Certs.get(i));
			}
			// The field is replaced only after the copy is complete; on rejection, the earlier
			// list stays untouched.
			m_vTrustAnchorX509Certs = vVector;
		} else {
			// (※1)例外のインスタンス生成
			AdESParameterException e = new AdESParameterException(GTA_WO_TA);
			// ログの出力
			getLogger().log(Level.SEVERE, GTA_WO_TA, e);
			throw e;
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Uses the toString of the store and of the Vector, so an unset field prints as null.
		StringBuffer oStrBuf = new StringBuffer();

		oStrBuf.append("[AbstractAdESCertPath:");
		oStrBuf.append(" m_oCertStore: ");
		oStrBuf.append(m_oCertStore);
		oStrBuf.append(" m_vTrustAnchorX509Certs: ");
		oStrBuf.append(m_vTrustAnchorX509Certs);
		oStrBuf.append("]");
		return oStrBuf.toString();
	}

}
