/*
 * Two-step wizard that records returned paper forms from a barcode file: a file step followed by a
 * preview step. createModel calls onNext, which builds a fresh DefaultStep model, asks the
 * subclass for its import task and creates both steps. The file step runs that task as a dry run,
 * and getAction switches it to a real run.
 */
package SourceFile;

/**
 * Erfasst den Bogeneingang anhand von Barcodes, die aus einer Datei importiert werden.
 */
public abstract class AbstractGateImport extends ImportStepBase {

	private GateImportFileStep fileStep;
	private GateImportPreviewStep previewStep;
	ReturnSlipImportTask importer;

	AbstractGateImport() {
		super("Bogeneingang aus Datei erfassen");
	}

	protected abstract ReturnSlipImportTask createImportTask(DefaultStep stepModel);

	protected DefaultStep onNext(){
		DefaultStep model = new DefaultStep();
		importer = createImportTask(model);
		fileStep = new GateImportFileStep(this);
		previewStep = new GateImportPreviewStep();
		return model;
	}

	@Override
	protected WizardStep<DefaultStep> nextStep(){
		return previewStep;
	}

	@Override
	protected WizardStep<DefaultStep> firstStep(){
		return fileStep;
	}

	@Override
	protected boolean hasNextStep(){
		return currentStep == fileStep;
	}

	@Override
	protected boolean isLastStep(){
		// The import can only finish once the dry run has put at least one item into the preview.
		return currentStep == previewStep && !((DefaultStep) model).getItems().isEmpty();
	}


	@Override
	public ActionTask getAction(){
		importer.setDryRun( false);
		return importer;
	}

	@Override
	public String getName(){
		return "Daten von " + Participant.getPluralLabelAccusative() + " importieren";
	}

	@Override
	protected WizardModel createModel(){
		return onNext();
	}
}
