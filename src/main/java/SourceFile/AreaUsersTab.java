/*
 * Shows the users of the area currently selected in the owning view and writes the selection back
 * as area assignments. The view registers a listener on this tab, and onSelectionChanged fires it
 * so that the listener calls setData with the shown area. refresh loads that area's users into the
 * list and locks the list for expired areas. setData walks every user returned by findByFach,
 * assigns the selected ones, unassigns the rest and saves each.
 */
package SourceFile;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

class AreaUsersTab extends ObservableTab<Area2> {
	private SelectableList<User> table2;
	final AreaView area;

	public AreaUsersTab(AreaView area2) {
		area = area2;
		table2 = AssignmentPanels.createReloadPanel(area2.allowsEditing());
		table2.setPreferredSize(UiConstants.SMALL_DIALOG_SIZE);
		table2.setRemovalChecker(new AreaUserSelectionFilter(this, area2));
		table2.addSelectionListener(new SelectionListener4(this, area2));
	}
	@Override
	public JComponent getComponent() {
		return table2;
	}
	@Override
	public String getTabName() {
		return Messages.getString("areaview.users", new Object[0]);
	}
	@Override
	public void refresh() {
		Area2 fach = (Area2) area.isVisibleOnEnter();
		if(fach != null) {
			table2.assignItems(fach.getUsers());
			table2.setEnabled(!fach.isExpired());
		}
	}
	@Override
	public void setData(@Nullable Area2 tree) {
		if(tree == null) {
			Logger.getLogger(BasePanel.class.getSimpleName()).log(Level.FINE, "try to commit null in " + getClass().getName());
			return;
		}
		Vector<User> no = User.findByFach(Application.getCurrentProject(), area.allowsEditing());
		List<User> selected = table2.getSelectedItems();
		// Stays null for the root, so only non-root areas also pass their descendants, archived
		// ones included, to setFachs.
		Vector<Area2> bereiche = null;
		if(!tree.equals(Area2.getRoot())) {
			bereiche = Area2.getDescendants(tree, true, ArchiveFilterMode.ARCHIVED_AND_NON_ARCHIVED);
		}
		for(User user : no) {
			if(selected.contains(user)) {
				user.addFach(tree);
				if(bereiche != null) {
					user.setFachs(bereiche);
				}
			} else {
				user.removeFach(tree);
			}

			// Every user is saved, whether or not its assignment changed.
			user.save();
		}
		area.repaint();
	}
	/**
	 * A changed user selection is a change of the tab's data; the view's listener then stores it.
	 */
	void onSelectionChanged() {
		fireDataChanged();
	}
	@Override
	public String getTooltip() {
		return Messages.getString("areaview.assignaccess", new Object[0]);
	}
}
