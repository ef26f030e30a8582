/*
 * File step of the gate import that asks for a file with one barcode per line. getAction hands the
 * chosen file to the chooser, loads it and returns the owner's import task in dry-run mode, so the
 * following preview step only shows results.
 */
package SourceFile;

class GateImportFileStep extends AbstractFileChooseStep<DefaultStep> {

	final AbstractGateImport owner;

	GateImportFileStep(AbstractGateImport owner){
		super("Bitte wählen Sie die Datei, aus der die Barcodes\nder zu erfassenden Bögen importiert werden sollen.\n\nDiese muss einen Barcode pro Zeile enthalten.");
		this.owner = owner;
	}

	@Override
	protected FileDialogMode getChooserType(){
		return FileDialogMode.OPEN_FILE;
	}

	@Override
	protected String getDialogTitle(){
		return "qp.import.parkedpapers.file";
	}

	@Override
	protected String getDescription(){
		return null;
	}

	@Override
	protected String getFilterName(){
		return "csv";
	}

	@Override
	public ActionTask getAction(){
		chooser.setFile( getSelectedFile());
		chooser.load();
		// AbstractGateImport.getAction turns dry run off for the final run.
		owner.importer.setDryRun( true);
		return owner.importer;
	}
}
