/*
 * Keeps named sets of algorithm settings. Each map element in the providers section becomes one
 * instance, stored under its name attribute, that lists an algorithm name and a provider string
 * for each algorithm URI. Callers pick a set with getInstance and then look up a URI with
 * getProvider or getAlgorithmName.
 */
package jp.co.lorlalin.xml.security;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JCAMapper {
	private static final String ALGORITHM = "algorithm";
	private static final String URI = "uri";
	private static final String NAME = "name";
	private static final String PROVIDER = "provider";

	private static Hashtable _table = new Hashtable();

	private ParamList[] params = null;

	private static class ParamList {
		private String uri = null;
		private String algorithm = null;
		private String provider = null;

		public ParamList(String uri, String algorithm, String provider) {
			this.uri = uri;
			this.algorithm = algorithm;
			this.provider = provider;
		}

		public String getUri() {
			return uri;
		}

		public String getAlgorithm() {
			return algorithm;
		}

		public String getProvider() {
			return provider;
		}
	}

    static {
    	Init.init();
    }

    private JCAMapper(ParamList[] params) {
		this.params = params;
	}

    public static JCAMapper getInstance(String provider) {
    	JCAMapper mapper = null;

    	Init.init();
		// Guarded because Hashtable.get throws on a null key; null and unknown names both return
		// null.
		if (provider != null) {
			mapper = (JCAMapper)_table.get(provider);
		}
		return mapper;
	}

	static void configure(Element prop) {
		NodeList list;
		if (prop != null) {
			NodeList maps = prop.getElementsByTagName("map");
			for (int i=0; i<maps.getLength(); i++) {
				Element e1 = (Element)maps.item(i);
				String name = e1.getAttribute(NAME);
				list = e1.getElementsByTagName(ALGORITHM);
				// Sized from the algorithm count, so a map with no algorithm elements gets an
				// empty array and every lookup on it returns null; a repeated map name replaces
				// the earlier instance.
				JCAMapper.ParamList[] params = new JCAMapper.ParamList[list.getLength()];
				for (int j=0; j<list.getLength(); j++) {
					Element e2 = (Element)list.item(j);
					String uri = e2.getAttribute(URI);
					String alias = e2.getAttribute(NAME);
					String provider = e2.getAttribute(PROVIDER);
					params[j] = new ParamList(uri,alias,provider);
				}
				JCAMapper mapper = new JCAMapper(params);
				_table.put(name, mapper);
			}
		}
	}

	public String getProvider(String algorithmURI) {
		String provider = null;

		// Linear scan in which the first entry whose uri equals the argument wins: with entries
		// for U1 then U2, asking for U2 returns U2's provider after U1 fails to match. A missing
		// provider attribute yields an empty string, not null.
		for (int i=0; i<params.length; i++) {
			if (params[i].getUri().equals(algorithmURI)) {
				provider = params[i].getProvider();
				break;
			}
		}
		return provider;
	}

	public String getAlgorithmName(String algorithmURI) {
		String algorithm = null;

		for (int i=0; i<params.length; i++) {
			if (params[i].getUri().equals(algorithmURI)) {
				algorithm = params[i].getAlgorithm();
				break;
			}
		}
		return algorithm;
	}
}
