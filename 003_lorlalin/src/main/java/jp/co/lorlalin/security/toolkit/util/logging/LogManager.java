/*
 * Keeps one process-wide registry of named loggers, holding them through weak references so that
 * unused loggers can be collected, and configures it from a properties file. The first
 * getLogManager call loads that file, then sets the root logger's level and handlers.
 * Logger.getLogger goes through this registry to find or register a logger, and addLogger makes
 * each new logger a child of the root and applies any "<name>.level" property. The root logger is
 * created once and shared through a static field, and a shutdown hook closes the handlers of every
 * logger that is still reachable.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public class LogManager {

	// Logger of the Root.
	private static Logger fRootLogger = null;
	
	//LoggersList.
	private final Hashtable fLoggers;

	// LogManager.
	private static LogManager fLogManager = new LogManager();

	// Properties.
	private Properties fProperties = null;

	// Root logger level used when the properties give none.
	private static final Level fDefaultLoggerLevel = Level.INFO;
	
	protected LogManager() {
		
		// Create hash-table.
		fLoggers = new Hashtable();
		
		// Create RootLogger.
		fRootLogger = new Logger("");
		// Set before any file is read, so a logger whose own level is null still has an effective
		// level through the root while configuration is pending or has failed.
		fRootLogger.setLevel(Level.INFO);
		
		// Set RootLogger to LoggersList.
		WeakReference ref = new WeakReference(fRootLogger);
		// The root is stored under the empty name, which is why configureRootLogger looks up the
		// key ".level" and Logger.getLogger uses getLogger("") as the parent.
		fLoggers.put(fRootLogger.getName(), ref);
		
		// Release the log handlers when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Runs at JVM exit so that every handler's close runs even when the application never
			// closes it.
			public void run() {
				closeAllHandlers();
			}
		});
		
	}

	public static synchronized LogManager getLogManager() {
		// Reading is retried on every call until it succeeds: if the file cannot be opened,
		// readConfiguration throws before fProperties is set, the exception is swallowed, and the
		// manager is returned unconfigured with the root at INFO.
		if (fLogManager.fProperties == null) {
			try {
				fLogManager.readConfiguration();
				// Must follow readConfiguration because it takes the root level and the handler
				// list from the loaded properties.
				fLogManager.configureRootLogger();
			} catch (IOException e) { 
			} catch (SecurityException e) {
			} catch (Exception e) {
			}
		}
		return fLogManager;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l)
	throws SecurityException
	{
		throw new UnsupportedOperationException();
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	throws SecurityException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Add Logger to LoggersList.
	 * @param logger add Logger
	 * @return return true:success false:fail
	 */
	public synchronized boolean addLogger(Logger logger) {
		
		if (logger == null) {
			return false;
		}
		
		String name = logger.getName();

		// Check the logger is or not in the LoggersList.
		if (getLogger(name) != null) {
			return false;
		}

		// Add to LoggersList.
		WeakReference ref = new WeakReference(logger);
		synchronized(fLoggers) {
			fLoggers.put(name, ref);
		}
		
		// Set parent of Root to parent of the logger.
		logger.setParent(fRootLogger);
		
		// Set level of the logger from properties.
		Level level = getLevelProperty(name);
		if (level != null) {
			logger.setLevel(level);
		}
		
		return true;
	}

	/**
	 * Search Logger in the LoggersList.
	 * @param name search word
	 * @return return Logger:success null:fail
	 */
	public Logger getLogger(String name) {
		
		if (name == null) {
			return null;
		}

		Logger result;
		// Search Logger.
		WeakReference ref = (WeakReference)fLoggers.get(name);
		if (ref != null) {
			// Null when the logger has been garbage-collected, even though its name is still a
			// key.
			result = (Logger)ref.get();
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * @return LoggersList.
	 */
	public Enumeration getLoggerNames() {
		// Keys include names whose loggers were collected, since this class never removes entries.
		return fLoggers.keys();
	}

	public void readConfiguration() 
	throws java.io.FileNotFoundException, java.io.IOException, SecurityException {
		
		// Read property file.
		String configFileProperty = 
			"jp.co.lorlalin.security.toolkit.util.logging.config.file";
		FileInputStream fis;
		
		String configFilename = System.getProperty(configFileProperty);
		if (configFilename != null) {
			// The system property, when set, names the file directly; otherwise
			// lib/logging.properties under java.home is used.
			fis = new FileInputStream(configFilename);
		} else {
			String javaHome = System.getProperty("java.home");
			File f = new File(javaHome, "lib");
			f = new File(f, "logging.properties");
			fis = new FileInputStream(f);
		}
		
		if (fis == null)
			return;
		
		// The stream is closed whether loading succeeds or throws.
		try {
			readConfiguration(fis);
		} finally {
			fis.close();
		}

	}

	public void reset() throws SecurityException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Read property file.
	 * @param ins properties.
	 */
	public void readConfiguration(InputStream ins) throws java.io.IOException, SecurityException {

		// Load properties.
		Properties properties = new Properties();
		properties.load(ins);
		// Assigned only after load succeeds, so a malformed stream leaves the earlier properties
		// in place.
		fProperties = properties;

		// Get configuration classes.
		String configClassName = 
			properties.getProperty("config");
		
		if (configClassName == null)
			return;
		
		StringTokenizer configClasses = 
			new StringTokenizer(configClassName, ",");
		
		// do for each configuration class.
		while (true) {
			try {
				String classname = configClasses.nextToken();
				// Each comma-separated class named by "config" is instantiated through its
				// no-argument constructor; a class that fails to load or construct is skipped and
				// the rest still run, and the loop ends when nextToken runs out of tokens.
				Class.forName(classname).newInstance();
			} catch (NoSuchElementException ne) {
				break;
			} catch (Exception e) {
				// Do Nothing
			}
		}
		
	}

	/**
	 * Get property.
	 * @param name search word
	 * @return String : success null:fail
	 */
	public String getProperty(String name) {
		if (fProperties != null)
			return fProperties.getProperty(name);
		return null;
	}

	public void checkAccess() throws SecurityException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Get level from property file.
	 * @param name search word
	 * @return return Level:success null:fail
	 */
	Level getLevelProperty(String name) {
		
		if (name == null) {
			return null;
		}
		
		String value = getProperty(name + ".level");
		if (value != null) {
			Level level;
			try {
				level = Level.parse(value);
			} catch(Exception e) {
				level = null;
			}
			return level;
		} else {
			return null;
		}
	}
	
	private void configureRootLogger() {
		// A missing or unparsable ".level" value falls back to fDefaultLoggerLevel.
		Level level = getLevelProperty("");
		if (level != null) {
			fRootLogger.setLevel(level);
		} else {
			fRootLogger.setLevel(fDefaultLoggerLevel);
		}
		
		String strHandlers = getProperty("handlers");
		if (strHandlers == null)
			return;
		
		StringTokenizer handlers = new StringTokenizer(strHandlers, ",");
		
		while (true) {
			try {
				String classname = handlers.nextToken();
				// Handlers listed under "handlers" are attached to the root only, which is where
				// Logger.log falls back when a logger has none of its own; a class that fails to
				// load or is not a Handler is skipped.
				Handler handler = (Handler)Class.forName(classname).newInstance();
				fRootLogger.addHandler(handler);
			} catch (NoSuchElementException ne) {
				break;
			} catch (Exception e) {
				// Do Nothing
			}
		}
	
	}
	
	/**
	 * Close Handlers in the LoggersList.
	 */
	private void closeAllHandlers() {
		synchronized(fLoggers) {
			for (Iterator loggerIterator = 
				fLoggers.values().iterator(); loggerIterator.hasNext();) {
				WeakReference ref = (WeakReference)loggerIterator.next();
				// Collected loggers are skipped; holding the table's lock keeps addLogger from
				// changing it during the walk.
				Logger logger = (Logger)ref.get();
				if (logger != null) {
					Handler[] handlerArray = logger.getHandlers();
					for (int i = 0; i < handlerArray.length; i++) {							
						handlerArray[i].close();
					};
				}
			}
		};
	}

}
