/*
 * Gives SET OF a type of its own while reusing ASN1Set unchanged: each constructor only delegates,
 * so encoding, decoding, the cursor and the universal tag 17 check all come from the parent.
 * Elements are not checked to share one type.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Vector;

/**
 * A class that corresponds to ASN.1 SET OF.
 *
 */
public class ASN1SetOf extends ASN1Set{

    /**
     * Same value as the parent's constant, which it hides; the parent's decoding still uses its
     * own TAG_NUMBER.
     */
    public static final byte TAG_NUMBER = 17;
    
    public ASN1SetOf() {
    	super();
    }
    
    /**
    * Defines an ASN1_SetOf with a variable-size element list.
    *
    * @param data Vector protected by its element is ASN1Object
    * @exception IllegalArgumentException No input data give.
    * 
    */
    public ASN1SetOf(Vector data) {
    	super(data);
    }
    
    /**
     * Class constructor, which decode an ASN1_SetOf contained in the binary list given
     * as the argument and reconstitute the object.
     *
     * @param valueList Decoded binary list for ASN1_SetOf.
     * @param decoder Reference to decoder used to decode the structured type
     * @exception ASN1DecodingException ValueList does not correspond with the
     * definition of ASN1_SetOf.
     *
     */
    public ASN1SetOf(byte[] valueList, ASN1Decoder decoder) throws ASN1DecodingException {
    	// The parent accepts any universal SET here, since SET and SET OF share tag 17.
    	super(valueList, decoder);
    }
    
    /**
     * Class constructor, which decode an ASN1_SetOf included in the ASN1Object
     * given as the argument and reconstitute the object.
     *
     * @param aSN1Value Instance of ASN1_SetOf.
     * @param decoder Reference to decoder used to decode the structured type
     * @exception ASN1DecodingException the value of the ASN1Object not equals with the
     *                        specified value or indefinite length had been
     *                        encoded in an explicit tag.
     *
     */
    public ASN1SetOf(ASN1Object aSN1Value, ASN1Decoder decoder)
                      throws ASN1DecodingException {
        super(aSN1Value, decoder);
    }
    
}
