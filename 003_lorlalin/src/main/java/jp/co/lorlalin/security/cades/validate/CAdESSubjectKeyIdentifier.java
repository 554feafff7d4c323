/*
 * Gives a subject key identifier its own type. All storage, decoding and encoding of the octets
 * come from CAdESOctetString, and this class only adds the CAdESObject role.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;

/**
 * SubjectKeyIdentifier class.
 <pre>
 SubjectKeyIdentifier ::= OCTET STRING
 </pre>
 * 
 */
public class CAdESSubjectKeyIdentifier extends CAdESOctetString implements CAdESObject {

    /**
     * Constructor.
     */
    public CAdESSubjectKeyIdentifier() {
    }

    /**
     * Constructor. <br>
     * Initialize with ASN.1 encoded data.
     *
     * @param  bOctets  ASN.1 encoded data.
     *
     * @throws  CAdESParameterException  If bOctets is null.
     * @throws  CAdESValidateException  If make this instance is failed.
     */
    public CAdESSubjectKeyIdentifier(byte[] bOctets) throws CAdESParameterException, CAdESValidateException {
        // The bytes go to CAdESOctetString unchanged, so a null array or a failed decode is
        // reported from there.
        super(bOctets);
    }
}
