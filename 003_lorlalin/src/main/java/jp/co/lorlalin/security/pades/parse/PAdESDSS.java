/*
 * Represents the document security store (DSS) of a PDF: the certificates (/Certs) and CRLs
 * (/CRLs) of all its signatures and DTSs, each an indirect stream, and the optional /VRI. It is
 * either read from an existing DSS dictionary or built as a new indirect object of a
 * PDFStructure; updateEntries adds what is missing to an existing DSS in place.
 */
package jp.co.lorlalin.security.pades.parse;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectArray;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectName;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectStream;

/**
 * DSS辞書を管理する
 */
public final class PAdESDSS extends AbstractPAdESElement {

	/** DSS辞書 */
	private PDFObjectDictionary m_pdfDSS;
	/** VRI */
	private PAdESVRI m_oVRI;
	/** Certs配列 */
	private ArrayList<X509Certificate> m_vCerts = new ArrayList<X509Certificate>();
	/** CRLs配列 */
	private ArrayList<X509CRL> m_vCRLs = new ArrayList<X509CRL>();

	/**
	 * コンストラクタ(生成)
	 * @param pdfStrct 生成対象PDF構造
	 * @param oVRI VRI(nullの場合はVRIエントリなし)
	 * @param vCerts 証明書
	 * @param vCRLs CRL
	 * @throws PAdESParseException 生成に失敗した場合
	 */
	public PAdESDSS(PDFStructure pdfStrct, PAdESVRI oVRI, ArrayList<X509Certificate> vCerts,
			ArrayList<X509CRL> vCRLs) throws PAdESParseException {
		m_pdfDSS = new PDFObjectDictionary();
		PAdESParseUtil.addEntryToDictionary(m_pdfDSS, "/Type", new PDFObjectName("DSS"));
		PAdESParseUtil.addObjectToDocument(pdfStrct, m_pdfDSS);
		updateEntries(oVRI, vCerts, vCRLs);
	}

	/**
	 * コンストラクタ(解析)
	 * @param pdfDSS DSS辞書
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	public PAdESDSS(PDFObjectDictionary pdfDSS) throws PAdESParseException {
		m_pdfDSS = pdfDSS;
		for (byte[] b : streams("/Certs")) {
			m_vCerts.add(PAdESParseUtil.decodeCert(b));
		}
		for (byte[] b : streams("/CRLs")) {
			m_vCRLs.add(PAdESParseUtil.decodeCRL(b));
		}
		PDFObjectDictionary pdfVRI = PAdESParseUtil.getDictionaryEntry(pdfDSS, "/VRI");
		if (pdfVRI != null) {
			m_oVRI = new PAdESVRI(pdfVRI);
		}
	}

	/**
	 * VRIを置き換え、まだない証明書とCRLを追加する
	 * @param oVRI VRI(nullの場合は置き換えない)
	 * @param vCerts 証明書
	 * @param vCRLs CRL
	 * @throws PAdESParseException 追加に失敗した場合
	 */
	public void updateEntries(PAdESVRI oVRI, ArrayList<X509Certificate> vCerts,
			ArrayList<X509CRL> vCRLs) throws PAdESParseException {
		PDFStructure pdfStrct = m_pdfDSS.getStructure();
		if (oVRI != null) {
			PAdESParseUtil.addEntryToDictionary(m_pdfDSS, "/VRI",
					PAdESParseUtil.getIndirectObject(oVRI.getDictionary()));
			m_oVRI = oVRI;
		}
		PDFObjectArray pdfCerts = array("/Certs");
		for (int i = 0; vCerts != null && i < vCerts.size(); i++) {
			if (!m_vCerts.contains(vCerts.get(i))) {
				pdfCerts.add(stream(pdfStrct, PAdESParseUtil.encodeCert(vCerts.get(i))));
				m_vCerts.add(vCerts.get(i));
			}
		}
		PDFObjectArray pdfCRLs = array("/CRLs");
		for (int i = 0; vCRLs != null && i < vCRLs.size(); i++) {
			if (!m_vCRLs.contains(vCRLs.get(i))) {
				pdfCRLs.add(stream(pdfStrct, PAdESParseUtil.encodeCRL(vCRLs.get(i))));
				m_vCRLs.add(vCRLs.get(i));
			}
		}
	}

	/**
	 * VRIを取得する
	 * @return VRI。ない場合はnull
	 */
	public PAdESVRI getVRI() {
		return m_oVRI;
	}

	/**
	 * 証明書を取得する
	 * @return 証明書
	 */
	public ArrayList<X509Certificate> getCerts() {
		return m_vCerts;
	}

	/**
	 * CRLを取得する
	 * @return CRL
	 */
	public ArrayList<X509CRL> getCRLs() {
		return m_vCRLs;
	}

	/**
	 * 1つ旧いバージョンのDSSを取得する
	 * @return 旧バージョン。ない場合はnull
	 */
	public PAdESDSS getPreviousVersion() {
		return (PAdESDSS) getPreviousVersionElement();
	}

	@Override
	public int getObjectNumber() {
		return PAdESParseUtil.getObjectNumber(m_pdfDSS);
	}

	@Override
	public int getGenerationNumber() {
		return PAdESParseUtil.getGenerationNumber(m_pdfDSS);
	}

	@Override
	boolean instanceOf(AbstractPAdESElement obj) {
		return obj instanceof PAdESDSS;
	}

	@Override
	void toStringSub(StringBuilder oBuf) {
		oBuf.append(" m_pdfDSS: ").append(m_pdfDSS);
		oBuf.append(" m_oVRI: ").append(m_oVRI);
		oBuf.append(" m_vCerts: ").append(m_vCerts);
		oBuf.append(" m_vCRLs: ").append(m_vCRLs);
	}

	PDFObjectDictionary getDictionary() {
		return m_pdfDSS;
	}

	/** The decoded streams of an array entry of the DSS. */
	private ArrayList<byte[]> streams(String sKey) {
		ArrayList<byte[]> v = new ArrayList<byte[]>();
		PDFObjectArray pdfArray = PAdESParseUtil.getArrayEntry(m_pdfDSS, sKey);
		for (int i = 0; pdfArray != null && i < pdfArray.size(); i++) {
			PDFObject pdfObj = PAdESParseUtil.getEntryOfArray(pdfArray, i);
			if (PAdESParseUtil.isStream(pdfObj)) {
				v.add(PAdESParseUtil.getBytesOfStream((PDFObjectStream) pdfObj));
			}
		}
		return v;
	}

	/** The array entry of the DSS, added when missing. */
	private PDFObjectArray array(String sKey) throws PAdESParseException {
		PDFObjectArray pdfArray = PAdESParseUtil.getArrayEntry(m_pdfDSS, sKey);
		if (pdfArray == null) {
			pdfArray = PAdESParseUtil.generateArrayObject();
			PAdESParseUtil.addEntryToDictionary(m_pdfDSS, sKey, pdfArray);
		}
		return pdfArray;
	}

	/** A new indirect stream holding the data; returns the reference to it. */
	private static PDFObject stream(PDFStructure pdfStrct, byte[] bData) throws PAdESParseException {
		PDFObjectStream pdfStream = PAdESParseUtil.generateStreamObject(bData);
		PAdESParseUtil.addObjectToDocument(pdfStrct, pdfStream);
		return PAdESParseUtil.getIndirectObject(pdfStream);
	}
}
