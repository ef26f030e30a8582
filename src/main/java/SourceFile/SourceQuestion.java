/*
 * Column named prefix + "source" that labels how a participation was submitted. It writes a syntax
 * declaration with the shared column spec. It has no description, note or value labels, and
 * producesColumn returns false.
 */
package SourceFile;

import java.util.List;

/**
 * Export column for the source of a participation
 */
class SourceQuestion extends ExportColumn
{
	public SourceQuestion(TextFormatter textFormatter, String prefix, String suffix)
	{
		super(textFormatter, prefix, suffix);
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer)
	{
		lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
	}

	@Override
	protected String describeQuestion()
	{
		// we don't need to describe the source column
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
		return prefix + "source";
	}

	@Override
	protected String getNote()
	{
		return null;
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType dataType, ModelHolder model)
	{
		// Checks run in order and the first true flag wins, so online_shown and online_pending
		// take precedence over online, and paper_parked over paper. A participation with none of
		// these flags set gives an empty string.
		if (participation.isOnlineShown())
			return "online_shown";
		else if (participation.isPending())
			return "online_pending";
		else if (participation.isOnline())
			return "online";
		else if (participation.isPaperParked())
			return "paper_parked";
		else if (participation.isPaper())
			return "paper";
		else if (participation.isExtern())
			return "extern";
		else
			return "";
	}

	@Override
	protected boolean producesColumn()
	{
		return false;
	}
}
