/*
 * Wraps an element with a ResponderID child followed by a ProducedAt child, plus an optional URI
 * attribute, and caches the two child wrappers in fields so the getters need no DOM lookup. The
 * building constructors append ResponderID and then ProducedAt, rejecting a null for either with
 * error 105. Wrapping an existing element requires both children and throws 104 if either is
 * missing. The setters replace a child in place, keeping the field and the DOM in step.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLProducedAt;
import jp.co.lorlalin.xml.security.xades.container.XMLResponderID;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class OCSPIdentifierType extends XAdESElementType {

	/**
	 * Wrapper for the ResponderID child, returned as is by getResponderID.
	 */
	XMLResponderID responder = null;

	XMLProducedAt produced = null;

	public OCSPIdentifierType(Document document, Hashtable namespaces,
		XMLResponderID responderID, XMLProducedAt producedAt) throws XMLSecurityException {
		super(document, namespaces);

		// ResponderID is checked and appended first, so a null ProducedAt throws after ResponderID
		// is already a child of the new element.
		if(responderID!=null){
			this.responder = responderID;
			element.appendChild(responderID.getElement());
		}else{
			throw new XAdESException(105, "ResponderID element cannot be null");
		}
		if(producedAt!=null){
			this.produced = producedAt;
			element.appendChild(producedAt.getElement());
		}else{
			throw new XAdESException(105, "ProducedAt element cannot be null");
		}
	}

	public OCSPIdentifierType(XMLElementType ancestor, XMLResponderID ri, XMLProducedAt pa)
		throws XMLSecurityException{
		super(ancestor);
		if(ri!=null){
			this.responder = ri;
			element.appendChild(ri.getElement());
		}else{
			throw new XAdESException(105, "ResponderID element cannot be null");
		}
		if(pa!=null){
			this.produced = pa;
			element.appendChild(pa.getElement());
		}else{
			throw new XAdESException(105, "ProducedAt element cannot be null");
		}
	}

	public OCSPIdentifierType(Element element) throws XMLSecurityException{
		super(element);
		// Only the first ResponderID and the first ProducedAt direct children are wrapped; any
		// later duplicates are left alone.
		Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ResponderID", 0);
		if(childElement!=null){
			responder = new XMLResponderID(childElement);

			childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ProducedAt", 0);
			if(childElement!=null){
				produced = new XMLProducedAt(childElement);
			}else{
				throw new XAdESException(104, "invalid child element");
			}
		}else{
			throw new XAdESException(104, "invalid child element");
		}
	}

	public void setResponderID(XMLResponderID element) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setResponderID", new Object[]{element});
		if(element!=null){
			// Finds the current ResponderID and swaps the new element into its place. If there is
			// none it throws error 200, and the field changes only after the swap.
			Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ResponderID", 0);
			if(childElement!=null){
				Node parent = childElement.getParentNode();
				parent.replaceChild(element.getElement(), childElement);
				responder = element;
				logger.exiting(getClass().getName(), "setResponderID");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLResponderID getResponderID() throws XMLSecurityException{
		XMLResponderID retval = responder;
		logger.exiting(getClass().getName(), "getResponderID", retval);
		return retval;
	}

	public void setProducedAt(XMLProducedAt element) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setProducedAt", new Object[]{element});
		if(element!=null){
			// Same in-place replacement for ProducedAt, which keeps it after ResponderID.
			Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ProducedAt", 0);
			if(childElement!=null){
				Node parent = childElement.getParentNode();
				parent.replaceChild(element.getElement(), childElement);
				produced = element;
				logger.exiting(getClass().getName(), "setProducedAt");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLProducedAt getProducedAt() throws XMLSecurityException{
		XMLProducedAt retval = produced;
		logger.exiting(getClass().getName(), "getProducedAt", retval);
		return retval;
	}

	/**
	 * Adds ResponderID and ProducedAt in the XAdES namespace to the names the base class accepts.
	 */
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("ResponderID")){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("ProducedAt")){
			retval = true;
		}
		return retval;
	}

  	/**
  	 * Unlike the other setters, this one does not log, and a null URI is ignored without error,
  	 * leaving any earlier value.
  	 */
  	public void setURI(String URI){
		if(URI!=null){
	  		element.setAttributeNS(null, "URI", URI);
		}
	}

  	public String getURI(){
		// Under DOM rules, a missing URI attribute comes back as an empty string, not null.
		String URI = element.getAttributeNS(null, "URI");
		return URI;
	}
}
