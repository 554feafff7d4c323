/*
 * Evaluates the XPath expressions of xpointer(...) references. The context is the given node, and
 * prefixes in the expression resolve to the namespaces declared in scope of that node.
 */
package jp.co.lorlalin.xml.utils.xpath;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class XPathUtil {

	private XPathUtil() {
	}

	/**
	 * Returns the node set (a NodeList) that the expression selects from the context node.
	 */
	public static Object executeXPathExpression(final Node context, String expression)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return context.lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
			}

			public String getPrefix(String uri) {
				return context.lookupPrefix(uri);
			}

			public Iterator getPrefixes(String uri) {
				throw new UnsupportedOperationException();
			}
		});
		return xpath.evaluate(expression, context, XPathConstants.NODESET);
	}
}
