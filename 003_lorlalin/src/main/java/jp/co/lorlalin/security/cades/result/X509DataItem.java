/*
 * Pairs an X509Data element, held as a plain Object, with two flags: whether the KeyInfo carries
 * the EE certificate chain, and whether its certificate is a trusted CA certificate. Both
 * constructors go through private setters that reject null data. As a result the data field is
 * never null on a built object, and neither the data nor the flags can change afterwards. Equality
 * and hash code depend on the data alone, so two items with equal data but different flags are
 * equal, and a hash set keeps only the first.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * KeyInfoのX509Data要素情報を表します。
 */

class X509DataItem {

	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_001 =
		"パラメータにnullが設定されました。";
	/**
	 * 行区切り文字を表します。
	 */
	private static final String LINE_SEPARATOR =
		System.getProperty("line.separator");
	
	 /**
	  * ログメッセージ
	  */
	private static final String LOG_MSG_SEVERE_001 =
		"データの設定に失敗しました。";
	/**
	 * KeyInfoにEE証明書チェーンが含まれるフラグ
	 */
	private boolean m_fIncludingEECertChain = false;
	/**
	 * KeyInfoのX509Data要素情報
	 */
	private Object m_oX509Data = null;
	/**
	 * KeyInfo内のX509Certificateが信頼されたCA証明書フラグ
	 */
	private boolean m_fIsTrustedCert = false;
	
	/**
	 * KeyInfoのX509DataとEE証明書チェーン包含フラグ指定して
	 * X509DataItemのオブジェクトを構築します。
	 * IsTrustedCertは初期値としてfalseが設定されます。
	 * 
	 * @param oX509Data
	 *            KeyInfoのX509Data要素情報
	 * @param fIncludingEECertChain
	 *            KeyInfoにEE証明書チェーンが含まれるフラグ
	 * @exception CAdESParameterException
	 *                oX509Dataがnullの場合
	 */
	
	X509DataItem(Object oX509Data,
			boolean fIncludingEECertChain) throws CAdESParameterException {
		// The trusted flag is fixed to false; only the three-argument form can set it to true.
		this(oX509Data, fIncludingEECertChain, false);
	}
	/**
	 * KeyInfoのX509Dataとフラグ指定して
	 * X509DataItemのオブジェクトを構築します。
	 * 
	 * @param oX509Data
	 *            KeyInfoのX509Data要素情報
	 * @param fIncludingEECertChain
	 *            KeyInfoにEE証明書チェーンが含まれるフラグ
	 * @param fIsTrustedCert
	 *            KeyInfo内のX509Certificateが信頼されたCA証明書フラグ
	 * @exception CAdESParameterException
	 *                oX509Dataがnullの場合
	 */
	
	X509DataItem(Object oX509Data, boolean fIncludingEECertChain,
			boolean fIsTrustedCert) throws CAdESParameterException {
		// Data is set first, so a null argument throws before either flag is assigned.
		setX509Data(oX509Data);
		setIncludingEECertChain(fIncludingEECertChain);
		setTrustedCert(fIsTrustedCert);
	}

	/**
	 * 2つのX509DataItemが同じか否か比較します。
	 * X509Dataが同じばあい true を返します。
	 * 
	 * @param obj 比較対象
	 * @return true:2つのX509DataItemが同じ false:異なる
	 */

	@Override
	public boolean equals(Object obj){
		if (obj == null) return false;
		
		// Classes are compared by name, ignoring case; an instance of a subclass has a different
		// name and is never equal to this one.
		if (!obj.getClass().getName().equalsIgnoreCase(
				X509DataItem.class.getName())){
			return false;
		}
		// The other item's data cannot be null after construction, so this branch only guards; the
		// equals call runs on this item's data, which is also non-null.
		if (((X509DataItem)obj).getX509Data() == null)
			return false;
		else
			return m_oX509Data.equals(
					((X509DataItem)obj).getX509Data());
	}
	
	/**
	 * このオブジェクトのX509Data要素情報を返します。
	 * 
	 * @return X509Data要素情報
	 */	
	Object getX509Data() {
		return m_oX509Data;
	}
	
	/**
	 * X509DataItemのハッシュ値を返します。
	 * X509Dataのハッシュ値を返します。
	 * 
	 * @return X509Dataのハッシュ値
	 */
	@Override
	public int hashCode() {
		// Cannot throw NullPointerException because setX509Data rejects null, and it agrees with
		// equals since both use only the data.
		return m_oX509Data.hashCode();
	}

	/**
	 * このオブジェクトのEE証明書の包含性を返します。
	 * 
	 * @return EE証明書が含まれていればtrue
	 */	
	
	boolean isIncludingEECertChain() {
		return m_fIncludingEECertChain;
	}
	
	/**
	 * このオブジェクトに信頼されたCA証明書かを返します。
	 * 
	 * @return 信頼されたCA証明書で有ればtrue
	 */	
	boolean isTrustedCert() {
		return m_fIsTrustedCert;
	}
	
	/**
	 * KeyInfoにEE証明書チェーンが含まれているかを設定します。
	 * 
	 * @param includingEECertChain
	 *            KeyInfoにEE証明書チェーンが含まれているかのフラグ
	 */
	private void setIncludingEECertChain(boolean includingEECertChain) {
		this.m_fIncludingEECertChain = includingEECertChain;
	}

	/**
	 * KeyInfo内のX509Certificateが信頼されたCA証明書か否かをセットします。
	 * 
	 * @param fIsTrustedCert
	 *            True:信頼されたCA証明書
	 *            false:上記以外
	 */
	private void setTrustedCert(boolean fIsTrustedCert) {
		this.m_fIsTrustedCert = fIsTrustedCert;
	}
	
	/**
	 * このオブジェクトに X509Data 要素情報を設定します。
	 * 
	 * @param oX509Data
	 *            X509Data要素情報
	 * @exception CAdESParameterException
	 *                   oX509Dataがnullの場合
	 */
	private void setX509Data(Object oX509Data) throws CAdESParameterException {
		if (CAdESUtil.isNull(oX509Data)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_001);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		this.m_oX509Data = oX509Data;
	}

	/**
	 * この<code>X509DataItem</code> を人に読める形式へ変換した <code>String</code>
	 * を返します。
	 * 
	 * @return 人に読める形式に変換された、このオブジェクトの情報
	 */
	@Override
	public String toString() {
		final StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[X509DataItem:");
		// LINE_SEPARATOR comes from the line.separator system property, so the header, the flags,
		// the X509Data label, the data's own toString and the closing bracket each end up on a
		// line of their own.
		oBuffer.append(LINE_SEPARATOR);
		oBuffer.append("IncludingEECertChain: ");
		oBuffer.append(m_fIncludingEECertChain);
		oBuffer.append(" IsTrustedCert: ");
		oBuffer.append(m_fIsTrustedCert);
		oBuffer.append(" ");
		oBuffer.append(LINE_SEPARATOR);
		oBuffer.append("X509Data: ");
		oBuffer.append(LINE_SEPARATOR);
		oBuffer.append(m_oX509Data);
		oBuffer.append(LINE_SEPARATOR);
		oBuffer.append("]");
		
		return oBuffer.toString();
	}
}
