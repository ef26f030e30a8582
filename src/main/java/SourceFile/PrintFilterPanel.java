/*
 * Lets the user pick which questionnaires to output: all of them, those not yet produced, or those
 * not yet answered. updateForRespondents counts questionnaires and votes per course against the
 * expected number of participants. It enables the two narrower choices only when they would select
 * a proper, non-empty subset, and otherwise falls back to all. load selects the button for the
 * mode passed to the constructor, save stores the chosen mode in the project settings, and
 * getSelectedFilter reads the choice without storing it.
 */
package SourceFile;

import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;

public class PrintFilterPanel implements SettingItem {

	private final PaperPartMode filter;

	private final JRadioButton allButton;

	private final JRadioButton unprintedButton;

	private final JRadioButton unansweredButton;

	public PrintFilterPanel(PaperPartMode filter){
		this.filter = filter;
		allButton = GuiFactory.createRadioButton(PaperPartMode.ALL.getDisplayName(), null, false);
		unprintedButton = GuiFactory.createRadioButton(PaperPartMode.UNPRINTED.getDisplayName(), null, false);
		unansweredButton = GuiFactory.createRadioButton(PaperPartMode.UNANSWERED.getDisplayName(), null, true);
		ButtonGroup rg = new ButtonGroup();
		rg.add(allButton);
		rg.add(unansweredButton);
		rg.add(unprintedButton);
	}

	@Override
	public void addToPanel(JPanel panel) {
		CC c = new CC().spanX().wrap();
		panel.add(allButton, c);
		panel.add(unprintedButton, c);
		panel.add(unansweredButton, c);
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	public void updateForRespondents(List<Course> courses) {
		boolean existingPapers = false;
		boolean allPapers = true;
		boolean existingVotes = false;
		boolean allVotes = true;
		// An empty list leaves the buttons, the selection and their visibility untouched.
		if (courses.isEmpty()){
			return;
		}
		Evaluation db = courses.get(0).getEvaluation();
		String paperField = db.getSelectedFieldName();
		int col = db.getAttributeIndex(paperField);
		int varIndex = db.getValueIndex(paperField);
		int expectedCount = 0;
		// Without a selected field, every course is compared with the total participant count.
		// With one, each course is compared with the participants whose value in that field equals
		// the course's attribute in that column.
		if (paperField == null){
			expectedCount = Participant.countParticipants(db);
		}
		for (Course c : courses){
			int resps = VoteRepository.countUnassignedVotes(c);
			int questCount = c.countQuestionnaires();
			if (paperField != null){
				expectedCount = Participant.countWithFreeValue(db, varIndex, c.getFreeAttribute(col));
			}
			if (resps > 0){
				existingVotes = true;
			}
			if (resps != expectedCount){
				allVotes = false;
			}
			if (questCount > 0){
				existingPapers = true;
			}
			if (questCount != expectedCount){
				allPapers = false;
			}
			// Once both options are known to be enabled, no later course can change that, so the
			// loop stops early.
			if (! allPapers && existingPapers && ! allVotes && existingVotes){
				break;
			}
		}
		// Example: with 10 expected per course, course A with 10 questionnaires and course B with
		// 0 give existingPapers true and allPapers false, so the unprinted option is enabled.
		// Counts of 0 everywhere or 10 everywhere disable it.
		if (! allPapers && existingPapers){
			unprintedButton.setEnabled(true);
			unprintedButton.setToolTipText(null);
		} else {
			unprintedButton.setEnabled(false);
			unprintedButton.setToolTipText(
					"Es wurden entweder noch für keine, oder aber bereits für alle befragten Personen die Fragebögen erzeugt.");
		}
		if (! allVotes && existingVotes){
			unansweredButton.setEnabled(true);
			unansweredButton.setToolTipText(null);
		} else {
			unansweredButton.setEnabled(false);
			unansweredButton.setToolTipText(
					"Es wurden entweder noch von keiner, oder aber bereits von allen befragten Personen die Fragebögen bewertet.");
		}
		// A selection on a button that has just become disabled moves back to all; when both
		// options are disabled, all is selected regardless.
		if (unprintedButton.isEnabled() || unansweredButton.isEnabled()){
			if ((unprintedButton.isSelected() && ! unprintedButton.isEnabled()) ||
					(unansweredButton.isSelected() && ! unansweredButton.isEnabled())){
				allButton.setSelected(true);
			}
		} else {
			allButton.setSelected(true);
		}
		setOptionsVisible(true);
	}

	public void setOptionsVisible(boolean visible) {
		allButton.setVisible(visible);
		unprintedButton.setVisible(visible);
		unansweredButton.setVisible(visible);
	}

	@Override
	public String validateItem() {
		return null;
	}

	@Override
	public void load() {
		if (filter.equals(PaperPartMode.UNPRINTED)){
			unprintedButton.setSelected(true);
		} else if (filter.equals(PaperPartMode.UNANSWERED)){
			unansweredButton.setSelected(true);
		} else {
			allButton.setSelected(true);
		}
	}

	@Override
	public void save() {
		PaperPartMode f;
		if (unprintedButton.isSelected()){
			f = PaperPartMode.UNPRINTED;
		} else if (unansweredButton.isSelected()){
			f = PaperPartMode.UNANSWERED;
		} else {
			f = PaperPartMode.ALL;
		}
		ProjectSettings.paperParts.setMode(Application.getDatabase(), f);
	}

	public PaperPartMode getSelectedFilter() {
		if (allButton.isSelected()){
			return PaperPartMode.ALL;
		} else if (unansweredButton.isSelected()){
			return PaperPartMode.UNANSWERED;
		} else {
			return PaperPartMode.UNPRINTED;
		}
	}

}
