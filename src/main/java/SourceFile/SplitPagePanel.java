package SourceFile;

/**
 * Printing configuration for split page sheets. Allows to specify page breaks.
 *
 *
 */
public class SplitPagePanel extends AbstractPrintPanel {

    /**
     * One factory per panel; createGenerator reconfigures and returns this same instance every
     * time.
     */
    private final SplitPageJobFactory jobFactory;

    /** Affecting page breaks in the questionnaires. */
    private Setting<AnswerSheetAvailability> breakOptions;

    /**
     * Constructor.
     * 
     * @param enableCondition - will settings be enabled by default
     * @param clearCondition - will settings be reset to their input values on refresh.
     * @param previewMode if creating previews for sample solutions to printable PDF sheets
     */
    SplitPagePanel(boolean integratedMode, PrintCondition enableCondition, PrintCondition clearCondition,
                   PreviewMode previewMode) {
        super(integratedMode, enableCondition, clearCondition, previewMode);
        // Preview fonts are used only for sample solution previews.
        jobFactory = new SplitPageJobFactory(previewMode == PreviewMode.SAMPLE_SOLUTION);
        initView();
    }

    @Override
    protected synchronized void initView() {
        breakOptions = Setting.createAnswerSheetAvailabilitySetting();
        addSection(Messages.getString("printexam.split.page.breaks"), new Setting<?>[] {breakOptions});
        // The page break section is added before super.initView, which presumably lays out the
        // sections already registered.
        super.initView();
    }

    @Override
    public void refresh() {
        // The split layout pattern is applied before the base refresh loads the settings.
        applyLayout(RecoParams.answersheetFilepatternSplit);
        super.refresh();
    }

    @Override
    public String getDisabledReason() {
        // This tab is blocked exactly when it has an error message.
        return getErrorMessage();
    }

    @Override
    SheetExporter createGenerator() {
        // The shared settings are applied first, then the page break option specific to this
        // layout.
        applySettings(jobFactory);
        jobFactory.setPageBreak(breakOptions.getValue());
        return jobFactory;
    }

    @Override
    String getWarning() {
        return null;
    }

    @Override
    public ExamLayout getPrintType() {
        return ExamLayout.SPLIT;
    }
}
