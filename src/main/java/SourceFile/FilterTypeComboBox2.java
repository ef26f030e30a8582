/*
 * Lets the user pick a FilterConjunction, enabled only when a filter has a question and editing is
 * allowed. setFilter first sets the enabled state through setQuestion and then selects the
 * filter's mode if there is one.
 */
package SourceFile;

/**
 * Combo box choosing how the filter questions of a block are joined, see {@link FilterConjunction}.
 */
public class FilterTypeComboBox2 extends AutoSizeComboBox
{
	public FilterTypeComboBox2(final ValueChangeListener listener)
	{
		// The items are all the constants of FilterConjunction, in their declaration order.
		super(listener, FilterConjunction.values());
	}

	/**
	 * Enables the box for a question that a filter is based on; without a question there is
	 * nothing to join.
	 *
	 * @param question the question the filter is based on, may be null
	 * @param editable whether the user may change the conjunction
	 */
	public void setQuestion(final AbstractQuestion question, final boolean editable)
	{
		setEnabled(question != null && editable);
	}

	/**
	 * Shows the conjunction of the given filter.
	 *
	 * @param filter the filter, may be null
	 * @param editable whether the user may change the conjunction
	 */
	public void setFilter(final FilterQuestion filter, final boolean editable)
	{
		setQuestion(filter == null ? null : filter.getQuestion(), editable);
		// With a null filter or a null mode the selection is left as it was, so it may still show
		// the previous filter's conjunction.
		if (filter != null && filter.getFilterMode() != null)
		{
			setSelectedItem(filter.getFilterMode());
		}
	}

	public FilterConjunction getSelectedConjunction()
	{
		// The cast holds as long as the box holds only the FilterConjunction values given to the
		// constructor.
		return (FilterConjunction) getSelectedItem();
	}

	/**
	 * Same as {@link #getSelectedConjunction()}.
	 */
	public FilterConjunction calculateWidth()
	{
		return getSelectedConjunction();
	}
}
