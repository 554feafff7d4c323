/*
 * Models the xmldsig SignatureMethod element: its Algorithm attribute holds the signature
 * algorithm URI, and an optional HMACOutputLength child is kept in the hmac field. Building
 * constructors set the attribute and refuse a null URI; when a length is given, they also create
 * and append the HMACOutputLength child. The wrapping constructor reads the first such child from
 * an existing element. isChild tells the superclass which child elements are allowed here.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLHMACOutputLength;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * これはxmldsigのSignatureで使用されるSignatureMethod構造を表します。
 */
public abstract class SignatureMethodType extends SigElementType {

	// initialization
	XMLHMACOutputLength hmac = null;

	/**
	 * 新しく作成されるエレメントがあるインスタンスを作成します。
	 * 
	 * @param doc 新しく作成されたエレメントのために使用するドキュメント。
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureMethodType(Document doc, Hashtable namespaces) throws XMLSecurityException {
		super(doc, namespaces);
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを作成します。
	 * 
	 * @param ancestor 親となるユーザが指定したエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureMethodType(XMLElementType ancestor)
			throws XMLSecurityException {
		super(ancestor);
	}

	/**
	 * 署名アルゴリズムを設定する際に、インスタンスが作成されたエレメントです。
	 * 
	 * @param doc  新しく作成されたエレメントのために使用するドキュメント
	 * @param signatureMethodURI  署名アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureMethodType(Document doc, Hashtable namespaces,
			String signatureMethodURI) throws XMLSecurityException {
		this(doc, namespaces);
		// A null URI is refused with a SigException after the superclass has already built the
		// element; an empty string passes the check.
		if (signatureMethodURI != null) {
			element.setAttribute("Algorithm",
					signatureMethodURI);
		} else {
			throw new SigException(105,
					"signature algorithm cannot be null");
		}
	}

	/**
	 * 署名アルゴリズムを設定する際に、インスタンスが作成されたエレメントです。
	 * 
	 * @param ancestor  親となるユーザが指定したエレメント
	 * @param signatureMethodURI  署名アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureMethodType(XMLElementType ancestor, String signatureMethodURI)
			throws XMLSecurityException {
		this(ancestor);
		if (signatureMethodURI != null) {
			element.setAttribute("Algorithm",
					signatureMethodURI);
		} else {
			throw new SigException(105,
					"signature algorithm cannot be null");
		}
	}

	/**
	 * 署名アルゴリズムとHMACOutputLengthを設定する際に、インスタンスが作成されたエレメントです。
	 * 
	 * @param doc  新しく作成されたエレメントのために使用するドキュメント
	 * @param signatureMethodURI 署名アルゴリズムのURI
	 * @param hmacOutputLength XMLHMACOutputLengthエレメントの値
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureMethodType(Document doc, Hashtable namespaces,
			String signatureMethodURI, BigInteger hmacOutputLength)
			throws XMLSecurityException {
		this(doc, namespaces);
		if (signatureMethodURI != null) {
			element.setAttribute("Algorithm",
					signatureMethodURI);
			// The Algorithm attribute is set first, then the HMACOutputLength child is created in
			// this element's document and appended to it; the length value is handed to
			// XMLHMACOutputLength without any check here.
			hmac = new XMLHMACOutputLength(this.doc, getNamespaces(), hmacOutputLength);
			element.appendChild(hmac.getElement());
		} else {
			throw new SigException(105,
					"signature algorithm cannot be null");
		}
	}

	/**
	 * 署名アルゴリズムとHMACOutputLengthを設定する際に、インスタンスが作成されたエレメントです。
	 * 
	 * @param ancestor 親となるユーザが指定したエレメント
	 * @param signatureMethodURI 署名アルゴリズムのURI
	 * @param hmacOutputLength XMLHMACOutputLengthエレメントの値
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureMethodType(XMLElementType ancestor,
			String signatureMethodURI, BigInteger hmacOutputLength)
			throws XMLSecurityException {
		this(ancestor);
		if (signatureMethodURI != null) {
			element.setAttribute("Algorithm",
					signatureMethodURI);
			hmac = new XMLHMACOutputLength(doc, getNamespaces(), hmacOutputLength);
			element.appendChild(hmac.getElement());
		} else {
			throw new SigException(105,
					"signature algorithm cannot be null");
		}
	}

	public SignatureMethodType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child = null;
		// Only the first HMACOutputLength child in the xmldsig namespace is read; a missing child
		// leaves hmac null rather than failing construction.
		if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
				"HMACOutputLength", 0)) != null) {
			hmac = new XMLHMACOutputLength(child);
		}
	}

	/**
	 * HMACOutputLengthを返します。
	 * 
	 * @return HMACOutputLengthエレメントのオブジェクトです。
	 */
	public XMLHMACOutputLength getHMACOutputLength() {
		return hmac;
	}

	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Accepts what the superclass accepts, the xmldsig HMACOutputLength element, and any
		// element from a namespace other than xmldsig; every other xmldsig name is rejected. The
		// namespace must be non-null whenever the superclass declines, since equals is called on
		// it.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#")
				&& name.equals("HMACOutputLength")) {
			retval = true;
		} else if (!namespace.equals("http://www.w3.org/2000/09/xmldsig#")) {	//We must allow all elements from other namespaces.
			retval = true;
		}
		return retval;
	}

	/**
	 * 署名アルゴリズムのURIを返します。
	 * 
	 * @return 署名アルゴリズムのURIです。
	 */
	public String getSignatureMethodURI() {
		// Reads the attribute straight from the DOM, so under DOM rules an absent Algorithm
		// attribute yields an empty string rather than null.
		String uri = element
				.getAttribute("Algorithm");
		return uri;
	}

}
