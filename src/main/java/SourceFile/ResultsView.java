/*
 * A multi-page editor titled Ergebnisse that adds a detail page and then a profile page for the
 * owner panel, and whose card name is its own class name.
 */
package SourceFile;

import java.util.logging.Logger;

public class ResultsView extends MultiPageEditor<QuestionCatalogPanel>
{
	private static final Logger logger = Logger.getLogger(ResultsView.class.getName());

	public ResultsView(QuestionCatalogPanel owner)
	{
		super(owner);
		addPanel(new DetailView(owner));
		addPanel(new ProfileView(owner));
	}

	@Override
	public String getCardName()
	{
		return ResultsView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return "Ergebnisse";
	}

	@Override
	public String getIconName()
	{
		return "results_view";
	}
}
