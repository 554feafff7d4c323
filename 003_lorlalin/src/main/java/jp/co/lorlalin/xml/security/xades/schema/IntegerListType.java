/*
 * Keeps an ordered list of int child elements in the XAdES namespace, each wrapped as an XMLInt,
 * and mirrors that list in the xint vector so index-based access does not walk the DOM. The
 * building constructors append one child per BigInteger, and wrapping an existing element reads
 * the int children in order. addInt, setInt and removeInt change the DOM and the vector together,
 * and setInt relies on a position in xint matching the same position among the int children.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLInt;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class IntegerListType extends XAdESElementType {

	/**
	 * Holds XMLInt wrappers in the same order as the int child elements; getIntLength and both
	 * getInt methods read only this list.
	 */
	Vector xint = new Vector();

	public IntegerListType(Document document, Hashtable namespaces) throws XMLSecurityException {
		super(document, namespaces);
	}

	public IntegerListType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}

	public IntegerListType(Document document, Hashtable namespaces, BigInteger[] intValues) throws XMLSecurityException {
		super(document, namespaces);
		// A null array fails with error 105, while an empty array gives an element with no int
		// children.
		if(intValues!=null){
			for(int i=0; i<intValues.length; i++){
				XMLInt xmlInt = new XMLInt(document, getNamespaces(), intValues[i]);
				xint.add(xmlInt);
				element.appendChild(xmlInt.getElement());
			}
		}else{
			throw new XAdESException(105, "int cannot be null");
		}
	}

	public IntegerListType(XMLElementType ancestor, BigInteger[] intValues) throws XMLSecurityException {
		super(ancestor);
		if(intValues!=null){
			for(int i=0; i<intValues.length; i++){
				XMLInt xmlInt = new XMLInt(doc, getNamespaces(), intValues[i]);
				xint.add(xmlInt);
				element.appendChild(xmlInt.getElement());
			}
		}else{
			throw new XAdESException(105, "int cannot be null");
		}
	}


	public IntegerListType(Element element) throws XMLSecurityException {
		super(element);

		Element childElement;
		int pos = 0;
		// pos++ asks for the next int child on each pass, and the first null ends the loop, so
		// every direct int child is wrapped in document order.
		while((childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "int", pos++))!=null){
			xint.add(new XMLInt(childElement));
		}
	}

	public void addInt(XMLInt newint) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addInt", new Object[]{newint});

		Node node = null;
		if(newint!=null){
			// find the first child element that must follow the int elements
			for(node=element.getFirstChild(); node!=null; node=node.getNextSibling()){
				if(node.getNodeType() == Element.ELEMENT_NODE){
					String namespace = node.getNamespaceURI();
					String localName = node.getLocalName();
					// Children the base class accepts and existing int elements are passed over;
					// the first other element stops the walk and becomes the insertion point.
					if(super.isChild(namespace, localName)){
					}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
						localName.equals("int")){
					}else{
						break;
					}
				}
			}

			// For children [int, int, X] the walk stops at X, so the new int goes before X as the
			// third int, which matches its place at the end of xint. If every child is an int, the
			// walk runs out and the new int is appended.
			if(node!=null){
				element.insertBefore(newint.getElement(), node);
			}else{
				element.appendChild(newint.getElement());
			}
			xint.add(newint);

  		logger.exiting(getClass().getName(), "addInt");
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public void setInt(XMLInt newint, int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setInt", new Object[]{newint, Integer.valueOf(index)});
		if(newint!=null){
			Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "int", index);
			if(childElement!=null){
				Node parent = childElement.getParentNode();
				parent.replaceChild(newint.getElement(), childElement);

				// Removing and then inserting at the same index keeps the vector aligned with the
				// replaced DOM child, assuming xint matches the DOM order.
				xint.remove(index);
				xint.add(index, newint);

				logger.exiting(getClass().getName(), "setInt");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public int getIntLength(){
		int retval = xint.size();
		logger.exiting(getClass().getName(), "getIntLength", Integer.valueOf(retval));
		return retval;
	}

	public XMLInt getInt(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getInt", new Object[]{Integer.valueOf(index)});

		XMLInt retval = null;
		// An index at or past the count returns null instead of throwing.
		if(index<getIntLength()){
			retval = (XMLInt)xint.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getInt", retval);
		return retval;
	}

	public XMLInt[] getInt() throws XMLSecurityException {
		XMLInt[] retval = (XMLInt[])xint.toArray(new XMLInt[getIntLength()]);
		logger.exiting(getClass().getName(), "getInt", retval);
		return retval;
	}

	public XMLInt removeInt(XMLInt intElement) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeInt", new Object[]{intElement});

		if(intElement!=null){
			try{
				// Vector.remove matches by equals and does nothing if the entry is absent. A node
				// that is not a child of this element makes removeChild throw a DOMException,
				// which is reported as error 200.
				xint.remove(intElement);
				element.removeChild(intElement.getElement());
			}catch(DOMException ex){
				throw new XAdESException(200, "target node cannot be founded");
			}

	  	logger.exiting(getClass().getName(), "removeInt", intElement);
			return intElement;
		}else{
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("int")){
			retval = true;
		}
		return retval;
	}
}
