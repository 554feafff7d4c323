/*
 * Represents the /VRI dictionary of a DSS: for each signature or DTS, keyed by the upper-case
 * base16 SHA-1 of its /Contents, a VRI value with the validation data of that signature. It is
 * either read from an existing dictionary or built as a new indirect object of a PDFStructure,
 * each value also becoming an indirect object; updateEntries adds or replaces values in place.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.HashMap;
import java.util.Map;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;

/**
 * DSS辞書のVRIエントリ(VRI辞書)を管理する
 */
public final class PAdESVRI extends AbstractPAdESElement {

	/** VRI辞書 */
	private PDFObjectDictionary m_pdfVRI;
	/** 署名のSHA-1ハッシュ値(16進大文字)をキーとするVRI値 */
	private HashMap<String, PAdESVRIValue> m_vValues = new HashMap<String, PAdESVRIValue>();
	/** VRI値を追加するPDF構造(生成時のみ) */
	private PDFStructure m_pdfStrct;

	/**
	 * コンストラクタ(生成)
	 * @param pdfStrct 生成対象PDF構造
	 * @param vValues キーとVRI値
	 * @throws PAdESParseException 生成に失敗した場合
	 */
	public PAdESVRI(PDFStructure pdfStrct, HashMap<String, PAdESVRIValue> vValues)
			throws PAdESParseException {
		m_pdfStrct = pdfStrct;
		m_pdfVRI = new PDFObjectDictionary();
		updateEntries(vValues);
		PAdESParseUtil.addObjectToDocument(pdfStrct, m_pdfVRI);
	}

	/**
	 * コンストラクタ(解析)
	 * @param pdfVRI VRI辞書
	 * @throws PAdESParseException 解析に失敗した場合
	 */
	public PAdESVRI(PDFObjectDictionary pdfVRI) throws PAdESParseException {
		m_pdfVRI = pdfVRI;
		m_pdfStrct = pdfVRI.getStructure();
		for (Map.Entry<String, PDFObject> e : pdfVRI.getElements().entrySet()) {
			if (PAdESParseUtil.isDictionary(e.getValue())) {
				m_vValues.put(e.getKey().substring(1).toUpperCase(),
						new PAdESVRIValue((PDFObjectDictionary) e.getValue()));
			}
		}
	}

	/**
	 * VRI値を追加または置換する
	 * @param vValues キーとVRI値
	 * @throws PAdESParseException 追加に失敗した場合
	 */
	public void updateEntries(HashMap<String, PAdESVRIValue> vValues) throws PAdESParseException {
		if (vValues == null) {
			return;
		}
		for (Map.Entry<String, PAdESVRIValue> e : vValues.entrySet()) {
			PDFObjectDictionary pdfValue = e.getValue().getDictionary();
			if (pdfValue.getBody() == null) {
				PAdESParseUtil.addObjectToDocument(m_pdfStrct, pdfValue);
			}
			PAdESParseUtil.addEntryToDictionary(m_pdfVRI, e.getKey().toUpperCase(),
					PAdESParseUtil.getIndirectObject(pdfValue));
			m_vValues.put(e.getKey().toUpperCase(), e.getValue());
		}
	}

	/**
	 * 全VRI値を取得する
	 * @return キーとVRI値
	 */
	public HashMap<String, PAdESVRIValue> getVRIValues() {
		return m_vValues;
	}

	/**
	 * VRI値を取得する
	 * @param sKey 署名のSHA-1ハッシュ値(16進)
	 * @return VRI値。ない場合はnull
	 */
	public PAdESVRIValue getVRIValue(String sKey) {
		return sKey == null ? null : m_vValues.get(sKey.toUpperCase());
	}

	/**
	 * 1つ旧いバージョンのVRIを取得する
	 * @return 旧バージョン。ない場合はnull
	 */
	public PAdESVRI getPreviousVersion() {
		return (PAdESVRI) getPreviousVersionElement();
	}

	@Override
	public int getObjectNumber() {
		return PAdESParseUtil.getObjectNumber(m_pdfVRI);
	}

	@Override
	public int getGenerationNumber() {
		return PAdESParseUtil.getGenerationNumber(m_pdfVRI);
	}

	@Override
	boolean instanceOf(AbstractPAdESElement obj) {
		return obj instanceof PAdESVRI;
	}

	@Override
	void toStringSub(StringBuilder oBuf) {
		oBuf.append(" m_pdfVRI: ").append(m_pdfVRI);
		oBuf.append(" m_vValues: ").append(m_vValues);
	}

	PDFObjectDictionary getDictionary() {
		return m_pdfVRI;
	}
}
