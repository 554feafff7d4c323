/*
 * Models the X509IssuerSerial element: an issuer distinguished name and a certificate serial
 * number, held both as DOM children and as cached wrapper fields. The creating constructors build
 * and append X509IssuerName first, then X509SerialNumber, so the children always appear in that
 * order. The parsing constructor demands both children. The setters swap a child in place in the
 * DOM and refresh the cache. The getters return only the cached wrappers and never re-read the
 * tree.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.math.BigInteger;
import java.security.Principal;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509IssuerName;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509SerialNumber;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//･･X509IssuerSerial要素
public abstract class X509IssuerSerialType extends SigElementType{

	/**
	 * Cached wrappers set by the constructors and setters; changes made straight to the DOM
	 * children are not reflected here.
	 */
	XMLX509IssuerName issuerName=null;
	XMLX509SerialNumber serialNumber=null;

	public X509IssuerSerialType(Document doc, Hashtable namespaces, Principal dn, BigInteger sn)throws XMLSecurityException{
		super(doc,namespaces);
		// The issuer name is checked and appended before the serial number; a null sn raises
		// SigException 105 after the X509IssuerName child has already been appended.
		if(dn!=null){
			issuerName=new XMLX509IssuerName(doc,super.getNamespaces(),dn);
			super.getElement().appendChild(issuerName.getElement());
			if(sn!=null){
				serialNumber=new XMLX509SerialNumber(doc,super.getNamespaces(),sn);
				super.getElement().appendChild(serialNumber.getElement());
			}else{
				throw new SigException(105,"SerialNumber cannot be null");
			}
		}else{
			throw new SigException(105,"DN cannot be null");
		}
	}

	public X509IssuerSerialType(XMLElementType ancestor, Principal dn, BigInteger sn)throws XMLSecurityException{
		super(ancestor);
		if(dn!=null){
			// Same steps as the document-based constructor, using the doc inherited from the
			// ancestor-based setup.
			issuerName=new XMLX509IssuerName(doc,super.getNamespaces(),dn);
			super.getElement().appendChild(issuerName.getElement());
			if(sn!=null){
				serialNumber=new XMLX509SerialNumber(doc,super.getNamespaces(),sn);
				super.getElement().appendChild(serialNumber.getElement());
			}else{
				throw new SigException(105,"SerialNumber cannot be null");
			}
		}else{
			throw new SigException(105,"DN cannot be null");
		}
	}

	public X509IssuerSerialType(Element elem)throws XMLSecurityException{
		super(elem);
		Element child=null;
		// Both the first X509IssuerName and the first X509SerialNumber child must exist in the
		// signature namespace; a missing one raises SigException 104.
		if((child=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509IssuerName",0))!=null){
			issuerName=new XMLX509IssuerName(child);
			if((child=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509SerialNumber",0))!=null){
				serialNumber=new XMLX509SerialNumber(child);
			}else{
				throw new SigException(104,"invalid child element");
			}
		}else{
			throw new SigException(104,"invalid child element");
		}
	}

	/**
	*
	* <code>X509IssuerName</code>子要素を設定します。
	* <p>
	* 既に要素が存在する場合は置き換えられます。
	* @param	name	X509IssuerName要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	*/
	public void setX509IssuerName(XMLX509IssuerName name) throws XMLSecurityException{
		Element child=null;
		if((child=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509IssuerName",0))!=null){
			// replaceChild on the existing child's own parent keeps the child's position; the
			// cache is updated only after the DOM swap succeeds.
			child.getParentNode().replaceChild(name.getElement(),child);
			issuerName=name;
		}else{
			// When no X509IssuerName child exists, nothing is inserted and SigException 200 is
			// raised.
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>X509IssuerName</code>子要素を取得します。
	* @return	issuerName	X509IssuerName要素。
	*/
	public XMLX509IssuerName getX509IssuerName() throws XMLSecurityException{
		return issuerName;
	}

	/**
	*
	* <code>X509SerialNumber</code>子要素を設定します。
	* <p>
	* 既に要素が存在する場合は置き換えられます。
	* @param	number	X509SerialNumber要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	*/
	public void setX509SerialNumber(XMLX509SerialNumber number) throws XMLSecurityException{
		Element child=null;
		// Mirrors setX509IssuerName: an existing X509SerialNumber is replaced in place, and a
		// missing one raises SigException 200.
		if((child=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509SerialNumber",0))!=null){
			child.getParentNode().replaceChild(number.getElement(),child);
			serialNumber=number;
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}
	/**
	*
	* <code>X509SerialNumber</code>子要素を取得します。
	* @return	serialNumber	X509SerialNumber要素。
	*/
	public XMLX509SerialNumber getX509SerialNumber() throws XMLSecurityException{
		return serialNumber;
	}

	protected boolean isChild(String namespace ,String name){
		boolean retval=false;
		// Widens the inherited list of allowed children with the two signature-namespace children
		// this element carries.
		if(super.isChild(namespace,name)){
			retval=true;
		}else if(
			namespace.equals("http://www.w3.org/2000/09/xmldsig#")&&
			name.equals("X509IssuerName")
		){
			retval=true;
		}else if(
			namespace.equals("http://www.w3.org/2000/09/xmldsig#")&&
			name.equals("X509SerialNumber")
		){
			retval=true;
		}
		return retval;
	}
}
