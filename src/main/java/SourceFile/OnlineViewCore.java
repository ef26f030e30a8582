package SourceFile;

/**
 * Catalog panel of the {@link OnlineView}; its flags are the item type of the view.
 */
class OnlineViewCore extends BaseTreeView
{
	/**
	 * Flags come from the view's item type, which is 2 for the online view.
	 */
	final OnlineView view;

	OnlineViewCore(OnlineView view, ElementController listener, SurveyContext context, boolean hasSpecialActions)
	{
		super(listener, context, hasSpecialActions);
		this.view = view;
	}

	@Override
	public int getFlags()
	{
		return view.getItemType();
	}
}
