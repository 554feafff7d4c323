/*
 * Holds a SignedProperties DOM element with a required SignedSignatureProperties child and an
 * optional SignedDataObjectProperties child, each also kept in a field. The building constructors
 * demand the signature part and append its node, while the parsing constructor reads both parts
 * from the existing element. Setters change the DOM node and the field together, and getters
 * return only the fields.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedDataObjectProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SignedProperties要素の定義
 */
public abstract class SignedPropertiesType extends XAdESElementType {
	/**
	 * After any constructor returns, ssp is non-null because each constructor throws otherwise.
	 * sdop stays null until it is parsed or set.
	 */
	XMLSignedSignatureProperties ssp = null;
	XMLSignedDataObjectProperties sdop = null;

	
	/**
	 * オブジェクト生成
	 * @param doc Documentオブジェクト
	 * @param namespaces 修飾子
	 * @param ssp SignedSignatureProperties要素
	 */
	public SignedPropertiesType(Document doc, Hashtable namespaces, XMLSignedSignatureProperties ssp) throws XMLSecurityException {
		super(doc, namespaces);
		// The check comes after super has already run. A null ssp throws code 105, and no child is
		// appended.
		if (ssp != null) {
			this.ssp = ssp;
			element.appendChild(ssp.getElement());
		} else {
			throw new XAdESException(105, "SignedSignatureProperties element cannot be null");
		}
	}

	/**
	 * オブジェクト生成
	 * @param ancestor 親要素
	 * @param ssp SignedSignatureProperties要素
	 */
	public SignedPropertiesType(XMLElementType ancestor, XMLSignedSignatureProperties ssp) throws XMLSecurityException {
		super(ancestor);
		if (ssp != null) {
			this.ssp = ssp;
			element.appendChild(ssp.getElement());
		} else {
			throw new XAdESException(105, "SignedSignatureProperties element cannot be null");
		}
	}

	/**
	 * オブジェクト生成
	 * @param elem XMLデータから取得したSignedProperties要素
	 */
	public SignedPropertiesType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;
		// SignedSignatureProperties要素の取得
		if ( (child = 
			getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignedSignatureProperties", 0)) != null ) {
			ssp = new XMLSignedSignatureProperties(child);
		} else {
			throw new XAdESException(104, "invalid child element");
		}
		// SignedDataObjectProperties要素の取得
		if ( (child = 
			getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignedDataObjectProperties", 0)) != null ) {
			sdop = new XMLSignedDataObjectProperties(child);
		}
	}
	
	/**
	 * @param ssp XMLSignedSignaturePropertiesオブジェクト
	 */
	public void setSignedSignatureProperties(XMLSignedSignatureProperties ssp) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setSignedSignatureProperties", new Object[]{ssp});
		if (ssp != null) {
			Element child;
			// Replaces the first SignedSignatureProperties child in place. If there is none, code
			// 200 is thrown and the field keeps its old value.
			if ( (child = 
				getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignedSignatureProperties", 0)) != null ) {
				child.getParentNode().replaceChild(ssp.getElement(), child);
				this.ssp = ssp;
				logger.exiting(getClass().getName(), "setSignedSignatureProperties");
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
	}
	/**
	 * @return XMLSignedSignaturePropertiesオブジェクト
	 */
	public XMLSignedSignatureProperties getSignedSignatureProperties() throws XMLSecurityException {
		XMLSignedSignatureProperties retval = ssp;
		logger.exiting(getClass().getName(), "getSignedSignatureProperties", retval);
		return retval;
	}
	/**
	 * @param sdop XMLSignedDataObjectPropertiesオブジェクト
	 */
	public void setSignedDataObjectProperties(XMLSignedDataObjectProperties sdop) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setSignedDataObjectProperties", new Object[]{sdop});
		Node child;

		// If there is no SignedDataObjectProperties child yet, a new one is inserted. Otherwise
		// the existing one is replaced at its current position.
		if (sdop != null) {
			// SignedDataObjectPropertices要素の挿入・置換
			if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", 
					"SignedDataObjectProperties", 0)) == null) {
				// 要素挿入位置を検索
				for (child=element.getFirstChild(); child!=null; child=child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {

						String namespace = child.getNamespaceURI();
						String name = child.getLocalName();
						// 先行する要素は読み飛ばす
						if (!super.isChild(namespace, name) && 
							!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && 
									name.equals("SignedSignatureProperties"))) {
							break;
						}
					}
				}
				if (child != null) {
					element.insertBefore(sdop.getElement(), child);
				} else {
					element.appendChild(sdop.getElement());
				}
			
				this.sdop = sdop;
			} else {
				child.getParentNode().replaceChild(sdop.getElement(), child);
				this.sdop = sdop;
			}
			logger.exiting(getClass().getName(), "setSignedDataObjectProperties");
			return;
		}
		throw new XAdESException(200, "element cannot be null");
	}
	/**
	 * SignedDataObjectProperties要素の取得
	 * @return XMLSignedDataObjectPropertiesオブジェクト
	 */
	public XMLSignedDataObjectProperties getSignedDataObjectProperties() throws XMLSecurityException {
		// Returns null when no SignedDataObjectProperties was parsed or set.
		XMLSignedDataObjectProperties retval = sdop;
		logger.exiting(getClass().getName(), "getSignedDataObjectProperties", retval);
		return retval;
	}
	/**
	 * @param sdop XMLSignedDataObjectPropertiesオブジェクト
	 * @return XMLSignedDataObjectPropertiesオブジェクト
	 */
	public XMLSignedDataObjectProperties removeSignedDataObjectProperties(XMLSignedDataObjectProperties sdop) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeSignedDataObjectProperties", new Object[]{sdop});
		if (sdop != null) {
			try {
				// The field is cleared before the DOM removal, whether or not the argument is the
				// object held. A DOMException from removeChild is reported as code 200.
				this.sdop = null;
				this.element.removeChild(sdop.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeSignedDataObjectProperties", sdop);
			return sdop;
		}
		throw new XAdESException(200, "target node cannot be null");
	}


	/**
	 * 子要素チェック
	 * @param namespace 要素の名前空間
	 * @param name 要素の名前
	 * @return <li>true:子要素</li>
	 * <li>false:子要素以外</li>
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		// Adds the two SignedProperties child kinds to the base check.
		// setSignedDataObjectProperties calls super.isChild, so it does not use this override.
		boolean retval = false;
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
				name.equals("SignedSignatureProperties")) {
			retval = true;
		}  else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
				name.equals("SignedDataObjectProperties")) {
			retval = true;
		}
		return retval;
	}
}
