/*
 * Wizard for the clause matriculation import. createModel builds the config through createConfig,
 * which also creates the import step, the single-column list, the help page, the column panel and
 * the summary; those fields stay null until then. Navigation runs help page, column panel,
 * summary, and finishing is allowed only on the summary with at least one parsed value.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClauseMatriculationImportWizard extends ImportStepBase {

	private ClauseMatriculationImportStep importStep;
	private ClauseMatriculationHelpPage helpPage;
	private ColumnAssignPanel<ClauseImportConfig, Course, MatriculationEntry> columnPanel;
	private ClauseMatriculationSummary summary;

	public ClauseMatriculationImportWizard() {
		super("Gleitklausel-Matrikel-Import");
	}

	/** See {@link #addActionFinishedListener(ActionFinishedListener)}. */
	public void addFinishListener(ActionFinishedListener listener) {
		addActionFinishedListener(listener);
	}

	@Override
	public ActionTask getAction() {
		// The reimport flag is reset on every request for the action.
		importStep.setReimport(false);
		return importStep;
	}

	@Override
	public String getName() {
		return "Gleitklausel-Matrikel-Import";
	}

	protected ClauseImportConfig createConfig() {
		ClauseImportConfig config = new ClauseImportConfig();
		importStep = new ClauseMatriculationImportStep(this, config);
		List<ImportColumn<Course, MatriculationEntry>> importColumns = createColumns();
		helpPage = new ClauseMatriculationHelpPage(importColumns);
		// Help page and column panel share the same column list, so both show the single
		// matriculation number column.
		columnPanel = new ColumnAssignPanel<>(importColumns, importStep);
		summary = new ClauseMatriculationSummary();
		return config;
	}

	@NotNull
	protected List<ImportColumn<Course, MatriculationEntry>> createColumns() {
		return List.of(
			new MatriculationNumberColumn(this)
		);
	}

	@Override
	protected WizardStep<ClauseImportConfig> nextStep() {
		if(currentStep == helpPage) {
			return columnPanel;
		} else if(currentStep == columnPanel) {
			return summary;
		}
		// From the summary, or any step not listed above, there is no next step.
		return null;
	}

	@Override
	protected WizardStep<ClauseImportConfig> firstStep() {
		return helpPage;
	}

	@Override
	protected boolean hasNextStep() {
		return currentStep != summary;
	}

	@Override
	protected boolean isLastStep() {
		return currentStep == summary && !((ClauseImportConfig) model).getValues().isEmpty();
	}

	@Override
	public String getTitle() {
		return "Gleitklausel-Matrikel-Import";
	}

	@Override
	protected WizardModel createModel() {
		return createConfig();
	}
}
