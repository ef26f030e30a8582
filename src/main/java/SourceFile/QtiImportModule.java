/*
 * Wizard for importing an ILIAS QTI file. It shows a file selection step and then a summary step,
 * both sharing one QtiImportData model, and at the end returns a QuestionImportTask bound to that
 * model. createModel starts each run with a new, empty model through refresh.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class QtiImportModule extends ListWizardDialog {
    private static final Logger log = Logger.getLogger(QtiImportModule.class.getName());

    public QtiImportModule() {
        super("ILIAS QTI Import");
    }

	@Override
	public List<WizardStep<QtiImportData>> onNext() {
		// The order is the order shown: file selection first, then the summary.
		final List<WizardStep<QtiImportData>> nextSteps = new LinkedList<>();
		nextSteps.add(new IliasFileSelectStep());
	    nextSteps.add(new ImportSummaryStep());
		return nextSteps;
	}

	protected QtiImportData refresh() {
		// data model
		model = new QtiImportData();
		return (QtiImportData) model;
	}

	@Override
	public ActionTask getAction() {
        final QuestionImportTask importTask = new QuestionImportTask();
        importTask.setData((QtiImportData)model);
        return importTask;
	}

	@Override
	public String getName() {
		return "ILIAS QTI Import";
	}

    @Override
    protected ImportPayload createModel() {
        return refresh();
    }
}
