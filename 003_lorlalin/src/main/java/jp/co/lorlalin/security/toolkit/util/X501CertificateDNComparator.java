/*
 * Supplies CertificateDNComparator with issuer and subject names and builds X500PrincipalEx
 * principals from strings or encoded bytes. Both name getters first pass the certificate through
 * getMelcoCertificate and read the name from its result.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

public class X501CertificateDNComparator extends CertificateDNComparator {

    public X501CertificateDNComparator(X509Certificate inCert) {
        super(inCert);
    }

    protected Principal getIssuerDN(X509Certificate inCert) {

        X509Certificate cert = null;
        try {
            cert = getMelcoCertificate(inCert);

        } catch (CertificateException ex) {
            // A CertificateException from getMelcoCertificate is reported as a null issuer rather
            // than an exception; getSubjectDN does the same.
            return null;
        }

        return cert.getIssuerDN();
    }

    protected Principal getSubjectDN(X509Certificate inCert) {

        X509Certificate cert = null;
        try {
            cert = getMelcoCertificate(inCert);

        } catch (CertificateException ex) {
            return null;
        }

        return cert.getSubjectDN();
    }

    protected Principal getPrincipal(String inData) {
        return new X500PrincipalEx(inData);
    }

    protected Principal getPrincipal(byte[] inData) {
        return new X500PrincipalEx(inData);
    }
}
