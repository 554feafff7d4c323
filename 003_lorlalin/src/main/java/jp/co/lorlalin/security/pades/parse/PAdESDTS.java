/*
 * Represents one document time-stamp (DTS) of a PDF: a signature dictionary with /SubFilter
 * ETSI.RFC3161 whose /Contents holds an RFC 3161 TimeStampToken over the byte range.
 * analyzeSignatureSub decodes that token, which getTimeStampToken then returns; the verification
 * result is only stored for callers to set and read.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResult;

/**
 * ドキュメントタイムスタンプ(DTS)を管理する
 */
public final class PAdESDTS extends AbstractPAdESSignature {

	/** DTSのTimeStampToken */
	private TimeStampToken m_oTimeStampToken;

	/** 検証結果 */
	private PAdESDTSVerifyResult m_oVerifyResult = null;

	/**
	 * コンストラクタ
	 * @param pdfSignature DTS辞書
	 * @param pdfSignatureField DTSフィールド辞書
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	public PAdESDTS(PDFObjectDictionary pdfSignature, PDFObjectDictionary pdfSignatureField)
			throws PAdESParseException {
		super(pdfSignature, pdfSignatureField);
		setDataType(DATATYPE_TSDATA);
	}

	/**
	 * DTSのTimeStampTokenを取得する
	 * @return TimeStampToken
	 */
	public TimeStampToken getTimeStampToken() {
		return m_oTimeStampToken;
	}

	/**
	 * 1つ旧いバージョンのDTSを取得する
	 * @return 旧バージョン。ない場合はnull
	 */
	public PAdESDTS getPreviousVersion() {
		return (PAdESDTS) getPreviousVersionElement();
	}

	/**
	 * 検証結果を取得する
	 * @return 検証結果。未検証の場合はnull
	 */
	public PAdESDTSVerifyResult getVerifyResult() {
		return m_oVerifyResult;
	}

	/**
	 * 検証結果を設定する
	 * @param oResult 検証結果
	 */
	public void setVerifyResult(PAdESDTSVerifyResult oResult) {
		m_oVerifyResult = oResult;
	}

	@Override
	void analyzeSignatureSub() throws PAdESParseException {
		try {
			TimeStampToken oToken = new TimeStampToken();
			oToken.decode(getSignature());
			m_oTimeStampToken = oToken;
		} catch (Exception e) {
			PAdESParseException ee = new PAdESParseException("Fail to analyze TimeStampToken of DTS", e);
			PAdESLogManager.getLogger().log(Level.WARNING, "DTSのTimeStampToken解析で例外発生", e);
			PAdESLogManager.getLogger().log(Level.SEVERE, "DTSのTimeStampToken解析に失敗", ee);
			throw ee;
		}
	}

	@Override
	void checkRequired() {
	}

	@Override
	boolean instanceOf(AbstractPAdESElement obj) {
		return obj instanceof PAdESDTS;
	}

	@Override
	void toStringSubSub(StringBuilder oBuf) {
		oBuf.append(" m_oTimeStampToken: ").append(m_oTimeStampToken);
		oBuf.append(" m_oVerifyResult: ").append(m_oVerifyResult);
	}
}
