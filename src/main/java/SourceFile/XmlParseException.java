/*
 * Unchecked exception for XML parsing errors whose message names the element, or "the XML
 * definition" when the element name is null, together with the line and the detail text.
 */
package SourceFile;

/**
 * A parse exception.
 */
public class XmlParseException extends RuntimeException {

    /**
     * Keeps the current line number.
     */
    private int line;

    public XmlParseException(String elementName, int line, String message) {
        super(
                "XML Parse Exception during parsing of "
                        + (elementName == null ? "the XML definition" : elementName + " element") + " at line " + line + ": "
                        + message);
        this.line = line;
    }
}
