/*
 * A Principal that stores a distinguished name as a string, given either directly or by decoding
 * an encoded X.501 name. Equality with any Principal is a case-insensitive comparison of getName
 * strings, and toString and hashCode both come from the same stored name.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509UnknownElementException;

public class SimplePrincipal implements Principal {
    private String fName;


    public SimplePrincipal(String name) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        fName = name;
    }


    public SimplePrincipal(byte[] name) {
        X501Name x501Name = null;
        try {
            // Decoding with BER, re-encoding in DER and decoding that again gives the same name
            // string for encodings of one name that differ only in BER form.
            x501Name = new X501Name(name, new ASN1BERDecoder());
            x501Name = new X501Name(x501Name.encode(new ASN1DEREncoder()), new ASN1DERDecoder());
        }
        catch (ASN1DecodingException ex) {
            // Every decode or re-encode failure becomes IllegalArgumentException, so callers see a
            // single unchecked exception type.
            throw new IllegalArgumentException("Inappropriate name format");
        }
        catch (X509UnknownElementException ex) {
            throw new IllegalArgumentException("Inappropriate name format");
        }
        catch (ASN1EncodingException ex) {
            throw new IllegalArgumentException("Failure in processing of Redecoding");
        }
        fName = x501Name.getName();
    }


    public boolean equals(Object another){
        String thisString;
        String anotherString;

        if (another instanceof Principal) {
            thisString = getName();
            anotherString = ((Principal)another).getName();
            // equalsIgnoreCase returns false when the other principal's name is null, so such a
            // principal is never equal to this one.
            if (thisString.equalsIgnoreCase(anotherString)) {
                // It is equal
                return true;
            }
            else {
                // It is not equal
                return false;
            }
        }
        else {
            // Argument is not instance of Principal
            return false;
        }
    }


    public String toString() {
        return getName();
    }


    public int hashCode() {
        return getName().hashCode();
    }


    public String getName() {
        return fName;
    }
}
