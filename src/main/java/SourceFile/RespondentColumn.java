/*
 * Supplies the export column for one participant field, whose value is read from the group of a
 * participation. The label is resolved once in the constructor from the evaluation and reused by
 * describeQuestion, the syntax writer and getVariableName. computeCellValue reads only the first
 * participation in the map, and valueFor throws UnsupportedOperationException.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.Map;

public class RespondentColumn extends ExportColumn {

	private final ParticipantField source;
	private final String value;
	private final String partKey;
	private final boolean grouped;

	protected RespondentColumn(Evaluation evaluation, TextFormatter formatter, String prefix, String description, ParticipantField item, boolean grouped) {
		super(formatter, prefix, description);
		source = item;
		// The label is fixed at construction, so later changes to the evaluation do not reach this
		// column.
		value = item.getLabel(evaluation);
		this.partKey = item.getDbName();
		this.grouped = grouped;
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
	}

	@Override
	protected String describeQuestion() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\n");
		stringBuilder.append(getVariableName());
		stringBuilder.append(" -- Befragtenspalte: ");
		stringBuilder.append(translateOrEmpty(value, true));
		stringBuilder.append(": \nTyp: Befragtenspalte.");
		return stringBuilder.toString();
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> variableDescriptions) {
		lineBuffer.newLine();
		String spss = lookupCode(value);
		// A variable label is written only when the looked-up label differs from the variable
		// name, so no line would repeat the name.
		if (!getVariableName().equals(spss)) {
			lineBuffer.append("var lab " + getVariableName() + " " + spss + " .");
			lineBuffer.newLine();
		}
		lineBuffer.append("format " + getVariableName() + "(" + getColumnSpec() + ") .");
		lineBuffer.newLine();
	}

	@Override
	public String getVariableName() {
		// Grouped columns are named after the translated field label; otherwise the name comes
		// from the field's database name made safe, with "part" given to toSafeName as its second
		// argument.
		if (grouped) {
			return translateOrEmpty(value, true);
		} else {
			return getDisplayText();
		}
	}

	@Override
	public String getDisplayText() {
		return NameNormalizer.toSafeName(partKey, "part");
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String computeCellValue(Map<String, SurveyParticipation> surveyParticipations, DataSourceType type, ModelHolder model) {
		// An empty map throws NoSuchElementException. A participation with no group, or a blank
		// field value, gives an empty cell.
		Participant participant = surveyParticipations.values().iterator().next().getGroup();
		if (participant != null) {
			String partValue = source.getValue(participant);
			if (!Stuff.isBlank(partValue, true)) {
				return translateOrEmpty(partValue, true);
			}
		}
		return "";
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		throw new UnsupportedOperationException();
	}

}
