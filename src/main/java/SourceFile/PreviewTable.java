/*
 * Shows the preview with no header row. Row 0 holds one column chooser combo per column and the
 * rows below show file values. Editors and renderers for row 0 are taken from the owner's choosers
 * by column index, so the chooser list and the model's column count must match. refreshColumns
 * recomputes widths after the owner changes them.
 */
package SourceFile;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import one.util.streamex.IntStreamEx;

/**
 * a JTable which contains a combo box as first row
 *
 */
class PreviewTable
		extends
			JTable {

	/**
	 * the parent panel holding all data needed to initialize this table
	 */
	final ColumnAssignPanel owner;


	PreviewTable(final ColumnAssignPanel owner, final TableModel model) {
		super(model);
		this.owner = owner;
		setTableHeader(null);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}


	@Override
	public TableCellEditor getCellEditor(final int row,
							 final int column) {
		// Value rows use the table defaults, while row 0 edits through the chooser of that column.
		if (row > 0) {
			return super.getCellEditor(row, column);
		}
		return ((ColumnChooser) this.owner.choosers.get(column)).getEditor();
	}


	@Override
	public TableCellRenderer getCellRenderer(final int row,
							 final int column) {
		if (row > 0) {
			return ColumnAssignPanel.CELL_RENDERER;
		}
		// Row 0 is painted by returning the chooser's combo itself as the renderer component.
		return (table, value, isSelected, hasFocus, row1, column1) -> ((ColumnChooser) this.owner.choosers.get(column1)).combo;
	}


	@Override
	public Dimension getPreferredScrollableViewportSize() {
		final Container parent = getParent();
		if (parent != null) {
			return parent.getSize();
		}
		return this.getPreferredSize();
	}


	/**
	 * recalc size and columns
	 */
	void refreshColumns() {

		this.owner.previewModel.fireTableStructureChanged();

		// With no choosers there are no columns, and the width division below would divide by
		// zero.
		if (this.owner.choosers.isEmpty()) {
			doLayout();
			return;
		}

		final int ncols = getColumnCount();
		final int nrows = getRowCount();

		final TableColumnModel colModel = getColumnModel();
		// Each column gets at least an equal share of the viewport width and never less than 100.
		// A 600 wide viewport with 3 columns gives 200; with 10 columns it gives 100.
		final int min = Math.max(getPreferredScrollableViewportSize().width / ncols, 100);
		{// auto size

			final FontMetrics fm = getFontMetrics(getFont());


			for (int i = 0; i < ncols; i++) {
				final TableColumn col = colModel.getColumn(i);
				col.setMinWidth(min);
				final int pref = Math.max(min, ((ColumnChooser) this.owner.choosers.get(i)).getWidth());
				col.setPreferredWidth(pref);

				final int colIdx = i;
				// The maximum is the widest text in the value rows, starting at row 1 to skip the
				// chooser row, or pref if that is wider.
				final int max = IntStreamEx	.range(1, nrows)
											.map(r -> cellWidth(fm, colIdx, r))
											.append(pref)
											.max()
											.orElse(pref);

				col.setMaxWidth(max);

				ColumnAssignPanel.LOGGER.log(Level.FINE, String.format("col[%d] = min:%d pref:%d max:%d",
																		i,
																		min,
																		pref,
																		max));
			}
		}
		doLayout();
		// Row 0 must be tall enough for the combo, which is taller than a text row.
		setRowHeight(0, ((ColumnChooser) this.owner.choosers.get(0)).getPreferredHeight());
	}


	private int cellWidth(FontMetrics fm, int colIndex, int rowIndex) {
		return fm.stringWidth(String.valueOf(getValueAt(rowIndex, colIndex)));
	}
}
