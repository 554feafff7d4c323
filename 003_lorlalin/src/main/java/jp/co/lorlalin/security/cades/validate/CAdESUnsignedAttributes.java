/*
 * Holds the unsigned attributes of a SignerInfo as a set of attributes. All list handling,
 * decoding and encoding come from AbstractCAdESAttributes, and this class only gives the unsigned
 * set its own type.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * UnsignedAttributes class.
 <pre>
 UnsignedAttributes ::= SET OF Attribute
 Attribute ::= SEQUENCE {
                  attrType OBJECT IDENTIFIER,
                  attrValues SET OF AttributeValue }
                  attrValue ::= ANY
 </pre>
 * 
 */
public class CAdESUnsignedAttributes extends AbstractCAdESAttributes {

    /**
     * Constructor.
     */
    public CAdESUnsignedAttributes() {
        // Starts with no attributes, so attributes can only come from later additions through the
        // base class.
        super();
    }

    /**
     * Constructor.
     *
     * @param  bEncoded  ASN.1 encoded data.
     *
     * @throws  CAdESParameterException  If bEncoded is null.
     * @throws  CAdESValidateException  If make this instance is failed.
     */
    public CAdESUnsignedAttributes(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // The base class parses the encoded SET OF Attribute, and its exceptions pass through.
        super(bEncoded);
    }
}
