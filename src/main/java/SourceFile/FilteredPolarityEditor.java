package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

/**
 * @see PolarityItem
 */
public class FilteredPolarityEditor extends PolarityEditor {
	private static final Logger logger = Logger
			.getLogger(FilteredPolarityEditor.class.getName());
	private JScrollPane scrollPane;
	private TextArea textArea;

	public FilteredPolarityEditor(boolean full) {
		super(full, false);
	}

	@Override
	public void createFields() {
		super.createFields();
		// The text area has no listener and is read-only. setReadOnly turns editing off again
		// after the base class runs.
		textArea = ComponentFactory.createTextArea(3, 20, null);
		textArea.setEditable(false);
		scrollPane = ComponentFactory.createScrollPane(textArea);
	}
	
	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.POLARITY_PROFILE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.POLARITY_PROFILE.getLabel();
	}

	@Override
	protected void addFields(MigPanel p) {
		super.addFields(p);
		ComponentFactory.addRow(p, "Gefilterte Fragebl\u00f6cke");
		p.add(scrollPane, GROW_X);
	}
	
	/**
	 * After loading, the filtered-blocks text lists the blocks the item filters and its caret and
	 * scroll position are reset.
	 */
	@Override
	public void setItem(PolarityItem item) {
		super.setItem(item);
		textArea.setText(QuestionBlock2.describeBlocksFor(item));
		SwingHelpers.resetCaretAndScroll(textArea);
	}
	
	/**
	 * Filtered polarity items cannot be created here. getDefaultItem throws as well.
	 */
	@Override
	public PolarityItem newItem() {
		throw new UnsupportedOperationException(
				"I cannot produce a new scaled question.");
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		textArea.setEditable(false);
	}
	
	@Override
	public Item getDefaultItem() {
		return newItem();
	}
}
