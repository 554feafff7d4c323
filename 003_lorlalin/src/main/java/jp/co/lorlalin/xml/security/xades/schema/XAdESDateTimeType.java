/*
 * Base for elements holding a date-time as text, with both directions done by XMLDateFormat.
 * Writing always uses DATE_PATTERN: whole seconds plus a numeric zone offset. Reading tries a
 * fixed list of patterns in turn, from most to least precise, and returns the calendar of the
 * first one that parses.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;
import jp.co.lorlalin.xml.utils.time.XMLDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XAdESDateTimeType extends XAdESElementType {
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Fractional-second form; used only when reading, never when writing.
     */
    static final String DATE_PATTERN2 = "yyyy-MM-dd'T'HH:mm:ss.SZ";

    public XAdESDateTimeType(Document doc, Hashtable namespaces, Calendar cal) throws XMLSecurityException {
        super(doc, namespaces);
        if (cal != null) {
            setDateTime(cal);
        } else {
            throw new XAdESException(105, "DateTime cannot be null");
        }
    }

    public XAdESDateTimeType(XMLElementType ancestor, Calendar cal) throws XMLSecurityException {
        super(ancestor);
        if (cal != null) {
            setDateTime(cal);
        } else {
            throw new XAdESException(105, "DateTime cannot be null");
        }
    }

    public XAdESDateTimeType(Element elem) throws XMLSecurityException {
        super(elem);
    }

    /**
     * DATE_PATTERN has no fraction field, so milliseconds are not written. A null calendar throws
     * code 200 here, while the constructors use code 105 for the same case.
     */
    public void setDateTime(Calendar cal) throws XMLSecurityException {
        if (cal != null) {
            XMLDateFormat df = new XMLDateFormat(DATE_PATTERN);
            String text = df.format(cal.getTime());
            setText(text);
        } else {
            throw new XAdESException(200, "Calendar cannot be null");
        }
    }

    public Calendar getDateTime() throws ParseException {
        // Tried in order; the first parse failure is reported if none matches
        String[] pattern = { DATE_PATTERN2, "yyyy-MM-dd'T'HH:mm:ss.S'Z'", DATE_PATTERN, "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd", "yyyy-MM", "yyyy" };
        ParseException pe = null;
        XMLDateFormat df = null;
        // Each try builds a fresh XMLDateFormat and parses the trimmed text, so leading or
        // trailing whitespace does not stop a match.
        for (int i = 0; i < pattern.length; i++) {
            try {
                df = new XMLDateFormat(pattern[i]);
                df.parse(getText().trim());
                // Returns on the first pattern that parses, taking the calendar from the formatter
                // that parsed; later patterns are never tried.
                return df.getCalendar();
            } catch (ParseException e) {
                if (pe == null)
                    pe = e;
            }
        }
        throw pe;
    }
}
