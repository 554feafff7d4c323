/*
 * Holds two lookup tables from an algorithm URI to an implementation class name, one for signature
 * algorithms and one for transforms. configure fills them once from the implement configuration
 * section, and the static getters read them. The values are class names kept as strings; nothing
 * here loads or instantiates a class.
 */
package jp.co.lorlalin.xml.security;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImplementMapper {
	private static final String ALGORITHM = "algorithm";
	private static final String URI = "uri";
	private static final String CLASSNAME ="class";

	private static ImplementMapper mapper = new ImplementMapper();
	private static Hashtable signatureHash = new Hashtable();
	private static Hashtable transformHash = new Hashtable();

	static {
    	Init.init();
    }

    private ImplementMapper() {
    }

    public static ImplementMapper getInstance() throws XMLSecurityException {
        return mapper;
    }

	public static void configure(Element props) {
		NodeList slist,tlist;
		if (props != null) {
			slist = props.getElementsByTagName("sigImplement");
			// Only the first sigImplement element is read, and each algorithm element beneath it
			// at any depth adds one entry; a later duplicate uri replaces the earlier class name.
			if (slist.getLength() >0) {
				Element elem = (Element)slist.item(0);
				NodeList list = elem.getElementsByTagName(ALGORITHM);
				for (int i=0; i<list.getLength(); i++) {
					Element algorithm = (Element)list.item(i);
					String uri = algorithm.getAttribute(URI);
					String className = algorithm.getAttribute(CLASSNAME);
					signatureHash.put(uri, className);
				}
			}
			tlist = props.getElementsByTagName("transformImplement");
			if (tlist.getLength() >0) {
				Element elem = (Element)tlist.item(0);
				NodeList list = elem.getElementsByTagName(ALGORITHM);
				for (int i=0; i<list.getLength(); i++) {
					Element algorithm = (Element)list.item(i);
					String uri = algorithm.getAttribute(URI);
					String className = algorithm.getAttribute(CLASSNAME);
					transformHash.put(uri, className);
				}
			}
		}
		return;
	}

	/**
	 * Returns null for a URI that was not configured; a null argument throws from Hashtable.
	 */
	public static String getSignatureClassName(String algorithmURI) {
		return (String)signatureHash.get(algorithmURI);
	}

	public static String getTransformClassName(String algorithmURI) {
		return (String)transformHash.get(algorithmURI);
	}
}
