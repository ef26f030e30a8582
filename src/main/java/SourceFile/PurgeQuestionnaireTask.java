/*
 * Deletes the preview data of the current database evaluation. First it removes the preview access
 * token's pending usage, together with its participant and that participant's evaluations. Then it
 * removes each course of the evaluation along with its votes that have no token. Last it deletes
 * the preview question catalogs. Progress is reported at fixed percentages, and without a database
 * the method returns at once.
 */
package SourceFile;

/**
 * Task, um Vorschaudaten in einem Projekt vollständig zu löschen.
 */
public class PurgeQuestionnaireTask extends DeletePreviewCodeJob {
	@Override
	public void execute() {
		if (!Application.hasDatabase()) {
			return;
		}
		Evaluation questionnaire = Application.getDatabase();
		AccessToken id = AccessToken.findByText(PasswordUtils.prefixFor(questionnaire.getId()));
		if (id != null) {
			fireProgress(20, "", "Lösche begonnene Bewertungen");
			id.clearPendingUsage(null, questionnaire);
			fireProgress(30, "", "Suche Bewertungen");
			Participant participant = Participant.findByPseudonym(id, questionnaire);
			// Without a matching participant only the token's usage is flushed; the access data is
			// cleared in both cases.
			if (participant != null) {
				deleteEvaluations(participant);
				fireProgress(60, "", "Lösche Kennung");
				participant.delete();
			} else {
				id.flushUsage();
			}
			questionnaire.clearAccessData();
		}
		fireProgress(70, "", "Lösche Onlinebogenvorschau");
		for (Course course : Course.findByEvaluation(questionnaire)) {
			for (int seqno : VoteRepository.findRawIdsWithoutToken(course)) {
				VoteRepository.deleteVote(seqno);
			}
			course.delete();
		}
		fireProgress(80, "", "Lösche Vorschaufragebögen");
		for (FragenkatalogQuestionCatalog fragenkatalog : FragenkatalogQuestionCatalog.findPreviewCatalogs(questionnaire)) {
			fragenkatalog.delete();
		}
		fireProgress(99, "", "Fertig");
	}
}
