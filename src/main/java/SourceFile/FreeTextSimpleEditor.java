/*
 * Typed multi-language editor for free-text questions that adds no footer rows below the standard
 * fields. Loading calls the superclass setItem and then setupExtra while changes are disabled.
 * showItem lets the superclass write the fields and then binds the question to its own binding.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Editor for free text questions without the option to define lines.
 */
public class FreeTextSimpleEditor
	extends MultiLanguageQuestionEditor<FreeTextQuestion>
{

	private static final Logger logger = Logger.getLogger(FreeTextSimpleEditor.class.getName());


	/**
	 * Creates an editor.
	 */
	public FreeTextSimpleEditor(
		boolean firstFlag, boolean secondFlag, boolean thirdFlag)
	{
		super(firstFlag, secondFlag, thirdFlag);
	}


	@Override
	protected void addExtraRows(ScrollablePanel panel)
	{
		// no footer
	}


	@Override
	public void createFields()
	{
		super.createFields();
	}


	@Override
	public void setItem(FreeTextQuestion q)
	{
		super.setItem(q);
		disableChanges();
		// setupExtra runs between disableChanges and enableChanges, like the other field updates
		// made while loading.
		setupExtra();
		enableChanges();
	}


	@Override
	public void showItem(FreeTextQuestion q)
	{
		super.showItem(q);
		// Binds to the question's getBinding value, not to the catalog that the other editors
		// pass.
		bindValue(q, q.getBinding());
	}


	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FREETEXT.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.FREETEXT.getLabel();
	}

}
