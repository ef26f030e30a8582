/*
 * Turns a SurveyParticipation into a one-line display string of id, survey name and, when enabled,
 * group.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * Formatiert Rückmeldungen für die Anzeige.
 * Mögliche Objekttypen sind {@link SourceFile.SurveyParticipation}
 */
public class ParticipationFormatter implements Formatter {
	private final String dateFormat = Course.getTermName();


	/**
	 * Evaluated once per formatter instance, so a later change of database or participant type
	 * does not reach it.
	 */
	private final boolean showGroup = Initializer.isQuestorPro() && Application.hasDatabase() && Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS;

	@Override
	public String format( final Object obj) {

		// Any other object type makes this cast throw ClassCastException.
		final SurveyParticipation vote = (SurveyParticipation)obj;
		return "ID: " + vote.getId() + ", " + dateFormat + ": " + vote.getSurvey().toString() + (showGroup ? ", Gruppe: " + vote.getGroup().toString() : "");
	}

}
