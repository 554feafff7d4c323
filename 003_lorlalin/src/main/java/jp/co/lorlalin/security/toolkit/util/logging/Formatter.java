/*
 * Base for turning a LogRecord into text: subclasses supply format, head and tail default to empty
 * strings, and formatMessage fills in message parameters.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.text.MessageFormat;

public abstract class Formatter{
    protected Formatter(){
    }
    public abstract String format(LogRecord record);
    public String getHead(Handler h){
        return "";
    }
    public String getTail(Handler h){
        return "";
    }
    public String formatMessage(LogRecord record){
        if(record==null) {
            return "null";
        }
        String message = record.getMessage();
        if(message==null) {
            message = "null";
        }
        String formattedMessage;
        final Object[] parameters = record.getParameters();
        if(parameters!=null){
            try{
                // MessageFormat replaces {0}, {1} and so on with the parameters. If the pattern is
                // malformed, the raw message is returned instead.
                formattedMessage = MessageFormat.format(message, parameters);
            }catch(Exception e){
                formattedMessage = message;
            }
        }else{
            formattedMessage = message;
        }
        return formattedMessage;
    }
}
