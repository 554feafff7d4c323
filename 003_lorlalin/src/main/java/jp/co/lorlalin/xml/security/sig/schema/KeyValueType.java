/*
 * Wraps a ds:KeyValue element that holds one RSA or DSA key value. It can be built from an
 * existing XMLRSAKeyValue or XMLDSAKeyValue, from a JCA PublicKey, or by parsing an existing
 * element. Every building constructor first lets SigElementType create or attach the element, then
 * stores the key-value object in rsa or dsa and appends its element as the only child. The parsing
 * constructor fills whichever of the two fields it finds. getPublicKey later turns the stored
 * field back into a JCA key through a JCAMapper.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigKeyInfoException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLDSAKeyValue;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLRSAKeyValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:KeyValueTypeクラス。<br>
 * <pre>
 *     &lt;ds:KeyValue&gt;  &lt;br&gt;
 *        ( (&lt;ds:DSAKeyValue&gt;|&lt;ds:RSAKeyValue&gt;) | &lt;/anylt;) &lt;br&gt;
 *     &lt;/ds:KeyValue&gt; &lt;br&gt;
 * </pre>
 */
public abstract class KeyValueType extends SigElementType
{
 	/**
 	 * ds:DSAKeyValue。
 	 */
	XMLDSAKeyValue dsa = null;
	/**
	 * ds:RSAKeyValue。
	 */
	XMLRSAKeyValue rsa = null;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @param dsa 内部にセットするds:DSAKeyValueを指定する。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( Document doc , Hashtable namespaces , XMLDSAKeyValue dsa ) throws XMLSecurityException
	{
		super( doc , namespaces );
		// A null argument is rejected with SigException before anything is appended, so this
		// constructor never leaves the element empty; the same check recurs in the RSA
		// constructors below.
		if( dsa != null )
		{
			this.dsa = dsa;
			// DOM appendChild requires the child to belong to the same document as this element,
			// so dsa must have been created in doc.
			this.element.appendChild( dsa.getElement() );
		}
		else
			throw new SigException( 105 , "DSAKeyValue element cannot be null" );
	}
	
	/**
	 * コンストラクタ。<br>
	 * ドキュメントの参照をancestorより行う。
	 * 
	 * @param ancestor ドキュメントの参照を行う子孫要素を指定する。
	 * @param dsa 内部にセットするds:DSAKeyValueを指定する。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( XMLElementType ancestor , XMLDSAKeyValue dsa ) throws XMLSecurityException
	{
		// Same as the document-based form, except that the document and namespaces come from
		// ancestor through the superclass.
		super( ancestor );
		if( dsa != null )
		{
			this.dsa = dsa;
			this.element.appendChild( dsa.getElement() );
		}
		else
			throw new SigException( 105 , "DSAKeyValue element cannot be null" );
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @param rsa 内部にセットするds:RSAKeyValueを指定する。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( Document doc , Hashtable namespaces , XMLRSAKeyValue rsa ) throws XMLSecurityException
	{
		// Mirrors the DSA constructor: the non-null rsa is stored and its element becomes the only
		// child.
		super( doc , namespaces );
		if( rsa != null )
		{
			this.rsa = rsa;
			this.element.appendChild( rsa.getElement() );
		}
		else
			throw new SigException( 105 , "RSAKeyValue element cannot be null" );
	}

	/**
	 * コンストラクタ。<br>
	 * ドキュメントの参照をancestorより行う。
	 * 
	 * @param ancestor ドキュメントの参照を行う子孫要素を指定する。
	 * @param rsa 内部にセットするds:RSAKeyValueを指定する。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( XMLElementType ancestor , XMLRSAKeyValue rsa ) throws XMLSecurityException
	{
		super( ancestor );
		if( rsa != null )
		{
			this.rsa = rsa;
			this.element.appendChild( rsa.getElement() );
		}
		else
			throw new SigException( 105 , "RSAKeyValue element cannot be null" );
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @param pk 公開鍵。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( Document doc , Hashtable namespaces , PublicKey pk ) throws XMLSecurityException
	{
		super( doc , namespaces );
		// RSAPublicKey is tested before DSAPublicKey. A null pk matches neither instanceof test
		// and ends in the "Unsupported key type" exception, as does any other key family.
		if( pk instanceof RSAPublicKey )
		{
			// The child is built in this.doc with this element's namespaces, so it can be appended
			// without an import.
			this.rsa = new XMLRSAKeyValue( this.doc , this.getNamespaces() , (RSAPublicKey)pk );
			this.element.appendChild( rsa.getElement() );
		}
		else if( pk instanceof DSAPublicKey )
		{
			this.dsa = new XMLDSAKeyValue( this.doc , this.getNamespaces() , (DSAPublicKey)pk );
			this.element.appendChild( dsa.getElement() );
		}
		else
		{
			throw new SigException( 105 , "Unsupported key type" );
		}
		
	}

	/**
	 * コンストラクタ。<br>
	 * ドキュメントの参照をancestorより行う。
	 * 
	 * @param ancestor ドキュメントの参照を行う子孫要素を指定する。
	 * @param pk 公開鍵。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( XMLElementType ancestor , PublicKey pk ) throws XMLSecurityException
	{
		super( ancestor );
		// Same dispatch as the document-based PublicKey constructor; here this.doc comes from
		// ancestor.
		if( pk instanceof RSAPublicKey )
		{
			this.rsa = new XMLRSAKeyValue( this.doc , this.getNamespaces() , (RSAPublicKey)pk );
			this.element.appendChild( rsa.getElement() );
		}
		else if( pk instanceof DSAPublicKey )
		{
			this.dsa = new XMLDSAKeyValue( this.doc , this.getNamespaces() , (DSAPublicKey)pk );
			this.element.appendChild( dsa.getElement() );
		}
		else
		{
			throw new SigException( 105 , "Unsupported key type" );
		}
	}

	/**
	 * コンストラクタ。<br>
	 * 要素からのインスタンスを生成する。
	 * 
	 * @param elem インスタンス化する要素。
	 * @throws XMLSecurityException
	 */
	public KeyValueType( Element elem ) throws XMLSecurityException
	{
		super( elem );
		Element child;
		//RSAキーの取得
		child = this.getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#" , "RSAKeyValue" , 0 );
		if( child != null )
		{
			rsa = new XMLRSAKeyValue( child );
		}
		
		//DSAキーの取得
		child = this.getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#" , "DSAKeyValue" , 0 );
		if( child != null )
		{
			dsa = new XMLDSAKeyValue( child );
		}
	}

	/**
	 * 指定された子要素が含まれているか。
	 * 
	 * @param namespace 子要素のネームスペース。
	 * @param name 子要素のタグ名。
	 * @return true : 子要素である/false : 子要素ではない
	 */
	protected boolean isChild( String namespace , String name )
	{
		boolean retval = false;
		// Accepts whatever the superclass accepts, plus DSAKeyValue and RSAKeyValue in the xmldsig
		// namespace, plus any name from another namespace (the schema's any branch). Other xmldsig
		// names are rejected, and namespace must be non-null because equals is called on it.
		if( super.isChild( namespace , name ) )
			retval = true;
		else if( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) && name.equals( "DSAKeyValue" ) )
			retval = true;
		else if( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) && name.equals( "RSAKeyValue" ) )
			retval = true;
		else if( !namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) )
			retval = true;
		return retval;
	}
	
	/**
	 * 要素に埋め込まれたキーのタイプに従い RSAPublicKey 又は DSAPublicKeyを 戻り値として返す。
	 * 
	 * @param mapper マッピング情報。
	 * @return PublicKey RSAキーの場合は{@link RSAPublicKey }、DSAキーの場合は{@link DSAPublicKey }。
	 * @throws XMLSecurityException
	 * @throws SigKeyInfoException
	 */
	public PublicKey getPublicKey( JCAMapper mapper ) throws XMLSecurityException , SigKeyInfoException , InvalidKeySpecException , NoSuchAlgorithmException , NoSuchProviderException
	{
		logger.entering( this.getClass().getName() , "getPublicKey" , 
				new Object[]{ mapper } );
		PublicKey key = null;
		// A null mapper is rejected up front. rsa is checked before dsa, so when the parsed
		// element held both children the RSA key is returned.
		if( mapper != null )
		{
			if( rsa != null )
			{
				key = rsa.getPublicKey( mapper );
			}
			else if( dsa != null )
			{
				key = dsa.getPublicKey( mapper );
			}
			logger.exiting( this.getClass().getName() , "getPublicKey" , key );
		}
		else
		{
			throw new SigKeyInfoException( 200 , "JCAMapper cannot be null" );
		}
		return key;
	}

}
