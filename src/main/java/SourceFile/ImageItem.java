/*
 * Export column for image items. It contributes only a codebook entry of type "Bild" under the
 * fixed name fr_0. It writes no syntax, returns null for its name, note and value, and
 * producesColumn reports false, so no data column is built.
 */
package SourceFile;

import java.util.List;

/**
 * Export column for image items; it produces no values.
 */
public class ImageItem extends ExportColumn {
    private final QuestionItem2 item;

	protected ImageItem(final TextFormatter formatter, final QuestionItem2 item)
	{
		super(formatter, "", "");
		this.item = item;
	}

	@Override
	protected String describeQuestion()
	{
		// Unlike the heading and explanation columns, the text is always passed to
		// translateOrEmpty with true.
		return "\nfr_0 -- " + translateOrEmpty(item.getText(), true) + "\nTyp: Bild";
	}

	@Override
	protected void writeSyntaxLine(final LineBuffer buf)
	{

	}

	@Override
	protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
	{

	}

	@Override
	public String getVariableName()
	{
		return null;
	}

	@Override
	protected String getNote()
	{
		return null;
	}

	@Override
	protected boolean producesColumn(){return false;}

	@Override
	public String valueFor(final SurveyParticipation sp, DataSourceType type, final ModelHolder subject)
	{
		return null;
	}


}
