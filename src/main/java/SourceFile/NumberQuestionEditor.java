/*
 * Builds the description shown for a number question: the base info text, then the minimum and
 * maximum values on separate lines joined by HTML line breaks. buildInfo casts the question to
 * NumberItem and hands it to buildDescription, which calls the base class's buildInfo for the
 * leading text.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * This class shows the value range of a number question in the question
 * panel.
 */
public class NumberQuestionEditor extends QuestionTextViewEditor
{
	private static final Logger log = Logger.getLogger(NumberQuestionEditor.class.getName());

	public NumberQuestionEditor(boolean withNote, boolean isQuestionnaireKind, boolean isRestricted)
	{
		super(withNote, isQuestionnaireKind, false, isRestricted);
	}

	protected StringBuilder buildDescription(NumberItem data)
	{
		StringBuilder text = super.buildInfo(data);
		// The break is added only after non-empty base text, so an empty base with min 0 and max
		// 10 gives just the two value lines with one break between them.
		if (text.length() > 0)
			text.append("<br/>");

		appendText(text, "Minimalwert: " + data.getMinValue());

		text.append("<br/>");
		appendText(text, "Maximalwert: " + data.getMaxValue());

		return text;
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.NUMBER.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.NUMBER.getTypeName();
	}

	public NumberItem newQuestion()
	{
		return null;
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion item)
	{
		return buildDescription((NumberItem) item);
	}
	
	/**
	 * newQuestion returns null, so no default item is provided.
	 */
	@Override
	public Item getDefaultItem()
	{
		return newQuestion();
	}
}
