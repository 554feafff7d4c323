/*
 * Stand-in for the PDF library's indirect reference object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A reference "n g R" to an indirect object of a document. */
public class PDFObjectLink extends PDFObject {
	private static final long serialVersionUID = 1L;
	private final transient PDFStructure m_oStructure;
	private final int m_nObjNum;
	private final int m_nObjGen;

	public PDFObjectLink(PDFStructure oStructure, int nObjNum, int nObjGen) {
		m_oStructure = oStructure;
		m_nObjNum = nObjNum;
		m_nObjGen = nObjGen;
	}

	public int getObjNum() {
		return m_nObjNum;
	}

	public int getObjGen() {
		return m_nObjGen;
	}

	/** The referenced value; a reference to a missing object is the null object. */
	@Override
	PDFObject resolve() throws PDFPaserException {
		PDFBodyObject oBody = m_oStructure == null ? null : m_oStructure.getBodyObject(m_nObjNum);
		if (oBody == null) {
			return new PDFObjectNull();
		}
		return oBody.getObj();
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) {
		pbaos.writeString(m_nObjNum + " " + m_nObjGen + " R");
	}
}
