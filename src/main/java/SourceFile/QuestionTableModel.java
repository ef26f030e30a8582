/*
 * List table for questions whose title comes from the Messages bundle; the constructor hands the
 * listener, 10 and null to StringListTableModel.
 */
package SourceFile;

public class QuestionTableModel extends StringListTableModel
{

	public QuestionTableModel(ValueChangeListener valueChangeListener)
	{
		super(valueChangeListener,10,null);

	}

	@Override
	public String getTitle()
	{
		return Messages.getString("delementtablemodel.tc.question");
	}


	@Override
	protected String getStorageKey()
	{
		return "de.talvano.zensus.gui.designer2.model.DQuestionTableModel";
	}


}
