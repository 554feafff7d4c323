/*
 * Stand-in for the PDF library's indirect object holder (jp.co.mdis.mistyguard.pdf.bodyobject):
 * object number, generation, the incremental update that last defined it, and its value.
 */
package jp.co.mdis.mistyguard.pdf.bodyobject;

import java.util.concurrent.Callable;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;

/** One indirect object "n g obj ... endobj" of a document. */
public class PDFBodyObject {
	private final PDFStructure m_oStructure;
	private final int m_nObjNum;
	private final int m_nObjGen;
	private int m_nUpdateNumber;
	private PDFObject m_oObj;
	private Callable<PDFObject> m_oLoader;

	/**
	 * @param nUpdateNumber the incremental update (0 = the original file) that last wrote it,
	 * or -1 for an object not written yet
	 * @param oLoader reads the value on first use (null when oObj is given)
	 */
	public PDFBodyObject(PDFStructure oStructure, int nObjNum, int nObjGen, int nUpdateNumber,
			PDFObject oObj, Callable<PDFObject> oLoader) {
		m_oStructure = oStructure;
		m_nObjNum = nObjNum;
		m_nObjGen = nObjGen;
		m_nUpdateNumber = nUpdateNumber;
		m_oObj = oObj;
		m_oLoader = oLoader;
	}

	/** The value, read from the file on first use. */
	public PDFObject getObj() throws PDFPaserException {
		if (m_oObj == null && m_oLoader != null) {
			try {
				m_oObj = m_oLoader.call();
			} catch (Exception e) {
				throw new PDFPaserException("cannot read object " + m_nObjNum + " " + m_nObjGen, e);
			}
			m_oLoader = null;
		}
		return m_oObj;
	}

	/** The value if already read, else null. */
	public PDFObject peekObj() {
		return m_oObj;
	}

	public int getUpdateNumber() {
		return m_nUpdateNumber;
	}

	public void setUpdateNumber(int nUpdateNumber) {
		m_nUpdateNumber = nUpdateNumber;
	}

	public PDFStructure getStructure() {
		return m_oStructure;
	}

	public int getObjNum() {
		return m_nObjNum;
	}

	public int getObjGen() {
		return m_nObjGen;
	}
}
