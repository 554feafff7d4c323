/*
 * Models the xmldsig SignedInfo element: a CanonicalizationMethod, a SignatureMethod and a list of
 * Reference entries, kept both as wrapper objects in fields and as child elements in the DOM.
 * Building constructors create the two method children in that order, defaulting to canonical XML
 * with comments and RSA-SHA1; references are then appended one by one through addReference. The
 * wrapping constructor reads all three kinds from an existing element. generateDigest writes each
 * Reference's DigestValue into this element, so it must run before getEncoded for the encoded
 * bytes to include those values; verifyDigest rechecks the digests in list order.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.AlgorithmException;
import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLCanonicalizationMethod;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignatureMethod;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * こちらはxmldsigのSignedInfo構造を表します。
 */
public abstract class SignedInfoType extends SigElementType {

	// initialization
	XMLCanonicalizationMethod canoMethod = null;
	/**
	 * Both method fields are non-null once any constructor returns, because each constructor
	 * either sets them or throws.
	 */
	XMLSignatureMethod sigMethod = null;
	/**
	 * Holds XMLReference objects in the same order as the Reference children appended to or read
	 * from the element. Every add method updates both, and getReference, generateDigest and
	 * verifyDigest index into this list, not the DOM.
	 */
	Vector references = new Vector();

	/**
	 * 新しく作成されたエレメントを使用して、インスタンスを構築します。
	 * 
	 * @param doc  新しく作成されたエレメントのために使用するドキュメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignedInfoType(Document doc, Hashtable namespaces)
			throws XMLSecurityException {

		// Set the default URI
		this(doc, namespaces, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				"http://www.w3.org/2000/09/xmldsig#rsa-sha1");
	}

	/**
	 * 新しく作成されたエレメントを使用して、インスタンスを構築します。
	 * 
	 * @param ancestor 親となるユーザによって指定されたエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignedInfoType(XMLElementType ancestor) throws XMLSecurityException {

		// Set the default URI
		this(ancestor, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				"http://www.w3.org/2000/09/xmldsig#rsa-sha1");
	}

	/**
	 * 正規化アルゴリズムと署名アルゴリズムを設定する際に、インスタンスが作成されたエレメントです。
	 * 
	 * @param doc  新しく作成されたエレメントのために使用するドキュメント
	 * @param canonicalizationMethodURI  正規化アルゴリズムのURI
	 * @param signatureMethodURI  署名アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリで定義する例外
	 */
	public SignedInfoType(Document doc, Hashtable namespaces,
			String canonicalizationMethodURI, String signatureMethodURI)
			throws XMLSecurityException {
		// The CanonicalizationMethod is appended before the SignatureMethod, and both before any
		// Reference, which is the child order the xmldsig schema requires for SignedInfo.
		super(doc, namespaces);

		// set the Canonicalization Method URI
		if (canonicalizationMethodURI != null) {
			canoMethod = new XMLCanonicalizationMethod(doc, getNamespaces(),
					canonicalizationMethodURI);
			element.appendChild(canoMethod.getElement());
		} else {
			// A null canonicalization URI aborts construction here, so the signature URI is never
			// examined in that case.
			throw new SigException(105,
					"canonicalization algorithm cannot be null");
		}

		// set the Signature Method URI
		if (signatureMethodURI != null) {
			sigMethod = new XMLSignatureMethod(doc, getNamespaces(),
					signatureMethodURI);
			element.appendChild(sigMethod.getElement());
		} else {
			throw new SigException(105,
					"signature algorithm cannot be null");
		}
	}

	/**
	 * 正規化アルゴリズムと署名アルゴリズムを設定する際に、インスタンスが作成されたエレメントです。
	 * 
	 * @param ancestor  親となるユーザによって指定されたエレメント
	 * @param canonicalizationMethodURI  正規化アルゴリズムのURI
	 * @param signatureMethodURI  署名アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリで定義する例外
	 */
	public SignedInfoType(XMLElementType ancestor,
			String canonicalizationMethodURI, String signatureMethodURI)
			throws XMLSecurityException {
		// Same order and null rules as the document-based constructor; the children are created
		// with the inherited doc field.
		super(ancestor);

		// set the Canonicalization Method URI
		if (canonicalizationMethodURI != null) {
			canoMethod = new XMLCanonicalizationMethod(doc, getNamespaces(),
					canonicalizationMethodURI);
			element.appendChild(canoMethod.getElement());
		} else {
			throw new SigException(105,
					"canonicalization algorithm cannot be null");
		}

		// set the Signature Method URI
		if (signatureMethodURI != null) {
			sigMethod = new XMLSignatureMethod(doc, getNamespaces(),
					signatureMethodURI);
			element.appendChild(sigMethod.getElement());
		} else {
			throw new SigException(105,
					"signature algorithm cannot be null");
		}
	}

	public SignedInfoType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;

		// set the CanonicalizationMethod
		if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
				"CanonicalizationMethod", 0)) != null) {
			canoMethod = new XMLCanonicalizationMethod(child);
		} else {
			throw new SigException(104,
					"invalid child element");
		}

		// set the SignatureMethod
		if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
				"SignatureMethod", 0)) != null) {
			sigMethod = new XMLSignatureMethod(child);
		} else {
			throw new SigException(104,
					"invalid child element");
		}

		// set the Reference list
		for (int i = 0; (child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
				"Reference", i)) != null; i++) {
			references.add(new XMLReference(child));
		}
	}

	/**
	 * 正規化アルゴリズムを返します。
	 * 
	 * @return the XMLCanonicalizationMethod element object of canonicalization
	 *         algothim.
	 */
	public XMLCanonicalizationMethod getCanonicalizationMethod() {
		logger.exiting(getClass().getName(), "getCanonicalizationMethod", canoMethod);
		return canoMethod;
	}

	/**
	 * 署名アルゴリズムを返します。
	 * 
	 * @return 署名アルゴリズムのXMLSignatureMethodオブジェクトです。
	 */
	public XMLSignatureMethod getSignatureMethod() {
		logger.exiting(getClass().getName(), "getSignatureMethod", sigMethod);
		return sigMethod;
	}

	/**
	 * 与えられた位置のリファレンスエレメントを返します。
	 * 
	 * @param index リファレンスエレメントの場所
	 * @return 与えられた位置のXMLReferenceオブジェクトを返します。<br>
	 *          リファレンスリストが作成されていない場合、もしくは
	 *          指定された位置のリファレンスが存在しない場合、nullを返します。
	 */
	public XMLReference getReference(int index) {
		logger.entering(getClass().getName(), "getReference", new Object[]{index});
		XMLReference retval = null;
		// The index must be non-negative. An index at or past the size returns null, but a
		// negative one passes this test and Vector.elementAt throws
		// ArrayIndexOutOfBoundsException.
		if (index < getReferenceLength()) {
			retval = (XMLReference) references.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getReference", retval);
		return retval;
	}

	/**
	 * リファレンスエレメントの数を返します。
	 *
	 * @return リファレンスエレメントの数
	 */
	public int getReferenceLength() {
		// Counts the list, not the DOM, so Reference children placed in the element by other means
		// are not counted.
		int len = references.size();
		logger.exiting(getClass().getName(), "getReferenceLength", len);
		return len;
	}

	/**
	 * リファレンスを追加します。
	 *
	 * @param uri リファレンスのURI
	 * @param transforms 変換エレメント
	 * @param digestURI ダイジェストアルゴリズム
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addReference(String uri, XMLTransforms transforms,
			String digestURI) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addReference", new Object[]{uri, transforms, digestURI});
		// Arguments are checked in the order uri, transforms, digest URI, and the first null one
		// decides the message; nothing is added unless all three are present. The new reference
		// goes to the list and the DOM together, so their orders stay in step.
		if (uri != null) {
			if (transforms != null) {
				if (digestURI != null) {
					XMLReference ref = new XMLReference(doc,
							getNamespaces(), uri, transforms, digestURI);
					references.add(ref);
					element.appendChild(ref.getElement());
				} else {
					throw new SigException(200,
							"digest algorithm cannot be null");
				}
			} else {
				throw new SigException(200,
						"Transforms element cannot be null");
			}
		} else {
			throw new SigException(200,
					"reference uri cannot be null");
		}
		logger.exiting(getClass().getName(), "addReference");
	}

	/**
	 * リファレンスを追加します。
	 *
	 * @param uri リファレンスのURI
	 * @param transforms 変換エレメント
	 * @param digestURI ダイジェストアルゴリズム
	 * @param id リファレンスのID
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addReference(String uri, XMLTransforms transforms,
			String digestURI, String id) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addReference", new Object[]{uri, transforms, digestURI, id});
		if (uri != null) {
			if (transforms != null) {
				if (digestURI != null) {
					XMLReference ref = new XMLReference(doc,
							getNamespaces(), uri, transforms, digestURI);
					// The id is set before the element is appended, so the Reference enters the
					// tree already carrying it.
					ref.setId(id);
					references.add(ref);
					element.appendChild(ref.getElement());
				} else {
					throw new SigException(200,
							"digest algorithm cannot be null");
				}
			} else {
				throw new SigException(200,
						"Transforms element cannot be null");
			}
		} else {
			throw new SigException(200,
					"reference uri cannot be null");
		}
		logger.exiting(getClass().getName(), "addReference");
	}


	/**
	 * リファレンスを追加します。
	 *
	 * @param uri リファレンスのURI
	 * @param digestURI ダイジェストアルゴリズム
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addReference(String uri, String digestURI)
			throws XMLSecurityException {
		logger.entering(getClass().getName(), "addReference", new Object[]{uri, digestURI});
		// Same checks and bookkeeping as the four-argument form, except that the XMLReference is
		// built without a Transforms element.
		if (uri != null) {
			if (digestURI != null) {
				XMLReference ref = new XMLReference(doc, getNamespaces(), uri,
						digestURI);
				references.add(ref);
				element.appendChild(ref.getElement());
			} else {
				throw new SigException(200,
						"digest algorithm cannot be null");
			}
		} else {
			throw new SigException(200,
					"reference uri cannot be null");
		}
		logger.exiting(getClass().getName(), "addReference");
	}

	/**
	 * リファレンスを追加します。
	 *
	 * @param uri リファレンスのURI
	 * @param digestURI ダイジェストアルゴリズム
	 * @param id リファレンスのID
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addReference(String uri, String digestURI, String id)
			throws XMLSecurityException {
		logger.entering(getClass().getName(), "addReference", new Object[]{uri, digestURI, id});
		if (uri != null) {
			if (digestURI != null) {
				XMLReference ref = new XMLReference(doc, getNamespaces(), uri,
						digestURI);
				ref.setId(id);
				references.add(ref);
				element.appendChild(ref.getElement());
			} else {
				throw new SigException(200,
						"digest algorithm cannot be null");
			}
		} else {
			throw new SigException(200,
					"reference uri cannot be null");
		}
		logger.exiting(getClass().getName(), "addReference");
	}

	/**
	 * リファレンスを追加します。
	 *
	 * @param ref リファレンスエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addReference(XMLReference ref) throws XMLSecurityException {
		// The reference is taken as is, and its element is appended after any existing Reference
		// children; a null argument is refused.
		if (ref != null) {
			references.add(ref);
			element.appendChild(ref.getElement());
		} else {
			throw new SigException(200,
					"Reference element cannot be null");
		}
	}

	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Only the superclass's children and the xmldsig names CanonicalizationMethod,
		// SignatureMethod and Reference are allowed; unlike SignatureMethod, no foreign-namespace
		// element is accepted. The namespace must be non-null when the superclass declines.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#")
				&& name.equals("CanonicalizationMethod")) {
			retval = true;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#")
				&& name.equals("SignatureMethod")) {
			retval = true;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#")
				&& name.equals("Reference")) {
			retval = true;
		}
		return retval;
	}

	public byte[] getEncoded() throws AlgorithmException {
		// Canonicalizes this element with the algorithm named in its own CanonicalizationMethod,
		// so the resulting bytes change if that URI changes. canoMethod is always set by the
		// constructors, so this lookup has a value to read.
		String canonicalizationURI = getCanonicalizationMethod().getAlgorithm();
		return super.getEncoded(canonicalizationURI);
	}

	/**
	 * 全てのリファレンスエレメントからダイジェストを生成します。
	 *
	 * @param baseURL 変換された値が無い場合に現在の変換をする際のベースとなるURL
	 * @param mapper MessageDigestSpiを解決する際に使用するJCAMapper
	 * @throws SigTransformException ライブラリが定義する例外
	 * @throws NoSuchAlgorithmException 正しくないアルゴリズムが指定された場合に発生します。
	 * @throws NoSuchProviderException 指定されたプロバイダが存在しない場合に発生します。
	 * @throws MalformedURLException URLの形式が正しくない場合に発生します。
	 * @throws ParserConfigurationException xml設定時にエラーがあった場合に返されます。
	 * @throws SAXException SAX設定時にエラーがあった場合に返されます。
	 * @throws IOException 指定されたリファレンスが見つからない場合に発生します。
	 */
	public void generateDigest(URL baseURL, JCAMapper mapper)
			throws SigTransformException, NoSuchAlgorithmException,
			NoSuchProviderException, MalformedURLException,
			ParserConfigurationException, SAXException, IOException {
		logger.entering(getClass().getName(), "generateDigest", new Object[]{baseURL, mapper});
		// Each Reference computes its digest from baseURL and mapper, and the result is stored
		// base64-encoded in its DigestValue child inside this element. An empty list does nothing
		// and raises no error. The first exception from any reference stops the loop, leaving
		// earlier references updated and later ones untouched.
		for (int i = 0; i < this.getReferenceLength(); i++) {
			XMLReference ref = this.getReference(i);
			byte[] digest = ref.generateDigest(baseURL, mapper);
			ref.getDigestValue().setBase64(digest);
		}
		logger.exiting(getClass().getName(), "generateDigest");
	}

	/**
	 * 全てのリファレンスエレメントのダイジェストを検証します。<br>
	 * 全ての検証に成功した場合true、もしくは失敗した時点でfalseを返します。
	 *
	 * @param baseURL 変換された値が無い場合に現在の変換をする際のベースとなるURL
	 * @param mapper MessageDigestSpiを解決する際に使用するJCAMapper
	 * @return 検証に成功した場合true、失敗した場合falseを返します。
	 * @throws SigTransformException ライブラリが定義する例外。Referenceエレメントが存在しない場合にも発生します。
	 * @throws NoSuchAlgorithmException 正しくないアルゴリズムが指定された場合に発生します。
	 * @throws NoSuchProviderException 指定されたプロバイダが存在しない場合に発生します。
	 * @throws MalformedURLException URLの形式が正しくない場合に発生します。
	 * @throws ParserConfigurationException xml設定時にエラーがあった場合に返されます。
	 * @throws SAXException SAX設定時にエラーがあった場合に返されます。
	 * @throws IOException 指定されたリファレンスが見つからない場合に発生します。
	 */
	public boolean verifyDigest(URL baseURL, JCAMapper mapper)
			throws SigTransformException, NoSuchAlgorithmException,
			NoSuchProviderException, MalformedURLException,
			ParserConfigurationException, SAXException, IOException {
		logger.entering(getClass().getName(), "verifyDigest", new Object[]{baseURL, mapper});
		boolean retval = true;
		int len;
		// An empty reference list fails with a SigTransformException instead of returning true.
		if ((len = getReferenceLength()) != 0) {
			for (int i = 0; i < len; i++) {
				XMLReference ref = this.getReference(i);
				// Stops at the first mismatch: with three references where the second fails, the
				// third is never checked and false is returned.
				if ((retval = ref.verifyDigest(baseURL, mapper)) == false) {
					break;
				}
			}
			logger.exiting(getClass().getName(), "verifyDigest", retval);
			return retval;
		} else {
			throw new SigTransformException(
					207,
					"no Reference element");
		}
	}

}
