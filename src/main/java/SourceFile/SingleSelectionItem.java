package SourceFile;

import java.util.List;

/**
 * Action wrapper that hands its delegate the selected item only when exactly one row is selected.
 */
public class SingleSelectionItem extends DelegatingTargetAction
{

	final BasePanel owner;

	public SingleSelectionItem(BasePanel owner, DataDialog delegate)
	{
		super(delegate, delegate.getTitle());
		this.owner = owner;
	}

	/**
	 * The list argument is ignored; the owner's selection decides. Returns null for no selection
	 * or for more than one item.
	 */
	protected Object getSingleSelectedItem(List thisobjectitems)
	{
		final List selectedItems = owner.getSelectedItems();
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
