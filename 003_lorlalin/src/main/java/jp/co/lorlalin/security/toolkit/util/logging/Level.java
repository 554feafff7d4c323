/*
 * Named severity levels backed by integers, where a larger value is more severe and handlers
 * compare levels through intValue. Equality and hash codes depend only on the value, so two Level
 * objects with the same number are interchangeable in comparisons and sets.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.io.Serializable;

public class Level implements Serializable{

    /**
     * OFF and ALL take the extreme int values, so every other level lies between them.
     */
    public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);
    public static final Level SEVERE = new Level("SEVERE", 1000);
    public static final Level WARNING = new Level("WARNING", 900);
    public static final Level INFO    = new Level("INFO",  800);
    public static final Level CONFIG  = new Level("CONFIG", 700);
    public static final Level FINE    = new Level("FINE",  500);
    public static final Level FINER   = new Level("FINER", 400);
    public static final Level FINEST  = new Level("FINEST", 300);
    public static final Level ALL     = new Level("ALL", Integer.MIN_VALUE);
    
    //ログレベル
    private final String fName;
    private final int fValue;
    
    /**
     * Protected, so subclasses can add levels. A subclass instance with value 800 equals INFO.
     */
    protected Level(String name, int value) {
          fName = name;
          fValue = value;
    }
    public String getName() {
        return fName;
      }
    
    /**
     * Final and returns the name, which is what CertPathFormatter prints for the level.
     */
    public final String toString() {
        return getName();
      }

    public final int intValue() {
        return fValue;
      }
    
    /**
     * Accepts a predefined name in any case, or the exact decimal text of its value, so warning
     * and 900 both give WARNING. Numbers are matched as strings, so 0900 is rejected, as is any
     * number without a predefined level.
     */
    public static Level parse(String name){
        if(name==null){
            throw new NullPointerException("Not Input Level name");
        }
        if(name.equalsIgnoreCase("OFF")           ||
           name.equalsIgnoreCase("2147483647")){
            return OFF;
        }else if(name.equalsIgnoreCase("SEVERE")  ||
                 name.equalsIgnoreCase("1000")){
            return SEVERE;
        }else if(name.equalsIgnoreCase("WARNING") ||
                 name.equalsIgnoreCase("900")){
            return WARNING;
        }else if(name.equalsIgnoreCase("INFO")    ||
                 name.equalsIgnoreCase("800")){
            return INFO;
        }else if(name.equalsIgnoreCase("CONFIG")  ||
                 name.equalsIgnoreCase("700")){
            return CONFIG;
        }else if(name.equalsIgnoreCase("FINE")    ||
                 name.equalsIgnoreCase("500")){
            return FINE;
        }else if(name.equalsIgnoreCase("FINER")   ||
                 name.equalsIgnoreCase("400")){
            return FINER;
        }else if(name.equalsIgnoreCase("FINEST")  ||
                 name.equalsIgnoreCase("300")){
            return FINEST;
        }else if(name.equalsIgnoreCase("ALL") ||
                 name.equalsIgnoreCase("-2147483648")){
            return ALL;
        }
        throw new IllegalArgumentException("Unknown Level name");
    }
    
    public  boolean equals(Object ox){
        if(ox instanceof Level){
            return this.intValue() == ((Level)ox).intValue();
        }
        return false;
    }
    
    /**
     * Hashes the value alone, matching equals.
     */
    public int hashCode(){
        return new Integer(this.intValue()).hashCode();
    }
}
