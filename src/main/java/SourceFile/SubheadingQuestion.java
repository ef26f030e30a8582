/*
 * Codebook-only entry for a subheading item. describeQuestion prints the item text under the fixed
 * number fr_0, passing the translate flag to translateOrEmpty. The class writes no syntax,
 * variable name, note or value, and producesColumn returns false.
 */
package SourceFile;

import java.util.List;

public class SubheadingQuestion extends ExportColumn
{
	private final QuestionItem2 item;
	private final boolean translate;

	protected SubheadingQuestion(TextFormatter textFormatter, QuestionItem2 item, boolean translate)
	{
		// Prefix and suffix are empty because no variable name is ever built from them.
		super(textFormatter, "", "");
		this.item = item;
		this.translate = translate;
	}

	@Override
	protected String describeQuestion()
	{
		// Every subheading is listed under the same fr_0 number rather than a variable name.
		String numbering = "fr_0";
		return "\n" + numbering + " -- " + translateOrEmpty(item.getText(), translate) + "\n"
				+ "Typ: Unterüberschrift";
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer)
	{
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> secondLineBlock)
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
	public String valueFor(SurveyParticipation surveyParticipation, DataSourceType dataType, ModelHolder context)
	{
		return null;
	}

	@Override
	protected boolean producesColumn()
	{
		return false;
	}

}
