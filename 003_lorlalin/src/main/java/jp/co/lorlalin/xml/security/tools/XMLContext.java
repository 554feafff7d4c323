/*
 * Finds an element by ID in a DOM document. It first asks the parser's own lookup, which only
 * knows attributes typed as ID. If that finds nothing, it scans for an attribute named "id" in any
 * letter case. The ID_Read value from BehaviorMapper sets the scan scope: every element, or with
 * "on" only elements in the XML Signature namespace.
 */
package jp.co.lorlalin.xml.security.tools;

import jp.co.lorlalin.xml.security.BehaviorMapper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * XMLContext class
 */
public class XMLContext {
	/** 
	 * get the element by ID
	 */
	protected static Element getElementById(Document doc,String id) {
		Element retval = doc.getElementById(id);

		if ( retval == null ) {			
			String id_read = BehaviorMapper.getInstance().getValue("ID_Read");
			if ( !id_read.equals("on")) {
				// retrieve all elements of the document
				NodeList list = doc.getElementsByTagName("*");
				for ( int i=0;i < list.getLength() && retval == null; i++ ) {
					Element elem = (Element)list.item(i);
					// retrieve the id of each document node and compare with the argument
					NamedNodeMap nnm = elem.getAttributes();
					for ( int j=0;j < nnm.getLength(); j++ ) {
						// getName gives the qualified name, so "Id" or "id" match but a prefixed
						// "wsu:Id" does not. The break plus the outer retval == null test make the
						// first match in document order win.
						if ( ((Attr)nnm.item(j)).getName().toUpperCase().equals("ID") ){
							if ( ((Attr)nnm.item(j)).getValue().equals(id) ) {
								retval = elem;
								break ;
							}
						}
					}
				}
			} else {
				// BehaviorMapperに「id_read=on」が設定されていた場合(ID属性を許容する場合)
				//
				// 「http://www.w3.org/2000/09/xmldsig#」のネームスペース内にあるID属性を検索
				// 
				// retrieve all elements in the xmldsig namespace
				NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","*");
				for ( int i=0;i < list.getLength() && retval == null; i++ ) {
					Element elem = (Element)list.item(i);
					// retrieve the id of each document node and compare with the argument
					NamedNodeMap nnm = elem.getAttributes();
					for ( int j=0;j < nnm.getLength(); j++ ) {
						if ( ((Attr)nnm.item(j)).getName().toUpperCase().equals("ID") ){
							if ( ((Attr)nnm.item(j)).getValue().equals(id) ) {
								retval = elem;
								break ;
							}
						}
					}
				}
			}	
		}
		return retval;
	}
}
