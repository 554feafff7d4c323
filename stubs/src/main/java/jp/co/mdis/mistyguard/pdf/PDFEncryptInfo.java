/*
 * Stand-in for the PDF library's encryption settings of a loaded document (jp.co.mdis.mistyguard.pdf).
 */
package jp.co.mdis.mistyguard.pdf;

import jp.co.mdis.mistyguard.pdf.security.PDFObjectCryptImpl;

/** The crypt handlers used to read (inCrypt) and to write (outCrypt) a document. */
public class PDFEncryptInfo {
	public PDFObjectCryptImpl inCrypt;
	public PDFObjectCryptImpl outCrypt;
}
