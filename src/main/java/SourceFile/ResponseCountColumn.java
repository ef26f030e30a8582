/*
 * Text column for the participant status table that shows how many users the participant's
 * pseudonym collects in the current database.
 */
package SourceFile;

import java.util.List;

class ResponseCountColumn extends TableColumn2<String> {

	final ParticipantStatusTableModel model;

	ResponseCountColumn(ParticipantStatusTableModel model) {
		this.model = model;
	}

	public String getResponseCountText(int row) {
		StringBuilder builder = new StringBuilder();
		Participant participant = model.participantAt(row);
		int selectedCount = participant.getPseudonym().collectUsers(Application.getDatabase()).size();
		builder.append(selectedCount);
		Evaluation database = Application.getDatabase();
		// Only for the CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT survey type is " von " plus
		// the participant's selected survey count appended, giving for example "2 von 5".
		// Otherwise the text is just "2".
		if (database.getSurveyType() == SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT) {
			List<Course> courses = participant.getSelectedSurveys();
			int allCount = courses.size();
			builder.append(" von ");
			builder.append(allCount);
		}
		return builder.toString();
	}

	@Override
	public String getName3() {
		return "Bewertungen";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public String getValue(int rowIndex) {
		return getResponseCountText(rowIndex);
	}
	
}
