/*
 * Reads a PQS settings file through SAX callbacks, leaving the meaning of each part to subclasses.
 * startElement counts every opening tag, reports progress to the optional import task and
 * dispatches known PQS tags to the abstract handle hooks; endElement dispatches closing tags to
 * the end hooks. Character data goes either to the byte stream in output, when a subclass has set
 * it, or to handleText. A read failure is kept as the handler's error rather than thrown, and
 * callers fetch it afterwards through getErrorMessage.
 */
package SourceFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class for PQS file handlers
 */
public abstract class PqsBaseHandler extends DefaultHandler {
    
    private static final Logger logger = Logger.getLogger(PqsBaseHandler.class.getName());

    /**
     * While non-null, characters writes all text to this stream instead of calling handleText, so
     * subclasses switch text routing by setting or clearing it.
     */
    protected ByteStreamWriter output;
    /**
     * Holds only the most recent exception passed to setException; null means no failure has been
     * recorded.
     */
    private Exception error;
    /**
     * May be null, in which case startElement skips progress reporting.
     */
    private PaperSettingsImportTask task;
    /**
     * Counts every start element seen, recognized or not, and is passed to the task as the
     * progress value.
     */
    private int eventCount;
    protected String name = "<unbekannt>";
    protected QuestionnaireKind questionnaireKind;

    protected PqsBaseHandler(PaperSettingsImportTask task) {
        this.task = task;
    }


    public String getName() {
        return name;
    }


    public QuestionnaireKind getQuestionnaireKind() {
        return questionnaireKind;
    }

    public abstract PaperSettings2 createSettings(String name,
                                                   Evaluation evaluation,
                                                   Evaluation genericEvaluation);


    public abstract String findDifference(PaperSettings2 pset) throws IOException;

    /**
     * The handle hooks are called from startElement and the end hooks from endElement, each once
     * per matching tag, in document order.
     */
    protected abstract void handlePqs(Attributes atts);
    protected abstract void handleIntlVal(Attributes atts);
    protected abstract void handleLogo(Attributes atts);
    protected abstract void handleLogoData(Attributes atts);
    protected abstract void handleIntro(Attributes atts);
    protected abstract void handleHeading(Attributes atts);
    protected abstract void handleHeader(Attributes atts);
    protected abstract void handleFooter(Attributes atts);
    protected abstract void handleFontSizes(Attributes atts);
    protected abstract void handleQuestionnaireText(Attributes atts);
    protected abstract void handleExtro(Attributes atts);

    protected abstract void endPqs();
    protected abstract void endIntlVal();
    protected abstract void endLogo();
    protected abstract void endLogoData();
    protected abstract void endIntro();
    protected abstract void endHeading();
    protected abstract void endHeader();
    protected abstract void endFooter();
    protected abstract void endQuestionnaireText();
    protected abstract void endExtro();

    /**
     * Called only while output is null; a SAX parser may split one run of text over several
     * characters calls, so implementations can receive it in pieces.
     */
    protected abstract void handleText(String str);


    @Override
    public final void characters(char[] ch, int start, int length) {
        if (output != null) {
            try {
                for (int i = start; i < start + length; i++) {
                    // Each char is narrowed to one byte, which keeps plain ASCII text such as
                    // base64 intact.
                    byte b = (byte)ch[i];
                    output.write(b);
                }
            }
            catch (IOException ex) {
                // On failure the rest of this chunk is dropped and the error is stored, but
                // parsing is not stopped here.
                logger.log(Level.SEVERE, "While reading base64 data", ex);
                setException(ex);
            }
        }
        else {
            // copy only the range handed over by the parser
            char[] data = new char[length];
            System.arraycopy(ch, start, data, 0, length);

            handleText(new String(data));
        }
    }



    @Override
    public void startElement(String uri, String sName, @NonNls String eName,
                              Attributes atts) {

        // Progress fires before dispatch and for unknown tags too, so the count tracks all
        // elements, not just PQS ones.
        eventCount++;
        if (task != null) {
            task.fireProgress(eventCount,
                              task.getFileVersion(),
                              "Papierfragebogeneinstellung importieren",
                              name);
        }

        // Matching uses the qualified name, case-sensitively; any tag not listed here is silently
        // ignored.
        if (eName.equals("PQS")) {
            handlePqs(atts);
        }
        else if (eName.equals("PQSINTLVAL")) {
            handleIntlVal(atts);
        }
        else if (eName.equals("PQSLOGO")) {
            handleLogo(atts);
        }
        else if (eName.equals("PQSLOGODATA")) {
            handleLogoData(atts);
        }
        else if (eName.equals("PQSINTRO")) {
            handleIntro(atts);
        }
        else if (eName.equals("PQSHEADING")) {
            handleHeading(atts);
        }
        else if (eName.equals("PQSHEADER")) {
            handleHeader(atts);
        }
        else if (eName.equals("PQSFOOTER")) {
            handleFooter(atts);
        }
        else if (eName.equals("PQSFONTSIZES")) {
            handleFontSizes(atts);
        }
        else if (eName.equals("PQSQUESTIONNAIRETEXT")) {
            handleQuestionnaireText(atts);
        }
        else if (eName.equals("PQSEXTRO")) {
            handleExtro(atts);
        }
    }

    @Override
    public void endElement(String sName, String qName, @NonNls String eName) {
        // Uses the same case-sensitive qualified-name matching as startElement; closing tags
        // without a branch trigger nothing.
        if (eName.equals("PQS")) {
            endPqs();
        }
        else if (eName.equals("PQSINTLVAL")) {
            endIntlVal();
        }
        else if (eName.equals("PQSLOGO")) {
            endLogo();
        }
        else if (eName.equals("PQSLOGODATA")) {
            endLogoData();
        }
        else if (eName.equals("PQSINTRO")) {
            endIntro();
        }
        else if (eName.equals("PQSHEADING")) {
            endHeading();
        }
        else if (eName.equals("PQSHEADER")) {
            endHeader();
        }
        else if (eName.equals("PQSFOOTER")) {
            endFooter();
        }
        else if (eName.equals("PQSQUESTIONNAIRETEXT")) {
            endQuestionnaireText();
        }
        else if (eName.equals("PQSEXTRO")) {
            endExtro();
        }
    }




    protected void setException(Exception ex) {
        error = ex;
    }

    /**
     * Returns the stored exception's toString text, or null when nothing failed.
     */
    public String getErrorMessage() {
        if (error == null) {
            return null;
        }
        return error.toString();
    }



    /**
     * Missing or unparseable values both yield 0, so a caller cannot tell them from a real 0; for
     * example "12" gives 12 and "12px" gives 0.
     */
    public static int getIntAttribute(Attributes atts, @NonNls String key) {
        if (atts.getValue(key) == null) {
            return 0;
        }
        else {
            try {
                return Integer.parseInt(atts.getValue(key));
            }
            catch (NumberFormatException ex) {
                return 0;
            }
        }
    }


    /**
     * Boolean.valueOf is true only for "true" in any letter case; a missing attribute or any other
     * text gives false.
     */
    protected boolean getBooleanAttribute(Attributes atts,
                                          @NonNls String key) {
        return Boolean.valueOf(atts.getValue(key));
    }
}
