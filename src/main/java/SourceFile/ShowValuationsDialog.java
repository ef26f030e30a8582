/*
 * Dialog that passes the chosen items and the dialog's value list to an EvaluationExporter and
 * runs it; when exactly one item is listed, it queues that action instead of showing itself.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

import javax.swing.JComponent;

public class ShowValuationsDialog extends SelectItemsDialog {

	private EvaluationExporter valuationsView;

	public ShowValuationsDialog() {
		super("Bewertungen ansehen");
	}

	@Override
	public ActionTask getAction() {
		// valuationsView is created in createContent, so this call needs the content to be built
		// first.
		valuationsView.setQuestionnairesAndPseudonyms(itemPanel.getSelectedItems(), (List) value);
		return valuationsView;
	}

	@Override
	public String getName() {
		return "Bewertungen ansehen";
	}

	@Override
	public String getSubtitle() {
		return "tb_show";
	}

	@Override
	public String getActionText() {
		return "Bewertungen ansehen";
	}

	@Override
	public JComponent createContent() {
		valuationsView = new EvaluationExporter();
		return super.buildPanel("Bewertungen", "ansehen");
	}

	@Override
	public void setVisible(boolean visible) {
		int eventCount = itemPanel.getCount();
		// With visible true and one item, the action is queued and the dialog is never shown; with
		// zero items it stays hidden; a request to hide always reaches super.
		boolean notShowCodePlans = visible && eventCount == 1;
		if (notShowCodePlans) {
            ActionRunner.enqueueAction(getAction());
			return;
		}

		// Ohne Bewertungen wird der Dialog nicht angezeigt
		if (!visible || eventCount > 0)
			super.setVisible(visible);
	}

	public String check(List<Participant> items) {
		return super.checkMappingNotice(items, true);
	}

}
