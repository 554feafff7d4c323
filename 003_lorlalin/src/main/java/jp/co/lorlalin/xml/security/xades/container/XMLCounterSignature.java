/*
 * Wraps a XAdES CounterSignature element on top of CounterSignatureType, which holds an
 * XMLSignature. The constructors build the element standalone or under a parent, or wrap an
 * existing Element. Each one delegates to the superclass and then logs its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.xades.schema.CounterSignatureType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<CounterSignature\>要素に対応した拡張クラスです。
 * ハッシュテーブルと、XMLSignatureインスタンスを指定し、生成してください。
 * 
 */
public class XMLCounterSignature extends CounterSignatureType {
    //タグ名
    public static final String tagname = "CounterSignature";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * The XMLSignature is passed to the superclass as is, with no copy or null check in this
     * class.
     */
    public XMLCounterSignature(Document doc, Hashtable nsTable, XMLSignature sig) throws XMLSecurityException {
        super(doc, nsTable, sig);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * This has the same effect as the Document constructor, except that the element is attached
     * under an existing parent.
     */
    public XMLCounterSignature(XMLElementType ancestor, XMLSignature sig) throws XMLSecurityException {
        super(ancestor, sig);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * Wraps an existing element and takes no XMLSignature argument.
     */
    public XMLCounterSignature(Element elem) throws XMLSecurityException {
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    @Override
    public String getBaseLocalName() {
        return tagname;
    }
    
    @Override
    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
