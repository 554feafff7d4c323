/*
 * CRLIdentifier element: Issuer and IssueTime, then an optional Number (the CRL number), with an
 * optional URI attribute naming where the CRL was found.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLIssueTime;
import jp.co.lorlalin.xml.security.xades.container.XMLIssuer;
import jp.co.lorlalin.xml.security.xades.container.XMLNumber;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CRLIdentifierType extends XAdESElementType {

	/**
	 * Namespace used both to look up children while parsing and to accept them in isChild.
	 */
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Issuer and issueTime are set by every constructor; number stays null until setNumber is
	 * called or a parsed Number is found.
	 */
	XMLIssuer issuer = null;

	XMLIssueTime issueTime = null;

	XMLNumber number = null;

	/**
	 * Builds a new element and appends Issuer, then IssueTime; Number, if any, is added later with
	 * setNumber.
	 */
	public CRLIdentifierType(Document document, Hashtable namespaces,
		XMLIssuer issuer, XMLIssueTime issueTime) throws XMLSecurityException {
		super(document, namespaces);
		append(issuer, issueTime);
	}

	/**
	 * Same as the document form, except that the element is set up from an existing
	 * XMLElementType.
	 */
	public CRLIdentifierType(XMLElementType ancestor, XMLIssuer issuer, XMLIssueTime issueTime)
		throws XMLSecurityException{
		super(ancestor);
		append(issuer, issueTime);
	}

	/**
	 * Issuer and IssueTime are both required, and if either is missing XAdESException 104 is
	 * thrown before either is stored. A missing Number is not an error and leaves number null.
	 */
	public CRLIdentifierType(Element element) throws XMLSecurityException{
		super(element);
		Element childElement = getDirectChildElement(XADES, "Issuer", 0);
		Element timeElement = getDirectChildElement(XADES, "IssueTime", 0);
		if(childElement==null || timeElement==null){
			throw new XAdESException(104, "invalid child element");
		}
		issuer = new XMLIssuer(childElement);
		issueTime = new XMLIssueTime(timeElement);
		childElement = getDirectChildElement(XADES, "Number", 0);
		if(childElement!=null){
			number = new XMLNumber(childElement);
		}
	}

	/**
	 * Both arguments are checked before either is appended, so a null issueTime leaves no Issuer
	 * child behind. Each null is reported with code 105.
	 */
	private void append(XMLIssuer issuer, XMLIssueTime issueTime) throws XMLSecurityException {
		if(issuer==null){
			throw new XAdESException(105, "Issuer element cannot be null");
		}
		if(issueTime==null){
			throw new XAdESException(105, "IssueTime element cannot be null");
		}
		this.issuer = issuer;
		element.appendChild(issuer.getElement());
		this.issueTime = issueTime;
		element.appendChild(issueTime.getElement());
	}

	public XMLIssuer getIssuer() throws XMLSecurityException{
		return issuer;
	}

	public XMLIssueTime getIssueTime() throws XMLSecurityException{
		return issueTime;
	}

	/**
	 * Sets the Number, replacing the one there or appending it after IssueTime.
	 */
	public void setNumber(XMLNumber child) throws XMLSecurityException{
		if(child!=null){
			if(number!=null){
				// replaceChild keeps the old Number's position in the element. DOM rejects a child
				// created in a different document.
				element.replaceChild(child.getElement(), number.getElement());
			}else{
				element.appendChild(child.getElement());
			}
			number = child;
		}else{
			// A null Number is rejected with code 200, not with the 105 that the constructor
			// arguments use.
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLNumber getNumber() throws XMLSecurityException{
		return number;
	}

	/**
	 * Adds Issuer, IssueTime and Number in the XAdES namespace to the children the base type
	 * accepts.
	 */
	protected boolean isChild(String namespace, String name) {
		return super.isChild(namespace, name) || (namespace.equals(XADES)
			&& (name.equals("Issuer") || name.equals("IssueTime") || name.equals("Number")));
	}
}
