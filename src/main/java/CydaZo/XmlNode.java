package CydaZo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * XML element with text, attributes and child elements. An element with children writes only
 * the children; one without text is written as an empty tag.
 */
public class XmlNode {
	private final String name;
	private String value;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector<XmlNode> children = new Vector<XmlNode>();
	// true: the text is escaped; false: it is written as it is (markup)
	private boolean escape;

	public XmlNode(String name, String value) {
		this(name, value, null, null, true);
	}

	/** With an attribute name, value is that attribute's value and the element has no text. */
	public XmlNode(String name, String value, String attr, Vector<XmlNode> children, boolean escape) {
		this.name = name;
		this.value = "";
		this.escape = escape;
		if (PropertyUtils.isBlank(attr))
			this.value = value;
		else
			setAttr(attr, value);
		if (children != null)
			this.children.addAll(children);
	}

	public String name() {
		return name;
	}

	public String value() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setEscape(boolean escape) {
		this.escape = escape;
	}

	/** A blank attribute name sets nothing. */
	public void setAttr(String attr, String value) {
		if (!PropertyUtils.isBlank(attr))
			attributes.put(attr, value);
	}

	public Vector<XmlNode> children() {
		return children;
	}

	public XmlNode child(int index) {
		return children.get(index);
	}

	public void addChild(XmlNode node) {
		children.add(node);
	}

	public void clear() {
		for (XmlNode node : children)
			node.clear();
		children.clear();
		attributes.clear();
	}

	/** With indent each element starts a new line, indented two spaces a level. */
	public void writeTo(String padding, StringBuilder out, boolean indent) {
		if (indent && out.length() > 0)
			out.append("\r\n").append(padding);
		out.append('<').append(name);
		for (Map.Entry<String, String> attr : attributes.entrySet())
			out.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
		if (children.isEmpty()) {
			if (PropertyUtils.isEmpty(value))
				out.append("/>");
			else
				out.append('>').append(escape ? escape(value) : value).append("</").append(name).append('>');
			return;
		}
		out.append('>');
		for (XmlNode node : children)
			node.writeTo(padding + "  ", out, indent);
		if (indent)
			out.append("\r\n").append(padding);
		out.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
