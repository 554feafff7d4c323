package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLByKey;
import jp.co.lorlalin.xml.security.xades.container.XMLByName;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * ResponderIDType extends XAdESElementType.
 * ResponderIDTypeは、XAdESElementTypeが継承しています。
 *
 * This complex type identifies a responder by
 * {@link jp.co.lorlalin.xml.security.xades.container.XMLByName ByName} or
 * {@link jp.co.lorlalin.xml.security.xades.container.XMLByKey ByKey}.
 * このComplexTypeは、レスポンダーをサブジェクトネームまたは公開鍵で識別します。
 *
 * e.g. &lt;xades:ResponderID&gt;
 *          &lt;xades:ByName&gt;&lt;/xades:ByName&gt;
 *      &lt;/xades:ResponderID&gt;
 *
 * </pre>
 */
public abstract class ResponderIDType extends XAdESElementType {

    /** ByName element サブジェクトネーム */
    XMLByName name = null;

    /** ByKey element 公開鍵 */
    XMLByKey key = null;

    /**
     * Constructor ResponderIDType コンストラクタ
     *
     * @param doc Document
     * @param namespaces Namespace prefix table 名前空間プリフィクステーブル
     * @param name Responder (subject name) レスポンダー（サブジェクトネーム）
     * @param key Responder (public key) レスポンダー（鍵）
     *
     * @exception XMLSecurityException
     */
    public ResponderIDType(Document doc, Hashtable namespaces, XMLByName name, XMLByKey key) throws XMLSecurityException {
        super(doc, namespaces);
        if (name != null) {
            // set ByName サブジェクトネーム設定
            this.name = name;
            element.appendChild(name.getElement());
            if (key != null) {
                // set ByKey 鍵設定
                this.key = key;
                element.appendChild(key.getElement());
            } else {
                throw new XAdESException(105, "ByKey element cannot be null");
            }
        } else {
            throw new XAdESException(105, "ByName element cannot be null");
        }
    }
    /**
     * Constructor
     */
    public ResponderIDType(XMLElementType ancestor, XMLByName name, XMLByKey key) throws XMLSecurityException {
        super(ancestor);
        if (name != null) {
            this.name = name;
            element.appendChild(name.getElement());
            if (key != null) {
                this.key = key;
                element.appendChild(key.getElement());
            } else {
                throw new XAdESException(105, "ByKey element cannot be null");
            }
        } else {
            throw new XAdESException(105, "ByName element cannot be null");
        }
    }

    /**
     * Constructor
     *
     * @param elem ResponderID element to be wrapped ラップされるResponderIDエレメント
     * 
     * @exception XMLSecurityException
     */
    public ResponderIDType(Element elem) throws XMLSecurityException {
        super(elem);

        // check child element 子要素の有無をチェック
        Element child;
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ByName", 0)) != null) {
            this.name = new XMLByName(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ByKey", 0)) != null) {
            this.key = new XMLByKey(child);
        }

        // exactly one of ByName and ByKey is allowed ByNameかByKeyのどちらか一方のみ
        if ((this.key != null && this.name != null) || (this.key == null && this.name == null)) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * This sets ByName element ({@link jp.co.lorlalin.xml.security.xades.container.XMLByName サブジェクトネーム})
     * 
     * @param name ByName element サブジェクトネームエレメント
     *
     * @exception XMLSecurityException
     */
    public void setByName(XMLByName name) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setByName", new Object[] { name });

        if (name != null) {
            // ByName element to be replaced 置き換えられるByNameエレメント
            Element index = null;
            if ((index = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ByName", 0)) != null) {
                index.getParentNode().replaceChild(name.getElement(), index);
                this.name = name;
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
            logger.exiting(getClass().getName(), "setByName");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }

    }

    /**
     * This gets ByName element ({@link jp.co.lorlalin.xml.security.xades.container.XMLByName サブジェクトネーム})
     * 
     * @return ByName element サブジェクトネームエレメント
     *
     * @exception XMLSecurityException
     */
    public XMLByName getByName() throws XMLSecurityException {
        XMLByName retval = this.name;

        logger.exiting(getClass().getName(), "getByName", retval);
        return retval;
    }

    /**
     * This sets ByKey element ({@link jp.co.lorlalin.xml.security.xades.container.XMLByKey 公開鍵})
     * 
     * @param key ByKey element 公開鍵エレメント
     *
     * @exception XMLSecurityException
     */
    public void setByKey(XMLByKey key) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setByKey", new Object[] { key });

        if (key != null) {
            // ByKey element to be replaced 置き換えられるByKeyエレメント
            Element index = null;
            if ((index = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ByKey", 0)) != null) {
                index.getParentNode().replaceChild(key.getElement(), index);
                this.key = key;
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
            logger.exiting(getClass().getName(), "setByKey");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * This gets ByKey element ({@link jp.co.lorlalin.xml.security.xades.container.XMLByKey 公開鍵})
     * 
     * @return ByKey element 公開鍵エレメント
     *
     * @exception XMLSecurityException
     */
    public XMLByKey getByKey() throws XMLSecurityException {
        XMLByKey retval = this.key;

        logger.exiting(getClass().getName(), "getByKey", retval);
        return retval;
    }

    /** @see jp.co.lorlalin.xml.security.xades.schema.XAdESElementType#isChild(String, String) */
    protected boolean isChild(String ns, String name) {
        boolean retval = false;
        if (super.isChild(ns, name)) {
            retval = true;
        } else if (ns.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ByName")) {
            retval = true;
        } else if (ns.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ByKey")) {
            retval = true;
        }

        return retval;
    }

}
