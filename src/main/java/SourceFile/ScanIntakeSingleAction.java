/*
 * Menu action that opens scanner intake for exactly one selected course. It builds the same inputs
 * as the project-wide action, limited to that course's languages, questionnaire set, completed
 * tokens and parked ids, and opens a single scan panel.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanIntakeSingleAction extends ParameterizedAction {

	@Override
	public String getDescription() {
		return "Bögen mit Handscanner eingangserfassen";
	}

	@Override
	public String getName() {
		return "Bögen mit Handscanner eingangserfassen";
	}

	@Override
	public String getImageIconName() {
		return "tb_gather_with_hand_held_scanner";
	}

	@Override
	public void execute() {
		// Takes the first element of the selected list; checkPreconditions allows exactly one.
		Course course = (Course) ((List) value).get(0);
		Evaluation project = course.getEvaluation();
		Participant.loadAllParticipants(project, this, 0, 100);
		Set<Language> languages = new HashSet<>(course.getResponseLanguages());
		Set<Participant> printed = course.getQuestionnaireSet();
		// Respondents cover every participant of the project, but only those in this course's
		// questionnaire set are marked as printed. A scan of a participant outside that set
		// therefore reports that no form was printed.
		List<Participant> participants = Participant.getAll(course.getEvaluation());
		Map<Integer, Respondent> respondents = new HashMap<>();
		for (Participant participant: participants) {
			respondents.put(participant.getId(), new Respondent(participant.getDisplayName(project),
					printed.contains(participant)));
		}
		Set<String> completedIds = new HashSet<>();
		try {
			List<AccessToken> completed = AccessToken.mapStatusByEvent(Collections.singletonList(course.getId()), null,
					0, 0, 0, 0).get(course);
			// The map may have no entry for this course; the lookup then gives null and
			// completedIds stays empty.
			if (completed != null) {
				for (AccessToken token : completed) {
					completedIds.add(PasswordUtils.stripPrefix(token.getTextrep()));
				}
			}
		} catch (AbortException ignored) {

		}
		Set<Integer> scannedIds = ParkedParticipants.findParticipantIds(course);
		ActionRunner.execute(new SingleScanPanel(course, languages, respondents,	scannedIds, completedIds));
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.INDETERM;
	}

	public String checkPreconditions(List<Course> selectedItems) {
		if (Application.getDatabase().getAnonymity().isAnonymousSubtype()) {
			return "Die Bogeneingangserfassung steht bei anonymen Befragten nicht zur Verfügung";
		}
		// Checks run in order: anonymity, empty selection, more than one course, then results on
		// the single course. Null means the action may run.
		if (selectedItems.isEmpty()) {
			return "Nichts gewählt";
		}
		if (selectedItems.size() > 1) {
			return "Es darf nur genau 1 " + Course.getTermName() + " gewählt sein";
		}
		if (!selectedItems.get(0).hasResults()) {
			return "Für die gewählte " + Course.getTermName() + " sind keine Papierbögen gedruckt";
		}
		return null;
	}

	@Override
	public String check(Object value) {
		return checkPreconditions((List)value);
	}
}
