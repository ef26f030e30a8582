/*
 * Shows a person code question in the view editor, using the person code icon and label, and
 * creates no items.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * @see PersonCodeItem
 */
public class PersonCodeViewEditor extends QuestionTextViewEditor<PersonCodeItem> {
	private static final Logger logger = Logger
			.getLogger(PersonCodeViewEditor.class.getName());

	public PersonCodeViewEditor(boolean addFormatHint, boolean full, boolean isPlugin) {
		// The superclass's third flag is always false; addFormatHint, full and isPlugin pass
		// through in that order.
		super(addFormatHint, full, false, isPlugin);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.PERSON_CODE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.PERSON_CODE.getLabel();
	}

	/**
	 * Returns null, so getDefaultItem also yields null from this view-only editor.
	 */
	public PersonCodeItem newItem() {
		return null;
	}

	@Override
	public PersonCodeItem getDefaultItem() {
		return newItem();
	}
}
