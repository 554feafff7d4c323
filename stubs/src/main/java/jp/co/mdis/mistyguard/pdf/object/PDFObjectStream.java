/*
 * Stand-in for the PDF library's stream object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF stream: a dictionary and its (encoded) data. */
public class PDFObjectStream extends PDFObject {
	private static final long serialVersionUID = 1L;
	private PDFObjectDictionary m_oDict = new PDFObjectDictionary();
	private byte[] m_bRaw = new byte[0];
	/** Decoder of a stream read from a file (its filters applied), or null for plain data. */
	private transient Callable<InputStream> m_oDecoder;

	public PDFObjectStream() throws PDFPaserException {
	}

	/** A stream read from a file: its dictionary, its raw data and the decoder of its filters. */
	public PDFObjectStream(PDFObjectDictionary oDict, byte[] bRaw, Callable<InputStream> oDecoder) {
		m_oDict = oDict;
		m_bRaw = bRaw;
		m_oDecoder = oDecoder;
	}

	public PDFObjectDictionary getDictionary() {
		return m_oDict;
	}

	/** Sets unfiltered data. */
	public void setStream(byte[] bData) throws PDFPaserException {
		if (bData == null) {
			throw new PDFPaserException("stream data is null");
		}
		m_oDict.removeElement("/Filter");
		m_oDict.removeElement("/DecodeParms");
		m_bRaw = bData;
		m_oDecoder = null;
	}

	/** The data with the stream's filters applied. */
	public byte[] decodeFilter() throws PDFPaserException {
		if (m_oDecoder == null) {
			return m_bRaw.clone();
		}
		try (InputStream in = m_oDecoder.call()) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new PDFPaserException("stream decode failed", e);
		}
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		m_oDict.addElement("/Length", new PDFObjectNumber(m_bRaw.length));
		m_oDict.write(pbaos);
		pbaos.writeString("\nstream\n");
		pbaos.write(m_bRaw);
		pbaos.writeString("\nendstream");
	}
}
