package SourceFile;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Klasse zum schreiben von XML Dateien.
 */
public abstract class XmlWriterHandler extends DefaultHandler {

    /**
     * Einrückungstiefe zum "hübschen" Ausgeben der XML Datei
     */
    private int depth = -1;

    /**
     * Der XML Header für den Anfang der Datei
     */
    String doctype;

    /**
     * Nothing in this class sets or reads the flag besides isEnabled; subclasses decide its
     * meaning.
     */
    protected boolean enabled = false;

    /**
     * Stream
     */
    protected XMLStreamWriter xsw;

    /**
     * Returns the flag as set by a subclass; false by default.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setzen des Streams
     * 
     * @param xsw XML Writer
     */
    public void setWriter(XMLStreamWriter xsw) {
        this.xsw = xsw;
    }

    /**
     * Setzen des XML Headers
     * 
     * @param doctype Kopf der Datei
     */
    public void setDoctype(String doctype) {
        // Guarantees the header ends with CRLF so the first element starts on its own line.
        if (!doctype.endsWith("\r\n")) {
            doctype += "\r\n";
        }
        this.doctype = doctype;
    }

    /**
     * Neue Zeile in der Datei beginnen
     * 
     * @throws org.xml.sax.SAXException Exception
     */
    protected final void writeNewLine() throws SAXException {
        try {
            xsw.writeCharacters("\r\n");
        } catch (XMLStreamException e) {
            throw new SAXException(e.getMessage());
        }
    }

    /**
     * Einrücken in der Datei beginnen
     * 
     * @throws org.xml.sax.SAXException Exception
     */
    protected final void writeIndent() throws SAXException {
        // Two spaces per level; a depth of 0 or less writes nothing, so top-level elements stay
        // unindented.
        try {
            for (int i = 0; i < depth; i++) {
                xsw.writeCharacters("  ");
            }
        } catch (XMLStreamException e) {
            throw new SAXException(e.getMessage());
        }
    }

    protected final void writeStartElement(String name) throws SAXException {
        // Depth starts at -1, so the first element reaches 0 and stays flush left; each nested
        // level adds two spaces.
        depth++;
        writeIndent();

        try {
            xsw.writeStartElement(name);
        } catch (XMLStreamException e) {
            throw new SAXException(e.getMessage());
        }
    }

    protected final void writeAttribute(String name, String value) throws SAXException {
        try {
            xsw.writeAttribute(name, value);
        } catch (XMLStreamException e) {
            throw new SAXException(e.getMessage());
        }
    }

    /**
     * Final so the UTF-8 declaration and optional DTD are always written first; needs setWriter
     * called beforehand.
     */
    @Override
    public final void startDocument() throws SAXException {
        try {
            // Schreibe Header in UTF-8
            xsw.writeStartDocument("UTF-8", "1.0");
            if (doctype != null) {
                xsw.writeDTD(doctype);
            }
        } catch (XMLStreamException e) {
            throw new SAXException(e.getMessage());
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes tatts) throws SAXException {        
        writeStartElement(qName);
        
        // Schreibe Tag Feld mit den Attributen
        for (int i = 0; i < tatts.getLength(); i++) {
            writeAttribute(tatts.getQName(i),tatts.getValue(i));
        }
        writeNewLine();
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        // Indents before decrementing, so the closing tag lines up with its opening tag.
        writeIndent();
        depth--;
        // Every start must be matched here, or later indentation drifts by one level per missing
        // end.
        try {
            xsw.writeEndElement();
        } catch (XMLStreamException e) {
            throw new SAXException(e.getMessage());
        }
        writeNewLine();
    }
}
