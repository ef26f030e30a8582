/*
 * Supplies the export column that codes each participation's group as a number. The constructor
 * fixes the list of group names once. describeQuestion lists that list as single-choice codes
 * 1..n, and valueFor maps a participation's group back to its position in the same list, so both
 * always agree on the numbering.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

public class GroupChoiceItem extends ExportColumn {
	private final List<String> groupNames;

	protected GroupChoiceItem(TextFormatter textFormatter, List<Participant> participants) {
		super(textFormatter, "", "");
		// distinct keeps the first occurrence of each last name in participant order. For example,
		// participants with last names A, B, A give [A, B], so A is code 1 and B is code 2.
		groupNames = StreamEx.of(participants).map(Participant::getLastName).distinct().toList();
	}

	@Override
	protected String describeQuestion() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\n");
		stringBuilder.append(getVariableName());
		stringBuilder.append(" -- Befragtengruppe");
		stringBuilder.append("\nTyp: Multiple-Choice Frage, Einfachauswahl.");
		for (int q = 0; q < groupNames.size(); q++) {
			stringBuilder.append("\n");
			stringBuilder.append(q + 1);
			stringBuilder.append(" -- ");
			stringBuilder.append(translateOrEmpty(groupNames.get(q), true));
			stringBuilder.append(" -- 0");
		}
		return stringBuilder.toString();
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> variableDescriptions) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getVariableName() {
		return "fr_00";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String computeCellValue(Map<String, SurveyParticipation> surveyParticipations, DataSourceType type, ModelHolder model) {
		// Only the first participation in the map is used; an empty map makes iterator().next()
		// throw NoSuchElementException.
		return valueFor(surveyParticipations.values().iterator().next(), type, model);
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		Participant participant = participation.getGroup();
		if (participant == null) {
			return "";
		}
		// A group whose last name is not in groupNames gives indexOf -1 and therefore the code
		// "0".
		return String.valueOf(groupNames.indexOf(participant.getLastName()) + 1);
	}
}
