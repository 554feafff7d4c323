/*
 * Checked exception for encoding failures that carries a short reason code along with its message.
 * The short-code constructor looks up a fixed text for codes 0 through 6 through getErrMsg and
 * stores the code for getReason. The no-argument and message constructors leave the reason at
 * GENERAL.
 */
package jp.co.lorlalin.security.toolkit.asn1;

public class ASN1EncodingException extends Exception {
    public static final short        GENERAL                 = 0;  /** General Error */    
    public static final short        NOT_SUPPORTED           = 1;  /** The object not supported */
    public static final short        INVALID_IN_DATA         = 2;  /** The input data is invalid */
    public static final short        INVALID_OUT_BUFFER      = 3;  /** The output buffer is invalid */
    public static final short        SHORT_OUT_BUFFER        = 4;  /** The output buffer is short */
    public static final short        INVALID_UNUSED_BIT      = 5;  /** Invalid Unused Bit */
    public static final short        INVALID_OID_FORMAT      = 6;  /** Invalid ObjectIdentifier Format */
    
    
    private static final String      STR_GENERAL               = "General error";
    private static final String      STR_NOT_SUPPORTED         = "Not supported";
    private static final String      STR_INVALID_IN_DATA       = "Invalid in data";
    private static final String      STR_INVALID_OUT_BUFFER    = "Invalid out buffer";
    private static final String      STR_SHORT_OUT_BUFFER      = "Short out buffer";
    private static final String      STR_INVALID_UNUSED_BIT    = "Invalid Unused Bit";
    private static final String      STR_INVALID_OID_FORMAT    = "Invalid ObjectIdentifier Format";
    
    
    
    
    /**
     * This stays GENERAL unless the short-code constructor ran, so getReason on a message-only
     * exception reports 0.
     */
    private short      fErrorCode = GENERAL;
    
    
    /** Constructor */
    public ASN1EncodingException(){
        super();
    }
    
    
    public ASN1EncodingException(final String inMsg){
        super(inMsg);
    }

    public ASN1EncodingException(final short inReason){
        // getErrMsg is static because it must run inside the super(...) call, before any instance
        // field is set; the reason is stored only after the message exists.
        super(getErrMsg(inReason));
        fErrorCode = inReason;
    }
    
    
    public short getReason(){
        return fErrorCode;
    }
    
    
    private static String getErrMsg(final short inErrorCode){
        switch(inErrorCode){
        case GENERAL:
            return (STR_GENERAL);
        case NOT_SUPPORTED:
            return (STR_NOT_SUPPORTED);
        case INVALID_IN_DATA:
            return (STR_INVALID_IN_DATA);
        case INVALID_OUT_BUFFER:
            return (STR_INVALID_OUT_BUFFER);
        case SHORT_OUT_BUFFER:
            return (STR_SHORT_OUT_BUFFER);
        case INVALID_UNUSED_BIT:
            return (STR_INVALID_UNUSED_BIT);
        case INVALID_OID_FORMAT:
            return (STR_INVALID_OID_FORMAT);
        default:
            // A code outside 0 to 6 still gets a message, e.g. reason 9 yields "error:9", and that
            // code is still kept for getReason.
            return ("error:" + new Short(inErrorCode).toString());
        }        
    }

}
