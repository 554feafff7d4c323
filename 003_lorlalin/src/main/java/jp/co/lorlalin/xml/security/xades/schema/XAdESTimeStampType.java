/*
 * Models a XAdES time-stamp element in the v1.3.2 namespace that can carry Include references and
 * a ds:CanonicalizationMethod next to its time stamps. An instance is built in one of two ways:
 * new, from encapsulated or XML time stamps handed to GenericTimeStampType under a document or an
 * ancestor, or parsed from an existing Element, which also walks that element's Include and
 * CanonicalizationMethod children. The Include, canonicalization and time-stamp accessors all
 * delegate to the superclass. Adding, replacing or removing ReferenceInfo throws XAdESException
 * code 300, and isChild decides which child element names this type accepts.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLCanonicalizationMethod;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLInclude;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLReferenceInfo;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLXMLTimeStamp;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class XAdESTimeStampType
 *
 */
public abstract class XAdESTimeStampType extends GenericTimeStampType {
	
	/**
	 * Include wrappers filled in document order by the Element constructor; stays empty for
	 * instances built from time stamps.
	 */
	Vector include = new Vector();
	/**
	 * First ds:CanonicalizationMethod child found by the Element constructor, or null when there
	 * is none or the instance was built from time stamps.
	 */
	XMLCanonicalizationMethod cm = null;
	
	/**
	 * Constructor XAdESTimeStampType
	 *
	 * @param doc 
	 * @param namespaces 
	 * @param ets 
	 * @throws XMLSecurityException 
	 *
	 */
	public XAdESTimeStampType(
			Document doc, Hashtable namespaces, XMLEncapsulatedTimeStamp[] ets
			) throws XMLSecurityException {
		// Builds a new element in doc with the given prefix table, holding encapsulated time
		// stamps; all of the construction work is done by the superclass.
		super(doc, namespaces, ets);
	}
	
	/**
	 * Constructor XAdESTimeStampType
	 *
	 * @param ancestor 
	 * @param ets 
	 * @throws XMLSecurityException 
	 *
	 */
	public XAdESTimeStampType(
			XMLElementType ancestor, XMLEncapsulatedTimeStamp[] ets
			) throws XMLSecurityException {
		// Variant that builds under an existing ancestor element instead of a document and
		// namespace table.
		super(ancestor, ets);
	}
	
	/**
	 * Constructor XAdESTimeStampType
	 *
	 * @param doc 
	 * @param namespaces 
	 * @param xts 
	 * @throws XMLSecurityException 
	 *
	 */
	public XAdESTimeStampType(
			Document doc, Hashtable namespaces, XMLXMLTimeStamp[] xts
			) throws XMLSecurityException {
		// XML time-stamp counterpart of the document constructor; the superclass takes the
		// XMLXMLTimeStamp array.
		super(doc, namespaces, xts);
	}
	
	/**
	 * Constructor XAdESTimeStampType
	 *
	 * @param ancestor 
	 * @param xts 
	 * @throws XMLSecurityException 
	 *
	 */
	public XAdESTimeStampType(
			XMLElementType ancestor, XMLXMLTimeStamp[] xts
			) throws XMLSecurityException {
		super(ancestor, xts);
	}
	
	/**
	 * Constructor XAdESTimeStampType
	 *
	 * @param elem 
	 * @throws XMLSecurityException 
	 *
	 */
	public XAdESTimeStampType(
			Element elem
			) throws XMLSecurityException {
		// Parse path: the superclass reads the element first, then this constructor collects the
		// children that this type adds.
		super(elem);
		
		Element child;
		// i counts matching Include children only, and the loop ends at the first index with no
		// match; with three Include children it wraps i = 0, 1, 2 and stops at 3, and with none it
		// adds nothing.
		for (int i = 0;
				(child = getDirectChildElement(
						"http://uri.etsi.org/01903/v1.3.2#", "Include", i
						)) != null;
				i++) {
			include.add(new XMLInclude(child));
		}
		// Only index 0 is requested, so a second CanonicalizationMethod child would not be
		// wrapped.
		if ((child = getDirectChildElement(
				"http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod", 0
				)) != null) {
			cm = new XMLCanonicalizationMethod(child);
		}
	}
	
	/**
	 * Method addInclude
	 *
	 * @param inc 
	 * @throws XMLSecurityException 
	 *
	 */
	public void addInclude(XMLInclude inc) throws XMLSecurityException {
		// Include handling lives entirely in the superclass, and this method passes the call
		// through unchanged.
		super.addInclude(inc);
	}
	
	/**
	 * Method setInclude
	 *
	 * @param inc 
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public void setInclude(XMLInclude inc, int index) throws XMLSecurityException {
		super.setInclude(inc, index);
	}
	
	/**
	 * Method getIncludeLength
	 *
	 */
	public int getIncludeLength() {
		return super.getIncludeLength();
	}
	
	/**
	 * Method getInclude
	 *
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLInclude getInclude(int index) throws XMLSecurityException {
		return super.getInclude(index);
	}
	
	/**
	 * Method getInclude
	 *
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLInclude[] getInclude() throws XMLSecurityException {
		return super.getInclude();
	}
	
	/**
	 * Method removeInclude
	 *
	 * @param inc 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLInclude removeInclude(XMLInclude inc) throws XMLSecurityException {
		return super.removeInclude(inc);
	}
	
	/**
	 * Method addReferenceInfo (unsupported)
	 *
	 * @param ri 
	 * @throws XMLSecurityException 
	 *
	 */
	public void addReferenceInfo(XMLReferenceInfo ri) throws XMLSecurityException {
		// Unsupported
		throw new XAdESException(300, "unsupported");
	}
	
	/**
	 * Method setReferenceInfo (unsupported)
	 *
	 * @param ri 
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public void setReferenceInfo(XMLReferenceInfo ri, int index) throws XMLSecurityException {
		// Unsupported
		throw new XAdESException(300, "unsupported");
	}
	
	/**
	 * Method getReferenceInfoLength
	 *
	 */
	public int getReferenceInfoLength() {
		// ReferenceInfo can still be read through the superclass, although this type refuses to
		// add, set or remove it.
		return super.getReferenceInfoLength();
	}
	
	/**
	 * Method getReferenceInfo
	 *
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLReferenceInfo getReferenceInfo(int index) throws XMLSecurityException {
		return super.getReferenceInfo(index);
	}
	
	/**
	 * Method getReferenceInfo
	 *
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLReferenceInfo[] getReferenceInfo() throws XMLSecurityException {
		return super.getReferenceInfo();
	}
	
	/**
	 * Method removeReferenceInfo (unsupported)
	 *
	 * @param ri 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLReferenceInfo removeReferenceInfo(XMLReferenceInfo ri) throws XMLSecurityException {
		// Unsupported
		throw new XAdESException(300, "unsupported");
	}
	
	/**
	 * Method setCanonicalizationMethod
	 *
	 * @param cm 
	 * @throws XMLSecurityException 
	 *
	 */
	public void setCanonicalizationMethod(
			XMLCanonicalizationMethod cm
			) throws XMLSecurityException {
		// The canonicalization method is stored by the superclass; setting, reading and removing
		// all pass straight through.
		super.setCanonicalizationMethod(cm);
	}
	
	/**
	 * Method getCanonicalizationMethod
	 *
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLCanonicalizationMethod getCanonicalizationMethod()
			throws XMLSecurityException {
		return super.getCanonicalizationMethod();
	}
	
	/**
	 * Method removeCanonicalizationMethod
	 *
	 * @param cm 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLCanonicalizationMethod removeCanonicalizationMethod(
			XMLCanonicalizationMethod cm
			) throws XMLSecurityException {
		return super.removeCanonicalizationMethod(cm);
	}
	
	/**
	 * Method addEncapsulatedTimeStamp
	 *
	 * @param ets 
	 * @throws XMLSecurityException 
	 *
	 */
	public void addEncapsulatedTimeStamp(
			XMLEncapsulatedTimeStamp ets
			) throws XMLSecurityException {
		// Encapsulated time-stamp accessors forward to GenericTimeStampType with the same
		// arguments and results.
		super.addEncapsulatedTimeStamp(ets);
	}
	
	/**
	 * Method setEncapsulatedTimeStamp
	 *
	 * @param ets 
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public void setEncapsulatedTimeStamp(
			XMLEncapsulatedTimeStamp ets, int index
			) throws XMLSecurityException {
		super.setEncapsulatedTimeStamp(ets, index);
	}
	
	/**
	 * Method getEncapsulatedTimeStampLength
	 *
	 */
	public int getEncapsulatedTimeStampLength() {
		return super.getEncapsulatedTimeStampLength();
	}
	
	/**
	 * Method getEncapsulatedTimeStamp
	 *
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLEncapsulatedTimeStamp getEncapsulatedTimeStamp(int index)
			throws XMLSecurityException {
		return super.getEncapsulatedTimeStamp(index);
	}
	
	/**
	 * Method getEncapsulatedTimeStamp
	 *
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLEncapsulatedTimeStamp[] getEncapsulatedTimeStamp()
			throws XMLSecurityException {
		return super.getEncapsulatedTimeStamp();
	}
	
	/**
	 * Method removeEncapsulatedTimeStamp
	 *
	 * @param ets 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLEncapsulatedTimeStamp removeEncapsulatedTimeStamp(
			XMLEncapsulatedTimeStamp ets
			) throws XMLSecurityException {
		return super.removeEncapsulatedTimeStamp(ets);
	}
	
	/**
	 * Method addXMLTimeStamp
	 *
	 * @param xts 
	 * @throws XMLSecurityException 
	 *
	 */
	public void addXMLTimeStamp(XMLXMLTimeStamp xts) throws XMLSecurityException {
		// XMLTimeStamp accessors mirror the encapsulated ones and also delegate.
		super.addXMLTimeStamp(xts);
	}
	
	/**
	 * Method setXMLTimeStamp
	 *
	 * @param xts 
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public void setXMLTimeStamp(XMLXMLTimeStamp xts, int index)
			throws XMLSecurityException {
		super.setXMLTimeStamp(xts, index);
	}
	
	/**
	 * Method getXMLTimeStampLength
	 *
	 */
	public int getXMLTimeStampLength() {
		return super.getXMLTimeStampLength();
	}
	
	/**
	 * Method getXMLTimeStamp
	 *
	 * @param index 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLXMLTimeStamp getXMLTimeStamp(int index) throws XMLSecurityException {
		return super.getXMLTimeStamp(index);
	}
	
	/**
	 * Method getXMLTimeStamp
	 *
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLXMLTimeStamp[] getXMLTimeStamp() throws XMLSecurityException {
		return super.getXMLTimeStamp();
	}
	
	/**
	 * Method removeXMLTimeStamp
	 *
	 * @param ts 
	 * @throws XMLSecurityException 
	 *
	 */
	public XMLXMLTimeStamp removeXMLTimeStamp(XMLXMLTimeStamp ts)
			throws XMLSecurityException {
		return super.removeXMLTimeStamp(ts);
	}
	
	/**
	 * Method isChild
	 *
	 * @param namespace 
	 * @param name 
	 *
	 */
	protected boolean isChild(String namespace, String name) {
		// namespace and name must be non-null, because equals is called on them directly; the
		// pairs below are tested in order and the first match decides.
		boolean retval = false;
		if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
				&& name.equals("Include")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
				&& name.equals("ReferenceInfo")) {
			// ReferenceInfo in the XAdES namespace is rejected here without asking super.isChild,
			// so isChild(XAdES namespace, "ReferenceInfo") always returns false for this type.
			retval = false;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#")
				&& name.equals("CanonicalizationMethod")) {
			// CanonicalizationMethod is accepted only in the XML-DSig namespace; the same local
			// name in the XAdES namespace falls through to the superclass.
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
				&& name.equals("EncapsulatedTimeStamp")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
				&& name.equals("XMLTimeStamp")) {
			retval = true;
		} else {
			// Any other pair, including pairs in other namespaces, is decided by the superclass.
			retval = super.isChild(namespace, name);
		}
		return retval;
	}
	
}
