/*
 * Table view behind the assignment dialog. It supplies a GroupTableModel over the filtered
 * participants, created once on the first onLeave call. It also supplies three toolbar actions: an
 * import wizard whose finish reloads the dialog, and select-all and deselect-all buttons that set
 * every row's flag. getHeaderText resets the model's rows to the current filtered participants.
 * The row hooks do nothing, and search is off.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;

import org.jetbrains.annotations.NonNls;

class GroupAssignmentView extends BasePanel {
	GroupTableModel tableModel;
	final GroupAssignmentDialog dialog;

	GroupAssignmentView(final GroupAssignmentDialog dialog) {
		super(DetailLevel.FULL, true);
		this.dialog = dialog;
	}

	@Override
	@NonNls
	public String getIconName() {
		return "groups";
	}

	@Override
	@NonNls
	protected String getClassKey() {
		return "SelectAAGroupTableView";
	}

	@Override
	public FormField[] getActions() {
		// The order of adds fixes the toolbar order: import, select all, deselect all.
		List actions = new LinkedList();

		actions.add(createSubViewPanel());
		actions.add(createTable());
		actions.add(updateCorner());

		return (FormField[]) actions.toArray(new FormField[0]);
	}

	private FormField createTable() {
		JButton includeAllButton = new JButton("Alle ausw\u00e4hlen");
		includeAllButton.addActionListener(new SelectAllListener3(this));

		return new SelectAllButtonItem(this, includeAllButton);
	}

	private FormField updateCorner() {
		JButton excludeAllButton = new JButton("Alle abw\u00e4hlen");
		excludeAllButton.addActionListener(new DeselectAllListener(this));

		return new DeselectAllButtonItem(this, excludeAllButton);
	}

	@Override
	protected boolean hasExtraActions() {
		return true;
	}

	@Override
	protected AbstractModelEditor<Course> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<Course>> onEnter() {
		return null;
	}

	@Override
	protected boolean supportsSearch() {
		return false;
	}

	private FormField createSubViewPanel() {
		// The wizard's finish listener re-runs the dialog's onShow, so imported values are
		// reloaded into the flag map and the table.
		ClauseMatriculationImportWizard dialog = new ClauseMatriculationImportWizard();
		dialog.addFinishListener(new ImportFinishedListener2(this));

		return new SelectAllButtonItem(this, createActionButton(ItemFactory.createItem(dialog), "tb_import_matrikel_aa_clause"));
	}

	@Override
	protected AbstractDataTableModel<Course> onLeave() {
		// Created once and kept, so the buttons and getHeaderText work on the same model; they
		// read tableModel directly, and it stays null until this runs.
		if (tableModel == null) {
			tableModel = new GroupTableModel(dialog, KlausApplication.getFilteredParticipants());
		}

		return tableModel;
	}

	protected void onRowSelected(Course row) {
	}

	protected void onRowDeselected(Course row) {
	}

	@Override
	protected void getHeaderText() {
		tableModel.applyColumnWidths(KlausApplication.getFilteredParticipants());
	}

	@Override
	protected String isShowErrorDialog() {
		return "Referenzgruppen-Zuweisung";
	}

	@Override
	public String getFinishError() {
		return "Referenzgruppen-Zuweisung";
	}

	@Override
	public String getAction() {
		return "Referenzgruppen-Zuweisung";
	}

	@Override
	protected void showItem(Object obj) {
		// showItem maps to the deselect hook and setData to the select hook; both hooks are empty
		// here.
		onRowDeselected((Course) obj);
	}

	@Override
	protected void setData(Object obj) {
		onRowSelected((Course) obj);
	}
}
