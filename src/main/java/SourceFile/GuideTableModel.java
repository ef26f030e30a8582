/*
 * Table model over guide entries. refresh loads them through GuideEntry.fetchGuides, which
 * collects load errors into p_list, shows any errors in a dialog and caches the row count. Rows
 * come from p_data and columns from an array built on first use.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

class GuideTableModel extends AbstractDataTableModel<GuideEntry>
{
	@SuppressWarnings("squid:S1149")
	private final List<String> p_list = new ArrayList<>();

	private int p_rowCount;

	private TableColumn2<?>[] p_columnCache;

	private List<GuideEntry> p_data;

	@Override
	public TableColumn2<?>[] getColumns()
	{
		if (p_columnCache == null)
		{
			this.p_columnCache = new TableColumn2[] {
					new AspectColumn(this),
					new DescriptionColumn2(this),
					new CategoryColumn(this),
					new LastChangedColumn(this),
					new TypeColumn3(this)
			};
		}
		return p_columnCache;
	}

	public GuideEntry getItem(int rowIndex)
	{
		return getRecord(rowIndex);
	}

	public void refresh()
	{
		loadErrors();
		// The size is cached so getRowCount stays cheap. refresh must run before any row access,
		// since p_data is null until then.
		p_rowCount = p_data.size();
	}

	private void loadErrors()
	{
		// Fetches only while nothing is loaded, so later refreshes keep the existing data; an
		// empty result is fetched again each time.
		if (p_data == null || p_data.isEmpty())
		{
			// Cleared before each fetch so the dialog lists only errors from this load.
			p_list.clear();
			p_data = GuideEntry.fetchGuides(p_list);
			if (!p_list.isEmpty())
			{
				String titleError = Messages.getString("generic.er.title", new Object[0]);
				String errorText = buildErrorMessage();
				SwingHelpers.showErrorDialog(titleError, errorText);
			}
		}
	}

	private String buildErrorMessage()
	{
		// Uses singular or plural wording depending on whether exactly one error was collected,
		// and each error becomes an HTML list item.
		String key = p_list.size() == 1 ? Messages.getString("helpperspective.er.sing", new Object[0]) : Messages.getString("helpperspective.er.plur", new Object[0]);
		String errorText = Messages.getString("helpperspective.er", new Object[]
				{
				key
				})
				+ HtmlTags.wrapUnorderedList(StreamEx.of(p_list).map(HtmlTags::wrapListItem)
				.joining());
		return HtmlTags.wrapHtml(errorText);
	}

	@Override
	protected String getConfigName()
	{
		return "leitfaden.table.model";
	}

	@Override
	public GuideEntry getRowObject(int rowIndex)
	{
		return getItem(rowIndex);
	}

	@Override
	public int getRowCount()
	{
		return p_rowCount;
	}

	GuideEntry getRecord(int rowIndex)
	{
		return p_data.get(rowIndex);
	}
}
