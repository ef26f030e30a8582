/*
 * Menu action that opens scanner intake for every course of the current project. It gathers
 * response languages, printed participants and course ids across all courses, and collects the ids
 * of completed access tokens. It then builds a respondent for each participant, loads the
 * participant ids already parked, and hands all of this to a categories scan panel.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanIntakeAllAction extends ParameterizedAction {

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
		Evaluation project = Application.getDatabase();
		Participant.loadAllParticipants(project, this, 0, 100);
		List<Course> courses = project.getCourses();
		Set<Language> languages = new HashSet<>();
		Set<Participant> printed = new HashSet<>();
		Set<String> completedIds = new HashSet<>();
		List<Integer> courseIds = new ArrayList<>();
		for (Course course : courses) {
			languages.addAll(course.getResponseLanguages());
			printed.addAll(course.getQuestionnaireSet());
			courseIds.add(course.getId());
		}
		try {
			// An abort here is ignored, so the dialog still opens with fewer or no completed ids.
			Map<Course, List<AccessToken>> completed = AccessToken.mapStatusByEvent(courseIds, null, 0, 0, 0, 0);
			for (Course course: completed.keySet()) {
				for (AccessToken token: completed.get(course)) {
					completedIds.add(PasswordUtils.stripPrefix(token.getTextrep()));
				}
			}
		} catch (AbortException ignored) {

		}
		List<Participant> participants = Participant.getAll(project);
		Map<Integer, Respondent> respondents = new HashMap<>();
		for (Participant participant: participants) {
			// A participant counts as printed if the questionnaire set of any course contains
			// them.
			respondents.put(participant.getId(), new Respondent(participant.getDisplayName(project),
					printed.contains(participant)));
		}
		Set<Integer> scannedIds = ParkedParticipants.findParticipantIdsIn(courses);
		ActionRunner.execute(new CategoriesScanPanel(project, languages, respondents, scannedIds, completedIds));
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.INDETERM;
	}

	public String checkPreconditions(List<Course> selectedItems) {
		Evaluation project = Application.getDatabase();
		// Anonymous projects are refused first. After that, one course with results is enough to
		// allow the action, and the list passed in is not consulted.
		if (project.getAnonymity().isAnonymousSubtype()) {
			return "Die Bogeneingangserfassung steht bei anonymen Befragten nicht zur Verfügung";
		}
		for (Course course : project.getCourses()) {
			if (course.hasResults()) {
				return null;
			}
		}
		return "Im aktuellen Projekt sind noch keine Papierbögen gedruckt";
	}

	@Override
	public String check(Object value) {
		return checkPreconditions((List)value);
	}
}
