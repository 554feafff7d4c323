/*
 * Stand-in for the CMS SignedData library's signer (jp.co.melco.security.cms.signeddata): a
 * detached CMS signature with the signed attributes contentType, messageDigest, signingCertificate
 * or signingCertificateV2 and optionally signingTime, built with BouncyCastle.
 */
package jp.co.melco.security.cms.signeddata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Makes a detached CMS SignedData from a {@link SignedDataConfiguration}. */
public class SignedData {
	private SignedDataConfiguration m_oConfig;

	public void setConfiguration(SignedDataConfiguration oConfig) throws SignedDataException {
		if (oConfig == null) {
			throw new SignedDataException("configuration is null");
		}
		m_oConfig = oConfig;
	}

	/** Signs the configured content; the output holds the DER SignedData (ContentInfo) without it. */
	public OutputStream detachedSign() throws SignedDataException {
		SignedDataConfiguration c = m_oConfig;
		if (c == null || c.getAlgorithm() == null || c.getPrivateKey() == null
				|| c.getCertificate() == null || c.getContent() == null) {
			throw new SignedDataException("algorithm, key, certificate and content must be set");
		}
		try {
			ByteArrayOutputStream oContent = new ByteArrayOutputStream();
			for (ByteArrayInputStream in : c.getContent()) {
				in.transferTo(oContent);
			}
			final Attribute oSigCert = c.isSigningCertificate() ? signingCertificate(c) : null;
			final boolean fTime = c.isSigningTime();
			CMSAttributeTableGenerator oSigned = params -> {
				Hashtable<ASN1ObjectIdentifier, Attribute> t = new Hashtable<>();
				t.put(CMSAttributes.contentType, new Attribute(CMSAttributes.contentType,
						new DERSet((ASN1ObjectIdentifier) params.get(CMSAttributeTableGenerator.CONTENT_TYPE))));
				t.put(CMSAttributes.messageDigest, new Attribute(CMSAttributes.messageDigest,
						new DERSet(new org.bouncycastle.asn1.DEROctetString(
								(byte[]) params.get(CMSAttributeTableGenerator.DIGEST)))));
				if (fTime) {
					t.put(CMSAttributes.signingTime, new Attribute(CMSAttributes.signingTime,
							new DERSet(new Time(new Date()))));
				}
				if (oSigCert != null) {
					t.put(oSigCert.getAttrType(), oSigCert);
				}
				return new AttributeTable(t);
			};
			CMSSignedDataGenerator oGen = new CMSSignedDataGenerator();
			oGen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build())
					.setSignedAttributeGenerator(oSigned)
					.build(new JcaContentSignerBuilder(c.getAlgorithm()).build(c.getPrivateKey()),
							c.getCertificate()));
			oGen.addCertificates(new JcaCertStore(Collections.singletonList(c.getCertificate())));
			byte[] bCMS = oGen.generate(new CMSProcessableByteArray(oContent.toByteArray()), false)
					.getEncoded("DER");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(bCMS);
			return out;
		} catch (Exception e) {
			throw new SignedDataException("signing failed", e);
		}
	}

	private static Attribute signingCertificate(SignedDataConfiguration c) throws Exception {
		X509Certificate oCert = c.getCertificate();
		String sHash = c.getSigningCertificateHashAlgorithm();
		byte[] bHash = MessageDigest.getInstance(sHash).digest(oCert.getEncoded());
		IssuerSerial oIS = null;
		if (c.isIssuerSerial()) {
			oIS = new IssuerSerial(new GeneralNames(new GeneralName(
					X500Name.getInstance(oCert.getIssuerX500Principal().getEncoded()))),
					oCert.getSerialNumber());
		}
		ASN1Encodable oValue;
		ASN1ObjectIdentifier oType;
		if (c.getSigningCertificateType() == CMSSymbols.SIGCERT_TYPE_V1) {
			oType = PKCSObjectIdentifiers.id_aa_signingCertificate;
			oValue = new SigningCertificate(new ESSCertID(bHash, oIS));
		} else {
			oType = PKCSObjectIdentifiers.id_aa_signingCertificateV2;
			AlgorithmIdentifier oAlg = new DefaultDigestAlgorithmIdentifierFinder().find(sHash);
			oValue = new SigningCertificateV2(new ESSCertIDv2(oAlg, bHash, oIS));
		}
		return new Attribute(oType, new DERSet(oValue));
	}
}
