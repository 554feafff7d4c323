/*
 * Singleton table from names to values, filled from the param elements of the behavior
 * configuration section and read through getValue.
 */
package jp.co.lorlalin.xml.security;

import java.util.Hashtable;

import jp.co.lorlalin.xml.utils.log.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BehaviorMapper {
	private static String className = "jp.co.lorlalin.xml.security.BehaviorMaper";
	private static BehaviorMapper mapper = null;
	private static Hashtable table = null;
	private static Logger logger = null;

    static {
    	Init.init();
    }

    private BehaviorMapper() {
    }

    public static BehaviorMapper getInstance() {
		if (mapper == null) {
			mapper = new BehaviorMapper();
			table = new Hashtable<String, Object>();
			logger = Logger.getLogger(className);
		}
		return mapper;
	}

	/**
	 * Needs getInstance to have run first, since that creates table and logger; a repeated name
	 * overwrites the earlier value, and a missing attribute is stored as an empty string.
	 */
	void configure(Element prop) {
		logger.entering(className, "configure", new Object[]{prop});
		Element elem;
		if (prop != null) {
		  NodeList list = prop.getElementsByTagName("param");
			for (int i=0; i<list.getLength(); i++) {
				elem = (Element)list.item(i);

				String name = elem.getAttribute("name");
				String value = elem.getAttribute("value");

				logger.info("put(" + name + " = " + value + ")");
				table.put(name, value);
			}
		}
		return;
	}

	public String getValue(String name) {
		logger.entering(className, "getValue", new Object[]{name});
		Init.init();
		// An unknown name gives null; a null name throws, because Hashtable rejects null keys.
		return (String)table.get(name);
	}
}
