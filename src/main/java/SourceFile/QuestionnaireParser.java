/*
 * Runs a SAX pass over a questionnaire source only to learn its version and element count, which
 * the handler stores in this object. The getters hold meaningful values only after parse3 returns
 * normally.
 */
package SourceFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QuestionnaireParser {
    private static final Logger logger = Logger.getLogger(QuestionnaireParser.class.getName());

    // Ergebnis des Parsens
    int version;
    /**
     * Never reset, so calling parse3 twice on one instance adds both counts together.
     */
    int elementCount;

    /**
     * Startet das Parsing und gibt mögliche Fehler per Exception weiter.
     *
     * @param file Quelle der einzulesenden Datei
     */
    public void parse3(final InputSource file)
            throws ImportException {
        try
        {
            // Datei parsen
            final SAXParser parser = XmlParserFactory.createParser(true);
            final QuestionnaireHandler saxHandler = new QuestionnaireHandler(this);
            parser.parse(file, saxHandler);
        }
        catch (ParserConfigurationException e)
        {
            // Each failure is logged and turned into an ImportException whose message carries no
            // cause. A configuration error is also passed to ErrorReporter, and its
            // ImportException gets a null message.
            logger.log(Level.SEVERE, "pce", e);
            ErrorReporter.report("Parserkonfigurationsfehler", e, false, null, getClass());
            throw new ImportException((String) null);
        }
        catch (SAXException e)
        {
            logger.log(Level.SEVERE, "SaxEx", e);
            throw new ImportException("Konnte die Datei nicht einlesen.");
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, "ioex", e);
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
