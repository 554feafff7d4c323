/*
 * Static helpers that roll up a tree of verification results. setupAllVerifyResult tallies the
 * status of the main signature and of every nested counter signature into three buckets, then
 * stores one overall value. setupInvalidationDate sets a signature's invalidation date to the
 * earliest certificate notAfter among the certificates it considers. setupEarliestInvalidationDate
 * reads the invalidation dates that setupInvalidationDate stores and keeps the earliest across the
 * whole tree, so signatures should go through setupInvalidationDate first. Both tree walks recurse
 * depth-first and share one accumulator across the recursion.
 */
package jp.co.lorlalin.security.xades.result;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * [Sign/Verify]XAdES署名検証アプリコンポーネント.
 * VerifyResultを解析するユーティリティ. 
 *  
 */
public final class ResultVerifyUtil {
	
	/** ARRAY_SIZE */
	private static final int ARRAY_SIZE_3 = 3;
	
	/**
	 * Date交換でUTC型ツールを表すライブラリ利用
	 */
	static final String TIMEZONE_UTC = "UTC"; 
	
	/**
	 *  Calendarの中で最も過去の日付を選択する
	 * @param vCals
	 * @return
	 */
	private static Calendar chooseEarliestDate(ArrayList<Calendar> vCals){
		
		// Starts as null, so an empty list yields null; every caller checks for that and then
		// leaves the target date unset.
		Calendar cal = null; // 選択した日時
		int nCertSize = vCals.size();
		Calendar oDate;
		for(int i = 0; i < nCertSize; i++){
			oDate = vCals.get(i);
			// before() is strict, so on equal instants the first entry wins; for millisecond times
			// [300, 100, 100] the entry at index 1 is returned.
			if(cal == null || oDate.before(cal)){
				cal = oDate;
			}
		}
		return cal;
	}
	
	/**
	 * 成功ステータス（条件付き）か判定する
	 * 
	 * @param nStatus 判定対象ステータス
	 * @return 成功ステータス（条件付き）の場合:true／それ以外:false
	 */
	public static boolean isLowerSuccessWithMods(int nStatus) {
		switch(nStatus){
			case SignatureVerifyResult.STATUS_SUCCESS:
				return true;
				
			default:
				return false;
		}
	}
	
	/**
	 * 警告ステータスか判定する
	 * 
	 * @param nStatus 判定対象ステータス
	 * @return 警告ステータスの場合:true／それ以外:false
	 */
	public static boolean isLowerWarning(int nStatus) {
		// Statuses 0 and 1 both yield true, so every status accepted by isLowerSuccessWithMods is
		// also accepted here.
		switch(nStatus){
			case SignatureVerifyResult.STATUS_SUCCESS:
			case SignatureVerifyResult.STATUS_SUCCESS_WITH_MODS:
				return true;
				
			default:
				return false;
		}
	}
	
	/**
	 * 対象のVerifyResult中の全ての検証結果を集計し、全体の検証結果をセットする
	 * 
	 * @param oResult 全検証結果をセットするVerifyResult
	 */
	public static void setupAllVerifyResult(VerifyResult oResult)throws XAdESParameterException {
		// One tally serves the whole tree; the recursive helper increments this array in place
		// rather than returning counts.
		int[] nStatusCount = new int[ARRAY_SIZE_3]; // statusのカウンタ。[0]:成功ステータスをカウントした数、[1]:警告ステータスをカウントした数、[2]: 上記以外をカウントした数を格納。 
		int nStatus = oResult.getSignatureVerifyResult().getStatus(); // ステータス
		// Only 3 is counted as a warning; any value other than 0 or 3 lands in the third bucket.
		if(nStatus == 0){ // 成功の場合 
			nStatusCount[0]++;
		}else if(nStatus == 3){ // 警告の場合
			nStatusCount[1]++;
		}else{ 
			nStatusCount[2]++;
		}
		
		int nCSSize = oResult.countCounterSignatureVerifyResult(); // カウンタ署名のサイズ
		// 対象のVerifyResult内のCounterSignatureVerifyResultの数だけループ
		for(int i =0; i < nCSSize; i++){
			setupAllVerifyResultForCounterSignature(oResult.getCounterSignatureVerifyResult(i), nStatusCount); // カウンタ署名を対象に集計
		}
		// Exactly one non-empty bucket among the first two gives 0 or 1; any mix, or any
		// third-bucket entry, gives 2. For example, signature status 0 plus one counter signature
		// with status 3 tallies [1,1,0], so the result is 2. The cast needs a VerifyResultImpl, or
		// a ClassCastException is thrown after counting.
		if(nStatusCount[0] > 0 && nStatusCount[1] == 0 && nStatusCount[2] == 0){
			// 成功ステータスのみ
			((VerifyResultImpl) oResult).setAllVerifyResult(0); // オール署名をセット
		}else if(nStatusCount[1] > 0 && nStatusCount[0] == 0 && nStatusCount[2] == 0){
			// 警告ステータスのみ
			((VerifyResultImpl) oResult).setAllVerifyResult(1); // オール署名をセット
		}else {
			// 成功＆警告が混在またはそれ以外のステータスを含む
			((VerifyResultImpl) oResult).setAllVerifyResult(2);
		}
	}
	
	/**
	 * 対象のCounterSignatureVerifyResultとその子のCounterSignatureVerifyResultを再帰処理し、検証結果を集計する
	 * 
	 * @param oResult カウンタ署名結果のステータスをチェックするCounterSignatureVerifyResult
	 * @param nStatusCount statusのカウンタ。新たに設定されたstatusの値でカウンタのカウンタをインクリメントし、ステータスチェック結果を反映させる
	 */
	private static void setupAllVerifyResultForCounterSignature(CounterSignatureVerifyResult oResult, int[] nStatusCount)throws XAdESParameterException {
		// Uses the same 0/3/other mapping as the top-level signature, so counter signatures at any
		// depth weigh equally.
		int nStatus = oResult.getStatus(); // ステータス
		if(nStatus == 0){ // 成功の場合 
			nStatusCount[0]++;
		}else if(nStatus == 3){ // 警告の場合
			nStatusCount[1]++;
		}else{ // 上記以外
			nStatusCount[2]++;
		}
				
		int nCSSize = oResult.countChildCounterSignatureVerifyResult(); // カウンタ署名のサイズ
		// 再帰処理
		for(int i =0; i < nCSSize; i++){
			// Recurses depth-first with the same counter array, so children's statuses land in the
			// caller's tally.
			setupAllVerifyResultForCounterSignature(oResult.getChildCounterSignatureVerifyResult(i), nStatusCount);
		}
	}
	
	/**
	 * 対象のVerifyResult中の全ての日時を集計して最も過去の日時を全体の失効日時としてセットする
	 * 
	 * @param oVerifyResult 最も過去の失効日時をセットするVerifyResult
	 */
	public static void setupEarliestInvalidationDate(VerifyResult oVerifyResult)throws XAdESParameterException {
		// The setter exists only on VerifyResultImpl; any other VerifyResult implementation causes
		// a ClassCastException here.
		VerifyResultImpl oVR = (VerifyResultImpl) oVerifyResult;
		ArrayList<Calendar> vCals = new ArrayList<Calendar>(); // 集計した日時Calendarをいれるリスト
		
		// 署名検証結果と失効日時(チェーン中証明書の最も短い期限と同じ).nullの場合は除外
		Calendar oCal = oVR.getSignatureVerifyResult().getInvalidationDate();
		if(oCal != null){
			vCals.add(oCal);
		}

		int nCSVRSize = oVR.countCounterSignatureVerifyResult(); // カウンタ署名検証結果のリストの大きさ
		// カウンタ署名検証結果をすべて検索する
		for(int i = 0; i < nCSVRSize; i++){
			setupEarliestInvalidationDateForCounterSignature(oVR.getCounterSignatureVerifyResult(i), vCals);
		}
		
		Calendar cal = chooseEarliestDate(vCals); // Calendarの集計がすべて終わったあと最も過去の日時を選択する
		// If no date was found anywhere, the earliest invalidation date keeps its previous value
		// instead of being cleared.
		if(cal != null){
			oVR.setEarliestInvalidationDate(cal);
		}
	}
	
	/**
	 * 子カウンタ署名検証結果に存在する日時を集計するメソッド
	 * 再帰処理を行う
	 * @param oResult   カウンタ署名を含む検証結果オブジェクト
	 * @param vCals 集計した日時Calendarをいれるリスト
	 */
	private static void setupEarliestInvalidationDateForCounterSignature(CounterSignatureVerifyResult oResult, ArrayList<Calendar> vCals)throws XAdESParameterException {
		// 自身の失効日時.nullの場合は除外
		Calendar oCal = oResult.getInvalidationDate();
		if(oCal != null){
			vCals.add(oCal);
		}
		
		// 子カウンタ署名
		int nCSSize = oResult.countChildCounterSignatureVerifyResult();
		for(int i = 0; i < nCSSize; i++){
			// Recurses into child counter signatures, appending to the same shared list.
			setupEarliestInvalidationDateForCounterSignature(oResult.getChildCounterSignatureVerifyResult(i), vCals);
		}
	}
	
	/**
	 * 対象のSignatureVerifyResultの失効日時としてチェーン中証明書の最も短い期限をセットする
	 * 
	 * @param oResult SignatureVerifyResult。最小の証明書期限を失効日時としてセットする
	 */
	public static void setupInvalidationDate(SignatureVerifyResult oResult)throws XAdESParameterException {
		SignatureVerifyResultImpl oSVR = (SignatureVerifyResultImpl)oResult;
		int nForm = oSVR.getXAdESForm();
		
		ArrayList<Calendar> vDates = new ArrayList<Calendar>();
		
		// 対象のSignatureVerifyResultの形式がXAdES-A以外の場合は
		// getCurrentATSVerifyResultsが使えないため別に処理する
		int nCertSize = 0;
		TimeStampTokenVerifyResult oTSVR = null;
		// For form 10 only current ATS certificates are gathered; the signer certificates and STS
		// entries are not read on this branch.
		if(nForm == SignatureVerifyResult.FORM_ES_A){
			TimeStampTokenVerifyResult[] oATSVRs = oSVR.getCurrentATSVerifyResults();
			TimeStampTokenVerifyResult oATSVR;
			int nSize = oATSVRs.length;
			for(int i = 0; i < nSize; i++){
				oATSVR = oATSVRs[i];
				// 検証結果がFAILUREのATSは集計対象外
				if(oATSVR.getResult() == jp.co.melco.tslib.VerifyResult.FAILURE){
					continue;
				}
				nCertSize = oATSVR.countCertificate();
				for(int j = 0; j < nCertSize; j++){
					// Each certificate is cast to X509Certificate, so a certificate of another
					// type throws ClassCastException.
					vDates.add(toUTCCalendar(((X509Certificate) oATSVR.getCertificate(j)).getNotAfter()));
				}
			}
		}else{
			// 署名値と証明書
			nCertSize = oSVR.countCertificate();
			for(int i = 0; i < nCertSize; i++){
				// Signer certificates are pooled with those of every STS not skipped below, so the
				// earliest notAfter among all of them wins.
				vDates.add(toUTCCalendar(((X509Certificate) oSVR.getCertificate(i)).getNotAfter()));
			}
			
			// STS
			int nSTSVRSize = oSVR.countSTSVerifyResult();
			for(int i = 0; i < nSTSVRSize; i++){
				oTSVR = oSVR.getSTSVerifyResult(i);
				// 検証結果がFAILUREのSTSは集計対象外
				if(oTSVR.getResult() == jp.co.melco.tslib.VerifyResult.FAILURE){
					continue;
				}
				nCertSize = oTSVR.countCertificate();
				for(int j = 0; j < nCertSize; j++){
					vDates.add(toUTCCalendar(((X509Certificate) oTSVR.getCertificate(j)).getNotAfter()));
				}
			}
		}
		
		//　署名値と証明書の検証で得られた証明書の最も短い有効期限を失効日時として設定する
		Calendar cal = chooseEarliestDate(vDates);
		// With no certificates collected, chooseEarliestDate returns null and the existing
		// invalidation date is kept.
		if(cal != null){
			oSVR.setInvalidationDate(cal);
		}
	}
	
	/**
	 * Dateを取得し、Calendar(UTC)に変換して返す
	 * @param oDate Date
	 * @return Calendar
	 */
	private static Calendar toUTCCalendar(Date oDate){
		// The UTC zone only affects the Calendar's field view; before() compares instants, so the
		// ordering is the same in any zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
		cal.setTime(oDate);
		return cal;
	}
	
	/**
	 * コンストラクタ
	 */
	private ResultVerifyUtil(){}
}
