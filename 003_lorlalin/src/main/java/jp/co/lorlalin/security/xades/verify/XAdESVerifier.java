/*
 * Verifies a whole XAdES document at a given time and returns one result per signature. verify
 * checks the date and the calling sequence, then hands the real checks to verifyCommon with the
 * shared configuration. It logs every result whose overall status is nonzero, attaches each
 * document signature to the result with the same id, and finally strips from the results the ids
 * that the document reports as added. Any XAdESGeneralException raised along the way is wrapped in
 * an XAdESVerifyException, so callers see one checked exception type.
 */
package jp.co.lorlalin.security.xades.verify;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import jp.co.lorlalin.security.xades.AbstractXAdESFunction;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESConfigureException;
import jp.co.lorlalin.security.xades.XAdESGeneralException;
import jp.co.lorlalin.security.xades.XAdESGetContentsException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.VerifyResult;
import jp.co.lorlalin.security.xades.result.VerifyResultImpl;
import jp.co.lorlalin.security.xades.result.VerifyResults;
import jp.co.lorlalin.security.xades.validate.XAdESDocument;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;

/**
 * XAdESドキュメント検証機能を提供する。
 * 
 * 本機能は以下のインスタンスを適切な値で初期化されていなければならない。
 * 
 * - ドキュメント(XAdESDocument)
 * - 共通設定(XAdESConfiguration)
 * 
 */
public final class XAdESVerifier
	extends AbstractXAdESFunction
{
	/**
	 *	【XAdESVerifier】
	 *	[V002] XAdESGeneralExceptionを検出しました
	 */
	private static final String EX_MSG_V002 = "XAdESGeneralException\u3092\u691c\u51fa\u3057\u307e\u3057\u305f";
	
	/**
	 *	【XAdESVerifier】
	 *	[V004] XAdESSignatureに該当する検証結果が見つかりません。
	 */
	private static final String EX_MSG_V004 = "XAdESSignature\u306b\u8a72\u5f53\u3059\u308b\u691c\u8a3c\u7d50\u679c\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002";
	
	/**
	 *	【XAdESVerifier】
	 *	[V001] パラメータが不正です
	 */
	private static final String EX_MSG_V001 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u4e0d\u6b63\u3067\u3059";

	/**
	 *	[V003] Called
	 */
	private static final String LOG_MSG_V003 = "Called";

	/**
	 *	[V004] Exit
	 */
	private static final String LOG_MSG_V004 = "Exit";

	/**
	 *	[V005] Parameters
	 */
	private static final String LOG_MSG_V005 = "Parameters";

	/**
	 *	[V001] 検証日時が指定されていません
	 */
	private static final String LOG_MSG_V001 = "\u691c\u8a3c\u65e5\u6642\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";

	/**
	 *	[V006] 検証処理でエラーを検出しました
	 */
	private static final String LOG_MSG_V006 = "\u691c\u8a3c\u51e6\u7406\u3067\u30a8\u30e9\u30fc\u3092\u691c\u51fa\u3057\u307e\u3057\u305f";
	
	/**
	 *	[V008] 検証結果への署名データ追加に失敗しました。
	 */
	private static final String LOG_MSG_V008 = "\u691c\u8a3c\u7d50\u679c\u3078\u306e\u7f72\u540d\u30c7\u30fc\u30bf\u8ffd\u52a0\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";
	
	/**
	 *	[V009] XAdESRetrieveCRLConfigurationが未設定です
	 */
	private static final String LOG_MSG_V009 = "XAdESRetrieveCRLConfiguration\u304c\u672a\u8a2d\u5b9a\u3067\u3059";

	/**
	 * [V010] 検証結果が失敗または警告
	 */
	private static final String LOG_MSG_V010 = "\u691c\u8a3c\u7d50\u679c\u304c\u5931\u6557\u307e\u305f\u306f\u8b66\u544a";
	
	/**
	 * [V002] 検証に失敗しました
	 */
	private static final String LOG_MSG_V002 = "\u691c\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f";


	/**
	 * Wraps the base class text in a labelled bracket and splits lines with the platform line
	 * separator.
	 */
	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder();
		final String sCRLF = System.getProperty("line.separator");
		
		buffer.append("[XAdESVerifier:");
		buffer.append(sCRLF);
		buffer.append(super.toString());
		buffer.append(sCRLF);
		buffer.append("]");
		
		return buffer.toString();
	}
	
	
	// ----------------------------
	// 署名ドキュメント検証メソッド
	// ----------------------------
	
	/**
	 * 現在の日時を使ってドキュメントを検証する。
	 * 
	 * @return 検証結果
	 * @throws XAdESVerifyException
	 * 	ドキュメント検証処理に失敗した場合に発生する。
	 */
	public VerifyResults verify()
		throws XAdESVerifyException
	{
		// Uses the current instant in the default time zone. Calendar.getInstance never yields
		// null, so the null-date rejection in the overload cannot fire on this path.
		return this.verify(Calendar.getInstance());
	}

	/**
	 * 指定された日時でドキュメントを検証する。
	 * 
	 * @param oValidationDate
	 *	 検証日時。
	 * 
	 * @return 検証結果
	 * @throws XAdESVerifyException
	 * 	ドキュメント検証処理に失敗した場合に発生する。
	 */
	public VerifyResults verify(Calendar oValidationDate)
		throws XAdESVerifyException
	{
		VerifyResults oResults = null;
		
		if (this.getLogger().isLoggable(Level.FINE))
		{
			this.getLogger().log(Level.FINE, LOG_MSG_V003);
		}
		
		try
		{
			// A null date is rejected before the calling-sequence check, so no verification runs
			// at all. The exception is logged at SEVERE before it is thrown.
			if (oValidationDate == null)
			{
				XAdESVerifyException e = new XAdESVerifyException(EX_MSG_V001);
				this.getLogger().log(Level.SEVERE, LOG_MSG_V001, e);

				throw e;
			}
			
			if (this.getLogger().isLoggable(Level.FINER))
			{
				this.getLogger().log(Level.FINER, LOG_MSG_V005, oValidationDate);
			}
			
			// 呼び出しシーケンスチェック
			this.checkCallingSequence();
			
			// ******************
			// 共通処理
			// ******************
			// Document検証
			oResults = this.verifyCommon(oValidationDate, this.getConfiguration());
			// Logging comes before signatures are attached, so the logged text is the result as
			// verifyCommon produced it. The next two steps must keep their order:
			// appendXAdESSignature matches results by their signature-result id, and
			// removeAddedSignatureIdInSignatureVerifyResult then calls removeId on results whose
			// id the document lists as added.
			this.outputLogVerifyResult(oResults);
			
			// XAdESSignatureを検証結果の各要素へ追加
			this.appendXAdESSignature(oResults);

			// 新規追加した署名IDを取り除く
			this.removeAddedSignatureIdInSignatureVerifyResult(oResults);
		}
		catch (XAdESGeneralException e)
		{
			// The original exception is kept as the cause and logged at WARNING, while the wrapper
			// is logged at SEVERE and rethrown. No partial oResults is returned in this case.
			XAdESVerifyException ee = new XAdESVerifyException(EX_MSG_V002);
			ee.initCause(e);
			
			this.getLogger().log(Level.WARNING, LOG_MSG_V006, e);
			this.getLogger().log(Level.SEVERE, LOG_MSG_V002, ee);

			throw ee;
		}
		
		if (this.getLogger().isLoggable(Level.FINE))
		{
			this.getLogger().log(Level.FINE, LOG_MSG_V004);
		}
		
		return oResults;
	}
	
	/**
	 * 検証結果の各要素へ対応するXAdESSignatureを設定する。
	 * 
	 * @param oVResults
	 * 	検証結果
	 * 
	 * @throws XAdESParameterException
	 * @throws XAdESVerifyException
	 * @throws XAdESGetContentsException
	 */
	void appendXAdESSignature(VerifyResults oVResults)
		throws XAdESParameterException, XAdESVerifyException, XAdESGetContentsException
	{
		final XAdESDocument oDoc = this.getXAdESDocument();

		XAdESSignature oSig = null;
		String	 sSigId	 = null;
		VerifyResultImpl oVRessult = null;
		
		// Each signature, in document order, must have a result with the same id. The first
		// signature without a match aborts with an exception naming its id, and signatures already
		// handled stay attached. Example: with ids Sig1 and Sig2 and a result only for SIG1, Sig1
		// is attached (ids match ignoring case) and then Sig2 fails.
		final int nSigCount = oDoc.countXAdESSignature();

		for (int i = 0; i < nSigCount; i++)
		{
			oSig = oDoc.getXAdESSignature(i);
			sSigId = oSig.getId();

			// 指定Idと合致する検証結果を取得する
			oVRessult = this.findVerifyResult(oVResults, sSigId);

			if (oVRessult == null)
			{
				// The id goes in brackets so the log shows which signature had no result.
				String			sErrMsg	= EX_MSG_V004 + "[" + sSigId + "]"; 
				XAdESVerifyException	e = new XAdESVerifyException(sErrMsg);
				this.getLogger().log(Level.SEVERE, LOG_MSG_V008, e);
				
				throw e;
			}

			oVRessult.setXAdESSignature(oSig);
		}
	}
	
	/**
	 * [未実装] 当クラスの呼び出しを確認する。<br>
	 * 当クラスでは何もしない。<br>
	 */
	@Override
	protected void checkCallingSequenceByMode()
		throws XAdESCallingSequenceException
	{
	}

	/**
	 * 検証機能で必須となる設定がされていることを確認する。<br>
	 * 
	 */
	@Override
	protected void checkRequiredByMode(XAdESConfiguration oConfig)
		throws XAdESConfigureException
	{
		// CRLダウンロード有りで証明書失効確認する場合にはXAdESRetrieveCRLConfigurationはnullであってはならない
		if (oConfig != null)
		{
			// A retrieval configuration is required only when CRL download and CRL checking are
			// both enabled. A null configuration, or either flag off, passes without a check here.
			if (oConfig.isEnableCRLDownloader())
			{
				if (oConfig.isCRLVerify())
				{
					if (oConfig.getRetrieveCRLConfiguration() == null)
					{
						XAdESConfigureException e = new XAdESConfigureException(LOG_MSG_V009);
						this.getLogger().log(Level.SEVERE, LOG_MSG_V009, e);
						throw e;
					}
				}
			}
		}
		return;
	}
	
	/**
	 * 指定IDに該当するVerifyResultを返す。<br>
	 * 
	 * @param oVResults
	 * @param sSigId
	 * @return 該当する検証結果。見つからない場合はnull
	 */
	private VerifyResultImpl findVerifyResult(VerifyResults oVResults, String sSigId)
		throws XAdESParameterException
	{
		final int nResultCount = oVResults.countVerifyResult();
		VerifyResult oVResult = null;
		String sTempId = null;
		
		// Linear scan in result order; the first result whose signature-result id equals sSigId,
		// ignoring case, wins.
		for (int i = 0; i < nResultCount; i++)
		{
			oVResult = oVResults.getVerifyResult(i);
			sTempId = oVResult.getSignatureVerifyResult().getId();
			
			if (sSigId.equalsIgnoreCase(sTempId) == true)
			{
				break;
			}

			// Cleared on every miss so that, when the loop ends without a break, null is returned
			// rather than the last result examined.
			oVResult = null;
		}

		// The cast assumes the results are VerifyResultImpl instances, which is what gives the
		// caller access to setXAdESSignature.
		return (VerifyResultImpl)oVResult;
	}

	/**
	 * 失敗または警告となった署名検証結果をログ出力する
	 */
	private void outputLogVerifyResult(VerifyResults oVRs)
		throws XAdESParameterException
	{
		VerifyResult oVR = null;
		
		for (int i = 0; i < oVRs.countVerifyResult(); i++)
		{
			oVR = oVRs.getVerifyResult(i);
			
			// A nonzero overall status counts as failure or warning. The result text is only built
			// when WARNING is loggable.
			if (oVR.getAllVerifyResult() != VerifyResult.RESULT_SUCCESS)
			{
				if (this.getLogger().isLoggable(Level.WARNING))
				{
					this.getLogger().log(Level.WARNING, LOG_MSG_V010, oVR.toString());
				}
			}
		}

		return;
	}
	
	/**
	 * SignatureVerifyResultから新規追加した署名IDを取り除く。<br>
	 * 
	 * @param oResults	検証結果
	 * @throws XAdESParameterException
	 */
	private void	removeAddedSignatureIdInSignatureVerifyResult(VerifyResults oResults)
		throws XAdESParameterException
	{
		final List<String>	aAddIdList = this.getXAdESDocument().getAddedIdList();
		
		// Nothing is done when the document added no ids. Otherwise, every result whose
		// signature-result id appears in the list has its id removed through the implementation
		// class. List.contains matches exactly, unlike the case-insensitive lookup in
		// findVerifyResult.
		if (aAddIdList.size() > 0)
		{
			SignatureVerifyResult oSVResult = null;
			final int		nSize	= oResults.countVerifyResult();
			
			for (int i = 0; i < nSize; i++)
			{
				oSVResult = oResults.getVerifyResult(i).getSignatureVerifyResult();
				
				if (aAddIdList.contains(oSVResult.getId()) == true)
				{
					((SignatureVerifyResultImpl)oSVResult).removeId();
				}
			}
		}
		
		return;
	}
}
