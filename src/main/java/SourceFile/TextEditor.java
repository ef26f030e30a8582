/*
 * Block editor with one text field for a sub-heading question. setItem copies the question's text
 * into the field with changes disabled, and showItem writes the field back into the question and
 * binds it to its parent. The Item overloads cast to SubHeadingQuestion, so any other item type
 * throws ClassCastException.
 */
package SourceFile;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Editor for a sub-heading: one line of heading text.
 */
public class TextEditor extends AbstractBlockEditor {

	private GenericTextField textField;

	public TextEditor(boolean ownListener, boolean creating, boolean fullWidth, boolean wide) {
		super(ownListener, creating, fullWidth, wide);
	}

	@Override
	public void createFields() {
		super.createFields();
		// Runs inside the superclass constructor, so the field is set here and not where declared.
		textField = new GenericTextField(30, 30000, listener);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.SUB_HEADING.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.SUB_HEADING.getLabel();
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		ComponentFactory.addLabel(panel, Messages.getString("abstracteditor.text"));
		// GROW_X lets the field take the panel's remaining width.
		panel.add(textField, GROW_X);
	}

	/**
	 * Changes stay off while the text of the heading is filled in.
	 */
	public void setItem(SubHeadingQuestion item) {
		super.setItem(item);
		disableChanges();
		textField.setText(item.getText());
		enableChanges();
	}

	public void showItem(SubHeadingQuestion item) {
		item.setText(textField.getText());
		bindValue(item, item.getParent());
	}

	@Override
	public void setItem(Item item) {
		setItem((SubHeadingQuestion) item);
	}

	@Override
	public void showItem(Item item) {
		showItem((SubHeadingQuestion) item);
	}

	/**
	 * A new heading is shown, in the editor's language and with the default spacing.
	 */
	@Override
	public SubHeadingQuestion getDefaultItem() {
		// The new heading takes whatever text the field holds at this moment.
		return new SubHeadingQuestion(language, textField.getText(), true, CatalogType.DEFAULT);
	}

	@Override
	public void resetFields() {
		// Clearing the field happens with changes disabled, like filling it in setItem.
		disableChanges();
		textField.setText(null);
		enableChanges();
	}

	@Override
	public String getFormatHint() {
		// When the field is empty, checkNotEmpty's hint names it by the same text as the field's
		// label.
		return checkNotEmpty(textField.getText(), Messages.getString("abstracteditor.text"));
	}

	@Override
	public JComponent getComponent() {
		return textField;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		textField.setEditable(readOnly);
	}

	@Override
	public void refresh() {
		// Delegates to the field, which decides whether a change is pending.
		textField.notifyIfChanged();
	}
}
