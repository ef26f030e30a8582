package SourceFile;

/**
 * Updates the filter and delegates all changed events to the other listener.
 *
 */
class FilterValueChangeForwarder implements ValueChangeListener
{
	private final ValueChangeListener listener;
	final FullTextFilterPanel panel;

	/**
	 * Creates a new delegation listener.
	 *
	 * @param panel	the filter panel to update
	 * @param listener	the listener to delegate values to
	 */
	FilterValueChangeForwarder(FullTextFilterPanel panel, final ValueChangeListener listener)
	{
		this.panel = panel;
		this.listener = listener;
	}

	@Override
	public void valueChanged()
	{
		// With no delegate the filter is not updated either.
		if (listener != null)
		{
			// The criteria are rebuilt before the listener refilters, so it sees the new text.
			panel.updateFilter();
			listener.valueChanged();
		}
	}
}
