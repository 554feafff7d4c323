/*
 * Keeps a list of OCSPRef child elements in the 1.3.2 XAdES namespace, with a Vector of XMLOCSPRef
 * wrappers held in step with the DOM children of the inherited element. The first two constructors
 * build a new element from a non-null array and append each wrapper's element in array order. The
 * third parses an existing element and needs at least one OCSPRef. Add, set and remove change the
 * DOM and the Vector together, so Vector index i matches the i-th OCSPRef child. The isChild
 * override adds OCSPRef to the children the parent recognises.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLOCSPRef;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class OCSPRefsType extends XAdESElementType {

    /**
     * Wrappers in document order. They must stay index-aligned with the OCSPRef children, because
     * setOCSPRef uses the same offset for the DOM lookup and the Vector slot.
     */
    Vector        ocsp;

    /**
     * A null array fails with code 105. An empty array is accepted here and leaves the element
     * with no OCSPRef child, although the parsing constructor would reject such an element.
     */
    public OCSPRefsType(Document doc, Hashtable ns, XMLOCSPRef[] _ocsp) throws XMLSecurityException {
        super(doc, ns);
        ocsp = new Vector();
        if (_ocsp != null) {
            for (int i=0;i<_ocsp.length;i++) {
                ocsp.add(_ocsp[i]);
                element.appendChild(_ocsp[i].getElement());
            }
        } else {
            throw new XAdESException(105, "OCSPRef element cannot be null");
        }
    }
    public OCSPRefsType(XMLElementType ancestor, XMLOCSPRef[] _ocsp) throws XMLSecurityException {
        super(ancestor);
        ocsp = new Vector();
        if (_ocsp != null) {
            for (int i=0;i<_ocsp.length;i++) {
                ocsp.add(_ocsp[i]);
                element.appendChild(_ocsp[i].getElement());
            }
        } else {
            throw new XAdESException(105, "OCSPRef element cannot be null");
        }
    }
    public OCSPRefsType(Element elem) throws XMLSecurityException {
        super(elem);

        ocsp = new Vector();
        Element ocspR;
        // Tries indexes 0, 1, 2 and so on until the lookup returns null. With three OCSPRef
        // children, indexes 0 to 2 are wrapped, index 3 ends the loop and the size is 3.
        for(int i=0;;i++) {
            if ((ocspR = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPRef", i))!=null) {
                ocsp.add(new XMLOCSPRef(ocspR));
            } else {
                break;
            }
        }
        // An element with no OCSPRef child is rejected with code 104.
        if (getOCSPRefLength()==0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    public void addOCSPRef(XMLOCSPRef _ocsp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "addOCSPRef", new Object[] {_ocsp});
        if (_ocsp != null) {
            Node here = null;
            // Looks for the first element child that is neither a parent-recognised child nor an
            // OCSPRef, skipping non-element nodes such as whitespace text. super.isChild limits
            // the test to the parent's set rather than this class's override.
            for(here = element.getFirstChild();here!=null;here=here.getNextSibling()) {
                if (here.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = ((Element)here).getNamespaceURI();
                    String localname = ((Element)here).getLocalName();
                    if (!super.isChild(namespace,localname) &&
                        !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("OCSPRef"))) {
                        break;
                    }
                }
            }
            // Inserting before that node puts the new entry after the existing OCSPRefs, so
            // [OCSPRef, OCSPRef, X] becomes [OCSPRef, OCSPRef, new, X]. If there is no such node
            // the entry goes last.
            if (here!= null) {
                element.insertBefore(_ocsp.getElement(), here);
            } else {
                element.appendChild(_ocsp.getElement());
            }
            ocsp.add(_ocsp);
            logger.exiting(getClass().getName(), "addOCSPRef");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    public void setOCSPRef(XMLOCSPRef _ocsp, int offset)throws XMLSecurityException {
        logger.entering(getClass().getName(), "setOCSPRef", new Object[] {_ocsp,Integer.valueOf(offset)});
        if (_ocsp != null) {
            Element ocspR;
            // The offset counts only OCSPRef children, so it matches the Vector index. An offset
            // with no matching child throws code 200 and changes nothing.
            if ((ocspR = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPRef", offset))!=null) {
                ocspR.getParentNode().replaceChild(_ocsp.getElement(), ocspR);
                ocsp.remove(offset);
                ocsp.add(offset, _ocsp);
                logger.exiting(getClass().getName(), "setOCSPRef");
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    public int getOCSPRefLength() {
        int retval = ocsp.size();
        logger.exiting(getClass().getName(), "getOCSPRefLength", Integer.valueOf(retval));
        return retval;
    }
    public XMLOCSPRef getOCSPRef(int offset)throws XMLSecurityException {
        logger.entering(getClass().getName(), "getOCSPRef", new Object[] {Integer.valueOf(offset)});
        XMLOCSPRef retval = null;
        // An offset at or past the current size returns null rather than throwing.
        if (offset < getOCSPRefLength()) {
            retval = (XMLOCSPRef)ocsp.elementAt(offset);
        }
        logger.exiting(getClass().getName(), "getOCSPRef", retval);
        return retval;
    }
    public XMLOCSPRef[] getOCSPRef() throws XMLSecurityException {
        // Returns a new array in Vector order. Because the array is sized to the count, toArray
        // fills it directly.
        XMLOCSPRef[] retval = (XMLOCSPRef[])ocsp.toArray(new XMLOCSPRef[getOCSPRefLength()]);
        logger.exiting(getClass().getName(), "getOCSPRef", retval);
        return retval;
    }
    public XMLOCSPRef removeOCSPRef(XMLOCSPRef _ocsp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeOCSPRef", new Object[] {_ocsp});
        if (_ocsp != null) {
            try {
                // The Vector removes by equals and ignores an entry it does not hold. The DOM
                // removal throws DOMException when the element is not a child, and that exception
                // is rethrown as code 200.
                ocsp.remove(_ocsp);
                element.removeChild(_ocsp.getElement());
            } catch(DOMException ex) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeOCSPRef", _ocsp);
            return _ocsp;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * Accepts whatever the parent accepts, plus OCSPRef in the 1.3.2 namespace.
     */
    protected boolean isChild(String namespace, String localname) {
        boolean retval = false;
        if (super.isChild(namespace,localname)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("OCSPRef")) {
            retval = true;
        }
        return retval;
    }
}
