/*
 * Represents one VRI value dictionary of a DSS together with its certificates and CRLs. The object
 * is built in one of two ways. The first constructor writes every non-null certificate and CRL
 * into the given PDFStructure as a new stream. It then builds a dictionary with /Type VRI and
 * arrays of indirect references to those streams. The second constructor decodes the /Cert and
 * /CRL stream arrays of an existing dictionary. Either way the dictionary is stored, and the TS,
 * TU, Type and object-number getters read from it; the certificate and CRL lists stay null when
 * nothing was found or written.
 */
package jp.co.lorlalin.security.pades.parse;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectArray;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectLink;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectName;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectStream;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * DSS辞書VRIエントリのパラメータ(VRI値辞書)を管理する
 */
public final class PAdESVRIValue extends AbstractPAdESElement {

	/** VRI値辞書 */
	private PDFObjectDictionary m_pdfVRIValue;
	/** Cert配列 */
	private ArrayList<X509Certificate> m_vCerts;
	/** CRL配列 */
	private ArrayList<X509CRL> m_vCRLs;

	/**
	 * コンストラクタ
	 *
	 * @param pdfStrct 生成対象PDF構造
	 * @param vCerts DSS辞書の証明書配列
	 * @param vCRLs DSS辞書のCRL配列
	 * @throws PAdESParseException パラメータが不正の場合
	 */
	public PAdESVRIValue(
			PDFStructure pdfStrct,
			ArrayList<X509Certificate> vCerts,
			ArrayList<X509CRL> vCRLs
	) throws PAdESParseException {
		// Only pdfStrct is checked here. vCerts and vCRLs go to generate unchecked, where
		// AdESUtil.getCollectionSize sizes them.
		if(pdfStrct == null) {
			PAdESParseException e = new PAdESParseException("VRI値生成パラメータがnull");
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, "VRI値生成時にパラメータがnull", e);
			throw e;
		}

		generate(pdfStrct, vCerts, vCRLs);
	}

	/**
	 * コンストラクタ
	 *
	 * @param pdfDict VRI値辞書
	 * @throws PAdESParseException パラメータが不正の場合
	 */
	public PAdESVRIValue(PDFObjectDictionary pdfDict) throws PAdESParseException {
		if(PAdESUtil.isNull(pdfDict)) {
			PAdESParseException e = new PAdESParseException("パラメータ(VRI値辞書)がnull");
			Logger log = PAdESLogManager.getLogger();
			log.log(Level.SEVERE, "VRIValue解析対象パラメータ(VRI値辞書)がnull", e);
			throw e;
		}

		analyze(pdfDict);
	}

	/**
	 * TS値(タイムスタンプ)を取得する
	 * @return TS値
	 */
	public byte[] getTS() {
		// generate never adds /TS or /TU, so on a generated instance these getters depend on how
		// PAdESParseUtil treats a missing entry.
		return PAdESParseUtil.getStreamEntryValue(getDictionary(), "/TS");
	}

	/**
	 * TU値(オブジェクト更新日時)を取得する
	 * @return TU値
	 */
	public Date getTU() {
		return PAdESParseUtil.getDateEntryValue(getDictionary(), "/TU");
	}

	/**
	 * Type値を取得する
	 * @return Type値
	 */
	public String getType() {
		return PAdESParseUtil.getNameEntryValue(getDictionary(), "/Type");
	}

	/**
	 * Cert配列(証明書配列)を取得する
	 * @return Cert配列
	 */
	public ArrayList<X509Certificate> getCerts() {
		// The stored list itself is returned, so changes by the caller alter this object. It is
		// null rather than empty when no certificate was decoded or written.
		return m_vCerts;
	}

	/**
	 * CRL配列を取得する
	 * @return CRL配列
	 */
	public ArrayList<X509CRL> getCRLs() {
		return m_vCRLs;
	}

	/**
	 * PDFオブジェクト番号を取得する
	 * @return PDFオブジェクト番号
	 */
	@Override
	public int getObjectNumber() {
		return PAdESParseUtil.getObjectNumber(getDictionary());
	}

	/**
	 * PDFオブジェクト世代を取得する
	 * @return PDFオブジェクト世代
	 */
	@Override
	public int getGenerationNumber() {
		return PAdESParseUtil.getGenerationNumber(getDictionary());
	}

	/**
	 * 直前版PDFオブジェクトを取得する
	 * @return 直前版PDFオブジェクト
	 */
	public PAdESVRIValue getPreviousVersion() {
		return (PAdESVRIValue)getPreviousVersionElement();
	}

	/** {@inheritDoc} */
	@Override
	boolean instanceOf(AbstractPAdESElement obj) {
		return obj instanceof PAdESVRIValue;
	}

	/** {@inheritDoc} */
	@Override
	void toStringSub(StringBuilder oBuf) {
		oBuf.append(" m_pdfVRIValue: ").append(m_pdfVRIValue);
		oBuf.append(" m_vCerts: ").append(m_vCerts);
		oBuf.append(" m_vCRLs: ").append(m_vCRLs);
	}

	/**
	 * PDF辞書オブジェクトを取得する
	 * @return PDF辞書オブジェクト
	 */
	PDFObjectDictionary getDictionary() {
		return m_pdfVRIValue;
	}

	/**
	 * VRI値辞書を解析する
	 * @param pdfDict VRI値辞書
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	private void analyze(PDFObjectDictionary pdfDict) throws PAdESParseException {
		// Certificates and CRLs are decoded before the dictionary is stored, so a decoding
		// exception leaves the constructor before setDictionary runs.
		analyzeCertsEntry(pdfDict);
		analyzeCRLEntry(pdfDict);

		setDictionary(pdfDict);
	}

	/**
	 * Cert配列を解析する
	 * @param pdfDict VRI値辞書
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	private void analyzeCertsEntry(PDFObjectDictionary pdfDict) throws PAdESParseException {
		PDFObject pdfObjArray = PAdESParseUtil.getEntryOfDictionary(pdfDict, "/Cert");
		// A /Cert entry that is not an array is ignored. Inside the array, items that are not
		// streams and streams whose bytes are null are skipped. For example, [stream, 5, stream]
		// yields a list of two certificates.
		if(PAdESParseUtil.isArray(pdfObjArray)) {
			PDFObjectArray pdfArray = (PDFObjectArray)pdfObjArray;
			int nSize = pdfArray.size();
			ArrayList<X509Certificate> vCerts = new ArrayList<X509Certificate>();
			for(int i = 0; i < nSize; i++) {
				PDFObject pdfObjStream = PAdESParseUtil.getEntryOfArray(pdfArray, i);
				if(PAdESParseUtil.isStream(pdfObjStream)) {
					PDFObjectStream pdfStream = (PDFObjectStream)pdfObjStream;
					byte[] bCert = PAdESParseUtil.getBytesOfStream(pdfStream);
					if(bCert != null) {
						vCerts.add(PAdESParseUtil.decodeCert(bCert));
					}
				}
			}
			// An empty result is not stored, which keeps m_vCerts null instead of an empty list.
			if(vCerts.size() > 0) {
				setCerts(vCerts);
			}
		}
	}

	/**
	 * CRL配列を解析する
	 * @param pdfDict VRI値辞書
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	private void analyzeCRLEntry(PDFObjectDictionary pdfDict) throws PAdESParseException {
		PDFObject pdfObjArray = PAdESParseUtil.getEntryOfDictionary(pdfDict, "/CRL");
		// Follows the same skipping rules as the /Cert entry: non-arrays, non-stream items and
		// null stream bytes are ignored, and an empty result leaves m_vCRLs null.
		if(PAdESParseUtil.isArray(pdfObjArray)) {
			PDFObjectArray pdfArray = (PDFObjectArray)pdfObjArray;
			int nSize = pdfArray.size();
			ArrayList<X509CRL> vCRLs = new ArrayList<X509CRL>();
			for(int i = 0; i < nSize; i++) {
				PDFObject pdfObjStream = PAdESParseUtil.getEntryOfArray(pdfArray, i);
				if(PAdESParseUtil.isStream(pdfObjStream)) {
					PDFObjectStream pdfStream = (PDFObjectStream)pdfObjStream;
					byte[] bCRL = PAdESParseUtil.getBytesOfStream(pdfStream);
					if(bCRL != null) {
						vCRLs.add(PAdESParseUtil.decodeCRL(bCRL));
					}
				}
			}
			if(vCRLs.size() > 0) {
				setCRLs(vCRLs);
			}
		}
	}

	/**
	 * 生成する
	 * @param pdfStrct 生成対象PDF構造
	 * @param vCerts DSS辞書の証明書配列
	 * @param vCRLs DSS辞書のCRL配列
	 * @throws PAdESParseException パラメータが不正の場合
	 */
	private void generate(
			PDFStructure pdfStrct,
			ArrayList<X509Certificate> vCerts,
			ArrayList<X509CRL> vCRLs
	) throws PAdESParseException {
		//VRI値生成済み証明書配列
		ArrayList<X509Certificate> vCertsM = new ArrayList<X509Certificate>();
		//VRI値生成済みCRL配列
		ArrayList<X509CRL> vCRLsM = new ArrayList<X509CRL>();

		//パラメータのDSS.Cert配列からVRI.Cert配列を生成
		int nCertSize = AdESUtil.getCollectionSize(vCerts);
		X509Certificate oCert = null;
		PDFObjectStream pdfStreamCert = null;
		//証明書ストリーム配列
		ArrayList<PDFObjectLink> vCertStreams = new ArrayList<PDFObjectLink>();
		// Only non-null certificates produce a stream, and vCertsM records exactly those. getCerts
		// therefore lines up index for index with the /Cert array. For example, [c1, null, c2]
		// yields two streams and vCertsM [c1, c2].
		for(int i = 0; i < nCertSize; i++) {
			oCert = vCerts.get(i);
			if(oCert != null) {
				pdfStreamCert = PAdESParseUtil.generateStreamObject(PAdESParseUtil.encodeCert(oCert));
				//文書にストリームを追加
				PAdESParseUtil.addObjectToDocument(pdfStrct, pdfStreamCert);
				// The array holds an indirect reference to the stream just added to the document,
				// not the stream inline.
				vCertStreams.add(PAdESParseUtil.getIndirectObject(pdfStreamCert));
				vCertsM.add(oCert);
			}
		}

		//パラメータのDSS.CRL配列からVRI.CRL配列を生成
		int nCRLSize = AdESUtil.getCollectionSize(vCRLs);
		X509CRL oCRL = null;
		PDFObjectStream pdfStreamCRL = null;
		//CRLストリーム配列
		ArrayList<PDFObjectLink> vCRLStreams = new ArrayList<PDFObjectLink>();
		for(int i = 0; i < nCRLSize; i++) {
			oCRL = vCRLs.get(i);
			// Null CRLs are skipped in the same way, so vCRLsM lines up with the /CRL array.
			if(oCRL != null) {
				pdfStreamCRL = PAdESParseUtil.generateStreamObject(PAdESParseUtil.encodeCRL(oCRL));
				//文書にストリームを追加
				PAdESParseUtil.addObjectToDocument(pdfStrct, pdfStreamCRL);
				vCRLStreams.add(PAdESParseUtil.getIndirectObject(pdfStreamCRL));
				vCRLsM.add(oCRL);
			}
		}

		//DSS辞書のVRIエントリを生成
		PDFObjectDictionary pdfVRIValue = new PDFObjectDictionary();
		// /Type is always written. /Cert and /CRL are added only when at least one stream was
		// written, so empty or all-null inputs give a dictionary with /Type alone.
		PAdESParseUtil.addEntryToDictionary(pdfVRIValue,
				"/Type",
				new PDFObjectName("VRI")
		);
		if(vCertStreams.size() > 0) {
			PAdESParseUtil.addEntryToDictionary(pdfVRIValue,
					"/Cert",
					PAdESParseUtil.generateArrayObject(vCertStreams)
			);
			setCerts(vCertsM);
		}
		if(vCRLStreams.size() > 0) {
			PAdESParseUtil.addEntryToDictionary(pdfVRIValue,
					"/CRL",
					PAdESParseUtil.generateArrayObject(vCRLStreams)
			);
			setCRLs(vCRLsM);
		}
		// The dictionary is stored last, after all streams have been added to pdfStrct.
		setDictionary(pdfVRIValue);
	}

	/**
	 * Cert配列を設定する
	 * @param vCerts Cert配列
	 */
	private void setCerts(ArrayList<X509Certificate> vCerts) {
		m_vCerts = vCerts;
	}

	/**
	 * PDF辞書オブジェクトを設定する
	 * @param pdfValue PDF辞書オブジェクト
	 */
	private void setDictionary(PDFObjectDictionary pdfValue) {
		m_pdfVRIValue = pdfValue;
	}

	/**
	 * CRL配列を設定する
	 * @param vCRLs CRL配列
	 */
	private void setCRLs(ArrayList<X509CRL> vCRLs) {
		m_vCRLs = vCRLs;
	}
}
