/*
 * Error handler of the validating parsers. Warnings and every validity error are ignored, so a
 * document parses whether it names no DTD or schema ("no grammar") or breaks the one it names.
 * Well-formedness errors are fatal and stop the parse.
 */
package jp.co.lorlalin.xml.security;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {

	public void warning(SAXParseException exception) throws SAXException {
	}

	public void error(SAXParseException exception) throws SAXException {
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
