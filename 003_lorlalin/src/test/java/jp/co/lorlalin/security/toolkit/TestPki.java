package jp.co.lorlalin.security.toolkit;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test certificates and CRLs made with BouncyCastle (DER bytes), signed SHA1withRSA. */
public final class TestPki {
    public static final long DAY = 86400000L;

    public static KeyPair rsa(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        g.initialize(bits);
        return g.generateKeyPair();
    }

    /** The name as RFC 2253 reads it (last RDN first in the encoding). */
    private static X500Name name(String dn) {
        return X500Name.getInstance(new X500Principal(dn).getEncoded());
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA1withRSA").setProvider("SunRsaSign").build(key);
    }

    /** A certificate valid from yesterday for a year; a CA gets basicConstraints and keyCertSign/cRLSign; extra extensions added as given. */
    public static byte[] cert(String subject, PublicKey subjectKey, String issuer, PrivateKey issuerKey,
            long serial, boolean ca, Extension... extra) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name(issuer),
                BigInteger.valueOf(serial), new Date(now - DAY), new Date(now + 365 * DAY),
                name(subject), subjectKey);
        if (ca) {
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        }
        for (Extension e : extra) {
            b.addExtension(e);
        }
        return b.build(signer(issuerKey)).getEncoded();
    }

    /** A CRL of the issuer, next update in a week, listing the given serials as key compromise. */
    public static byte[] crl(String issuer, PrivateKey issuerKey, long... revoked) throws Exception {
        return crl(issuer, issuerKey, revoked, new Extension[0]);
    }

    /** The same, with the given CRL extensions. */
    public static byte[] crl(String issuer, PrivateKey issuerKey, long[] revoked, Extension... extra) throws Exception {
        long now = System.currentTimeMillis();
        X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuer), new Date(now - DAY));
        b.setNextUpdate(new Date(now + 7 * DAY));
        for (long serial : revoked) {
            b.addCRLEntry(BigInteger.valueOf(serial), new Date(now - DAY), CRLReason.keyCompromise);
        }
        for (Extension e : extra) {
            b.addExtension(e);
        }
        return b.build(signer(issuerKey)).getEncoded();
    }

    private TestPki() {
    }
}
