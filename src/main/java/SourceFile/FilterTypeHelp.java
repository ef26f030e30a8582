package SourceFile;

/**
 * {@link UsageProvider} that provides the filter type help for one row of a {@link FilterQuestionDialog},
 * depending on the currently selected item in the filter question box of that row
 *
 */
class FilterTypeHelp extends IndexedHelpProvider {
	/**
	 * Kept to look up the filter question box of the row at call time.
	 */
	final FilterQuestionDialog dialog;

	FilterTypeHelp(FilterQuestionDialog dialog, int index) {
		super(dialog, index);
		this.dialog = dialog;
	}

	@Override
	public String usageInstruction(Evaluation results) {
		// The help follows the current selection of the row, not the selection when the button was
		// built.
		AbstractQuestion element = dialog.filterQuestionBoxes.get(getIndex()).calculateWidth();
		if (element == null) {
			return "Wählen Sie zuerst eine Filterfrage aus";
		}
		return FilterEditor2.getFilterTypeHelp(element.getElementType());
	}

}
