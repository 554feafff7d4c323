/*
 * Error handler of the validating parsers. The parsers validate whenever the document names a DTD
 * or schema; a document without one reports "no grammar" validity errors, which are ignored so that
 * it still parses. Well-formedness errors are fatal and stop the parse.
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
