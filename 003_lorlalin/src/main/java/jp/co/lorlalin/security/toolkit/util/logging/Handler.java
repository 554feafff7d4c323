/*
 * Abstract base for log outputs, holding the formatter, encoding, filter and minimum level that
 * subclasses consult. isLoggable combines level and filter into the single gate checked before a
 * record is written. The level starts at ALL, while formatter, filter and encoding start at null.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public abstract class Handler{
    private Formatter fFormatter;
    private String fEncoding;
    private Filter  fFilter;
    private Level fLevel = Level.ALL;
    
    protected Handler(){
        fFormatter = null;
        fFilter = null;
        fEncoding = null;
    }
    public abstract void publish(LogRecord record);
    public abstract void  flush();
    public abstract void  close() throws SecurityException;
    public void  setFormatter(Formatter newFormatter) throws SecurityException{
        if(newFormatter==null){
            throw new NullPointerException("Not Input Formatter");
        }
        fFormatter = newFormatter;
    }
    public Formatter getFormatter(){
        return fFormatter;
    }
    /**
     * Checks the name by building a throwaway OutputStreamWriter. An unsupported name throws
     * UnsupportedEncodingException and keeps the old encoding, while null is accepted and clears
     * it.
     */
    public void  setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException{
        ByteArrayOutputStream out =null;
        OutputStreamWriter st = null;
        if(encoding != null){
            // 指定された文字コードが使用可能か確認する
            try{
                out = new ByteArrayOutputStream();
                st = new OutputStreamWriter(out, encoding);
            }catch(Exception ex){
                throw new UnsupportedEncodingException("Input encording is unsupported");
            }
        }
        fEncoding = encoding;
    }
    public String getEncoding(){
        return fEncoding;
    }
    public void  setFilter(Filter newFilter) throws SecurityException{
      fFilter = newFilter;
    }
    public Filter getFilter(){
        return fFilter;
    }
    protected void reportError(String msg, Exception ex, int  code){
    }
    public void setLevel(Level newLevel) throws SecurityException{
        if(newLevel==null){
            throw new NullPointerException("Not Input Level");
        }
        fLevel = newLevel;
    }
    public Level getLevel(){
        return fLevel;
    }
    /**
     * A record passes only if it is non-null, its level is at least the handler's, the handler is
     * not OFF, and the filter, if set, accepts it. Example: a handler at INFO (800) rejects a FINE
     * (500) record. The OFF test is needed because a record at OFF would otherwise pass an OFF
     * handler.
     */
    public boolean isLoggable(LogRecord record){
        if(record==null){
            return false;
        }
        final int levelValue = getLevel().intValue();
        if(record.getLevel().intValue() < levelValue || levelValue == Level.OFF.intValue()){
            return false;
        }
        final Filter filter = getFilter();
        if(filter!=null){
            return fFilter.isLoggable(record);
        }
        return true;
    }
}
