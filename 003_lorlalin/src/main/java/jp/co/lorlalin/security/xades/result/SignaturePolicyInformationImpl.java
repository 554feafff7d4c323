/*
 * Wraps a single SignaturePolicyIdentifier as the signature policy information of a verification
 * result. The no-argument constructor leaves it unset, so getSignaturePolicyIdentifier returns
 * null until setSignaturePolicyInformation succeeds. That setter rejects null by logging at SEVERE
 * and throwing XAdESParameterException, and keeps the earlier value. The identifier is stored by
 * reference, not copied, and toString embeds its string form.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
* XAdESのSignaturePolicyInformationを表す
*
*
*/
public final class SignaturePolicyInformationImpl
	implements SignaturePolicyInformation{

	/**
	 * Error Message
	 */
	private static final String ERR_MSG_001	= "パラメータにnullが設定されました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_001
		= "データの設定に失敗しました。";

	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = -1796965045622415781L;

	/**
	 * SignaturePolicyIdentifier を保持するメンバ変数
	 */
	private SignaturePolicyIdentifier m_oSigPolicyInfo = null;

	/**
	 * コンストラクタ
	 */
	public SignaturePolicyInformationImpl(){
		// 処理無し
	}

	/**
	 * SignaturePolicyIdentifier を取得する
	 *
	 * SignaturePolicyIdentifierに設定されている内容を返却する。
	 *
	 * @return XAdESのSignaturePolicyInformationのSignPolicyInfo内の
	 * SignaturePolicyIdentifier
	 */
	public SignaturePolicyIdentifier getSignaturePolicyIdentifier(){
		//1.設定値を返却する
		return m_oSigPolicyInfo;
	}

	/**
	 * SignaturePolicyIdentifier を設定する。
	 *
	 * <ul>
	 * <li>パラメータがnullの場合、例外が発生し、ロガーにSEVERE
	 *  レベルの例外のstack traceが出力される。</li>
	 * </ul>
	 *
	 * @param oSigPolicyId XAdESのSignaturePolicyInformationのSignPolicyInfo内の
	 * SignaturePolicyIdentifier
	 *
	 * @exception XAdESParameterException パラメータにnullを
	 * 設定した場合に発生する。
	 */
	public void setSignaturePolicyInformation(SignaturePolicyIdentifier oSigPolicyId)
		throws XAdESParameterException {
		//1.引数がnull値かの判定を行う
		if(oSigPolicyId == null){
			//1.1.引数がnull値の場合、例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe =
						new XAdESParameterException(ERR_MSG_001);
			// Logging happens before the throw, so a rejected null is recorded even if the caller
			// ignores the exception. A later successful call replaces any earlier identifier.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_001,xpe);
			throw xpe;
		}

		//2.引数を設定
		m_oSigPolicyInfo = oSigPolicyId;
	}

	/**
	 * このSignaturePolicyInformationの文字列表現を返す。
	 *
	 * @return String SignaturePolicyInformationの文字列表現
	 *
	 * @see Object#toString()
	 */
	@Override
	public String toString() {

		//1.StringBuilderを生成
		StringBuilder buffer = new StringBuilder();

		//2.クラスの各プロパティを示す文字列を追加
		buffer.append("[SignaturePolicyInformationImpl:");
		buffer.append(" SigPolicyInfo: ");
		// This uses the identifier's own toString, so a SignaturePolicyIdentifierImpl prints its
		// nested fields here. Before any successful set call, this prints null.
		buffer.append(m_oSigPolicyInfo);
		buffer.append("]");

		//3.文字列を返す
		return buffer.toString();
	}
}
