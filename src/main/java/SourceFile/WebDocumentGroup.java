/*
 * Tabbed view of web documents. Its tab list is built once, on the first getTabs call, by
 * populate, which subclasses override to supply other tabs.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;

public class WebDocumentGroup extends TabbedView
{

	private List<AbstractView> items;

	/**
	 * Synchronized so that concurrent first calls build and populate the list only once.
	 */
	@Override
	public synchronized List<? extends AbstractView> getTabs()
	{
		if (items == null)
		{
			items = new LinkedList<>();
			populate(items);
		}
		return items;
	}


	/**
	 * Fills the given new list; getTabs calls it once and keeps the result.
	 */
	public void populate(List<AbstractView> items)
	{
		items.add(new ExtendedPage());
		items.add(new SummaryPage());
		items.add(new CreatableDocumentsPanel());
	}

	@Override
	protected String isShowErrorDialog()
	{
		return "Web-Dokumente";
	}

    @Override
    public String getFinishError()
	{
		return "Web-Dokumente";
	}

    @Override
    public String getTitleKey()
	{

		return "Web-Dokumente";
	}

    @Override
    public String getAction()
	{
		return "Web-Dokumente";
	}

    @Override
    public String getIconName()
	{
		return "web-documents";
	}
}
