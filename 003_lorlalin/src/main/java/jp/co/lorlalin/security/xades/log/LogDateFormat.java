/*
 * Builds a one-line text form of a Calendar for log messages, using the calendar's own time zone
 * for both the formatted time and the zone ID, so the printed time matches the zone shown beside
 * it.
 */
package jp.co.lorlalin.security.xades.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ログ出力系用日付フォーマット・メソッド
 */
public final class LogDateFormat {
	/**
	 * 日付フォーマット
	 */
	private static final String DATE_FORMAT = "yyyyMMddHHmmss.SSS";
    
    /**
     * コンストラクタ
     */
    private LogDateFormat() {
    }
	
	/**
	 * 日付文字列の取得
	 * @param oDate
	 * @return 日付 ex) Time: yyyyMMddHHmmss.SSS TimeZone: GMT+09:00
	 */
	public static String getDateString(final Calendar oDate) {
        // A null calendar yields the literal text null instead of throwing, so callers can log an
        // optional value directly.
        if (oDate == null) { return "null"; }

        StringBuffer oBuffer = new StringBuffer();
        SimpleDateFormat oDateFormat = new SimpleDateFormat(LogDateFormat.DATE_FORMAT);
        // Without this, the formatter would use the JVM default zone and the printed time could
        // disagree with the zone ID appended below.
        oDateFormat.setTimeZone(oDate.getTimeZone());

        oBuffer.append("Time: ");
        oBuffer.append(oDateFormat.format(oDate.getTime()));
        oBuffer.append(" ");
        oBuffer.append("TimeZone: ");
        oBuffer.append(oDate.getTimeZone().getID());

        return oBuffer.toString();
    }
}
