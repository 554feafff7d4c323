/*
 * Wraps a ds:PGPData element. The three constructors only delegate to SigElementType: one creates
 * a fresh element in a given document with namespaces, one takes the document and namespaces from
 * an ancestor, and one wraps an existing element.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLPGPKeyID;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLPGPKeyPacket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:PGPDataTypeクラス。<br>
 * <pre>
 * 	&lt;ds:PGPData&gt;  &lt;br&gt;
 *      ( ( ds:PGPKeyID , ds:PGPKeyPacket?) | ds:PGPKeyPacket ) &lt;br&gt;
 *     ( any )* &lt;br&gt;
 * &lt;/ds:PGPData&gt; &lt;br&gt;
 * </pre>
 * 
 */
public abstract class PGPDataType extends SigElementType
{
	/**
	 * ds:PGPKeyID。
	 */
	XMLPGPKeyID keyId = null;
	/**
	 * ds:PGPKeyPacket。
	 */
	XMLPGPKeyPacket keyPacket = null;
	
	/**
	 * ds:PGPDataTypeを生成する。
	 *
	 */
	public PGPDataType( Document doc , Hashtable namespaces ) throws XMLSecurityException
	{
		super( doc , namespaces );
	}

	/**
	 * ds:PGPDataTypeを生成する。
	 *
	 */
	public PGPDataType( XMLElementType ancestor ) throws XMLSecurityException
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
	public PGPDataType( Element elem ) throws XMLSecurityException
	{
		// The existing element's children are not parsed here, so keyId and keyPacket stay null
		// after this constructor.
		super( elem );
	}
}
