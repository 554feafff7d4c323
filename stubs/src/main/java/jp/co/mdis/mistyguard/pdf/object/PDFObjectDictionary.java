/*
 * Stand-in for the PDF library's dictionary object (jp.co.mdis.mistyguard.pdf.object).
 * Entries keep the order in which they were added, and are written in that order.
 */
package jp.co.mdis.mistyguard.pdf.object;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF dictionary; keys are names written with their leading slash ("/Type"). */
public class PDFObjectDictionary extends PDFObject {
	private static final long serialVersionUID = 1L;
	private final LinkedHashMap<String, PDFObject> m_oElements = new LinkedHashMap<String, PDFObject>();

	/** Adds an entry, or replaces the value of an existing key in its place. */
	public void addElement(String sKey, PDFObject oValue) throws PDFPaserException {
		if (sKey == null || oValue == null) {
			throw new PDFPaserException("dictionary key or value is null");
		}
		m_oElements.put(key(sKey), oValue);
	}

	/** The value of a key with references resolved, or null when the key is absent. */
	public PDFObject getObject(String sKey) throws PDFPaserException {
		PDFObject o = m_oElements.get(key(sKey));
		return o == null ? null : o.resolve();
	}

	/** The value of a key as stored (a reference stays a reference), or null. */
	public PDFObject getRawObject(String sKey) {
		return m_oElements.get(key(sKey));
	}

	public void removeElement(String sKey) throws PDFPaserException {
		m_oElements.remove(key(sKey));
	}

	/** All entries, with references resolved. */
	public Hashtable<String, PDFObject> getElements() {
		Hashtable<String, PDFObject> t = new Hashtable<String, PDFObject>();
		for (Map.Entry<String, PDFObject> e : m_oElements.entrySet()) {
			try {
				t.put(e.getKey(), e.getValue().resolve());
			} catch (PDFPaserException ex) {
				t.put(e.getKey(), new PDFObjectNull());
			}
		}
		return t;
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, java.io.IOException {
		pbaos.writeString("<<");
		for (Map.Entry<String, PDFObject> e : m_oElements.entrySet()) {
			PDFObjectName.writeName(pbaos, e.getKey().substring(1));
			pbaos.write(' ');
			e.getValue().write(pbaos);
		}
		pbaos.writeString(">>");
	}

	private static String key(String sKey) {
		return sKey.startsWith("/") ? sKey : "/" + sKey;
	}
}
