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
		// The tree asks for the flags while it is built, before the view is kept; they are the
		// online view's item type (2) then as well.
		return view == null ? 2 : view.getItemType();
	}
}
