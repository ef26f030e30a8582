package SourceFile;

/**
 * Combo box whose entries are filters, shown by filter name; other items fall back to their string
 * form.
 */
class TypedComboBox<T> extends AutoSizeComboBox
{
	TypedComboBox()
	{
		super();
		setItemFormatter(o -> {
			if (o instanceof FilterBase)
				return ((FilterBase<?>) o).getFilterName();
			else
				return String.valueOf(o);
		});
	}

	protected void addEntry(FilterBase<T> item)
	{
		addItem(item);
	}

	/**
	 * Sizes the box for the longest filter name once the entries are added.
	 */
	protected void updateEntries()
	{
		setPrototypeToLongest();
	}

	/**
	 * Unchecked cast: holds only if every added item is a filter of this type.
	 */
	protected FilterBase<T> getSelectedEntry()
	{
		return (FilterBase<T>) getSelectedItem();
	}
}
