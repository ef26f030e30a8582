package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * @see PersonCodeItem
 */
public class PersonCodeBaseEditor extends BaseQuestionEditor {
	private static final Logger logger = Logger
			.getLogger(PersonCodeBaseEditor.class.getName());

	public PersonCodeBaseEditor(boolean addFormatHint, boolean full) {
		super(addFormatHint);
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
	 * Returns null, so getDefaultItem also yields null and no new item is created here.
	 */
	public PersonCodeItem newItem() {
		return null;
	}

	@Override
	public Item getDefaultItem() {
		return newItem();
	}
}
