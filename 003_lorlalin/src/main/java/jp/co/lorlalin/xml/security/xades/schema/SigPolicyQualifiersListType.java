/*
 * Wraps a DOM list element that holds SigPolicyQualifier children in the XAdES 1.3.2 namespace and
 * mirrors them in the policy Vector of wrapper objects. The array constructors build the list by
 * appending each given qualifier's element. The element constructor parses every existing
 * qualifier and rejects a list with none. The add, set and remove methods change both the DOM and
 * the Vector, and the getters read only the Vector.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyQualifier;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** <p>SigPolicyQualifiersListType schema</p>
 * <pre>
 * &lt;element name="SigPolicyQualifier" maxOccurs="unbounded"&gt;
 * 	&lt;complexType&gt;
 *  &lt;element ref="SPURI"/&gt;
 *  &lt;element ref="SPUserNotice"/&gt;
 * 	&lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
public abstract class SigPolicyQualifiersListType extends XAdESElementType{
	//member variable
	Vector policy = new Vector ();

	/** <p>constructor</p>
	 * @param doc
	 * @param namespaces
	 * @param policy
	 * @throws XMLSecurityException 
	 */
	public SigPolicyQualifiersListType(Document doc,Hashtable namespaces, XMLSigPolicyQualifier[] policy) throws XMLSecurityException {
		// A null array throws code 105. Each entry is appended to the element and to the Vector in
		// array order. An empty array is accepted and leaves no qualifiers.
		super(doc,namespaces);
		if(policy != null){
			for(int i=0; i<policy.length; i++){
				this.policy.add(policy[i]);
				this.element.appendChild(policy[i].getElement());
			}
		}else{
			throw new XAdESException(105, "SigPolicyQualifier element cannot be null");
		}
	}
	
	/** <p>constructor</p>
	 * @param ancestor
	 * @param policy
	 * @throws XMLSecurityException 
	 */
	public SigPolicyQualifiersListType(XMLElementType ancestor, XMLSigPolicyQualifier[] policy) throws XMLSecurityException {
		// Follows the same rules as the document constructor, but the element comes from the
		// ancestor-based parent constructor.
		super(ancestor);
		if(policy != null){
			for(int i=0; i<policy.length; i++){
				this.policy.add(policy[i]);
				this.element.appendChild(policy[i].getElement());
			}
		}else{
			throw new XAdESException(105, "SigPolicyQualifier element cannot be null");
		}
	}
	
	/** <p>constructor</p>
	 * @param elem
	 * @throws XMLSecurityException 
	 */
	public SigPolicyQualifiersListType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child = null;
		// Asks getDirectChildElement for index 0, 1, 2 and so on until it returns null, wrapping
		// each match, so the Vector ends up in document order. If nothing matches, the required
		// qualifier is missing and code 104 is thrown.
		for(int i=0; (child=getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifier", i))!=null; i++){
			this.policy.add(new XMLSigPolicyQualifier(child));
		}
		if(getSigPolicyQualifierLength() == 0){
			throw new XAdESException(104, "invalid child element");
		}
	}
	
	/** <p>add XMLSigPolicyQualifierVector</p>
	 * @param policy
	 * @throws XMLSecurityException 
	 */
	public void addSigPolicyQualifier(XMLSigPolicyQualifier policy) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "addSigPolicyQualifier"
				,new Object[]{policy});
		Node child = null;
		if(policy != null){
			// Passes over non-element nodes and the elements the parent class's isChild accepts.
			// The new qualifier is inserted before the first other element child, or appended if
			// there is none, and is then added at the end of the Vector. A null argument throws
			// code 200.
			for(child=this.element.getFirstChild(); child!=null; child=child.getNextSibling()){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					if(super.isChild(namespace, name) == true){
						continue;
					}
					break;
				}
			}
			if(child != null){
				this.element.insertBefore(policy.getElement(), child);
			}else{
				this.element.appendChild(policy.getElement());
			}
			this.policy.add(policy);
			logger.exiting(this.getClass().getName(), "addSigPolicyQualifier");
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}
	
	/** <p>set XMLSigPolicyQualifierVector</p>
	 * @param policy
	 * @param index
	 * @throws XMLSecurityException 
	 */
	public void setSigPolicyQualifier(XMLSigPolicyQualifier policy, int index) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "setSigPolicyQualifier"
				,new Object[]{policy, Integer.valueOf(index)});
		if(policy != null){
			Element child = null;
			// The index counts SigPolicyQualifier children as getDirectChildElement numbers them.
			// If there is none at that index, code 200 is thrown and nothing changes. The Vector
			// slot is replaced by a remove and then an add at the same index, which keeps size and
			// order: [A, B, C] with D at index 1 gives [A, D, C].
			if((child=getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifier", index))!=null){
				child.getParentNode().replaceChild(policy.getElement(), child);
				this.policy.remove(index);
				this.policy.add(index, policy);
				logger.exiting(this.getClass().getName(), "setSigPolicyQualifier");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}
	
	/** <p>get XMLSigPolicyQualifierVector Length</p>
	 * @return
	 */
	public int getSigPolicyQualifierLength(){
		// Counts the Vector entries, not the DOM children. The -1 is always overwritten.
		int length = -1;
		length = this.policy.size();
		logger.exiting(this.getClass().getName(), "getSigPolicyQualifierLength", Integer.valueOf(length));
		return(length);
	}

	/** <p>get XMLSigPolicyQualifierVector (index)</p>
	 * @param index
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLSigPolicyQualifier getSigPolicyQualifier(int index) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "getSigPolicyQualifier"
				,new Object[]{Integer.valueOf(index)});
		XMLSigPolicyQualifier retval = null;
		// An index at or past the length gives null. A negative index reaches elementAt, which
		// throws ArrayIndexOutOfBoundsException.
		if(index < getSigPolicyQualifierLength()){
			retval = (XMLSigPolicyQualifier)(this.policy.elementAt(index));
		}
		logger.exiting(this.getClass().getName(), "getSigPolicyQualifier", retval);
		return(retval);
	}
	
	/** <p>get XMLSigPolicyQualifierVector (all)</p>
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLSigPolicyQualifier[] getSigPolicyQualifier() throws XMLSecurityException{
		XMLSigPolicyQualifier[] retval = null;
		// The presized array is filled in Vector order, and an empty Vector gives a zero-length
		// array.
		retval = (XMLSigPolicyQualifier[])(this.policy.toArray(new XMLSigPolicyQualifier[getSigPolicyQualifierLength()]));
		logger.exiting(this.getClass().getName(), "getSigPolicyQualifier", retval);
		return(retval);
	}
	
	/** <p>remove XMLSigPolicyQualifierVector</p>
	 * @param policy
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLSigPolicyQualifier removeSigPolicyQualifier(XMLSigPolicyQualifier policy) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "removeSigPolicyQualifier"
				,new Object[]{policy});
		if(policy != null){
			// Vector.remove(Object) drops the first equal entry and does nothing if there is none.
			// It runs before the DOM removal, so if removeChild then throws because the element is
			// not a child, the entry is already gone and code 200 is thrown. A null argument also
			// gives code 200.
			try{
				this.policy.remove(policy);
				this.element.removeChild(policy.getElement());
			}catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(this.getClass().getName(), "removeSigPolicyQualifier", policy);
			return(policy);
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	protected boolean isChild(String namespace, String name)
	{
		// Adds SigPolicyQualifier to the child names the parent class recognises.
		// addSigPolicyQualifier calls the parent version directly.
		boolean retval = false;
		if(super.isChild(namespace, name) == true){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("SigPolicyQualifier")){
			retval = true;
		}
		return (retval);
	}
}
