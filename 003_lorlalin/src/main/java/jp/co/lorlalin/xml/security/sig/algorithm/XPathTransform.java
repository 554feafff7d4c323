/*
 * Applies an XPath filter transform. The stored XPath expression is evaluated as a boolean once
 * for each node of the incoming node set, with that node as the context, and the nodes that give
 * true are kept. The result is a new TransformContainer holding the kept nodes.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.transform.XMLXPath;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XPathTransform extends TransformAlgorithmSpi {

	/**
	 * Selects every descendant-or-self node of the context node, with their attributes and
	 * namespace nodes.
	 */
	public static final String XPATH_C14N_WITH_COMMENTS =
	   "(.//. | .//@* | .//namespace::*)";
	
	@Override
	public TransformContainer perform(TransformContainer obj) throws SigTransformException {
		TransformContainer newObj = null;

		try {
		    XPathFactory fac = XPathFactory.newInstance();
		    // XPath初期化
            XPath XPathAPI = fac.newXPath();
            XMLXPath xpath = transform.getXPath();
            XPathAPI.setNamespaceContext(new NamespaceContextImpl(xpath.getElement()));
            // Trimmed so that whitespace around the expression text in the XPath element does not
            // reach the evaluator.
            String expression = xpath.getText().trim();

            Set result = new HashSet();
			Set list = obj.getNodeSet();
			Iterator iterator = list.iterator();
			while(iterator.hasNext()) {
				Node current = (Node)iterator.next();
				// The expression is compiled again for each node, and the node itself is the
				// context, so relative paths start from that node.
				Object matches = XPathAPI.evaluate(expression, current, XPathConstants.BOOLEAN);
				if(((Boolean)matches).booleanValue()) {
					result.add(current);
				}
			}
			// The kept nodes are placed in a new container; the input set is not changed.
			newObj = new TransformContainer(result);
			
		} catch (IOException e) {
		    // I/O failures map to code 112, while parse, configuration and XPath errors map to
		    // 111.
		    throw new SigTransformException(112, e.getMessage());
		} catch (SAXException e) {
			throw new SigTransformException(111, e.getMessage());
		} catch (ParserConfigurationException e) {
            throw new SigTransformException(111, e.getMessage());
        } catch (XPathExpressionException e) {
            throw new SigTransformException(111, e.getMessage());
        }
		return newObj;
	}
	
	/**
	 * True for text and CDATA section nodes, false for any other type and for null.
	 */
	private boolean isTextNode(Node node) {
		boolean retval = false;
		if(node != null) {
			int nodeType = node.getNodeType();
			retval = (nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE);
		}
		return retval;
	}
}
