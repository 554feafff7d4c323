/*
 * Represents an XML Signature KeyInfo element as a container of typed children plus elements from
 * other namespaces. Each child kind has three methods: an add method that appends the wrapper's
 * DOM node, an indexed getter that finds the n-th direct child of that name in the XML Signature
 * namespace and wraps it, and a count method. The certificate, certificate-chain and public-key
 * getters build on these. They look only at the first X509Data and turn certificate markup into
 * Java objects through a JCAMapper, using the instance named "DEFAULT" when none is given.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigKeyInfoException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyName;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyValue;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLMgmtData;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLPGPData;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLRetrievalMethod;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLSPKIData;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML Digital Signature Core KeyInfo type
 */
public abstract class KeyInfoType extends SigElementType
{
	/**
	 * Generate a KeyInfo object
	 * @param		doc		Document object which will have a new element
	 * @param		nsArray	Namespaces
	 */
	public KeyInfoType(Document doc, Hashtable nsArray)
		throws XMLSecurityException
	{
		super(doc, nsArray);
	}
	
	/**
	 * Generate a KeyInfo object
	 * @param		parent			Element to wrap a new object
	 */
	public KeyInfoType(XMLElementType parent)
		throws XMLSecurityException
	{
		super(parent);
	}
	
	/**
	 * Make a KeyInfo object
	 * @param		elem			Element object(the object must have a namespace)
	 */
	public KeyInfoType(Element elem)
		throws XMLSecurityException
	{
		super(elem);
	}
	
	/**
	 * Add a KeyName element
	 * @param		keyName			KeyName element
	 * @exception	XMLSecurityException
	 */
	public void addKeyName(XMLKeyName keyName)
		throws XMLSecurityException
	{
        // Every add method in this class rejects null with a SigException instead of quietly doing
        // nothing.
        if (keyName != null) {
		    // DOM appendChild moves the node, so it leaves any earlier parent. It must also belong
		    // to the same Document as this KeyInfo, or DOM raises an exception.
		    element.appendChild(keyName.getElement());
        }
        else {
        	throw new SigException(
        	    200, "element cannot be null");
        }
	}

	/**
	 * Get a KeyName element indicated by arg
	 * @param		index			idx
	 */
	public XMLKeyName getKeyName(int index)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "setKeyName",new Object[]{new Integer(index)});

	    XMLKeyName retval = null;
	    // The search uses the XML Signature namespace; a KeyName in any other namespace is never
	    // found here.
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "KeyName", index);

	    // Returns null in two cases: no matching child, or a child that fails to wrap. Only the
	    // first case is logged, so the two cannot be told apart from the return value.
	    if (elem != null) {
	    	try {
	    		retval = new XMLKeyName(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	            retval = null;
	    	}
	    }
	    else {
        	logger.warning("no KeyName element");
	    }

	    logger.exiting(getClass().getName(), "getKeyName", retval);
	    return retval;
	}

	/**
	 * Get length of KeyName element
	 */
	public int getKeyNameLength()
	{
		// The count comes from the inherited getLength for this namespace and name, so it matches
		// the lookups in getKeyName.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "KeyName");

		logger.exiting(
		    getClass().getName(), "getKeyNameLength",new Integer(length));

		return length;
	}

	/**
	 * Add a KeyValue element
	 * @param		keyValue			KeyValue xml
	 * @exception	XMLSecurityException
	 */
	public void addKeyValue(XMLKeyValue keyValue)
		throws XMLSecurityException
	{
	    logger.entering(getClass().getName(), "addKeyValue",new Object[]
	    	{keyValue});

	    // Appended in call order, so the index later passed to getKeyValue follows the order of
	    // the add calls.
	    if (keyValue != null) {
		    element.appendChild(keyValue.getElement());
		    logger.exiting(getClass().getName(), "addKeyValue");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}

	/**
	 * Get a KeyValue indicated by arg
	 * @param		index			index of KeyValue
	 */
	public XMLKeyValue getKeyValue(int index)
	{
	    logger.entering(
	        getClass().getName(), "getKeyValue", new Object[]
	        	{new Integer(index)});

	    XMLKeyValue retval = null;
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "KeyValue", index);

	    if (elem != null) {
	    	try {
	    		// A wrapping failure is swallowed and gives null, just as in getKeyName.
	    		retval = new XMLKeyValue(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	    	    retval = null;
	    	}
	    }
	    else {
        	logger.warning("no KeyValue element");
	    }

	    logger.exiting(getClass().getName(), "getKeyValue", retval);
	    return retval;
	}

	/**
	 * Get length of KeyValue element
	 */
	public int getKeyValueLength()
	{
		// Callers can loop over indexes from 0 up to this count and pass each one to getKeyValue.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "KeyValue");

		logger.exiting(
		    getClass().getName(), "getKeyValueLength",new Integer(length));

		return length;
	}

	/**
	 * Add a RetrievalMethod element
	 * @param		retrievalMethod		RetrievalMethod xml
	 * @exception	XMLSecurityException
	 */
	public void addRetrievalMethod(XMLRetrievalMethod retrievalMethod)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "addRetrievalMethod", new Object[]
	        	{retrievalMethod});

	    if (retrievalMethod != null) {
			// Appended as the last child, after any KeyName or KeyValue already present; no schema
			// order is enforced.
			element.appendChild(retrievalMethod.getElement());
			logger.exiting(getClass().getName(), "addRetrievalMethod");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}
	    
	/**
	 * Get a RetrievalMethod indexed by arg
	 * @param		index			index of RetrievalMethod
	 */
	public XMLRetrievalMethod getRetrievalMethod(int index)
	{
	    logger.entering(
	        getClass().getName(), "getRetrievalMethod", new Object[]
	        	{new Integer(index)});

	    XMLRetrievalMethod retval = null;
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod", index);

	    if (elem != null) {
	    	try {
	    		// Failures to wrap become null, and the exception is not passed on.
	    		retval = new XMLRetrievalMethod(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	    	    retval = null;
	    	}
	    }
	    else {
	    	logger.warning("no RetrievalMethod element");
	    }
	        
	    logger.exiting(
	        getClass().getName(), "getRetrievalMethod", retval);

	    return retval;
	}
	    
	/**
	 * Calculate size of RetrievalMethod
	 */
	public int getRetrievalMethodLength()
	{
		// Counts only RetrievalMethod children in the XML Signature namespace.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod");

		logger.exiting(getClass().getName(),
		    "getRetrievalMethodLength", new Integer(length));

		return length;
	}

	/**
	 * Add a X509Data object
	 * @param		x509Data	X509Data xml
	 * @exception	XMLSecurityException
	 */
	public void addX509Data(XMLX509Data x509Data)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "addX509Data", new Object[]
	        	{x509Data});

	    if (x509Data != null) {
		    // Only the first X509Data added is ever read by getCertificate, getCertificateChain,
		    // getCertificateLength and getPublicKey.
		    element.appendChild(x509Data.getElement());
		    logger.exiting(getClass().getName(), "addX509Data");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}
	    
	/**
	 * Get a X509Data object by index
	 * @param		index			index of X509Data
	 */
	public XMLX509Data getX509Data(int index)
	{
	    logger.entering(
	        getClass().getName(), "getX509Data", new Object[]
	        	{new Integer(index)});

	    XMLX509Data retval = null;
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "X509Data", index);

	    if (elem != null) {
	    	try {
	    		// A malformed X509Data gives null, which the certificate getters treat the same as
	    		// having no X509Data.
	    		retval = new XMLX509Data(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	    	    retval = null;
	    	}
	    }
	    else {
	    	logger.warning("no X509Data element");
	    }

	    logger.exiting(getClass().getName(),
	        "getX509Data", retval);

	    return retval;
	}
	    
	/**
	 * Calculate size of X509Data objects
	 */
	public int getX509DataLength()
	{
		// getPublicKey uses this count to decide whether to fall back to X509Data.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "X509Data");

		logger.exiting(getClass().getName(),
		    "getX509DataLength", new Integer(length));

		return length;
	}
	
	/**
	 * Add a PGPData object
	 * @param		pgpData		PGPData xml
	 * @exception	XMLSecurityException
	 */
	public void addPGPData(XMLPGPData pgpData)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "addPGPData", new Object[]
	        	{pgpData});

	    if (pgpData != null) {
			// Like the other add methods, nothing checks for duplicates, so adding twice gives two
			// PGPData children.
			element.appendChild(pgpData.getElement());
			logger.exiting(getClass().getName(), "addPGPData");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}
	    
	/**
	 * Get a PGPData object by index
	 * @param		index			idx
	 */
	public XMLPGPData getPGPData(int index)
	{
	    logger.entering(
	        getClass().getName(), "getPGPData", new Object[]
	        	{new Integer(index)});

	    XMLPGPData retval = null;
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "PGPData", index);

	    // Unlike the KeyName, KeyValue, RetrievalMethod and X509Data getters, nothing is logged
	    // when no PGPData exists.
	    if(elem != null) {
	    	try {
	    		retval = new XMLPGPData(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	            retval = null;
	    	}
	    }

	    logger.exiting(getClass().getName(), "getPGPData", retval);
	    return retval;
	}
	    
	/**
	 * Get length of PGPData objects
	 */
	public int getPGPDataLength()
	{
		// Counts only PGPData children in the XML Signature namespace.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "PGPData");

		logger.exiting(getClass().getName(),
		    "getPGPDataLength", new Integer(length));

		return length;
	}

	/**
	 * Add a SPKIData object
	 * @param		spkiData	SPKIData xml
	 * @exception	XMLSecurityException
	 */
	public void addSPKIData(XMLSPKIData spkiData)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "addSPKIData", new Object[]
	        	{spkiData});

	    if (spkiData != null) {
			// Appended in call order and not checked against other children.
			element.appendChild(spkiData.getElement());
			logger.exiting(getClass().getName(), "addSPKIData");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}
	    
	/**
	 * Get a SPKIData object by index
	 * @param		index			idx
	 */
	public XMLSPKIData getSPKIData(int index)
	{
	    logger.entering(
	        getClass().getName(), "getSPKIData", new Object[]
	        	{new Integer(index)});

	    XMLSPKIData retval = null;
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "SPKIData", index);

	    // As with PGPData, a missing element returns null without a warning.
	    if (elem != null) {
	    	try {
	    		retval = new XMLSPKIData(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	            retval = null;
	    	}
	    }

	    logger.exiting(getClass().getName(), "getSPKIData", retval);
	    return retval;
	}
	    
	/**
	 * Get length of SPKIData objects
	 */
	public int getSPKIDataLength()
	{
		// Counts only SPKIData children in the XML Signature namespace.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "SPKIData");

		logger.exiting(getClass().getName(),
		    "getSPKIDataLength", new Integer(length));

		return length;
	}

	/**
	 * Add a MgmtData object
	 * @param		mgmtData	MgmtData xml
	 * @exception	XMLSecurityException
	 */
	public void addMgmtData(XMLMgmtData mgmtData)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "addMgmtData", new Object[]
	        	{mgmtData});

	    if (mgmtData != null) {
			// Appended in call order; nothing checks for duplicates.
			element.appendChild(mgmtData.getElement());
			logger.exiting(getClass().getName(), "addMgmtData");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}
	    
	/**
	 * Get a MgmtData by index
	 * @param		index			index of MgmtData
	 */
	public XMLMgmtData getMgmtData(int index)
	{
	    logger.entering(
	        getClass().getName(), "getMgmtData", new Object[]
	        	{new Integer(index)});

	    XMLMgmtData retval = null;
	    Element elem = getDirectChildElement(
	        "http://www.w3.org/2000/09/xmldsig#", "MgmtData", index);

	    // A missing MgmtData returns null without a warning.
	    if (elem != null) {
	    	try {
	    		retval = new XMLMgmtData(elem);
	    	}
	    	catch (XMLSecurityException ex) {
	            retval = null;
	    	}
	    }

	    logger.exiting(getClass().getName(),
	        "getMgmtData", retval);

	    return retval;
	}
	    
	/**
	 * Calculate size of MgmtData objects
	 */
	public int getMgmtDataLength()
	{
		// Counts only MgmtData children in the XML Signature namespace.
		int length =
		    getLength("http://www.w3.org/2000/09/xmldsig#", "MgmtData");

		logger.exiting(getClass().getName(),
		    "getMgmtDataLength", new Integer(length));

		return length;
	}

	/**
	 * Add namespace based objects(extended definitions)
	 * @param		elem			object under other namespace
	 * @exception	XMLSecurityException
	 */
	public void addOtherChild(Element elem)
		throws XMLSecurityException
	{
	    logger.entering(
	        getClass().getName(), "addOtherChild", new Object[]
	        	{elem});

	    if (elem != null) {
	        // An element with no namespace gives null here, which never equals the base namespace,
	        // so it is appended.
	        String ns = elem.getNamespaceURI();
	        // An element in the base namespace is quietly dropped: there is no exception and
	        // nothing is appended.
	        if (! getBaseNamespace().equals(ns)) {
				element.appendChild(elem);
	        }

		    logger.exiting(getClass().getName(), "addOtherChild");
	    }
	    else {
        	throw new SigException(
        	    200, "element cannot be null");
	    }
	}
	    
	/**
	 * Get a OtherChild object by index
	 * @param		index			index of OtherChild
	 */
	public Element getOtherChild(int index)
	{
	    logger.entering(
	        getClass().getName(), "getOtherChild", new Object[]
	        	{new Integer(index)});

	    // Walks all direct child nodes in document order. Text and comment nodes are skipped, and
	    // only elements outside the base namespace are counted.
	    NodeList list = element.getChildNodes();
	    Element retval = null;
	    int nCount = 0;

	    for (int i = 0; i < list.getLength(); i++) {
	    	Node node = list.item(i);
	    	if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (getBaseNamespace().equals(node.getNamespaceURI()) == false) {
					// Example: with children KeyName (base namespace), text, x:A and x:B, x:A is
					// count 0 and x:B is count 1, so index 1 returns x:B. A negative or too-large
					// index leaves retval null.
					if (nCount == index) {
			            retval = (Element)node;         
				        break;
					}
			    nCount++;    
				}
	    	}
	    }
	    logger.exiting(getClass().getName(),
		    "getOtherChild", retval);

	    return retval;
	}

	/**
	 * Calculate size of OtherChild objects
	 */
	public int getOtherChildLength()
	{
	    logger.entering(getClass().getName(), "getOtherChildLength");
	    
	    NodeList list = element.getChildNodes();
	    int length = 0;

	    // Uses the same filter as getOtherChild, so getOtherChild(i) finds an element for every i
	    // from 0 up to this count.
	    for (int i = 0; i < list.getLength(); i++) {
	        Node node = list.item(i);
	        if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (getBaseNamespace().equals(
				    node.getNamespaceURI()) == false) {

					length++;    
				}
	    	}
	    }
	    logger.exiting(getClass().getName(), "getOtherChildLength", new Integer(length));
	    return length;
	}

	protected boolean isChild(String namespace, String name)
	{
	    boolean retval = true;
	    if (super.isChild(namespace, name)) {
			retval = true;
	    }
	        
	    return retval;
	}

	/**
	 * Get a Certificate at KeyInfo
	 * @return	null if can't find an element
	 * @exception	XMLSecurityException
	 */
    public Certificate getCertificate()
        throws
            SigKeyInfoException, 
            CertificateException,
            NoSuchProviderException
    {
        // The "DEFAULT" mapper is looked up on every call; the overloads that take a mapper let
        // callers choose another one.
        JCAMapper mapper = 
            JCAMapper.getInstance("DEFAULT");

    	return getCertificate(mapper);
    }

	/**
	 * Get a Certificate at KeyInfo
	 * @param		mapper			JCA mapper
	 * @return	null if can't find an element
	 * @exception	XMLSecurityException
	 */
    public Certificate getCertificate(JCAMapper mapper)
        throws
            SigKeyInfoException, 
            CertificateException,
            NoSuchProviderException
    {
		logger.entering(getClass().getName(),
		    "getCertificate", new Object[] {mapper});
		
        Certificate cert = null;
        // Only the first X509Data and its first X509Certificate are used. If either is missing,
        // the result is null and not an exception.
        XMLX509Data x509Data = getX509Data(0);
        if (x509Data != null) {
            XMLX509Certificate x509crt = x509Data.getX509Certificate(0);
            if (x509crt != null) {
                cert = x509crt.getCertificate(mapper);
            }
        }
        logger.exiting(getClass().getName(),
        	"getCertificate", cert);
        return cert;
    }
    
	/**
	 * Get a certificate chain
	 * @return	null if fails to get a chain
	 * @exception	XMLSecurityException
	 */
    public Certificate[] getCertificateChain()
        throws
            SigKeyInfoException, 
            CertificateException,
            NoSuchProviderException
    {
        JCAMapper mapper =
            JCAMapper.getInstance("DEFAULT");
        
		return getCertificateChain(mapper);            

    }

	/**
	 * Get a certificate chain
	 * @param		mapper			JCA Mapping
	 * @return	null if fails to get a chain
	 * @exception	XMLSecurityException
	 */
    public Certificate[] getCertificateChain(JCAMapper mapper)
        throws
            SigKeyInfoException, 
            CertificateException,
            NoSuchProviderException
    {
		logger.entering(getClass().getName(),
		    "getCertificateChain", new Object[]{mapper});

        Certificate[] chain = null;
        // A null mapper is rejected at once, before any child lookup.
        if (mapper != null) {
            XMLX509Data x509Data = getX509Data(0);
            if (x509Data != null) {
                int len = x509Data.getX509CertificateLength();
                // The array is sized to the certificate count of the first X509Data. For example,
                // 3 certificates give a 3-slot array in document order, and 0 certificates give an
                // empty array. The result is null only when there is no X509Data.
                chain = new Certificate[len];
                for (int i = 0; i < len; i ++) {
                    XMLX509Certificate x509cert = x509Data.getX509Certificate(i);
                    // A certificate that cannot be fetched inside the counted range stops the
                    // whole chain with an exception, so the returned array never has null slots.
                    if (x509cert != null) {
				    	chain[i] = x509cert.getCertificate(mapper);                
                    }
                    else {
                        throw new SigKeyInfoException(
                            102,
                            "X509Certificate cannot be null");
                    }
                }
            }
            else {
                logger.warning("no X509Data");            
            }
    		logger.exiting(getClass().getName(),
    		    "getCertificateChain", chain);

            return chain;
        }
        else {
            throw new SigKeyInfoException(
                200, "JCAMapper cannot be null");
        }
    }

    /**
     * Get a number of X509Certificate elements
     * @return        0 if X509Data does not exist
     */
    public int getCertificateLength()
    {
        // Returns 0 both when there is no X509Data and when the first X509Data holds no
        // certificates.
        int len = 0;
        XMLX509Data x509Data = getX509Data(0);
        if (x509Data != null) {
            len = x509Data.getX509CertificateLength();
        }
        else {
            logger.warning("no X509Data");            
        }
        
		logger.exiting(getClass().getName(),
		    "getCertificateLength", new Integer(len));

        return len;
    }

	/**
	 * Get a PublicKey at KeyInfo
	 * @return	null can be returned
	 * @exception	XMLSecurityException
	 */
    public PublicKey getPublicKey()
        throws
            XMLSecurityException,
            SigKeyInfoException, 
            CertificateException, 
            InvalidKeySpecException, 
            NoSuchAlgorithmException,
            NoSuchProviderException
    {
        // Uses the same default lookup as getCertificate, with the same shared "DEFAULT" mapper.
        JCAMapper mapper =
            JCAMapper.getInstance("DEFAULT");
            
		return getPublicKey(mapper);
    }

	/**
	 * Get a PublicKey at KeyInfo
	 * @param		mapper			JCA Mapping
	 * @return	null can be returned
	 * @exception	XMLSecurityException
	 */
    public PublicKey getPublicKey(JCAMapper mapper)
        throws
            XMLSecurityException,
            SigKeyInfoException, 
            CertificateException, 
            InvalidKeySpecException, 
            NoSuchAlgorithmException,
            NoSuchProviderException
    {
		logger.entering(getClass().getName(),
		    "getPublicKey", new Object[]{mapper});

        PublicKey key = null;
        // The order of the sources sets priority: a KeyValue key wins, and the X509Data
        // certificate is tried only when no KeyValue gave a key.
        if (mapper != null) {
	        // KeyValue
	        if (key == null && getKeyValueLength() > 0) {
	            key = this.getKeyValue(0).getPublicKey(mapper);
	        }
	        
		    // X509Data
	        if (key == null && getX509DataLength() > 0) {
	            // Only the first certificate of the first X509Data is used, just as in
	            // getCertificate.
	            XMLX509Certificate x509crt = 
	                getX509Data(0).getX509Certificate(0);
	                
	            if (x509crt != null) {
	                Certificate cert = x509crt.getCertificate(mapper);
	                // The key is taken from the certificate itself, not checked against any
	                // KeyName or other child.
	                key = cert.getPublicKey();
	            }
	        }
	        
			// MgmtData, PGPData, SPKIData and RetrievalMethod are not used

    		logger.exiting(getClass().getName(), "getPublicKey", key);
	        // Null when neither KeyValue nor X509Data gives a key.
	        return key;
        }
        else {
            // Unlike getCertificate, a null mapper here raises an exception instead of being
            // passed further down.
            throw new SigKeyInfoException(
                200, "JCAMapper cannot be null");
        }
    }
}
