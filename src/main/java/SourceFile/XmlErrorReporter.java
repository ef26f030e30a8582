/*
 * Routes Xerces parse errors into HtmlValidator. It sets the locale from the default language and
 * formats messages for the XML and namespace domains with HtmlMessageFormatter. It passes every
 * warning, error and fatal error to the owner's addIssue, with line, column and the key as rule
 * id.
 */
package SourceFile;

import de.talvano.common.Language;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.util.MessageFormatter;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;

class XmlErrorReporter extends XMLErrorReporter {
    final HtmlValidator owner;

    public XmlErrorReporter(HtmlValidator owner, boolean continueAfterFatalError) {
        super();
        this.owner = owner;
        // Both the field and the parser property get the flag; with false, a fatal error ends the
        // parse.
        this.fContinueAfterFatalError = continueAfterFatalError;
        fLocale = Language.getDefaultLanguage().getLocale();
        setProperty("http://apache.org/xml/features/continue-after-fatal-error", continueAfterFatalError); //$NON-NLS-1$
        HtmlMessageFormatter xmlFormatter = new HtmlMessageFormatter();
        // One formatter serves both XML and namespace messages.
        putMessageFormatter("http://www.w3.org/TR/1998/REC-xml-19980210", xmlFormatter); //$NON-NLS-1$
        putMessageFormatter("http://www.w3.org/TR/1999/REC-xml-names-19990114", xmlFormatter); //$NON-NLS-1$
    }

    @Override
    public String reportError(XMLLocator location,
            String domain,
            String key,
            Object[] arguments,
            short severity,
            Exception exception) throws XNIException {
        String message;
        MessageFormatter messageFormatter = getMessageFormatter(domain);
        message = messageFormatter.formatMessage(fLocale, key, arguments);
            // Every severity records an issue; only a fatal error can also stop parsing.
            switch (severity) {
            // warning:
            case SEVERITY_WARNING:
                owner.addIssue(message, location.getLineNumber(), location.getColumnNumber(), key);
                break;
            // error:
            case SEVERITY_ERROR:
                owner.addIssue(message, location.getLineNumber(), location.getColumnNumber(), key);
                break;
            // fatal error:
            case SEVERITY_FATAL_ERROR:
                owner.addIssue(message, location.getLineNumber(), location.getColumnNumber(), key);
                if (!fContinueAfterFatalError) {
                    // The issue is recorded before the throw, so it survives the aborted parse.
                    throw new XNIException(message, exception);
                }
                break;
        }
        return message;
    }

}
