/*
 * Base class for date-time columns named prefix + "zeit". Subclasses supply the SPSS format name,
 * the text format and a parser. This class writes the syntax declaration, formats the submission
 * time on export, and turns parsed import text into the record id. The column is produced only
 * when Initializer.isExtendedExport() returns true.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

abstract class TimestampQuestion extends ExportColumn {

	abstract String getFormatName();

	abstract Long parseValue(String source);

	abstract String formatValue(Date date);

	public TimestampQuestion(TextFormatter textFormatter, String prefix, String suffix) {
		super(textFormatter, prefix, suffix);
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " " + getFormatName() + " ");
	}

	@Override
	protected String describeQuestion() {
		// we don't need to describe the date/time question
		return null;
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> secondLineBlock) {
		// no value labels required here
	}

	@Override
	public String getVariableName() {
		return prefix + "zeit";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String valueFor(SurveyParticipation surveyParticipation, DataSourceType dataType, ModelHolder context) {
		final Timestamp timestamp = surveyParticipation.getTimeRep();
		final java.util.Date date;

		// Paper and external participations use the stored timestamp unchanged. Others go through
		// PortalSettings.convertSubmitTime with the survey's evaluation. A null date gives an
		// empty cell.
		if (surveyParticipation.isPaper() || surveyParticipation.isExtern()) {
			date = timestamp;
		} else {
			date = PortalSettings.convertSubmitTime(timestamp, surveyParticipation.getSurvey().getEvaluation());
		}

		if (date != null) {
			return formatValue(date);
		} else {
			return "";
		}
	}

	@Override
	protected boolean producesColumn() {
		return Initializer.isExtendedExport();
	}

	@Override
	public boolean isSkipped(ImportRecord importRecord, String factor, Person person) {
		// Values that Stuff.isEmpty(factor, true) reports as empty are accepted, as are values the
		// subclass parser turns into a record id.
		return Stuff.isEmpty(factor, true) || parseValue(factor) != null;
	}

	@Override
	public void prepareExport(ImportRecord importRecord, String factor, Course course, Person person) {
		// Parses again rather than reusing the result from isSkipped, so the record id is null
		// whenever the subclass parser returns null.
		importRecord.setRecordId(parseValue(factor));
	}
}
