/*
 * SAX error handler for the paper settings import. Warnings are logged with the owner's class name
 * and the line number, and parsing goes on. Errors and fatal errors are rethrown unchanged, which
 * ends the parse with that exception.
 */
package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validation handler for reading paper questionnaire settings (PQS files): warnings are only
 * logged, while errors stop the parse, so the import task reports the line and column of the
 * first invalid element.
 */
class PqsErrorHandler implements ErrorHandler {
    private static final Logger LOGGER = Logger.getLogger(PqsErrorHandler.class.getName());

    final PaperSettingsImportTask owner;

    PqsErrorHandler(PaperSettingsImportTask owner) {
        this.owner = owner;
    }

    @Override
    public void warning(SAXParseException exception) {
        // Only the line is logged, not the column.
        LOGGER.log(Level.WARNING, "PQS validation warning in " + owner.getClass().getSimpleName() + " at line "
                + exception.getLineNumber() + ": " + exception.getMessage());
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        // Rethrowing the same SAXParseException keeps its line and column for the caller, so
        // recoverable errors end the parse just like fatal ones.
        throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }
}
