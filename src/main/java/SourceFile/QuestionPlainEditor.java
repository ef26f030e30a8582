/*
 * Extends the read-only scaled question view with a text area listing the question blocks filtered
 * by the shown question. createFields builds the area and addFields places it under a heading.
 * setItem fills it each time an item is shown. setReadOnly keeps the area uneditable in every
 * state.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JScrollPane;

/**
 * Read-only view of a scaled question that also lists the question blocks filtered by it, the
 * scaled counterpart of {@link FilteredBlocksEditor}.
 */
public class QuestionPlainEditor extends ScaledSliderEditor {

	private JScrollPane scroll;
	private TextArea textArea;

	public QuestionPlainEditor(boolean ownListener) {
		super(ownListener, false);
	}

	@Override
	public void createFields() {
		super.createFields();
		// Three rows by twenty columns; the scroll pane lets longer lists scroll.
		textArea = GuiFactory.createTextArea(3, 20, null);
		textArea.setEditable(false);
		scroll = GuiFactory.createScrollPane(textArea);
	}

	@Override
	protected void addFields(MigPanel fullPanel) {
		super.addFields(fullPanel);
		GuiFactory.addRow(fullPanel, "Gefilterte Fragebl\u00f6cke");
		fullPanel.add(scroll, GROW_X);
	}

	/**
	 * Shows the question and the blocks it filters, one per line in their natural order.
	 */
	@Override
	public void setItem(Question item) {
		super.setItem(item);
		disableChanges();
		// Copied before sorting, so the collection from getFilteredBlocks keeps its own order.
		ArrayList<QuestionBlock2> blocks = new ArrayList<>(QuestionBlock2.getFilteredBlocks(item));
		Collections.sort(blocks);
		StringBuilder buffer = new StringBuilder();
		for (QuestionBlock2 b : blocks) {
			buffer.append(b.toString());
			buffer.append("\n");
		}
		// Replaces the whole text, so blocks listed for an item shown before do not remain.
		textArea.setText(buffer.toString());
		enableChanges();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// The text area does not exist yet when the flag is set during construction.
		if (textArea != null) {
			// Always false, whatever readOnly is, so the list never becomes editable.
			textArea.setEditable(false);
		}
	}
}
