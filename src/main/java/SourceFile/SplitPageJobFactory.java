package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.io.File;
import java.util.List;

/**
 * Object representing user configuration and model context so {@link SplitQuestionnaireGenerator} can be created.
 *
 *
 */
public class SplitPageJobFactory extends PrintConfig {

    // User configuration
    /** Affecting page breaks in the questionnaires. */
    private AnswerSheetAvailability pageBreak;

    /**
     * Constructor.
     *
     * @param usePreviewFonts true for sample solution previews
     */
    public SplitPageJobFactory(boolean usePreviewFonts) {
        super(usePreviewFonts);
    }

    @Override
    public ActionTask generate(OutputMode mode, File outputFile, CancelListener monitor, List<Course> sampleSheets,
                                PrintOption printOption, boolean includeResultDoc) {
        SplitQuestionnaireGenerator job = createPrintJob(mode, outputFile, monitor, sampleSheets, printOption,
                                                         includeResultDoc);

        // With no page break set, the job keeps its own default availability.
        if (pageBreak != null) {
            job.setAnswerSheetAvailability(pageBreak);
        }

        return job;
    }

    /**
     * Setter for answer sheet availability preference.
     *
     * @param availability printing restrictions for the respective sections of form
     */
    public void setPageBreak(AnswerSheetAvailability availability) {
        pageBreak = availability;
    }
}
