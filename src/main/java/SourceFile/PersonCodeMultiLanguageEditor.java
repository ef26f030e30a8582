/*
 * Edits a person code question through the multi-language question editor and adds no rows of its
 * own. Loading lets the base class fill the fields, then runs setupExtra with change notifications
 * off. Writing lets the base class update the item and then binds its value.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * @see PersonCodeItem
 */
public class PersonCodeMultiLanguageEditor extends MultiLanguageQuestionEditor<PersonCodeItem> {
	private static final Logger logger = Logger
			.getLogger(PersonCodeMultiLanguageEditor.class.getName());

	public PersonCodeMultiLanguageEditor(boolean full, boolean extra, boolean translate) {
		super(full, extra, translate);
	}

	@Override
	protected void addExtraRows(ScrollablePanel p) {
	}

	@Override
	public void createFields() {
		super.createFields();
	}

	@Override
	public void setItem(PersonCodeItem item) {
		super.setItem(item);
		disableChanges();
		setupExtra();
		enableChanges();
	}

	@Override
	public void showItem(PersonCodeItem item) {
		super.showItem(item);
		bindValue(item, item.getBinding());
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.PERSON_CODE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.PERSON_CODE.getLabel();
	}
}
