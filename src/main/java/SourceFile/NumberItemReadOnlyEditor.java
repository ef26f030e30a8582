/*
 * Adds a layout selector and a digit-order box to the fields of NumberViewEditor, reusing the
 * digit-order helpers of NumberQuestionEditor2. createFields builds both and makes the selector
 * drive the box's enabled state. loadQuestion fills them from the item, and saveQuestion writes
 * them back, storing the reversed order in the multi-line flag. The AbstractQuestion overloads
 * cast to NumberItem and delegate, so any other question type fails with a ClassCastException.
 */
package SourceFile;

/**
 * Paper editor of a number question: the view of {@link NumberViewEditor} with the paper layout
 * of the number fields and the digit order of the matrix, as {@link NumberQuestionEditor2} offers
 * them, on an existing question.
 */
public class NumberItemReadOnlyEditor extends NumberViewEditor
{
	private DefaultValueComboBox<NumberQuestionLayout> layoutSelector;

	private FontComboBox digitOrder;

	/**
	 * @param ownListener use the editor's own listener
	 * @param fullWidth   ignored: like every {@link BaseQuestionEditor}, the paper editor uses the
	 *                    normal width
	 */
	public NumberItemReadOnlyEditor(boolean ownListener, boolean fullWidth)
	{
		super(ownListener);
	}

	@Override
	public void createFields()
	{
		super.createFields();
		layoutSelector = ComponentFactory.createSelector(NumberQuestionLayout.class, listener);
		layoutSelector.setItemList(NumberQuestionLayout.availableModes());
		// The shared factory puts the normal order at index 0 and the reversed order at index 1,
		// as setDigitOrder and isReversedOrder expect.
		digitOrder = NumberQuestionEditor2.createDigitOrderBox(listener);
		// The digit order applies only to the matrix layout.
		layoutSelector.addActionListener(e -> updateDigitOrderEnabled());
	}

	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		ComponentFactory.addRow(panel, Messages.getString("numeditor.layout"));
		panel.add(layoutSelector, GROW_X);
		ComponentFactory.addRow(panel, Messages.getString("numeditor.tablelayout"));
		panel.add(digitOrder, GROW_X);
	}

	private void updateDigitOrderEnabled()
	{
		// Stays disabled whenever the selector is disabled, whatever layout is chosen.
		digitOrder.setEnabled(layoutSelector.isEnabled()
				&& NumberQuestionLayout.MATRIX.equals(layoutSelector.getSelectedItem()));
	}

	/**
	 * A number question with a format string cannot use the matrix layout, as in
	 * {@link NumberQuestionEditor2#getFormatHint()}.
	 */
	@Override
	public String getFormatHint()
	{
		if (item != null && ((NumberItem) item).hasLabelTexts()
				&& layoutSelector.getValue() == NumberQuestionLayout.MATRIX)
		{
			return "Für Zahlenwertfragen mit Formatangabe ist das Layout \""
					+ NumberQuestionLayout.MATRIX.getLabel()
					+ "\" nicht möglich. Wählen Sie ein anderes Layout.";
		}
		return null;
	}

	public void loadQuestion(NumberItem input)
	{
		super.loadQuestion(input);
		disableChanges();
		// The layout is set before updateDigitOrderEnabled below, because that method reads the
		// selected layout.
		layoutSelector.setValues(NumberQuestionLayout.fromRecoFlag(input.hasLabelTexts()), input.getStyleRule());
		// The reversed digit order is kept in the item's multi-line flag.
		NumberQuestionEditor2.setDigitOrder(input.isMultiLine(), digitOrder);
		updateDigitOrderEnabled();
		enableChanges();
	}

	public void saveQuestion(NumberItem output)
	{
		super.saveQuestion(output);
		// Layout and digit order are written into the item before finishSave receives it with its
		// binding.
		output.setStyleRule(layoutSelector.getValue());
		output.setMultiLine(NumberQuestionEditor2.isReversedOrder(digitOrder));
		finishSave(output, output.getBinding());
	}

	@Override
	public void setReadOnly(boolean flag)
	{
		super.setReadOnly(flag);
		// The fields do not exist yet when the flag is set during construction.
		if (layoutSelector != null)
		{
			// The box is re-evaluated after the selector's state changes, so the two stay in step.
			layoutSelector.setEnabled(flag);
			updateDigitOrderEnabled();
		}
	}

	@Override
	public void loadQuestion(AbstractQuestion input)
	{
		loadQuestion((NumberItem) input);
	}

	@Override
	public void saveQuestion(AbstractQuestion output)
	{
		saveQuestion((NumberItem) output);
	}
}
