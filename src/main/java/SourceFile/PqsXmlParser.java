/*
 * Runs a SAX pass over an XML input only to count its elements and read the PQS version, and
 * PqsVersionHandler writes both results straight into this object's package-visible fields. Parser
 * setup, SAX and I/O failures are logged and rethrown as ImportException.
 */
package SourceFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PqsXmlParser {

    private static final Logger logger = Logger.getLogger(PqsXmlParser.class.getName());

    /**
     * Written by PqsVersionHandler and never reset, so a second parse2 on the same object adds to
     * the earlier count.
     */
    int elementCount;
    /**
     * Keeps its previous value, 0 on a fresh object, when no PQS element is seen.
     */
    int version;

    public void parse2(InputSource inputSource) throws ImportException {
        try {
            SAXParser parser = XmlParserFactory.createParser(true);
            parser.parse(inputSource, new PqsVersionHandler(this));
        } catch (ParserConfigurationException pce) {
            logger.log(Level.SEVERE, "pce", pce);
            ErrorReporter.report("Parserkonfigurationsfehler", pce, false, null, getClass());
            throw new ImportException((String) null);
        } catch (SAXException se) {
            logger.log(Level.SEVERE, "SaxEx", se);
            throw new ImportException("Konnte die Datei nicht einlesen.");
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "ioex", ioe);
            throw new ImportException("Fehler beim Öffnen einer Datei.");
        }
    }

    public int getElementCount() {
        return elementCount;
    }

    public int getVersion() {
        return version;
    }
}
