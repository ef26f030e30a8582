/*
 * Profile result controller. It shows a ListTreeView over the catalog, places page breaks in the
 * profile result scope and uses item type 512, which differs from the paper (4) and online (2)
 * views.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * View displaying profile results.
 */
public class ProfileView extends AbstractQuestionController
{
	private static final Logger LOGGER = Logger.getLogger(ProfileView.class.getName());

	public ProfileView(QuestionCatalogPanel context)
	{
		super(context);
		treePanel = new ListTreeView(this,context);
	}

	@Override
	public String getCardName()
	{
		return ProfileView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return "Profil";
	}

	@Override
	protected PageBreakScope getPageBreakScope()
	{
		return PageBreakScope.PROFILE_RESULT;
	}

	@Override
	public int getItemType()
	{
		return 512;
	}


}
