/*
 * Loads the paper questionnaire settings into one list. It always reads the NORMAL ones from the
 * application database. When the GENERIC_QUESTIONNAIRES feature is allowed, it also adds the
 * GENERIC ones from the project's unpublished evaluations. The elapsed time is logged at FINE.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaperSettingsLoadTask extends ActionTask {

    private static final Logger logger = Logger.getLogger(PaperSettingsLoadTask.class.getName());

    private List<PaperSettings2> questionnaires;

    @Override
    public void execute() {
        long t1 = System.currentTimeMillis();

        questionnaires = PaperSettings2.listForCourse(Application.getDatabase(), QuestionnaireKind.NORMAL, true);

        if (Initializer.isFeatureAllowed(Feature.GENERIC_QUESTIONNAIRES)) {
			// The generic entries are appended to the list returned by the first call.
			questionnaires.addAll(PaperSettings2.listForCourse(Application.getProject().getUnpublishedEvaluations(), QuestionnaireKind.GENERIC, true));
		}

		long t2 = System.currentTimeMillis();

		logger.log(Level.FINE, "After pqs: " + (t2 - t1) + "ms");
    }

    @Override
    public String getName() {
        return "Lade Papierfragebogeneinstellungen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        // Indeterminate progress, as no step count is reported.
        return DuplexMode.INDETERM;
    }

    public List<PaperSettings2> getQuestionnaires() {
        // null until execute has run.
        return questionnaires;
    }
}
