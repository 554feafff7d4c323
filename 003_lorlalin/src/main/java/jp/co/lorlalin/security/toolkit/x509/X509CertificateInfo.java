/*
 * Decodes a whole certificate into its three parts: the to-be-signed body, the signature algorithm
 * and the signature bits. The stream constructor uses the length from getDecodedLength to read one
 * encoded object's bytes and always decodes them with a BER decoder; the other constructors take a
 * decoder from the caller. All paths end in decodeInitialize, which builds the typed children in
 * schema order, adds them to this sequence and then runs X509ValueChecker over the body.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.io.BufferedInputStream;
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
* CertificateInfo.<BR>
* <pre>
*
*              Schema Definition
*
* Certificate ::= SEQUENCE {
*         tbsCertificate          TBSCertificate,
*             signatureAlgorithm      AlgorithmIdentifier,
*             signatureValue          BIT STRING  }
*
*</pre>
 */
public final class X509CertificateInfo extends ASN1Sequence {

    /**
    * TBSCertificate.
    */
    private X509TBSCertificate fTbsCertificate = null;

    /**
    * Signature Algorithm.
    */
    private X509AlgorithmIdentifier fSignatureAlgorithm = null;

    /**
    * Signature Value.
    */
    private ASN1BitString fSignatureValue = null;

    /**
    * The message when number of elements is invalid.
    */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
    * The message when the parameter is null.
    */
    private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";

    /**
    *  The message when data length is invalid.
    */
    private static final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";

  

    /**
    * Constructor.<BR>
    *
    * @param inStream [in] a InputStream.
    * @exception IOException when the illegal length is input and IOException occurrs in a InputStream.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if inStream is null.
     */
    public X509CertificateInfo(InputStream inStream) throws ASN1DecodingException, IOException {

        if (inStream == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
        }
        
        InputStream markSupInStream = null;
        // inStreamがmark,reset機能をサポートしていない場合の処理
        if (!inStream.markSupported()) {
             // Streams without mark support are wrapped in a BufferedInputStream, so
             // getDecodedLength always receives a stream that supports mark and reset.
             markSupInStream = new BufferedInputStream(inStream);
        } else {
             markSupInStream = inStream;
        }

        int nLength = getDecodedLength(markSupInStream);
        // -1 signals a length that could not be determined, and construction stops before any
        // content is read.
        if (nLength == -1) {
            throw new X509DecodingException(this, ERRMSG_ILLEGAL_DATA_LENGTH);
        }

        // バッファ確保
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        // The chunk is capped at 8192 bytes. For nLength 20000 the loop asks for 8192, 8192, then
        // 3616 bytes, and after a short read it simply asks for the remainder on the next pass.
        byte[] chunk = new byte[Math.min(nLength, 8192)];

        // 取得した長さ
        int readCnt = 0;

        
        read_loop:
        while (readCnt < nLength) {
            // 残りの長さ
            int readLen = Math.min(chunk.length, nLength - readCnt);
            int readTemp = markSupInStream.read(chunk, 0, readLen);
            if (readTemp == -1) {
                // An early end of stream stops reading, so buf may be shorter than nLength and the
                // decode below works on whatever was read.
                break read_loop;
            }
            bufStream.write(chunk, 0, readTemp);
            readCnt += readTemp;
        }
        byte[] buf = bufStream.toByteArray();

        // Stream input is always decoded with a new ASN1BERDecoder, which is also the decoder
        // passed to every child.
        ASN1BERDecoder berDec = new ASN1BERDecoder();
        ASN1Sequence seq = new ASN1Sequence(buf, berDec);
        decodeInitialize(seq, berDec);
    }

    /**
    * Constructor.<BR>
    *
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if inTLV is empty data (empty byte array,null),
     * or inAsn1Dec is null.
     */
    public X509CertificateInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Constructor.<BR>
    *
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509CertificateInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Returns tbsCertificate.<BR>
    *
    * @return tbsCertificate.
     */
    public X509TBSCertificate getTbsCertificate() {

        return fTbsCertificate;
    }

    /**
    * Returns signatureAlgorithm.<BR>
    *
    * @return signatureAlgorithm.
     */
    public X509AlgorithmIdentifier getSignatureAlgorithm() {

        return fSignatureAlgorithm;
    }

    /**
    * Returns signatureValue.<BR>
    *
    * @return signatureValue.
     */
    public byte[] getSignatureValue() {

        // fSignatureValue is set whenever construction succeeded, so this returns the BIT STRING's
        // getBytes result.
        return fSignatureValue.getBytes();
    }

    /**
    * Process of decoding.
    * @param inSeq [in] Sequence.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception X509DecodingException when decoding is fail.
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        // number of elements
        if (inSeq.size() != 3) {
            // Exactly three elements are required; a missing or extra element fails before any
            // child is decoded.
            throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }

        // TBSCertificate
        ASN1Object obj = inSeq.getNextElement();
        fTbsCertificate = new X509TBSCertificate(obj, inAsn1Dec);
        addElement(fTbsCertificate);

        // Signature Algorithm
        obj = inSeq.getNextElement();
        // Unlike the other two children, the algorithm identifier is built from the element's TLV
        // bytes rather than from the object itself.
        fSignatureAlgorithm = new X509AlgorithmIdentifier(obj.getTLV(), inAsn1Dec);
        addElement(fSignatureAlgorithm);

        // Signature Value
        obj = inSeq.getNextElement();
        fSignatureValue = new ASN1BitString(obj, inAsn1Dec);
        addElement(fSignatureValue);

        // checking of values
        try {
            // The value check runs only after all three children are built and added. Its
            // exception is rethrown as a decoding error that carries the same message.
            X509ValueChecker.checkTBSCertificate(fTbsCertificate);
        } catch (X509ValueCheckException ex) {
            throw new X509DecodingException(ex.getMessage());
        }
    }
}
