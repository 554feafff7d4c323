/*
 * Base for ds:CanonicalizationMethod elements, which name their canonicalization algorithm by URI
 * in the Algorithm attribute. A new element gets that attribute as soon as it is built, from the
 * given URI or, in the two-argument constructor, from inclusive C14N without comments. A parsed
 * element is only wrapped, and getAlgorithm reads the attribute back.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:CanonicalizationMethodTypeクラス。<br>
 * Algorithm属性に正規化アルゴリズムのURIを持つ。
 */
public abstract class CanonicalizationMethodType extends SigElementType 
{
	/**
	 * コンストラクタ。既定の正規化(C14N、コメントなし)を指定する。
	 */
	public CanonicalizationMethodType(Document doc, Hashtable nsArray)
		throws XMLSecurityException
	{
		this(doc, nsArray, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
	}
	
	public CanonicalizationMethodType(Document doc, Hashtable nsArray, String canonicalizationURI)
		throws XMLSecurityException
	{
		super(doc, nsArray);
		// The base constructor has already created the element, so a null URI throws SigException
		// 105 only after that.
		if (canonicalizationURI != null) {
			element.setAttribute("Algorithm", canonicalizationURI);
		}
		else {
			throw new SigException(
				105, "canonicalization algorithm cannot be null");
		}
	}
	
	public CanonicalizationMethodType(Element elem)
		throws XMLSecurityException
	{
		super(elem);
	}
	
	/**
	 * 正規化アルゴリズムのURIを取得する。
	 */
	public String getAlgorithm()
	{
		// Per DOM getAttribute, a parsed element with no Algorithm attribute yields an empty
		// string here, not null.
		return element.getAttribute("Algorithm");
	}
}
