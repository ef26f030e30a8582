/*
 * Turns the filter text field into per-column criteria and decides for each table row whether it
 * passes. Pressing Enter or a listener event goes through FilterValueChangeForwarder, which calls
 * updateFilter to rebuild the criteria map and then notifies the table; the table's row filter
 * then calls include for each row. Text made only of bracket segments such as [name:foo] [size>10]
 * becomes column criteria, and any other text becomes one full-text criterion under the key '*'.
 * createTextField, reached through createFilterComponent, must run before updateFilter, which
 * reads textField.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.RowFilter;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A filter panel, which implements fulltext filter behavior.
 *
 */
@SuppressWarnings("StringToUpperCaseOrToLowerCaseWithoutLocale")
public class FullTextFilterPanel<T> extends FilterBase<T>
{
	private static final Logger LOG = Logger.getLogger(FullTextFilterPanel.class.getName());

	// Groups:
	// - column name
	// - operator
	// - value to compare the column against
	private Pattern pattern = Pattern.compile("\\s*\\[([^:=<>!]+)(<>|<=>|:|=|[<>!]=?)([^\\]]*)\\]\\s*");

	ClearableTextField textField;
	/**
	 * Keys are lowercased column names, or '*' for full text. include and updateFilter are
	 * synchronized, so a row is never tested against a half-built map.
	 */
	Map<String, FilterCriteria> criteria = new HashMap<>();
	private final ValueChangeListener tableListener;
	private final ValueChangeListener textListener;
	protected Color background;

	/**
	 * Creates a fulltext filter.
	 *
	 * @param textListener    the text changed listener
	 * @param tableListener   the table changed listener
	 * @param tooltipBgColor  the background color of the filter panel
	 */
	@SuppressWarnings("squid:S2432")
	public FullTextFilterPanel(final ValueChangeListener textListener, final ValueChangeListener tableListener, final Color tooltipBgColor)
	{
		super();
		// Wrapping both listeners means every change event rebuilds the criteria before the
		// caller's listener runs.
		this.textListener = new FilterValueChangeForwarder(this, textListener);
		this.tableListener = new FilterValueChangeForwarder(this, tableListener);
		background = tooltipBgColor;
	}

	@Override
	public synchronized boolean include(final RowFilter.Entry<? extends AbstractDataTableModel<T>, ? extends Integer> entry)
	{
		// An empty map means there is no filter text, so the row passes.
		if (criteria.isEmpty())
		{
			return true;
		}
		AbstractDataTableModel<T> source = entry.getModel();

		FilterCriteria columnCriteria;
		boolean filterPassed = false;

		FilterCriteria fullTextCriteria = criteria.get("*");

		int row = entry.getIdentifier();
		int colCount = source.getColumnCount();
		int matchCount = 0;
		for (int col = 0; col < colCount; col++)
		{
			// Boolean columns are never tested, so a column criterion on one is never counted and
			// the row fails.
			if (source.getColumnClass(col).equals(Boolean.class))
			{
				continue;
			}
			Object value = source.getValueAt(row, col);
			if (value == null)
			{
				continue;
			}

			// The full-text criterion only needs one matching column, so it is not tested again
			// once a column has passed.
			if (!filterPassed && fullTextCriteria != null)
			{
				filterPassed = fullTextCriteria.matches(value.toString());
			}

			columnCriteria = criteria.get(source.getColumnName(col).toLowerCase());

			// matchCount drops to -1 at the first failing column criterion and stays there,
			// because the check skips all later criteria.
			if (matchCount >= 0 && columnCriteria != null)
			{
				if (columnCriteria.matches(value.toString()))
				{
					matchCount++;
				}
				else
				{
					matchCount = -1;
				}
			}
		}
		// Example: with criteria {name, *} the full text must match in some column and matchCount
		// must be 1. A null cell in a criterion's column is never counted, so that row fails.
		return (fullTextCriteria == null || filterPassed) && matchCount == criteria.size() - (fullTextCriteria == null ? 0 : 1);
	}

	/**
	 * Parses filter parameters.
	 * The result will be saved into [criteria].
	 * Can be an empty list, meaning every row will pass the filter.
	 */
	synchronized void updateFilter()
	{
		criteria.clear();

		String text = textField.getText();

		if (Stuff.isEmpty(text))
		{
			return;
		}

		Matcher matcher = pattern.matcher(text);
		int pos = 0;
		// Segments must follow each other from position 0, and find(pos) with start()==pos stops
		// at the first gap. For 'foo [a:b]' nothing parses, pos stays 0, and the whole text
		// becomes full text.
		while (pos < text.length() && matcher.find(pos) && matcher.start() == pos)
		{
			String column = matcher.group(1).toLowerCase();
			String op = matcher.group(2);
			String value = matcher.group(3);

			// Several segments for one column share one FilterCriteria, which accepts a value if
			// any of its patterns or criteria passes. So '[a:x][a:y]' keeps rows whose a contains
			// x or y.
			FilterCriteria filter = criteria.get(column);
			if (filter == null)
			{
				filter = new FilterCriteria();
				criteria.put(column, filter);
			}

			boolean parsed;
			int semicolon;
			Date date;
			Date dateUpper;
			switch (op)
			{
				case ":":
					filter.addContains(value);
					break;
				case "<>":
				case "<=>":
					parsed = false;
					// With a semicolon, both halves are tried as dates first and then as numbers,
					// so '[size<=>2;5]' keeps sizes from 2 to 5 inclusive. Without a semicolon, a
					// single number is stored with the range operator.
					if ((semicolon = value.indexOf(';')) != -1)
					{
						if ((date = parseDate(value.substring(0, semicolon))) != null)
						{
							if ((dateUpper = parseDate(value.substring(semicolon + 1))) != null)
							{
								parsed = true;
								filter.addDateRangeCriterion(op, date, dateUpper);
							}
						}
						if (!parsed)
						{
							try
							{
								filter.addNumberRangeCriterion(op, value.substring(0, semicolon), value.substring(semicolon + 1));
								parsed = true;
							}
							catch (NumberFormatException e)
							{
								// not a number range; the criteria get disabled below
							}
						}
					}
					else
					{
						try
						{
							filter.addNumberCriterion(op, value);
							parsed = true;
						}
						catch (NumberFormatException e)
						{
							// not a number; the criteria get disabled below
						}
					}
					if (!parsed)
					{
						// An unparsable value disables the column's criterion, so no row passes
						// it.
						filter.disable();
					}
					break;
				case "!=":
					// Keeps rows whose value is not exactly the given text. This check is
					// case-sensitive, while '=' is not.
					filter.setExactMatch(value);
					break;
				case "=":
					filter.addEquals(value);
					break;
				case ">":
				case ">=":
				case "<":
				case "<=":
					// When the text parses as both a date and a number, the date is used.
					if ((date = parseDate(value)) != null)
					{
						filter.addDateCriterion(op, date);
					}
					else
					{
						try
						{
							filter.addNumberCriterion(op, value);
						}
						catch (NumberFormatException e)
						{
							filter.disable();
						}
					}
					break;
				// A bare '!' adds no condition, but the column still has an empty criterion that
				// matches nothing.
				default:
					break;
			}
			pos = matcher.end();
		}

		// Text left over after the last segment drops all column criteria, as in '[a:b] foo'.
		if (pos != text.length())
		{
			criteria.clear();
		}

		// Covers both plain text and unparsed segments: the whole text is searched as a
		// case-insensitive substring in every column.
		if (criteria.isEmpty())
		{
			FilterCriteria filter = new FilterCriteria();
			filter.addContains(text);
			criteria.put("*", filter);
		}
	}

	static Date parseDate(final String dateString)
	{
		// Tries date-time first, then date only; returns null when neither parses.
		Date date = Stuff.parseDateTime(dateString);
		if (date == null)
		{
			date = Stuff.parseDate(dateString);
		}
		return date;
	}

	@Override
	public String getFilterName()
	{
		return Messages.getString("fulltexttablefilter.name", new Object[0]);
	}

	@Override
	public ScrollablePanel createFilterComponent()
	{
		var filterPanel = new ScrollablePanel(new LC().fill().insetsAll("0"));

		filterPanel.add(createTextField(), new CC().grow().pushX().gap("0", "0", "0", "0"));
		filterPanel.add(
				GuiFactory.createButton(Messages.getString("fulltexttablefilter.help.button", new Object[0]),
						Messages.getString("fulltexttablefilter.help.text", new Object[0])));
		filterPanel.setBackground(background);
		filterPanel.setOpaque(true);
		return filterPanel;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public boolean isVisibleByDefault()
	{
		return false;
	}

	@Override
	public void initialize()
	{
		// do nothing
	}

	ClearableTextField createTextField()
	{
		String tmp = Messages.getString("fulltexttablefilter.filter.table", new Object[0]);
		textField = new ClearableTextField(30, -1, textListener, tableListener, true, 500, tmp);
		// Enter updates the filter at once through onTextChanged.
		textField.addKeyListener(new FilterKeyListener(this));
		return textField;
	}

	void onTextChanged()
	{
		// Goes through the forwarder, so the criteria are rebuilt before the table listener runs.
		// Nothing happens if that listener is null.
		tableListener.valueChanged();
	}
}
