/*
 * Editor for date questions that extends the question text view. buildInfo casts the element and
 * passes it to appendDateInfo, which appends the format and, when set, the earliest and latest
 * dates to the base info as HTML lines. The icon and type name come from QuestionType2.DATE.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class DateQuestionPanel
	extends QuestionTextViewEditor
{

	public DateQuestionPanel(boolean create, boolean includeType, boolean includeBlock)
	{
		super(create, includeType, false, includeBlock);
	}

	protected StringBuilder appendDateInfo(DateQuestion2 question)
	{
		StringBuilder info = super.buildInfo(question);
		// The separator is added only after existing base info, so the result never starts with a
		// line break.
		if (info.length() > 0)
			info.append("<br/>");

		appendText(info, "Format: " + question.getText());
		info.append("<br/>");

		if (question.getFromDate() != null)
		{
			appendText(info, "Mindestdatum: " + question.getFromDate());
			info.append("<br/>");
		}

		if (question.getToDate() != null)
		{
			appendText(info, "Höchstdatum: " + question.getToDate());
			info.append("<br/>");
		}

		return info;
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.DATE.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.DATE.getLabel();
	}

	/**
	 * Returns null, so getDefaultItem produces no new element from this editor.
	 */
	public DateQuestion2 createBlock()
	{
		return null;
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion element)
	{
		// Any element that is not a DateQuestion2 fails here with a ClassCastException.
		return appendDateInfo((DateQuestion2) element);
	}

	@Override
	public Item getDefaultItem()
	{
		return createBlock();
	}
}
