/*
 * Represents the ArchiveTimeStamp element, reusing timestamp handling from XAdESTimeStampType and
 * supplying only its local name and namespace. It accepts two kinds of content, encapsulated
 * timestamps or XML timestamps, each either with a Document and Hashtable or under an ancestor
 * element; a fifth constructor wraps an existing element. Every constructor forwards its arguments
 * unchanged and logs its exit afterwards.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLXMLTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLArchiveTimeStamp extends XAdESTimeStampType {
    /** Tag name of this element */
    public static final String tagname = "ArchiveTimeStamp";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLArchiveTimeStamp(Document doc, Hashtable set, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException {
		super(doc,set,ets);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLArchiveTimeStamp(XMLElementType ancestor, XMLEncapsulatedTimeStamp[] ets ) throws XMLSecurityException {
		super(ancestor,ets);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * The overload is chosen by array type, so passing null as the third argument needs a cast to
	 * XMLEncapsulatedTimeStamp[] or XMLXMLTimeStamp[] to compile.
	 */
	public XMLArchiveTimeStamp(Document doc, Hashtable set, XMLXMLTimeStamp[] xmlts) throws XMLSecurityException {
		super(doc,set,xmlts);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLArchiveTimeStamp(XMLElementType ancestor, XMLXMLTimeStamp[] xmlts ) throws XMLSecurityException {
		super(ancestor,xmlts);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLArchiveTimeStamp(Element element) throws XMLSecurityException {
		super(element);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseLocalName() {
		return tagname;
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
