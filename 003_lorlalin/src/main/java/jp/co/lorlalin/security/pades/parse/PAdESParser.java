/*
 * Reads a parsed PDF structure and gathers signature, document time-stamp (DTS), DSS and VRI
 * dictionaries into per-kind TreeMaps keyed by object number. It then turns them into sorted lists
 * of PAdES elements wrapped in a PAdESDocument. The static parse methods build a fresh parser and
 * call execute, which checks the input and fills the signature and DTS maps from page annotations
 * and the AcroForm field list. It then scans every body object for DSS dictionaries. Each
 * dictionary is stored as a VersionEntry holding its incremental update number, and the generate
 * methods walk each entry's getPrevious chain to link newer elements to older ones. Nothing here
 * clears the maps, so entries persist across execute calls on one instance, while the static parse
 * methods always start from a new instance.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.PDFEncryptInfo;
import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectArray;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectLink;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectStream;
import jp.co.mdis.mistyguard.pdf.security.PDFObjectCryptImpl;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/***
 * 
 * <div lang="ja">
 * PDF文書解析実施クラス。
 * <p/>
 * 以下の順序で呼び出し、PDF文書を解析する。
 * <ol>
 * <li>静的メソッド<span style="color:#0000ff;">{@code parse(byte[], PAdESConfiguration)}</span>を呼び出す。
 * またはコンストラクタ<span style="color:#0000ff;">{@code PAdESParser(PAdESConfiguration)}</span>を呼び出す。</li>
 * <li>上記1.で<span style="color:#0000ff;">{@code parse(byte[], PAdESConfiguration)}</span>を呼び出した場合、処理完了となる。<br/>
 * 上記1.でコンストラクタ<span style="color:#0000ff;">{@code PAdESParser(PAdESConfiguration)}</span>を呼び出した場合、
 * メソッド<span style="color:#0000ff;">{@code execute(byte[])}</span>もしくはメソッド<span style="color:#0000ff;">{@code execute(PDFStructure)}</span>を呼び出す。</li>
 * <li>メソッド<span style="color:#0000ff;">{@code execute}</span>が返す<span style="color:#0000ff;">{@code PAdESDocument} </span>オブジェクトを用いて、
 * PDF文書内情報を取得し、デジタル署名正当性検証を行う。</li>
 * </ol>
 * </div>
 * 
 * <div lang="en">
 * PDF document analysis implementaion class.
 * 
 * <p/>
 * Analyzes PDF document by executing steps as follows:<br/>
 * <ol>
 *  <li>Invoke static method <span style="color:#0000ff;">{@code parse(byte[], PAdESConfiguration)}</span><br/>
 *   or Invoke constructor <span style="color:#0000ff;">{@code PAdESParser(PAdESConfiguration)}</span>.</li>
 *  <li>If you invoke static method <span style="color:#0000ff;">{@code parse(byte[], PAdESConfiguration)}</span>,
 *   parse process is completed here.<br/>
 *   If you invoke constructor <span style="color:#0000ff;">{@code PAdESParser(PAdESConfiguration)}</span>,
 *   invoke method <span style="color:#0000ff;">{@code execute(byte[])}</span> or <span style="color:#0000ff;">{@code execute(PDFStructure)}</span>
 *  </li>
 *  <li>Retrieves PDF document information and verifies validity of digital signature.</li>
 * </ol>
 * </div>
 * 
 * @see PAdESDocument
 */
public final class PAdESParser {

	/*
	 * DSSディクショナリ判断 Typeエントリの値 
	 * DSS dictionaryかどうかの判定に使用する。
	 */
	/** DSSディクショナリ判断 Typeエントリの値 */
	private static final String STR_NAME_DSS = "DSS"; //$NON-NLS-1$
	/*
	 * VRIディクショナリ判断 Typeエントリの値 
	 * VRI dictionaryかどうかの判定に使用する。
	 */
	/** VRIディクショナリ判断 Typeエントリの値 */
	private static final String STR_NAME_VRI = "VRI"; //$NON-NLS-1$
	/*
	 * 署名ディクショナリ判断 SubFilterエントリの値「ETSI.RFC3161」
	 * DTS dictionaryかどうかの判定に使用する。
	 */
	/** 署名ディクショナリ判断 SubFilterエントリの値「ETSI.RFC3161」*/
	private static final String STR_SUBFILTER_ETSI_RFC3161 = "ETSI.RFC3161"; //$NON-NLS-1$
	/*
	 * VRIディクショナリ判断 OCSP Type の OID。
	 * a. ASN.1 Type [id-pkix-ocsp](OID値 = 1.3.6.1.5.5.7.48.1)
	 * b. ASN.1 Type [id-pkix-ocsp-basic](OID値 = 1.3.6.1.5.5.7.48.1.1)
	 */
	/** OCSP Typeを表すOID(id-pkix-ocsp)*/
	private static final String OID_ID_PKIX_OCSP = "1.3.6.1.5.5.7.48.1"; //$NON-NLS-1$
	/** id-pkix-ocsp-basicのOID*/
	private static final String OID_ID_PKIX_OCSP_BASIC = "1.3.6.1.5.5.7.48.1.1"; //$NON-NLS-1$


	/**
	 * <div lang="ja">
	 * 署名、署名フィールド、DSS、VRI、DTS、DTSフィールドの辞書のバージョン情報を保持するクラス。
	 * </div>
	 * <div lang="en">
	 * This class stores version information of signature, signature field, DSS, VRI, 
	 * DTS, DTS field dictionaries.
	 * </div>
	 */
	static class VersionEntry {
		/**
		 * <div lang="ja">
		 * コンストラクタ。
		 * @param nType 
		 * 		辞書のタイプ
		 * @param pdfDict
		 * 		解析結果の辞書
		 * @param nVersion
		 * 		辞書のバージョン
		 * </div>
		 * <div lang="en">
		 * @param nType
		 *      Dictionary type.
		 * @param pdfDict
		 *      parsing result dictionary
		 * @param nVersion
		 *      dictionary version
		 * </div>
		 */
		protected VersionEntry(TYPE nType, PDFObjectDictionary pdfDict, int nVersion) {
			// Within this class, entries are created only by updateDictionary, and the predecessor
			// link starts as null until setPrevious is called.
			super();
			m_nType = nType;
			m_pdfDict = pdfDict;
			m_nVersion = nVersion;
		}

		/**
		 * <div lang="ja">
		 * バージョン情報を保持する所定の辞書の型(PDFObjectDictionary)を示す列挙型。
		 * </div>
		 * <div lang="en">
		 * Enumeration type of dictionaries (PDFObjectDictionary) to store version information.
		 * </div>
		 */
		enum TYPE {
			/** <div lang="ja">DSS辞書</div> <div lang="en">DSS dictionary.</div> */
			DSS,
			/** <div lang="ja">DTS辞書</div> <div lang="en">DTS dictionary.</div> */
			DTS,
			/** <div lang="ja">DTSフィールド辞書</div> <div lang="en">DTS field dictionary.</div> */
			DTSFIELD,
			/** <div lang="ja">SIG辞書</div> <div lang="en">Signature dictionary.</div> */
			SIG,
			/** <div lang="ja">SIGフィールド辞書</div> <div lang="en">Signature field dictionary.</div> */
			SIGFIELD,
			/** <div lang="ja">VRI辞書</div> <div lang="en">VRI dictionary.</div> */
			VRI;
		}

		/** <div lang="ja">辞書</div> <div lang="en">Dictionary.</div> */
		private PDFObjectDictionary	m_pdfDict	= null;

		/**
		 * <div lang="ja">
		 * 辞書タイプ。
		 * DSS:DSS辞書。<br/>
		 * VRI:VRI辞書。<br/>
		 * DTS:DTS辞書。<br/>
		 * DTSF:DTSフィールド辞書。<br/>
		 * SIG:署名辞書。<br/>
		 * SIGF:署名フィールド辞書。
		 * </div>
		 * <div lang="en">
		 * Dictionary type.<br/>
		 * DSS:DSS dictionary.<br/>
		 * VRI:VRI dictionary.<br/>
		 * DTS:DTS dictionary.<br/>
		 * DTSF:DTS field dictionary.<br/>
		 * SIG:Signature dictionary.<br/>
		 * SIGF:Signature field dictionary.
		 * </div>*/
		private TYPE				m_nType		= TYPE.SIG;

		/**
		 * <div lang="ja">
		 * 対象辞書のバージョン(PDF文書の増分更新世代番号)。
		 * 未設定の場合は、-1。
		 * </div>
		 * <div lang="en">
		 * Target dictionary version (incremental update number of the PDF document).
		 * -1 if not set.
		 * </div>
		 */
		private int					 m_nVersion			= -1;

		/**
		 * <div lang="ja">
		 * VersionEntryが表す辞書の1つ旧いバージョン。
		 * 1つ旧いバージョンがない場合は、null。
		 * </div>
		 * <div lang="en">
		 * Previous version of the dictionary represented by VersionEntry.
		 * Null if a previous version does not exist.
		 * </div>
		 */
		private VersionEntry		 m_oPrevious		= null;


		/**
		 * {@inheritDoc}
		 */
		@Override
		public final String toString() {
			// Appending m_oPrevious calls that entry's toString in turn, so the output nests the
			// whole older chain and grows with its length.
			StringBuilder oBuf = new StringBuilder();
			oBuf.append("[VersionEntry:"); //$NON-NLS-1$
			oBuf.append(" m_nType: "+this.m_nType); //$NON-NLS-1$
			oBuf.append(" m_pdfDict: "+this.m_pdfDict); //$NON-NLS-1$
			oBuf.append(" m_nVersion: "+this.m_nVersion); //$NON-NLS-1$
			oBuf.append(" m_oPrevious: "+this.m_oPrevious); //$NON-NLS-1$
			oBuf.append("]"); //$NON-NLS-1$
			return oBuf.toString();
		}

		/**
		 * <div lang="ja">
		 * 辞書オブジェクトを取得する。
		 * @return 辞書オブジェクト
		 * </div>
		 * <div lang="en">
		 * Retrieves dictionary object.
		 * @return dictionary object
		 * </div>
		 */
		protected PDFObjectDictionary getPDFObject() {
			// Returns whatever dictionary was last stored, either the one given to the constructor
			// or a replacement passed to setPDFObject.
			return this.m_pdfDict;
		}

		/**
		 * <div lang="ja">
		 * VersionEntryが表す辞書の1つ旧いバージョンを返す。
		 * @return VersionEntryが表す辞書の1つ旧いバージョン。
		 * 1つ旧いバージョンがない場合は、null。
		 * </div>
		 * <div lang="en">
		 * Returns the previous version of the dictionary represented by VersionEntry.
		 * @return Predecessor of the dictionary represented by VersionEntry.
		 * null if the predecessor does not exist.
		 * </div>
		 */
		protected VersionEntry getPrevious() {
			// generatePAdESDSS and generatePAdESSigOrDTS advance through this link and stop when
			// it returns null, so each non-null step produces one more, older element.
			return this.m_oPrevious;
		}

		/**
		 * <div lang="ja">
		 * 辞書タイプ。
		 * DSS:DSS辞書。<br/>
		 * VRI:VRI辞書。<br/>
		 * DTS:DTS辞書。<br/>
		 * DTSF:DTSフィールド辞書。<br/>
		 * SIG:署名辞書。<br/>
		 * SIGF:署名フィールド辞書。
		 * @return 
		 * 		辞書タイプ
		 * </div>
		 * <div lang="en">
		 * Dictionary type.<br/>
		 * DSS:DSS dictionary.<br/>
		 * VRI:VRI dictionary.<br/>
		 * DTS:DTS dictionary.<br/>
		 * DTSF:DTS field dictionary.<br/>
		 * SIG:Signature dictionary.<br/>
		 * SIGF:Signature field dictionary.
		 * @return Dictionary type.
		 * </div>
		 */
		protected TYPE getType() {
			// generatePAdESSigOrDTS builds a PAdESSignature only when this is SIG; every other
			// type leads to a PAdESDTS.
			return this.m_nType;
		}

		/**
		 * 対象辞書のバージョン(PDF文書の増分更新世代番号)を取得する。
		 * @return 対象辞書のバージョン
		 */
		protected int getVersion() {
			// When the entry comes from updateDictionary, this is never negative, because that
			// method throws before creating an entry for a negative number.
			return this.m_nVersion;
		}

		/**
		 * <div lang="ja">
		 * VersionEntryが表す辞書の1つ旧いバージョンをセットする。
		 * </div>
		 * <div lang="en">
		 * Sets a previous version of the dictionary represented by VersionEntry.
		 * </div>
		 */
		protected void setPrevious(VersionEntry oPrevious) {
			// Each predecessor set here adds one older element, linked through setPreviousVersion,
			// to the chain that the generate methods build.
			this.m_oPrevious = oPrevious;
		}

		/**
		 * <div lang="ja">
		 * 辞書(PDFObject)を置換する。
		 * </div>
		 * <div lang="en">
		 * Replaces the dictionary (PDFObject).
		 * </div>
		 */
		protected void setPDFObject(PDFObjectDictionary pdfObject) {
			// Only the dictionary changes; the type, version and predecessor link stay as they
			// were.
			this.m_pdfDict = pdfObject;
		}
	}


	/**
	 * <div lang="ja"><span style="color:#0000ff;">{@code jp.co.lorlalin.security.pades.parse.PAdESParser}</span>
	 * クラスのインスタンス生成と、PDF文書解析を<span style="color:#ff0000;">一度に</span>行う。</div>
	 * 
	 * <div lang="en">
	 * Instance creation of <span style="color:#0000ff;">{@code jp.co.lorlalin.security.pades.parse.PAdESParser}</span> class and PDF document is analysed <span style="color:#ff0000;">at once.</span>
	 * </div>
	 *  
	 * @param bPDF
	 * <div lang="ja">解析対象のPDF文書</div>
	 * <div lang="en">PDF to be parsed.</div>
	 * @param oConfig
	 * <div lang="ja">各種設定を保持する{@link jp.co.lorlalin.security.pades.config.PAdESConfiguration PAdESConfiguration}設定値オブジェクト。
	 * 呼出元アプリケーション側で、当オブジェクトを構築し渡す。</div>
	 * <div lang="en">{@link jp.co.lorlalin.security.pades.config.PAdESConfiguration PAdESConfiguration} instance which has config information.
	 * It is necessary for the caller application to create an instance before execution.
	 * </div>
	 * 
	 * @return 
	 * <div lang="ja">
	 * 解析後のPAdESDocumentオブジェクト</div>
	 * <div lang="en">
	 * Analysed PAdESDocument object.
	 * </div>
	 * @throws PAdESParameterException
	 * <div lang="ja">渡されたパラメータにおかしな値が含まれる場合</div>
	 * <div lang="en">If parameters contain unnatural values.</div>
	 * @throws PAdESParseException
	 * <div lang="ja">渡されたbyte配列が、PDFとして解析できない場合</div>
	 * <div lang="en">If byte array cannot be analysed as PDF document.</div>
	 * @see PDFObject
	 * @see PDFStructure
	 * @see PAdESParser#PAdESParser(PAdESConfiguration)
	 */
	public static PAdESDocument parse(byte[] bPDF, PAdESConfiguration oConfig)
																	throws PAdESParseException, PAdESParameterException {
		// A new parser is created on every call, so its maps start empty and no state is shared
		// between documents.
		PAdESParser obj = new PAdESParser(oConfig);
		return obj.execute(bPDF);
	}

	/**
	 * <div lang="ja"><span style="color:#0000ff;">{@code jp.co.lorlalin.security.pades.parse.PAdESParser}</span>
	 * クラスのインスタンス生成と、PDF文書解析を<span style="color:#ff0000;">一度に</span>行う。</div>
	 * 
	 * <div lang="en">
	 * Instance creation of <span style="color:#0000ff;">{@code jp.co.lorlalin.security.pades.parse.PAdESParser}</span> class and PDF document is analysed <span style="color:#ff0000;">at once.</span>
	 * </div>
	 *  
	 * @param oPDF
	 * <div lang="ja">解析対象のPDFStructureオブジェクト</div>
	 * <div lang="en">PDFStructure object to be parsed.</div>
	 * @param oConfig
	 * <div lang="ja">各種設定を保持する{@link jp.co.lorlalin.security.pades.config.PAdESConfiguration PAdESConfiguration}設定値オブジェクト。
	 * 呼出元アプリケーション側で、当オブジェクトを構築し渡す。</div>
	 * <div lang="en">{@link jp.co.lorlalin.security.pades.config.PAdESConfiguration PAdESConfiguration} instance which has config information.
	 * It is necessary for the caller application to create an instance before execution.
	 * </div>
	 * 
	 * @return 
	 * <div lang="ja">
	 * 解析後のPAdESDocumentオブジェクト</div>
	 * <div lang="en">
	 * Analysed PAdESDocument object.
	 * </div>
	 * @throws PAdESParameterException
	 * <div lang="ja">渡されたPDFStructureがnullの場合</div>
	 * <div lang="en">If the PDFStructure is null.</div>
	 * @throws PAdESParseException
	 * <div lang="ja">PDFの解析に失敗した場合</div>
	 * <div lang="en">If the PDF cannot be analysed.</div>
	 * @see PDFObject
	 * @see PDFStructure
	 * @see PAdESParser#PAdESParser(PAdESConfiguration)
	 */
	public static PAdESDocument parse(PDFStructure oPDF, PAdESConfiguration oConfig)
															throws PAdESParseException, PAdESParameterException {
		// A null oPDF reaches execute(PDFStructure), which logs it and throws
		// PAdESParameterException before any map is touched.
		PAdESParser obj = new PAdESParser(oConfig);
		return obj.execute(oPDF);
	}


	/** DSS辞書オブジェクト番号をキーとするDSS辞書のVersionEntry */
	private TreeMap<Integer, VersionEntry> m_oMapDSS = new TreeMap<Integer, VersionEntry>();

	/** DTS辞書オブジェクト番号をキーとするDTS辞書のVersionEntry */
	private TreeMap<Integer, VersionEntry> m_oMapDTS = new TreeMap<Integer, VersionEntry>();
	/** DTSフィールド辞書のVersionEntry */
	private TreeMap<Integer, VersionEntry> m_oMapDTSF = new TreeMap<Integer, VersionEntry>();
	/** DTS辞書オブジェクト番号からDTSフィールド辞書のキーへの対応 */
	private TreeMap<Integer, Integer> m_oMapIDDTS = new TreeMap<Integer, Integer>();


	/** DSS辞書オブジェクト番号からVRI辞書オブジェクト番号への対応 */
	private TreeMap<Integer, Integer> m_oMapIDDSS = new TreeMap<Integer, Integer>();

	/** 署名辞書オブジェクト番号から署名フィールド辞書のキーへの対応 */
	private TreeMap<Integer, Integer> m_oMapIDSig = new TreeMap<Integer, Integer>();
	/** 署名辞書オブジェクト番号をキーとする署名辞書のVersionEntry */
	private TreeMap<Integer, VersionEntry> m_oMapSig = new TreeMap<Integer, VersionEntry>();
	/** 署名フィールド辞書のVersionEntry */
	private TreeMap<Integer, VersionEntry> m_oMapSigF = new TreeMap<Integer, VersionEntry>();
	/** VRI辞書オブジェクト番号をキーとするVRI辞書のVersionEntry */
	private TreeMap<Integer, VersionEntry> m_oMapVRI = new TreeMap<Integer, VersionEntry>();

	/** 解析動作設定値オブジェクト */
	private PAdESConfiguration m_oConfig;


	/**
	 * 
	 * @param oConfig
	 * {@link jp.co.lorlalin.security.pades.config.PAdESConfiguration PAdESConfiguration}
	 * 設定値オブジェクト。呼出元アプリケーション側で、当オブジェクトを構築し渡す。
	 */
	PAdESParser(PAdESConfiguration oConfig) {
		// The maps are already empty TreeMaps from their field initializers, so only the
		// configuration needs storing here.
		super();
		this.m_oConfig = oConfig;
	}


	/**
	 * Debug text for the configuration and all maps; VersionEntry values print with their full
	 * predecessor chains.
	 */
	@Override
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[PAdESParser:");
		oBuffer.append(" m_oConfig: "+this.m_oConfig);
		oBuffer.append(" m_oMapDSS: "+this.m_oMapDSS);
		oBuffer.append(" m_oMapDTS: "+this.m_oMapDTS);
		oBuffer.append(" m_oMapDTSF: "+this.m_oMapDTSF);
		oBuffer.append(" m_oMapIDDTS: "+this.m_oMapIDDTS);
		oBuffer.append(" m_oMapIDSig: "+this.m_oMapIDSig);
		oBuffer.append(" m_oMapIDDSS: "+this.m_oMapIDDSS);
		oBuffer.append(" m_oMapSig: "+this.m_oMapSig);
		oBuffer.append(" m_oMapSigF: "+this.m_oMapSigF);
		oBuffer.append(" m_oMapVRI: "+this.m_oMapVRI);
		oBuffer.append("]");
		return oBuffer.toString();
	}

	/**
	 * <div lang="ja">PDF文書解析実施ロジック。所定の順序で、PDFを解析。</div>
	 * <div lang="en">PDF document analysing logic. Analyses PDF sequentially.</div>
	 * 
	 * @param bPDF
	 * <div lang="ja">解析対象のPDF文書</div>
	 * <div lang="en">PDF to be parsed.</div>
	 * 
	 * @return <div lang="ja">解析後PDF文書オブジェクト</div>
	 * <div lang="en">Analysed PDF document object.</div>
	 * 
	 * @throws PAdESParameterException
	 * <div lang="ja">渡されたパラメータにおかしな値が含まれる場合</div>
	 * <div lang="en">If parameters contain unnatural values.</div>
	 * @throws PAdESParseException
	 * <div lang="ja">渡されたbyte配列が、PDFとして解析できない場合</div>
	 * <div lang="en">If byte array cannot be analysed as PDF document.</div>
	 */
	PAdESDocument execute(byte[] bPDF) throws PAdESParseException, PAdESParameterException {
			// 処理開始ログ
			PAdESLogManager.getLogger().log(Level.FINE, "START parse"); //$NON-NLS-1$
			// パラメータチェック
			if (PAdESUtil.isNull(bPDF)) {
				// The exception is logged at SEVERE together with its stack and then thrown, so
				// the caller receives the same instance that was logged.
				String sErr = "解析対象PDFがnullまたは空"; //$NON-NLS-1$
				PAdESParameterException e = new PAdESParameterException(sErr);
				PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
				throw e;
			}
			// The structure is loaded from the raw bytes with a null second argument, and the same
			// array is passed on so that the PAdESDocument keeps the original input bytes next to
			// the structure.
			PDFStructure oDocOrg = PAdESParseUtil.loadDocument(bPDF, null);
			return execute(oDocOrg, bPDF);
	}

	/**
	 * <div lang="ja">PDF文書解析実施ロジック。所定の順序で、PDFを解析。</div>
	 * <div lang="en">PDF document analysing logic. Analyses PDF sequentially.</div>
	 * 
	 * @param oPDF
	 * <div lang="ja">解析対象のPDF文書</div>
	 * <div lang="en">PDF to be parsed.</div>
	 * 
	 * @return <div lang="ja">解析後PDF文書オブジェクト</div>
	 * <div lang="en">Analysed PDF document object.</div>
	 * 
	 * @throws PAdESParameterException
	 * <div lang="ja">渡されたPDFStructureがnullの場合</div>
	 * <div lang="en">If parameter oPDF is null.</div>
	 * @throws PAdESParseException
	 * <div lang="ja">PDFの解析に失敗した場合</div>
	 * <div lang="en">If the PDF cannot be analysed.</div>
	 */
	PAdESDocument execute(PDFStructure oPDF) throws PAdESParseException, PAdESParameterException {
			// パラメータチェック
			if (PAdESUtil.isNull(oPDF)) {
				// Same log-then-throw handling as the byte-array variant, so both entry points
				// reject missing input the same way.
				String sErr = "解析対象PDFがnull"; //$NON-NLS-1$
				PAdESParameterException e = new PAdESParameterException(sErr);
				PAdESLogManager.getLogger().log(Level.SEVERE, sErr, e);
				throw e;
			}
			// The bytes for the PAdESDocument come from the structure's current binary, so both
			// public entry points end in the same private execute.
			return execute(oPDF, oPDF.getCurrentPdfBin());
	}

	/**
	 * Shared core of both execute methods. The order of steps matters: the generate methods read
	 * the maps that getSigAndDTS and getDSS fill, sorting happens before the lists go into
	 * PAdESDocument, and linkToPAdESDocument needs the finished document.
	 */
	private PAdESDocument execute(PDFStructure oDocOrg, byte[] bPDF)
														throws PAdESParseException, PAdESParameterException {
			// 出力用の暗号化オブジェクトが設定されていない場合、入力用の暗号化オブジェクトを設定する
			PDFEncryptInfo pdfEncryptInfo = oDocOrg.getCryptInfo();
			// An unencrypted document may have no crypt info, so the output crypt is set only when
			// crypt info exists and has no output crypt yet. An output crypt that is already set
			// is left unchanged.
			if(pdfEncryptInfo != null) {
				PDFObjectCryptImpl pdfInCryptOrg = pdfEncryptInfo.inCrypt;
				PDFObjectCryptImpl pdfOutCryptOrg = pdfEncryptInfo.outCrypt;
				if (pdfOutCryptOrg == null) {
					oDocOrg.getCryptInfo().outCrypt = pdfInCryptOrg;
				}
			}
			
			// 署名辞書（署名フィールド辞書）・DTS辞書（DTSフィールド辞書）を取得
			this.getSigAndDTS(oDocOrg);
			// DSS（VRI含む）辞書を取得
			this.getDSS(oDocOrg);
	
			// 署名リスト
			ArrayList<PAdESSignature> vSigs = generatePAdESSignatureList();
			// DTSリスト
			ArrayList<PAdESDTS> vDTSs = this.generatePAdESDTSList();
			//DSSリスト
			ArrayList<PAdESDSS> vDSSs = this.generatePAdESDSSList();
	
			// 生成結果をソート
			PAdESElementVersionComparator comparator = new PAdESElementVersionComparator();
			// The lists come out of the TreeMaps in ascending object-number order. These sorts
			// reorder them with PAdESElementVersionComparator before the document is built.
			Collections.sort(vSigs, comparator);
			Collections.sort(vDTSs, comparator);
			Collections.sort(vDSSs, comparator);
	
			//PAdESDocumentを生成
			PAdESDocument oPAdESDoc = new PAdESDocument(bPDF, oDocOrg, vSigs, vDTSs, vDSSs);
			//PAdESElementには相互参照用にPAdESDocumentを設定する
			linkToPAdESDocument(oPAdESDoc);
	
			// 処理終了ログ
			PAdESLogManager.getLogger().log(Level.FINE, "END parse"); //$NON-NLS-1$
			// By this point every element and all its older versions point back to this document.
			return oPAdESDoc;
	}

	/**
	 * 
	 * <div lang="ja">DSS辞書・VRI辞書のVersionEntryから、DSSクラスインスタンスを生成する</div>
	 * <div lang="en">Creates DSS class instance from DSS and VRI version entries.</div>
	 * 
	 * @param oEntryDSS
	 * <div lang="ja">DSS辞書</div>
	 * <div lang="en">DSS dictionary</div>
	 * @param oEntryVRI
	 * <div lang="ja">VRI辞書</div>
	 * <div lang="en">VRI dictionary</div>
	 * @throws PAdESParseException
	 * <div lang="ja">生成時に異常が発生した場合</div>
	 * <div lang="en">If error occurs when creating.</div>
	 * @return <div lang="ja">DSSクラスインスタンス</div>
	 * <div lang="en">DSS class instance</div>
	 */
	private PAdESDSS generatePAdESDSS(VersionEntry oEntryDSS, VersionEntry oEntryVRI)
														throws PAdESParseException {
		
		/*
		 * リンクリストから、DSSインスタンスに変換
		 */
		
		VersionEntry oTempDSS = oEntryDSS;
		VersionEntry oTempVRI = oEntryVRI;
		PAdESDSS oHead = null;
		PAdESDSS oDSSNewer = null;
		PAdESDSS oDSSPre = null;
		PAdESVRI oVRINewer = null;
		PAdESVRI oVRIPre = null;
		
		// Each pass converts one DSS version, newest first, and advances the DSS and VRI chains
		// together. The loop length is set by the DSS chain alone. Example: a DSS chain of 3 with
		// a VRI chain of 1 gives three linked PAdESDSS objects, and only the newest VRI gets a
		// version number, because oTempVRI is null from the second pass on.
		while (oTempDSS != null) {
				oDSSPre = new PAdESDSS(oTempDSS.getPDFObject());
				// The VRI object comes from the PAdESDSS built from the dictionary; the VRI
				// VersionEntry only supplies the version number.
				oVRIPre = oDSSPre.getVRI();
				oDSSPre.setVersion(oTempDSS.getVersion());
				//VRIがあり
				if ((oVRIPre != null) && (oTempVRI != null)) {
					int nVRIVer = oTempVRI.getVersion();
					// The VRI and every one of its values get the VRI dictionary's own update
					// number, which can differ from the version set on the enclosing DSS.
					oVRIPre.setVersion(nVRIVer);
					
					HashMap<String, PAdESVRIValue> vVRIVals = oVRIPre.getVRIValues();
					Iterator<PAdESVRIValue> oIteVRIVals = vVRIVals.values().iterator();
					while (oIteVRIVals.hasNext()) {
						oIteVRIVals.next().setVersion(nVRIVer);
					}
				}
				// This is true only on the first pass, so the head is always the newest DSS.
				if (oDSSNewer == null) { //最新の場合
					oHead = oDSSPre;
				}
				else {//今と未来の新旧関連づけ
					oDSSNewer.setPreviousVersion(oDSSPre);
					// VRIs are linked only when the newer pass had one. A null older VRI is still
					// passed, so the newer VRI then has a null previous version.
					if (oVRINewer != null) {
						oVRINewer.setPreviousVersion(oVRIPre);
					}
				}
				oDSSNewer = oDSSPre;
				oVRINewer = oVRIPre;
				
				// oTempVRI is advanced only when non-null, so that getPrevious is never called on
				// null once the VRI chain has run out.
				oTempDSS = oTempDSS.getPrevious();
				if (oTempVRI != null) {
					oTempVRI = oTempVRI.getPrevious();
				}
		}
		
		
		// Null only when oEntryDSS is null; otherwise this is the newest PAdESDSS, and older ones
		// are reached through previous-version links.
		return oHead;
	}

	/**
	 * <div lang="ja">DSSリストインスタンスを生成する
	 * @throws PAdESParseException
	 * 生成時に異常が発生した場合
	 * @return DSSリストインスタンス</div>
	 * <div lang="en">Creates DSS list instance.
	 * @throws PAdESParseException
	 * If error occurs while creating.
	 * @return DSS list instance.</div>
	 */
	private ArrayList<PAdESDSS> generatePAdESDSSList() throws PAdESParseException {
		/*
		 * 関連を取得
		 */
		TreeMap<Integer, Integer> oMapIDDSS = this.m_oMapIDDSS;
		TreeMap<Integer, VersionEntry> oMapDSS = this.m_oMapDSS;
		TreeMap<Integer, VersionEntry> oMapVRI = this.m_oMapVRI;

		int nSize = oMapDSS.size();
		ArrayList<PAdESDSS> vResult = new ArrayList<PAdESDSS>(nSize);
		
		Integer oKeyDSS = null;
		Integer oKeyVRI = null;
		Iterator<Integer> i;
		Set<Integer> oKeys = oMapDSS.keySet();
		i = oKeys.iterator();
		// Keys run in ascending DSS object number, and each gives exactly one list element.
		// m_oMapIDDSS maps the key to a VRI object number, or to null when that DSS had no /VRI
		// entry.
		while (i.hasNext()) {
			oKeyDSS = i.next();
			oKeyVRI = oMapIDDSS.get(oKeyDSS);
			VersionEntry oEntryVRI = null;
			// VRI辞書が存在しない場合は、nullのまま
			if (oKeyVRI != null) {
				// The lookup runs only with a non-null key, because a TreeMap with natural
				// ordering throws on a null key in get.
				oEntryVRI = oMapVRI.get(oKeyVRI);
			}
			// リンクリストから、DSSインスタンスに変換
			vResult.add(generatePAdESDSS(oMapDSS.get(oKeyDSS), oEntryVRI));
		}
		return vResult;
	}

	/**
	 * <div lang="ja">
	 * DTSリストから、PAdESDTSクラスインスタンスを生成する</div>
	 * <div lang="en">Creates PAdESDTS class instance from DTS list.</div>
	 * @param oEntryDTS
	 * <div lang="ja">DTS辞書</div>
	 * <div lang="en">DTS dictionary</div>
	 * @param oEntryDTSF
	 * <div lang="ja">DTSフィールド辞書</div>
	 * <div lang="en">DTS field dictionary</div>
	 * @throws PAdESParseException
	 * <div lang="ja">生成時に異常が発生した場合</div>
	 * <div lang="en">If error occurs while creating.</div>
	 * @return <div lang="ja">PAdESDTSクラスインスタンス</div>
	 * <div lang="en">PAdESDTS class instance</div>
	 */
	private PAdESDTS generatePAdESDTS(VersionEntry oEntryDTS, VersionEntry oEntryDTSF)
														throws PAdESParseException {
		// The cast holds when the entry's type is not SIG, since generatePAdESSigOrDTS then builds
		// a PAdESDTS; a null result passes through the cast unchanged.
		return (PAdESDTS)this.generatePAdESSigOrDTS(oEntryDTS, oEntryDTSF);
	}

	/**
	 * 
	 * <div lang="ja">DTSリストインスタンスを生成する</div>
	 * <div lang="en">Creates DTS list instance.</div>
	 * 
	 * @throws PAdESParseException
	 * <div lang="ja">生成時に異常が発生した場合</div>
	 * <div lang="en">If error occurs while creating.</div>
	 * @return <div lang="ja">DTSリストインスタンス</div>
	 * <div lang="en">DTS list instance</div>
	 */
	private ArrayList<PAdESDTS> generatePAdESDTSList() throws PAdESParseException {
		/*
		 * 関連を取得
		 */
		TreeMap<Integer, Integer> oMapIDDTS = this.m_oMapIDDTS;
		TreeMap<Integer, VersionEntry> oMapDTS = this.m_oMapDTS;
		TreeMap<Integer, VersionEntry> oMapDTSF = this.m_oMapDTSF;

		int nSize = oMapDTS.size();
		ArrayList<PAdESDTS> vResult = new ArrayList<PAdESDTS>(nSize);
		
		Integer oKeySig = null;
		Integer oKeySigF = null;
		Iterator<Integer> i;
		Set<Integer> oKeys = oMapDTS.keySet();
		i = oKeys.iterator();
		// One list element per DTS dictionary in ascending object number. The matching field entry
		// is found through m_oMapIDDTS, which getSigAndDTS fills with the field's object number
		// for each DTS dictionary.
		while (i.hasNext()) {
			oKeySig = i.next();
			oKeySigF = oMapIDDTS.get(oKeySig);
			// リンクリストから、DTSインスタンスに変換
			vResult.add(this.generatePAdESDTS(oMapDTS.get(oKeySig), oMapDTSF.get(oKeySigF)));
		}
		return vResult;
	}

	/**
	 * 
	 * <div lang="ja">署名リストから、PAdESSignatureクラスインスタンスを生成する</div>
	 * <div lang="en">Creates PAdESSignature class instance from signature list.</div>
	 * 
	 * @param oEntrySig
	 * <div lang="ja">署名辞書</div>
	 * <div lang="en">Signature dictionary</div>
	 * @param oEntrySigF
	 * <div lang="ja">署名フィールド辞書</div>
	 * <div lang="en">Signature field dictionary</div>
	 * @throws PAdESParseException
	 * <div lang="ja">生成時に異常が発生した場合</div>
	 * <div lang="en">If error occurs while creating.</div>
	 * @return <div lang="ja">PAdESSignatureクラスインスタンス</div>
	 * <div lang="en">PAdESSignature class instance</div>
	 */
	private PAdESSignature generatePAdESSignature(VersionEntry oEntrySig, VersionEntry oEntrySigF)
															throws PAdESParseException {
		// The cast holds for SIG entries, the only type for which generatePAdESSigOrDTS builds a
		// PAdESSignature.
		return (PAdESSignature)this.generatePAdESSigOrDTS(oEntrySig, oEntrySigF);
	}

	// 署名・DTS共通。辞書タイプに応じてPAdESSignatureまたはPAdESDTSを生成し、新旧を関連づける
	private AbstractPAdESSignature generatePAdESSigOrDTS(VersionEntry oSig, VersionEntry oSigF)
															throws PAdESParseException {
		VersionEntry oTempSig = oSig;
		VersionEntry oTempSigF = oSigF;
		AbstractPAdESSignature oHead = null;
		AbstractPAdESSignature oNewer = null;
		AbstractPAdESSignature oPre = null;
		// The dictionary and field chains are walked together, and the loop ends when either runs
		// out. A null field entry therefore produces no element and a null result, and chains of 2
		// and 3 entries produce 2 linked elements.
		while (oTempSig != null && oTempSigF != null) {
			// Only SIG produces a PAdESSignature; DTS, and any other type, produces a PAdESDTS
			// built from the same two dictionaries.
			if (oTempSig.getType() == VersionEntry.TYPE.SIG) {
				oPre = new PAdESSignature(oTempSig.getPDFObject(), oTempSigF.getPDFObject());
			} else {
				oPre = new PAdESDTS(oTempSig.getPDFObject(), oTempSigF.getPDFObject());
			}
			// The version comes from the signature or DTS dictionary's entry; the field entry's
			// update number is not used here.
			oPre.setVersion(oTempSig.getVersion());
			
			if (oNewer == null) { //最新の場合
				oHead = oPre;
			}
			else {//今と未来の新旧関連づけ
				// The element built on the previous pass is newer, so it gets the one just built
				// as its previous version.
				oNewer.setPreviousVersion(oPre);
			}
			oNewer = oPre;
			oTempSig = oTempSig.getPrevious();
			oTempSigF = oTempSigF.getPrevious();
		}
		return oHead;
	}


	/**
	 * <div lang="ja">署名リストインスタンスを生成する
	 * @throws PAdESParseException 
	 * 生成時に異常が発生した場合
	 * @return 署名リストインスタンス</div>
	 * <div lang="en">Creates signature list instance.
	 * @throws PAdESParseException
	 * If error occurs while creating.
	 * @return Signature list instance.</div>
	 */
	private ArrayList<PAdESSignature> generatePAdESSignatureList() throws PAdESParseException {
		
		/*
		 * 関連を取得
		 */
		TreeMap<Integer, Integer> oMapIDSig = this.m_oMapIDSig;
		TreeMap<Integer, VersionEntry> oMapSig = this.m_oMapSig;
		TreeMap<Integer, VersionEntry> oMapSigF = this.m_oMapSigF;

		
		int nSize = oMapSig.size();
		
		ArrayList<PAdESSignature> vResult = new ArrayList<PAdESSignature>(nSize);

		Integer oKeySig = null;
		Integer oKeySigF = null;
		Iterator<Integer> i;
		Set<Integer> oKeys = oMapSig.keySet();
		i = oKeys.iterator();
		// Iterates signature dictionaries in ascending object number. m_oMapIDSig gives the object
		// number of the field paired with each dictionary during getSigAndDTS.
		while (i.hasNext()) {
			oKeySig = i.next();
			oKeySigF = oMapIDSig.get(oKeySig);
			// リンクリストから、Signatureインスタンスに変換
			vResult.add(this.generatePAdESSignature(oMapSig.get(oKeySig), oMapSigF.get(oKeySigF)));
		}
		
		return vResult;
	}

	/**
	 * <div lang="ja">DSS辞書及びVRI辞書参照用。
	 * PDF文書オブジェクトを分解し、DSS類の辞書を、種類毎に抽出するメソッド。</div>
	 * <div lang="en">DSS dictionary and VRI dictionary reference.
	 * Resolves PDF document object into dictionaries.</div>
	 * @param doc 解析対象のPDF文書オブジェクト
	 * @throws PAdESParseException 
	 */
	private void getDSS(PDFStructure doc) throws PAdESParseException {
		// 関連を保持したIDMap
		TreeMap<Integer, Integer>	oIDMap		 = this.m_oMapIDDSS;
		// DSS辞書のVersionEntryを保持
		TreeMap<Integer, VersionEntry> oMapDSS	= this.m_oMapDSS;
		// VRI辞書のVersionEntryを保持
		TreeMap<Integer, VersionEntry> oMapVRI = this.m_oMapVRI;
		// 処理用中間変数
		int nObjSize = doc.size();
		
		PDFBodyObject pdfBody = null;
		PDFObject pdfObj = null;
		PDFObjectDictionary pdfDictDSS = null;
		// Walks every body object index of the structure instead of following the catalog; empty
		// slots and objects that are not dictionaries are skipped.
		for(int i=0; i < nObjSize; i++){
			pdfBody = doc.getBodyObject(i);
			if(pdfBody == null){
				continue;
			}
			// The body object is unwrapped into its PDF object before the dictionary type test.
			pdfObj = PAdESParseUtil.getObjectOfBody(pdfBody);
			if(!(pdfObj instanceof PDFObjectDictionary)){
				continue;
			}
			pdfDictDSS = (PDFObjectDictionary) pdfObj;
			//DSS辞書でなければ次へ
			if (isDSS(pdfDictDSS) == false) {
				continue;
			}

			// DSS
			PDFObjectLink pdfIndrctDSS = PAdESParseUtil.getIndirectObject(pdfDictDSS); 
			//オブジェクト番号
			Integer oObjNoDSS = pdfIndrctDSS.getObjNum();
			int nDocUpdateNumber = doc.getUpdateNumber();
			int nDSSUpdateNumber = pdfDictDSS.getBody().getUpdateNumber();
			// A negative update number on the body is replaced by the document's update number
			// plus one; for example, a document number of 2 and a body number of -1 give 3. Only a
			// document number below -1 leaves the value negative, and updateDictionary then
			// throws.
			if(nDSSUpdateNumber < 0){
				// 更新世代番号が負数の場合は、文書の更新世代番号+1とする
				nDSSUpdateNumber = nDocUpdateNumber+1;
			}
			// The DSS is stored under its object number, so a second DSS with the same number
			// replaces the earlier map entry.
			updateDictionary(VersionEntry.TYPE.DSS, nDSSUpdateNumber, oMapDSS, pdfDictDSS, oObjNoDSS);
			// /VRI is looked up only after the DSS is stored, so a DSS without a VRI is still
			// recorded.
			PDFObjectDictionary pdfDictVRI = PAdESParseUtil.getDictionaryEntry(pdfDictDSS,"/VRI");
			//存在しない場合もある。
			Integer oObjNoVRI = null;
			// When /VRI is missing, oObjNoVRI stays null and the DSS is mapped to null in
			// m_oMapIDDSS, which generatePAdESDSSList reads as having no VRI.
			if( pdfDictVRI != null){
				PDFObjectLink pdfIndrctVRI = PAdESParseUtil.getIndirectObject(pdfDictVRI);
				//オブジェクト番号
				oObjNoVRI = pdfIndrctVRI.getObjNum();
				int nVRIUpdateNumber = pdfDictVRI.getBody().getUpdateNumber();
				if(nVRIUpdateNumber < 0){
					// The VRI gets the same negative-number replacement as the DSS, computed
					// separately from its own body, so the two can end with different versions.
					nVRIUpdateNumber = nDocUpdateNumber + 1;
				}
				updateDictionary(VersionEntry.TYPE.VRI, nVRIUpdateNumber, oMapVRI, pdfDictVRI, oObjNoVRI);
			}
			//各DSS辞書に対し、所属するVRI辞書の対応を残す
			oIDMap.put(oObjNoDSS, oObjNoVRI);
		}
	}


	/**
	 * <div lang="ja">指定されたPDF辞書が、DSS Dictionaryかを判定する。</div>
	 * <div lang="en">Checks if designated PDF dictionary is DSS dictionary.</div>
	 * @param pdfDict <div lang="ja">判定の対象となる、DSS Dictionary候補のPDF辞書</div>
	 * <div lang="en">DSS dictionary candidate subject to judgement.</div>
	 *  
	 * @return <div lang="ja">判定の結果、DSS Dictionaryだった場合はtrue、
	 * 別の辞書だった場合はfalse</div>
	 * <div lang="en">returns true if designated dictionary is DSS Dictionary. 
	 * returns false if other objects.</div>
	 */
	private boolean isDSS(PDFObjectDictionary pdfDict){

		//Typeエントリの存在チェック
		String sTypeValue = PAdESParseUtil.getNameEntryValue(pdfDict, "/Type"); //$NON-NLS-1$
		// An explicit /Type settles the result: any value other than DSS returns false without
		// looking at the content.
		if(sTypeValue != null){
			return STR_NAME_DSS.equals(sTypeValue);
		}
		//以下、Type未設定の場合の整合性チェック
		
		//VRI
		PDFObjectDictionary pdfVRI = PAdESParseUtil.getDictionaryEntry(pdfDict, "/VRI"); //$NON-NLS-1$
		//DSS辞書内のVRIがVRI辞書としてチェックOKならDSS辞書
		if(isDSSVRI(pdfVRI) == true){
			return true;
		}
		//DSS辞書配下Certsチェック
		PDFObjectArray pdfCerts = PAdESParseUtil.getArrayEntry(pdfDict, "/Certs"); //$NON-NLS-1$
		// Without /Type, the first check that passes among VRI, Certs, CRLs and OCSPs is enough.
		// An empty /Certs array passes, because isCertsCRLsOCSPs returns true when there are no
		// elements to reject.
		if(isCertsCRLsOCSPs(pdfCerts, true, false, false) == true){
			return true;
		}
		//DSS辞書配下CRLsチェック
		PDFObjectArray pdfCRLs = PAdESParseUtil.getArrayEntry(pdfDict, "/CRLs"); //$NON-NLS-1$
		if(isCertsCRLsOCSPs(pdfCRLs, false, true, false) == true){
			return true;
		}
		//DSS辞書配下OCSPsチェック
		PDFObjectArray pdfOCSPs = PAdESParseUtil.getArrayEntry(pdfDict, "/OCSPs"); //$NON-NLS-1$
		if(isCertsCRLsOCSPs(pdfOCSPs, false, false, true) == true){
			return true;
		}
		// Reached when no content check passes, including a dictionary that has none of the four
		// entries.
		return false;
	}

	/**
	 * <div lang="ja">DSS Dictionary配下のVRI辞書として、妥当な構成かを判定する。</div>
	 * <div lang="en">Determines if PDF dictionary is valid as the VRI dictionary of a DSS Dictionary.</div>
	 * @param pdfDict <div lang="ja">判定の対象となるPDF辞書</div>
	 * <div lang="en">PDF dictionary subject to judgement.</div>
	 *  
	 * @return <div lang="ja">VRI値と判断された辞書を1つ以上含む場合はtrue、<br/>
	 * 含まない、nullなどの場合はfalse</div>
	 * <div lang="en">true if it contains at least one dictionary determined to be a VRI value. <br/>
	 * returns false otherwise or if null.</div>
	 */
	private boolean isDSSVRI(PDFObjectDictionary pdfDict){
		// 処理用中間変数
		Object obj = null;
		
		// A missing /VRI entry reaches here as null and counts as not being a VRI dictionary.
		if(pdfDict == null){
			return false;
		}
		// The raw element values are scanned; values that are not dictionaries are skipped instead
		// of failing the check.
		Hashtable oTable = pdfDict.getElements();
		Iterator oValues = oTable.values().iterator();
		while(oValues.hasNext() == true) {
			obj = oValues.next();
			if((obj instanceof PDFObjectDictionary) == false) {
				continue;
			}
			//VRI値と判定された要素があれば、true
			if(isVRIValue( (PDFObjectDictionary) obj) == true) {
				// A single value that looks like a VRI entry is enough; the remaining values are
				// not examined.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Decides whether one value inside a /VRI dictionary looks like a VRI entry. /Type decides
	 * when present; otherwise any of a Cert, CRL or OCSP array, a parseable TU date or a TS stream
	 * that decodes as a time-stamp token is enough. Entry names here are singular, unlike the
	 * plural names checked in isDSS.
	 */
	private boolean isVRIValue(PDFObjectDictionary pdfDict){
		
		//Typeエントリのチェック
		String sTypeValue = PAdESParseUtil.getNameEntryValue(pdfDict, "/Type"); //$NON-NLS-1$
		if(sTypeValue != null){
			return STR_NAME_VRI.equals(sTypeValue);
		}
		
		//以下、Type未設定の場合の整合性チェック

		// Certエントリのチェック
		PDFObjectArray pdfCerts = PAdESParseUtil.getArrayEntry(pdfDict, "/Cert"); //$NON-NLS-1$
		if(isCertsCRLsOCSPs(pdfCerts, true, false, false) == true){
			return true;
		}
		// CRLエントリのチェック
		PDFObjectArray pdfCRLs = PAdESParseUtil.getArrayEntry(pdfDict, "/CRL"); //$NON-NLS-1$
		if(isCertsCRLsOCSPs(pdfCRLs, false, true, false) == true){
			return true;
		}
		//OCSPエントリチェック
		PDFObjectArray pdfOCSPs = PAdESParseUtil.getArrayEntry(pdfDict, "/OCSP"); //$NON-NLS-1$
		if(isCertsCRLsOCSPs(pdfOCSPs, false, false, true) == true){
			return true;
		}
		//TUエントリチェック
		Date oDate = PAdESParseUtil.getDateEntryValue(pdfDict, "/TU");//$NON-NLS-1$
		// A TU entry that reads as a date is enough on its own; its value is not compared with
		// anything.
		if(oDate != null){
			return true;
		}
		//TSエントリのストリームオブジェクトから取得したbyte配列がTimeStampTokenとしてparseできたらtrue
		byte[] bTS = PAdESParseUtil.getStreamEntryValue(pdfDict, "/TS"); //$NON-NLS-1$
		// Only a decode that completes counts; any failure inside isTS gives false here.
		if(isTS(bTS) == true){
			return true;
		}

		return false;
	}
	
	

	/**
	 * <div lang="ja">指定されたPDF配列オブジェクトが、Certs Array、CRLs Array、OCSPs Arrayの
	 * DSS Dictionary配下の構成要素かを判定する。</div>
	 * <div lang="en">Determines if designated PDF array object is a component of 
	 * DSS Dictionary such as Certs Array, CRLs Array, OCSPs Array.</div>
	 * @param pdfArray <div lang="ja">判定の対象となるPDF配列オブジェクト</div>
	 * <div lang="en">PDF array object subject to judgement.</div>
	 * @param fCerts <div lang="ja">判定対象とするCertsの配列だということを示すフラグ
	 * falseならCertsを対象外とする。</div>
	 * <div lang="en">A flag that represents Certs array to be judged.
	 * Certs is excluded from the judgement if false.</div>
	 * @param fCRLs <div lang="ja">判定対象とするCRLsの配列だということを示すフラグ</div>
	 * <div lang="en">A flag that represents CRLs array to be judged.</div>
	 * @param fOCSPs <div lang="ja">判定対象とするOCSPsの配列だということを示すフラグ</div>
	 * <div lang="en">A flag that represents OCSPs array to be judged.</div>
	 *  
	 * @return <div lang="ja">所定の構成配列と判断された場合はtrue、<br/>
	 * 認識した配列と異なる、nullなどと判断された場合はfalse</div>
	 * <div lang="en">true if requested format of array is determined. <br/>
	 * returns false if other objects or null are determined.</div>
	 */
	private boolean isCertsCRLsOCSPs(PDFObjectArray pdfArray, boolean fCerts, boolean fCRLs,
													boolean fOCSPs){
		
		// A missing array entry reaches here as null and never matches.
		if(pdfArray == null){
			return false;
		}
		//配列の要素数分ループ
		int nSize = pdfArray.size();
		// 処理用中間変数
		PDFObject pdfObj = null;
		PDFObjectStream pdfStream = null;
		byte[] bData = (byte[]) null;
		// Every element must be a stream whose bytes decode as the requested kind, and the first
		// failure returns false. An array with zero elements returns true because the loop body
		// never runs.
		for(int i=0; i < nSize; i++){
			pdfObj = PAdESParseUtil.getEntryOfArray(pdfArray,i);
			//配列の要素全てがStreamオブジェクトでなければならない
			if((pdfObj instanceof PDFObjectStream) == false){
				return false;
			}
			pdfStream = (PDFObjectStream) pdfObj;
			bData = PAdESParseUtil.getBytesOfStream(pdfStream);
			// Only the first true flag, in the order fCerts, fCRLs, fOCSPs, is tested; with all
			// three false, any non-empty array returns false.
			try{
				//配列要素がCertsとして認識できるか
				if(fCerts == true){
					PAdESParseUtil.decodeCert(bData);
				}
				//配列要素がCRLsとして認識できるか
				else if(fCRLs == true){
					PAdESParseUtil.decodeCRL(bData);
				}
				//配列要素がOCSPsとして認識できるか
				else if(fOCSPs == true){
					//byte配列をParseしてOCSP ResponseとしてOIDが認識できるかを判定

					ASN1BERDecoder asn1Dec = new ASN1BERDecoder();
					// The bytes are read as an OCSP response SEQUENCE. Its second element is the
					// explicitly tagged response-bytes SEQUENCE, whose first element is the
					// response-type OID. Any exception during these steps is caught below and
					// gives false.
					ASN1Sequence asn1OCSPResp = new ASN1Sequence(bData, asn1Dec);
					ASN1Object asn1Obj = asn1OCSPResp.elementAt(1);
					ASN1Explicit asn1Expl = new ASN1Explicit(asn1Obj, asn1Dec);
					asn1Obj = asn1Expl.getObject();
					ASN1Sequence asn1RespBytes = new ASN1Sequence(asn1Obj, asn1Dec);

					asn1Obj = asn1RespBytes.elementAt(0);
					ASN1ObjectIdentifier asn1RespType = new ASN1ObjectIdentifier(asn1Obj, asn1Dec);
					String sOID = asn1RespType.getOIDString();
					// The OID must equal one of the two strings in OCSPRESP_TYPE_OIDS for this
					// element to count.
					if(PAdESUtil.equals(sOID, OCSPRESP_TYPE_OIDS, false) == false){
						return false;
					}
				}
				else{
					return false;
				}
			}
			catch(Throwable e){
				// Catching Throwable makes any decode error from malformed bytes count as not
				// matching, so a bad element never ends the whole parse.
				return false;
			}
		}
		// Every element passed its check, or there were no elements.
		return true;
	}

	/**
	 * 指定された配列にセットされているOCSP ResponseのByte配列にアサインされているTypeが、
	 * 以下のいずれかに該当するかを判定するための配列。
	 * a. ASN.1 Type [id-pkix-ocsp](OID値 = 1.3.6.1.5.5.7.48.1)
	 * b. ASN.1 Type [id-pkix-ocsp-basic](OID値 = 1.3.6.1.5.5.7.48.1.1)
	 */
	private static final String[] OCSPRESP_TYPE_OIDS = {
			OID_ID_PKIX_OCSP, OID_ID_PKIX_OCSP_BASIC,
	};

	/**
	 * <div lang="ja">指定されたbyte配列をTimeStampTokenとしてそのままparseできるかを判定する。</div>
	 * <div lang="en">Determines if designated byte array is directly parsed as TimeStampToken.</div>
	 * @param bData <div lang="ja">判定の対象となるbyte配列</div>
	 * <div lang="en">byte array subject for judgement.</div>
	 *  
	 * @return <div lang="ja">TimeStampTokenとして構文解析できた場合はtrue、<br/>
	 * null、空、などでparse失敗の場合はfalse</div>
	 * <div lang="en">true if syntax parsing is successfully executed as TimeStampToken. <br/>
	 * false, in case of failed parsing, such as null or empty.</div>
	 */
	private boolean isTS(byte[] bData){
		// A fresh token is used for each check and thrown away; only whether decode completes
		// matters.
		try{
			TimeStampToken oTSToken = new TimeStampToken(); 
			oTSToken.decode(bData);
			return true;
		}
		catch(Throwable e){
			return false;
		}
	}

	/**
	 * <div lang="ja">署名辞書及びDTS辞書参照用。PDF文書オブジェクトを分解し、署名辞書及びDTS辞書
	 * （及び、各々の署名フィールド、DTSフィールド辞書)を、種類毎に抽出するメソッド。</div>
	 * @param pdfStrct 解析対象のPDF文書オブジェクト
	 * @throws PAdESParseException
	 */
	private void getSigAndDTS(PDFStructure pdfStrct) throws PAdESParseException{

		// The pages pass runs before the AcroForm pass, and both write into the same maps keyed by
		// object number. A signature field reached both ways therefore ends with one entry,
		// replaced by the AcroForm pass, and is not listed twice.
		PDFObjectDictionary pdfCatalog = (PDFObjectDictionary) pdfStrct.getRoot();
		
		// Pages経由
		this.getSigAndDTSviaPages(pdfCatalog);
		
		// AcroForm経由
		this.getSigAndDTSviaCatalogAcroForm(pdfCatalog);

	}

	/**
	 * <div lang="ja">
	 * ページのアノテーションから署名辞書及びDTS辞書を抽出する。</div>
	 * @param pdfCatalog
	 * ドキュメントカタログ
	 * @throws PAdESParseException
	 */
	private void getSigAndDTSviaPages(PDFObjectDictionary pdfCatalog)
														throws PAdESParseException {
		// Document Catalog -> Pages
		PDFObjectDictionary pdfPages =
								PAdESParseUtil.getDictionaryEntry(pdfCatalog, "/Pages"); //$NON-NLS-1$
		
		// Pages -> Kids
		PDFObjectArray pdfKids = PAdESParseUtil.getArrayEntry(pdfPages, "/Kids"); //$NON-NLS-1$
		//Page個数
		int nPageSize = pdfKids.size();
		// Only the direct children in the Pages /Kids array are read as pages; each is checked for
		// /Annots, and pages without annotations are skipped.
		for(int i=0; i < nPageSize; i++)
		{
			//page-1個
			PDFObjectDictionary pdfPage = PAdESParseUtil.getDictionaryEntry(pdfKids, i);
			//pageのアノテーションを取得
			PDFObjectArray pdfAnnots = PAdESParseUtil.getArrayEntry(pdfPage, "/Annots"); //$NON-NLS-1$

			if(pdfAnnots == null){
				continue;
			}
			//アノテーション個数
			int nAnnotsSize = pdfAnnots.size();
			for(int j=0; j < nAnnotsSize; j++)
			{
				//アノテーション-1個
				PDFObjectDictionary pdfAnnot = PAdESParseUtil.getDictionaryEntry(pdfAnnots, j);
				//FT(FieldType)を取得
				String sFT = PAdESParseUtil.getNameEntryValue(pdfAnnot, "/FT");
				
				/*シグネチャ以外なら次の
				 * アノテーションへ*/
				if(sFT == null || sFT.equals("Sig") == false){
					// An annotation is used only when /FT is exactly the name Sig; any other field
					// type, or none, moves to the next annotation.
					continue;
				}
				// 署名辞書を取得(V(Value))
				PDFObjectDictionary pdfV =
							PAdESParseUtil.getDictionaryEntry(pdfAnnot, "/V"); //$NON-NLS-1$
				if(pdfV == null){
					// A signature field without a /V dictionary has no signature value to record
					// and is skipped.
					continue;
				}
				
				// The annotation dictionary itself serves as the field dictionary, as happens when
				// field and widget share one dictionary, as the PDF format allows.
				PDFObjectDictionary pdfDictSigF = pdfAnnot;
				PDFObjectDictionary pdfDictSig = pdfV;
				//署名かDTSか
				VersionEntry.TYPE type = specifySignatureDictionary(pdfDictSig);
				//署名辞書のオブジェクト番号
				Integer oObjNoSig = PAdESParseUtil.getObjectNumber(pdfDictSig);
				//署名フィールド辞書のオブジェクト番号
				Integer oObjNoSigF = PAdESParseUtil.getObjectNumber(pdfDictSigF);
				
				// The SIG maps and types are the default. A /SubFilter of ETSI.RFC3161 switches
				// both types and all three maps to the DTS set, so the rest of the loop body is
				// shared.
				VersionEntry.TYPE nType = VersionEntry.TYPE.SIG;
				VersionEntry.TYPE nTypeF = VersionEntry.TYPE.SIGFIELD;
				TreeMap<Integer,Integer> oIDMap = this.m_oMapIDSig;
				TreeMap<Integer,VersionEntry> oSigMap = this.m_oMapSig;
				TreeMap<Integer,VersionEntry> oSigFMap = this.m_oMapSigF;
				if (type == VersionEntry.TYPE.DTS) {
					nType = VersionEntry.TYPE.DTS;
					nTypeF = VersionEntry.TYPE.DTSFIELD;
					oIDMap = this.m_oMapIDDTS;
					oSigMap = this.m_oMapDTS;
					oSigFMap = this.m_oMapDTSF;
				}

				// The document update number comes from the structure that owns the catalog. A
				// negative body number becomes that number plus one; for example, 0 and -1 give 1.
				int nDocUpdateNumber = pdfCatalog.getStructure().getUpdateNumber();
				int nSigUpdateNumber = pdfDictSig.getBody().getUpdateNumber();
				if(nSigUpdateNumber < 0){
					// 更新世代番号が負数の場合は、文書の更新世代番号+1とする
					nSigUpdateNumber = nDocUpdateNumber+1;
				}
				// 署名＋バージョン
				updateDictionary(nType, nSigUpdateNumber, oSigMap, pdfDictSig, oObjNoSig);
				
				// The field dictionary's update number is worked out on its own, so a field and
				// its signature dictionary can get different versions.
				int nSigFUpdateNumber = pdfDictSigF.getBody().getUpdateNumber();
				if(nSigFUpdateNumber < 0){
					nSigFUpdateNumber = nDocUpdateNumber+1;
				}
				// After both entries are stored, the signature dictionary's object number is
				// mapped to the field's, and generatePAdESSignatureList and generatePAdESDTSList
				// use that pairing.
				updateDictionary(nTypeF, nSigFUpdateNumber, oSigFMap, pdfDictSigF, oObjNoSigF);
				
				// リンク
				oIDMap.put(oObjNoSig, oObjNoSigF);
			}
		}
	}

	/**
	 *
	 * AcroFormのフィールドから署名辞書及びDTS辞書を抽出する。
	 * @param pdfCatalog
	 * ドキュメントカタログ
	 * @throws PAdESParseException
	 */
	private void getSigAndDTSviaCatalogAcroForm(PDFObjectDictionary pdfCatalog)
														throws PAdESParseException {
		// Document Catalog -> AcroForm
		PDFObjectDictionary pdfAcroForm =
								PAdESParseUtil.getDictionaryEntry(pdfCatalog, "/AcroForm"); //$NON-NLS-1$
		// A document without /AcroForm adds nothing here and keeps whatever the pages pass found.
		if(pdfAcroForm == null){
			return;
		}
		//AcroForm -> Fields
		PDFObjectArray pdfFields = PAdESParseUtil.getArrayEntry(pdfAcroForm, "/Fields"); //$NON-NLS-1$
		if(pdfFields == null){
			return;
		}
		//フィールド個数
		int nFieldsSize = pdfFields.size();
		// Only top-level /Fields entries are checked; entries that are not dictionaries are
		// skipped.
		for(int i=0; i < nFieldsSize; i++)
		{
			//AcroForm Field -1個
			PDFObject pdfField = PAdESParseUtil.getEntryOfArray(pdfFields, i);
			if(PAdESParseUtil.isDictionary(pdfField) == false){
				continue;
			}
			
			PDFObjectDictionary pdfAnnot = (PDFObjectDictionary) pdfField;
			//FT(FieldType)を取得
			String sFT = PAdESParseUtil.getNameEntryValue(pdfAnnot, "/FT");
			
			/*
			 * シグネチャ以外なら次の
			 * フィールドへ
			 * */
			if(sFT == null || sFT.equals("Sig") == false){
				// Same filter as the pages pass: the field type must be exactly Sig.
				continue;
			}
			// 署名辞書を取得(V(Value))
			PDFObjectDictionary pdfV =
						PAdESParseUtil.getDictionaryEntry(pdfAnnot, "/V"); //$NON-NLS-1$
			if(pdfV == null){
				continue;
			}
			
			//署名辞書(Value/V直下)
			PDFObjectDictionary pdfDictSig = pdfV;
			//署名フィールド辞書
			PDFObjectDictionary pdfDictSigF = pdfAnnot;

			//署名かDTSか
			VersionEntry.TYPE type = specifySignatureDictionary(pdfDictSig);

			//署名辞書のオブジェクト番号
			Integer oObjNoSig = PAdESParseUtil.getObjectNumber(pdfDictSig);
			//署名フィールド辞書のオブジェクト番号
			Integer oObjNoSigF = PAdESParseUtil.getObjectNumber(pdfDictSigF);
			
			VersionEntry.TYPE nType = VersionEntry.TYPE.SIG;
			VersionEntry.TYPE nTypeF = VersionEntry.TYPE.SIGFIELD;
			TreeMap<Integer,Integer> oIDMap = this.m_oMapIDSig;
			TreeMap<Integer,VersionEntry> oSigMap = this.m_oMapSig;
			TreeMap<Integer,VersionEntry> oSigFMap = this.m_oMapSigF;
			// Same switch to the DTS maps as in the pages pass, decided by the dictionary's
			// /SubFilter.
			if (type == VersionEntry.TYPE.DTS) {
				nType = VersionEntry.TYPE.DTS;
				nTypeF = VersionEntry.TYPE.DTSFIELD;
				oIDMap = this.m_oMapIDDTS;
				oSigMap = this.m_oMapDTS;
				oSigFMap = this.m_oMapDTSF;
			}

			// Negative body update numbers are replaced exactly as in the pages pass, so a field
			// reached both ways gets the same version from either pass.
			int nDocUpdateNumber = pdfCatalog.getStructure().getUpdateNumber();
			int nSigUpdateNumber = pdfDictSig.getBody().getUpdateNumber();
			if(nSigUpdateNumber < 0){
				// 更新世代番号が負数の場合は、文書の更新世代番号+1とする
				nSigUpdateNumber = nDocUpdateNumber+1;
			}
			
			updateDictionary(nType, nSigUpdateNumber, oSigMap, pdfDictSig, oObjNoSig);
			int nSigFUpdateNumber = pdfDictSigF.getBody().getUpdateNumber();
			if(nSigFUpdateNumber < 0){
				nSigFUpdateNumber = nDocUpdateNumber+1;
			}
			// Writing under the same object-number keys as the pages pass replaces, rather than
			// duplicates, the entries of a field that also appeared in a page's /Annots.
			updateDictionary(nTypeF, nSigFUpdateNumber, oSigFMap, pdfDictSigF, oObjNoSigF);
			
			// リンク
			oIDMap.put(oObjNoSig, oObjNoSigF);
		}

	
	}
	/**
	 * Gives every element reachable from the document a back reference to it: signatures, DTSs,
	 * DSSs, their VRIs and VRI values, together with all of their older versions.
	 */
	private void linkToPAdESDocument(PAdESDocument oDoc){
		int nSize = oDoc.countSignature();
		AbstractPAdESElement oElem = null;
		PAdESDSS oDSS = null;
		PAdESVRI oVRI = null;
		for(int i=0; i< nSize; i++){
			oElem = oDoc.getSignature(i);
			this.linkToPAdESDocument(oDoc, oElem);
		}
		nSize = oDoc.countDTS();
		for(int i=0; i< nSize; i++){
			oElem = oDoc.getDTS(i);
			this.linkToPAdESDocument(oDoc, oElem);
		}
		nSize = oDoc.countDSS();
		HashMap<String, PAdESVRIValue> oVRIValues = null;
		for(int i=0; i< nSize; i++){
			oDSS = oDoc.getDSS(i);
			this.linkToPAdESDocument(oDoc, oDSS);
			oVRI = oDSS.getVRI();
			if(oVRI == null){
				continue;
			}
			else {
				this.linkToPAdESDocument(oDoc, oVRI);
				oVRIValues = oVRI.getVRIValues();
				// A DSS whose VRI has no values has nothing more to link after the VRI itself.
				if(oVRIValues == null || oVRIValues.isEmpty() == true){
					continue;
				}
				int nVRIValuesSize = oVRIValues.size();
				Iterator<String> vKeys = oVRIValues.keySet().iterator();
				PAdESVRIValue oVRIValue = null;
				// Loops over the map's size while pulling keys from its iterator, so each value is
				// visited once and linked with its own older versions.
				for(int j=0; j < nVRIValuesSize; j++){
					oVRIValue = oVRIValues.get(vKeys.next());
					this.linkToPAdESDocument(oDoc, oVRIValue);
				}
			}
		}
	}


	/**
	 * Follows previous-version links from the given element down to the oldest, setting the
	 * document on each one; a null element ends the walk at once.
	 */
	private void linkToPAdESDocument(PAdESDocument oDoc, AbstractPAdESElement oElem){
		// 旧バージョンを辿り、全てにPAdESDocumentを設定する
		AbstractPAdESElement oTempElem = oElem;
		while(oTempElem != null){
			oTempElem.setDocument(oDoc);
			oTempElem = oTempElem.getPreviousVersionElement();
		}
	}

	/**
	 * 署名辞書が、DTS辞書にあたるものかを判定する。
	 * @param pdfDict 判定の対象となる、署名辞書候補のPDF辞書
	 * @return 判定の結果、DTS辞書だった場合は{@code VersionEntry.TYPE.DTS}、
	 * それ以外の場合は{@code VersionEntry.TYPE.SIG}。
	 */
	private VersionEntry.TYPE specifySignatureDictionary(PDFObjectDictionary pdfDict){
		//SubFilterエントリの値を取得
		String sSubFilter = PAdESParseUtil.getNameEntryValue(pdfDict, "/SubFilter"); //$NON-NLS-1$
		if(sSubFilter != null){
			// The raw SubFilter value is logged at FINER before it is compared.
			PAdESLogManager.getLogger().log(Level.FINER, "SubFilter=" + sSubFilter);
			//DTS辞書の場合
			if(sSubFilter.equals(STR_SUBFILTER_ETSI_RFC3161))
			{
				return VersionEntry.TYPE.DTS;
			}
		}
		// A missing SubFilter, or any value other than exactly ETSI.RFC3161, classifies the
		// dictionary as a signature.
		return VersionEntry.TYPE.SIG;
	}

	/**
	 * 辞書のVersionEntryを生成し、指定されたMapに格納する。
	 * @param type	辞書タイプ
	 * @param nIncrementalUpdateVer	増分更新世代番号
	 * @param oMap	[out]VersionEntryを格納するMap
	 * @param pdfDict	辞書
	 * @param oObjNo	Mapのキーとするオブジェクト番号
	 * @throws PAdESParseException
	 * 増分更新世代番号が負数の場合
	 */
	private void updateDictionary(VersionEntry.TYPE type, int nIncrementalUpdateVer, TreeMap<Integer, VersionEntry> oMap,
															PDFObjectDictionary pdfDict, Integer oObjNo)
																		throws PAdESParseException {
		// 増分更新世代番号が負数だったら、不正
		if(nIncrementalUpdateVer < 0){
			// The message names the object number, or states that it is unset when oObjNo is null;
			// it is logged at FINER and then thrown, so no entry is stored.
			String sErr = null;
			if(oObjNo != null){
				sErr = "object number(" + oObjNo.intValue() + ")" + "の増分更新世代番号が負数";
			}
			else{
				sErr = "object number(未設定)" + "の増分更新世代番号が負数";
			}
			PAdESParseException e = new PAdESParseException(sErr);
			PAdESLogManager.getLogger().log(Level.FINER, sErr);
			throw e;
		}
		// Each new entry starts without a predecessor. put replaces any entry already stored under
		// the same object number, so the last dictionary seen for a number is the one kept.
		VersionEntry oEntry = new VersionEntry(type, pdfDict, nIncrementalUpdateVer);
		oMap.put(oObjNo, oEntry);
	}

}
