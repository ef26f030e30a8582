/*
 * Read-only question view with two editable settings, a question number and a text alignment.
 * setItem loads both while changes are disabled, and onItemChanged writes them back; saveItem and
 * setItem(Item) route to those two methods.
 */
package SourceFile;

import javax.swing.JButton;

import net.miginfocom.layout.CC;

public abstract class QuestionNumberEditor<T extends AbstractQuestion<T>> extends
		QuestionTextViewEditor {

	protected DefaultValueComboBox<TextAlignment> alignment;
	protected GenericTextField numberField;

	protected QuestionNumberEditor(boolean full, boolean canBeRequired, boolean showNotes) {
		super(full, canBeRequired, showNotes, false);
	}

	@Override
	public void createFields() {
		super.createFields();
		alignment = GuiFactory.createEnumSelector(listener);
		numberField = GuiFactory.createSizedField(20, 100, listener);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		GuiFactory.addRow(panel, "Fragenummer");
		JButton button = GuiFactory.createButton("Fragenummer", "Die Fragenummer wird nur auf Papierfragebögen gedruckt." +
			" Vorrangig ist sie dafür gedacht, Sprungmarken für gefilterte Blöcke angeben zu können.");
		panel.add(numberField, new CC().growX().split(2));
		panel.add(button);
		GuiFactory.addRow(panel, "Textausrichtung");
		panel.add(alignment, GROW_X);
	}

	@Override
	public void setItem(AbstractQuestion q) {
		super.setItem((T) q);
		disableChanges();
		numberField.setText(q.getExtraInfoOne());
		alignment.setValues(q.getDataSource(), q.getTypeInfo());
		enableChanges();
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		alignment.setEnabled(b);
		numberField.setEditable(b);
	}

	@Override
	public void onItemChanged(AbstractQuestion q) {
		super.onItemChanged((T) q);
		String number = numberField.getText();
		// A blank number is stored as null. For example, "  " becomes null, while " 3 " is stored
		// untrimmed.
		if (number != null && number.trim().isEmpty()) {
			number = null;
		}
		q.setExtraInfoOne(number);
		q.setTypeInfo(alignment.calculateWidth());
	}

	@Override
	public void refresh() {
		super.refresh();
		// Lets the number field report an edit that is still pending.
		numberField.notifyIfChanged();
	}

	@Override
	public void saveItem(Item block) {
		onItemChanged((T) block);
	}

	@Override
	public void setItem(Item block) {
		setItem((T) block);
	}

}
