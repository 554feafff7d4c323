/*
 * Carries one log event, with its level, message, source, parameters and thrown object, from a
 * Logger to its handlers. Each record is stamped at construction with a process-wide sequence
 * number, a small per-thread ID and the current time. Every field has a setter, but only the
 * constructor and setLevel check their argument.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.io.Serializable;

public class LogRecord implements Serializable {

	// Log level.
	private Level fLevel;

	// Log message.
	private String fMessage;
	
	// Logger Name.
	private String fLoggerName;
	
	// Log No.
	private long fSequenceNumber;
	
	// Source class name.
	private String fSourceClassName;
	
	// Source method name.
	private String fSourceMethodName;
	
	// Parameters.
	private Object[] fParameters;
	
	// Thread ID.
	private int fThreadID;
	
	// Time.
	private long fMilis;
	
	// Thrown object.
	private Throwable fThrown;
	
	// Log No.
	private static long fCurrentSequenceNumber = 0;

	// Log No. Lock.
	private static final Object fCurrentSequenceNumberLock = new Object();
	
	// Thread ID.
	private static int fCurrentThreadIDCounter = 10;
	
	// Thread local thread ID.
	private static ThreadLocal fCurrentThreadID = new ThreadLocal() {
	
		// Runs once per thread, on that thread's first record; it is synchronized on this single
		// ThreadLocal object, so two threads never draw the same number. The first thread to log
		// gets 10, the next distinct thread 11, and so on.
		protected synchronized Object initialValue() {
			return new Integer(fCurrentThreadIDCounter++);
		}
		
	};
	
	//
	// Constructor.
	//
	public LogRecord(Level level, String msg) {
		
		if (level == null){
			throw new NullPointerException("Not Input Level");
		}
	
		// A record must carry a level other than ALL or OFF; setLevel applies the same rule.
		if (level == Level.ALL || level == Level.OFF) {
			throw new IllegalArgumentException("Illegal Input Level");
		}

		fLevel = level;
		
		fMessage = msg;
		
		synchronized (fCurrentSequenceNumberLock) {
			// The lock keeps numbers unique and increasing across threads: the first record ever
			// created gets 0 and the next gets 1.
			fSequenceNumber = fCurrentSequenceNumber++;
		}
		
		// The ID comes from the ThreadLocal above rather than from the Thread object, so it stays
		// the same for the thread's whole life but is unrelated to Thread.getId.
		fThreadID = ((Integer)fCurrentThreadID.get()).intValue();
		
		// Creation time in milliseconds since the epoch, taken when the record is built rather
		// than when a handler publishes it.
		fMilis = System.currentTimeMillis();
		
		fLoggerName = null;
		fSourceClassName = null;
		fSourceMethodName = null;
		fParameters = null;
		fThrown = null;
		
	}
	
	/**
	 * get Logger Name.
	 * @return String : loggername
	 */
	public String getLoggerName() {
		return fLoggerName;
	}
	
	/**
	 * set Logger Name.
	 * @param String : loggername
	 */
	public void setLoggerName(String name) {
		fLoggerName = name;
	}
	
	/**
	 * get Level.
	 * @return Level
	 */
	public Level getLevel() {
		return fLevel;
	}
	
	/**
	 * set Level.
	 * @param Level : log level
	 */
	public void setLevel(Level level) {
		
		if (level == null) {
			throw new NullPointerException("Not Input Level");
		}
	
		if (level == Level.ALL || level == Level.OFF) {
			throw new IllegalArgumentException("Illegal Input Level");
		}
		
		fLevel = level;
		
	}
	
	/**
	 * get Sequence Number.
	 * @return long : Sequence Number
	 */
	public long getSequenceNumber() {
		return fSequenceNumber;
	}
	
	/**
	 * set Sequence Number.
	 * @param long : Sequence Number
	 */
	public void setSequenceNumber(long seq) {
		// Overwrites the stamped number; nothing checks for uniqueness afterwards.
		fSequenceNumber = seq;
	}
	
	/**
	 * get Source Class Name.
	 * @return String : Class Name
	 */
	public String getSourceClassName() {
		return fSourceClassName;
	}
	
	/**
	 * set Source Class Name.
	 * @param String : Class Name
	 */
	public void setSourceClassName(String sourceClassName) {
		fSourceClassName = sourceClassName;
	}
	
	/**
	 * get Source Method Name.
	 * @return String : Method Name
	 */
	public String getSourceMethodName() {
		return fSourceMethodName;
	}
	
	/**
	 * set Source Method Name.
	 * @param String: Method Name
	 */
	public void setSourceMethodName(String sourceMethodName) {
		fSourceMethodName = sourceMethodName;
	}
	
	/**
	 * get Message.
	 * @return String : Message
	 */
	public String getMessage() {
		return fMessage;
	}
	
	/**
	 * set Message.
	 * @param String : Message
	 */
	public void setMessage(String message) {
		fMessage = message;
	}
	
	/**
	 * get parameters.
	 * @return Object[] : parameters
	 */
	public Object[] getParameters() {
		return fParameters;
	}
	
	/**
	 * set parameters.
	 * @param Object[] : parameters
	 */
	public void setParameters(Object[] parameters) {
		// The array reference is stored as given, so later changes the caller makes to the array
		// show through the record.
		fParameters = parameters;
	}
	
	/**
	 * get Thread ID.
	 * @return int : Thread ID
	 */
	public int getThreadID() {
		return fThreadID;
	}
	
	/**
	 * set Thread ID.
	 * @param int : Thread ID
	 */
	public void setThreadID(int threadID) {
		fThreadID = threadID;
	}
	
	/**
	 * get Time.
	 * @return long : Time
	 */
	public long getMillis() {
		return fMilis;
	}
	
	/**
	 * set Time.
	 * @param long : Time
	 */
	public void setMillis(long millis) {
		fMilis = millis;
	}
	
	/**
	 * get Thrown object.
	 * @return Throwable : Thrown object
	 */
	public Throwable getThrown() {
		return fThrown;
	}
	
	/**
	 * set Thrown object.
	 * @param Throwable : Thrown object
	 */
	public void setThrown(Throwable thrown) {
		fThrown = thrown;
	}
	
}
