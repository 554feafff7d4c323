/*
 * Stand-in for the PDF library's null object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** The PDF null. */
public class PDFObjectNull extends PDFObject {
	private static final long serialVersionUID = 1L;

	@Override
	public void write(PDFByteArrayOutputStream pbaos) {
		pbaos.writeString("null");
	}
}
