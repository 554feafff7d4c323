/*
 * Stand-in for the PDF library's object encryption handler (jp.co.mdis.mistyguard.pdf.security).
 * Encrypted PDFs are refused when they are loaded, so no instance ever carries keys.
 */
package jp.co.mdis.mistyguard.pdf.security;

/** Encryption handler of a PDF's strings and streams. */
public class PDFObjectCryptImpl {
}
