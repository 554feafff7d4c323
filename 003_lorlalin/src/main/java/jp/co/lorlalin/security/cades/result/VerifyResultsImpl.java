/*
 * Keeps an ordered list of verification results together with the encapsulated content bytes.
 * addVerifyResult appends results, and they are read back by zero-based index up to
 * countVerifyResult minus one. An index outside that range becomes a CAdESParameterException
 * carrying the original exception as its cause. setContents records content only for non-detached
 * content info, so for detached signatures getContents stays null unless an earlier call set it.
 * Every rejected call is logged at SEVERE before the throw.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.Base64Util;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESEncapsulatedContentInfo;

/**
 * 署名または属性情報の検証結果のリストを表します。 
 */
public final class VerifyResultsImpl implements VerifyResults {
	
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_001 =
		"パラメータにnullが設定されました。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_002 =
		"パラメータが範囲外です。";
		
	 /**
	  * ログメッセージ
	  */
	private static final String LOG_MSG_SEVERE_001 =
		"データの設定に失敗しました。";
		
	 /**
	  * ログメッセージ
	  */
	private static final String LOG_MSG_SEVERE_002 =
		"データの取得に失敗しました。";
	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 20080123121035000L;
	/**
	 * 署名検証結果リスト
	 */
	private ArrayList<VerifyResult> m_aVerifyResult= null;
	/**
	 * Contents
	 */
	private byte[] m_bContents = null;
	
	/**
	 * リストを構築します。
	 */
	public VerifyResultsImpl() {
		
		// Created here so the list is never null; a fresh object reports 0 results.
		m_aVerifyResult = new ArrayList<VerifyResult>();
	}
	
	/**
	 * VerifyResultListに署名または属性情報の検証結果を追加します。
	 * 
	 * @param oResult
	 *            署名または属性情報の検証結果
	 * @exception CAdESParameterException
	 *                oResult が null の場合
	 */
	public void addVerifyResult(VerifyResult oResult)
		throws CAdESParameterException {
		
		if (CAdESUtil.isNull(oResult)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_001);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}

		// There is no duplicate check, so the same result added twice is stored and counted twice.
		m_aVerifyResult.add(oResult);
	}
	
	/**
	 * VerifyResultの取得数を返します。
	 * 
	 * @return VerifyResultの取得数
	 */
	public int countVerifyResult() {
		return m_aVerifyResult.size();
	}

	/**
	 * Contentsを取得します。
	 * 
	 * @return Contents
	 */
	public byte[] getContents() {
		// Returns the stored array itself; this class makes no copy of it in either direction.
		return m_bContents;
	}
	
	/**
	 * VerifyResultListとして保持されるVerifyResultの中から、
	 * 指定されたインデックス位置のVerifyResultを返します。
	 * 
	 * @param nIndex
	 *            VerifyResultのリスト内の位置
	 * @return 指定されたインデックス位置のVerifyResult
	 * @exception CAdESParameterException
	 *                (1) nIndex が範囲外の場合
	 */
	public VerifyResult getVerifyResult(int nIndex)
		throws CAdESParameterException {
		VerifyResult oResult = null;
		
		try {
			// ArrayList throws IndexOutOfBoundsException for a negative index or one at or above
			// the size; with two results, index 2 fails.
			oResult = m_aVerifyResult.get(nIndex);
		} catch (IndexOutOfBoundsException e) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_002);
			// Keeps the index exception as the cause, so both the log and the caller see the
			// original detail.
			ee.initCause(e);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, ee);
			throw ee;
		}

		return oResult;
	}
	
	/**
	 * Contentsを設定します。
	 * 
	 * @param oEncapInfo
	 *            CAdESEncapsulatedContentInfo
	 * @exception CAdESParameterException
	 *                oEncapInfo が null の場合
	 */
	public void setContents(CAdESEncapsulatedContentInfo oEncapInfo)
		throws CAdESParameterException {
		
		if (CAdESUtil.isNull(oEncapInfo)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_001);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		
		// Detached content leaves m_bContents untouched, so a detached call after a non-detached
		// one keeps the older bytes.
		if(oEncapInfo.isDetached() == false) {
			m_bContents = oEncapInfo.getContent();
		}

	}

	/**
	 * この <code>VerifyResultsImpl</code> を人に読める形式へ変換した
	 * <code>String</code> を返します。
	 * 
	 * @return 人に読める形式に変換された、このオブジェクトの情報
	 */
	@Override
	public String toString() {
		final StringBuilder oBuffer = new StringBuilder();
		
		oBuffer.append("[VerifyResultsImpl:");
		oBuffer.append(" VerifyResult: ");
		// The list prints each element's own toString inside square brackets, in insertion order.
		oBuffer.append(m_aVerifyResult);
		oBuffer.append(" Contents: ");
		if (CAdESUtil.isNull(m_bContents)) {
			oBuffer.append("null");
		}else {
			oBuffer.append(Base64Util.encode(m_bContents));
		}
		oBuffer.append("]");

		return oBuffer.toString();
	}
}
