/*
 * Table model over a list of courses. Its first column edits the dialog's referee flags, and the
 * other columns show lecturer and course data. Columns are built once, on the first getColumns
 * call: fixed columns first, a permutation column only when the exam model has permutations, then
 * any of the ten free attribute columns that have a name. applyColumnWidths replaces the rows, and
 * selectAll and deselectAll write the shared map before firing a data change.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

class GroupTableModel extends AbstractDataTableModel {
	private List<Course> rows;
	private List<TableColumn2<?>> columns2;
	private List<TableColumn2<?>> extraColumns;
	private TableColumn2<?>[] columnArray;
	final GroupAssignmentDialog dialog;

	GroupTableModel(final GroupAssignmentDialog dialog, List rows) {
		super();
		this.dialog = dialog;
		this.rows = rows;
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// columnArray also serves as the built-once marker; later calls return the same array.
		if (columnArray == null) {
			columns2 = new ArrayList<TableColumn2<?>>(6);
			extraColumns = new ArrayList<TableColumn2<?>>(10);

			buildColumns();
		}

		return columnArray;
	}

	private void buildColumns() {
		columns2.clear();
		extraColumns.clear();

		columns2.add(new ReferenceFlagColumn(this));
		columns2.add(new FirstNameColumn2(this));
		columns2.add(new LastNameColumn2(this));
		columns2.add(new IdNumberColumn(this));

		columns2.add(new AliasColumn(this));
		if (KlausApplication.getExamModel().hasPermutations()) {
			columns2.add(new PermutationColumn(this));
		}

		// Indices run 1 to 10 inclusive; if only attributes 2 and 5 have names, just those two
		// extra columns are added.
		for (int i = 1; i <= 10; i++) {
			TableColumn2<String> c = new GroupColumn(this, i);

			if (!Stuff.isEmpty(c.getName3())) {
				// add only non_empty columns
				extraColumns.add(c);
			}
		}

		int normalColCount = columns2.size();
		int extraColCount = extraColumns.size();

		columnArray = new TableColumn2<?>[normalColCount + extraColCount];
		// The presized array is large enough, so toArray fills it in place and the trailing slots
		// stay null until the loop below. With 5 fixed and 2 extra columns, slots 0 to 4 come from
		// columns2 and slots 5 and 6 from extraColumns.
		columnArray = columns2.toArray(columnArray);

		for (int i = 0; i < extraColCount; i++) {
			columnArray[i + normalColCount] = extraColumns.get(i);
		}
	}

	@Override
	protected String getConfigName() {
		return "Gleitklausel-Referenzgruppen-Tabelle";
	}

	public Course getRow(int index) {
		return rows.get(index);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	public void applyColumnWidths(List rows) {
		// Swaps in the new row list and fires a full data change, so the row count and every cell
		// are re-read; the columns stay as built.
		this.rows = rows;
		fireTableDataChanged();
	}

	public void selectAll() {
		for (Course course : rows) {
			// Flags live per course object in the dialog's map, not in this model.
			dialog.refereeFlags.put(course, true);
		}

		fireTableDataChanged();
	}

	public void deselectAll() {
		for (Course course : rows) {
			dialog.refereeFlags.put(course, false);
		}

		fireTableDataChanged();
	}

	@Override
	public Object getRowObject(int rowIndex) {
		return getRow(rowIndex);
	}
}
