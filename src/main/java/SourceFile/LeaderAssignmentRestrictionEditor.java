/*
 * Course assignment tab that, for multi-wave surveys with one questionnaire, blocks changes as
 * soon as any course is online or scheduled, has results or has saved responses; other survey
 * types use the base class rule.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * Editor für die Zuordnung einer Zugangsart eines Datenzugang zu {@link Course}
 *
 */
@SuppressWarnings("JavaDoc")
public class LeaderAssignmentRestrictionEditor extends CatalogueAssignmentTab {
	private static final Logger logger = Logger.getLogger(LeaderAssignmentRestrictionEditor.class.getName());

	public LeaderAssignmentRestrictionEditor(BasePanel<Course> view, boolean paperQuestionnairesOption) {
		super(view, false, paperQuestionnairesOption);
	}

	@Override
	protected String getBlockReason(Course course) {
		Evaluation database = Application.getDatabase();
		if (database.getSurveyType() != SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE) {
			return super.getBlockReason(course);
		}
		// All courses are checked, not only the one passed in, and the first reason found is
		// returned. A course counts as online when its state is RUN or either online date is set;
		// otherwise results are reported before stored responses.
		for (Course currentCourse : database.getCourses()) {
			EvaluationState status = currentCourse.getState();
			if ((status != EvaluationState.RUN) && currentCourse.getOnlineStartDate() == null && currentCourse.getOnlineFinishDate() == null) {
				if (currentCourse.hasResults()) {
					return "Die Zuordnung kann nicht geändert werden, da für mindestens eine der " + Course.getTermNamePlural()
							+ " bereits Fragebögen gedruckt wurden.";
				}
				if (currentCourse.hasAnyResponses()) {
					return "Die Zuordnung kann nicht geändert werden, da für mindestens eine der " + Course.getTermNamePlural()
							+ " bereits Bewertungen gespeichert sind.";
				}
			} else {
				return "Die Zuordnung kann nicht geändert werden, da mindestens eine der " + Course.getTermNamePlural() + " den Onlinestatus \"online\" oder \"zeitgesteuert\" hat.";
			}
		}
		return null;
	}
}
