/*
 * Lets the user choose, in order, the fields where a person's e-mail address is looked up.
 * createContent builds the panel once and returns the cached one on later calls. It also creates
 * the load task, so it must run before onShow. Each onShow queues that task and, when it finishes,
 * offers the fetched communication types and re-selects the saved ones. validateInput stores the
 * chosen list in AppSettings.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class EmailSourceDialog extends ZensusDialog {

	private CommunicationTypeLoadTask attributeSelector;
	private AssignmentPanel2<CommunicationType> attributeList;
	private ScrollablePanel panel;

	public EmailSourceDialog() {
		super("E-Mail-Adressquelle");
	}

	@Override
	public String createTitle() {
		return "E-Mail-Adressquelle";
	}

	@Override
	public boolean validateInput() {
		AppSettings.setEmailSources(attributeList.getSelectedItems());
		return true;
	}

	/**
	 * Same as {@link #setSubmitListener(SubmitListener3)}: the listener runs after the chosen sources
	 * were saved.
	 */
	public void setApplyListener(SubmitListener3 listener) {
		setSubmitListener(listener);
	}

	@Override
	public JComponent createContent() {
		if (panel != null) {
			return panel;
		}
		
		attributeSelector = new CommunicationTypeLoadTask(null);
		attributeList = AssignmentPanels.createEmptyManualPanel();
		panel = new ScrollablePanel(new LC().fill().wrapAfter(1));
		panel.add(GuiFactory.createLabel2("Wählen Sie hier, in welchen Feldern in welcher Reihenfolge die E-Mail-Adresse für eine Person gesucht werden soll."));
		panel.add(attributeList, new CC().growX().pushX().minHeight("200"));
		return panel;
	}

	@Override
	public void onShow() {
		attributeSelector.setFinishedListener(() -> {
			Set<CommunicationType> fetchedItems = attributeSelector.getTypes();
			// ACCOUNT is added to the fetched set, so it is offered even if the task did not
			// return it.
			fetchedItems.add(CommunicationType.ACCOUNT);
			
			List<CommunicationType> previouslySelected = AppSettings.getEmailSources();
			// Copy of the saved sources in their saved order, reduced to those still available.
			// Example: saved [X, ACCOUNT] with X no longer fetched gives [ACCOUNT]; if nothing is
			// left, ACCOUNT alone is chosen.
			List<CommunicationType> selectedAgain = new ArrayList<>(previouslySelected);
			selectedAgain.retainAll(fetchedItems);
			if (selectedAgain.isEmpty()) {
				selectedAgain.add(CommunicationType.ACCOUNT);
			}
			
			attributeList.setAvailableItems(new ArrayList<>(fetchedItems));
			// The selection is emptied before assignItems, so it then holds only the re-selected
			// sources.
			attributeList.setSelectedItems(new ArrayList<>());
			attributeList.assignItems(selectedAgain);
			repaint();
		});
		ActionRunner.enqueueAction(attributeSelector);
	}

}
