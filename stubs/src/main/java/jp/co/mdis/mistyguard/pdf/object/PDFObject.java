/*
 * Stand-in for the PDF library's object model base class (jp.co.mdis.mistyguard.pdf.object).
 * Every PDF value (dictionary, array, name, string, number, boolean, null, stream, reference)
 * extends it and writes its own PDF syntax.
 */
package jp.co.mdis.mistyguard.pdf.object;

import java.io.IOException;
import java.io.Serializable;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF value. */
public abstract class PDFObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The indirect object that holds this value (directly or nested), or null for a loose value. */
	private transient PDFBodyObject m_oBody;

	/** Writes the PDF syntax of this value. */
	public abstract void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException;

	/** The indirect object holding this value, or null. */
	public PDFBodyObject getBody() {
		return m_oBody;
	}

	/** The document holding this value, or null. */
	public PDFStructure getStructure() {
		return m_oBody == null ? null : m_oBody.getStructure();
	}

	/** A reference to this value; it must be the value of an indirect object. */
	public PDFObjectLink getObjectLink() throws PDFPaserException {
		if (m_oBody == null || m_oBody.peekObj() != this) {
			throw new PDFPaserException("not an indirect object");
		}
		return new PDFObjectLink(m_oBody.getStructure(), m_oBody.getObjNum(), m_oBody.getObjGen());
	}

	/** Sets the holding indirect object (done by the document when it reads or adds an object). */
	public void setBody(PDFBodyObject oBody) {
		m_oBody = oBody;
	}

	/** A reference resolves to its target; other values are themselves. */
	PDFObject resolve() throws PDFPaserException {
		return this;
	}

	@Override
	public String toString() {
		PDFByteArrayOutputStream o = new PDFByteArrayOutputStream();
		try {
			write(o);
		} catch (Exception e) {
			return getClass().getSimpleName();
		}
		return o.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
