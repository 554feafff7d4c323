/*
 * Extends the signatures of a loaded XAdES document to a higher form by handing each one to a
 * format-specific Generator after a shared verification pass. Both public entry points build a
 * Generator and delegate to generate, which checks the calling sequence, derives a working
 * configuration, verifies the document with verifyCommon and turns the verification results into
 * one GenerateResult per signature. Each result then drives its signature through the generator,
 * and the whole DOM document is serialized into the returned results at the end.
 * checkRequiredByMode rejects any configuration that lacks exactly one fully filled-in TSA
 * configuration by throwing XAdESConfigureException.
 */
package jp.co.lorlalin.security.xades.generate;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.logging.Level;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.lorlalin.security.xades.AbstractXAdESFunction;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESConfigureException;
import jp.co.lorlalin.security.xades.XAdESGeneralException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.ConfigurationUtil;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.config.XAdESTSAConfiguration;
import jp.co.lorlalin.security.xades.generate.core.Generator;
import jp.co.lorlalin.security.xades.generate.core.XAdESAGenerator;
import jp.co.lorlalin.security.xades.generate.core.XAdESTGenerator;
import jp.co.lorlalin.security.xades.result.GenerateResult;
import jp.co.lorlalin.security.xades.result.GenerateResultImpl;
import jp.co.lorlalin.security.xades.result.GenerateResults;
import jp.co.lorlalin.security.xades.result.GenerateResultsImpl;
import jp.co.lorlalin.security.xades.result.ResultGenerateUtil;
import jp.co.lorlalin.security.xades.result.VerifyResults;
import jp.co.lorlalin.security.xades.validate.XAdESDocument;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

import org.w3c.dom.Document;

/**
 * XAdES署名文書を拡張形式（XAdES-T、XAdES-A）へ拡張するためのクラスです。
 */
public final class XAdESGenerator extends
	AbstractXAdESFunction {
	
	/** XAdESConfigurationが未設定です */
	private static final String EX_MSG_001 = "XAdESConfigurationが未設定です";

	/** XAdESTSAConfigurationが未設定です */
	private static final String EX_MSG_002 = "XAdESTSAConfigurationが未設定です";
	
	/** TSAUrlが未設定です */
	private static final String EX_MSG_003 = "TSAUrlが未設定です";
	
	/** HashAlgorithmが未設定です */
	private static final String EX_MSG_004 = "HashAlgorithmが未設定です";
	
	/** ProxyHostが未設定です */
	private static final String EX_MSG_005 = "ProxyHostが未設定です";
	
	/** ProxyPortが未設定です */
	private static final String EX_MSG_006 = "ProxyPortが未設定です";
	
	/** AuthorizationUserIdが未設定です */
	private static final String EX_MSG_007 = "AuthorizationUserIdが未設定です";
	
	/** AuthorizationUserPasswordが未設定です */
	private static final String EX_MSG_008 = "AuthorizationUserPasswordが未設定です";
	
	/** TSRequestNonce設定の有無が無効です（プロバイダPFUの場合は、trueである必要があります） */
	private static final String EX_MSG_009 = "TSRequestNonce設定の有無が無効です（プロバイダPFUの場合は、trueである必要があります）";
	
	/** XAdESTSAConfigurationの取得に失敗しました */
	private static final String EX_MSG_010 = "XAdESTSAConfigurationの取得に失敗しました";
	
	/** XAdESGeneralExceptionを検出しました */
	private static final String EX_MSG_011 = "XAdESGeneralExceptionを検出しました";
	
	/** XAdESVerifyExceptionを検出しました */
	private static final String EX_MSG_012 = "XAdESVerifyExceptionを検出しました";
	
	/** XAdESTSAConfigurationが複数設定されています（複数TSAは未サポートです） */
	private static final String EX_MSG_013 = "XAdESTSAConfigurationが複数設定されています（複数TSAは未サポートです）";
	
	
	/** Called */
	private static final String LOG_MSG_G001 = "Called";
	/** Exit */
	private static final String LOG_MSG_G002 = "Exit";
	/** XMLデータ取得処理でエラーが発生しました */
	private static final String LOG_MSG_G003 = "XMLデータ取得処理でエラーが発生しました";
	/** 生成に失敗しました */
	private static final String LOG_MSG_G004 = "生成に失敗しました";
	/** 生成処理で検証エラーを検出しました */
	private static final String LOG_MSG_G005 = "生成処理で検証エラーを検出しました";
	/** 生成処理でエラーを検出しました */
	private static final String LOG_MSG_G006 = "生成処理でエラーを検出しました";
	/** 動作環境設定に不備がありました */
	private static final String LOG_MSG_G007 = "動作環境設定に不備がありました";
	/** 動作環境設定確認に失敗しました */
	private static final String LOG_MSG_G008 = "動作環境設定確認に失敗しました";
	/** 生成結果が失敗または警告 */
	private static final String LOG_MSG_G009 = "生成結果が失敗または警告";
	
	/**
	 * XAdES-A形式の生成処理を行います。
	 * 
	 * @return 生成結果
	 * @throws XAdESGenerateException 生成に失敗した場合
	 */
	public GenerateResults generateESA() throws XAdESGenerateException{
		try {
			// The isLoggable guard skips the log call entirely when FINE is disabled; the matching
			// Exit message sits in the finally block so it is logged even when generate throws.
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().log(Level.FINE, LOG_MSG_G001);
			}
			
			// A new XAdESAGenerator is created per call, so no generator state carries over
			// between calls on this object.
			GenerateResults oResult = this.generate(new XAdESAGenerator());
			return oResult;
		} finally {
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().log(Level.FINE, LOG_MSG_G002);
			}
		}
	}
	
	/**
	 * XAdES-T形式の生成処理を行います。
	 * 
	 * @return 生成結果
	 * @throws XAdESGenerateException 生成に失敗した場合
	 */
	public GenerateResults generateEST() throws XAdESGenerateException{
		try {
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().log(Level.FINE, LOG_MSG_G001);
			}
			// Identical to generateESA except for the generator type; the generator decides what
			// the extended form looks like, while this class only supplies configuration,
			// signatures and result holders.
			Generator gen = new XAdESTGenerator();
			
			return this.generate(gen);
		} finally {
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().log(Level.FINE, LOG_MSG_G002);
			}
		}
	}
	
	
	
	/**
	 * XAdES-T未満の形式の署名を含むかを判定します。
	 * @return 判定値(true:含む、false:含まない)
	 * @throws XAdESCallingSequenceException 呼び出し順序の不備による例外
	 * @throws XAdESParameterException パラメータ不備による例外
	 * @throws XAdESValidateException 検証不備による例外
	 */
	public boolean hasUnderXAdEST() 
		throws XAdESCallingSequenceException, XAdESParameterException, XAdESValidateException{
		
		// 前提条件を確認
		checkCallingSequenceXAdESDocument();

		// 判定結果
		XAdESDocument oXAdESDoc = getXAdESDocument();
		// With no signatures the loop never runs and the method returns false.
		int nSignatureSize = oXAdESDoc.countXAdESSignature();
		for (int i = 0; i < nSignatureSize; i++) {
			// Form values are read from each signature in document order, and the method returns
			// at the first match without looking at the rest.
			int nFormTemp = oXAdESDoc.getXAdESSignature(i).getXAdESForm();
			// 形式値が1または2の署名を含む場合
			if (nFormTemp == XAdESSignature.FORM_ES_BES 
				|| nFormTemp == XAdESSignature.FORM_ES_EPES) {
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * [内容]
	 * プロパティの内容を出力します。
	 * 
	 * [補足]
	 * 各プロパティ内容の出力形式としては、以下のような形態となります。
	 * ・クラスの場合は、"[(クラス名):"と"]"に挟まれた領域に内容が表示されます。
	 * 	 クラス名についてはパッケージ名を除いたものが表示されます。
	 * [:]等に囲まれる各内容については、1つの改行が入ります。
	 * 
	 * @return プロパティの内容。 
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// The platform line separator is used, so the output differs between Windows and Unix
		// hosts; for example the result is "[XAdESGenerator:", a newline, the base class text, a
		// newline and "]".
		String sCRLF = System.getProperty("line.separator");
		
		buffer.append("[XAdESGenerator:");
		buffer.append(sCRLF);
		buffer.append(super.toString());
		buffer.append(sCRLF);
		buffer.append("]");
		
		return buffer.toString();
	}
	
	/**
	 * [内容]
	 * 呼び出し順序（処理モード別確認）を確認します。
	 * このクラスの場合は、モード固有の呼び出し順序（処理順序）確認はありません。
	 * 
	 * @throws XAdESCallingSequenceException 呼び出し順序に不備がある場合
	 */
	@Override
	protected void checkCallingSequenceByMode() throws XAdESCallingSequenceException{
		// 処理モード固有の処理はないので、何もせずに終了します。
	}
	
	/**
	 * [内容]
	 * 生成処理を行うにあたって、（処理モードによる）設定で不備がないか確認を行います。
	 * 一つでも不備があれば例外を発行します。
	 * 
	 * @param oConfig 確認対象となる設定値オブジェクト。 
	 * @throws XAdESConfigureException 不備がある場合に発行される。 
	 */
	@Override
	protected void checkRequiredByMode(XAdESConfiguration oConfig) throws XAdESConfigureException{
		// A null configuration fails here before countTSAConfiguration could be called on it.
		checkParameterByObject(oConfig,EX_MSG_001);
		XAdESTSAConfiguration oTSAConfig = null;
		
		// 利用可能なTSA設定は一つの場合のみ
		int nTSAConfigCount=oConfig.countTSAConfiguration();
		// A count of zero is reported with the "not set" message, while any other count except one
		// is reported as unsupported multiple TSAs; for example a count of 2 passes this check but
		// fails the next one.
		checkParameterByNumber(nTSAConfigCount,0,EX_MSG_002);
		if(nTSAConfigCount!=1){
			XAdESConfigureException e=new XAdESConfigureException(EX_MSG_013);
            getLogger().log(
                    Level.SEVERE, LOG_MSG_G007, e);
            throw e;
		}

		try {
			// Because the count was forced to exactly one above, this loop only ever checks index
			// 0.
			for (int i = 0; i < nTSAConfigCount; i++) {
				oTSAConfig = oConfig.getTSAConfiguration(i);
				checkParameterByObject(oTSAConfig,EX_MSG_002);
				checkParameterByString(oTSAConfig.getTSAUrl(),EX_MSG_003);
				// A hash algorithm value of 0 is treated as unset; any other number is accepted
				// here.
				checkParameterByNumber(oTSAConfig.getHashAlgorithmForTSToken(),0,EX_MSG_004);
				// Proxy host and port are required only when the proxy is enabled; otherwise their
				// values are not inspected.
				if (oTSAConfig.isUseProxy()) {
					checkParameterByString(oTSAConfig.getProxyHost(),EX_MSG_005);
					checkParameterByString(oTSAConfig.getProxyPort(),EX_MSG_006);
				}
				// プロバイダがPFUの場合は認証情報とNonceの使用が必須
				if (oTSAConfig.getTSAProvider() == XAdESTSAConfiguration.PROVIDER_PFU) {
					// When getTSAProvider returns 2, a user id, a password and the nonce flag are
					// all required, and the first missing one stops the check.
					checkParameterByString(oTSAConfig.getAuthorizationUserId(),EX_MSG_007);
					checkParameterByString(oTSAConfig.getAuthorizationUserPassword(),EX_MSG_008);
					if (!oTSAConfig.isUseNonceInTSRequest()) {
						XAdESConfigureException e=new XAdESConfigureException(EX_MSG_009);
			            getLogger().log(
			                    Level.SEVERE, LOG_MSG_G007, e);
			            throw e;
					}
				}
			}
		} catch (XAdESParameterException e) {
            // An XAdESParameterException raised inside the loop is logged as a warning, then
            // wrapped with its cause in a new XAdESConfigureException that is logged as severe and
            // thrown.
            getLogger().log(Level.WARNING, LOG_MSG_G008, e);
            XAdESConfigureException ee=new XAdESConfigureException(EX_MSG_010);
			ee.initCause(e);
			getLogger().log(Level.SEVERE, LOG_MSG_G007, ee);
            throw ee;
		}
	}
	
	/**
	 * [内容]
	 * 数値の入力パラメータ不備確認。
	 * 
	 * @param nSize 大きさ
	 * @param nCompare 比較対象（この大きさになっていたら例外）
	 * @param sErrMsg 失敗時例外メッセージ
	 * @throws XAdESConfigureException 入力パラメータに不備がある場合に発行される例外。 
	 */
	private void checkParameterByNumber(int nSize, int nCompare, String sErrMsg) throws XAdESConfigureException {
		// Fails only on exact equality with nCompare, so negative values pass a comparison against
		// 0.
		if (nSize == nCompare) {
			XAdESConfigureException e=new XAdESConfigureException(sErrMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_G007, e);
            throw e;
		}
	}
	
	/**
	 * [内容]
	 * 入力パラメータ不備確認（null確認）。
	 * 
	 * @param oParam 確認対象入力パラメータ
	 * @param sErrMsg 失敗時例外メッセージ
	 * @throws XAdESConfigureException 入力パラメータに不備がある場合に発行される例外。 
	 */
	private void checkParameterByObject(Object oParam,String sErrMsg) throws XAdESConfigureException {
		// Every failure path logs the exception at SEVERE before throwing it, so callers see each
		// configuration error once in the log.
		if (oParam == null) {
			XAdESConfigureException e=new XAdESConfigureException(sErrMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_G007, e);
            throw e;
		}
	}
	/**
	 * [内容]
	 * 文字列の入力パラメータ不備確認（null・空文字確認）。
	 * 
	 * @param sParam 確認対象入力パラメータ
	 * @param sErrMsg 失敗時例外メッセージ
	 * @throws XAdESConfigureException 入力パラメータに不備がある場合に発行される例外。 
	 */
	private void checkParameterByString(String sParam, String sErrMsg) throws XAdESConfigureException {
		// The null check must come first: it throws before sParam.length() could be evaluated on a
		// null string.
		checkParameterByObject(sParam, sErrMsg);
		checkParameterByNumber(sParam.length(), 0, sErrMsg);
	}
	
	
	/**
	 * [内容]
	 * 渡されたGeneratorを利用し、署名ごとの生成処理を実行し、その結果を収集します。
	 * 個々の処理結果はGenerateResultsで保持され、生成後の文書データも合わせて返却します。
	 * 
	 * @param oGenerator	各形式別の生成処理実行クラス
	 * @return 各署名の生成結果と生成後の文書データ
	 * @throws XAdESGenerateException 生成に失敗した場合
	 */
	private GenerateResults generate(Generator oGenerator) throws XAdESGenerateException {
		GenerateResultsImpl oGenerateResults = null;
		// The current time is taken once and passed to verifyCommon, so the verification uses this
		// single time.
		Calendar oCurrentTime = Calendar.getInstance();
		// The generate mode string prefixes every log message below so failures can be told apart
		// between the two generators.
		String sErrorMsgHead = oGenerator.getGenerateMode();
		
		XAdESSignature oXAdESSignature = null;
		GenerateResultImpl oGenerateResult = null;
		String sSignatureId = null;
		byte[] bESTEncodedData = null;
		XAdESConfiguration oDustConfig = null;
		
		try {
			// 前提条件を確認
			checkCallingSequence();
			
			// 検証制御情報を構築
			oDustConfig = setupConfiguration();
			// 生成処理を行う
			oGenerator.setConfig(oDustConfig);
			
			// The working configuration, not the stored one, controls verification; its results
			// are converted into one GenerateResult per signature.
			VerifyResults oVerifyResults = this.verifyCommon(oCurrentTime,oDustConfig);
			
			// 検証結果から生成結果を用意
			oGenerateResults = ResultGenerateUtil.generateGenerateResults(oVerifyResults);
			
			// 署名ごとの生成を実行
			int nCounterSigExtMode = this.getCounterSignatureExtensionMode();
			XAdESDocument oXAdESDocument = getXAdESDocument();
			int nSignatureCount = oXAdESDocument.countXAdESSignature();
			for ( int i = 0; i < nSignatureCount; i++) {
				// Results are taken by index, but the signature is then looked up by the id
				// recorded in each result, so pairing relies on ids rather than on the order of
				// signatures in the document.
				oGenerateResult = (GenerateResultImpl )oGenerateResults.getGenerateResult(i);
				
				// The counter-signature mode read above comes from the stored configuration, not
				// from the working copy built by setupConfiguration.
				sSignatureId = oGenerateResult.getSignatureGenerateResult().getId();
				oXAdESSignature = oXAdESDocument.getXAdESSignature(sSignatureId);
				oGenerator.generate(nCounterSigExtMode, oXAdESSignature, oGenerateResult);
				outputLogGenerateResult(oGenerateResult);
			}
			// The document is serialized only after every signature has been processed; if
			// serialization fails, getXMLDocumentData returns null and that null is stored as the
			// encoded data.
			bESTEncodedData = getXMLDocumentData(oXAdESDocument.getDocument());
			oGenerateResults.setEncodeData(bESTEncodedData);
			return oGenerateResults;
		} catch (XAdESGeneralException e) {
			// General and verification failures are both logged as warnings with their own
			// message, wrapped as the cause of an XAdESGenerateException, logged again as severe
			// and rethrown.
			XAdESGenerateException ee = new XAdESGenerateException(EX_MSG_011);
            getLogger().log(Level.WARNING, sErrorMsgHead + LOG_MSG_G006, e);
            ee.initCause(e);
			getLogger().log(Level.SEVERE, sErrorMsgHead + LOG_MSG_G004, ee);
            throw ee;
		} catch (XAdESVerifyException e) {
			XAdESGenerateException ee = new XAdESGenerateException(EX_MSG_012);
            getLogger().log(Level.WARNING, sErrorMsgHead + LOG_MSG_G005, e);
            ee.initCause(e);
			getLogger().log(Level.SEVERE, sErrorMsgHead + LOG_MSG_G004, ee);
            throw ee;
		}
	}
	/**
	 * [内容]
	 * 生成結果が成功以外の場合に、その内容をログに出力します。
	 * 
	 * @param oGR 生成結果 
	 * @throws XAdESParameterException 生成結果の取得に不備があった場合に発行される例外。
	 */
	private void outputLogGenerateResult(GenerateResult oGR)throws XAdESParameterException{
		// Any nonzero overall result counts as failure or warning; toString on the result is
		// evaluated only when WARNING logging is enabled.
		if(oGR.getAllGenerateResult()!=GenerateResult.RESULT_SUCCESS
			&&getLogger().isLoggable(Level.WARNING)){
			getLogger().log(Level.WARNING
			, LOG_MSG_G009
			, oGR.toString());
			
		}
	}
	
	/**
	 * [内容]
	 * 生成処理に用いる設定を用意します。<br>
	 * 署名形式が1でCRL検証が有効な場合は現在の設定をそのまま使用し、
	 * それ以外の場合は設定を複製して、署名者とタイムスタンプのCRL検証を有効にし、署名形式を1にします。<br>
	 * 
	 * @return 生成処理に用いる設定
	 * @throws XAdESParameterException 設定の取得に不備があった場合に発行される例外。
	 */
	private XAdESConfiguration setupConfiguration() throws XAdESParameterException {
		XAdESConfiguration oDustConfig = null;
		// The stored configuration is used as is only when the format is 1 and CRL verification is
		// on; otherwise the object returned by copyPrimitive receives the changes, with CRL checks
		// for signer and timestamp enabled and the format set to 1.
		if (getConfiguration().getSignatureFormat() == XAdESConfiguration.SIGNATURE_FORMAT_XADES
			&& getConfiguration().isCRLVerify()) {
			oDustConfig = getConfiguration(); 
		} else {
			oDustConfig = ConfigurationUtil.copyPrimitive(getConfiguration());
			oDustConfig.setCRLVerifyForSigner(true);
			oDustConfig.setCRLVerifyForTS(true);
			oDustConfig.setSignatureFormat(XAdESConfiguration.SIGNATURE_FORMAT_XADES);
		}
		return oDustConfig;
	}


	/**
	 * [内容]
	 * 設定からカウンター署名の拡張モードを取得します。
	 * 
	 * @return カウンター署名の拡張モード
	 */
	private int getCounterSignatureExtensionMode() {
		// Always read from the stored configuration, so it is unaffected by the overrides in
		// setupConfiguration.
		return this.getConfiguration().getCounterSignatureExtensionMode();
	}
	
	/**
	 * [内容]
	 * DOM XML Documentを、byte配列に変換します。
	 * 
	 * @param oDocument DOM XML Document
	 * @return 変換後データ（変換に失敗した場合はnull）
	 */
	private byte[] getXMLDocumentData(Document oDocument)
	{
		byte[] bXMLDocument = null;
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		try {
		    TransformerFactory factory = TransformerFactory.newInstance();
		    Transformer transformer = factory.newTransformer();
		    
		    // The document's declared XML encoding is kept when present; if it is null, the
		    // transformer uses its default output encoding.
		    String sEncode = oDocument.getXmlEncoding();
		    if(sEncode != null)
		    {
		    	transformer.setOutputProperty(OutputKeys.ENCODING,sEncode);
		    }
		    
		    // A Transformer created without a stylesheet copies the DOM tree unchanged into the
		    // byte stream.
		    transformer.transform(new DOMSource(oDocument), new StreamResult(oStream));
	        bXMLDocument = oStream.toByteArray();
	        
	    } catch (TransformerException e) {
	        // A TransformerException is only logged, not rethrown, so the caller receives null
	        // instead of an exception.
	        getLogger().log(Level.WARNING, LOG_MSG_G003, e);
	    }
		
		return bXMLDocument;
	}

}
