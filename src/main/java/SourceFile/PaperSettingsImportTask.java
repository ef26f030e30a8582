/*
 * Imports paper questionnaire settings in PQS format. execute reads the file into xmlContent when
 * a path is set, then makes three passes over that string. First a validating parse, then a
 * version scan with PqsXmlParser, then a full SAX parse with the handler chosen by the version.
 * The getters after execute all delegate to that handler, so they need a successful execute first.
 */
package SourceFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PaperSettingsImportTask extends ActionTask {

    private static final Logger logger = Logger.getLogger(PaperSettingsImportTask.class.getName());

    private String filePath;
    /**
     * The whole file as one string, so each of the three parses can read it through its own
     * StringReader.
     */
    private String xmlContent;
    private PqsXmlParser analyzer = new PqsXmlParser();

    private int fileVersion;
    private PqsBaseHandler handler;

    @Override
    public void execute() throws DataException {
        // Reset first, so a failed run leaves 0 rather than a value from an earlier run.
        fileVersion = 0;

        if (filePath != null) {

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();

                // Reading line by line and appending "\n" turns every line ending into "\n" and
                // adds a trailing one.
                String s = in.readLine();
                while (s != null) {
                    sb.append(s);
                    sb.append("\n");
                    s = in.readLine();
                }
                xmlContent = sb.toString();

            } catch (FileNotFoundException e) {
                logger.log(Level.SEVERE, "File not found: " + filePath, e);
                throw new DataException("Datei nicht gefunden: " + filePath);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error while reading file", e);
                throw new DataException("E/A-Fehler beim Einlesen der Datei.", e);
            }
        }

        // nur Validierung
        try {
            // Only the errors of this parse matter; the document it builds is discarded.
            DocumentBuilder builder = XmlBuilders.createBuilder(true);
            // Errors go to PqsErrorHandler, which is handed this task.
            builder.setErrorHandler(new PqsErrorHandler(this));

            try (StringReader in = new StringReader(xmlContent);) {
                builder.parse(new InputSource(in));
            }
        } catch (SAXParseException e) {
            logger.log(Level.SEVERE, "SaxEx", e);
            logger.log(Level.SEVERE, "Inner", e.getException());

            // Line and column of the parse error are added to the user message.
            String errorMessage = String.format("Fehlermeldung:\n%s\nZeile: %d, Spalte: %d", e.getMessage(), e.getLineNumber(), e.getColumnNumber());

            throw new DetailedException("Konnte die Datei nicht einlesen. Es können nur Papierfragebogeneinstellungen im PQS-Format eingelesen werden.\n" + errorMessage, e.getException());
        } catch (SAXException e) {
            logger.log(Level.SEVERE, "SaxEx", e);
            logger.log(Level.SEVERE, "Inner", e.getException());
            throw new DetailedException(
                    "Konnte die Datei nicht einlesen. Es können nur Papierfragebogeneinstellungen im PQS-Format eingelesen werden.\nFehlermeldung: " + e.getMessage(), e.getException());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "", e);
            throw new RuntimeException("E/A-Fehler beim Einlesen der Datei.", e);
        } catch (ParserConfigurationException e) {
            logger.log(Level.SEVERE, "", e);
            throw new RuntimeException("Fehler beim Einlesen der Datei", e);
        }

        // Einlesen der Dateiversion
        try (StringReader in = new StringReader(xmlContent);) {
            analyzer.parse2(new InputSource(in));
        } catch (ImportException e) {
            logger.log(Level.SEVERE, "Could not analyse xml source string", e);
            throw new DataException("Parserfehler.");
        }

        // fileVersion takes the parser's element count, while the handler below is chosen by
        // getVersion.
        fileVersion = analyzer.getElementCount();

        int fileVersion2 = analyzer.getVersion();
        // Versions above 5 are rejected here; 0 or negative values reach the "unknown" branch
        // below.
        if (fileVersion2 > 5) {
            throw new DetailedException("Dateiversion ist fehlerhaft: " + fileVersion2);
        }

        try {
            SAXParser saxParser = XmlParserFactory.createParser(true);

            // Each version from 1 to 5 has its own handler, e.g. version 3 is parsed by
            // TitlePageHandler.
            if (fileVersion2 == 1) {
                handler = new QuestionnaireFormatParser(this);
            } else if (fileVersion2 == 2) {
                handler = new ReportTemplateHandler(this);
            } else if (fileVersion2 == 3) {
                handler = new TitlePageHandler(this);
            } else if (fileVersion2 == 4) {
                handler = new ReportFrontPageHandler(this);
            } else if (fileVersion2 == 5) {
                handler = new FrontPageXmlHandler(this);
            } else {
                throw new DetailedException("Unbekannte Dateiversion: " + fileVersion2);
            }

            try (StringReader in = new StringReader(xmlContent);) {
                saxParser.parse(new InputSource(in), handler);
            }

            // The handler records problems instead of throwing, so a non-null message must still
            // abort the import.
            if (handler.getErrorMessage() != null) {
                throw new DataException("Ein-Ausgabe-Fehler:" + handler.getErrorMessage());
            }

        } catch (ParserConfigurationException e) {
            logger.log(Level.SEVERE, "pce", e);
            throw new DataException("Parserfehler.");
        } catch (SAXException e) {
            logger.log(Level.SEVERE, "SaxEx", e);
            logger.log(Level.SEVERE, "Inner", e.getException());
            throw new DataException("Konnte die Datei nicht einlesen.");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "ioex", e);
            throw new DataException("Fehler beim Öffnen einer Datei.");
        }
    }

    @Override
    public String getName() {
        return "Papierfragebogeneinstellungen aus Datei einlesen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setFilePath(String string) {
        filePath = string;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    /**
     * The getters from here on need the handler that a successful execute assigns.
     */
    public QuestionnaireKind getSettings() {
        return handler.getQuestionnaireKind();
    }

    public String getDescription() {
        return handler.getName();
    }

    /**
     * The last two createSettings arguments are always null here.
     */
    public PaperSettings2 findQuestionnaire(String questionnaireId) {
        return handler.createSettings(questionnaireId, null, null);
    }

    /**
     * The difference between the imported and the given settings; null when they match or when
     * the comparison fails.
     */
    public String toXml(PaperSettings2 paperSettings) {
        try {
            return handler.findDifference(paperSettings);
        } catch (IOException e) {
        }

        return null;
    }

}
