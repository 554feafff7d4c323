/*
 * Gives the digest form of the algorithm identifier its own type, used as the element type of
 * CAdESDigestAlgorithmIdentifiers; both constructors pass all decoding to
 * CAdESAlgorithmIdentifier.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

public class CAdESDigestAlgorithmIdentifier extends CAdESAlgorithmIdentifier {
    public CAdESDigestAlgorithmIdentifier(ASN1Object oAsn1Object) throws CAdESValidateException, CAdESParameterException {
        super(oAsn1Object);
    }

    public CAdESDigestAlgorithmIdentifier(byte[] bBinary) throws CAdESValidateException, CAdESParameterException {
        super(bBinary);
    }
}
