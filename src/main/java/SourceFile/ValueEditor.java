/*
 * Editor for a GeoQuestion built on MultiLanguageQuestionEditor: it adds no rows of its own, takes
 * its icon and type name from the GEO question type, and after the base class has shown a question
 * binds the editor to that question's binding.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Editor for the texts of a geo-localization question in every language; the question has no
 * texts beyond those of every question.
 *
 * @see GeoQuestion
 */
public class ValueEditor
	extends MultiLanguageQuestionEditor<GeoQuestion>
{

	/**
	 * Creates an editor.
	 */
	public ValueEditor(
		boolean firstFlag, boolean secondFlag, boolean thirdFlag)
	{
		super(firstFlag, secondFlag, thirdFlag);
	}


	@Override
	protected void addExtraRows(ScrollablePanel panel)
	{
		// no texts of its own
	}


	@Override
	public void showItem(GeoQuestion q)
	{
		super.showItem(q);
		bindValue(q, q.getBinding());
	}


	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.GEO.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.GEO.getLabel();
	}

}
