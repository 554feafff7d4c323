/*
 * Checks the toolkit's ASN.1 classes against DER produced by BouncyCastle and the JDK: a
 * certificate, a CRL, CMS signed, enveloped and encrypted data, and PKCS#8 and PKCS#1 RSA keys.
 * Each object is decoded with ASN1BERDecoder and some fields are read back. Re-encoding with
 * ASN1DEREncoder must then give exactly the input bytes, which works only because every input is
 * itself DER. Truncated inputs must raise ASN1DecodingException. One RSA key and one self-signed
 * certificate, made once in material, serve all tests.
 */
package jp.co.lorlalin.security.toolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEncryptedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.cms.CMSContentInfo;
import jp.co.lorlalin.security.toolkit.cms.CMSEncryptedData;
import jp.co.lorlalin.security.toolkit.cms.CMSEnvelopedData;
import jp.co.lorlalin.security.toolkit.cms.CMSSignedData;
import jp.co.lorlalin.security.toolkit.pkcs1.PKCS1RSAPrivateKey;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7ContentInfo;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8PrivateKeyInfo;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateInfo;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateList;

/** The toolkit's ASN.1 structures decode what other implementations encode, and encode it back unchanged. */
class StructuresTest {

    /**
     * The shared key and certificate. The certificate is kept both as DER bytes and as a parsed
     * X509Certificate for the BouncyCastle generators.
     */
    private static KeyPair key;
    private static byte[] certDer;
    private static X509Certificate cert;

    @BeforeAll
    static void material() throws Exception {
        // 1024 bits keeps key generation quick. The certificate names itself as issuer, is signed
        // with its own key, and has serial 5, which is checked below.
        key = TestPki.rsa(1024);
        certDer = TestPki.cert("CN=Signer,O=Test,C=JP", key.getPublic(), "CN=Signer,O=Test,C=JP", key.getPrivate(), 5, false);
        // Parses with the SUN provider named explicitly, so the X509Certificate comes from the JDK
        // whichever provider is listed first.
        cert = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
                .generateCertificate(new ByteArrayInputStream(certDer));
    }

    /**
     * Re-encodes any toolkit object as DER for a byte-for-byte comparison with its input.
     */
    private static byte[] der(ASN1Object object) throws Exception {
        return object.encode(new ASN1DEREncoder());
    }

    @Test
    void x509CertificateAndCrl() throws Exception {
        X509CertificateInfo info = new X509CertificateInfo(certDer, new ASN1BERDecoder());
        assertArrayEquals(certDer, der(info));
        assertEquals(3, info.getTbsCertificate().getVersion());
        // The serial comes back as the INTEGER's content bytes, read here as a signed big-endian
        // number. 5 is the single byte 05.
        assertEquals(BigInteger.valueOf(5), new BigInteger(info.getTbsCertificate().getSerialNumber()));
        assertEquals("CN=Signer,O=Test,C=JP", info.getTbsCertificate().getSubject().getName());

        // A CRL listing serials 4 and 6, signed with the same key. Round-tripping it also covers
        // the list of revoked certificates.
        byte[] crlDer = TestPki.crl("CN=Signer,O=Test,C=JP", key.getPrivate(), 4, 6);
        assertArrayEquals(crlDer, der(new X509CertificateList(crlDer, new ASN1BERDecoder())));

        // Dropping the last 10 bytes leaves the outer SEQUENCE claiming more content than remains,
        // so decoding must fail.
        byte[] cut = Arrays.copyOf(certDer, certDer.length - 10);
        assertThrows(ASN1DecodingException.class, () -> new X509CertificateInfo(cut, new ASN1BERDecoder()));
    }

    @Test
    void cmsSignedEnvelopedAndEncryptedData() throws Exception {
        CMSSignedDataGenerator sg = new CMSSignedDataGenerator();
        sg.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), cert));
        sg.addCertificates(new JcaCertStore(Arrays.asList(cert)));
        // true encapsulates the content, and encoding as DER makes the later re-encoding
        // comparison exact.
        byte[] signed = sg.generate(new CMSProcessableByteArray("content".getBytes()), true).getEncoded("DER");

        CMSContentInfo ci = new CMSContentInfo(signed, new ASN1BERDecoder());
        // The ContentInfo's type is the CMS signed-data identifier. Its content is decoded
        // separately as SignedData.
        assertEquals("1.2.840.113549.1.7.2", ci.getContentType().getOIDString());
        CMSSignedData sd = new CMSSignedData(ci.getContent(), new ASN1BERDecoder());
        assertEquals(1, sd.getSignerInfos().size());
        assertArrayEquals("content".getBytes(), sd.getEncapContentInfo().getEContent().getBytes());
        // The first CertificateChoices entry must re-encode to the original certificate bytes.
        assertArrayEquals(certDer, der(sd.getCertificates().getCertificateChoices(0)));
        assertArrayEquals(signed, der(ci));
        // A PKCS#7 reader takes the same ContentInfo.
        assertArrayEquals(signed, der(new PKCS7ContentInfo(signed, new ASN1BERDecoder())));

        CMSEnvelopedDataGenerator eg = new CMSEnvelopedDataGenerator();
        // Uses key transport to the certificate's RSA key. This single generator is why the
        // recipient count below is 1.
        eg.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
        byte[] enveloped = eg.generate(new CMSProcessableByteArray("secret".getBytes()),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).toASN1Structure().getEncoded("DER");
        CMSContentInfo eci = new CMSContentInfo(enveloped, new ASN1BERDecoder());
        CMSEnvelopedData ed = new CMSEnvelopedData(eci.getContent(), new ASN1BERDecoder());
        assertEquals(1, ed.getRecipientInfos().size());
        assertEquals("1.2.840.113549.1.7.1", ed.getEncryptedContentInfo().getContentType().getOIDString());
        // "secret" is 6 bytes, and DES-EDE3-CBC pads it to its 8-byte block, so the ciphertext is
        // one block of 8 bytes.
        assertEquals(8, ed.getEncryptedContentInfo().getEncryptedContent().getBytes().length);
        // No unprotected attributes were given, so the field is absent and the getter returns
        // null.
        assertNull(ed.getUnprotectedAttrs());
        assertArrayEquals(enveloped, der(eci));

        CMSEncryptedDataGenerator xg = new CMSEncryptedDataGenerator();
        // Adds one unprotected contentHint attribute. Its presence makes the EncryptedData version
        // 2 rather than 0.
        xg.setUnprotectedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(
                new Attribute(CMSAttributes.contentHint, new DERSet(new DERUTF8String("hint"))))));
        byte[] encrypted = xg.generate(new CMSProcessableByteArray("secret".getBytes()),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).toASN1Structure().getEncoded("DER");
        CMSContentInfo xci = new CMSContentInfo(encrypted, new ASN1BERDecoder());
        CMSEncryptedData xd = new CMSEncryptedData(xci.getContent(), new ASN1BERDecoder());
        assertEquals(2, xd.getVersion().getVersion());
        assertEquals(1, xd.getUnprotectedAttrs().size());
        assertEquals("1.2.840.113549.1.7.1", xd.getEncryptedContentInfo().getContentType().getOIDString());
        assertArrayEquals(encrypted, der(xci));
    }

    @Test
    void pkcs8AndPkcs1PrivateKey() throws Exception {
        // The JDK encodes an RSA private key as a PKCS#8 PrivateKeyInfo. Its privateKey octet
        // string holds the PKCS#1 RSAPrivateKey read below.
        byte[] pkcs8 = key.getPrivate().getEncoded();
        PKCS8PrivateKeyInfo info = new PKCS8PrivateKeyInfo(pkcs8);
        assertArrayEquals(pkcs8, info.getEncoded());
        byte[] pkcs1 = info.getPrivateKey().getBytes();
        PKCS1RSAPrivateKey rsa = new PKCS1RSAPrivateKey(pkcs1);
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key.getPrivate();
        // Integer fields come back as raw bytes, and BigInteger(1, …) reads them as unsigned. A
        // leading zero byte on the modulus therefore does not change the value.
        assertEquals(crt.getModulus(), new BigInteger(1, rsa.getModulus()));
        assertEquals(crt.getCrtCoefficient(), new BigInteger(1, rsa.getCoefficient()));
        assertArrayEquals(pkcs1, rsa.getEncoded());
        // Keeping only 40 bytes cuts the structure short, so decoding must throw.
        assertThrows(ASN1DecodingException.class, () -> new PKCS8PrivateKeyInfo(Arrays.copyOf(pkcs8, 40)));
    }
}
