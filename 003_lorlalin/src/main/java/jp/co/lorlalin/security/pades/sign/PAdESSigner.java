/*
 * Signs a PDF in PAdES-Enhanced form, building on the shared function base class.
 * checkRequiredByMode validates the configuration: the key, certificate, algorithm and signed-data
 * type must be set, the key pair must sign and verify together, only type 2 is accepted, and
 * timestamp settings are required when STS is enabled. Both signEnhanced overloads lead into
 * signCommon. signCommon checks the calling sequence, fixes a UTC time, parses the document,
 * checks its signed-data format and hands it to PAdESSignatureGenerator, which fills the returned
 * result. Every failure is logged and rethrown as PAdESSignException.
 */
package jp.co.lorlalin.security.pades.sign;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.lorlalin.security.pades.AbstractPAdESFunction;
import jp.co.lorlalin.security.pades.PAdESCallingSequenceException;
import jp.co.lorlalin.security.pades.PAdESConfigureException;
import jp.co.lorlalin.security.pades.PAdESException;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESSignConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESSignEnhancedConfiguration;
import jp.co.lorlalin.security.pades.generatecore.PAdESSignatureGenerator;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.result.PAdESSignResult;
import jp.co.lorlalin.security.pades.result.PAdESSignResultImpl;
import jp.co.lorlalin.security.pades.util.OID;

/**
 * 署名生成処理.
 *
 */
public final class PAdESSigner extends AbstractPAdESFunction {
	
	/** 例外メッセージ(PAdESConfiguration未設定) */
	private static final String EX_MSG_S001 = "PAdESConfigurationが未設定です";

	/** 例外メッセージ(PAdESSignConfiguration未設定) */
	private static final String EX_MSG_S002 = "PAdESSignConfigurationが未設定です";

	/** 例外メッセージ(署名用秘密鍵未設定) */	
	private static final String EX_MSG_S004 = "署名用秘密鍵が未設定です";

	/** 例外メッセージ(署名者証明書未設定) */
	private static final String EX_MSG_S005 = "署名者証明書が未設定です";

	/** 例外メッセージ(署名Algorithm未設定) */
	private static final String EX_MSG_S006 = "署名Algorithmが未設定です";

	/** 例外メッセージ(署名タイプ未設定) */
	private static final String EX_MSG_S007 = "署名タイプが未設定です";
	
	/** 例外メッセージ(SigningCertificate用HashAlgorithm未設定) */
	private static final String EX_MSG_S008 = "SigningCertificate用HashAlgorithmが未設定です";
	
	/** 例外メッセージ(PAdESGeneralException) */
	private static final String EX_MSG_S009 = "PAdESGeneralExceptionを検出しました";

	/** 例外メッセージ(署名生成時例外) */
	private static final String EX_MSG_S010 = "署名生成で例外が発生しました";
	
	/** 例外メッセージ(未サポート署名タイプ指定) */
	private static final String EX_MSG_S011 = "未サポートの署名タイプが指定されました";

	/** 例外メッセージ(鍵ペア不正)*/
	private static final String EX_MSG_S012 = "秘密鍵/公開鍵の鍵ペアが不正です";

	/** ログメッセージ(署名生成失敗)*/
	private static final String LOG_MSG_S001 = "署名生成に失敗しました";

	/** ログメッセージ(署名生成処理例外検出)*/
	private static final String LOG_MSG_S002 = "署名生成処理でエラーを検出しました";

	/** ログメッセージ(動作環境不備)*/
	private static final String LOG_MSG_G003 = "動作環境設定に不備がありました";

	/**
	 * 呼び出し順チェック.
	 * 
	 * @throws PAdESCallingSequenceException 呼び出し順が異なる場合
	 */
	@Override
	protected void checkCallingSequenceByMode() throws PAdESCallingSequenceException {
		
		// Adds no signing-specific calling-order rule and returns at once.
		return;
	}

	/**
	 * PAdESモードチェック.
	 * 
	 * @param 	nPAdESForm 	PAdES形式
	 * @throws	PAdESParameterException	PAdESモードが不正の場合
	 * @see jp.co.lorlalin.security.pades.AbstractPAdESFunction#checkPAdESFormatByMode(int)
	 */
	@Override
	protected void checkPAdESFormatByMode(int nPAdESForm) throws PAdESParameterException {
		
		
		// Accepts every PAdES form value; no signing-specific restriction is applied here.
		return;
	}

	/**
	 * 必須要素のチェック.
	 * 
	 * @param oConfig 動作環境設定
	 * @throws PAdESConfigureException 必須要素が未設定の場合
	 */
	@Override
	protected void checkRequiredByMode(PAdESConfiguration oConfig) throws PAdESConfigureException {
		
		// チェック-0
		checkParameterByObject(oConfig, EX_MSG_S001);
		
		// The sign configuration is read only after oConfig has passed the null check above, since
		// this call needs a non-null oConfig.
		PAdESSignConfiguration oSignConfig = oConfig.getSignConfiguration();
		
		// Every later check reads from oSignConfig, so this null check must come before them.
		checkParameterByObject(oSignConfig, EX_MSG_S002);

		// チェック-4
		checkParameterByObject(oSignConfig.getPrivateKey(), EX_MSG_S004);

		// チェック-5
		checkParameterByObject(oSignConfig.getSignerCertificate(), EX_MSG_S005);

		// チェック-6
		checkParameterByNumber(oSignConfig.getSignatureAlgorithm(), PAdESSignConfiguration.SIG_ALGORITHM_NONE, EX_MSG_S006);

		// チェック-7
		checkParameterByNumber(oSignConfig.getSignedDataType(), PAdESSignConfiguration.SIG_TYPE_NONE, EX_MSG_S007);

		// 鍵ペアの整合性確認.
		try {
			// The key pair is proven by a round trip: a fixed test string is signed with the
			// private key and then verified with the certificate's public key, both using the
			// configured algorithm.
			byte bTestContents[] = "TestContents".getBytes();
			
			// The library's algorithm code goes through OID.convertLibToJRE to get the name given
			// to Signature.getInstance. An unknown name raises NoSuchAlgorithmException, which the
			// catch below reports as a bad key pair.
			Signature sig = Signature.getInstance(OID.convertLibToJRE(oSignConfig.getSignatureAlgorithm()));
			sig.initSign(oSignConfig.getPrivateKey());
			sig.update(bTestContents);
			byte bTestSignature[] = sig.sign();
			
			// initVerify switches the same Signature object from signing to verifying, so the test
			// bytes must be fed again before verify is called.
			sig.initVerify(oSignConfig.getSignerCertificate().getPublicKey());
			sig.update(bTestContents);
			// A false result means the certificate's public key does not match the private key,
			// for example when the certificate was issued for a different key.
			if (!sig.verify(bTestSignature)) {
				PAdESConfigureException ee = new PAdESConfigureException(EX_MSG_S012);
				getLogger().log(Level.SEVERE, LOG_MSG_G003, ee);
				throw ee;
			}
		}
		catch (GeneralSecurityException e) {
			// Any provider error, such as an unsupported algorithm or a key of the wrong type,
			// gets the same key-pair message. The cause is logged at WARNING and the wrapper at
			// SEVERE.
			PAdESConfigureException ee = new PAdESConfigureException(EX_MSG_S012, e);
			getLogger().log(Level.WARNING, LOG_MSG_G003, e);
			getLogger().log(Level.SEVERE, LOG_MSG_G003, ee);
			throw ee;
		}
		
		// sType only labels the log message when the type is rejected. It stays null for values
		// outside 1 to 3.
		String sType = null;
		switch (oSignConfig.getSignedDataType()) {
			case PAdESSignConfiguration.SIG_TYPE_BASIC:
				sType = "PAdES-Basic";
				break;

			// For type 2 the sign configuration is cast to PAdESSignEnhancedConfiguration, so an
			// enhanced configuration is required, and its SigningCertificate hash algorithm must
			// also be set.
			case PAdESSignConfiguration.SIG_TYPE_ENHANCED:
				sType = "PAdES-Enhanced";
				
				// チェック-8
				checkParameterByNumber(((PAdESSignEnhancedConfiguration) oSignConfig).getSigningCertificateHashAlgorithm()
										, PAdESSignEnhancedConfiguration.HASH_ALGORITHM_NONE
										, EX_MSG_S008);
				break;
				
			case PAdESSignConfiguration.SIG_TYPE_XADES:
				sType = "XAdES";
				break;
			
			default:
				// DO NOTHING
				break;
		}
		
		// PAdES-Enhanced以外は未サポート
		if (oSignConfig.getSignedDataType() != PAdESSignConfiguration.SIG_TYPE_ENHANCED) {
			// Types 1 and 3 pass the switch but are rejected here. For example, type 1 logs the
			// environment message followed by [ PAdES-Basic ] and throws the unsupported-type
			// error, while an unknown type such as 4 logs [ null ].
			PAdESConfigureException e = new PAdESConfigureException(EX_MSG_S011);
			StringBuilder sbLogMsg = new StringBuilder(LOG_MSG_G003).append("[ ").append(sType).append(" ]");
			getLogger().log(Level.SEVERE, sbLogMsg.toString(), e);
			throw e;
		}
		
		// The timestamp authority settings are required only when a timestamp is to be added, and
		// only after all signing checks have passed.
		if (oSignConfig.isAddingSTS()) {
			checkRequiredTSAConfiguration(oConfig);
		}
		
		return;
	}
	
	/**
	 * 署名生成処理(byte[])
	 * 
	 * @param bPDFDocument 署名される元ファイル
	 * @return PAdESSignResult 結果情報
	 * @throws PAdESSignException 異常が発生した場合
	 */	
	public PAdESSignResult signEnhanced(final byte bPDFDocument[]) throws PAdESSignException {
		
		// Both public overloads share signCommon, which takes the document as Object. Because only
		// these two overloads reach it, it receives just a byte[] or a PDFStructure.
		return signCommon(bPDFDocument);
	}
	
	/**
	 * 署名生成処理(PDFStructure)
	 * 
	 * @param oPDFDocument 署名される元ファイル
	 * @return PAdESSignResult 結果情報
	 * @throws PAdESSignException 異常が発生した場合
	 */	
	public PAdESSignResult signEnhanced(final PDFStructure oPDFDocument)
																	throws PAdESSignException {
		
		return signCommon(oPDFDocument);
	}
	
	/**
	 * 署名生成処理(共通).
	 * 
	 * @param oPDFDocument PDF文書(byte[]又はPDFStructure)
	 * @return PAdESSignResult 結果情報
	 * @throws PAdESSignException 異常が発生した場合
	 */	
	private PAdESSignResult signCommon(final Object oPDFDocument) throws PAdESSignException {
		
		// The result is created up front and filled by the generator, so it reaches the caller
		// only when no exception escapes.
		PAdESSignResultImpl oSignResult = new PAdESSignResultImpl();

		try {
			
			// ログ
			if (getLogger().isLoggable(Level.FINE)) {
				
				getLogger().log(Level.FINE, "Called");
			}
			
			// チェック-1
			checkCallingSequence();
			
			// UTC時刻を取得する
			Calendar oCurrentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			
			// Parsing and the signed-data format check must succeed before generation starts. The
			// generator is given the UTC instant captured at the start of the call.
			try {
				
				// パース
				PAdESDocument oDocument = parse(oPDFDocument, getConfiguration());
			
				
				// チェック-2
				checkPAdESSignedDataFormat(oDocument);
								
				// 生成
				PAdESSignatureGenerator oGenerator = new PAdESSignatureGenerator(getConfiguration()
																				, oCurrentTime);
				// 生成
				oGenerator.sign(oDocument, oSignResult);
				
			}
			catch (PAdESException e) {
				
				// Any PAdESException from parsing, format checking or generation is wrapped with
				// the generic signing-failure message. The cause is logged at WARNING and the
				// wrapper at SEVERE.
				PAdESSignException ee = new PAdESSignException(EX_MSG_S010, e);
				
				// ログ
				getLogger().log(Level.WARNING, LOG_MSG_S002, e);
				getLogger().log(Level.SEVERE, LOG_MSG_S001, ee);
				
				throw ee;
			}
			
		}
		catch (PAdESGeneralException e) {
			
			// Catches a PAdESGeneralException that escapes the inner handler. It is wrapped and
			// logged the same way as above, but with its own message.
			PAdESSignException ee = new PAdESSignException(EX_MSG_S009, e);
			
			// ログ
			getLogger().log(Level.WARNING, LOG_MSG_S002, e);
			getLogger().log(Level.SEVERE, LOG_MSG_S001, ee);
			
			throw ee;
		}
		finally {
			
			// ログ
			if (getLogger().isLoggable(Level.FINE)) {
				
				// The finally block logs Exit on success and on every rethrown failure alike.
				getLogger().log(Level.FINE, "Exit");
			}
		}
		
		// 結果情報を返す
		return oSignResult;
	}
	
	/**
	 * toStringメソッド用追加情報設定.
	 * 
	 * @param oBuf	出力用バッファ
	 */
	@Override
	protected void toStringSub(StringBuilder oBuf) {
	
		// Contributes nothing extra to toString for this class.
		return;
	}
}
