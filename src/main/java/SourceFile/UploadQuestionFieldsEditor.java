/*
 * A multi-language question editor for upload questions, shown under the image-question icon and
 * label and without extra scale rows. Both showItem overloads go to showQuestion, which shows the
 * question through the superclass and then binds its value.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class UploadQuestionFieldsEditor extends MultiLanguageQuestionEditor {

	protected UploadQuestionFieldsEditor(boolean hideable, boolean kz, boolean logButtons) {
		super(hideable, kz, logButtons);
	}

	@Override
	protected void addExtraRows(ScrollablePanel panel) {
		// no scale fields
	}

	public void showQuestion(Question question) {
		// Calling super.showItem directly uses the superclass's version, so the call does not
		// recurse back into this class's overrides.
		super.showItem(question);

		bindValue(question, question.getBinding());
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE_QUESTION.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE_QUESTION.getLabel();
	}

	@Override
	public void showItem(AbstractQuestion elem) {
		showQuestion((Question) elem);
	}

	@Override
	public void showItem(Item elem) {
		showQuestion((Question) elem);
	}

}
