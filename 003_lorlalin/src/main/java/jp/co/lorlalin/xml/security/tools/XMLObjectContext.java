/*
 * Captures the content of one signature object as a single DOM node in target, built by overloads
 * taking a URI, a stream, a Document, a Node, raw bytes or text. Byte sources are read whole into
 * memory, Base64-encoded into a text node and tagged with the xmldsig base64 URI. XML sources are
 * parsed with namespaces and validation on, and the node is picked as the root, by ID through the
 * inherited getElementById, or by tag name and index. Nodes from caller documents are deep-copied
 * into a fresh document, and getElement copies target again into the document being built, so
 * target itself is never returned. Most constructors throw IllegalArgumentException for a null
 * argument or a node that is not found.
 */
package jp.co.lorlalin.xml.security.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLErrorHandler;
import jp.co.lorlalin.xml.utils.codec.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLObjectContext class
 */
public class XMLObjectContext extends XMLContext {
	/**
	 * Set once by whichever constructor succeeds and read only by getElement, which imports a deep
	 * copy on each call, so repeated calls yield independent nodes.
	 */
	private Node target = null;
	/**
	 * Holds the xmldsig base64 URI only when target is Base64 text made from raw bytes (the URI,
	 * InputStream and byte[] overloads). It stays null for parsed XML and for StringBuffer text,
	 * which is stored unencoded.
	 */
	private String encoding = null;
	/**
	 * Platform line separator, read once at class load. Used only to turn the StringBuffer input's
	 * line breaks into "\n".
	 */
	private static String CRLF = System.getProperty("line.separator");

	/** 
	 * Constructor 01 : URI
	 */
	public XMLObjectContext(String uri) 
			throws org.xml.sax.SAXException,
			java.io.IOException, 
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// Chunk buffer: the loop below copies each read into baos until read returns -1, so the
		// whole resource is in memory before it is encoded.
		byte[] buf = new byte[65536];

		if ( uri != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				// A factory that does not recognise this parser-specific attribute throws
				// IllegalArgumentException. Swallowing it lets construction go on with DTD
				// validation and the other settings.
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			// The empty document only serves to create the text node. The fetched bytes are never
			// parsed, so the URI may point at any content, not only XML.
			Document doc = dbf.newDocumentBuilder().newDocument();
			
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// uri must be an absolute URL with a protocol the platform handles. Otherwise new
				// URL throws MalformedURLException, which is an IOException and reaches the
				// caller.
				URL url = new URL(uri);
				InputStream in = url.openStream();
					
				int len;
				while ((len = in.read(buf)) > 0)
					baos.write(buf, 0, len);
				in.close();
			

			this.target = doc.createTextNode(Base64.encode(baos.toByteArray()));
			this.encoding = "http://www.w3.org/2000/09/xmldsig#base64";

			return ;
		}

		throw new IllegalArgumentException("null parameter");	
	}
	
	/** 
	 * Constructor 02 : URI,id
	 */
	public XMLObjectContext(String uri,String id)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// Both arguments are required. An empty id is allowed and selects the document element.
		if ( uri != null && id != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			factory.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			factory.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//				   				外部一般実体を読み込まない
			try {
				// A parser that lacks this feature throws ParserConfigurationException. Ignoring
				// it means construction continues with the parser's default entity handling.
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			} catch (ParserConfigurationException e) {}
			//				   				外部パラメータ実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			} catch (ParserConfigurationException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = factory.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			// parse(String) reads uri as a URI, so relative references inside the document resolve
			// against it. An IOException from reading reaches the caller.
			Document doc = builder.parse(uri);

			Node node = null;

			// Only an exact empty string selects the root. Any other id goes through
			// getElementById, which tries typed IDs first and then the attribute scan.
			if(id.equals(""))
				node = doc.getDocumentElement();
			else				
				node = getElementById(doc,id);

			if ( node != null ){
				target = node;
				return ;
			}
			throw new IllegalArgumentException("not found target element");
		}

		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 03 : URI,element_name,index
	 */
	public XMLObjectContext(String uri,String tagname,int index)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// Both must be non-null. index is zero-based into the matches for tagname.
		if ( uri != null && tagname != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			factory.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			factory.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//				   				外部一般実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			} catch (ParserConfigurationException e) {}
			//				   				外部パラメータ実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			} catch (ParserConfigurationException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = factory.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = builder.parse(uri);

			// getElementsByTagName compares the qualified tag name in document order, so
			// "ds:Object" does not match "Object".
			NodeList list = doc.getElementsByTagName(tagname);
			// Example: with two matches, index 2 fails here because 2 > 2 is false. The null check
			// below also covers item returning null, and both cases end in the same exception.
			if ( list.getLength() > index ) {
				// indexから対象ノードを取得する
				Node node = list.item(index);
				if ( node != null ) {
					target = node;
					return ;
				}
				throw new IllegalArgumentException("not found target element");
			}
			throw new IllegalArgumentException("not found target element");
		}
		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * contructor 04 : InputStream
	 */
	public XMLObjectContext(InputStream is)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		byte[] buf = new byte[65536];

		// Same byte path as the URI overload, but the caller supplies the stream.
		if ( is != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = dbf.newDocumentBuilder().newDocument();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int len;
			while ((len = is.read(buf)) > 0)
				baos.write(buf, 0, len);
			// The caller's stream is closed here once fully read, so the caller cannot reuse it
			// afterwards.
			is.close();

			// An empty stream still succeeds and stores the encoding of zero bytes.
			this.target = doc.createTextNode(Base64.encode(baos.toByteArray()));
			this.encoding = "http://www.w3.org/2000/09/xmldsig#base64";

			return ;
				
		}

		throw new IllegalArgumentException("null parameter");	

	}
	
	/** 
	 * contructor 05 : InputStream,id
	 */
	public XMLObjectContext(InputStream is,String id)
		throws org.xml.sax.SAXException,
		java.io.IOException,
		javax.xml.parsers.ParserConfigurationException,
		java.lang.IllegalArgumentException {

		// Stream and id are both required, and an empty id selects the root element.
		if ( is != null && id != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			factory.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			factory.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//				   				外部一般実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			} catch (ParserConfigurationException e) {}
			//				   				外部パラメータ実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			} catch (ParserConfigurationException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = factory.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			// No system id is passed, so unlike the URL overloads the parser has no base for
			// resolving relative references in this document.
			Document doc = builder.parse(is);

			Node node = null;

			if(id.equals(""))
				node = doc.getDocumentElement();
			else				
				node = getElementById(doc,id);

			if ( node != null ){
				target = node;
				return ;
			}
			throw new IllegalArgumentException("not found target element");
		}

		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 06 : InputStream,element_name,index
	 */
	public XMLObjectContext(InputStream is,String tagname,int index)
		throws org.xml.sax.SAXException,
		java.io.IOException,
		javax.xml.parsers.ParserConfigurationException,
		java.lang.IllegalArgumentException {

		// Stream and tag name are required, and index is zero-based.
		if ( is != null && tagname != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			factory.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			factory.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//				   				外部一般実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			} catch (ParserConfigurationException e) {}
			//				   				外部パラメータ実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			} catch (ParserConfigurationException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = factory.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = builder.parse(is);

			// Matching and the index bounds follow the URI tag-name overload.
			NodeList list = doc.getElementsByTagName(tagname);
			if ( list.getLength() > index ) {
				// indexから対象ノードを取得する
				Node node = list.item(index);
				if ( node != null ) {
					target = node;
					return ;
				}
				throw new IllegalArgumentException("not found target element");
			}
			throw new IllegalArgumentException("not found target element");
		}
		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 07 : InputStream,URL,id
	 */
	public XMLObjectContext(InputStream is,URL inURL,String id)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// inURL only supplies the base location. The XML itself is always read from is.
		if ( is != null && inURL != null && id != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			factory.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			factory.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//				   				外部一般実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			} catch (ParserConfigurationException e) {}
			//				   				外部パラメータ実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			} catch (ParserConfigurationException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = factory.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = builder.parse(is,URLTransformer.URLTransform(inURL.getPath()));

			Node node =null;

			if(id.equals(""))
				node = doc.getDocumentElement();
			else				
				node = getElementById(doc,id);

			if ( node != null ){
				target = node;
				return ;
			}
			throw new IllegalArgumentException("not found target element");
		}

		throw new IllegalArgumentException("null parameter");
	}
	
	/** 
	 * Constructor 08 : InputStream,URL,element_name,index
	 */
	public XMLObjectContext(InputStream is,URL inURL,String tagname,int index)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// All three reference arguments are required, and index is zero-based.
		if ( is != null && inURL != null && tagname != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			factory.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			factory.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//				   				外部一般実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			} catch (ParserConfigurationException e) {}
			//				   				外部パラメータ実体を読み込まない
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			} catch (ParserConfigurationException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = factory.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			// Same base-location rule as the id overload. The node is then chosen by tag name and
			// index.
			Document doc = builder.parse(is,URLTransformer.URLTransform(inURL.getPath()));

			NodeList list = doc.getElementsByTagName(tagname);
			if ( list.getLength() > index ) {
				// indexから対象ノードを取得する
				Node node = list.item(index);
				if ( node != null ) {
					target = node;
					return ;
				}
				throw new IllegalArgumentException("not found target element");
			}
			throw new IllegalArgumentException("not found target element");
		}
		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 09 : Document
	 */
	public XMLObjectContext(Document doc)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {
		// Takes the whole document by copying its root element.
		if ( doc != null ){
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			// The fresh document owns the copy, so later changes to the caller's doc do not reach
			// target.
			Document dummy = dbf.newDocumentBuilder().newDocument();

			Node n1 = doc.getDocumentElement();
			// A deep import copies the root and its whole subtree, including attributes. The
			// caller's document is left unchanged.
			Node n2 = dummy.importNode(n1,true);

			if ( n2 != null ){
				target = n2;	
				return ;
			}
			throw new IllegalArgumentException("not found target element");
		}
		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 10 : Document,id
	 */
	public XMLObjectContext(Document doc,String id)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// doc and id are required. An empty id copies the root, and any other id copies the
		// matching element.
		if ( doc != null && id != null ){
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document dummy = dbf.newDocumentBuilder().newDocument();

			Node n1 = null;

			if(id.equals(""))
				n1 = doc.getDocumentElement();
			else				
				n1 = getElementById(doc,id);

			if ( n1 != null ){
				// Only the chosen element and its descendants are copied, not its ancestors.
				Node n2 = dummy.importNode(n1,true);

				if ( n2 != null ){
					target = n2;	
					return ;
				}
				throw new IllegalArgumentException("not found target element");
			}
			throw new IllegalArgumentException("not found target element");
		}
		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 11 : Document,element_name,index
	 */
	public XMLObjectContext(Document doc,String tagname,int index)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// The search runs on the caller's document, and only the selected match is imported into
		// dummy.
		if ( doc != null && tagname != null ){
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document dummy = dbf.newDocumentBuilder().newDocument();

			NodeList list = doc.getElementsByTagName(tagname);
			// Same bounds rule as the other tag-name overloads: index must be below the number of
			// matches.
			if ( list.getLength() > index ) {
				// indexから対象ノードを取得する
				Node n1 = list.item(index);
				if ( n1 != null ) {
					Node n2 = dummy.importNode(n1,true);
					if ( n2 != null ){
						target = n2;	
						return ;
					}
					throw new IllegalArgumentException("not found target element");
				}
				throw new IllegalArgumentException("not found target element");
			}
			throw new IllegalArgumentException("not found target element");
		}
		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Constructor 12 : Node
	 */
	public XMLObjectContext(Node node)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// node may belong to any document. Importing it gives target a separate owner, so later
		// edits to the source tree are not seen.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document dummy = dbf.newDocumentBuilder().newDocument();

			Node n2 = dummy.importNode(node,true);

			if ( n2 != null ){
				target = n2;	
				return ;
			}
		
		// Reached only when importNode returns null.
		throw new IllegalArgumentException("not found target element");
	}
	
	/** 
	 * contructor 13 : byte[]
	 */
	public XMLObjectContext(byte[] data)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// Raw bytes take the same Base64 path as the URI and stream byte overloads, with the same
		// encoding URI.
		if ( data != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = dbf.newDocumentBuilder().newDocument();
			
			this.target = doc.createTextNode(Base64.encode(data));
			this.encoding = "http://www.w3.org/2000/09/xmldsig#base64";

			return ;
		}
		throw new IllegalArgumentException("null parameter");	
	}

	/** 
	 * contructor 14 : StringBuffer
	 */
	public XMLObjectContext(StringBuffer text)
			throws org.xml.sax.SAXException,
			java.io.IOException,
			javax.xml.parsers.ParserConfigurationException,
			java.lang.IllegalArgumentException {

		// Text is kept as plain characters, and encoding stays null.
		if ( text != null ) {
			//						DocumentBuilderFactoryのインスタンスを生成
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//		   						Namespaceを有効にするかどうかを指定する
			dbf.setNamespaceAware(true);
			//			   					Validationを有効にするかどうかを指定する
			dbf.setValidating(true);
			//				   				スキーマ検証を有効にするかどうかを指定する
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
			} catch (IllegalArgumentException e) {}
			//						   		DocumentBuilderFactoryからdocumentBuilderを生成する
			DocumentBuilder builder = dbf.newDocumentBuilder();
			//						DocumentBuilderからDocumentを作成する
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = dbf.newDocumentBuilder().newDocument();
			
			// Example on a platform whose separator is "\r\n": "a\r\nb" becomes "a\nb". Where the
			// separator is already "\n", the text is stored unchanged.
			this.target = doc.createTextNode(text.toString().replace(CRLF, "\n"));

			return ;
		}
		throw new IllegalArgumentException("null parameter");	
	}


	/** 
	 * Get a copy of the target node imported into the given document
	 */
	protected Node getElement(Document doc)
	throws java.lang.IllegalArgumentException {

		Node node = null;

		if ( doc != null ) {
			// The copy is created by doc but not inserted into it; the caller must append it.
			// target is untouched, so each call yields a fresh node.
			node = doc.importNode(target, true);
			return node;
		}

		throw new IllegalArgumentException("null parameter");
	}

	/** 
	 * Get the encoding
	 */
	public String getEncoding() {
		// Non-null only after one of the byte-based constructors.
		return encoding;
	}

}
