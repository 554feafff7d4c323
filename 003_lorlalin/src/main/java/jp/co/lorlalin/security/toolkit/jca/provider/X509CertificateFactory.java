/*
 * Turns X.509 certificate and CRL data into objects built by X509CertificateImpl and X509CRLImpl,
 * whether the data is raw binary or a Base64 block framed by a BEGIN/END armor line. Every public
 * entry point first makes sure the stream supports mark/reset, because checkBase64 peeks at the
 * first bytes and rewinds when no armor header is found. checkBase64 is tried once for each
 * accepted header pair. On a match it returns a stream over the decoded bytes and leaves the
 * caller's stream just after the footer line; on a miss it returns the rewound stream untouched.
 * The collection methods call the single-item methods again and again on one shared stream until
 * available() reports nothing left.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.base64.Base64;

/**
 * <pre>
 * Implementation of X.509 certificate infrastructure.
 *
 * You can use this class simply for decoding the binary or
 * Base64 string certificate.
 *
 * This class provides the following methods.
 *   1. engineGenerateCRL        : decode the encoded CRL
 *   2. engineGenerateCertificates : decode the encoded certificate set
 *   3. engineGenerateCertificate  : decode the encoded certificate
 *   4.  engineGenerateCRLs          : decode the encoded CRL set
 *</pre>
 */
public class X509CertificateFactory extends CertificateFactorySpi{

    /**
    * -----BEGIN CERTIFICATE-----
    */
    private static final String HEADER_OF_CERTBASE64_1 = "-----BEGIN CERTIFICATE-----";

    /**
    * -----END CERTIFICATE-----
    */
    private static final String FOOTER_OF_CERTBASE64_1 = "-----END CERTIFICATE-----";

    /**
    * -----BEGIN X509 CERTIFICATE-----
    */
    private static final String HEADER_OF_CERTBASE64_2 = "-----BEGIN X509 CERTIFICATE-----";

    /**
    * -----END X509 CERTIFICATE-----
    */
    private static final String FOOTER_OF_CERTBASE64_2 = "-----END X509 CERTIFICATE-----";

    /**
    * -----BEGIN TRUSTED CERTIFICATE-----
    */
    private static final String HEADER_OF_CERTBASE64_3 = "-----BEGIN TRUSTED CERTIFICATE-----";

    /**
    * -----END TRUSTED CERTIFICATE-----
    */
    private static final String FOOTER_OF_CERTBASE64_3 = "-----END TRUSTED CERTIFICATE-----";

    /**
    * -----BEGIN CRL-----
    */
    private static final String HEADER_OF_CRLBASE64_1 = "-----BEGIN CRL-----";

    /**
    * -----END CRL-----
    */
    private static final String FOOTER_OF_CRLBASE64_1 = "-----END CRL-----";

    /**
    * -----BEGIN X509 CRL-----
    */
    private static final String HEADER_OF_CRLBASE64_2 = "-----BEGIN X509 CRL-----";

    /**
    * -----END X509 CRL-----
    */
    private static final String FOOTER_OF_CRLBASE64_2 = "-----END X509 CRL-----";

    /**
    * The value of a parameter is unusual
    */
    private static final String ERRMSG_PARAMETER_ERROR = "The value of a parameter is unusual";

    /**
    * Encoding error
    */
    private static final String ERRMSG_ENCODING_ERROR = "Encoding error";

    /**
    * This method is not supported yet
    */
    private static final String ERRMSG_NOT_SUPPORT = "This method is not supported yet";

    /**
    * OneByte of "\r"
    */
    private static final byte CR = 0x0d;

    /**
    * OneByte of "\n"
    */
    private static final byte LF = 0x0a;

    /**
    * HEAD
    */
    private static final short HEAD = 0x01;

    /**
    * FOOT
    */
    private static final short FOOT = 0x02;

    /**
     * Generate CRL.
     * @param inStream : input stream of X.509 CRL data
     * @return Generated CRL
     * @throws CRLException : when there is some error when decoding CRL binary data.
     */
    public CRL engineGenerateCRL(InputStream inStream) throws java.security.cert.CRLException {
        try{
            if(inStream == null){
                throw new CRLException(ERRMSG_PARAMETER_ERROR);
            }
            // checkBase64 calls mark and reset on this stream, so a stream without mark support is
            // wrapped here; a stream that already supports it is used directly, so bytes it has
            // buffered stay visible to later calls.
            InputStream markSupInStream = null;
            if(!inStream.markSupported()){
                markSupInStream = new BufferedInputStream(inStream);
            } else {
                markSupInStream = inStream;
            }

            CRL crl = null;

            // If the input starts with the first CRL header, the decoded bytes come back in a
            // ByteArrayInputStream; that stream supports mark, and since it holds binary data, the
            // second check finds no header and returns it rewound. Otherwise the second header
            // pair gets its turn on the original stream.
            InputStream is = checkBase64(markSupInStream, HEADER_OF_CRLBASE64_1, FOOTER_OF_CRLBASE64_1);
            InputStream is2 = checkBase64(is, HEADER_OF_CRLBASE64_2, FOOTER_OF_CRLBASE64_2);
            crl = new X509CRLImpl(is2);

            return crl;
        }catch(CertificateException ex){
            // checkBase64 only throws CertificateException, so CRL callers get its message inside
            // a CRLException.
            throw new CRLException(ex.getMessage());
        }
    }

    /**
     * Generate certificates.
     * @param inStream : input stream of X.509 certificates data
     * @return Generated certificates
     * @throws CertificateException : when there is some error when decoding
     *             certificates binary data.
     */
    public Collection engineGenerateCertificates(InputStream inStream) throws CertificateException {
        try{
            if(inStream == null){
                throw new CertificateException(ERRMSG_PARAMETER_ERROR);
            }
            // The stream is wrapped once here; engineGenerateCertificate then sees a
            // mark-supporting stream and reuses it instead of wrapping again, so bytes read ahead
            // into this buffer are not lost between items.
            InputStream markSupInStream = null;
            if(!inStream.markSupported()){
                markSupInStream = new BufferedInputStream(inStream);
            } else {
                markSupInStream = inStream;
            }

            Vector vec = new Vector();
            // The loop ends only when available() reports 0, and each pass must consume exactly
            // one certificate; for armored input that holds because checkBase64 skips the stream
            // to just past the footer line. An empty stream yields an empty list.
            while(markSupInStream.available() > 0){
                vec.add(engineGenerateCertificate(markSupInStream));
            }
            // Results are copied from the Vector into an ArrayList in insertion order, so the list
            // matches the order of the items in the stream.
            ArrayList retList = new ArrayList();
            for(int i=0;i<vec.size();i++){
                retList.add(vec.elementAt(i));
            }
            return retList;
        }catch(IOException ex){
            // Here an IOException can only come from available(); it is reported with the generic
            // parameter message.
            throw new CertificateException(ERRMSG_PARAMETER_ERROR);
        }
    }

    /**
     * Generate certificate
     * @param inStream : input stream of X.509 certificate data
     * @return Generated certificate
     * @throws CertificateException : when there is some error when decoding
     *             certificate binary data.
     */
    public java.security.cert.Certificate engineGenerateCertificate(InputStream inStream) throws CertificateException {
        if(inStream == null){
            throw new CertificateException(ERRMSG_PARAMETER_ERROR);
        }
        InputStream markSupInStream = null;
        if(!inStream.markSupported()){
            markSupInStream = new BufferedInputStream(inStream);
        } else {
            markSupInStream = inStream;
        }
        // Three header pairs are tried in turn; once one matches, the later checks run on the
        // decoded bytes, which are not armored, so they pass them through rewound.
        InputStream is = checkBase64(markSupInStream, HEADER_OF_CERTBASE64_1, FOOTER_OF_CERTBASE64_1);
        InputStream is2 = checkBase64(is, HEADER_OF_CERTBASE64_2, FOOTER_OF_CERTBASE64_2);
        InputStream is3 = checkBase64(is2, HEADER_OF_CERTBASE64_3, FOOTER_OF_CERTBASE64_3);

        return new X509CertificateImpl(is3);
    }

    /**
     * Generate CRLs.
     * @param inStream : input stream of X.509 CRL data
     * @return Generated CRL set
     * @throws CRLException : when there is some error when decoding CRL binary data.
     */
    public Collection engineGenerateCRLs(InputStream inStream) throws java.security.cert.CRLException {
        try{
            if(inStream == null){
                throw new CRLException(ERRMSG_PARAMETER_ERROR);
            }
            InputStream markSupInStream = null;
            if(!inStream.markSupported()){
                markSupInStream = new BufferedInputStream(inStream);
            } else {
                markSupInStream = inStream;
            }

            Vector vec = new Vector();
            // Same loop as engineGenerateCertificates, parsing one CRL per pass; a CRLException
            // from any single item ends the whole call with no partial list.
            while(markSupInStream.available() > 0){
                vec.add(engineGenerateCRL(markSupInStream));
            }
            ArrayList retList = new ArrayList();
            for(int i=0;i<vec.size();i++){
                retList.add(vec.elementAt(i));
            }
            return retList;
        }catch(IOException ex){
            throw new CRLException(ERRMSG_PARAMETER_ERROR);
        }
    }

    /**
     * Checks whether the certificate hold Base64 encoding data or not.</br>
     * If the data hold Base64 encoding data, include lines of header and footer,
     * it decodes the data and returns decoded binary data.
     * otherwise it just returns the input data.
     *
     * @param inStream : input stream of certificate
     * @param inHeader : header line to look for
     * @param inFooter : footer line to look for
     * @return decoded binary data.
     * @throws CertificateException : when there is some error when decoding
     *             the certificate.
     */
    private InputStream checkBase64(InputStream inStream, String inHeader, String inFooter) throws CertificateException {
        try{
        	// Marks the start so that both the no-header path and the success path can rewind; the
        	// readlimit is the byte count available() reports on entry.
        	inStream.mark(inStream.available());
        	// A separate buffered reader does the scanning and may read past the block, so the
        	// true end position is tracked by hand in readPos rather than taken from where
        	// inStream ends up.
        	BufferedInputStream reader = new BufferedInputStream(inStream);

            // readPos counts every byte consumed since the mark, including line ends and the
            // footer line, and is the amount the stream is skipped by at the end.
            int readPos = 0;

            // check HEADER
            int headLen = inHeader.getBytes().length;
            byte[] buf = new byte[headLen];
            int readLen = headLen;
            int readCnt = 0;
            // read may return fewer bytes than asked, so the loop keeps filling buf from readCnt
            // until headLen bytes or EOF; on EOF the unfilled tail stays zero and cannot match the
            // header.
            while(readCnt < headLen){
            	int readTemp = reader.read(buf, readCnt, readLen);
                if(readTemp == -1){
                    break;
                }
                readCnt += readTemp;
                readLen -= readTemp;
                readPos += readTemp;
            }
            String inStr = new String(buf, "US-ASCII");
            // Not armored with this header: rewind to the mark and return the original stream, so
            // the next check or the binary parser starts again from the first byte.
            if(!inStr.equals(inHeader)){
                inStream.reset();
                return inStream;
            }

            // read data
            ByteArrayOutputStream b64Stream = new ByteArrayOutputStream();
            // Consumes the rest of the header line; for the 27-byte certificate header followed by
            // CR LF, readPos becomes 29.
            readPos = readLineEnd(reader, readPos, b64Stream, HEAD);

            // flg becomes 1 only when the footer is found; cnt is negative exactly in that case
            // and carries the position as its magnitude.
            int flg = 0;
            int r = 0;
            while((r = reader.read()) != -1) {
            	int cnt = chechReturn((byte)r, reader, b64Stream, readPos, inFooter);
                if(cnt<0){
                    flg = 1;
                    readPos = cnt*-1;
                    break;
                }
                readPos = cnt;
            }
            // Reaching EOF without seeing the footer rejects the block.
            if(flg != 1){
            	throw new CertificateException(ERRMSG_PARAMETER_ERROR);
            }

            // decode
            byte[] base64Buf = b64Stream.toByteArray();
            // chechReturn and readLineEnd keep line ends out of b64Stream, so the buffer holds the
            // body lines joined into one run.
            byte[] outBuf = Base64.decode(base64Buf);

            // check ASN.1
            ByteArrayInputStream outBis = new ByteArrayInputStream(outBuf);
            // The decoded buffer is compared with the length ASN1Object.getDecodedLength reads
            // from the start of the decoded bytes; any buffer longer than that is rejected.
            int seqLen = ASN1Object.getDecodedLength(outBis);
            if(outBuf.length > seqLen){
            	throw new CertificateException(ERRMSG_PARAMETER_ERROR);
            }

            // Rewinding and skipping readPos leaves the caller's stream right after the footer
            // line, however far the inner reader buffered. Example: a 27-byte header plus CR LF,
            // one 4-character body line plus CR LF and a 25-byte footer plus CR LF give 29 + 6 +
            // 27 = 62.
            inStream.reset();
            inStream.skip(readPos);
            return outBis;

        }catch(IOException ex){
        	// Every failure, including those thrown above, is rethrown with the same generic
        	// message, so callers cannot tell which check failed.
        	throw new CertificateException(ERRMSG_PARAMETER_ERROR);
        }catch(CertificateException ex){
        	throw new CertificateException(ERRMSG_PARAMETER_ERROR);
        }
    }

    /**
     * Checks two bytes are carriage return (\r\n) or not.
     *
     * @param inByte : input data
     * @param reader : input stream of certificate
     * @param outStream : output stream
     * @param readPos : index position
     * @param inFooter : Certificate file footer
     * @return updated index position, negated when the footer was found.
     * @throws IOException : when reading the certificate fails.
     */
    private int chechReturn(byte inByte, BufferedInputStream reader, ByteArrayOutputStream outStream, int readPos, String inFooter) throws IOException{
        int b;
        // The caller has already read inByte, so it is counted first.
        readPos++;
        // A CR followed by LF is a line end and nothing is written. A CR followed by anything else
        // drops the CR and hands the next byte on as data or as the start of a footer.
        if(inByte == CR){
            b = reader.read();
            readPos++;
            // CR + LF is line end
            if(b == LF){
                return readPos;
            }
            return checkFooterAndWrite((byte)b,reader, outStream, readPos, inFooter);
        }
        // LF is line end
        else if(inByte == LF){
            return readPos;
        }
        // Any byte that is not CR or LF may be data or the first '-' of the footer.
        return checkFooterAndWrite(inByte,reader, outStream, readPos, inFooter);
    }

    /**
     * checks footer of the certificate.
     *
     * @param inByte : input data
     * @param reader : input stream of certificate
     * @param outStream : output stream
     * @param readPos : index position
     * @param inFooter : Certificate file footer
     * @return updated index position, negated when the footer was found.
     * @throws IOException : when reading or writing the data fails.
     */
    private int checkFooterAndWrite(byte inByte, BufferedInputStream reader, ByteArrayOutputStream outStream, int readPos, String inFooter) throws IOException {
        byte[] inBufArr = new byte[]{inByte};
        String inByteStr = new String(inBufArr);
        // A '-' may start the footer, so the remaining footer bytes are read ahead and compared.
        if("-".equals(inByteStr)){
            // One less than the footer length because the leading '-' is inByte; for the 25-byte
            // certificate footer this is 24.
            int endLen = inFooter.getBytes().length-1;
            byte[] buf = new byte[endLen];
            int readLen = endLen;
            int readCnt = 0;
            while(readCnt < endLen){
            	int readTemp = reader.read(buf, readCnt, readLen);
                if(readTemp == -1){
                    break;
                }
                readCnt += readTemp;
                readLen -= readTemp;
                readPos += readTemp;
            }
            String inStr = new String(buf, "US-ASCII");
            // On a match the footer's line end is consumed in FOOT mode, which writes nothing, and
            // the position is negated to signal the end of the block to checkBase64.
            if(("-"+inStr).equals(inFooter)){
                readPos = readLineEnd(reader, readPos, outStream, FOOT);
                return readPos*-1;
            }
            else{
                // No match: the '-' and every byte read ahead are written unchanged, so nothing
                // read is dropped from the output.
                outStream.write(inByte);
                outStream.write(buf);
            }
        }
        else {
            outStream.write(inBufArr);
        }
        return readPos;
    }

    /**
     * Reads up to and including the next line end (\r\n or \n).
     *
     * @param reader : input stream of certificate
     * @param readPos : index position
     * @param outsream : output stream
     * @param flg     : mode
     * @return updated index position.
     * @throws IOException : when reading or writing the data fails.
     */
    private int readLineEnd(BufferedInputStream reader, int readPos, ByteArrayOutputStream outsream, short flg) throws IOException{
        byte b;
        // Bytes before the line end are skipped rather than written; this discards whatever
        // follows the header or footer text on its line.
        while((b = (byte)reader.read()) != -1){
        	readPos++;
            if(b == CR){
                b = (byte)reader.read();
                readPos++;
                // In HEAD mode, when a CR is not followed by LF, the byte already read after it
                // belongs to the first body line and is written; in FOOT mode it is discarded.
                if((b!=LF)&&(HEAD==flg)){
                	outsream.write(b);
                }
                break;
        	}else if (b == LF){
        		break;
        	}
        }
        return readPos;
    }
}
