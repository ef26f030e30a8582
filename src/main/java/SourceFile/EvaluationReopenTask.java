/*
 * Gathers the vote ids of every participant in every given course, keeps only those whose
 * participation is online, and resets each one so it can be edited again. setEvaluationSources
 * must be called before execute, which reports progress per vote and stops between votes when
 * canceled.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Macht die Online-Bewertungen der übergebenen Veranstaltungen und Teilnehmer wieder bearbeitbar
 *
 */
public class EvaluationReopenTask extends ActionTask {
	private List<Course> evaluationsList;
	private List<Participant> evaluationRecords;

	public void setEvaluationSources(List<Course> evaluations, List<Participant> evaluationRecords) {
		this.evaluationsList = evaluations;
		this.evaluationRecords = evaluationRecords;
	}

	/**
	 * Queries each participant/course pair, so n participants and m courses mean n×m repository
	 * lookups.
	 */
	public static List<Integer> findReopenableIds(List<Course> evaluationsList, List<Participant> evaluationRecords) {
		List<Integer> votes = new ArrayList<>();
		for (Participant r : evaluationRecords) {
			for (Course e : evaluationsList) {
				votes.addAll(VoteRepository.findRawIdList(r, e));
			}
		}
		// nur Online-Bewertungen behalten
		Map<Integer, SurveyParticipation> vc = VoteRepository.loadVoteMap(votes);
		for (Map.Entry<Integer, SurveyParticipation> v : vc.entrySet()) {
			Integer id = v.getKey();
			if (!v.getValue().isOnline()) {
				// Because id is an Integer, this calls remove(Object) and drops that value, not
				// the element at that index.
				votes.remove(id);
			}
		}
		return votes;
	}

	@Override
	public void execute() {
		List<Integer> votes = findReopenableIds(evaluationsList, evaluationRecords);
		int i = 0;
		int questionnaireCount = votes.size();
		for (int vp : votes) {
			checkCanceled();
			fireProgress(i++, questionnaireCount, "mache Bewertung wieder online bearbeitbar", "ID " + vp);
			VoteRepository.resetOnlineVote(vp);
		}
	}

	@Override
	public String getName() {
		return "Bewertungen online bearbeitbar machen";
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
