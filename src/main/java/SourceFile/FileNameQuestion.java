/*
 * Column named prefix + "filenames" that exports a participation's labels joined with "|". It
 * writes a syntax declaration using the shared column spec. It has no description, note or value
 * labels, and producesColumn returns false.
 */
package SourceFile;

import java.util.List;

/**
 * Export column for filenames
 */
class FileNameQuestion extends ExportColumn
{
	public FileNameQuestion(TextFormatter textFormatter, String prefix)
	{
		super(textFormatter, prefix, "");
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer)
	{
		lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
	}

	@Override
	protected String describeQuestion()
	{
		// we don't need to describe the filenames column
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
		return prefix + "filenames";
	}

	@Override
	protected String getNote()
	{
		return null;
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType dataType, ModelHolder model)
	{
		// A participation with no labels gives an empty cell; the null is never passed to
		// translateOrEmpty.
		String labels = participation.joinLabels("|");
		if (labels == null)
			return "";
		return translateOrEmpty(labels, true);
	}

	@Override
	protected boolean producesColumn()
	{
		return false;
	}
}
