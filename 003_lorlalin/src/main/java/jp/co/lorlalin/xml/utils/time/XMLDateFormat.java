/*
 * SimpleDateFormat for the xsd:dateTime text of XAdES. A numeric zone pattern letter Z writes the
 * offset in the XML form +hh:mm (instead of +hhmm) and reads +hh:mm, +hhmm or Z (UTC). A quoted
 * 'Z' in the pattern means the time is in UTC.
 */
package jp.co.lorlalin.xml.utils.time;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class XMLDateFormat extends SimpleDateFormat {

	private final boolean numericZone;

	public XMLDateFormat(String pattern) {
		super(pattern);
		numericZone = pattern.endsWith("Z") && !pattern.endsWith("'Z'");
		if (pattern.endsWith("'Z'")) {
			setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	}

	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		int start = toAppendTo.length();
		super.format(date, toAppendTo, pos);
		if (numericZone && toAppendTo.length() - start >= 5) {
			toAppendTo.insert(toAppendTo.length() - 2, ':');
		}
		return toAppendTo;
	}

	public Date parse(String text, ParsePosition pos) {
		if (numericZone) {
			if (text.endsWith("Z")) {
				text = text.substring(0, text.length() - 1) + "+0000";
			} else if (text.length() > 6 && text.charAt(text.length() - 3) == ':'
					&& "+-".indexOf(text.charAt(text.length() - 6)) >= 0) {
				text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
			}
		}
		return super.parse(text, pos);
	}
}
