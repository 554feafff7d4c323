/*
 * Turns a LogRecord into a multi-line text entry. The first line holds a 16-digit hex sequence
 * number and the logger name. The second holds the timestamp, an 8-digit hex thread ID and the
 * source class and method. Then come the level and message, followed by any stack trace. Missing
 * names and levels print as the word null, and message parameters are filled in through the
 * inherited formatMessage.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** ログフォーマッタ 
 * フォーマット   ：　---  Seq:シーケンスナンバー ロガー名
 *                   出力時刻 Tid: 0xスレッドID クラス名 メソッド名
 *                   ログレベル:　ログ本文
 *                   例外発生時の詳細
 *                   
 *                   　　シーケンスナンバー  16桁
 *                      スレッドIDは32ビット 8桁
 *                      
 */
public class CertPathFormatter extends Formatter {
    
    public CertPathFormatter(){
    }
    
    public synchronized String format(final LogRecord record) {
        String padding16 = "0000000000000000";
        String padding8  = "00000000";
        String lineseparator = System.getProperty("line.separator");
        
        // A null record produces null rather than an entry.
        if( record == null ) return null;
        StringBuffer buf = new StringBuffer();
        
        buf.append( "--- "+"Seq:" );
        padding16 = padding16 + Long.toHexString(record.getSequenceNumber());
        // Zeros are prepended and the last 16 characters kept, giving a fixed width: sequence
        // number 255 becomes 00000000000000ff.
        buf.append(padding16.substring(padding16.length() - 16));
        if(record.getLoggerName()!=null){ 
            buf.append(" "+record.getLoggerName());
        } else {
            buf.append(" null");
        }
        buf.append(lineseparator);

        final Date date = new Date(record.getMillis());
        // A single S prints milliseconds without padding, so 5 ms past the second appears as .5
        // and 50 ms as .50.
        final SimpleDateFormat sd = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss.S");
        buf.append(sd.format(date));        

        buf.append(" Tid: 0x");
        padding8 = padding8 + Integer.toHexString(record.getThreadID());
        // Same pad-and-trim step at 8 digits: thread ID 42 prints as 0000002a.
        buf.append(padding8.substring(padding8.length() - 8));
        
        if(record.getSourceClassName()!=null){
            buf.append(" "+record.getSourceClassName());
        } else {
            buf.append(" null");
        }

        if(record.getSourceMethodName()!=null){ 
            buf.append(" "+record.getSourceMethodName());
        } else {
            buf.append(" null");
        }
        buf.append(lineseparator);

        if(record.getLevel()!=null){
            buf.append(record.getLevel().toString()+": ");
        }else{
            buf.append("null"+": ");
        }
        
        if(record.getParameters()!=null){
            // Placeholders {0} to {9} are appended after the message, so parameter values show up
            // even when the message text has none, and only the first ten are printed. Example:
            // message fail with parameters a and b becomes fail {0} {1}, then fail a b.
            final StringBuffer paramsg = new StringBuffer(record.getMessage());
            // A separate record carries the extended message, so the caller's record keeps its
            // original text.
            final LogRecord temp = new LogRecord(record.getLevel(), "");
            temp.setParameters(record.getParameters());
            int length = record.getParameters().length;
            if (length > 10) {
                length = 10;
            }
            for (int i = 0; i < length; i++) {
                paramsg.append(" {" + i + "}");
            }
            temp.setMessage(paramsg.toString());
            buf.append(formatMessage(temp));
        } else {
            buf.append(record.getMessage());
        }

        if(record.getThrown()!=null){
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final PrintStream p = new PrintStream(baos, true);
            // The stack trace starts on its own line. printStackTrace ends each line itself, so no
            // separator is added after it.
            record.getThrown().printStackTrace(p);
            buf.append(lineseparator);
            buf.append(baos.toString());
        } else {
            buf.append(lineseparator);
        }
        return buf.toString();
    }
    
    private String hexString(long n) {
        return null;
    }
    private String hexString(int n) {
        return null;
    }
    private String formatDate(Date date) {
        return null;
    }
}
