/*
 * Wraps a DOM element that holds up to three optional revocation-data children in the XAdES 1.3.2
 * namespace (CRLValues, OCSPValues, OtherValues) and keeps a cached wrapper object for each. The
 * element constructor fills the cache from children already present. The setters change the DOM
 * first and then the matching field, and the getters read only the fields, never the DOM. Each
 * setter searches for an insertion point so the children stay in the order CRL, OCSP, Other, after
 * any children the parent class recognises. The remove methods detach the given element and clear
 * the matching field.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLValues;
import jp.co.lorlalin.xml.security.xades.container.XMLOCSPValues;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherValues;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** <p>RevocationValuesType schema</p>
 * <pre>
 * &lt;element name="CRLValues" type="xad:CRLValuesType" minOccurs="0"/&gt;
 * &lt;element name="OCSPValues" type="xad:OCSPValuesType" minOccurs="0"/&gt;
 * &lt;element name="OtherValues" type="xad:OtherValuesType" minOccurs="0"/&gt;
 * </pre>
 */
public abstract class RevocationValuesType extends XAdESElementType{
	//member variable
	XMLCRLValues crl = null;
	/**
	 * crl, ocsp and other stay null until a matching child is parsed or set, and the matching
	 * remove method sets them back to null.
	 */
	XMLOCSPValues ocsp = null;
	XMLOtherValues other = null;

	/** <p>constructor</p>
	 * @param doc
	 * @param namespaces
	 * @throws XMLSecurityException 
	 */
	public RevocationValuesType(Document doc,Hashtable namespaces) throws XMLSecurityException {
		// Only the parent constructor runs here, so all three fields start null until a setter is
		// called.
		super(doc,namespaces);
	}
	
	/** <p>constructor</p>
	 * @param ancestor
	 * @throws XMLSecurityException 
	 */
	public RevocationValuesType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}
	
	/** <p>constructor</p>
	 * @param elem
	 * @throws XMLSecurityException 
	 */
	public RevocationValuesType(Element elem) throws XMLSecurityException {
		// Only the first matching child of each name (index 0) is wrapped. Further children with
		// the same name stay in the DOM but get no field. All three are optional, so a missing
		// child just leaves its field null.
		super(elem);
		Element child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CRLValues", 0)) != null){
			this.crl = new XMLCRLValues(child);
		}
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPValues", 0)) != null){
			this.ocsp = new XMLOCSPValues(child);
		}
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherValues", 0)) != null){
			this.other = new XMLOtherValues(child);
		}
	}
	
	//XMLCRLValues
	/** <p>set XMLCRLValues class</p>
	 * @param crl
	 * @throws XMLSecurityException 
	 */
	public void setCRLValues(XMLCRLValues crl) throws XMLSecurityException{
		// An existing CRLValues child is replaced in place, which keeps its position. Otherwise
		// the loop below chooses where the new one goes.
		logger.entering(this.getClass().getName(), "setCRLValues"
				,new Object[]{crl});
		Node child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CRLValues", 0)) == null){
			// Walks the direct children, passing over text and other non-element nodes and any
			// element the parent class's isChild accepts. It stops at the first element that is
			// none of these, and the new CRLValues goes before it, ahead of any OCSPValues or
			// OtherValues. If the walk runs off the end, child is null and the element is
			// appended.
			for(child=this.element.getFirstChild(); child!=null; child=child.getNextSibling()){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// super.isChild is called rather than this class's override, because the
					// override also accepts the three revocation names and would carry the scan
					// past OCSPValues and OtherValues.
					if(super.isChild(namespace, name) == true){
						continue;
					}
					break;
				}
			}
			if(child != null){
				this.element.insertBefore(crl.getElement(), child);
			}else{
				this.element.appendChild(crl.getElement());
			}
			this.crl = crl;
		}else{
			child.getParentNode().replaceChild(crl.getElement(), child);
			this.crl = crl;
		}
		logger.exiting(this.getClass().getName(), "setCRLValues");
	}
	
	/** <p>get XMLCRLValues class</p>
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLCRLValues getCRLValues() throws XMLSecurityException{
		// Returns the cached field without reading the DOM, so a child added to the element by
		// other means is not seen here.
		XMLCRLValues retval = null;
		retval = this.crl;
		logger.exiting(this.getClass().getName(), "getCRLValues", retval);
		return(retval);
	}
	
	/** <p>remove XMLCRLValues class</p>
	 * @param crl
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLCRLValues removeCRLValues(XMLCRLValues crl) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "removeCRLValues"
				,new Object[]{crl});
		// The field is cleared before the DOM removal, so it stays null even when removeChild
		// throws because the argument's element is not a child of this element. That DOMException
		// is rethrown as XAdESException code 200. A null argument also gives code 200 and leaves
		// the field untouched.
		if(crl != null){
			try{
				this.crl = null;
				this.element.removeChild(crl.getElement());
			}catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(this.getClass().getName(), "removeCRLValues", crl);
			return(crl);
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	//OCSPValues
	/** <p>set XMLOCSPValues class</p>
	 * @param ocsp
	 * @throws XMLSecurityException 
	 */
	public void setOCSPValues(XMLOCSPValues ocsp) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "setOCSPValues"
				,new Object[]{ocsp});
		Node child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPValues", 0)) == null){
			// Works like the CRL case, but CRLValues is also passed over, so OCSPValues lands
			// after it and before OtherValues. For example, with children [CRLValues, OtherValues]
			// the scan skips CRLValues, stops at OtherValues and inserts there, giving [CRLValues,
			// OCSPValues, OtherValues].
			for(child=this.element.getFirstChild(); child!=null; child=child.getNextSibling()){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					if(super.isChild(namespace, name) == true){
						continue;
					}
					if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CRLValues"))){
						continue;
					}
					break;
				}
			}
			if(child != null){
				this.element.insertBefore(ocsp.getElement(), child);
			}else{
				this.element.appendChild(ocsp.getElement());
			}
			this.ocsp = ocsp;
		}else{
			// Replacing in place leaves the position among the siblings unchanged.
			child.getParentNode().replaceChild(ocsp.getElement(), child);
			this.ocsp = ocsp;
		}
		logger.exiting(this.getClass().getName(), "setOCSPValues");
	}
	
	/** <p>get XMLOCSPValues class</p>
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLOCSPValues getOCSPValues() throws XMLSecurityException{
		XMLOCSPValues retval = null;
		retval = this.ocsp;
		logger.exiting(this.getClass().getName(), "getOCSPValues", retval);
		return(retval);
	}
	
	/** <p>remove XMLOCSPValues class</p>
	 * @param ocsp
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLOCSPValues removeOCSPValues(XMLOCSPValues ocsp) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "removeOCSPValues"
				,new Object[]{ocsp});
		// Follows the same rules as removeCRLValues: the field is cleared first, a DOMException
		// becomes code 200, and a null argument throws code 200.
		if(ocsp != null){
			try{
				this.ocsp = null;
				this.element.removeChild(ocsp.getElement());
			}catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(this.getClass().getName(), "removeOCSPValues", ocsp);
			return(ocsp);
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	//OtherValues
	/** <p>set XMLOtherValues class</p>
	 * @param other
	 * @throws XMLSecurityException 
	 */
	public void setOtherValues(XMLOtherValues other) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "setOtherValues"
				,new Object[]{other});
		Node child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherValues", 0)) == null){
			// Both CRLValues and OCSPValues are passed over, so OtherValues goes after any of them
			// that come before the first unrecognised element. With children [CRLValues,
			// OCSPValues] the scan ends with child null and the new element is appended.
			for(child=this.element.getFirstChild(); child!=null; child=child.getNextSibling()){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					if(super.isChild(namespace, name) == true){
						continue;
					}
					if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CRLValues"))){
						continue;
					}
					if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OCSPValues"))){
						continue;
					}
					break;
				}
			}
			if(child != null){
				this.element.insertBefore(other.getElement(), child);
			}else{
				this.element.appendChild(other.getElement());
			}
			this.other = other;
		}else{
			child.getParentNode().replaceChild(other.getElement(), child);
			this.other = other;
		}
		logger.exiting(this.getClass().getName(), "setOtherValues");
	}
	
	/** <p>get XMLOtherValues class</p>
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLOtherValues getOtherValues() throws XMLSecurityException{
		XMLOtherValues retval = null;
		retval = this.other;
		logger.exiting(this.getClass().getName(), "getOtherValues", retval);
		return(retval);
	}
	
	/** <p>remove XMLOtherValues class</p>
	 * @param other
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLOtherValues removeOtherValues(XMLOtherValues other) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "removeOtherValues"
				,new Object[]{other});
		// The field is cleared before removeChild, so it stays null if removeChild throws. A
		// DOMException becomes code 200, and a null argument gives code 200.
		if(other != null){
			try{
				this.other = null;
				this.element.removeChild(other.getElement());
			}catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(this.getClass().getName(), "removeOtherValues", other);
			return(other);
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	protected boolean isChild(String namespace, String name)
	{
		// Adds the three revocation names to the child names the parent class recognises. The
		// setters here call the parent version directly instead.
		boolean retval = false;
		if(super.isChild(namespace, name) == true){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CRLValues")){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OCSPValues")){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OtherValues")){
			retval = true;
		}
		return (retval);
	}
}
