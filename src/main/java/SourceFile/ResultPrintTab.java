package SourceFile;

import java.util.List;
import java.util.Map;

import javax.swing.border.Border;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Common abstract super class for all result tabs, handles initialization and setup of sections creating questionnaire forms and awaiting
 * commands to finally create the forms. Subclasses have to provide the settings sections, the exam layout as well as creating the matching
 * answer sheet generator.
 * 
 * 
 */
abstract class ResultPrintTab extends AbstractView implements QuestionGroupSource {
    /**
     * Condition whether the settings are enabled on refresh.
     */
    private PrintCondition enableCondition;

    /**
     * Condition whether the settings are reset on reload.
     */
    private PrintCondition clearCondition;

    /**
     * Initialize and store conditions.
     * 
     * @param enableCondition defines if settings are enabled on refresh
     * @param clearCondition defines if the settings are reset on reload
     */
    protected ResultPrintTab(PrintCondition enableCondition, PrintCondition clearCondition) {
        this.enableCondition = enableCondition;
        this.clearCondition = clearCondition;
    }

    @Override
    protected MigLayout createLayout() {
        // Fills the parent with no insets, since the tab has no border of its own.
        return new MigLayout(new LC().fill().insetsAll("0"));
    }

    @Override
    public void refresh() {

        // Evaluated once, so every section gets the same enabled state.
        boolean action = enableCondition.action();

        // The application print mode follows the shown tab only while nothing has been printed, so
        // the mode in use when printing stays fixed.
        if (!AnswerDao.anyExist()) {
            KlausApplication.setPrintMode(getPrintType());
        }

        for (Setting<?> setting : getSections()) {
            setting.load();
            setting.setEnabledState(action);
        }
    }

    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    public void reload() {
        // Runs after printing starts; with a clear condition that always returns true, the
        // sections are saved on every start.
        if (clearCondition.action()) {
            saveSections();
        }
    }

    /**
     * Saves all sections of this tab.
     */
    public void saveSections() {
        // This saves each section's current value.
        for (Setting<?> setting : getSections()) {
            setting.save();
        }
    }

    // Abstract methods

    /**
     * @return All sections of this print tab
     */
    abstract List<Setting<?>> getSections();

    /**
     * @return Layout of the printed exam
     */
    abstract ExamLayout getPrintType();

    /**
     * @return Warning to user; null if no warning required
     */
    abstract String getWarning();

    /**
     * @return Error message. If a non <code>null</code> value is returned the results cannot be printed and the value is shown to inform the
     *         user.
     */
    abstract String getDisabledReason();

    /**
     * Create the generator responsible for creating the answer sheets.
     * 
     * @return freshly configured generator in regard to user settings
     */
    abstract SheetExporter createGenerator();

    @Override
    public Map<String, List<Course>> getQuestionGroups() {
        // A single group with an empty key holding all non-default participants.
        return new SheetMap(this, 1);
    }
}
