/*
 * Supplies CRLDNComparator with X500PrincipalEx principals, re-parsing the CRL issuer's string
 * name and wrapping given strings or encoded bytes.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;
import java.security.cert.X509CRL;

import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

public class X501CRLDNComparator extends CRLDNComparator {

    public X501CRLDNComparator(X509CRL inCRL) {
        super(inCRL);
    }

    protected Principal getIssuerDN(X509CRL inCRL) {
        return getPrincipal(inCRL.getIssuerDN().getName());
    }

    protected Principal getPrincipal(String inData) {
        return new X500PrincipalEx(inData);
    }

    protected Principal getPrincipal(byte[] inData) {
        return new X500PrincipalEx(inData);
    }
}
