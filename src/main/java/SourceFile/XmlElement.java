/*
 * Holds a small in-memory XML tree and converts it to and from text. load parses with the JDK DOM
 * parser and copies the root element into this object through the recursive fill, which turns
 * every child element into a new XmlElement and joins an element's text and CDATA pieces into one
 * trimmed text. writeTo walks the tree the other way: attributes in map order, then the text, then
 * the children, all escaped through writeEscaped. Attributes, children and text are the only
 * state, and name must be set before writing, since Writer.write rejects null.
 */
package SourceFile;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A simple XML element tree: a tag name, attributes in insertion order, child elements and a text
 * content. It is filled either by parsing a document, whose root element this element becomes, or
 * by building it in code, and it is written back as XML with {@link #writeTo(Writer)} or
 * {@link #toString()}.
 */
public class XmlElement {

	/**
	 * The tag name; fill sets it from the parsed element, and writeTo writes it in both the start
	 * and the end tag.
	 */
	private String name;

	/**
	 * LinkedHashMap keeps the order in which attributes were set or parsed, so writeTo writes them
	 * in that order; setting an existing key again keeps its first place.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	private final List<XmlElement> children = new ArrayList<>();

	/**
	 * null means no text; fill stores null rather than an empty string, so that writeTo can write
	 * a self-closing tag when there are no children either.
	 */
	private String text;

	public XmlElement() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTagName() {
		return getName();
	}

	public void setTagName(String name) {
		setName(name);
	}

	/**
	 * Stores the value as text; a null value removes the attribute, so it is not written.
	 */
	public void setAttribute(String key, Object value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value.toString());
		}
	}

	/**
	 * @return the attribute text, or null if the element has no such attribute
	 */
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String getStringAttribute(String key) {
		return getAttribute(key);
	}

	/**
	 * @return the attribute as a number, 0 if the attribute is missing
	 */
	public int getIntAttribute(String key) {
		String value = getAttribute(key);
		// The text is trimmed first, so " 12 " gives 12; a value that is no whole number throws
		// NumberFormatException rather than giving 0.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * @return the attribute as a number, 0 if the attribute is missing
	 */
	public double getDoubleAttribute(String key) {
		String value = getAttribute(key);
		return value == null ? 0 : Double.parseDouble(value.trim());
	}

	/**
	 * Reads a flag written as one of two texts; a missing attribute or any other text gives the
	 * default.
	 */
	public boolean getBooleanAttribute(String key, String trueValue, String falseValue, boolean defaultValue) {
		String value = getAttribute(key);
		// The value may be null here; equals then gives false and the default is returned. The
		// comparison is case-sensitive, so with trueValue "yes" the text "Yes" gives the default.
		if (trueValue.equals(value)) {
			return true;
		}
		if (falseValue.equals(value)) {
			return false;
		}
		return defaultValue;
	}

	public void addChild(XmlElement child) {
		children.add(child);
	}

	/**
	 * Adds a META element as a child.
	 */
	public void addMetaChild(XmlElement child) {
		addChild(child);
	}

	public Enumeration<XmlElement> getChildren() {
		// The enumeration walks the live children list through its iterator, so adding a child
		// while enumerating makes the next step fail.
		return Collections.enumeration(children);
	}

	public Enumeration<XmlElement> enumerateChildren() {
		return getChildren();
	}

	public Enumeration<XmlElement> children() {
		return getChildren();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Replaces the content of this element with the root element of the given XML document.
	 */
	public void parse(String xml) {
		try {
			load(new StringReader(xml));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void parseString(String xml) {
		parse(xml);
	}

	/**
	 * Reads an XML document and makes its root element the content of this element. A DOCTYPE is
	 * not resolved, so documents that name an external DTD load as well.
	 */
	public void load(Reader reader) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A parser that does not know this feature makes setFeature throw
			// ParserConfigurationException, which is passed on below as IllegalStateException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references declared in a DTD stay reference nodes; fill reads only text and
			// CDATA nodes, so it skips them.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(reader));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		} catch (SAXException e) {
			// A malformed document becomes IllegalArgumentException carrying the parser's message;
			// this element keeps its old content, because clearing comes only after a successful
			// parse.
			throw new IllegalArgumentException("Ungültiges XML: " + e.getMessage(), e);
		}
		// The old content is cleared before fill, because fill only adds attributes and children;
		// without this, loading twice would merge both documents.
		attributes.clear();
		children.clear();
		text = null;
		fill(doc.getDocumentElement());
	}

	private void fill(Element element) {
		name = element.getTagName();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			// The DOM attribute map defines no order, so the insertion order here is whatever
			// order the parser's map reports.
			Attr attr = (Attr) attrs.item(i);
			attributes.put(attr.getName(), attr.getValue());
		}
		StringBuilder content = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Each child element becomes a new XmlElement filled recursively, so the whole
				// subtree is copied before this loop goes on.
				XmlElement child = new XmlElement();
				child.fill((Element) node);
				children.add(child);
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Text pieces on both sides of child elements are joined: for <a>x<b/>y</a> the
				// text is "xy" and b is the only child.
				content.append(node.getNodeValue());
			}
		}
		// Whitespace between child elements is layout, not content.
		String trimmed = content.toString().trim();
		text = trimmed.isEmpty() ? null : trimmed;
	}

	/**
	 * Writes this element and its children as XML, without an XML declaration.
	 */
	public void writeTo(Writer w) throws IOException {
		w.write('<');
		w.write(name);
		// Attribute values go through writeEscaped in attribute mode, so quotes and line breaks in
		// them can neither end the value nor become spaces when read back.
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			w.write(' ');
			w.write(attribute.getKey());
			w.write("=\"");
			writeEscaped(w, attribute.getValue(), true);
			w.write('"');
		}
		// An element with neither children nor text is written self-closing, e.g. <br/>; text set
		// to an empty string still counts as text and gives <x></x>.
		if (children.isEmpty() && text == null) {
			w.write("/>");
			return;
		}
		w.write('>');
		// The text is written before all children as one run, so mixed content such as
		// <a>x<b/>y</a> comes out as <a>xy<b/></a>.
		if (text != null) {
			writeEscaped(w, text, false);
		}
		for (XmlElement child : children) {
			child.writeTo(w);
		}
		w.write("</");
		w.write(name);
		w.write('>');
	}

	/**
	 * Line breaks and tabs are escaped in attribute values only, where a parser would otherwise
	 * turn them into spaces.
	 */
	private static void writeEscaped(Writer w, String s, boolean attribute) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// In text mode line breaks and tabs are written as they are, since a parser keeps them
			// in element content; only attribute values need the numeric references.
			if (!attribute && (c == '\r' || c == '\n' || c == '\t')) {
				w.write(c);
				continue;
			}
			switch (c) {
				case '<':
					w.write("&lt;");
					break;
				case '>':
					w.write("&gt;");
					break;
				case '&':
					w.write("&amp;");
					break;
				case '"':
					w.write("&quot;");
					break;
				case '\'':
					w.write("&apos;");
					break;
				case '\r':
					w.write("&#13;");
					break;
				case '\n':
					w.write("&#10;");
					break;
				case '\t':
					w.write("&#9;");
					break;
				default:
					w.write(c);
			}
		}
	}

	/**
	 * @return this element as XML text
	 */
	@Override
	public String toString() {
		StringWriter w = new StringWriter();
		try {
			// StringWriter does not throw IOException; the catch only satisfies the checked
			// signature of writeTo.
			writeTo(w);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return w.toString();
	}
}
