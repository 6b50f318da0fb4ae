/*
 * Parses an XML string into a DOM document and selects nodes with a simple slash-separated path.
 * The constructor encodes the content as UTF-8, turns off external entities when the parser
 * supports that, and parses. selectNodes walks the tree recursively by matching node names and
 * returns the results wrapped as XmlNode.
 */
package com.brivirel.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlParser {
	Document document;
	
	public XmlParser(String content) throws IOException, ParserConfigurationException, SAXException {
		super();

		InputStream stream = new ByteArrayInputStream(content.getBytes("UTF-8"));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Turning off external entities stops the parser from loading outside content. A
			// parser that rejects these features still parses, just without the restriction.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// Parser does not support these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();

		try {
			document = db.parse(stream);
		} finally {
			stream.close();
		}
	}
	
	public static List<XmlNode> selectNodes(Node parent, String xpath) {
		List<XmlNode> resultList = new ArrayList<XmlNode>();
		collectNodes(parent, xpath, resultList);
		return resultList;
	}
	
	private static void collectNodes(Node parent, String xpath, List<XmlNode> resultList) {
		
		// The path is split only at its first slash. For example, "a/b/c" becomes "a" and "b/c".
		// Children named "a" are then searched recursively with "b/c".
		String[] splittedXPath = xpath.split("/", 2);
		// A single-segment path, "/" or "*" collects matching children directly instead of
		// descending further.
		boolean collect = splittedXPath.length == 1 || "/".equals(xpath) || "*".equals(xpath);
		Node child = parent.getFirstChild();
		while (child != null) {
			// "/" and "*" match every child, including text and comment nodes. Other paths must
			// equal the node name exactly.
			if ("/".equals(xpath) || "*".equals(xpath) || splittedXPath[0].equals(child.getNodeName())) {
				if (collect) {
					resultList.add(new XmlNode(child));
				} else {
					collectNodes(child, splittedXPath[1], resultList);
				}
			}
			// Any exception while moving to the next sibling ends the scan of this level, keeping
			// the results found so far.
			try {
				child = child.getNextSibling();
			} catch (Exception ex) {
				child = null; 
			}
		}
	}

	public Node getDocument() {
		return document;
	}
	
}
