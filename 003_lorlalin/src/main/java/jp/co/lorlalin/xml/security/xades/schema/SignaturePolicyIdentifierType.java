/*
 * Models an XML element whose content is a choice: exactly one SignaturePolicyId or one
 * SignaturePolicyImplied child from the XAdES v1.3.2 namespace. Four constructors create a new
 * element holding one of the two. A fifth parses an existing element and rejects it unless exactly
 * one of them is present. Each setter first removes whichever alternative is currently held, then
 * inserts or replaces its own child, so switching between the two keeps the choice exclusive. The
 * two fields cache the wrappers for the DOM children and are kept in step by the setters and
 * removers.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyId;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyImplied;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The abstraction class for all of the element types that
 * has a structure that includes SignaturePolicyId or
 * SignaturePolicyImplied element.
 *
 */
public abstract class SignaturePolicyIdentifierType extends XAdESElementType {
  /**
   * Wrapper for the SignaturePolicyId child; null whenever the implied form is held.
   */
  XMLSignaturePolicyId id = null;
  /**
   * Wrapper for the SignaturePolicyImplied child; after construction or a setter call, at most one
   * of id and implied is non-null.
   */
  XMLSignaturePolicyImplied implied = null;

  /**
   * Class constructor for creating a new element.
   *
   * @param doc    a <code>Document</code> which creates this element
   * @param namespaces    a <code>Hashtable</code> which contains namespace informations
   * @param id     a <code>XMLSignaturePolicyId</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdentifierType(Document doc, Hashtable namespaces, XMLSignaturePolicyId id) throws XMLSecurityException {
    super(doc, namespaces);
    // A new element gets the policy id as its only choice child, appended after any content the
    // base constructor created.
    if (id != null) {
      this.id = id;
      element.appendChild(id.getElement());
    } else {
      throw new XAdESException(105, "SignaturePolicyId element cannot be null");
    }
  }

  /**
   * Class constructor for creating a new element.
   *
   * @param doc    a <code>Document</code> which creates this element
   * @param namespaces    a <code>Hashtable</code> which contains namespace informations
   * @param implied a <code>XMLSignaturePolicyImplied</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdentifierType(Document doc, Hashtable namespaces, XMLSignaturePolicyImplied implied) throws XMLSecurityException {
    // Same as the id form but for the implied alternative, so a new element holds exactly one of
    // the two.
    super(doc, namespaces);
    if (implied != null) {
      this.implied = implied;
      element.appendChild(implied.getElement());
    } else {
      throw new XAdESException(105, "SignaturePolicyImplied element cannot be null");
    }
  }

  /**
   * Class constructor for creating a new element.
   *
   * @param ancestor an abstract ancestor element of this element
   * @param id a <code>XMLSignaturePolicyId</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdentifierType(XMLElementType ancestor, XMLSignaturePolicyId id) throws XMLSecurityException {
    // The ancestor-based variants repeat the null checks of the Document-based ones; only the way
    // the base element is created differs.
    super(ancestor);
    if (id != null) {
      this.id = id;
      element.appendChild(id.getElement());
    } else {
      throw new XAdESException(105, "SignaturePolicyId element cannot be null");
    }
  }

  /**
   * Class constructor for creating a new element.
   *
   * @param ancestor an abstract ancestor element of this element
   * @param implied a <code>XMLSignaturePolicyImplied</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdentifierType(XMLElementType ancestor, XMLSignaturePolicyImplied implied) throws XMLSecurityException {
    super(ancestor);
    if (implied != null) {
      this.implied = implied;
      element.appendChild(implied.getElement());
    } else {
      throw new XAdESException(105, "SignaturePolicyImplied element cannot be null");
    }
  }

  /**
   * Class constructor for creating a new element from a DOM Element.
   *
   * @param elem a <code>Element</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdentifierType(Element elem) throws XMLSecurityException {
    super(elem);
    Element child;
    // Both names are looked up independently so that having both, as well as having neither, can
    // be detected below.
    if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyId", 0)) != null)
      id = new XMLSignaturePolicyId(child);
    if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyImplied",0)) != null)
      implied = new XMLSignaturePolicyImplied(child);
    // exactly one of the two children must be present
    if ((this.id != null && this.implied != null) || (this.id == null && this.implied == null))
      throw new XAdESException(104, "invalid child element");
  }

  /**
   * Sets a child element of the signature policy identifier element.
   *
   * @param id a <code>XMLSignaturePolicyId</code>
   * @exception XMLSecurityException if an error occurs
   */
  public void setSignaturePolicyId(XMLSignaturePolicyId id) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "setSignaturePolicyId", new Object[] {id});
    if (id != null) {
      // Dropping the implied child first keeps the choice exclusive: after this call, only
      // SignaturePolicyId remains of the two.
      XMLSignaturePolicyImplied implied = getSignaturePolicyImplied();
      if (implied != null)
        removeSignaturePolicyImplied(implied);
      Node child;
      // With no existing id, the loop skips text nodes and elements the base type accepts, then
      // stops at the first other element and inserts before it. The implied child was just
      // removed, so the id lands right after the base children, or is appended if nothing else
      // follows them.
      if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyId", 0)) == null) {
        for (child = this.element.getFirstChild();
             child != null; child = child.getNextSibling()) {
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            String namespace = child.getNamespaceURI();
            String name = child.getLocalName();
            if (super.isChild(namespace,name)) {
              continue;
            } else {
              break;
            }
          }
        }
        if (child != null) {
          this.element.insertBefore(id.getElement(), child);
        } else {
          this.element.appendChild(id.getElement());
        }
        this.id = id;
      } else {
        // An existing id is swapped in place, keeping its position.
        child.getParentNode().replaceChild(id.getElement(), child);
        this.id = id;
      }
    } else {
      throw new XAdESException(200, "element cannot be null");
    }
    logger.exiting(this.getClass().getName(), "setSignaturePolicyId");
  }

  /**
   * Gets a <code>XMLSignaturePolicyId</code> child element.
   *
   * @return a <code>XMLSignaturePolicyId</code>
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSignaturePolicyId getSignaturePolicyId() throws XMLSecurityException {
    // Returns the cached wrapper; null means the implied form is held or the id was removed.
    XMLSignaturePolicyId retval = this.id;
    logger.exiting(this.getClass().getName(), "getSignaturePolicyId", retval);
    return retval;
  }

  /**
   * Removes an <code>XMLSignaturePolicyId</code> child element.
   *
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSignaturePolicyId removeSignaturePolicyId(XMLSignaturePolicyId id) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "removeSignaturePolicyId", new Object[] {id});
    // The field is cleared and the given element removed. A DOMException, such as for an element
    // that is not a child, becomes an XAdESException with code 200.
    if (id != null) {
      try {
        this.id = null;
        this.element.removeChild(id.getElement());
      } catch (DOMException e) {
        throw new XAdESException(200, "target node cannot be founded");
      }
    } else {
      throw new XAdESException(200, "target node cannot be null");
    }
    logger.exiting(this.getClass().getName(), "removeSignaturePolicyId", id);
    return id;
  }

  /**
   * Sets a child element of the signature policy identifier element.
   *
   * @param implied a <code>XMLSignaturePolicyImplied</code>
   * @exception XMLSecurityException if an error occurs
   */
  public void setSignaturePolicyImplied(XMLSignaturePolicyImplied implied) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "setSignaturePolicyImplied", new Object[] {implied});
    if (implied != null) {
      // Mirror of setSignaturePolicyId: the id is removed first, so only the implied child remains
      // of the two.
      XMLSignaturePolicyId id = getSignaturePolicyId();
      if (id != null)
        removeSignaturePolicyId(id);
      Node child;
      // Same slot search as for the id: after the base type's children and before the first other
      // element, or at the end if there is none.
      if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyImplied", 0)) == null) {
        for (child = this.element.getFirstChild();
             child != null; child = child.getNextSibling()) {
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            String namespace = child.getNamespaceURI();
            String name = child.getLocalName();
            if (super.isChild(namespace,name)) {
              continue;
            } else {
              break;
            }
          }
        }
        if (child != null) {
          this.element.insertBefore(implied.getElement(), child);
        } else {
          this.element.appendChild(implied.getElement());
        }
        this.implied = implied;
      } else {
        child.getParentNode().replaceChild(implied.getElement(), child);
        this.implied = implied;
      }
    } else {
      throw new XAdESException(200, "element cannot be null");
    }
    logger.exiting(this.getClass().getName(), "setSignaturePolicyImplied");
  }

  /**
   * Gets a <code>XMLSignaturePolicyImplied</code> element.
   *
   * @return a <code>XMLSignaturePolicyImplied</code>
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSignaturePolicyImplied getSignaturePolicyImplied() throws XMLSecurityException {
    // Returns the cached wrapper, which is non-null only while the implied form is held.
    XMLSignaturePolicyImplied retval = this.implied;
    logger.exiting(this.getClass().getName(), "getSignaturePolicyImplied", retval);
    return retval;
  }

  /**
   * Removes an <code>XMLSignaturePolicyImplied</code> child element.
   *
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSignaturePolicyImplied removeSignaturePolicyImplied(XMLSignaturePolicyImplied implied) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "removeSignaturePolicyImplied", new Object[] {implied});
    // Also called from setSignaturePolicyId to clear the implied alternative before the id goes
    // in.
    if (implied != null) {
      try {
        this.implied = null;
        this.element.removeChild(implied.getElement());
      } catch (DOMException e) {
        throw new XAdESException(200, "target node cannot be founded");
      }
    } else {
      throw new XAdESException(200, "target node cannot be null");
    }
    logger.exiting(this.getClass().getName(), "removeSignaturePolicyImplied", implied);
    return implied;
  }

  /**
   * Gets whether the given element is a child of this element.
   *
   * @param namespace a <code>String</code> of the namespaceURI
   * @param name a <code>String</code> of the localName
   * @return true if it is a child of this element, otherwise false
   */
  @Override
  protected boolean isChild(String namespace,String name){
    boolean retval=false;
    // Adds the two choice names to the base set, so a subclass calling super.isChild skips them
    // when it places its own children.
    if(super.isChild(namespace,name))
      retval=true;
    else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")&&name.equals("SignaturePolicyId"))
      retval=true;
    else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")&&name.equals("SignaturePolicyImplied"))
      retval=true;

    return retval;
  }

}
