package SourceFile;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;

/**
 * Table panel for a {@link DAnswerRangeTableModel}.
 */
public class TablePanel {

	private static final Logger logger = Logger.getLogger(TablePanel.class.getName());

	DAnswerRangeTableModel model;
	private JTable table;
	private JScrollPane scrollPane;
	private boolean autoCommit = true;
	private boolean locked;

	public TablePanel(DAnswerRangeTableModel model) {
		this.model = model;
		this.table = new EditorTable(this, model);
		// Ends the edit when focus moves away so that typed text reaches the model.
		this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		ColumnConfig.applyColumnWidths(table, model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setColumnSelectionAllowed(true);
		scrollPane = GuiFactory.createScrollPane((Component) table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setMaximumSize(UiConstants.SMALL_PANEL_SIZE);
		table.setMaximumSize(UiConstants.SMALL_PANEL_SIZE);
		scrollPane.setEnabled(true);
	}

	/**
	 * Enables or disables the table. Disabled components will not grab the focus.
	 * 
	 * @param enabled <code>true</code>, if the component is enabled, <code>false</code> otherwise.
	 */
	public void setEnabled(boolean enabled) {
		table.setEnabled(enabled);
	}

	/**
	 * Initializes the table to display the given item.
	 * 
	 * @param item The answer definition to display.
	 */
	public void setData(DAnswerRange item) {
		// Because of the "|| true", enabled is always true here and the model is never set
		// read-only, whatever locked holds.
		boolean enabled = locked || true;
		model.setReadOnly(!enabled);
		model.loadFrom(item);
		table.setDragEnabled(false);
	}

	/**
	 * Resets the rows of the model and disables dragging.
	 * 
	 * @param rowIndex The value passed to the model.
	 */
	public void selectRow(int rowIndex) {
		// As in setData, enabled is always true, so the model stays writable.
		boolean enabled = locked || true;
		model.setReadOnly(!enabled);
		model.resetRows(rowIndex);
		table.setDragEnabled(false);
	}

	/**
	 * Stops editing and resizes the rows of the model.
	 * 
	 * @param rowIndex The value passed to the model.
	 */
	public void removeRow(int rowIndex) {
		// Editing is stopped first so that an open editor cannot write into a row that resizing
		// has removed.
		stopEditing();
		model.resizeRows(rowIndex);
	}

	public JComponent getComponent() {
		return scrollPane;
	}

	/**
	 * Sets the text for the row.
	 * 
	 * @param rowIndex The index of the row to set.
	 * @param text     The text to set.
	 */
	public void setItem(int rowIndex, String text) {
		model.setRowText(rowIndex, text);
	}

	/**
	 * Returns a map that collects the values from the {@linkplain #TablePanel(DAnswerRangeTableModel)
	 * table} into an answer text.
	 * 
	 * @return The map to return.
	 */
	public Map<ScaleAnswer, String> getValues() {
		// Commits an open edit so that the returned texts include the value still being typed.
		stopEditing();
		return model.toTexts();
	}

	/**
	 * The autoCommit flag blocks re-entry if stopCellEditing calls back into this method.
	 */
	public void stopEditing() {
		if (table.isEditing() && autoCommit) {
			TableCellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null) {
				autoCommit = false;
				cellEditor.stopCellEditing();
				autoCommit = true;
			}
		}
	}

	/**
	 * Out-of-range indices, including negative ones, give an empty string instead of an exception.
	 */
	public String getItemAt(int rowIndex) {
		if ((rowIndex >= 0) && (rowIndex < model.getRowCount())) {
			return model.getRowText(rowIndex);
		} else {
			return "";
		}
	}

	/**
	 * Adds a FocusListener to the Table
	 *
	 * @param l FocusListener
	 */
	public void addFocusListener(FocusListener l) {
		table.addFocusListener(l);
	}
}
