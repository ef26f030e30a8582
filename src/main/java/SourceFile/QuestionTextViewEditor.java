/*
 * Base for editors that show a question's text read-only with markup stripped, plus an HTML
 * summary of its properties built by buildInfo. setItem loads both while changes are disabled.
 * onItemChanged and refresh do nothing here, so subclasses that edit fields override them.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public abstract class QuestionTextViewEditor<T extends AbstractQuestion<T>> extends
		AbstractBlockEditor {

	private TextArea questionText;
	private JScrollPane questionScroll;
	private JLabel infoLabel;

	protected QuestionTextViewEditor(boolean full, boolean catalogItem, boolean online, boolean design) {
		super(full, catalogItem, online, design);
	}

	@Override
	public void createFields() {
		super.createFields();
		questionText = GuiFactory.createTextArea(2, 20, null);
		questionText.setEditable(false);
		questionScroll = GuiFactory.createScrollPane(questionText);
		infoLabel = GuiFactory.createLabel3("");
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		addTextRow(panel);
		GuiFactory.addRow(panel, "Eigenschaften");
		panel.add(infoLabel, GROW_X);
	}

	protected void addTextRow(MigPanel panel) {
		GuiFactory.addRow(panel, "Fragetext");
		panel.add(questionScroll, GROW_PUSH);
	}

	public void setItem(T item) {
		super.setItem(item);
		disableChanges();
		questionText.setText(MarkupFormatter.stripAllMarkup(item.getQuestionText()));
		// Editability is reset to false on every load, even if setReadOnly enabled it earlier.
		questionText.setEditable(false);
		infoLabel.setText("<html>" + buildInfo(item) + "</html>");
		enableChanges();
	}

	/**
	 * Returns a builder so subclasses can append further entries. A line break separates entries:
	 * required plus locked gives two lines, and locked alone gives one line with no leading break.
	 */
	protected StringBuilder buildInfo(T q) {
		StringBuilder type = new StringBuilder();
		if (q.isRequired()) {
			appendText(type, "Frage muss in jedem Fall beantwortet werden.");
		}
		if (q.isLocked()) {
			if (type.length() > 0) {
				type.append("<br/>");
			}
			appendText(type, "Frage ist eine Frage zu Übungsgruppen.");
		}
		return type;
	}

	@Override
	public JComponent getComponent() {
		return questionText;
	}

	@Override
	public String getFormatHint() {
		return null;
	}

	@Override
	public void resetFields() {
		disableChanges();
		questionText.setText(null);
		infoLabel.setText(null);
		enableChanges();

	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		questionText.setEditable(b);
	}

	public void onItemChanged(T question) {
	}
	
	@Override
	public void refresh() {
	}

	/**
	 * Fills field with the raw question text of the current item value, markup kept, while changes
	 * are disabled.
	 */
	protected void setTextFrom(TextArea field) {
		disableChanges();
		field.setText(((AbstractQuestion) getItemValue()).getQuestionText());
		enableChanges();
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
