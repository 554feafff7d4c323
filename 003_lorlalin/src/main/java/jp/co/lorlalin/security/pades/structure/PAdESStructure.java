/*
 * Provides static entry points for inspecting the signatures in a PDF without a signing
 * configuration. getPreviousVersion and countSignatures log entry and exit around a single call
 * into PAdESStructureCore. analyzeFormat parses a byte array or PDFStructure with PAdESParser and
 * builds one format result per signature found. The private constructor keeps the class from being
 * instantiated.
 */
package jp.co.lorlalin.security.pades.structure;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.generate.PAdESGenerateException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESFormUtil;
import jp.co.lorlalin.security.pades.parse.PAdESParser;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.parse.PAdESStructureCore;
import jp.co.lorlalin.security.pades.result.PAdESFormatResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESFormatResults;
import jp.co.lorlalin.security.pades.result.PAdESFormatResultsImpl;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PDF文書構造取得処理.
 *
 */
public final class PAdESStructure {
	
	/** ログ出力(呼出)メッセージ */
	private static final String LOG_CALL = "Called";

	/** ログ出力(処理終了)メッセージ */
	private static final String LOG_EXIT = "Exit";
	
	/** CAdES署名種別 */
	public static final int KIND_CADES = 1;
	
	/** DTS署名種別 */
	public static final int KIND_DTS = 16;
	
	/** XAdES署名種別 */
	public static final int KIND_XADES = 256;

	/**
	 * コンストラクタ.
	 */
	private PAdESStructure() {
		
		// 何もしない
	}

	/**
	 * 1つ前のバージョン情報を取得する.
	 * 
	 * @param bPDF PDF文書
	 * @return 1つ前のバージョンのbyte配列
	 * @throws PAdESGenerateException PAdESの生成・検査で異常終了した場合
	 */
	public static byte[] getPreviousVersion(final byte bPDF[]) throws PAdESGenerateException {

		// The logger is fetched from PAdESLogManager on every call; the FINE entry and exit
		// messages are left to the logger's own level filtering.
		Logger log = PAdESLogManager.getLogger();

		log.log(Level.FINE, LOG_CALL);

		try {

			// All the work happens in PAdESStructureCore, and the finally block still logs Exit
			// when that call throws.
			return PAdESStructureCore.getPreviousVersion(bPDF);
			
		} finally {
			
			log.log(Level.FINE, LOG_EXIT);
		}
	}

	/**
	 * 
	 * 添付された署名の数を取得する.<br>
	 * 
	 * @param bPDF PDF文書
	 * @param nKinds 署名形式種別
	 * @return 添付された署名の数
	 * @throws PAdESGenerateException PAdESの生成・検査で異常終了した場合
	 */
	public static int countSignatures(
					final byte bPDF[]
					, final int nKinds[]) throws PAdESGenerateException {

		Logger log = PAdESLogManager.getLogger();

		log.log(Level.FINE, LOG_CALL);

		try {
			// nKinds is passed through unchanged; how it is interpreted is up to
			// PAdESStructureCore.countSignatures.
			return PAdESStructureCore.countSignatures(bPDF, nKinds);
			
		} finally {
			
			log.log(Level.FINE, LOG_EXIT);
		}
	}
	
	/**
	 * 署名形式解析(byte[]).
	 * 
	 * @param  bPDF PDFデータ.
	 * @return 解析結果.
	 * @throws PAdESGeneralException 不正なPDF文書が指定された場合.
	 */
	public static PAdESFormatResults analyzeFormat(final byte bPDF[]) 
															throws PAdESGeneralException {
		
		// Both overloads limit the argument to byte[] or PDFStructure, which the common method
		// relies on when it casts.
		return analyzeFormatCommon(bPDF);
	}

	/**
	 * 署名形式解析(PDFStructure).
	 * 
	 * @param  oPDF PDFデータ.
	 * @return 解析結果
	 * @throws PAdESGeneralException 不正なPDF文書が指定された場合
	 */
	public static PAdESFormatResults analyzeFormat(final PDFStructure oPDF)
															throws PAdESGeneralException {
		
		return analyzeFormatCommon(oPDF);
	}

	/**
	 * 署名形式解析(共通)
	 * 
	 * @param oPDF PDF文書(byte[]又はPDFStructure)
	 * @return 解析結果
	 * @throws PAdESGeneralException 不正なPDF文書が指定された場合.
	 */
	private static PAdESFormatResults analyzeFormatCommon(final Object oPDF) throws PAdESGeneralException {
		
		Logger log = PAdESLogManager.getLogger();

		log.log(Level.FINE, LOG_CALL);
		
		try {
			// PDF文書がnullの場合は例外が発生します
			if (PAdESUtil.isNull(oPDF)) {
				
				// The same text is used for the exception and for the SEVERE log entry, and
				// nothing is parsed.
				PAdESParameterException e = new PAdESParameterException("パラメータのPDF文書がnull");
				
				PAdESLogManager.getLogger().log(Level.SEVERE, "パラメータのPDF文書がnull", e);
				
				throw e;
			}
			
			PAdESDocument doc = null;
			// Anything that is not a byte array is cast to PDFStructure; in both cases the parser
			// runs with a null configuration.
			if(oPDF instanceof byte[]){
				doc = PAdESParser.parse((byte[])oPDF, null);
			}else{
				doc = PAdESParser.parse((PDFStructure)oPDF, null);
			}
			
			PAdESFormatResultsImpl oFRs = new PAdESFormatResultsImpl();
			// Signatures are visited by index from 0 to countSignature() - 1, so the results keep
			// the document's signature order. For example, two signatures give two entries, and a
			// PDF with none yields an empty result set.
			int size = doc.countSignature();
			PAdESSignature sig = null;
			for (int i = 0; i < size; i++) {
				sig = doc.getSignature(i);
				
				PAdESFormatResultImpl oFR = new PAdESFormatResultImpl();
				// Each entry records the form derived by PAdESFormUtil together with the object
				// and generation numbers of the signature's PDF object.
				oFR.setPAdESForm(PAdESFormUtil.getPAdESForm(sig));
				oFR.setObjectNumber(sig.getObjectNumber());
				oFR.setGenerationNumber(sig.getGenerationNumber());
				
				oFRs.add(oFR);
			}
			
			return oFRs;
		}
		finally
		{
			// Exit is logged whether the analysis returns or throws.
			log.log(Level.FINE, LOG_EXIT);
		}
	}
}
