/*
 * Makes sure the current database has a preview code with a preview participant. An existing code
 * has its pending usage cleared and its participant's evaluations deleted; a missing code is
 * created as standard token. A participant named "vorschau" is created only when none was found.
 */
package SourceFile;

/**
 * Erzeugt eine Vorschaukennung oder setzt eine vorhandene zurueck.
 */
public class PreviewCodeGenerator extends EvaluationDeleteTask {

	@Override
	public void execute() {
		Evaluation evaluation = Application.getDatabase();
		String previewCode = PasswordUtils.previewPrefix(evaluation.getId());
		Participant dummy = null;
		AccessToken accessToken = AccessToken.findByText(previewCode);
		if (accessToken != null) {
			fireProgress(20, "", "Lösche begonnene Bewertungen");
			accessToken.clearPendingUsage((Course) null, evaluation);
			fireProgress(30, "", "Suche Bewertungen");
			dummy = Participant.findByPseudonym(accessToken, evaluation);
			if (dummy != null) {
				deleteEvaluations(dummy);
			}
		} else {
			fireProgress(90, "", "Erzeuge Vorschaukennung");
			AuthDomain authDomain = AuthDomain.findForEvaluation(evaluation);
			accessToken = AccessToken.create(previewCode, authDomain, TokenType2.STANDARD);
		}
		// dummy stays null when the token is new or had no participant, so both cases get a fresh
		// preview participant.
		if (dummy == null) {
			Participant.createFromValues("", "", "vorschau", "", "", "",
					"", "", "", "", "", "", "", "", "", "", "", "",
					"", "", accessToken, evaluation);
		}
		fireProgress(95, "", "Räume auf");
	}

	@Override
	public String getName() {
		return "Vorschaukennung erzeugen";
	}
}
