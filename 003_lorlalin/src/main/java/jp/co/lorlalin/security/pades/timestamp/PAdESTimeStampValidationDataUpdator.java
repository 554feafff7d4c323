/*
 * Adds validation material to an encoded timestamp token. Each public method checks its inputs,
 * decodes the bytes into a TimeStampToken, appends only the certificates or CRLs the token does
 * not already hold, and encodes the token again. The methods are static and share no state, and
 * the private constructor prevents instances. A library TSException or an element-type
 * ClassCastException is logged at WARNING, wrapped in PAdESTimeStampException with a step-specific
 * message, and logged again at SEVERE before being thrown; bad arguments raise
 * PAdESParameterException.
 */
package jp.co.lorlalin.security.pades.timestamp;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TSCallingSequenceException;
import jp.co.melco.tslib.TSDecodingException;
import jp.co.melco.tslib.TSEncodingException;
import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TSInvalidParameterException;
import jp.co.melco.tslib.TSUnsupportedAlgorithmException;
import jp.co.melco.tslib.TSUnsupportedDataException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * TimeStampTokeに証明書・CRLの情報を更新するクラス<br>
 */
public final class PAdESTimeStampValidationDataUpdator{
	/**
	 * Messages for thrown exceptions; the LOG_ constants are the accompanying log text.
	 */
	private static final String ERR_MSG_001	= "TimeStampTokenデータが不正です";
	private static final String ERR_MSG_002	= "TimeStampTokenへの証明書データ追加に失敗しました";
	private static final String ERR_MSG_003	= "証明書データが不正です";
	private static final String ERR_MSG_004	= "CRLデータが不正です";
	private static final String ERR_MSG_005	= "TimeStampTokenへのCRLデータ追加に失敗しました";
	private static final String ERR_MSG_006	= "Vector要素がCertificate型ではありません";
	private static final String ERR_MSG_007	= "Vector要素がCRL型ではありません";
	private static final String LOG_MSG_001 = "パラメータが不正です";
	private static final String LOG_MSG_002 = "証明書データの更新に失敗しました";
	private static final String LOG_MSG_003 = "タイムスタンプライブラリのExceptionをCatchしました";
	private static final String LOG_MSG_004 = "CRLデータの更新に失敗しました";
	private static final String LOG_MSG_005 = "ClassCastExceptionをCatchしました";
	private static final String LOG_MSG_006 = "CRLデータの更新に失敗しました";

	/**
	 * TimeStampTokenに証明書を追加する
	 * @param bTimeStampToken TimeStampTrust
	 * @param vCertList 証明書リスト
	 * @return byte[] 証明書を追加したTimeStampTokenのバイト配列
	 * [例外]<br>
	 * パラメータ不正 PAdESParameterException<br>
	 * 証明書更新失敗 PAdESTimeStampExceptionn<br>
	 *
	 */
	public static byte[] updateCerts(byte[] bTimeStampToken,
									 Vector<Certificate> vCertList)
			throws PAdESParameterException,PAdESTimeStampException{

		//パラメータ不正
		PAdESTimeStampValidationDataUpdator.checkParamTimeStampToken(bTimeStampToken);
		// An empty certificate list is rejected rather than treated as a no-op, so callers with
		// nothing to add must skip the call.
		PAdESTimeStampValidationDataUpdator.checkParamVector
											(vCertList,ERR_MSG_003);

		//戻り値設定
		byte[] bUpdateTSToken = null;

		//タイムスタンプトークン
		TimeStampToken oTSToken = null;

		//証明書データ
		Certificate oCert	= null;

		// Decoding, merging and encoding share one try block, so a library failure in any of them
		// yields the same ERR_MSG_002 wrapper.
		try{

			//TimeStampToken作成
			oTSToken = PAdESTimeStampValidationDataUpdator.
							createTimeStampToken(bTimeStampToken);

			//証明書数取得
			int nCertCount = vCertList.size();

			//タイムスタンプトークン内の証明書リストを生成
			Vector vTokenCerts = oTSToken.getAllCertificates();


			// Membership is tested with Vector.contains, which compares by equals, and a null list
			// from the token means every certificate is added. Example: the token holds A and B
			// and the list is B and C; B is skipped, C is added, and the encoded result carries A,
			// B and C.
			for(int i = 0 ; i < nCertCount ; i++){
				//追加する証明書データを取り出す
				oCert = vCertList.get(i);

				//タイムスタンプトークン内に証明書が存在しない場合は
				//トークンに追加する
				if (vTokenCerts == null
					|| !vTokenCerts.contains(oCert)) {
					oTSToken.addCertificate(oCert);
				}
			}

			//TimeStampTok作成
			bUpdateTSToken =
				PAdESTimeStampValidationDataUpdator.
				getUpdateTimeStampToken(oTSToken);

		}catch(ClassCastException oClassCastException){
			//ロガー
			Logger oLogger = PAdESLogManager.getLogger();
			// Raised when an element of the generic Vector is not actually a Certificate, as can
			// happen through raw-type insertion; the implicit cast on get fails.
			oLogger.log(Level.WARNING,LOG_MSG_005		, oClassCastException);
			PAdESTimeStampException oPAdESTimeStampException =
				new PAdESTimeStampException(ERR_MSG_006	, oClassCastException);
			oLogger.log(Level.SEVERE,LOG_MSG_002		, oPAdESTimeStampException);
			throw oPAdESTimeStampException;
		}catch(TSException oTSException){
			//ロガーを取得する
			Logger oLogger = PAdESLogManager.getLogger();
			oLogger.log(Level.WARNING,LOG_MSG_003		, oTSException);
			PAdESTimeStampException oPAdESTimeStampException =
				new PAdESTimeStampException(ERR_MSG_002 , oTSException);
			oLogger.log(Level.SEVERE,LOG_MSG_002		 , oPAdESTimeStampException);
			throw oPAdESTimeStampException;
		}finally{
			// Only the local reference is cleared; the method's result is unaffected.
			oTSToken = null;
		}
		return bUpdateTSToken;
	}

	/**
	 * TimeStampTokenにCRLを追加する
	 * @param bTimeStampToken TimeStampTrust
	 * @param vCrlList CRLリスト
	 * @return byte[] CRLを追加したTimeStampTokenのバイト配列
	 * [例外]<br>
	 * パラメータ不正 PAdESParameterException<br>
	 * CRL更新失敗 PAdESTimeStampExceptionn<br>
	 *
	 */
	public static byte[] updateCrls(byte[] bTimeStampToken,
									Vector<CRL> vCrlList)
			throws PAdESParameterException,PAdESTimeStampException{

		//パラメータ不正
		PAdESTimeStampValidationDataUpdator.checkParamTimeStampToken(bTimeStampToken);
		// Same rule as for certificates: a null or empty CRL list is rejected, here with
		// ERR_MSG_004.
		PAdESTimeStampValidationDataUpdator.checkParamVector
											(vCrlList, ERR_MSG_004);

		//戻り値設定
		byte[] bUpdateTSToken = null;

		//タイムスタンプトークン
		TimeStampToken oTSToken = null;

		//CRLデータ
		CRL oCrl	= null;

		try{

			//TimeStampToken作成
			oTSToken = PAdESTimeStampValidationDataUpdator.
							createTimeStampToken(bTimeStampToken);

			//CRL数取得
			int nCrlCount = vCrlList.size();


			// Unlike updateCerts, the token's CRL list is fetched anew on each pass rather than
			// once before the loop; a null list again means the CRL is added.
			for(int i = 0 ; i < nCrlCount ; i++){

				//タイムスタンプトークン内のCRLリストを生成
				Vector vTokenCrls = oTSToken.getAllCRLs();

				//追加するCRLデータを取得
				oCrl = vCrlList.get(i);

				//タイムスタンプトークン内にCRLが存在しない場合は
				//トークンに追加する
				if (vTokenCrls == null
					|| !vTokenCrls.contains(oCrl)) {
					oTSToken.addCrl(oCrl);
				}
			}


			//TimeStampTok作成
			bUpdateTSToken =
				PAdESTimeStampValidationDataUpdator.
				getUpdateTimeStampToken(oTSToken);

		}catch(ClassCastException oClassCastException){
			//ロガー
			Logger oLogger = PAdESLogManager.getLogger();
			// Both handlers here write their SEVERE record under LOG_MSG_006, while the WARNING
			// record holds the original exception.
			oLogger.log(Level.WARNING,LOG_MSG_005		, oClassCastException);
			PAdESTimeStampException oPAdESTimeStampException =
				new PAdESTimeStampException(ERR_MSG_007	, oClassCastException);
			oLogger.log(Level.SEVERE,LOG_MSG_006		, oPAdESTimeStampException);
			throw oPAdESTimeStampException;
		}catch(TSException oTSException){
			//ロガーを取得する
			Logger oLogger = PAdESLogManager.getLogger();
			oLogger.log(Level.WARNING,LOG_MSG_003		, oTSException);
			PAdESTimeStampException oPAdESTimeStampException =
				new PAdESTimeStampException(ERR_MSG_005 , oTSException);
			oLogger.log(Level.SEVERE,LOG_MSG_006		 , oPAdESTimeStampException);
			throw oPAdESTimeStampException;
		}finally{
			oTSToken = null;
		}
		return bUpdateTSToken;
	}

	//---------- Privateメソッド ----------//
	/**
	 * TimeStampTrustのパラメータをチェックする
	 * @param bTimeStampToken TimeStampTrust
	 * @throws PAdESParameterException
	 */
	private static void checkParamTimeStampToken(byte[] bTimeStampToken)
			throws PAdESParameterException{
		//パラメータ不正&要素なし
		if(bTimeStampToken == null  || bTimeStampToken.length <= 0){
			//ロガーを取得し、エラーログ出力
			Logger oLogger = PAdESLogManager.getLogger();
			// A zero-length array is rejected the same as null, since there is nothing to decode.
			PAdESParameterException oPAdESParameterException =
				new PAdESParameterException(ERR_MSG_001);
			oLogger.log(Level.SEVERE,LOG_MSG_001,
								oPAdESParameterException);
			throw oPAdESParameterException;
		}
	}

	/**
	 * Vectorのパラメータをチェックする
	 * @param vList チェック対象のリスト
	 * @param sErrMsg エラーメッセージ
	 * @throws PAdESParameterException
	 */
	private static void checkParamVector(Vector vList, String sErrMsg)
			throws PAdESParameterException{
		//パラメータ不正&要素なし
		if(vList == null  || vList.size() <= 0){
			//ロガーを取得し、エラーログ出力
			Logger oLogger = PAdESLogManager.getLogger();
			// The caller supplies the message, so a missing certificate list and a missing CRL
			// list throw different texts under the same log message.
			PAdESParameterException oPAdESParameterException =
				new PAdESParameterException(sErrMsg);
			oLogger.log(Level.SEVERE,LOG_MSG_001,
								oPAdESParameterException);
			throw oPAdESParameterException;
		}
	}

	/**
	 * TimeStampTrustをDecodeして、TimeStampTokenを作成する
	 * @param bTimeStampToken
	 * @return TimeStampToken
	 * @throws TS例外あり
	 */
	private static TimeStampToken createTimeStampToken(byte[] bTimeStampToken)
		throws TSUnsupportedAlgorithmException, TSUnsupportedDataException,
			   TSInvalidParameterException       , TSDecodingException,
			   TSEncodingException{

		//TimeStampToken取得
		TimeStampToken oTSToken = new TimeStampToken();

		//TimeStampTokenをデコード
		oTSToken.decode(bTimeStampToken);

		// Returned decoded and ready for addCertificate or addCrl; decode errors propagate to the
		// callers, where the TSException handler catches them.
		return oTSToken;
	}


	/**
	 * TimeStampTokenからEncodedデータを取り出す
	 * @param oTSToken TimeStampToken
	 * @return byte[] Encode済みのTimeStampToken
	 * @throws TSException
	 */
	private static byte[] getUpdateTimeStampToken(TimeStampToken oTSToken)
			throws TSDecodingException,
				   TSEncodingException,
				   TSCallingSequenceException{
		//TimeStamToken作成
		byte[] bUpdateTSToken = oTSToken.encode();
		// The returned array is the whole re-encoded token, not just the added data.
		return bUpdateTSToken;
	}

	/**
	 * Private Constructor
	 */
	private PAdESTimeStampValidationDataUpdator(){}

}
