/*
 * Shows the question-text editor under the image-question icon and label, but refuses to create
 * elements, so a request for a default item always ends in an exception.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class CommonFieldsEditor2 extends QuestionTextViewEditor  {

	protected CommonFieldsEditor2(boolean hideable, boolean kz, boolean read, boolean logButtons) {
		super(hideable, kz, read, logButtons);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE_QUESTION.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE_QUESTION.getLabel();
	}
	
	public Question createElement() {
		throw new UnsupportedOperationException("common fields editor can not create new element");
	}
	
	@Override
	public Item getDefaultItem() {
		// Delegates to createElement, so this throws UnsupportedOperationException instead of
		// returning a default.
		return createElement();
	}

}
