/*
 * Holds the signature policy identifier of an XAdES signature result. It stores the policy id, a
 * description, documentation references, and the hash algorithm OID and hash value of the policy
 * document. The implied flag is fixed by the constructor. When it is true, the id, hash algorithm
 * and hash value getters return null even if values were set, while the description and references
 * stay readable. Every setter and the reference adder reject null or empty input by logging a
 * SEVERE record and throwing XAdESParameterException, which leaves the earlier value unchanged.
 * Hash bytes are copied both on the way in and on the way out, so callers never share the stored
 * array.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.utils.codec.Base64;

/**
* XAdES のSignaturePolicyIdentifier を表す
*
* SignaturePolicyIdentifier内のSigPolicyId、ハッシュ値等の情報を表す。
* SigPolicyId＝"implied"が設定されている場合は、SigPolicyId・ハッシュ値等の情報の取得時にnull値を返却する。
*
*
*/
public final class SignaturePolicyIdentifierImpl implements SignaturePolicyIdentifier{
	/**
	 * Error Message
	 */
	private static final String ERR_MSG_001	= "パラメータにnull又は空値が設定されました。";

	/**
	 * Error Message
	 */
	private static final String ERR_MSG_002	= "パラメータが範囲外です。";

	/**
	 * Error Message
	 */
	private static final String ERR_MSG_003	= "パラメータにnull又は空値が設定されました。";

	/**
	 * Error Message
	 */
	private static final String ERR_MSG_004	= "パラメータにnull又は空値が設定されました。";

	/**
	 * Error Message
	 */
	private static final String ERR_MSG_005	= "パラメータにnull又は空値が設定されました。";

	/**
	 * Error Message
	 */
	private static final String ERR_MSG_006	= "パラメータにnull又は空値が設定されました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_003 = "データの設定に失敗しました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_004 = "データの設定に失敗しました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_005 = "データの設定に失敗しました。";

	/**
	 * Log Message
	 */
	private static final String LOG_MSG_SEVERE_006 = "データの設定に失敗しました。";

	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = -2679040504558477735L;

	/**
	 * SigPolicyHash を格納するメンバ変数
	 */
	private byte[] m_bHashValue 						= null;
	/**
	 * SigPolicyId＝"implied"を設定するメンバ変数(デフォルトはfalse)
	 */
	private boolean m_fImplied 						= false;
	/**
	 * Description を格納するメンバ変数
	 */
	private String m_sDescription 					= null;
	/**
	 * SigPolicyHash内のalgorithm OIDを格納するメンバ変数
	 */
	private String m_sHashAlgorithmOID 				= null;
	/**
	 * SigPolicyId を格納するメンバ変数
	 */
	private String m_sIdentifier						= null;

	/**
	 * DocumentationReferences(0..N)を保持するメンバ変数
	 */
	private ArrayList<String> m_aDocumentationReferences	= null;

	/**
	 * コンストラクタ
	 *
	 * @param fImplied SignaturePolicyIdentifierのSigPolicyに"Implied"
	 * を設定するか否かを表すboolean値。
	 * SigPolicyに"Implied"を設定する場合はtrue、しない場合はfalseを設定する。
	 */
	public SignaturePolicyIdentifierImpl(boolean fImplied){
		//1.引数のfImpliedをメンバ変数へ設定する。
		setImplied(fImplied);

		//2.メンバ変数を初期化する。
		m_aDocumentationReferences = new ArrayList<String>();
	}

	/**
	 * XAdESのDocumentationReference を追加する。
	 *
	 * パラメータに<br>
	 * <ul>
	 * <li>null、又は空値を設定した場合、例外が発生する。</li>
	 * </ul>
	 *
	 * @param sDocumentationReference SignaturePolicyIdentifierのDocumentationReferenceの値
	 * 0回以上呼出し可能
	 *
	 * @exception XAdESParameterException パラメータにnull、又は空値を
	 * 設定した場合に発生する。
	 */
	public void addDocumentationReference(String sDocumentationReference) throws XAdESParameterException{

		//1.引数のnull/空値判定を行う。
		if ( (sDocumentationReference == null) ||
			 (sDocumentationReference.length() == 0) ){
			//1.1.引数がnull/空値の場合、例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe =
						new XAdESParameterException(ERR_MSG_001);
			// The exception is logged at SEVERE before it is thrown, so the failure is recorded
			// even if the caller swallows it. The list is not touched, so
			// countDocumentationReference is unchanged.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_001,xpe);
			throw xpe;
		}

		//2.引数を追加
		m_aDocumentationReferences.add(sDocumentationReference);
	}

	/**
	 * DocumentationReferenceの個数を返却する。
	 *
	 * @return Integer型のDocumentationReference個数
	 *
	 */
	public int countDocumentationReference(){

		//1.DocumentationReference の個数を返却する
		return m_aDocumentationReferences.size();
	}

	/**
	 * SignaturePolicyIdentifierのDescription(説明)を返却する。
	 *
	 * @return String型のDescription(説明)
	 *
	 */
	public String getDescription(){

		//1.Descriptionの設定されている値を返却する
		return m_sDescription;
	}

	/**
	 * DocumentationReferenceを返却する。
	 *
	 * @param nIndex	取得したいDocumentationReferenceのインデックス。
	 *
	 * @return String型のDocumentationReference
	 *
	 * @exception XAdESParameterException パラメータに範囲外の値を
	 * 設定した場合に発生する。
	 */
	public String getDocumentationReference(int nIndex)
		throws XAdESParameterException{

		// This stays null only on the throwing path, because a successful get always overwrites
		// it.
		String sReference = null;

		//1.入力パラメータが範囲内(nIndex<size)チェック
		try{
			// The bounds check is left to ArrayList.get, which throws for negative indexes and for
			// indexes at or past the size. For example, with two references added, indexes 0 and 1
			// succeed, while 2 or -1 land in the catch.
			sReference = m_aDocumentationReferences.get(nIndex);
		}
		catch(IndexOutOfBoundsException iobe){
			//2.入力パラメータが範囲外の場合例外を発生
			// 2.1.例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe
				= new XAdESParameterException(ERR_MSG_002);
			// The original IndexOutOfBoundsException is chained as the cause, so callers can still
			// see the offending index in the stack trace.
			xpe.initCause(iobe);
			Logger oLog = XAdESLogManager.getLogger();
			// Two records are written: the raw index failure at WARNING, then the wrapping
			// parameter exception at SEVERE.
			oLog.log(Level.WARNING,iobe.getMessage(),iobe);
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_002,xpe);
			throw xpe;
		}

		//3.設定されている値を返却する
		return sReference;
	}

	/**
	 * SignaturePolicyIdentifierのhashAlgorithmOIDを返却する。
	 *
	 * SigPolicy="Implied"の場合は、null値を返却する。
	 *
	 * @return String型のhashAlgorithmOID
	 * SigPolicy="Implied"の場合は、null値
	 * @see SignaturePolicyIdentifierImpl#isImplied()
	 */
	public String getHashAlgorithmOID(){
		//1.SigPolicy="Implied"の場合は、null値を返却する
		if(m_fImplied){
			// The stored OID is masked, not cleared. A value set on an implied object is kept but
			// is never returned here.
			return null;
		}
		//2.設定されている値を返却する
		return m_sHashAlgorithmOID;
	}

	/**
	 * SignaturePolicyIdentifierのSignaturePolicyHashのハッシュ値を返却する。
	 *
	 * SigPolicy="Implied"の場合、又はSignaturePolicyHashが設定されていない場合は、
	 * null値が返却される。
	 *
	 * @return SignaturePolicyHashのハッシュ値のバイト配列(コピー)
	 * @see SignaturePolicyIdentifierImpl#isImplied()
	 */
	public byte[] getHashValue(){
		//1.返却する値を初期化する
		byte[] bReturnHashValue = (byte[])null;

		//2.SigPolicyHashのハッシュ値が設定されていて、
		//  SigPolicy="Implied"でない場合のみ設定値を返却する
		if( !m_fImplied && (m_bHashValue != null)){
			//3.設定されている値を返却する
			bReturnHashValue = copyBuffer(m_bHashValue);
		}

		// This is null when the object is implied or when setHashValue has never succeeded.
		// Otherwise it is a fresh copy, so changing the returned array does not alter the stored
		// hash.
		return bReturnHashValue;
	}

	/**
	 * SigPolicyIdを返却する。
	 *
	 * SigPolicy="Implied"の場合は、null値を返却する。
	 *
	 * @return String型のSigPolicyId
	 * @see SignaturePolicyIdentifierImpl#isImplied()
	 */
	public String getIdentifier(){
		//1.SigPolicy="Implied"であった場合はnull値を返却する
		if(m_fImplied){
			// This uses the same masking as getHashAlgorithmOID, and isImplied tells a caller
			// whether null means implied or simply unset.
			return null;
		}

		//2.設定されている値を返却する
		return m_sIdentifier;
	}

	/**
	 * SigPolicy="Implied"が設定されているかを返却する。
	 *
	 * @return boolean型のSigPolicy="Implied"が設定されているかを表す値。
	 * SigPolicy="Implied"が設定されている場合は、trueを、設定されていない場合は、
	 * falseを返却する。
	 */
	public boolean isImplied(){

		//1.SigPolicy="Implied"が設定されているかを表すboolean値を返却する。
		return m_fImplied;
	}

	/**
	 * XAdESのDescription(説明)を設定する。
	 *
	 * パラメータに<br>
	 * <ul>
	 * <li>null、又は空値を設定した場合、例外が発生する。</li>
	 * </ul>
	 *
	 * @param sDescription	SignaturePolicyIdentifierのDescription。
	 *
	 * @exception XAdESParameterException パラメータにnull、又は空値を
	 * 設定した場合に発生する。
	 */
	public void setDescription(String sDescription) throws XAdESParameterException{
		//1.引数のnull/空値判定を行う
		if( (sDescription == null) ||
			(sDescription.length() == 0) ){
			//1.1.引数がnull/空値の場合、例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe =
						new XAdESParameterException(ERR_MSG_003);
			// Only null and empty strings are rejected, so a string of spaces such as "   " has
			// length 3, passes and is stored.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_003,xpe);
			throw xpe;
		}

		//2.引数を設定
		m_sDescription = sDescription;
	}

	/**
	 * SignaturePolicyIdentifierのHashAlgorithmOIDを設定する。
	 *
	 * パラメータに<br>
	 * <ul>
	 * <li>null、又は空値を設定した場合、例外が発生する。</li>
	 * </ul>
	 *
	 * @param sAlgorithmOID ハッシュアルゴリズムを表す文字列
	 *
	 * @exception XAdESParameterException パラメータにnull、又は空値を
	 * 設定した場合に発生する。
	 */
	public void setHashAlgorithmOID(String sAlgorithmOID)
		throws XAdESParameterException{

		//1.引数のnull/空値判定を行う
		if( (sAlgorithmOID == null)||
			(sAlgorithmOID.length() == 0) ){
			//1.1.引数がnull/空値の場合、例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe =
						new XAdESParameterException(ERR_MSG_004);
			// On rejection, the previously set OID, if any, stays in place.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_004,xpe);
			throw xpe;
		}
		//2.引数を設定
		m_sHashAlgorithmOID = sAlgorithmOID;
	}

	/**
	 * SignaturePolicyIdentifierのSignaturePolicyHashを設定する。
	 *
	 * <ul>
	 * <li>SignaturePolicyIdentifierのhashValue属性は、署名ポリシー文書の
	 * ハッシュ値を設定する。</li>
	 * <li>パラメータに、null、又は空値を設定した場合、例外が発生する。</li>
	 * </ul>
	 *
	 * @param bHashValue	SignaturePolicyIdentifierのSignaturePolicyHashのハッシュ値。
	 *
	 * @exception XAdESParameterException パラメータにnull、又は空値を
	 * 設定した場合に発生する。
	 */
	public void setHashValue(byte[] bHashValue)
		throws XAdESParameterException{

		//1.引数のnull/空値判定を行う
		if( (bHashValue == null)||
			(bHashValue.length == 0) ){
			//1.1.引数がnull/空値の場合、例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe =
						new XAdESParameterException(ERR_MSG_005);
			// An empty array is rejected like null, so a stored hash always has at least one byte.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_005,xpe);
			throw xpe;
		}
		//2.引数を設定
		m_bHashValue = copyBuffer(bHashValue);
	}

	/**
	 * XAdESのSigPolicyId を設定する。
	 *
	 * <ul>
	 * <li>パラメータに、null、又は空値を設定した場合、例外が発生し、ロガーに記録される。</li>
	 * </ul>
	 *
	 * @param sIdentifier XAdESのSignaturePolicyIdentifier内のSigPolicyId
	 *
	 * @exception XAdESParameterException パラメータにnull、又は空値を
	 * 設定した場合に発生する。
	 */
	public void setIdentifier(String sIdentifier)
		throws XAdESParameterException{

		//1.引数のnull/空値判定を行う
		if( (sIdentifier == null)||
			(sIdentifier.length() == 0) ){
			//1.1.引数がnull/空値の場合、例外を生成し、ロガーで記録後、スローする。
			XAdESParameterException xpe =
						new XAdESParameterException(ERR_MSG_006);
			// An identifier is accepted even when the object is implied. In that case it is
			// visible only through toString, since getIdentifier returns null.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_006,xpe);
			throw xpe;
		}

		//2.引数を設定
		m_sIdentifier = sIdentifier;
	}

	/**
	 * SignaturePolicyIdentifierの文字列表現を返す。
	 *
	 * @return String SignaturePolicyIdentifierの文字列表現
	 *
	 * @see Object#toString()
	 */
	@Override
	public String toString() {

		//1.StringBuilderを生成
		StringBuilder oBuffer = new StringBuilder();

		//2.クラスの各プロパティを示す文字列を追加
		oBuffer.append("[SignaturePolicyIdentifierImpl:");
		// The raw fields are printed without the implied masking used by the getters, so an
		// implied object may still show an identifier, OID and hash here.
		oBuffer.append(" Implied: ");
		oBuffer.append(m_fImplied);
		oBuffer.append(" Identifier: ");
		oBuffer.append(m_sIdentifier);
		oBuffer.append(" Description: ");
		oBuffer.append(m_sDescription);
		oBuffer.append(" DocumentationReferences: ");
		// The list is appended through its own toString, which gives a bracketed, comma-separated
		// form such as [a, b].
		oBuffer.append(m_aDocumentationReferences);
		oBuffer.append(" HashAlgorithmOID: ");
		oBuffer.append(m_sHashAlgorithmOID);
		oBuffer.append(" HashValue: {");
		if(m_bHashValue != null){
			// The hash is rendered as Base64 text instead of raw bytes, and the stored array
			// itself is passed to the encoder, not a copy.
			oBuffer.append(Base64.encode(m_bHashValue));
		}
		else{
			// When no hash has been set, the literal null is printed inside the braces, matching
			// how StringBuilder renders the null string fields above.
			oBuffer.append("null");
		}
		oBuffer.append("} ");

		oBuffer.append("]");

		//3.文字列を返す
		return oBuffer.toString();
	}

	/*
	 * バイト配列のコピーを生成し返却する。
	 *
	 * @param bEncodeData コピー元のバイト配列
	 *
	 * @return 引数のバイト配列のコピー。<br>
	 */
	private byte[] copyBuffer(byte[] bEncodeData){

		//1.バイト配列を生成
		byte[] bCopyBuffer = new byte[bEncodeData.length];

		//2.コピー生成
		System.arraycopy(bEncodeData, 0, bCopyBuffer, 0, bEncodeData.length);

		//3.コピーしたバイト配列を返却
		return bCopyBuffer;

	}

	/*
	 * メンバ変数のm_fImpliedに引数の指定したboolean値を設定する。
	 *
	 * @param fImplied 設定したいboolean値。
	 *
	 */
	private void setImplied(boolean fImplied){

		//1.SigPolicy="Implied"が設定されているか否かを表すメンバ変数にfImpliedを設定
		m_fImplied = fImplied;
	}
}
