/*
 * Wraps an element with a required OCSPIdentifier child and an optional DigestAlgAndValue child
 * after it, caching both wrappers in fields that the getters return. The building constructors
 * append only the OCSPIdentifier and reject a null with error 105. Wrapping an existing element
 * requires an OCSPIdentifier (error 104 otherwise) and picks up DigestAlgAndValue if present.
 * setDigestAlgAndValue either replaces the existing digest in place or inserts a new one right
 * after the OCSPIdentifier, and removeDigestAlgAndValue takes it out again.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLDigestAlgAndValue;
import jp.co.lorlalin.xml.security.xades.container.XMLOCSPIdentifier;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class OCSPRefType extends XAdESElementType {

	XMLOCSPIdentifier identifier = null;

	/**
	 * Null until a digest is found or set, and null again after removal; the building constructors
	 * never set it.
	 */
	XMLDigestAlgAndValue digest = null;

	public OCSPRefType(Document document, Hashtable namespaces,
		XMLOCSPIdentifier identifier) throws XMLSecurityException {
		super(document, namespaces);
		if(identifier!=null){
			this.identifier = identifier;
			element.appendChild(identifier.getElement());
		}else{
			throw new XAdESException(105, "OCSPIdentifier element cannot be null");
		}
	}

	public OCSPRefType(XMLElementType ancestor, XMLOCSPIdentifier oi)
		throws XMLSecurityException{
		super(ancestor);
		if(oi!=null){
			this.identifier = oi;
			element.appendChild(oi.getElement());
		}else{
			throw new XAdESException(105, "OCSPIdentifier element cannot be null");
		}
	}

	public OCSPRefType(Element element) throws XMLSecurityException {
		super(element);
		Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPIdentifier", 0);
		if(childElement!=null){
			identifier = new XMLOCSPIdentifier(childElement);

			// A missing DigestAlgAndValue is not an error and leaves digest null.
			childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DigestAlgAndValue", 0);
			if(childElement!=null){
				digest = new XMLDigestAlgAndValue(childElement);
			}
		}else{
			throw new XAdESException(104, "invalid child element");
		}
	}

	public void setOCSPIdentifier(XMLOCSPIdentifier child) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setOCSPIdentifier", new Object[]{child});
		if(child!=null){
			Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPIdentifier", 0);
			if(childElement!=null){
				Node parent = childElement.getParentNode();
				parent.replaceChild(child.getElement(), childElement);
				// identifier is reassigned only after the DOM swap, so a missing child leaves both
				// the DOM and the field untouched.
				identifier = child;
				logger.exiting(getClass().getName(), "setOCSPIdentifier");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLOCSPIdentifier getOCSPIdentifier() throws XMLSecurityException{
		XMLOCSPIdentifier retval = identifier;
		logger.exiting(getClass().getName(), "getOCSPIdentifier", retval);
		return retval;
	}

	public void setDigestAlgAndValue(XMLDigestAlgAndValue child) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setDigestAlgAndValue", new Object[]{child});
		if(child!=null){
			// An existing DigestAlgAndValue is replaced where it stands; otherwise the walk below
			// finds where to insert the new one.
			Node node = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DigestAlgAndValue", 0);
			if(node==null){
				// insert after the OCSPIdentifier element
				for(node=element.getFirstChild(); node!=null; node=node.getNextSibling()){
					if(node.getNodeType() == Element.ELEMENT_NODE){
						String namespace = node.getNamespaceURI();
						String localName = node.getLocalName();
						// Base-class children and the OCSPIdentifier are skipped; the first other
						// element ends the walk, and the digest is placed before it.
						if(super.isChild(namespace, localName)){
						}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
							localName.equals("OCSPIdentifier")){
						}else{
							break;
						}
					}
				}
				// With children [OCSPIdentifier] alone, the walk runs off the end and the digest
				// is appended. With [OCSPIdentifier, X], the walk stops at X and the digest goes
				// between them.
				if(node != null){
					element.insertBefore(child.getElement(), node);
				}else{
					element.appendChild(child.getElement());
				}
				this.digest = child;
			}else{
				Node parent = node.getParentNode();
				parent.replaceChild(child.getElement(), node);
				this.digest = child;
			}
			logger.exiting(getClass().getName(), "setDigestAlgAndValue");
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLDigestAlgAndValue getDigestAlgAndValue() throws XMLSecurityException{
		XMLDigestAlgAndValue retval = digest;
		logger.exiting(getClass().getName(), "getDigestAlgAndValue", retval);
		return retval;
	}

  public XMLDigestAlgAndValue removeDigestAlgAndValue(
  	XMLDigestAlgAndValue digestAlgAndValue) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeDigestAlgAndValue", new Object[]{digestAlgAndValue});

		// The caller passes the wrapper to remove, and its element must be a direct child.
		// Otherwise removeChild throws a DOMException, which is reported as error 200.
		if(digestAlgAndValue!=null){
			try{
				digest = null;
				element.removeChild(digestAlgAndValue.getElement());
			}catch(DOMException ex){
				throw new XAdESException(200, "target node cannot be founded");
			}

	  	logger.exiting(getClass().getName(), "removeDigestAlgAndValue", digestAlgAndValue);
			return digestAlgAndValue;
		}else{
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	/**
	 * Adds OCSPIdentifier and DigestAlgAndValue in the XAdES namespace to the base set of accepted
	 * child names.
	 */
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("OCSPIdentifier")){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("DigestAlgAndValue")){
			retval = true;
		}
		return retval;
	}
}
