/*
 * Front class that extends a signed PDF: generateLTV verifies the document, adds a DSS with VRI
 * for the signatures worth extending and a document time-stamp over it; attachDTS adds a document
 * time-stamp alone. Both run PAdESLTVGenerator and return its PAdESGenerateResult, whose encoded
 * data is the extended PDF.
 */
package jp.co.lorlalin.security.pades.generate;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.lorlalin.security.pades.AbstractPAdESFunction;
import jp.co.lorlalin.security.pades.PAdESConfigureException;
import jp.co.lorlalin.security.pades.PAdESException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.generatecore.PAdESLTVGenerator;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResult;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResultImpl;

/**
 * PAdES-LTVの生成とドキュメントタイムスタンプ(DTS)の追加を行うクラスです。
 * <p/>
 * {@link #setConfiguration(PAdESConfiguration)}でTSAを含む動作設定を行った後、
 * generateLTVまたはattachDTSを呼び出します。
 */
public final class PAdESGenerator extends AbstractPAdESFunction {

	private static final String EX_MSG_G001 = "PAdES-LTV生成/DTS追加で例外が発生しました";
	private static final String LOG_MSG_G001 = "PAdES-LTV生成/DTS追加処理でエラーを検出しました";
	private static final String LOG_MSG_G002 = "PAdES-LTV生成/DTS追加に失敗しました";

	/**
	 * PDFを検証し、DSS/VRIとDTSを追加してPAdES-LTVを生成します。
	 * @param bPDFDocument 署名付きPDF
	 * @return 生成結果(生成したPDFはgetEncodedData)
	 * @throws PAdESGenerateException 生成処理でエラーが発生した場合
	 */
	public PAdESGenerateResult generateLTV(final byte bPDFDocument[]) throws PAdESGenerateException {
		return generate(true, bPDFDocument);
	}

	/**
	 * PDFを検証し、DSS/VRIとDTSを追加してPAdES-LTVを生成します。
	 * @param oPDFDocument 署名付きPDF
	 * @return 生成結果(生成したPDFはgetEncodedData)
	 * @throws PAdESGenerateException 生成処理でエラーが発生した場合
	 */
	public PAdESGenerateResult generateLTV(final PDFStructure oPDFDocument) throws PAdESGenerateException {
		return generate(true, oPDFDocument);
	}

	/**
	 * PDFにDTSを追加します。
	 * @param bPDFDocument PDF
	 * @return 生成結果(生成したPDFはgetEncodedData)
	 * @throws PAdESGenerateException 生成処理でエラーが発生した場合
	 */
	public PAdESGenerateResult attachDTS(final byte bPDFDocument[]) throws PAdESGenerateException {
		return generate(false, bPDFDocument);
	}

	/**
	 * PDFにDTSを追加します。
	 * @param oPDFDocument PDF
	 * @return 生成結果(生成したPDFはgetEncodedData)
	 * @throws PAdESGenerateException 生成処理でエラーが発生した場合
	 */
	public PAdESGenerateResult attachDTS(final PDFStructure oPDFDocument) throws PAdESGenerateException {
		return generate(false, oPDFDocument);
	}

	private PAdESGenerateResult generate(final boolean fLTV, final Object oPDFDocument)
			throws PAdESGenerateException {
		getLogger().log(Level.FINE, LOG_MSG_F006);
		PAdESGenerateResultImpl oGR = new PAdESGenerateResultImpl();
		try {
			checkCallingSequence();
			Calendar oCurrentTime = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
			PAdESDocument oDocument = parse(oPDFDocument, getConfiguration());
			PAdESLTVGenerator oGenerator = new PAdESLTVGenerator(getConfiguration(), oCurrentTime);
			if (fLTV) {
				// PAdESExtensionJudgement reads the verify results that verification leaves on the signatures
				oGR.setPAdESVerifyResult(verifyCommon(oCurrentTime, oDocument, getConfiguration()));
				oGenerator.generateLTV(oDocument, oGR);
			} else {
				oGenerator.attachDTS(oDocument, oGR);
			}
		} catch (PAdESException e) {
			PAdESGenerateException ee = new PAdESGenerateException(EX_MSG_G001, e);
			getLogger().log(Level.WARNING, LOG_MSG_G001, e);
			getLogger().log(Level.SEVERE, LOG_MSG_G002, ee);
			throw ee;
		} finally {
			getLogger().log(Level.FINE, LOG_MSG_F007);
		}
		return oGR;
	}

	@Override
	protected void checkCallingSequenceByMode() {
	}

	@Override
	protected void checkPAdESFormatByMode(int nForm) {
	}

	@Override
	protected void checkRequiredByMode(PAdESConfiguration oConfig) throws PAdESConfigureException {
		checkRequiredTSAConfiguration(oConfig);
	}

	@Override
	protected void toStringSub(StringBuilder buffer) {
	}
}
