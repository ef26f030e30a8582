/*
 * Import handler adding nothing to OqfImportHandler beyond passing on the task.
 */
package SourceFile;

public class TextHandler extends OqfImportHandler {
	public TextHandler(QuestionnaireImportTask task) {
		super(task);
	}
}
