/*
 * Holds a CRL with its issuer principal and answers whether a given principal, name string or
 * encoded name equals that issuer. The constructor gets the issuer principal once, through the
 * subclass's getIssuerDN. String and byte forms are first turned into principals by the subclass's
 * getPrincipal, so matching follows the equals of the subclass's principal type.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;
import java.security.cert.X509CRL;

public abstract class CRLDNComparator {
    private X509CRL fCRL;
    private Principal fIssuerPrincipal;


    public CRLDNComparator(X509CRL inCRL) {
        if (inCRL == null) {
            throw new NullPointerException("Null crl");
        }
        // The abstract getIssuerDN runs before any subclass field initializer, so overrides must
        // not depend on subclass instance state.
        fIssuerPrincipal = this.getIssuerDN(inCRL);
        fCRL = inCRL;
        if (fIssuerPrincipal == null) {
            throw new IllegalArgumentException("No issuer DN in the crl");
        }
    }


    public boolean equalsIssuerDNTo(Principal inName) {
        if (inName == null) {
            return false;
        }
        return fIssuerPrincipal.equals(inName);
    }


    public boolean equalsIssuerDNTo(String inName) {
        if (inName == null) {
            return false;
        }
        return this.equalsIssuerDNTo(this.getPrincipal(inName));
    }


    public boolean equalsIssuerDNTo(byte[] inName) {
        if ((inName == null) ||
            (inName.length == 0)) {
            return false;
        }
        return this.equalsIssuerDNTo(this.getPrincipal(inName));
    }


    public X509CRL getCRL() {
        return fCRL;
    }


    public Principal getIssuerDN() {
        return fIssuerPrincipal;
    }


    protected abstract Principal getIssuerDN(X509CRL inCRL);


    protected abstract Principal getPrincipal(String data);


    protected abstract Principal getPrincipal(byte[] data);
}
