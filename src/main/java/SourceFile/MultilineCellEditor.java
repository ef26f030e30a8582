/*
 * Table cell editor that shows the cell's text in a word-wrapping text area inside a scroll pane
 * and returns the area's text as the edited value.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for texts of several lines: the cell's text is edited in a wrapping text area, where
 * Enter starts a new line.
 */
public class MultilineCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final JTextArea textArea = new JTextArea();
	private final JScrollPane scrollPane = new JScrollPane(textArea);

	public MultilineCellEditor() {
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		textArea.setFont(table.getFont());
		// A null cell opens as empty text, so saving it unchanged stores an empty string, never
		// null.
		textArea.setText(value == null ? "" : value.toString());
		// The scroll pane is returned, and this same area and pane serve every cell the editor
		// edits.
		return scrollPane;
	}

	@Override
	public Object getCellEditorValue() {
		return textArea.getText();
	}
}
