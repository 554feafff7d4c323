/*
 * Stand-in for the PDF library's document structure (jp.co.mdis.mistyguard.pdf): a PDF with its
 * incremental updates, its indirect objects in an own small object model, and an incremental
 * update writer. PDFBox reads the file (xref tables or streams, object streams); this class turns
 * what it reads into the object model and writes new and changed objects after the original bytes.
 */
package jp.co.mdis.mistyguard.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;

import jp.co.mdis.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectArray;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectBoolean;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectLink;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectName;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectNull;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectStream;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectString;
import jp.co.mdis.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A loaded PDF document. */
public class PDFStructure {

	/** Option key: load the version that many incremental updates before the last (Integer). */
	public static final String OPTION_TAG_X_GEN_NUM = "OPTION_TAG_X_GEN_NUM";

	private static final byte[] EOF = "%%EOF".getBytes(StandardCharsets.ISO_8859_1);

	private byte[] m_bPdf;
	private int m_nUpdateNumber;
	private final TreeMap<Integer, PDFBodyObject> m_oBodies = new TreeMap<Integer, PDFBodyObject>();
	/** Serialized form of each read object as read, to tell which ones changed. */
	private final HashMap<Integer, byte[]> m_oSnapshots = new HashMap<Integer, byte[]>();
	private PDFObject m_oRootRef;
	private PDFObject m_oInfoRef;
	private PDFObject m_oId;
	private int m_nSize;
	private long m_nStartXref;
	private boolean m_fXrefStream;
	private PDFEncryptInfo m_oCryptInfo = null;
	/** What the last getUpdatePDFBytes wrote, for getUpdatePDFBytesWithRefresh. */
	private HashMap<Integer, byte[]> m_oLastWritten;
	private long m_nLastXref;
	private int m_nLastSize;

	/**
	 * Reads a PDF.
	 * @param bPdf the file
	 * @param oOption null, or {@link #OPTION_TAG_X_GEN_NUM} mapped to how many updates to go back
	 */
	public PDFStructure(byte[] bPdf, Hashtable oOption) throws PDFPaserException {
		if (bPdf == null || bPdf.length == 0) {
			throw new PDFPaserException("no PDF data");
		}
		ArrayList<Integer> vEnds = revisionEnds(bPdf);
		if (vEnds.isEmpty()) {
			throw new PDFPaserException("no %%EOF marker: not a PDF");
		}
		Object oBack = oOption == null ? null : oOption.get(OPTION_TAG_X_GEN_NUM);
		int nKeep = vEnds.size() - (oBack instanceof Integer ? (Integer) oBack : 0);
		if (nKeep < 1) {
			throw new PDFPaserException("the PDF has no such earlier version");
		}
		m_bPdf = Arrays.copyOf(bPdf, vEnds.get(nKeep - 1));
		load();
	}

	/**
	 * Counts the incremental updates of a PDF (0 for a file written once).
	 * @param fLinearized [out] element 0 is set to whether the file is linearized
	 */
	public static int getUpdateNumber(byte[] bPdf, boolean[] fLinearized) throws PDFPaserException {
		ArrayList<Integer> vEnds = revisionEnds(bPdf);
		if (vEnds.isEmpty()) {
			throw new PDFPaserException("no %%EOF marker: not a PDF");
		}
		if (fLinearized != null && fLinearized.length > 0) {
			byte[] bHead = Arrays.copyOf(bPdf, Math.min(bPdf.length, 1024));
			fLinearized[0] = ByteArrayUtil.indexOfByteArray(bHead, "/Linearized".getBytes(), 0) >= 0;
		}
		return vEnds.size() - 1;
	}

	/** The number of incremental updates of this version (0 for a file written once). */
	public int getUpdateNumber() {
		return m_nUpdateNumber;
	}

	/** The bytes of the PDF as loaded (or as last written by getUpdatePDFBytesWithRefresh). */
	public byte[] getCurrentPdfBin() {
		return m_bPdf.clone();
	}

	/** Encryption settings; encrypted files are refused on load, so this is null. */
	public PDFEncryptInfo getCryptInfo() {
		return m_oCryptInfo;
	}

	/** The document catalog. */
	public PDFObject getRoot() {
		try {
			PDFBodyObject oBody = getBodyObject(((PDFObjectLink) m_oRootRef).getObjNum());
			return oBody == null ? null : oBody.getObj();
		} catch (PDFPaserException e) {
			return null;
		}
	}

	/** One more than the highest object number. */
	public int size() {
		return m_oBodies.isEmpty() ? m_nSize : Math.max(m_nSize, m_oBodies.lastKey() + 1);
	}

	/** The indirect object with that number, or null. */
	public PDFBodyObject getBodyObject(int nObjNum) {
		return m_oBodies.get(nObjNum);
	}

	/** Makes a value a new indirect object of this document (written by the next update). */
	public void addObject(PDFObject oObj) throws PDFPaserException {
		if (oObj == null || oObj.getBody() != null) {
			throw new PDFPaserException("object is null or already in a document");
		}
		int nNum = size();
		PDFBodyObject oBody = new PDFBodyObject(this, nNum, 0, -1, oObj, null);
		oObj.setBody(oBody);
		m_oBodies.put(nNum, oBody);
	}

	/** The loaded bytes followed by an incremental update with all new and changed objects (none: the loaded bytes). */
	public byte[] getUpdatePDFBytes() throws PDFPaserException {
		try {
			PDFByteArrayOutputStream out = new PDFByteArrayOutputStream();
			out.write(m_bPdf);
			byte bLast = m_bPdf[m_bPdf.length - 1];
			if (bLast != '\n' && bLast != '\r') {
				out.write('\n');
			}
			HashMap<Integer, byte[]> oWritten = new HashMap<Integer, byte[]>();
			TreeMap<Integer, long[]> oXref = new TreeMap<Integer, long[]>();
			for (PDFBodyObject oBody : m_oBodies.values()) {
				PDFObject oObj = oBody.peekObj();
				if (oObj == null) {
					continue;
				}
				byte[] bObj = serialize(oObj);
				int nNum = oBody.getObjNum();
				if (oBody.getUpdateNumber() >= 0 && Arrays.equals(bObj, m_oSnapshots.get(nNum))) {
					continue;
				}
				oXref.put(nNum, new long[] {out.size(), oBody.getObjGen()});
				out.writeString(nNum + " " + oBody.getObjGen() + " obj\n");
				out.write(bObj);
				out.writeString("\nendobj\n");
				oWritten.put(nNum, bObj);
			}
			if (oWritten.isEmpty()) {
				m_oLastWritten = null;
				return m_bPdf.clone();
			}
			int nSize = size();
			long nXref = out.size();
			PDFObjectDictionary oTrailer = new PDFObjectDictionary();
			if (m_fXrefStream) {
				oXref.put(nSize, new long[] {nXref, 0});
				nSize++;
				oTrailer.addElement("/Type", new PDFObjectName("XRef"));
			}
			oTrailer.addElement("/Size", new PDFObjectNumber(nSize));
			oTrailer.addElement("/Root", m_oRootRef);
			if (m_oInfoRef != null) {
				oTrailer.addElement("/Info", m_oInfoRef);
			}
			if (m_oId != null) {
				oTrailer.addElement("/ID", m_oId);
			}
			oTrailer.addElement("/Prev", new PDFObjectNumber(m_nStartXref));
			if (m_fXrefStream) {
				writeXrefStream(out, oTrailer, oXref, nSize - 1);
			} else {
				out.writeString("xref\n");
				for (Map.Entry<Integer, long[]> e : oXref.entrySet()) {
					out.writeString(e.getKey() + " 1\n");
					out.writeString(String.format("%010d %05d n\r\n", e.getValue()[0], e.getValue()[1]));
				}
				out.writeString("trailer\n");
				oTrailer.write(out);
				out.writeString("\n");
			}
			out.writeString("startxref\n" + nXref + "\n%%EOF\n");
			m_oLastWritten = oWritten;
			m_nLastXref = nXref;
			m_nLastSize = nSize;
			return out.toByteArray();
		} catch (IOException e) {
			throw new PDFPaserException("writing the incremental update failed", e);
		}
	}

	/** As getUpdatePDFBytes, and the written PDF becomes this document's current version. */
	public byte[] getUpdatePDFBytesWithRefresh() throws PDFPaserException {
		byte[] bOut = getUpdatePDFBytes();
		if (m_oLastWritten == null) {
			return bOut;
		}
		m_bPdf = bOut;
		m_nUpdateNumber++;
		for (Map.Entry<Integer, byte[]> e : m_oLastWritten.entrySet()) {
			m_oBodies.get(e.getKey()).setUpdateNumber(m_nUpdateNumber);
			m_oSnapshots.put(e.getKey(), e.getValue());
		}
		m_nStartXref = m_nLastXref;
		m_nSize = m_nLastSize;
		return bOut;
	}

	/** Cross-reference stream (uncompressed, W [1 4 2]) carrying the trailer entries. */
	private static void writeXrefStream(PDFByteArrayOutputStream out, PDFObjectDictionary oDict,
			TreeMap<Integer, long[]> oXref, int nXrefNum) throws PDFPaserException, IOException {
		PDFObjectArray oIndex = new PDFObjectArray();
		PDFByteArrayOutputStream oData = new PDFByteArrayOutputStream();
		for (Map.Entry<Integer, long[]> e : oXref.entrySet()) {
			oIndex.add(new PDFObjectNumber(e.getKey()));
			oIndex.add(new PDFObjectNumber(1));
			long nOff = e.getValue()[0];
			long nGen = e.getValue()[1];
			oData.write(new byte[] {1, (byte) (nOff >> 24), (byte) (nOff >> 16), (byte) (nOff >> 8),
					(byte) nOff, (byte) (nGen >> 8), (byte) nGen});
		}
		oDict.addElement("/Index", oIndex);
		PDFObjectArray oW = new PDFObjectArray();
		oW.add(new PDFObjectNumber(1));
		oW.add(new PDFObjectNumber(4));
		oW.add(new PDFObjectNumber(2));
		oDict.addElement("/W", oW);
		oDict.addElement("/Length", new PDFObjectNumber(oData.size()));
		out.writeString(nXrefNum + " 0 obj\n");
		oDict.write(out);
		out.writeString("\nstream\n");
		oData.writeTo(out);
		out.writeString("\nendstream\nendobj\n");
	}

	private static byte[] serialize(PDFObject oObj) throws PDFPaserException, IOException {
		PDFByteArrayOutputStream o = new PDFByteArrayOutputStream();
		oObj.write(o);
		return o.toByteArray();
	}

	/** End offsets (after the marker and its line end) of each "%%EOF", in file order. */
	private static ArrayList<Integer> revisionEnds(byte[] bPdf) {
		ArrayList<Integer> vEnds = new ArrayList<Integer>();
		int i = ByteArrayUtil.indexOfByteArray(bPdf, EOF, 0);
		while (i >= 0) {
			int nEnd = i + EOF.length;
			if (nEnd < bPdf.length && bPdf[nEnd] == '\r') {
				nEnd++;
			}
			if (nEnd < bPdf.length && bPdf[nEnd] == '\n') {
				nEnd++;
			}
			vEnds.add(nEnd);
			i = ByteArrayUtil.indexOfByteArray(bPdf, EOF, nEnd);
		}
		return vEnds;
	}

	private void load() throws PDFPaserException {
		ArrayList<Integer> vEnds = revisionEnds(m_bPdf);
		m_nUpdateNumber = vEnds.size() - 1;
		m_nStartXref = lastStartXref();
		int nAt = (int) m_nStartXref;
		while (nAt < m_bPdf.length && Character.isWhitespace(m_bPdf[nAt])) {
			nAt++;
		}
		m_fXrefStream = ByteArrayUtil.indexOfByteArray(m_bPdf, "xref".getBytes(), nAt) != nAt;
		PDDocument oDoc;
		try {
			oDoc = Loader.loadPDF(m_bPdf);
		} catch (IOException e) {
			throw new PDFPaserException("cannot read the PDF", e);
		}
		if (oDoc.isEncrypted()) {
			throw new PDFPaserException("encrypted PDFs are not handled");
		}
		COSDocument oCos = oDoc.getDocument();
		Map<COSObjectKey, Long> oXref = oCos.getXrefTable();
		for (Map.Entry<COSObjectKey, Long> e : oXref.entrySet()) {
			final COSObjectKey oKey = e.getKey();
			Long nOff = e.getValue();
			if (nOff == null) {
				continue;
			}
			if (nOff < 0) {
				nOff = oXref.get(new COSObjectKey(-nOff, 0));
			}
			int nRev = 0;
			while (nOff != null && nRev < vEnds.size() && vEnds.get(nRev) <= nOff) {
				nRev++;
			}
			final int nNum = (int) oKey.getNumber();
			final PDFBodyObject[] oHolder = new PDFBodyObject[1];
			oHolder[0] = new PDFBodyObject(this, nNum, oKey.getGeneration(), nRev, null, () -> {
				PDFObject o = convert(oCos.getObjectFromPool(oKey).getObject(), oHolder[0]);
				m_oSnapshots.put(nNum, serialize(o));
				return o;
			});
			m_oBodies.put(nNum, oHolder[0]);
		}
		try {
			COSDictionary oTrailer = oCos.getTrailer();
			m_nSize = oTrailer.getInt(COSName.SIZE, 0);
			m_oRootRef = convert(oTrailer.getItem(COSName.ROOT), null);
			if (oTrailer.getItem(COSName.INFO) != null) {
				m_oInfoRef = convert(oTrailer.getItem(COSName.INFO), null);
			}
			if (oTrailer.getItem(COSName.ID) != null) {
				m_oId = convert(oTrailer.getItem(COSName.ID), null);
			}
		} catch (IOException e) {
			throw new PDFPaserException("cannot read the trailer", e);
		}
		if (!(m_oRootRef instanceof PDFObjectLink)) {
			throw new PDFPaserException("the trailer has no /Root reference");
		}
	}

	private long lastStartXref() throws PDFPaserException {
		byte[] bKey = "startxref".getBytes();
		int nAt = -1;
		for (int i = ByteArrayUtil.indexOfByteArray(m_bPdf, bKey, 0); i >= 0;
				i = ByteArrayUtil.indexOfByteArray(m_bPdf, bKey, i + 1)) {
			nAt = i;
		}
		if (nAt < 0) {
			throw new PDFPaserException("no startxref");
		}
		String s = new String(m_bPdf, nAt + bKey.length,
				Math.min(32, m_bPdf.length - nAt - bKey.length), StandardCharsets.ISO_8859_1).trim();
		return Long.parseLong(s.split("\\s+")[0]);
	}

	/** Turns what PDFBox read into the object model; every part gets the holding object. */
	private PDFObject convert(COSBase oBase, PDFBodyObject oBody) throws IOException, PDFPaserException {
		PDFObject o;
		if (oBase instanceof COSObject) {
			COSObjectKey k = ((COSObject) oBase).getKey();
			o = new PDFObjectLink(this, (int) k.getNumber(), k.getGeneration());
		} else if (oBase instanceof COSStream) {
			COSStream s = (COSStream) oBase;
			byte[] bRaw;
			try (InputStream in = s.createRawInputStream()) {
				bRaw = in.readAllBytes();
			}
			o = new PDFObjectStream(convertDict(s, oBody), bRaw, s::createInputStream);
		} else if (oBase instanceof COSDictionary) {
			o = convertDict((COSDictionary) oBase, oBody);
		} else if (oBase instanceof COSArray) {
			COSArray a = (COSArray) oBase;
			PDFObjectArray oArray = new PDFObjectArray();
			for (int i = 0; i < a.size(); i++) {
				oArray.add(convert(a.get(i), oBody));
			}
			o = oArray;
		} else if (oBase instanceof COSName) {
			o = new PDFObjectName(((COSName) oBase).getName());
		} else if (oBase instanceof COSString) {
			PDFObjectString oStr = new PDFObjectString();
			byte[] b = ((COSString) oBase).getBytes();
			oStr.setValue(b);
			for (byte x : b) {
				if ((x & 0xFF) < 0x20 || (x & 0xFF) > 0x7E) {
					oStr.setStringType(PDFObjectString.TYPE_HEX);
					break;
				}
			}
			o = oStr;
		} else if (oBase instanceof COSInteger) {
			o = new PDFObjectNumber(((COSInteger) oBase).longValue());
		} else if (oBase instanceof COSFloat) {
			o = new PDFObjectNumber(new BigDecimal(Float.toString(((COSFloat) oBase).floatValue())));
		} else if (oBase instanceof COSBoolean) {
			o = new PDFObjectBoolean(((COSBoolean) oBase).getValue());
		} else {
			o = new PDFObjectNull();
		}
		o.setBody(oBody);
		return o;
	}

	private PDFObjectDictionary convertDict(COSDictionary d, PDFBodyObject oBody)
			throws IOException, PDFPaserException {
		PDFObjectDictionary oDict = new PDFObjectDictionary();
		for (Map.Entry<COSName, COSBase> e : d.entrySet()) {
			oDict.addElement(e.getKey().getName(), convert(e.getValue(), oBody));
		}
		oDict.setBody(oBody);
		return oDict;
	}
}
