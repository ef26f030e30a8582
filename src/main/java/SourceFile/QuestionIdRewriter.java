/*
 * Copies a SAX event stream as XML while renumbering question ids. For the four question element
 * names it rewrites the ID attribute; all other elements and attributes are written unchanged. The
 * inherited enabled flag is set once at least one ID was changed.
 */
package SourceFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Rewrites question ids within the XML.
 */
class QuestionIdRewriter extends XmlWriterHandler {

    final int fromId;
    final int toId;

    QuestionIdRewriter(int fromId, int toId) {
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    public void startElement(String uri, String local, String name, Attributes atts)
            throws SAXException {
        boolean isQst = false;
        if (name.equals("MCQUESTION") || name.equals("FREEQUESTION") ||
                name.equals("WILDCARDQUESTION") || name.equals("NUMQ")) {
            isQst = true;
        }
        writeStartElement(name);
        for (int i = 0; i < atts.getLength(); i++) {
            String nm = atts.getQName(i);
            String val = atts.getValue(i);
            if (isQst && nm.equals("ID")) {
                // The id must follow a plus sign and end at a word boundary: with fromId 5 and
                // toId 7, "Q+5" becomes "Q+7" but "Q+50" stays as it is. Only the first match in
                // the value is replaced.
                String newVal = val.replaceFirst("\\+" + fromId + "\\b", "+" + toId);
                if (!newVal.equals(val)) {
                    enabled = true;
                    val = newVal;
                }
            }
            writeAttribute(nm, val);
        }
        writeNewLine();
    }
}
