/*
 * Wizard that updates existing participants in three pages: a first page, a pseudonym check, and a
 * summary of the changes. buildModel creates the model, the import task and all pages together,
 * and gives the first and check pages the same displayed update columns. The task it keeps is
 * returned when the wizard finishes.
 */
package SourceFile;

import java.util.List;

import one.util.streamex.StreamEx;

public class UpdateParticipantsWizard extends ImportStepBase {

	private UpdateParticipantsStep firstPage;
	private PseudonymCheckStep checkPage;
	private UpdateSummaryPage updatePage;

	private ImportParticipantsTask context;

	public UpdateParticipantsWizard() {
		super(Messages.getString("importparticipants.update.text",
				Participant.getPluralLabelAccusative()));
	}

	@Override
	public String getImageIconName() {
		return "tb_refresh";
	}

	protected ParticipantImportModel2 buildModel() {
		final Evaluation project = Application.getDatabase();

		final ParticipantImportModel2 model = new ParticipantImportModel2();
		context = new ImportParticipantsTask(model, project, true);

		final List<ImportColumn<Participant, ActionKind>> columns = StreamEx.of(Participant.buildActions(project, PseudonymMode.UPDATE))
			.filter(ImportColumn::isDisplayed)
			.toList();
		checkPage = new PseudonymCheckStep(columns, context);
		firstPage = new UpdateParticipantsStep(columns);
		updatePage = new UpdateSummaryPage(this);
		return model;
	}

	@Override
	protected WizardStep<ParticipantImportModel2> nextStep() {
		// After the summary page there is no next step.
		if (currentStep == firstPage) {
			return checkPage;
		} else if (currentStep == checkPage) {
			return updatePage;
		} else {
			return null;
		}
	}

	@Override
	protected WizardStep<ParticipantImportModel2> firstStep() {
		return firstPage;
	}

	@Override
	protected boolean hasNextStep() {
		// True on every page except the summary.
		return !isLastStep();
	}

	@Override
	protected boolean isLastStep() {
		return currentStep == updatePage;
	}

	@Override
	public ActionTask getAction() {
		// Dry-run is switched off here, so finishing the wizard runs the real update.
		context.setDryRun(false);
		return context;
	}

	@Override
	public String getName() {
		return Messages.getString("importparticipants.update.text", Participant.getPluralLabelAccusative());
	}

	@Override
	protected WizardModel createModel() {
		return buildModel();
	}

}
