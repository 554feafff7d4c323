/*
 * Base class for result objects that holds two shared slots: an overall result code and the
 * earliest invalidation date. The getters are final and plain. The setters validate their input
 * first; a rejected value is logged SEVERE and thrown as an XAdESParameterException, and the slot
 * keeps its old value. Subclasses extend toString by embedding this class's output.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.LogDateFormat;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * XAdES署名ライブラリの実装サンプルクラスである。<br>
 * 各種の結果情報を提供する
 */
public abstract class AbstractResultImpl
implements AbstractResult {
	
	/** エラーメッセージ　パラメータが範囲外 */
	private static final String ERR_MSG_001 
		= "パラメータが範囲外です。";

	/** エラーメッセージ　パラメータにnullが設定された */
	private static final String ERR_MSG_002 
		= "パラメータにnullが設定されました。";
	
	/** ログメッセージ データの設定に失敗しました */
	private static final String LOG_MSG_SEVERE_001
		="データの設定に失敗しました。";
	
	/** 署名、または検証の全項目の結果スロット */
	private int m_nAllVerifyResult = 0;
	
	/** 比較処理時用の変数。0 */
	private static final int COMPARE_VERIFY_RESULT_ZERO = 0;
	
	/**
	 * 現在より近い順に最初に失効する有効期限を持つ電子署名データの有効期限スロット
	 */
	private Calendar m_oInvalidationDate=null;
	
	/**
	 * コンストラクタ
	 */
	public AbstractResultImpl() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getAllVerifyResult() {
		// Until setAllVerifyResult is called this is 0, which equals RESULT_SUCCESS, so an unset
		// result reads as success.
		return m_nAllVerifyResult;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final Calendar getEarliestInvalidationDate() {
		// Returns null until setEarliestInvalidationDate has been called.
		return m_oInvalidationDate;
	}

	/**
	 * 全項目の結果スロットに全項目の結果を設定する
	 * 
	 * @param nResult	全項目の結果
	 * @throws XAdESParameterException パラメータが仕様上の範囲外の場合
	 */
	public final void setAllVerifyResult(int nResult) 
		throws XAdESParameterException {
		// Only negative values are rejected; any non-negative value is stored as is, including
		// ones above RESULT_WARNING, such as 5.
		if (nResult<COMPARE_VERIFY_RESULT_ZERO) {
			XAdESParameterException xpe
				= new XAdESParameterException(ERR_MSG_001);
			Logger oLog=XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		m_nAllVerifyResult = nResult;
	}
	
	/**
	 * 有効期限スロットに失効する有効期限を設定する
	 * 
	 * @param oInvalidationDate 失効する有効期限
	 * @throws XAdESParameterException パラメータがnullである場合
	 */
	public final void setEarliestInvalidationDate(
			Calendar oInvalidationDate) throws XAdESParameterException {
		// Null is refused, so once a date has been set it can never be cleared back to null.
		if (oInvalidationDate==null) {
			XAdESParameterException xpe
				= new XAdESParameterException(ERR_MSG_002);
			Logger oLog=XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		// The caller's Calendar reference is stored without copying, so later changes made to it
		// show through the getter.
		m_oInvalidationDate = oInvalidationDate;
	}

	/**
	 * インスタンスの状態を文字列形式にして返却する. 
	 *  このメソッドの出力形式に関しての互換性は保持されない
	 * 
	 *  @return インスタンスの状態を表す文字列
	 */
	public String toString(){
		StringBuilder oBuffer=new StringBuilder();
		
		oBuffer.append("[AbstractResultImpl:");
		oBuffer.append(" AllVerifyResult: ");
		oBuffer.append(m_nAllVerifyResult);
		oBuffer.append(" InvalidationDate: [");
		// Passes the slot as it stands, which is null when no date was ever set.
		oBuffer.append(LogDateFormat.getDateString(m_oInvalidationDate));
		oBuffer.append("]]");
		return oBuffer.toString();
	}
}
