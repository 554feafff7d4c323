/*
 * Supplies the document time-stamp values for the signature dictionary and field (type, filter,
 * subfilter, field title and flags) to AbstractPAdESSignGenerator, which performs the writing. The
 * two constructors only pass their arguments up.
 */
package jp.co.lorlalin.security.pades.parse;

import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdES文書DTS書き込み生成用クラスです。
 * <p>PAdES文書にDocumentTimeStampを書き込みます。</p>
 */
public final class PAdESDTSGenerator extends AbstractPAdESSignGenerator {

	/**
	 * Sig種別（DTS向け）
	 */
	public static final String SIG_TYPE_DOCTIMESTAMP = "DocTimeStamp";
	
	/**
	 * 署名規格
	 */
	public static final String SIG_FILTER_ADOBEPPKLITE = "Adobe.PPKLite";
	
	/**
	 * サブ署名規格
	 */
	public static final String SIG_SUBFILTER_ETSIRFC3161 = "ETSI.RFC3161";
	
	/**
	 * 署名フィールド：T値の接頭辞 <br>
	 * 現在時刻を後ろに付けて /T の値とする。
	 */
	public static final String SIGFIELD_T_DOCUMENTTIMESTAMP = "Document Time-stamp"; 

	/**
	 * 署名フィールド属性値：F値 <br>
	 * ビットフラグ 4 + 128 = 132
	 */
	public static final int SIGFIELD_F_VALUE = 132; 

	/**
	 * コンストラクタ
	 * 
	 * @param oTargetPDF 
	 *            処理対象のPDFファイル（PAdESDocument形式）
	 * @throws PAdESParseException
	 *             生成に失敗した場合
	 */
	public PAdESDTSGenerator( final PAdESDocument oTargetPDF)
			throws PAdESParseException {
		super(oTargetPDF);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param oTargetPDF 
	 *            処理対象のPDFファイル（PAdESDocument形式）
	 * @param nContentByteSize
	 *            生成する署名値のサイズ（DERバイト列の長さ）
	 * @throws PAdESParseException
	 *             生成に失敗した場合
	 */
	public PAdESDTSGenerator( final PAdESDocument oTargetPDF,
			final int nContentByteSize) throws PAdESParseException {
		// nContentByteSize is passed through as the size reserved for the DER-encoded value.
		super(oTargetPDF, nContentByteSize);
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：String）
	 * @return SIG_TYPE_DOCTIMESTAMP
	 */
	String getSigType() {
		return SIG_TYPE_DOCTIMESTAMP;
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：String）
	 * @return SIG_FILTER_ADOBEPPKLITE
	 */
	String getSigFilter() {
		return SIG_FILTER_ADOBEPPKLITE;
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：String）
	 * @return SIG_SUBFILTER_ETSIRFC3161
	 */
	String getSigSubFilter() {
		return SIG_SUBFILTER_ETSIRFC3161;
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：String）
	 * @return DTSの場合、null
	 */
	String getSigMOpt() {
		// Null signals that the entry has no value for a document time-stamp.
		return null;
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：String）
	 * @return DTSの場合、null
	 */
	String getSigNameOpt() {
		return null;
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：String）
	 * @return 「Document Time-stamp」+現在時刻
	 */
	String getSigFiledT() {
		// The time string follows the prefix with no separator, giving the prefix text directly
		// followed by the value of PAdESUtil.getYYYYMMddHHmmssZ.
		StringBuilder oTValue = new StringBuilder(SIGFIELD_T_DOCUMENTTIMESTAMP);
		oTValue.append(PAdESUtil.getYYYYMMddHHmmssZ());
		return oTValue.toString();
	}

	/**
	 * 実装クラスごとの定数の提供（サブクラス：int）
	 * @return 132
	 */
	Integer getSigFiledF() {
		// The int constant is autoboxed to Integer.
		return SIGFIELD_F_VALUE;
	}

	/** 
	 * ページに対して/P を記述してよいかどうか
	 * @return 常に true
	 */
	boolean isAllowedToAddSigFieldP() {
		// Document time-stamp generators always allow /P on the page.
		return true;
	}
	
	/**
	 * toString用の拡張役
	 * @param oBuffer
	 *            追記先バッファ
	 */
	void toStringSub(final StringBuilder oBuffer) {
	}
}
