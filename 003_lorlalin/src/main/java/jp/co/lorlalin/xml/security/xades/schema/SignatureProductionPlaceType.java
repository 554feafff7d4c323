/*
 * Wraps a DOM element holding up to four optional children from the XAdES v1.3.2 namespace (City,
 * StateOrProvince, PostalCode, CountryName) and keeps a typed wrapper field for each in step with
 * the DOM. The element constructor reads any children already present into the fields; the setters
 * then replace an existing child in place or insert a new one at the position that keeps the four
 * in schema order after the base type's children. The remove methods detach a given wrapper's
 * element and clear its field, and the overridden isChild adds the four names to what the base
 * type accepts.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCity;
import jp.co.lorlalin.xml.security.xades.container.XMLCountryName;
import jp.co.lorlalin.xml.security.xades.container.XMLPostalCode;
import jp.co.lorlalin.xml.security.xades.container.XMLStateOrProvince;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <b><code><SignatureProductionPlaceType></code> Element</b>
 * 
 * <PRE>
 * 
 * SignatureProductionPlaceType ::= SEQUENCE {
 *    City             [1] City OPTIONAL,
 *    StateOrProvince  [2] StateOrProvince OPTIONAL,
 *    PostalCode       [3] PostalCode OPTIONAL,
 *    CountryName      [4] CountryName OPTIONAL}
 * 
 * </PRE>
 * <P>
 */
public abstract class SignatureProductionPlaceType extends XAdESElementType {
    /**
     * Cached wrappers for the four optional children; null means absent. The constructors, setters
     * and remove methods assign them, and the getters return them as they are without reading the
     * DOM.
     */
    XMLCity city = null;
    XMLStateOrProvince state = null;
    XMLPostalCode postal = null;
    XMLCountryName country = null;
    
    /**
     * <b>The Concrete Constructor</b>
     * 
     * @param doc The holder <code>Document</code> of new DOM Element
     * @exception XMLSecurityException Some exception during DOM manipulation.
     * 
     */
    public SignatureProductionPlaceType(Document doc, Hashtable namespaces) throws XMLSecurityException {
        // Builds a new element in the given document, so all four fields start null until a setter
        // is called.
        super(doc, namespaces);
    }
    
    /**
     * <b>The Concrete Constructor</b>
     * 
     * @param elem A pre-exist DOM Element for new instance
     * @exception XMLSecurityException Some exception during DOM manipulation.
     */
    public SignatureProductionPlaceType(Element elem) throws XMLSecurityException {
        // Each lookup takes only index 0, so if a child name repeats, only its first occurrence is
        // wrapped and later duplicates are ignored.
        super(elem);
        Element child;
        // A child that is missing leaves its field null, so an element without a City gives
        // getCity() a null result rather than an exception.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                                 "City",
                                                 0)) != null) {
            city = new XMLCity(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                                 "StateOrProvince",
                                                 0)) != null) {
            state = new XMLStateOrProvince(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                                 "PostalCode",
                                                 0)) != null) {
         postal = new XMLPostalCode(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                                 "CountryName",
                                                 0)) != null) {
            country = new XMLCountryName(child);
        }
    }
    
    /**
     * Passes the ancestor to the base type and reads no children, so the four fields start null
     * here as well.
     */
    public SignatureProductionPlaceType(XMLElementType ancestor) throws XMLSecurityException {
    	super(ancestor);
    }
        
    /**
     * Sets <code><City></code> element.
     * 
     * @param city A <code><City></code> element wrapped with {@link XMLCity XMLCity}
     * @exception XMLSecurityException When some problem
     * 
     */
    public void setCity(XMLCity city)
       throws XMLSecurityException {
        // The logger is inherited from the base type and records entry with the argument for
        // tracing.
        logger.entering (getClass ().getName (),
                         "setCity",
                         new Object [] {city});
        
        Node child = null;
        
        // An existing City is replaced in place, which keeps its position; only when none exists
        // does the loop below pick an insertion point.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                          "City",
                                          0)) == null) {
            // Walks past the leading run of elements the base type accepts and stops at the first
            // element it does not. City is first in the sequence, so it goes directly after the
            // base type's own children.
            for (child = element.getFirstChild();
                 child != null;
                 child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    // super.isChild is called on purpose rather than the override: the override
                    // also accepts StateOrProvince, PostalCode and CountryName, so the loop would
                    // skip over them and append City after them, out of schema order.
                    if (!super.isChild(namespace, name)) {
                        break;
                    }
                }
            }
            // After a break, child is the first element outside the base set, so City goes in
            // front of it. For example, with children StateOrProvince and CountryName, City lands
            // before StateOrProvince.
            if (child != null) {
                element.insertBefore(city.getElement(), child);
            }
            else {
                // A null child means the loop ran off the end, because every element child belongs
                // to the base set or there are none, so City becomes the last child.
                element.appendChild(city.getElement());
            }
            this.city = city;
        }
        else {
            // The found element is swapped through its own parent, so the new City takes the old
            // one's place and the old node is detached from the tree.
            child.getParentNode().replaceChild(city.getElement(), child);
            this.city = city;
        }
        logger.exiting (getClass ().getName (),
                        "setCity",
                        city);
    }
    
    
    /**
     * get <code><City></code> element.
     * 
     * @exception XMLSecurityException When some problem.
     */
    public XMLCity getCity()
       throws XMLSecurityException {
        // Returns the cached field only, so a City added to the DOM by other means is not seen
        // until a constructor reads it.
        XMLCity retval = this.city;
        logger.exiting (getClass ().getName (),
                        "getCity",
                        retval);
        return retval;
    }
    
    
    /**
     * Removes a given <code><City></code>.
     * 
     * @param city An <code><City></code>
     * @return removed a <code><City></code> element
     * @exception XMLSecurityException When some problem.
     */
    public XMLCity removeCity(XMLCity city)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "removeCity",
                         new Object [] {city});
        
        // A null argument is rejected with error code 200 before any change is made.
        if (city != null) {
            try {
                // The field is cleared before the DOM removal and is not checked against the
                // argument. Passing any XMLCity therefore nulls the cached City, and it stays null
                // even if removeChild then fails.
                this.city = null;
                element.removeChild(city.getElement());
            }
            catch (DOMException e) {
                // removeChild throws DOMException when the argument's element is not a child of
                // this element; that is reported as error code 200.
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }
            logger.exiting (getClass ().getName (),
                        "removeCity",
                        city);
            return city;
        }
        else {
            throw new XAdESException(200,
                                     "target node cannot be null");
        }
    }
    
    
    /**
     * Sets <code><StateOrProvince></code> element.
     * 
     * @param state A <code><StateOrProvince></code> element 
     * wrapped with {@link XMLStateOrProvince XMLStateOrProvince}
     * @exception XMLSecurityException When some problem
     * 
     */
    public void setStateOrProvince(XMLStateOrProvince state)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "setStateOrProvince",
                         new Object [] {state});
        
        // Uses the same insertion scheme as setCity, but the loop also steps over an existing City
        // so that StateOrProvince always comes after it.
        Node child = null;
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                          "StateOrProvince",
                                          0)) == null) {
            for (child = element.getFirstChild();
                 child != null;
                 child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        // The test fails, and the loop continues, only for a City in the XAdES
                        // namespace; any other element outside the base set ends the scan and
                        // marks the insertion point.
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") ||
                            !name.equals("City")) {
                            break;
                        }
                    }
                }
            }
             
            if (child != null) {
                element.insertBefore(state.getElement(), child);
            }
            else {
                element.appendChild(state.getElement());
            }
            // The field is assigned only after the DOM insert or append succeeds, so a DOM
            // exception leaves the previous value cached.
            this.state = state;
        }
        else {
            child.getParentNode().replaceChild(state.getElement(), child);
            this.state = state;
        }
        logger.exiting (getClass ().getName (),
                        "setStateOrProvince");
    }
    
    
    /**
     * get <code><StateOrProvince></code> element.
     * 
     * @exception XMLSecurityException When some problem.
     */
    public XMLStateOrProvince getStateOrProvince()
       throws XMLSecurityException {
        // Null when no StateOrProvince was read or set, or after it was removed.
        XMLStateOrProvince retval = this.state;
        logger.exiting (getClass ().getName (),
                        "getStateOrProvince",
                        retval);
        return retval;
    }
    
    
    /**
     * Removes a given <code><StateOrProvince></code>.
     * 
     * @param state An <code><StateOrProvince></code>
     * @return removed a <code><StateOrProvince></code> element
     * @exception XMLSecurityException When some problem.
     */
    public XMLStateOrProvince removeStateOrProvince(XMLStateOrProvince state)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "removeStateOrProvince",
                         new Object [] {state});
        
        if (state != null) {
            try {
                // As in removeCity, the cached value is cleared whether or not the element is
                // found under this node.
                this.state = null;
                element.removeChild(state.getElement());
            }
            catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }
            logger.exiting (getClass ().getName (),
                        "removeStateOrProvince",
                        state);
            return state;
        }
        else {
            throw new XAdESException(200,
                                     "target node cannot be null");
        }
    }
    
    
    /**
     * Sets <code><PostalCode></code> element.
     * 
     * @param postal A <code><PostalCode></code> element 
     * wrapped with {@link XMLPostalCode XMLPostalCode}
     * @exception XMLSecurityException When some problem
     */
    public void setPostalCode(XMLPostalCode postal)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "setPostalCode",
                         new Object [] {postal});
        
        Node child = null;
        // PostalCode is third in the sequence, so when none exists the new one has to follow any
        // base children, City and StateOrProvince.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                          "PostalCode",
                                          0)) == null) {
            for (child = element.getFirstChild();
                 child != null;
                 child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        // The scan stops only at an element that is neither a base child, a City,
                        // nor a StateOrProvince. For example, with children City and CountryName,
                        // City is skipped, the scan breaks at CountryName, and the order becomes
                        // City, PostalCode, CountryName.
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") ||
                            !name.equals("City")) {
                            if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") ||
                                !name.equals("StateOrProvince")) {
                                break;
                            }
                        }
                    }
                }
            }
             
            // The insertion point is chosen by name, not by what follows it, so an unknown element
            // placed after the base children also ends the scan and PostalCode is put before it.
            if (child != null) {
                element.insertBefore(postal.getElement(), child);
            }
            else {
                element.appendChild(postal.getElement());
            }
            this.postal = postal;
        }
        else {
            child.getParentNode().replaceChild(postal.getElement(), child);
            this.postal = postal;
        }
        logger.exiting (getClass ().getName (),
                        "setPostalCode");
    }
    
    
    /**
     * get <code><PostalCode></code> element.
     * 
     * @exception XMLSecurityException When some problem.
     */
    public XMLPostalCode getPostalCode()
       throws XMLSecurityException {
        // Returns the wrapper cached by the constructor or the last setPostalCode call.
        XMLPostalCode retval = this.postal;
        logger.exiting (getClass ().getName (),
                        "getPostalCode",
                        retval);
        return retval;
    }
    
    
    /**
     * Removes a given <code><PostalCode></code>.
     * 
     * @param postal An <code><PostalCode></code>
     * @return removed a <code><PostalCode></code> element
     * @exception XMLSecurityException When some problem.
     */
    public XMLPostalCode removePostalCode(XMLPostalCode postal)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "removePostalCode",
                         new Object [] {postal});
        
        if (postal != null) {
            try {
                // The field is cleared first, so a failed removal still leaves getPostalCode()
                // returning null.
                this.postal = null;
                element.removeChild(postal.getElement());
            }
            catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }
            logger.exiting (getClass ().getName (),
                        "removePostalCode",
                        postal);
            return postal;
        }
        else {
            throw new XAdESException(200,
                                     "target node cannot be null");
        }
    }
    
    
    /**
     * Sets <code><CountryName></code> element.
     * 
     * @param country A <code><CountryName></code> element 
     * wrapped with {@link XMLCountryName XMLCountryName}
     * @exception XMLSecurityException When some problem
     */
    public void setCountryName(XMLCountryName country)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "setCountryName",
                         new Object [] {country});
        
        Node child = null;
        // CountryName is last in the sequence, so when none exists it is placed after every base
        // child and any City, StateOrProvince and PostalCode.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#",
                                           "CountryName",
                                           0)) == null) {
            for (child = element.getFirstChild();
                 child != null;
                 child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        // Three nested tests skip each earlier sibling in turn; the scan breaks
                        // only at an element outside the base set and not one of those three.
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") ||
                            !name.equals("City")) {
                            if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") ||
                                !name.equals("StateOrProvince")) {
                                if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") ||
                                    !name.equals("PostalCode")) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
             
            // With only known children present the loop reaches the end, so CountryName is usually
            // appended as the last child.
            if (child != null) {
                element.insertBefore(country.getElement(), child);
            }
            else {
                element.appendChild(country.getElement());
            }
            this.country = country;
        }
        else {
            // Replacing in place keeps CountryName wherever the existing one already sits, even if
            // that position is not last.
            child.getParentNode().replaceChild(country.getElement(), child);
            this.country = country;
        }
        logger.exiting (getClass ().getName (),
                        "setCountryName");
    }
    
    
    /**
     * get <code><CountryName></code> element.
     * 
     * @exception XMLSecurityException When some problem.
     */
    public XMLCountryName getCountryName()
       throws XMLSecurityException {
        // Gives the cached wrapper, which is null when no CountryName is present.
        XMLCountryName retval = this.country;
        logger.exiting (getClass ().getName (),
                        "getCountryName",
                        retval);
        return retval;
    }
    
    
    /**
     * Removes a given <code><CountryName></code>.
     * 
     * @param country An <code><CountryName></code>
     * @return removed a <code><CountryName></code> element
     * @exception XMLSecurityException When some problem.
     */
    public XMLCountryName removeCountryName(XMLCountryName country)
       throws XMLSecurityException {
        logger.entering (getClass ().getName (),
                         "removeCountryName",
                         new Object [] {country});
        
        if (country != null) {
            try {
                // The cached value is cleared before removeChild, so a DOMException still leaves
                // country null before error code 200 is raised.
                this.country = null;
                element.removeChild(country.getElement());
            }
            catch (DOMException e) {
                throw new XAdESException(200,
                                         "target node cannot be founded");
            }
            logger.exiting (getClass ().getName (),
                        "removeCountryName",
                        country);
            return country;
        }
        else {
            throw new XAdESException(200,
                                     "target node cannot be null");
        }
    }
    
    
    /*
     * overrided to add ns and elem name to validate.
     */
    @Override
    protected boolean isChild(String namespace, String name) {
        // Accepts whatever the base type accepts plus the four names below, each matched only
        // together with the XAdES v1.3.2 namespace; the setters skip this override and call
        // super.isChild to keep the insertion order.
        boolean retval = false;
        // Checking the base set first means the four names are tested only for elements the base
        // type rejects; a name from another namespace falls through to false.
        if (super.isChild(namespace, name)) {
            retval = true;
        }
        else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
            name.equals("City")) {
            retval = true;
        }
        else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
            name.equals("StateOrProvince")) {
            retval = true;
        }
        else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
            name.equals("PostalCode")) {
            retval = true;
        }
        else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
            name.equals("CountryName")) {
            retval = true;
        }
        return retval;
    }
}
