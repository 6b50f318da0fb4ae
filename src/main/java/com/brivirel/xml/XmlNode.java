/*
 * Wraps a DOM node and gives read access to its name and attributes, returning a fallback for
 * empty values.
 */
package com.brivirel.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlNode {
	Node node;
	
	
	public XmlNode(Node node) {
		super();
		this.node = node;
	}

	public String getName() {
		return node.getNodeName();
	}

	public String getAttribute2(String name, String defaultValue) {
		// The cast fails with ClassCastException for non-element nodes. DOM returns an empty
		// string for a missing attribute, so both missing and empty values give the default.
		String returnValue = ((Element) node).getAttribute(name);
		
		if (returnValue.length() == 0) {
			returnValue = defaultValue;
		}
		
		return returnValue;
	}

}
