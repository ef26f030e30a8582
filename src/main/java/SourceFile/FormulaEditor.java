/*
 * Supplies the formula icon and label on top of QuestionTextViewEditor. It cannot create elements:
 * createElement, and getDefaultItem through it, always throw UnsupportedOperationException.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class FormulaEditor extends QuestionTextViewEditor
{
	protected FormulaEditor(
		final boolean frozen,
		final boolean fullwidth,
		final boolean isFirst,
		final boolean isLast)
	{
		super(frozen, fullwidth, isFirst, isLast);
	}

	@Override
	protected ImageIcon getIcon ()
	{
		return QuestionType2.FORMULA.getIcon();
	}

	@Override
	public String getTypeName ()
	{
		return QuestionType2.FORMULA.getLabel();
	}

	public FormulaQuestion createElement()
	{
		throw new UnsupportedOperationException("common fields editor can not create new element");
	}

	@Override
	public Item getDefaultItem()
	{
		return createElement();
	}
}
