/*
 * Bulk editor that changes which courses are visible for portal accounts, offering all courses in
 * a sorted selector and applying the choice to each account through applyTo.
 */
package SourceFile;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

/**
 * Control for assigning a portal account to courses/projects
 *
 */
class QuestionVisibilityEditor extends AssignmentPanel<Course, PortalAccount> {
	@Override
	protected List<Course> getAllItems() {
		return Application.getDatabase().getCourses();
	}

	@Override
	public AssignmentPanel2<Course> createSelector(ValueChangeListener ignored) {
		return AssignmentPanels.createSortedGroupPanel();
	}

	@Override
	protected JButton createHelpButton() {
		return GuiFactory.createUsageButton(Course.getTermNamePlural(),
				"<html><p>Hier können Sie einstellen, welche " + Course.getTermNamePlural() + " für dieses Konto sichtbar sein sollen.</p></html>");
	}

	@Override
	public void applyTo(PortalAccount account) {
		// The inherited radio buttons choose the operation: add unions the account's courses with
		// the selection, remove takes the selection away, and otherwise the selection replaces
		// them. Example: account [A, B] and selection [B, C] give [A, B, C], [A] or [B, C]; the
		// LinkedHashSet keeps the order and drops duplicates.
		Set<Course> valist = new LinkedHashSet<>();

		List<Course> existing = VaListUtil.getVaList(account);
		if (addRadio.isSelected()) {
			if (existing != null) {
				valist.addAll(existing);
			}
			valist.addAll(selectionList.getSelectedItems());
		} else if (removeRadio.isSelected()) {
			if (existing != null) {
				valist.addAll(existing);
			}
			selectionList.getSelectedItems().forEach(valist::remove);
		} else {
			valist.addAll(selectionList.getSelectedItems());
		}

		VaListUtil.setVaList(account, valist);
	}

	@Override
	public String getNote() {
		return null;
	}


	@Override
	public String getLabelText() {
		return Course.getTermNamePlural();
	}


	@Override
	public String getSelectionError(List<PortalAccount> selected) {
		return null;
	}

	@Override
	public boolean isApplicable(List<PortalAccount> selected) {
		return true;
	}

}
