/*
 * Signs small documents with a shared RSA key in the three XML-DSig shapes, verifies the
 * serialized text, and checks that a small change to the signed data makes verification fail.
 * Signing goes through XMLSignatureFactory with a single SHA-256 reference and a KeyInfo holding
 * the public key. Verification reparses the text, so each case covers a full serialize-and-parse
 * round trip.
 */
package jp.co.lorlalin.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransform;
import jp.co.lorlalin.xml.security.tools.XMLObjectContext;
import jp.co.lorlalin.xml.security.tools.XMLSigContext;
import jp.co.lorlalin.xml.security.tools.XMLSignatureFactory;
import jp.co.lorlalin.xml.security.tools.XMLValidateContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** Plain XML-DSig through xml/security/tools: enveloped, enveloping and detached. */
class XMLSignatureTest {

	static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	/**
	 * With the enveloped-signature transform, the digest leaves out the Signature element, which
	 * sits inside the document it signs.
	 */
	static final String ENVELOPED = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";

	/**
	 * One 2048-bit key pair is generated once for all tests. KeyInfo carries its public half, so
	 * verify() needs no key argument.
	 */
	static KeyPair keys;

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		keys = kpg.generateKeyPair();
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String serialize(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString("UTF-8");
	}

	/** Signs with one reference and the public key in KeyInfo; returns the serialized document. */
	static String sign(XMLSigContext ctxt, String uri, XMLTransform[] transforms, XMLObjectContext object)
			throws Exception {
		XMLSignatureFactory f = XMLSignatureFactory.getInstance(ctxt);
		// A null transforms array selects the overload without transforms, and a null object gives
		// a signature with no Object. Otherwise the object goes into an Object with Id obj, which
		// the enveloping test references as #obj.
		XMLReference ref = transforms == null ? f.newXMLReference(uri, SHA256)
				: f.newXMLReference(uri, SHA256, transforms);
		XMLSignedInfo si = f.newXMLSignedInfo(RSA_SHA256, C14N, new XMLReference[] { ref });
		XMLSignature sig = object == null ? f.newXMLSignature(si, f.newXMLKeyInfo(keys.getPublic()))
				: f.newXMLSignature(si, f.newXMLKeyInfo(keys.getPublic()),
						new jp.co.lorlalin.xml.security.sig.XMLObject[] {
								f.newXMLObject(new XMLObjectContext[] { object }, "obj") });
		sig.sign(keys.getPrivate());
		return serialize(sig.getElement().getOwnerDocument());
	}

	static boolean verify(String xml) throws Exception {
		XMLValidateContext ctxt = new XMLValidateContext(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Each signed text must hold exactly one signature.
		assertEquals(1, XMLSignatureFactory.count(ctxt));
		try {
			return XMLSignatureFactory.unmarshalXMLSignature(ctxt, 0).verify();
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void envelopedSignatureVerifiesAndDetectsChange() throws Exception {
		Document doc = parse("<order><item>pen</item><qty>2</qty></order>");
		// This factory only builds the transforms; sign() makes its own context over the same
		// document, and the signature is serialized as part of it.
		XMLSignatureFactory f = XMLSignatureFactory.getInstance(new XMLSigContext(doc));
		String signed = sign(new XMLSigContext(doc), "",
				new XMLTransform[] { f.newXMLTransform(ENVELOPED), f.newXMLTransform(C14N) }, null);
		assertTrue(verify(signed));
		assertFalse(verify(signed.replace("<qty>2</qty>", "<qty>3</qty>")));
	}

	@Test
	void envelopingSignatureVerifiesAndDetectsChange() throws Exception {
		Document data = parse("<note xmlns=\"urn:x-note\">hello</note>");
		String signed = sign(new XMLSigContext(), "#obj", null, new XMLObjectContext(data.getDocumentElement()));
		// Shows the note element was copied as it is into the Object, ending just before Object
		// closes.
		assertTrue(signed.contains(">hello</note></Object>"));
		assertTrue(verify(signed));
		assertFalse(verify(signed.replace("hello", "hullo")));
	}

	@Test
	void detachedSignatureVerifiesAndDetectsChange(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("data.txt");
		Files.writeString(file, "detached content");
		// References the data by file URI. The digest is recomputed from the file at verification,
		// so rewriting the file after signing makes the same signature text fail.
		String signed = sign(new XMLSigContext(), file.toUri().toString(), null, null);
		assertTrue(verify(signed));
		Files.writeString(file, "detached content!");
		assertFalse(verify(signed));
	}
}
