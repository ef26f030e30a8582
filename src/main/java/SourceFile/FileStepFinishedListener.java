/*
 * Runs when the CSV preview task of the file page finishes. It copies the rows, the rows by key,
 * the unreadable lines and the messages into the page's owning import, where the result page reads
 * them. It only assigns fields.
 */
package SourceFile;

/**
 * Hands the rows, error lines and warnings of the preview read on the file page to the import
 * wizard, where the result page shows them.
 */
class FileStepFinishedListener implements ActionFinishedListener {
	final ImportFilePanel step;
	final CsvImportTask task;

	FileStepFinishedListener(ImportFilePanel step, CsvImportTask task) {
		this.step = step;
		this.task = task;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void actionFinished() {
		AbstractFileImport owner = step.owner;
		// Each finished preview replaces the owner's earlier results rather than adding to them.
		owner.items = task.getRows();
		owner.itemsByKey = task.getRowsByKey();
		// Lines that could not be read are errors; messages about truncated values are warnings.
		owner.errors = task.getErrorLines();
		owner.warnings = task.getErrorMessages();
	}
}
