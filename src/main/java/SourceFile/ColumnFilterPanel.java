package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A filter panel, which seperates fultext search by column.
 *
 */
@SuppressWarnings({
	"squid:S1213",
	"squid:S1319"
})
public class ColumnFilterPanel<T> extends FullTextFilterPanel<T>
{
	private final AbstractDataTableModel<T> source;
	private final List<TableColumn2<?>> excludedColumns;
	private EmptyAwareComboBox<TableColumn2<?>> columnSelector;

	/**
	 * Creates a new column filter.
	 *
	 * @param source           the table model to filter for
	 * @param excludedColumns  the excluded columns
	 * @param textListener     the text changed listener
	 * @param tableListener    the table changed listener
	 * @param tooltipBgColor   the background color of the filter panel
	 */
	ColumnFilterPanel(final AbstractDataTableModel<T> source, final List<TableColumn2<?>> excludedColumns, final ValueChangeListener textListener,
					  final ValueChangeListener tableListener, final Color tooltipBgColor)
	{
		super(textListener, tableListener, tooltipBgColor);
		this.source = source;
		this.excludedColumns = excludedColumns;
	}

	@Override
	public ScrollablePanel createFilterComponent()
	{
		var filterPanel = new ScrollablePanel(new LC().fill().insets("0", "0", "0", "0"));
		filterPanel.setBackground(background);
		// Choosing an entry reruns the filter through onTextChanged; the empty entry means all
		// columns.
		columnSelector = new EmptyAwareComboBox<>(this::onTextChanged, "Alle Spalten", null);
		columnSelector.setItemFormatter(o -> {
			if (o instanceof TableColumn2)
			{
				TableColumn2<?> column = (TableColumn2<?>) o;
				return column.getName3();
			}
			// Non-column items, such as the empty entry, show their toString text.
			return o.toString();
		});
		List<TableColumn2<?>> columns = new ArrayList<>();
		for (TableColumn2 column : source.getColumns())
		{
			// A null exclusion list means every column can be chosen.
			if (excludedColumns == null || !excludedColumns.contains(column))
			{
				columns.add(column);
			}
		}
		columnSelector.setItemArray(columns.toArray(new TableColumn2[columns.size()]), true);
		filterPanel.add(columnSelector, new CC());
		filterPanel.add(createTextField(), new CC().growX().gapX("0", "0"));
		return filterPanel;
	}

	@Override
	synchronized void updateFilter()
	{
		// Criteria are cleared first, so empty text leaves no criteria and every row passes.
		criteria.clear();
		TableColumn2<?> selectedColumn = columnSelector.getSelectedValue();
		String text = textField.getText();

		if (Stuff.isEmpty(text))
		{
			return;
		}

		// "*" is the key include treats as full-text search over all columns.
		String columnName = "*";
		if (selectedColumn != null)
		{
			// Lower-cased because include looks up criteria by the lower-cased column name.
			columnName = selectedColumn.getName3().toLowerCase();
		}
		FilterCriteria filter = new FilterCriteria();
		// The text is added as a literal substring; bracket syntax is not parsed in this panel.
		filter.addContains(text);
		criteria.put(columnName, filter);
	}
}
