/*
 * Supplies the principals that CertificateDNComparator compares by wrapping DN strings or encoded
 * names in SimplePrincipal, so issuer and subject matches are case-insensitive comparisons of name
 * strings.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;
import java.security.cert.X509Certificate;

public class BasicCertificateDNComparator
    extends CertificateDNComparator
{
    public BasicCertificateDNComparator(X509Certificate cert) {
        super(cert);
    }


    protected Principal getIssuerDN(X509Certificate cert) {
        // Takes the string form of the certificate's own issuer principal and does not parse the
        // encoded name.
        return getPrincipal(cert.getIssuerDN().getName());
    }


    protected Principal getSubjectDN(X509Certificate cert) {
        return getPrincipal(cert.getSubjectDN().getName());
    }


    protected Principal getPrincipal(String data) {
        return new SimplePrincipal(data);
    }


    protected Principal getPrincipal(byte[] data) {
        return new SimplePrincipal(data);
    }
}
