/*
 * Wraps a ds:DSAKeyValue element: the domain parameters P, Q and G and the public value Y as
 * CryptoBinary children. The DSAPublicKey constructor writes them in schema order; the Element
 * constructor reads them back (J, Seed and PgenCounter are optional and not used). getPublicKey
 * rebuilds a JCA DSA public key with the provider and algorithm the JCAMapper gives for the
 * xmldsig dsa URI.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLG;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLP;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLQ;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLY;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:DSAKeyValueTypeクラス。
 */
public abstract class DSAKeyValueType extends SigElementType
{
	private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	XMLP p = null;
	XMLQ q = null;
	XMLG g = null;
	XMLY y = null;

	/**
	 * コンストラクタ。
	 * 
	 * @param doc 要素を格納するXMLドキュメントを指定する。
	 * @param namespaces ネームスペース情報を指定する。
	 * @param pk DSA公開鍵。
	 * @throws XMLSecurityException
	 */
	public DSAKeyValueType( Document doc , Hashtable namespaces , DSAPublicKey pk ) throws XMLSecurityException
	{
		super( doc , namespaces );
		if( pk == null )
			throw new SigException( 105 , "DSAPublicKey cannot be null" );
		DSAParams params = pk.getParams();
		p = new XMLP( this.doc , this.getNamespaces() , params.getP() );
		this.element.appendChild( p.getElement() );
		q = new XMLQ( this.doc , this.getNamespaces() , params.getQ() );
		this.element.appendChild( q.getElement() );
		g = new XMLG( this.doc , this.getNamespaces() , params.getG() );
		this.element.appendChild( g.getElement() );
		y = new XMLY( this.doc , this.getNamespaces() , pk.getY() );
		this.element.appendChild( y.getElement() );
	}

	/**
	 * コンストラクタ。<br>
	 * 要素からのインスタンスを生成する。
	 * 
	 * @param elem インスタンス化する要素。
	 * @throws XMLSecurityException
	 */
	public DSAKeyValueType( Element elem ) throws XMLSecurityException
	{
		super( elem );
		Element child = this.getDirectChildElement( DSIG , "P" , 0 );
		if( child != null )
			p = new XMLP( child );
		child = this.getDirectChildElement( DSIG , "Q" , 0 );
		if( child != null )
			q = new XMLQ( child );
		child = this.getDirectChildElement( DSIG , "G" , 0 );
		if( child != null )
			g = new XMLG( child );
		child = this.getDirectChildElement( DSIG , "Y" , 0 );
		if( child == null || p == null || q == null || g == null )
			throw new SigException( 104 , "invalid child element" );
		y = new XMLY( child );
	}

	protected boolean isChild( String namespace , String name )
	{
		if( super.isChild( namespace , name ) )
			return true;
		return namespace.equals( DSIG ) && ( name.equals( "P" ) || name.equals( "Q" ) || name.equals( "G" )
				|| name.equals( "Y" ) || name.equals( "J" ) || name.equals( "Seed" ) || name.equals( "PgenCounter" ) );
	}

	/**
	 * 要素が格納しているP, Q, G, Yより{@link DSAPublicKey}を生成し、戻り値として返す。
	 * 
	 * @param mapper マッピング情報。
	 * @return DSA公開鍵。
	 */
	public PublicKey getPublicKey( JCAMapper mapper ) throws XMLSecurityException , InvalidKeySpecException , NoSuchAlgorithmException , NoSuchProviderException
	{
		DSAPublicKeySpec keySpec = new DSAPublicKeySpec( y.getBigInteger() , p.getBigInteger() , q.getBigInteger() , g.getBigInteger() );
		String provider = mapper.getProvider( DSIG + "dsa" );
		String algorithm = mapper.getAlgorithmName( DSIG + "dsa" );
		KeyFactory kf = KeyFactory.getInstance( algorithm , provider );
		return kf.generatePublic( keySpec );
	}
}
