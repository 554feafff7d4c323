/*
 * Keeps the two inputs a certificate path check needs, a certificate store and a list of
 * trust-anchor certificates, and turns those certificates into TrustAnchor objects for subclasses.
 * The public setters reject null or empty input, logging at SEVERE before they throw, so once a
 * field is set it never goes back to null. The protected getters and generateTrustAnchors are for
 * subclasses. setTrustAnchorCerts must succeed before generateTrustAnchors is called, or
 * generateTrustAnchors throws a calling-sequence exception.
 */
package jp.co.lorlalin.security.xades.certpath;

import java.security.cert.CertStore;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * XAdESのパス処理機能等を抽象化したクラスです。
 */
public abstract class AbstractXAdESCertPath 
{

	/** 証明書検証時に使用する、証明書ストア */
	private CertStore m_oCertStore = null;
	
	/** 証明書検証時に使用するTrust Anchor */
	private Vector<X509Certificate> m_vTrustAnchorX509Certs = null;

	/** XAdESCallingSequenceException(TrustAnchor未設定) */
	private static final String GTA_WO_TA = "TrustAnchorが設定されていません";
	
	/** XAdESParameterException(TrustAnchor未設定) */
	private static final String STA_WO_TA = "TrustAnchorが設定されていません";
	
	/** XAdESParameterException(CertStore未設定) */
	private static final String SCS_WO_CS = "CertStoreが設定されていません";

	/**
	 * Trust Anchorを生成いたします。
	 *
	 * @return <code>java.util.Set</code> Trust Anchorのインスタンス 
	 * @throws XAdESCallingSequenceException Trust Anchor未設定のとき
	 */	
	protected final Set<TrustAnchor> generateTrustAnchors()
			throws XAdESCallingSequenceException
	{
		Logger oLogger = XAdESLogManager.getLogger();
		// Reads through the getter, which stays null until setTrustAnchorCerts succeeds; that null
		// is the only failure case in this method.
		Vector<X509Certificate> vX509Cert = getTrustAnchorCerts();
		if (vX509Cert == null)
		{
			/* TrustAnchor が未設定 */
			XAdESCallingSequenceException e
				= new XAdESCallingSequenceException(GTA_WO_TA);
			/* ログ書き込み */
			oLogger.log(Level.SEVERE, GTA_WO_TA, e);
			throw e;
		}

		// A new set is built on every call, so a caller may change it without touching the stored
		// certificates.
		Set<TrustAnchor> oTrustAnchors = new HashSet<TrustAnchor>();

		for (int i = 0; i < vX509Cert.size(); i++)
		{
			// The null second argument gives the anchor no name constraints. Each stored
			// certificate yields exactly one anchor, so three stored certificates give three add
			// calls.
			TrustAnchor oTrustAnchor = new TrustAnchor(vX509Cert.get(i), null);
			oTrustAnchors.add(oTrustAnchor);
		}
		return oTrustAnchors;
	}

	/**
	 * 設定されたCertStoreを取得します。
	 *
	 * @return <code>java.security.cert.CertStore</code>
	 *         CertStore
	 */
	protected final CertStore getCertStore()
	{
		// Returns null until setCertStore has succeeded, and afterwards the stored object itself,
		// not a copy.
		return m_oCertStore;
	}
	
	/**
	 * 設定されたTrustAnchorの証明書を返します。
	 *
	 * @return <code>java.util.Vector#<<i>java.security.cert.X509Certificate</i>></code> 
	 *          Trust Anchorのリスト
	 *        ただし、設定されていないときは、nullです。
	 */
	protected final Vector<X509Certificate> getTrustAnchorCerts()
	{
		// Hands out the stored Vector itself, so a subclass that changes it also changes what
		// later generateTrustAnchors calls produce.
		return m_vTrustAnchorX509Certs;
	}

	/**
	 * CertStoreを設定します。
	 *
	 * @param oCertStore  CertStore
	 *
	 * @throws XAdESParameterException CertStoreがnullのとき
	 */
	public final void setCertStore(CertStore oCertStore)
			throws XAdESParameterException
	{
		Logger oLogger = XAdESLogManager.getLogger();
		// Null is rejected before assignment, so an earlier store stays in place when this call
		// fails.
		if (oCertStore == null)
		{
			/* oCertStore==null */
			XAdESParameterException e = new XAdESParameterException(SCS_WO_CS);
			/* ログ書き込み */
			oLogger.log(Level.SEVERE, SCS_WO_CS, e);
			throw e;
		}
		m_oCertStore = oCertStore;
	}

	/**
	 * Trust Anchor用の証明書を設定します。
	 *
	 * @param vX509Certs  証明書のリスト ({@link java.security.cert.X509Certificate})
	 *
	 * @throws XAdESParameterException
	 *  vX509CertsがnullまたはvX509Certs内の要素が1つもないとき
	 */
	public final void setTrustAnchorCerts(List<X509Certificate> vX509Certs)
			throws XAdESParameterException
	{
		Logger oLogger = XAdESLogManager.getLogger();
		Vector<X509Certificate> vVector = null;

		// Both null and an empty list are rejected, so a successful call always leaves at least
		// one certificate stored and an earlier list survives a failed call.
		if ((vX509Certs == null) || (vX509Certs.size() == 0))
		{
			/* Trust Anchor未設定 */
			XAdESParameterException e
				= new XAdESParameterException(STA_WO_TA);
			/* ログ書き込み */
			oLogger.log(Level.SEVERE, STA_WO_TA, e);
			throw e;
		}

		// Copying element by element into a fresh Vector keeps later changes to the caller's list
		// from reaching the stored anchors.
		vVector = new Vector<X509Certificate>();;
		for(int i = 0; i < vX509Certs.size(); i++)
		{
			vVector.add(vX509Certs.get(i));
		}
		m_vTrustAnchorX509Certs = vVector;
	}

	/** {@inheritDoc} **/
	@Override
	public String toString()
	{
		// Prints both fields through their own toString, so a field that was never set shows as
		// null.
		StringBuffer buffer = new StringBuffer();
		buffer.append("[AbstractXAdESCertPath:");
		buffer.append(" m_oCertStore: ");
		buffer.append(this.m_oCertStore);
		buffer.append(" m_vTrustAnchorX509Certs: ");
		buffer.append(this.m_vTrustAnchorX509Certs);
		buffer.append("]");
		return buffer.toString();
	}

}
