/*
 * A named logging channel decides whether a level is enabled, builds a LogRecord with the source
 * class and method, and hands it to its own handlers, or to its parent's handlers when it has
 * none. Instances are created and registered only through the static getLogger, which asks the
 * LogManager registry first. A logger with no level of its own takes its parent's answer in
 * isLoggable. The entering, exiting and throwing variants all follow the same steps: a level
 * check, a record built with a fixed "ENTRY", "RETURN" or "THROW" message, then log.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.util.ArrayList;
import java.util.List;

public class Logger {

	// Logger name.
	private final String fName;

	// Filter.
	private Filter fFilter = null;

	// Level.
	private Level fLevel = null;

	// Handlers.
	private final List fHandlers = new ArrayList();

	// Parent Logger.
	private Logger fParent = null;
	
	// Integer value of Level.OFF.
	private static final int fLevelOffValue = Level.OFF.intValue();

	protected Logger(String name) {
		
		fName = name;
		
	}

	/**
	 * Synchronized on the class and also on the manager, so two threads asking for the same new
	 * name receive the same instance.
	 */
	public static synchronized Logger getLogger(String name) {
		
		// If name is null, throw NullPointerException.
		if (name == null) {
			throw new NullPointerException("parameter is null.");
		}
		
		LogManager manager = LogManager.getLogManager();
		Logger logger = null;
		
		// Search LogManager instance about Logger.
		synchronized(manager) {
			Logger searchLogger = manager.getLogger(name);
			if (searchLogger == null) {
				
				// Create Logger and add LogManager instance.
				Logger newLogger = new Logger(name);
				// The parent is set before registration; addLogger sets the root as parent again
				// and applies any "<name>.level" property.
				newLogger.setParent(manager.getLogger(""));
				manager.addLogger(newLogger);
				
				// Get Logger instance from LogManager.
				logger = manager.getLogger(name);
			} else {
				// Get Logger instance from LogManager.
				logger = searchLogger;
			}
		}

		return logger;
	}

	public void setFilter(Filter newFilter)
	throws SecurityException {
		fFilter = newFilter;
	}

	/**
	 * get fFilter.
	 */
	public Filter getFilter() {
		return fFilter;
	}

	public void log(LogRecord record) {
		
		Handler[] handlers = null;
		
		if (record == null) {
			return;
		}
		
		// Checked again here because log can be called directly with a prepared record; logp and
		// the other variants have already checked before building one.
		if (!isLoggable(record.getLevel())) {
			return;
		}

		if (fFilter != null && !fFilter.isLoggable(record)) {
			return;
		}
		
		// Handlers are copied into an array under this logger's lock, so handlers added or removed
		// while publishing do not affect this call.
		handlers = getHandlers();
		if (handlers != null && handlers.length > 0) {
			for (int i=0; i<handlers.length; i++) {
				handlers[i].publish(record);
			}
		} else {
			// Falls back one level only: the parent's own handlers are used, but the parent's
			// level and filter are not consulted and its own parent is not tried. A logger from
			// getLogger with no handlers therefore publishes to the root's handlers.
			if (fParent != null) {
				handlers = fParent.getHandlers();
			} else {
				return;
			}
			if (handlers != null && handlers.length > 0) {
				for (int i=0; i<handlers.length; i++) {
					handlers[i].publish(record);
				}
			} else {
				return;
			}
		}

	}

	public void logp(Level level, String sourceClass, 
		String sourceMethod, String msg) {
		
		// Checked before the LogRecord is built, so a disabled level costs no allocation and uses
		// no sequence number; a null level also returns here.
		if (!isLoggable(level)) {
			return;
		}
		
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		
		log(record);
		
	}

	public void entering(String sourceClass, String sourceMethod) {
		// Every tracing call without a level argument uses FINER; the p-suffixed variants take the
		// level from the caller.
		enteringp(Level.FINER, sourceClass, sourceMethod);
	}

	public void entering(String sourceClass, String sourceMethod, Object param1) {
		enteringp(Level.FINER, sourceClass, sourceMethod, param1);
	}

	public void entering(String sourceClass, String sourceMethod, Object[] params) {
		enteringp(Level.FINER, sourceClass, sourceMethod, params);
	}

	public void exiting(String sourceClass, String sourceMethod) {
		exitingp(Level.FINER, sourceClass, sourceMethod);
	}
	public void exiting(String sourceClass, String sourceMethod, Object result) {
		exitingp(Level.FINER, sourceClass, sourceMethod, result);
	}

	public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
		throwingp(Level.FINER, sourceClass, sourceMethod, thrown);
	}

	public void enteringp(Level level, String sourceClass, String sourceMethod) {
		
		if (!isLoggable(level)) {
			return;
		}
		
		String msg = "ENTRY";
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		
		log(record);
		
	}

	public void enteringp(Level level, String sourceClass, String sourceMethod, Object param1) {
		// Wraps the single argument so that the record always carries its parameters as an array.
		Object[] obj = {param1};
		if (!isLoggable(level)) {
			return;
		}
		
		String msg = "ENTRY";
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setParameters(obj);
		
		log(record);
		
	}

	public void enteringp(Level level, String sourceClass, String sourceMethod, Object[] params) {
		
		if (!isLoggable(level)) {
			return;
		}
		
		String msg = "ENTRY";
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setParameters(params);
		
		log(record);
		
	}

	public void exitingp(Level level, String sourceClass, String sourceMethod) {
		
		if (!isLoggable(level)) {
			return;
		}
		
		String msg = "RETURN";
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		
		log(record);
		
	}
	public void exitingp(Level level, String sourceClass, String sourceMethod, Object result) {
		
		Object[] obj = {result};
		if (!isLoggable(level)) {
			return;
		}
		
		String msg = "RETURN";
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setParameters(obj);
		
		log(record);
		
	}

	public void throwingp(Level level, String sourceClass, String sourceMethod, Throwable thrown) {
		
		if (!isLoggable(level)) {
			return;
		}
		
		String msg = "THROW";
		LogRecord record = new LogRecord(level, msg);
		record.setLoggerName(fName);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setThrown(thrown);
		
		log(record);
		
	}
	
	/**
	 * set Level.
	 * @param Level : log level
	 */
	public void setLevel(Level newLevel) throws SecurityException {
		fLevel = newLevel;
	}

	/**
	 * get fLevel.
	 * @return Level : Level
	 */
	public Level getLevel() {
		return fLevel;
	}
	
	/** 
	 * Check level.
	 * @param Level : log level
	 * @return boolean : return true:loggable false:not loggable 
	 */
	public boolean isLoggable(Level level) {
		
		// A request at the OFF value is never loggable, even on a logger whose level lets
		// everything else through.
		if (level == null || level.intValue() == fLevelOffValue) {
			return false;
		}
		
		if (fLevel != null) {
			if (fLevel.intValue() == fLevelOffValue) {
				return false;
			}
			// A request is enabled when its level value is at least the logger's: with the logger
			// at 800, a request at 900 passes and one at 700 is rejected.
			if (fLevel.intValue() > level.intValue()) {
				return false;
			}
		} else {
			// With no level of its own, the logger lets its parent decide; a logger with neither a
			// level nor a parent logs nothing.
			if (fParent != null) {
				return fParent.isLoggable(level);
			}
			return false;
		}
	
		return true;
		
	}

	public String getName() {
		return fName;
	}

	public synchronized void addHandler(Handler handler)
	throws SecurityException {
		if (handler == null) {
			throw new NullPointerException("parameter is null.");
		}
		// Duplicates are allowed, so a handler added twice publishes each record twice.
		fHandlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler)
	throws SecurityException {
		if (handler == null) {
			throw new NullPointerException("parameter is null.");
		}
		// List.remove drops only the first occurrence that matches by equals.
		fHandlers.remove(handler);
	}

	public synchronized Handler[] getHandlers() {
		Handler[] handlers = new Handler[fHandlers.size()];
		handlers = (Handler[])fHandlers.toArray(handlers);
		return handlers;
	}

	public void setUseParentHandlers(boolean useParentHandlers) {
		throw new UnsupportedOperationException();
	}

	public boolean getUseParentHandlers() {
		throw new UnsupportedOperationException();
	}

	public Logger getParent() {
		throw new UnsupportedOperationException();
	}

	public void setParent(Logger parent) throws SecurityException {
		// Only the parent's handlers, and, when this logger has no level, the parent's level are
		// used; getParent is not available.
		fParent = parent;
	}

}
