/*
 * Supplies a ranking score for each course and person, taken from a map built elsewhere and passed
 * to the constructor. resolveValue is the only way it yields a value; all other overrides return
 * nothing or null.
 */
package SourceFile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RankingColumn extends ExportColumn {
	private final Map<Course, HashMap<Person, Double>> rankings;
	private DecimalFormat format;

	protected RankingColumn(TextFormatter textFormatter, Map<Course, HashMap<Person, Double>> rankings, DecimalFormat format) {
		super(textFormatter, "", "");
		this.rankings = rankings;
		this.format = format;
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		return;
	}

	@Override
	protected String describeQuestion() {
		return null;
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> variableDescriptions) {
		return;
	}

	@Override
	public String getVariableName() {
		return null;
	}

	@Override
	protected String getNote() {
		return "ranking";
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		return null;
	}

	@Override
	public String resolveValue(BaseEvalData participations, Course course, ModelHolder person) {
		// When the course has no map, or the person has no entry, the score is null, and the cell
		// shows the format applied to 0 instead of being left empty.
		HashMap<Person, Double> personDoubleHashMap = rankings.get(course);
		Double score;
		if (personDoubleHashMap != null) {
			score = personDoubleHashMap.get(person.getModel());
		} else {
			score = null;
		}
		if (score != null) {
			return format.format(score);
		} else {
			return format.format(0l);
		}
	}

	@Override
	protected boolean producesColumn() {
		return false;
	}
}
