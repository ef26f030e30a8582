/*
 * Writes one report for an addressee as a PDF, either into its own new document on a given stream
 * or file, or into a document and writer handed over by useExternalDocument. writeResult chooses
 * the encryption, sets up or adopts the document, then passes the resolved report sections to
 * generateWithCreators, whose callbacks handleQuestion, prepareCreator and finishCreator all draw
 * on the shared document and writer fields. Those fields must therefore be set before generation
 * starts. Only a document created here is opened and closed here, and anyOutput collects whether
 * any writeResult call since useExternalDocument produced content.
 */
package SourceFile;

import lombok.SneakyThrows;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class PdfExporter extends ExportBase {
    private static final Logger LOG = Logger.getLogger(PdfExporter.class.getName());


    /**
     * When non-null, writeResult writes into this document and its writer instead of creating,
     * opening and closing its own.
     */
    private Document externalDocument;
    private PdfWriter externalWriter;


    private PdfWriter writer;
    Document document;


    private boolean anyOutput;
    /**
     * In external mode, a non-null section here is placed ahead of the report type's own sections.
     */
    private ReportSection leadingRenderer;

    /**
     * When set, it gets the writer to add link annotations before any section is generated.
     */
    private LinkTarget writerConfigurer;


    @Override
    @SneakyThrows
    protected void writeResult(ReportType reportType, Person addressee, String filename, @NonNls Language language) {
        // Result of generateWithCreators; when false, an own output file is deleted and a null
        // result is stored.
        boolean didSomething = false;
        document = null;
        FileOutputStream fileOutputStream = null;
        // Runtime failures are held here so that an own document and stream are closed first; they
        // are rethrown at the end of the finally block.
        RuntimeException deferredException = null;

        PdfEncryptionSettings encryptionSettings;
        // The addressee's own PDF password is used only when the report type is enabled and a
        // password is set; otherwise the report type's default for this evaluation applies.
        if (!reportType.isEnabled() || Stuff.isEmptyText(addressee.getAttribute(ExternalIdType.PDF_PASSWORD)))
            encryptionSettings = new PdfEncryptionSettings(reportType.getLockLevel(evaluation.getEvaluation()));
        else
            encryptionSettings = new PdfEncryptionSettings(addressee.getIdentifierText());

        try {
            TextStore config = getSettings();
            ReportSection[] creators = reportType.resolveItems(config, language, dataSource);

            fireProgress(0, "Generiere Ergebnis", "Öffne Datei");

            // The own-document steps run in a fixed order: the writer is bound to the stream, the
            // first section prepares the pages, encryption is applied, and only then is the
            // document opened, since the writer takes encryption settings only before opening.
            if (externalDocument == null) {
                document = new Document();
                if (outputStream == null)
                    fileOutputStream = Stuff.openOutputStream(filename);
                // A preset outputStream takes precedence; the file named by filename is opened
                // only when there is none.
                writer = PdfWriter.getInstance(document, outputStream != null? outputStream : fileOutputStream);
                writer.setStrictImageSequence(true);

                String watermark = null;
                EvaluationState state = evaluation.getEvaluationState();
                // The watermark applies only while the evaluation is neither finished nor offline
                // and has at least one online or pending response; empty watermark text becomes
                // null, meaning no watermark.
                if (state != EvaluationState.FINISHED && state != EvaluationState.OFFLINE && (
                        evaluation.countByStatus(ResponseCountType.ONLINE) > 0
                        || evaluation.countByStatus(ResponseCountType.PENDING) > 0
                ))
                    watermark = Stuff.emptyToNull(
                            EvalMode.INTERMEDIATE_WATERMARK.getText(config, language),
                            true);

                // At least one section is required here; with an empty array this throws a runtime
                // exception, which is deferred like the others.
                creators[0].prepareFirst(document, writer, evaluation, addressee, watermark);

                encryptionSettings.apply(writer, document);

                document.open();
            }
            else {
                document = externalDocument;
                writer = externalWriter;

                // The leading section goes to index 0, e.g. three resolved sections become an
                // array of four with the others shifted to indices 1 to 3.
                if (leadingRenderer != null) {
                    ReportSection[] creators2 = new ReportSection[creators.length+1];
                    System.arraycopy(creators, 0, creators2, 1, creators.length);
                    creators2[0] = leadingRenderer;
                    creators = creators2;
                }
            }

            if (writerConfigurer != null)
                writerConfigurer.addLinkAnnotations(writer);

            setLanguage(language);
            didSomething = generateWithCreators(creators, reportType.shortTitle(), addressee);
        }
        catch (DocumentException e) {
            LOG.log(Level.SEVERE, "while generating", e);
            // The cause is only logged; callers get a DataException with a generic message, while
            // DataException2 below keeps its message.
            throw new DataException("Fehler in der PDF-Generierung");
        }
        catch (DataException2 e) {
            throw new DataException(e.getMessage());
        }
        catch (RuntimeException e) {
            deferredException = e;
        }
        finally {
            // Cleanup touches only a document created here; external documents stay open for the
            // caller.
            if (externalDocument == null) {
                if (document != null) {
                    try {
                        PdfDocumentUtils.closeDocumentQuietly(document);
                    }
                    catch (Throwable t) {
                        // If generation already failed, that exception wins over a failure while
                        // closing.
                        if (deferredException != null)
                            throw deferredException;
                        else
                            throw new DataException(t);
                    }
                    // A file with no generated content is removed rather than left empty.
                    if (!didSomething && filename != null) {
                        if (LOG.isLoggable(Level.FINE))
                            LOG.log(Level.FINE, "no output done! killing " + filename);
                        new File(filename).delete();
                    }
                }
                // Closed after the document so the document can flush its last bytes; a close
                // failure is only logged.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException ex) {
                        LOG.log(Level.SEVERE,
                                "While closing fileoutputstream", ex);
                    }
                }
            }
            if (deferredException != null)
                throw deferredException;
        }
        // Reached only without exception, so storeResult records a null result for an addressee
        // who got no content.
        if (!didSomething) {
            storeResult(reportType, addressee, null);
        }
        anyOutput |= didSomething;
    }


    @Override
    public String getFileExtension() {
        return "pdf";
    }


    /**
     * Must be called before writeResult; it also resets anyOutput and sets skipFiles for the
     * following exports.
     */
    public void useExternalDocument(Document document, PdfWriter writer) {
        anyOutput = false;
        externalDocument = document;
        skipFiles = true;
        externalWriter = writer;
        externalWriter.setStrictImageSequence(true);
    }


    @Override
    protected Boolean handleQuestion(ReportSection section, QuestionItem2 row, QuestionItem2 next) {
        // Rows are drawn onto the writer's direct content of the current document.
        return section.renderItemPdf(document, writer.getDirectContent(), writer, row, next);
    }


    @Override
    public void prepareCreator(ReportSection section, Course course, Person addressee, Language language) {
        section.prepareFor(document, writer, course, addressee, targetType, language, creators);
    }


    @Override
    public void finishCreator(ReportSection creator, Language language, int i, int creatorsSize) {
        creator.renderTo(document, writer, language, this, i, creatorsSize);
    }


    public void setWriterConfigurer(LinkTarget linkTarget) {
        writerConfigurer = linkTarget;
    }
}
