/*
 * Table model that lists projects. setItems passes the list to the filtering base class, copies it
 * into the local project list behind row count and row lookup, and then notifies listeners. The
 * column set is built once from createColumns.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ProjectsTableModel extends FilteredTableModel {
	private static final Logger logger = Logger.getLogger(ProjectsTableModel.class.getName());
	/**
	 * Backing rows for getRowCount, projectAt and getItems; each setItems replaces the whole list.
	 */
	private List<Evaluation> projects = new ArrayList<>();
	private TableColumn2<?>[] columns;
	/** Whether the rows are archived projects; the rows themselves come through setItems. */
	private boolean archived;

	public ProjectsTableModel() {
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelProjects";
	}

	public Evaluation getProject(int rowIndex) {
		return projectAt(rowIndex);
	}

	@Override
	public int getRowCount() {
		return projects.size();
	}

	Evaluation projectAt(int row) {
		return projects.get(row);
	}

	/**
	 * Clears and refills the project list with the given rows. No width is touched and no event is
	 * fired here, so setItems fires the change afterwards.
	 */
	public void applyColumnWidths(List<Evaluation> rows) {
		projects.clear();
		projects.addAll(rows);
	}

	/**
	 * Shows the given projects, as the pages load them; those without a key are dropped first, see
	 * FilteredTableModel. The inherited {@code setItems(Collection)} is the selection step of
	 * {@code BasePanel.restoreRowSelection}.
	 */
	public void setItems(List items) {
		super.setItems(items);
		// The rows are copied element by element, so the model does not keep a reference to the
		// caller's list.
		applyColumnWidths(new ArrayList<Evaluation>(items));
		// Fired after the copy, so listeners already see the new rows and row count.
		fireTableDataChanged();
	}

	/**
	 * Same as {@link #setItems(List)}.
	 */
	public void setData(List<Evaluation> projects) {
		setItems(projects);
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// Created on the first call and cached; subclasses change the column set by overriding
		// createColumns.
		if (columns == null) {
			ArrayList<TableColumn2<?>> cols = createColumns();
			columns = cols.toArray(new TableColumn2<?>[cols.size()]);
		}
		return columns;
	}

	protected ArrayList<TableColumn2<?>> createColumns() {
		// The numbered comments mark column positions 0 to 15; inserting a column shifts every
		// later position.
		ArrayList<TableColumn2<?>> cols = new ArrayList<>();
		cols.add(new ProjectNameColumn(this)); // 0
		cols.add(new OnlineStatusColumn2(this)); // 1
		cols.add(new ModeColumn(this)); //2
		cols.add(new RespondentTypeColumn2(this));
		cols.add(new CountColumn(this));
		cols.add(new PasswordColumn2(this));
		cols.add(new UsedPasswordColumn(this)); //6
		cols.add(new RespondentCountColumn(this));//7
		cols.add(new RatingCountColumn2(this, true,ResponseCountType.ALL)); //8
		cols.add(new RatingCountColumn2(this,false,ResponseCountType.ONLINE));
		cols.add(new RatingCountColumn2(this,false,ResponseCountType.PAPER));
		cols.add(new RatingCountColumn2(this,false,ResponseCountType.STRAY_PAPER));
		cols.add(new LastRatingColumn2(this));
		cols.add(new AnsweredQuestionsColumn(this));

		cols.add(new CommentCountColumn(this)); //14

		cols.add(new UploadedImagesColumn(this));

		return cols;
	}

	@Override
	protected List<Evaluation> getItems() {
		return projects;
	}

	@Override
	public Object getRowObject(int row) {
		return getProject(row);
	}
}
