/*
 * Import handler adding nothing to OqfImportHandler beyond passing on the task.
 */
package SourceFile;

public class PlainHandler extends OqfImportHandler {
	public PlainHandler(QuestionnaireImportTask task) {
		super(task);
	}
}
