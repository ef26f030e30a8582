/*
 * Column holding the two-letter code of the participation's language, named from the prefix plus
 * "language" and declared in syntax as a two-character string (A2). It has no codebook
 * description, label syntax or note, and producesColumn reports false.
 */
package SourceFile;

import java.util.List;

class LanguageVariable extends ExportColumn{

	public LanguageVariable(final TextFormatter formatter, final String name, final String suffix)
	{
		// The name argument becomes the prefix that getVariableName puts in front of "language".
		super(formatter, name, suffix);
	}

	@Override
	protected void writeSyntaxLine(final LineBuffer buf)
	{
		buf.append(getVariableName()+" A2 ");
	}
	
	@Override
	protected String describeQuestion()
	{
		return null;
	}

    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
    {

    }

    @Override
	public String getVariableName()
	{
		return prefix + "language";
	}
	
	@Override
	protected String getNote()
	{
		return null;
	}

	@Override
	public String valueFor(final SurveyParticipation sp, final DataSourceType type, final ModelHolder subject)
	{
		return sp.getLanguage().getTwoLetterCode();
	}

	@Override
	protected boolean producesColumn(){return false;}
}
