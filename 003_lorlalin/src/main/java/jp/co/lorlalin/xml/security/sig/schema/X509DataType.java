/*
 * Models the XML Signature X509Data element as a DOM wrapper that collects X.509 identifiers:
 * issuer/serial pairs, subject key identifiers, subject names, certificates and CRLs, plus
 * extension elements from other namespaces. Each typed kind has an add, get-by-index and length
 * method. Add appends the typed wrapper's DOM element to this element. Get looks the child up by
 * the signature namespace, local name and position, then wraps it again. The "other child" methods
 * scan the live child list and skip anything in getBaseNamespace(). Because isChild accepts every
 * name, any mix of children is allowed here.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509CRL;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509IssuerSerial;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509SKI;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509SubjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//･･X509Data要素
//X509Data = element X509Data{(X509IssuerSerial|X509SKI|X509SubjectName|X509Certificate|X509CRL)+,any)}
public abstract class X509DataType extends SigElementType{

	/**
	 * Creation constructor: passes the owner document and namespace table to SigElementType, and
	 * children are attached afterwards through the add methods.
	 */
	public X509DataType(Document doc, Hashtable namespaces)throws XMLSecurityException{
		super(doc,namespaces);
	}

	/**
	 * Creation constructor that takes its document and namespace context from an enclosing element
	 * wrapper.
	 */
	public X509DataType(XMLElementType ancestor)throws XMLSecurityException{
		super(ancestor);
	}

	/**
	 * Parsing constructor: wraps an existing X509Data element without checking which children it
	 * holds.
	 */
	public X509DataType(Element elem)throws XMLSecurityException{
		super(elem);
	}

	/**
	*
	* <code>X509IssuerSerial</code>子要素を追加します。
	* <p>
	* 要素の位置はサービスが自動的に決定します。
	* @param	x509IssuerSerial	X509IssuerSerial要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	* @see	XMLX509IssuerSerial X509IssuerSerial要素
	*/
	public void addX509IssuerSerial(XMLX509IssuerSerial x509IssuerSerial) throws XMLSecurityException{
		// A null argument raises SigException 200 rather than silently adding nothing; the same
		// check guards every add method in this class.
		if(x509IssuerSerial!=null){
			// The wrapper's element is appended as the last child with no importNode step, so it
			// must already belong to this element's document; DOM appendChild rejects a node from
			// another document.
			super.getElement().appendChild(x509IssuerSerial.getElement());
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>X509IssuerSerial</code>子要素を取得します。
	* @param	index	取得するX509IssuerSerial要素の位置。
	* @return	x509IssuerSerial	X509IssuerSerial要素。
	* @see	XMLX509IssuerSerial X509IssuerSerial要素
	*/
	public XMLX509IssuerSerial getX509IssuerSerial(int index){
		XMLX509IssuerSerial retval=null;
		// Returns null when fewer than index+1 matching children exist; the element is re-wrapped
		// on every call, so repeated calls give distinct wrapper objects over the same node.
		Element elem=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509IssuerSerial",index);
		if(elem!=null){
			try{
				retval=new XMLX509IssuerSerial(elem);
			}catch(XMLSecurityException e){
				retval=null;
			}
		}
		return retval;
	}

	/**
	*
	* <code>X509IssuerSerial</code>子要素の数を取得します。
	* @return	要素数。
	* @see	XMLX509IssuerSerial X509IssuerSerial要素
	*/
	public int getX509IssuerSerialLength(){
		// Valid indexes for getX509IssuerSerial run from 0 to this count minus one.
		return getLength("http://www.w3.org/2000/09/xmldsig#","X509IssuerSerial");
	}

	/**
	*
	* <code>SKI</code>子要素を追加します。
	* <p>
	* 要素の位置はサービスが自動的に決定します。
	* @param	x509SKI		X509SKI要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	* @see	XMLX509SKI X509SKI要素
	*/
	public void addX509SKI(XMLX509SKI x509SKI) throws XMLSecurityException{
		if(x509SKI!=null){
			super.getElement().appendChild(x509SKI.getElement());
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>SKI</code>子要素を取得します。
	* @param	index	取得するX509SKI要素の位置。
	* @return	x509SKI	X509SKI要素。
	* @see	XMLX509SKI X509SKI要素
	*/
	public XMLX509SKI getX509SKI(int index){
		XMLX509SKI retval=null;
		// Same lookup as for X509IssuerSerial, keyed on local name X509SKI.
		Element elem=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509SKI",index);
		if(elem!=null){
			try{
				retval=new XMLX509SKI(elem);
			}catch(XMLSecurityException e){
				retval=null;
			}
		}
		return retval;
	}

	/**
	*
	* <code>SKI</code>子要素の数を取得します。
	* @return	要素数。
	* @see	XMLX509SKI X509SKI要素
	*/
	public int getX509SKILength(){
		return getLength("http://www.w3.org/2000/09/xmldsig#","X509SKI");
	}

	/**
	*
	* <code>X509SubjectName</code>子要素を追加します。
	* <p>
	* 要素の位置はサービスが自動的に決定します。
	* @param	x509SubjectName		X509SubjectName要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	* @see	XMLX509SubjectName X509SubjectName要素
	*/
	public void addX509SubjectName(XMLX509SubjectName x509SubjectName) throws XMLSecurityException{
		if(x509SubjectName!=null){
			super.getElement().appendChild(x509SubjectName.getElement());
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>X509SubjectName</code>子要素を取得します。
	* @param	index	取得するX509SubjectName要素の位置。
	* @return	x509SubjectName	X509SubjectName要素。
	* @see	XMLX509SubjectName X509SubjectName要素
	*/
	public XMLX509SubjectName getX509SubjectName(int index){
		XMLX509SubjectName retval=null;
		Element elem=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509SubjectName",index);
		if(elem!=null){
			try{
				retval=new XMLX509SubjectName(elem);
			}catch(XMLSecurityException e){
				retval=null;
			}
		}
		return retval;
	}

	/**
	*
	* <code>X509SubjectName</code>子要素の数を取得します。
	* @return	要素数。
	* @see	XMLX509SubjectName X509SubjectName要素
	*/
	public int getX509SubjectNameLength(){
		return getLength("http://www.w3.org/2000/09/xmldsig#","X509SubjectName");
	}

	/**
	*
	* <code>X509Certificate</code>子要素を追加します。
	* <p>
	* 要素の位置はサービスが自動的に決定します。
	* @param	x509Certificate		X509Certificate要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	* @see	XMLX509Certificate X509Certificate要素
	*/
	public void addX509Certificate(XMLX509Certificate x509Certificate) throws XMLSecurityException{
		if(x509Certificate!=null){
			super.getElement().appendChild(x509Certificate.getElement());
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>X509Certificate</code>子要素を取得します。
	* @param	index	取得するX509Certificate要素の位置。
	* @return	x509Certificate	X509Certificate要素。
	* @see	XMLX509Certificate X509Certificate要素
	*/
	public XMLX509Certificate getX509Certificate(int index){
		XMLX509Certificate retval=null;
		// A certificate child that fails to parse into XMLX509Certificate is returned as null
		// rather than raising.
		Element elem=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509Certificate",index);
		if(elem!=null){
			try{
				retval=new XMLX509Certificate(elem);
			}catch(XMLSecurityException e){
				retval=null;
			}
		}
		return retval;
	}

	/**
	*
	* <code>X509Certificate</code>子要素の数を取得します。
	* @return	要素数。
	* @see	XMLX509Certificate X509Certificate要素
	*/
	public int getX509CertificateLength(){
		return getLength("http://www.w3.org/2000/09/xmldsig#","X509Certificate");
	}

	/**
	*
	* <code>X509CRL</code>子要素を追加します。
	* <p>
	* 要素の位置はサービスが自動的に決定します。
	* @param	x509CRL		X509CRL要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	* @see	XMLX509CRL X509CRL要素
	*/
	public void addX509CRL(XMLX509CRL x509CRL) throws XMLSecurityException{
		if(x509CRL!=null){
			super.getElement().appendChild(x509CRL.getElement());
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>X509CRL</code>子要素を取得します。
	* @param	index	取得するX509CRL要素の位置。
	* @return	x509CRL	X509CRL要素。
	* @see	XMLX509CRL X509CRL要素
	*/
	public XMLX509CRL getX509CRL(int index){
		XMLX509CRL retval=null;
		Element elem=getDirectChildElement("http://www.w3.org/2000/09/xmldsig#","X509CRL",index);
		if(elem!=null){
			try{
				retval=new XMLX509CRL(elem);
			}catch(XMLSecurityException e){
				retval=null;
			}
		}
		return retval;
	}

	/**
	*
	* <code>X509CRL</code>子要素の数を取得します。
	* @return	要素数。
	* @see	XMLX509CRL X509CRL要素
	*/
	public int getX509CRLLength(){
		return getLength("http://www.w3.org/2000/09/xmldsig#","X509CRL");
	}

	/**
	*
	* <code>any</code>子要素を追加します。
	* <p>
	* XMLネームスペースがXMLSignatureのものは除きます。
	* @param	elem	追加する要素。
	* @exception	XMLSecurityException	例外が発生した場合に送出されます。
	*/
	public void addOtherChild(Element elem) throws XMLSecurityException{
		if(elem!=null){
			// An element with no namespace gives a null ns; equals(null) is false, so such
			// elements are accepted as other children.
			String ns=elem.getNamespaceURI();
			if(!getBaseNamespace().equals(ns)){
				// An element from another document is deep-copied with importNode and the copy is
				// appended, so later edits to the caller's original do not reach this tree.
				if(!doc.equals(elem.getOwnerDocument())){
					super.getElement().appendChild(doc.importNode(elem,true));
				}else{
					super.getElement().appendChild(elem);
				}
			}else{
				// Elements in the signature namespace are refused here, so typed children enter
				// only through the typed add methods.
				throw new SigException(200,"invalid namespace element");
			}
		}else{
			throw new SigException(200,"element cannot be null");
		}
	}

	/**
	*
	* <code>any</code>子要素を取得します。
	* <p>
	* XMLネームスペースがXMLSignatureのものは除きます。
	* @param	index	取得する要素の位置。
	* @return	elem	取得した要素。
	*/
	public Element getOtherChild(int index){
		Element elem=null;
		NodeList list=super.getElement().getChildNodes();
		// counter numbers only element nodes outside the base namespace, so index is a position
		// among those alone. For children [X509Certificate, text, a:Foo, b:Bar], index 0 gives
		// a:Foo, index 1 gives b:Bar, and index 2 gives null.
		for(int i=0,counter=0;i<list.getLength();i++){
			Node node=list.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE){
				if(!(getBaseNamespace().equals(node.getNamespaceURI()))){
					if(counter==index){
						elem=(Element)node;
						break;
					}else{
						counter++;
					}

				}
			}
		}
		return elem;
	}

	/**
	*
	* <code>any</code>子要素の数を取得します。
	* <p>
	* XMLネームスペースがXMLSignatureのものは除きます。
	* @return	要素数。
	*/
	public int getOtherChildLength(){
		int length=0;
		NodeList list=super.getElement().getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node=list.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE){
				// Uses the same filter as getOtherChild, so getOtherChild accepts indexes from 0
				// up to this count minus one.
				if(!(getBaseNamespace().equals(node.getNamespaceURI()))){
					length++;
				}
			}
		}
		return length;
	}

	// any要素を許すため、すべての子要素を受け付けます。
	protected boolean isChild(String namespace ,String name){
		// Always true, so the base type accepts children of any namespace and name under X509Data.
		boolean retval=true;
		return retval;
	}
}
