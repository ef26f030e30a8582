package SourceFile;

import de.talvano.common.Language;

import java.util.List;
import java.util.Map;

/**
 * If the questionnaire is available in multiple languages, introduce one variable per language available: This
 * is a "multiple choice, multiple response question", where the user can check one or more languages.
 */
public class LanguageChoiceQuestion extends ExportColumn
{
	private final int languageIndex;
	
	private final Language language;

	public LanguageChoiceQuestion(final TextFormatter formatter, final Language language, final int index)
	{
		super(formatter, "", "");
		this.languageIndex = index;
		this.language = language;
	}

	@Override
	protected void writeSyntaxLine(final LineBuffer buf)
	{
		// Syntax lines are not supported for this column; calling this always throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected String describeQuestion()
	{
		final StringBuilder sb = new StringBuilder();
		// The shared question header is written only before the first language, so index 1 must
		// come first.
		if(languageIndex == 1) 
		{
			sb.append("\n");
			sb.append("fr_00000");
			sb.append(" -- ");
			sb.append(translateOrEmpty("Sprache", true));
			sb.append(": \nTyp: Multiple-Choice Frage, Mehrfachauswahl.");
			sb.append("\n");
		}
		sb.append(languageIndex);
		sb.append(" -- ");
		sb.append(translateOrEmpty(language.getDisplayName(), true));
		sb.append(" -- 0");
		return sb.toString();
	}

    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
    {
        throw new UnsupportedOperationException();
    }

    @Override
	public String getVariableName()
	{
		return "fr_00000_" + languageIndex;
	}
	
	@Override
	protected String getNote()
	{
		return null;
	}

	@Override
	public String computeCellValue(final Map<String, SurveyParticipation> spPerLanguage, final DataSourceType type, final ModelHolder subject)
	{
		// Yields "1" if any participation in the map uses this language; otherwise the cell stays
		// empty.
		for(final SurveyParticipation sp : spPerLanguage.values())
			if(sp.getLanguage().equals(language))
				return "1";
		return "";
	}
	
	/**
	 * this variable must not be included in the columns resulting from a spss master file.
	 * instead, it's columns will be produced by a call to computeCellValue().
	 */
	@Override
	protected boolean producesColumn()
	{
		return false;
	}

	@Override
	public String valueFor(final SurveyParticipation sp, final DataSourceType type, final ModelHolder subject)
	{
		return sp.getLanguage().equals(language) ? "1" : ""; 
	}
}
