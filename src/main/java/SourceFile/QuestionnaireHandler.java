/*
 * Counts every start tag during parsing and copies the VERSION attribute of QUESTIONNAIRE into the
 * parser, writing the parser's fields directly.
 */
package SourceFile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX-Handler, der die Elemente zählt und die Version des Fragebogens an den QuestionnaireParser übergibt.
 */
class QuestionnaireHandler extends DefaultHandler {
    final QuestionnaireParser parser;

    QuestionnaireHandler(QuestionnaireParser parser) {
        this.parser = parser;
    }

    /**
     * @param qName     Name des Tags
     * @param attr      Daten zum Tag
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attr) {
        // Every element counts, the root included. If QUESTIONNAIRE occurs more than once, the
        // last version read wins.
        parser.elementCount++;
        if (qName.equals("QUESTIONNAIRE")) {
            parser.version = QuestionnaireSaxHandler.parseIntAttribute(attr, "VERSION");
        }
    }
}
