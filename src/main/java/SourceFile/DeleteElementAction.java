/*
 * Paper-view delete action that passes true to the parent, so deletions here are permanent. It
 * narrows formatValue so that a selection may hold only page breaks and spacers.
 */
package SourceFile;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * a variant of {@link MoveToTrashJob} used in the paper view.
 */
public class DeleteElementAction extends MoveToTrashJob
{
	private static final Logger log=Logger.getLogger(DeleteElementAction.class.getName());
	

	public DeleteElementAction(ElementController<?> treeHost)
	{
		super(treeHost, true);
	}

	@Override
	public String getTitle()
	{
		return "Element löschen";
	}
	
	@Override
	public String getText()
	{
		return "Element löschen";
		
	}
	@Override
	public String getValue()
	{
		return "Element löschen";
		
	}
	
	
	@Override
	public String formatValue(Collection<? extends Item<?>> items)
	{
		if (items==null) return Messages.getString("deleteqbes.er.elementcannotbedeleted");

		if (items.size()<1) return Messages.getString("generic.er.noelementselected");

		// The first item that is neither a page break nor a spacer rejects the whole selection. If
		// every item passes, the parent's checks still apply, and a null result from them means
		// the selection can be deleted.
		for (Item<?> item:items)
		{
			if (item.isPageBreak()) continue;
			if (item.isSpacer()) continue;
			return "In der Papiersicht können nur Seitenumbrüche und Abstände gelöscht werden.";
		}
		return super.formatValue(items);
		
		
	}
	

}
