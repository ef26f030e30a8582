/*
 * Supplies the export column for a participation's encrypted id, taken from the first entry of the
 * participation map in computeCellValue. The variable is always named Pseudonym and is formatted
 * with the column spec in both syntax methods. There is no question description or note, and
 * per-participation valueFor throws UnsupportedOperationException.
 */
package SourceFile;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PseudonymColumn extends ExportColumn {

	protected PseudonymColumn(TextFormatter formatter, String prefix, String description) {
		super(formatter, prefix, description);
	}

	@Override
	protected String describeQuestion() {
		return null;
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> variableDescriptions) {
		lineBuffer.newLine();
		lineBuffer.append("format " + getVariableName() + "(" + getColumnSpec() + ") .");
		lineBuffer.newLine();
	}

	@Override
	public String getVariableName() {
		return "Pseudonym";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String computeCellValue(Map<String, SurveyParticipation> surveyParticipations, DataSourceType types, ModelHolder model) {
		Iterator<SurveyParticipation> iterator = surveyParticipations.values().iterator();
		// An empty map gives null, not an empty string.
		if (!iterator.hasNext()) {
			return null;
		}
		SurveyParticipation participation = iterator.next();
		return participation.getCryptedId();
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		throw new UnsupportedOperationException();
	}
}
