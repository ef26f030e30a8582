/*
 * SAX handler that counts every element it sees into its owning PqsXmlParser and stores the
 * VERSION attribute of any PQS element as that parser's version.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PqsVersionHandler extends DefaultHandler {
    final PqsXmlParser owner;

    PqsVersionHandler(PqsXmlParser pqsXmlParser) {
        owner = pqsXmlParser;
    }

    @Override
    public void startElement(String uri, String localName, @NonNls String qName, Attributes attributes) {
        owner.elementCount++;
        if (qName.equals("PQS")) {
            owner.version = PqsBaseHandler.getIntAttribute(attributes, "VERSION");
        }

    }
}
