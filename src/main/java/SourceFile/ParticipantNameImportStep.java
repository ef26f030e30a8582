/*
 * Three-page wizard importing participant names: file selection, column matching, then preview.
 * createModel builds a fresh config together with the writer, the column list and all three pages,
 * so creating a model discards earlier page state. Navigation walks fileStep to matchStep to
 * finishStep, and getAction hands the writer to the wizard.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This wizard imports only names for the participants
 *
 */
public class ParticipantNameImportStep
		extends ImportStepBase
{
	private ParticipantNameWriter writer;
	private ParticipantNameFileStep fileStep;
	private ColumnAssignPanel<ParticipantNameImportConfig, Course, ParticipantNameRecord> matchStep;
	private ImportPreviewReport<ParticipantNameImportConfig, Course, ParticipantNameRecord> finishStep;

	public ParticipantNameImportStep()
	{
		super(Messages.getString("importpartnames.ti"));
	}

	@Override
	public ActionTask getAction()
	{
		// The writer built in onNext is returned, with reimport switched off on each call.
		writer.setReimport(false);
		return writer;
	}

	@Override
	public String getName()
	{
		return Messages.getString("importpartnames.ti");
	}

	@Override
	public String getImageIconName()
	{
		return "tb_reload_names_normal";
	}

	protected ParticipantNameImportConfig onNext()
	{
		ParticipantNameImportConfig data = new ParticipantNameImportConfig();
		writer = new ParticipantNameWriter(data);
		List<ImportColumn<Course, ParticipantNameRecord>> columns = refresh();

		fileStep = new ParticipantNameFileStep(columns);
		matchStep = new ColumnAssignPanel<>(columns, writer);
		finishStep = new ImportPreviewReport<>();
		return data;
	}

	@NotNull
	protected List<ImportColumn<Course, ParticipantNameRecord>> refresh()
	{
		List<ImportColumn<Course, ParticipantNameRecord>> columns = new ArrayList<>();
		columns.add(new IdNumberColumn2());
		columns.add(new GivenNameColumn());
		columns.add(new LastNameColumn3());

		// Columns are ID number, given name and last name; the alias column is added only in
		// two-sheet print mode, which ParticipantNameWriter also checks before it writes an alias.
		if (KlausApplication.isTwoSheetPrint())
		{
			columns.add(new ParticipantAliasColumn());
		}
		return columns;
	}

	@Override
	protected WizardStep<ParticipantNameImportConfig> nextStep()
	{
		if (currentStep == fileStep)
		{
			return matchStep;
		}
		else if (currentStep == matchStep)
		{
			return finishStep;
		}

		return null;
	}

	@Override
	protected WizardStep<ParticipantNameImportConfig> firstStep()
	{
		return fileStep;
	}

	@Override
	protected boolean hasNextStep()
	{
		return currentStep != finishStep;
	}

	@Override
	protected boolean isLastStep()
	{
		// Finishing is offered only on the preview page and only when the model holds at least one
		// value, so an empty import cannot be completed.
		return currentStep == finishStep && !((ParticipantNameImportConfig) model).getValues().isEmpty();
	}

	@Override
	protected WizardModel createModel()
	{
		return onNext();
	}
}
