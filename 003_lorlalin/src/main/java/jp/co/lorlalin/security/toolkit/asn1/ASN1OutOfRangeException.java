/*
 * Checked exception with optional message, for a value outside its allowed range.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * The exception class of value is out of range.
 */
public class ASN1OutOfRangeException extends Exception {
    
    /**
     * The constructor.
     */
    public ASN1OutOfRangeException() {
        super();
    }
    
    /**
     * The constructor.
     *
     * @param inMsg                     [IN] message
     */
    public ASN1OutOfRangeException(String inMsg) {
        super(inMsg);
    }
}
