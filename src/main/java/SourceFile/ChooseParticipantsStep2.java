/*
 * Wizard step for picking participants by filtering on a column and value; the picked list becomes
 * the shared participants.
 */
package SourceFile;

import java.awt.Component;
import java.util.List;

public class ChooseParticipantsStep2 extends WizardStep<AccessEmailData> {
	private ChooseParticipantsStep filterView;
	
	@Override
	public String getTitle() {
		return "Filtern nach Spalte und Wert";
	}

	@Override
	public Component createComponent() {
		return filterView.createView();
	}

	@Override
	public String getErrorMessage2() {
		if (filterView.getParticipantList().size() == 0) {
			return "Keine Auswahl getroffen";
		}
		
		return null;
	}

	@Override
	public ActionTask getAction() {
		data.participants = filterView.getParticipantList();
		return null;
	}

	@Override
    public void onEnter() {
		List<Participant> selected = null;
		// Each entry builds a new view: the previous view's choice is read first and, after
		// reload2, restored into the new one. createComponent and getErrorMessage2 need onEnter to
		// have run, as filterView is null before that.
		if (filterView != null) {
			selected = filterView.getParticipantList();
		}
		filterView = new ChooseParticipantsView(this);
		filterView.reload2();
		
		if (selected != null) {
			filterView.setParticipants(selected);
		}
	}

}
