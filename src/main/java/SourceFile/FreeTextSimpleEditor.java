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
	protected void addFooter(ScrollablePanel panel)
	{
		// no footer
	}


	@Override
	public void createFields()
	{
		super.createFields();
	}


	@Override
	public void loadContent(FreeTextQuestion q)
	{
		super.loadContent(q);
		disableChanges();
		// setupExtra runs with change tracking off, so it does not mark the editor as modified.
		setupExtra();
		enableChanges();
	}


	@Override
	public void saveContent(FreeTextQuestion q)
	{
		super.saveContent(q);
		afterSave(q, q.getCatalog());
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
