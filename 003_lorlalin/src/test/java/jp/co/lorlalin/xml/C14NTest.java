/*
 * Runs a Canonical XML example through C14NOmitComments, and a subtree through both it and
 * ExcC14NOmitComments, comparing the byte output with the expected text.
 */
package jp.co.lorlalin.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.lorlalin.xml.utils.c14n.C14NOmitComments;
import jp.co.lorlalin.xml.utils.c14n.ExcC14NOmitComments;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Examples of the W3C Canonical XML 1.0 (3.3) and Exclusive XML Canonicalization (2.2). */
class C14NTest {

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed, since canonical output depends on each node's namespace
		// URI and its in-scope declarations.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String str(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	@Test
	void startAndEndTags() throws Exception {
		Document doc = parse("<!DOCTYPE doc [<!ATTLIST e9 attr CDATA \"default\">]>\n"
				+ "<doc>\n"
				+ "   <e1   />\n"
				+ "   <e2   ></e2>\n"
				+ "   <e3   name = \"elem3\"   id=\"elem3\"   />\n"
				+ "   <e4   name=\"elem4\"   id=\"elem4\"   ></e4>\n"
				+ "   <e5 a:attr=\"out\" b:attr=\"sorted\" attr2=\"all\" attr=\"I'm\"\n"
				+ "      xmlns:b=\"http://www.ietf.org\"\n"
				+ "      xmlns:a=\"http://www.w3.org\"\n"
				+ "      xmlns=\"http://example.org\"/>\n"
				+ "   <e6 xmlns=\"\" xmlns:a=\"http://www.w3.org\">\n"
				+ "      <e7 xmlns=\"http://www.ietf.org\">\n"
				+ "         <e8 xmlns=\"\" xmlns:a=\"http://www.w3.org\">\n"
				+ "            <e9 xmlns=\"\" xmlns:a=\"http://www.ietf.org\"/>\n"
				+ "         </e8>\n"
				+ "      </e7>\n"
				+ "   </e6>\n"
				+ "</doc>");
		assertEquals("<doc>\n"
				+ "   <e1></e1>\n"
				+ "   <e2></e2>\n"
				+ "   <e3 id=\"elem3\" name=\"elem3\"></e3>\n"
				+ "   <e4 id=\"elem4\" name=\"elem4\"></e4>\n"
				+ "   <e5 xmlns=\"http://example.org\" xmlns:a=\"http://www.w3.org\" xmlns:b=\"http://www.ietf.org\""
				+ " attr=\"I'm\" attr2=\"all\" b:attr=\"sorted\" a:attr=\"out\"></e5>\n"
				+ "   <e6 xmlns:a=\"http://www.w3.org\">\n"
				+ "      <e7 xmlns=\"http://www.ietf.org\">\n"
				+ "         <e8 xmlns=\"\">\n"
				+ "            <e9 xmlns:a=\"http://www.ietf.org\" attr=\"default\"></e9>\n"
				+ "         </e8>\n"
				+ "      </e7>\n"
				+ "   </e6>\n"
				+ "</doc>", str(new C14NOmitComments().canonicalize(doc)));
	}

	@Test
	void exclusiveLeavesOutUnusedAncestorNamespaces() throws Exception {
		Document doc = parse("<n0:local xmlns:n0=\"foo:bar\" xmlns:n3=\"ftp://example.org\">"
				+ "<n1:elem2 xmlns:n1=\"http://example.net\" xml:lang=\"en\">"
				+ "<n3:stuff xmlns:n3=\"ftp://example.org\"><n3:item/></n3:stuff></n1:elem2></n0:local>");
		// The input has no whitespace between tags, so the first child is elem2.
		Node elem2 = doc.getDocumentElement().getFirstChild();
		assertEquals("<n1:elem2 xmlns:n1=\"http://example.net\" xml:lang=\"en\">"
				+ "<n3:stuff xmlns:n3=\"ftp://example.org\"><n3:item></n3:item></n3:stuff></n1:elem2>",
				str(new ExcC14NOmitComments().canonicalize(elem2)));
		// The inclusive form copies the ancestors' n0 and n3 onto elem2 and drops the n3 on stuff,
		// which is then redundant. The exclusive form above emits only n1 and the n3 that stuff
		// uses.
		assertEquals("<n1:elem2 xmlns:n0=\"foo:bar\" xmlns:n1=\"http://example.net\" xmlns:n3=\"ftp://example.org\""
				+ " xml:lang=\"en\"><n3:stuff><n3:item></n3:item></n3:stuff></n1:elem2>",
				str(new C14NOmitComments().canonicalize(elem2)));
	}
}
