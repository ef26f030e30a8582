/*
 * Wraps a DataDialog so that it acts on the owner view's selection. The target is the selected
 * item when exactly one item is selected, and null otherwise. Both public constructors store the
 * owner's getSelectedItems as a supplier, so the selection is read again each time a target is
 * resolved.
 */
package SourceFile;

import java.util.List;
import java.util.function.Supplier;

public class SingleSelectionItem extends DelegatingTargetAction
{

	/** The selected items of the owner view. */
	final Supplier<List<?>> selection;

	public SingleSelectionItem(BasePanel<?> owner, DataDialog delegate)
	{
		this(owner::getSelectedItems, delegate);
	}

	public SingleSelectionItem(CatalogPage<?> owner, DataDialog delegate)
	{
		this(owner::getSelectedItems, delegate);
	}

	private SingleSelectionItem(Supplier<List<?>> selection, DataDialog delegate)
	{
		super(delegate, delegate.getTitle());
		this.selection = selection;
	}

	protected Object getSingleSelectedItem(List thisobjectitems)
	{
		// A null selection or a selection of zero, two or more items gives null; a single item is
		// returned as is.
		final List<?> selectedItems = selection.get();
		if (selectedItems == null || selectedItems.size()!= 1)
			return null;
		else
			return selectedItems.get(0);

	}

    @Override
    protected Object resolveTarget(Object thisobjectitems)
    {
        return getSingleSelectedItem((List) thisobjectitems);
    }


}
