/*
 * Builds or parses an element holding one certificate digest and one issuer/serial pair, keeping
 * both as fields alongside their DOM children. The constructors take one of three sources:
 * ready-made containers, a certificate from which both parts are derived, or an existing element
 * that is parsed. Every path requires both parts; the build paths append the digest child before
 * the issuer/serial child, and the parse path fails unless both are found. The setters swap a DOM
 * child and the matching field together, so field and tree stay in step, and an optional URI
 * attribute lives directly on the element.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCertDigest;
import jp.co.lorlalin.xml.security.xades.container.XMLIssuerSerial;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CertIDType extends XAdESElementType {


/**
 * Wrapper of the digest child; non-null once any constructor returns, and replaced only through
 * setCertDigest.
 */
XMLCertDigest			cd = null;

XMLIssuerSerial			is = null;


public CertIDType(
	Document					doc,
	Hashtable					namespaces,
	XMLCertDigest				cd,
	XMLIssuerSerial				is
) throws XMLSecurityException {
	super(doc, namespaces);

	// The digest is checked before the issuer/serial, so when both are null the error names
	// CertDigest; a null issuer/serial fails only after the digest child has already been
	// appended.
	if(cd != null)
	{
		this.cd =cd;
		element.appendChild(cd.getElement());

		if(is != null)
		{
			this.is = is;
			element.appendChild(is.getElement());
		}
		else
		{
			throw new XAdESException(105, "IssuerSerial element cannot be null");
		}
	}
	else
	{
		throw new XAdESException(105, "CertDigest element cannot be null");
	}

}


public CertIDType(
	XMLElementType				ancestor,
	XMLCertDigest				cd,
	XMLIssuerSerial				is
) throws XMLSecurityException {
	super(ancestor);

	if(cd != null)
	{
		this.cd =cd;
		element.appendChild(cd.getElement());

		if(is != null)
		{
			this.is = is;
			element.appendChild(is.getElement());
		}
		else
		{
			throw new XAdESException(105, "IssuerSerial element cannot be null");
		}
	}
	else
	{
		throw new XAdESException(105, "CertDigest element cannot be null");
	}

}


public CertIDType(
	Document					doc,
	Hashtable					namespaces,
	Certificate					cert
) throws XMLSecurityException,
	CertificateEncodingException,NoSuchAlgorithmException,NoSuchProviderException {
	super(doc, namespaces);

	if(cert != null)
	{
		// Both children are derived from the same certificate; the cast below means a Certificate
		// that is not an X509Certificate fails with ClassCastException after the digest child is
		// already appended.
		cd = new XMLCertDigest(doc, getNamespaces(), cert);
		element.appendChild(cd.getElement());

		is = new XMLIssuerSerial(doc, getNamespaces(),
			((X509Certificate)cert).getIssuerDN(), ((X509Certificate)cert).getSerialNumber());
		element.appendChild(is.getElement());
	}
	else
	{
		throw new XAdESException(105, "X509Certificate cannot be null");
	}

}


public CertIDType(
	XMLElementType				ancestor,
	Certificate					cert
) throws XMLSecurityException,
	CertificateEncodingException,NoSuchAlgorithmException,NoSuchProviderException {
	super(ancestor);

	if(cert != null)
	{
		// Uses the inherited document field set by the ancestor constructor, since this overload
		// has no Document parameter.
		cd = new XMLCertDigest(doc, getNamespaces(), cert);
		element.appendChild(cd.getElement());

		is = new XMLIssuerSerial(doc, getNamespaces(),
			((X509Certificate)cert).getIssuerDN(), ((X509Certificate)cert).getSerialNumber());
		element.appendChild(is.getElement());
	}
	else
	{
		throw new XAdESException(105, "X509Certificate cannot be null");
	}

}


public CertIDType(
	Element						elem
) throws XMLSecurityException {
	super(elem);
	Element						child;

	// Only the first matching child of each name is read; any further CertDigest or IssuerSerial
	// children are ignored.
	if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertDigest",0)) != null )
	{
		cd = new XMLCertDigest(child);

		if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "IssuerSerial",0)) != null )
		{
			is = new XMLIssuerSerial(child);
		}
		else
		{
	        throw new XAdESException(104, "invalid child element");
		}
	}
	else
	{
        throw new XAdESException(104, "invalid child element");
	}

}


public void setCertDigest(
	XMLCertDigest				cd
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "setCert", new Object[]{cd});
	Element						child;

	if(cd != null)
	{
		// The new digest replaces the existing child in place, keeping its position before the
		// issuer/serial; the field changes only after the DOM replacement succeeds.
		if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertDigest",0)) != null )
		{
			child.getParentNode().replaceChild(cd.getElement(), child);
			this.cd = cd;
		}
		else
		{
			throw new XAdESException(200, "target element cannot be founded");
		}
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "setCert");

}


public XMLCertDigest getCertDigest(
) {
	XMLCertDigest retval = cd;

	logger.exiting(getClass().getName(), "getCertDigest", retval);

	return(retval);
}


public void setIssuerSerial(
	XMLIssuerSerial				is
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "setIssuerSerial", new Object[]{is});
	Element						child;

	if(is != null)
	{
		if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "IssuerSerial",0)) != null )
		{
			child.getParentNode().replaceChild(is.getElement(), child);
			this.is = is;
		}
		else
		{
			throw new XAdESException(200, "target element cannot be founded");
		}
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "setIssuerSerial");

}


public XMLIssuerSerial getIssuerSerial(
) {
	XMLIssuerSerial retval = is;

	logger.exiting(getClass().getName(), "getIssuerSerial", retval);

	return(retval);
}


protected boolean isChild(
	String						namespace,
	String						name
) {
	boolean						retval =false;

	// Widens the base class's set of recognised children with the two names this type holds.
	if( super.isChild(namespace, name) )
	{
		retval =true;
	}
	else if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("CertDigest") )
	{
		retval =true;
	}
	else if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("IssuerSerial") )
	{
		retval =true;
	}

	return(retval);

}


public void setURI(
	String						uri
) {
	// A null URI is ignored, so an existing attribute cannot be cleared through this method.
	if(uri != null)
	{
		element.setAttributeNS(null, "URI", uri);
	}

}


public String getURI(
) {
	String						uri = element.getAttributeNS(null, "URI");

	return(uri);

}


}
