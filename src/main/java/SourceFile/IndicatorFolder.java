/*
 * Provides a read-only container block named "Indikatoren" that holds a survey's indicators. It is
 * text-only, not editable, has no question type, refuses duplication, and is shown only for codes
 * with bit 0x400 set.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * Container for all indicators of a catalog
 */
public class IndicatorFolder extends QuestionBlock<IndicatorFolder>
{
	private static final Logger logger = Logger.getLogger(IndicatorFolder.class.getName());
	private Survey catalog;

	public IndicatorFolder(Survey survey)
	{
		super(survey.getLanguage(), "Indikatoren");
		catalog = survey;
		addFooter();
	}

	@Override
	public boolean isTextOnly() { return true; }
	@Override
	public boolean isEditable() { return false; }

	@Override
	public Survey getCatalog() { return catalog; }
	@Override
	public int getLevel() { return 0; }
	@Override
	public QuestionType2 getType() { return null; }
	public IndicatorFolder duplicate(String namePattern, QuestionBlock<?> newParent)
	{
		throw new UnsupportedOperationException("Not duplicatable");
	}

	public void releaseResources()
	{
	}

	@Override
	public boolean isVisibleFor(int code)
	{
		return (code & 0x400) != 0;
	}

	@Override
	public String getEndText()
	{
		// One child is left out of the count. Four children give "<3 Indikatoren im Katalog T>",
		// while a count of one or less, zero included, gives the singular text.
		int cnt = getChildCount() - 1;
		if(cnt > 1) return "<" + cnt + " Indikatoren im Katalog " + catalog.getTitle() + ">";
		return "<Ein Indikator im Katalog " + catalog.getTitle() + ">";
	}
}
