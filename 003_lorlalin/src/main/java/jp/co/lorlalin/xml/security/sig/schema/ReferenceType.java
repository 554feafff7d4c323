/*
 * Models an XML Signature Reference element. The building constructors create DigestMethod and
 * DigestValue children, plus Transforms when one is given, and set the URI attribute. The Element
 * constructor wraps existing children and requires DigestMethod and DigestValue. Digesting starts
 * in resolveReference, which turns the URI attribute into a TransformContainer: the whole
 * document, an element found by ID, an XPath node set, or raw bytes read from a URL.
 * getReferenceBytes then applies the Transforms held in trans, and generateDigest hashes the bytes
 * with the JCA algorithm and provider that the JCAMapper assigns to the DigestMethod URI.
 * verifyDigest compares that hash with the stored DigestValue, and setTransforms and
 * removeTransforms keep the trans field in step with the DOM.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLErrorHandler;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;
import jp.co.lorlalin.xml.utils.xpath.XPathUtil;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ReferenceTypeスキーマクラス。
 */
public abstract class ReferenceType extends SigElementType {
    /**
     * Java views of the Transforms, DigestMethod and DigestValue children; trans stays null when
     * the reference has no Transforms child, and getReferenceBytes then digests the resolved data
     * without any transform.
     */
    XMLTransforms trans = null;
    XMLDigestMethod method = null;
    XMLDigestValue  value = null;

    /**
     * Uses the SHA-1 digest URI of XML Signature as the default algorithm, as the ancestor-based
     * variant does too.
     */
    public ReferenceType( Document doc, Hashtable namespaces, String uri ) throws XMLSecurityException {
	this( doc, namespaces, uri, "http://www.w3.org/2000/09/xmldsig#sha1" );
    }

    public ReferenceType( XMLElementType ancestor, String uri ) throws XMLSecurityException {
	this( ancestor, uri, "http://www.w3.org/2000/09/xmldsig#sha1" );
    }
    
    /**
     * A null digestURI is rejected first with SigException 105; a null uri is only checked after
     * DigestMethod and DigestValue have already been appended to element.
     */
    public ReferenceType( Document doc, Hashtable namespaces, String uri, String digestURI ) throws XMLSecurityException {
	super( doc, namespaces );
	if ( digestURI != null ) {
	    method = new XMLDigestMethod( doc, getNamespaces(), digestURI );
	    element.appendChild( method.getElement() );

	    value = new XMLDigestValue( doc, getNamespaces() );
	    element.appendChild( value.getElement() );

	    if ( uri != null ) {
		element.setAttribute( "URI", uri );
	    } else {
		throw new SigException( 105, "reference uri cannot be null" );
	    }
	} else {
	    throw new SigException( 105, "digest algorithm cannot be null" );
	}
    }

    /**
     * Same checks and child order as the Document-based constructor, with the element built
     * through super(ancestor).
     */
    public ReferenceType( XMLElementType ancestor, String uri, String digestURI ) throws XMLSecurityException {
	super( ancestor );
	if ( digestURI != null ) {
	    method = new XMLDigestMethod( doc, getNamespaces(), digestURI );
	    element.appendChild( method.getElement() );

	    value = new XMLDigestValue( doc, getNamespaces() );
	    element.appendChild( value.getElement() );
	    
	    if ( uri != null ) {
		element.setAttribute( "URI", uri );
	    } else {
		throw new SigException( 105, "reference uri cannot be null" );
	    }
	} else {
	    throw new SigException( 105, "digest algorithm cannot be null" );
	}
    }
    
    public ReferenceType( Document doc, Hashtable namespaces, String uri, XMLTransforms transforms ) throws XMLSecurityException {
	this( doc, namespaces, uri, transforms, "http://www.w3.org/2000/09/xmldsig#sha1" );
    }

    public ReferenceType( XMLElementType ancestor, String uri, XMLTransforms transforms ) throws XMLSecurityException {
	this( ancestor, uri, transforms, "http://www.w3.org/2000/09/xmldsig#sha1" );
    }

    /**
     * Children end up in the order Transforms, DigestMethod, DigestValue, and the transforms
     * argument is kept in trans so that getReferenceBytes applies it.
     */
    public ReferenceType( Document doc, Hashtable namespaces, String uri, XMLTransforms transforms, String digestURI ) throws XMLSecurityException {
	super( doc, namespaces );
	if ( transforms != null ) {
	    trans = transforms;
	    element.appendChild( trans.getElement() );

	    method = new XMLDigestMethod( doc, getNamespaces(), digestURI );
	    element.appendChild( method.getElement() );

	    value = new XMLDigestValue( doc, getNamespaces() );
	    element.appendChild( value.getElement() );

	    if ( uri != null ) {
		element.setAttribute( "URI", uri );
	    } else {
		throw new SigException( 105, "reference uri cannot be null" );
	    }
	} else {
	    throw new SigException( 105, "Transforms element cannot be null" );
	}
    }
    
    public ReferenceType( XMLElementType ancestor, String uri, XMLTransforms transforms, String digestURI ) throws XMLSecurityException {
	super( ancestor );
	if ( transforms != null ) {
	    trans = transforms;
	    element.appendChild( trans.getElement() );

	    method = new XMLDigestMethod( doc, getNamespaces(), digestURI );
	    element.appendChild( method.getElement() );

	    value = new XMLDigestValue( doc, getNamespaces() );
	    element.appendChild( value.getElement() );

	    if ( uri != null ) {
		element.setAttribute( "URI", uri );
	    } else {
		throw new SigException( 105, "reference uri cannot be null" );
	    }
	} else {
	    throw new SigException( 105, "Transforms element cannot be null" );
	}
    }

    /**
     * Wraps an existing Reference element: a Transforms child is optional and leaves trans null
     * when absent, while a missing DigestMethod, or a DigestMethod without DigestValue, raises
     * SigException 104.
     */
    public ReferenceType( Element elem ) throws XMLSecurityException {
	super( elem );
	
	/* 子element取得 */
	Element child = null;
	
	if ( ( child = getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#", "Transforms", 0 ) ) != null ) {
	    trans = new XMLTransforms( child );
	}
	
	if ( ( child = getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#", "DigestMethod", 0 ) ) != null ) {
	    method = new XMLDigestMethod( child );
	    if ( ( child = getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#", "DigestValue", 0 ) ) != null ) {
		value = new XMLDigestValue( child );
	    } else {
		throw new SigException( 104, "invalid child element" );
	    }
	} else {
	    throw new SigException( 104, "invalid child element" );
	}
    }

    /**
     * トランスフォームオブジェクトを指定します。
     * @param trans トランスフォームオブジェクト
     */
    public void setTransforms( XMLTransforms trans ) throws XMLSecurityException {
	logger.entering( getClass().getName(), "setTransforms", new Object[] { trans } );
	if ( trans != null ) {
	    Node child = null;
	    // An existing Transforms child is replaced in place and keeps its position; otherwise a
	    // free slot is searched for among the element children.
	    if ( ( child = getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#", "Transforms", 0 ) ) == null ) {
		/* テンプレートに規定されているエレメントを除外し、その後ろに要素を挿入する */
		for ( child = element.getFirstChild(); child != null; child = child.getNextSibling() ) {
		    if ( child.getNodeType() == Node.ELEMENT_NODE ) {
			String namespace = child.getNamespaceURI();
			String localName = child.getLocalName();
			// The scan asks super.isChild rather than this class's override, because the override
			// also accepts DigestMethod and DigestValue, and the loop would then pass them and put
			// Transforms after DigestValue.
			if ( !super.isChild( namespace, localName ) ) {
			    break;
			}
		    }
		}
		// child is null only when the loop ran off the end without meeting an unaccepted element,
		// and Transforms is then appended last.
		if ( child != null ) {
		    element.insertBefore( trans.getElement(), child );
		} else {
		    element.appendChild( trans.getElement() );
		}
	    } else {
		/* 入れ替え */
		child.getParentNode().replaceChild( trans.getElement(), child );
	    }
	    // The field is updated only after the DOM change, so an exception from insertBefore or
	    // replaceChild leaves trans pointing at the old object.
	    this.trans = trans;
	} else {
	    // A null argument raises SigException 200 without touching the DOM or the field.
	    throw new SigException( 200, "element cannot be null" );
	}
    }	
    
    /**
     * Referenceについて規定されたTransformsオブジェクトを取得します。
     * @return Transformsオブジェクト
     */
    public XMLTransforms getTransforms() throws XMLSecurityException {
	return trans;
    }

    /**
     * Referenceについて規定されたTransformsを登録解除します。
     * @param trans Transformsオブジェクト
     * @return 登録解除されたTransformsオブジェクト
     */
    public XMLTransforms removeTransforms( XMLTransforms trans ) throws XMLSecurityException {
	// Detaches the given Transforms element and clears trans; a DOMException from removeChild,
	// such as when the element is not a child here, becomes SigException 200, and the argument
	// itself is returned.
	logger.entering( getClass().getName(), "removeTransforms", new Object[] { trans } );
	if ( trans != null ) {
	    try {
		this.trans = null;
		element.removeChild( trans.getElement() );
	    } catch ( DOMException e ) {
		throw new SigException( 200, "target node cannot be founded" );
	    }
	} else {
	    throw new SigException( 200, "target node cannot be null" );	    
	}
	logger.exiting( getClass().getName(), "removeTransforms", trans );
	return trans;
    }

    /**
     * DigestMethod指定されたXMLDigestMethodオブジェクトを取得します。
     * @return DigestMethodオブジェクト
     */
    public XMLDigestMethod getDigestMethod() {
	return method;
    }

    /**
     * DigestValue指定されたXMLDigestValueオブジェクトを取得します。
     * @return DigestValueオブジェクト
     */
    public XMLDigestValue getDigestValue() {
	return value;
    }
    
    /*
     * 指定の名前空間、名前を持つ自身の子要素として許容されるか否かを判断します。
     */
    protected boolean isChild( String namespace, String localName ) {
	// Accepts whatever the parent class accepts plus Transforms, DigestMethod and DigestValue in
	// the XML Signature namespace; setTransforms uses the parent version instead.
	boolean retval = false;
	if ( super.isChild( namespace, localName ) ) {
	    retval = true;
	} else if ( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) &&
		    localName.equals( "Transforms" ) ) {
	    retval = true;
	} else if ( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) &&
		    localName.equals( "DigestMethod" ) ) {
	    retval = true;
	} else if ( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) &&
		    localName.equals( "DigestValue" ) ) {
	    retval = true;
	}
	return retval;
    }

    /**
     * ダイジェスト値を計算します。
     * @param baseURL ベース URL
     * @param jcaMapper JCAマッパー
     * @return ダイジェスト値
     */
    public byte[] generateDigest( URL baseURL, JCAMapper jcaMapper )
	throws SigTransformException, NoSuchAlgorithmException,
	NoSuchProviderException, MalformedURLException, ParserConfigurationException,
	SAXException, IOException {
	// Each call resolves and transforms the reference again through getReferenceBytes; the
	// DigestMethod Algorithm URI is looked up in jcaMapper for both the provider and the JCA
	// algorithm name, and MessageDigest.getInstance throws NoSuchAlgorithmException or
	// NoSuchProviderException when that pair is not available.
	logger.entering( getClass().getName(), "generateDigest", new Object[] { baseURL, jcaMapper } );
	byte[] digest = null;
	// 処理対象取得
	byte[] data = getReferenceBytes( baseURL );
	
	// 指定されたダイジェストアルゴリズムURIより、マッパーから
	// Algorithm, Providerを取得する
	String digestURI = getDigestMethod().getAlgorithm();
	String provider = jcaMapper.getProvider( digestURI );
	String algorithm = jcaMapper.getAlgorithmName( digestURI );
      
	// ダイジェストアルゴリズムオブジェクト作成
	MessageDigest md = MessageDigest.getInstance( algorithm, provider );
      
	// リセット
	md.reset();
      
	// ダイジェスト計算
	digest = md.digest( data );	
	logger.exiting( getClass().getName(), "generateDigest", digest );
	return digest;
    }

    /**
     * ダイジェスト値検証を実行します。
     * @param baseURL ベース URL
     * @param jcaMapper JCAマッパー
     * @return true／正常な時、false／異常な時
     */
    public boolean verifyDigest( URL baseURL, JCAMapper jcaMapper )
	throws SigTransformException, NoSuchAlgorithmException,
	NoSuchProviderException, MalformedURLException, ParserConfigurationException,
	SAXException, IOException {
	logger.entering( getClass().getName(), "verifyDigest", new Object[] { baseURL, jcaMapper } );

	// Recomputes the digest and compares it with the stored DigestValue bytes; Arrays.equals is
	// false on any length or byte difference and true only for identical contents or both null.
	boolean retval = false;

	// ダイジェスト値計算
	byte[] digest1 = generateDigest( baseURL, jcaMapper );
	
	// 格納されたダイジェスト値取得
	byte[] digest2 = getDigestValue().getDigest();

	// 比較
	retval = Arrays.equals( digest1, digest2 );
	logger.exiting( getClass().getName(), "verifyDigest", Boolean.valueOf( retval ) );
	return retval;
    }
    
    /**
     * 対象データのダイジェスト対象となるバイト配列を取得します。<br/>
     * 取得する内容は、URI指定によって変更されます。<br/>
     * Transform指定があるときには、適用後のバイト配列になります。
     * @param baseURL ベースURL
     * @return ダイジェスト対象となるバイト配列
     * @exception SigTransformException 指定された対象が無かった場合
     * @exception MalformedURLException, ParserConfigurationException, SAXException, IOException uri指定がおかしかった時
     */
    public byte[] getReferenceBytes( URL baseURL )
	throws SigTransformException, MalformedURLException, ParserConfigurationException, SAXException, IOException {
	logger.entering( getClass().getName(), "getReferenceBytes", new Object[] { baseURL } );
	byte[] retval = null;
	TransformContainer obj = null;
	// A null container from resolveReference is reported as SigTransformException 100.
	if ( ( obj = resolveReference( baseURL ) ) != null ) {
	    /*
	     * 参照先の準備は出来たので、Transformsタグに従い、処理対象作成
	     */
	    XMLTransforms transforms = trans;
	    // The result of perform replaces obj, so getBytes serialises the transformed data rather
	    // than the raw reference.
	    if ( transforms != null ) {
		obj = transforms.perform( obj );
	    }
	    /*
	     * バイト配列に変換
	     */
	    retval = obj.getBytes();
	    logger.exiting( getClass().getName(), "getReferenceBytes", retval );
	} else {
	    /*
	     * 参照先の準備ができていない
	     */
	    throw new SigTransformException( 100, "can't get target data" );
	}
	return retval;
    }

    /**
     * 参照対象オブジェクトを参照先に従って取得します。
     * @return 参照対象オブジェクト
     */
    public TransformContainer resolveReference( URL baseURL )
	throws SigTransformException, MalformedURLException, ParserConfigurationException, SAXException, IOException {
	logger.entering( getClass().getName(), "resolveReference", new Object[] { baseURL } );
	TransformContainer obj = null;
		
	// A null baseURL is rejected with code 200 even for same-document URIs, which never use it.
	if ( baseURL != null ) {
	    /*
	     * URI属性値取得
	     */
	    String uri = element.getAttribute( "URI" );
	    // An empty URI, which getAttribute also returns when the URI attribute is absent, selects
	    // the whole owner document with comments excluded.
	    if ( uri.equals( "" ) ) {
		logger.finer( "root element(same document)" );
		/* 
		 * 参照先無し。
		 * ＝現在処理中のXMLドキュメントが対象。
		 */
		Node target = null;
		if ( ( target = element.getOwnerDocument() ) != null ) {
		    /* ドキュメント全体を取得 */
		    obj = new TransformContainer( target );
		    obj.setIncludeComments( false );
		} else {
		    throw new SigTransformException( 100, "Invalid Reference URI(\"\")" );
		}
	    } else if ( uri.startsWith( "#" ) ) {
		String fragment = uri.substring( 1 );
		// Fragments are tested in the order xpointer(/), xpointer(id('...')), any other
		// xpointer(...), then a bare ID; the id test has to come before the general one, because
		// xpointer(id('a')) also starts with xpointer( and ends with ).
		if ( this.isXPointerRoot( fragment ) ) {
		    logger.finer( "xpointer(/)" );
		    /* 
		     * xpointer(/)
		     * ＝現在処理中のXMLドキュメント全体が対象。
		     */
		    Node target = element.getOwnerDocument();
		    // Unlike the empty URI, xpointer(/) leaves the container's comment setting at its
		    // default.
		    obj = new TransformContainer( target );
		} else if ( this.isXPointerId( fragment ) ) {
		    logger.finer( "xpointer(chapter1):" + fragment );
		    /*
		     * xpointer(id('xyz'))
		     */
		    String id = this.getXPointerId( fragment );
		    // The ID is looked up in doc, so #xpointer(id('body')) picks the element whose ID is
		    // body; no match gives SigTransformException 100.
		    Node target = getElementById( doc, id );
		    if ( target != null ) {
			obj = new TransformContainer( target );
		    } else {
			throw new SigTransformException( 100, "Invalid Reference URI(" + uri + ")" );
		    }
		} else if ( this.isXPointerFunc( fragment ) ) {
		    logger.finer( "xpointer(xpath):" + fragment );
		    /*
		     * xpointer(xpath指定)
		     */
		    String expr = this.getXPointerFunc( fragment );
		    try {
			Set result = new HashSet();
			// The expression is evaluated with this Reference element as the context node, and the
			// resulting node list is copied into a HashSet, which drops duplicates and the list
			// order.
			NodeList nl = (NodeList)XPathUtil.executeXPathExpression( this.element,
										  expr );
			for ( int i = 0; i < nl.getLength(); i++ ) {
			    Node node = nl.item( i );
			    result.add( node );
			}
			obj = new TransformContainer( result );
		    } catch ( XPathExpressionException e ) {
			// XPath errors are rethrown as SigTransformException 100 carrying the original
			// message.
			throw new SigTransformException( 100, e.getMessage() );
		    }
		} else {
		    /*
		     * ID指定
		     */
		    logger.finer( "ID指定:" + fragment );
		    // A plain fragment such as #obj1 is treated as an ID in doc, and the matching element
		    // is taken without comments.
		    Node target = getElementById( doc, fragment );
		    if ( target != null ) {
			/* 参照先ID指定されたエレメント要素 */
			obj = new TransformContainer( target );
			obj.setIncludeComments( false );
		    } else {
			throw new SigTransformException( 100, "Invalid Reference URI(" + uri + ")" );
		    }
		}
	    } else {
		/* 
		 * ベースURIとして指定するための パラメータの生成。
		 * スキームが指定されているか、存在しているファイルのパスであることを前提とする。 
		 */ 
		if ( !( uri.startsWith( "http:" ) || uri.startsWith( "ftp:" ) ||
			uri.startsWith( "file:" ) ) ) {
		    if ( uri.indexOf( ':' ) != -1 ) {
			uri = "file:///" + uri;
		    } else {
			uri = "file:" + uri;
		    }
		}
		// The URL constructor resolves the text against baseURL, and the absolute result then
		// decides between a fragment inside another XML document and a whole external resource.
		URL url = new URL( baseURL, uri );
		uri = url.toString();
		if ( uri.indexOf( '#' ) > -1 ) {
		    /* 別ドキュメントのフラグメント指定。XMLドキュメントとして解釈する。*/
		    String docURI = uri.substring( 0, uri.indexOf( '#' ) );
		    String fragment = uri.substring( uri.indexOf( '#' )+ 1 );
			
		    // The parser is namespace-aware and validating; schema validation and switching off
		    // external general entities are both attempted, and a parser that rejects either
		    // setting is used without it, since both exceptions are ignored.
		    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		    docBuilderFactory.setNamespaceAware( true );
		    docBuilderFactory.setValidating( true );
		    try {
			docBuilderFactory.setAttribute( "http://apache.org/xml/features/validation/schema", new Boolean( true ) );
		    } catch ( IllegalArgumentException e ) {
		    }
		    /* 外部一般エンティティは展開しない */
		    try {
			docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		    } catch ( ParserConfigurationException e ) {
		    }
		    DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
		    builder.setErrorHandler( new XMLErrorHandler() );
		    Document doc = builder.parse( docURI );

		    // The local doc shadows the field, so IDs are looked up in the fetched document; only
		    // xpointer(/) and xpointer(id('...')) are recognised here, and every other fragment
		    // goes to the bare-ID lookup.
		    if ( isXPointerRoot( fragment ) ) {
			obj = new TransformContainer( doc );
		    } else if ( isXPointerId( fragment ) ) {
			String id = getXPointerId( fragment );
			Node target;
			target = getElementById( doc, id );
			obj = new TransformContainer( target );
		    } else {
			Node target = getElementById( doc, fragment );
			if ( target != null ) {
			    /* 参照先ID指定されたエレメント要素 */
			    obj = new TransformContainer( target );
			    obj.setIncludeComments( false );
			} else {
			    throw new SigTransformException( 100, "can't get target data" );
			}
		    }
		} else {
		    /* 参照先外部ドキュメント。*/
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Without a fragment the resource is read whole in 64 KiB chunks until read returns
		    // -1, and the raw bytes go into the container together with baseURL.
		    byte[] buf = new byte[65536];
		    URL url2 = new URL( uri );
		    InputStream is = url2.openStream();
		    int len;
		    while ( ( len = is.read( buf ) ) > 0 ) {
			baos.write( buf, 0, len );
			}
		    is.close();
		    obj = new TransformContainer( baos.toByteArray(), baseURL );
		}
	    }
	} else {
	    throw new SigTransformException( 200, "BaseURL cannot be null" );
	}
		
	return obj;
    }

    /**
     * 指定のURIがXPointer書式かどうかを判断<br/>
     * xpointer(/)だったらtrue
     */
    private boolean isXPointerRoot( String uri ) {
	// Only the exact text xpointer(/) matches; spacing variants do not.
	return uri.equals( "xpointer(/)" );
    }
	
    /**
     * 指定のURIがXPointer書式かどうかを判断<br/>
     * xpointer(id('xyz'))だったらtrue
     */
    private boolean isXPointerId( String uri ) {
	// Needs the xpointer(id(' prefix, the ')) suffix and a non-empty ID between them;
	// xpointer(id('')) is 16 characters long and yields an empty ID, so it returns false.
	boolean retval = false;
	/* 最初から */
	if ( uri.startsWith( "xpointer(id('" ) && 
	     /* 最後が終わっている場合 */
	     uri.endsWith( "'))" ) ) {
	    /* id部分を確認 */
	    String id = this.getXPointerId( uri );
	    if ( id.length() > 0 ) {
		retval = true;
	    }
	}	
	return retval;
    }

    /**
     * 指定のURIがXPointer書式かどうかを判断<br/>
     * xpointer(xpath指定)だったらtrue
     */
    private boolean isXPointerFunc( String uri ) {
	// Any non-empty text wrapped in xpointer( and ) passes, including xpointer(/) and the id form,
	// which is why resolveReference tests those two first.
	boolean retval = false;
	/* 最初から */
	if ( uri.startsWith( "xpointer(" ) && 
	     /* 最後が終わっている場合 */
	     uri.endsWith( ")" ) ) {
	    /* 式部分を確認 */
	    String expr = this.getXPointerFunc( uri );
	    if ( expr.length() > 0 ) {
		retval = true;
	    }
	}	
	return retval;
    }

    /**
     * XPointer文字列よりIDを取り出す。<br/>
     * XPointerが"xpointer(id('XYZ'))"ならば、"XYZ"を返す。
     */
    private String getXPointerId( String uri ) {
	/* 
	 * "xpointer(id('"をuriから削除。さらに最後の"'))"もuriから削除。
	 */
	String id = uri.substring( "xpointer(id('".length(),
				   uri.length() - "'))".length() );
	// id comes from cutting the 13-character prefix and the 3-character suffix:
	// xpointer(id('abc')) has length 19, so substring(13, 16) gives abc; callers check the prefix
	// and suffix beforehand.
	logger.exiting( getClass().getName(), "getXPointerId", id );
	return id;
    }

    /**
     * XPointer文字列より式を取り出す。<br/>
     * XPointerが"xpointer(XYZ)"ならば、"XYZ"を返す。
     */
    private String getXPointerFunc( String uri ) {
	/* 
	 * "xpointer("をuriから削除。さらに最後の")"もuriから削除。
	 */
	String expr = uri.substring( "xpointer(".length(),
				     uri.length() - ")".length() );
	// expr comes from cutting the 9-character prefix and the closing parenthesis: xpointer(//a)
	// has length 13, so substring(9, 12) gives //a.
	logger.exiting( getClass().getName(), "getXPointerFunc", expr );
	return expr;
    }

    /**
     * URI属性値を指定します。
     * @param uri URI属性値
     */
    public void setURI( String uri ) {
	// A null uri is ignored and the current attribute stays; the value is written as the
	// no-namespace URI attribute that resolveReference reads.
	if ( uri != null ) {
	    element.setAttributeNS( null, "URI", uri );
	}
    }
    
    /**
     * URI属性値を取得します。
     * @return URI属性値
     */
    public String getURI() {
	// Yields the empty string when the attribute is absent, which resolveReference treats as the
	// whole document.
	return element.getAttributeNS( null, "URI" );
    }

    /**
     * Type属性値を指定します。
     * @param type Type属性値
     */
    public void setType( String type ) {
	// Null is ignored, as in setURI.
	if ( type != null ) {
	    element.setAttributeNS( null, "Type", type );
	}
    }
    
    /**
     * Type属性値を取得します。
     * @return Type属性値
     */
    public String getType() {
	return element.getAttributeNS( null, "Type" );
    }
}
