/*
 * Collects rows of table cells, stores each row read-only, and tracks the widest row as the column
 * count, so rows may differ in length.
 */
package SourceFile;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class RowTable {

	private final List<List<TableCell>> rows = new LinkedList<>();
	private int columnCount;

	public RowTable() {
	}

	public RowTable(List<TableCell> row) {
		addRow(row);
	}

	public void addRowFromStrings(List<String> row) {
		addRow(row.stream().map(s -> new TableCell(s)).collect(Collectors.toList()));
	}

	public void addRow(List<TableCell> row) {
		// Rows of 3 cells and then 5 give a column count of 5, and a later row of 2 cells leaves
		// it at 5.
		if (columnCount < row.size()) {
			columnCount = row.size();
		}
		rows.add(Collections.unmodifiableList(row));
	}

	public List<List<TableCell>> getRows() {
		return Collections.unmodifiableList(rows);
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rows.size();
	}

}
