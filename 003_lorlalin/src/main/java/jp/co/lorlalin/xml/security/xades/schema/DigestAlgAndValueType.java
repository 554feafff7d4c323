/*
 * Wraps a digest element holding two required children: a DigestMethod followed by a DigestValue,
 * both from the XML signature namespace. Constructors either take both wrappers, or take an
 * algorithm URI and input bytes and compute the digest with a JCA MessageDigest, or parse an
 * existing element and fail if either child is missing. The setters only replace children that
 * already exist, so they never add or reorder children.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class DigestAlgAndValueType extends XAdESElementType {

	/**
	 * Cached wrappers for the two children; every constructor path either sets both or throws.
	 */
	XMLDigestMethod dm = null;
	XMLDigestValue dv = null;

	/**
	 * Appends DigestMethod first, then DigestValue, which gives the required order; a null dm
	 * throws before dv is looked at.
	 */
	public DigestAlgAndValueType(Document doc, Hashtable namespaces, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
		super(doc, namespaces);
		if(dm != null) {
			this.dm = dm;
			element.appendChild(dm.getElement());
		} else {
			throw new XAdESException(105, "DigestMethod element cannot be null");
		}
		if(dv != null) {
			this.dv = dv;
			element.appendChild(dv.getElement());
		} else {
			throw new XAdESException(105, "DigestValue element cannot be null");
		}
	}

	public DigestAlgAndValueType(XMLElementType ancestor, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
		super(ancestor);
		if(dm != null) {
			this.dm = dm;
			element.appendChild(dm.getElement());
		} else {
			throw new XAdESException(105, "DigestMethod element cannot be null");
		}
		if(dv != null) {
			this.dv = dv;
			element.appendChild(dv.getElement());
		} else {
			throw new XAdESException(105, "DigestValue element cannot be null");
		}
	}

	/**
	 * Builds the DigestMethod from digestURI. It then maps the same URI through the DEFAULT
	 * JCAMapper instance to a provider and a JCA algorithm name, and hashes input in one call; the
	 * resulting bytes become the DigestValue. An unknown algorithm or provider surfaces as the
	 * declared JCA exceptions.
	 */
	public DigestAlgAndValueType(Document doc, Hashtable namespaces, String digestURI, byte[] input) throws XMLSecurityException, NoSuchAlgorithmException, NoSuchProviderException {
		super(doc, namespaces);
		if(digestURI != null) {
			dm = new XMLDigestMethod(doc, getNamespaces(), digestURI);
			element.appendChild(dm.getElement());
		} else {
			throw new XAdESException(105, "digest algorithm cannot be null");
		}
		if(input != null) {
			JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
			String provider = mapper.getProvider(digestURI);
			String algorithm = mapper.getAlgorithmName(digestURI);
			MessageDigest md = MessageDigest.getInstance(algorithm, provider);
			md.reset();
			byte digest[] = md.digest(input);
			dv = new XMLDigestValue(doc, getNamespaces(), digest);
			element.appendChild(dv.getElement());
		} else {
			throw new XAdESException(105, "target data cannot be null");
		}

	}

	/**
	 * Same computation as the Document-based constructor; here both wrappers are created with the
	 * inherited doc field.
	 */
	public DigestAlgAndValueType(XMLElementType ancestor, String digestURI, byte[] input) throws XMLSecurityException, NoSuchAlgorithmException, NoSuchProviderException {
		super(ancestor);
		if(digestURI != null) {
			dm = new XMLDigestMethod(doc, getNamespaces(), digestURI);
			element.appendChild(dm.getElement());
		} else {
			throw new XAdESException(105, "digest algorithm cannot be null");
		}
		if(input != null) {
			JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
			String provider = mapper.getProvider(digestURI);
			String algorithm = mapper.getAlgorithmName(digestURI);
			MessageDigest md = MessageDigest.getInstance(algorithm, provider);
			md.reset();
			byte digest[] = md.digest(input);
			dv = new XMLDigestValue(doc, getNamespaces(), digest);
			element.appendChild(dv.getElement());
		} else {
			throw new XAdESException(105, "target data cannot be null");
		}

	}

	/**
	 * Both children are required and read at index 0; a missing DigestMethod or DigestValue makes
	 * the parse fail with an invalid-child error.
	 */
	public DigestAlgAndValueType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child = null;
		if((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", 0)) != null) {
			dm = new XMLDigestMethod(child);
		} else {
			throw new XAdESException(104, "invalid child element");
		}
		if((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "DigestValue", 0)) != null) {
			dv = new XMLDigestValue(child);
		} else {
			throw new XAdESException(104, "invalid child element");
		}
	}

	/**
	 * Replaces the existing DigestMethod in place. A missing DigestMethod is an error rather than
	 * an insertion point, and a null argument throws.
	 */
	public void setDigestMethod(XMLDigestMethod dm) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setDigestMethod", new Object[] { dm });
		if(dm != null) {
			Element child;
			if((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", 0)) != null) {
				child.getParentNode().replaceChild(dm.getElement(), child);
				this.dm = dm;
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setDigestMethod");
	}

	public XMLDigestMethod getDigestMethod() throws XMLSecurityException {
		XMLDigestMethod retval = dm;
		logger.exiting(getClass().getName(), "getDigestMethod", retval);
		return retval;
	}

	/**
	 * Same rules as setDigestMethod, applied to the DigestValue child.
	 */
	public void setDigestValue(XMLDigestValue dv) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setDigestValue", new Object[] { dv });
		if(dv != null) {
			Element child;
			if((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "DigestValue", 0)) != null) {
				child.getParentNode().replaceChild(dv.getElement(), child);
				this.dv = dv;
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setDigestValue");
	}

	/**
	 * Returns the cached wrapper, not a fresh read of the DOM.
	 */
	public XMLDigestValue getDigestValue() throws XMLSecurityException {
		XMLDigestValue retval = dv;
		logger.exiting(getClass().getName(), "getDigestValue", retval);
		return retval;
	}

	/**
	 * Extends the base check with the two signature-namespace children.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)) {
			retval = true;
		} else if(namespace.equals("http://www.w3.org/2000/09/xmldsig#") && name.equals("DigestMethod")) {
			retval = true;
		} else if(namespace.equals("http://www.w3.org/2000/09/xmldsig#") && name.equals("DigestValue")) {
			retval = true;
		}
		return retval;
	}

}
