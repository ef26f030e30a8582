/*
 * Lets the user pick a set of courses. selectedItems is the single set that SelectionTableView and
 * its checkbox column read and change, and doAction seeds it from the dialog's value.
 * createContent must run before doAction, selectAll or refreshSelection, since they use the view
 * it creates.
 */
package SourceFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class SetSelectionDialog extends DataDialog {

	final String label;
	private SelectionTableView selectionPanel;
	final Set<Course> selectedItems = new HashSet<>();

	public SetSelectionDialog(String title, String label) {
		super(title);
		this.label = label;
	}

	@Override
	public JComponent createContent() {
		selectionPanel = new SelectionTableView(this);
		return selectionPanel;
	}

	public String formatItems(List<Course> items) {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	@Override
	public String getName() {
		return getTitle();
	}

	@Override
	public void doAction() {
		// Replaces any previous selection with the value's courses; a null value gives an empty
		// selection.
		selectedItems.clear();
		if (value != null) {
			selectedItems.addAll((Collection) value);
		}
		selectionPanel.reload();
	}

	@Override
	public String getActionText() {
		return getTitle();
	}

	public Set<Course> getSelectedItems() {
		// Returns the live set, not a copy.
		return selectedItems;
	}

	public void selectAll() {
		// onEntered adds every visible row to the selection.
		selectionPanel.onEntered();
	}

	public void refreshSelection() {
		selectionPanel.reload();
	}

	@Override
	public String check(Object x) {
		return formatItems((List<Course>) x);
	}
}
