/*
 * Shows a ChooseParticipantsStep list filled from the dialog's value, a collection of
 * participants, and exposes the edited list through getSelectedItems.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

public class ObjectListDialog extends DataDialog {

	private ChooseParticipantsStep listPanel;

	public ObjectListDialog(String title) {
		super(title);
	}

	@Override
	public JComponent createContent() {
		listPanel = new ChooseParticipantsStep();
		return listPanel;
	}

	public String formatItems(List<Participant> items) {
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
		// The list is rebuilt from the value on every run; a null value leaves it empty.
		listPanel.getParticipantList().clear();
		if (value != null) {
			listPanel.getParticipantList().addAll((Collection) value);
		}
		listPanel.refreshView();
	}

	@Override
	public String getActionText() {
		return getTitle();
	}

	public Collection<Participant> getSelectedItems() {
		return listPanel.getParticipantList();
	}

	@Override
	public String check(Object x) {
		// formatItems returns null here, so check accepts any value.
		return formatItems((List<Participant>) x);
	}
}
