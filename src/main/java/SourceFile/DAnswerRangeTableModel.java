/*
 * Holds the main-language answer texts of one range as a list of strings, one row per step, shown
 * in a number column and an editable text column. loadFrom fills the rows from a range, resetRows
 * and resizeRows change their count, and toTexts maps row i back to ScaleAnswer.fromScaleIndex(i).
 * The value column writes rows directly and then calls notifyChanged, which informs the listener
 * if one is set.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;

public class DAnswerRangeTableModel extends ColumnTableModel {

	/**
	 * Shared with DAnswerRangeValueColumn, which reads and writes this list and checks its size.
	 */
	protected List<String> rows;

	private ValueChangeListener listener;
	boolean readOnly;
	protected TableColumn2<?>[] columns;
	/** duplicate of {@link DAnswerRange#getType()} */
	AnswerRangeType rangeType;

	public DAnswerRangeTableModel(ValueChangeListener listener, AnswerRangeType type) {
		super(false);
		rows = new ArrayList<>();
		this.listener = listener;
		this.rangeType = type;
		applyConfiguration();
	}

	@NonNls
	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.designer2.DAnswerRangeAnswerTableModel";
	}

	public void resetRows(int n) {
		rows.clear();
		for (int i = 0; i < n; i++) {
			rows.add("");
		}
		fireTableDataChanged();
	}

	/** set new number of rows */
	public void resizeRows(int n) {
		while (rows.size() < n) {
			rows.add("");
		}
		while (rows.size() > n) {
			// Shrinking drops rows from the end: going from 5 to 3 keeps rows 0 to 2 and loses the
			// last two texts.
			rows.remove(rows.size() - 1);
		}
		fireTableDataChanged();
	}

	/** set data */
	public void loadFrom(DAnswerRange range) {
		rows.clear();
		// A null range leaves the table empty.
		if (range != null) {
			Map<ScaleAnswer, String> m = range.getTexts();

			for (int i = 0; i < range.getSteps(); i++) {
				String a = m.get(ScaleAnswer.fromScaleIndex(i));
				// Missing step texts become "" so that every row holds a string.
				rows.add(Objects.requireNonNullElse(a, ""));
			}
		}
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public Object getRowObject(int rowIndex) {
		return getRowDisplay(rowIndex);
	}

	public String getRowDisplay(int rowIndex) {
		return getRowText(rowIndex);
	}

	/** get the columns in this table */
	@Override
	public TableColumn2<?>[] getColumns() {
		if (columns == null) {
			// Built once on first use. The value column keeps this model as its owner.
			columns = new TableColumn2[] {new DAnswerRangeNumberColumn(), new DAnswerRangeValueColumn(this)};
		}
		return columns;
	}

	@Override
	protected String getSavedConfig() {
		return null;
	}

	@Override
	protected void showError(String x) {

	}

	/** set text in row */
	public void setRowText(int row, String s) {
		// No table event and no listener call here, unlike an edit made through the value column.
		rows.set(row, s);
	}

	public void notifyChanged() {
		if (listener != null) {
			listener.valueChanged();
		}
	}

	/** get text in row */
	public String getRowText(int row) {
		return rows.get(row);
	}

	public Map<ScaleAnswer, String> toTexts() {
		Map<ScaleAnswer, String> n = new HashMap<>(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			// Only scale indexes are written, so keys such as ScaleAnswer.REFUSE never appear, and
			// empty rows map to "".
			n.put(ScaleAnswer.fromScaleIndex(i), rows.get(i));
		}
		return n;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		fireTableDataChanged();
	}
}
