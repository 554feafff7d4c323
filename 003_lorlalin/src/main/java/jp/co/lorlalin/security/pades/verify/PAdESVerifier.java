/*
 * Front class that verifies the signatures and document time-stamps of a PDF: it parses the
 * document and hands it to PAdESVerifierCore through AbstractPAdESFunction.verifyCommon.
 */
package jp.co.lorlalin.security.pades.verify;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.lorlalin.security.pades.AbstractPAdESFunction;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResult;

/**
 * PAdES署名付きPDFの検証を行うクラスです。
 * <p/>
 * {@link #setConfiguration(PAdESConfiguration)}で動作設定を行った後、verifyを呼び出します。
 */
public final class PAdESVerifier extends AbstractPAdESFunction {

	private static final String EX_MSG_V001 = "PAdESGeneralExceptionを検出しました";
	private static final String LOG_MSG_V001 = "検証処理でエラーを検出しました";
	private static final String LOG_MSG_V002 = "検証に失敗しました";

	/**
	 * 現在時刻を検証日時としてPDFの署名とDTSを検証します。
	 * @param bPDFDocument 署名付きPDF
	 * @return 検証結果
	 * @throws PAdESVerifyException 検証処理でエラーが発生した場合
	 */
	public PAdESVerifyResult verify(final byte bPDFDocument[]) throws PAdESVerifyException {
		return verifyDocument(bPDFDocument, Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC)));
	}

	/**
	 * 指定日時を検証日時としてPDFの署名とDTSを検証します。
	 * @param bPDFDocument 署名付きPDF
	 * @param oValidationDate 検証日時
	 * @return 検証結果
	 * @throws PAdESVerifyException 検証処理でエラーが発生した場合
	 */
	public PAdESVerifyResult verify(final byte bPDFDocument[], final Calendar oValidationDate)
			throws PAdESVerifyException {
		return verifyDocument(bPDFDocument, oValidationDate);
	}

	/**
	 * 指定日時を検証日時としてPDFの署名とDTSを検証します。
	 * @param oPDFDocument 署名付きPDF
	 * @param oValidationDate 検証日時
	 * @return 検証結果
	 * @throws PAdESVerifyException 検証処理でエラーが発生した場合
	 */
	public PAdESVerifyResult verify(final PDFStructure oPDFDocument, final Calendar oValidationDate)
			throws PAdESVerifyException {
		return verifyDocument(oPDFDocument, oValidationDate);
	}

	private PAdESVerifyResult verifyDocument(final Object oPDFDocument, final Calendar oValidationDate)
			throws PAdESVerifyException {
		getLogger().log(Level.FINE, LOG_MSG_F006);
		try {
			checkCallingSequence();
			return verifyCommon(oValidationDate, parse(oPDFDocument, getConfiguration()),
					getConfiguration());
		} catch (PAdESGeneralException e) {
			PAdESVerifyException ee = new PAdESVerifyException(EX_MSG_V001, e);
			getLogger().log(Level.WARNING, LOG_MSG_V001, e);
			getLogger().log(Level.SEVERE, LOG_MSG_V002, ee);
			throw ee;
		} finally {
			getLogger().log(Level.FINE, LOG_MSG_F007);
		}
	}

	@Override
	protected void checkCallingSequenceByMode() {
	}

	@Override
	protected void checkPAdESFormatByMode(int nForm) {
	}

	@Override
	protected void checkRequiredByMode(PAdESConfiguration oConfig) {
	}

	@Override
	protected void toStringSub(StringBuilder buffer) {
	}
}
