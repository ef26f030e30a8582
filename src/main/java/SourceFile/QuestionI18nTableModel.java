/*
 * Translation table for a question: fixed title "Frage", its own storage key, and the listener and
 * editing flag passed unchanged to TranslationTableModel.
 */
package SourceFile;

/**
 * Frage durch div. Sprachen........
 *
 */
public class QuestionI18nTableModel extends TranslationTableModel
{

	public QuestionI18nTableModel(ValueChangeListener valueChangeListener, boolean editing)
	{
		super(valueChangeListener, editing);
	}


	@Override
	protected String getTitle()
	{
		return "Frage";
	}


	@Override
	protected String getStorageKey()
	{
		return "de.talvano.zensus.gui.designer2.model.DQuestionTableI18nModel";
	}


}
