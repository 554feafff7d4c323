/*
 * Buffers published records in memory and forwards them in order to a target handler when a record
 * reaches the push level, keeping at most a fixed number of the newest records. Defaults of level
 * ALL, size 1000 and push level SEVERE are set first, then overridden by MemoryHandler properties,
 * and in the three-argument constructor by the arguments. Records reach the target only through
 * push. flush passes straight through to the target without draining the buffer, and close empties
 * the buffer without forwarding it.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.util.LinkedList;

public class MemoryHandler extends Handler {
	
	// Logical buffer size. 
	private int fSize;
	
	// Level to trigger a push to the target.
	private Level fPush;
	
	// Target Handler.
	private Handler fTarget;
	
	// Buffer of LogRecords.
	private LinkedList fBuffer;
	
	/**
	 * fTarget stays null unless the ".target" property names a handler class, and while it is null
	 * push does nothing.
	 */
	public MemoryHandler() {
		// Use application default value.
		setLevel(Level.ALL);
		fSize = 1000;
		setPushLevel(Level.SEVERE);
		fTarget = null;
		
		// Configure from properties.
		configure();
		
		// Create Buffer.
		fBuffer = new LinkedList();
	}
	
	/**
	 * Arguments are checked only after configure has run, so they take precedence over properties;
	 * a null target, a non-positive size or a null push level throws after the properties have
	 * been read.
	 */
	public MemoryHandler(Handler target, int size, Level pushLevel) {
		// Use application default value.
		setLevel(Level.ALL);
		fSize = 1000;
		setPushLevel(Level.SEVERE);
		fTarget = null;
		
		// Configure from properties.
		configure();
		
		// Create Buffer.
		fBuffer = new LinkedList();
		
		// If params are incorrect, throw error.
		if (target == null) {
			throw new NullPointerException("target param is null.");
		} else if (size <= 0) {
			throw new IllegalArgumentException("size must be greater than 0.");
		} else if (pushLevel == null) {
			throw new NullPointerException("pushLevel param is null.");
		} else {
			// Use instance value.
			fTarget = target;
			fSize = size;
			setPushLevel(pushLevel);
		}
	}

	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}

		Level recordLevel = record.getLevel();

		// Check the buffer size.
		fBuffer.addLast(record);
		// The oldest records are dropped first: with size 3 and buffer [A, B, C], publishing D
		// leaves [B, C, D].
		if (fBuffer.size() > fSize) {
			fBuffer.removeFirst();
		}

		// If pushLevel <= recordLevel, write buffer to target Handler.
		if (recordLevel.intValue() >= getPushLevel().intValue()) {
			push();
		}
	}

	// Write buffer to target Handler.
	public synchronized void push() {
		if (fTarget == null) {
			return;
		}
		// Drains the whole buffer from front to back, leaving it empty.
		int size = fBuffer.size();
		for (int i=0; i<size; i++) {
			LogRecord record = (LogRecord)fBuffer.removeFirst();
			fTarget.publish(record);
		}
	}

	public void flush() {
		if (fTarget != null) {
			fTarget.flush();
		}
	}

	public synchronized void close() throws SecurityException {

		// The target is closed first, then the buffered records are discarded without being
		// pushed.
		if (fTarget != null) {
			fTarget.close();
		}

		// Delete all records in the buffer.
		fBuffer.clear();

		// Set level of this handler to OFF.
		setLevel(Level.OFF);

	}

	// Set pushLevel.
	public void setPushLevel(Level newLevel)
	throws SecurityException {
		if (newLevel != null) {
			fPush = newLevel;
		} else {
			throw new NullPointerException("parameter is null");
		}
	}

	// Get pushLevel.
	public Level getPushLevel() {
		return fPush;
	}
  
	// Check whether the record is loggable.
	public boolean isLoggable(LogRecord record) {
		return super.isLoggable(record);
	}

	// Configure by properties.
	private void configure() {
		String className = 
			"jp.co.lorlalin.security.toolkit.util.logging.MemoryHandler";
		LogManager manager = LogManager.getLogManager();
      
		// use level of properties.
		try {
			Level level = null;
			level = manager.getLevelProperty(className);
		
			if (level != null) {
				setLevel(level);
			} 
		} catch (Exception e) {
			// Do nothing. 
		}

		// use filter of properties.
		try {
			Filter filter = null;
			String filterName = manager.getProperty(className + ".filter");
			if (filterName != null) {
				filter = (Filter)Class.forName(filterName).newInstance();
				if (filter != null) {
					setFilter(filter);
				}
			}
		} catch (Exception e) {
			// Do nothing. 
		}

		// use size of properties.
		try {
			int size = 0;
			// A missing property gives parseInt a null string, which throws and keeps the current
			// size; zero or negative values are ignored as well.
			size = Integer.parseInt(manager.getProperty(className + ".size"));
			if (size > 0) {
				// Use instance value.
				fSize = size;
			}
		} catch (Exception e) {
			// Do nothing. 
		}

		// use push of properties.
		try {
			String push = null;
			Level pushLevel = null;
			push = manager.getProperty(className + ".push");
			// A missing or unparsable value leaves the current push level, whether parse throws or
			// returns null.
			pushLevel = Level.parse(push);
			if (pushLevel != null) {
				// Use instance value.
				setPushLevel(pushLevel);
			}
		} catch (Exception e) {
			// Do nothing. 
		}

		// use target of properties.
		try {
			String targetName = null;
			Handler target = null;
			targetName = manager.getProperty(className + ".target");
			if (targetName != null) {
				// The handler class is built through its no-argument constructor; if that fails,
				// fTarget is left unchanged.
				target = (Handler)Class.forName(targetName).newInstance();
				if (target != null) {
					// Use instance value.
					fTarget = target;
				}
			}
		} catch (Exception e) {
			// Do nothing. 
		}

	}

}
