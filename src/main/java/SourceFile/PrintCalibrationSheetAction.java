/*
 * Reprints the calibration sheet for exactly one selected course in the default language. check
 * passes the selection to validateSelection, which returns an error text or null. execute prepares
 * the ReprintCalibrationTask with the first selected course and queues it on ActionRunner.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

public class PrintCalibrationSheetAction extends ParameterizedAction {

    @SuppressWarnings("unused")
    private static final Logger logger = Logger.getLogger(PrintCalibrationSheetAction.class.getName());

    /**
     * One task instance is created per action and is re-prepared on every execute before it is
     * queued.
     */
    private ReprintCalibrationTask printJob;

    public PrintCalibrationSheetAction() {

        this.printJob = new ReprintCalibrationTask();
    }

    @Override
    public String getDescription() {

        return "Kalibrierungsbogen erneut drucken";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute() {

        // Assumes value is a list whose first element is a Course. Only that first entry is
        // printed, in the default language.
        this.printJob.prepare((Course) ((List<Object>) this.value).get(0), Language.getDefaultLanguage());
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

    /**
     * Returns null when printing may proceed, otherwise the message of the first failing check.
     * The checks run in this order: empty selection, more than one course, no questionnaire for
     * the default language, then no calibration id.
     */
    public String validateSelection(List<Course> selection) {

        if (selection.isEmpty()) {
            return "Nichts gewählt";
        }
        if (selection.size() > 1) {
            return MessageFormat.format("Es kann nur für eine {0} gleichzeitig gedruckt werden.", Course.getTermName());
        }

        Course c = selection.get(0);

        if (!c.hasResultsFor(Language.getDefaultLanguage())) {
            return MessageFormat.format("Für diese {0} wurde noch kein Fragebogen erzeugt.", Course.getTermName());
        }

        AnswerDao q = AnswerDao.loadFromDB2(c.getLanguageId(Language.getDefaultLanguage()));

        if (q.getCalibrationId() == null) {
            return MessageFormat.format("Für diese {0} wurde kein Kalibrierungsbogen erzeugt.", Course.getTermName());
        }
        return null;

    }

    @SuppressWarnings("unchecked")
    @Override
    public String check(Object context) {

        return validateSelection((List<Course>) context);
    }
}
