/*
 * Builds the info text of a placeholder question by adding a "Format:" line to the base info, and
 * returns the wildcard icon and label. getDefaultItem returns null because createBlock does.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Read-only view of a placeholder question: its text, properties and the column format its
 * answers take in the raw data.
 */
public class FormatDisplayEditor
	extends QuestionTextViewEditor
{

	public FormatDisplayEditor(boolean create, boolean includeType, boolean includeBlock)
	{
		super(create, includeType, false, includeBlock);
	}

	/**
	 * Adds the column format after the base info, separated by <br/> only when that info is
	 * non-empty; a question without a format gets no format line.
	 */
	protected StringBuilder appendFormatInfo(QuestionTextElement question)
	{
		// Calls super.buildInfo directly, because this class's buildInfo calls back into this
		// method and would recurse without end.
		StringBuilder info = super.buildInfo(question);
		if (question.getLayout() != null)
		{
			// With empty base info the format line comes first, with no leading break.
			if (info.length() > 0)
				info.append("<br/>");
			appendText(info, "Format: " + question.getLayout());
		}
		return info;
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.WILDCARD.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.WILDCARD.getLabel();
	}

	/**
	 * Returns null, so getDefaultItem produces no new element from this view-only editor.
	 */
	public QuestionTextElement createBlock()
	{
		return null;
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion element)
	{
		// Works only for QuestionTextElement questions; any other type fails on the cast.
		return appendFormatInfo((QuestionTextElement) element);
	}

	@Override
	public Item getDefaultItem()
	{
		// Returns null, through createBlock.
		return createBlock();
	}
}
