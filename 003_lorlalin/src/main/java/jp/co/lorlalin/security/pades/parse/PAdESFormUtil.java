/*
 * Classifies a PAdES signature into a numeric form level. It returns PAdESSignature.FORM_LTV when a DSS or DTS in its
 * document was added by a later incremental update; otherwise FORM_T when the first SignerInfo carries
 * a signature timestamp attribute, FORM_EPES when it carries a signature policy attribute, and FORM_BES in every
 * other case. The checks run in that order, so a higher level hides the lower ones: a signature
 * with both a timestamp and a policy reports FORM_T. Errors from the CAdES parsing layer are logged and
 * rethrown as PAdESParseException.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * PDF署名に対し、PAdESフォーマットを判定する。<br>
 */
public final class PAdESFormUtil
{
	
	/**
	 * PDF署名から、PAdESの種別を判定・取得する。<br>
	 * 署名より後に追加されたDSS・DTSについても判定を行うため注意。<br>
	 * @param oSig PDF署名
	 * @return PAdESの種別(FORM_LTV：後続のDSS・DTSあり、FORM_T：SignatureTimeStampあり、FORM_EPES：SignaturePolicyあり、FORM_BES：それ以外)
	 * @throws PAdESParseException 種別の判定にて例外が発生した場合
	 */
	public static int getPAdESForm(PAdESSignature oSig)
		throws PAdESParseException
	{
		//引数チェック
		if(oSig == null)
		{
			PAdESParseException ee = new PAdESParseException("PAdESフォーマット判定対象のPDF署名がnull");
			
			Logger log = PAdESLogManager.getLogger();
			
			log.log(Level.SEVERE, "PDF署名のPAdESフォーマット判定に失敗", ee); //ログ出力
			
			throw ee;
		}
		
		//後続のDSS・DTSのチェック
		if(checkExistDSSDTS(oSig) == true){
			// The update check needs no CMS parsing, so it runs first and can return FORM_LTV even for a
			// signature whose SignerInfo would fail to parse.
			return PAdESSignature.FORM_LTV;
		}
		
		//配下の情報を切り出し
		try{
			CAdESSignerInfo oSI = getSignerInfo(oSig); //SI
			//SignaturePolicyなどの属性の存在を確認するため
			//SignerInfo階層までアクセスする
			
			//SignatureTimeStampの存在チェック
			if(hasSTS(oSI) == true){
				return PAdESSignature.FORM_T;
			}
			//SignaturePolicyの存在チェック
			if(hasSignaturePolicy(oSI) == true){
				
				return PAdESSignature.FORM_EPES;
			}
			
			// Reached when neither attribute is found, including when the signed and unsigned
			// attribute sets are both absent.
			return PAdESSignature.FORM_BES;
		}
		catch(CAdESException e){
			
			// Only CAdESException is caught. It is kept as the cause and logged on its own as a
			// warning before the wrapping exception is logged as severe.
			PAdESParseException ee = new PAdESParseException("PDF署名のPAdESフォーマット判定に失敗", e);
			
			Logger log = PAdESLogManager.getLogger();
			
			log.log(Level.WARNING, "PDF署名(PKCS#7/CMS/CAdES)の解析で例外発生", e);
			
			log.log(Level.SEVERE, "PDF署名のPAdESフォーマット判定に失敗", ee); //ログ出力
			
			throw ee;
		}
	}
	
	/**
	 * PDF署名より後にDSS・DTSが添付されているかを確認する。<br>
	 * 「DSSまたはDTSが署名より後のインクリメンタルアップデートによって添付された」場合のみ
	 * DSS・DTSの添付ありと判定する。<br>
	 * 
	 * @param sig PDF署名
	 * @return DSS・DTSの添付あり：true、なし：false
	 */
	private static boolean checkExistDSSDTS(PAdESSignature sig){
		
		//PDF署名に紐づくインクリメンタルアップデート番号の取得
		int nIncrementalUpdateVer = sig.getVersion();
		
		//PAdESDocumentの取得
		PAdESDocument doc = sig.getDocument();
		// A signature not attached to any document cannot be compared against later updates, so it
		// is reported as having none.
		if(doc == null){
			//取得できない場合は判断できないため「なし」
			return false;
		}
		
		//添付されているDSSの個数を取得
		int nDSSSize = doc.countDSS();
		for(int i = 0; i < nDSSSize; i++){
			
			//インクリメンタルアップデート回数以降に更新されたDSSが1個でも
			//存在する場合、DSSありと判定してループを抜ける
			if(nIncrementalUpdateVer < doc.getDSS(i).getVersion()){
				// The comparison is strict: with the signature at version 2, a DSS at version 3
				// counts, but one at version 2, added in the same update, does not.
				return true;
			}
		}
		
		//添付されているDTSの個数を取得
		int nDTSSize = doc.countDTS();
		for(int i = 0; i < nDTSSize; i++){
			
			//インクリメンタルアップデート回数以降に更新されたDTSが1個でも
			//存在する場合、DTSありと判定してループを抜ける
			if(nIncrementalUpdateVer < doc.getDTS(i).getVersion()){
				// DTS entries follow the same strict rule; the DSS loop has already returned if
				// any DSS qualified.
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 指定したPDF署名の中からSignerInfoを取得する。<br>
	 * @param oSig PDF署名
	 * @return SignerInfo
	 * @throws CAdESException 解析に伴う例外
	 */
	private static CAdESSignerInfo getSignerInfo(PAdESSignature oSig)
		throws CAdESException
	{
		//PAdESの場合、署名は1つと思って取り出し
		//複数ある場合も1つ目だけ取り出す
		
		//ContentInfoの取得
		CAdESContentInfo oContentInfo = oSig.getPDFSig();
		
		//SignerInfoの取得
		return oContentInfo.getSignedData().getSignerInfos().get(0);
	}
	
	/**
	 * SignerInfoにSignaturePolicyが設定されているかを判定する。<br>
	 * @param oSI SignerInfo
	 * @return SignaturePolicyあり：true、なし：false
	 * @throws CAdESParameterException 判定に伴う例外
	 */
	private static boolean hasSignaturePolicy(CAdESSignerInfo oSI)
		throws CAdESParameterException
	{
		//属性値あり・なし判定の基準は属性値自体が存在するかとする
		//SignedAttrsの一覧を取得
		CAdESSignedAttributes oSigAttrs = oSI.getSignedAttrs();
		
		//SignedAttrsが存在しない場合は"なし"と判定する
		if(oSigAttrs == null){
			
			//未設定=なし
			return false;
		}
		
		//SignaturePolicy属性(id-aa-ets-sigPolicyId)がCAdESSignedAttributes中に存在する場合、
		//その最初の要素を取得
		CAdESAttribute oAttr = oSigAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.15");
		
		if(oAttr != null){
			
			//SignaturePolicyが存在
			return true;
		}
		
		return false;
	}
	
	/**
	 * SignerInfoにSignatureTimeStampが設定されているかを判定する。<br>
	 * @param oSI SignerInfo
	 * @return SignatureTimeStampあり：true、なし：false
	 * @throws CAdESParameterException 判定に伴う例外
	 */
	private static boolean hasSTS(CAdESSignerInfo oSI)
		throws CAdESParameterException
	{
		//属性値あり・なし判定の基準は属性値自体が存在するかとする
		//UnsignedAttrsの一覧を取得
		CAdESUnsignedAttributes oUnsigAttrs = oSI.getUnsignedAttrs();
		
		//UnsignedAttributesが存在しない場合は"なし"と判定する
		if(oUnsigAttrs == null){
			
			//未設定=なし
			return false;
		}
		
		//STS属性(id-aa-signatureTimeStampToken)がCAdESUnsignedAttributes中に存在する場合、
		//最初の要素を取得
		CAdESAttribute oAttr = oUnsigAttrs.getAttributeFirst("1.2.840.113549.1.9.16.2.14");
		
		if(oAttr != null){
			
			//STSが存在
			return true;
		}
		
		return false;
	}
	
	/* デフォルトコンストラクタを無効化 */
	private PAdESFormUtil(){}
}
