package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * @see PersonCodeItem
 */
public class PersonCodeElementEditor extends BaseElementEditor {
	private static final Logger logger = Logger
			.getLogger(PersonCodeElementEditor.class.getName());

	public PersonCodeElementEditor(boolean full, boolean extra) {
		super(full, extra, false);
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
	 * Returns null, so getDefaultItem yields null and this editor creates no person code item.
	 */
	public PersonCodeItem newItem() {
		return null;
	}

	@Override
	public Item getDefaultItem() {
		return newItem();
	}
}
