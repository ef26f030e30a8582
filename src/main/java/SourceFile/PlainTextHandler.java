/*
 * Import handler whose text conversion returns each text unchanged, whatever the language.
 */
package SourceFile;

public class PlainTextHandler extends QuestionnaireImportHandler {

	public PlainTextHandler(QuestionnaireImportTask task) {
		super(task);
	}

	protected String convertText(String language, String text) {
		return text;
	}

}
