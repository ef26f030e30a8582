/*
 * Table column that reads and writes each subquestion's plan value, reaching the row's subquestion
 * by index through the model's dialog. Edits are checked by validateValue, whose message also
 * serves as the cell tooltip, and the column reports itself as not visible.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class CodeplanValueColumn2 extends TextColumn2
{
	final SubquestionCodeplanModel model;

	CodeplanValueColumn2(SubquestionCodeplanModel subquestionCodeplanModel)
	{
		model = subquestionCodeplanModel;
	}

	@Override
	public int getDefaultWidth()
	{
		return 40;
	}

	@Override
	public boolean isEditable()
	{
		// Editability is decided once for all rows from the owner of the first subquestion: a
		// locked owner that allows no changes makes the column read-only.
		if (model.dialog.getSubquestion(0).getOwner().isLocked()
			&& !model.dialog.getSubquestion(0).getOwner().allowsChanges()) {
			return false;
		}

		return true;
	}

	public void setValue(String value, int rowIndex)
	{
		model.dialog.getSubquestion(rowIndex).setPlanValue(value);
	}

	protected String validateValue(int rowIndex, String value)
	{
		// Checks run in order: more than 32 characters fails, an empty value passes with null so
		// the plan value can be cleared, and anything else goes to the SPSS name check.
		if (value.length() > 32) {
			return "Der Codeplan-Wert darf maximal 32 Zeichen haben.";
		}
		else if (value.isEmpty()) {
			return null;
		}
		else {
			return NameNormalizer.validateSpssName(value, false);
		}
	}

	public String getValue9(int rowIndex)
	{
		return model.dialog.getSubquestion(rowIndex).getPlanValueOrCode();
	}

	@Override
	public String getName3()
	{
		return "Codeplan-Wert";
	}

	/**
	 * @see SourceFile.TableColumn2#getType()
	 */
	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	protected boolean usesTextEditor(int row)
	{
		// Rows without a plan value use the text editor, and the renderer below asks the same
		// question for its row.
		return model.dialog.getSubquestion(row).hasNoPlanValue();
	}

	@Override
	public TableCellRenderer getRenderer(final int row)
	{
        return new FormattingCellRenderer(
            () -> this.usesTextEditor(row),
            AbstractDataTableModel.DEFAULT_HIGHLIGHT
        );
    }

	@Override
	public boolean isVisible()
	{
		return false;
	}

	@Override
	protected String getTooltip(int row, Object value)
	{
		return validateValue(row, (String) value);
	}

	@Override
	public void setRowValue(Object value, int row)
	{
		setValue((String) value, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getValue9(row);
	}
}
