/*
 * Holds a certificate with its issuer and subject principals and answers whether given names equal
 * either of them, and whether the certificate is self-issued. The constructor first checks that
 * getMelcoCertificate can re-read the certificate, then has the subclass turn issuer and subject
 * into principals. String and byte names pass through the subclass's getPrincipal before
 * comparison, so matching follows the equals of the subclass's principal type.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import jp.co.lorlalin.security.toolkit.jca.provider.X509CertificateImpl;

public abstract class CertificateDNComparator {
    private X509Certificate fCertificate;
    private Principal fIssuerPrincipal;
    private Principal fSubjectPrincipal;


    public CertificateDNComparator(X509Certificate cert) {
        Principal issuerPrincipal;
        Principal subjectPrincipal;

        if (cert == null) {
            throw new NullPointerException("Null certificate");
        }
        try {
            // Used only as a check: a CertificateException becomes IllegalArgumentException, and
            // the returned certificate is not kept, so the DNs below come from cert itself.
            getMelcoCertificate(cert);
        }
        catch (CertificateException ex) {
            throw new IllegalArgumentException("Illegal certificate");
        }
        // These abstract calls run before subclass field initializers, so overrides must not rely
        // on subclass instance state.
        issuerPrincipal = getIssuerDN(cert);
        subjectPrincipal = getSubjectDN(cert);

        fIssuerPrincipal = issuerPrincipal;
        fSubjectPrincipal = subjectPrincipal;
        fCertificate = cert;

        // Either null principal makes the constructor throw, so a constructed comparator always
        // holds both principals.
        if (fIssuerPrincipal == null) {
            throw new IllegalArgumentException("No issuer DN in the certificate");
        }
        if (fSubjectPrincipal == null) {
            throw new IllegalArgumentException("No subject DN in the certificate");
        }
    }


    public boolean equalsIssuerDNTo(Principal name) {
        if (name == null) {
            return false;
        }
        return fIssuerPrincipal.equals(name);
    }


    public boolean equalsIssuerDNTo(String name) {
        if (name == null) {
            return false;
        }
        return this.equalsIssuerDNTo(this.getPrincipal(name));
    }


    public boolean equalsIssuerDNTo(byte[] name) {
        // An empty encoding is answered false without calling getPrincipal.
        if ((name == null) ||
            (name.length == 0)) {
            return false;
        }
        return this.equalsIssuerDNTo(this.getPrincipal(name));
    }


    public boolean equalsSubjectDNTo(Principal name) {
        if (name == null) {
            return false;
        }
        return fSubjectPrincipal.equals(name);
    }


    public boolean equalsSubjectDNTo(String name) {
        if (name == null) {
            return false;
        }
        return this.equalsSubjectDNTo(this.getPrincipal(name));
    }


    public boolean equalsSubjectDNTo(byte[] name) {
        if ((name == null) ||
            (name.length == 0)) {
            return false;
        }
        return this.equalsSubjectDNTo(this.getPrincipal(name));
    }


    public boolean isSelfIssuedCertificate() {
        // True when the issuer principal's equals accepts the subject; with SimplePrincipal, as in
        // BasicCertificateDNComparator, this is a case-insensitive string match.
        return fIssuerPrincipal.equals(fSubjectPrincipal);
    }


    public X509Certificate getCertificate() {
        return fCertificate;
    }


    public Principal getIssuerDN() {
        return fIssuerPrincipal;
    }


    static protected X509Certificate getMelcoCertificate(X509Certificate inCert) throws CertificateException {
        X509Certificate cert = null ;

        if (inCert == null) {
            throw new NullPointerException("Null certificate");
        }

        // A certificate already of type X509CertificateImpl is returned unchanged. Any other is
        // re-encoded and parsed by the platform's "X509" CertificateFactory, which throws
        // CertificateException if the encoding cannot be parsed.
        if ((Object)inCert instanceof X509CertificateImpl) {
            return inCert;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(inCert.getEncoded());
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        cert = (X509Certificate)cf.generateCertificate(is);

        return cert;
    }


    public Principal getSubjectDN() {
        return fSubjectPrincipal;
    }


    protected abstract Principal getIssuerDN(X509Certificate cert);


    protected abstract Principal getSubjectDN(X509Certificate cert);


    protected abstract Principal getPrincipal(String data);


    protected abstract Principal getPrincipal(byte[] data);
}
