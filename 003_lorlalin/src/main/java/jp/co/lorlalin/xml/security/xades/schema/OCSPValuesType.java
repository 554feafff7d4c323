/*
 * Keeps a list of EncapsulatedOCSPValue children in the 1.3.2 XAdES namespace, with a Vector of
 * XMLEncapsulatedOCSPValue wrappers held in the same order as those DOM children under the
 * inherited element. The array constructors build a new element and append each wrapper's element
 * in turn. The Element constructor wraps every existing EncapsulatedOCSPValue child and fails if
 * there are none. Every mutator updates the DOM and the Vector together so that positions match,
 * and isChild reports EncapsulatedOCSPValue as a known child on top of the parent's set.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedOCSPValue;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class OCSPValuesType extends XAdESElementType {

    /**
     * Wrappers kept at the same positions as the EncapsulatedOCSPValue children, so an offset
     * means the same entry in both.
     */
    Vector        eocsp;

    /**
     * A null array throws code 105. A zero-length array builds an element with no
     * EncapsulatedOCSPValue child.
     */
    public OCSPValuesType(Document doc, Hashtable ns, XMLEncapsulatedOCSPValue[] _eocsp) throws XMLSecurityException {
        super(doc, ns);
        eocsp = new Vector();
        if (_eocsp != null) {
            for (int i=0;i<_eocsp.length;i++) {
                eocsp.add(_eocsp[i]);
                element.appendChild(_eocsp[i].getElement());
            }
        } else {
            throw new XAdESException(105, "EncapsulatedOCSPValue element cannot be null");
        }
    }
    /**
     * Same as the Document constructor, except the element is created from an ancestor wrapper.
     */
    public OCSPValuesType(XMLElementType ancestor, XMLEncapsulatedOCSPValue[] _eocsp) throws XMLSecurityException {
        super(ancestor);
        eocsp = new Vector();
        if (_eocsp != null) {
            for (int i=0;i<_eocsp.length;i++) {
                eocsp.add(_eocsp[i]);
                element.appendChild(_eocsp[i].getElement());
            }
        } else {
            throw new XAdESException(105, "EncapsulatedOCSPValue element cannot be null");
        }
    }
    public OCSPValuesType(Element elem) throws XMLSecurityException {
        super(elem);

        eocsp = new Vector();
        Element eocspV;
        // Walks indexes from 0 until the lookup returns null. For example, two children are read
        // at 0 and 1, index 2 returns null, and the count is 2.
        for(int i=0;; i++) {
            if ((eocspV = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedOCSPValue", i)) != null) {
                eocsp.add(new XMLEncapsulatedOCSPValue(eocspV));
            } else {
                break;
            }
        }
        // Zero matching children means the element is not accepted, and code 104 is thrown.
        if (getEncapsulatedOCSPValueLength()==0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    public void addEncapsulatedOCSPValue(XMLEncapsulatedOCSPValue _eocsp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "addEncapsulatedOCSPValue", new Object[] {_eocsp});
        if (_eocsp != null) {
            Node here = null;
            // Finds the first element child that the parent does not recognise and that is not an
            // EncapsulatedOCSPValue. Text and other non-element nodes are passed over.
            for(here = element.getFirstChild();here!=null;here=here.getNextSibling()) {
                if (here.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = ((Element)here).getNamespaceURI();
                    String localname = ((Element)here).getLocalName();
                    if (!super.isChild(namespace,localname) &&
                        !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("EncapsulatedOCSPValue"))) {
                        break;
                    }
                }
            }
            // The new value is inserted before that child, which places it after all existing
            // values, so [V, V, Y] becomes [V, V, new, Y]. With no such child it is appended.
            if (here!= null) {
                element.insertBefore(_eocsp.getElement(), here);
            } else {
                element.appendChild(_eocsp.getElement());
            }
            eocsp.add(_eocsp);
            logger.exiting(getClass().getName(), "addEncapsulatedOCSPValue");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    public void setEncapsulatedOCSPValue(XMLEncapsulatedOCSPValue _eocsp, int offset)throws XMLSecurityException {
        logger.entering(getClass().getName(), "setEncapsulatedOCSPValue", new Object[] {_eocsp,Integer.valueOf(offset)});
        if (_eocsp != null) {
            Element eocspV;
            // The offset indexes only EncapsulatedOCSPValue children. When no child exists at that
            // position, code 200 is thrown and neither the DOM nor the Vector changes.
            if ((eocspV = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedOCSPValue", offset)) != null) {
                eocspV.getParentNode().replaceChild(_eocsp.getElement(), eocspV);
                // Removing and then re-adding at the same offset puts the new wrapper where the
                // replaced one was, so DOM and Vector positions still agree.
                eocsp.remove(offset);
                eocsp.add(offset, _eocsp);
                logger.exiting(getClass().getName(), "setEncapsulatedOCSPValue");
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    public int getEncapsulatedOCSPValueLength() {
        int retval = eocsp.size();
        logger.exiting(getClass().getName(), "getEncapsulatedOCSPValueLength", Integer.valueOf(retval));
        return retval;
    }
    public XMLEncapsulatedOCSPValue getEncapsulatedOCSPValue(int offset)throws XMLSecurityException {
        logger.entering(getClass().getName(), "getEncapsulatedOCSPValue", new Object[] {Integer.valueOf(offset)});
        XMLEncapsulatedOCSPValue retval = null;
        // Any offset that is not below the count returns null.
        if (offset < getEncapsulatedOCSPValueLength()) {
            retval = (XMLEncapsulatedOCSPValue)eocsp.elementAt(offset);
        }
        logger.exiting(getClass().getName(), "getEncapsulatedOCSPValue", retval);
        return retval;
    }
    public XMLEncapsulatedOCSPValue[] getEncapsulatedOCSPValue() throws XMLSecurityException {
        // Copies the Vector into a new array of the exact size, in document order.
        XMLEncapsulatedOCSPValue[] retval = (XMLEncapsulatedOCSPValue[])eocsp.toArray(new XMLEncapsulatedOCSPValue[getEncapsulatedOCSPValueLength()]);
        logger.exiting(getClass().getName(), "getEncapsulatedOCSPValue", retval);
        return retval;
    }
    public XMLEncapsulatedOCSPValue removeEncapsulatedOCSPValue(XMLEncapsulatedOCSPValue _eocsp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeEncapsulatedOCSPValue", new Object[] {_eocsp});
        if (_eocsp != null) {
            try {
                // Vector removal matches by equals and does nothing if the wrapper is absent. A
                // DOMException from removeChild, for example when the element is not a child here,
                // is rethrown as code 200.
                eocsp.remove(_eocsp);
                element.removeChild(_eocsp.getElement());
            } catch(DOMException ex) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeEncapsulatedOCSPValue", _eocsp);
            return _eocsp;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * Adds EncapsulatedOCSPValue in the 1.3.2 namespace to the children the parent recognises.
     */
    protected boolean isChild(String namespace, String localname) {
        boolean retval = false;
        if (super.isChild(namespace,localname)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("EncapsulatedOCSPValue")){
            retval = true;
        }
        return retval;
    }
}
