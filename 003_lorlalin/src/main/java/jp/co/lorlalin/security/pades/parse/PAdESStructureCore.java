/*
 * Static helpers that inspect a signed PDF's structure outside the DSS dictionary.
 * getPreviousVersion returns the bytes of the document as it was before its last incremental
 * update, or null when there is no earlier version. countSignatures parses the document and adds
 * up signature and DTS counts for the kinds the caller asks for, using contains for the lookup.
 * Parser failures are logged twice, the cause at WARNING and the wrapper at SEVERE, and then
 * rethrown as PAdESGenerateException.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.lorlalin.security.pades.PAdESException;
import jp.co.lorlalin.security.pades.generate.PAdESGenerateException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdESのDSS辞書に直接関係しないPDF構造をチェックする
 */
public final class PAdESStructureCore {

	/**
	 * These values are matched against the caller's nKinds array. countSignatures tests only
	 * KIND_CADES and KIND_DTS, so an array holding only KIND_XADES counts 0.
	 */
	public static final int KIND_CADES = 1;
	public static final int KIND_DTS = 16;
	public static final int KIND_XADES = 256;

	/**
	 * 直前版PDFを取得する
	 *
	 * @param bPDF 対象現行版PDF
	 * @return 直前版PDF
	 * @throws PAdESGenerateException
	 */
	public static byte[] getPreviousVersion(final byte[] bPDF) throws PAdESGenerateException {
		//PDF文書
		if(PAdESUtil.isNull(bPDF)) {
			PAdESGenerateException e = new PAdESGenerateException("増分更新前バージョンPDF取得の対象PDFが不正");
			PAdESLogManager.getLogger().log(Level.SEVERE, "増分更新前バージョンPDF取得の対象PDFがnullまたは空", e);
			throw e;
		}

		Hashtable<String, Integer> option = new Hashtable<String, Integer>();
		option.put("OPTION_TAG_X_GEN_NUM", 1);
		try {
			//増分更新が無い事を確認 or 増分更新前バージョンPDFを取得
			boolean[] fLinearized = new boolean[1];
			// fLinearized is a one-element array that getUpdateNumber fills as an out-parameter.
			int nUpdateCount = PDFStructure.getUpdateNumber(bPDF, fLinearized);
			// && binds tighter than ||, so null is returned for zero updates, or for exactly one
			// update in a linearized file. For example, a count of 1 with fLinearized false goes
			// on to build the earlier version.
			if(nUpdateCount == 0 || nUpdateCount == 1 && fLinearized[0]) {
				return null;
			}

			PDFStructure pdfStrct = new PDFStructure(bPDF, option);
			return pdfStrct.getCurrentPdfBin();
		} catch(PDFPaserException e) {
			PAdESGenerateException ee = new PAdESGenerateException("増分更新前バージョンPDF取得に失敗", e);
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.WARNING, "増分更新前バージョンPDF取得で例外発生", e);
			log.log(Level.SEVERE, "増分更新前バージョンPDF取得に失敗", ee);
			throw ee;
		}
	}

	/**
	 * PDF文書内の署名/DTSカウントを行う
	 * @param bPDF 対象PDF
	 * @param nKinds カウント対象種別指定
	 * (KIND_CADES, KIND_DTS)
	 * @return 対象PDFの署名/DTSカウント
	 * @throws PAdESGenerateException
	 */
	public static int countSignatures(final byte[] bPDF, final int[] nKinds) throws PAdESGenerateException {
		//PDF文書
		if(PAdESUtil.isNull(bPDF)) {
			PAdESGenerateException e = new PAdESGenerateException("PDF文書内の署名/DTSカウント対象パラメータが不正");
			PAdESLogManager.getLogger().log(Level.SEVERE, "PDF文書内の署名/DTSカウント対象パラメータがnullまたは空", e);
			throw e;
		}

		try{
			//PDF文書を解析
			PAdESDocument oDoc = PAdESParser.parse(bPDF, null);
			// Parsing happens even when nKinds is null or empty; that case returns 0. For example,
			// nKinds {KIND_CADES, KIND_DTS} on a document with 2 signatures and 1 DTS gives 2 + 1
			// = 3.
			int nCount = 0;
			if(contains(nKinds, PAdESStructureCore.KIND_CADES)) {
				nCount = nCount + oDoc.countSignature();
			}
			if(contains(nKinds, PAdESStructureCore.KIND_DTS)) {
				nCount = nCount + oDoc.countDTS();
			}
			return nCount;
		} catch(PAdESException e) {
			PAdESGenerateException ee = new PAdESGenerateException("PDF文書内の署名/DTSカウントに失敗", e);
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.WARNING, "PDF文書内の署名/DTSカウントで例外発生", e);
			log.log(Level.SEVERE, "PDF文書内の署名/DTSカウントに失敗", ee);
			throw ee;
		}
	}

	/**
	 * int配列にターゲットが含まれるか否かを返す
	 * @param nSource 対象配列
	 * @param nTarget ターゲットint
	 * @return ターゲットが含まれる場合はtrue
	 */
	private static boolean contains(final int[] nSource, final int nTarget) {
		// A null array means no kinds were requested.
		if(nSource == null) {
			return false;
		}

		int nSize = nSource.length;
		for(int i = 0; i < nSize; i++) {
			if(nSource[i] == nTarget) {
				return true;
			}
		}
		return false;
	}

	/**
	 * コンストラクタ
	 */
	private PAdESStructureCore() {
	}

}
