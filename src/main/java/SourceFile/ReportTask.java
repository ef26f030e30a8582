/*
 * When cache keys change, drops unloaded items and items matching the filter from the owner's
 * current selection. It then reloads the available items from the current project's descendants,
 * clears the selection and assigns the remaining items again.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;

class ReportTask extends AbstractDataChangeListener
{

	final AssignmentPanel2 owner;
	final CollectionPredicate filter;

	ReportTask(AssignmentPanel2 owner, CollectionPredicate filter)
	{
		super();
		this.owner = owner;
		this.filter = filter;
	}

	@Override
	public void keysChanged(CacheKeys keys)
	{
		List handledItems = owner.getSelectedItems();
		AbstractReloadable.NOT_LOADED_FILTER.removeMatching(handledItems);

		filter.removeMatching(handledItems);

		owner.setAvailableItems(Area2.getDescendants(Application.getCurrentProject()));
		owner.setSelectedItems(new LinkedList());
		owner.assignItems(handledItems);
	}
}
