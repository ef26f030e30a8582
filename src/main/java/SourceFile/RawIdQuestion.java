/*
 * Column named prefix + "rawid" that exports a participation's id as a numeric f8.0 variable. It
 * has no description, note or value labels, and producesColumn returns false.
 */
package SourceFile;

import java.util.List;

class RawIdQuestion extends ExportColumn
{
	public RawIdQuestion(TextFormatter textFormatter, String prefix, String suffix)
	{
		super(textFormatter, prefix, suffix);
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer)
	{
		lineBuffer.append(getVariableName() + " f8.0 ");
	}

	@Override
	protected String describeQuestion()
	{
		// we don't need to describe the raw id question
		return null;
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> secondLineBlock)
	{
		// no value labels required here
	}

	@Override
	public String getVariableName()
	{
		return prefix + "rawid";
	}

	@Override
	protected String getNote()
	{
		return null;
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType dataType, ModelHolder model)
	{
		// Paper-parked participations give an empty cell instead of their id.
		if (participation.isPaperParked())
			return "";
		else
			return String.valueOf(participation.getId());
	}

	@Override
	protected boolean producesColumn()
	{
		return false;
	}
}
