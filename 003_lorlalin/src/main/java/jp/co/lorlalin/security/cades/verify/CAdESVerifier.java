/*
 * Verifies a CAdES signature at a given time and returns one result per signer info. verify
 * checks the date and the calling sequence, parses and structurally validates the signature with
 * the (detached) content, hands the signer checks to verifyCommon with the stored configuration,
 * attaches the signed content to the results and logs every result whose overall status is
 * nonzero. Any CAdESGeneralException raised along the way is wrapped in a CAdESVerifyException, so
 * callers see one checked exception type.
 */
package jp.co.lorlalin.security.cades.verify;

import java.util.Calendar;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.AbstractCAdESFunction;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESConfigureException;
import jp.co.lorlalin.security.cades.CAdESGeneralException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.result.VerifyResult;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.cades.result.VerifyResultsImpl;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;

/**
 * CAdES署名検証機能を提供する。
 */
public final class CAdESVerifier extends AbstractCAdESFunction {

	/** パラメータが不正です */
	private static final String EX_MSG_V001 = "パラメータが不正です";

	/** CAdESGeneralExceptionを検出しました */
	private static final String EX_MSG_V002 = "CAdESGeneralExceptionを検出しました";

	/** 検証日時が指定されていません */
	private static final String LOG_MSG_V001 = "検証日時が指定されていません";

	/** 検証に失敗しました */
	private static final String LOG_MSG_V002 = "検証に失敗しました";

	/** 検証処理でエラーを検出しました */
	private static final String LOG_MSG_V003 = "検証処理でエラーを検出しました";

	/** CAdESRetrieveCRLConfigurationが未設定です */
	private static final String LOG_MSG_V004 = "CAdESRetrieveCRLConfigurationが未設定です";

	/** 検証結果が失敗または警告 */
	private static final String LOG_MSG_V005 = "検証結果が失敗または警告";

	/**
	 * 現在の日時で署名を検証する。
	 *
	 * @param bSignature CAdES署名データ（必須）
	 * @param bContents 署名対象データ（外部署名の場合のみ指定）
	 * @return 検証結果
	 * @throws CAdESVerifyException 検証処理に失敗した場合
	 */
	public VerifyResults verify(byte[] bSignature, byte[] bContents) throws CAdESVerifyException {
		return this.verify(bSignature, bContents, Calendar.getInstance());
	}

	/**
	 * 指定された日時で署名を検証する。
	 *
	 * @param bSignature CAdES署名データ（必須）
	 * @param bContents 署名対象データ（外部署名の場合のみ指定）
	 * @param oValidationDate 検証日時
	 * @return 検証結果
	 * @throws CAdESVerifyException 検証処理に失敗した場合
	 */
	public VerifyResults verify(byte[] bSignature, byte[] bContents, Calendar oValidationDate)
			throws CAdESVerifyException {
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().log(Level.FINE, LOG_MSG_F006);
		}
		if (oValidationDate == null) {
			CAdESVerifyException e = new CAdESVerifyException(EX_MSG_V001);
			getLogger().log(Level.SEVERE, LOG_MSG_V001, e);
			throw e;
		}
		VerifyResultsImpl oResults = null;
		try {
			// 呼び出しシーケンスチェック
			checkCallingSequence();
			CAdESContentInfo oContentInfo = this.validate(bSignature, bContents, getConfiguration());
			oResults = this.verifyCommon(oValidationDate, oContentInfo.getSignedData(), getConfiguration());
			oResults.setContents(oContentInfo.getSignedData().getEContent());
			for (int i = 0; i < oResults.countVerifyResult(); i++) {
				VerifyResult oVR = oResults.getVerifyResult(i);
				if (oVR.getAllVerifyResult() != 0 && getLogger().isLoggable(Level.WARNING)) {
					getLogger().log(Level.WARNING, LOG_MSG_V005, oVR.toString());
				}
			}
		} catch (CAdESGeneralException e) {
			CAdESVerifyException ee = new CAdESVerifyException(EX_MSG_V002);
			ee.initCause(e);
			getLogger().log(Level.WARNING, LOG_MSG_V003, e);
			getLogger().log(Level.SEVERE, LOG_MSG_V002, ee);
			throw ee;
		}
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().log(Level.FINE, LOG_MSG_F007);
		}
		return oResults;
	}

	/** {@inheritDoc} */
	@Override
	protected String toStringSub() {
		return null;
	}

	/**
	 * このクラスにはモード固有の呼び出し順序確認はありません。
	 */
	@Override
	protected void checkCallingSequenceByMode() throws CAdESCallingSequenceException {
	}

	/**
	 * CRLダウンロード有りで失効確認する場合、CAdESRetrieveCRLConfigurationが必須です。
	 */
	@Override
	protected void checkRequiredByMode(CAdESConfiguration oConfig) throws CAdESConfigureException {
		if (oConfig.isCRLDownload() && oConfig.isCRLVerify()
				&& oConfig.getRetrieveCRLConfiguration() == null) {
			CAdESConfigureException e = new CAdESConfigureException(LOG_MSG_V004);
			getLogger().log(Level.SEVERE, LOG_MSG_V004, e);
			throw e;
		}
	}
}
