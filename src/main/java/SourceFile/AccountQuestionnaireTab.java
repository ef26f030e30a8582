/*
 * Tab on the portal account page for choosing which courses an account may see, shown in a sorted
 * selector of selected and available courses that is created on first use. refresh fills the
 * selector from the account selected in the owner page, and setData writes the chosen courses back
 * to a given account.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("JavaDoc")
class AccountQuestionnaireTab extends ObservableTab<PortalAccount> {
	final PortalAccountsPage owner;
	private AssignmentPanel2<Course> selector;

	AccountQuestionnaireTab(PortalAccountsPage owner) {
		super();
		this.owner = owner;
	}

	private AssignmentPanel2<Course> getSelector() {
		if (selector == null) {
			selector = AssignmentPanels.createSortedGroupPanel();
		}
		return selector;
	}

	@Override
	public JComponent getComponent() {
		return getSelector();
	}

	@Override
	public String getTabName() {
		return Course.getTermNamePlural();
	}


	@Override
	public void refresh() {
		AssignmentPanel2<Course> c = getSelector();
		// Available courses are all courses minus those assigned, and a null list counts as none
		// assigned; e.g. courses A, B, C with B assigned gives selected [B] and available [A, C].
		// With no account selected both lists are emptied and the selector disabled.
		PortalAccount account = owner.getSelectedAccount();
		if (account != null) {
			List<Course> list = VaListUtil.getVaList(account);
			List<Course> available = Application.getDatabase().getCourses();
			if (list != null) {
				available.removeAll(list);
			}
			c.setSelectedItems(list == null ? new ArrayList<>() : list);
			c.setAvailableItems(available);
			c.setEnabled(true);
		} else {
			c.setSelectedItems(new ArrayList<>());
			c.setAvailableItems(new ArrayList<>());
			c.setEnabled(false);
		}
	}

	@Override
	public void setData(@Nullable PortalAccount data) {
		if (data != null) {
			VaListUtil.setVaList(data, getSelector().getSelectedItems());
		}
	}

	@Override
	public String getTooltip() {
		return "Für dieses Konto verfügbare " + Course.getTermNamePlural() + " einstellen";
	}
}
