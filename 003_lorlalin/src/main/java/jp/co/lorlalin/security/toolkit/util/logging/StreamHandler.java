/*
 * Writes formatted log records as text to a byte stream through an OutputStreamWriter, adding the
 * formatter's head before the first record and its tail on close. Every synchronized method shares
 * the three fields: fOutputStream and fWriter are set and cleared together, and fIsHeaderWritten
 * tracks whether the current stream has had its head yet. The constructors apply defaults and then
 * LogManager properties before any stream is attached. Records are written only once
 * setOutputStream has built a writer, and each record is flushed at once.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
* <p>
* A simple handler for writing formatted records to an OutputStream.
*/
public class StreamHandler extends Handler {

    /**
     * Target byte stream; null means nothing is attached, and flush and close then have nothing to
     * write.
     */
    private OutputStream fOutputStream;
    /**
     * Character writer over fOutputStream, rebuilt by replaceWriter whenever the stream or
     * encoding changes; while it is null, isLoggable rejects every record.
     */
    private OutputStreamWriter fWriter;
    /**
     * True once the formatter's head has been written to the current stream; reset for each new
     * stream so every stream gets its own head.
     */
    private boolean fIsHeaderWritten;

    /**
    * Constructor
    */
    public StreamHandler() {
        super();

        // Defaults are set before configure so that any level, filter, formatter or encoding in
        // the LogManager properties overrides them.
        setLevel(Level.INFO);
        setFormatter(new CertPathFormatter());
        fIsHeaderWritten = false;

        configure();

        // No stream is attached here, so fWriter stays null and every record is dropped until
        // setOutputStream is called.
        fOutputStream = null;
    }

    /**
    * Constructor
    *
    * @param out          Target OutputStream
    * @param formatter    Format Object
    */
    public StreamHandler(OutputStream out, Formatter formatter) {
        super();

        setLevel(Level.INFO);
        setFormatter(new CertPathFormatter());
        fIsHeaderWritten = false;

        configure();

        // The stream is attached after configure, so replaceWriter builds the writer with any
        // configured encoding.
        setOutputStream(out);
        // Set last, so the formatter argument takes precedence over both the default and a
        // configured one.
        setFormatter(formatter);
    }

    /**
    * Sets target OutputStream
    *
    * @param out target OutputStream
    */
    protected synchronized void setOutputStream(OutputStream out)
                                                throws SecurityException {
        if (out == null) {
            throw new NullPointerException("Not Input OutputStream");
        }

        // When a stream is replaced, the old one gets the head if no record has written it yet,
        // then it is flushed and closed through its writer. No tail is written here, and failures
        // are ignored so the switch always goes ahead.
        if (fOutputStream != null) {
            try {
                if (fIsHeaderWritten) {
                } else {
                    Formatter formatter = getFormatter();
                    fWriter.write(formatter.getHead(this));
                    fIsHeaderWritten = true;
                }
                fWriter.flush();
            } catch (Exception ex) {
            } finally {
                try {
                    fWriter.close();
                } catch (Exception ex) {
                }
            }

            fWriter = null;
            fOutputStream = null;
        }

        fOutputStream = out;
        // The new stream starts without a head, so the next published record writes it first.
        fIsHeaderWritten = false;
        replaceWriter();
    }

    /**
    * Sets character Encoding
    *
    * @param encoding    character Encoding(nullable)
    */
    public synchronized void setEncoding(String encoding)
                                        throws SecurityException,
                                               UnsupportedEncodingException {
        // The superclass call comes first so that the writer rebuilt below uses the new encoding
        // that getEncoding returns.
        super.setEncoding(encoding);

        // With no stream attached only the name is kept; otherwise pending text is flushed in the
        // old encoding before the writer is swapped.
        if (fOutputStream != null) {
            flush();
            replaceWriter();
        }
    }

    /**
    * Publishes a LogRecord.
    *
    * @param record    LogRecords containing log information
    */
    public synchronized void publish(LogRecord record) {
        // isLoggable also fails when there is no writer, so fWriter is non-null past this point.
        if (!isLoggable(record)) {
            return;
        }

        String msg = null;
        Formatter formatter = getFormatter();

        // With no formatter the record is dropped and nothing, not even the head, is written.
        if (formatter != null) {
            msg = formatter.format(record);
            try {
                if (fIsHeaderWritten) {
                } else {
                    // The flag is set before the write, so a head that fails to write is not tried
                    // again for this stream.
                    fIsHeaderWritten = true;
                    fWriter.write(formatter.getHead(this));
                }
                fWriter.write(msg);
            } catch (IOException ie) {
            }
            // Each record is flushed straight away; a failed write is ignored and the flush still
            // runs.
            flush();
        }
    }

    /**
    * Determines whether LogRecord should be published
    *
    * @param record    LogRecords containing log information
    */
    public boolean isLoggable(LogRecord record) {
        // Checked before the superclass level and filter tests, so a handler without a stream
        // accepts nothing.
        if (fWriter == null) {
            return false;
        }
        return super.isLoggable(record);
    }

    /**
    * Flush write buffer to target stream
    */
    public synchronized void flush() {
        if (fOutputStream == null) {
            return;
        }

        try {
            fWriter.flush();
        } catch (IOException ie) {
        }
    }

    /**
    * Closes the OutputStream.
    */
    public synchronized void close() throws SecurityException {
        // With no stream attached, only a leftover writer, if any, is closed.
        if (fOutputStream == null) {
            if (fWriter != null) {
                try {
                    fWriter.close();
                } catch (Exception ex) {
                }
                fWriter = null;
            }
            return;
        }

        Formatter formatter = getFormatter();

        // Without a formatter there is no tail, so the writer and stream are just closed.
        if (formatter == null) {
            try {
                if (fWriter != null) {
                    fWriter.close();
                }
                if (fOutputStream != null) {
                    fOutputStream.close();
                }
            } catch (Exception ex) {
            }

            fOutputStream = null;
            fWriter = null;
            return;
        }

        // The tail is written even when no record ever wrote the head.
        try {
            fWriter.write(formatter.getTail(this));
        } catch (IOException ie) {
        }

        // Whether the flush succeeds or not, the writer and stream are closed and both fields
        // cleared, so later records are dropped and flush and close return at once.
        try {
            fWriter.flush();
        } catch (IOException ie) {
            try {
                fWriter.close();
                fOutputStream.close();
            } catch (Exception ex) {
            }
            fOutputStream = null;
            fWriter = null;
            return;
        }

        try {
            fWriter.close();
            fOutputStream.close();
        } catch (Exception ex) {
        }

        fOutputStream = null;
        fWriter = null;
    }

    /**
    * Load configuration
    */
    private void configure() {
        // Property keys are built from this name: the level sits under the bare name, and the
        // filter, formatter and encoding sit under the name with a suffix.
        String cname = "jp.co.lorlalin.security.toolkit.util." +
                                            "logging.StreamHandler";
        LogManager manager = LogManager.getLogManager();

        if (true) {
            Level level = null;

            try {
                level = manager.getLevelProperty(cname);
                if (level != null) {
                    setLevel(level);
                }
            } catch (Exception ex) {
            }
        }

        if (true) {
            Filter filter = null;
            String filterName = null;

            try {
                filterName = manager.getProperty(cname + ".filter");
                if (filterName != null) {
                    // Filter and formatter classes are created through their no-argument
                    // constructors. A missing class, a wrong type or a failing constructor is
                    // caught and the current setting is kept.
                    filter = (Filter)Class.forName(filterName).newInstance();
                    if (filter != null) {
                        setFilter(filter);
                    }
                }
            } catch (Exception ex) {
            }
        }

        if (true) {
            Formatter formatter = null;
            String formatterName = null;

            try {
                formatterName = manager.getProperty(cname + ".formatter");
                if (formatterName != null) {
                    formatter = (Formatter)Class.forName
                                        (formatterName).newInstance();
                    if (formatter != null) {
                        setFormatter(formatter);
                    }
                }
            } catch (Exception ex) {
            }
        }

        if (true) {
            String encoding = null;

            try {
                // This runs from the constructors before any stream exists, so setEncoding only
                // records the name and the writer is built with it later.
                encoding = manager.getProperty(cname + ".encoding");
                if (encoding != null) {
                    setEncoding(encoding);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
    * Re-creates the OutputStreamWriter to use the new encoding
    */
    private void replaceWriter() {
        String encoding = getEncoding();

        // A null encoding gives a writer using the platform's default charset.
        if (encoding == null) {
            fWriter = new OutputStreamWriter(fOutputStream);
        } else {
            try {
                fWriter = new OutputStreamWriter(fOutputStream, encoding);
            } catch (UnsupportedEncodingException ue) {
                // An unsupported name surfaces as an unchecked IllegalStateException from
                // setOutputStream or setEncoding.
                throw new IllegalStateException("Internal error: " +
                                        ue.getClass() + ": " + ue.getMessage());
            }
        }
    }
}
