/*
 * Formats a Calendar as a log timestamp string. Each call builds a new SimpleDateFormat set to the
 * calendar's own time zone, so no formatter state is shared between callers, and then appends that
 * zone's ID after the formatted time.
 */
package jp.co.lorlalin.security.ades.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <strong>ログに記録する日付を生成する。</strong>
 */
public final class LogDateFormat
{
    /** 日付フォーマット */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss.SSS";

    /**
     * デフォルトコンストラクタ。
     */
    private LogDateFormat()
    {
        // なにもしない
    }

    /**
     * 渡された日付から日付文字列を生成して返します。<br>
     * 日付文字列の形式は以下のとおり。
     * <pre>
     * &quot;Time: yyyyMMddHHmmss.SSS TimeZone: タイムゾーン&quot;
     * </pre>
     * date引数でnullが渡されたら&quot;null&quot;を返します。
     * 
     * @param oDate 整形対象のCalendarオブジェクト
     * @return 日付文字列
     */
	public static String getDateString(Calendar oDate)
	{
		if (oDate == null)
		{
			return "null";
		}
	
		StringBuffer oBuffer = new StringBuffer();
		SimpleDateFormat oDateFormat = new SimpleDateFormat(DATE_FORMAT);
		// Without this the formatter would use the JVM default zone, and the printed digits could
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
