/*
 * Lets the user pick participants for the given courses and requires at least one to be picked.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class VariableSelectionPanel implements SettingItem {

	private final AssignmentPanel2<Participant> variableList;

	public VariableSelectionPanel(){
		variableList = AssignmentPanels.createEmptyNonePanel();
		variableList.setPreferredSize(UiConstants.SMALL_DIALOG_SIZE);
	}

	@Override
	public void addToPanel(JPanel panel) {
		panel.add(variableList, new CC().spanX().wrap());
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	public void updateVariables(List<Course> respondents){
		Set<Participant> active = new HashSet<>();
		Set<Participant> possible = new HashSet<>();
		boolean first = true;
		// Available items are the getQuestionnaireSet entries common to every course. The
		// selection starts as all participants of any course, minus those common entries.
		for (Course c : respondents){
			active.addAll(Participant.getByFilter(c, ParticipantSelection.ALL));
			if (first){
				possible.addAll(c.getQuestionnaireSet());
				first = false;
			} else {
				possible.retainAll(c.getQuestionnaireSet());
			}
		}
		// An empty course list leaves both lists empty.
		active.removeAll(possible);
		variableList.setAvailableItems(new ArrayList<Participant>(possible));
		variableList.setSelectedItems(new ArrayList<Participant>(active));
	}

	@Override
	public String validateItem() {
		// Validation fails with a message when nothing is selected.
		if (variableList.getSelectedItems().isEmpty()){
			return "Es wurden keine " + Participant.getPluralLabelAccusative() + " ausgewählt.";
		}
		return null;
	}

	@Override
	public void load() {
	}

	public List<Participant> getSelectedVariables() {
		return variableList.getSelectedItems();
	}

	@Override
	public void save() {

	}

}
