/*
 * Verifies every time-stamp token stored in the signer's unsigned attribute read as oSTS, which
 * stamps the signature value, and records each token's outcome plus an overall status in the
 * SignerInfo result. init rejects forms that CAdESUtil.isES accepts; setupCertStore gathers
 * certificates and CRLs from the external TS folder and the internal ExtendedValidationData only.
 * verify hashes the signature value with each token's imprint algorithm, hands it to the inherited
 * verifyCore, and folds the per-token outcomes so that one success wins. For form FORM_ES_A the
 * validation time comes from archive time-stamp results already stored in the result object, so
 * those must be verified first.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.util.Hash;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * 引数で指定されたSignatureTimeStampを検証するクラス.
 * 検証実行時のCertStoreの設定には、 以下のフォルダのみを使用する.
 * <ul>
 * <li>CAdES-T固有のCertsCrls</li>
 * <li>CAdES-X-Long固有のCertsCrls</li>
 * </ul>
 */
public final class SignatureTimeStampVerifier extends AbstractTimeStampVerifier{

	private static final String ERRMSG_01
								= "対象のSignerInfoはCAdES-BESまたはCAdES-EPESです" ;

	/** Log用のプレフィクス */
	private static final String LOGMSG_V_1 = "SignatureTimeStamp.TimeStampToken[";
	/** ログ用のサフィックス*/
	private static final String LOGMSG_V_2 = "])の検証";

	/** SignatureTimeStampの世代 */
	private static final int STS_GENERATION = 0;

	/**
	 * コンストラクタ.
	 * CAdES-T以上をこのクラスで扱う.
	 *
	 *
	 * @param oSignature : TimeStampTokenを検証する対象。SignerInfo
	 * @param oConfig : CadES操作でに使用される各種情報
	 * @param oValiData : verify対象のSignerInfoからDecodeした ExternalValidationData/InternalValidationData/TSP保持フォルダ
	 * @param oDefaultValidationDate : 通知される現在日時
	 * @param oResult : verify結果
	 * @exception CAdESValidateException : EncapsulatedDataItemのDecodeエラー
	 * @exception CAdESVerifyTimeStampException : verify処理エラー
	 * @exception CAdESParameterException : 引数エラー
	 */
	public SignatureTimeStampVerifier(CAdESSignerInfoInterface oSignature
									, CAdESConfiguration oConfig
									, ValidationData oValiData
									, Calendar oDefaultValidationDate
									, SignerInfoVerifyResult oResult
									) throws CAdESValidateException, CAdESVerifyTimeStampException, CAdESParameterException{
		super(oSignature, oConfig, oValiData, oDefaultValidationDate, oResult);
	}


	/**
	 * 引数で指定されたSignerInfoのSignatureTimeStamp(STS)を検証する.
	 * 
	 * 各TimeStampTokenの検証結果をSignerInfoVerifyResultImplに追加する.
	 * 1つでも成功したTimeStampTokenがあれば成功、成功がなく警告があれば警告、
	 * すべて失敗した場合は失敗をSignerInfoVerifyResultImplに設定する.
	 * 
	 * CAdES-Aの場合は、ATSのGenTimeに基づいて検証時刻を決定し、CRLの更新を必須とする.
	 * 
	 * @return すべてのTimeStampTokenの検証に失敗した場合以外は"true"
	 * @exception CAdESVerifyTimeStampException : verify処理中の通常エラー/HashAlgorithm未サポート
	 * @exception CAdESTimeStampException : verify処理中のTimeStampエラー
	 * @exception CAdESValidateException : verify処理中のDecodeエラー
	 * @exception CAdESParameterException : verify処理中の引数エラー
	 */
    public boolean verify()
                throws CAdESVerifyTimeStampException
						, CAdESParameterException
						, CAdESTimeStampException
						, CAdESValidateException{

    	// Starts at the failure value VerifyResult.FAILURE and only improves: any token result SUCCESS sets SUCCESS, and
    	// WARNING replaces failure but never success. For results [WARNING, FAILURE] the
    	// outcome is WARNING; for [FAILURE, SUCCESS] it is SUCCESS.
    	int nResult = VerifyResult.FAILURE;

    	CAdESSignerInfoInterface oSig = getSignerInfo();
    	CAdESAttribute oSTS = oSig.getUnsignedAttrs()
								.getAttributeFirst("1.2.840.113549.1.9.16.2.14");
    	
    	// If this count is 0 and checkTimeStampTokenSize does not throw, the loop is skipped and
    	// nResult stays at failure.
    	int nEncapSTSSize = oSTS.countAttrValue();
    	checkTimeStampTokenSize(nEncapSTSSize);
		
    	//TimeStampの対象はSignatureValue
    	byte[] bSigVal = oSig.getSignature().getValue();

		SignerInfoVerifyResultImpl oResult
										= (SignerInfoVerifyResultImpl)getSignerInfoVerifyResult();

    	int nForm = oSig.getCAdESForm(); 
    	boolean fMustBeUpdatedCRL = false;
    	//CAdESFormにより検証時刻の決定
    	Calendar oValidationDate = getDefaultValidationDate();
        // Form FORM_ES_A is handled as CAdES-A per the comments: the time is taken from generation-1 ATS
        // results and verifyCore is told the CRLs must be updated. The derived time can be null
        // when no such result exists.
        if (nForm == CAdESSignerInfoInterface.FORM_ES_A){
        	//CAdES-Aの場合はATSのGenTimeから検証時刻を決定する
        	oValidationDate
        			= decideValidationDateByATSGenTime(oResult);
        	//CRLの更新を必須とする
        	fMustBeUpdatedCRL = true;
        }

        byte[] bToken = (byte[])null;
        byte[] bTargetHash = (byte[])null;
        TimeStampTokenVerifyResultImpl oTSResult = null;
    	Logger log = CAdESLogManager.getLogger();
		// A single encoder is reused to re-encode each attribute value into token bytes.
		ASN1BEREncoder oBEnc = new ASN1BEREncoder();
        for(int i = 0; i < nEncapSTSSize; i++){
            bToken = oSTS.getAttrValue(i, oBEnc);
			//Content(SignerInfo/SignatureValue)にHashを行って比較対照生成
			bTargetHash = generateHashMessageOfTSTargetData(bToken, bSigVal);
			
			// Every token is checked against the same validation time and CRL rule, but each gets
			// its own hash because the imprint algorithm is read per token.
			oTSResult = (TimeStampTokenVerifyResultImpl)verifyCore(bToken, bTargetHash, oValidationDate, fMustBeUpdatedCRL);

			if (oTSResult.getResult() == VerifyResult.SUCCESS){
				if (nResult != VerifyResult.SUCCESS){
					nResult = VerifyResult.SUCCESS;
				}
			} else {
				if (oTSResult.getResult() == VerifyResult.WARNING
					&& nResult == VerifyResult.FAILURE){
					//失敗のままであれば警告に上書き
					nResult = VerifyResult.WARNING;
				}
			}
			
			//Info設定
			this.addInfoToTimeStampTokenVerifyResult(STS_GENERATION
					, "1.2.840.113549.1.9.16.2.14"
					, oTSResult);
			
			//SignerInfoVerifyResultImplへセット
			oResult.addSTSVerifyResult(oTSResult);

			//ログ出力
			writeTSTokenVerifyResultLog(oResult, log, i);
        }
        
    	// A successful outcome leaves the SignerInfo status untouched here; warning and failure
    	// add reason REASON_STS_VERIFY_WARNING or REASON_STS_VERIFY_FAILURE through CoreUtil, where a warning only raises the status
    	// under CoreUtil.setupWarning's rule.
    	if (nResult == VerifyResult.WARNING){
    		if (CoreUtil.IS_LOGGABLE_FINER){
    			log.log(Level.FINER, "SignatureTimeStamp検証に失敗(TimeStampToken検証に警告付きで成功しました)");
    		}
			CoreUtil.setupWarning(oResult, FailureReasons.REASON_STS_VERIFY_WARNING);
    	} else if (nResult == VerifyResult.FAILURE){
    		if (CoreUtil.IS_LOGGABLE_FINER){
    			log.log(Level.FINER, "SignatureTimeStamp検証に失敗(TimeStampToken検証に失敗しました)");
    		}
			CoreUtil.setupFailure(oResult, FailureReasons.REASON_STS_VERIFY_FAILURE);
	}

    	// A warning counts as success for the return value; only the failure value gives false.
    	if (nResult != VerifyResult.FAILURE){
    		return true;
    	} else {
    		return false;
    	}
    }




	/**
	 * SignerInfoを確認し、CAdES-BESまたはCAdES-EPESなら例外を投げる.
	 * 
	 * 
	 * @param oSignature : TimeStampTokenを検証する対象。SignerInfo
	 * @exception CAdESValidateException : EncapsulatedDataItemのDecodeエラー
	 * @exception CAdESParameterException : CAdES-BES/CAdES-EPESのSignerInfoが入力された.
	 */
	@Override
	protected void init(CAdESSignerInfoInterface oSignature) throws CAdESValidateException, CAdESParameterException{
		// Any form CAdESUtil.isES accepts is logged at SEVERE and rejected with
		// CAdESParameterException; other forms pass without further checks.
		if(CAdESUtil.isES(oSignature.getCAdESForm())){
			//CAdES-BES/CAdES-EPESの場合
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
	    	Logger log = CAdESLogManager.getLogger();
	    	log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
	}



	/**
	 * verifyで使用するCertStoreを生成して設定するメソッド.
	 * 引数ValidationDataのExternal/InternalValidationDataからCertStoreを設定するが以下のフォルダだけ使用する.
	 * <ul>
	 * <li>External/TS(CRLはCRL検証が有効な場合のみTS用CRLManagerのキャッシュから)</li>
	 * <li>Internal/ExtendedValidationData</li>
	 * </ul>
	 * 証明書/CRLが1つもない場合はCertStoreを設定しない.
	 * 
	 * @param oValiData : verify対象のSignerInfoからDecodeした ExternalValidationData/InternalValidationData/TSP保持フォルダ
	 */
	 @Override
	 protected void setupCertStore(ValidationData oValiData) throws CAdESVerifyTimeStampException{
			// Raw list mixing certificates and CRLs, handed as one collection to
			// genearteCertStore.
			ArrayList vValidationData = new ArrayList();
			
		//TimeStampTokenに付随(ExternalValidationData)の証明書、CRL群を設定
		CertsCrls oTSFolderData = oValiData.getDataOfExternal().getDataOfTS();
		// From the external TS folder only certificates are taken directly; CRLs come from the TS
		// CRLManager's cache and only when CRL verification is configured, so CRLs listed in the
		// folder itself are not added here.
		if(oTSFolderData != null && !oTSFolderData.isEmpty()){
			//CAdES-T固有のCertsCrls内の情報
	    	if (!oTSFolderData.isCertsEmpty()){
	    		vValidationData.addAll(oTSFolderData.getAllCerts());
	    	}
			if (getConfig().isCRLVerify()){
		    	//（CRL検証オプションが有効の場合のみ確認する)
				vValidationData.addAll(oValiData.getDataOfExternal().getCRLManagerOfTS().getCacheCRLs());	//External/TSからきたCacheCRLを設定
			}
		}

		//Internal/ExtendedValidationData を設定
		CertsCrls oValues = oValiData.getDataOfInternal().getDataOfExtendedValidationData();
		// Internal ExtendedValidationData contributes both certificates and CRLs regardless of the
		// CRL option; SignedData and the external ES and TA sets are not used.
		if(oValues != null && !oValues.isEmpty()){
	    	if (!oValues.isCertsEmpty()){
	    		vValidationData.addAll(oValues.getAllCerts());
	    	}
	    	if (!oValues.isCRLsEmpty()){
	    		vValidationData.addAll(oValues.getAllCRLs());
	    	}
		}
		
		//CertStore生成設定
		if (! vValidationData.isEmpty()){
			// Skipped when nothing was collected, so this method sets no CertStore in that case.
			setCertStore(genearteCertStore(vValidationData));
		}
	}
	 
	 
	/**
	 * 引数のSignerInfoVerifyResultに格納されたATS(Archive世代)の検証結果から検証時刻を決定して返す.
	 * 検証に成功したATSがあれば、その中で最も過去のGenTimeを返す. <br>
	 * 成功したATSがなく警告のATSがあれば、その中で最も過去のGenTimeを返す. <br>
	 * それ以外は全ATSの中で最も過去のGenTimeを返す. <br>
	 * 該当するATSがない場合はnullを返す.
	 * 
	 * @param oResult : 検証済みのATS処理結果を持つSignerInfoVerifyResult
	 * @return 決定された検証時刻
	 */
	private Calendar decideValidationDateByATSGenTime(SignerInfoVerifyResult oResult) throws CAdESParameterException{
		// Three minimum times are tracked over generation-1 ATS results: among successes, among
		// warnings, and among all results whatever their status. Success wins even when later:
		// with success at T3, warning at T1 and failure at T2 the answer is T3. With no success,
		// warning at T2 and failure at T1 give T2; with only failures the earliest time is used.
		// Ties keep the first one seen because before() is strict.
		Calendar oValidationDate = null;
		Calendar oValidationDateAllWarningCase = null;
		Calendar oValidationDateAllFailureCase = null;
		Calendar oTemp = null;

		int nATSSize = oResult.countATSVerifyResult();
		TimeStampTokenVerifyResult oTSResult = null;
		boolean fSuccess = false;	//成功タイムスタンプの存在の有無
		
		//ATSからGenTimeが最も過去のモノを取得する
		for(int i = 0;i < nATSSize;i++){
			oTSResult = oResult.getATSVerifyResult(i);
			// Results of other generations are ignored entirely, so if none has generation 1 the
			// method returns null.
			if (oTSResult.getGeneration() == 1){
				oTemp = oTSResult.getGenTime();
				if (oTSResult.getResult() == VerifyResult.SUCCESS){
					fSuccess = true;
					if (oValidationDate == null){
						oValidationDate = oTemp;
					} else if (oTemp.before(oValidationDate)){
						//より早い時刻
						oValidationDate = oTemp;
					}
				} else if (oTSResult.getResult() == VerifyResult.WARNING){
					if (oValidationDateAllWarningCase == null){
						oValidationDateAllWarningCase = oTemp;
					} else if (oTemp.before(oValidationDateAllWarningCase)){
						oValidationDateAllWarningCase = oTemp;
					}
				}

				//すべてFailureの場合も回収(すべてのタイムスタンプ失敗の場合はこちらを使用)
				if (oValidationDateAllFailureCase == null){
					oValidationDateAllFailureCase = oTemp;
				} else if (oTemp.before(oValidationDateAllFailureCase)){
					oValidationDateAllFailureCase = oTemp;
				}
			}
		}
		
		if (!fSuccess){
			//成功したタイムスタンプがない場合のみ警告の存在により処理変更
			if (oValidationDateAllWarningCase != null){
				oValidationDate = oValidationDateAllWarningCase;
			} else {
				oValidationDate = oValidationDateAllFailureCase;
			}
		}
		
		return oValidationDate;
	}
	


	
	/**
	 * Hash値生成(MessageImprint生成用)ルーチン.
	 * ここでのTSTargetDataはSignatureTimeStampにとっては
	 * SignerInfo.SignatureValueが渡される.
	 * 
	 * @param bTSToken 		: TimeStampToken.
	 * @param bTSTargetData	: Hash対象のデータ.
	 * @return hashされたbyte配列
	 * @exception CAdESVerifyTimeStampException : 未サポートアルゴリズム
	 */
	private byte[] generateHashMessageOfTSTargetData(byte[] bTSToken, byte[] bTSTargetData)
															throws CAdESVerifyTimeStampException{
		byte[] bHashedMessage = (byte[])null;
		
		//TimeStampTokenのMessageImprintのHashAlgorithmを確認
		int nTSPHashAlgorithm = getTSPMessageImprintHashAlgorithm(bTSToken);
		
		// The code returned by getTSPMessageImprintHashAlgorithm selects the digest: MessageImprint.SHA1, SHA256, SHA384 and
		// SHA512 give SHA-1, SHA-256, SHA-384 and SHA-512; any other value is logged at SEVERE and thrown as
		// CAdESVerifyTimeStampException, which aborts verify for all remaining tokens.
		switch(nTSPHashAlgorithm){
		case MessageImprint.SHA1:
			bHashedMessage = Hash.generateSHA1(bTSTargetData);
			break;
		case MessageImprint.SHA256:
			bHashedMessage = Hash.generateSHA256(bTSTargetData);
			break;
		case MessageImprint.SHA384:
			bHashedMessage = Hash.generateSHA384(bTSTargetData);
			break;
		case MessageImprint.SHA512:
			bHashedMessage = Hash.generateSHA512(bTSTargetData);
			break;
		default:
			CAdESVerifyTimeStampException e
							= new CAdESVerifyTimeStampException("HashAlgorithmが未サポートのTimeStampTokenです");
	    	Logger log = CAdESLogManager.getLogger();
	    	log.log(Level.SEVERE, "HashAlgorithmが未サポートのTimeStampTokenです", e);
			throw e;
		}
		return bHashedMessage;
	}
	
	
	/**
	 * Logging用ルーチン.
	 * 
	 * @param oResult verifyの結果を格納するResultを格納するオブジェクト.
	 * @param oLog Loggingに用いるLoggerインストレンス.
	 * @param nTSIndex TimeStampTokenのindex.
	 */
	private void writeTSTokenVerifyResultLog(SignerInfoVerifyResult oResult, Logger oLog, int nTSIndex){
		// The token number is shown one-based, and the whole SignerInfo result is passed as the
		// log parameter, so each line reflects all tokens recorded so far.
		if (CoreUtil.IS_LOGGABLE_FINER){
			oLog.log(Level.FINER, new StringBuilder(LOGMSG_V_1)
										.append(nTSIndex+1).append(LOGMSG_V_2).toString(), oResult);
		}
	}
	
}
