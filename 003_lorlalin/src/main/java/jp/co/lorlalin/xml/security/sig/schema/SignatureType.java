package jp.co.lorlalin.xml.security.sig.schema;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.AlgorithmException;
import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.KeyInfoException;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.NodeFilter;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignatureMethod;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.algorithm.SignatureAlgorithmSpi;
import jp.co.lorlalin.xml.security.sig.algorithm.SignatureLoader;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.algorithm.XMLContents;
import jp.co.lorlalin.xml.security.sig.exceptions.SigAlgorithmException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigKeyInfoException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransform;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <p>
 * This implements the SignatureType element, and is base class of the concrete SignatureType class.<br>
 * @see XMLSignedInfo
 * @see XMLSignatureValue
 * @see XMLKeyInfo
 */
public abstract class SignatureType extends SigElementType {
    XMLSignedInfo signedInfo = null;
    XMLKeyInfo keyInfo = null;
    XMLSignatureValue sigvalue = null;
    Vector object = new Vector();

    /**
     * Creates SignatureType element by specifying signature algorithm.
     * @param algorithm signature algorithm name (URI)
     * @throws XMLSecurityException if creation of the object or generation of the signedInfo fails.
     * @throws ParserConfigurationException if the object to be created does not satisfy constraints specified by the application.
     */
    public SignatureType(String algorithm)
        throws XMLSecurityException, ParserConfigurationException {

        logger.finer("algorithm = "+algorithm);

        // not allow signature algorithm is null.
        if( algorithm != null ){
            // generate SignedInfo
            this.signedInfo = new XMLSignedInfo(this.doc, this.getNamespaces(),
                                            "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                            algorithm);
            this.element.appendChild(this.signedInfo.getElement());
            // generate SignatureValue
            this.sigvalue = new XMLSignatureValue(this.doc, this.getNamespaces());
            this.element.appendChild(this.sigvalue.getElement());
        }else{
            throw new SigException(105, "signature algorithm cannot be null");
        }
    }

    /**
     * Creates SignatureType element by specifying signature algorithm and prefix of the namespace of digital signature.
     * @param prefix prefix of the namespace of digital signature
     * @param algorithm signature algorithm name (URI)
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     * @throws ParserConfigurationException if the object to be created does not satisfy constraints specified by the application.
     */
    public SignatureType(String prefix, String algorithm)
        throws XMLSecurityException, ParserConfigurationException {
        super(prefix);
        logger.finer("algorithm = "+algorithm);

        // not allow signature algorithm is null.
        if( algorithm != null ){
            // generates SignedInfo
            this.signedInfo = new XMLSignedInfo(this.doc, this.getNamespaces(),
                                            "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                            algorithm);
            this.element.appendChild(this.signedInfo.getElement());
            // generates SignatureValue
            this.sigvalue = new XMLSignatureValue(this.doc, this.getNamespaces());
            this.element.appendChild(this.sigvalue.getElement());
        }else{
            throw new SigException(105, "signature algorithm cannot be null");
        }
    }

    /**
     * Creates SignatureType element by specifying Document and signature algorithm.
     * @param doc Document
     * @param algorithm signature algorithm name (URI)
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(Document doc, String algorithm)
        throws XMLSecurityException {
            this(doc, "", new Hashtable(), algorithm);
    }

    /**
     * Creates SignatureType element by specifying Document and namespace.
     * @param doc Document
     * @param namespaces Hashtable where namespaces are set
     * @param algorithm signature algorithm name (URI)
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(Document doc, Hashtable namespaces, String algorithm)
        throws XMLSecurityException {
        super(doc, namespaces);
        logger.finer("algorithm = "+algorithm);
        // not allow signature algorithm is null.
        if( algorithm != null ){
            // generate SignedInfo
            this.signedInfo = new XMLSignedInfo(doc, this.getNamespaces(),
                                        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                        algorithm);
            this.element.appendChild(this.signedInfo.getElement());
            // generate SignatureValue
            this.sigvalue = new XMLSignatureValue(doc, this.getNamespaces());
            this.element.appendChild(this.sigvalue.getElement());
        }else{
            throw new SigException(105, "signature algorithm cannot be null");
        }
    }

    /**
     * <p>Creates SignatureType by specifying signature algorithm and the parent element of SignatureType element.
     * <p>the parent element is generally Object, SignatureProperty, or Manifest.
     * @param algorithm signature algorithm name (URI)
     * @param parent parent node of SignatureType elelment
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(XMLElementType parent, String algorithm) throws XMLSecurityException {
        super(parent);
        logger.finer("algorithm = "+algorithm);
        // not allow signature algorithm is null.
        if( algorithm != null ){
            // generate SignedInfo
            this.signedInfo = new XMLSignedInfo(doc, this.getNamespaces(),
                                        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                            algorithm);
            this.element.appendChild(this.signedInfo.getElement());
            // generate SignatureValue
            this.sigvalue = new XMLSignatureValue(doc, this.getNamespaces());
            this.element.appendChild(this.sigvalue.getElement());
        }else{
            throw new SigException(105, "signature algorithm cannot be null");
        }
    }

    /**
     * Creates SignatureType element by specifying Document and namespace, and the child element of SignatureType element.
     * @param doc Document
     * @param namespaces Hashtable where namespaces are set
     * @param si SignedInfo element
     * @param sv SignatureValue element
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be appended.
     */
    public SignatureType(Document doc, Hashtable namespaces, XMLSignedInfo si, XMLSignatureValue sv) throws XMLSecurityException {
        super(doc, namespaces);
        logger.finer("SignedInfo = " + si +", SignatureValue = " + sv);

        // SignedInfo element cannot be null
        if( si != null ){
            this.signedInfo = si;
            this.element.appendChild(si.getElement());
            // SignatureValue element cannot be null
            if( sv != null ){
                this.sigvalue = sv;
                this.element.appendChild(sv.getElement());
            }else{
                throw new SigException(105, "SignatureValue element cannot be null");
            }
        }else{
            throw new SigException(105, "SignedInfo element cannot be null");
        }
    }

    /**
     * Creates SignatureType element by specifying child the parent element, SignedInfo element, and SignatureValue element.
     * @param parent parent element of SignatureType element
     * @param si SignedInfo element
     * @param sv SignatureValue element
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be appended.
     */
    public SignatureType(XMLElementType parent, XMLSignedInfo si, XMLSignatureValue sv) throws XMLSecurityException {
        super(parent);

        logger.finer("SignedInfo = " + si +", SignatureValue = " + sv);

        // SignedInfo element cannot be null
        if( si != null ){
            this.signedInfo = si;
            this.element.appendChild(si.getElement());
            // SignatureValue element cannot be null
            if( sv != null ){
                this.sigvalue = sv;
                this.element.appendChild(sv.getElement());
            }else{
                throw new SigException(105, "SignatureValue element cannot be null");
            }
        }else{
            throw new SigException(105, "SignedInfo element cannot be null");
        }
    }

    /**
     * Creates SignatureType element by specifying Document, prefix and signature algorithm.
     * @param doc Document
     * @param prefix prefix of SignatureType element name
     * @param algorithm signature algorithm name (URI)
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(Document doc, String prefix, String algorithm)
        throws XMLSecurityException {
            this(doc, prefix, new Hashtable(), algorithm);
    }

    /**
     * Creates SignatureType element by specifying Document, prefix and namespace.
     * @param doc Document
     * @param prefix prefix of SignatureType element name
     * @param namespaces Hashtable where namespaces are set
     * @param algorithm signature algorithm name (URI)
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(Document doc, String prefix, Hashtable namespaces, String algorithm)
        throws XMLSecurityException {
        super(doc, prefix, namespaces);
        logger.finer("algorithm = "+algorithm);
        // not allow signature algorithm is null.
        if( algorithm != null ){
            // generate SignedInfo
            this.signedInfo = new XMLSignedInfo(doc, this.getNamespaces(),
                                        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                            algorithm);
            this.element.appendChild(this.signedInfo.getElement());
            // generate SignatureValue
            this.sigvalue = new XMLSignatureValue(doc, this.getNamespaces());
            this.element.appendChild(this.sigvalue.getElement());
        }else{
            throw new SigException(105, "signature algorithm cannot be null");
        }
    }

    /**
     * Creates SignatureType element by specifying the parent element, SignedInfo element, and SignatureValue element.
     * @param doc Document
     * @param si SignedInfo element
     * @param sv SignatureValue element
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be appended.
     */
    public SignatureType(Document doc, XMLSignedInfo si, XMLSignatureValue sv)
    throws XMLSecurityException {
            super(doc);
            logger.finer("SignedInfo = " + si +", SignatureValue = " + sv);

            // SignedInfo element cannot be null
            if( si != null ){
                this.signedInfo = si;
                this.element.appendChild(si.getElement());
                // SignatureValue element cannot be null
                if( sv != null ){
                    this.sigvalue = sv;
                    this.element.appendChild(sv.getElement());
                }else{
                    throw new SigException(105, "SignatureValue element cannot be null");
                }
            }else{
                throw new SigException(105, "SignedInfo element cannot be null");
            }
    }

    /**
     * Newly creates SignatureType element having SignedInfo element and SignatureValue element as its child elements
     * by specifying Document, prefix, SignedInfo element and SignatureValue element.
     * @param doc Document
     * @param prefix prefix of SignatureType element name
     * @param si SignedInfo element
     * @param sv SignatureValue element
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be appended.
     */
    public SignatureType(Document doc, String prefix, XMLSignedInfo si, XMLSignatureValue sv)
    throws XMLSecurityException {
            this(doc, prefix, new Hashtable(), si, sv);
    }

    /**
     * Newly creates SignatureType element having SignedInfo element and SignatureValue element as its child elements
     * by specifying Document, prefix, namespace, SignedInfo element and SignatureValue element.
     * @param doc Document
     * @param prefix prefix of SignatureType element name
     * @param namespaces Hashtable where namespaces are set
     * @param si SignedInfo element
     * @param sv SignatureValue element
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be appended.
     */
    public SignatureType(Document doc, String prefix, Hashtable namespaces, XMLSignedInfo si, XMLSignatureValue sv)
    throws XMLSecurityException {
            super(doc, prefix, namespaces);
            logger.finer("SignedInfo = " + si +", SignatureValue = " + sv);

            // SignedInfo element cannot be null
            if( si != null ){
                this.signedInfo = si;
                this.element.appendChild(si.getElement());
                // SignatureValue element cannot be null
                if( sv != null ){
                    this.sigvalue = sv;
                    this.element.appendChild(sv.getElement());
                }else{
                    throw new SigException(105, "SignatureValue element cannot be null");
                }
            }else{
                throw new SigException(105, "SignedInfo element cannot be null");
            }
    }

    /**
     * Newly creates SignatureType element having the specified SignedInfo element and a new SignatureValue element
     * as its child elements by specifying Document, prefix, namespace and SignedInfo element.
     * @param doc Document
     * @param prefix prefix of SignatureType element name
     * @param namespaces Hashtable where namespaces are set
     * @param si SignedInfo element
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(Document doc, String prefix, Hashtable namespaces, XMLSignedInfo si)
    throws XMLSecurityException {
            super(doc, prefix, namespaces);
            logger.finer("SignedInfo = " + si);

            // SignedInfo element cannot be null
            if( si != null ){
                this.signedInfo = si;
                this.element.appendChild(si.getElement());
                // generate SignatureValue
                this.sigvalue = new XMLSignatureValue(doc, this.getNamespaces());
                this.element.appendChild(this.sigvalue.getElement());
            }else{
                throw new SigException(105, "SignedInfo element cannot be null");
            }
    }

    /**
     * Checks validity of a specified element as a Signature element, if valid, fetches all the child elements.
     * @param elem Signatrure element which manages the signature data
     * @throws XMLSecurityException SignedInfo and SignatureValue elements cannot be created or appended.
     */
    public SignatureType(Element elem) throws XMLSecurityException {
        super(elem);

        Element child = null;

        // 1st is SignedInfo element

        child = this.getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "SignedInfo", 0);
        if( child != null ){
            this.signedInfo = new XMLSignedInfo(child);

            // if 1st child is SignedInfo element, checks validity of next element
            child = this.getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "SignatureValue", 0);
            if(child != null){
                this.sigvalue = new XMLSignatureValue(child);

                // if 2nd child element is SignatureValue element, checks validity of further child elements
                child = this.getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "KeyInfo", 0);

                if(child != null){
                    this.keyInfo = new XMLKeyInfo(child);
                }

                for(int i = 0;(child = this.getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Object", i)) != null;i++){
                    this.object.add(new XMLObject(child));
                }
            }else{
                throw new SigException(104, "invalid child element");
            }
        }else{
            throw new SigException(104, "invalid child element");
        }
    }

    /**
     * Returns SignedInfo element.
     * @throws XMLSecurityException failed to get SignedInfo element
     * @return SignedInfo element
     */
    public XMLSignedInfo getSignedInfo() throws XMLSecurityException {
        logger.exiting(this.getClass().getName(), "getSignedInfo", this.signedInfo);
        return this.signedInfo;
    }

    /**
     * Returns SignatureValue element.
     * @throws XMLSecurityException failed to get SingatureValue element
     * @return SignatureValue element
     */
    public XMLSignatureValue getSignatureValue() throws XMLSecurityException {
        logger.exiting(this.getClass().getName(), "getSignatureValue", this.sigvalue);
        return this.sigvalue;
    }

    /**
     * Sets KeyInfo element after SignatureValue element when KeyInfo element does not exist.
     * If KeyInfo exists, keyInfo parameter replaces the original.
     * @param ki new KeyInfo element
     * @throws XMLSecurityException if the parameter is null
     */
    public void setKeyInfo(XMLKeyInfo ki) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "setKeyInfo", new Object[]{ki});

        if( ki != null ){
            // srch same element
            Node child = null;
            if( (child = this.getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "KeyInfo", 0)) == null ){
                // insert KeyInfo after SignatureValue element.
                logger.info("append KeyInfo");
                for( child = this.element.getFirstChild(); child != null; child = child.getNextSibling()){
                    if(child.getNodeType()==Node.ELEMENT_NODE){
                        String namespace = child.getNamespaceURI();
                        String name      = child.getLocalName();

                        if( ! super.isChild(namespace, name) ){
                            if(!( (namespace.equals("http://www.w3.org/2000/09/xmldsig#")) && (name.equals("SignedInfo"))) ){
                                if( !((namespace.equals("http://www.w3.org/2000/09/xmldsig#")) && (name.equals("SignatureValue"))) ) {
                                    break;
                                }
                            }
                        }
                    }
                }
                if( child != null ){
                    this.element.insertBefore(ki.getElement(), child);
                }else{
                    this.element.appendChild(ki.getElement());
                }

                this.keyInfo = ki;
            }else{
                logger.info("replace KeyInfo");
                // replace new KeyInfo
                child.getParentNode().replaceChild(ki.getElement(), child);
                this.keyInfo = ki;
            }
            logger.exiting(this.getClass().getName(), "setKeyInfo");
        }else{
            throw new SigException(200, "element cannot be null");
        }
    }

    /**
     * Returns KeyInfo.
     * @return KeyInfo element
     */
    public XMLKeyInfo getKeyInfo() {
        logger.exiting(this.getClass().getName(), "getKeyInfo", this.keyInfo);
        return this.keyInfo;
    }

    /**
     * Adds Object element after KeyInfo element.
     * @param o Object elelment
     * @throws XMLSecurityException if the specified element cannot be appended
     */
    public void addObject(XMLObject o) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "addObject", new Object[]{o});

        Node child = null;

        if( o != null ){
            for( child = this.element.getFirstChild(); child != null; child = child.getNextSibling()){
                if(child.getNodeType()==Node.ELEMENT_NODE){
                    String namespace = child.getNamespaceURI();
                    String name      = child.getLocalName();

                    if( ! super.isChild(namespace, name) ){
                        if(!( (namespace.equals("http://www.w3.org/2000/09/xmldsig#")) && (name.equals("SignedInfo"))) ){
                            if( !((namespace.equals("http://www.w3.org/2000/09/xmldsig#")) && (name.equals("SignatureValue"))) ) {
                                if(!( (namespace.equals("http://www.w3.org/2000/09/xmldsig#")) && (name.equals("KeyInfo"))) ){
                                    if(!( (namespace.equals("http://www.w3.org/2000/09/xmldsig#")) && (name.equals("Object"))) ) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if( child != null ){
                this.element.insertBefore(o.getElement(), child);
            }else{
                this.element.appendChild(o.getElement());
            }
            this.object.add(o);
            logger.exiting(this.getClass().getName(), "addObject");
        }else{
            throw new SigException(200, "element cannot be null");
        }
    }

    /**
     * Returns length of Object.
     * @return length of Object
     */
    public int getObjectLength() {
        int length = this.object.size();
        logger.exiting(this.getClass().getName(), "getObjectLength", Integer.valueOf(length));
        return length;
    }

    /**
     * Returns specified Object element.
     * @param i index of Object element
     * @throws XMLSecurityException failed to get specified Object element
     * @return Object element, or null if the index is out of range
     */
    public XMLObject getObject(int i) throws XMLSecurityException {
        XMLObject retval = null;

        if( i >= 0 && i < this.getObjectLength() ){
            retval = (XMLObject)this.object.elementAt(i);
        }
        logger.exiting(this.getClass().getName(), "getObject", retval);
        return retval;
    }

    /**
     * Returns all the Object elements.
     * @throws XMLSecurityException failed to get specified Object elements
     * @return Object element array
     */
    public XMLObject[] getObject() throws XMLSecurityException {
        XMLObject[] retval = null;

        retval = (XMLObject[])this.object.toArray(new XMLObject[this.getObjectLength()]);
        logger.exiting(this.getClass().getName(), "getObject", retval);
        return retval;
    }

    /**
     * Removes specified Object element.
     * @param o Object elememt
     * @throws XMLSecurityException failed to remove specified Object element
     * @return specified Object element
     */
    public XMLObject removeObject(XMLObject o) throws XMLSecurityException {
        logger.entering(this.getClass().getName(), "removeObject", new Object[]{o});

        if( o != null ){
            try{
                this.object.remove(o);
                element.removeChild(o.getElement());
            }catch(DOMException e){
                throw new SigException(200, "target node cannot be founded" );
            }
            logger.exiting(this.getClass().getName(), "removeObject", o);
            return o;
        }else{
            throw new SigException(200, "target node cannot be null" );
        }
    }

    /**
     * generates signature by specifying private key and JCA related information.
     * @param key private key
     * @param mapper JCAMapper
     * @throws XMLSecurityException if verification fails
     * @throws AlgorithmException if verification fails due to algorithm error
     * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
     * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
     * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
     * @throws SignatureException failed to generate the signature value
     * @throws MalformedURLException if URL format is invalid
     * @throws ParserConfigurationException Document cannot be parsed
     * @throws SAXException SAX error occurs
     * @throws IOException failed to access URI
     */
    public void sign(PrivateKey key, JCAMapper mapper)
        throws
            XMLSecurityException,
            AlgorithmException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException,
            MalformedURLException,
            ParserConfigurationException,
            SAXException,
            IOException {

        this.sign(key, new URL("file:."), mapper);
    }

    /**
     * generates signature by specifying private key and relative URI.
     * @param key private key
     * @param baseURL relative URI
     * @throws XMLSecurityException if verification fails
     * @throws AlgorithmException if verification fails due to algorithm error
     * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
     * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
     * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
     * @throws SignatureException failed to generate the signature value
     * @throws MalformedURLException if URL format is invalid
     * @throws ParserConfigurationException Document cannot be parsed
     * @throws SAXException SAX error occurs
     * @throws IOException failed to access URI
     */
    public void sign(PrivateKey key, URL baseURL)
        throws
        XMLSecurityException,
        AlgorithmException,
        NoSuchAlgorithmException,
        NoSuchProviderException,
        InvalidKeyException,
        SignatureException,
        MalformedURLException,
        ParserConfigurationException,
        SAXException,
        IOException {

        JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
        this.sign(key, baseURL, mapper);
    }

    /**
     * generates signature by specifying private key.
     * @param key private key
     * @throws XMLSecurityException if verification fails
     * @throws AlgorithmException if verification fails due to algorithm error
     * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
     * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
     * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
     * @throws SignatureException failed to generate the signature value
     * @throws MalformedURLException if URL format is invalid
     * @throws ParserConfigurationException Document cannot be parsed
     * @throws SAXException SAX error occurs
     * @throws IOException failed to access URI
     */
    public void sign(PrivateKey key)
        throws
            XMLSecurityException,
            AlgorithmException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException,
            MalformedURLException,
            ParserConfigurationException,
            SAXException,
            IOException {

        this.sign(key, new URL("file:."), JCAMapper.getInstance("DEFAULT"));
    }

    /**
     * generates signature by specifying private key, relative URI and JCAMapper.
     * This does not support only using MAC algorithm.
     * @param key private key
     * @param baseURL base URL
     * @param mapper JCAMapper
     * @throws XMLSecurityException if verification fails
     * @throws AlgorithmException if verification fails due to algorithm error
     * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
     * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
     * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
     * @throws SignatureException failed to generate the signature value
     * @throws MalformedURLException if URL format is invalid
     * @throws ParserConfigurationException Document cannot be parsed
     * @throws SAXException SAX error occurs
     * @throws IOException failed to access URI
     */
    public void sign(PrivateKey key, URL baseURL, JCAMapper mapper)
        throws XMLSecurityException,
            AlgorithmException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException,
            MalformedURLException,
            ParserConfigurationException,
            SAXException,
            IOException {
        // only the key algorithm is logged, never the private key itself
        logger.entering(this.getClass().getName(), "sign",
                new Object[]{key != null ? key.getAlgorithm() : null, baseURL, mapper});

        if( key != null ){
            if( baseURL != null ) {
                if( mapper != null ){
                    // about JCA
                    String algorithmURI = this.signedInfo.getSignatureMethod().getSignatureMethodURI();
                    String provider  = mapper.getProvider(algorithmURI);
                    String algorithm = mapper.getAlgorithmName(algorithmURI);

                    Signature sig = Signature.getInstance(algorithm, provider);

                    // Digest value generation
                    this.signedInfo.generateDigest(baseURL, mapper);


                    // Signature value generation
                    byte[] data = this.signedInfo.getEncoded();
                    sig.initSign(key);
                    sig.update(data);
                    byte[] result = sig.sign();
                    this.getSignatureValue().setBase64(result);

                    logger.exiting(this.getClass().getName(), "sign");
                }else{
                    throw new SigAlgorithmException(114, "JCAMapper cannot be null" );
                }
            }else{
                throw new SigAlgorithmException(101, "url cannot be null" );
            }
        }else{
            throw new SigAlgorithmException(201, "PrivateKey cannot be null" );
        }
    }

    /**
     * Verifies the signature with the Public Key acquired from KeyInfo.
     * This method verifies Digest values and Signature value by using JCAMapper with the specified "DEFAULT" setting.
     * The URL that behaves as base URI is set to "file:.".
     * @throws XMLSecurityException failed to get same Element as already signed one.
     * @throws AlgorithmException if verification fails due to algorithm error
     * @throws KeyInfoException failed to process KeyInfo element
     * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
     * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
     * @throws CertificateException valid certificate cannot be generated
     * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
     * @throws InvalidKeySpecException invalid public key is specified
     * @throws SignatureException failed to generate the signature value
     * @throws InvalidAlgorithmParameterException invalid parameter was specified
     * @throws MalformedURLException if URL format is invalid
     * @throws ParserConfigurationException Document cannot be parsed
     * @throws SAXException SAX error occurs
     * @throws IOException failed to access URI
     * @return true if the verification succeeded.
     */
    public boolean verify()
    throws
        XMLSecurityException,
        AlgorithmException,
        KeyInfoException,
        NoSuchAlgorithmException,
        NoSuchProviderException,
        CertificateException,
        InvalidKeyException,
        InvalidKeySpecException,
        SignatureException,
        InvalidAlgorithmParameterException,
        MalformedURLException,
        ParserConfigurationException,
        SAXException,
        IOException
        {
            logger.entering(this.getClass().getName(), "verify");
            boolean retval = false;

            // default base the path of the current folder
            JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
            URL     baseURL = new URL("file:.");

            //KeyInfo
            XMLKeyInfo ki = this.getKeyInfo();

            if( ki != null ){
                PublicKey pk = ki.getPublicKey(mapper);
                retval = this.verify(pk, baseURL, mapper);
                logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                return retval;
            }else{
                throw new SigKeyInfoException(103, "no KeyInfo element");
            }
        }

        /**
         * Verifies the signature with the Public Key acquired from KeyInfo.
         * This method verifies Digest values and Signature value by using provided JCAMapper.
         * JCAMapper specifies JCA provider, Algorithm and URI of the corresponding Algorithm.
         * The URL that behaves as base URI is set to "file:.".
         * @param mapper JCAMapper
         * @throws XMLSecurityException failed to get same Element as already signed one.
         * @throws AlgorithmException if verification fails due to algorithm error
         * @throws KeyInfoException failed to process KeyInfo element
         * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
         * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
         * @throws CertificateException valid certificate cannot be generated
         * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
         * @throws InvalidKeySpecException invalid public key is specified
         * @throws SignatureException failed to generate the signature value
         * @throws InvalidAlgorithmParameterException invalid parameter was specified
         * @throws MalformedURLException if URL format is invalid
         * @throws ParserConfigurationException Document cannot be parsed
         * @throws SAXException SAX error occurs
         * @throws IOException failed to access URI
         * @return true if the verification succeeded.
         */
        public boolean verify(JCAMapper mapper)
        throws
            XMLSecurityException,
            AlgorithmException,
            KeyInfoException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            CertificateException,
            InvalidKeyException,
            InvalidKeySpecException,
            SignatureException,
            InvalidAlgorithmParameterException,
            MalformedURLException,
            ParserConfigurationException,SAXException,
            IOException
            {
                logger.entering(this.getClass().getName(), "verify", new Object[]{mapper});
                boolean retval = false;

                // default base the path of the current folder
                URL     baseURL = new URL("file:.");

                //KeyInfo
                XMLKeyInfo ki = this.getKeyInfo();

                if( ki != null ){
                    PublicKey pk = ki.getPublicKey(mapper);
                    retval = this.verify(pk, baseURL, mapper);
                    logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                    return retval;
                }else{
                    throw new SigKeyInfoException(103, "no KeyInfo element");
                }
            }

        /**
         * Verifies the signature with the Public Key acquired from KeyInfo.
         * This method verifies Digest values and Signature value by using JCAMapper with the specified "DEFAULT" setting.
         * The specified URL behaves as base URI.
         * @param baseURL URI for performing external dereference
         * @throws XMLSecurityException failed to get same Element as already signed one.
         * @throws AlgorithmException if verification fails due to algorithm error
         * @throws KeyInfoException failed to process KeyInfo element
         * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
         * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
         * @throws CertificateException valid certificate cannot be generated
         * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
         * @throws InvalidKeySpecException invalid public key is specified
         * @throws SignatureException failed to generate the signature value
         * @throws InvalidAlgorithmParameterException invalid parameter was specified
         * @throws MalformedURLException if URL format is invalid
         * @throws ParserConfigurationException Document cannot be parsed
         * @throws SAXException SAX error occurs
         * @throws IOException failed to access URI
         * @return true if the verification succeeded.
         */
        public boolean verify(URL baseURL)
        throws
            XMLSecurityException,
            AlgorithmException,
            KeyInfoException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            CertificateException,
            InvalidKeyException,
            InvalidKeySpecException,
            SignatureException,
            InvalidAlgorithmParameterException,
            MalformedURLException,
            ParserConfigurationException,SAXException,
            IOException
            {
                logger.entering(this.getClass().getName(), "verify", new Object[]{baseURL});
                boolean retval = false;

                JCAMapper mapper = JCAMapper.getInstance("DEFAULT");

                //KeyInfo
                XMLKeyInfo ki = this.getKeyInfo();

                if( ki != null ){
                    PublicKey pk = ki.getPublicKey(mapper);
                    retval = this.verify(pk, baseURL, mapper);
                    logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                    return retval;
                }else{
                    throw new SigKeyInfoException(103, "no KeyInfo element");
                }
            }


        /**
         * Verifies the signature with X.509 certificate and JCAMapper with the specified "DEFAULT" setting.
         * The URL that behaves as base URI is set to "file:.".
         * @param cert X.509 certificate
         * @throws XMLSecurityException failed to get same Element as already signed one.
         * @throws AlgorithmException if verification fails due to algorithm error
         * @throws KeyInfoException failed to process KeyInfo element
         * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
         * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
         * @throws CertificateException valid certificate cannot be generated
         * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
         * @throws SignatureException failed to generate the signature value
         * @throws InvalidAlgorithmParameterException invalid parameter was specified
         * @throws MalformedURLException if URL format is invalid
         * @throws ParserConfigurationException Document cannot be parsed
         * @throws SAXException SAX error occurs
         * @throws IOException failed to access URI
         * @return true if the verification succeeded.
         */
        public boolean verify(Certificate cert)
            throws
                XMLSecurityException,
                AlgorithmException,
                KeyInfoException,
                NoSuchAlgorithmException,
                NoSuchProviderException,
                CertificateException,
                InvalidKeyException,
                SignatureException,
                InvalidAlgorithmParameterException,
                MalformedURLException,
                ParserConfigurationException, SAXException,
                IOException
        {
            // default base the path of the current folder
            JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
            URL     baseURL = new URL("file:.");
            return this.verify(cert, baseURL, mapper);
        }

        /**
         * Verifies the signature with Public Key and JCAMapper with the specified "DEFAULT" setting.
         * The URL that behaves as base URI is set to "file:.".
        * @param key Public Key
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Key key)
           throws
               XMLSecurityException,
               AlgorithmException,
               KeyInfoException,
               NoSuchAlgorithmException,
               NoSuchProviderException,
               CertificateException,
               InvalidKeyException,
               SignatureException,
               InvalidAlgorithmParameterException,
               MalformedURLException,
               ParserConfigurationException, SAXException,
               IOException
       {
           // default base the path of the current folder
           JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
           URL     baseURL = new URL("file:.");
           return this.verify(key, baseURL, mapper);
       }

       /**
        * Verifies the signature with X.509 certificate and JCAMapper.
        * The URL that behaves as base URI is set to "file:.".
        * @param cert X.509 certificate
        * @param mapper JCAMapper
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Certificate cert, JCAMapper mapper)
           throws
               XMLSecurityException,
               AlgorithmException,
               KeyInfoException,
               NoSuchAlgorithmException,
               NoSuchProviderException,
               CertificateException,
               InvalidKeyException,
               SignatureException,
               InvalidAlgorithmParameterException,
               MalformedURLException,
               ParserConfigurationException, SAXException,
               IOException
       {
           URL     baseURL = new URL("file:.");
           return this.verify(cert, baseURL, mapper);
       }

       /**
        * Verifies the signature with X.509 certificate and JCAMapper with the specified "DEFAULT" setting.
        * The specified URL behaves as base URI.
        * @param cert X.509 certificate
        * @param baseURL URI for performing external dereference
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Certificate cert, URL baseURL)
           throws
               XMLSecurityException,
               AlgorithmException,
               KeyInfoException,
               NoSuchAlgorithmException,
               NoSuchProviderException,
               CertificateException,
               InvalidKeyException,
               SignatureException,
               InvalidAlgorithmParameterException,
               MalformedURLException,
               ParserConfigurationException, SAXException,
               IOException
       {
           JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
           return this.verify(cert, baseURL, mapper);
       }

       /**
        * Verifies the signature with Public Key and JCAMapper.
        * The URL that behaves as base URI is set to "file:.".
        * @param key Public Key
        * @param mapper JCAMapper
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Key key, JCAMapper mapper)
           throws
               XMLSecurityException,
               AlgorithmException,
               KeyInfoException,
               NoSuchAlgorithmException,
               NoSuchProviderException,
               CertificateException,
               InvalidKeyException,
               SignatureException,
               InvalidAlgorithmParameterException,
               MalformedURLException,
               ParserConfigurationException, SAXException,
               IOException
       {
           URL     baseURL = new URL("file:.");
           return this.verify(key, baseURL, mapper);
       }

       /**
        * Verifies the signature with Public Key and JCAMapper with the specified "DEFAULT" setting.
        * The specified URL behaves as base URI.
        * @param key Public Key
        * @param baseURL URI for performing external dereference
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Key key, URL baseURL)
           throws
               XMLSecurityException,
               AlgorithmException,
               KeyInfoException,
               NoSuchAlgorithmException,
               NoSuchProviderException,
               CertificateException,
               InvalidKeyException,
               SignatureException,
               InvalidAlgorithmParameterException,
               MalformedURLException,
               ParserConfigurationException, SAXException,
               IOException
       {
           JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
           return this.verify(key, baseURL, mapper);
       }

       /**
        * Verifies the signature with X.509 certificate, URI for performing external dereference and JCAMapper.
        * @param cert X.509 certificate
        * @param baseURL URI for performing external dereference
        * @param mapper JCAMapper
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Certificate cert, URL baseURL, JCAMapper mapper)
       throws
           XMLSecurityException,
           AlgorithmException,
           KeyInfoException,
           NoSuchAlgorithmException,
           NoSuchProviderException,
           CertificateException,
           InvalidKeyException,
           SignatureException,
           InvalidAlgorithmParameterException,
           MalformedURLException,
           ParserConfigurationException, SAXException,
           IOException
           {
                logger.entering(this.getClass().getName(), "verify", new Object[]{cert, baseURL, mapper});

               boolean retval = false;

               if( cert != null ){
                    if( baseURL != null ) {
                        if( mapper != null ) {

                            // algorithm mapping
                            XMLSignatureMethod method = this.signedInfo.getSignatureMethod();
                            String algorithmURI = this.signedInfo.getSignatureMethod().getSignatureMethodURI();
                            String provider  = mapper.getProvider(algorithmURI);
                            mapper.getAlgorithmName(algorithmURI);
                            logger.finer("algorithm = "+algorithmURI);
                            logger.finer("provider = "+provider);
                            logger.finer("provider = "+provider);

                            // reference and canonicalization
                            retval = this.signedInfo.verifyDigest(baseURL, mapper);

                            if( retval ){
                                byte[] data = this.signedInfo.getEncoded();
                                byte[] sign = this.getSignatureValue().getBase64();
                                SignatureAlgorithmSpi sig = SignatureLoader.classLoad(algorithmURI, mapper);

                                sig.setParameter(method);
                                sig.initVerify(cert.getPublicKey());
                                sig.update(data);
                                retval = sig.verify(sign);
                            }
                            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                            return retval;
                        }else{
                            throw new SigAlgorithmException(114, "JCAMapper cannot be null" );
                        }
                    }else{
                        throw new SigAlgorithmException(101, "url cannot be null" );
                    }
               }else{
                   throw new SigAlgorithmException(201, "Certificate cannot be null" );
               }
           }

       /**
        * Verifies the signature with Public Key, URI for performing external dereference and JCAMapper.
        * @param key Public Key
        * @param baseURL URI for performing external dereference
        * @param mapper JCAMapper
        * @throws XMLSecurityException failed to get same Element as already signed one.
        * @throws AlgorithmException if verification fails due to algorithm error
        * @throws KeyInfoException failed to process KeyInfo element
        * @throws NoSuchAlgorithmException failed to generate the signature value because requested algorithm cannot be retrieved
        * @throws NoSuchProviderException failed to generate the signature value because requested provider cannot be retrieved
        * @throws CertificateException valid certificate cannot be generated
        * @throws InvalidKeyException failed to generate the signature value because invalid private key is specified
        * @throws SignatureException failed to generate the signature value
        * @throws InvalidAlgorithmParameterException invalid parameter was specified
        * @throws MalformedURLException if URL format is invalid
        * @throws ParserConfigurationException Document cannot be parsed
        * @throws SAXException SAX error occurs
        * @throws IOException failed to access URI
        * @return true if the verification succeeded.
        */
       public boolean verify(Key key, URL baseURL, JCAMapper mapper)
       throws
           AlgorithmException,
           XMLSecurityException,
           KeyInfoException,
           NoSuchAlgorithmException,
           NoSuchProviderException,
           CertificateException,
           InvalidKeyException,
           SignatureException,
           InvalidAlgorithmParameterException,
           MalformedURLException,
           ParserConfigurationException, SAXException,
           IOException
           {
               logger.entering(this.getClass().getName(), "verify", new Object[]{key, baseURL, mapper});

               boolean retval = false;

               if( key != null ){
                    if( baseURL != null ) {
                        if( mapper != null ) {
                            XMLSignatureMethod method = this.signedInfo.getSignatureMethod();
                            String algorithmURI = this.signedInfo.getSignatureMethod().getSignatureMethodURI();
                            mapper.getProvider(algorithmURI);
                            mapper.getAlgorithmName(algorithmURI);

                            // reference and canonicalization
                            retval = this.signedInfo.verifyDigest(baseURL, mapper);

                            if( retval ){
                                byte[] data = this.signedInfo.getEncoded();
                                byte[] sign = this.getSignatureValue().getBase64();
                                SignatureAlgorithmSpi sig = SignatureLoader.classLoad(algorithmURI, mapper);
                                sig.setParameter(method);
                                sig.initVerify(key);
                                sig.update(data);
                                retval = sig.verify(sign);
                            }
                            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                        }else{
                            throw new SigAlgorithmException(114, "JCAMapper cannot be null" );
                        }
                    }else{
                        throw new SigAlgorithmException(101, "url cannot be null" );
                    }
               }else{
                   throw new SigAlgorithmException(201, "PublicKey cannot be null" );
               }
               return retval;
           }

        /**
         * Certificate path based verification; not implemented, always returns false.
         * @param myself Certificate
         * @param cert Certificate
         * @param recentMode mode flag
         * @throws XMLSecurityException never thrown by this implementation
         * @return always false
         */
    public boolean verify(Certificate myself, Certificate cert, boolean recentMode)
        throws XMLSecurityException
        {
            return false;
        }

    /**
     * Certificate path based verification with base URL; not implemented, always returns false.
     * @param myself Certificate
     * @param cert Certificate
     * @param recentMode mode flag
     * @param baseURL URI for performing external dereference
     * @throws XMLSecurityException never thrown by this implementation
     * @return always false
     */
    public boolean verify(Certificate myself, Certificate cert, boolean recentMode, URL baseURL)
        throws XMLSecurityException
            {
                return false;
            }

        /**
        * Detaches signature.
        * If parent node does not exist because the signature is top node or not attached to parent node,
        * exception occurs.
        * @throws org.w3c.dom.DOMException if signature is top node or not attached to parent node,
        */
       public void detach() throws org.w3c.dom.DOMException{
           Node  target = this.getElement();
           Node  parent = target.getParentNode();
           parent.removeChild(target);
       }

       /**
        * Fetches the data that should be embedded in Object in enveloping form.
        * The returned result is a vector of XMLContents type data.
        * @param opt filter for excluding Reference elements
        * @param after filter for excluding dereferenced nodes
        * @throws SigTransformException failed to execute Transform process
        * @return list of embedded data enclosed by XMLContents
        */
       public Vector getEnvelopingContents(NodeFilter opt, NodeFilter after)
           throws SigTransformException
       {
              logger.entering(this.getClass().getName(), "getEnvelopingContents", new Object[]{opt, after});

              Vector retval = new Vector();

               for(int i = 0;i < this.signedInfo.getReferenceLength();i++){
                   XMLReference ref = this.signedInfo.getReference(i);
                   logger.finer("Reference = "+ref);
                   if( !(opt != null && opt.isExcludeNode( ref.getElement()) ) ){
                       try {
                           TransformContainer container = ref.resolveReference( new URL("file:.") );
                           if( container.getType() == TransformContainer.TYPE_NODE ){
                               Node node = container.getNode();

                               if(!(after != null && after.isExcludeNode(node))) {

                                   XMLTransforms transforms = ref.getTransforms();
                                   if( transforms != null ){
                                       for(int j = 0;j < transforms.getTransformLength();j++){
                                            XMLTransform t = transforms.getTransform(j);
                                            String algorithm = t.getAlgorithm();
                                            // canonicalization and base64 transforms are skipped
                                            if (
                                                !algorithm.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315")
                                                &&
                                                !algorithm.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments")
                                                &&
                                                !algorithm.equals("http://www.w3.org/2001/10/xml-exc-c14n#")
                                                &&
                                                !algorithm.equals("http://www.w3.org/2001/10/xml-exc-c14n#WithComments")
                                                &&
                                                !algorithm.equals("http://www.w3.org/2000/09/xmldsig#base64")
                                                ){
                                                    container = t.perform(container);
                                            }
                                       }
                                   }

                                   // keep only contents that lie inside one of the Object elements
                                   for( int j = 0; j < this.getObjectLength(); j++ ){
                                       XMLObject obj = this.getObject(j);
                                       if( isDescendantOrSelf( obj.getElement(), container) ){
                                           retval.add(new XMLContents(container));
                                           break;
                                       }
                                   }
                               }
                           }
                       } catch (Exception e) {
                           logger.finer("Transform incomplete = ["+e.getMessage()+"]");
                       }
                   }
               }

               logger.exiting(this.getClass().getName(), "getEnvelopingContents", retval);
               return retval;
       }

       /**
        * determines whether the node or any node of the node-set held by the container
        * is descendant or self of the specified parent node.
        * @param ctx parent node
        * @param descendantOrSelf container of the node or node-set to check
        * @return true if a contained node is ctx or lies in its subtree
        */
        public boolean isDescendantOrSelf(Node ctx, TransformContainer descendantOrSelf) {
            boolean retval = false;
            try{
                switch ( descendantOrSelf.getType() ){
                case TransformContainer.TYPE_NODE:
                    Node node = descendantOrSelf.getNode();
                    retval = this.isDescendantOrSelf(ctx, node);
                    break;
                case TransformContainer.TYPE_NODESET:
                    Set nodeset = descendantOrSelf.getNodeSet();
                    for( Iterator it = nodeset.iterator(); it.hasNext(); ){
                        node = (Node) it.next();
                        retval = this.isDescendantOrSelf(ctx, node);
                        if( retval ){
                            break;
                        }
                    }
                    break;
                default:
                    break;
                }

            }catch(Exception e){
                retval = false;
            }

            return retval;
        }

        /**
        * determines whether the specified child node is descendant or self of the specified parent node.
        * @param ctx parent node
        * @param descendantOrSelf specified child node
        * @return true if descendantOrSelf is ctx or lies in its subtree
        */
        public boolean isDescendantOrSelf(Node ctx, Node descendantOrSelf) {
            boolean retval = false;

            if(ctx == descendantOrSelf){
                // similar to descendant-or-self::node
                retval = true;
            }else{
                Node parent =  descendantOrSelf;
                while( parent != null ){
                    if( parent == ctx ){
                        retval = true;
                        break;
                    }else{
                        if( parent.getNodeType() == Node.ATTRIBUTE_NODE ){
                            parent = ((Attr)parent).getOwnerElement();
                        } else {
                            parent = parent.getParentNode();
                        }
                    }
                }
                if( parent == null ){
                    // out of subtree of ctx
                    retval = false;
                }
            }
            return retval;
        }

        /**
         * Not implemented; always returns null.
         * @throws SigTransformException never thrown by this implementation
         * @return null
         */
         public XMLContents[] getTargetContents()
             throws SigTransformException
         {
           return null;
         }

}
