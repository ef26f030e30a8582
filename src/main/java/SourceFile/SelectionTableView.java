/*
 * Course table inside SetSelectionDialog whose button callbacks edit the dialog's selectedItems
 * set. onEntered and createComponent add or remove all visible rows, and getLayoutConstraints and
 * getErrorMessage2 add or remove the selected rows. getTableModel creates the table model lazily
 * and fills it with all courses from the database, and getHeaderText refreshes it. The checkbox
 * column reads the same set, so it reflects each change.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class SelectionTableView extends SelectionButtonsPanel {

	final SetSelectionDialog dialog;
	EventTableModelBase table2;

	protected SelectionTableView(SetSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected String getClassKey() {
		return "ChooseVaListTableView";
	}

	@Override
	protected AbstractModelEditor<Course> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<Course>> onEnter() {
		return null;
	}

	public void addItems(List<Course> items) {
		dialog.selectedItems.addAll(items);
	}

	public void removeItems(List<Course> items) {
		dialog.selectedItems.removeAll(items);
	}

	@Override
	public void onEntered() {
		addItems(getVisibleItems());
	}

	@Override
	public void createComponent() {
		removeItems(getVisibleItems());
	}

	@Override
	public void getLayoutConstraints() {
		addItems(getSelectedEntries());
	}

	@Override
	public void getErrorMessage2() {
		removeItems(getSelectedEntries());
	}

	/**
	 * One selected row uses getSelected, several use getSelectedItems, and no selection gives an
	 * empty list, so callers always get a list to pass on.
	 */
	public List<Course> getSelectedEntries() {
		if (table.getSelectedRow() >= 0) {
			if (table.getSelectedRowCount() == 1) {
				List<Course> questions = new ArrayList<>();
				questions.add((Course) getSelected());
				return questions;
			} else {
				return getSelectedItems();
			}
		}
		return new ArrayList<>();
	}

	protected EventTableModelBase getTableModel() {
		if (table2 == null) {
			// The model type depends on Initializer.isQuestorPro(); both variants put the checkbox
			// column first.
			table2 = Initializer.isQuestorPro() ? new FilteredSelectionTableModel(this) : new UnfilteredSelectionTableModel(this);
			createTable();
		}
		return table2;
	}

	private void createTable() {
		// The guard matters because getHeaderText can call this before the model exists.
		if (table2 != null) {
			table2.setRows(Application.getDatabase().getCourses());
			table2.fireTableDataChanged();
		}
	}

	/**
	 * Empty here, so selecting or activating a row changes nothing beyond the table selection.
	 */
	protected void itemSelected(Course item) {
	}

	protected void itemActivated(Course item) {
	}

	@Override
	public void getHeaderText() {
		createTable();
	}

	@Override
	protected String isShowErrorDialog() {
		// Returns the dialog's action text, which is its title.
		return dialog.getActionText();
	}

	@Override
	public String getFinishError() {
		return "";
	}

	@Override
	public String getAction() {
		return "";
	}

	/**
	 * No icon: the view sits inside the selection dialog and has no button of its own.
	 */
	@Override
	public String getIconName() {
		return null;
	}

	@Override
	protected Color getBackgroundColor() {
		return null;
	}

	@Override
	protected void setData(Object item) {
		itemActivated((Course) item);
	}

	@Override
	protected void showItem(Object item) {
		itemSelected((Course) item);
	}

	@Override
	protected AbstractDataTableModel onLeave() {
		return getTableModel();
	}
}
