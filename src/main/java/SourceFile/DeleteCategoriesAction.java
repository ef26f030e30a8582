/*
 * Checks whether selected categories may be deleted, reusing the wave deletion run and adding a
 * test that no participant still carries a category's value in the required free attribute.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

/**
 * Loescht die ausgewaehlten Kategorien, sofern ihnen keine Befragten zugeordnet sind.
 */
public class DeleteCategoriesAction extends DeleteWavesAction {
	@Override
	public String getName() {
		return "Kategorien löschen";
	}

	@Override
	public String validateDeletion(List<Course> courses) {
		if (courses == null || courses.isEmpty()) {
			return "Nichts ausgewählt";
		}

		String er = checkSurveysInUse(courses);
		if (er != null) {
			return er;
		}

		// Each category's value is read at the attribute index and matched against the
		// participants' column; the first category with any match ends the check with the error.
		Evaluation database = Application.getDatabase();
		String attributeName = database.getRequiredFreeName();
		int index = database.getAttributeIndex(attributeName);
		int column = database.getAttributeColumn(attributeName);
		for (Course course : courses) {
			String text = course.getFreeAttribute(index);
			Collection<Participant> data = Participant.queryParticipants(database, null, column, text);
			if (!data.isEmpty()) {
				return Messages.getString("deleteparticipantcategories.er.partcipantsassigned", Participant.getPluralName());
			}
		}
		// Unlike the inherited check, deleting every category is not refused here.
		return null;
	}

	@Override
	public String check(Object data) {
		return validateDeletion((List<Course>) data);
	}
}
