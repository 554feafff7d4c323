/*
 * Decodes a CRL's outer CertificateList SEQUENCE from a stream, a TLV byte array or an already
 * parsed ASN.1 object. Every constructor reduces its input to an ASN1Sequence and hands it to
 * decodeInitialize. That method requires exactly three elements, decodes them in order into the
 * TBS list, the signature algorithm and the signature bit string, and adds each one to this
 * sequence. It then runs the TBSCertList value check. The getters only return what that single
 * decode stored.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * This class analyzes the implied CertificateList.<br>
 * <br>
 * Its format is as below. <br>
 * <br>
 * CertificateList ::= SEQUENCE {<br>
 * tbsCertList	 TBSCertList,<br>
 * signatureAlgorithm	 AlgorithmIdentifier,<br>
 * signatureValue	 BIT STRING }	<br>
 */
public final class X509CertificateList extends ASN1Sequence {
	/**
	 * Filled by decodeInitialize in element order; a fully constructed instance has all three set.
	 */
	private X509TBSCertList fTBSCertList = null;
	private X509AlgorithmIdentifier fSignatureAlgorithm = null;
	private ASN1BitString fSignatureValue = null;

	private static final String ERRMSG_NUMBER_OF_ELEMENTS =
		"Illegal number of elements";
	private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";
	private static final String ERRMSG_ILLEGAL_DATA_LENGTH =
		"Illegal data length";

	/**	
	 * Constructor
	 * 
	 * @param  inStream CertificateList sequence stream
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 * @throws IOException I/O error
	 */
	public X509CertificateList(InputStream inStream)
		throws ASN1DecodingException, IOException {

		// A null stream is a caller error, so it gets IllegalArgumentException rather than a
		// decoding exception.
		if (inStream == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
		}
		InputStream markSupInStream = inStream;
		// A stream without mark support is drained to end-of-stream into memory and replaced by a
		// ByteArrayInputStream, so getDecodedLength always works on a stream that supports mark; a
		// mark-capable stream is used as given.
		if (!inStream.markSupported()) {
			int nReadByte = 2048;
			byte[] buffer = new byte[nReadByte];
			ByteArrayOutputStream baos =
				new ByteArrayOutputStream(nReadByte);
			int i = 0;
			while((i = inStream.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, i);
			}
			markSupInStream = new ByteArrayInputStream(baos.toByteArray());
		}
		int nLength = getDecodedLength(markSupInStream);
		// A length of -1 from getDecodedLength is treated as unusable and reported against this
		// class.
		if (nLength == -1) {
			throw new X509DecodingException(this, ERRMSG_ILLEGAL_DATA_LENGTH);
		}
		// Reads exactly nLength bytes and tolerates short reads: with nLength 3000 and a first
		// read of 2048 bytes, the next read starts at offset 2048 and asks for 952. Reaching end
		// of stream ends the loop early.
		byte[] buf = new byte[nLength];
		int readLen = nLength;
		int readCnt = 0;
		while(readCnt < nLength) {
			int readTemp = markSupInStream.read(buf, readCnt, readLen);
			if (readTemp == -1) {
				break;
			}
			readCnt = readCnt + readTemp;
			readLen = readLen - readTemp;
		}
		// Unlike the other constructors, stream input is always parsed with a BER decoder.
		ASN1BERDecoder berDec = new ASN1BERDecoder();
		ASN1Sequence seq = new ASN1Sequence(buf, berDec);
		decodeInitialize(seq, berDec);
	}

	/**
	 * Constructor
	 * 
	 * @param  inTLV CertificateList with T, L, V structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509CertificateList(byte[] inTLV, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor
	 * 
	 * @param  inObj CertificateList sequence
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509CertificateList(ASN1Object inObj, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Acquiring the analysis result of TBSCertList.<br>
	 * 
	 * @return the analysis result of TBSCertList
	 */
	public X509TBSCertList getTBSCertList() {
		return fTBSCertList;
	}

	/**
	 * Acquiring the analysis result of SignatureAlgorithm.<br>
	 * 
	 * @return the analysis result of SignatureAlgorithm
	 */
	public X509AlgorithmIdentifier getSignatureAlgorithm() {
		return fSignatureAlgorithm;
	}

	/**
	 * Acquiring the value of a signature.<br>
	 * 
	 * @return a signature value
	 */
	public byte[] getSignatureValue() {
		return fSignatureValue.getBytes();
	}
	
	/**
	 * It analyzes all ASN.1 structures based on X509 and stores the result.<br>
	 * Value check of analysis result is performed, too.<br>
	 *
	 * @param  inSeq CertificateList sequence
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		// Check the number of elements
		if (inSeq.size() != 3) {
			throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
		}
		// Elements are taken strictly in order: TBSCertList, AlgorithmIdentifier, then BIT STRING.
		// Each is also appended to this sequence, so its element list matches the decoded
		// structure.
		ASN1Object obj = inSeq.getNextElement();
		// Analyze TBSCertList
		fTBSCertList = new X509TBSCertList(obj, inAsn1Dec);
		addElement(fTBSCertList);
		obj = inSeq.getNextElement();
		// Analyze SignatureAlgorithm
		fSignatureAlgorithm = new X509AlgorithmIdentifier(obj.getTLV(), inAsn1Dec);
		addElement(fSignatureAlgorithm);
		obj = inSeq.getNextElement();
		// Analyze SignatureValue
		fSignatureValue = new ASN1BitString(obj, inAsn1Dec);
		addElement(fSignatureValue);
		// Check rule
		try {
			// The value check runs only after all three parts decode. Its failure is rethrown as a
			// decoding exception that carries only the checker's message, without the class-name
			// wrapper.
			X509ValueChecker.checkTBSCertList(fTBSCertList);
		} catch (X509ValueCheckException ex) {
			throw new X509DecodingException(ex.getMessage());
		}
	}
}
