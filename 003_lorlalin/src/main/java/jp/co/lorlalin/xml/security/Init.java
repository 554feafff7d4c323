/*
 * Loads the library configuration once per class loader. It takes the first of two classpath
 * resources that exists, parses it with validation, and passes its sections to the logger,
 * JCAMapper, ImplementMapper and BehaviorMapper in that order. The mapper classes call init from
 * their static blocks, and getValue and getInstance call it again, so any of these entry points
 * triggers configuration.
 */
package jp.co.lorlalin.xml.security;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.lorlalin.xml.utils.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Init {
    private static boolean alreadyInitialized = false;
    private static final String FNAME = "/xmlsec_conf.xml";
    private static final String DFNAME = "/xmlsec_defaultConf.xml";
    private static final String LOG = "log";
    private static final  String PROVIDER = "providers";
    private static final String IMPL = "implement";
    private static final String BEHAVIOR = "behavior";
    private static final String HOME = "xmlsec.home";
    protected static Logger logger = null;

	public synchronized static void init() {
		String[] fList = {FNAME, DFNAME};
		if (!alreadyInitialized) {
			// The flag is set before any work, so the calls that reach init again from the
			// mappers' static blocks during configuration return at once (the lock is reentrant),
			// and a failed attempt is never retried.
			alreadyInitialized = true;
			try {
				int i =0;
				// FNAME comes first and DFNAME is read only when FNAME is absent; the break means
				// at most one file is used, and i equal to fList.length afterwards means neither
				// was found.
				for (i =0; i<fList.length; i++) {
					InputStream in = Init.class.getResourceAsStream(fList[i]);
					if (in == null) {
						continue;
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					factory.setValidating(true);
					try {
						// Parsers that do not know this schema-validation attribute reject it with
						// IllegalArgumentException, and parsing then continues with setValidating
						// alone.
						factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
					} catch (IllegalArgumentException e) {
						// ignore
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					XMLErrorHandler handler = new XMLErrorHandler();
					builder.setErrorHandler(handler);

					Document doc = builder.parse(new InputSource(in));
					NodeList list = doc.getElementsByTagName(LOG);
					if (list.getLength() > 0) {
						Element elem = (Element)list.item(0);
						String data = "";
						NodeList child = elem.getChildNodes();
						// Only TEXT_NODE children are joined, so CDATA sections, comments and
						// nested elements inside log are left out.
						for (int j=0; j<child.getLength(); j++) {
							Node node = child.item(j);
							if (node.getNodeType() == Node.TEXT_NODE) {
								data += node.getNodeValue();
							}
						}
						// log init
						Logger.readConfiguration(new ByteArrayInputStream(data.getBytes()));
					} else {
						System.out.println("Log Configuration failuer");
					}
					// The logger is fetched only after the log section has been applied, which is
					// why earlier failures go to System.out.
					logger = Logger.getLogger("jp.co.lorlalin.xml.security.Init");
					// init JCAMapper
					list = doc.getElementsByTagName(PROVIDER);
					if (list.getLength() > 0) {
						Element elem = (Element)list.item(0);
						JCAMapper.configure(elem);
					} else {
						logger.severe("Provider Configuration failuer");
					}
					// init ImplementMapper
					list = doc.getElementsByTagName(IMPL);
					if (list.getLength() > 0) {
						Element elem = (Element)list.item(0);
						ImplementMapper.configure(elem);
					} else {
						logger.severe("Implementation Configuration failuer");
					}
					// init BehaviorMapper
					list = doc.getElementsByTagName(BEHAVIOR);
					if (list.getLength() > 0) {
						Element elem = (Element)list.item(0);
						BehaviorMapper.getInstance().configure(elem);
					} else {
						logger.severe("Behavior Configuration failuer");
					}
					logger.info("Init complete");
					break;
				}
				if (i >= fList.length) {
					System.out.println("Configuration failuer(config file not found)");
				}
			}
			catch(Exception e) {
				// failure configure
				e.printStackTrace();
				System.out.println("Configuration failuer");
			}
		}
	}
}
