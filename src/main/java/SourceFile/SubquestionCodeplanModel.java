/*
 * Table model with one row per subquestion of the dialog, offering a question text column and a
 * plan value column. No saved layout config is supplied, and errors passed to showError are
 * dropped.
 */
package SourceFile;

class SubquestionCodeplanModel extends AbstractDataTableModel
{
	final SubquestionCodeplanDialog dialog;

	SubquestionCodeplanModel(SubquestionCodeplanDialog subquestionCodeplanDialog)
	{
		dialog = subquestionCodeplanDialog;
	}

	@Override
	public TableColumn2<?>[] getColumns()
	{
		return new TableColumn2[] { new QuestionColumn2(this), new CodeplanValueColumn2(this) };
	}

	@Override
	protected String getConfigName()
	{
		return "SubquestionCodeplanTableModel";
	}

	@Override
	protected String getSavedConfig()
	{
		return null;
	}

	@Override
	protected void showError(String s)
	{

	}

	public MultipleChoiceQuestion getSubquestion(int row)
	{
		return dialog.getSubquestion(row);
	}

	@Override
	public int getRowCount()
	{
		// Reads the dialog's list on each call, so the row count follows its current size.
		return dialog.subquestions.size();
	}

	@Override
	public Object getRowObject(int row)
	{
		return getSubquestion(row);
	}
}
