/*
 * After the import action finishes, shows the importer's hint in a titled import-log dialog; when
 * there is no hint, nothing is shown.
 */
package SourceFile;

class ImportFinishedListener implements ActionFinishedListener {
	final CsvImportTask importer;

	ImportFinishedListener(ImportResultStep step, CsvImportTask importer) {
		this.importer = importer;
	}

	@Override
	public void actionFinished() {
		String hint = importer.getHint();
		if(hint != null) {
			GuiFactory.showTitledDialog(Messages.getString("importfile.ti.importlog"), hint);
		}
	}
}
