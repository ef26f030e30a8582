/*
 * Reuses OnlineCatalogEditor unchanged and supplies only the icon and label of the ranking type,
 * both read from QuestionType2.RANKING.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Online editor of a ranking question: the online settings of {@link OnlineCatalogEditor} only,
 * since a ranking question has no online settings of its own.
 */
public class EmptyRankingEditor extends OnlineCatalogEditor
{

	public EmptyRankingEditor(boolean flag)
	{
		// The flag is passed through unchanged; its meaning is the superclass's.
		super(flag);
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.RANKING.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.RANKING.getLabel();
	}

	/**
	 * The online view only edits existing questions: the item a new one would start from is the
	 * one being edited.
	 */
	@Override
	public Item getDefaultItem()
	{
		return getItemValue();
	}
}
