package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * ReferenceInfoType extends XAdESElementType.
 * ReferenceInfoTypeは、XAdESElementTypeが継承しています。
 *
 * This complex type represents the information related to the digestion process of a single signed object.
 * より詳しい情報については、XMLDSIGを参照下さい。
 * Please refer to XMLDSIG from now on.
 *
 * e.g. &lt;xades:ReferenceInfo URI="http://..."&gt;
 *          &lt;ds:DigestMethod&gt;&lt;/ds:DigestMethod&gt;
 *          &lt;ds:DigestValue&gt;&lt;/ds:DigestValue&gt;
 *      &lt;/xades:ReferenceInfo&gt;
 * </pre>
 */
public abstract class ReferenceInfoType extends XAdESElementType {

    /** DigestMethod element ダイジェストアルゴリズム */
    XMLDigestMethod dm = null;

    /** DigestValue element ダイジェスト値 */
    XMLDigestValue dv = null;

    /**
     * Constructor of ReferenceInfoType ReferenceInfoType コンストラクタ
     *
     * @param doc Document
     * @param namespaces Namespace prefix table
     * @param dm Digest method ダイジェストアルゴリズム
     * @param dv Digest value ダイジェスト値
     * 
     * @exception XMLSecurityException
     */
    public ReferenceInfoType(Document doc, Hashtable namespaces, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
        super(doc, namespaces);
        if (dm != null) {
            this.dm = dm;
            element.appendChild(dm.getElement());
            if (dv != null) {
                this.dv = dv;
                element.appendChild(dv.getElement());
            } else {
                throw new XAdESException(105, "DigestValue element cannot be null");
            }
        } else {
            throw new XAdESException(105, "DigestMethod element cannot be null");
        }
    }

    /** Constructor */
    public ReferenceInfoType(XMLElementType ancestor, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
        super(ancestor);
        if (dm != null) {
            this.dm = dm;
            element.appendChild(dm.getElement());
            if (dv != null) {
                this.dv = dv;
                element.appendChild(dv.getElement());
            } else {
                throw new XAdESException(105, "DigestValue element cannot be null");
            }
        } else {
            throw new XAdESException(105, "DigestMethod element cannot be null");
        }
    }

    /**
     * Constructor
     *
     * @param elem ReferenceInfo element to be wrapped ラップされるReferenceInfoエレメント
     * 
     * @exception XMLSecurityException
     */
    public ReferenceInfoType(Element elem) throws XMLSecurityException {
        super(elem);
        // DSIG schema namespace
        final String NSDSIG = "http://www.w3.org/2000/09/xmldsig#";

        // check element 子要素が有る場合
        Element child;
        if ((child = getDirectChildElement(NSDSIG, "DigestMethod", 0)) != null) {
            this.dm = new XMLDigestMethod(child);
            if ((child = getDirectChildElement(NSDSIG, "DigestValue", 0)) != null) {
                this.dv = new XMLDigestValue(child);
            } else {
                throw new XAdESException(104, "invalid child element");
            }
        } else {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * This sets DigestMethod element ({@link jp.co.lorlalin.xml.security.sig.XMLDigestMethod ダイジェストアルゴリズム})
     * 
     * @param dm DigestMethod element ダイジェストアルゴリズムエレメント
     *
     * @exception XMLSecurityException
     */
    public void setDigestMethod(XMLDigestMethod dm) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setDigestMethod", new Object[] { dm });

        if (dm != null) {
            // DSIG schema namespace
            final String NSDSIG = "http://www.w3.org/2000/09/xmldsig#";

            Element child;
            if ((child = getDirectChildElement(NSDSIG, "DigestMethod", 0)) != null) {
                child.getParentNode().replaceChild(dm.getElement(), child);
                this.dm = dm;
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
            logger.exiting(getClass().getName(), "setDigestMethod");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }

    }

    /**
     * This gets DigestMethod element ({@link jp.co.lorlalin.xml.security.sig.XMLDigestMethod ダイジェストアルゴリズム})
     * 
     * @return DigestMethod element ダイジェストアルゴリズムエレメント
     *
     * @exception XMLSecurityException
     */
    public XMLDigestMethod getDigestMethod() throws XMLSecurityException {
        XMLDigestMethod retval = this.dm;

        logger.exiting(getClass().getName(), "getDigestMethod", retval);
        return retval;
    }

    /**
     * This sets DigestValue element ({@link jp.co.lorlalin.xml.security.sig.XMLDigestValue ダイジェスト値})
     * 
     * @param dv DigestValue element ダイジェスト値エレメント
     *
     * @exception XMLSecurityException
     */
    public void setDigestValue(XMLDigestValue dv) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setDigestValue", new Object[] { dv });

        if (dv != null) {
            // DSIG schema namespace
            final String NSDSIG = "http://www.w3.org/2000/09/xmldsig#";

            Element child;
            if ((child = getDirectChildElement(NSDSIG, "DigestValue", 0)) != null) {
                child.getParentNode().replaceChild(dv.getElement(), child);
                this.dv = dv;
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
            logger.exiting(getClass().getName(), "setDigestValue");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * This gets DigestValue element ({@link jp.co.lorlalin.xml.security.sig.XMLDigestValue ダイジェスト値})
     * 
     * @return DigestValue element ダイジェスト値エレメント
     *
     * @exception XMLSecurityException
     */
    public XMLDigestValue getDigestValue() throws XMLSecurityException {
        XMLDigestValue retval = this.dv;

        logger.exiting(getClass().getName(), "getDigestValue", retval);
        return retval;
    }

    /** @see jp.co.lorlalin.xml.security.xades.schema.XAdESElementType#isChild(String, String) */
    protected boolean isChild(String ns, String name) {
        // DSIG schema namespace
        final String NSDSIG = "http://www.w3.org/2000/09/xmldsig#";

        boolean retval = false;
        if (super.isChild(ns, name)) {
            retval = true;
        } else if (ns.equals(NSDSIG) && name.equals("DigestMethod")) {
            retval = true;
        } else if (ns.equals(NSDSIG) && name.equals("DigestValue")) {
            retval = true;
        }

        return retval;
    }

    /** This sets URI 
     * URIを設定します */
    public void setURI(String uri) {
        if (uri != null) {
            element.setAttributeNS(null, "URI", uri);
        }
    }

    /** This gets URI 
     * URIを取得します */
    public String getURI() {
        return element.getAttributeNS(null, "URI");
    }

}
