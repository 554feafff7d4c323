/*
 * Wraps a ds:RSAKeyValue element that holds an RSA key's modulus and public exponent as XMLModulus
 * and XMLExponent children. The RSAPublicKey constructors write both children in schema order. The
 * Element constructor reads them back and requires both. getPublicKey rebuilds a JCA RSA public
 * key from the two stored values, using the provider and algorithm name a JCAMapper supplies for
 * the xmldsig rsa URI. The constructors that take no key leave both fields null.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLExponent;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLModulus;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:RSAKeyValueTypeクラス。<br>
 * <pre>
 * 	&lt; ds:RSAKeyValue &gt; <br>
 *         &lt; ds:Modulus &gt; base64Binary &lt; /ds:Modulus &gt; <br>
 *         &lt; ds:Exponent &gt; base64Binary &lt; /ds:Exponent &gt; <br>
 *     &lt; /ds:RSAKeyValue &gt; <br>
 * </pre>
 */
public abstract class RSAKeyValueType extends SigElementType
{
	/**
	 * ds:Modulusランダムな値で生成された合成数
	 */
	XMLModulus modulus = null;
	/**
	 * ds:Exponentモジュラス暗号演算の幂乗
	 */
	XMLExponent exponent = null;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @throws XMLSecurityException
	 */
	public RSAKeyValueType( Document doc , Hashtable namespaces ) throws XMLSecurityException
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
	public RSAKeyValueType( XMLElementType ancestor ) throws XMLSecurityException
	{
		super( ancestor );
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @param pk RSA公開鍵。
	 * @throws XMLSecurityException
	 */
	public RSAKeyValueType( Document doc , Hashtable namespaces , RSAPublicKey pk ) throws XMLSecurityException
	{
		super( doc , namespaces );
		// Modulus is appended before Exponent because the schema fixes that order. A null key
		// throws SigException before any child is created.
		if( pk != null )
		{
			//modulusの設定
			modulus = new XMLModulus( this.doc , this.getNamespaces() , pk.getModulus() );
			this.element.appendChild( modulus.getElement() );
			//exponentの設定
			exponent = new XMLExponent( this.doc , this.getNamespaces() , pk.getPublicExponent() );
			this.element.appendChild( exponent.getElement() );
		}
		else
			throw new SigException( 105 , "RSAPublicKey cannot be null" );
	}
	
	/**
	 * コンストラクタ。<br>
	 * ドキュメントの参照をancestorより行う。
	 * 
	 * @param ancestor ドキュメントの参照を行う子孫要素を指定する。
	 * @param pk RSA公開鍵。
	 * @throws XMLSecurityException
	 */
	public RSAKeyValueType( XMLElementType ancestor , RSAPublicKey pk ) throws XMLSecurityException
	{
		super( ancestor );
		// Same as the document-based key constructor, but this.doc and the namespaces come from
		// ancestor.
		if( pk != null )
		{
			//modulusの設定
			modulus = new XMLModulus( this.doc , this.getNamespaces() , pk.getModulus() );
			this.element.appendChild( modulus.getElement() );
			//exponentの設定
			exponent = new XMLExponent( this.doc , this.getNamespaces() , pk.getPublicExponent() );
			this.element.appendChild( exponent.getElement() );
		}
		else
			throw new SigException( 105 , "RSAPublicKey cannot be null" );
	}
	
	/**
	 * コンストラクタ。<br>
	 * 要素からのインスタンスを生成する。
	 * 
	 * @param elem インスタンス化する要素。
	 * @throws XMLSecurityException
	 */
	public RSAKeyValueType( Element elem ) throws XMLSecurityException
	{
		super( elem );
		Element child;
		//modulusの取得
		child = this.getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#" , "Modulus" , 0 );
		if( child != null )
		{
			modulus = new XMLModulus( child );
			//exponentの取得
			child = this.getDirectChildElement( "http://www.w3.org/2000/09/xmldsig#" , "Exponent" , 0 );
			if( child != null )
			{
				exponent = new XMLExponent( child );
			}
			else
				throw new SigException( 104 , "invalid child element" );
		}
		else
			throw new SigException( 104 , "invalid child element" );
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
		// Unlike KeyValueType, no branch admits other namespaces: only what the superclass allows,
		// plus Modulus and Exponent, counts as a child.
		if( super.isChild( namespace , name ) )
			retval = true;
		else if( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) && name.equals( "Modulus" ) )
			retval = true;
		else if( namespace.equals( "http://www.w3.org/2000/09/xmldsig#" ) && name.equals( "Exponent" ) )
			retval = true;
		return retval;
	}
	
	/**
	 * 要素が格納しているMofulus及びExponentより{@link RSAPublicKey }を生成し、戻り値として返す。
	 * 
	 * @param mapper マッピング情報。
	 * @return RSAPublicKey 生成されたRSA公開鍵。
	 * @throws XMLSecurityException
	 */
	public PublicKey getPublicKey( JCAMapper mapper ) throws XMLSecurityException , InvalidKeySpecException , NoSuchAlgorithmException , NoSuchProviderException
	{
		PublicKey key = null;
		// Both fields must already be set, which the key and Element constructors ensure. mapper
		// must be non-null because it is used without a check.
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec( this.modulus.getBigInteger() , this.exponent.getBigInteger() );
		String provider = mapper.getProvider( "http://www.w3.org/2000/09/xmldsig#rsa" );
		String algorithm = mapper.getAlgorithmName( "http://www.w3.org/2000/09/xmldsig#rsa" );
		// KeyFactory.getInstance throws NoSuchAlgorithmException or NoSuchProviderException when
		// the mapped names are not available. generatePublic throws InvalidKeySpecException if the
		// provider rejects the spec. All three reach the caller unchanged.
		KeyFactory kf = KeyFactory.getInstance( algorithm , provider );
		key = kf.generatePublic( keySpec );
		return key;
	}


}
