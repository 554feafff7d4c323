/*
 * Builds XML Signature elements (Transform, XPath, Reference, Object, SignedInfo, KeyInfo,
 * Signature) inside one DOM document, and reads existing Signature and XAdES QualifyingProperties
 * elements back out of documents. A factory instance takes its document, namespace tables, element
 * prefix and insertion point from either an existing XMLSignature or an XMLSigContext, and every
 * builder method shares that state. Callers usually build from the inside out: transforms and
 * references feed a SignedInfo, then a SignedInfo, optional KeyInfo and objects feed
 * newXMLSignature, which is the only step that attaches the result to the tree. The static methods
 * need no instance and look up xmldsig Signature elements by namespace, index or Id.
 */
package jp.co.lorlalin.xml.security.tools;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyValue;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Data;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransform;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;
import jp.co.lorlalin.xml.security.sig.transform.XMLXPath;
import jp.co.lorlalin.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.lorlalin.xml.utils.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each builder repeats one pattern: it checks the required arguments and throws
 * IllegalArgumentException("null parameter") if one is null, creates the element with the
 * factory's document and the namespace table, then for the overloads that take an id it sets that
 * id, or a generated unique id when id is null.
 */
public class XMLSignatureFactory {
    /**
     * Document that owns every element this factory creates; all parts of one signature must come
     * from the same factory, or at least the same document, to be inserted together.
     */
    private Document  doc         = null;
    /**
     * Node that receives the new Signature element in newXMLSignature; it is set only by the
     * XMLSigContext constructor and stays null when the factory wraps an existing signature.
     */
    private Node      parent      = null;
    /**
     * When not null, the new Signature is inserted just before this node instead of being appended
     * as parent's last child.
     */
    private Node      sibling     = null;
    /**
     * Namespace table handed to the Signature element itself; with a context it is the context's
     * table unchanged.
     */
    protected Hashtable      ns          = null;
    /**
     * Namespace table handed to child elements; with a context it is a copy of ns with the chosen
     * prefix mapped to the xmldsig namespace, so adding the mapping does not change the context's
     * own table.
     */
    protected Hashtable      namespace   = null; 
    /**
     * Element name prefix for a new Signature; an empty string means no prefix.
     */
    protected String  prefix      = null;
    /**
     * Existing signature this factory was built from, or null for a context-based factory; when
     * set, the id-taking newXMLSignature overloads that accept an object list return it instead of
     * building a new one.
     */
    protected XMLSignature   xsig        = null;
    
    protected Logger logger = Logger.getLogger_2(getClass().getName());

    /**
     * Builds a factory that adds parts to an existing signature: the new elements share its
     * document and namespace table.
     */
    public static XMLSignatureFactory getInstance(XMLSignature xsig) 
        throws IllegalArgumentException {
        return new XMLSignatureFactory(xsig);
    }

    /**
     * Both namespace fields get the signature's table, so here the Signature and its children use
     * the same mappings.
     */
    private XMLSignatureFactory(XMLSignature xsig) {
        this.doc = xsig.getDocument();
        this.parent = null;
        this.sibling = null;
        this.ns = xsig.getNamespaces();
        this.namespace = xsig.getNamespaces();
        String name = xsig.getElement().getNodeName();
        // Derives the prefix from the qualified node name: "ds:Signature" gives "ds", while
        // "Signature" has no colon and gives "".
        if(name.indexOf(':') >= 0) {
            this.prefix = name.substring(0, name.indexOf(':'));
        }
        else {
            this.prefix = "";
        }
        this.xsig = xsig;
     
    }

    /**
     * Both arguments must be non-null; otherwise IllegalArgumentException is thrown and no field
     * is set.
     */
    private XMLSignatureFactory(XMLSigContext ctxt, String prefix) {
        if(ctxt != null && prefix !=null) {
            this.doc = ctxt.getDocument();
            this.parent = ctxt.getParent();
            this.sibling = ctxt.getNextSibling();
            this.ns = ctxt.getNamespace();
            this.prefix = prefix;
            namespace = (Hashtable)ns.clone();
            namespace.put(prefix, "http://www.w3.org/2000/09/xmldsig#");
            return;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Default-prefix variant: the empty prefix is mapped to the xmldsig namespace, so child
     * elements are written in the default namespace.
     */
    public static XMLSignatureFactory getInstance(XMLSigContext ctxt) 
        throws IllegalArgumentException {
        return new XMLSignatureFactory(ctxt, "");
    }

    public static XMLSignatureFactory getInstance(XMLSigContext ctxt, String prefix) 
        throws IllegalArgumentException {
        return new XMLSignatureFactory(ctxt, prefix);
    }

    /**
     * Creates a Transform for the given algorithm URI with an id; transformURI must be non-null,
     * and a null id gets a generated unique id.
     */
    public XMLTransform newXMLTransform(String transformURI, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLTransform trans = null;
        Document doc = this.doc;
        if(transformURI != null) {
            trans = new XMLTransform(doc, namespace, transformURI);
            if(id != null) {
                trans.setId(id);
            }
            else {
                trans.setUniqueId();
            }
            return trans;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Same as above but leaves the Transform without any Id attribute.
     */
    public XMLTransform newXMLTransform(String transformURI) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLTransform trans = null;
        Document doc = this.doc;
        if(transformURI != null) {
            trans = new XMLTransform(doc, namespace, transformURI);
            return trans;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Creates a Transform that carries an XPath child, for instance one made by newXMLXPath; both
     * the URI and the child are required.
     */
    public XMLTransform newXMLTransform(String transformURI, XMLXPath child, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLTransform trans = null;
        Document doc = this.doc;
        if(transformURI != null && child != null) {
            trans = new XMLTransform(doc, namespace, transformURI, child);
            if(id != null) {
                trans.setId(id);
            }
            else {
                trans.setUniqueId();
            }
            return trans;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Variant with XPath child and no Id attribute.
     */
    public XMLTransform newXMLTransform(String transformURI, XMLXPath child) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLTransform trans = null;
        Document doc = this.doc;
        if(transformURI != null && child != null) {
            trans = new XMLTransform(doc, namespace, transformURI, child);
            return trans;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Creates an XPath element holding the given expression; the expression is required and a null
     * id gets a generated unique id.
     */
    public XMLXPath newXMLXPath(String expression, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLXPath xp = null;
        Document doc = this.doc;
        if(expression != null) {
            xp = new XMLXPath(doc, namespace, expression);
            if(id != null) {
                xp.setId(id);
            }
            else {
                xp.setUniqueId();
            }
            return xp;
        }
        throw new IllegalArgumentException("null parameter");
    }    

    /**
     * Same as above but without an Id attribute.
     */
    public XMLXPath newXMLXPath(String expression) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLXPath xp = null;
        Document doc = this.doc;
        if(expression != null) {
            xp = new XMLXPath(doc, namespace, expression);
            return xp;
        }
        throw new IllegalArgumentException("null parameter");
    }    
    
    /**
     * Creates a Reference to uri with the given digest algorithm and wraps each listed Transform
     * in one Transforms element, keeping the array order; uri, digestURI and list are required,
     * and an empty array still yields a Transforms element with no entries.
     */
    public XMLReference newXMLReference(String uri, String digestURI, XMLTransform[] list, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLReference ref = null;
        Document doc = this.doc;
        if(uri != null && list != null && digestURI != null) {
            ref = new XMLReference(doc, namespace, uri, digestURI);
            // The Transforms container takes the Reference's namespace table, not the factory's,
            // so it is built with the same mappings as the Reference that holds it.
            XMLTransforms trans = new XMLTransforms(doc, ref.getNamespaces());
            for(int i=0; i<list.length; i++) {
                trans.addTransform(list[i]);
            }
            ref.setTransforms(trans);
            if(id != null) {
                ref.setId(id);
            }
            else {
                ref.setUniqueId();
            }
            return ref;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Same as above but the Reference gets no Id attribute.
     */
    public XMLReference newXMLReference(String uri, String digestURI, XMLTransform[] list) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLReference ref = null;
        Document doc = this.doc;
        if(uri != null && list != null && digestURI != null) {
            ref = new XMLReference(doc, namespace, uri, digestURI);
            XMLTransforms trans = new XMLTransforms(doc, ref.getNamespaces());
            for(int i=0; i<list.length; i++) {
                trans.addTransform(list[i]);
            }
            ref.setTransforms(trans);
            return ref;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Creates a Reference without a Transforms element; uri and digestURI are required and a null
     * id gets a generated unique id.
     */
    public XMLReference newXMLReference(String uri, String digestURI, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLReference ref = null;
        Document doc = this.doc;
        if(uri != null &&  digestURI != null) {
            ref = new XMLReference(doc, namespace, uri, digestURI);
            if(id != null) {
                ref.setId(id);
            }
            else {
                ref.setUniqueId();
            }
            return ref;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Bare Reference: no transforms and no Id attribute.
     */
    public XMLReference newXMLReference(String uri, String digestURI) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLReference ref = null;
        Document doc = this.doc;
        if(uri != null &&  digestURI != null) {
            ref = new XMLReference(doc, namespace, uri, digestURI);
            return ref;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Creates an Object element holding, in array order, the element each context builds in this
     * factory's document; the list is required, and an empty list yields an empty Object.
     */
    public XMLObject newXMLObject(XMLObjectContext[] list, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLObject obj = null;
        Document doc = this.doc;
        if(list != null) {
            obj = new XMLObject(doc, namespace);
            for(int i=0; i<list.length; i++) {
                obj.addAnyChild( list[i].getElement(doc));
                // setEncoding runs once per context whose encoding is non-null, so the last such
                // context wins; with encodings X, null, Y the Object ends with Y.
                if (list[i].getEncoding() != null) {
                	obj.setEncoding(list[i].getEncoding());
                }
            }
            if(id != null) {
                obj.setId(id);
            }
            else {
                obj.setUniqueId();
            }
            return obj;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Same as above but the Object gets no Id attribute.
     */
    public XMLObject newXMLObject(XMLObjectContext[] list) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLObject obj = null;
        Document doc = this.doc;
        if(list != null) {
            obj = new XMLObject(doc, namespace);
            for(int i=0; i<list.length; i++) {
                obj.addAnyChild( list[i].getElement(doc));
                if (list[i].getEncoding() != null) {
                	obj.setEncoding(list[i].getEncoding());
                }
            }
            return obj;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Creates a SignedInfo with the given canonicalization and signature method and adds the
     * references in array order; the constructor takes canonicalizationURI before
     * signatureMethodURI, which is the reverse of this method's parameter order.
     */
    public XMLSignedInfo newXMLSignedInfo(String signatureMethodURI, String canonicalizationURI, XMLReference[] list, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignedInfo si = null;
        Document doc = this.doc;
        if(signatureMethodURI != null && canonicalizationURI !=null && list != null) {
            si = new XMLSignedInfo(doc, namespace, canonicalizationURI, signatureMethodURI);
            for(int i=0; i<list.length; i++) {
                si.addReference(list[i]);
            }
            if(id != null) {
                si.setId(id);
            }
            else {
                si.setUniqueId();
            }
            return si;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Same as above but the SignedInfo gets no Id attribute.
     */
    public XMLSignedInfo newXMLSignedInfo(String signatureMethodURI, String canonicalizationURI, XMLReference[] list) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignedInfo si = null;
        Document doc = this.doc;
        if(signatureMethodURI != null && canonicalizationURI !=null && list != null) {
            si = new XMLSignedInfo(doc, namespace, canonicalizationURI, signatureMethodURI);
            for(int i=0; i<list.length; i++) {
                si.addReference(list[i]);
            }
            return si;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Builds a KeyInfo whose single X509Data holds one X509Certificate element per chain entry in
     * array order; encoding a certificate may throw CertificateEncodingException, and an empty
     * chain gives an X509Data with no certificates.
     */
    public XMLKeyInfo newXMLKeyInfo(java.security.cert.Certificate[] chain, String id) 
        throws IllegalArgumentException, CertificateEncodingException, XMLSecurityException {
        XMLKeyInfo ki = null;
        Document doc = this.doc;
        if(chain != null) {
            ki = new XMLKeyInfo(doc, namespace);
            // The X509Data and its certificate elements take the KeyInfo's namespace table, so
            // they share its mappings.
            XMLX509Data x509Data = new XMLX509Data(doc, ki.getNamespaces());
            for(int i=0; i<chain.length; i++) {
                x509Data.addX509Certificate(new XMLX509Certificate(doc, ki.getNamespaces(), chain[i]));
            }
            ki.addX509Data(x509Data);
            if(id != null) {
                ki.setId(id);
            }
            else {
                ki.setUniqueId();
            }
            return ki;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Same as above but the KeyInfo gets no Id attribute.
     */
    public XMLKeyInfo newXMLKeyInfo(java.security.cert.Certificate[] chain) 
        throws IllegalArgumentException, CertificateEncodingException, XMLSecurityException {
        XMLKeyInfo ki = null;
        Document doc = this.doc;
        if(chain != null) {
            ki = new XMLKeyInfo(doc, namespace);
            XMLX509Data x509Data = new XMLX509Data(doc, ki.getNamespaces());
            for(int i=0; i<chain.length; i++) {
                x509Data.addX509Certificate(new XMLX509Certificate(doc, ki.getNamespaces(), chain[i]));
            }
            ki.addX509Data(x509Data);
            return ki;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Builds a KeyInfo holding one KeyValue made from the public key; the key is required and a
     * null id gets a generated unique id.
     */
    public XMLKeyInfo newXMLKeyInfo(java.security.PublicKey pk, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLKeyInfo ki = null;
        Document doc = this.doc;
        if(pk != null) {
            ki = new XMLKeyInfo(doc, namespace);
            XMLKeyValue kv = new XMLKeyValue(doc, ki.getNamespaces(), pk);
            ki.addKeyValue(kv);
            if(id != null) {
                ki.setId(id);
            }
            else {
                ki.setUniqueId();
            }
            return ki;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Same as above but the KeyInfo gets no Id attribute.
     */
    public XMLKeyInfo newXMLKeyInfo(java.security.PublicKey pk) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLKeyInfo ki = null;
        Document doc = this.doc;
        if(pk != null) {
            ki = new XMLKeyInfo(doc, namespace);
            XMLKeyValue kv = new XMLKeyValue(doc, ki.getNamespaces(), pk);
            ki.addKeyValue(kv);
            return ki;
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * When the factory wraps an existing signature, this returns that signature without reading or
     * checking any argument; otherwise si, ki and list are all required to build a new one.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, XMLKeyInfo ki, XMLObject[] list, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        if(this.xsig == null) {
            Document doc = this.doc;
            // The Signature element uses ns, not namespace, so the prefix mapping added for child
            // elements is not passed to it.
            Hashtable namespace = this.ns;
            if(si != null && ki != null && list != null) {
                // The Signature is built around the given SignedInfo and named with this factory's
                // prefix.
                xs = new XMLSignature(doc, this.prefix, namespace, si);
                xs.setKeyInfo(ki);
                for(int i=0; i<list.length; i++) {
                    xs.addObject(list[i]);
                }
                if(id != null) {
                    xs.setId(id);
                }
                else {
                    xs.setUniqueId();
                }
                // Insertion is the last step, after the id and all children are in place; it only
                // happens here, as none of the other builders attach their element to the tree.
                Node sibling =this.sibling;
                Node parent = this.parent;
                // A non-null sibling places the Signature right before it, for example ahead of a
                // following element; without one it becomes parent's last child.
                if(sibling != null) {
                    parent.insertBefore(xs.getElement(), sibling);
                }
                else {
                    parent.appendChild(xs.getElement());
                }
                return xs;
            }
            throw new IllegalArgumentException("null parameter");
        }
        xs = this.xsig;
        return xs;
    }     

    /**
     * Like the overload above but without KeyInfo; with a wrapped existing signature it also
     * returns that signature unchanged.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, XMLObject[] list, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        if(this.xsig == null) {
            Document doc = this.doc;
            Hashtable namespace = this.ns;
            if(si != null && list != null) {
                xs = new XMLSignature(doc, this.prefix, namespace, si);
                for(int i=0; i<list.length; i++) {
                    xs.addObject(list[i]);
                }
                if(id != null) {
                    xs.setId(id);
                }
                else {
                    xs.setUniqueId();
                }
                Node sibling =this.sibling;
                Node parent = this.parent;
                if(sibling != null) {
                    parent.insertBefore(xs.getElement(), sibling);
                }
                else {
                    parent.appendChild(xs.getElement());
                }
                return xs;
            }
            throw new IllegalArgumentException("null parameter");
        }
        xs = this.xsig;
        return xs;
    }     
    /**
     * Builds and inserts a new Signature with KeyInfo and objects every time, without checking for
     * a wrapped signature, and gives it no Id attribute.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, XMLKeyInfo ki, XMLObject[] list) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        Document doc = this.doc;
        Hashtable namespace = this.ns;
        if(si != null && ki != null && list != null) {
            xs = new XMLSignature(doc, this.prefix, namespace, si);
            xs.setKeyInfo(ki);
            for(int i=0; i<list.length; i++) {
                xs.addObject(list[i]);
            }
            Node sibling =this.sibling;
            Node parent = this.parent;
            if(sibling != null) {
                parent.insertBefore(xs.getElement(), sibling);
            }
            else {
                parent.appendChild(xs.getElement());
            }
            return xs;
        }
        throw new IllegalArgumentException("null parameter");
    }     

    /**
     * Builds and inserts a new Signature with objects and no KeyInfo or Id attribute.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, XMLObject[] list) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        Document doc = this.doc;
        Hashtable namespace = this.ns;
        if(si != null && list != null) {
            xs = new XMLSignature(doc, this.prefix, namespace, si);
            for(int i=0; i<list.length; i++) {
                xs.addObject(list[i]);
            }
            Node sibling =this.sibling;
            Node parent = this.parent;
            if(sibling != null) {
                parent.insertBefore(xs.getElement(), sibling);
            }
            else {
                parent.appendChild(xs.getElement());
            }
            return xs;
        }
        throw new IllegalArgumentException("null parameter");
    }     

    /**
     * Builds and inserts a Signature with KeyInfo and no objects; a null id gets a generated
     * unique id.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, XMLKeyInfo ki, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        Document doc = this.doc;
        Hashtable namespace = this.ns;
        if(si != null && ki != null) {
            xs = new XMLSignature(doc, this.prefix, namespace, si);
            xs.setKeyInfo(ki);
            if(id != null) {
                xs.setId(id);
            }
            else {
                xs.setUniqueId();
            }
            Node sibling =this.sibling;
            Node parent = this.parent;
            if(sibling != null) {
                parent.insertBefore(xs.getElement(), sibling);
            }
            else {
                parent.appendChild(xs.getElement());
            }
            return xs;
        }
        throw new IllegalArgumentException("null parameter");
    }     

    /**
     * Builds and inserts a Signature holding only the SignedInfo; a null id gets a generated
     * unique id.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        Document doc = this.doc;
        Hashtable namespace = this.ns;
        if(si != null) {
            xs = new XMLSignature(doc, this.prefix, namespace, si);
            if(id != null) {
                xs.setId(id);
            }
            else {
                xs.setUniqueId();
            }
            Node sibling =this.sibling;
            Node parent = this.parent;
            if(sibling != null) {
                parent.insertBefore(xs.getElement(), sibling);
            }
            else {
                parent.appendChild(xs.getElement());
            }
            return xs;
        }
        throw new IllegalArgumentException("null parameter");
    }     

    /**
     * Builds and inserts a Signature with KeyInfo, no objects and no Id attribute.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si, XMLKeyInfo ki)
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        Document doc = this.doc;
        Hashtable namespace = this.ns;
        if(si != null && ki != null) {
            xs = new XMLSignature(doc, this.prefix, namespace, si);
            xs.setKeyInfo(ki);
            Node sibling =this.sibling;
            Node parent = this.parent;
            if(sibling != null) {
                parent.insertBefore(xs.getElement(), sibling);
            }
            else {
                parent.appendChild(xs.getElement());
            }
            return xs;
        }
        throw new IllegalArgumentException("null parameter");
    }     

    /**
     * Smallest variant: a Signature holding only the SignedInfo, with no Id attribute.
     */
    public XMLSignature newXMLSignature(XMLSignedInfo si)
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature xs = null;
        Document doc = this.doc;
        Hashtable namespace = this.ns;
        if(si != null) {
            xs = new XMLSignature(doc, this.prefix, namespace, si);
            Node sibling =this.sibling;
            Node parent = this.parent;
            if(sibling != null) {
                parent.insertBefore(xs.getElement(), sibling);
            }
            else {
                parent.appendChild(xs.getElement());
            }
            return xs;
        }
        throw new IllegalArgumentException("null parameter");
    }     

    /**
     * Counts xmldsig Signature elements anywhere in the context's document, nested ones included;
     * a null context gives 0 rather than an exception.
     */
    public static int count(XMLValidateContext ctxt) {
        int retval = 0;
        if(ctxt != null) {
            Document doc = ctxt.getDocument();
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            retval = list.getLength();
        }
        return retval;
    }

    /**
     * Wraps every xmldsig Signature element in the document, in document order as
     * getElementsByTagNameNS returns them, so index i here matches the index used by the
     * index-based overload below.
     */
    public static XMLSignature[] unmarshalXMLSignature(XMLValidateContext ctxt) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature[] retval = null;
        if(ctxt != null) {
            Document doc = ctxt.getDocument();
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            int len = list.getLength();
            // An empty match throws rather than returning an empty array, so callers who may see
            // unsigned documents can call count first.
            if(len > 0) {
                retval = new XMLSignature[len];
                for(int i=0; i<len; i++) {
                    Element elem = (Element)(list.item(i));
                    retval[i] = new XMLSignature(elem);
                }
                return retval; 
            }
            throw new IllegalArgumentException("no Signature element");
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Wraps the Signature at the given position in document order; with two signatures, index 1
     * picks the second, and index 2 fails the len > index test and throws "no Signature element".
     */
    public static XMLSignature unmarshalXMLSignature(XMLValidateContext ctxt, int index) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature retval = null;
        if(ctxt != null) {
            Document doc = ctxt.getDocument();
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            int len = list.getLength();
            if(len > index) {
                Element elem = (Element)(list.item(index));
                retval = new XMLSignature(elem);
                return retval; 
            }
            throw new IllegalArgumentException("no Signature element");
        }
        throw new IllegalArgumentException("null parameter");
    }


    /**
     * Looks up the element whose Id attribute matches id through XMLContext and wraps it as a
     * signature; both arguments are required, and an id that matches nothing throws.
     */
    public static XMLSignature unmarshalXMLSignature(XMLValidateContext ctxt, String id) 
        throws IllegalArgumentException, XMLSecurityException {
        XMLSignature retval = null;
        if(ctxt != null && id != null) {
            Document doc = ctxt.getDocument();
            Element elem = XMLContext.getElementById(doc, id);
            if(elem != null ) {
                retval = new XMLSignature(elem);
                return retval; 
            }
            throw new IllegalArgumentException("no Signature element");
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Creates QualifyingProperties whose target is the Id of the nearest xmldsig Signature element
     * at or above the given element; it uses the parent's document and namespaces, not this
     * factory's, and returns null when no such ancestor exists.
     */
    public XMLQualifyingProperties newXMLQualifyingProperties(XMLElementType parent) 
        throws IllegalArgumentException, XMLSecurityException{
        XMLQualifyingProperties qp = null;
        Document doc = parent.getDocument();
        Hashtable namespace = parent.getNamespaces();
        Node node = parent.getElement();

        // walk up the ancestors to the enclosing Signature element
        while(node != null) {
            // Only element nodes are tested, so the walk passes through the Document node at the
            // top and ends when getParentNode returns null.
            if(node.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element)node; 
                // Both local name and namespace URI must match, so a Signature element in another
                // namespace, or a DOM built without namespace support, is passed over.
                if("Signature".equals(elem.getLocalName()) && 
                   "http://www.w3.org/2000/09/xmldsig#".equals(elem.getNamespaceURI()) ) {
                    // The new QualifyingProperties is not attached to the tree here; the caller
                    // places it, usually inside an Object of that signature.
                    XMLSignature sig = new XMLSignature(elem);
                    String target = sig.getId();
                    qp = new XMLQualifyingProperties(doc, namespace, target);
                    return qp;
                }
            }
            node = node.getParentNode();
        }
        return qp;
    }

    /**
     * Wraps every QualifyingProperties element in the XAdES namespace found among the signature's
     * descendants, in document order; a signature without one throws instead of returning an empty
     * array.
     */
    public static XMLQualifyingProperties[] unmarshalXMLQualifyingProperties(XMLSignature xsig )
        throws IllegalArgumentException, XMLSecurityException {
        XMLQualifyingProperties[] retval = null;
        if(xsig != null) {
            Element elem = xsig.getElement();
            // Searching from the Signature element limits matches to its own subtree, so
            // properties belonging to other signatures in the same document are not picked up,
            // except for those inside a nested Signature.
            NodeList list = elem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", 
                "QualifyingProperties");
            int len = list.getLength();
            if( len > 0) {
                retval = new XMLQualifyingProperties[len];
                for(int i=0; i<len; i++) {
                    retval[i] = new XMLQualifyingProperties((Element)list.item(i));
                }
                return retval;
            }
            throw new IllegalArgumentException("no QualifyingProperties element");
        }
        throw new IllegalArgumentException("null parameter");
    }

    /**
     * Wraps the QualifyingProperties at the given position among the signature's descendants; with
     * one such element only index 0 passes the len > index test, and larger indexes throw.
     */
    public static XMLQualifyingProperties unmarshalXMLQualifyingProperties(XMLSignature xsig, int index )
        throws IllegalArgumentException, XMLSecurityException {
        XMLQualifyingProperties retval = null;
        if(xsig != null) {
            Element elem = xsig.getElement();
            NodeList list = elem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", 
                "QualifyingProperties");
            int len = list.getLength();
            if( len > index) {
                retval = new XMLQualifyingProperties((Element)list.item(index));
                return retval;
            }
            throw new IllegalArgumentException("no QualifyingProperties element");
        }
        throw new IllegalArgumentException("null parameter");
    }
}
