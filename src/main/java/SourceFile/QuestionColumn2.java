/*
 * Read-only table column that shows each subquestion's display text with all markup removed,
 * taking the row's subquestion from the model's dialog.
 */
package SourceFile;

class QuestionColumn2 extends TableColumn2
{
	final SubquestionCodeplanModel model;

	QuestionColumn2(SubquestionCodeplanModel subquestionCodeplanModel)
	{
		model = subquestionCodeplanModel;
	}

	@Override
	public String getName3()
	{
		return "Frage";
	}

	/**
	 * @see SourceFile.TableColumn2#getType()
	 */
	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	public String getQuestionText(int rowIndex)
	{
		return MarkupFormatter.stripAllMarkup(model.dialog.getSubquestion(rowIndex).getDisplayText());
	}

	@Override
	public Object getValue(int row)
	{
		return getQuestionText(row);
	}
}
