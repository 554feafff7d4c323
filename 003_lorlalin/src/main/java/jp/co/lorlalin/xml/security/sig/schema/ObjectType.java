/*
 * Wraps a ds:Object element with open content: it accepts any child node and carries the optional
 * MimeType and Encoding attributes. Children go in through addAnyChild, which imports nodes from
 * other documents. They come out through getAnyChild, which finds them by namespace and local name
 * using the inherited getLength and getDirectChildElement helpers. removeAnyChild detaches a
 * direct child and turns DOM failures into SigException.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ds:ObjectTypeクラス。
 * 
 * <pre>
 * 	&lt;complexType name="ObjectType" mixed="true"&gt; <br>
 *		&lt;sequence minOccurs="0" maxOccurs="unbounded"&gt; <br>
 *		  &lt;any namespace="##any" processContents="lax" minOccurs="0" maxOccurs="unbounded"/&gt; <br>
 *		&lt;/sequence&gt; <br>
 *		&lt;attribute name="Id" type="ID" use="optional"/&gt; <br>
 *		&lt;attribute name="MimeType" type="string" use="optional"/&gt; <br>
 *		&lt;attribute name="Encoding" type="anyURI" use="optional"/&gt; <br>
 *	&lt;/complexType&gt; <br>
 * </pre>
 *
 */
public abstract class ObjectType extends SigElementType
{
	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @throws XMLSecurityException
	 */
	public ObjectType( Document doc , Hashtable namespaces ) throws XMLSecurityException
	{
		super( doc , namespaces );
	}

	/**
	 * コンストラクタ。<br>
	 * ドキュメントの参照をancestorより行う。
	 * 
	 * @param ancestor ドキュメントの参照を行う子孫要素を指定する。
	 * @throws XMLSecurityException
	 */
	public ObjectType( XMLElementType ancestor ) throws XMLSecurityException
	{
		super( ancestor );
	}

	/**
	 * コンストラクタ。<br>
	 * 要素からのインスタンスを生成する。
	 * 
	 * @param elem インスタンス化する要素。
	 * @throws XMLSecurityException
	 */
	public ObjectType( Element elem ) throws XMLSecurityException
	{
		super( elem );
	}
	
	/**
	 * 子要素を追加する。<br>
	 * landaxmldsigライブラリ特有の子要素(PGPDataTypeCode、X509IssuerSerial、XPath等)は{@link XMLElementType}より継承されたnodeを使用すること。
	 * 
	 * @param node 子要素ノード。
	 * @throws XMLSecurityException
	 */
	public void addAnyChild( Node node ) throws XMLSecurityException
	{
		logger.entering( this.getClass().getName() , "addAnyChild" , 
				new Object[]{ node } );
		Node insertNode = null;
		if( node != null )
		{
			// A node owned by another document is deep-copied into this.doc with importNode, so
			// the caller's node stays where it was and the copy is appended. A node from the same
			// document is appended directly, which under DOM moves it out of any current parent.
			if( this.doc != node.getOwnerDocument() )
				insertNode = this.doc.importNode( node , true );
			else
				insertNode = node;
			this.element.appendChild( insertNode );
			logger.exiting( this.getClass().getName() , "addAnyChild" );
		}
		else
			throw new SigException( 200 , "element cannot be null" );
	}

	/**
	 * 子要素を追加する。
	 * 
	 * @param node 子要素ノード。
	 * @throws XMLSecurityException
	 */
	public void addAnyChild( XMLElementType node ) throws XMLSecurityException
	{
		logger.entering( this.getClass().getName() , "addAnyChild" , 
				new Object[]{ node } );
		if( node != null )
		{
			// Delegates to the Node overload, so the same null check and import rule apply to the
			// wrapped element.
			this.addAnyChild( node.getElement() );
			logger.exiting( this.getClass().getName() , "addAnyChild" );
		}
		else
			throw new SigException( 200 , "element cannot be null" );
	}

	/**
	 * 子要素数を返す。
	 * 
	 * @param namespace 数を取得する子要素のネームスペース。
	 * @param tagname 数を取得する子要素のタグ名。
	 * @return int 子要素の数。
	 * @throws XMLSecurityException
	 */
	public int getAnyChildLength( String namespace , String tagname ) throws XMLSecurityException
	{
		logger.entering( this.getClass().getName() , "getAnyChildLength" , 
				new Object[]{ namespace , tagname } );
		// The -1 start value is never returned: both null cases throw, and otherwise getLength
		// supplies the result.
		int length = -1;
		if( namespace != null )
		{
			if( tagname != null )
			{
				length = this.getLength( namespace , tagname );
				logger.exiting( this.getClass().getName() , "getAnyChildLength" , length );
			}
			else
				throw new SigException( 200 , "tagname cannot be null" );
		}
		else
			throw new SigException( 200 , "namespace cannot be null" );
		return length;
	}

	/**
	 * 子要素を返す。
	 * 
	 * @param namespace 取得する子要素のネームスペース。
	 * @param tagname 取得する子要素のタグ名。
	 * @param index 取得する子要素のインデックス。
	 * @return Node 子要素のノード。該当する要素が存在しない場合はnullを返す。
	 * @throws XMLSecurityException
	 */
	public Node getAnyChild( String namespace , String tagname , int index ) throws XMLSecurityException
	{
		logger.entering( this.getClass().getName() , "getAnyChild" , 
				new Object[]{ namespace , tagname , index } );
		Element elem;
		Node retval = null;
		if( namespace != null )
		{
			if( tagname != null )
			{
				// index counts from zero among the direct children that match namespace and
				// tagname; a miss yields null rather than an exception.
				elem = this.getDirectChildElement( namespace , tagname , index );
				if( elem != null )
				{
					retval = elem;
				}
				logger.exiting( this.getClass().getName() , "getAnyChild" , retval );
			}
			else
				throw new SigException( 200 , "tagname cannot be null" );
		}
		else
			throw new SigException( 200 , "namespace cannot be null" );
		return retval;
	}

	/**
	 * 子要素を返す。
	 * 
	 * @param namespace 取得する子要素のネームスペース。
	 * @param tagname 取得する子要素のタグ名。
	 * @return Node[] 子要素のノードリスト。
	 * @throws XMLSecurityException
	 */
	public Node[] getAnyChild( String namespace , String tagname ) throws XMLSecurityException
	{
		logger.entering( this.getClass().getName() , "getAnyChild" , 
				new Object[]{ namespace , tagname } );
		// Example: with three matching children, length is 3 and the loop fills list[0] to
		// list[2], repeating the search for each index. With no match the result is an empty
		// array, not null. The null checks for namespace and tagname come from getAnyChildLength.
		int length = this.getAnyChildLength( namespace , tagname );
		Node[] list = new Node[length];
		for( int i = 0 ; i < length ; i++ )
			list[i] = this.getAnyChild( namespace , tagname , i );
		logger.exiting( this.getClass().getName() , "getAnyChild" , list );
		return list;
	}

	/**
	 * 子要素を削除する。<br>
	 * landaxmldsigライブラリ特有の子要素(PGPDataTypeCode、X509IssuerSerial、XPath等)は{@link XMLElementType}より継承されたnodeを使用すること。
	 * 
	 * @param node 削除する要素。
	 * @return 削除された要素。
	 * @throws XMLSecurityException
	 */
	public Node removeAnyChild( Node node ) throws XMLSecurityException , DOMException
	{
		logger.entering( this.getClass().getName() , "removeAnyChild" , 
				new Object[]{ node } );
		if( node != null )
		{
			try
			{
				// DOM removeChild throws DOMException when node is not a direct child of this
				// element; that case reaches callers as SigException instead.
				this.element.removeChild( node );
			}
			catch( DOMException e )
			{
				throw new SigException( 200 , "target node cannot be founded" );
			}
			logger.exiting( this.getClass().getName() , "removeAnyChild" , node );
		}
		else
			throw new SigException( 200 , "target node cannot be null"  );
		return node;
	}

	/**
	 * 子要素を削除する。
	 * 
	 * @param node 削除する要素。
	 * @return 削除された要素。
	 * @throws XMLSecurityException
	 */
	public XMLElementType removeAnyChild( XMLElementType node ) throws XMLSecurityException , DOMException
	{
		logger.entering( this.getClass().getName() , "removeAnyChild" , 
				new Object[]{ node } );
		if( node != null )
		{
			try
			{
				// Same conversion as the Node overload, applied to the wrapped element; the
				// wrapper passed in is what gets returned.
				this.element.removeChild( node.getElement() );
			}
			catch( DOMException e )
			{
				throw new SigException( 200 , "target node cannot be founded" );
			}
			logger.exiting( this.getClass().getName() , "removeAnyChild" , node );
		}
		else
			throw new SigException( 200 , "target node cannot be null"  );
		return node;
	}

	/**
	 * 指定された子要素が含まれているか。
	 * 
	 * @param namespace 子要素のネームスペース。
	 * @param name 子要素のタグ名。 
	 * @return <li>true : 子要素である/<li>false : 子要素ではない
	 */
	protected boolean isChild( String namespace , String name )
	{
		// Always true, matching the schema's any content: every namespace and name counts as a
		// permitted child of ds:Object.
		boolean retval = true;
		return retval;
	}
	
	/**
	 * MimeTypeをセットする。
	 * 
	 * @param mimeType MimeType
	 */
	public void setMimeType( String mimeType )
	{
		if( mimeType != null )
		{
			// The attribute is set without a namespace, as the schema declares it. A null argument
			// is ignored and leaves any existing value in place, so this setter cannot remove the
			// attribute.
			this.element.setAttributeNS( null , "MimeType" , mimeType );
		}
	}
	
	/**
	 * MimeTypeをゲットする。
	 */
	public String getMimeType()
	{
		// Read with a null namespace to match how setMimeType writes it.
		String mimeType = this.element.getAttributeNS( null , "MimeType" );
		return mimeType;
	}
	
	/**
	 * Encodingをセットする。
	 * 
	 * @param enc Encoding
	 */
	public void setEncoding( String enc )
	{
		if( enc != null )
		{
			// Follows the same null rule and unqualified attribute form as setMimeType.
			this.element.setAttributeNS( null , "Encoding" , enc );
		}
	}
	
	/**
	 * Encodingをゲットする。
	 */
	public String getEncoding()
	{
		// Read with a null namespace to match setEncoding.
		String enc = this.element.getAttributeNS( null , "Encoding" );
		return enc;
	}

}
