/*
 * Three-step wizard that imports participants from a CSV file: file selection, column check, then
 * a result report. createModel builds the ParticipantImportModel2 and the import task; firstStep
 * calls resetFields to fill the model's columns, which the help text then lists. Leaving the file
 * step creates the check step through createCheckStep, and getAction hands over the model's
 * participant list with dry run off. OverwritingImportWizard changes this flow through
 * resetFields, buildFileHelpText, isOverwriteMode and createCheckStep.
 */
package SourceFile;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

public class ParticipantImportWizard2 extends ImportStepBase {

	private ImportParticipantsStep fileStep;
	private UpdateGroupCheckStep checkStep;
	private final ParticipantImportResultStep resultStep = new ParticipantImportResultStep();
	private ImportParticipantsTask importTask;


	public ParticipantImportWizard2(String title){
		super(title);
	}

	public ParticipantImportWizard2(){
	  this("Daten von " + Participant.getPluralLabelAccusative() + " importieren");
	}


	@Override
	public String getImageIconName() {
		return "tb_import";
	}

	/**
	 * Builds only the model and the task; the file and check steps are created later by firstStep
	 * and nextStep.
	 */
	protected ParticipantImportModel2 onNext() {
		ParticipantImportModel2 model = new ParticipantImportModel2();
		importTask = new ImportParticipantsTask(model, Application.getDatabase());
		return model;
	}


	@Override
	protected WizardStep<ParticipantImportModel2> nextStep() {
		if(currentStep == fileStep){
			// A new check step is built each time the file step is left, so it uses the columns
			// resetFields stored in the model.
			checkStep = createCheckStep(importTask);
			
			return checkStep;
		}
		if(currentStep == checkStep){
			return resultStep;
		}
		return null;
	}

	@NotNull
	protected UpdateGroupCheckStep createCheckStep(ImportParticipantsTask importTask) {
		return new PseudonymInfoStep(this, ((ParticipantImportModel2) model).columns, importTask);
	}

	@Override
	protected WizardStep<ParticipantImportModel2> firstStep() {
		// resetFields must run before the help text is built, because buildFileHelpText lists the
		// model's columns.
		resetFields();
		fileStep = new ImportParticipantsStep(buildFileHelpText());
		return fileStep;
	}

	/**
	 * Eventuell überschriebene Methode muss auch die verwendeten Spalten setzen
	 */
	protected void resetFields() {
		((ParticipantImportModel2) model).participants = null;
		((ParticipantImportModel2) model).columns = Participant.getActions(PseudonymMode.NEW_PSEUDONYMS);
	}

	protected String buildFileHelpText() {
		// Projects with anonymous groups get an extra paragraph requiring a present, non-empty and
		// unique group name column.
		String s = "Bitte wählen Sie die Datei, aus der die "
				+ Participant.getPluralLabelAccusative()
				+ "daten importiert werden sollen.\n"
				+ "Diese muss im CSV-Format vorliegen und sollte folgende Spalten enthalten:\n\n"
				+ Stuff.join(((ParticipantImportModel2) model).columns, 0, "{0}", ", ", Messages.getString("generic.enum.seperator.and", new Object[0]), true)
				+ "."
				+ (Application.getDatabase().getParticipantType() != ParticipantType.ANONYMOUS_GROUPS ? ""
						: "\n\nDie Spalte \"" + Messages.getString("tablemodelparticipant.colname.groupname", new Object[0])
								+ "\" muss vorhanden sein, und die dort eingetragenen Namen dürfen nicht leer, und müssen außerdem eindeutig sein.");
		// The pseudonym and column-order advice is left out in overwrite mode.
		if(!isOverwriteMode()){
			s+= "\n\nWenn die Spalte \"" + Messages.getString("tablemodelparticipant.colname.pseudonym", new Object[0])
				+ "\" vorhanden ist, müssen die dort eingetragenen Pseudonyme eindeutig sein. Wenn diese Spalte in der CSV-Datei fehlt, werden automatisch Pseudonyme erzeugt."
				+ "\n\nDie Reihenfolge der Spalten ist beliebig, aber die hier angegebene ist die bevorzugte.";
		}
		return s;
	}

	

	/**
	 * Wird in von {@link OverwritingImportWizard} überschrieben. Diese Methode wird benutzt, um in den Texten zu unterscheiden.
	 * @return <code>false</code>in diesem Wizard
	 */
	boolean isOverwriteMode(){
		return false;
	}

	@Override
	protected boolean hasNextStep() {
		return !isLastStep();
	}

	@Override
	protected boolean isLastStep() {
		return currentStep == resultStep;
	}

	@Override
	public ActionTask getAction() {
		importTask.setDryRun(false);
		// Passes null after the base resetFields, and all existing participants in overwrite mode.
		importTask.setParticipants(((ParticipantImportModel2) model).participants);
		return importTask;
	}

	@Override
	public String getName() {
		return "Daten von " + Participant.getPluralLabelAccusative() + " importieren";
	}

	@Override
	protected WizardModel createModel() {
		return onNext();
	}

}
