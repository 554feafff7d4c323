/*
 * Logger subclass whose instances come from a static name-keyed cache and share one set of
 * handlers built from properties loaded by readConfiguration. init reads the handlers property
 * only on its first call, so configuration loaded later does not change the handlers. getLogger_2
 * builds each new logger, applies levels configured for its dotted ancestors, and attaches the
 * shared handlers.
 */
package jp.co.lorlalin.xml.utils.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import jp.co.lorlalin.xml.security.Init;

public class Logger extends java.util.logging.Logger {
	/**
	 * Cache of created loggers; a repeated name returns the same instance.
	 */
	private static Hashtable _table = new Hashtable();
	private static Properties _props = new Properties();
	private static boolean alreadyInitialized = false;
	/**
	 * Built once by init and attached to every new logger.
	 */
	private static Handler[] handlers = null;

	protected Logger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	/**
	 * Runs Init.init on every call but builds the handlers only once; synchronized so concurrent
	 * first calls do not both build them.
	 */
	public static synchronized void init() {
		Init.init();
		if (!alreadyInitialized) {
			alreadyInitialized = true;

			// build the shared handlers listed in the "handlers" property
			String str[] = getProperty("handlers").split(",");
			handlers = new Handler[str.length];
			for (int i = 0; i < str.length; i++) {
				try {
					
					String hname = str[i].trim();

					// Only these two JDK handler class names are recognized; any other name leaves
					// its entry null.
					if (hname.compareTo("java.util.logging.ConsoleHandler")==0) {
						Level level = getLevelProperty(hname+".level", Level.INFO);
						Formatter formatter =
							getFormatterProperty(hname+".formatter", new SimpleFormatter());
						handlers[i] = new ConsoleHandler();
						handlers[i].setLevel(level);
						handlers[i].setFormatter(formatter);
					}
					else if (hname.compareTo("java.util.logging.FileHandler")==0) {						
						// Defaults: pattern %h/java%u.log, a 1000000-byte limit, one file, no
						// append, INFO level and SimpleFormatter.
						String pattern = getStringProperty(hname+".pattern", "%h/java%u.log");
						int limit = getIntProperty(hname+".limit", 1000000);
						int count = getIntProperty(hname+".count", 1);
						boolean append = getBooleanProperty(hname+".append", false);
						Level level = getLevelProperty(hname+".level", Level.INFO);
						Formatter formatter =
							getFormatterProperty(hname+".formatter", new SimpleFormatter());
						handlers[i] = new FileHandler(pattern, limit, count, append);
						handlers[i].setLevel(level);
						handlers[i].setFormatter(formatter);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					// We got one of a variety of exceptions in creating the
					// class or creating an instance.
					// Drop through.
				}
			}
		}
	}

	public static Logger getLogger_2(String name) {
		init();
		Logger l = (Logger) _table.get(name);
		if (l == null) {
			l = new Logger(name, null);
			l.setUseParentHandlers(true);
			// apply the levels configured for the ancestor names
			for (int ix = 1, k; (k = name.indexOf(".", ix)) > 0; ix = k + 1) {
				String key = name.substring(0, k);
				Level level = getLevelProperty(key + ".level", null);
				if (level != null) {
					l.setLevel(level);
				}
			}
			for (int i = 0; i < handlers.length; i++) {
				l.addHandler(handlers[i]);
			}
			_table.put(name, l);
			return l;
		}
		else {
			return l;
		}
	}

	/**
	 * Adds to the shared properties; keys already loaded are overwritten, not cleared.
	 */
	public static void readConfiguration(InputStream ins) throws IOException, SecurityException {
		_props.load(ins);
	}

	static String getProperty(String name) {
		return _props.getProperty(name);
	}

	/**
	 * Returns the trimmed value, or def when the key is absent.
	 */
	static String getStringProperty(String name, String def) {
		String val = getProperty(name);
		if (val == null) {
			return def;
		}
		else {
			return val.trim();
		}
	}

	/**
	 * Unparsable values fall back to def instead of throwing.
	 */
	static int getIntProperty(String name, int def) {
		String val = getProperty(name);
		if (val == null) {
			return def;
		}
		try {
			return Integer.parseInt(val.trim());
		}
		catch (Exception ex) {
			return def;
		}
	}

	static boolean getBooleanProperty(String name, boolean def) {
		String val = getProperty(name);
		if (val == null) {
			return def;
		}
		// Case-insensitive; accepts true/false and 1/0, anything else gives def.
		val = val.toLowerCase();
		if (val.equals("true") || val.equals("1")) {
			return true;
		}
		else if (val.equals("false") || val.equals("0")) {
			return false;
		}
		else {
			return def;
		}
	}

	/**
	 * Level.parse accepts level names such as INFO or numeric values; bad input gives def.
	 */
	static Level getLevelProperty(String name, Level def) {
		String val = getProperty(name);
		if (val == null) {
			return def;
		}
		try {
			return Level.parse(val.trim());
		}
		catch (Exception ex) {
			return def;
		}
	}

	/**
	 * Instantiates the named class through the system class loader with its no-argument
	 * constructor; any failure, including a class that is not a Formatter, returns def.
	 */
	static Formatter getFormatterProperty(String name, Formatter def) {
		String val = getProperty(name);
		try {
			if (val == null) {
				return def;
			}
			else {
				ClassLoader cl = ClassLoader.getSystemClassLoader();

				Class clz = cl.loadClass(val);
				return (Formatter) clz.newInstance();
			}
		}
		catch (Exception ex) {
			return def;
		}
	}

	/**
	 * Hides the JDK static getLogger, so calls made through this class return the cached subclass
	 * instance.
	 */
	public static Logger getLogger(String str) {
		
		return getLogger_2(str);
	}
	
}
