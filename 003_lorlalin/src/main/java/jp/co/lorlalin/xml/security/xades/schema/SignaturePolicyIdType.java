/*
 * Models an XML element whose content is a required SigPolicyId, an optional XML Signature
 * Transforms, a required SigPolicyHash and optional SigPolicyQualifiers, in that order. It keeps a
 * wrapper object for each of these beside its DOM child. Two constructors build a fresh element
 * and append the id and then the hash, so a new element always starts as SigPolicyId,
 * SigPolicyHash. A third constructor parses an existing element and fails if either required child
 * is absent. The setters replace an existing child in place or, for the optional children, walk
 * the children to find the slot that keeps this order. The fields mirror the DOM and every setter
 * and remover updates them, so children should be changed through these methods rather than by
 * editing the element directly.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyHash;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyId;
import jp.co.lorlalin.xml.security.xades.container.XMLSigPolicyQualifiers;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The abstraction class for all of the element types that
 * has a structure that includes SigPolicyId, Transforms,
 * SigPolicyHash, and SigPolicyQualifiers element.
 *
 */
public abstract class SignaturePolicyIdType extends XAdESElementType {
  /**
   * Wrapper for the SigPolicyId child; every constructor sets it, so it is non-null whenever
   * construction succeeded.
   */
  XMLSigPolicyId id = null;
  /**
   * Wrapper for the optional Transforms child; null until parsed or set, and reset to null by
   * removeTransforms.
   */
  XMLTransforms transforms = null;
  /**
   * Wrapper for the required SigPolicyHash child; like id, it is only ever replaced and never
   * removed.
   */
  XMLSigPolicyHash hash = null;
  /**
   * Wrapper for the optional SigPolicyQualifiers child, null when the element has none.
   */
  XMLSigPolicyQualifiers qualifiers = null;

  /**
   * Class constructor for creating a new element.
   *
   * @param doc    a <code>Document</code> which creates this element
   * @param namespaces    a <code>Hashtable</code> which contains namespace informations
   * @param id     a <code>XMLSigPolicyId</code>
   * @param hash   a <code>XMLSigPolicyHash</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdType(Document doc, Hashtable namespaces, XMLSigPolicyId id, XMLSigPolicyHash hash) throws XMLSecurityException {
    super(doc, namespaces);
    // Appending the id first and the hash second gives the order SigPolicyId, SigPolicyHash, which
    // setTransforms relies on when it slots Transforms between them.
    if (id != null) {
      this.id = id;
      element.appendChild(id.getElement());
      if (hash != null) {
          this.hash = hash;
          element.appendChild(hash.getElement());
      } else {
        throw new XAdESException(105, "SigPolicyHash element cannot be null");
      }
    } else {
      throw new XAdESException(105, "SigPolicyId element cannot be null");
    }
  }

  /**
   * Class constructor for creating a new element.
   *
   * @param ancestor an abstract ancestor element of this element
   * @param id     a <code>XMLSigPolicyId</code>
   * @param hash   a <code>XMLSigPolicyHash</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdType(XMLElementType ancestor, XMLSigPolicyId id, XMLSigPolicyHash hash) throws XMLSecurityException {
    // Same null checks and append order as the Document-based constructor; only the way the base
    // element is created differs.
    super(ancestor);
    if (id != null) {
      this.id = id;
      element.appendChild(id.getElement());
      if (hash != null) {
          this.hash = hash;
          element.appendChild(hash.getElement());
      } else {
        throw new XAdESException(105, "SigPolicyHash element cannot be null");
      }
    } else {
      throw new XAdESException(105, "SigPolicyId element cannot be null");
    }
  }

  /**
   * Class constructor for creating a new element from a DOM Element.
   *
   * @param elem a <code>Element</code>
   * @exception XMLSecurityException if an error occurs
   */
  public SignaturePolicyIdType(Element elem) throws XMLSecurityException {
    super(elem);
    Element child;
    // Each lookup takes index 0, the first matching direct child; the policy children use the
    // XAdES v1.3.2 namespace and Transforms uses the XML Signature namespace.
    if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyId", 0)) != null)
      id = new XMLSigPolicyId(child);
    else
      throw new XAdESException(104, "invalid child element");
    // Transforms is optional, so a missing one just leaves the field null.
    if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Transforms", 0)) != null)
      transforms = new XMLTransforms(child);
    // Because of the check order, a missing SigPolicyId is reported before a missing
    // SigPolicyHash, both with code 104.
    if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyHash", 0)) != null) {
      hash = new XMLSigPolicyHash(child);
    } else {
      throw new XAdESException(104, "invalid child element");
    }
    // Qualifiers are optional too; only the presence of the required children is checked here, not
    // their order.
    if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifiers", 0)) != null)
      qualifiers = new XMLSigPolicyQualifiers(child);
  }

  /**
   * Sets an child element of the signature policy id element.
   *
   * @param id a <code>XMLSigPolicyId</code>
   * @exception XMLSecurityException if an error occurs
   */
  public void setSigPolicyId(XMLSigPolicyId id) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "setSigPolicyId", new Object[] {id});
    if (id != null) {
      Element child;
      // Only replacement is supported: SigPolicyId is required, so there should always be a child
      // to swap, and a missing one is reported with code 200 rather than inserted.
      if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyId", 0)) != null) {
        // Replacing through the parent puts the new element at the old one's exact position, so
        // child order is preserved.
        child.getParentNode().replaceChild(id.getElement(), child);
        this.id = id;
      } else {
        throw new XAdESException(200, "target element cannot be founded");
      }
    } else {
      throw new XAdESException(200, "element cannot be null");
    }
    logger.exiting(this.getClass().getName(), "setSigPolicyId");
  }

  /**
   * Gets a <code>XMLSigPolicyId</code> child element
   *
   * @return a <code>XMLSigPolicyId</code>
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSigPolicyId getSigPolicyId() throws XMLSecurityException {
    // Returns the cached wrapper without reading the DOM, so it reflects the last constructor or
    // setter call.
    XMLSigPolicyId retval = this.id;
    logger.exiting(this.getClass().getName(), "getSigPolicyId", retval);
    return retval;
  }

  /**
   * Sets an child element of the signature policy id element.
   *
   * @param transforms a <code>XMLTransforms</code>
   * @exception XMLSecurityException if an error occurs
   */
  public void setTransforms(XMLTransforms transforms) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "setTransforms", new Object[] {transforms});
    if (transforms != null) {
      Node child;
      // With no Transforms yet, a position must be found. The loop skips text and other
      // non-element nodes, steps past elements the base type accepts and past SigPolicyId, and
      // stops at the first other element. For children SigPolicyId, SigPolicyHash it stops at
      // SigPolicyHash, which gives SigPolicyId, Transforms, SigPolicyHash.
      if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Transforms", 0)) == null) {
        for (child = this.element.getFirstChild();
             child != null; child = child.getNextSibling()) {
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            String namespace = child.getNamespaceURI();
            String name = child.getLocalName();
            if (super.isChild(namespace,name)) {
              continue;
            } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
                name.equals("SigPolicyId")) {
              continue;
            } else {
              break;
            }
          }
        }
        // child is null only when the loop ran off the end, meaning nothing follows SigPolicyId,
        // so the new element is appended.
        if (child != null) {
          this.element.insertBefore(transforms.getElement(), child);
        } else {
          this.element.appendChild(transforms.getElement());
        }
        this.transforms = transforms;
      } else {
        // An existing Transforms is swapped in place, keeping its position.
        child.getParentNode().replaceChild(transforms.getElement(), child);
        this.transforms = transforms;
      }
    } else {
      throw new XAdESException(200, "element cannot be null");
    }
    logger.exiting(this.getClass().getName(), "setTransforms");
  }

  /**
   * Gets a <code>XMLTransforms</code> child element.
   *
   * @return a <code>XMLTransforms</code>
   * @exception XMLSecurityException if an error occurs
   */
  public XMLTransforms getTransforms() throws XMLSecurityException {
    XMLTransforms retval = this.transforms;
    logger.exiting(this.getClass().getName(), "getTransforms", retval);
    return retval;
  }

  /**
   * Removes an <code>XMLTransforms</code> child element.
   *
   * @exception XMLSecurityException if an error occurs
   */
  public XMLTransforms removeTransforms(XMLTransforms transforms) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "removeTransforms", new Object[] {transforms});
    // The argument's own DOM element is removed. A DOMException from removeChild, such as for an
    // element that is not a child of this one, is rethrown as an XAdESException with code 200.
    if (transforms != null) {
      try {
        this.transforms = null;
        this.element.removeChild(transforms.getElement());
      } catch (DOMException e) {
        throw new XAdESException(200, "target node cannot be founded");
      }
    } else {
      throw new XAdESException(200, "target node cannot be null");
    }
    logger.exiting(this.getClass().getName(), "removeTransforms", transforms);
    // Returns the same wrapper it was given.
    return transforms;
  }

  /**
   * Sets an child element of the signature policy id element.
   *
   * @param hash a <code>XMLSigPolicyHash</code>
   * @exception XMLSecurityException if an error occurs
   */
  public void setSigPolicyHash(XMLSigPolicyHash hash) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "setSigPolicyHash", new Object[] {hash});
    if (hash != null) {
      Element child;
      // Like SigPolicyId, this required child can only be replaced in place, never inserted.
      if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyHash", 0)) != null) {
        child.getParentNode().replaceChild(hash.getElement(), child);
        this.hash = hash;
      } else {
        throw new XAdESException(200, "target element cannot be founded");
      }
    } else {
      throw new XAdESException(200, "element cannot be null");
    }
    logger.exiting(this.getClass().getName(), "setSigPolicyHash");
  }

  /**
   * Gets a <code>XMLSigPolicyHash</code> child element
   *
   * @return a <code>XMLSigPolicyHash</code>
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSigPolicyHash getSigPolicyHash() throws XMLSecurityException {
    XMLSigPolicyHash retval = this.hash;
    logger.exiting(this.getClass().getName(), "getSigPolicyHash", retval);
    return retval;
  }

  /**
   * Sets an child element of the signature policy id element.
   *
   * @param qualifiers a <code>XMLSigPolicyQualifiers</code>
   * @exception XMLSecurityException if an error occurs
   */
  public void setSigPolicyQualifiers(XMLSigPolicyQualifiers qualifiers) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "setSigPolicyQualifiers", new Object[] {qualifiers});
    if (qualifiers != null) {
      Node child;
      // With no qualifiers yet, the slot lies after every other known child, so the loop skips
      // base-type children, SigPolicyId, Transforms and SigPolicyHash. With children SigPolicyId,
      // Transforms, SigPolicyHash the loop reaches the end, child becomes null, and the qualifiers
      // are appended last.
      if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifiers", 0)) == null) {
        for (child = this.element.getFirstChild();
             child != null; child = child.getNextSibling()) {
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            String namespace = child.getNamespaceURI();
            String name = child.getLocalName();
            if (super.isChild(namespace, name)) {
              continue;
            } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
                name.equals("SigPolicyId")) {
              continue;
            } else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#") &&
                name.equals("Transforms")) {
              continue;
            } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
                name.equals("SigPolicyHash")) {
              continue;
            } else {
              break;
            }
          }
        }
        // A non-null child is the first unrecognised element, so the qualifiers go before it and
        // still come after SigPolicyHash.
        if (child != null) {
          this.element.insertBefore(qualifiers.getElement(), child);
        } else {
          this.element.appendChild(qualifiers.getElement());
        }
        this.qualifiers = qualifiers;
      } else {
        child.getParentNode().replaceChild(qualifiers.getElement(), child);
        this.qualifiers = qualifiers;
      }
    } else {
      throw new XAdESException(200, "element cannot be null");
    }
    logger.exiting(this.getClass().getName(), "setSigPolicyQualifiers");
  }

  /**
   * Gets a <code>XMLSigPolicyQualifiers</code> child element
   *
   * @return a <code>XMLSigPolicyQualifiers</code>
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSigPolicyQualifiers getSigPolicyQualifiers() throws XMLSecurityException {
    XMLSigPolicyQualifiers retval = this.qualifiers;
    logger.exiting(this.getClass().getName(), "getSigPolicyQualifiers", retval);
    return retval;
  }

  /**
   * Removes an <code>XMLSigPolicyQualifiers</code> child element.
   *
   * @exception XMLSecurityException if an error occurs
   */
  public XMLSigPolicyQualifiers removeSigPolicyQualifiers(XMLSigPolicyQualifiers qualifiers) throws XMLSecurityException {
    logger.entering(this.getClass().getName(), "removeSigPolicyQualifiers", new Object[] {qualifiers});
    // Mirrors removeTransforms: it clears the cached field, removes the given element, and maps a
    // DOMException to code 200.
    if (qualifiers != null) {
      try {
        this.qualifiers = null;
        this.element.removeChild(qualifiers.getElement());
      } catch (DOMException e) {
        throw new XAdESException(200, "target node cannot be founded");
      }
    } else {
      throw new XAdESException(200, "target node cannot be null");
    }
    logger.exiting(this.getClass().getName(), "removeSigPolicyQualifiers", qualifiers);
    return qualifiers;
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
    // Adds the four names of this structure to the base set. A subclass that calls super.isChild
    // in its own insertion loop therefore skips all four, the same way this class skips the base
    // type's children.
    if(super.isChild(namespace,name))
      retval=true;
    else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")&&name.equals("SigPolicyId"))
      retval=true;
    else if(namespace.equals("http://www.w3.org/2000/09/xmldsig#")&&name.equals("Transforms"))
      retval=true;
    else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")&&name.equals("SigPolicyHash"))
      retval=true;
    else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")&&name.equals("SigPolicyQualifiers"))
      retval=true;

    return retval;
  }

}
