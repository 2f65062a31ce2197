package CydaZo;

import java.util.Vector;

/**
 * Builds an XML tree from a sequence of XPath-like paths, each of which adds or updates one value
 * or attribute.
 */
public class XPathXmlBuilder {
	private boolean declaration = true;
	private boolean rowMode = false;
	private boolean indent = true;
	private Vector roots;
	private XmlNode current;
	StringBuilder buffer = new StringBuilder();

	public XPathXmlBuilder() {
		roots = new Vector();
	}

	public void addXPath(String xpath, String value) throws ProcessingException {
		addXPathWithFlag(xpath, value, true);
	}

	/**
	 * Each segment may be "name", "name[n]" or "name@attr"; the index n counts from zero among
	 * siblings of the same name. Empty segments from leading or doubled slashes are skipped.
	 */
	public void addXPathWithFlag(String xpath, String value, boolean escape) throws ProcessingException {
		try {
			String[] segments = PropertyUtils.split(xpath, "/");
			for (int i=0; i<segments.length; i++) {
				String segment = segments[i];
				if (!segment.equals("")) {
					// get name and index
					String name = getElementName(segment);
					int listIdx = 0;
					if (segment.indexOf('[') > -1)
						listIdx = parseIndex(segment);

					String attr = getAttributeName(segment);

					// if no current node, adds a new root node
					if (current == null) {
						// checks if node already exists
						int cnt = 0;
						XmlNode node;
						for (int currIdx = 0; currIdx < roots.size(); currIdx++) {
							node = (XmlNode) roots.get(currIdx);
							if (rowMode && node.children().size() > 0 &&
									node.child(0).name().equals("Row")) {
								// special row mode
								current = node;
								break;
							}
							if (node.name().equals(name)) {
								if (listIdx == cnt) {
									current = node;
									break;
								}
								cnt++;
							}
						}
						// adding empty nodes
						while (!rowMode && cnt < listIdx) {
							roots.add(new XmlNode(name, "", "", null, escape));
							cnt++;
						}

						// node does not exists
						if (current == null) {
							current = new XmlNode(name, value, attr, null, escape);
							roots.add(current);
						}
						else {
							// if the node exists, we need update the value
							// or get next child node if in _rowMode
							if (!PropertyUtils.isBlank(attr))
								current.setAttr(attr, value);
							else if (rowMode && listIdx > 0 &&
									current.child(0).name().equals("Row")) {
								node = new XmlNode("Row", value, attr, null, escape);

								current.addChild(node);
								current = node;
							}
						}
					}
					else {
						// the current node already has a child node of the same name as "name"
						// we need to add extra nodes to the current node before we add the non-existing node
						int cnt = -1, matchIndex = -1;
						boolean found = false;
						XmlNode node;
						// The scan stops once the requested index is reached, so matchIndex points at
						// the listIdx-th match.
						for (int currIdx = 0; cnt < listIdx && currIdx < current.children().size(); currIdx++) {
							if (current.child(currIdx).name().equals(name)) {
								found = true;
								cnt++;
								matchIndex = currIdx;
							}
						}

						if (!found) {
							// in xpath [2,2] case, Row does not exists as 1st node on Roots[0]
							// we need make current same as 1st node Roots[0] and add a Row 
							// under current - however, we need to do this, only if the nodes
							// before are equal to the current node name
							if (rowMode  && roots.size() == listIdx && name.equals("Row")) {
								for (int m = 0 ; m < roots.size(); m++) {
									node = (XmlNode) roots.get(m);
									if(node.name().equals(current.name())) {
										XmlNode row = new XmlNode("Row",node.value());
										((XmlNode) roots.get(0)).addChild(row);
										cnt++;
									}
								}
								// after adding Rows for all Roots that match current, only
								// the 1st node is kept in roots
								roots.setSize(1);
							}
							// Padding stops one short of listIdx because cnt is -1 here; listIdx 2
							// adds one empty node before the real one.
							while (cnt < listIdx - 1) {
								node = new XmlNode(name, "", "", null, escape);
								current.addChild(node);
								cnt++;
							}
							// add node
							if (PropertyUtils.isBlank(attr))
								node = new XmlNode(name, value, null, null, escape);
							else
								node = new XmlNode(name, "", null, null, escape);
							node.setAttr(attr, !PropertyUtils.isBlank(attr) ? value : "");
							current.addChild(node);
							current = node;
						}
						else if (cnt == listIdx) {
							// in last index, the value or attribute value can be set
							if (i == segments.length - 1) {
								// current node is same or a list
								current = current.child(matchIndex);
								if (!PropertyUtils.isBlank(attr))
									current.setAttr(attr, value);
								else
									current.setValue(value);

								current.setEscape(escape);
							}
							else
								current = current.child(matchIndex);
						}
						else {
							// we need to add/create all the nodes until listIdx, or adds a new node to current
							if (cnt >= listIdx)
								throw ErrorFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,
										327685,
										"XPath index is invalid.  You have skipped a repeated element."));
							if (rowMode && name.equals("Row") ) {
								node = new XmlNode(name, value, attr, null, escape);
								current.addChild(node);
								if (i != segments.length - 1)
									current = node;
							}
							else if (rowMode && listIdx > 0 &&
									current.child(0).children().size() > 0 &&
									current.child(0).child(0).name().equals("Row")) {
								// Current is same Rows create  nodes, and set as current
								current = current.child(matchIndex);
								node = new XmlNode("Row", value, attr, null, escape);

								current.addChild(node);
								current = node;
							}
							else {
								while (cnt < listIdx - 1) {
									node = new XmlNode(name, "", "", null, escape);
									current.addChild(node);
									cnt++;
								}
								// now add node
								node = new XmlNode(name, value, attr, null, escape);
								current.addChild(node);
								current = node;
							}
						}
					}
				}
			}
			// Reset so the next path starts again from the roots.
			current = null;
		} catch (ProcessingException pe) {
			current = null;
			throw ErrorFactory.wrap(pe, new ErrorDetail(ErrorCategory.DATA_SOURCE,
					327685, "Error adding XPath: " + pe.getErrorMessage()));
		}
	}

	/**
	 * Also empties the output buffer, so the result of an earlier toString is lost.
	 */
	public void clear() throws ProcessingException {
		for (int i=0;i < roots.size(); i++) {
			((XmlNode) roots.get(i)).clear();
		}
		roots.clear();
		current = null;
		buffer.setLength(0);
	}

	private String getAttributeName(String value) {
		int p = value.indexOf('@');
		if (p == -1)
			return "";
		else
			return value.substring(p+1);
	}

	private int parseIndex(String xpath) throws ProcessingException {
		int p1 = xpath.indexOf('['),
		p2 = xpath.indexOf(']');
		String indexText = "0";
		if (p1 >= 0 && p2 >= 0)
			indexText = xpath.substring(p1+1, p2);
		try {
			return PropertyUtils.parseInt(indexText);
		}
		catch (Exception ex) {
			throw ErrorFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,
					327685, 
					"Illegal XPath, predicate only supports indicies. XPath="+xpath));
		}
	}

	private String getElementName(String value) {
		int p;
		p = value.indexOf('[');

		if (p >= 0)
			return value.substring(0, p);

		if (value.indexOf('@') >= 0)
			return value.substring(0, value.indexOf('@'));

		return value;
	}

	public void setDeclaration(boolean declaration) {
		this.declaration = declaration;
	}

	public void setRowMode(boolean row) {
		rowMode = row;
	}

	@Override
	public String toString() {
		// The shared buffer is rebuilt on every call, so repeated calls give the same text.
		buffer.setLength(0);
		if (declaration)
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		for (int i = 0; i < roots.size(); i++)
			((XmlNode) roots.get(i)).writeTo("", buffer, indent);
		return buffer.toString();
	}
}
