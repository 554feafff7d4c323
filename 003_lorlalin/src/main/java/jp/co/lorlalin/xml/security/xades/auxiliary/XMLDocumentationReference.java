/*
 * Represents the XAdES DocumentationReference element in the ETSI 01903 v1.3.2 namespace as a
 * URI-valued element built on XAdESAnyURIType. Each of the three constructors hands its arguments
 * to the matching superclass constructor and then records an exit. The two getters report the
 * fixed local name and namespace that identify the element.
 */
package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DocumentationReference$B9`L\$r5-=R$9$k%/%i%9!#(BSignedDataObjectProperties$BMW(BCommitmentTypeIndication$B"9cb9$JlJL4X?o<0$GMQ$$$F5-=R(B
 */
public class XMLDocumentationReference extends XAdESAnyURIType {

    /**
     * tagname
     */
    public final static String tagname = "DocumentationReference";

    /**
     * defaultNamespaceURI
     */
    public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
	 * "8:GetBaseLocalName"$B"@(B"8:CreateDataObjectProperty"$B"@S2Q(B
	 * 
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces $B$r(BHashtable$B$GM?$($k!#(B
	 * @param uri $B@8@.$7$?$$(BuncertifiedValue$B$r2C$($k(BDocumentBase$BE*MWAG$r4^$`$# 
	 */
	public XMLDocumentationReference (Document doc, Hashtable namespaces, String uri ) throws XMLSecurityException {
		// The URI string is passed on unchanged, and this class does no null or format check, so
		// any rejection of a bad value comes from XAdESAnyURIType.
		super(doc, namespaces, uri);
		// The exit is logged only after the superclass constructor returns, so an
		// XMLSecurityException thrown there skips this record. getClass() yields the runtime
		// class, so a subclass logs its own name.
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B"8(BSetterObject$B"@h:8:setReference"$B"8(BGetterObject$B"@@8@.$9$k!#(B
	 * @param ancestor  such as ObjectOpaqueProperty
	 * @param uri $B@8@.$7$?$$(BuncertifiedValue$B$r2C$($k(BDocumentBase$BE*MWAG$r4^$`$# 
	 */
	public XMLDocumentationReference (XMLElementType ancestor, String uri ) throws XMLSecurityException {
		// Variant that attaches to an existing parent element object instead of taking a Document
		// and a namespace table.
		super (ancestor, uri);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
    /**
	 * $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
     * Constructor is for sub classes.
     * 
	 * @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	 */
	public XMLDocumentationReference(Element elem) throws XMLSecurityException {
		// Wraps an already existing DOM element rather than creating one from a value.
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
    public String getBaseLocalName() {
        // Returns a static constant that is set at class initialisation, so the result is valid
        // even if this is called while the superclass constructor is still running.
        return tagname;
    }

    /**
     * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
     * @return set $B$5$l$?(Bnamespace URI
     */
    public String getBaseNamespace() {
        // Ignores the namespace table given to the constructor and returns the constant.
        return defaultNamespaceURI;
    }

}
