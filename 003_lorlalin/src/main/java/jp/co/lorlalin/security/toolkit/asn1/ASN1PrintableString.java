/*
 * Represents a PrintableString (universal tag 0x13) on top of ASN1String, which receives the tag
 * in every constructor. The String constructor converts text to bytes with US-ASCII, and getString
 * converts the stored bytes back with the same charset. The decoding constructors pass the TLV or
 * source object and decoder through with the expected tag.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * The class the represent of ASN.1 type "PrintableString".
 */
public class ASN1PrintableString extends ASN1String {
	
    //-------------------------------------------------------------------------
    //public constants field.
    //-------------------------------------------------------------------------
    
    /* Tag number of ASN.1 Type. */
    public static final byte TAG_NUMBER =  0x13;
	
    //-------------------------------------------------------------------------
    //Public instance constructor.
    //-------------------------------------------------------------------------

    /**
     * The constructor.
     *
     * @param  inByteData                  [IN] byte[] data.
     */
    public ASN1PrintableString(byte[] inByteData) {
        // The raw bytes and the tag are handed to ASN1String as given.
        super(inByteData,TAG_NUMBER);
        
    }
    
    /**
     * The constructor.
     *
     * @param  inStringData                  [IN] String type data.
     * @throws UnsupportedEncodingException  Occurs when there is an error in the encoding.
     */
    public ASN1PrintableString(String inStringData)
        throws UnsupportedEncodingException {
        
        // Built first with only the tag; the bytes are set afterwards through setStringByte.
        super(TAG_NUMBER);

        // A null string throws NullPointerException from getBytes. Characters outside US-ASCII are
        // replaced by the charset rather than rejected, and this constructor itself does not limit
        // characters to the PrintableString set.
        setStringByte(inStringData.getBytes("US-ASCII"));
    }
    
    /**
     * The constructor.
     *
     * @param  inTLV                      [IN] [T][L][V] data.
     * @param  inDecoder                  [IN] The instance of decoder class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding.
     */
    public ASN1PrintableString(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException {

        // The expected tag is passed so that ASN1String handles the decoded element as this type.
        super(inTLV, inDecoder, TAG_NUMBER);
    }
    
    /**
     * The constructor.
     *
     * @param  inObj                   [IN] The instance of ASN1Object objects.
     * @param  inDecoder               [IN] The instance of decoder class.
     * @throws ASN1DecodingException                 Occurs when there is an error in the decoding.
     */
    public ASN1PrintableString(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException {

        super(inObj, inDecoder, TAG_NUMBER);
    }

	//-------------------------------------------------------------------------
    //Public instance methods.
    //-------------------------------------------------------------------------
    
    /**
     * The function acquired to the string type character string. <p/>
     *
     * @return The string type character string.
     */
    @Override
    public String getString() throws UnsupportedEncodingException {
        // Decodes the stored bytes as US-ASCII. The checked exception comes only from the
        // charset-name overload of the String constructor.
        return new String(getBytes(),"US-ASCII");
    }
}
