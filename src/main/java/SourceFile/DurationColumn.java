/*
 * Supplies the export column for how long a participation took, in seconds, which declares itself
 * as an f8.0 number in the syntax line. It has no question description, label syntax or note, and
 * producesColumn returns false. getVariableName returns the long label only when fullLabel is set;
 * otherwise it returns the same name as getDisplayText.
 */
package SourceFile;

import java.util.List;

class DurationColumn extends ExportColumn {
	private final boolean fullLabel;
	private final boolean showMissing;

	public DurationColumn(TextFormatter textFormatter, String prefix, String suffix, boolean fullLabel, boolean showMissing) {
		super(textFormatter, prefix, suffix);
		this.fullLabel = fullLabel;
		this.showMissing = showMissing;
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " f8.0 ");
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
		if (fullLabel) {
			return prefix + "Ausfülldauer (s)";
		} else {
			return getDisplayText();
		}
	}

	@Override
	public String getDisplayText() {
		return prefix + "duration_seconds";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		// This check comes before isOnlineShown, so a paper or external participation gets -42
		// (when showMissing is set) or an empty cell, and never 0 or a duration.
		if (participation.isPaper() || participation.isExtern()) {
			if (showMissing) {
				return "-42";
			} else {
				return "";
			}
		}
		if (participation.isOnlineShown()) {
			return "0";
		} else {
			return String.valueOf(participation.getDuration());
		}
	}

	@Override
	protected boolean producesColumn() {
		return false;
	}
}
