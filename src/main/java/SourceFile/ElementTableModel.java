/*
 * Keeps the shown rows as a filtered copy of the list given to setRows, and fires a data-changed
 * event after each replacement; getRowCount counts that copy. Columns come from the subclass's
 * createColumns, are built once on demand and are cached until clearColumnState. The saved column
 * configuration is applied only when initialize runs, so a subclass calls it after its own fields
 * are set.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Table model whose rows are the elements of one kind, with columns built by the subclass.
 *
 * @param <T> the type of the row elements
 */
public abstract class ElementTableModel<T> extends AbstractDataTableModel<T> {

	/**
	 * Whether the cells of the table can be edited; the columns read it.
	 */
	protected boolean readOnly;

	/**
	 * Whether a placeholder element is inserted into the rows.
	 */
	protected boolean addPseudo;

	/**
	 * The rows, as last set through {@link #setRows(List)} and filtered by
	 * {@link #filterElements(Collection)}.
	 */
	protected List<T> elements = new ArrayList<>();

	/**
	 * Cache filled by the first getColumns call; null means the columns are not built yet or were
	 * dropped by clearColumnState.
	 */
	private TableColumn2<?>[] allColumns;

	protected ElementTableModel() {
	}

	/**
	 * The saved column configuration is applied later, by {@link #initialize()}, once the
	 * subclass has set its fields.
	 *
	 * @param readOnly whether the cells of the table can be edited
	 */
	protected ElementTableModel(boolean readOnly) {
		super(false);
		this.readOnly = readOnly;
	}

	/**
	 * Applies the saved column configuration.
	 */
	protected void initialize() {
		applyConfiguration();
	}

	/**
	 * @return all columns the table offers, in their default order
	 */
	public abstract ArrayList<TableColumn2<?>> createColumns();

	/**
	 * The columns are created once, see {@link #clearColumnState()}.
	 */
	@Override
	public TableColumn2<?>[] getColumns() {
		if (allColumns == null) {
			// createColumns runs only here, so each rebuild yields fresh column objects; an empty
			// list gives a zero-length array.
			allColumns = createColumns().toArray(new TableColumn2<?>[0]);
		}
		return allColumns;
	}

	/**
	 * Drops the created columns, so that the next {@link #getColumns()} creates them again.
	 */
	protected void clearColumnState() {
		allColumns = null;
	}

	protected abstract T elementAt(int rowIndex);

	/**
	 * Removes the elements that the table does not show.
	 */
	public abstract void filterElements(Collection<T> elements);

	protected abstract Class<T> getElementClass();

	/**
	 * Same as {@link #elementAt(int)}.
	 */
	public T getRowItem(int row) {
		return elementAt(row);
	}

	@Override
	public T getRowObject(int row) {
		return elementAt(row);
	}

	@Override
	public int getRowCount() {
		return elements.size();
	}

	/**
	 * Shows the given elements, less those that {@link #filterElements(Collection)} removes.
	 */
	public void setRows(List<T> rows) {
		// Filtering works on a copy, so filterElements never changes the caller's list.
		List<T> shown = new ArrayList<>(rows);
		filterElements(shown);
		// The field is replaced only after filtering, so getRowCount never counts an element that
		// the filter removes.
		elements = shown;
		fireTableDataChanged();
	}

	/**
	 * Same as {@link #setRows(List)}. A list of rows, as the views load them; the inherited
	 * {@code setItems(Collection)} is the selection step of {@code BasePanel.restoreRowSelection}.
	 */
	public void setItems(List<T> items) {
		setRows(new ArrayList<>(items));
	}
}
