/*
 * Common base for PAdES generation cores: it holds the validation configuration and the processing
 * start time, both required to be non-null, and stores the start time as a UTC Calendar. It also
 * offers FINER logging helpers that render a step's status and reason codes, with the step labels
 * kept as package-visible constants for subclasses. Subclasses supply toStringSub to add their own
 * state to a string form.
 */
package jp.co.lorlalin.security.pades.generatecore;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResult;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdES生成処理の共通機能。
 *
 */
public abstract class AbstractPAdESGeneratorCore {

	/**
	 * エラーメッセージ)PAdES生成に必要な要素がnull
	 * 
	 */
	private final static String ERRMSG_01 = "PAdES生成に必要な要素がnullです";

	/**
	 * ログメッセージ)失敗
	 */
	static final String LOGMSG_FAILURE = "失敗";

	/**
	 * ログメッセージ)成功
	 */
	static final String LOGMSG_SUCCESS = "成功";

	/**
	 * ログメッセージ)未実施
	 */
	static final String LOGMSG_UNEXECUTION = "有効性延長未実施";

	/**
	 * ログメッセージ)データ形式サポート確認
	 */
	static final String LOGMSG_G_UNSUPPORT_DATA = "PAdES-LTV生成(データ形式サポート確認)";

	/**
	 * ログメッセージ)署名検証
	 */
	static final String LOGMSG_G_VERIFY_SIGNATURE = "PAdES-LTV生成(署名検証)";

	/**
	 * ログメッセージ)DSS/VRIオブジェクト作成
	 */
	static final String LOGMSG_G_GENERATE_DSS_VRI = "PAdES-LTV生成(DSS/VRIオブジェクトの作成)";

	/**
	 * ログメッセージ)DTS用署名オブジェクト生成
	 */
	static final String LOGMSG_G_GENERATE_OBJECT_FOR_DTS = "PAdES-LTV生成/DTS追加(DTS用署名オブジェクトの生成)";

	/**
	 * ログメッセージ)DTS用TimeStampToken取得
	 */
	static final String LOGMSG_G_ACQUIRE_DTS = "PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの取得)";

	/**
	 * ログメッセージ)DTS用TimeStampToken検証
	 */
	static final String LOGMSG_G_VERIFY_DTS = "PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの検証)";

	/**
	 * ログメッセージ)DTS用TimeStampToken検証情報更新
	 */
	static final String LOGMSG_G_UPDATE_DTS = "PAdES-LTV生成/DTS追加(DTS用TimeStampTokenの検証情報更新)";

	/**
	 * ログメッセージ)PAdES-LTV生成の延長期日判定
	 */
	static final String LOGMSG_G_LTV_NOT_FIXED_DATE = "PAdES-LTV生成(PAdES-LTV生成の延長期日判定)";

	/**
	 * ログメッセージ)対象文書に署名/DTSの存在確認
	 */
	static final String LOGMSG_G_SIGNATURE_NOT_EXIST = "PAdES-LTV生成(対象文書に署名/DTSの存在確認)";

	/** PAdES生成で有効性確認をするための設定群 */
	private PAdESConfiguration m_oConfig;

	/** PAdES生成処理開始時刻 */
	private Calendar m_oCurrentDate;

	/**
	 * コンストラクタ。
	 * 
	 * @param oConfig
	 *            有効性確認をするための設定群
	 * @param oCurrentDate
	 *            PAdES生成処理開始時刻
	 * 
	 * @throws PAdESParameterException
	 *             oConfig または oCurrentDate が null の場合。
	 */
	AbstractPAdESGeneratorCore(final PAdESConfiguration oConfig, final Calendar oCurrentDate) throws PAdESParameterException {
		// Both arguments are checked before any field is set, so a constructed instance never
		// holds a null configuration or start time; the error is logged at SEVERE before it is
		// thrown.
		if ((oConfig == null) || (oCurrentDate == null)) {
			PAdESParameterException e = new PAdESParameterException(ERRMSG_01);
			PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		setConfig(oConfig);
		// 開始時刻はUTCで保持する
		Calendar oCal = oCurrentDate;
		// Zone IDs are compared ignoring case, so a Calendar already in "utc" is kept as the same
		// object the caller passed; any other zone gets a new UTC Calendar holding the same
		// instant, e.g. 09:00 at UTC+9 becomes 00:00 UTC.
		if (!oCurrentDate.getTimeZone().getID().equalsIgnoreCase("UTC")) {
			oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			oCal.setTimeInMillis(oCurrentDate.getTimeInMillis());
		}
		setCurrentDate(oCal);
	}

	/** 有効性確認をするための設定群をセットする。 */
	final void setConfig(final PAdESConfiguration oConfig) {
		m_oConfig = oConfig;
	}

	/** PAdES生成処理開始時刻をセットする。 */
	final void setCurrentDate(final Calendar oCurrentDate) {
		m_oCurrentDate = oCurrentDate;
	}

	/**
	 * 有効性確認をするための設定群を返す。
	 * 
	 * @return 有効性確認をするための設定群
	 */
	final PAdESConfiguration getConfig() {
		return m_oConfig;
	}

	/**
	 * PAdES生成処理開始時刻を返す。
	 * 
	 * @return PAdES生成処理開始時刻
	 */
	final Calendar getCurrentDate() {
		return m_oCurrentDate;
	}

	/**
	 * Writes a fixed message at FINER without the PAdESUtil flag check that log performs.
	 */
	final void logFiner(String sMessage) {
		PAdESLogManager.getLogger().log(Level.FINER, sMessage);
	}

	/**
	 * ステータスと理由をFINERレベルでログ出力する。
	 * 既知のステータス(STATUS_SUCCESS:成功、STATUS_FAILURE:失敗、STATUS_UNEXECUTION:未実施)は文言に、それ以外は16進表記にする。
	 */
	final void log(String sMsg, int nStatus, int nReason) {

		// Skips building the status and reason strings when this flag says FINER output is off.
		if (PAdESUtil.IS_LOGGABLE_FINER) {

			String sStatus = null;
			if (nStatus == PAdESGenerateResult.STATUS_SUCCESS) {
				sStatus = LOGMSG_SUCCESS;
			}
			else if (nStatus == PAdESGenerateResult.STATUS_FAILURE) {
				sStatus = LOGMSG_FAILURE;
			}
			else if (nStatus == PAdESGenerateResult.STATUS_UNEXECUTION) {
				sStatus = LOGMSG_UNEXECUTION;
			}
			else {
				// Unknown statuses fall back to hex, e.g. status 1 logs as "0x1" and 10 as "0xa".
				sStatus = "0x" + Integer.toHexString(nStatus);
			}

			// The reason is always hex; Integer.toHexString treats negatives as unsigned, so -1
			// logs as "0xffffffff".
			String sReason = "0x" + Integer.toHexString(nReason);

			Object[] objLog = new Object[] { sStatus, sReason };
			PAdESLogManager.getLogger().log(Level.FINER, sMsg, objLog);

		}

	}

	/**
	 * Subclasses append their own state to the given builder.
	 */
	abstract void toStringSub(StringBuilder oBuilder);

}
