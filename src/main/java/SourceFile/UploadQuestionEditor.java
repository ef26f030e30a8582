package SourceFile;

import javax.swing.ImageIcon;

/**
 * Editor for an upload question: the question text and the mandatory flag.
 */
public class UploadQuestionEditor extends QuestionTextEditor {

	public UploadQuestionEditor(boolean hideable, boolean kz, boolean isTranslation, boolean logButtons) {
		super(hideable, kz, isTranslation, logButtons);

	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE_QUESTION.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE_QUESTION.getLabel();
	}

	public ImageQuestion createElement() {
		return new ImageQuestion(language, getQuestionText(), mandatoryBox.isSelected());
	}

	@Override
	protected void addFields(MigPanel panel) {
		// An upload question has the superclass's rows only: the question text and the mandatory flag.
		super.addFields(panel);
	}

	public void setQuestion(ImageQuestion question) {
		super.setItem(question);

		bindValue(question, question.getBinding());
	}

	@Override
	protected String getQuestionTextKey() {
		return "questioneditor.uploadtext"; // $NON-NLS-1$
	}

	@Override
	public void setItem(AbstractQuestion c) {
		setQuestion((ImageQuestion) c);
	}

	@Override
	public void showItem(Item elem) {
		// Showing loads the item into the editor rather than writing editor values into it.
		setQuestion((ImageQuestion) elem);
	}

	@Override
	public Item getDefaultItem() {
		return createElement();
	}

}
