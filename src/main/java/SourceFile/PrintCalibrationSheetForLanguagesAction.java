/*
 * Reprints the calibration sheet for one course in one chosen language. The course comes from the
 * LanguageListPanel via createTable, and the language comes from the selection. validateLanguages
 * vets the selection, then execute prepares the reused ReprintCalibrationTask and queues it.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

public class PrintCalibrationSheetForLanguagesAction extends ParameterizedAction {

    @SuppressWarnings("unused")
    private static final Logger logger = Logger.getLogger(PrintCalibrationSheetAction.class.getName());

    private ReprintCalibrationTask printJob;

    protected LanguageListPanel context;

    public PrintCalibrationSheetForLanguagesAction(LanguageListPanel context) {

        this.context = context;
        this.printJob = new ReprintCalibrationTask();
    }

    @Override
    public String getDescription() {

        return "Kalibrierungsbogen erneut drucken";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute() {

        // The course is fetched from the panel again here, so it reflects the panel at execution
        // time, not at validation time.
        this.printJob.prepare(this.context.createTable(), ((List<Language>) this.value).get(0));
        ActionRunner.enqueueAction(this.printJob);
    }

    @Override
    public String getName() {

        return "Kalibrierungsbogen erneut drucken";
    }

    @Override
    public String getImageIconName() {

        return "tb_print_again_calibration_sheet";
    }

    @Override
    public DuplexMode progressDialogLevel() {

        return DuplexMode.NONE;
    }

    public String validateLanguages(List<Language> selection) {

        Course c = this.context.createTable();
        // A null or empty selection and a missing course all return the same message.
        if (selection == null || selection.isEmpty() || c == null) {
            return Messages.getString("userdesignedquestionnaire.with.lang.er.nothingselected");
        }

        // This only asks whether the course has any results, not results for the selected
        // language. The language-specific test is the calibration lookup below.
        if (!c.hasResults()) {
            return MessageFormat.format("Für diese {0} wurde noch kein Fragebogen erzeugt.",
                    Course.getTermName());
        }

        if (selection.size() > 1) {
            return "Es kann nur für eine Sprache gleichzeitig gedruckt werden.";
        }

        // Loads the answer data by the course's id for the one selected language. A null
        // calibration id means there is no sheet to reprint.
        AnswerDao q = AnswerDao.loadFromDB2(c.getLanguageId(selection.get(0)));
        if (q.getCalibrationId() == null) {
            return MessageFormat.format("Für diese {0} wurde kein Kalibrierungsbogen erzeugt.", Course.getTermName());
        }
        return null;

    }

    @SuppressWarnings("unchecked")
    @Override
    public String check(Object context) {

        return validateLanguages((List<Language>) context);
    }
}
