/*
 * Supplies the export column for a participation's label, which is read once from the whole map of
 * participations rather than per participation. valueFor therefore throws
 * UnsupportedOperationException and producesColumn returns false. A blank or absent label becomes
 * -42 when includeMissing is set, otherwise an empty cell.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.Map;

class PcodeColumn extends ExportColumn {
	private final boolean includeMissing;

	public PcodeColumn(TextFormatter textFormatter, boolean includeMissing) {
		super(textFormatter, "", "");
		this.includeMissing = includeMissing;
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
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
		return "pcode";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String computeCellValue(Map<String, SurveyParticipation> surveyParticipations, DataSourceType type, ModelHolder model) {
		String label = null;
		// Only the first participation's label is used; an empty map leaves label null, which ends
		// up as the missing value.
		if (!surveyParticipations.isEmpty()) {
			label = surveyParticipations.values().iterator().next().getLabel();
		}
		// Stuff.isBlank is called with true here and also in RespondentColumn and
		// SingleChoiceItem; in each case a label that passes is translated before it is output.
		if (!Stuff.isBlank(label, true)) {
			return translateOrEmpty(label, true);
		}
		if (includeMissing) {
			return "-42";
		} else {
			return "";
		}
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean producesColumn() {
		return false;
	}
}
